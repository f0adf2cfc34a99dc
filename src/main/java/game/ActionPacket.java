/*
 * Animates a carrier that moves a character across the screen. While it flies, the real owner is
 * hidden and a separate copy of that owner is drawn and moved instead. The constructor drops any
 * older packet for the same owner, builds the copy, and picks the start, pickup and exit points
 * for one of three carrier types. It then sets a velocity, or finishes at once when a non-player
 * owner is off screen. Each call to update advances the flight by one frame and draw renders it.
 * Mode 0 lifts the copy away, while mode 1 brings it in, sets it down at the owner's recorded spot
 * and then shows the owner again. For the main player, the points where a flight ends also restore
 * World.followHero, and most of them clear TransitState.active.
 */
package game;

import game.main.Viewport;

/**
 * The type field picks the carrier art and behaviour. Type 0 draws frontSprite and backSprite with
 * the copy between them, type 1 uses flySprite, and type 2 uses riderSprite and carries a Summon
 * copy.
 */
public final class ActionPacket {

    /**
     * Set by the constructor for an off-screen owner, on expiry in mode 0, or when the carrier
     * reaches its exit. No code here clears it again.
     */
    public boolean finished;
    /**
     * Game.lastFrameTime plus 5000 at construction. Once it has passed, mode 0 finishes and mode 1
     * forces the set-down, wherever the carrier is.
     */
    private long expireTime;
    private boolean ownerIsPlayer;
    private byte mode;
    /**
     * Its meaning depends on the mode. In mode 0, false means flying to the pickup and true means
     * leaving with the copy. Mode 1 starts true while bringing the copy in and turns false when
     * the carrier heads for its exit.
     */
    private boolean returning;
    /**
     * The carrier's position, in the same coordinates as Camera.main. Update adds velX and velY
     * here and moveToward steps again, so one update can move up to two steps.
     */
    private int posX;
    private int posY;
    /**
     * Current destination. When a phase ends it is replaced by an exit point 30 pixels less in y
     * than the camera.
     */
    private int targetX;
    private int targetY;
    /**
     * 0 for side 0 and 2 for side 1. It is passed to the sprites as their facing and chooses the
     * sign of every horizontal offset.
     */
    private int facing;
    private int frame;
    /**
     * Counts updates since the last animation cycle. It is compared with frameThreshold and, for
     * type 1, divided by 3 to pick the flying frame.
     */
    private int tick;
    /**
     * Per-update step set by setVelocity. moveToward zeroes an axis once that axis reaches its
     * destination.
     */
    private int velX;
    private int velY;
    /**
     * The owner's position, captured only in mode 1 as the set-down point. It stays 0 in mode 0.
     */
    private int ownerX;
    private int ownerY;
    /**
     * Where the copy stands or hangs. In mode 0 it is the pickup spot, and while carrying it is
     * recomputed from the carrier's position plus the offsets.
     */
    private int homeX;
    private int homeY;
    /**
     * Gap between the carrier and the copy it holds. It is set per type and, for type 0, by
     * whether the copy is dead.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Counts advanceFrame calls within one animation cycle; frame is this value divided by 3.
     */
    private int idleCounter;
    /**
     * Ticks to wait before the next animation cycle, randomly 5 to 10 after each cycle. It starts
     * at 0, so the first cycle plays at once.
     */
    private int frameThreshold;
    /**
     * Vertical shift for the type 0 layers: 0, 5 or 14 for frame 0, frame 1 and later frames.
     */
    private int bobOffset;
    /**
     * Counts mode 1 updates while a dead copy waits to be set down. After 21 updates the owner is
     * shown regardless.
     */
    private int stuckCounter;
    private int speed;
    /**
     * 0 enters at the camera's left edge and leaves at its right; 1 does the opposite. For a dead
     * copy it is recomputed from the copy's direction.
     */
    private byte side;
    private byte type;
    /**
     * The copy that is drawn and moved in place of the owner. It stays null when the constructor
     * receives a null owner.
     */
    private Character target;
    public Character owner;
    /**
     * Key the remove helpers use to drop older packets for the same character.
     */
    private int ownerId;
    /**
     * Loaded on first use and drawn at homeX, homeY while a living type 0 copy is shown. Being
     * static, it is shared by all packets.
     */
    public static Image gioEffect;
    /**
     * Static lists of packets, filled by addActive and addPending. They are null after clears
     * until cinitclone runs again.
     */
    public static ItemList activeCompanions;
    public static ItemList pendingCompanions;
    /**
     * Static sprites shared by all packets and loaded by draw on first use. While the sprite a
     * type needs is missing, update returns without moving that packet.
     */
    public static AnimatedSprite frontSprite;
    public static AnimatedSprite backSprite;
    public static AnimatedSprite flySprite;
    public static AnimatedSprite riderSprite;

    /**
     * With a null owner it returns after setting only type, side, mode and expiry, leaving no copy
     * and zero velocity.
     */
    public ActionPacket(byte type, byte side, Character owner, byte mode) {
        finished = false;
        ownerIsPlayer = false;
        this.type = 0;
        this.side = 0;
        this.type = type;
        // Flights get five seconds from now; every update compares Game.lastFrameTime against
        // this.
        expireTime = Game.lastFrameTime + 5000L;
        this.side = side;
        this.mode = mode;
        if (owner == null) {
            return;
        }
        ownerId = owner.id;
        // A new type 2 packet removes pending packets for the same character, and other types
        // remove active ones. The older packet is thus dropped before this one is queued.
        if (this.type == 2) {
            removePendingByOwner(ownerId);
        } else {
            removeActiveByOwner(ownerId);
        }

        // The owner stays hidden for the whole flight. It is shown again only by a mode 1 set-down
        // or expiry, or by the off-screen check below, so mode 0 leaves it hidden.
        owner.hidden = true;
        if (owner.isMainPlayer)
            ownerIsPlayer = true;
        this.owner = owner;
        if (this.type == 2) {
            // Type 2 builds a Summon from the owner's summon type. Other types build an Enemy with
            // the owner's id, name, facing and body, copy its look, and place it at the owner's
            // position.
            target = Summon.create(owner.id, owner.summonType, owner.posX, owner.posY);
        } else {
            target = new Enemy(owner.id, owner.name, owner.facing, owner.bodyType, owner.posX, owner.posY);
            Character.copyLook(target.name, target, owner);
        }
        // The copy inherits the owner's death state and is made unselectable. A dead copy is
        // marked as carried and picks the side itself: direction 0 gives side 0, anything else
        // gives side 1.
        target.dead = this.owner.dead;
        target.gangType = -1;
        target.selectable = false;
        if (target.dead) {
            target.beingCarried = true;
            side = (byte) (target.direction == 0 ? 0 : 1);
            this.side = side;
        }
        if (mode == 1) {
            ownerX = this.owner.posX;
            ownerY = this.owner.posY;
        }
        // Start at the camera's left edge for side 0, or 10 pixels past its right edge for side 1,
        // always 10 pixels less in y than the camera. Speed is the step size handed to
        // setVelocity.
        posX = side == 0 ? Camera.main.x : Camera.main.x + Viewport.width + 10;
        posY = Camera.main.y - 10;
        speed = 5;
        // Type 2 instead starts 40 pixels beside the owner and flies faster: 7, or 9 once more
        // than 10 packets are pending.
        if (this.type == 2) {
            posX = side == 0 ? this.owner.posX - 40 : this.owner.posX + 40;
            speed = 7;
            if (pendingCompanions.size() > 10) {
                speed = 9;
            }
        }
        facing = side == 0 ? 0 : 2;
        // Type 0 hangs a dead copy 15 pixels from the carrier in y. A living copy hangs 34 pixels
        // in y and 6 in x, to the right for side 0 and to the left for side 1.
        if (type == 0) {
            if (target.dead) {
                offsetX = 0;
                offsetY = 15;
            } else {
                offsetX = side == 0 ? 6 : -6;
                offsetY = 34;
            }
            if (mode == 0) {
                homeY = target.posY;
                if (!target.dead) {
                    // Tries spots from 20 to 30 pixels ahead in the facing direction, stepping
                    // back toward the copy until canStandAt passes. If none passes, i reaches 0
                    // and homeX is the copy's own x. Example: facing 0, copy at x 200, random 25
                    // tries 225, 224 and so on down to 200.
                    for (int i = MathUtil.randomRange(20, 30); i >= 0; i--) {
                        homeX = target.posX + i * (facing == 2 ? -1 : 1);
                        if (Game.gameMap.canStandAt(homeX, homeY))
                            break;
                    }

                    // Keeps the spot within the map: at least 16, and any value past pixelWidth is
                    // pulled back to 16 pixels inside the right edge.
                    if (homeX < 16)
                        homeX = 16;
                    if (homeX > Game.gameMap.pixelWidth)
                        homeX = Game.gameMap.pixelWidth - 16;
                } else {
                    homeX = target.posX;
                }
                // The carrier aims at the spot minus its offsets, so the copy hangs exactly over
                // the spot on arrival.
                targetX = homeX - offsetX;
                targetY = homeY - offsetY;
                returning = false;
            } else if (mode == 1) {
                // Mode 1 starts with the copy already hanging at the carrier's start point. homeY
                // adds 3 pixels to offsetY, and the copy is placed 5 pixels less in y than homeY.
                returning = true;
                if (!target.dead) {
                    homeX = posX - offsetX;
                    homeY = posY + offsetY + 3;
                    target.posX = homeX;
                    target.posY = homeY - 5;
                    // targetX becomes the owner's recorded x plus offsetX, moved against the
                    // facing by the loop index at which canStandAt(homeX, homeY) first passes. If
                    // it never passes, the index is 0.
                    for (int j = MathUtil.randomRange(20, 30); j >= 0; j--) {
                        targetX = ownerX + offsetX + j * (facing == 2 ? 1 : -1);
                        if (Game.gameMap.canStandAt(homeX, homeY))
                            break;
                    }

                } else {
                    homeX = posX - offsetX;
                    homeY = posY + offsetY + 3;
                    target.posX = homeX;
                    target.posY = homeY - 5;
                    targetX = ownerX;
                }
                // The carrier aims offsetY short of the owner's y, so the hanging copy arrives at
                // the owner's height.
                targetY = ownerY - offsetY;
            }
        } else if (type == 1) {
            // Type 1 places the copy 12 pixels in x and 25 in y from the carrier, and the carrier
            // aims 30 pixels in y from the copy.
            offsetX = 12;
            offsetY = 25;
            if (mode == 0) {
                // A dead copy is reached 10 pixels on the side the carrier comes from and lifted
                // where it lies. A living copy is met 15 pixels ahead and must walk 12 further, to
                // homeX, before update lifts it.
                if (target.dead) {
                    targetX = target.posX + 10 * (facing == 2 ? 1 : -1);
                    homeX = target.posX;
                } else {
                    targetX = target.posX + 15 * (facing == 2 ? -1 : 1);
                    homeX = targetX + offsetX * (facing == 2 ? -1 : 1);
                }
                targetY = target.posY + 30;
                homeY = target.posY;
                returning = false;
            } else if (mode == 1) {
                returning = true;
                target.posX = posX + offsetX * (facing == 2 ? -1 : 1);
                target.posY = posY - offsetY + verticalOffset();
                targetX = ownerX;
                targetY = ownerY + 30;
            }
        } else if (type == 2) {
            // Type 2 uses no offsets. The carrier aims at the copy's x and at its y minus its
            // height, and update later adds that height back when placing the carried copy.
            offsetX = 0;
            offsetY = 0;
            if (mode == 0) {
                targetX = target.posX;
                homeX = target.posX;
                targetY = target.posY - target.height;
                homeY = target.posY;
                returning = false;
            } else if (mode == 1) {
                returning = true;
                target.posX = posX + offsetX * (facing == 2 ? -1 : 1);
                target.posY = posY - offsetY + verticalOffset();
                targetX = ownerX;
                targetY = ownerY - target.height;
            }
        }
        // Velocity is set once here. Update changes it only when a phase switches destination.
        setVelocity(posX, posY, targetX, targetY, speed);
        boolean flag = true;
        // A non-player owner that is off screen and not alwaysVisible skips the flight. The packet
        // finishes at once, and the owner is shown again facing the copy's direction.
        if (!owner.isMainPlayer && !World.isOnScreen(owner.posX - owner.width / 2, owner.posY - owner.height, owner.width, owner.height) && !owner.alwaysVisible)
            flag = false;
        if (!flag) {
            finished = true;
            velX = 0;
            velY = 0;
            this.owner.setDirection(target.direction);
            this.owner.hidden = false;
            this.owner.beingCarried = false;
            if (ownerIsPlayer) {
                TransitState.active = false;
                World.followHero = true;
            }
        }
    }

    /**
     * Removes every packet with this owner id and skips null entries. i steps back after each
     * removal so the element shifted into slot i is also checked.
     */
    private static void removeActiveByOwner(int ownerId) {
        for (int i = 0; i < activeCompanions.size(); i++) {
            ActionPacket t;
            if ((t = (ActionPacket) activeCompanions.get(i)) != null && t.ownerId == ownerId) {
                activeCompanions.remove(t);
                i--;
            }
        }
    }
    /**
     * Same scan as removeActiveByOwner, applied to pendingCompanions.
     */
    private static void removePendingByOwner(int ownerId) {
        for (int i = 0; i < pendingCompanions.size(); i++) {
            ActionPacket t;
            if ((t = (ActionPacket) pendingCompanions.get(i)) != null && t.ownerId == ownerId) {
                pendingCompanions.remove(t);
                i--;
            }
        }
    }

    public static void addActive(ActionPacket c) {
        activeCompanions.add(c);
    }

    public static void addPending(ActionPacket t) {
        pendingCompanions.add(t);
    }

    // Extra vertical shift of the carried character for the current animation frame.
    private int verticalOffset() {
        int j = 0;
        // Types 0 and 2 dip 2 pixels only while returning on frames 1 and 2. Type 1 always shifts
        // by 4, and any other type by 0.
        if (type == 0 || type == 2) {
            if (returning)
                if (frame == 1)
                    j = -2;
                else if (frame == 2)
                    j = -2;
        } else if (type == 1)
            j = -4;
        return j;
    }

    /**
     * A missing sprite is loaded at the point where it would be drawn, so that layer is skipped
     * for this frame. Type 0 draws frontSprite, then the copy and gioEffect, then backSprite,
     * which puts the copy between the two layers.
     */
    public final void draw(Graphics2 g) {
        if (type == 0) {
            if (frontSprite != null && frontSprite.image != null)
                frontSprite.drawFrame(frame, posX, posY + bobOffset, facing, 33, g);
            else
                frontSprite = Assets.loadSprite("/misc/", "m_thuxaphu", 3);
            // The copy is drawn only while the owner is hidden, so after the swap only the carrier
            // remains.
            if (target != null && owner.hidden) {
                target.draw(g);
                if (!target.dead)
                    if (gioEffect != null)
                        g.drawImage(gioEffect, homeX, homeY, 33);
                    else
                        gioEffect = Assets.loadImage("/misc/", "m_thuxaphu_gio");
            }
            if (backSprite != null && backSprite.image != null)
                backSprite.drawFrame(frame, posX, posY + bobOffset, facing, 33, g);
            else
                backSprite = Assets.loadSprite("/misc/", "m_thuxaphu_truoc", 1);
        } else if (type == 1) {
            // Type 1 advances its frame every three ticks, cycling through flySprite's frames.
            if (flySprite != null && flySprite.image != null)
                flySprite.drawFrame(tick / 3 % flySprite.frameCount, posX, posY, facing, 33, g);
            else
                flySprite = Assets.loadSprite("/misc/", "m_thuxaphu_tt", 4);
            if (target != null && owner.hidden)
                target.draw(g);
        } else if (type == 2) {
            if (riderSprite != null && riderSprite.image != null)
                riderSprite.drawFrame(frame, posX, posY, facing, 33, g);
            else
                riderSprite = Assets.loadSprite("/misc/", "m_thuxaphu_chimthan", 6);
            if (target != null && owner.hidden)
                target.draw(g);
        }
    }

    /**
     * Each type waits until draw has loaded its sprite, then moves the carrier and runs the phase
     * logic for its mode. All three types share the same scheme and differ in where the copy hangs
     * and how it is released.
     */
    public final void update() {
        if (type == 0) {
            if (frontSprite == null || frontSprite.image == null)
                return;
            tick++;
            posX += velX;
            posY += velY;
            // A dead copy is held in action state 9 while it is shown.
            if (target != null && owner.hidden && target.dead)
                target.actionState = 9;
            switch (mode) {
            case 0:
                // Expiry ends a mode 0 flight wherever the carrier is, with the owner still
                // hidden.
                if (Game.lastFrameTime - expireTime > 0L) {
                    velX = 0;
                    velY = 0;
                    finished = true;
                    if (ownerIsPlayer) {
                        TransitState.active = false;
                        World.followHero = true;
                    }
                }
                // This comes after the expiry block and skips a finished packet, so on the update
                // that expires followHero stays true. For the player the camera is held at its
                // current position for the whole flight.
                if (ownerIsPlayer && !finished) {
                    World.followHero = false;
                }
                // The world camera position is pinned to Camera.main on every mode 0 update.
                World.cameraX = Camera.main.x;
                World.cameraY = Camera.main.y;
                if (!target.dead)
                    target.setDirection(facing);
                if (!returning) {
                    moveToward(targetX, targetY);
                    // When the carrier is within 5 pixels on both axes, it turns toward the far
                    // camera edge, 30 pixels in y from the camera: side 0 leaves right and side 1
                    // leaves left.
                    if (MathUtil.abs(posX - targetX) <= 5 && MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        returning = true;
                        targetX = side != 1 ? Camera.main.x + Viewport.width : Camera.main.x;
                        targetY = Camera.main.y - 30;
                        setVelocity(posX, posY, targetX, targetY, speed);
                    }
                    updateFrame();
                    // While the carrier flies in, a living copy walks toward homeX with its own
                    // movement and snaps there within 5 pixels. A dead copy is held on the spot.
                    if (!target.dead) {
                        if (MathUtil.abs(target.posX - homeX) > 5) {
                            ((Character) (target)).targetX = homeX;
                            target.moveTowardTarget();
                            target.moveBy(target.velX, target.velY);
                        } else {
                            target.posX = homeX;
                            target.posY = homeY - 5;
                        }
                    } else {
                        target.posX = homeX;
                        target.posY = homeY;
                    }
                    break;
                }
                // While leaving, the copy follows the carrier each update. The flight ends once
                // the y distance to the exit point is 5 pixels or less, whatever the x distance.
                moveToward(targetX, targetY);
                if (MathUtil.abs(posY - targetY) > 5) {
                    updateFrameAlt();
                    homeX = posX + offsetX;
                    homeY = posY + offsetY + verticalOffset();
                    target.posX = homeX;
                    target.posY = homeY - 5;
                    break;
                }
                velX = 0;
                velY = 0;
                finished = true;
                if (ownerIsPlayer) {
                    TransitState.active = false;
                    World.followHero = true;
                }
                break;

            case 1:
                // Expiry forces the set-down by showing the owner and hiding the copy. finished is
                // left to the branches below.
                if (Game.lastFrameTime - expireTime > 0L) {
                    owner.setDirection(target.direction);
                    target.hidden = true;
                    owner.hidden = false;
                    owner.beingCarried = false;
                }
                // The copy hangs under the carrier until the carrier is within 5 pixels of the
                // drop point. Then the copy is placed at the owner's y and the carrier turns
                // toward the exit.
                if (returning) {
                    target.setDirection(facing);
                    updateFrame();
                    moveToward(targetX, targetY);
                    homeX = posX + offsetX;
                    homeY = posY + offsetY + verticalOffset();
                    target.posX = homeX;
                    target.posY = homeY - 5;
                    if (MathUtil.abs(posX - targetX) <= 5 && MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        returning = false;
                        targetX = side != 1 ? Camera.main.x + Viewport.width : Camera.main.x;
                        targetY = Camera.main.y - 30;
                        setVelocity(posX, posY, targetX, targetY, speed);
                        homeY = ownerY;
                        target.posY = ownerY;
                        stuckCounter = 0;
                    }
                } else {
                    moveToward(targetX, targetY);
                    // At the exit height the carrier stops and the camera may follow the player
                    // again. The packet finishes only once the owner is visible, so a stopped
                    // carrier waits there for the swap.
                    if (MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        if (ownerIsPlayer)
                            World.followHero = true;
                        if (!owner.hidden) {
                            finished = true;
                            return;
                        }
                    }
                    updateFrameAlt();
                    // A dead copy waits 21 updates before the swap, while a living one walks to
                    // the owner's x and swaps once within 5 pixels. The swap shows the owner with
                    // the copy's direction and hides the copy.
                    if (owner.hidden) {
                        if (target.dead) {
                            stuckCounter++;
                            if (stuckCounter > 20) {
                                owner.setDirection(target.direction);
                                target.hidden = true;
                                owner.hidden = false;
                                owner.beingCarried = false;
                            }
                        } else if (MathUtil.abs(target.posX - ownerX) > 5) {
                            ((Character) (target)).targetX = ownerX;
                            target.moveTowardTarget();
                            target.moveBy(target.velX, target.velY);
                        } else {
                            owner.setDirection(target.direction);
                            target.hidden = true;
                            owner.hidden = false;
                            owner.beingCarried = false;
                        }
                    }
                }
                break;
            }
        } else if (type == 1) {
            if (flySprite == null || flySprite.image == null)
                return;
            tick++;
            posX += velX;
            posY += velY;
            // Type 1 animates the copy only before it is lifted.
            if (target != null && owner.hidden) {
                if (!returning)
                    target.updateAnimation();
                if (target.dead)
                    target.actionState = 9;
            }
            switch (mode) {
            case 0:
                if (Game.lastFrameTime - expireTime > 0L) {
                    velX = 0;
                    velY = 0;
                    finished = true;
                    if (ownerIsPlayer) {
                        TransitState.active = false;
                        World.followHero = true;
                    }
                }
                if (ownerIsPlayer && !finished) {
                    World.followHero = false;
                }
                World.cameraX = Camera.main.x;
                World.cameraY = Camera.main.y;
                if (target.dead)
                    target.setDirection(facing);
                if (!returning) {
                    moveToward(targetX, targetY);
                    if (MathUtil.abs(posX - targetX) <= 5 && MathUtil.abs(posY - targetY) <= 5) {
                        // flag means the copy is ready to lift: it is dead, or it is alive and
                        // already at homeX or within 5 pixels of it. Otherwise the copy keeps
                        // walking while the carrier, already snapped to its target, waits.
                        boolean flag = false;
                        if (!target.dead) {
                            if (target.posX != homeX) {
                                if (MathUtil.abs(target.posX - homeX) > 5) {
                                    ((Character) (target)).targetX = homeX;
                                    target.moveTowardTarget();
                                    target.moveBy(target.velX, target.velY);
                                } else {
                                    flag = true;
                                    velX = 0;
                                    velY = 0;
                                    target.posX = homeX;
                                    target.posY = homeY;
                                }
                            } else {
                                flag = true;
                            }
                        } else {
                            flag = true;
                        }
                        if (flag) {
                            velX = 0;
                            velY = 0;
                            target.posX = homeX;
                            target.posY = homeY;
                            returning = true;
                            targetX = side != 1 ? Camera.main.x + Viewport.width : Camera.main.x;
                            targetY = Camera.main.y - 30;
                            setVelocity(posX, posY, targetX, targetY, speed);
                        }
                    }
                } else {
                    moveToward(targetX, targetY);
                    if (MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        finished = true;
                        if (ownerIsPlayer) {
                            TransitState.active = false;
                            World.followHero = true;
                        }
                    } else {
                        // While leaving, the copy hangs 12 pixels in x toward the facing side, to
                        // the right for facing 0.
                        target.posX = posX + offsetX * (facing == 2 ? -1 : 1);
                        target.posY = posY - offsetY + verticalOffset();
                    }
                }
                break;

            case 1:
                if (Game.lastFrameTime - expireTime > 0L) {
                    owner.setDirection(target.direction);
                    target.hidden = true;
                    owner.hidden = false;
                    owner.beingCarried = false;
                }
                if (returning) {
                    target.setDirection(facing);
                    moveToward(targetX, targetY);
                    target.posX = posX + offsetX * (facing == 2 ? -1 : 1);
                    target.posY = posY - offsetY + verticalOffset();
                    if (MathUtil.abs(posX - targetX) <= 5 && MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        returning = false;
                        targetX = side != 1 ? Camera.main.x + Viewport.width : Camera.main.x;
                        targetY = Camera.main.y - 30;
                        setVelocity(posX, posY, targetX, targetY, speed);
                        target.posY = ownerY;
                        stuckCounter = 0;
                    }
                } else {
                    moveToward(targetX, targetY);
                    if (MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        if (ownerIsPlayer)
                            World.followHero = true;
                        if (!owner.hidden) {
                            finished = true;
                            return;
                        }
                    }
                    // A living type 1 copy is swapped immediately with no walk. A dead copy waits
                    // 21 updates.
                    if (owner.hidden)
                        if (!target.dead) {
                            owner.setDirection(target.direction);
                            target.hidden = true;
                            owner.hidden = false;
                            owner.beingCarried = false;
                        } else {
                            stuckCounter++;
                            if (stuckCounter > 20) {
                                owner.setDirection(target.direction);
                                target.hidden = true;
                                owner.hidden = false;
                                owner.beingCarried = false;
                            }
                        }
                }
                break;
            }
        } else if (type == 2 && riderSprite != null && riderSprite.image != null) {
            tick++;
            posX += velX;
            posY += velY;
            if (target != null && owner.hidden) {
                if (!returning)
                    target.updateAnimation();
                if (target.dead)
                    target.actionState = 9;
            }
            switch (mode) {
            case 0:
                if (Game.lastFrameTime - expireTime > 0L) {
                    velX = 0;
                    velY = 0;
                    finished = true;
                    if (ownerIsPlayer) {
                        TransitState.active = false;
                        World.followHero = true;
                    }
                }
                if (ownerIsPlayer && !finished) {
                    World.followHero = false;
                }
                World.cameraX = Camera.main.x;
                World.cameraY = Camera.main.y;
                if (target.dead)
                    target.setDirection(facing);
                if (!returning) {
                    moveToward(targetX, targetY);
                    updateFrame();
                    if (MathUtil.abs(posX - targetX) <= 5 && MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        target.posX = homeX;
                        target.posY = homeY;
                        returning = true;
                        // Type 2 exits 40 pixels beside the owner's current position rather than
                        // at a camera edge: right of it for side 0 and left of it for side 1.
                        targetX = side == 1 ? owner.posX - 40 : owner.posX + 40;
                        targetY = Camera.main.y - 30;
                        setVelocity(posX, posY, targetX, targetY, speed);
                    }
                } else {
                    moveToward(targetX, targetY);
                    if (MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        finished = true;
                        if (ownerIsPlayer) {
                            TransitState.active = false;
                            World.followHero = true;
                        }
                    } else {
                        updateFrameAlt();
                        target.posX = posX + offsetX * (facing == 2 ? -1 : 1);
                        // Adding the copy's height undoes the height subtracted when the pickup
                        // target was chosen.
                        target.posY = posY - offsetY + verticalOffset() + target.height;
                    }
                }
                break;

            case 1:
                if (Game.lastFrameTime - expireTime > 0L) {
                    owner.setDirection(target.direction);
                    target.hidden = true;
                    owner.hidden = false;
                    owner.beingCarried = false;
                }
                if (returning) {
                    target.setDirection(facing);
                    updateFrame();
                    moveToward(targetX, targetY);
                    target.posX = posX + offsetX * (facing == 2 ? -1 : 1);
                    target.posY = posY - offsetY + verticalOffset() + target.height;
                    if (MathUtil.abs(posX - targetX) <= 5 && MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        returning = false;
                        targetX = side == 1 ? owner.posX - 40 : owner.posX + 40;
                        targetY = Camera.main.y - 30;
                        setVelocity(posX, posY, targetX, targetY, speed);
                        target.posY = ownerY;
                        stuckCounter = 0;
                    }
                } else {
                    moveToward(targetX, targetY);
                    if (MathUtil.abs(posY - targetY) <= 5) {
                        velX = 0;
                        velY = 0;
                        if (ownerIsPlayer)
                            World.followHero = true;
                        if (!owner.hidden) {
                            finished = true;
                            return;
                        }
                    }
                    updateFrameAlt();
                    if (owner.hidden) {
                        if (target.dead) {
                            stuckCounter++;
                            if (stuckCounter > 20) {
                                owner.setDirection(target.direction);
                                target.hidden = true;
                                owner.hidden = false;
                                owner.beingCarried = false;
                            }
                        } else {
                            // A living type 2 copy is swapped at once. Only a dead copy waits on
                            // stuckCounter.
                            owner.setDirection(target.direction);
                            target.hidden = true;
                            owner.hidden = false;
                            owner.beingCarried = false;
                        }
                    }
                }
                break;
            }
        }
    }

    private void resetFrame() {
        frame = 0;
        bobOffset = 0;
    }

    /**
     * Every third call moves to the next frame, and the method returns false once a full pass is
     * done or frontSprite is not loaded. Example: 3 frames give frames 0, 0, 1, 1, 1, 2, 2, 2 for
     * calls 1 to 8, then false on call 9.
     */
    private boolean advanceFrame() {
        if (frontSprite != null && frontSprite.image != null) {
            idleCounter++;
            if (idleCounter / 3 < frontSprite.frameCount) {
                frame = (idleCounter / 3) % frontSprite.frameCount;
                bobOffset = frame != 0 ? frame == 1 ? 5 : 14 : 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Holds frame 0 until tick reaches frameThreshold, then plays one pass. After the pass it
     * draws a new threshold of 5 to 10 and restarts tick and idleCounter.
     */
    private void updateFrame() {
        if (tick >= frameThreshold) {
            if (!advanceFrame()) {
                frameThreshold = MathUtil.randomRange(5, 10);
                tick = idleCounter = 0;
            }
        } else {
            resetFrame();
        }
    }

    private void updateFrameAlt() {
        // Same as updateFrame, except a threshold above 10 is first pulled back into 5 to 10.
        if (frameThreshold > 10)
            frameThreshold = MathUtil.randomRange(5, 10);
        if (tick >= frameThreshold) {
            if (!advanceFrame()) {
                frameThreshold = MathUtil.randomRange(5, 10);
                tick = idleCounter = 0;
            }
        } else {
            resetFrame();
        }
    }

    // Splits the path into steps of roughly the given speed, at least one pixel per axis.
    private void setVelocity(int fromX, int fromY, int toX, int toY, int newSpeed) {
        speed = newSpeed;
        int dx = toX - fromX;
        int dy = toY - fromY;
        int dst = Character.distance(dx, dy);
        // nS is the number of steps, at least 1. Example: dx 100, dy 30 and a distance of 104 at
        // speed 5 give nS 20, so the steps are 5 and 1.
        int nS = dst / newSpeed;
        nS = nS == 0 ? 1 : nS;
        int stepX = dx / nS;
        int stepY = dy / nS;
        // A zero or small step becomes one pixel toward the target. For dx 0 it first becomes 1,
        // and the clamp below then sets it back to 0.
        if (stepX == 0 && dx < nS)
            stepX = dx < 0 ? -1 : 1;
        if (stepY == 0 && dy < nS)
            stepY = dy < 0 ? -1 : 1;
        // A step is never larger than the whole remaining distance on its axis.
        if (MathUtil.abs(stepX) > MathUtil.abs(dx)) {
            stepX = dx;
        }
        if (MathUtil.abs(stepY) > MathUtil.abs(dy)) {
            stepY = dy;
        }
        velX = stepX;
        velY = stepY;
    }

    /**
     * Moves each axis by one step. Once an axis is within one step, it snaps to the destination
     * and its velocity is zeroed, so this call lands exactly rather than passing the destination.
     */
    private void moveToward(int dx, int dy) {
        if (MathUtil.abs(posX - dx) > MathUtil.abs(velX)) {
            posX += velX;
        } else {
            velX = 0;
            posX = dx;
        }
        if (MathUtil.abs(posY - dy) > MathUtil.abs(velY)) {
            posY += velY;
        } else {
            velY = 0;
            posY = dy;
        }
    }

    public static byte getMapState() {
        // 1 when a map is loaded and inWalkableSet reports true, and 0 otherwise, including when
        // there is no map.
        return (byte) ((Game.gameMap == null || !Game.gameMap.inWalkableSet()) ? 0 : 1);
    }

    /**
     * Creates empty lists, replacing any existing lists together with every packet they held.
     */
    public static void cinitclone() {
        activeCompanions = new ItemList((byte) 0);
        pendingCompanions = new ItemList((byte) 0);
    }

    /**
     * Drops the lists and every cached image and sprite. draw reloads the images and sprites on
     * first use, but the lists stay null until cinitclone runs.
     */
    public static void clears() {
        activeCompanions = null;
        pendingCompanions = null;
        frontSprite = backSprite = flySprite = riderSprite = null;
        gioEffect = null;
    }

    static {
        // Runs once when the class loads: registers it with Static, then creates the two lists.
        Static.regClass(44);
        cinitclone();
    }
}
