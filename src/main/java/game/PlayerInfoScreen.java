/*
 * Shows one player's profile as a vertically scrolling menu panel: a header with tag and name, the
 * clan, the rank and hp row, the level with an experience bar, and the wrapped description in a
 * bordered box. The constructor fixes the text box geometry and calls setText, which wraps the
 * description and sets the scroll range; tick applies scroll momentum and handleDrag passes drag
 * input to the scroller and the buttons. open rebuilds the button list through getInstance and
 * unbind, which either places the buttons on screen in pointer mode or binds them to widget slots
 * otherwise. onPointerPress treats its first argument as an action id and opens popups or dialogs
 * or sends a server command.
 */
package game;

public final class PlayerInfoScreen extends MenuPanel {

	/**
	 * Vertical scroller whose current offset shifts all drawn content; its range is set by
	 * setText.
	 */
	private ScrollPhysics scrollBar2;
	/**
	 * Buttons drawn and updated in pointer mode; unbind may replace this with the caller's list
	 * itself when it fits.
	 */
	private ItemList sprites = new ItemList((byte) 0);
	private PlayerProfile entry;
	private String[] lines;
	private int textX;
	private int textY;
	private int textWidth2;
	private int textHeight;
	/**
	 * Number of font rows reserved above the description box, used both for textY and for the
	 * scroll range.
	 */
	private int padding;
	public static MenuItem baseButtons;
	public static MenuItem confirmButton;
	public static MenuItem backButton;
	public static MenuItem extraButton;

	static {
		Static.regClass(60);
		cinitclone();
	}

	public PlayerInfoScreen(PlayerProfile entry) {
		this.iconIndex = 7;
		this.entry = entry;
		this.title = Strings.profileTitle;
		this.padding = 5;
		this.textX = contentX + 3;
		// With fontHeight 12 the box starts at contentY + 2 + 60 + 3 = contentY + 65, below the
		// five header rows.
		this.textY = contentY + 2 + this.padding * GameScreen.fontHeight + 3;
		this.textWidth2 = contentWidth - 6;
		this.scrollBar2 = new ScrollPhysics(contentX, contentY, contentWidth, contentHeight, 10);
		setText(entry.description);
	}

	public final void setText(String text) {
		// Wraps 6 px narrower than the box, matching the 3 px left inset used when the lines are
		// drawn.
		this.lines = Font.regular.wrap(text, this.textWidth2 - 6);
		this.textHeight = GameScreen.fontHeight * this.lines.length;
		// Short text is stretched to fill the rest of the content area. Example: contentHeight
		// 200, fontHeight 12: the minimum is 200 - 60 - 7 = 133, so three lines (36) become 133
		// and the range below is 60 + 7 + 133 - 200 = 0; twenty lines (240) give a range of 107.
		if (this.textHeight < contentHeight - this.padding * GameScreen.fontHeight - 7) {
			this.textHeight = contentHeight - this.padding * GameScreen.fontHeight - 7;
		}
		int range = this.padding * GameScreen.fontHeight + 7 + this.textHeight - contentHeight;
		this.scrollBar2.setRange(range);
	}

	public final void tick() {
		super.tick();
		this.scrollBar2.applyMomentum();
	}

	public final void open() {
		super.open();
		this.sprites.clear();
		// The list from getInstance is a fresh one each time, so unbind may adopt it as sprites.
		unbind(getInstance());
		layout();
	}

	public final void draw(Graphics2 graphics) {
		super.draw(graphics);
		graphics.setClip(contentX, contentY, contentWidth, contentHeight);
		// Translation comes after the clip, so the clip stays on the screen area while the content
		// moves up by the scroll offset.
		graphics.translate(0, -this.scrollBar2.current);
		int centerX = contentX + contentWidth / 2;
		int y = contentY + 2;
		if (this.entry != null) {
			String header = new StringBuffer().append("[").append(this.entry.tag).append("] ").append(this.entry.name)
					.toString();
			Font.regular.drawString(graphics, header, centerX, y, 2);
			String clanLine = new StringBuffer().append(Strings.clanLabel).append(": ").append(this.entry.getClan().name).toString();
			Font.regular.drawString(graphics, clanLine, centerX, y + 1 * GameScreen.fontHeight, 2);
			int rowY = y + 3;
			String levelText = new StringBuffer().append(this.entry.rank).toString();
			int valueX = centerX - 3;
			Font.regular.drawString(graphics, levelText, valueX, rowY + 2 * GameScreen.fontHeight, 1);
			// Treats valueX as the right edge of the rank text and puts the rank icon 2 px to its
			// left.
			int iconX = valueX - Font.regular.stringWidth(levelText) - HudPanel.rankSprite.width - 2;
			HudPanel.rankSprite.drawFrame(0, iconX, y + 2 * GameScreen.fontHeight, 0, 0, graphics);
			String hpText = new StringBuffer().append(this.entry.hp).append("/").append(this.entry.maxHp).toString();
			int barX = centerX + 3;
			graphics.drawRegion(HudPanel.images[5], 0, 16, 14, 16, 0, barX, rowY + 2 * GameScreen.fontHeight - 4, 20);
			barX += 14;
			Font.regular.drawString(graphics, hpText, barX, rowY + 2 * GameScreen.fontHeight, 0);
			String classText = new StringBuffer().append(Strings.levelPrefix).append((char) 46).append(this.entry.level).toString();
			// Centres the level text, a 5 px gap and the experience bar together around centerX.
			int classX = centerX - (5 + Font.regular.stringWidth(classText) + HudPanel.cardSprite.width) / 2;
			Font.regular.drawString(graphics, classText, classX, y + 3 * GameScreen.fontHeight, 0);
			int afterX = classX + Font.regular.stringWidth(classText) + 5;
			int barY = y + 3 * GameScreen.fontHeight + 4;
			int cardX = afterX;
			int cardW = HudPanel.cardSprite.width;
			int cardH = HudPanel.cardSprite.height;
			HudPanel.cardSprite.drawFrame(1, cardX, barY, 0, 0, graphics);
			if (this.entry.experience > 0) {
				// progress bar: the filled frame is clipped to the share of experience gained
				int fillW;
				// Example: experience 30, experienceToNext 120, bar width 40 gives 10 px; results
				// up to 5 are raised to 5 and results past the bar width are capped.
				if ((fillW = this.entry.experience * cardW / this.entry.experienceToNext) <= 5) {
					fillW = 5;
				} else if (fillW > cardW) {
					fillW = cardW;
				}
				graphics.setClip(cardX, barY, fillW, cardH);
				HudPanel.cardSprite.drawFrame(0, cardX, barY, 0, 0, graphics);
				// Under the translation the original screen area sits scroll offset lower, so
				// current is added back to restore the clip from the start of draw.
				graphics.setClip(contentX, contentY + this.scrollBar2.current, contentWidth, contentHeight);
			}
			Font.regular.drawString(graphics, Strings.descriptionLabel, centerX, y + 4 * GameScreen.fontHeight, 2);
			graphics.setColor(-12698050);
			graphics.drawRect(this.textX, this.textY, this.textWidth2, this.textHeight);
			for (int line = 0; line < this.lines.length; line++) {
				Font.regular.drawString(graphics, this.lines[line], this.textX + 3, this.textY + line * GameScreen.fontHeight, 0);
			}
		}
		// Buttons are drawn after the reset so the content clip does not cut them off.
		GameScreen.resetClip(graphics);
		if (GameScreen.pointerEnabled) {
			if (this.sprites != null && GameScreen.touchButtonsVisible()) {
				for (int index = 0; index < this.sprites.size(); index++) {
					MenuItem button;
					(button = (MenuItem) this.sprites.get(index)).draw(graphics, button.x, button.y);
				}
			}
		}
	}

	public final void handleClick() {
		super.handleClick();
		if (GameScreen.isKeyPressed(2)) {
			Camera.reset((byte) 0);
			// Releasing the key stops the same press from resetting the camera again on the next
			// call.
			GameScreen.releaseKey(2);
		}
	}

	public final void handleDrag() {
		super.handleDrag();
		this.scrollBar2.updateVertical();
		if (this.sprites != null) {
			for (int index = 0; index < this.sprites.size(); index++) {
				((MenuItem) this.sprites.get(index)).update();
			}
		}
	}

	/**
	 * A null list leaves every widget slot empty. If the list has more entries than items - 1
	 * slots, only the shared overflow button is used; otherwise each button is placed with offset
	 * 0 for the first and 2 for the rest, or, without pointer input, the first three go to
	 * firstWidget, thirdWidget and secondWidget in that order.
	 */
	public final void unbind(ItemList list) {
		firstWidget = null;
		((HudPanel) this).thirdWidget = null;
		this.sprites.clear();
		if (list != null) {
			// more buttons than fit: only the shared overflow button is shown
			if (list.size() > items - 1) {
				if (GameScreen.pointerEnabled) {
					bronzeSprite = placeButton(panelX, panelY, panelWidth, panelHeight, -12, bronzeSprite, 1,
							items - 1, 1);
					this.sprites.add(bronzeSprite);
					return;
				}
				((HudPanel) this).thirdWidget = bronzeSprite;
			} else {
				this.sprites = list;
				for (int index = 0; index < this.sprites.size(); index++) {
					MenuItem button = (MenuItem) this.sprites.get(index);
					int offset = 0;
					if (index > 0) {
						offset = 2;
					}
					if (GameScreen.pointerEnabled) {
						placeButton(panelX, panelY, panelWidth, panelHeight, -12, button, offset,
								items - 1, this.sprites.size());
					} else {
						if (index == 0) {
							firstWidget = button;
						}
						if (index == 1) {
							((HudPanel) this).thirdWidget = button;
						}
						if (index == 2) {
							secondWidget = button;
						}
					}
				}
			}
		}
	}

	/**
	 * extraButton comes first and only for player modes 0 and 1; baseButtons is added in all
	 * cases.
	 */
	private static ItemList getInstance() {
		ItemList items = new ItemList();
		if (Player.playerMode == 0 || Player.playerMode == 1) {
			items.add(extraButton);
		}
		items.add(baseButtons);
		return items;
	}

	/**
	 * Action ids: 1 reopens the same buttons as a popup, 2 asks confirm or back, 3 and 4 close the
	 * menu and act only when the stun timer or rage level is positive, 5 opens the description
	 * dialog; the superclass gets every id afterwards.
	 */
	public final void onPointerPress(int x, int y) {
		switch (x) {
		case 1: {
			ItemList items = getInstance();
			GameScreen.popupMenu.open(items, Strings.menuTitle);
			break;
		}
		case 2: {
			ItemList items = new ItemList((byte) 0);
			items.add(confirmButton);
			items.add(backButton);
			GameScreen.popupMenu.open(items, Strings.confirmTitle);
			break;
		}
		case 3: {
			GameScreen.menu.close();
			if (Player.stunTimer > 0) {
				MenuItem button = new MenuItem(Avatar.stunIcon.image, Avatar.stunIcon.frame);
				GameScreen.overlay = GameScreen.createDialog(Strings.stunPrompt, button, true, Strings.confirmTitle, 4);
			} else {
				GameScreen.notice.show(Strings.noStunMessage, null, false);
			}
			break;
		}
		case 4: {
			GameScreen.menu.close();
			if (Player.rageLevel > 0) {
				ServerCommands.getInstance().sendTypedPayload((byte) 22, "", 0, (byte) 2);
			} else {
				GameScreen.notice.show(Strings.noRageMessage, null, false);
			}
			break;
		}
		case 5: {
			MenuItem button = new MenuItem(Avatar.editIcon.image, Avatar.editIcon.frame);
			GameScreen.overlay = GameScreen.createDialog(Strings.descriptionPrompt, button, false, Strings.descriptionLabel, 200);
			break;
		}
		}
		super.onPointerPress(x, y);
	}

	public static void cinitclone() {
	}

	/**
	 * Drops the shared static buttons so the next screen can set them again.
	 */
	public static void clears() {
		baseButtons = null;
		confirmButton = null;
		backButton = null;
		extraButton = null;
	}
}
