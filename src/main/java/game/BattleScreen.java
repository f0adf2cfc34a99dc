/*
 * Runs a slot-filling screen with seven slots. The four top slots (0–3) take needsTarget items,
 * and startBattle puts its unit into slot 0. The menu offers slot 4 for sticky items and slot 5
 * for timed items. Slot 6 is centred between the top row and slots 4–5 and shows a unit. Below the
 * slots, a scrollable inventory grid lists copies of Player.bagItems, filtered against what the
 * slots already hold. Keys, pointer presses and onPointerPress actions move the selection and move
 * items between the grid and the slots. After each change, rebuildInventory, recalcPower and
 * refresh bring the grid, the power value and the menu widgets back in line. onCellChanged clears
 * ready and starts a four-phase animation driven by tick: particles travel from each filled slot
 * along precomputed paths into slot 6, a result effect plays, and the slots are emptied with the
 * new unit placed in slot 6. While ready is false, handleKeys and handlePointer skip their own
 * handling and draw leaves out the inventory items.
 */
package game;

public final class BattleScreen extends MenuPanel {
  /**
   * Scroll state for the content area; its current offset is subtracted from slot and grid y
   * positions in hit tests and effect placement, and draw translates the canvas by it.
   */
  private ScrollPhysics scroller;
  /**
   * MenuItem widgets shown and hit-tested while the pointer is enabled; setMenuPanel either clears
   * this list or replaces it with the list it is given, so it can be the very object buildMenu
   * returned.
   */
  private ItemList effects = new ItemList((byte)0);
  /**
   * Menu entries that buildMenu picks from; clears sets all of them to null.
   */
  public static MenuItem iconFilled;
  public static MenuItem iconEmpty;
  public static MenuItem iconMove;
  public static MenuItem iconHeal;
  public static MenuItem iconUpgrade;
  /**
   * Inventory grid size, set by updateLayout: columns comes from perRow, and rows is the number of
   * rows the inventory needs, never fewer than 2.
   */
  private int columns;
  private int rows;
  /**
   * Used both as the horizontal gap between the top-row slot cells and as an extra vertical offset
   * between the footer and the first inventory row.
   */
  private int rowOffset;
  /**
   * Width of HudPanel.images[4], the frame drawn over each cell; every slot and grid cell is a
   * square with this side.
   */
  private int cellSize;
  private int panelGap;
  private int slotGap;
  /**
   * Top-left of the status caption and power bar; the inventory grid starts footerHeight + padding
   * + rowOffset below infoY.
   */
  private int infoX;
  private int infoY;
  private int footerHeight;
  /**
   * Sum of slot chances from recalcPower, 0 to 100; shownPower trails it in tick so the bar
   * animates.
   */
  private int power = 0;
  private int shownPower;
  /**
   * Top-left of the highlighted cell in content coordinates. draw and onCellChanged write it;
   * refresh reads it for the scroll target and handleDrag reads it to place the cursor.
   */
  private int cursorX;
  private int cursorY;
  /**
   * Index into slots (0–6) while focusMode is 0, or -1 after moving left past slot 0;
   * selectedInvIndex is the grid index while focusMode is 1.
   */
  private int selectedSlot;
  private int selectedInvIndex;
  /**
   * Animation step that tick runs while ready is false: 0 spawns particles, 1 moves them, 2 plays
   * the result effects and 3 restores the slots. It returns to 0 when ready is set again.
   */
  private int phase;
  /**
   * Result passed to onCellChanged; 0 selects one closing effect in phase 2 and any other value
   * selects the other, while -1 marks no pending result.
   */
  private int pendingResult;
  private ItemList inventory = new ItemList((byte)0);
  private GameItem selected;
  /**
   * False only between onCellChanged and the end of phase 3; while false, key and pointer input is
   * ignored and the inventory items are not drawn.
   */
  private boolean ready = true;
  /**
   * Set from phase 0 until phase 3, so the slot units are hidden while their particles travel.
   */
  private boolean hideUnits = false;
  /**
   * Indexed by the icon of the item in slot 0 to produce statusText.
   */
  public static String[] unitNames;
  private String statusText = "";
  /**
   * Top-left of each of the seven slots in content coordinates; filled once in the constructor and
   * used as the source for buildPaths.
   */
  private int[][] slotPositions;
  /**
   * Slot contents, each a level-1 copy made by setSlot. Index 6 is excluded from recalcPower, from
   * particle spawning and from the confirmation item list. The array is briefly null inside phase
   * 3 and onPointerPress so that rebuildInventory lists every category.
   */
  private GameItem[] slots;
  /**
   * Per-slot flag that keeps a filled slot's path lines visible; a particle clears it when it
   * reaches the end of its path. Allocated on the first setSlotActive call.
   */
  private boolean[] slotActive;
  /**
   * Path points for each slot, built by buildPaths. The paths for slots 0 and 3 hold four points
   * and the others six. Particles visit points 0, 1, 3 and then 5, while draw joins 0–1, 2–3 and
   * 4–5, so points 2 and 4 only shape the drawn lines.
   */
  private int[][] pathSlot0;
  private int[][] pathSlot1;
  private int[][] pathSlot2;
  private int[][] pathSlot3;
  private int[][] pathSlot4;
  private int[][] pathSlot5;
  /**
   * Particles of the running animation, rebuilt in phase 0 and cleared when all of them finish.
   */
  private ItemList movers;
  /**
   * Sprite frame sequence for particles, indexed by each particle's timer modulo its length of
   * ten.
   */
  private byte[] frameCycle = { (byte)0, (byte)0, (byte)1, (byte)1, (byte)2, (byte)2, (byte)1, (byte)1, (byte)2, (byte)2 };
  /**
   * Ticks elapsed in phase 2 or 3, reset to 0 on entering each of them.
   */
  private int phaseTicks = 0;
  /**
   * Unit given to onCellChanged; it is put into slot 6 on the first tick of phase 3 and then
   * dropped.
   */
  private GameItem pendingUnit;

  static {
    Static.regClass(19);
    // cinitclone has an empty body, so this call changes nothing.
    cinitclone();
  }

  /**
   * Sets fixed gaps, places the seven slots and builds their paths before the first layout and
   * refresh. Slots start empty, and slotActive stays unallocated until the first setSlotActive
   * call.
   */
  public BattleScreen(String title) {
    super.showHeader = true;
    super.iconIndex = 7;
    super.align = 8;
    this.title = title;
    scroller = new ScrollPhysics(contentX, contentY, contentWidth, contentHeight, 10);
    cellSize = Image.getWidth(HudPanel.images[4].handle);
    rowOffset = 4;
    panelGap = 15;
    slotGap = 10;
    footerHeight = 5;
    int slotCount = 7;
    slotPositions = new int[7][2];
    slots = new GameItem[7];
    // baseX centres one cell, and gridX centres four cells with three rowOffset gaps. Example:
    // contentX 0, contentWidth 176, cellSize 24 and rowOffset 4 give gridX (176 - 112 + 4) / 2 =
    // 34. Slots 0–3 then sit at x 34, 62, 90 and 118, slots 4 and 5 at 62 and 90 below slots 1 and
    // 2, and slot 6 at baseX 76.
    int baseX = contentX + (contentWidth - cellSize) / 2;
    int gridX = contentX + (contentWidth - 4 * (cellSize + rowOffset) + rowOffset) / 2;
    int topY;
    int midY;
    // All three rows start at contentY + 5. bottomY (slot 6) then moves down by one cell plus
    // padding plus panelGap, and midY (slots 4 and 5) moves down a further cell plus padding plus
    // slotGap, so slot 6 lies between the top row and slots 4–5.
    int bottomY = midY = topY = contentY + 5;
    midY = bottomY += cellSize + padding + panelGap;
    midY += cellSize + padding + slotGap;
    for (int slot = 0; slot < slotPositions.length; slot++) {
      if (slot < 4) {
        slotPositions[slot][0] = gridX + slot * (cellSize + rowOffset);
        slotPositions[slot][1] = topY;
      } else if (slot < 6) {
        slotPositions[slot][0] = gridX + (slot - 3) * (cellSize + rowOffset);
        slotPositions[slot][1] = midY;
      } else {
        slotPositions[slot][0] = baseX;
        slotPositions[slot][1] = bottomY;
      }
    }
    // Paths are computed from slotPositions, so they must be built after the loop above.
    buildPaths();
    updateLayout();
    refresh(false);
    ready = true;
    hideUnits = false;
    movers = new ItemList();
    pendingResult = -1;
    statusText = "";
  }

  /**
   * Recomputes the grid size, scroll range and caption position from the inventory count;
   * rebuildInventory calls it after every rebuild.
   */
  private void updateLayout() {
    int count = inventory.size();
    columns = perRow;
    // Ceiling division with a floor of two rows. For example, 9 items at 4 per row give 2 full
    // rows plus a remainder, so 3 rows, while 3 items still give 2 rows.
    rows = (count % columns == 0) ? (count / columns) : (count / columns + 1);
    if (rows < 2) {
      rows = 2;
    }
    // The scroll range is the full content height (slot area, footer, grid and a margin of 5 at
    // each end) minus the visible height.
    int scrollHeight = 5 + cellSize + panelGap + cellSize + slotGap + cellSize
        + panelGap + footerHeight + padding + rows * (cellSize + padding) + 5
        - contentHeight;
    scroller.setRange(scrollHeight);
    // infoY first tries to put the grid's last row at the bottom of the visible area. If that
    // would reach into the slot area, it is pinned just below the slot area instead, and the grid
    // extends into the scrolled region.
    infoX = contentX + 2;
    infoY = contentY + contentHeight - rows * (cellSize + padding) - padding
        - footerHeight - rowOffset;
    if (infoY < contentY + 5 + cellSize + panelGap + cellSize + slotGap
        + cellSize + panelGap + footerHeight + padding) {
      infoY = contentY + 5 + cellSize + panelGap + cellSize + slotGap + cellSize
          + panelGap;
    }
  }

  /**
   * Sets one slot's flag, or every flag when index is -1; indexes of 7 or more are ignored. The
   * seven-entry array is allocated on the first call.
   */
  private void setSlotActive(int index, boolean active) {
    if (slotActive == null) {
      slotActive = new boolean[7];
    }
    if (index != -1) {
      if (index < slotActive.length) {
        slotActive[index] = active;
      }
    } else {
      for (int i = 0; i < slotActive.length; i++) {
        slotActive[i] = active;
      }
    }
  }

  /**
   * Starts a fresh session with unit in slot 0 and the other slots empty. setSlot runs before
   * rebuildInventory because the rebuild subtracts slot contents from bag counts. Focus then goes
   * to the first grid cell, and refresh(true) scrolls to the cursor.
   */
  public final void startBattle(GameItem unit) {
    slots = new GameItem[7];
    setSlotActive(-1, true);
    setSlot(0, unit);
    rebuildInventory();
    recalcPower();
    ready = true;
    hideUnits = false;
    movers = new ItemList();
    pendingResult = -1;
    buildPaths();
    focusMode = 1;
    selectedSlot = 0;
    selectedInvIndex = 0;
    refresh(true);
  }

  /**
   * Refills inventory with level-0 copies of Player.bagItems, filters them by what the slots hold,
   * then lays the grid out again. With slots null, every item whose group passes needsTarget,
   * isSticky or isTimed is listed with its full amount. Items in none of these groups are never
   * listed.
   */
  private void rebuildInventory() {
    inventory.clear();
    for (int i = 0; i < Player.bagItems.size(); i++) {
      GameItem original;
      if ((original = (GameItem)Player.bagItems.get(i)) != null) {
        new GameItem();
        // The copy takes the bag amount, which the checks below lower by one for each matching
        // slot.
        GameItem item;
        (item = GameItem.copyWithLevel(original, (short)0)).amount = original.amount;
        if (slots == null) {
          if (Potion.needsTarget(item.group)
              || Potion.isSticky(item.group)
              || Potion.isTimed(item.group)) {
            inventory.add(item);
          }
        } else if (!Potion.isSticky(item.group) && !Potion.isTimed(item.group)) {
          // A needsTarget item is listed only when at least one of slots 0–3 holds the same itemId
          // with the same isBound, and only if its amount is still above 0 after one is subtracted
          // per such slot. Example: amount 3 with two matching slots leaves 1 and is listed, while
          // amount 2 with two matching slots leaves 0 and is not.
          if (Potion.needsTarget(item.group)) {
            int keep = 0;
            int s = 0;
            while (s < 4) {
              if (slots[s] != null && item.itemId == slots[s].itemId
                  && original.isBound == slots[s].isBound) {
                item.amount--;
                keep = (item.amount > 0) ? 1 : 0;
              }
              s++;
            }
            if (keep != 0) {
              inventory.add(item);
            }
          }
        } else {
          // Sticky and timed items are checked against slots 4 and 5. An id match with equal
          // isBound subtracts one, and any id match sets keep from the remaining amount.
          int keep = 0;
          int s = 4;
          while (s < 6) {
            if (slots[s] != null && item.itemId == slots[s].itemId) {
              if (original.isBound == slots[s].isBound) {
                item.amount--;
              }
              keep = (item.amount > 0) ? 1 : 0;
            }
            s++;
          }
          // Any bag entry with a positive amount is listed regardless, so an item whose only unit
          // sits in slot 4 stays in the grid with amount 0.
          if (keep == 0 && original.amount > 0) {
            keep = 1;
          }
          if (keep != 0) {
            inventory.add(item);
          }
        }
      }
    }
    updateLayout();
  }

  /**
   * For a non-null item, stores a level-1 copy and marks the slot active; for null, empties the
   * slot and deactivates it.
   */
  private void setSlot(int index, GameItem item) {
    if (item != null) {
      slots[index] = new GameItem();
      item = GameItem.copyWithLevel(item, (short)1);
      slots[index] = item;
      setSlotActive(index, true);
    } else {
      slots[index] = null;
      setSlotActive(index, false);
    }
  }

  /**
   * Per-frame update covering scrolling, selection tracking, easing of the power bar, the
   * animation while ready is false, and statusText.
   */
  public final void tick() {
    super.tick();
    int oldScroll = scroller.current;
    scroller.applyMomentum();
    // While the scroller moves or is held, reset runs every tick; the selected item gets its idle
    // update only when the scroller is still.
    if (scroller.current != oldScroll || scroller.active) {
      reset();
    } else if (selected != null) {
      updateIdle();
    }
    if (selected != null) {
      adjustScrollForRows(selected.height, frameHeight - GameScreen.fontHeight - 5);
      adjustScrollForCell(selected);
    }
    // shownPower halves its distance to power each tick and snaps to it when within 1. Example:
    // power 60 starting from 0 gives 30, 45, 52, 56, 58, 59, then 60.
    shownPower = (power + shownPower) / 2;
    if (MathUtil.abs(shownPower - power) < 2) {
      shownPower = power;
    }
    // phase 0: spawn particles, 1: move them along the paths, 2: show the result, 3: reset the slots
    if (!ready) {
      // Effect positions below subtract the scroll offset, whereas particle positions do not,
      // because draw renders particles inside its translated canvas.
      int scrollOff = 0;
      if (scroller != null) {
        scrollOff = scroller.current;
      }
      if (phase < 2) {
        // During phases 0 and 1, an effect is added at the centre of slot 6 on every seventh
        // frame.
        if (GameScreen.frameCounter % 7 == 0) {
          super.addRect(122,
              MathUtil.random(3),
              slotPositions[6][0] + cellSize / 2,
              slotPositions[6][1] - scrollOff + cellSize / 2);
        }
      }
      // Phase 0 runs for a single tick. It creates one particle for each filled slot 0–5, starting
      // at the slot centre and aimed at its path's point 0, then moves to phase 1 with the units
      // hidden.
      if (phase == 0) {
        movers = new ItemList();
        if (slots != null) {
          for (int s = 0; s < slots.length - 1; s++) {
            if (slots[s] != null) {
              Particle p = new Particle();
              p.slot = s;
              p.x = slotPositions[s][0] + cellSize / 2;
              p.y = slotPositions[s][1] + cellSize / 2;
              p.sprite = new AnimatedSprite(27);
              int tx = pathSlot0[0][0];
              int ty = pathSlot0[0][1];
              if (s == 1) {
                tx = pathSlot1[0][0];
                ty = pathSlot1[0][1];
              } else if (s == 2) {
                tx = pathSlot2[0][0];
                ty = pathSlot2[0][1];
              } else if (s == 3) {
                tx = pathSlot3[0][0];
                ty = pathSlot3[0][1];
              } else if (s == 4) {
                tx = pathSlot4[0][0];
                ty = pathSlot4[0][1];
              } else if (s == 5) {
                tx = pathSlot5[0][0];
                ty = pathSlot5[0][1];
              }
              p.targetX = tx;
              p.targetY = ty;
              p.flag1 = false;
              p.done = false;
              p.phase = 0;
              // A random delay on top of 5 and a random starting timer stagger the particles; a
              // particle whose starting timer already exceeds its delay moves on the first tick of
              // phase 1.
              p.delay = 5 + MathUtil.random(10);
              p.timer = MathUtil.random(20);
              movers.add(p);
              super.addRect(62, 0, p.x, p.y + 16 - 1 - scrollOff);
            }
          }
        }
        phase = 1;
        hideUnits = true;
      } else if (phase == 1) {
        // alive counts down once for each finished particle during this pass. When it reaches 0
        // inside the loop, every particle is done on the same tick, so phase 2 starts and movers
        // is cleared, which also ends the loop.
        int alive = movers.size();
        int s = 0;
        while (s < movers.size()) {
          Particle p;
          if ((p = (Particle)movers.get(s)) != null) {
            p.timer++;
            if (p.timer > p.delay) {
              // On reaching a target, the particle advances along its path: from point 0 to point
              // 1, then to point 3, then (for slots 1, 2, 4 and 5) to point 5. flag1 marks the
              // last leg, so the next arrival with flag1 set finishes the particle.
              if (p.x == p.targetX && p.y == p.targetY) {
                if (p.phase == 0) {
                  int tx = pathSlot0[1][0];
                  int ty = pathSlot0[1][1];
                  if (p.slot == 1) {
                    tx = pathSlot1[1][0];
                    ty = pathSlot1[1][1];
                  } else if (p.slot == 2) {
                    tx = pathSlot2[1][0];
                    ty = pathSlot2[1][1];
                  } else if (p.slot == 3) {
                    tx = pathSlot3[1][0];
                    ty = pathSlot3[1][1];
                  } else if (p.slot == 4) {
                    tx = pathSlot4[1][0];
                    ty = pathSlot4[1][1];
                  } else if (p.slot == 5) {
                    tx = pathSlot5[1][0];
                    ty = pathSlot5[1][1];
                  }
                  p.targetX = tx;
                  p.targetY = ty;
                  p.phase = 1;
                } else if (p.phase == 1) {
                  int tx = pathSlot0[3][0];
                  int ty = pathSlot0[3][1];
                  p.flag1 = true;
                  if (p.slot == 1) {
                    tx = pathSlot1[3][0];
                    ty = pathSlot1[3][1];
                    p.flag1 = false;
                  } else if (p.slot == 2) {
                    tx = pathSlot2[3][0];
                    ty = pathSlot2[3][1];
                    p.flag1 = false;
                  } else if (p.slot == 3) {
                    tx = pathSlot3[3][0];
                    ty = pathSlot3[3][1];
                    p.flag1 = true;
                  } else if (p.slot == 4) {
                    tx = pathSlot4[3][0];
                    ty = pathSlot4[3][1];
                    p.flag1 = false;
                  } else if (p.slot == 5) {
                    tx = pathSlot5[3][0];
                    ty = pathSlot5[3][1];
                    p.flag1 = false;
                  }
                  p.targetX = tx;
                  p.targetY = ty;
                  p.phase = 2;
                } else if (p.phase == 2) {
                  // Finishing deactivates the slot, which stops draw from showing its path lines.
                  if (!p.done && p.flag1) {
                    p.done = true;
                    setSlotActive(p.slot, false);
                  }
                  if (!p.done) {
                    int tx = p.targetX;
                    int ty = p.targetY;
                    p.flag1 = true;
                    if (p.slot == 1) {
                      tx = pathSlot1[5][0];
                      ty = pathSlot1[5][1];
                    } else if (p.slot == 2) {
                      tx = pathSlot2[5][0];
                      ty = pathSlot2[5][1];
                    } else if (p.slot == 4) {
                      tx = pathSlot4[5][0];
                      ty = pathSlot4[5][1];
                    } else if (p.slot == 5) {
                      tx = pathSlot5[5][0];
                      ty = pathSlot5[5][1];
                    }
                    p.targetX = tx;
                    p.targetY = ty;
                  }
                }
              } else {
                // Moves each axis toward the target independently by one step of MathUtil.abs(1)
                // per tick, snapping when closer than that step, so a leg that differs on both
                // axes moves diagonally.
                int ty = p.targetY;
                int tx = p.targetX;
                if (MathUtil.abs(p.x - tx) < MathUtil.abs(1)) {
                  p.x = tx;
                } else {
                  if (p.x > tx) {
                    p.x -= MathUtil.abs(1);
                  }
                  if (p.x < tx) {
                    p.x += MathUtil.abs(1);
                  }
                }
                if (MathUtil.abs(p.y - ty) < MathUtil.abs(1)) {
                  p.y = ty;
                } else {
                  if (p.y > ty) {
                    p.y -= MathUtil.abs(1);
                  }
                  if (p.y < ty) {
                    p.y += MathUtil.abs(1);
                  }
                }
              }
            }
            if (p.done) {
              alive--;
            }
            if (alive <= 0) {
              phase = 2;
              phaseTicks = 0;
              movers.clear();
            }
          }
          s++;
        }
      } else if (phase == 2) {
        // Phase 2 lasts 50 ticks: effects at slot 6 on every third frame for the first 25 ticks,
        // the result effect chosen by pendingResult at tick 45, then phase 3.
        phaseTicks++;
        if (phaseTicks <= 25) {
          if (GameScreen.frameCounter % 3 == 0) {
            super.addRect(141,
                MathUtil.random(3),
                slotPositions[6][0] + cellSize / 2,
                slotPositions[6][1] - scrollOff + cellSize / 2);
          }
        }
        if (phaseTicks == 45) {
          if (pendingResult == 0) {
            super.addRect(208,
                0,
                slotPositions[6][0] + cellSize / 2,
                slotPositions[6][1] - scrollOff + cellSize / 2 + 10);
          } else {
            super.addRect(207,
                0,
                slotPositions[6][0] + cellSize / 2 - 5,
                slotPositions[6][1] - scrollOff + cellSize / 2);
          }
        }
        if (phaseTicks == 50) {
          phase = 3;
          phaseTicks = 0;
        }
      } else if (phase == 3) {
        phaseTicks++;
        // On the first tick of phase 3, slots is nulled so rebuildInventory lists every eligible
        // bag item at full amount. Fresh slots are then created holding only pendingUnit in slot
        // 6, and the paths are rebuilt.
        if (phaseTicks == 1) {
          slots = null;
          rebuildInventory();
          slots = new GameItem[7];
          setSlotActive(-1, true);
          setSlot(6, pendingUnit);
          pendingUnit = null;
          buildPaths();
          movers = new ItemList();
          pendingResult = -1;
          hideUnits = false;
        }
        // After 20 ticks, input resumes and the animation can start again at phase 0.
        if (phaseTicks == 20) {
          refresh(true);
          ready = true;
          phase = 0;
        }
      }
    }
    // statusText shows the name for slot 0's icon. When slot 0 is empty, the previous text stays.
    // Any exception in the lookup, such as unitNames being null or the icon out of range, sets the
    // text to 0.
    try {
      if (slots[0] == null) {
        return;
      }
      statusText = unitNames[((GameItem)slots[0]).icon];
    } catch (Exception e) {
      statusText = "0";
    }
  }

  /**
   * After the base reset, drops the current widgets and rebuilds them from a fresh buildMenu
   * result.
   */
  public final void resetTimers() {
    super.resetTimers();
    effects.clear();
    setMenuPanel(buildMenu());
    reset();
  }

  /**
   * Draws in content coordinates by clipping to the content area and translating up by the scroll
   * offset. Drawing order is inventory items (only when ready), grid frames, path lines, slot
   * units and frames, cursor, particles, then caption, power bar and panel widgets.
   */
  public final void draw(Graphics2 canvas) {
    super.draw(canvas);
    canvas.setClip(contentX, contentY, contentWidth, contentHeight);
    canvas.translate(0, -scroller.current);
    Graphics2 canvas2 = canvas;
    BattleScreen battle = this;
    // Grid cell s sits at column s % columns and row s / columns; the cursor uses the same
    // formula, and handlePointer inverts it for hits.
    if (ready) {
      for (int s = 0; s < battle.inventory.size(); s++) {
        GameItem item;
        if ((item = (GameItem)battle.inventory.get(s)) != null) {
          item.drawFull(canvas2,
              contentX + padding
                  + s % battle.columns * (battle.cellSize + padding),
              battle.infoY + battle.footerHeight + padding + battle.rowOffset
                  + s / battle.columns * (battle.cellSize + padding),
              battle.cellSize,
              true,
              true);
        }
      }
    }
    // Frames are drawn for the whole rows × columns grid, so empty cells still show a frame.
    for (int r = 0; r < battle.rows; r++) {
      for (int c = 0; c < battle.columns; c++) {
        int x = contentX + padding + c * (battle.cellSize + padding);
        int y = battle.infoY + battle.footerHeight + padding + battle.rowOffset
            + r * (battle.cellSize + padding);
        canvas2.drawImageRegion(HudPanel.images[4],
            0,
            0,
            battle.cellSize,
            battle.cellSize,
            0,
            x,
            y,
            0);
      }
    }
    Graphics2 canvas3 = canvas2;
    BattleScreen battle2 = battle;
    try {
      // The line colour cycles every 20 frames, with frames 0–6, 7–12 and 13–19 of each cycle
      // using the three colours.
      if (GameScreen.frameCounter % 20 < 7) {
        canvas3.setColor(-16399358);
      } else if (GameScreen.frameCounter % 20 < 13) {
        canvas3.setColor(-12002232);
      } else {
        canvas3.setColor(-10298782);
      }
      // Lines are drawn only before phase 2, and only for slots that are filled and still active.
      // Each slot draws segments 0–1 and 2–3, plus 4–5 for six-point paths.
      if (battle2.phase < 2) {
        if (battle2.slots[0] != null && battle2.slotActive[0]) {
          int x0 = battle2.pathSlot0[0][0];
          int y0 = battle2.pathSlot0[0][1];
          int x1 = battle2.pathSlot0[1][0];
          int y1 = battle2.pathSlot0[1][1];
          int x2 = battle2.pathSlot0[2][0];
          int y2 = battle2.pathSlot0[2][1];
          int x3 = battle2.pathSlot0[3][0];
          int y3 = battle2.pathSlot0[3][1];
          canvas3.drawLine(x0, y0, x1, y1);
          canvas3.drawLine(x2, y2, x3, y3);
        }
        if (battle2.slots[1] != null && battle2.slotActive[1]) {
          int x0 = battle2.pathSlot1[0][0];
          int y0 = battle2.pathSlot1[0][1];
          int x1 = battle2.pathSlot1[1][0];
          int y1 = battle2.pathSlot1[1][1];
          int x2 = battle2.pathSlot1[2][0];
          int y2 = battle2.pathSlot1[2][1];
          int x3 = battle2.pathSlot1[3][0];
          int y3 = battle2.pathSlot1[3][1];
          int x4 = battle2.pathSlot1[4][0];
          int y4 = battle2.pathSlot1[4][1];
          int x5 = battle2.pathSlot1[5][0];
          int y5 = battle2.pathSlot1[5][1];
          canvas3.drawLine(x0, y0, x1, y1);
          canvas3.drawLine(x2, y2, x3, y3);
          canvas3.drawLine(x4, y4, x5, y5);
        }
        if (battle2.slots[2] != null && battle2.slotActive[2]) {
          int x0 = battle2.pathSlot2[0][0];
          int y0 = battle2.pathSlot2[0][1];
          int x1 = battle2.pathSlot2[1][0];
          int y1 = battle2.pathSlot2[1][1];
          int x2 = battle2.pathSlot2[2][0];
          int y2 = battle2.pathSlot2[2][1];
          int x3 = battle2.pathSlot2[3][0];
          int y3 = battle2.pathSlot2[3][1];
          int x4 = battle2.pathSlot2[4][0];
          int y4 = battle2.pathSlot2[4][1];
          int x5 = battle2.pathSlot2[5][0];
          int y5 = battle2.pathSlot2[5][1];
          canvas3.drawLine(x0, y0, x1, y1);
          canvas3.drawLine(x2, y2, x3, y3);
          canvas3.drawLine(x4, y4, x5, y5);
        }
        if (battle2.slots[3] != null && battle2.slotActive[3]) {
          int x0 = battle2.pathSlot3[0][0];
          int y0 = battle2.pathSlot3[0][1];
          int x1 = battle2.pathSlot3[1][0];
          int y1 = battle2.pathSlot3[1][1];
          int x2 = battle2.pathSlot3[2][0];
          int y2 = battle2.pathSlot3[2][1];
          int x3 = battle2.pathSlot3[3][0];
          int y3 = battle2.pathSlot3[3][1];
          canvas3.drawLine(x0, y0, x1, y1);
          canvas3.drawLine(x2, y2, x3, y3);
        }
        if (battle2.slots[4] != null && battle2.slotActive[4]) {
          int x0 = battle2.pathSlot4[0][0];
          int y0 = battle2.pathSlot4[0][1];
          int x1 = battle2.pathSlot4[1][0];
          int y1 = battle2.pathSlot4[1][1];
          int x2 = battle2.pathSlot4[2][0];
          int y2 = battle2.pathSlot4[2][1];
          int x3 = battle2.pathSlot4[3][0];
          int y3 = battle2.pathSlot4[3][1];
          int x4 = battle2.pathSlot4[4][0];
          int y4 = battle2.pathSlot4[4][1];
          int x5 = battle2.pathSlot4[5][0];
          int y5 = battle2.pathSlot4[5][1];
          canvas3.drawLine(x0, y0, x1, y1);
          canvas3.drawLine(x2, y2, x3, y3);
          canvas3.drawLine(x4, y4, x5, y5);
        }
        if (battle2.slots[5] != null && battle2.slotActive[5]) {
          int x0 = battle2.pathSlot5[0][0];
          int y0 = battle2.pathSlot5[0][1];
          int x1 = battle2.pathSlot5[1][0];
          int y1 = battle2.pathSlot5[1][1];
          int x2 = battle2.pathSlot5[2][0];
          int y2 = battle2.pathSlot5[2][1];
          int x3 = battle2.pathSlot5[3][0];
          int y3 = battle2.pathSlot5[3][1];
          int x4 = battle2.pathSlot5[4][0];
          int y4 = battle2.pathSlot5[4][1];
          int x5 = battle2.pathSlot5[5][0];
          int y5 = battle2.pathSlot5[5][1];
          canvas3.drawLine(x0, y0, x1, y1);
          canvas3.drawLine(x2, y2, x3, y3);
          canvas3.drawLine(x4, y4, x5, y5);
        }
      }
    } catch (Exception e) {
      // A failure while drawing the lines is printed, and drawing continues with the slots.
      Exception err = e;
      e.printStackTrace();
    }
    // Each slot draws its unit unless hidden, then the frame image on top.
    for (int s = 0; s < battle2.slotPositions.length; s++) {
      int x = battle2.slotPositions[s][0];
      int y = battle2.slotPositions[s][1];
      if (battle2.slots != null && !battle2.hideUnits) {
        if (battle2.slots[s] != null) {
          battle2.slots[s].drawFull(canvas3, x, y, battle2.cellSize, true, true);
        }
      }
      // Empty slots 4 and 5 show one half of the i_tab_lvup image centred in the cell: the lower
      // half for slot 4 and the upper half for slot 5.
      if (s == 4 || s == 5) {
        if (battle2.slots[s] == null) {
          int dy = 1;
          if (s == 5) {
            dy = 0;
          }
          Image icon;
          if ((icon = HudPanel.loadImage("/interface/", "i_tab_lvup")) != null) {
            canvas3.drawImageRegion(icon,
                0,
                dy * (Image.getHeight(icon.handle) / 2),
                Image.getWidth(icon.handle),
                Image.getHeight(icon.handle) / 2,
                0,
                x + battle2.cellSize / 2,
                y + battle2.cellSize / 2,
                3);
          }
        }
      }
      canvas3.drawImageRegion(HudPanel.images[4],
          0,
          0,
          battle2.cellSize,
          battle2.cellSize,
          0,
          x,
          y,
          0);
    }
    // The cursor position is recorded and drawn only under InputMode.isTouchActive((byte)1).
    // focusMode 0 uses the slot position, and focusMode 1 uses the grid cell of selectedInvIndex.
    if (InputMode.isTouchActive((byte)1)) {
      if (focusMode == 0) {
        int s;
        if ((s = selectedSlot) >= 0 && s <= slotPositions.length) {
          cursorX = slotPositions[s][0];
          cursorY = slotPositions[s][1];
          canvas.drawImage(HudPanel.cornerImage, cursorX, cursorY, 0);
        }
      } else if (focusMode == 1) {
        int perRow = columns;
        int s;
        if ((s = selectedInvIndex) >= 0) {
          int col = s % perRow;
          int row = s / perRow;
          cursorX = contentX + padding + col * (cellSize + padding);
          cursorY = infoY + footerHeight + padding + row * (cellSize + padding)
              + rowOffset;
          canvas.drawImage(HudPanel.cornerImage, cursorX, cursorY, 0);
        }
      }
    }
    Graphics2 canvas4 = canvas;
    BattleScreen battle3 = this;
    try {
      for (int s = 0; s < battle3.movers.size(); s++) {
        Particle p;
        if ((p = (Particle)battle3.movers.get(s)) != null && !p.done) {
          // Only particles past their delay and not yet finished are drawn, with the frame chosen
          // from frameCycle by timer % 10.
          if (p.timer > p.delay && p.sprite != null) {
            p.sprite.drawFrame(battle3.frameCycle[p.timer %
                                                  battle3.frameCycle.length],
                p.x,
                p.y,
                0,
                3,
                canvas4);
          }
        }
      }
    } catch (Exception e) {}
    HudPanel.drawCaptionedSprite(canvas,
        statusText,
        Font.standard,
        HudPanel.tabSprite,
        0,
        infoX,
        infoY,
        0,
        0);
    // The 50-pixel bar sits at the right edge of the content area beside the caption. Its fill is
    // shownPower * 50 / 100 clamped to 0–50; for example, 60 gives 30 pixels. It uses one colour
    // below 30, another below 60 and a third from 60 up.
    int barX = contentX + contentWidth - 50 - padding;
    int barY = infoY + 1;
    canvas.setColor(-8948105);
    canvas.fillRect(barX, barY, 50, footerHeight);
    if (shownPower > 0) {
      int barW;
      if ((barW = shownPower * 50 / 100) <= 0) {
        barW = 0;
      } else if (barW > 50) {
        barW = 50;
      }
      if (shownPower < 30) {
        canvas.setColor(-4592711);
      } else if (shownPower < 60) {
        canvas.setColor(-10298782);
      } else {
        canvas.setColor(-8329666);
      }
      canvas.fillRect(barX, barY, barW, footerHeight);
    }
    drawItems(canvas);
    drawCell(canvas, selected, frameX, frameY, 0);
    GameScreen.drawOverlay(canvas);
    // The highlight is drawn only while ready and only under InputMode.isTouchActive((byte)1).
    if (ready) {
      if (InputMode.isTouchActive((byte)1)) {
        drawHighlight(canvas,
            focusMode,
            cursorX,
            cursorY,
            contentY,
            contentHeight,
            cellSize,
            scroller.current);
      }
    }
    // Widgets in effects are drawn only when the pointer is enabled, the menu is open and no
    // message is queued; handlePointer applies the same queue check before hit-testing them.
    if (GameScreen.pointerEnabled) {
      if (effects != null) {
        if (GameScreen.isMenuOpen()) {
          if (GameScreen.message.queue.size() <= 0) {
            for (int s = 0; s < effects.size(); s++) {
              MenuItem item;
              (item = (MenuItem)effects.get(s)).draw(canvas,
                  item.posX,
                  item.posY);
            }
          }
        }
      }
    }
  }

  /**
   * Sets chance to 20 on every filled slot 0–5 and sums it over slots 0–4. Slot 5 gets its chance
   * set but adds nothing, so power ranges from 0 to 100. Example: slots 0, 1 and 4 filled give 60.
   */
  private void recalcPower() {
    power = 0;
    for (int s = 0; s < slots.length - 1; s++) {
      if (slots[s] != null) {
        slots[s].chance = 20;
        if (s < 4) {
          power += slots[s].chance;
        } else if (s == 4) {
          power += slots[s].chance;
        }
      }
    }
  }

  /**
   * Moves the selection with keys only while ready and under InputMode.isTouchActive((byte)1).
   * Each handled key is released so one press moves once, and any move refreshes with scrolling.
   */
  public final void handleKeys() {
    super.handleKeys();
    if (ready) {
      boolean moved = false;
      if (InputMode.isTouchActive((byte)1)) {
        int col = selectedInvIndex % columns;
        int row = selectedInvIndex / columns;
        // key 2: left, 0: right, 1: up, 3: down
        if (focusMode != 0) {
          // In the grid, left at column 0 leaves cursor mode and up from row 0 jumps to slot 4.
          // Down stops at the last row counted by rows, not by item count; refresh moves to the
          // last item when inventory.get returns null for the index.
          if (focusMode == 1) {
            if (GameScreen.isKeyPressed(2)) {
              if (col > 0) {
                selectedInvIndex--;
              } else {
                InputMode.setTouchActive((byte)0);
              }
              GameScreen.releaseKey(2);
              moved = true;
            } else if (GameScreen.isKeyPressed(0)) {
              if (col < columns - 1) {
                selectedInvIndex++;
              }
              GameScreen.releaseKey(0);
              moved = true;
            } else if (GameScreen.isKeyPressed(1)) {
              if (row > 0) {
                selectedInvIndex -= columns;
              } else {
                selectedSlot = 4;
                focusMode = 0;
              }
              GameScreen.releaseKey(1);
              moved = true;
            } else if (GameScreen.isKeyPressed(3)) {
              if (selectedInvIndex == -1) {
                selectedInvIndex = 0;
              } else if (row < rows - 1) {
                selectedInvIndex += columns;
              }
              GameScreen.releaseKey(3);
              moved = true;
            }
          }
        } else if (GameScreen.isKeyPressed(2)) {
          if (selectedSlot != 6 && selectedSlot != 4) {
            selectedSlot--;
            if (selectedSlot < 0) {
              selectedSlot = -1;
              InputMode.setTouchActive((byte)0);
            }
          }
          GameScreen.releaseKey(2);
          moved = true;
        } else if (GameScreen.isKeyPressed(0)) {
          if (selectedSlot != 6 && selectedSlot != 3 && selectedSlot != 5) {
            selectedSlot++;
          }
          GameScreen.releaseKey(0);
          moved = true;
        } else if (GameScreen.isKeyPressed(1)) {
          if (selectedSlot != 4 && selectedSlot != 5) {
            if (selectedSlot == 6) {
              selectedSlot = 0;
            }
          } else {
            selectedSlot = 6;
          }
          GameScreen.releaseKey(1);
          moved = true;
        } else if (GameScreen.isKeyPressed(3)) {
          if (selectedSlot < 4) {
            selectedSlot = 6;
          } else if (selectedSlot == 6) {
            selectedSlot = 4;
          } else if (selectedSlot == 4 || selectedSlot == 5) {
            focusMode = 1;
            selectedInvIndex = 0;
          }
          GameScreen.releaseKey(3);
          moved = true;
        }
        if (moved) {
          refresh(true);
        }
      }
    }
  }

  /**
   * While ready, feeds the scroller, lets the panel widgets check the pointer, and selects a slot
   * or grid cell under the pointer, switching to cursor mode.
   */
  public final void handlePointer() {
    super.handlePointer();
    if (ready) {
      scroller.trackPointer();
      if (GameScreen.message.queue.size() <= 0 && effects != null) {
        for (int i = 0; i < effects.size(); i++) {
          ((MenuItem)effects.get(i)).checkPointer();
        }
      }
      if (GameScreen.isPointerIn(contentX, contentY, contentWidth, contentHeight)) {
        for (int s = 0; s < slotPositions.length; s++) {
          // Slot hit areas are shifted up by the scroll offset because slotPositions are in
          // content coordinates.
          if (GameScreen.isPointerPressedIn(slotPositions[s][0], slotPositions[s][1] - scroller.current, cellSize, cellSize, 0)) {
            focusMode = 0;
            if (selectedSlot != s) {
              selectedSlot = s;
            }
            refresh(false);
            if (!InputMode.isTouchActive((byte)1)) {
              InputMode.setTouchActive((byte)1);
            }
          }
        }
        // The grid index is the column plus the row times columns, with the row taken from the
        // scroll-adjusted pointer y. Example: cellSize 24 and padding 4 give 28-pixel cells, so a
        // pointer 60 right of contentX and 30 below the grid top with 4 columns is column 2, row
        // 1, index 6. Indexes outside 0 to count - 1 are ignored.
        int index = (GameScreen.pointerX[0] - contentX) / (cellSize + padding)
            + (GameScreen.pointerY[0] - (infoY + footerHeight + padding + rowOffset) + scroller.current)
                / (cellSize + padding) * columns;
        int count = inventory.size();
        if (index >= 0 && index < count) {
          focusMode = 1;
          if (selectedInvIndex != index) {
            selectedInvIndex = index;
          }
          refresh(false);
          if (!InputMode.isTouchActive((byte)1)) {
            InputMode.setTouchActive((byte)1);
          }
        }
      }
    }
  }

  /**
   * Resets the panel, picks selected again from the focused slot or grid cell, rebuilds the menu
   * and, if asked, scrolls toward the cursor. An empty inventory forces slot focus. In the grid,
   * an index that yields null moves to the last item, and a negative index becomes 0.
   */
  private void refresh(boolean scrollAfter) {
    GameScreen.message.setMode((byte)2);
    reset();
    setMenuPanel(null);
    if (inventory.size() <= 0) {
      focusMode = 0;
    }
    if (focusMode == 0) {
      // A selectedSlot of -1 leaves selected as it was.
      if (selectedSlot >= 0 && selectedSlot < slots.length) {
        selected = slots[selectedSlot];
      }
      setMenuPanel(buildMenu());
    } else if (focusMode == 1) {
      selected = (GameItem)inventory.get(selectedInvIndex);
      if (selected == null) {
        selectedInvIndex = inventory.size() - 1;
      }
      if (selectedInvIndex <= 0) {
        selectedInvIndex = 0;
      }
      selected = (GameItem)inventory.get(selectedInvIndex);
      setMenuPanel(buildMenu());
    }
    // cursorY is the value draw or onCellChanged last stored, so the scroll target follows the
    // most recently placed cursor.
    if (scrollAfter) {
      scroller.setTarget(cursorY - contentHeight);
    }
  }

  /**
   * Returns the menu entries for the current selection. Slot 6 under slot focus gets no item
   * entry, and any other filled slot gets iconMove. A grid item gets iconEmpty if it is a
   * needsTarget item and a slot among 0–3 is free, iconHeal if it is sticky and slot 4 is free, or
   * iconUpgrade if it is timed and slot 5 is free, checked in that order. iconFilled is appended
   * once when any slot 0–5 is filled, and the list is empty when GameScreen.screen is null.
   */
  private ItemList buildMenu() {
    ItemList list = new ItemList();
    if (GameScreen.screen != null) {
      boolean show = true;
      if (focusMode == 0 && selectedSlot == 6) {
        show = false;
      }
      if (show) {
        if (selected != null) {
          if (focusMode == 0) {
            list.add(iconMove);
          } else if (focusMode == 1) {
            if (Potion.needsTarget(selected.group)) {
              boolean free = false;
              int s = 0;
              while (s < 4) {
                if (slots[s] == null) {
                  free = true;
                  break;
                }
                s++;
              }
              if (free) {
                list.add(iconEmpty);
              }
            } else if (Potion.isSticky(selected.group)) {
              if (slots[4] == null) {
                list.add(iconHeal);
              }
            } else if (Potion.isTimed(selected.group) && slots[5] == null) {
              list.add(iconUpgrade);
            }
          }
        }
        menuList.selectedIndex = 0;
      }
      for (int s = 0; s < slots.length - 1; s++) {
        if (slots[s] != null) {
          list.add(iconFilled);
          return list;
        }
      }
      return list;
    }
    return list;
  }

  /**
   * Keeps the menu row aligned with the selected item and places the cursor image relative to the
   * last cursor cell.
   */
  public final void handleDrag() {
    super.handleDrag();
    if (selected != null) {
      setMenuRow(selected.height, 2);
    }
    drawCursorAt(cursorX + spacing + spacing / 2,
        cursorY + Image.getHeight(HudPanel.cornerImage.handle) - 5
            + Image.getWidth(HudPanel.images[4].handle) + cellSize / 2);
  }

  /**
   * Installs widgets for items; null only clears. When there are more than flags - 1 items, a
   * single listButton stands in for all of them. Otherwise effects becomes items itself, laid out
   * as buttons in pointer mode (offset 0 for the first, 2 for the rest) or assigned in order to
   * firstWidget, thirdWidget and secondWidget.
   */
  public final void setMenuPanel(ItemList items) {
    firstWidget = null;
    thirdWidget = null;
    effects.clear();
    if (items != null) {
      if (items.size() > flags - 1) {
        if (GameScreen.pointerEnabled) {
          listButton = placeButton(panelX,
              panelY,
              panelWidth,
              panelHeight,
              -12,
              listButton,
              1,
              flags - 1,
              1);
          effects.add(listButton);
        } else {
          thirdWidget = listButton;
        }
      } else {
        // effects now refers to the caller's list, so the next effects.clear() empties that list
        // too.
        effects = items;
        for (int i = 0; i < effects.size(); i++) {
          MenuItem item = (MenuItem)effects.get(i);
          int offset = 0;
          if (i > 0) {
            offset = 2;
          }
          if (GameScreen.pointerEnabled) {
            placeButton(panelX,
                panelY,
                panelWidth,
                panelHeight,
                -12,
                item,
                offset,
                flags - 1,
                effects.size());
          } else {
            if (i == 0) {
              firstWidget = item;
            }
            if (i == 1) {
              thirdWidget = item;
            }
            if (i == 2) {
              secondWidget = item;
            }
          }
        }
      }
    }
  }

  /**
   * Handles panel action codes: 1 shows the menu list, 2 asks for confirmation, 3 to 5 put the
   * selected grid item into slots, and 6 takes the focused slot's item back. The base handler then
   * runs for every code.
   */
  public final void onPointerPress(int kind, int unused) {
    switch (kind) {
    case 1:
      ItemList list = buildMenu();
      GameScreen.menu.showList(list, Strings.ITEM_MENU_TITLE);
      break;
    case 2:
      // The confirmation needs power above 0 and an item in slots 0–3, and takes its name from the
      // first such item. The text includes power as a percentage, wording chosen by whether slot 5
      // is filled, and Potion.lastPotionName.
      BattleScreen _this = this;
      if (_this.power > 0) {
        String name = "";
        boolean full = false;
        for (int s = 0; s < 4; s++) {
          if (_this.slots[s] != null) {
            name = _this.slots[s].name;
            break;
          }
        }
        if (!name.equals("")) {
          if (_this.slots[5] != null) {
            full = true;
          }
          String text = new StringBuffer().append(Strings.CONFIRM_LEAD)
              .append(" ")
              .append(name)
              .append(" ")
              .append(Strings.CONFIRM_MIDDLE)
              .append(" ")
              .append(Strings.CONFIRM_RATE)
              .append(" ")
              .append(_this.power)
              .append("%, ")
              .append(full ? Strings.CONFIRM_WITH_EXTRA : Strings.CONFIRM_WITHOUT_EXTRA)
              .append(" ")
              .append(Potion.lastPotionName)
              .append("?  ")
              .toString();
          // The dialog lists every filled slot 0–5 and offers GameScreen.message.pending as its
          // only choice.
          ItemList items = new ItemList();
          for (int s = 0; s < _this.slots.length - 1; s++) {
            if (_this.slots[s] != null) {
              items.add(_this.slots[s]);
            }
          }
          ItemList choices;
          (choices = new ItemList()).add(GameScreen.message.pending);
          GameScreen.showDialog(text, items, choices);
        }
      }
      break;
    case 3:
      // Puts the selected item into the first empty slot among 0–3, lowering its amount and
      // dropping it from the grid when that reaches 0, then rebuilds. Slot 6 is emptied before and
      // after, and nothing is placed when all four slots are full.
      if (slots != null && selected != null) {
        setSlot(6, null);
        int s = 0;
        while (s < 4) {
          if (slots[s] != null) {
            s++;
            continue;
          }
          selected.amount--;
          setSlot(s, selected);
          if (selected.amount == 0) {
            inventory.remove(selected);
          }
          rebuildInventory();
          recalcPower();
          refresh(false);
          break;
        }
        setSlot(6, null);
      }
      break;
    case 4:
      // Puts the selected item into slot 4 only if that slot is empty; unlike codes 3 and 5, this
      // leaves slot 6 as it is.
      if (slots != null && selected != null && slots[4] == null) {
        selected.amount--;
        setSlot(4, selected);
        recalcPower();
        refresh(false);
      }
      break;
    case 5:
      // Empties slot 6, then puts the selected item into slot 5 if it is free.
      if (slots != null && selected != null) {
        setSlot(6, null);
        if (slots[5] == null) {
          selected.amount--;
          setSlot(5, selected);
          recalcPower();
          refresh(false);
        }
      }
      break;
    case 6:
      // Under slot focus, returns the focused slot's item: the grid entry with the same itemId and
      // isBound gains one, the slot is emptied and the grid is rebuilt from the bag. If slots 0–3
      // end up empty, the grid is rebuilt with slots null so every eligible category is listed,
      // then the slots are recreated empty and active.
      if (slots != null) {
        if (selected != null) {
          if (focusMode == 0) {
            if (slots[selectedSlot] != null) {
              for (int s = 0; s < inventory.size(); s++) {
                GameItem item;
                if ((item = (GameItem)inventory.get(s)) != null) {
                  if (item.itemId == slots[selectedSlot].itemId) {
                    if (item.isBound == slots[selectedSlot].isBound) {
                      item.amount++;
                      setSlot(selectedSlot, null);
                      recalcPower();
                      break;
                    }
                  }
                }
              }
              setSlot(selectedSlot, null);
              rebuildInventory();
              recalcPower();
            }
            boolean empty = true;
            for (int s = 0; s < 4; s++) {
              if (slots[s] != null) {
                empty = false;
              }
            }
            if (empty) {
              slots = null;
              rebuildInventory();
              slots = new GameItem[7];
              setSlotActive(-1, true);
            }
          }
        }
        refresh(false);
      }
      break;
    }
    super.onPointerPress(kind, unused);
  }

  /**
   * Builds each slot's path to slot 6 in content coordinates. Slot 0 goes down from its bottom
   * centre to the height of slot 6's middle, then right to slot 6's left edge; slot 3 does the
   * same but ends at slot 6's right edge. Slots 1 and 2 drop panelGap / 2 below their bottom, run
   * across to slot 6's centre x and go down to its top. Slots 4 and 5 rise slotGap / 2 above their
   * top, run across, and go up to slot 6's bottom.
   */
  private void buildPaths() {
    pathSlot0 = new int[4][2];
    pathSlot0[0][0] = slotPositions[0][0] + cellSize / 2;
    pathSlot0[0][1] = slotPositions[0][1] + cellSize;
    pathSlot0[1][0] = slotPositions[0][0] + cellSize / 2;
    // Point 1 is one pixel below point 2, so the drawn vertical line ends one pixel past the
    // horizontal one.
    pathSlot0[1][1] = slotPositions[6][1] + cellSize / 2 + 1;
    pathSlot0[2][0] = slotPositions[0][0] + cellSize / 2;
    pathSlot0[2][1] = slotPositions[6][1] + cellSize / 2;
    pathSlot0[3][0] = slotPositions[6][0];
    pathSlot0[3][1] = slotPositions[6][1] + cellSize / 2;
    pathSlot1 = new int[6][2];
    pathSlot1[0][0] = slotPositions[1][0] + cellSize / 2;
    pathSlot1[0][1] = slotPositions[1][1] + cellSize;
    pathSlot1[1][0] = slotPositions[1][0] + cellSize / 2;
    // Example: cellSize 24 and panelGap 15 put this point 24 + 7 = 31 pixels below slot 1's top,
    // inside the gap above slot 6.
    pathSlot1[1][1] = slotPositions[1][1] + cellSize + panelGap / 2;
    pathSlot1[2][0] = slotPositions[1][0] + cellSize / 2;
    // Points 2 and 3 sit one pixel higher than points 1 and 4, so the drawn horizontal segment is
    // offset by one pixel from the ends of the vertical ones.
    pathSlot1[2][1] = slotPositions[1][1] + cellSize + panelGap / 2 - 1;
    pathSlot1[3][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot1[3][1] = slotPositions[1][1] + cellSize + panelGap / 2 - 1;
    pathSlot1[4][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot1[4][1] = slotPositions[1][1] + cellSize + panelGap / 2;
    pathSlot1[5][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot1[5][1] = slotPositions[6][1];
    pathSlot2 = new int[6][2];
    pathSlot2[0][0] = slotPositions[2][0] + cellSize / 2;
    pathSlot2[0][1] = slotPositions[2][1] + cellSize;
    pathSlot2[1][0] = slotPositions[2][0] + cellSize / 2;
    pathSlot2[1][1] = slotPositions[2][1] + cellSize + panelGap / 2;
    pathSlot2[2][0] = slotPositions[2][0] + cellSize / 2;
    pathSlot2[2][1] = slotPositions[2][1] + cellSize + panelGap / 2;
    pathSlot2[3][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot2[3][1] = slotPositions[2][1] + cellSize + panelGap / 2;
    pathSlot2[4][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot2[4][1] = slotPositions[2][1] + cellSize + panelGap / 2;
    pathSlot2[5][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot2[5][1] = slotPositions[6][1];
    pathSlot3 = new int[4][2];
    pathSlot3[0][0] = slotPositions[3][0] + cellSize / 2;
    pathSlot3[0][1] = slotPositions[3][1] + cellSize;
    pathSlot3[1][0] = slotPositions[3][0] + cellSize / 2;
    pathSlot3[1][1] = slotPositions[6][1] + cellSize / 2;
    pathSlot3[2][0] = slotPositions[3][0] + cellSize / 2;
    pathSlot3[2][1] = slotPositions[6][1] + cellSize / 2;
    pathSlot3[3][0] = slotPositions[6][0] + cellSize;
    pathSlot3[3][1] = slotPositions[6][1] + cellSize / 2;
    pathSlot4 = new int[6][2];
    pathSlot4[0][0] = slotPositions[4][0] + cellSize / 2;
    pathSlot4[0][1] = slotPositions[4][1];
    pathSlot4[1][0] = slotPositions[4][0] + cellSize / 2;
    pathSlot4[1][1] = slotPositions[4][1] - slotGap / 2;
    pathSlot4[2][0] = slotPositions[4][0] + cellSize / 2;
    pathSlot4[2][1] = slotPositions[4][1] - slotGap / 2;
    pathSlot4[3][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot4[3][1] = slotPositions[4][1] - slotGap / 2;
    pathSlot4[4][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot4[4][1] = slotPositions[4][1] - slotGap / 2;
    pathSlot4[5][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot4[5][1] = slotPositions[6][1] + cellSize;
    pathSlot5 = new int[6][2];
    pathSlot5[0][0] = slotPositions[5][0] + cellSize / 2;
    pathSlot5[0][1] = slotPositions[5][1];
    pathSlot5[1][0] = slotPositions[5][0] + cellSize / 2;
    pathSlot5[1][1] = slotPositions[5][1] - slotGap / 2;
    pathSlot5[2][0] = slotPositions[5][0] + cellSize / 2;
    pathSlot5[2][1] = slotPositions[5][1] - slotGap / 2 + 1;
    pathSlot5[3][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot5[3][1] = slotPositions[5][1] - slotGap / 2 + 1;
    pathSlot5[4][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot5[4][1] = slotPositions[5][1] - slotGap / 2;
    pathSlot5[5][0] = slotPositions[6][0] + cellSize / 2;
    pathSlot5[5][1] = slotPositions[6][1] + cellSize;
  }

  /**
   * Starts the animation. It records the result and the unit to show afterwards, and moves focus
   * and the cursor to slot 6 so that refresh(true) scrolls there. It then clears ready so tick
   * runs phase 0 on its next call.
   */
  public final void onCellChanged(int result, GameItem unit) {
    pendingResult = result;
    focusMode = 0;
    selectedSlot = 6;
    cursorX = slotPositions[selectedSlot][0];
    cursorY = slotPositions[selectedSlot][1];
    selected = null;
    refresh(true);
    ready = false;
    phase = 0;
    phaseTicks = 0;
    pendingUnit = unit;
  }

  /**
   * Empty; the static initializer calls it.
   */
  public static void cinitclone() {
  }

  /**
   * Nulls the shared menu entries and the name table. Until they are set again, the status lookup
   * in tick falls into its catch and shows 0.
   */
  public static void clears() {
    iconFilled = null;
    iconEmpty = null;
    iconMove = null;
    iconHeal = null;
    iconUpgrade = null;
    unitNames = null;
  }
}
