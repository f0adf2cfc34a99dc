/*
 * Shows Skill icons in one of two layouts fixed at construction: mode 0 draws three columns (left,
 * center and right lists) joined by link bars and shows Hero.gold, while mode 1 wraps the center
 * list into a grid and shows Hero.crystals. The inherited tick is the focused row or cell, column
 * picks the mode-0 list, and pickList resolves the pair to one list. Key moves in handleClick and
 * touches in checkHover both change tick and then call refreshSelection, which fetches the focused
 * item through getInstance and passes its action entries to setItems for layout. The TouchScroller
 * anchor is subtracted when drawing and added when hit-testing. The scroller is built only in
 * resetTimers, so onFrame, checkHover and draw depend on that having run first.
 */
package unnamed;

import main.GameCanvasBase;

public final class ItemGridScreen extends GameScreen2
{
    /**
     * Item whose details and actions are shown; null when nothing is focused, when the focused
     * slot is a number -1 placeholder, or when the list loses focus.
     */
    private Skill selectedItem;
    private ObjectList pendingList;
    /**
     * The constructor replaces these with the caller's lists. Mode 0 shows all three as columns;
     * mode 1 shows only centerList, as the grid.
     */
    private ObjectList centerList;
    private ObjectList leftList;
    private ObjectList rightList;
    /**
     * Action buttons laid out for the selected item; this may be the very list object passed to
     * setItems.
     */
    private ObjectList entries;
    public MenuItem closeButton;
    /**
     * Layout chosen at construction: 0 for three columns, 1 for the grid. It is assigned nowhere
     * else.
     */
    private byte layoutMode3;
    /**
     * Top-left of the focus box in unscrolled list coordinates. It is recomputed only in draw
     * while the list has focus, and onShown reads the last drawn value.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Vertical gap between rows in mode 0; the grid uses columnGap in both directions.
     */
    private int rowGap;
    private int centerX;
    private int listTop;
    /**
     * Height of the currency strip above the scrolled area; listTop and the scroll viewport start
     * below it.
     */
    private int headerHeight2;
    private int leftColumnX;
    private int rightColumnX;
    /**
     * Horizontal space between neighbouring mode-0 columns, which is also the length of each link
     * bar.
     */
    private int iconGap;
    /**
     * Grid column count: 3, lowered to GameScreen2.columns - 1 when that is not larger.
     */
    private int columns3;
    /**
     * Number of grid rows, the ceiling of item count over columns3; it stops downward key moves.
     */
    private int rowCount;
    /**
     * Grid spacing, used between cells, at both outer margins and as the vertical row step.
     */
    private int columnGap;
    private int itemSize;
    private TouchScroller scroller;
    /**
     * Badge background shared by all instances; it must be set before any badge with a
     * non-negative value is drawn.
     */
    public static Image ringIcon;
    /**
     * Focused mode-0 column: 0 left, 1 center, 2 right.
     */
    private byte column;

    public ItemGridScreen(final String name, final ObjectList centerList, final ObjectList leftList, final ObjectList rightList, final byte mode)
    {
        this.pendingList = new ObjectList((byte) 0);
        this.centerList = new ObjectList((byte) 0);
        this.leftList = new ObjectList((byte) 0);
        this.rightList = new ObjectList((byte) 0);
        this.entries = new ObjectList((byte) 0);
        this.screenKind = 3;
        this.layoutMode3 = mode;
        // menuLayout is the inherited layout selector: 2 for the column layout, 3 for any other
        // mode.
        if (this.layoutMode3 == 0)
        {
            this.menuLayout = 2;
        }
        else
        {
            this.menuLayout = 3;
        }
        this.name = name;
        // The lists allocated above are dropped, and the caller's lists are kept by reference, so
        // later changes to them show up on the next draw.
        this.centerList = centerList;
        this.leftList = leftList;
        this.rightList = rightList;
        // Only the close button is stored. Commands 3 and 4 reach just the superclass handler,
        // because onCommand here acts only on 1 and 2.
        this.closeButton = new MenuItem(Labels.closeLabel, 2, this);
        new MenuItem(Labels.gridOptionLabel, 3, this);
        new MenuItem(Labels.gridExtraLabel, 4, this);
        rowGap = 5;
        headerHeight2 = 20;
        itemSize = 20;
        // Geometry is fixed once from the static list rectangle. Example with listX 0 and
        // listWidth 160: centerX = 80 - 10 = 70, iconGap = (80 - 20 - 10) / 2 = 25, leftColumnX =
        // 70 - 45 = 25 and rightColumnX = 70 + 45 = 115, giving three 20-pixel icons 25 pixels
        // apart.
        this.centerX = GameScreen2.listX + GameScreen2.listWidth / 2 - this.itemSize / 2;
        this.listTop = GameScreen2.listY + this.headerHeight2;
        this.iconGap = (GameScreen2.listWidth / 2 - this.itemSize - this.itemSize / 2) / 2;
        this.leftColumnX = this.centerX - this.itemSize - this.iconGap;
        this.rightColumnX = this.centerX + this.itemSize + this.iconGap;
    }

    public final void resetTimers()
    {
        super.resetTimers();
        this.entries.clear();
        // Scroll limits come from the center list's size at this moment; a list that later changes
        // length is not reflected until this runs again.
        final int count = this.centerList.size();
        if (this.layoutMode3 == 0)
        {
            // Scroll range is content height minus the viewport below the header. Example: 10 rows
            // of 20 + 5 pixels with listHeight 120 give 250 - 100 = 150, while a short list gives
            // a negative range.
            final int scrollRange = count * (this.itemSize + this.rowGap) - (GameScreen2.listHeight - this.headerHeight2);
            this.scroller = new TouchScroller(GameScreen2.listX, this.listTop, GameScreen2.listWidth, GameScreen2.listHeight - this.headerHeight2, scrollRange);
        }
        else if (this.layoutMode3 == 1 && this.layoutMode3 == 1)
        {
            // The grid wants three columns but stays below GameScreen2.columns, so with columns =
            // 3 it uses 2.
            this.columns3 = 3;
            if (this.columns3 >= GameScreen2.columns)
            {
                this.columns3 = GameScreen2.columns - 1;
            }
            // Ceiling division: 7 items in 3 columns give 2 full rows plus 1, so rowCount = 3.
            this.rowCount = (byte) ((count % this.columns3 == 0) ? (count / this.columns3) : (count / this.columns3 + 1));
            // Free width is shared among columns3 + 1 gaps, counting both outer margins. Example:
            // listWidth 160 with 3 columns gives (160 - 60) / 4 = 25.
            this.columnGap = (GameScreen2.listWidth - this.columns3 * this.itemSize) / (this.columns3 + 1);
            final int scrollRange = this.rowCount * (this.itemSize + this.columnGap) - (GameScreen2.listHeight - this.headerHeight2);
            this.scroller = new TouchScroller(GameScreen2.listX, this.listTop, GameScreen2.listWidth, GameScreen2.listHeight - this.headerHeight2, scrollRange);
        }
        // Every reset starts at the top of the list.
        this.scroller.position = 0;
        this.resetState();
        // Focus starts in the center column, so pickList and getInstance read centerList.
        this.column = 1;
        // When canShowHud is false, the first center item is selected and its entries are laid
        // out. Otherwise tick -1 marks no focus and the action area is emptied.
        if (!GameScreen.canShowHud())
        {
            this.tick = 0;
            if (this.centerList.size() > 0)
            {
                this.setItems(this.getInstance());
            }
        }
        else
        {
            this.tick = -1;
            this.setItems(null);
            this.selectedItem = null;
        }
    }

    private void refreshSelection(boolean scroll)
    {
        // Selection and entries are cleared first, so every call rebuilds them from tick and
        // column. scroll is true for key moves and onHide, and false for touches.
        this.resetState();
        this.selectedItem = null;
        this.entries.clear();
        if (scroll)
        {
            if (this.layoutMode3 == 0)
            {
                // Scrolls so the focused row sits at the bottom of the viewport. Example: tick 5
                // and listHeight 120 give 5 * 25 - (100 - 25) = 50. Top rows give negative values,
                // which are passed on unchanged.
                this.scroller.setPosition(this.tick * (this.itemSize + this.rowGap) - (GameScreen2.listHeight - this.headerHeight2 - (this.itemSize + this.rowGap)));
            }
            else
            {
                // Grid form of the same rule, using the row tick / columns3 and columnGap as the
                // row step.
                this.scroller.setPosition(this.tick / this.columns3 * (this.itemSize + this.columnGap) - (GameScreen2.listHeight - this.headerHeight2 - (this.itemSize + this.columnGap)));
            }
        }
        ObjectList list;
        // After a switch to a shorter column, or a grid move into an empty cell, tick can point
        // past the end; then nothing is selected.
        if (this.tick >= 0 && this.tick < (list = this.pickList()).size())
        {
            this.setFocus(0);
            Skill item;
            // A number of -1 marks a placeholder slot that can be focused but has no details or
            // actions.
            if ((item = (Skill) list.get(this.tick)).number == -1)
            {
                this.selectedItem = null;
            }
            else if (this.selectedItem == null || this.selectedItem != item)
            {
                this.selectedItem = item;
                if (this.selectedItem != null)
                {
                    this.selectedItem.drawTooltip(GameScreen2.detailWidth);
                    this.setItems(this.getInstance());
                }
            }
        }
    }

    private ObjectList getInstance()
    {
        // Precondition: tick must index pickList(). Callers either check the range or, in
        // resetTimers, use tick 0 on a non-empty center list. Returns null for a placeholder.
        ObjectList result = null;
        Skill item;
        if ((item = (Skill) this.pickList().get(this.tick)).number == -1)
        {
            this.selectedItem = null;
        }
        else
        {
            this.selectedItem = item;
            if (this.selectedItem != null)
            {
                // The detail panel is placed from the item's panelHeight, and its scroll bar goes
                // back to 0 so details open at their top.
                this.positionItem(this.selectedItem.panelHeight, 2);
                result = this.selectedItem.createEntries(this.layoutMode3);
                this.scrollBar.position = 0;
            }
        }
        return result;
    }

    public final void setItems(final ObjectList entries)
    {
        // The key-driven widget slots are cleared before any check, so an early return leaves no
        // actions bound.
        super.firstWidget = null;
        super.thirdWidget = null;
        this.entries.clear();
        // Null or empty input leaves the action area empty.
        if (entries == null || entries.size() == 0)
        {
            return;
        }
        // Actions are offered only while the mode's currency is positive: gold for mode 0,
        // crystals for mode 1.
        if (this.layoutMode3 == 0)
        {
            if (Hero.gold <= 0)
            {
                return;
            }
        }
        else if (this.layoutMode3 == 1 && Hero.crystals <= 0)
        {
            return;
        }
        // When there are more entries than GameScreen2.layoutMode, they are not laid out one by
        // one. Only the inherited cancelButton is offered: as a single placed button on pointer
        // devices, or bound to thirdWidget for keys.
        if (entries.size() > GameScreen2.layoutMode)
        {
            if (GameScreen.hasPointer)
            {
                this.cancelButton = GameScreen2.layoutButton(GameScreen2.panelX, GameScreen2.panelY, GameScreen2.panelWidth, GameScreen2.panelHeight, GameScreen2.detailWidth, this.cancelButton, 1, GameScreen2.layoutMode, 1);
                this.entries.add(this.cancelButton);
            }
            else
            {
                super.thirdWidget = this.cancelButton;
            }
            return;
        }
        // The list is adopted by reference, so a later clear() on entries acts on the caller's
        // list object too.
        this.entries = entries;
        for (int index = 0; index < this.entries.size(); ++index)
        {
            final MenuItem button = (MenuItem) this.entries.get(index);
            if (GameScreen.hasPointer)
            {
                GameScreen2.layoutButton(GameScreen2.panelX, GameScreen2.panelY, GameScreen2.panelWidth, GameScreen2.panelHeight, GameScreen2.detailWidth, button, index, GameScreen2.layoutMode, this.entries.size());
            }
            else
            {
                // Without a pointer only the first three entries are bound: index 0 to
                // firstWidget, 1 to thirdWidget and 2 to secondWidget.
                if (index == 0)
                {
                    super.firstWidget = button;
                }
                if (index == 1)
                {
                    super.thirdWidget = button;
                }
                if (index == 2)
                {
                    super.secondWidget = button;
                }
            }
        }
    }

    public final void onFrame()
    {
        super.onFrame();
        // The anchor is captured before settle so that movement during this frame can be detected.
        final int previousAnchor = this.scroller.anchor;
        this.scroller.settle();
        // While content moves or a finger is still tracking, state is reset; checkReopen runs only
        // on a still list.
        if (this.scroller.anchor != previousAnchor || this.scroller.tracking)
        {
            this.resetState();
        }
        else
        {
            this.checkReopen();
        }
        if (this.selectedItem != null)
        {
            // Detail height is capped at the detail area minus one text line and a 5-pixel margin.
            this.trackHeight(this.selectedItem.panelHeight, GameScreen2.detailHeight - GameScreen.fontHeight - 5);
            this.trackWidth(this.selectedItem);
        }
    }

    public final void handleClick()
    {
        super.handleClick();
        // Key navigation applies only while the list has focus (Camera mode 1); otherwise the
        // selection is dropped.
        if (Camera.isMode((byte) 1))
        {
            if (this.layoutMode3 == 0)
            {
                int moved = 0;
                // Direction 2 moves one column left. Stepping past the left column keeps column 0
                // and hands focus back with Camera mode 0.
                if (GameScreen.isDirectionHeld(2))
                {
                    --this.column;
                    if (this.column < 0)
                    {
                        this.column = 0;
                        Camera.setMode((byte) 0);
                    }
                    // The key is released after handling, so the next call does not repeat the
                    // step.
                    GameScreen.releaseDirectionKey(2);
                    moved = 1;
                }
                if (GameScreen.isDirectionHeld(0))
                {
                    // Direction 0 moves right, capped at column 2.
                    ++this.column;
                    if (this.column > 2)
                    {
                        this.column = 2;
                    }
                    GameScreen.releaseDirectionKey(0);
                    moved = 1;
                }
                // The list is picked after any column change, so the down clamp uses the new
                // column's length.
                final ObjectList pickList = this.pickList();
                if (GameScreen.isDirectionHeld(1))
                {
                    --this.tick;
                    if (this.tick < 0)
                    {
                        this.tick = 0;
                    }
                    GameScreen.releaseDirectionKey(1);
                    moved = 1;
                }
                else if (GameScreen.isDirectionHeld(3))
                {
                    ++this.tick;
                    // Clamps to the last row. On an empty list size - 1 is -1, so tick becomes -1.
                    if (this.tick > pickList.size() - 1)
                    {
                        this.tick = (byte) (pickList.size() - 1);
                    }
                    GameScreen.releaseDirectionKey(3);
                    moved = 1;
                }
                // Any move rescrolls so the focused row stays in view.
                if (moved != 0)
                {
                    this.refreshSelection(true);
                }
            }
            else if (this.layoutMode3 == 1)
            {
                int moved = 0;
                // Grid position: tick 4 with 3 columns is col 1, row 1. With tick -1, Java gives
                // col -1 and row 0.
                final int col = this.tick % this.columns3;
                final int row = this.tick / this.columns3;
                if (GameScreen.isDirectionHeld(2))
                {
                    // Leaving the first column hands focus back instead of wrapping; from tick -1,
                    // col -1 also takes this branch.
                    if (col > 0)
                    {
                        --this.tick;
                    }
                    else
                    {
                        Camera.setMode((byte) 0);
                    }
                    GameScreen.releaseDirectionKey(2);
                    moved = 1;
                }
                else if (GameScreen.isDirectionHeld(0))
                {
                    // Right never wraps to the next row. From tick -1 it moves to 0, because col
                    // -1 is below the limit.
                    if (col < this.columns3 - 1)
                    {
                        ++this.tick;
                    }
                    GameScreen.releaseDirectionKey(0);
                    moved = 1;
                }
                else if (GameScreen.isDirectionHeld(1))
                {
                    if (row > 0)
                    {
                        this.tick -= this.columns3;
                    }
                    GameScreen.releaseDirectionKey(1);
                    moved = 1;
                }
                else if (GameScreen.isDirectionHeld(3))
                {
                    // Down from no focus starts at cell 0. Otherwise it moves one row down while a
                    // lower row exists, which on a partial last row can land past the last item.
                    if (this.tick == -1)
                    {
                        this.tick = 0;
                    }
                    else if (row < this.rowCount - 1)
                    {
                        this.tick += this.columns3;
                    }
                    GameScreen.releaseDirectionKey(3);
                    moved = 1;
                }
                if (moved != 0)
                {
                    this.refreshSelection(true);
                }
            }
        }
        else
        {
            this.selectedItem = null;
        }
    }

    private ObjectList pickList()
    {
        new ObjectList((byte) 0);
        ObjectList list2;
        // Mode 0 maps column 0 to leftList, 2 to rightList and anything else to centerList; the
        // grid always uses centerList.
        if (this.layoutMode3 == 0)
        {
            if (this.column == 0)
            {
                list2 = this.leftList;
            }
            else if (this.column == 2)
            {
                list2 = this.rightList;
            }
            else
            {
                list2 = this.centerList;
            }
        }
        else
        {
            list2 = this.centerList;
        }
        return list2;
    }

    public final void checkHover()
    {
        super.checkHover();
        // Releasing a touch anywhere in the list's vertical strip, over the full canvas height,
        // lets the scroller update its vertical motion.
        if (GameScreen.touchReleased(GameScreen2.listX, 0, GameScreen2.listWidth, GameCanvasBase.canvasHeight, 0))
        {
            this.scroller.updateVertical();
        }
        if (this.layoutMode3 == 0)
        {
            if (GameScreen.isTouchIn(GameScreen2.listX, GameScreen2.listY, GameScreen2.listWidth, GameScreen2.listHeight))
            {
                // Row index in scrolled content. Example: touchY 60 below listTop with anchor 50
                // gives 110 / 25 = 4. Division truncates toward zero, so with anchor 0 a touch up
                // to 24 pixels above listTop still gives row 0.
                final int row = (GameScreen.touchY[0] - this.listTop + this.scroller.anchor) / (this.itemSize + this.rowGap);
                // Column hit bands reach 5 pixels left and 10 pixels right of each side icon;
                // touches outside both side bands count as the center column.
                if (GameScreen.touchX[0] > this.leftColumnX - 5 && GameScreen.touchX[0] < this.leftColumnX + this.itemSize + 10)
                {
                    this.column = 0;
                }
                else if (GameScreen.touchX[0] > this.rightColumnX - 5 && GameScreen.touchX[0] < this.rightColumnX + this.itemSize + 10)
                {
                    this.column = 2;
                }
                else
                {
                    this.column = 1;
                }
                // The row is checked against the list of the column just chosen, so rows below a
                // short side column are ignored.
                final int size = this.pickList().size();
                if (row >= 0 && row < size)
                {
                    if (row != this.tick)
                    {
                        this.tick = (byte) row;
                    }
                    if (!Camera.isMode((byte) 1))
                    {
                        // A touch gives the list focus, and the selection is refreshed without
                        // rescrolling.
                        Camera.setMode((byte) 1);
                    }
                    this.refreshSelection(false);
                }
            }
        }
        else if (this.layoutMode3 == 1 && GameScreen.isTouchIn(GameScreen2.listX, GameScreen2.listY, GameScreen2.listWidth, GameScreen2.listHeight))
        {
            final int index;
            // Cell index is column plus row times columns3. Example: columnGap 25, listX 0, touch
            // at x 80 and 50 below listTop with anchor 0: (80 - 25) / 45 = 1 and 50 / 45 = 1, so
            // index = 1 + 3 = 4.
            if ((index = (GameScreen.touchX[0] - (GameScreen2.listX + this.columnGap)) / (this.itemSize + this.columnGap) + (GameScreen.touchY[0] - this.listTop + this.scroller.anchor) / (this.itemSize + this.columnGap) * this.columns3) >= 0 && index < this.centerList.size())
            {
                if (index != this.tick)
                {
                    this.tick = (byte) index;
                }
                if (!Camera.isMode((byte) 1))
                {
                    Camera.setMode((byte) 1);
                }
                this.refreshSelection(false);
            }
        }
        // Every entry button is updated on each hover check, with or without a pointer.
        if (this.entries != null)
        {
            for (int index = 0; index < this.entries.size(); ++index)
            {
                ((MenuItem) this.entries.get(index)).update();
            }
        }
    }

    public final void onHide()
    {
        super.onHide();
        // Rebuilds selection and entries from the current tick, scrolling the focused row into
        // view, once the superclass has handled hiding.
        this.refreshSelection(true);
    }

    public final void draw(final Graphics2 g)
    {
        super.draw(g);
        // The count is placed 2 pixels left of the coin, whose right edge lines up with the right
        // column's icon edge. Mode 0 shows gold with frame 0, mode 1 crystals with frame 2.
        final int countX = this.rightColumnX + this.itemSize - ScreenBase.coinFrames.frameWidth - 2;
        final int countY = GameScreen2.listY + 2;
        if (this.layoutMode3 == 0)
        {
            final String string = Hero.gold + "";
            Font.valueFont.drawString(g, string, countX, countY, 1);
            final int imagePosX = this.rightColumnX + this.itemSize - ScreenBase.coinFrames.frameWidth;
            ScreenBase.coinFrames.drawFrame(0, imagePosX, countY + 1, 0, g);
            // The clip starts one pixel above listTop so that row 0's focus box, drawn at listTop
            // - 1, is not cut. The translate shifts by the anchor so items are drawn at unscrolled
            // positions.
            g.setClip(GameScreen2.listX, GameScreen2.listY + this.headerHeight2 - 1, GameScreen2.listWidth, GameScreen2.listHeight - this.headerHeight2 + 1);
            g.translate(0, -this.scroller.anchor);
            // Side columns come first, then the framed center column.
            this.drawColumn(g, this.leftList, this.leftColumnX, this.listTop, 1, false);
            this.drawColumn(g, this.rightList, this.rightColumnX, this.listTop, 2, false);
            this.drawColumn(g, this.centerList, this.centerX, this.listTop, 0, true);
        }
        else if (this.layoutMode3 == 1)
        {
            final String string2 = Hero.crystals + "";
            Font.valueFont.drawString(g, string2, countX, countY, 1);
            final int imagePosX = this.rightColumnX + this.itemSize - ScreenBase.coinFrames.frameWidth;
            ScreenBase.coinFrames.drawFrame(2, imagePosX, countY + 1, 0, g);
            g.setClip(GameScreen2.listX, GameScreen2.listY + this.headerHeight2 - 1, GameScreen2.listWidth, GameScreen2.listHeight - this.headerHeight2 + 1);
            g.translate(0, -this.scroller.anchor);
            this.drawGrid(g, GameScreen2.listX, this.listTop);
        }
        int tick;
        // The focus box is drawn only while the list has focus and tick is not negative, and
        // before the badges so they stay on top.
        if (Camera.isMode((byte) 1) && (tick = this.tick) >= 0)
        {
            if (this.layoutMode3 == 0)
            {
                if (this.column == 0)
                {
                    this.cursorX = this.leftColumnX - 1;
                }
                else if (this.column == 2)
                {
                    this.cursorX = this.rightColumnX - 1;
                }
                else
                {
                    this.cursorX = this.centerX - 1;
                }
                // Same row step as drawColumn: tick 3 gives listTop + 75 - 1 = listTop + 74.
                this.cursorY = this.listTop + tick * (this.itemSize + this.rowGap) - 1;
            }
            else if (this.layoutMode3 == 1)
            {
                final int col = tick % this.columns3;
                final int row = tick / this.columns3;
                // Same cell formula as drawGrid, shifted one pixel up and left for the border.
                this.cursorX = GameScreen2.listX + this.columnGap + col * (this.itemSize + this.columnGap) - 1;
                this.cursorY = this.listTop + row * (this.itemSize + this.columnGap) - 1;
            }
            g.setColor(-855308);
            g.fillRect(this.cursorX, this.cursorY, this.itemSize + 1, this.itemSize + 1);
        }
        if (this.layoutMode3 == 0)
        {
            this.drawIcons(g, this.leftList, this.leftColumnX, this.listTop);
            this.drawIcons(g, this.rightList, this.rightColumnX, this.listTop);
            this.drawIcons(g, this.centerList, this.centerX, this.listTop);
        }
        else if (this.layoutMode3 == 1)
        {
            this.drawIcons(g, this.centerList, GameScreen2.listX, this.listTop);
        }
        // The detail panel, marker and buttons are drawn after resetClip, outside the list clip.
        GameScreen.resetClip(g);
        final Skill selected = this.selectedItem;
        final ObjectList list = this.pendingList;
        this.drawSelectedItem(g, selected, GameScreen2.detailX, GameScreen2.detailY, 1);
        if (Camera.isMode((byte) 1))
        {
            GameScreen2.drawMarker(g, this.tick, this.cursorX, this.cursorY, this.listTop, GameScreen2.listHeight - this.headerHeight2, this.itemSize, this.scroller.anchor - 2);
        }
        // Buttons are drawn only on pointer devices while the scene is idle; key devices use the
        // bound widget slots instead.
        if (GameScreen.hasPointer && this.entries != null && GameScreen.isSceneIdle())
        {
            for (int index = 0; index < this.entries.size(); ++index)
            {
                final MenuItem menuItem;
                (menuItem = (MenuItem) this.entries.get(index)).draw(g, menuItem.posX, menuItem.posY);
            }
        }
    }

    // side: 0 = center column, 1 = left column, 2 = right column (links drawn toward the column beside it)
    private void drawColumn(final Graphics2 g, final ObjectList list, final int x, final int y, final int side, final boolean framed)
    {
        for (int index = 0; index < list.size(); ++index)
        {
            Skill item;
            if ((item = (Skill) list.get(index)) != null)
            {
                // Link bar from this item toward the neighbouring column at the middle of the row,
                // starting at lineX + itemSize and iconGap long. Example: right column, row 2,
                // centerX 70 puts it at x 90, y = listTop + 50 + 9.
                if (side != 0)
                {
                    final int lineX = (side == 1) ? this.leftColumnX : this.centerX;
                    final int lineY = this.listTop + index * (this.itemSize + this.rowGap) + this.itemSize / 2 - 1;
                    // Items are cast to GameItem for enchant, so side lists must hold GameItem
                    // instances. Unlocked items with enchant below 2 get the grey bar.
                    if (!item.locked && ((GameItem) item).enchant < 2)
                    {
                        g.setColor(-8948105);
                    }
                    else
                    {
                        g.setColor(-2436002);
                    }
                    g.drawRect(lineX + this.itemSize, lineY, this.iconGap, 2);
                }
                if (framed)
                {
                    // Only the center column gets a border, coloured by whether the item is
                    // active.
                    if (item.active)
                    {
                        g.setColor(-2982612);
                    }
                    else
                    {
                        g.setColor(-8948105);
                    }
                    g.drawRect(x, y + index * (this.itemSize + this.rowGap), this.itemSize, this.itemSize);
                }
                item.drawIcon(g, (byte) 4, x, y + index * (this.itemSize + this.rowGap), this.itemSize);
                // Overlay colour is grey for items neither active nor locked, one colour for other
                // skill types, and another for types 5 and 6.
                if (!item.active && !item.locked)
                {
                    g.setColor(-8948105);
                }
                else if (item.skillType != 5 && item.skillType != 6)
                {
                    g.setColor(-1392637);
                }
                else
                {
                    g.setColor(-13990400);
                }
                g.fillRect(x - 1, y + index * (this.itemSize + this.rowGap) - 1, this.itemSize + 1, this.itemSize + 1);
            }
        }
    }

    private void drawGrid(final Graphics2 g, final int x, final int y)
    {
        for (int index = 0; index < this.centerList.size(); ++index)
        {
            Skill item;
            if ((item = (Skill) this.centerList.get(index)) != null)
            {
                final int left = x + this.columnGap;
                // Cell origin uses col = index % columns3 and row = index / columns3. Example with
                // 3 columns and gap 25: index 4 gives x + 25 + 45 and y + 45.
                item.drawIcon(g, (byte) 6, left + index % this.columns3 * (this.itemSize + this.columnGap), y + index / this.columns3 * (this.itemSize + this.columnGap), this.itemSize);
                g.setColor(-13990400);
                g.fillRect(left + index % this.columns3 * (this.itemSize + this.columnGap) - 1, y + index / this.columns3 * (this.itemSize + this.columnGap) - 1, this.itemSize + 1, this.itemSize + 1);
            }
        }
    }

    private void drawIcons(final Graphics2 g, final ObjectList list, final int x, final int y)
    {
        // Enchant badges are drawn only for active items, centred on each icon at the same
        // positions drawColumn and drawGrid use.
        if (this.layoutMode3 == 0)
        {
            for (int index = 0; index < list.size(); ++index)
            {
                Skill item;
                if ((item = (Skill) list.get(index)) != null && item.active)
                {
                    this.drawBadge(g, ((GameItem) item).enchant, x + this.itemSize / 2, y + index * (this.itemSize + this.rowGap) + this.itemSize / 2);
                }
            }
        }
        else if (this.layoutMode3 == 1)
        {
            for (int index2 = 0; index2 < list.size(); ++index2)
            {
                Skill item;
                if ((item = (Skill) list.get(index2)) != null && item.active)
                {
                    final int left;
                    this.drawBadge(g, ((GameItem) item).enchant, (left = x + this.columnGap) + index2 % this.columns3 * (this.itemSize + this.columnGap) + this.itemSize / 2, y + index2 / this.columns3 * (this.itemSize + this.columnGap) + this.itemSize / 2);
                }
            }
        }
    }

    private void drawBadge(final Graphics2 g, final int value, final int baseX, final int baseY)
    {
        // Negative values draw nothing.
        if (value >= 0)
        {
            final Font nameFont = Font.nameFont;
            final int width = Image.getWidth(ItemGridScreen.ringIcon.handle);
            final int height = Image.getHeight(ItemGridScreen.ringIcon.handle);
            // The ring sits at the icon's bottom-right, its right and bottom edges 2 pixels past
            // the icon. Example: centre 30, itemSize 20, ring width 12 give x = 30 + 10 - 12 + 2 =
            // 30, so the ring ends at 42 against the icon's 40.
            final int x = baseX + this.itemSize / 2 - width + 2;
            final int y = baseY + this.itemSize / 2 - height + 2;
            g.drawImage(ItemGridScreen.ringIcon, x, y, 0);
            nameFont.drawString(g, value + "", x + width / 2 - 1, y + 1, 2);
        }
    }

    public final void onShown()
    {
        super.onShown();
        if (this.selectedItem != null)
        {
            this.positionItem(this.selectedItem.panelHeight, 2);
        }
        // Places the detail near the last drawn cursor, one and a half icons right and down plus
        // the icon image height. cursorX and cursorY stay 0 until draw has run with focus.
        this.setPosition(this.cursorX + this.itemSize + this.itemSize / 2, this.cursorY + Image.getHeight(ScreenBase.iconImage.handle) + this.itemSize + this.itemSize / 2);
    }

    public final void onCommand(final int cmd, final int param)
    {
        super.onCommand(cmd, param);
        switch (cmd)
        {
            // Command 2 comes from closeButton and sends the layout mode with the selected item's
            // id; nothing is sent without a selection.
            case 2:
                if (this.selectedItem != null)
                {
                    MessageSender.getInstance().sendByteShortD(this.layoutMode3, this.selectedItem.itemId);
                }
                break;

            case 1:
                ObjectList entries;
                // Command 1 opens the focused item's entries as a context menu and returns early.
                // An out-of-range tick or a placeholder does nothing. getInstance also updates
                // selectedItem and the detail panel on the way.
                if (this.tick >= 0 && this.tick < this.pickList().size() && (entries = this.getInstance()) != null)
                {
                    GameScreen.contextMenu.openMenu(entries, Labels.entryMenuTitle);
                    return;
                }
                break;
        }
    }

    static {
        Static.regClass(39);
        cinitclone();
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        // Drops the shared badge image; any later non-negative badge needs it set again.
        ItemGridScreen.ringIcon = null;
    }
}
