package game2;

/**
 * Told by the connection what happens on it: every packet the server sends, and the connection
 * failing to open or dropping. GameCanvas.connect sets TickManager as the listener.
 */
public interface ConnectionListener {
	/** A packet from the server; called on the reading thread. */
	void onPacket(Packet packet);

	/** The connection could not be opened, or closed before the server sent its key. */
	void onConnectFailed();

	/** The open connection was lost (not called when the client closes it itself). */
	void onDisconnected();
}
