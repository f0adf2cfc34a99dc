package game2;

import game2.main.Display;

/**
 * The picker a gem opens to choose the equipment it is set in (Potion.onStateChange, for the gem
 * kinds; the other copies call it targetPicker and selector, and name the screen QuestScreen and
 * IntroScreen): the title over the names of the player's equipment that fits. Up and down or a
 * tap choose one, the choose button asks the server to set the gem in it (MessageSender.sendRange,
 * the gem's serial and the equipment's serial) and goes back, the back button only goes back.
 */
public final class ChatScreen extends RowScreen {

	private InventoryItem gem;
	private String title = "";
	/**
	 * Empty, not null, so rows() works before show is called.
	 */
	private ObjectList items = new ObjectList();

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
		// Reset so the choice cannot point past the end of a shorter new list.
		this.chosen = 0;
		this.onEnter();
	}

	/** Action 1 (choose) sends the chosen item; both buttons go back. */
	public final void onRelease(int action, int value) {
		if (action == 1) {
			MessageSender.getInstance().sendRange(this.gem.serial, ((InventoryItem) this.items.get(this.chosen)).serial);
		}
		// Either button returns to the screen show was given.
		this.gameScreen.onEnter();
	}

	protected final int rows() {
		return this.items.size();
	}

	/** Below the title. */
	protected final int rowsTop() {
		// The title sits at y 4, so this leaves a 4 pixel gap below its line.
		return 8 + Font.defaultFont.lineHeight();
	}

	protected final void drawRow(Canvas2 g, int i, int y) {
		Font.defaultFont.drawString(g, ((InventoryItem) this.items.get(i)).name, 4, y + 1, 0);
	}

	public final void draw(Canvas2 g) {
		// The whole screen is covered, so the screen underneath does not show through.
		g.fillRectColor(0, 0, Display.screenWidth, Display.screenHeight, -15463396);
		Font.defaultFont.drawString(g, this.title, Display.centerX, 4, 2);
		this.drawRows(g);
		// Drawn last, so the buttons lie over the rows.
		super.draw(g);
	}
}
