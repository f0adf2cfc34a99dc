package game2;

import game2.main.Display;

/**
 * The shop tab (tab type 7) GameCanvas.initializeShop adds to the bag and character screen: the
 * goods on sale of the player ownerId, a grid of item icons, the one chosen with the finger or the
 * arrow keys named in the detail panel. A stranger's shop, which the server opens, is the same tab
 * beside the player's bag. open takes the owner's goods list; it stays the owner's, so the
 * server's updates to it show at once. Its buttons (offer) send the player shop's requests
 * (MessageSender.sendMarket*).
 */
public final class ShopScreen extends ListMenu {

	/** The player whose goods these are, -1 when there was no player. */
	public int ownerId;

	private ObjectList goods = new ObjectList((byte) 0);
	private int chosen;

	/** The buttons offered (offer), those laid out (or the side button standing for them), and the bag's item whose price is being asked for. */
	ObjectList buttons = new ObjectList((byte) 0);
	private ObjectList shown = new ObjectList((byte) 0);
	private InventoryItem consigned;

	public ShopScreen(String title, int ownerId) {
		this.title = title;
		this.ownerId = ownerId;
		// Marks this tab as tab type 7, the shop.
		this.tickFlag = 7;
	}

	/** Looks the owner up and shows the goods it has on sale, from the first. */
	public final void open() {
		Mob owner = Mob.findMob(this.ownerId, (byte) 0);
		if (owner != null) {
			// The owner's list is kept itself, not a copy, so the server's changes to it show
			// without reopening.
			this.goods = owner.items;
		} else {
			// An owner that is not found gives an empty list, so select and draw always have a
			// list to read.
			this.goods = new ObjectList((byte) 0);
		}
		this.chosen = 0;
		this.offer();
	}

	/**
	 * Leaves no goods chosen, as a stranger's shop opens beside the player's own bag with no row
	 * chosen in either.
	 */
	public final void close() {
		// With -1 nothing is chosen, so draw marks no cell and shows no detail.
		this.chosen = -1;
		this.offer();
	}

	/**
	 * One's own shop offers to put up an item of the bag (consign), to stop selling the goods chosen
	 * and to take the coins the shop took (Config.killCount); another player's shop, to buy the
	 * goods chosen. Laid out under the panel, or on the soft keys; more than fit go behind the side
	 * button (1).
	 */
	private void offer() {
		ObjectList list = new ObjectList((byte) 0);
		// Before the player exists, no shop counts as one's own, so only buying can be offered.
		boolean own = Effects.player != null && this.ownerId == Effects.player.mobId;
		if (own) {
			list.add(new Button(Ids.consign, 2, this));
		}
		// The second button appears only when goods sit at the chosen index: stop selling (3) in
		// one's own shop, buy (5) in another's.
		if (this.goods.get(this.chosen) != null) {
			list.add(new Button(own ? Ids.stopSelling : Ids.buy, own ? 3 : 5, this));
		}
		if (own && Config.killCount > 0) {
			list.add(new Button(Ids.receiveCoin, 4, this));
		}
		this.buttons = list;
		// Both soft keys are cleared first, so a button from the previous choice is not left
		// behind when fewer are offered.
		this.firstWidget = null;
		this.thirdWidget = null;
		// When more buttons are offered than layoutMode allows, only the side button is laid out,
		// and its action 1 shows the full list in the overlay.
		if (list.size() > ListMenu.layoutMode) {
			list = new ObjectList((byte) 0);
			list.add(this.sideButton);
		}
		for (int i = 0; i < list.size(); i++) {
			Button button = (Button) list.get(i);
			// With a pointer the buttons are placed in the panel. Without one, the first goes on
			// the first soft key and the next on the third.
			if (GameCanvas.hasPointerEvents) {
				ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, ListMenu.contentWidth, button, i, ListMenu.layoutMode, list.size());
			} else if (i == 0) {
				this.firstWidget = button;
			} else {
				this.thirdWidget = button;
			}
		}
		// shown holds what updateWidgets and draw go through, while buttons keeps every button
		// offered, for the overlay.
		this.shown = list;
	}

	public final void onRelease(int action, int value) {
		super.onRelease(action, value);
		// Read before the action is checked, so actions 3 and 5 act on the goods chosen when the
		// button is released.
		InventoryItem chosenGoods = (InventoryItem) this.goods.get(this.chosen);
		if (action == 1) {
			GameCanvas.overlayLayer.show(this.buttons, this.title);
		} else if (action == 2) {
			// The bag's tradable items to choose from; the one chosen (6) gets its price asked for (7).
			ObjectList items = new ObjectList((byte) 0);
			for (int i = 0; i < Config.itemList.size(); i++) {
				InventoryItem item = (InventoryItem) Config.itemList.get(i);
				if (item != null && item.hidden) {
					// Each button carries the item's index in Config.itemList as its value, and
					// action 6 reads the item back by that index.
					items.add(new Button(item.name, 6, i, this));
				}
			}
			if (items.size() == 0) {
				GameCanvas.showMessage(Ids.noItemToSell);
			} else {
				GameCanvas.showListMessage(Ids.consign, items);
			}
		} else if (action == 6) {
			this.consigned = (InventoryItem) Config.itemList.get(value);
			// Confirming the price raises action 7, whose value is sent as the price. The item
			// waits in consigned until then.
			GameCanvas.dialogScreen = GameCanvas.createHeroWithText(Ids.enterSellPrice, new Button(Ids.ok, 7, 0, this), true, Ids.priceRange, 8);
		} else if (action == 7 && this.consigned != null) {
			MessageSender.getInstance().sendMarketOffer(value, this.consigned.type, this.consigned.serial);
		} else if (action == 3 && chosenGoods != null) {
			MessageSender.getInstance().sendMarketCancel(chosenGoods.serial);
		} else if (action == 4) {
			MessageSender.getInstance().fansub();
		} else if (action == 5 && chosenGoods != null) {
			// Serial, quantity and price are sent as the chosen goods show them at this moment.
			MessageSender.getInstance().sendMarketTrade(chosenGoods.serial, chosenGoods.quantity, chosenGoods.price);
		}
	}

	public final void activate() {
		super.activate();
		for (int direction = 0; direction < 4; direction++) {
			if (GameCanvas.isDirectionPressed(direction)) {
				GameCanvas.clearDirectionKey(direction);
				// 0 right, 1 up, 2 left, 3 down.
				int step = direction == 0 ? 1 : direction == 2 ? -1 : direction == 1 ? -ListMenu.columnCount : ListMenu.columnCount;
				this.select(this.chosen + step);
			}
		}
	}

	public final void updateWidgets() {
		super.updateWidgets();
		// The same cell step that draw uses, so a tapped column and row match the drawn grid.
		int cell = ListMenu.itemWidth + ListMenu.spacing;
		if (GameCanvas.isTapInRect(ListMenu.leftX, ListMenu.topY, ListMenu.columnCount * cell, ListMenu.innerHeight)) {
			int column = (GameCanvas.touchX[0] - ListMenu.leftX) / cell;
			// The grid does not scroll, so the row counts from the top of the inner area.
			int row = (GameCanvas.touchY[0] - ListMenu.topY) / cell;
			this.select(row * ListMenu.columnCount + column);
		}
		for (int i = 0; i < this.shown.size(); i++) {
			((Button) this.shown.get(i)).update();
		}
	}

	/** Chooses the goods at index, if there are any there. */
	private void select(int index) {
		if (index >= 0 && index < this.goods.size()) {
			this.chosen = index;
			this.offer();
		}
	}

	public final void draw(Canvas2 g) {
		super.draw(g);
		int cell = ListMenu.itemWidth + ListMenu.spacing;
		g.setClip(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight);
		for (int i = 0; i < this.goods.size(); i++) {
			InventoryItem item = (InventoryItem) this.goods.get(i);
			int x = ListMenu.leftX + ListMenu.spacing + i % ListMenu.columnCount * cell;
			int y = ListMenu.topY + ListMenu.spacing + i / ListMenu.columnCount * cell;
			if (item != null) {
				item.draw(g, x, y, ListMenu.itemWidth, true, false);
			}
			if (i == this.chosen) {
				g.setColor(0xFFFFFF);
				g.drawRect(x, y, ListMenu.itemWidth - 1, ListMenu.itemWidth - 1);
			}
		}
		g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
		// The laid-out buttons are drawn only with a pointer and only while canOpenMenu allows it.
		for (int i = 0; GameCanvas.hasPointerEvents && GameCanvas.canOpenMenu() && i < this.shown.size(); i++) {
			Button button = (Button) this.shown.get(i);
			button.draw(g, button.x, button.y);
		}
		if (this.chosen >= 0 && this.chosen < this.goods.size()) {
			InventoryItem item = (InventoryItem) this.goods.get(this.chosen);
			if (item != null) {
				Font.defaultFont.drawString(g, item.name, ListMenu.buttonX + 3, ListMenu.buttonY + 3, 0);
				// A quantity of one shows no count line, and the price line keeps its place two
				// lines down either way.
				if (item.quantity > 1) {
					Font.defaultFont.drawString(g, "x" + item.quantity, ListMenu.buttonX + 3, ListMenu.buttonY + 3 + GameCanvas.lineHeight, 0);
				}
				Font.defaultFont.drawString(g, new StringBuffer().append(Ids.withPrice).append(" ").append(item.price).toString(), ListMenu.buttonX + 3, ListMenu.buttonY + 3 + 2 * GameCanvas.lineHeight, 0);
			}
		}
	}
}
