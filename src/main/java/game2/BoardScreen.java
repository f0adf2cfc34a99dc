/*
 * Shows one held slot above a scrollable grid of item copies. rebuildItems fills the grid from
 * inventory entries, and onItemsSet installs a new held item and grid and starts a short reveal
 * animation. layoutGrid computes rows, grid top and scroll limit, which draw and the touch hit
 * test use. draw records the cursor position that refreshSelection and onDismiss read later.
 * Selection changes go through refreshSelection, which picks the selected item and rebuilds the
 * action buttons through getInstance and release, and onRelease handles the chosen action ids.
 */
package game2;

/**
 * Board screen that lays items out in a grid next to a single held slot.
 */
public final class BoardScreen extends ListMenu {

    /** Vertical scroll handler for the grid. */
    private ScrollBar scrollBar;

    /** Action buttons currently shown. */
    private ObjectList effects = new ObjectList((byte) 0);

    /** Use action button. */
    public static Button useIcon;

    /** Place action button. */
    public static Button placeIcon;

    /** Swap action button. */
    public static Button swapIcon;

    /** Column count in board grid. */
    private int columns;

    /** Row count in board grid. */
    private int rows;

    /** Global padding amount. */
    private int padding;

    /** Grid cell size. */
    private int cellSize;

    /** Cursor horizontal position. */
    private int cursorX;

    /** Cursor vertical position. */
    private int cursorY;

    /** Cursor exit direction. */
    private int exitDir;

    /** Selected grid slot index. */
    private int selectedIndex4;

    /** Held item X position. */
    private int heldX;

    /** Held item Y position. */
    private int heldY;

    /** Grid top Y position. */
    private int gridTop;

    /** Display mode; 1 while a newly set board is shown. */
    private int mode;

    /** Animation counter. */
    private int frameCount;

    /** Whether the selection cursor is drawn. */
    private boolean dirty = false;

    /** Items shown in the board grid. */
    private ObjectList items = new ObjectList((byte) 0);

    /** Source list the board items are taken from. */
    private ObjectList inventory = new ObjectList((byte) 0);

    /** Item selected in the held slot or the grid. */
    private InventoryItem selectedItem;

    /** Item held in hand. */
    private InventoryItem heldItem;

    /**
     * Creates the board screen.
     * @param title screen title
     * @param inventory source list of items
     */
    public BoardScreen(String title, ObjectList inventory) {
        this.compact = true;
        this.iconIndex = 7;
        this.tickFlag = 9;

        // The inventory is read only by rebuildItems. The grid starts empty, so until rebuildItems
        // or onItemsSet runs, only the held slot and two empty rows are shown.
        this.inventory = inventory;
        this.title = title;
        this.scrollBar = new ScrollBar(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight, 10);

        // Cell size is the width of the slot frame sprite, so every grid cell and the held slot
        // match that image. The held slot is centred horizontally and sits one padding below the
        // top.
        this.cellSize = Bitmap.widthOf(Hud.sprites[4].source);
        this.padding = 20;
        this.heldX = ListMenu.leftX + (ListMenu.innerWidth - cellSize) / 2;
        this.heldY = ListMenu.topY + padding;
        this.layoutGrid();
        // With the grid still empty, this call forces focus to the held slot and selects the null
        // held item, and focus is then moved to the grid.
        this.refreshSelection(false);
        this.focusArea = 1;

        this.selectedIndex4 = 0;
        this.exitDir = 0;
        this.mode = 0;
        this.frameCount = 0;
        // Setting dirty to true lets draw show the selection cursor from the start.
        this.dirty = true;
    }

    /** Rebuilds the board list from the inventory entries of type 3 with positive experience. */
    public final void rebuildItems() {
        this.heldItem = null;
        BoardScreen self = this;
        self.items.clear();
        // Only inventory entries of type 3 with experience above 0 reach the grid, in inventory
        // order.
        for (int i = 0; i < self.inventory.size(); i++) {
            InventoryItem entry;
            if ((entry = (InventoryItem) self.inventory.get(i)) != null) {

                InventoryItem copy = new InventoryItem();
                if (entry.type == 3 && entry.experience > 0) {
                    // The grid holds copies, not the inventory entries, so changes to grid
                    // items do not reach the inventory.
                    copy = InventoryItem.copyAsType(entry, (short) 0);
                    self.items.add(copy);
                }
            }
        }

        // Rows and scroll bounds depend on the new item count. Mode 0 switches getInstance back to
        // the use and place actions.
        self.layoutGrid();
        this.focusArea = 1;
        this.selectedIndex4 = 0;
        this.exitDir = 0;
        this.mode = 0;
        this.frameCount = 0;
        // If no entry qualified, refreshSelection falls back to the held slot, which is empty at
        // this point.
        this.refreshSelection(true);
        this.dirty = true;
    }

    /** Calculates grid layout and scroll bounds. */
    private void layoutGrid() {
        int count = this.items.size();
        // columns comes from the inherited layoutMode and must be positive, because it is a
        // divisor here and in draw and activate.
        this.columns = layoutMode;
        // rows is the item count divided by columns, rounded up, with a minimum of two: 7 items in
        // 4 columns give 2 rows and 9 give 3.
        rows = count % this.columns == 0 ? count / this.columns : count / this.columns + 1;
        if (rows < 2) {
            rows = 2;
        }

        // The grid is first aligned to the bottom of the inner area and then pushed down so it
        // never starts less than one padding below the held slot.
        gridTop = topY + (innerHeight - rows * (cellSize + spacing));
        if (gridTop < topY + (padding << 1) + cellSize) {
            gridTop = topY + (padding << 1) + cellSize;
        }

        // The overflow is 0 when the grid fits and positive only when the clamp pushed it down,
        // and it becomes the scroll limit. Example with topY 0, innerHeight 200, cellSize 30,
        // spacing 2 and padding 20: three rows start at 104 with overflow 0, while five rows would
        // start at 40, are clamped to 70 and give overflow 30.
        int overflow = gridTop + rows * (cellSize + spacing) - (topY + innerHeight);
        scrollBar.setMaxOffset(overflow);
    }

    /**
     * Sets or clears the held item.
     * @param item source part or null
     */
    private void setHeldItem(InventoryItem item) {
        // The held slot keeps a type-1 copy, so later changes to it do not reach the source item;
        // null empties the slot.
        if (item != null) {
            heldItem = new InventoryItem();
            heldItem = InventoryItem.copyAsType(item, (short) 1);
        } else {
            heldItem = null;
        }
    }

    /** Applies board animations. */
    @Override
    public final void update() {
        super.update();
        // While the scroll offset is moving or the bar is active, restoreState runs every tick;
        // once scrolling settles, checkIdle runs for the selected item.
        int prevOffset = scrollBar.currentOffset;
        scrollBar.applyMomentum();
        if (scrollBar.currentOffset == prevOffset && !scrollBar.active) {
            if (selectedItem != null) {
                checkIdle();
            }
        } else {
            restoreState();
        }
        if (selectedItem != null) {
            adjustForWidth(selectedItem.panelHeight, ListMenu.contentHeight - GameCanvas.lineHeight - 5);
            adjustForItem(selectedItem);
        }

        int scroll = 0;
        if (scrollBar != null) {
            scroll = scrollBar.currentOffset;
        }
        // Mode 1 is the reveal started by onItemsSet. On tick 2, addItem(155, ...) is placed at
        // the held slot's centre, shifted by the scroll offset, and on tick 20 the cursor is shown
        // again; frameCount keeps counting afterwards but triggers nothing more.
        if (mode == 1) {
            frameCount++;
            if (frameCount == 2) {
                addItem(155, 0, heldX + cellSize / 2, heldY + cellSize / 2 - scroll);
            }
            if (frameCount == 20) {
                dirty = true;
            }
        }
    }

    /** Resets board overlay state. */
    @Override
    public final void reset() {
        super.reset();
        // Buttons are cleared and then rebuilt from the current selection and mode.
        effects.clear();
        this.release(this.getInstance());
        this.restoreState();
    }

    /**
     * Renders the board screen.
     * @param canvas graphics context
     */
    @Override
    public final void draw(Canvas2 canvas) {
        super.draw(canvas);

        // Clipping and the negative translate make the whole board scroll inside the inner area,
        // so cursorX and cursorY below are content coordinates, not screen ones.
        canvas.setClip(leftX, topY, innerWidth, innerHeight);
        canvas.translate(0, -scrollBar.currentOffset);

        BoardScreen self = this;
        for (int i = 0; i < self.items.size(); i++) {
            InventoryItem item;
            if ((item = (InventoryItem) self.items.get(i)) != null) {
                // Items fill the grid row by row. With 4 columns, index 6 lands in column 2, row
                // 1, at leftX + spacing + 2*(cellSize + spacing) and gridTop + cellSize + spacing.
                int slotX = ListMenu.leftX + spacing + (i % self.columns) * (cellSize + spacing);
                int slotY = self.gridTop + (i / self.columns) * (cellSize + spacing);
                item.draw(canvas, slotX, slotY, cellSize, true, true);
            }
        }
        // Slot frames are drawn over every cell of the grid after the items, including empty
        // cells, so the frame sits on top of each item.
        for (int row = 0; row < self.rows; row++) {
            for (int col = 0; col < self.columns; col++) {
                int slotX = leftX + spacing + (col * (cellSize + spacing));
                int slotY = self.gridTop + (row * (cellSize + spacing));
                canvas.drawRegion(Hud.sprites[4], 0, 0, cellSize, cellSize, 0, slotX, slotY, 0);
            }
        }
        if (self.heldItem != null) {
            self.heldItem.draw(canvas, self.heldX, self.heldY, cellSize, true, false);
        }
        canvas.drawRegion(Hud.sprites[4], 0, 0, cellSize, cellSize, 0, heldX, heldY, 0);
        // The cursor is placed only in GameScreen2 state 1. refreshSelection and onDismiss read
        // the position stored here, so they use the cursor from the previous draw.
        if (GameScreen2.isState((byte) 1)) {
            if (focusArea == 0) {
                int dir;
                // exitDir is only ever set to 0 or 4, so this test passes whenever the held slot
                // has focus.
                if ((dir = exitDir) >= 0) {
                    cursorX = heldX;
                    cursorY = heldY;
                    canvas.drawImage(Hud.frameImage, cursorX, cursorY, 0);
                }
            } else if (focusArea == 1) {
                int cols = columns;
                int sel;
                if ((sel = selectedIndex4) >= 0) {
                    int col = sel % cols;
                    int row = sel / cols;
                    cursorX = ListMenu.leftX + spacing + (col * (cellSize + spacing));
                    cursorY = gridTop + (row * (cellSize + spacing));
                    canvas.drawImage(Hud.frameImage, cursorX, cursorY, 0);
                }
            }
        }
        drawItems(canvas);
        drawItem(canvas, selectedItem, ListMenu.buttonX, ListMenu.buttonY, 0);
        GameCanvas.resetClip(canvas);

        // dirty gates the cursor: it is false from onItemsSet until tick 20 of the reveal.
        if (dirty && GameScreen2.isState((byte) 1)) {
            ListMenu.drawCursor(canvas, focusArea, cursorX, cursorY, ListMenu.topY, ListMenu.innerHeight, cellSize, scrollBar.currentOffset);
        }
        // Touch buttons are drawn only on pointer devices, when a menu can open and no sub menu is
        // up; key devices use the widgets set in release.
        if (GameCanvas.hasPointerEvents && effects != null && GameCanvas.canOpenMenu() && GameCanvas.messageBox.subMenus.size() <= 0) {
            for (int i = 0; i < effects.size(); i++) {
                Button icon;
                (icon = (Button) effects.get(i)).draw(canvas, icon.x, icon.y);
            }
        }
    }

    /** Moves the cursor in the board. */
    @Override
    public final void activate() {
        super.activate();
        int moved = 0;
        if (GameScreen2.isState((byte) 1)) {
            // The selection's column and row, used to stop moves at the edges of the grid.
            int col = this.selectedIndex4 % this.columns;
            int row = this.selectedIndex4 / this.columns;

            // From the held slot, direction 2 leaves to state 0 and direction 3 moves to grid
            // index 0. Each handled key is cleared, so one press moves only once.
            if (this.focusArea == 0) {
                if (GameCanvas.isDirectionPressed(2)) {
                    GameScreen2.setState((byte) 0);
                    GameCanvas.clearDirectionKey(2);
                    moved = 1;
                } else if (GameCanvas.isDirectionPressed(3)) {
                    this.focusArea = 1;
                    selectedIndex4 = 0;
                    GameCanvas.clearDirectionKey(3);
                    moved = 1;
                }
            } else if (focusArea == 1) {
                // In the grid, directions 2 and 0 step the index by -1 and +1, and directions 1
                // and 3 by -columns and +columns. Direction 2 in column 0 leaves to state 0, and
                // direction 1 in row 0 moves focus to the held slot with exitDir 4.
                if (GameCanvas.isDirectionPressed(2)) {
                    if (col > 0) {
                        selectedIndex4--;
                    } else {
                        GameScreen2.setState((byte) 0);
                    }
                    GameCanvas.clearDirectionKey(2);
                    moved = 1;
                } else if (GameCanvas.isDirectionPressed(0)) {
                    // Right stops at the last column and at the last item on a short final row.
                    if (col < columns - 1 && selectedIndex4 + 1 < items.size()) {
                        selectedIndex4++;
                    }
                    GameCanvas.clearDirectionKey(0);
                    moved = 1;
                } else if (GameCanvas.isDirectionPressed(1)) {
                    if (row > 0) {
                        selectedIndex4 -= columns;
                    } else {
                        exitDir = 4;
                        focusArea = 0;
                    }
                    GameCanvas.clearDirectionKey(1);
                    moved = 1;
                } else if (GameCanvas.isDirectionPressed(3)) {
                    if (selectedIndex4 == -1) {
                        selectedIndex4 = 0;
                    } else if (row < rows - 1 && selectedIndex4 + columns < items.size()) {
                        selectedIndex4 += columns;
                    }
                    GameCanvas.clearDirectionKey(3);
                    moved = 1;
                }
            }
            // Any handled direction, even one that left the index unchanged, refreshes the
            // selection and scrolls it into view.
            if (moved != 0) {
                refreshSelection(true);
            }
        }
    }

    /** Updates board button interactions. */
    @Override
    public final void updateWidgets() {
        super.updateWidgets();
        // Button updates are skipped while a sub menu is open.
        scrollBar.update();
        if (GameCanvas.messageBox.subMenus.size() <= 0 && effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                ((Button) effects.get(i)).update();
            }
        }
        if (GameCanvas.isTapInRect(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight)) {
            // The held slot test uses unscrolled coordinates, while the grid test adds the scroll
            // offset. Both can match on one tap, and the grid test runs last.
            if (GameCanvas.isTouchInRect(heldX, heldY, cellSize, cellSize, 0)) {
                focusArea = 0;
                exitDir = 0;
                refreshSelection(false);

                if (!GameScreen2.isState((byte) 1)) {
                    GameScreen2.setState((byte) 1);
                }
            }
            // Example: with cellSize + spacing of 32, 4 columns and no scroll, a touch 70 right of
            // leftX and 40 below gridTop gives column 2, row 1, index 6.
            int index = (GameCanvas.touchX[0] - ListMenu.leftX) / (cellSize + ListMenu.spacing) + ((GameCanvas.touchY[0] - gridTop + scrollBar.currentOffset) / (cellSize + spacing)) * columns;
            int count = this.items.size();
            // The index must name an existing item, the touch must not be above gridTop and the
            // column must lie inside the grid; otherwise no grid cell is selected.
            if (index >= 0 && index < count && GameCanvas.touchY[0] - gridTop + scrollBar.currentOffset >= 0 && (GameCanvas.touchX[0] - ListMenu.leftX) / (cellSize + ListMenu.spacing) < columns) {
                focusArea = 1;
                if (selectedIndex4 != index) {
                    selectedIndex4 = index;
                }
                refreshSelection(false);

                if (!GameScreen2.isState((byte) 1)) {
                    GameScreen2.setState((byte) 1);
                }
            }
        }
    }

    /**
     * Refreshes selected item and available actions.
     * @param scroll true to scroll selection into view
     */
    private void refreshSelection(boolean scroll) {
        // Closes kind-2 message boxes and clears all buttons before choosing the new selection.
        GameCanvas.messageBox.closeKind((byte) 2);
        restoreState();
        release(null);
        // An empty grid always falls back to the held slot, so get is never called on an empty
        // list. With focus in the grid, selectedIndex4 must be a valid index.
        if (items.size() <= 0) {
            focusArea = 0;
        }
        if (focusArea == 0) {
            selectedItem = heldItem;
            // getInstance reads selectedItem, so selectedItem is set first.
            release(getInstance());
        } else if (focusArea == 1) {
            selectedItem = (InventoryItem) items.get(this.selectedIndex4);
            release(getInstance());
        }
        if (scroll) {
            // Targets a scroll offset of cursorY minus innerHeight, using the cursor from the
            // previous draw.
            scrollBar.setTargetOffset(cursorY - innerHeight);
        }
    }

    /**
     * Creates the action menu for selected slot.
     * @return available menu actions
     */
    private ObjectList getInstance() {
        ObjectList actions = new ObjectList();
        // Without a current screen the list stays empty. In mode 0, the use button appears only
        // for a grid selection of type 3 with positive experience, the place button only when
        // something is held, and the list view is scrolled back to 0. Mode 1 offers only the swap
        // button.
        if (GameCanvas.currentScreen != null) {
            if (mode == 0) {
                if (this.focusArea == 1 && selectedItem != null && ((InventoryItem) selectedItem).type == 3 && ((InventoryItem) selectedItem).experience > 0) {
                    actions.add(useIcon);
                }
                if (heldItem != null) {
                    actions.add(placeIcon);
                }
                listView.targetOffset = 0;
            } else if (mode == 1) {
                actions.add(swapIcon);
            }
        }
        return actions;
    }

    /** Updates positions relative to the selected slot. */
    @Override
    public final void onDismiss() {
        super.onDismiss();
        if (selectedItem != null) {
            updateCursor(selectedItem.panelHeight, 2);
        }
        // The position comes from the cursor of the last draw. X is cursorX plus one and a half
        // itemWidth. Y adds the frame image height minus 5, the slot sprite width and half a cell.
        setPosition(cursorX + ListMenu.itemWidth + ListMenu.itemWidth / 2, cursorY + Bitmap.heightOf(Hud.frameImage.source) - 5 + Bitmap.widthOf(Hud.sprites[4].source) + cellSize / 2);

    }

    /**
     * Applies a new action menu.
     * @param actions new menu actions or null
     */
    @Override
    public final void release(ObjectList actions) {
        // The widget slots and the button list are cleared first, so release(null) simply removes
        // all actions.
        this.firstWidget = null;
        this.thirdWidget = null;
        effects.clear();
        if (actions != null) {
            // More than layoutMode - 1 actions collapse into the single sideButton, which is laid
            // out and listed on pointer devices or bound to thirdWidget for keys. Example: with
            // layoutMode 3, two actions show directly and three collapse.
            if (actions.size() > ListMenu.layoutMode - 1) {
                if (GameCanvas.hasPointerEvents) {
                    sideButton = ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, -12, sideButton, 1, ListMenu.layoutMode - 1, 1);
                    effects.add(sideButton);
                    return;
                }
                thirdWidget = sideButton;
                return;
            }
            // The given list itself becomes the button list.
            effects = actions;
            for (int i = 0; i < effects.size(); i++) {
                Button action = (Button) effects.get(i);
                int cols = 0;
                // The first button gets layout argument 0 and every later one gets 2.
                if (i > 0) {
                    cols = 2;
                }
                if (GameCanvas.hasPointerEvents) {
                    ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, -12, action, cols, ListMenu.layoutMode - 1, effects.size());
                } else {
                    // For keys, the first three actions map to firstWidget, thirdWidget and
                    // secondWidget, in that order.
                    if (i == 0) {
                        this.firstWidget = action;
                    }
                    if (i == 1) {
                        this.thirdWidget = action;
                    }
                    if (i == 2) {
                        this.secondWidget = action;
                    }
                }
            }

        }
    }

    /**
     * Handles board button actions.
     * @param action selected action id
     * @param value selected value
     */
    @Override
    public final void onRelease(int action, int value) {
        // Action 1 shows the current actions in the overlay, 2 holds a copy of the selection, 3
        // asks for confirmation naming the held item, and 4 rebuilds the grid. Every id, handled
        // or not, then reaches the base class.
        switch (action) {
        case 1:
            ObjectList list = getInstance();
            GameCanvas.overlayLayer.show(list, Ids.split);
            break;
        case 2:
            if (selectedItem != null) {
                setHeldItem((InventoryItem) selectedItem);
            }
            refreshSelection(false);
            break;
        case 3:
            if (this.heldItem != null) {
                String itemName = this.heldItem.name;
                // The prompt is joined from Ids strings and the held item's name, with the literal
                // 2 between the price and unit strings.
                String prompt = Ids.split + " " + Ids.gemInlay + " " + Ids.leaveFrom + " " + itemName + " " + Ids.withPrice + " 2 " + Ids.gemUnit + "?";
                ObjectList itemList = new ObjectList();
                itemList.add(this.heldItem);
                ObjectList pendingList = new ObjectList();
                pendingList.add(GameCanvas.messageBox.confirmButton);
                GameCanvas.showChoiceMenu(prompt, itemList, pendingList);
            }
            break;
        case 4:
            this.rebuildItems();
            break;
        }
        super.onRelease(action, value);
    }

    /**
     * Sets the held item and replaces the grid items.
     * @param held item to place in hand
     * @param chosen new grid items
     */
    public final void onItemsSet(InventoryItem held, ObjectList chosen) {
        setHeldItem(held);

        // The old list is cleared before chosen replaces it, so chosen must be a different list;
        // it is stored as is.
        items.clear();
        items = chosen;
        this.focusArea = 0;
        this.selectedIndex4 = 0;
        this.exitDir = 0;
        // Mode 1 starts the reveal in update and switches getInstance to the swap action, and
        // dirty false hides the cursor until the reveal reaches tick 20.
        this.mode = 1;
        this.frameCount = 0;
        this.dirty = false;

        // Focus is on the held slot, so refreshSelection selects the held copy.
        layoutGrid();
        refreshSelection(true);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        BoardScreen.useIcon = null;
        BoardScreen.placeIcon = null;
        BoardScreen.swapIcon = null;
    }

    static {
        // Registers under class id 7 and then runs the empty cinitclone.
        Static.regClass(7);
        cinitclone();
    }

}
