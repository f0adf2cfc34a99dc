package unnamed;

public final class ItemGridWindow extends Camera {

    private int left;
    private int top;
    private int width;
    private int height;
    private int cellSize;
    private int columns;
    private int cellGap;
    private int selectedIndex;
    private int pageIndex;
    private int pageCount;
    public static ObjectList itemList;
    private TouchScroller scroller;
    private MenuItem closeButton;
    private MenuItem actionButton;
    private MenuItem infoButton;
    public boolean locked = false;
    private boolean paged = false;


    public ItemGridWindow() {
        this.closeButton = new MenuItem(Labels.close, -1, this);
        this.actionButton = new MenuItem(Labels.action, 0, this);
        this.cellSize = 40;
        this.cellGap = 3;
        this.width = GameCanvasBase.canvasWidth;
        this.height = GameCanvasBase.canvasHeight;
        this.left = GameCanvasBase.canvasWidth - this.width / 2;
        this.top = GameCanvasBase.canvasHeight - this.height / 2;
        super.title = Labels.title;
        this.columns = 4;
        ItemGridWindow.itemList = new ObjectList();
        this.setItems(ItemGridWindow.itemList, false, 0, 0);
        this.setLocked(false, 0);
    }

    public final void setLocked(final boolean locked, final int selectedIndex) {
        this.locked = locked;
        this.selectedIndex = selectedIndex;
    }

    public final void setPaging(final boolean paged, final int pageIndex, final int pageCount) {
        // Any exception in the layout is swallowed, leaving whatever fields were already assigned.
        try {
            this.paged = paged;
            this.pageIndex = pageIndex;
            this.pageCount = pageCount;
            if (this.paged) {
                this.infoButton = new MenuItem(Labels.info, 1, this);
            } else {
                this.infoButton = null;
            }
            if (!GameScreen.hasPointer) {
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
                this.infoButton.setBounds(this.left, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.infoButton.style);
                this.actionButton.setBounds(this.left + this.width - MenuItem.buttonWidth, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.actionButton.style);
                this.closeButton.setBounds(this.left + this.width - MenuItem.buttonWidth, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.closeButton.style);
            } else {
                this.actionButton.setBounds(this.left + this.width / 2 - MenuItem.buttonWidth / 2, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.actionButton.style);
                this.closeButton.setBounds(this.left + this.width - MenuItem.buttonWidth, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.closeButton.style);
            }
            this.closeButton.setLabel(this.left + this.width - BattleScreen2.buttonFont.width - 5, this.top + 5, "", BattleScreen2.buttonFont);
            this.closeButton.setVisible(false);
            this.closeButton.setEnabled(false);
            this.closeButton.state = 1;
        } catch (Exception ex) {
        }
    }

    public final void setItems(final ObjectList list, final boolean paged, final int pageIndex, final int pageCount) {
        if (list != null) {
            // Paging is applied first so infoButton exists or is cleared before the widget slots
            // and button bounds are set below.
            this.setPaging(paged, pageIndex, pageCount);
            ItemGridWindow.itemList = list;
            this.columns = 4;
            // Grid width for the column count: each cell takes its size plus one gap, the trailing
            // gap is dropped and 8 pixels of border are added. With 4 columns, size 40 and gap 3
            // that is 4*43+8-3 = 177.
            this.width = this.columns * (this.cellSize + this.cellGap) + 8 - this.cellGap;
            // Row count rounded up, so a partial last row still gets a full row. 9 items in 4
            // columns give 2 full rows plus 1, so 3 rows.
            int n = ItemGridWindow.itemList.size() / this.columns + ((ItemGridWindow.itemList.size() % this.columns > 0) ? 1 : 0);
            // Height is a 20-pixel title band, one gap, each row's cell, gap and label-font
            // height, and 2 pixels at the bottom. An empty list gives 0 rows and only the header
            // height.
            this.height = 20 + this.cellGap + n * (this.cellSize + this.cellGap + Font.defaultFont.getHeight()) + 2;
            if (this.width > GameCanvasBase.maxWidth) {
                this.width = GameCanvasBase.maxWidth;
                // Inverse of the width formula: the most whole columns that fit the capped width.
                // If the capped width is under one cell this yields 0 and the next division by
                // columns fails.
                this.columns = (this.width + this.cellGap - 8) / (this.cellSize + this.cellGap);
                n = ItemGridWindow.itemList.size() / this.columns + ((ItemGridWindow.itemList.size() % this.columns > 0) ? 1 : 0);
                this.height = 20 + this.cellGap + n * (this.cellSize + this.cellGap + Font.defaultFont.getHeight()) + 2;
            }
            // The limit leaves room for two button rows of buttonHeight plus 3 each. A taller grid
            // is clipped to this height and made scrollable instead.
            if (this.height > GameCanvasBase.maxHeight - 2 * (MenuItem.buttonHeight + 3)) {
                this.height = GameCanvasBase.maxHeight - 2 * (MenuItem.buttonHeight + 3);
                // The scroll range is the full content height minus the visible part after the
                // header, plus 5 pixels of slack. A scroller made by an earlier, taller list is
                // kept when a later list fits.
                this.scroller = new TouchScroller(this.left, this.top, this.width, this.height - (20 + this.cellGap), n * (this.cellSize + this.cellGap + Font.defaultFont.getHeight()) - this.height + 20 + this.cellGap + 5);
            }
            // Position is recomputed only after width and height are final, so the buttons placed
            // below use the new bounds.
            this.left = GameCanvasBase.canvasWidth - this.width / 2;
            this.top = GameCanvasBase.canvasHeight - this.height / 2;
            // Without a pointer the buttons are bound to the soft-key widget slots and never
            // positioned, so the layout code below is skipped.
            if (!GameScreen.hasPointer) {
                super.secondWidget = this.closeButton;
                super.thirdWidget = this.actionButton;
                if (this.infoButton != null) {
                    super.firstWidget = this.infoButton;
                } else {
                    super.firstWidget = null;
                }
                return;
            }
            // With an info button it goes at the bottom-left and action and close share the
            // bottom-right slot. Otherwise action is centred below the window.
            if (this.infoButton != null) {
                this.infoButton.setBounds(this.left, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.infoButton.style);
                this.actionButton.setBounds(this.left + this.width - MenuItem.buttonWidth, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.actionButton.style);
                this.closeButton.setBounds(this.left + this.width - MenuItem.buttonWidth, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.closeButton.style);
            } else {
                this.actionButton.setBounds(this.left + this.width / 2 - MenuItem.buttonWidth / 2, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.actionButton.style);
                this.closeButton.setBounds(this.left + this.width - MenuItem.buttonWidth, this.top + this.height, MenuItem.buttonWidth, MenuItem.buttonHeight, this.closeButton.style);
            }
            // The close button is moved to the top-right corner with an empty label, then hidden
            // and disabled; its bounds set above are overridden by this label position.
            this.closeButton.setLabel(this.left + this.width - BattleScreen2.buttonFont.width - 5, this.top + 5, "", BattleScreen2.buttonFont);
            this.closeButton.setVisible(false);
            this.closeButton.setEnabled(false);
            this.closeButton.state = 1;
        }
    }

    public final void release() {
        GameScreen.hudPanel.release();
        super.release();
        // The scroller is settled on release so a drag that ends here stops at a valid offset.
        if (this.scroller != null) {
            this.scroller.settle();
        }
        if (GameScreen.hasPointer) {
            if (!this.locked) {
                this.actionButton.resetTimers();
            }
            if (this.infoButton != null) {
                this.infoButton.resetTimers();
            }
            this.closeButton.resetTimers();
            return;
        }
        // Without a pointer a locked window removes the action soft key, so the action cannot be
        // chosen.
        if (this.locked) {
            super.thirdWidget = null;
        }
    }

    public final void update() {
        super.update();
        // The scroller only tracks the pointer while it is inside the window's column, over the
        // full screen height.
        if (this.scroller != null && GameScreen.isPointerInBounds(this.left, 0, this.width, GameCanvasBase.maxHeight, 0)) {
            this.scroller.updateVertical();
        }
    }

    public final void draw(final Graphics2 graphics2) {
        GameScreen.hudPanel.draw(graphics2);
        super.draw(graphics2);
        HudPanel.drawCornerPanel(graphics2, this.left, this.top, this.width, this.height);
        graphics2.setColor(-805042);
        graphics2.fillRect(this.left + 15, this.top + 5, this.width - 30, 16);
        Font.defaultFont.drawString(graphics2, super.title, this.left + this.width / 2, this.top + 8, 2);
        // The clip starts under the header, so items scrolled upward are hidden behind the title
        // band.
        graphics2.setClip(this.left, this.top + 20 + this.cellGap, this.width, this.height - 30);
        if (this.scroller != null) {
            // Items are drawn shifted up by the scroll offset. The translation is not undone in
            // this method.
            graphics2.translate(0, -this.scroller.anchor);
        }
        for (int i = 0; i < ItemGridWindow.itemList.size(); ++i) {
            final GameItem gameItem;
            if ((gameItem = (GameItem) ItemGridWindow.itemList.get(i)) != null) {
                // Cells are centred horizontally, with an extra 2-pixel inset; i % columns picks
                // the column and i / columns the row.
                final int n = this.left + (this.width - this.columns * (this.cellSize + this.cellGap)) / 2 + 2 + i % this.columns * (this.cellSize + this.cellGap);
                final int n2 = this.top + 20 + this.cellGap + i / this.columns * (this.cellSize + this.cellGap + Font.defaultFont.getHeight());
                Font.defaultFont.drawString(graphics2, Labels.slot + " " + (i + 1), n + this.cellSize / 2, n2 - 2, 2);
                // The cell box starts one font height below the slot label, less one pixel of
                // overlap.
                final int n3 = n2 + Font.defaultFont.getHeight() - 1;
                if (i < this.selectedIndex) {
                    graphics2.setColor(-8041424);
                    graphics2.fillBox(n, n3, this.cellSize, this.cellSize);
                } else if (i == this.selectedIndex) {
                    if (!this.locked) {
                        graphics2.setColor(-2436002);
                        graphics2.fillBox(n, n3, this.cellSize, this.cellSize);
                        // The selected cell blinks on a 20-frame cycle: 12 frames one colour, then
                        // 8 the other.
                        if (GameScreen.frameCounter % 20 < 12) {
                            graphics2.setColor(-10144485);
                        } else {
                            graphics2.setColor(-6924746);
                        }
                        graphics2.fillBox(n + 1, n3 + 1, this.cellSize - 2, this.cellSize - 2);
                    } else {
                        graphics2.setColor(-6924746);
                        graphics2.fillBox(n, n3, this.cellSize, this.cellSize);
                    }
                } else {
                    graphics2.setColor(-6924746);
                    graphics2.fillBox(n, n3, this.cellSize, this.cellSize);
                }
                gameItem.draw(graphics2, n, n3, this.cellSize, true, true);
                boolean b = false;
                // Cells before the selection are covered with tiles. In paged mode only those
                // whose hitRate is 0 are covered.
                if (i < this.selectedIndex && (!this.paged || gameItem.hitRate == 0)) {
                    b = true;
                }
                if (b) {
                    HudPanel.drawTiles(graphics2, n, n3, this.cellSize, this.cellSize);
                }
            }
        }
        GameScreen.draw(graphics2);
        if (GameScreen.hasPointer) {
            if (!this.locked) {
                this.actionButton.draw(graphics2, this.actionButton.posX, this.actionButton.posY);
            }
            if (this.infoButton != null) {
                this.infoButton.draw(graphics2, this.infoButton.posX, this.infoButton.posY);
            }
            this.closeButton.draw(graphics2, this.closeButton.posX, this.closeButton.posY);
        }
    }

    /**
     * The code picks the handler by the id given to each MenuItem: 0 action, -1 close, 1 info, 2
     * use from the info menu.
     */
    public final void onClick(final int n, final int n2) {
        super.onClick(n, n2);
        switch (n) {
            case 0: {
                MessageSender.getInstance().sendByteI((byte) 2);
                GameScreen.showText(Labels.back);
                return;
            }
            case -1: {
                GameScreen.hudPanel.resetTimers();
                return;
            }
            case 1: {
                final ObjectList objectList;
                (objectList = new ObjectList((byte) 0)).add(new MenuItem(Labels.use, 2, this));
                // The info menu title shows the page as pageIndex/pageCount.
                GameScreen.showMenu(Labels.pageLabel + " " + this.pageIndex + "/" + this.pageCount + " " + Labels.pageSuffix, objectList, true, false);
                return;
            }
            case 2: {
                MessageSender.getInstance().sendByteI((byte) 3);
                GameScreen.showText(Labels.back);
                break;
            }
            default: {
                break;
            }
        }
    }

    static {
        Static.regClass(11);
        cinitclone();
    }
    public static void cinitclone() {
        ItemGridWindow.itemList = new ObjectList();
    }

    public static void clears() {
        ItemGridWindow.itemList = null;
    }
}
