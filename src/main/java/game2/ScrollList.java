package game2;

import game2.main.Display;

/**
 * A tab of ListMenu whose inner area is a list of one-line rows (MembersScreen, QuestPanel): the
 * rows scroll with the finger through a ScrollBar, up and down or a tap choose one, and the chosen
 * row is marked and scrolled into view. The tab says how many rows there are and draws each one.
 */
public abstract class ScrollList extends ListMenu {

	private ScrollBar scroll;

	/** The row chosen. */
	protected int chosen;

	protected ScrollList(String title) {
		this.title = title;
		// The scroll bar covers the inner area exactly, so its offsets are pixels within the list.
		this.scroll = new ScrollBar(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight, 0);
	}

	/** The number of rows the list has now. */
	protected abstract int rows();

	/** Draws the text of row i, whose top is y. */
	protected abstract void drawRow(Canvas2 g, int i, int y);

	/** Fits the scroll range and the choice to a list of count rows. */
	protected final void fit(int count) {
		// For example, 10 rows of 12 pixels in an 80-pixel area give a largest offset of 40, and a
		// list that fits gives a value below zero.
		this.scroll.setMaxOffset(count * GameCanvas.lineHeight - ListMenu.innerHeight);
		if (this.chosen >= count) {
			// When count is 0 this gives -1, which the next check raises to 0.
			this.chosen = count - 1;
		}
		if (this.chosen < 0) {
			this.chosen = 0;
		}
	}

	public final void update() {
		super.update();
		this.scroll.applyMomentum();
	}

	public final void activate() {
		super.activate();
		if (GameCanvas.isDirectionPressed(1)) {
			GameCanvas.clearDirectionKey(1);
			this.select(this.chosen - 1);
		} else if (GameCanvas.isDirectionPressed(3)) {
			GameCanvas.clearDirectionKey(3);
			this.select(this.chosen + 1);
		}
	}

	public void updateWidgets() {
		super.updateWidgets();
		this.scroll.update();
		if (GameCanvas.isTapInRect(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight)) {
			// Adding the current offset turns the tap's screen y into a y within the whole list.
			this.select((GameCanvas.touchY[0] - ListMenu.topY + this.scroll.currentOffset) / GameCanvas.lineHeight);
		}
	}

	/** Chooses the row index, if there is one, and scrolls it into view. */
	private void select(int index) {
		if (index < 0 || index >= this.rows()) {
			return;
		}
		this.chosen = index;
		int top = index * GameCanvas.lineHeight;
		// The list scrolls only as far as needed. With 12-pixel rows in an 80-pixel area and a
		// target of 0, row 9 (top 108) gives a target of 40.
		if (top < this.scroll.targetOffset) {
			this.scroll.setTargetOffset(top);
		} else if (top + GameCanvas.lineHeight > this.scroll.targetOffset + ListMenu.innerHeight) {
			this.scroll.setTargetOffset(top + GameCanvas.lineHeight - ListMenu.innerHeight);
		}
	}

	public void draw(Canvas2 g) {
		super.draw(g);
		int offset = this.scroll.currentOffset;
		// The clip keeps rows that are partly scrolled out inside the inner area, and it is reset
		// to the whole screen afterwards.
		g.setClip(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight);
		for (int i = 0; i < this.rows(); i++) {
			int y = ListMenu.topY + i * GameCanvas.lineHeight - offset;
			if (i == this.chosen) {
				g.setColor(0x6D4C2F);
				g.fillRect(ListMenu.leftX, y, ListMenu.innerWidth, GameCanvas.lineHeight);
			}
			this.drawRow(g, i, y);
		}
		g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
	}
}
