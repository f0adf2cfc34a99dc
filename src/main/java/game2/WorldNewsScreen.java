package game2;

/**
 * The world news tab of the messages screen GameCanvas.initializeClan builds: the world's messages
 * (World.party.entries), shown and chosen as the private messages are, with the same two buttons.
 */
public final class WorldNewsScreen extends BoxScreen {

	public WorldNewsScreen(String title, ObjectList entries) {
		super(title, entries);
	}
}
