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
}
