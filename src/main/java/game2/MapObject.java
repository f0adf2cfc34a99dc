package game2;

/**
 * An item placed on the map from the map's item list (TileMap puts them on its item layers): a
 * tree, a rock, a sign. Its picture is /map/item/ + sprite id + .png, width by height frames
 * stacked from top to bottom, shared by every object of that sprite; all of them step their
 * frame together, once every updateAll.
 */
public final class MapObject extends ItemData {

	/** The loaded pictures, by sprite id. */
	private static Cache pictures;
	/** Ticks since the pictures were loaded, which picks the frame every object shows. */
	private static int tick;

	public MapObject(short id, short spriteId, short width, short height, int[][] cells, byte layer) {
		super(id, spriteId, width, height, cells, layer);
		String key = String.valueOf(spriteId);
		// Pictures are looked up by sprite id, so loadIcons must have run before any object is
		// built. A picture that fails to load is not cached, so the next object of that sprite
		// tries the file again.
		Animation picture = (Animation) pictures.get(key);
		if (picture == null) {
			Bitmap image = Bitmap.load("/map/item/" + spriteId + ".png");
			if (image != null) {
				picture = new Animation(image, width, height);
				pictures.put(key, picture);
			}
		}
		// This is null when the image could not be loaded, and update then leaves the frame as it
		// is.
		this.sprite = picture;
	}

	/** Starts the picture table afresh, as the game is set up. */
	public static void loadIcons() {
		pictures = new Cache();
		tick = 0;
	}

	/** Moves every map object on one tick; each shows the frame of the shared tick. */
	public static void updateAll() {
		tick++;
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final void update() {
		if (this.sprite != null && this.sprite.frameCount > 0) {
			// Frames change every 4 ticks and wrap; with 3 frames, tick 13 shows frame 13 / 4 % 3
			// = 0.
			this.frame = tick / 4 % this.sprite.frameCount;
		}
	}
}
