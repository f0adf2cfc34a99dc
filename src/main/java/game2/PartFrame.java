package game2;

/** One frame of a body part: the part image to draw and its offset from the part's place. */
public final class PartFrame {
	public short imageId;
	/**
	 * Offsets are bytes, so they range from -128 to 127 pixels.
	 */
	public byte dx;
	public byte dy;
}
