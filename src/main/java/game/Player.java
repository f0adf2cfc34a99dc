/*
 * Implements the locally controlled hero. Once per frame, update steers tap-to-move walking with
 * automatic jumps and ladder centering, counts down skill cooldowns, reports position changes to
 * the server at a throttled rate, fires auto potions, folds timed HP/MP effects into
 * accumHp/accumMp, keeps auto attack going and picks up one nearby drop. Key and tap handlers
 * (handleClick, setTarget, the four move methods, useHotbarSlot, usePetSlot) feed that loop by
 * setting velocities, states and the pending network action. Casting goes useHotbarSlot →
 * castSlotSkill → castSkill, which collects Target entries by the skill's area shape and hands
 * them to a SkillAction that update advances. The hotbar and pet-slot arrays, auto-potion slots,
 * lists, stats and timed effects are static fields shared by every Player: cinitclone creates the
 * lists at class load and clears nulls them.
 */
package game;

import game.main.GameMidlet;

import java.util.Enumeration;

/**
 * Player-controlled character with input handling, tap-to-move, combat targeting, potion management and pet slots.
 */
public final class Player extends Character {

    static {
        Static.regClass(85);
        // Runs at class load, so the static lists, the cooldown table and the timed effect list
        // exist before the first Player is constructed.
        cinitclone();
    }

    /**
     * Pet shown beside the player. startCasting creates or revives it and stopCasting marks it
     * dead. update and draw touch it only while it is non-null.
     */
    public Pet pet;
    /**
     * True between startCasting and stopCasting. While it is set, useHotbarSlot and autoUseItem do
     * nothing, usePetSlot feeds the pet instead of the dialog, and update turns auto attack off
     * every frame.
     */
    public boolean battleActive;
    /**
     * Set by showEventChoices. Like battleActive, it turns auto attack off in update and makes
     * useHotbarSlot, autoUseItem and the hotbar keys in handleClick do nothing.
     */
    public boolean eventActive;
    /**
     * Frame time of the last sendMove. A small shift counts as a move only 250 ms after it. The
     * constructor sets it 500 ms ahead, so during the first 750 ms only a shift of at least 16 px
     * across or 20 px vertically counts.
     */
    public long lastMoveTime;
    /**
     * Auto attack switch. Only setFollowing writes it, and turning it on succeeds only when hotbar
     * slot 0 holds a skill that isSkillBlocked accepts.
     */
    private boolean autoAttackOn = false;
    /**
     * Range of the skill in hotbar slot 0, captured when auto attack is turned on. update keeps
     * attacking while the horizontal gap to the target is under followRange + 5.
     */
    private int followRange;
    /**
     * Tap target in world pixels. touchX can be rewritten to a tile center when the player lines
     * up with a climbable tile.
     */
    private int touchX;
    private int touchY;
    /**
     * True while a tap target is being walked to. It is cleared on arrival, when hurt, by
     * moveLeft, moveRight and moveDown (not moveUp), by the fallback path of useHotbarSlot and by
     * resetMotion.
     */
    private boolean hasMoveTarget = false;
    /**
     * Marks that the single moveUp for the current step has already been issued, or (as set by
     * setTarget) that none is wanted on arrival. While it is true, update issues no further moveUp
     * for that step.
     */
    private boolean waitingForPath = false;
    /**
     * Set once the arrival check sees a type-4 tile just above the feet. From then on update
     * centers the player on that tile and keeps calling moveUp until within 5 px of touchY.
     */
    private boolean onLadder = false;
    /**
     * Set by setTarget when the tap is more than 35 px above the feet on the main screen. It asks
     * update for a jump that ends once stopTime has passed.
     */
    private boolean jumpRequested = false;
    /**
     * Frame-counter deadline, set 5 frames ahead when a requested jump is issued. Once
     * Game.frameCounter passes it, the jump request ends.
     */
    private int stopTime;
    /**
     * Set when a hotbar use leaves the player airborne. It blocks further hotbar use while
     * falling, and update clears it on landing.
     */
    private boolean autoPlaying = false;
    /**
     * Set while the player moves on the ground or a ladder. When both velocities drop to zero,
     * update queues one final action and clears it, so the stopping point is reported.
     */
    private boolean needStopSign = false;
    /**
     * Offset added to the index where autoTarget's scan of GameScreen2.gameObjects starts. It is
     * rewritten whenever a candidate wins.
     */
    private int targetIndex = 0;
    /**
     * Set by setPendingAction and consumed by update, which then sends posX, posY and
     * pendingAction. It starts true, so the first frame that passes the sync checks sends the
     * position.
     */
    public static boolean movePending;
    /**
     * Guard for loadDefaultSkill, which does nothing while it is true. cinitclone sets it true and
     * clears sets it false.
     */
    public static boolean mapLoaded;
    public static ObjectList skillList;
    public static ObjectList itemList;
    public static ObjectList playerList;
    public static ObjectList spriteList;
    public static ObjectList effectList;
    public static ObjectList npcList;
    public static ObjectList monsterList;
    public static ObjectList partyList;
    public static ObjectList questList;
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
    public static int honorPoints;
    public static int reputation;
    public static int rankPoints;
    public static int killCount;
    public static int bounty;
    public static int fame;
    /**
     * Hotbar slots. useHotbarSlot, castSlotSkill and assignHotbar index them directly, and
     * Controls.skillButtons holds the matching buttons at the same indices.
     */
    public static QuickSlot[] quickSlots;
    /**
     * Slots backing Controls.petSlots. startCasting fills them with one placeholder item per
     * image, and usePetSlot reads them while battleActive is set.
     */
    public static QuickSlot[] petSlots;
    /**
     * Maps String keys to StatEffect entries whose amount is a countdown in milliseconds. update
     * subtracts the elapsed time from each entry until it reaches -150 or lower.
     */
    public static ItemCache skillCooldowns;
    /**
     * Auto-use potion slots, one each for the HP, MP and special types. equipPotion, updatePotion
     * and unequipPotion keep each slot, the item's autoPlaying flag and a SlotEvents entry in
     * step. update uses a slot only while its quantity is above zero.
     */
    public static Item hpPotionSlot;
    public static Item mpPotionSlot;
    public static Item auxPotionSlot;
    /**
     * Rebuilt by update from the remaining amounts of timed effects, capped at the HP or MP still
     * missing.
     */
    private static int accumHp;
    private static int accumMp;
    /**
     * Queue of TimedEffect entries drained by update. cinitclone and every Player constructor
     * replace it with a new empty list.
     */
    private static ObjectList timedEffects;
    public static byte playerMode;
    public static byte playerClass;
    private static short attackBonus;
    public static short baseAttackBonus;
    public static short baseDefense;
    public static ObjectList damageNumbers;
    /**
     * Absolute frame times before which the HP and MP potions may not be used again. Each use sets
     * its own deadline to now + 500 ms.
     */
    private static long hpPotionCooldown;
    private static long mpPotionCooldown;
    /**
     * Deadline for the special potion slot, with a 1000 ms gap between uses.
     */
    public static long autoPotionCooldown;
    /**
     * Screen shake offset; each decayShake call halves it toward zero.
     */
    private static short shakeAmount;
    public static byte spriteVariant;

    /**
     * Starts the hero at (x, y) facing direction 0 in state 0, with 1000 HP and MP and zero
     * velocity. The counters it zeroes are static and shared, so building any Player resets them
     * for all.
     */
    public Player(int id, String name, byte classCode, byte modeCode, int x, int y) {
        super(id, (byte)0, name, (byte)0, (byte)0, x, y, 5, 16);
        super.speed = getBaseSpeed();
        setDirection(0);
        velX = 0;
        velY = 0;
        falling = false;
        blinking = false;
        climbing = false;
        moveLocked = false;
        setState(0);
        controllable = true;
        maxHp = 1000;
        curHp = 1000;
        maxMp = 1000;
        curMp = 1000;
        tileX = 0;
        attackSpeed = 10;
        moveCooldown = 0;
        pet = null;
        lastMoveTime = Game.lastFrameTime + 500L;
        // Holds the special potion back for the first second after construction.
        autoPotionCooldown = Game.lastFrameTime + 1000L;
        fame = 0;
        bounty = 0;
        killCount = 0;
        rankPoints = 0;
        reputation = 0;
        honorPoints = 0;
        expPoints = 0;
        gold = 0;
        luckStat = 0;
        intelligenceStat = 0;
        dexterityStat = 0;
        playerMode = 0;
        playerClass = 1;
        // timedEffects is static, so this discards any effects queued before this Player was
        // built.
        timedEffects = new ObjectList((byte)0);
        clan = null;
    }

    /** Main update tick: tap-to-move, cooldowns, position sync, potions, timed effects and auto attack. */
    public final void update() {
        // mirrored follows noclip. When it is set, the move methods shift posX or posY directly by
        // speed, and update skips applyPhysics.
        if(noclip) {
            mirrored = true;
        } else {
            mirrored = false;
        }

        // A finished SkillAction is dropped without a last update; otherwise it advances one step
        // per frame. castSkill replaces it on each successful cast.
        if(skillAction != null) {
            if(skillAction.finished) {
                skillAction = null;
            } else {
                skillAction.update();
            }
        }

        // Tap-to-move runs only while not move-locked. beginCast sets moveLocked, so a cast pauses
        // walking to the tap point.
        if(!moveLocked && hasMoveTarget) {
            // Being hurt cancels the target and stops motion, but the rest of this block still
            // runs for the current frame.
            if(isHurt()) {
                velX = 0;
                velY = 0;
                hasMoveTarget = false;
            }

            // Probe column 5 px ahead of the feet toward touchX. The three tile lookups sample it
            // at the feet, 5 px up and near the head. Example: posX 100 and touchX 40 give probeX
            // 95.
            int probeX = posX > touchX ? posX - 5 : posX + 5;
            super.destX = touchX;
            int tileFeet = Game.gameMap.tileTypeOf(probeX, posY);
            int tileAbove = Game.gameMap.tileTypeOf(probeX, posY - 5);
            int tileHead = Game.gameMap.tileTypeOf(probeX, posY - height + 5);
            updateMovement();
            // Blocked ahead: try to jump over it
            if(tileFeet == 0 || tileAbove == 2 || tileHead == 1) {
                // With a jump requested, the first blocked frame jumps and arms a 5-frame
                // deadline. After the deadline passes, both flags clear, so a wall still ahead can
                // trigger another jump. Without a request, only one moveUp is issued until
                // waitingForPath is reset.
                if(jumpRequested) {
                    if(!waitingForPath) {
                        moveUp();
                        waitingForPath = true;
                        stopTime = Game.frameCounter + 5;
                    } else if(Game.frameCounter - stopTime > 0) {
                        jumpRequested = false;
                        waitingForPath = false;
                    }
                } else if(!waitingForPath) {
                    moveUp();
                    waitingForPath = true;
                }
            }

            // Arrival test: within 10 px horizontally of the tap, and standing where the probe's
            // tile type at the feet is not 0.
            if(MathUtil.abs(posX - touchX) < 10 && tileFeet != 0) {
                // Type 4 is the tile moveUp climbs. Seeing it just above the feet switches to
                // ladder handling and holds further moveUp until the player is centered.
                if(tileAbove == 4) {
                    onLadder = true;
                    waitingForPath = true;
                }

                if(onLadder) {
                    // Once within 5 px of the tap and under a climbable tile, both the player and
                    // the target snap to the tile's horizontal center. Example with a 24 px tile:
                    // posX 50 gives 50 / 24 * 24 + 12 = 60.
                    if(MathUtil.abs(posX - touchX) < 5 && Game.gameMap.tileTypeOf(posX, posY - 5) == 4) {
                        int tileCenter = posX / GameMap.tileSize * GameMap.tileSize + GameMap.tileSize / 2;
                        touchX = tileCenter;
                        posX = tileCenter;
                        waitingForPath = false;
                    }

                    if(!waitingForPath) {
                        // Keeps climbing each frame until posY is within 5 px of touchY, then the
                        // walk ends.
                        if(MathUtil.abs(posY - touchY) > 5) {
                            moveUp();
                        } else {
                            hasMoveTarget = false;
                        }
                    }
                } else if(jumpRequested) {
                    // A jump requested on arrival: jump once, then end the walk after the 5-frame
                    // deadline.
                    if(!waitingForPath) {
                        moveUp();
                        waitingForPath = true;
                        stopTime = Game.frameCounter + 5;
                    } else if(Game.frameCounter - stopTime > 0) {
                        jumpRequested = false;
                        hasMoveTarget = false;
                    }
                } else if(!waitingForPath) {
                    moveUp();
                    waitingForPath = true;
                } else {
                    hasMoveTarget = false;
                }
            }
        }

        // The base update runs after the tap steering. Physics is skipped while noclip is set.
        super.update();
        if(!noclip) {
            applyPhysics();
        }

        // Counts every skill cooldown down by the time since its own lastUpdate. Example: amount
        // 1000 with 16 ms elapsed becomes 984. Entries at or below -150 stop changing, so each
        // countdown ends slightly below zero.
        Enumeration enumeration = skillCooldowns.table.keys();
        while(enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            StatEffect cooldown;
            if((cooldown = (StatEffect)skillCooldowns.get(key)).amount > -150) {
                cooldown.amount = (int)(cooldown.amount - (Game.lastFrameTime - cooldown.lastUpdate));
                cooldown.lastUpdate = Game.lastFrameTime;
            }
        }

        // Position reporting is skipped while input is blocked, text input or a popup is open, the
        // player is hurt or the map is changing. movePending stays set until a frame passes these
        // checks.
        if(!inputBlocked && !TextInput.active && !Popup.shown && !isHurt() && !Game.gameMap.changing) {
            int distX = MathUtil.abs(lastSentX - posX);
            int distY = MathUtil.abs(lastSentY - posY);
            boolean moved = false;
            // A move counts once the player has shifted at all and either 250 ms have passed since
            // the last send or the shift is at least 16 px across or 20 px vertically. Example: 5
            // px after 100 ms does not count, but 18 px across counts at once.
            if((distX > 0 || distY > 0) && (Game.lastFrameTime - lastMoveTime >= 250L || distX >= 16 || distY >= 20)) {
                moved = true;
            }

            // While airborne, zero vertical speed queues action 1 on every such frame. Negative
            // velY queues 7. Positive velY queues 2 for a small shift and 7 for a large one.
            if(falling) {
                if(velY == 0) {
                    setPendingAction((byte)1);
                } else if(moved) {
                    if(velY < 0) {
                        setPendingAction((byte)7);
                    } else if(distX < 16 && distY < 20) {
                        setPendingAction((byte)2);
                    } else {
                        setPendingAction((byte)7);
                    }
                }
            } else {
                // On the ground, a counted move queues action 3 while climbing and 0 otherwise.
                if(climbing) {
                    if(moved) {
                        setPendingAction((byte)3);
                    }
                } else if(moved) {
                    setPendingAction((byte)0);
                }

                // The first frame with both velocities zero queues one more action (3 when
                // climbing, else 0). This reports the final stopping point even if the last shift
                // did not count as a move.
                if(velX == 0 && velY == 0) {
                    if(needStopSign) {
                        needStopSign = false;
                        int action = 0;
                        if(climbing) {
                            action = 3;
                        }

                        setPendingAction((byte)action);
                    }
                } else {
                    needStopSign = true;
                }
            }

            // Sends the position and the queued action, then records the sent point as the base
            // for the next distance test.
            if(movePending && !Game.gameMap.changing) {
                movePending = false;
                lastMoveTime = Game.lastFrameTime;
                NetworkConnection.getInstance().sendMove((short)posX, (short)posY, pendingAction);
                lastSentX = posX;
                lastSentY = posY;
            }
        }

        // On death, every effect in QuestRegistry.effects that is held by GameScreen2.hero, active
        // and not wandering is switched off.
        if(dead) {
            for(int i = 0; i < QuestRegistry.effects.size(); i++) {
                Effect effect;
                if((effect = (Effect)QuestRegistry.effects.get(i)) != null && !effect.wandering && effect.holder != null && effect.holder == GameScreen2.hero && effect.active) {
                    effect.active = false;
                }
            }
        }

        autoTarget();
        if(pet != null) {
            pet.update();
        }

        // Thresholds are percentages. With hpPercent 30 and maxHp 1000, the HP potion fires when
        // curHp drops below 300, then waits 500 ms before the next use.
        byte mpPercent = AutoSettings.mpPercent;
        byte hpPercent = AutoSettings.hpPercent;
        if(hpPotionSlot != null && hpPotionSlot.quantity > 0 && Game.lastFrameTime - hpPotionCooldown > 0L && curHp < hpPercent * maxHp / 100) {
            hpPotionSlot.use((byte)0);
            hpPotionCooldown = Game.lastFrameTime + 500L;
        }

        if(mpPotionSlot != null && mpPotionSlot.quantity > 0 && Game.lastFrameTime - mpPotionCooldown > 0L && curMp < mpPercent * maxMp / 100) {
            mpPotionSlot.use((byte)0);
            mpPotionCooldown = Game.lastFrameTime + 500L;
        }

        // The special potion has no HP or MP threshold. It is used once per 1000 ms whenever the
        // hero is neither resting nor dead and the slot's quantity is above zero.
        if(auxPotionSlot != null && auxPotionSlot.quantity > 0 && Game.lastFrameTime - autoPotionCooldown > 0L && !GameScreen2.hero.resting && !GameScreen2.hero.dead) {
            auxPotionSlot.use((byte)0);
            autoPotionCooldown = Game.lastFrameTime + 1000L;
        }

        // shownEnergy moves halfway toward energy each frame and snaps once within 2. Example:
        // shown 60 and energy 100 give 80, 90, 95, 97, 98, then 100, because the next value, 99,
        // is within 2.
        if(!energyLocked) {
            shownEnergy = (short)((energy + shownEnergy) / 2);
            if(MathUtil.abs(shownEnergy - energy) < 2) {
                shownEnergy = energy;
            }

            // A refresh request is sent on each frame in which energy is at or above maxEnergy and
            // the autoRefresh option is on.
            if(energy >= maxEnergy && Options.autoRefresh) {
                NetworkConnection.getInstance().sendRequestRefresh();
            }
        }

        // Landing ends the autoPlaying block set by useHotbarSlot.
        if(!falling) {
            autoPlaying = false;
        }

        // Each timed effect loses total / (duration / interval) of its remaining amount per
        // interval. Example: total 300, duration 3000 and interval 1000 take 100 per tick. Past
        // endTime, or below zero, remaining becomes 0 and the entry is removed.
        if(timedEffects != null && timedEffects.size() > 0) {
            accumHp = 0;
            accumMp = 0;
            for(int i = 0; i < timedEffects.size(); i++) {
                TimedEffect effect = (TimedEffect)timedEffects.get(i);
                if(Game.lastFrameTime >= effect.nextTick) {
                    effect.nextTick = Game.lastFrameTime + effect.interval;
                    effect.remaining -= effect.total / (effect.duration / effect.interval);
                }

                if(Game.lastFrameTime >= effect.endTime || effect.remaining < 0) {
                    effect.remaining = 0;
                }

                // accumHp and accumMp restart from zero each frame as running sums of remaining
                // amounts, capped at the HP or MP still missing.
                if(EquipmentItem.isHpType((byte)effect.statType)) {
                    if((accumHp += effect.remaining) > maxHp - curHp) {
                        accumHp = maxHp - curHp;
                    }
                } else if(EquipmentItem.isMpType((byte)effect.statType) && (accumMp += effect.remaining) > maxMp - curMp) {
                    accumMp = maxMp - curMp;
                }

                if(effect.remaining <= 0) {
                    timedEffects.removeAt(i);
                    // Steps back after removal so the entry that shifted into slot i is not
                    // skipped.
                    i--;
                }
            }
        }

        if(battleActive || eventActive) {
            setFollowing(false);
        }

        // Auto attack fires when it is on, a target is selected and the state is not cast state 2.
        // Slot 0 fires each frame the target is within followRange + 5 px horizontally. If the
        // hero is dead, busy or paralyzed, or the target is farther, auto attack is switched off
        // instead.
        if(super.state != 2 && autoAttackOn && GameScreen2.selectedTarget != null) {
            if(!dead && !isBusy() && !paralyzed && MathUtil.abs(posX - GameScreen2.selectedTarget.posX) < followRange + 5) {
                useHotbarSlot(0);
            } else {
                setFollowing(false);
            }
        }

        // Picks up a dropped item lying within reach
        if(pickupDelay >= 0 && super.state == 0 && tileMap != null && tileMap.isExplorable()) {
            // The search box spans pickupRange each way from the player, exclusive at the edges.
            // Only objects of type 7 and subtype 7 that are not dead qualify, and only the first
            // one in gameObjects order is picked up per frame.
            int range = DropItem.pickupRange;
            int left = posX - range;
            int right = posX + range;
            int top = posY - range;
            int bottom = range + posY;
            int count = GameScreen2.gameObjects.size();
            Character found = null;
            for(int i = 0; i < count; i++) {
                Character other;
                if((other = (Character)GameScreen2.gameObjects.get(i)) != null && other != this && other.type == 7 && other.subtype == 7 && !other.dead
                        && (other.type != 7 || MathUtil.abs(posX - other.posX) <= DropItem.pickupRange) && other.posX > left && other.posX < right && other.posY > top
                        && other.posY < bottom) {
                    found = other;
                    break;
                }
            }

            DropItem drop;
            if((drop = (DropItem)found) != null) {
                drop.interact();
            }
        }
    }

    public final void setFollowing(boolean flag) {
        // Turning auto attack on reads hotbar slot 0. If the slot has no skill, or isSkillBlocked
        // rejects it, the method returns before touching autoAttackOn, so the previous setting
        // stays. Turning it off always succeeds.
        if(flag) {
            QuickSlot slot;
            if((slot = quickSlots[0]).skill == null) {
                return;
            }

            if(GameScreen2.hero.isSkillBlocked(slot.skill)) {
                return;
            }

            // followRange becomes the range of the skill that slot 0's itemId resolves to in
            // Skill.mainSkills.
            followRange = Skill.findSkill(slot.skill.itemId, (byte)3, Skill.mainSkills).getRange();
        }

        autoAttackOn = flag;
    }

    /** Sets the walk target to a tapped location. */
    public final void setTarget(int x, int y) {
        // Ignored while input is blocked, paralyzed, dying or busy. The gap posY - touchY picks
        // the plan: above 35 px on the main screen asks for a jump; above 16 px otherwise leaves
        // waitingForPath false, so arrival issues one moveUp; anything less ends the walk on
        // arrival. Example: posY 200, touchY 150 gives 50, a jump request.
        if(!inputBlocked && !paralyzed && !dying && !isBusy()) {
            touchX = x;
            touchY = y;
            hasMoveTarget = true;
            waitingForPath = true;
            onLadder = false;
            jumpRequested = false;
            stopTime = Game.frameCounter + 10;
            if(posY - touchY > 35) {
                waitingForPath = false;
                if(Game.screen == Game.mainScreen) {
                    jumpRequested = true;
                    return;
                }
            } else if(posY - touchY > 16) {
                waitingForPath = false;
            }
        }
    }

    public final void updateLadderFlags() {
        // Sets Controls.leftPressed when the tile just below the feet is type 4, and
        // Controls.canClimbDown when the tile just above is type 4. While falling, both are
        // cleared.
        if(!falling) {
            if(Game.gameMap.tileTypeOf(posX, posY + 1) == 4) {
                Controls.leftPressed = true;
            } else {
                Controls.leftPressed = false;
            }

            if(Game.gameMap.tileTypeOf(posX, posY - 1) == 4) {
                Controls.canClimbDown = true;
                return;
            }

            Controls.canClimbDown = false;
            return;
        }

        Controls.canClimbDown = false;
        Controls.leftPressed = false;
    }

    /** Renders the player with shadow, pet and the pet's icons. */
    public final void draw(Graphics2 g) {
        super.draw(g);
        drawShadow(g, moveCooldown);
        if(pet != null) {
            pet.draw(g);
            // Images in damageNumbers are drawn in a row 20 px apart, centered on posX, only while
            // a pet exists. Example: three images start at posX - 30 plus labelOffsetX.
            for(int i = 0; i < damageNumbers.size(); i++) {
                g.drawImage((Image)damageNumbers.get(i), posX - damageNumbers.size() * 20 / 2 + i * 20 + labelOffsetX, posY + super.offsetY, 0);
            }
        }
    }

    public final void moveLeft() {
        // Auto attack is switched off first, even when dying or stunned, and then any tap target
        // is cancelled. With mirrored set, posX shifts by speed. Otherwise, unless move-locked,
        // the player enters walk state 1 on the ground and starts a move in direction 2, the
        // facing castSkill treats as negative x.
        setFollowing(false);
        if(dying || stunned) {
            return;
        }

        if(hasMoveTarget) {
            hasMoveTarget = false;
        }

        if(isBusy()) {
            return;
        }

        if(!mirrored) {
            if(moveLocked) {
                return;
            }

            if(!falling && !climbing) {
                setState(1);
            }

            startMoveTo(posX, posY, width, height, 2);
            return;
        }

        posX -= super.speed;
    }

    public final void moveRight() {
        // Same steps as moveLeft, but with direction 0 and a positive shift.
        setFollowing(false);
        if(dying || stunned) {
            return;
        }

        if(hasMoveTarget) {
            hasMoveTarget = false;
        }

        if(isBusy()) {
            return;
        }

        if(!mirrored) {
            if(moveLocked) {
                return;
            }

            if(!falling && !climbing) {
                setState(1);
            }

            startMoveTo(posX, posY, width, height, 0);
            return;
        }

        posX += super.speed;
    }

    public final void moveUp() {
        // Unlike the other move methods, it leaves hasMoveTarget alone, which lets update call it
        // while walking to a tap point. With no tileMap it returns before touching auto attack.
        if(tileMap == null) {
            return;
        }

        setFollowing(false);
        if(dying || stunned) {
            return;
        }

        if(isBusy()) {
            return;
        }

        if(!mirrored) {
            if(nextTick != -1L) {
                nextTick = -1L;
            }

            if(!falling) {
                // A type-4 tile at head height starts climbing. Exactly centered, the player
                // enters state 7 and moves at velY = -speed / 2. Within one speed step of center,
                // it snaps there and queues action 3. Farther away, it walks toward the center
                // first. Example: speed 4, posX 58, center 60 snaps at once.
                if(tileMap.tileAt(posX, posY - height) == 4) {
                    climbing = true;
                    int tileCenter = posX / GameMap.tileSize * GameMap.tileSize + GameMap.tileSize / 2;
                    int offset = MathUtil.abs(posX - tileCenter);
                    frameIndex++;
                    if(posX == tileCenter) {
                        if(super.state != 7) {
                            setState(7);
                            climbing = true;
                        }

                        velX = 0;
                        velY = -super.speed / 2;
                        return;
                    }

                    if(offset <= super.speed) {
                        velX = 0;
                        if(posX > tileCenter) {
                            setDirection(2);
                        } else if(posX < tileCenter) {
                            setDirection(0);
                        }

                        posX = tileCenter;
                        setPendingAction((byte)3);
                        return;
                    }

                    setState(1);
                    if(posX > tileCenter) {
                        setDirection(2);
                        velX = -super.speed;
                        return;
                    }

                    if(posX < tileCenter) {
                        setDirection(0);
                        velX = super.speed;
                        return;
                    }

                    return;
                }

                // Otherwise, on the ground, it jumps: state 5, velY from Character.randomDelay,
                // key 1 released, and jumpHeld cleared so one more impulse is allowed in the air.
                setState(5);
                velY = Character.randomDelay();
                jumpHeld = false;
                Game.releaseKey(1);
                Game.setPopup(GameScreen2.hud.amountOptions);
                dirty = true;
                falling = true;
                climbing = false;
                setActionState((byte)1);
                if(controllable) {
                    return;
                }

            } else if(falling && !jumpHeld) {
                // Airborne with jumpHeld false: a second velY impulse and action 5. jumpHeld then
                // stays true until the next ground jump, so this happens once per jump.
                velY = Character.randomDelay();
                jumpHeld = true;
                dirty = true;
                setActionState((byte)1);
                setPendingAction((byte)5);
                if(controllable) {
                    return;
                }

            }
        } else {
            posY -= super.speed;
        }
    }

    public final void moveDown() {
        // Cancels the tap target and auto attack like the horizontal moves. On a type-4 tile at
        // the feet, it runs the same centering steps as moveUp but sets velY = speed / 2.
        // Elsewhere it stops all motion and returns to state 0.
        if(tileMap == null) {
            return;
        }

        setFollowing(false);
        if(dying || stunned) {
            return;
        }

        if(hasMoveTarget) {
            hasMoveTarget = false;
        }

        if(isBusy()) {
            return;
        }

        if(!mirrored) {
            if(nextTick != -1L) {
                nextTick = -1L;
            }

            if(!falling) {
                if(tileMap.tileAt(posX, posY) == 4) {
                    int tileCenter = posX / GameMap.tileSize * GameMap.tileSize + GameMap.tileSize / 2;
                    int offset = MathUtil.abs(posX - tileCenter);
                    frameIndex++;
                    if(posX == tileCenter) {
                        if(super.state != 7) {
                            setState(7);
                            climbing = true;
                        }

                        velX = 0;
                        velY = super.speed / 2;
                        return;
                    }

                    if(offset <= super.speed) {
                        velX = 0;
                        if(posX > tileCenter) {
                            setDirection(2);
                        } else if(posX < tileCenter) {
                            setDirection(0);
                        }

                        posX = tileCenter;
                        setPendingAction((byte)3);
                        return;
                    }

                    setState(1);
                    if(posX > tileCenter) {
                        setDirection(2);
                        velX = -super.speed;
                        return;
                    }

                    if(posX < tileCenter) {
                        setDirection(0);
                        velX = super.speed;
                        return;
                    }

                    return;
                }

                velX = 0;
                velY = 0;
                climbing = false;
                if(super.state != 0) {
                    setState(0);
                }

                // Without a pointer, the down key cycles the hotbar cursor
                if(!Game.pointerEnabled && Game.isKeyHeld(3)) {
                    // Each press steps the cursor once, since key 3 is released. It wraps at
                    // filledSlots, or at activeSlots in battle or event mode. Example: with 3
                    // filled slots, cursor 2 becomes 3 and wraps to 0.
                    Controls.bagCursor++;
                    int slotCount = QuickSlot.filledSlots;
                    if(GameScreen2.hero.battleActive || GameScreen2.hero.eventActive) {
                        slotCount = Controls.activeSlots;
                    }

                    if(Controls.bagCursor >= slotCount) {
                        Controls.bagCursor = 0;
                    }

                    Game.releaseKey(3);
                    return;
                }

                return;
            }
        } else {
            posY += super.speed;
        }
    }

    public final void handleClick() {
        // Zeroes horizontal speed on every call, and vertical speed except in states 5 and 6. At
        // most one of the listed hotbar keys fires per call.
        velX = 0;
        if(super.state != 5 && super.state != 6) {
            velY = 0;
        }

        if(inputBlocked || paralyzed) {
            return;
        }

        if(!battleActive && !eventActive) {
            // Priority: keyDown[21] uses slot 1 and keyDown[23] slot 2. Then Game.anyKeyPressed
            // uses the cursor slot, or slot 0 with a pointer. Then keyDown 29, 27, 10 and 11 use
            // slots 3 to 6.
            if(Game.keyDown[21]) {
                useHotbarSlot(1);
            } else if(Game.keyDown[23]) {
                useHotbarSlot(2);
            } else if(Game.anyKeyPressed()) {
                if(!Game.pointerEnabled) {
                    useHotbarSlot(Controls.bagCursor);
                } else {
                    useHotbarSlot(0);
                }
            } else if(Game.keyDown[29]) {
                useHotbarSlot(3);
            } else if(Game.keyDown[27]) {
                useHotbarSlot(4);
            } else if(Game.keyDown[10]) {
                useHotbarSlot(5);
            } else if(Game.keyDown[11]) {
                useHotbarSlot(6);
            }

            if(Game.keyDown[20]) {
                // keyDown[20] uses slot 10 when the target button is shown, or requests a refresh
                // at full energy; the key is consumed either way.
                if(Controls.showTargetButton) {
                    useHotbarSlot(10);
                } else if(energy >= maxEnergy) {
                    NetworkConnection.getInstance().sendRequestRefresh();
                }

                Game.consumeKey();
            }
        }

        // Directional keys are ignored once dead. Left wins over right, and up excludes down in
        // the same call.
        if(dead) {
            return;
        }

        if(Game.isKeyHeld(2)) {
            moveLeft();
        } else if(Game.isKeyHeld(0)) {
            moveRight();
        }

        if(Game.isKeyHeld(1)) {
            moveUp();
            return;
        }

        if(Game.isKeyHeld(3)) {
            moveDown();
        }
    }

    /**
     * Uses a hotbar slot: an item, a skill, or an action on the selected target.
     */
    public final void useHotbarSlot(int slot) {
        try {
            // Input is flushed first, so even a rejected use consumes pending input. Rejections
            // follow in order: dying, stunned, battle, event, dead, or cast states 2 and 4.
            Game.flushInput();
            if(dying) {
                return;
            }

            if(stunned) {
                return;
            }

            if(battleActive) {
                return;
            }

            if(eventActive) {
                return;
            }

            if(dead || super.state == 2 || super.state == 4) {
                return;
            }

            // Using any slot other than 0 and 10 while a type-7 object is selected replaces the
            // selection with what clearCurrentTarget returns.
            if(slot != 0 && slot != 10 && GameScreen2.selectedTarget != null && ((Character)GameScreen2.selectedTarget).type == 7) {
                GameScreen2.selectedTarget = clearCurrentTarget(3, (byte)7);
            }

            if(isBusy()) {
                return;
            }

            // One use per airborne period: autoPlaying is set below when the use leaves the player
            // falling.
            if(falling && autoPlaying) {
                return;
            }

            // A slot at or past quickSlots.length skips to the fallback below. An item slot is
            // used and returns. A skill slot needs curMp of at least costTable.
            if(slot < quickSlots.length) {
                QuickSlot quickSlot;
                if((quickSlot = quickSlots[slot]).item != null) {
                    quickSlot.item.use((byte)0);
                    return;
                }

                if(quickSlot.skill != null && GameScreen2.hero.curMp < quickSlot.skill.costTable) {
                    return;
                }

                if(quickSlot.skill != null && quickSlot.skill.available) {
                    Skill skill;
                    boolean canCast;
                    // Skills with type2 2, or with refreshTier true, cast at tiers 0 to 2, and at
                    // tier 3 only when isHostileTo accepts the selected target. Every other skill
                    // falls through to the fallback.
                    if((skill = Skill.findSkill(quickSlots[slot].skill.itemId, (byte)3, Skill.mainSkills)).type2 == 2 || skill.refreshTier()) {
                        if(skill.tier == 0 || skill.tier == 1 || skill.tier == 2) {
                            canCast = true;
                        } else if(skill.tier == 3) {
                            canCast = isHostileTo(GameScreen2.selectedTarget);
                        } else {
                            canCast = false;
                        }
                    } else {
                        canCast = false;
                    }

                    if(canCast) {
                        castSlotSkill(slot);
                        return;
                    }
                }
            }

            // Fallback: cancels walking and turns a climb into a fall. Then either the selected
            // target reacts through showSpeechBubble, or the slot's skill is cast directly.
            if(hasMoveTarget) {
                hasMoveTarget = false;
            }

            if(climbing) {
                climbing = false;
                falling = true;
            }

            if(GameScreen2.selectedTarget != null) {
                GameScreen2.selectedTarget.showSpeechBubble(slot);
            } else {
                castSlotSkill(slot);
            }

            if(!falling) {
                return;
            }

            autoPlaying = true;
        } catch(Exception ex) {
            // Any exception is printed and swallowed, and state changed before it stays changed.
            ex.printStackTrace();
        }
    }

    public final void usePetSlot(int slot) {
        try {
            // Negative slots are clamped to 0.
            if(slot < 0) {
                slot = 0;
            }

            Game.flushInput();
            // In battle, the slot's item spawns an Effect2 at the player carrying the item's
            // sprites and owner. With more than 10 effects on the pet, the first entry is armed
            // instead and nothing is added. damageNumbers grows only alongside an added effect.
            if(battleActive) {
                QuickSlot quickSlot;
                if((quickSlot = petSlots[slot]).item != null) {
                    Effect2 effect;
                    (effect = new Effect2((byte)4, (short)slot, "", posX, posY, -1, -1, quickSlot.item.spriteId, quickSlot.item.subtype, (byte)0, quickSlot.item.altSpriteId)).owner = quickSlot.item.owner;
                    if(pet.effects.size() > 10) {
                        ((Effect2)pet.effects.get(0)).armed = true;
                    } else {
                        pet.effects.add(effect);
                        damageNumbers.add(quickSlot.item.owner);
                    }
                }

                setState(11);
                return;
            }

            // Outside battle, a dialog must be open and the button must not be dragging. The last
            // slot closes the dialog; any other slot lifts a grounded player 20 px and marks it
            // falling. Either way, skill 1000 is cast and the slot index is sent to the server.
            if(Controls.activeDialog == null || Controls.petSlots[slot].dragging) {
                return;
            }

            Dialog.lastTime = Game.lastFrameTime + 1000L;
            if(slot == Controls.activeSlots - 1) {
                Dialog.close();
            } else if(!falling) {
                falling = true;
                posY -= 20;
            }

            castSkill(Skill.findSkill((short)1000, (byte)3, Skill.mainSkills));
            NetworkConnection.getInstance().sendByteByteAlt(EventCodes.skillUseCode, (byte)slot);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setPendingAction(byte code) {
        // Only queues the action: the send happens in update once the sync checks pass, and a
        // later call before then overwrites the code.
        movePending = true;
        this.pendingAction = code;
    }

    /** Returns true if the hero's class matches, or if no class is required (0). */
    public static boolean matchesClass(byte requiredClass) {
        if(GameScreen2.hero.classId != requiredClass && requiredClass != 0) {
            return false;
        }

        return true;
    }

    /** Places an item or skill into a hotbar slot. */
    public static void assignHotbar(int index, PointerEvent skillRef, Item item) {
        int i;
        int j;
        // Moves filled slots ahead of empty ones
        for(i = 0; i < quickSlots.length; i++) {
            for(j = i + 1; j < quickSlots.length; j++) {
                if(quickSlots[i].item == null && quickSlots[i].skill == null && (quickSlots[j].item != null || quickSlots[j].skill != null)) {
                    QuickSlot swap = quickSlots[i];
                    quickSlots[i] = quickSlots[j];
                    quickSlots[j] = swap;
                    // After a swap, slot i holds the filled entry and slot j the empty one, so the
                    // button at i is rebound and the one at j cleared.
                    if(quickSlots[i].item != null) {
                        Controls.skillButtons[i].setSlot(quickSlots[i]);
                    } else if(quickSlots[i].skill != null) {
                        Controls.skillButtons[i].setSlot(quickSlots[i]);
                    }

                    Controls.skillButtons[j].clear();
                }
            }
        }

        if(QuickSlot.filledSlots < quickSlots.length) {
            // Placement uses the caller's index as given, after compaction. A skill replaces any
            // item there; an item is stored with setItem and marked flagEquipped.
            if(skillRef != null) {
                short key = skillRef.key;
                quickSlots[index].skill = skillRef;
                quickSlots[index].skill.key = key;
                quickSlots[index].item = null;
                Controls.skillButtons[index].setSlot(quickSlots[index]);
            } else if(item != null) {
                quickSlots[index].setItem(item);
                Controls.skillButtons[index].setSlot(quickSlots[index]);
                item.flagEquipped = true;
            }

            // filledSlots grows by one on every call that gets this far, even when skillRef and
            // item are both null.
            QuickSlot.filledSlots++;
            // Moves skill slots ahead of the others
            for(i = 0; i < quickSlots.length; i++) {
                for(j = i + 1; j < quickSlots.length; j++) {
                    if(quickSlots[i].skill == null && quickSlots[j].skill != null) {
                        QuickSlot swap = quickSlots[i];
                        quickSlots[i] = quickSlots[j];
                        quickSlots[j] = swap;
                        Controls.skillButtons[i].setSlot(quickSlots[i]);
                        Controls.skillButtons[j].setSlot(quickSlots[j]);
                    }
                }
            }

            // The HUD is rebuilt only when the hotbar was not already full. Example: [empty, item
            // A, skill B] plus skill C at index 2 compacts to [A, B, empty], places C to give [A,
            // B, C], then reorders to [B, C, A].
            GameScreen2.hud.rebuild();
        }
    }

    public static void clearItemSlots() {
        // Empties every hotbar slot that holds a skill, clears its button and lowers filledSlots
        // once per slot.
        for(int i = 0; i < quickSlots.length; i++) {
            if(quickSlots[i].skill != null) {
                quickSlots[i].clear();
                Controls.skillButtons[i].clear();
                QuickSlot.filledSlots--;
            }
        }
    }

    public static void clearPetSlots() {
        // Empties every hotbar slot that holds an item, with the same button and count updates.
        for(int i = 0; i < quickSlots.length; i++) {
            if(quickSlots[i].item != null) {
                quickSlots[i].clear();
                Controls.skillButtons[i].clear();
                QuickSlot.filledSlots--;
            }
        }
    }

    private static void rebuildPetSlots() {
        // Empties every pet slot and rebinds its button to the emptied slot.
        for(int i = 0; i < petSlots.length; i++) {
            petSlots[i].clear();
            Controls.petSlots[i].setSlot(petSlots[i]);
        }
    }

    public static int findSlotKind(Character character) {
        // Ranks a character for autoTarget, where higher wins: type 7 is 5, type 2 is 4, type 0 is
        // 3 (or 2 when aggression is negative), type 1 is 1, types 3 to 6 are 0, and anything else
        // is -1.
        int kind = -1;
        switch(character.type) {
            case 0:
                if(character.aggression < 0) {
                    kind = 2;
                    break;
                }

                kind = 3;
                break;
            case 1:
                kind = 1;
                break;
            case 2:
                kind = 4;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                kind = 0;
                break;
            case 7:
                kind = 5;
                break;
            default:
                break;
        }

        return kind;
    }

    public final void autoTarget() {
        // Drops the selection when it is a type-1 target in state 4 or dead, or when any target is
        // farther than viewRange + 20. Acquisition uses plain viewRange, so a target can drift 20
        // px past the acquire distance before it is lost.
        if(GameScreen2.selectedTarget != null && (((Character)GameScreen2.selectedTarget).type == 1 && (((Character)GameScreen2.selectedTarget).state == 4 || GameScreen2.selectedTarget.dead)
                || Character.distance(GameScreen2.selectedTarget.posX, GameScreen2.selectedTarget.posY, posX, posY) > viewRange + 20)) {
            GameScreen2.setTarget(null);
        }

        // A new target is chosen only outside states 2 and 4, and only when nothing is selected.
        if(super.state != 2 && super.state != 4) {
            int count = GameScreen2.gameObjects.size();
            if(targetIndex > count - 1) {
                targetIndex = count - 1;
            }

            int bestKind = -1;
            if(GameScreen2.selectedTarget == null) {
                int bestDistance = 1000;
                Character best = null;
                // Candidates must be within viewRange, have a kind at least the best so far, and
                // be rejected by isSelectable. A higher kind wins at any distance; an equal kind
                // wins only when closer. Example: against kind 3 at 80 px, kind 5 at 150 px wins
                // and kind 2 does not. Type-0 characters with gangType -1 are skipped when the
                // player's gangType is also -1.
                for(int i = 0; i < count; i++) {
                    Character candidate;
                    int distance;
                    int kind;
                    if((distance = Character.distance((candidate = (Character)GameScreen2.gameObjects.get((i + targetIndex) % count)).posX, candidate.posY, posX, posY)) <= viewRange
                            && (kind = findSlotKind(candidate)) >= bestKind && !isSelectable(candidate)) {
                        if(!(gangType == -1 && candidate.type == 0 && candidate.gangType == -1) && (distance < bestDistance || kind > bestKind)) {
                            best = candidate;
                            bestDistance = distance;
                            targetIndex = i;
                            bestKind = kind;
                        }
                    }
                }

                if(best != null) {
                    GameScreen2.setTarget(best);
                }
            }
        }
    }

    /** Hands the given items to a matching effect of the hero, then starts the pickup path. */
    public final void distributeLoot(PointerEvent source, ObjectList msgQueue) {
        boolean notFound = true;
        int i = 0;
        while(i < QuestRegistry.effects.size()) {
            Effect effect;
            if((effect = (Effect)QuestRegistry.effects.get(i)) == null || effect.ownerId != source.id || effect.frozen || effect.wandering
                    || effect.target == null || effect.target != GameScreen2.hero) {
                i++;
                continue;
            }

            // The match receives the items, stops moving and is frozen, so the same effect cannot
            // be matched again.
            effect.setItems(msgQueue);
            effect.moving = false;
            effect.frozen = true;
            notFound = false;
            break;
        }

        if(notFound) {
            // This pass and the next run only while no earlier pass has matched, and each stops at
            // its first match.
            for(int j = 0; j < QuestRegistry.ownEffects.size(); j++) {
                Effect effect;
                if((effect = (Effect)QuestRegistry.ownEffects.get(j)) != null && !effect.frozen && !effect.wandering && effect.ownerId == source.id
                        && effect.target != null && effect.target == GameScreen2.hero) {
                    effect.setItems(msgQueue);
                    effect.moving = false;
                    effect.frozen = true;
                    notFound = false;
                    break;
                }
            }
        }

        if(notFound) {
            for(int j = 0; j < pendingEffects.size(); j++) {
                Effect effect;
                if((effect = (Effect)pendingEffects.get(j)) != null && !effect.frozen && !effect.wandering && effect.ownerId == source.id
                        && effect.target != null && effect.target == GameScreen2.hero) {
                    effect.setItems(msgQueue);
                    effect.moving = false;
                    effect.frozen = true;
                    notFound = false;
                    break;
                }
            }
        }

        // notFound is still true here only when none of the three lists held a matching unfrozen
        // effect aimed at the hero.
        SkillPath.start(msgQueue, this, notFound);
    }

    public final void autoUseItem() {
        // Walks the hotbar in order and skips item slots. The first skill slot that isSkillBlocked
        // rejects ends the scan. The first skill whose StatEffect reports active, with enough
        // mana, is cast.
        if(!battleActive && !eventActive && !isBusy() && !dead && super.state != 2 && super.state != 4) {
            for(int i = 0; i < quickSlots.length; i++) {
                QuickSlot quickSlot;
                if((quickSlot = quickSlots[i]).skill != null) {
                    if(GameScreen2.hero.isSkillBlocked(quickSlot.skill)) {
                        return;
                    }

                    Skill skill;
                    if(StatEffect.find((skill = Skill.findSkill(quickSlot.skill.itemId, (byte)3, Skill.mainSkills)).skillId).isActive() && curMp >= skill.getManaCost()) {
                        castSlotSkill(i);
                        return;
                    }
                }
            }
        }
    }

    private boolean castSkill(Skill skill) {
        // Returns false for a null skill, a skill whose StatEffect is not active, or one
        // PointerEvent.fromSkill cannot wrap. Otherwise it stores a new SkillAction and returns
        // true.
        if(skill == null) {
            return false;
        }

        // Auto attack is requested before the readiness check, so even a cast still on cooldown
        // turns it on when slot 0 allows.
        setFollowing(true);
        if(!StatEffect.find(skill.skillId).isActive()) {
            return false;
        }

        new ObjectList((byte)0);
        ObjectList targets = new ObjectList((byte)0);
        // Skills with type2 2, or a true refreshTier, pick targets by list. Tiers 0 to 2 put the
        // caster first and add the selected target when more than one target is allowed and it is
        // in range. Other tiers add the selected target if in range and, when one is selected,
        // search around it instead of the caster.
        if(skill.type2 == 2 || skill.refreshTier()) {
            new ObjectList((byte)0);
            ObjectList nearby = findTargetsInRange(skill.getRange());
            if(skill.tier != 0 && skill.tier != 1 && skill.tier != 2) {
                if(GameScreen2.selectedTarget != null) {
                    if(Character.distance(posX, posY, GameScreen2.selectedTarget.posX, GameScreen2.selectedTarget.posY) <= skill.getRange()) {
                        targets.add(new Target(GameScreen2.selectedTarget.id, ((Character)GameScreen2.selectedTarget).type));
                    }

                    nearby = GameScreen2.selectedTarget.findTargetsInRange(skill.getRange());
                }
            } else {
                targets.add(new Target(id, super.type));
                if(skill.getMaxTargets() > 1 && GameScreen2.selectedTarget != null && Character.distance(posX, posY, GameScreen2.selectedTarget.posX, GameScreen2.selectedTarget.posY) <= skill.getRange()) {
                    targets.add(new Target(GameScreen2.selectedTarget.id, ((Character)GameScreen2.selectedTarget).type));
                }
            }

            // Fills up to getMaxTargets from nearby, skipping controllable characters and the
            // selected target, and requiring range from the caster. Tier 3 also requires
            // isHostileTo.
            for(int i = 0; i < nearby.size() && targets.size() < skill.getMaxTargets(); i++) {
                Character other;
                if(!(other = (Character)nearby.get(i)).controllable && (GameScreen2.selectedTarget == null || other != GameScreen2.selectedTarget)
                        && Character.distance(posX, posY, other.posX, other.posY) <= skill.getRange()) {
                    if(skill.tier == 3) {
                        if(isHostileTo(other)) {
                            targets.add(new Target(other.id, other.type));
                        }
                    } else {
                        targets.add(new Target(other.id, other.type));
                    }
                }
            }
        }

        // Other skills use a geometric hit test chosen by group: type four is a straight line
        // ahead, type two or three a line aimed at the target, and anything else a square around
        // the player.
        if(skill.type2 != 2 && !skill.refreshTier()) {
            if(Skill.isTypeFour(skill.groupId)) {
                // Straight line in front of the player
                short length = skill.getAreaSize();
                // The line is getAreaSize long, but its hit box side is getAreaSize divided by the
                // tile size. Example with a 16 px tile: area size 64 gives a 64 px line probed
                // with a 4 px box.
                int hitSize = skill.getAreaSize() / GameMap.tileSize;
                ObjectList hits = new ObjectList((byte)0);
                new ObjectList((byte)0);
                ObjectList nearby = findTargetsInRange(length);
                // The selected target joins when within range horizontally, at any height, and is
                // assigned this player as owner.
                if(GameScreen2.selectedTarget != null && MathUtil.abs(posX - GameScreen2.selectedTarget.posX) <= skill.getRange()) {
                    hits.add(new Target(GameScreen2.selectedTarget.id, ((Character)GameScreen2.selectedTarget).type));
                    Character.assignOwner(GameScreen2.selectedTarget, this);
                }

                // The line starts 9 px in front of the feet on the facing side and 10 px up, and
                // runs horizontally, so spanY is always 0.
                int x = posX + (facing == 2 ? -9 : 9);
                int y = posY - 10;
                int deltaX = posX - x;
                if(GameScreen2.selectedTarget != null) {
                    deltaX = GameScreen2.selectedTarget.posX - x;
                }

                MathUtil.atan2Deg(deltaX, 0);
                int endX = x + (facing == 2 ? -length : (int)length);
                int spanX = endX - x;
                int spanY = y - y;
                int steps;
                // The step count is half the approximate span, at least 1, and each stride is
                // clamped to the span. After each stride, every not-yet-hit hostile whose box
                // overlaps the probe box is added, until getMaxTargets is reached.
                if((steps = Character.distanceApprox(spanX, spanY) / 2) == 0) {
                    steps = 1;
                }

                int stepX = spanX / steps;
                int stepY = spanY / steps;
                if(MathUtil.abs(stepX) > MathUtil.abs(spanX)) {
                    stepX = spanX;
                }

                if(MathUtil.abs(stepY) > MathUtil.abs(spanY)) {
                    stepY = spanY;
                }

                for(int step = 0; step < steps; step++) {
                    x += stepX;
                    y += stepY;
                    for(int i = 0; i < nearby.size() && hits.size() < skill.getMaxTargets(); i++) {
                        Character other;
                        if(!(other = (Character)nearby.get(i)).controllable) {
                            boolean isNew = true;
                            // A linear scan of hits keeps a character from being counted twice.
                            for(int k = 0; k < hits.size(); k++) {
                                Target hit = (Target)hits.get(k);
                                if(other.id == hit.id) {
                                    isNew = false;
                                }
                            }

                            if(isNew && isHostileTo(other) && MathUtil.overlaps(x, y, hitSize, hitSize, other.posX, other.posY, other.width, other.height)) {
                                hits.add(new Target(other.id, other.type));
                            }
                        }
                    }

                    if(hits.size() >= skill.getMaxTargets()) {
                        break;
                    }
                }

                targets = hits;
            } else if(Skill.isTypeTwo(skill.groupId) || Skill.isTypeThree(skill.groupId)) {
                // Line aimed at the selected target
                int hitSize = skill.getAreaSize() / GameMap.tileSize;
                // Vertical offset is +8 by default, -8 for type two and -6 for type three. The
                // type-three check runs last, so it wins if both tests pass.
                int offsetY = 8;
                if(Skill.isTypeTwo(skill.groupId)) {
                    offsetY = -8;
                }

                if(Skill.isTypeThree(skill.groupId)) {
                    offsetY = -6;
                }

                ObjectList hits = new ObjectList((byte)0);
                new ObjectList((byte)0);
                ObjectList nearby = findTargetsInRange(skill.getRange());
                // An in-range selected target is hit first and owned by this player, and the
                // search list is re-centered on it.
                if(GameScreen2.selectedTarget != null && Character.distance(posX, posY, GameScreen2.selectedTarget.posX, GameScreen2.selectedTarget.posY) <= skill.getRange()) {
                    hits.add(new Target(GameScreen2.selectedTarget.id, ((Character)GameScreen2.selectedTarget).type));
                    Character.assignOwner(GameScreen2.selectedTarget, this);
                    nearby = GameScreen2.selectedTarget.findTargetsInRange(skill.getRange());
                }

                int x = posX;
                int y = posY + offsetY;
                int deltaX = posX - x;
                int deltaY = y - height / 2 - y;
                int targetY = 0;
                if(GameScreen2.selectedTarget != null) {
                    targetY = GameScreen2.selectedTarget.posY + offsetY;
                    deltaX = GameScreen2.selectedTarget.posX - x;
                    deltaY = targetY - GameScreen2.selectedTarget.height / 2 - y;
                }

                // The aim angle comes from atan2Deg toward the target's middle, wrapped by
                // wrapDegrees. Then rise = |range * cosOf(angle) / 1000|. endY moves up by rise
                // when the target's posY is smaller, down when larger, and stays level without a
                // target.
                int angle = MathUtil.wrapDegrees(MathUtil.atan2Deg(deltaX, deltaY) % 360);
                int rise = MathUtil.abs(skill.getRange() * MathUtil.cosOf(angle) / 1000);
                int endY;
                if(GameScreen2.selectedTarget != null) {
                    if(posY > targetY) {
                        endY = y - rise;
                    } else if(posY < targetY) {
                        endY = y + rise;
                    } else {
                        endY = y;
                    }
                } else {
                    endY = y;
                }

                // Horizontally, the line always spans the full range on the facing side. Probes
                // fall roughly every 10 px, with at least one.
                int endX = x + (facing == 2 ? -skill.getRange() : (int)skill.getRange());
                int spanX = endX - x;
                int spanY = endY - y;
                int steps;
                if((steps = Character.distanceApprox(spanX, spanY) / 10) == 0) {
                    steps = 1;
                }

                int stepX = spanX / steps;
                int stepY = spanY / steps;
                if(MathUtil.abs(stepX) > MathUtil.abs(spanX)) {
                    stepX = spanX;
                }

                if(MathUtil.abs(stepY) > MathUtil.abs(spanY)) {
                    stepY = spanY;
                }

                for(int step = 0; step < steps; step++) {
                    x += stepX;
                    y += stepY;
                    for(int i = 0; i < nearby.size() && hits.size() < skill.getMaxTargets(); i++) {
                        Character other;
                        if(!(other = (Character)nearby.get(i)).controllable) {
                            boolean isNew = true;
                            for(int k = 0; k < hits.size(); k++) {
                                Target hit = (Target)hits.get(k);
                                if(other.id == hit.id) {
                                    isNew = false;
                                }
                            }

                            if(isNew && isHostileTo(other) && MathUtil.overlaps(x, y, hitSize, hitSize, other.posX, other.posY, other.width, other.height)) {
                                hits.add(new Target(other.id, other.type));
                            }
                        }
                    }

                    if(hits.size() >= skill.getMaxTargets()) {
                        break;
                    }
                }

                targets = hits;
            } else {
                // Square area around the player
                short range = skill.getRange();
                ObjectList hits = new ObjectList((byte)0);
                new ObjectList((byte)0);
                ObjectList nearby = findTargetsInRange(range);
                // The selected target counts when its box, centered on its posX and extending
                // height above its posY, overlaps the square reaching range each way from the
                // player. Type-one skills also reject it when its top, posY - height, is greater
                // than the player's posY - 5.
                boolean canHit = true;
                if(GameScreen2.selectedTarget != null) {
                    Character selected = GameScreen2.selectedTarget;
                    int left = posX - range;
                    int right = posX + range;
                    int targetLeft = selected.posX - selected.width / 2;
                    int targetRight = targetLeft + selected.width;
                    int top = posY - range;
                    int bottom = posY + range;
                    int targetTop = selected.posY - selected.height;
                    int targetBottom = selected.posY;
                    if(left <= targetRight && right >= targetLeft && top <= targetBottom && bottom >= targetTop) {
                        if(Skill.isTypeOne(skill.groupId)) {
                            if(GameScreen2.selectedTarget.posY - GameScreen2.selectedTarget.height > posY - 5) {
                                canHit = false;
                            } else {
                                canHit = true;
                            }
                        }

                        if(canHit) {
                            hits.add(new Target(GameScreen2.selectedTarget.id, ((Character)GameScreen2.selectedTarget).type));
                            Character.assignOwner(GameScreen2.selectedTarget, this);
                            nearby = GameScreen2.selectedTarget.findTargetsInRange(skill.getRange());
                        }
                    }
                }

                // Other hostiles qualify when their posX, and their posY plus offsetY, lie within
                // range of the player on both axes, with the same type-one height rule. The first
                // hit also turns the player to face it.
                for(int i = 0; i < nearby.size() && hits.size() < skill.getMaxTargets(); i++) {
                    Character other;
                    if(!(other = (Character)nearby.get(i)).controllable && (GameScreen2.selectedTarget == null || other != GameScreen2.selectedTarget)
                            && (!Skill.isTypeOne(skill.groupId) || other.posY + other.offsetY - other.height <= posY + offsetY - 5)) {
                        int x = posX;
                        int y = posY + offsetY;
                        if(isHostileTo(other) && MathUtil.abs(x - other.posX) <= range && MathUtil.abs(y - (other.posY + other.offsetY)) <= range) {
                            Target hit = new Target(other.id, other.type);
                            if(hits.size() == 0) {
                                if(other.posX < posX) {
                                    setDirection(2);
                                } else if(other.posX > posX) {
                                    setDirection(0);
                                }
                            }

                            hits.add(hit);
                        }
                    }
                }

                targets = hits;
            }
        }

        PointerEvent skillRef;
        if((skillRef = PointerEvent.fromSkill(skill)) == null) {
            return false;
        }

        // Replaces any running SkillAction; update advances the new one.
        skillAction = new SkillAction(this, targets, skillRef);
        return true;
    }

    public final void castSlotSkill(int slot) {
        // A slot at or past the last index is clamped to the last one. Example: with 5 slots, slot
        // 10 casts from slot 4. Nothing happens when busy, when the slot has no skill, or when
        // isSkillBlocked rejects it.
        if(isBusy()) {
            return;
        }

        if(slot >= quickSlots.length - 1) {
            slot = quickSlots.length - 1;
        }

        QuickSlot quickSlot;
        if((quickSlot = quickSlots[slot]).skill != null && !GameScreen2.hero.isSkillBlocked(quickSlot.skill)) {
            castSkill(Skill.findSkill(quickSlot.skill.itemId, (byte)3, Skill.mainSkills));
        }
    }

    public final void beginCast(PointerEvent event, ObjectList targets) {
        // Enters cast state 2 and sets moveLocked. State 2 blocks useHotbarSlot, auto attack and
        // autoTarget's acquisition. moveLocked stops tap-to-move and moveLeft/moveRight.
        activeCast = new ActionAnimation(event, this, targets);
        resetMotion();
        setState(2);
        moveLocked = true;
    }

    public final void setTileState(short x, short y, byte layer) {
        tileX = x;
        tileY = y;
        tileLayer = layer;
    }

    public static String formatDecimal(byte value) {
        // Returns the magnitude as a fraction suffix with at least two digits: 5 gives .05, 42
        // gives .42, and -7 gives .07, since the sign is dropped.
        int absValue = MathUtil.abs(value);
        String s = (new StringBuffer(".")).append(absValue).toString();
        if(absValue < 10) {
            s = (new StringBuffer(".0")).append(absValue).toString();
        }

        if(absValue < 0) {
            s = "";
        }

        return s;
    }

    public final void setVitals(int hp, int maxHp, int mp, int maxMp) {
        curHp = hp;
        this.maxHp = maxHp;
        this.curMp = mp;
        this.maxMp = maxMp;
        // A positive hp clears dead; hp of zero or less leaves dead as it was.
        if(hp > 0) {
            dead = false;
        }
    }

    public static void applyBaseAttack() {
        // Copies baseAttackBonus into the attackBonus that setTimedDamage scales by.
        attackBonus = baseAttackBonus;
    }

    public static void setTimedDamage(int effectId, int value) {
        // Stores a countdown in the StatEffect: (value + baseDefense), raised by attackBonus per
        // thousand, times 100. The result is at least 500, or at least 1000 for ids 2000-2024 and
        // 4000-4024. Example: value 20, baseDefense 0, attackBonus 100 gives 20 + 2 = 22, then
        // 2200. Both amount and maximum get it, and update counts amount down in milliseconds.
        StatEffect effect = StatEffect.find(effectId);
        int amount = value + baseDefense;
        amount += amount * attackBonus / 1000;
        amount *= 100;
        if(amount < 500) {
            amount = 500;
        }

        if((effectId >= 2000 && effectId < 2025 || effectId >= 4000 && effectId < 4025) && amount < 1000) {
            amount = 1000;
        }

        effect.lastUpdate = Game.lastFrameTime;
        effect.amount = amount;
        effect.maximum = amount;
    }

    public static void setTimedValue(int effectId, int value) {
        // Same countdown without bonuses: value times 100, at least 100. Example: 3 gives 300 and
        // 0 gives 100.
        StatEffect effect = StatEffect.find(effectId);
        value *= 100;
        if(value < 100) {
            value = 100;
        }

        effect.lastUpdate = Game.lastFrameTime;
        effect.amount = value;
        effect.maximum = value;
    }

    public final void reloadSkillSlots() {
        // Rebuilds skillList from the first five ids in skillIdTable for this classId, skipping
        // ids Skill.findSkill does not resolve. It then empties every hotbar slot and button,
        // resets filledSlots, and places each skill at its list index through assignHotbar, which
        // also sorts skills first.
        if(skillList.size() > 0) {
            skillList.clear();
        }

        int i;
        Skill skill;
        for(i = 0; i < 5; i++) {
            if((skill = Skill.findSkill(Skill.skillIdTable[classId][i], (byte)3, Skill.mainSkills)) != null) {
                skillList.add(skill);
            }
        }

        QuickSlot.filledSlots = 0;
        for(i = 0; i < quickSlots.length; i++) {
            quickSlots[i].clear();
            Controls.skillButtons[i].clear();
        }

        // Controls.slotCount is reset to the number of button positions before skills are placed.
        Controls.slotCount = Controls.buttonPositions.length;
        for(i = 0; i < skillList.size(); i++) {
            PointerEvent skillRef;
            if((skillRef = PointerEvent.fromSkill(skill = (Skill)skillList.get(i))) != null && i < quickSlots.length) {
                skillRef.bindSkill(skill);
                assignHotbar(i, skillRef, null);
            }
        }
    }

    public static void loadDefaultSkill() {
        // Activates menu entry 10, or 21 for classes 3 and 4, once. mapLoaded is set only when the
        // entry exists, so a later call retries. cinitclone leaves mapLoaded true, so this does
        // nothing until clears has run.
        if(!mapLoaded) {
            MenuEntry entry = MenuEntry.findById(10);
            if(GameScreen2.hero.classId == 3 || GameScreen2.hero.classId == 4) {
                entry = MenuEntry.findById(21);
            }

            if(entry != null) {
                entry.activate(entry.id);
                mapLoaded = true;
            }
        }
    }

    public final boolean isSkillBlocked(PointerEvent skillRef) {
        // Blocks nothing unless rangeCheck is set. Then a skill passes only when its linkedId, or
        // its groupId when linkedId is -1, equals skillIdTableB[classId][0].
        boolean blocked = false;
        if(rangeCheck) {
            if(skillRef.linkedId == -1) {
                if(skillRef.groupId != Skill.skillIdTableB[classId][0]) {
                    blocked = true;
                }
            } else if(skillRef.linkedId != Skill.skillIdTableB[classId][0]) {
                blocked = true;
            }
        }

        return blocked;
    }

    public final void stopCasting() {
        // Ends battle mode and marks the pet dead rather than dropping it, so startCasting can
        // revive the same object.
        battleActive = false;
        suspended = true;
        Controls.finishedFlag = true;
        if(pet != null) {
            pet.dead = true;
        }
    }

    public final void startCasting(Image sprite, ObjectList msgQueue) {
        // msgQueue must hold Images, one per button. activeSlots becomes its size, and each image
        // is wrapped in a placeholder item with quantity -1 and spriteId i + 1; images past
        // petSlots.length get no slot. A new pet is created at Layout.petOrigin, or an existing
        // one is revived with baseY restored from its health bar and, given a sprite, its tiles
        // and sprite replaced.
        battleActive = true;
        suspended = false;
        Controls.finishedFlag = false;
        Controls.activeSlots = msgQueue.size();
        if(pet == null) {
            pet = new Pet(id, Layout.petOrigin.x, Layout.petOrigin.y, sprite);
        } else {
            pet.dead = false;
            if(pet.healthBar != null) {
                pet.baseY = pet.healthBar.maxValue;
            }

            if(sprite != null) {
                pet.clearTiles();
                pet.sprite = sprite;
                pet.setSprite(Strings.spriteKey, pet.sprite, 3);
                if(pet.healthBar != null) {
                    pet.healthBar.setValue(pet.baseY);
                }
            }
        }

        rebuildPetSlots();
        for(int i = 0; i < Controls.activeSlots; i++) {
            Item item;
            (item = new EquipmentItem((byte)4, (short)0, (short)0)).spriteId = (short)(i + 1);
            item.quantity = -1;
            item.setImage((Image)msgQueue.get(i));
            if(i < petSlots.length) {
                petSlots[i].setItem(item);
                Controls.petSlots[i].setSlot(petSlots[i]);
            }
        }
    }

    public static void unequipPotion(Item potion) {
        // Acts only on type-4 items. The slot of the matching kind is emptied, and its SlotEvents
        // entry expired, only when its itemId matches. autoPlaying is then cleared on every copy
        // in playerList, even if no slot matched.
        if(potion != null && potion.type == 4) {
            if(EquipmentItem.isHpType(potion.code)) {
                if(hpPotionSlot != null && hpPotionSlot.itemId == potion.itemId) {
                    SlotEvents.expire(SlotEvents.priorityC);
                    hpPotionSlot = null;
                    potion.autoPlaying = false;
                }
            } else if(EquipmentItem.isMpType(potion.code)) {
                if(mpPotionSlot != null && mpPotionSlot.itemId == potion.itemId) {
                    SlotEvents.expire(SlotEvents.priorityB);
                    mpPotionSlot = null;
                    potion.autoPlaying = false;
                }
            } else if(EquipmentItem.isSpecialType(potion.code) && auxPotionSlot != null && auxPotionSlot.itemId == potion.itemId) {
                SlotEvents.expire(SlotEvents.priorityA);
                auxPotionSlot = null;
                potion.autoPlaying = false;
            }

            unflagEquipped(potion);
        }
    }

    public static void resetPotionCooldown(Item potion) {
        // Sets quantity to 0 on the matching slot, so update stops auto-using it while the slot
        // stays filled.
        if(potion != null && potion.type == 4) {
            if(EquipmentItem.isHpType(potion.code)) {
                if(hpPotionSlot != null && hpPotionSlot.itemId == potion.itemId) {
                    hpPotionSlot.quantity = 0;
                    return;
                }
            } else if(EquipmentItem.isMpType(potion.code)) {
                if(mpPotionSlot != null && mpPotionSlot.itemId == potion.itemId) {
                    mpPotionSlot.quantity = 0;
                    return;
                }
            } else if(EquipmentItem.isSpecialType(potion.code) && auxPotionSlot != null && auxPotionSlot.itemId == potion.itemId) {
                auxPotionSlot.quantity = 0;
            }
        }
    }

    private static void unflagEquipped(Item potion) {
        // Clears autoPlaying on every type-4 item in playerList sharing the itemId, so all copies
        // of a potion drop their auto flag together.
        if(potion != null) {
            for(int i = 0; i < playerList.size(); i++) {
                Item other;
                if((other = (Item)playerList.get(i)) != null && other.type == 4 && other.itemId == potion.itemId) {
                    other.autoPlaying = false;
                }
            }
        }
    }

    private static boolean isSlotFree(Item potion) {
        // A potion is free unless some type-4 copy in playerList with the same itemId already has
        // autoPlaying set; null counts as free.
        if(potion == null) {
            return true;
        }

        for(int i = 0; i < playerList.size(); i++) {
            Item other;
            if((other = (Item)playerList.get(i)) != null && other.type == 4 && other.itemId == potion.itemId && other.autoPlaying) {
                return false;
            }
        }

        return true;
    }

    public static void equipPotion(Item potion) {
        // Routes by code to the HP, MP or special slot. The previous occupant's exact copy is
        // unflagged and its SlotEvents entry expired; then the new potion is placed and flagged
        // only if isSlotFree accepts it. Unflagging first is what lets the same potion be equipped
        // again.
        if(potion != null) {
            if(potion.type == 4) {
                if(EquipmentItem.isHpType(potion.code)) {
                    if(hpPotionSlot != null) {
                        Item previous;
                        if((previous = Item.findExact((byte)4, hpPotionSlot.itemId, hpPotionSlot.variant, playerList)) != null) {
                            previous.autoPlaying = false;
                            unflagEquipped(previous);
                        }

                        SlotEvents.expire(SlotEvents.priorityC);
                    }

                    if(isSlotFree(potion)) {
                        hpPotionSlot = potion;
                        SlotEvents.add(SlotEvents.priorityC, hpPotionSlot, Game.lastFrameTime, -1);
                        potion.autoPlaying = true;
                    }
                } else if(EquipmentItem.isMpType(potion.code)) {
                    if(mpPotionSlot != null) {
                        Item previous;
                        if((previous = Item.findExact((byte)4, mpPotionSlot.itemId, mpPotionSlot.variant, playerList)) != null) {
                            previous.autoPlaying = false;
                            unflagEquipped(previous);
                        }

                        SlotEvents.expire(SlotEvents.priorityB);
                    }

                    if(isSlotFree(potion)) {
                        mpPotionSlot = potion;
                        SlotEvents.add(SlotEvents.priorityB, mpPotionSlot, Game.lastFrameTime, -1);
                        potion.autoPlaying = true;
                    }
                } else if(EquipmentItem.isSpecialType(potion.code)) {
                    if(auxPotionSlot != null) {
                        Item previous;
                        if((previous = Item.findExact((byte)4, auxPotionSlot.itemId, auxPotionSlot.variant, playerList)) != null) {
                            previous.autoPlaying = false;
                            unflagEquipped(previous);
                        }

                        SlotEvents.expire(SlotEvents.priorityA);
                    }

                    if(isSlotFree(potion)) {
                        auxPotionSlot = potion;
                        SlotEvents.add(SlotEvents.priorityA, auxPotionSlot, Game.lastFrameTime, -1);
                        potion.autoPlaying = true;
                    }
                }
            }

            // The three slot ids, with -1 for an empty slot, are saved under PLAYER_AUTO_HPMP for
            // every non-null potion, even one that is not type 4.
            short[] ids = new short[3];
            ids[0] = hpPotionSlot == null ? (short)-1 : hpPotionSlot.itemId;
            ids[1] = mpPotionSlot == null ? (short)-1 : mpPotionSlot.itemId;
            ids[2] = auxPotionSlot == null ? (short)-1 : auxPotionSlot.itemId;
            GameMidlet.saveRmsWithShortArr("PLAYER_AUTO_HPMP", ids);
        }
    }

    public static void updatePotion(Item potion) {
        // Rebinds a slot to a new Item object with the same itemId, re-registering it with
        // SlotEvents and flagging it. It does nothing when the slot is empty, holds another id, or
        // a copy is already flagged.
        if(potion != null && isSlotFree(potion) && potion.type == 4) {
            if(EquipmentItem.isHpType(potion.code)) {
                if(hpPotionSlot != null && hpPotionSlot.itemId == potion.itemId) {
                    SlotEvents.add(SlotEvents.priorityC, potion);
                    hpPotionSlot = potion;
                    potion.autoPlaying = true;
                    return;
                }
            } else if(EquipmentItem.isMpType(potion.code)) {
                if(mpPotionSlot != null && mpPotionSlot.itemId == potion.itemId) {
                    SlotEvents.add(SlotEvents.priorityB, potion);
                    mpPotionSlot = potion;
                    potion.autoPlaying = true;
                    return;
                }
            } else if(EquipmentItem.isSpecialType(potion.code) && auxPotionSlot != null && auxPotionSlot.itemId == potion.itemId) {
                SlotEvents.add(SlotEvents.priorityA, potion);
                auxPotionSlot = potion;
                potion.autoPlaying = true;
            }
        }
    }

    public final void onTick() {
        // Runs interact, then clears keyTyped[0].
        interact();
        Game.keyTyped[0] = false;
    }

    public final void interact() {
        // Acts only when ready and the map is not locked: it resets the menu bar selection and
        // shows the main panel in mode 5 on the main screen.
        if(ready && !Game.gameMap.isLocked()) {
            Game.menuBar.selectedIndex = 0;
            Game.mainPanel.mode = 5;
            Game.mainPanel.show(Game.mainScreen);
        }
    }

    public final void resetMotion() {
        // Besides the base reset, cancels any tap-to-move target.
        super.resetMotion();
        hasMoveTarget = false;
    }

    public final void showEventChoices(int count, int x, int y) {
        // A count of zero does nothing, and counts above 5 are capped at 5. One extra button takes
        // the last slot, so 7 requested choices give 6 buttons. The cursor sprite is loaded once
        // and cached in Dialog. An x or y of -1 falls back to the player's position.
        if(count != 0) {
            if(count > 5) {
                count = 5;
            }

            if(Dialog.cursorSprite == null) {
                Dialog.cursorSprite = new AnimatedSprite(Image.load("/interface/dapnieu_2.png"), 21, 11);
            }

            GameScreen2.hero.eventActive = true;
            Controls.finishedFlag = false;
            Controls.activeSlots = count + 1;
            rebuildPetSlots();
            for(int i = 0; i < Controls.activeSlots; i++) {
                Controls.petSlots[i].clear();
                if(i == Controls.activeSlots - 1) {
                    Controls.petSlots[i].setSlot((byte)3, Controls.buttonIcons[2], Controls.buttonIconsFocus[2]);
                } else {
                    Controls.petSlots[i].setSlot((byte)0, Dialog.cursorSprite, Dialog.cursorSprite);
                }

                if(i < petSlots.length) {
                    Controls.petSlots[i].setSlot(petSlots[i]);
                }
            }

            if(x == -1) {
                x = posX;
            }

            if(y == -1) {
                y = posY;
            }

            Controls.activeDialog = new Dialog(x, y, count);
        }
    }

    public static void setPlayerClass(byte newClass) {
        // Also replaces Game.minimap with a new MinimapPanel.
        playerClass = newClass;
        Game.minimap = new MinimapPanel();
    }

    public static ChatEntry findSkillRecord(int recordId) {
        // Linear search of statusList. Entries with id -1 never match, so asking for -1 returns
        // null, as does an unknown id.
        for(int i = 0; i < statusList.size(); i++) {
            ChatEntry entry;
            if((entry = (ChatEntry)statusList.get(i)).id != -1 && entry.id == recordId) {
                return entry;
            }
        }

        return null;
    }

    public static void decayShake() {
        // Halves shakeAmount toward zero and zeroes it once it is at most 2. Example: 20 gives 10,
        // 5, then 0, because 5 / 2 = 2.
        shakeAmount = (short)((0 + shakeAmount) / 2);
        if(MathUtil.abs(shakeAmount) <= 2) {
            shakeAmount = 0;
        }
    }

    /** Initializes all player static fields to defaults. */
    public static void cinitclone() {
        // movePending and mapLoaded start true. quickSlots, petSlots, the potion slots and their
        // cooldown times are not assigned here.
        movePending = true;
        mapLoaded = true;
        skillList = new ObjectList((byte)0);
        itemList = new ObjectList((byte)0);
        playerList = new ObjectList((byte)0);
        spriteList = new ObjectList((byte)0);
        effectList = new ObjectList((byte)0);
        npcList = new ObjectList((byte)0);
        monsterList = new ObjectList((byte)0);
        partyList = new ObjectList((byte)0);
        questList = new ObjectList((byte)0);
        statusList = new ObjectList((byte)0);
        chatList = new ObjectList((byte)0);
        hpMax = 100;
        mpMax = 100;
        agilityStat = 0;
        vitalityStat = 0;
        dexterityStat = 0;
        intelligenceStat = 0;
        luckStat = 0;
        gold = 0;
        expPoints = 0;
        honorPoints = 0;
        reputation = 0;
        rankPoints = 0;
        killCount = 0;
        bounty = 0;
        fame = 0;
        skillCooldowns = new ItemCache();
        accumHp = 0;
        accumMp = 0;
        timedEffects = new ObjectList((byte)0);
        playerClass = 1;
        attackBonus = 0;
        baseAttackBonus = 0;
        baseDefense = 0;
        damageNumbers = new ObjectList();
        spriteVariant = 4;
    }

    /** Clears all player static fields to null/zero. */
    public static void clears() {
        // Leaves the lists, slot arrays and cooldown table null, so cinitclone must run again, and
        // quickSlots and petSlots must be set, before update or the hotbar methods are called.
        movePending = false;
        mapLoaded = false;
        skillList = null;
        itemList = null;
        playerList = null;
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
        honorPoints = 0;
        reputation = 0;
        rankPoints = 0;
        killCount = 0;
        bounty = 0;
        fame = 0;
        quickSlots = null;
        petSlots = null;
        skillCooldowns = null;
        hpPotionSlot = null;
        mpPotionSlot = null;
        auxPotionSlot = null;
        accumHp = 0;
        accumMp = 0;
        timedEffects = null;
        playerMode = 0;
        playerClass = 0;
        attackBonus = 0;
        baseAttackBonus = 0;
        baseDefense = 0;
        damageNumbers = null;
        hpPotionCooldown = 0L;
        mpPotionCooldown = 0L;
        autoPotionCooldown = 0L;
        shakeAmount = 0;
        spriteVariant = 0;
    }
}
