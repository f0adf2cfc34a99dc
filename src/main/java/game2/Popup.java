package game2;

/**
 * A tab of message blocks: the clan's messages in the list GameCanvas.initializeMenus builds, and
 * the window of a conversation with one player, which Effects.openChatWindow opens on the
 * conversation's lines. setMode tells the conversation how it stands: 1 when a message has come
 * that is not read yet, 3 once its window shows it.
 */
public final class Popup extends ListScreen {

	/** The player the conversation is with, -1 for the clan's messages. */
	public int partnerId = -1;

	public Popup(String title, ObjectList lines) {
		super(title, lines);
	}

	public Popup(String title, int partnerId, ObjectList lines) {
		super(title, lines);
		this.partnerId = partnerId;
	}

	/** Marks the conversation with partnerId unread (mode 1) or read (mode 3). */
	public final void setMode(int mode) {
		PageRecord page = Config.findPage(this.partnerId);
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
