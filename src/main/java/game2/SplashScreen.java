package game2;

import game2.main.Display;

public final class SplashScreen extends GameScreen2 {

	private int frameCount;

	private Image splashImage;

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
			GameCanvas.screenManager.setScreen((GameScreen2) null);
		}
	}

	public final void render(final Graphics2 graphics) {
		super.render(graphics);
		// The image is loaded lazily on the first render, so that first frame draws nothing.
		if (this.splashImage != null) {
			graphics.drawImage(this.splashImage, Display.screenCenterX, Display.screenCenterY, 3);
		} else {
			this.splashImage = Image.load("/splash.png");
		}
	}
}
