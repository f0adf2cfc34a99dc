package game2;

/**
 * Holds the icon of an item lying dropped on the ground, the 16 by 10 frames of
 * /misc/m_item_drop.png that GameCanvas loads with the other images. Nothing in the game reads it
 * back.
 */
public final class DropIcons {

	/**
	 * Static, so all dropped items share this one animation.
	 */
	public static Animation dropIcon;
}
