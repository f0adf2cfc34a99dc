/*
 * Runs an inventory screen that shows a grid of item slots beside a scrollable list of entries.
 * Key presses and taps are routed between the two through a state kept in GameScreen2: 1 while the
 * grid has focus, 2 while the list has focus, and 0 once the keys leave the grid to the left. The
 * constructor turns the static slot counts from cinitclone into cached pixel positions, which
 * draw, drawFrame and the tap tests all read. Each frame, update advances scrolling, activate
 * handles direction keys and updateWidgets handles taps. A selection change goes through
 * refreshSelection, which asks getInstance for the item in the focused slot and passes its menu to
 * release to rebuild the buttons; on small screens only the list is shown and navigated.
 */
package game2;

/**
 * Instances share the static layout arrays, so constructing a second screen overwrites the
 * positions the first one draws with.
 */
public final class InventoryScreen extends ListMenu {

    // Layout values; the highlight position is updated while drawing
    private int highlightX;
    private int highlightY;
    private int cellSize;
    /**
     * gridWidth is columns * (cellSize + 3); the rest of innerWidth to its right is the detail
     * area of width detailWidth.
     */
    private int gridWidth;
    private int detailWidth;
    /**
     * detailX is the horizontal centre of the detail area; detailY is where the player sprite is
     * drawn, never lower than the vertical middle of the inner area.
     */
    private int detailX;
    private int detailY;
    /**
     * Top of the value caption rows, placed so that the last row ends at the bottom of the inner
     * area.
     */
    private int baseY;

    // Precomputed item slot positions: [slot, 2]
    private static int[][] slotPositions;

    // Ids of the entries listed in the detail area
    private static byte[] itemIds;

    // Maximum number of inventory item slots
    public static byte maxSlots;
    /**
     * Slot count used instead of maxSlots while compactMode is on, both for drawing the grid and
     * for accepting taps on it.
     */
    public static byte limitedSlots;

    // Precomputed item detail positions: [slot, 2]
    private static int[][] itemPositions;

    // Scroll state of the detail list
    private ScrollBar panel;

    /**
     * Item from the active grid list whose bonus field equals focusArea, or null; getInstance sets
     * it, and codes 2 and 3 of onRelease read its serial, so they need it non-null.
     */
    InventoryItem focused;
    /**
     * Rebuilt from the focused item by getInstance whenever a slot holding an item is selected.
     */
    private ObjectList moveList = new ObjectList((byte) 0);

    /**
     * rows comes from ListMenu.rowCount and columns is the ceiling of maxSlots / rows; slots fill
     * the grid row by row.
     */
    private byte columns;
    private byte rows;
    /**
     * Index of the selected line in Mob.addedEntities; as a byte, values past 127 wrap when cast.
     */
    private byte cursor;

    /**
     * Buttons updated and drawn with this screen in pointer mode; release may replace this field
     * with the caller's own list object.
     */
    private ObjectList buttons = new ObjectList((byte) 0);

    // Reusable button objects — configured dynamically
    public Button primaryButton;
    /**
     * The two item buttons carry codes 2 and 3, which onRelease maps to the two send calls for the
     * focused item; toggleButton carries code 4.
     */
    public Button secondaryButton;
    private Button toggleButton;

    /**
     * When true, the grid reads Config.partyList and stops at limitedSlots; in drawFrame, slots
     * from index 4 up also take their background from a different sprite.
     */
    private boolean compactMode = false;

    /**
     * Set by every key or tap that moves the list; update counts scrollTimer up each frame and
     * clears both once it reaches hideDelay.
     */
    private boolean scrolling = false;
    private byte scrollTimer = 0;

    static {
        // Registers the class and fills the static slot counts and item ids before any constructor
        // or static method reads them.
        Static.regClass(64);
        cinitclone();
    }

    /**
     * Needs cinitclone to have filled itemIds and maxSlots, and ListMenu.rowCount to be non-zero,
     * because rows divides maxSlots below.
     */
    public InventoryScreen(String title) {
        tickFlag = 2;
        this.title = title;
        iconIndex = 1;
        this.cellSize = Bitmap.widthOf(Hud.sprites[4].source);
        this.focusArea = 0;

        // Calculate rows and columns of inventory view
        this.rows = ListMenu.rowCount;
        // Ceiling division: with 8 slots and 3 rows, 8 % 3 is 2, so columns is 8 / 3 + 1 = 3.
        this.columns = (byte) (maxSlots % this.rows == 0 ? maxSlots / this.rows : maxSlots / this.rows + 1);

        // Precompute inventory slot positions
        slotPositions = new int[maxSlots][2];

        for (int i = 0; i < slotPositions.length; i++) {
            // Row-major: slot i sits at column i % columns and row i / columns. With 3 columns,
            // slot 4 is column 1, row 1, one cell plus spacing in from slot 0 each way.
            slotPositions[i][0] = leftX + spacing + (i % columns) * (cellSize + spacing);
            slotPositions[i][1] = topY + spacing + (i / columns) * (cellSize + spacing);
        }

        // Largest scroll offset of the list: full list height minus the visible height, plus
        // spacing. It is negative when the list fits, and reset recomputes it from the list's
        // current size.
        int drawHeight = Mob.addedEntities.size() * GameCanvas.lineHeight - innerHeight + spacing;

        // initialise scroll panel
        if (!GameCanvas.smallScreen) {
            // On large screens the list sits in the button area beside the grid; on small screens
            // it takes the whole inner area.
            this.panel = new ScrollBar(buttonX, buttonY, innerWidth, innerHeight, drawHeight);
        } else {
            this.panel = new ScrollBar(leftX, topY, innerWidth, innerHeight, drawHeight);
        }

        // Dimensions for inventory rendering
        this.gridWidth = columns * (cellSize + 3);
        this.detailWidth = innerWidth - gridWidth;

        // Precompute item detail positions
        itemPositions = new int[itemIds.length][2];

        // Value captions go two per row; with the four ids from cinitclone this gives 2 rows. The
        // local rows here shadows the rows field.
        int rows = itemIds.length % 2 == 0 ? itemIds.length / 2 : itemIds.length / 2 + 1;
        // Places the caption rows flush with the bottom of the inner area: with 2 rows they start
        // 2 * lineHeight above its bottom edge.
        baseY = topY + innerHeight - (byte) rows * GameCanvas.lineHeight;

        this.detailX = leftX + gridWidth + detailWidth / 2;
        this.detailY = baseY - 5;

        // Few caption rows leave baseY near the bottom, so the player sprite is pulled up to the
        // vertical middle instead.
        if (detailY > topY + innerHeight / 2) {
            detailY = topY + innerHeight / 2;
        }

        for (int i = 0; i < itemPositions.length; i++) {
            // detailX - detailWidth / 4 is the centre of the left half of the detail area, and
            // adding detailWidth / 2 reaches the centre of the right half. Even indices therefore
            // fall left and odd ones right, each shifted 3 pixels left.
            itemPositions[i][0] = detailX - detailWidth / 4 + (i % 2) * (detailWidth / 2) - 3;
            itemPositions[i][1] = baseY + (i / 2) * GameCanvas.lineHeight;
        }
    }

    /**
     * Linear scan of itemIds; if clears has nulled the array, reading its length throws.
     */
    public static boolean isItemId(int id) {
        for (int i = 0; i < itemIds.length; i++) {
            if (id == itemIds[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds Mob.removedEntities as one zero-valued entry per item id, in itemIds order, so that
     * list index i matches itemPositions[i] in drawItems3.
     */
    public static void resetItems() {
        Mob.removedEntities.clear();

        for (int i = 0; i < itemIds.length; i++) {
            Bonus item = new Bonus((short) itemIds[i], (short) 0, (byte) 0);
            Mob.removedEntities.add(item);
        }
    }

    /**
     * Removes each entry whose id matches and appends item at the end, so the list order changes.
     * An item whose id is not already present is not added.
     */
    public static void replaceItem(Bonus item) {
        for (int i = 0; i < Mob.removedEntities.size(); i++) {
            Bonus entry = (Bonus) Mob.removedEntities.get(i);

            if (item.id == entry.id) {
                Mob.removedEntities.remove(entry);
                Mob.removedEntities.add(item);
            }
        }
    }

    /**
     * Selection sort into ascending id order: each pass finds the index of the smallest id from i
     * onwards, kept in maxid, and swaps that entry into position i.
     */
    public static void sortItems() {
        int inventorySize = Mob.removedEntities.size();

        // Sort inventory list by category ID
        for (int i = 0; i < inventorySize - 1; i++) {
            int maxid = i;

            for (int j = i + 1; j < inventorySize; j++) {
                Bonus itemA = (Bonus) Mob.removedEntities.get(j);
                Bonus itemB = (Bonus) Mob.removedEntities.get(maxid);

                // With a strict comparison, the earliest of several equal smallest ids is the one
                // chosen.
                if (itemA.id < itemB.id) {
                    maxid = j;
                }
            }

            if (maxid != i) {
                ObjectList inventory = Mob.removedEntities;

                Object buffer = inventory.get(maxid);
                // As used here, set takes the element first and the index second; buffer holds the
                // smaller entry while the entry at i moves to maxid.
                inventory.set(inventory.get(i), maxid);
                inventory.set(buffer, i);
            }
        }
    }

    /**
     * Scroll momentum and idle checks run first and the focused-item adjustments after them;
     * super.update runs last, on this frame's values.
     */
    public final void update() {
        // ==================== UPDATE SCROLL PANEL ====================
        int old = panel.currentOffset;

        // The offset is saved before momentum is applied, so an unchanged value shows the panel
        // has come to rest.
        panel.applyMomentum();

        // Let the focused item idle once the panel has settled
        if (panel.currentOffset == old && !panel.active) {
            if (focused != null) {
                checkIdle();
            }
        }

        // Drop the item buttons while the grid is not focused
        if (!GameScreen2.isState((byte) 1)) {
            // Runs every frame outside state 1 and leaves the toggle button as the only button.
            release(null);
        }

        if (scrolling) {
            scrollTimer++;

            // scrollTimer is reset only here, not when a new scroll sets scrolling again, so the
            // flag clears hideDelay frames after it was first set even while input continues.
            if (scrollTimer >= hideDelay) {
                scrolling = false;
                scrollTimer = 0;
            }
        }

        // ==================== UPDATE FOCUSED ITEM ====================
        if (focused != null && GameScreen2.isState((byte) 1)) {
            // Sizes against contentHeight less one line and 5 pixels, then positions for the
            // focused item; both calls read the item, hence the null check.
            this.adjustForWidth(focused.panelHeight, contentHeight - GameCanvas.lineHeight - 5);
            this.adjustForItem(focused);
        }

        super.update();
    }

    /**
     * On large screens, state 1 moves focusArea through the grid and state 2 moves cursor through
     * the list; on small screens only the list part runs. Each handled key is cleared right after
     * use.
     */
    public final void activate() {
        if (!GameCanvas.smallScreen) {
            // navigate grid
            boolean updateContent = false;

            if (GameScreen2.isState((byte) 1)) { // browsing equipment grid
                // focusArea doubles as the selected grid slot; column and row are derived with
                // the same row-major layout as slotPositions.
                int currentX = focusArea % columns;
                int currentY = focusArea / columns;

                // Direction 2 steps one column back; from column 0 it hands the keys out of the
                // grid to state 0.
                if (GameCanvas.isDirectionPressed(2)) {
                    if (currentX > 0) {
                        focusArea--;
                    } else {
                        GameScreen2.setState((byte) 0);
                    }
                    GameCanvas.clearDirectionKey(2);
                    updateContent = true;
                } else if (GameCanvas.isDirectionPressed(0)) {
                    // Stepping forward hands focus to the list (state 2) at the last column or the
                    // last slot. With 3 columns and 8 slots, slot 5 (column 2) and slot 7 (7 + 1 =
                    // 8) both switch state instead of moving.
                    if (currentX < columns - 1 && focusArea + 1 < maxSlots) {
                        focusArea++;
                    } else {
                        GameScreen2.setState((byte) 2);
                    }

                    GameCanvas.clearDirectionKey(0);
                    updateContent = true;
                } else if (GameCanvas.isDirectionPressed(1)) {
                    // Up and down stop silently at the grid edges instead of changing state.
                    if (currentY > 0) {
                        focusArea -= columns;
                    }

                    GameCanvas.clearDirectionKey(1);
                    updateContent = true;
                } else if (GameCanvas.isDirectionPressed(3)) {
                    // Both bounds are needed because the last row can be partial: with 3 columns
                    // and 8 slots, slot 5 stays put since 5 + 3 = 8.
                    if (currentY < rows - 1 && focusArea + columns < maxSlots) {
                        focusArea += columns;
                    }

                    GameCanvas.clearDirectionKey(3);
                    updateContent = true;
                }

                if (updateContent) {
                    // Picks up the item in the new slot and rebuilds the buttons; this also runs
                    // after a state change, when getInstance returns null outside state 1.
                    refreshSelection();
                }
            } else if (GameScreen2.isState((byte) 2)) { // inspecting inventory details
                if (GameCanvas.isDirectionPressed(2)) {
                    // Leaving the list returns focus to the grid, and the up and down checks below
                    // still run in the same frame.
                    GameScreen2.setState((byte) 1);
                    GameCanvas.clearDirectionKey(2);
                }

                // navigate details
                if (GameCanvas.isDirectionPressed(1)) {
                    // cursor is a byte, so it is clamped after the step rather than before.
                    cursor--;

                    if (cursor < 0) {
                        cursor = 0;
                    }

                    // Aims the scroll so the selected line sits about mid-view: with lineHeight
                    // 12, innerHeight 100 and cursor 6, the target is 72 - 50 = 22.
                    panel.setTargetOffset(cursor * GameCanvas.lineHeight - innerHeight / 2);
                    scrolling = true;

                    GameCanvas.clearDirectionKey(1);
                } else if (GameCanvas.isDirectionPressed(3)) {
                    cursor++;

                    // With an empty list this clamp gives -1; the next upward press brings it back
                    // to 0.
                    if (cursor > Mob.addedEntities.size() - 1) {
                        cursor = (byte) (Mob.addedEntities.size() - 1);
                    }

                    panel.setTargetOffset(cursor * GameCanvas.lineHeight - innerHeight / 2);
                    scrolling = true;

                    GameCanvas.clearDirectionKey(3);
                }
            }
        } else { // simple layout menu navigation
            // leave the list
            if (GameCanvas.isDirectionPressed(2)) {
                // Small screens have no grid, so leaving the list goes straight to state 0.
                GameScreen2.setState((byte) 0);
                GameCanvas.clearDirectionKey(2);
            }

            // navigate details
            if (GameCanvas.isDirectionPressed(1)) {
                cursor--;

                if (cursor < 0) {
                    cursor = 0;
                }

                // Same centring and clamping as the large-screen list navigation.
                panel.setTargetOffset(cursor * GameCanvas.lineHeight - innerHeight / 2);
                scrolling = true;

                GameCanvas.clearDirectionKey(1);
            } else if (GameCanvas.isDirectionPressed(3)) {
                cursor++;

                if (cursor > Mob.addedEntities.size() - 1) {
                    cursor = (byte) (Mob.addedEntities.size() - 1);
                }

                panel.setTargetOffset(cursor * GameCanvas.lineHeight - innerHeight / 2);
                scrolling = true;

                GameCanvas.clearDirectionKey(3);
            }
        }

        super.activate();
    }

    /**
     * Touches are checked in the order grid, detail area, list, then panel and buttons; a state
     * set by an earlier block decides which later blocks act in the same frame.
     */
    public final void updateWidgets() {
        // Handle item grid and item description
        if (!GameCanvas.smallScreen) {
            // Handle item grid: a tap on it takes the keys into it (state 1), as the bag's grid does
            if (GameCanvas.isTapInRect(leftX, topY, gridWidth, innerHeight)) {
                GameScreen2.setState((byte) 1);
            }
            if (GameScreen2.isState((byte) 1) && GameCanvas.isTapInRect(leftX, topY, gridWidth, innerHeight)) {
                if (GameCanvas.tapped[0]) {
                    for (int i = 0; i < slotPositions.length; i++) {
                        // Slot hit boxes are itemWidth square from each cached position; only
                        // slots below the current mode's limit can be selected.
                        if (GameCanvas.isTapInRect(slotPositions[i][0], slotPositions[i][1], itemWidth, itemWidth)) {
                            byte maxslots = InventoryScreen.maxSlots;

                            if (compactMode) {
                                maxslots = limitedSlots;
                            }

                            // In compact mode, taps on slots at or beyond limitedSlots are
                            // ignored, which keeps focusArea inside the shorter grid.
                            if (i >= 0 && i < maxslots) {
                                if (i != focusArea) {
                                    focusArea = i;
                                }

                                if (!GameScreen2.isState((byte) 1)) {
                                    GameScreen2.setState((byte) 1);
                                    release(getInstance());
                                }

                                // Runs on every tap of an allowed slot, even one already focused,
                                // so the item and buttons are rebuilt each time.
                                refreshSelection();
                            }
                        }
                    }
                }
            }

            // Handle item description
            if (GameCanvas.isTouchInArea(leftX + gridWidth, topY, innerWidth - gridWidth, innerHeight, 0)) {
                // Any tap or drag right of the grid moves focus to the list and drops the focused
                // item, which lets the list block below act in the same frame.
                if ((GameCanvas.tapped[0] || GameCanvas.dragged[0])) {
                    if (!GameScreen2.isState((byte) 2)) {
                        GameScreen2.setState((byte) 2);
                        focused = null;
                    }
                }
            }
            
            // List taps are handled only while no grid item is focused.
            if (focused == null && GameCanvas.isTouchInArea(buttonX, buttonY, innerWidth, innerHeight, 0) &&
                    (GameCanvas.tapped[0] || GameCanvas.dragged[0])) {
                if (!GameScreen2.isState((byte) 2)) {
                    GameScreen2.setState((byte) 2);
                }

                if (GameCanvas.tapped[0]) {
                    // Converts the touch to a list line using the scroll offset: touchY 130,
                    // buttonY 100, offset 24 and lineHeight 12 give (30 + 24) / 12 = 4.
                    int idx = (GameCanvas.touchY[0] - buttonY + panel.currentOffset) / GameCanvas.lineHeight;

                    int maxLines = Mob.addedEntities.size();

                    // Taps above the first line or below the last leave the cursor unchanged.
                    if (idx >= 0 && idx < maxLines && cursor != idx) {
                        cursor = (byte) idx;
                    }
                }

                scrolling = true;
            }

            if (GameScreen2.isState((byte) 2)) {
                // The scroll panel takes touch input only while the list has focus.
                panel.update();
            }
        } else { // handle simple layout
            // Handle item description
            if (GameCanvas.isTouchInArea(leftX, topY, innerWidth, innerHeight, 0) &&
                    (GameCanvas.tapped[0] || GameCanvas.dragged[0])) {
                if (!GameScreen2.isState((byte) 2)) {
                    GameScreen2.setState((byte) 2);
                }

                if (GameCanvas.tapped[0]) {
                    // Same line lookup as the large layout, measured from topY because here the
                    // list starts at the top of the inner area.
                    int idx = (GameCanvas.touchY[0] - topY + panel.currentOffset) / GameCanvas.lineHeight;

                    int maxLines = Mob.addedEntities.size();

                    if (idx >= 0 && idx < maxLines && cursor != idx) {
                        cursor = (byte) idx;
                    }
                }

                scrolling = true;
            }

            if (GameScreen2.isState((byte) 2)) {
                panel.update();
            }
        }

        // Update generic screen buttons as well
        if (buttons != null) {
            // Every button in the current set updates each frame, whichever state is active.
            for (int i = 0; i < buttons.size(); i++) {
                Button btn = (Button) buttons.get(i);
                btn.update();
            }
        }

        super.updateWidgets();
    }

    /**
     * Draws one formatted value caption per entry of Mob.removedEntities at the matching
     * itemPositions slot, so that list must hold no more entries than itemIds has. Each value is
     * cast to int and formatted with its item definition's format.
     */
    private static void drawItems3(Canvas2 g) {
        int size = Mob.removedEntities.size();

        for (int i = 0; i < size; i++) {
            Bonus item = (Bonus) Mob.removedEntities.get(i);

            int x = itemPositions[i][0];
            int y = itemPositions[i][1];

            // Draw the left side values
            Font font = Hud.getFont(0, 1);

            String text = InventoryItem.formatValue((int) item.value, InventoryItem.itemDefs[item.id].format);

            Hud.drawCaption(g, text, font, Hud.letterSprite, i, x + 2, y, 2, 2);
        }
    }

    /**
     * Draws the grid in three passes, slot backgrounds, then item icons, then slot borders, so the
     * borders lie over the icons. Of the columns-by-rows area, only cells below maxSlots, or
     * limitedSlots in compact mode, are drawn.
     */
    private void drawFrame(Canvas2 g, int viewX, int viewY, int columns, int rows) {
        // Calculate sprite width to draw item slot background
        int height = 0;
        int width = 0;

        // Without this sprite, width and height stay 0 and the background regions have no size.
        if (Hud.sprites[6] != null) {
            // Item background
            width = Bitmap.widthOf(Hud.sprites[6].source);
            height = Bitmap.heightOf(Hud.sprites[6].source);
        }

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                byte maxslots = InventoryScreen.maxSlots;

                if (compactMode) {
                    maxslots = limitedSlots;
                }

                if ((i * columns + j) < maxslots) {
                    int iX = viewX + spacing + (cellSize + spacing) * j;
                    int iY = viewY + spacing + (cellSize + spacing) * i;

                    if (compactMode && (i * columns + j) >= 4) {
                        // The background sheet is cut into maxSlots horizontal bands, one per
                        // slot: a 160-pixel sheet with 8 slots gives 20-pixel bands, and slot 5
                        // reads from y 100. Compact slots from index 4 use the other sheet with
                        // the same band height, counting again from band 0.
                        g.drawRegion(Hud.sprites[21], 0, (i * columns + j - 4) * (height / maxSlots), width,
                            height / maxSlots, 0, iX + cellSize / 2, iY + cellSize / 2, 3);
                    } else {
                        g.drawRegion(Hud.sprites[6], 0, (i * columns + j) * (height / maxSlots), width,
                            height / maxSlots, 0, iX + cellSize / 2, iY + cellSize / 2, 3);
                    }
                }
            }
        }

        // Walks list indices up to the slot count, but each item is drawn at the slot stored in
        // its bonus field, not at its list position.
        for (int i = 0; i < slotPositions.length; i++) {
            // Find equipment item with matching slot
            ObjectList effectList = Config.effectList;

            if (compactMode) {
                effectList = Config.partyList;
            }

            InventoryItem item;

            if ((item = (InventoryItem) effectList.get(i)) != null) {
                // Draw equipment item icon in slot position
                item.draw(g, slotPositions[item.bonus][0], slotPositions[item.bonus][1], cellSize, true, true);
            }
        }

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                byte maxslots = InventoryScreen.maxSlots;

                if (compactMode) {
                    maxslots = limitedSlots;
                }

                if ((i * columns + j) < maxslots) {
                    int iX = viewX + spacing + (cellSize + spacing) * j;
                    int iY = viewY + spacing + (cellSize + spacing) * i;

                    // Borders use the full sprites[4] image, the same sprite whose width set
                    // cellSize, placed from the cell's corner rather than its centre.
                    g.drawRegion(Hud.sprites[4], 0, 0, Bitmap.widthOf(Hud.sprites[4].source),
                        Bitmap.heightOf(Hud.sprites[4].source), 0, iX, iY, 0);
                }
            }
        }
    }

    /**
     * Draws the base screen, the header figures, the buttons, then the grid and list; small
     * screens draw only the scrolled list.
     */
    public final void draw(Canvas2 g) {
        super.draw(g);

        if (!GameCanvas.smallScreen) {
            // Draw gold count
            String goldText = "" + Config.intelligenceStat;

            // Placed from the inner right edge; the experience figure goes left of it by the first
            // figure's text width, the pip sprite width and 10 pixels.
            int stringX = leftX + innerWidth - 2;

            Hud.drawCaption(g, goldText, Font.defaultFont, Hud.pipSprite, 0, stringX, topY + 2, 1, 2);

            String expText = "" + Effects.player.experience;

            stringX = stringX - Font.defaultFont.stringWidth(goldText) - Hud.pipSprite.width - 10;

            Hud.drawCaption(g, expText, Font.defaultFont, Hud.dotSprite, 0, stringX, topY + 2, 1, 2);
        }

        // ******************************************************************
        // Draw generic buttons
        // ******************************************************************
        if (GameCanvas.hasPointerEvents && buttons != null && GameCanvas.canOpenMenu()) {
            // buttons
            for (int i = 0; i < buttons.size(); i++) {
                Button btn = (Button) buttons.get(i);
                btn.draw(g, btn.x, btn.y);
            }
        }

        // ******************************************************************
        // Draw Inventory Panel
        // ******************************************************************
        if (!GameCanvas.smallScreen) {
            // Draw grid background
            drawFrame(g, slotPositions[0][0] - 2, slotPositions[0][1] - 2, columns, rows);

            // Draw item description frame
            Hud.drawFancyBorder(g, buttonX, buttonY, contentWidth, contentHeight, 1, rowCount, itemWidth + spacing);

            // Draw inventory stats
            Effects.player.drawSprite(g, detailX, detailY, 0, true, true);

            // Clip to the inventory equipment screen
            g.setClip(leftX, topY + 2, innerWidth, innerHeight - 2);

            // Draw inventory item values
            drawItems3(g);

            GameCanvas.resetClip(g);

            // Draw selected equipment for browsing grid
            int seletedEquip;
            // focusArea is -1 when nothing is paintable; the check keeps the highlight from
            // indexing slotPositions with it.
            if (GameScreen2.isState((byte) 1) && (seletedEquip = focusArea) >= 0) {
                // The frame image and cursor go over the focused slot, clipped to the inner area.
                g.setClip(leftX, topY, innerWidth, innerHeight);
                highlightX = slotPositions[seletedEquip][0];
                highlightY = slotPositions[seletedEquip][1];
                g.drawImage(Hud.frameImage, highlightX, highlightY, 0);
                int pad = 0;
                drawCursor(g, seletedEquip, highlightX, highlightY, topY, innerHeight, cellSize, pad);

                GameCanvas.resetClip(g);
            }

            // Draw item info panel
            g.setClip(buttonX, buttonY + 2, contentWidth, innerHeight - 2);
            // Shifts drawing up by the scroll offset, so list line i appears at i * lineHeight
            // minus the offset, inside the clip set just above.
            g.translate(0, -panel.currentOffset);

            drawInventory(g, buttonX + 2, buttonY + 2, contentWidth - 1);

            if (focused != null && GameScreen2.isState((byte) 1)) {
                // The focused item's details draw over the list only while the grid has focus.
                drawItem(g, focused, buttonX, buttonY, 0);
            }

            if (GameScreen2.isState((byte) 2)) {
                GameCanvas.resetClip(g);
            }
        } else { // Draw simple layout for inventory
            // Clip to the inventory equipment screen
            g.setClip(leftX + 1, topY + 2, innerWidth - 2, innerHeight - 4);

            // Draw item info panel
            g.translate(0, -panel.currentOffset);

            // Same scrolled list as the large layout, across the full inner width.
            drawInventory(g, leftX + 2, topY + 2, innerWidth - 1);

            GameCanvas.resetClip(g);
        }
    }

    /**
     * Draws each entry of Mob.addedEntities as a line, with its name on the left and its formatted
     * value at the right edge. Any exception stops the rest of the list for that frame and is only
     * printed.
     */
    private void drawInventory(Canvas2 g, int drawX, int drawY, int itemWidth) {
        try {
            // Without pointer input, the selected line is marked by a one-pixel rule at its bottom
            // edge: cursor 2 with lineHeight 12 puts it 36 pixels below drawY.
            if (!GameCanvas.hasPointerEvents) {
                // selection highlight
                g.setColor(0xFF777677);
                // underline the selected line
                g.fillRect(drawX - 1, drawY + (cursor + 1) * GameCanvas.lineHeight, itemWidth - 1, 1);
            }

            // draw items
            int size = Mob.addedEntities.size();

            for (int i = 0; i < size; i++) {
                Bonus item = (Bonus) Mob.addedEntities.get(i);
                Font font = Hud.getFont(0, item.fontStyle);
                font.drawString(g, InventoryItem.itemDefs[item.id].name, drawX, drawY + i * GameCanvas.lineHeight, 0);

                // The value is positioned from drawX + itemWidth - 2, the right edge of the line.
                font.drawString(g, InventoryItem.formatValue((int) item.value, InventoryItem.itemDefs[item.id].format),
                    drawX + itemWidth - 2, drawY + i * GameCanvas.lineHeight, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the button set from scratch. null gives only the toggle button; a list longer than
     * layoutMode once the toggle is added gives only sideButton; any other list becomes the button
     * set itself. With pointer input the buttons are laid out on screen, and without it the first
     * three map to firstWidget, thirdWidget and secondWidget.
     */
    public final void release(ObjectList items) {
        // remove buttons from the menu
        firstWidget = null;
        thirdWidget = null;
        buttons.clear();

        // Initialize menu buttons if not defined
        if (items == null) {
            // Key-only screens reach the toggle through thirdWidget; the buttons list stays empty
            // in that case, so the loop below lays out nothing.
            if (!GameCanvas.hasPointerEvents) {
                thirdWidget = toggleButton;
            } else {
                buttons.add(toggleButton);
            }

            // button positions
            for (int i = 0; i < buttons.size(); i++) {
                Button btn = (Button) buttons.get(i);

                // button coordinates
                if (GameCanvas.hasPointerEvents) {
                    layoutButton(panelX, panelY, panelWidth, panelHeight,
                        contentWidth, btn, i, layoutMode, buttons.size());
                } else {
                    if (i == 0) {
                        firstWidget = btn;
                    }

                    if (i == 1) {
                        thirdWidget = btn;
                    }

                    // The cast to Hud reaches secondWidget and relies on this screen being a Hud
                    // at run time.
                    if (i == 2) {
                        ((Hud) this).secondWidget = btn;
                    }
                }
            }

            return;
        }

        // Adds the toggle to the caller's list, so that list grows by one on each call.
        items.add(toggleButton);

        // Too many buttons for the layout collapse to sideButton alone, and the list is then not
        // used as the button set.
        if (items.size() > layoutMode) {
            if (GameCanvas.hasPointerEvents) {
                sideButton = layoutButton(panelX, panelY, panelWidth, panelHeight,
                    contentWidth, sideButton, 1, layoutMode, 1);
                buttons.add(sideButton);
            } else {
                thirdWidget = sideButton;
            }

            return;
        }

        // Adopts the caller's list object, so the next buttons.clear() here acts on that same
        // list.
        buttons = items;

        for (int i = 0; i < buttons.size(); i++) {
            Button btn = (Button) buttons.get(i);

            // configure button coordinates
            if (GameCanvas.hasPointerEvents) {
                layoutButton(panelX, panelY, panelWidth, panelHeight,
                    contentWidth, btn, i, layoutMode, buttons.size());
            } else {
                if (i == 0) {
                    firstWidget = btn;
                }

                if (i == 1) {
                    thirdWidget = btn;
                }

                if (i == 2) {
                    ((Hud) this).secondWidget = btn;
                }
            }
        }
    }

    /**
     * After the base dismissal, restores the focused item's cursor with the same call getInstance
     * makes on selection.
     */
    public final void onDismiss() {
        super.onDismiss();

        // resets the animation state
        if (focused != null) {
            updateCursor(focused.panelHeight, 2);
        }
    }

    /**
     * Codes 2, 3 and 4 passed here are the cases onRelease handles; both item buttons share one
     * label.
     */
    public final void createButtons() {
        primaryButton = new Button(Ids.unequip, 2, this);
        secondaryButton = new Button(Ids.unequip, 3, this);

        toggleButton = new Button(Ids.fashion, 4, this);
    }

    /**
     * Code 1 opens the focused item's menu in the overlay, 2 and 3 send the focused item's serial,
     * and 4 switches grid mode; the base handler runs for every code.
     */
    public final void onRelease(int code, int id) {
        // Handle inventory submenu actions
        switch (code) {
            case 1:
                ObjectList itemMenu;

                if ((itemMenu = getInstance()) != null) {
                    GameCanvas.overlayLayer.show(itemMenu, Ids.equipment);
                }

                break;
            case 2:
                // Needs focused to be set; the serial is cast to a byte, so values above 127 wrap.
                MessageSender.getInstance().sendDropValue((byte) focused.serial);
                break;
            case 3:
                MessageSender.getInstance().sendDropOption((byte) focused.serial);
                break;
            case 4: // toggle inventory mode
                compactMode = !compactMode;

                if (compactMode) {
                    toggleButton.label = Ids.equipment;

                    // Keeps focusArea inside the shorter grid: with limitedSlots 5, slot 7 becomes
                    // 4.
                    if (focusArea > limitedSlots - 1) {
                        focusArea = limitedSlots - 1;
                    }
                } else {
                    toggleButton.label = Ids.fashion;
                }

                // Rebuilds the selection and buttons from the grid list of the new mode.
                refreshSelection();
                break;
        }

        super.onRelease(code, id);
    }

    /**
     * Refreshes the title, buttons and scroll limit. It then selects the first slot when
     * GameCanvas.isPaintable() holds; otherwise it sets focusArea to -1 and clears the selection,
     * so draw shows no highlight.
     */
    public final void reset() {
        // reset name
        if (Effects.player != null && !Effects.player.displayName.equals("")) {
            title = Effects.player.displayName;
        }

        super.reset();

        // clear the menu buttons
        buttons.clear();

        // update drawHeight calculation for scroll panel
        int drawHeight = Mob.addedEntities.size() * GameCanvas.lineHeight - innerHeight + spacing;
        // Uses the list's current size, so the scroll limit matches lines added or removed since
        // construction.
        panel.setMaxOffset(drawHeight);

        // restore the screen state
        restoreState();

        // update inventory sub menu or re-initialize with inventory if necessary
        if (GameCanvas.isPaintable()) {
            focusArea = 0;

            ObjectList effectList = Config.effectList;

            if (compactMode) {
                effectList = Config.partyList;
            }

            // With an empty grid list the button set stays cleared; outside state 1 getInstance
            // returns null, and release then leaves the toggle button alone.
            if (effectList.size() > 0) {
                release(getInstance());
            }
        } else {
            focusArea = -1;
            // Leaves only the toggle button, and no item stays focused.
            release((ObjectList) null);

            focused = null;
        }
    }

    /**
     * Without a current screen or outside state 1 it returns null and leaves focused untouched.
     * Otherwise it scans the active grid list for the item whose bonus equals focusArea; every
     * non-matching or null entry clears focused, so after the scan focused holds the match or
     * null. On a match it updates the cursor, rebuilds moveList and returns the item's submenu.
     */
    private ObjectList getInstance() {
        ObjectList list = null;

        // Update description of current item selection
        if (GameCanvas.currentScreen != null && GameScreen2.isState((byte) 1)) {
            ObjectList effectList = Config.effectList;

            if (compactMode) {
                effectList = Config.partyList;
            }

            if (effectList.size() <= 0) {
                focused = null;
            }

            int size = effectList.size();

            for (int i = 0; i < size; i++) {
                InventoryItem item;

                if ((item = (InventoryItem) effectList.get(i)) != null) {
                    if (item.bonus == focusArea) {
                        focused = item;
                        updateCursor(focused.panelHeight, 2);

                        // set the item menu for the description window
                        list = focused.getSubItem(focused.sourceType);

                        moveList = InventoryItem.createList(focused);
                        // Stopping at the first match keeps later entries from clearing focused
                        // again.
                        break;
                    } else {
                        focused = null;
                    }
                } else {
                    focused = null;
                }
            }
        }

        return list;
    }

    /**
     * restoreState runs before getInstance reads the state. The buttons are then rebuilt from the
     * item menu or, when there is none, as the toggle alone.
     */
    private void refreshSelection() {
        // restore the screen state, then rebuild the menu buttons
        restoreState();

        ObjectList itemMenu;

        if ((itemMenu = getInstance()) != null) {
            release(itemMenu);
        } else {
            release(null);
        }
    }

    /**
     * Sets the shared item ids (four entries), the full slot count 8 and the compact count 5. It
     * runs from the static initialiser, and must run again after clears before the screen is
     * constructed or isItemId or resetItems is called.
     */
    public static void cinitclone() {
        itemIds = new byte[] {15, 16, 17, 18};

        maxSlots = 8;

        limitedSlots = 5;
    }

    /**
     * Nulls and zeroes everything cinitclone and the constructor set up; constructing, drawing or
     * calling isItemId afterwards throws a NullPointerException until cinitclone runs again.
     */
    public static void clears() {
        itemIds = null;

        maxSlots = (byte) 0;

        limitedSlots = (byte) 0;

        slotPositions = null;
        itemPositions = null;
    }
}
