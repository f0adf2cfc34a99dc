/*
 * Checks that packets handed to TickManager.onPacket take effect only when the game runs a frame,
 * and what each one then changes in the shared static game state or in the outgoing send queue.
 * Every test uses the same emulated game, with its connection dropped so that requests pile up in
 * the queue, where asked() looks for them. Packets are built with Wire, field by field, in the
 * order the handlers read them.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import game2.main.Emulator;
import game2.main.GameMidlet;

/** The server's messages, each handed by TickManager to its handler, on the game's frame. */
public class TickManagerTest {

	private GameCanvas game;

	@Before
	public void game() throws Exception {
		this.game = Emulator.game();
		// with no server there, what the game asks for waits in the send queue
		ServerConnection.getInstance().disconnect();
		// Clears requests left by earlier tests, so asked() only sees the ones this test causes.
		requests().removeAllElements();
	}

	private static ObjectList requests() {
		return ServerConnection.getQueue(ServerConnection.getInstance()).items;
	}

	/** Whether a request with those first payload bytes waits to go out. */
	private static boolean asked(int opcode, byte[] start) {
		for (int i = 0; i < requests().size(); i++) {
			Packet packet = (Packet) requests().get(i);
			byte[] payload = packet.getPayload();
			// A request matches if its opcode is equal and its payload starts with the given
			// bytes. For example, {-11, 7} matches a payload -11, 7, … under opcode 120, but not
			// one shorter than two bytes.
			boolean same = packet.opcode == opcode && payload.length >= start.length;
			for (int j = 0; same && j < start.length; j++) {
				same = payload[j] == start[j];
			}
			if (same) {
				return true;
			}
		}
		return false;
	}

	/** Hands the packets over as the reading thread does, then runs one frame. */
	private void receive(Packet[] packets) {
		for (int i = 0; i < packets.length; i++) {
			TickManager.getInstance().onPacket(packets[i]);
		}
		// onPacket only queues the packets; this single update is where they are handled.
		this.game.update();
	}

	private static Packet text(int opcode, String text) throws IOException {
		Wire wire = new Wire();
		wire.out.writeUTF(text);
		return wire.packet(opcode);
	}

	@Test
	public void messagesAreHandledOnTheNextFrameInTheOrderTheyCameAndAnUnknownOneIsSkipped() throws IOException {
		GameCanvas.chatInput = "";
		TickManager.getInstance().onPacket(text(TickManager.SERVER_NAME, "Sơn Tinh"));
		// Opcode 7 has no handler; the packets on either side of it must still be handled.
		TickManager.getInstance().onPacket(new Packet((byte) 7, new byte[] {1}));
		TickManager.getInstance().onPacket(text(TickManager.SERVER_NAME, "Thủy Tinh"));
		// Nothing has been handled yet, because no frame has run.
		assertEquals("", GameCanvas.chatInput);
		this.game.update();
		// Both names are applied in arrival order during one frame, so the later name is the one
		// left.
		assertEquals("Thủy Tinh", GameCanvas.chatInput);
	}

	/** An attribute table (InventoryItem.loadItemDefs) of one entry. */
	private static byte[] attributes(String name) throws IOException {
		Wire table = new Wire();
		// The entry count is 1; the following fields make up that one entry.
		table.out.writeShort(1);
		table.out.writeByte(0);
		table.out.writeUTF("");
		table.out.writeUTF(name);
		table.out.writeByte(2);
		table.out.writeByte(1);
		return table.bytes();
	}

	@Test
	public void aDataTableIsLoadedAndKeptAndItsVersionDecidesNextTimeWhetherItIsAskedFor() throws IOException {
		Wire block = new Wire();
		// Block type 2 is the attribute table, so the attribute table's bytes follow it directly.
		block.out.writeByte(2);
		block.out.write(attributes("Phòng thủ"));
		receive(new Packet[] {block.packet(TickManager.DATA_BLOCK)});
		assertEquals("Phòng thủ", InventoryItem.itemDefs[0].name);
		assertNotNull(Logger.text("dataNameAttribute"));

		// the attribute table's version (third) is the one kept: the kept table is loaded;
		// the part table's (eighth) changed: it is asked for (request -11, table 7)
		InventoryItem.itemDefs = null;
		MessageSender.dataVersion3 = 4;
		MessageSender.dataVersion7 = 8;
		Wire versions = new Wire();
		for (int i = 0; i < 15; i++) {
			// There are fifteen version shorts. Index 2 is 4, the same as the kept dataVersion3,
			// so that table is not requested again. Index 7 is 9 against a kept 8, so that table
			// is requested. All the others are 0.
			versions.out.writeShort(i == 2 ? 4 : i == 7 ? 9 : 0);
		}
		// This trailing short becomes GameMidlet.version (33).
		versions.out.writeShort(33);
		receive(new Packet[] {versions.packet(TickManager.DATA_VERSIONS)});
		assertEquals("Phòng thủ", InventoryItem.itemDefs[0].name);
		assertFalse(asked(120, new byte[] {-11, 2}));
		assertTrue(asked(120, new byte[] {-11, 7}));
		assertEquals(9, MessageSender.dataVersion7);
		assertEquals(33, GameMidlet.version);
	}

	private static Packet privateMessage(int partnerId, String partner, String message) throws IOException {
		Wire wire = new Wire();
		DataOutputStream out = wire.out;
		out.writeByte(3);
		out.writeInt(partnerId);
		out.writeUTF(partner);
		out.writeInt(partnerId);
		out.writeUTF(partner);
		out.writeUTF(message);
		out.writeByte(0);
		// The final field is taken from GameCanvas.startMillis.
		out.writeLong(GameCanvas.startMillis);
		return wire.packet(TickManager.CHAT_EVENT);
	}

	@Test
	public void aPrivateMessageBringsItsConversationToTheTopOfThePrivateTab() throws IOException {
		receive(new Packet[] {Wire.player(77, "Tí", 1)});
		// Clearing the list makes the two new conversations its only pages.
		Config.statusList.clear();
		receive(new Packet[] {privateMessage(9, "Lan", "Chào bạn"), privateMessage(8, "Huệ", "Đi săn không?")});
		// The later message, from id 8, puts its page at index 0.
		assertEquals(8, ((PageRecord) Config.statusList.get(0)).id);
		int lines = Config.findPage(9).lines.size();
		receive(new Packet[] {privateMessage(9, "Lan", "Hôm nay đi săn ở Ba Vì nhé")});
		// A second message from id 9 reuses that id's page instead of adding one, so there are
		// still two pages, and Lan's page moves to the top.
		assertEquals(2, Config.statusList.size());
		PageRecord top = (PageRecord) Config.statusList.get(0);
		assertEquals("Lan", top.name);
		assertTrue(top.lines.size() > lines);
	}

	@Test
	public void theLearnedSkillsWaitForTheSkillTableOfThePlayersClass() throws IOException {
		receive(new Packet[] {Wire.player(77, "Tí", 1)});
		// With dataState at 0, skill 701 cannot be resolved yet. The skill list stays empty, and a
		// request is queued whose bytes end in 1, the player's class here.
		MessageSender.dataState = 0;
		Wire learned = new Wire();
		learned.out.writeInt(0);
		learned.out.writeInt(0);
		learned.out.writeByte(1);
		learned.out.writeShort(701);
		learned.out.writeByte(0);
		receive(new Packet[] {learned.packet(TickManager.INVENTORY)});
		assertEquals(0, Config.skillList.size());
		assertTrue(asked(121, new byte[] {40, Payload.KIND_HEADER, 0, 1}));

		Wire table = new Wire();
		// Table 3, byte 1, and one group. skillGroup with 700 writes ranks 701 and 702, so 701 can
		// now be resolved.
		table.out.writeByte(3);
		table.out.writeByte(1);
		table.out.writeShort(1);
		Wire.skillGroup(table.out, "Bắn", 700);
		receive(new Packet[] {table.packet(TickManager.DATA_BLOCK)});
		// One more frame runs after the table is loaded, and only then is the skill list checked.
		this.game.update();
		assertEquals(1, Config.skillList.size());
		assertSame(Skill.findSkill((short) 701, (byte) -1, Skill.activeSkills), Config.skillList.get(0));
	}
}
