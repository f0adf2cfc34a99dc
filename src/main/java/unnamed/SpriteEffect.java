/*
 * Runs one visual effect class whose behaviour is chosen by an integer type code. setup, called
 * from every constructor that receives its data, loads sprite sheets, lifetimes, frame tables and
 * particle lists for that type. update raises age once per tick, then moves, animates and spawns
 * follow-on effects, and sets done when the type's end condition is met; render draws the current
 * state and swallows any exception. Per-piece state lives either in the private particles list in
 * plain pixels or in the inherited items list with positions scaled by 1000. Effects built with
 * age −1 stay undrawn until the first update lifts age to 0, which is also the tick on which age-0
 * spawn steps fire. The shared palettes table must be filled by cinitclone before any line-burst
 * type builds its colours.
 */
package unnamed;

import main.GameCanvasBase;

public final class SpriteEffect extends Effect {
    /**
     * Per-tick frame indices for table-driven types. update copies frameTable[age] into frame and
     * finishes once age passes the last index, so the table length sets the effect's duration. The
     * ten-entry default applies only to types that never replace it.
     */
    private byte[] frameTable = new byte[10];
    /**
     * Pieces owned by this effect and moved by update. Positions here are plain pixels, unlike the
     * inherited items list, whose entries are scaled by 1000.
     */
    private ObjectList particles = new ObjectList((byte) 0);
    /**
     * Passed as the last argument of drawFlash for type 61. update sets it to 10 on landing or
     * whenever the target is not being carried down, and to 0 while the target falls.
     */
    private int flashTimer = 0;
    /**
     * Sub-kind given by the six-argument constructor. It selects the palette row for types 122 and
     * 156, the sheet pairing for type 141 and the sheet mix for type 155. Types 109 to 112 also
     * print it when it is above zero.
     */
    private int variant = 0;
    /**
     * Millisecond timestamp taken from GameScreen.lastFrameMillis. Time-limited types compare
     * lastFrameMillis minus this value against lifetime or timeLimit. Type 147 instead stores a
     * future deadline here, and type 200 a resume time.
     */
    private long startTime;
    /**
     * Duration read in milliseconds by types 34 and 61 (through lifetime) and by 122, 141 and 156,
     * and in seconds by type 147, which multiplies it by 1000. Only the eight-argument constructor
     * sets it.
     */
    private int timeLimit;
    /**
     * Fall state for type 61: true while the held target is being carried down through open space,
     * so that landing snaps and spawns only once per fall.
     */
    private boolean wasBlocked = false;
    /**
     * Blink flag for type 91; render skips the column while this is false.
     */
    private boolean visible = true;
    /**
     * The owner constructor sets these to half the sprite width and height. attachTo and the
     * follow cases subtract them from the owner position so the sheet centres on the anchor. Types
     * 109 to 112, 154 and 200 reuse them as animated offsets instead.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Three colour rows of three entries each, shared by every instance. buildBurst indexes a row
     * by colorIndex, so colorIndex must be 0, 1 or 2 for types 122 and 156.
     */
    private static int[][] palettes;
    /**
     * Four colours chosen per burst. renderBeams and renderSmoke give streak i the colour colors[i
     * / 2], so each streak and its opposite partner share one colour.
     */
    private int[] colors;
    /**
     * Copied from variant by the streak types. It picks the palette row in buildBurst and the
     * sprite pairing, 0 to 5, for type 141.
     */
    private int colorIndex = 0;
    /**
     * Lower and upper bounds of the random streak length passed to buildBurst and spawnRing; those
     * methods widen an empty range to min + 1.
     */
    private int spreadMin;
    private int spreadMax;
    /**
     * Two six-step frame cycles for type 141 arcs. spawnRing gives a streak frameSeqA when
     * nextInt(4) returns 0 and frameSeqB otherwise, and renderArcs indexes the chosen array by
     * tick % 6.
     */
    private int[] frameSeqA = {1, 1, 1, 2, 2, 2};
    private int[] frameSeqB = {3, 3, 3, 4, 4, 4};

    static {
        // Class initialisation calls Static.regClass and then cinitclone, so the palette table
        // exists before any instance can build a burst.
        Static.regClass(17);
        cinitclone();
    }

    /**
     * Builds an effect attached to an entity. The entity is stored as owner and supplies the start
     * point at its x and at its y plus elevation. Owner-dependent types such as 6 to 8, 19, 20,
     * 36, 45 and 63 need this constructor, because their setup reads owner fields.
     */
    public SpriteEffect(int effectType, Entity target, int depth, int dir) {
        // With a null entity nothing is assigned and setup never runs, so the object keeps its
        // initial field values and has no sheet.
        if (target != null) {
            // Age −1 keeps render silent until the first update raises it to 0, the tick on which
            // age-0 steps in update fire.
            super.age = -1;
            super.type = effectType;
            super.owner = target;
            super.x = super.owner.x;
            super.floorY = super.owner.y + super.owner.elevation;
            super.depth = depth;
            super.dir = dir;
            // Mirror code read by the types drawn with flipMode (99 to 105). Facing 0 maps to 2
            // and every other facing maps to 0.
            super.flipMode = dir == 0 ? 2 : 0;
            this.setup();
            // The half-size offsets are taken after setup because only then is the sheet loaded;
            // types with no sheet leave both offsets unset.
            if (super.sprite != null) {
                this.offsetX = super.sprite.width / 2;
                this.offsetY = super.sprite.height / 2;
            }
        }
    }

    /**
     * Builds a free-standing effect at a point with a variant. Age starts at 0 rather than −1, so
     * the first update sees age 1. Update steps guarded by age == 0, as in types 33, 43, 44 and
     * 56, therefore never fire for effects made here, and buildBurst and spawnRing skip clearing
     * items.
     */
    public SpriteEffect(int effectType, int variant, int originX, int originY, int depth, int extra) {
        super.age = 0;
        super.type = effectType;
        this.variant = variant;
        super.x = originX;
        super.floorY = originY;
        super.depth = depth;
        super.dir = 0;
        super.flipMode = 2;
        // Recorded before setup so the types that regenerate until a deadline (122, 141, 156)
        // measure elapsed time from construction.
        this.startTime = GameScreen.lastFrameMillis;
        this.setup();
    }

    /**
     * Builds a free-standing effect at a point with no owner and no variant. Age −1 delays drawing
     * until the first update, as in the owner constructor.
     */
    public SpriteEffect(int effectType, int originX, int originY, int depth, int dir) {
        super.age = -1;
        super.type = effectType;
        super.x = originX;
        super.floorY = originY;
        super.depth = depth;
        super.dir = dir;
        super.flipMode = dir == 0 ? 2 : 0;
        this.setup();
    }

    /**
     * Builds a timed effect aimed at a target entity. timeLimit and startTime are set before setup
     * because setup copies timeLimit into lifetime for types 34 and 61 and turns it into a
     * deadline for type 147. Types 61, 120 and 154 read target fields in update, so they need a
     * non-null target here.
     */
    public SpriteEffect(int effectType, int extra, int originX, int originY, Entity target, int extra2, int dir, int timeLimit) {
        super.age = -1;
        super.type = effectType;
        this.variant = 0;
        super.x = originX;
        super.floorY = originY;
        super.depth = 0;
        super.dir = dir;
        super.flipMode = dir == 0 ? 2 : 0;
        this.timeLimit = timeLimit;
        this.startTime = GameScreen.lastFrameMillis;
        super.target = target;
        this.setup();
    }

    /**
     * Configures the effect for its type: it picks sprite sheets, lifetime, frame table, delay and
     * motion settings. For particle types it fills particles or items with randomised pieces, and
     * several types spawn companion effects at once through EffectSpawner. At the end it marks
     * done any effect whose owner's parent entity is off screen.
     */
    private void setup() {
        try {
            MathUtil.nextInt(3);
        } catch (Exception ex) {}
        // Types are grouped into shared case blocks and then told apart with if chains. A break
        // inside an if ends the whole block, so only the first matching branch applies.
        switch (super.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                if (super.type == 0) {
                    super.sprite = new SpriteSheet(6);
                } else if (super.type == 1) {
                    super.sprite = new SpriteSheet(13);
                } else if (super.type == 2) {
                    super.sprite = new SpriteSheet(15);
                } else if (super.type == 3) {
                    super.sprite = new SpriteSheet(21);
                } else if (super.type == 150) {
                    super.sprite = new SpriteSheet(31);
                }
                // Two ticks per frame, so the animation plays once. A five-frame sheet gives
                // lifetime 10, which matches render's age / 2 % frameCount.
                super.lifetime = super.sprite.frameCount << 1;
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
                // In this block, branches that set only a frame table end when update runs past
                // the table, not when lifetime runs out.
                if (super.type == 207) {
                    super.sprite = new SpriteSheet(25);
                    super.lifetime = super.sprite.frameCount << 1;
                } else if (super.type == 206) {
                    super.sprite = new SpriteSheet(214);
                    // Four ticks per frame here; render divides age by 4 for type 206 to match.
                    super.lifetime = super.sprite.frameCount << 2;
                } else if (super.type == 152) {
                    super.sprite = new SpriteSheet(144);
                    super.lifetime = super.sprite.frameCount << 1;
                } else if (super.type == 151) {
                    super.sprite = new SpriteSheet(75);
                    super.lifetime = super.sprite.frameCount << 1;
                } else if (super.type == 150) {
                    super.sprite = new SpriteSheet(31);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                } else if (super.type == 140) {
                    super.sprite = new SpriteSheet(30);
                    // Three ticks per frame; render draws type 140 with age / 3.
                    super.lifetime = super.sprite.frameCount * 3;
                }
                if (super.type == 40) {
                    super.sprite = new SpriteSheet(28);
                    // A fixed length of ten ticks regardless of the sheet, while render loops the
                    // frames through age / 2 % frameCount.
                    super.lifetime = 10;
                    break;
                }
                if (super.type == 5) {
                    super.sprite = new SpriteSheet(24);
                    super.lifetime = super.sprite.frameCount << 1;
                    break;
                }
                if (super.type == 21) {
                    super.sprite = new SpriteSheet(36);
                    // Each index appears twice, so each frame is held for two ticks and six
                    // entries give a six-tick effect.
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2};
                    break;
                }
                if (super.type == 23) {
                    super.sprite = new SpriteSheet(32);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (super.type == 37) {
                    super.sprite = new SpriteSheet(35);
                    // Plays frames 4 to 7 of a sheet that type 38 below plays from 0 to 3; delay 2
                    // is set alongside.
                    this.frameTable = new byte[]{4, 4, 5, 5, 6, 6, 7, 7};
                    super.delay = 2;
                    super.lifetime = 8;
                    break;
                }
                if (super.type == 38) {
                    super.sprite = new SpriteSheet(35);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    super.lifetime = 8;
                    break;
                }
                if (super.type == 46) {
                    super.sprite = new SpriteSheet(18);
                    // The indices descend, so the sheet plays backwards.
                    this.frameTable = new byte[]{3, 3, 2, 2, 1, 1, 0, 0};
                    break;
                }
                if (super.type == 48) {
                    super.sprite = new SpriteSheet(56);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (super.type == 59) {
                    super.sprite = new SpriteSheet(35);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                }
                if (super.type == 55) {
                    // One sheet serves as both sprite and auxSprite. Render draws frame f from one
                    // and frame f + 3 from the other at the same spot, so the 0 to 3 table reaches
                    // frame 6.
                    super.sprite = super.auxSprite = new SpriteSheet(15);
                    this.frameTable = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                }
                if (super.type == 88) {
                    // Type 88 draws no sheet of its own; it launches three separate effects (91,
                    // 89, 90) that share its point and facing. Its own update then steps through
                    // the default ten-entry table and finishes.
                    EffectSpawner.spawn(91, super.x, super.floorY, 0, super.dir);
                    EffectSpawner.spawn(89, super.x, super.floorY, 0, super.dir);
                    EffectSpawner.spawn(90, super.x, super.floorY, 0, super.dir);
                    break;
                }
                if (super.type == 92) {
                    super.sprite = new SpriteSheet(39);
                    this.frameTable = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                }
                if (super.type == 94) {
                    super.sprite = new SpriteSheet(26);
                    // Each piece starts near the point and flies upward at 6 to 9. Horizontal
                    // direction alternates by even and odd index, so the spray spreads both ways.
                    for (int i = 0; i < MathUtil.range(7, 10); i++) {
                        Enemy2 particle = new Enemy2();
                        particle.x = super.x + MathUtil.spread(5);
                        particle.y = super.floorY + MathUtil.spread(13);
                        particle.frame = MathUtil.range(0, 4);
                        particle.flip = MathUtil.nextInt(2);
                        particle.vy = -MathUtil.range(6, 9);
                        particle.vx = MathUtil.range(1, 5);
                        if (i % 2 == 0) {
                            particle.vx = -particle.vx;
                        }
                        this.particles.add(particle);
                    }
                    break;
                }
                if (super.type == 95) {
                    super.lifetime = 11;
                    super.sprite = new SpriteSheet(26);
                    for (int i = 0; i < MathUtil.range(10, 15); i++) {
                        int angle = MathUtil.range(0, 360);
                        // Pieces start on a circle 70 units out, scaled by 1000, around the point,
                        // with a velocity pointing back toward the centre. Update 95 watches for
                        // them to reach the 50 and 20 marks and then the centre.
                        Enemy2 particle = new Enemy2(super.x * 1000 + MathUtil.cos(angle) * 70, super.floorY * 1000 + MathUtil.sin(angle) * 70, angle);
                        particle.frame = MathUtil.range(0, 4);
                        particle.vx = -MathUtil.cos(angle);
                        particle.vy = -MathUtil.sin(angle);
                        // These pieces go into the inherited items list, so update and render for
                        // type 95 divide their positions by 1000.
                        super.items.add(particle);
                    }
                    break;
                }
                if (super.type == 89) {
                    super.sprite = new SpriteSheet(33);
                    super.lifetime = 5;
                    // Frames 5 to 9 of the sheet, two ticks each; update 89 plays this table
                    // twice.
                    this.frameTable = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                    break;
                }
                if (super.type == 100) {
                    super.sprite = new SpriteSheet(71);
                    super.lifetime = 50;
                    break;
                }
                if (super.type == 102) {
                    super.sprite = new SpriteSheet(76);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (super.type == 105) {
                    super.sprite = new SpriteSheet(74);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                }
                if (super.type == 106) {
                    super.sprite = new SpriteSheet(77);
                    super.lifetime = 30;
                    break;
                }
                if (super.type == 108) {
                    super.sprite = new SpriteSheet(53);
                    // Render stacks the first sheet as a column from the point upward and draws
                    // the second, animated, at the base.
                    super.auxSprite = new SpriteSheet(54);
                    super.lifetime = 5;
                    GameScreen.level.shake = 100;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 36:
            case 63:
                // The five types here pick a sheet and delay: 7 and 63 share one sheet with delay
                // 10, and 36 uses delay 11. They then derive frames from the owner's pose
                // sequence, so they require the owner constructor.
                if (super.type == 6) {
                    super.sprite = new SpriteSheet(1);
                } else if (super.type != 7 && super.type != 63) {
                    if (super.type == 8) {
                        super.sprite = new SpriteSheet(55);
                    } else if (super.type == 36) {
                        super.sprite = new SpriteSheet(1);
                        super.delay = 11;
                    }
                } else {
                    super.sprite = new SpriteSheet(14);
                    super.delay = 10;
                }
                // buildFrameTable sizes the table to owner.poseSequence, so the effect lasts
                // exactly as many ticks as the owner's pose sequence has entries.
                this.buildFrameTable();
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 24:
            case 25:
            case 35:
            case 49:
            case 50:
            case 60:
            case 62:
                if (super.type == 9) {
                    super.sprite = new SpriteSheet(18);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (super.type == 10) {
                    super.sprite = new SpriteSheet(22);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (super.type == 11) {
                    super.sprite = new SpriteSheet(9);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (super.type == 12) {
                    super.sprite = new SpriteSheet(12);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (super.type == 24) {
                    super.sprite = new SpriteSheet(28);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (super.type == 50) {
                    super.sprite = new SpriteSheet(28);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (super.type == 25) {
                    super.sprite = new SpriteSheet(12);
                    // Runs frames 0 to 4 twice and then holds frame 5 for three ticks, 23 ticks in
                    // all.
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5};
                    break;
                }
                if (super.type == 49) {
                    super.sprite = new SpriteSheet(22);
                    // Three ticks per frame, and delay 4 postpones the start; update 49 maps age
                    // to a table index by subtracting delay.
                    this.frameTable = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
                    super.delay = 4;
                    break;
                }
                if (super.type == 60) {
                    super.sprite = new SpriteSheet(29);
                    // Plays in reverse the sheet that type 62 plays forward.
                    this.frameTable = new byte[]{4, 4, 3, 3, 2, 2, 1, 1, 0, 0};
                    break;
                }
                if (super.type == 62) {
                    super.sprite = new SpriteSheet(29);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (super.type == 35) {
                    super.sprite = new SpriteSheet(23);
                    // Type 35 computes its frame in update from age rather than from a table.
                    super.lifetime = 12;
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
                // Most types in this block end by a short lifetime. Render steps 13 to 18, 22, 26
                // and 142 to 144 one frame per tick with age % frameCount.
                if (super.type == 13) {
                    super.sprite = new SpriteSheet(3);
                    super.lifetime = 4;
                    break;
                }
                if (super.type == 14) {
                    super.sprite = new SpriteSheet(8);
                    super.lifetime = 4;
                    break;
                }
                if (super.type == 15) {
                    super.sprite = new SpriteSheet(17);
                    super.lifetime = 3;
                    break;
                }
                if (super.type == 16) {
                    super.sprite = new SpriteSheet(20);
                    super.lifetime = 4;
                    break;
                }
                if (super.type == 17) {
                    super.sprite = new SpriteSheet(5);
                    super.lifetime = 4;
                    break;
                }
                if (super.type == 18) {
                    super.sprite = new SpriteSheet(11);
                    super.lifetime = 4;
                    break;
                }
                if (super.type == 22) {
                    super.sprite = new SpriteSheet(49);
                    super.lifetime = 6;
                    break;
                }
                if (super.type == 26) {
                    super.sprite = new SpriteSheet(51);
                    super.lifetime = 4;
                    break;
                }
                if (super.type == 28) {
                    super.sprite = new SpriteSheet(43);
                    super.lifetime = 10;
                    break;
                }
                if (super.type == 47) {
                    super.sprite = new SpriteSheet(54);
                    super.lifetime = 8;
                    break;
                }
                if (super.type == 149) {
                    super.sprite = new SpriteSheet(192);
                    super.lifetime = 8;
                    break;
                }
                if (super.type == 54) {
                    super.sprite = new SpriteSheet(39);
                    super.lifetime = 7;
                    break;
                }
                if (super.type == 56) {
                    super.sprite = new SpriteSheet(28);
                    super.lifetime = 9;
                    break;
                }
                if (super.type == 93) {
                    super.sprite = new SpriteSheet(28);
                    this.frameTable = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                }
                if (super.type == 90) {
                    super.sprite = new SpriteSheet(27);
                    // Pieces scatter up to 15 pixels either side of the point and up to 15 pixels
                    // above it. Each drifts up one pixel per tick with its own life of 40 to 45
                    // ticks; update 90 cycles their frames and removes each piece when its life
                    // ends.
                    for (int i = 0; i < MathUtil.range(5, 7); i++) {
                        Enemy2 particle = new Enemy2();
                        particle.x = MathUtil.range(super.x - 15, super.x + 15);
                        particle.y = MathUtil.range(super.floorY - 15, super.floorY);
                        particle.frame = MathUtil.range(0, 4);
                        particle.vy = -1;
                        particle.life = MathUtil.range(40, 45);
                        this.particles.add(particle);
                    }
                    break;
                }
                if (super.type == 91) {
                    super.sprite = new SpriteSheet(39);
                    super.lifetime = 23;
                    break;
                }
                if (super.type == 99) {
                    super.sprite = new SpriteSheet(70);
                    // After one pass through frame 0, frames 1 and 2 alternate. Lifetime 71
                    // outlasts the 21-entry table, so update 99 loops the table by age % length.
                    this.frameTable = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2};
                    super.lifetime = 71;
                    break;
                }
                if (super.type == 101) {
                    super.sprite = new SpriteSheet(75);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                }
                if (super.type == 103) {
                    super.sprite = new SpriteSheet(72);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2};
                    break;
                }
                if (super.type == 104) {
                    super.sprite = new SpriteSheet(73);
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                }
                if (super.type == 107) {
                    super.sprite = new SpriteSheet(42);
                    super.lifetime = 20;
                    // One to three pieces that only rise; render always draws frame 3 for them.
                    for (int i = 0; i < MathUtil.range(1, 3); i++) {
                        Enemy2 particle = new Enemy2();
                        particle.x = super.x + MathUtil.spread(10);
                        particle.y = super.floorY + MathUtil.spread(13);
                        particle.frame = 3;
                        particle.flip = MathUtil.nextInt(2);
                        particle.vy = -MathUtil.range(2, 3);
                        this.particles.add(particle);
                    }
                    break;
                }
                if (super.type == 142) {
                    super.sprite = new SpriteSheet(186);
                    super.lifetime = 6;
                    break;
                }
                if (super.type == 143) {
                    super.sprite = new SpriteSheet(188);
                    super.lifetime = 4;
                    break;
                }
                if (super.type == 144) {
                    super.sprite = new SpriteSheet(190);
                    super.lifetime = 5;
                }
                break;
            case 19:
            case 20:
                if (super.type == 19) {
                    super.sprite = new SpriteSheet(2);
                } else {
                    super.sprite = new SpriteSheet(4);
                }
                // Lifetime follows the length of the owner's pose sequence, so these types need a
                // non-null owner.
                super.lifetime = super.owner.poseSequence.length;
                break;
            case 27: {
                // Type 27 is a delayed swarm. Pieces appear in a cloud beside the point, wait out
                // staggered timers during the 18-tick delay, close in on positions set up by
                // aimAt, and finally lock onto the target.
                super.lifetime = 60;
                super.sprite = new SpriteSheet(10);
                super.delay = 18;
                int total = MathUtil.range(10, 15);
                for (int i = 0; i < total; i++) {
                    Enemy2 particle = new Enemy2();
                    // Facing 0 centres the cloud 50 pixels to the left and any other facing 50 to
                    // the right; each piece then jitters up to 25 pixels on x and up to 50 on y.
                    particle.x = super.x + (super.dir == 0 ? -50 : 50) + MathUtil.range(-25, 25);
                    particle.y = super.floorY + MathUtil.range(-50, 50);
                    // Stagger timer: update counts it down during the delay. Render spawns effect
                    // 1 at the piece on the tick the timer reads 0 and draws the piece only once
                    // the timer is below 0.
                    particle.timer = MathUtil.nextInt(7);
                    this.aimAt(10, super.target, true, particle);
                    this.particles.add(particle);
                }
                break;
            }
            case 29:
            case 30:
            case 117: {
                if (super.type == 29 || super.type == 30) {
                    super.sprite = new SpriteSheet(42);
                }
                if (super.type == 117) {
                    super.sprite = new SpriteSheet(170);
                }
                // Shared by types 29, 30 and 117: pieces burst upward and bounce under gravity in
                // update. Type 29 takes the lower frames, up to frameCount − 2, and type 30 starts
                // at frame 2, so one sheet yields two looks.
                super.lifetime = MathUtil.range(25, 35);
                int total = MathUtil.range(3, 6);
                for (int i = 0; i < total; i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(5);
                    particle.y = super.floorY + MathUtil.spread(13);
                    if (super.type == 29) {
                        particle.frame = MathUtil.range(0, super.sprite.frameCount - 2);
                    } else if (super.type == 30) {
                        particle.frame = MathUtil.range(2, super.sprite.frameCount);
                    } else {
                        particle.frame = MathUtil.range(0, super.sprite.frameCount);
                    }
                    particle.flip = MathUtil.nextInt(2);
                    particle.vy = -MathUtil.range(6, 9);
                    particle.vx = MathUtil.range(1, 3);
                    // Per-piece life read by update; a piece is removed only once its age reaches
                    // this value and it sits inside solid ground.
                    particle.life = MathUtil.range(10, 25);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    this.particles.add(particle);
                }
                break;
            }
            case 31:
            case 32: {
                if (super.type == 31 || super.type == 32) {
                    super.sprite = new SpriteSheet(42);
                }
                super.lifetime = MathUtil.range(23, 27);
                int total = MathUtil.range(1, 3);
                // update removes pieces once they rise above this line, 50 pixels over the start.
                super.ceilingY = super.floorY - 50;
                for (int i = 0; i < total; i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(20);
                    particle.y = super.floorY + MathUtil.spread(7);
                    if (super.type == 31) {
                        particle.frame = MathUtil.range(0, super.sprite.frameCount - 2);
                    } else if (super.type == 32) {
                        particle.frame = MathUtil.range(2, super.sprite.frameCount);
                    } else {
                        particle.frame = MathUtil.range(0, super.sprite.frameCount);
                    }
                    particle.flip = MathUtil.nextInt(2);
                    // There is only an upward speed and no horizontal one, so pieces rise straight
                    // up until they pass ceilingY.
                    particle.vy = -MathUtil.range(1, 4);
                    this.particles.add(particle);
                }
                break;
            }
            case 33:
                // Type 33 starts with no pieces. Update creates count pieces in items at age 0,
                // spread evenly around the circle, and a delay equal to the frame count holds them
                // on frame 0 at first.
                super.sprite = new SpriteSheet(49);
                super.lifetime = 12;
                super.delay = super.sprite.frameCount;
                super.speed = 1;
                super.count = 3;
                break;
            case 34:
                // Works like type 33 but is timed in milliseconds: lifetime takes timeLimit, and
                // update ends the effect when lastFrameMillis − startTime exceeds it.
                super.sprite = new SpriteSheet(49);
                super.lifetime = this.timeLimit;
                super.delay = super.sprite.frameCount;
                super.speed = 5;
                super.count = 10;
                // Restarted here so the clock runs from setup even when a constructor recorded
                // startTime earlier.
                this.startTime = GameScreen.lastFrameMillis;
                break;
            case 39:
                super.sprite = new SpriteSheet(27);
                // Same rising pieces as type 90, packed tighter at up to 10 pixels either side,
                // with a life of 20 to 25 ticks.
                for (int i = 0; i < MathUtil.range(5, 7); i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = MathUtil.range(super.x - 10, super.x + 10);
                    particle.y = MathUtil.range(super.floorY - 15, super.floorY);
                    particle.frame = MathUtil.range(0, 4);
                    particle.vy = -1;
                    particle.life = MathUtil.range(20, 25);
                    this.particles.add(particle);
                }
                break;
            case 43:
                // Types 43 and 44 create their pieces in update at age 0; speed and count shape
                // the ring of four that update builds for type 43.
                super.sprite = new SpriteSheet(52);
                super.lifetime = 16;
                super.speed = 3;
                super.count = 4;
                break;
            case 44:
                super.sprite = new SpriteSheet(52);
                super.lifetime = 7;
                super.speed = 3;
                super.count = 4;
                break;
            case 45:
                super.sprite = new SpriteSheet(52);
                // Type 45 scatters pieces around the owner. The frame comes from the quadrant:
                // right-below 2, right-above 0, left-below 0, left-above 2, level with the owner
                // 4, and directly above or below 6. Horizontal speed is made negative for pieces
                // left of the owner, and vertical speed is made negative for pieces whose y
                // exceeds the owner's.
                super.lifetime = MathUtil.range(13, 15);
                for (int i = 0; i < MathUtil.range(5, 10); i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.owner.x + MathUtil.spread(10);
                    particle.y = super.owner.y + MathUtil.spread(10);
                    if (particle.x > super.owner.x) {
                        if (particle.y > super.owner.y) {
                            particle.frame = 2;
                        } else if (particle.y < super.owner.y) {
                            particle.frame = 0;
                        } else {
                            particle.frame = 4;
                        }
                    } else if (particle.x < super.owner.x) {
                        if (particle.y > super.owner.y) {
                            particle.frame = 0;
                        } else if (particle.y < super.owner.y) {
                            particle.frame = 2;
                        } else {
                            particle.frame = 4;
                        }
                    } else {
                        particle.frame = 6;
                    }
                    particle.vx = MathUtil.range(1, 3);
                    particle.vy = MathUtil.range(1, 3);
                    if (particle.x < super.owner.x) {
                        particle.vx = -particle.vx;
                    }
                    if (particle.y > super.owner.y) {
                        particle.vy = -particle.vy;
                    }
                    // Only pieces whose y exceeds the owner's are kept. While fewer than five are
                    // kept, the loop counter is set back to 0 so generation continues.
                    if (particle.y > super.owner.y) {
                        this.particles.add(particle);
                    }
                    if (this.particles.size() < 5) {
                        i = 0;
                    }
                }
                break;
            case 51:
                // Type 51 has no sheet; render fills the whole camera view with one colour while
                // age is below this two-tick lifetime.
                super.lifetime = 2;
                break;
            case 52:
            case 53:
                // Types 52 and 53 split one sheet: 52 plays frames 0 to 4 and 53 plays frames 5 to
                // 9, two ticks each.
                super.sprite = new SpriteSheet(33);
                super.lifetime = 5;
                if (super.type == 52) {
                    this.frameTable = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                }
                if (super.type == 53) {
                    this.frameTable = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                }
                break;
            case 57:
                super.sprite = new SpriteSheet(27);
                super.lifetime = MathUtil.range(15, 17);
                // Every piece uses frame 3 and falls under gravity in update 57; the alternating
                // sign on vx sends even-indexed pieces left.
                for (int i = 0; i < MathUtil.range(5, 7); i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(5);
                    particle.y = super.floorY + MathUtil.spread(13);
                    particle.frame = 3;
                    particle.flip = MathUtil.nextInt(2);
                    particle.vy = -MathUtil.range(3, 6);
                    particle.vx = MathUtil.range(1, 3);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    this.particles.add(particle);
                }
                break;
            case 61:
                // Type 61 holds the target for a set time. lifetime is in milliseconds, copied
                // from timeLimit, while delay counts ticks before the blink pattern changes.
                super.sprite = new SpriteSheet(44);
                super.lifetime = this.timeLimit;
                super.delay = 10;
                this.startTime = GameScreen.lastFrameMillis;
                break;
            case 64:
            case 65:
                super.sprite = new SpriteSheet(42);
                // Types 64 and 65 use the same frame split as 29 and 30 but launch straight up
                // harder, at 10 to 15, with no horizontal speed. Update 64 gives each piece a
                // random sideways kick when it bounces.
                super.lifetime = MathUtil.range(35, 45);
                for (int i = 0; i < MathUtil.range(3, 5); i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(10);
                    particle.y = super.floorY + MathUtil.spread(7);
                    if (super.type == 64) {
                        particle.frame = MathUtil.range(0, super.sprite.frameCount - 2);
                    } else if (super.type == 65) {
                        particle.frame = MathUtil.range(2, super.sprite.frameCount);
                    } else {
                        particle.frame = MathUtil.range(0, super.sprite.frameCount);
                    }
                    particle.flip = MathUtil.nextInt(2);
                    particle.vy = -MathUtil.range(10, 15);
                    this.particles.add(particle);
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
                // Eleven types share one behaviour and differ only in sheet. Pieces all fly to one
                // side chosen by facing, with dir 2 sending them left, while types 77 to 87 below
                // scatter both ways.
                if (super.type == 73) {
                    super.sprite = new SpriteSheet(64);
                } else if (super.type == 70) {
                    super.sprite = new SpriteSheet(61);
                } else if (super.type == 68) {
                    super.sprite = new SpriteSheet(59);
                } else if (super.type == 67) {
                    super.sprite = new SpriteSheet(58);
                } else if (super.type == 76) {
                    super.sprite = new SpriteSheet(67);
                } else if (super.type == 72) {
                    super.sprite = new SpriteSheet(63);
                } else if (super.type == 75) {
                    super.sprite = new SpriteSheet(66);
                } else if (super.type == 74) {
                    super.sprite = new SpriteSheet(65);
                } else if (super.type == 69) {
                    super.sprite = new SpriteSheet(60);
                } else if (super.type == 66) {
                    super.sprite = new SpriteSheet(57);
                } else if (super.type == 71) {
                    super.sprite = new SpriteSheet(62);
                }
                // Lifetime here only gates removal: update removes a piece after this age once it
                // rests in solid ground, and the effect ends when no pieces remain.
                super.lifetime = MathUtil.range(20, 27);
                for (int i = 0; i < MathUtil.range(5, 10); i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(5);
                    particle.y = super.floorY + MathUtil.spread(13);
                    particle.frame = MathUtil.range(0, 8);
                    particle.vy = MathUtil.range(-10, 0);
                    particle.vx = MathUtil.range(3, 5);
                    if (super.dir == 2) {
                        particle.vx = -particle.vx;
                    }
                    this.particles.add(particle);
                }
                break;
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
                if (super.type == 84) {
                    super.sprite = new SpriteSheet(64);
                } else if (super.type == 81) {
                    super.sprite = new SpriteSheet(61);
                } else if (super.type == 79) {
                    super.sprite = new SpriteSheet(59);
                } else if (super.type == 78) {
                    super.sprite = new SpriteSheet(58);
                } else if (super.type == 87) {
                    super.sprite = new SpriteSheet(67);
                } else if (super.type == 83) {
                    super.sprite = new SpriteSheet(63);
                } else if (super.type == 86) {
                    super.sprite = new SpriteSheet(66);
                } else if (super.type == 85) {
                    super.sprite = new SpriteSheet(65);
                } else if (super.type == 80) {
                    super.sprite = new SpriteSheet(60);
                } else if (super.type == 77) {
                    super.sprite = new SpriteSheet(57);
                } else if (super.type == 82) {
                    super.sprite = new SpriteSheet(62);
                }
                super.lifetime = MathUtil.range(20, 27);
                for (int i = 0; i < MathUtil.range(5, 10); i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(5);
                    particle.y = super.floorY + MathUtil.spread(13);
                    particle.frame = MathUtil.range(0, 8);
                    particle.vy = MathUtil.range(-10, 0);
                    particle.vx = MathUtil.range(-5, 5);
                    this.particles.add(particle);
                }
                break;
            case 96:
                super.sprite = new SpriteSheet(68);
                for (int i = 0; i < MathUtil.range(2, 5); i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(5);
                    particle.y = super.floorY + MathUtil.spread(13);
                    particle.frame = MathUtil.range(0, 8);
                    // A piece born inside solid ground is lifted to the top of its tile by integer
                    // division: with a tile size of 16, y 37 becomes 32.
                    if (GameScreen.level.isSolid(particle.x, particle.y)) {
                        particle.y = particle.y / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                    }
                    particle.vy = MathUtil.range(-10, 0);
                    // Facing 0 sends pieces toward larger x and any other facing toward smaller x.
                    particle.vx = MathUtil.range(3, 5) * (super.dir == 0 ? 1 : -1);
                    this.particles.add(particle);
                }
                break;
            case 98:
                super.sprite = new SpriteSheet(68);
                for (int i = 0; i < MathUtil.range(10, 15); i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(5);
                    particle.y = super.floorY + MathUtil.spread(13);
                    particle.frame = MathUtil.range(0, 8);
                    if (GameScreen.level.isSolid(particle.x, particle.y)) {
                        particle.y = particle.y / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                    }
                    particle.vy = MathUtil.range(-10, 0);
                    particle.vx = MathUtil.range(-5, 5);
                    this.particles.add(particle);
                }
                break;
            case 109:
            case 110:
            case 111:
            case 112:
                if (super.type == 109) {
                    super.sprite = new SpriteSheet(80);
                } else if (super.type == 110) {
                    super.sprite = new SpriteSheet(81);
                } else if (super.type == 111) {
                    super.sprite = new SpriteSheet(82);
                } else if (super.type == 112) {
                    super.sprite = new SpriteSheet(83);
                }
                // Types 109 to 112 share one rising behaviour with a random life of 15 to 20
                // ticks. Render starts the sheet lifetime / 2 pixels below the point and lifts it
                // one pixel per tick.
                super.lifetime = MathUtil.range(15, 20);
                break;
            case 113:
                super.sprite = new SpriteSheet(84);
                super.lifetime = 10;
                break;
            case 114:
                super.sprite = new SpriteSheet(98);
                super.lifetime = super.sprite.frameCount << 1;
                break;
            case 115:
                super.sprite = new SpriteSheet(100);
                super.lifetime = super.sprite.frameCount << 1;
                // Besides its own animation, type 115 launches a type 29 burst at its point.
                EffectSpawner.spawn(29, super.x, super.floorY, 0, 0);
                break;
            case 116:
                super.sprite = new SpriteSheet(43);
                // Thirty entries: frame 1 for 8 ticks, frame 2 for 16, then frames 3 and 4 for
                // three ticks each. Lifetime equals the table length plus delay, so update ends
                // the effect at age 30.
                this.frameTable = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4,
                        4};
                super.delay = 0;
                super.lifetime = this.frameTable.length + super.delay;
                break;
            case 118:
            case 119:
                if (super.type == 118) {
                    super.sprite = new SpriteSheet(110);
                } else if (super.type == 119) {
                    super.sprite = new SpriteSheet(111);
                }
                super.lifetime = super.sprite.frameCount * 3;
                break;
            case 120:
                super.lifetime = 50;
                break;
            case 121: {
                // Type 121 is an expanding circle. For each axis the code measures the distance
                // from the point to the farther level edge, and the larger of the two distances
                // becomes the radius limit stored in speed.
                int levelWidth = GameScreen.level.width;
                int levelHeight = GameScreen.level.height;
                int reachX = super.x;
                if (super.x < levelWidth - super.x) {
                    reachX = levelWidth - super.x;
                }
                int reachY = super.floorY;
                if (super.floorY < levelHeight - super.floorY) {
                    reachY = levelHeight - super.floorY;
                }
                // grow the ring until it covers the farthest level edge
                super.speed = reachY;
                // Example: a level 400 wide and 240 high with the point at (100, 200) gives reachX
                // 300 and reachY 200, so speed is 300. Starting from radius 1 and adding 20 per
                // tick, the ring reaches 301 after 15 updates and ends.
                if (reachX > reachY) {
                    super.speed = reachX;
                }
                super.radius = 1;
                break;
            }
            case 122:
                // Type 122 makes short line streaks that burst from the point. The origin is kept
                // scaled by 1000 to match streak coordinates, and update reruns buildBurst every
                // few ticks until timeLimit runs out.
                this.colorIndex = this.variant;
                super.originX = super.x * 1000;
                super.originY = super.floorY * 1000;
                super.lifetime = MathUtil.range(4, 6);
                super.speed = 5;
                this.spreadMin = 10;
                this.spreadMax = 20;
                // The last argument 0 leaves each streak's kind unset; type 156 passes 10 so its
                // streaks pick a kind, which renderSmoke uses to choose between a sprite and a
                // line.
                this.buildBurst(super.speed, this.spreadMin, this.spreadMax, 0);
                break;
            case 123: {
                // Type 123 first shows frame 0 of auxSprite for delay ticks; after that its pieces
                // fall and bounce like type 29. Pieces start from frame 1, so frame 0 serves only
                // the opening image.
                super.delay = 4;
                super.auxSprite = new SpriteSheet(77);
                super.sprite = new SpriteSheet(77);
                super.lifetime = MathUtil.range(25, 35);
                int total = MathUtil.range(3, 7);
                for (int i = 0; i < total; i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(5);
                    particle.y = super.floorY + MathUtil.spread(5);
                    particle.frame = MathUtil.range(1, super.sprite.frameCount);
                    particle.flip = MathUtil.nextInt(2);
                    particle.vy = -MathUtil.range(6, 9);
                    particle.vx = MathUtil.range(1, 3);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    this.particles.add(particle);
                }
                break;
            }
            case 124: {
                // Type 124 sends eight pieces out in compass directions. Even indices use
                // auxSprite along the axes at speed + 1; odd indices use sprite on the diagonals
                // at speed on both axes. Start positions are shifted by the sheet sizes per
                // direction, and angle carries each piece's draw orientation.
                super.sprite = new SpriteSheet(155);
                super.auxSprite = new SpriteSheet(153);
                super.lifetime = 13;
                int spriteWidth = super.sprite.width;
                int auxWidth = super.auxSprite.width;
                int auxHeight = super.auxSprite.height;
                super.speed = 2;
                for (int i = 0; i < 8; i++) {
                    Enemy2 particle = new Enemy2();
                    if (i == 0) {
                        particle.sprite = super.auxSprite;
                        particle.x = super.x + auxWidth / 2;
                        particle.y = super.floorY - auxHeight / 2;
                        particle.angle = 0;
                        particle.vx = super.speed + 1;
                        particle.vy = 0;
                    } else if (i == 1) {
                        particle.sprite = super.sprite;
                        particle.x = super.x;
                        particle.y = super.floorY - spriteWidth;
                        particle.angle = 0;
                        particle.vx = super.speed;
                        particle.vy = -super.speed;
                    } else if (i == 2) {
                        particle.sprite = super.auxSprite;
                        particle.x = super.x - auxHeight / 2;
                        particle.y = super.floorY + auxWidth / 2;
                        particle.angle = 4;
                        particle.vx = 0;
                        particle.vy = super.speed + 1;
                    } else if (i == 3) {
                        particle.sprite = super.sprite;
                        particle.x = super.x;
                        particle.y = super.floorY;
                        particle.angle = 1;
                        particle.vx = super.speed;
                        particle.vy = super.speed;
                    } else if (i == 4) {
                        particle.sprite = super.auxSprite;
                        // Example: with an auxWidth of 12, the leftward piece starts 18 pixels
                        // left of the point.
                        particle.x = super.x - auxWidth - auxWidth / 2;
                        particle.y = super.floorY - auxHeight / 2;
                        particle.angle = 3;
                        particle.vx = -(super.speed + 1);
                        particle.vy = 0;
                    } else if (i == 5) {
                        particle.sprite = super.sprite;
                        particle.x = super.x - spriteWidth;
                        particle.y = super.floorY;
                        particle.angle = 3;
                        particle.vx = -super.speed;
                        particle.vy = super.speed;
                    } else if (i == 6) {
                        particle.sprite = super.auxSprite;
                        particle.x = super.x - auxHeight / 2;
                        particle.y = super.floorY - auxWidth - auxWidth / 2;
                        particle.angle = 6;
                        particle.vx = 0;
                        particle.vy = -(super.speed + 1);
                    } else if (i == 7) {
                        particle.sprite = super.sprite;
                        particle.x = super.x - spriteWidth;
                        particle.y = super.floorY - spriteWidth;
                        particle.angle = 2;
                        particle.vx = -super.speed;
                        particle.vy = -super.speed;
                    }
                    this.particles.add(particle);
                }
                break;
            }
            case 125:
                super.sprite = new SpriteSheet(130);
                super.lifetime = super.sprite.frameCount << 1;
                break;
            case 126:
                super.sprite = new SpriteSheet(131);
                super.lifetime = super.sprite.frameCount << 1;
                break;
            case 127:
                super.sprite = new SpriteSheet(115);
                super.lifetime = super.sprite.frameCount << 1;
                break;
            case 128:
                super.sprite = new SpriteSheet(39);
                super.lifetime = super.sprite.frameCount << 1;
                break;
            case 129:
            case 130: {
                // Types 129 and 130 differ only in sheet. Ten pieces in items fan out 36 degrees
                // apart (360 / count), starting at 0, each with its own speed of 6 to 8. Each
                // frame comes from angleFrame, and render passes it through angleFrames and
                // angleFlips.
                super.sprite = new SpriteSheet(138);
                if (super.type == 130) {
                    super.sprite = new SpriteSheet(139);
                }
                super.lifetime = 40;
                super.delay = super.sprite.frameCount;
                super.speed = 5;
                super.count = 10;
                int angle = 0;
                for (int k = 0; k < super.count; k++) {
                    int current = angle % 360;
                    Enemy2 particle = new Enemy2(super.x * 1000, super.floorY * 1000, current);
                    particle.speed = MathUtil.range(6, 8);
                    particle.vx = MathUtil.cos(particle.angle) * particle.speed;
                    particle.vy = MathUtil.sin(particle.angle) * particle.speed;
                    particle.life = super.lifetime;
                    particle.frame = this.angleFrame(particle.angle);
                    particle.timer = 0;
                    super.items.add(particle);
                    // Advances by 360 / count, so with count 10 the headings are 0, 36, 72 and so
                    // on up to 324.
                    angle = current + 360 / super.count;
                }
                break;
            }
            case 131:
                super.sprite = new SpriteSheet(56);
                super.lifetime = super.sprite.frameCount << 1;
                break;
            case 132:
            case 136: {
                super.delay = 4;
                // Types 132 and 136 behave like type 123, but auxSprite is not assigned here, so
                // render draws the pre-delay image only if auxSprite is non-null.
                super.sprite = new SpriteSheet(159);
                if (super.type == 136) {
                    super.sprite = new SpriteSheet(180);
                }
                super.lifetime = MathUtil.range(25, 35);
                int total = MathUtil.range(5, 10);
                for (int i = 0; i < total; i++) {
                    Enemy2 particle = new Enemy2();
                    particle.x = super.x + MathUtil.spread(5);
                    particle.y = super.floorY + MathUtil.spread(5);
                    particle.frame = MathUtil.range(1, super.sprite.frameCount);
                    particle.flip = MathUtil.nextInt(2);
                    particle.vy = -MathUtil.range(6, 9);
                    particle.vx = MathUtil.range(1, 3);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    this.particles.add(particle);
                }
                break;
            }
            case 133:
                super.sprite = new SpriteSheet(143);
                super.lifetime = super.sprite.frameCount << 1;
                break;
            case 134:
                super.sprite = new SpriteSheet(150);
                super.lifetime = super.sprite.frameCount << 1;
                break;
            case 135: {
                super.sprite = new SpriteSheet(138);
                super.lifetime = 40;
                super.delay = super.sprite.frameCount;
                super.speed = 5;
                super.count = 5;
                // Type 135 is a fan of five pieces 15 degrees apart. Facing 0 starts at 180 and
                // steps up (180, 195 … 240); any other facing starts at 359 and steps down (359,
                // 344 … 299). The % 360 keeps each heading in range.
                int angle = 359;
                if (super.dir == 0) {
                    angle = 180;
                }
                for (int k = 0; k < super.count; k++) {
                    angle %= 360;
                    Enemy2 particle = new Enemy2(super.x * 1000, super.floorY * 1000, angle);
                    particle.speed = 5;
                    particle.vx = MathUtil.cos(particle.angle) * particle.speed;
                    particle.vy = MathUtil.sin(particle.angle) * particle.speed;
                    particle.life = super.lifetime;
                    particle.frame = this.angleFrame(particle.angle);
                    particle.timer = 0;
                    super.items.add(particle);
                    if (super.dir == 0) {
                        angle += 15;
                    } else {
                        angle -= 15;
                    }
                }
                break;
            }
            case 137:
                super.sprite = new SpriteSheet(52);
                super.delay = 4;
                // Three ticks per frame plus the four-tick delay.
                super.lifetime = 3 * super.sprite.frameCount + super.delay;
                super.speed = 3;
                super.count = 10;
                break;
            case 138:
            case 139:
                // Shifted down 3 pixels before drawing. Types 138 and 139 are also the
                // liquid-contact types returned by getSpriteId.
                super.floorY += 3;
                super.sprite = new SpriteSheet(171);
                if (super.type == 139) {
                    super.sprite = new SpriteSheet(172);
                }
                super.lifetime = 8;
                break;
            case 141:
                // The start is raised 10 pixels only when the effect has an owner.
                if (super.owner != null) {
                    super.floorY -= 10;
                }
                this.colorIndex = this.variant;
                super.originX = super.x * 1000;
                super.originY = super.floorY * 1000;
                super.lifetime = MathUtil.range(50, 100);
                super.speed = 2;
                this.spreadMin = 10;
                this.spreadMax = 10;
                // colorIndex picks the sheet pair: 0, 1 and 2 use one sheet for both, while 3, 4
                // and 5 mix two. spawnRing gives thick streaks sprite and the rest altSprite; any
                // other value leaves both sheets untouched.
                if (this.colorIndex == 0) {
                    super.sprite = new SpriteSheet(181);
                    super.altSprite = new SpriteSheet(181);
                }
                if (this.colorIndex == 1) {
                    super.sprite = new SpriteSheet(182);
                    super.altSprite = new SpriteSheet(182);
                }
                if (this.colorIndex == 2) {
                    super.sprite = new SpriteSheet(183);
                    super.altSprite = new SpriteSheet(183);
                }
                if (this.colorIndex == 3) {
                    super.sprite = new SpriteSheet(181);
                    super.altSprite = new SpriteSheet(182);
                }
                if (this.colorIndex == 4) {
                    super.sprite = new SpriteSheet(181);
                    super.altSprite = new SpriteSheet(183);
                }
                if (this.colorIndex == 5) {
                    super.sprite = new SpriteSheet(182);
                    super.altSprite = new SpriteSheet(183);
                }
                // spawnRing adds ten streaks, two per 36-degree sector; update 141 moves them
                // inward and rebuilds the ring until timeLimit runs out.
                this.spawnRing(super.speed, this.spreadMin, this.spreadMax);
                break;
            case 145:
                // Type 145 has no look of its own: it launches type 23 and a type-34 effect with a
                // null target and 300 as the last argument.
                EffectSpawner.spawn(23, super.x, super.floorY, 0, 0);
                EffectSpawner.spawnFor(34, super.x, super.floorY, null, 0, 300);
                break;
            case 146:
                super.sprite = new SpriteSheet(28);
                // Age starts at 5, which skips the first frame because render uses age / 3.
                // lifetime covers every frame but the last at three ticks each.
                super.age = 5;
                super.lifetime = (super.sprite.frameCount - 1) * 3;
                break;
            case 147:
                // Type 147 draws a countdown box. The deadline goes into startTime as now plus
                // timeLimit seconds; once it passes, update moves progress out to 15 and back and
                // spawns follow-on effects.
                super.iconA = ImageCache.get(35);
                super.iconB = ImageCache.get(41);
                // Example: timeLimit 3 puts the deadline 3000 ms after the last frame time.
                this.startTime = GameScreen.lastFrameMillis + this.timeLimit * 1000;
                super.progress = 0;
                super.ascending = true;
                super.speed = 5;
                break;
            case 148: {
                super.sprite = new SpriteSheet(73);
                // Type 148 uses the same ten-way fan as 129 but random frames instead of
                // heading-based ones.
                super.lifetime = 40;
                super.delay = super.sprite.frameCount;
                super.speed = 5;
                super.count = 10;
                int angle = 0;
                for (int k = 0; k < super.count; k++) {
                    int current = angle % 360;
                    Enemy2 particle = new Enemy2(super.x * 1000, super.floorY * 1000, current);
                    particle.speed = MathUtil.range(6, 8);
                    particle.vx = MathUtil.cos(particle.angle) * particle.speed;
                    particle.vy = MathUtil.sin(particle.angle) * particle.speed;
                    particle.life = super.lifetime;
                    particle.frame = MathUtil.nextInt(super.sprite.frameCount - 1);
                    particle.timer = 0;
                    super.items.add(particle);
                    angle = current + 360 / super.count;
                }
                break;
            }
            case 154:
                if (super.type == 154) {
                    super.sprite = new SpriteSheet(197);
                }
                // Type 154 floats above its target. velocity counts down from 7 while update adds
                // it to offsetY; progress then counts to 50 before the effect ends.
                super.lifetime = 50;
                this.offsetY = 0;
                super.speed = 10;
                super.progress = 0;
                super.velocity = 7;
                break;
            case 155:
                // Type 155 fills particles with pieces whose sheets depend on variant; see
                // spawnDebris.
                this.spawnDebris();
                break;
            case 156:
                this.colorIndex = this.variant;
                super.originX = super.x * 1000;
                super.originY = super.floorY * 1000;
                super.lifetime = MathUtil.range(4, 6);
                super.speed = 5;
                this.spreadMin = 10;
                this.spreadMax = 20;
                this.buildBurst(super.speed, this.spreadMin, this.spreadMax, 10);
                // Sheets are assigned after buildBurst; renderSmoke picks sprite, auxSprite or a
                // line for each streak by its kind.
                super.sprite = new SpriteSheet(26);
                super.auxSprite = new SpriteSheet(27);
                break;
            case 157:
                super.sprite = new SpriteSheet(198);
                // Type 157 drifts upward for lifetime ticks, then plays the sheet once at two
                // ticks per frame; progress holds that playback length in ticks.
                super.lifetime = MathUtil.range(20, 50);
                super.progress = 2 * super.sprite.frameCount;
                super.delay = 0;
                break;
            case 200:
                // Type 200 takes HudPanel.gemFrames as its sheet and moves a frame from 10 pixels
                // left of the owner toward limitX, 10 pixels to the right. delay doubles as the
                // frame index drawn.
                super.sprite = HudPanel.gemFrames;
                super.x = super.owner.x - 10;
                super.limitX = super.owner.x + 10;
                super.floorY = super.owner.y - 10;
                this.offsetY = 0;
                this.offsetX = 0;
                super.ascending = true;
                super.delay = 0;
                super.speed = 5;
                break;
            case 201:
                super.sprite = new SpriteSheet(201);
                super.lifetime = 80;
                // Types 201 to 204 drop in from the top of the view. originY is the offset below
                // the camera top, and limitY is the resting offset, a third of the screen height
                // plus 10.
                super.limitY = GameCanvasBase.screenHeight / 3 + 10;
                super.velocity = 10;
                super.originY = 0;
                break;
            case 202:
                super.sprite = new SpriteSheet(202);
                super.lifetime = 80;
                super.limitY = GameCanvasBase.screenHeight / 3 + 10;
                super.velocity = 10;
                super.originY = 0;
                break;
            case 203:
                super.sprite = new SpriteSheet(203);
                super.lifetime = 80;
                super.limitY = GameCanvasBase.screenHeight / 3 + 10;
                super.velocity = 10;
                super.originY = 0;
                break;
            case 204:
                super.sprite = new SpriteSheet(204);
                super.lifetime = 200;
                super.limitY = GameCanvasBase.screenHeight / 3 + 10;
                super.velocity = 10;
                super.originY = 0;
                // Starts in the falling phase; update 204 sets ascending after a rest of 20 ticks.
                super.ascending = false;
                super.counter = 0;
                break;
            case 205:
                this.spawnSplash();
                break;
            case 208:
                this.spawnDust();
                break;
            default:
                break;
        }
        boolean shown = true;
        Entity parent;
        // Hide check: the owner's parent is looked up by parentKind and parentId. If that parent
        // exists, is not the player, lies off screen by its bounding box and is not flagged
        // alwaysVisible, the effect is marked done at once.
        if (super.owner != null && (parent = EffectSpawner.findEntity(super.owner.parentKind, super.owner.parentId)) != null && EffectSpawner.player != null && parent != EffectSpawner.player
                && !EffectSpawner.isOnScreen(parent.x - parent.width / 2, parent.y - parent.height, parent.width, parent.height) && !parent.alwaysVisible) {
            shown = false;
        }
        if (!shown) {
            // Setting done here means the effect ends before it is ever drawn.
            super.done = true;
        }
    }

    /**
     * Draws the effect for its type. Nothing is drawn when done is set or before the first update
     * (age −1). Sheet draws pass a frame, a position, a facing or mirror code and an anchor value
     * to SpriteSheet, and types kept in items divide positions by 1000. Any exception is caught,
     * so the frame is simply skipped.
     */
    public final void render(Graphics2 graphics2) {
        try {
            if (super.done || super.age < 0) {
                return;
            }
            switch (super.type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 150:
                    if (super.sprite != null) {
                        // age / 2 shows each frame for two ticks; the modulo wraps if age runs
                        // past the last frame.
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 5:
                case 207:
                    if (super.sprite != null) {
                        // The sprite drifts with age: x grows by age for facing 0 and shrinks
                        // otherwise, while y falls by age / 2. At age 6 it sits 6 pixels over and
                        // 3 up.
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x + (super.dir == 0 ? super.age : -super.age), super.floorY - super.age / 2, super.dir, 3, graphics2);
                    }
                    return;
                case 6:
                case 7:
                case 8:
                    if (super.sprite != null) {
                        // frame was set by update from the pose-derived table.
                        super.sprite.draw(super.frame, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 9:
                case 10:
                case 11:
                case 12:
                case 24:
                case 25:
                case 35:
                case 50:
                    if (super.sprite != null) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.dir, 0, graphics2);
                    }
                    return;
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
                    if (super.sprite != null) {
                        super.sprite.draw(super.age % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 19:
                case 20:
                case 56:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 21:
                case 23:
                case 93:
                    if (super.sprite != null) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 27:
                    // A type 27 piece shows a one-off effect 1 on the tick its stagger timer reads
                    // 0 and is drawn only after that, while the timer stays at −1.
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (particle.timer == 0) {
                            EffectSpawner.spawn(1, particle.x, particle.y, 0, 0);
                        }
                        if (particle.timer < 0) {
                            this.drawFrame(graphics2, super.sprite, particle.frame, particle.x, particle.y);
                        }
                    }
                    return;
                case 28:
                case 40:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 29:
                case 30:
                case 31:
                case 32:
                case 57:
                case 64:
                case 65:
                case 117:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x, particle.y, 0, 33, graphics2);
                        }
                    }
                    return;
                case 33:
                    for (int i = 0; i < super.items.size(); i++) {
                        Enemy2 particle = (Enemy2) super.items.get(i);
                        if (super.sprite != null) {
                            // A piece younger than delay stays on frame 0, then animates at two
                            // ticks per frame.
                            if (particle.age <= super.delay) {
                                super.sprite.draw(0, particle.x / 1000, particle.y / 1000, 0, 3, graphics2);
                            } else {
                                super.sprite.draw(particle.age / 2 % super.sprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 3, graphics2);
                            }
                        }
                    }
                    return;
                case 34:
                case 137:
                    for (int i = 0; i < super.items.size(); i++) {
                        Enemy2 particle = (Enemy2) super.items.get(i);
                        if (super.sprite != null) {
                            if (particle.age <= super.delay) {
                                super.sprite.draw(0, particle.x / 1000, particle.y / 1000, 0, 3, graphics2);
                            } else {
                                // Type 34 pieces use the frame that update chose rather than one
                                // derived from age.
                                super.sprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, graphics2);
                            }
                        }
                    }
                    return;
                case 36:
                case 63:
                    // Hidden until the delay passes, although the pose-driven table keeps
                    // stepping.
                    if (super.sprite != null && super.age > super.delay) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 37:
                case 38:
                case 46:
                case 48:
                case 59:
                case 88:
                    if (super.sprite != null) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 39:
                case 45:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x, particle.y, 0, 3, graphics2);
                        }
                    }
                    return;
                case 43:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, graphics2);
                        }
                    }
                    return;
                case 44:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x, particle.y, 0, 3, graphics2);
                        }
                    }
                    return;
                case 47:
                case 149:
                    if (super.sprite != null) {
                        // Anchored by its bottom centre. The frame is age / 2 without wrapping, so
                        // with lifetime 8 it reaches frame 4.
                        super.sprite.draw(super.age / 2, super.x - super.sprite.width / 2, super.floorY - super.sprite.height, super.dir, 0, graphics2);
                    }
                    return;
                case 49:
                    if (super.sprite != null && super.age > super.delay) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.dir, 0, graphics2);
                    }
                    return;
                case 51:
                    if (super.age < super.lifetime) {
                        // Fills the whole camera view with one colour while age is below lifetime.
                        graphics2.fillRect(Camera.view.x, Camera.view.y, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight, 16777215);
                    }
                    return;
                case 52:
                case 53:
                case 89:
                    if (super.sprite != null) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 54:
                    if (super.sprite != null) {
                        // Tiles the sheet across the screen starting at the camera's x. The count,
                        // (view.x + screenWidth) / width + 1, covers at least the screen width
                        // when view.x is not negative.
                        for (int i = 0; i < (Camera.view.x + GameCanvasBase.screenWidth) / super.sprite.width + 1; i++) {
                            super.sprite.draw(super.age / 2 % super.sprite.frameCount, Camera.view.x + super.sprite.width * i, super.floorY, super.dir, 3, graphics2);
                        }
                    }
                    return;
                case 55: {
                    int frame = super.frame;
                    // auxSprite is the same sheet, drawn three frames ahead of sprite at the same
                    // spot.
                    int auxFrame = super.frame + 3;
                    if (super.sprite != null && super.auxSprite != null) {
                        super.sprite.draw(frame, super.x, super.floorY, 0, 3, graphics2);
                        super.auxSprite.draw(auxFrame, super.x, super.floorY, 0, 3, graphics2);
                    }
                    return;
                }
                case 60:
                case 62:
                    if (super.sprite != null) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 61:
                    // Type 61 blinks in stages. Before delay − 3 ticks it shows frame 0 on every
                    // other game frame. Until the last 300 ms it alternates frames 1 and 2 every
                    // four frames, and in the last 300 ms it blinks frame 0 again.
                    if (super.age < super.delay - 3) {
                        if (GameScreen.frameCounter % 2 == 0) {
                            super.sprite.drawFlash(0, super.x, super.floorY, 0, this.flashTimer, graphics2);
                        }
                        return;
                    }
                    if (GameScreen.lastFrameMillis - this.startTime < super.lifetime - 300) {
                        super.sprite.drawFlash(GameScreen.frameCounter / 4 % 2 == 0 ? 1 : 2, super.x, super.floorY, 0, this.flashTimer, graphics2);
                        return;
                    }
                    if (GameScreen.frameCounter % 2 == 0) {
                        super.sprite.drawFlash(0, super.x, super.floorY, 0, this.flashTimer, graphics2);
                    }
                    return;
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
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x, particle.y, 0, 33, graphics2);
                        }
                    }
                    return;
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
                case 94:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x, particle.y, 0, 33, graphics2);
                        }
                    }
                    return;
                case 90:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x, particle.y, 0, 3, graphics2);
                        }
                    }
                    return;
                case 91:
                    // update toggles visible during ages 6 to 13, which makes the column flicker.
                    if (super.sprite != null && this.visible) {
                        // A vertical column built from the sheet. Rows stack upward from the
                        // point, one sheet width apart, and floorY / width + 1 copies are enough
                        // to pass y = 0. x is offset by half the sheet height.
                        for (int i = 0; i < super.floorY / super.sprite.width + 1; i++) {
                            super.sprite.draw(super.frame, super.x - super.sprite.height / 2, super.floorY - super.sprite.width - super.sprite.width * i, 5, 0, graphics2);
                        }
                    }
                    return;
                case 92:
                    if (super.sprite != null) {
                        for (int i = 0; i < super.floorY / super.sprite.width + 1; i++) {
                            super.sprite.draw(super.frame, super.x - super.sprite.height / 2, super.floorY - super.sprite.width - super.sprite.width * i, 5, 0, graphics2);
                        }
                    }
                    return;
                case 95:
                    for (int i = 0; i < super.items.size(); i++) {
                        Enemy2 particle = (Enemy2) super.items.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, graphics2);
                        }
                        if (particle.firing) {
                            graphics2.setColor(-855308);
                            graphics2.drawLine(particle.x / 1000, particle.y / 1000, (particle.x + MathUtil.cos(particle.angle) * 20) / 1000,
                                    (particle.y + MathUtil.sin(particle.angle) * 20) / 1000);
                            graphics2.drawLine(particle.x / 1000, particle.y / 1000 + 1, (particle.x + MathUtil.cos(particle.angle) * 20) / 1000,
                                    (particle.y + MathUtil.sin(particle.angle) * 20) / 1000 + 1);
                        }
                    }
                    return;
                case 96:
                case 98:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(particle.frame, particle.x, particle.y, 0, 33, graphics2);
                        }
                    }
                    return;
                case 97:
                    return;
                case 99:
                case 101:
                case 102:
                case 103:
                case 105:
                    if (super.sprite != null) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.flipMode, 33, graphics2);
                    }
                    return;
                case 100:
                    // The tile count depends on flipMode. With 0 the tiles span the level width
                    // toward larger x; otherwise floorY / width + 1 tiles run toward smaller x.
                    // Each tile is offset by half a width, so the first sits next to the point.
                    for (int i = 0; i < (super.flipMode == 0 ? GameScreen.level.width : super.floorY) / super.sprite.width + 1; i++) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x + (super.flipMode == 0 ? super.sprite.width * i + super.sprite.width / 2 : -super.sprite.width * i - super.sprite.width / 2), super.floorY,
                                super.flipMode, 33, graphics2);
                    }
                    return;
                case 104:
                    if (super.sprite != null) {
                        super.sprite.draw(super.frame, super.x, super.floorY, super.flipMode, 33, graphics2);
                    }
                    return;
                case 106:
                    if (super.sprite != null) {
                        super.sprite.draw(0, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 107:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        super.sprite.draw(3, particle.x, particle.y, super.dir, 33, graphics2);
                    }
                    return;
                case 108:
                    if (super.sprite != null) {
                        for (int i = 0; i < super.floorY / super.sprite.height + 1; i++) {
                            super.sprite.draw(0, super.x, super.floorY - super.sprite.height / 2 - super.sprite.height * i, 0, 3, graphics2);
                        }
                    }
                    if (super.auxSprite != null) {
                        super.auxSprite.draw(super.age / 2, super.x, super.floorY, 0, 33, graphics2);
                    }
                    return;
                case 109:
                case 110:
                case 111:
                case 112:
                    super.sprite.draw(super.age % super.sprite.frameCount, super.x, super.floorY - (super.age - super.lifetime / 2), 0, 3, graphics2);
                    // A variant above 0 is printed as text, raised by the offsetY that update
                    // grows.
                    if (this.variant > 0) {
                        Font.standard.drawString(graphics2, new StringBuffer().append(this.variant).toString(), super.x, super.floorY - this.offsetY, 2);
                    }
                    return;
                case 113:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 114:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 115:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 116:
                    if (super.sprite != null) {
                        // Before delay the index stays at 1; after that it is age − delay, which
                        // matches the lifetime of table length plus delay.
                        int index = 1;
                        if (super.age >= super.delay) {
                            index = super.age - super.delay;
                        }
                        super.sprite.draw(this.frameTable[index], super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 118:
                case 119:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 3 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 121:
                    graphics2.setColor(-855308);
                    // A circle of the current radius centred on the point; update grows radius
                    // until it reaches speed.
                    graphics2.drawOval(super.x - super.radius, super.floorY - super.radius, super.radius << 1, super.radius << 1);
                    return;
                case 122:
                    this.renderBeams(graphics2);
                    return;
                case 123:
                    // Before delay only the aux image at the point is shown; after it only the
                    // pieces are shown.
                    if (super.age >= super.delay) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            Enemy2 particle = (Enemy2) this.particles.get(i);
                            if (super.sprite != null) {
                                super.sprite.draw(particle.frame, particle.x, particle.y, 0, 3, graphics2);
                            }
                        }
                    }
                    if (super.age < super.delay && super.auxSprite != null) {
                        super.auxSprite.draw(0, super.x, super.floorY, 0, 3, graphics2);
                    }
                    return;
                case 124:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (particle.sprite != null) {
                            // Each piece carries the sheet and orientation it was given in setup.
                            particle.sprite.draw(particle.frame, particle.x, particle.y, particle.angle, 0, graphics2);
                        }
                    }
                    return;
                case 125:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 126:
                case 127:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 128:
                    if (super.sprite != null) {
                        // The number of rows needed to reach from the point up to the top of the
                        // camera view.
                        int rows = (super.floorY - Camera.view.y) / super.sprite.width + 1;
                        for (int j = 0; j < rows; j++) {
                            super.sprite.draw(super.age / 2, super.x - super.sprite.height / 2, super.floorY - super.sprite.width - super.sprite.width * j, 5, 0, graphics2);
                        }
                    }
                    return;
                case 129:
                case 130:
                    for (int i = 0; i < super.items.size(); i++) {
                        Enemy2 particle = (Enemy2) super.items.get(i);
                        if (super.sprite != null) {
                            // The frame index goes through angleFrames and angleFlips for the
                            // piece's slot, then adds three frames for each timer step that update
                            // counts while the piece slows.
                            super.sprite.draw(super.angleFrames[particle.frame] + particle.timer * 3, particle.x / 1000, particle.y / 1000, super.angleFlips[particle.frame], 3, graphics2);
                        }
                    }
                    return;
                case 131:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 132:
                case 136:
                    if (super.age >= super.delay) {
                        for (int i = 0; i < this.particles.size(); i++) {
                            Enemy2 particle = (Enemy2) this.particles.get(i);
                            if (super.sprite != null) {
                                super.sprite.draw(particle.frame, particle.x, particle.y, 0, 3, graphics2);
                            }
                        }
                    }
                    if (super.age < super.delay && super.auxSprite != null) {
                        super.auxSprite.draw(0, super.x, super.floorY, 0, 3, graphics2);
                    }
                    return;
                case 133:
                case 134:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 135:
                    for (int i = 0; i < super.items.size(); i++) {
                        Enemy2 particle = (Enemy2) super.items.get(i);
                        if (super.sprite != null) {
                            super.sprite.draw(super.angleFrames[particle.frame] + particle.timer * 3, particle.x / 1000, particle.y / 1000, super.angleFlips[particle.frame], 3, graphics2);
                        }
                    }
                    return;
                case 138:
                case 139:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 140:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 3 % super.sprite.frameCount, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 141:
                    this.renderArcs(graphics2);
                    return;
                case 146:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 3 % super.sprite.frameCount, super.x, super.floorY, super.dir, 3, graphics2);
                    }
                    return;
                case 147: {
                    HudPanel.drawBox(graphics2, super.x - 25, super.floorY - 5, 50, 30, 0, 0, 0);
                    long secondsLeft;
                    // While seconds remain the count is printed. Integer division shows 1 from
                    // 1999 ms down to 1000 ms, and below 1000 ms the icons take over.
                    if ((secondsLeft = (this.startTime - GameScreen.lastFrameMillis) / 1000L) > 0L) {
                        Font.standard.drawString(graphics2, new StringBuffer().append(secondsLeft).toString(), super.x, super.floorY + 3, 2);
                        return;
                    }
                    int centerX = super.x - 10;
                    // Once the count ends, the two icons sit progress pixels either side of a
                    // point 10 pixels left of centre, and the second is drawn mirrored.
                    ImageUtil.draw(graphics2, super.iconA, centerX - super.progress, super.floorY, 0, 0);
                    ImageUtil.draw(graphics2, super.iconB, centerX + super.progress, super.floorY, 1, 0);
                    return;
                }
                case 148:
                    for (int i = 0; i < super.items.size(); i++) {
                        Enemy2 particle = (Enemy2) super.items.get(i);
                        if (super.sprite != null) {
                            // Each piece starts at its own random frame offset and advances at two
                            // ticks per frame.
                            super.sprite.draw((particle.frame + particle.age) / 2 % super.sprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 3, graphics2);
                        }
                    }
                    return;
                case 151:
                case 152:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 154:
                    // Drawn raised by offsetY, which update builds up from the decaying velocity.
                    super.sprite.draw(super.age % super.sprite.frameCount, super.x, super.floorY - this.offsetY, 0, 3, graphics2);
                    return;
                case 155:
                    this.renderParticles(graphics2);
                    return;
                case 156:
                    this.renderSmoke(graphics2);
                    return;
                case 157:
                    super.sprite.drawRaw(super.frame, super.x, super.floorY, 0, 3, graphics2);
                    return;
                case 200:
                    // Drawn only while still short of limitX; the frame index is delay, which
                    // update picks at random for each hop.
                    if (super.x + this.offsetX < super.limitX) {
                        super.sprite.drawRaw(super.delay, super.x + this.offsetX, super.floorY + this.offsetY, 0, 33, graphics2);
                    }
                    return;
                case 201:
                    if (super.sprite != null) {
                        super.sprite.drawRaw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, 0, 33, graphics2);
                    }
                    return;
                case 202:
                    if (super.sprite != null) {
                        super.sprite.drawRaw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, 0, 33, graphics2);
                    }
                    return;
                case 203:
                    if (super.sprite != null) {
                        super.sprite.drawRaw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, 0, 33, graphics2);
                    }
                    return;
                case 204:
                    if (super.sprite != null) {
                        super.sprite.drawRaw(super.age / 2 % super.sprite.frameCount, super.x, super.floorY, 0, 33, graphics2);
                    }
                    return;
                case 205:
                    this.renderSplashes(graphics2);
                    return;
                case 206:
                    if (super.sprite != null) {
                        super.sprite.draw(super.age / 4 % super.sprite.frameCount, super.x, super.floorY, super.dir, 33, graphics2);
                    }
                    return;
                case 208:
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        if (particle.sprite != null) {
                            // Each piece cycles its own sheet from a random start at two ticks per
                            // frame.
                            particle.sprite.draw((particle.frame + particle.age / 2) % particle.sprite.frameCount, particle.x, particle.y, 0, 3, graphics2);
                        }
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Advances the effect one tick. age is raised first, so an effect built with age −1 handles
     * age 0 on its first call. Each type then animates, moves its pieces, spawns follow-on effects
     * and sets done when its own end condition is met.
     */
    public final void update() {
        super.age++;
        switch (super.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                // Ends when age reaches lifetime.
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                return;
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
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 36:
            case 63: {
                // Ends one tick after the last table entry. Until then the frame follows the
                // table, and the effect tracks the owner's x and its y plus elevation.
                if (super.age > this.frameTable.length - 1) {
                    super.done = true;
                    return;
                }
                super.frame = this.frameTable[super.age];
                Entity host;
                if ((host = super.owner) != null) {
                    super.x = host.x;
                    super.floorY = host.y + host.elevation;
                }
                return;
            }
            case 9:
            case 10:
            case 25:
            case 50:
            case 60:
            case 62:
                if (super.age > this.frameTable.length - 1) {
                    super.done = true;
                } else {
                    super.frame = this.frameTable[super.age];
                    // The position follows the owner's pose; see attachTo.
                    this.attachTo(super.owner);
                }
                // Fires only for effects built with age −1. Type 60 then also launches a type 51
                // full-view fill on its owner.
                if (super.age == 0 && super.type == 60) {
                    EffectSpawner.spawnOn(51, super.owner, 0, super.dir);
                }
                break;
            case 11:
            case 12:
            case 24: {
                if (super.age > this.frameTable.length - 1) {
                    super.done = true;
                    return;
                }
                super.frame = this.frameTable[super.age];
                Entity host;
                if ((host = super.owner) != null) {
                    // Offsets are hand-set per facing. Facing 0 places the sheet 14 pixels toward
                    // larger x and any other facing 15 toward smaller x, both 8 up. Type 24
                    // overrides this with a centred spot 7 up.
                    if (super.dir == 0) {
                        super.x = host.x - this.offsetX + 14;
                        super.floorY = host.y + host.elevation - this.offsetY - 8;
                    } else {
                        super.x = host.x - this.offsetX - 15;
                        super.floorY = host.y + host.elevation - this.offsetY - 8;
                    }
                    if (super.type == 24) {
                        super.x = host.x - this.offsetX;
                        super.floorY = host.y + host.elevation - this.offsetY - 7;
                    }
                }
                return;
            }
            case 21:
            case 23:
            case 55:
            case 92:
            case 93:
                if (super.age > this.frameTable.length - 1) {
                    super.done = true;
                    return;
                }
                super.frame = this.frameTable[super.age];
                return;
            case 27:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    // Two phases. Before delay only the stagger timers count down. After it, each
                    // piece steps toward its target and lands exactly on the target coordinate
                    // when closer than one step, so it never overshoots.
                    if (super.age >= super.delay) {
                        particle.update();
                        if (MathUtil.abs(particle.x - particle.targetX) < MathUtil.abs(particle.vx)) {
                            particle.x = particle.targetX;
                            particle.vx = 0;
                        } else {
                            particle.x += particle.vx;
                        }
                        if (MathUtil.abs(particle.y - particle.targetY) < MathUtil.abs(particle.vy)) {
                            particle.y = particle.targetY;
                            particle.vy = 0;
                        } else {
                            particle.y += particle.vy;
                        }
                        // Within 15 pixels on both axes the piece stops. If there is a target, it
                        // locks onto the target's x and half its height up, then counts life, and
                        // it is removed after 15 more ticks.
                        if (MathUtil.abs(particle.x - particle.targetX) < MathUtil.abs(15) && MathUtil.abs(particle.y - particle.targetY) < MathUtil.abs(15)) {
                            particle.vx = 0;
                            particle.vy = 0;
                            if (super.target != null) {
                                particle.x = particle.targetX = super.target.x;
                                particle.y = particle.targetY = super.target.y - super.target.height / 2;
                            }
                            particle.life++;
                            if (particle.life > 15) {
                                // Removal shifts later pieces down, so i is stepped back to visit
                                // the piece that moved into this slot.
                                this.particles.remove(particle);
                                i--;
                            }
                            if (this.particles.size() <= 0) {
                                super.done = true;
                            }
                        }
                    } else {
                        particle.timer--;
                        if (particle.timer < 0) {
                            particle.timer = -1;
                        }
                    }
                }
                // A hard stop once age passes lifetime 60, even if pieces are still travelling.
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                break;
            case 29:
            case 30:
            case 117:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    particle.vy++;
                    // A piece that enters liquid spawns the liquid-contact type from getSpriteId
                    // and is removed.
                    if (GameScreen.level.isLiquid(particle.x, particle.y)) {
                        EffectSpawner.spawn(getSpriteId(), particle.x, particle.y, 0, super.dir);
                        this.particles.removeAt(i);
                        i--;
                    }
                    if (GameScreen.level.isSolid(particle.x, particle.y) && particle.vy > 0) {
                        // Bounce on landing: falling speed is halved and reversed, and small
                        // bounces stop. For example, vy 9 becomes −4, while vy 5 becomes −2, which
                        // is at most 3 in size and so becomes 0. y then snaps to the top of the
                        // tile.
                        particle.vy = -(particle.vy / 2);
                        if (MathUtil.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                    }
                    // Probes half a sheet width to each side at half the sheet's height above the
                    // piece; solid on either side reverses horizontal motion.
                    if (GameScreen.level.isSolid(particle.x - super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }
                    if (GameScreen.level.isSolid(particle.x + super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }
                    // A piece is removed only after its own life runs out and it rests in solid
                    // ground, so pieces still in the air keep falling.
                    if (particle.age >= particle.life && GameScreen.level.isSolid(particle.x, particle.y)) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                // The effect lasts as long as any piece remains, not by lifetime.
                if (this.particles.size() == 0) {
                    super.done = true;
                }
                break;
            case 31:
            case 32:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    if (particle.y < super.ceilingY) {
                        this.particles.removeAt(i);
                        i--;
                    }
                    // On the final tick, pieces in liquid spawn the liquid-contact type.
                    if (super.age == super.lifetime && GameScreen.level.isLiquid(particle.x, particle.y)) {
                        EffectSpawner.spawn(getSpriteId(), particle.x, particle.y, 0, super.dir);
                    }
                }
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 33:
            case 137:
                // From delay − 2 on, the shared speed drops by one per tick down to a floor of 1.
                // Every piece at least that old gets its velocity rebuilt from its heading at that
                // speed, so the ring slows together.
                if (super.age > super.delay - 2) {
                    super.speed--;
                    if (super.speed <= 0) {
                        super.speed = 1;
                    }
                }
                for (int i = 0; i < super.items.size(); i++) {
                    Enemy2 particle = (Enemy2) super.items.get(i);
                    if (particle.age >= super.delay - 2) {
                        particle.vx = MathUtil.cos(particle.angle) * super.speed;
                        particle.vy = MathUtil.sin(particle.angle) * super.speed;
                    }
                    particle.update();
                    if (particle.age >= particle.life) {
                        super.items.remove(particle);
                        i--;
                    }
                }
                // Pieces are created only on the age-0 tick, spaced 360 / count degrees apart:
                // count 3 gives headings 0, 120 and 240.
                if (super.age == 0) {
                    int angle = 0;
                    for (int k = 0; k < super.count; k++) {
                        int current = angle % 360;
                        Enemy2 particle = new Enemy2(super.x * 1000, super.floorY * 1000, current);
                        particle.vx = MathUtil.cos(particle.angle) * super.speed;
                        particle.vy = MathUtil.sin(particle.angle) * super.speed;
                        particle.life = super.lifetime;
                        particle.frame = MathUtil.nextInt(super.sprite.frameCount);
                        super.items.add(particle);
                        angle = current + 360 / super.count;
                    }
                }
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 34:
                // Here speed decays to 0. Once it stops, the pieces stop spreading and wobble
                // instead: frames cycle 2, 3, 4, 5 every four ticks, vx flips sign each tick and
                // vy stays 0.
                if (super.age > super.delay - 2) {
                    super.speed--;
                    if (super.speed < 0) {
                        super.speed = 0;
                    }
                }
                for (int i = 0; i < super.items.size(); i++) {
                    Enemy2 particle = (Enemy2) super.items.get(i);
                    if (particle.age >= super.delay - 2 && super.speed != 0) {
                        particle.vx = MathUtil.cos(particle.angle) * super.speed;
                        particle.vy = MathUtil.sin(particle.angle) * super.speed;
                    }
                    particle.update();
                    if (particle.age >= particle.life) {
                        super.items.remove(particle);
                        i--;
                    }
                    if (super.speed != 0) {
                        particle.frame = particle.age % super.sprite.frameCount;
                    } else if (particle.age % 4 == 0) {
                        particle.frame = particle.frame == 2 ? 3 : particle.frame == 3 ? 4 : particle.frame == 4 ? 5 : 2;
                    }
                    if (super.speed == 0) {
                        // Compares vx against 2·cos(heading). When they are equal the next value
                        // is −2·cos, because the unary minus applies before the shift; otherwise
                        // it is 2·cos. So vx alternates each tick.
                        particle.vx = particle.vx == MathUtil.cos(particle.angle) << 1 ? -MathUtil.cos(particle.angle) << 1 : MathUtil.cos(particle.angle) << 1;
                        particle.vy = 0;
                    }
                }
                if (super.age == 0) {
                    int angle = 0;
                    for (int k = 0; k < super.count; k++) {
                        int current = angle % 360;
                        Enemy2 particle = new Enemy2(super.x * 1000, super.floorY * 1000, current);
                        particle.vx = MathUtil.cos(particle.angle) * super.speed;
                        particle.vy = MathUtil.sin(particle.angle) * super.speed;
                        particle.life = super.lifetime;
                        particle.frame = 0;
                        super.items.add(particle);
                        angle = current + 360 / super.count;
                    }
                }
                // Ends by wall-clock milliseconds rather than ticks.
                if (GameScreen.lastFrameMillis - this.startTime > super.lifetime) {
                    super.done = true;
                }
                break;
            case 35: {
                if (super.age > super.lifetime) {
                    super.done = true;
                    return;
                }
                // Frames are taken from index 4 upward and cycle at three ticks per frame.
                super.frame = super.age / 3 % super.sprite.frameCount + 4;
                Entity host;
                if ((host = super.owner) != null) {
                    if (super.dir == 0) {
                        super.x = host.x - this.offsetX + 7;
                    } else {
                        super.x = host.x - this.offsetX - 8;
                    }
                    super.floorY = host.y + host.elevation - this.offsetY - 25;
                }
                return;
            }
            case 37:
            case 38:
            case 59:
            case 88:
                if (super.age > this.frameTable.length - 1) {
                    super.done = true;
                    return;
                }
                super.frame = this.frameTable[super.age];
                return;
            case 39:
                if (this.particles.size() == 0) {
                    super.done = true;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    // Four ticks before its life ends a piece switches to frame frameCount − 2.
                    // Otherwise, on every other tick its frame toggles within a pair: 0 and 1, 2
                    // and 3.
                    if (particle.age == particle.life - 4) {
                        particle.frame = super.sprite.frameCount - 2;
                    } else if (particle.age % 2 == 0) {
                        particle.frame = particle.frame % 2 == 0 ? particle.frame + 1 : particle.frame - 1;
                    }
                    if (particle.age > particle.life) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                return;
            case 43: {
                Entity host;
                if ((host = super.owner) != null) {
                    // Follows the owner with hand-set offsets per facing, 20 pixels up.
                    if (super.dir == 0) {
                        super.x = host.x - this.offsetX + 14;
                        super.floorY = host.y + host.elevation - this.offsetY - 20;
                    } else {
                        super.x = host.x - this.offsetX - 2;
                        super.floorY = host.y + host.elevation - this.offsetY - 20;
                    }
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    // Even frames step up and odd frames step down, so each piece flickers between
                    // a pair.
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                }
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                if (super.age == 0) {
                    // Four pieces at 45, 135, 225 and 315 degrees start 50 units out and move
                    // inward at speed. Frame bands by heading: 45 and 225 give 0, 135 and 315 give
                    // 2, near-vertical headings (85 to 115 and 255 to 285) give 6, and the rest
                    // give 4.
                    int angle = 45;
                    for (int k = 0; k < super.count; k++) {
                        int current = angle % 360;
                        Enemy2 particle = new Enemy2(super.x * 1000 + MathUtil.cos(current) * 50, super.floorY * 1000 + MathUtil.sin(current) * 50, current);
                        particle.vx = -MathUtil.cos(current) * super.speed;
                        particle.vy = -MathUtil.sin(current) * super.speed;
                        particle.life = super.lifetime;
                        particle.frame = current > 15 && current < 85 || current > 195 && current < 255 ? 0
                                : current > 115 && current < 165 || current > 285 && current < 345 ? 2
                                : current >= 85 && current <= 115 || current >= 255 && current <= 285 ? 6 : 4;
                        this.particles.add(particle);
                        angle = current + 360 / super.count;
                    }
                }
                break;
            }
            case 44:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    if (particle.age >= particle.life) {
                        this.particles.remove(particle);
                        i--;
                    }
                }
                // Ends only once the piece is gone and lifetime has passed.
                if (this.particles.size() == 0 && super.age >= super.lifetime) {
                    super.done = true;
                }
                // On the age-0 tick one piece appears at a random spot in a window halfWidth wide
                // and halfHeight tall centred on the owner, with the left and top edges clamped at
                // 0. Lifetime is redrawn at 20 to 50 and given to the piece.
                if (super.age == 0) {
                    Enemy2 particle = new Enemy2();
                    int minX;
                    if ((minX = super.owner.x - GameCanvasBase.halfWidth / 2) < 0) {
                        minX = 0;
                    }
                    int maxX = minX + GameCanvasBase.halfWidth;
                    int minY;
                    if ((minY = super.owner.y - GameCanvasBase.halfHeight / 2) < 0) {
                        minY = 0;
                    }
                    int maxY = minY + GameCanvasBase.halfHeight;
                    particle.x = MathUtil.range(minX, maxX);
                    particle.y = MathUtil.range(minY, maxY);
                    super.lifetime = MathUtil.range(20, 50);
                    particle.life = super.lifetime;
                    particle.frame = MathUtil.range(0, 6);
                    this.particles.add(particle);
                }
                break;
            case 45:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                }
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 46:
            case 48:
                if (super.age > this.frameTable.length - 1) {
                    super.done = true;
                    return;
                }
                super.frame = this.frameTable[super.age];
                return;
            case 47:
            case 149:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                // At age 1 a new Entity is placed at the effect's point as owner, so the type-45
                // effect spawned on it has an owner position to read.
                if (super.age == 1) {
                    super.owner = new Entity();
                    super.owner.x = super.x;
                    super.owner.y = super.floorY;
                    EffectSpawner.spawnOn(45, super.owner, 0, super.dir);
                }
                break;
            case 49:
                if (super.age > super.delay) {
                    // delay appears on both sides, so the test reduces to age > table length − 1.
                    // With the 18-entry table and delay 4, frames run from index 1 at age 5 to
                    // index 13 at age 17, and the effect ends at age 18.
                    if (super.age + super.delay > this.frameTable.length - 1 + super.delay) {
                        super.done = true;
                    } else {
                        super.frame = this.frameTable[super.age - super.delay];
                    }
                    this.attachTo(super.owner);
                }
                break;
            case 52:
            case 53:
                if (super.age > this.frameTable.length - 1) {
                    super.done = true;
                    return;
                }
                super.frame = this.frameTable[super.age];
                return;
            case 56:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                if (super.age == 0) {
                    // Launches type 57 at its point on the age-0 tick.
                    EffectSpawner.spawn(57, super.x, super.floorY, 0, super.dir);
                }
                break;
            case 57:
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    particle.vy++;
                }
                return;
            case 61:
                // After lifetime milliseconds the hold ends with two type-30 effects at the point.
                if (GameScreen.lastFrameMillis - this.startTime > super.lifetime) {
                    super.done = true;
                    EffectSpawner.spawn(30, super.x, super.floorY, 0, super.dir);
                    EffectSpawner.spawn(30, super.x, super.floorY, 0, super.dir);
                }
                if (GameScreen.lastFrameMillis - this.startTime > super.lifetime - 700) {
                    // During the last 700 ms the effect shakes, moving 2 pixels one way or the
                    // other each tick.
                    super.x += super.age % 2 == 0 ? 2 : -2;
                }
                // While the target is held and more than 700 ms remain, the effect falls 5 pixels
                // per tick through open space and pulls target.y with it. On meeting solid ground
                // after a fall, it snaps to the tile top, spawns type 30 once and sets flashTimer.
                if (super.age > super.delay && BossData.isHeld(super.target.state) && GameScreen.lastFrameMillis - this.startTime < super.lifetime - 700) {
                    if (!GameScreen.level.isSolid(super.x, super.floorY)) {
                        super.floorY += 5;
                        super.target.y = super.floorY;
                        this.wasBlocked = true;
                        this.flashTimer = 0;
                    } else if (this.wasBlocked) {
                        this.wasBlocked = false;
                        super.floorY = super.floorY / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                        super.target.y = super.floorY;
                        EffectSpawner.spawn(30, super.x, super.floorY, 0, super.dir);
                        this.flashTimer = 10;
                    }
                }
                // The break is taken only when the target is held and the point is not inside
                // solid ground; in every other case flashTimer is set to 10 and the method
                // returns.
                if (BossData.isHeld(super.target.state) && (!BossData.isHeld(super.target.state) || !GameScreen.level.isSolid(super.x, super.floorY))) {
                    break;
                }
                this.flashTimer = 10;
                return;
            case 64:
            case 65:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    particle.vy++;
                    if (GameScreen.level.isLiquid(particle.x, particle.y)) {
                        EffectSpawner.spawn(getSpriteId(), particle.x, particle.y, 0, super.dir);
                        this.particles.removeAt(i);
                        i--;
                    }
                    // Pieces bounce only at or below the start height. Each bounce halves and
                    // reverses vy and picks a new random sideways speed.
                    if (particle.y >= super.floorY && GameScreen.level.isSolid(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        particle.vx = MathUtil.range(-3, 3);
                    }
                    // After lifetime, pieces resting in solid ground are removed, and the effect
                    // ends when none remain.
                    if (super.age >= super.lifetime && GameScreen.level.isSolid(particle.x, particle.y)) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                if (this.particles.size() == 0) {
                    super.done = true;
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
                // Same gravity, liquid, bounce and wall rules as types 29 and 30; these pieces
                // also flicker between frame pairs.
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    particle.vy++;
                    if (GameScreen.level.isLiquid(particle.x, particle.y)) {
                        EffectSpawner.spawn(getSpriteId(), particle.x, particle.y, 0, super.dir);
                        this.particles.removeAt(i);
                        i--;
                    }
                    if (GameScreen.level.isSolid(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        if (MathUtil.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                    }
                    if (GameScreen.level.isSolid(particle.x - super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }
                    if (GameScreen.level.isSolid(particle.x + super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }
                    if (super.age >= super.lifetime && GameScreen.level.isSolid(particle.x, particle.y)) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                if (this.particles.size() == 0) {
                    super.done = true;
                }
                break;
            case 89:
                // Shift binds looser than subtraction, so the limit is (length − 1) << 1, which is
                // 18 for the ten-entry table. The index wraps by subtracting the length, so the
                // table plays twice: age 12 reads entry 2 and age 18 reads entry 8.
                if (super.age > this.frameTable.length - 1 << 1) {
                    super.done = true;
                    return;
                }
                super.frame = this.frameTable[super.age > this.frameTable.length - 1 ? super.age - this.frameTable.length : super.age];
                return;
            case 90:
                if (this.particles.size() == 0) {
                    super.done = true;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    // As in type 39, a piece switches to frameCount − 2 four ticks before its life
                    // ends. Otherwise, every other tick its frame counts up to frameCount − 3 and
                    // then wraps to 0.
                    if (particle.age == particle.life - 4) {
                        particle.frame = super.sprite.frameCount - 2;
                    } else if (particle.age % 2 == 0) {
                        particle.frame = particle.frame != super.sprite.frameCount - 3 ? particle.frame + 1 : 0;
                    }
                    if (particle.age > particle.life) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                return;
            case 91:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                // Timeline: ages 0 to 5 hold frame 0, ages 6 to 13 hide the column on even ages
                // and show it on odd ones, and from age 14 on the frame advances by one every
                // third tick.
                if (super.age < 6) {
                    super.frame = 0;
                    return;
                }
                if (super.age < 14) {
                    if (super.age % 2 == 0) {
                        this.visible = false;
                        return;
                    }
                    this.visible = true;
                    return;
                }
                if (!this.visible) {
                    this.visible = true;
                }
                super.frame = super.age % 3 == 0 ? super.frame + 1 : super.frame;
                return;
            case 94:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    particle.vy++;
                    // Pieces are dropped once they leave the camera view at the left, right or
                    // bottom. The top is not checked, so pieces can rise out of view and fall
                    // back.
                    if (particle.x > Camera.view.x + GameCanvasBase.screenWidth || particle.x < Camera.view.x || particle.y > Camera.view.y + GameCanvasBase.screenHeight) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                if (this.particles.size() == 0) {
                    super.done = true;
                }
                return;
            case 95:
                for (int i = 0; i < super.items.size(); i++) {
                    Enemy2 particle = (Enemy2) super.items.get(i);
                    particle.update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    // Exact fixed-point positions mark the stages. At 50 units out a piece speeds
                    // up tenfold and starts firing; at 20 units out it launches type 93 at the
                    // centre; on reaching the centre pixel it is removed.
                    if (particle.x == super.x * 1000 + MathUtil.cos(particle.angle) * 50 && particle.y == super.floorY * 1000 + MathUtil.sin(particle.angle) * 50) {
                        particle.vx = -MathUtil.cos(particle.angle) * 10;
                        particle.vy = -MathUtil.sin(particle.angle) * 10;
                        particle.firing = true;
                    }
                    if (particle.x == super.x * 1000 + MathUtil.cos(particle.angle) * 20 && particle.y == super.floorY * 1000 + MathUtil.sin(particle.angle) * 20) {
                        EffectSpawner.spawn(93, super.x, super.floorY, 0, super.dir);
                    }
                    if (particle.x / 1000 == super.x && particle.y / 1000 == super.floorY) {
                        super.items.removeAt(i);
                        i--;
                    }
                }
                // Once every piece has arrived, the effect ends with a type-94 effect.
                if (super.items.size() == 0) {
                    super.done = true;
                    EffectSpawner.spawn(94, super.x, super.floorY, 0, super.dir);
                }
                break;
            case 96:
            case 98:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    if (particle.age % 2 == 0) {
                        // Frames cycle through the whole sheet at two ticks per frame.
                        particle.frame = particle.frame != super.sprite.frameCount - 1 ? particle.frame + 1 : 0;
                    }
                    particle.vy++;
                    if (particle.age % 10 == 0) {
                        // Every 10 ticks the horizontal speed moves one step toward 0.
                        particle.vx = particle.vx != 0 ? particle.vx > 0 ? particle.vx - 1 : particle.vx + 1 : 0;
                    }
                    if (GameScreen.level.isSolid(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        if (MathUtil.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                    }
                    if (GameScreen.level.isSolid(particle.x - super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }
                    if (GameScreen.level.isSolid(particle.x + super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }
                    Entity player = EffectSpawner.player;
                    // Tests the piece's sheet-sized box against the player's box, which is centred
                    // on player.x and stands on player.y. On overlap the piece is removed and a
                    // type-97 effect appears where it was.
                    if ((particle.x - super.sprite.width / 2 >= player.x - player.width / 2
                            && particle.x - super.sprite.width / 2 <= player.x + player.width / 2 || particle.x + super.sprite.width / 2
                            <= player.x + player.width / 2 && particle.x + super.sprite.width / 2 >= player.x - player.width / 2)
                            && (particle.y <= player.y && particle.y >= player.y - player.height
                            || particle.y - super.sprite.height >= player.y - player.height && particle.y - super.sprite.height <= player.y)) {
                        this.particles.removeAt(i);
                        i--;
                        EffectSpawner.spawn(97, particle.x, particle.y, 0, super.dir);
                    }
                }
                if (this.particles.size() == 0) {
                    super.done = true;
                }
                break;
            case 97:
                // Type 97 ends on its first update, and render draws nothing for it.
                super.done = true;
                return;
            case 99:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                // At age 20, the last index of the 21-entry table, the effect launches type 100
                // and keeps the previous frame for that tick.
                if (super.age == this.frameTable.length - 1) {
                    EffectSpawner.spawn(100, super.x, super.floorY, 0, super.dir);
                    return;
                }
                super.frame = this.frameTable[super.age % this.frameTable.length];
                return;
            case 100:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                break;
            case 101:
            case 102:
            case 103:
            case 105:
                // Plays the table once; type 103 then hands over to type 104 at the same point.
                if (super.age <= this.frameTable.length - 1) {
                    super.frame = this.frameTable[super.age];
                    return;
                }
                super.done = true;
                if (super.type == 103) {
                    EffectSpawner.spawn(104, super.x, super.floorY, 0, super.dir);
                }
                break;
            case 104:
                // Loops its table until the point is inside solid ground, then ends and launches
                // type 105 one sheet width away, toward smaller x for facing 0 and larger x
                // otherwise.
                if (GameScreen.level.isSolid(super.x, super.floorY)) {
                    super.done = true;
                    EffectSpawner.spawn(105, super.x + (super.dir == 0 ? -super.sprite.width : super.sprite.width), super.floorY, 0, super.dir);
                    return;
                }
                super.frame = this.frameTable[super.age % this.frameTable.length];
                return;
            case 106:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                break;
            case 107:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    ((Enemy2) this.particles.get(i)).update();
                }
                return;
            case 108:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                break;
            case 109:
            case 110:
            case 111:
            case 112:
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                // offsetY rises by 2 on even game frames until it reaches speed, which lifts the
                // printed number.
                if (this.offsetY < super.speed && GameScreen.frameCounter % 2 == 0) {
                    this.offsetY += 2;
                }
                break;
            case 114:
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 115:
                // Type 115 plays forward to its last frame, holds there while progress counts 40
                // ticks, then runs backward: age rises by 1 and falls by 2 each update. It ends at
                // age 0.
                if (!super.ascending) {
                    if (super.age >= super.lifetime) {
                        super.age = super.lifetime - 1;
                        super.progress++;
                        if (super.progress >= 40) {
                            super.ascending = true;
                        }
                    }
                    break;
                }
                super.age -= 2;
                if (super.age <= 0) {
                    super.done = true;
                }
                break;
            case 116:
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 118:
            case 119:
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 120: {
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                // A scripted chain around the target's box: type 119 and 118 effects appear at
                // fixed ages (0, 2, 8 and so on up to 47) at points offset by fractions of the
                // target's width and height, most with a shake. The target must be non-null.
                int targetWidth = super.target.width;
                int targetHeight = super.target.height;
                if (super.age == 0) {
                    EffectSpawner.spawn(119, super.x + targetWidth / 2, super.floorY - targetHeight / 2, 0, 0);
                    GameScreen.level.shake = 5;
                }
                if (super.age == 2) {
                    EffectSpawner.spawn(118, super.x + targetWidth / 2, super.floorY - targetHeight / 2, 0, 0);
                }
                if (super.age == 8) {
                    EffectSpawner.spawn(119, super.x - targetWidth / 2, super.floorY, 0, 0);
                    GameScreen.level.shake = 5;
                }
                if (super.age == 10) {
                    EffectSpawner.spawn(118, super.x - targetWidth / 2, super.floorY, 0, 0);
                }
                if (super.age == 15) {
                    EffectSpawner.spawn(119, super.x, super.floorY - targetHeight / 4, 0, 0);
                    GameScreen.level.shake = 5;
                }
                if (super.age == 18) {
                    EffectSpawner.spawn(119, super.x - targetWidth / 2, super.floorY - targetHeight, 0, 0);
                    GameScreen.level.shake = 5;
                }
                if (super.age == 23) {
                    EffectSpawner.spawn(119, super.x + targetWidth / 2, super.floorY, 0, 0);
                    GameScreen.level.shake = 5;
                }
                if (super.age == 30) {
                    EffectSpawner.spawn(119, super.x + targetWidth / 2, super.floorY - targetHeight * 3 / 4, 0, 0);
                    GameScreen.level.shake = 5;
                }
                if (super.age == 32) {
                    EffectSpawner.spawn(118, super.x + targetWidth / 2, super.floorY - targetHeight * 3 / 4, 0, 0);
                }
                if (super.age == 34) {
                    EffectSpawner.spawn(119, super.x - targetWidth / 2, super.floorY - targetHeight / 4, 0, 0);
                    GameScreen.level.shake = 5;
                }
                if (super.age == 38) {
                    EffectSpawner.spawn(118, super.x, super.floorY - targetHeight / 2, 0, 0);
                }
                if (super.age == 38) {
                    EffectSpawner.spawn(119, super.x - targetWidth / 4, super.floorY - targetHeight * 3 / 4, 0, 0);
                    EffectSpawner.spawn(119, super.x + targetWidth / 4, super.floorY - targetHeight * 5 / 6, 0, 0);
                }
                if (super.age == 45) {
                    EffectSpawner.spawn(119, super.x + targetWidth / 4, super.floorY - targetHeight / 5, 0, 0);
                }
                if (super.age == 45) {
                    EffectSpawner.spawn(118, super.x + targetWidth / 4, super.floorY - targetHeight / 5, 0, 0);
                    GameScreen.level.shake = 5;
                }
                if (super.age == 47) {
                    EffectSpawner.spawn(119, super.x, super.floorY - 5, 0, 0);
                }
                if (super.dir == 0 && super.age == 50) {
                    GameScreen.level.shake = 5;
                }
                break;
            }
            case 121:
                // Grows by 20 pixels per tick until the radius reaches speed.
                super.radius += 20;
                if (super.radius >= super.speed) {
                    super.done = true;
                }
                break;
            case 122:
                for (int i = 0; i < super.items.size(); i++) {
                    Streak streak = (Streak) super.items.get(i);
                    streak.update();
                    // When lifetime ends every streak is removed, so the list is empty before a
                    // new burst is built.
                    if (super.age >= super.lifetime) {
                        super.items.remove(streak);
                        i--;
                    }
                }
                if (super.age < super.lifetime) {
                    return;
                }
                // While time remains the burst restarts with a new lifetime of 4 to 6 ticks, age
                // back at 0 and fresh streaks; otherwise the effect ends.
                if (GameScreen.lastFrameMillis - this.startTime < this.timeLimit) {
                    super.lifetime = MathUtil.range(4, 6);
                    super.age = 0;
                    this.buildBurst(super.speed, this.spreadMin, this.spreadMax, 0);
                    return;
                }
                super.items.clear();
                super.done = true;
                return;
            case 123:
                // Pieces stay still during delay and then follow the type 29 gravity, bounce and
                // removal rules.
                if (super.age > super.delay) {
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        particle.update();
                        particle.vy++;
                        if (GameScreen.level.isLiquid(particle.x, particle.y)) {
                            EffectSpawner.spawn(getSpriteId(), particle.x, particle.y, 0, super.dir);
                            this.particles.removeAt(i);
                            i--;
                        }
                        if (GameScreen.level.isSolid(particle.x, particle.y) && particle.vy > 0) {
                            particle.vy = -(particle.vy / 2);
                            if (MathUtil.abs(particle.vy) <= 3) {
                                particle.vy = 0;
                            }
                            particle.y = particle.y / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                        }
                        if (GameScreen.level.isSolid(particle.x - super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }
                        if (GameScreen.level.isSolid(particle.x + super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }
                        if (super.age >= super.lifetime && GameScreen.level.isSolid(particle.x, particle.y)) {
                            this.particles.removeAt(i);
                            i--;
                        }
                    }
                    if (this.particles.size() == 0) {
                        super.done = true;
                    }
                }
                break;
            case 124:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    // Frames advance every fourth game frame and stop at frameCount.
                    if (GameScreen.frameCounter % 4 == 0) {
                        particle.frame++;
                    }
                    if (particle.frame > particle.sprite.frameCount) {
                        particle.frame = particle.sprite.frameCount;
                    }
                }
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                break;
            case 125:
            case 127:
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 126:
                if (super.age >= super.lifetime) {
                    // Hands over to type 127 at the same point when it finishes.
                    super.done = true;
                    EffectSpawner.spawn(127, super.x, super.floorY, 0, 0);
                }
                break;
            case 128:
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 129:
            case 130:
            case 148:
            case 135:
                for (int i = 0; i < super.items.size(); i++) {
                    Enemy2 particle = (Enemy2) super.items.get(i);
                    // Speed drops by one every third game frame, down to 1. Once it is below 3,
                    // timer steps up every fourth frame and the piece is removed when timer passes
                    // 2; each step also moves render three frames on.
                    if (GameScreen.frameCounter % 3 == 0) {
                        particle.speed--;
                        if (particle.speed <= 0) {
                            particle.speed = 1;
                        }
                    }
                    if (particle.speed < 3 && GameScreen.frameCounter % 4 == 0) {
                        particle.timer++;
                        if (particle.timer > 2) {
                            super.items.remove(particle);
                            i--;
                        }
                    }
                    particle.vx = MathUtil.cos(particle.angle) * particle.speed;
                    particle.vy = MathUtil.sin(particle.angle) * particle.speed;
                    // Touching solid ground ages the piece to its life.
                    if (GameScreen.level.isSolid(particle.x, particle.y)) {
                        particle.age = particle.life;
                    }
                    particle.update();
                }
                if (super.items.size() == 0) {
                    super.done = true;
                }
                break;
            case 131:
            case 133:
            case 134:
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 132:
            case 136:
                // Same delayed fall, bounce and removal rules as type 123.
                if (super.age > super.delay) {
                    for (int i = 0; i < this.particles.size(); i++) {
                        Enemy2 particle = (Enemy2) this.particles.get(i);
                        particle.update();
                        particle.vy++;
                        if (GameScreen.level.isLiquid(particle.x, particle.y)) {
                            EffectSpawner.spawn(getSpriteId(), particle.x, particle.y, 0, super.dir);
                            this.particles.removeAt(i);
                            i--;
                        }
                        if (GameScreen.level.isSolid(particle.x, particle.y) && particle.vy > 0) {
                            particle.vy = -(particle.vy / 2);
                            if (MathUtil.abs(particle.vy) <= 3) {
                                particle.vy = 0;
                            }
                            particle.y = particle.y / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                        }
                        if (GameScreen.level.isSolid(particle.x - super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }
                        if (GameScreen.level.isSolid(particle.x + super.sprite.width / 2, particle.y - super.sprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }
                        if (super.age >= super.lifetime && GameScreen.level.isSolid(particle.x, particle.y)) {
                            this.particles.removeAt(i);
                            i--;
                        }
                    }
                    if (this.particles.size() == 0) {
                        super.done = true;
                    }
                }
                break;
            case 141:
                for (int i = 0; i < super.items.size(); i++) {
                    Streak streak = (Streak) super.items.get(i);
                    // Each streak waits startDelay ticks; then both ends move by its velocity
                    // toward the centre. It is removed when its outer end comes within 2 pixels of
                    // the point.
                    streak.tick++;
                    if (streak.tick > streak.startDelay) {
                        streak.x1 += streak.dx;
                        streak.x2 += streak.dx;
                        streak.y1 += streak.dy;
                        streak.y2 += streak.dy;
                        if (MathUtil.abs(streak.x1 / 1000 - super.x) <= 2 && MathUtil.abs(streak.y1 / 1000 - super.floorY) <= 2) {
                            super.items.remove(streak);
                            i--;
                        }
                    }
                }
                if (super.age < super.lifetime) {
                    return;
                }
                // While time remains the ring is rebuilt with a longer cycle of 100 to 150 ticks.
                // Streaks still in flight are kept, because spawnRing clears items only at age −1.
                if (GameScreen.lastFrameMillis - this.startTime < this.timeLimit) {
                    super.lifetime = MathUtil.range(100, 150);
                    super.age = 0;
                    this.spawnRing(super.speed, this.spreadMin, this.spreadMax);
                    return;
                }
                super.items.clear();
                super.done = true;
                return;
            case 146:
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                break;
            case 147:
                // Pinned each tick to the top third of the view, centred horizontally.
                super.x = Camera.view.x + GameCanvasBase.halfWidth;
                super.floorY = Camera.view.y + GameCanvasBase.screenHeight / 3;
                if ((this.startTime - GameScreen.lastFrameMillis) / 1000L <= 0L) {
                    // After the deadline, progress climbs by a growing speed until it is clamped
                    // at 15, then falls as speed grows again. From speed 5: progress goes 6, 13,
                    // then 21, clamped to 15 with speed reset to 2; then 12, 8, 3 (below 5, so
                    // type 150 spawns once), and −3, which is clamped to 0, spawns type 204 at the
                    // view centre and ends the effect.
                    if (super.ascending) {
                        super.speed++;
                        super.progress += super.speed;
                        if (super.progress > 15) {
                            super.progress = 15;
                            super.speed = 2;
                            super.ascending = false;
                        }
                        break;
                    }
                    super.speed++;
                    super.progress -= super.speed;
                    if (super.progress < 5 && !super.warned) {
                        super.warned = true;
                        EffectSpawner.spawn(150, super.x, super.floorY + 10, 0, 0);
                    }
                    if (super.progress < 0) {
                        super.progress = 0;
                        EffectSpawner.spawn(204, Camera.view.x + GameCanvasBase.halfWidth, Camera.view.y + GameCanvasBase.halfHeight, 0, 0);
                        super.done = true;
                        return;
                    }
                }
                break;
            case 154:
                // Follows the target, 20 pixels above its head, counting its height and elevation.
                super.x = super.target.x;
                super.floorY = super.target.y - super.target.height - super.target.elevation - 20;
                // velocity counts down from 7 while offsetY adds it, 6 + 5 + … + 1 = 21 pixels in
                // all; after that progress counts 50 ticks to the end.
                if (super.velocity > 1) {
                    super.velocity--;
                    this.offsetY += super.velocity;
                } else {
                    super.progress++;
                    if (super.progress >= 50) {
                        super.done = true;
                    }
                }
                if (super.age % 10 == 0) {
                    // Every 10 ticks it drops a variant-3 type-155 effect at a random point over
                    // the upper half of the sheet.
                    EffectSpawner.spawnVariant(155, 3, super.x + MathUtil.spread(super.sprite.width / 2), super.floorY - this.offsetY / 2 - MathUtil.range(0, super.sprite.height / 2), super.depth);
                }
                break;
            case 155:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    particle.vy++;
                }
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                return;
            case 156:
                for (int i = 0; i < super.items.size(); i++) {
                    Streak streak = (Streak) super.items.get(i);
                    streak.update();
                    if (super.age >= super.lifetime) {
                        super.items.remove(streak);
                        i--;
                    }
                }
                if (super.age < super.lifetime) {
                    return;
                }
                // The same restart cycle as type 122, keeping the kind range of 10.
                if (GameScreen.lastFrameMillis - this.startTime < this.timeLimit) {
                    super.lifetime = MathUtil.range(4, 6);
                    super.age = 0;
                    this.buildBurst(super.speed, this.spreadMin, this.spreadMax, 10);
                    return;
                }
                super.items.clear();
                super.done = true;
                return;
            case 157:
                if (super.age >= super.lifetime) {
                    // After the drift, delay counts playback ticks at two per frame. The effect
                    // ends once delay passes progress − 1, which is after 2 × frameCount ticks.
                    super.delay++;
                    super.frame = super.delay / 2 % super.sprite.frameCount;
                    if (super.delay > super.progress - 1) {
                        super.done = true;
                    }
                    return;
                }
                // While drifting it moves one pixel up per tick with random sideways jitter and
                // stays on frame 0.
                super.x += MathUtil.range(-1, 1);
                super.floorY--;
                super.frame = 0;
                return;
            case 200:
                super.x = super.owner.x - 10;
                super.limitX = super.owner.x + 10;
                super.floorY = super.owner.y;
                // speed drops by 2 every other tick, with a floor of 1, and is added to offsetX.
                // offsetY climbs every other tick until offsetX reaches half the span, then falls.
                if (super.age % 2 == 0) {
                    super.speed -= 2;
                }
                if (super.speed <= 0) {
                    super.speed = 1;
                }
                this.offsetX += super.speed;
                if (super.ascending) {
                    if (super.age % 2 == 0) {
                        this.offsetY++;
                    }
                    if (this.offsetX >= MathUtil.abs(super.x - super.limitX) / 2) {
                        super.ascending = false;
                    }
                }
                if (!super.ascending && super.age % 2 == 0) {
                    this.offsetY--;
                }
                // At limitX the frame is hidden and waits on startTime, which each moving tick
                // pushes 500 ms ahead. So after about 500 ms at rest the hop restarts with a new
                // random frame and age −1.
                if (super.x + this.offsetX >= super.limitX) {
                    if (GameScreen.lastFrameMillis - this.startTime > 0L) {
                        this.offsetY = 0;
                        this.offsetX = 0;
                        super.ascending = true;
                        super.delay = MathUtil.nextInt(super.sprite.frameCount);
                        super.speed = 6;
                        super.age = -1;
                    }
                } else {
                    this.startTime = GameScreen.lastFrameMillis + 500L;
                }
                return;
            case 201:
                // Pinned to the view, the sheet falls from the top with velocity growing by 1 per
                // tick up to 15 until originY reaches limitY, then stays there. Type 201 then
                // drops variant-0 type-155 effects every 10 ticks, type 202 does the same with
                // type 119, and type 203 just rests.
                super.x = Camera.view.x + GameCanvasBase.halfWidth;
                super.floorY = Camera.view.y + super.originY;
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                super.velocity++;
                if (super.velocity > 15) {
                    super.velocity = 15;
                }
                if (super.originY + super.velocity >= super.limitY) {
                    super.originY = super.limitY;
                    if (super.age % 10 == 0) {
                        EffectSpawner.spawnVariant(155, 0, super.x + MathUtil.spread(super.sprite.width / 2), super.floorY - MathUtil.range(0, super.sprite.height / 2), super.depth);
                    }
                    return;
                }
                super.originY += super.velocity;
                return;
            case 202:
                super.x = Camera.view.x + GameCanvasBase.halfWidth;
                super.floorY = Camera.view.y + super.originY;
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                super.velocity++;
                if (super.velocity > 15) {
                    super.velocity = 15;
                }
                if (super.originY + super.velocity >= super.limitY) {
                    super.originY = super.limitY;
                    if (super.age % 10 == 0) {
                        EffectSpawner.spawn(119, super.x + MathUtil.spread(super.sprite.width / 2), super.floorY - MathUtil.range(0, super.sprite.height / 2), super.depth, 0);
                    }
                    return;
                }
                super.originY += super.velocity;
                return;
            case 203:
                super.x = Camera.view.x + GameCanvasBase.halfWidth;
                super.floorY = Camera.view.y + super.originY;
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                super.velocity++;
                if (super.velocity > 15) {
                    super.velocity = 15;
                }
                if (super.originY + super.velocity >= super.limitY) {
                    super.originY = super.limitY;
                    return;
                }
                super.originY += super.velocity;
                return;
            case 204:
                super.x = Camera.view.x + GameCanvasBase.halfWidth;
                super.floorY = Camera.view.y + super.originY;
                if (super.age > super.lifetime) {
                    super.done = true;
                }
                // Type 204 lands like 201, rests for 20 ticks counted in counter, then rises with
                // velocity starting at −5 and growing to −15. It ends once floorY is above −10 or
                // lifetime passes.
                if (super.ascending) {
                    super.velocity--;
                    if (super.velocity < -15) {
                        super.velocity = -15;
                    }
                    super.originY += super.velocity;
                    if (super.floorY < -10) {
                        super.done = true;
                    }
                    return;
                }
                super.velocity++;
                if (super.velocity > 15) {
                    super.velocity = 15;
                }
                if (super.originY + super.velocity < super.limitY) {
                    super.originY += super.velocity;
                    return;
                }
                super.originY = super.limitY;
                super.counter++;
                if (super.counter <= 20) {
                    return;
                }
                super.ascending = true;
                super.velocity = -5;
                return;
            case 205:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    // These pieces vanish above ceilingY, which spawnSplash sets 50 pixels over
                    // the start.
                    if (particle.y < super.ceilingY) {
                        this.particles.removeAt(i);
                        i--;
                    }
                }
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                break;
            case 208:
                for (int i = 0; i < this.particles.size(); i++) {
                    Enemy2 particle = (Enemy2) this.particles.get(i);
                    particle.update();
                    // Pieces fall under gravity, and only lifetime ends the effect.
                    particle.vy++;
                }
                if (super.age >= super.lifetime) {
                    super.done = true;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds a frame table as long as the owner's pose sequence. The last two entries show frame 4
     * and the two before them frame 3. Earlier entries map pose 3 to 0, pose 4 to 1 and poses 5
     * and 6 to 2, and leave any other pose at 0. Example: length 8 gives entries 6 and 7 frame 4,
     * entries 4 and 5 frame 3, and entries 0 to 3 from the poses. Requires a non-null owner with a
     * non-null poseSequence.
     */
    private void buildFrameTable() {
        this.frameTable = null;
        if (this.frameTable == null) {
            this.frameTable = new byte[super.owner.poseSequence.length];
            if (super.owner.poseSequence != null) {
                for (int i = 0; i < super.owner.poseSequence.length; i++) {
                    if (i > super.owner.poseSequence.length - 3) {
                        this.frameTable[i] = 4;
                    } else if (i > super.owner.poseSequence.length - 5) {
                        this.frameTable[i] = 3;
                    } else if (super.owner.poseSequence[i] == 3) {
                        this.frameTable[i] = 0;
                    } else if (super.owner.poseSequence[i] == 4) {
                        this.frameTable[i] = 1;
                    } else if (super.owner.poseSequence[i] == 5 || super.owner.poseSequence[i] == 6) {
                        this.frameTable[i] = 2;
                    }
                }
            }
        }
    }

    /**
     * Moves the effect to a hand-tuned spot on the entity for poses 3 to 6, mirrored by facing.
     * Any other pose, or a null entity, leaves the position unchanged. Example: pose 3 with facing
     * 0 gives x = entity.x − offsetX − 13, placed 14 pixels above the entity's y plus elevation,
     * less offsetY.
     */
    private void attachTo(Entity entity) {
        if (entity != null) {
            if (entity.pose == 3) {
                if (super.dir == 0) {
                    super.x = entity.x - this.offsetX - 13;
                    super.floorY = entity.y + entity.elevation - this.offsetY - 14;
                    return;
                }
                super.x = entity.x - this.offsetX + 13;
                super.floorY = entity.y + entity.elevation - this.offsetY - 14;
                return;
            }
            if (entity.pose == 4) {
                if (super.dir == 0) {
                    super.x = entity.x - this.offsetX + 7;
                    super.floorY = entity.y + entity.elevation - this.offsetY - 28;
                    return;
                }
                super.x = entity.x - this.offsetX - 8;
                super.floorY = entity.y + entity.elevation - this.offsetY - 28;
                return;
            }
            if (entity.pose == 5) {
                if (super.dir == 0) {
                    super.x = entity.x - this.offsetX + 17;
                    super.floorY = entity.y + entity.elevation - this.offsetY - 6;
                    return;
                }
                super.x = entity.x - this.offsetX - 18;
                super.floorY = entity.y + entity.elevation - this.offsetY - 6;
                return;
            }
            if (entity.pose == 6) {
                if (super.dir == 0) {
                    super.x = entity.x - this.offsetX + 19;
                    super.floorY = entity.y + entity.elevation - this.offsetY - 5;
                    return;
                }
                super.x = entity.x - this.offsetX - 20;
                super.floorY = entity.y + entity.elevation - this.offsetY - 5;
            }
        }
    }

    /**
     * Ends the effect at once by setting done.
     */
    public final void finish() {
        super.done = true;
    }

    /**
     * Picks four colours from the palette row and adds eight streaks: one per 45-degree sector
     * plus one roughly opposite, at 180 degrees plus MathUtil.roll(2, 5). Each streak spans from
     * inner (13 to 23) to inner + reach from the origin, with a velocity pointing back toward the
     * origin. A maxKind above 0 gives each streak a random kind. Items are cleared only when this
     * runs before the first update.
     */
    private void buildBurst(int minSpeed, int minReach, int maxReach, int maxKind) {
        if (super.age == -1) {
            super.items.clear();
        }
        this.colors = new int[4];
        // Widens an empty range so MathUtil.range gets a span; for example, 10 and 10 become 10
        // and 11.
        if (maxReach <= minReach) {
            maxReach = minReach + 1;
        }
        for (int k = 0; k < 4; k++) {
            // Half the time one of the three row entries is picked at random, otherwise entry 2,
            // which weights the mix toward that entry.
            if (MathUtil.nextInt(2) == 0) {
                this.colors[k] = palettes[this.colorIndex][MathUtil.nextInt(3)];
            } else {
                this.colors[k] = palettes[this.colorIndex][2];
            }
        }
        for (int k = 0; k < 4; k++) {
            Streak first = new Streak();
            int low = 5 + k * 45;
            int high;
            // For sector k the heading range is 5 + 45k to 40 + 45k, which keeps 5 degrees clear
            // of each sector edge; k = 0 gives 5 to 40 and k = 3 gives 140 to 175.
            if ((high = 45 + k * 45 - 5) <= low) {
                high = low + 1;
            }
            int reach = MathUtil.range(minReach, maxReach);
            int speed = MathUtil.range(minSpeed, minSpeed + 3);
            int angleSeed = MathUtil.range(low, high);
            int inner = MathUtil.range(13, 23);
            boolean thick = MathUtil.nextInt(4) == 0;
            int angle = MathUtil.normalizeAngle(angleSeed % 360);
            // The outer end sits at reach + inner along the negated sine and cosine and the inner
            // end at inner, both in the origin's scaled units.
            first.set(super.originX - MathUtil.sin(angle) * (reach + inner), super.originY - MathUtil.cos(angle) * (reach + inner), super.originX - MathUtil.sin(angle) * inner, super.originY - MathUtil.cos(angle) * inner,
                    MathUtil.sin(angle) * speed, MathUtil.cos(angle) * speed, thick);
            if (maxKind > 0) {
                first.kind = MathUtil.nextInt(maxKind);
            }
            super.items.add(first);
            Streak second = new Streak();
            int opposite = MathUtil.normalizeAngle((angle + 180 + MathUtil.roll(2, 5)) % 360);
            second.set(super.originX - MathUtil.sin(opposite) * (reach + inner), super.originY - MathUtil.cos(opposite) * (reach + inner), super.originX - MathUtil.sin(opposite) * inner, super.originY - MathUtil.cos(opposite) * inner,
                    MathUtil.sin(opposite) * speed, MathUtil.cos(opposite) * speed, thick);
            if (maxKind > 0) {
                second.kind = MathUtil.nextInt(maxKind);
            }
            super.items.add(second);
        }
    }

    /**
     * Draws each streak as a line in its pair's colour, dividing coordinates by 1000, and adds a
     * second line one pixel over for thick streaks. A streak beyond the colour array's range draws
     * in colour 0.
     */
    private void renderBeams(Graphics2 graphics2) {
        for (int i = 0; i < super.items.size(); i++) {
            Streak streak;
            if ((streak = (Streak) super.items.get(i)) != null) {
                int color = 0;
                if (i / 2 < this.colors.length) {
                    color = this.colors[i / 2];
                }
                graphics2.setColor(color);
                graphics2.drawLine(streak.x1 / 1000, streak.y1 / 1000, streak.x2 / 1000, streak.y2 / 1000);
                if (streak.thick) {
                    graphics2.drawLine(streak.x1 / 1000 + 1, streak.y1 / 1000, streak.x2 / 1000 + 1, streak.y2 / 1000);
                }
            }
        }
    }

    /**
     * Works like buildBurst but with five 36-degree sectors (headings 5 to 31, 41 to 67 and so on
     * up to 149 to 175) and their opposites, ten streaks in all. Thick streaks take sprite and the
     * rest altSprite. Each waits a random startDelay and animates with frameSeqA one time in four,
     * otherwise frameSeqB.
     */
    private void spawnRing(int minSpeed, int minReach, int maxReach) {
        if (super.age == -1) {
            super.items.clear();
        }
        if (maxReach <= minReach) {
            maxReach = minReach + 1;
        }
        for (int k = 0; k < 5; k++) {
            Streak first = new Streak();
            int low = 5 + k * 36;
            int high;
            if ((high = 36 + k * 36 - 5) <= low) {
                high = low + 1;
            }
            int reach = MathUtil.range(minReach, maxReach);
            int speed = MathUtil.range(minSpeed, minSpeed + 3);
            int angleSeed = MathUtil.range(low, high);
            int inner = MathUtil.range(13, 23);
            boolean thick = MathUtil.nextInt(4) == 0;
            int angle = MathUtil.normalizeAngle(angleSeed % 360);
            first.set(super.originX - MathUtil.sin(angle) * (reach + inner), super.originY - MathUtil.cos(angle) * (reach + inner), super.originX - MathUtil.sin(angle) * inner, super.originY - MathUtil.cos(angle) * inner,
                    MathUtil.sin(angle) * speed, MathUtil.cos(angle) * speed, thick);
            if (thick) {
                first.sprite = super.sprite;
            } else {
                first.sprite = super.altSprite;
            }
            first.startDelay = MathUtil.nextInt(10);
            first.frames = MathUtil.nextInt(4) == 0 ? this.frameSeqA : this.frameSeqB;
            super.items.add(first);
            Streak second = new Streak();
            int opposite = MathUtil.normalizeAngle((angle + 180 + MathUtil.roll(2, 5)) % 360);
            second.set(super.originX - MathUtil.sin(opposite) * (reach + inner), super.originY - MathUtil.cos(opposite) * (reach + inner), super.originX - MathUtil.sin(opposite) * inner, super.originY - MathUtil.cos(opposite) * inner,
                    MathUtil.sin(opposite) * speed, MathUtil.cos(opposite) * speed, thick);
            if (thick) {
                second.sprite = super.sprite;
            } else {
                second.sprite = super.altSprite;
            }
            second.startDelay = MathUtil.nextInt(10);
            second.frames = MathUtil.nextInt(4) == 0 ? this.frameSeqA : this.frameSeqB;
            super.items.add(second);
        }
    }

    /**
     * Once a streak's startDelay has passed, draws its sheet frame at the outer end, looping
     * through its six-step sequence by tick.
     */
    private void renderArcs(Graphics2 graphics2) {
        for (int i = 0; i < super.items.size(); i++) {
            Streak streak;
            if ((streak = (Streak) super.items.get(i)) != null && streak.tick > streak.startDelay && streak.sprite != null) {
                streak.sprite.draw(streak.frames[streak.tick % streak.frames.length], streak.x1 / 1000, streak.y1 / 1000, super.dir, 3, graphics2);
            }
        }
    }

    /**
     * Chooses the effect type spawned where pieces meet liquid: 139 on level theme 7 and 138
     * otherwise, both handled by setup cases 138 and 139.
     */
    public static short getSpriteId() {
        int id = 138;
        if (GameScreen.level.theme == 7) {
            id = 139;
        }
        return (short) id;
    }

    /**
     * Fills particles with 7 to 15 pieces thrown upward at 5 to 7 and sideways by a spread of 3,
     * with the sign alternating by index; lifetime is 15 to 20. variant picks the sheets: 0 mixes
     * three, and 1 to 3 use one each. variant must be 0 to 3, because the frame pick reads the
     * chosen sheet.
     */
    private void spawnDebris() {
        int total = MathUtil.range(7, 15);
        super.lifetime = MathUtil.range(15, 20);
        for (int i = 0; i < total; i++) {
            Enemy2 particle = new Enemy2();
            particle.x = super.x + MathUtil.spread(4);
            particle.y = super.floorY + MathUtil.spread(5);
            if (this.variant == 0) {
                int roll;
                // The mix for variant 0: a roll divisible by 3 takes sheet 183, else a roll
                // divisible by 4 takes 182, and the rest take 181. A roll of 6 gives 183, 8 gives
                // 182 and 5 gives 181.
                if ((roll = MathUtil.nextInt(20)) % 3 == 0) {
                    particle.sprite = new SpriteSheet(183);
                } else if (roll % 4 == 0) {
                    particle.sprite = new SpriteSheet(182);
                } else {
                    particle.sprite = new SpriteSheet(181);
                }
            } else if (this.variant == 1) {
                particle.sprite = new SpriteSheet(181);
            } else if (this.variant == 2) {
                particle.sprite = new SpriteSheet(182);
            } else if (this.variant == 3) {
                particle.sprite = new SpriteSheet(183);
            }
            particle.frame = MathUtil.nextInt(particle.sprite.frameCount);
            particle.vy = -MathUtil.range(5, 7);
            particle.vx = MathUtil.spread(3);
            if (i % 2 == 0) {
                particle.vx = -particle.vx;
            }
            this.particles.add(particle);
        }
    }

    /**
     * Draws type 155 pieces. In the final third of lifetime, pieces on frame 0 switch to frame 3.
     * The threshold is (lifetime / 3) << 1, so a lifetime of 18 gives 12.
     */
    private void renderParticles(Graphics2 graphics2) {
        for (int i = 0; i < this.particles.size(); i++) {
            Enemy2 particle = (Enemy2) this.particles.get(i);
            SpriteSheet sheet;
            int frameIndex;
            if (super.age < super.lifetime / 3 << 1) {
                if (particle.sprite == null) {
                    continue;
                }
                sheet = particle.sprite;
                frameIndex = particle.frame;
            } else {
                if (particle.sprite == null) {
                    continue;
                }
                sheet = particle.sprite;
                if (particle.frame == 0) {
                    frameIndex = 3;
                } else {
                    frameIndex = particle.frame;
                }
            }
            sheet.draw(frameIndex, particle.x, particle.y, 0, 3, graphics2);
        }
    }

    /**
     * Draws type 156 streaks by kind: below 4 as an animated frame of sprite at the outer end,
     * below 8 with auxSprite, and otherwise as a coloured line in the same way as renderBeams.
     */
    private void renderSmoke(Graphics2 graphics2) {
        for (int i = 0; i < super.items.size(); i++) {
            Streak streak;
            if ((streak = (Streak) super.items.get(i)) != null) {
                if (streak.kind < 4) {
                    super.sprite.drawRaw(streak.tick % super.sprite.frameCount, streak.x1 / 1000, streak.y1 / 1000, 0, 3, graphics2);
                } else if (streak.kind < 8) {
                    super.auxSprite.drawRaw(streak.tick % super.auxSprite.frameCount, streak.x1 / 1000, streak.y1 / 1000, 0, 3, graphics2);
                } else {
                    int color = 0;
                    if (i / 2 < this.colors.length) {
                        color = this.colors[i / 2];
                    }
                    graphics2.setColor(color);
                    graphics2.drawLine(streak.x1 / 1000, streak.y1 / 1000, streak.x2 / 1000, streak.y2 / 1000);
                    if (streak.thick) {
                        graphics2.drawLine(streak.x1 / 1000 + 1, streak.y1 / 1000, streak.x2 / 1000 + 1, streak.y2 / 1000);
                    }
                }
            }
        }
    }

    /**
     * Makes one to three pieces, each with one of two random sheets, rising at 1 to 3 pixels per
     * tick. Update 205 removes them above ceilingY, 50 pixels over the start, and ends the effect
     * after 23 to 27 ticks.
     */
    private void spawnSplash() {
        super.lifetime = MathUtil.range(23, 27);
        int total = MathUtil.range(1, 3);
        super.ceilingY = super.floorY - 50;
        for (int i = 0; i < total; i++) {
            Enemy2 particle = new Enemy2();
            particle.x = super.x + MathUtil.spread(15);
            particle.y = super.floorY + MathUtil.spread(8);
            if (MathUtil.nextInt(10) % 2 == 0) {
                particle.sprite = new SpriteSheet(157);
            } else {
                particle.sprite = new SpriteSheet(158);
            }
            particle.flip = MathUtil.nextInt(2);
            particle.vy = -MathUtil.range(1, 3);
            this.particles.add(particle);
        }
    }

    /**
     * Animates each piece's own sheet at three ticks per frame, based on the piece's age.
     */
    private void renderSplashes(Graphics2 graphics2) {
        for (int i = 0; i < this.particles.size(); i++) {
            Enemy2 particle;
            if ((particle = (Enemy2) this.particles.get(i)).sprite != null) {
                particle.sprite.draw(particle.age / 3 % particle.sprite.frameCount, particle.x, particle.y, 0, 33, graphics2);
            }
        }
    }

    /**
     * Maps an id to a code through nested exclusion tests. Each inner block runs only when the id
     * lies outside every set tested so far, and the value returned after a block's closing brace
     * belongs to that block's set. Examples: 0 gives 74, 1 gives 73 and 38 gives 68; 25 is caught
     * by the set tested at the 10 to 37 level and gives 69; an id not listed, such as 200, falls
     * through to 67.
     */
    public static short mapSprite(int id) {
        if (id != 0 && id != 2 && id != 3 && id != 17 && id != 29 && id != 31) {
            if (id != 1 && id != 20 && id != 27 && id != 30 && id != 32 && id != 34 && id != 35 && id != 36) {
                if (id != 4 && id != 16) {
                    if (id != 5 && id != 8) {
                        if (id != 6 && id != 7 && id != 24 && id != 40) {
                            if (id != 9 && id != 19 && id != 28) {
                                if (id != 10 && id != 11 && id != 12 && id != 13 && id != 25 && id != 37) {
                                    if (id != 14 && id != 15 && id != 18 && id != 25 && id != 23) {
                                        if (id != 21 && id != 22 && id != 26 && id != 33) {
                                            if (id == 38) {
                                                return 68;
                                            }
                                            if (id == 39) {
                                                return 76;
                                            }
                                            if (id != 41 && id != 42 && id != 43 && id != 60) {
                                                if (id != 44 && id != 53 && id != 54 && id != 56 && id != 61) {
                                                    if (id == 45) {
                                                        return 84;
                                                    }
                                                    if (id != 46 && id != 52 && id != 58) {
                                                        if (id != 47 && id != 57) {
                                                            if (id != 48 && id != 49 && id != 51 && id != 59) {
                                                                // Ids still unmatched at this depth each get their
                                                                // own value; the final return covers every id left
                                                                // over.
                                                                if (id == 50) {
                                                                    return 86;
                                                                }
                                                                if (id == 55) {
                                                                    return 79;
                                                                }
                                                                if (id == 62) {
                                                                    return 67;
                                                                }
                                                                if (id == 63) {
                                                                    return 70;
                                                                }
                                                                if (id == 64) {
                                                                    return 67;
                                                                }
                                                                if (id == 65) {
                                                                    return 67;
                                                                }
                                                                if (id == 66) {
                                                                    return 78;
                                                                }
                                                                if (id == 67) {
                                                                    return 84;
                                                                }
                                                                if (id == 68) {
                                                                    return 68;
                                                                }
                                                                if (id == 69) {
                                                                    return 78;
                                                                }
                                                                if (id == 70) {
                                                                    return 79;
                                                                }
                                                                if (id == 71) {
                                                                    return 73;
                                                                }
                                                                if (id == 72) {
                                                                    return 78;
                                                                }
                                                                if (id == 73) {
                                                                    return 66;
                                                                }
                                                                if (id == 74) {
                                                                    return 78;
                                                                }
                                                                if (id == 75) {
                                                                    return 67;
                                                                }
                                                                if (id == 76) {
                                                                    return 67;
                                                                }
                                                                if (id == 77) {
                                                                    return 73;
                                                                }
                                                                if (id == 78) {
                                                                    return 68;
                                                                }
                                                                if (id == 79) {
                                                                    return 69;
                                                                }
                                                                if (id == 80) {
                                                                    return 67;
                                                                }
                                                                if (id == 81) {
                                                                    return 73;
                                                                }
                                                                if (id == 82) {
                                                                    return 69;
                                                                }
                                                                if (id == 83) {
                                                                    return 69;
                                                                }
                                                                if (id == 84) {
                                                                    return 75;
                                                                }
                                                                if (id == 85) {
                                                                    return 66;
                                                                }
                                                                if (id == 86) {
                                                                    return 71;
                                                                }
                                                                if (id == 87) {
                                                                    return 73;
                                                                }
                                                                if (id == 88) {
                                                                    return 68;
                                                                }
                                                                if (id == 89) {
                                                                    return 77;
                                                                }
                                                                if (id == 90) {
                                                                    return 79;
                                                                }
                                                                if (id == 91) {
                                                                    return 76;
                                                                }
                                                                if (id == 92) {
                                                                    return 71;
                                                                }
                                                                if (id == 93) {
                                                                    return 67;
                                                                }
                                                                if (id == 94) {
                                                                    return 79;
                                                                }
                                                                if (id == 95) {
                                                                    return 69;
                                                                }
                                                                if (id == 96) {
                                                                    return 73;
                                                                }
                                                                if (id == 97) {
                                                                    return 73;
                                                                }
                                                                if (id == 98) {
                                                                    return 71;
                                                                }
                                                                if (id == 99) {
                                                                    return 69;
                                                                }
                                                                if (id == 100) {
                                                                    return 66;
                                                                }
                                                                if (id == 101) {
                                                                    return 67;
                                                                }
                                                                if (id == 102) {
                                                                    return 69;
                                                                }
                                                                if (id == 103) {
                                                                    return 70;
                                                                }
                                                                if (id == 104) {
                                                                    return 70;
                                                                }
                                                                if (id == 105) {
                                                                    return 73;
                                                                }
                                                                return 67;
                                                            }
                                                            return 77;
                                                        }
                                                        return 80;
                                                    }
                                                    return 78;
                                                }
                                                return 82;
                                            }
                                            return 87;
                                        }
                                        return 66;
                                    }
                                    return 71;
                                }
                                return 69;
                            }
                            return 70;
                        }
                        return 67;
                    }
                    return 72;
                }
                return 75;
            }
            return 73;
        }
        return 74;
    }

    /**
     * Makes thirty pieces near the point, thrown upward at 3 to 11 with sideways speed alternating
     * in sign by index. Sheets are split by a roll of 20: below 7, below 12, and the rest.
     * Lifetime is fixed at 12.
     */
    private void spawnDust() {
        super.lifetime = 12;
        for (int i = 0; i < 30; i++) {
            Enemy2 particle = new Enemy2();
            particle.x = super.x + MathUtil.spread(10);
            particle.y = super.floorY - MathUtil.spread(8);
            int roll;
            if ((roll = MathUtil.nextInt(20)) < 7) {
                particle.sprite = new SpriteSheet(181);
            } else if (roll < 12) {
                particle.sprite = new SpriteSheet(182);
            } else {
                particle.sprite = new SpriteSheet(183);
            }
            particle.frame = MathUtil.nextInt(particle.sprite.frameCount);
            particle.vy = -MathUtil.range(3, 11);
            particle.vx = MathUtil.range(0, 3);
            if (i % 2 == 0) {
                particle.vx = -particle.vx;
            }
            this.particles.add(particle);
        }
    }

    /**
     * Fills the shared palette table with three colour rows. The static initialiser calls it, and
     * it must run again after clears before type 122 or 156 is built.
     */
    public static void cinitclone() {
        palettes = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    /**
     * Drops the shared palettes; buildBurst indexes palettes, so cinitclone must run again before
     * the next burst.
     */
    public static void clears() {
        palettes = null;
    }
}
