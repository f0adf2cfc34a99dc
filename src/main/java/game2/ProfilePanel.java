package game2;

/**
 * A panel GameCanvas.cinitclone creates beside the overlay layers (the other copies name it
 * EmptyScreen and Notifier) and clears drops: the one the HUD's zone button opens and closes
 * (BattleScreen2, action 11, which calls it socialPanel). While it is open the HUD starts right of
 * it and shows the zone's name and the event ranking. No copy draws the panel itself, so it takes
 * no width.
 */
public final class ProfilePanel {

	/**
	 * Flipped only by toggle, so each press of the zone button reverses the previous one.
	 */
	public boolean visible;
	public int x;
	public int width;

	/** Places the panel at the left edge the HUD starts from while the panel is closed. */
	public final void layout() {
		this.x = GameCanvas.getDefaultIndex();
	}

	public final void toggle() {
		this.visible = !this.visible;
	}
}
