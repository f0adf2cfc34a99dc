package game2;

import game2.main.Display;

/**
 * The quest tab, the last of the bag and character screen GameCanvas builds: the names of the
 * quests the server last sent (Config.questList, MenuEntry each) in the list, the one chosen with
 * the finger or the up and down keys told in full in the detail panel. refresh follows a new list.
 */
public final class QuestPanel extends ListMenu {

	private ScrollBar scroll;
	private int chosen;

	public QuestPanel(String title) {
		this.title = title;
		this.scroll = new ScrollBar(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight, 0);
	}

	/** Fits the scroll range and the choice to the quest list after the server replaced it. */
	public final void refresh() {
		this.scroll.setMaxOffset(Config.questList.size() * GameCanvas.lineHeight - ListMenu.innerHeight);
		if (this.chosen >= Config.questList.size()) {
			this.chosen = Config.questList.size() - 1;
		}
		if (this.chosen < 0) {
			this.chosen = 0;
		}
	}

	public final void update() {
		super.update();
		this.scroll.applyMomentum();
	}

	public final void activate() {
		super.activate();
		if (GameCanvas.isDirectionPressed(1)) {
			GameCanvas.clearDirectionKey(1);
			this.select(this.chosen - 1);
		} else if (GameCanvas.isDirectionPressed(3)) {
			GameCanvas.clearDirectionKey(3);
			this.select(this.chosen + 1);
		}
	}

	public final void updateWidgets() {
		super.updateWidgets();
		this.scroll.update();
		if (GameCanvas.isTapInRect(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight)) {
			this.select((GameCanvas.touchY[0] - ListMenu.topY + this.scroll.currentOffset) / GameCanvas.lineHeight);
		}
	}

	/** Chooses the quest in that row, if there is one, and scrolls it into view. */
	private void select(int index) {
		if (index < 0 || index >= Config.questList.size()) {
			return;
		}
		this.chosen = index;
		int top = index * GameCanvas.lineHeight;
		if (top < this.scroll.targetOffset) {
			this.scroll.setTargetOffset(top);
		} else if (top + GameCanvas.lineHeight > this.scroll.targetOffset + ListMenu.innerHeight) {
			this.scroll.setTargetOffset(top + GameCanvas.lineHeight - ListMenu.innerHeight);
		}
	}

	public final void draw(Canvas2 g) {
		super.draw(g);
		ObjectList quests = Config.questList;
		int offset = this.scroll.currentOffset;
		g.setClip(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight);
		for (int i = 0; i < quests.size(); i++) {
			int y = ListMenu.topY + i * GameCanvas.lineHeight - offset;
			if (i == this.chosen) {
				g.setColor(0x6D4C2F);
				g.fillRect(ListMenu.leftX, y, ListMenu.innerWidth, GameCanvas.lineHeight);
			}
			Font.defaultFont.drawString(g, ((MenuEntry) quests.get(i)).title, ListMenu.leftX + 3, y, 0);
		}
		g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
		MenuEntry quest = null;
		if (this.chosen < quests.size()) {
			quest = (MenuEntry) quests.get(this.chosen);
		}
		// With no quest the detail panel says there is none.
		this.drawEntry(g, quest, ListMenu.buttonX, ListMenu.buttonY);
	}
}
