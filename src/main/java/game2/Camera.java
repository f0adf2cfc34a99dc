package game2;

/**
 * A scrolling view onto a larger area, in pixels: x and y are the top-left corner of the screen in
 * that area, and screens translate by (-x, -y) before drawing it. The world's camera is
 * GameScreen2.camera; the minimap keeps one of its own. x and y ease toward targetX and targetY on
 * each update and stay within 0..maxX and 0..maxY.
 */
public final class Camera {

	public int x;
	public int y;
	public int targetX;
	public int targetY;

	/** The largest x and y: the area's size less the screen's. No limit until setOrigin. */
	public int maxX = Integer.MAX_VALUE;
	public int maxY = Integer.MAX_VALUE;

	/**
	 * Sets the scroll limits and puts the view at once at (x, y), within them. TileMap calls it with
	 * the map's size less the screen's when a map loads.
	 */
	public final void setOrigin(int maxX, int maxY, int x, int y) {
		this.maxX = maxX;
		this.maxY = maxY;
		// The limits are set first, so the position is kept within the new map, not the old one.
		this.setPosition(x, y);
	}

	/** Puts the view at (x, y) at once, with no easing, and keeps it there. */
	public final void setPosition(int x, int y) {
		// The target is not limited; only x and y are kept within 0..max.
		this.targetX = x;
		this.targetY = y;
		this.x = clamp(x, this.maxX);
		this.y = clamp(y, this.maxY);
	}

	/** Makes (x, y) the point the view eases toward on the following updates. */
	public final void follow(int x, int y) {
		this.targetX = x;
		this.targetY = y;
	}

	/**
	 * Moves the view a quarter of the way to its target, at least one pixel, then keeps it within
	 * the limits. Called once per frame by the screen that owns the camera.
	 */
	public final void update() {
		this.x = clamp(this.x + step(this.targetX - this.x), this.maxX);
		this.y = clamp(this.y + step(this.targetY - this.y), this.maxY);
	}

	private static int step(int distance) {
		// Integer division truncates toward zero: 10 moves 2, but 3 and -3 would move 0, so one
		// pixel is taken to reach the target.
		int move = distance / 4;
		if (move == 0 && distance != 0) {
			move = distance > 0 ? 1 : -1;
		}
		return move;
	}

	// Below 0 is raised to 0 first, so a max below 0 (a map narrower than the screen) wins.
	private static int clamp(int value, int max) {
		if (value < 0) {
			value = 0;
		}
		if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * Jolts the world's camera by one to three pixels each way; its next updates ease it back. Big
	 * effects call it every few frames to shake the screen.
	 */
	public static void shake() {
		Camera camera = GameScreen2.camera;
		if (camera != null) {
			// Not limited here; the next update puts x and y back within the limits.
			camera.x += MathUtils.randomSigned(1, 4);
			camera.y += MathUtils.randomSigned(1, 4);
		}
	}
}
