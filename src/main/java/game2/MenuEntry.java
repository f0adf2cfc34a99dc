package game2;

/**
 * A quest of the player's quest list (Config.questList), as the server sends it: state 0 offered,
 * 1 taken, 2 ready to hand in, -1 done (with only its id and title). entryId is the NPC that
 * gives it or takes it now, altId the one it is handed in to; a cheap id (below 100000000) is an
 * NPC of the map, counted from the map's first NPC, and is shown with ownerName and the map
 * (iconIndex into TileMap.stringTable). items and extraItems are the two groups of rewards the quest
 * panel shows under its text.
 */
public final class MenuEntry {

	public short questId;
	public String title;

	/** 0 and 2 side quest, 1 main quest, 3 to 5 daily, 6 event. */
	public byte kind;

	public int entryId;
	public int altId;
	/**
	 * This is true for an id below 100000000, which is counted from the map's first NPC.
	 */
	public boolean cheap;
	public String subtitle;
	public short iconIndex;
	public String ownerName;
	public String text;
	public String note;
	public String extraNote;
	public ObjectList items = new ObjectList((byte) 0);
	public ObjectList extraItems = new ObjectList((byte) 0);
	public byte state;

	/** The quest the entry belongs to: its id, or for a repeated quest the id it repeats. */
	public int itemKind;

	/** The style of the font its title is drawn in, and its title and text wrapped to the list. */
	public int fontSize;
	public String[] wrappedName;
	public String[] lines = new String[0];

	public MenuEntry(short questId) {
		this.questId = questId;
	}

	/**
	 * Settles what the list needs once the title is read: which quest it is, and the title's
	 * font, by kind: the main quests stand out in style 1.
	 */
	public final void layout() {
		this.itemKind = this.questId;
		this.fontSize = this.kind == 1 ? 1 : 0;
	}

	/** The entry with this quest id in the player's quest list, or null. */
	public static MenuEntry find(int questId) {
		for (int i = 0; i < Config.questList.size(); i++) {
			MenuEntry entry = (MenuEntry) Config.questList.get(i);
			// Null slots are skipped, and the first entry with the id wins.
			if (entry != null && entry.questId == questId) {
				return entry;
			}
		}
		return null;
	}

	/** A daily quest, tagged as such in the NPC's quest menu. */
	public final boolean isFlagged() {
		return this.kind >= 3 && this.kind <= 5;
	}

	/** The frame of the quest panel's corner mark: the state, or 0 for a finished quest. */
	public final int iconFrame() {
		// A done quest has state -1, which is no frame, so it shows frame 0 like an offered one.
		return this.state > 0 ? this.state : 0;
	}

	/** The height of the grid of items drawn width wide, and of extraItems under it when asked. */
	public final int itemsHeight(int width, boolean withExtra) {
		int height = gridHeight(this.items.size(), width);
		// The second group adds a line height and a 5 pixel gap above its own grid, but only when
		// it has items.
		if (withExtra && this.extraItems.size() > 0) {
			height += GameCanvas.lineHeight + 5 + gridHeight(this.extraItems.size(), width);
		}
		return height;
	}

	// Rows of item cells, one icon frame and 5 pixels each, as the quest panel lays them out.
	private static int gridHeight(int count, int width) {
		if (count <= 0) {
			return 0;
		}
		int cell = Hud.sprites[4].width() + 5;
		// A width narrower than one cell still fits one per row, so the division below never
		// divides by zero.
		int perRow = width / cell;
		if (perRow <= 0) {
			perRow = 1;
		}
		// Rows round up: with a 20 pixel cell (a 15 pixel icon plus 5) and width 65, 3 fit a row,
		// so 7 items take 3 rows, or 60 pixels.
		return (count + perRow - 1) / perRow * cell;
	}

	/**
	 * Shows the quest to the player at the NPC targetId: its title and its text, which tells whom
	 * to see and where (at the NPC it is handed in to, once ready, its note), in a message box.
	 */
	public final void activate(int targetId) {
		String body = this.text != null ? this.text : "";
		// The note replaces the text only for a ready quest, at the NPC it is handed in to, and
		// only when the note is not empty.
		if (this.state == 2 && targetId == this.altId && this.note != null && this.note.length() > 0) {
			body = this.note;
		}
		GameCanvas.showMessage(new StringBuffer().append(this.title).append("\n").append(body).toString());
	}
}
