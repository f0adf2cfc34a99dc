/*
 * Puts player 77 into the world with the connection dropped, so every request the game makes stays
 * in the outgoing queue, where asked() finds it by opcode and exact payload. Input comes from key
 * presses each followed by a frame, from pointer taps, or from direct onRelease calls on screens.
 * Server events are fed in as packets through TickManager. The tests cover the chat field,
 * conversations and their unread marks, the player menu's friend entry, server menus, the game
 * menu, clan member removal, rankings, the picture challenge and the quit question.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import game2.main.Emulator;

/** Chat, private messages, the player menu and the server's choices, as a player uses them in the world. */
public class SocialTest {

	private GameCanvas game;

	@Before
	public void world() throws Exception {
		this.game = Emulator.game();
		ServerConnection.getInstance().disconnect();
		// The queue is emptied after the disconnect so asked() only sees requests made in this
		// test.
		requests().removeAllElements();
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		this.game.update();
		// The overlay is closed and the world entered so that later keys reach the world screen.
		GameCanvas.overlayLayer.close();
		GameCanvas.world.onEnter();
	}

	private static ObjectList requests() {
		return ServerConnection.getQueue(ServerConnection.getInstance()).items;
	}

	/** Whether a request with exactly this opcode and payload waits to go out. */
	private static boolean asked(int opcode, byte[] payload) {
		for (int i = 0; i < requests().size(); i++) {
			Packet packet = (Packet) requests().get(i);
			// The cast lets an int opcode match the packet's byte field, payloads must match byte
			// for byte, and null slots in the list are skipped.
			if (packet != null && packet.opcode == (byte) opcode && java.util.Arrays.equals(payload, packet.getPayload())) {
				return true;
			}
		}
		return false;
	}

	private void key(int code) {
		// Press, one frame, then release, so the screen sees the key held for exactly one update.
		this.game.leyPressed(code);
		this.game.update();
		this.game.leyReleased(code);
	}

	private void type(String text) {
		for (int i = 0; i < text.length(); i++) {
			// Each character is passed as its own key code, so text goes through the same key path
			// as any other key.
			key(text.charAt(i));
		}
	}

	@Test
	public void aLineTypedInTheHudChatFieldGoesToTheWorld() throws IOException {
		// Key 45, the two letters, then key 10 must give request 7 carrying the line and a
		// trailing byte 1, and must leave the hud panel inactive.
		key(45);
		type("hi");
		key(10);
		Wire chat = new Wire();
		chat.out.writeUTF("hi");
		chat.out.writeByte(1);
		assertTrue(asked(7, chat.bytes()));
		assertFalse(Effects.hud.hudPanel.isActive());
	}

	@Test
	public void aLineTypedInAConversationGoesToThePartner() throws IOException {
		// Unlike a world line, the conversation's request has byte 3 and the partner's name after
		// the text.
		Effects.openChatWindow(9, "Bé");
		type("ok");
		key(-5);
		Wire chat = new Wire();
		chat.out.writeUTF("ok");
		chat.out.writeByte(3);
		chat.out.writeUTF("Bé");
		assertTrue(asked(7, chat.bytes()));
	}

	/**
	 * Builds a CHAT_EVENT of type 3: the partner's id and name twice, then the text, a zero byte
	 * and a zero long.
	 */
	private static Packet whisper(int partnerId, String partner, String text) throws IOException {
		Wire wire = new Wire();
		wire.out.writeByte(3);
		wire.out.writeInt(partnerId);
		wire.out.writeUTF(partner);
		wire.out.writeInt(partnerId);
		wire.out.writeUTF(partner);
		wire.out.writeUTF(text);
		wire.out.writeByte(0);
		wire.out.writeLong(0);
		return wire.packet(TickManager.CHAT_EVENT);
	}

	@Test
	public void aConversationsWindowClosesBackToTheTabsAndItsPartnersNextMessageIsMarkedUnread() throws IOException {
		GameCanvas.popup2 = null;
		TickManager.getInstance().onPacket(whisper(31, "Tèo", "chào"));
		this.game.update();
		// The first whisper marks page 31 unread because its conversation is not on screen.
		assertTrue(Config.findPage(31).unread);

		Effects.player.openChat();
		GameCanvas.boxScreen.chosen = 0;
		// Releasing button 3 with entry 0 chosen opens that conversation as state2.
		GameCanvas.boxScreen.onRelease(3, 0);
		assertSame(GameCanvas.state2, GameCanvas.currentScreen);
		TickManager.getInstance().onPacket(whisper(31, "Tèo", "ê"));
		this.game.update();
		// While the conversation is the current screen, a new message from the partner is not
		// marked unread.
		assertFalse(Config.findPage(31).unread);
		// Closing the window goes back to stateMenu, after which the partner's messages are marked
		// unread again.
		GameCanvas.popup2.onRelease(0, 0);
		assertSame(GameCanvas.stateMenu, GameCanvas.currentScreen);
		TickManager.getInstance().onPacket(whisper(31, "Tèo", "còn đó không"));
		this.game.update();
		assertTrue(Config.findPage(31).unread);
	}

	/** Taps the second entry of the menu of the chosen player, laid out by a frame. */
	private void tapSecondEntry(Mob player) {
		player.openMenu();
		// The frame lays out the menu buttons, so the first button's position is read only after
		// it.
		this.game.update();
		Effects.selectedObject = player;
		Button first = GameCanvas.world.menuMailButton;
		int x = first.x + 2;
		// Four pixels below the first button's bottom edge falls on the second entry.
		int y = first.y + first.height + 4;
		this.game.pointerPressed(x, y);
		this.game.pointerReleased(x, y);
		this.game.update();
	}

	@Test
	public void aPlayerAddedAsFriendIsNoLongerOfferedAsOne() {
		Actor other = new Actor(55, "Tủn", (byte) 0, (byte) 0, 10, 10);
		// the player menu's second entry: "Kết bạn" until the player is a friend, then "Tin nhắn"
		tapSecondEntry(other);
		// The first tap queues request 121 with 33 followed by id 55 as a four-byte int.
		assertTrue(asked(121, new byte[] {33, 0, 0, 0, 55}));
		tapSecondEntry(other);
		// The second tap opens a conversation with 55 instead of sending another friend request.
		assertEquals(55, GameCanvas.popup2.partnerId);
	}

	@Test
	public void aChoiceFromTheServerSendsTheChosenEntryBack() throws IOException {
		Wire wire = new Wire();
		// ENTRY_LIST: two -1 shorts, a title, a count of 1, the single entry with its byte 7, then
		// a trailing 0.
		wire.out.writeShort(-1);
		wire.out.writeShort(-1);
		wire.out.writeUTF("Menu");
		wire.out.writeByte(1);
		wire.out.writeUTF("Bạn bè");
		wire.out.writeByte(7);
		wire.out.writeByte(0);
		TickManager.getInstance().onPacket(wire.packet(TickManager.ENTRY_LIST));
		this.game.update();
		assertTrue(GameCanvas.overlayLayer.active);
		key(-5);
		// Key -5 on the only entry sends request 12, ending in that entry's byte 7.
		assertTrue(asked(12, new byte[] {0, 0, 7}));
	}
	@Test
	public void theLeftSoftKeyOpensTheGameMenuWhoseExitLogsOut() {
		key(-6);
		// MenuLayer.visible is static: key -6 shows it, and -5 on its first entry hides it and
		// moves to gameMenu.
		assertTrue(MenuLayer.visible);
		key(-5);
		assertFalse(MenuLayer.visible);
		assertSame(GameCanvas.gameMenu, GameCanvas.currentScreen);
	}

	@Test
	public void theMenusMessagesOpenTheTabOfTheLineTheTickerShows() throws IOException {
		Wire line = new Wire();
		line.out.writeByte(1);
		line.out.writeInt(31);
		line.out.writeUTF("Tèo");
		line.out.writeUTF("chào cả làng");
		line.out.writeByte(0);
		line.out.writeLong(0);
		TickManager.getInstance().onPacket(line.packet(TickManager.CHAT_EVENT));
		// The 40 frames let the ticker take up the line before the menu opens.
		for (int i = 0; i < 40; i++) {
			this.game.update();
		}
		key(-6);
		key(-2);
		key(-2);
		key(-5);
		assertSame(GameCanvas.stateMenu, GameCanvas.currentScreen);
		// After two -2 presses and -5, stateMenu opens on tab 1.
		assertEquals(1, GameCanvas.stateMenu.selectedIndex);
	}

	@Test
	public void theClanOpensFromTheMenuAndItsChiefPutsAMemberOut() throws IOException {
		Wire mark = new Wire();
		// The first ENTITY_PACKET, of type 3, sets up the clan with id 77, a name and a tag; the
		// second, of type 16, lists two members: 77 with byte 0 and 55 with byte 3, each followed
		// by two ints and twelve zero bytes.
		mark.out.writeByte(3);
		mark.out.writeShort(1);
		mark.out.writeInt(77);
		mark.out.writeUTF("Bộ tộc Tí");
		mark.out.writeUTF("TI");
		mark.out.writeByte(0);
		mark.out.writeByte(0);
		TickManager.getInstance().onPacket(mark.packet(TickManager.ENTITY_PACKET));
		Wire members = new Wire();
		members.out.writeByte(16);
		members.out.writeByte(2);
		for (int i = 0; i < 2; i++) {
			members.out.writeInt(i == 0 ? 77 : 55);
			members.out.writeUTF(i == 0 ? "Tí" : "Tủn");
			members.out.writeShort(5);
			members.out.writeByte(i == 0 ? 0 : 3);
			members.out.writeInt(0);
			members.out.writeInt(0);
			members.out.write(new byte[12]);
		}
		TickManager.getInstance().onPacket(members.packet(TickManager.ENTITY_PACKET));
		this.game.update();
		key(-6);
		key(-2);
		key(-5);
		// The menu's second entry opens the clan screen, stateTrade.
		assertSame(GameCanvas.stateTrade, GameCanvas.currentScreen);
		GameCanvas.membersScreen.chosen = 1;
		// Member 1 (id 55) is chosen, and the next keys send request 121 with 28, 14, id 55 and 4.
		GameCanvas.membersScreen.onRelease(1, 0);
		key(-2);
		key(-2);
		key(-5);
		assertTrue(asked(121, new byte[] {28, 14, 0, 0, 0, 55, 4}));
	}

	@Test
	public void aRankingThatHoldsThePlayerOpens() throws IOException {
		Wire ranking = new Wire();
		ranking.out.writeByte(1);
		ranking.out.writeUTF("Xếp hạng");
		ranking.out.writeUTF("Cấp độ");
		ranking.out.writeUTF("");
		ranking.out.writeByte(0);
		ranking.out.writeShort(1);
		ranking.out.writeByte(0);
		ranking.out.writeInt(77);
		ranking.out.writeUTF("Tí");
		ranking.out.writeUTF("");
		ranking.out.writeUTF("");
		ranking.out.writeShort(5);
		// A one-row ranking whose only row is the player's id 77 opens resultScreen.
		TickManager.getInstance().onPacket(ranking.packet(TickManager.ENTITY_LIST_2));
		this.game.update();
		assertSame(GameCanvas.resultScreen, GameCanvas.currentScreen);
	}

	/**
	 * Writes a blank PNG of the given size, preceded by its length as a short.
	 */
	private static void picture(Wire wire, int width, int height) throws IOException {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		wire.out.writeShort(png.size());
		wire.out.write(png.toByteArray());
	}

	@Test
	public void aPictureThrownFromTheHotbarInThePictureChallengeIsThePick() throws IOException {
		Wire challenge = new Wire();
		challenge.out.writeByte(0);
		// After a leading byte 0 come one 24 by 72 picture and then four 16 by 16 pictures.
		picture(challenge, 24, 72);
		for (int i = 0; i < 4; i++) {
			picture(challenge, 16, 16);
		}
		TickManager.getInstance().onPacket(challenge.packet(TickManager.SESSION_STATE));
		this.game.update();
		Pet.nextTime = 0;
		this.game.update();
		// Key 49 throws the first hotbar picture, and after endBattle request 121 carries 32, 0,
		// 1.
		key(49);
		Effects.player.endBattle();
		assertTrue(asked(121, new byte[] {32, 0, 1}));
	}

	@Test
	public void theMenusLeftSoftKeyAsksBeforeTheProgramEnds() {
		GameCanvas.gameMenu.onEnter();
		key(-6);
		MessageBox question = (MessageBox) GameCanvas.overlay;
		// The box is kept but the overlay is cleared so that later tests start without it.
		GameCanvas.overlay = null;
		assertTrue(Ids.quitQuestion.startsWith(question.lines[0]));
		// The question's first button has id 10.
		assertEquals(10, ((Button) question.items.get(0)).id);
	}
}
