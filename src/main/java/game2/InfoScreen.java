package game2;

import game2.main.GameMidlet;

/**
 * The box the login menu's info item opens over the screen (GameMenu, action 8, which sets it as
 * GameCanvas.overlay): the game's name and version, with a close button.
 */
public final class InfoScreen extends MessageBox {

	/** Fills the box with the game's name and version. */
	public final void open() {
		// The empty list leaves the box with just this text: the name, one space, then the
		// version.
		showItems(new StringBuffer().append(GameMidlet.appName).append(' ').append(GameMidlet.clientVersion).toString(), new ObjectList((byte) 0), true);
	}
}
