package game2;

/**
 * Marks the classes of the program by number. Every copy of a class calls regClass with the same
 * number from its static initializer, so the number names the class whatever the file calls it.
 */
public final class Static {

	/** registered[n] is true once class n has been loaded. */
	public static final boolean[] registered = new boolean[128];

	public static void regClass(int id) {
		// id must be 0 to 127, or registration throws ArrayIndexOutOfBoundsException.
		registered[id] = true;
	}
}
