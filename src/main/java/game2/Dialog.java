/*
 * Runs a timed board event: a row of slots that each fall from the top of a frame to its base once
 * stopped, may carry a map drop and a mob, and together gate the battle skill panel. The
 * constructor lays out the slots and arms expireTime. setEntry attaches a target to a slot that is
 * not yet stopped, and begin stops a slot. update, called each tick, moves falling slots, drives
 * their targets and calls close once every slot has landed with no target for more than 20 ticks.
 * paint draws the frame, header, slot icons and labels from static images that load lazily, and
 * clears drops them.
 */
package game2;

public final class Dialog {
    /** The template id of the mobs that stay shown while the player hides the others (Effects). */
    public static byte npcTemplate;

    /**
     * originX and originY are the board's top-left corner, placed so the board is centred on the
     * constructor's x and sits fully above its y.
     */
    private int originX;
    private int originY;
    private int boardWidth;
    private int boardHeight;
    private int cellSize;
    private int itemCount;
    /**
     * Counts update calls made after every slot is finished; close runs once it passes 20, and
     * nothing here resets it.
     */
    private int idleTicks;
    private ObjectList slots;
    /**
     * When set, keeps the skill panel disabled, and once any slot's target dies, every remaining
     * slot is stopped.
     */
    private boolean stopAll;

    /**
     * Frame time after which update may re-enable the skill panel; -1 turns gating off, and the
     * constructor sets it 1.5 seconds ahead.
     */
    public static long expireTime;

    private static Bitmap frameImage;
    private static Bitmap headerImage;
    private static Bitmap oddItemImage;
    private static Bitmap evenItemImage;
    public static Animation iconSprite;

    public Dialog(int x, int y, int count) {
        // Clears highlights left from an earlier board, since update highlights button i as slot i
        // finishes.
        for (int i = 0; i < BattleScreen2.secondarySkillButtons.length; i++) {
            BattleScreen2.secondarySkillButtons[i].highlighted = false;
        }

        itemCount = count;
        cellSize = 40;
        // Example: count 3 gives boardWidth 125 and originX at x - 62.
        boardWidth = itemCount * cellSize + 5;
        originX = x - boardWidth / 2;
        boardHeight = 100;
        originY = y - boardHeight;

        slots = new ObjectList((byte) 0);
        for (int i = 0; i < itemCount; i++) {
            Particle slot = new Particle();
            // kind is 0 to 4, and its parity picks the start height and the icon: even kinds start
            // at originY + 41 with the even image, odd ones 8 pixels higher.
            slot.kind = MathUtils.nextInt(5);
            if (slot.kind % 2 == 0) {
                slot.y = originY + 41;
            }
            else {
                slot.y = originY + 33;
            }
            // Simplifies to originX + 22 + 40 * i, so slots sit 40 pixels apart; with count 3 they
            // are at originX + 22, + 62 and + 102.
            slot.x = originX + (cellSize - 10) / 2 + cellSize * i - 3 + 10;
            slot.stopped = false;
            slot.reached = false;
            // A wait of 0 to 14 ticks after stopping before the fall starts, so slots stopped
            // together land at different times.
            slot.delayTicks = MathUtils.nextInt(15);
            // -1 means the target's zero-hp moment has not been recorded yet.
            slot.markTick = -1;
            slots.add(slot);
        }

        stopAll = false;
        expireTime = GameCanvas.frameTimeMillis + 1500L;
        idleTicks = 0;
    }

    public final void setEntry(short slotIndex, MapDrop target, Mob entity) {
        Particle slot;
        // Only a slot that is not stopped takes an entry; the target is sent to the slot's column
        // at the board base, where the slot will land.
        if ((slot = (Particle) slots.get(slotIndex)) != null && !slot.stopped) {
            target.moveTo(slot.x, originY + boardHeight);
            slot.target = target;
            slot.action = entity;
        }
    }

    /**
     * Stops the slot so that update starts its fall; stopAll is overwritten on every call, even
     * when the slot is missing or already stopped.
     */
    public final void begin(int slotIndex, boolean stopAll1) {
        Particle slot;
        if ((slot = (Particle) slots.get(slotIndex)) != null && !slot.stopped) {
            slot.stopped = true;
        }
        stopAll = stopAll1;
    }

    /**
     * Ends the event by clearing the player's eventActive flag, re-enabling the skill panel,
     * dropping the background layer and unhighlighting all secondary skill buttons; being static,
     * it acts on shared state, not on one board.
     */
    public static void close() {
        Effects.player.eventActive = false;
        BattleScreen2.skillPanelEnabled = true;
        if (BattleScreen2.backgroundLayer != null) {
            BattleScreen2.backgroundLayer = null;
        }

        for (int i = 0; i < BattleScreen2.secondarySkillButtons.length; i++) {
            BattleScreen2.secondarySkillButtons[i].highlighted = false;
        }
    }

    public final void update() {
        // An expireTime of -1 skips all control gating, so input is left as it was.
        if (expireTime != -1L) {
            if (GameCanvas.frameTimeMillis - expireTime > 0L) {
                BattleScreen2.skillPanelEnabled = true;
            }
            else {
                BattleScreen2.skillPanelEnabled = false;
            }

            // controls stay disabled while the hero is outside the board
            if (Effects.player.posX < originX - 20 || Effects.player.posX > originX + boardWidth + 20 || stopAll) {
                BattleScreen2.skillPanelEnabled = false;
            }
        }

        // Counts slots that have landed and hold no target; it grows during the loop, so the
        // closing check below passes only when the last slot is counted.
        int occupied = 0;
        for (int i = 0; i < slots.size(); i++) {
            Particle slot;
            if ((slot = (Particle) slots.get(i)) != null) {
                if (slot.stopped) {
                    slot.timer++;
                    // Speed rises by one each tick after the delay, so the fall speeds up; the
                    // position is clamped to the base, where reached is set.
                    if (slot.timer > slot.delayTicks) {
                        slot.speed++;
                        slot.y += slot.speed;
                        if (slot.y >= originY + boardHeight) {
                            slot.y = originY + boardHeight;
                            if (!slot.reached) {
                                slot.reached = true;
                            }
                        }
                    }
                }

                if (slot.reached) {
                    if (slot.target != null) {
                        MapDrop target2 = slot.target;
                        target2.update();

                        // On the first tick with zero hp and zero stun the timer is recorded; more
                        // than 20 ticks later the target is set attacking, with the slot's mob as
                        // owner when one was given.
                        if (target2.hp == 0 && target2.stun == 0) {
                            if (slot.markTick == -1) {
                                slot.markTick = slot.timer;
                            }
                            else if (slot.timer - slot.markTick > 20) {
                                // attacking is set only once, so owner and stun are not assigned
                                // again.
                                if (!target2.attacking) {
                                    if (slot.action != null) {
                                        target2.owner = slot.action;
                                        // A negative stun value is set together with owner;
                                        // stun must be 0 for the first check, so this also keeps
                                        // the mark check from re-triggering.
                                        target2.stun = -10;
                                    }
                                    target2.attacking = true;
                                }
                            }
                        }

                        // A dead target frees the slot, which then counts as finished below.
                        if (target2.dead) {
                            slot.target = null;

                            if (stopAll) {
                                Dialog lane = this;
                                for (int j = 0; j < lane.slots.size(); j++) {
                                    Particle slot2;
                                    if ((slot2 = (Particle) lane.slots.get(j)) != null && !slot2.stopped) {
                                        slot2.stopped = true;
                                    }
                                }
                            }
                        }
                    }

                    // Button i is highlighted on every tick while slot i is finished.
                    if (slot.target == null) {
                        occupied++;
                        ButtonIcons item;
                        (item = BattleScreen2.secondarySkillButtons[i]).highlighted = true;
                    }

                    // Example: with 3 finished slots, occupied reaches 3 at the last one,
                    // idleTicks rises once per update, and close runs on the 21st such update.
                    if (occupied >= slots.size()) {
                        idleTicks++;
                        if (idleTicks > 20) {
                            close();
                        }
                    }
                }
            }
        }
    }

    public final void paint(Canvas2 g) {
        // Each image loads on the first paint that finds it null and is drawn from the next paint
        // on.
        if (frameImage != null) {
            g.drawRegion(frameImage, 0, 0, 15, 15, 0, originX, originY, 0);
            g.drawRegion(frameImage, 0, 0, 15, 15, 2, originX + boardWidth - 15, originY, 0);

            // Top edge tiles number ceil((boardWidth - 30) / 15), and the last one is pinned
            // against the right corner, overlapping its neighbour rather than running past it;
            // boardWidth 125 gives 95 / 15, so 7 tiles, the last at originX + 95.
            int i = (boardWidth - 30) / 15;
            if ((boardWidth - 30) % 15 != 0) {
                i++;
            }
            for (int j = 0; j < i; j++) {
                if (j == i - 1) {
                    g.drawRegion(frameImage, 0, 30, 15, 15, 0, originX + boardWidth - 30, originY, 0);
                }
                else {
                    g.drawRegion(frameImage, 0, 30, 15, 15, 0, originX + (j + 1) * 15, originY, 0);
                }
            }

            // Side edges work the same way: boardHeight 100 gives 6 tiles per side under the top
            // corners, the last at originY + 85.
            int k = (boardHeight - 15) / 15;
            if ((boardHeight - 15) % 15 != 0) {
                k++;
            }
            for (int l = 0; l < k; l++) {
                if (l == k - 1) {
                    g.drawRegion(frameImage, 0, 15, 15, 15, 0, originX, originY + boardHeight - 15, 0);
                    g.drawRegion(frameImage, 0, 15, 15, 15, 2, originX + boardWidth - 15, originY + boardHeight - 15, 0);
                }
                else {
                    g.drawRegion(frameImage, 0, 15, 15, 15, 0, originX, originY + (l + 1) * 15, 0);
                    g.drawRegion(frameImage, 0, 15, 15, 15, 2, originX + boardWidth - 15, originY + (l + 1) * 15, 0);
                }
            }
        }
        else {
            frameImage = Bitmap.load("/interface/dapnieu_0.png");
        }

        if (headerImage != null) {
            // The header is centred over the board, 4 pixels below its top.
            g.drawRegion(headerImage, 0, 0, headerImage.width(), headerImage.height(), 0, originX + boardWidth / 2, originY + 4, 33);
        }
        else {
            headerImage = Bitmap.load("/interface/dapnieu_1.png");
        }

        if (iconSprite != null) {
            for (int m = 0; m < slots.size(); m++) {
                Particle slot;
                if ((slot = (Particle) slots.get(m)) != null) {
                    // Frame 0 while the slot waits or falls, frame 1 once it has landed.
                    int frame = 0;
                    if (slot.reached) {
                        frame = 1;
                    }
                    iconSprite.draw(frame, slot.x, slot.y, 0, 33, g);

                    // Slots still in the air show their item image and a key label; landed slots
                    // draw their target instead.
                    if (!slot.reached) {
                        Bitmap icon = null;
                        if (slot.kind % 2 == 0) {
                            if (evenItemImage != null) {
                                icon = evenItemImage;
                            }
                            else {
                                evenItemImage = Bitmap.load("/interface/dapnieu_4.png");
                            }
                        }
                        else if (oddItemImage != null) {
                            icon = oddItemImage;
                        }
                        else {
                            oddItemImage = Bitmap.load("/interface/dapnieu_3.png");
                        }

                        if (icon != null) {
                            g.drawRegion(icon, 0, 0, icon.width(), icon.height(), 0, slot.x, slot.y - 8, 33);
                        }

                        Font font = Font.defaultFont;
                        String text = String.valueOf(m + 1);
                        // Without pointer input, the label is the hotkey label for this index when
                        // one exists, and boards with more than 5 slots use the small font.
                        if (!GameCanvas.hasPointerEvents) {
                            if (m < BattleScreen2.hotkeyLabels.length) {
                                text = BattleScreen2.hotkeyLabels[m];
                            }
                            if (slots.size() > 5) {
                                font = Font.smallFont;
                            }
                        }
                        font.drawString(g, text, slot.x, slot.y - 7, 2);
                    }
                    else if (slot.target != null) {
                        slot.target.draw(g);
                    }
                }
            }
        }
        else if (iconSprite == null) {
            // The sprite is created on the first paint, and slots are drawn from the next one on.
            iconSprite = new Animation(Bitmap.load("/interface/dapnieu_2.png"), 21, 11);
        }
    }

    /**
     * Sets npcTemplate's starting value; the static initializer calls it.
     */
    public static void cinitclone() {
        npcTemplate = (byte) 57;
    }

    /**
     * Resets every static and drops the cached images so the next paint reloads them; npcTemplate
     * becomes 0 here, not the value cinitclone gives.
     */
    public static void clears() {
        npcTemplate = 0;
        expireTime = 0L;
        frameImage = null;
        headerImage = null;
        oddItemImage = null;
        evenItemImage = null;
        iconSprite = null;
    }

    static {
        // Registers the class under id 28, then sets npcTemplate's starting value.
        Static.regClass(28);
        cinitclone();
    }
}
