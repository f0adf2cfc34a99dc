package game2;

import game2.main.Display;

/**
 * The shop tab (tab type 7) GameCanvas.initializeShop adds to the bag and character screen: the
 * goods on sale of the player ownerId, a grid of item icons, the one chosen with the finger or the
 * arrow keys named in the detail panel. A stranger's shop, which the server opens, is the same tab
 * beside the player's bag. open takes the owner's goods list; it stays the owner's, so the
 * server's updates to it show at once.
 */
public final class ShopScreen extends ListMenu {

	/** The player whose goods these are, -1 when there was no player. */
	public int ownerId;

	private ObjectList goods = new ObjectList((byte) 0);
	private int chosen;

	public ShopScreen(String title, int ownerId) {
		this.title = title;
		this.ownerId = ownerId;
		this.tickFlag = 7;
	}

	/** Looks the owner up and shows the goods it has on sale, from the first. */
	public final void open() {
		Mob owner = Mob.findMob(this.ownerId, (byte) 0);
		if (owner != null) {
			this.goods = owner.items;
		} else {
			this.goods = new ObjectList((byte) 0);
		}
		this.chosen = 0;
	}

	/**
	 * Leaves no goods chosen, as a stranger's shop opens beside the player's own bag with no row
	 * chosen in either.
	 */
	public final void close() {
		this.chosen = -1;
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
		int cell = ListMenu.itemWidth + ListMenu.spacing;
		if (GameCanvas.isTapInRect(ListMenu.leftX, ListMenu.topY, ListMenu.columnCount * cell, ListMenu.innerHeight)) {
			int column = (GameCanvas.touchX[0] - ListMenu.leftX) / cell;
			int row = (GameCanvas.touchY[0] - ListMenu.topY) / cell;
			this.select(row * ListMenu.columnCount + column);
		}
	}

	/** Chooses the goods at index, if there are any there. */
	private void select(int index) {
		if (index >= 0 && index < this.goods.size()) {
			this.chosen = index;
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
		if (this.chosen >= 0 && this.chosen < this.goods.size()) {
			InventoryItem item = (InventoryItem) this.goods.get(this.chosen);
			if (item != null) {
				Font.defaultFont.drawString(g, item.name, ListMenu.buttonX + 3, ListMenu.buttonY + 3, 0);
				if (item.quantity > 1) {
					Font.defaultFont.drawString(g, "x" + item.quantity, ListMenu.buttonX + 3, ListMenu.buttonY + 3 + GameCanvas.lineHeight, 0);
				}
				Font.defaultFont.drawString(g, new StringBuffer().append(Ids.withPrice).append(" ").append(item.price).toString(), ListMenu.buttonX + 3, ListMenu.buttonY + 3 + 2 * GameCanvas.lineHeight, 0);
			}
		}
	}
}
