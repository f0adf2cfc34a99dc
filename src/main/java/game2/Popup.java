package game2;

/**
 * A tab of message blocks: the clan's messages in the list GameCanvas.initializeMenus builds, and
 * the window of a conversation with one player, which Effects.openChatWindow opens on the
 * conversation's lines. setMode tells the conversation how it stands: 1 when a message has come
 * that is not read yet, 3 once its window shows it. Its line takes the keys typed (GameState.onTick);
 * Enter or fire sends the line (MessageSender.sendChat): to the partner on channel 3, to the clan on 2.
 */
public final class Popup extends ListScreen {

	/** The player the conversation is with, -1 for the clan's messages. */
	public int partnerId = -1;

	/** The line being typed, under the messages. */
	public MenuOption field = new MenuOption(Ids.message, 0, 0, 0);

	public Popup(String title, ObjectList lines) {
		super(title, lines);
	}

	public Popup(String title, int partnerId, ObjectList lines) {
		super(title, lines);
		this.partnerId = partnerId;
	}

	public final void onTick(int key) {
		// Focus and the 70-character limit are set again on every key, before the key is handled.
		this.field.setFocus(true);
		this.field.setMaxLength(70);
		// Every other key edits the line; 10 or -5 with an empty line sends nothing.
		if (key != 10 && key != -5) {
			this.field.handleKey(key);
		} else if (this.field.getText().length() > 0) {
			if (this.partnerId >= 0) {
				// The window's title goes out with the partner's id.
				MessageSender.getInstance().sendChat(this.field.getText(), (byte) 3, this.title, this.partnerId);
			} else {
				MessageSender.getInstance().sendChat(this.field.getText(), (byte) 2, "", 0);
			}
			// The line is emptied only after a send.
			this.field.clear();
		}
	}

	public final void draw(Canvas2 g) {
		super.draw(g);
		this.field.x = ListMenu.leftX;
		// Set on every draw, after super.draw, so the field sits on the bottom edge of the inner
		// area and is drawn over the list.
		this.field.y = ListMenu.topY + ListMenu.innerHeight - this.field.height;
		this.field.width = ListMenu.innerWidth;
		this.field.draw(g);
	}

	/** Marks the conversation with partnerId unread (mode 1) or read (mode 3). */
	public final void setMode(int mode) {
		PageRecord page = Config.findPage(this.partnerId);
		// Where no page is found nothing changes, and modes other than 1 and 3 change nothing.
		if (page == null) {
			return;
		}
		if (mode == 1) {
			page.unread = true;
		} else if (mode == 3) {
			page.unread = false;
		}
	}
}
