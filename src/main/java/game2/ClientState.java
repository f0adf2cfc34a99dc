package game2;

/**
 * State of the client's own player that the packet handlers keep: ready is set when the server
 * starts an action of 0 on the player itself (InteractEvents.handleInteract).
 */
public final class ClientState {

	/** Set by an action 0 on the player; nothing clears it. */
	public static boolean ready;
}
