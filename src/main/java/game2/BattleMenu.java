package game2;

/**
 * The goods an NPC offers, a tab the server opens beside the player's bag (ActionEvents): a grid
 * of the items, and for the chosen one a buy button. The five buy buttons are shared, all bound to
 * the newest menu; each carries the action of one kind of menu, the menu's type being its id. A
 * buy asks first, on a bar that sends the menu and the item's id (ItemMenu cases 5 to 7).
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

	/** The buy button of this kind of menu, for the item chosen (the one under the cursor). */
	public final ObjectList getItemList() {
		ObjectList buttons = new ObjectList((byte) 0);
		this.selectedItem = (InventoryItem) this.items.get(this.focusArea);
		Button[] shared = {primaryButton, secondaryButton, toggleButton, closeButton, helpButton};
		// primaryButton is the fallback when no shared button's id equals menuType; if that is
		// null too, the list stays empty.
		Button buy = primaryButton;
		for (int i = 0; i < shared.length; i++) {
			// The loop does not stop at a match, so the last matching button wins.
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
		// Actions below 2 are left to the base grid alone.
		if (item != null && action >= 2) {
			// A bar over the tabs asks; its button sends the menu and the item's id (ItemMenu 5), or,
			// for goods priced in coins (minDamage) and in gems (maxDamage), the one chosen (6, 7).
			ObjectList buttons = new ObjectList((byte) 0);
			String title = Ids.buyWith;
			// With both prices set the player picks the currency; otherwise the question names the
			// one price, coins first.
			if (item.minDamage > 0 && item.maxDamage > 0) {
				buttons.add(new Button(Ids.coinUnit, 6, this));
				buttons.add(new Button(Ids.gemUnit, 7, this));
			} else {
				title = new StringBuffer().append(Ids.wantBuy).append(" ").append(item.name).append(" ").append(Ids.withPrice).append(" ")
						.append(item.minDamage > 0 ? item.minDamage + " " + Ids.coinUnit : item.maxDamage + " " + Ids.gemUnit).append("?").toString();
				buttons.add(new Button(Ids.buy, 5, this));
			}
			GameCanvas.showTargetList(title, item, this.menuId, buttons);
		}
	}
}
