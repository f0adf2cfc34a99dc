package game2;

/**
 * The speech bubble over an actor's head: a few wrapped lines in a framed white box with a tail
 * pointing down at the point setPosition gives, with an icon or a row of item icons under the text
 * when the message has them. It shows for a time that grows with the text, then isDone. The frame
 * is cut from popupImages, which GameCanvas loads: 0 the four corners, 2 the four edges (each a
 * strip of four tiles, one below the other), 1 the tail.
 */
public final class ChatPopup {

	public static Bitmap[] popupImages = new Bitmap[3];

	private static final int MAX_WIDTH = 100;
	private static final int PADDING = 3;
	private static final int ICON_SIZE = 16;

	private static javax.microedition.lcdui.Font face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
			javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);

	/** The wrapped lines of the message; null until a message is set. */
	public String[] textArea;

	private int color;
	private Bitmap icon;
	private ObjectList parts;
	private int x;
	private int y;
	private int ticks;
	private int lifetime;

	/** Shows text in color, with icon (or none) under it. */
	public final void setText(String text, Bitmap icon, int color) {
		this.show(text, color);
		this.icon = icon;
		this.parts = null;
	}

	/** Shows text in color, with the icons of the items in parts in a row under it. */
	public final void setTextList(String text, ObjectList parts, int color) {
		this.show(text, color);
		this.icon = null;
		this.parts = parts;
	}

	private void show(String text, int color) {
		this.textArea = wrap(text);
		this.color = color;
		this.ticks = 0;
		// Three seconds at 20 frames a second, and a frame more for each letter.
		this.lifetime = 60 + text.length();
	}

	private static String[] wrap(String text) {
		ObjectList lines = new ObjectList((byte) 0);
		StringBuffer line = new StringBuffer();
		int start = 0;
		while (start < text.length()) {
			// Splits on single spaces: two in a row give an empty word, which keeps an extra space
			// in the line.
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			String joined = line.length() == 0 ? word : line.toString() + " " + word;
			// A word is never split: one wider than MAX_WIDTH gets a line to itself and runs past
			// it.
			if (line.length() > 0 && face.stringWidth(joined) > MAX_WIDTH) {
				lines.add(line.toString());
				line = new StringBuffer(word);
			} else {
				line = new StringBuffer(joined);
			}
			// Skips the space; after the last word, end + 1 passes the text's length and ends the
			// loop.
			start = end + 1;
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		String[] result = new String[lines.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) lines.get(i);
		}
		return result;
	}

	/** The point the tail points at, above the speaker's head. */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void update() {
		this.ticks++;
	}

	public final boolean isDone() {
		// A popup never given text is never done.
		return this.textArea != null && this.ticks >= this.lifetime;
	}

	public final void paint(Canvas2 g) {
		if (this.textArea == null) {
			return;
		}
		int width = 0;
		for (int i = 0; i < this.textArea.length; i++) {
			int lineWidth = face.stringWidth(this.textArea[i]);
			if (lineWidth > width) {
				width = lineWidth;
			}
		}
		int height = this.textArea.length * face.getHeight();
		int iconCount = this.parts != null ? this.parts.size() : this.icon != null ? 1 : 0;
		if (iconCount > 0) {
			height += ICON_SIZE + PADDING;
			// The icon row can widen the box: 5 icons need 5 * 18 = 90 pixels.
			if (iconCount * (ICON_SIZE + 2) > width) {
				width = iconCount * (ICON_SIZE + 2);
			}
		}
		width += 2 * PADDING;
		height += 2 * PADDING;
		// The box is centred on x and ends at y, so the tail below it points at the set point.
		int boxX = this.x - width / 2;
		int boxY = this.y - height;
		this.drawFrame(g, boxX, boxY, width, height);
		javax.microedition.lcdui.Graphics graphics = g.graphics;
		graphics.setFont(face);
		graphics.setColor(this.color & 0xFFFFFF);
		for (int i = 0; i < this.textArea.length; i++) {
			graphics.drawString(this.textArea[i], this.x, boxY + PADDING + i * face.getHeight(),
					javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
		}
		int iconY = boxY + PADDING + this.textArea.length * face.getHeight();
		// The row is centred on x: 3 icons are 54 wide and start 27 left of x.
		int iconX = this.x - iconCount * (ICON_SIZE + 2) / 2;
		if (this.icon != null) {
			g.drawImage(this.icon, iconX, iconY, 0);
		} else if (this.parts != null) {
			for (int i = 0; i < this.parts.size(); i++) {
				((InventoryItem) this.parts.get(i)).draw(g, iconX + i * (ICON_SIZE + 2), iconY, ICON_SIZE, false, false);
			}
		}
	}

	// A white box edged with the frame pieces, as the number badges over the actors are drawn.
	private void drawFrame(Canvas2 g, int boxX, int boxY, int width, int height) {
		g.setColor(-855308);
		g.fillRect(boxX, boxY, width, height);
		Bitmap corners = popupImages[0];
		Bitmap edges = popupImages[2];
		if (corners == null || edges == null) {
			return;
		}
		int tileW = corners.width();
		// The corner image holds four tiles one above the other, so a 32 high image gives 8 high
		// tiles.
		int tileH = corners.height() / 4;
		for (int left = 0; left < width; left += tileW) {
			// The last tile is pulled back to end flush with the box, overlapping the one before
			// instead of running past it.
			int tileX = Math.min(boxX + left, boxX + width - tileW);
			g.drawRegion(edges, 0, 0, tileW, tileH, 0, tileX, boxY - tileH, 0);
			g.drawRegion(edges, 0, tileH * 3, tileW, tileH, 0, tileX, boxY + height, 0);
		}
		for (int top = 0; top < height; top += tileH) {
			int tileY = Math.min(boxY + top, boxY + height - tileH);
			g.drawRegion(edges, 0, tileH, tileW, tileH, 0, boxX - tileH, tileY, 0);
			g.drawRegion(edges, 0, tileH << 1, tileW, tileH, 0, boxX + width, tileY, 0);
		}
		// Tiles of the corner strip: 0 top left, 1 top right, 3 bottom left, 2 bottom right.
		g.drawRegion(corners, 0, 0, tileW, tileH, 0, boxX - tileW, boxY - tileH, 0);
		g.drawRegion(corners, 0, tileH, tileW, tileH, 0, boxX + width, boxY - tileH, 0);
		g.drawRegion(corners, 0, tileH * 3, tileW, tileH, 0, boxX - tileW, boxY + height, 0);
		g.drawRegion(corners, 0, tileH << 1, tileW, tileH, 0, boxX + width, boxY + height, 0);
		if (popupImages[1] != null) {
			// The tail hangs 2 pixels below the box, starting one tile width left of x.
			g.drawImage(popupImages[1], this.x - tileW, boxY + height + 2, 0);
		}
	}
}
