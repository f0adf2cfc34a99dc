package game2;

/**
 * The clan history tab of the clan screen GameCanvas.initializeMenus builds: the clan's record and
 * its requests from the list it is given, shown as the private messages are; confirmButton,
 * cancelButton and infoButton are offered for a request.
 */
public final class HistoryScreen extends ListScreen {

	public Button confirmButton;
	public Button cancelButton;
	public Button infoButton;

	public HistoryScreen(String title, ObjectList entries) {
		super(title, entries);
	}
}
