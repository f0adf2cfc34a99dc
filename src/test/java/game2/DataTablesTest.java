/*
 * Builds each server table byte by byte with Wire, passes it to the table's loader with false as
 * the second argument, and checks what the game then looks up: the skill list, the potion table,
 * the part table and the attribute names. The emulator starts once for the whole class, so loaded
 * tables stay in static fields between tests. The part test clears CharData.parts before loading;
 * the others check only the ids they wrote, or the change in size.
 */
package game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import game2.main.Emulator;

/** The data tables the server sends, read into what the game looks up. */
public class DataTablesTest {

	@BeforeClass
	public static void emulator() {
		Emulator.start();
	}

	@Test
	public void theSkillTableFillsTheSkillListAndASecondCopyReplacesRatherThanAdds() throws IOException {
		Wire table = new Wire();
		// This leading byte is what MessageSender.dataState holds after the load, as the assertion
		// below checks (2 here).
		table.out.writeByte(2);
		table.out.writeShort(1);
		// From one group named "Chém" with base id 500, the lookups below find skills 501 and 502,
		// with subTypes 1 and 2; only the second gets " +2" in its label.
		Wire.skillGroup(table.out, "Chém", 500);
		Skill.readActiveSkills(table.stream(), false);
		// The size is taken before the second copy is loaded, so the later comparison shows that
		// reloading replaced entries.
		int size = Skill.activeSkills.size();
		Skill second = Skill.findSkill((short) 502, (byte) -1, Skill.activeSkills);
		assertEquals("Chém", second.name);
		assertEquals("Chém +2", second.label);
		assertEquals(2, second.subType);
		assertEquals(1, Skill.findSkill((short) 501, (byte) -1, Skill.activeSkills).subType);
		assertEquals(2, MessageSender.dataState);
		assertTrue(MessageSender.getInstance().checklist[3]);

		Wire again = new Wire();
		again.out.writeByte(3);
		again.out.writeShort(1);
		Wire.skillGroup(again.out, "Chém mạnh", 500);
		Skill.readActiveSkills(again.stream(), false);
		// Same size, but skill 502 now has the new name: entries with an id already in the list
		// are overwritten, not appended.
		assertEquals(size, Skill.activeSkills.size());
		assertEquals("Chém mạnh", Skill.findSkill((short) 502, (byte) -1, Skill.activeSkills).name);
	}

	@Test
	public void thePotionTableReadsEachRecordsOwnOptionalFields() throws IOException {
		Wire table = new Wire();
		table.out.writeShort(2);
		// an equipment gem (kind 11) has a second template id; both have a tint byte
		short[] ids = {901, 902};
		byte[] kinds = {11, 1};
		for (int i = 0; i < 2; i++) {
			table.out.writeShort(ids[i]);
			table.out.writeUTF(i == 0 ? "Đá khảm" : "Bình máu");
			table.out.writeUTF("Hồi máu");
			table.out.writeUTF("Dùng khi bị thương");
			table.out.writeShort(30 + i);
			table.out.writeByte(kinds[i]);
			// The int, short 99, int run is written the same way for both records; only the fields
			// around it differ.
			table.out.writeInt(0);
			table.out.writeShort(99);
			table.out.writeInt(0);
			// Only the kind-11 record carries the extra short (44, later secondaryTemplateId). The
			// loader must decide per record whether to read it, or the kind-1 record that follows
			// would be read shifted.
			if (i == 0) {
				table.out.writeShort(44);
			}
			// The tint byte is 2 for the gem and 3 for the potion; only the potion's label gains
			// the suffix, "Bình máu +3".
			table.out.writeByte(2 + i);
		}
		Potion.loadPotions(table.stream(), false);
		Potion gem = Potion.getPotion((short) 901);
		assertEquals(44, gem.secondaryTemplateId);
		assertEquals("Đá khảm", gem.label);
		Potion potion = Potion.getPotion((short) 902);
		assertEquals(31, potion.templateId);
		assertEquals("Bình máu +3", potion.label);
		assertEquals(6, potion.slotIndex);
		assertTrue(potion.locked);
		assertTrue(MessageSender.getInstance().checklist[1]);
	}

	@Test
	public void thePartTableIsTakenWholeOrNotAtAll() throws IOException {
		Wire table = new Wire();
		table.out.writeShort(2);
		table.out.writeByte(0);
		table.out.writeByte(2);
		table.out.writeShort(17);
		table.out.writeByte(-3);
		table.out.writeByte(4);
		table.out.writeShort(18);
		table.out.writeByte(5);
		table.out.writeByte(-6);
		byte[] whole = table.bytes();
		// Dropping the last two bytes leaves the second part's last frame incomplete (its dx and
		// dy are missing).
		byte[] cut = new byte[whole.length - 2];
		System.arraycopy(whole, 0, cut, 0, cut.length);

		CharData.parts = null;
		CharData.loadParts(new DataInputStream(new ByteArrayInputStream(cut)), false);
		// The cut table leaves parts null, so a partly read table is never published; loadParts
		// assigns the array only after reading everything.
		assertNull(CharData.parts);
		CharData.loadParts(table.stream(), false);
		PartFrame frame = CharData.parts[1].frames[1];
		assertArrayEquals(new int[] {18, 5, -6}, new int[] {frame.imageId, frame.dx, frame.dy});
		// A part with a frame count of 0 gets an empty frames array, not null.
		assertEquals(0, CharData.parts[0].frames.length);
		assertTrue(MessageSender.getInstance().checklist[7]);
	}

	@Test
	public void theAttributeTableNamesTheAttributesItemsShow() throws IOException {
		Wire table = new Wire();
		table.out.writeShort(2);
		for (int i = 0; i < 2; i++) {
			table.out.writeByte(i);
			// The first string of each record is not the name; critical.name below is taken from
			// the second string.
			table.out.writeUTF("bỏ qua");
			table.out.writeUTF(i == 0 ? "Sức mạnh" : "Chí mạng");
			table.out.writeByte(3 + i);
			table.out.writeByte(i);
		}
		InventoryItem.loadItemDefs(table.stream(), false);
		Bonus critical = InventoryItem.itemDefs[1];
		assertEquals("Chí mạng", critical.name);
		assertEquals(4, critical.color);
		assertEquals(1, critical.format);
		// Format 1 shows one decimal place with a comma, so 125 becomes "12,5%"; format 2 shows
		// two, so 1205 becomes "12,05%".
		assertEquals("12,5%", InventoryItem.formatValue(125, critical.format));
		assertEquals("12,05%", InventoryItem.formatValue(1205, (byte) 2));
	}
}
