package game2;

import game2.main.Display;

/**
 * The weather of the map: rain, snow or falling petals drawn over the world. A map turns it on with
 * open(kind, amount) and off with open(0, 0); the world draws half of it behind its objects
 * (paintBackground, which also moves it on by one frame) and half in front (paintForeground). A
 * lightning effect calls refresh, which flashes the sky.
 */
public final class Hud2 {

	private static final int RAIN = 1;
	private static final int SNOW = 2;
	private static final int PETALS = 3;

	private static int kind;
	private static int[] particleX = new int[0];
	private static int[] particleY = new int[0];
	private static int[] particleSpeed = new int[0];
	private static int flashTicks;

	/**
	 * Starts weather of the given kind with amount particles, spread over the screen; kind 0 (or
	 * no particles) stops it. Kinds above 3 fall as rain.
	 */
	public static void open(int weatherKind, int amount) {
		if (weatherKind <= 0 || amount <= 0) {
			kind = 0;
			particleX = new int[0];
			particleY = new int[0];
			particleSpeed = new int[0];
			return;
		}
		// Only 1, 2 and 3 are kept in kind, so the last branch of drawHalf draws petals only for
		// kind 3.
		kind = weatherKind > PETALS ? RAIN : weatherKind;
		particleX = new int[amount];
		particleY = new int[amount];
		particleSpeed = new int[amount];
		for (int i = 0; i < amount; i++) {
			particleX[i] = MathUtils.nextInt(Display.width);
			particleY[i] = MathUtils.nextInt(Display.height);
			// Rain falls 6 to 10 pixels a frame, snow and petals 1 to 3. A particle keeps its
			// speed when it comes back at the top.
			particleSpeed[i] = kind == RAIN ? MathUtils.randomRange(6, 10) : MathUtils.randomRange(1, 3);
		}
	}

	/** Flashes the sky white for the next two frames. */
	public static void refresh() {
		flashTicks = 2;
	}

	/** Moves the weather on by one frame and draws its back half, in world coordinates. */
	public static void paintBackground(Canvas2 g) {
		if (kind == 0) {
			return;
		}
		for (int i = 0; i < particleX.length; i++) {
			particleY[i] += particleSpeed[i];
			if (kind == RAIN) {
				// Rain drifts left by a third of its speed, e.g. 9 down and 3 left per frame.
				// drawHalf slants the streak by the same ratio.
				particleX[i] -= particleSpeed[i] / 3;
			} else if (GameCanvas.frameCounter % 8 == i % 8) {
				// Snow and petals sway on one frame in eight. The frame each particle sways on is
				// staggered by its index, so they do not all jump together.
				particleX[i] += MathUtils.randomSigned(1, 2);
			}
			// Leaving the screen at the bottom or a side brings a particle back at the top.
			if (particleY[i] > Display.height || particleX[i] < 0 || particleX[i] > Display.width) {
				particleX[i] = MathUtils.nextInt(Display.width);
				particleY[i] = 0;
			}
		}
		drawHalf(g, 0);
	}

	/** Draws the front half of the weather, and the lightning flash, in world coordinates. */
	public static void paintForeground(Canvas2 g) {
		// The flash counts down only here, so it lasts two foreground draws. It is filled before
		// the front particles, which stay visible on it.
		if (flashTicks > 0) {
			flashTicks--;
			g.setColor(0xFFFFFF);
			g.fillRect(GameScreen2.camera.x, GameScreen2.camera.y, Display.width, Display.height);
		}
		if (kind != 0) {
			drawHalf(g, 1);
		}
	}

	private static void drawHalf(Canvas2 g, int half) {
		int left = GameScreen2.camera.x;
		int top = GameScreen2.camera.y;
		// Even indices are drawn behind the world's objects (half 0) and odd ones in front (half
		// 1), so each particle is drawn once a frame.
		for (int i = half; i < particleX.length; i += 2) {
			int x = left + particleX[i];
			int y = top + particleY[i];
			if (kind == RAIN) {
				g.setColor(0xA8C8E8);
				// The streak trails up and to the right from the particle, back along its path. It
				// grows longer with speed.
				g.drawLine(x, y, x - particleSpeed[i] / 3, y - particleSpeed[i]);
			} else if (kind == SNOW) {
				g.setColor(0xFFFFFF);
				g.fillRect(x, y, 2, 2);
			} else {
				// Every third petal takes the lighter pink.
				g.setColor(i % 3 == 0 ? 0xFFB6C8 : 0xF08CA8);
				g.fillRect(x, y, 3, 2);
			}
		}
	}
}
