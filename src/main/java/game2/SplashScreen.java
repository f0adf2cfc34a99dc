package game2;

import game2.main.Display;

public final class SplashScreen extends GameScreen2 {

	private int frameCount;

	private Bitmap splashImage;

	/**
	 * Shows the splash image for about 50 update ticks and then clears the screen.
	 */
	public SplashScreen() {
		this.frameCount = 0;
	}

	public final void update() {
		super.update();
		++this.frameCount;
		// After the 51st update the screen manager is given null.
		if (this.frameCount > 50) {
			GameCanvas.battleScreen.onEnter((GameScreen2) null);
		}
	}

	public final void draw(final Canvas2 graphics) {
		super.draw(graphics);
		// The image is loaded lazily on the first draw, so that first frame draws nothing.
		if (this.splashImage != null) {
			graphics.drawImage(this.splashImage, Display.screenCenterX, Display.screenCenterY, 3);
		} else {
			this.splashImage = Bitmap.load("/splash.png");
		}
	}
}
