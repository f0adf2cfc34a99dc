package game2;

/**
 * A strip of frames cut from one image: frames of width by height, one below the other, the first
 * at the top. It is made from a loaded image, or from the number of an effect: then the frame size
 * and count come from ActionHelper.unitStats and the image, /eff/e_number, comes from ImageCache,
 * which may get it from the server later; until it is there nothing is drawn.
 */
public class Animation {

	/** The image the frames are cut from, null while it is missing. */
	public Bitmap image;

	/** The size of one frame. */
	public int width;

	public int height;

	public int frameCount;

	/** The effect number the image is loaded by, or -1 for an image given to the constructor. */
	private int effectId = -1;

	public Animation(Bitmap image, int width, int height) {
		this.image = image;
		this.width = width;
		this.height = height;
		if (image != null) {
			// Integer division drops any partial frame at the bottom. With no image, frameCount
			// stays 0.
			this.frameCount = image.height() / height;
		}
	}

	public Animation(int effectId) {
		// Each row of unitStats holds the frame width, height and count for that effect.
		short[] size = ActionHelper.unitStats[effectId];
		this.effectId = effectId;
		this.width = size[0];
		this.height = size[1];
		this.frameCount = size[2];
		this.image = BattleActor.loadEffect(effectId);
	}

	/** Draws the frame with its top left corner at x, y, turned by transform. */
	public void drawFrame(int frame, int x, int y, int transform, Canvas2 g) {
		draw(frame, x, y, transform, 0, g);
	}

	/**
	 * Draws the frame turned by transform (an lcdui Sprite transform, 0 for none), with its anchor
	 * point (lcdui anchor flags) at x, y.
	 */
	public void draw(int frame, int x, int y, int transform, int anchor, Canvas2 g) {
		if (this.image == null && this.effectId >= 0) {
			// Loading is retried on each draw until the image arrives. The frame count is not
			// recomputed from it.
			this.image = BattleActor.loadEffect(this.effectId);
		}
		if (this.image != null) {
			g.drawRegion(this.image, 0, frame * this.height, this.width, this.height, transform, x, y, anchor);
		}
	}
}
