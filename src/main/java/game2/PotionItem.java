package game2;

import java.io.DataInputStream;

/**
 * A quest item (item type 6). The quest item table the server sends ("dataQuestItem") fills
 * InventoryItem.iconCache with one template per item id; items in the bag copy their template.
 */
public final class PotionItem extends InventoryItem {

	public PotionItem(byte type, short itemId, short serial) {
		super(type, itemId, serial);
	}

	/** Sets what a quest item shows, from its template. */
	public final void initGem(short templateId, String name, short tint, String effectText, String description,
			byte category, int quantity, int minDamage, int maxDamage) {
		this.templateId = templateId;
		this.name = name;
		this.tint = tint;
		this.effectText = effectText;
		this.description = description;
		this.category = category;
		// Narrowed to short: values outside -32768 to 32767 wrap.
		this.quantity = (short) quantity;
		this.minDamage = minDamage;
		this.maxDamage = maxDamage;
	}

	/**
	 * Reads the quest item table: a short count, then per item its id (short), name, effect text
	 * and description (UTF) and icon (short) and category (byte). A null stream requests the table
	 * (code 6) instead. With save set, the table's version is logged once all is read.
	 */
	public static void load(DataInputStream dis, boolean save) {
		if (dis == null) {
			MessageSender.getInstance().sendCode((byte) 6);
			return;
		}
		try {
			short count = dis.readShort();
			// A count of 0 or less reads no items but still marks the table as loaded.
			for (int i = 0; i < count; i++) {
				short itemId = dis.readShort();
				String name = dis.readUTF();
				String effectText = dis.readUTF();
				String description = dis.readUTF();
				// The icon short is what initGem stores as templateId.
				short templateId = dis.readShort();
				byte category = dis.readByte();
				PotionItem template = new PotionItem((byte) 6, itemId, (short) 0);
				template.initGem(templateId, name, (short) 0, effectText, description, category, 0, 0, 0);
				// Templates are locked; tint and the three numbers are 0.
				template.locked = true;
				// Keyed by the decimal id, so a later entry with the same id replaces an earlier
				// one.
				InventoryItem.iconCache.put(new StringBuffer().append(itemId).toString(), template);
			}
			// Set only after the whole table is read; an exception partway leaves the earlier
			// items in the cache and this flag unset.
			MessageSender.getInstance().checklist[6] = true;
			if (save) {
				Logger.log(MessageSender.dataVersion6, "verdataQuestItem");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
