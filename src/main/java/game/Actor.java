/*
 * Moves and animates a single effect or projectile using integer fixed-point math, with static
 * counterparts that apply the same motion rules to a Particle. Setup calls compute a velocity,
 * heading or point set toward a point or character: straight-line aiming, a half-circle arc, a
 * full orbit, or a jagged branching path. Per-tick calls then step the position and snap it onto
 * the destination. Almost every timed check compares the tick counter, which update advances,
 * against startStep or maxSteps, so a setup call must run before the per-tick calls that consume
 * its velocity, heading or point arrays.
 */
package game;

public class Actor {

    public int posX;
    public int posY;
    public int speedScale;
    public int velocityX;
    public int velocityY;
    /**
     * Frame counter advanced by update; drawing cadence, start delays and end-of-flight checks all
     * read it.
     */
    public int tick;
    public int deltaX;
    public int deltaY;
    public int lastNodeIndex;
    /**
     * Tick at which emitEffect and clampToPosition begin acting; drawSprite measures its frame
     * phase from it.
     */
    public int startStep;
    public int stepCount;
    /**
     * Tick limit for homing; steerToTarget sets tick to this value to mark the flight as finished.
     */
    public int maxSteps;
    /**
     * Last aimed-at point (lastTargetY is the target's vertical middle), reused by setSpeedTowards
     * when it is called with a null target.
     */
    public int lastTargetX;
    public int lastTargetY;
    /**
     * facingRight and facingLeft are always set as a pair, one 0 and the other 2, depending on
     * whether the destination lies left of the actor.
     */
    public int facingRight;
    public int facingLeft;
    public int retreatTicks;
    public int currentFrame;
    public int idleFrame;
    public int pathFrame;
    private int speed;
    public int heading;
    public int accelX;
    public int accelY;
    public int maxSpeed;
    public int offsetX;
    public int offsetY;
    public int depth;
    public int angle;
    public int turnCount;
    private int radius;
    public int speedLimit;
    private int chaseSteps;
    public int hitCount;
    public int missCount;
    public int homeX;
    public int lastSeenX;
    public int lastSeenY;
    public int dodgeCount;
    public int burstCount;
    public int strafeCount;
    public int driftX;
    public int driftY;
    /**
     * Position in units that advanceToNextTarget reads next; it increases by one per call.
     */
    public int targetIndex;
    private int centerX;
    public int centerY;
    private int startAngle;
    private int angleStep;
    private int segmentCount;
    /**
     * +1 or -1 sweep sign chosen by initRingPoints; initOrbit also multiplies its angle step by
     * it.
     */
    private int direction;
    public boolean isActive;
    int targetX;
    int targetY;
    /**
     * Arc points from initRingPoints, one per segment, in sweep order.
     */
    public int[] ringXs;
    public int[] ringYs;
    private int radiusY;
    private int orbitCenterX;
    private int orbitCenterY;
    private int angleCursor;
    private int angleDelta;
    private int pointCount;
    public boolean paused;
    public boolean frozen;
    public boolean wandering;
    public boolean needsReset;
    public boolean visible;
    public boolean alive;
    public int wanderCount;
    public int sightCount;
    /**
     * Orbit points from initOrbit, one per point of the circle.
     */
    public int[] orbitXs;
    public int[] orbitYs;
    public AnimatedSprite bodySprite;
    public AnimatedSprite headSprite;
    public AnimatedSprite tailSprite;
    /**
     * Main path nodes from buildPath, stored in thousandths of a pixel.
     */
    public ItemList pathNodes;
    /**
     * Side-branch points from buildPath; an entry with x of -1 separates one branch from the next.
     */
    public ItemList waypoints;
    /**
     * Hit entries; copyStateFrom updates them and advanceToNextTarget walks them as a target
     * sequence.
     */
    public ItemList units;
    public Character homeNode;
    private Character lastTarget;
    public Character currentTarget;
    public Character nextTarget;
    /**
     * Indexed by the 15-degree bucket computed in frameForAngle; its 24 entries cover buckets 0 to
     * 23.
     */
    private byte[] angleToFrameTable;
    /**
     * Indexed by facing (0 to 23) in drawSprite; the entry is multiplied by the step size to pick
     * a frame group.
     */
    public byte[] frameOffsetTable;
    /**
     * Indexed by facing in drawSprite; the entry goes to AnimatedSprite.draw as its fourth
     * argument.
     */
    public byte[] spriteFrameTable;
    public short spriteSize;
    byte[] xOffsetTable;
    byte[] yOffsetTable;
    byte[][] steeringTable;
    private int anchorX;
    private int anchorY;

    public Actor() {
        // Starts with no node index, empty lists and alive false; nothing is placed until a setup
        // method runs.
        lastNodeIndex = -1;
        alive = false;
        pathNodes = new ItemList((byte) 0);
        waypoints = new ItemList((byte) 0);
        units = new ItemList((byte) 0);
        angleToFrameTable = new byte[]{
                12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13}; // 角度到帧的映射
        frameOffsetTable = new byte[]{0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2};
        spriteFrameTable = new byte[]{2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2};
        xOffsetTable = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
        yOffsetTable = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
        steeringTable = new byte[][]{new byte[2], {0, 7}, {-12, 0}, {-12, 7}, {-7, 7}, {0, 7}, {-7, -5}, {0, -5}};
        wanderCount = 0;
        turnCount = 0;
        sightCount = 0;
        frozen = false;
    }

    // 加载特效图片 e_<index>
    public static Image loadEffectSprite(int index) {
        // A negative index means no effect sprite, so the caller gets null and nothing is loaded.
        if (index < 0) {
            return null;
        } else {
            // The image name is "e_" followed by the index, looked up under "/eff/" through the
            // tier-12 image cache.
            return ImageCache.loadNamedImage((byte) 12, "/eff/", new StringBuffer("e_").append(index).toString(), ImageCache.tier12Images).image;
        }
    }

    /**
     * Draws nothing in this class; subclasses may override it.
     */
    public void drawOverlay(Graphics2 g) {
    }

    /**
     * Draws nothing in this class; subclasses may override it.
     */
    public void drawWithMode(Graphics2 g, byte mode) {
    }

    public final void emitEffect(int effectId, int x, int y, int interval, int facing) {
        // Emits only once tick has reached startStep, and then only on frames where frameCounter
        // is a multiple of interval; with interval 3, every third frame. An interval of 0 throws
        // ArithmeticException from the modulo.
        if (tick >= startStep && GameScreen.frameCounter % interval == 0) {
            GameScreen2.addParticle(effectId, x, y, 1, facing);
        }
    }

    public void update() {
        // The only place tick advances, so every tick-based check elsewhere depends on update
        // being called each frame.
        tick++;
        posX += velocityX;
        posY += velocityY;
    }

    /**
     * For each source entry that resolves to a character, finds the first unit entry with the same
     * character id and copies amount, kind, values and effects into it. Source entries that have
     * no match in units are ignored.
     */
    public final void copyStateFrom(ItemList source) {
        for (int i = 0; i < source.size(); i++) {
            Hit hit = (Hit) source.get(i);
            Character character;
            if ((character = Hit.characterAt(source, i)) != null && hit != null) {
                for (int j = 0; j < units.size(); j++) {
                    Hit toCopy = (Hit) units.get(j);
                    Character other;
                    if ((other = Hit.characterAt(units, j)) != null && toCopy != null) {
                        if (character.id == other.id)
                        {
                            toCopy.amount = hit.amount;
                            toCopy.kind = hit.kind;
                            // New arrays are allocated, so the unit no longer shares the source's
                            // arrays; the SpellEffect elements themselves are copied by reference.
                            toCopy.values = new int[hit.values.length];
                            toCopy.effects = new SpellEffect[hit.effects.length];
                            for (int k = 0; k < toCopy.values.length; k++) {
                                toCopy.values[k] = hit.values[k];
                                toCopy.effects[k] = hit.effects[k];
                            }
                            // Stops after the first matching unit, so a duplicate id later in
                            // units keeps its old state.
                            break;
                        }
                    }
                }
            }
        }
    }

    public void onReset() {
    }

    /**
     * Angles above 15 and up to 345 map to bucket (angle - 15) / 15 + 1. For example, 100 gives 85
     * / 15 = 5, plus 1, so bucket 6, and 16 to 29 give bucket 1. Angles 0 to 15, angles above 345
     * and negative angles all yield frame 12.
     */
    public final int frameForAngle(int angle) {
        byte frame;
        if (angle > 15 && angle <= 345) {
            int index;
            if ((index = (angle - 15) / 15 + 1) > 24) {
                index = 24;
            }
            frame = this.angleToFrameTable[index];
        } else {
            frame = 12;
        }
        return frame;
    }

    /**
     * Picks a frame as step * frameOffsetTable[facing] + phase, where facing must be 0 to 23. For
     * a 3-frame sprite the step is 1 and the phase is 0, so the frame is just the facing's offset.
     * A null sprite draws nothing.
     */
    public final void drawSprite(Graphics2 g, AnimatedSprite sprite, int facing, int x, int y) {
        if (sprite != null) {
            int step;
            if ((step = sprite.frameCount / 3) <= 0) {
                step = 1;
            }
            int phase;
            // For sprites with more than 6 frames the phase follows elapsed time: 0 at first, 3
            // once tick / 3 exceeds startStep by more than 4, and 6 beyond 8, so the animation
            // advances one way and then holds.
            if (sprite.frameCount > 6) {
                step = 1;
                if (tick / 3 - startStep > 8) {
                    phase = 6;
                } else if (tick / 3 - startStep > 4) {
                    phase = 3;
                } else {
                    phase = 0;
                }
            } else if (sprite.frameCount > 3) {
                // For sprites with 4 to 6 frames, the phase alternates between 0 and 3 every three
                // ticks.
                phase = tick / 3 % 2 == 0 ? 0 : 3;
            } else {
                phase = tick % step;
            }
            int frame = step * this.frameOffsetTable[facing] + phase;
            // Sprites with fewer than 3 frames ignore facing and loop through all their frames,
            // one every three ticks.
            if (sprite.frameCount < 3) {
                frame = tick / 3 % sprite.frameCount;
            }
            sprite.draw(frame, x, y, this.spriteFrameTable[facing], 3, g);
        }
    }


    /**
     * Lays out a half circle whose diameter is the chord from start to end, centred on its
     * midpoint. For example, a chord of length 100 gives radius 50, hence speedScale 10, 10 points
     * and an angle step of 18, covering 180 degrees. It also sets speedScale, which initHeading
     * later uses for its speed.
     */
    public final void initRingPoints(int startX, int startY, int endX, int endY) {
        int dx = endX - startX;
        int dy = endY - startY;
        this.radius = Character.length(dx, dy) / 2;  // 半径是一半长度
        speedScale = 10;
        // Larger arcs get more, finer points: 15 points 12 degrees apart above radius 90, and 5
        // points 36 degrees apart below radius 40.
        if (math.abs(radius) > 90) {
            speedScale = 15;
        } else if (math.abs(radius) < 40) {
            speedScale = 5;
        }
        if (startX > endX) {
            facingRight = 2;
            facingLeft = 0;
            direction = -1;
        } else {
            facingRight = 0;
            facingLeft = 2;
            direction = 1;
        }
        int directionAngle = math.angleTo(dx, dy);
        currentFrame = frameForAngle(directionAngle);  // 角色的动画帧
        int midX = startX + dx / 2;
        int midY = startY + dy / 2;
        centerX = midX;
        centerY = midY;
        segmentCount = speedScale;
        // The start angle mirrors the chord's direction (360 minus it), so the first point lies at
        // one end of the diameter.
        startAngle = 360 - directionAngle;
        angleStep = 180 / segmentCount;
        ringXs = new int[segmentCount];
        ringYs = new int[segmentCount];
        // 沿半圆弧依次计算各点坐标
        Actor self = this;
        for (int k = 0; k < self.ringXs.length; k++) {
            // Sine and cosine are treated as fixed-point with 1024 as one. Only their magnitudes
            // are used, and the sign is reapplied by quadrant below.
            int ringDx = math.abs(self.radius * math.cos(self.startAngle) / 1024);
            int ringDy = math.abs(self.radius * math.sin(self.startAngle) / 1024);
            // y is subtracted for angles under 180, so angles 0 to 180 map to points above the
            // centre on screen.
            if (self.startAngle < 90) {
                self.ringXs[k] = self.centerX + ringDx;
                self.ringYs[k] = self.centerY - ringDy;
            } else if (self.startAngle >= 90 && self.startAngle < 180) {
                self.ringXs[k] = self.centerX - ringDx;
                self.ringYs[k] = self.centerY - ringDy;
            } else if (self.startAngle >= 180 && self.startAngle < 270) {
                self.ringXs[k] = self.centerX - ringDx;
                self.ringYs[k] = self.centerY + ringDy;
            } else {
                self.ringXs[k] = self.centerX + ringDx;
                self.ringYs[k] = self.centerY + ringDy;
            }
            // Steps by angleStep in the chosen direction and wraps through normalizeAngle, so a
            // start of 350 plus 18 continues at 8.
            self.startAngle = math.normalizeAngle(self.startAngle + self.angleStep * self.direction);
        }
    }

    /**
     * Builds a jagged path from start to end in thousandths of a pixel, with nodeCount = distance
     * / 15 + math.random(3). If nodeCount is 0, no nodes are added; if it is 1, only the start is
     * added. Otherwise the path ends at the end point, or earlier if the loop reaches within 25
     * pixels of it.
     */
    public final void buildPath(int startX, int startY, int endX, int endY, int spread) {
        // Spread is kept at 10 or more; branch angles use spread - 4 as the upper bound of their
        // range.
        if (spread < 10) {
            spread = 10;
        }

        int drift = 0;
        int nodeCount = Character.distance(startX, startY, endX, endY) / 15 + math.random(3);  // 路径节点数
        int parity = math.random(2);
        int baseAngle = math.angleTo(endX - startX, endY - startY);

        for (int index = 0; index < nodeCount; ++index) {
            Particle node = new Particle();
            // 第一个节点为起点
            if (index == 0) {
                node.x = startX * 1000;
                node.y = startY * 1000;
            } else {  // 其余的就是中间控制点
                Particle prevNode = (Particle) this.pathNodes.get(index - 1);
                int stepLength = 20 + math.randomOffset(10);  // 步长
                if (Character.distance(prevNode.x / 1000, prevNode.y / 1000, endX, endY) < 25 || index == nodeCount - 1) {
                    node.x = endX * 1000;
                    node.y = endY * 1000;
                    this.pathNodes.add(node);
                    return;
                }

                int nodeAngle;
                // drift is the running sum of the angle offsets. Once its size exceeds spread, the
                // next offset is forced back toward the base direction. For example, with spread
                // 20, offsets of -12 and -15 give a drift of -27, so the next offset must be
                // positive. Otherwise the side alternates by index parity.
                if (math.abs(drift) > spread) {
                    if (drift > 0) {
                        nodeAngle = baseAngle - math.randomRange(5, spread);
                    } else {
                        nodeAngle = baseAngle + math.randomRange(5, spread);
                    }
                } else if (index % 2 == parity) {
                    nodeAngle = baseAngle - math.randomRange(5, spread);
                } else {
                    nodeAngle = baseAngle + math.randomRange(5, spread);
                }

                drift += nodeAngle - baseAngle;
                int stepAngle = math.normalizeAngle(nodeAngle);
                // cos and sin are scaled by 1024 and positions by 1000, so a step length of 20
                // moves about 20 pixels.
                node.x = prevNode.x + math.cos(stepAngle) * stepLength;
                node.y = prevNode.y + math.sin(stepAngle) * stepLength;
                // When math.random(6) is below 5, the node is also pushed to waypoints as the root
                // of a side branch of 3 to 7 short segments.
                if (math.random(6) < 5) {
                    this.waypoints.add(node);
                    new Particle();
                    Particle lastPoint = node;
                    int branchCount = math.randomRange(3, 7);

                    for (int branch = 0; branch < branchCount; ++branch) {
                        int branchStep = 5 + math.randomOffset(3);  // 分支步长
                        int branchAngle;
                        if (branch % 2 == parity) {
                            branchAngle = stepAngle - math.randomRange(5, spread - 4);
                        } else {
                            branchAngle = stepAngle + math.randomRange(5, spread - 4);
                        }

                        int branchHeading = math.normalizeAngle(branchAngle);
                        Particle base = new Particle();
                        base.x = lastPoint.x + math.cos(branchHeading) * branchStep;
                        base.y = lastPoint.y + math.sin(branchHeading) * branchStep;
                        this.waypoints.add(base);
                        lastPoint = base;
                    }

                    // The last branch object is changed in place and appended a second time, so
                    // drawPath skips every segment touching it, which keeps this branch apart from
                    // the next branch root.
                    lastPoint.x = -1;  // 用 -1 标记分支结束
                    this.waypoints.add(lastPoint);
                }
            }

            this.pathNodes.add(node);
        }

    }

    public final void drawPath(Graphics2 g, int color) {
        // Draws only when tick mod 5 is 0, 1 or 3, so the path shows on three of every five ticks.
        if (this.tick % 5 < 2 || this.tick % 5 == 3) {
            int i;
            for (i = 1; i < this.pathNodes.size(); ++i) {
                Particle spriteIndex = (Particle) this.pathNodes.get(i - 1);
                Particle direction = (Particle) this.pathNodes.get(i);
                g.setColor(color);
                // Each main segment is four rows thick: the outer rows (y - 1 and y + 2) in the
                // given color and the inner two in color -1.
                g.drawLine(spriteIndex.x / 1000, spriteIndex.y / 1000 - 1, direction.x / 1000, direction.y / 1000 - 1);
                g.drawLine(spriteIndex.x / 1000, spriteIndex.y / 1000 + 2, direction.x / 1000, direction.y / 1000 + 2);
                g.setColor(-1);
                g.drawLine(spriteIndex.x / 1000, spriteIndex.y / 1000, direction.x / 1000, direction.y / 1000);
                g.drawLine(spriteIndex.x / 1000, spriteIndex.y / 1000 + 1, direction.x / 1000, direction.y / 1000 + 1);
            }
            for (i = 1; i < this.waypoints.size(); ++i)
            {
                Particle statePoint = (Particle) this.waypoints.get(i - 1);
                Particle ret;
                // Waypoint segments are two rows thick in the given color; any pair that touches
                // the -1 x marker is skipped.
                if ((ret = (Particle) this.waypoints.get(i)).x != -1 && statePoint.x != -1) {
                    g.setColor(color);
                    g.drawLine(statePoint.x / 1000, statePoint.y / 1000, ret.x / 1000, ret.y / 1000);
                    g.drawLine(statePoint.x / 1000, statePoint.y / 1000 + 1, ret.x / 1000, ret.y / 1000 + 1);
                }
            }
        }
    }

    /**
     * Chooses a starting heading: a random axis direction (0, 90, 180 or 270), or otherwise 0 for
     * side 0 and 180 for the other side. It then resets velocity and the chase counter and derives
     * deltaX and deltaY. node is read only when randomAngle is false.
     */
    public final void initHeading(boolean randomAngle, Character node) {
        if (randomAngle) {  // 随机一个角度
            switch (math.random(4)) {
                case 0:
                    this.angle = 90;
                    break;
                case 1:
                    this.angle = 270;
                    break;
                case 2:
                    this.angle = 180;
                    break;
                case 3:
                    this.angle = 0;
                default:
                    break;
            }
        } else if (node.side == 0) {
            this.angle = 0;
        } else {
            this.angle = 180;
        }

        // The speed is 256 times speedScale, narrowed to a short. speedScale 10 gives 2560, while
        // speedScale 128 or more wraps negative (256 * 128 = 32768 becomes -32768).
        this.speed = (short) (256 * this.speedScale);
        this.velocityX = 0;
        this.velocityY = 0;
        this.chaseSteps = 0;
        // Fixed-point step along the heading. If math.cos(0) is 1024, as the >> 10 scaling
        // implies, a speed of 2560 at angle 0 gives a deltaX of 2560.
        this.deltaX = this.speed * math.cos(this.angle) >> 10;
        this.deltaY = this.speed * math.sin(this.angle) >> 10;
    }


    /**
     * Particle counterpart of initHeading. Direction 0 to 3 maps to 90, 270, 180 and 0; any other
     * direction leaves the angle unchanged. A null particle is ignored.
     */
    public static void setHeadingAngle(boolean randomAngle, int direction, Particle particle) {
        if (particle != null) {
            if (randomAngle) {  // 随机一个角度
                switch (math.random(4)) {
                    case 0:
                        particle.angle = 90;
                        break;
                    case 1:
                        particle.angle = 270;
                        break;
                    case 2:
                        particle.angle = 180;
                        break;
                    case 3:
                        particle.angle = 0;
                    default:
                        break;
                }
            } else {
                switch (direction) {
                    case 0:
                        particle.angle = 90;
                        break;
                    case 1:
                        particle.angle = 270;
                        break;
                    case 2:
                        particle.angle = 180;
                        break;
                    case 3:
                        particle.angle = 0;
                    default:
                        break;
                }
            }

            particle.speed = (short) (256 * particle.speedScale);
            particle.velocityX = 0;
            particle.velocityY = 0;
            particle.chaseSteps = 0;
            particle.deltaX = particle.speed * math.cos(particle.angle) >> 10;
        }
    }


    /**
     * Homing flight toward the current target's vertical middle, starting at startTick. It sets
     * tick to maxSteps to finish when the target is missing, dead or untargetable, when time has
     * run out, when the actor comes within 10 pixels on both axes, or when chaseSteps exceeds
     * maxSteps.
     */
    public final void steerToTarget(int startTick) {
        if (this.tick >= startTick) {
            if (this.currentTarget != null && !this.currentTarget.dead && this.tick < this.maxSteps && !this.currentTarget.untargetable) {
                int dx = this.currentTarget.posX - this.posX;
                int dy = this.currentTarget.posY - this.currentTarget.height / 2 - this.posY;
                ++this.chaseSteps;
                if (math.abs(dx) < 10 && math.abs(dy) < 10 || this.chaseSteps > this.maxSteps) {
                    this.tick = this.maxSteps;  // 直接结束
                    return;
                }

                int targetAngle;
                // The heading is adjusted only when the target is within 90 degrees of it, or
                // farther than 64 pixels (4096 squared); a close target behind the actor leaves
                // the heading unchanged.
                if (Math.abs((targetAngle = math.angleTo(dx, dy)) - this.angle) < 90 || dx * dx + dy * dy > 4096) {
                    if (Math.abs(targetAngle - this.angle) < 15) {
                        this.angle = targetAngle;
                    } else if ((targetAngle - this.angle < 0 || targetAngle - this.angle >= 180) && targetAngle - this.angle >= -180) {
                        this.angle = math.normalizeAngle(this.angle - 15);
                    } else {
                        this.angle = math.normalizeAngle(this.angle + 15);
                    }
                }

                // After two thirds of maxSteps, speed grows by 3096 per tick until it reaches at
                // least 8192.
                if (this.tick > (this.maxSteps << 1) / 3 && this.speed < 8192) {
                    this.speed += 3096;
                }

                this.deltaX = this.speed * math.cos(this.angle) >> 10;
                this.deltaY = this.speed * math.sin(this.angle) >> 10;
                // The raw distance is added to the fixed-point step before shifting by 10. For
                // example, dx 200 and deltaX 2560 give (200 + 2560) >> 10 = 2 pixels.
                int deltaX = dx + this.deltaX >> 10;
                this.posX += deltaX;
                int deltaY = dy + this.deltaY >> 10;
                this.posY += deltaY;
            } else {
                this.tick = this.maxSteps;  // 直接结束
            }
        }
    }

    /**
     * Particle counterpart of steerToTarget with the same end conditions, turn limit, speed-up and
     * movement; its branch order differs, but every angle difference turns the same way.
     */
    public static void steerEntity(int startTick, Character node, Particle particle) {
        if (particle != null) {
            if (particle.tick >= startTick) {
                if (node != null && !node.dead && particle.tick < particle.maxSteps && !node.untargetable) {
                    int dx = node.posX - particle.x;
                    int dy = node.posY - node.height / 2 - particle.y;
                    // 每步最多转动15度，逐渐朝向目标
                    particle.chaseSteps++;
                    if ((math.abs(dx) < 10 && math.abs(dy) < 10) || particle.chaseSteps > particle.maxSteps) {
                        particle.tick = particle.maxSteps;
                        return;
                    }
                    int targetAngle;
                    if (Math.abs((targetAngle = math.angleTo(dx, dy)) - particle.angle) < 90 || (dx * dx) + (dy * dy) > 4096) {
                        if (Math.abs(targetAngle - particle.angle) < 15) {
                            particle.angle = targetAngle;
                        } else if (targetAngle - particle.angle >= 0 && targetAngle - particle.angle < 180) {
                            particle.angle = math.normalizeAngle(particle.angle + 15);
                        } else if (targetAngle - particle.angle < -180) {
                            particle.angle = math.normalizeAngle(particle.angle + 15);
                        } else {
                            particle.angle = math.normalizeAngle(particle.angle - 15);
                        }
                    }

                    if (particle.tick > (particle.maxSteps << 1) / 3 && particle.speed < 8192) {
                        particle.speed += 3096;
                    }
                    particle.deltaX = (particle.speed * math.cos(particle.angle)) >> 10;
                    particle.deltaY = (particle.speed * math.sin(particle.angle)) >> 10;
                    int moveX = (dx + particle.deltaX) >> 10;
                    particle.x += moveX;
                    int moveY = (dy + particle.deltaY) >> 10;
                    particle.y += moveY;
                } else {
                    particle.tick = particle.maxSteps;
                }
            }
        }
    }


    /**
     * Before startTick it only faces the actor by its home side, so homeNode must be set.
     * Afterwards it shows idleFrame and steps each axis by its velocity, snapping onto the target
     * coordinate once the remaining gap is smaller than one step.
     */
    public final void pursueOrRetreat(int targetX, int targetY, int startTick, int effectId) {
        if (tick < startTick) {
            if (this.homeNode.side == 0) {
                this.currentFrame = frameForAngle(0);
                return;
            }
            this.currentFrame = frameForAngle(180);
            return;
        }
        this.currentFrame = this.idleFrame;
        if (math.abs(this.posX - targetX) < math.abs(velocityX)) {
            this.posX = targetX;
            velocityX = 0;
        } else {
            this.posX += velocityX;
        }

        if (math.abs(this.posY - targetY) < math.abs(velocityY)) {
            this.posY = targetY;
            velocityY = 0;
        } else {
            this.posY += velocityY;
        }
        // The arrival check uses speedScale as its tolerance on both axes, and a negative effectId
        // disables it. With a current target, the effect and onReset repeat on every tick spent in
        // range. Without one, needsReset lets the effect fire once until the flag is set again.
        if (math.abs(this.posX - targetX) < math.abs(speedScale) && math.abs(this.posY - targetY) < math.abs(speedScale) && effectId >= 0) {
            if (this.currentTarget != null) {
                GameScreen2.addParticle(effectId, this.currentTarget.posX, this.currentTarget.posY - this.currentTarget.height / 2, 0, 0);
                this.onReset();  // 到达目标之后
            } else if (needsReset) {
                needsReset = false;
                GameScreen2.addParticle(effectId, this.posX, this.posY, 0, 0);
            }
        }

    }


    /**
     * Particle stepper: a tick below -1 only sets the frame from the home side. Otherwise the
     * frame resets to 0 and each axis moves by its velocity. The x axis snaps to finalState and y
     * snaps to targetY when the remaining gap is smaller than one step.
     */
    public final void moveEntity(int finalState, Particle node) {
        if (node != null) {
            if (node.tick < -1) {
                if (homeNode.side == 0) {
                    node.frame = frameForAngle(0);
                } else {
                    node.frame = frameForAngle(180);
                }
            } else {
                node.frame = 0;
                if (math.abs(node.x - node.targetX) < math.abs(node.velocityX)) {
                    node.x = finalState;
                    node.velocityX = 0;
                } else {
                    node.x += node.velocityX;
                }
                if (math.abs(node.y - node.targetY) < math.abs(node.velocityY)) {
                    node.y = node.targetY;
                    node.velocityY = 0;
                    return;
                }
                node.y += node.velocityY;
            }
        }
    }


    /**
     * Moves toward the given point from startStep on, snapping when velocity is zero or the gap is
     * smaller than one step. For example, posX 100, velocityX 7 and finalX 110 step to 107, then
     * the gap of 3 snaps to 110.
     */
    public final void clampToPosition(int finalX, int finalY) {
        if (this.tick >= this.startStep) {
            if (math.abs(this.velocityX) > 0 && math.abs(this.posX - finalX) >= math.abs(this.velocityX)) {
                this.posX += this.velocityX;
            } else {
                this.posX = finalX;
                this.velocityX = 0;
            }
            if (math.abs(this.velocityY) > 0 && math.abs(this.posY - finalY) >= math.abs(this.velocityY)) {
                this.posY += this.velocityY;
            } else {
                this.posY = finalY;
                this.velocityY = 0;
            }
        }
    }


    /**
     * speed means pixels per tick here. The tick count is length / speed with a minimum of 1, and
     * each velocity is its distance divided by that count. A speed of 0 throws
     * ArithmeticException. It also sets currentFrame and idleFrame from the travel angle, which
     * pursueOrRetreat later displays.
     */
    public final void setSpeedTowards(int speed, Character target) {
        this.speedScale = speed;
        int dx;
        int dy;
        if (target != null) {
            dx = target.posX - this.posX;
            dy = target.posY - target.height / 2 - this.posY;
            lastTargetX = target.posX;
            this.lastTargetY = target.posY - target.height / 2;
        } else {
            dx = lastTargetX - this.posX;
            dy = this.lastTargetY - this.posY;
        }
        if (this.posX > lastTargetX) {
            this.facingRight = 2;
            this.facingLeft = 0;
        } else {
            this.facingRight = 0;
            this.facingLeft = 2;
        }

        this.currentFrame = this.frameForAngle(math.angleTo(dx, dy));
        this.idleFrame = this.currentFrame;
        int i;
        int tick;
        if ((tick = Character.length(dx, i = dy) / this.speedScale) == 0) {
            tick = 1;
        }

        int _velocityX = dx / tick;  // tick等于0的时候已经取1
        int _velocityY = i / tick;
        // A quotient of 0 becomes -1 or 1 so the axis still moves, and the clamp below limits it
        // to the actual distance. For example, dx 100, dy 0 and speed 10 give 10 ticks and
        // velocityY 0; that becomes 1, then is clamped back to 0.
        if (_velocityX == 0 && dx < tick) {
            if (dx < 0) {
                _velocityX = -1;
            } else {
                _velocityX = 1;
            }
        }
        if (_velocityY == 0 && i < tick) {
            if (i < 0) {
                _velocityY = -1;
            } else {
                _velocityY = 1;
            }
        }

        if (math.abs(_velocityX) > math.abs(dx)) {
            _velocityX = dx;
        }

        if (math.abs(_velocityY) > math.abs(i)) {
            _velocityY = i;
        }

        this.velocityX = _velocityX;
        this.velocityY = _velocityY;
    }


    /**
     * Particle version of setSpeedTowards. It also stores the tick count in node.maxSteps and the
     * speed in travelSpeed, and updates node.frame only when updateFrame is true.
     */
    public final Particle aimEntityAt(int speed, Character target, boolean updateFrame, Particle node) {
        int dx;
        int dy;

        if (target != null) {
            dx = target.posX - node.x;
            dy = target.posY - target.height / 2 - node.y;
            node.targetX = target.posX;
            node.targetY = target.posY - target.height / 2;
        } else {
            dx = node.targetX - node.x;
            dy = node.targetY - node.y;
        }

        if (node.x > node.targetX) {
            node.facing = 2;
        } else {
            node.facing = 0;
        }

        if (updateFrame) {
            node.frame = frameForAngle(math.angleTo(dx, dy));
        }

        int lastY = dy;
        int lastX = dx;
        // A zero distance on an axis is replaced by 1 before dividing, so that axis moves 1 unit
        // only when the duration is 1; otherwise 1 / duration is 0.
        if (dy == 0) {
            lastY = 1;
        }
        if (dx == 0) {
            lastX = 1;
        }
        int duration;
        if ((duration = Character.length(lastX, lastY) / speed) == 0) {
            duration = 1;
        }
        int vx = lastX / duration;
        int vy = lastY / duration;
        if (math.abs(vx) > math.abs(lastX)) {
            vx = lastX;
        }
        if (math.abs(vy) > math.abs(lastY)) {
            vy = lastY;
        }
        if (node != null) {
            node.velocityX = vx;
            node.velocityY = vy;
            node.maxSteps = duration;
            node.travelSpeed = speed;
        } else {
            this.maxSteps = duration;
            this.velocityX = vx;
            this.velocityY = vy;
        }
        return node;

    }


    /**
     * speed here is a divisor, the number of ticks to cover the distance, not pixels per tick. A
     * zero distance on an axis is replaced by 1, and a speed of 0 throws ArithmeticException.
     */
    public final void setVelocityTo(int speed, int finalX, int finalY) {
        int dx = finalX - this.posX;
        int dy = finalY - this.posY;
        int vx, vy;
        if (this.posX > finalX) {
            this.facingRight = 2;
            this.facingLeft = 0;
        } else {
            this.facingRight = 0;
            this.facingLeft = 2;
        }
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        vx = dx / speed;
        vy = dy / speed;
        if (math.abs(vx) > math.abs(dx)) {
            vx = dx;
        }
        if (math.abs(vy) > math.abs(dy)) {
            vy = dy;
        }
        // The vertical velocity is raised to at least 10. For example, dx 90, dy -40 and speed 4
        // give velocityX 22 and velocityY 10.
        if (vy < 10) {
            vy = 10;
        }
        this.velocityX = vx;
        this.velocityY = vy;

    }

    public final void drawIndicators(Graphics2 g, AnimatedSprite sprite, int strength, int range, AnimatedSprite topSprite) {
        // The anchor is taken from the first two arguments on the first call and kept while both
        // coordinates are nonzero; if either is 0, it is captured again on each call.
        if (this.anchorX == 0 || this.anchorY == 0) {
            this.anchorX = strength;
            this.anchorY = range;
        }

        if (this.tick % 3 == 0) {
            // On every third tick, draws range / frameHeight + 1 copies stacked upward from the
            // anchor. The top sprite animates at the anchor on iteration range / frameHeight - 1,
            // so it is never drawn when range is less than one frame height.
            for (int i = 0; i < range / sprite.frameHeight + 1; ++i) {
                sprite.draw(0, this.anchorX, this.anchorY - sprite.frameHeight / 2 - sprite.frameHeight * i, 0, 3, g);
                if (topSprite != null && i == range / sprite.frameHeight - 1) {
                    topSprite.draw(this.tick / 2 % topSprite.frameCount, this.anchorX, this.anchorY, 0, 33, g);
                }
            }
        }

        if (this.tick % 7 == 0) {
            AudioPlayer.playSound();
        }

        // Fires only on exactly tick 10, and only if the anchor lies inside the screen's hit area.
        if (this.tick == 10 && GameScreen.hitArea.contains(this.anchorX, this.anchorY)) {
            GameScreen2.addParticle(29, this.anchorX, this.anchorY, 0, this.facingRight);
        }

    }

    /**
     * Aims at the character of units[targetIndex]; the index must be below units.size(). The first
     * call, at index 0, records homeNode as lastTarget. Each later call sets pathFrame from the
     * side of the character recorded by the previous call, then records the preceding unit's
     * character.
     */
    public final void advanceToNextTarget(int speed) {
        Hit hit = (Hit) this.units.get(this.targetIndex);
        Character finalTarget = Character.find(hit.groupId, hit.memberId);
        this.setSpeedTowards(speed, finalTarget);
        if (this.targetIndex == 0) {
            if (this.homeNode.side == 0) {
                this.pathFrame = this.frameForAngle(0);
            } else {
                this.pathFrame = this.frameForAngle(180);
            }
            this.lastTarget = this.homeNode;
        } else {
            if (this.lastTarget.side == 0) {
                this.pathFrame = this.frameForAngle(0);
            } else {
                this.pathFrame = this.frameForAngle(180);
            }
            Hit hit2 = (Hit) this.units.get(this.targetIndex - 1);
            this.lastTarget = Character.find(hit2.groupId, hit2.memberId);
        }

        this.currentTarget = finalTarget;
        ++this.targetIndex;
    }

    /**
     * Places count points evenly around a full circle, starting at 360 and stepping 360 / count,
     * so count 8 gives 45 degrees apart. The step is multiplied by direction, which only
     * initRingPoints sets, and a count of 0 throws ArithmeticException.
     */
    public final void initOrbit(int count, int centerX, int centerY, int radius) {
        this.orbitCenterX = centerX;
        this.orbitCenterY = centerY;
        this.pointCount = count;
        this.radiusY = radius;
        this.angleCursor = 360;
        this.angleDelta = 360 / this.pointCount;
        this.orbitXs = new int[this.pointCount];
        this.orbitYs = new int[this.pointCount];
        Actor self = this;
        for (int i = 0; i < self.orbitXs.length; i++) {
            int ringDx = math.abs(self.radiusY * math.cos(self.angleCursor) / 1024);
            int ringDy = math.abs(self.radiusY * math.sin(self.angleCursor) / 1024);
            // Same quadrant sign rule as the arc: y is subtracted for angles under 180.
            if (self.angleCursor < 90) {
                self.orbitXs[i] = self.orbitCenterX + ringDx;
                self.orbitYs[i] = self.orbitCenterY - ringDy;
            } else if (self.angleCursor >= 90 && self.angleCursor < 180) {
                self.orbitXs[i] = self.orbitCenterX - ringDx;
                self.orbitYs[i] = self.orbitCenterY - ringDy;
            } else if (self.angleCursor >= 180 && self.angleCursor < 270) {
                self.orbitXs[i] = self.orbitCenterX - ringDx;
                self.orbitYs[i] = self.orbitCenterY + ringDy;
            } else {
                self.orbitXs[i] = self.orbitCenterX + ringDx;
                self.orbitYs[i] = self.orbitCenterY + ringDy;
            }
            self.angleCursor = math.normalizeAngle(self.angleCursor + self.angleDelta * self.direction);
        }
    }
}
