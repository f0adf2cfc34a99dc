package game2;

/**
 * The goods an NPC offers, a tab the server opens beside the player's bag (ActionEvents): a grid
 * of the items, and for the chosen one a buy button. The five buy buttons are shared, all bound to
 * the newest menu; each carries the action of one kind of menu, the menu's type being its id. A
 * buy asks first and then sends the action with the item and the menu (MessageBox.showPrompt).
 */
public final class BattleMenu extends InventoryGrid {

	public static Button primaryButton;
	public static Button secondaryButton;
	public static Button toggleButton;
	public static Button closeButton;
	public static Button helpButton;

	private byte menuType;
	private short menuId;

	public BattleMenu(String title, ObjectList items, byte menuType, short menuId) {
		super(title, items, items.size());
		this.menuType = menuType;
		this.menuId = menuId;
	}

	/** The buy button of this kind of menu, for the item chosen. */
	public final ObjectList getItemList() {
		ObjectList buttons = new ObjectList((byte) 0);
		Button[] shared = {primaryButton, secondaryButton, toggleButton, closeButton, helpButton};
		Button buy = primaryButton;
		for (int i = 0; i < shared.length; i++) {
			if (shared[i] != null && shared[i].id == this.menuType) {
				buy = shared[i];
			}
		}
		if (buy != null) {
			buttons.add(buy);
		}
		return buttons;
	}

	public final void onRelease(int action, int value) {
		super.onRelease(action, value);
		InventoryItem item = this.selectedItem;
		if (item != null && action >= 2) {
			GameCanvas.showPrompt(new StringBuffer().append(Ids.wantBuy).append(" ").append(item.name).append(" ").append(Ids.withPrice)
					.append(" ").append(item.price).append("?").toString(), item, this.menuId, (byte) action);
		}
	}
}
