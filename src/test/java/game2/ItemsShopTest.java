/*
 * A loopback ServerSocket plays the server: @Before lets the client connect, sends the first
 * packet, waits until connected, logs player 77 in and loads a two-record potion table. Server
 * packets go through TickManager.onPacket and are then handled by a game frame; the client's
 * outgoing requests are read from the socket by sent, which skips any that don't match. Each test
 * fills Config.itemList, opens a tab, presses buttons and checks request fields. @After restores
 * GameMidlet.version and the screen state and disconnects, so every test starts in the world.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import game2.main.Emulator;
import game2.main.GameMidlet;

/**
 * The warehouse, the shops, upgrades and gems, mail gifts and locks, as a player uses them: what the server
 * sends is fed to the client's handlers, what the client sends is read by a loopback peer (a key of one zero
 * byte leaves the bytes as they are).
 */
public class ItemsShopTest {

	/**
	 * Both ids are also their template ids and their category is set by potionRecord; GEM's
	 * category 11 makes it an equipment kind with a second template id.
	 */
	private static final short POTION = 10;
	private static final short GEM = 11;

	private GameCanvas game;

	private ServerSocket server;

	private Socket peer;

	private DataInputStream fromClient;

	private int version;

	@Before
	public void world() throws Exception {
		this.version = GameMidlet.version;
		this.game = Emulator.game();
		ServerConnection.getInstance().disconnect();
		this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Emulator.serverAt(new int[] {this.server.getLocalPort()});
		GameCanvas.serverIndex = 0;
		GameCanvas.connect();
		this.peer = this.server.accept();
		// With a 3 s read timeout, sent throws when the expected request never arrives, instead of
		// blocking the test forever.
		this.peer.setSoTimeout(3000);
		// The first packet is opcode 40, a 4-byte length of 1 and a single zero key byte. This is
		// the same layout as ConnectionTest's accept.
		new DataOutputStream(this.peer.getOutputStream()).write(new byte[] {40, 0, 0, 0, 1, 0});
		// Polls for up to 500 × 10 ms until the client's reader has taken the key.
		for (int i = 0; i < 500 && !ServerConnection.getInstance().isConnected(); i++) {
			Thread.sleep(10);
		}
		this.fromClient = new DataInputStream(this.peer.getInputStream());
		// Id 77 is the logged-in player; goodsOf(77, …) later addresses the player's own shop.
		received(Wire.player(77, "Tí", 1));
		GameCanvas.overlay = null;
		GameCanvas.world.onEnter();
		Wire table = new Wire();
		table.out.writeShort(2);
		potionRecord(table.out, POTION, "Bình máu", 1);
		potionRecord(table.out, GEM, "Đá khảm", 11);
		table.out.writeShort(-1);
		// The potion table loads after login, so both templates exist before inBag looks them up.
		Potion.loadPotions(table.stream(), false);
	}

	@After
	public void close() throws IOException {
		GameMidlet.version = this.version;
		ItemMenu.subMenus.clear();
		GameCanvas.dialogScreen = null;
		GameCanvas.overlay = null;
		GameScreen2.setState((byte) 0);
		GameCanvas.world.onEnter();
		ServerConnection.getInstance().disconnect();
		this.server.close();
	}

	private static void potionRecord(DataOutputStream out, short id, String name, int category) throws IOException {
		out.writeShort(id);
		out.writeUTF(name);
		out.writeUTF("");
		out.writeUTF("");
		out.writeShort(id);
		out.writeByte(category);
		out.writeInt(0);
		out.writeShort(99);
		out.writeInt(0);
		// Only equipment kinds get the second-template short, here -1; the loader reads it by
		// kind.
		if (Potion.isEquipKind((byte) category)) {
			out.writeShort(-1);
		}
		out.writeByte(0);
	}

	/** A packet from the server, handled in the next frame. */
	private void received(Packet packet) {
		TickManager.getInstance().onPacket(packet);
		this.game.update();
	}

	/** The next request the client sends with this opcode (and request byte, for SYSTEM and GAME): its fields. */
	private DataInputStream sent(int opcode, int request) throws IOException {
		// Each client frame is an opcode byte, a 2-byte length and a payload. Frames are read and
		// discarded until one matches, so earlier requests such as the login never disturb a test.
		while (true) {
			int op = this.fromClient.readUnsignedByte();
			byte[] payload = new byte[this.fromClient.readUnsignedShort()];
			this.fromClient.readFully(payload);
			// Opcodes from 120 up carry a request byte first and must match it too; below 120 the
			// opcode alone decides. For example, sent(121, 4) skips to the first 121 frame whose
			// payload starts with 4 and returns the stream from the byte after it. sent(25, 0)
			// returns the whole payload.
			if (op == opcode && (opcode < 120 || payload[0] == (byte) request)) {
				int skip = opcode < 120 ? 0 : 1;
				return new DataInputStream(new ByteArrayInputStream(payload, skip, payload.length - skip));
			}
		}
	}

	/** A stack of a potion-table item in the bag. */
	private static Potion inBag(short id, short serial, int count) {
		// The item takes its name and category from the loaded template; the first setTimings
		// argument is the stack count the test asks for.
		Potion item = new Potion((byte) 4, id, serial);
		InventoryItem template = Potion.getPotion(id);
		item.create(id, template.name, (short) 0, "", "", template.category, 0, (short) 99, 0, (short) -1);
		item.setTimings((short) count, 0, 0, 0, (byte) 0, "");
		Config.itemList.add(item);
		return item;
	}

	/** A potion-table record of a list the server sends (ItemEvents.readItem, not active). */
	private static void record(DataOutputStream out, short id, short serial, int count) throws IOException {
		// Serial comes before id here, while the goods and locked records below also write serial
		// then id; the count follows as a short.
		out.writeShort(serial);
		out.writeShort(id);
		out.writeShort(count);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(0);
		out.writeUTF("");
	}

	/** The buttons the tab offers for its item under the cursor, as the player picks it. */
	private static ObjectList pick(InventoryGrid tab, int index) {
		// State 1 with focusArea and refresh(false) makes the tab pick its item under the cursor
		// and build that item's buttons, which getItemList returns.
		GameScreen2.setState((byte) 1);
		tab.focusArea = index;
		tab.refresh(false);
		return tab.getItemList();
	}

	/** Types into the dialog open over the tabs and presses its OK. */
	private void answer(String text) {
		Screen dialog = GameCanvas.dialogScreen;
		for (int i = 0; i < text.length(); i++) {
			// onTick is called once per character to type the text, and keyHeld[5] set before
			// update counts as pressing OK.
			dialog.onTick(text.charAt(i));
		}
		GameCanvas.keyHeld[5] = true;
		dialog.update();
	}

	@Test
	public void theWarehouseOpensBesideTheBagToTakeOutAndPutIn() throws Exception {
		Config.itemList.clear();
		inBag(POTION, (short) 5, 30);
		Wire warehouse = new Wire();
		// The warehouse packet: byte 0, two ints (100, 2), a record count of 1, one record (serial
		// 9, count 2), then a trailing short 0. It opens state2 with the chest tab first and the
		// bag tab second.
		warehouse.out.writeByte(0);
		warehouse.out.writeInt(100);
		warehouse.out.writeInt(2);
		warehouse.out.writeShort(1);
		record(warehouse.out, POTION, (short) 9, 2);
		warehouse.out.writeShort(0);
		received(warehouse.packet(TickManager.STATE_4));
		assertSame(GameCanvas.state2, GameCanvas.currentScreen);
		assertSame(GameCanvas.chestMenu, GameCanvas.state2.entries.get(0));
		assertSame(GameCanvas.bagMenu, GameCanvas.state2.entries.get(1));

		((Button) pick(GameCanvas.chestMenu, 0).get(0)).press();
		DataInputStream takeOut = sent(121, 4);
		assertEquals(4, takeOut.readByte());
		assertEquals(0, takeOut.readByte());
		assertEquals(1, takeOut.readByte());
		assertEquals(9, takeOut.readShort());
		assertEquals(1, takeOut.readInt());

		// Index 1 makes the bag the active tab. Its first button opens an amount dialog, and the
		// request 28 it sends carries the serial 5 as a single byte and the typed amount 12 as an
		// int.
		GameCanvas.state2.selectedIndex = 1;
		((Button) pick(GameCanvas.bagMenu, 0).get(0)).press();
		answer("12");
		DataInputStream putIn = sent(121, 28);
		assertEquals(1, putIn.readByte());
		assertEquals(5, putIn.readByte());
		assertEquals(12, putIn.readInt());
	}

	/** One of an NPC shop's goods (ActionEvents.readBattleStart, a potion-table menu): its prices in coins and gems. */
	private static void goods(DataOutputStream out, short id, int coins, int gems) throws IOException {
		// A goods record is its id, a coin price, a gem price, three bytes, two ints, a byte -1
		// and a short 99; only the two prices vary between the calls.
		out.writeShort(id);
		out.writeInt(coins);
		out.writeInt(gems);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(-1);
		out.writeShort(99);
	}

	@Test
	public void theShopBesideTheBagBuysWithCoinsOrWithTheGemsChosen() throws Exception {
		Wire shop = new Wire();
		// The shop packet is a short 1, a byte 3, the title, a goods count of 2 and a byte 0,
		// followed by the goods.
		shop.out.writeShort(1);
		shop.out.writeByte(3);
		shop.out.writeUTF("Cửa hàng");
		shop.out.writeShort(2);
		shop.out.writeByte(0);
		goods(shop.out, POTION, 20, 0);
		goods(shop.out, GEM, 30, 5);
		received(shop.packet(TickManager.ITEM_MENU));
		assertSame(GameCanvas.state2, GameCanvas.currentScreen);
		BattleMenu menu = (BattleMenu) GameCanvas.state2.entries.get(0);
		assertSame(GameCanvas.bagMenu, GameCanvas.state2.entries.get(1));

		((Button) pick(menu, 0).get(0)).press();
		// Pressing a goods button opens a confirm bar as the first entry of ItemMenu.subMenus; for
		// goods priced only in coins, its first button buys.
		ItemMenu bar = (ItemMenu) ItemMenu.subMenus.get(0);
		((Button) bar.items.get(0)).press();
		DataInputStream coins = sent(121, 11);
		assertEquals(1, coins.readShort());
		assertEquals(POTION, coins.readShort());
		// A coin purchase carries just the count 1 and the id; nothing follows.
		assertEquals(-1, coins.read());

		((Button) pick(menu, 1).get(0)).press();
		bar = (ItemMenu) ItemMenu.subMenus.get(0);
		// Goods with a gem price offer two buttons. The second pays in gems and adds one more byte
		// to the request, here 11.
		assertEquals(2, bar.items.size());
		((Button) bar.items.get(1)).press();
		DataInputStream gems = sent(121, 11);
		assertEquals(1, gems.readShort());
		assertEquals(GEM, gems.readShort());
		assertEquals(11, gems.readByte());
	}

	/** A sword in the bag with three sockets, gems set in it. */
	private static EquipItem swordInBag(short serial, int gems) {
		EquipItem sword = new EquipItem((byte) 3, (short) 1, serial);
		sword.setTemplate((short) 1, "Kiếm gỗ", "", (short) 1, (short) 0, (byte) 1, (byte) 0, (short) 0, (byte) 3);
		// The fifth setStats argument is the number of gems already set and the sixth the socket
		// count, 3.
		sword.setStats(0, 0, 50, (byte) 0, (short) gems, (short) 3, (byte) 0, "");
		Config.itemList.add(sword);
		return sword;
	}

	/** The bag on its own, as the HUD opens it. */
	private static ObjectList pickInBag(int index) {
		// selectedIndex 0 of the main state is the bag, so opening it from the world puts the bag
		// tab in front.
		GameCanvas.mainState.selectedIndex = 0;
		GameCanvas.mainState.open(GameCanvas.world);
		return pick(GameCanvas.bagMenu, index);
	}

	/** The button of this id among those offered. */
	private static Button offered(ObjectList buttons, int id) {
		// Searches by id, not position, because the buttons offered change with the item and the
		// screen; a missing id fails the test.
		for (int i = 0; i < buttons.size(); i++) {
			if (((Button) buttons.get(i)).id == id) {
				return (Button) buttons.get(i);
			}
		}
		throw new AssertionError("no button " + id);
	}

	/** Agrees on the confirm bar over the tabs. */
	private static void agree() {
		ItemMenu bar = (ItemMenu) ItemMenu.subMenus.get(0);
		((Button) bar.items.get(0)).press();
	}

	@Test
	public void gemsPutInTheUpgradeScreenAreSentAndItsResultComesBackToIt() throws Exception {
		Config.itemList.clear();
		inBag(GEM, (short) 7, 3);
		// Button 15 of a gem opens the upgrade screen in state2. fullIcon then fills it, and agree
		// confirms, which sends request -111.
		offered(pickInBag(0), 15).press();
		assertSame(GameCanvas.defenseScreen, GameCanvas.state2.entries.get(0));
		DefenseScreen.fullIcon.press();
		agree();
		DataInputStream upgrade = sent(120, -111);
		assertEquals(0, upgrade.readByte());
		assertEquals(1, upgrade.readByte());
		assertEquals(GEM, upgrade.readShort());
		assertEquals(7, upgrade.readShort());

		Wire failed = new Wire();
		failed.out.writeByte(0);
		failed.out.writeByte(1);
		// A MAP_UPDATE result of 0, 1 goes back to the upgrade screen, which resets its focusArea
		// to 0.
		received(failed.packet(TickManager.MAP_UPDATE));
		assertEquals(0, GameCanvas.defenseScreen.focusArea);
	}

	@Test
	public void aGemIsInlaidInTheEquipmentPickedForIt() throws Exception {
		Config.itemList.clear();
		inBag(GEM, (short) 7, 3);
		swordInBag((short) 4, 0);
		// Button 6 of a gem opens the equipment chooser as the current screen; its first widget is
		// the only piece in the bag, the sword.
		offered(pickInBag(0), 6).press();
		assertSame(GameCanvas.chatScreen, GameCanvas.currentScreen);
		((Button) GameCanvas.chatScreen.firstWidget).press();
		// The inlay request names the gem serial 7 first and then the sword serial 4; afterwards
		// the main state is current again.
		DataInputStream inlay = sent(121, 31);
		assertEquals(7, inlay.readShort());
		assertEquals(4, inlay.readShort());
		assertSame(GameCanvas.mainState, GameCanvas.currentScreen);
	}

	@Test
	public void theGemsSplitOutOfAPieceAreShownOnTheBoard() throws Exception {
		Config.itemList.clear();
		swordInBag((short) 4, 2);
		Wire board = new Wire();
		board.out.writeByte(2);
		// A MAP_UPDATE starting with 2 opens the board screen as state2's first tab.
		received(board.packet(TickManager.MAP_UPDATE));
		assertSame(GameCanvas.boardScreen, GameCanvas.state2.entries.get(0));
		BoardScreen.useIcon.press();
		BoardScreen.placeIcon.press();
		agree();
		// The split request uses the same -111 request as the upgrade: 0, a count of 1, the
		// sword's template id 1 and its serial 4.
		DataInputStream split = sent(120, -111);
		assertEquals(0, split.readByte());
		assertEquals(1, split.readByte());
		assertEquals(1, split.readShort());
		assertEquals(4, split.readShort());

		// A reply starting with 1 carries the sword back with its gems (one GEM record), and the
		// board resets its focusArea.
		Wire gems = new Wire();
		gems.out.writeByte(1);
		gems.out.writeShort(4);
		gems.out.writeShort(1);
		gems.out.writeByte(0);
		gems.out.writeByte(0);
		gems.out.writeByte(0);
		gems.out.writeByte(0);
		gems.out.writeInt(50);
		gems.out.writeByte(0);
		gems.out.writeByte(3);
		gems.out.writeByte(0);
		gems.out.writeByte(1);
		gems.out.writeShort(GEM);
		gems.out.writeByte(0);
		gems.out.writeByte(0);
		gems.out.writeByte(0);
		gems.out.writeShort(2);
		received(gems.packet(TickManager.MAP_UPDATE));
		assertEquals(0, GameCanvas.boardScreen.focusArea);
	}

	@Test
	public void aSystemMessagesGiftIsAskedForAndItsWindowOpensToTakeIt() throws Exception {
		GameMidlet.version = 9;
		Wire mail = new Wire();
		mail.out.writeByte(0);
		mail.out.writeShort(1);
		// One mail of kind KIND_TAB and id 120, with a gift list holding one entry.
		mail.out.writeByte(Payload.KIND_TAB);
		mail.out.writeShort(120);
		mail.out.writeInt(-1);
		mail.out.writeUTF("Quà tặng của Bụt");
		mail.out.writeLong(0);
		mail.out.writeByte(1);
		mail.out.writeByte(0);
		mail.out.writeShort(0);
		mail.out.writeByte(0);
		mail.out.writeInt(100);
		received(mail.packet(TickManager.CHAT_LIST));
		GameCanvas.initializeClan();
		GameCanvas.stateMenu.selectedIndex = GameCanvas.stateMenu.entries.indexOf(GameCanvas.clanScreen);
		GameCanvas.stateMenu.open(GameCanvas.world);
		GameScreen2.setState((byte) 1);
		// keyHeld[8] set before activate steers the mail tab onto the mail, so receiveButton asks
		// for it.
		GameCanvas.keyHeld[8] = true;
		GameCanvas.clanScreen.activate();
		GameCanvas.clanScreen.receiveButton.press();
		// Opcode 25 is below 120, so sent ignores the request argument; the payload is 0 and then
		// the mail id 120 as a byte.
		DataInputStream receive = sent(25, 0);
		assertEquals(0, receive.readByte());
		assertEquals(120, receive.readByte());

		Wire gifts = new Wire();
		gifts.out.writeByte(0);
		gifts.out.writeByte(0);
		gifts.out.writeByte(0);
		gifts.out.writeByte(1);
		gifts.out.writeByte(0);
		gifts.out.writeShort(0);
		gifts.out.writeByte(0);
		gifts.out.writeInt(100);
		gifts.out.writeByte(1);
		gifts.out.writeByte(0);
		gifts.out.writeByte(0);
		// The MONSTER_LIST reply opens the trade screen with the single gift, and a release on it
		// sends request -112 with 2.
		received(gifts.packet(TickManager.MONSTER_LIST));
		assertSame(GameCanvas.tradeScreen, GameCanvas.currentScreen);
		assertEquals(1, TradeScreen.items.size());
		GameCanvas.tradeScreen.onRelease(0, 0);
		assertEquals(2, sent(120, -112).readByte());
	}

	@Test
	public void aTradableItemIsLockedAndTheLockedOneUnlocked() throws Exception {
		Config.itemList.clear();
		inBag(POTION, (short) 5, 3);
		// Button 12 on a stack that isn't locked sends request 36 with 0, a count of 1 and serial
		// 5.
		offered(pickInBag(0), 12).press();
		DataInputStream lock = sent(121, 36);
		assertEquals(0, lock.readByte());
		assertEquals(1, lock.readByte());
		assertEquals(5, lock.readShort());

		// The STATE_0 update sends serial 5 again with its fifth byte set to 1. After it, the bag
		// offers button 13, whose request 36 starts with 1 instead of 0.
		Wire locked = new Wire();
		locked.out.writeByte(1);
		locked.out.writeByte(1);
		locked.out.writeShort(5);
		locked.out.writeShort(POTION);
		locked.out.writeShort(3);
		locked.out.writeByte(1);
		locked.out.writeByte(0);
		locked.out.writeByte(0);
		locked.out.writeByte(0);
		locked.out.writeInt(0);
		locked.out.writeByte(0);
		locked.out.writeUTF("");
		received(locked.packet(TickManager.STATE_0));
		offered(pick(GameCanvas.bagMenu, 0), 13).press();
		DataInputStream unlock = sent(121, 36);
		assertEquals(1, unlock.readByte());
		assertEquals(1, unlock.readByte());
		assertEquals(5, unlock.readShort());
	}

	/** A player's goods (ACTOR_ACTION 0): one potion-table record; for the player itself the coins its shop took. */
	private void goodsOf(int playerId, short serial, int price, int takings) throws IOException {
		Wire goods = new Wire();
		goods.out.writeByte(0);
		goods.out.writeInt(playerId);
		// A negative serial writes an empty list (count 0); a negative takings writes no takings
		// int, which is how another player's goods are sent.
		goods.out.writeByte(serial < 0 ? 0 : 1);
		if (serial >= 0) {
			goods.out.writeByte(1);
			goods.out.writeShort(serial);
			goods.out.writeShort(POTION);
			goods.out.writeShort(3);
			goods.out.writeByte(0);
			goods.out.writeByte(0);
			goods.out.writeByte(0);
			goods.out.writeInt(price);
			goods.out.writeUTF("");
		}
		if (takings >= 0) {
			goods.out.writeInt(takings);
		}
		received(goods.packet(TickManager.ACTOR_ACTION));
	}

	@Test
	public void anItemPutUpInTheShopIsBoughtByAnotherAndItsSellerStopsSellingAndTakesTheCoins() throws Exception {
		Config.itemList.clear();
		inBag(POTION, (short) 5, 3);
		GameMidlet.version = 9;
		Effects.player.level = 10;
		// Own goods with nothing on sale and 30 coins taken put the player's shop screen into the
		// main state tabs.
		goodsOf(77, (short) -1, 0, 30);
		ShopScreen own = GameCanvas.shopScreen;
		assertTrue(GameCanvas.mainState.entries.indexOf(own) >= 0);
		// Button 2 asks through a message box whose first item opens the price dialog; typing 500
		// sends request 36-family 34 with 1, the price 500 and one serial, 5.
		offered(own.buttons, 2).press();
		((Button) ((MessageBox) GameCanvas.overlay).items.get(0)).press();
		answer("500");
		DataInputStream consign = sent(121, 34);
		assertEquals(1, consign.readByte());
		assertEquals(500, consign.readInt());
		assertEquals(1, consign.readByte());
		assertEquals(5, consign.readShort());

		goodsOf(77, (short) 5, 500, 30);
		// Once serial 5 is on sale, button 3 stops selling it (2, then 5 as an int) and button 4
		// sends 6 to take the coins.
		offered(GameCanvas.shopScreen.buttons, 3).press();
		DataInputStream stop = sent(121, 34);
		assertEquals(2, stop.readByte());
		assertEquals(5, stop.readInt());
		offered(GameCanvas.shopScreen.buttons, 4).press();
		assertEquals(6, sent(121, 34).readByte());

		// The seller 88 must exist among the world objects before ACTOR_ACTION 2 with its id opens
		// its shop as state2's first tab.
		Effects.worldObjects.add(new Actor(88, "Bé", (byte) 1, (byte) 0, 100, 100));
		goodsOf(88, (short) 9, 400, -1);
		Wire open = new Wire();
		open.out.writeByte(2);
		open.out.writeInt(88);
		received(open.packet(TickManager.ACTOR_ACTION));
		ShopScreen theirs = (ShopScreen) GameCanvas.state2.entries.get(0);
		GameScreen2.setState((byte) 1);
		// keyHeld[6] set before activate moves onto the goods, so button 5 buys serial 9: count 3
		// at price 400.
		GameCanvas.keyHeld[6] = true;
		theirs.activate();
		offered(theirs.buttons, 5).press();
		DataInputStream buy = sent(121, 34);
		assertEquals(9, buy.readByte());
		assertEquals(9, buy.readShort());
		assertEquals(3, buy.readShort());
		assertEquals(400, buy.readInt());
	}

	@Test
	public void withNothingOnSaleThePlayersOwnShopOpensBesideTheBagToPutUpTheFirstItem() throws Exception {
		Config.itemList.clear();
		inBag(POTION, (short) 6, 2);
		Effects.player.level = 10;
		goodsOf(77, (short) -1, 0, 0);
		Wire open = new Wire();
		open.out.writeByte(2);
		open.out.writeInt(77);
		received(open.packet(TickManager.ACTOR_ACTION));
		ShopScreen own = (ShopScreen) GameCanvas.state2.entries.get(0);
		assertEquals(77, own.ownerId);
		// offered throws AssertionError when button 2 is missing, so this call is the check that
		// the empty own shop offers putting up an item.
		offered(own.buttons, 2);
	}
}
