/*
 * Keeps the state of one battle actor (position, velocity, tick counter, targets, sprite frames)
 * and provides movement, aiming, path-building and drawing helpers that work on it or on a passed
 * Particle. A typical flow sets a velocity with aimAt, setVelocityTo or setPathTo, then moves each
 * tick with advance, clampMove, stepToward or the homing chaseTarget. drawSprite, drawPath and
 * drawWithHalo all read the same tick field. Angles are in degrees, MathUtils.cos and sin results
 * are divided by 1024 or shifted right by 10, and frameForAngle turns an angle into one of 24
 * sprite frames. planPath, initArc and initRing build point lists that callers read back, while
 * render, renderLayer and clearTarget are empty and left for overriding.
 */
package game2;

public class BattleActor {
    public int pauseCode = -1;
    public int pauseTicks = 0;
    public int lifetime;
    public int startTick;
    public int posX;
    public int posY;
    public int targetX;
    /**
     * Last aim point taken by aimAt: the target's posX, and its posY minus half its height. aimAt
     * reuses it when it is given a null target.
     */
    public int lastTargetX;
    public int lastTargetY;
    /**
     * facingDir and turnDir always hold an opposite pair. They are 2/0 when the actor lies to the
     * right of its aim point and 0/2 otherwise.
     */
    public int facingDir;
    public int turnDir;
    public int idleTicks;
    public int tick;
    public int imageIndex;
    public int defaultImage;
    public int headFrame;
    public int velX;
    public int velY;
    public int speed;
    public int turnRate;
    public int moveBudget;
    public int rotateCount;
    public int rotateStep;
    public int offsetX;
    public int offsetY;
    public int zOrder;
    public int stepDx;
    public int stepDy;
    public int heading;
    private int halfDistance;
    public int speedBoost;
    public int counter = 0;
    public Mob targetEntity;
    /**
     * Mob whose facing sets headFrame on the next advanceTarget hop. The first hop uses
     * targetEntity instead.
     */
    private Mob previousEntity;
    public Mob currentTarget;
    public Mob nearestTarget;
    public boolean isWaiting;
    public boolean isStopped = false;
    public boolean isHit;
    public boolean pendingBroadcast;
    public boolean isAttacking;
    public boolean isFlagged = false;
    /** Set when the image caches were pruned, so the actor fetches its images again. */
    public boolean needsReload;
    public Animation bodySprite;
    public Animation tailSprite;
    public Animation flagSprite;
    /**
     * Main zigzag points from planPath, with coordinates multiplied by 1000.
     */
    public ObjectList bodySegments = new ObjectList((byte) 0);
    /**
     * Branch points from planPath. A point whose x is -1 ends a branch, so drawPath does not join
     * it to the next point.
     */
    public ObjectList edgeSegments = new ObjectList((byte) 0);
    public ObjectList partList = new ObjectList((byte) 0);
    /**
     * Maps the 24 angle buckets of frameForAngle to frame numbers. Bucket 12 (180 degrees) gives
     * frame 0.
     */
    private byte[] angleFrames = {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13};


    /**
     * Both tables are indexed by the _keep argument of drawSprite: frameStep picks the frame group
     * and frameStride is passed on to Animation.draw.
     */
    public byte[] frameStep = {0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2};
    public byte[] frameStride = {2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2};
    public short lengthScale;
    /**
     * Homing steps taken by chaseTarget. initHeading resets it.
     */
    private int stepCount = 0;
    /**
     * 256 times speed, cut to 16 bits by the short cast. chaseTarget raises it and multiplies it
     * by cos and sin shifted right by 10.
     */
    private int scaledSpeed;
    public int stallTicks;
    public int waitTicks;
    public int burstTicks;
    public int retreatTicks = 0;
    public int jumpTicks = 0;
    public int shiftX;
    public int shiftY;
    public int spawnTicks;
    public int sleepTicks;
    public int fleeTicks;
    byte[] cornerX = {0, 0, 5, 5, 3, 3, 6, 6};
    byte[] cornerY = {2, 2, 4, 4, 1, 1, 7, 7};
    byte[][] bodyOffsets = {new byte[2], {0, 7}, {-12, 0}, {-12, 7}, {-7, 7}, {0, 7}, {-7, -5}, {0, -5}};
    /**
     * Draw anchor that drawWithHalo latches on the first call where either value is still 0.
     */
    private int drawX;
    private int drawY;
    public int pendingCount;
    int startX;
    int startY;
    /**
     * Index of the next partList entry that advanceTarget aims at.
     */
    public int pathIndex;
    private int centerX;
    public int centerY;
    private int arcAngle;
    private int angleStep;
    /** 円弧上の点の数 */
    private int segmentCount;
    /**
     * Set to +1 or -1 by initArc from the order of the endpoints. initRing also steps by it.
     */
    private int arcDirection;
    public int arcXs[];
    public int arcYs[];
    private int radius;
    private int ringCenterX;
    private int ringCenterY;
    private int ringAngle;
    private int ringAngleStep;
    private int pointCount;
    public int ringXs[];
    public int ringYs[];
    public boolean isFinished;

    /**
     * /eff/ から e_番号 の画像を読み込む。負の番号なら null。
     * */
    public static Bitmap loadEffect(int _n) {
        if (_n < 0)
            return null;
        Bitmap newBmp = ImageCache.loadNamedImage((byte) 12, "/eff/", new StringBuffer().append("e_").append(_n).toString(), ImageCache.bagCache).bitmap;
        return newBmp;
    }

    public void render(Canvas2 g) {}

    public void renderLayer(Canvas2 g, byte layer) {}

    /**
     * tick が startTick に達した後、period フレームごとに Effects.addEffect を呼ぶ。
     */
    public final void emitPeriodic(int effectId, int x, int y, int period, int facing) {
        // period must not be 0, because it is used as a modulus.
        if (tick >= startTick && GameCanvas.frameCounter % period == 0) {
            Effects.addEffect(effectId, x, y, 1, facing);
        }
    }

    /**
     * One tick of straight motion, with no target check or snapping, unlike clampMove and
     * stepToward.
     */
    public void advance() {
        tick++;
        this.posX += this.velX;
        this.posY += this.velY;
    }
    /**
     * 渡されたリストの部位情報(damage, hpAfter, values, effects)を、
     * 同じ mobId を持つ partList の部位へ写す。
     * */
    public final void copyPartStates(ObjectList sprite) {
        ObjectList parts2 = sprite;
        for (int i = 0; i < parts2.size(); i++) {
            Hit srcPart = (Hit)parts2.get(i);
            Mob srcMob;
            if ((srcMob = Hit.mobAt(parts2, i)) != null && srcPart != null) {
                ObjectList parts1 = this.partList;
                // For each source hit that has a mob, only the first partList hit with the same
                // mobId is updated, and then the inner loop breaks.
                for (int j = 0; j < parts1.size(); j++) {
                    Hit dstPart = (Hit)parts1.get(j);
                    Mob dstMob;
                    if ((dstMob = Hit.mobAt(parts1, j)) != null && dstPart != null &&
                            srcMob.mobId == dstMob.mobId) {
                        dstPart.damage = srcPart.damage;
                        dstPart.hpAfter = srcPart.hpAfter;
                        // values and effects get new arrays sized from the source, but the effect
                        // objects are shared references. The copy loop runs over values.length for
                        // both arrays.
                        dstPart.values = new int[(srcPart.values).length];
                        dstPart.effects = new BattleEffect[(srcPart.effects).length];
                        for (int k = 0; k < dstPart.values.length; k++) {
                            dstPart.values[k] = srcPart.values[k];
                            dstPart.effects[k] = srcPart.effects[k];
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * ターゲットへ到達したときに呼ばれるフック。
     * */
    public void clearTarget() {}

    public final int frameForAngle(int angle) {
        byte frame;
        // Angles are split into 15-degree buckets. Angles from 0 to 15, and above 345, give frame
        // 12. Otherwise the bucket is (angle - 15) / 15 + 1, so 90 gives bucket 6 and frame 6, and
        // 180 gives bucket 12 and frame 0. Angles up to 345 reach bucket 23 at most.
        if (angle > 15 && angle <= 345) {
            int i;
            if ((i = (angle - 15) / 15 + 1) > 24) i = 24;
            frame = this.angleFrames[i];
        } else {
            frame = 12;
        }
        return frame;
    }

    /**
     * アニメーションを動作させるための関数
     * */
    public final void drawSprite(Canvas2 g, Animation anim, int _keep, int _nFrame, int _y) {
        if (anim != null) {
            int nPerGroup;
            // nPerGroup is the number of frames per third of the strip, at least 1. The drawn
            // frame is an offset h plus nPerGroup times frameStep[_keep].
            if ((nPerGroup = anim.frameCount / 3) <= 0) nPerGroup = 1;
            int h;
            // Strips longer than 6 frames force nPerGroup to 1 and choose the offset by elapsed
            // time: tick/3 - startTick above 4 gives 3, and above 8 gives 6. Strips of 4 to 6
            // frames switch between offsets 0 and 3 every 3 ticks.
            if (anim.frameCount > 6) {
                nPerGroup = 1;
                if ((tick / 3 - startTick) > 8) {
                    h = 6;
                } else if ((tick / 3 - startTick) > 4) {
                    h = 3;
                } else h = 0;
            } else if (anim.frameCount > 3) {
                h = tick / 3 % 2 == 0 ? 0 : 3;
            } else {
                h = tick % nPerGroup;
            }

            int x = h + nPerGroup * frameStep[_keep];
            // Strips with fewer than 3 frames ignore the table and simply cycle one frame every 3
            // ticks.
            if (anim.frameCount < 3) {
                x = tick / 3 % anim.frameCount;
            }
            anim.draw(x, _nFrame, _y, this.frameStride[_keep], 3, g);
        }
    }

    /**
     * 始点から終点まで左右に揺れる折れ線の点列を bodySegments に作る(座標は1000倍)。
     * 途中の点からは枝を伸ばし、edgeSegments に x = -1 の点で区切って入れる。
     * */
    public final void planPath(int _nPointX, int _nPointY, int _nDestX, int _nDestY, int _extX) {
        int _expX;
        // _expX is the largest random swing in degrees. Keeping it at 10 or more holds _expX - 4
        // at 6 or more, above the lower bound of 5 used for branch swings.
        if (_extX < 10) {
            _expX = 10;
        } else _expX = _extX;
        // direction adds up the net swing away from the straight heading. Once its size passes
        // _expX, the next step swings back the other way.
        int direction = 0;
        // The point budget grows with distance: 150 pixels gives 10 points plus a random extra.
        int ignition = direction + Mob.distance(_nPointX, _nPointY, _nDestX, _nDestY) / 15 + MathUtils.nextInt(3);
        int parity = MathUtils.nextInt(2);
        int heading = MathUtils.atan2(_nDestX - _nPointX, _nDestY - _nPointY);
        for (int i = 0; i < ignition; i++) {
            Particle ep = new Particle();
            int k;
            if (i == 0) {
                ep.x = _nPointX * 1000;
                ep.y = _nPointY * 1000;
            } else {
                Particle ep2 = (Particle) this.bodySegments.get(i - 1);
                int leng = 20 + MathUtils.nextNonZero(10);
                // Within 25 pixels of the end, or on the last allowed point, the destination
                // itself is added and the loop stops. The add at the bottom of the loop is skipped
                // for it.
                if (Mob.distance(ep2.x / 1000, ep2.y / 1000, _nDestX, _nDestY) < 25 || i == ignition - 1) {
                    ep.x = _nDestX * 1000;
                    ep.y = _nDestY * 1000;
                    this.bodySegments.add(ep);
                    break;
                }
                if (MathUtils.abs(direction) > _expX) {
                    if (direction > 0) {
                        k = heading - MathUtils.randomRange(5, _expX);
                    } else {
                        k = heading + MathUtils.randomRange(5, _expX);
                    }
                } else if (i % 2 == parity) {
                    k = heading - MathUtils.randomRange(5, _expX);
                } else {
                    k = heading + MathUtils.randomRange(5, _expX);
                }
                direction += k - heading;
                int d;
                d = MathUtils.normalizeAngle(k);
                ep.x = ep2.x + MathUtils.cos(d) * leng;
                ep.y = ep2.y + MathUtils.sin(d) * leng;
                // Most points (nextInt(6) < 5) start a branch of randomRange(3, 7) short hops,
                // each 5 + nextNonZero(3) long, that alternate around the point's direction d.
                if (MathUtils.nextInt(6) < 5) {
                    this.edgeSegments.add(ep);
                    new Particle();
                    Particle ep4 = ep;



                    int segCount2 = MathUtils.randomRange(3, 7);
                    for (int l = 0; l < segCount2; l++) {
                        int v = 5 + MathUtils.nextNonZero(3);
                        int q;
                        if (l % 2 == parity) {
                            q = d -
                                    MathUtils.randomRange(5, _expX - 4);
                        } else {
                            q = d +
                                    MathUtils.randomRange(5, _expX - 4);
                        }
                        int r;
                        r = MathUtils.normalizeAngle(q);
                        Particle ep3;
                        (ep3 = new Particle()).x = ep4.x + MathUtils.cos(r) * v;
                        ep3.y = ep4.y + MathUtils.sin(r) * v;
                        this.edgeSegments.add(ep3);
                        ep4 = ep3;
                    }
                    // The last branch point becomes the separator: its x is set to -1 and it is
                    // added again, so both of its list entries carry x = -1.
                    ep4.x = -1;
                    this.edgeSegments.add(ep4);
                }
            }
            this.bodySegments.add(ep);
        }
    }

    /**
     * planPath で作った点列を線で描く。tick によって点滅する。
     * */
    public final void drawPath(Canvas2 g, int _z) {
        // The path draws on ticks where tick % 5 is 0, 1 or 3 and hides on 2 and 4, which makes it
        // flicker.
        if (this.tick % 5 < 2 || this.tick % 5 == 3) {
            for (int i = 1; i < this.bodySegments.size(); i++) {
                Particle ep1 = (Particle) this.bodySegments.get(i - 1);
                Particle ep2 = (Particle) this.bodySegments.get(i);
                // Each body segment is drawn as four one-pixel lines: colour _z at y-1 and y+2,
                // around white (-1) at y and y+1.
                g.setColor(_z);
                g.drawLine(ep1.x / 1000, ep1.y / 1000 - 1, ep2.x / 1000, ep2.y / 1000 - 1);
                g.drawLine(ep1.x / 1000, ep1.y / 1000 + 2, ep2.x / 1000, ep2.y / 1000 + 2);
                g.setColor(-1);
                g.drawLine(ep1.x / 1000, ep1.y / 1000, ep2.x / 1000, ep2.y / 1000);
                g.drawLine(ep1.x / 1000, ep1.y / 1000 + 1, ep2.x / 1000, ep2.y / 1000 + 1);
            }
            for (int i = 1; i < this.edgeSegments.size(); i++) {
                Particle ep1 = (Particle) this.edgeSegments.get(i - 1);
                Particle ep2 = (Particle) this.edgeSegments.get(i);
                // Segments that touch a separator point are skipped, which keeps the branches
                // apart.
                if (ep2.x != -1 && ep1.x != -1) {
                    g.setColor(_z);
                    g.drawLine(ep1.x / 1000, ep1.y / 1000, ep2.x / 1000, ep2.y / 1000);
                    g.drawLine(ep1.x / 1000, ep1.y / 1000 + 1, ep2.x / 1000, ep2.y / 1000 + 1);
                }
            }
        }
    }

    public final void initHeading(boolean _flag, Mob _hero) {
        // When _flag is set, a random cardinal heading is chosen. Otherwise the heading follows
        // the hero: 0 when its facing is 0, and 180 otherwise.
        if (_flag) {
            switch (MathUtils.nextInt(4)) {
                case 0:
                    this.heading = 90;
                    break;
                case 1:
                    this.heading = 270;
                    break;
                case 2:
                    this.heading = 180;
                    break;
                case 3:
                    this.heading = 0;
                    break;
            }
        } else {
            if (_hero.facing == 0) {
                this.heading = 0;
            } else {
                this.heading = 180;
            }
        }
        // Example: speed 4 gives scaledSpeed 1024, so stepDx equals MathUtils.cos(heading)
        // exactly.
        this.scaledSpeed = (short) (256 * this.speed);
        this.velX = 0;
        this.velY = 0;
        this.stepCount = 0;
        this.stepDx = this.scaledSpeed * MathUtils.cos(this.heading) >> 10;
        this.stepDy = this.scaledSpeed * MathUtils.sin(this.heading) >> 10;
    }
    /**
     *  粒子の進行方向(ランダムまたは指定)と初速を設定する。
     * */
    public static void setSegmentHeading(boolean b, int p, Particle A) {
        if (A != null) {
            if (b) {
                switch (MathUtils.nextInt(4)) {
                    case 0:
                        A.heading = 90;
                        break;
                    case 1:
                        A.heading = 270;
                        break;
                    case 2:
                        A.heading = 180;
                        break;
                    case 3:
                        A.heading = 0;
                        break;
                }
            } else {
                // p values 0 to 3 map to 90, 270, 180 and 0 degrees. Any other p leaves heading
                // unchanged.
                switch (p) {
                    case 0:
                        A.heading = 90;
                        break;
                    case 1:
                        A.heading = 270;
                        break;
                    case 2:
                        A.heading = 180;
                        break;
                    case 3:
                        A.heading = 0;
                        break;
                }
            }
            // Only stepX is set here. stepY keeps its old value until steerSegment recomputes
            // both.
            A.speed = (short) (256 * A.scale);
            A.vx = 0;
            A.vy = 0;
            A.elapsed = 0;
            A.stepX = A.speed * MathUtils.cos(A.heading) >> 10;
        }
    }

    /**
     * Homing step, run once per tick from tick _t on. It ends the flight by setting tick to
     * lifetime when the target is missing, dead or removed, when tick reaches lifetime, when the
     * actor is within 10 pixels on both axes, or after more than lifetime steps.
     */
    public final void chaseTarget(int _t) {
        if (this.tick >= _t) {
            if (currentTarget != null && !currentTarget.dead && this.tick < this.lifetime && !currentTarget.removed) {

                int i = currentTarget.posX - this.posX;
                // The aim point is the target's middle: posY minus half its height.
                int j = currentTarget.posY - currentTarget.height / 2 - this.posY;
                stepCount++;
                if ((MathUtils.abs(i) < 10 && MathUtils.abs(j) < 10) || stepCount > lifetime) {
                    tick = lifetime;
                    return;
                }
                int angle;
                // The actor turns only when the target is less than 90 degrees off the heading or
                // farther than 64 pixels (64 squared is 4096). It then turns at most 15 degrees,
                // the short way round. Example: heading 350 and angle 10 give a difference of
                // -340, below -180, so the heading becomes normalizeAngle(365).
                if (Math.abs((angle = MathUtils.atan2(i, j)) - this.heading) < 90 || i * i + j * j > 4096) {
                    if (Math.abs(angle - this.heading) < 15) {
                        heading = angle;
                    } else if ((angle - this.heading >= 0 && angle - this.heading < 180) || angle - this.heading < -180) {
                        heading = MathUtils.normalizeAngle(this.heading + 15);
                    } else {
                        heading = MathUtils.normalizeAngle(this.heading - 15);
                    }
                }
                // After two thirds of lifetime, the speed rises by 3096 per call while it is under
                // 8192. From 1024 it goes to 4120, 7216, then 10312, and stays there.
                if (this.tick > (lifetime << 1) / 3) {
                    if (this.scaledSpeed < 8192) this.scaledSpeed += 3096;
                }
                stepDx = scaledSpeed * MathUtils.cos(this.heading) >> 10;
                stepDy = scaledSpeed * MathUtils.sin(this.heading) >> 10;
                int moveX;
                // Shift binds more loosely than +, so each axis moves by (offset + step) >> 10.
                posX += (moveX = i + stepDx >> 10);
                int moveY;
                posY += (moveY = j + stepDy >> 10);
            } else {
                tick = lifetime;
            }
        }
    }

    /**
     * Applies the same homing rule as chaseTarget to a Particle. A.age serves as both the start
     * gate and the end marker, A.elapsed counts steps, and A.speed plays the role of scaledSpeed.
     * A.age itself is not advanced here.
     */
    public static void steerSegment(int _t, Mob mobile, Particle A) {
        if (A != null) {
            if (A.age < _t) {
                return;
            }
            if (mobile == null || mobile.dead || A.age >= A.lifetime || mobile.removed) {
                A.age = A.lifetime;
                return;
            }
            int i = mobile.posX - A.x;
            int j = mobile.posY - mobile.height / 2 - A.y;
            A.elapsed++;
            if ((MathUtils.abs(i) < 10 && MathUtils.abs(j) < 10) || A.elapsed > A.lifetime) {
                A.age = A.lifetime;
                return;
            }
            int angle;
            if (Math.abs((angle = MathUtils.atan2(i, j)) - A.heading) < 90 || i * i + j * j > 4096) {
                if (Math.abs(angle - A.heading) < 15) {
                    A.heading = angle;
                } else if ((angle - A.heading >= 0 && angle - A.heading < 180) || angle - A.heading < -180) {
                    A.heading = MathUtils.normalizeAngle(A.heading + 15);
                } else {
                    A.heading = MathUtils.normalizeAngle(A.heading - 15);
                }
            }
            if (A.age > (A.lifetime << 1) / 3) {
                if (A.speed < 8192) A.speed += 3096;
            }
            A.stepX = A.speed * MathUtils.cos(A.heading) >> 10;
            A.stepY = A.speed * MathUtils.sin(A.heading) >> 10;
            int moveX;
            A.x += (moveX = i + A.stepX >> 10);
            int moveY;
            A.y += (moveY = j + A.stepY >> 10);
        }
    }

    /**
     * Before tick _t, this only shows the frame that faces the same way as targetEntity (0 or 180
     * degrees). After that, each axis moves by its velocity and snaps onto the target when the
     * remaining gap is smaller than one step, which also zeroes that velocity.
     */
    public final void stepToward(int p, int _y, int _t, int _effID) {
        if (tick < _t) {
            if (targetEntity.facing == 0) {
                this.imageIndex = frameForAngle(0);
            } else {
                this.imageIndex = frameForAngle(180);
            }
            return;
        }
        this.imageIndex = this.defaultImage;
        if (MathUtils.abs(this.posX - p) < MathUtils.abs(this.velX)) {
            this.posX = p;
            this.velX = 0;
        } else {
            this.posX += this.velX;
        }
        if (MathUtils.abs(this.posY - _y) < MathUtils.abs(this.velY)) {
            this.posY = _y;
            this.velY = 0;
        } else {
            this.posY += this.velY;
        }
        // Arrival needs both gaps to be below |speed|. On arrival, _effID fires at currentTarget's
        // middle and then the clearTarget hook runs. With no target, the effect fires once at the
        // actor's own position if pendingBroadcast is set. A negative _effID fires nothing.
        if (MathUtils.abs(this.posX - p) < MathUtils.abs(this.speed) && MathUtils.abs(this.posY - _y) < MathUtils.abs(this.speed)) {

            if (_effID >= 0) {
                if (this.currentTarget != null) {
                    Effects.addEffect(_effID, this.currentTarget.posX, this.currentTarget.posY - this.currentTarget.height / 2, 0, 0);
                    clearTarget();
                    return;
                }
                if (this.pendingBroadcast) {
                    this.pendingBroadcast = false;
                    Effects.addEffect(_effID, this.posX, this.posY, 0, 0);
                    return;
                }
            }
        }
    }

    /**
     * Particle version of the movement in stepToward, with no arrival handling. An age below -1
     * only sets the facing frame.
     */
    public final void stepSegment(int _x, Particle d) {
        if (d != null) {
            if (d.age < -1) {
                if (targetEntity.facing == 0) {
                    d.frame = frameForAngle(0);
                } else {
                    d.frame = frameForAngle(180);
                }
                return;
            }
            d.frame = 0;
            if (MathUtils.abs(d.x - d.targetX) < MathUtils.abs(d.vx)) {
                d.x = _x;
                d.vx = 0;
            } else {
                d.x += d.vx;
            }
            if (MathUtils.abs(d.y - d.targetY) < MathUtils.abs(d.vy)) {
                d.y = d.targetY;
                d.vy = 0;
            } else {
                d.y += d.vy;
            }
        }
    }

    /**
     * Moves toward (targetX, targetY) from startTick on. An axis snaps when its velocity is 0 or
     * its gap is smaller than one step. Example: posX 100, target 112 and velX 5 give 105, then
     * 110; the gap of 2 is then below 5, so posX becomes 112.
     */
    public final void clampMove(int targetX, int targetY) {
        if (tick >= startTick) {
            if (MathUtils.abs(this.velX) > 0 && MathUtils.abs(this.posX - targetX) >= MathUtils.abs(this.velX)) {
                this.posX += this.velX;
            } else {
                this.posX = targetX;
                this.velX = 0;
            }
            if (MathUtils.abs(this.velY) > 0 && MathUtils.abs(this.posY - targetY) >= MathUtils.abs(this.velY)) {
                this.posY += this.velY;
            } else {
                this.posY = targetY;
                this.velY = 0;
            }
        }
    }

    /**
     * Sets velX and velY for a straight flight of about _speed per tick toward the target's
     * middle, and picks the image from the angle of that flight.
     */
    public final void aimAt(int _speed, Mob target) {
        int j, k;
        this.speed = _speed;
        if (target != null) {
            j = target.posX - this.posX;
            k = target.posY - target.height / 2 - this.posY;
            this.lastTargetX = target.posX;
            this.lastTargetY = target.posY - target.height / 2;
        } else {
            j = this.lastTargetX - this.posX;
            k = this.lastTargetY - this.posY;
        }
        if (this.posX > this.lastTargetX) {
            this.facingDir = 2;
            this.turnDir = 0;
        } else {
            this.facingDir = 0;
            this.turnDir = 2;
        }
        this.imageIndex = frameForAngle(MathUtils.atan2(j, k));
        this.defaultImage = this.imageIndex;
        int steps;
        // steps is the number of ticks the flight takes, at least 1, and each axis offset is
        // divided by it. Example: offset (30, 2) with speed 10 and a Mob.length of 30 gives steps
        // 3 and stepX 10, while stepY is 2/3 = 0 and is raised to 1 below.
        if ((steps = Mob.length(j, k) / this.speed) == 0) steps = 1;
        int stepX = j / steps;
        int stepY = k / steps;
        // A component that rounds to 0 becomes -1 or 1, following the sign of its offset. A zero
        // offset also gets 1 here, and the clamp below cuts it back to 0.
        if (stepX == 0 && j < steps) {
            if (j < 0) {
                stepX = -1;
            } else {
                stepX = 1;
            }
        }
        if (stepY == 0 && k < steps) {
            if (k < 0) {
                stepY = -1;
            } else {
                stepY = 1;
            }
        }
        // The clamp keeps a step from going past the offset itself.
        if (MathUtils.abs(stepX) > MathUtils.abs(j)) stepX = j;
        if (MathUtils.abs(stepY) > MathUtils.abs(k)) stepY = k;
        this.velX = stepX;
        this.velY = stepY;
    }

    /**
     * Particle version of aimAt: _t is the distance per step, d.lifetime gets the number of steps
     * and d.segmentCount gets the step size. Zero offsets are replaced by 1 before dividing, so an
     * axis that is already lined up still gets a 1-pixel offset.
     */
    public final Particle setPathTo(int _t, Mob who, boolean _z, Particle d) {
        int j, k;
        if (who != null) {
            j = who.posX - d.x;
            k = who.posY - who.height / 2 - d.y;
            d.targetX = who.posX;
            d.targetY = who.posY - who.height / 2;
        } else {
            j = d.targetX - d.x;
            k = d.targetY - d.y;
        }
        if (d.x > d.targetX) {
            d.facing = 2;
        } else {
            d.facing = 0;
        }
        // _z decides whether d.frame is updated from the flight direction.
        if (_z) d.frame = frameForAngle(MathUtils.atan2(j, k));
        int dx = j;
        int dy = k;
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        int steps;
        if ((steps = Mob.length(dx, dy) / _t) == 0) {
            steps = 1;
        }
        int stepX = dx / steps;
        int stepY = dy / steps;
        if (MathUtils.abs(stepX) > MathUtils.abs(dx)) stepX = dx;
        if (MathUtils.abs(stepY) > MathUtils.abs(dy)) stepY = dy;
        if (d != null) {
            d.vx = stepX;
            d.vy = stepY;
            d.lifetime = steps;
            d.segmentCount = _t;
        } else {
            this.lifetime = steps;
            this.velX = stepX;
            this.velY = stepY;
        }
        return d;
    }

    /**
     * Sets a velocity that covers the offset in _div ticks. For example, an offset of (60, 40)
     * with _div 4 gives (15, 10).
     */
    public final void setVelocityTo(int _div, int tx, int ty) {
        int i = tx - this.posX;
        int j = ty - this.posY;
        if (this.posX > tx) {
            this.facingDir = 2;
            this.turnDir = 0;
        } else {
            this.facingDir = 0;
            this.turnDir = 2;
        }
        if (j == 0) j = 1;
        if (i == 0) i = 1;
        int stepX = i / _div;
        int stepY = j / _div;
        if (MathUtils.abs(stepX) > MathUtils.abs(i)) stepX = i;
        if (MathUtils.abs(stepY) > MathUtils.abs(j)) stepY = j;
        // Vertical velocity is raised to at least 10 whatever the sign of the offset, so posY
        // grows by 10 or more each step even when ty is smaller than posY.
        if (stepY < 10) stepY = 10;
        this.velX = stepX;
        this.velY = stepY;
    }

    /**
     * Every third tick, draws a vertical column of anim tiles stacked from the latched anchor
     * toward smaller y. The halo is drawn at the anchor on the pass for tile _y / anim.height - 1.
     * Example: _y 100 and height 32 give 4 tiles (i = 0 to 3), with the halo on pass i = 2.
     */
    public final void drawWithHalo(Canvas2 g, Animation anim, int _nFrame, int _y, Animation halo) {
        if (this.drawX == 0 || this.drawY == 0) {
            this.drawX = _nFrame;
            this.drawY = _y;
        }
        if (this.tick % 3 == 0)
            for (int i = 0; i < _y / anim.height + 1; i++) {
                anim.draw(0, this.drawX, this.drawY - anim.height / 2 - anim.height * i, 0, 3, g);
                if (halo != null && i == _y / anim.height - 1) {
                    halo.draw(this.tick / 2 % halo.frameCount, this.drawX, this.drawY, 0, 33, g);
                }
            }
        // Every seventh tick the HUD is refreshed through Hud2.refresh.
        if (this.tick % 7 == 0)
            Hud2.refresh();
        // Effect 29 fires once, at tick 10, and only if the anchor lies in view (Effects.isInView).
        if (this.tick == 10 && Effects.isInView(this.drawX, this.drawY, 0, 0)) {
            Effects.addEffect(29, this.drawX, this.drawY, 0, this.facingDir);
        }
    }

    /**
     * Takes the next hop of a chain along partList. It aims at the mob of entry pathIndex, and a
     * null mob makes aimAt reuse the last aim point. It sets headFrame from the facing of the mob
     * the hop starts from, then moves pathIndex on. pathIndex must be below partList.size().
     */
    public final void advanceTarget(int _speed) {
        Hit hit = (Hit)this.partList.get(this.pathIndex);
        Mob mob = Mob.findMob(hit.targetId, hit.targetType);
        aimAt(_speed, mob);
        if (this.pathIndex == 0) {
            if (targetEntity.facing == 0) {
                this.headFrame = frameForAngle(0);
            } else {
                this.headFrame = frameForAngle(180);
            }
            // On the first hop the start is targetEntity. Later hops read previousEntity first,
            // then replace it with the mob of the entry just left.
            this.previousEntity = targetEntity;
        } else {
            if (this.previousEntity.facing == 0) {
                this.headFrame = frameForAngle(0);
            } else {
                this.headFrame = frameForAngle(180);
            }
            Hit prevHit = (Hit)this.partList.get(this.pathIndex - 1);
            this.previousEntity = Mob.findMob(prevHit.targetId, prevHit.targetType);
        }
        this.currentTarget = mob;
        this.pathIndex++;
    }

    /**
     * 2点を直径の両端とする半円弧上の点列を arcXs/arcYs に作る。
     * 点の数は距離に応じて 5, 10, 15 のいずれか。
     * */
    public final void initArc(int x1, int y1, int x2, int y2) {
        int i = x2 - x1;
        int j = y2 - y1;
        // halfDistance serves as the arc radius. speed doubles as the point count: 5 when
        // halfDistance is under 40, 15 when it is over 90, and 10 otherwise.
        this.halfDistance = Mob.length(i, j) / 2;

        this.speed = 10;
        if (MathUtils.abs(this.halfDistance) > 90) {
            this.speed = 15;
        } else if (MathUtils.abs(this.halfDistance) < 40) {
            this.speed = 5;
        }
        if (x1 > x2) {
            this.facingDir = 2;
            this.turnDir = 0;
            this.arcDirection = -1;
        } else {
            this.facingDir = 0;
            this.turnDir = 2;
            this.arcDirection = 1;
        }
        int k = MathUtils.atan2(i, j);
        this.imageIndex = frameForAngle(k);
        int midX = x1 + i / 2;
        int midY = y1 + j / 2;
        this.centerX = midX;
        this.centerY = midY;
        this.segmentCount = this.speed;
        this.arcXs = new int[this.segmentCount];
        this.arcYs = new int[this.segmentCount];
        // The sweep starts at 360 minus the endpoint angle k and moves in the direction given by
        // arcDirection.
        this.arcAngle = 360 - k;
        // Each step is 180 / count degrees (36, 18 or 12), so n points cover 180 degrees minus one
        // step. For example, 15 points span 168 degrees.
        this.angleStep = 180 / this.segmentCount;
        BattleActor obj = this;
        for (int idx = 0; idx < obj.arcXs.length; idx++) {
            int offX = MathUtils.abs(obj.halfDistance * MathUtils.cos(obj.arcAngle) / 1024);
            int offY = MathUtils.abs(obj.halfDistance * MathUtils.sin(obj.arcAngle) / 1024);

            // The quadrant checks set the signs of the offsets. Angles under 180 place the point
            // at a smaller y than the centre, and angles under 90 or from 270 up place it at a
            // larger x.
            if (obj.arcAngle < 90) {
                obj.arcXs[idx] = obj.centerX + offX;
                obj.arcYs[idx] = obj.centerY - offY;
            } else if (obj.arcAngle >= 90 && obj.arcAngle < 180) {
                obj.arcXs[idx] = obj.centerX - offX;
                obj.arcYs[idx] = obj.centerY - offY;
            } else if (obj.arcAngle >= 180 && obj.arcAngle < 270) {
                obj.arcXs[idx] = obj.centerX - offX;
                obj.arcYs[idx] = obj.centerY + offY;
            } else {
                obj.arcXs[idx] = obj.centerX + offX;
                obj.arcYs[idx] = obj.centerY + offY;
            }
            obj.arcAngle = MathUtils.normalizeAngle(obj.arcAngle + obj.angleStep * obj.arcDirection);
        }
    }

    /**
     * Places _a points evenly on a circle of radius _r around (_x, _y), starting at 360 degrees
     * and stepping by 360 / _a times arcDirection, with the same quadrant rule as initArc.
     * arcDirection comes from initArc; while it is 0, as in a new actor, every point lands at the
     * same angle.
     */
    public final void initRing(int _a, int _x, int _y, int _r) {
        int maxAngle;
        this.ringCenterX = _x;
        this.ringCenterY = _y;
        this.pointCount = _a;
        this.radius = _r;
        maxAngle = 360;
        this.ringAngle = maxAngle;
        this.ringAngleStep = maxAngle / this.pointCount;
        this.ringXs = new int[this.pointCount];
        this.ringYs = new int[this.pointCount];
        BattleActor obj = this;
        for (int k = 0; k < obj.ringXs.length; k++) {
            int offX = MathUtils.abs(obj.radius * MathUtils.cos(obj.ringAngle) / 1024);
            int offY = MathUtils.abs(obj.radius * MathUtils.sin(obj.ringAngle) / 1024);

            if (obj.ringAngle < 90) {
                obj.ringXs[k] = obj.ringCenterX + offX;
                obj.ringYs[k] = obj.ringCenterY - offY;
            } else if (obj.ringAngle >= 90 && obj.ringAngle < 180) {
                obj.ringXs[k] = obj.ringCenterX - offX;
                obj.ringYs[k] = obj.ringCenterY - offY;
            } else if (obj.ringAngle >= 180 && obj.ringAngle < 270) {
                obj.ringXs[k] = obj.ringCenterX - offX;
                obj.ringYs[k] = obj.ringCenterY + offY;
            } else {
                obj.ringXs[k] = obj.ringCenterX + offX;
                obj.ringYs[k] = obj.ringCenterY + offY;
            }
            obj.ringAngle = MathUtils.normalizeAngle(obj.ringAngle + obj.ringAngleStep * obj.arcDirection);
        }
    }

}
