package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/**
 * The new character (StageScreen), with a loopback peer as the server: the login's save for an account
 * without a character opens the intro, the class and name chosen at its end go out in SYSTEM -126, and
 * the save for the made character plays the intro's finale with that hero.
 */
public class NewCharacterTest {

	/**
	 * The key this peer hands the client on connect; every byte the client sends back is XORed
	 * with it, cycling.
	 */
	private static final byte[] KEY = {0x5A, -0x31, 0x07};

	private GameCanvas game;

	private ServerSocket server;

	private DataInputStream in;

	/**
	 * In an array so the key position carries across decode calls; every byte read, skipped frames
	 * too, advances it.
	 */
	private final int[] position = {0};

	@Before
	public void connected() throws Exception {
		this.game = Emulator.game();
		ServerConnection.getInstance().disconnect();
		// Port 0 picks a free port; a backlog of one is enough for the single client.
		this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Emulator.serverAt(new int[] {this.server.getLocalPort()});
		GameCanvas.serverIndex = 0;
		this.game.update();
		GameCanvas.overlay = null;
		GameCanvas.connect();
		Socket socket = this.server.accept();
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// The handshake: the KEY opcode, the key length as an int, then the key bytes.
		out.writeByte(TickManager.KEY);
		out.writeInt(KEY.length);
		out.write(KEY);
		out.flush();
		this.in = new DataInputStream(socket.getInputStream());
		// Waits up to 500 × 10 ms = 5 s for the client to take the key.
		for (int i = 0; i < 500 && !ServerConnection.getInstance().isConnected(); i++) {
			Thread.sleep(10);
		}
		assertTrue(ServerConnection.getInstance().isConnected());
	}

	@After
	public void close() throws IOException {
		ServerConnection.getInstance().disconnect();
		this.server.close();
		GameCanvas.overlay = null;
	}

	/** SERVER_SAVE as the server sends it after a login (a guest account, and the status), handled on the next frame. */
	private void save(int status) throws IOException {
		Wire wire = new Wire();
		wire.out.writeBoolean(true);
		wire.out.writeByte(status);
		TickManager.getInstance().onPacket(wire.packet(TickManager.SERVER_SAVE));
		this.game.update();
	}

	/** Runs frames of the game until the condition holds. */
	private void until(java.util.function.BooleanSupplier condition) {
		// Capped at 20000 frames so a condition that never holds fails the assertion instead of
		// hanging.
		for (int i = 0; i < 20000 && !condition.getAsBoolean(); i++) {
			this.game.update();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The next SYSTEM request the game sent with this request byte, the frames before it skipped. */
	private DataInputStream request(int request) throws IOException {
		while (true) {
			// A frame head is the opcode then a big-endian 16-bit length, e.g. {120, 1, 5} is 261
			// payload bytes. Skipped frames must still be decoded to keep the key in step.
			byte[] head = decode(3);
			byte[] payload = decode((head[1] & 255) << 8 | head[2] & 255);
			if (head[0] == 120 && payload.length > 0 && payload[0] == request) {
				return new DataInputStream(new ByteArrayInputStream(payload, 1, payload.length - 1));
			}
		}
	}

	private byte[] decode(int length) throws IOException {
		byte[] data = new byte[length];
		this.in.readFully(data);
		for (int i = 0; i < length; i++) {
			data[i] ^= KEY[this.position[0]++ % KEY.length];
		}
		return data;
	}

	/** The data tables as the server sends them (the monster table holds the intro's rival), and the menu behind. */
	private void atTheMenu() throws IOException {
		for (int code = 0; code < 15; code++) {
			// Codes without a table are skipped.
			if (stub.Tables.table(code) != null) {
				Wire block = new Wire();
				block.out.writeByte(code);
				block.out.write(stub.Tables.table(code));
				TickManager.getInstance().onPacket(block.packet(TickManager.DATA_BLOCK));
			}
		}
		this.game.update();
		GameCanvas.gameMenu.onEnter();
	}

	@Test
	public void aSaveWithoutACharacterOpensTheIntroWhoseClassAndNameGoOutAndTheMadeCharactersSavePlaysTheFinale()
			throws Exception {
		atTheMenu();
		save(1);
		StageScreen stage = GameCanvas.stageScreen;
		assertSame(stage, GameCanvas.currentScreen);

		// the intro plays to the four classes; the second one (class 1) is touched, then "Bắt đầu"
		until(() -> stage.thirdWidget != null);
		// The middle of tile column 21 and the top of row 22, turned into screen coordinates by
		// taking off the camera.
		int x = (21 * TileMap.tileSize + TileMap.tileSize / 2) - GameScreen2.camera.x;
		int y = 22 * TileMap.tileSize - GameScreen2.camera.y;
		GameCanvas.touchX[0] = x;
		GameCanvas.touchY[0] = y;
		GameCanvas.pointerHeld[0] = true;
		stage.updateWidgets();
		// Released before onRelease, as a finger lifts before the release is handled.
		GameCanvas.pointerHeld[0] = false;
		stage.onRelease(0, 0);

		// the name box and "Chọn"
		until(() -> stage.firstWidget == stage.optionButton);
		StageScreen.textBox.setText("Linh");
		stage.onRelease(1, 0);
		DataInputStream made = request(-126);
		assertEquals(0, made.readByte());
		// The name goes out in lower case: "Linh" becomes "linh".
		assertEquals("linh", made.readUTF());
		assertEquals(1, made.readByte());

		// the server made it: the finale's hero has the chosen class and name
		save(2);
		assertEquals(1, Effects.player.classId);
		assertEquals("linh", Effects.player.displayName);
		// The hero must be findable under its own id and type, as the finale's actions look it up.
		assertSame(Effects.player, Mob.findMob(Effects.player.mobId, Effects.player.mobType));

		// the hero beats its opponent (ENTITY_ACTION: no hp left), and the finale plays to its end, which clears the hero
		// and asks the server for the world; frames go on while it comes
		Mob opponent = Effects.selectedObject;
		Wire beaten = new Wire();
		beaten.out.writeByte(0);
		beaten.out.writeInt(Effects.player.mobId);
		beaten.out.writeShort(Skill.skillIdTable[Effects.player.classId][0]);
		beaten.out.writeByte(1);
		beaten.out.writeByte(opponent.mobType);
		beaten.out.writeInt(opponent.mobId);
		// The opponent's hp after the hit: 150 in one field and 0 left, so it is beaten.
		beaten.out.writeInt(150);
		beaten.out.writeInt(0);
		beaten.out.writeByte(0);
		beaten.out.writeInt(0);
		beaten.out.writeInt(0);
		TickManager.getInstance().onPacket(beaten.packet(TickManager.ENTITY_ACTION));
		// Up to 3000 frames of 5 ms, about 15 s, for the finale to end.
		for (int i = 0; i < 3000 && StageScreen.stageRunning; i++) {
			this.game.update();
			Thread.sleep(5);
		}
		assertFalse(StageScreen.stageRunning);
		// A few more frames while the world the finale asked for comes.
		for (int i = 0; i < 10; i++) {
			this.game.update();
		}
	}
}
