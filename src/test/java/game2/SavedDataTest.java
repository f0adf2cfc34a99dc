/*
 * Injects server packets through TickManager and runs a frame, then reads back what went into the
 * phone's record store, either directly or by reloading it with Logger.load. Each test covers one
 * kept value: the login pair and mode, the server index and the new GameCanvas that connects to
 * it, and the bound potion slots, which come back with a player packet.
 */
package game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;

import game2.main.Emulator;
import game2.main.GameMidlet;

/** What the game keeps on the phone between starts: table versions, the login, the server, the potion slots. */
public class SavedDataTest {

	private GameCanvas game;

	@Before
	public void game() throws Exception {
		this.game = Emulator.game();
	}

	@Test
	public void theLoginTheServerSendsIsSavedAndLoadedBack() throws IOException {
		Wire login = new Wire();
		login.out.writeUTF("tí");
		login.out.writeUTF("mật khẩu");
		TickManager.getInstance().onPacket(login.packet(TickManager.SERVER_ADDRESS));
		this.game.update();
		// The fields are cleared first so the asserted values can only come from the store.
		GameMenu.savedName = GameMenu.savedPassword = "";
		GameMenu.loginMode = 0;
		Logger.load();
		assertEquals("tí", GameMenu.savedName);
		assertEquals("mật khẩu", GameMenu.savedPassword);
		// loginMode was zeroed above, so the 1 here comes from the saved record.
		assertEquals(1, GameMenu.loginMode);
	}

	@Test
	public void theServerLoggedInToIsSavedAndTheNextStartConnectsToIt() throws Exception {
		// The index is set before the save answer, and that answer writes it as a single byte.
		GameCanvas.serverIndex = 1;
		Wire answer = new Wire();
		answer.out.writeBoolean(true);
		answer.out.writeByte(0);
		TickManager.getInstance().onPacket(answer.packet(TickManager.SERVER_SAVE));
		this.game.update();
		assertArrayEquals(new byte[] {1}, GameMidlet.loadRMS("MAIN_IndexServer"));

		// the next start: GameCanvas reads the index and connects to that server
		ServerSocket second = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			ServerConnection.getInstance().disconnect();
			// Index 0 is a closed port, so only a connection made at index 1 can reach this
			// socket.
			Emulator.serverAt(new int[] {Emulator.closedPort(), second.getLocalPort()});
			GameCanvas.serverIndex = 0;
			// accept waits at most five seconds and throws if the game never dials index 1.
			second.setSoTimeout(5000);
			this.game = new GameCanvas();
			// The constructor reads the saved index back, overriding the 0 set above.
			assertEquals(1, GameCanvas.serverIndex);
			// The 51 frames let the connect start before accept is called.
			for (int i = 0; i <= 50; i++) {
				this.game.update();
			}
			Socket accepted = second.accept();
			// the client ends it, so no lost connection is reported to later tests
			for (int i = 0; i < 500 && ServerConnection.getInstance().monitorThread == null; i++) {
				Thread.sleep(10);
			}
			ServerConnection.getInstance().disconnect();
			accepted.close();
		} finally {
			second.close();
		}
	}

	@Test
	public void thePotionSlotsChosenComeBackWithThePlayer() throws IOException {
		Potion health = new Potion((byte) 4, (short) 126, (short) 0);
		health.create((short) 3, "Bình máu", (short) 0, "", "", (byte) 1, 0, (short) 99, 0, (short) -1);
		// All three slots are cleared so that only bindPotion can fill them.
		Config.hpPotionSlot = Config.mpPotionSlot = Config.autoPotionSlot = null;
		Config.bindPotion(health);
		// bindPotion writes the record at once, before any player packet arrives.
		assertArrayEquals(new byte[] {0, 126, -1, -1, -1, -1}, GameMidlet.loadRMS("PLAYER_AUTO_HPMP"));

		// Only the hp slot is cleared, so if it is filled after the player packet, that value must
		// come from the saved record.
		Config.hpPotionSlot = null;
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		this.game.update();
		assertEquals(126, Config.hpPotionSlot.itemId);
		assertNull(Config.mpPotionSlot);
		assertNull(Config.autoPotionSlot);

		// a potion the game does not know yet is completed when its entry comes
		Wire entry = new Wire();
		entry.out.writeByte(1);
		entry.out.writeShort(126);
		entry.out.writeUTF("Bình máu lớn");
		entry.out.writeUTF("Hồi 500 máu");
		entry.out.writeUTF("");
		entry.out.writeShort(3);
		entry.out.writeByte(1);
		entry.out.writeInt(0);
		entry.out.writeShort(99);
		entry.out.writeInt(0);
		entry.out.writeByte(0);
		// The DATA_ENTRY is for item 126, the id already sitting in the hp slot.
		TickManager.getInstance().onPacket(entry.packet(TickManager.DATA_ENTRY));
		this.game.update();
		// The slot takes the entry's name, not the one given when it was bound.
		assertEquals("Bình máu lớn", Config.hpPotionSlot.name);
	}
}
