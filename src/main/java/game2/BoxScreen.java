package game2;

/**
 * The private messages tab, first of the messages screen GameCanvas.initializeClan builds: the
 * conversations it is given (Config.statusList, a PageRecord each, the latest first), a row each
 * with the partner's name, marked while the conversation is unread. btnInfo asks the server for
 * the partner's information and btnMessage opens the conversation's window
 * (Effects.openChatWindow). ActionEvents sets selected and calls layoutItems when a private
 * message has come; showing the tab clears the mark.
 */
public final class BoxScreen extends ScrollList {

	public Button btnInfo;
	public Button btnMessage;

	private ObjectList pages;

	/** The buttons laid out under the panel, with a pointer. */
	private ObjectList buttons = new ObjectList((byte) 0);

	public BoxScreen(String title, ObjectList pages) {
		super(title);
		iconIndex = 4;
		this.pages = pages;
	}

	public final void reset() {
		super.reset();
		layoutItems();
	}

	/** Fits the list to the conversations, and offers the buttons while there is one. */
	public final void layoutItems() {
		// Fitted before the early return, so the list matches even when no conversations remain.
		fit(pages.size());
		// Cleared first, so a list that has become empty offers no buttons left from an earlier
		// layout.
		firstWidget = null;
		thirdWidget = null;
		buttons.clear();
		if (pages.size() == 0) {
			return;
		}
		// With a pointer the buttons are laid out for tapping; otherwise keys reach them through
		// the widget slots.
		if (GameCanvas.hasPointerEvents) {
			buttons.add(layoutButton(panelX, panelY, panelWidth, panelHeight, -12, btnInfo, 0, layoutMode - 1, 2));
			buttons.add(layoutButton(panelX, panelY, panelWidth, panelHeight, -12, btnMessage, 2, layoutMode - 1, 2));
		} else {
			firstWidget = btnInfo;
			thirdWidget = btnMessage;
		}
	}

	protected final int rows() {
		return pages.size();
	}

	protected final void drawRow(Canvas2 g, int i, int y) {
		PageRecord page = (PageRecord) pages.get(i);
		Font.defaultFont.drawString(g, page.name, leftX + 5, y, 0);
		if (page.unread) {
			// One frame every six ticks: frameCounter 13 shows frame 2, taken modulo frameCount.
			doorSprite.draw(GameCanvas.frameCounter / 6 % doorSprite.frameCount, leftX + innerWidth - 8, y, 0, 0x11, g);
		}
	}

	public final void draw(Canvas2 g) {
		// Drawing the tab counts as showing it, which clears the mark ActionEvents sets.
		selected = false;
		super.draw(g);
		if (GameCanvas.hasPointerEvents && GameCanvas.canOpenMenu()) {
			for (int i = 0; i < buttons.size(); i++) {
				Button button = (Button) buttons.get(i);
				button.draw(g, button.x, button.y);
			}
		}
	}

	public final void updateWidgets() {
		super.updateWidgets();
		for (int i = 0; i < buttons.size(); i++) {
			((Button) buttons.get(i)).update();
		}
	}

	public void onRelease(int index, int type) {
		// chosen can point past a list that has shrunk, so the row is read only while in range.
		if (chosen < pages.size()) {
			PageRecord page = (PageRecord) pages.get(chosen);
			switch (index) {
				case 2:
					MessageSender.getInstance().sendEventAction((byte) 23, page.id);
					break;
				case 3:
					Effects.openChatWindow(page.id, page.name);
					break;
				default:
					break;
			}
		}
		// Reached whatever the index, and whether or not a row was chosen.
		super.onRelease(index, type);
	}
}
