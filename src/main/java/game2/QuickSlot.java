package game2;

/**
 * One slot of the player's skill bar (Config.quickSlots) or pet bar (Config.hotbarSlots),
 * holding a skill or an item, shown by the matching BattleScreen2 button.
 */
public final class QuickSlot {

	/** How many of Config.quickSlots are filled; after Config.assignSlot packs them, the next free index. */
	public static int count;

	/** The skill in this slot, or null. */
	public AttackSettings skill;

	/** The item in this slot, or null. */
	public InventoryItem item;

	/** Puts an item into this slot in place of whatever it held. */
	public final void setItem(InventoryItem item) {
		this.item = item;
		// Setting an item drops any skill, so this method never leaves a slot holding both.
		this.skill = null;
	}

	/** Empties this slot. */
	public final void clear() {
		this.item = null;
		this.skill = null;
	}

	/** Puts an item on the skill bar, unless a slot holds it already or the bar is full. */
	public static void assign(InventoryItem item) {
		for (int i = 0; i < Config.quickSlots.length; i++) {
			InventoryItem held = Config.quickSlots[i].item;
			// Items match by type and itemId together, not by being the same object.
			if (held != null && held.type == item.type && held.itemId == item.itemId) {
				return;
			}
		}
		// The item goes to index count, which is the first free slot once the bar is packed.
		Config.assignSlot(count, null, item);
	}

	/** Takes an item off every skill-bar slot holding it. */
	public static void unassign(InventoryItem item) {
		for (int i = 0; i < Config.quickSlots.length; i++) {
			InventoryItem held = Config.quickSlots[i].item;
			if (held != null && held.type == item.type && held.itemId == item.itemId) {
				Config.quickSlots[i].clear();
				BattleScreen2.skillButtons[i].clear();
				// count drops once for each slot cleared, so an item held in two slots lowers it
				// by two.
				count--;
				held.cacheFlag = false;
			}
		}
		Effects.hud.refresh();
	}
}
