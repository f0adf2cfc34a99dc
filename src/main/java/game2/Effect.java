package game2;

/**
 * A timed effect: a skill's or an item's effect (id, value, and how long it lasts), or one entry
 * of the effect table InventoryItem.effectDefs that the others' ids are looked up in (name,
 * color, format).
 */
public final class Effect {
	public short id;
	public short value;
	public short duration;
	public String name;
	public byte color;
	/** How InventoryItem.formatValue writes the value of this effect. */
	public byte format;

	/**
	 * name, color and format stay unset for this kind of effect.
	 */
	public Effect(short id, short value, short duration) {
		this.id = id;
		this.value = value;
		this.duration = duration;
	}

	/**
	 * value and duration stay 0 for a table entry.
	 */
	public Effect(short id, String name, byte color, byte format) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.format = format;
	}
}
