package game2;

/**
 * The player's automatic-play options. enabled: while it is on, tapping a mob other than a type 2
 * one does not open its info (Effects). autoTransfer: when the gauge fills up, the client asks the
 * server to spend it at once (Config). init puts both back to off when the world is set up.
 */
public final class AutoPlay {
	public static boolean enabled;
	public static boolean autoTransfer;

	/**
	 * Leaves both options off, so a new world never starts in automatic play.
	 */
	public static void init() {
		enabled = false;
		autoTransfer = false;
	}
}
