package game2;

/**
 * Whether a text input has the keys: while it is locked the player does not walk on by itself
 * (Config.update).
 */
public final class Lockout {

	/**
	 * One static flag serves every text input; whichever input holds the keys sets it.
	 */
	public static boolean locked;
}
