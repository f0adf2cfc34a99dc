/*
 * Shows a splash image for about 50 frames, then clears the current screen.
 */
package unnamed;

import main.GameCanvasBase;

public final class SplashScreen extends Camera
{
    private int frameCount;
    private Image splashImage;

    public SplashScreen()
    {
        this.frameCount = 0;
    }

    public final void onFrame()
    {
        super.onFrame();
        ++this.frameCount;

        // The 51st frame is the first above 50, so the screen is cleared then.
        if (this.frameCount > 50)
        {
            GameScreen.screenManager.setCurrent((Camera) null);
        }
    }

    public final void draw(final Graphics2 g)
    {
        super.draw(g);
        if (this.splashImage != null)
        {
            g.drawImage(this.splashImage, GameCanvasBase.splashX, GameCanvasBase.splashY, 3);
        }
        else
        {
            // Loaded on the first draw, which shows nothing; later draws use it.
            this.splashImage = Image.load("/splash.png");
        }
    }
}
