package game2;

import game2.main.Display;

/**
 * The world's action menu, one for the game (getMenu), which GameCanvas draws over the current
 * screen and gives the keys and the pointer while it is visible. The world's menu button opens it
 * with onEnter: it lists the world's action buttons in a column, and a press of one (the world
 * carries the action out) or of the back key, or a tap outside it, closes it again.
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

	public static MenuLayer getMenu() {
		if (menu == null) {
			menu = new MenuLayer();
		}
		return menu;
	}

	/** Opens the menu over the current screen, with the world's action buttons. */
	public final void onEnter() {
		Effects world = GameCanvas.world;
		this.buttons = new ObjectList((byte) 0);
		this.buttons.add(world.menuPartyButton);
		this.buttons.add(world.menuInventoryButton);
		this.buttons.add(world.menuSkillsButton);
		this.buttons.add(world.menuMapButton);
		this.buttons.add(world.menuChatButton);
		this.buttons.add(world.menuHelpButton);
		this.buttons.add(world.menuQuestButton);
		this.buttons.add(world.menuMailButton);
		this.buttons.add(world.menuSettingsButton);
		this.width = Button.buttonWidth + 20;
		this.height = this.buttons.size() * (Button.buttonHeight + 2) + 8;
		this.left = Display.centerX - this.width / 2;
		this.top = Display.centerY - this.height / 2;
		for (int i = 0; i < this.buttons.size(); i++) {
			((Button) this.buttons.get(i)).setBounds(this.left + 10, this.top + 4 + i * (Button.buttonHeight + 2), Button.buttonWidth, Button.buttonHeight);
		}
		this.selected = 0;
		GameCanvas.clearAllInput();
		visible = true;
	}

	private static void close() {
		visible = false;
	}

	/** Keys: up and down move through the buttons, fire presses one, the right soft key closes. */
	public final void activate() {
		if (GameCanvas.isDirectionPressed(1)) {
			GameCanvas.clearDirectionKey(1);
			this.selected = (this.selected + this.buttons.size() - 1) % this.buttons.size();
		} else if (GameCanvas.isDirectionPressed(3)) {
			GameCanvas.clearDirectionKey(3);
			this.selected = (this.selected + 1) % this.buttons.size();
		} else if (GameCanvas.isAttackKeyHeld()) {
			GameCanvas.clearKey5And25();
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
			if (GameCanvas.isTapInRect(button.x, button.y, button.width, button.height)) {
				close();
				button.press();
				return;
			}
		}
		if (GameCanvas.tapped[0] && !GameCanvas.isTapInRect(this.left, this.top, this.width, this.height)) {
			GameCanvas.clearKeyState(0);
			close();
		}
	}

	public final void draw(Canvas2 g) {
		Hud.drawTiledPanel(g, this.left, this.top, this.width, this.height, false);
		for (int i = 0; i < this.buttons.size(); i++) {
			Button button = (Button) this.buttons.get(i);
			button.hovered = !GameCanvas.hasPointerEvents && i == this.selected;
			button.draw(g, button.x, button.y);
		}
	}
}
