// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One part of the stand-in server (login, world, ...). GameServer hands every client frame to each area
 * in GameServer.AREAS in turn until one takes it. op is the frame's opcode; for SYSTEM (120) and GAME (121)
 * frames request is the request byte that follows and in reads the fields after it; otherwise request is 0.
 */
public interface Area {

	boolean handle(Client c, int op, int request, DataInputStream in) throws IOException;

	/** The client's connection ended (its character, if any, is still in c.player). */
	default void left(Client c) {
	}
}
