/*
 * Draws a centred grid of numbered item cells over the world view and sends state messages when
 * its buttons are released. setItems sizes the window from the item count, reduces the columns to
 * fit Display.maxWidth, caps the height with a scroll bar, then re-centres the window and places
 * the buttons. setSlotState decides whether an info button exists, and setCount sets the current
 * cell and whether the action button is withheld. Without pointer events, the buttons go into the
 * inherited soft-key widget slots instead of being placed on screen. items is static, so every
 * instance draws the same list.
 */
package game2;

import game2.main.Display;

/**
 * A window of numbered slots over the world, filled by the server (MonsterEvents.handleMonsterList):
 * the items of items, one per slot, the slots before selectedIndex covered as taken. The action
 * button asks the server for the next slot; when the server pages the list an info button offers
 * the page's use. Without a pointer the buttons sit on the soft keys.
 */
public final class TradeScreen extends GameScreen2 {

    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Cells are 40 pixels square with a 3-pixel gap, so each column steps 43 pixels.
     */
    private int cellSize;
    private int columns;
    private int cellGap;
    /**
     * Cells below this index are drawn as taken and covered; the cell at this index is the
     * highlighted one.
     */
    private int selectedIndex;
    private int pageIndex;
    private int pageCount;
    public static ObjectList items;
    /**
     * Null whenever the content fits, and then draw uses no scroll offset.
     */
    private ScrollBar scroller;
    private Button closeButton;
    private Button actionButton;
    private Button infoButton;
    /**
     * When true, the current cell stops blinking and the action button is neither updated nor
     * drawn with a pointer, or is dropped from the soft keys without one.
     */
    public boolean locked = false;
    private boolean paged = false;


    public TradeScreen() {
        this.closeButton = new Button(Ids.close, -1, this);
        this.actionButton = new Button(Ids.open, 0, this);
        this.cellSize = 40;
        this.cellGap = 3;
        // The window starts at full-screen size so left and top begin at 0; setItems then shrinks
        // it and re-centres it.
        this.width = Display.width;
        this.height = Display.height;
        this.left = (Display.width - this.width) / 2;
        this.top = (Display.height - this.height) / 2;
        this.columns = 4;
        TradeScreen.items = new ObjectList();
        // With the empty list, the width becomes 4*(40+3)+8-3 = 177 and the height 20+3+0+2 = 25.
        this.setItems(TradeScreen.items, false, 0, 0);
        this.setCount(false, 0);
    }

    /**
     * Only stores the values; draw and updateWidgets read them again on each call.
     */
    public final void setCount(final boolean locked, final int selectedIndex) {
        this.locked = locked;
        this.selectedIndex = selectedIndex;
    }

    public final void setSlotState(final boolean paged, final int pageIndex, final int pageCount) {
        try {
            this.paged = paged;
            this.pageIndex = pageIndex;
            this.pageCount = pageCount;
            if (this.paged) {
                // A new info Button is created on each paged call and dropped when the list is not
                // paged. Any exception in this method is swallowed.
                this.infoButton = new Button(Ids.info, 1, this);
            } else {
                this.infoButton = null;
            }
            if (!GameCanvas.hasPointerEvents) {
                // On key devices the close, action and optional info buttons take the inherited
                // second, third and first widget slots.
                super.secondWidget = this.closeButton;
                super.thirdWidget = this.actionButton;
                if (this.infoButton != null) {
                    super.firstWidget = this.infoButton;
                } else {
                    super.firstWidget = null;
                }
                return;
            }
            if (this.infoButton != null) {
                // With a pointer, the info button sits at the bottom-left just below the window,
                // at y = top + height.
                this.infoButton.setBounds(this.left, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
                this.actionButton.setBounds(this.left + this.width - Button.buttonWidth, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
                this.closeButton.setBounds(this.left + this.width - Button.buttonWidth, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
            } else {
                // With no info button, the action button is centred under the window.
                this.actionButton.setBounds(this.left + this.width / 2 - Button.buttonWidth / 2, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
                this.closeButton.setBounds(this.left + this.width - Button.buttonWidth, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
            }
            // With a pointer the close button is an icon at the window's top right.
            this.closeButton.setIcon(this.left + this.width - ListMenu.closeTabSprite.width - 5, this.top + 5, Ids.close, ListMenu.closeTabSprite);
        } catch (Exception ex) {
        }
    }

    public final void setItems(final ObjectList list, final boolean paged, final int pageIndex, final int pageCount) {
        // A null list changes nothing, not even the slot state.
        if (list != null) {
            // The slot state is set first so that infoButton exists before the button layout at
            // the end of this method.
            this.setSlotState(paged, pageIndex, pageCount);
            TradeScreen.items = list;
            this.columns = 4;
            this.width = this.columns * (this.cellSize + this.cellGap) + 8 - this.cellGap;
            // Rows are rounded up: 9 items in 4 columns gives 2 + 1 = 3 rows, and each row is
            // cell, gap and one font line tall.
            int n = TradeScreen.items.size() / this.columns + ((TradeScreen.items.size() % this.columns > 0) ? 1 : 0);
            this.height = 20 + this.cellGap + n * (this.cellSize + this.cellGap + Font.defaultFont.lineHeight()) + 2;
            if (this.width > Display.maxWidth) {
                this.width = Display.maxWidth;
                // This reverses the width formula: with a maximum width of 150, (150 + 3 - 8) / 43
                // gives 3 columns, and the rows are counted again for that column count.
                this.columns = (this.width + this.cellGap - 8) / (this.cellSize + this.cellGap);
                n = TradeScreen.items.size() / this.columns + ((TradeScreen.items.size() % this.columns > 0) ? 1 : 0);
                this.height = 20 + this.cellGap + n * (this.cellSize + this.cellGap + Font.defaultFont.lineHeight()) + 2;
            }
            // The height cap leaves room for two button heights plus 3 pixels each.
            if (this.height > Display.height - 2 * (Button.buttonHeight + 3)) {
                this.height = Display.height - 2 * (Button.buttonHeight + 3);
                // The scroll range is the full content height minus the visible part after the
                // header, plus 5 pixels of slack. A later list that fits drops any earlier
                // scroller.
                this.scroller = new ScrollBar(this.left, this.top, this.width, this.height - (20 + this.cellGap), n * (this.cellSize + this.cellGap + Font.defaultFont.lineHeight()) - this.height + 20 + this.cellGap + 5);
            } else {
                this.scroller = null;
            }
            // Position is recomputed only after width and height are final, so the buttons placed
            // below use the new bounds. The window is centred on the screen.
            this.left = (Display.width - this.width) / 2;
            this.top = (Display.height - this.height) / 2;
            // The scroller was built with the previous left and top, so it is moved to the new
            // position.
            if (this.scroller != null) {
                this.scroller.x = this.left;
                this.scroller.y = this.top;
            }
            if (!GameCanvas.hasPointerEvents) {
                super.secondWidget = this.closeButton;
                super.thirdWidget = this.actionButton;
                if (this.infoButton != null) {
                    super.firstWidget = this.infoButton;
                } else {
                    super.firstWidget = null;
                }
                return;
            }
            if (this.infoButton != null) {
                this.infoButton.setBounds(this.left, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
                this.actionButton.setBounds(this.left + this.width - Button.buttonWidth, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
                this.closeButton.setBounds(this.left + this.width - Button.buttonWidth, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
            } else {
                this.actionButton.setBounds(this.left + this.width / 2 - Button.buttonWidth / 2, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
                this.closeButton.setBounds(this.left + this.width - Button.buttonWidth, this.top + this.height, Button.buttonWidth, Button.buttonHeight);
            }
            this.closeButton.setIcon(this.left + this.width - ListMenu.closeTabSprite.width - 5, this.top + 5, Ids.close, ListMenu.closeTabSprite);
        }
    }

    public final void updateWidgets() {
        super.updateWidgets();
        // The scroller responds only to touches inside the window's horizontal band, over the full
        // screen height.
        if (this.scroller != null && GameCanvas.isTouchInRect(this.left, 0, this.width, Display.height, 0)) {
            this.scroller.update();
        }
        if (GameCanvas.hasPointerEvents) {
            if (!this.locked) {
                this.actionButton.update();
            }
            if (this.infoButton != null) {
                this.infoButton.update();
            }
            this.closeButton.update();
            return;
        }
        // The action soft key is removed while locked and is restored only by a later setSlotState
        // or setItems.
        if (this.locked) {
            super.thirdWidget = null;
        }
    }

    public final void update() {
        super.update();
        // The scroller is settled every frame so a drag that ends stops at a valid offset.
        if (this.scroller != null) {
            this.scroller.applyMomentum();
        }
    }

    public final void draw(final Canvas2 canvas) {
        // The world stays drawn behind the window.
        GameCanvas.world.draw(canvas);
        super.draw(canvas);
        Hud.drawTiledPanel(canvas, this.left, this.top, this.width, this.height, false);
        canvas.setColor(-805042);
        // Header bar across the top of the window; the cell area is clipped to start below it.
        canvas.fillRect(this.left + 15, this.top + 5, this.width - 30, 16);
        canvas.setClip(this.left, this.top + 20 + this.cellGap, this.width, this.height - 30);
        int offset = 0;
        if (this.scroller != null) {
            // Items are drawn shifted up by the scroll offset.
            offset = this.scroller.currentOffset;
        }
        canvas.translate(0, -offset);
        for (int i = 0; i < TradeScreen.items.size(); ++i) {
            final InventoryItem gameItem;
            if ((gameItem = (InventoryItem) TradeScreen.items.get(i)) != null) {
                // The grid is centred horizontally: with 4 columns and width 177, (177 - 172) / 2
                // + 2 = 4, so column 1 starts at left + 47.
                final int n = this.left + (this.width - this.columns * (this.cellSize + this.cellGap)) / 2 + 2 + i % this.columns * (this.cellSize + this.cellGap);
                // Each row is taller than a cell by one font line, which leaves room for the
                // number label above the cell.
                final int n2 = this.top + 20 + this.cellGap + i / this.columns * (this.cellSize + this.cellGap + Font.defaultFont.lineHeight());
                // Labels are 1-based, so the first cell shows "1".
                Font.defaultFont.drawString(canvas, String.valueOf(i + 1), n + this.cellSize / 2, n2 - 2, 2);
                // The cell starts just below its label line.
                final int n3 = n2 + Font.defaultFont.lineHeight() - 1;
                if (i < this.selectedIndex) {
                    canvas.setColor(-8041424);
                    canvas.fillRect(n, n3, this.cellSize, this.cellSize);
                } else if (i == this.selectedIndex) {
                    if (!this.locked) {
                        canvas.setColor(-2436002);
                        canvas.fillRect(n, n3, this.cellSize, this.cellSize);
                        // The current cell alternates colours, showing the first for 12 of every
                        // 20 frames and the second for 8.
                        if (GameCanvas.frameCounter % 20 < 12) {
                            canvas.setColor(-10144485);
                        } else {
                            canvas.setColor(-6924746);
                        }
                        canvas.fillRect(n + 1, n3 + 1, this.cellSize - 2, this.cellSize - 2);
                    } else {
                        canvas.setColor(-6924746);
                        canvas.fillRect(n, n3, this.cellSize, this.cellSize);
                    }
                } else {
                    canvas.setColor(-6924746);
                    canvas.fillRect(n, n3, this.cellSize, this.cellSize);
                }
                // The item is drawn over its cell background before any covering tiles.
                gameItem.draw(canvas, n, n3, this.cellSize, true, true);
                boolean b = false;
                // Cells before the selection are covered with tiles. In paged mode only those
                // whose manaCost is 0 are covered.
                if (i < this.selectedIndex && (!this.paged || gameItem.manaCost == 0)) {
                    b = true;
                }
                if (b) {
                    Hud.tileBackground(canvas, n, n3, this.cellSize, this.cellSize);
                }
            }
        }
        // The translation and clip are undone before the buttons are drawn, so the buttons neither
        // scroll nor get clipped.
        canvas.translate(0, offset);
        canvas.setClip(0, 0, Display.screenWidth, Display.screenHeight);
        if (GameCanvas.hasPointerEvents) {
            if (!this.locked) {
                this.actionButton.draw(canvas, this.actionButton.x, this.actionButton.y);
            }
            if (this.infoButton != null) {
                this.infoButton.draw(canvas, this.infoButton.x, this.infoButton.y);
            }
            this.closeButton.draw(canvas, this.closeButton.x, this.closeButton.y);
        }
    }

    /**
     * The code picks the handler by the id given to each Button: 0 action, -1 close, 1 info, 2
     * use from the info menu.
     */
    public final void onRelease(final int n, final int n2) {
        super.onRelease(n, n2);
        switch (n) {
            case 0: {
                // The action sends state 2, then shows the text for the back id.
                MessageSender.getInstance().sendState((byte) 2);
                GameCanvas.showText(Ids.back);
                return;
            }
            case -1: {
                // Close hands control back to the world through its onEnter.
                GameCanvas.world.onEnter();
                return;
            }
            case 1: {
                final ObjectList objectList;
                (objectList = new ObjectList((byte) 0)).add(new Button(Ids.use, 2, this));
                // The dialog title is pageIndex/pageCount, for example "2/5". Its single button
                // carries id 2, so releasing it comes back here as case 2.
                GameCanvas.showDialog(this.pageIndex + "/" + this.pageCount, objectList, true, false);
                return;
            }
            case 2: {
                // Using the page sends state 3, then shows the same back text as the action.
                MessageSender.getInstance().sendState((byte) 3);
                GameCanvas.showText(Ids.back);
                break;
            }
            default: {
                break;
            }
        }
    }

    static {
        // Class loading registers id 11 and gives items a fresh empty list. After clears, items
        // must be set again by cinitclone or setItems before draw reads it.
        Static.regClass(11);
        cinitclone();
    }
    public static void cinitclone() {
        TradeScreen.items = new ObjectList();
    }

    public static void clears() {
        TradeScreen.items = null;
    }
}
