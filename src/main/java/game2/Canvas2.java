package game2;

/**
 * What every paint method draws on: a wrapper over the lcdui Graphics of the paint under way,
 * which GameCanvas sets in graphics each frame. Images are the game's Bitmaps. Colours are given
 * as 0xAARRGGBB; the alpha byte is ignored, as lcdui does.
 */
public class Canvas2 {

	/** The version of the server protocol, the first byte of the login message. */
	public static final byte protocolVersion = 1;

	/** The lcdui Graphics of the current paint. */
	public javax.microedition.lcdui.Graphics graphics;

	public void setColor(int color) {
		this.graphics.setColor(color);
	}

	public void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	/** Fills the rectangle with that colour, which stays the current colour. */
	public void fillRectColor(int x, int y, int width, int height, int color) {
		this.graphics.setColor(color);
		this.graphics.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public void setClip(int x, int y, int width, int height) {
		// lcdui replaces the clip, in translated coordinates; it does not intersect it with the
		// previous clip.
		this.graphics.setClip(x, y, width, height);
	}

	public void translate(int x, int y) {
		// Translations add up over calls; a caller undoes one with the opposite call or by saving
		// getTranslateX and getTranslateY first.
		this.graphics.translate(x, y);
	}

	public int getTranslateX() {
		return this.graphics.getTranslateX();
	}

	public int getTranslateY() {
		return this.graphics.getTranslateY();
	}

	/** Draws the whole image with its anchor point (lcdui anchor flags, 0 for top left) at x, y. */
	public void drawImage(Bitmap image, int x, int y, int anchor) {
		// Draws the wrapped lcdui image, so a null Bitmap throws here.
		this.graphics.drawImage(image.source, x, y, anchor);
	}

	/**
	 * Draws the width by height part of the image whose top left corner is srcX, srcY, turned by
	 * transform (an lcdui Sprite transform, 0 for none), with its anchor point at x, y.
	 */
	public void drawRegion(Bitmap image, int srcX, int srcY, int width, int height, int transform, int x, int y,
			int anchor) {
		// lcdui throws IllegalArgumentException when the region goes past the image's edge.
		this.graphics.drawRegion(image.source, srcX, srcY, width, height, transform, x, y, anchor);
	}
}
