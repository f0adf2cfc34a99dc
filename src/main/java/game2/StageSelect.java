package game2;

import game2.main.Display;

/**
 * The characters a server message lists (MapEvents.loadObjects: id, name, class and looks, a
 * Config each) and the screen that shows them (the other copies name it Tutorial and
 * LoginScreen): reset shows the list afresh when it has been read. Up and down move through the
 * names, a tap chooses one, and the back button returns to the screen shown before.
 */
public final class StageSelect extends GameScreen2 {

	/** The characters shown, as MapEvents.loadObjects last read them. */
	public static ObjectList list = new ObjectList();

	private int chosen;

	public StageSelect() {
		this.secondWidget = new Button(Ids.back, 0, this);
	}

	/** Shows list from its first character; back returns to the screen shown before it. */
	public final void reset() {
		if (GameCanvas.currentScreen != this) {
			this.gameScreen = GameCanvas.currentScreen;
		}
		this.chosen = 0;
		this.onEnter();
	}

	public final void onRelease(int action, int value) {
		this.gameScreen.onEnter();
	}

	/** Rows that fit between the top and the soft keys. */
	private int visibleRows() {
		int rows = (Display.screenHeight - 8 - Button.buttonHeight) / (Font.defaultFont.lineHeight() + 2);
		return rows < 1 ? 1 : rows;
	}

	/** The first row drawn: the list scrolls so that the chosen row stays in sight. */
	private int firstRow() {
		return this.chosen < this.visibleRows() ? 0 : this.chosen - this.visibleRows() + 1;
	}

	public final void activate() {
		super.activate();
		if (GameCanvas.isDirectionPressed(1) && this.chosen > 0) {
			this.chosen--;
		} else if (GameCanvas.isDirectionPressed(3) && this.chosen < list.size() - 1) {
			this.chosen++;
		}
		GameCanvas.clearDirectionKey(1);
		GameCanvas.clearDirectionKey(3);
	}

	public final void updateWidgets() {
		super.updateWidgets();
		int rowHeight = Font.defaultFont.lineHeight() + 2;
		if (GameCanvas.isTapInRect(0, 4, Display.screenWidth, this.visibleRows() * rowHeight)) {
			int row = this.firstRow() + (GameCanvas.touchY[0] - 4) / rowHeight;
			if (row < list.size()) {
				this.chosen = row;
			}
		}
	}

	public final void draw(Canvas2 g) {
		g.fillRectColor(0, 0, Display.screenWidth, Display.screenHeight, -15463396);
		int rowHeight = Font.defaultFont.lineHeight() + 2;
		int first = this.firstRow();
		for (int i = first; i < list.size() && i < first + this.visibleRows(); i++) {
			int y = 4 + (i - first) * rowHeight;
			if (i == this.chosen) {
				g.fillRectColor(0, y, Display.screenWidth, rowHeight, 0x6D4C2F);
			}
			Font.defaultFont.drawString(g, ((Mob) list.get(i)).displayName, 4, y + 1, 0);
		}
		super.draw(g);
	}
}
