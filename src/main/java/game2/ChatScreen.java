package game2;

import game2.main.Display;

/**
 * The picker a gem opens to choose the equipment it is set in (Potion.onStateChange, for the gem
 * kinds; the other copies call it targetPicker and selector, and name the screen QuestScreen and
 * IntroScreen): the title over the names of the player's equipment that fits. Up and down or a
 * tap choose one, the choose button asks the server to set the gem in it (MessageSender.sendRange,
 * the gem's serial and the equipment's serial) and goes back, the back button only goes back.
 */
public final class ChatScreen extends GameScreen2 {

	private InventoryItem gem;
	private String title = "";
	private ObjectList items = new ObjectList();
	private int chosen;

	public ChatScreen() {
		this.firstWidget = new Button(Ids.choose, 1, this);
		this.secondWidget = new Button(Ids.back, 0, this);
	}

	/** Shows items (InventoryItem each) under title to set gem in; closing goes back to back. */
	public final void show(GameScreen2 back, InventoryItem gem, String title, ObjectList items) {
		this.gameScreen = back;
		this.gem = gem;
		this.title = title;
		this.items = items;
		this.chosen = 0;
		this.onEnter();
	}

	/** Action 1 (choose) sends the chosen item; both buttons go back. */
	public final void onRelease(int action, int value) {
		if (action == 1) {
			MessageSender.getInstance().sendRange(this.gem.serial, ((InventoryItem) this.items.get(this.chosen)).serial);
		}
		this.gameScreen.onEnter();
	}

	/** Rows that fit between the title and the soft keys. */
	private int visibleRows() {
		int rows = (Display.screenHeight - 8 - Font.defaultFont.lineHeight() - Button.buttonHeight) / (Font.defaultFont.lineHeight() + 2);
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
		} else if (GameCanvas.isDirectionPressed(3) && this.chosen < this.items.size() - 1) {
			this.chosen++;
		}
		GameCanvas.clearDirectionKey(1);
		GameCanvas.clearDirectionKey(3);
	}

	public final void updateWidgets() {
		super.updateWidgets();
		int rowHeight = Font.defaultFont.lineHeight() + 2;
		int top = 8 + Font.defaultFont.lineHeight();
		if (GameCanvas.isTapInRect(0, top, Display.screenWidth, this.visibleRows() * rowHeight)) {
			int row = this.firstRow() + (GameCanvas.touchY[0] - top) / rowHeight;
			if (row < this.items.size()) {
				this.chosen = row;
			}
		}
	}

	public final void draw(Canvas2 g) {
		g.fillRectColor(0, 0, Display.screenWidth, Display.screenHeight, -15463396);
		int lineHeight = Font.defaultFont.lineHeight();
		Font.defaultFont.drawString(g, this.title, Display.centerX, 4, 2);
		int first = this.firstRow();
		for (int i = first; i < this.items.size() && i < first + this.visibleRows(); i++) {
			int y = 8 + lineHeight + (i - first) * (lineHeight + 2);
			if (i == this.chosen) {
				g.fillRectColor(0, y, Display.screenWidth, lineHeight + 2, 0x6D4C2F);
			}
			Font.defaultFont.drawString(g, ((InventoryItem) this.items.get(i)).name, 4, y + 1, 0);
		}
		super.draw(g);
	}
}
