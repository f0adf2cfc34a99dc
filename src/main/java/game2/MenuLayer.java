package game2;

import game2.main.Display;

/**
 * The world's game menu, one for the game (getMenu), which GameCanvas draws over the current
 * screen and gives the keys and the pointer while it is visible. The world's menu button (its left
 * soft key, world action 1) opens it with onEnter: it lists the entries of Ids.mainMenuItems that
 * lead somewhere in a column, and a press of one (onRelease carries it out) or of the back key,
 * or a tap outside it, closes it again.
 */
public final class MenuLayer extends GameScreen2 {

	public static boolean visible;

	private static MenuLayer menu;

	private ObjectList buttons = new ObjectList((byte) 0);
	private int selected;
	private int left;
	private int top;
	private int width;
	private int height;

	/**
	 * Built on the first call, and the same menu is reused after that.
	 */
	public static MenuLayer getMenu() {
		if (menu == null) {
			menu = new MenuLayer();
		}
		return menu;
	}

	/** The entries of Ids.mainMenuItems it offers: exit, clan, friends, messages, gifts. */
	private static final int[] ENTRIES = { 6, 8, 9, 11, 13 };

	/** Opens the menu over the current screen; the clan entry only for a member of a clan. */
	public final void onEnter() {
		this.buttons = new ObjectList((byte) 0);
		for (int i = 0; i < ENTRIES.length; i++) {
			// Entry 8 (clan) is left out while the player has no clan entry, so at least four
			// buttons always remain.
			if (ENTRIES[i] != 8 || Effects.player.entry != null) {
				this.buttons.add(new Button(Ids.mainMenuItems[ENTRIES[i]], ENTRIES[i], this));
			}
		}
		// The panel is 10 pixels wider than a button on each side, with rows of button height plus
		// 2. With 3 buttons 30 high it is 3 * 32 + 8 = 104 pixels tall.
		this.width = Button.buttonWidth + 20;
		this.height = this.buttons.size() * (Button.buttonHeight + 2) + 8;
		this.left = Display.centerX - this.width / 2;
		this.top = Display.centerY - this.height / 2;
		for (int i = 0; i < this.buttons.size(); i++) {
			((Button) this.buttons.get(i)).setBounds(this.left + 10, this.top + 4 + i * (Button.buttonHeight + 2), Button.buttonWidth, Button.buttonHeight);
		}
		this.selected = 0;
		// Input is cleared so the key or tap that opened the menu does not also act inside it.
		GameCanvas.clearAllInput();
		visible = true;
	}

	/**
	 * Exit logs out (world action 4); the clan opens the clan tabs; friends asks the server for the
	 * friends list (sendSelection 3, the tab request the HUD's buttons send; the answer opens it);
	 * messages opens the tab of the line the ticker shows; gifts opens the system tab.
	 */
	public final void onRelease(int action, int value) {
		switch (action) {
			case 6:
				GameCanvas.world.onRelease(4, 0);
				break;
			case 8:
				// The clan tabs open on their first tab, over the world.
				GameCanvas.stateTrade.selectedIndex = 0;
				GameCanvas.stateTrade.open(GameCanvas.world);
				break;
			case 9:
				MessageSender.getInstance().sendSelection((byte) 3);
				break;
			case 11:
				Effects.hud.openChatTab();
				break;
			case 13:
				// Gifts opens the menu state on tab index 2.
				GameCanvas.stateMenu.selectedIndex = 2;
				GameCanvas.stateMenu.open(GameCanvas.world);
				break;
		}
	}

	private static void close() {
		visible = false;
	}

	/** Keys: up and down move through the buttons, fire presses one, the right soft key closes. */
	public final void activate() {
		if (GameCanvas.isDirectionPressed(1)) {
			GameCanvas.clearDirectionKey(1);
			// Adding the size before subtracting keeps the index from going negative: from 0 of 5
			// buttons it wraps to 4.
			this.selected = (this.selected + this.buttons.size() - 1) % this.buttons.size();
		} else if (GameCanvas.isDirectionPressed(3)) {
			GameCanvas.clearDirectionKey(3);
			this.selected = (this.selected + 1) % this.buttons.size();
		} else if (GameCanvas.isAttackKeyHeld()) {
			GameCanvas.clearKey5And25();
			// The menu is hidden before the press, so the entry's action runs with the menu
			// already closed.
			close();
			((Button) this.buttons.get(this.selected)).press();
		} else if (GameCanvas.keyHeld[13]) {
			GameCanvas.clearKeyHeld(13);
			close();
		}
	}

	/** Pointer: a tap on a button presses it, a tap outside the menu closes it. */
	public final void updateWidgets() {
		for (int i = 0; i < this.buttons.size(); i++) {
			Button button = (Button) this.buttons.get(i);
			// The first button hit wins and ends this frame's pointer handling.
			if (GameCanvas.isTapInRect(button.x, button.y, button.width, button.height)) {
				close();
				button.press();
				return;
			}
		}
		// A tap inside the panel but between buttons does nothing and leaves the menu open.
		if (GameCanvas.tapped[0] && !GameCanvas.isTapInRect(this.left, this.top, this.width, this.height)) {
			GameCanvas.clearKeyState(0);
			close();
		}
	}

	public final void draw(Canvas2 g) {
		Hud.drawTiledPanel(g, this.left, this.top, this.width, this.height, false);
		for (int i = 0; i < this.buttons.size(); i++) {
			Button button = (Button) this.buttons.get(i);
			// The keyboard highlight is shown only on phones without a pointer.
			button.hovered = !GameCanvas.hasPointerEvents && i == this.selected;
			button.draw(g, button.x, button.y);
		}
	}
}
