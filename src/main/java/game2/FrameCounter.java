package game2;

import game2.main.Display;

/**
 * Measures the frame rate the game runs at, from GameCanvas.frameCounter and the clock. The one
 * GameCanvas makes is instance; the battle screen skips its intro phases on a slow phone.
 */
public final class FrameCounter {

	public static FrameCounter instance;

	private int startFrame;
	private long startTime;

	/** Until a first measure, the rate the game loop aims at. */
	private int fps = 1000 / Display.FRAME_MILLIS;

	public FrameCounter() {
		instance = this;
		this.startFrame = GameCanvas.frameCounter;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Frames per second over the last second or more; a new measure starts each time one is taken.
	 * The frame counter wraps from 9999 to 0, which is allowed for.
	 */
	public final int getFps() {
		long now = System.currentTimeMillis();
		// One wrap is undone: going from 9990 to 5 gives -9985, which becomes 15 frames.
		long elapsed = now - this.startTime;
		if (elapsed >= 1000L) {
			int frames = GameCanvas.frameCounter - this.startFrame;
			if (frames < 0) {
				frames += 10000;
			}
			// For example, 45 frames in 1500 ms gives 30. The product is taken in long before the
			// division.
			this.fps = (int) (frames * 1000L / elapsed);
			this.startFrame = GameCanvas.frameCounter;
			this.startTime = now;
		}
		return this.fps;
	}
}
