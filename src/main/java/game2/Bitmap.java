package game2;

import game2.main.GameMidlet;

import java.io.DataInputStream;

/**
 * An image of the game: an lcdui Image (source), loaded from the jar by its path or decoded from
 * the bytes the server sends. A path with no file behind it loads as null.
 */
public class Bitmap {

	public javax.microedition.lcdui.Image source;

	public Bitmap(javax.microedition.lcdui.Image source) {
		this.source = source;
	}

	/** The image at that path of the jar, or null where there is none or it does not decode. */
	public static Bitmap load(String path) {
		DataInputStream in = GameMidlet.openResource(path);
		if (in == null) {
			return null;
		}
		// The stream is closed on every path, a failed decode included.
		try {
			return new Bitmap(javax.microedition.lcdui.Image.createImage(in));
		} catch (Exception e) {
			return null;
		} finally {
			// A failure to close is ignored; the image, or null, is returned all the same.
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** The image that the bytes of a PNG file make, or null where they do not decode. */
	public static Bitmap decode(byte[] data) {
		// A null array also ends as null, since data.length throws inside the try.
		try {
			return new Bitmap(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Needs a non-null source; the constructor does not check for one.
	 */
	public int width() {
		return this.source.getWidth();
	}

	public int height() {
		return this.source.getHeight();
	}

	public static int widthOf(javax.microedition.lcdui.Image image) {
		return image.getWidth();
	}

	public static int heightOf(javax.microedition.lcdui.Image image) {
		return image.getHeight();
	}
}
