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
}
