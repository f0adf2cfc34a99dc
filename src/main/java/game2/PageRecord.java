package game2;

/**
 * A player as the lists know them, by id: a member of the clan (ServerEntry.pages), with name,
 * level, role (state) and contribution (value), and the figure drawn beside the messages; a
 * conversation (Config.statusList), whose message lines are kept in lines; and the entries of a
 * ranking, which carry a kind, an amount and the key they are sorted by.
 */
public final class PageRecord {

	public int id;
	/**
	 * Starts as "", so nothing reads a null name before setInfo.
	 */
	public String name = "";
	public short level;

	/** The role in the clan: 0 chief, 1 deputy, and so on. */
	public byte state;

	public int value;
	public byte kind;
	public int amount;
	public short sortKey;

	/** A ranking row drawn with the brighter band (BattleScreen2.drawRanking); nothing sets it. */
	public boolean highlighted;

	/** The Payload lines of the conversation with this player. */
	public ObjectList lines = new ObjectList((byte) 0);

	/** A message came since the conversation was last opened. */
	public boolean unread;

	/** The player's figure, dressed by setExtra. */
	public Mob item;

	/**
	 * Only id is set; name is "", the numbers are 0 and lines is empty until filled.
	 */
	public PageRecord(int id) {
		this.id = id;
	}

	public final void setInfo(String name, short level, byte state, int value) {
		this.name = name;
		this.level = level;
		this.state = state;
		this.value = value;
	}

	/** Dresses the player's figure in the six parts given, in the order Mob.setParts takes them. */
	public final void setExtra(short head, short leg, short body, short weapon, short back, short hat) {
		// The figure takes the name as it is now, so setInfo must come first; each call replaces
		// the figure with a new Actor.
		this.item = new Actor(this.id, this.name, (byte) 0, (byte) 0, 0, 0);
		this.item.setParts(head, leg, body, weapon, back, hat);
	}
}
