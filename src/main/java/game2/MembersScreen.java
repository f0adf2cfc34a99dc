package game2;

/**
 * The members tab of the clan screen GameCanvas.initializeMenus builds: the clan's members from the
 * list it is given (PageRecord each, chief first), a row each with name and level, the one chosen
 * with the finger or the up and down keys marked. The buttons GameCanvas gives it stand for the
 * chief's orders on a member; setBadgeCount follows the list as the server fills it.
 */
public final class MembersScreen extends ScrollList {

	public Button promoteTab;
	public Button deputyTab;
	public Button elderTab;
	public Button warriorTab;
	public Button yieldTab;
	public Button infoTab;
	public Button messageTab;

	private ObjectList members;

	public MembersScreen(String title, ObjectList members) {
		super(title);
		this.members = members;
		this.setBadgeCount(members.size());
	}

	/** Fits the scroll range and the choice to a list of count members. */
	public final void setBadgeCount(int count) {
		this.fit(count);
	}

	protected final int rows() {
		return this.members.size();
	}

	/** The member's name, and the level at the right. */
	protected final void drawRow(Canvas2 g, int i, int y) {
		PageRecord member = (PageRecord) this.members.get(i);
		Font.defaultFont.drawString(g, member.name, ListMenu.leftX + 3, y, 0);
		Font.defaultFont.drawString(g, new StringBuffer().append(Ids.levelShort).append(".").append(member.level).toString(), ListMenu.leftX + ListMenu.innerWidth - 3, y, 1);
	}
}
