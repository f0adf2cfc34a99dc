package game2;

/**
 * Looks up the part images (CharData.images) that some effects and the notice box draw through
 * CharData.draw, by the body part they belong to.
 */
public class Images {

	/**
	 * The image id of the first frame of body part number part. It throws while the part table
	 * is not loaded, which the callers catch.
	 */
	public static int get(int part) {
		// Only frame 0 of the part is read, and part must index CharData.parts.
		return CharData.parts[part].frames[0].imageId;
	}
}
