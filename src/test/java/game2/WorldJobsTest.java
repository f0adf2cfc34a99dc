package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import game2.main.Emulator;

/** The world's jobs of issue 11, fed as the server sends them. */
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
		TickManager.getInstance().onPacket(map(3, 200, 160));
		for (int i = 0; i < 300 && (i < 30 || GameCanvas.currentScreen != GameCanvas.world || GameCanvas.tileMap.needsLoad); i++) {
			game.update();
			Thread.sleep(5);
		}
		assertSame(GameCanvas.world, GameCanvas.currentScreen);
		GameCanvas.overlayLayer.close();
		return game;
	}

	@Test
	public void tappingTheGroundWalksThePlayerThere() throws Exception {
		GameCanvas game = world();
		int x = Effects.player.posX;
		Effects.player.moveTo(x + 80, Effects.player.posY);
		for (int i = 0; i < 10; i++) {
			game.update();
		}
		assertTrue(Effects.player.posX > x);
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
		wire.out.writeShort(1);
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

	@Test
	public void aBossOfTheMonsterTableShowsItsBar() throws Exception {
		world();
		Creature boss = new Boss((short) 3, 902, (byte) 2, (byte) 8, "Thủy Tinh", 230, 160, 2000, 2000, (short) 40, (byte) 0);
		Effects.addObject(boss);
		assertSame(boss, Mob.findPet());
		assertEquals(boss, Mob.findMob(902, (byte) 1));
	}
}
