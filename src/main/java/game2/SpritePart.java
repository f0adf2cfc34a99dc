package game2;

/**
 * One piece of a boss picture, read with the boss's template: its number (which names its image,
 * /mon/boss/id/id_small + number + .png) and the width (x) and height (y) of the piece drawn.
 */
public class SpritePart {

	public byte id;

	/**
	 * Despite the names, x and y are a size, not a position.
	 */
	public short x;

	public short y;
}
