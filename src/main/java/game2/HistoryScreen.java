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

	/**
	 * For the chosen request's player: confirmButton takes the player in (sendCommand 0, as an
	 * invitation), cancelButton refuses (sendEventAction 24), infoButton asks for the player's
	 * information (sendEventAction 23).
	 */
	public final void onRelease(int index, int type) {
		// Nothing is sent unless a request is chosen and carries a popup. Indices 2, 3 and 4 are
		// the three request buttons.
		if (currentItem != null && currentItem.popup != null) {
			if (index == 2) {
				MessageSender.getInstance().sendCommand((byte) 0, "", currentItem.popup.id, (byte) 0);
			} else if (index == 3) {
				MessageSender.getInstance().sendEventAction((byte) 24, currentItem.popup.id);
			} else if (index == 4) {
				MessageSender.getInstance().sendEventAction((byte) 23, currentItem.popup.id);
			}
		}
		// Every release, including a request button's, still goes on to ListScreen after the
		// command is sent.
		super.onRelease(index, type);
	}
}
