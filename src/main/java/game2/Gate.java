package game2;

/**
 * Whether a popup is open over the world: while it is open the player does not walk on by itself
 * (Config.update).
 */
public final class Gate {

	/**
	 * One flag for the whole game, not one per popup.
	 */
	public static boolean open;
}
