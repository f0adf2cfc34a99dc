package game2;

/**
 * The quest tab, the last of the bag and character screen GameCanvas builds: the names of the
 * quests the server last sent (Config.questList, MenuEntry each) in the list, the one chosen with
 * the finger or the up and down keys told in full in the detail panel. refresh follows a new list.
 */
public final class QuestPanel extends ScrollList {

	public QuestPanel(String title) {
		super(title);
	}

	/** Fits the scroll range and the choice to the quest list after the server replaced it. */
	public final void refresh() {
		// fit pulls the choice back inside the new list, so a shorter list cannot leave it past
		// the end.
		this.fit(Config.questList.size());
	}

	protected final int rows() {
		return Config.questList.size();
	}

	protected final void drawRow(Canvas2 g, int i, int y) {
		Font.defaultFont.drawString(g, ((MenuEntry) Config.questList.get(i)).title, ListMenu.leftX + 3, y, 0);
	}

	public final void draw(Canvas2 g) {
		super.draw(g);
		ObjectList quests = Config.questList;
		MenuEntry quest = null;
		// An empty list, or a choice past its end, leaves quest null.
		if (this.chosen < quests.size()) {
			quest = (MenuEntry) quests.get(this.chosen);
		}
		// With no quest the detail panel says there is none.
		this.drawEntry(g, quest, ListMenu.buttonX, ListMenu.buttonY);
	}
}
