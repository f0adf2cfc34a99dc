package game2;

/**
 * A screen of the game: the world, the login menu, the stage, the minimap and the tab containers.
 * GameCanvas draws the current one and drives it each frame through the Hud methods it inherits
 * (activate for keys, updateWidgets for the pointer, update, draw, onTick for a key press), and a
 * screen shows itself with onEnter. The screens share one camera and one input state: whether the
 * keys are in a tab's content (state 1 and up) or on its tab bar (state 0).
 */
public class GameScreen2 extends Hud {

	/** The camera the world and the stage are drawn through. */
	public static Camera camera;

	/** The screen that world action 2 opens. */
	public static GameScreen2 menuScreen;

	private static byte state;

	/** 1 for the event screens, which show the event currencies in the HUD. */
	public byte mode;

	/** The screen to go back to when this one is done. */
	public GameScreen2 gameScreen;

	public static boolean isState(byte value) {
		return state == value;
	}

	public static void setState(byte value) {
		state = value;
	}

	/** Makes this the screen GameCanvas draws and updates. */
	public void onEnter() {
		GameCanvas.currentScreen = this;
	}

	/** Shows this screen coming from previous, null when it is the first one. */
	public void onEnter(GameScreen2 previous) {
		this.gameScreen = previous;
		this.onEnter();
	}
}
