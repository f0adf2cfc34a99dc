package game2;

import game2.main.Display;

/**
 * The popup list GameCanvas lays over the current screen (GameCanvas.overlayLayer): a title over the
 * buttons a screen, a menu or the server hands it with show (an item's actions, an NPC's options,
 * a player's menu, the server's choices). While it is active GameCanvas draws it over everything but
 * the overlay box and gives it the keys (tick) and the pointer (layout). A press of one of its
 * buttons (the button's owner carries the action out), the right soft key or a tap outside it
 * closes it again.
 */
public final class Overlay extends Hud {

	public boolean active;

	/** Buttons per row; show resets it to 1, and a caller may set more after show. */
	public short columns = 1;

	private ObjectList items = new ObjectList((byte) 0);
	private String title = "";
	private int selected;
	private int left;
	private int top;
	private int width;
	private int height;
	/** The point the list is placed at, -1 to centre it on the screen. */
	private int anchorX = -1;
	private int anchorY = -1;

	/** Shows items under title, centred on the screen, with the first entry chosen. */
	public final void show(ObjectList items, String title) {
		this.show(items, title, -1, -1, (byte) 0, false, false);
	}

	/**
	 * Shows items under title with its top left corner at (x, y) of the screen, kept inside the
	 * screen; the server's lists (ItemEvents.readEntryList) give the point. The style byte and the
	 * two flags the server sends with the list do not change how it is drawn.
	 */
	public final void show(ObjectList items, String title, int x, int y, byte style, boolean flag, boolean last) {
		this.items = items;
		this.title = title != null ? title : "";
		// Reset on every show, so a caller that wants more columns sets them after show, not
		// before.
		this.columns = 1;
		this.anchorX = x;
		this.anchorY = y;
		this.selected = 0;
		// Pending input is dropped so the press that opened the list is not read by tick or layout
		// as a choice.
		GameCanvas.clearAllInput();
		// An empty list is never shown; tick also closes a list that becomes empty while active.
		this.active = items.size() > 0;
	}

	public final void close() {
		this.active = false;
	}

	/**
	 * The owner of the entries of the server's lists (ActorEvents.handleItemUpdate, action 100):
	 * the chosen entry's id goes back to the server.
	 */
	public final void onRelease(int action, int value) {
		if (action == 100) {
			MessageSender.getInstance().progressEntrySend((short) value);
		}
	}

	/** Places the buttons for the current columns; run before the list is used in a frame. */
	private void arrange() {
		int cols = this.columns < 1 ? 1 : this.columns;
		// Rows are rounded up: 5 buttons in 2 columns take 3 rows.
		int rows = (this.items.size() + cols - 1) / cols;
		int titleHeight = Font.defaultFont.lineHeight() + 4;
		// Each button takes its width plus 4, with 16 of margin; the title can widen the box
		// further.
		this.width = cols * (Button.buttonWidth + 4) + 16;
		int titleWidth = Font.defaultFont.stringWidth(this.title) + 16;
		if (titleWidth > this.width) {
			this.width = titleWidth;
		}
		this.height = titleHeight + rows * (Button.buttonHeight + 2) + 8;
		this.left = this.anchorX < 0 ? Display.centerX - this.width / 2 : this.anchorX;
		this.top = this.anchorY < 0 ? Display.centerY - this.height / 2 : this.anchorY;
		// A list placed by the server is pulled back inside the screen.
		if (this.left + this.width > Display.width) {
			this.left = Display.width - this.width;
		}
		if (this.top + this.height > Display.height) {
			this.top = Display.height - this.height;
		}
		if (this.left < 0) {
			this.left = 0;
		}
		if (this.top < 0) {
			this.top = 0;
		}
		int startX = this.left + (this.width - cols * (Button.buttonWidth + 4)) / 2 + 2;
		for (int i = 0; i < this.items.size(); i++) {
			((Button) this.items.get(i)).setBounds(startX + i % cols * (Button.buttonWidth + 4),
					this.top + titleHeight + 4 + i / cols * (Button.buttonHeight + 2), Button.buttonWidth, Button.buttonHeight);
		}
	}

	/** Keys: the arrows move through the buttons, fire presses the chosen one, the right soft key closes. */
	public final void tick() {
		int count = this.items.size();
		if (count == 0) {
			this.close();
			return;
		}
		int cols = this.columns < 1 ? 1 : this.columns;
		if (GameCanvas.isDirectionPressed(1)) {
			GameCanvas.clearDirectionKey(1);
			// Java's % keeps the sign, so count is added before the second %: selected 0, cols 2,
			// count 5 gives (-2 % 5 + 5) % 5 = 3.
			this.selected = ((this.selected - cols) % count + count) % count;
		} else if (GameCanvas.isDirectionPressed(3)) {
			GameCanvas.clearDirectionKey(3);
			// Moving down past the end wraps to the top and may change column: selected 4, cols 2,
			// count 5 gives 1.
			this.selected = (this.selected + cols) % count;
		} else if (cols > 1 && GameCanvas.isDirectionPressed(2)) {
			GameCanvas.clearDirectionKey(2);
			this.selected = (this.selected + count - 1) % count;
		} else if (cols > 1 && GameCanvas.isDirectionPressed(0)) {
			GameCanvas.clearDirectionKey(0);
			this.selected = (this.selected + 1) % count;
		} else if (GameCanvas.isAttackKeyHeld()) {
			GameCanvas.clearKey5And25();
			// Closing before press lets a button that opens a new list through show keep that list
			// active.
			this.close();
			((Button) this.items.get(this.selected)).press();
		} else if (GameCanvas.keyHeld[13]) {
			GameCanvas.clearKeyHeld(13);
			this.close();
		}
	}

	/** Pointer: a tap on a button presses it, a tap outside the list closes it. */
	public final void layout() {
		// Hit tests use the bounds for this frame's columns and screen size.
		this.arrange();
		for (int i = 0; i < this.items.size(); i++) {
			Button button = (Button) this.items.get(i);
			if (GameCanvas.isTapInRect(button.x, button.y, button.width, button.height)) {
				this.close();
				button.press();
				return;
			}
		}
		if (GameCanvas.tapped[0] && !GameCanvas.isTapInRect(this.left, this.top, this.width, this.height)) {
			// The tap is cleared so the screen underneath does not act on it too.
			GameCanvas.clearKeyState(0);
			this.close();
		}
	}

	public final void drawOverlay(Canvas2 g) {
		this.arrange();
		Hud.drawTiledPanel(g, this.left, this.top, this.width, this.height, false);
		Font.defaultFont.drawString(g, this.title, this.left + this.width / 2, this.top + 4, 2);
		for (int i = 0; i < this.items.size(); i++) {
			Button button = (Button) this.items.get(i);
			// The chosen button is only highlighted when there is no pointer; with a pointer
			// nothing is highlighted.
			button.hovered = !GameCanvas.hasPointerEvents && i == this.selected;
			button.draw(g, button.x, button.y);
		}
	}
}
