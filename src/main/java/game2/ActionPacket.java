package game2;

import game2.main.Display;

public final class ActionPacket {

    /**
     * Live effects whose type is not 2. The constructor purges same-owner entries here, and purges
     * them from secondaryEffectList instead for type 2.
     */
    public static ObjectList effectList;
    public static ObjectList secondaryEffectList;
    private byte facing = 0;
    /**
     * Selects the sprite set, the offsets and which branch of update() and render() runs: 0, 1 or
     * 2.
     */
    private byte effectType = 0;
    private byte mode;
    /**
     * Shared sprite sets, loaded on first render. update() for each type does nothing until its
     * sprite has an image, so nothing moves before the first render.
     */
    public static Animation spriteMain;
    public static Animation spriteFront;
    public static Animation spriteImpact;
    public static Animation spriteSpirit;
    public static Bitmap windSprite;

    private int ownerId;
    private int posX;
    private int posY;
    private int targetX;
    private int targetY;
    /**
     * 0 for facing 0 and 2 otherwise. It is used as the draw transform, as the setFacing value,
     * and as the sign source for horizontal offsets.
     */
    private int directionFlag;
    private int frameIndex;
    /**
     * Ticks since the animation cycle was last reset, incremented each update. Type 1 also derives
     * its drawn frame from it.
     */
    private int tickCount;
    private int velX;
    private int velY;
    private int speed;
    private int goalX;
    private int goalY;
    /**
     * Vertical bob of the type 0 sprite, set per frame by advanceSprite: 0, 5 or 14 pixels.
     */
    private int yOffset;
    private int offsetX;
    private int offsetY;
    /**
     * Owner position copied at construction in mode 1. The drop-off point stays fixed even if the
     * owner moves.
     */
    private int ownerX;
    private int ownerY;
    /**
     * Counts advanceSprite calls within one pass; the frame shown is frameCounter / 3.
     */
    private int frameCounter;
    /**
     * Ticks to hold frame 0 before playing a pass. It starts at 0, so the first pass plays at
     * once, and is then re-rolled in the 5..10 range.
     */
    private int retargetThreshold;
    private int idleCounter;
    private Mob trackedEntity;
    public Mob owner;
    public boolean finished = false;
    /**
     * True when the owner is the local mob; only then are the camera flags touched.
     */
    private boolean playerOwned = false;
    /**
     * Deadline 5000 ms after construction, compared with GameCanvas.frameTimeMillis in every
     * update branch.
     */
    private long expireTime;
    private boolean returning;

    static {
        // The lists are created at class load. clears() nulls them, so cinitclone() must run again
        // before the constructor or the add methods are used.
        Static.regClass(44);
        cinitclone();
    }

    public ActionPacket(byte effectType, byte facing, Mob owner, byte mode) {
        this.effectType = effectType;
        // A hard time limit. Mode 0 finishes at expiry, and mode 1 hands the owner back at expiry.
        expireTime = GameCanvas.frameTimeMillis + 5000L;
        this.facing = facing;
        this.mode = mode;
        // Without an owner, construction stops here: positions, velocity and trackedEntity stay
        // unset.
        if (owner == null) {
            return;
        }
        ownerId = owner.mobId;
        // Keeps at most one effect per owner in the matching list by dropping older ones before
        // this one is added.
        if (this.effectType == 2)
            removeOwnedSecondaryEffects(ownerId);
        else
            removeOwnedEffects(ownerId);
        owner.hidden = true;
        if (owner.local) {
            playerOwned = true;
        }
        this.owner = owner;
        if (this.effectType == 2) {
            // Type 2 uses a Summon built from the owner's template. The other types copy the owner
            // into an Actor attached to it through Mob.attach.
            trackedEntity = Summon.create(owner.mobId, owner.templateId, owner.posX, owner.posY);
        } else {
            trackedEntity = new Actor(owner.mobId, owner.displayName, owner.tier, owner.subType, owner.posX, owner.posY);
            Mob.attach(trackedEntity.displayName, trackedEntity, owner);
        }
        trackedEntity.dead = this.owner.dead;
        trackedEntity.faction = -1;
        trackedEntity.visible = false;
        if (trackedEntity.dead) {
            trackedEntity.lockFlag = true;
            facing = (byte)(trackedEntity.facing != 0 ? 1 : 0);
            this.facing = facing;
        }
        if (mode == 1) {
            ownerX = this.owner.posX;
            ownerY = this.owner.posY;
        }
        // Start point: the left camera edge for facing 0, otherwise 10 px past the right edge, and
        // 10 px above the view in both cases.
        posX = facing == 0 ? GameScreen2.camera.x : GameScreen2.camera.x + Display.width + 10;
        posY = GameScreen2.camera.y - 10;
        speed = 5;
        // Type 2 starts 40 px beside the owner instead. It flies at speed 7, or 9 when more than
        // 10 secondary effects are live, against 5 for the other types.
        if (this.effectType == 2) {
            posX = facing == 0 ? this.owner.posX - 40 : this.owner.posX + 40;
            speed = 7;
            if (secondaryEffectList.size() > 10) {
                speed = 9;
            }
        }
        directionFlag = facing == 0 ? 0 : 2;
        if (effectType == 0) {
            if (trackedEntity.dead) {
                offsetX = 0;
                offsetY = 15;
            } else {
                offsetX = facing == 0 ? 6 : -6;
                offsetY = 34;
            }
            if (mode == 0) {
                goalY = trackedEntity.posY;
                if (!trackedEntity.dead) {
                    for (int i = MathUtils.randomRange(20, 30); i >= 0; i--) {
                        goalX = trackedEntity.posX + i * (directionFlag == 2 ? -1 : 1);
                        if (GameCanvas.tileMap.isPassableAt(goalX, goalY)) {
                            break;
                        }
                    }
                    // Keeps the goal inside the map's horizontal edges with a 16 px margin.
                    if (goalX < 16) {
                        goalX = 16;
                    }
                    if (goalX > GameCanvas.tileMap.pixelWidth) {
                        goalX = GameCanvas.tileMap.pixelWidth - 16;
                    }
                } else {
                    goalX = trackedEntity.posX;
                }
                targetX = goalX - offsetX;
                targetY = goalY - offsetY;
                returning = false;
            } else if (mode == 1) {
                returning = true;
                if (!trackedEntity.dead) {
                    goalX = posX - offsetX;
                    goalY = posY + offsetY + 3;
                    trackedEntity.posX = goalX;
                    trackedEntity.posY = goalY - 5;
                    for (int j = MathUtils.randomRange(20, 30); j >= 0; j--) {
                        targetX = ownerX + offsetX + j * (directionFlag == 2 ? 1 : -1);
                        if (GameCanvas.tileMap.isPassableAt(goalX, goalY)) {
                            break;
                        }
                    }
                } else {
                    goalX = posX - offsetX;
                    goalY = posY + offsetY + 3;
                    trackedEntity.posX = goalX;
                    trackedEntity.posY = goalY - 5;
                    targetX = ownerX;
                }
                targetY = ownerY - offsetY;
            }
        } else if (effectType == 1) {
            // Type 1 carries at a fixed offset of 12 px across and 25 px down.
            offsetX = 12;
            offsetY = 25;
            if (mode == 0) {
                if (trackedEntity.dead) {
                    targetX = trackedEntity.posX + 10 * (directionFlag == 2 ? 1 : -1);
                    goalX = trackedEntity.posX;
                } else {
                    targetX = trackedEntity.posX + 15 * (directionFlag == 2 ? -1 : 1);
                    goalX = targetX + offsetX * (directionFlag == 2 ? -1 : 1);
                }
                targetY = trackedEntity.posY + 30;
                goalY = trackedEntity.posY;
                returning = false;
            } else if (mode == 1) {
                returning = true;
                trackedEntity.posX = posX + offsetX * (directionFlag == 2 ? -1 : 1);
                trackedEntity.posY = posY - offsetY + verticalOffset();
                targetX = ownerX;
                targetY = ownerY + 30;
            }
        } else if (effectType == 2) {
            offsetX = 0;
            offsetY = 0;
            if (mode == 0) {
                targetX = trackedEntity.posX;
                goalX = trackedEntity.posX;
                targetY = trackedEntity.posY - trackedEntity.height;
                goalY = trackedEntity.posY;
                returning = false;
            } else if (mode == 1) {
                returning = true;
                trackedEntity.posX = posX + offsetX * (directionFlag == 2 ? -1 : 1);
                trackedEntity.posY = posY - offsetY + verticalOffset();
                targetX = ownerX;
                targetY = ownerY - trackedEntity.height;
            }
        }
        // Sets the first-leg velocity from the start point to the target at the chosen speed.
        computeVelocity(posX, posY, targetX, targetY, speed);
        boolean visible = true;
        if (!owner.local && !Effects.isInView(owner.posX - owner.width / 2, owner.posY - owner.height, owner.width, owner.height) && !owner.alwaysShown) {
            visible = false;
        }
        if (!visible) {
            finished = true;
            velX = 0;
            velY = 0;
            this.owner.setFacing(trackedEntity.facing);
            this.owner.hidden = false;
            this.owner.lockFlag = false;
            if (playerOwned) {
                CameraLock.held = false;
                Effects.centerOnPlayer = true;
            }
        }
    }

    private static void removeOwnedEffects(int ownerId) {
        // Stepping i back after each removal keeps the scan from skipping an entry if removal
        // shifts later items down.
        for (int i = 0; i < effectList.size(); i++) {
            ActionPacket fx = (ActionPacket) effectList.get(i);
            if (fx != null && fx.ownerId == ownerId) {
                effectList.remove(fx);
                i--;
            }
        }
    }

    private static void removeOwnedSecondaryEffects(int ownerId) {
        // Same same-owner purge as removeOwnedEffects, applied to the type 2 list.
        for (int i = 0; i < secondaryEffectList.size(); i++) {
            ActionPacket fx = (ActionPacket) secondaryEffectList.get(i);
            if (fx != null && fx.ownerId == ownerId) {
                secondaryEffectList.remove(fx);
                i--;
            }
        }
    }

    public static void addEffect(ActionPacket effect) {
        effectList.add(effect);
    }

    public static void addSecondaryEffect(ActionPacket effect) {
        secondaryEffectList.add(effect);
    }

    private int verticalOffset() {
        int offset = 0;
        if (effectType == 0 || effectType == 2) {
            if (returning) {
                if (frameIndex == 1) {
                    offset = -2;
                } else if (frameIndex == 2) {
                    offset = -2;
                }
            }
        } else if (effectType == 1) {
            offset = -4;
        }
        return offset;
    }

    public final void render(Canvas2 canvas) {
        if (effectType == 0) {
            if (spriteMain == null || spriteMain.image == null) {
                spriteMain = Hud.loadSprite("/misc/", "m_thuxaphu", 3);
            } else {
                spriteMain.draw(frameIndex, posX, posY + yOffset, directionFlag, 33, canvas);
            }
            if (trackedEntity != null && owner.hidden) {
                trackedEntity.draw(canvas);
                if (!trackedEntity.dead) {
                    if (windSprite != null) {
                        canvas.drawImage(windSprite, goalX, goalY, 33);
                    } else {
                        windSprite = Hud.loadImage("/misc/", "m_thuxaphu_gio");
                    }
                }
            }
            if (spriteFront == null || spriteFront.image == null) {
                spriteFront = Hud.loadSprite("/misc/", "m_thuxaphu_truoc", 1);
            } else {
                spriteFront.draw(frameIndex, posX, posY + yOffset, directionFlag, 33, canvas);
            }
        } else if (effectType == 1) {
            if (spriteImpact == null || spriteImpact.image == null) {
                spriteImpact = Hud.loadSprite("/misc/", "m_thuxaphu_tt", 4);
            } else {
                // Type 1 cycles frames from tickCount. For example, tickCount 7 with 4 frames
                // draws frame (7 / 3) % 4 = 2. This sprite gets no yOffset bob.
                spriteImpact.draw((tickCount / 3) % spriteImpact.frameCount, posX, posY, directionFlag, 33, canvas);
            }
            if (trackedEntity != null && owner.hidden) {
                trackedEntity.draw(canvas);
            }
        } else if (effectType == 2) {
            if (spriteSpirit == null || spriteSpirit.image == null) {
                spriteSpirit = Hud.loadSprite("/misc/", "m_thuxaphu_chimthan", 6);
            } else {
                spriteSpirit.draw(frameIndex, posX, posY, directionFlag, 33, canvas);
            }
            if (trackedEntity != null && owner.hidden) {
                trackedEntity.draw(canvas);
            }
        }
    }

    /**
     * Called once per frame. Position advances by velocity here and again inside moveToward, which
     * snaps onto the target once within one step.
     */
    public final void update() {
        if (effectType == 0) {
            if (spriteMain == null || spriteMain.image == null) {
                return;
            }
            tickCount++;
            posX += velX;
            posY += velY;
            if (trackedEntity != null && owner.hidden && trackedEntity.dead) {
                trackedEntity.state = 9;
            }
            switch (mode) {
                case 0: {
                    // Expiry marks the effect finished and restores the camera, but the rest of
                    // this frame's logic still runs.
                    if (GameCanvas.frameTimeMillis - expireTime > 0L) {
                        velX = 0;
                        velY = 0;
                        finished = true;
                        if (playerOwned) {
                            CameraLock.held = false;
                            Effects.centerOnPlayer = true;
                        }
                    }
                    // While a player-owned effect runs, the camera stops following the player; the
                    // effect position is pinned to the current camera.
                    if (playerOwned && !finished) {
                        Effects.centerOnPlayer = false;
                    }
                    Effects.cameraX = GameScreen2.camera.x;
                    Effects.cameraY = GameScreen2.camera.y;
                    if (!trackedEntity.dead) {
                        trackedEntity.setFacing(directionFlag);
                    }
                    // First leg: the sprite flies to its target. Within 5 px on both axes, it
                    // switches to the carrying leg and aims 30 px above the view, at the left
                    // camera edge for facing 1 and the right edge otherwise.
                    if (!returning) {
                        moveToward(targetX, targetY);
                        if (MathUtils.abs(posX - targetX) <= 5 && MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            returning = true;
                            targetX = facing == 1 ? GameScreen2.camera.x : GameScreen2.camera.x + Display.width;
                            targetY = GameScreen2.camera.y - 30;
                            computeVelocity(posX, posY, targetX, targetY, speed);
                        }
                        tickAnimation();
                        if (!trackedEntity.dead) {
                            if (MathUtils.abs(trackedEntity.posX - goalX) > 5) {
                                ((Mob)trackedEntity).targetX = goalX;
                                trackedEntity.chase();
                                trackedEntity.moveBy(trackedEntity.velX, trackedEntity.velY);
                            } else {
                                trackedEntity.posX = goalX;
                                trackedEntity.posY = goalY - 5;
                            }
                        } else {
                            trackedEntity.posX = goalX;
                            trackedEntity.posY = goalY;
                        }
                    } else {
                        moveToward(targetX, targetY);
                        if (MathUtils.abs(posY - targetY) > 5) {
                            tickAnimationCapped();
                            goalX = posX + offsetX;
                            goalY = posY + offsetY + verticalOffset();
                            trackedEntity.posX = goalX;
                            trackedEntity.posY = goalY - 5;
                        } else {
                            velX = 0;
                            velY = 0;
                            finished = true;
                            if (playerOwned) {
                                CameraLock.held = false;
                                Effects.centerOnPlayer = true;
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    // At expiry, mode 1 hands control back to the owner but does not set finished;
                    // finishing waits for the sprite's exit below.
                    if (GameCanvas.frameTimeMillis - expireTime > 0L) {
                        owner.setFacing(trackedEntity.facing);
                        trackedEntity.hidden = true;
                        owner.hidden = false;
                        owner.lockFlag = false;
                    }
                    if (!returning) {
                        moveToward(targetX, targetY);
                        if (MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            if (playerOwned) {
                                Effects.centerOnPlayer = true;
                            }
                            if (!owner.hidden) {
                                finished = true;
                                return;
                            }
                        }
                        tickAnimationCapped();
                        if (owner.hidden) {
                            if (!trackedEntity.dead) {
                                if (MathUtils.abs(trackedEntity.posX - ownerX) > 5) {
                                    ((Mob)trackedEntity).targetX = ownerX;
                                    trackedEntity.chase();
                                    trackedEntity.moveBy(trackedEntity.velX, trackedEntity.velY);
                                } else {
                                    owner.setFacing(trackedEntity.facing);
                                    trackedEntity.hidden = true;
                                    owner.hidden = false;
                                    owner.lockFlag = false;
                                }
                            } else {
                                idleCounter++;
                                if (idleCounter > 20) {
                                    owner.setFacing(trackedEntity.facing);
                                    trackedEntity.hidden = true;
                                    owner.hidden = false;
                                    owner.lockFlag = false;
                                }
                            }
                        }
                    } else {
                        trackedEntity.setFacing(directionFlag);
                        tickAnimation();
                        moveToward(targetX, targetY);
                        goalX = posX + offsetX;
                        goalY = posY + offsetY + verticalOffset();
                        trackedEntity.posX = goalX;
                        trackedEntity.posY = goalY - 5;
                        if (MathUtils.abs(posX - targetX) <= 5 && MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            returning = false;
                            targetX = facing == 1 ? GameScreen2.camera.x : GameScreen2.camera.x + Display.width;
                            targetY = GameScreen2.camera.y - 30;
                            computeVelocity(posX, posY, targetX, targetY, speed);
                            trackedEntity.posY = goalY = ownerY;
                            idleCounter = 0;
                        }
                    }
                    break;
                }
            }
        } else if (effectType == 1) {
            if (spriteImpact == null || spriteImpact.image == null) {
                return;
            }
            tickCount++;
            posX += velX;
            posY += velY;
            if (trackedEntity != null && owner.hidden) {
                if (!returning) {
                    trackedEntity.update();
                }
                if (trackedEntity.dead) {
                    trackedEntity.state = 9;
                }
            }
            switch (mode) {
                case 0: {
                    if (GameCanvas.frameTimeMillis - expireTime > 0L) {
                        velX = 0;
                        velY = 0;
                        finished = true;
                        if (playerOwned) {
                            CameraLock.held = false;
                            Effects.centerOnPlayer = true;
                        }
                    }
                    if (playerOwned) {
                        Effects.centerOnPlayer = false;
                    }
                    Effects.cameraX = GameScreen2.camera.x;
                    Effects.cameraY = GameScreen2.camera.y;
                    if (trackedEntity.dead) {
                        trackedEntity.setFacing(directionFlag);
                    }
                    if (!returning) {
                        moveToward(targetX, targetY);
                        if (MathUtils.abs(posX - targetX) <= 5 && MathUtils.abs(posY - targetY) <= 5) {
                            boolean atTarget = false;
                            if (!trackedEntity.dead) {
                                if (trackedEntity.posX == goalX) {
                                    atTarget = true;
                                } else {
                                    if (MathUtils.abs(trackedEntity.posX - goalX) > 5) {
                                        ((Mob)trackedEntity).targetX = goalX;
                                        trackedEntity.chase();
                                        trackedEntity.moveBy(trackedEntity.velX, trackedEntity.velY);
                                    } else {
                                        atTarget = true;
                                        velX = 0;
                                        velY = 0;
                                        trackedEntity.posX = goalX;
                                        trackedEntity.posY = goalY;
                                    }
                                }
                            } else {
                                atTarget = true;
                            }
                            if (atTarget) {
                                velX = 0;
                                velY = 0;
                                trackedEntity.posX = goalX;
                                trackedEntity.posY = goalY;
                                returning = true;
                                targetX = facing == 1 ? GameScreen2.camera.x : GameScreen2.camera.x + Display.width;
                                targetY = GameScreen2.camera.y - 30;
                                computeVelocity(posX, posY, targetX, targetY, speed);
                            }
                        }
                    } else {
                        moveToward(targetX, targetY);
                        if (MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            finished = true;
                            if (playerOwned) {
                                CameraLock.held = false;
                                Effects.centerOnPlayer = true;
                            }
                        } else {
                            // Carry position for type 1. Example: posX 200 with direction 0 gives
                            // x 212 and y posY - 25 - 4.
                            trackedEntity.posX = posX + offsetX * (directionFlag == 2 ? -1 : 1);
                            trackedEntity.posY = posY - offsetY + verticalOffset();
                        }
                    }
                    break;
                }
                case 1: {
                    if (GameCanvas.frameTimeMillis - expireTime > 0L) {
                        owner.setFacing(trackedEntity.facing);
                        trackedEntity.hidden = true;
                        owner.hidden = false;
                        owner.lockFlag = false;
                    }
                    if (!returning) {
                        moveToward(targetX, targetY);
                        if (MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            if (playerOwned) {
                                Effects.centerOnPlayer = true;
                            }
                            if (!owner.hidden) {
                                finished = true;
                                return;
                            }
                        }
                        if (owner.hidden) {
                            if (!trackedEntity.dead) {
                                owner.setFacing(trackedEntity.facing);
                                trackedEntity.hidden = true;
                                owner.hidden = false;
                                owner.lockFlag = false;
                            } else {
                                idleCounter++;
                                if (idleCounter > 20) {
                                    owner.setFacing(trackedEntity.facing);
                                    trackedEntity.hidden = true;
                                    owner.hidden = false;
                                    owner.lockFlag = false;
                                }
                            }
                        }
                    } else {
                        trackedEntity.setFacing(directionFlag);
                        moveToward(targetX, targetY);
                        trackedEntity.posX = posX + offsetX * (directionFlag == 2 ? -1 : 1);
                        trackedEntity.posY = posY - offsetY + verticalOffset();
                        if (MathUtils.abs(posX - targetX) <= 5 && MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            returning = false;
                            targetX = facing == 1 ? GameScreen2.camera.x : GameScreen2.camera.x + Display.width;
                            targetY = GameScreen2.camera.y - 30;
                            computeVelocity(posX, posY, targetX, targetY, speed);
                            trackedEntity.posY = ownerY;
                            idleCounter = 0;
                        }
                    }
                    break;
                }
            }
        } else if (effectType == 2) {
            if (spriteSpirit == null || spriteSpirit.image == null) {
                return;
            }
            tickCount++;
            posX += velX;
            posY += velY;
            if (trackedEntity != null && owner.hidden) {
                if (!returning) {
                    trackedEntity.update();
                }
                if (trackedEntity.dead) {
                    trackedEntity.state = 9;
                }
            }
            switch (mode) {
                case 0: {
                    if (GameCanvas.frameTimeMillis - expireTime > 0L) {
                        velX = 0;
                        velY = 0;
                        finished = true;
                        if (playerOwned) {
                            CameraLock.held = false;
                            Effects.centerOnPlayer = true;
                        }
                    }
                    if (playerOwned) {
                        Effects.centerOnPlayer = false;
                    }
                    Effects.cameraX = GameScreen2.camera.x;
                    Effects.cameraY = GameScreen2.camera.y;
                    if (trackedEntity.dead) {
                        trackedEntity.setFacing(directionFlag);
                    }
                    if (!returning) {
                        moveToward(targetX, targetY);
                        // Type 2 animates during the approach as well, unlike type 1.
                        tickAnimation();
                        if (MathUtils.abs(posX - targetX) <= 5 && MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            trackedEntity.posX = goalX;
                            trackedEntity.posY = goalY;
                            returning = true;
                            // Type 2 leaves toward a point 40 px beside the owner's current x
                            // rather than a screen edge: left of it for facing 1, right otherwise.
                            targetX = facing == 1 ? owner.posX - 40 : owner.posX + 40;
                            targetY = GameScreen2.camera.y - 30;
                            computeVelocity(posX, posY, targetX, targetY, speed);
                        }
                    } else {
                        moveToward(targetX, targetY);
                        if (MathUtils.abs(posY - targetY) > 5) {
                            tickAnimationCapped();
                            trackedEntity.posX = posX + offsetX * (directionFlag == 2 ? -1 : 1);
                            trackedEntity.posY = posY - offsetY + verticalOffset() + trackedEntity.height;
                        } else {
                            velX = 0;
                            velY = 0;
                            finished = true;
                            if (playerOwned) {
                                CameraLock.held = false;
                                Effects.centerOnPlayer = true;
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    if (GameCanvas.frameTimeMillis - expireTime > 0L) {
                        owner.setFacing(trackedEntity.facing);
                        trackedEntity.hidden = true;
                        owner.hidden = false;
                        owner.lockFlag = false;
                    }
                    if (!returning) {
                        moveToward(targetX, targetY);
                        if (MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            if (playerOwned) {
                                Effects.centerOnPlayer = true;
                            }
                            if (!owner.hidden) {
                                finished = true;
                                return;
                            }
                        }
                        tickAnimationCapped();
                        if (owner.hidden) {
                            if (!trackedEntity.dead) {
                                owner.setFacing(trackedEntity.facing);
                                trackedEntity.hidden = true;
                                owner.hidden = false;
                                owner.lockFlag = false;
                            } else {
                                idleCounter++;
                                if (idleCounter > 20) {
                                    owner.setFacing(trackedEntity.facing);
                                    trackedEntity.hidden = true;
                                    owner.hidden = false;
                                    owner.lockFlag = false;
                                }
                            }
                        }
                    } else {
                        trackedEntity.setFacing(directionFlag);
                        tickAnimation();
                        moveToward(targetX, targetY);
                        trackedEntity.posX = posX + offsetX * (directionFlag == 2 ? -1 : 1);
                        trackedEntity.posY = posY - offsetY + verticalOffset() + trackedEntity.height;
                        if (MathUtils.abs(posX - targetX) <= 5 && MathUtils.abs(posY - targetY) <= 5) {
                            velX = 0;
                            velY = 0;
                            returning = false;
                            // The exit target after set-down is again 40 px beside the owner's
                            // current x, 30 px above the view.
                            targetX = facing == 1 ? owner.posX - 40 : owner.posX + 40;
                            targetY = GameScreen2.camera.y - 30;
                            computeVelocity(posX, posY, targetX, targetY, speed);
                            trackedEntity.posY = ownerY;
                            idleCounter = 0;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Holds the sprite on its rest frame with no bob.
     */
    private void resetFrame() {
        frameIndex = 0;
        yOffset = 0;
    }

    /**
     * Plays one pass of frames at 3 ticks per frame and returns false once the pass is over. With
     * 3 frames, counters 1..8 show frames 0,0,1,1,1,2,2,2, and counter 9 ends the pass. The frame
     * count comes from spriteMain whichever type calls it, and an unloaded spriteMain reports the
     * pass as over.
     */
    private boolean advanceSprite() {
        if (spriteMain == null || spriteMain.image == null) return false;
        frameCounter++;
        if (frameCounter / 3 >= spriteMain.frameCount) return false;
        frameIndex = (frameCounter / 3) % spriteMain.frameCount;
        yOffset = frameIndex == 0 ? 0 : (frameIndex == 1 ? 5 : 14);
        return true;
    }

    /**
     * Alternates a rest of retargetThreshold ticks with one animation pass. After each pass it
     * re-rolls the rest (5..10 ticks) and restarts both counters.
     */
    private void tickAnimation() {
        if (tickCount < retargetThreshold) {
            resetFrame();
        } else if (!advanceSprite()) {
            retargetThreshold = MathUtils.randomRange(5, 10);
            frameCounter = 0;
            tickCount = 0;
        }
    }

    /**
     * Same cycle as tickAnimation, but first pulls any rest length above 10 back into the 5..10
     * range.
     */
    private void tickAnimationCapped() {
        if (retargetThreshold > 10) {
            retargetThreshold = MathUtils.randomRange(5, 10);
        }
        if (tickCount < retargetThreshold) {
            resetFrame();
        } else if (!advanceSprite()) {
            retargetThreshold = MathUtils.randomRange(5, 10);
            frameCounter = 0;
            tickCount = 0;
        }
    }

    /**
     * Splits the straight path into about length / k frames and takes per-frame deltas. For
     * example, dx 30 and dy 40 with Mob.length 50 and k 5 give 10 steps and a velocity of (3, 4).
     */
    private void computeVelocity(int fromX, int fromY, int toX, int toY, int k) {
        speed = k;
        int dx = toX - fromX;
        int dy = toY - fromY;
        int step = Mob.length(dx, dy) / k;
        // A path shorter than k would give 0 steps; 1 avoids dividing by zero and covers it in one
        // move.
        if (step == 0) {
            step = 1;
        }
        int vx = dx / step;
        int vy = dy / step;
        // A component rounded to 0 is pushed to ±1, then clamped to the remaining distance. With
        // dx 0 this gives 1 and then back to 0, so the axis does not drift.
        if (vx == 0 && dx < step) {
            vx = dx < 0 ? -1 : 1;
        }
        if (vy == 0 && dy < step) {
            vy = dy < 0 ? -1 : 1;
        }
        if (MathUtils.abs(vx) > MathUtils.abs(dx)) {
            vx = dx;
        }
        if (MathUtils.abs(vy) > MathUtils.abs(dy)) {
            vy = dy;
        }
        velX = vx;
        velY = vy;
    }

    /**
     * Per axis, snaps onto the target and zeroes that velocity component once the remaining
     * distance is no more than one step; otherwise it advances one step.
     */
    private void moveToward(int x, int y) {
        if (MathUtils.abs(posX - x) <= MathUtils.abs(velX)) {
            posX = x;
            velX = 0;
        } else {
            posX += velX;
        }
        if (MathUtils.abs(posY - y) <= MathUtils.abs(velY)) {
            posY = y;
            velY = 0;
        } else {
            posY += velY;
        }
    }

    /**
     * 1 when a tile map exists and reports isSolidItem, and 0 otherwise, including when no map is
     * loaded.
     */
    public static byte getMapLoadedFlag() {
        int isSolid = 0;
        if (GameCanvas.tileMap != null && GameCanvas.tileMap.isSolidItem()) {
            isSolid = 1;
        }
        return (byte) isSolid;
    }

    /**
     * Replaces both effect lists with new empty ones, dropping every live effect.
     */
    public static void cinitclone() {
        effectList = new ObjectList((byte) 0);
        secondaryEffectList = new ObjectList((byte) 0);
    }

    /**
     * Drops the lists and every shared sprite, so the next render reloads the images. cinitclone()
     * must run before the lists are used again.
     */
    public static void clears() {
        effectList = null;
        secondaryEffectList = null;
        spriteMain = null;
        spriteFront = null;
        spriteImpact = null;
        spriteSpirit = null;
        windSprite = null;
    }
}
