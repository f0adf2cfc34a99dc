package game2;

/**
 * An entry of ImageCache's caches: the image once it is there (null while it is still awaited
 * from the server), when it was last looked up, in seconds, and how many lookups have found it
 * missing since it was last requested.
 */
public class CachedImage {

	public Bitmap bitmap;

	public long lastUsed;

	public int misses;

	/**
	 * For an image still awaited: bitmap stays null until it arrives.
	 */
	public CachedImage() {
	}

	public CachedImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
