package game2;

import java.io.IOException;

import javax.microedition.io.SocketConnection;

/**
 * The connection's reading thread. The server's first packet (opcode TickManager.KEY, a 4-byte
 * length and that many key bytes, none of it encoded) gives the XOR key; from then on every
 * byte either way passes through the key, the connection counts as open, and each packet read
 * (ServerConnection.readPacket) goes to the listener through ServerConnection.sendPacket, until
 * the socket closes.
 */
public final class PacketReader implements Runnable {
	private final ServerConnection connection;
	private final SocketConnection socket;
	/** Set by close(): the client ended the connection, so its end is not reported. */
	private boolean closed;

	PacketReader(ServerConnection connection, SocketConnection socket) {
		this.connection = connection;
		this.socket = socket;
	}

	public final void run() {
		ServerConnection connection = this.connection;

		try {
			this.readKey();
			// Set only once the key is read, so PacketQueue holds every request until then.
			connection.connected = true;
			connection.connecting = false;

			while (!this.closed) {
				// Only the opcode byte is decoded here; readPacket reads the rest of the packet.
				byte opcode = ServerConnection.xorReadFrom(connection, connection.input.readByte());
				ServerConnection.sendPacket(ServerConnection.readPacket(connection, opcode));
			}
		} catch (Exception e) {
			// After close(), the exception is the socket closing under a blocked read, and it is
			// not reported.
			if (!this.closed) {
				// Read before closeFrom runs, so a drop after the key was read is reported as a
				// disconnect and anything earlier as a failed connect.
				boolean wasOpen = connection.connected;
				ServerConnection.closeFrom(connection);
				if (wasOpen) {
					ServerConnection.listener.onDisconnected();
				} else {
					ServerConnection.listener.onConnectFailed();
				}
			}
		}
	}

	private void readKey() throws IOException {
		ServerConnection connection = this.connection;
		byte opcode = connection.input.readByte();
		int length = connection.input.readInt();
		// the key positions are bytes, so a key is 1 to 127 bytes long
		if (opcode != TickManager.KEY || length < 1 || length > 127) {
			throw new IOException(new StringBuffer("No key from the server: opcode ").append(opcode).append(", length ").append(length).toString());
		}

		byte[] key = new byte[length];
		connection.input.readFully(key);
		connection.cipherKey = key;
		connection.encrypted = true;
	}

	/** Ends the reading: closes the socket, which ends a read under way. */
	public final void close() throws IOException {
		// closed is set before the socket closes, so the exception the blocked read then throws
		// finds it already set.
		this.closed = true;
		this.socket.close();
	}
}
