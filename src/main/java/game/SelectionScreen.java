/*
 * Point-spending picker over Skill entries, laid out either as three linked columns (layoutMode 0,
 * skill points) or as a grid of the main list (layoutMode 1, bonus points). Key presses in
 * handleClick and taps in handleDrag move the selection and focusColumn. refresh then finds the
 * chosen Skill, shows its info and rebuilds its option buttons through getInstance and unbind.
 * resetTimers builds the scroller from the item count and must run before tick, draw or drag use
 * it. draw paints entries in scrolled content coordinates and records the cursor position that
 * onHide reuses.
 */
package game;

import game.main.Viewport;

public final class SelectionScreen extends MenuPanel {

	/**
	 * The Skill whose info and options are shown. It is null when nothing is selected or when the
	 * entry is a placeholder with levelReq -1.
	 */
	private Skill selectedUnit;
	private ObjectList selectedItems = new ObjectList((byte)0);
	private ObjectList mainItems = new ObjectList((byte)0);
	private ObjectList leftItems = new ObjectList((byte)0);
	private ObjectList rightItems = new ObjectList((byte)0);
	/**
	 * Option buttons currently laid out. unbind fills this list, and handleDrag and draw walk it.
	 */
	private ObjectList visibleEntries = new ObjectList((byte)0);
	public MenuItem backButton;
	/**
	 * 0 selects the three-column layout and 1 the grid.
	 */
	private byte layoutMode;
	private int cursorX;
	private int cursorY;
	/**
	 * Layout metrics in pixels, fixed in the constructor except for the grid values set in
	 * resetTimers.
	 */
	private int rowGap;
	private int leftColumnX;
	private int rowsTop;
	private int rowHeight2;
	private int leftColumnEdge;
	private int rightColumnX;
	private int columnGap;
	/**
	 * Grid columns and rows, computed in resetTimers for layoutMode 1 only.
	 */
	private int columnCount;
	private int rowCount;
	private int cellSpacing;
	private int cellSize;
	private ScrollPhysics scroller;
	/**
	 * Column holding key focus in layoutMode 0: 0 is left, 1 is main, 2 is right. currentList uses
	 * it to pick the list.
	 */
	private byte focusColumn;
	public static Image iconImage2;

	static {
		Static.regClass(39);
		cinitclone();
	}

	/**
	 * Icon index 2 marks the column layout and 3 the grid. Only the confirm button is kept in a
	 * field, and it issues command 2.
	 */
	public SelectionScreen(String title, ObjectList mainList, ObjectList leftList, ObjectList rightList, byte layout) {
		super.align = 3;
		this.layoutMode = layout;
		if (this.layoutMode == 0) {
			super.iconIndex = 2;
		} else {
			super.iconIndex = 3;
		}

		super.title = title;
		this.mainItems = mainList;
		this.leftItems = leftList;
		this.rightItems = rightList;
		this.backButton = new MenuItem(Strings.confirmLabel, 2, this);
		new MenuItem(Strings.cancelLabel, 3, this);
		new MenuItem(Strings.closeLabel, 4, this);
		this.rowGap = 5;
		this.rowHeight2 = 20;
		this.cellSize = 20;
		// The main column is centred. With contentWidth 200, leftColumnX is contentX + 90 and
		// columnGap is (100 - 20 - 10) / 2 = 35. The left column then starts at contentX + 35 and
		// the right one at contentX + 145.
		this.leftColumnX = super.contentX + super.contentWidth / 2 - this.cellSize / 2;
		this.rowsTop = super.contentY + this.rowHeight2;
		this.columnGap = (super.contentWidth / 2 - this.cellSize - this.cellSize / 2) / 2;
		this.leftColumnEdge = this.leftColumnX - this.cellSize - this.columnGap;
		this.rightColumnX = this.leftColumnX + this.cellSize + this.columnGap;
	}

	/**
	 * Rebuilds the scroller from the current item count and resets the selection. Touch mode
	 * starts with nothing selected (-1), while key mode selects index 0 and shows its options.
	 */
	public final void resetTimers() {
		super.resetTimers();
		this.visibleEntries.clear();
		int count = this.mainItems.size();
		int maxScroll;
		if (this.layoutMode == 0) {
			// Scroll range is the total row height minus the visible area below the header. For
			// example, 8 rows with contentHeight 120 give 8 * 25 - 100 = 100.
			maxScroll = count * (this.cellSize + this.rowGap) - (super.contentHeight - this.rowHeight2);
			this.scroller = new ScrollPhysics(super.contentX, this.rowsTop, super.contentWidth, super.contentHeight - this.rowHeight2, maxScroll);
		} else if (this.layoutMode == 1 && this.layoutMode == 1) {
			// Three columns are used unless the panel allows no more than three, in which case it
			// is one fewer than maxColumns.
			this.columnCount = 3;
			if (this.columnCount >= super.maxColumns) {
				this.columnCount = super.maxColumns - 1;
			}

			// Rows round up, so 7 items in 3 columns give 3 rows.
			this.rowCount = (byte)(count % this.columnCount == 0 ? count / this.columnCount : count / this.columnCount + 1);
			// Leftover width is split into columnCount + 1 equal gaps. For example, contentWidth
			// 200 gives (200 - 60) / 4 = 35.
			this.cellSpacing = (super.contentWidth - this.columnCount * this.cellSize) / (this.columnCount + 1);
			maxScroll = this.rowCount * (this.cellSize + this.cellSpacing) - (super.contentHeight - this.rowHeight2);
			this.scroller = new ScrollPhysics(super.contentX, this.rowsTop, super.contentWidth, super.contentHeight - this.rowHeight2, maxScroll);
		}

		this.scroller.target = 0;
		this.reset();
		this.focusColumn = 1;
		if (!GameScreen.isTouchMode()) {
			super.selection = 0;
			if (this.mainItems.size() > 0) {
				ObjectList options = this.getInstance();
				this.unbind(options);
			}

		} else {
			super.selection = -1;
			this.unbind((ObjectList)null);
			this.selectedUnit = null;
		}
	}

	/**
	 * Because selectedUnit is cleared first, every call with a selection inside the current list
	 * shows the Skill's info again and rebuilds its option buttons.
	 */
	private void refresh(boolean scroll) {
		this.reset();
		this.selectedUnit = null;
		this.visibleEntries.clear();
		if (scroll) {
			if (this.layoutMode == 0) {
				// The target puts the selected row at the bottom of the visible area. For example,
				// selection 5 with step 25 and visible height 100 gives 125 - 75 = 50.
				this.scroller.setTarget(super.selection * (this.cellSize + this.rowGap) - (super.contentHeight - this.rowHeight2 - (this.cellSize + this.rowGap)));
			} else {
				this.scroller.setTarget(super.selection / this.columnCount * (this.cellSize + this.cellSpacing) - (super.contentHeight - this.rowHeight2 - (this.cellSize + this.cellSpacing)));
			}
		}

		ObjectList list = this.currentList();
		if (!(super.selection < 0) && super.selection < list.size()) {
			this.setDetailOffset(0);
			Skill unit;
			// An entry with levelReq -1 is treated as empty and selects nothing.
			if ((unit = (Skill)list.get(super.selection)).levelReq == -1) {
				this.selectedUnit = null;
			} else {
				if (this.selectedUnit == null || this.selectedUnit != unit) {
					this.selectedUnit = unit;
					if (this.selectedUnit != null) {
						this.selectedUnit.showInfo(super.frameWidth);
						ObjectList options = this.getInstance();
						this.unbind(options);
					}
				}

			}
		}
	}

	/**
	 * selection must index the current list, since the entry is read without a range check.
	 * Returns the Skill's options for this layout, or null for a levelReq -1 entry, and lays out
	 * its detail with the scroll bar at the top.
	 */
	private ObjectList getInstance() {
		Skill unit = null;
		if ((unit = (Skill)this.currentList().get(super.selection)).levelReq == -1) {
			this.selectedUnit = null;
			return null;
		} else {
			this.selectedUnit = unit;
			ObjectList options = null;
			if (this.selectedUnit != null) {
				this.layoutDetail(this.selectedUnit.height, 2);
				options = this.selectedUnit.getSubList(this.layoutMode);
				super.scrollBar.target = 0;
			}

			return options;
		}
	}

	/**
	 * Clears the widgets, then shows options only when the list is non-empty and the matching
	 * point pool is positive. When there are more options than flags, they collapse to the single
	 * list button. Otherwise each option becomes a touch button or fills widget slots 0, 1 and 2
	 * in order.
	 */
	public final void unbind(ObjectList list) {
		super.firstWidget = null;
		super.thirdWidget = null;
		this.visibleEntries.clear();
		if (list != null && list.size() != 0) {
			// Nothing to offer without points to spend
			if (this.layoutMode == 0) {
				if (Player.skillPoints <= 0) {
					return;
				}
			} else if (this.layoutMode == 1 && Player.bonusPoints <= 0) {
				return;
			}

			if (list.size() > super.flags) {
				if (GameScreen.pointerEnabled) {
					super.listButton = MenuPanel.placeButton(super.panelX, super.panelY, super.panelWidth, super.panelHeight, super.frameWidth, super.listButton, 1, super.flags, 1);
					this.visibleEntries.add(super.listButton);
				} else {
					super.thirdWidget = super.listButton;
				}

			} else {
				this.visibleEntries = list;

				for (int i = 0; i < this.visibleEntries.size(); ++i) {
					MenuItem entry = (MenuItem)this.visibleEntries.get(i);
					if (GameScreen.pointerEnabled) {
						MenuPanel.placeButton(super.panelX, super.panelY, super.panelWidth, super.panelHeight, super.frameWidth, entry, i, super.flags, this.visibleEntries.size());
					} else {
						if (i == 0) {
							super.firstWidget = entry;
						}

						if (i == 1) {
							super.thirdWidget = entry;
						}

						if (i == 2) {
							super.extraWidget = entry;
						}
					}
				}

			}
		}
	}

	/**
	 * Idle updates run only once momentum has stopped and the scroller is not active. While it
	 * moves, the panel is reset every frame.
	 */
	public final void tick() {
		super.tick();
		int previous = this.scroller.current;
		this.scroller.applyMomentum();
		if (this.scroller.current == previous && !this.scroller.active) {
			this.updateIdle();
		} else {
			this.reset();
		}

		if (this.selectedUnit != null) {
			// Keeps the selected Skill's detail rows and its cell within view.
			super.adjustScrollForRows(this.selectedUnit.height, super.frameHeight - GameScreen.fontHeight - 5);
			this.adjustScrollForCell(this.selectedUnit);
		}
	}

	/**
	 * Keys are handled only while focus 1 is held, and losing focus drops the selected Skill. Each
	 * handled key is cleared so it acts once, and any change refreshes with scrolling.
	 */
	public final void handleClick() {
		super.handleClick();
		byte changed = 0;
		ObjectList list;
		if (Camera.isFocus((byte)1)) {
			if (this.layoutMode == 0) {
				if (GameScreen.isKeyPressed(2)) {
					// Stepping past the left column hands focus to 0 and leaves the panel.
					--this.focusColumn;
					if (this.focusColumn < 0) {
						this.focusColumn = 0;
						Camera.setFocus((byte)0);
					}

					GameScreen.clearKey(2);
					changed = 1;
				}

				if (GameScreen.isKeyPressed(0)) {
					++this.focusColumn;
					if (this.focusColumn > 2) {
						this.focusColumn = 2;
					}

					GameScreen.clearKey(0);
					changed = 1;
				}

				list = this.currentList();
				if (GameScreen.isKeyPressed(1)) {
					--super.selection;
					if (super.selection < 0) {
						super.selection = 0;
					}

					GameScreen.clearKey(1);
					changed = 1;
				} else if (GameScreen.isKeyPressed(3)) {
					++super.selection;
					// Down stops at the last entry. With an empty list this clamps the selection
					// to -1.
					if (super.selection > list.size() - 1) {
						super.selection = (byte)(list.size() - 1);
					}

					GameScreen.clearKey(3);
					changed = 1;
				}

				if (changed != 0) {
					this.refresh(true);
				}
			} else if (this.layoutMode == 1) {
				// Grid moves stay inside the row and column bounds but can land on an empty cell
				// in the last row. refresh then selects nothing.
				int column = super.selection % this.columnCount;
				int row = super.selection / this.columnCount;
				if (GameScreen.isKeyPressed(2)) {
					if (column > 0) {
						--super.selection;
					} else {
						Camera.setFocus((byte)0);
					}

					GameScreen.clearKey(2);
					changed = 1;
				} else if (GameScreen.isKeyPressed(0)) {
					if (column < this.columnCount - 1) {
						++super.selection;
					}

					GameScreen.clearKey(0);
					changed = 1;
				} else if (GameScreen.isKeyPressed(1)) {
					if (row > 0) {
						super.selection -= this.columnCount;
					}

					GameScreen.clearKey(1);
					changed = 1;
				} else if (GameScreen.isKeyPressed(3)) {
					// From the touch-mode start of -1, down selects the first cell.
					if (super.selection == -1) {
						super.selection = 0;
					} else if (row < this.rowCount - 1) {
						super.selection += this.columnCount;
					}

					GameScreen.clearKey(3);
					changed = 1;
				}

				if (changed != 0) {
					this.refresh(true);
				}
			}
		} else {
			this.selectedUnit = null;
		}

	}

	/**
	 * Only layoutMode 0 uses the side lists. The grid always reads the main list.
	 */
	private ObjectList currentList() {
		new ObjectList((byte)0);
		ObjectList list;
		if (this.layoutMode == 0) {
			if (this.focusColumn == 0) {
				list = this.leftItems;
			} else if (this.focusColumn == 2) {
				list = this.rightItems;
			} else {
				list = this.mainItems;
			}
		} else {
			list = this.mainItems;
		}

		return list;
	}

	public final void handleDrag() {
		super.handleDrag();
		if (GameScreen.isDragging(super.contentX, 0, super.contentWidth, Viewport.screenHeight, 0)) {
			this.scroller.updateVertical();
		}

		if (this.layoutMode == 0) {
			if (GameScreen.isTapped(super.contentX, super.contentY, super.contentWidth, super.contentHeight)) {
				// Row index comes from the touch in content coordinates. For example, touchY =
				// rowsTop + 60 with scroll 40 gives 100 / 25 = 4. Side columns accept taps from 5
				// px left to 10 px right of their cells, and anything else goes to the main
				// column.
				int row = (GameScreen.touchY[0] - this.rowsTop + this.scroller.current) / (this.cellSize + this.rowGap);
				if (GameScreen.touchX[0] > this.leftColumnEdge - 5 && GameScreen.touchX[0] < this.leftColumnEdge + this.cellSize + 10) {
					this.focusColumn = 0;
				} else if (GameScreen.touchX[0] > this.rightColumnX - 5 && GameScreen.touchX[0] < this.rightColumnX + this.cellSize + 10) {
					this.focusColumn = 2;
				} else {
					this.focusColumn = 1;
				}

				int count = this.currentList().size();
				if (row >= 0 && row < count) {
					if (row != super.selection) {
						super.selection = (byte)row;
					}

					if (!Camera.isFocus((byte)1)) {
						Camera.setFocus((byte)1);
					}

					this.refresh(false);
				}
			}
		} else if (this.layoutMode == 1 && GameScreen.isTapped(super.contentX, super.contentY, super.contentWidth, super.contentHeight)) {
			// cell = column + row * columnCount. With contentX 0, spacing 35 and step 55, a tap at
			// x 100 and y rowsTop + 70 gives column 1, row 1, cell 4. Division truncates toward
			// zero, so a tap just left of the first cell still counts as column 0.
			int cell = (GameScreen.touchX[0] - (super.contentX + this.cellSpacing)) / (this.cellSize + this.cellSpacing) + (GameScreen.touchY[0] - this.rowsTop + this.scroller.current) / (this.cellSize + this.cellSpacing) * this.columnCount;
			int total = this.mainItems.size();
			if (cell >= 0 && cell < total) {
				if (cell != super.selection) {
					super.selection = (byte)cell;
				}

				if (!Camera.isFocus((byte)1)) {
					Camera.setFocus((byte)1);
				}

				this.refresh(false);
			}
		}

		if (this.visibleEntries != null) {
			for (int i = 0; i < this.visibleEntries.size(); ++i) {
				((MenuItem)this.visibleEntries.get(i)).handleTouch();
			}
		}

	}

	/**
	 * Re-selects the current entry and scrolls it into view.
	 */
	public final void onDraw() {
		super.onDraw();
		this.refresh(true);
	}

	/**
	 * The counter shows skill points in layout 0 and bonus points in layout 1, each with its own
	 * sprite frame. The clip excludes the header row, and the translation draws rows in content
	 * coordinates shifted by the scroll.
	 */
	public final void draw(Graphics2 g) {
		super.draw(g);
		StringBuffer text = null;
		int textX = this.rightColumnX + this.cellSize - HudPanel.goldSprite.width - 2;
		int textY = super.contentY + 2;
		if (this.layoutMode == 0) {
			text = (new StringBuffer()).append(Player.skillPoints);
			Font.normal.drawString(g, text.toString(), textX, textY, 1);
			int iconX = this.rightColumnX + this.cellSize - HudPanel.goldSprite.width;
			HudPanel.goldSprite.drawFrame(0, iconX, textY + 1, 0, g);
			g.setClip(super.contentX, super.contentY + this.rowHeight2 - 1, super.contentWidth, super.contentHeight - this.rowHeight2 + 1);
			g.translate(0, -this.scroller.current);
			// Link 1 draws connectors from left cells across the gap to the main column, and link
			// 2 from the main column to right cells. Only the main column gets a filled
			// background, coloured by whether the Skill is unlocked.
			this.drawColumn(g, this.leftItems, this.leftColumnEdge, this.rowsTop, 1, false);
			this.drawColumn(g, this.rightItems, this.rightColumnX, this.rowsTop, 2, false);
			this.drawColumn(g, this.mainItems, this.leftColumnX, this.rowsTop, 0, true);
		} else if (this.layoutMode == 1) {
			text = (new StringBuffer()).append(Player.bonusPoints);
			Font.normal.drawString(g, text.toString(), textX, textY, 1);
			int iconX = this.rightColumnX + this.cellSize - HudPanel.goldSprite.width;
			HudPanel.goldSprite.drawFrame(2, iconX, textY + 1, 0, g);
			g.setClip(super.contentX, super.contentY + this.rowHeight2 - 1, super.contentWidth, super.contentHeight - this.rowHeight2 + 1);
			g.translate(0, -this.scroller.current);
			this.drawItemsGrid(g, super.contentX, this.rowsTop);
		}

		int index;
		if (Camera.isFocus((byte)1) && (index = super.selection) >= 0) {
			if (this.layoutMode == 0) {
				if (this.focusColumn == 0) {
					this.cursorX = this.leftColumnEdge - 1;
				} else if (this.focusColumn == 2) {
					this.cursorX = this.rightColumnX - 1;
				} else {
					this.cursorX = this.leftColumnX - 1;
				}

				// The cursor outline sits 1 px outside the cell and is kept in fields for onHide.
				this.cursorY = this.rowsTop + index * (this.cellSize + this.rowGap) - 1;
			} else if (this.layoutMode == 1) {
				int column = index % this.columnCount;
				int row = index / this.columnCount;
				this.cursorX = super.contentX + this.cellSpacing + column * (this.cellSize + this.cellSpacing) - 1;
				this.cursorY = this.rowsTop + row * (this.cellSize + this.cellSpacing) - 1;
			}

			g.setColor(-855308);
			g.drawRect(this.cursorX, this.cursorY, this.cellSize + 1, this.cellSize + 1);
		}

		if (this.layoutMode == 0) {
			this.drawMarkers(g, this.leftItems, this.leftColumnEdge, this.rowsTop);
			this.drawMarkers(g, this.rightItems, this.rightColumnX, this.rowsTop);
			this.drawMarkers(g, this.mainItems, this.leftColumnX, this.rowsTop);
		} else if (this.layoutMode == 1) {
			this.drawMarkers(g, this.mainItems, super.contentX, this.rowsTop);
		}

		Skill unit = this.selectedUnit;
		ObjectList items = this.selectedItems;
		this.drawCell(g, unit, super.frameX, super.frameY, 1);
		if (Camera.isFocus((byte)1)) {
			MenuPanel.drawHighlight(g, super.selection, this.cursorX, this.cursorY, this.rowsTop, super.contentHeight - this.rowHeight2, this.cellSize, this.scroller.current - 2);
		}

		if (GameScreen.pointerEnabled && this.visibleEntries != null && GameScreen.isPointerVisible()) {
			for (int i = 0; i < this.visibleEntries.size(); ++i) {
				MenuItem entry = (MenuItem)this.visibleEntries.get(i);
				entry.draw(g, entry.x, entry.y);
			}
		}

	}

	/**
	 * Row i is drawn at y + i * (cellSize + rowGap), and null entries leave a gap. The connector
	 * dims when the Skill is unavailable with enchant below 2. The outline dims when the Skill is
	 * neither unlocked nor available, and type2 5 and 6 get their own colour.
	 */
	private void drawColumn(Graphics2 g, ObjectList list, int x, int y, int link, boolean framed) {
		int i = 0;

		for (int count = list.size(); i < count; ++i) {
			Skill unit;
			if ((unit = (Skill)list.get(i)) != null) {
				// Connector line from a side column toward its neighbour
				if (link != 0) {
					int lineX = link == 1 ? this.leftColumnEdge : this.leftColumnX;
					int lineY = this.rowsTop + i * (this.cellSize + this.rowGap) + this.cellSize / 2 - 1;
					if (!unit.available && ((GameItem)unit).enchant < 2) {
						g.setColor(-8948105);
					} else {
						g.setColor(-2436002);
					}

					g.fillRect(lineX + this.cellSize, lineY, this.columnGap, 2);
				}

				if (framed) {
					if (unit.unlocked) {
						g.setColor(-2982612);
					} else {
						g.setColor(-8948105);
					}

					g.fillRect(x, y + i * (this.cellSize + this.rowGap), this.cellSize, this.cellSize);
				}

				unit.draw(g, (byte)4, x, y + i * (this.cellSize + this.rowGap), this.cellSize);
				if (!unit.unlocked && !unit.available) {
					g.setColor(-8948105);
				} else if (unit.type2 != 5 && unit.type2 != 6) {
					g.setColor(-1392637);
				} else {
					g.setColor(-13990400);
				}

				g.drawRect(x - 1, y + i * (this.cellSize + this.rowGap) - 1, this.cellSize + 1, this.cellSize + 1);
			}
		}

	}

	/**
	 * Cell positions match the hit test in handleDrag and the cursor in draw: column i %
	 * columnCount, row i / columnCount.
	 */
	private void drawItemsGrid(Graphics2 g, int x, int y) {
		int i = 0;

		for (int count = this.mainItems.size(); i < count; ++i) {
			Skill unit;
			if ((unit = (Skill)this.mainItems.get(i)) != null) {
				int startX = x + this.cellSpacing;
				unit.draw(g, (byte)6, startX + i % this.columnCount * (this.cellSize + this.cellSpacing), y + i / this.columnCount * (this.cellSize + this.cellSpacing), this.cellSize);
				g.setColor(-13990400);
				g.drawRect(startX + i % this.columnCount * (this.cellSize + this.cellSpacing) - 1, y + i / this.columnCount * (this.cellSize + this.cellSpacing) - 1, this.cellSize + 1, this.cellSize + 1);
			}
		}

	}

	/**
	 * Badges the enchant value on unlocked Skills only, at the cell centres used by drawColumn and
	 * drawItemsGrid.
	 */
	private void drawMarkers(Graphics2 g, ObjectList list, int x, int y) {
		int i;
		Skill unit;
		if (this.layoutMode == 0) {
			for (i = 0; i < list.size(); ++i) {
				if ((unit = (Skill)list.get(i)) != null && unit.unlocked) {
					this.drawBadge(g, ((GameItem)unit).enchant, x + this.cellSize / 2, y + i * (this.cellSize + this.rowGap) + this.cellSize / 2);
				}
			}
		} else if (this.layoutMode == 1) {
			for (i = 0; i < list.size(); ++i) {
				if ((unit = (Skill)list.get(i)) != null && unit.unlocked) {
					int startX = x + this.cellSpacing;
					this.drawBadge(g, ((GameItem)unit).enchant, startX + i % this.columnCount * (this.cellSize + this.cellSpacing) + this.cellSize / 2, y + i / this.columnCount * (this.cellSize + this.cellSpacing) + this.cellSize / 2);
				}
			}
		}

	}

	/**
	 * Negative values draw nothing. x and y are the cell centre, so the badge lands at the cell's
	 * bottom-right corner, overhanging it by 2 px, with the number centred on it.
	 */
	private void drawBadge(Graphics2 g, int value, int x, int y) {
		if (value >= 0) {
			Font font = Font.small;
			int width = Image.getWidth(iconImage2.bitmap);
			int height = Image.getHeight(iconImage2.bitmap);
			int badgeX = x + this.cellSize / 2 - width + 2;
			int badgeY = y + this.cellSize / 2 - height + 2;
			g.drawImage(iconImage2, badgeX, badgeY, 0);
			font.drawString(g, (new StringBuffer()).append(value).toString(), badgeX + width / 2 - 1, badgeY + 1, 2);
		}

	}

	/**
	 * Repositions using the cursor recorded by the last draw, offset by one and a half cells plus
	 * the corner image height.
	 */
	public final void onHide() {
		super.onHide();
		if (this.selectedUnit != null) {
			this.layoutDetail(this.selectedUnit.height, 2);
		}

		this.clampPosition(this.cursorX + this.cellSize + this.cellSize / 2, this.cursorY + Image.getHeight(HudPanel.cornerImage.bitmap) + this.cellSize + this.cellSize / 2);
	}

	/**
	 * Parent handling runs first. Command 1 opens the option menu when the selected entry has
	 * options. Command 2, from the confirm button, sends the layout mode and the selected skill
	 * id.
	 */
	public final void onCommand(int command, int value) {
		super.onCommand(command, value);
		ObjectList options;
		switch(command) {
		case 1:
			if ((options = this.getInstance()) != null) {
				GameScreen.optionMenu.show(options, Strings.optionsTitle);
			}
			break;
		case 2:
			if (this.selectedUnit != null) {
				ServerCommands.getInstance().sendTypeShort(this.layoutMode, this.selectedUnit.skillId);
			}
		}

	}

	public static void cinitclone() {
	}

	// Releases the shared badge image
	public static void clears() {
		iconImage2 = null;
	}
}
