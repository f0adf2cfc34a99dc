/*
 * Short-lived visual effects, each chosen by an integer type, are built, advanced and drawn here.
 * A constructor fixes position, layer, facing and an optional owner or target, then initType loads
 * sprites, lifetime, per-tick frame tables and starting particles into the particles or beams
 * lists. Each tick, update() first increments age, then steps that type's frames or particles, may
 * chain further effects through GameScreen2, and sets done when finished; draw() renders the
 * current state and skips done effects and those not yet updated. Most constructors start age at
 * -1, so the first update lands on 0, when branches keyed on age == 0 spawn their particles. The
 * static colorTables, filled at class load by cinitclone and released by clears, is shared by all
 * instances that spawn line beams.
 */
package game;

import game.main.Viewport;

public final class GameObject extends GameEntity {

    /**
     * Per-tick frame table: table-driven types read frames[age] in update() and finish once age
     * passes the last index, so each entry lasts one tick and a value listed twice shows that
     * sprite frame for two ticks. Types that never replace it keep ten zero entries, so type 88
     * ends after ten ticks.
     */
    private byte[] frames = new byte[10];
    /**
     * Particles owned by this effect, used by most multi-sprite types: update() moves and removes
     * them and draw() renders each at its own x, y and frame. Coordinates are whole pixels, except
     * for type 43, whose particles are stored in thousandths and divided by 1000 when drawn.
     */
    private ItemList particles = new ItemList((byte) 0);
    /**
     * Tint argument that type 61 passes to drawTinted; update() sets it to 0 on ticks when the
     * effect is pushed down through a non-passable point and to 10 on other ticks.
     */
    private int blinkTimer = 0;
    /**
     * Caller-supplied variant from the six-argument constructor: beam types copy it into variant2,
     * spawnEmbers uses 0 to 3 to choose sprites, and types 109 to 112 print it as a number when it
     * is above zero.
     */
    private int variant = 0;
    /**
     * Timestamp taken from GameScreen.lastFrameTime. Timed types compare the clock time elapsed
     * since it with lifetime or duration; type 147 stores a deadline duration * 1000 ahead, and
     * type 200 pushes it 500 ahead on each tick to hold a pause before restarting.
     */
    private long startTime;
    /**
     * Length of timed effects, set only by the eight-argument constructor. Types 34 and 61 copy it
     * into lifetime and compare it with elapsed clock time, types 122, 141 and 156 keep renewing
     * their beams while elapsed time stays below it, and type 147 multiplies it by 1000 for its
     * deadline.
     */
    private int duration;
    /**
     * Type 61 only: true after a tick on which the effect sank 5 through a non-passable point, so
     * that the first passable tick afterwards snaps to the tile grid and spawns exactly one
     * type-30 effect.
     */
    private boolean wasBlocked = false;
    /**
     * Type 91 only: toggled every tick between ages 6 and 13 so draw() flashes the column, then
     * forced back on for the rest of its life.
     */
    private boolean visible = true;
    /**
     * Horizontal centering offset: the actor constructor sets it to half the sprite width so
     * owner-following types subtract it from the owner's x; type 200 instead uses it as a growing
     * drift from its start point toward endX.
     */
    private int offsetX;
    /**
     * Vertical counterpart: half the sprite height for owner-following types, the accumulated rise
     * for types 109 to 112 and 154, and a bobbing offset for type 200.
     */
    private int offsetY;
    /**
     * Three rows of three packed colors shared by all instances; spawnBeams picks a row by
     * variant2, so beam types 122 and 156 need variant2 between 0 and 2. Filled by cinitclone and
     * set to null by clears.
     */
    private static int[][] colorTables;
    /**
     * Four colors drawn on each spawnBeams call; drawBeams and drawTrails read colors[i / 2], so
     * an even-indexed beam and the partner spawned right after it share one color.
     */
    private int[] colors;
    /**
     * Copy of variant for beam types: selects the colorTables row in spawnBeams and, for type 141,
     * which sprites serve long and short sparks.
     */
    private int variant2 = 0;
    /**
     * Shortest beam length handed to spawnBeams and spawnBeamRing; both widen the range to one
     * unit above it when the maximum does not exceed it.
     */
    private int minRadius;
    /**
     * Longest beam length; with type 141's equal 10 and 10 the helpers raise it to 11 before
     * drawing a length.
     */
    private int maxRadius;
    /**
     * Frame order for type 141 sparks, picked when randInt(4) returns 0; drawSparks indexes it by
     * beam age modulo its six entries, so each frame holds three ticks.
     */
    private int[] frameSetA = {1, 1, 1, 2, 2, 2};
    /**
     * Frame order for type 141 sparks whenever that randInt(4) roll is not 0; it runs on the same
     * six-tick cycle as frameSetA.
     */
    private int[] frameSetB = {3, 3, 3, 4, 4, 4};

    static {
        // Runs once at class load: the registration call comes first, then cinitclone fills
        // colorTables before any instance can reach spawnBeams.
        Static.regClass(17);
        cinitclone();
    }

    /**
     * Builds an effect attached to an actor, taking position from it. When the actor is null the
     * whole body, initType included, is skipped, leaving the object at field defaults with no
     * sprite.
     */
    public GameObject(int objectType, Actor attachedActor, int layer, int direction) {
        if (attachedActor != null) {
            // Age -1 keeps draw() silent until the first update(), which raises it to 0 and lets
            // the age == 0 branches fire on that tick.
            age = -1;
            type = objectType;
            owner = attachedActor;
            posX = owner.posX;
            // Anchored at the owner's sprite origin, its y plus spriteOffsetY, the same anchor the
            // owner-following cases in update() recompute each tick.
            posY = owner.posY + owner.spriteOffsetY;
            this.layer = layer;
            facing = direction;
            // Direction 0 gives flip 2 and any other direction gives 0; types 99 to 105 and 100
            // draw with flip rather than facing.
            flip = direction == 0 ? 2 : 0;
            initType();
            // Half the sprite size, so update() can subtract offsetX and offsetY to center the
            // sprite on the owner point; a 40 by 30 sprite yields 20 and 15. Skipped when initType
            // loaded no sprite, as for types 120 and 145.
            if (animator != null) {
                offsetX = animator.width / 2;
                offsetY = animator.height / 2;
            }
        }
    }

    /**
     * Free-standing effect at a map point with a caller variant. Age starts at 0 rather than -1,
     * so draw() can show it before any update, and the first update() moves age to 1, past the
     * branches keyed on age == 0.
     */
    public GameObject(int objectType, int variantParam, int x, int y, int layer, int reserved) {
        age = 0;
        type = objectType;
        variant = variantParam;
        posX = x;
        posY = y;
        this.layer = layer;
        facing = 0;
        // flip 2 paired with facing 0, the same pairing the other constructors derive from
        // direction 0.
        flip = 2;
        // Stamped before initType so timed types measure from creation; this constructor never
        // sets duration, which keeps its default.
        startTime = GameScreen.lastFrameTime;
        initType();
    }

    /**
     * Free-standing effect at a map point with a direction; owner, target and start time are not
     * set, so types that read them need one of the other constructors.
     */
    public GameObject(int objectType, int x, int y, int layer, int direction) {
        age = -1;
        type = objectType;
        posX = x;
        posY = y;
        this.layer = layer;
        facing = direction;
        flip = direction == 0 ? 2 : 0;
        initType();
    }

    /**
     * Effect aimed at a victim. param becomes duration and victim becomes target, both before
     * initType, because types 34 and 61 copy duration into lifetime there and type 27 hands target
     * to aimParticle. The two reserved arguments are not read.
     */
    public GameObject(int objectType, int reserved1, int x, int y, Actor victim, int reserved2, int direction, int param) {
        age = -1;
        type = objectType;
        variant = 0;
        posX = x;
        posY = y;
        layer = 0;
        facing = direction;
        flip = direction == 0 ? 2 : 0;
        duration = param;
        // Start time stamped here so the lifetimes of types 34 and 61, which hold duration, count
        // from construction; type 61 restamps it from the same clock inside initType.
        startTime = GameScreen.lastFrameTime;
        target = victim;
        initType();
    }

    /**
     * Per-type setup run once by every constructor except the null-actor path: chooses sprites,
     * lifetime, delay, frame table and scale, seeds particles or beams, and may spawn companion
     * effects at once. It relies on position, facing, owner and target already being set, and ends
     * by marking the effect done when its owner is off screen.
     */
    private void initType() {
        int savedType;
        int savedPosY;
        int savedPosX;

        savedType = type;
        savedPosY = posY;
        savedPosX = posX;

        try {
            MathUtil.randInt(3);
        } catch (Exception exc) {
        }

        // Each group sets lifetime in ticks in step with how draw() advances frames for that type:
        // a shift left by 1 pairs with age / 2 in draw(), a multiply by 3 with age / 3, and a
        // shift by 2 with age / 4.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                if (type == 0) {
                    animator = new AnimatedSprite(6);
                } else if (type == 1) {
                    animator = new AnimatedSprite(13);
                } else if (type == 2) {
                    animator = new AnimatedSprite(15);
                } else if (type == 3) {
                    animator = new AnimatedSprite(21);
                } else if (type == 150) {
                    animator = new AnimatedSprite(31);
                }
                // Two ticks per sprite frame, matching draw()'s age / 2 % frameCount; a 6-frame
                // sprite lives 12 ticks.
                lifetime = animator.frameCount << 1;
                break;
            case 5:
            case 21:
            case 23:
            case 37:
            case 38:
            case 40:
            case 46:
            case 48:
            case 55:
            case 59:
            case 88:
            case 89:
            case 92:
            case 94:
            case 95:
            case 100:
            case 102:
            case 105:
            case 106:
            case 108:
            case 140:
            case 151:
            case 152:
            case 206:
            case 207:
                // Two independent if-chains share this group: the first covers 207, 206, 152, 151
                // and 140, the second the remaining types. Type 88 is matched but loads no sprite
                // of its own.
                if (type == 207) {
                    animator = new AnimatedSprite(25);
                    lifetime = animator.frameCount << 1;
                } else if (type == 206) {
                    animator = new AnimatedSprite(214);
                    // Four ticks per frame, matching draw()'s age / 4 for this type.
                    lifetime = animator.frameCount << 2;
                } else if (type == 152) {
                    animator = new AnimatedSprite(144);
                    lifetime = animator.frameCount << 1;
                } else if (type == 151) {
                    animator = new AnimatedSprite(75);
                    lifetime = animator.frameCount << 1;
                } else if (type == 150) {
                    animator = new AnimatedSprite(31);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                } else if (type == 140) {
                    animator = new AnimatedSprite(30);
                    // Three ticks per frame, matching draw()'s age / 3 for type 140.
                    lifetime = animator.frameCount * 3;
                }
                if (type == 40) {
                    animator = new AnimatedSprite(28);
                    // Fixed 10 ticks while draw() loops the sprite at two ticks per frame.
                    lifetime = 10;
                } else if (type == 5) {
                    animator = new AnimatedSprite(24);
                    lifetime = animator.frameCount << 1;
                } else if (type == 21) {
                    animator = new AnimatedSprite(36);
                    // Each frame listed twice so update() shows it for two ticks; six entries end
                    // the effect when age reaches 6.
                    frames = new byte[]{0, 0, 1, 1, 2, 2};
                } else if (type == 23) {
                    animator = new AnimatedSprite(32);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                } else if (type == 37) {
                    animator = new AnimatedSprite(35);
                    // Frames 4 to 7 of the same sprite that type 38 plays from 0 to 3.
                    frames = new byte[]{4, 4, 5, 5, 6, 6, 7, 7};
                    delay = 2;
                    lifetime = 8;
                } else if (type == 38) {
                    animator = new AnimatedSprite(35);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    lifetime = 8;
                } else if (type == 46) {
                    animator = new AnimatedSprite(18);
                    // Same doubling as the others but played backwards from frame 3 to frame 0.
                    frames = new byte[]{3, 3, 2, 2, 1, 1, 0, 0};
                } else if (type == 48) {
                    animator = new AnimatedSprite(56);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                } else if (type == 59) {
                    animator = new AnimatedSprite(35);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                } else if (type == 55) {
                    // One sprite object stored in both fields: draw() paints it twice per tick, at
                    // frameNum and at frameNum + 3; this table is tripled, three ticks per entry.
                    animator = secondSprite = new AnimatedSprite(15);
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                } else if (type == 88) {
                    // No sprite of its own: it launches effects 91, 89 and 90 at this point and,
                    // keeping the ten-entry default table, ends after ten ticks.
                    GameScreen2.addParticle(91, posX, posY, 0, facing);
                    GameScreen2.addParticle(89, posX, posY, 0, facing);
                    GameScreen2.addParticle(90, posX, posY, 0, facing);
                } else if (type == 92) {
                    animator = new AnimatedSprite(39);
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                } else if (type == 94) {
                    animator = new AnimatedSprite(26);
                    // The bound is drawn afresh on each test, so the count is not a single draw
                    // between 7 and 10; the loop stops at the first test whose new draw is not
                    // above i. The same holds for every loop here that calls randRange in its
                    // condition.
                    for (int i = 0; i < MathUtil.randRange(7, 10); i++) {
                        Particle particle;
                        particle = new Particle();
                        particle.x = posX + MathUtil.randSigned(5);
                        particle.y = posY + MathUtil.randSigned(13);
                        particle.frame = MathUtil.randRange(0, 4);
                        particle.phase = MathUtil.randInt(2);
                        // Negative velY starts each particle upward; update() adds 1 per tick so
                        // it arcs down, and removes it once it leaves the camera rectangle to the
                        // left, right or below.
                        particle.velY = -MathUtil.randRange(6, 9);
                        particle.velX = MathUtil.randRange(1, 5);
                        // Even-numbered particles have velX negated, so the spray splits left and
                        // right.
                        if (i % 2 == 0) {
                            particle.velX = -particle.velX;
                        }
                        particles.add(particle);
                    }
                } else if (type == 95) {
                    lifetime = 11;
                    animator = new AnimatedSprite(26);
                    for (int i = 0; i < MathUtil.randRange(10, 15); i++) {
                        int angle;
                        Particle particle;
                        // Positions and speeds are in thousandths of a pixel: each particle starts
                        // 70 times the cosine and sine of its angle away from the center and moves
                        // back toward it. They go into beams, not particles, which is the list
                        // update() and draw() read for type 95.
                        angle = MathUtil.randRange(0, 360);
                        particle = new Particle(posX * 1000 + MathUtil.cos(angle) * 70, posY * 1000 + MathUtil.sin(angle)
                                * 70, angle);
                        particle.frame = MathUtil.randRange(0, 4);
                        particle.velX = -MathUtil.cos(angle);
                        particle.velY = -MathUtil.sin(angle);
                        beams.add(particle);
                    }
                } else if (type == 89) {
                    // Frames 5 to 9 of the sprite whose frames 0 to 4 type 52 uses; update() runs
                    // this table twice.
                    animator = new AnimatedSprite(33);
                    lifetime = 5;
                    frames = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                } else if (type == 100) {
                    // Fifty ticks; draw() tiles the sprite along a line whose direction depends on
                    // flip.
                    animator = new AnimatedSprite(71);
                    lifetime = 50;
                } else if (type == 102) {
                    animator = new AnimatedSprite(76);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                } else if (type == 105) {
                    animator = new AnimatedSprite(74);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                } else if (type == 106) {
                    animator = new AnimatedSprite(77);
                    lifetime = 30;
                } else if (type == 108) {
                    animator = new AnimatedSprite(53);
                    secondSprite = new AnimatedSprite(54);
                    lifetime = 5;
                    // Writes shared map state on creation; nothing in this effect restores it.
                    GameScreen.map.mapVariant = 100;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 36:
            case 63:
                if (type == 6) {
                    // Every type in this group derives its frame table from the owner's frame
                    // types through buildFrames.
                    animator = new AnimatedSprite(1);
                } else if (type == 7 || type == 63) {
                    animator = new AnimatedSprite(14);
                    delay = 10;
                } else if (type == 8) {
                    animator = new AnimatedSprite(55);
                } else if (type == 36) {
                    animator = new AnimatedSprite(1);
                    // Types 36 and 63 stay hidden in draw() until age passes their delay.
                    delay = 11;
                }
                // buildFrames reads owner.frameTypes, so these types must come from the actor
                // constructor with a non-null owner.
                buildFrames();
                break;
            case 9: // fall through
            case 10: // fall through
            case 11: // fall through
            case 12: // fall through
            case 24: // fall through
            case 25: // fall through
            case 35: // fall through
            case 49: // fall through
            case 50: // fall through
            case 60: // fall through
            case 62:
                // Owner-attached bursts: update() repositions them from the owner each tick,
                // through followOwner or fixed offsets, while stepping the table.
                if (type == 9) {
                    animator = new AnimatedSprite(18);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                } else if (type == 10) {
                    animator = new AnimatedSprite(22);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                } else if (type == 11) {
                    animator = new AnimatedSprite(9);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                } else if (type == 12) {
                    animator = new AnimatedSprite(12);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                } else if (type == 24) {
                    animator = new AnimatedSprite(28);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                } else if (type == 50) {
                    animator = new AnimatedSprite(28);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                } else if (type == 25) {
                    animator = new AnimatedSprite(12);
                    // Frames 0 to 4 play twice, then frame 5 holds three ticks; 23 entries in all.
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5};
                } else if (type == 49) {
                    animator = new AnimatedSprite(22);
                    // Frames tripled; with delay 4, update() only starts reading the table once
                    // age passes 4, at index age - delay.
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
                    delay = 4;
                } else if (type == 60) {
                    animator = new AnimatedSprite(29);
                    // Same five frames as type 62, in reverse order.
                    frames = new byte[]{4, 4, 3, 3, 2, 2, 1, 1, 0, 0};
                } else if (type == 62) {
                    animator = new AnimatedSprite(29);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                } else if (type == 35) {
                    animator = new AnimatedSprite(23);
                    // No table: update() computes the frame from age and keeps the sprite 25 above
                    // the owner's sprite origin for 12 ticks.
                    lifetime = 12;
                }
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 22:
            case 26:
            case 28:
            case 47:
            case 54:
            case 56:
            case 90:
            case 91:
            case 93:
            case 99:
            case 101:
            case 103:
            case 104:
            case 107:
            case 142:
            case 143:
            case 144:
            case 149:
                // Short one-shot sprites with fixed lifetimes; types 13 to 18, 22, 26 and 142 to
                // 144 are drawn one sprite frame per tick.
                if (type == 13) {
                    animator = new AnimatedSprite(3);
                    lifetime = 4;
                } else if (type == 14) {
                    animator = new AnimatedSprite(8);
                    lifetime = 4;
                } else if (type == 15) {
                    animator = new AnimatedSprite(17);
                    lifetime = 3;
                } else if (type == 16) {
                    animator = new AnimatedSprite(20);
                    lifetime = 4;
                } else if (type == 17) {
                    animator = new AnimatedSprite(5);
                    lifetime = 4;
                } else if (type == 18) {
                    animator = new AnimatedSprite(11);
                    lifetime = 4;
                } else if (type == 22) {
                    animator = new AnimatedSprite(49);
                    lifetime = 6;
                } else if (type == 26) {
                    animator = new AnimatedSprite(51);
                    lifetime = 4;
                } else if (type == 28) {
                    animator = new AnimatedSprite(43);
                    lifetime = 10;
                } else if (type == 47) {
                    animator = new AnimatedSprite(54);
                    lifetime = 8;
                } else if (type == 149) {
                    animator = new AnimatedSprite(192);
                    lifetime = 8;
                } else if (type == 54) {
                    animator = new AnimatedSprite(39);
                    lifetime = 7;
                } else if (type == 56) {
                    animator = new AnimatedSprite(28);
                    lifetime = 9;
                } else if (type == 93) {
                    animator = new AnimatedSprite(28);
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                } else if (type == 90) {
                    animator = new AnimatedSprite(27);
                    // Rising smoke: particles spread up to 15 either side of the point and up to
                    // 15 above it, drift up 1 per tick and live 40 to 45 ticks while update()
                    // cycles their frames.
                    for (int i = 0; i < MathUtil.randRange(5, 7); i++) {
                        Particle particle = new Particle();
                        particle.x = MathUtil.randRange(posX - 15, posX + 15);
                        particle.y = MathUtil.randRange(posY - 15, posY);
                        particle.frame = MathUtil.randRange(0, 4);
                        particle.velY = -1;
                        particle.maxAge = MathUtil.randRange(40, 45);
                        // Per-particle end: update() drops a particle once its own age passes this
                        // value.
                        particles.add(particle);
                    }
                } else if (type == 91) {
                    animator = new AnimatedSprite(39);
                    lifetime = 23;
                } else if (type == 99) {
                    animator = new AnimatedSprite(70);
                    // Frame 0, then 1 and 2 alternating, three ticks each; at age 20, the last
                    // index, update() spawns a type-100 effect, then keeps looping the table until
                    // age passes 71.
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2};
                    lifetime = 71;
                } else if (type == 101) {
                    animator = new AnimatedSprite(75);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                } else if (type == 103) {
                    animator = new AnimatedSprite(72);
                    // Six entries, after which update() ends this effect and chains a type-104
                    // effect at the same point.
                    frames = new byte[]{0, 0, 1, 1, 2, 2};
                } else if (type == 104) {
                    animator = new AnimatedSprite(73);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                } else if (type == 107) {
                    animator = new AnimatedSprite(42);
                    lifetime = 20;
                    // One to three particles that drift straight up; draw() shows frame 3 for all
                    // of them.
                    for (int i = 0; i < MathUtil.randRange(1, 3); i++) {
                        Particle particle;
                        particle = new Particle();
                        particle.x = posX + MathUtil.randSigned(10);
                        particle.y = posY + MathUtil.randSigned(13);
                        particle.frame = 3;
                        particle.phase = MathUtil.randInt(2);
                        particle.velY = -MathUtil.randRange(2, 3);
                        particles.add(particle);
                    }
                } else if (type == 142) {
                    animator = new AnimatedSprite(186);
                    lifetime = 6;
                } else if (type == 143) {
                    animator = new AnimatedSprite(188);
                    lifetime = 4;
                } else if (type == 144) {
                    animator = new AnimatedSprite(190);
                    lifetime = 5;
                }
                break;
            case 19:
            case 20:
                if (type == 19) {
                    animator = new AnimatedSprite(2);
                } else {
                    animator = new AnimatedSprite(4);
                }
                // Lifetime equals the owner's frame-type count, so an owner is required; draw()
                // runs two ticks per sprite frame.
                lifetime = owner.frameTypes.length;
                break;
            case 27: {
                int rubbleCount;
                // Gathering rubble: at most 60 ticks; pieces sit out an 18-tick delay with
                // staggered countdowns before they start moving.
                lifetime = 60;
                animator = new AnimatedSprite(10);
                delay = 18;
                rubbleCount = MathUtil.randRange(10, 15);
                for (int i = 0; i < rubbleCount; i++) {
                    Particle particle;
                    particle = new Particle();
                    // Each piece starts 50 to one side of the point, -50 for facing 0 and +50
                    // otherwise, with up to 25 jitter, and up to 50 above or below.
                    particle.x = posX + (facing == 0 ? -50 : 50) + MathUtil.randRange(-25, 25);
                    particle.y = posY + MathUtil.randRange(-50, 50);
                    // Countdown for draw(): it spawns a type-1 effect at the piece when this is
                    // exactly 0 and draws the piece once it is below 0.
                    particle.wait = MathUtil.randInt(7);
                    // aimParticle receives the target; update() later steers each piece toward its
                    // homeX and homeY and re-homes it on the target.
                    aimParticle(10, target, true, particle);
                    particles.add(particle);
                }
                break;
            }
            case 29: // fall through
            case 30: // fall through
            case 117: {
                int leafCount;
                if (type == 29 || type == 30) {
                    animator = new AnimatedSprite(42);
                }
                if (type == 117) {
                    animator = new AnimatedSprite(170);
                }
                // Shared lifetime 25 to 35, but update() ends the effect only when the list
                // empties: pieces go on hitting a solid point, or after their own maxAge when on a
                // passable one.
                lifetime = MathUtil.randRange(25, 35);
                leafCount = MathUtil.randRange(3, 6);
                for (int i = 0; i < leafCount; i++) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(13);
                    if (type == 29) {
                        // Type 29 draws from the lower frames and type 30 from frame 2 up, so the
                        // two types show different parts of the same sprite.
                        particle.frame = MathUtil.randRange(0, animator.frameCount - 2);
                    } else if (type == 30) {
                        particle.frame = MathUtil.randRange(2, animator.frameCount);
                    } else {
                        particle.frame = MathUtil.randRange(0, animator.frameCount);
                    }
                    particle.phase = MathUtil.randInt(2);
                    // Launched upward at 6 to 9 with alternating horizontal direction; update()
                    // adds 1 to velY each tick.
                    particle.velY = -MathUtil.randRange(6, 9);
                    particle.velX = MathUtil.randRange(1, 3);
                    particle.maxAge = MathUtil.randRange(10, 25);
                    if (i % 2 == 0) {
                        particle.velX = -particle.velX;
                    }
                    particles.add(particle);
                }
                break;
            }
            case 31:
            case 32: {
                int sparkCount;
                if (type == 31 || type == 32) {
                    animator = new AnimatedSprite(42);
                }
                // Sparks: 1 to 3 pieces rising at 1 to 4 per tick; topY, 50 above the point, is
                // the ceiling past which update() removes them.
                lifetime = MathUtil.randRange(23, 27);
                sparkCount = MathUtil.randRange(1, 3);
                topY = posY - 50;
                for (int i = 0; i < sparkCount; i++) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(20);
                    particle.y = posY + MathUtil.randSigned(7);
                    if (type == 31) {
                        particle.frame = MathUtil.randRange(0, animator.frameCount - 2);
                    } else if (type == 32) {
                        particle.frame = MathUtil.randRange(2, animator.frameCount);
                    } else {
                        particle.frame = MathUtil.randRange(0, animator.frameCount);
                    }
                    particle.phase = MathUtil.randInt(2);
                    particle.velY = -MathUtil.randRange(1, 4);
                    particles.add(particle);
                }
                break;
            }
            case 33:
                animator = new AnimatedSprite(49);
                lifetime = 12;
                // Delay equals the sprite's frame count: draw() holds frame 0 for each beam until
                // its own age passes it, and update() starts slowing beams from delay - 2.
                delay = animator.frameCount;
                // scale is the outward speed multiplier and count the number of beams; update()
                // spawns them at age 0, 360 / count degrees apart, so three beams sit 120 apart.
                scale = 1;
                count = 3;
                break;
            case 34:
                animator = new AnimatedSprite(49);
                // lifetime holds the caller's duration and is compared with elapsed clock time,
                // not with age.
                lifetime = duration;
                delay = animator.frameCount;
                scale = 5;
                // Ten beams 36 degrees apart, launched at speed 5 on the first update.
                count = 10;
                startTime = GameScreen.lastFrameTime;
                break;
            case 39: {
                animator = new AnimatedSprite(27);
                // Like type 90 but narrower, within 10 horizontally, and shorter-lived at 20 to 25
                // ticks per particle.
                for (int i = 0; i < MathUtil.randRange(5, 7); i++) {
                    Particle particle = new Particle();
                    particle.x = MathUtil.randRange(posX - 10, posX + 10);
                    particle.y = MathUtil.randRange(posY - 15, posY);
                    particle.frame = MathUtil.randRange(0, 4);
                    particle.velY = -1;
                    particle.maxAge = MathUtil.randRange(20, 25);
                    particles.add(particle);
                }
                break;
            }
            case 43:
                animator = new AnimatedSprite(52);
                // scale 3 and count 4: on the first update four particles start on a circle and
                // move inward while the effect follows the owner for 16 ticks.
                lifetime = 16;
                scale = 3;
                count = 4;
                break;
            case 44:
                animator = new AnimatedSprite(52);
                // Seven-tick start value; update() re-rolls lifetime between 20 and 50 when it
                // spawns its single particle at age 0.
                lifetime = 7;
                scale = 3;
                count = 4;
                break;
            case 45: {
                int loopIndex;
                animator = new AnimatedSprite(52);
                // Requires an owner: particles are scattered within 10 of the owner's position and
                // only those below it are kept.
                lifetime = MathUtil.randRange(13, 15);
                loopIndex = 0;
                while (loopIndex < MathUtil.randRange(5, 10)) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = owner.posX + MathUtil.randSigned(10);
                    particle.y = owner.posY + MathUtil.randSigned(10);
                    // Frame by side of the owner: as only particles below it are kept, those to
                    // the right get 2, those to the left 0, and those in the owner's own column 6.
                    if (particle.x > owner.posX) {
                        if (particle.y > owner.posY) {
                            particle.frame = 2;
                        } else if (particle.y < owner.posY) {
                            particle.frame = 0;
                        } else {
                            particle.frame = 4;
                        }
                    } else if (particle.x < owner.posX) {
                        if (particle.y > owner.posY) {
                            particle.frame = 0;
                        } else if (particle.y < owner.posY) {
                            particle.frame = 2;
                        } else {
                            particle.frame = 4;
                        }
                    } else {
                        particle.frame = 6;
                    }
                    particle.velX = MathUtil.randRange(1, 3);
                    particle.velY = MathUtil.randRange(1, 3);
                    // Kept particles move outward horizontally and, being below the owner, upward:
                    // velX is negated on the left and velY negated below.
                    if (particle.x < owner.posX) {
                        particle.velX = -particle.velX;
                    }
                    if (particle.y > owner.posY) {
                        particle.velY = -particle.velY;
                    }
                    if (particle.y > owner.posY) {
                        particles.add(particle);
                    }
                    // keep spawning until at least five particles were kept
                    if (particles.size() < 5) {
                        loopIndex = 0;
                    }
                    loopIndex++;
                }
                break;
            }
            case 51:
                // Two ticks, no sprite: draw() fills a viewport-sized rectangle at the camera
                // position while age is below lifetime.
                lifetime = 2;
                break;
            case 52:
            case 53:
                animator = new AnimatedSprite(33);
                lifetime = 5;
                if (type == 52) {
                    // Types 52 and 53 play the two halves, frames 0 to 4 and 5 to 9, of one sprite
                    // at two ticks per frame.
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                } else if (type == 53) {
                    frames = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                }
                break;
            case 57: {
                int sparkCount;
                animator = new AnimatedSprite(27);
                // Sparks like type 31 but launched harder, 3 to 6, with alternating sides;
                // update() pulls them down by 1 per tick.
                lifetime = MathUtil.randRange(15, 17);
                for (sparkCount = 0; sparkCount < MathUtil.randRange(5, 7); sparkCount++) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(13);
                    particle.frame = 3;
                    particle.phase = MathUtil.randInt(2);
                    particle.velY = -MathUtil.randRange(3, 6);
                    particle.velX = MathUtil.randRange(1, 3);
                    if (sparkCount % 2 == 0) {
                        particle.velX = -particle.velX;
                    }
                    particles.add(particle);
                }
                break;
            }
            case 61: {
                animator = new AnimatedSprite(44);
                // lifetime holds the caller's duration in clock units; delay 10 is the blinking
                // lead-in in draw() and the age after which update() may push the effect down.
                lifetime = duration;
                delay = 10;
                // Restamped at setup; the eight-argument constructor stamps the same clock just
                // before calling here.
                startTime = GameScreen.lastFrameTime;
                break;
            }
            case 64:
            case 65: {
                // Fountain: 3 to 5 pieces launched up at 10 to 15; lifetime 35 to 45 only governs
                // when landed pieces are removed.
                animator = new AnimatedSprite(42);
                lifetime = MathUtil.randRange(35, 45);
                for (int i = 0; i < MathUtil.randRange(3, 5); i++) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(10);
                    particle.y = posY + MathUtil.randSigned(7);
                    if (type == 64) {
                        // Lower frames for type 64, frame 2 and above for type 65.
                        particle.frame = MathUtil.randRange(0, animator.frameCount - 2);
                    } else if (type == 65) {
                        particle.frame = MathUtil.randRange(2, animator.frameCount);
                    } else {
                        particle.frame = MathUtil.randRange(0, animator.frameCount);
                    }
                    particle.phase = MathUtil.randInt(2);
                    particle.velY = -MathUtil.randRange(10, 15);
                    particles.add(particle);
                }
                break;
            }
            case 66: // fall through
            case 67: // fall through
            case 68: // fall through
            case 69: // fall through
            case 70: // fall through
            case 71: // fall through
            case 72: // fall through
            case 73: // fall through
            case 74: // fall through
            case 75: // fall through
            case 76: {
                int loopIndex;
                // Each type 66 to 76 has its own sprite; types 77 to 87 below reuse the same
                // sprites at eleven higher, so 66 and 77 both load 57.
                if (type == 73) {
                    animator = new AnimatedSprite(64);
                } else if (type == 70) {
                    animator = new AnimatedSprite(61);
                } else if (type == 68) {
                    animator = new AnimatedSprite(59);
                } else if (type == 67) {
                    animator = new AnimatedSprite(58);
                } else if (type == 76) {
                    animator = new AnimatedSprite(67);
                } else if (type == 72) {
                    animator = new AnimatedSprite(63);
                } else if (type == 75) {
                    animator = new AnimatedSprite(66);
                } else if (type == 74) {
                    animator = new AnimatedSprite(65);
                } else if (type == 69) {
                    animator = new AnimatedSprite(60);
                } else if (type == 66) {
                    animator = new AnimatedSprite(57);
                } else if (type == 71) {
                    animator = new AnimatedSprite(62);
                }
                // Shared lifetime 20 to 27; after it, update() removes a particle as soon as it
                // stands on a passable point.
                lifetime = MathUtil.randRange(20, 27);
                loopIndex = 0;
                while (loopIndex < MathUtil.randRange(5, 10)) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(13);
                    particle.frame = MathUtil.randRange(0, 8);
                    particle.velY = MathUtil.randRange(-10, 0);
                    particle.velX = MathUtil.randRange(3, 5);
                    // Directional burst: all pieces move right at 3 to 5, or left when facing is
                    // 2.
                    if (facing == 2) {
                        particle.velX = -particle.velX;
                    }
                    particles.add(particle);
                    loopIndex++;
                }
                break;
            }
            case 77: // fall through
            case 78: // fall through
            case 79: // fall through
            case 80: // fall through
            case 81: // fall through
            case 82: // fall through
            case 83: // fall through
            case 84: // fall through
            case 85: // fall through
            case 86: // fall through
            case 87: {
                int loopIndex2;
                if (type == 84) {
                    animator = new AnimatedSprite(64);
                } else if (type == 81) {
                    animator = new AnimatedSprite(61);
                } else if (type == 79) {
                    animator = new AnimatedSprite(59);
                } else if (type == 78) {
                    animator = new AnimatedSprite(58);
                } else if (type == 87) {
                    animator = new AnimatedSprite(67);
                } else if (type == 83) {
                    animator = new AnimatedSprite(63);
                } else if (type == 86) {
                    animator = new AnimatedSprite(66);
                } else if (type == 85) {
                    animator = new AnimatedSprite(65);
                } else if (type == 80) {
                    animator = new AnimatedSprite(60);
                } else if (type == 77) {
                    animator = new AnimatedSprite(57);
                } else if (type == 82) {
                    animator = new AnimatedSprite(62);
                }
                lifetime = MathUtil.randRange(20, 27);
                loopIndex2 = 0;
                while (loopIndex2 < MathUtil.randRange(5, 10)) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(13);
                    particle.frame = MathUtil.randRange(0, 8);
                    particle.velY = MathUtil.randRange(-10, 0);
                    // Unlike 66 to 76, horizontal speed is drawn from -5 to 5, so this burst
                    // spreads both ways.
                    particle.velX = MathUtil.randRange(-5, 5);
                    particles.add(particle);
                    loopIndex2++;
                }
                break;
            }
            case 96: {
                int loopIndex3;
                animator = new AnimatedSprite(68);

                loopIndex3 = 0;
                while (loopIndex3 < MathUtil.randRange(2, 5)) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(13);
                    particle.frame = MathUtil.randRange(0, 8);
                    // A starting point the map reports passable is snapped down to a tile
                    // boundary: with a tileSize of 16, y 37 becomes 32.
                    if (GameScreen.map.isPassable(particle.x, particle.y)) {
                        particle.y = particle.y / GameMap.tileSize * GameMap.tileSize;
                    }
                    particle.velY = MathUtil.randRange(-10, 0);
                    // Pieces head right for facing 0 and left otherwise.
                    particle.velX = MathUtil.randRange(3, 5) * (facing == 0 ? 1 : -1);
                    particles.add(particle);
                    loopIndex3++;
                }
                break;
            }
            case 98: {
                int loopIndex3;
                animator = new AnimatedSprite(68);
                loopIndex3 = 0;
                while (loopIndex3 < MathUtil.randRange(10, 15)) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(13);
                    particle.frame = MathUtil.randRange(0, 8);
                    if (GameScreen.map.isPassable(particle.x, particle.y)) {
                        particle.y = particle.y / GameMap.tileSize * GameMap.tileSize;
                    }
                    particle.velY = MathUtil.randRange(-10, 0);
                    // Ten to fifteen pieces spreading both ways; update() treats them exactly like
                    // type 96.
                    particle.velX = MathUtil.randRange(-5, 5);
                    particles.add(particle);
                    loopIndex3++;
                }
                break;
            }
            case 109: // fall through
            case 110: // fall through
            case 111: // fall through
            case 112: {
                if (type == 109) {
                    animator = new AnimatedSprite(80);
                } else if (type == 110) {
                    animator = new AnimatedSprite(81);
                } else if (type == 111) {
                    animator = new AnimatedSprite(82);
                } else if (type == 112) {
                    animator = new AnimatedSprite(83);
                }
                // Floating numbers: 15 to 20 ticks; draw() moves the sprite up one pixel per tick
                // and prints variant above it.
                lifetime = MathUtil.randRange(15, 20);
                break;
            }
            case 113:
                animator = new AnimatedSprite(84);
                lifetime = 10;
                break;
            case 114:
                animator = new AnimatedSprite(98);
                lifetime = animator.frameCount << 1;
                break;
            case 115:
                animator = new AnimatedSprite(100);
                lifetime = animator.frameCount << 1;
                // Also launches a type-29 leaf burst at the same point.
                GameScreen2.addParticle(29, posX, posY, 0, 0);
                break;
            case 116:
                animator = new AnimatedSprite(43);
                // Thirty entries read by age: frame 1 holds eight ticks, frame 2 sixteen, then
                // frames 3 and 4 three each.
                frames = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2,
                                                       2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4};
                delay = 0;
                // With delay 0 the lifetime equals the table length, 30, so draw() never reads
                // past the last entry.
                lifetime = frames.length + delay;
                break;
            case 118: // fall through
            case 119: {
                if (type == 118) {
                    animator = new AnimatedSprite(110);
                } else if (type == 119) {
                    animator = new AnimatedSprite(111);
                }
                // Three ticks per frame, matching draw()'s age / 3.
                lifetime = animator.frameCount * 3;
                break;
            }
            case 120: {
                // No sprite; update() schedules blasts around the target's box up to age 50, so a
                // target is required.
                lifetime = 50;
                break;
            }
            case 121: {
                int mapW;
                int mapH;
                int fromLeft2;
                int fromTop;

                // Takes the larger distance to either map edge on each axis: posX 100 on a
                // 320-wide map gives 220, posY 200 on a 240-high map gives 200, and scale becomes
                // 220.
                mapW = GameScreen.map.pixelWidth;
                mapH = GameScreen.map.pixelHeight;
                fromLeft2 = posX;
                if (posX < mapW - posX) {
                    fromLeft2 = mapW - posX;
                }
                fromTop = posY;
                if (posY < mapH - posY) {
                    fromTop = mapH - posY;
                }
                scale = fromTop;
                if (fromLeft2 > fromTop) {
                    scale = fromLeft2;
                }
                // radius grows by 20 per tick in update(); from 1 it reaches 221 on the eleventh
                // tick, passing 220 and ending the effect.
                radius = 1;
                break;
            }
            case 122:
                variant2 = variant;
                // Beam center in thousandths of a pixel, matching the division by 1000 in
                // drawBeams.
                centerX = posX * 1000;
                centerY = posY * 1000;
                lifetime = MathUtil.randRange(4, 6);
                scale = 5;
                minRadius = 10;
                maxRadius = 20;
                // Spawns the first four beam pairs now; update() renews them every 4 to 6 ticks
                // while elapsed time stays below duration.
                spawnBeams(scale, minRadius, maxRadius, 0);
                break;
            case 123: {
                int splinterCount;
                int loopIndex;
                delay = 4;
                // draw() shows frame 0 of this sprite for the first 4 ticks, then the pieces
                // instead.
                secondSprite = new AnimatedSprite(77);
                animator = new AnimatedSprite(77);
                lifetime = MathUtil.randRange(25, 35);
                splinterCount = MathUtil.randRange(3, 7);
                loopIndex = 0;
                while (loopIndex < splinterCount) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(5);
                    // Pieces start from frame 1 of the same sprite that draws the intact shape
                    // before delay.
                    particle.frame = MathUtil.randRange(1, animator.frameCount);
                    particle.phase = MathUtil.randInt(2);
                    particle.velY = -MathUtil.randRange(6, 9);
                    particle.velX = MathUtil.randRange(1, 3);
                    if (loopIndex % 2 == 0) {
                        particle.velX = -particle.velX;
                    }
                    particles.add(particle);
                    loopIndex++;
                }
                break;
            }
            case 124: {
                int idx;
                int spriteW;
                int shardH;
                int dimY;
                animator = new AnimatedSprite(155);
                secondSprite = new AnimatedSprite(153);
                // Eight fragments in four axis and four diagonal directions: axial ones use
                // secondSprite and move 3 per tick, diagonal ones use animator and move 2 on each
                // axis.
                lifetime = 13;
                spriteW = animator.width;
                shardH = secondSprite.width;
                dimY = secondSprite.height;
                scale = 2;
                idx = 0;
                // Index 0 moves right, 1 up-right, 2 down, 3 down-right, 4 left, 5 down-left, 6 up
                // and 7 up-left; angle is the orientation argument draw() passes for each
                // fragment.
                while (idx < 8) {
                    Particle particle = new Particle();
                    if (idx == 0) {
                        particle.sprite = secondSprite;
                        particle.x = posX + shardH / 2;
                        particle.y = posY - dimY / 2;
                        particle.angle = 0;
                        particle.velX = scale + 1;
                        particle.velY = 0;
                    } else if (idx == 1) {
                        particle.sprite = animator;
                        particle.x = posX;
                        particle.y = posY - spriteW;
                        particle.angle = 0;
                        particle.velX = scale;
                        particle.velY = -scale;
                    } else if (idx == 2) {
                        particle.sprite = secondSprite;
                        particle.x = posX - dimY / 2;
                        particle.y = posY + shardH / 2;
                        particle.angle = 4;
                        particle.velX = 0;
                        particle.velY = scale + 1;
                    } else if (idx == 3) {
                        particle.sprite = animator;
                        particle.x = posX;
                        particle.y = posY;
                        particle.angle = 1;
                        particle.velX = scale;
                        particle.velY = scale;
                    } else if (idx == 4) {
                        particle.sprite = secondSprite;
                        particle.x = posX - shardH - shardH / 2;
                        particle.y = posY - dimY / 2;
                        particle.angle = 3;
                        particle.velX = -(scale + 1);
                        particle.velY = 0;
                    } else if (idx == 5) {
                        particle.sprite = animator;
                        particle.x = posX - spriteW;
                        particle.y = posY;
                        particle.angle = 3;
                        particle.velX = -scale;
                        particle.velY = scale;
                    } else if (idx == 6) {
                        particle.sprite = secondSprite;
                        particle.x = posX - dimY / 2;
                        particle.y = posY - shardH - shardH / 2;
                        particle.angle = 6;
                        particle.velX = 0;
                        particle.velY = -(scale + 1);
                    } else if (idx == 7) {
                        particle.sprite = animator;
                        particle.x = posX - spriteW;
                        particle.y = posY - spriteW;
                        particle.angle = 2;
                        particle.velX = -scale;
                        particle.velY = -scale;
                    }
                    particles.add(particle);
                    idx++;
                }
                break;
            }
            case 125: {
                animator = new AnimatedSprite(130);
                lifetime = animator.frameCount << 1;
                break;
            }
            case 126: {
                animator = new AnimatedSprite(131);
                lifetime = animator.frameCount << 1;
                break;
            }
            case 127: {
                animator = new AnimatedSprite(115);
                lifetime = animator.frameCount << 1;
                break;
            }
            case 128:
                animator = new AnimatedSprite(39);
                lifetime = animator.frameCount << 1;
                break;
            case 129: // fall through
            case 130: {
                int offset;
                int b;
                // Two sprite choices; type 130 replaces the first one.
                animator = new AnimatedSprite(138);
                if (type == 130) {
                    animator = new AnimatedSprite(139);
                }
                // Ten beams 36 degrees apart, each with its own speed of 6 to 8 that update()
                // winds down.
                lifetime = 40;
                delay = animator.frameCount;
                scale = 5;
                count = 10;
                offset = 0;
                b = 0;
                while (b < count) {
                    offset %= 360;
                    Particle particle;
                    particle = new Particle(posX * 1000, posY * 1000, offset);
                    particle.velScale = MathUtil.randRange(6, 8);
                    particle.velX = MathUtil.cos(particle.angle) * particle.velScale;
                    particle.velY = MathUtil.sin(particle.angle) * particle.velScale;
                    particle.maxAge = lifetime;
                    // getAnimOffset chooses the beam's frame from its angle; draw() maps that
                    // frame through frameDurations and colorTables2.
                    particle.frame = getAnimOffset(particle.angle);
                    particle.wait = 0;
                    beams.add(particle);
                    // 360 / count is 36 here, giving angles 0, 36, up to 324.
                    offset += 360 / count;
                    b++;
                }
                break;
            }
            case 131: {
                animator = new AnimatedSprite(56);
                lifetime = animator.frameCount << 1;
                break;
            }
            case 132: {
                int shardCount2;
                int loopIndex;
                delay = 4;
                animator = new AnimatedSprite(159);
                lifetime = MathUtil.randRange(25, 35);
                shardCount2 = MathUtil.randRange(5, 10);
                loopIndex = 0;
                while (loopIndex < shardCount2) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(5);
                    particle.frame = MathUtil.randRange(1, animator.frameCount);
                    particle.phase = MathUtil.randInt(2);
                    particle.velY = -MathUtil.randRange(6, 9);
                    particle.velX = MathUtil.randRange(1, 3);
                    if (loopIndex % 2 == 0) {
                        particle.velX = -particle.velX;
                    }
                    particles.add(particle);
                    loopIndex++;
                }
                break;
            }

            case 133: {
                animator = new AnimatedSprite(143);
                lifetime = animator.frameCount << 1;
                break;
            }
            case 134: {
                animator = new AnimatedSprite(150);
                lifetime = animator.frameCount << 1;
                break;
            }
            case 135: {
                int offset;
                int b;
                animator = new AnimatedSprite(138);
                lifetime = 40;
                delay = animator.frameCount;
                scale = 5;
                count = 5;
                // Five beams in a 60-degree fan, 15 apart: facing 0 gives 180, 195, 210, 225 and
                // 240; otherwise 359, 344, 329, 314 and 299.
                offset = 359;
                if (facing == 0) {
                    offset = 180;
                }
                b = 0;
                while (b < count) {
                    // Wraps any angle past 359 back into 0 to 359.
                    offset %= 360;
                    Particle particle;
                    particle = new Particle(posX * 1000, posY * 1000, offset);
                    particle.velScale = 5;
                    particle.velX = MathUtil.cos(particle.angle) * particle.velScale;
                    particle.velY = MathUtil.sin(particle.angle) * particle.velScale;
                    particle.maxAge = lifetime;
                    particle.frame = getAnimOffset(particle.angle);
                    particle.wait = 0;
                    beams.add(particle);
                    if (facing == 0) {
                        offset += 15;
                    } else {
                        offset -= 15;
                    }
                    b++;
                }
                break;
            }
            case 136: {
                int shardCount2;
                int loopIndex;
                delay = 4;
                animator = new AnimatedSprite(159);
                animator = new AnimatedSprite(180);
                lifetime = MathUtil.randRange(25, 35);
                shardCount2 = MathUtil.randRange(5, 10);
                loopIndex = 0;
                while (loopIndex < shardCount2) {
                    Particle particle;
                    particle = new Particle();
                    particle.x = posX + MathUtil.randSigned(5);
                    particle.y = posY + MathUtil.randSigned(5);
                    particle.frame = MathUtil.randRange(1, animator.frameCount);
                    particle.phase = MathUtil.randInt(2);
                    particle.velY = -MathUtil.randRange(6, 9);
                    particle.velX = MathUtil.randRange(1, 3);
                    if (loopIndex % 2 == 0) {
                        particle.velX = -particle.velX;
                    }
                    particles.add(particle);
                    loopIndex++;
                }
                break;
            }
            case 137:
                animator = new AnimatedSprite(52);
                delay = 4;
                // Lifetime is three passes of the sprite plus the delay; ten beams spawn at age 0
                // through the update path shared with type 33.
                lifetime = 3 * animator.frameCount + delay;
                scale = 3;
                count = 10;
                break;
            case 138:
            case 139: {
                // Drawn 3 below the given point.
                posY += 3;
                animator = new AnimatedSprite(171);
                if (type == 139) {
                    animator = new AnimatedSprite(172);
                }
                lifetime = 8;
                break;
            }

            case 141: {
                if (owner != null) {
                    // Raised 10 when attached to an owner.
                    posY -= 10;
                }
                variant2 = variant;
                centerX = posX * 1000;
                centerY = posY * 1000;
                // update() renews the ring with 100 to 150 ticks while elapsed time stays below
                // duration.
                lifetime = MathUtil.randRange(50, 100);
                scale = 2;
                minRadius = 10;
                maxRadius = 10;
                // variant2 0 to 2 use one sprite for both spark kinds, 3 to 5 pair two different
                // ones, and other values load no sprites.
                if (variant2 == 0) {
                    animator = new AnimatedSprite(181);
                    altSprite = new AnimatedSprite(181);
                }
                if (variant2 == 1) {
                    animator = new AnimatedSprite(182);
                    altSprite = new AnimatedSprite(182);
                }
                if (variant2 == 2) {
                    animator = new AnimatedSprite(183);
                    altSprite = new AnimatedSprite(183);
                }
                if (variant2 == 3) {
                    animator = new AnimatedSprite(181);
                    altSprite = new AnimatedSprite(182);
                }
                if (variant2 == 4) {
                    animator = new AnimatedSprite(181);
                    altSprite = new AnimatedSprite(183);
                }
                if (variant2 == 5) {
                    animator = new AnimatedSprite(182);
                    altSprite = new AnimatedSprite(183);
                }
                spawnBeamRing(scale, minRadius, maxRadius);
                break;
            }
            case 145: {
                // Only spawns: a type-23 effect and a type-34 ring with 300 as its last argument.
                GameScreen2.addParticle(23, posX, posY, 0, 0);
                GameScreen2.addParticleOn(34, posX, posY, null, 0, 300);
                break;
            }
            case 146: {
                animator = new AnimatedSprite(28);
                // Starts at age 5, so draw()'s age / 3 opens on frame 1, and lifetime covers one
                // frame fewer than the sprite has: a 5-frame sprite lasts to age 12.
                age = 5;
                lifetime = (animator.frameCount - 1) * 3;
                break;
            }
            case 147:
                // Countdown box: two labels and a deadline duration * 1000 clock units ahead;
                // charge is the label spread, and returning marks the spreading phase that
                // update() runs once the deadline passes.
                labelA = Fonts.getSprite(35);
                labelB = Fonts.getSprite(41);
                startTime = GameScreen.lastFrameTime + (duration * 1000);
                charge = 0;
                returning = true;
                scale = 5;
                break;
            case 148: {
                int offset;
                int b;
                animator = new AnimatedSprite(73);
                lifetime = 40;
                delay = animator.frameCount;
                scale = 5;
                count = 10;
                offset = 0;
                b = 0;
                while (b < count) {
                    offset %= 360;
                    Particle particle;
                    particle = new Particle(posX * 1000, posY * 1000, offset);
                    particle.velScale = MathUtil.randRange(6, 8);
                    particle.velX = MathUtil.cos(particle.angle) * particle.velScale;
                    particle.velY = MathUtil.sin(particle.angle) * particle.velScale;
                    particle.maxAge = lifetime;
                    // Random start frame per beam; draw() adds beam age, so each beam cycles from
                    // its own offset.
                    particle.frame = MathUtil.randInt(animator.frameCount - 1);
                    particle.wait = 0;
                    beams.add(particle);
                    offset += 360 / count;
                    b++;
                }
                break;
            }
            case 154: {
                if (type == 154) {
                    animator = new AnimatedSprite(197);
                }
                lifetime = 50;
                // The rise starts at 0; update() adds a decelerating pulseSpeed from 7, 6 + 5 + 4
                // + 3 + 2 + 1 = 21 pixels in all.
                offsetY = 0;
                scale = 10;
                charge = 0;
                pulseSpeed = 7;
                break;
            }
            case 155:
                // Embers: spawnEmbers chooses each piece's sprite from variant and sets lifetime
                // itself.
                spawnEmbers();
                break;
            case 156: {
                variant2 = variant;
                centerX = posX * 1000;
                centerY = posY * 1000;
                lifetime = MathUtil.randRange(4, 6);
                scale = 5;
                minRadius = 10;
                maxRadius = 20;
                // Same beam pattern as type 122, but each beam gets a tier from randInt(10), which
                // drawTrails turns into sprite or line beams.
                spawnBeams(scale, minRadius, maxRadius, 10);
                animator = new AnimatedSprite(26);
                secondSprite = new AnimatedSprite(27);
                break;
            }
            case 157:
                animator = new AnimatedSprite(198);
                lifetime = MathUtil.randRange(20, 50);
                // charge is the length of the closing animation, two ticks per frame, and delay
                // the counter update() runs up to it after the rising phase.
                charge = 2 * animator.frameCount;
                delay = 0;
                break;
            case 200:
                // Uses the shared ghost sprite rather than loading one, and needs an owner: the
                // sprite drifts from 10 left of it toward endX, 10 right.
                animator = Assets.ghostSprite;
                posX = owner.posX - 10;
                endX = owner.posX + 10;
                posY = owner.posY - 10;
                offsetY = 0;
                offsetX = 0;
                returning = true;
                delay = 0;
                scale = 5;
                break;
            case 201:
                animator = new AnimatedSprite(201);
                lifetime = 80;
                // Banners slide down from the camera top to a third of the view height plus 10;
                // centerY is the current drop and pulseSpeed the per-tick step.
                targetHeight = (Viewport.viewHeight / 3) + 10;
                pulseSpeed = 10;
                centerY = 0;
                break;
            case 202:
                animator = new AnimatedSprite(202);
                lifetime = 80;
                targetHeight = (Viewport.viewHeight / 3) + 10;
                pulseSpeed = 10;
                centerY = 0;
                break;
            case 203:
                animator = new AnimatedSprite(203);
                lifetime = 80;
                targetHeight = (Viewport.viewHeight / 3) + 10;
                pulseSpeed = 10;
                centerY = 0;
                break;
            case 204:
                animator = new AnimatedSprite(204);
                // Longer-lived banner: update() holds it at targetHeight for more than 20 ticks,
                // counted by risen, then sends it back up.
                lifetime = 200;
                targetHeight = (Viewport.viewHeight / 3) + 10;
                pulseSpeed = 10;
                centerY = 0;
                returning = false;
                risen = 0;
                break;
            case 205:
                spawnSparks();
                break;
            case 208:
                spawnRubble();
                break;
            default:
                break;
        }
        // effects of an off-screen, visible entity other than the hero are dropped at once
        int target = 1;
        Actor post;

        // The lookup uses the owner's id and direction; the local int named target shadows the
        // target field for the rest of this method.
        if (owner != null && (post = GameScreen2.findEntity(owner.id, ((Actor) owner).direction)) != null) {
            if (GameScreen2.hero != null && post != GameScreen2.hero && !GameScreen2.isOnScreen(post.posX - (post.width / 2), post.posY - post.height,
                                                                                                  post.width, post.height) && !post.hidden) {
                target = 0;
            }
        }
        if (target == 0) {
            done = true;
        }
    }

    /**
     * Renders one frame per call by type; nothing appears while done or before the first update()
     * has moved age to 0. Any exception inside is caught and ignored, so a failing case draws
     * nothing for that call.
     */
    public final void draw(Graphics2 canvas) {
        try {
            if (done || age < 0) {
                return;
            }
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 150:
                    if (animator != null) {
                        // Loops at two ticks per frame: age 7 on a 6-frame sprite shows frame 3.
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 5:
                case 207:
                    if (animator != null) {
                        // Drifts one pixel per tick to the right for facing 0, left otherwise, and
                        // half a pixel per tick up: at age 8 it sits 8 across and 4 above.
                        animator.draw(age / 2 % animator.frameCount, posX + (facing == 0 ? age : -age), posY - (age / 2),
                                      facing, 3, canvas);
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    if (animator != null) {
                        // frameNum comes from the frames table stepped in update().
                        animator.draw(frameNum, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 24:
                case 25:
                case 35:
                case 50:
                    if (animator != null) {
                        animator.draw(frameNum, posX, posY, facing, 0, canvas);
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 22:
                case 26:
                case 142:
                case 143:
                case 144:
                    if (animator != null) {
                        // One sprite frame per tick, looping.
                        animator.draw(age % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 19:
                case 20:
                case 56:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 21:
                case 23:
                case 93:
                    if (animator != null) {
                        animator.draw(frameNum, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 27: {
                    int j = 0;
                    while (j < particles.size()) {
                        Particle particle = (Particle) particles.get(j);
                        // Side effect in draw(): while a piece's countdown is exactly 0 a type-1
                        // effect is spawned there; pieces still waiting are not drawn.
                        if (particle.wait == 0) {
                            GameScreen2.addParticle(1, particle.x, particle.y, 0, 0);
                        }
                        if (particle.wait < 0) {
                            drawFrame(canvas, animator, particle.frame, particle.x, particle.y);
                        }
                        j++;
                    }
                    break;
                }
                case 28:
                case 40:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 29:
                case 30:
                case 31:
                case 32:
                case 57:
                case 64:
                case 65:
                case 117: {
                    int j = 0;
                    while (j < particles.size()) {
                        Particle particle = (Particle) particles.get(j);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
                        }
                        j++;
                    }
                    break;
                }
                case 33: {
                    int i = 0;
                    while (i < beams.size()) {
                        Particle particle = (Particle) beams.get(i);
                        if (animator != null) {
                            // Each beam stays on frame 0 until its own age passes delay, then
                            // loops at two ticks per frame; positions are divided by 1000 back to
                            // pixels.
                            if (particle.age <= delay) {
                                animator.draw(0, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            } else {
                                animator.draw(particle.age / 2 % animator.frameCount, particle.x / 1000,
                                              particle.y / 1000, 0, 3, canvas);
                            }
                        }
                        i++;
                    }
                    break;
                }
                case 137:
                case 34: {
                    int i = 0;
                    while (i < beams.size()) {
                        Particle particle = (Particle) beams.get(i);
                        if (animator != null) {
                            // After delay the frame comes from particle.frame, which update() sets
                            // each tick.
                            if (particle.age <= delay) {
                                animator.draw(0, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            } else {
                                animator.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            }
                        }
                        i++;
                    }
                    break;
                }
                case 36:
                case 63:
                    // Hidden until age passes delay, matching the lead-in set in initType.
                    if (animator != null && age > delay) {
                        animator.draw(frameNum, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 37:
                case 38:
                case 46:
                case 48:
                case 59:
                case 88:
                    if (animator != null) {
                        animator.draw(frameNum, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 39:
                case 45: {
                    int i = 0;
                    while (i < particles.size()) {
                        Particle particle = (Particle) particles.get(i);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                        }
                        i++;
                    }
                    break;
                }
                case 43: {
                    int i = 0;
                    while (i < particles.size()) {
                        Particle particle = (Particle) particles.get(i);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                        }
                        i++;
                    }
                    break;
                }
                case 44: {
                    int i = 0;
                    while (i < particles.size()) {
                        Particle particle = (Particle) particles.get(i);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                        }
                        i++;
                    }
                    break;
                }
                case 149:
                case 47:
                    if (animator != null) {
                        // Anchored at the bottom center; age / 2 is not wrapped, so lifetime 8
                        // reaches frame 4.
                        animator.draw(age / 2, posX - (animator.width / 2), posY - animator.height, facing, 0, canvas);
                    }
                    break;
                case 49:
                    if (animator != null && age > delay) {
                        animator.draw(frameNum, posX, posY, facing, 0, canvas);
                    }
                    break;
                case 51:
                    if (age < lifetime) {
                        // Two-tick fill over the visible area, from the camera position.
                        canvas.fillColorRect(Camera.position.x, Camera.position.y, Viewport.width, Viewport.viewHeight, 16777215);
                    }
                    break;
                case 52:
                case 53:
                case 89:
                    if (animator != null) {
                        animator.draw(frameNum, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 54:
                    if (animator != null) {
                        // Tiles the sprite rightwards from the camera's left edge: camera x 0,
                        // view width 240 and a 32-wide sprite give 240 / 32 + 1 = 8 tiles.
                        for (int j = 0; j < (Camera.position.x + Viewport.width) / animator.width + 1; j++) {
                            animator.draw(age / 2 % animator.frameCount,
                                          Camera.position.x + (animator.width * j), posY, facing, 3, canvas);
                        }
                    }
                    break;
                case 55: {
                    int frameA = frameNum;
                    int frameB = frameNum + 3;
                    if (animator != null && secondSprite != null) {
                        animator.draw(frameA, posX, posY, 0, 3, canvas);
                        secondSprite.draw(frameB, posX, posY, 0, 3, canvas);
                    }
                    break;
                }
                case 60:
                case 62:
                    if (animator != null) {
                        animator.draw(frameNum, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 61:
                    // Three phases: while age is below delay - 3, that is 7, frame 0 blinks on
                    // even frame counts; then frames 1 and 2 alternate every four counts until 300
                    // clock units before the end; then frame 0 blinks again.
                    if (age < delay - 3) {
                        if (GameScreen.frameCounter % 2 == 0) {
                            animator.drawTinted(0, posX, posY, 0, blinkTimer, canvas);
                        }
                    } else if (GameScreen.lastFrameTime - startTime < lifetime - 300) {
                        animator.drawTinted(GameScreen.frameCounter / 4 % 2 == 0 ? 1 : 2, posX,
                                            posY, 0, blinkTimer, canvas);
                    } else if (GameScreen.frameCounter % 2 == 0) {
                        animator.drawTinted(0, posX, posY, 0, blinkTimer, canvas);
                    }
                    break;
                case 66: // fall through
                case 67: // fall through
                case 68: // fall through
                case 69: // fall through
                case 70: // fall through
                case 71: // fall through
                case 72: // fall through
                case 73: // fall through
                case 74: // fall through
                case 75: // fall through
                case 76: {
                    int i = 0;
                    while (i < particles.size()) {
                        Particle particle = (Particle) particles.get(i);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
                        }
                        i++;
                    }
                    break;
                }
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                case 94: {
                    int i = 0;
                    while (i < particles.size()) {
                        Particle particle = (Particle) particles.get(i);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
                        }
                        i++;
                    }
                    break;
                }
                case 90:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                case 91:
                    if (animator != null && visible) {
                        // Column of repeats from posY up to the top: posY 100 with a 16-wide
                        // sprite gives 7 pieces, stepping by the width, shifted left by half the
                        // height, with orientation argument 5.
                        for (int j = 0; j < posY / animator.width + 1; j++) {
                            animator.draw(frameNum, posX - (animator.height / 2),
                                          posY - animator.width - (animator.width * j), 5, 0, canvas);
                        }
                    }
                    break;
                case 92:
                    if (animator != null) {
                        for (int j = 0; j < posY / animator.width + 1; j++) {
                            animator.draw(frameNum, posX - (animator.height / 2),
                                          posY - animator.width - (animator.width * j), 5, 0, canvas);
                        }
                    }
                    break;
                case 95: {
                    for (int i = 0; i < beams.size(); i++) {
                        Particle particle = (Particle) beams.get(i);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                        }
                        // Beams that update() has sped up also get two parallel lines, one pixel
                        // apart, along their angle.
                        if (particle.highlighted) {
                            canvas.setColor(-855308);
                            canvas.drawLine(particle.x / 1000, particle.y / 1000, (particle.x + MathUtil.cos(particle.angle)
                                                                                    * 20) / 1000, (particle.y + MathUtil.sin(particle.angle)
                                                                                                   * 20) / 1000);
                            canvas.drawLine(particle.x / 1000, particle.y / 1000 + 1, (particle.x + MathUtil
                                                                                       .cos(particle.angle) * 20) / 1000, (particle.y + MathUtil
                                                                                                                           .sin(particle.angle) * 20)
                                                                                                                          / 1000 + 1);
                        }
                    }
                    break;
                }
                case 96:
                case 98:
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (animator != null) {
                            animator.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
                        }
                    }
                    break;
                // Draws nothing; update() ends it on its first tick.
                case 97:
                    break;
                case 99:
                case 101:
                case 102:
                case 103:
                case 105:
                    if (animator != null) {
                        // Uses flip, not facing, so direction 0 from the constructor gives flip 2.
                        animator.draw(frameNum, posX, posY, flip, 33, canvas);
                    }
                    break;
                case 100: {
                    int j = 0;
                    // flip 0 tiles rightwards across the map width; otherwise it tiles leftwards,
                    // with the count taken from posY divided by the sprite width.
                    while (j < (flip == 0 ? GameScreen.map.pixelWidth : posY) / animator.width + 1) {
                        animator.draw(age / 2 % animator.frameCount,
                                      posX + (flip == 0 ? (animator.width * j) + animator.width / 2
                                                             : -(animator.width * j) - animator.width / 2),
                                      posY, flip, 33, canvas);
                        j++;
                    }
                    break;
                }
                case 104:
                    if (animator != null) {
                        animator.draw(frameNum, posX, posY, flip, 33, canvas);
                    }
                    break;
                case 106:
                    if (animator != null) {
                        animator.draw(0, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 107: {
                    int i = 0;
                    while (i < particles.size()) {
                        Particle particle = (Particle) particles.get(i);
                        animator.draw(3, particle.x, particle.y, facing, 33, canvas);
                        i++;
                    }
                    break;
                }
                case 108: {
                    if (animator != null) {
                        int j = 0;
                        // Column of frame 0 from posY to the top, plus the second sprite animating
                        // at the base.
                        while (j < posY / animator.height + 1) {
                            animator.draw(0, posX, posY - (animator.height / 2) - (animator.height * j), 0, 3,
                                          canvas);
                            j++;
                        }
                    }
                    if (secondSprite != null) {
                        secondSprite.draw(age / 2, posX, posY, 0, 33, canvas);
                    }
                    break;
                }
                case 110: // fall through
                case 111: // fall through
                case 112:
                case 109:
                    // Rises one pixel per tick: lifetime 16 starts 8 below posY and ends 8 above;
                    // variant is printed offsetY above posY.
                    animator.draw(age % animator.frameCount, posX, posY - (age - lifetime / 2), 0, 3, canvas);

                    if (variant > 0) {
                        Font.numberFont.drawText(canvas, variant + "", posX, posY - offsetY, 2);
                    }
                    break;
                case 113:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 114:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 115:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 116:
                    if (animator != null) {
                        int frame;
                        frame = 1;
                        // Reads frames[age - delay] once age reaches delay, and entry 1 before
                        // that.
                        if (age >= delay) {
                            frame = age - delay;
                        }
                        animator.draw(frames[frame], posX, posY, facing, 33, canvas);
                    }
                    break;
                case 118:
                case 119:
                    if (animator != null) {
                        animator.draw(age / 3 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 121:
                    canvas.setColor(-855308);
                    // Square of side 2 * radius centered on the point.
                    canvas.fillRect(posX - radius, posY - radius, radius << 1, radius << 1);
                    break;
                case 122: {
                    drawBeams(canvas);
                    break;
                }
                case 123:
                    // The pieces replace the intact second sprite once age reaches delay.
                    if (age >= delay) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            if (animator != null) {
                                animator.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                    }
                    if (age < delay && secondSprite != null) {
                        secondSprite.draw(0, posX, posY, 0, 3, canvas);
                    }
                    break;
                case 124: {
                    int idx;
                    Particle fragment;
                    idx = 0;
                    while (idx < particles.size()) {
                        fragment = (Particle) particles.get(idx);
                        // Each fragment draws its own sprite and passes its angle as the
                        // orientation argument.
                        if (fragment.sprite != null) {
                            fragment.sprite.draw(fragment.frame, fragment.x, fragment.y, fragment.angle, 0,
                                                 canvas);
                        }
                        idx++;
                    }
                    break;
                }
                case 125:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 126:
                case 127:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;
                case 128: {
                    if (animator != null) {
                        int j;

                        // Column count measured from the camera top: posY 200, camera y 40 and a
                        // 32-wide sprite give 160 / 32 + 1 = 6 pieces.
                        j = (posY - Camera.position.y) / animator.width + 1;
                        for (int i = 0; i < j; i++) {
                            animator.draw(age / 2, posX - (animator.height / 2),
                                          posY - animator.width - (animator.width * i), 5, 0, canvas);
                        }
                    }
                    break;
                }
                case 135:
                case 129:
                case 130: {
                    for (int i = 0; i < beams.size(); i++) {
                        Particle particle = (Particle) beams.get(i);
                        if (animator != null) {
                            // Frame and orientation come from the inherited tables frameDurations
                            // and colorTables2 at the beam's frame index; each wait step adds
                            // three to the drawn frame.
                            animator.draw(frameDurations[particle.frame] + particle.wait * 3, particle.x / 1000,
                                          particle.y / 1000, colorTables2[particle.frame], 3, canvas);
                        }
                    }
                    break;
                }
                case 131:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;

                case 136:
                case 132: {
                    if (age >= delay) {
                        for (int i = 0; i < particles.size(); i++) {
                            Particle particle = (Particle) particles.get(i);
                            if (animator != null) {
                                animator.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                    }
                    if (age < delay && secondSprite != null) {
                        secondSprite.draw(0, posX, posY, 0, 3, canvas);
                    }
                    break;
                }

                case 133: // fall through
                case 134: {
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 33, canvas);
                    }
                    break;
                }

                case 141: {
                    drawSparks(canvas);
                    break;
                }

                case 138:
                case 139:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 140:
                    if (animator != null) {
                        animator.draw(age / 3 % animator.frameCount, posX, posY, facing, 33, canvas);
                    }
                    break;
                case 146:
                    if (animator != null) {
                        animator.draw(age / 3 % animator.frameCount, posX, posY, facing, 3, canvas);
                    }
                    break;

                case 147: {
                    int x;
                    long seconds;
                    // 50 by 30 panel centered horizontally on the point.
                    Assets.drawPanel(canvas, posX - 25, posY - 5, 50, 30, 0, 0, 0);
                    // Integer division: 2500 clock units left shows 2, and anything below 1000
                    // gives 0, which switches to the two labels placed charge to either side of x.
                    seconds = (startTime - GameScreen.lastFrameTime) / 1000L;
                    if (seconds > 0L) {
                        Font.numberFont.drawText(canvas, seconds + "", posX, posY + 3, 2);
                    } else {
                        x = posX - 10;

                        Labels.drawLabel(canvas, labelA, x - charge, posY, 0, 0);
                        Labels.drawLabel(canvas, labelB, x + charge, posY, 1, 0);
                    }
                    break;
                }

                case 154: {
                    // Lifted by offsetY, the rise that update() accumulates.
                    animator.draw(age % animator.frameCount, posX, posY - offsetY, 0, 3, canvas);
                    break;
                }

                case 155: {
                    drawEmbers(canvas);
                    break;
                }

                case 148: {
                    for (int i = 0; i < beams.size(); i++) {
                        Particle particle = (Particle) beams.get(i);
                        if (animator != null) {
                            // Each beam animates from its own random start frame at two ticks per
                            // frame.
                            animator.draw((particle.frame + particle.age) / 2 % animator.frameCount,
                                          particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                        }
                    }
                    break;
                }

                case 151:
                case 152:
                    if (animator != null) {
                        animator.draw(age / 2 % animator.frameCount, posX, posY, facing, 33, canvas);
                    }
                    break;

                case 208: {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        if (particle.sprite != null) {
                            // Each rubble piece uses its own sprite, offset by its start frame and
                            // advanced every two particle ticks.
                            particle.sprite.draw((particle.frame + particle.age / 2) % particle.sprite.frameCount,
                                                 particle.x, particle.y, 0, 3, canvas);
                        }
                    }
                    break;
                }

                case 156: {
                    drawTrails(canvas);
                    break;
                }

                case 157: {
                    animator.drawAt(frameNum, posX, posY, 0, 3, canvas);
                    break;
                }

                case 200: {
                    // Drawn only while short of endX; delay holds the frame index chosen at each
                    // restart.
                    if (posX + offsetX < endX) {
                        animator.drawAt(delay, posX + offsetX, posY + offsetY, 0, 33, canvas);
                    }
                    break;
                }

                case 201: {
                    if (animator != null) {
                        animator.drawAt(age / 2 % animator.frameCount, posX, posY, 0, 33, canvas);
                    }
                    break;
                }

                case 202: {
                    if (animator != null) {
                        animator.drawAt(age / 2 % animator.frameCount, posX, posY, 0, 33, canvas);
                    }
                    break;
                }

                case 203: {
                    if (animator != null) {
                        animator.drawAt(age / 2 % animator.frameCount, posX, posY, 0, 33, canvas);
                    }
                    break;
                }

                case 204: {
                    if (animator != null) {
                        animator.drawAt(age / 2 % animator.frameCount, posX, posY, 0, 33, canvas);
                    }
                    break;
                }

                case 205: {
                    drawSparkles(canvas);
                    break;
                }

                case 206: {
                    if (animator != null) {
                        animator.draw(age / 4 % animator.frameCount, posX, posY, facing, 33, canvas);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Advances one tick: age is raised before the switch, so lifetimes compare against the new
     * value, and with a -1 start, lifetime 12 ends on the 13th call. Branches may spawn effects,
     * move particles and set done; a few return early, which acts like break as nothing follows
     * the switch.
     */
    public final void update() {
        age++;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                if (age >= lifetime) {
                    done = true;
                }
                break;
            case 5:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 26:
            case 28:
            case 40:
            case 51:
            case 54:
            case 113:
            case 138:
            case 139:
            case 140:
            case 142:
            case 143:
            case 144:
            case 151:
            case 152:
            case 206:
            case 207:
                // Plain timed types end only here; any motion they show comes from draw() working
                // from age.
                if (age >= lifetime) {
                    done = true;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 36:
            case 63: {
                // Table-driven: frames[age] is valid up to the last index, so a 12-entry table
                // ends the effect when age reaches 12.
                if (age > frames.length - 1) {
                    done = true;
                } else {
                    frameNum = frames[age];
                    Actor owner;
                    // Keeps the effect on the owner's sprite origin while the owner moves.
                    if ((owner = this.owner) != null) {
                        int facing = this.facing;
                        posX = owner.posX;
                        posY = owner.posY + owner.spriteOffsetY;
                    }
                }
                break;
            }
            case 9:
            case 10:
            case 25:
            case 50:
            case 60:
            case 62:
                if (age > frames.length - 1) {
                    done = true;
                } else {
                    frameNum = frames[age];
                    // Position depends on the owner's current frame, through followOwner.
                    followOwner(this.owner);
                }
                // On the first tick type 60 also spawns a type-51 effect, the two-tick fill drawn
                // by draw(), attached to the owner.
                if (age == 0 && type == 60) {
                    GameScreen2.addParticleAt(51, owner, 0, facing);
                }
                break;
            case 11:
            case 12:
            case 24: {
                if (age > frames.length - 1) {
                    done = true;
                } else {
                    frameNum = frames[age];
                    Actor owner;
                    if ((owner = this.owner) != null) {
                        // Fixed placement 14 to the right for facing 0, 15 to the left otherwise,
                        // 8 above the sprite origin; type 24 then overrides it to centered and 7
                        // above.
                        if (facing == 0) {
                            posX = (owner.posX - offsetX) + 14;
                            posY = (owner.posY + owner.spriteOffsetY) - offsetY - 8;
                        } else {
                            posX = (owner.posX - offsetX) - 15;
                            posY = (owner.posY + owner.spriteOffsetY) - offsetY - 8;
                        }
                        if (type == 24) {
                            posX = owner.posX - offsetX;
                            posY = (owner.posY + owner.spriteOffsetY) - offsetY - 7;
                        }
                    }
                }
                break;
            }
            case 21:
            case 23:
            case 55:
            case 92:
            case 93:
                if (age > frames.length - 1) {
                    done = true;
                } else {
                    frameNum = frames[age];
                }
                break;
            case 27:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    // Pieces hold until age reaches the 18-tick delay, counting their own wait
                    // down meanwhile.
                    if (age >= delay) {
                        particle.update();
                        // Per axis, a piece within one step of home snaps onto it and stops;
                        // otherwise it takes the step. At x 100, home 104 and velX 5, it lands on
                        // 104.
                        if (MathUtil.abs(particle.x - particle.homeX) < MathUtil.abs(particle.velX)) {
                            particle.x = particle.homeX;
                            particle.velX = 0;
                        } else {
                            particle.x += particle.velX;
                        }
                        if (MathUtil.abs(particle.y - particle.homeY) < MathUtil.abs(particle.velY)) {
                            particle.y = particle.homeY;
                            particle.velY = 0;
                        } else {
                            particle.y += particle.velY;
                        }
                        // Within 15 of home on both axes a piece stops and re-homes on the
                        // target's center each tick, so it tracks a moving target; maxAge then
                        // counts ticks spent there and the piece is dropped after 15.
                        if (MathUtil.abs(particle.x - particle.homeX) < MathUtil.abs(15)
                            && MathUtil.abs(particle.y - particle.homeY) < MathUtil.abs(15)) {
                            particle.velX = 0;
                            particle.velY = 0;
                            if (target != null) {
                                particle.x = particle.homeX = target.posX;
                                particle.y = particle.homeY = target.posY - target.height / 2;
                            }
                            particle.maxAge++;
                            if (particle.maxAge > 15) {
                                particles.remove(particle);
                                // Step back after removal so the next piece, now at this index, is
                                // not skipped.
                                i--;
                            }
                            if (particles.size() <= 0) {
                                done = true;
                            }
                        }
                    } else {
                        particle.wait--;
                        // Clamped at -1 so draw() sees exactly 0 on one tick only and then keeps
                        // drawing the piece.
                        if (particle.wait < 0) {
                            particle.wait = -1;
                        }
                    }
                }
                // Hard cap at 60 ticks even if pieces remain.
                if (age > lifetime) {
                    done = true;
                }
                break;
            case 29:
            case 30:
            case 117:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    particle = (Particle) particles.get(i);
                    particle.update();
                    // Gravity: velY grows by 1 per tick.
                    particle.velY++;
                    // Hitting a solid point spawns the map's landing effect from getVariantId and
                    // removes the piece.
                    if (GameScreen.map.isSolidAt(particle.x, particle.y)) {
                        GameScreen2.addParticle(getVariantId(), particle.x, particle.y, 0, facing);
                        particles.removeAt(i);
                        i--;
                    }
                    // Falling onto a passable point bounces at half speed, and a bounce of 3 or
                    // less stops: velY 9 becomes -4, velY 6 becomes -3 and then 0; y is snapped to
                    // a tile boundary each time.
                    if (GameScreen.map.isPassable(particle.x, particle.y) && particle.velY > 0) {
                        particle.velY = -(particle.velY / 2);
                        if (MathUtil.abs(particle.velY) <= 3) {
                            particle.velY = 0;
                        }
                        particle.y = particle.y / GameMap.tileSize * GameMap.tileSize;
                    }
                    // Probes half a sprite to the left and right at mid height; each passable
                    // probe reverses velX, so two passable probes cancel out.
                    if (GameScreen.map.isPassable(particle.x - animator.width / 2, particle.y - animator.height / 2)) {
                        particle.velX = -particle.velX;
                    }
                    if (GameScreen.map.isPassable(particle.x + animator.width / 2, particle.y - animator.height / 2)) {
                        particle.velX = -particle.velX;
                    }
                    // A piece is dropped only after its own maxAge and when standing on a passable
                    // point, so pieces still in flight live on.
                    if (particle.age >= particle.maxAge && GameScreen.map.isPassable(particle.x, particle.y)) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // The shared lifetime is not checked; the effect ends when the last piece is gone.
                if (particles.size() == 0) {
                    done = true;
                }
                break;
            case 31:
            case 32:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    particle = (Particle) particles.get(i);
                    particle.update();
                    // topY was set 50 above the start point in initType.
                    if (particle.y < topY) {
                        particles.removeAt(i);
                        i--;
                    }
                    // On the final tick, pieces over solid points leave a landing effect.
                    if (age == lifetime && GameScreen.map.isSolidAt(particle.x, particle.y)) {
                        GameScreen2.addParticle(getVariantId(), particle.x, particle.y, 0, facing);
                    }
                }
                if (age >= lifetime) {
                    done = true;
                }
                break;
            case 33:
            case 137: {
                Particle particle;
                // From delay - 2 on, scale shrinks by 1 per tick but not below 1, and beams re-aim
                // with the smaller speed, so the burst slows to a crawl.
                if (age > delay - 2) {
                    scale--;
                    if (scale <= 0) {
                        scale = 1;
                    }
                }
                for (int i = 0; i < beams.size(); i++) {
                    particle = (Particle) beams.get(i);
                    if (particle.age >= delay - 2) {
                        particle.velX = MathUtil.cos(particle.angle) * scale;
                        particle.velY = MathUtil.sin(particle.angle) * scale;
                    }
                    particle.update();
                    if (particle.age >= particle.maxAge) {
                        beams.remove(particle);
                        i--;
                    }
                }
                // Spawned after the movement loop, so new beams do not move on their first tick;
                // count 10 gives angles 0, 36, up to 324.
                if (age == 0) {
                    int offset;
                    int b;

                    offset = 0;
                    b = 0;
                    while (b < count) {
                        offset %= 360;
                        particle = new Particle(posX * 1000, posY * 1000, offset);
                        particle.velX = MathUtil.cos(particle.angle) * scale;
                        particle.velY = MathUtil.sin(particle.angle) * scale;
                        particle.maxAge = lifetime;
                        particle.frame = MathUtil.randInt(animator.frameCount);
                        beams.add(particle);
                        offset += 360 / count;
                        b++;
                    }
                }
                if (age >= lifetime) {
                    done = true;
                }
                break;
            }
            case 34: {
                Particle particle;
                // Here scale may reach 0, which switches beams to the resting pattern below.
                if (age > delay - 2) {
                    scale--;
                    if (scale < 0) {
                        scale = 0;
                    }
                }
                for (int i = 0; i < beams.size(); i++) {
                    particle = (Particle) beams.get(i);
                    if (particle.age >= delay - 2 && scale != 0) {
                        particle.velX = MathUtil.cos(particle.angle) * scale;
                        particle.velY = MathUtil.sin(particle.angle) * scale;
                    }
                    particle.update();
                    if (particle.age >= particle.maxAge) {
                        beams.remove(particle);
                        i--;
                    }
                    // Moving beams loop frames with their age; once scale is 0, every fourth
                    // particle tick steps the frame through 2, 3, 4, 5 and back to 2.
                    if (scale != 0) {
                        particle.frame = particle.age % animator.frameCount;
                    } else if (particle.age % 4 == 0) {
                        particle.frame = particle.frame == 2 ? 3 : particle.frame == 3 ? 4 : particle.frame == 4 ? 5
                                                                                                                  : 2;
                    }
                    // At rest each beam shakes sideways: velX flips between twice and minus twice
                    // the cosine of its angle each tick, with no vertical motion.
                    if (scale == 0) {
                        particle.velX = particle.velX == MathUtil.cos(particle.angle) << 1 ? -MathUtil
                                .cos(particle.angle) << 1 : MathUtil.cos(particle.angle) << 1;
                        particle.velY = 0;
                    }
                }
                int offset;
                int b;
                if (age == 0) {
                    offset = 0;
                    b = 0;
                    while (b < count) {
                        offset %= 360;
                        particle = new Particle(posX * 1000, posY * 1000, offset);
                        particle.velX = MathUtil.cos(particle.angle) * scale;
                        particle.velY = MathUtil.sin(particle.angle) * scale;
                        particle.maxAge = lifetime;
                        particle.frame = 0;
                        beams.add(particle);
                        offset += 360 / count;
                        b++;
                    }
                }
                // Ends by elapsed clock time against lifetime, which holds duration, not by age.
                if (GameScreen.lastFrameTime - startTime > lifetime) {
                    done = true;
                }
                break;
            }
            case 35: {
                if (age > lifetime) {
                    done = true;
                    break;
                }
                // Three ticks per frame, offset by 4 into the sprite: age 7 on a 4-frame sprite
                // gives 7 / 3 % 4 + 4 = 6.
                frameNum = age / 3 % animator.frameCount + 4;
                Actor owner;
                if ((owner = this.owner) != null) {
                    if (facing == 0) {
                        // 7 to the right for facing 0, 8 to the left otherwise, and 25 above the
                        // sprite origin.
                        posX = (owner.posX - offsetX) + 7;
                    } else {
                        posX = (owner.posX - offsetX) - 8;
                    }
                    posY = owner.posY + owner.spriteOffsetY - offsetY - 25;
                }
                break;
            }
            case 37:
            case 38:
            case 59:
            case 88:
                if (age > frames.length - 1) {
                    done = true;
                } else {
                    frameNum = frames[age];
                }
                break;
            case 39:
                // Checked before the loop, so a list emptied in this pass ends the effect on the
                // next tick.
                if (particles.size() == 0) {
                    done = true;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    Particle particle2;
                    int j;
                    int k2;
                    // Four ticks before its end a piece jumps to the second-to-last frame;
                    // otherwise, every even tick, it toggles within its pair, 2 with 3 or 4 with
                    // 5.
                    if (particle.age == particle.maxAge - 4) {
                        particle2 = particle;
                        j = animator.frameCount - 2;
                        k2 = j;
                        particle2.frame = k2;
                    } else if (particle.age % 2 == 0) {
                        particle2 = particle;
                        j = particle.frame % 2 == 0 ? particle.frame + 1 : particle.frame - 1;
                        k2 = j;
                        particle2.frame = k2;
                    }

                    if (particle.age > particle.maxAge) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                break;
            case 43: {
                Actor owner;
                if ((owner = this.owner) != null) {
                    // Follows the owner: 14 to the right for facing 0, 2 to the left otherwise, 20
                    // above the sprite origin.
                    if (facing == 0) {
                        posX = (owner.posX - offsetX) + 14;
                        posY = (owner.posY + owner.spriteOffsetY) - offsetY - 20;
                    } else {
                        posX = (owner.posX - offsetX) - 2;
                        posY = (owner.posY + owner.spriteOffsetY) - offsetY - 20;
                    }
                }
                Particle particle;

                for (int i = 0; i < particles.size(); i++) {
                    particle = (Particle) particles.get(i);
                    particle.update();
                    // Toggles each particle between a frame and its pair every tick.
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                }
                if (age >= lifetime) {
                    done = true;
                }
                if (age == 0) {
                    // Particles start at angles 45, 135, 225 and 315 for count 4, 50 cosine and
                    // sine units out from the center in thousandths, and move inward; the local
                    // facing holds the angle and shadows the field.
                    int angle = 45;
                    int p;
                    for (int i = 0; i < count; i++) {
                        int facing = angle % 360;
                        particle = new Particle(posX * 1000 + MathUtil.cos(facing) * 50, posY * 1000 + MathUtil.sin(facing) * 50, facing);

                        particle.velX = -MathUtil.cos(facing) * scale;
                        particle.velY = -MathUtil.sin(facing) * scale;
                        particle.maxAge = lifetime;
                        // Frame by angle band: 15 to 85 or 195 to 255 gives 0, 115 to 165 or 285
                        // to 345 gives 2, 85 to 115 or 255 to 285 gives 6, other angles 4; here 45
                        // and 225 get 0, 135 and 315 get 2.
                        p = facing > 15 && facing < 85 || facing > 195 && facing < 255 ? 0 : facing > 115
                                                                                                  && facing < 165 || facing > 285 && facing < 345 ? 2 : facing >= 85
                                                                                                                                                               && facing <= 115 || facing >= 255 && facing <= 285 ? 6
                                                                                                                                                                                                                  : 4;
                        particle.frame = p;
                        particles.add(particle);
                        angle = facing + 360 / count;
                    }
                }
                break;
            }
            case 44: {
                Particle particle;
                for (int i = 0; i < particles.size(); i++) {
                    particle = (Particle) particles.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    if (particle.age >= particle.maxAge) {
                        particles.remove(particle);
                        i--;
                    }
                }
                // Ends only when the particle is gone and age has reached the lifetime re-rolled
                // below.
                if (particles.size() == 0 && age >= lifetime) {
                    done = true;
                }
                if (age == 0) {
                    particle = new Particle();
                    // Random point in a view-sized box centered on the owner, its corner clamped
                    // at 0: owner x 50 with view width 240 gives 0 to 240.
                    int fromLeft = this.owner.posX - Viewport.viewW / 2;
                    if (fromLeft < 0) {
                        fromLeft = 0;
                    }
                    int toRight = fromLeft + Viewport.viewW;
                    int fromTop = this.owner.posY - Viewport.viewH / 2;
                    if (fromTop < 0) {
                        fromTop = 0;
                    }
                    int toBottom = fromTop + Viewport.viewH;
                    particle.x = MathUtil.randRange(fromLeft, toRight);
                    particle.y = MathUtil.randRange(fromTop, toBottom);
                    // Lifetime re-rolled here from 20 to 50 and shared with the particle.
                    lifetime = MathUtil.randRange(20, 50);
                    particle.maxAge = lifetime;
                    particle.frame = MathUtil.randRange(0, 6);
                    particles.add(particle);
                }
                break;
            }
            case 45: {
                Particle particle;
                int i = 0;
                while (i < particles.size()) {
                    particle = (Particle) particles.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    i++;
                }
                if (age >= lifetime) {
                    done = true;
                    break;
                }
                break;
            }

            case 46:
            case 48:
                if (age > frames.length - 1) {
                    done = true;
                } else {
                    frameNum = frames[age];
                }
                break;
            case 149:
            case 47:
                if (age > lifetime) {
                    done = true;
                }
                // On the second tick a fresh Actor at this point replaces owner, and a type-45
                // burst is attached to it, since type 45 reads the owner's position in initType.
                if (age == 1) {
                    owner = new Actor();
                    owner.posX = posX;
                    owner.posY = posY;
                    GameScreen2.addParticleAt(45, owner, 0, facing);
                }
                break;
            case 49:
                // Waits out delay; reading starts at frames[1] when age is 5.
                if (age > delay) {
                    if (age + delay > frames.length - 1 + delay) {
                        done = true;
                    } else {
                        frameNum = frames[age - delay];
                    }
                    followOwner(this.owner);
                }
                break;
            case 52:
            case 53:
                if (age > frames.length - 1) {
                    done = true;
                } else {
                    frameNum = frames[age];
                }
                break;
            case 56:
                if (age > lifetime) {
                    done = true;
                }
                // On the first tick launches type-57 sparks at this point.
                if (age == 0) {
                    GameScreen2.addParticle(57, posX, posY, 0, facing);
                }
                break;
            case 57:
                if (age >= lifetime) {
                    done = true;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    particle.velY++;
                }
                break;
            case 61:
                // Elapsed clock time past lifetime ends the effect with two type-30 effects.
                if (GameScreen.lastFrameTime - startTime > lifetime) {
                    done = true;
                    GameScreen2.addParticle(30, posX, posY, 0, facing);
                    GameScreen2.addParticle(30, posX, posY, 0, facing);
                }
                // During the last 700 clock units the effect shakes 2 left and right on alternate
                // ticks.
                if (GameScreen.lastFrameTime - startTime > lifetime - 700) {
                    posX += (age % 2 == 0) ? 2 : -2;
                }
                // After delay, while the target's flags are set and more than 700 remain, the
                // effect sinks 5 per tick through non-passable points, dragging the target's y
                // along; reaching a passable point snaps once to the tile grid and spawns a
                // type-30 effect.
                if (age > delay && Flags.isSet(target.flagBits)) {
                    if (GameScreen.lastFrameTime - startTime < lifetime - 700) {
                        if (!GameScreen.map.isPassable(posX, posY)) {
                            posY += 5;
                            target.posY = posY;
                            wasBlocked = true;
                            blinkTimer = 0;
                        } else if (wasBlocked) {
                            wasBlocked = false;
                            posY = posY / GameMap.tileSize * GameMap.tileSize;
                            target.posY = posY;
                            GameScreen2.addParticle(30, posX, posY, 0, facing);
                            blinkTimer = 10;
                        }
                    }
                }
                // The condition reduces to flag set and point not passable: only then is
                // blinkTimer left as is; otherwise it becomes 10.
                if (Flags.isSet(target.flagBits)
                    && (!Flags.isSet(target.flagBits) || !GameScreen.map.isPassable(posX, posY))) {
                    break;
                }
                blinkTimer = 10;
                return;
            case 64:
            case 65:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    particle.velY++;
                    if (GameScreen.map.isSolidAt(particle.x, particle.y)) {
                        GameScreen2.addParticle(getVariantId(), particle.x, particle.y, 0, facing);
                        particles.removeAt(i);
                        i--;
                    }
                    // Bounces only at or below the start height, with a fresh sideways speed from
                    // -3 to 3.
                    if (particle.y >= posY && GameScreen.map.isPassable(particle.x, particle.y) && particle.velY > 0) {
                        particle.velY = -(particle.velY / 2);
                        particle.velX = MathUtil.randRange(-3, 3);
                    }
                    // After lifetime, a piece is dropped as soon as it is on a passable point.
                    if (age >= lifetime && GameScreen.map.isPassable(particle.x, particle.y)) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (particles.size() == 0) {
                    done = true;
                }
                break;
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    // Same bounce and wall rules as the leaves of type 29, plus a frame toggle
                    // within pairs each tick.
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    particle.velY++;
                    if (GameScreen.map.isSolidAt(particle.x, particle.y)) {
                        GameScreen2.addParticle(getVariantId(), particle.x, particle.y, 0, facing);
                        particles.removeAt(i);
                        i--;
                    }
                    if (GameScreen.map.isPassable(particle.x, particle.y) && particle.velY > 0) {
                        particle.velY = -(particle.velY / 2);
                        if (MathUtil.abs(particle.velY) <= 3) {
                            particle.velY = 0;
                        }
                        particle.y = particle.y / GameMap.tileSize * GameMap.tileSize;
                    }
                    if (GameScreen.map.isPassable(particle.x - animator.width / 2, particle.y - animator.height / 2)) {
                        particle.velX = -particle.velX;
                    }
                    if (GameScreen.map.isPassable(particle.x + animator.width / 2, particle.y - animator.height / 2)) {
                        particle.velX = -particle.velX;
                    }
                    if (age >= lifetime && GameScreen.map.isPassable(particle.x, particle.y)) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (particles.size() == 0) {
                    done = true;
                }
                break;
            case 89:
                // Plays the table twice: with 10 entries, ages 0 to 9 read entries 0 to 9, ages 10
                // to 18 read 0 to 8, and age 19 ends it.
                if (age > (frames.length - 1) << 1) {
                    done = true;
                } else {
                    frameNum = frames[age > frames.length - 1 ? age - frames.length : age];
                }
                break;
            case 90:
                if (particles.size() == 0) {
                    done = true;
                }
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    Particle particle2;
                    int j;
                    int k2;
                    if (particle.age == particle.maxAge - 4) {
                        particle2 = particle;
                        j = animator.frameCount - 2;
                        k2 = j;
                        particle2.frame = k2;
                    } else if (particle.age % 2 == 0) {
                        particle2 = particle;
                        // Frames cycle from 0 to frameCount - 3 and wrap, so frames from
                        // frameCount - 2 on are reached only after the jump four ticks before the
                        // end.
                        j = particle.frame != animator.frameCount - 3 ? particle.frame + 1 : 0;
                        k2 = j;
                        particle2.frame = k2;
                    }
                    if (particle.age > particle.maxAge) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                break;
            case 91:
                if (age > lifetime) {
                    done = true;
                }
                // First 6 ticks on frame 0, then 8 ticks of flashing, then frameNum advances on
                // every third tick.
                if (age < 6) {
                    frameNum = 0;
                } else if (age < 14) {
                    if (age % 2 == 0) {
                        visible = false;
                    } else {
                        visible = true;
                    }
                } else {
                    if (!visible) {
                        visible = true;
                    }
                    frameNum = age % 3 == 0 ? frameNum + 1 : frameNum;
                }
                break;
            case 94:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    particle.velY++;
                    // Removed once outside the camera rectangle to the left, right or below;
                    // pieces above it stay.
                    if (particle.x > Camera.position.x + Viewport.width || particle.x < Camera.position.x
                                                                                      || particle.y > Camera.position.y + Viewport.viewHeight) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                break;
            case 95:
                for (int i = 0; i < beams.size(); i++) {
                    Particle particle = (Particle) beams.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    // Exact position tests: a beam landing on the 50 mark is sped up tenfold
                    // inward and highlighted, one landing on the 20 mark spawns a type-93 effect,
                    // and one reaching the center pixel is removed.
                    if (particle.x == posX * 1000 + MathUtil.cos(particle.angle) * 50 && particle.y == posY * 1000 + MathUtil
                            .sin(particle.angle) * 50) {
                        particle.velX = -MathUtil.cos(particle.angle) * 10;
                        particle.velY = -MathUtil.sin(particle.angle) * 10;
                        particle.highlighted = true;
                    }
                    if (particle.x == posX * 1000 + MathUtil.cos(particle.angle) * 20 && particle.y == posY * 1000 + MathUtil
                            .sin(particle.angle) * 20) {
                        GameScreen2.addParticle(93, posX, posY, 0, facing);
                    }
                    if (particle.x / 1000 == posX && particle.y / 1000 == posY) {
                        beams.removeAt(i);
                        i--;
                    }
                }
                // When every beam has converged, a type-94 burst takes over.
                if (beams.size() == 0) {
                    done = true;
                    GameScreen2.addParticle(94, posX, posY, 0, facing);
                }
                break;
            case 96:
            case 98:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    // Frames cycle every two particle ticks, and every ten ticks velX moves one
                    // step toward 0.
                    if (particle.age % 2 == 0) {
                        particle.frame = particle.frame != animator.frameCount - 1 ? particle.frame + 1 : 0;
                    }
                    particle.velY++;
                    if (particle.age % 10 == 0) {
                        particle.velX = particle.velX != 0 ? particle.velX > 0 ? particle.velX - 1 : particle.velX
                                                                                                             + 1 : 0;
                    }
                    if (GameScreen.map.isPassable(particle.x, particle.y) && particle.velY > 0) {
                        particle.velY = -(particle.velY / 2);
                        if (MathUtil.abs(particle.velY) <= 3) {
                            particle.velY = 0;
                        }
                        particle.y = particle.y / GameMap.tileSize * GameMap.tileSize;
                    }
                    if (GameScreen.map.isPassable(particle.x - animator.width / 2, particle.y - animator.height / 2)) {
                        particle.velX = -particle.velX;
                    }
                    if (GameScreen.map.isPassable(particle.x + animator.width / 2, particle.y - animator.height / 2)) {
                        particle.velX = -particle.velX;
                    }
                    // Overlap with the hero's box, centered on its posX and extending height up
                    // from its posY: a piece whose left or right edge lies in the hero's
                    // horizontal span and whose bottom or top lies in the vertical span is removed
                    // with a type-97 effect. Requires a hero.
                    if ((particle.x - animator.width / 2 >= GameScreen2.hero.posX - GameScreen2.hero.width / 2
                         && particle.x - animator.width / 2 <= GameScreen2.hero.posX + GameScreen2.hero.width / 2
                         || particle.x + animator.width / 2 <= GameScreen2.hero.posX + GameScreen2.hero.width / 2
                            && particle.x + animator.width / 2 >= GameScreen2.hero.posX - GameScreen2.hero.width / 2)
                        && (particle.y <= GameScreen2.hero.posY && particle.y >= GameScreen2.hero.posY - GameScreen2.hero.height
                            || particle.y - animator.height >= GameScreen2.hero.posY - GameScreen2.hero.height && particle.y - animator.height <= GameScreen2.hero.posY)) {
                        particles.removeAt(i);
                        i--;
                        GameScreen2.addParticle(97, particle.x, particle.y, 0, facing);
                    }
                }
                if (particles.size() == 0) {
                    done = true;
                }
                break;
            case 97:
                done = true;
                break;
            case 99:
                if (age > lifetime) {
                    done = true;
                }
                // At the table's last index, 20, a type-100 effect is spawned; the table keeps
                // looping until age passes 71.
                if (age == frames.length - 1) {
                    GameScreen2.addParticle(100, posX, posY, 0, facing);
                } else {
                    frameNum = frames[age % frames.length];
                }
                break;
            case 100:
                if (age > lifetime) {
                    done = true;
                }
                break;
            case 101:
            case 102:
            case 103:
            case 105:
                if (age <= frames.length - 1) {
                    frameNum = frames[age];
                } else {
                    done = true;
                    // Type 103 chains into type 104 when its table ends.
                    if (type == 103) {
                        GameScreen2.addParticle(104, posX, posY, 0, facing);
                    }
                }
                break;
            case 104:
                // Loops its table until the map reports its point passable, then ends and spawns
                // type 105 one sprite width away, to the left for facing 0 and to the right
                // otherwise.
                if (GameScreen.map.isPassable(posX, posY)) {
                    done = true;
                    GameScreen2.addParticle(105, posX + (facing == 0 ? -animator.width : animator.width), posY, 0, facing);
                    return;
                }
                frameNum = frames[age % frames.length];
                break;
            case 106:
                if (age > lifetime) {
                    done = true;
                }
                break;
            case 107:
                if (age > lifetime) {
                    done = true;
                }
                for (int i = 0; i < particles.size(); i++) {
                    ((Particle) particles.get(i)).update();
                }
                break;
            case 108:
                if (age > lifetime) {
                    done = true;
                }
                break;
            case 110: // fall through
            case 111: // fall through
            case 112: // fall through
            case 109:
                if (age >= lifetime) {
                    done = true;
                }
                // Numbers rise 2 pixels on every even frame count until offsetY reaches scale.
                if (offsetY < scale && GameScreen.frameCounter % 2 == 0) {
                    offsetY += 2;
                }
                break;
            case 114:
                if (age >= lifetime) {
                    done = true;
                }
                break;
            case 115:
                // While not returning, age runs to lifetime, then is held at lifetime - 1 while
                // charge counts to 40; once returning, age drops by a net 1 per tick, replaying
                // the sprite backwards, and the effect ends at 0: from 11 it takes 11 ticks.
                if (!returning) {
                    if (age >= lifetime) {
                        age = lifetime - 1;
                    } else {
                        break;
                    }
                    charge++;
                    if (charge >= 40) {
                        returning = true;
                        return;
                    }
                    break;
                }
                age -= 2;
                if (age > 0) {
                    break;
                }
                done = true;
                return;
            case 116:
                if (age >= lifetime) {
                    done = true;
                }
                break;
            case 118: // fall through
            case 119:
                if (age >= lifetime) {
                    done = true;
                }
                break;
            case 120: {
                int blastCount;
                int scaleFrame;

                if (age >= lifetime) {
                    done = true;
                }
                // blastCount holds the target's width and scaleFrame its height; a 40 by 60 target
                // puts the age-8 blast 20 left of posX at posY.
                blastCount = target.width;
                scaleFrame = target.height;
                if (age == 0) {
                    GameScreen2.addParticle(119, posX + (blastCount / 2), posY - scaleFrame / 2, 0, 0);
                    // The schedule alternates type-119 and type-118 effects at fixed ages up to 47
                    // and writes 5 into the shared map variant on several of them.
                    GameScreen.map.mapVariant = 5;
                }
                if (age == 2) {
                    GameScreen2.addParticle(118, posX + blastCount / 2, posY - scaleFrame / 2, 0, 0);
                }
                if (age == 8) {
                    GameScreen2.addParticle(119, posX - blastCount / 2, posY, 0, 0);
                    GameScreen.map.mapVariant = 5;
                }
                if (age == 10) {
                    GameScreen2.addParticle(118, posX - blastCount / 2, posY, 0, 0);
                }
                if (age == 15) {
                    GameScreen2.addParticle(119, posX, posY - scaleFrame / 4, 0, 0);
                    GameScreen.map.mapVariant = 5;
                }
                if (age == 18) {
                    GameScreen2.addParticle(119, posX - blastCount / 2, posY - scaleFrame, 0, 0);
                    GameScreen.map.mapVariant = 5;
                }
                if (age == 23) {
                    GameScreen2.addParticle(119, posX + blastCount / 2, posY, 0, 0);
                    GameScreen.map.mapVariant = 5;
                }
                if (age == 30) {
                    GameScreen2.addParticle(119, posX + blastCount / 2, posY - (scaleFrame * 3) / 4, 0, 0);
                    GameScreen.map.mapVariant = 5;
                }
                if (age == 32) {
                    GameScreen2.addParticle(118, posX + blastCount / 2, posY - (scaleFrame * 3) / 4, 0, 0);
                }
                if (age == 34) {
                    GameScreen2.addParticle(119, posX - blastCount / 2, posY - scaleFrame / 4, 0, 0);
                    GameScreen.map.mapVariant = 5;
                }
                if (age == 38) {
                    GameScreen2.addParticle(118, posX, posY - scaleFrame / 2, 0, 0);
                }
                if (age == 38) {
                    GameScreen2.addParticle(119, posX - blastCount / 4, posY - (scaleFrame * 3) / 4, 0, 0);
                    GameScreen2.addParticle(119, posX + blastCount / 4, posY - (scaleFrame * 5) / 6, 0, 0);
                }
                if (age == 45) {
                    GameScreen2.addParticle(119, posX + blastCount / 4, posY - scaleFrame / 5, 0, 0);
                }
                if (age == 45) {
                    GameScreen2.addParticle(118, posX + blastCount / 4, posY - scaleFrame / 5, 0, 0);
                    GameScreen.map.mapVariant = 5;
                }
                if (age == 47) {
                    GameScreen2.addParticle(119, posX, posY - 5, 0, 0);
                }
                if (facing == 0 && age == 50) {
                    GameScreen.map.mapVariant = 5;
                    return;
                }
                break;
            }
            case 121:
                // Grows by 20 per tick until it covers the farther map distance stored in scale.
                radius += 20;
                if (radius >= (scale)) {
                    done = true;
                }
                break;
            case 122: {
                int v;

                for (v = 0; v < beams.size(); v++) {
                    Beam particle;
                    particle = (Beam) beams.get(v);
                    particle.update();
                    // Once age reaches lifetime, every beam is removed in this pass, emptying the
                    // list before any renewal.
                    if (age >= lifetime) {
                        beams.remove(particle);
                        v--;
                    }
                }

                if (age >= lifetime) {
                    // Renews the burst with a fresh 4-to-6 tick lifetime while elapsed time stays
                    // below duration; age restarts at 0, so the next call counts from 1.
                    if (GameScreen.lastFrameTime - startTime < duration) {
                        lifetime = MathUtil.randRange(4, 6);
                        age = 0;
                        spawnBeams(scale, minRadius, maxRadius, 0);
                        break;
                    } else {
                        beams.clear();
                        done = true;
                    }
                }
                break;
            }
            case 123:
                // Pieces stay frozen, and draw() shows the intact sprite, until age passes delay.
                if (age > delay) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle = (Particle) particles.get(i);
                        particle.update();
                        particle.velY++;
                        if (GameScreen.map.isSolidAt(particle.x, particle.y)) {
                            GameScreen2.addParticle(getVariantId(), particle.x, particle.y, 0, facing);
                            particles.removeAt(i);
                            i--;
                        }
                        if (GameScreen.map.isPassable(particle.x, particle.y) && particle.velY > 0) {
                            particle.velY = -(particle.velY / 2);
                            if (MathUtil.abs(particle.velY) <= 3) {
                                particle.velY = 0;
                            }
                            particle.y = particle.y / GameMap.tileSize * GameMap.tileSize;
                        }
                        if (GameScreen.map.isPassable(particle.x - animator.width / 2,
                                                      particle.y - animator.height / 2)) {
                            particle.velX = -particle.velX;
                        }
                        if (GameScreen.map.isPassable(particle.x + animator.width / 2,
                                                      particle.y - animator.height / 2)) {
                            particle.velX = -particle.velX;
                        }
                        if (age >= lifetime && GameScreen.map.isPassable(particle.x, particle.y)) {
                            particles.removeAt(i);
                            i--;
                        }
                    }
                    if (particles.size() == 0) {
                        done = true;
                    }
                }
                break;

            case 124: {
                int idx;
                Particle fragment;
                for (idx = 0; idx < particles.size(); idx++) {
                    fragment = (Particle) particles.get(idx);
                    fragment.update();
                    // Fragments advance one frame every fourth frame count, held at frameCount at
                    // most.
                    if (GameScreen.frameCounter % 4 == 0) {
                        fragment.frame++;
                    }
                    if (fragment.frame > fragment.sprite.frameCount) {
                        fragment.frame = fragment.sprite.frameCount;
                    }
                }
                if (age > lifetime) {
                    done = true;
                }
                break;
            }

            case 125:
                if (age >= lifetime) {
                    done = true;
                }
                break;

            case 126:
                if (age >= lifetime) {
                    done = true;
                    // Chains a type-127 effect at the same point when it ends.
                    GameScreen2.addParticle(127, posX, posY, 0, 0);
                }
                break;

            case 127:
                if (age >= lifetime) {
                    done = true;
                }
                break;

            case 128:
                if (age >= lifetime) {
                    done = true;
                }
                break;

            case 129:
            case 130:
            case 148: {
                for (int i = 0; i < beams.size(); i++) {
                    Particle particle;
                    particle = (Particle) beams.get(i);
                    // On every third frame count a beam slows by 1, not below 1; once under 3,
                    // every fourth count raises wait, and the beam is removed once wait passes 2.
                    // A beam starting at 7 needs five slowdowns to reach 2.
                    if (GameScreen.frameCounter % 3 == 0) {
                        particle.velScale--;
                        if (particle.velScale <= 0) {
                            particle.velScale = 1;
                        }
                    }
                    if (particle.velScale < 3 && GameScreen.frameCounter % 4 == 0) {
                        particle.wait++;
                        if (particle.wait > 2) {
                            beams.remove(particle);
                            i--;
                        }
                    }
                    particle.velX = MathUtil.cos(particle.angle) * particle.velScale;
                    particle.velY = MathUtil.sin(particle.angle) * particle.velScale;
                    // A beam on a passable point has its age set to maxAge before its update.
                    if (GameScreen.map.isPassable(particle.x, particle.y)) {
                        particle.age = particle.maxAge;
                    }
                    particle.update();
                }
                if (beams.size() == 0) {
                    done = true;
                }
                break;
            }

            case 131:
            case 133:
            case 134:
                if (age >= lifetime) {
                    done = true;
                }
                break;

            case 136:
            case 132: {
                int i;
                Particle particle;

                if (age > delay) {
                    for (i = 0; i < particles.size(); i++) {
                        particle = (Particle) particles.get(i);
                        particle.update();
                        particle.velY++;
                        if (GameScreen.map.isSolidAt(particle.x, particle.y)) {
                            GameScreen2.addParticle(getVariantId(), particle.x, particle.y, 0, facing);
                            particles.removeAt(i);
                            i--;
                        }
                        if (GameScreen.map.isPassable(particle.x, particle.y) && particle.velY > 0) {
                            particle.velY = -(particle.velY / 2);
                            if (MathUtil.abs(particle.velY) <= 3) {
                                particle.velY = 0;
                            }
                            particle.y = particle.y / GameMap.tileSize * GameMap.tileSize;
                        }
                        if (GameScreen.map.isPassable(particle.x - animator.width / 2, particle.y - animator.height / 2)) {
                            particle.velX = -particle.velX;
                        }
                        if (GameScreen.map.isPassable(particle.x + animator.width / 2, particle.y - animator.height / 2)) {
                            particle.velX = -particle.velX;
                        }
                        if (age >= lifetime && GameScreen.map.isPassable(particle.x, particle.y)) {
                            particles.removeAt(i);
                            i--;
                        }
                    }
                    if (particles.size() == 0) {
                        done = true;
                    }
                }
                break;
            }

            case 135: {
                for (int i = 0; i < beams.size(); i++) {
                    Particle particle;
                    particle = (Particle) beams.get(i);
                    if (GameScreen.frameCounter % 3 == 0) {
                        particle.velScale--;
                        if (particle.velScale <= 0) {
                            particle.velScale = 1;
                        }
                    }
                    if (particle.velScale < 3 && GameScreen.frameCounter % 4 == 0) {
                        particle.wait++;
                        if (particle.wait > 2) {
                            beams.remove(particle);
                            i--;
                        }
                    }
                    particle.velX = MathUtil.cos(particle.angle) * particle.velScale;
                    particle.velY = MathUtil.sin(particle.angle) * particle.velScale;
                    if (GameScreen.map.isPassable(particle.x, particle.y)) {
                        particle.age = particle.maxAge;
                    }
                    particle.update();
                }
                if (beams.size() == 0) {
                    done = true;
                }
                break;
            }
            case 141: {
                int v;
                for (v = 0; v < beams.size(); v++) {
                    Beam particle;
                    particle = (Beam) beams.get(v);
                    // Spark beams move by their own dx and dy, both endpoints together, after a
                    // per-beam delay of up to 9 ticks, and are removed within 2 pixels of the
                    // center.
                    particle.age++;
                    if (particle.age > particle.delay) {
                        particle.x1 += particle.dx;
                        particle.x2 += particle.dx;
                        particle.y1 += particle.dy;
                        particle.y2 += particle.dy;
                        if (MathUtil.abs(particle.x1 / 1000 - posX) <= 2 && MathUtil.abs(particle.y1 / 1000 - posY) <= 2) {
                            beams.remove(particle);
                            v--;
                        }
                    }
                }
                // Renews the ring with 100 to 150 ticks while elapsed time stays below duration;
                // otherwise it clears and ends.
                if (age >= lifetime) {
                    if (GameScreen.lastFrameTime - startTime < duration) {
                        lifetime = MathUtil.randRange(100, 150);
                        age = 0;
                        spawnBeamRing(scale, minRadius, maxRadius);
                        break;
                    } else {
                        beams.clear();
                        done = true;
                    }
                }
                break;
            }
            case 146:
                if (age > lifetime) {
                    done = true;
                }
                break;
            case 147: {
                long secs;
                // Pinned to the camera each tick: x at camera x plus viewW, y a third of the way
                // down the view.
                posX = Camera.position.x + Viewport.viewW;
                posY = Camera.position.y + Viewport.viewHeight / 3;
                secs = (startTime - GameScreen.lastFrameTime) / 1000L;
                if (secs <= 0L) {
                    // After the deadline the labels first spread: scale grows each tick and is
                    // added to charge until it passes 15; from scale 5 that gives 6, 13, then 21,
                    // clamped to 15 with scale reset to 2.
                    if (returning) {
                        scale++;
                        charge += scale;
                        if (charge > 15) {
                            charge = 15;
                            scale = 2;
                            returning = false;
                            return;
                        }
                    } else {
                        // Then they close: charge drops by a growing scale to 12, 8 and 3, which
                        // is below 5 and spawns a type-150 effect once, then to -3, which spawns a
                        // type-204 banner and ends the countdown.
                        scale++;
                        charge -= scale;
                        if (charge < 5 && !warned) {
                            warned = true;
                            GameScreen2.addParticle(150, posX, posY + 10, 0, 0);
                        }
                        if (charge < 0) {
                            charge = 0;
                            GameScreen2.addParticle(204, Camera.position.x + Viewport.viewW,
                                                    Camera.position.y + Viewport.viewH, 0, 0);
                            done = true;
                            return;
                        }
                    }
                }
                break;
            }

            case 154: {
                // Requires a target: sits 20 above its top, allowing for its sprite offset.
                posX = target.posX;
                posY = target.posY - target.height - ((Actor) target).spriteOffsetY - 20;
                // Rises 21 pixels over six ticks as pulseSpeed falls from 7 to 1, then charge
                // counts to 50 and ends the effect.
                if (pulseSpeed > 1) {
                    pulseSpeed--;
                    offsetY += pulseSpeed;
                } else {
                    charge++;
                    if (charge >= 50) {
                        done = true;
                    }
                }
                // Every tenth tick an ember effect rises from a random point on the sprite.
                if (age % 10 == 0) {
                    GameScreen2.addParticleNoFlag(155, 3, posX + MathUtil.randSigned(animator.width / 2),
                                                  posY - (offsetY / 2) - MathUtil.randRange(0, animator.height / 2), layer);
                    break;
                }
                break;
            }
            case 155: {
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    particle.update();
                    particle.velY++;
                }
                if (age >= lifetime) {
                    done = true;
                }
                break;
            }

            case 156: {
                int v;
                for (v = 0; v < beams.size(); v++) {
                    Beam particle;
                    particle = (Beam) beams.get(v);
                    particle.update();
                    // Same renewal rule as type 122; respawned beams get new tiers.
                    if (age >= lifetime) {
                        beams.remove(particle);
                        v--;
                    }
                }

                if (age >= lifetime) {
                    if (GameScreen.lastFrameTime - startTime < duration) {
                        lifetime = MathUtil.randRange(4, 6);
                        age = 0;
                        spawnBeams(scale, minRadius, maxRadius, 10);
                    } else {
                        beams.clear();
                        done = true;
                    }
                }
                break;
            }
            case 205: {
                int i;
                Particle particle;

                for (i = 0; i < particles.size(); i++) {
                    particle = (Particle) particles.get(i);
                    particle.update();
                    // Removed once above topY, 50 over the start point.
                    if (particle.y < topY) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (age >= lifetime) {
                    done = true;
                }
                break;
            }
            case 208: {
                int i;

                for (i = 0; i < particles.size(); i++) {
                    Particle particle;
                    particle = (Particle) particles.get(i);
                    particle.update();
                    particle.velY++;
                }

                if (age >= lifetime) {
                    done = true;
                }
                break;
            }

            case 157: {
                // After the rising phase, delay counts up and the frame advances every two ticks;
                // the effect ends when delay reaches charge, so each sprite frame shows once for
                // two ticks.
                if (age >= lifetime) {
                    delay++;
                    frameNum = delay / 2 % animator.frameCount;
                    if (delay > charge - 1) {
                        done = true;
                    }
                } else {
                    // Rising phase: up 1 per tick with a one-pixel horizontal jitter, frame 0.
                    posX += MathUtil.randRange(-1, 1);
                    posY--;
                    frameNum = 0;
                }
                break;
            }

            case 200: {
                // Re-anchored to the owner each tick, spanning 20 pixels from posX to endX.
                posX = owner.posX - 10;
                endX = owner.posX + 10;
                posY = owner.posY;

                // scale drops by 2 on even ages but not below 1, and offsetX grows by it, so the
                // drift slows: from scale 5 offsetX runs 3, 6, 7, 8 and on by 1.
                if (age % 2 == 0) {
                    scale -= 2;
                }
                if (scale <= 0) {
                    scale = 1;
                }
                offsetX += scale;
                // While returning, offsetY grows by 1 on even ticks until offsetX reaches half the
                // span, 10, then shrinks again.
                if (returning) {
                    if (age % 2 == 0) {
                        offsetY++;
                    }
                    if (offsetX >= (MathUtil.abs(posX - endX) / 2)) {
                        returning = false;
                    }
                }
                if (!returning && age % 2 == 0) {
                    offsetY--;
                }
                // Before arrival startTime is kept 500 ahead; once at endX the effect waits until
                // the clock passes it, 500 after the last tick short of endX, then restarts with a
                // random frame, scale 6 and age -1.
                if (posX + offsetX >= endX) {
                    if (GameScreen.lastFrameTime - startTime > 0L) {
                        offsetY = 0;
                        offsetX = 0;
                        returning = true;
                        delay = MathUtil.randInt(animator.frameCount);
                        scale = 6;
                        age = -1;
                    }
                } else {
                    startTime = GameScreen.lastFrameTime + 500L;
                }
                break;
            }
            case 201: {
                // Pinned to the camera's right side; centerY is its drop from the camera top.
                posX = Camera.position.x + Viewport.viewW;
                posY = Camera.position.y + centerY;
                if (age > lifetime) {
                    done = true;
                }
                // pulseSpeed grows to 15: from 10 the drop runs 11, 23, 36, 50, 65, 80, then
                // clamps at targetHeight, which is 90 for a 240-high view.
                pulseSpeed++;
                if (pulseSpeed > 15) {
                    pulseSpeed = 15;
                }
                if (centerY + pulseSpeed < targetHeight) {
                    centerY += pulseSpeed;
                } else {
                    centerY = targetHeight;
                    // Once in place, every tenth tick spawns a type-155 ember effect somewhere on
                    // the sprite.
                    if (age % 10 == 0) {
                        GameScreen2.addParticleNoFlag(155, 0, posX + MathUtil.randSigned(animator.width / 2),
                                                      posY - MathUtil.randRange(0, animator.height / 2), layer);
                    }
                }
                break;
            }

            case 202: {
                posX = Camera.position.x + Viewport.viewW;
                posY = Camera.position.y + centerY;
                if (age > lifetime) {
                    done = true;
                }
                pulseSpeed++;
                if (pulseSpeed > 15) {
                    pulseSpeed = 15;
                }
                if (centerY + pulseSpeed < targetHeight) {
                    centerY += pulseSpeed;
                } else {
                    centerY = targetHeight;
                    // Same slide as type 201, but spawning type-119 effects once in place.
                    if (age % 10 == 0) {
                        GameScreen2.addParticle(119, posX + MathUtil.randSigned(animator.width / 2),
                                                posY - MathUtil.randRange(0, animator.height / 2),
                                                layer, 0);
                    }
                }
                break;
            }

            case 203: {
                posX = Camera.position.x + Viewport.viewW;
                posY = Camera.position.y + centerY;
                if (age > lifetime) {
                    done = true;
                }
                pulseSpeed++;
                if (pulseSpeed > 15) {
                    pulseSpeed = 15;
                }
                if (centerY + pulseSpeed < targetHeight) {
                    centerY += pulseSpeed;
                } else {
                    centerY = targetHeight;
                }
                break;
            }

            case 204: {
                posX = Camera.position.x + Viewport.viewW;
                posY = Camera.position.y + centerY;
                if (age > lifetime) {
                    done = true;
                }
                // Returning: pulseSpeed falls to -15 and the banner climbs back, ending once posY
                // is above -10.
                if (returning) {
                    pulseSpeed--;
                    if (pulseSpeed < -15) {
                        pulseSpeed = -15;
                    }
                    centerY += pulseSpeed;
                    if (posY < -10) {
                        done = true;
                    }
                } else {
                    pulseSpeed++;
                    if (pulseSpeed > 15) {
                        pulseSpeed = 15;
                    }
                    // Otherwise it slides down like type 201 and counts ticks in place with risen;
                    // past 20 it turns back with pulseSpeed -5.
                    if (centerY + pulseSpeed < targetHeight) {
                        centerY += pulseSpeed;
                    } else {
                        centerY = targetHeight;
                        risen++;
                        if (risen > 20) {
                            returning = true;
                            pulseSpeed = -5;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds one table entry per owner frame type: the last two entries get 4, the two before them
     * 3, and earlier ones map owner type 3 to 0, 4 to 1, 5 or 6 to 2 and anything else to 0. For 8
     * owner frames, indices 6 and 7 get 4 and indices 4 and 5 get 3. Requires an owner.
     */
    private void buildFrames() {
        frames = null;
        if (frames == null) {
            frames = new byte[owner.frameTypes.length];
            if (owner.frameTypes != null) {
                for (int i = 0; i < owner.frameTypes.length; i++) {
                    if (i > owner.frameTypes.length - 3) {
                        frames[i] = 4;
                    } else if (i > owner.frameTypes.length - 5) {
                        frames[i] = 3;
                    } else if (owner.frameTypes[i] == 3) {
                        frames[i] = 0;
                    } else if (owner.frameTypes[i] == 4) {
                        frames[i] = 1;
                    } else if (owner.frameTypes[i] == 5 || owner.frameTypes[i] == 6) {
                        frames[i] = 2;
                    }
                }
            }
        }
    }

    /**
     * Places the effect relative to the owner for owner frames 3 to 6, subtracting offsetX and
     * offsetY and using a mirrored x offset when facing is not 0; other owner frames leave the
     * position unchanged. Owner frame 4 with facing 0 gives owner x - offsetX + 7, 28 above the
     * sprite origin.
     */
    private void followOwner(Actor o) {
        if (o != null) {
            if (o.currentFrame == 3) {
                if (facing == 0) {
                    posX = o.posX - offsetX - 13;
                    posY = o.posY + o.spriteOffsetY - offsetY - 14;
                } else {
                    posX = o.posX - offsetX + 13;
                    posY = o.posY + o.spriteOffsetY - offsetY - 14;
                }
            } else if (o.currentFrame == 4) {
                if (facing == 0) {
                    posX = o.posX - offsetX + 7;
                    posY = o.posY + o.spriteOffsetY - offsetY - 28;
                } else {
                    posX = o.posX - offsetX - 8;
                    posY = o.posY + o.spriteOffsetY - offsetY - 28;
                }
            } else if (o.currentFrame == 5) {
                if (facing == 0) {
                    posX = o.posX - offsetX + 17;
                    posY = o.posY + o.spriteOffsetY - offsetY - 6;
                } else {
                    posX = o.posX - offsetX - 18;
                    posY = o.posY + o.spriteOffsetY - offsetY - 6;
                }
            } else if (o.currentFrame == 6) {
                if (facing == 0) {
                    posX = o.posX - offsetX + 19;
                    posY = o.posY + o.spriteOffsetY - offsetY - 5;
                } else {
                    posX = o.posX - offsetX - 20;
                    posY = o.posY + o.spriteOffsetY - offsetY - 5;
                }
            }
        }
    }

    /**
     * Marks the effect finished; draw() stops rendering it at once.
     */
    public final void deactivate() {
        done = true;
    }

    /**
     * Spawns four pairs of line beams around centerX, centerY in thousandths. Pair c aims within 5
     * + 45c to 40 + 45c degrees; the partner uses the first beam's converted angle plus 180 plus 2
     * to 5, converted again. Each beam's far end is length plus a 13-to-23 offset from the center
     * and its near end just the offset, and it moves from far toward near at velScale to velScale
     * + 3. When someVar is positive each beam gets a tier below it.
     */
    private void spawnBeams(int velScale, int minR, int maxR, int someVar) {
        // Clears only while age is -1, the setup call for constructors starting there; renewals in
        // update() have already emptied the list.
        if (age == -1) {
            beams.clear();
        }

        colors = new int[4];
        // Equal or inverted bounds become a one-unit range: 10 and 10 turn into 10 and 11.
        if (maxR <= minR) {
            maxR = minR + 1;
        }

        // Each pair's color is a random column of the variant2 row when randInt(2) gives 0, and
        // column 2 otherwise.
        for (int c = 0; c < 4; c++) {
            if (MathUtil.randInt(2) == 0) {
                colors[c] = colorTables[variant2][MathUtil.randInt(3)];
            } else {
                colors[c] = colorTables[variant2][2];
            }
        }

        for (int c = 0; c < 4; c++) {
            Beam p = new Beam();

            int offsetMin = 5 + (c * 45);
            int offsetMax = 45 + (c * 45) - 5;
            if (offsetMax <= offsetMin) {
                offsetMax = offsetMin + 1;
            }
            int length = MathUtil.randRange(minR, maxR);
            int speed = MathUtil.randRange(velScale, velScale + 3);
            int angle = MathUtil.randRange(offsetMin, offsetMax);
            int offset = MathUtil.randRange(13, 23);
            boolean longSpark = MathUtil.randInt(4) == 0;

            int angle2 = MathUtil.degreesToIndex(angle % 360);

            p.init(centerX - MathUtil.sin(angle2) * (length + offset), centerY - MathUtil.cos(angle2) * (length + offset),
                   centerX - MathUtil.sin(angle2) * offset, centerY - MathUtil.cos(angle2) * offset,
                   MathUtil.sin(angle2) * speed, MathUtil.cos(angle2) * speed, longSpark);
            if (someVar > 0) {
                p.tier = MathUtil.randInt(someVar);
            }
            beams.add(p);

            Beam p2 = new Beam();
            int angle3 = MathUtil.degreesToIndex((angle2 + 180 + MathUtil.randBetween(2, 5)) % 360);
            p2.init(centerX - MathUtil.sin(angle3) * (length + offset), centerY - MathUtil.cos(angle3) * (length + offset),
                    centerX - MathUtil.sin(angle3) * offset, centerY - MathUtil.cos(angle3) * offset,
                    MathUtil.sin(angle3) * speed, MathUtil.cos(angle3) * speed, longSpark);
            if (someVar > 0) {
                p2.tier = MathUtil.randInt(someVar);
            }
            beams.add(p2);
        }
    }

    /**
     * Draws each beam as a line in its pair's color, divided back to pixels, with a second line
     * one pixel right for doubled beams; colors[i / 2] gives beams 0 and 1 color 0, beams 2 and 3
     * color 1.
     */
    private void drawBeams(Graphics2 canvas) {
        for (int i = 0; i < beams.size(); i++) {
            Beam p = (Beam) beams.get(i);
            if (p != null) {
                int c1 = 0;
                if (i / 2 < colors.length) {
                    c1 = colors[i / 2];
                }
                canvas.setColor(c1);
                canvas.drawLine(p.x1 / 1000, p.y1 / 1000, p.x2 / 1000, p.y2 / 1000);
                if (p.doubled) {
                    canvas.drawLine(p.x1 / 1000 + 1, p.y1 / 1000, p.x2 / 1000 + 1, p.y2 / 1000);
                }
            }
        }
    }

    /**
     * Five pairs of sprite beams in 36-degree sectors, 5 to 31, 41 to 67, up to 149 to 175, plus
     * their partners; long sparks take animator and the rest altSprite, each with a start delay
     * from randInt(10) and frameSetA or frameSetB.
     */
    private void spawnBeamRing(int velScale, int minR, int maxR) {
        if (age == -1) {
            beams.clear();
        }
        if (maxR <= minR) {
            maxR = minR + 1;
        }
        for (int c = 0; c < 5; c++) {
            Beam p = new Beam();

            int offsetMin = 5 + (c * 36);
            int offsetMax = 36 + (c * 36) - 5;
            if (offsetMax <= offsetMin) {
                offsetMax = offsetMin + 1;
            }
            int length = MathUtil.randRange(minR, maxR);
            int speed = MathUtil.randRange(velScale, velScale + 3);
            int angle = MathUtil.randRange(offsetMin, offsetMax);
            int offset = MathUtil.randRange(13, 23);
            boolean longSpark = MathUtil.randInt(4) == 0;

            int angle2 = MathUtil.degreesToIndex(angle % 360);

            p.init(centerX - MathUtil.sin(angle2) * (length + offset), centerY - MathUtil.cos(angle2) * (length + offset),
                   centerX - MathUtil.sin(angle2) * offset, centerY - MathUtil.cos(angle2) * offset,
                   MathUtil.sin(angle2) * speed, MathUtil.cos(angle2) * speed, longSpark);
            if (longSpark) {
                p.sprite = animator;
            } else {
                p.sprite = altSprite;
            }
            p.delay = MathUtil.randInt(10);
            p.frames = MathUtil.randInt(4) == 0 ? frameSetA : frameSetB;
            beams.add(p);

            Beam p2 = new Beam();
            int angle3 = MathUtil.degreesToIndex((angle2 + 180 + MathUtil.randBetween(2, 5)) % 360);
            p2.init(centerX - MathUtil.sin(angle3) * (length + offset), centerY - MathUtil.cos(angle3) * (length + offset),
                    centerX - MathUtil.sin(angle3) * offset, centerY - MathUtil.cos(angle3) * offset,
                    MathUtil.sin(angle3) * speed, MathUtil.cos(angle3) * speed, longSpark);
            if (longSpark) {
                p2.sprite = animator;
            } else {
                p2.sprite = altSprite;
            }
            p2.delay = MathUtil.randInt(10);
            p2.frames = MathUtil.randInt(4) == 0 ? frameSetA : frameSetB;
            beams.add(p2);
        }
    }

    /**
     * Each spark is drawn at x1, y1 once its age passes its delay, stepping through its frame
     * pattern by age.
     */
    private void drawSparks(Graphics2 canvas) {
        for (int i = 0; i < beams.size(); i++) {
            Beam p = (Beam) beams.get(i);
            if (p != null && p.age > p.delay && p.sprite != null) {
                p.sprite.draw(p.frames[p.age % p.frames.length], p.x1 / 1000, p.y1 / 1000, facing, 3, canvas);
            }
        }
    }

    /**
     * Landing effect for the current map: type 139 on map type 7 and type 138 otherwise, both the
     * 8-tick effects set up in initType.
     */
    public static short getVariantId() {
        int id;
        id = 138;
        if (GameScreen.map.mapType == 7) {
            id = 139;
        }
        return (short) id;
    }

    /**
     * Spawns 7 to 15 embers within a few pixels of the point and sets lifetime to 15 to 20;
     * variant 0 mixes three sprites, 1 to 3 pick one each. Every ember is launched up at 5 to 7
     * with a random sideways speed whose sign flips on even indices.
     */
    private void spawnEmbers() {
        int emberCount = MathUtil.randRange(7, 15);

        lifetime = MathUtil.randRange(15, 20);

        for (int e = 0; e < emberCount; e++) {
            Particle ember = new Particle();
            ember.x = posX + MathUtil.randSigned(4);
            ember.y = posY + MathUtil.randSigned(5);
            if (variant == 0) {
                int r;
                // r from randInt(20): multiples of 3 (0, 3, 6, ...) take the first sprite, other
                // multiples of 4 (4, 8, 16) the second, and the rest the third.
                r = MathUtil.randInt(20);

                if (r % 3 == 0) {
                    ember.sprite = new AnimatedSprite(183);
                } else if (r % 4 == 0) {
                    ember.sprite = new AnimatedSprite(182);
                } else {
                    ember.sprite = new AnimatedSprite(181);
                }
            } else if (variant == 1) {
                ember.sprite = new AnimatedSprite(181);
            } else if (variant == 2) {
                ember.sprite = new AnimatedSprite(182);
            } else if (variant == 3) {
                ember.sprite = new AnimatedSprite(183);
            }

            ember.frame = MathUtil.randInt(ember.sprite.frameCount);
            ember.velY = -MathUtil.randRange(5, 7);
            ember.velX = MathUtil.randSigned(3);
            if (e % 2 == 0) {
                ember.velX = -ember.velX;
            }
            particles.add(ember);
        }
    }

    /**
     * For the first two thirds of the lifetime each ember shows its own frame; afterwards frame 0
     * is swapped for 3. Lifetime 18 switches at age 12.
     */
    private void drawEmbers(Graphics2 canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle part = (Particle) particles.get(i);
            if (age < (lifetime / 3) << 1) {
                if (part.sprite == null) {
                    continue;
                }
                part.sprite.draw(part.frame, part.x, part.y, 0, 3, canvas);
            } else {
                if (part.sprite == null) {
                    continue;
                }
                part.sprite.draw(part.frame == 0 ? 3 : part.frame, part.x, part.y, 0, 3, canvas);
            }
        }
    }

    /**
     * Draws each beam by tier: below 4 with animator, 4 to 7 with secondSprite, 8 and up as a
     * colored line like drawBeams; sprites advance one frame per beam tick.
     */
    private void drawTrails(Graphics2 canvas) {
        for (int i = 0; i < beams.size(); i++) {
            Beam p = (Beam) beams.get(i);
            if (p != null) {
                if (p.tier < 4) {
                    animator.drawAt(p.age % animator.frameCount, p.x1 / 1000, p.y1 / 1000, 0, 3, canvas);
                } else if (p.tier < 8) {
                    secondSprite.drawAt(p.age % secondSprite.frameCount, p.x1 / 1000, p.y1 / 1000, 0, 3, canvas);
                } else {
                    int c1 = 0;
                    if (i / 2 < colors.length) {
                        c1 = colors[i / 2];
                    }
                    canvas.setColor(c1);
                    canvas.drawLine(p.x1 / 1000, p.y1 / 1000, p.x2 / 1000, p.y2 / 1000);
                    if (p.doubled) {
                        canvas.drawLine(p.x1 / 1000 + 1, p.y1 / 1000, p.x2 / 1000 + 1, p.y2 / 1000);
                    }
                }
            }
        }
    }

    /**
     * Spawns 1 to 3 rising sparks within 15 horizontally and 8 vertically, each with one of two
     * sprites; topY, 50 above the point, is where update() drops them.
     */
    private void spawnSparks() {
        lifetime = MathUtil.randRange(23, 27);
        int sparkCount = MathUtil.randRange(1, 3);
        topY = posY - 50;
        for (int i = 0; i < sparkCount; i++) {
            Particle spark = new Particle();
            spark.x = posX + MathUtil.randSigned(15);
            spark.y = posY + MathUtil.randSigned(8);
            if (MathUtil.randInt(10) % 2 == 0) {
                spark.sprite = new AnimatedSprite(157);
            } else {
                spark.sprite = new AnimatedSprite(158);
            }
            spark.phase = MathUtil.randInt(2);
            spark.velY = -MathUtil.randRange(1, 3);
            particles.add(spark);
        }
    }

    /**
     * Each sparkle animates at three ticks per frame from its own age.
     */
    private void drawSparkles(Graphics2 canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);
            if (p.sprite != null) {
                p.sprite.draw(p.age / 3 % p.sprite.frameCount, p.x, p.y, 0, 33, canvas);
            }
        }
    }

    /**
     * Maps a type code to one of the values 66 to 87, the numbers of the burst types grouped
     * together in initType, with 67 by default. Branches are tested top to bottom, so a value
     * listed twice takes the first match: 25 returns 69.
     */
    public static short mapTypeToCode(int type) {
        if (type == 0 || type == 2 || type == 3 || type == 17) {
            return 74;
        } else if (type == 29 || type == 31) {
            return 74;
        } else if (type == 1 || type == 20 || type == 27 || type == 30) {
            return 73;
        } else if (type == 32 || type == 34 || type == 35 || type == 36) {
            return 73;
        } else if (type == 4 || type == 16) {
            return 75;
        } else if (type == 5 || type == 8) {
            return 72;
        } else if (type == 6 || type == 7 || type == 24 || type == 40) {
            return 67;
        } else if (type == 9 || type == 19 || type == 28) {
            return 70;
        } else if (type == 10 || type == 11 || type == 12 || type == 13 || type == 25 || type == 37) {
            return 69;
        } else if (type == 14 || type == 15 || type == 18 || type == 25 || type == 23) {
            return 71;
        } else if (type == 21 || type == 22 || type == 26 || type == 33) {
            return 66;
        } else if (type == 38) {
            return 68;
        } else if (type == 39) {
            return 76;
        } else if (type == 41 || type == 42 || type == 43 || type == 60) {
            return 87;
        } else if (type == 44 || type == 53 || type == 54 || type == 56 || type == 61) {
            return 82;
        } else if (type == 45) {
            return 84;
        } else if (type == 46 || type == 52 || type == 58) {
            return 78;
        } else if (type == 47 || type == 57) {
            return 80;
        } else if (type == 48 || type == 49 || (type == 51) || type == 59) {
            return 77;
        } else if (type == 50) {
            return 86;
        } else if (type == 55) {
            return 79;
        } else if (type == 62) {
            return 67;
        } else if (type == 63) {
            return 70;
        } else if (type == 64) {
            return 67;
        } else if (type == 65) {
            return 67;
        } else if (type == 66) {
            return 78;
        } else if (type == 67) {
            return 84;
        } else if (type == 68) {
            return 68;
        } else if (type == 69) {
            return 78;
        } else if (type == 70) {
            return 79;
        } else if (type == 71) {
            return 73;
        } else if (type == 72) {
            return 78;
        } else if (type == 73) {
            return 66;
        } else if (type == 74) {
            return 78;
        } else if (type == 75) {
            return 67;
        } else if (type == 76) {
            return 67;
        } else if (type == 77) {
            return 73;
        } else if (type == 78) {
            return 68;
        } else if (type == 79) {
            return 69;
        } else if (type == 80) {
            return 67;
        } else if (type == 81) {
            return 73;
        } else if (type == 82) {
            return 69;
        } else if (type == 83) {
            return 69;
        } else if (type == 84) {
            return 75;
        } else if (type == 85) {
            return 66;
        } else if (type == 86) {
            return 71;
        } else if (type == 87) {
            return 73;
        } else if (type == 88) {
            return 68;
        } else if (type == 89) {
            return 77;
        } else if (type == 90) {
            return 79;
        } else if (type == 91) {
            return 76;
        } else if (type == 92) {
            return 71;
        } else if (type == 93) {
            return 67;
        } else if (type == 94) {
            return 79;
        } else if (type == 95) {
            return 69;
        } else if (type == 96) {
            return 73;
        } else if (type == 97) {
            return 73;
        } else if (type == 98) {
            return 71;
        } else if (type == 99) {
            return 69;
        } else if (type == 100) {
            return 66;
        } else if (type == 101) {
            return 67;
        } else if (type == 102) {
            return 69;
        } else if (type == 103) {
            return 70;
        } else if (type == 104) {
            return 70;
        } else if (type == 105) {
            return 73;
        }
        return 67;
    }

    /**
     * Thirty pieces with a 12-tick lifetime; randInt(20) below 7 picks the first sprite, 7 to 11
     * the second and the rest the third. Pieces launch up at 3 to 11 with alternating sideways
     * direction, and update() adds gravity.
     */
    private void spawnRubble() {
        lifetime = 12;

        for (int i = 0; i < 30; i++) {
            Particle p = new Particle();
            p.x = posX + MathUtil.randSigned(10);
            p.y = posY - MathUtil.randSigned(8);
            int r;
            r = MathUtil.randInt(20);
            if (r < 7) {
                p.sprite = new AnimatedSprite(181);
            } else if (r < 12) {
                p.sprite = new AnimatedSprite(182);
            } else {
                p.sprite = new AnimatedSprite(183);
            }

            p.frame = MathUtil.randInt(p.sprite.frameCount);
            p.velY = -MathUtil.randRange(3, 11);
            p.velX = MathUtil.randRange(0, 3);
            if (i % 2 == 0) {
                p.velX = -p.velX;
            }
            particles.add(p);
        }
    }

    /**
     * Fills the shared color table read by spawnBeams; run from the static initializer and needed
     * again after clears.
     */
    public static void cinitclone() {
        colorTables = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    /**
     * Releases the shared color table; cinitclone must run again before any beam type 122 or 156
     * is created.
     */
    public static void clears() {
        colorTables = null;
    }
}
