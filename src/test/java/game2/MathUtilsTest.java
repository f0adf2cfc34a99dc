/*
 * Checks the game's fixed-point trigonometry, whole-number square root, draw-order sort, comma
 * split and remaining-time text against Java's own arithmetic or hand-worked values. The tangent
 * table is built once for the class before any test runs.
 */
package game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The arithmetic the game moves, aims and orders its figures by. */
public class MathUtilsTest {

	@BeforeClass
	public static void tables() {
		MathUtils.buildTanTable();
	}

	@Test
	public void everyAngleComesBackFromItsSineAndCosine() {
		for (int angle = 0; angle < 360; angle++) {
			int sin = MathUtils.sin(angle);
			int cos = MathUtils.cos(angle);
			// Sine and cosine are scaled by 1024, so sin² + cos² must stay within 3·1024 of 1024²,
			// the scaled square of one.
			assertTrue("angle " + angle, Math.abs(sin * sin + cos * cos - 1024 * 1024) < 3 * 1024);
			int back = MathUtils.atan2(cos, sin);
			int off = Math.abs(back - angle);
			// The gap is measured both ways round the circle, so 359 coming back as 0 counts as
			// one degree off.
			assertTrue("angle " + angle + " came back as " + back, Math.min(off, 360 - off) <= 1);
			// a heading turned by 15 degrees either way (BattleActor)
			assertEquals((angle + 15) % 360, MathUtils.normalizeAngle(angle + 15));
			assertEquals((angle + 345) % 360, MathUtils.normalizeAngle(angle - 15));
		}
		// The tangent is scaled by 1024 as well, so sin·1024/cos at 45 degrees must match it
		// within 2.
		assertEquals(MathUtils.sin(45) * 1024 / MathUtils.cos(45), MathUtils.tan(45), 2);
		assertEquals(-MathUtils.tan(45), MathUtils.tan(135), 0);
	}

	@Test
	public void distancesAreWholeSquareRootsAtMostOneOff() {
		for (int n = 1; n < 1000000; n += 7) {
			// The result may be floor(√n) or one either side; stepping by 7 samples about 142857
			// values below one million.
			assertEquals("sqrt " + n, Math.floor(Math.sqrt(n)), MathUtils.sqrt(n), 1.0);
		}
		// A negative input gives 0.
		assertEquals(0, MathUtils.sqrt(-4));
	}

	@Test
	public void figuresAreSortedByTheirDrawKey() {
		int[] keys = {50, 12, 50, 7, 33, 12, 90, 1};
		ObjectList mobs = new ObjectList();
		for (int i = 0; i < keys.length; i++) {
			Mob mob = new Config(i, "", (byte) 0, (byte) 0, 0, 0);
			mob.sortKey = keys[i];
			mobs.add(mob);
		}
		MathUtils.sort(mobs);
		int[] sorted = new int[keys.length];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = ((Mob) mobs.get(i)).sortKey;
		}
		// Both duplicate keys (12 and 50) are kept, and the order is ascending.
		assertArrayEquals(new int[] {1, 7, 12, 12, 33, 50, 50, 90}, sorted);
	}

	@Test
	public void aListFromTheServerSplitsAtEveryCommaAndATimeLeftShowsItsTwoLargestUnits() {
		// Empty fields between and after commas are kept, so the four commas give five fields.
		assertArrayEquals(new String[] {"3", "15", "", "7", ""}, MathUtils.split("3,15,,7,", ",", 0));
		// The 500 ms margin keeps the end time ahead of the clock when formatRemaining reads it.
		long now = System.currentTimeMillis() + 500;
		// 93784 s is 86400 + 7200 + 184, so one day and two hours show and the leftover minutes
		// are dropped.
		assertEquals("1d02h", MathUtils.formatRemaining(now, 93784, false));
		assertEquals("1h02m", MathUtils.formatRemaining(now, 3725, false));
		assertEquals("2m05s", MathUtils.formatRemaining(now, 125, false));
		// Under a minute only the seconds show, padded to two digits.
		assertEquals("05s", MathUtils.formatRemaining(now, 5, false));
		// Ten seconds in the past, a 5-second span has already ended, so the text is empty.
		assertEquals("", MathUtils.formatRemaining(now - 10000, 5, false));
	}
}
