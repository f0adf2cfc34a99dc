/*
 * Builds, steps and draws one battle visual effect whose kind code, the first constructor
 * argument, is kept in pauseTicks and picks a branch in setup, advance and render. A constructor
 * fixes position, facing and depth, then setup chooses animations, a lifetime or per-tick frame
 * table, and may fill particles or bodySegments with Particle or Beam objects. Each advance call
 * first adds one to tick, moves those objects and sets isWaiting when the effect is done. render
 * draws nothing while isWaiting is set or tick is negative. Several kinds start follow-up effects
 * through Effects, and the static palettes table must exist before the ray kinds are built.
 */
package game2;

import game2.main.Display;

/**
 * Each instance is one effect. Most of the state it steps (tick, lifetime, startTick, speed,
 * counter, imageIndex, bodySprite, tailSprite, bodySegments, isWaiting) is inherited from
 * BattleActor, and what those shared fields mean changes from kind to kind. Read a kind's setup,
 * advance and render branches together before changing any one of them.
 */
public final class Effect2 extends BattleActor {

    /**
     * Frame table for the table-driven kinds: advance copies frames[tick] into imageIndex and
     * retires the effect once tick passes the last index, so the table's length is the effect's
     * lifetime in ticks. Most tables repeat each index two or three times to hold a frame that
     * long. Kinds that set no table keep these ten zeros; kind 88 relies on that to live exactly
     * ten ticks.
     */
    private byte[] frames = new byte[10];
    /**
     * Loose particles for the spray kinds, mostly in whole pixels and drawn at particle.x and
     * particle.y directly. Kind 43 stores thousandths here instead. The inherited bodySegments
     * list holds the Particle and Beam objects whose coordinates are thousandths, which render
     * divides by 1000.
     */
    private ObjectList particles = new ObjectList((byte) 0);
    /**
     * Passed as the fifth draw argument by kind 61 only. Its advance sets it to 0 on a tick where
     * the effect was pushed down through a non-passable tile and to 10 otherwise.
     */
    private int drawOffsetY = 0;
    /**
     * Second argument of the six-argument constructor and 0 otherwise. Kinds 122, 141 and 156 copy
     * it into paletteIndex, kinds 109 to 112 print it when it is positive, and spawnSparks uses it
     * to choose particle sprites.
     */
    private int variant = 0;
    /**
     * Millisecond stamp from GameCanvas.frameTimeMillis. Timed kinds compare now minus startTime
     * with lifetime or duration, kind 147 stores a future deadline here instead, and kind 200
     * keeps pushing it to now plus 500 to make a pause.
     */
    private long startTime;
    /**
     * Set only by the eight-argument constructor, so it is 0 for effects built any other way.
     * Kinds 34 and 61 take it as their lifetime in milliseconds, kinds 122, 141 and 156 as the
     * time they keep respawning, and kind 147 as a countdown in seconds.
     */
    private int duration;
    /**
     * Kind 61 only: true after an advance that moved the effect down because its tile did not test
     * passable. The next passable tile then snaps y to the tile grid, spawns effect 30 and clears
     * the flag, so that happens once per descent.
     */
    private boolean wasBlocked = false;
    /**
     * Kind 91 only: cleared on even ticks from 6 to 13 so render skips the column on those ticks,
     * giving a blink; set back to true from tick 14.
     */
    private boolean active = true;
    /**
     * Horizontal offset. The mob constructor sets it to half the sprite width and the follow code
     * in advance and placeAt subtracts it from the mob's x; kind 200 grows it every tick as the
     * hop distance.
     */
    private int travelX;
    /**
     * Vertical offset. Half the sprite height for mob-anchored effects, subtracted from y when
     * following; kinds 109 to 112 draw their number lift pixels above the point, kind 154 adds up
     * its rise in it, and kind 200 adds it to y as the hop height.
     */
    private int lift;
    /**
     * Three rows of three colour values, filled by cinitclone. spawnRays indexes a row with
     * paletteIndex, so only 0 to 2 fit. Half the time it takes entry 2 directly and otherwise one
     * of three entries, so entry 2 is chosen two times in three.
     */
    private static int[][] palettes;
    /**
     * Four colours drawn afresh by every spawnRays call. drawBeams and drawSparks read colors[i /
     * 2], so beam i and the opposite mate added right after it share one colour.
     */
    private int[] colors;
    /**
     * Copied from variant by the beam kinds. Kind 141 also reads 0 to 5 to choose which pair of
     * sprites its bolts use.
     */
    private int paletteIndex = 0;
    /**
     * Smallest and largest start distance for beams. Both spawn methods raise the largest to
     * smallest plus one when they are not larger, which matters for kind 141, which passes 10 and
     * 10.
     */
    private int radiusMin;
    private int radiusMax;
    /**
     * Frame sequences for kind 141 bolts: drawBolts shows frames[age % 6] from the array a bolt
     * was given, and spawnBeams hands shadesA to one bolt in four and shadesB to the rest.
     */
    private int[] shadesA = {1, 1, 1, 2, 2, 2};
    private int[] shadesB = {3, 3, 3, 4, 4, 4};

    static {
        // Runs once at class load. cinitclone must fill palettes before any kind 122 or 156 effect
        // is set up, because spawnRays reads palettes[paletteIndex] with no null test. clears()
        // sets the table back to null.
        Static.regClass(17);
        cinitclone();
    }

    /**
     * Anchors the effect to a mob: i is the kind, j the depth, k the facing. A null mob returns
     * before setup, leaving no sprite and no lifetime. tick starts at -1, so nothing is drawn
     * until the first advance. turnDir becomes 2 for facing 0 and 0 otherwise. After setup,
     * travelX and lift are reset to half the sprite's width and height, overriding what setup
     * stored there. Kinds 19, 20 and 45 and the buildFrames kinds read targetEntity inside setup,
     * so they need this constructor.
     */
    public Effect2(int i, Mob mob, int j, int k) {
        if (mob == null) {
            return;
        }
        tick = -1;
        pauseTicks = i;
        targetEntity = mob;
        posX = targetEntity.posX;
        // The cast to Mob reaches heightOffset; advance and placeAt use the same sum whenever they
        // re-pin the effect to the mob.
        super.posY = targetEntity.posY + ((Mob) targetEntity).heightOffset;
        zOrder = j;
        facingDir = k;
        turnDir = facingDir == 0 ? 2 : 0;
        setup();
        if (bodySprite != null) {
            travelX = bodySprite.width / 2;
            lift = bodySprite.height / 2;
        }
    }

    /**
     * Free-standing effect that carries a value: i is the kind, j the variant, k and l the
     * position, i1 the depth. tick starts at 0, not -1, so render can draw before the first
     * advance. startTime is taken before setup so timed kinds count from creation.
     */
    public Effect2(int i, int j, int k, int l, int i1, int j1) {
        tick = 0;
        pauseTicks = i;
        variant = j;
        posX = k;
        super.posY = l;
        zOrder = i1;
        facingDir = 0;
        turnDir = 2;
        startTime = GameCanvas.frameTimeMillis;
        setup();
    }

    /**
     * Free-standing effect at (j, k) with depth l and facing i1. tick -1 delays drawing until the
     * first advance, as with the mob constructor.
     */
    public Effect2(int i, int j, int k, int l, int i1) {
        tick = -1;
        pauseTicks = i;
        posX = j;
        super.posY = k;
        zOrder = l;
        facingDir = i1;
        turnDir = facingDir == 0 ? 2 : 0;
        setup();
    }

    /**
     * Effect tied to a second mob: k and l give the position, mob becomes currentTarget, j1 the
     * facing and k1 the duration. zOrder and variant are forced to 0. Kinds 34, 54, 61, 120 and
     * 154 dereference currentTarget, so they need this form with a non-null mob.
     */
    public Effect2(int i, int j, int k, int l, Mob mob, int i1, int j1, int k1) {
        tick = -1;
        pauseTicks = i;
        variant = 0;
        posX = k;
        super.posY = l;
        zOrder = 0;
        facingDir = j1;
        turnDir = facingDir == 0 ? 2 : 0;
        duration = k1;
        startTime = GameCanvas.frameTimeMillis;
        currentTarget = mob;
        setup();
    }

    /**
     * Configures the effect for its kind. Most branches set bodySprite and either a lifetime or a
     * frame table, and some create particles or launch other effects at once. The values chosen
     * here are what advance and render expect: a lifetime of frameCount * 2, for example, pairs
     * with a render that shows frame tick / 2.
     */
    private void setup() {
        int i = pauseTicks;
        int j = super.posY;
        int k = posX;
        try {
            MathUtils.nextInt(3);
        } catch (Exception _ex) {
        }

        // Single-animation kinds: lifetime is twice the frame count because render shows frame
        // tick / 2, so each frame stays two ticks. With 6 frames the effect draws ticks 0 to 11,
        // and advance retires it when tick reaches 12.
        switch (pauseTicks) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                if (pauseTicks == 0) {
                    bodySprite = new Animation(6);
                } else if (pauseTicks == 1) {
                    bodySprite = new Animation(13);
                } else if (pauseTicks == 2) {
                    bodySprite = new Animation(15);
                } else if (pauseTicks == 3) {
                    bodySprite = new Animation(21);
                } else if (pauseTicks == 150) {
                    bodySprite = new Animation(31);
                }
                lifetime = bodySprite.frameCount << 1;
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
                // These first tests set sprite and lifetime for kinds 207, 206, 152, 151 and 140.
                // None of them breaks, so control falls into the second chain, which matches none
                // of those codes and reaches the break at the end of the case.
                if (pauseTicks == 207) {
                    bodySprite = new Animation(25);
                    lifetime = bodySprite.frameCount << 1;
                } else if (pauseTicks == 206) {
                    // Kind 206 holds each frame four ticks, matching render's tick / 4.
                    bodySprite = new Animation(214);
                    lifetime = bodySprite.frameCount << 2;
                } else if (pauseTicks == 152) {
                    bodySprite = new Animation(144);
                    lifetime = bodySprite.frameCount << 1;
                } else if (pauseTicks == 151) {
                    bodySprite = new Animation(75);
                    lifetime = bodySprite.frameCount << 1;
                } else if (pauseTicks == 150) {
                    bodySprite = new Animation(31);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                } else if (pauseTicks == 140) {
                    // Kind 140 holds each frame three ticks, matching render's tick / 3.
                    bodySprite = new Animation(30);
                    lifetime = bodySprite.frameCount * 3;
                }
                if (pauseTicks == 40) {
                    // Kind 40 lives 10 ticks whatever its frame count; render wraps tick / 2 by
                    // frameCount, so a shorter strip loops and a longer one is cut off.
                    bodySprite = new Animation(28);
                    lifetime = 10;
                    break;
                } else if (pauseTicks == 5) {
                    bodySprite = new Animation(24);
                    lifetime = bodySprite.frameCount << 1;
                    break;
                } else if (pauseTicks == 21) {
                    // Table-driven kinds such as 21 set no lifetime. advance retires them once
                    // tick passes the table's last index, here after six ticks.
                    bodySprite = new Animation(36);
                    frames = new byte[]{0, 0, 1, 1, 2, 2};
                    break;
                } else if (pauseTicks == 23) {
                    bodySprite = new Animation(32);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                } else if (pauseTicks == 37) {
                    // Kind 37 plays frames 4 to 7 of the same sheet kind 38 plays from 0 to 3, so
                    // the two kinds are the halves of one animation.
                    bodySprite = new Animation(35);
                    frames = new byte[]{4, 4, 5, 5, 6, 6, 7, 7};
                    startTick = 2;
                    lifetime = 8;
                    break;
                } else if (pauseTicks == 38) {
                    bodySprite = new Animation(35);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    lifetime = 8;
                    break;
                } else if (pauseTicks == 46) {
                    bodySprite = new Animation(18);
                    frames = new byte[]{3, 3, 2, 2, 1, 1, 0, 0};
                    break;
                } else if (pauseTicks == 48) {
                    bodySprite = new Animation(56);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                } else if (pauseTicks == 59) {
                    bodySprite = new Animation(35);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                } else if (pauseTicks == 55) {
                    // Kind 55 draws the same animation twice: render shows frame imageIndex from
                    // bodySprite and imageIndex + 3 from tailSprite, so the table only runs from 0
                    // to 3.
                    bodySprite = tailSprite = new Animation(15);
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                } else if (pauseTicks == 88) {
                    // Kind 88 only launches effects 91, 89 and 90 at its own position. It keeps
                    // the default ten-entry frames table and no sprite, so advance retires it
                    // after ten ticks and render draws nothing for it.
                    Effects.addEffect(91, posX, super.posY, 0, facingDir);
                    Effects.addEffect(89, posX, super.posY, 0, facingDir);
                    Effects.addEffect(90, posX, super.posY, 0, facingDir);
                    break;
                } else if (pauseTicks == 92) {
                    bodySprite = new Animation(39);
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                } else if (pauseTicks == 94) {
                    bodySprite = new Animation(26);
                    // The loop bound calls randomRange again on every pass, so the count lies
                    // between 7 and 10 but is not one fixed draw. Even and odd particles get
                    // opposite vx signs, splitting the spray left and right.
                    for (int l1 = 0; l1 < MathUtils.randomRange(7, 10); l1++) {
                        Particle particle;
                        (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                        particle.y = super.posY + MathUtils.nextNonZero(13);
                        particle.frame = MathUtils.randomRange(0, 4);
                        particle.phase = MathUtils.nextInt(2);
                        particle.vy = -MathUtils.randomRange(6, 9);
                        particle.vx = MathUtils.randomRange(1, 5);
                        if (l1 % 2 == 0) {
                            particle.vx = -particle.vx;
                        }
                        particles.add(particle);
                    }
                    break;
                } else if (pauseTicks == 95) {
                    // Kind 95 places 10 to 15 particles on a ring around the centre, in
                    // thousandths at 70 times the cos and sin values, each with a velocity
                    // pointing back in. advance speeds a particle up when it sits exactly at the
                    // 50 mark, fires effect 93 at the 20 mark, removes it at the centre and fires
                    // effect 94 when none remain.
                    lifetime = 11;
                    bodySprite = new Animation(26);
                    for (int i2 = 0; i2 < MathUtils.randomRange(10, 15); i2++) {
                        int k3 = MathUtils.randomRange(0, 360);
                        Particle particle;
                        (particle = new Particle((posX * 1000) + (MathUtils.cos(k3) * 70), (super.posY * 1000) + (MathUtils.sin(k3) * 70), k3)).frame = MathUtils.randomRange(0, 4);
                        particle.vx = -MathUtils.cos(k3);
                        particle.vy = -MathUtils.sin(k3);
                        bodySegments.add(particle);
                    }
                    break;
                } else if (pauseTicks == 89) {
                    // Kind 89 plays frames 5 to 9, the same half of the sheet kind 53 uses; its
                    // advance runs the table twice.
                    bodySprite = new Animation(33);
                    lifetime = 5;
                    frames = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                    break;
                } else if (pauseTicks == 100) {
                    // Kind 100 is the long beam that kind 99 launches; it lives 50 ticks, and
                    // render repeats it in a row along turnDir.
                    bodySprite = new Animation(71);
                    lifetime = 50;
                    break;
                } else if (pauseTicks == 102) {
                    bodySprite = new Animation(76);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                } else if (pauseTicks == 105) {
                    bodySprite = new Animation(74);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                } else if (pauseTicks == 106) {
                    bodySprite = new Animation(77);
                    lifetime = 30;
                    break;
                } else if (pauseTicks == 108) {
                    // Kind 108 draws a column of bodySprite upward and tailSprite at its base for
                    // 5 ticks; it also writes 100 to GameCanvas.tileMap.tag, the field kind 120
                    // sets to 5.
                    bodySprite = new Animation(53);
                    tailSprite = new Animation(54);
                    lifetime = 5;
                    GameCanvas.tileMap.tag = 100;
                }
                break;

            case 6:
            case 7:
            case 8:
            case 36:
            case 63:
                // Attack-following kinds: buildFrames derives the frame table from the target's
                // attackFrames, so the effect runs as many ticks as the mob's attack and needs a
                // target. startTick only matters for 36 and 63, whose render waits until tick
                // exceeds it.
                if (pauseTicks == 6) {
                    bodySprite = new Animation(1);
                } else if (pauseTicks == 7 || pauseTicks == 63) {
                    bodySprite = new Animation(14);
                    startTick = 10;
                } else if (pauseTicks == 8) {
                    bodySprite = new Animation(55);
                } else if (pauseTicks == 36) {
                    bodySprite = new Animation(1);
                    startTick = 11;
                }
                buildFrames();
                break;

            case 11:
            case 12:
            case 24:
            case 25:
            case 9:
            case 10:
            case 35:
            case 49:
            case 50:
            case 60:
            case 62:
                // Hand-written tables holding each index two ticks, so a 12-entry table runs 12
                // ticks and then advance retires the effect.
                if (pauseTicks == 9) {
                    bodySprite = new Animation(18);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (pauseTicks == 10) {
                    bodySprite = new Animation(22);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (pauseTicks == 11) {
                    bodySprite = new Animation(9);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (pauseTicks == 12) {
                    bodySprite = new Animation(12);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (pauseTicks == 24) {
                    bodySprite = new Animation(28);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4
                    };
                    break;
                } else if (pauseTicks == 50) {
                    bodySprite = new Animation(28);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4
                    };
                    break;
                } else if (pauseTicks == 25) {
                    // Kind 25 plays frames 0 to 4 twice and then holds frame 5 for three ticks, 23
                    // ticks in all.
                    bodySprite = new Animation(12);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4,
                        5, 5, 5
                    };
                    break;
                } else if (pauseTicks == 49) {
                    // Kind 49 holds frames three ticks each and waits startTick = 4 ticks first;
                    // advance reads frames[tick - startTick] and render draws only while tick is
                    // above startTick.
                    bodySprite = new Animation(22);
                    frames = new byte[]{
                        0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5
                    };
                    startTick = 4;
                    break;
                } else if (pauseTicks == 60) {
                    // Kind 60 runs frames 4 down to 0; on its first tick advance also starts
                    // effect 51, the white flash, on the same target.
                    bodySprite = new Animation(29);
                    frames = new byte[]{
                        4, 4, 3, 3, 2, 2, 1, 1, 0, 0
                    };
                    break;
                } else if (pauseTicks == 62) {
                    bodySprite = new Animation(29);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4
                    };
                    break;
                } else if (pauseTicks == 35) {
                    // Kind 35 uses no table: advance sets imageIndex to tick / 3 % frameCount + 4
                    // and retires the effect once tick passes 12.
                    bodySprite = new Animation(23);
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
                // Fixed short lifetimes. For 13 to 18, 22, 26 and 142 to 144, render shows one
                // frame per tick, so a lifetime of 4 shows frames 0 to 3 once.
                if (pauseTicks == 13) {
                    bodySprite = new Animation(3);
                    lifetime = 4;
                    break;
                } else if (pauseTicks == 14) {
                    bodySprite = new Animation(8);
                    lifetime = 4;
                    break;
                } else if (pauseTicks == 15) {
                    bodySprite = new Animation(17);
                    lifetime = 3;
                    break;
                } else if (pauseTicks == 16) {
                    bodySprite = new Animation(20);
                    lifetime = 4;
                    break;
                } else if (pauseTicks == 17) {
                    bodySprite = new Animation(5);
                    lifetime = 4;
                    break;
                } else if (pauseTicks == 18) {
                    bodySprite = new Animation(11);
                    lifetime = 4;
                    break;
                } else if (pauseTicks == 22) {
                    bodySprite = new Animation(49);
                    lifetime = 6;
                    break;
                } else if (pauseTicks == 26) {
                    bodySprite = new Animation(51);
                    lifetime = 4;
                    break;
                } else if (pauseTicks == 28) {
                    bodySprite = new Animation(43);
                    lifetime = 10;
                    break;
                } else if (pauseTicks == 47) {
                    bodySprite = new Animation(54);
                    lifetime = 8;
                    break;
                } else if (pauseTicks == 149) {
                    bodySprite = new Animation(192);
                    lifetime = 8;
                    break;
                } else if (pauseTicks == 54) {
                    bodySprite = new Animation(39);
                    lifetime = 7;
                    break;
                } else if (pauseTicks == 56) {
                    bodySprite = new Animation(28);
                    lifetime = 9;
                    break;
                } else if (pauseTicks == 93) {
                    // Kind 93 holds each of four frames three ticks, 12 ticks in all.
                    bodySprite = new Animation(28);
                    frames = new byte[]{
                        0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3
                    };
                    break;
                } else if (pauseTicks == 90) {
                    // Kind 90 scatters 5 to 7 slow particles in a box 30 wide reaching 15 above
                    // the point, each rising one pixel per step for its own life of 40 to 45
                    // steps; advance retires the effect once the list is empty.
                    bodySprite = new Animation(27);
                    for (int j1 = 0; j1 < MathUtils.randomRange(5, 7); j1++) {
                        Particle particle;
                        (particle = new Particle()).x = MathUtils.randomRange(posX - 15, posX + 15);
                        particle.y = MathUtils.randomRange(super.posY - 15, super.posY);
                        particle.frame = MathUtils.randomRange(0, 4);
                        particle.vy = -1;
                        particle.life = MathUtils.randomRange(40, 45);
                        particles.add(particle);
                    }
                    break;
                } else if (pauseTicks == 91) {
                    bodySprite = new Animation(39);
                    lifetime = 23;
                    break;
                } else if (pauseTicks == 99) {
                    // Kind 99 plays frame 0 once and then alternates frames 1 and 2. When tick
                    // equals 20, the table's last index, advance launches effect 100 instead of
                    // updating the frame; lifetime 71 is when it retires.
                    bodySprite = new Animation(70);
                    frames = new byte[]{
                        0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2
                    };
                    lifetime = 71;
                    break;
                } else if (pauseTicks == 101) {
                    bodySprite = new Animation(75);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (pauseTicks == 103) {
                    bodySprite = new Animation(72);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2
                    };
                    break;
                } else if (pauseTicks == 104) {
                    bodySprite = new Animation(73);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3
                    };
                    break;
                } else if (pauseTicks == 107) {
                    // Kind 107 starts 1 to 3 particles that rise 2 or 3 per step and always show
                    // frame 3; the effect itself lasts 20 ticks.
                    bodySprite = new Animation(42);
                    lifetime = 20;
                    for (int k1 = 0; k1 < MathUtils.randomRange(1, 3); k1++) {
                        Particle particle;
                        (particle = new Particle()).x = posX + MathUtils.nextNonZero(10);
                        particle.y = super.posY + MathUtils.nextNonZero(13);
                        particle.frame = 3;
                        particle.phase = MathUtils.nextInt(2);
                        particle.vy = -MathUtils.randomRange(2, 3);
                        particles.add(particle);
                    }
                    break;
                } else if (pauseTicks == 142) {
                    bodySprite = new Animation(186);
                    lifetime = 6;
                    break;
                } else if (pauseTicks == 143) {
                    bodySprite = new Animation(188);
                    lifetime = 4;
                    break;
                } else if (pauseTicks == 144) {
                    bodySprite = new Animation(190);
                    lifetime = 5;
                }
                break;

            case 19:
            case 20:
                // Kinds 19 and 20 last as many ticks as the target's attackFrames array, so they
                // need a target mob; render wraps tick / 2 by frameCount.
                if (pauseTicks == 19) {
                    bodySprite = new Animation(2);
                } else {
                    bodySprite = new Animation(4);
                }
                lifetime = targetEntity.attackFrames.length;
                break;

            case 27: {
                // Kind 27 gathers 10 to 15 particles 50 pixels to the facing side, spread by up to
                // 25 in x and 50 in y, each with a start delay wait of 0 to 6. Before tick 18
                // advance only counts the waits down; afterwards the particles home in, and the
                // effect ends when none are left or tick passes 60.
                lifetime = 60;
                bodySprite = new Animation(10);
                startTick = 18;
                int l = MathUtils.randomRange(10, 15);
                for (int i1 = 0; i1 < l; i1++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + (facingDir == 0 ? -50 : 50) + MathUtils.randomRange(-25, 25);
                    particle.y = super.posY + MathUtils.randomRange(-50, 50);
                    particle.wait = MathUtils.nextInt(7);
                    setPathTo(10, currentTarget, true, particle);
                    particles.add(particle);
                }
                break;
            }
            case 29:
            case 30:
            case 117: {
                // Bouncing debris: 3 to 6 particles, with frames from the lower range of the sheet
                // for 29, the upper range for 30 and the whole sheet for 117, thrown upward at 6
                // to 9 with alternating horizontal direction. Each gets a life of 10 to 25 steps,
                // after which advance may remove it once it rests on a passable spot.
                if (pauseTicks == 29 || pauseTicks == 30) {
                    bodySprite = new Animation(42);
                }
                if (pauseTicks == 117) {
                    bodySprite = new Animation(170);
                }
                lifetime = MathUtils.randomRange(25, 35);
                int j2 = MathUtils.randomRange(3, 6);
                for (int l3 = 0; l3 < j2; l3++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    if (pauseTicks == 29) {
                        particle.frame = MathUtils.randomRange(0, bodySprite.frameCount - 2);
                    } else if (pauseTicks == 30) {
                        particle.frame = MathUtils.randomRange(2, bodySprite.frameCount);
                    } else {
                        particle.frame = MathUtils.randomRange(0, bodySprite.frameCount);
                    }
                    particle.phase = MathUtils.nextInt(2);
                    particle.vy = -MathUtils.randomRange(6, 9);
                    particle.vx = MathUtils.randomRange(1, 3);
                    particle.life = MathUtils.randomRange(10, 25);
                    if (l3 % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    particles.add(particle);
                }
                break;
            }
            case 31:
            case 32: {
                if (pauseTicks == 31 || pauseTicks == 32) {
                    bodySprite = new Animation(42);
                }
                // Rising drops: 1 to 3 particles move up 1 to 4 per step. centerY, 50 pixels above
                // the spawn point, is the ceiling at which advance removes them.
                lifetime = MathUtils.randomRange(23, 27);
                int k2 = MathUtils.randomRange(1, 3);
                centerY = super.posY - 50;
                for (int i4 = 0; i4 < k2; i4++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(20);
                    particle.y = super.posY + MathUtils.nextNonZero(7);
                    if (pauseTicks == 31) {
                        particle.frame = MathUtils.randomRange(0, bodySprite.frameCount - 2);
                    } else if (pauseTicks == 32) {
                        particle.frame = MathUtils.randomRange(2, bodySprite.frameCount);
                    } else {
                        particle.frame = MathUtils.randomRange(0, bodySprite.frameCount);
                    }
                    particle.phase = MathUtils.nextInt(2);
                    particle.vy = -MathUtils.randomRange(1, 4);
                    particles.add(particle);
                }
                break;
            }

            case 33:
                // Kind 33 creates no particles here: advance spawns three at tick 0, 120 degrees
                // apart. speed starts at 1, and render shows frame 0 until a particle's age passes
                // startTick, the frame count.
                bodySprite = new Animation(49);
                lifetime = 12;
                startTick = bodySprite.frameCount;
                speed = 1;
                counter = 3;
                break;
            case 34:
                // Kind 34 ends by clock time: lifetime is duration in milliseconds and startTime
                // is taken again here. Ten particles 36 degrees apart start at speed 5, slow to a
                // stop and then sway in place.
                bodySprite = new Animation(49);
                lifetime = duration;
                startTick = bodySprite.frameCount;
                speed = 5;
                counter = 10;
                startTime = GameCanvas.frameTimeMillis;
                break;

            case 39:
                // Kind 39 is kind 90 with a narrower box, 10 each side, and shorter lives of 20 to
                // 25 steps.
                bodySprite = new Animation(27);
                for (int j3 = 0; j3 < MathUtils.randomRange(5, 7); j3++) {
                    Particle particle;
                    (particle = new Particle()).x = MathUtils.randomRange(posX - 10, posX + 10);
                    particle.y = MathUtils.randomRange(super.posY - 15, super.posY);
                    particle.frame = MathUtils.randomRange(0, 4);
                    particle.vy = -1;
                    particle.life = MathUtils.randomRange(20, 25);
                    particles.add(particle);
                }
                break;
            case 43:
                // Kind 43 creates its particles in advance at tick 0: four of them, 90 degrees
                // apart, that close in at speed 3 while the effect follows its target for 16
                // ticks.
                bodySprite = new Animation(52);
                lifetime = 16;
                speed = 3;
                counter = 4;
                break;
            case 44:
                // Kind 44 makes one particle at a random point in view on its first tick; advance
                // then replaces this lifetime of 7 with a random 20 to 50.
                bodySprite = new Animation(52);
                lifetime = 7;
                speed = 3;
                counter = 4;
                break;
            case 45:
                bodySprite = new Animation(52);
                // Kind 45 scatters particles around the target and chooses a frame from the
                // quadrant. A particle 3 right of and 4 below the target centre gets frame 2, a
                // positive vx, and vy turned negative. Only particles below the target's y are
                // kept, and the counter is reset while fewer than five are kept, so the loop
                // repeats until at least five exist.
                lifetime = MathUtils.randomRange(13, 15);
                for (int i5 = 0; i5 < MathUtils.randomRange(5, 10); i5++) {
                    Particle particle;
                    (particle = new Particle()).x = targetEntity.posX + MathUtils.nextNonZero(10);
                    particle.y = targetEntity.posY + MathUtils.nextNonZero(10);
                    if (particle.x > targetEntity.posX) {
                        if (particle.y > targetEntity.posY) {
                            particle.frame = 2;
                        } else if (particle.y < targetEntity.posY) {
                            particle.frame = 0;
                        } else {
                            particle.frame = 4;
                        }
                    } else if (particle.x < targetEntity.posX) {
                        if (particle.y > targetEntity.posY) {
                            particle.frame = 0;
                        } else if (particle.y < targetEntity.posY) {
                            particle.frame = 2;
                        } else {
                            particle.frame = 4;
                        }
                    } else {
                        particle.frame = 6;
                    }
                    particle.vx = MathUtils.randomRange(1, 3);
                    particle.vy = MathUtils.randomRange(1, 3);
                    if (particle.x < targetEntity.posX) {
                        particle.vx = -particle.vx;
                    }
                    if (particle.y > targetEntity.posY) {
                        particle.vy = -particle.vy;
                    }
                    if (particle.y > targetEntity.posY) {
                        particles.add(particle);
                    }
                    // i5 becomes 0 and the loop's increment then makes it 1, so the loop keeps
                    // going against a freshly drawn bound of 5 to 10.
                    if (particles.size() < 5) {
                        i5 = 0;
                    }
                }
                break;
            case 51:
                // Kind 51 has no sprite: render fills the whole view for the two ticks it lives.
                lifetime = 2;
                break;
            case 52:
            case 53:
                // Kinds 52 and 53 split one ten-frame sheet, 0 to 4 for 52 and 5 to 9 for 53, each
                // held two ticks.
                bodySprite = new Animation(33);
                lifetime = 5;
                if (pauseTicks == 52) {
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                } else if (pauseTicks == 53) {
                    frames = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                }
                break;
            case 57:
                // Kind 57 sprays 5 to 7 particles that fall back under gravity and are never
                // removed early; the effect simply ends after 15 to 17 ticks.
                bodySprite = new Animation(27);
                lifetime = MathUtils.randomRange(15, 17);
                for (int l4 = 0; l4 < MathUtils.randomRange(5, 7); l4++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    particle.frame = 3;
                    particle.phase = MathUtils.nextInt(2);
                    particle.vy = -MathUtils.randomRange(3, 6);
                    particle.vx = MathUtils.randomRange(1, 3);
                    if (l4 % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    particles.add(particle);
                }
                break;
            case 61:
                // Kind 61 counts its life in milliseconds from duration. startTick 10 sets how
                // long the opening blink lasts in render and when sinking may begin in advance,
                // which also reads currentTarget on every call.
                bodySprite = new Animation(44);
                lifetime = duration;
                startTick = 10;
                startTime = GameCanvas.frameTimeMillis;
                break;
            case 64:
            case 65:
                // Kinds 64 and 65 throw 3 to 5 particles upward hard (10 to 15), with frames from
                // the lower or upper part of the sheet; they bounce only once they come back below
                // the spawn height.
                bodySprite = new Animation(42);
                lifetime = MathUtils.randomRange(35, 45);
                for (int i1 = 0; i1 < MathUtils.randomRange(3, 5); i1++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(10);
                    particle.y = super.posY + MathUtils.nextNonZero(7);

                    if (pauseTicks == 64) {
                        particle.frame = MathUtils.randomRange(0, bodySprite.frameCount - 2);
                    } else if (pauseTicks == 65) {
                        particle.frame = MathUtils.randomRange(2, bodySprite.frameCount);
                    } else {
                        particle.frame = MathUtils.randomRange(0, bodySprite.frameCount);
                    }
                    particle.phase = MathUtils.nextInt(2);
                    particle.vy = -MathUtils.randomRange(10, 15);
                    particles.add(particle);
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
                // Directed splash: one sprite per kind, 20 to 27 ticks, and 5 to 10 particles with
                // vy from -10 to 0 and vx 3 to 5.
                if (pauseTicks == 73) {
                    bodySprite = new Animation(64);
                } else if (pauseTicks == 70) {
                    bodySprite = new Animation(61);
                } else if (pauseTicks == 68) {
                    bodySprite = new Animation(59);
                } else if (pauseTicks == 67) {
                    bodySprite = new Animation(58);
                } else if (pauseTicks == 76) {
                    bodySprite = new Animation(67);
                } else if (pauseTicks == 72) {
                    bodySprite = new Animation(63);
                } else if (pauseTicks == 75) {
                    bodySprite = new Animation(66);
                } else if (pauseTicks == 74) {
                    bodySprite = new Animation(65);
                } else if (pauseTicks == 69) {
                    bodySprite = new Animation(60);
                } else if (pauseTicks == 66) {
                    bodySprite = new Animation(57);
                } else if (pauseTicks == 71) {
                    bodySprite = new Animation(62);
                }
                lifetime = MathUtils.randomRange(20, 27);
                for (int j1 = 0; j1 < MathUtils.randomRange(5, 10); j1++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    particle.frame = MathUtils.randomRange(0, 8);
                    particle.vy = MathUtils.randomRange(-10, 0);
                    particle.vx = MathUtils.randomRange(3, 5);
                    // Facing 2 sends this group's particles toward negative x; any other facing
                    // keeps them moving toward positive x.
                    if (facingDir == 2) {
                        particle.vx = -particle.vx;
                    }
                    particles.add(particle);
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
                // Kinds 77 to 87 reuse the sprites of 66 to 76 shifted by eleven (77 draws what 66
                // draws, 84 what 73 draws), but spray both ways with vx from -5 to 5.
                if (pauseTicks == 84) {
                    bodySprite = new Animation(64);
                } else if (pauseTicks == 81) {
                    bodySprite = new Animation(61);
                } else if (pauseTicks == 79) {
                    bodySprite = new Animation(59);
                } else if (pauseTicks == 78) {
                    bodySprite = new Animation(58);
                } else if (pauseTicks == 87) {
                    bodySprite = new Animation(67);
                } else if (pauseTicks == 83) {
                    bodySprite = new Animation(63);
                } else if (pauseTicks == 86) {
                    bodySprite = new Animation(66);
                } else if (pauseTicks == 85) {
                    bodySprite = new Animation(65);
                } else if (pauseTicks == 80) {
                    bodySprite = new Animation(60);
                } else if (pauseTicks == 77) {
                    bodySprite = new Animation(57);
                } else if (pauseTicks == 82) {
                    bodySprite = new Animation(62);
                }
                lifetime = MathUtils.randomRange(20, 27);
                for (int k1 = 0; k1 < MathUtils.randomRange(5, 10); k1++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    particle.frame = MathUtils.randomRange(0, 8);
                    particle.vy = MathUtils.randomRange(-10, 0);
                    particle.vx = MathUtils.randomRange(-5, 5);
                    particles.add(particle);
                }
                break;

            case 96:
                // Kind 96 throws 2 to 5 particles to the facing side with vx of 3 to 5; they slow
                // over time and burst into effect 97 when they touch the player.
                bodySprite = new Animation(68);
                for (int i2 = 0; i2 < MathUtils.randomRange(2, 5); i2++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    particle.frame = MathUtils.randomRange(0, 8);
                    // A start point that tests passable is moved to the tile boundary at or above
                    // it by integer division; with a tile size of 16, y 37 becomes 32.
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }
                    particle.vy = MathUtils.randomRange(-10, 0);
                    particle.vx = MathUtils.randomRange(3, 5) * (facingDir == 0 ? 1 : -1);
                    particles.add(particle);
                }
                break;
            case 98:
                // Kind 98 is kind 96 with 10 to 15 particles thrown both ways.
                bodySprite = new Animation(68);
                for (int i2 = 0; i2 < MathUtils.randomRange(10, 15); i2++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    particle.frame = MathUtils.randomRange(0, 8);
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }
                    particle.vy = MathUtils.randomRange(-10, 0);
                    particle.vx = MathUtils.randomRange(-5, 5);
                    particles.add(particle);
                }
                break;
            case 109:
            case 110:
            case 111:
            case 112:
                // Number popups: the sprite rises through the point over 15 to 20 ticks, and
                // render prints variant beside it when variant is positive.
                if (pauseTicks == 109) {
                    bodySprite = new Animation(80);
                } else if (pauseTicks == 110) {
                    bodySprite = new Animation(81);
                } else if (pauseTicks == 111) {
                    bodySprite = new Animation(82);
                } else if (pauseTicks == 112) {
                    bodySprite = new Animation(83);
                }
                lifetime = MathUtils.randomRange(15, 20);
                break;
            case 113:
                // Kind 113 lives 10 ticks regardless of frame count; render wraps tick / 2 by
                // frameCount.
                bodySprite = new Animation(84);
                lifetime = 10;
                break;
            case 114:
                bodySprite = new Animation(98);
                lifetime = bodySprite.frameCount << 1;
                break;
            case 115:
                // Kind 115 also starts debris effect 29 at the same point. Its advance freezes on
                // the last frame while offsetX counts up to 40 and then plays the animation
                // backward.
                bodySprite = new Animation(100);
                lifetime = bodySprite.frameCount << 1;
                Effects.addEffect(29, posX, super.posY, 0, 0);
                break;

            case 125:
                bodySprite = new Animation(130);
                lifetime = bodySprite.frameCount << 1;
                break;
            case 126:
                bodySprite = new Animation(131);
                lifetime = bodySprite.frameCount << 1;
                break;
            case 127:
                bodySprite = new Animation(115);
                lifetime = bodySprite.frameCount << 1;
                break;
            case 128:
                bodySprite = new Animation(39);
                lifetime = bodySprite.frameCount << 1;
                break;
            case 116:
                // Kind 116 lives exactly as long as its table: 30 entries plus startTick 0 gives
                // 30 ticks, so render's frames[tick - startTick] stays within index 29.
                bodySprite = new Animation(43);
                frames = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                    2, 2, 3, 3, 3,
                    4, 4, 4};
                startTick = 0;
                lifetime = frames.length + startTick;
                break;

            case 120:
                // Kind 120 has no sprite; over 50 ticks its advance places hit effects 118 and 119
                // around the point, sized by currentTarget.
                lifetime = 50;
                break;
            case 118:
            case 119:
                if (pauseTicks == 118) {
                    bodySprite = new Animation(110);
                } else if (pauseTicks == 119) {
                    bodySprite = new Animation(111);
                }
                // Three ticks per frame, matching render's tick / 3 for 118 and 119.
                lifetime = bodySprite.frameCount * 3;
                break;
            case 121: {
                // Kind 121 grows a square from the point until it covers the whole map. speed
                // becomes the largest distance to any map edge: in a map 640 by 480, a point at
                // (100, 400) gives 540 horizontally and 400 vertically, so speed is 540, and
                // lengthScale, starting at 1 and growing 20 per tick, reaches it after 27 ticks.
                int mapWidth = GameCanvas.tileMap.pixelWidth;
                int mapHeight = GameCanvas.tileMap.pixelHeight;
                int spanX = posX;
                if (posX < mapWidth - posX) {
                    spanX = mapWidth - posX;
                }
                int spanY = super.posY;
                if (super.posY < mapHeight - super.posY) {
                    spanY = mapHeight - super.posY;
                }
                speed = spanY;
                if (spanX > spanY) {
                    speed = spanX;
                }
                lengthScale = 1;
                break;
            }

            case 122:
                // Kind 122: rays around the point. startX and startY hold the centre in
                // thousandths; each burst of eight rays lasts 4 to 6 ticks, and advance repeats
                // bursts while duration allows.
                paletteIndex = variant;
                startX = posX * 1000;
                startY = super.posY * 1000;
                lifetime = MathUtils.randomRange(4, 6);
                speed = 5;
                radiusMin = 10;
                radiusMax = 20;
                spawnRays(speed, radiusMin, radiusMax, 0);
                break;
            case 123: {
                // For the first four ticks render shows tailSprite frame 0 at the spawn point and
                // advance leaves the particles still; after that the particles bounce like the
                // debris kinds.
                startTick = 4;
                tailSprite = new Animation(77);
                bodySprite = new Animation(77);
                lifetime = MathUtils.randomRange(25, 35);
                int j4 = MathUtils.randomRange(3, 7);
                for (int l7 = 0; l7 < j4; l7++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(5);
                    particle.frame = MathUtils.randomRange(1, bodySprite.frameCount);
                    particle.phase = MathUtils.nextInt(2);
                    particle.vy = -MathUtils.randomRange(6, 9);
                    particle.vx = MathUtils.randomRange(1, 3);
                    if (l7 % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    particles.add(particle);
                }
                break;
            }
            case 124: {
                // Eight pieces fly out from the point. Even indices are tailSprite pieces moving
                // along the axes at speed + 1 = 3 (right, down, left, up); odd indices are
                // bodySprite pieces on the diagonals at 2. angle is passed to draw as the
                // transform, so each piece faces its own direction.
                bodySprite = new Animation(155);
                tailSprite = new Animation(153);
                lifetime = 13;
                int l5 = bodySprite.width;
                int j6 = tailSprite.width;
                int j7 = tailSprite.height;
                speed = 2;
                for (int k4 = 0; k4 < 8; k4++) {
                    Particle particle = new Particle();
                    if (k4 == 0) {
                        particle.sprite = tailSprite;
                        particle.x = posX + (j6 / 2);
                        particle.y = super.posY - (j7 / 2);
                        particle.angle = 0;
                        particle.vx = speed + 1;
                        particle.vy = 0;
                    } else if (k4 == 1) {
                        particle.sprite = bodySprite;
                        particle.x = posX;
                        particle.y = super.posY - l5;
                        particle.angle = 0;
                        particle.vx = speed;
                        particle.vy = -speed;
                    } else if (k4 == 2) {
                        particle.sprite = tailSprite;
                        particle.x = posX - (j7 / 2);
                        particle.y = super.posY + (j6 / 2);
                        particle.angle = 4;
                        particle.vx = 0;
                        particle.vy = speed + 1;
                    } else if (k4 == 3) {
                        particle.sprite = bodySprite;
                        particle.x = posX;
                        particle.y = super.posY;
                        particle.angle = 1;
                        particle.vx = speed;
                        particle.vy = speed;
                    } else if (k4 == 4) {
                        particle.sprite = tailSprite;
                        particle.x = (posX - j6) - (j6 / 2);
                        particle.y = super.posY - (j7 / 2);
                        particle.angle = 3;
                        particle.vx = -(speed + 1);
                        particle.vy = 0;
                    } else if (k4 == 5) {
                        particle.sprite = bodySprite;
                        particle.x = posX - l5;
                        particle.y = super.posY;
                        particle.angle = 3;
                        particle.vx = -speed;
                        particle.vy = speed;
                    } else if (k4 == 6) {
                        particle.sprite = tailSprite;
                        particle.x = posX - (j7 / 2);
                        particle.y = (super.posY - j6) - (j6 / 2);
                        particle.angle = 6;
                        particle.vx = 0;
                        particle.vy = -(speed + 1);
                    } else if (k4 == 7) {
                        particle.sprite = bodySprite;
                        particle.x = posX - l5;
                        particle.y = super.posY - l5;
                        particle.angle = 2;
                        particle.vx = -speed;
                        particle.vy = -speed;
                    }
                    particles.add(particle);
                }
                break;
            }
            case 129:
            case 130: {
                // Kinds 129 and 130 burst ten particles outward at speeds of 6 to 8 that shrink
                // over time; advance removes each a few steps after its scale falls below 3, or
                // sooner when it reaches a passable tile.
                bodySprite = new Animation(138);
                if (pauseTicks == 130) {
                    bodySprite = new Animation(139);
                }
                lifetime = 40;
                startTick = bodySprite.frameCount;
                speed = 5;
                counter = 10;
                int angle = 0;
                // Angles step by 360 / counter, so the ten particles sit at 0, 36, up to 324
                // degrees. vx and vy are the cos and sin values times the particle's scale, and
                // advance recomputes them as scale shrinks.
                for (int k7 = 0; k7 < counter; k7++) {
                    int l6 = angle % 360;
                    Particle particle;
                    (particle = new Particle(posX * 1000,
                            super.posY * 1000, l6)).scale = MathUtils.randomRange(6, 8);
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    particle.life = lifetime;
                    particle.frame = frameForAngle(particle.angle);
                    particle.wait = 0;
                    bodySegments.add(particle);
                    angle = l6 + 360 / counter;
                }
                break;
            }
            case 131:
                bodySprite = new Animation(56);
                lifetime = bodySprite.frameCount << 1;
                break;
            case 132:
            case 136: {
                startTick = 4;
                bodySprite = new Animation(159);
                if (pauseTicks == 136) {
                    bodySprite = new Animation(180);
                }
                lifetime = MathUtils.randomRange(25, 35);
                int amount = MathUtils.randomRange(5, 10);
                for (int l7 = 0; l7 < amount; l7++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(5);
                    particle.frame = MathUtils.randomRange(1, bodySprite.frameCount);
                    particle.phase = MathUtils.nextInt(2);
                    particle.vy = -MathUtils.randomRange(6, 9);
                    particle.vx = MathUtils.randomRange(1, 3);
                    if (l7 % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    particles.add(particle);
                }
                break;
            }
            case 148: {
                // Kind 148 is the kind 129 burst with a random start frame per particle; render
                // cycles the frames by age.
                bodySprite = new Animation(73);
                lifetime = 40;
                startTick = bodySprite.frameCount;
                speed = 5;
                counter = 10;
                int angle2 = 0;
                for (int k4 = 0; k4 < counter; k4++) {
                    int l4 = angle2 % 360;
                    Particle particle;
                    (particle = new Particle(posX * 1000, super.posY * 1000, l4)).scale = MathUtils.randomRange(6, 8);
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    particle.life = lifetime;
                    particle.frame = MathUtils.nextInt(bodySprite.frameCount - 1);
                    particle.wait = 0;
                    bodySegments.add(particle);
                    angle2 = l4 + 360 / counter;
                }
                break;
            }
            case 133:
            case 134:
                if (pauseTicks == 133) {
                    bodySprite = new Animation(143);
                } else if (pauseTicks == 134) {
                    bodySprite = new Animation(150);
                }
                lifetime = bodySprite.frameCount << 1;
                break;
            case 135: {
                bodySprite = new Animation(138);
                lifetime = 40;
                startTick = bodySprite.frameCount;
                speed = 5;
                counter = 5;
                // Kind 135 fans five particles 15 degrees apart toward the facing side: facing 0
                // gives 180, 195, 210, 225, 240; any other facing gives 359, 344, 329, 314, 299.
                int angle3 = 359;
                if (facingDir == 0) {
                    angle3 = 180;
                }
                for (int k5 = 0; k5 < counter; k5++) {
                    int i5 = angle3 % 360;
                    Particle particle;
                    (particle = new Particle(posX * 1000, super.posY * 1000, i5)).scale = 5;
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    particle.life = lifetime;
                    particle.frame = frameForAngle(particle.angle);
                    particle.wait = 0;
                    bodySegments.add(particle);
                    if (facingDir == 0) {
                        angle3 += 15;
                    } else {
                        angle3 -= 15;
                    }
                }
                break;
            }
            case 138:
            case 139:
                // projectileSprite returns 138 or 139, so these are the splashes other kinds spawn
                // where a particle lands on a type-3 tile; they sit 3 pixels lower and last 8
                // ticks.
                super.posY += 3;
                bodySprite = new Animation(171);
                if (pauseTicks == 139) {
                    bodySprite = new Animation(172);
                }
                lifetime = 8;
                break;
            case 141:
                // Kind 141: bolts that converge on the point. It starts 10 pixels higher when
                // built on a mob, lives 50 to 100 ticks per burst, and passes speed 2 with equal
                // radii, which spawnBeams widens to 10 and 11.
                if (targetEntity != null) {
                    super.posY -= 10;
                }
                paletteIndex = variant;
                startX = posX * 1000;
                startY = super.posY * 1000;
                lifetime = MathUtils.randomRange(50, 100);
                speed = 2;
                radiusMin = 10;
                radiusMax = 10;

                // Doubled bolts draw bodySprite and the others flagSprite, so paletteIndex 3 to 5
                // mixes two sprites in one burst; above 5 both stay null and drawBolts skips every
                // bolt.
                if (paletteIndex == 0) {
                    bodySprite = new Animation(181);
                    flagSprite = new Animation(181);
                }
                if (paletteIndex == 1) {
                    bodySprite = new Animation(182);
                    flagSprite = new Animation(182);
                }
                if (paletteIndex == 2) {
                    bodySprite = new Animation(183);
                    flagSprite = new Animation(183);
                }
                if (paletteIndex == 3) {
                    bodySprite = new Animation(181);
                    flagSprite = new Animation(182);
                }
                if (paletteIndex == 4) {
                    bodySprite = new Animation(181);
                    flagSprite = new Animation(183);
                }
                if (paletteIndex == 5) {
                    bodySprite = new Animation(182);
                    flagSprite = new Animation(183);
                }

                spawnBeams(speed, radiusMin, radiusMax);
                break;
            case 137:
                // Kind 137 shares kind 33's advance path: ten particles at tick 0, 36 degrees
                // apart, slowing from speed 3 toward 1. Its lifetime covers three passes of the
                // frames plus the start delay.
                bodySprite = new Animation(52);
                startTick = 4;
                lifetime = 3 * bodySprite.frameCount + startTick;
                speed = 3;
                counter = 10;
                break;
            case 145:
                // Kind 145 only launches effect 23 and a linked effect 34 lasting 300 ms at its
                // position; it sets no sprite of its own.
                Effects.addEffect(23, posX, super.posY, 0, 0);
                Effects.addLinkedEffect(34, posX, super.posY, null, 0, 300);
                break;
            case 146:
                bodySprite = new Animation(28);
                // tick starts at 5 instead of -1, skipping the opening of the animation. With
                // render's tick / 3 and 5 frames, lifetime is 12, and the last tick drawn, 12,
                // shows frame 4.
                tick = 5;
                lifetime = (bodySprite.frameCount - 1) * 3;
                break;
            case 147:
                // Kind 147 is a countdown banner: startTime becomes a deadline duration seconds
                // ahead. render prints the seconds left, and once they reach 0 advance slides the
                // two images apart and back before handing over to effect 204.
                defaultImage = Images.get(35);
                headFrame = Images.get(41);
                startTime = GameCanvas.frameTimeMillis + (duration * 1000);
                offsetX = 0;
                isStopped = true;
                speed = 5;
                break;
            case 154:
                if (pauseTicks == 154) {
                    bodySprite = new Animation(197);
                }
                // Kind 154 rises above currentTarget's head. velY 7 is spent one step at a time,
                // so lift becomes 6, 11, 15, 18, 20 and then 21 after six ticks; offsetX then
                // counts 50 ticks before the effect ends.
                lifetime = 50;
                lift = 0;
                speed = 10;
                offsetX = 0;
                velY = 7;
                break;
            case 155:
                // Kind 155: a burst of coloured sparks falling under gravity; its lifetime is set
                // inside spawnSparks.
                spawnSparks();
                break;
            case 156:
                // Kind 156 is kind 122 with sprite rays. Passing kindRange 10 gives each ray a
                // kind from 0 to 9, which drawSparks turns into a body sprite, a tail sprite or a
                // line; the sprites are assigned after spawnRays, which does not read them.
                paletteIndex = variant;
                startX = posX * 1000;
                startY = super.posY * 1000;
                lifetime = MathUtils.randomRange(4, 6);
                speed = 5;
                radiusMin = 10;
                radiusMax = 20;
                spawnRays(speed, radiusMin, radiusMax, 10);
                bodySprite = new Animation(26);
                tailSprite = new Animation(27);
                break;
            case 157:
                // Kind 157 drifts upward for 20 to 50 ticks on frame 0, then plays its animation
                // once. offsetX holds the number of extra ticks that pass needs, two per frame.
                bodySprite = new Animation(198);
                lifetime = MathUtils.randomRange(20, 50);
                offsetX = 2 * bodySprite.frameCount;
                startTick = 0;
                break;
            case 200:
                // Kind 200 hops a letter sprite from 10 pixels left of the target toward 10 pixels
                // right. lastTargetX is the end point, and render stops drawing once the sprite
                // reaches it.
                bodySprite = Hud.letterSprite;
                posX = targetEntity.posX - 10;
                lastTargetX = targetEntity.posX + 10;
                super.posY = targetEntity.posY - 10;
                lift = 0;
                travelX = 0;
                isStopped = true;
                startTick = 0;
                speed = 5;
                break;
            case 201:
                // Kinds 201 to 203 drop a banner from the top of the view, pinned to the camera's
                // right edge, until its y reaches a third of the display height plus 10.
                bodySprite = new Animation(201);
                lifetime = 80;
                lastTargetY = Display.height / 3 + 10;
                velY = 10;
                startY = 0;
                break;
            case 202:
                bodySprite = new Animation(202);
                lifetime = 80;
                lastTargetY = Display.height / 3 + 10;
                velY = 10;
                startY = 0;
                break;
            case 203:
                bodySprite = new Animation(203);
                lifetime = 80;
                lastTargetY = Display.height / 3 + 10;
                velY = 10;
                startY = 0;
                break;
            case 204:
                // Kind 204 drops like 201, sits for 20 ticks, then flies back up and ends once it
                // is above the top.
                bodySprite = new Animation(204);
                lifetime = 200;
                lastTargetY = Display.height / 3 + 10;
                velY = 10;
                startY = 0;
                isStopped = false;
                jumpTicks = 0;
                break;
            case 205:
                // Kind 205: rising drops built by spawnDrops; advance removes each once it passes
                // centerY.
                spawnDrops();
                break;
            case 208:
                // Kind 208: a fountain of 30 coloured particles built by spawnRain, falling under
                // gravity for 12 ticks.
                spawnRain();
                break;
            default:
                break;
        }
        // effects tied to a mob that is neither the player, on screen nor always shown are dropped at once
        int visible = 1;
        Mob linked;
        // The target is looked up again by mobId and mobType, and the mob's box for the view test
        // is centred on posX and reaches height pixels above posY. The test only runs when
        // Effects.player exists and the found mob is not the player.
        if (targetEntity != null && (linked = Effects.findObjectByIdAndType(targetEntity.mobId, targetEntity.mobType)) != null && Effects.player != null
                && linked != Effects.player
                && !Effects.isInView(linked.posX - linked.width / 2, linked.posY - linked.height, linked.width, linked.height)
                && !linked.alwaysShown) {
            visible = 0;
        }
        if (visible == 0) {
            isWaiting = true;
        }
    }

    /**
     * Draws nothing unless isWaiting is false and tick is at least 0. Tick-based kinds derive the
     * frame from tick, table kinds draw imageIndex, and particle kinds walk their lists; each
     * branch reads only what setup and advance prepared for that kind.
     */
    public final void render(Canvas2 q) {
        Canvas2 canvas = q;
        try {
            if (!isWaiting && tick >= 0) {
                switch (pauseTicks) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 150:
                        if (bodySprite != null) {
                            // tick / 2 wrapped by frameCount pairs with lifetime = frameCount * 2
                            // from setup, so the animation plays exactly once.
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 5:
                    case 207:
                        if (bodySprite != null) {
                            // Kinds 5 and 207 drift one pixel per tick toward the facing side and
                            // rise half a pixel per tick: at tick 10 a facing-0 effect is 10
                            // pixels right of and 5 above its start.
                            int x = posX;
                            if (facingDir == 0) {
                                x += tick;
                            } else {
                                x -= tick;
                            }
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, x, super.posY - (tick / 2), facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 6:
                    case 7:
                    case 8:
                        if (bodySprite != null) {
                            // Table kinds draw imageIndex, which advance took from frames[tick];
                            // the draw runs before the first advance of a tick-0 effect with
                            // imageIndex at its inherited value.
                            bodySprite.draw(imageIndex, posX, super.posY, facingDir, 33, canvas);
                            return;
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
                        if (bodySprite != null) {
                            bodySprite.draw(imageIndex, posX, super.posY, facingDir, 0, canvas);
                            return;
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
                        if (bodySprite != null) {
                            bodySprite.draw(tick % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;

                    case 19:
                    case 20:
                    case 56:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 21:
                    case 23:
                    case 93:
                        if (bodySprite != null) {
                            bodySprite.draw(imageIndex, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 27:
                        // Kind 27: a particle whose wait reads exactly 0 triggers effect 1 at its
                        // position on every render of that tick, and only particles whose wait has
                        // passed below 0 are drawn.
                        for (int l = 0; l < particles.size(); l++) {
                            Particle particle = (Particle) particles.get(l);
                            // Because advance runs before the first render, at tick t a particle's
                            // wait is its start value minus t + 1; a start value of 4 reads 0 at
                            // tick 3, which adds effect 1, and -1 from tick 4, when the particle
                            // begins to draw.
                            if (particle.wait == 0) {
                                Effects.addEffect(1, particle.x, particle.y, 0, 0);
                            }
                            if (particle.wait < 0) {
                                drawSprite(canvas, bodySprite, particle.frame, particle.x, particle.y);
                            }
                        }
                        return;
                    case 28:
                    case 40:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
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
                        // Particle kinds drawn in whole pixels with one sprite, each particle
                        // showing its own frame.
                        for (int l = 0; l < particles.size(); l++) {
                            Particle particle = (Particle) particles.get(l);
                            if (bodySprite != null) {
                                bodySprite.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
                            }
                        }
                        return;

                    case 33:
                        for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                            Particle particle = (Particle) bodySegments.get(i2);
                            if (bodySprite != null) {
                                // A kind 33 particle shows frame 0 while its age is at most
                                // startTick and then cycles its frames at half speed.
                                if (particle.age <= startTick) {
                                    bodySprite.draw(0, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                                } else {
                                    bodySprite.draw(particle.age / 2 % bodySprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                                }
                            }
                        }
                        return;
                    case 34:
                    case 137:
                        for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                            Particle particle = (Particle) bodySegments.get(i2);
                            if (bodySprite != null) {
                                // Kinds 34 and 137 show frame 0 until a particle's age passes
                                // startTick, then the particle's own frame, which kind 34's
                                // advance keeps changing.
                                if (particle.age <= startTick) {
                                    bodySprite.draw(0, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                                } else {
                                    bodySprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                                }
                            }
                        }
                        return;
                    case 36:
                    case 63:
                        // Kinds 36 and 63 stay hidden until tick exceeds startTick (11 or 10),
                        // while their frame table already runs.
                        if (bodySprite != null && tick > startTick) {
                            bodySprite.draw(imageIndex, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;

                    case 37:
                    case 38:
                    case 46:
                    case 48:
                    case 59:
                    case 88:
                        if (bodySprite != null) {
                            bodySprite.draw(imageIndex, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 39:
                    case 45:
                        for (int l = 0; l < particles.size(); l++) {
                            Particle particle = (Particle) particles.get(l);
                            if (bodySprite != null) {
                                bodySprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                        return;
                    case 43:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (bodySprite != null) {
                                bodySprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            }
                        }
                        return;

                    case 44:
                        for (int j2 = 0; j2 < particles.size(); j2++) {
                            Particle particle = (Particle) particles.get(j2);
                            if (bodySprite != null) {
                                bodySprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                        return;
                    case 47:
                    case 149:
                        if (bodySprite != null) {
                            // The frame is tick / 2 with no wrap, and the sprite is placed by
                            // subtracting half its width and its full height from the point.
                            bodySprite.draw(tick / 2, posX - bodySprite.width / 2, super.posY - bodySprite.height, facingDir, 0, canvas);
                            return;
                        }
                        return;
                    case 49:
                        if (bodySprite != null && tick > startTick) {
                            bodySprite.draw(imageIndex, posX, super.posY, facingDir, 0, canvas);
                            return;
                        }
                        return;

                    case 51:
                        if (tick < lifetime) {
                            // Kind 51 covers the whole view from the camera corner for each tick
                            // below its lifetime of 2.
                            canvas.fillRectColor(GameScreen2.camera.x, GameScreen2.camera.y, Display.width, Display.height, 16777215);
                            return;
                        }
                        return;
                    case 52:
                    case 53:
                    case 89:
                        if (bodySprite != null) {
                            bodySprite.draw(imageIndex, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;

                    case 54:
                        if (bodySprite != null) {
                            // Tiles the sprite in a row from the camera's left edge; the count,
                            // (camera.x + width) / spriteWidth + 1, grows with camera.x, so the
                            // row always reaches the right edge of the view.
                            for (int k2 = 0; k2 < (GameScreen2.camera.x + Display.width) / bodySprite.width + 1; k2++) {
                                bodySprite.draw(tick / 2 % bodySprite.frameCount, GameScreen2.camera.x + (bodySprite.width * k2), super.posY, facingDir, 3, canvas);
                            }
                            return;
                        }
                        return;
                    case 55:
                        // Kind 55 stacks two frames of one animation: bodySprite at imageIndex and
                        // tailSprite three frames further on.
                        int i12 = imageIndex;
                        int j12 = imageIndex + 3;
                        if (bodySprite != null && tailSprite != null) {
                            bodySprite.draw(i12, posX, super.posY, 0, 3, canvas);
                            tailSprite.draw(j12, posX, super.posY, 0, 3, canvas);
                            return;
                        }
                        return;

                    case 60:
                    case 62:
                        if (bodySprite != null) {
                            bodySprite.draw(imageIndex, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;

                    case 61:
                        // Kind 61 draws in three phases: during ticks 0 to 6 (below startTick - 3)
                        // frame 0 on every other frame counter; then frames 1 and 2 swapping every
                        // four frames; in the last 300 ms frame 0 blinking again.
                        if (tick < startTick - 3) {
                            if (GameCanvas.frameCounter % 2 == 0) {
                                bodySprite.draw(0, posX, super.posY, 0, drawOffsetY, canvas);
                                return;
                            }
                            return;
                        }
                        if (GameCanvas.frameTimeMillis - startTime < lifetime - 300) {
                            bodySprite.draw(GameCanvas.frameCounter / 4 % 2 == 0 ? 1 : 2, posX, super.posY, 0, drawOffsetY, canvas);
                            return;
                        }
                        if (GameCanvas.frameCounter % 2 == 0) {
                            bodySprite.draw(0, posX, super.posY, 0, drawOffsetY, canvas);
                            return;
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
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (bodySprite != null) {
                                bodySprite.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
                            }
                        }
                        return;

                    case 90:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (bodySprite != null) {
                                bodySprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                        return;

                    case 91:
                        // Kind 91 draws a column from the point up to y 0, one copy per sprite
                        // width, using transform 5 and the swapped width and height offsets; the
                        // column is hidden while active is false.
                        if (bodySprite != null && active) {
                            for (int i3 = 0; i3 < (super.posY / bodySprite.width) + 1; i3++) {
                                bodySprite.draw(imageIndex, posX - (bodySprite.height / 2), (super.posY - (bodySprite.width)) - (bodySprite.width * i3), 5, 0, canvas);
                            }
                            return;
                        }
                        return;

                    case 92:
                        if (bodySprite != null) {
                            for (int i3 = 0; i3 < (super.posY / bodySprite.width) + 1; i3++) {
                                bodySprite.draw(imageIndex, posX - (bodySprite.height / 2), (super.posY - (bodySprite.width)) - (bodySprite.width * i3), 5, 0, canvas);
                            }
                            return;
                        }
                        return;

                    case 95:
                        for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                            Particle particle = (Particle) bodySegments.get(i2);
                            if (bodySprite != null) {
                                bodySprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            }

                            if (particle.lit) {
                                canvas.setColor(0xFFF2F2F4);
                                canvas.drawLine(particle.x / 1000, particle.y / 1000, (particle.x + MathUtils.cos(particle.angle) * 20) / 1000, (particle.y + MathUtils.sin(particle.angle) * 20) / 1000);
                                canvas.drawLine(particle.x / 1000, particle.y / 1000 + 1, (particle.x + MathUtils.cos(particle.angle) * 20) / 1000, (particle.y + MathUtils.sin(particle.angle) * 20) / 1000 + 1);
                            }
                        }
                        return;

                    case 96:
                    case 98:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (bodySprite != null) {
                                bodySprite.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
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
                        if (bodySprite != null) {
                            bodySprite.draw(imageIndex, posX, super.posY, turnDir, 33, canvas);
                            return;
                        }
                        return;
                    case 100:
                        // Kind 100 repeats the sprite in a row: for turnDir 0 rightward across the
                        // map width, otherwise leftward for as many widths as fit in posY. With a
                        // sprite 20 wide and a 400-pixel map, turnDir 0 draws 21 copies.
                        for (int i2 = 0; i2 < (turnDir == 0 ? GameCanvas.tileMap.pixelWidth : super.posY) / bodySprite.width + 1; i2++) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX + (turnDir == 0 ? (bodySprite.width * i2 + (bodySprite.width / 2)) : (-(bodySprite.width * i2) - (bodySprite.width / 2))), super.posY, turnDir, 33, canvas);
                        }
                        return;
                    case 104:
                        if (bodySprite != null) {
                            bodySprite.draw(imageIndex, posX, super.posY, turnDir, 33, canvas);
                            return;
                        }
                        return;
                    case 106:
                        if (bodySprite != null) {
                            bodySprite.draw(0, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;

                    case 107:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            // Kind 107 draws frame 3 for every particle and, unlike most branches,
                            // does not test bodySprite for null first.
                            bodySprite.draw(3, particle.x, particle.y, facingDir, 33, canvas);
                        }
                        return;

                    case 108:
                        if (bodySprite != null) {
                            // Kind 108 draws a column of frame 0 upward from the point to y 0,
                            // then its tailSprite at the base with frame tick / 2.
                            for (int i2 = 0; i2 < super.posY / bodySprite.height + 1; i2++) {
                                bodySprite.draw(0, posX, (super.posY - (bodySprite.height / 2)) - (bodySprite.height * i2), 0, 3, canvas);
                            }
                        }
                        if (tailSprite != null) {
                            tailSprite.draw(tick / 2, posX, super.posY, 0, 33, canvas);
                            return;
                        }
                        return;
                    case 109:
                    case 110:
                    case 111:
                    case 112:
                        // The popup moves up as tick grows: y is posY - (tick - lifetime / 2), so
                        // with lifetime 16 it starts 8 below the point at tick 0 and ends 7 above
                        // at tick 15.
                        bodySprite.draw(tick % bodySprite.frameCount, posX, super.posY - (tick - lifetime / 2), 0, 3, canvas);
                        // The number is drawn lift pixels above the point, and advance raises lift
                        // by 2 on even frame counts while lift is below speed.
                        if (variant > 0) {
                            Font.defaultFont.drawString(canvas, new StringBuffer().append(variant).toString(), posX, super.posY - lift, 2);
                            return;
                        }
                        return;

                    case 113:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 114:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;
                    case 115:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;
                    case 121:
                        canvas.setColor(0xFFF2F2F4);
                        // Kind 121 fills a square centred on the point with half-side lengthScale;
                        // advance grows it by 20 a tick.
                        canvas.fillRect(posX - lengthScale, super.posY - lengthScale, lengthScale << 1, lengthScale << 1);
                        return;

                    case 122:
                        drawBeams(canvas);
                        return;

                    case 116:
                        if (bodySprite != null) {
                            int z = 1;
                            // Kind 116 reads frames[1] while tick is below startTick and
                            // frames[tick - startTick] after; with startTick 0 that is
                            // frames[tick], which advance keeps below 30.
                            if (tick >= startTick) {
                                z = tick - startTick;
                            }
                            bodySprite.draw(frames[z], posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;

                    case 118:
                    case 119:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 3 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;

                    case 120:
                        return;

                    case 125:
                    case 127:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 126:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;

                    case 123:
                        // Kinds 123, 132 and 136 show their particles only from startTick on, and
                        // before that a single tailSprite frame at the spawn point.
                        if (tick >= startTick) {
                            for (int i2 = 0; i2 < particles.size(); i2++) {
                                Particle particle = (Particle) particles.get(i2);
                                if (bodySprite != null) {
                                    bodySprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                                }
                            }
                        }
                        if (tick < startTick) {
                            if (tailSprite != null) {
                                tailSprite.draw(0, posX, super.posY, 0, 3, canvas);
                                return;
                            }
                        }
                        return;
                    case 124:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            // Each kind 124 piece carries its own sprite, and its angle is passed
                            // as the transform.
                            if (particle.sprite != null) {
                                particle.sprite.draw(particle.frame, particle.x, particle.y, particle.angle, 0, canvas);
                            }
                        }
                        return;

                    case 128:
                        if (bodySprite != null) {
                            // Kind 128 draws a column from the point up to the camera's top edge:
                            // (posY - camera.y) / width + 1 copies, using transform 5 and swapped
                            // offsets as kind 91 does.
                            int b = super.posY - GameScreen2.camera.y;
                            int a1 = (b / bodySprite.width) + 1;

                            for (int i1 = 0; i1 < a1; i1++) {
                                bodySprite.draw(tick / 2, posX - (bodySprite.height / 2), (super.posY - (bodySprite.width)) - (bodySprite.width * i1), 5, 0, canvas);
                            }
                            return;
                        }
                        return;
                    case 138:
                    case 139:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;
                    case 129:
                    case 130:
                        for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                            Particle particle = (Particle) bodySegments.get(i2);
                            if (bodySprite != null) {
                                // The frame comes from the inherited frameStep and frameStride
                                // tables indexed by particle.frame, set by frameForAngle in setup;
                                // wait * 3 moves to later frames as the particle fades.
                                bodySprite.draw(frameStep[particle.frame] + (particle.wait * 3), particle.x / 1000, particle.y / 1000, frameStride[particle.frame], 3, canvas);
                            }
                        }
                        return;

                    case 135:
                        for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                            Particle particle = (Particle) bodySegments.get(i2);
                            if (bodySprite != null) {
                                bodySprite.draw(frameStep[particle.frame] + (particle.wait * 3), particle.x / 1000, particle.y / 1000, frameStride[particle.frame], 3, canvas);
                            }
                        }
                        return;

                    case 131:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 132:
                    case 136:
                        if (tick >= startTick) {
                            for (int i2 = 0; i2 < particles.size(); i2++) {
                                Particle particle = (Particle) particles.get(i2);
                                if (bodySprite != null) {
                                    bodySprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                                }
                            }
                        }
                        if (tick < startTick) {
                            if (tailSprite != null) {
                                tailSprite.draw(0, posX, super.posY, 0, 3, canvas);
                                return;
                            }
                        }
                        return;

                    case 133:
                    case 134:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;
                    case 140:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 3 % bodySprite.frameCount, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;
                    case 141:
                        drawBolts(canvas);
                        return;
                    case 146:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 3 % bodySprite.frameCount, posX, super.posY, facingDir, 3, canvas);
                            return;
                        }
                        return;
                    case 147:
                        // Kind 147 draws a bordered box, and the remaining whole seconds until
                        // startTime while any remain.
                        Hud.drawFancyBorder(canvas, posX - 25, super.posY - 5, 50, 30, 0, 0, 0);
                        long time;
                        if ((time = (startTime - GameCanvas.frameTimeMillis) / 1000L) > 0L) {
                            Font.defaultFont.drawString(canvas, new StringBuffer().append(time).toString(), posX, super.posY + 3, 2);
                            return;
                        }
                        // After the countdown, the two images are drawn offsetX to the left and
                        // right of a point 10 left of centre, so they slide apart as offsetX
                        // grows.
                        int x = posX - 10;
                        CharData.draw(canvas, defaultImage, x - offsetX, super.posY, 0, 0);
                        CharData.draw(canvas, headFrame, x + offsetX, super.posY, 1, 0);
                        return;
                    case 148:
                        for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                            Particle particle = (Particle) bodySegments.get(i2);
                            if (bodySprite != null) {
                                bodySprite.draw((particle.frame + particle.age) / 2 % bodySprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            }
                        }
                        return;
                    case 151:
                    case 152:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;
                    case 154:
                        // Kind 154 draws lift pixels above the point with one frame per tick.
                        bodySprite.draw(tick % bodySprite.frameCount, posX, super.posY - lift, 0, 3, canvas);
                        return;
                    case 155:
                        drawParticles(canvas);
                        return;
                    case 156:
                        drawSparks(canvas);
                        return;
                    case 157:
                        bodySprite.draw(imageIndex, posX, super.posY, 0, 3, canvas);
                        return;
                    case 200:
                        // Kind 200 draws the frame stored in startTick at the hop position, only
                        // while it has not reached lastTargetX.
                        if (posX + travelX < lastTargetX) {
                            bodySprite.draw(startTick, posX + travelX, super.posY + lift, 0, 33, canvas);
                        }
                        return;
                    case 201:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, 0, 33, canvas);
                        }
                        return;
                    case 202:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, 0, 33, canvas);
                        }
                        return;
                    case 203:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, 0, 33, canvas);
                        }
                        return;
                    case 204:
                        if (bodySprite != null) {
                            bodySprite.draw(tick / 2 % bodySprite.frameCount, posX, super.posY, 0, 33, canvas);
                        }
                        return;
                    case 205:
                        drawDrops(canvas);
                        return;
                    case 208:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (particle.sprite != null) {
                                // Kind 208 particles start on a random frame and advance one frame
                                // every two steps of age.
                                particle.sprite.draw((particle.frame + (particle.age / 2)) % particle.sprite.frameCount,
                                        particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                        return;
                    case 206:
                        if (bodySprite != null) {
                            // Four ticks per frame, matching lifetime = frameCount << 2 from
                            // setup.
                            bodySprite.draw(tick / 4 % bodySprite.frameCount, posX, super.posY, facingDir, 33, canvas);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception _ex) {
            // An exception from any draw call ends this frame's drawing for the effect without
            // reaching the caller.
            return;
        }
    }

    /**
     * Advances the effect one step. tick is raised first, so an effect built with tick -1 reads 0
     * on its first call and tick == 0 branches run exactly once. Each branch moves its sprite or
     * particles and sets isWaiting once the effect is finished; kinds with no branch change
     * nothing but tick.
     */
    public final void advance() {
        tick++;
        switch (pauseTicks) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                // With lifetime frameCount * 2, the last tick drawn is lifetime - 1; for 6 frames
                // that is tick 11, and tick 12 retires the effect.
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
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
                // Fixed-lifetime kinds: with lifetime 4, ticks 0 to 3 are drawn and tick 4 retires
                // the effect.
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 36:
            case 63:
                // The table runs one entry per tick; the effect then re-pins itself to the
                // target's x and its y plus heightOffset, so it follows the mob through the
                // attack.
                if (tick > frames.length - 1) {
                    isWaiting = true;
                    return;
                } else {
                    imageIndex = frames[tick];
                }
                if (targetEntity != null) {
                    int i = facingDir;
                    posX = targetEntity.posX;
                    super.posY = targetEntity.posY + ((Mob) targetEntity).heightOffset;
                }
                return;

            case 9:
            case 10:
            case 25:
            case 50:
            case 60:
            case 62:
                // Retiring does not return here, so the kind 60 tick-0 launch below still runs;
                // placeAt only moves the effect while the table lasts.
                if (tick > frames.length - 1) {
                    isWaiting = true;
                } else {
                    imageIndex = frames[tick];
                    placeAt(targetEntity);
                }
                // Kind 60 starts the one-tick white flash (effect 51) on its target on its first
                // tick only.
                if (tick == 0 && pauseTicks == 60) {
                    Effects.addTargetEffect(51, targetEntity, 0, facingDir);
                }
                return;

            case 11:
            case 12:
            case 24:
                if (tick > frames.length - 1) {
                    isWaiting = true;
                    return;
                }
                imageIndex = frames[tick];
                if (targetEntity != null) {
                    // Kinds 11 and 12 sit 14 pixels toward the front for facing 0 or 15 pixels for
                    // other facings, and 8 above the target's anchor after subtracting lift; kind
                    // 24 then overrides this with no x shift and 7 above.
                    if (facingDir == 0) {
                        posX = targetEntity.posX - travelX + 14;
                        super.posY = targetEntity.posY + ((Mob) targetEntity).heightOffset - lift - 8;
                    } else {
                        posX = targetEntity.posX - travelX - 15;
                        super.posY = targetEntity.posY + ((Mob) targetEntity).heightOffset - lift - 8;
                    }
                    if (pauseTicks == 24) {
                        posX = targetEntity.posX - travelX;
                        super.posY = targetEntity.posY + ((Mob) targetEntity).heightOffset - lift - 7;
                    }
                }
                return;

            case 21:
            case 23:
            case 55:
            case 92:
            case 93:
                // Table kinds that stay where they were created: the frame changes but the
                // position does not.
                if (tick > frames.length - 1) {
                    isWaiting = true;
                    return;
                } else {
                    imageIndex = frames[tick];
                    return;
                }

            case 27:
                // Kind 27 homing: each particle moves toward homeX and homeY, snapping onto the
                // home point on an axis once the remaining gap is smaller than its step.
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    // Particles only move once tick reaches startTick (18); before that only their
                    // wait counters run down.
                    if (tick >= startTick) {
                        particle.update();
                        if (MathUtils.abs(particle.x - particle.homeX) < MathUtils.abs(particle.vx)) {
                            particle.x = particle.homeX;
                            particle.vx = 0;
                        } else {
                            particle.x += particle.vx;
                        }
                        if (MathUtils.abs(particle.y - particle.homeY) < MathUtils.abs(particle.vy)) {
                            particle.y = particle.homeY;
                            particle.vy = 0;
                        } else {
                            particle.y += particle.vy;
                        }
                        // Within 15 pixels on both axes a particle stops and is pinned to the
                        // middle of currentTarget (its x, and half its height above its y), then
                        // counts 15 more steps in life before it is removed.
                        if (MathUtils.abs(particle.x - particle.homeX) < MathUtils.abs(15) && MathUtils.abs(particle.y - particle.homeY) < MathUtils.abs(15)) {
                            particle.vx = 0;
                            particle.vy = 0;
                            if (currentTarget != null) {
                                particle.x = particle.homeX = currentTarget.posX;
                                particle.y = particle.homeY = currentTarget.posY - currentTarget.height / 2;
                            }

                            particle.life++;
                            if (particle.life > 15) {
                                particles.remove(particle);
                                i--;
                            }
                            // The effect ends as soon as the last particle has been absorbed, even
                            // before tick passes lifetime.
                            if (particles.size() <= 0) {
                                isWaiting = true;
                            }
                        }
                    } else {
                        // wait stops at -1, which render treats as visible, so every particle
                        // draws once its delay is over.
                        particle.wait--;
                        if (particle.wait < 0) {
                            particle.wait = -1;
                        }
                    }
                }

                // Reached only when no earlier branch has retired the effect; with lifetime 60 the
                // last tick is 60 and tick 61 retires it.
                if (tick > lifetime) {
                    isWaiting = true;
                    return;
                }
                break;

            case 29:
            case 30:
            case 117:
                // Debris physics, shared in the same form by several kinds: gravity, splash on
                // type-3 tiles, bounce off passable tiles, side reflections, and removal once life
                // is spent.
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i)).update();
                    // Gravity: vy grows by one each step, so a particle thrown at -8 rises for
                    // eight steps and then falls.
                    particle.vy++;
                    // A particle over a type-3 tile spawns the splash effect from projectileSprite
                    // (138 or 139) and is removed; the loop index steps back so the next particle
                    // is not skipped.
                    if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                        Effects.addEffect(projectileSprite(), particle.x, particle.y, 0, facingDir);
                        particles.removeAt(i);
                        i--;
                    }
                    // Falling onto a spot that tests passable halves vy and reverses it; a result
                    // of 3 or less stops the bounce, and y is snapped to the tile boundary. A
                    // particle falling at 9 comes back at -4, and on the next landing stops.
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        if (MathUtils.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }

                    // A passable test half a sprite to the left or right of the particle, at mid
                    // height, reverses vx; when both sides test true, the two flips cancel.
                    if (GameCanvas.tileMap.isPassableAt(particle.x - bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x + bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }
                    // A particle past its life is removed only while it rests on a passable spot,
                    // so debris still in the air finishes its fall first.
                    if (particle.age >= particle.life) {
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                            particles.removeAt(i);
                            i--;
                        }
                    }
                }
                // The effect ends when the last particle has gone, not at lifetime.
                if (particles.size() == 0) {
                    isWaiting = true;
                    return;
                }
                break;
            case 31:
            case 32:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i)).update();

                    // Particles rising past centerY, 50 pixels above the spawn point, are removed.
                    if (particle.y < centerY) {
                        particles.removeAt(i);
                        i--;
                    }
                    // On the final tick, particles over type-3 tiles leave a splash effect; the
                    // particle itself stays until the effect is retired just below.
                    if (tick == lifetime) {
                        if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                            Effects.addEffect(projectileSprite(), particle.x, particle.y, 0, facingDir);
                        }
                    }
                }

                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;

            case 33:
            case 137:
                // Once tick passes startTick - 2 speed drops by one per tick, never below 1; kind
                // 33 starts at 1 and stays there, kind 137 slows from 3 to 1 in two ticks.
                if (tick > startTick - 2) {
                    speed--;
                    if (speed <= 0) {
                        speed = 1;
                    }
                }

                for (int i = 0; i < bodySegments.size(); i++) {
                    Particle particle;
                    // Particles old enough to have passed startTick - 2 get their velocity
                    // recomputed from angle and the current speed.
                    if ((particle = (Particle) bodySegments.get(i)).age >= startTick - 2) {
                        particle.vx = MathUtils.cos(particle.angle) * speed;
                        particle.vy = MathUtils.sin(particle.angle) * speed;
                    }
                    particle.update();

                    if (particle.age >= particle.life) {
                        bodySegments.remove(particle);
                        i--;
                    }
                }

                // Spawns counter particles at the centre, 360 / counter degrees apart: three at 0,
                // 120 and 240 for kind 33, ten 36 apart for kind 137. Each lives lifetime steps
                // and starts on a random frame.
                if (tick == 0) {
                    int angle = 0;
                    for (int l = 0; l < counter; l++) {
                        int l1 = angle % 360;
                        Particle particle = new Particle(posX * 1000, super.posY * 1000, l1);
                        Particle particle2 = particle;
                        particle.vx = MathUtils.cos(particle.angle) * speed;
                        particle2.vy = MathUtils.sin(particle2.angle) * speed;
                        particle2.life = lifetime;
                        particle2.frame = MathUtils.nextInt(bodySprite.frameCount);
                        bodySegments.add(particle2);
                        angle = l1 + 360 / counter;
                    }
                }

                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;

            case 34:
                // Kind 34 slows by one per tick after startTick - 2 and stops at 0; from speed 5
                // that takes five ticks.
                if (tick > startTick - 2) {
                    speed--;
                    if (speed < 0) {
                        speed = 0;
                    }
                }

                for (int i = 0; i < bodySegments.size(); i++) {
                    Particle particle;
                    // Once speed is 0 the velocity is no longer recomputed from angle, leaving the
                    // sway set below in charge.
                    if ((particle = (Particle) bodySegments.get(i)).age >= startTick - 2 && speed != 0) {
                        particle.vx = MathUtils.cos(particle.angle) * speed;
                        particle.vy = MathUtils.sin(particle.angle) * speed;
                    }
                    particle.update();

                    if (particle.age >= particle.life) {
                        bodySegments.remove(particle);
                        i--;
                    }
                    if (speed != 0) {
                        particle.frame = particle.age % bodySprite.frameCount;
                    } else {
                        // While moving, a particle's frame follows its age; once stopped, it
                        // cycles through frames 2, 3, 4 and 5 every fourth step of age, and any
                        // other frame jumps to 2.
                        if (particle.age % 4 == 0) {
                            particle.frame = particle.frame == 2 ? 3 : particle.frame == 3 ? 4 : particle.frame == 4 ? 5 : 2;
                        }
                    }
                    if (speed == 0) {
                        // Once stopped, vx flips each step between twice and minus twice the
                        // angle's cos value, so the particle sways in place with no vertical
                        // motion.
                        particle.vx = particle.vx == MathUtils.cos(particle.angle) << 1 ? -MathUtils.cos(particle.angle) << 1 : MathUtils.cos(particle.angle) << 1;
                        particle.vy = 0;
                    }
                }

                if (tick == 0) {
                    int angle = 0;
                    for (int l = 0; l < counter; l++) {
                        int l2 = angle % 360;
                        Particle particle = new Particle(posX * 1000, super.posY * 1000, l2);
                        Particle particle2 = particle;
                        particle.vx = MathUtils.cos(particle.angle) * speed;
                        particle2.vy = MathUtils.sin(particle2.angle) * speed;
                        particle2.life = lifetime;
                        particle2.frame = 0;
                        bodySegments.add(particle2);
                        angle = l2 + 360 / counter;
                    }
                }

                // Kind 34 ends by clock: once more than lifetime milliseconds (the duration) have
                // passed since setup took startTime.
                if (GameCanvas.frameTimeMillis - startTime > lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 35:
                // Kind 35 cycles from frame 4 onward every three ticks and ends once tick passes
                // 12; it follows the target 25 pixels above its anchor, 7 toward the front for
                // facing 0 or 8 the other way.
                if (tick > lifetime) {
                    isWaiting = true;
                    return;
                } else {
                    imageIndex = (tick / 3 % bodySprite.frameCount) + 4;
                }

                if (targetEntity != null) {
                    if (facingDir == 0) {
                        posX = targetEntity.posX - travelX + 7;
                    } else {
                        posX = targetEntity.posX - travelX - 8;
                    }
                    super.posY = targetEntity.posY + ((Mob) targetEntity).heightOffset - lift - 25;
                }
                return;

            case 37:
            case 38:
            case 59:
            case 88:
                if (tick > frames.length - 1) {
                    isWaiting = true;
                    return;
                } else {
                    imageIndex = frames[tick];
                    return;
                }
            case 39:
                // Tested before the update loop, so the effect ends on the tick after the last
                // particle has gone.
                if (particles.size() == 0) {
                    isWaiting = true;
                }

                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();
                    // Four steps before a particle's life ends it shows frame frameCount - 2;
                    // before that it swaps between the two frames of its pair on every even step
                    // of age, 0 with 1, 2 with 3.
                    if (particle.age == particle.life - 4) {
                        particle.frame = bodySprite.frameCount - 2;
                    } else {
                        if (particle.age % 2 == 0) {
                            particle.frame = particle.frame % 2 == 0 ? particle.frame + 1 : particle.frame - 1;
                        }
                    }
                    if (particle.age > particle.life) {
                        particles.removeAt(i2);
                        i2--;
                    }
                }
                return;
            case 43:
                // Kind 43 follows the target 20 pixels above its anchor, 14 toward the front for
                // facing 0 or 2 back for other facings.
                if (targetEntity != null) {
                    if (facingDir == 0) {
                        posX = targetEntity.posX - travelX + 14;
                        super.posY = (targetEntity.posY + ((Mob) targetEntity).heightOffset) - lift - 20;
                    } else {
                        posX = targetEntity.posX - travelX - 2;
                        super.posY = (targetEntity.posY + ((Mob) targetEntity).heightOffset) - lift - 20;
                    }
                }

                for (int j2 = 0; j2 < particles.size(); j2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(j2)).update();
                    // Each particle alternates between the two frames of its pair every step.
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                }

                if (tick >= lifetime) {
                    isWaiting = true;
                }

                // On the first tick, four particles start 50 thousandths times the cos and sin
                // values from the centre, at 45, 135, 225 and 315 degrees, moving inward at speed
                // 3.
                if (tick == 0) {
                    int k2 = 45;
                    for (int i1 = 0; i1 < counter; i1++) {
                        int j1 = k2 % 360;
                        Particle particle = new Particle((posX * 1000) + (MathUtils.cos(j1) * 50), (super.posY * 1000) + (MathUtils.sin(j1) * 50), j1);
                        Particle particle2 = particle;
                        particle.vx = (-MathUtils.cos(j1)) * speed;
                        particle2.vy = (-MathUtils.sin(j1)) * speed;
                        particle2.life = lifetime;
                        // Frames come from angle bands: 15 to 85 and 195 to 255 give 0, 115 to 165
                        // and 285 to 345 give 2, 85 to 115 and 255 to 285 give 6, and the rest 4;
                        // the four start angles give 0, 2, 0, 2.
                        particle2.frame = (j1 > 15 && j1 < 85) || (j1 > 195 && j1 < 255) ? 0 : (j1 > 115 && j1 < 165) || (j1 > 285 && j1 < 345) ? 2 : (j1 >= 85 && j1 <= 115) || (j1 >= 255 && j1 <= 285) ? 6 : 4;
                        particles.add(particle2);
                        k2 = j1 + 360 / counter;
                    }
                    return;
                }
                break;
            case 44:
                // Kind 44's particles swap frames within their pair and are removed once their age
                // reaches their life.
                for (int k1 = 0; k1 < particles.size(); k1++) {
                    Particle particle;
                    (particle = (Particle) particles.get(k1)).update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    if (particle.age >= particle.life) {
                        particles.remove(particle);
                        k1--;
                    }
                }

                // The effect ends only when the list is empty and tick has reached the lifetime
                // drawn on the first tick.
                if (particles.size() == 0) {
                    if (tick >= lifetime) {
                        isWaiting = true;
                    }
                }
                if (tick == 0) {
                    Particle particle = new Particle();
                    int l1;
                    // The spawn box is the view-sized area centred on the target, with its left
                    // and top edges clamped at 0, so near the map origin the box shifts right or
                    // down instead of shrinking.
                    if ((l1 = targetEntity.posX - Display.viewWidth / 2) < 0) {
                        l1 = (0);
                    }
                    int i2 = l1 + Display.viewWidth;
                    int j2;
                    if ((j2 = targetEntity.posY - Display.viewHeight / 2) < 0) {
                        j2 = (0);
                    }
                    int k2 = j2 + Display.viewHeight;
                    particle.x = MathUtils.randomRange(l1, i2);
                    particle.y = MathUtils.randomRange(j2, k2);
                    lifetime = MathUtils.randomRange(20, 50);
                    particle.life = lifetime;
                    particle.frame = MathUtils.randomRange(0, 6);
                    particles.add(particle);
                    return;
                }
                break;
            case 45:
                for (int k2 = 0; k2 < particles.size(); k2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(k2)).update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                }

                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;

            case 46:
            case 48:
                if (tick > frames.length - 1) {
                    isWaiting = true;
                    return;
                } else {
                    imageIndex = frames[tick];
                    return;
                }

            case 47:
            case 149:
                // Retiring does not return, so the tick-1 launch still runs for effects whose
                // lifetime is below 1.
                if (tick > lifetime) {
                    isWaiting = true;
                }
                // On its second tick, kinds 47 and 149 create a placeholder Mob at the effect's
                // position and start effect 45 on it, so the scatter centres on this point.
                if (tick == 1) {
                    targetEntity = new Mob();
                    targetEntity.posX = posX;
                    targetEntity.posY = super.posY;
                    Effects.addTargetEffect(45, targetEntity, 0, facingDir);
                    return;
                }
                break;

            case 49:
                // Kind 49 waits until tick exceeds startTick and then follows the target's pose
                // through placeAt.
                if (tick > startTick) {
                    // Adding startTick to both sides leaves tick > frames.length - 1: with 18
                    // entries and startTick 4, ticks 5 to 17 show entries 1 to 13 and tick 18
                    // retires the effect.
                    if (tick + startTick > frames.length - 1 + startTick) {
                        isWaiting = true;
                    } else {
                        imageIndex = frames[tick - startTick];
                    }
                    placeAt(targetEntity);
                    return;
                }
                break;
            case 52:
            case 53:
                if (tick > frames.length - 1) {
                    isWaiting = true;
                    return;
                }
                imageIndex = frames[tick];
                return;
            case 56:
                if (tick > lifetime) {
                    isWaiting = true;
                }
                // Kind 56 starts the kind 57 spray once, on its first tick.
                if (tick == 0) {
                    Effects.addEffect(57, posX, super.posY, 0, facingDir);
                    return;
                }
                break;
            case 57:
                // Kind 57 only applies gravity; particles keep falling until the effect's lifetime
                // ends.
                if (tick >= lifetime) {
                    isWaiting = true;
                }
                for (int l = 0; l < particles.size(); l++) {
                    Particle particle;
                    (particle = (Particle) particles.get(l)).update();
                    particle.vy++;
                }
                return;

            case 61:
                // Kind 61 ends by clock, leaving two kind 30 debris bursts at its position.
                if (GameCanvas.frameTimeMillis - startTime > lifetime) {
                    isWaiting = true;
                    Effects.addEffect(30, posX, super.posY, 0, facingDir);
                    Effects.addEffect(30, posX, super.posY, 0, facingDir);
                }
                // In its last 700 ms the effect shakes, moving 2 pixels right on even ticks and 2
                // left on odd ones.
                if (GameCanvas.frameTimeMillis - startTime > lifetime - 700) {
                    posX += tick % 2 == 0 ? 2 : -2;
                }
                // After startTick, and before the shaking phase, when Flags.isSet reports the
                // target's moveType the effect sinks 5 pixels per tick through spots that do not
                // test passable, carrying currentTarget's y with it.
                if (tick > startTick && Flags.isSet(currentTarget.moveType) && GameCanvas.frameTimeMillis - startTime < lifetime - 700) {
                    if (!GameCanvas.tileMap.isPassableAt(posX, super.posY)) {
                        super.posY += 5;
                        currentTarget.posY = super.posY;
                        wasBlocked = true;
                        drawOffsetY = 0;
                    } else if (wasBlocked) {
                        // On the first passable spot after sinking, y snaps to the tile grid, the
                        // target follows, one kind 30 burst marks the landing, and the draw
                        // argument returns to 10.
                        wasBlocked = false;
                        super.posY = super.posY / TileMap.tileSize * TileMap.tileSize;
                        currentTarget.posY = super.posY;
                        Effects.addEffect(30, posX, super.posY, 0, facingDir);
                        drawOffsetY = 10;
                    }
                }
                // Any tick where the flag test fails, or the current spot tests passable, uses
                // draw argument 10.
                if (!Flags.isSet(currentTarget.moveType) || (Flags.isSet(currentTarget.moveType) && GameCanvas.tileMap.isPassableAt(posX, super.posY))) {
                    drawOffsetY = 10;
                }
                return;
            case 64:
            case 65:
                for (int i3 = 0; i3 < particles.size(); i3++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i3)).update();
                    particle.vy++;
                    if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                        Effects.addEffect(projectileSprite(), particle.x, particle.y, 0, facingDir);
                        particles.removeAt(i3);
                        i3--;
                    }
                    // Kinds 64 and 65 bounce only once a particle is back at or below the spawn
                    // height, and a bounce also picks a fresh vx from -3 to 3 without damping vy
                    // to zero.
                    if (particle.y >= super.posY) {
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                            particle.vy = -(particle.vy / 2);
                            particle.vx = MathUtils.randomRange(-3, 3);
                        }
                    }

                    // After the lifetime, particles on passable spots are removed each tick; the
                    // effect ends when none remain.
                    if (tick >= lifetime) {
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                            particles.removeAt(i3);
                            i3--;
                        }
                    }
                }
                if (particles.size() == 0) {
                    isWaiting = true;
                    return;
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
                // Directed and two-way splashes use the debris rules with frames swapping inside
                // their pair every step.
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();

                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    particle.vy++;
                    if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                        Effects.addEffect(projectileSprite(), particle.x, particle.y, 0, facingDir);
                        particles.removeAt(i2);
                        i2--;
                    }
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        if (MathUtils.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x - bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x + bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    if (tick >= lifetime) {
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                            particles.removeAt(i2);
                            i2--;
                        }
                    }
                }

                if (particles.size() == 0) {
                    isWaiting = true;
                    return;
                }
                break;

            case 89:
                // The minus binds before the shift, so the test is tick > (frames.length - 1) * 2:
                // with ten entries, ticks 0 to 9 play the table, ticks 10 to 18 play entries 0 to
                // 8 again, and tick 19 retires the effect.
                if (tick > frames.length - 1 << 1) {
                    isWaiting = true;
                    return;
                } else {
                    imageIndex = frames[tick > frames.length - 1 ? tick - frames.length : tick];
                }
                return;
            case 90:
                // As with kind 39, the empty test runs before the loop, so the effect ends one
                // tick after the last particle is removed.
                if (particles.size() == 0) {
                    isWaiting = true;
                }

                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();
                    if (particle.age == particle.life - 4) {
                        particle.frame = bodySprite.frameCount - 2;
                    } else {
                        if (particle.age % 2 == 0) {
                            // Kind 90 particles cycle through frames 0 to frameCount - 3 every
                            // other step of age, and show frameCount - 2 four steps before their
                            // life ends.
                            particle.frame = particle.frame != bodySprite.frameCount - 3 ? particle.frame + 1 : 0;
                        }
                    }
                    if (particle.age > particle.life) {
                        particles.removeAt(i2);
                        i2--;
                    }
                }
                return;

            case 91:
                if (tick > lifetime) {
                    isWaiting = true;
                }
                // Kind 91 holds frame 0 for six ticks, blinks for eight, then advances one frame
                // every third tick until tick passes 23.
                if (tick < 6) {
                    imageIndex = 0;
                    return;
                } else if (tick < 14) {
                    if (tick % 2 == 0) {
                        active = false;
                    } else {
                        active = true;
                    }
                    return;
                }

                if (!active) {
                    active = true;
                }
                // imageIndex is not wrapped here; render's draw receives it unwrapped.
                imageIndex = tick % 3 == 0 ? imageIndex + 1 : imageIndex;
                return;
            case 94:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();

                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }
                    particle.vy++;

                    // Kind 94 particles fall under gravity and are removed once they leave the
                    // camera view to the left, the right or the bottom; they have no life limit,
                    // and the effect is not retired here.
                    if (particle.x > GameScreen2.camera.x + Display.width
                            || particle.x < GameScreen2.camera.x
                            || particle.y > GameScreen2.camera.y + Display.height) {
                        particles.removeAt(i2);
                        i2--;
                    }
                }
                return;
            case 95:
                // Kind 95 ring particles move inward; the position tests compare exact thousandth
                // coordinates with the centre plus 50 or 20 times the angle's cos and sin values.
                for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) bodySegments.get(i2)).update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }

                    // A particle sitting exactly at the 50 mark switches to ten times its inward
                    // speed and starts drawing its lit trail.
                    if (particle.x == (posX * 1000 + MathUtils.cos(particle.angle) * 50)
                            && particle.y == (super.posY * 1000 + MathUtils.sin(particle.angle) * 50)) {
                        particle.vx = -MathUtils.cos(particle.angle) * 10;
                        particle.vy = -MathUtils.sin(particle.angle) * 10;
                        particle.lit = true;
                    }
                    // A particle sitting exactly at the 20 mark starts a kind 93 flash at the
                    // centre.
                    if (particle.x == (posX * 1000 + MathUtils.cos(particle.angle) * 20)
                            && particle.y == (super.posY * 1000 + MathUtils.sin(particle.angle) * 20)) {
                        Effects.addEffect(93, posX, super.posY, 0, facingDir);
                    }

                    // A particle whose whole-pixel position equals the centre is removed; the last
                    // removal starts effect 94 and retires the ring.
                    if (particle.x / 1000 == posX && particle.y / 1000 == super.posY) {
                        bodySegments.removeAt(i2);
                        i2--;
                    }
                }
                if (bodySegments.size() == 0) {
                    isWaiting = true;
                    Effects.addEffect(94, posX, super.posY, 0, facingDir);
                    return;
                }
                break;
            case 96:
            case 98:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();

                    // Kind 96 and 98 particles change frame every other step of age, wrapping from
                    // the last frame to 0.
                    if (particle.age % 2 == 0) {
                        particle.frame = particle.frame != bodySprite.frameCount - 1 ? particle.frame + 1 : 0;
                    }
                    particle.vy++;
                    // Every tenth step of age, vx moves one closer to 0, so horizontal drift dies
                    // away: a vx of 4 is gone after forty steps.
                    if (particle.age % 10 == 0) {
                        particle.vx = particle.vx != 0 ? particle.vx > 0 ? particle.vx - 1 : particle.vx + 1 : 0;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        if (MathUtils.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x - bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x + bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    // Player contact: horizontally, either half-width edge of the particle lies
                    // within the player's x span; vertically, y or y minus the sprite height lies
                    // between the player's top (posY - height) and posY. A hit removes the
                    // particle and starts effect 97 there. Effects.player must exist.
                    if (((particle.x - bodySprite.width / 2) >= (Effects.player.posX - Effects.player.width / 2)
                            && (particle.x - bodySprite.width / 2) <= (Effects.player.posX + Effects.player.width / 2))
                            || ((particle.x + bodySprite.width / 2) <= (Effects.player.posX + Effects.player.width / 2)
                            && (particle.x + bodySprite.width / 2) >= (Effects.player.posX - Effects.player.width / 2))) {
                        if ((particle.y <= (Effects.player.posY) && particle.y >= (Effects.player.posY - Effects.player.height))
                                || ((particle.y - bodySprite.height) >= (Effects.player.posY - Effects.player.height) && (particle.y - bodySprite.height) <= (Effects.player.posY))) {
                            particles.removeAt(i2);
                            i2--;
                            Effects.addEffect(97, particle.x, particle.y, 0, facingDir);
                        }
                    }
                }

                if (particles.size() == 0) {
                    isWaiting = true;
                    return;
                }
                break;

            case 97:
                // Kind 97 is a marker with no drawing that retires on its first advance.
                isWaiting = true;
                return;

            case 99:
                if (tick > lifetime) {
                    isWaiting = true;
                }
                // On tick 20, the last table index, kind 99 launches the long beam, effect 100,
                // without updating its frame; other ticks read frames[tick % 21].
                if (tick == frames.length - 1) {
                    Effects.addEffect(100, posX, super.posY, 0, facingDir);
                    return;
                } else {
                    imageIndex = frames[tick % frames.length];
                    return;
                }
            case 100:
                if (tick > lifetime) {
                    isWaiting = true;
                    return;
                }
                break;

            case 106:
                if (tick > lifetime) {
                    isWaiting = true;
                    return;
                }
                break;

            case 101:
            case 102:
            case 103:
            case 105:
                // After the table ends the effect retires, and kind 103 hands over to effect 104
                // at the same position.
                if (tick <= frames.length - 1) {
                    imageIndex = frames[tick];
                    return;
                }
                isWaiting = true;
                if (pauseTicks == 103) {
                    Effects.addEffect(104, posX, super.posY, 0, facingDir);
                    return;
                }
                break;
            case 104:
                // Kind 104 loops its table until its own position tests passable, then retires and
                // starts effect 105 one sprite width behind its facing: to the left for facing 0,
                // to the right otherwise.
                if (GameCanvas.tileMap.isPassableAt(posX, super.posY)) {
                    isWaiting = true;
                    Effects.addEffect(105, posX + (facingDir == 0 ? -bodySprite.width : bodySprite.width), super.posY, 0, facingDir);
                    return;
                } else {
                    imageIndex = frames[tick % frames.length];
                    return;
                }

            case 107:
                if (tick > lifetime) {
                    isWaiting = true;
                }
                for (int l2 = 0; l2 < particles.size(); l2++) {
                    ((Particle) particles.get(l2)).update();
                }
                return;
            case 108:
                if (tick > lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 109:
            case 110:
            case 111:
            case 112:
                if (tick >= lifetime) {
                    isWaiting = true;
                }
                // The popup number rises 2 pixels on even frame counts while lift is below speed.
                if (lift < speed && GameCanvas.frameCounter % 2 == 0) {
                    lift += 2;
                    return;
                }
                break;
            case 114:
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 118:
            case 119:
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 120: {
                if (tick >= lifetime) {
                    isWaiting = true;
                }
                // Kind 120 runs a fixed timeline over 50 ticks: effect 119 at ticks 0, 8, 15, 18,
                // 23, 30, 34, 38, 45 and 47 and effect 118 at ticks 2, 10, 32, 38 and 45, placed
                // at fractions of currentTarget's width and height around the point. The tileMap
                // tag goes to 5 on most 119 spawns and at tick 50 for facing 0. currentTarget must
                // be set.
                int l = currentTarget.width;
                int i6 = currentTarget.height;
                if (tick == 0) {
                    Effects.addEffect(119, posX + l / 2, super.posY - i6 / 2, 0, 0);
                    GameCanvas.tileMap.tag = 5;
                }
                if (tick == 2) {
                    Effects.addEffect(118, posX + l / 2, super.posY - i6 / 2, 0, 0);
                }
                if (tick == 8) {
                    Effects.addEffect(119, (posX - l / 2), super.posY, 0, 0);
                    GameCanvas.tileMap.tag = 5;
                }
                if (tick == 10) {
                    Effects.addEffect(118, (posX - l / 2), super.posY, 0, 0);
                }
                if (tick == 15) {
                    Effects.addEffect(119, posX, super.posY - i6 / 4, 0, 0);
                    GameCanvas.tileMap.tag = 5;
                }
                if (tick == 18) {
                    Effects.addEffect(119, (posX - l / 2), super.posY - i6, 0, 0);
                    GameCanvas.tileMap.tag = 5;
                }
                if (tick == 23) {
                    Effects.addEffect(119, posX + l / 2, super.posY, 0, 0);
                    GameCanvas.tileMap.tag = 5;
                }
                if (tick == 30) {
                    Effects.addEffect(119, posX + l / 2, (super.posY - i6 * 3 / 4), 0, 0);
                    GameCanvas.tileMap.tag = 5;
                }
                if (tick == 32) {
                    Effects.addEffect(118, posX + l / 2, (super.posY - i6 * 3 / 4), 0, 0);
                }
                if (tick == 34) {
                    Effects.addEffect(119, (posX - l / 2), super.posY - i6 / 4, 0, 0);
                    GameCanvas.tileMap.tag = 5;
                }
                if (tick == 38) {
                    Effects.addEffect(118, posX, (super.posY - i6 / 2), 0, 0);
                }
                if (tick == 38) {
                    Effects.addEffect(119, (posX - l / 4), super.posY - i6 * 3 / 4, 0, 0);
                    Effects.addEffect(119, (posX + l / 4), super.posY - i6 * 5 / 6, 0, 0);
                }
                if (tick == 45) {
                    Effects.addEffect(119, (posX + l / 4), super.posY - i6 / 5, 0, 0);
                }
                if (tick == 45) {
                    Effects.addEffect(118, (posX + l / 4), super.posY - i6 / 5, 0, 0);
                    GameCanvas.tileMap.tag = 5;
                }
                if (tick == 47) {
                    Effects.addEffect(119, posX, super.posY - 5, 0, 0);
                }
                if (facingDir == 0 && tick == 50) {
                    GameCanvas.tileMap.tag = 5;
                    return;
                }
                break;
            }

            case 121:
                // The square grows 20 per tick from 1; the effect ends once the half-side reaches
                // speed, the largest distance to a map edge.
                lengthScale += 20;
                if (lengthScale >= speed) {
                    isWaiting = true;
                    return;
                }
                break;

            case 122:
                // Kind 122 beams move through Beam.update; at the end of a burst every beam is
                // removed.
                for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                    Beam beam;
                    (beam = (Beam) bodySegments.get(i2)).update();

                    if (tick >= lifetime) {
                        bodySegments.remove(beam);
                        i2--;
                    }
                }

                // A burst ends when tick reaches its 4-to-6-tick lifetime. While less than
                // duration milliseconds have passed since startTime, a fresh burst is spawned with
                // tick reset to 0; otherwise the list is emptied and the effect ends. With
                // duration 0 the first burst is the last.
                if (tick >= lifetime) {
                    if (GameCanvas.frameTimeMillis - startTime < duration) {
                        lifetime = MathUtils.randomRange(4, 6);
                        tick = 0;
                        spawnRays(speed, radiusMin, radiusMax, 0);
                    } else {
                        bodySegments.clear();
                        isWaiting = true;
                    }
                    return;
                }
                return;
            case 116:
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;

            case 125:
            case 127:
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 126:
                if (tick >= lifetime) {
                    isWaiting = true;
                    Effects.addEffect(127, posX, super.posY, 0, 0);
                    return;
                }
                break;
            case 128:
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 129:
            case 130:
            case 148:
                // Bursts 129, 130 and 148: on every third frame counter each particle's scale
                // drops by one, down to 1.
                for (int i = 0; i < bodySegments.size(); i++) {
                    Particle particle;
                    particle = (Particle) bodySegments.get(i);

                    if (GameCanvas.frameCounter % 3 == 0) {
                        particle.scale--;
                        if (particle.scale <= 0) {
                            particle.scale = 1;
                        }
                    }
                    // Once scale is below 3, wait grows on every fourth frame counter; past 2 the
                    // particle is removed, and render shows later fade frames as wait grows.
                    if (particle.scale < 3 && GameCanvas.frameCounter % 4 == 0) {
                        particle.wait++;
                        if (particle.wait > 2) {
                            bodySegments.remove(particle);
                            i--;
                        }
                    }
                    // Velocity is recomputed from angle and the shrinking scale, so particles
                    // decelerate.
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    // Reaching a passable spot sets age to life, marking the particle as spent.
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                        particle.age = particle.life;
                    }

                    particle.update();
                }

                if (bodySegments.size() == 0) {
                    isWaiting = true;
                    return;
                }
                break;

            case 135:
                // Kind 135 follows the same shrink, fade and stop rules as kinds 129 and 130.
                for (int i = 0; i < bodySegments.size(); i++) {
                    Particle particle;
                    particle = (Particle) bodySegments.get(i);

                    if (GameCanvas.frameCounter % 3 == 0) {
                        particle.scale--;
                        if (particle.scale <= 0) {
                            particle.scale = 1;
                        }
                    }
                    if (particle.scale < 3 && GameCanvas.frameCounter % 4 == 0) {
                        particle.wait++;
                        if (particle.wait > 2) {
                            bodySegments.remove(particle);
                            i--;
                        }
                    }
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                        particle.age = particle.life;
                    }

                    particle.update();
                }

                if (bodySegments.size() == 0) {
                    isWaiting = true;
                    return;
                }
                break;

            case 131:
            case 133:
            case 134:
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 132:
            case 136:
                // Kinds 132 and 136 use the debris rules, but only after tick passes startTick
                // (4); until then the particles stay at their start.
                if (tick > startTick) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        (particle = (Particle) particles.get(i)).update();
                        particle.vy++;
                        if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                            Effects.addEffect(projectileSprite(), particle.x, particle.y, 0, facingDir);
                            particles.removeAt(i);
                            i--;
                        }
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                            particle.vy = -(particle.vy / 2);
                            if (MathUtils.abs(particle.vy) <= 3) {
                                particle.vy = 0;
                            }
                            particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                        }

                        if (GameCanvas.tileMap.isPassableAt(particle.x - bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }

                        if (GameCanvas.tileMap.isPassableAt(particle.x + bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }
                        if (tick >= lifetime) {
                            if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                                particles.removeAt(i);
                                i--;
                            }
                        }
                    }
                    if (particles.size() == 0) {
                        isWaiting = true;
                        return;
                    }
                }
                break;

            case 141:
                // Kind 141 bolts wait until their age passes their own 0-to-9 delay, then step by
                // dx and dy each tick and are removed once their start point is within 2 pixels of
                // the centre on both axes.
                for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                    Beam beam;
                    beam = (Beam) bodySegments.get(i2);

                    beam.age++;
                    if (beam.age > beam.lifetime) {
                        beam.x1 += beam.dx;
                        beam.x2 += beam.dx;
                        beam.y1 += beam.dy;
                        beam.y2 += beam.dy;
                        if (MathUtils.abs((beam.x1 / 1000) - posX) > 2 || MathUtils.abs((beam.y1 / 1000) - super.posY) > 2) {
                            continue;
                        }

                        bodySegments.remove(beam);
                        i2--;
                    }
                }

                // When the burst's lifetime ends, a new burst of 100 to 150 ticks starts while
                // duration allows; otherwise the bolts are cleared and the effect ends.
                if (tick < lifetime) {
                    return;
                }

                if (GameCanvas.frameTimeMillis - startTime < duration) {
                    lifetime = MathUtils.randomRange(100, 150);
                    tick = 0;
                    spawnBeams(speed, radiusMin, radiusMax);
                } else {
                    bodySegments.clear();
                    isWaiting = true;
                }
                return;
            case 146:
                if (tick > lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 147:
                // The banner stays pinned to the camera: its x is the view's right edge and its y
                // a third of the way down.
                posX = GameScreen2.camera.x + Display.viewWidth;
                super.posY = GameScreen2.camera.y + (Display.height / 3);
                // Once the deadline has passed, the two images slide. In the opening phase speed
                // rises from 5 and offsetX goes 6, 13, 21, clamped to 15; speed then restarts at
                // 2.
                if ((startTime - GameCanvas.frameTimeMillis) / 1000L <= 0L) {
                    if (isStopped) {
                        speed++;
                        offsetX += speed;
                        if (offsetX > 15) {
                            offsetX = 15;
                            speed = 2;
                            isStopped = false;
                            return;
                        }
                        break;
                    }
                    // In the closing phase speed rises again and offsetX goes 15, 12, 8, 3, when
                    // effect 150 starts once, guarded by isFlagged, then -3; that is clamped to 0,
                    // effect 204 starts at the view corner and the banner ends.
                    speed++;
                    offsetX -= speed;
                    if (offsetX < 5 && !isFlagged) {
                        isFlagged = true;
                        Effects.addEffect(150, posX, super.posY + 10, 0, 0);
                    }

                    if (offsetX < 0) {
                        offsetX = 0;
                        Effects.addEffect(204,
                                GameScreen2.camera.x + Display.viewWidth, GameScreen2.camera.y + Display.viewHeight, 0, 0);
                        isWaiting = true;
                        return;
                    }
                }
                break;

            case 115:
                // Kind 115 stays on its last frame: tick is held at lifetime - 1 while offsetX
                // counts up to 40, then isStopped is set.
                if (!isStopped) {
                    if (tick >= lifetime) {
                        tick = lifetime - 1;
                        offsetX++;
                        if (offsetX >= 40) {
                            isStopped = true;
                            return;
                        }
                    }
                    break;
                }
                // advance already added one, so subtracting two moves tick back one per call and
                // the animation plays in reverse; the effect ends when tick reaches 0.
                tick -= 2;
                if (tick <= 0) {
                    isWaiting = true;
                    return;
                }
                break;

            case 123:
                if (tick > startTick) {
                    for (int i2 = 0; i2 < particles.size(); i2++) {
                        Particle particle;
                        (particle = (Particle) particles.get(i2)).update();
                        particle.vy++;
                        if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                            Effects.addEffect(projectileSprite(), particle.x, particle.y, 0, facingDir);
                            particles.removeAt(i2);
                            i2--;
                        }
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                            particle.vy = -(particle.vy / 2);
                            if (MathUtils.abs(particle.vy) <= 3) {
                                particle.vy = 0;
                            }
                            particle.y = particle.y / TileMap.tileSize * TileMap.tileSize;
                        }

                        if (GameCanvas.tileMap.isPassableAt(particle.x - bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }

                        if (GameCanvas.tileMap.isPassableAt(particle.x + bodySprite.width / 2, particle.y - bodySprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }
                        if (tick >= lifetime) {
                            if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                                particles.removeAt(i2);
                                i2--;
                            }
                        }
                    }
                    if (particles.size() == 0) {
                        isWaiting = true;
                        return;
                    }
                }
                break;

            case 124:
                // Kind 124 pieces advance one frame every fourth frame counter, capped at
                // frameCount, and the effect ends after tick passes 13.
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    particle.update();
                    if (GameCanvas.frameCounter % 4 == 0) {
                        particle.frame++;
                    }
                    if (particle.frame > particle.sprite.frameCount) {
                        particle.frame = particle.sprite.frameCount;
                    }
                }

                if (tick > lifetime) {
                    isWaiting = true;
                    return;
                }
                break;

            case 154:
                // Kind 154 stays above currentTarget: its height plus heightOffset plus 20 pixels
                // above the target's y.
                posX = currentTarget.posX;
                super.posY = currentTarget.posY - currentTarget.height - ((Mob) currentTarget).heightOffset - 20;
                // Rise phase: velY drops toward 1 and is added to lift each tick, 6 + 5 + 4 + 3 +
                // 2 + 1 = 21 pixels in all; then offsetX counts 50 ticks before the effect ends.
                if (velY > 1) {
                    velY--;
                    lift += velY;
                } else {
                    offsetX++;
                    if (offsetX >= 50) {
                        isWaiting = true;
                    }
                }
                // Every tenth tick a timed spark effect (155) appears at a random spot over the
                // upper half of the sprite.
                if (tick % 10 == 0) {
                    Effects.addTimedEffect(155, 3, posX + MathUtils.nextNonZero(bodySprite.width / 2), super.posY - lift / 2 - MathUtils.randomRange(0, bodySprite.height / 2), zOrder);
                    return;
                }
                break;

            case 155:
                // Kind 155 sparks only fall under gravity; the effect ends when tick reaches the
                // 15-to-20-tick lifetime drawn in spawnSparks.
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();
                    particle.vy++;
                }
                if (tick >= lifetime) {
                    isWaiting = true;
                }
                return;

            case 156:
                // Kind 156 runs the same burst-and-respawn cycle as kind 122, with kindRange 10 on
                // each new burst.
                for (int i2 = 0; i2 < bodySegments.size(); i2++) {
                    Beam beam;
                    (beam = (Beam) bodySegments.get(i2)).update();

                    if (tick >= lifetime) {
                        bodySegments.remove(beam);
                        i2--;
                    }
                }

                if (tick < lifetime) {
                    return;
                }
                if (GameCanvas.frameTimeMillis - startTime < duration) {
                    lifetime = MathUtils.randomRange(4, 6);
                    tick = 0;
                    spawnRays(speed, radiusMin, radiusMax, 10);
                    return;
                }
                bodySegments.clear();
                isWaiting = true;
                return;

            case 157:
                // After its drift phase, kind 157 counts startTick up and shows startTick / 2
                // wrapped by frameCount. With 4 frames, offsetX is 8, so startTick 1 to 8 shows 0,
                // 1, 1, 2, 2, 3, 3, 0 and the effect ends at 8.
                if (tick >= lifetime) {
                    startTick++;
                    imageIndex = startTick / 2 % bodySprite.frameCount;
                    if (startTick > offsetX - 1) {
                        isWaiting = true;
                    }
                    return;
                }
                // Drift phase: each tick the sprite moves up one pixel and jitters by -1 to 1 in
                // x, shown on frame 0.
                posX += MathUtils.randomRange(-1, 1);
                super.posY--;
                imageIndex = 0;
                return;

            case 200:
                // The hop is re-anchored to the target each tick: from 10 pixels left of its x
                // toward 10 pixels right.
                posX = targetEntity.posX - 10;
                int ph = targetEntity.posX + 10;
                lastTargetX = ph;
                super.posY = targetEntity.posY;
                // On even ticks speed drops by 2, never below 1, and travelX grows by speed every
                // tick, so the hop starts fast and slows.
                if (tick % 2 == 0) {
                    speed -= 2;
                }
                if (speed <= 0) {
                    speed = 1;
                }
                travelX += speed;
                // While isStopped, lift grows on even ticks until travelX covers half of the
                // 20-pixel span, then it shrinks on even ticks.
                if (isStopped) {
                    if (tick % 2 == 0) {
                        lift++;
                    }
                    if (travelX >= MathUtils.abs(posX - lastTargetX) / 2) {
                        isStopped = false;
                    }
                }
                if (!isStopped) {
                    if (tick % 2 == 0) {
                        lift--;
                    }
                }

                // At the end point the hop waits until 500 ms after the last travelling tick, kept
                // in startTime, then restarts: offsets cleared, a random frame, speed 6 and tick
                // -1. advance never retires this kind.
                if (posX + travelX >= lastTargetX) {
                    if (GameCanvas.frameTimeMillis - startTime > 0L) {
                        lift = 0;
                        travelX = 0;
                        isStopped = true;
                        startTick = MathUtils.nextInt(bodySprite.frameCount);
                        speed = 6;
                        tick = -1;
                        return;
                    }
                } else {
                    startTime = GameCanvas.frameTimeMillis + 500L;
                }
                return;
            case 201:
                // Kind 201 banner: pinned to the view's right edge, falling from the top with velY
                // growing by one per tick from 10 and capped at 15. On a display 240 high the
                // target y is 90: startY goes 11, 23, 36, 50, 65, 80 and then snaps to 90.
                posX = GameScreen2.camera.x + Display.viewWidth;
                super.posY = GameScreen2.camera.y + startY;
                if (tick > lifetime) {
                    isWaiting = true;
                }
                velY++;
                if (velY > 15) {
                    velY = 15;
                }
                // Once landed, kind 201 emits a timed spark effect (155) every tenth tick over the
                // upper half of the sprite.
                if (startY + velY >= lastTargetY) {
                    startY = lastTargetY;
                    if (tick % 10 == 0) {
                        Effects.addTimedEffect(155, 0, posX + MathUtils.nextNonZero(bodySprite.width / 2), super.posY - MathUtils.randomRange(0, bodySprite.height / 2), zOrder);
                    }
                    return;
                }
                startY += velY;
                return;
            case 202:
                posX = GameScreen2.camera.x + Display.viewWidth;
                super.posY = GameScreen2.camera.y + startY;
                if (tick > lifetime) {
                    isWaiting = true;
                }
                velY++;
                if (velY > 15) {
                    velY = 15;
                }
                if (startY + velY >= lastTargetY) {
                    startY = lastTargetY;
                    // Once landed, kind 202 starts a kind 119 hit effect every tenth tick over the
                    // upper half of the sprite.
                    if (tick % 10 == 0) {
                        Effects.addEffect(119, posX + MathUtils.nextNonZero(bodySprite.width / 2), super.posY - MathUtils.randomRange(0, bodySprite.height / 2), zOrder, 0);
                    }
                    return;
                }
                startY += velY;
                return;
            case 203:
                posX = GameScreen2.camera.x + Display.viewWidth;
                super.posY = GameScreen2.camera.y + startY;
                if (tick > lifetime) {
                    isWaiting = true;
                }
                velY++;
                if (velY > 15) {
                    velY = 15;
                }
                // Kind 203 falls and lands like 201 but emits nothing.
                if (startY + velY >= lastTargetY) {
                    startY = lastTargetY;
                    return;
                }
                startY += velY;
                return;
            case 204:
                posX = GameScreen2.camera.x + Display.viewWidth;
                super.posY = GameScreen2.camera.y + startY;
                if (tick > lifetime) {
                    isWaiting = true;
                }
                // Kind 204 leaving phase: velY goes from -5 toward -15 and moves startY up; the
                // effect ends when its y falls below -10 or tick passes 200.
                if (isStopped) {
                    velY--;
                    if (velY < -15) {
                        velY = -15;
                    }
                    startY += velY;
                    if (super.posY < -10) {
                        isWaiting = true;
                    }
                    return;
                }
                // Falling phase, as in kind 201.
                velY++;
                if (velY > 15) {
                    velY = 15;
                }
                if (startY + velY < lastTargetY) {
                    startY += velY;
                    return;
                }
                startY = lastTargetY;
                // After landing, jumpTicks counts the ticks spent at rest; on the 21st the banner
                // starts leaving with velY -5.
                jumpTicks++;
                if (jumpTicks <= 20) {
                    return;
                }
                isStopped = true;
                velY = -5;
                return;
            case 205:
                // Kind 205 drops are removed once they rise past centerY, 50 pixels above the
                // spawn point.
                for (int h1 = 0; h1 < particles.size(); h1++) {
                    Particle particle = (Particle) particles.get(h1);
                    particle.update();
                    if (particle.y < centerY) {
                        particles.removeAt(h1);
                        h1--;
                    }
                }
                if (tick >= lifetime) {
                    isWaiting = true;
                    return;
                }
                break;
            case 208:
                // Kind 208 particles fall under gravity; the effect ends at its 12-tick lifetime.
                for (int h1 = 0; h1 < particles.size(); h1++) {
                    Particle particle = (Particle) particles.get(h1);
                    particle.update();
                    particle.vy++;
                }
                if (tick >= lifetime) {
                    isWaiting = true;
                }
                return;

            default:
                return;
        }
    }

    /**
     * Builds the frame table from the target's attackFrames: one entry per attack frame. The last
     * two entries are 4, the two before them 3, and the rest map attack frame 3 to 0, 4 to 1, 5 or
     * 6 to 2, anything else to 0. Attack frames 3, 3, 4, 4, 5, 6, 6, 6 give 0, 0, 1, 1, 3, 3, 4,
     * 4.
     */
    private void buildFrames() {
        frames = null;
        if (frames == null) {
            // Reads targetEntity.attackFrames, so the kinds using this need a target mob with that
            // array.
            frames = new byte[targetEntity.attackFrames.length];
            if (targetEntity.attackFrames != null) {
                for (int i = 0; i < targetEntity.attackFrames.length; i++) {
                    if (i > targetEntity.attackFrames.length - 3) {
                        frames[i] = 4;
                    } else if (i > targetEntity.attackFrames.length - 5) {
                        frames[i] = 3;
                    } else if (targetEntity.attackFrames[i] == 3) {
                        frames[i] = 0;
                    } else if (targetEntity.attackFrames[i] == 4) {
                        frames[i] = 1;
                    } else if (targetEntity.attackFrames[i] == 5 || targetEntity.attackFrames[i] == 6) {
                        frames[i] = 2;
                    }
                }
            }
        }
    }

    /**
     * Re-pins the effect to a mob's pose: attack frames 3, 4, 5 and 6 each have their own offset,
     * mirrored by facing, from the mob's anchor minus travelX and lift. Other frames, or a null
     * mob, leave the position unchanged.
     */
    private void placeAt(Mob mob) {
        if (mob != null) {
            // Frame 3 places the effect 13 pixels behind the anchor for facing 0 (13 ahead
            // otherwise) and 14 up.
            if (mob.frame == 3) {
                if (facingDir == 0) {
                    posX = mob.posX - travelX - 13;
                    super.posY = mob.posY + ((Mob) mob).heightOffset - lift - 14;
                } else {
                    posX = mob.posX - travelX + 13;
                    super.posY = mob.posY + ((Mob) mob).heightOffset - lift - 14;
                }
                return;
            }
            // Frame 4: 7 toward the front for facing 0 or 8 the other way, and 28 up.
            if (mob.frame == 4) {
                if (facingDir == 0) {
                    posX = mob.posX - travelX + 7;
                    super.posY = mob.posY + ((Mob) mob).heightOffset - lift - 28;
                } else {
                    posX = mob.posX - travelX - 8;
                    super.posY = mob.posY + ((Mob) mob).heightOffset - lift - 28;
                }
                return;
            }
            // Frame 5: 17 toward the front for facing 0 or 18 the other way, and 6 up.
            if (mob.frame == 5) {
                if (facingDir == 0) {
                    posX = mob.posX - travelX + 17;
                    super.posY = mob.posY + ((Mob) mob).heightOffset - lift - 6;
                } else {
                    posX = mob.posX - travelX - 18;
                    super.posY = mob.posY + ((Mob) mob).heightOffset - lift - 6;
                }
                return;
            }
            // Frame 6: 19 toward the front for facing 0 or 20 the other way, and 5 up.
            if (mob.frame == 6) {
                if (facingDir == 0) {
                    posX = mob.posX - travelX + 19;
                    super.posY = mob.posY + ((Mob) mob).heightOffset - lift - 5;
                } else {
                    posX = mob.posX - travelX - 20;
                    super.posY = mob.posY + ((Mob) mob).heightOffset - lift - 5;
                }
            }
        }
    }

    /**
     * Retires the effect by setting isWaiting; no target field is changed.
     */
    public final void clearTarget() {
        isWaiting = true;
    }

    // beams
    private void spawnRays(int speed, int minRadius, int maxRadius, int kindRange) {
        // Beams built during construction with tick -1 start from an empty list; respawns from
        // advance come after the old burst's beams were already removed.
        if (tick == -1) {
            bodySegments.clear();
        }
        // A new set of four colours for every burst, one per slot and so one per pair of opposite
        // beams.
        colors = new int[4];

        if (maxRadius <= minRadius) {
            maxRadius = minRadius + 1;
        }

        for (int k3 = 0; k3 < 4; k3++) {
            if (MathUtils.nextInt(2) == 0) {
                colors[k3] = palettes[paletteIndex][MathUtils.nextInt(3)];
            } else {
                colors[k3] = palettes[paletteIndex][2];
            }
        }

        // Four slots, each an angle window of 35 degrees: 5 to 40, 50 to 85, 95 to 130 and 140 to
        // 175. Each slot adds a beam and an opposite mate, eight beams in all covering both halves
        // of the circle.
        for (int slot = 0; slot < 4; slot++) {
            Beam beam = new Beam();
            int start = 5 + slot * 45;
            int end = 45 + slot * 45 - 5;
            if (end <= start) {
                end = start + 1;
            }

            // Start distance, speed from speed to speed + 3, angle within the slot, and a gap of
            // 13 to 23 between the centre and the beam's near end.
            int radiusRand = MathUtils.randomRange(minRadius, maxRadius);
            int speedRand = MathUtils.randomRange(speed, speed + 3);
            int angleRand = MathUtils.randomRange(start, end);

            int lengthRand = MathUtils.randomRange(13, 23);
            // One beam in four is doubled; drawBeams draws it twice, one pixel apart.
            boolean doubled = MathUtils.nextInt(4) == 0;

            int angle1 = MathUtils.normalizeAngle(angleRand % 360);
            // The angle is measured with sin for x and cos for y. The near end sits lengthRand
            // from the centre and the far end radiusRand further out, so the beam is radiusRand
            // long; the step arguments have the opposite sign to the offsets and point back toward
            // the centre.
            beam.setLine(
                    startX - MathUtils.sin(angle1) * (radiusRand + lengthRand),
                    startY - MathUtils.cos(angle1) * (radiusRand + lengthRand),
                    startX - MathUtils.sin(angle1) * lengthRand,
                    startY - MathUtils.cos(angle1) * lengthRand,
                    MathUtils.sin(angle1) * speedRand,
                    MathUtils.cos(angle1) * speedRand,
                    doubled);
            // With a positive kindRange each beam gets a kind below it, which drawSparks reads;
            // kind 122 passes 0 and leaves the field untouched.
            if (kindRange > 0) {
                beam.kind = MathUtils.nextInt(kindRange);
            }
            bodySegments.add(beam);

            Beam beam2 = new Beam();
            // The mate points the other way, 180 degrees plus a small randomSigned(2, 5) jitter,
            // with the same distances, speed and doubling.
            int angle2 = MathUtils.normalizeAngle((angle1 + 180 + MathUtils.randomSigned(2, 5)) % 360);
            beam2.setLine(startX - MathUtils.sin(angle2) * (radiusRand + lengthRand),
                    startY - MathUtils.cos(angle2) * (radiusRand + lengthRand),
                    startX - MathUtils.sin(angle2) * lengthRand,
                    startY - MathUtils.cos(angle2) * lengthRand,
                    MathUtils.sin(angle2) * speedRand,
                    MathUtils.cos(angle2) * speedRand,
                    doubled);
            if (kindRange > 0) {
                beam2.kind = MathUtils.nextInt(kindRange);
            }

            bodySegments.add(beam2);
        }
    }

    /**
     * Draws each beam as a line in whole pixels from its thousandth coordinates; beams 2k and 2k +
     * 1 share colour k, and any index past the colour table draws with 0.
     */
    private void drawBeams(Canvas2 canvas) {
        for (int i = 0; i < bodySegments.size(); i++) {
            Beam beam = (Beam) bodySegments.get(i);
            if (beam != null) {
                int color = 0;
                if (i / 2 < colors.length) {
                    color = colors[i / 2];
                }

                canvas.setColor(color);
                canvas.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                if (beam.doubled) {
                    canvas.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                }
            }
        }
    }

    /**
     * Builds kind 141 bolts the same way spawnRays builds rays, but with five slots and a sprite,
     * a start delay and a frame sequence on each bolt instead of a colour.
     */
    private void spawnBeams(int speed, int minRadius, int maxRadius) {
        if (tick == -1) {
            bodySegments.clear();
        }

        if (maxRadius <= minRadius) {
            maxRadius = minRadius + 1;
        }

        // Five slots of 26 degrees: 5 to 31, 41 to 67, 77 to 103, 113 to 139 and 149 to 175, each
        // with an opposite mate, ten bolts in all.
        for (int slot = 0; slot < 5; slot++) {
            Beam beam = new Beam();
            int start = 5 + slot * 36;
            int end = 36 + slot * 36 - 5;
            if (end <= start) {
                end = start + 1;
            }

            int radiusRand = MathUtils.randomRange(minRadius, maxRadius);
            int speedRand = MathUtils.randomRange(speed, speed + 3);
            int angleRand = MathUtils.randomRange(start, end);

            int lengthRand = MathUtils.randomRange(13, 23);
            boolean doubled = MathUtils.nextInt(4) == 0;

            int angle1 = MathUtils.normalizeAngle(angleRand % 360);
            beam.setLine(
                    startX - MathUtils.sin(angle1) * (radiusRand + lengthRand),
                    startY - MathUtils.cos(angle1) * (radiusRand + lengthRand),
                    startX - MathUtils.sin(angle1) * lengthRand,
                    startY - MathUtils.cos(angle1) * lengthRand,
                    MathUtils.sin(angle1) * speedRand,
                    MathUtils.cos(angle1) * speedRand,
                    doubled);
            // Doubled bolts draw bodySprite and the rest flagSprite, the pair kind 141 chose from
            // paletteIndex.
            if (doubled) {
                beam.sprite = bodySprite;
            } else {
                beam.sprite = flagSprite;
            }

            // Each bolt waits 0 to 9 ticks before it moves or draws; advance compares its age with
            // this value.
            beam.lifetime = MathUtils.nextInt(10);
            beam.frames = MathUtils.nextInt(4) == 0 ? shadesA : shadesB;
            bodySegments.add(beam);

            Beam beam2 = new Beam();
            int angle2 = MathUtils.normalizeAngle((angle1 + 180 + MathUtils.randomSigned(2, 5)) % 360);
            beam2.setLine(startX - MathUtils.sin(angle2) * (radiusRand + lengthRand),
                    startY - MathUtils.cos(angle2) * (radiusRand + lengthRand),
                    startX - MathUtils.sin(angle2) * lengthRand,
                    startY - MathUtils.cos(angle2) * lengthRand,
                    MathUtils.sin(angle2) * speedRand,
                    MathUtils.cos(angle2) * speedRand,
                    doubled);
            if (doubled) {
                beam2.sprite = bodySprite;
            } else {
                beam2.sprite = flagSprite;
            }

            beam2.lifetime = MathUtils.nextInt(10);
            beam2.frames = MathUtils.nextInt(4) == 0 ? shadesA : shadesB;

            bodySegments.add(beam2);
        }
    }

    /**
     * Draws each bolt's sprite at its start point once its age passes its delay, cycling through
     * its frame sequence by age and flipped by the effect's facing.
     */
    private void drawBolts(Canvas2 canvas) {
        for (int i = 0; i < bodySegments.size(); i++) {
            Beam beam = (Beam) bodySegments.get(i);
            if (beam != null && beam.age > beam.lifetime) {
                if (beam.sprite != null) {
                    beam.sprite.draw(beam.frames[beam.age % beam.frames.length], beam.x1 / 1000, beam.y1 / 1000, facingDir, 3, canvas);
                }
            }
        }
    }

    /**
     * Effect kind for a landing splash: 138 normally, 139 when the tile map's tileImageIndex is 7.
     * Both are set up in this class as short splashes.
     */
    public static short projectileSprite() {
        int spriteId = 138;
        if (GameCanvas.tileMap.tileImageIndex == 7) {
            spriteId = 139;
        }
        return (short) spriteId;
    }

    /**
     * Builds the kind 155 spark burst: 7 to 15 particles near the point with a lifetime of 15 to
     * 20 ticks, thrown upward at 5 to 7 with alternating horizontal direction.
     */
    private void spawnSparks() {
        int count = MathUtils.randomRange(7, 15);
        lifetime = MathUtils.randomRange(15, 20);
        for (int j2 = 0; j2 < count; j2++) {
            Particle particle = new Particle();
            {
                particle.x = posX + MathUtils.nextNonZero(4);
                particle.y = super.posY + MathUtils.nextNonZero(5);
                if (variant == 0) {
                    // For variant 0, f picks the sprite: a multiple of 3 gives 183, otherwise a
                    // multiple of 4 gives 182, and the rest give 181. For example, 9 gives 183, 8
                    // gives 182 and 10 gives 181; 0 and 12 pass the first test and give 183.
                    int f = MathUtils.nextInt(20);
                    if (f % 3 == 0) {
                        particle.sprite = new Animation(183);
                    } else if (f % 4 == 0) {
                        particle.sprite = new Animation(182);
                    } else {
                        particle.sprite = new Animation(181);
                    }
                } else {
                    // Variants 1, 2 and 3 give every spark the same sprite, 181, 182 or 183.
                    if (variant == 1) {
                        particle.sprite = new Animation(181);
                    } else if (variant == 2) {
                        particle.sprite = new Animation(182);
                    } else if (variant == 3) {
                        particle.sprite = new Animation(183);
                    }
                }
                // Each spark starts on a random frame of its own sprite.
                particle.frame = MathUtils.nextInt(particle.sprite.frameCount);
                particle.vy = -MathUtils.randomRange(5, 7);
                particle.vx = MathUtils.nextNonZero(3);
                if (j2 % 2 == 0) {
                    particle.vx = -particle.vx;
                }
                particles.add(particle);
            }
        }
    }

    /**
     * Draws kind 155 sparks. For the first two thirds of the lifetime each spark shows its own
     * frame; after that a spark on frame 0 shows frame 3 instead.
     */
    private void drawParticles(Canvas2 canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            // The shift applies after the division: with lifetime 18 the limit is (18 / 3) * 2 =
            // 12, so ticks 0 to 11 draw normally.
            if (tick < lifetime / 3 << 1) {
                if (particle.sprite != null) {
                    particle.sprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                }
            } else {
                if (particle.sprite != null) {
                    particle.sprite.draw(particle.frame == 0 ? 3 : particle.frame, particle.x, particle.y, 0, 3, canvas);
                }
            }
        }
    }

    /**
     * Draws kind 156 rays by their kind: 0 to 3 as a bodySprite frame at the ray's start point, 4
     * to 7 as a tailSprite frame, and 8 or 9 as a coloured line like drawBeams, doubled when
     * flagged. Frames cycle with the ray's age.
     */
    private void drawSparks(Canvas2 canvas) {
        for (int i = 0; i < bodySegments.size(); i++) {
            Beam beam = (Beam) bodySegments.get(i);
            if (beam != null) {
                if (beam.kind < 4) {
                    bodySprite.draw(beam.age % bodySprite.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, canvas);
                } else if (beam.kind < 8) {
                    tailSprite.draw(beam.age % tailSprite.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, canvas);
                } else {
                    int color = 0;
                    if (i / 2 < colors.length) {
                        color = colors[i / 2];
                    }

                    canvas.setColor(color);
                    canvas.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                    if (beam.doubled) {
                        canvas.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                    }
                }
            }
        }
    }

    /**
     * Builds the kind 205 drops: 1 to 3 particles near the point rising at 1 to 3 per step, each
     * with one of two drop sprites. centerY, 50 pixels above the spawn point, is the ceiling where
     * advance removes them.
     */
    private void spawnDrops() {
        lifetime = MathUtils.randomRange(23, 27);
        int amount = MathUtils.randomRange(1, 3);
        centerY = super.posY - 50;
        for (int j2 = 0; j2 < amount; j2++) {
            Particle particle = new Particle();
            particle.x = posX + MathUtils.nextNonZero(15);
            particle.y = super.posY + MathUtils.nextNonZero(8);
            if (MathUtils.nextInt(10) % 2 == 0) {
                particle.sprite = new Animation(157);
            } else {
                particle.sprite = new Animation(158);
            }
            particle.phase = MathUtils.nextInt(2);
            particle.vy = -MathUtils.randomRange(1, 3);
            particles.add(particle);
        }
    }

    /**
     * Each drop plays its own sprite at one frame per three steps of age, wrapped by the sprite's
     * frame count.
     */
    private void drawDrops(Canvas2 canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            if (particle.sprite != null) {
                particle.sprite.draw(particle.age / 3 % particle.sprite.frameCount, particle.x, particle.y, 0, 33, canvas);
            }
        }
    }

    /**
     * Maps a code from 0 to 105 to a sprite id between 66 and 87, falling back to 67 for any other
     * code.
     */
    public static short spriteIdFor(final int i) {
        // Tests run in order and the first match wins; code 25 appears in two tests and yields 69
        // from the earlier one.
        if (i == 0 || i == 2 || i == 3 || i == 17 || i == 29 || i == 31) {
            return 74;
        }
        if (i == 1 || i == 20 || i == 27 || i == 30 || i == 32 || i == 34 || i == 35 || i == 36) {
            return 73;
        }
        if (i == 4 || i == 16) {
            return 75;
        }
        if (i == 5 || i == 8) {
            return 72;
        }
        if (i == 6 || i == 7 || i == 24 || i == 40) {
            return 67;
        }
        if (i == 9 || i == 19 || i == 28) {
            return 70;
        }
        if (i == 10 || i == 11 || i == 12 || i == 13 || i == 25 || i == 37) {
            return 69;
        }
        if (i == 14 || i == 15 || i == 18 || i == 25 || i == 23) {
            return 71;
        }
        if (i == 21 || i == 22 || i == 26 || i == 33) {
            return 66;
        }
        if (i == 38) {
            return 68;
        }
        if (i == 39) {
            return 76;
        }
        if (i == 41 || i == 42 || i == 43 || i == 60) {
            return 87;
        }
        if (i == 44 || i == 53 || i == 54 || i == 56 || i == 61) {
            return 82;
        }
        if (i == 45) {
            return 84;
        }
        if (i == 46 || i == 52 || i == 58) {
            return 78;
        }
        if (i == 47 || i == 57) {
            return 80;
        }
        if (i == 48 || i == 49 || i == 51 || i == 59) {
            return 77;
        }
        if (i == 50) {
            return 86;
        }
        if (i == 55) {
            return 79;
        }
        if (i == 62) {
            return 67;
        }
        if (i == 63) {
            return 70;
        }
        if (i == 64) {
            return 67;
        }
        if (i == 65) {
            return 67;
        }
        if (i == 66) {
            return 78;
        }
        if (i == 67) {
            return 84;
        }
        if (i == 68) {
            return 68;
        }
        if (i == 69) {
            return 78;
        }
        if (i == 70) {
            return 79;
        }
        if (i == 71) {
            return 73;
        }
        if (i == 72) {
            return 78;
        }
        if (i == 73) {
            return 66;
        }
        if (i == 74) {
            return 78;
        }
        if (i == 75) {
            return 67;
        }
        if (i == 76) {
            return 67;
        }
        if (i == 77) {
            return 73;
        }
        if (i == 78) {
            return 68;
        }
        if (i == 79) {
            return 69;
        }
        if (i == 80) {
            return 67;
        }
        if (i == 81) {
            return 73;
        }
        if (i == 82) {
            return 69;
        }
        if (i == 83) {
            return 69;
        }
        if (i == 84) {
            return 75;
        }
        if (i == 85) {
            return 66;
        }
        if (i == 86) {
            return 71;
        }
        if (i == 87) {
            return 73;
        }
        if (i == 88) {
            return 68;
        }
        if (i == 89) {
            return 77;
        }
        if (i == 90) {
            return 79;
        }
        if (i == 91) {
            return 76;
        }
        if (i == 92) {
            return 71;
        }
        if (i == 93) {
            return 67;
        }
        if (i == 94) {
            return 79;
        }
        if (i == 95) {
            return 69;
        }
        if (i == 96) {
            return 73;
        }
        if (i == 97) {
            return 73;
        }
        if (i == 98) {
            return 71;
        }
        if (i == 99) {
            return 69;
        }
        if (i == 100) {
            return 66;
        }
        if (i == 101) {
            return 67;
        }
        if (i == 102) {
            return 69;
        }
        if (i == 103) {
            return 70;
        }
        if (i == 104) {
            return 70;
        }
        if (i == 105) {
            return 73;
        }
        return 67;
    }

    /**
     * Builds the kind 208 fountain: 30 particles around the point thrown upward at 3 to 11,
     * alternating horizontal direction, over a 12-tick lifetime.
     */
    private void spawnRain() {
        lifetime = 12;
        for (int j2 = 0; j2 < 30; j2++) {
            Particle particle = new Particle();
            particle.x = posX + MathUtils.nextNonZero(10);
            particle.y = super.posY - MathUtils.nextNonZero(8);
            // f picks the sprite: below 7 gives 181, 7 to 11 gives 182, and the rest give 183. For
            // example, 5 gives 181, 9 gives 182 and 15 gives 183.
            int f = MathUtils.nextInt(20);
            if (f < 7) {
                particle.sprite = new Animation(181);
            } else if (f < 12) {
                particle.sprite = new Animation(182);
            } else {
                particle.sprite = new Animation(183);
            }
            particle.frame = MathUtils.nextInt(particle.sprite.frameCount);
            // Negative vy throws each particle upward; advance then adds one per step, so it rises
            // and falls back.
            particle.vy = -MathUtils.randomRange(3, 11);
            particle.vx = MathUtils.randomRange(0, 3);
            if (j2 % 2 == 0) {
                particle.vx = -particle.vx;
            }
            particles.add(particle);
        }
    }

    /**
     * Builds the three colour rows for spawnRays; the static initializer calls it once, and it can
     * be called again after clears().
     */
    public static void cinitclone() {
        palettes = new int[][]{
            {-466912, -479160, -1},
            {-9732096, -4133256, -1},
            {-14369793, -4790017, -1}
        };
    }

    /**
     * Drops the palette table; spawnRays cannot run for kinds 122 or 156 until cinitclone has
     * rebuilt it.
     */
    public static void clears() {
        palettes = null;
    }
}
