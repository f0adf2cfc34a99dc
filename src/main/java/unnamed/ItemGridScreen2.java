/*
 * Runs one screen with three parts: a fixed grid of item slots filled from Hero.npcs (or
 * Hero.portals in compact mode), a two-column panel of special-item counters, and a scrollable
 * inventory list. Camera focus picks the active part: 1 is the grid, 2 is the list, and 0 is the
 * area left of the grid. Moving a selection by key or touch ends in refreshSelection: getInstance
 * finds the grid item whose resistance equals selectedSlot, and setItems turns its sub-list plus
 * the mode button into the action buttons. The static fields set by cinitclone must be in place
 * before construction, because the constructor sizes and fills the shared cellPositions and
 * slotPositions tables that the drawing code reads. Static helpers also fill, update and sort
 * Entity.specialItems, one entry per configured id.
 */
package unnamed;

public final class ItemGridScreen2 extends GameScreen2 {
    /**
     * Type ids of the special items, set by cinitclone. There is one counter slot in the side
     * panel and one Entity.specialItems entry per id.
     */
    private static byte[] itemIds;

    private TouchScroller scrollView;
    /**
     * Row of the inventory list chosen with keys or touch. It sets the scroll position and,
     * without a pointer, the row that gets the underline.
     */
    private byte selectedIndex;
    /**
     * Grid item whose resistance matches selectedSlot, or null when no such item exists or another
     * area has focus. The detail panel and the two send actions read it.
     */
    private GameItem focusedItem;
    /**
     * Rebuilt from the focused item by getInstance each time a matching item is found.
     */
    private ObjectList focusedItems = new ObjectList((byte) 0);
    private ObjectList buttons = new ObjectList((byte) 0);
    /**
     * Grid column count, derived from slotCount and rows3 in the constructor.
     */
    private byte columns4;
    private byte rows3;
    /**
     * Total grid cells. It sizes cellPositions and is the visible cell count outside compact mode.
     */
    public static byte slotCount;
    /**
     * Number of grid cells shown and selectable in compact mode.
     */
    public static byte lockedSlotCount;
    /**
     * Top-left corner of the last drawn selection icon. draw stores it and passes it to
     * drawMarker.
     */
    private int highlightX;
    private int highlightY;
    /**
     * Width of grid overlay image 4. It serves as both cell width and cell height in the layout.
     */
    private int cellSize;
    /**
     * Pixel width of the grid panel. The rest of the list width to its right is listWidth2.
     */
    private int panelWidth2;
    private int listWidth2;
    private int centerX;
    /**
     * Y of the EffectSpawner label above the counter panel. It is kept at or above the vertical
     * middle of the list area.
     */
    private int labelY;
    /**
     * Top y of the counter panel, so that its rows end at the bottom of the list area.
     */
    private int baseY;
    /**
     * Top-left corner of each grid cell, indexed by slot and shared by every instance. Row i holds
     * x then y.
     */
    private static int[][] cellPositions;
    /**
     * Draw position of each special-item counter, indexed like itemIds.
     */
    private static int[][] slotPositions;
    public MenuItem primaryButton;
    public MenuItem secondaryButton;
    private MenuItem modeButton;
    /**
     * When true, the grid shows lockedSlotCount cells and takes its items from Hero.portals
     * instead of Hero.npcs.
     */
    private boolean compactMode = false;
    /**
     * Set by list scrolling or list touches. update clears it after hideDelay ticks.
     */
    private boolean scrolling = false;
    /**
     * Ticks counted since scrolling was last set.
     */
    private byte scrollTicks2 = 0;

    /**
     * Builds the grid and counter layouts from the static configuration and the GameScreen2
     * metrics. It creates the scroller over the current inventory height, so cinitclone must have
     * run and HudPanel image 4 must be loaded first.
     */
    public ItemGridScreen2(String name) {
        super.screenId = 2;
        this.name = name;
        this.iconId = 1;
        this.cellSize = Image.getImageWidth(HudPanel.images[4].imageId);
        this.selectedSlot = 0;
        this.rows3 = GameScreen2.rows;
        // Ceiling division so that a part-filled last column still counts. With 8 slots and 3
        // rows, 8 % 3 is 2, giving 8 / 3 + 1 = 3 columns.
        this.columns4 = (byte) ((slotCount % this.rows3) == 0 ? slotCount / this.rows3 : (slotCount / this.rows3) + 1);
        cellPositions = new int[slotCount][2];

        for (int visibleColumns2 = 0; visibleColumns2 < cellPositions.length; ++visibleColumns2) {
            // Slots fill row by row. With 3 columns, slot 4 falls in column 1 of row 1, one cell
            // plus gap right of and below slot 0.
            cellPositions[visibleColumns2][0] = GameScreen2.listX + GameScreen2.gap
                    + (visibleColumns2 % this.columns4) * (this.cellSize + GameScreen2.gap);
            cellPositions[visibleColumns2][1] = GameScreen2.listY + GameScreen2.gap
                    + (visibleColumns2 / this.columns4) * (this.cellSize + GameScreen2.gap);
        }

        // Scroll range is the full list height minus the visible height, plus a gap. With 10 rows
        // of 12 px, a 100 px list and a gap of 2, that is 22 px. A short list gives a negative
        // value.
        int scrollMax = Entity.inventory.size() * GameScreen.fontHeight - GameScreen2.listHeight + GameScreen2.gap;
        // Outside the intro the list lives in the detail area, beside the grid. In the intro it
        // takes the list area itself.
        if (!GameScreen.showIntro) {
            this.scrollView = new TouchScroller(
                    GameScreen2.detailX, GameScreen2.detailY, GameScreen2.listWidth, GameScreen2.listHeight, scrollMax);
        } else {
            this.scrollView = new TouchScroller(
                    GameScreen2.listX, GameScreen2.listY, GameScreen2.listWidth, GameScreen2.listHeight, scrollMax);
        }
        // Uses a fixed 3 px spacing per column here, not GameScreen2.gap.
        this.panelWidth2 = this.columns4 * (this.cellSize + 3);
        this.listWidth2 = GameScreen2.listWidth - this.panelWidth2;
        slotPositions = new int[itemIds.length][2];

        // Counters sit two per row, so the row count is the id count divided by two and rounded
        // up. Four ids give 2 rows.
        int lockedCount;
        if (itemIds.length % 2 == 0) {
            lockedCount = itemIds.length / 2;
        } else {
            lockedCount = itemIds.length / 2 + 1;
        }

        // Rows are stacked upward from the bottom of the list area. Two rows of 12 px end the
        // panel 24 px above its bottom edge.
        this.baseY = GameScreen2.listY + GameScreen2.listHeight - (byte) lockedCount * GameScreen.fontHeight;
        this.centerX = GameScreen2.listX + this.panelWidth2 + this.listWidth2 / 2;
        this.labelY = this.baseY - 5;
        // Clamp so that a short counter panel does not push the label into the lower half of the
        // list area.
        if (this.labelY > GameScreen2.listY + GameScreen2.listHeight / 2) {
            this.labelY = GameScreen2.listY + GameScreen2.listHeight / 2;
        }

        for (int slot = 0; slot < slotPositions.length; ++slot) {
            // Even slots go in a left column a quarter of the right area left of centerX, and odd
            // slots half that area further right. Slot 3 lands in the right column, one row below
            // baseY.
            slotPositions[slot][0] = this.centerX - this.listWidth2 / 4
                    + slot % 2 * (this.listWidth2 / 2)
                    - 3;
            slotPositions[slot][1] = this.baseY + slot / 2 * GameScreen.fontHeight;
        }
    }

    /**
     * Linear search of the configured ids. It returns false for any id not among them.
     */
    public static boolean containsItemId(int itemId) {
        for (int i = 0; i < itemIds.length; ++i) {
            if (itemId == itemIds[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resets Entity.specialItems to exactly one zero-amount stack per configured id, in itemIds
     * order. drawItems4 relies on that count staying within slotPositions.
     */
    public static void loadStartingItems() {
        Entity.specialItems.clear();

        for (int i = 0; i < itemIds.length; ++i) {
            ItemStack inventoryEntry = new ItemStack((short) itemIds[i], (short) 0, (byte) 0);
            Entity.specialItems.add(inventoryEntry);
        }
    }

    /**
     * Replaces the stored stack whose typeId matches the new one. An item whose typeId is not
     * already stored is not added, so the list size never grows here.
     */
    public static void addOrReplaceItem(ItemStack newItem) {
        for (int i = 0; i < Entity.specialItems.size(); ++i) {
            ItemStack existingItem = (ItemStack) Entity.specialItems.get(i);
            if (newItem.typeId == existingItem.typeId) {
                // The replacement goes to the end of the list, so list order changes.
                // sortInventory restores order by typeId.
                Entity.specialItems.remove(existingItem);
                Entity.specialItems.add(newItem);
            }
        }
    }

    /**
     * Selection sort by ascending typeId. Each pass finds the smallest remaining id and swaps it
     * into position i.
     */
    public static void sortInventory() {
        int size = Entity.specialItems.size();

        for (int i = 0; i < size - 1; ++i) {
            int minIndex = i;

            for (int scanIndex = i + 1; scanIndex < size; ++scanIndex) {
                ItemStack scanItem = (ItemStack) Entity.specialItems.get(scanIndex);
                ItemStack minItem = (ItemStack) Entity.specialItems.get(minIndex);
                if (scanItem.typeId < minItem.typeId) {
                    minIndex = scanIndex;
                }
            }

            // Swaps only when a smaller id was found. ObjectList.set takes the value first and the
            // index second.
            if (minIndex != i) {
                ObjectList mainInventory2 = Entity.specialItems;
                Object minItem = mainInventory2.get(minIndex);
                mainInventory2.set(mainInventory2.get(i), minIndex);
                mainInventory2.set(minItem, i);
            }
        }
    }

    /**
     * Per-tick logic: settles the scroller, keeps button lists consistent with focus, runs the
     * scrolling timeout and keeps the focused item's detail panel sized, before the base screen
     * update.
     */
    public final void update() {
        int previousAnchor = this.scrollView.anchor;
        this.scrollView.settle();
        // checkReopen runs only once the scroller is at rest and not dragged, so the panel is not
        // reopened while the list moves.
        if (this.scrollView.anchor == previousAnchor
                && !this.scrollView.tracking
                && this.focusedItem != null) {
            this.checkReopen();
        }

        // Leaving the grid drops the item's action buttons. setItems(null) leaves only the mode
        // button.
        if (!Camera.isFocused((byte) 1)) {
            this.setItems((ObjectList) null);
        }

        // Counts ticks after the last scroll. Once hideDelay is reached the flag and the counter
        // go back to false and 0.
        if (this.scrolling) {
            ++this.scrollTicks2;
            if (this.scrollTicks2 >= GameScreen2.hideDelay) {
                this.scrolling = false;
                this.scrollTicks2 = 0;
            }
        }

        // The detail panel is kept to the detail height minus one text row and 5 px.
        if (this.focusedItem != null && Camera.isFocused((byte) 1)) {
            this.trackHeight(
                    this.focusedItem.panelHeight,
                    GameScreen2.detailHeight - GameScreen.fontHeight - 5);
            this.trackWidth(this.focusedItem);
        }

        super.update();
    }

    /**
     * Key navigation. In the grid the four directions move selectedSlot by one cell and hand focus
     * to another area at the left or right edge. In the list, up and down move selectedIndex. Each
     * handled key is released so that one press moves one step.
     */
    public final void handleClick() {
        if (!GameScreen.showIntro) {
            boolean changedSelection = false;
            // Column and row are taken from the same row-major layout that built cellPositions.
            if (Camera.isFocused((byte) 1)) {
                int currentColumn = selectedSlot % this.columns4;
                int currentRow = selectedSlot / this.columns4;
                // Direction 2 goes one column left. From column 0 focus passes to area 0.
                if (GameScreen.isDirectionHeld(2)) {
                    if (currentColumn > 0) {
                        --selectedSlot;
                    } else {
                        Camera.setFocus((byte) 0);
                    }

                    GameScreen.releaseDirectionKey(2);
                    changedSelection = true;
                } else if (GameScreen.isDirectionHeld(0)) {
                    if (currentColumn < this.columns4 - 1 && selectedSlot + 1 < slotCount) {
                        ++selectedSlot;
                    } else {
                        Camera.setFocus((byte) 2);
                    }

                    GameScreen.releaseDirectionKey(0);
                    changedSelection = true;
                } else if (GameScreen.isDirectionHeld(1)) {
                    if (currentRow > 0) {
                        selectedSlot -= this.columns4;
                    }

                    GameScreen.releaseDirectionKey(1);
                    changedSelection = true;
                } else if (GameScreen.isDirectionHeld(3)) {
                    if (currentRow < this.rows3 - 1 && selectedSlot + this.columns4 < slotCount) {
                        selectedSlot += this.columns4;
                    }

                    GameScreen.releaseDirectionKey(3);
                    changedSelection = true;
                }

                // Any handled direction rebuilds the buttons, even when the slot did not change.
                if (changedSelection) {
                    this.refreshSelection();
                }
            } else if (Camera.isFocused((byte) 2)) {
                if (GameScreen.isDirectionHeld(2)) {
                    Camera.setFocus((byte) 1);
                    GameScreen.releaseDirectionKey(2);
                }

                if (GameScreen.isDirectionHeld(1)) {
                    // Clamped at the first row.
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }

                    // Centers the chosen row. Row 5 with 12 px rows and an 80 px list scrolls to
                    // 60 - 40 = 20.
                    this.scrollView.setPosition(
                            this.selectedIndex * GameScreen.fontHeight - GameScreen2.listHeight / 2);
                    this.scrolling = true;
                    GameScreen.releaseDirectionKey(1);
                } else if (GameScreen.isDirectionHeld(3)) {
                    ++this.selectedIndex;
                    // Clamped at the last inventory row.
                    if (this.selectedIndex > Entity.inventory.size() - 1) {
                        this.selectedIndex = (byte) (Entity.inventory.size() - 1);
                    }

                    this.scrollView.setPosition(
                            this.selectedIndex * GameScreen.fontHeight - GameScreen2.listHeight / 2);
                    this.scrolling = true;
                    GameScreen.releaseDirectionKey(3);
                }
            }
        } else {
            // In the intro only the list exists, so direction 2 goes to area 0 instead of the
            // grid.
            if (GameScreen.isDirectionHeld(2)) {
                Camera.setFocus((byte) 0);
                GameScreen.releaseDirectionKey(2);
            }

            if (GameScreen.isDirectionHeld(1)) {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }

                this.scrollView.setPosition(this.selectedIndex * GameScreen.fontHeight - GameScreen2.listHeight / 2);
                this.scrolling = true;
                GameScreen.releaseDirectionKey(1);
            } else if (GameScreen.isDirectionHeld(3)) {
                ++this.selectedIndex;
                if (this.selectedIndex > Entity.inventory.size() - 1) {
                    this.selectedIndex = (byte) (Entity.inventory.size() - 1);
                }

                this.scrollView.setPosition(this.selectedIndex * GameScreen.fontHeight - GameScreen2.listHeight / 2);
                this.scrolling = true;
                GameScreen.releaseDirectionKey(3);
            }
        }

        super.handleClick();
    }

    /**
     * Touch handling: a released tap on a grid cell selects it, a touch in the list picks a row
     * and gives the list focus, and every button gets the touch, before the base screen check.
     */
    public final void checkHover() {
        if (!GameScreen.showIntro) {
            if (GameScreen.isPointerInRect(
                            GameScreen2.listX, GameScreen2.listY, this.panelWidth2, GameScreen2.listHeight)) {
                if (GameScreen.touchReleased[0]) {
                    // Hit-tests each cell by its top-left corner with a square of rowHeight, not
                    // cellSize.
                    for (int cellIndex = 0; cellIndex < cellPositions.length; ++cellIndex) {
                        if (GameScreen.isPointerInRect(
                                cellPositions[cellIndex][0],
                                cellPositions[cellIndex][1],
                                GameScreen2.rowHeight,
                                GameScreen2.rowHeight)) {
                            // In compact mode taps on cells at or beyond lockedSlotCount are
                            // ignored.
                            byte visibleCount = slotCount;
                            if (this.compactMode) {
                                visibleCount = lockedSlotCount;
                            }

                            if (cellIndex >= 0 && cellIndex < visibleCount) {
                                if (cellIndex != selectedSlot) {
                                    selectedSlot = cellIndex;
                                }

                                // Focus moves to the grid before getInstance, which returns null
                                // unless the grid has focus.
                                if (!Camera.isFocused((byte) 1)) {
                                    Camera.setFocus((byte) 1);
                                    this.setItems(this.getInstance());
                                }

                                // Runs after the setItems call above, so the buttons are built a
                                // second time from a reset state.
                                this.refreshSelection();
                            }
                        }
                    }
                }
            }

            // A release or drag in the area right of the grid moves focus to the list and clears
            // the focused item, which stops the detail panel from drawing.
            if (GameScreen.isTouchInRect(
                            GameScreen2.listX + this.panelWidth2,
                            GameScreen2.listY,
                            GameScreen2.listWidth - this.panelWidth2,
                            GameScreen2.listHeight,
                            0)
                    && (GameScreen.touchReleased[0] || GameScreen.touchDragged[0])
                    && !Camera.isFocused((byte) 2)) {
                Camera.setFocus((byte) 2);
                this.focusedItem = null;
            }

            // List touches count only while no grid item is focused, so the detail panel drawn
            // over the list keeps its touches.
            if (this.focusedItem == null
                    && GameScreen.isTouchInRect(
                            GameScreen2.detailX,
                            GameScreen2.detailY,
                            GameScreen2.listWidth,
                            GameScreen2.listHeight,
                            0)
                    && (GameScreen.touchReleased[0] || GameScreen.touchDragged[0])) {
                if (!Camera.isFocused((byte) 2)) {
                    Camera.setFocus((byte) 2);
                }

                if (GameScreen.touchReleased[0]) {
                    // Converts the touch to a content row by adding the scroll offset. With touchY
                    // 130, detailY 100, anchor 24 and 12 px rows, this gives (30 + 24) / 12 = row
                    // 4.
                    int rowIndex = (GameScreen.touchY[0] - GameScreen2.detailY + this.scrollView.anchor)
                            / GameScreen.fontHeight;
                    int rowCount = Entity.inventory.size();
                    if (rowIndex >= 0
                            && rowIndex < rowCount
                            && this.selectedIndex != rowIndex) {
                        this.selectedIndex = (byte) rowIndex;
                    }
                }

                this.scrolling = true;
            }

            // Drag scrolling is fed only while the list has focus.
            if (Camera.isFocused((byte) 2)) {
                this.scrollView.updateVertical();
            }
        } else {
            if (GameScreen.isTouchInRect(
                            GameScreen2.listX, GameScreen2.listY, GameScreen2.listWidth, GameScreen2.listHeight, 0)
                    && (GameScreen.touchReleased[0] || GameScreen.touchDragged[0])) {
                if (!Camera.isFocused((byte) 2)) {
                    Camera.setFocus((byte) 2);
                }

                if (GameScreen.touchReleased[0]) {
                    // Same row mapping as above, measured from the list area top used in the
                    // intro.
                    int rowIndex = (GameScreen.touchY[0] - GameScreen2.listY + this.scrollView.anchor)
                            / GameScreen.fontHeight;
                    int rowCount = Entity.inventory.size();
                    if (rowIndex >= 0
                            && rowIndex < rowCount
                            && this.selectedIndex != rowIndex) {
                        this.selectedIndex = (byte) rowIndex;
                    }
                }

                this.scrolling = true;
            }

            if (Camera.isFocused((byte) 2)) {
                this.scrollView.updateVertical();
            }
        }

        // Buttons can be a list returned by getInstance, so each entry is cast to MenuItem.
        if (this.buttons != null) {
            for (int buttonIndex = 0; buttonIndex < this.buttons.size(); ++buttonIndex) {
                ((MenuItem) this.buttons.get(buttonIndex)).handleTouch();
            }
        }

        super.checkHover();
    }

    /**
     * Draws the grid in three passes: slot backgrounds cut from a strip sheet, then the items,
     * then the cell overlay image on top. x and y are the grid's top-left corner.
     */
    private void drawFrame(final Graphics2 graphics, final int x, final int y, final int columns, final int rows) {
        int frameWidth = 0;
        int frameHeight = 0;
        // If image 6 is missing the sizes stay zero, so every slice is empty.
        if (HudPanel.images[6] != null) {
            frameWidth = Image.getImageWidth(HudPanel.images[6].imageId);
            frameHeight = Image.getImageHeight(HudPanel.images[6].imageId);
        }

        // The background sheet is cut into slotCount equal horizontal strips, and cell i uses
        // strip i. A 160 px sheet with 8 slots gives 20 px strips, and cell 3 starts at y = 60.
        for (int cellRow = 0; cellRow < rows; ++cellRow) {
            for (int cellColumn = 0; cellColumn < columns; ++cellColumn) {
                byte visibleCount = slotCount;
                if (this.compactMode) {
                    visibleCount = lockedSlotCount;
                }

                // Cells past the visible count in the last row are skipped.
                if (cellRow * columns + cellColumn < visibleCount) {
                    final int cellX = x + GameScreen2.gap + cellColumn * (this.cellSize + GameScreen2.gap);
                    final int cellY = y + GameScreen2.gap + cellRow * (this.cellSize + GameScreen2.gap);
                    // in compact mode, slots from the fifth on take their background from another sheet
                    if (this.compactMode && cellRow * columns + cellColumn >= 4) {
                        graphics.drawRegion(
                                HudPanel.images[21],
                                0,
                                (cellRow * columns + cellColumn - 4) * (frameHeight / slotCount),
                                frameWidth,
                                frameHeight / slotCount,
                                0,
                                cellX + this.cellSize / 2,
                                cellY + this.cellSize / 2,
                                3);
                    } else {
                        graphics.drawRegion(
                                HudPanel.images[6],
                                0,
                                (cellRow * columns + cellColumn) * (frameHeight / slotCount),
                                frameWidth,
                                frameHeight / slotCount,
                                0,
                                cellX + this.cellSize / 2,
                                cellY + this.cellSize / 2,
                                3);
                    }
                }
            }
        }

        // Each item is drawn at the cell given by its own resistance value, not by its list
        // position.
        for (int itemIndex = 0; itemIndex < cellPositions.length; ++itemIndex) {
            ObjectList mainNpcList = Hero.npcs;
            if (this.compactMode) {
                mainNpcList = Hero.portals;
            }

            final GameItem gemDisplayItem;
            if ((gemDisplayItem = (GameItem) mainNpcList.get(itemIndex)) != null) {
                gemDisplayItem.draw(
                        graphics,
                        cellPositions[gemDisplayItem.resistance][0],
                        cellPositions[gemDisplayItem.resistance][1],
                        this.cellSize,
                        true,
                        true);
            }
        }

        // The overlay pass comes last so that image 4 frames each visible cell above its item.
        for (int cellRow = 0; cellRow < rows; ++cellRow) {
            for (int cellColumn = 0; cellColumn < columns; ++cellColumn) {
                byte visibleCount = slotCount;
                if (this.compactMode) {
                    visibleCount = lockedSlotCount;
                }

                if (cellRow * columns + cellColumn < visibleCount) {
                    final int cellX = x + GameScreen2.gap + cellColumn * (this.cellSize + GameScreen2.gap);
                    final int cellY = y + GameScreen2.gap + cellRow * (this.cellSize + GameScreen2.gap);
                    // The overlay is drawn whole at the cell's top-left corner, unlike the
                    // backgrounds, which are placed on the cell center.
                    graphics.drawRegion(
                            HudPanel.images[4],
                            0,
                            0,
                            Image.getImageWidth(HudPanel.images[4].imageId),
                            Image.getImageHeight(HudPanel.images[4].imageId),
                            0,
                            cellX,
                            cellY,
                            0);
                }
            }
        }
    }

    /**
     * Draws the screen: counters and buttons first, then (outside the intro) the grid, detail box,
     * counter panel, selection icon, inventory list and detail panel, each clipped to its area. In
     * the intro only the list is drawn.
     */
    public final void draw(final Graphics2 graphics) {
        super.draw(graphics);
        if (!GameScreen.showIntro) {
            // The medal count is drawn with its right edge 2 px inside the list area.
            final String gemText = new StringBuffer().append(EffectSpawner.instance.medalCount).toString();
            final int text1x = GameScreen2.listX + GameScreen2.listWidth - 2;

            drawIconLabel(
                    graphics,
                    gemText,
                    Font.numberFont,
                    HudPanel.medalFrames,
                    0,
                    text1x,
                    GameScreen2.listY + 2,
                    1,
                    2);
            final String trophyText = new StringBuffer().append(EffectSpawner.instance.trophyCount).toString();
            // The trophy label is placed left of the medal label by the text width, the icon width
            // and 10 px. A 10 px number with a 16 px icon moves it 36 px left.
            final int text2x = text1x - Font.numberFont.stringWidth(gemText) - HudPanel.medalFrames.width - 10;

            drawIconLabel(
                    graphics,
                    trophyText,
                    Font.numberFont,
                    HudPanel.trophyFrames,
                    0,
                    text2x,
                    GameScreen2.listY + 2,
                    1,
                    2);
        }

        // Buttons are drawn only in pointer mode and while the scene is idle.
        if (GameScreen.hasPointer && this.buttons != null && GameScreen.isSceneIdle()) {
            for (int buttonIndex = 0; buttonIndex < this.buttons.size(); ++buttonIndex) {
                final MenuItem button;
                (button = (MenuItem) this.buttons.get(buttonIndex)).draw(graphics, button.x, button.y);
            }
        }

        if (!GameScreen.showIntro) {
            // The grid frame starts 2 px above and left of cell 0, so frame cells line up 2 px off
            // the item positions.
            this.drawFrame(graphics, cellPositions[0][0] - 2, cellPositions[0][1] - 2, this.columns4, this.rows3);
            drawBox(
                    graphics,
                    GameScreen2.detailX,
                    GameScreen2.detailY,
                    GameScreen2.detailWidth,
                    GameScreen2.detailHeight,
                    1,
                    GameScreen2.rows,
                    GameScreen2.rowHeight + GameScreen2.gap);
            EffectSpawner.instance.draw(graphics, this.centerX, this.labelY, 0, true, true);
            // The counter panel is clipped to the list area, 2 px down from its top.
            graphics.setClip(GameScreen2.listX, GameScreen2.listY + 2, GameScreen2.listWidth, GameScreen2.listHeight - 2);
            drawItems4(graphics);
            GameScreen.resetClip(graphics);
            int selectedIndex;
            // A selectedSlot of -1, set by resetTimers when the HUD is hidden, skips the selection
            // icon.
            if (Camera.isFocused((byte) 1) && (selectedIndex = this.selectedSlot) >= 0) {
                graphics.setClip(GameScreen2.listX, GameScreen2.listY, GameScreen2.listWidth, GameScreen2.listHeight);
                graphics.drawImage(
                        HudPanel.iconImage,
                        this.highlightX = cellPositions[selectedIndex][0],
                        this.highlightY = cellPositions[selectedIndex][1],
                        0);
                GameScreen2.drawMarker(
                        graphics,
                        selectedIndex,
                        this.highlightX,
                        this.highlightY,
                        GameScreen2.listY,
                        GameScreen2.listHeight,
                        this.cellSize,
                        0);
                GameScreen.resetClip(graphics);
            }

            graphics.setClip(GameScreen2.detailX, GameScreen2.detailY + 2, GameScreen2.detailWidth, GameScreen2.listHeight - 2);
            // Shifts drawing up by the scroll offset so that list rows scroll inside the clip.
            graphics.translate(0, -this.scrollView.anchor);
            this.drawInventoryList(
                    graphics, GameScreen2.detailX + 2, GameScreen2.detailY + 2, GameScreen2.detailWidth - 1);
            // The focused item's detail panel is drawn over the scrolled list while the grid has
            // focus.
            if (this.focusedItem != null && Camera.isFocused((byte) 1)) {
                this.drawItem(graphics, this.focusedItem, GameScreen2.detailX, GameScreen2.detailY, 0);
            }

            // With the list focused, drawing ends here after the clip is reset.
            if (Camera.isFocused((byte) 2)) {
                GameScreen.resetClip(graphics);
                return;
            }
        } else {
            // In the intro the list fills the list area, inset by 1 px on each side and 2 px top
            // and bottom.
            graphics.setClip(GameScreen2.listX + 1, GameScreen2.listY + 2, GameScreen2.listWidth - 2, GameScreen2.listHeight - 4);
            graphics.translate(0, -this.scrollView.anchor);
            this.drawInventoryList(
                    graphics, GameScreen2.listX + 2, GameScreen2.listY + 2, GameScreen2.listWidth - 1);
            GameScreen.resetClip(graphics);
        }
    }

    /**
     * Draws one counter per special item: its formatted amount with gem frame i, at
     * slotPositions[i]. It relies on Entity.specialItems holding no more entries than itemIds.
     */
    private static void drawItems4(final Graphics2 graphics) {
        int itemCount = Entity.specialItems.size();

        for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
            ItemStack overworldItem = (ItemStack) Entity.specialItems.get(itemIndex);
            int slotX = slotPositions[itemIndex][0];
            int slotY = slotPositions[itemIndex][1];
            Font font = HudPanel.fontFor(0, 1);
            drawIconLabel(
                    graphics,
                    GameItem.formatValue((int) overworldItem.amount, GameItem.infoTable[overworldItem.typeId].iconId),
                    font,
                    HudPanel.gemFrames,
                    itemIndex,
                    slotX + 2,
                    slotY,
                    2,
                    2);
        }
    }

    /**
     * Draws each inventory row with its name at x and its formatted amount at x + width - 2, one
     * fontHeight apart. y is the top of row 0 before scrolling.
     */
    private void drawInventoryList(
            final Graphics2 graphics, final int x, final int y, final int width) {
        try {
            // Without a pointer the selected row is shown by a 1 px line at the bottom edge of
            // that row.
            if (!GameScreen.hasPointer) {
                graphics.setColor(-8948105);
                graphics.fillRect(x - 1, y + (this.selectedIndex + 1) * GameScreen.fontHeight, width - 1, 1);
            }

            int entryCount = Entity.inventory.size();

            for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                ItemStack entry = (ItemStack) Entity.inventory.get(entryIndex);
                Font font = HudPanel.fontFor(0, entry.fontStyle);
                // Each row's font comes from the entry's own fontStyle.
                font.drawString(
                        graphics,
                        GameItem.infoTable[entry.typeId].itemId,
                        x,
                        y + entryIndex * GameScreen.fontHeight,
                        0);
                font.drawString(
                        graphics,
                        GameItem.formatValue((int) entry.amount, GameItem.infoTable[entry.typeId].iconId),
                        x + width - 2,
                        y + entryIndex * GameScreen.fontHeight,
                        1);
            }
        } catch (final Exception exception) {
            // Any exception while drawing stops the remaining rows for this frame but does not
            // stop the frame.
            exception.printStackTrace();
        }
    }

    /**
     * Runs when the screen is reset. It takes the title from EffectSpawner, recomputes the scroll
     * range for the current inventory size and rebuilds selection and buttons depending on whether
     * the HUD can be shown.
     */
    public final void resetTimers() {
        // An empty title keeps the current name.
        if (EffectSpawner.instance != null && !EffectSpawner.instance.title.equals("")) {
            this.name = EffectSpawner.instance.title;
        }

        super.resetTimers();
        this.buttons.clear();
        int rowCount = Entity.inventory.size();
        // Same range formula as the constructor, so the scroller follows inventory changes.
        int scrollMax = rowCount * GameScreen.fontHeight - GameScreen2.listHeight + GameScreen2.gap;
        this.scrollView.setRange(scrollMax);
        this.resetState();
        // With the HUD shown, selection starts at slot 0 and buttons are built only if the grid's
        // source list has entries.
        if (GameScreen.canShowHud()) {
            selectedSlot = 0;
            ObjectList mainNpcList = Hero.npcs;
            if (this.compactMode) {
                mainNpcList = Hero.portals;
            }

            if (mainNpcList.size() > 0) {
                this.setItems(this.getInstance());
            }
        } else {
            // -1 marks no selection: draw skips the icon, and no item can match it.
            selectedSlot = -1;
            this.setItems((ObjectList) null);
            this.focusedItem = null;
        }
    }

    /**
     * Finds the grid item placed in selectedSlot, makes it the focused item, positions its panel
     * and returns its sub-list of actions. It returns null when no scene exists, the grid lacks
     * focus or no item matches.
     */
    private ObjectList getInstance() {
        // The focus check makes this return null from list or key paths unless the grid was
        // focused first.
        if (GameScreen.currentScene != null && Camera.isFocused((byte) 1)) {
            ObjectList mainNpcList = Hero.npcs;
            if (this.compactMode) {
                mainNpcList = Hero.portals;
            }

            if (mainNpcList.size() <= 0) {
                this.focusedItem = null;
            }

            // Every non-matching or null entry clears focusedItem, so it is non-null only if a
            // match ends the loop.
            int entryCount = mainNpcList.size();

            for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                GameItem inventoryEntry;
                if ((inventoryEntry = (GameItem) mainNpcList.get(entryIndex)) != null) {
                    if (inventoryEntry.resistance != selectedSlot) {
                        this.focusedItem = null;
                    } else {
                        this.focusedItem = inventoryEntry;
                        // The detail panel is positioned from the item's height before its actions
                        // are returned.
                        positionItem(this.focusedItem.panelHeight, 2);
                        ObjectList subList =
                                this.focusedItem.getSubList(this.focusedItem.subType);
                        this.focusedItems = GameItem.wrapList(this.focusedItem);
                        // The returned list is handed to setItems, which appends the mode button
                        // to it.
                        return subList;
                    }
                } else {
                    this.focusedItem = null;
                }
            }
        }

        return null;
    }

    /**
     * Clears inherited widget state before rebuilding the buttons, so no stale widget outlives a
     * selection change.
     */
    private void refreshSelection() {
        this.resetState();
        this.setItems(this.getInstance());
    }

    /**
     * Builds the action buttons from items. In pointer mode they go into buttons and are laid out
     * in the panel. In key mode they are bound to the first, third and second widgets by index 0,
     * 1 and 2.
     */
    public final void setItems(final ObjectList items) {
        this.firstWidget = null;
        this.thirdWidget = null;
        this.buttons.clear();
        // With no items only the mode button remains.
        if (items == null) {
            // Key mode binds the mode button to the third widget.
            if (!GameScreen.hasPointer) {
                this.thirdWidget = this.modeButton;
            } else {
                this.buttons.add(this.modeButton);

                for (int buttonIndex = 0; buttonIndex < this.buttons.size(); ++buttonIndex) {
                    MenuItem button = (MenuItem) this.buttons.get(buttonIndex);
                    if (GameScreen.hasPointer) {
                        GameScreen2.layoutButton(
                                GameScreen2.panelX,
                                GameScreen2.panelY,
                                GameScreen2.panelWidth,
                                GameScreen2.panelHeight,
                                GameScreen2.detailWidth,
                                button,
                                buttonIndex,
                                GameScreen2.layoutMode,
                                this.buttons.size());
                    } else {
                        if (buttonIndex == 0) {
                            this.firstWidget = button;
                        }

                        if (buttonIndex == 1) {
                            this.thirdWidget = button;
                        }

                        if (buttonIndex == 2) {
                            this.secondWidget = button;
                        }
                    }
                }
            }
        } else {
            // The mode button is added last, so it is counted in the size check below.
            items.add(this.modeButton);
            // More entries than the layout holds are replaced by the single cancel button, laid
            // out as slot 1 of 1. The action list itself is not shown here.
            if (items.size() > GameScreen2.layoutMode) {
                if (GameScreen.hasPointer) {
                    // layoutButton returns the button to keep, which replaces cancelButton.
                    this.cancelButton = GameScreen2.layoutButton(
                            GameScreen2.panelX,
                            GameScreen2.panelY,
                            GameScreen2.panelWidth,
                            GameScreen2.panelHeight,
                            GameScreen2.detailWidth,
                            this.cancelButton,
                            1,
                            GameScreen2.layoutMode,
                            1);
                    this.buttons.add(this.cancelButton);
                } else {
                    this.thirdWidget = this.cancelButton;
                }
            } else {
                // The item list itself becomes the button list, so a later buttons.clear() empties
                // that list.
                this.buttons = items;
                for (int buttonIndex = 0; buttonIndex < this.buttons.size(); ++buttonIndex) {
                    MenuItem button = (MenuItem) this.buttons.get(buttonIndex);
                    if (GameScreen.hasPointer) {
                        GameScreen2.layoutButton(
                                GameScreen2.panelX,
                                GameScreen2.panelY,
                                GameScreen2.panelWidth,
                                GameScreen2.panelHeight,
                                GameScreen2.detailWidth,
                                button,
                                buttonIndex,
                                GameScreen2.layoutMode,
                                this.buttons.size());
                    } else {
                        // Index 0 goes to the first widget, 1 to the third and 2 to the second.
                        // Entries past index 2 get no widget in key mode.
                        if (buttonIndex == 0) {
                            this.firstWidget = button;
                        }

                        if (buttonIndex == 1) {
                            this.thirdWidget = button;
                        }

                        if (buttonIndex == 2) {
                            this.secondWidget = button;
                        }
                    }
                }
            }
        }
    }

    /**
     * Positions the detail panel again when the screen appears, if an item is focused.
     */
    public final void onShown() {
        super.onShown();
        if (this.focusedItem != null) {
            positionItem(this.focusedItem.panelHeight, 2);
        }
    }

    /**
     * Must run before setItems, which adds modeButton. The numbers 2, 3 and 4 are the action codes
     * handled in onPointerDown.
     */
    public final void createButtons() {
        this.primaryButton = new MenuItem(Labels.actionLabel, 2, this);
        this.secondaryButton = new MenuItem(Labels.actionLabel, 3, this);
        this.modeButton = new MenuItem(Labels.modeLabel, 4, this);
    }

    /**
     * Handles a button action code and then passes it to the base screen.
     */
    public final void onPointerDown(int buttonAction, int pointerId) {
        switch (buttonAction) {
            case 1:
                ObjectList items3;
                // Code 1 shows the focused item's action list in a popup, if one is found.
                if ((items3 = this.getInstance()) != null) {
                    GameScreen.popup.show(items3, Labels.menuTitle);
                }
                break;
            case 2:
                // Codes 2 and 3 send the focused item's key as one byte and need focusedItem to be
                // non-null.
                MessageSender.getInstance().sendModeOneByte((byte) this.focusedItem.itemKey);
                break;
            case 3:
                MessageSender.getInstance().sendModeTwoByte((byte) this.focusedItem.itemKey);
                break;
            case 4:
                // Switching mode changes the grid's source list, visible cell count and button
                // label.
                this.compactMode = !this.compactMode;
                if (this.compactMode) {
                    this.modeButton.label = Labels.compactModeLabel;
                    // Clamps selection into the compact range. With lockedSlotCount 5, slot 7
                    // becomes 4.
                    if (selectedSlot > lockedSlotCount - 1) {
                        selectedSlot = lockedSlotCount - 1;
                    }
                } else {
                    this.modeButton.label = Labels.modeLabel;
                }

                this.refreshSelection();
        }

        // Runs for every code, including unhandled ones.
        super.onPointerDown(buttonAction, pointerId);
    }

    /**
     * Sets the static configuration: four special item ids, an 8-slot grid and 5 slots in compact
     * mode. It must run before any instance is built or the static helpers are used.
     */
    public static void cinitclone() {
        itemIds = new byte[] {
            15, 16, 17, 18
        };
        slotCount = 8;
        lockedSlotCount = 5;
    }

    /**
     * Resets all static state to null or zero. After this, construction and the static helpers
     * need cinitclone again.
     */
    public static void clears() {
        itemIds = null;
        slotCount = 0;
        lockedSlotCount = 0;
        cellPositions = null;
        slotPositions = null;
    }

    static {
        // Registers the class and then sets the static defaults as soon as the class is loaded.
        Static.regClass(64);
        cinitclone();
    }
}
