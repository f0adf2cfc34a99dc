/*
 * Shows a centred splash image for 50 ticks, then clears the display's camera. The image loads on
 * the first draw, so that frame paints nothing.
 */
package game;

import game.main.Viewport;

public final class SplashScreen extends Camera {

	private int tickCount = 0;
	private Image splashImage;

	public final void tick() {
		super.tick();
		++this.tickCount;
		if (this.tickCount > 50) {
			GameScreen.display.setCamera((Camera)null);
		}

	}

	public final void draw(Graphics2 g) {
		super.draw(g);
		if (this.splashImage != null) {
			g.drawImage(this.splashImage, Viewport.centerX, Viewport.centerY, 3);
		} else {
			this.splashImage = Image.load("/splash.png");
		}
	}
}
