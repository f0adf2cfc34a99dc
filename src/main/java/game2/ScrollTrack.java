package game2;

/**
 * The thin scroll track BattleScreen2 draws beside a scrolling list of the HUD: a 2-pixel bar as
 * tall as the list, with a white thumb that shows which part of the list is in view.
 */
public final class ScrollTrack {

	private int x;
	private int y;
	private int height;
	private int color;
	private int offset;
	private int maxOffset;

	/** Places the track: its left edge, its top, its height and the colour of the bar. */
	public final void set(int x, int y, int height, int color) {
		this.x = x;
		this.y = y;
		this.height = height;
		this.color = color;
	}

	/** Takes the list's scroll offset and its largest offset, as its ScrollBar has them. */
	public final void update(int offset, int maxOffset) {
		this.offset = offset;
		this.maxOffset = maxOffset;
	}

	/**
	 * Draws the bar and the thumb. The thumb's length is the visible share of the list, and it
	 * moves from the top to the bottom of the bar as the offset goes from 0 to maxOffset; the
	 * caller draws the track only while maxOffset is above 0.
	 */
	public final void paint(Canvas2 g) {
		g.setColor(this.color);
		g.fillRect(this.x, this.y, 2, this.height);
		// A 100-pixel track with maxOffset 100 gives a thumb of 100 * 100 / 200 = 50 pixels.
		int thumb = this.height * this.height / (this.height + this.maxOffset);
		g.setColor(0xFFFFFF);
		// maxOffset is the divisor here. With offset 50 of 100 on that track, the thumb starts 25
		// pixels down.
		g.fillRect(this.x, this.y + (this.height - thumb) * this.offset / this.maxOffset, 2, thumb);
	}
}
