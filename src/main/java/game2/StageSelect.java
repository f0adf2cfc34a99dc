package game2;

import game2.main.Display;

/**
 * The characters a server message lists (MapEvents.loadObjects: id, name, class and looks, a
 * Config each) and the screen that shows them (the other copies name it Tutorial and
 * LoginScreen): reset shows the list afresh when it has been read. Up and down move through the
 * names, a tap chooses one, and the back button returns to the screen shown before.
 */
public final class StageSelect extends RowScreen {

	/** The characters shown, as MapEvents.loadObjects last read them. */
	public static ObjectList list = new ObjectList();

	public StageSelect() {
		this.secondWidget = new Button(Ids.back, 0, this);
		this.bottomMargin = 4;
	}

	/** Shows list from its first character; back returns to the screen shown before it. */
	public final void reset() {
		// Calling reset while this screen is shown keeps the earlier return screen, so back never
		// leads to this screen itself.
		if (GameCanvas.currentScreen != this) {
			this.gameScreen = GameCanvas.currentScreen;
		}
		this.chosen = 0;
		this.onEnter();
	}

	public final void onRelease(int action, int value) {
		// Any release goes back, whatever its action and value; back is the only button this
		// screen sets.
		this.gameScreen.onEnter();
	}

	protected final int rows() {
		return list.size();
	}

	/** The screen has no heading. */
	protected final int rowsTop() {
		return 4;
	}

	protected final void drawRow(Canvas2 g, int i, int y) {
		// Every entry of list must be a Mob. Its name is drawn 4 pixels from the left.
		Font.defaultFont.drawString(g, ((Mob) list.get(i)).displayName, 4, y + 1, 0);
	}

	public final void draw(Canvas2 g) {
		g.fillRectColor(0, 0, Display.screenWidth, Display.screenHeight, -15463396);
		this.drawRows(g);
		super.draw(g);
	}
}
