// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in server: accepts the client's connections, one thread each (Client), and hands every frame
 * the client sends to the areas below. Start: java -cp <test-classes> stub.GameServer [port] (19187).
 * The protocol is the client's own: src/main/resources/opcodes.txt.
 */
public final class GameServer {

	// Client to server: opcodes with a request byte first.
	public static final int SYSTEM = 120;
	public static final int GAME = 121;

	// Server to client (game2.TickManager).
	public static final int KEY = 40;
	public static final int SERVER_TEXT = 46;
	public static final int CHAT_EVENT = 47;
	public static final int DATA_VERSIONS = 49;
	public static final int DIALOG = 68;
	public static final int SERVER_FLAG = 78;
	public static final int SERVER_SAVE = 82;
	public static final int SERVER_ADDRESS = 83;
	public static final int PLAYER_DATA = 84;
	public static final int SPAWN = 86;
	public static final int CREATURE = 87;
	public static final int ENTITY_UPDATES = 88;
	public static final int ENTITY_ATTACK = 89;
	public static final int MAP_STATE = 90;
	public static final int COMMAND = 92;
	public static final int CREDENTIALS = 93;
	public static final int DATA_BLOCK = 94;
	public static final int COUNTERS = 96;

	/** The layout version the client is told with DATA_VERSIONS (GameMidlet.version): 9 picks the newest layouts. */
	public static final short DATA_FORMAT = 9;

	/** The areas every client frame is offered to, in order. New areas add themselves here. */
	public static final List<Area> AREAS = new ArrayList<>();

	/** Every client connected. */
	public static final List<Client> CLIENTS = new CopyOnWriteArrayList<>();

	static {
		AREAS.add(new Login());
		AREAS.add(new Social()); // first of the world's areas: a member's order (GAME 28 14) shares its layout with a split
		AREAS.add(new Items()); // before World: it takes the merchant's menu choices and its own gift's "Nhận"
		AREAS.add(new World());
		AREAS.add(new Combat());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 19187;
		try (ServerSocket server = new ServerSocket(port)) {
			log("stand-in game server on port " + port);
			while (true) {
				Socket socket = server.accept();
				Client client = new Client(socket);
				CLIENTS.add(client);
				new Thread(client, "client-" + client.number).start();
			}
		}
	}

	/** A payload written field by field. */
	public interface Fields {
		void write(DataOutputStream out) throws IOException;
	}

	/** The bytes the fields write. */
	public static byte[] payload(Fields fields) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			fields.write(new DataOutputStream(bytes));
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Offers a client frame to each area until one takes it. */
	static void dispatch(Client c, int op, int request, java.io.DataInputStream in) throws IOException {
		for (Area area : AREAS) {
			if (area.handle(c, op, request, in)) {
				return;
			}
		}
		log(c + ": nothing handles op " + op + (op == SYSTEM || op == GAME ? " request " + request : ""));
	}

	public static void log(String text) {
		System.out.println("[stub] " + text);
	}
}
