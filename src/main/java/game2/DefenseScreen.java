/*
 * Runs a screen where inventory items are placed into seven slots and then played out as an
 * animated merge into the center slot. Reserve items, copied from Config.itemList by
 * rebuildReserves, fill a scrollable grid below the slots. Key navigation in activate and taps in
 * updateWidgets move a cursor between that grid and the slots, and refreshSelection turns the
 * current choice into action buttons through getInstance and release. Those buttons come back as
 * onRelease actions that fill or empty slots and keep totalStrength current. After onItemSelected
 * clears placing, update steps phases 0 to 3 once per tick: particles travel the paths from
 * computeSlotPaths, effects play at the center, and the slots are reset with the passed unit in
 * slot 6.
 */
package game2;

/**
 * Slot indices are fixed: 0 to 3 form the top row, 6 sits alone in the middle, and 4 and 5 form
 * the bottom row. rebuildReserves counts equip-kind items against slots 0 to 3 and the other two
 * kinds against slots 4 and 5. Slot 6 is the destination, so it never gets a path or a particle.
 */
public final class DefenseScreen extends ListMenu {
    private ScrollBar panel;
    /**
     * Buttons offered for the current selection; release either clears it, fills it with
     * sideButton's list view, or replaces it with the list it is given.
     */
    private ObjectList effects = new ObjectList((byte) 0);
    /**
     * Shared action buttons handed out by getInstance; they are assigned from outside this class
     * and reset by clearStatics.
     */
    public static Button fullIcon;
    public static Button spawnIcon;
    public static Button backIcon;
    public static Button guardIcon;
    public static Button trapIcon;
    /**
     * Reserve grid size: columns comes from ListMenu.columnCount and rows is never below 2 (see
     * updateLayout).
     */
    private int columns;
    private int rows;
    /**
     * Layout gaps in pixels: headerGap separates the four top-row cells and also offsets the grid,
     * spacing2 lies below the top row, footerGap lies above the bottom row, and borderWidth is the
     * height of the strength bar.
     */
    private int headerGap;
    private int cellSize;
    private int spacing2;
    private int footerGap;
    /**
     * textX and gridTop anchor the hint caption and the strength bar; the reserve grid starts
     * below gridTop.
     */
    private int textX;
    private int gridTop;
    private int borderWidth;
    /**
     * Sum of 20 per filled slot among 0 to 4 (see computeStrength); barValue eases toward it each
     * tick and sets the drawn bar.
     */
    private int totalStrength = 0;
    private int barValue;
    /**
     * Content-space position of the cursor frame as last drawn; refreshSelection scrolls toward it
     * and onDismiss places the detail panel from it.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Cursor indices: slotIndex into slots, set to -1 once the cursor leaves past slot 0, and
     * reserveIndex into reserves.
     */
    private int slotIndex;
    private int reserveIndex;
    /**
     * Animation phase 0 to 3, advanced by update only while placing is false.
     */
    private int phase;
    /**
     * Result passed to onItemSelected; in phase 2 a value of 0 picks one closing effect and any
     * other value the other, and -1 marks no pending result.
     */
    private int pendingAction;
    /**
     * Entries shown in the reserve grid, rebuilt by rebuildReserves from Config.itemList.
     */
    private ObjectList reserves = new ObjectList((byte) 0);
    /**
     * Item whose details and buttons are shown: a slot item when focusArea is 0, a reserve entry
     * when it is 1, or null.
     */
    private InventoryItem selected;
    /**
     * True while the player edits slots; false while the animation runs, which stops input in
     * activate and updateWidgets and hides the reserve items in draw.
     */
    private boolean placing = true;
    /**
     * Set in phase 0 so slot items are not drawn while their particles travel; cleared again in
     * phase 3.
     */
    private boolean hideSlots = false;
    /**
     * Looked up by the tint of the item in slot 0 to build the hint.
     */
    public static String[] unitNames;
    private String hint = "";
    /**
     * Top-left corner of each of the seven slot cells in content coordinates, fixed by the
     * constructor.
     */
    private int[][] slotPositions;
    private InventoryItem[] slots;
    /**
     * Created lazily with 7 entries; a slot's path line is drawn only while its flag is set, and
     * each particle clears its slot's flag on arrival.
     */
    private boolean[] slotEnabled;
    /**
     * Waypoint lists for slots 0 to 5 built by computeSlotPaths: four points for slots 0 and 3,
     * six for slots 1, 2, 4 and 5.
     */
    private int[][] path0Waypoints;
    private int[][] path1Waypoints;
    private int[][] path2Waypoints;
    private int[][] path3Waypoints;
    private int[][] path4Waypoints;
    private int[][] path5Waypoints;
    /**
     * Particles of the running animation, one per filled slot among 0 to 5; replaced in phase 0
     * and cleared once all of them arrive.
     */
    private ObjectList enemies;
    /**
     * Sprite frame sequence for particles, indexed by tickCount modulo its length of 10.
     */
    private byte[] animFrames = {0, 0, 1, 1, 2, 2, 1, 1, 2, 2};
    /**
     * Ticks spent in the current phase 2 or 3, reset to 0 on entering each.
     */
    private int phaseTicks = 0;
    /**
     * Unit given to onItemSelected; put into slot 6 on the first tick of phase 3 and then dropped.
     */
    private InventoryItem pendingUnit;

    /**
     * Lays out the seven slot cells, then the paths and grid; reserves stay empty until
     * rebuildReserves runs, as in startStage.
     */
    public DefenseScreen(String title) {
        this.compact = true;
        this.iconIndex = 7;
        this.tickFlag = 8;
        this.title = title;

        // One scroll bar covers the inner area, so its offset moves the slots and the grid
        // together.
        this.panel = new ScrollBar(leftX, topY, innerWidth, innerHeight, 10);

        // Each cell is as wide as the frame sprite drawn around every slot and grid cell.
        this.cellSize = Bitmap.widthOf(Hud.sprites[4].source);
        this.headerGap = 4;
        this.spacing2 = 15;
        this.footerGap = 10;
        this.borderWidth = 5;

        int slotCount = 7;
        this.slotPositions = new int[7][2];
        this.slots = new InventoryItem[7];
        // With innerWidth 200 and cellSize 24, centerX is leftX+88; a four-cell row is 4*28-4 =
        // 108 wide with headerGap 4, so rowStartX is leftX+46.
        int centerX = this.leftX + (this.innerWidth - this.cellSize) / 2;
        int rowStartX = this.leftX + (this.innerWidth - 4 * (this.cellSize + this.headerGap) + this.headerGap) / 2;
        int topRowY = this.topY + 5;
        // The middle row sits below the top row by a cell plus spacing and spacing2, the bottom
        // row below it by a cell plus spacing and footerGap.
        int middleRowY = topRowY + this.cellSize + this.spacing + this.spacing2;
        int bottomRowY = middleRowY + this.cellSize + this.spacing + this.footerGap;

        // Slots 0-3 on the top row, the center slot 6 in the middle, slots 4 and 5 below it
        for(int i = 0; i < this.slotPositions.length; ++i) {
            if (i < 4) {
                this.slotPositions[i][0] = rowStartX + i * (this.cellSize + this.headerGap);
                this.slotPositions[i][1] = topRowY;
            } else if (i < 6) {
                // Slots 4 and 5 reuse top-row columns 1 and 2, so they sit under slots 1 and 2, at
                // leftX+74 and leftX+102 in the example above.
                this.slotPositions[i][0] = rowStartX + (i - 3) * (this.cellSize + this.headerGap);
                this.slotPositions[i][1] = bottomRowY;
            } else {
                this.slotPositions[i][0] = centerX;
                this.slotPositions[i][1] = middleRowY;
            }
        }

        // Paths are built from slotPositions, so they can only be computed after the loop has
        // filled it.
        this.computeSlotPaths();
        this.updateLayout();
        // With reserves still empty this forces the focus onto the slots and builds the first
        // buttons.
        this.refreshSelection(false);
        this.placing = true;
        this.hideSlots = false;
        this.enemies = new ObjectList();
        this.pendingAction = -1;
        this.hint = "";
    }

    /**
     * Sizes the reserve grid and the scroll range from the reserve count; it runs again after each
     * rebuildReserves.
     */
    private void updateLayout() {
        int count = this.reserves.size();
        this.columns = ListMenu.columnCount;
        // Rows round up: 7 entries in 5 columns give 2 rows, 11 give 3, and an empty list still
        // gets the minimum of 2.
        this.rows = count % this.columns == 0 ? count / this.columns : count / this.columns + 1;
        if (this.rows < 2) {
            this.rows = 2;
        }

        // Full content height from top to bottom: three cell rows with their gaps, the bar, then
        // the grid. With cellSize 24, spacing2 15, footerGap 10, borderWidth 5, spacing 4 and 2
        // rows it is 187, so an innerHeight of 150 allows 37 pixels of scrolling.
        int contentHeight = 5 + this.cellSize + this.spacing2 + this.cellSize + this.footerGap + this.cellSize + this.spacing2 + this.borderWidth + this.spacing + this.rows * (this.cellSize + this.spacing) + 5;
        int maxOffset = contentHeight - this.innerHeight;
        this.panel.setMaxOffset(maxOffset);
        this.textX = this.leftX + 2;
        // gridTop first places the grid so its last row ends at the bottom of the visible area;
        // when that leaves less than borderWidth+spacing below the slot rows, gridTop is set to
        // slotsBottom instead and the rest is reached by scrolling.
        this.gridTop = this.topY + this.innerHeight - this.rows * (this.cellSize + this.spacing) - this.spacing - this.borderWidth - this.headerGap;
        int slotsBottom = this.topY + 5 + this.cellSize + this.spacing2 + this.cellSize + this.footerGap + this.cellSize + this.spacing2;
        if (this.gridTop < slotsBottom + this.borderWidth + this.spacing) {
            this.gridTop = slotsBottom;
        }

    }

    /**
     * Index -1 sets every slot; an index of 7 or more is ignored.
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
            for(int i = 0; i < this.slotEnabled.length; ++i) {
                this.slotEnabled[i] = enabled;
            }
        }

    }

    /**
     * Starts a fresh placement round with unit in slot 0: slots are emptied and enabled, reserves
     * recounted, strength recomputed, and the cursor put on the first reserve entry with
     * scrolling.
     */
    public final void startStage(InventoryItem unit) {
        this.slots = new InventoryItem[7];
        this.setSlotEnabled(-1, true);
        this.setSlotUnit(0, unit);
        // rebuildReserves has to follow setSlotUnit so the copy now in slot 0 is subtracted from
        // the listed quantity.
        this.rebuildReserves();
        this.computeStrength();
        this.placing = true;
        this.hideSlots = false;
        this.enemies = new ObjectList();
        this.pendingAction = -1;
        this.computeSlotPaths();
        this.focusArea = 1;
        this.slotIndex = 0;
        this.reserveIndex = 0;
        this.refreshSelection(true);
    }

    /**
     * Each call starts from an empty list and reads Config.itemList again, so quantity changes
     * made on earlier entries do not carry over.
     */
    private void rebuildReserves() {
        this.reserves.clear();

        for(int i = 0; i < Config.itemList.size(); ++i) {
            InventoryItem item = (InventoryItem)Config.itemList.get(i);
            if (item != null) {
                new InventoryItem();
                InventoryItem copy = InventoryItem.copyAsType(item, (short)0);
                copy.quantity = item.quantity;
                // A null slots array acts as a mode: phase 3 and action 6 set slots to null just
                // for this call, so every item of the three kinds is listed with its full
                // quantity.
                if (this.slots == null) {
                    if (Potion.isEquipKind(copy.category) || Potion.isKindTwentyNine(copy.category) || Potion.isKindThirty(copy.category)) {
                        this.reserves.add(copy);
                    }
                } else if (Potion.isKindTwentyNine(copy.category) || Potion.isKindThirty(copy.category)) {
                    boolean available = false;
                    for(int slot = 4; slot < 6; ++slot) {
                        if (this.slots[slot] != null && copy.itemId == this.slots[slot].itemId) {
                            if (item.hidden == this.slots[slot].hidden) {
                                --copy.quantity;
                            }

                            available = copy.quantity > 0;
                        }
                    }

                    if (available || item.quantity > 0) {
                        this.reserves.add(copy);
                    }
                } else if (Potion.isEquipKind(copy.category)) {
                    boolean available = false;
                    for(int slot = 0; slot < 4; ++slot) {
                        if (this.slots[slot] != null && copy.itemId == this.slots[slot].itemId && item.hidden == this.slots[slot].hidden) {
                            --copy.quantity;
                            available = copy.quantity > 0;
                        }
                    }

                    if (available) {
                        this.reserves.add(copy);
                    }
                }
            }
        }

        // The entry count may have changed, so rows and the scroll range are recomputed.
        this.updateLayout();
    }

    /**
     * Stores the result of copyAsType rather than unit itself and enables the slot; null empties
     * and disables it.
     */
    private void setSlotUnit(int index, InventoryItem unit) {
        if (unit != null) {
            this.slots[index] = new InventoryItem();
            this.slots[index] = InventoryItem.copyAsType(unit, (short)1);
            this.setSlotEnabled(index, true);
        } else {
            this.slots[index] = null;
            this.setSlotEnabled(index, false);
        }

    }

    /**
     * Per-tick logic: scroll momentum, the detail panel, the strength bar, the animation phases
     * while placing is false, and the hint text.
     */
    public final void update() {
        super.update();
        int previousOffset = this.panel.currentOffset;
        this.panel.applyMomentum();
        // While the panel is still and not being dragged, checkIdle runs for the selection; any
        // scroll movement calls restoreState instead.
        if (this.panel.currentOffset == previousOffset && !this.panel.active) {
            if (this.selected != null) {
                this.checkIdle();
            }
        } else {
            this.restoreState();
        }

        if (this.selected != null) {
            this.adjustForWidth(this.selected.panelHeight, ListMenu.contentHeight - GameCanvas.lineHeight - 5);
            this.adjustForItem(this.selected);
        }

        // barValue halves its distance each tick and snaps when within 2: going from 0 to 60 it
        // takes 30, 45, 52, 56, 58, 59 and then 60.
        this.barValue = (this.totalStrength + this.barValue) / 2;
        if (MathUtils.abs(this.barValue - this.totalStrength) < 2) {
            this.barValue = this.totalStrength;
        }

        // The animation runs only while placing is false, which onItemSelected sets.
        if (!this.placing) {
            // Particles stay in content space, but draw translates back to screen space before
            // drawItems, so every addItem position subtracts the scroll offset.
            int scrollOffset = 0;
            if (this.panel != null) {
                scrollOffset = this.panel.currentOffset;
            }

            // On every seventh frame during phases 0 and 1 an effect is spawned at the center of
            // slot 6.
            if (this.phase < 2 && GameCanvas.frameCounter % 7 == 0) {
                this.addItem(122, MathUtils.nextInt(3), this.slotPositions[6][0] + this.cellSize / 2, this.slotPositions[6][1] - scrollOffset + this.cellSize / 2);
            }

            // Phase 0 runs for one tick: it creates the particles and moves straight on to phase
            // 1.
            if (this.phase == 0) {
                this.enemies = new ObjectList();
                if (this.slots != null) {
                    // The bound length-1 leaves out slot 6, the destination.
                    for(int slot = 0; slot < this.slots.length - 1; ++slot) {
                        if (this.slots[slot] != null) {
                            Particle particle = new Particle();
                            particle.slot = slot;
                            particle.x = this.slotPositions[slot][0] + this.cellSize / 2;
                            particle.y = this.slotPositions[slot][1] + this.cellSize / 2;
                            particle.sprite = new Animation(27);
                            // Each particle starts at its slot center and first heads for waypoint
                            // 0, the edge of its slot that faces the middle row.
                            int targetX = this.path0Waypoints[0][0];
                            int targetY = this.path0Waypoints[0][1];
                            if (slot == 1) {
                                targetX = this.path1Waypoints[0][0];
                                targetY = this.path1Waypoints[0][1];
                            } else if (slot == 2) {
                                targetX = this.path2Waypoints[0][0];
                                targetY = this.path2Waypoints[0][1];
                            } else if (slot == 3) {
                                targetX = this.path3Waypoints[0][0];
                                targetY = this.path3Waypoints[0][1];
                            } else if (slot == 4) {
                                targetX = this.path4Waypoints[0][0];
                                targetY = this.path4Waypoints[0][1];
                            } else if (slot == 5) {
                                targetX = this.path5Waypoints[0][0];
                                targetY = this.path5Waypoints[0][1];
                            }

                            particle.targetX = targetX;
                            particle.targetY = targetY;
                            particle.fromRight = false;
                            particle.done = false;
                            particle.step = 0;
                            // The start delay and starting tickCount are randomized, so particles
                            // set off and animate out of step; a starting tickCount above the
                            // delay lets a particle move at once.
                            particle.delayTicks = 5 + MathUtils.nextInt(10);
                            particle.tickCount = MathUtils.nextInt(20);
                            this.enemies.add(particle);
                            this.addItem(62, 0, particle.x, particle.y + 15 - scrollOffset);
                        }
                    }
                }

                // hideSlots takes the items off the slots while their particles stand in for them.
                this.phase = 1;
                this.hideSlots = true;
            } else if (this.phase == 1) {
                // remaining drops by one for each finished particle in this pass; once it reaches
                // zero the list is cleared and phase 2 starts, which also ends the loop because
                // the size becomes 0.
                int remaining = this.enemies.size();

                for(int i = 0; i < this.enemies.size(); ++i) {
                    Particle particle = (Particle)this.enemies.get(i);
                    if (particle != null) {
                        ++particle.tickCount;
                        // A particle stays put until tickCount passes delayTicks.
                        if (particle.tickCount > particle.delayTicks) {
                            // On reaching its target a particle picks the next one by step: step 0
                            // goes to waypoint 1, step 1 to waypoint 3, and step 2 either ends the
                            // trip or first adds waypoint 5. Waypoints 2 and 4 are never targets;
                            // they only start drawn lines.
                            if (particle.x == particle.targetX && particle.y == particle.targetY) {
                                if (particle.step == 0) {
                                    int targetX = this.path0Waypoints[1][0];
                                    int targetY = this.path0Waypoints[1][1];
                                    if (particle.slot == 1) {
                                        targetX = this.path1Waypoints[1][0];
                                        targetY = this.path1Waypoints[1][1];
                                    } else if (particle.slot == 2) {
                                        targetX = this.path2Waypoints[1][0];
                                        targetY = this.path2Waypoints[1][1];
                                    } else if (particle.slot == 3) {
                                        targetX = this.path3Waypoints[1][0];
                                        targetY = this.path3Waypoints[1][1];
                                    } else if (particle.slot == 4) {
                                        targetX = this.path4Waypoints[1][0];
                                        targetY = this.path4Waypoints[1][1];
                                    } else if (particle.slot == 5) {
                                        targetX = this.path5Waypoints[1][0];
                                        targetY = this.path5Waypoints[1][1];
                                    }

                                    particle.targetX = targetX;
                                    particle.targetY = targetY;
                                    particle.step = 1;
                                } else if (particle.step == 1) {
                                    int targetX = this.path0Waypoints[3][0];
                                    int targetY = this.path0Waypoints[3][1];
                                    particle.fromRight = true;
                                    if (particle.slot == 1) {
                                        targetX = this.path1Waypoints[3][0];
                                        targetY = this.path1Waypoints[3][1];
                                        particle.fromRight = false;
                                    } else if (particle.slot == 2) {
                                        targetX = this.path2Waypoints[3][0];
                                        targetY = this.path2Waypoints[3][1];
                                        particle.fromRight = false;
                                    } else if (particle.slot == 3) {
                                        targetX = this.path3Waypoints[3][0];
                                        targetY = this.path3Waypoints[3][1];
                                        particle.fromRight = true;
                                    } else if (particle.slot == 4) {
                                        targetX = this.path4Waypoints[3][0];
                                        targetY = this.path4Waypoints[3][1];
                                        particle.fromRight = false;
                                    } else if (particle.slot == 5) {
                                        targetX = this.path5Waypoints[3][0];
                                        targetY = this.path5Waypoints[3][1];
                                        particle.fromRight = false;
                                    }

                                    particle.targetX = targetX;
                                    particle.targetY = targetY;
                                    particle.step = 2;
                                } else if (particle.step == 2) {
                                    // A particle is done when it reaches its target at step 2 with
                                    // fromRight set, and its slot is disabled so draw drops that
                                    // slot's path line. For slot 1 the route is waypoint 0, 1 and
                                    // 3, then fromRight is set and waypoint 5 on the top edge of
                                    // slot 6 finishes it.
                                    if (!particle.done && particle.fromRight) {
                                        particle.done = true;
                                        this.setSlotEnabled(particle.slot, false);
                                    }

                                    if (!particle.done) {
                                        // Slots 0 and 3 are already done at this point, so the
                                        // unchanged fallback target only covers slot indices not
                                        // listed below.
                                        int targetX = particle.targetX;
                                        int targetY = particle.targetY;
                                        particle.fromRight = true;
                                        if (particle.slot == 1) {
                                            targetX = this.path1Waypoints[5][0];
                                            targetY = this.path1Waypoints[5][1];
                                        } else if (particle.slot == 2) {
                                            targetX = this.path2Waypoints[5][0];
                                            targetY = this.path2Waypoints[5][1];
                                        } else if (particle.slot == 4) {
                                            targetX = this.path4Waypoints[5][0];
                                            targetY = this.path4Waypoints[5][1];
                                        } else if (particle.slot == 5) {
                                            targetX = this.path5Waypoints[5][0];
                                            targetY = this.path5Waypoints[5][1];
                                        }

                                        particle.targetX = targetX;
                                        particle.targetY = targetY;
                                    }
                                }
                            } else {
                                // Otherwise the particle moves toward its target by a fixed step
                                // on each axis separately, snapping to the target on an axis once
                                // the gap there is smaller than the step.
                                int targetY = particle.targetY;
                                int targetX = particle.targetX;
                                if (MathUtils.abs(particle.x - targetX) < MathUtils.abs(1)) {
                                    particle.x = targetX;
                                } else {
                                    if (particle.x > targetX) {
                                        particle.x -= MathUtils.abs(1);
                                    }

                                    if (particle.x < targetX) {
                                        particle.x += MathUtils.abs(1);
                                    }
                                }

                                if (MathUtils.abs(particle.y - targetY) < MathUtils.abs(1)) {
                                    particle.y = targetY;
                                } else {
                                    if (particle.y > targetY) {
                                        particle.y -= MathUtils.abs(1);
                                    }

                                    if (particle.y < targetY) {
                                        particle.y += MathUtils.abs(1);
                                    }
                                }
                            }
                        }

                        // Finished particles are counted on every pass, so remaining reflects the
                        // whole list once the loop reaches its end.
                        if (particle.done) {
                            --remaining;
                        }

                        if (remaining <= 0) {
                            this.phase = 2;
                            this.phaseTicks = 0;
                            this.enemies.clear();
                        }
                    }
                }
            } else if (this.phase == 2) {
                // Phase 2 lasts 50 ticks: an effect at the slot 6 center on every third frame for
                // the first 25 ticks, then at tick 45 one closing effect chosen by pendingAction.
                ++this.phaseTicks;
                if (this.phaseTicks <= 25 && GameCanvas.frameCounter % 3 == 0) {
                    this.addItem(141, MathUtils.nextInt(3), this.slotPositions[6][0] + this.cellSize / 2, this.slotPositions[6][1] - scrollOffset + this.cellSize / 2);
                }

                if (this.phaseTicks == 45) {
                    if (this.pendingAction == 0) {
                        this.addItem(208, 0, this.slotPositions[6][0] + this.cellSize / 2, this.slotPositions[6][1] - scrollOffset + this.cellSize / 2 + 10);
                    } else {
                        this.addItem(207, 0, this.slotPositions[6][0] + this.cellSize / 2 - 5, this.slotPositions[6][1] - scrollOffset + this.cellSize / 2);
                    }
                }

                if (this.phaseTicks == 50) {
                    this.phase = 3;
                    this.phaseTicks = 0;
                }
            } else if (this.phase == 3) {
                // At tick 1 the round is reset: slots go to null for a full rebuildReserves
                // listing, then new empty enabled slots get pendingUnit in slot 6 and fresh paths.
                // At tick 20 placing resumes with phase back at 0, ready for the next
                // onItemSelected.
                ++this.phaseTicks;
                if (this.phaseTicks == 1) {
                    this.slots = null;
                    this.rebuildReserves();
                    this.slots = new InventoryItem[7];
                    this.setSlotEnabled(-1, true);
                    this.setSlotUnit(6, this.pendingUnit);
                    this.pendingUnit = null;
                    this.computeSlotPaths();
                    this.enemies = new ObjectList();
                    this.pendingAction = -1;
                    this.hideSlots = false;
                }

                if (this.phaseTicks == 20) {
                    this.refreshSelection(true);
                    this.placing = true;
                    this.phase = 0;
                }
            }
        }

        // The hint is the unitNames entry for the tint of the slot 0 item; with slot 0 empty the
        // previous hint stays, and a failed lookup, such as a null array or an out-of-range tint,
        // shows "0".
        try {
            if (this.slots[0] == null) {
                return;
            }

            String[] units = unitNames;
            String unitName = units[this.slots[0].tint];
            this.hint = unitName;
        } catch (Exception e) {
            this.hint = "0";
        }

    }

    /**
     * Clears the buttons, then rebuilds them from the current selection through getInstance and
     * release.
     */
    public final void reset() {
        super.reset();
        this.effects.clear();
        this.release(this.getInstance());
        this.restoreState();
    }

    /**
     * Clips to the inner area and translates by the negative scroll offset so slots, grid,
     * particles and bar are drawn in content coordinates, then translates back for the inherited
     * drawItems and drawItem, the cursor and the touch buttons.
     */
    public final void draw(Canvas2 g) {
        super.draw(g);
        g.setClip(leftX, topY, innerWidth, innerHeight);
        g.translate(0, -this.panel.currentOffset);
        // Reserve items are drawn only while placing; the cell frames drawn next go over them.
        if (this.placing) {
            for(int i = 0; i < this.reserves.size(); ++i) {
                InventoryItem item;
                if ((item = (InventoryItem)this.reserves.get(i)) != null) {
                    int gridX = this.leftX + this.spacing;
                    int gridY = this.gridTop + this.borderWidth + this.spacing + this.headerGap;
                    // Entry i sits at column i % columns and row i / columns; with 5 columns,
                    // entry 7 is at column 2, row 1.
                    item.draw(g, gridX + i % this.columns * (this.cellSize + this.spacing), gridY + i / this.columns * (this.cellSize + this.spacing), this.cellSize, true, true);
                }
            }
        }

        // Frames cover rows × columns cells, so the grid shows at least two rows of frames even
        // with few entries.
        for(int row = 0; row < this.rows; ++row) {
            for(int column = 0; column < this.columns; ++column) {
                int cellX = this.leftX + this.spacing + column * (this.cellSize + this.spacing);
                int cellY = this.gridTop + this.borderWidth + this.spacing + this.headerGap + row * (this.cellSize + this.spacing);
                g.drawRegion(Hud.sprites[4], 0, 0, this.cellSize, this.cellSize, 0, cellX, cellY, 0);
            }
        }

        try {
            // The path colour cycles every 20 frames: frames 0 to 6, 7 to 12 and 13 to 19 each use
            // their own colour.
            if (GameCanvas.frameCounter % 20 < 7) {
                g.setColor(-16399358);
            } else if (GameCanvas.frameCounter % 20 < 13) {
                g.setColor(-12002232);
            } else {
                g.setColor(-10298782);
            }

            // Path lines are drawn only in phases 0 and 1, for each filled and enabled slot.
            // Segments join waypoints 0-1, 2-3 and 4-5, so four-point paths give two segments and
            // six-point paths three.
            if (this.phase < 2) {
                if (this.slots[0] != null && this.slotEnabled[0]) {
                    int x0 = this.path0Waypoints[0][0];
                    int y0 = this.path0Waypoints[0][1];
                    int x1 = this.path0Waypoints[1][0];
                    int y1 = this.path0Waypoints[1][1];
                    int x2 = this.path0Waypoints[2][0];
                    int y2 = this.path0Waypoints[2][1];
                    int x3 = this.path0Waypoints[3][0];
                    int y3 = this.path0Waypoints[3][1];
                    g.drawLine(x0, y0, x1, y1);
                    g.drawLine(x2, y2, x3, y3);
                }

                if (this.slots[1] != null && this.slotEnabled[1]) {
                    int x0 = this.path1Waypoints[0][0];
                    int y0 = this.path1Waypoints[0][1];
                    int x1 = this.path1Waypoints[1][0];
                    int y1 = this.path1Waypoints[1][1];
                    int x2 = this.path1Waypoints[2][0];
                    int y2 = this.path1Waypoints[2][1];
                    int x3 = this.path1Waypoints[3][0];
                    int y3 = this.path1Waypoints[3][1];
                    int x4 = this.path1Waypoints[4][0];
                    int y4 = this.path1Waypoints[4][1];
                    int x5 = this.path1Waypoints[5][0];
                    int y5 = this.path1Waypoints[5][1];
                    g.drawLine(x0, y0, x1, y1);
                    g.drawLine(x2, y2, x3, y3);
                    g.drawLine(x4, y4, x5, y5);
                }

                if (this.slots[2] != null && this.slotEnabled[2]) {
                    int x0 = this.path2Waypoints[0][0];
                    int y0 = this.path2Waypoints[0][1];
                    int x1 = this.path2Waypoints[1][0];
                    int y1 = this.path2Waypoints[1][1];
                    int x2 = this.path2Waypoints[2][0];
                    int y2 = this.path2Waypoints[2][1];
                    int x3 = this.path2Waypoints[3][0];
                    int y3 = this.path2Waypoints[3][1];
                    int x4 = this.path2Waypoints[4][0];
                    int y4 = this.path2Waypoints[4][1];
                    int x5 = this.path2Waypoints[5][0];
                    int y5 = this.path2Waypoints[5][1];
                    g.drawLine(x0, y0, x1, y1);
                    g.drawLine(x2, y2, x3, y3);
                    g.drawLine(x4, y4, x5, y5);
                }

                if (this.slots[3] != null && this.slotEnabled[3]) {
                    int x0 = this.path3Waypoints[0][0];
                    int y0 = this.path3Waypoints[0][1];
                    int x1 = this.path3Waypoints[1][0];
                    int y1 = this.path3Waypoints[1][1];
                    int x2 = this.path3Waypoints[2][0];
                    int y2 = this.path3Waypoints[2][1];
                    int x3 = this.path3Waypoints[3][0];
                    int y3 = this.path3Waypoints[3][1];
                    g.drawLine(x0, y0, x1, y1);
                    g.drawLine(x2, y2, x3, y3);
                }

                if (this.slots[4] != null && this.slotEnabled[4]) {
                    int x0 = this.path4Waypoints[0][0];
                    int y0 = this.path4Waypoints[0][1];
                    int x1 = this.path4Waypoints[1][0];
                    int y1 = this.path4Waypoints[1][1];
                    int x2 = this.path4Waypoints[2][0];
                    int y2 = this.path4Waypoints[2][1];
                    int x3 = this.path4Waypoints[3][0];
                    int y3 = this.path4Waypoints[3][1];
                    int x4 = this.path4Waypoints[4][0];
                    int y4 = this.path4Waypoints[4][1];
                    int x5 = this.path4Waypoints[5][0];
                    int y5 = this.path4Waypoints[5][1];
                    g.drawLine(x0, y0, x1, y1);
                    g.drawLine(x2, y2, x3, y3);
                    g.drawLine(x4, y4, x5, y5);
                }

                if (this.slots[5] != null && this.slotEnabled[5]) {
                    int x0 = this.path5Waypoints[0][0];
                    int y0 = this.path5Waypoints[0][1];
                    int x1 = this.path5Waypoints[1][0];
                    int y1 = this.path5Waypoints[1][1];
                    int x2 = this.path5Waypoints[2][0];
                    int y2 = this.path5Waypoints[2][1];
                    int x3 = this.path5Waypoints[3][0];
                    int y3 = this.path5Waypoints[3][1];
                    int x4 = this.path5Waypoints[4][0];
                    int y4 = this.path5Waypoints[4][1];
                    int x5 = this.path5Waypoints[5][0];
                    int y5 = this.path5Waypoints[5][1];
                    g.drawLine(x0, y0, x1, y1);
                    g.drawLine(x2, y2, x3, y3);
                    g.drawLine(x4, y4, x5, y5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(int i = 0; i < this.slotPositions.length; ++i) {
            int slotX = this.slotPositions[i][0];
            int slotY = this.slotPositions[i][1];
            if (this.slots != null && !this.hideSlots && this.slots[i] != null) {
                this.slots[i].draw(g, slotX, slotY, this.cellSize, true, true);
            }

            // An empty slot 4 or 5 shows one half of the i_tab_lvup image, the lower half for slot
            // 4 and the upper half for slot 5, drawn at the cell's center point.
            if ((i == 4 || i == 5) && this.slots[i] == null) {
                int frame = 1;
                if (i == 5) {
                    frame = 0;
                }

                Bitmap lvupImage;
                if ((lvupImage = Hud.loadImage("/interface/", "i_tab_lvup")) != null) {
                    g.drawRegion(lvupImage, 0, frame * (Bitmap.heightOf(lvupImage.source) / 2), Bitmap.widthOf(lvupImage.source), Bitmap.heightOf(lvupImage.source) / 2, 0, slotX + this.cellSize / 2, slotY + this.cellSize / 2, 3);
                }
            }

            // The frame sprite goes on every slot last, over its item or placeholder.
            g.drawRegion(Hud.sprites[4], 0, 0, this.cellSize, this.cellSize, 0, slotX, slotY, 0);
        }

        // cursorMode 0: cursor on the slots, 1: cursor in the reserve grid
        if (GameScreen2.isState((byte)1)) {
            if (this.focusArea == 0) {
                // The cursor frame position is stored in cursorX and cursorY so refreshSelection,
                // onDismiss and drawCursor can use it after this draw.
                int index;
                if ((index = this.slotIndex) >= 0 && index <= this.slotPositions.length) {
                    this.cursorX = this.slotPositions[index][0];
                    this.cursorY = this.slotPositions[index][1];
                    g.drawImage(Hud.frameImage, this.cursorX, this.cursorY, 0);
                }
            } else if (this.focusArea == 1) {
                int columns = this.columns;
                int index;
                if ((index = this.reserveIndex) >= 0) {
                    int column = index % columns;
                    int row = index / columns;
                    this.cursorX = this.leftX + this.spacing + column * (this.cellSize + this.spacing);
                    this.cursorY = this.gridTop + this.borderWidth + this.spacing + row * (this.cellSize + this.spacing) + this.headerGap;
                    g.drawImage(Hud.frameImage, this.cursorX, this.cursorY, 0);
                }
            }
        }

        try {
            // Particles are drawn only after their delay and until done, with the frame taken from
            // animFrames by tickCount.
            for(int i = 0; i < this.enemies.size(); ++i) {
                Particle particle = (Particle)this.enemies.get(i);
                if (particle != null && !particle.done && particle.tickCount > particle.delayTicks && particle.sprite != null) {
                    byte frame = this.animFrames[particle.tickCount % this.animFrames.length];
                    particle.sprite.draw(frame, particle.x, particle.y, 0, 3, g);
                }
            }
        } catch (Exception e) {
        }

        // Hint caption and strength bar share the gridTop line, the caption at the left and the
        // bar at the right.
        Hud.drawCaption(g, this.hint, Font.defaultFont, Hud.scrollSprite, 0, this.textX, this.gridTop, 0, 0);
        // The bar is 50 pixels wide at the right edge; fill is barValue * 50 / 100 clamped to
        // 0..50, so a value of 60 fills 30 pixels, and the fill colour changes at 30 and at 60.
        int barX = this.leftX + this.innerWidth - 50 - this.spacing;
        int barY = this.gridTop + 1;
        g.setColor(-8948105);
        g.fillRect(barX, barY, 50, this.borderWidth);
        if (this.barValue > 0) {
            int fillWidth = this.barValue * 50 / 100;
            if (fillWidth <= 0) {
                fillWidth = 0;
            } else if (fillWidth > 50) {
                fillWidth = 50;
            }

            if (this.barValue < 30) {
                g.setColor(-4592711);
            } else if (this.barValue < 60) {
                g.setColor(-10298782);
            } else {
                g.setColor(-8329666);
            }

            g.fillRect(barX, barY, fillWidth, this.borderWidth);
        }

        // The effects and the detail panel are placed in screen space.
        g.translate(0, this.panel.currentOffset);
        // Back in screen space, the inherited drawItems runs, then drawItem for the selected item
        // at buttonX, buttonY.
        this.drawItems(g);
        this.drawItem(g, this.selected, this.buttonX, this.buttonY, 0);
        GameCanvas.resetClip(g);
        if (this.placing && GameScreen2.isState((byte)1)) {
            // drawCursor gets the scroll offset because cursorX and cursorY are content
            // coordinates.
            drawCursor(g, this.focusArea, this.cursorX, this.cursorY, this.topY, this.innerHeight, this.cellSize, this.panel.currentOffset);
        }

        // Touch buttons are drawn only on pointer devices while no menu is open and no message is
        // queued.
        if (GameCanvas.hasPointerEvents && this.effects != null && GameCanvas.canOpenMenu() && GameCanvas.messageBox.subMenus.size() <= 0) {
            for(int i = 0; i < this.effects.size(); ++i) {
                Button button = (Button)this.effects.get(i);
                button.draw(g, button.x, button.y);
            }
        }

    }

    /**
     * Each filled slot among 0 to 5 gets ammoCount 20; slots 0 to 4 add it to totalStrength while
     * slot 5 adds nothing, so the sum runs from 0 to 100 in steps of 20, and items in slots 0, 1
     * and 2 give 60.
     */
    private void computeStrength() {
        this.totalStrength = 0;

        for(int i = 0; i < this.slots.length - 1; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].ammoCount = 20;
                if (i < 4) {
                    this.totalStrength += this.slots[i].ammoCount;
                } else if (i == 4) {
                    this.totalStrength += this.slots[i].ammoCount;
                }
            }
        }

    }

    /**
     * Key navigation while placing and while GameScreen2 is in state 1; each handled direction key
     * is cleared so it acts once, and any move refreshes the selection with scrolling.
     */
    public final void activate() {
        super.activate();
        if (this.placing) {
            boolean moved = false;
            if (GameScreen2.isState((byte)1)) {
                // Column and row come from reserveIndex before any move in this call.
                int column = this.reserveIndex % this.columns;
                int row = this.reserveIndex / this.columns;
                // Among the slots, direction 2 steps to the lower index and direction 0 to the
                // higher one, within the top row 0 to 3 and the pair 4 to 5; slot 6 does not move
                // sideways. Stepping below slot 0 gives -1 and switches GameScreen2 to state 0.
                if (this.focusArea == 0) {
                    if (GameCanvas.isDirectionPressed(2)) {
                        if (this.slotIndex != 6 && this.slotIndex != 4) {
                            --this.slotIndex;
                            if (this.slotIndex < 0) {
                                this.slotIndex = -1;
                                GameScreen2.setState((byte)0);
                            }
                        }

                        GameCanvas.clearDirectionKey(2);
                        moved = true;
                    } else if (GameCanvas.isDirectionPressed(0)) {
                        if (this.slotIndex != 6 && this.slotIndex != 3 && this.slotIndex != 5) {
                            ++this.slotIndex;
                        }

                        GameCanvas.clearDirectionKey(0);
                        moved = true;
                    } else if (GameCanvas.isDirectionPressed(1)) {
                        // Direction 1 moves from slot 4 or 5 to slot 6 and from slot 6 to slot 0;
                        // in the top row it stays.
                        if (this.slotIndex != 4 && this.slotIndex != 5) {
                            if (this.slotIndex == 6) {
                                this.slotIndex = 0;
                            }
                        } else {
                            this.slotIndex = 6;
                        }

                        GameCanvas.clearDirectionKey(1);
                        moved = true;
                    } else if (GameCanvas.isDirectionPressed(3)) {
                        // Direction 3 moves from the top row to slot 6, from 6 to 4, and from 4 or
                        // 5 into the grid at entry 0.
                        if (this.slotIndex < 4) {
                            this.slotIndex = 6;
                        } else if (this.slotIndex == 6) {
                            this.slotIndex = 4;
                        } else if (this.slotIndex == 4 || this.slotIndex == 5) {
                            this.focusArea = 1;
                            this.reserveIndex = 0;
                        }

                        GameCanvas.clearDirectionKey(3);
                        moved = true;
                    }
                } else if (this.focusArea == 1) {
                    // In the grid, direction 2 at column 0 switches GameScreen2 to state 0, and
                    // direction 1 on the first row returns the cursor to slot 4.
                    if (GameCanvas.isDirectionPressed(2)) {
                        if (column > 0) {
                            --this.reserveIndex;
                        } else {
                            GameScreen2.setState((byte)0);
                        }

                        GameCanvas.clearDirectionKey(2);
                        moved = true;
                    } else if (GameCanvas.isDirectionPressed(0)) {
                        // Moving along a row stops at the last column even past the last entry;
                        // refreshSelection then falls back to the last entry if the one at
                        // reserveIndex is null.
                        if (column < this.columns - 1) {
                            ++this.reserveIndex;
                        }

                        GameCanvas.clearDirectionKey(0);
                        moved = true;
                    } else if (GameCanvas.isDirectionPressed(1)) {
                        if (row > 0) {
                            this.reserveIndex -= this.columns;
                        } else {
                            this.slotIndex = 4;
                            this.focusArea = 0;
                        }

                        GameCanvas.clearDirectionKey(1);
                        moved = true;
                    } else if (GameCanvas.isDirectionPressed(3)) {
                        // -1 is handled first; otherwise down moves a full row while one remains,
                        // which can also land past the last entry.
                        if (this.reserveIndex == -1) {
                            this.reserveIndex = 0;
                        } else if (row < this.rows - 1) {
                            this.reserveIndex += this.columns;
                        }

                        GameCanvas.clearDirectionKey(3);
                        moved = true;
                    }
                }

                if (moved) {
                    this.refreshSelection(true);
                }
            }

        }
    }

    /**
     * Touch handling while placing: the scroll panel updates, buttons update unless a message
     * sub-menu is open, and a tap inside the inner area makes the tapped slot or grid entry the
     * selection and puts GameScreen2 into state 1.
     */
    public final void updateWidgets() {
        super.updateWidgets();
        if (this.placing) {
            this.panel.update();
            if (GameCanvas.messageBox.subMenus.size() <= 0 && this.effects != null) {
                for(int i = 0; i < this.effects.size(); ++i) {
                    ((Button)this.effects.get(i)).update();
                }
            }

            if (GameCanvas.isTapInRect(this.leftX, this.topY, this.innerWidth, this.innerHeight)) {
                for(int i = 0; i < this.slotPositions.length; ++i) {
                    if (GameCanvas.isTouchInRect(this.slotPositions[i][0], this.slotPositions[i][1], this.cellSize, this.cellSize, 0)) {
                        this.focusArea = 0;
                        if (this.slotIndex != i) {
                            this.slotIndex = i;
                        }

                        this.refreshSelection(false);
                        if (!GameScreen2.isState((byte)1)) {
                            GameScreen2.setState((byte)1);
                        }
                    }
                }

                // Turns the touch point into a grid index with a pitch of cellSize+spacing, adding
                // the scroll offset to reach content space. With pitch 28 and 5 columns, a touch
                // 60 pixels right of leftX and 30 below the grid's first cell gives column 2, row
                // 1, index 7. Integer division truncates toward zero, so a point less than one
                // pitch above the grid still maps to row 0.
                int touchedIndex = (GameCanvas.touchX[0] - this.leftX) / (this.cellSize + this.spacing) + (GameCanvas.touchY[0] - (this.gridTop + this.borderWidth + this.spacing + this.headerGap) + this.panel.currentOffset) / (this.cellSize + this.spacing) * this.columns;
                int count = this.reserves.size();
                // Only indices of listed entries change the focus; as it is checked after the
                // slots, a grid hit replaces a slot hit from the same tap.
                if (touchedIndex >= 0 && touchedIndex < count) {
                    this.focusArea = 1;
                    if (this.reserveIndex != touchedIndex) {
                        this.reserveIndex = touchedIndex;
                    }

                    this.refreshSelection(false);
                    if (!GameScreen2.isState((byte)1)) {
                        GameScreen2.setState((byte)1);
                    }
                }

            }
        }
    }

    /**
     * Rebuilds the selection and its buttons from focusArea and the cursor indices, after closing
     * messages of kind 2 and clearing the old buttons with release(null).
     */
    private void refreshSelection(boolean scroll) {
        GameCanvas.messageBox.closeKind((byte)2);
        this.restoreState();
        this.release((ObjectList)null);
        // With no reserves the grid cannot hold the focus, so it moves to the slots.
        if (this.reserves.size() <= 0) {
            this.focusArea = 0;
        }

        if (this.focusArea == 0) {
            // A slotIndex of -1 leaves selected as it was.
            if (this.slotIndex >= 0 && this.slotIndex < this.slots.length) {
                this.selected = this.slots[this.slotIndex];
            }

            this.release(this.getInstance());
        } else if (this.focusArea == 1) {
            // If the entry at reserveIndex is null the index falls back to the last entry, and a
            // negative result is raised to 0 before the entry is read again.
            this.selected = (InventoryItem)this.reserves.get(this.reserveIndex);
            if (this.selected == null) {
                this.reserveIndex = this.reserves.size() - 1;
            }

            if (this.reserveIndex <= 0) {
                this.reserveIndex = 0;
            }

            this.selected = (InventoryItem)this.reserves.get(this.reserveIndex);
            this.release(this.getInstance());
        }

        // cursorY is the value set by the last draw or by onItemSelected, so the scroll target
        // follows where the cursor was last placed.
        if (scroll) {
            this.panel.setTargetOffset(this.cursorY - this.innerHeight);
        }

    }

    /**
     * Builds a new button list for the current selection without changing any slot; release lays
     * it out, and onRelease action 1 shows it in the overlay.
     */
    private ObjectList getInstance() {
        ObjectList buttons = new ObjectList();
        if (GameCanvas.currentScreen == null) {
            return buttons;
        } else {
            boolean showActions = true;
            // The center slot 6 never offers the per-item buttons.
            if (this.focusArea == 0 && this.slotIndex == 6) {
                showActions = false;
            }

            if (showActions) {
                if (this.selected != null) {
                    if (this.focusArea == 0) {
                        // A selected slot item offers backIcon.
                        buttons.add(backIcon);
                    } else if (this.focusArea == 1) {
                        // A reserve entry offers the button for its kind only while a matching
                        // slot is free: spawnIcon needs an empty slot among 0 to 3, guardIcon an
                        // empty slot 4, trapIcon an empty slot 5.
                        if (Potion.isEquipKind(this.selected.category)) {
                            boolean hasFreeSlot = false;

                            for(int i = 0; i < 4; ++i) {
                                if (this.slots[i] == null) {
                                    hasFreeSlot = true;
                                    break;
                                }
                            }

                            if (hasFreeSlot) {
                                buttons.add(spawnIcon);
                            }
                        } else if (Potion.isKindTwentyNine(this.selected.category)) {
                            if (this.slots[4] == null) {
                                buttons.add(guardIcon);
                            }
                        } else if (Potion.isKindThirty(this.selected.category) && this.slots[5] == null) {
                            buttons.add(trapIcon);
                        }
                    }
                }

                this.listView.targetOffset = 0;
            }

            // fullIcon is added once whenever any slot among 0 to 5 is filled, even when the
            // per-item buttons were left out.
            for(int i = 0; i < this.slots.length - 1; ++i) {
                if (this.slots[i] != null) {
                    buttons.add(fullIcon);
                    return buttons;
                }
            }

            return buttons;
        }
    }

    /**
     * Places the detail panel to the right of and below the cursor frame, using itemWidth and the
     * frame and cell sprite sizes.
     */
    public final void onDismiss() {
        super.onDismiss();
        if (this.selected != null) {
            this.updateCursor(this.selected.panelHeight, 2);
        }

        this.setPosition(this.cursorX + itemWidth + itemWidth / 2, this.cursorY + Bitmap.heightOf(Hud.frameImage.source) - 5 + Bitmap.widthOf(Hud.sprites[4].source) + this.cellSize / 2);
    }

    /**
     * Lays out the given buttons: more than layoutMode-1 of them collapse into sideButton, fewer
     * are laid out one by one, and null only clears.
     */
    public final void release(ObjectList buttons) {
        this.firstWidget = null;
        this.thirdWidget = null;
        this.effects.clear();
        if (buttons != null) {
            if (buttons.size() > ListMenu.layoutMode - 1) {
                if (GameCanvas.hasPointerEvents) {
                    this.sideButton = layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, -12, this.sideButton, 1, layoutMode - 1, 1);
                    this.effects.add(this.listView);
                } else {
                    this.thirdWidget = this.sideButton;
                }
            } else {
                // effects becomes the caller's own list, so a later release clears that list as
                // well.
                this.effects = buttons;

                for(int i = 0; i < this.effects.size(); ++i) {
                    Button button = (Button)this.effects.get(i);
                    int position = 0;
                    // The first button takes layout position 0 and every later one position 2.
                    if (i > 0) {
                        position = 2;
                    }

                    if (GameCanvas.hasPointerEvents) {
                        layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, -12, button, position, layoutMode - 1, this.effects.size());
                    } else {
                        // Without pointer events the first three buttons go to firstWidget,
                        // thirdWidget and secondWidget in that order, and any further button gets
                        // no widget.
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
            }
        }

    }

    /**
     * Handles button actions 1 to 6, then passes every action on to super.onRelease.
     */
    public final void onRelease(int action, int value) {
        switch(action) {
            case 1: {
                ObjectList buttons = this.getInstance();
                GameCanvas.overlayLayer.show(buttons, Ids.upgrade);
                break;
            }
            case 2:
                // Needs totalStrength above 0 and a filled slot among 0 to 3; it builds a question
                // from the first such slot's name, the strength as a percentage and whether slot 5
                // is filled, then shows it with the slot 0 to 5 items and a confirm button.
                if (this.totalStrength > 0) {
                    String unitName = "";
                    boolean hasTrap = false;

                    for(int i = 0; i < 4; ++i) {
                        if (this.slots[i] != null) {
                            unitName = this.slots[i].name;
                            break;
                        }
                    }

                    if (!unitName.equals("")) {
                        if (this.slots[5] != null) {
                            hasTrap = true;
                        }

                        String message = new StringBuffer().append(Ids.upgrade).append(" ").append(unitName).append(" ").append(Ids.with).append(" ").append(Ids.successRate).append(" ").append(this.totalStrength).append("%, ").append(hasTrap ? Ids.has : Ids.hasNot).append(" ").append(Potion.pendingName).append("?  ").toString();
                        ObjectList units = new ObjectList();

                        for(int i = 0; i < this.slots.length - 1; ++i) {
                            if (this.slots[i] != null) {
                                units.add(this.slots[i]);
                            }
                        }

                        ObjectList options = new ObjectList();
                        options.add(GameCanvas.messageBox.confirmButton);
                        GameCanvas.showChoiceMenu(message, units, options);
                    }
                }
                break;
            case 3:
                if (this.slots != null && this.selected != null) {
                    // Clears slot 6 and puts the selected item into the first empty slot among 0
                    // to 3, lowering its quantity first so the slot copy carries the reduced
                    // count; with no empty slot only slot 6 is cleared.
                    this.setSlotUnit(6, null);

                    for(int i = 0; i < 4; ++i) {
                        if (this.slots[i] == null) {
                            --this.selected.quantity;
                            this.setSlotUnit(i, this.selected);
                            if (this.selected.quantity == 0) {
                                this.reserves.remove(this.selected);
                            }

                            // rebuildReserves recounts from Config.itemList, computeStrength
                            // includes the new slot, refreshSelection rebuilds the buttons, and
                            // break keeps the placement to one slot.
                            this.rebuildReserves();
                            this.computeStrength();
                            this.refreshSelection(false);
                            break;
                        }
                    }

                    this.setSlotUnit(6, null);
                }
                break;
            case 4:
                // Slot 4 is filled only when it is empty; reserves are not rebuilt here, so the
                // grid shows the selected entry with its lowered quantity.
                if (this.slots != null && this.selected != null && this.slots[4] == null) {
                    --this.selected.quantity;
                    this.setSlotUnit(4, this.selected);
                    this.computeStrength();
                    this.refreshSelection(false);
                }
                break;
            case 5:
                // Slot 6 is cleared in every case, then slot 5 is filled the same way as slot 4.
                if (this.slots != null && this.selected != null) {
                    this.setSlotUnit(6, null);
                    if (this.slots[5] == null) {
                        --this.selected.quantity;
                        this.setSlotUnit(5, this.selected);
                        this.computeStrength();
                        this.refreshSelection(false);
                    }
                }
                break;
            case 6:
                if (this.slots != null) {
                    // Removal works on the slot under the cursor: the reserve entry with the same
                    // itemId and hidden flag gets one back, then the slot is emptied and the
                    // reserves recounted.
                    if (this.selected != null && this.focusArea == 0 && this.slotIndex >= 0) {
                        if (this.slots[this.slotIndex] != null) {
                            for(int i = 0; i < this.reserves.size(); ++i) {
                                InventoryItem item;
                                if ((item = (InventoryItem)this.reserves.get(i)) != null && item.itemId == this.slots[this.slotIndex].itemId && item.hidden == this.slots[this.slotIndex].hidden) {
                                    ++item.quantity;
                                    this.setSlotUnit(this.slotIndex, null);
                                    this.computeStrength();
                                    break;
                                }
                            }

                            this.setSlotUnit(this.slotIndex, null);
                            this.rebuildReserves();
                            this.computeStrength();
                        }

                        // When slots 0 to 3 end up empty the round restarts: reserves are listed
                        // in full with slots set to null, then new empty enabled slots replace the
                        // old ones, which also empties slots 4 to 6.
                        boolean allEmpty = true;

                        for(int i = 0; i < 4; ++i) {
                            if (this.slots[i] != null) {
                                allEmpty = false;
                            }
                        }

                        if (allEmpty) {
                            this.slots = null;
                            this.rebuildReserves();
                            this.slots = new InventoryItem[7];
                            this.setSlotEnabled(-1, true);
                        }
                    }

                    this.refreshSelection(false);
                }
                break;
            default:
                break;
        }

        super.onRelease(action, value);
    }

    // Waypoints leading from each slot to the center slot
    private void computeSlotPaths() {
        // All points are content coordinates. For slot 0, waypoint 0 is the bottom centre of slot
        // 0, waypoint 1 lies straight below it one pixel under the mid height of slot 6, and
        // waypoint 3 is the left edge of slot 6 at mid height; slot 3 mirrors this to the right
        // edge.
        int path0Length = 4;
        this.path0Waypoints = new int[4][2];
        this.path0Waypoints[0][0] = this.slotPositions[0][0] + this.cellSize / 2;
        this.path0Waypoints[0][1] = this.slotPositions[0][1] + this.cellSize;
        this.path0Waypoints[1][0] = this.slotPositions[0][0] + this.cellSize / 2;
        this.path0Waypoints[1][1] = this.slotPositions[6][1] + this.cellSize / 2 + 1;
        this.path0Waypoints[2][0] = this.slotPositions[0][0] + this.cellSize / 2;
        this.path0Waypoints[2][1] = this.slotPositions[6][1] + this.cellSize / 2;
        this.path0Waypoints[3][0] = this.slotPositions[6][0];
        this.path0Waypoints[3][1] = this.slotPositions[6][1] + this.cellSize / 2;
        int path1Length = 6;
        this.path1Waypoints = new int[6][2];
        // For slots 1 and 2, waypoint 1 is halfway down the gap under the top row, waypoint 3 is
        // above the centre of slot 6 at that height, and waypoint 5 is on the top edge of slot 6.
        this.path1Waypoints[0][0] = this.slotPositions[1][0] + this.cellSize / 2;
        this.path1Waypoints[0][1] = this.slotPositions[1][1] + this.cellSize;
        this.path1Waypoints[1][0] = this.slotPositions[1][0] + this.cellSize / 2;
        this.path1Waypoints[1][1] = this.slotPositions[1][1] + this.cellSize + this.spacing2 / 2;
        this.path1Waypoints[2][0] = this.slotPositions[1][0] + this.cellSize / 2;
        this.path1Waypoints[2][1] = this.slotPositions[1][1] + this.cellSize + this.spacing2 / 2 - 1;
        this.path1Waypoints[3][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path1Waypoints[3][1] = this.slotPositions[1][1] + this.cellSize + this.spacing2 / 2 - 1;
        this.path1Waypoints[4][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path1Waypoints[4][1] = this.slotPositions[1][1] + this.cellSize + this.spacing2 / 2;
        this.path1Waypoints[5][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path1Waypoints[5][1] = this.slotPositions[6][1];
        int path2Length = 6;
        this.path2Waypoints = new int[6][2];
        this.path2Waypoints[0][0] = this.slotPositions[2][0] + this.cellSize / 2;
        this.path2Waypoints[0][1] = this.slotPositions[2][1] + this.cellSize;
        this.path2Waypoints[1][0] = this.slotPositions[2][0] + this.cellSize / 2;
        this.path2Waypoints[1][1] = this.slotPositions[2][1] + this.cellSize + this.spacing2 / 2;
        this.path2Waypoints[2][0] = this.slotPositions[2][0] + this.cellSize / 2;
        this.path2Waypoints[2][1] = this.slotPositions[2][1] + this.cellSize + this.spacing2 / 2;
        this.path2Waypoints[3][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path2Waypoints[3][1] = this.slotPositions[2][1] + this.cellSize + this.spacing2 / 2;
        this.path2Waypoints[4][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path2Waypoints[4][1] = this.slotPositions[2][1] + this.cellSize + this.spacing2 / 2;
        this.path2Waypoints[5][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path2Waypoints[5][1] = this.slotPositions[6][1];
        int path3Length = 4;
        this.path3Waypoints = new int[4][2];
        this.path3Waypoints[0][0] = this.slotPositions[3][0] + this.cellSize / 2;
        this.path3Waypoints[0][1] = this.slotPositions[3][1] + this.cellSize;
        this.path3Waypoints[1][0] = this.slotPositions[3][0] + this.cellSize / 2;
        this.path3Waypoints[1][1] = this.slotPositions[6][1] + this.cellSize / 2;
        this.path3Waypoints[2][0] = this.slotPositions[3][0] + this.cellSize / 2;
        this.path3Waypoints[2][1] = this.slotPositions[6][1] + this.cellSize / 2;
        this.path3Waypoints[3][0] = this.slotPositions[6][0] + this.cellSize;
        this.path3Waypoints[3][1] = this.slotPositions[6][1] + this.cellSize / 2;
        int path4Length = 6;
        this.path4Waypoints = new int[6][2];
        // Slots 4 and 5 start on their own top edge, rise half of footerGap, cross to above the
        // centre of slot 6, and end on its bottom edge at waypoint 5. Waypoints 2 and 4 repeat a
        // neighbour or sit one pixel off it and only start drawn segments.
        this.path4Waypoints[0][0] = this.slotPositions[4][0] + this.cellSize / 2;
        this.path4Waypoints[0][1] = this.slotPositions[4][1];
        this.path4Waypoints[1][0] = this.slotPositions[4][0] + this.cellSize / 2;
        this.path4Waypoints[1][1] = this.slotPositions[4][1] - this.footerGap / 2;
        this.path4Waypoints[2][0] = this.slotPositions[4][0] + this.cellSize / 2;
        this.path4Waypoints[2][1] = this.slotPositions[4][1] - this.footerGap / 2;
        this.path4Waypoints[3][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path4Waypoints[3][1] = this.slotPositions[4][1] - this.footerGap / 2;
        this.path4Waypoints[4][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path4Waypoints[4][1] = this.slotPositions[4][1] - this.footerGap / 2;
        this.path4Waypoints[5][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path4Waypoints[5][1] = this.slotPositions[6][1] + this.cellSize;
        int path5Length = 6;
        this.path5Waypoints = new int[6][2];
        this.path5Waypoints[0][0] = this.slotPositions[5][0] + this.cellSize / 2;
        this.path5Waypoints[0][1] = this.slotPositions[5][1];
        this.path5Waypoints[1][0] = this.slotPositions[5][0] + this.cellSize / 2;
        this.path5Waypoints[1][1] = this.slotPositions[5][1] - this.footerGap / 2;
        this.path5Waypoints[2][0] = this.slotPositions[5][0] + this.cellSize / 2;
        this.path5Waypoints[2][1] = this.slotPositions[5][1] - this.footerGap / 2 + 1;
        this.path5Waypoints[3][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path5Waypoints[3][1] = this.slotPositions[5][1] - this.footerGap / 2 + 1;
        this.path5Waypoints[4][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path5Waypoints[4][1] = this.slotPositions[5][1] - this.footerGap / 2;
        this.path5Waypoints[5][0] = this.slotPositions[6][0] + this.cellSize / 2;
        this.path5Waypoints[5][1] = this.slotPositions[6][1] + this.cellSize;
    }

    /**
     * Starts the animation for a confirmed choice: the cursor moves to slot 6 with scrolling,
     * placing turns off so update runs phase 0 on the next tick, and the result and unit are kept
     * for phases 2 and 3.
     */
    public final void onItemSelected(int result, InventoryItem unit) {
        this.pendingAction = result;
        this.focusArea = 0;
        this.slotIndex = 6;
        this.cursorX = this.slotPositions[this.slotIndex][0];
        this.cursorY = this.slotPositions[this.slotIndex][1];
        this.selected = null;
        this.refreshSelection(true);
        this.placing = false;
        this.phase = 0;
        this.phaseTicks = 0;
        this.pendingUnit = unit;
    }

    static {
        Static.regClass(19);
        initStatics();
    }

    public static void initStatics() {
    }

    /**
     * Resets every static field of the class to null.
     */
    public static void clearStatics() {
        fullIcon = null;
        spawnIcon = null;
        backIcon = null;
        guardIcon = null;
        trapIcon = null;
        unitNames = null;
    }
}
