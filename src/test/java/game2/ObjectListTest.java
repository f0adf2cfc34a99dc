package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ObjectListTest {

	private static ObjectList of(Object... values) {
		ObjectList list = new ObjectList((byte) 0);
		for (Object value : values) {
			list.add(value);
		}
		return list;
	}

	private static String text(ObjectList list) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			out.append(list.get(i));
		}
		return out.toString();
	}

	@Test
	public void insertAndSetTakeTheValueFirstAndTheIndexSecond() {
		ObjectList list = of("a", "b", "c");
		list.insert("x", 1);
		assertEquals("axbc", text(list));
		// The swap MathUtils.swapAt makes with put.
		Object value = list.get(3);
		list.put(list.get(0), 3);
		list.put(value, 0);
		assertEquals("cxba", text(list));
	}

	@Test
	public void removeTakesTheFirstEqualElementAndAnIndexOutsideChangesNothing() {
		ObjectList list = of("a", "b", "a");
		list.remove("a");
		assertEquals("ba", text(list));
		assertFalse(list.remove("z"));
		list.removeAt(5);
		list.removeAt(-1);
		assertEquals("ba", text(list));
		assertNull(list.get(2));
		list.addAll(of("c"));
		assertEquals(2, list.indexOf("c"));
		list.clear();
		assertNull(list.first());
	}
}
