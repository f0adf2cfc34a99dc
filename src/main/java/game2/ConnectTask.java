package game2;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The thread ServerConnection.connect starts: opens the socket to the server, then starts the
 * reading thread (PacketReader, which waits for the server's key) and the sending thread
 * (PacketQueue). A socket that cannot be opened is told to the listener.
 */
public final class ConnectTask implements Runnable {
	private final ServerConnection connection;
	private final String host;
	private final int port;

	ConnectTask(ServerConnection connection, String host, int port) {
		this.connection = connection;
		this.host = host;
		this.port = port;
	}

	public final void run() {
		ServerConnection connection = this.connection;
		// connect() starts no second attempt while this one is under way
		connection.connecting = true;

		try {
			// A failure anywhere from here to the thread starts closes the connection and tells
			// the listener.
			SocketConnection socket = (SocketConnection)Connector.open(new StringBuffer("socket://").append(this.host).append(":").append(this.port).toString());
			connection.input = socket.openDataInputStream();
			// Both streams are set before the reader starts, so it never finds them unset.
			ServerConnection.setOutput(connection, socket.openDataOutputStream());
			PacketReader reader = new PacketReader(connection, socket);
			ServerConnection.setReader(connection, reader);
			connection.monitorThread = new Thread(reader);
			connection.monitorThread.start();
			// No reference to the sending thread is kept.
			new Thread(ServerConnection.getQueue(connection)).start();
		} catch (Exception e) {
			e.printStackTrace();
			ServerConnection.closeFrom(connection);
			// Called on this connecting thread, not on the thread that called connect.
			ServerConnection.listener.onConnectFailed();
		}
	}
}
