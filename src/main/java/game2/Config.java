/*
 * Models the local player as a Mob and drives it every frame. update follows a tapped destination
 * with walk, hop and ladder moves, counts down skill cooldowns, reports position to the server,
 * drinks bound potions by threshold, ages timed restore effects and keeps a target selected. Key
 * input reaches the move methods and useSlot through handleInput, and useSlot, castSlot,
 * autoCastSkill and useHotbar reach castSkill, which collects Hit targets by the skill's shape and
 * stores a SkillCast in linkedAction for update to run until done. Static fields hold the
 * session's lists, counters, slot arrays, cooldown cache and potion bindings: initStatics fills
 * them when the class loads, clears() nulls them, and initStatics does not create quickSlots or
 * hotbarSlots, so those must be assigned before any slot method runs.
 */
package game2;

import game2.main.GameMidlet;

import java.util.Enumeration;

/**
 * The instance fields belong to this player, while the static fields are one copy for the whole
 * session, so every Config created reads and writes the same slot arrays, potion bindings and
 * counters.
 */
public final class Config extends Mob {

    /**
     * Created by startBattle the first time a battle starts and reused after that; endBattle only
     * marks it dead. update and draw touch it only while it is not null, and useHotbar expects it
     * to exist during a battle.
     */
    public Pet pet;
    /**
     * battleActive is set by startBattle and cleared by endBattle; eventActive is set by
     * openDialog. While either is set, handleInput ignores the slot keys, useSlot and
     * autoCastSkill return at once, update switches auto attack off, and moveDown's mode cycle
     * uses secondarySkillCount as its bound.
     */
    public boolean battleActive;
    public boolean eventActive;
    /** The energy gauge: its value, the value the HUD shows (eased toward it) and its full value. */
    public short goalX;
    public short hudBarX;
    /**
     * Once goalX reaches edgeX, update sends a buffered refresh on each frame while
     * AutoPlay.autoTransfer is set and the gauge is not held, and the key at index 20 sends one
     * when the target button is hidden.
     */
    public short edgeX;
    /** Set while the gauge is held still. */
    public boolean isRestoring;
    /** Set from a jump while attacking until the next jump from the ground (moveUp). */
    public boolean pendingAction;
    /** The attack rate the player starts with (10) and the colour kind its name is drawn in. */
    public int attackRate;
    public int drawIndex;
    /** Set by a buff with a special effect; the matching items then offer it (Potion). */
    public boolean hasCoin;
    /** The title the player wears, -1 for none (BattleScreen2's title menu). */
    public int titleId = -1;
    /** While restricted, only the class's first skill and the skills derived from it are allowed. */
    public boolean restricted;
    /** Set while the battle pet is away (endBattle) and cleared when a battle starts. */
    public boolean petOut;
    /** Set when the player must go back to the world menu once the map allows it. */
    public boolean pendingReset;
    /** The motion state sent with the player's position. */
    public byte direction;
    /** The map cell and layer the server puts the player at (setMapPosition). */
    public short mapX;
    public short mapY;
    public byte mapLayer;
    /** Summons are looked for only while this is 0 or more. */
    public int zoneIndex;
    /** Set while the player rests; the auto potions wait meanwhile. */
    public boolean inShop;
    /** A counter the player data resets (EventCodes); no copy reads it. */
    public int resetCounter;
    /** The optional short that ends the player data (EventCodes); no copy reads it. */
    public short bonusLevel;
    /** The rectangle the server bounds the player to (MapEvents); no copy reads it. */
    public int viewLeft, viewTop, viewRight, viewBottom;
    /** The value the server sends with battle scene action 4 (ActorEvents); no copy reads it. */
    public short displayValue;
    /**
     * The player's item of source type 2, whose slot index the equipment records keep up to date
     * (ItemEvents); null until one is set.
     */
    public InventoryItem hintState;
    /** Set while a mini game shows: the world then draws only the player and the game's NPC. */
    public boolean hideOthers;
    /**
     * The dirty-position test in update needs 250 ms since this time or a step of 16 px across or
     * 20 px vertically; it is reset each time a position is actually sent.
     */
    public long lastMoveTime;
    /**
     * Raised by every setDirection call and by initStatics; update sends the position and lowers
     * it on the first frame the tile map no longer needs loading, so a report queued during a load
     * is sent afterwards rather than dropped.
     */
    public static boolean movePending;
    /**
     * openDefaultMenu acts only while this is false. initStatics sets it true, so that menu stays
     * shut until clears() or other code lowers it.
     */
    public static boolean mapLoaded;

    /**
     * The class's skills found by rebuildSkillBar, in the order of Skill.skillCostTable's row for
     * the class; they are copied into quickSlots from index 0.
     */
    public static ObjectList skillList;
    public static ObjectList playerList;
    /**
     * The inventory that isItemFree, unbindItem and bindPotion search by itemId; only entries of
     * type 4 take part in potion binding.
     */
    public static ObjectList itemList;
    public static ObjectList spriteList;
    public static ObjectList effectList;
    public static ObjectList npcList;
    public static ObjectList monsterList;
    public static ObjectList partyList;
    public static ObjectList questList;
    /**
     * Holds the PageRecord entries that findPage searches by id.
     */
    public static ObjectList statusList;
    public static ObjectList chatList;

    public static int hpMax;
    public static int mpMax;
    public static int agilityStat;
    public static int vitalityStat;
    public static int dexterityStat;
    public static int intelligenceStat;
    public static int luckStat;

    public static int gold;
    public static int expPoints;
    public static int honor;
    public static int reputation;
    public static int rankPoints;
    public static int killCount;
    public static int deaths;
    public static int fame;
    /** The coin, gem and point counters and the clan pair as the HUD shows them, easing towards the real values (BattleScreen2). */
    public static int displayGold, displayGems, displayPoints, displayEventGold, displayEventGems;
    /** The HUD shows the potion and combo icons while these count above 0 (BattleScreen2). */
    public static int potionCooldown;
    public static int comboCount;

    /**
     * Each slot holds a skill or an item and is shown by BattleScreen2.skillButtons at the same
     * index, so that array must be at least as long. assignSlot keeps filled slots ahead of empty
     * ones and skill slots ahead of the rest, and QuickSlot.count tracks how many are filled.
     */
    public static QuickSlot[] quickSlots;
    /**
     * Each slot is shown by BattleScreen2.secondarySkillButtons at the same index; startBattle
     * fills them with picture items, openDialog and refreshHotbarButtons empty them, and useHotbar
     * reads them by button index.
     */
    public static QuickSlot[] hotbarSlots;

    /**
     * Maps string keys to CharData cooldown entries. update lowers each entry's value by the
     * milliseconds since its timestamp and stops once the value falls to -150 or below, so a
     * finished cooldown stops being counted after a short overshoot.
     */
    public static Cache skillCooldowns;
    /**
     * The three potion bindings set by bindPotion and undone by onItemRemoved. update drinks the
     * first when hp falls below its threshold percentage, the second likewise for mp, and the auto
     * one every second, each only while its quantity is above 0.
     */
    public static InventoryItem hpPotionSlot;
    public static InventoryItem mpPotionSlot;
    public static InventoryItem autoPotionSlot;
    /**
     * Recomputed in update as the sum of the remaining amounts of the timed effects of each kind,
     * capped at the missing hp or mp so the sum never exceeds what could be restored.
     */
    private static int accumHp;
    private static int accumMp;
    /**
     * Each Particle here loses part of its amount every tick interval and is removed once its
     * amount reaches 0 or its expiry time passes.
     */
    private static ObjectList timedEffects;

    public static byte lastMode;
    public static byte playerClass;

    /**
     * A per-mille factor that lengthens every skill cooldown in setSkillCooldown; resetRegen
     * copies hpRegenBase into it.
     */
    private static short hpRegenBonus;
    public static short hpRegenBase;
    /**
     * Added to the raw duration of every skill cooldown before the per-mille factor is applied.
     */
    public static short mpRegenBase;

    /**
     * Images drawn in a row over the player while a pet exists; useHotbar adds the picture of each
     * item the player throws.
     */
    public static ObjectList pickupList;

    /**
     * The time after which update may use the auto potion again; the constructor sets it a second
     * ahead so it is not used on the first frames.
     */
    public static long autoPotionCooldown;

    /**
     * decaySpeed halves this toward 0 on each call.
     */
    private static short speedFactor;
    public static byte defaultIndex;
    static {
        Static.regClass(85);
        initStatics();
    }

    /**
     * While on, update uses slot 0 each frame as long as the selected object stays within
     * attackRange + 5 px across and the player is alive, not busy and not frozen; when those
     * checks fail, update turns it off.
     */
    private boolean autoAttackOn = false;
    /** Set by the HUD while the player stands in the event arena's fixed area (BattleScreen2.update). */
    public boolean autoFace;
    /** The admin menu's test-skill switch (BattleScreen2, action 50). */
    public boolean testSkill;
    /**
     * Set by setAutoAttack from the getCooldown value of slot 0's skill, which the code compares
     * with a horizontal distance in pixels.
     */
    private int attackRange;
    /**
     * The destination given to moveTo; update steers toward targetX while hasMoveTarget holds and
     * compares targetY only on ladders.
     */
    private int targetX;
    private int targetY;
    /**
     * The position last sent to the server; update compares it with the current position to decide
     * whether a new report is due.
     */
    private int lastSentX;
    private int lastSentY;
    /**
     * Set by moveTo and cleared on arrival, by a blocking input state, by resetMove, by useSlot or
     * by the left, right and down move methods, so those inputs override a path.
     */
    private boolean hasMoveTarget = false;
    /**
     * While false, update may call moveUp once on meeting an obstacle and then sets it; moveTo
     * leaves it false only when the destination is more than 16 px above the player, so level
     * paths do not hop on their own.
     */
    private boolean waitingForPath = false;
    /**
     * Set once update finds a ladder tile 5 px above the feet near the destination; from then on
     * update centres the player on the ladder and climbs toward targetY.
     */
    private boolean onLadder = false;
    /**
     * Set by moveTo for destinations more than 35 px above on the world screen; update then holds
     * each hop for five frames before clearing it.
     */
    private boolean jumpRequested = false;
    /**
     * The frame counter value that a held hop waits for; update compares GameCanvas.frameCounter
     * against it.
     */
    private int stopTime;
    /**
     * Set by useSlot when attacking is still set after acting, and cleared by update once
     * attacking ends; while set, useSlot refuses further uses, so only one use happens while
     * attacking stays set.
     */
    private boolean autoPlaying = false;
    /**
     * Set while the player moves; when both velocities fall to 0, update sends one more direction
     * (0, or 3 while climbing) so the server learns the player stopped.
     */
    private boolean needStopSign = false;
    /**
     * Where updateTarget's circular scan of the world objects starts; clamped into range before
     * each scan.
     */
    private int scanIndex = 0;
    /**
     * The times after which update may drink another hp or mp potion; each drink pushes its time
     * 500 ms ahead.
     */
    private static long hpPotionCooldown;
    private static long mpPotionCooldown;

    /**
     * Passes 5 and 16 to Mob as given. Besides the instance state it resets shared statics: the
     * counters from gold to fame, the luck, intelligence and dexterity stats, lastMode,
     * playerClass and the timed effects list. Agility, vitality, hpMax, mpMax and the cooldown
     * cache keep their values.
     */
    public Config(int id, String name, byte type, byte subType, int x, int y) {
        super(id, (byte) 0, name, (byte) 0, (byte) 0, x, y, 5, 16);
        // buildMoveTable returns 6, so the player walks 6 px a frame and climbs 3.
        super.moveSpeed = buildMoveTable();
        classId = type;
        setFacing(0);
        velX = 0;
        velY = 0;
        attacking = false;
        climbing = false;
        climbing = false;
        waiting = false;
        setAnim(0);
        blocked = true;
        maxHp = 1000;
        hp = 1000;
        maxMp = 1000;
        mp = 1000;
        mapX = (short) 0;
        attackRate = 10;
        drawIndex = 0;
        pet = null;

        // Set 500 ms ahead, so until a report resets it the time test needs 750 ms from
        // construction; steps of 16 px across or 20 px vertically are reported regardless.
        lastMoveTime = GameCanvas.frameTimeMillis + 500L;

        autoPotionCooldown = GameCanvas.frameTimeMillis + 1000L;

        fame = 0;
        deaths = 0;
        killCount = 0;
        rankPoints = 0;
        reputation = 0;
        honor = 0;
        expPoints = 0;
        gold = 0;
        luckStat = 0;
        intelligenceStat = 0;
        dexterityStat = 0;

        lastMode = (byte) 0;
        playerClass = (byte) 1;

        timedEffects = new ObjectList((byte) 0);

        entry = null;
    }

    @Override
    public final void update() {
        // ignoreCollision makes the four move methods shift posX or posY straight by moveSpeed
        // instead of using velocity and collision.
        if (ghostMode) {
            ignoreCollision = true;
        } else {
            ignoreCollision = false;
        }

        // linkedAction holds the SkillCast that castSkill starts; it runs once per frame until it
        // reports done, then is dropped.
        if (linkedAction != null) {
            if (linkedAction.done) {
                linkedAction = null;
            } else {
                linkedAction.update();
            }
        }

        // Path following, skipped while waiting, which startSkill sets during a skill.
        if (!waiting && hasMoveTarget) {

            if (isBlockingInput()) {
                velX = 0;
                velY = 0;
                hasMoveTarget = false;
            }

            // Probes a point 5 px ahead toward the target at three heights: the feet, 5 px above
            // the feet and 5 px below the head. Tile 0 at the feet, tile 2 just above them or tile
            // 1 near the head calls for a hop.
            int forwardX = (posX > targetX) ? posX - 5 : posX + 5;
            // Copies the destination into Mob's own targetX so chase() can steer horizontally
            // toward it.
            super.targetX = targetX;

            int forwardTile = GameCanvas.tileMap.getTileAt(forwardX, posY);
            int lowerTile = GameCanvas.tileMap.getTileAt(forwardX, posY - 5);
            int upperTile = GameCanvas.tileMap.getTileAt(forwardX, posY - height + 5);

            chase();

            // With jumpRequested, one hop starts and waitingForPath stays set until five frames
            // pass, after which both flags clear and walking goes on; without it, one hop is made
            // here and then waitingForPath blocks more.
            if (forwardTile == 0 || lowerTile == 2 || upperTile == 1) {
                if (jumpRequested) {
                    if (!waitingForPath) {
                        moveUp();
                        waitingForPath = true;
                        stopTime = GameCanvas.frameCounter + 5;
                    } else {
                        int elapsed = GameCanvas.frameCounter - stopTime;
                        if (elapsed > 0) {
                            jumpRequested = false;
                            waitingForPath = false;
                        }
                    }
                } else if (!waitingForPath) {
                    moveUp();
                    waitingForPath = true;
                }
            }

            // Arrival: within 10 px of targetX, for example posX 100 and targetX 108, with a
            // non-zero tile ahead.
            if (MathUtils.abs(posX - targetX) < 10 && forwardTile != 0) {
                int ladderCheck = lowerTile;
                // Tile 4 is the tile moveUp and moveDown climb; finding it 5 px above the feet
                // switches the path into climbing.
                if (ladderCheck == 4) {
                    waitingForPath = true;
                    onLadder = true;
                }

                if (onLadder) {
                    int dx = (posX - targetX);
                    if (dx < 0) {
                        dx = -dx;
                    }
                    // Snaps to the centre of the ladder's column before climbing. For a tile size
                    // of 16 and posX 37, centered is 37 / 16 * 16 + 8 = 40; the snap happens only
                    // within 5 px of targetX and while tile 4 is still 5 px above the feet.
                    if (dx < 5) {
                        int centered = (posX / TileMap.tileSize * TileMap.tileSize
                                + TileMap.tileSize / 2);
                        int persistTile = GameCanvas.tileMap.getTileAt(posX, posY - 5);
                        if (persistTile == 4) {
                            int snapX = centered;
                            targetX = snapX;
                            posX = snapX;
                            waitingForPath = false;
                        }
                    }

                    // Once centred, moveUp is called each frame until the player is within 5 px of
                    // targetY, then the path ends.
                    if (!waitingForPath) {
                        int dy = (posY - targetY);
                        if (dy < 0) {
                            dy = -dy;
                        }
                        if (dy > 5) {
                            moveUp();
                        } else {
                            hasMoveTarget = false;
                        }
                    }
                } else if (jumpRequested) {
                    if (!waitingForPath) {
                        moveUp();
                        waitingForPath = true;
                        stopTime = GameCanvas.frameCounter + 5;
                    } else {
                        int elapsed = GameCanvas.frameCounter - stopTime;
                        if (elapsed > 0) {
                            jumpRequested = false;
                            hasMoveTarget = false;
                        }
                    }
                } else if (!waitingForPath) {
                    moveUp();
                    waitingForPath = true;
                } else {
                    hasMoveTarget = false;
                }
            }
        }

        // Mob's update runs before the animation advances; ghost mode skips animate.
        super.update();
        if (!ghostMode) {
            animate();
        }

        // Ages every cooldown by real time rather than frames. Example: value 2000 and 40 ms since
        // the timestamp give 1960, and the timestamp moves to now so the next frame counts only
        // new time.
        Enumeration en = skillCooldowns.table.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            CharData cd = (CharData) skillCooldowns.get(key);
            if (cd.value > -150) {
                cd.value = (int) (cd.value - (GameCanvas.frameTimeMillis - cd.timestamp));
                cd.timestamp = GameCanvas.frameTimeMillis;
            }
        }

        // Position reports pause while the player is locked, Lockout.locked or Gate.open holds,
        // input is blocked or the map still needs loading.
        if (!lockFlag && !Lockout.locked && !Gate.open && !isBlockingInput() && !GameCanvas.tileMap.needsLoad) {
            int dx = MathUtils.abs(lastSentX - posX);
            int dy = MathUtils.abs(lastSentY - posY);
            boolean dirtyPos = false;
            // Dirty means the player moved and either 250 ms have passed since the last send or
            // the step is large. Example: a 10 px step 100 ms after a send is not dirty; a 16 px
            // step is, at once.
            if ((((dx > 0) || (dy > 0)))
                    && (((GameCanvas.frameTimeMillis - lastMoveTime) >= 250L || (dx >= 16 || dy >= 20)))) {
                dirtyPos = true;
            }

            // The direction code while attacking: 1 with no vertical speed, 7 when rising, 2 for a
            // small fall and 7 for a large one; the codes are only passed to the server.
            if (attacking) {
                if (velY == 0) {
                    setDirection((byte) 1);
                } else if (dirtyPos) {
                    if (velY < 0) {
                        setDirection((byte) 7);
                    } else {
                        if ((dx < 16 && dy < 20)) {
                            setDirection((byte) 2);
                        } else {
                            setDirection((byte) 7);
                        }
                    }
                }
            } else {
                if (climbing) {
                    if (dirtyPos) {
                        setDirection((byte) 3);
                    }
                } else {
                    if (dirtyPos) {
                        setDirection((byte) 0);
                    }
                }

                // The first still frame after moving sends a stop code once; needStopSign is
                // raised again as soon as either velocity is non-zero.
                if ((velX == 0) && (velY == 0)) {
                    if (needStopSign) {
                        needStopSign = false;
                        int sign = 0;
                        if (climbing) {
                            sign = 3;
                        }
                        setDirection((byte) sign);
                    }
                } else {
                    needStopSign = true;
                }
            }

            // Sends position and direction once per raised movePending, then records the sent
            // point for the next dirty test.
            if (Config.movePending) {
                if (!GameCanvas.tileMap.needsLoad) {
                    Config.movePending = false;
                    lastMoveTime = GameCanvas.frameTimeMillis;
                    MessageSender.getInstance().sendPoint((short) posX, (short) posY, direction);
                    lastSentX = posX;
                    lastSentY = posY;
                }
            }
        }

        if (dead) {
            // Hide this player's overlay effects while dead.
            for (int j = 0; j < Layers.background.size(); j++) {
                BattleActor effect = (BattleActor) Layers.background.elementAt(j);
                if (effect != null && !effect.isWaiting && effect.targetEntity != null && effect.targetEntity == Effects.player
                        && effect.isAttacking) {
                    effect.isAttacking = false;
                }
            }
        }

        // Target upkeep and the pet run every frame, even while position reports are paused.
        updateTarget();
        if (pet != null) {
            pet.update();
        }

        // The thresholds are percentages. Example: hpThreshold 30 and maxHp 1000 give 30 * 1000 /
        // 100 = 300, so a potion is drunk when hp is 299 or less, and then at most once per 500
        // ms.
        byte minMp = Thresholds.mpThreshold;
        byte minHp = Thresholds.hpThreshold;
        if (hpPotionSlot != null && hpPotionSlot.quantity > 0
                && (GameCanvas.frameTimeMillis - hpPotionCooldown) > 0L
                && hp < minHp * maxHp / 100) {
            hpPotionSlot.onStateChange((byte) 0);
            hpPotionCooldown = GameCanvas.frameTimeMillis + 500L;
        }

        if (mpPotionSlot != null && mpPotionSlot.quantity > 0
                && (GameCanvas.frameTimeMillis - mpPotionCooldown) > 0L
                && mp < minMp * maxMp / 100) {
            mpPotionSlot.onStateChange((byte) 0);
            mpPotionCooldown = GameCanvas.frameTimeMillis + 500L;
        }

        // The auto potion does not look at hp or mp: it is used once per second while any is left
        // and the player is neither resting (inShop) nor dead.
        if (autoPotionSlot != null && autoPotionSlot.quantity > 0
                && (GameCanvas.frameTimeMillis - autoPotionCooldown) > 0L
                && !Effects.player.inShop && !Effects.player.dead) {
            autoPotionSlot.onStateChange((byte) 0);
            autoPotionCooldown = GameCanvas.frameTimeMillis + 1000L;
        }

        // Eases the shown gauge halfway toward its value each frame and snaps when within 2.
        // Example from 0 to 100: 50, 75, 87, 93, 96, 98, then 99, which snaps to 100.
        if (!isRestoring) {
            hudBarX = (short) ((goalX + hudBarX) / 2);
            if (MathUtils.abs(hudBarX - goalX) < 2) {
                hudBarX = goalX;
            }
            if (goalX >= edgeX && AutoPlay.autoTransfer) {
                MessageSender.getInstance().sendBufferedRefresh();
            }
        }

        // autoPlaying lasts only while attacking, which lets useSlot act again once attacking
        // ends.
        if (!attacking) {
            autoPlaying = false;
        }

        Mob self = this;
        // Each effect loses decayRate / (duration / tickInterval) per tick. Example: decayRate
        // 300, duration 3000 and tickInterval 1000 give 300 / 3 = 100 a tick. At expiry or below
        // zero the amount becomes 0 and the effect is removed, with i stepped back so the next
        // entry is not skipped.
        if (timedEffects != null && timedEffects.size() > 0) {
            accumHp = 0;
            accumMp = 0;
            for (int i = 0; i < timedEffects.size(); i++) {
                Particle fx = (Particle) timedEffects.get(i);
                if (GameCanvas.frameTimeMillis >= fx.nextTick) {
                    fx.nextTick = GameCanvas.frameTimeMillis + fx.tickInterval;
                    fx.remaining -= fx.decayRate / (fx.duration / fx.tickInterval);
                }

                if (GameCanvas.frameTimeMillis >= fx.expireAt || fx.remaining < 0) {
                    fx.remaining = 0;
                }

                // Effects Potion.lookupLabel accepts add to accumHp and those isKindTwo accepts
                // add to accumMp, each capped at what is missing. Example: maxHp 1000, hp 950 and
                // 80 remaining cap accumHp at 50.
                if (Potion.lookupLabel((byte) fx.effectId)) {
                    if ((accumHp += fx.remaining) > self.maxHp - self.hp) {
                        accumHp = self.maxHp - self.hp;
                    }
                } else if (Potion.isKindTwo((byte) fx.effectId) && (accumMp += fx.remaining) > self.maxMp - self.mp) {
                    accumMp = self.maxMp - self.mp;
                }

                if (fx.remaining <= 0) {
                    timedEffects.removeAt(i);
                    i--;
                }
            }
        }

        // A battle or event turns auto attack off every frame, so it cannot carry into one.
        if (battleActive || eventActive) {
            setAutoAttack(false);
        }

        // In state 2 auto attack is only skipped; any other failed check below turns it off.
        if (super.state != 2 && autoAttackOn && Effects.selectedObject != null) {
            if (!dead && !isBusy() && !frozen && MathUtils.abs(posX - Effects.selectedObject.posX) < attackRange + 5) {
                useSlot(0);
            } else {
                setAutoAttack(false);
            }
        }

        // The summon check runs only with zoneIndex 0 or more, in state 0, and once the tile map
        // reports it is at its target.
        if (zoneIndex < 0 || super.state != 0 || tileMap == null) {
            return;
        }

        if (!tileMap.isAtTarget()) {
            return;
        }

        // Looks in a square of Summon.hpMax px around the player for a living object with mobType
        // 7 and subType 7 and attacks the first one found in list order, not the closest.
        Mob nearest = null;
        int semonRange = Summon.hpMax;
        int left = posX - semonRange;
        int right = posX + semonRange;
        int top = posY - semonRange;
        int bottom = posY + semonRange;
        int count = Effects.worldObjects.size();

        for (int i = 0; i < count; i++) {

            Mob mob = (Mob) Effects.worldObjects.get(i);
            if (mob == null)
                continue;

            if (mob != self && mob.mobType == 7 && mob.subType == 7 && !mob.dead &&
                    (mob.mobType != 7 ||
                            MathUtils.abs(self.posX - mob.posX) <= Summon.hpMax)
                    &&
                    mob.posX > left && mob.posX < right && mob.posY > top && mob.posY < bottom) {
                nearest = mob;
                break;
            }
        }

        Summon target = (Summon) nearest;

        if (target != null) {
            target.attack();
        }
    }

    /**
     * Enabling needs a skill in slot 0 that isSkillBlocked allows; otherwise the switch keeps its
     * old value. Disabling always succeeds, and every move method calls it with false.
     */
    public final void setAutoAttack(boolean enable) {
        if (enable) {
            QuickSlot slot = quickSlots[0];
            if (slot.skill == null) {
                return;
            }
            if (Effects.player.isSkillBlocked(slot.skill)) {
                return;
            }
            Skill skill = Skill.findSkill(slot.skill.skillId, (byte) 3, Skill.activeSkills);
            attackRange = skill.getCooldown();
        }
        autoAttackOn = enable;
    }

    /**
     * Refused while locked, frozen, stunned or busy. The height difference picks the climb mode.
     * Example: posY 200 and targetY 150 give dy 50, above 35, so on the world screen jumpRequested
     * is set; targetY 180 gives dy 20, which only allows hops; a destination level with or below
     * the player allows none.
     */
    public final void moveTo(int x, int y) {
        if (lockFlag || frozen || stunned || isBusy()) {
            return;
        }

        targetX = x;
        targetY = y;
        hasMoveTarget = true;
        waitingForPath = true;
        onLadder = false;
        jumpRequested = false;
        stopTime = GameCanvas.frameCounter + 10;
        int dy = posY - targetY;
        if (dy > 35) {
            waitingForPath = false;
            if (GameCanvas.currentScreen == GameCanvas.world) {
                jumpRequested = true;
            }
        } else if (dy > 16) {
            waitingForPath = false;
        }
    }

    /**
     * Sets the HUD's ladder flags from tile 4 one pixel below and one pixel above the feet; both
     * are false while attacking.
     */
    public final void updateLadderState() {
        if (attacking) {
            BattleScreen2.ladderAbove = false;
            BattleScreen2.ladderBelow = false;
            return;
        }
        if (GameCanvas.tileMap.getTileAt(posX, posY + 1) == 4) {
            BattleScreen2.ladderBelow = true;
        } else {
            BattleScreen2.ladderBelow = false;
        }
        if (GameCanvas.tileMap.getTileAt(posX, posY - 1) == 4) {
            BattleScreen2.ladderAbove = true;
        } else {
            BattleScreen2.ladderAbove = false;
        }
    }

    /**
     * The pickup icons are drawn only while a pet exists, 20 px apart and centred on the player.
     * Example with 3 icons: x offsets -30, -10 and +10 from posX, plus offsetX.
     */
    public final void draw(Canvas2 g) {
        super.draw(g);
        drawSprite(g, drawIndex);
        if (pet != null) {
            pet.draw(g);
            for (int i = 0; i < pickupList.size(); i++) {
                g.drawImage(
                        (Bitmap) pickupList.get(i),
                        posX - pickupList.size() * 20 / 2 + i * 20 + offsetX,
                        posY + super.labelOffset,
                        0);
            }
        }
    }

    /**
     * Any move key cancels auto attack and the current path first; stunned or rooted then stops
     * the move itself. Direction 2 is the code setFacing uses when moving toward lower x.
     */
    public final void moveLeft() {
        setAutoAttack(false);
        if (stunned || rooted) {
            return;
        }
        if (hasMoveTarget) {
            hasMoveTarget = false;
        }
        if (isBusy()) {
            return;
        }
        // While waiting nothing moves; in ghost mode posX shifts by moveSpeed with no collision.
        if (!ignoreCollision) {
            if (!waiting) {
                if (!attacking && !climbing) {
                    setAnim(1);
                }
                stepToward(posX, posY, width, height, 2);
                return;
            }
        } else {
            posX -= super.moveSpeed;
        }
    }

    public final void moveRight() {
        setAutoAttack(false);
        if (stunned || rooted) {
            return;
        }
        if (hasMoveTarget) {
            hasMoveTarget = false;
        }
        if (isBusy()) {
            return;
        }
        if (!ignoreCollision) {
            if (!waiting) {
                if (!attacking && !climbing) {
                    setAnim(1);
                }
                stepToward(posX, posY, width, height, 0);
                return;
            }
        } else {
            posX += super.moveSpeed;
        }
    }

    /**
     * Unlike the other move methods this leaves hasMoveTarget alone, because update's path
     * following calls it to hop and climb.
     */
    public final void moveUp() {
        if (tileMap == null) {
            return;
        }

        setAutoAttack(false);
        if (stunned || rooted) {
            return;
        }
        if (isBusy()) {
            return;
        }

        if (!ignoreCollision) {
            // Any up or down press resets climbJumpStart to -1.
            if (climbJumpStart != -1L) {
                climbJumpStart = -1L;
            }

            if (!attacking) {
                // A ladder tile at head height: the player first walks to the column centre, then
                // climbs at half speed. Example with moveSpeed 6: more than 6 px off centre walks
                // at 6; within 6 it snaps and sends direction 3; once centred, velY is -3.
                if (tileMap.getTileAt(posX, posY - height) == 4) {
                    climbing = true;
                    int snapX = posX / TileMap.tileSize * TileMap.tileSize + TileMap.tileSize / 2;
                    int dx = MathUtils.abs(posX - snapX);
                    frameIndex++;

                    if (posX == snapX) {
                        if (super.state != 7) {
                            setAnim(7);
                            climbing = true;
                        }
                        velX = 0;
                        velY = -super.moveSpeed / 2;
                        return;
                    }

                    if (dx <= super.moveSpeed) {
                        velX = 0;
                        if (posX > snapX) {
                            setFacing(2);
                        } else if (posX < snapX) {
                            setFacing(0);
                        }
                        posX = snapX;
                        setDirection((byte) 3);
                        return;
                    }

                    setAnim(1);
                    if (posX > snapX) {
                        setFacing(2);
                        velX = -super.moveSpeed;
                        return;
                    }
                    if (posX < snapX) {
                        setFacing(0);
                        velX = super.moveSpeed;
                        return;
                    }
                    return;
                }

                // With no ladder above, this is a jump. It also releases the up key and plays
                // the HUD's jump sound.
                setAnim(5);
                velY = Mob.computeHopVelocity();
                pendingAction = false;

                GameCanvas.clearDirectionKey(1);
                SoundManager.play(Effects.hud.jumpSound);
                needRedraw = true;
                // The jump sets attacking, which the second branch below, handleInput's velocity
                // reset and useSlot all test.
                attacking = true;
                climbing = false;
                emitSplash((byte) 1);
                if (blocked) {
                    return;
                }
            } else if (attacking && !pendingAction) {
                velY = Mob.computeHopVelocity();
                pendingAction = true;
                needRedraw = true;
                emitSplash((byte) 1);
                setDirection((byte) 5);
                if (blocked) {
                    return;
                }
            }
        } else {
            posY -= super.moveSpeed;
        }
    }

    /**
     * Unlike moveUp this clears the path target, since update never calls it.
     */
    public final void moveDown() {
        if (tileMap == null) {
            return;
        }

        setAutoAttack(false);
        if (stunned || rooted) {
            return;
        }
        if (hasMoveTarget) {
            hasMoveTarget = false;
        }
        if (isBusy()) {
            return;
        }

        if (!ignoreCollision) {
            if (climbJumpStart != -1L) {
                climbJumpStart = -1L;
            }

            if (!attacking) {
                // Checks the tile at the feet, so descending needs a ladder tile under the player
                // rather than above the head.
                int ladderTile = tileMap.getTileAt(posX, posY);
                if (ladderTile != 4) {
                    velX = 0;
                    velY = 0;
                    climbing = false;
                    if (super.state != 0) {
                        setAnim(0);
                    }
                    // Off a ladder, on devices without touch input, holding down cycles
                    // BattleScreen2.mode: up to QuickSlot.count, or secondarySkillCount during a
                    // battle or event. Example with a bound of 4: mode 3 becomes 4, which wraps to
                    // 0. The down key is then cleared.
                    if (!GameCanvas.hasPointerEvents && GameCanvas.isDirectionPressed(3)) {
                        BattleScreen2.mode++;
                        int cap = QuickSlot.count;
                        if (Effects.player.battleActive || Effects.player.eventActive) {
                            cap = BattleScreen2.secondarySkillCount;
                        }
                        if (BattleScreen2.mode >= cap) {
                            BattleScreen2.mode = 0;
                        }
                        GameCanvas.clearDirectionKey(3);
                        return;
                    }
                    return;
                }

                // Same column alignment as moveUp, but climbing down at half speed (velY +3 when
                // moveSpeed is 6).
                int snapX = posX / TileMap.tileSize * TileMap.tileSize + TileMap.tileSize / 2;
                int dx = MathUtils.abs(posX - snapX);
                frameIndex++;

                if (posX == snapX) {
                    if (super.state != 7) {
                        setAnim(7);
                        climbing = true;
                    }
                    velX = 0;
                    velY = super.moveSpeed / 2;
                    return;
                }

                if (dx <= super.moveSpeed) {
                    velX = 0;
                    if (posX > snapX) {
                        setFacing(2);
                    } else if (posX < snapX) {
                        setFacing(0);
                    }
                    posX = snapX;
                    setDirection((byte) 3);
                    return;
                }

                setAnim(1);
                if (posX > snapX) {
                    setFacing(2);
                    velX = -super.moveSpeed;
                    return;
                }
                if (posX < snapX) {
                    setFacing(0);
                    velX = super.moveSpeed;
                    return;
                }
            }
        } else {
            posY += super.moveSpeed;
        }
    }

    /**
     * Called each frame before movement: velX always resets to 0, and velY too unless the state is
     * 5 or 6; moveUp starts a jump with setAnim(5).
     */
    public final void handleInput() {
        velX = 0;
        if (super.state != 5 && super.state != 6) {
            velY = 0;
        }

        // Locked or frozen players keep zero horizontal speed and read no keys.
        if (lockFlag || frozen) {
            return;
        }

        // Only the first held key in this chain fires in a frame. The attack key uses the slot
        // chosen by moveDown's mode cycle on devices without touch input, and slot 0 on touch
        // devices.
        if (!battleActive && !eventActive) {
            if (GameCanvas.keyHeld[21]) {
                useSlot(1);
            } else if (GameCanvas.keyHeld[23]) {
                useSlot(2);
            } else if (GameCanvas.isAttackKeyHeld()) {
                if (!GameCanvas.hasPointerEvents) {
                    useSlot(BattleScreen2.mode);
                } else {
                    useSlot(0);
                }
            } else if (GameCanvas.keyHeld[29]) {
                useSlot(3);
            } else if (GameCanvas.keyHeld[27]) {
                useSlot(4);
            } else if (GameCanvas.keyHeld[10]) {
                useSlot(5);
            } else if (GameCanvas.keyHeld[11]) {
                useSlot(6);
            }

            // Key 20 presses the target button (slot 10) or, with the gauge full, sends a buffered
            // refresh; all held keys are then cleared.
            if (GameCanvas.keyHeld[20]) {
                if (BattleScreen2.showTargetButton) {
                    useSlot(10);
                } else if (goalX >= edgeX) {
                    MessageSender.getInstance().sendBufferedRefresh();
                }
                GameCanvas.clearAllKeyHeld();
            }
        }

        // Dead players cannot move; a horizontal and a vertical move can both fire in one frame,
        // with left taking precedence over right and up over down.
        if (!dead) {

            if (GameCanvas.isDirectionPressed(2)) {
                moveLeft();
            } else if (GameCanvas.isDirectionPressed(0)) {
                moveRight();
            }

            if (GameCanvas.isDirectionPressed(1)) {
                moveUp();
            } else if (GameCanvas.isDirectionPressed(3)) {
                moveDown();
            }
        }
    }

    /**
     * The checks run in order and any refusal returns without notice; input is cleared before any
     * of them.
     */
    public final void useSlot(int index) {
        try {
            GameCanvas.clearAllInput();
            if (stunned || rooted) {
                return;
            }
            if (battleActive || eventActive) {
                return;
            }
            if (dead || super.state == 2 || super.state == 4) {
                return;
            }
            // Slots other than 0 and 10 move the target off a summon (mobType 7) to whatever
            // findNearbyTarget(3, 7) returns.
            if (index != 0 && index != 10 && Effects.selectedObject != null
                    && Effects.selectedObject.mobType == 7) {
                // Switch the target away from a summon for skill slots.
                Effects.selectedObject = findNearbyTarget(3, (byte) 7);
            }
            if (isBusy()) {
                return;
            }
            if (attacking && autoPlaying) {
                return;
            }

            // A bound item is used at once, and a skill needs at least its cost in mp. A usable
            // skill with type3 2, or one that inherits a subtype, is cast straight away for
            // subType 0 to 2, and for subType 3 only if the selected object can be targeted.
            // Anything else falls through to the target's own slot action, or to castSlot with no
            // target.
            if (index < quickSlots.length) {
                QuickSlot qs = quickSlots[index];
                if (qs.item != null) {
                    qs.item.onStateChange((byte) 0);
                    return;
                }

                if (qs.skill != null && Effects.player.mp < qs.skill.cost) {
                    return;
                }

                if (qs.skill != null && qs.skill.isUsable) {
                    Skill setting = null;
                    boolean castable = false;
                    setting = Skill.findSkill(quickSlots[index].skill.skillId, (byte) 3, Skill.activeSkills);

                    if (setting.type3 == 2 || setting.inheritSubType()) {
                        if (setting.subType == 0 || setting.subType == 1 || setting.subType == 2) {
                            castable = true;
                        } else if (setting.subType == 3) {
                            castable = canTargetMob(Effects.selectedObject);
                        }
                    }

                    if (castable) {
                        castSlot(index);
                        return;
                    }
                }
            }

            if (hasMoveTarget) {
                hasMoveTarget = false;
            }

            // Acting from a ladder leaves it and sets attacking.
            if (climbing) {
                climbing = false;
                attacking = true;
            }

            if (Effects.selectedObject != null) {
                Effects.selectedObject.onSlotAction(index);
            } else {
                castSlot(index);
            }

            if (attacking) {
                autoPlaying = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * A negative index is treated as 0. In a battle the hotbar throws pictures; outside one it
     * answers the buttons of the dialog openDialog made.
     */
    public final void useHotbar(int index) {
        try {
            if (index < 0) {
                index = 0;
            }

            GameCanvas.clearAllInput();
            if (battleActive) {
                QuickSlot slot = hotbarSlots[index];
                if (slot.item != null) {
                    // Builds a MapDrop of kind 4 at the player from the slot item's ids and
                    // picture, and sends the button pair either way. When the pet already holds
                    // more than 10 drops, the oldest is marked expired and the new one is not
                    // added; otherwise it joins the pet's list and its picture joins pickupList.
                    MapDrop newPet = new MapDrop((byte) 4, (short) index, "", this.posX, this.posY, -1, -1, slot.item.templateId, slot.item.sourceType, (byte) 0, slot.item.secondaryTemplateId);
                    newPet.item = slot.item.source;
                    // The picture thrown is the player's pick (GAME 32: 0, the hotbar slot).
                    MessageSender.getInstance().sendButtonPair((byte) 0, (byte) index);
                    if (this.pet.skillList.size() > 10) {
                        MapDrop oldPet = (MapDrop) this.pet.skillList.get(0);
                        oldPet.expired = true;
                    } else {
                        this.pet.skillList.add(newPet);
                        pickupList.add(slot.item.source);
                    }
                }
                // Animation 11 plays even when the slot is empty.
                this.setAnim(11);
                return;
            }

            // Outside a battle, the dialog must exist and the button must not be highlighted.
            if (BattleScreen2.backgroundLayer == null) {
                return;
            }
            if (BattleScreen2.secondarySkillButtons[index].highlighted) {
                return;
            }

            // Keeps the dialog for another second. The last button closes it; any other lifts a
            // player who is not attacking by 20 px and sets attacking. Both cases then cast skill
            // 1000 and report the button with EventCodes.lastType.
            Dialog.expireTime = GameCanvas.frameTimeMillis + 1000L;
            if (index == BattleScreen2.secondarySkillCount - 1) {
                Dialog.close();
            } else if (!attacking) {
                attacking = true;
                posY -= 20;
            }
            Skill skill = Skill.findSkill((short) 1000, (byte) 3, Skill.activeSkills);
            castSkill(skill);
            MessageSender.getInstance().sendToggle(EventCodes.lastType, (byte) index);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Every call queues a position report for update, even when the value is unchanged.
     */
    public final void setDirection(byte value) {
        movePending = true;
        this.direction = value;
    }

    /**
     * The speed the player walks at, in pixels a frame (climbing takes half): the speed a player
     * starts with, and the one the stage gives the hero back. No copy holds its body; the stage's
     * own stand-in for the hero walks at 6.
     */
    public final int buildMoveTable() {
        return 6;
    }

    /** The HUD's chat button: opens the message tabs (GameCanvas.stateMenu) on their first tab. */
    public final void openChat() {
        GameCanvas.stateMenu.selectedIndex = 0;
        GameCanvas.stateMenu.open(GameCanvas.world);
    }

    /**
     * A required class of 0 matches every class.
     */
    public static boolean matchesClass(byte requiredClass) {
        if (Effects.player.classId == requiredClass || requiredClass == 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs only while QuickSlot.count is below the slot count. First it bubbles filled slots ahead
     * of empty ones: [empty, A, item] becomes [A, item, empty], each vacated button cleared. Then
     * it puts the skill, or with no skill the item, at index, counts it, and bubbles skill slots
     * ahead of the rest, rebinding both buttons on each swap.
     */
    public static void assignSlot(int index, AttackSettings setting, InventoryItem item) {
        for (int i = 0; i < quickSlots.length; i++) {
            for (int j = i + 1; j < quickSlots.length; j++) {
                if (quickSlots[i].item == null && quickSlots[i].skill == null) {
                    if (quickSlots[j].item != null || quickSlots[j].skill != null) {
                        QuickSlot tmp = quickSlots[i];
                        quickSlots[i] = quickSlots[j];
                        quickSlots[j] = tmp;
                        if (quickSlots[i].item != null) {
                            BattleScreen2.skillButtons[i].setSlot(quickSlots[i]);
                        } else if (quickSlots[i].skill != null) {
                            BattleScreen2.skillButtons[i].setSlot(quickSlots[i]);
                        }
                        BattleScreen2.skillButtons[j].clear();
                    }
                }
            }
        }
        if (QuickSlot.count < quickSlots.length) {
            if (setting != null) {
                short position = setting.position;
                quickSlots[index].skill = setting;
                // Keeps the setting's own position value through the assignment.
                quickSlots[index].skill.position = position;
                quickSlots[index].item = null;
                BattleScreen2.skillButtons[index].setSlot(quickSlots[index]);
            } else if (item != null) {
                quickSlots[index].setItem(item);
                BattleScreen2.skillButtons[index].setSlot(quickSlots[index]);
                item.cacheFlag = true;
            }
            // The count rises even when both setting and item are null.
            QuickSlot.count++;

            for (int i = 0; i < quickSlots.length; i++) {
                for (int j = i + 1; j < quickSlots.length; j++) {
                    if (quickSlots[i].skill == null && quickSlots[j].skill != null) {
                        QuickSlot tmp = quickSlots[i];
                        quickSlots[i] = quickSlots[j];
                        quickSlots[j] = tmp;
                        BattleScreen2.skillButtons[i].setSlot(quickSlots[i]);
                        BattleScreen2.skillButtons[j].setSlot(quickSlots[j]);
                    }
                }
            }

            Effects.hud.refresh();
        }
    }

    /**
     * Empties only the skill slots, lowering QuickSlot.count once for each.
     */
    public static void clearSkillSlots() {
        for (int i = 0; i < quickSlots.length; i++) {
            if (quickSlots[i].skill != null) {
                quickSlots[i].clear();
                BattleScreen2.skillButtons[i].clear();
                QuickSlot.count--;
            }
        }
    }

    /**
     * Empties only the item slots, lowering QuickSlot.count once for each.
     */
    public static void clearQuickSlots() {
        for (int i = 0; i < quickSlots.length; i++) {
            if (quickSlots[i].item != null) {
                quickSlots[i].clear();
                BattleScreen2.skillButtons[i].clear();
                QuickSlot.count--;
            }
        }
    }

    /**
     * Empties every hotbar slot and rebinds each button to its empty slot; callers then refill the
     * ones they need.
     */
    private static void refreshHotbarButtons() {
        for (int i = 0; i < hotbarSlots.length; i++) {
            hotbarSlots[i].clear();
            BattleScreen2.secondarySkillButtons[i].setSlot(hotbarSlots[i]);
        }
    }

    /**
     * The priority updateTarget gives a candidate, highest first: mobType 7 gives 5, 2 gives 4, 0
     * gives 3 (or 2 with negative alignment), 1 gives 1, 3 to 6 give 0, and any other type -1.
     */
    public static int slotKind(Mob mob) {
        int result = -1;
        switch (mob.mobType) {
            case 0:
                if (mob.alignment < 0) {
                    result = 2;
                } else {
                    result = 3;
                }
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 4;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                result = 0;
                break;
            case 7:
                result = 5;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * A selected object of mobType 1 is dropped once dead or in state 4, and any selection is
     * dropped beyond targetRange + 20 px, so a target picked at targetRange is kept until it is 20
     * px farther away.
     */
    public final void updateTarget() {
        if (Effects.selectedObject != null) {
            if (Effects.selectedObject.mobType == 1
                    && (((Mob) Effects.selectedObject).state == 4
                            || Effects.selectedObject.dead)) {
                Effects.setSelectedObject(null);
            } else if (Mob.distance(
                    Effects.selectedObject.posX, Effects.selectedObject.posY,
                    posX, posY) > targetRange + 20) {
                Effects.setSelectedObject(null);
            }
        }

        // No new target is picked during state 2 or 4.
        if ((super.state == 2) || (super.state == 4)) {
            return;
        }

        int n = Effects.worldObjects.size();
        // Clamps the scan start; with no world objects it ends at 0 and the loop below does not
        // run, so the modulo never divides by zero.
        if (scanIndex > n - 1) {
            scanIndex = n - 1;
        }
        if (scanIndex < 0) {
            scanIndex = 0;
        }

        Mob nearest = null;
        int nearestDist = 1000;
        int bestPriority = -1;
        // Searches only when nothing is selected, starting at scanIndex and wrapping. A higher
        // priority always wins and an equal one wins only when closer. Example: a priority-4
        // object at 90 px beats a priority-3 one at 20 px, in either order.
        if (Effects.selectedObject == null) {
            for (int i = 0; i < n; i++) {
                Mob candidate = (Mob) Effects.worldObjects.get((i + scanIndex) % n);
                int dist = Mob.distance(candidate.posX, candidate.posY, posX, posY);
                if (dist <= targetRange) {
                    int priority = Config.slotKind(candidate);
                    if (priority >= bestPriority && !isSkipped(candidate)) {
                        // Two players outside any party never target each other.
                        if ((group == -1)
                                && (candidate.mobType == 0) && (candidate.group == -1)) {
                            continue;
                        }
                        if (dist < nearestDist
                                || priority > bestPriority) {
                            nearest = candidate;
                            nearestDist = dist;
                            scanIndex = i;
                            bestPriority = priority;
                        }
                    }
                }
            }
            if (nearest != null) {
                Effects.setSelectedObject(nearest);
            }
        }
    }

    /**
     * Finds the player's first unapplied effect of this skill, searching the back layer, then the
     * front layer, then the extra layer, and gives it the targets. notFound stays true when no
     * such effect was found, and ActionHelper gets it with that meaning.
     */
    public final void applySkill(AttackSettings setting, ObjectList targets) {
        boolean notFound = true;
        for (int i = 0; i < Layers.background.size(); i++) {
            BattleActor effect = (BattleActor) Layers.background.elementAt(i);
            if (effect == null) {
                continue;
            }
            // Only effects whose pauseTicks equals the skill's effectType qualify; isFlagged marks
            // an effect already given targets, so each call claims an effect not yet claimed.
            if (effect.pauseTicks != setting.effectType) {
                continue;
            }
            if (effect.isFlagged || effect.isWaiting || effect.targetEntity == null) {
                continue;
            }
            if (effect.targetEntity == Effects.player) {
                effect.copyPartStates(targets);
                effect.isHit = false;
                effect.isFlagged = true;
                notFound = false;
                break;
            }
        }

        if (notFound) {
            for (int i = 0; i < Layers.foreground.size(); i++) {
                BattleActor effect = (BattleActor) Layers.foreground.elementAt(i);
                if (effect == null || effect.isFlagged) {
                    continue;
                }
                if (effect.isWaiting) {
                    continue;
                }
                if (effect.pauseTicks != setting.effectType) {
                    continue;
                }
                if (effect.targetEntity == null) {
                    continue;
                }
                if (effect.targetEntity == Effects.player) {
                    effect.copyPartStates(targets);
                    effect.isHit = false;
                    effect.isFlagged = true;
                    notFound = false;
                    break;
                }
            }
        }

        if (notFound) {
            for (int i = 0; i < effects.size(); i++) {
                BattleActor effect = (BattleActor) effects.get(i);
                if (effect == null || effect.isFlagged) {
                    continue;
                }
                if (effect.isWaiting) {
                    continue;
                }
                if (effect.pauseTicks != setting.effectType) {
                    continue;
                }
                if (effect.targetEntity == null) {
                    continue;
                }
                if (effect.targetEntity == Effects.player) {
                    effect.copyPartStates(targets);
                    effect.isHit = false;
                    effect.isFlagged = true;
                    notFound = false;
                    break;
                }
            }
        }

        // Hits are applied whether or not an effect was found.
        ActionHelper.applyHits(targets, this, notFound);
    }

    /**
     * Casts at most one skill: the first slot whose cooldown is ready and whose getBonusA value
     * the mp covers. A blocked skill stops the search, so later slots are not tried.
     */
    public final void autoCastSkill() {
        if (battleActive || eventActive) {
            return;
        }
        if (isBusy() || dead) {
            return;
        }
        if (super.state == 2 || super.state == 4) {
            return;
        }

        for (int i = 0; i < quickSlots.length; i++) {
            QuickSlot slot = quickSlots[i];
            if (slot.skill != null) {
                if (Effects.player.isSkillBlocked(slot.skill)) {
                    return;
                }
                Skill cast = Skill.findSkill(slot.skill.skillId, (byte) 3, Skill.activeSkills);
                CharData cache = CharData.forId(cast.itemId);
                if (cache.isReady() && mp >= cast.getBonusA()) {
                    castSlot(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns false for a null skill, a cooldown not ready or no AttackSettings; otherwise starts
     * a SkillCast and returns true. Auto attack is turned on first, even when the cast then fails.
     */
    private boolean castSkill(Skill skill) {
        if (skill == null) {
            return false;
        }
        setAutoAttack(true);

        CharData cast = CharData.forId(skill.itemId);
        if (!cast.isReady()) {
            return false;
        }

        new ObjectList((byte) 0);
        Mob caster = this;
        ObjectList targets = new ObjectList((byte) 0);
        // SubType 0 to 2 put the caster first and add the selected object when more than one
        // target is allowed and it is in range; other subtypes add the selected object if in range
        // and gather candidates around it. The list is then topped up to getMaxRank from
        // candidates that are not blocked, not the selected one and within range of the caster,
        // subType 3 also needing canTargetMob.
        if (skill.type3 == 2 || skill.inheritSubType()) {
            new ObjectList((byte) 0);
            ObjectList always = collectTargets(skill.getCooldown());

            if (skill.subType != 0 && skill.subType != 1 && skill.subType != 2) {
                if (Effects.selectedObject != null) {
                    if (Mob.distance(posX, posY, Effects.selectedObject.posX, Effects.selectedObject.posY) <= skill
                            .getCooldown()) {
                        targets.add(new Hit(Effects.selectedObject.mobId, Effects.selectedObject.mobType));
                    }
                    always = Effects.selectedObject.collectTargets(skill.getCooldown());
                }
            } else {
                targets.add(new Hit(mobId, mobType));
                int maxTarget = skill.getMaxRank();
                if (maxTarget > 1 && Effects.selectedObject != null
                        && Mob.distance(posX, posY, Effects.selectedObject.posX, Effects.selectedObject.posY) <= skill
                                .getCooldown()) {
                    targets.add(new Hit(Effects.selectedObject.mobId, Effects.selectedObject.mobType));
                }
            }

            for (int i = 0; i < always.size() && targets.size() < skill.getMaxRank(); i++) {
                Mob mob = (Mob) always.get(i);
                if (mob.blocked) {
                    continue;
                }
                if (Effects.selectedObject != null && mob == Effects.selectedObject) {
                    continue;
                }
                if (Mob.distance(caster.posX, caster.posY, mob.posX, mob.posY) > skill.getCooldown()) {
                    continue;
                }
                if (skill.subType == 3) {
                    if (caster.canTargetMob(mob)) {
                        targets.add(new Hit(mob.mobId, mob.mobType));
                    }
                } else {
                    targets.add(new Hit(mob.mobId, mob.mobType));
                }
            }
        }

        // The other skills pick targets by groupId: a horizontal line, an aimed beam, or a square
        // area.
        if (skill.type3 != 2 && !skill.inheritSubType()) {
            // A horizontal line getBadgeIcon px long, starting 9 px in front of the caster and 10
            // px above the feet, checked every 2 px against a box of half-width getBadgeIcon /
            // tileSize. For a tile size of 16 and a length of 96 the half-width is 6.
            if (Skill.isKeyFour(skill.groupId)) {
                short maxLength = skill.getBadgeIcon();
                int halfWidth = skill.getBadgeIcon() / TileMap.tileSize;
                ObjectList storedEntities = new ObjectList((byte) 0);
                new ObjectList((byte) 0);
                ObjectList entities = caster.collectTargets(maxLength);
                if (Effects.selectedObject != null) {
                    // The selected object is counted first when it is within getCooldown px
                    // across, whatever its height.
                    if (MathUtils.abs(caster.posX - Effects.selectedObject.posX) <= skill.getCooldown()) {
                        storedEntities.add(new Hit(Effects.selectedObject.mobId, Effects.selectedObject.mobType));
                        Mob.setLeader(Effects.selectedObject, caster);
                    }
                }

                int baseX = caster.posX + (caster.facing == 2 ? -9 : 9);
                int baseY = caster.posY - 10;
                int targetX = caster.posX - baseX;
                if (Effects.selectedObject != null) {
                    targetX = Effects.selectedObject.posX - baseX;
                }

                MathUtils.atan2(targetX, 0);
                int endX = baseX + (caster.facing == 2 ? -maxLength : (int) maxLength);
                int endY = baseY - baseY;

                int steps = Mob.length(endX - baseX, endY) / 2;
                if (steps == 0) {
                    steps = 1;
                }

                int stepX = (endX - baseX) / steps;
                int stepY = endY / steps;
                if (MathUtils.abs(stepX) > MathUtils.abs(endX - baseX)) {
                    stepX = (endX - baseX);
                }
                if (MathUtils.abs(stepY) > MathUtils.abs(endY)) {
                    stepY = endY;
                }

                int currentX = baseX;
                int currentY = baseY;
                // Walks the line point by point; each candidate is counted once, must be
                // targetable and must overlap the probe box, and the walk stops once getMaxRank
                // targets are found.
                for (int t = 0; t < steps; t++) {
                    currentX += stepX;
                    currentY += stepY;

                    for (int k = 0; k < entities.size() && storedEntities.size() < skill.getMaxRank(); k++) {
                        Mob candidateTarget = (Mob) entities.get(k);
                        if (candidateTarget.blocked) {
                            continue;
                        }

                        boolean notCountedYet = true;
                        for (int ab = 0; ab < storedEntities.size(); ab++) {
                            Hit hit = (Hit) storedEntities.get(ab);
                            if (candidateTarget.mobId == hit.targetId) {
                                notCountedYet = false;
                            }
                        }
                        if (notCountedYet && caster.canTargetMob(candidateTarget)) {
                            if (MathUtils.overlapsCentered(
                                    currentX, currentY, halfWidth, halfWidth,
                                    candidateTarget.posX, candidateTarget.posY, candidateTarget.width,
                                    candidateTarget.height)) {
                                storedEntities.add(new Hit(candidateTarget.mobId, candidateTarget.mobType));
                            }
                        }
                    }

                    if (storedEntities.size() >= skill.getMaxRank()) {
                        break;
                    }
                }

                targets = storedEntities;
            } else if (Skill.isKeyTwo(skill.groupId) || Skill.isKeyThree(skill.groupId)) {
                int offsetX = skill.getBadgeIcon() / TileMap.tileSize;
                int offsetY = 8;
                if (Skill.isKeyTwo(skill.groupId)) {
                    offsetY = -8;
                }
                if (Skill.isKeyThree(skill.groupId)) {
                    offsetY = -6;
                }

                int halfWidth = offsetX;
                ObjectList storedEntities = new ObjectList((byte) 0);
                new ObjectList((byte) 0);
                ObjectList entities = caster.collectTargets(skill.getCooldown());
                // A selected object in range is counted first and candidates are then gathered
                // around it rather than the caster.
                if (Effects.selectedObject != null) {
                    if (Mob.distance(caster.posX, caster.posY, Effects.selectedObject.posX, Effects.selectedObject.posY) <= skill.getCooldown()) {
                        storedEntities.add(new Hit(Effects.selectedObject.mobId, Effects.selectedObject.mobType));
                        Mob.setLeader(Effects.selectedObject, caster);
                        entities = Effects.selectedObject.collectTargets(skill.getCooldown());
                    }
                }

                int facing = caster.facing;
                int baseX = caster.posX;
                int baseY = caster.posY + offsetY;
                int targetX = caster.posX - baseX;
                int targetDy = baseY - caster.height / 2 - baseY;
                int targetY = 0;
                if (Effects.selectedObject != null) {
                    targetY = Effects.selectedObject.posY + offsetY;
                    targetX = Effects.selectedObject.posX - baseX;
                    targetDy = targetY - Effects.selectedObject.height / 2 - baseY;
                }

                int angleDeg = MathUtils.atan2(targetX, targetDy) % 360;
                angleDeg = MathUtils.normalizeAngle(angleDeg);
                int rawRadius = skill.getCooldown() * MathUtils.cos(angleDeg);
                int radius = MathUtils.abs(rawRadius / 1000);

                int endX = baseX;
                int endY = baseY;
                if (Effects.selectedObject != null) {
                    if (caster.posY > targetY) {
                        endY = baseY - radius;
                    } else if (caster.posY < targetY) {
                        endY = baseY + radius;
                    } else {
                        endY = baseY;
                    }
                }

                endX = baseX + (caster.facing == 2 ? -skill.getCooldown() : (int) skill.getCooldown());

                int dx = endX - baseX;
                int dy = endY - baseY;
                int steps = Mob.length(dx, dy) / 10;
                if (steps == 0) {
                    steps = 1;
                }

                int stepX = dx / steps;
                int stepY = dy / steps;
                if (MathUtils.abs(stepX) > MathUtils.abs(dx)) {
                    stepX = dx;
                }
                if (MathUtils.abs(stepY) > MathUtils.abs(dy)) {
                    stepY = dy;
                }

                int currentX = baseX;
                int currentY = baseY;
                for (int t = 0; t < steps; t++) {
                    currentX += stepX;
                    currentY += stepY;
                    for (int k = 0; k < entities.size() && storedEntities.size() < skill.getMaxRank(); k++) {
                        Mob candidate = (Mob) entities.get(k);
                        if (candidate.blocked) {
                            continue;
                        }

                        boolean notCountedYet = true;
                        for (int ab = 0; ab < storedEntities.size(); ab++) {
                            Hit hit = (Hit) storedEntities.get(ab);
                            if (candidate.mobId == hit.targetId) {
                                notCountedYet = false;
                            }
                        }
                        if (notCountedYet && caster.canTargetMob(candidate)) {
                            if (MathUtils.overlapsCentered(
                                    currentX, currentY, halfWidth, halfWidth,
                                    candidate.posX, candidate.posY, candidate.width,
                                    candidate.height)) {
                                storedEntities.add(new Hit(candidate.mobId, candidate.mobType));
                            }
                        }
                    }

                    if (storedEntities.size() >= skill.getMaxRank()) {
                        break;
                    }
                }

                targets = storedEntities;
            } else {
                short range = skill.getCooldown();

                ObjectList storedEntities = new ObjectList((byte) 0);
                new ObjectList((byte) 0);
                ObjectList entities = caster.collectTargets(range);
                boolean includeCurrentTarget = true;
                if (Effects.selectedObject != null) {
                    Mob target = Effects.selectedObject;
                    int startX = caster.posX - range;
                    int endX = caster.posX + range;
                    int targetLeft = target.posX - target.width / 2;
                    int targetRight = targetLeft + target.width;
                    int startY = caster.posY - range;
                    int endY = caster.posY + range;
                    int targetTop = target.posY - target.height;
                    int targetBottom = target.posY;
                    boolean inLine = startX <= targetRight && endX >= targetLeft
                            && startY <= targetBottom && endY >= targetTop;
                    if (inLine) {
                        if (Skill.isLeadSkill(skill.groupId)) {
                            if (Effects.selectedObject.posY
                                    - Effects.selectedObject.height > caster.posY - 5) {
                                includeCurrentTarget = false;
                            } else {
                                includeCurrentTarget = true;
                            }
                        }
                        if (includeCurrentTarget) {
                            storedEntities.add(new Hit(Effects.selectedObject.mobId, Effects.selectedObject.mobType));
                            Mob.setLeader(Effects.selectedObject, caster);
                            entities = Effects.selectedObject.collectTargets(skill.getCooldown());
                        }
                    }
                }

                // Other candidates must be targetable and within range on both axes, with
                // labelOffset added to both heights; the first one found turns the caster to face
                // it.
                for (int k = 0; k < entities.size() && storedEntities.size() < skill.getMaxRank(); k++) {
                    Mob candidate = (Mob) entities.get(k);
                    if (candidate.blocked) {
                        continue;
                    }
                    if (Effects.selectedObject != null && candidate == Effects.selectedObject) {
                        continue;
                    }
                    if (Skill.isLeadSkill(skill.groupId)
                            && (candidate.posY + candidate.labelOffset - candidate.height) > caster.posY
                                    + caster.labelOffset + -5) {
                        continue;
                    }
                    int casterCenterX = caster.posX;
                    int casterCenterY = caster.posY + caster.labelOffset;
                    if (caster.canTargetMob(candidate)
                            && MathUtils.abs(casterCenterX - candidate.posX) <= range
                            && MathUtils.abs(casterCenterY - (candidate.posY + candidate.labelOffset)) <= range) {
                        Hit hit = new Hit(candidate.mobId, candidate.mobType);
                        if (storedEntities.size() == 0) {
                            if (candidate.posX < caster.posX) {
                                caster.setFacing(2);
                            } else if (candidate.posX > caster.posX) {
                                caster.setFacing(0);
                            }
                        }
                        storedEntities.add(hit);
                    }
                }

                targets = storedEntities;
            }
        }

        // Without AttackSettings nothing starts, though auto attack has already been switched on.
        AttackSettings seting = AttackSettings.fromSkill(skill);
        if (seting == null) {
            return false;
        }

        // Replaces any running action; update drives it from the next frame.
        linkedAction = new SkillCast(this, targets, seting);
        return true;
    }

    /** The HUD's potion buttons: uses the bound health potion, if one is left. */
    public final void usePotion() {
        if (hpPotionSlot != null && hpPotionSlot.quantity > 0) {
            hpPotionSlot.onStateChange((byte) 0);
        }
    }

    /**
     * Refused while busy. An index past the last slot is clamped to it: with 5 slots, slot 10
     * becomes 4. A blocked skill or an item slot does nothing here.
     */
    public final void castSlot(int index) {
        if (isBusy()) {
            return;
        }

        if (index >= quickSlots.length - 1) {
            index = quickSlots.length - 1;
        }

        QuickSlot qs = quickSlots[index];
        if (qs.skill != null && !Effects.player.isSkillBlocked(qs.skill)) {
            castSkill(Skill.findSkill(qs.skill.skillId, (byte) 3, Skill.activeSkills));
        }
    }

    /**
     * While waiting, update skips path following and moveLeft and moveRight do not move the
     * player.
     */
    public final void startSkill(AttackSettings setting, ObjectList targets) {
        attackAction = new AnimationPlayer(setting, this, targets);
        resetMove();
        setAnim(2);
        waiting = true;
    }

    public final void setMapPosition(short x, short y, byte layer) {
        mapX = x;
        mapY = y;
        mapLayer = layer;
    }

    /**
     * Formats the absolute value as digits after a point: 5 gives ".05", 42 gives ".42" and -7
     * gives ".07"; values of 100 or more give three digits, such as ".120".
     */
    public static String formatDecimal(byte value) {
        int abs = MathUtils.abs(value);
        String text = new StringBuffer().append(".").append(abs).toString();
        if (abs < 10) {
            text = new StringBuffer().append(".0").append(abs).toString();
        }
        if (abs < 0) {
            text = "";
        }
        return text;
    }

    /**
     * A positive hp revives a dead player; zero or less leaves dead as it was.
     */
    public final void setHp(int value, int max, int mana, int maxMana) {
        hp = value;
        maxHp = max;
        mp = mana;
        maxMp = maxMana;
        if (value > 0) {
            dead = false;
        }
    }

    /**
     * Copies the base into the factor setSkillCooldown applies.
     */
    public static void resetRegen() {
        hpRegenBonus = hpRegenBase;
    }

    /**
     * Durations come in units of 100 ms. Example: duration 20 with mpRegenBase 2 and hpRegenBonus
     * 100 gives 22, then 22 + 22 * 100 / 1000 = 24, so 2400 ms. The floor is 500 ms, or 1000 ms
     * for ids 2000 to 2024 and 4000 to 4024.
     */
    public static void setSkillCooldown(int id, int duration) {
        CharData cache = CharData.forId(id);
        duration = duration + mpRegenBase;
        duration = duration + duration * hpRegenBonus / 1000;
        duration *= 100;

        if (duration < 500) {
            duration = 500;
        }

        if ((id >= 2000 && id < 2025) || (id >= 4000 && id < 4025)) {
            if (duration < 1000) {
                duration = 1000;
            }
        }

        // The timestamp marks now as the point update counts down from.
        cache.timestamp = GameCanvas.frameTimeMillis;
        cache.value = duration;
        cache.maxValue = duration;
    }

    /**
     * Items take no modifiers: units of 100 ms with a floor of 100 ms, so 0 or a negative duration
     * still gives 100.
     */
    public static void setItemCooldown(int id, int duration) {
        CharData cache = CharData.forId(id);
        duration *= 100;

        if (duration < 100) {
            duration = 100;
        }

        cache.timestamp = GameCanvas.frameTimeMillis;
        cache.value = duration;
        cache.maxValue = duration;
    }

    /**
     * Refills the quick slots from the class's first five skill ids: slots are emptied and the
     * count reset, then each skill with AttackSettings goes into slot i through assignSlot. Ids
     * not found in Skill.activeSkills are skipped, so later skills move down.
     */
    public final void rebuildSkillBar() {
        if (skillList.size() > 0) {
            skillList.clear();
        }

        for (int i = 0; i < 5; i++) {
            Skill skill = Skill.findSkill(Skill.skillCostTable[classId][i], (byte) 3, Skill.activeSkills);
            if (skill != null) {
                skillList.add(skill);
            }
        }

        QuickSlot.count = 0;
        for (int i = 0; i < quickSlots.length; i++) {
            quickSlots[i].clear();
            BattleScreen2.skillButtons[i].clear();
        }

        BattleScreen2.availableSkills = BattleScreen2.skillSlotPositions.length;

        for (int i = 0; i < skillList.size(); i++) {
            Skill skill = (Skill) skillList.get(i);
            AttackSettings setting = AttackSettings.fromSkill(skill);
            if (setting != null && i < quickSlots.length) {
                setting.setSkill(skill);
                assignSlot(i, setting, null);
            }
        }
    }

    /**
     * Class 3 or 4 uses menu entry 21 instead of 10. mapLoaded is set only when the entry exists,
     * so a missing entry is looked up again on the next call.
     */
    public static void openDefaultMenu() {
        if (!mapLoaded) {
            MenuEntry entry = MenuEntry.find(10);
            if (Effects.player.classId == 3 || Effects.player.classId == 4) {
                entry = MenuEntry.find(21);
            }
            if (entry != null) {
                entry.activate(entry.entryId);
                mapLoaded = true;
            }
        }
    }

    /**
     * A skill with no parent passes only if it is the class's first skill, and a derived one only
     * if that first skill is its parent. Unrestricted players pass everything.
     */
    public final boolean isSkillBlocked(AttackSettings s) {
        boolean blocked = false;

        if (restricted) {
            if (s.parentId == -1) {
                if (s.baseId != Skill.skillIdTable[classId][0]) {
                    blocked = true;
                }
            } else if (s.parentId != Skill.skillIdTable[classId][0]) {
                blocked = true;
            }
        }

        return blocked;
    }

    /**
     * The pet is only marked dead, so startBattle can revive and reuse it.
     */
    public final void endBattle() {
        battleActive = false;
        petOut = true;
        BattleScreen2.skillPanelEnabled = true;
        if (pet != null) {
            pet.dead = true;
        }
    }

    /**
     * Hands the hotbar to the battle: one button per source picture, with the skill panel off.
     * Each picture becomes a type-4 Potion with templateId i + 1 and quantity -1, put in hotbar
     * slot i when that slot exists; pictures past the last slot get no slot.
     */
    public final void startBattle(Bitmap image, ObjectList sources) {
        battleActive = true;
        petOut = false;
        BattleScreen2.skillPanelEnabled = false;
        BattleScreen2.secondarySkillCount = sources.size();

        if (pet == null) {
            // The point the copies give here (a static spawn point) is set by none of them; the pet
            // starts where the player stands, where EventCodes also puts it after a map change.
            pet = new Pet(mobId, posX, posY, image);
        } else {
            // A reused pet is revived with hpMax taken from its health bar's maximum; a new image
            // replaces the old one only when given.
            pet.dead = false;
            if (pet.healthBar != null) {
                pet.hpMax = pet.healthBar.barMax;
            }

            if (image != null) {
                pet.destroy();
                pet.image = image;
                pet.setAnim(Ids.emptyText, pet.image, 3);
                if (pet.healthBar != null) {
                    pet.healthBar.setValue(pet.hpMax);
                }
            }
        }

        refreshHotbarButtons();

        for (int i = 0; i < BattleScreen2.secondarySkillCount; i++) {
            InventoryItem item = new Potion((byte) 4, (short) 0, (short) 0);
            item.templateId = (short) (i + 1);
            item.quantity = -1;
            item.setSource((Bitmap) sources.get(i));
            if (i < hotbarSlots.length) {
                hotbarSlots[i].setItem(item);
                BattleScreen2.secondarySkillButtons[i].setSlot(hotbarSlots[i]);
            }
        }
    }

    /**
     * Only type-4 items matter, and the category picks which binding to check. A matching binding
     * is dropped with its buff timer, and every copy of that itemId in itemList loses its badge.
     * Unlike bindPotion, nothing is saved.
     */
    public static void onItemRemoved(InventoryItem item) {
        if (item == null) {
            return;
        }
        if (item.type != 4) {
            return;
        }

        if (Potion.lookupLabel(item.category)) {
            if (hpPotionSlot != null && hpPotionSlot.itemId == item.itemId) {
                BuffTimer.expire(BuffTimer.slotOneId);
                hpPotionSlot = null;
                item.showBadge = false;
            }
        } else if (Potion.isKindTwo(item.category)) {
            if (mpPotionSlot != null && mpPotionSlot.itemId == item.itemId) {
                BuffTimer.expire(BuffTimer.slotTwoId);
                mpPotionSlot = null;
                item.showBadge = false;
            }
        } else if (Potion.isKindTwentySix(item.category)) {
            if (autoPotionSlot != null && autoPotionSlot.itemId == item.itemId) {
                BuffTimer.expire(BuffTimer.slotThreeId);
                autoPotionSlot = null;
                item.showBadge = false;
            }
        }
        unbindItem(item);
    }

    /**
     * Marks the bound potion as empty so update stops using it, while keeping the binding and its
     * badge.
     */
    public static void clearQuantity(InventoryItem item) {
        if (item == null) {
            return;
        }
        if (item.type != 4) {
            return;
        }

        if (Potion.lookupLabel(item.category)) {
            if (hpPotionSlot != null && hpPotionSlot.itemId == item.itemId) {
                hpPotionSlot.quantity = 0;
                return;
            }
        } else if (Potion.isKindTwo(item.category)) {
            if (mpPotionSlot != null && mpPotionSlot.itemId == item.itemId) {
                mpPotionSlot.quantity = 0;
                return;
            }
        } else if (Potion.isKindTwentySix(item.category)) {
            if (autoPotionSlot != null && autoPotionSlot.itemId == item.itemId) {
                autoPotionSlot.quantity = 0;
            }
        }
    }

    /**
     * The badge is cleared on every type-4 entry in itemList with the same itemId, not only on the
     * given object.
     */
    private static void unbindItem(InventoryItem bound) {
        if (bound != null) {
            for (int i = 0; i < itemList.size(); i++) {
                InventoryItem item = (InventoryItem) itemList.get(i);
                if (item == null) {
                    continue;
                }
                if (item.type != 4) {
                    continue;
                }
                if (item.itemId == bound.itemId) {
                    item.showBadge = false;
                }
            }
        }
    }

    /**
     * A null item counts as free. Otherwise the item is free when no type-4 entry with its itemId
     * shows the badge, that is, when it is not bound already.
     */
    private static boolean isItemFree(InventoryItem potion) {
        if (potion == null) {
            return true;
        }
        for (int i = 0; i < itemList.size(); i++) {
            InventoryItem item = (InventoryItem) itemList.get(i);
            if (item == null) {
                continue;
            }
            if (item.type != 4) {
                continue;
            }
            if (item.itemId == potion.itemId && item.showBadge) {
                return false;
            }
        }
        return true;
    }

    /**
     * A potion slot is bound only if the item is not already bound somewhere else (showBadge). The
     * old binding is undone first. All three slot ids, or -1, are saved after every call.
     */
    public static void bindPotion(InventoryItem item) {
        if (item != null) {
            if (item.type == 4) {
                if (Potion.lookupLabel(item.category)) {
                    if (hpPotionSlot != null) {
                        InventoryItem bound = InventoryItem.findItem((byte) 4, hpPotionSlot.itemId,
                                hpPotionSlot.serial, itemList);
                        if (bound != null) {
                            bound.showBadge = false;
                            unbindItem(bound);
                        }
                        BuffTimer.expire(BuffTimer.slotOneId);
                    }
                    // The old binding's badges were cleared just above, so binding the same itemId
                    // to its own slot again succeeds.
                    if (isItemFree(item)) {
                        hpPotionSlot = item;
                        BuffTimer.add(BuffTimer.slotOneId, hpPotionSlot, GameCanvas.frameTimeMillis, -1);
                        item.showBadge = true;
                    }
                } else if (Potion.isKindTwo(item.category)) {
                    if (mpPotionSlot != null) {
                        InventoryItem bound = InventoryItem.findItem((byte) 4, mpPotionSlot.itemId,
                                mpPotionSlot.serial, itemList);
                        if (bound != null) {
                            bound.showBadge = false;
                            unbindItem(bound);
                        }
                        BuffTimer.expire(BuffTimer.slotTwoId);
                    }
                    if (isItemFree(item)) {
                        mpPotionSlot = item;
                        BuffTimer.add(BuffTimer.slotTwoId, mpPotionSlot, GameCanvas.frameTimeMillis, -1);
                        item.showBadge = true;
                    }
                } else if (Potion.isKindTwentySix(item.category)) {
                    if (autoPotionSlot != null) {
                        InventoryItem bound = InventoryItem.findItem((byte) 4, autoPotionSlot.itemId,
                                autoPotionSlot.serial, itemList);
                        if (bound != null) {
                            bound.showBadge = false;
                            unbindItem(bound);
                        }
                        BuffTimer.expire(BuffTimer.slotThreeId);
                    }
                    if (isItemFree(item)) {
                        autoPotionSlot = item;
                        BuffTimer.add(BuffTimer.slotThreeId, autoPotionSlot, GameCanvas.frameTimeMillis, -1);
                        item.showBadge = true;
                    }
                }
            }

            // Saved with GameMidlet.saveRmsWithShortArr for any non-null item, even one that is
            // not type 4 and changed nothing.
            short[] data = new short[3];
            data[0] = hpPotionSlot == null ? (short) -1 : hpPotionSlot.itemId;
            data[1] = mpPotionSlot == null ? (short) -1 : mpPotionSlot.itemId;
            data[2] = autoPotionSlot == null ? (short) -1 : autoPotionSlot.itemId;
            GameMidlet.saveRmsWithShortArr("PLAYER_AUTO_HPMP", data);
        }
    }

    /**
     * Swaps a fresh object with a bound itemId into its slot and buff timer and shows its badge;
     * items already showing a badge, or with an itemId not bound, are left alone.
     */
    public static void rebindPotion(InventoryItem item) {
        if (item != null && isItemFree(item) && item.type == 4) {
            if (Potion.lookupLabel(item.category)) {
                if (hpPotionSlot != null && hpPotionSlot.itemId == item.itemId) {
                    BuffTimer.setSource(BuffTimer.slotOneId, item);
                    hpPotionSlot = item;
                    item.showBadge = true;
                    return;
                }
            } else if (Potion.isKindTwo(item.category)) {
                if (mpPotionSlot != null && mpPotionSlot.itemId == item.itemId) {
                    BuffTimer.setSource(BuffTimer.slotTwoId, item);
                    mpPotionSlot = item;
                    item.showBadge = true;
                    return;
                }
            } else if (Potion.isKindTwentySix(item.category)) {
                if (autoPotionSlot != null && autoPotionSlot.itemId == item.itemId) {
                    BuffTimer.setSource(BuffTimer.slotThreeId, item);
                    autoPotionSlot = item;
                    item.showBadge = true;
                    return;
                }
            }
        }
    }

    /**
     * Re-checks the pending return to the world menu and lowers the first tap flag.
     */
    public final void onResume() {
        checkBattleReset();
        GameCanvas.tapped[0] = false;
    }

    /**
     * On a map that is not special, a pending reset opens the main menu in mode 5 on its first
     * entry over the world screen.
     */
    public final void checkBattleReset() {
        if (pendingReset && !GameCanvas.tileMap.isSpecialMap()) {
            GameCanvas.mainState.selectedIndex = 0;
            GameCanvas.mainState.mode = 5;
            GameCanvas.mainState.open(GameCanvas.world);
        }
    }

    /**
     * Mob's reset plus dropping the path target, so update stops steering.
     */
    @Override
    public final void resetMove() {
        super.resetMove();
        hasMoveTarget = false;
    }

    /**
     * Level 0 does nothing and levels above 5 count as 5. The dialog gets level + 1 buttons: the
     * last has style 3, which useHotbar treats as closing it, and the others show the dialog icon.
     * An x or y of -1 means the player's own position.
     */
    public final void openDialog(int level, int x, int y) {
        if (level != 0) {
            if (level > 5) {
                level = 5;
            }
            if (Dialog.iconSprite == null) {
                Dialog.iconSprite = new Animation(Bitmap.load("/interface/dapnieu_2.png"), 21, 11);
            }
            Effects.player.eventActive = true;
            BattleScreen2.skillPanelEnabled = false;
            BattleScreen2.secondarySkillCount = level + 1;
            refreshHotbarButtons();
            for (int i = 0; i < BattleScreen2.secondarySkillCount; i++) {
                BattleScreen2.secondarySkillButtons[i].clear();

                if (i == BattleScreen2.secondarySkillCount - 1) {
                    BattleScreen2.secondarySkillButtons[i].setStyle(
                            (byte) 3,
                            BattleScreen2.buttonIcons[2],
                            BattleScreen2.buttonFocusIcons[2]);
                } else {
                    BattleScreen2.secondarySkillButtons[i].setStyle(
                            (byte) 0, Dialog.iconSprite, Dialog.iconSprite);
                }

                if (i < hotbarSlots.length) {
                    BattleScreen2.secondarySkillButtons[i].setSlot(hotbarSlots[i]);
                }
            }
            if (x == -1) {
                x = posX;
            }
            if (y == -1) {
                y = posY;
            }
            BattleScreen2.backgroundLayer = new Dialog(x, y, level);
        }
    }

    /**
     * Replaces the minimap screen, so it is built again for the new value.
     */
    public static void setPlayerClass(byte data) {
        playerClass = data;
        GameCanvas.minimapScreen = new MinimapScreen();
    }

    /**
     * Entries with id -1 never match, so asking for -1 returns null; otherwise the first match is
     * returned.
     */
    public static PageRecord findPage(int pageId) {
        for (int i = 0; i < statusList.size(); i++) {
            PageRecord entry = (PageRecord) statusList.get(i);
            if (entry.id != -1 && entry.id == pageId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Halves toward 0 and snaps to 0 within 2: 20 becomes 10, then 5, then 0.
     */
    public static void decaySpeed() {
        speedFactor = (short) ((0 + speedFactor) / 2);
        if (MathUtils.abs(speedFactor) <= 2) {
            speedFactor = 0;
        }
    }

    /**
     * Also run by the static block. movePending starts true, so a position is sent on the first
     * frame update allows one; quickSlots, hotbarSlots and the potion bindings are left untouched.
     */
    public static void initStatics() {
        movePending = true;
        mapLoaded = true;
        skillList = new ObjectList((byte) 0);
        playerList = new ObjectList((byte) 0);
        itemList = new ObjectList((byte) 0);
        spriteList = new ObjectList((byte) 0);
        effectList = new ObjectList((byte) 0);
        npcList = new ObjectList((byte) 0);
        monsterList = new ObjectList((byte) 0);
        partyList = new ObjectList((byte) 0);
        questList = new ObjectList((byte) 0);
        statusList = new ObjectList((byte) 0);
        chatList = new ObjectList((byte) 0);
        hpMax = 100;
        mpMax = 100;
        agilityStat = 0;
        vitalityStat = 0;
        dexterityStat = 0;
        intelligenceStat = 0;
        luckStat = 0;
        gold = 0;
        expPoints = 0;
        honor = 0;
        reputation = 0;
        rankPoints = 0;
        killCount = 0;
        deaths = 0;
        fame = 0;
        skillCooldowns = new Cache();
        accumHp = 0;
        accumMp = 0;
        timedEffects = new ObjectList((byte) 0);
        playerClass = (byte) 1;
        hpRegenBonus = 0;
        hpRegenBase = 0;
        mpRegenBase = 0;
        pickupList = new ObjectList();

        defaultIndex = 4;
    }

    /**
     * Nulls the lists, slot arrays, cooldown cache and bindings and zeroes the counters; update
     * and the slot methods then throw NullPointerException until initStatics runs again. Instance
     * fields of an existing Config keep their values.
     */
    public static void clears() {
        movePending = false;
        mapLoaded = false;
        skillList = null;
        playerList = null;
        itemList = null;
        spriteList = null;
        effectList = null;
        npcList = null;
        monsterList = null;
        partyList = null;
        questList = null;
        statusList = null;
        chatList = null;
        hpMax = 0;
        mpMax = 0;
        agilityStat = 0;
        vitalityStat = 0;
        dexterityStat = 0;
        intelligenceStat = 0;
        luckStat = 0;
        gold = 0;
        expPoints = 0;
        honor = 0;
        reputation = 0;
        rankPoints = 0;
        killCount = 0;
        deaths = 0;
        fame = 0;
        quickSlots = null;
        hotbarSlots = null;
        skillCooldowns = null;
        hpPotionSlot = null;
        mpPotionSlot = null;
        autoPotionSlot = null;
        accumHp = 0;
        accumMp = 0;
        timedEffects = null;
        lastMode = (byte) 0;
        playerClass = (byte) 0;
        hpRegenBonus = 0;
        hpRegenBase = 0;
        mpRegenBase = 0;
        pickupList = null;
        hpPotionCooldown = 0L;
        mpPotionCooldown = 0L;
        autoPotionCooldown = 0L;
        speedFactor = 0;
        defaultIndex = (byte) 0;
    }
}
