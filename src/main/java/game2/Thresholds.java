package game2;

/**
 * The automatic potion settings: Config.update drinks a health (mana) potion when health (mana)
 * falls below this percentage of its maximum.
 */
public final class Thresholds {
	/**
	 * A value of 30 drinks below 30 percent; a byte holds no more than 127.
	 */
	public static byte hpThreshold = 30;
	public static byte mpThreshold = 30;
}
