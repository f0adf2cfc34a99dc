/*
 * A list menu of Skill entries shown either as three linked columns (layout 0: left, centre bag,
 * right) or as a scrolling grid of bagItems (layout 1). The header shows agilityStat or
 * vitalityStat. reset sizes a ScrollBar from the entry count. activate moves focusArea and
 * activeColumn from direction keys, and updateWidgets maps taps to an index; both then call
 * updateSelection, which scrolls, picks selectedItem through activeList and loadSelection, and
 * hands the entry's sub-buttons to release for layout. draw paints entries, the focus rectangle
 * and count markers under a clip shifted by the scroll offset, and onRelease code 2 sends the
 * selected entry's itemId.
 */
package game2;

import game2.main.Display;

public final class SelectionMenu extends ListMenu {

	/**
	 * Entry whose details and sub-buttons are shown; it stays null when focus is out of range or
	 * the focused entry has itemId -1.
	 */
	private Skill selectedItem;

	private ObjectList visibleItems;

	private ObjectList bagItems;

	private ObjectList leftItems;

	private ObjectList rightItems;

	/**
	 * Buttons currently laid out; release may replace this with the very list it was given.
	 */
	private ObjectList displayedItems;

	public Button actionButton;

	/**
	 * 0 for columns and 1 for the grid, fixed at construction; most methods branch on it.
	 */
	private byte layoutMode2;

	/**
	 * Top-left of the focus rectangle in content coordinates, one pixel outside the item; set in
	 * draw and reused by onDismiss.
	 */
	private int cursorX;

	private int cursorY;

	/**
	 * Left edge of the centre column, chosen so that one item is centred in the inner width.
	 */
	private int centerX;

	/**
	 * Screen y of row 0, just below the header.
	 */
	private int listTop;

	private int headerHeight;

	private int rowGap;

	/**
	 * Left edges of the side columns, each one item plus columnGap away from the centre column.
	 */
	private int leftX2;

	private int rightX;

	/**
	 * Horizontal space between columns, also the length of each connector line.
	 */
	private int columnGap;

	/**
	 * Set in reset and read by all grid index arithmetic, so reset must run before grid input or
	 * drawing.
	 */
	private int gridColumns;

	private int gridRows;

	/**
	 * Equal spacing at both grid edges and between cells, also used as the vertical gap between
	 * grid rows.
	 */
	private int gridGap;

	private int itemSize;

	private ScrollBar scrollBox;

	public static Bitmap markerImage;

	/**
	 * Column used in layout 0: 0 left, 1 centre bag, 2 right; it decides which list activeList
	 * returns.
	 */
	private byte activeColumn;

	/**
	 * <pre>
	 *   layout = 0, column layout
	 *   layout = 1, grid layout
	 * </pre>
	 */
	public SelectionMenu(final String title, final ObjectList bagItems, final ObjectList leftItems,
			final ObjectList rightItems, final byte layoutMode2) {
		// These empty lists are replaced by the arguments below, except visibleItems and
		// displayedItems.
		this.visibleItems = new ObjectList((byte) 0);
		this.bagItems = new ObjectList((byte) 0);
		this.leftItems = new ObjectList((byte) 0);
		this.rightItems = new ObjectList((byte) 0);
		this.displayedItems = new ObjectList((byte) 0);
		this.tickFlag = 3;
		this.layoutMode2 = layoutMode2;
		if (this.layoutMode2 == 0) {
			this.iconIndex = 2;
		} else {
			this.iconIndex = 3;
		}
		this.title = title;
		this.bagItems = bagItems;
		this.leftItems = leftItems;
		this.rightItems = rightItems;
		// Only the code-2 button is kept in a field; the code-3 and code-4 buttons are created
		// with this menu passed in and are not referenced again here.
		this.actionButton = new Button(Ids.addPoints, 2, this);
		new Button(Ids.cancel, 3, this);
		new Button(Ids.close, 4, this);
		this.rowGap = 5;
		this.headerHeight = 20;
		this.itemSize = 20;
		// With an assumed innerWidth of 200 and itemSize 20: centerX = leftX + 90, columnGap =
		// (100 - 20 - 10) / 2 = 35, leftX2 = centerX - 55 and rightX = centerX + 55, so the side
		// columns sit symmetrically around the centre.
		this.centerX = ListMenu.leftX + ListMenu.innerWidth / 2 - this.itemSize / 2;
		this.listTop = ListMenu.topY + this.headerHeight;
		this.columnGap = (ListMenu.innerWidth / 2 - this.itemSize - this.itemSize / 2) / 2;
		this.leftX2 = this.centerX - this.itemSize - this.columnGap;
		this.rightX = this.centerX + this.itemSize + this.columnGap;
	}

	/**
	 * Rebuilds the scroll range from bagItems, scrolls to the top, selects the centre column and
	 * then either focuses the first entry or clears focus.
	 */
	public final void reset() {
		super.reset();
		this.displayedItems.clear();
		final int count = this.bagItems.size();
		if (this.layoutMode2 == 0) {
			// Scroll range is content height minus visible height. For example, 10 entries at 25
			// pixels each with 180 pixels visible give 250 - 180 = 70; the value is negative when
			// every row fits.
			final int n = count * (this.itemSize + this.rowGap) - (ListMenu.innerHeight - this.headerHeight);
			this.scrollBox = new ScrollBar(ListMenu.leftX, this.listTop, ListMenu.innerWidth,
					ListMenu.innerHeight - this.headerHeight, n);
		} else if (this.layoutMode2 == 1 && this.layoutMode2 == 1) {
			// Three columns, capped at one less than ListMenu.columnCount.
			this.gridColumns = 3;
			if (this.gridColumns >= ListMenu.columnCount) {
				this.gridColumns = ListMenu.columnCount - 1;
			}
			// Rows are rounded up: 7 entries in 3 columns give 3 rows. The byte cast wraps counts
			// above 127.
			this.gridRows = (byte) (count % this.gridColumns == 0 ? (count / this.gridColumns)
					: (count / this.gridColumns + 1));
			// With an assumed innerWidth of 200 and 3 columns of 20: (200 - 60) / 4 = 35 pixels
			// per gap.
			this.gridGap = (ListMenu.innerWidth - this.gridColumns * this.itemSize) / (this.gridColumns + 1);
			final int n2 = this.gridRows * (this.itemSize + this.gridGap) - (ListMenu.innerHeight - this.headerHeight);
			this.scrollBox = new ScrollBar(ListMenu.leftX, this.listTop, ListMenu.innerWidth,
					ListMenu.innerHeight - this.headerHeight, n2);
		}
		this.scrollBox.targetOffset = 0;
		this.onDismiss();
		this.activeColumn = 1;
		// When isPaintable is false, focus goes to the first bag entry and its buttons are laid
		// out at once; the size check keeps loadSelection from reading an empty list. Otherwise
		// focus is cleared to -1 and no buttons are shown.
		if (!GameCanvas.isPaintable()) {
			this.focusArea = 0;
			if (this.bagItems.size() > 0) {
				this.release(this.loadSelection());
			}
		} else {
			this.focusArea = -1;
			this.release(null);
			this.selectedItem = null;
		}
	}

	/**
	 * b true means the focused row should also be scrolled into view. The old selection is cleared
	 * first, so an out-of-range focus or an entry with itemId -1 leaves nothing selected.
	 */
	private void updateSelection(final boolean b) {
		this.onDismiss();
		this.selectedItem = null;
		this.displayedItems.clear();
		if (b) {
			if (this.layoutMode2 == 0) {
				// Targets the focused row at the bottom of the visible area: row top minus
				// (visible height - one row). Focus 9 with 25-pixel rows and 180 visible gives 225
				// - 155 = 70.
				this.scrollBox
						.setTargetOffset(this.focusArea * (this.itemSize + this.rowGap)
								- (ListMenu.innerHeight - this.headerHeight - (this.itemSize + this.rowGap)));
			} else {
				// Same rule for the grid, using focusArea / gridColumns as the row and gridGap as
				// the spacing.
				this.scrollBox.setTargetOffset(
						this.focusArea / this.gridColumns * (this.itemSize + this.gridGap) - (ListMenu.innerHeight
								- this.headerHeight - (this.itemSize + this.gridGap)));
			}
		}
		final ObjectList activeList = this.activeList();
		if (this.focusArea >= 0 && this.focusArea < activeList.size()) {
			this.resetTimers(0);
			final Skill item;
			if ((item = (Skill) activeList.get(this.focusArea)).itemId == -1) {
				this.selectedItem = null;
				return;
			}
			if (this.selectedItem == null || this.selectedItem != item) {
				this.selectedItem = item;
				if (this.selectedItem != null) {
					// The description is built for ListMenu.contentWidth before the sub-buttons
					// are loaded.
					this.selectedItem.buildDescription(ListMenu.contentWidth);
					this.release(this.loadSelection());
				}
			}
		}
	}

	/**
	 * Reads activeList at focusArea without a bounds check, so callers check the range first. It
	 * returns null for an entry with itemId -1 and otherwise the entry's sub-items for this
	 * layout, also sizing the cursor and resetting the list view's scroll.
	 */
	private ObjectList loadSelection() {
		ObjectList subItems = null;
		final Skill item;
		if ((item = (Skill) this.activeList().get(this.focusArea)).itemId == -1) {
			this.selectedItem = null;
			return null;
		}
		this.selectedItem = item;
		if (this.selectedItem != null) {
			this.updateCursor(this.selectedItem.panelHeight, 2);
			subItems = this.selectedItem.getSubItems(this.layoutMode2);
			this.listView.targetOffset = 0;
		}
		return subItems;
	}

	/**
	 * Shows nothing for a null or empty list, or while the layout's stat (agilityStat for columns,
	 * vitalityStat for grid) is 0 or less. firstWidget and thirdWidget are cleared on each call,
	 * but secondWidget is not.
	 */
	public final void release(final ObjectList displayedItems) {
		this.firstWidget = null;
		this.thirdWidget = null;
		this.displayedItems.clear();
		if (displayedItems == null || displayedItems.size() == 0) {
			return;
		}
		if (this.layoutMode2 == 0) {
			if (Config.agilityStat <= 0) {
				return;
			}
		} else if (this.layoutMode2 == 1 && Config.vitalityStat <= 0) {
			return;
		}
		// More buttons than ListMenu.layoutMode fit: only sideButton is shown, laid out with
		// pointer events or otherwise as thirdWidget.
		if (displayedItems.size() > ListMenu.layoutMode) {
			if (GameCanvas.hasPointerEvents) {
				this.sideButton = ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth,
						ListMenu.panelHeight, ListMenu.contentWidth, this.sideButton, 1, ListMenu.layoutMode, 1);
				this.displayedItems.add(this.sideButton);
				return;
			}
			this.thirdWidget = this.sideButton;
			return;
		} else {
			// Keeps the caller's list itself. Without pointer events, buttons 0, 1 and 2 become
			// firstWidget, thirdWidget and secondWidget in that order.
			this.displayedItems = displayedItems;
			for (int i = 0; i < this.displayedItems.size(); ++i) {
				final Button button = (Button) this.displayedItems.get(i);
				if (GameCanvas.hasPointerEvents) {
					ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight,
							ListMenu.contentWidth, button, i, ListMenu.layoutMode, this.displayedItems.size());
				} else {
					if (i == 0) {
						this.firstWidget = button;
					}
					if (i == 1) {
						this.thirdWidget = button;
					}
					if (i == 2) {
						this.secondWidget = button;
					}
				}
			}
			return;
		}
	}

	public final void update() {
		super.update();
		// The offset taken before applyMomentum shows whether the list moved this frame;
		// restoreState runs only once it is still and not being dragged, and onDismiss runs on
		// every frame that it moves.
		final int offset = this.scrollBox.currentOffset;
		this.scrollBox.applyMomentum();
		if (this.scrollBox.currentOffset == offset && !this.scrollBox.active) {
			this.restoreState();
		} else {
			this.onDismiss();
		}
		if (this.selectedItem != null) {
			// Adjustments for the selected entry's panel run every frame while there is a
			// selection.
			this.adjustForWidth(this.selectedItem.panelHeight, ListMenu.contentHeight - GameCanvas.lineHeight - 5);
			this.adjustForItem(this.selectedItem);
		}
	}

	public final void activate() {
		super.activate();
		// Keys are handled only in state 1; in any other state the selection is dropped on each
		// call.
		if (GameScreen2.isState((byte) 1)) {
			if (this.layoutMode2 == 0) {
				int n = 0;
				// Direction 2 moves one column to the left; going past the left column clamps at 0
				// and leaves state 1.
				if (GameCanvas.isDirectionPressed(2)) {
					--this.activeColumn;
					if (this.activeColumn < 0) {
						this.activeColumn = 0;
						GameScreen2.setState((byte) 0);
					}
					GameCanvas.clearDirectionKey(2);
					n = 1;
				}
				// Direction 0 moves right and clamps at the right column without leaving state 1.
				if (GameCanvas.isDirectionPressed(0)) {
					++this.activeColumn;
					if (this.activeColumn > 2) {
						this.activeColumn = 2;
					}
					GameCanvas.clearDirectionKey(0);
					n = 1;
				}
				// Fetched after any column change so that the vertical limits use the new column's
				// list. A column change can leave focusArea past the end of a shorter list;
				// updateSelection then selects nothing.
				final ObjectList activeList = this.activeList();
				if (GameCanvas.isDirectionPressed(1)) {
					--this.focusArea;
					if (this.focusArea < 0) {
						this.focusArea = 0;
					}
					GameCanvas.clearDirectionKey(1);
					n = 1;
				} else if (GameCanvas.isDirectionPressed(3)) {
					++this.focusArea;
					if (this.focusArea > activeList.size() - 1) {
						// Clamps to the last index, which is -1 for an empty list.
						this.focusArea = (byte) (activeList.size() - 1);
					}
					GameCanvas.clearDirectionKey(3);
					n = 1;
				}
				if (n != 0) {
					this.updateSelection(true);
				}
			} else if (this.layoutMode2 == 1) {
				int n = 0;
				// Column and row of the focus: focus 7 in 3 columns is column 1, row 2.
				final int n2 = this.focusArea % this.gridColumns;
				final int n3 = this.focusArea / this.gridColumns;
				if (GameCanvas.isDirectionPressed(2)) {
					if (n2 > 0) {
						--this.focusArea;
					} else {
						// Left from the first column leaves state 1 instead of moving.
						GameScreen2.setState((byte) 0);
					}
					GameCanvas.clearDirectionKey(2);
					n = 1;
				} else if (GameCanvas.isDirectionPressed(0)) {
					if (n2 < this.gridColumns - 1) {
						++this.focusArea;
					}
					GameCanvas.clearDirectionKey(0);
					n = 1;
				} else if (GameCanvas.isDirectionPressed(1)) {
					if (n3 > 0) {
						this.focusArea -= this.gridColumns;
					}
					GameCanvas.clearDirectionKey(1);
					n = 1;
				} else if (GameCanvas.isDirectionPressed(3)) {
					// Down from -1 (no focus) goes to 0. Otherwise down is allowed into the last
					// row even where it is shorter, so focus can land past the last entry and
					// nothing is selected.
					if (this.focusArea == -1) {
						this.focusArea = 0;
					} else if (n3 < this.gridRows - 1) {
						this.focusArea += this.gridColumns;
					}
					GameCanvas.clearDirectionKey(3);
					n = 1;
				}
				if (n != 0) {
					this.updateSelection(true);
				}
			}
		} else {
			this.selectedItem = null;
		}
	}

	/**
	 * The grid always uses bagItems; layout 0 picks by activeColumn, and any value other than 0 or
	 * 2 means the bag.
	 */
	private ObjectList activeList() {
		new ObjectList((byte) 0);
		ObjectList objectList;
		if (this.layoutMode2 == 0) {
			if (this.activeColumn == 0) {
				objectList = this.leftItems;
			} else if (this.activeColumn == 2) {
				objectList = this.rightItems;
			} else {
				objectList = this.bagItems;
			}
		} else {
			objectList = this.bagItems;
		}
		return objectList;
	}

	public final void updateWidgets() {
		super.updateWidgets();
		// The scroll box gets touches anywhere in the full-height strip as wide as the list.
		if (GameCanvas.isTouchInRect(ListMenu.leftX, 0, ListMenu.innerWidth, Display.screenHeight, 0)) {
			this.scrollBox.update();
		}
		if (this.layoutMode2 == 0) {
			if (GameCanvas.isTapInRect(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight)) {
				// Row from tap y plus scroll offset: a tap 60 pixels below listTop at offset 70
				// with 25-pixel rows gives (60 + 70) / 25 = row 5.
				final int n = (GameCanvas.touchY[0] - this.listTop + this.scrollBox.currentOffset)
						/ (this.itemSize + this.rowGap);
				// Side columns take taps from 5 pixels left of the item to 10 pixels right of it;
				// every other x picks the centre column.
				if (GameCanvas.touchX[0] > this.leftX2 - 5
						&& GameCanvas.touchX[0] < this.leftX2 + this.itemSize + 10) {
					this.activeColumn = 0;
				} else if (GameCanvas.touchX[0] > this.rightX - 5
						&& GameCanvas.touchX[0] < this.rightX + this.itemSize + 10) {
					this.activeColumn = 2;
				} else {
					this.activeColumn = 1;
				}
				final int count = this.activeList().size();
				// Rows outside the chosen column's list are ignored, but activeColumn has already
				// changed.
				if (n >= 0 && n < count) {
					if (n != this.focusArea) {
						this.focusArea = (byte) n;
					}
					if (!GameScreen2.isState((byte) 1)) {
						GameScreen2.setState((byte) 1);
					}
					// false keeps the scroll target where it is, since the tapped row is already
					// on screen.
					this.updateSelection(false);
				}
			}
		} else if (this.layoutMode2 == 1 && GameCanvas.isTapInRect(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth,
				ListMenu.innerHeight)) {
			// Index = column from x plus row from y times gridColumns. With 55-pixel cells, a tap
			// 60 pixels right of leftX + gridGap and 120 below listTop at offset 0 gives 1 + 2 * 3
			// = 7. Integer division rounds toward zero, so taps up to one cell left of the first
			// column still count as column 0.
			final int n = (GameCanvas.touchX[0] - (ListMenu.leftX + this.gridGap)) / (this.itemSize + this.gridGap)
					+ (GameCanvas.touchY[0] - this.listTop + this.scrollBox.currentOffset) / (this.itemSize + this.gridGap)
					* this.gridColumns;
			final int count = this.bagItems.size();
			if (n >= 0 && n < count) {
				if (n != this.focusArea) {
					this.focusArea = (byte) n;
				}
				if (!GameScreen2.isState((byte) 1)) {
					GameScreen2.setState((byte) 1);
				}
				this.updateSelection(false);
			}
		}
		if (this.displayedItems != null) {
			for (int i = 0; i < this.displayedItems.size(); ++i) {
				((Button) this.displayedItems.get(i)).update();
			}
		}
	}

	public final void onHide() {
		super.onHide();
		// Reselects and scrolls the focused row into view after the superclass hide handling.
		this.updateSelection(true);
	}

	public final void draw(final Canvas2 graphics) {
		super.draw(graphics);
		// The header stat is drawn at the right column's right edge, beside the pip sprite; frame
		// 0 is used for agilityStat and frame 2 for vitalityStat.
		final int n = this.rightX + this.itemSize - Hud.pipSprite.width - 2;
		final int n2 = ListMenu.topY + 2;
		if (this.layoutMode2 == 0) {
			final String string = new StringBuffer().append(Config.agilityStat).toString();
			Font.smallFont.drawString(graphics, string, n, n2, 1);
			final int n3 = this.rightX + this.itemSize - Hud.pipSprite.width;
			Hud.pipSprite.drawFrame(0, n3, n2 + 1, 0, graphics);
			// Clips to the list below the header, starting one pixel higher so that the focus
			// rectangle of row 0 at listTop - 1 stays visible, then shifts by the scroll offset so
			// rows are drawn in unscrolled coordinates.
			graphics.setClip(ListMenu.leftX, ListMenu.topY + this.headerHeight - 1, ListMenu.innerWidth,
					ListMenu.innerHeight - this.headerHeight + 1);
			graphics.translate(0, -this.scrollBox.currentOffset);
			this.drawColumn(graphics, this.leftItems, this.leftX2, this.listTop, 1, false);
			this.drawColumn(graphics, this.rightItems, this.rightX, this.listTop, 2, false);
			// The centre column is drawn last and is the only one with filled backgrounds.
			this.drawColumn(graphics, this.bagItems, this.centerX, this.listTop, 0, true);
		} else if (this.layoutMode2 == 1) {
			final String string2 = new StringBuffer().append(Config.vitalityStat).toString();
			Font.smallFont.drawString(graphics, string2, n, n2, 1);
			final int n4 = this.rightX + this.itemSize - Hud.pipSprite.width;
			Hud.pipSprite.drawFrame(2, n4, n2 + 1, 0, graphics);
			graphics.setClip(ListMenu.leftX, ListMenu.topY + this.headerHeight - 1, ListMenu.innerWidth,
					ListMenu.innerHeight - this.headerHeight + 1);
			graphics.translate(0, -this.scrollBox.currentOffset);
			this.drawGrid(graphics, ListMenu.leftX, this.listTop);
		}
		final int cursor;
		// The cursor is recomputed only in state 1 with a focus; otherwise onDismiss and
		// drawCursor keep the previous values.
		if (GameScreen2.isState((byte) 1) && (cursor = this.focusArea) >= 0) {
			if (this.layoutMode2 == 0) {
				if (this.activeColumn == 0) {
					this.cursorX = this.leftX2 - 1;
				} else if (this.activeColumn == 2) {
					this.cursorX = this.rightX - 1;
				} else {
					this.cursorX = this.centerX - 1;
				}
				this.cursorY = this.listTop + cursor * (this.itemSize + this.rowGap) - 1;
			} else if (this.layoutMode2 == 1) {
				final int n5 = cursor % this.gridColumns;
				final int n6 = cursor / this.gridColumns;
				this.cursorX = ListMenu.leftX + this.gridGap + n5 * (this.itemSize + this.gridGap) - 1;
				this.cursorY = this.listTop + n6 * (this.itemSize + this.gridGap) - 1;
			}
			graphics.setColor(-855308);
			graphics.drawRect(this.cursorX, this.cursorY, this.itemSize + 1, this.itemSize + 1);
		}
		if (this.layoutMode2 == 0) {
			this.drawMarkers(graphics, this.leftItems, this.leftX2, this.listTop);
			this.drawMarkers(graphics, this.rightItems, this.rightX, this.listTop);
			this.drawMarkers(graphics, this.bagItems, this.centerX, this.listTop);
		} else if (this.layoutMode2 == 1) {
			this.drawMarkers(graphics, this.bagItems, ListMenu.leftX, this.listTop);
		}
		// The clip is reset before the detail panel and buttons are drawn.
		GameCanvas.resetClip(graphics);
		final Skill selectedItem = this.selectedItem;
		final ObjectList visibleItems = this.visibleItems;
		this.drawItem(graphics, selectedItem, ListMenu.buttonX, ListMenu.buttonY, 1);
		if (GameScreen2.isState((byte) 1)) {
			ListMenu.drawCursor(graphics, this.focusArea, this.cursorX, this.cursorY, this.listTop,
					ListMenu.innerHeight - this.headerHeight, this.itemSize, this.scrollBox.currentOffset - 2);
		}
		// Buttons are drawn here only with pointer events; without them they are shown as the
		// menu's widgets.
		if (GameCanvas.hasPointerEvents && this.displayedItems != null && GameCanvas.canOpenMenu()) {
			for (int i = 0; i < this.displayedItems.size(); ++i) {
				final Button actionButton;
				(actionButton = (Button) this.displayedItems.get(i)).draw(graphics, actionButton.x,
						actionButton.y);
			}
		}
	}

	/**
	 * n is the column x, n2 the top of row 0, n3 the column id (0 centre, 1 left, 2 right) and b
	 * whether to fill item backgrounds. Row i starts at n2 + i * (itemSize + rowGap).
	 */
	private void drawColumn(final Canvas2 graphics, final ObjectList list, final int n, final int n2,
			final int n3, final boolean b) {
		for (int i = 0; i < list.size(); ++i) {
			final Skill item;
			if ((item = (Skill) list.get(i)) != null) {
				if (n3 != 0) {
					// connector line from a side column towards its neighbour
					final int n4 = (n3 == 1) ? this.leftX2 : this.centerX;
					// The connector sits at the row's vertical centre and is columnGap long. From
					// the left column it runs from leftX2 + itemSize to centerX; from the right
					// column it starts at centerX + itemSize and ends at rightX.
					final int n5 = this.listTop + i * (this.itemSize + this.rowGap) + this.itemSize / 2 - 1;
					// The dim colour is used only when the entry is unavailable and its tint is
					// below 2.
					if (!item.available && ((InventoryItem) item).tint < 2) {
						graphics.setColor(-8948105);
					} else {
						graphics.setColor(-2436002);
					}
					graphics.fillRect(n4 + this.itemSize, n5, this.columnGap, 2);
				}
				if (b) {
					if (item.learned) {
						graphics.setColor(-2982612);
					} else {
						graphics.setColor(-8948105);
					}
					graphics.fillRect(n, n2 + i * (this.itemSize + this.rowGap), this.itemSize, this.itemSize);
				}
				item.drawIcon(graphics, (byte) 4, n, n2 + i * (this.itemSize + this.rowGap), this.itemSize);
				// Border colour: dim for an entry that is neither learned nor available, a second
				// colour for type3 5 or 6, and a third otherwise.
				if (!item.learned && !item.available) {
					graphics.setColor(-8948105);
				} else if (item.type3 == 5 || item.type3 == 6) {
					graphics.setColor(-13990400);
				} else {
					graphics.setColor(-1392637);
				}
				graphics.drawRect(n - 1, n2 + i * (this.itemSize + this.rowGap) - 1, this.itemSize + 1,
						this.itemSize + 1);
			}
		}
	}

	private void drawGrid(final Canvas2 graphics, final int n, final int n2) {
		Skill item;
		for (int i = 0; i < this.bagItems.size(); ++i) {
			if ((item = (Skill) this.bagItems.get(i)) != null) {
				final int n3;
				// The cell at index i is at column i % gridColumns and row i / gridColumns, each
				// step itemSize + gridGap, starting gridGap right of n.
				item.drawIcon(graphics, (byte) 6,
						(n3 = n + this.gridGap)
								+ i % this.gridColumns * (this.itemSize + this.gridGap),
						n2 + i / this.gridColumns * (this.itemSize + this.gridGap), this.itemSize);
				graphics.setColor(-13990400);
				graphics.drawRect(n3 + i % this.gridColumns * (this.itemSize + this.gridGap) - 1,
						n2 + i / this.gridColumns * (this.itemSize + this.gridGap) - 1, this.itemSize + 1,
						this.itemSize + 1);
			}
		}
	}

	/**
	 * Only learned entries get a count marker, passed as the item centre; drawCount shifts it to
	 * the item's lower-right corner.
	 */
	private void drawMarkers(final Canvas2 graphics, final ObjectList list, final int n, final int n2) {
		if (this.layoutMode2 == 0) {
			for (int i = 0; i < list.size(); ++i) {
				Skill item;
				if ((item = (Skill) list.get(i)) != null && item.learned) {
					this.drawCount(graphics, ((InventoryItem) item).tint, n + this.itemSize / 2,
							n2 + i * (this.itemSize + this.rowGap) + this.itemSize / 2);
				}
			}
		} else if (this.layoutMode2 == 1) {
			for (int j = 0; j < list.size(); ++j) {
				Skill item;
				if ((item = (Skill) list.get(j)) != null && item.learned) {
					final int n3 = n + this.gridGap;
					this.drawCount(graphics, ((InventoryItem) item).tint,
							n3 + j % this.gridColumns * (this.itemSize + this.gridGap) + this.itemSize / 2,
							n2 + j / this.gridColumns * (this.itemSize + this.gridGap) + this.itemSize / 2);
				}
			}
		}
	}

	/**
	 * A negative n draws nothing. Otherwise the marker's bottom-right corner ends 2 pixels past
	 * the item's: x = centre + itemSize / 2 - width + 2, and the number is drawn near its
	 * horizontal middle.
	 */
	private void drawCount(final Canvas2 graphics, final int n, final int n2, final int n3) {
		if (n < 0) {
			return;
		}
		final Font font = Font.footerFont;
		final int width = Bitmap.widthOf(SelectionMenu.markerImage.source);
		final int height = Bitmap.heightOf(SelectionMenu.markerImage.source);
		final int n4 = n2 + this.itemSize / 2 - width + 2;
		final int n5 = n3 + this.itemSize / 2 - height + 2;
		graphics.drawImage(SelectionMenu.markerImage, n4, n5, 0);
		font.drawString(graphics, new StringBuffer().append(n).toString(), n4 + width / 2 - 1, n5 + 1, 2);
	}

	/**
	 * Places the popup one and a half items right of the cursor and, below it, the cursor image
	 * height plus one and a half items.
	 */
	public final void onDismiss() {
		super.onDismiss();
		if (this.selectedItem != null) {
			this.updateCursor(this.selectedItem.panelHeight, 2);
		}
		this.setPosition(this.cursorX + this.itemSize + this.itemSize / 2,
				this.cursorY + Bitmap.heightOf(Hud.cursorImage.source) + this.itemSize + this.itemSize / 2);
	}

	public final void onRelease(final int n, final int n2) {
		// The superclass handles every code first. Code 1 opens the overlay with the focused
		// entry's sub-buttons when focus is in range and the entry has any; code 2 sends layout
		// and itemId for the selection.
		super.onRelease(n, n2);
		switch (n) {
		case 1: {
			final ObjectList options;
			if (this.focusArea >= 0 && this.focusArea < this.activeList().size()
					&& (options = this.loadSelection()) != null) {
				GameCanvas.overlayLayer.show(options, Ids.customize);
				return;
			}
			break;
		}
		case 2:
			if (this.selectedItem != null) {
				MessageSender.getInstance().sendEntry(this.layoutMode2, this.selectedItem.itemId);
				break;
			}
			break;
		default:
			break;
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Drops the shared marker image; drawCount needs markerImage set again before any learned
	 * entry with a non-negative tint is drawn.
	 */
	public static void clears() {
		SelectionMenu.markerImage = null;
	}

	static {
		// Passes 39 to Static.regClass when the class is loaded.
		Static.regClass(39);
		cinitclone();
	}
}
