package game2;

/**
 * A character the server sends whole (EntityEvents.handleNewEntity), held to be applied later
 * through GameCanvas.queueEvent rather than at once (Effects.update puts the character in the
 * world once its map is loaded): the character built from the packet and its two lists of
 * equipment records (ItemEvents.readCharacter; an entry is null where the record had no object),
 * which nothing reads.
 */
public final class EntityEvent {

	public Mob mob;
	/** The first list of equipment records, in the order they came. */
	public ObjectList firstItems;
	/** The second list of equipment records, in the order they came. */
	public ObjectList secondItems;

	/**
	 * The lists are kept as given, with no copy. Either one is empty when its count on the wire
	 * was zero or less.
	 */
	public EntityEvent(Mob mob, ObjectList firstItems, ObjectList secondItems) {
		this.mob = mob;
		this.firstItems = firstItems;
		this.secondItems = secondItems;
	}
}
