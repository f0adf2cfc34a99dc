package game2;

/**
 * The members tab of the clan screen GameCanvas.initializeMenus builds: the clan's members from the
 * list it is given (PageRecord each, chief first), a row each with name and level, the one chosen
 * with the finger or the up and down keys marked. Its menu button (sideButton, the left soft key
 * without a pointer) lists what can be done to the member chosen: the chief's and deputy's orders
 * (promote to deputy or elder, demote to warrior, put out: sendCommand 14 with the member and its
 * new role, 4 for out), its information and a conversation; setBadgeCount follows the list as the
 * server fills it.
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
		sideButton.label = Ids.menu;
	}

	public final void reset() {
		super.reset();
		firstWidget = null;
		if (GameCanvas.hasPointerEvents) {
			// On touch phones the menu button is laid out on the panel. Without a pointer it
			// becomes the first widget and is reached as the left soft key.
			layoutButton(panelX, panelY, panelWidth, panelHeight, -12, sideButton, 0, layoutMode - 1, 1);
		} else {
			firstWidget = sideButton;
		}
	}

	public final void draw(Canvas2 g) {
		super.draw(g);
		// The menu button is drawn only while the list has a member to act on.
		if (GameCanvas.hasPointerEvents && this.members.size() > 0) {
			sideButton.draw(g, sideButton.x, sideButton.y);
		}
	}

	public final void updateWidgets() {
		super.updateWidgets();
		sideButton.update();
	}

	public void onRelease(int index, int type) {
		// A choice past the end of the list, an empty list included, offers nothing, but the base
		// class still handles the release.
		if (this.chosen < this.members.size()) {
			PageRecord member = (PageRecord) this.members.get(this.chosen);
			ObjectList items = new ObjectList((byte) 0);
			if (index == 1) {
				// Only lastMode 0 or 1 gets the orders, and never on the player's own name.
				if (Config.lastMode <= 1 && member.name.compareTo(Effects.player.displayName) != 0) {
					items.add(promoteTab);
					items.add(warriorTab);
					items.add(yieldTab);
				}
				items.add(infoTab);
				items.add(messageTab);
				GameCanvas.overlayLayer.show(items, member.name);
			} else if (index == 3) {
				items.add(deputyTab);
				items.add(elderTab);
				GameCanvas.overlayLayer.show(items, Ids.promote);
			} else if (index >= 4 && index <= 7) {
				// Buttons 4 to 7 send the new role as index - 3, so button 7 sends 4, which puts
				// the member out.
				MessageSender.getInstance().sendCommand((byte) 14, "", member.id, (byte) (index - 3));
			} else if (index == 10) {
				MessageSender.getInstance().sendEventAction((byte) 23, member.id);
			} else if (index == 11) {
				Effects.openChatWindow(member.id, member.name);
			}
		}
		super.onRelease(index, type);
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
		// Anchor 1 at the inner right edge ends the level 3 pixels inside the list.
		Font.defaultFont.drawString(g, new StringBuffer().append(Ids.levelShort).append(".").append(member.level).toString(), ListMenu.leftX + ListMenu.innerWidth - 3, y, 1);
	}
}
