package game2;

/**
 * The text of the minimap's travel panel (MinimapScreen): the question or notice about the chosen
 * level, wrapped to the panel's width and drawn under its title. The panel has room for two
 * lines; a longer text shows two lines at a time and moves on by one line every 40 frames
 * (advance), starting over after the last.
 */
public final class Tooltip {

	/**
	 * The panel shows this many lines at once; a longer text scrolls through the rest.
	 */
	private static final int VISIBLE_LINES = 2;

	private String[] lines = new String[0];
	private Font font;
	private int x;
	private int y;
	private int firstLine;
	private int frames;

	/** Wraps text to width (less the panel's margins) and places it with its top left at (x, y). */
	public final void setup(String text, int x, int y, int width, Font font) {
		this.font = font;
		this.lines = font.wrap(text, width - 20);
		this.x = x;
		this.y = y;
		this.firstLine = 0;
		this.frames = 0;
	}

	/** Once a frame: a text of more than two lines moves on one line every 40 frames. */
	public final void advance() {
		if (this.lines.length <= VISIBLE_LINES) {
			return;
		}
		if (++this.frames >= 40) {
			this.frames = 0;
			// There are length - 1 starting lines. With 5 lines the first shown runs 0, 1, 2, 3,
			// ending on the last two lines, then returns to 0.
			this.firstLine = (this.firstLine + 1) % (this.lines.length - VISIBLE_LINES + 1);
		}
	}

	/** Draws the lines shown now, offsetY pixels below the place setup gave. */
	public final void draw(Canvas2 g, int offsetY) {
		// A text of one line, or none, draws only the lines that exist.
		for (int i = 0; i < VISIBLE_LINES && this.firstLine + i < this.lines.length; i++) {
			this.font.drawString(g, this.lines[this.firstLine + i], this.x, this.y + offsetY + i * this.font.lineHeight(), 0);
		}
	}
}
