package game2;

/**
 * The connection's send queue and the thread that empties it: NetMessage.send puts each request
 * in items (ServerConnection.enqueue), and this writes them out in order, once the connection is
 * open, until it closes.
 */
public final class PacketQueue implements Runnable {
	public final ObjectList items = new ObjectList();
	private final ServerConnection connection;

	PacketQueue(ServerConnection connection) {
		this.connection = connection;
	}

	/** Takes the oldest queued packet, or null; one at a time, so no packet goes out twice. */
	private synchronized Packet take() {
		// first() is null on an empty list, so take returns null and the send loop stops until the
		// next pass.
		Packet packet = (Packet) this.items.first();
		if (this.items.size() > 0) {
			this.items.removeAt(0);
		}

		return packet;
	}

	public final void run() {
		ServerConnection connection = this.connection;

		// started when the socket opens; requests wait here until the server's key has come
		while (connection.connected || connection.connecting) {
			if (connection.connected) {
				Packet packet;
				// take runs before the connected check, so a packet taken just as connected goes
				// false is not written and not put back.
				while ((packet = this.take()) != null && connection.connected) {
					ServerConnection.writeFrom(connection, packet);
				}
			}

			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				// An interrupt ends the thread for good, and anything still queued is not sent.
				return;
			}
		}
	}
}
