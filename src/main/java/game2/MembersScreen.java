package game2;

import game2.main.Display;

/**
 * The members tab of the clan screen GameCanvas.initializeMenus builds: the clan's members from the
 * list it is given (PageRecord each, chief first), a row each with name and level, the one chosen
 * with the finger or the up and down keys marked. The buttons GameCanvas gives it stand for the
 * chief's orders on a member; setBadgeCount follows the list as the server fills it.
 */
public final class MembersScreen extends ListMenu {

	public Button promoteTab;
	public Button deputyTab;
	public Button elderTab;
	public Button warriorTab;
	public Button yieldTab;
	public Button infoTab;
	public Button messageTab;

	private ObjectList members;
	private ScrollBar scroll;
	private int chosen;

	public MembersScreen(String title, ObjectList members) {
		this.title = title;
		this.members = members;
		this.scroll = new ScrollBar(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight, 0);
		this.setBadgeCount(members.size());
	}

	/** Fits the scroll range and the choice to a list of count members. */
	public final void setBadgeCount(int count) {
		this.scroll.setMaxOffset(count * GameCanvas.lineHeight - ListMenu.innerHeight);
		if (this.chosen >= count) {
			this.chosen = count - 1;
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

	/** Chooses the member in that row, if there is one, and scrolls it into view. */
	private void select(int index) {
		if (index < 0 || index >= this.members.size()) {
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
		int offset = this.scroll.currentOffset;
		g.setClip(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight);
		for (int i = 0; i < this.members.size(); i++) {
			PageRecord member = (PageRecord) this.members.get(i);
			int y = ListMenu.topY + i * GameCanvas.lineHeight - offset;
			if (i == this.chosen) {
				g.setColor(0x6D4C2F);
				g.fillRect(ListMenu.leftX, y, ListMenu.innerWidth, GameCanvas.lineHeight);
			}
			Font.defaultFont.drawString(g, member.name, ListMenu.leftX + 3, y, 0);
			Font.defaultFont.drawString(g, new StringBuffer().append(Ids.levelShort).append(".").append(member.level).toString(), ListMenu.leftX + ListMenu.innerWidth - 3, y, 1);
		}
		g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
	}
}
