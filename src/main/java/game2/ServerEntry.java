package game2;

/**
 * A clan (bộ tộc) as a player belongs to it: its name and tag, its figures from the server, its
 * members (PageRecord), its messages and its history. The local player's clan is shown by
 * PlayerInfoScreen and the clan tabs GameCanvas builds from it.
 */
public final class ServerEntry {

	public short accountId;
	public String name;
	public String tag;
	/** The colour the clan's name is drawn in (a Hud.getFont colour). */
	public byte color;

	/** The role of the player in the clan: 0 chief, 1 deputy, and so on. */
	public byte motion;

	/** The clan's slogan. */
	public String title = "";

	public short level;
	public int population;
	public short players;
	public short maxPlayers;
	public int load;
	public int capacity;

	/** The members, as PageRecords, chief first once refresh has run. */
	public ObjectList pages = new ObjectList((byte) 0);

	/** The clan's message lines. */
	public ObjectList messages = new ObjectList((byte) 0);

	/** The clan's history lines. */
	public ObjectList entries = new ObjectList((byte) 0);

	public ServerEntry(short accountId, String name, String tag, byte color) {
		this.accountId = accountId;
		this.name = name;
		this.tag = tag;
		this.color = color;
	}

	/** The title of a clan role (motion): chief, deputy, elder or warrior. */
	public static String rankName(int role) {
		// Any role above 2, or a negative role, is a warrior.
		return role == 0 ? Ids.chief : role == 1 ? Ids.deputy : role == 2 ? Ids.elder : Ids.warrior;
	}

	/** The member of the local player's clan with that id, or null. */
	public static PageRecord findById(int id) {
		// This is static and always searches the local player's clan, not the clan it is called
		// on.
		ObjectList members = Effects.player.entry.pages;
		for (int i = 0; i < members.size(); i++) {
			PageRecord member = (PageRecord) members.get(i);
			if (member.id == id) {
				return member;
			}
		}
		return null;
	}

	/** The clan's chief (the member of role 0); a blank record while no chief is known. */
	public final PageRecord getHost() {
		for (int i = 0; i < this.pages.size(); i++) {
			PageRecord member = (PageRecord) this.pages.get(i);
			if (member.state == 0) {
				return member;
			}
		}
		// A new record is returned each time, so the result is never null but is never a member of
		// the list.
		return new PageRecord(-1);
	}

	/** Orders the members by role, chief first, and by level, highest first, within a role. */
	public final void refresh() {
		for (int i = 0; i < this.pages.size() - 1; i++) {
			int best = i;
			for (int j = i + 1; j < this.pages.size(); j++) {
				PageRecord a = (PageRecord) this.pages.get(j);
				PageRecord b = (PageRecord) this.pages.get(best);
				// A selection sort: each pass moves the lowest role, and within it the highest
				// level, to position i. Members equal in both may end up in either order.
				if (a.state < b.state || a.state == b.state && a.level > b.level) {
					best = j;
				}
			}
			if (best != i) {
				MathUtils.swapAt(this.pages, i, best);
			}
		}
	}

	/** Counts the members again after the list changed. */
	public final void reload() {
		// players matches the list only after this runs, so changing pages alone does not update
		// it.
		this.players = (short) this.pages.size();
	}
}
