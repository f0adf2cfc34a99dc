package game2;

/**
 * A box drawn over the current screen: GameCanvas.overlay and GameCanvas.dialogScreen, such as the
 * message boxes. It takes the keys and updates itself while it is up, and is dropped by
 * GameCanvas.clearOverlayIfClosed unless keepOpen is set. x, y, width and height are the box on
 * the screen, lines its text, state the layout it is showing.
 */
public class Screen extends Hud {

	public int state;
	public int x;
	public int y;
	public int width;
	public int height;
	public String[] lines;

	/** Kept when GameCanvas.clearOverlayIfClosed drops the overlays. */
	public boolean keepOpen;
}
