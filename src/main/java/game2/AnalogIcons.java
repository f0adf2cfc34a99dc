package game2;

import game2.main.Display;

/**
 * The on-screen analog pad for touch phones, which BattleScreen2 shows in place of the attack and
 * jump buttons while its panel is open: the two images (its base and its knob) and the pad itself.
 */
public class AnalogIcons {

	public static Bitmap analogIcon1;

	public static Bitmap analogIcon2;

	/** The pad (BattleScreen2 draws and hit-tests it): its centre, where the knob sits, and how far the knob reaches. */
	public int leftX;
	public int leftY;
	public int rightX;
	public int rightY;
	public int radius = 30;

	/** The direction keys the knob holds down: right, up, left, down (GameCanvas key slots 6, 2, 4, 8). */
	private boolean[] leaning = new boolean[4];
	private static final int[] KEY_SLOTS = {6, 2, 4, 8};

	/**
	 * Puts the pad in the bottom left corner and follows a finger on it: the knob moves towards
	 * the finger, no further than radius from the centre, and holds the direction keys it leans
	 * to by more than a third of radius, so the hero walks as with the keypad. With no finger on
	 * the pad the knob returns to the centre and lets its keys go.
	 */
	public final void update() {
		if (analogIcon1 != null) {
			// The pad's size follows the base image. For example, an image 80 wide gives radius
			// 40, which puts the centre 50 pixels in from the left and bottom edges.
			this.radius = analogIcon1.width() / 2;
		}
		this.leftX = this.radius + 10;
		this.leftY = Display.height - this.radius - 10;
		int dx = 0;
		int dy = 0;
		for (int pointer = 0; pointer < GameCanvas.pointerDown.length; pointer++) {
			// A finger counts anywhere in a square reaching two radii from the centre in each
			// direction, and the first such pointer wins.
			if ((GameCanvas.pointerDown[pointer] || GameCanvas.pointerHeld[pointer])
					&& GameCanvas.isTouchInRect(this.leftX - 2 * this.radius, this.leftY - 2 * this.radius, 4 * this.radius, 4 * this.radius, pointer)) {
				dx = GameCanvas.touchX[pointer] - this.leftX;
				dy = GameCanvas.touchY[pointer] - this.leftY;
				int length = Mob.length(dx, dy);
				if (length > this.radius) {
					// For example, with radius 30, a touch at 60, 80 from the centre (length 100)
					// becomes 18, 24.
					dx = dx * this.radius / length;
					dy = dy * this.radius / length;
				}
				break;
			}
		}
		this.rightX = this.leftX + dx;
		this.rightY = this.leftY + dy;
		int dead = this.radius / 3;
		boolean[] lean = {dx > dead, dy < -dead, dx < -dead, dy > dead};
		for (int i = 0; i < 4; i++) {
			if (lean[i]) {
				GameCanvas.keyHeld[KEY_SLOTS[i]] = true;
			} else if (this.leaning[i]) {
				GameCanvas.keyHeld[KEY_SLOTS[i]] = false;
			}
			this.leaning[i] = lean[i];
		}
	}
}
