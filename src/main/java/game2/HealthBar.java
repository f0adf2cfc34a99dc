package game2;

/** A health bar: value out of barMax, drawn as a filled strip. */
public final class HealthBar {
	public int barMax;
	public int value;

	public HealthBar(int barMax) {
		this.barMax = barMax;
		this.value = barMax;
	}

	public final void setValue(int value) {
		// Held within 0..barMax so the strip is never wider than the bar or of negative width.
		this.value = value < 0 ? 0 : value > this.barMax ? this.barMax : value;
	}

	/** Draws the bar width wide with its top left corner at x, y. */
	public final void draw(Canvas2 g, int x, int y, int width) {
		g.setColor(0x000000);
		g.fillRect(x, y, width, 4);
		g.setColor(0xD02020);
		// The strip sits 1 px inside the 4 px frame. With width 52 and 30 of 60, it is 50 * 30 /
		// 60 = 25 px. A barMax of 0 draws no strip rather than divide by zero.
		g.fillRect(x + 1, y + 1, this.barMax > 0 ? (width - 2) * this.value / this.barMax : 0, 2);
	}
}
