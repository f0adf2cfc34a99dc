/*
 * Keeps one shared connection to a game server and moves framed packets over its streams. connect
 * starts a background task, and the package helpers let that code install the reader and output
 * stream, write packets and close the link. Outgoing frames carry an opcode, a two-byte length and
 * the payload, while readPacket takes a four-byte length after an opcode that has already been
 * read. Once encrypted is set, bytes pass through a repeating XOR key stream with separate read
 * and write positions, so both ends must handle bytes in the same order. closeStreams resets the
 * key and both positions for the next session.
 */
package game2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class ServerConnection {
	private static ServerConnection instance;
	private DataOutputStream output;
	public DataInputStream input;
	public static ConnectionListener listener;
	private PacketReader reader;
	public boolean connected;
	public boolean connecting;
	/**
	 * The queue holds a back-reference to this connection.
	 */
	private final PacketQueue queue = new PacketQueue(this);
	private Thread connectThread;
	public Thread monitorThread;
	private int bytesWritten;
	public int bytesRead;
	boolean encrypted;
	public byte[] cipherKey = null;
	/**
	 * Next key index for each direction; each advances one step per byte it transforms,
	 * independently of the other.
	 */
	private byte readKeyPos;
	private byte writeKeyPos;
	long pingTime;
	/** Set when the game runs without the server: Mob then sends neither its hits nor its talk. */
	public static boolean offline;
	private static ObjectList pending;
	public static int retryCount;
	int timeout;

	public static ServerConnection getInstance() {
		return instance;
	}

	public final boolean isConnected() {
		return this.connected;
	}

	public static void setListener(ConnectionListener newListener) {
		listener = newListener;
	}

	/**
	 * Does nothing while a connection is open or being opened. Otherwise it drops queued packets,
	 * turns encryption off and forgets the old reader so the new session starts plain, then hands
	 * host and port to a new thread.
	 */
	public final void connect(String host, int port) {
		if(!this.connected && !this.connecting) {
			PacketQueue packetQueue;
			if((packetQueue = this.queue).items != null) {
				packetQueue.items.removeAllElements();
			}

			this.encrypted = false;
			this.reader = null;
			this.connectThread = new Thread(new ConnectTask(this, host, port));
			this.connectThread.start();
		}
	}

	/**
	 * Hands the packet to the listener rather than the socket, so a listener must have been set
	 * first or this throws NullPointerException.
	 */
	public static void sendPacket(Packet packet) {
		GameCanvas.isOfflineMode();
		listener.onPacket(packet);
	}

	public final void enqueue(Packet packet) {
		this.queue.items.addElement(packet);
	}

	/**
	 * Synchronized so that frames from different threads do not interleave on the stream. When
	 * encrypted, the payload array is XORed in place. Write failures are printed, not thrown.
	 */
	private synchronized void writePacket(Packet packet) {
		byte[] payload = packet.getPayload();

		try {
			if(this.encrypted) {
				byte opcode = this.xorWriteKey(packet.opcode);
				this.output.writeByte(opcode);
			} else {
				this.output.writeByte(packet.opcode);
			}

			if(payload != null) {
				int length = payload.length;
				if(this.encrypted) {
					// The length goes out big-endian: for 300 bytes, the high byte 1 and then the
					// low byte 44, each through the key stream.
					byte high = this.xorWriteKey((byte)(length >> 8));
					this.output.writeByte(high);
					byte low = this.xorWriteKey((byte)length);
					this.output.writeByte(low);
				} else {
					this.output.writeShort(length);
				}

				if(this.encrypted) {
					for(int i = 0; i < payload.length; ++i) {
						payload[i] = this.xorWriteKey(payload[i]);
					}
				}

				this.output.write(payload);
				// Adds a fixed five bytes of framing per packet on top of the payload.
				this.bytesWritten += 5 + payload.length;
			} else {
				this.output.writeShort(0);
				this.bytesWritten += 5;
			}

			this.output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: with a 4-byte key and position 3, the byte uses key[3], the position becomes 4, and
	 * the modulo wraps it to 0.
	 */
	private byte xorReadKey(byte value) {
		byte result = (byte)(this.cipherKey[this.readKeyPos] & 255 ^ value & 255);
		++this.readKeyPos;
		if(this.readKeyPos >= this.cipherKey.length) {
			this.readKeyPos %= this.cipherKey.length;
		}

		return result;
	}

	/**
	 * Mirrors the read side but uses its own position, so sending never shifts where the incoming
	 * stream is in the key.
	 */
	private byte xorWriteKey(byte value) {
		byte result = (byte)(this.cipherKey[this.writeKeyPos] & 255 ^ value & 255);
		++this.writeKeyPos;
		if(this.writeKeyPos >= this.cipherKey.length) {
			this.writeKeyPos %= this.cipherKey.length;
		}

		return result;
	}

	public final void disconnect() {
		this.closeStreams();
		TickManager.getInstance().dropReceived();
	}

	/**
	 * The key and positions are cleared first so that a later connection cannot reuse stale stream
	 * state. The connect thread is interrupted only if it is still alive.
	 */
	private void closeStreams() {
		this.cipherKey = null;
		this.readKeyPos = 0;
		this.writeKeyPos = 0;

		try {
			this.connected = false;
			this.connecting = false;
			if(this.reader != null) {
				this.reader.close();
				this.reader = null;
			}

			if(this.output != null) {
				this.output.close();
				this.output = null;
			}

			if(this.input != null) {
				this.input.close();
				this.input = null;
			}

			this.monitorThread = null;
			if(this.connectThread != null && this.connectThread.isAlive()) {
				this.connectThread.interrupt();
				this.connectThread = null;
			}

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * These static accessors give other classes in the package access to private members.
	 */
	static PacketReader getReader(ServerConnection connection) {
		return connection.reader;
	}

	static void setReader(ServerConnection connection, PacketReader packetReader) {
		connection.reader = packetReader;
	}

	static void setOutput(ServerConnection connection, DataOutputStream stream) {
		connection.output = stream;
	}

	static PacketQueue getQueue(ServerConnection connection) {
		return connection.queue;
	}

	static void writeFrom(ServerConnection connection, Packet packet) {
		connection.writePacket(packet);
	}

	static void closeFrom(ServerConnection connection) {
		connection.closeStreams();
	}

	static byte xorReadFrom(ServerConnection connection, byte value) {
		return connection.xorReadKey(value);
	}

	static Packet readPacket(ServerConnection connection, byte opcode) throws IOException {
		byte byte0 = 0;
		byte byte1 = 0;
		byte byte2 = 0;
		byte byte3 = 0;
		// the length header is always passed through the key stream
		byte3 = connection.xorReadKey(connection.input.readByte());
		byte2 = connection.xorReadKey(connection.input.readByte());
		byte1 = connection.xorReadKey(connection.input.readByte());
		byte0 = connection.xorReadKey(connection.input.readByte());
		// The bytes combine big-endian, so a set high bit in the first byte gives a negative
		// value, which is rejected.
		int length = (byte3 & 255) << 24 | (byte2 & 255) << 16 | (byte1 & 255) << 8 | byte0 & 255;
		if(length < 0) {
			throw new IOException("Invalid packet length: " + length);
		}

		// the buffer grows with the bytes actually received
		byte[] payload = new byte[Math.min(length, 8192)];
		int read = 0;
		int offset = 0;

		while(offset < length) {
			if(offset == payload.length) {
				byte[] grown = new byte[(int)Math.min((long)length, (long)payload.length * 2L)];
				System.arraycopy(payload, 0, grown, 0, offset);
				payload = grown;
			}

			if((read = connection.input.read(payload, offset, payload.length - offset)) == -1) {
				throw new EOFException();
			}

			if(read > 0) {
				offset += read;
				connection.bytesRead += offset + 5;
				int total = instance.bytesRead + instance.bytesWritten;
				new StringBuffer(String.valueOf(total / 1024)).append(".").append(total % 1024 / 102).append("Kb");
			}
		}

		// The payload is XORed only after all of it has arrived, which keeps the key stream in
		// byte order: header first, then payload.
		if(connection.encrypted) {
			for(int i = 0; i < payload.length; ++i) {
				payload[i] = connection.xorReadKey(payload[i]);
			}
		}

		return new Packet(opcode, payload);
	}

	static {
		// Runs once when the class loads, so getInstance returns a ready object before any call.
		Static.regClass(89);
		cinitclone();
	}

	public static void cinitclone() {
		instance = new ServerConnection();
		pending = new ObjectList((byte)0);
		retryCount = 0;
	}

	/**
	 * Leaves instance null, so getInstance returns null until cinitclone runs again.
	 */
	public static void clears() {
		instance = null;
		listener = null;
		offline = false;
		pending = null;
		retryCount = 0;
	}
}
