package game2;

import game2.main.Display;

/**
 * A screen of tabs: GameCanvas keeps four (the bag and character tabs, the clan tabs, the
 * messages tabs and one more) and fills each with a list of ListMenu tabs. It draws the tab
 * strip (ListMenu.drawList: the tabs down the left of the panel, the chosen one's title above it
 * and, with a pointer, the close icon) and the chosen tab, and drives that tab each frame. While
 * the keys are on the strip (GameScreen2 state 0) up and down choose a tab and right goes into it;
 * a tab hands the keys back by setting state 0. A tap on a tab chooses it. Closing is the tabs'
 * own: their close button (the right soft key, or the close icon) goes back to gameScreen.
 * Over the chosen tab it draws and drives the first kind 2 confirm bar (ItemMenu.subMenus).
 */
public class GameState extends GameScreen2 {

	/**
	 * Set when something the tabs show has changed (the skills, the skill bar or a player's items,
	 * or the tabs themselves); the tab shown is made afresh (reset) at the next update.
	 */
	public static boolean changed;

	/** The tabs, in the order they are shown. */
	public ObjectList entries = new ObjectList((byte) 0);

	/** The tab shown, an index into entries. */
	public int selectedIndex;

	/** Shows these tabs in place of the ones before. */
	public final void setList(ObjectList list) {
		this.entries = list;
		// selectedIndex is kept as it is, so it must still be an index into the new list.
		changed = true;
	}

	/**
	 * Shows these tabs, at the tab selectedIndex; closing them goes back to back. The bag among them
	 * is the bag alone (layout 0), as a shop or the warehouse beside it (state2) left it otherwise.
	 */
	public final void open(GameScreen2 back) {
		GameCanvas.bagMenu.layout = 0;
		this.gameScreen = back;
		this.onEnter();
	}

	/** Shows this screen, the tab selectedIndex made ready to be shown; a waiting notice goes. */
	public void onEnter() {
		GameCanvas.clearOverlayIfClosed();
		super.onEnter();
		this.tab().reset();
	}

	private ListMenu tab() {
		// Needs a non-empty entries and selectedIndex within it; the cast takes every entry for a
		// ListMenu.
		return (ListMenu) this.entries.get(this.selectedIndex);
	}

	private void choose(int index) {
		this.selectedIndex = index;
		this.tab().reset();
	}

	public void draw(Canvas2 g) {
		g.fillRectColor(0, 0, Display.screenWidth, Display.screenHeight, -15463396);
		ListMenu.drawList(g, this.entries, this.selectedIndex, 0);
		this.tab().draw(g);
		ItemMenu.drawFirst(g, GameCanvas.messageBox.subMenus);
	}

	/** The chosen tab's update, after showing it afresh when what the tabs show has changed. */
	public void update() {
		if (changed) {
			changed = false;
			this.tab().reset();
		}
		this.tab().update();
		ItemMenu.updateAndPrune(GameCanvas.messageBox.subMenus);
	}

	/** A key typed goes to the chosen tab (a conversation's line). */
	public void onTick(int key) {
		this.tab().onTick(key);
	}

	public void activate() {
		if (GameScreen2.isState((byte) 0)) {
			if (GameCanvas.isDirectionPressed(1) || GameCanvas.isDirectionPressed(3)) {
				// Up adds size - 1 in place of subtracting 1, so the sum never goes negative and %
				// wraps. With 4 tabs, up from 0 gives (0 + 3) % 4 = 3, and down from 3 gives 4 % 4
				// = 0. An empty entries divides by zero.
				int step = GameCanvas.isDirectionPressed(1) ? this.entries.size() - 1 : 1;
				// Both are cleared before the tab's activate below runs, so the tab does not take
				// the same press too.
				GameCanvas.clearDirectionKey(1);
				GameCanvas.clearDirectionKey(3);
				this.choose((this.selectedIndex + step) % this.entries.size());
			} else if (GameCanvas.isDirectionPressed(0)) {
				// Cleared for the same reason: the tab, now holding the keys, must not also see
				// this right press.
				GameCanvas.clearDirectionKey(0);
				GameScreen2.setState((byte) 1);
			}
		}
		// Runs every frame, on the strip too, so a tab must check the state itself.
		this.tab().activate();
	}

	/** A tap on a tab of the strip (19 px apart, from 5 px below the panel's top) chooses it. */
	public void updateWidgets() {
		for (int i = 0; i < this.entries.size(); i++) {
			// Each tab is visibleRows wide, left of panelX, and 19 px tall. Tab 2 spans from
			// panelY + 43 to panelY + 62.
			if (GameCanvas.isTapInRect(ListMenu.panelX - ListMenu.visibleRows, ListMenu.panelY + i * 19 + 5, ListMenu.visibleRows, 19)) {
				GameScreen2.setState((byte) 0);
				this.choose(i);
			}
		}
		this.tab().updateWidgets();
	}
}
