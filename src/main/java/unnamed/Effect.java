/*
 * Holds the state of one animated combat effect, along with helpers that move it or an Enemy2
 * toward a target. Straight stepping works by setting a per-tick velocity (lockOn, aimAt,
 * setVelocity) and then advancing by it (tick, moveTo, followTarget, updateEntity); turn-limited
 * homing pairs initHeading with chase, or setAngle with homeTo. buildPath and drawPath build and
 * draw a jagged trail, while setOrbit and initRing precompute half-circle and ring points. The
 * shared tick counter drives movement, drawing and spawning, and is compared with startTick,
 * timeout and fixed periods. selectTarget walks the Attack entries in segments in order through
 * segmentIndex, and syncSegments refreshes their values.
 */
package unnamed;

public class Effect
{
    public int targetIndex = -1;
    public int score = 0;
    public int timeout;
    public int startTick;
    public int posX;
    public int posY;
    public int heading;
    public int lastTargetX;
    public int lastTargetY;
    public int facing;
    public int facingOffset;
    public int speedBoost;
    public int tick;
    public int sprite;
    public int baseSprite;
    public int pathSprite;
    public int velocityX;
    public int velocityY;
    public int speed;
    public int rotation;
    public int scale;
    public int elapsed;
    public int accel;
    public int xOffset;
    public int yOffset;
    public int depth;
    public int dirX;
    public int dirY;
    public int currentAngle;
    private int arcRadius;
    public int hitCount;
    public int pauseTicks = 0;
    public Entity target;
    private Entity previousTarget;
    public Entity currentTarget;
    public Entity nextTarget;
    public boolean isDead;
    public boolean isAlive = false;
    public boolean isVisible;
    public boolean hasFocus;
    public boolean isPaused;
    public boolean isActive = false;
    public SpriteSheet headSprite;
    public SpriteSheet bodySprite;
    public SpriteSheet tailSprite;

    /**
     * Main path points from buildPath, stored as Enemy2 objects whose x and y are pixel
     * coordinates times 1000; drawPath divides by 1000 again.
     */
    public ObjectList trail = new ObjectList((byte) 0);
    /**
     * Side-branch points from buildPath in the same scaled units; each branch ends with an entry
     * whose x is -1, and drawPath skips any pair that touches one.
     */
    public ObjectList pathPoints = new ObjectList((byte) 0);
    /**
     * Attack entries that selectTarget visits in order through segmentIndex and that syncSegments
     * updates in place.
     */
    public ObjectList segments = new ObjectList((byte) 0);

    /**
     * Indexed by frameIndexFor with a step derived from an angle.
     */
    private byte[] sineTable = new byte[]
            {
                    12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22,
                    21, 20, 19, 18, 17, 16, 15, 14, 13
            };
    /**
     * Indexed by the frame from frameIndexFor; drawSprite multiplies the entry by its per-row
     * offset to choose a sprite frame.
     */
    public byte[] frameIndexTable = new byte[]
            {
                    0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2,
                    1, 1, 2, 0, 0, 2, 1, 1, 2
            };
    /**
     * Passed by drawSprite to SpriteSheet.draw as the fourth argument, for the same frame index.
     */
    public byte[] frameSequence = new byte[]
            {
                    2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0,
                    0, 0, 7, 6, 6, 6, 6, 6, 2
            };
    public short halfWidth;
    /**
     * Steps taken by chase since initHeading cleared it; once it passes timeout, chase ends the
     * effect.
     */
    private int lastTick = 0;
    /**
     * speed times 256, set by initHeading or setAngle and raised by chase or homeTo while below
     * 8192; multiplied by a cosine and shifted right by 10 to give the heading vector.
     */
    private int scaledSpeed;
    public int spawnX;
    public int spawnY;
    public int lastSeenX;
    public int hitTimer = 0;
    public int missCount = 0;
    public int stepX;
    public int stepY;
    public int stepIndex;
    public int stepCount;
    public int spawnCount;
    byte[] xStepTable = new byte[]{0, 0, 5, 5, 3, 3, 6, 6};
    byte[] yStepTable = new byte[]{2, 2, 4, 4, 1, 1, 7, 7};
    byte[][] directionTable =
            {
                    new byte[2],
                    {
                            0, 7
                    },
                    {
                            -12, 0
                    },
                    {
                            -12, 7
                    },
                    {
                            -7, 7
                    },
                    {
                            0, 7
                    },
                    {
                            -7, -5
                    },
                    {
                            0, -5
                    }
            };
    /**
     * Anchor used by drawFocus, captured on the first call where either coordinate is still zero.
     */
    private int focusX;
    private int focusY;
    public int cycle;
    int deltaX;
    int deltaY;
    public int segmentIndex;
    private int centerX;
    public int centerY;
    private int startAngle;
    private int angleStep;
    private int pointCount;
    /**
     * Set to -1 or +1 by setOrbit; it gives the sign of the angle advance in both setOrbit and
     * initRing, and stays 0 until setOrbit runs.
     */
    private int direction;
    /**
     * Half-circle points from setOrbit, pointCount entries each.
     */
    public int[] xPoints;
    public int[] yPoints;
    private int ringRadius;
    private int originX;
    private int originY;
    private int ringAngle;
    private int ringAngleStep;
    private int ringCount;
    /**
     * Ring points from initRing, ringCount entries each.
     */
    public int[] xCoords;
    public int[] yCoords;
    public boolean isFinished;

    /**
     * Returns null for a negative index; otherwise fetches from ImageCache the image named "e_"
     * plus the index under "/eff/", so index 7 asks for "e_7".
     */
    public static Image loadEffect(int index)
    {
        if (index < 0)
        {
            return null;
        }
        return ImageCache.getImage(
                (byte) 12, "/eff/", new StringBuffer("e_").append(index)
                        .toString(), ImageCache.iconImages).image;
    }

    /**
     * Does nothing here; it is public and not final, so a subclass can override it.
     */
    public void draw(Graphics2 g)
    {
    }

    public void drawLayer(Graphics2 g, byte bLayer)
    {
    }

    /**
     * Spawns nothing before startTick; after that it spawns one effect each time the global frame
     * counter is a multiple of interval, so interval 4 spawns on every fourth frame. interval must
     * not be zero, because int modulo by zero throws ArithmeticException.
     */
    public final void spawnEffect(int sprite, int posX, int posY, int interval, int offset)
    {
        if (tick < startTick)
        {
            return;
        }
        if (GameScreen.frameCounter % interval == 0)
        {
            EffectSpawner.spawnEffect(sprite, posX, posY, 1, offset);
        }
    }

    /**
     * Advances the frame counter and moves by one velocity step; the velocity setters below supply
     * the step this uses.
     */
    public void tick()
    {
        tick++;
        posX += velocityX;
        posY += velocityY;
    }

    /**
     * For each non-null Attack in list whose Attack.at entity exists, finds the first entry in
     * segments with the same entity uid and copies damage, delay, powers and spells into it;
     * unmatched entries are left as they were.
     */
    public final void syncSegments(ObjectList list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            Attack seg = (Attack) list.get(i);
            Entity ent;
            Entity other;
            if ((ent = Attack.at(list, i)) != null && seg != null)
            {
                for (int j = 0; j < segments.size(); j++)
                {
                    Attack target = (Attack) segments.get(j);
                    if ((other = Attack.at(segments, j)) != null && target != null && ent.uid == other.uid)
                    {
                        target.damage = seg.damage;
                        target.delay = seg.delay;
                        // New arrays are built, so later writes to seg's arrays do not reach
                        // target; the SpellEffect objects themselves are shared by reference.
                        target.powers = new int[seg.powers.length];
                        target.spells = new SpellEffect[seg.spells.length];
                        for (int k = 0; k < target.powers.length; k++)
                        {
                            target.powers[k] = seg.powers[k];
                            target.spells[k] = seg.spells[k];
                        }
                        // Stops at the first uid match, so a later segment with the same uid keeps
                        // its old values.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empty here and overridable; followTarget calls it right after spawning the hit effect on a
     * target.
     */
    public void reset()
    {}

    /**
     * Angles in (15, 345] map to step (angle - 15) / 15 + 1, which indexes sineTable; 50 gives 35
     * / 15 + 1 = 3, and 345 gives 22 + 1 = 23.
     */
    public final int frameIndexFor(int angle)
    {
        byte idx = 0;
        if (angle > 15 && angle <= 345)
        {
            int step = (angle - 15) / 15 + 1;
            if (step > 24)
            {
                step = 24;
            }
            idx = sineTable[step];
        }
        else
        {
            // Covers the band around 0 degrees: angles of 15 or less, including negative ones, and
            // angles above 345.
            idx = 12;
        }
        return (int) idx;
    }

    /**
     * Draws nothing for a null sheet; otherwise it builds the frame from a row offset (frameCount
     * / 3, at least 1) times the frameIndexTable entry, plus a tick-driven column o.
     */
    public final void drawSprite(Graphics2 g, SpriteSheet sp, int frame, int x, int y)
    {
        if (sp == null)
        {
            return;
        }
        int offset;
        if ((offset = sp.frameCount / 3) <= 0)
        {
            offset = 1;
        }
        int o = 0;
        // Sheets with more than 6 frames use offset 1 and step o from 0 to 3 to 6 as tick / 3 -
        // startTick passes 4 and then 8; with tick 30 and startTick 2 the value is 8, so o is 3.
        if (sp.frameCount > 6)
        {
            o = 0;
            offset = 1;
            if (tick / 3 - startTick > 8)
            {
                o = 6;
            }
            else if (tick / 3 - startTick > 4)
            {
                o = 3;
            }
        }
        else if (sp.frameCount > 3)
        {
            // Sheets with 4 to 6 frames alternate o between 0 and 3 every three ticks.
            o = tick / 3 % 2 == 0 ? 0 : 3;
        }
        else
        {
            // With 3 or fewer frames, offset is at most 1, so o is 0.
            o = tick % offset;
        }
        int fi = offset * frameIndexTable[frame] + o;
        // Sheets with fewer than 3 frames ignore the direction and cycle through every frame every
        // three ticks; a frame count of 0 would make this modulo throw.
        if (sp.frameCount < 3)
        {
            fi = tick / 3 % sp.frameCount;
        }
        sp.draw(fi, x, y, frameSequence[frame], 3, g);
    }

    /**
     * Builds a jagged line from (x1, y1) to (x2, y2) in trail and side branches in pathPoints,
     * with every point kept in units of 1/1000 pixel; maxTurning is raised to at least 10.
     */
    public final void buildPath(int x1, int y1, int x2, int y2, int maxTurning)
    {
        int turning = 0;
        if (maxTurning < 10)
        {
            maxTurning = 10;
        }
        int dir = 0;
        // About one main point per 15 pixels of distance, plus a small random extra.
        int steps = Entity.distance(x1, y1, x2, y2) / 15 +
                MathUtil.randomInt(3);
        int turnSign = MathUtil.randomInt(2);
        // dir is never updated, so every segment turns relative to the straight line toward the
        // goal rather than relative to the previous segment.
        dir = MathUtil.angleOf(x2 - x1, y2 - y1);
        for (int i = 0; i < steps; i++)
        {
            Enemy2 exp = new Enemy2();
            Enemy2 prev2;
            if (i == 0)
            {
                prev2 = exp;
                prev2.x = x1 * 1000;
                prev2.y = y1 * 1000;
            }
            else
            {
                prev2 = (Enemy2) trail.get(i - 1);
                int step = 20 + MathUtil.randomBelow(10);
                // Ends the path once the previous point is within 25 pixels of the goal, or on the
                // final step, and puts the last point exactly on the goal; the break skips the add
                // at the end of the loop, so the point is added only once.
                if (Entity.distance(prev2.x / 1000, prev2.y / 1000, x2, y2) < 25 ||
                        i == steps - 1)
                {
                    exp.x = x2 * 1000;
                    exp.y = y2 * 1000;
                    trail.add(exp);
                    break;
                }
                int newDir;
                // When the accumulated deviation exceeds maxTurning, the segment turns back toward
                // the line; otherwise the side alternates by index parity against the random
                // turnSign.
                if (MathUtil.abs(turning) > maxTurning)
                {
                    if (turning > 0)
                    {
                        newDir = dir - MathUtil.randomBetween(5, maxTurning);
                    }
                    else
                    {
                        newDir = dir + MathUtil.randomBetween(5, maxTurning);
                    }
                }
                else if (i % 2 == turnSign)
                {
                    newDir = dir - MathUtil.randomBetween(5, maxTurning);
                }
                else
                {
                    newDir = dir + MathUtil.randomBetween(5, maxTurning);
                }
                turning += newDir - dir;
                int segmentDir = MathUtil.normalizeAngle(newDir);
                // cos and sin are treated as scaled by 1024 throughout this class, so cos times a
                // step of 20 in 1/1000-pixel units moves the point roughly 20 pixels.
                exp.x = prev2.x + MathUtil.cos(segmentDir) * step;
                exp.y = prev2.y + MathUtil.sin(segmentDir) * step;
                // Most segments start a side branch from the new point, made of randomBetween(3,
                // 7) short pieces of 5 or a little more, which wiggle within maxTurning - 4 around
                // the segment direction.
                if (MathUtil.randomInt(6) < 5)
                {
                    pathPoints.add(exp);
                    Enemy2 prev3 = new Enemy2();
                    int l;
                    int trailLen = MathUtil.randomBetween(3,7);
                    prev3 = exp;
                    for (l = 0; l < trailLen; l++)
                    {
                        int len = 5 + MathUtil.randomBelow(3);
                        if (l % 2 == turnSign)
                        {
                            newDir = segmentDir - MathUtil.randomBetween(5, maxTurning - 4);
                        }
                        else
                        {
                            newDir = segmentDir + MathUtil.randomBetween(5, maxTurning - 4);
                        }
                        newDir = MathUtil.normalizeAngle(newDir);
                        Enemy2 _newNpc;
                        (_newNpc = new Enemy2()).x = prev3.x + MathUtil.cos(newDir) * len;
                        _newNpc.y = prev3.y + MathUtil.sin(newDir) * len;
                        pathPoints.add(_newNpc);
                        prev3 = _newNpc;
                    }
                    // an x of -1 marks the end of a side branch
                    prev3.x = -1;
                    pathPoints.add(prev3);
                }
            }
            trail.add(exp);
        }
    }

    /**
     * Draws only on ticks where tick % 5 is 0, 1 or 3, which makes the path flicker.
     */
    public final void drawPath(Graphics2 g, int color)
    {
        if (tick % 5 < 2 || tick % 5 == 3)
        {
            for (int i = 1; i < trail.size(); i++)
            {
                Enemy2 exp = (Enemy2) trail.get(i - 1);
                Enemy2 exp2 = (Enemy2) trail.get(i);
                g.setColor(color);
                // Each main segment is four one-pixel rows: the given colour at y - 1 and y + 2,
                // and colour -1 at y and y + 1.
                g.drawLine(exp.x / 1000, exp.y / 1000 - 1, exp2.x / 1000, exp2.y / 1000 - 1);
                g.drawLine(exp.x / 1000, exp.y / 1000 + 2, exp2.x / 1000, exp2.y / 1000 + 2);
                g.setColor(-1);
                g.drawLine(exp.x / 1000, exp.y / 1000, exp2.x / 1000, exp2.y / 1000);
                g.drawLine(exp.x / 1000, exp.y / 1000 + 1, exp2.x / 1000, exp2.y / 1000 + 1);
            }
            for (int i = 1; i < pathPoints.size(); i++)
            {
                Enemy2 exp = (Enemy2) pathPoints.get(i - 1);
                Enemy2 exp2;
                // Skips any pair that touches a branch end marker, so separate branches are never
                // joined to each other.
                if ((exp2 = (Enemy2) pathPoints.get(i)).x == -1 || exp.x == -1)
                {
                    continue;
                }
                g.setColor(color);
                g.drawLine(exp.x / 1000, exp.y / 1000, exp2.x / 1000, exp2.y / 1000);
                g.drawLine(exp.x / 1000, exp.y / 1000 + 1, exp2.x / 1000, exp2.y / 1000 + 1);
            }
        }
    }

    /**
     * Picks one of the four axis angles at random, or takes 0 when t faces 0 and 180 otherwise; t
     * must be non-null when randomize is false. It then clears velocity and lastTick and derives
     * dirX and dirY from scaledSpeed. Speeds of 128 or more wrap in the short cast (256 * 128 =
     * 32768 becomes -32768).
     */
    public final void initHeading(boolean randomize,Entity t)
    {
        if (randomize)
        {
            switch (MathUtil.randomInt(4))
            {
                case 0:
                {
                    currentAngle = 90;
                }
                break;
                case 1:
                {
                    currentAngle = 270;
                }
                break;
                case 2:
                {
                    currentAngle = 180;
                }
                break;
                case 3:
                {
                    currentAngle = 0;
                }
                break;
                default:
                {
                }
            }
        }
        else  if (t.facingDir == 0)
        {
            currentAngle = 0;
        }
        else
        {
            currentAngle = 180;
        }
        scaledSpeed = (short) (256 * speed);
        velocityX = 0;
        velocityY = 0;
        lastTick = 0;
        dirX = (scaledSpeed *
                MathUtil.cos(currentAngle)) >> 10;
        dirY = (scaledSpeed *
                MathUtil.sin(currentAngle)) >> 10;
    }

    /**
     * Returns for a null exp. Random mode works like initHeading; otherwise dirIndex 0 to 3 gives
     * 90, 270, 180 and 0, and any other value keeps the old heading. It then resets speed state
     * and computes stepX.
     */
    public static void setAngle(boolean randomize, int dirIndex, Enemy2 exp)
    {
        if (exp == null)
        {
            return;
        }
        if (randomize)
        {
            switch (MathUtil.randomInt(4))
            {
                case 0:
                {
                    exp.heading = 90;
                }
                break;
                case 1:
                {
                    exp.heading = 270;
                }
                break;
                case 2:
                {
                    exp.heading = 180;
                }
                break;
                case 3:
                {
                    exp.heading = 0;
                }
                break;
                default:
                {
                }
            }
        }
        else
        {
            switch (dirIndex)
            {
                case 0:
                {
                    exp.heading = 90;
                }
                break;
                case 1:
                {
                    exp.heading = 270;
                }
                break;
                case 2:
                {
                    exp.heading = 180;
                }
                break;
                case 3:
                {
                    exp.heading = 0;
                }
                break;
                default:
            }

        }
        exp.scaledSpeed = (short) (256 * exp.speed);
        exp.velocityX = 0;
        exp.velocityY = 0;
        exp.elapsed = 0;
        exp.stepX = (exp.scaledSpeed *
                MathUtil.cos(exp.heading)) >> 10;
    }

    /**
     * Homing step: waits until tick reaches delay, then turns at most 15 degrees per call toward
     * the target's mid-height and moves. It ends by setting tick to timeout when the target is
     * gone, dead or invisible, when tick or lastTick runs past timeout, or when the target is
     * within 10 pixels on both axes.
     */
    public final void chase(int delay)
    {
        if (tick < delay)
        {
            return;
        }
        if (currentTarget == null || currentTarget.dead ||
                tick >= timeout ||
                currentTarget.invisible)
        {
            tick = timeout;
            return;
        }
        int dx = currentTarget.screenX -
                posX;
        int dy = currentTarget.screenY -
                currentTarget.height / 2 - posY;
        lastTick++;
        if (MathUtil.abs(dx) < 10 &&
                MathUtil.abs(dy) < 10 ||
                lastTick > timeout)
        {
            tick = timeout;
            return;
        }
        int angle =
                MathUtil.angleOf(dx,dy);
        // Turns only when the target lies within 90 degrees of the heading or farther than 64
        // pixels (64 squared is 4096), so a close target behind the effect does not make it spin.
        if (Math.abs(angle -
                currentAngle) < 90 ||
                dx * dx + dy * dy > 4096)
        {
            if (Math.abs(angle -
                    currentAngle) < 15)
            {
                currentAngle = angle;
            }
            else if (angle -
                    currentAngle >= 0 && angle -
                    currentAngle <
                    180 || angle -
                    currentAngle < -180)
            {
                currentAngle =
                        MathUtil.normalizeAngle(currentAngle + 15);
            }
            else
            {
                currentAngle =
                        MathUtil.normalizeAngle(currentAngle - 15);
            }
        }
        // In the last third of timeout the speed rises by 3096 per tick until it reaches at least
        // 8192.
        if (tick > (timeout <<
                1) / 3 &&
                scaledSpeed < 8192)
        {
            scaledSpeed += 3096;
        }
        dirX = (scaledSpeed *
                MathUtil.cos(currentAngle)) >> 10;
        dirY = (scaledSpeed *
                MathUtil.sin(currentAngle)) >> 10;
        // Adds both the remaining offset and the heading vector, then shifts by 10; dx 2048 with
        // dirX 1024 moves 3072 >> 10 = 3 pixels.
        posX += (dx + dirX) >> 10;
        posY += (dy + dirY) >> 10;
    }

    /**
     * Same homing as chase, applied to an Enemy2: remaining plays the part of tick, lifetime of
     * timeout, elapsed of lastTick, and heading of currentAngle. Ending sets remaining to
     * lifetime, and this method never advances remaining itself.
     */
    public static void homeTo(int delay,Entity t, Enemy2 exp)
    {
        if (exp == null)
        {
            return;
        }
        if (exp.remaining < delay)
        {
            return;
        }
        if (t == null || t.dead ||
                exp.remaining >= exp.lifetime ||
                t.invisible)
        {
            exp.remaining = exp.lifetime;
            return;
        }
        int dx = t.screenX -
                exp.x;
        int dy = t.screenY -
                t.height / 2 - exp.y;
        exp.elapsed++;
        if (MathUtil.abs(dx) < 10 &&
                MathUtil.abs(dy) < 10 ||
                exp.elapsed >
                        exp.lifetime)
        {
            exp.remaining = exp.lifetime;
            return;
        }
        int angle =
                MathUtil.angleOf(dx,dy);
        if (Math.abs(angle -
                exp.heading) < 90 ||
                dx * dx + dy * dy > 4096)
        {
            if (Math.abs(angle -
                    exp.heading) < 15)
            {
                exp.heading = angle;
            }
            else if (angle -
                    exp.heading >= 0 && angle -
                    exp.heading <
                    180 || angle -
                    exp.heading < -180)
            {
                exp.heading =
                        MathUtil.normalizeAngle(exp.heading + 15);
            }
            else
            {
                exp.heading =
                        MathUtil.normalizeAngle(exp.heading - 15);
            }
        }
        if (exp.remaining >
                (exp.lifetime <<
                        1) / 3 &&
                exp.scaledSpeed < 8192)
        {
            exp.scaledSpeed += 3096;
        }
        exp.stepX = (exp.scaledSpeed *
                MathUtil.cos(exp.heading)) >> 10;
        exp.stepY = (exp.scaledSpeed *
                MathUtil.sin(exp.heading)) >> 10;
        exp.x += (dx + exp.stepX) >> 10;
        exp.y += (dy + exp.stepY) >> 10;
    }

    /**
     * Before delay, only sets the sprite from the owner's facing, so target must be non-null.
     * After that, it steps each axis toward (cx, cy) and snaps to it when it is closer than one
     * velocity step.
     */
    public final void followTarget(int cx, int cy, int delay, int effectIndex)
    {
        if (tick < delay)
        {
            if (target.facingDir == 0)
            {
                sprite = frameIndexFor(0);
            }
            else
            {
                sprite = frameIndexFor(180);
            }
            return;
        }
        sprite = baseSprite;
        if (MathUtil.abs(posX - cx) < MathUtil.abs(velocityX))
        {
            posX = cx;
            velocityX = 0;
        }
        else
        {
            posX += velocityX;
        }
        if (MathUtil.abs(posY - cy) < MathUtil.abs(velocityY))
        {
            posY = cy;
            velocityY = 0;
        }
        else
        {
            posY += velocityY;
        }
        // On arrival within speed on both axes: a negative effectIndex does nothing. With a
        // current target, it spawns at the target's mid-height and calls reset. Otherwise it
        // spawns once at its own position, because clearing hasFocus blocks any repeat.
        if (MathUtil.abs(posX - cx) < MathUtil.abs(
                speed) &&
                MathUtil.abs(posY - cy) < MathUtil.abs(speed))
        {
            if (effectIndex < 0)
            {
                return;
            }
            if (currentTarget != null)
            {
                EffectSpawner.spawnEffect(effectIndex, currentTarget.screenX, currentTarget.screenY -
                                currentTarget.height / 2, 0, 0);
                reset();
            }
            else if (hasFocus)
            {
                hasFocus = false;
                EffectSpawner.spawnEffect(effectIndex, posX, posY, 0, 0);
            }
        }
    }

    /**
     * Returns for a null exp. While remaining is below -1, only sets exp.sprite from the owner's
     * facing. After that, x snaps to cx and y to exp.targetY once each is within one velocity step
     * of exp.targetX or exp.targetY.
     */
    public final void updateEntity(int cx, Enemy2 exp)
    {
        if (exp == null)
        {
            return;
        }
        if (exp.remaining < -1)
        {
            if (target.facingDir == 0)
            {
                exp.sprite = frameIndexFor(0);
            }
            else
            {
                exp.sprite = frameIndexFor(180);
            }
            return;
        }
        exp.sprite = 0;
        if (MathUtil.abs(exp.x - exp.targetX) < MathUtil.abs(exp.velocityX))
        {
            exp.x = cx;
            exp.velocityX = 0;
        }
        else
        {
            exp.x += exp.velocityX;
        }
        if (MathUtil.abs(exp.y - exp.targetY) < MathUtil.abs(exp.velocityY))
        {
            exp.y = exp.targetY;
            exp.velocityY = 0;
        }
        else
        {
            exp.y += exp.velocityY;
        }
    }

    /**
     * Does nothing before startTick. On each axis it steps while the velocity is non-zero and the
     * goal is at least one step away, and otherwise snaps to the goal and clears the velocity;
     * posX 100, cx 107, velocityX 3 gives 103, 106, then 107.
     */
    public final void moveTo(int cx, int cy)
    {
        if (tick < startTick)
        {
            return;
        }
        if (MathUtil.abs(velocityX) > 0 &&
                MathUtil.abs(posX - cx) >= MathUtil.abs(velocityX))
        {
            posX += velocityX;
        }
        else
        {
            posX = cx;
            velocityX = 0;
        }
        if (MathUtil.abs(velocityY) > 0 &&
                MathUtil.abs(posY - cy) >= MathUtil.abs(velocityY))
        {
            posY += velocityY;
        }
        else
        {
            posY = cy;
            velocityY = 0;
        }
    }

    /**
     * Stores speed and aims at t's mid-height, remembering that point; with a null t it reuses the
     * last remembered point. It then splits the offset into magnitude / speed equal steps, at
     * least one, so speed must not be zero.
     */
    public final void lockOn(int speed,Entity t)
    {
        this.speed = speed;
        int dirX = 0;
        int dirY = 0;int iDist = 0;
        if (t != null)
        {
            dirX = t.screenX -
                    posX;
            dirY = t.screenY -
                    t.height / 2 - posY;
            lastTargetX = t.screenX;
            this.lastTargetY = t.screenY -
                    t.height / 2;
        }
        else
        {
            dirX = lastTargetX -
                    posX;
            dirY = lastTargetY -
                    posY;
        }
        // facing and facingOffset are swapped pairs, 2/0 when the goal lies to the left and 0/2
        // otherwise.
        if (posX > lastTargetX)
        {
            facing = 2;
            facingOffset = 0;
        }
        else
        {
            facing = 0;
            facingOffset = 2;
        }
        int angle = MathUtil.angleOf(dirX,
                dirY);
        sprite = frameIndexFor(angle);
        baseSprite = sprite;
        iDist = Entity.magnitude(dirX,dirY) /
                speed;
        if (iDist == 0)
        {
            iDist = 1;
        }
        // With dirX 30, dirY 40 and speed 5, a magnitude of 50 gives 10 steps of (3, 4).
        int bx = dirX / iDist;
        int by = dirY / iDist;
        // a step that rounds to zero still moves one unit
        if (bx == 0 && dirX < iDist)
        {
            bx = dirX < 0 ? -1 : 1;
        }
        if (by == 0 && dirY < iDist)
        {
            by = dirY < 0 ? -1 : 1;
        }
        // Caps the step at the whole remaining offset; this also turns the nudge back to 0 when
        // dirX is 0.
        if (MathUtil.abs(bx) > MathUtil.abs(dirX))
        {
            bx = dirX;
        }
        if (MathUtil.abs(by) > MathUtil.abs(dirY))
        {
            by = dirY;
        }
        velocityX = bx;
        velocityY = by;
    }

    /**
     * Like lockOn but for exp, which must be non-null: stepCount is the per-step distance,
     * exp.lifetime receives the number of steps and exp.divisor receives stepCount. The sprite is
     * updated only when angle is true.
     */
    public final Enemy2 aimAt(int stepCount, Entity t, boolean angle, Enemy2 exp)
    {
        int dirX = 0;
        int dirY = 0;
        int bx = 0;
        int by = 0;
        int iDist = 0;
        if (t != null)
        {
            dirX = t.screenX -
                    exp.x;
            dirY = t.screenY -
                    t.height / 2 - exp.y;
            exp.targetX = t.screenX;
            exp.targetY = t.screenY -
                    t.height / 2;
        }
        else
        {
            dirX = exp.targetX -
                    exp.x;
            dirY = exp.targetY - exp.y;
        }
        if (exp.x > exp.targetX)
        {
            exp.facing = 2;
        }
        else
        {
            exp.facing = 0;
        }
        if (angle)
        {
            exp.sprite = frameIndexFor(MathUtil.angleOf(dirX,
                    dirY));
        }
        // Zero offsets become 1 before the division, so an axis that is already aligned still gets
        // a step of 1 or 0.
        if (dirY == 0)
        {
            dirY = 1;
        }
        if (dirX == 0)
        {
            dirX = 1;
        }
        iDist = Entity.magnitude(dirX,dirY) /
                stepCount;
        if (iDist == 0)
        {
            iDist = 1;
        }
        bx = dirX / iDist;
        by = dirY / iDist;
        if (MathUtil.abs(bx) > MathUtil.abs(dirX))
        {
            bx = dirX;
        }
        if (MathUtil.abs(by) > MathUtil.abs(dirY))
        {
            by = dirY;
        }
        if (exp != null)
        {
            exp.velocityX = bx;
            exp.velocityY = by;
            exp.lifetime = iDist;
            exp.divisor = stepCount;
            return exp;
        }
        timeout = iDist;
        velocityX = bx;
        velocityY = by;
        return exp;
    }

    /**
     * Unlike lockOn, step divides the offset directly, so it is a number of steps and not a speed,
     * and it must not be zero.
     */
    public final void setVelocity(int step, int tx, int ty)
    {
        int dirX = 0;
        int dirY = 0;
        int bx = 0;
        int by = 0;
        dirX = tx - posX;
        dirY = ty - posY;
        if (posX > tx)
        {
            facing = 2;
            facingOffset = 0;
        }
        else
        {
            facing = 0;
            facingOffset = 2;
        }
        if (dirY == 0)
        {
            dirY = 1;
        }
        if (dirX == 0)
        {
            dirX = 1;
        }
        bx = dirX / step;
        by = dirY / step;
        if (MathUtil.abs(bx) > MathUtil.abs(dirX))
        {
            bx = dirX;
        }
        if (MathUtil.abs(by) > MathUtil.abs(dirY))
        {
            by = dirY;
        }
        // Any vertical step below 10, including every upward one, becomes 10; posY 100, ty 40 and
        // step 4 give -15, which becomes 10.
        if (by < 10)
        {
            by = 10;
        }
        velocityX = bx;
        velocityY = by;
    }

    /**
     * Every third tick draws a column of slider frames upward from the anchor, offsetRange /
     * frameHeight + 1 of them. The focus sprite is drawn at the anchor during iteration
     * offsetRange / frameHeight - 1; with offsetRange 60 and frameHeight 20 that is 4 slider
     * frames and the focus sprite on iteration 2.
     */
    public final void drawFocus(Graphics2 g, SpriteSheet sliderSprite, int y, int offsetRange, SpriteSheet focusSprite)
    {
        if (focusX == 0 || focusY == 0)
        {
            // The y parameter becomes the anchor x and offsetRange the anchor y, and both stay
            // fixed afterwards.
            focusX = y;
            focusY = offsetRange;
        }
        int i;
        if (tick % 3 == 0)
        {
            for (i = 0; i < offsetRange / sliderSprite.frameHeight + 1; i++)
            {
                sliderSprite.draw(0, focusX, focusY -
                        sliderSprite.frameHeight / 2 - sliderSprite.frameHeight * i, 0, 3, g);
                if (focusSprite != null && i == offsetRange / sliderSprite.frameHeight - 1)
                {
                    focusSprite.draw(tick / 2 % focusSprite.frameCount,
                            focusX, focusY, 0, 33, g);
                }
            }
        }
        if (tick % 7 == 0)
        {
            Sound.update();
        }
        // Only on tick 10, and only when the pointer area contains the anchor, spawns effect 29
        // with the current facing.
        if(tick == 10 && GameScreen.pointerArea.contains(focusX, focusY))
        {
            EffectSpawner.spawnEffect(29, focusX,focusY, 0, facing);
        }
    }

    /**
     * Locks onto the entity of the Attack at segmentIndex and advances the index, so segmentIndex
     * must stay below segments.size(). pathSprite faces like the owner for the first segment, and
     * like the previous segment's entity after that.
     */
    public final void selectTarget(int step)
    {
        Attack seg = (Attack) segments.get(segmentIndex);
        Entity target = Entity.find(seg.entityType, seg.entityId);
        lockOn(step, target);
        if (segmentIndex == 0)
        {
            if (this.target.facingDir == 0)
            {
                pathSprite = frameIndexFor(0);
            }
            else
            {
                pathSprite = frameIndexFor(180);
            }
            // previousTarget is written after its facing is read, so the next call faces like the
            // entity used here.
            previousTarget = this.target;
        }
        else
        {
            if (previousTarget.facingDir == 0)
            {
                pathSprite = frameIndexFor(0);
            }
            else
            {
                pathSprite = frameIndexFor(180);
            }
            Attack prev = (Attack) segments.get(segmentIndex - 1);
            previousTarget = Entity.find(prev.entityType, prev.entityId);
        }
        currentTarget = target;
        segmentIndex++;
    }

    /**
     * Builds a half circle of points around the midpoint of the two ends, with a radius of half
     * their distance, and also sets the speed, facing and direction fields.
     */
    public final void setOrbit(int x1, int y1, int x2, int y2)
    {
        // These locals shadow the posX and posY fields, which this method leaves unchanged.
        int posX = 0;
        int posY = 0;
        int dirX = 0;
        int dirY = 0;
        int angle = 0;
        dirX = x2 - x1;
        dirY = y2 - y1;
        arcRadius = Entity.magnitude(dirX,dirY) /
                2;
        speed = 10;
        // A radius above 90 gives 15 points, one below 40 gives 5, and any other gives 10;
        // angleStep is 180 / count, so 12, 36 or 18 degrees.
        if (MathUtil.abs(arcRadius) > 90)
        {
            speed = 15;
        }
        else if (MathUtil.abs(arcRadius) < 40)
        {
            speed = 5;
        }
        if (x1 > x2)
        {
            facing = 2;
            facingOffset = 0;
            direction = -1;
        }
        else
        {
            facing = 0;
            facingOffset = 2;
            direction = 1;
        }
        angle = MathUtil.angleOf(dirX,dirY);
        sprite = frameIndexFor(angle);
        posX = x1 + dirX / 2;
        posY = y1 + dirY / 2;
        centerX = posX;
        centerY = posY;
        pointCount = speed;
        startAngle = 360 - angle;
        angleStep = 180 / pointCount;
        xPoints = new int[pointCount];
        yPoints = new int[pointCount];
        Effect self = this;
        // points along a half circle around the midpoint
        for (int i = 0; i < self.xPoints.length; i++)
        {
            dirX = MathUtil.abs(self.arcRadius * MathUtil.cos(self.startAngle) /
                    1024);
            dirY = MathUtil.abs(self.arcRadius * MathUtil.sin(self.startAngle) /
                    1024);
            // Uses the absolute cosine and sine and picks signs by quadrant, subtracting y for
            // angles below 180.
            if (self.startAngle < 90)
            {
                self.xPoints[i] = self.centerX + dirX;
                self.yPoints[i] = self.centerY - dirY;
            }
            else if (self.startAngle >= 90 && self.startAngle < 180)
            {
                self.xPoints[i] = self.centerX - dirX;
                self.yPoints[i] = self.centerY - dirY;
            }
            else if (self.startAngle >= 180 && self.startAngle < 270)
            {
                self.xPoints[i] = self.centerX - dirX;
                self.yPoints[i] = self.centerY + dirY;
            }
            else
            {
                self.xPoints[i] = self.centerX + dirX;
                self.yPoints[i] = self.centerY + dirY;
            }
            self.startAngle = MathUtil.normalizeAngle(self.startAngle + self.angleStep * self.direction);
        }
    }

    /**
     * Places total points evenly around (x, y) at radius speed, starting from 360 degrees; total
     * must be positive, since 360 / 0 throws.
     */
    public final void initRing(int total, int x, int y, int speed)
    {

        int dirX = 0;
        int dirY = 0;
        originX = x;
        originY = y;
        ringCount = total;
        ringRadius = speed;
        ringAngle = 360;
        ringAngleStep = 360 / ringCount;
        xCoords = new int[ringCount];
        yCoords = new int[ringCount];
        Effect self = this;
        for (int i = 0; i < self.xCoords.length; i++)
        {
            dirX = MathUtil.abs(self.ringRadius * MathUtil.cos(self.ringAngle) / 1024);
            dirY = MathUtil.abs(self.ringRadius * MathUtil.sin(self.ringAngle) / 1024);
            if (self.ringAngle < 90)
            {
                self.xCoords[i] = self.originX + dirX;
                self.yCoords[i] = self.originY - dirY;
            }
            else if (self.ringAngle >= 90 && self.ringAngle < 180)
            {
                self.xCoords[i] = self.originX - dirX;
                self.yCoords[i] = self.originY - dirY;
            }
            else if (self.ringAngle >= 180 && self.ringAngle < 270)
            {
                self.xCoords[i] = self.originX - dirX;
                self.yCoords[i] = self.originY + dirY;
            }
            else
            {
                self.xCoords[i] = self.originX + dirX;
                self.yCoords[i] = self.originY + dirY;
            }
            // The advance is multiplied by direction, which only setOrbit assigns, so before any
            // setOrbit call every point lands on the starting angle.
            self.ringAngle = MathUtil.normalizeAngle(self.ringAngle + self.ringAngleStep * self.direction);

        }
    }
}
