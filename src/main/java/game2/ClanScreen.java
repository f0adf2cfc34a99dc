package game2;

/**
 * The system messages tab, the last of the messages screen GameCanvas.initializeClan builds: the
 * system's messages from the list it is given, shown as the private messages are, each block with
 * the items it brings; receiveButton is offered for a message that brings items.
 */
public final class ClanScreen extends ListScreen {

	public Button receiveButton;

	public ClanScreen(String title, ObjectList entries) {
		super(title, entries);
	}

	/** receiveButton asks the server for the items of the chosen message (MessageSender.sendQuery, its group). */
	public final void onRelease(int index, int type) {
		// Index 2 is receiveButton's; with no message chosen nothing is sent, but the base class
		// still handles the release.
		if (index == 2 && currentItem != null) {
			// The group id is cast to a byte, so only its low eight bits are sent.
			MessageSender.getInstance().sendQuery((byte) currentItem.groupId);
		}
		super.onRelease(index, type);
	}
}
