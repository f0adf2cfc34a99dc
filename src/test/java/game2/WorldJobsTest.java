package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import game2.main.Display;
import game2.main.Emulator;

/** The world's jobs, fed as the server sends them. */
public class WorldJobsTest {

	/** A map of 30 by 20 tiles, all open but the floor row 12 (tile type 1), as WorldTest sends it. */
	private static Packet map(int index, int x, int y) throws IOException {
		Wire wire = new Wire();
		wire.out.writeShort(index);
		wire.out.writeByte(0);
		wire.out.writeByte(0);
		wire.out.writeInt(3 + 30 * 20);
		wire.out.write(new byte[] {30, 20, 0});
		wire.out.write(new byte[30 * 20]);
		wire.out.writeInt(4);
		wire.out.writeInt(0);
		wire.out.writeByte(0);
		wire.out.writeShort(x);
		wire.out.writeShort(y);
		wire.out.write(new byte[] {0, 0, 0, 0, -1});
		return wire.packet(TickManager.MAP_STATE);
	}

	private static GameCanvas world() throws Exception {
		GameCanvas game = Emulator.game();
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		game.update();
		// a strike in an earlier test may have left the player in its attack (with no floor here to land on)
		Effects.player.attackAction = null;
		Effects.player.attacking = false;
		TickManager.getInstance().onPacket(map(3, 200, 160));
		for (int i = 0; i < 300 && (i < 30 || GameCanvas.currentScreen != GameCanvas.world || GameCanvas.tileMap.needsLoad); i++) {
			game.update();
			Thread.sleep(5);
		}
		assertSame(GameCanvas.world, GameCanvas.currentScreen);
		GameCanvas.overlayLayer.close();
		GameCanvas.overlay = null;
		return game;
	}

	/** A loopback peer the game connects to; its key is one zero byte, so what the game sends comes plain. */
	private static DataInputStream peer() throws Exception {
		ServerConnection.getInstance().disconnect();
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Emulator.serverAt(new int[] {server.getLocalPort()});
		GameCanvas.serverIndex = 0;
		GameCanvas.connect();
		Socket socket = server.accept();
		server.close();
		socket.setSoTimeout(5000);
		socket.getOutputStream().write(new byte[] {40, 0, 0, 0, 1, 0});
		for (int i = 0; i < 500 && !ServerConnection.getInstance().isConnected(); i++) {
			Thread.sleep(10);
		}
		return new DataInputStream(socket.getInputStream());
	}

	@After
	public void disconnect() {
		ServerConnection.getInstance().disconnect();
	}

	/** The fields of the next frame the game sends with that opcode (and request byte, for SYSTEM 120 and GAME 121). */
	private static DataInputStream sent(DataInputStream peer, int opcode, int request) throws IOException {
		while (true) {
			int op = peer.readUnsignedByte();
			byte[] body = new byte[peer.readUnsignedShort()];
			peer.readFully(body);
			boolean withRequest = op == 120 || op == 121;
			if (op == opcode && (!withRequest || body[0] == request)) {
				int start = withRequest ? 1 : 0;
				return new DataInputStream(new ByteArrayInputStream(body, start, body.length - start));
			}
		}
	}

	/** Runs frames until the screen shows. */
	private static void until(GameCanvas game, GameScreen2 screen) throws InterruptedException {
		for (int i = 0; i < 300 && (GameCanvas.currentScreen != screen || GameCanvas.tileMap.needsLoad); i++) {
			game.update();
			Thread.sleep(5);
		}
		assertSame(screen, GameCanvas.currentScreen);
	}

	/** The world, its camera come to rest on the player. */
	private static GameCanvas settled() throws Exception {
		GameCanvas game = world();
		for (int i = 0; i < 40; i++) {
			game.update();
		}
		return game;
	}

	@Test
	public void aTapOnTheGroundWalksThePlayerToThatPointOnceTheFingerLifts() throws Exception {
		GameCanvas game = settled();
		int x = Effects.player.posX;
		game.pointerPressed(20, 100);
		for (int i = 0; i < 3; i++) {
			game.update();
		}
		assertEquals(x, Effects.player.posX);
		int tapped = GameScreen2.camera.x + 20;
		game.pointerReleased(20, 100);
		for (int i = 0; i < 60; i++) {
			game.update();
		}
		assertTrue(Math.abs(Effects.player.posX - tapped) < 10);
	}

	@Test
	public void aTapOnAnNpcWithinReachTalksToItOnceTheFingerLifts() throws Exception {
		GameCanvas game = settled();
		// the class's first default skill (DATA_BLOCK 11): its cooldown, 150, is the reach a tap picks a target within
		Wire skill = new Wire();
		skill.out.writeByte(11);
		skill.out.writeByte(1);
		skill.out.write(new byte[5]);
		skill.out.writeShort(Skill.skillCostTable[Effects.player.classId][0]);
		skill.out.writeShort(150);
		skill.out.writeShort(0);
		TickManager.getInstance().onPacket(skill.packet(TickManager.DATA_BLOCK));
		// on a ledge above the player, clear of the touch controls at the screen's bottom
		NpcSprite npc = new NpcSprite(6, 502, (byte) 0, (byte) 0, (short) 0, "Bà Tư", (byte) 0, "", new String[] { "Mua" }, "", null,
				Effects.player.posX, Effects.player.posY - 100, true);
		Effects.addObject(npc);
		int x = npc.posX - GameScreen2.camera.x;
		int y = npc.posY - 10 - GameScreen2.camera.y;
		game.pointerPressed(x, y);
		for (int i = 0; i < 3; i++) {
			game.update();
		}
		assertFalse(GameCanvas.overlayLayer.active);
		game.pointerReleased(x, y);
		game.update();
		assertSame(npc, Effects.selectedObject);
		assertTrue(GameCanvas.overlayLayer.active);
	}

	/** SPAWN of another player (kind 0), as EventCodes.readEntity reads it. */
	private static Packet otherPlayer(int id, int x, int y) throws IOException {
		Wire wire = new Wire();
		wire.out.writeByte(0);
		wire.out.writeInt(id);
		wire.out.writeUTF("Tèo");
		wire.out.writeByte(1);
		wire.out.writeByte(0);
		wire.out.writeShort(x);
		wire.out.writeShort(y);
		wire.out.writeByte(3);
		wire.out.writeShort(3);
		for (int i = 0; i < 6; i++) {
			wire.out.writeShort(0);
		}
		wire.out.writeInt(100);
		wire.out.writeInt(100);
		wire.out.writeByte(0);
		return wire.packet(TickManager.SPAWN);
	}

	@Test
	public void anotherPlayerWalksTheStepsTheServerSends() throws Exception {
		GameCanvas game = world();
		TickManager.getInstance().onPacket(otherPlayer(88, 100, 160));
		game.update();
		Mob other = Mob.findMob(88, (byte) 0);
		assertNotNull(other);
		assertFalse(other instanceof Config);
		Wire wire = new Wire();
		wire.out.writeByte(0);
		wire.out.writeInt(88);
		wire.out.writeShort(160);
		wire.out.writeShort(160);
		wire.out.writeByte(0);
		TickManager.getInstance().onPacket(wire.packet(TickManager.ENTITY_UPDATES));
		for (int i = 0; i < 10; i++) {
			game.update();
		}
		assertTrue(other.posX > 100);
	}

	@Test
	public void anNpcOffersTheOptionsTheServerListed() throws Exception {
		GameCanvas game = world();
		NpcSprite npc = new NpcSprite(5, 501, (byte) 0, (byte) 0, (short) 0, "Bà Ba", (byte) 0, "", null, "", null, 220, 160, true);
		Effects.addObject(npc);
		Wire wire = new Wire();
		wire.out.writeShort(2);
		// first an NPC this client has not met: its options are passed over
		wire.out.writeInt(777);
		wire.out.writeByte(1);
		wire.out.writeUTF("Đi");
		wire.out.writeInt(501);
		wire.out.writeByte(2);
		wire.out.writeUTF("Mua");
		wire.out.writeUTF("Bán");
		TickManager.getInstance().onPacket(wire.packet(TickManager.OPTION_LISTS));
		game.update();
		GameCanvas.overlayLayer.close();
		npc.talk();
		assertTrue(GameCanvas.overlayLayer.active);
	}

	@Test
	public void aMonsterHitPlaysItsAttackAndItsStrike() throws Exception {
		GameCanvas game = world();
		Creature monster = new Enemy((short) 0, 901, (byte) 0, (byte) 0, "Sên", 210, 160, 60, 60, (short) 10, (short) 5, (byte) 0);
		Effects.addObject(monster);
		assertSame(monster, Mob.findMob(901, (byte) 1));
		Wire wire = new Wire();
		wire.out.writeByte(1);
		wire.out.writeInt(901);
		wire.out.writeShort(3);
		wire.out.writeByte(1);
		wire.out.writeByte(0);
		wire.out.writeInt(77);
		wire.out.writeInt(5);
		wire.out.writeInt(95);
		wire.out.writeByte(0);
		wire.out.writeInt(0);
		wire.out.writeInt(0);
		TickManager.getInstance().onPacket(wire.packet(TickManager.ENTITY_ACTION));
		game.update();
		assertTrue(monster.engaged);
		boolean played = false;
		for (int i = 0; i < 10 && monster.engaged; i++) {
			game.update();
			played |= monster.state == 2;
		}
		assertTrue(played);
		assertFalse(monster.hasTarget);
	}

	/** Holds the key slot down for that many frames, then lets it go. */
	private static void hold(GameCanvas game, int key, int frames) {
		for (int i = 0; i < frames; i++) {
			GameCanvas.keyHeld[key] = true;
			game.update();
		}
		GameCanvas.keyHeld[key] = false;
	}

	@Test
	public void theWorldMapsGoCrossesToTheChosenMap() throws Exception {
		GameCanvas game = world();
		DataInputStream peer = peer();
		// the world map (LEVEL_LIMITS): map 2 may be gone to, code 1
		Wire limits = new Wire();
		limits.out.writeByte(1);
		limits.out.writeShort(2);
		limits.out.writeByte(1);
		TickManager.getInstance().onPacket(limits.packet(TickManager.LEVEL_LIMITS));
		until(game, GameCanvas.minimapScreen);
		// the cursor goes up and right from map 3 onto map 2's marker; fire is "Đi"
		hold(game, 2, 6);
		hold(game, 6, 2);
		game.update();
		hold(game, 5, 1);
		DataInputStream choice = sent(peer, 121, 13);
		assertEquals(2, choice.readShort());
		assertEquals(1, choice.readByte());
		// the crossing (REWARD 0, 10 s), with another player of the map on board, shows; fire skips it, and the
		// server brings the player to map 2, its coins (COUNTERS) kept
		TickManager.getInstance().onPacket(otherPlayer(88, 100, 160));
		Wire counters = new Wire();
		counters.out.writeByte(0);
		counters.out.writeInt(1017);
		counters.out.writeInt(20);
		counters.out.writeInt(0);
		TickManager.getInstance().onPacket(counters.packet(TickManager.COUNTERS));
		Wire crossing = new Wire();
		crossing.out.writeByte(0);
		crossing.out.writeShort(10);
		crossing.out.writeShort(0);
		TickManager.getInstance().onPacket(crossing.packet(TickManager.REWARD));
		game.update();
		assertSame(GameCanvas.gameScreen, GameCanvas.currentScreen);
		hold(game, 5, 1);
		assertEquals(2, sent(peer, 36, 0).readByte());
		TickManager.getInstance().onPacket(map(2, 80, 160));
		until(game, GameCanvas.world);
		assertEquals(2, GameCanvas.tileMap.mapIndex);
		assertEquals(1017, Config.intelligenceStat);
	}

	/** QUEST_LISTS 1 with quest 1 taken at the NPC of net id 5 (a quest entry), killed of 3, and whether it is ready to hand in. */
	private static Packet quest(int killed, boolean ready) throws IOException {
		Wire wire = new Wire();
		wire.out.writeByte(1);
		wire.out.writeShort(0);
		wire.out.writeShort(1);
		wire.out.writeShort(1);
		wire.out.writeUTF("Diệt 3 Sên xanh");
		wire.out.writeByte(2);
		wire.out.writeByte(0);
		wire.out.writeInt(5);
		wire.out.writeUTF("Sên xanh " + killed + "/3");
		wire.out.writeUTF("Sên xanh " + killed + "/3");
		wire.out.writeUTF("Bà Ba: giỏi lắm");
		wire.out.writeInt(5);
		wire.out.writeUTF("");
		wire.out.writeInt(500);
		wire.out.writeShort(0);
		wire.out.writeShort(0);
		wire.out.writeByte(0);
		wire.out.writeByte(0);
		wire.out.writeShort(1);
		wire.out.writeBoolean(ready);
		wire.out.writeUTF("Bà Ba");
		wire.out.writeShort(0);
		return wire.packet(TickManager.QUEST_LISTS);
	}

	private static String shown() {
		String[] lines = ((MessageBox) GameCanvas.overlay).lines;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			text.append(lines[i]).append(' ');
		}
		return text.toString();
	}

	@Test
	public void aQuestTakenFromTheNpcShowsItsKillsThenItsHandIn() throws Exception {
		GameCanvas game = world();
		DataInputStream peer = peer();
		NpcSprite npc = new NpcSprite(5, 501, (byte) 0, (byte) 0, (short) 0, "Bà Ba", (byte) 0, "", null, "", null, 220, 160, true);
		Effects.addObject(npc);
		// the quest's dialog (DIALOG, id 1): "Nhận" tells the server the dialog and the button's action (SYSTEM -9)
		Wire dialog = new Wire();
		dialog.out.writeShort(1);
		dialog.out.writeByte(0);
		dialog.out.writeUTF("Bà Ba: Diệt 3 Sên xanh");
		dialog.out.writeByte(2);
		dialog.out.writeUTF("Nhận");
		dialog.out.writeByte(1);
		dialog.out.writeUTF("Để sau");
		dialog.out.writeByte(0);
		TickManager.getInstance().onPacket(dialog.packet(TickManager.DIALOG));
		game.update();
		((Button) ((MessageBox) GameCanvas.overlay).items.first()).press();
		DataInputStream pick = sent(peer, 120, -9);
		assertEquals(1, pick.readShort());
		assertEquals(1, pick.readByte());
		// the NPC's quest button shows the kills, and once it is ready, what handing it in brings
		TickManager.getInstance().onPacket(quest(1, false));
		game.update();
		npc.onRelease(0, 0);
		assertTrue(shown(), shown().indexOf("1/3") >= 0);
		TickManager.getInstance().onPacket(quest(3, true));
		game.update();
		npc.onRelease(0, 0);
		assertTrue(shown(), shown().indexOf("giỏi lắm") >= 0);
	}

	@Test
	public void theAttackKeyOnAMonsterSendsTheSkillsGroup() throws Exception {
		GameCanvas game = world();
		DataInputStream peer = peer();
		learnSkill(game);
		Creature monster = new Enemy((short) 0, 903, (byte) 0, (byte) 0, "Sên", 210, 160, 60, 60, (short) 10, (short) 5, (byte) 0);
		Effects.addObject(monster);
		Effects.setSelectedObject(monster);
		hold(game, 5, 1);
		DataInputStream hits = sent(peer, 6, 0);
		assertEquals(110, hits.readShort());
		// the skill plays with no cast running: a frame still draws, on a day whose time in
		// milliseconds, negated, overflows an int to a positive number
		GameCanvas.frameTimeMillis = 1797569208973L;
		Canvas2 canvas = new Canvas2();
		canvas.graphics = javax.microedition.lcdui.Image.createImage(Display.width, Display.height).getGraphics();
		Effects.player.draw(canvas);
	}

	/** The player learns a skill (INVENTORY), which waits for its class's table (DATA_BLOCK 3): group 110, ranks 701 and 702. */
	private static void learnSkill(GameCanvas game) throws IOException {
		MessageSender.dataState = 0;
		Wire learned = new Wire();
		learned.out.writeInt(0);
		learned.out.writeInt(0);
		learned.out.writeByte(1);
		learned.out.writeShort(701);
		learned.out.writeByte(0);
		TickManager.getInstance().onPacket(learned.packet(TickManager.INVENTORY));
		Wire table = new Wire();
		table.out.writeByte(3);
		table.out.writeByte(1);
		table.out.writeShort(1);
		Wire.skillGroup(table.out, "Bắn", 700);
		TickManager.getInstance().onPacket(table.packet(TickManager.DATA_BLOCK));
		game.update();
	}

	@Test
	public void aKilledMonstersCoinsAreTakenAndCountedAndTheHudGetsExperienceAndALevel() throws Exception {
		GameCanvas game = world();
		learnSkill(game);
		Creature monster = new Enemy((short) 0, 904, (byte) 0, (byte) 0, "Sên", 210, 160, 60, 60, (short) 10, (short) 5, (byte) 0);
		Effects.addObject(monster);
		// the player's strike leaves it no hp (ENTITY_ACTION); then the server takes it away (ENTITY_ATTACK)
		Wire strike = new Wire();
		strike.out.writeByte(0);
		strike.out.writeInt(77);
		strike.out.writeShort(110);
		strike.out.writeByte(1);
		strike.out.writeByte(1);
		strike.out.writeInt(904);
		strike.out.writeInt(60);
		strike.out.writeInt(0);
		strike.out.writeByte(0);
		strike.out.writeInt(0);
		strike.out.writeInt(0);
		TickManager.getInstance().onPacket(strike.packet(TickManager.ENTITY_ACTION));
		game.update();
		assertEquals(0, monster.hp);
		Wire gone = new Wire();
		gone.out.writeInt(904);
		gone.out.writeByte(1);
		TickManager.getInstance().onPacket(gone.packet(TickManager.ENTITY_ATTACK));
		for (int i = 0; i < 100 && Mob.findMob(904, (byte) 1) != null; i++) {
			game.update();
		}
		assertNull(Mob.findMob(904, (byte) 1));
		// its coins fall (MAP_EFFECT 0), the player takes them (MAP_EFFECT 1), and the coins are counted (COUNTERS)
		Wire drop = new Wire();
		drop.out.writeByte(0);
		drop.out.writeShort(7);
		drop.out.writeByte(0);
		drop.out.writeShort(16);
		drop.out.writeByte(0);
		drop.out.writeInt(77);
		drop.out.writeByte(1);
		drop.out.writeInt(904);
		TickManager.getInstance().onPacket(drop.packet(TickManager.MAP_EFFECT));
		game.update();
		MapDrop coins = (MapDrop) Mob.findMob(7, InventoryItem.encodeType((byte) 0));
		assertNotNull(coins);
		Wire taken = new Wire();
		taken.out.writeByte(1);
		taken.out.writeShort(7);
		taken.out.writeByte(0);
		taken.out.writeInt(77);
		TickManager.getInstance().onPacket(taken.packet(TickManager.MAP_EFFECT));
		Wire counters = new Wire();
		counters.out.writeByte(0);
		counters.out.writeInt(1016);
		counters.out.writeInt(20);
		counters.out.writeInt(0);
		TickManager.getInstance().onPacket(counters.packet(TickManager.COUNTERS));
		game.update();
		assertSame(Effects.player, coins.owner);
		assertEquals(1016, Config.intelligenceStat);
		// experience gained (STATUS_MESSAGE 0: +25.50%, 40.75% now), then a level (STATUS_MESSAGE 1, PLAYER_DATA)
		Wire exp = new Wire();
		exp.out.writeByte(0);
		exp.out.writeByte(25);
		exp.out.writeByte(50);
		exp.out.writeShort(40);
		exp.out.writeShort(0);
		exp.out.writeByte(75);
		TickManager.getInstance().onPacket(exp.packet(TickManager.STATUS_MESSAGE));
		game.update();
		assertEquals(40, Effects.player.mapX);
		assertEquals(75, Effects.player.mapLayer);
		Wire up = new Wire();
		up.out.writeByte(1);
		up.out.writeShort(0);
		TickManager.getInstance().onPacket(up.packet(TickManager.STATUS_MESSAGE));
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		game.update();
		assertEquals(0, Effects.player.mapX);
		assertEquals(12, Effects.player.level);
	}

	@Test
	public void eachReviveChoiceTellsTheServerAndItsAnswerRevives() throws Exception {
		GameCanvas game = world();
		DataInputStream peer = peer();
		// REGION_UPDATE 1: dead, fainting ends in 4 s, waking now costs 2 gems
		Wire dead = new Wire();
		dead.out.writeByte(1);
		dead.out.writeShort(3);
		dead.out.writeShort(2);
		TickManager.getInstance().onPacket(dead.packet(TickManager.REGION_UPDATE));
		game.update();
		assertTrue(Effects.player.dead);
		ObjectList choices = ((MessageBox) GameCanvas.overlay).items;
		assertEquals(3, choices.size());
		for (int choice = 0; choice < 3; choice++) {
			((Button) choices.get(choice)).press();
			DataInputStream revive = sent(peer, 120, 10);
			assertEquals(1, revive.readByte());
			assertEquals(choice, revive.readByte());
		}
		// the answer: up again (REGION_UPDATE 0), with hp (PLAYER_DATA)
		Wire alive = new Wire();
		alive.out.writeByte(0);
		TickManager.getInstance().onPacket(alive.packet(TickManager.REGION_UPDATE));
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		game.update();
		assertFalse(Effects.player.dead);
		assertTrue(Effects.player.state != 4);
		// touch is back: a tap on the ground walks the player there, once it has landed
		for (int i = 0; i < 40; i++) {
			game.update();
		}
		int x = Effects.player.posX;
		game.pointerPressed(20, 100);
		game.update();
		game.pointerReleased(20, 100);
		for (int i = 0; i < 60; i++) {
			game.update();
		}
		assertTrue(Effects.player.posX < x);
		// logging in again: the waiting notice goes when the server's save (SERVER_SAVE 0) brings the world
		GameCanvas.showText(Ids.loggingIn);
		Wire save = new Wire();
		save.out.writeBoolean(true);
		save.out.writeByte(0);
		TickManager.getInstance().onPacket(save.packet(TickManager.SERVER_SAVE));
		game.update();
		assertNull(GameCanvas.overlay);
	}

	/** Whether the top right corner of the world's frame, where the HUD draws a boss's bar (right of the player's gauges), holds red. */
	private static boolean redAtTheTopRight() {
		javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(Display.width, Display.height);
		Canvas2 canvas = new Canvas2();
		canvas.graphics = frame.getGraphics();
		GameCanvas.world.draw(canvas);
		int[] pixels = new int[20 * 20];
		frame.getRGB(pixels, 0, 20, Display.width - 25, 0, 20, 20);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] >> 16 & 255) > (pixels[i] >> 8 & 255) + 60) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aBossTheServerPlacesOnABossMapShowsItsBar() throws Exception {
		GameCanvas game = world();
		TileMap.triggerItemIds = new short[] {3}; // the boss maps, as the misc table lists them
		assertFalse(redAtTheTopRight());
		// the monster table's boss (category 2), then the server places one
		Wire table = new Wire();
		table.out.writeShort(1);
		table.out.writeShort(9);
		table.out.writeUTF("Thủy Tinh");
		table.out.writeByte(2);
		table.out.writeByte(Flags.LARGE);
		table.out.writeInt(2000);
		table.out.writeShort(40);
		table.out.writeShort(0);
		Flags.load(table.stream(), false);
		Wire boss = new Wire();
		boss.out.writeShort(902);
		boss.out.writeShort(9);
		boss.out.writeShort(14);
		boss.out.writeShort(10);
		boss.out.writeInt(1500);
		boss.out.writeInt(2000);
		boss.out.writeByte(0);
		TickManager.getInstance().onPacket(boss.packet(TickManager.CREATURE));
		game.update();
		assertTrue(redAtTheTopRight());
	}
}
