package game2.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas the game draws on. It keeps the screen figures the game reads, set from
 * the canvas size, and runs the game's loop: each frame it updates the game, then paints it.
 * Keys and paints reach the game through PAINT, leyPressed and leyReleased, a finger's drag
 * through pointerMoved.
 */
public abstract class Display extends Canvas implements Runnable {

	/** Milliseconds a frame takes at the most. */
	public static final int FRAME_MILLIS = 50;

	public static int width;
	public static int height;
	public static int centerX;
	public static int centerY;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenCenterX;
	public static int screenCenterY;
	/** The size of the part of the world that the camera shows. */
	public static int viewWidth;
	public static int viewHeight;
	/** Half the view: the camera stands this far left of and above what it follows. */
	public static int tileWidth;
	public static int tileHeight;
	public static int originX;
	public static int originY;
	public static int cameraOffsetX;
	public static int cameraOffsetY;
	/** The widest a text box may be. */
	public static int maxWidth;
	/** The right edge of the screen. */
	public static int maxX;
	/** How far a panel's scroll stands below the screen's middle. */
	public static int panelOffset;

	private Thread thread;

	/**
	 * Volatile so that a stop() called from another thread is seen by the loop on its next pass.
	 */
	private volatile boolean running;

	protected Display() {
		setFullScreenMode(true);
		// Reads the size after switching to full screen, because the canvas may grow then.
		// sizeChanged covers a later change.
		setSize(getWidth(), getHeight());
	}

	/** Sets the screen figures from a canvas of that size. */
	public static void setSize(int w, int h) {
		// All the widths start as the canvas width. All the centres and offsets below start as
		// half of it.
		width = screenWidth = viewWidth = maxX = w;
		height = screenHeight = viewHeight = h;
		// Integer halving drops the odd pixel: 175 wide gives 87.
		centerX = screenCenterX = tileWidth = originX = cameraOffsetX = w / 2;
		centerY = screenCenterY = tileHeight = originY = cameraOffsetY = h / 2;
		// A 240 by 320 canvas gives maxWidth 210 and panelOffset 40.
		maxWidth = w - 30;
		panelOffset = h / 8;
	}

	public abstract void PAINT(Graphics graphics);

	public abstract void update();

	public abstract void leyPressed(int keyCode);

	public abstract void leyReleased(int keyCode);

	public abstract void pointerMoved(int x, int y);

	protected void paint(Graphics graphics) {
		PAINT(graphics);
	}

	protected void keyPressed(int keyCode) {
		leyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		leyReleased(keyCode);
	}

	protected void pointerDragged(int x, int y) {
		pointerMoved(x, y);
	}

	protected void sizeChanged(int w, int h) {
		setSize(w, h);
	}

	/** Starts the game loop on its own thread. */
	public void start() {
		this.running = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	public void stop() {
		this.running = false;
	}

	public void run() {
		while (this.running) {
			long begin = System.currentTimeMillis();
			try {
				update();
				repaint();
				// Waits for the paint to finish before the frame is timed, so the next update
				// never overlaps a paint.
				serviceRepaints();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The sleep is what is left of 50 ms: a 30 ms frame sleeps 20. A frame of 49 ms or
			// more still sleeps 1 ms, so the loop always yields.
			long left = FRAME_MILLIS - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(left > 1 ? left : 1);
			} catch (InterruptedException e) {
				// An interrupt ends the loop but leaves running set.
				return;
			}
		}
	}
}
