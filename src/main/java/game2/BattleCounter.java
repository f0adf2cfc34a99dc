package game2;

/**
 * Counter of the current map visit; the map-change handler sets it back to 0 whenever a new map
 * arrives.
 */
public final class BattleCounter {
	/**
	 * A Java static int, so it is 0 before the first map arrives.
	 */
	public static int count;
}
