package game2;

import game2.main.Display;

/**
 * A screen whose body is a list of one-line rows under its heading (ChatScreen, ResultScreen,
 * StageSelect): up and down or a tap choose a row, which is marked, and the list scrolls by whole
 * rows so that the chosen one stays in sight. The screen says how many rows there are and where
 * the first one is drawn, and draws each one.
 */
public abstract class RowScreen extends GameScreen2 {

	/** The row chosen; the screens set it to 0 when they show a list afresh. */
	protected int chosen;

	/** Pixels kept free between the rows and the soft keys. */
	protected int bottomMargin;

	/** The number of rows. */
	protected abstract int rows();

	/** The top of the first row, below the heading. */
	protected abstract int rowsTop();

	/** Draws the text of row i, whose top is y. */
	protected abstract void drawRow(Canvas2 g, int i, int y);

	private static int rowHeight() {
		// Each row is a text line plus 2 pixels of spacing.
		return Font.defaultFont.lineHeight() + 2;
	}

	/** Rows that fit between the heading and the soft keys. */
	private int visibleRows() {
		int rows = (Display.screenHeight - this.rowsTop() - this.bottomMargin - Button.buttonHeight) / rowHeight();
		// At least one row is kept, so the chosen row still shows on a screen too short for a full
		// row.
		return rows < 1 ? 1 : rows;
	}

	/** The first row drawn: the list scrolls so that the chosen row stays in sight. */
	private int firstRow() {
		// With 5 rows in sight and row 7 chosen, for example, rows 3 to 7 are drawn.
		return this.chosen < this.visibleRows() ? 0 : this.chosen - this.visibleRows() + 1;
	}

	public final void activate() {
		super.activate();
		if (GameCanvas.isDirectionPressed(1) && this.chosen > 0) {
			this.chosen--;
		} else if (GameCanvas.isDirectionPressed(3) && this.chosen < this.rows() - 1) {
			this.chosen++;
		}
		// Both keys are cleared whether or not the choice moved, so a press at either end of the
		// list is used up.
		GameCanvas.clearDirectionKey(1);
		GameCanvas.clearDirectionKey(3);
	}

	public final void updateWidgets() {
		super.updateWidgets();
		int top = this.rowsTop();
		if (GameCanvas.isTapInRect(0, top, Display.screenWidth, this.visibleRows() * rowHeight())) {
			// The tapped row counts from the first row drawn, not from the top of the list.
			int row = this.firstRow() + (GameCanvas.touchY[0] - top) / rowHeight();
			// A tap below the last row leaves the choice as it was.
			if (row < this.rows()) {
				this.chosen = row;
			}
		}
	}

	/** Draws the rows in sight, the chosen one marked. */
	protected final void drawRows(Canvas2 g) {
		int top = this.rowsTop();
		int first = this.firstRow();
		for (int i = first; i < this.rows() && i < first + this.visibleRows(); i++) {
			int y = top + (i - first) * rowHeight();
			if (i == this.chosen) {
				g.fillRectColor(0, y, Display.screenWidth, rowHeight(), 0x6D4C2F);
			}
			this.drawRow(g, i, y);
		}
	}
}
