package game2;

/**
 * A numbered value: an item's stat bonus (id, value), a special line with its label (labelIndex,
 * id, value), an entry of the player's point list (id, value, fontStyle), or one entry of the
 * attribute table InventoryItem.itemDefs that the others' ids index (name, color, format).
 */
public final class Bonus {
	public short id;
	public short value;
	/** Which label InventoryItem.lookupLabel shows after the value. */
	public byte labelIndex;
	/** Font style the point list draws the entry with. */
	public byte fontStyle;
	public String name;
	public byte color;
	/** How InventoryItem.formatValue writes a value of this attribute. */
	public byte format;

	public Bonus(short id, short value) {
		this.id = id;
		this.value = value;
	}

	/**
	 * The constructors differ only in parameter types: a leading byte picks the labelled form, a
	 * trailing byte the point-list form.
	 */
	public Bonus(byte labelIndex, short id, short value) {
		this.labelIndex = labelIndex;
		this.id = id;
		this.value = value;
	}

	public Bonus(short id, short value, byte fontStyle) {
		this.id = id;
		this.value = value;
		this.fontStyle = fontStyle;
	}

	/**
	 * The byte id widens into the short field, so table entries carry ids from -128 to 127 only.
	 */
	public Bonus(byte id, String name, byte color, byte format) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.format = format;
	}
}
