package game2;

/**
 * The world news tab of the messages screen GameCanvas.initializeClan builds: the world's messages
 * (Effects.hud.entries), blocks shown and chosen as ListScreen shows them; a player's message offers
 * its two buttons (Payload.getItems).
 */
public final class WorldNewsScreen extends ListScreen {

	public WorldNewsScreen(String title, ObjectList entries) {
		super(title, entries);
	}

	/** For the chosen player's message: btnInfo asks for the player's information, btnMessage opens the conversation. */
	public final void onRelease(int index, int type) {
		// Only an entry with a popup (a player's message) answers buttons 2 and 3. Any other entry
		// goes straight to ListScreen.
		if (currentItem != null && currentItem.popup != null) {
			if (index == 2) {
				MessageSender.getInstance().sendEventAction((byte) 23, currentItem.popup.id);
			} else if (index == 3) {
				Effects.openChatWindow(currentItem.popup.id, currentItem.popup.name);
			}
		}
		// Runs after the button's action, for every index, so ListScreen still handles the
		// release.
		super.onRelease(index, type);
	}
}
