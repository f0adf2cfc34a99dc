// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

/**
 * One connection: sends the plain KEY, then reads the client's frames (opcode, 2-byte length, payload) and
 * writes the server's (opcode, 4-byte length, payload), every byte XORed with the key, each direction with
 * its own key position. Holds the account logged in on it and its character.
 */
public final class Client implements Runnable {

	private static int count;

	public final int number;
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final byte[] key;
	private int readPos;
	private int writePos;

	/** Set after the first hello (SYSTEM -116): the data versions go once per connection. */
	public boolean greeted;
	public Account account;
	/** The character in the world, or null before it enters. */
	public Player player;
	/** The unregistered account whose ID form this connection was given (SERVER_FLAG 1, CREDENTIALS). */
	public Account formAccount;

	Client(Socket socket) throws IOException {
		synchronized (Client.class) {
			this.number = ++count;
		}
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = new DataOutputStream(socket.getOutputStream());
		Random random = new Random();
		this.key = new byte[8 + random.nextInt(8)];
		random.nextBytes(this.key);
	}

	public void run() {
		try {
			synchronized (this) {
				this.out.writeByte(GameServer.KEY);
				this.out.writeInt(this.key.length);
				this.out.write(this.key);
				this.out.flush();
			}
			GameServer.log(this + " connected");
			while (true) {
				int op = read(this.in.readByte()) & 255;
				int length = (read(this.in.readByte()) & 255) << 8 | read(this.in.readByte()) & 255;
				byte[] payload = new byte[length];
				this.in.readFully(payload);
				for (int i = 0; i < length; i++) {
					payload[i] = read(payload[i]);
				}
				DataInputStream fields = new DataInputStream(new ByteArrayInputStream(payload));
				int request = 0;
				if ((op == GameServer.SYSTEM || op == GameServer.GAME) && length > 0) {
					request = fields.readByte();
				}
				try {
					GameServer.dispatch(this, op, request, fields);
				} catch (IOException e) {
					GameServer.log(this + ": op " + op + " request " + request + " cut short: " + e);
				}
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			close();
		}
	}

	private byte read(byte value) {
		byte plain = (byte) (value ^ this.key[this.readPos]);
		this.readPos = (this.readPos + 1) % this.key.length;
		return plain;
	}

	/** Sends one frame; nothing when the connection is gone. */
	public synchronized void send(int op, byte[] payload) {
		if (this.socket.isClosed()) {
			return;
		}
		try {
			byte[] frame = new byte[5 + payload.length];
			frame[0] = (byte) op;
			frame[1] = (byte) (payload.length >> 24);
			frame[2] = (byte) (payload.length >> 16);
			frame[3] = (byte) (payload.length >> 8);
			frame[4] = (byte) payload.length;
			System.arraycopy(payload, 0, frame, 5, payload.length);
			for (int i = 0; i < frame.length; i++) {
				frame[i] ^= this.key[this.writePos];
				this.writePos = (this.writePos + 1) % this.key.length;
			}
			this.out.write(frame);
			this.out.flush();
		} catch (IOException e) {
			close();
		}
	}

	public void send(int op, GameServer.Fields fields) {
		send(op, GameServer.payload(fields));
	}

	/** A message box with an OK button (SERVER_TEXT kind 0, ActionEvents.readChatMessage). */
	public void sendText(String text) {
		send(GameServer.SERVER_TEXT, out -> {
			out.writeByte(0);
			out.writeUTF(text);
		});
	}

	/** A line over the player's head (SERVER_TEXT kind 1). */
	public void sendNote(String text) {
		send(GameServer.SERVER_TEXT, out -> {
			out.writeByte(1);
			out.writeUTF(text);
		});
	}

	public void close() {
		try {
			this.socket.close();
		} catch (IOException ignored) {
		}
		if (GameServer.CLIENTS.remove(this)) {
			for (Area area : GameServer.AREAS) {
				area.left(this);
			}
			GameServer.log(this + " left");
		}
	}

	public String toString() {
		return "client " + this.number + (this.account != null ? " (" + this.account.name + ")" : "");
	}
}
