/*
 * Lets the player place copies of Hero.effects items from a scrollable grid into seven fixed
 * slots, shows a points bar summed from the filled slots, and plays an animation that ends with a
 * pending item placed in the centre slot 6. rebuildItems derives the grid list items4 from
 * Hero.effects minus what the slots already hold, and recalcTotal derives totalPoints;
 * refreshSelection turns the current focus into selected2 plus the buttons that getInstance builds
 * and setItems lays out. handleClick and checkHover move focus between slot mode (super.tick 0,
 * focusIndex) and grid mode (super.tick 1, selectIndex), and onPointerDown applies the chosen
 * action to the slots. setDetail clears active and starts the phase machine that update advances
 * once per frame and draw renders. While active is false, handleClick and checkHover skip their
 * own handling.
 */
package unnamed;

public final class BattleScreen extends GameScreen2 {

    /**
     * Vertical scroller over the list rectangle. Its anchor is the content offset that draw
     * translates by, and touch tests and effect positions subtract it to get from content to
     * screen coordinates.
     */
    private TouchScroller scrollBar3;

    /**
     * Buttons currently laid out for the selection. setItems either clears it or replaces it with
     * the list it is given, checkHover ticks its entries and draw paints them.
     */
    private ObjectList effects = new ObjectList((byte) 0);

    /**
     * Shared menu entries that getInstance picks from, depending on mode, item type and which
     * slots are free. clears sets all five to null.
     */
    public static MenuItem iconSelect;

    public static MenuItem iconMelee;

    public static MenuItem iconBack;

    public static MenuItem iconAlt;

    public static MenuItem iconLast;

    /**
     * Grid column count, copied from GameScreen2.columns on every layoutGrid call.
     */
    private int columns2;

    /**
     * Grid row count: items4 size divided by columns2 and rounded up, but never below 2.
     */
    private int rows2;

    /**
     * Horizontal spacing between the top-row slots. The same value is also added as a vertical
     * inset above the first grid row.
     */
    private int topMargin;

    /**
     * Side of one square cell, read from the height of HudPanel.images[4]. Slots, grid cells,
     * cursor placement and every path offset are measured in it.
     */
    private int cellSize;

    /**
     * Vertical gap below the top row of slots. Paths B and C turn at half of it below slots 1 and
     * 2.
     */
    private int gap2;

    /**
     * Vertical gap above slots 4 and 5. Paths E and F turn at half of it above those slots.
     */
    private int gapSmall;

    /**
     * Position of the name label. labelY also sets the row of the points bar and the top of the
     * grid.
     */
    private int labelX;

    private int labelY;

    /**
     * Height of the points bar, and extra space between the label row and the grid.
     */
    private int footerHeight;

    /**
     * Top-left corner of each of the seven slots in scrolled content coordinates. Slots 0–3 form
     * the top row, slot 6 is centred in the row below, and slots 4 and 5 sit one row further down.
     */
    private int[][] slotPositions;

    /**
     * Clones of the items placed in each slot, with null marking an empty slot. rebuildItems
     * treats a null array as having nothing to subtract, so callers set it to null only around
     * that call and then allocate a new array.
     */
    private GameItem[] slots;

    /**
     * Sum of amount over slots 0–4. Each filled slot gets 20, so the maximum is 100 with all five
     * filled.
     */
    private int totalPoints = 0;

    /**
     * Value the bar actually shows. update eases it toward totalPoints each frame.
     */
    private int displayedPoints;

    /**
     * Last cursor corner computed by draw (or by setDetail). refreshSelection scrolls to cursorY
     * and onShown positions from both, so they reflect the cursor as last drawn.
     */
    private int cursorX;

    private int cursorY;

    /**
     * Slot under the cursor in slot mode, 0–6. It becomes -1 after stepping back past slot 0.
     */
    private int focusIndex;

    /**
     * Index into items4 under the cursor in grid mode. It is row-major with columns2 entries per
     * row.
     */
    private int selectIndex;

    /**
     * Grid contents: clones of Hero.effects entries whose quality holds the count still available
     * after slot contents are subtracted.
     */
    private ObjectList items4 = new ObjectList((byte) 0);

    /**
     * Item that the buttons and detail panel refer to. In slot mode it is a slot clone; in grid
     * mode it is an items4 entry.
     */
    private GameItem selected2;

    /**
     * Waypoints from slot 0 to slot 6, each row an x,y pair in content coordinates. pathA and
     * pathD have four points and the others have six; computePaths fills all six arrays.
     */
    private int[][] pathA;

    private int[][] pathB;

    private int[][] pathC;

    private int[][] pathD;

    private int[][] pathE;

    private int[][] pathF;

    /**
     * False while the setDetail animation runs. In that state the grid items are hidden, the
     * cursor marker is not drawn and this class's input handling is skipped.
     */
    private boolean active = true;

    /**
     * True from phase 0 until phase 3 resets. While set, draw hides slot contents so only the
     * moving sprites show.
     */
    private boolean animating = false;

    /**
     * Animation step 0–3. It is advanced only by update, and only while active is false.
     */
    private int phase;

    /**
     * Frame counter for phases 2 and 3. Each phase resets it to 0 when it is entered.
     */
    private int phaseTicks = 0;

    /**
     * Enemy2 sprites moving along the paths during phase 1, one per filled slot among 0–5.
     */
    private ObjectList projectiles;

    /**
     * Sprite frame per timer value, indexed by timer modulo the table length of 10.
     */
    private byte[] frameIndexTable = {0, 0, 1, 1, 2, 2, 1, 1, 2, 2};

    /**
     * Per-slot flags, created lazily by setSlotEnabled. draw shows a slot's path lines only while
     * its flag is set, and phase 1 clears the flag once that slot's sprite finishes.
     */
    private boolean[] slotEnabled;

    /**
     * Action code handed to setDetail, or -1 when idle. At phase 2 tick 45, code 0 selects entry
     * 208 and any other code selects entry 207.
     */
    private int pendingAction;

    /**
     * Item handed to setDetail. Phase 3 clones it into slot 6 and then drops this reference.
     */
    private GameItem pendingItem;

    /**
     * Label table indexed by the enchant of the slot 0 item. update falls back to "0" when the
     * lookup throws.
     */
    public static String[] itemNames;

    private String selectedName = "";

    public BattleScreen(String name) {
        super.framed = true;
        super.screenId = 7;
        super.layoutType = 8;
        super.name = name;
        this.scrollBar3 = new TouchScroller(GameScreen2.listX, GameScreen2.listY, GameScreen2.listWidth,
                GameScreen2.listHeight, 10);
        this.cellSize = Image.getHeight(HudPanel.images[4].handle);
        this.topMargin = 4;
        this.gap2 = 15;
        this.gapSmall = 10;
        this.footerHeight = 5;
        // Five pixels sit above the top row. topGap + 2 gives seven slots, which matches the size
        // setSlotEnabled allocates.
        byte topGap = 5;
        int slotCount = topGap + 2;
        this.slotPositions = new int[slotCount][2];
        this.slots = new GameItem[slotCount];
        // centerX centres one cell in the list width, and rowX centres four cells with three
        // topMargin spaces between them. Example: listWidth 120, cellSize 20 and topMargin 4 give
        // 4*24-4 = 92, so rowX = listX+14 and centerX = listX+50, midway between top-row columns 1
        // and 2 at listX+38 and listX+62.
        int centerX = GameScreen2.listX + (GameScreen2.listWidth - this.cellSize) / 2;
        int rowX = GameScreen2.listX + (GameScreen2.listWidth - 4 * (this.cellSize + this.topMargin) + this.topMargin)
                / 2;
        // Slot 6 sits cellSize+gap+gap2 below the top row. Slots 4 and 5 sit a further
        // cellSize+gap+gapSmall below slot 6.
        int topRowY = GameScreen2.listY + topGap;
        int bottomRowY = topRowY + this.cellSize + GameScreen2.gap + this.gap2;
        int middleRowY = bottomRowY + this.cellSize + GameScreen2.gap + this.gapSmall;
        // Slots 4 and 5 reuse the top-row spacing shifted by one column, via slot - 3, so they
        // line up under top-row slots 1 and 2.
        for (int slot = 0; slot < this.slotPositions.length; ++slot) {
            if (slot < 4) {
                this.slotPositions[slot][0] = rowX + slot * (this.cellSize + this.topMargin);
                this.slotPositions[slot][1] = topRowY;
            } else if (slot < 6) {
                this.slotPositions[slot][0] = rowX + (slot - 3) * (this.cellSize + this.topMargin);
                this.slotPositions[slot][1] = middleRowY;
            } else {
                this.slotPositions[slot][0] = centerX;
                this.slotPositions[slot][1] = bottomRowY;
            }
        }
        // computePaths reads slotPositions and cellSize, so it must follow the loop above.
        // refreshSelection(false) runs while items4 is still empty, so it falls back to slot mode.
        this.computePaths();
        this.layoutGrid();
        this.refreshSelection(false);
        this.active = true;
        this.animating = false;
        this.projectiles = new ObjectList();
        this.pendingAction = -1;
        this.selectedName = "";
    }

    /**
     * Sizes the grid from items4, then sets the scroll range and the label row. It must be called
     * again whenever items4 changes size.
     */
    private void layoutGrid() {
        int count = this.items4.size();
        this.columns2 = GameScreen2.columns;
        // Ceiling division: 11 items in 5 columns gives 3 rows. Fewer than two rows is raised to
        // two, so at least two rows of empty frames are drawn.
        this.rows2 = count % this.columns2 == 0 ? count / this.columns2 : count / this.columns2 + 1;
        if (this.rows2 < 2) {
            this.rows2 = 2;
        }
        // The scroll range is the content height minus the visible height: a 5-pixel margin, three
        // cell heights separated by gap2, gapSmall and gap2, the bar row, the grid rows and 5
        // pixels below. Example: cellSize 20, gap 2 and two rows give 161; with listHeight 100 the
        // range is 61.
        int newHeight = 5 + this.cellSize + this.gap2 + this.cellSize + this.gapSmall + this.cellSize + this.gap2
                + this.footerHeight + GameScreen2.gap + this.rows2 * (this.cellSize + GameScreen2.gap)
                + 5 - GameScreen2.listHeight;
        this.scrollBar3.setRange(newHeight);
        this.labelX = GameScreen2.listX + 2;
        // The label row is first placed so the grid ends at the bottom of the visible list. When
        // that would reach into the slot area, it is pushed down to just below the slots, and the
        // grid is then reached by scrolling.
        this.labelY = GameScreen2.listY + GameScreen2.listHeight
                - this.rows2 * (this.cellSize + GameScreen2.gap)
                - GameScreen2.gap
                - this.footerHeight
                - this.topMargin;
        if (this.labelY < GameScreen2.listY + 5 + this.cellSize + this.gap2 + this.cellSize + this.gapSmall
                + this.cellSize + this.gap2 + this.footerHeight + GameScreen2.gap) {
            this.labelY = GameScreen2.listY + 5 + this.cellSize + this.gap2 + this.cellSize
                    + this.gapSmall + this.cellSize + this.gap2;
        }
    }

    /**
     * Sets one slot's flag, or all seven when index is -1. Indices at or past 7 are ignored, and
     * the array is created on first use.
     */
    private void setSlotEnabled(int index, boolean enabled) {
        if (this.slotEnabled == null) {
            this.slotEnabled = new boolean[7];
        }
        if (index != -1) {
            if (index < this.slotEnabled.length) {
                this.slotEnabled[index] = enabled;
            }
        } else {
            for (int i = 0; i < this.slotEnabled.length; ++i) {
                this.slotEnabled[i] = enabled;
            }
        }
    }

    /**
     * Starts a fresh session with item in slot 0 and every slot enabled, then reopens in grid mode
     * on item 0. The order matters: setSlot needs the new array, rebuildItems subtracts the slot 0
     * clone from the grid, and refreshSelection must come last because it reads both.
     */
    public final void resetWithItem(GameItem item) {
        this.slots = new GameItem[7];
        this.setSlotEnabled(-1, true);
        this.setSlot(0, item);
        this.rebuildItems();
        this.recalcTotal();
        this.active = true;
        this.animating = false;
        this.projectiles = new ObjectList();
        this.pendingAction = -1;
        this.computePaths();
        // tick 1 is grid mode. refreshSelection drops back to slot mode if items4 turned out
        // empty.
        super.tick = 1;
        this.focusIndex = 0;
        this.selectIndex = 0;
        this.refreshSelection(true);
    }

    /**
     * Rebuilds items4 from Hero.effects. Each entry is a clone whose quality is reduced by the
     * matching slot contents, and null inventory entries are skipped.
     */
    private void rebuildItems() {
        this.items4.clear();
        for (int i = 0; i < Hero.effects.size(); ++i) {
            GameItem item;
            if ((item = (GameItem) Hero.effects.get(i)) != null) {
                new GameItem();
                GameItem copy;
                (copy = GameItem.cloneFrom(item, (short) 0)).quality = item.quality;
                // With slots null, every stackable, typeFour and typeFive item is listed at full
                // quality. Phase 3 and the emptied-top-row branch of onPointerDown rely on this by
                // nulling slots around the call.
                if (this.slots == null) {
                    if (Potion.isStackable(copy.slotType)
                            || Potion.isTypeFour(copy.slotType)
                            || Potion.isTypeFive(copy.slotType)) {
                        this.items4.add(copy);
                    }
                } else if (!Potion.isTypeFour(copy.slotType)
                        && !Potion.isTypeFive(copy.slotType)) {
                    if (Potion.isStackable(copy.slotType)) {
                        boolean found = false;
                        for (int j = 0; j < 4; ++j) {
                            if (this.slots[j] != null
                                    && copy.itemId == this.slots[j].itemId
                                    && item.hidden == this.slots[j].hidden) {
                                --copy.quality;
                                found = copy.quality > 0;
                            }
                        }
                        if (found) {
                            this.items4.add(copy);
                        }
                    }
                } else {
                    // typeFour and typeFive items are matched by itemId against slots 4 and 5, and
                    // a match lowers the copy's quality only when hidden also matches. The copy is
                    // kept whenever the source quality is above zero, so a match changes only the
                    // shown count.
                    boolean found = false;
                    for (int j = 4; j < 6; ++j) {
                        if (this.slots[j] != null && copy.itemId == this.slots[j].itemId) {
                            if (item.hidden == this.slots[j].hidden) {
                                --copy.quality;
                            }
                            found = copy.quality > 0;
                        }
                    }
                    if (!found && item.quality > 0) {
                        found = true;
                    }
                    if (found) {
                        this.items4.add(copy);
                    }
                }
            }
        }
        // The row count and scroll range depend on the new items4 size.
        this.layoutGrid();
    }

    /**
     * Stores GameItem.cloneFrom(item, 1) rather than item itself and enables the slot. Passing
     * null empties the slot and disables it.
     */
    private void setSlot(int index, GameItem item) {
        if (item != null) {
            this.slots[index] = new GameItem();
            this.slots[index] = GameItem.cloneFrom(item, (short) 1);
            this.setSlotEnabled(index, true);
        } else {
            this.slots[index] = null;
            this.setSlotEnabled(index, false);
        }
    }

    @Override
    public final void update() {
        super.update();
        // Any change of anchor or an active drag resets the detail state. Otherwise, an open
        // selection is passed to checkReopen.
        int prevAnchor = this.scrollBar3.anchor;
        this.scrollBar3.settle();
        if (this.scrollBar3.anchor != prevAnchor || this.scrollBar3.tracking) {
            this.resetState();
        } else if (this.selected2 != null) {
            this.checkReopen();
        }
        if (this.selected2 != null) {
            // The detail panel tracks selected2's panel height against the detail area minus one
            // font line and 5 pixels.
            this.trackHeight(this.selected2.panelHeight,
                    GameScreen2.detailHeight - GameScreen.fontHeight - 5);
            this.trackWidth(this.selected2);
        }
        // Halves the gap to totalPoints each frame and snaps once it is within 2. Example: easing
        // from 0 toward 80 shows 40, 60, 70, 75, 77, 78, 79 and then 80.
        this.displayedPoints = (this.totalPoints + this.displayedPoints) / 2;
        if (MathUtil.abs(this.displayedPoints - this.totalPoints) < 2) {
            this.displayedPoints = this.totalPoints;
        }
        // phase 0: launch sprites from the filled slots, 1: move them along their paths,
        // 2: play the effect at the centre slot, 3: reset with the pending item
        if (!this.active) {
            // Effects are placed in screen space, so the scroll anchor is subtracted from the
            // content coordinates of the slots.
            int scrollOffset = 0;
            if (this.scrollBar3 != null) {
                scrollOffset = this.scrollBar3.anchor;
            }
            // During phases 0 and 1, entry 122 fires at slot 6's centre on every seventh frame,
            // with MathUtil.random(3) as its second argument.
            if (this.phase < 2 && GameScreen.frameCounter % 7 == 0) {
                this.addEntry(
                        122,
                        MathUtil.random(3),
                        this.slotPositions[6][0] + this.cellSize / 2,
                        this.slotPositions[6][1] - scrollOffset + this.cellSize / 2);
            }
            // Creates one sprite per filled slot 0–5 at the slot centre, aimed at the first point
            // of that slot's path. Slot 6 is excluded by the length - 1 bound. Entry 62 marks each
            // start 15 pixels below the sprite.
            if (this.phase == 0) {
                this.projectiles = new ObjectList();
                if (this.slots != null) {
                    for (int slot = 0; slot < this.slots.length - 1; ++slot) {
                        if (this.slots[slot] != null) {
                            Enemy2 enemy;
                            (enemy = new Enemy2()).index = slot;
                            enemy.posX = this.slotPositions[slot][0] + this.cellSize / 2;
                            enemy.posY = this.slotPositions[slot][1] + this.cellSize / 2;
                            enemy.sprite = new SpriteSheet(27);
                            // pathA is the default target, so slot 0 uses it without a branch of
                            // its own.
                            int tx = this.pathA[0][0];
                            int ty = this.pathA[0][1];
                            if (slot == 1) {
                                tx = this.pathB[0][0];
                                ty = this.pathB[0][1];
                            } else if (slot == 2) {
                                tx = this.pathC[0][0];
                                ty = this.pathC[0][1];
                            } else if (slot == 3) {
                                tx = this.pathD[0][0];
                                ty = this.pathD[0][1];
                            } else if (slot == 4) {
                                tx = this.pathE[0][0];
                                ty = this.pathE[0][1];
                            } else if (slot == 5) {
                                tx = this.pathF[0][0];
                                ty = this.pathF[0][1];
                            }
                            enemy.targetX = tx;
                            enemy.targetY = ty;
                            enemy.flipped = false;
                            enemy.done = false;
                            enemy.phase = 0;
                            // A sprite waits until timer exceeds delay. A random starting timer
                            // above the delay lets it move on its first frame, which staggers the
                            // launches.
                            enemy.delay = 5 + MathUtil.random(10);
                            enemy.timer = MathUtil.random(20);
                            this.projectiles.add(enemy);
                            this.addEntry(
                                    62,
                                    0,
                                    enemy.posX,
                                    enemy.posY + 15 - scrollOffset);
                        }
                    }
                }
                this.phase = 1;
                // animating hides the slot contents in draw from here until phase 3.
                this.animating = true;
            } else if (this.phase == 1) {
                // remaining starts at the sprite count and drops for each finished sprite. Once it
                // reaches zero, phase 2 starts and projectiles is cleared, which also ends this
                // loop because size() becomes 0.
                int remaining = this.projectiles.size();
                for (int slot = 0; slot < this.projectiles.size(); ++slot) {
                    Enemy2 enemy;
                    if ((enemy = (Enemy2) this.projectiles.get(slot)) != null) {
                        ++enemy.timer;
                        // Until its timer passes the delay, a sprite neither moves nor is drawn.
                        if (enemy.timer > enemy.delay) {
                            // On reaching its target, a sprite picks the next waypoint: from phase
                            // 0 it goes to point 1, from phase 1 to point 3, and from phase 2 it
                            // either finishes or heads to point 5. Points 2 and 4 are never
                            // targets; draw uses them only to shape the lines.
                            if (enemy.posX == enemy.targetX && enemy.posY == enemy.targetY) {
                                if (enemy.phase == 0) {
                                    int tx = this.pathA[1][0];
                                    int ty = this.pathA[1][1];
                                    if (enemy.index == 1) {
                                        tx = this.pathB[1][0];
                                        ty = this.pathB[1][1];
                                    } else if (enemy.index == 2) {
                                        tx = this.pathC[1][0];
                                        ty = this.pathC[1][1];
                                    } else if (enemy.index == 3) {
                                        tx = this.pathD[1][0];
                                        ty = this.pathD[1][1];
                                    } else if (enemy.index == 4) {
                                        tx = this.pathE[1][0];
                                        ty = this.pathE[1][1];
                                    } else if (enemy.index == 5) {
                                        tx = this.pathF[1][0];
                                        ty = this.pathF[1][1];
                                    }
                                    enemy.targetX = tx;
                                    enemy.targetY = ty;
                                    enemy.phase = 1;
                                } else if (enemy.phase == 1) {
                                    int tx = this.pathA[3][0];
                                    int ty = this.pathA[3][1];
                                    // flipped marks a sprite whose point 3 is its last stop. Paths
                                    // A and D end there, so slots 0 and 3 are set true and the
                                    // rest false.
                                    enemy.flipped = true;
                                    if (enemy.index == 1) {
                                        tx = this.pathB[3][0];
                                        ty = this.pathB[3][1];
                                        enemy.flipped = false;
                                    } else if (enemy.index == 2) {
                                        tx = this.pathC[3][0];
                                        ty = this.pathC[3][1];
                                        enemy.flipped = false;
                                    } else if (enemy.index == 3) {
                                        tx = this.pathD[3][0];
                                        ty = this.pathD[3][1];
                                        enemy.flipped = true;
                                    } else if (enemy.index == 4) {
                                        tx = this.pathE[3][0];
                                        ty = this.pathE[3][1];
                                        enemy.flipped = false;
                                    } else if (enemy.index == 5) {
                                        tx = this.pathF[3][0];
                                        ty = this.pathF[3][1];
                                        enemy.flipped = false;
                                    }
                                    enemy.targetX = tx;
                                    enemy.targetY = ty;
                                    enemy.phase = 2;
                                } else if (enemy.phase == 2) {
                                    // A flipped sprite arriving here is finished and disables its
                                    // slot, so draw stops showing its lines. Any other sprite is
                                    // flipped and sent to point 5, so its next arrival finishes
                                    // it.
                                    if (!enemy.done && enemy.flipped) {
                                        enemy.done = true;
                                        this.setSlotEnabled(enemy.index, false);
                                    }
                                    if (!enemy.done) {
                                        int px = enemy.targetX;
                                        int py = enemy.targetY;
                                        enemy.flipped = true;
                                        if (enemy.index == 1) {
                                            px = this.pathB[5][0];
                                            py = this.pathB[5][1];
                                        } else if (enemy.index == 2) {
                                            px = this.pathC[5][0];
                                            py = this.pathC[5][1];
                                        } else if (enemy.index == 4) {
                                            px = this.pathE[5][0];
                                            py = this.pathE[5][1];
                                        } else if (enemy.index == 5) {
                                            px = this.pathF[5][0];
                                            py = this.pathF[5][1];
                                        }
                                        enemy.targetX = px;
                                        enemy.targetY = py;
                                    }
                                }
                            } else {
                                // Steps each axis on its own by MathUtil.abs(1) toward the target
                                // and snaps when closer than that. A diagonal move therefore runs
                                // both axes together until one of them arrives.
                                int tx = enemy.targetX;
                                int ty = enemy.targetY;
                                if (MathUtil.abs(enemy.posX - tx) < MathUtil.abs(1)) {
                                    enemy.posX = tx;
                                } else {
                                    if (enemy.posX > tx) {
                                        enemy.posX -= MathUtil.abs(1);
                                    }
                                    if (enemy.posX < tx) {
                                        enemy.posX += MathUtil.abs(1);
                                    }
                                }
                                if (MathUtil.abs(enemy.posY - ty) < MathUtil.abs(1)) {
                                    enemy.posY = ty;
                                } else {
                                    if (enemy.posY > ty) {
                                        enemy.posY -= MathUtil.abs(1);
                                    }
                                    if (enemy.posY < ty) {
                                        enemy.posY += MathUtil.abs(1);
                                    }
                                }
                            }
                        }
                        if (enemy.done) {
                            --remaining;
                        }
                        if (remaining <= 0) {
                            this.phase = 2;
                            this.phaseTicks = 0;
                            this.projectiles.clear();
                        }
                    }
                }
            } else if (this.phase == 2) {
                // Timeline for phase 2: entry 141 fires every third frame during the first 25
                // ticks, one closing entry fires at tick 45, and phase 3 starts at tick 50.
                ++this.phaseTicks;
                if (this.phaseTicks <= 25 && GameScreen.frameCounter % 3 == 0) {
                    this.addEntry(
                            141,
                            MathUtil.random(3),
                            this.slotPositions[6][0] + this.cellSize / 2,
                            this.slotPositions[6][1] - scrollOffset + this.cellSize / 2);
                }
                if (this.phaseTicks == 45) {
                    // pendingAction 0 places entry 208 ten pixels below slot 6's centre. Any other
                    // value places entry 207 five pixels left of it.
                    if (this.pendingAction == 0) {
                        this.addEntry(
                                208,
                                0,
                                this.slotPositions[6][0] + this.cellSize / 2,
                                this.slotPositions[6][1]
                                        - scrollOffset
                                        + this.cellSize / 2
                                        + 10);
                    } else {
                        this.addEntry(
                                207,
                                0,
                                this.slotPositions[6][0] + this.cellSize / 2 - 5,
                                this.slotPositions[6][1] - scrollOffset + this.cellSize / 2);
                    }
                }
                if (this.phaseTicks == 50) {
                    this.phase = 3;
                    this.phaseTicks = 0;
                }
            } else if (this.phase == 3) {
                ++this.phaseTicks;
                // At tick 1, slots is nulled so rebuildItems lists full inventory quality. A fresh
                // slot array then holds only the clone of pendingItem in slot 6, and animating is
                // cleared so that slot is drawn.
                if (this.phaseTicks == 1) {
                    this.slots = null;
                    this.rebuildItems();
                    this.slots = new GameItem[7];
                    this.setSlotEnabled(-1, true);
                    this.setSlot(6, this.pendingItem);
                    this.pendingItem = null;
                    this.computePaths();
                    this.projectiles = new ObjectList();
                    this.pendingAction = -1;
                    this.animating = false;
                }
                // After 20 ticks the buttons are rebuilt and input resumes, with phase 0 ready for
                // the next setDetail.
                if (this.phaseTicks == 20) {
                    this.refreshSelection(true);
                    this.active = true;
                    this.phase = 0;
                }
            }
        }
        // The label follows slot 0's enchant index. Any exception during the lookup sets it to
        // "0", and an empty slot 0 keeps the previous label.
        try {
            if (this.slots[0] == null) {
                return;
            }
            this.selectedName = itemNames[((GameItem) this.slots[0]).enchant];
        } catch (Exception error) {
            this.selectedName = "0";
            return;
        }
    }

    @Override
    public final void resetTimers() {
        super.resetTimers();
        this.effects.clear();
        this.setItems(this.getInstance());
        this.resetState();
    }

    @Override
    public final void draw(Graphics2 g) {
        super.draw(g);
        // Everything up to the matching translate is drawn in scrolled content coordinates inside
        // the list clip.
        g.setClip(GameScreen2.listX, GameScreen2.listY, GameScreen2.listWidth, GameScreen2.listHeight);
        g.translate(0, -this.scrollBar3.anchor);
        Graphics2 canvas = g;
        BattleScreen self = this;
        // Grid items are hidden while the animation runs, but the empty cell frames below are
        // still drawn for every row and column.
        if (self.active) {
            for (int i = 0; i < self.items4.size(); ++i) {
                GameItem item;
                if ((item = (GameItem) self.items4.get(i)) != null) {
                    int x = GameScreen2.listX + GameScreen2.gap;
                    int y = self.labelY + self.footerHeight + GameScreen2.gap + self.topMargin;
                    // Item i is drawn at column i mod columns2 and row i / columns2. With 5
                    // columns, item 7 lands in column 2, row 1.
                    item.draw(
                            canvas,
                            x + i % self.columns2 * (self.cellSize + GameScreen2.gap),
                            y + i / self.columns2 * (self.cellSize + GameScreen2.gap),
                            self.cellSize,
                            true,
                            true);
                }
            }
        }
        for (int row = 0; row < self.rows2; ++row) {
            for (int col = 0; col < self.columns2; ++col) {
                int cellX = GameScreen2.listX
                        + GameScreen2.gap
                        + col * (self.cellSize + GameScreen2.gap);
                int cellY = self.labelY
                        + self.footerHeight
                        + GameScreen2.gap
                        + self.topMargin
                        + row * (self.cellSize + GameScreen2.gap);
                canvas.drawRegion(
                        HudPanel.images[4], 0, 0, self.cellSize,
                        self.cellSize, 0, cellX, cellY, 0);
            }
        }
        Graphics2 canvas2 = canvas;
        BattleScreen self2 = self;
        try {
            // Path lines cycle through three colours over 20 frames, showing them for 7, 6 and 7
            // frames in turn.
            if (GameScreen.frameCounter % 20 < 7) {
                canvas2.setColor(-16399358);
            } else if (GameScreen.frameCounter % 20 < 13) {
                canvas2.setColor(-12002232);
            } else {
                canvas2.setColor(-10298782);
            }
            // Lines join the path points in pairs: 0–1 and 2–3 for the four-point paths A and D,
            // plus 4–5 for the others. They show only for a filled, still-enabled slot, and only
            // before phase 2.
            if (self2.phase < 2) {
                int x1;
                int y1;
                int x2;
                int y2;
                int x3;
                int y3;
                int x4;
                int y4;
                if (self2.slots[0] != null && self2.slotEnabled[0]) {
                    x1 = self2.pathA[0][0];
                    y1 = self2.pathA[0][1];
                    x2 = self2.pathA[1][0];
                    y2 = self2.pathA[1][1];
                    x3 = self2.pathA[2][0];
                    y3 = self2.pathA[2][1];
                    x4 = self2.pathA[3][0];
                    y4 = self2.pathA[3][1];
                    canvas2.drawLine(x1, y1, x2, y2);
                    canvas2.drawLine(x3, y3, x4, y4);
                }
                if (self2.slots[1] != null && self2.slotEnabled[1]) {
                    x1 = self2.pathB[0][0];
                    y1 = self2.pathB[0][1];
                    x2 = self2.pathB[1][0];
                    y2 = self2.pathB[1][1];
                    x3 = self2.pathB[2][0];
                    y3 = self2.pathB[2][1];
                    x4 = self2.pathB[3][0];
                    y4 = self2.pathB[3][1];
                    int x5 = self2.pathB[4][0];
                    int y5 = self2.pathB[4][1];
                    int x6 = self2.pathB[5][0];
                    int y6 = self2.pathB[5][1];
                    canvas2.drawLine(x1, y1, x2, y2);
                    canvas2.drawLine(x3, y3, x4, y4);
                    canvas2.drawLine(x5, y5, x6, y6);
                }
                if (self2.slots[2] != null && self2.slotEnabled[2]) {
                    x1 = self2.pathC[0][0];
                    y1 = self2.pathC[0][1];
                    x2 = self2.pathC[1][0];
                    y2 = self2.pathC[1][1];
                    x3 = self2.pathC[2][0];
                    y3 = self2.pathC[2][1];
                    x4 = self2.pathC[3][0];
                    y4 = self2.pathC[3][1];
                    int x5 = self2.pathC[4][0];
                    int y5 = self2.pathC[4][1];
                    int x6 = self2.pathC[5][0];
                    int y6 = self2.pathC[5][1];
                    canvas2.drawLine(x1, y1, x2, y2);
                    canvas2.drawLine(x3, y3, x4, y4);
                    canvas2.drawLine(x5, y5, x6, y6);
                }
                if (self2.slots[3] != null && self2.slotEnabled[3]) {
                    x1 = self2.pathD[0][0];
                    y1 = self2.pathD[0][1];
                    x2 = self2.pathD[1][0];
                    y2 = self2.pathD[1][1];
                    x3 = self2.pathD[2][0];
                    y3 = self2.pathD[2][1];
                    x4 = self2.pathD[3][0];
                    y4 = self2.pathD[3][1];
                    canvas2.drawLine(x1, y1, x2, y2);
                    canvas2.drawLine(x3, y3, x4, y4);
                }
                if (self2.slots[4] != null && self2.slotEnabled[4]) {
                    x1 = self2.pathE[0][0];
                    y1 = self2.pathE[0][1];
                    x2 = self2.pathE[1][0];
                    y2 = self2.pathE[1][1];
                    x3 = self2.pathE[2][0];
                    y3 = self2.pathE[2][1];
                    x4 = self2.pathE[3][0];
                    y4 = self2.pathE[3][1];
                    int x5 = self2.pathE[4][0];
                    int y5 = self2.pathE[4][1];
                    int x6 = self2.pathE[5][0];
                    int y6 = self2.pathE[5][1];
                    canvas2.drawLine(x1, y1, x2, y2);
                    canvas2.drawLine(x3, y3, x4, y4);
                    canvas2.drawLine(x5, y5, x6, y6);
                }
                if (self2.slots[5] != null && self2.slotEnabled[5]) {
                    x1 = self2.pathF[0][0];
                    y1 = self2.pathF[0][1];
                    x2 = self2.pathF[1][0];
                    y2 = self2.pathF[1][1];
                    x3 = self2.pathF[2][0];
                    y3 = self2.pathF[2][1];
                    x4 = self2.pathF[3][0];
                    y4 = self2.pathF[3][1];
                    int x5 = self2.pathF[4][0];
                    int y5 = self2.pathF[4][1];
                    int x6 = self2.pathF[5][0];
                    int y6 = self2.pathF[5][1];
                    canvas2.drawLine(x1, y1, x2, y2);
                    canvas2.drawLine(x3, y3, x4, y4);
                    canvas2.drawLine(x5, y5, x6, y6);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Slot contents are hidden while animating. Empty slots 4 and 5 show one half of the
        // i_tab_lvup image, the lower half for 4 and the upper for 5, at the cell centre with
        // anchor 3. Every slot then gets its frame drawn on top.
        for (int slot = 0; slot < self.slotPositions.length; ++slot) {
            int slotX = self.slotPositions[slot][0];
            int slotY = self.slotPositions[slot][1];
            if (self.slots != null && !self.animating
                    && self.slots[slot] != null) {
                self.slots[slot].draw(canvas, slotX, slotY, self.cellSize, true, true);
            }
            if ((slot == 4 || slot == 5) && self.slots[slot] == null) {
                int frame = 1;
                if (slot == 5) {
                    frame = 0;
                }
                Image lvlUp;
                if ((lvlUp = HudPanel.loadImage("/interface/", "i_tab_lvup")) != null) {
                    canvas.drawRegion(
                            lvlUp,
                            0,
                            frame * (Image.getHeight(lvlUp.handle) / 2),
                            Image.getWidth(lvlUp.handle),
                            Image.getHeight(lvlUp.handle) / 2,
                            0,
                            slotX + self.cellSize / 2,
                            slotY + self.cellSize / 2,
                            3);
                }
            }
            canvas.drawRegion(HudPanel.images[4], 0, 0, self.cellSize, self.cellSize, 0, slotX, slotY, 0);
        }
        // The cursor corner is computed and stored here, and refreshSelection and onShown read it
        // later. Slot mode places it at slotPositions, and grid mode uses the same cell formula as
        // the grid drawing.
        if (Camera.isActive((byte) 1)) {
            if (super.tick == 0) {
                int focus;
                if ((focus = this.focusIndex) >= 0 && focus <= this.slotPositions.length) {
                    this.cursorX = this.slotPositions[focus][0];
                    this.cursorY = this.slotPositions[focus][1];
                    g.drawImage(HudPanel.iconImage, this.cursorX, this.cursorY, 0);
                }
            } else if (super.tick == 1) {
                int cols = this.columns2;
                int idx;
                if ((idx = this.selectIndex) >= 0) {
                    int col = idx % cols;
                    int row = idx / cols;
                    this.cursorX = GameScreen2.listX + GameScreen2.gap + col * (this.cellSize + GameScreen2.gap);
                    this.cursorY = this.labelY + this.footerHeight + GameScreen2.gap + row * (this.cellSize + GameScreen2.gap) + this.topMargin;
                    g.drawImage(HudPanel.iconImage, this.cursorX, this.cursorY, 0);
                }
            }
        }
        Graphics2 canvas3 = g;
        BattleScreen self3 = this;
        try {
            // Only sprites past their delay and not yet done are drawn. Their frame comes from
            // frameIndexTable by timer, so each sprite cycles through 0,0,1,1,2,2,1,1,2,2.
            for (int i = 0; i < self3.projectiles.size(); ++i) {
                Enemy2 enemy;
                if ((enemy = (Enemy2) self3.projectiles.get(i)) != null
                        && !enemy.done && enemy.timer > enemy.delay) {
                    if (enemy.sprite != null) {
                        enemy.sprite.draw(
                                self3.frameIndexTable[enemy.timer
                                        % self3.frameIndexTable.length],
                                enemy.posX,
                                enemy.posY,
                                0,
                                3,
                                canvas3);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // The label and the points bar share the row at labelY, with the bar right-aligned 50
        // pixels wide.
        HudPanel.drawIconLabel(g, this.selectedName, Font.DEFAULT, HudPanel.scrollFrames, 0, this.labelX, this.labelY, 0, 0);
        int barX = GameScreen2.listX + GameScreen2.listWidth - 50 - GameScreen2.gap;
        int barY = this.labelY + 1;
        g.setColor(-8948105);
        g.fillRect(barX, barY, 50, this.footerHeight);
        if (this.displayedPoints > 0) {
            int fillWidth;
            // The 50-pixel bar scales points out of 100, so 60 points fills 30 pixels. The colour
            // changes at 30 and at 60 points.
            if ((fillWidth = this.displayedPoints * 50 / 100) <= 0) {
                fillWidth = 0;
            } else if (fillWidth > 50) {
                fillWidth = 50;
            }
            if (this.displayedPoints < 30) {
                g.setColor(-4592711);
            } else if (this.displayedPoints < 60) {
                g.setColor(-10298782);
            } else {
                g.setColor(-8329666);
            }
            g.fillRect(barX, barY, fillWidth, this.footerHeight);
        }
        // Undoes the scroll translation, so the detail panel, marker and buttons are drawn in
        // screen coordinates.
        g.translate(0, this.scrollBar3.anchor);
        this.drawItems(g);
        this.drawItem(g, this.selected2, GameScreen2.detailX, GameScreen2.detailY, 0);
        GameScreen.draw(g);
        if (this.active && Camera.isActive((byte) 1)) {
            GameScreen2.drawMarker(g, super.tick, this.cursorX, this.cursorY, GameScreen2.listY, GameScreen2.listHeight, this.cellSize, this.scrollBar3.anchor);
        }
        // Pointer buttons show only when the scene is idle and no message box entries are pending.
        if (GameScreen.hasPointer && this.effects != null
                && GameScreen.isSceneIdle()
                && GameScreen.messageBox.entries.size() <= 0) {
            for (int i = 0; i < this.effects.size(); ++i) {
                MenuItem menuItem;
                (menuItem = (MenuItem) this.effects.get(i)).draw(g, menuItem.posX, menuItem.posY);
            }
        }
    }

    /**
     * Sets amount to 20 on each filled slot among 0–5 but sums only slots 0–4; slot 5 adds nothing
     * and slot 6 is skipped. Example: three top-row slots plus slot 4 filled gives 80.
     */
    private void recalcTotal() {
        this.totalPoints = 0;
        for (int i = 0; i < this.slots.length - 1; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].amount = 20;
                if (i < 4) {
                    this.totalPoints += this.slots[i].amount;
                } else if (i == 4) {
                    this.totalPoints += this.slots[i].amount;
                }
            }
        }
    }

    @Override
    public final void handleClick() {
        super.handleClick();
        // The direction codes follow the grid arithmetic: 2 steps to the previous column, 0 to the
        // next, 1 to the previous row and 3 to the next row. Each handled key is released so it
        // acts once.
        if (this.active) {
            boolean moved = false;
            if (!Camera.isActive((byte) 1)) {
                return;
            }
            int col = this.selectIndex % this.columns2;
            int row = this.selectIndex / this.columns2;
            // In grid mode, stepping back from the first column hands control to Camera mode 0,
            // and stepping back from the first row returns to slot mode on slot 4.
            if (super.tick != 0) {
                if (super.tick == 1) {
                    if (GameScreen.isDirectionHeld(2)) {
                        if (col > 0) {
                            --this.selectIndex;
                        } else {
                            Camera.setMode((byte) 0);
                        }
                        GameScreen.releaseDirectionKey(2);
                        moved = true;
                    } else if (GameScreen.isDirectionHeld(0)) {
                        if (col < this.columns2 - 1) {
                            ++this.selectIndex;
                        }
                        GameScreen.releaseDirectionKey(0);
                        moved = true;
                    } else if (GameScreen.isDirectionHeld(1)) {
                        if (row > 0) {
                            this.selectIndex -= this.columns2;
                        } else {
                            this.focusIndex = 4;
                            super.tick = 0;
                        }
                        GameScreen.releaseDirectionKey(1);
                        moved = true;
                    } else if (GameScreen.isDirectionHeld(3)) {
                        if (this.selectIndex == -1) {
                            this.selectIndex = 0;
                        } else if (row < this.rows2 - 1) {
                            this.selectIndex += this.columns2;
                        }
                        GameScreen.releaseDirectionKey(3);
                        moved = true;
                    }
                }
            } else if (GameScreen.isDirectionHeld(2)) {
                if (this.focusIndex != 6 && this.focusIndex != 4) {
                    --this.focusIndex;
                    if (this.focusIndex < 0) {
                        this.focusIndex = -1;
                        Camera.setMode((byte) 0);
                    }
                }
                GameScreen.releaseDirectionKey(2);
                moved = true;
            } else if (GameScreen.isDirectionHeld(0)) {
                if (this.focusIndex != 6 && this.focusIndex != 3 && this.focusIndex != 5) {
                    ++this.focusIndex;
                }
                GameScreen.releaseDirectionKey(0);
                moved = true;
            } else if (GameScreen.isDirectionHeld(1)) {
                if (this.focusIndex == 4 || this.focusIndex == 5) {
                    this.focusIndex = 6;
                } else if (this.focusIndex == 6) {
                    this.focusIndex = 0;
                }
                GameScreen.releaseDirectionKey(1);
                moved = true;
            } else if (GameScreen.isDirectionHeld(3)) {
                if (this.focusIndex < 4) {
                    this.focusIndex = 6;
                } else if (this.focusIndex == 6) {
                    this.focusIndex = 4;
                } else if (this.focusIndex == 4 || this.focusIndex == 5) {
                    super.tick = 1;
                    this.selectIndex = 0;
                }
                GameScreen.releaseDirectionKey(3);
                moved = true;
            }
            // Any handled direction rebuilds the buttons and scrolls toward the cursor.
            if (moved) {
                this.refreshSelection(true);
            }
        }
    }

    @Override
    public final void checkHover() {
        super.checkHover();
        if (this.active) {
            this.scrollBar3.updateVertical();
            if (GameScreen.messageBox.entries.size() <= 0 && this.effects != null) {
                for (int i = 0; i < this.effects.size(); ++i) {
                    ((MenuItem) this.effects.get(i)).tick();
                }
            }
            // Touches inside the list pick a slot or a grid cell. They switch mode accordingly and
            // force Camera mode 1 so the cursor shows.
            if (GameScreen.isTouchInArea(
                    GameScreen2.listX,
                    GameScreen2.listY,
                    GameScreen2.listWidth,
                    GameScreen2.listHeight)) {
                for (int i = 0; i < this.slotPositions.length; ++i) {
                    // Slot hit tests subtract the scroll anchor because slotPositions are in
                    // content coordinates.
                    if (GameScreen.isPointerInBounds(
                            this.slotPositions[i][0],
                            this.slotPositions[i][1] - this.scrollBar3.anchor,
                            this.cellSize,
                            this.cellSize,
                            0)) {
                        super.tick = 0;
                        if (this.focusIndex != i) {
                            this.focusIndex = i;
                        }
                        this.refreshSelection(false);
                        if (!Camera.isActive((byte) 1)) {
                            Camera.setMode((byte) 1);
                        }
                    }
                }
                // Converts the touch to a grid index by integer division of its offsets from listX
                // and from the grid top (plus the anchor) by the cell pitch. Example: pitch 22, an
                // x offset of 50 and a y offset of 30 with 5 columns give column 2, row 1, index
                // 7.
                int idx = (GameScreen.touchX[0] - GameScreen2.listX) / (this.cellSize + GameScreen2.gap)
                        + (GameScreen.touchY[0] - (this.labelY + this.footerHeight + GameScreen2.gap + this.topMargin) + this.scrollBar3.anchor)
                        / (this.cellSize + GameScreen2.gap)
                        * this.columns2;
                int count = this.items4.size();
                // Indices outside items4 are ignored, so touching an empty frame changes nothing
                // here.
                if (idx >= 0 && idx < count) {
                    super.tick = 1;
                    if (this.selectIndex != idx) {
                        this.selectIndex = idx;
                    }
                    this.refreshSelection(false);
                    if (!Camera.isActive((byte) 1)) {
                        Camera.setMode((byte) 1);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds selected2 and its buttons for the current mode. cursorY is only updated in draw, so
     * with scroll set the scroller targets the cursor as last drawn.
     */
    private void refreshSelection(boolean scroll) {
        GameScreen.messageBox.setState((byte) 2);
        this.resetState();
        this.setItems((ObjectList) null);
        // An empty grid forces slot mode, so selected2 never comes from an empty items4.
        if (this.items4.size() <= 0) {
            super.tick = 0;
        }
        if (super.tick == 0) {
            // With focusIndex at -1, selected2 keeps its previous value.
            if (this.focusIndex >= 0 && this.focusIndex < this.slots.length) {
                this.selected2 = this.slots[this.focusIndex];
            }
            this.setItems(this.getInstance());
        } else if (super.tick == 1) {
            // A null lookup, such as an index past the end, moves the selection to the last item.
            // After clamping at 0 the item is read again, so selected2 matches the final index.
            this.selected2 = (GameItem) this.items4.get(this.selectIndex);
            if (this.selected2 == null) {
                this.selectIndex = this.items4.size() - 1;
            }
            if (this.selectIndex <= 0) {
                this.selectIndex = 0;
            }
            this.selected2 = (GameItem) this.items4.get(this.selectIndex);
            this.setItems(this.getInstance());
        }
        if (scroll) {
            this.scrollBar3.setPosition(this.cursorY - GameScreen2.listHeight);
        }
    }

    /**
     * Builds the button list for selected2. In slot mode it offers iconBack for any filled slot
     * except 6; in grid mode it offers the placement entry whose target slots are free for the
     * item's type. iconSelect is appended whenever any slot 0–5 is filled, even with slot 6
     * focused. With no current scene the list is empty.
     */
    private ObjectList getInstance() {
        boolean show;
        ObjectList list = new ObjectList();
        if (GameScreen.currentScene != null) {
            show = true;
            if (super.tick == 0 && this.focusIndex == 6) {
                show = false;
            }
            if (show) {
                if (this.selected2 != null) {
                    if (super.tick == 0) {
                        list.add(BattleScreen.iconBack);
                    } else if (super.tick == 1) {
                        if (Potion.isStackable(this.selected2.slotType)) {
                            show = false;
                            for (int i = 0; i < 4; ++i) {
                                if (this.slots[i] == null) {
                                    show = true;
                                    break;
                                }
                            }
                            if (show) {
                                list.add(BattleScreen.iconMelee);
                            }
                        } else if (Potion.isTypeFour(this.selected2.slotType)) {
                            if (this.slots[4] == null) {
                                list.add(BattleScreen.iconAlt);
                            }
                        } else if (Potion.isTypeFive(this.selected2.slotType)
                                && this.slots[5] == null) {
                            list.add(BattleScreen.iconLast);
                        }
                    }
                }
                // Resets the inherited button scroller, not scrollBar3, whenever this branch runs.
                super.scrollBar.position = 0;
            }
            for (int i = 0; i < this.slots.length - 1; ++i) {
                if (this.slots[i] != null) {
                    list.add(BattleScreen.iconSelect);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public final void onShown() {
        super.onShown();
        if (this.selected2 != null) {
            this.positionItem(this.selected2.panelHeight, 2);
        }
        // Places the popup beside the cursor as last drawn: offset right by one and a half rows,
        // and down by the icon width, a frame height and half a cell, less 5.
        this.setPosition(
                this.cursorX + GameScreen2.rowHeight + GameScreen2.rowHeight / 2,
                this.cursorY + Image.getWidth(HudPanel.iconImage.handle)
                        - 5
                        + Image.getHeight(HudPanel.images[4].handle)
                        + this.cellSize / 2);
    }

    /**
     * Lays out the given buttons, or only the cancel button when there are more than layoutMode -
     * 1 of them. With a pointer, the buttons go into effects for checkHover and draw; without one,
     * the first three are bound to the first, third and second widget positions in that order. The
     * list passed in becomes effects itself, so the next call's clear empties it.
     */
    public final void setItems(ObjectList items) {
        super.firstWidget = null;
        super.thirdWidget = null;
        this.effects.clear();
        if (items != null) {
            if (items.size() > GameScreen2.layoutMode - 1) {
                if (GameScreen.hasPointer) {
                    super.cancelButton = GameScreen2.layoutButton(
                            GameScreen2.panelX, GameScreen2.panelY,
                            GameScreen2.panelWidth, GameScreen2.panelHeight,
                            -12, super.cancelButton, 1,
                            GameScreen2.layoutMode - 1, 1);
                    this.effects.add(super.cancelButton);
                } else {
                    super.thirdWidget = super.cancelButton;
                }
            } else {
                this.effects = items;
                for (int i = 0; i < this.effects.size(); ++i) {
                    MenuItem menuItem = (MenuItem) this.effects.get(i);
                    int offset = 0;
                    if (i > 0) {
                        offset = 2;
                    }
                    if (GameScreen.hasPointer) {
                        GameScreen2.layoutButton(
                                GameScreen2.panelX, GameScreen2.panelY,
                                GameScreen2.panelWidth, GameScreen2.panelHeight,
                                -12, menuItem, offset,
                                GameScreen2.layoutMode - 1,
                                this.effects.size());
                    } else {
                        if (i == 0) {
                            super.firstWidget = menuItem;
                        }
                        if (i == 1) {
                            super.thirdWidget = menuItem;
                        }
                        if (i == 2) {
                            super.secondWidget = menuItem;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPointerDown(int action, int arg) {
        switch (action) {
            case 1: {
                // Opens the popup menu with the same entries getInstance gives the buttons.
                ObjectList list = this.getInstance();
                GameScreen.popupMenu.showList(list, Strings.MENU_TITLE);
                break;
            }
            case 2: {
                // Case 2 needs a positive total and a filled slot 0–3. The prompt names the first
                // such item, gives the total as a percentage, says whether slot 5 is filled and
                // adds Potion.selectedName; the options are the filled slots 0–5.
                if (this.totalPoints <= 0) break;
                String name = "";
                boolean hasRider = false;
                for (int i = 0; i < 4; ++i) {
                    if (this.slots[i] == null) continue;
                    name = this.slots[i].name;
                    break;
                }
                if (name.equals("")) break;
                if (this.slots[5] != null) {
                    hasRider = true;
                }
                String prompt = Strings.PROMPT_START
                        + " "
                        + name
                        + " "
                        + Strings.PROMPT_MID
                        + " "
                        + Strings.PROMPT_ITEM
                        + " "
                        + this.totalPoints
                        + "%, "
                        + (hasRider ? Strings.OPTION_YES : Strings.OPTION_NO)
                        + " "
                        + Potion.selectedName
                        + "?  ";
                ObjectList options = new ObjectList();
                for (int i = 0; i < this.slots.length - 1; ++i) {
                    if (this.slots[i] == null) continue;
                    options.add(this.slots[i]);
                }
                ObjectList extra;
                (extra = new ObjectList()).add(GameScreen.messageBox.choices);
                GameScreen.openList(prompt, options, extra);
                break;
            }
            case 3: {
                // Case 3 moves one unit of selected2 into the first empty slot among 0–3. The
                // decrement comes before setSlot, so the slot clone carries the lowered quality.
                // rebuildItems then recomputes the grid from Hero.effects. Slot 6 is cleared
                // whether or not a free slot was found.
                if (this.slots == null || this.selected2 == null) break;
                this.setSlot(6, null);
                for (int i = 0; i < 4; ++i) {
                    if (this.slots[i] != null) continue;
                    --this.selected2.quality;
                    this.setSlot(i, this.selected2);
                    if (this.selected2.quality == 0) {
                        this.items4.remove(this.selected2);
                    }
                    this.rebuildItems();
                    this.recalcTotal();
                    this.refreshSelection(false);
                    break;
                }
                this.setSlot(6, null);
                break;
            }
            case 4: {
                // Case 4 fills slot 4 only if it is free. Unlike case 3 it does not rebuild
                // items4, so the grid keeps selected2 with its quality lowered by one.
                if (this.slots == null || this.selected2 == null || this.slots[4] != null) break;
                --this.selected2.quality;
                this.setSlot(4, this.selected2);
                this.recalcTotal();
                this.refreshSelection(false);
                break;
            }
            case 5: {
                // Case 5 clears slot 6 first, then fills slot 5 the same way case 4 fills slot 4.
                if (this.slots == null || this.selected2 == null) break;
                this.setSlot(6, null);
                if (this.slots[5] != null) break;
                --this.selected2.quality;
                this.setSlot(5, this.selected2);
                this.recalcTotal();
                this.refreshSelection(false);
                break;
            }
            case 6: {
                // Case 6 acts only in slot mode: it empties the focused slot and rebuilds the grid
                // from Hero.effects. If slots 0–3 are then all empty, the full inventory is
                // relisted and a fresh enabled array replaces every slot, including 4–6.
                if (this.slots == null) break;
                if (this.selected2 != null && super.tick == 0) {
                    if (this.focusIndex >= 0 && this.slots[this.focusIndex] != null) {
                        int i = 0;
                        while (i < this.items4.size()) {
                            GameItem item;
                            if ((item = (GameItem) this.items4.get(i)) != null && item.itemId == this.slots[this.focusIndex].itemId && item.hidden == this.slots[this.focusIndex].hidden) {
                                ++item.quality;
                                this.setSlot(this.focusIndex, null);
                                this.recalcTotal();
                                break;
                            }
                            ++i;
                        }
                        this.setSlot(this.focusIndex, null);
                        this.rebuildItems();
                        this.recalcTotal();
                    }
                    boolean empty = true;
                    for (int i = 0; i < 4; ++i) {
                        if (this.slots[i] == null) continue;
                        empty = false;
                    }
                    if (empty) {
                        this.slots = null;
                        this.rebuildItems();
                        this.slots = new GameItem[7];
                        this.setSlotEnabled(-1, true);
                    }
                }
                this.refreshSelection(false);
                break;
            }
            default:
                break;
        }
        super.onPointerDown(action, arg);
    }

    /**
     * Derives each slot's waypoints toward slot 6 from slotPositions. Point 0 is the slot edge
     * facing the route, middle points turn at a row gap or at slot 6's level, and the last point
     * is a side, top or bottom edge of slot 6. The paths must be recomputed whenever slotPositions
     * or cellSize change.
     */
    private void computePaths() {
        int countA = 4;
        this.pathA = new int[countA][2];
        // pathA runs down from slot 0's bottom centre to slot 6's mid height, then across to slot
        // 6's left edge.
        this.pathA[0][0] = this.slotPositions[0][0] + this.cellSize / 2;
        this.pathA[0][1] = this.slotPositions[0][1] + this.cellSize;
        this.pathA[1][0] = this.slotPositions[0][0] + this.cellSize / 2;
        this.pathA[1][1] = this.slotPositions[6][1] + this.cellSize / 2 + 1;
        this.pathA[2][0] = this.slotPositions[0][0] + this.cellSize / 2;
        this.pathA[2][1] = this.slotPositions[6][1] + this.cellSize / 2;
        this.pathA[3][0] = this.slotPositions[6][0];
        this.pathA[3][1] = this.slotPositions[6][1] + this.cellSize / 2;
        int countB = 6;
        this.pathB = new int[countB][2];
        // pathB and pathC drop half of gap2 below the top row, run across to slot 6's centre
        // column, then go down to slot 6's top edge. The one-pixel offsets in some points only
        // shift the ends of the drawn lines.
        this.pathB[0][0] = this.slotPositions[1][0] + this.cellSize / 2;
        this.pathB[0][1] = this.slotPositions[1][1] + this.cellSize;
        this.pathB[1][0] = this.slotPositions[1][0] + this.cellSize / 2;
        this.pathB[1][1] = this.slotPositions[1][1] + this.cellSize + this.gap2 / 2;
        this.pathB[2][0] = this.slotPositions[1][0] + this.cellSize / 2;
        this.pathB[2][1] = this.slotPositions[1][1] + this.cellSize + this.gap2 / 2 - 1;
        this.pathB[3][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathB[3][1] = this.slotPositions[1][1] + this.cellSize + this.gap2 / 2 - 1;
        this.pathB[4][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathB[4][1] = this.slotPositions[1][1] + this.cellSize + this.gap2 / 2;
        this.pathB[5][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathB[5][1] = this.slotPositions[6][1];
        int countC = 6;
        this.pathC = new int[countC][2];
        this.pathC[0][0] = this.slotPositions[2][0] + this.cellSize / 2;
        this.pathC[0][1] = this.slotPositions[2][1] + this.cellSize;
        this.pathC[1][0] = this.slotPositions[2][0] + this.cellSize / 2;
        this.pathC[1][1] = this.slotPositions[2][1] + this.cellSize + this.gap2 / 2;
        this.pathC[2][0] = this.slotPositions[2][0] + this.cellSize / 2;
        this.pathC[2][1] = this.slotPositions[2][1] + this.cellSize + this.gap2 / 2;
        this.pathC[3][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathC[3][1] = this.slotPositions[2][1] + this.cellSize + this.gap2 / 2;
        this.pathC[4][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathC[4][1] = this.slotPositions[2][1] + this.cellSize + this.gap2 / 2;
        this.pathC[5][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathC[5][1] = this.slotPositions[6][1];
        int countD = 4;
        this.pathD = new int[countD][2];
        // pathD mirrors pathA from slot 3 and ends at slot 6's right edge.
        this.pathD[0][0] = this.slotPositions[3][0] + this.cellSize / 2;
        this.pathD[0][1] = this.slotPositions[3][1] + this.cellSize;
        this.pathD[1][0] = this.slotPositions[3][0] + this.cellSize / 2;
        this.pathD[1][1] = this.slotPositions[6][1] + this.cellSize / 2;
        this.pathD[2][0] = this.slotPositions[3][0] + this.cellSize / 2;
        this.pathD[2][1] = this.slotPositions[6][1] + this.cellSize / 2;
        this.pathD[3][0] = this.slotPositions[6][0] + this.cellSize;
        this.pathD[3][1] = this.slotPositions[6][1] + this.cellSize / 2;
        int countE = 6;
        this.pathE = new int[countE][2];
        // pathE and pathF start at the top edge of slots 4 and 5, rise half of gapSmall, cross to
        // slot 6's centre column and end at slot 6's bottom edge.
        this.pathE[0][0] = this.slotPositions[4][0] + this.cellSize / 2;
        this.pathE[0][1] = this.slotPositions[4][1];
        this.pathE[1][0] = this.slotPositions[4][0] + this.cellSize / 2;
        this.pathE[1][1] = this.slotPositions[4][1] - this.gapSmall / 2;
        this.pathE[2][0] = this.slotPositions[4][0] + this.cellSize / 2;
        this.pathE[2][1] = this.slotPositions[4][1] - this.gapSmall / 2;
        this.pathE[3][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathE[3][1] = this.slotPositions[4][1] - this.gapSmall / 2;
        this.pathE[4][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathE[4][1] = this.slotPositions[4][1] - this.gapSmall / 2;
        this.pathE[5][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathE[5][1] = this.slotPositions[6][1] + this.cellSize;
        int countF = 6;
        this.pathF = new int[countF][2];
        this.pathF[0][0] = this.slotPositions[5][0] + this.cellSize / 2;
        this.pathF[0][1] = this.slotPositions[5][1];
        this.pathF[1][0] = this.slotPositions[5][0] + this.cellSize / 2;
        this.pathF[1][1] = this.slotPositions[5][1] - this.gapSmall / 2;
        this.pathF[2][0] = this.slotPositions[5][0] + this.cellSize / 2;
        this.pathF[2][1] = this.slotPositions[5][1] - this.gapSmall / 2 + 1;
        this.pathF[3][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathF[3][1] = this.slotPositions[5][1] - this.gapSmall / 2 + 1;
        this.pathF[4][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathF[4][1] = this.slotPositions[5][1] - this.gapSmall / 2;
        this.pathF[5][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.pathF[5][1] = this.slotPositions[6][1] + this.cellSize;
    }

    /**
     * Starts the animation. It stores the action code, moves focus and cursor to slot 6, and
     * rebuilds the buttons; slot 6 focus suppresses the per-item entry. It then clears active so
     * that update runs phase 0 on the next frame. pendingItem is assigned last but is read only in
     * phase 3.
     */
    public final void setDetail(int index, GameItem item) {
        this.pendingAction = index;
        super.tick = 0;
        this.focusIndex = 6;
        this.cursorX = this.slotPositions[this.focusIndex][0];
        this.cursorY = this.slotPositions[this.focusIndex][1];
        this.selected2 = null;
        this.refreshSelection(true);
        this.active = false;
        this.phase = 0;
        this.phaseTicks = 0;
        this.pendingItem = item;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Nulls every static reference this class holds: the five menu entries and the label
        // table.
        BattleScreen.iconSelect = null;
        BattleScreen.iconMelee = null;
        BattleScreen.iconBack = null;
        BattleScreen.iconAlt = null;
        BattleScreen.iconLast = null;
        BattleScreen.itemNames = null;
    }

    static {
        // Registers the class under id 19, then runs cinitclone, whose body is empty.
        Static.regClass(19);
        cinitclone();
    }
}
