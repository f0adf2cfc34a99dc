package game2;

/**
 * The automatic potion settings: Config.update drinks a health (mana) potion when health (mana)
 * falls below this percentage of its maximum. 0 leaves the automatic use off.
 */
public final class Thresholds {
	public static byte hpThreshold;
	public static byte mpThreshold;
}
