/*
 * Controls the player's own character: per-frame movement and physics, attacks driven by input,
 * target selection, gathering the targets a skill hits, automatic potion use, and the skill and
 * belt bindings held in static fields. Each update first advances the pending action and any
 * click-to-move walk, then ticks cooldowns, reports position changes through setState and
 * movePending, and picks a target with autoTarget. It then runs potions, gauge smoothing,
 * heal-over-time buffs and summon activation. Input reaches the hero through handleClick, which
 * dispatches to useSkill, moveLeft, moveRight, jump and climbDown. useSkill and castSlot end in
 * castSkill, which gathers Attack records for the skill shape and stores them as pendingAction.
 * Inventory, slot, speed and counter state live in statics that initStatics sets up on class load
 * and clears releases, so every Hero instance shares them.
 */
package unnamed;

import java.util.Enumeration;

import main.GameMidlet;

public final class Hero extends Entity {

    /**
     * Follower created on the first beginSelection and reused afterwards; draw and update skip it
     * while null, and useItem in selection mode adds markers to it.
     */
    public Pet pet;
    /**
     * True between beginSelection and endSelection; while set, useSkill refuses skills, useItem
     * adds loot markers instead of lane picks, and update drops hold-position.
     */
    public boolean isSelecting;
    /**
     * Set by openDialog; like isSelecting it blocks skills, cancels hold-position in update and
     * makes the down key cycle the cursor over the belt count.
     */
    public boolean inDialog;
    /**
     * Time of the last position report; update sends a small move only after 250 ms have passed
     * since it.
     */
    public long lastClickTime;

    /**
     * Raised by setState and consumed by update, which then sends the position and motion state
     * and makes that position the new reference in targetX and targetY.
     */
    public static boolean movePending;
    /**
     * Starts true in initStatics, so showHint does nothing until clears resets it to false.
     */
    public static boolean hintShown;

    /**
     * Shared lists created by initStatics and set to null by clears; skills holds the class skills
     * loaded by reloadSkills, inventory is searched for potion copies, and statuses is read by
     * findStatus.
     */
    public static ObjectList skills;
    public static ObjectList items;
    public static ObjectList inventory;
    public static ObjectList pickups;
    public static ObjectList npcs;
    public static ObjectList shops;
    public static ObjectList heroes;
    public static ObjectList portals;
    public static ObjectList doors;
    public static ObjectList statuses;
    public static ObjectList quests;
    public static int baseSpeed;
    public static int maxSpeed;
    public static int gold;
    public static int crystals;
    public static int kills;
    public static int deaths;
    public static int wins;
    public static int losses;
    public static int draws;
    public static int rankPoints;
    public static int stamina;
    public static int mana;
    public static int energy;
    public static int rage;
    public static int focus;
    /**
     * Quick-slot arrays indexed by slot number; skill slot i is mirrored by Controls.slotUi[i] and
     * belt slot i by Controls.slotViews[i]. Neither array is created by initStatics.
     */
    public static QuickSlot[] skillSlots;
    public static QuickSlot[] itemSlots;
    /**
     * Map of named Cooldown entries that update counts down by the elapsed milliseconds each
     * frame.
     */
    public static Defaults activeBuffs;
    /**
     * Potions chosen for automatic use, set by equipBuff and unequipBuff and cleared by
     * removeSlot; update uses one only while its count is above zero.
     */
    public static GameItem hpPotion;
    public static GameItem mpPotion;
    public static GameItem petItem;
    /**
     * Totals of the remaining heal-over-time amounts in buffList, recomputed each frame and capped
     * at the hp and mp still missing.
     */
    private static int hpBonusSum;
    private static int mpBonusSum;
    private static ObjectList buffList;
    public static byte state;
    public static byte mode;

    /**
     * When set, update keeps firing slot 0 at the current target while it stays within attackRange
     * plus 5.
     */
    private boolean holdPosition = false;
    /**
     * Range of the skill in slot 0, read when setHolding(true) succeeds.
     */
    private int attackRange;
    /**
     * Destination of a click-to-move walk, set by setMoveTarget; the x may later be snapped to a
     * ladder centre.
     */
    private int moveTargetX;
    private int moveTargetY;
    /**
     * True while a click-to-move walk is active; manual input, casting through useSkill, a stuck
     * check or arrival clears it.
     */
    private boolean isMoving = false;
    /**
     * False means the walk still owes a jump; update then jumps and sets it true, so each obstacle
     * or arrival triggers a single jump.
     */
    private boolean pathStarted = false;
    /**
     * Set when the walk ends at a ladder, so arrival means climbing to the target height instead
     * of stopping.
     */
    private boolean isLadderRoute = false;
    /**
     * Set for targets more than 35 px above in the world scene: the walk jumps once and then waits
     * until waitUntil has passed.
     */
    private boolean isWaitingPath = false;
    /**
     * Frame deadline for the wait after a jump, compared as a difference with Game.frameCounter.
     */
    private int waitUntil;
    /**
     * Set when a skill is started in the air; blocks another skill until update sees the hero
     * grounded.
     */
    private boolean skillPending = false;
    /**
     * Remembers that the hero moved last frame, so the idle state is reported once when it stops.
     */
    private boolean wasStanding = false;
    /**
     * Rotating start offset for the autoTarget scan.
     */
    private int targetIndex = 0;

    /**
     * Per-mille duration adjustment used by setSkillTimer; resetSpeed copies speedBase into it.
     */
    private static short speedBonus;
    public static short speedBase;
    /**
     * Added to each base skill duration before scaling in setSkillTimer.
     */
    public static short speedOffset;
    /**
     * Item images drawn above the hero while a pet exists, added in useItem.
     */
    public static ObjectList floatingIcons;
    /**
     * Earliest times at which the next automatic hp, mp or pet potion may fire.
     */
    private static long hpPotionCooldown;
    private static long mpPotionCooldown;
    public static long petCooldown;
    /**
     * Halved toward zero by decayRecoil.
     */
    private static short recoil;
    public static byte defaultLevel;

    static {
        // Runs once on class load: registers with Static, then builds the shared lists and
        // defaults so update and the slot methods find them non-null.
        Static.regClass(85);
        initStatics();
    }

    /**
     * hp and mp start at 1000 of 1000, velocities are zero, and the hero starts hidden with no pet
     * and no queued action.
     */
    public Hero(int uid, String name, byte state, byte direction, int x, int y) {
        super(uid, (byte) 0, name, (byte) 0, (byte) 0, x, y, 5, 16);

        super.speed = computeSpeed();
        turn(0);
        velX = 0;
        velY = 0;
        airborne = false;
        climbing = false;
        ducking = false;
        casting = false;
        setAnim(0);
        hidden = true;

        maxHp = 1000;
        hp = 1000;
        maxMp = 1000;
        mp = 1000;

        dirX = 0;
        nameColor = 10;
        badgeTimer = 0;
        this.pet = null;

        // The first position report and the first automatic pet potion are held back, by 500 ms
        // and 1000 ms.
        this.lastClickTime = Game.lastFrameMillis + 500L;
        petCooldown = Game.lastFrameMillis + 1000L;

        // These counters are static, so constructing a hero also resets them for every other Hero.
        focus = 0;
        rage = 0;
        energy = 0;
        mana = 0;
        stamina = 0;
        rankPoints = 0;
        draws = 0;
        losses = 0;
        wins = 0;
        deaths = 0;
        kills = 0;
        Hero.state = 0;
        mode = 1;
        // A fresh buff list drops any heal-over-time entries from an earlier hero.
        buffList = new ObjectList((byte) 0);
        this.queuedAction = null;
    }

    public final void update() {

        // mirrored marks ladder mode: moveLeft, moveRight, jump and climbDown then shift x or y by
        // speed directly instead of using velocities.
        if (onLadderFlag) {
            mirrored = true;
        } else {
            mirrored = false;
        }

        // A finished pending action is dropped and a running one is advanced before movement, so
        // an action stored by castSkill begins on the following update.
        if (pendingAction != null) {
            if (pendingAction.done) {
                pendingAction = null;
            } else {
                pendingAction.update();
            }
        }

        // walk toward the chosen point, jumping or climbing where the tiles require it
        if (!casting && isMoving) {
            // A stuck hero abandons the walk; the tile probing below still runs this frame with
            // the cleared velocities.
            if (isStuck()) {
                velX = 0;
                velY = 0;
                isMoving = false;
            }

            // Probes 5 px ahead in the walking direction; drawX is pointed at the destination.
            int probeX = x > moveTargetX ? x - 5 : x + 5;
            super.drawX = moveTargetX;

            // Three probes at the feet, 5 px up and 5 px below the top of the body; the tile codes
            // 0, 2 and 1 tested next are what trigger a jump.
            int footTile = Game.tileMap.getTileType(probeX, y);
            int bodyTile = Game.tileMap.getTileType(probeX, y - 5);
            int headTile = Game.tileMap.getTileType(probeX, y - height + 5);

            updateSight();

            // A triggering tile causes one jump per pathStarted reset. In waiting mode the jump is
            // followed by a 5-frame pause, after which pathStarted is cleared so another jump can
            // follow.
            if (footTile == 0 || bodyTile == 2 || headTile == 1) {
                if (isWaitingPath) {
                    if (!pathStarted) {
                        jump();
                        pathStarted = true;
                        waitUntil = Game.frameCounter + 5;
                    } else if (Game.frameCounter - waitUntil > 0) {
                        isWaitingPath = false;
                        pathStarted = false;
                    }
                } else {
                    if (!pathStarted) {
                        jump();
                        pathStarted = true;
                    }
                }
            }

            // Arrival check: within 10 px horizontally with a nonzero tile under the probe.
            if (MathUtil.abs(x - moveTargetX) < 10 && footTile != 0) {

                // Body tile 4 marks a ladder route, the same code that jump and climbDown treat as
                // climbable.
                if (bodyTile == 4) {
                    isLadderRoute = true;
                    pathStarted = true;
                }

                if (isLadderRoute) {
                    // Example, with a TILE_SIZE of 16: x = 37 snaps to 37 / 16 * 16 + 8 = 40, and
                    // clearing pathStarted lets the climb below start.
                    if (MathUtil.abs(x - moveTargetX) < 5 && Game.tileMap.getTileType(x, y - 5) == 4) {
                        // snap to the centre of the ladder column
                        int center = x / TileMap.TILE_SIZE * TileMap.TILE_SIZE + TileMap.TILE_SIZE / 2;
                        moveTargetX = center;
                        x = center;
                        pathStarted = false;
                    }

                    if (!pathStarted) {
                        // On the ladder, jump keeps climbing until the hero is within 5 px of the
                        // target height.
                        if (MathUtil.abs(y - moveTargetY) > 5) {
                            jump();
                        } else {
                            isMoving = false;
                        }
                    }
                } else if (isWaitingPath) {
                    // Waiting arrival: one jump, then the walk ends once the 5-frame wait has
                    // passed.
                    if (!pathStarted) {
                        jump();
                        pathStarted = true;
                        waitUntil = Game.frameCounter + 5;
                    } else if (Game.frameCounter - waitUntil > 0) {
                        isWaitingPath = false;
                        isMoving = false;
                    }
                } else {
                    // Plain arrival: jump once if a jump is still owed, otherwise stop on the
                    // following frame.
                    if (!pathStarted) {
                        jump();
                        pathStarted = true;
                    } else {
                        isMoving = false;
                    }
                }
            }
        }

        super.update();

        // Gravity is skipped while on a ladder.
        if (!onLadderFlag) {
            applyGravity();
        }

        // Each Cooldown counts down by real milliseconds since its lastTime. An entry stops
        // updating at its first value at or below -150: remaining 100 with 300 ms elapsed becomes
        // -200 and is not touched again.
        Enumeration e = activeBuffs.table.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Cooldown status;
            if ((status = (Cooldown) activeBuffs.get(key)).remaining > -150) {
                status.remaining = (int) (status.remaining - (Game.lastFrameMillis - status.lastTime));
                status.lastTime = Game.lastFrameMillis;
            }
        }

        // send the position to the server when it changed enough
        if (!dead && !PopupBox.visible && !MenuBox.open && !isStuck() && !Game.tileMap.needsInit) {
            // var1 and var2 are the distances from the last reported position. var3 means a report
            // is due: any change once 250 ms have passed since the last report, or sooner for a
            // move of at least 16 px horizontally or 20 px vertically.
            int var1 = MathUtil.abs(targetX - x);
            int var2 = MathUtil.abs(targetY - y);
            boolean var3 = false;

            if ((var1 > 0 || var2 > 0)
                    && (Game.lastFrameMillis - lastClickTime >= 250L || var1 >= 16 || var2 >= 20)) {
                var3 = true;
            }

            // In the air, velY 0 reports state 1; otherwise, when a report is due, rising reports
            // 7 and falling reports 2 for small moves and 7 for large ones.
            if (airborne) {
                if (velY == 0) {
                    setState((byte) 1);
                } else if (var3) {
                    if (velY < 0) {
                        setState((byte) 7);
                    } else if (var1 < 16 && var2 < 20) {
                        setState((byte) 2);
                    } else {
                        setState((byte) 7);
                    }
                }
            } else {
                // On the ground, state 3 is reported for ducking and 0 otherwise, and one extra
                // report is forced on the frame the hero stops moving.
                if (ducking) {
                    if (var3) {
                        setState((byte) 3);
                    }
                } else if (var3) {
                    setState((byte) 0);
                }

                if (velX == 0 && velY == 0) {
                    if (wasStanding) {
                        wasStanding = false;
                        int idleState = 0;
                        if (ducking) {
                            idleState = 3;
                        }
                        setState((byte) idleState);
                    }
                } else {
                    wasStanding = true;
                }
            }

            // The setState calls above set movePending, so the report goes out in this same frame,
            // and the sent position becomes the reference for var1 and var2.
            if (movePending && !Game.tileMap.needsInit) {
                movePending = false;
                lastClickTime = Game.lastFrameMillis;
                MessageSender.getInstance().sendShortPairByte((short) x, (short) y, motionState);
                targetX = x;
                targetY = y;
            }
        }

        // While frozen, effects owned by this hero have their flag cleared each frame.
        if (frozen) {
            for (int i = 0; i < effectPools.active.size(); ++i) {
                Effect var4;
                if ((var4 = (Effect) effectPools.active.get(i)) != null && !var4.done && var4.owner != null
                        && var4.owner == World.hero && var4.flag) {
                    var4.flag = false;
                }
            }
        }

        autoTarget();

        if (this.pet != null) {
            this.pet.update();
        }

        // automatic potion use below the configured percentages
        byte mpPercent = TileConfig.autoMpPercent;
        byte hpPercent = TileConfig.autoHpPercent;

        if (hpPotion != null && hpPotion.count > 0
                && Game.lastFrameMillis - hpPotionCooldown > 0L && hp < hpPercent * maxHp / 100) {
            hpPotion.useOn((byte) 0);
            hpPotionCooldown = Game.lastFrameMillis + 500L;
        }

        if (mpPotion != null && mpPotion.count > 0
                && Game.lastFrameMillis - mpPotionCooldown > 0L && mp < mpPercent * maxMp / 100) {
            mpPotion.useOn((byte) 0);
            mpPotionCooldown = Game.lastFrameMillis + 500L;
        }

        // The pet item fires at most once per second while it has stock and the hero is neither
        // fainted nor frozen, with no percentage check.
        if (petItem != null && petItem.count > 0
                && Game.lastFrameMillis - petCooldown > 0L && !World.hero.fainted
                && !World.hero.frozen) {
            petItem.useOn((byte) 0);
            petCooldown = Game.lastFrameMillis + 1000L;
        }

        if (!paused) {
            // displayedGauge eases halfway toward gauge each frame and snaps once within 1: from 0
            // toward 100 it goes 50, 75, 87, 93, 96, 98, 99, then 100.
            displayedGauge = (short) ((gauge + displayedGauge) / 2);
            if (MathUtil.abs(displayedGauge - gauge) < 2) {
                displayedGauge = gauge;
            }

            // A full gauge sends a request on every unpaused frame while Flags.enabled holds.
            if (gauge >= gaugeMax && Flags.enabled) {
                MessageSender.getInstance().sendGaugeRequest();
            }
        }

        if (!airborne) {
            skillPending = false;
        }

        // Heal-over-time pass: each Bubble loses total divided by its tick count on every tick, so
        // total 300 over duration 3000 with tickInterval 1000 loses 100 per tick. Expired or
        // exhausted entries are set to 0 and removed, and i is stepped back so the next entry is
        // not skipped.
        Entity n1 = this;
        if (buffList != null && buffList.size() > 0) {
            hpBonusSum = 0;
            mpBonusSum = 0;
            for (int i = 0; i < buffList.size(); ++i) {
                Bubble var10 = (Bubble) buffList.get(i);
                if (Game.lastFrameMillis >= var10.nextTick) {
                    var10.nextTick = Game.lastFrameMillis + var10.tickInterval;
                    var10.remaining -= var10.total / (var10.duration / var10.tickInterval);
                }

                if (Game.lastFrameMillis >= var10.endTime || var10.remaining < 0) {
                    var10.remaining = 0;
                }

                // The sums are clamped as they grow, so hpBonusSum never exceeds maxHp minus hp
                // and mpBonusSum never exceeds maxMp minus mp.
                if (Potion.isHpKind((byte) var10.kind)) {
                    hpBonusSum += var10.remaining;
                    if (hpBonusSum > n1.maxHp - n1.hp) {
                        hpBonusSum = n1.maxHp - n1.hp;
                    }
                } else if (Potion.isMpKind((byte) var10.kind)) {
                    mpBonusSum += var10.remaining;
                    if (mpBonusSum > n1.maxMp - n1.mp) {
                        mpBonusSum = n1.maxMp - n1.mp;
                    }
                }

                if (var10.remaining <= 0) {
                    buffList.removeAt(i);
                    --i;
                }
            }
        }

        if (isSelecting || inDialog) {
            setHolding(false);
        }

        // Hold-position: fires slot 0 while the target is in range and the hero can act, and drops
        // the hold as soon as the target is out of range or the hero is frozen, busy or stunned.
        if (super.state != 2 && holdPosition && World.targetEntity != null) {
            if (!frozen && !isBusy() && !stunned
                    && MathUtil.abs(x - World.targetEntity.x) < attackRange + 5) {
                useSkill(0);
            } else {
                setHolding(false);
            }
        }

        // activate a nearby summon
        if (summonId >= 0 && super.state == 0 && map != null && map.allowsSummons()) {

            int var15 = Summon.range;
            Entity n2 = this;

            int var10 = x - var15;
            int var11 = n2.x + var15;
            int var12 = n2.y - var15;
            int var13 = var15 + n2.y;

            int var3 = World.spriteList.size();
            Entity found = null;
            for (int var4 = 0; var4 < var3; ++var4) {
                Entity n3;
                if ((n3 = (Entity) World.spriteList.get(var4)) != null && n3 != n2
                        && n3.type == 7 && n3.subState == 7 && !n3.frozen
                        && (n3.type != 7 || MathUtil.abs(n2.x - n3.x) <= Summon.range)
                        && n3.x > var10 && n3.x < var11 && n3.y > var12 && n3.y < var13) {
                    found = n3;
                    break;
                }
            }

            Summon var14;
            if ((var14 = (Summon) found) != null) {
                var14.resetPosition();
            }
        }
    }

    /**
     * Turning hold on needs a command in slot 0 and a false canUse result; it then caches that
     * skill's range. Turning it off always succeeds.
     */
    public final void setHolding(boolean hold) {
        if (hold) {
            QuickSlot quickSlot;
            if ((quickSlot = skillSlots[0]).command == null) {
                return;
            }

            if (World.hero.canUse(quickSlot.command)) {
                return;
            }

            attackRange = Skill.get(quickSlot.command.skillId, (byte) 3, Skill.all).range();
        }

        holdPosition = hold;
    }

    /**
     * Ignored while dead, stunned, locked or busy. A new walk assumes no jump is owed; targets
     * more than 16 px above owe one, and targets more than 35 px above in the world scene also
     * wait after it. Example: from y 200 to a target at y 180 is 20 above, so one jump is queued.
     */
    public final void setMoveTarget(int targetX, int targetY) {
        if (!dead && !stunned && !locked && !isBusy()) {
            moveTargetX = targetX;
            moveTargetY = targetY;
            isMoving = true;
            pathStarted = true;
            isLadderRoute = false;
            isWaitingPath = false;
            waitUntil = Game.frameCounter + 10;

            if (y - moveTargetY > 35) {
                pathStarted = false;
                if (Game.scene == Game.worldScene) {
                    isWaitingPath = true;
                    return;
                }
            } else if (y - moveTargetY > 16) {
                pathStarted = false;
            }
        }
    }

    /**
     * Publishes to Controls whether a ladder tile lies just below or just above the feet; both
     * flags are false in the air.
     */
    public final void updateFacing() {
        if (!airborne) {
            if (Game.tileMap.getTileType(x, y + 1) == 4) {
                Controls.ladderBelow = true;
            } else {
                Controls.ladderBelow = false;
            }

            if (Game.tileMap.getTileType(x, y - 1) == 4) {
                Controls.ladderAbove = true;
            } else {
                Controls.ladderAbove = false;
            }
        } else {
            Controls.ladderAbove = false;
            Controls.ladderBelow = false;
        }
    }

    /**
     * Icons are spaced 20 px apart and centred on x: with three icons the offsets are -30, -10 and
     * 10, each also shifted by offsetX.
     */
    public final void draw(Graphics2 graphics) {
        super.draw(graphics);

        this.drawBadge(graphics, this.badgeTimer);

        if (pet != null) {
            pet.draw(graphics);

            for (int i = 0; i < floatingIcons.size(); i++) {
                graphics.drawImage((Image) floatingIcons.get(i), x - (floatingIcons.size() * 20 / 2) + i * 20 + offsetX, y + super.offsetY, 0);
            }
        }
    }

    /**
     * Any manual move cancels hold and the walk. Off a ladder it sets a leftward target through
     * setTarget with direction 2 unless casting; on a ladder it moves x by speed directly.
     */
    public final void moveLeft() {
        setHolding(false);
        if (!locked && !immobile) {
            if (isMoving) {
                isMoving = false;
            }

            if (!isBusy()) {
                if (!mirrored) {
                    if (!casting) {
                        if (!airborne && !ducking) {
                            setAnim(1);
                        }

                        setTarget(x, y, width, height, 2);
                        return;
                    }
                } else {
                    x -= super.speed;
                }

            }
        }
    }

    /**
     * Mirror of moveLeft, using direction 0 and a positive x step.
     */
    public final void moveRight() {
        setHolding(false);
        if (!locked && !immobile) {
            if (isMoving) {
                isMoving = false;
            }

            if (!isBusy()) {
                if (!mirrored) {
                    if (!casting) {
                        if (!airborne && !ducking) {
                            setAnim(1);
                        }

                        setTarget(x, y, width, height, 0);
                        return;
                    }
                } else {
                    x += super.speed;
                }

            }
        }
    }

    /**
     * Three paths: on a ladder y decreases by speed; on the ground it either lines up with a
     * ladder overhead or starts a jump; in the air it allows one more jump, tracked by
     * startedAction.
     */
    public final void jump() {
        if (map != null) {
            setHolding(false);
            if (!locked && !immobile) {
                if (!isBusy()) {
                    if (!mirrored) {
                        // Any jump input resets climbOrigin to -1.
                        if (climbOrigin != -1L) {
                            climbOrigin = -1L;
                        }

                        int var2;
                        if (!airborne) {
                            // A ladder tile at head height: the hero first moves to the column
                            // centre, then climbs at half speed. Within one speed step it snaps
                            // onto the centre and reports state 3; farther away it walks toward
                            // it.
                            if (map.getTileType(x, y - height) == 4) {
                                ducking = true;
                                var2 = x / TileMap.TILE_SIZE * TileMap.TILE_SIZE + TileMap.TILE_SIZE / 2;
                                int var3 = MathUtil.abs(x - var2);
                                ++attackCount;
                                if (x == var2) {
                                    if (super.state != 7) {
                                        setAnim(7);
                                        ducking = true;
                                    }

                                    velX = 0;
                                    velY = -super.speed / 2;
                                } else if (var3 <= super.speed) {
                                    velX = 0;
                                    if (x > var2) {
                                        turn(2);
                                    } else if (x < var2) {
                                        turn(0);
                                    }

                                    x = var2;
                                    setState((byte) 3);
                                } else {
                                    setAnim(1);
                                    if (x > var2) {
                                        turn(2);
                                        velX = -super.speed;
                                    } else if (x < var2) {
                                        turn(0);
                                        velX = super.speed;
                                    }
                                }

                                return;
                            }

                            // Ground jump: startedAction false leaves one air jump available, and
                            // the up direction is released through Game.
                            setAnim(5);
                            velY = Entity.nextDelay();
                            startedAction = false;

                            Game.releaseDirection(1);
                            Game.playSound(World.screen.jumpSound);

                            dirty = true;
                            airborne = true;
                            ducking = false;
                            playMotion((byte) 1);
                            if (hidden) {
                                return;
                            }
                        } else if (airborne && !startedAction) {
                            velY = Entity.nextDelay();
                            startedAction = true;
                            dirty = true;
                            playMotion((byte) 1);
                            setState((byte) 5);
                            if (hidden) {
                                return;
                            }
                        }
                    } else {
                        y -= super.speed;
                    }

                }
            }
        }
    }

    /**
     * Counterpart of jump for the down direction: a ladder at the feet is climbed downward at half
     * speed after centring; otherwise the hero stops and stands, and a held down key moves the
     * skill cursor.
     */
    public final void climbDown() {
        if (map != null) {
            setHolding(false);
            if (!locked && !immobile) {
                if (isMoving) {
                    isMoving = false;
                }

                if (!isBusy()) {
                    if (!mirrored) {
                        if (climbOrigin != -1L) {
                            climbOrigin = -1L;
                        }

                        int var2;
                        if (!airborne) {
                            if (map.getTileType(x, y) != 4) {
                                velX = 0;
                                velY = 0;
                                ducking = false;
                                if (super.state != 0) {
                                    setAnim(0);
                                }

                                // down key cycles the skill cursor
                                if (!Game.hasPointer && Game.isDirectionHeld(3)) {
                                    // Example with three slots: cursor 2 becomes 3, reaches the
                                    // count and wraps to 0. During selection or a dialog the limit
                                    // is the belt count instead.
                                    ++Controls.skillCursor;

                                    var2 = QuickSlot.count;

                                    if (World.hero.isSelecting || World.hero.inDialog) {
                                        var2 = Controls.beltCount;
                                    }

                                    if (Controls.skillCursor >= var2) {
                                        Controls.skillCursor = 0;
                                    }

                                    Game.releaseDirection(3);
                                }

                                return;
                            }

                            var2 = x / TileMap.TILE_SIZE * TileMap.TILE_SIZE + TileMap.TILE_SIZE / 2;
                            int var3 = MathUtil.abs(x - var2);
                            ++attackCount;
                            if (x == var2) {
                                if (super.state != 7) {
                                    setAnim(7);
                                    ducking = true;
                                }

                                velX = 0;
                                velY = super.speed / 2;
                            } else if (var3 <= super.speed) {
                                velX = 0;
                                if (x > var2) {
                                    turn(2);
                                } else if (x < var2) {
                                    turn(0);
                                }

                                x = var2;
                                setState((byte) 3);
                            } else {
                                setAnim(1);
                                if (x > var2) {
                                    turn(2);
                                    velX = -super.speed;
                                } else if (x < var2) {
                                    turn(0);
                                    velX = super.speed;
                                }
                            }
                        }
                    } else {
                        y += super.speed;
                    }

                }
            }
        }
    }

    /**
     * Horizontal velocity is always zeroed, and vertical velocity too unless state is 5 or 6. Only
     * the first matching skill key fires, while key 20 is checked separately. Movement still runs
     * while selecting or in a dialog, but not when frozen.
     */
    public final void handleClick() {
        velX = 0;
        if (super.state != 5 && super.state != 6) {
            velY = 0;
        }

        if (!dead && !stunned) {
            if (!isSelecting && !inDialog) {
                // Key indices map to slots: 21 to 1, 23 to 2, the attack key to the cursor slot
                // (or slot 0 with a pointer), 29 to 3, 27 to 4, 10 to 5 and 11 to 6.
                if (Game.keyHeld[21]) {
                    useSkill(1);
                } else if (Game.keyHeld[23]) {
                    useSkill(2);
                } else if (Game.isAttackHeld()) {
                    if (!Game.hasPointer) {
                        useSkill(Controls.skillCursor);
                    } else {
                        useSkill(0);
                    }
                } else if (Game.keyHeld[29]) {
                    useSkill(3);
                } else if (Game.keyHeld[27]) {
                    useSkill(4);
                } else if (Game.keyHeld[10]) {
                    useSkill(5);
                } else if (Game.keyHeld[11]) {
                    useSkill(6);
                }

                if (Game.keyHeld[20]) {
                    // In auto mode this key casts slot 10; otherwise a full gauge is requested.
                    // All key states are cleared afterwards either way.
                    if (Controls.autoMode) {
                        useSkill(10);
                    } else if (gauge >= gaugeMax) {
                        MessageSender.getInstance().sendGaugeRequest();
                    }

                    Game.clearAllKeyStates();
                }
            }

            if (!frozen) {
                if (Game.isDirectionHeld(2)) {
                    moveLeft();
                } else if (Game.isDirectionHeld(0)) {
                    moveRight();
                }

                // Jumping returns early, so up and down are never both handled in one call.
                if (Game.isDirectionHeld(1)) {
                    jump();
                    return;
                }

                if (Game.isDirectionHeld(3)) {
                    climbDown();
                }
            }

        }
    }

    /**
     * Guards run in order and return without effect; any exception is printed and swallowed. Slot
     * contents decide the path: an item is used directly, a quick-cast command casts at once when
     * its target kind allows, and anything else goes through the current target's assignTo or,
     * with no target, castSlot.
     */
    public final void useSkill(int targetIndex) {
        try {
            Game.resetInput();
            if (locked) {
                return;
            }
            if (immobile) {
                return;
            }
            if (isSelecting) {
                return;
            }
            if (inDialog) {
                return;
            }
            if (frozen || super.state == 2 || super.state == 4) {
                return;
            }

            // For slots other than 0 and 10, a type 7 target is replaced by findNearest(3, 7)
            // before the slot is used.
            if (targetIndex != 0 && targetIndex != 10 && World.targetEntity != null
                    && ((Entity) World.targetEntity).type == 7) {
                World.targetEntity = findNearest(3, (byte) 7);
            }

            if (isBusy()) {
                return;
            }
            if (airborne && skillPending) {
                return;
            }

            // Indices at or beyond the slot count skip the slot checks and fall through to
            // assignTo or castSlot.
            if (targetIndex < skillSlots.length) {
                QuickSlot quickSlot;
                if ((quickSlot = skillSlots[targetIndex]).item != null) {
                    quickSlot.item.useOn((byte) 0);
                    return;
                }
                // Too little mp for the slot's command ends the call without casting.
                if (quickSlot.command != null && World.hero.mp < quickSlot.command.manaCost) {
                    return;
                }

                if (quickSlot.command != null && quickSlot.command.quickCast) {

                    Skill skillDefinition = Skill.get(skillSlots[targetIndex].command.skillId,
                            (byte) 3, Skill.all);

                    boolean canCast;

                    // Ally-style skills of target kind 0 to 2 can always fire; kind 3 needs
                    // canTarget on the current target; other kinds fall back to the normal path
                    // below.
                    if (skillDefinition.targetMode == 2 || skillDefinition.affectsAllies()) {
                        if (skillDefinition.targetKind == 0 || skillDefinition.targetKind == 1
                                || skillDefinition.targetKind == 2) {
                            canCast = true;
                        } else if (skillDefinition.targetKind == 3) {
                            canCast = canTarget(World.targetEntity);
                        } else {
                            canCast = false;
                        }
                    } else {
                        canCast = false;
                    }

                    if (canCast) {
                        castSlot(targetIndex);
                        return;
                    }
                }
            }

            if (isMoving) {
                isMoving = false;
            }

            // Casting from a duck puts the hero into the airborne state.
            if (ducking) {
                ducking = false;
                airborne = true;
            }

            if (World.targetEntity != null) {
                World.targetEntity.assignTo(targetIndex);
            } else {
                castSlot(targetIndex);
            }

            // A skill started in the air sets skillPending, which blocks the next one until the
            // hero lands.
            if (!airborne) {
                return;
            }

            skillPending = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two modes. While selecting, the chosen belt item becomes a Target2 marker on the pet and its
     * image a floating icon, up to 11 markers, after which the first marker is flagged as selected
     * instead. Otherwise it answers an open LaneGame: the last belt slot closes it, other slots
     * lift a grounded hero 20 px, and every pick casts skill 1000 and sends the slot number. A
     * negative index is treated as 0.
     */
    public final void useItem(int slotIndex) {
        try {
            if (slotIndex < 0) {
                slotIndex = 0;
            }
            Game.resetInput();
            if (isSelecting) {
                QuickSlot quickSlot;
                if ((quickSlot = itemSlots[slotIndex]).item != null) {
                    Target2 target = new Target2((byte) 4, (short) slotIndex, "", x, y, -1,
                            -1, quickSlot.item.iconId, quickSlot.item.frame, (byte) 0,
                            quickSlot.item.altIconId);
                    target.icon = quickSlot.item.image;
                    if (this.pet.markers.size() > 10) {
                        ((Target2) this.pet.markers.get(0)).isSelected = true;
                    } else {
                        this.pet.markers.add(target);
                        floatingIcons.add(quickSlot.item.image);
                    }
                }

                setAnim(11);
                return;
            }

            // With no lane game or a disabled slot view, nothing is cast or sent.
            if (Controls.laneGame == null || Controls.slotViews[slotIndex].disabled) {
                return;
            }

            LaneGame.lastUseTime = Game.lastFrameMillis + 1000L;

            if (slotIndex == Controls.beltCount - 1) {
                LaneGame.close();
            } else if (!airborne) {
                airborne = true;
                y -= 20;
            }

            castSkill(Skill.get((short) 1000, (byte) 3, Skill.all));
            MessageSender.getInstance().sendByteCommand(EventCodes.laneSelect, (byte) slotIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any call sets movePending, even when the state is unchanged.
     */
    public final void setState(byte state) {
        // a changed state is sent to the server on the next update
        movePending = true;
        this.motionState = state;
    }

    /**
     * Class id 0 matches every hero class; any other id must equal the hero's class.
     */
    public static boolean matchesClass(byte classId) {
        if (World.hero.heroClass != classId && classId != 0) {
            return false;
        }
        return true;
    }

    /**
     * Compacts the slots, fills slotIndex with a command or an item, then sorts command slots
     * ahead of the rest, rebinding Controls.slotUi for moved slots. A command wins when both are
     * given. Filling happens, and QuickSlot.count rises by one, only while the count is below the
     * slot total.
     */
    public static void assignSlot(int slotIndex, Command command, GameItem item) {
        // move filled slots to the front
        for (int var3 = 0; var3 < skillSlots.length; var3++) {
            for (int var4 = var3 + 1; var4 < skillSlots.length; var4++) {
                if (skillSlots[var3].item == null && skillSlots[var3].command == null
                        && (skillSlots[var4].item != null || skillSlots[var4].command != null)) {
                    QuickSlot var5 = skillSlots[var3];
                    skillSlots[var3] = skillSlots[var4];
                    skillSlots[var4] = var5;
                    if (skillSlots[var3].item != null) {
                        Controls.slotUi[var3].bind(skillSlots[var3]);
                    } else if (skillSlots[var3].command != null) {
                        Controls.slotUi[var3].bind(skillSlots[var3]);
                    }

                    Controls.slotUi[var4].clear();
                }
            }
        }

        if (QuickSlot.count < skillSlots.length) {
            if (command != null) {
                QuickSlot slot = skillSlots[slotIndex];
                short order = command.order;
                slot.command = command;
                slot.command.order = order;
                slot.item = null;
                Controls.slotUi[slotIndex].bind(skillSlots[slotIndex]);
            } else if (item != null) {
                skillSlots[slotIndex].setItem(item);
                Controls.slotUi[slotIndex].bind(skillSlots[slotIndex]);
                item.slotted = true;
            }

            ++QuickSlot.count;

            // move skill slots in front of the others
            for (int var4 = 0; var4 < skillSlots.length; var4++) {
                for (int var5 = var4 + 1; var5 < skillSlots.length; var5++) {
                    if (skillSlots[var4].command == null && skillSlots[var5].command != null) {
                        QuickSlot var6 = skillSlots[var4];
                        skillSlots[var4] = skillSlots[var5];
                        skillSlots[var5] = var6;
                        Controls.slotUi[var4].bind(skillSlots[var4]);
                        Controls.slotUi[var5].bind(skillSlots[var5]);
                    }
                }
            }

            World.screen.refresh();
        }
    }

    /**
     * Clears every command slot and its view, lowering QuickSlot.count once per slot cleared;
     * items stay in place, leaving gaps that the next assignSlot compacts.
     */
    public static void unslotSkills() {
        for (int var0 = 0; var0 < skillSlots.length; var0++) {
            if (skillSlots[var0].command != null) {
                skillSlots[var0].clear();
                Controls.slotUi[var0].clear();
                --QuickSlot.count;
            }
        }

    }

    /**
     * Same as unslotSkills for slots holding an item; it walks skillSlots, not itemSlots.
     */
    public static void unslotItems() {
        for (int var0 = 0; var0 < skillSlots.length; var0++) {
            if (skillSlots[var0].item != null) {
                skillSlots[var0].clear();
                Controls.slotUi[var0].clear();
                --QuickSlot.count;
            }
        }

    }

    /**
     * Empties every belt slot and rebinds its view, so no earlier belt item stays shown.
     */
    private static void refreshBelt() {
        for (int var0 = 0; var0 < itemSlots.length; var0++) {
            itemSlots[var0].clear();
            Controls.slotViews[var0].bind(itemSlots[var0]);
        }
    }

    /**
     * Ranks an entity for autoTarget, where a higher number wins: type 7 gives 5, type 2 gives 4,
     * type 0 gives 3, or 2 when attitude is negative, type 1 gives 1, types 3 to 6 give 0, and any
     * other type -1.
     */
    public static int mapCategory(Entity entity) {
        int categoryId = -1;

        switch (entity.type) {
            case 0:
                if (entity.attitude < 0) {
                    categoryId = 2;
                } else {
                    categoryId = 3;
                }
                break;

            case 1:
                categoryId = 1;
                break;

            case 2:
                categoryId = 4;
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                categoryId = 0;
                break;

            case 7:
                categoryId = 5;
                break;

            default:
                break;
        }

        return categoryId;
    }

    /**
     * Keeps or clears the current target, then picks a new one only when none is left. The scan
     * starts at offset targetIndex so equal candidates rotate, takes the highest mapCategory
     * within sightRange and, among equal categories, the closest.
     */
    public final void autoTarget() {

        // The target is dropped when it is a type 1 entity in state 4 or frozen, or is more than
        // sightRange plus 20 away, so a target is kept a little beyond the distance at which it
        // could be picked.
        if (World.targetEntity != null
                && (((Entity) World.targetEntity).type == 1
                        && (((Entity) World.targetEntity).state == 4 || World.targetEntity.frozen)
                    || Entity.distance(World.targetEntity.x, World.targetEntity.y, x, y) > sightRange + 20)) {
            World.setTarget(null);
        }

        if (super.state != 2 && super.state != 4) {
            int total = World.spriteList.size();

            // With an empty list this sets targetIndex to -1 and the loop below does not run.
            if (targetIndex > total - 1) {
                targetIndex = total - 1;
            }

            int bestScore = -1;
            if (World.targetEntity == null) {
                int bestDistance = 1000;
                Entity chosen = null;
                for (int i = 0; i < total; ++i) {
                    Entity entity = (Entity) World.spriteList.get((i + targetIndex) % total);
                    int distance = Entity.distance(entity.x, entity.y, x, y);
                    if (distance <= sightRange) {

                        int mapType = mapCategory(entity);

                        // Starting bestScore at -1 lets even category -1 entities be picked while
                        // nothing better has been seen. Two players who both have teamId -1 are
                        // never chosen for each other.
                        if (mapType >= bestScore && !isBlocked(entity)) {
                            // two players outside any team do not target each other
                            if (!(teamId == -1 && entity.type == 0 && entity.teamId == -1)
                                    && (distance < bestDistance || mapType > bestScore)) {
                                chosen = entity;
                                bestDistance = distance;
                                targetIndex = i;
                                bestScore = mapType;
                            }
                        }
                    }
                }

                if (chosen != null) {
                    World.setTarget(chosen);
                }

            }
        }
    }

    /**
     * Hands a target list to one of this hero's idle effects with the command's effectId,
     * searching effectPools.active, then effectPools.queued, then effectList, and stopping at the
     * first match. The match is marked in use and not idle; spawnNew then tells
     * EffectSpawner.spawn whether any pooled effect took the list.
     */
    public final void collectTargets(Command command, ObjectList targets) {
        boolean spawnNew = true;

        for (int var3 = 0; var3 < effectPools.active.size(); ++var3) {
            Effect var4;
            if ((var4 = (Effect) effectPools.active.get(var3)) != null && var4.effectId == command.effectId
                    && !var4.inUse && !var4.done && var4.caster != null && var4.caster == World.hero) {
                var4.setTargets(targets);
                var4.idle = false;
                var4.inUse = true;
                spawnNew = false;
                break;
            }
        }

        int var3;
        Effect var5;
        if (spawnNew) {
            for (var3 = 0; var3 < effectPools.queued.size(); ++var3) {
                if ((var5 = (Effect) effectPools.queued.get(var3)) != null && !var5.inUse && !var5.done
                        && var5.effectId == command.effectId && var5.caster != null && var5.caster == World.hero) {
                    var5.setTargets(targets);
                    var5.idle = false;
                    var5.inUse = true;
                    spawnNew = false;
                    break;
                }
            }
        }

        if (spawnNew) {
            for (var3 = 0; var3 < effectList.size(); ++var3) {
                if ((var5 = (Effect) effectList.get(var3)) != null && !var5.inUse && !var5.done
                        && var5.effectId == command.effectId && var5.caster != null && var5.caster == World.hero) {
                    var5.setTargets(targets);
                    var5.idle = false;
                    var5.inUse = true;
                    spawnNew = false;
                    break;
                }
            }
        }

        EffectSpawner.spawn(targets, this, spawnNew);
    }

    /**
     * Tries slots in order and casts the first command whose cooldown is ready and whose mana cost
     * fits; a command for which canUse is true ends the scan, so later slots are not tried.
     */
    public final void tryAutoSkill() {
        if (!isSelecting && !inDialog) {
            if (!isBusy() && !frozen) {
                if (super.state != 2 && super.state != 4) {
                    for (int i = 0; i < skillSlots.length; ++i) {
                        QuickSlot quickSlot;
                        if ((quickSlot = skillSlots[i]).command != null) {
                            if (World.hero.canUse(quickSlot.command)) {
                                return;
                            }

                            Skill skill = Skill.get(quickSlot.command.skillId, (byte) 3, Skill.all);

                            if (Cooldown.get(skill.cooldownId).isReady() && mp >= skill.manaCost()) {
                                castSlot(i);
                                return;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds the Attack list for a skill and stores an Attack2 as pendingAction, returning true.
     * It returns false for a null skill, a cooldown that is not ready, or a skill that
     * Command.from rejects. Hold-position is requested before the cooldown check. Ally or
     * targetMode 2 skills gather around the target or the caster; other skills use a line, a beam
     * or a square area by shape, each capped at maxTargets.
     */
    private boolean castSkill(Skill skill) {
        if (skill == null) {
            return false;
        }

        setHolding(true);

        if (!Cooldown.get(skill.cooldownId).isReady()) {
            return false;
        }

        Skill skill1 = skill;
        Entity caster = this;

        ObjectList attacks = new ObjectList((byte) 0);
        ObjectList nearby;
        Entity entity;
        if (skill.targetMode == 2 || skill.affectsAllies()) {
            nearby = new ObjectList((byte) 0);
            nearby = nearbyEntities(skill.range());

            // Kinds other than 0 to 2 aim at the current target and gather candidates around it;
            // kinds 0 to 2 always include the caster and, for multi-target skills, the target when
            // in range.
            if (skill.targetKind != 0 && skill.targetKind != 1 && skill.targetKind != 2) {
                if (World.targetEntity != null) {
                    if (Entity.distance(this.x, this.y, World.targetEntity.x, World.targetEntity.y) <= skill.range()) {
                        attacks.add(new Attack(World.targetEntity.uid, ((Entity) World.targetEntity).type));
                    }

                    nearby = World.targetEntity.nearbyEntities(skill.range());
                }
            } else {
                attacks.add(new Attack(uid, super.type));
                if (skill.maxTargets() > 1 && World.targetEntity != null
                        && Entity.distance(this.x, this.y, World.targetEntity.x, World.targetEntity.y) <= skill.range()) {
                    attacks.add(new Attack(World.targetEntity.uid, ((Entity) World.targetEntity).type));
                }
            }

            // Fill from the nearby list up to maxTargets, skipping hidden entities and the target
            // already added; kind 3 also needs canTarget.
            for (int i = 0; i < nearby.size() && attacks.size() < skill1.maxTargets(); ++i) {
                if (!(entity = (Entity) nearby.get(i)).hidden
                        && (World.targetEntity == null || entity != World.targetEntity)
                        && Entity.distance(caster.x, caster.y, entity.x, entity.y) <= skill1.range()) {
                    if (skill1.targetKind == 3) {
                        if (caster.canTarget(entity)) {
                            attacks.add(new Attack(entity.uid, entity.type));
                        }
                    } else {
                        attacks.add(new Attack(entity.uid, entity.type));
                    }
                }
            }
        }

        if (skill1.targetMode != 2 && !skill1.affectsAllies()) {
            if (Skill.isLineShape(skill1.shape)) {
                // thin line straight ahead
                short lineLength = skill1.width();
                // The line is width() px long, and hitSize, which is width() divided by TILE_SIZE,
                // is the side of the square tested at each step.
                int hitSize = skill1.width() / TileMap.TILE_SIZE;
                ObjectList area = new ObjectList((byte) 0);
                nearby = new ObjectList((byte) 0);
                nearby = caster.nearbyEntities(lineLength);

                // The target is added first when it is within range horizontally, and claimed for
                // the caster.
                if (World.targetEntity != null
                        && MathUtil.abs(caster.x - World.targetEntity.x) <= skill1.range()) {
                    area.add(new Attack(World.targetEntity.uid, ((Entity) World.targetEntity).type));
                    Entity.claimTarget(World.targetEntity, caster);
                }

                // The line starts 9 px in front of the caster, on the side it faces, at y - 10.
                int px = caster.x + (caster.facingDir == 2 ? -9 : 9);
                int py = caster.y - 10;
                int aimX = caster.x - px;
                if (World.targetEntity != null) {
                    aimX = World.targetEntity.x - px;
                }

                MathUtil.angle(aimX, 0);
                int endX = px + (caster.facingDir == 2 ? -lineLength : (int) lineLength);
                int lineDx = endX - px;
                // lineDy is always zero, so the line runs horizontally; steps are 2 px long, so a
                // line that Entity.length measures at 60 gives 30 steps.
                int lineDy = py - py;
                int steps;
                if ((steps = Entity.length(lineDx, lineDy) / 2) == 0) {
                    steps = 1;
                }

                int stepX = lineDx / steps;
                int stepY = lineDy / steps;
                if (MathUtil.abs(stepX) > MathUtil.abs(lineDx)) {
                    stepX = lineDx;
                }

                if (MathUtil.abs(stepY) > MathUtil.abs(lineDy)) {
                    stepY = lineDy;
                }

                // At each step, visible entities not yet taken that pass canTarget and whose box
                // meets the hitSize square are added until maxTargets is reached; the uid scan
                // prevents duplicates.
                for (int step = 0; step < steps; ++step) {
                    px += stepX;
                    py += stepY;

                    for (int j = 0; j < nearby.size() && area.size() < skill1.maxTargets(); ++j) {
                        if (!(entity = (Entity) nearby.get(j)).hidden) {
                            int unique = 1;

                            for (int k = 0; k < area.size(); ++k) {
                                Attack atk = (Attack) area.get(k);
                                if (entity.uid == atk.uid) {
                                    unique = 0;
                                }
                            }

                            if (unique != 0 && caster.canTarget(entity) && MathUtil.intersects(px, py, hitSize, hitSize,
                                    entity.x, entity.y, entity.width, entity.height)) {
                                area.add(new Attack(entity.uid, entity.type));
                            }
                        }
                    }

                    if (area.size() >= skill1.maxTargets()) {
                        break;
                    }
                }

                attacks = area;
            } else if (Skill.isBeamShape(skill1.shape) || Skill.isLowBeamShape(skill1.shape)) {
                // beam aimed at the target's height
                int hitSize = skill1.width() / TileMap.TILE_SIZE;
                // Beam height offset: 8 by default, -8 for beam shapes and -6 for low beams, the
                // latter winning when both apply.
                int shiftY = 8;
                if (Skill.isBeamShape(skill1.shape)) {
                    shiftY = -8;
                }

                if (Skill.isLowBeamShape(skill1.shape)) {
                    shiftY = -6;
                }

                ObjectList area = new ObjectList((byte) 0);
                nearby = new ObjectList((byte) 0);
                nearby = caster.nearbyEntities(skill1.range());
                // A target in range is added and claimed, and the candidates are then taken from
                // around the target instead of the caster.
                if (World.targetEntity != null
                        && Entity.distance(caster.x, caster.y, World.targetEntity.x, World.targetEntity.y) <= skill1.range()) {
                    area.add(new Attack(World.targetEntity.uid, ((Entity) World.targetEntity).type));
                    Entity.claimTarget(World.targetEntity, caster);
                    nearby = World.targetEntity.nearbyEntities(skill1.range());
                }

                int px = caster.x;
                int py = caster.y + shiftY;
                int aimX = caster.x - px;
                int aimY = py - caster.height / 2 - py;
                int targetShiftY = 0;
                if (World.targetEntity != null) {
                    targetShiftY = World.targetEntity.y + shiftY;
                    aimX = World.targetEntity.x - px;
                    aimY = targetShiftY - World.targetEntity.height / 2 - py;
                }

                // The beam ends range px ahead in the facing direction and rises or falls toward
                // the target's height by range times the cosine of the aim angle over 1000; with
                // no target it stays level. Steps here are 10 px apart rather than 2.
                int angle = MathUtil.normalizeAngle(MathUtil.angle(aimX, aimY) % 360);
                int rise = MathUtil.abs(skill1.range() * MathUtil.cos(angle) / 1000);
                int endY;
                if (World.targetEntity != null) {
                    if (caster.y > targetShiftY) {
                        endY = py - rise;
                    } else if (caster.y < targetShiftY) {
                        endY = py + rise;
                    } else {
                        endY = py;
                    }
                } else {
                    endY = py;
                }

                int endX = px + (caster.facingDir == 2 ? -skill1.range() : (int) skill1.range());
                int lineDeltaX = endX - px;
                int lineDeltaY = endY - py;

                int stepCount;
                if ((stepCount = Entity.length(lineDeltaX, lineDeltaY) / 10) == 0) {
                    stepCount = 1;
                }

                int stepX = lineDeltaX / stepCount;
                int stepY = lineDeltaY / stepCount;
                if (MathUtil.abs(stepX) > MathUtil.abs(lineDeltaX)) {
                    stepX = lineDeltaX;
                }

                if (MathUtil.abs(stepY) > MathUtil.abs(lineDeltaY)) {
                    stepY = lineDeltaY;
                }

                for (int step = 0; step < stepCount; ++step) {
                    px += stepX;
                    py += stepY;

                    for (int ix = 0; ix < nearby.size() && area.size() < skill1.maxTargets(); ++ix) {
                        if (!(entity = (Entity) nearby.get(ix)).hidden) {
                            int unique = 1;

                            for (int jy = 0; jy < area.size(); ++jy) {
                                Attack atk = (Attack) area.get(jy);
                                if (entity.uid == atk.uid) {
                                    unique = 0;
                                }
                            }

                            if (unique != 0 && caster.canTarget(entity) && MathUtil.intersects(px, py, hitSize, hitSize,
                                    entity.x, entity.y, entity.width, entity.height)) {
                                area.add(new Attack(entity.uid, entity.type));
                            }
                        }
                    }

                    if (area.size() >= skill1.maxTargets()) {
                        break;
                    }
                }

                attacks = area;
            } else {
                // square area around the caster
                short range;
                // Square area: the target counts if its box, from x - width/2 across and from y -
                // height down to y, overlaps the square of half-side range around the caster.
                // Example: range 40 at (100, 200) covers x 60 to 140 and y 160 to 240.
                short reach = range = skill1.range();
                ObjectList area = new ObjectList((byte) 0);
                nearby = new ObjectList((byte) 0);
                nearby = caster.nearbyEntities(range);

                boolean includeTarget = true;
                if (World.targetEntity != null) {
                    Entity target = World.targetEntity;
                    int left = caster.x - range;
                    int right = caster.x + range;
                    int targetLeft = target.x - target.width / 2;
                    int targetRight = targetLeft + target.width;
                    int top = caster.y - range;
                    int bottom = caster.y + range;
                    int targetTop = target.y - target.height;
                    int targetBottom = target.y;
                    if (left <= targetRight && right >= targetLeft && top <= targetBottom && bottom >= targetTop) {
                        // Upward shapes leave out a target whose top, y minus height, is greater
                        // than the caster's y minus 5.
                        if (Skill.isUpwardShape(skill1.shape)) {
                            if (World.targetEntity.y - World.targetEntity.height > caster.y - 5) {
                                includeTarget = false;
                            } else {
                                includeTarget = true;
                            }
                        }

                        if (includeTarget) {
                            area.add(new Attack(World.targetEntity.uid, ((Entity) World.targetEntity).type));
                            Entity.claimTarget(World.targetEntity, caster);
                            nearby = World.targetEntity.nearbyEntities(skill1.range());
                        }
                    }
                }

                // Other candidates must be visible, not the target, pass the same upward rule with
                // offsetY added, pass canTarget and lie within reach on both axes. The first one
                // added turns the caster toward it.
                for (int i = 0; i < nearby.size() && area.size() < skill1.maxTargets(); ++i) {
                    Entity entityx;
                    if (!(entityx = (Entity) nearby.get(i)).hidden
                            && (World.targetEntity == null || entityx != World.targetEntity)
                            && (!Skill.isUpwardShape(skill1.shape)
                                || entityx.y + entityx.offsetY - entityx.height <= caster.y + caster.offsetY - 5)) {
                        int cx = caster.x;
                        int cy = caster.y + caster.offsetY;
                        if (caster.canTarget(entityx)
                                && MathUtil.abs(cx - entityx.x) <= reach
                                && MathUtil.abs(cy - (entityx.y + entityx.offsetY)) <= reach) {
                            Attack atk = new Attack(entityx.uid, entityx.type);
                            if (area.size() == 0) {
                                if (entityx.x < caster.x) {
                                    caster.turn(2);
                                } else if (entityx.x > caster.x) {
                                    caster.turn(0);
                                }
                            }

                            area.add(atk);
                        }
                    }
                }

                attacks = area;
            }
        }

        Command command;
        // A skill without a Command fails here, after all targets were gathered and hold was
        // requested.
        if ((command = Command.from(skill)) == null) {
            return false;
        }

        pendingAction = new Attack2(this, attacks, command);
        return true;
    }

    /**
     * Clamps the index to the last slot and casts its command when canUse is false; an empty slot
     * or a busy hero does nothing.
     */
    public final void castSlot(int targetIndex) {
        if (!isBusy()) {
            if (targetIndex >= skillSlots.length - 1) {
                targetIndex = skillSlots.length - 1;
            }

            QuickSlot quickSlot;
            if ((quickSlot = skillSlots[targetIndex]).command != null && !World.hero.canUse(quickSlot.command)) {
                castSkill(Skill.get(quickSlot.command.skillId, (byte) 3, Skill.all));
            }
        }
    }

    /**
     * Wraps the command and targets in a CommandAction, clears movement through resetState, and
     * marks the hero as casting, which pauses the walk logic in update.
     */
    public final void startAction(Command command, ObjectList attacks) {
        pendingCommand = new CommandAction(command, this, attacks);
        resetState();
        setAnim(2);
        casting = true;
    }

    public final void setDirection(short contactX, short contactY, byte direction) {
        dirX = contactX;
        dirY = contactY;
        facing = direction;
    }

    /**
     * Builds a fraction text from the absolute value, padding single digits: 5 gives ".05", -7
     * gives ".07" and 25 gives ".25", while values of 100 or more are appended whole, so 120 gives
     * ".120".
     */
    public static String formatTenths(byte tenths) {
        int var1 = MathUtil.abs(tenths);
        String var2 = new StringBuffer(".").append(var1).toString();
        if (var1 < 10) {
            var2 = new StringBuffer(".0").append(var1).toString();
        }

        if (var1 < 0) {
            var2 = "";
        }

        return var2;
    }

    /**
     * Any positive hp clears frozen; zero or negative hp leaves it as it was.
     */
    public final void setStats(int hp, int maxHp, int mp, int maxMp) {
        this.hp = hp;
        this.maxHp = maxHp;
        this.mp = mp;
        this.maxMp = maxMp;
        if (hp > 0) {
            frozen = false;
        }
    }

    /**
     * Restores the per-mille bonus used by setSkillTimer to speedBase.
     */
    public static void resetSpeed() {
        speedBonus = speedBase;
    }

    /**
     * The duration, in tenths of a second, is offset by speedOffset, scaled by speedBonus per
     * mille, converted to milliseconds and raised to at least 500, or to 1000 for ids 2000 to 2024
     * and 4000 to 4024. Example: base 20, offset 0, bonus 100 gives (20 + 2) * 100 = 2200 ms; base
     * 3 gives 300, raised to 500, or to 1000 for id 2005.
     */
    public static void setSkillTimer(int exclusiveId, int baseDuration) {
        Cooldown cd = Cooldown.get(exclusiveId);
        int adjusted = baseDuration + speedOffset;

        int result = (adjusted + adjusted * speedBonus / 1000) * 100;

        if (result < 500) {
            result = 500;
        }

        if ((exclusiveId >= 2000 && exclusiveId < 2025 || exclusiveId >= 4000 && exclusiveId < 4025)
                && result < 1000) {
            result = 1000;
        }

        cd.lastTime = Game.lastFrameMillis;
        cd.remaining = result;
        cd.total = result;
    }

    /**
     * Converts tenths of a second to milliseconds with a 100 ms floor, so 0 or a negative duration
     * gives 100.
     */
    public static void setItemTimer(int exclusiveId, int baseDuration) {
        Cooldown cd = Cooldown.get(exclusiveId);
        int var5;
        if ((var5 = baseDuration * 100) < 100) {
            var5 = 100;
        }

        cd.lastTime = Game.lastFrameMillis;
        cd.remaining = var5;
        cd.total = var5;
    }

    /**
     * Loads up to five skills for heroClass, empties every slot and its view, resets
     * QuickSlot.count, and binds each skill's command at its list position. Skills that Skill.get
     * returns null for are left out, so later skills move up a slot.
     */
    public final void reloadSkills() {
        Skill skill;
        if (skills.size() > 0) {
            skills.clear();
        }

        for (int i = 0; i < 5; i++) {
            if ((skill = Skill.get(Skill.classSkills[heroClass][i], (byte) 3, Skill.all)) != null) {
                skills.add(skill);
            }
        }

        QuickSlot.count = 0;

        for (int i = 0; i < skillSlots.length; ++i) {
            skillSlots[i].clear();
            Controls.slotUi[i].clear();
        }

        Controls.slotCount = Controls.slotIcons.length;

        for (int i = 0; i < skills.size(); ++i) {
            Command command;
            if ((command = Command.from(skill = (Skill) skills.get(i))) != null
                    && i < skillSlots.length) {
                command.setSkill(skill);
                assignSlot(i, command, null);
            }
        }

    }

    /**
     * Opens menu entry 10, or 21 for classes 3 and 4, once; if the entry is missing, hintShown
     * stays false and the next call tries again.
     */
    public static void showHint() {
        if (!hintShown) {
            MenuEntry hintMessageEntry = MenuEntry.find(10);
            if (World.hero.heroClass == 3 || World.hero.heroClass == 4) {
                hintMessageEntry = MenuEntry.find(21);
            }

            if (hintMessageEntry != null) {
                hintMessageEntry.open(hintMessageEntry.text);
                hintShown = true;
            }
        }
    }

    /**
     * True only while trackEnabled holds and the command's requiredId, or its baseId when
     * requiredId is -1, differs from the class's first weapon. Callers in this class treat true as
     * a reason not to cast or hold.
     */
    public final boolean canUse(Command command) {
        boolean canUse = false;

        if (trackEnabled) {
            if (command.requiredId == -1) {
                if (command.baseId != Skill.classWeapons[heroClass][0]) {
                    canUse = true;
                }
            } else if (command.requiredId != Skill.classWeapons[heroClass][0]) {
                canUse = true;
            }
        }

        return canUse;
    }

    /**
     * Leaves selection mode, shows the panel again and freezes the pet.
     */
    public final void endSelection() {
        isSelecting = false;
        panelOpen = true;
        Controls.showingPanel = true;
        if (pet != null) {
            pet.frozen = true;
        }

    }

    /**
     * Enters selection mode with one belt slot per loot image. The pet is created at the battle
     * spawn point the first time; later calls unfreeze it and, given a new icon, reload its sprite
     * while keeping the current frame. Belt items are Potion objects with count -1 and iconId slot
     * + 1, and loot beyond itemSlots.length counts toward beltCount but gets no slot.
     */
    public final void beginSelection(Image petIcon, ObjectList loot) {
        isSelecting = true;
        panelOpen = false;
        Controls.showingPanel = false;
        Controls.beltCount = loot.size();
        if (this.pet == null) {
            this.pet = new Pet(uid, BattleScreen2.petSpawn.x, BattleScreen2.petSpawn.y, petIcon);
        } else {
            this.pet.frozen = false;
            Pet current = this.pet;
            if (current.sprite != null) {
                current.savedFrame = current.sprite.frame;
            }

            if (petIcon != null) {
                current.resetAnim();
                current.icon = petIcon;
                current.load(Labels.petSprite, current.icon, 3);
                if (current.sprite != null) {
                    current.sprite.setFrame(current.savedFrame);
                }
            }
        }

        Hero.refreshBelt();

        GameItem item;
        for (int slot = 0; slot < Controls.beltCount; ++slot) {
            (item = new Potion((byte) 4, (short) 0, (short) 0)).iconId = (short) (slot + 1);
            item.count = -1;
            item.setImage((Image) loot.get(slot));
            if (slot < itemSlots.length) {
                itemSlots[slot].setItem(item);
                Controls.slotViews[slot].bind(itemSlots[slot]);
            }
        }

    }

    /**
     * Unassigns a category 4 item from the auto slot whose current item has the same id, and
     * clears the autoUse flag on every inventory copy; the copies are cleared even if no slot
     * matched.
     */
    public static void removeSlot(GameItem item) {
        if (item != null && item.category == 4) {
            if (Potion.isHpKind(item.subType)) {
                if (hpPotion != null && hpPotion.id == item.id) {
                    SlotEvents.clear(SlotEvents.hpSlot);
                    hpPotion = null;
                    item.autoUse = false;
                }
            } else if (Potion.isMpKind(item.subType)) {
                if (mpPotion != null && mpPotion.id == item.id) {
                    SlotEvents.clear(SlotEvents.mpSlot);
                    mpPotion = null;
                    item.autoUse = false;
                }
            } else if (Potion.isPetKind(item.subType) && petItem != null && petItem.id == item.id) {
                SlotEvents.clear(SlotEvents.petSlot);
                petItem = null;
                item.autoUse = false;
            }

            clearBuffFlag(item);
        }

    }

    /**
     * Sets the matching auto potion's count to 0, which stops update from using it while the slot
     * stays assigned.
     */
    public static void resetBuffTimer(GameItem potion) {
        if (potion != null && potion.category == 4) {
            if (Potion.isHpKind(potion.subType)) {
                if (hpPotion != null && hpPotion.id == potion.id) {
                    hpPotion.count = 0;
                    return;
                }
            } else if (Potion.isMpKind(potion.subType)) {
                if (mpPotion != null && mpPotion.id == potion.id) {
                    mpPotion.count = 0;
                    return;
                }
            } else if (Potion.isPetKind(potion.subType) && petItem != null && petItem.id == potion.id) {
                petItem.count = 0;
            }
        }
    }

    /**
     * Clears autoUse on every inventory entry of category 4 with the same id.
     */
    private static void clearBuffFlag(GameItem ref) {
        if (ref != null) {
            for (int i = 0; i < inventory.size(); ++i) {
                GameItem slot;
                if ((slot = (GameItem) inventory.get(i)) != null && slot.category == 4 && slot.id == ref.id) {
                    slot.autoUse = false;
                }
            }

        }
    }

    /**
     * False when an inventory copy with the same id is already flagged autoUse; a null item counts
     * as free.
     */
    private static boolean isSlotFree(GameItem item) {
        if (item == null) {
            return true;
        }

        for (int i = 0; i < inventory.size(); ++i) {
            GameItem slot;
            if ((slot = (GameItem) inventory.get(i)) != null && slot.category == 4
                    && slot.id == item.id && slot.autoUse) {
                return false;
            }
        }

        return true;
    }

    /**
     * Assigns a category 4 potion to the hp, mp or pet auto slot by its kind. The previous
     * occupant's inventory copies lose autoUse and its slot is cleared first; the new potion is
     * placed only when no inventory copy with its id still has autoUse set.
     */
    public static void equipBuff(GameItem potion) {
        if (potion != null) {
            if (potion.category == 4) {
                GameItem potion2;

                if (Potion.isHpKind(potion.subType)) {
                    if (hpPotion != null) {
                        if ((potion2 = GameItem.find((byte) 4, hpPotion.id, hpPotion.variant, inventory)) != null) {
                            potion2.autoUse = false;
                            clearBuffFlag(potion2);
                        }

                        SlotEvents.clear(SlotEvents.hpSlot);
                    }

                    if (isSlotFree(potion)) {
                        hpPotion = potion;
                        SlotEvents.start(SlotEvents.hpSlot, hpPotion, Game.lastFrameMillis, -1);
                        potion.autoUse = true;
                    }
                } else if (Potion.isMpKind(potion.subType)) {
                    if (mpPotion != null) {
                        if ((potion2 = GameItem.find((byte) 4, mpPotion.id, mpPotion.variant, inventory)) != null) {
                            potion2.autoUse = false;
                            clearBuffFlag(potion2);
                        }

                        SlotEvents.clear(SlotEvents.mpSlot);
                    }

                    if (isSlotFree(potion)) {
                        mpPotion = potion;
                        SlotEvents.start(SlotEvents.mpSlot, mpPotion, Game.lastFrameMillis, -1);
                        potion.autoUse = true;
                    }
                } else if (Potion.isPetKind(potion.subType)) {
                    if (petItem != null) {
                        if ((potion2 = GameItem.find((byte) 4, petItem.id, petItem.variant, inventory)) != null) {
                            potion2.autoUse = false;
                            clearBuffFlag(potion2);
                        }

                        SlotEvents.clear(SlotEvents.petSlot);
                    }

                    if (isSlotFree(potion)) {
                        petItem = potion;
                        SlotEvents.start(SlotEvents.petSlot, petItem, Game.lastFrameMillis, -1);
                        potion.autoUse = true;
                    }
                }
            }

            // The three slot ids, -1 for an empty slot, are saved through GameMidlet under a fixed
            // key on every call with a non-null item, whatever its category.
            short[] var3 = new short[3];
            var3[0] = hpPotion == null ? (short) -1 : hpPotion.id;
            var3[1] = mpPotion == null ? (short) -1 : mpPotion.id;
            var3[2] = petItem == null ? (short) -1 : petItem.id;
            GameMidlet.saveRmsWithShortArr("PLAYER_AUTO_HPMP", var3);
        }
    }

    /**
     * Points an auto slot at this object when it carries the id already assigned there and no
     * inventory copy is flagged; the slot is refreshed and the flag set.
     */
    public static void unequipBuff(GameItem item) {
        if (item != null && isSlotFree(item) && item.category == 4) {
            if (Potion.isHpKind(item.subType)) {
                if (hpPotion != null && hpPotion.id == item.id) {
                    SlotEvents.refresh(SlotEvents.hpSlot, item);
                    hpPotion = item;
                    item.autoUse = true;
                    return;
                }
            } else if (Potion.isMpKind(item.subType)) {
                if (mpPotion != null && mpPotion.id == item.id) {
                    SlotEvents.refresh(SlotEvents.mpSlot, item);
                    mpPotion = item;
                    item.autoUse = true;
                    return;
                }
            } else if (Potion.isPetKind(item.subType) && petItem != null && petItem.id == item.id) {
                SlotEvents.refresh(SlotEvents.petSlot, item);
                petItem = item;
                item.autoUse = true;
            }

        }
    }

    /**
     * Tries the transition to the world scene and clears the first touch-release flag.
     */
    public final void onExit() {
        resetPosition();
        Game.touchReleased[0] = false;
    }

    /**
     * Only when portalReady holds and the tile map is not locked: resets the effect offset, sets
     * the map scene to stage 5 and enters the world scene.
     */
    public final void resetPosition() {
        if (portalReady && !Game.tileMap.isLocked()) {
            Game.fx.offset = 0;
            Game.mapScene.stage = 5;
            Game.mapScene.enter(Game.worldScene);
        }

    }

    /**
     * Also ends any click-to-move walk.
     */
    public final void resetState() {
        super.resetState();
        isMoving = false;
    }

    /**
     * Lane 0 does nothing; other values are capped at 5 and make lane + 1 belt slots, the last a
     * close button and the rest lane buttons, then start a LaneGame at the given origin, using the
     * hero's position for -1. Example: lane 3 gives four slots, the fourth closing the game as
     * useItem handles it.
     */
    public final void openDialog(int lane, int originX, int originY) {

        if (lane != 0) {
            if (lane > 5) {
                lane = 5;
            }

            if (LaneGame.buttonSheet == null) {
                // The button sheet is loaded once and kept in LaneGame.
                LaneGame.buttonSheet = new SpriteSheet(Image.load("/interface/dapnieu_2.png"), 21, 11);
            }

            World.hero.inDialog = true;
            Controls.showingPanel = false;
            Controls.beltCount = lane + 1;
            Hero.refreshBelt();

            for (int slot = 0; slot < Controls.beltCount; ++slot) {
                Controls.slotViews[slot].clear();
                if (slot == Controls.beltCount - 1) {
                    Controls.slotViews[slot].setIcon((byte) 3, Controls.buttonIcons[2],
                            Controls.buttonIconsDown[2]);
                } else {
                    Controls.slotViews[slot].setIcon((byte) 0, LaneGame.buttonSheet,
                            LaneGame.buttonSheet);
                }

                if (slot < itemSlots.length) {
                    Controls.slotViews[slot].bind(itemSlots[slot]);
                }
            }

            if (originX == -1) {
                originX = x;
            }

            if (originY == -1) {
                originY = y;
            }

            Controls.laneGame = new LaneGame(originX, originY, lane);
        }
    }

    /**
     * Stores the battle mode and replaces Game.stateMachine with a new one.
     */
    public static void setMode(byte battleMode) {
        mode = battleMode;
        Game.stateMachine = new StateMachine();
    }

    /**
     * Returns the first status with a matching id; entries with id -1 are skipped, so searching
     * for -1 returns null.
     */
    public static StatusEntry findStatus(int statusId) {
        for (int i = 0; i < statuses.size(); ++i) {
            StatusEntry status;
            if ((status = (StatusEntry) statuses.get(i)).id != -1
                    && status.id == statusId) {
                return status;
            }
        }

        return null;
    }

    /**
     * Halves recoil toward zero and zeroes it at a magnitude of 2 or less: 20 becomes 10, then 5,
     * then 0.
     */
    public static void decayRecoil() {
        recoil = (short) ((0 + recoil) / 2);
        if (MathUtil.abs(recoil) <= 2) {
            recoil = 0;
        }

    }

    /**
     * Resets shared state for a new session: empty lists, base and max speed 100, zero counters,
     * mode 1 and hintShown true. skillSlots and itemSlots are not created here.
     */
    public static void initStatics() {
        movePending = true;
        hintShown = true;
        skills = new ObjectList((byte) 0);
        items = new ObjectList((byte) 0);
        inventory = new ObjectList((byte) 0);
        pickups = new ObjectList((byte) 0);
        npcs = new ObjectList((byte) 0);
        shops = new ObjectList((byte) 0);
        heroes = new ObjectList((byte) 0);
        portals = new ObjectList((byte) 0);
        doors = new ObjectList((byte) 0);
        statuses = new ObjectList((byte) 0);
        quests = new ObjectList((byte) 0);
        baseSpeed = 100;
        maxSpeed = 100;
        gold = 0;
        crystals = 0;
        kills = 0;
        deaths = 0;
        wins = 0;
        losses = 0;
        draws = 0;
        rankPoints = 0;
        stamina = 0;
        mana = 0;
        energy = 0;
        rage = 0;
        focus = 0;
        activeBuffs = new Defaults();
        hpBonusSum = 0;
        mpBonusSum = 0;
        buffList = new ObjectList((byte) 0);
        mode = 1;
        speedBonus = 0;
        speedBase = 0;
        speedOffset = 0;
        floatingIcons = new ObjectList();
        defaultLevel = 4;
    }

    /**
     * Releases all shared state: lists, slots, potions and buffs become null and numbers zero.
     * update and the slot helpers dereference these, so initStatics must run again before they are
     * used.
     */
    public static void clears() {
        movePending = false;
        hintShown = false;
        skills = null;
        items = null;
        inventory = null;
        pickups = null;
        npcs = null;
        shops = null;
        heroes = null;
        portals = null;
        doors = null;
        statuses = null;
        quests = null;
        baseSpeed = 0;
        maxSpeed = 0;
        gold = 0;
        crystals = 0;
        kills = 0;
        deaths = 0;
        wins = 0;
        losses = 0;
        draws = 0;
        rankPoints = 0;
        stamina = 0;
        mana = 0;
        energy = 0;
        rage = 0;
        focus = 0;
        skillSlots = null;
        itemSlots = null;
        activeBuffs = null;
        hpPotion = null;
        mpPotion = null;
        petItem = null;
        hpBonusSum = 0;
        mpBonusSum = 0;
        buffList = null;
        state = 0;
        mode = 0;
        speedBonus = 0;
        speedBase = 0;
        speedOffset = 0;
        floatingIcons = null;
        hpPotionCooldown = 0L;
        mpPotionCooldown = 0L;
        petCooldown = 0L;
        recoil = 0;
        defaultLevel = 0;
    }
}
