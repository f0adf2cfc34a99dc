/*
 * These tests drive the client through shared static state. Player and map packets go to the
 * TickManager singleton, then GameCanvas.update is pumped until the world screen shows. The
 * helpers build map and counter packets byte by byte with Wire, so their field order must match
 * what the packet handlers read. Each test starts from Emulator.game() and relies on the calls
 * running in the order shown.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import game2.main.Emulator;

/** The world the server puts the player in. */
public class WorldTest {

	/** A map of 30 by 20 open tiles on tileset 0, with no objects on it. */
	private static Packet map(int index, int x, int y) throws IOException {
		return map(index, x, y, new byte[4]);
	}

	/** The same map with the given objects (TileMap.loadMapBytes) on it. */
	private static Packet map(int index, int x, int y, byte[] objects) throws IOException {
		Wire wire = new Wire();
		wire.out.writeShort(index);
		wire.out.writeByte(0);
		wire.out.writeByte(0);
		// The tile block's length is 603. That is three header bytes (width 30, height 20, tileset
		// 0) plus 600 tile bytes, all zero.
		wire.out.writeInt(3 + 30 * 20);
		wire.out.write(new byte[] {30, 20, 0});
		wire.out.write(new byte[30 * 20]);
		// The object block is length-prefixed like the tile block.
		wire.out.writeInt(objects.length);
		wire.out.write(objects);
		wire.out.writeByte(0);
		wire.out.writeShort(x);
		wire.out.writeShort(y);
		wire.out.write(new byte[] {0, 0, 0, 0, -1});
		return wire.packet(TickManager.MAP_STATE);
	}

	@Test
	public void aMapBringsThePlayerIntoTheWorldWhereTheArrowsWalk() throws Exception {
		GameCanvas game = Emulator.game();
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		TickManager.getInstance().onPacket(map(3, 200, 160));
		// The loop is capped at 200 updates with 5 ms sleeps, so a map that never loads ends in a
		// failed assert instead of a hang.
		for (int i = 0; i < 200 && GameCanvas.currentScreen != GameCanvas.world; i++) {
			game.update();
			Thread.sleep(5);
		}
		assertSame(GameCanvas.world, GameCanvas.currentScreen);
		int x = Effects.player.posX;
		// Holding key code -4 for five updates must raise posX.
		game.leyPressed(-4);
		for (int i = 0; i < 5; i++) {
			game.update();
		}
		game.leyReleased(-4);
		assertTrue(Effects.player.posX > x);

		// an object of the item table, one cell, stands at tile 14 of row 10 and blocks it
		Wire table = new Wire();
		table.out.writeShort(1);
		table.out.write(new byte[] {0, 7, 2, 0, 16, 0, 16, 1, 0, 0});
		TileMap.loadItemTable(table.stream(), false);
		// The object sits at column 14, row 10.
		TickManager.getInstance().onPacket(map(3, 200, 160, new byte[] {0, 1, 0, 0, 0, 14, 0, 10, 0, 0}));
		// At least 30 updates run even though the world screen is already current, which gives the
		// second map time to be handled.
		for (int i = 0; i < 200 && (i < 30 || GameCanvas.currentScreen != GameCanvas.world); i++) {
			game.update();
			Thread.sleep(5);
		}
		// getTileAt takes pixel coordinates, so column 14 and row 10 become 14*16 and 10*16.
		assertEquals(2, GameCanvas.tileMap.getTileAt(14 * 16, 10 * 16));
		assertEquals(0, GameCanvas.tileMap.getTileAt(13 * 16, 10 * 16));
	}

	@Test
	public void aBossRunningAtItsTargetStopsBeforeAGapInTheGround() throws Exception {
		Emulator.game();
		// ground along row 10, open at columns 20 and 21
		byte[] tiles = new byte[3 + 30 * 20];
		tiles[0] = 30;
		tiles[1] = 20;
		for (int col = 0; col < 30; col++) {
			// Columns 20 and 21 stay 0, leaving a gap from pixel 320 to 352.
			tiles[3 + 10 * 30 + col] = (byte) (col == 20 || col == 21 ? 0 : 40);
		}
		GameCanvas.tileMap.loadMap(tiles, (byte) 0);
		Mob boss = new Mob();
		boss.width = 20;
		boss.posX = 200;
		boss.posY = 160;
		// tryMove is called while it returns true, up to 100 times.
		for (int i = 0; i < 100 && boss.tryMove(400, 160, 20, 40, 100, 100, 2, 5, true); i++) {
		}
		// Running right, the boss stops half its width of 20 short of the gap's left edge, 20*16 =
		// 320.
		assertEquals(320 - 10, boss.posX);
		boss.posX = 450;
		for (int i = 0; i < 100 && boss.tryMove(200, 160, 20, 40, 100, 100, 2, 5, true); i++) {
		}
		// From the right, it stops half its width past column 22's edge, 22*16 = 352.
		assertEquals(352 + 10, boss.posX);
	}

	@Test
	public void leavingTheWorldDropsWhatTheServerSentAndTheClientHadNotYetHandled() throws Exception {
		GameCanvas game = Emulator.game();
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		TickManager.getInstance().onPacket(map(3, 200, 160));
		for (int i = 0; i < 200 && GameCanvas.currentScreen != GameCanvas.world; i++) {
			game.update();
			Thread.sleep(5);
		}
		// a map still on its way when the player leaves
		TickManager.getInstance().onPacket(map(4, 200, 160));
		// The player leaves before any update handles map 4, so that map must not pull them back
		// into the world.
		GameCanvas.world.onRelease(4, 0);
		for (int i = 0; i < 50; i++) {
			game.update();
		}
		assertSame(GameCanvas.gameMenu, GameCanvas.currentScreen);
	}

	private static Packet coins(int coins) throws IOException {
		Wire wire = new Wire();
		wire.out.writeByte(0);
		wire.out.writeInt(coins);
		wire.out.writeInt(0);
		wire.out.writeInt(0);
		return wire.packet(TickManager.COUNTERS);
	}

	@Test
	public void aDuelIsOfferedOnlyForTheStakesTheCoinsTheServerCountedCover() throws Exception {
		GameCanvas game = Emulator.game();
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		TickManager.getInstance().onPacket(coins(50));
		game.update();
		// The overlay is closed first so that only the one opened by the key press counts.
		GameCanvas.overlayLayer.close();
		// With 50 coins, pressing key 9 must open no overlay. With 1500 coins, the same press must
		// open one.
		GameCanvas.world.onRelease(9, 0);
		assertFalse(GameCanvas.overlayLayer.active);

		TickManager.getInstance().onPacket(coins(1500));
		game.update();
		GameCanvas.world.onRelease(9, 0);
		assertTrue(GameCanvas.overlayLayer.active);
	}
}
