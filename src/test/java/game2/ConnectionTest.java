package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** Connecting to the server (a loopback port the test opens) and logging in, as the game does it each frame. */
public class ConnectionTest {

	/**
	 * The three bytes are used in turn, one per byte of the stream.
	 */
	private static final byte[] KEY = {0x5A, -0x31, 0x07};

	private GameCanvas game;

	private ServerSocket server;

	private Socket socket;

	@Before
	public void game() throws Exception {
		this.game = Emulator.game();
		ServerConnection.getInstance().disconnect();
		// Port 0 takes any free port, only on loopback, with room for one waiting connection.
		this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Emulator.serverAt(new int[] {this.server.getLocalPort()});
		GameCanvas.serverIndex = 0;
		// a frame while the connection is down, as the game loop runs them
		this.game.update();
		GameCanvas.overlay = null;
	}

	@After
	public void close() throws IOException {
		ServerConnection.getInstance().disconnect();
		this.server.close();
	}

	/** The game connects; the server accepts and sends the key, or another first packet. */
	private DataInputStream accept(int firstOpcode) throws Exception {
		GameCanvas.connect();
		this.socket = this.server.accept();
		DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
		// The first packet goes unencoded: an opcode, a 4-byte length, then the key itself.
		out.writeByte(firstOpcode);
		out.writeInt(KEY.length);
		out.write(KEY);
		out.flush();
		return new DataInputStream(this.socket.getInputStream());
	}

	/** Runs frames until the connection is open. */
	private void connected() throws InterruptedException {
		// Polls every 10 ms, for about 5 s at the most.
		for (int i = 0; i < 500 && !ServerConnection.getInstance().isConnected(); i++) {
			Thread.sleep(10);
		}
		assertTrue(ServerConnection.getInstance().isConnected());
	}

	/** Runs frames until the game shows a message box, and gives its text. */
	private String shown() throws InterruptedException {
		for (int i = 0; i < 500 && GameCanvas.overlay == null; i++) {
			this.game.update();
			Thread.sleep(10);
		}
		// Fails with an exception if no box came within the 500 frames, or if the overlay is not a
		// MessageBox.
		String[] lines = ((MessageBox) GameCanvas.overlay).lines;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			text.append(i == 0 ? "" : " ").append(lines[i]);
		}
		return text.toString();
	}

	private static byte[] decode(DataInputStream in, int length, int[] position) throws IOException {
		byte[] data = new byte[length];
		in.readFully(data);
		for (int i = 0; i < length; i++) {
			// position is shared across calls, so the key continues from the head into the
			// payload. The 3 head bytes use key bytes 0, 1, 2, and the payload starts again at 0.
			data[i] ^= KEY[position[0]++ % KEY.length];
		}
		return data;
	}

	@Test
	public void afterTheKeyTheGameLogsInEncodedAndALargeServerPacketReachesItsHandler() throws Exception {
		DataInputStream in = accept(TickManager.KEY);
		connected();
		GameCanvas.userName = "tí";
		GameCanvas.password = "mật khẩu";
		this.game.update();

		// client to server: opcode, 2-byte length, payload, every byte through the key in turn
		int[] position = {0};
		byte[] head = decode(in, 3, position);
		assertEquals(120, head[0]);
		// The length is the unsigned big-endian pair of head bytes 1 and 2: 0x01, 0x2C gives 300.
		DataInputStream login = new DataInputStream(new ByteArrayInputStream(decode(in, (head[1] & 255) << 8 | head[2] & 255, position)));
		assertEquals(-116, login.readByte());
		assertEquals(Canvas2.protocolVersion, login.readByte());
		assertEquals(0, login.readByte());
		assertEquals(0, login.readInt());
		assertEquals("tí", login.readUTF());
		assertEquals("mật khẩu", login.readUTF());
		assertEquals(GameMidlet.clientVersion, login.readUTF());
		// Nothing may follow the client version.
		assertEquals(-1, login.read());

		// server to client: opcode, 4-byte length, payload, through the key from its own start;
		// a part table bigger than the reading buffer starts with (8 KB)
		Wire table = new Wire();
		// After the leading byte and the count, each part is written as a frame count of 1, a
		// short image id, dx and dy. That is 5 bytes a part, 3 + 2000 * 5 = 10003 bytes in all.
		table.out.writeByte(7);
		table.out.writeShort(2000);
		for (int i = 0; i < 2000; i++) {
			table.out.writeByte(1);
			table.out.writeShort(i);
			table.out.writeByte(i % 7);
			table.out.writeByte(-1);
		}
		byte[] body = table.bytes();
		Wire frame = new Wire();
		frame.out.writeByte(TickManager.DATA_BLOCK);
		frame.out.writeInt(body.length);
		frame.out.write(body);
		byte[] wire = frame.bytes();
		// The server's stream keys from index 0 at its own opcode, apart from the client's
		// position.
		for (int i = 0; i < wire.length; i++) {
			wire[i] ^= KEY[i % KEY.length];
		}
		// null marks the table as not yet read. The loop below waits for the handler to set it.
		CharData.parts = null;
		this.socket.getOutputStream().write(wire);
		for (int i = 0; i < 500 && CharData.parts == null; i++) {
			this.game.update();
			Thread.sleep(10);
		}
		PartFrame last = CharData.parts[1999].frames[0];
		assertEquals(1999, last.imageId);
		assertEquals(1999 % 7, last.dx);
		assertEquals(-1, last.dy);
	}

	@Test
	public void aConnectThatFindsNoServerOrNoKeyIsReportedFailed() throws Exception {
		// A first opcode other than KEY fails the connect just as no server does.
		accept(TickManager.ENTITY_ACTION);
		assertEquals(Ids.connectFailed, shown());
		assertFalse(ServerConnection.getInstance().isConnected());

		GameCanvas.overlay = null;
		// A port with nothing listening makes the second connect fail.
		Emulator.serverAt(new int[] {Emulator.closedPort()});
		GameCanvas.connect();
		assertEquals(Ids.connectFailed, shown());
	}

	@Test
	public void aDroppedConnectionIsReportedLostButTheClientsOwnCloseIsNot() throws Exception {
		accept(TickManager.KEY);
		connected();
		this.socket.close();
		assertEquals(Ids.disconnected, shown());
		assertFalse(ServerConnection.getInstance().isConnected());

		GameCanvas.overlay = null;
		accept(TickManager.KEY);
		connected();
		ServerConnection.getInstance().disconnect();
		// 20 frames, about 200 ms, give a lost-connection box time to show. After the client's own
		// disconnect none may come.
		for (int i = 0; i < 20; i++) {
			this.game.update();
			Thread.sleep(10);
		}
		assertNull(GameCanvas.overlay);
	}
}
