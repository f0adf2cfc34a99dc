/*
 * Shows a scrollable detail view of one entry: a centered header with tag and name, killer name,
 * rank value, count against max, a level label with a progress bar, and the wrapped description
 * inside a framed box. The constructor places the box below a header of padding font-heights, and
 * setText sizes it and gives the TouchScroller its range; update settles the scroller and
 * checkHover feeds it pointer motion. resetTimers rebuilds the action buttons through getInstance
 * and setItems, which lays them out as touch buttons or assigns them to soft-key widgets.
 * onPointerDown turns action ids into dialogs, menus or a server message.
 */
package unnamed;

public final class EntryScreen extends GameScreen2 {

	private TouchScroller scrollBar4;
	private ItemList items5 = new ItemList((byte) 0);
	private EntryData entryData;
	private String[] lines;
	private int textX;
	private int textY;
	private int textWidth3;
	private int textHeight;
	private int padding;

	public static MenuItem backItem;

	public static MenuItem secondaryItem;

	public static MenuItem tertiaryItem;

	public static MenuItem firstItem;

	static {
		Static.regClass(60);
		cinitclone();
	}

	public EntryScreen(EntryData entryData) {
		this.iconId = 7;

		this.entryData = entryData;
		this.name = Labels.entryTitle;

		this.padding = 5;
		this.textX = GameScreen2.listX + 3;
		// The box starts below a 2 pixel margin, padding (5) font-heights of header and a 3 pixel
		// gap; with a font height of 12 that is listY + 65.
		this.textY = GameScreen2.listY + 2 + padding * GameScreen.fontHeight + 3;
		this.textWidth3 = GameScreen2.listWidth - 6;
		this.scrollBar4 = new TouchScroller(GameScreen2.listX, GameScreen2.listY, GameScreen2.listWidth, GameScreen2.listHeight, 10);

		this.setText(entryData.description);
	}

	public final void setText(String string) {
		// Wraps 6 pixels narrower than the box, which leaves the 3 pixel inner margin that draw
		// uses on each side.
		this.lines = Font.defaultFont.wrapText(string, this.textWidth3 - 6);

		this.textHeight = this.lines.length * GameScreen.fontHeight;

		// Short text still gets a frame that fills the list below the header, so the scroll range
		// then comes out as zero.
		if (this.textHeight < GameScreen2.listHeight - this.padding * GameScreen.fontHeight - 7) this.textHeight = GameScreen2.listHeight - this.padding * GameScreen.fontHeight - 7;

		// Content height minus visible height: with font height 12, list height 200 and 20 lines,
		// 60 + 7 + 240 - 200 = 107 pixels of scroll.
		int range = this.padding * GameScreen.fontHeight + 7 + this.textHeight - GameScreen2.listHeight;
		this.scrollBar4.setRange(range);
	}

	public final void update() {
		super.update();

		this.scrollBar4.settle();

	}

	public final void resetTimers() {
		super.resetTimers();

		this.items5.clear();

		// The list is rebuilt on every reset, so the first action appears or disappears as the
		// hero's state changes.
		this.setItems(getInstance());
		this.resetState();
	}

	public final void draw(Graphics2 g) {
		super.draw(g);

		g.setClip(listX, listY, listWidth, listHeight);
		// Shifts all list content up by the scroller anchor, until resetClip below.
		g.translate(0, -this.scrollBar4.anchor);

		int x = GameScreen2.listX + GameScreen2.listWidth / 2;
		int y = GameScreen2.listY + 2;

		if (this.entryData != null) {
			String name = "[" + this.entryData.tag + "] " + this.entryData.name;
			Font.defaultFont.drawString(g, name, x, y, 2);

			String killer = Labels.killerLabel + ": " + this.entryData.getKiller().name;
			Font.defaultFont.drawString(g, killer, x, y + 1 * GameScreen.fontHeight, 2);

			// Row three is drawn 3 pixels lower than the other rows so the value text lines up
			// with the icons beside it.
			int valueY = y + 3;

			String level = this.entryData.rankValue + "";
			Font.defaultFont.drawString(g, level, x - 3, valueY + 2 * GameScreen.fontHeight, 1);

			// Puts the rank sprite left of the value text, which is drawn ending at x - 3, with a
			// 2 pixel gap.
			int levelX = x - 3 - Font.defaultFont.stringWidth(level) - Assets.rankSprite.width - 2;
			Assets.rankSprite.drawFrame(0, levelX, y + 2 * GameScreen.fontHeight, 0, 0, g);

			String stats = this.entryData.countValue + "/" + this.entryData.countMax;

			g.drawRegion(Assets.images[5], 0, 16, 14, 16, 0, x + 3, valueY + 2 * GameScreen.fontHeight - 4, 20);
			Font.defaultFont.drawString(g, stats, x + 3 + 14, valueY + 2 * GameScreen.fontHeight, 0);

			String cls = Labels.levelPrefix + "." + this.entryData.level;

			// The level label, a 5 pixel gap and the bar are measured together so the whole group
			// is centered on x.
			int width = Font.defaultFont.stringWidth(cls) + 5 + Assets.cardSprite.width;
			int clsX = x - width / 2;

			Font.defaultFont.drawString(g, cls, clsX, y + 3 * GameScreen.fontHeight, 0);

			clsX += Font.defaultFont.stringWidth(cls);
			clsX += 5;

			int clsY = y + 3 * GameScreen.fontHeight + 4;

			int spriteX = clsX;
			int spriteY = clsY;
			int frame = 1;

			int barWidth = Assets.cardSprite.width;
			int barHeight = Assets.cardSprite.height;

			Assets.cardSprite.drawFrame(frame, spriteX, spriteY, 0, 0, g);

			int progress = this.entryData.progress;
			int progressMax = this.entryData.progressMax;

			if (progress > 0) {
				// Fill part of the bar in proportion to the progress, at least 5 pixels wide
				int amount = barWidth * progress / progressMax;

				if (amount <= 5) amount = 5;
				else if (amount > barWidth) amount = barWidth;

				g.setClip(spriteX, spriteY, amount, barHeight);

				Assets.cardSprite.drawFrame(0, spriteX, spriteY, 0, 0, g);

				// The origin is shifted by the anchor, so the list rectangle in these coordinates
				// sits anchor pixels lower.
				g.setClip(listX, listY + this.scrollBar4.anchor, listWidth, listHeight);
			}

			String desc = Labels.descriptionTitle;
			Font.defaultFont.drawString(g, desc, x, y + 4 * GameScreen.fontHeight, 2);

			g.setColor(-12698050);
			g.drawRect(this.textX, this.textY, this.textWidth3, this.textHeight);

			for (int n = 0; n < this.lines.length; n++) {
				Font.defaultFont.drawString(g, this.lines[n], this.textX + 3, this.textY + n * GameScreen.fontHeight, 0);
			}
		}

		// Reset before drawing the touch buttons, so they are neither scrolled nor clipped to the
		// list.
		GameScreen.resetClip(g);

		if (GameScreen.hasPointer) {
			// Touch buttons are drawn only while the scene is idle.
			if (this.items5 != null && GameScreen.isSceneIdle()) {
				for (int n = 0; n < this.items5.size(); n++) {
					MenuItem item = (MenuItem) this.items5.get(n);
					item.drawAt(g, item.x, item.y);
				}
			}
		}
	}

	public final void handleClick() {
		super.handleClick();

		if (GameScreen.isDirectionHeld(2))
		{
			Camera.reset((byte) 0);
			
			// Releasing the key makes a held direction trigger the camera reset once, not every
			// frame.
			GameScreen.releaseDirectionKey(2);
		}
	}

	public final void checkHover() {
		super.checkHover();

		this.scrollBar4.updateVertical();

		if (this.items5 != null) for (int n = 0; n < this.items5.size(); n++) {
			MenuItem item = (MenuItem) this.items5.get(n);
			item.resetTimers();
		}
	}

	public final void setItems(ItemList items_1) {
		this.firstWidget = this.thirdWidget = null;
		this.items5.clear();

		if (items_1 != null) {
			// Too many items: only the overflow button is shown
			if (items_1.size() > GameScreen2.layoutMode - 1) {
				if (GameScreen.hasPointer) {
					this.overflowItem = GameScreen2.layoutButton(GameScreen2.panelX, GameScreen2.panelY, GameScreen2.panelWidth, GameScreen2.panelHeight, -12, this.overflowItem, 1, GameScreen2.layoutMode - 1, 1);
					this.items5.add(this.overflowItem);
				} else {
					this.thirdWidget = this.overflowItem;
				}

				return;
			}

			// The given list itself becomes items5, so later clears act on the caller's list.
			this.items5 = items_1;

			for (int n = 0; n < this.items5.size(); n++) {
				MenuItem item = (MenuItem) this.items5.get(n);
				int slot = 0;
				// The first item takes slot 0 and every later item slot 2.
				if (n > 0) slot = 2;

				if (GameScreen.hasPointer) {
					GameScreen2.layoutButton(GameScreen2.panelX, GameScreen2.panelY, GameScreen2.panelWidth, GameScreen2.panelHeight, -12, item, slot, GameScreen2.layoutMode - 1, this.items5.size());
				} else {
					// Without a pointer, items 0, 1 and 2 go to the first, third and second
					// widget.
					if (n == 0) this.firstWidget = item;
					if (n == 1) this.thirdWidget = item;
					if (n == 2) this.secondWidget = item;
				}
			}
		}
	}

	private static ItemList getInstance() {
		ItemList items = new ItemList();

		// Hero states 0 and 1 add firstItem ahead of backItem, which is always last.
		if (Hero.state == 0 || Hero.state == 1) {
			items.add(firstItem);
		}

		items.add(backItem);

		return items;
	}

	public final void onPointerDown(int id, int button) {
		switch (id) {
		case 3:
			GameScreen.mapScene.stop();

			// A positive death count opens a confirmation dialog; otherwise only a HUD message is
			// shown.
			if (Hero.deaths > 0) {
				MenuItem item = new MenuItem(Profile.deathItemSpec.label, Profile.deathItemSpec.id);
				GameScreen.activeOverlay = GameScreen.createDialog(Labels.deathPrompt, item, true, Labels.actionsTitle, 4);
			} else {
				GameScreen.hudManager.showMessage(Labels.noDeathsMessage, null, false);
			}

			break;

		case 4:
			GameScreen.mapScene.stop();

			if (Hero.kills > 0) {
				// Sends message type 22 only when the hero has kills.
				MessageSender.getInstance().send((byte) 22, "", 0, (byte) 2);
			} else {
				GameScreen.hudManager.showMessage(Labels.noKillsMessage, null, false);
			}

			break;

		case 5:
			MenuItem item = new MenuItem(Profile.descriptionItemSpec.label, Profile.descriptionItemSpec.id);
			GameScreen.activeOverlay = GameScreen.createDialog(Labels.descriptionPrompt, item, false, Labels.descriptionTitle, 200);
			break;

		case 1:
			ItemList options = getInstance();
			GameScreen.dialogHost.showMenu(options, Labels.optionsTitle);
			break;

		case 2:
			ItemList panelOptions = new ItemList((byte) 0);

			panelOptions.add(secondaryItem);
			panelOptions.add(tertiaryItem);

			GameScreen.dialogHost.showMenu(panelOptions, Labels.actionsTitle);
			break;
		}

		// The superclass handles every id, including ones matched above.
		super.onPointerDown(id, button);
	}

	public static void cinitclone() {
	}

	public static void clears() {
		// Drops the shared menu items so the screen holds no references after teardown.
		backItem = secondaryItem = tertiaryItem = firstItem = null;
	}
}
