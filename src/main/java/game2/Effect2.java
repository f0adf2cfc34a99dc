package game2;

import game2.main.Display;

public final class Effect2 extends BattleActor {

    /**
     * The default table has ten zero entries. Kinds that use frames without setting one show frame
     * 0 for ten ticks.
     */
    private byte[] frames = new byte[10];
    private ObjectList particles = new ObjectList((byte) 0);
    private int drawOffsetY = 0;
    private int variant = 0;
    private long startTime;
    private int duration;
    private boolean wasBlocked = false;
    private boolean active = true;
    private int travelX;
    private int lift;
    private static int[][] palettes;
    private int[] colors;
    private int paletteIndex = 0;
    private int radiusMin;
    private int radiusMax;
    private int[] shadesA = {1, 1, 1, 2, 2, 2};
    private int[] shadesB = {3, 3, 3, 4, 4, 4};

    static {
        // The palettes are built as soon as the class loads, so spawnRays can index them at once.
        Static.regClass(17);
        cinitclone();
    }

    public Effect2(int i, Mob mob, int j, int k) {
        // Without a mob the constructor returns early. Kind and sprite stay unset, so draw and
        // update do nothing useful.
        if (mob == null) {
            return;
        }
        age = -1;
        kind = i;
        owner = mob;
        posX = owner.posX;
        super.posY = owner.posY + ((Mob) owner).yOffset;
        layer = j;
        dir = k;
        // Facing dir 0 draws with transform 2 and any other dir with 0.
        flip = dir == 0 ? 2 : 0;
        setup();
        if (sprite != null) {
            // Half the sprite size is used as the anchor offset in placeAt and the follow cases.
            travelX = sprite.width / 2;
            lift = sprite.height / 2;
        }
    }

    public Effect2(int i, int j, int k, int l, int i1, int j1) {
        age = 0;
        kind = i;
        variant = j;
        posX = k;
        super.posY = l;
        layer = i1;
        dir = 0;
        flip = 2;
        // Timed kinds measure from this frame time.
        startTime = GameCanvas.frameTimeMillis;
        setup();
    }

    public Effect2(int i, int j, int k, int l, int i1) {
        age = -1;
        kind = i;
        posX = j;
        super.posY = k;
        layer = l;
        dir = i1;
        flip = dir == 0 ? 2 : 0;
        setup();
    }

    public Effect2(int i, int j, int k, int l, Mob mob, int i1, int j1, int k1) {
        age = -1;
        kind = i;
        variant = 0;
        posX = k;
        super.posY = l;
        layer = 0;
        dir = j1;
        flip = dir == 0 ? 2 : 0;
        // duration must be set before setup, because kinds 34 and 61 copy it into lifetime there.
        duration = k1;
        startTime = GameCanvas.frameTimeMillis;
        target = mob;
        setup();
    }

    private void setup() {
        int i = kind;
        int j = super.posY;
        int k = posX;
        // The random draw is discarded. Its only effect is to advance the shared random sequence
        // by one step before any particles are rolled.
        try {
            MathUtils.nextInt(3);
        } catch (Exception _ex) {
        }

        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                if (kind == 0) {
                    sprite = new Animation(6);
                } else if (kind == 1) {
                    sprite = new Animation(13);
                } else if (kind == 2) {
                    sprite = new Animation(15);
                } else if (kind == 3) {
                    sprite = new Animation(21);
                } else if (kind == 150) {
                    sprite = new Animation(31);
                }
                // Frames are shown for two ticks each, so the lifetime is twice the frame count.
                // For example, 7 frames gives 14 ticks.
                lifetime = sprite.frameCount << 1;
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
                // Kinds 207 to 140 set their sprite here and then fall through the checks below
                // without matching, ending at the shared break.
                if (kind == 207) {
                    sprite = new Animation(25);
                    lifetime = sprite.frameCount << 1;
                } else if (kind == 206) {
                    sprite = new Animation(214);
                    // This kind shows each frame for four ticks, matching the age/4 frame step in
                    // draw.
                    lifetime = sprite.frameCount << 2;
                } else if (kind == 152) {
                    sprite = new Animation(144);
                    lifetime = sprite.frameCount << 1;
                } else if (kind == 151) {
                    sprite = new Animation(75);
                    lifetime = sprite.frameCount << 1;
                } else if (kind == 150) {
                    sprite = new Animation(31);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                } else if (kind == 140) {
                    sprite = new Animation(30);
                    lifetime = sprite.frameCount * 3;
                }
                if (kind == 40) {
                    sprite = new Animation(28);
                    lifetime = 10;
                    break;
                } else if (kind == 5) {
                    sprite = new Animation(24);
                    lifetime = sprite.frameCount << 1;
                    break;
                } else if (kind == 21) {
                    sprite = new Animation(36);
                    frames = new byte[]{0, 0, 1, 1, 2, 2};
                    break;
                } else if (kind == 23) {
                    sprite = new Animation(32);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                } else if (kind == 37) {
                    sprite = new Animation(35);
                    frames = new byte[]{4, 4, 5, 5, 6, 6, 7, 7};
                    delay = 2;
                    lifetime = 8;
                    break;
                } else if (kind == 38) {
                    sprite = new Animation(35);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    lifetime = 8;
                    break;
                } else if (kind == 46) {
                    sprite = new Animation(18);
                    frames = new byte[]{3, 3, 2, 2, 1, 1, 0, 0};
                    break;
                } else if (kind == 48) {
                    sprite = new Animation(56);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                } else if (kind == 59) {
                    sprite = new Animation(35);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                } else if (kind == 55) {
                    sprite = secondSprite = new Animation(15);
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                } else if (kind == 88) {
                    // This kind only spawns three other effects and has no sprite of its own. Its
                    // draw therefore does nothing, and update ends it once age passes the default
                    // frame table.
                    Effects.spawn(91, posX, super.posY, 0, dir);
                    Effects.spawn(89, posX, super.posY, 0, dir);
                    Effects.spawn(90, posX, super.posY, 0, dir);
                    break;
                } else if (kind == 92) {
                    sprite = new Animation(39);
                    frames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
                    break;
                } else if (kind == 94) {
                    sprite = new Animation(26);
                    // The bound is drawn again on every loop test, so the particle count is not
                    // fixed in advance. It is still at least 7 and below the last value drawn.
                    for (int l1 = 0; l1 < MathUtils.randomRange(7, 10); l1++) {
                        Particle particle;
                        (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                        particle.y = super.posY + MathUtils.nextNonZero(13);
                        particle.frame = MathUtils.randomRange(0, 4);
                        particle.phase = MathUtils.nextInt(2);
                        particle.vy = -MathUtils.randomRange(6, 9);
                        particle.vx = MathUtils.randomRange(1, 5);
                        // Alternating the sign of vx sends every other particle the other way, so
                        // the spray spreads to both sides.
                        if (l1 % 2 == 0) {
                            particle.vx = -particle.vx;
                        }
                        particles.add(particle);
                    }
                    break;
                } else if (kind == 95) {
                    lifetime = 11;
                    sprite = new Animation(26);
                    for (int i2 = 0; i2 < MathUtils.randomRange(10, 15); i2++) {
                        int k3 = MathUtils.randomRange(0, 360);
                        Particle particle;
                        (particle = new Particle((posX * 1000) + (MathUtils.cos(k3) * 70), (super.posY * 1000) + (MathUtils.sin(k3) * 70), k3)).frame = MathUtils.randomRange(0, 4);
                        particle.vx = -MathUtils.cos(k3);
                        particle.vy = -MathUtils.sin(k3);
                        beamList.add(particle);
                    }
                    break;
                } else if (kind == 89) {
                    sprite = new Animation(33);
                    lifetime = 5;
                    frames = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                    break;
                } else if (kind == 100) {
                    sprite = new Animation(71);
                    lifetime = 50;
                    break;
                } else if (kind == 102) {
                    sprite = new Animation(76);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
                    break;
                } else if (kind == 105) {
                    sprite = new Animation(74);
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                } else if (kind == 106) {
                    sprite = new Animation(77);
                    lifetime = 30;
                    break;
                } else if (kind == 108) {
                    sprite = new Animation(53);
                    secondSprite = new Animation(54);
                    lifetime = 5;
                    // This effect tells the tile map to go to state 100 as soon as the effect is
                    // created.
                    GameCanvas.tileMap.pendingState = 100;
                }
                break;

            case 6:
            case 7:
            case 8:
            case 36:
            case 63:
                if (kind == 6) {
                    sprite = new Animation(1);
                } else if (kind == 7 || kind == 63) {
                    sprite = new Animation(14);
                    delay = 10;
                } else if (kind == 8) {
                    sprite = new Animation(55);
                } else if (kind == 36) {
                    sprite = new Animation(1);
                    delay = 11;
                }
                // The frame table is built from the owner's own animation, so these kinds require
                // a non-null owner.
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
                if (kind == 9) {
                    sprite = new Animation(18);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (kind == 10) {
                    sprite = new Animation(22);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (kind == 11) {
                    sprite = new Animation(9);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (kind == 12) {
                    sprite = new Animation(12);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (kind == 24) {
                    sprite = new Animation(28);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4
                    };
                    break;
                } else if (kind == 50) {
                    sprite = new Animation(28);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4
                    };
                    break;
                } else if (kind == 25) {
                    sprite = new Animation(12);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4,
                        5, 5, 5
                    };
                    break;
                } else if (kind == 49) {
                    sprite = new Animation(22);
                    frames = new byte[]{
                        0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5
                    };
                    delay = 4;
                    break;
                } else if (kind == 60) {
                    sprite = new Animation(29);
                    frames = new byte[]{
                        4, 4, 3, 3, 2, 2, 1, 1, 0, 0
                    };
                    break;
                } else if (kind == 62) {
                    sprite = new Animation(29);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4
                    };
                    break;
                } else if (kind == 35) {
                    sprite = new Animation(23);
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
                if (kind == 13) {
                    sprite = new Animation(3);
                    lifetime = 4;
                    break;
                } else if (kind == 14) {
                    sprite = new Animation(8);
                    lifetime = 4;
                    break;
                } else if (kind == 15) {
                    sprite = new Animation(17);
                    lifetime = 3;
                    break;
                } else if (kind == 16) {
                    sprite = new Animation(20);
                    lifetime = 4;
                    break;
                } else if (kind == 17) {
                    sprite = new Animation(5);
                    lifetime = 4;
                    break;
                } else if (kind == 18) {
                    sprite = new Animation(11);
                    lifetime = 4;
                    break;
                } else if (kind == 22) {
                    sprite = new Animation(49);
                    lifetime = 6;
                    break;
                } else if (kind == 26) {
                    sprite = new Animation(51);
                    lifetime = 4;
                    break;
                } else if (kind == 28) {
                    sprite = new Animation(43);
                    lifetime = 10;
                    break;
                } else if (kind == 47) {
                    sprite = new Animation(54);
                    lifetime = 8;
                    break;
                } else if (kind == 149) {
                    sprite = new Animation(192);
                    lifetime = 8;
                    break;
                } else if (kind == 54) {
                    sprite = new Animation(39);
                    lifetime = 7;
                    break;
                } else if (kind == 56) {
                    sprite = new Animation(28);
                    lifetime = 9;
                    break;
                } else if (kind == 93) {
                    sprite = new Animation(28);
                    frames = new byte[]{
                        0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3
                    };
                    break;
                } else if (kind == 90) {
                    sprite = new Animation(27);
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
                } else if (kind == 91) {
                    sprite = new Animation(39);
                    lifetime = 23;
                    break;
                } else if (kind == 99) {
                    sprite = new Animation(70);
                    frames = new byte[]{
                        0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2
                    };
                    lifetime = 71;
                    break;
                } else if (kind == 101) {
                    sprite = new Animation(75);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
                    };
                    break;
                } else if (kind == 103) {
                    sprite = new Animation(72);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2
                    };
                    break;
                } else if (kind == 104) {
                    sprite = new Animation(73);
                    frames = new byte[]{
                        0, 0, 1, 1, 2, 2, 3, 3
                    };
                    break;
                } else if (kind == 107) {
                    sprite = new Animation(42);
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
                } else if (kind == 142) {
                    sprite = new Animation(186);
                    lifetime = 6;
                    break;
                } else if (kind == 143) {
                    sprite = new Animation(188);
                    lifetime = 4;
                    break;
                } else if (kind == 144) {
                    sprite = new Animation(190);
                    lifetime = 5;
                }
                break;

            case 19:
            case 20:
                if (kind == 19) {
                    sprite = new Animation(2);
                } else {
                    sprite = new Animation(4);
                }
                // This lifetime follows the owner's animation length and needs a non-null owner.
                lifetime = owner.animFrames.length;
                break;

            case 27: {
                lifetime = 60;
                sprite = new Animation(10);
                delay = 18;
                int l = MathUtils.randomRange(10, 15);
                for (int i1 = 0; i1 < l; i1++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + (dir == 0 ? -50 : 50) + MathUtils.randomRange(-25, 25);
                    particle.y = super.posY + MathUtils.randomRange(-50, 50);
                    particle.wait = MathUtils.nextInt(7);
                    // setupParticle aims each particle at the target. Update later snaps the
                    // particles onto the target's chest once they are within 15 pixels.
                    setupParticle(10, target, true, particle);
                    particles.add(particle);
                }
                break;
            }
            case 29:
            case 30:
            case 117: {
                if (kind == 29 || kind == 30) {
                    sprite = new Animation(42);
                }
                if (kind == 117) {
                    sprite = new Animation(170);
                }
                lifetime = MathUtils.randomRange(25, 35);
                int j2 = MathUtils.randomRange(3, 6);
                for (int l3 = 0; l3 < j2; l3++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    if (kind == 29) {
                        // Kind 29 uses the lower frames and kind 30 the upper ones. Both ranges
                        // depend on the animation having at least two frames.
                        particle.frame = MathUtils.randomRange(0, sprite.frameCount - 2);
                    } else if (kind == 30) {
                        particle.frame = MathUtils.randomRange(2, sprite.frameCount);
                    } else {
                        particle.frame = MathUtils.randomRange(0, sprite.frameCount);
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
                if (kind == 31 || kind == 32) {
                    sprite = new Animation(42);
                }
                lifetime = MathUtils.randomRange(23, 27);
                int k2 = MathUtils.randomRange(1, 3);
                // Rising particles are removed once they pass 50 pixels above the start point.
                clipTop = super.posY - 50;
                for (int i4 = 0; i4 < k2; i4++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(20);
                    particle.y = super.posY + MathUtils.nextNonZero(7);
                    if (kind == 31) {
                        particle.frame = MathUtils.randomRange(0, sprite.frameCount - 2);
                    } else if (kind == 32) {
                        particle.frame = MathUtils.randomRange(2, sprite.frameCount);
                    } else {
                        particle.frame = MathUtils.randomRange(0, sprite.frameCount);
                    }
                    particle.phase = MathUtils.nextInt(2);
                    particle.vy = -MathUtils.randomRange(1, 4);
                    particles.add(particle);
                }
                break;
            }

            case 33:
                sprite = new Animation(49);
                lifetime = 12;
                delay = sprite.frameCount;
                speed = 1;
                count = 3;
                break;
            case 34:
                sprite = new Animation(49);
                // duration is still 0 unless the eight-argument constructor set it before calling
                // setup. In kind 34, lifetime is treated as milliseconds against startTime.
                lifetime = duration;
                delay = sprite.frameCount;
                speed = 5;
                count = 10;
                startTime = GameCanvas.frameTimeMillis;
                break;

            case 39:
                sprite = new Animation(27);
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
                sprite = new Animation(52);
                lifetime = 16;
                speed = 3;
                count = 4;
                break;
            case 44:
                sprite = new Animation(52);
                lifetime = 7;
                speed = 3;
                count = 4;
                break;
            case 45:
                sprite = new Animation(52);
                lifetime = MathUtils.randomRange(13, 15);
                // Kind 45 reads owner positions, so it needs an owner. Kinds 47 and 149 create one
                // before spawning it.
                for (int i5 = 0; i5 < MathUtils.randomRange(5, 10); i5++) {
                    Particle particle;
                    (particle = new Particle()).x = owner.posX + MathUtils.nextNonZero(10);
                    particle.y = owner.posY + MathUtils.nextNonZero(10);
                    // The frame follows the particle's quadrant around the owner, so the particles
                    // look as if they point away from it. A particle exactly in line horizontally
                    // gets frame 4, and one at the same x gets frame 6.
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
                    particle.vx = MathUtils.randomRange(1, 3);
                    particle.vy = MathUtils.randomRange(1, 3);
                    if (particle.x < owner.posX) {
                        particle.vx = -particle.vx;
                    }
                    if (particle.y > owner.posY) {
                        particle.vy = -particle.vy;
                    }
                    // Only particles below the owner are kept.
                    if (particle.y > owner.posY) {
                        particles.add(particle);
                    }
                    // Resetting the counter keeps the loop spawning until at least five particles
                    // below the owner exist. It relies on randomness eventually putting enough of
                    // them there.
                    if (particles.size() < 5) {
                        i5 = 0;
                    }
                }
                break;
            case 51:
                lifetime = 2;
                break;
            case 52:
            case 53:
                sprite = new Animation(33);
                lifetime = 5;
                if (kind == 52) {
                    frames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    break;
                } else if (kind == 53) {
                    frames = new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9};
                }
                break;
            case 57:
                sprite = new Animation(27);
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
                sprite = new Animation(44);
                lifetime = duration;
                delay = 10;
                startTime = GameCanvas.frameTimeMillis;
                break;
            case 64:
            case 65:
                sprite = new Animation(42);
                lifetime = MathUtils.randomRange(35, 45);
                for (int i1 = 0; i1 < MathUtils.randomRange(3, 5); i1++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(10);
                    particle.y = super.posY + MathUtils.nextNonZero(7);

                    if (kind == 64) {
                        particle.frame = MathUtils.randomRange(0, sprite.frameCount - 2);
                    } else if (kind == 65) {
                        particle.frame = MathUtils.randomRange(2, sprite.frameCount);
                    } else {
                        particle.frame = MathUtils.randomRange(0, sprite.frameCount);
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
                if (kind == 73) {
                    sprite = new Animation(64);
                } else if (kind == 70) {
                    sprite = new Animation(61);
                } else if (kind == 68) {
                    sprite = new Animation(59);
                } else if (kind == 67) {
                    sprite = new Animation(58);
                } else if (kind == 76) {
                    sprite = new Animation(67);
                } else if (kind == 72) {
                    sprite = new Animation(63);
                } else if (kind == 75) {
                    sprite = new Animation(66);
                } else if (kind == 74) {
                    sprite = new Animation(65);
                } else if (kind == 69) {
                    sprite = new Animation(60);
                } else if (kind == 66) {
                    sprite = new Animation(57);
                } else if (kind == 71) {
                    sprite = new Animation(62);
                }
                lifetime = MathUtils.randomRange(20, 27);
                for (int j1 = 0; j1 < MathUtils.randomRange(5, 10); j1++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    particle.frame = MathUtils.randomRange(0, 8);
                    particle.vy = MathUtils.randomRange(-10, 0);
                    particle.vx = MathUtils.randomRange(3, 5);
                    // dir 2 mirrors the horizontal throw. Any other dir throws to the right.
                    if (dir == 2) {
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
                if (kind == 84) {
                    sprite = new Animation(64);
                } else if (kind == 81) {
                    sprite = new Animation(61);
                } else if (kind == 79) {
                    sprite = new Animation(59);
                } else if (kind == 78) {
                    sprite = new Animation(58);
                } else if (kind == 87) {
                    sprite = new Animation(67);
                } else if (kind == 83) {
                    sprite = new Animation(63);
                } else if (kind == 86) {
                    sprite = new Animation(66);
                } else if (kind == 85) {
                    sprite = new Animation(65);
                } else if (kind == 80) {
                    sprite = new Animation(60);
                } else if (kind == 77) {
                    sprite = new Animation(57);
                } else if (kind == 82) {
                    sprite = new Animation(62);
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
                sprite = new Animation(68);
                for (int i2 = 0; i2 < MathUtils.randomRange(2, 5); i2++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    particle.frame = MathUtils.randomRange(0, 8);
                    // A particle that starts on a passable tile is snapped down to the top edge of
                    // that tile. For example, with 16-pixel tiles, y 37 becomes 32.
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                        particle.y = particle.y / Tiles.tileSize * Tiles.tileSize;
                    }
                    particle.vy = MathUtils.randomRange(-10, 0);
                    particle.vx = MathUtils.randomRange(3, 5) * (dir == 0 ? 1 : -1);
                    particles.add(particle);
                }
                break;
            case 98:
                sprite = new Animation(68);
                for (int i2 = 0; i2 < MathUtils.randomRange(10, 15); i2++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(13);
                    particle.frame = MathUtils.randomRange(0, 8);
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                        particle.y = particle.y / Tiles.tileSize * Tiles.tileSize;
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
                if (kind == 109) {
                    sprite = new Animation(80);
                } else if (kind == 110) {
                    sprite = new Animation(81);
                } else if (kind == 111) {
                    sprite = new Animation(82);
                } else if (kind == 112) {
                    sprite = new Animation(83);
                }
                lifetime = MathUtils.randomRange(15, 20);
                break;
            case 113:
                sprite = new Animation(84);
                lifetime = 10;
                break;
            case 114:
                sprite = new Animation(98);
                lifetime = sprite.frameCount << 1;
                break;
            case 115:
                sprite = new Animation(100);
                lifetime = sprite.frameCount << 1;
                Effects.spawn(29, posX, super.posY, 0, 0);
                break;

            case 125:
                sprite = new Animation(130);
                lifetime = sprite.frameCount << 1;
                break;
            case 126:
                sprite = new Animation(131);
                lifetime = sprite.frameCount << 1;
                break;
            case 127:
                sprite = new Animation(115);
                lifetime = sprite.frameCount << 1;
                break;
            case 128:
                sprite = new Animation(39);
                lifetime = sprite.frameCount << 1;
                break;
            case 116:
                sprite = new Animation(43);
                frames = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                    2, 2, 3, 3, 3,
                    4, 4, 4};
                delay = 0;
                // delay is 0, so the lifetime equals the table length of 30 ticks. Draw then
                // indexes frames directly with the age.
                lifetime = frames.length + delay;
                break;

            case 120:
                lifetime = 50;
                break;
            case 118:
            case 119:
                if (kind == 118) {
                    sprite = new Animation(110);
                } else if (kind == 119) {
                    sprite = new Animation(111);
                }
                lifetime = sprite.frameCount * 3;
                break;
            case 121: {
                int mapWidth = GameCanvas.tileMap.pixelWidth;
                int mapHeight = GameCanvas.tileMap.pixelHeight;
                int spanX = posX;
                // Take the larger distance from the point to either map edge on each axis, then
                // the larger of the two. The ring grows by 20 per tick until it reaches that
                // distance, which guarantees it covers the whole map.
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
                radius = 1;
                break;
            }

            case 122:
                paletteIndex = variant;
                // Ray coordinates are fixed point with three decimal places, so the origin is
                // stored times 1000.
                originX = posX * 1000;
                originY = super.posY * 1000;
                lifetime = MathUtils.randomRange(4, 6);
                speed = 5;
                radiusMin = 10;
                radiusMax = 20;
                spawnRays(speed, radiusMin, radiusMax, 0);
                break;
            case 123: {
                delay = 4;
                secondSprite = new Animation(77);
                sprite = new Animation(77);
                lifetime = MathUtils.randomRange(25, 35);
                int j4 = MathUtils.randomRange(3, 7);
                for (int l7 = 0; l7 < j4; l7++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(5);
                    particle.frame = MathUtils.randomRange(1, sprite.frameCount);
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
                sprite = new Animation(155);
                secondSprite = new Animation(153);
                lifetime = 13;
                int l5 = sprite.width;
                int j6 = secondSprite.width;
                int j7 = secondSprite.height;
                speed = 2;
                // Eight pieces fly outward in the eight compass directions, one for each index.
                // Even indices use the second sprite and the cardinal directions, with speed+1.
                // Odd indices use the first sprite and diagonal speed. angle is passed to draw as
                // the sprite transform.
                for (int k4 = 0; k4 < 8; k4++) {
                    Particle particle = new Particle();
                    if (k4 == 0) {
                        particle.sprite = secondSprite;
                        particle.x = posX + (j6 / 2);
                        particle.y = super.posY - (j7 / 2);
                        particle.angle = 0;
                        particle.vx = speed + 1;
                        particle.vy = 0;
                    } else if (k4 == 1) {
                        particle.sprite = sprite;
                        particle.x = posX;
                        particle.y = super.posY - l5;
                        particle.angle = 0;
                        particle.vx = speed;
                        particle.vy = -speed;
                    } else if (k4 == 2) {
                        particle.sprite = secondSprite;
                        particle.x = posX - (j7 / 2);
                        particle.y = super.posY + (j6 / 2);
                        particle.angle = 4;
                        particle.vx = 0;
                        particle.vy = speed + 1;
                    } else if (k4 == 3) {
                        particle.sprite = sprite;
                        particle.x = posX;
                        particle.y = super.posY;
                        particle.angle = 1;
                        particle.vx = speed;
                        particle.vy = speed;
                    } else if (k4 == 4) {
                        particle.sprite = secondSprite;
                        particle.x = (posX - j6) - (j6 / 2);
                        particle.y = super.posY - (j7 / 2);
                        particle.angle = 3;
                        particle.vx = -(speed + 1);
                        particle.vy = 0;
                    } else if (k4 == 5) {
                        particle.sprite = sprite;
                        particle.x = posX - l5;
                        particle.y = super.posY;
                        particle.angle = 3;
                        particle.vx = -speed;
                        particle.vy = speed;
                    } else if (k4 == 6) {
                        particle.sprite = secondSprite;
                        particle.x = posX - (j7 / 2);
                        particle.y = (super.posY - j6) - (j6 / 2);
                        particle.angle = 6;
                        particle.vx = 0;
                        particle.vy = -(speed + 1);
                    } else if (k4 == 7) {
                        particle.sprite = sprite;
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
                sprite = new Animation(138);
                if (kind == 130) {
                    sprite = new Animation(139);
                }
                lifetime = 40;
                delay = sprite.frameCount;
                speed = 5;
                count = 10;
                int angle = 0;
                // count particles are spread evenly around the circle. With count 10 the step is
                // 36 degrees, giving 0, 36, 72 and so on up to 324.
                for (int k7 = 0; k7 < count; k7++) {
                    int l6 = angle % 360;
                    Particle particle;
                    (particle = new Particle(posX * 1000,
                            super.posY * 1000, l6)).scale = MathUtils.randomRange(6, 8);
                    // Velocity is the unit vector from MathUtils scaled by 6 to 8, in the same
                    // fixed point as the position.
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    particle.life = lifetime;
                    particle.frame = frameForAngle(particle.angle);
                    particle.wait = 0;
                    beamList.add(particle);
                    angle = l6 + 360 / count;
                }
                break;
            }
            case 131:
                sprite = new Animation(56);
                lifetime = sprite.frameCount << 1;
                break;
            case 132:
            case 136: {
                delay = 4;
                sprite = new Animation(159);
                if (kind == 136) {
                    sprite = new Animation(180);
                }
                lifetime = MathUtils.randomRange(25, 35);
                int amount = MathUtils.randomRange(5, 10);
                for (int l7 = 0; l7 < amount; l7++) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtils.nextNonZero(5);
                    particle.y = super.posY + MathUtils.nextNonZero(5);
                    particle.frame = MathUtils.randomRange(1, sprite.frameCount);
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
                sprite = new Animation(73);
                lifetime = 40;
                delay = sprite.frameCount;
                speed = 5;
                count = 10;
                int angle2 = 0;
                for (int k4 = 0; k4 < count; k4++) {
                    int l4 = angle2 % 360;
                    Particle particle;
                    (particle = new Particle(posX * 1000, super.posY * 1000, l4)).scale = MathUtils.randomRange(6, 8);
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    particle.life = lifetime;
                    particle.frame = MathUtils.nextInt(sprite.frameCount - 1);
                    particle.wait = 0;
                    beamList.add(particle);
                    angle2 = l4 + 360 / count;
                }
                break;
            }
            case 133:
            case 134:
                if (kind == 133) {
                    sprite = new Animation(143);
                } else if (kind == 134) {
                    sprite = new Animation(150);
                }
                lifetime = sprite.frameCount << 1;
                break;
            case 135: {
                sprite = new Animation(138);
                lifetime = 40;
                delay = sprite.frameCount;
                speed = 5;
                count = 5;
                // A fan of five particles 15 degrees apart. Facing dir 0 it runs 180 to 240
                // degrees, and otherwise it runs downward from 359 to 299.
                int angle3 = 359;
                if (dir == 0) {
                    angle3 = 180;
                }
                for (int k5 = 0; k5 < count; k5++) {
                    int i5 = angle3 % 360;
                    Particle particle;
                    (particle = new Particle(posX * 1000, super.posY * 1000, i5)).scale = 5;
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    particle.life = lifetime;
                    particle.frame = frameForAngle(particle.angle);
                    particle.wait = 0;
                    beamList.add(particle);
                    if (dir == 0) {
                        angle3 += 15;
                    } else {
                        angle3 -= 15;
                    }
                }
                break;
            }
            case 138:
            case 139:
                super.posY += 3;
                sprite = new Animation(171);
                if (kind == 139) {
                    sprite = new Animation(172);
                }
                lifetime = 8;
                break;
            case 141:
                // Only an effect created with a mob is raised by 10 pixels. The five- and
                // six-argument constructors leave owner unset.
                if (owner != null) {
                    super.posY -= 10;
                }
                paletteIndex = variant;
                originX = posX * 1000;
                originY = super.posY * 1000;
                lifetime = MathUtils.randomRange(50, 100);
                speed = 2;
                radiusMin = 10;
                radiusMax = 10;

                // Variants 0 to 2 use a single sprite. Variants 3 to 5 mix two, and spawnBeams
                // picks between them per bolt. Any other variant leaves the sprites null, and
                // those bolts are skipped when drawn.
                if (paletteIndex == 0) {
                    sprite = new Animation(181);
                    thirdSprite = new Animation(181);
                }
                if (paletteIndex == 1) {
                    sprite = new Animation(182);
                    thirdSprite = new Animation(182);
                }
                if (paletteIndex == 2) {
                    sprite = new Animation(183);
                    thirdSprite = new Animation(183);
                }
                if (paletteIndex == 3) {
                    sprite = new Animation(181);
                    thirdSprite = new Animation(182);
                }
                if (paletteIndex == 4) {
                    sprite = new Animation(181);
                    thirdSprite = new Animation(183);
                }
                if (paletteIndex == 5) {
                    sprite = new Animation(182);
                    thirdSprite = new Animation(183);
                }

                spawnBeams(speed, radiusMin, radiusMax);
                break;
            case 137:
                sprite = new Animation(52);
                delay = 4;
                lifetime = 3 * sprite.frameCount + delay;
                speed = 3;
                count = 10;
                break;
            case 145:
                Effects.spawn(23, posX, super.posY, 0, 0);
                Effects.spawnWithTarget(34, posX, super.posY, null, 0, 300);
                break;
            case 146:
                sprite = new Animation(28);
                // Starting at age 5 skips the first frames. The lifetime covers all but the last
                // frame, at three ticks per frame.
                age = 5;
                lifetime = (sprite.frameCount - 1) * 3;
                break;
            case 147:
                leftImage = Images.getImage(35);
                rightImage = Images.getImage(41);
                // startTime is pushed into the future by duration seconds. Both draw and update
                // count down against it before the closing animation plays.
                startTime = GameCanvas.frameTimeMillis + (duration * 1000);
                extent = 0;
                retreating = true;
                speed = 5;
                break;
            case 154:
                if (kind == 154) {
                    sprite = new Animation(197);
                }
                lifetime = 50;
                lift = 0;
                speed = 10;
                extent = 0;
                velocity = 7;
                break;
            case 155:
                spawnSparks();
                break;
            case 156:
                paletteIndex = variant;
                originX = posX * 1000;
                originY = super.posY * 1000;
                lifetime = MathUtils.randomRange(4, 6);
                speed = 5;
                radiusMin = 10;
                radiusMax = 20;
                spawnRays(speed, radiusMin, radiusMax, 10);
                sprite = new Animation(26);
                secondSprite = new Animation(27);
                break;
            case 157:
                sprite = new Animation(198);
                lifetime = MathUtils.randomRange(20, 50);
                extent = 2 * sprite.frameCount;
                delay = 0;
                break;
            case 200:
                sprite = Hud.letterSprite;
                // Kind 200 reads the owner in setup and in every update, so it must be created
                // with a mob.
                posX = owner.posX - 10;
                endX = owner.posX + 10;
                super.posY = owner.posY - 10;
                lift = 0;
                travelX = 0;
                retreating = true;
                delay = 0;
                speed = 5;
                break;
            case 201:
                sprite = new Animation(201);
                lifetime = 80;
                // These banners drop in from the top and stop a third of the way down the screen,
                // plus 10 pixels.
                limitY = Display.height / 3 + 10;
                velocity = 10;
                originY = 0;
                break;
            case 202:
                sprite = new Animation(202);
                lifetime = 80;
                limitY = Display.height / 3 + 10;
                velocity = 10;
                originY = 0;
                break;
            case 203:
                sprite = new Animation(203);
                lifetime = 80;
                limitY = Display.height / 3 + 10;
                velocity = 10;
                originY = 0;
                break;
            case 204:
                sprite = new Animation(204);
                lifetime = 200;
                limitY = Display.height / 3 + 10;
                velocity = 10;
                originY = 0;
                retreating = false;
                bounces = 0;
                break;
            case 205:
                spawnDrops();
                break;
            case 208:
                spawnRain();
                break;
            default:
                break;
        }
        // effects tied to a mob that is neither the player, on screen nor always shown are dropped at once
        int visible = 1;
        Mob linked;
        // The check is skipped entirely when there is no owner, when the mob lookup fails, or when
        // there is no player yet.
        if (owner != null && (linked = Effects.findMob(owner.ownerType, owner.ownerId)) != null && Effects.player != null
                && linked != Effects.player
                && !Effects.isInView(linked.posX - linked.width / 2, linked.posY - linked.height, linked.width, linked.height)
                && !linked.alwaysShown) {
            visible = 0;
        }
        if (visible == 0) {
            done = true;
        }
    }

    public final void draw(Canvas2 q) {
        Canvas2 canvas = q;
        try {
            // A negative age means the effect has not had its first update yet, so nothing is
            // drawn before then.
            if (!done && age >= 0) {
                switch (kind) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 150:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;
                    case 5:
                    case 207:
                        if (sprite != null) {
                            int x = posX;
                            if (dir == 0) {
                                // The sprite drifts one pixel per tick in the direction it faces
                                // and rises half a pixel per tick.
                                x += age;
                            } else {
                                x -= age;
                            }
                            sprite.draw(age / 2 % sprite.frameCount, x, super.posY - (age / 2), dir, 3, canvas);
                            return;
                        }
                        return;
                    case 6:
                    case 7:
                    case 8:
                        if (sprite != null) {
                            sprite.draw(frameIndex, posX, super.posY, dir, 33, canvas);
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
                        if (sprite != null) {
                            sprite.draw(frameIndex, posX, super.posY, dir, 0, canvas);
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
                        if (sprite != null) {
                            sprite.draw(age % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;

                    case 19:
                    case 20:
                    case 56:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;
                    case 21:
                    case 23:
                    case 93:
                        if (sprite != null) {
                            sprite.draw(frameIndex, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;
                    case 27:
                        for (int l = 0; l < particles.size(); l++) {
                            Particle particle = (Particle) particles.get(l);
                            // A particle spawns a one-off effect on the exact tick its wait
                            // reaches zero. It is drawn only after wait has dropped below zero.
                            if (particle.wait == 0) {
                                Effects.spawn(1, particle.x, particle.y, 0, 0);
                            }
                            if (particle.wait < 0) {
                                drawFrame(canvas, sprite, particle.frame, particle.x, particle.y);
                            }
                        }
                        return;
                    case 28:
                    case 40:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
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
                        for (int l = 0; l < particles.size(); l++) {
                            Particle particle = (Particle) particles.get(l);
                            if (sprite != null) {
                                sprite.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
                            }
                        }
                        return;

                    case 33:
                        for (int i2 = 0; i2 < beamList.size(); i2++) {
                            Particle particle = (Particle) beamList.get(i2);
                            if (sprite != null) {
                                // During the first delay ticks every particle shows frame 0, and
                                // only then does the animation start.
                                if (particle.age <= delay) {
                                    sprite.draw(0, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                                } else {
                                    sprite.draw(particle.age / 2 % sprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                                }
                            }
                        }
                        return;
                    case 34:
                    case 137:
                        for (int i2 = 0; i2 < beamList.size(); i2++) {
                            Particle particle = (Particle) beamList.get(i2);
                            if (sprite != null) {
                                if (particle.age <= delay) {
                                    sprite.draw(0, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                                } else {
                                    sprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                                }
                            }
                        }
                        return;
                    case 36:
                    case 63:
                        if (sprite != null && age > delay) {
                            sprite.draw(frameIndex, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;

                    case 37:
                    case 38:
                    case 46:
                    case 48:
                    case 59:
                    case 88:
                        if (sprite != null) {
                            sprite.draw(frameIndex, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;
                    case 39:
                    case 45:
                        for (int l = 0; l < particles.size(); l++) {
                            Particle particle = (Particle) particles.get(l);
                            if (sprite != null) {
                                sprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                        return;
                    case 43:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (sprite != null) {
                                sprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            }
                        }
                        return;

                    case 44:
                        for (int j2 = 0; j2 < particles.size(); j2++) {
                            Particle particle = (Particle) particles.get(j2);
                            if (sprite != null) {
                                sprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                        return;
                    case 47:
                    case 149:
                        if (sprite != null) {
                            sprite.draw(age / 2, posX - sprite.width / 2, super.posY - sprite.height, dir, 0, canvas);
                            return;
                        }
                        return;
                    case 49:
                        if (sprite != null && age > delay) {
                            sprite.draw(frameIndex, posX, super.posY, dir, 0, canvas);
                            return;
                        }
                        return;

                    case 51:
                        if (age < lifetime) {
                            // This fills the whole view with white for the effect's short lifetime
                            // of 2 ticks.
                            canvas.fillRectColor(GameScreen2.viewport.x, GameScreen2.viewport.y, Display.width, Display.height, 16777215);
                            return;
                        }
                        return;
                    case 52:
                    case 53:
                    case 89:
                        if (sprite != null) {
                            sprite.draw(frameIndex, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;

                    case 54:
                        if (sprite != null) {
                            // This tiles the sprite across the screen from the viewport's left
                            // edge. The +1 covers a tile that is cut off at the edge.
                            for (int k2 = 0; k2 < (GameScreen2.viewport.x + Display.width) / sprite.width + 1; k2++) {
                                sprite.draw(age / 2 % sprite.frameCount, GameScreen2.viewport.x + (sprite.width * k2), super.posY, dir, 3, canvas);
                            }
                            return;
                        }
                        return;
                    case 55:
                        int i12 = frameIndex;
                        // The second sprite runs three frames ahead of the first, so the two
                        // layers do not show the same frame.
                        int j12 = frameIndex + 3;
                        if (sprite != null && secondSprite != null) {
                            sprite.draw(i12, posX, super.posY, 0, 3, canvas);
                            secondSprite.draw(j12, posX, super.posY, 0, 3, canvas);
                            return;
                        }
                        return;

                    case 60:
                    case 62:
                        if (sprite != null) {
                            sprite.draw(frameIndex, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;

                    case 61:
                        // The effect flickers every other frame for the first delay-3 ticks. It
                        // then alternates frames 1 and 2 every four frames until the last 300 ms,
                        // when the flicker returns.
                        if (age < delay - 3) {
                            if (GameCanvas.frameCounter % 2 == 0) {
                                sprite.drawOffset(0, posX, super.posY, 0, drawOffsetY, canvas);
                                return;
                            }
                            return;
                        }
                        if (GameCanvas.frameTimeMillis - startTime < lifetime - 300) {
                            sprite.drawOffset(GameCanvas.frameCounter / 4 % 2 == 0 ? 1 : 2, posX, super.posY, 0, drawOffsetY, canvas);
                            return;
                        }
                        if (GameCanvas.frameCounter % 2 == 0) {
                            sprite.drawOffset(0, posX, super.posY, 0, drawOffsetY, canvas);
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
                            if (sprite != null) {
                                sprite.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
                            }
                        }
                        return;

                    case 90:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (sprite != null) {
                                sprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                        return;

                    case 91:
                        // active blinks during ages 6 to 13, which makes the column flash before
                        // it settles.
                        if (sprite != null && active) {
                            // This stacks the sprite upward from posY in steps of its width,
                            // enough copies to reach the top of the map. Transform 5 draws it
                            // turned, which is why width and height swap roles.
                            for (int i3 = 0; i3 < (super.posY / sprite.width) + 1; i3++) {
                                sprite.draw(frameIndex, posX - (sprite.height / 2), (super.posY - (sprite.width)) - (sprite.width * i3), 5, 0, canvas);
                            }
                            return;
                        }
                        return;

                    case 92:
                        if (sprite != null) {
                            for (int i3 = 0; i3 < (super.posY / sprite.width) + 1; i3++) {
                                sprite.draw(frameIndex, posX - (sprite.height / 2), (super.posY - (sprite.width)) - (sprite.width * i3), 5, 0, canvas);
                            }
                            return;
                        }
                        return;

                    case 95:
                        for (int i2 = 0; i2 < beamList.size(); i2++) {
                            Particle particle = (Particle) beamList.get(i2);
                            if (sprite != null) {
                                sprite.draw(particle.frame, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            }

                            if (particle.lit) {
                                canvas.setColor(0xFFF2F2F4);
                                // A lit particle gets a trail of two parallel lines one pixel
                                // apart, 20 fixed-point units back along its angle.
                                canvas.drawLine(particle.x / 1000, particle.y / 1000, (particle.x + MathUtils.cos(particle.angle) * 20) / 1000, (particle.y + MathUtils.sin(particle.angle) * 20) / 1000);
                                canvas.drawLine(particle.x / 1000, particle.y / 1000 + 1, (particle.x + MathUtils.cos(particle.angle) * 20) / 1000, (particle.y + MathUtils.sin(particle.angle) * 20) / 1000 + 1);
                            }
                        }
                        return;

                    case 96:
                    case 98:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (sprite != null) {
                                sprite.draw(particle.frame, particle.x, particle.y, 0, 33, canvas);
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
                        if (sprite != null) {
                            sprite.draw(frameIndex, posX, super.posY, flip, 33, canvas);
                            return;
                        }
                        return;
                    case 100:
                        // With flip 0 the strip extends right across the full map width. Otherwise
                        // it extends left from posY divided by the sprite width.
                        for (int i2 = 0; i2 < (flip == 0 ? GameCanvas.tileMap.pixelWidth : super.posY) / sprite.width + 1; i2++) {
                            sprite.draw(age / 2 % sprite.frameCount, posX + (flip == 0 ? (sprite.width * i2 + (sprite.width / 2)) : (-(sprite.width * i2) - (sprite.width / 2))), super.posY, flip, 33, canvas);
                        }
                        return;
                    case 104:
                        if (sprite != null) {
                            sprite.draw(frameIndex, posX, super.posY, flip, 33, canvas);
                            return;
                        }
                        return;
                    case 106:
                        if (sprite != null) {
                            sprite.draw(0, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;

                    case 107:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            sprite.draw(3, particle.x, particle.y, dir, 33, canvas);
                        }
                        return;

                    case 108:
                        if (sprite != null) {
                            for (int i2 = 0; i2 < super.posY / sprite.height + 1; i2++) {
                                sprite.draw(0, posX, (super.posY - (sprite.height / 2)) - (sprite.height * i2), 0, 3, canvas);
                            }
                        }
                        if (secondSprite != null) {
                            secondSprite.draw(age / 2, posX, super.posY, 0, 33, canvas);
                            return;
                        }
                        return;
                    case 109:
                    case 110:
                    case 111:
                    case 112:
                        // The number floats up. The y offset starts at lifetime/2 and drops by one
                        // each tick. Any positive variant is drawn as text above it.
                        sprite.draw(age % sprite.frameCount, posX, super.posY - (age - lifetime / 2), 0, 3, canvas);
                        if (variant > 0) {
                            Font.defaultFont.drawString(canvas, new StringBuffer().append(variant).toString(), posX, super.posY - lift, 2);
                            return;
                        }
                        return;

                    case 113:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;
                    case 114:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;
                    case 115:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;
                    case 121:
                        canvas.setColor(0xFFF2F2F4);
                        canvas.fillRect(posX - radius, super.posY - radius, radius << 1, radius << 1);
                        return;

                    case 122:
                        drawBeams(canvas);
                        return;

                    case 116:
                        if (sprite != null) {
                            int z = 1;
                            // Before delay is reached, frame 1 of the table is used. After that
                            // the age minus delay indexes the table.
                            if (age >= delay) {
                                z = age - delay;
                            }
                            sprite.draw(frames[z], posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;

                    case 118:
                    case 119:
                        if (sprite != null) {
                            sprite.draw(age / 3 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;

                    case 120:
                        return;

                    case 125:
                    case 127:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;
                    case 126:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;

                    case 123:
                        if (age >= delay) {
                            for (int i2 = 0; i2 < particles.size(); i2++) {
                                Particle particle = (Particle) particles.get(i2);
                                if (sprite != null) {
                                    sprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                                }
                            }
                        }
                        if (age < delay) {
                            if (secondSprite != null) {
                                secondSprite.draw(0, posX, super.posY, 0, 3, canvas);
                                return;
                            }
                        }
                        return;
                    case 124:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (particle.sprite != null) {
                                particle.sprite.draw(particle.frame, particle.x, particle.y, particle.angle, 0, canvas);
                            }
                        }
                        return;

                    case 128:
                        if (sprite != null) {
                            // The column runs only from posY up to the top of the viewport, rather
                            // than to the map top.
                            int b = super.posY - GameScreen2.viewport.y;
                            int a1 = (b / sprite.width) + 1;

                            for (int i1 = 0; i1 < a1; i1++) {
                                sprite.draw(age / 2, posX - (sprite.height / 2), (super.posY - (sprite.width)) - (sprite.width * i1), 5, 0, canvas);
                            }
                            return;
                        }
                        return;
                    case 138:
                    case 139:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;
                    case 129:
                    case 130:
                        for (int i2 = 0; i2 < beamList.size(); i2++) {
                            Particle particle = (Particle) beamList.get(i2);
                            if (sprite != null) {
                                // The base frame comes from the particle's angle, and each step of
                                // wait moves three frames on. The flip comes from the same angle.
                                sprite.draw(angleFrames[particle.frame] + (particle.wait * 3), particle.x / 1000, particle.y / 1000, angleFlips[particle.frame], 3, canvas);
                            }
                        }
                        return;

                    case 135:
                        for (int i2 = 0; i2 < beamList.size(); i2++) {
                            Particle particle = (Particle) beamList.get(i2);
                            if (sprite != null) {
                                sprite.draw(angleFrames[particle.frame] + (particle.wait * 3), particle.x / 1000, particle.y / 1000, angleFlips[particle.frame], 3, canvas);
                            }
                        }
                        return;

                    case 131:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;
                    case 132:
                    case 136:
                        if (age >= delay) {
                            for (int i2 = 0; i2 < particles.size(); i2++) {
                                Particle particle = (Particle) particles.get(i2);
                                if (sprite != null) {
                                    sprite.draw(particle.frame, particle.x, particle.y, 0, 3, canvas);
                                }
                            }
                        }
                        if (age < delay) {
                            if (secondSprite != null) {
                                secondSprite.draw(0, posX, super.posY, 0, 3, canvas);
                                return;
                            }
                        }
                        return;

                    case 133:
                    case 134:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;
                    case 140:
                        if (sprite != null) {
                            sprite.draw(age / 3 % sprite.frameCount, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;
                    case 141:
                        drawBolts(canvas);
                        return;
                    case 146:
                        if (sprite != null) {
                            sprite.draw(age / 3 % sprite.frameCount, posX, super.posY, dir, 3, canvas);
                            return;
                        }
                        return;
                    case 147:
                        Hud.drawFancyBorder(canvas, posX - 25, super.posY - 5, 50, 30, 0, 0, 0);
                        long time;
                        // While any whole seconds are left, the remaining count is printed. After
                        // that the two images are drawn, spread apart by extent.
                        if ((time = (startTime - GameCanvas.frameTimeMillis) / 1000L) > 0L) {
                            Font.defaultFont.drawString(canvas, new StringBuffer().append(time).toString(), posX, super.posY + 3, 2);
                            return;
                        }
                        int x = posX - 10;
                        Bootstrap.drawImage(canvas, leftImage, x - extent, super.posY, 0, 0);
                        Bootstrap.drawImage(canvas, rightImage, x + extent, super.posY, 1, 0);
                        return;
                    case 148:
                        for (int i2 = 0; i2 < beamList.size(); i2++) {
                            Particle particle = (Particle) beamList.get(i2);
                            if (sprite != null) {
                                sprite.draw((particle.frame + particle.age) / 2 % sprite.frameCount, particle.x / 1000, particle.y / 1000, 0, 3, canvas);
                            }
                        }
                        return;
                    case 151:
                    case 152:
                        if (sprite != null) {
                            sprite.draw(age / 2 % sprite.frameCount, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;
                    case 154:
                        sprite.draw(age % sprite.frameCount, posX, super.posY - lift, 0, 3, canvas);
                        return;
                    case 155:
                        drawParticles(canvas);
                        return;
                    case 156:
                        drawSparks(canvas);
                        return;
                    case 157:
                        sprite.drawEx(frameIndex, posX, super.posY, 0, 3, canvas);
                        return;
                    case 200:
                        // The letter is drawn only while its travel has not passed the owner's far
                        // side.
                        if (posX + travelX < endX) {
                            sprite.drawEx(delay, posX + travelX, super.posY + lift, 0, 33, canvas);
                        }
                        return;
                    case 201:
                        if (sprite != null) {
                            sprite.drawEx(age / 2 % sprite.frameCount, posX, super.posY, 0, 33, canvas);
                        }
                        return;
                    case 202:
                        if (sprite != null) {
                            sprite.drawEx(age / 2 % sprite.frameCount, posX, super.posY, 0, 33, canvas);
                        }
                        return;
                    case 203:
                        if (sprite != null) {
                            sprite.drawEx(age / 2 % sprite.frameCount, posX, super.posY, 0, 33, canvas);
                        }
                        return;
                    case 204:
                        if (sprite != null) {
                            sprite.drawEx(age / 2 % sprite.frameCount, posX, super.posY, 0, 33, canvas);
                        }
                        return;
                    case 205:
                        drawDrops(canvas);
                        return;
                    case 208:
                        for (int i2 = 0; i2 < particles.size(); i2++) {
                            Particle particle = (Particle) particles.get(i2);
                            if (particle.sprite != null) {
                                particle.sprite.draw((particle.frame + (particle.age / 2)) % particle.sprite.frameCount,
                                        particle.x, particle.y, 0, 3, canvas);
                            }
                        }
                        return;
                    case 206:
                        if (sprite != null) {
                            sprite.draw(age / 4 % sprite.frameCount, posX, super.posY, dir, 33, canvas);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception _ex) {
            return;
        }
    }

    public final void update() {
        // Age starts at -1 for most kinds, so the first update makes it 0. Checks for age == 0
        // then run on the first tick.
        age++;
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 150:
                if (age >= lifetime) {
                    done = true;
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
                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 36:
            case 63:
                // An age past the last table entry ends the effect. Otherwise the table maps age
                // to a sprite frame.
                if (age > frames.length - 1) {
                    done = true;
                    return;
                } else {
                    frameIndex = frames[age];
                }
                if (owner != null) {
                    int i = dir;
                    posX = owner.posX;
                    super.posY = owner.posY + ((Mob) owner).yOffset;
                }
                return;

            case 9:
            case 10:
            case 25:
            case 50:
            case 60:
            case 62:
                if (age > frames.length - 1) {
                    done = true;
                } else {
                    frameIndex = frames[age];
                    placeAt(owner);
                }
                // Kind 60 only starts a flash when age is 0. Kinds created with age 0 reach this
                // at age 1, so they never trigger it.
                if (age == 0 && kind == 60) {
                    Effects.spawnForMob(51, owner, 0, dir);
                }
                return;

            case 11:
            case 12:
            case 24:
                if (age > frames.length - 1) {
                    done = true;
                    return;
                }
                frameIndex = frames[age];
                if (owner != null) {
                    if (dir == 0) {
                        posX = owner.posX - travelX + 14;
                        super.posY = owner.posY + ((Mob) owner).yOffset - lift - 8;
                    } else {
                        posX = owner.posX - travelX - 15;
                        super.posY = owner.posY + ((Mob) owner).yOffset - lift - 8;
                    }
                    if (kind == 24) {
                        posX = owner.posX - travelX;
                        super.posY = owner.posY + ((Mob) owner).yOffset - lift - 7;
                    }
                }
                return;

            case 21:
            case 23:
            case 55:
            case 92:
            case 93:
                if (age > frames.length - 1) {
                    done = true;
                    return;
                } else {
                    frameIndex = frames[age];
                    return;
                }

            case 27:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle = (Particle) particles.get(i);
                    if (age >= delay) {
                        particle.update();
                        // Each axis snaps to the target once it is closer than one step, so a
                        // particle never overshoots.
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
                        // Within 15 pixels on both axes the particle stops and follows the target,
                        // if there is one. After 15 ticks of this it is removed, and the effect
                        // ends once none are left.
                        if (MathUtils.abs(particle.x - particle.homeX) < MathUtils.abs(15) && MathUtils.abs(particle.y - particle.homeY) < MathUtils.abs(15)) {
                            particle.vx = 0;
                            particle.vy = 0;
                            if (target != null) {
                                particle.x = particle.homeX = target.posX;
                                particle.y = particle.homeY = target.posY - target.height / 2;
                            }

                            particle.life++;
                            if (particle.life > 15) {
                                particles.remove(particle);
                                i--;
                            }
                            if (particles.size() <= 0) {
                                done = true;
                            }
                        }
                    } else {
                        // Before delay the particles only count down their wait, and it is clamped
                        // at -1.
                        particle.wait--;
                        if (particle.wait < 0) {
                            particle.wait = -1;
                        }
                    }
                }

                if (age > lifetime) {
                    done = true;
                    return;
                }
                break;

            case 29:
            case 30:
            case 117:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i)).update();
                    particle.vy++;
                    // A particle landing on a tile of type 3 is replaced by a splash effect whose
                    // id depends on the tileset.
                    if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                        Effects.spawn(projectileSprite(), particle.x, particle.y, 0, dir);
                        particles.removeAt(i);
                        i--;
                    }
                    // A falling particle that hits a passable tile bounces back at half speed.
                    // Bounces of 3 or less stop it, and y snaps to the tile's top edge. For
                    // example, vy 7 becomes -3, which then stops.
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        if (MathUtils.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / Tiles.tileSize * Tiles.tileSize;
                    }

                    // Passable tiles at either side, half a sprite out, reverse vx. If both sides
                    // are passable the two flips cancel out.
                    if (GameCanvas.tileMap.isPassableAt(particle.x - sprite.width / 2, particle.y - sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x + sprite.width / 2, particle.y - sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }
                    // Once a particle's life runs out it is removed only if it rests on a passable
                    // tile. Others keep moving until they land.
                    if (particle.age >= particle.life) {
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                            particles.removeAt(i);
                            i--;
                        }
                    }
                }
                if (particles.size() == 0) {
                    done = true;
                    return;
                }
                break;
            case 31:
            case 32:
                for (int i = 0; i < particles.size(); i++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i)).update();

                    if (particle.y < clipTop) {
                        particles.removeAt(i);
                        i--;
                    }
                    if (age == lifetime) {
                        if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                            Effects.spawn(projectileSprite(), particle.x, particle.y, 0, dir);
                        }
                    }
                }

                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;

            case 33:
            case 137:
                // Speed falls by one each tick after delay-2 ticks, down to at least 1. Particles
                // old enough then use the slower speed.
                if (age > delay - 2) {
                    speed--;
                    if (speed <= 0) {
                        speed = 1;
                    }
                }

                for (int i = 0; i < beamList.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) beamList.get(i)).age >= delay - 2) {
                        particle.vx = MathUtils.cos(particle.angle) * speed;
                        particle.vy = MathUtils.sin(particle.angle) * speed;
                    }
                    particle.update();

                    if (particle.age >= particle.life) {
                        beamList.remove(particle);
                        i--;
                    }
                }

                // The particles are created on the first tick rather than in setup. Kind 33 is
                // created with age -1, so this runs at age 0.
                if (age == 0) {
                    int angle = 0;
                    for (int l = 0; l < count; l++) {
                        int l1 = angle % 360;
                        Particle particle = new Particle(posX * 1000, super.posY * 1000, l1);
                        Particle particle2 = particle;
                        particle.vx = MathUtils.cos(particle.angle) * speed;
                        particle2.vy = MathUtils.sin(particle2.angle) * speed;
                        particle2.life = lifetime;
                        particle2.frame = MathUtils.nextInt(sprite.frameCount);
                        beamList.add(particle2);
                        angle = l1 + 360 / count;
                    }
                }

                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;

            case 34:
                if (age > delay - 2) {
                    speed--;
                    // Kind 34 can slow to a full stop. Stopped particles then wobble left and
                    // right by twice the cosine each tick, and cycle frames 2 to 5 every four
                    // ticks.
                    if (speed < 0) {
                        speed = 0;
                    }
                }

                for (int i = 0; i < beamList.size(); i++) {
                    Particle particle;
                    if ((particle = (Particle) beamList.get(i)).age >= delay - 2 && speed != 0) {
                        particle.vx = MathUtils.cos(particle.angle) * speed;
                        particle.vy = MathUtils.sin(particle.angle) * speed;
                    }
                    particle.update();

                    if (particle.age >= particle.life) {
                        beamList.remove(particle);
                        i--;
                    }
                    if (speed != 0) {
                        particle.frame = particle.age % sprite.frameCount;
                    } else {
                        if (particle.age % 4 == 0) {
                            particle.frame = particle.frame == 2 ? 3 : particle.frame == 3 ? 4 : particle.frame == 4 ? 5 : 2;
                        }
                    }
                    if (speed == 0) {
                        particle.vx = particle.vx == MathUtils.cos(particle.angle) << 1 ? -MathUtils.cos(particle.angle) << 1 : MathUtils.cos(particle.angle) << 1;
                        particle.vy = 0;
                    }
                }

                if (age == 0) {
                    int angle = 0;
                    for (int l = 0; l < count; l++) {
                        int l2 = angle % 360;
                        Particle particle = new Particle(posX * 1000, super.posY * 1000, l2);
                        Particle particle2 = particle;
                        particle.vx = MathUtils.cos(particle.angle) * speed;
                        particle2.vy = MathUtils.sin(particle2.angle) * speed;
                        particle2.life = lifetime;
                        particle2.frame = 0;
                        beamList.add(particle2);
                        angle = l2 + 360 / count;
                    }
                }

                // Kind 34 ends by wall-clock time. lifetime here is in milliseconds, from
                // duration.
                if (GameCanvas.frameTimeMillis - startTime > lifetime) {
                    done = true;
                    return;
                }
                break;
            case 35:
                if (age > lifetime) {
                    done = true;
                    return;
                } else {
                    // Frames 4 onward are used, one step every three ticks.
                    frameIndex = (age / 3 % sprite.frameCount) + 4;
                }

                if (owner != null) {
                    if (dir == 0) {
                        posX = owner.posX - travelX + 7;
                    } else {
                        posX = owner.posX - travelX - 8;
                    }
                    super.posY = owner.posY + ((Mob) owner).yOffset - lift - 25;
                }
                return;

            case 37:
            case 38:
            case 59:
            case 88:
                if (age > frames.length - 1) {
                    done = true;
                    return;
                } else {
                    frameIndex = frames[age];
                    return;
                }
            case 39:
                if (particles.size() == 0) {
                    done = true;
                }

                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();
                    // Four ticks before a particle's life ends it switches to the second-to-last
                    // frame. Until then it toggles between a pair of frames every other tick.
                    if (particle.age == particle.life - 4) {
                        particle.frame = sprite.frameCount - 2;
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
                if (owner != null) {
                    if (dir == 0) {
                        posX = owner.posX - travelX + 14;
                        super.posY = (owner.posY + ((Mob) owner).yOffset) - lift - 20;
                    } else {
                        posX = owner.posX - travelX - 2;
                        super.posY = (owner.posY + ((Mob) owner).yOffset) - lift - 20;
                    }
                }

                for (int j2 = 0; j2 < particles.size(); j2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(j2)).update();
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
                    int k2 = 45;
                    for (int i1 = 0; i1 < count; i1++) {
                        int j1 = k2 % 360;
                        // Particles start 50 fixed-point units out, at 45 degrees plus steps of
                        // 360/count, and move inward.
                        Particle particle = new Particle((posX * 1000) + (MathUtils.cos(j1) * 50), (super.posY * 1000) + (MathUtils.sin(j1) * 50), j1);
                        Particle particle2 = particle;
                        particle.vx = (-MathUtils.cos(j1)) * speed;
                        particle2.vy = (-MathUtils.sin(j1)) * speed;
                        particle2.life = lifetime;
                        // The frame is picked by angle band. Diagonals use 0 or 2, near vertical
                        // uses 6, and everything else uses 4.
                        particle2.frame = (j1 > 15 && j1 < 85) || (j1 > 195 && j1 < 255) ? 0 : (j1 > 115 && j1 < 165) || (j1 > 285 && j1 < 345) ? 2 : (j1 >= 85 && j1 <= 115) || (j1 >= 255 && j1 <= 285) ? 6 : 4;
                        particles.add(particle2);
                        k2 = j1 + 360 / count;
                    }
                    return;
                }
                break;
            case 44:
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

                if (particles.size() == 0) {
                    if (age >= lifetime) {
                        done = true;
                    }
                }
                if (age == 0) {
                    Particle particle = new Particle();
                    int l1;
                    // The spark is placed at random within a view-sized box centred on the owner.
                    // The box is clamped so it never starts left of or above 0.
                    if ((l1 = owner.posX - Display.viewWidth / 2) < 0) {
                        l1 = (0);
                    }
                    int i2 = l1 + Display.viewWidth;
                    int j2;
                    if ((j2 = owner.posY - Display.viewHeight / 2) < 0) {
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

                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;

            case 46:
            case 48:
                if (age > frames.length - 1) {
                    done = true;
                    return;
                } else {
                    frameIndex = frames[age];
                    return;
                }

            case 47:
            case 149:
                if (age > lifetime) {
                    done = true;
                }
                if (age == 1) {
                    // A placeholder mob marks this effect's position so the follow-up effect can
                    // be anchored to it.
                    owner = new Mob();
                    owner.posX = posX;
                    owner.posY = super.posY;
                    Effects.spawnForMob(45, owner, 0, dir);
                    return;
                }
                break;

            case 49:
                if (age > delay) {
                    // Adding delay on both sides leaves age > frames.length - 1. frames[age -
                    // delay] then reads the table from the start once the delay ends.
                    if (age + delay > frames.length - 1 + delay) {
                        done = true;
                    } else {
                        frameIndex = frames[age - delay];
                    }
                    placeAt(owner);
                    return;
                }
                break;
            case 52:
            case 53:
                if (age > frames.length - 1) {
                    done = true;
                    return;
                }
                frameIndex = frames[age];
                return;
            case 56:
                if (age > lifetime) {
                    done = true;
                }
                if (age == 0) {
                    Effects.spawn(57, posX, super.posY, 0, dir);
                    return;
                }
                break;
            case 57:
                if (age >= lifetime) {
                    done = true;
                }
                for (int l = 0; l < particles.size(); l++) {
                    Particle particle;
                    (particle = (Particle) particles.get(l)).update();
                    particle.vy++;
                }
                return;

            case 61:
                if (GameCanvas.frameTimeMillis - startTime > lifetime) {
                    done = true;
                    Effects.spawn(30, posX, super.posY, 0, dir);
                    Effects.spawn(30, posX, super.posY, 0, dir);
                }
                // In the last 700 ms the effect shakes two pixels left and right each tick.
                if (GameCanvas.frameTimeMillis - startTime > lifetime - 700) {
                    posX += age % 2 == 0 ? 2 : -2;
                }
                // While the target's flag is set and the shake has not begun, the effect sinks
                // through solid ground 5 pixels a tick and carries the target with it. When it
                // reaches passable ground it snaps to the tile edge and spawns a burst.
                if (age > delay && Flags.isSet(target.flags) && GameCanvas.frameTimeMillis - startTime < lifetime - 700) {
                    if (!GameCanvas.tileMap.isPassableAt(posX, super.posY)) {
                        super.posY += 5;
                        target.posY = super.posY;
                        wasBlocked = true;
                        drawOffsetY = 0;
                    } else if (wasBlocked) {
                        wasBlocked = false;
                        super.posY = super.posY / Tiles.tileSize * Tiles.tileSize;
                        target.posY = super.posY;
                        Effects.spawn(30, posX, super.posY, 0, dir);
                        drawOffsetY = 10;
                    }
                }
                if (!Flags.isSet(target.flags) || (Flags.isSet(target.flags) && GameCanvas.tileMap.isPassableAt(posX, super.posY))) {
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
                        Effects.spawn(projectileSprite(), particle.x, particle.y, 0, dir);
                        particles.removeAt(i3);
                        i3--;
                    }
                    // Bounces only happen at or below the starting height. Each bounce picks a new
                    // random sideways speed.
                    if (particle.y >= super.posY) {
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                            particle.vy = -(particle.vy / 2);
                            particle.vx = MathUtils.randomRange(-3, 3);
                        }
                    }

                    if (age >= lifetime) {
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                            particles.removeAt(i3);
                            i3--;
                        }
                    }
                }
                if (particles.size() == 0) {
                    done = true;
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
                        Effects.spawn(projectileSprite(), particle.x, particle.y, 0, dir);
                        particles.removeAt(i2);
                        i2--;
                    }
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        if (MathUtils.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / Tiles.tileSize * Tiles.tileSize;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x - sprite.width / 2, particle.y - sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x + sprite.width / 2, particle.y - sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    if (age >= lifetime) {
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                            particles.removeAt(i2);
                            i2--;
                        }
                    }
                }

                if (particles.size() == 0) {
                    done = true;
                    return;
                }
                break;

            case 89:
                // Shift binds more weakly than minus, so this is (length-1)*2. The table plays
                // twice; for example, a length of 10 gives ages 0 to 18.
                if (age > frames.length - 1 << 1) {
                    done = true;
                    return;
                } else {
                    frameIndex = frames[age > frames.length - 1 ? age - frames.length : age];
                }
                return;
            case 90:
                if (particles.size() == 0) {
                    done = true;
                }

                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();
                    if (particle.age == particle.life - 4) {
                        particle.frame = sprite.frameCount - 2;
                    } else {
                        if (particle.age % 2 == 0) {
                            // Frames cycle through all but the last three, wrapping to 0.
                            particle.frame = particle.frame != sprite.frameCount - 3 ? particle.frame + 1 : 0;
                        }
                    }
                    if (particle.age > particle.life) {
                        particles.removeAt(i2);
                        i2--;
                    }
                }
                return;

            case 91:
                if (age > lifetime) {
                    done = true;
                }
                // For ages 0 to 5 frame 0 is shown, ages 6 to 13 blink, and after that the frame
                // advances every third tick.
                if (age < 6) {
                    frameIndex = 0;
                    return;
                } else if (age < 14) {
                    if (age % 2 == 0) {
                        active = false;
                    } else {
                        active = true;
                    }
                    return;
                }

                if (!active) {
                    active = true;
                }
                frameIndex = age % 3 == 0 ? frameIndex + 1 : frameIndex;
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

                    // A particle is removed when it leaves the view left, right or at the bottom.
                    // It is kept above the top so it can fall back in.
                    if (particle.x > GameScreen2.viewport.x + Display.width
                            || particle.x < GameScreen2.viewport.x
                            || particle.y > GameScreen2.viewport.y + Display.height) {
                        particles.removeAt(i2);
                        i2--;
                    }
                }
                return;
            case 95:
                for (int i2 = 0; i2 < beamList.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) beamList.get(i2)).update();
                    if (particle.frame % 2 == 0) {
                        particle.frame++;
                    } else {
                        particle.frame--;
                    }

                    // Exact equality works because each step moves the fixed-point position by the
                    // unit vector. Starting 70 steps out, the particle reaches 50 and then 20
                    // exactly. At 50 it speeds up tenfold and lights up.
                    if (particle.x == (posX * 1000 + MathUtils.cos(particle.angle) * 50)
                            && particle.y == (super.posY * 1000 + MathUtils.sin(particle.angle) * 50)) {
                        particle.vx = -MathUtils.cos(particle.angle) * 10;
                        particle.vy = -MathUtils.sin(particle.angle) * 10;
                        particle.lit = true;
                    }
                    if (particle.x == (posX * 1000 + MathUtils.cos(particle.angle) * 20)
                            && particle.y == (super.posY * 1000 + MathUtils.sin(particle.angle) * 20)) {
                        Effects.spawn(93, posX, super.posY, 0, dir);
                    }

                    // A particle is removed when its pixel position reaches the centre. The last
                    // removal spawns the follow-up effect.
                    if (particle.x / 1000 == posX && particle.y / 1000 == super.posY) {
                        beamList.removeAt(i2);
                        i2--;
                    }
                }
                if (beamList.size() == 0) {
                    done = true;
                    Effects.spawn(94, posX, super.posY, 0, dir);
                    return;
                }
                break;
            case 96:
            case 98:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();

                    if (particle.age % 2 == 0) {
                        particle.frame = particle.frame != sprite.frameCount - 1 ? particle.frame + 1 : 0;
                    }
                    particle.vy++;
                    if (particle.age % 10 == 0) {
                        // Every ten ticks horizontal speed drops by one toward zero, acting as
                        // friction.
                        particle.vx = particle.vx != 0 ? particle.vx > 0 ? particle.vx - 1 : particle.vx + 1 : 0;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                        particle.vy = -(particle.vy / 2);
                        if (MathUtils.abs(particle.vy) <= 3) {
                            particle.vy = 0;
                        }
                        particle.y = particle.y / Tiles.tileSize * Tiles.tileSize;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x - sprite.width / 2, particle.y - sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    if (GameCanvas.tileMap.isPassableAt(particle.x + sprite.width / 2, particle.y - sprite.height / 2)) {
                        particle.vx = -particle.vx;
                    }

                    // The particle's horizontal span is checked against the player's box, and then
                    // its vertical span. On overlap it is removed with a pickup effect. This reads
                    // Effects.player, so a player must exist.
                    if (((particle.x - sprite.width / 2) >= (Effects.player.posX - Effects.player.width / 2)
                            && (particle.x - sprite.width / 2) <= (Effects.player.posX + Effects.player.width / 2))
                            || ((particle.x + sprite.width / 2) <= (Effects.player.posX + Effects.player.width / 2)
                            && (particle.x + sprite.width / 2) >= (Effects.player.posX - Effects.player.width / 2))) {
                        if ((particle.y <= (Effects.player.posY) && particle.y >= (Effects.player.posY - Effects.player.height))
                                || ((particle.y - sprite.height) >= (Effects.player.posY - Effects.player.height) && (particle.y - sprite.height) <= (Effects.player.posY))) {
                            particles.removeAt(i2);
                            i2--;
                            Effects.spawn(97, particle.x, particle.y, 0, dir);
                        }
                    }
                }

                if (particles.size() == 0) {
                    done = true;
                    return;
                }
                break;

            case 97:
                done = true;
                return;

            case 99:
                if (age > lifetime) {
                    done = true;
                }
                // At the last table index the follow-up effect is spawned, and that tick skips the
                // frame update.
                if (age == frames.length - 1) {
                    Effects.spawn(100, posX, super.posY, 0, dir);
                    return;
                } else {
                    frameIndex = frames[age % frames.length];
                    return;
                }
            case 100:
                if (age > lifetime) {
                    done = true;
                    return;
                }
                break;

            case 106:
                if (age > lifetime) {
                    done = true;
                    return;
                }
                break;

            case 101:
            case 102:
            case 103:
            case 105:
                if (age <= frames.length - 1) {
                    frameIndex = frames[age];
                    return;
                }
                done = true;
                if (kind == 103) {
                    Effects.spawn(104, posX, super.posY, 0, dir);
                    return;
                }
                break;
            case 104:
                // This moves on to the next effect as soon as it lands on a passable tile, offset
                // one sprite width against the facing.
                if (GameCanvas.tileMap.isPassableAt(posX, super.posY)) {
                    done = true;
                    Effects.spawn(105, posX + (dir == 0 ? -sprite.width : sprite.width), super.posY, 0, dir);
                    return;
                } else {
                    frameIndex = frames[age % frames.length];
                    return;
                }

            case 107:
                if (age > lifetime) {
                    done = true;
                }
                for (int l2 = 0; l2 < particles.size(); l2++) {
                    ((Particle) particles.get(l2)).update();
                }
                return;
            case 108:
                if (age > lifetime) {
                    done = true;
                    return;
                }
                break;
            case 109:
            case 110:
            case 111:
            case 112:
                if (age >= lifetime) {
                    done = true;
                }
                // The number rises two pixels on every other frame until lift reaches speed. speed
                // is not set for these kinds, so it keeps the superclass default.
                if (lift < speed && GameCanvas.frameCounter % 2 == 0) {
                    lift += 2;
                    return;
                }
                break;
            case 114:
                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;
            case 118:
            case 119:
                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;
            case 120: {
                if (age >= lifetime) {
                    done = true;
                }
                // Kind 120 reads target size, so it must have a target.
                int l = target.width;
                int i6 = target.height;
                // The explosions are scripted by age at points around the target's box. Many of
                // them also set the tile map's state to 5.
                if (age == 0) {
                    Effects.spawn(119, posX + l / 2, super.posY - i6 / 2, 0, 0);
                    GameCanvas.tileMap.pendingState = 5;
                }
                if (age == 2) {
                    Effects.spawn(118, posX + l / 2, super.posY - i6 / 2, 0, 0);
                }
                if (age == 8) {
                    Effects.spawn(119, (posX - l / 2), super.posY, 0, 0);
                    GameCanvas.tileMap.pendingState = 5;
                }
                if (age == 10) {
                    Effects.spawn(118, (posX - l / 2), super.posY, 0, 0);
                }
                if (age == 15) {
                    Effects.spawn(119, posX, super.posY - i6 / 4, 0, 0);
                    GameCanvas.tileMap.pendingState = 5;
                }
                if (age == 18) {
                    Effects.spawn(119, (posX - l / 2), super.posY - i6, 0, 0);
                    GameCanvas.tileMap.pendingState = 5;
                }
                if (age == 23) {
                    Effects.spawn(119, posX + l / 2, super.posY, 0, 0);
                    GameCanvas.tileMap.pendingState = 5;
                }
                if (age == 30) {
                    Effects.spawn(119, posX + l / 2, (super.posY - i6 * 3 / 4), 0, 0);
                    GameCanvas.tileMap.pendingState = 5;
                }
                if (age == 32) {
                    Effects.spawn(118, posX + l / 2, (super.posY - i6 * 3 / 4), 0, 0);
                }
                if (age == 34) {
                    Effects.spawn(119, (posX - l / 2), super.posY - i6 / 4, 0, 0);
                    GameCanvas.tileMap.pendingState = 5;
                }
                if (age == 38) {
                    Effects.spawn(118, posX, (super.posY - i6 / 2), 0, 0);
                }
                if (age == 38) {
                    Effects.spawn(119, (posX - l / 4), super.posY - i6 * 3 / 4, 0, 0);
                    Effects.spawn(119, (posX + l / 4), super.posY - i6 * 5 / 6, 0, 0);
                }
                if (age == 45) {
                    Effects.spawn(119, (posX + l / 4), super.posY - i6 / 5, 0, 0);
                }
                if (age == 45) {
                    Effects.spawn(118, (posX + l / 4), super.posY - i6 / 5, 0, 0);
                    GameCanvas.tileMap.pendingState = 5;
                }
                if (age == 47) {
                    Effects.spawn(119, posX, super.posY - 5, 0, 0);
                }
                if (dir == 0 && age == 50) {
                    GameCanvas.tileMap.pendingState = 5;
                    return;
                }
                break;
            }

            case 121:
                // The ring grows by 20 pixels per tick until it passes the farthest map edge
                // distance worked out in setup.
                radius += 20;
                if (radius >= speed) {
                    done = true;
                    return;
                }
                break;

            case 122:
                for (int i2 = 0; i2 < beamList.size(); i2++) {
                    Beam beam;
                    (beam = (Beam) beamList.get(i2)).update();

                    // Every ray is removed at the end of its burst, so beamList always holds only
                    // the current burst.
                    if (age >= lifetime) {
                        beamList.remove(beam);
                        i2--;
                    }
                }

                // Same cycle as the bolts: each burst of rays lasts 4 to 6 ticks. A new set is
                // spawned until duration milliseconds have passed since startTime.
                if (age >= lifetime) {
                    if (GameCanvas.frameTimeMillis - startTime < duration) {
                        lifetime = MathUtils.randomRange(4, 6);
                        age = 0;
                        spawnRays(speed, radiusMin, radiusMax, 0);
                    } else {
                        beamList.clear();
                        done = true;
                    }
                    return;
                }
                return;
            case 116:
                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;

            case 125:
            case 127:
                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;
            case 126:
                if (age >= lifetime) {
                    done = true;
                    Effects.spawn(127, posX, super.posY, 0, 0);
                    return;
                }
                break;
            case 128:
                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;
            case 129:
            case 130:
            case 148:
                for (int i = 0; i < beamList.size(); i++) {
                    Particle particle;
                    particle = (Particle) beamList.get(i);

                    // Every third frame a particle slows by one, down to at least 1. Below 3,
                    // every fourth frame advances its wait. At wait 3 it is removed, after drawing
                    // showed three extra frame steps.
                    if (GameCanvas.frameCounter % 3 == 0) {
                        particle.scale--;
                        if (particle.scale <= 0) {
                            particle.scale = 1;
                        }
                    }
                    if (particle.scale < 3 && GameCanvas.frameCounter % 4 == 0) {
                        particle.wait++;
                        if (particle.wait > 2) {
                            beamList.remove(particle);
                            i--;
                        }
                    }
                    particle.vx = MathUtils.cos(particle.angle) * particle.scale;
                    particle.vy = MathUtils.sin(particle.angle) * particle.scale;
                    // Touching a passable tile ages the particle to the end of its life.
                    if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                        particle.age = particle.life;
                    }

                    particle.update();
                }

                if (beamList.size() == 0) {
                    done = true;
                    return;
                }
                break;

            case 135:
                for (int i = 0; i < beamList.size(); i++) {
                    Particle particle;
                    particle = (Particle) beamList.get(i);

                    if (GameCanvas.frameCounter % 3 == 0) {
                        particle.scale--;
                        if (particle.scale <= 0) {
                            particle.scale = 1;
                        }
                    }
                    if (particle.scale < 3 && GameCanvas.frameCounter % 4 == 0) {
                        particle.wait++;
                        if (particle.wait > 2) {
                            beamList.remove(particle);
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

                if (beamList.size() == 0) {
                    done = true;
                    return;
                }
                break;

            case 131:
            case 133:
            case 134:
                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;
            case 132:
            case 136:
                if (age > delay) {
                    for (int i = 0; i < particles.size(); i++) {
                        Particle particle;
                        (particle = (Particle) particles.get(i)).update();
                        particle.vy++;
                        if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                            Effects.spawn(projectileSprite(), particle.x, particle.y, 0, dir);
                            particles.removeAt(i);
                            i--;
                        }
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                            particle.vy = -(particle.vy / 2);
                            if (MathUtils.abs(particle.vy) <= 3) {
                                particle.vy = 0;
                            }
                            particle.y = particle.y / Tiles.tileSize * Tiles.tileSize;
                        }

                        if (GameCanvas.tileMap.isPassableAt(particle.x - sprite.width / 2, particle.y - sprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }

                        if (GameCanvas.tileMap.isPassableAt(particle.x + sprite.width / 2, particle.y - sprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }
                        if (age >= lifetime) {
                            if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                                particles.removeAt(i);
                                i--;
                            }
                        }
                    }
                    if (particles.size() == 0) {
                        done = true;
                        return;
                    }
                }
                break;

            case 141:
                for (int i2 = 0; i2 < beamList.size(); i2++) {
                    Beam beam;
                    beam = (Beam) beamList.get(i2);

                    // Each bolt counts its own age here, apart from the effect's age. Both its end
                    // points move by the same fixed-point step, so the bolt slides inward without
                    // changing length.
                    beam.age++;
                    if (beam.age > beam.lifetime) {
                        beam.x1 += beam.dx;
                        beam.x2 += beam.dx;
                        beam.y1 += beam.dy;
                        beam.y2 += beam.dy;
                        // Positions are stored times 1000. Dividing by 1000 gives pixels, and a
                        // bolt is removed only once its first end point is within 2 pixels of the
                        // centre on both axes.
                        if (MathUtils.abs((beam.x1 / 1000) - posX) > 2 || MathUtils.abs((beam.y1 / 1000) - super.posY) > 2) {
                            continue;
                        }

                        beamList.remove(beam);
                        i2--;
                    }
                }

                // While the current burst is still running, nothing further happens this tick.
                if (age < lifetime) {
                    return;
                }

                // When a burst ends, a new one starts with a fresh random lifetime and age reset
                // to 0, as long as the wall-clock duration since startTime has not run out. Once
                // it has, every beam is dropped and the effect ends.
                if (GameCanvas.frameTimeMillis - startTime < duration) {
                    lifetime = MathUtils.randomRange(100, 150);
                    age = 0;
                    spawnBeams(speed, radiusMin, radiusMax);
                } else {
                    beamList.clear();
                    done = true;
                }
                return;
            case 146:
                if (age > lifetime) {
                    done = true;
                    return;
                }
                break;
            case 147:
                posX = GameScreen2.viewport.x + Display.viewWidth;
                super.posY = GameScreen2.viewport.y + (Display.height / 3);
                // During the countdown the panel only follows the view. Afterwards extent grows
                // with increasing speed up to 15, then shrinks. Below 5 it spawns a hit once, and
                // below 0 it finishes by spawning the exit banner.
                if ((startTime - GameCanvas.frameTimeMillis) / 1000L <= 0L) {
                    if (retreating) {
                        speed++;
                        extent += speed;
                        if (extent > 15) {
                            extent = 15;
                            speed = 2;
                            retreating = false;
                            return;
                        }
                        break;
                    }
                    speed++;
                    extent -= speed;
                    if (extent < 5 && !fired) {
                        fired = true;
                        Effects.spawn(150, posX, super.posY + 10, 0, 0);
                    }

                    if (extent < 0) {
                        extent = 0;
                        Effects.spawn(204,
                                GameScreen2.viewport.x + Display.viewWidth, GameScreen2.viewport.y + Display.viewHeight, 0, 0);
                        done = true;
                        return;
                    }
                }
                break;

            case 115:
                if (!retreating) {
                    // The animation holds on its last frame for 40 ticks, then plays backwards two
                    // frames per tick until age reaches 0.
                    if (age >= lifetime) {
                        age = lifetime - 1;
                        extent++;
                        if (extent >= 40) {
                            retreating = true;
                            return;
                        }
                    }
                    break;
                }
                age -= 2;
                if (age <= 0) {
                    done = true;
                    return;
                }
                break;

            case 123:
                if (age > delay) {
                    for (int i2 = 0; i2 < particles.size(); i2++) {
                        Particle particle;
                        (particle = (Particle) particles.get(i2)).update();
                        particle.vy++;
                        if (GameCanvas.tileMap.isType3Tile(particle.x, particle.y)) {
                            Effects.spawn(projectileSprite(), particle.x, particle.y, 0, dir);
                            particles.removeAt(i2);
                            i2--;
                        }
                        if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y) && particle.vy > 0) {
                            particle.vy = -(particle.vy / 2);
                            if (MathUtils.abs(particle.vy) <= 3) {
                                particle.vy = 0;
                            }
                            particle.y = particle.y / Tiles.tileSize * Tiles.tileSize;
                        }

                        if (GameCanvas.tileMap.isPassableAt(particle.x - sprite.width / 2, particle.y - sprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }

                        if (GameCanvas.tileMap.isPassableAt(particle.x + sprite.width / 2, particle.y - sprite.height / 2)) {
                            particle.vx = -particle.vx;
                        }
                        if (age >= lifetime) {
                            if (GameCanvas.tileMap.isPassableAt(particle.x, particle.y)) {
                                particles.removeAt(i2);
                                i2--;
                            }
                        }
                    }
                    if (particles.size() == 0) {
                        done = true;
                        return;
                    }
                }
                break;

            case 124:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    particle.update();
                    if (GameCanvas.frameCounter % 4 == 0) {
                        particle.frame++;
                    }
                    // The frame is clamped to frameCount. The clamp value is one past the last
                    // valid index.
                    if (particle.frame > particle.sprite.frameCount) {
                        particle.frame = particle.sprite.frameCount;
                    }
                }

                if (age > lifetime) {
                    done = true;
                    return;
                }
                break;

            case 154:
                posX = target.posX;
                super.posY = target.posY - target.height - ((Mob) target).yOffset - 20;
                // The icon rises fast at first, slowing by one each tick. Then it holds for 50
                // ticks, emitting a spark every ten ticks.
                if (velocity > 1) {
                    velocity--;
                    lift += velocity;
                } else {
                    extent++;
                    if (extent >= 50) {
                        done = true;
                    }
                }
                if (age % 10 == 0) {
                    Effects.spawnTyped(155, 3, posX + MathUtils.nextNonZero(sprite.width / 2), super.posY - lift / 2 - MathUtils.randomRange(0, sprite.height / 2), layer);
                    return;
                }
                break;

            case 155:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle;
                    (particle = (Particle) particles.get(i2)).update();
                    particle.vy++;
                }
                if (age >= lifetime) {
                    done = true;
                }
                return;

            case 156:
                for (int i2 = 0; i2 < beamList.size(); i2++) {
                    Beam beam;
                    (beam = (Beam) beamList.get(i2)).update();

                    if (age >= lifetime) {
                        beamList.remove(beam);
                        i2--;
                    }
                }

                if (age < lifetime) {
                    return;
                }
                // Restarting here also rerolls each ray's sprite choice, because spawnRays is
                // called again with the kind range of 10.
                if (GameCanvas.frameTimeMillis - startTime < duration) {
                    lifetime = MathUtils.randomRange(4, 6);
                    age = 0;
                    spawnRays(speed, radiusMin, radiusMax, 10);
                    return;
                }
                beamList.clear();
                done = true;
                return;

            case 157:
                // After the drift phase, delay counts frames up to extent, which is two ticks per
                // frame. The effect ends after one pass.
                if (age >= lifetime) {
                    delay++;
                    frameIndex = delay / 2 % sprite.frameCount;
                    if (delay > extent - 1) {
                        done = true;
                    }
                    return;
                }
                // During its lifetime the effect jitters sideways and rises one pixel a tick.
                posX += MathUtils.randomRange(-1, 1);
                super.posY--;
                frameIndex = 0;
                return;

            case 200:
                posX = owner.posX - 10;
                int ph = owner.posX + 10;
                endX = ph;
                super.posY = owner.posY;
                // The letter slows by two every other tick, but never below 1. It rises while
                // heading out and falls after passing halfway.
                if (age % 2 == 0) {
                    speed -= 2;
                }
                if (speed <= 0) {
                    speed = 1;
                }
                travelX += speed;
                if (retreating) {
                    if (age % 2 == 0) {
                        lift++;
                    }
                    if (travelX >= MathUtils.abs(posX - endX) / 2) {
                        retreating = false;
                    }
                }
                if (!retreating) {
                    if (age % 2 == 0) {
                        lift--;
                    }
                }

                // On reaching the far side the letter restarts with a random frame, but only after
                // the 500 ms hold set while it was still travelling. age -1 makes the next tick 0.
                if (posX + travelX >= endX) {
                    if (GameCanvas.frameTimeMillis - startTime > 0L) {
                        lift = 0;
                        travelX = 0;
                        retreating = true;
                        delay = MathUtils.nextInt(sprite.frameCount);
                        speed = 6;
                        age = -1;
                        return;
                    }
                } else {
                    startTime = GameCanvas.frameTimeMillis + 500L;
                }
                return;
            case 201:
                posX = GameScreen2.viewport.x + Display.viewWidth;
                super.posY = GameScreen2.viewport.y + originY;
                if (age > lifetime) {
                    done = true;
                }
                velocity++;
                if (velocity > 15) {
                    velocity = 15;
                }
                // The banner accelerates up to 15 pixels a tick and clamps at limitY. originY is
                // relative to the viewport, so it stays put when the camera moves.
                if (originY + velocity >= limitY) {
                    originY = limitY;
                    if (age % 10 == 0) {
                        Effects.spawnTyped(155, 0, posX + MathUtils.nextNonZero(sprite.width / 2), super.posY - MathUtils.randomRange(0, sprite.height / 2), layer);
                    }
                    return;
                }
                originY += velocity;
                return;
            case 202:
                posX = GameScreen2.viewport.x + Display.viewWidth;
                super.posY = GameScreen2.viewport.y + originY;
                if (age > lifetime) {
                    done = true;
                }
                velocity++;
                if (velocity > 15) {
                    velocity = 15;
                }
                if (originY + velocity >= limitY) {
                    originY = limitY;
                    if (age % 10 == 0) {
                        Effects.spawn(119, posX + MathUtils.nextNonZero(sprite.width / 2), super.posY - MathUtils.randomRange(0, sprite.height / 2), layer, 0);
                    }
                    return;
                }
                originY += velocity;
                return;
            case 203:
                posX = GameScreen2.viewport.x + Display.viewWidth;
                super.posY = GameScreen2.viewport.y + originY;
                if (age > lifetime) {
                    done = true;
                }
                velocity++;
                if (velocity > 15) {
                    velocity = 15;
                }
                if (originY + velocity >= limitY) {
                    originY = limitY;
                    return;
                }
                originY += velocity;
                return;
            case 204:
                posX = GameScreen2.viewport.x + Display.viewWidth;
                super.posY = GameScreen2.viewport.y + originY;
                if (age > lifetime) {
                    done = true;
                }
                if (retreating) {
                    velocity--;
                    if (velocity < -15) {
                        velocity = -15;
                    }
                    originY += velocity;
                    if (super.posY < -10) {
                        done = true;
                    }
                    return;
                }
                velocity++;
                if (velocity > 15) {
                    velocity = 15;
                }
                // After landing, the banner waits 21 ticks, then flies upward faster and faster.
                // It ends once it is 10 pixels above the top.
                if (originY + velocity < limitY) {
                    originY += velocity;
                    return;
                }
                originY = limitY;
                bounces++;
                if (bounces <= 20) {
                    return;
                }
                retreating = true;
                velocity = -5;
                return;
            case 205:
                for (int h1 = 0; h1 < particles.size(); h1++) {
                    Particle particle = (Particle) particles.get(h1);
                    particle.update();
                    if (particle.y < clipTop) {
                        particles.removeAt(h1);
                        h1--;
                    }
                }
                if (age >= lifetime) {
                    done = true;
                    return;
                }
                break;
            case 208:
                for (int h1 = 0; h1 < particles.size(); h1++) {
                    Particle particle = (Particle) particles.get(h1);
                    particle.update();
                    particle.vy++;
                }
                if (age >= lifetime) {
                    done = true;
                }
                return;

            default:
                return;
        }
    }

    private void buildFrames() {
        frames = null;
        if (frames == null) {
            // The table has one entry per owner frame. The last two entries are frame 4 and the
            // two before them frame 3. Earlier owner frames 3, 4, and 5 or 6 map to 0, 1 and 2,
            // and any other value stays 0.
            frames = new byte[owner.animFrames.length];
            if (owner.animFrames != null) {
                for (int i = 0; i < owner.animFrames.length; i++) {
                    if (i > owner.animFrames.length - 3) {
                        frames[i] = 4;
                    } else if (i > owner.animFrames.length - 5) {
                        frames[i] = 3;
                    } else if (owner.animFrames[i] == 3) {
                        frames[i] = 0;
                    } else if (owner.animFrames[i] == 4) {
                        frames[i] = 1;
                    } else if (owner.animFrames[i] == 5 || owner.animFrames[i] == 6) {
                        frames[i] = 2;
                    }
                }
            }
        }
    }

    /**
     * The anchor offset depends on the mob's sprite and facing. Each of sprites 3 to 6 has its own
     * offset, and any other sprite leaves the position alone. travelX and lift are half the
     * sprite's size when an owner was given.
     */
    private void placeAt(Mob mob) {
        if (mob != null) {
            if (mob.spriteIndex == 3) {
                if (dir == 0) {
                    posX = mob.posX - travelX - 13;
                    super.posY = mob.posY + ((Mob) mob).yOffset - lift - 14;
                } else {
                    posX = mob.posX - travelX + 13;
                    super.posY = mob.posY + ((Mob) mob).yOffset - lift - 14;
                }
                return;
            }
            if (mob.spriteIndex == 4) {
                if (dir == 0) {
                    posX = mob.posX - travelX + 7;
                    super.posY = mob.posY + ((Mob) mob).yOffset - lift - 28;
                } else {
                    posX = mob.posX - travelX - 8;
                    super.posY = mob.posY + ((Mob) mob).yOffset - lift - 28;
                }
                return;
            }
            if (mob.spriteIndex == 5) {
                if (dir == 0) {
                    posX = mob.posX - travelX + 17;
                    super.posY = mob.posY + ((Mob) mob).yOffset - lift - 6;
                } else {
                    posX = mob.posX - travelX - 18;
                    super.posY = mob.posY + ((Mob) mob).yOffset - lift - 6;
                }
                return;
            }
            if (mob.spriteIndex == 6) {
                if (dir == 0) {
                    posX = mob.posX - travelX + 19;
                    super.posY = mob.posY + ((Mob) mob).yOffset - lift - 5;
                } else {
                    posX = mob.posX - travelX - 20;
                    super.posY = mob.posY + ((Mob) mob).yOffset - lift - 5;
                }
            }
        }
    }

    public final void markDone() {
        done = true;
    }

    // beams
    private void spawnRays(int speed, int minRadius, int maxRadius, int kindRange) {
        // Spawning inside the constructor, where age is still -1, starts from an empty list. Later
        // calls come after the old rays were removed by update.
        if (age == -1) {
            beamList.clear();
        }
        colors = new int[4];

        // The range needs max above min, so equal bounds become min and min+1. For example, 10 and
        // 10 become 10 and 11.
        if (maxRadius <= minRadius) {
            maxRadius = minRadius + 1;
        }

        for (int k3 = 0; k3 < 4; k3++) {
            // Each of the four colour slots has a half chance of a random palette entry, and
            // otherwise uses entry 2. Entry 2 is therefore the most common colour.
            if (MathUtils.nextInt(2) == 0) {
                // paletteIndex comes straight from the variant argument and must be 0 to 2, the
                // rows of palettes. Kind 141 accepts variants up to 5, but only for its sprite
                // choice, and does not call this method.
                colors[k3] = palettes[paletteIndex][MathUtils.nextInt(3)];
            } else {
                colors[k3] = palettes[paletteIndex][2];
            }
        }

        for (int slot = 0; slot < 4; slot++) {
            Beam beam = new Beam();
            // The angle range is split into four slots 45 degrees wide, with 5 degrees trimmed
            // from each edge. Slot 1 therefore picks a start angle between 50 and 85 degrees. The
            // partner beam points roughly 180 degrees opposite, so four slots cover the full
            // circle as eight rays.
            int start = 5 + slot * 45;
            // For slot 0 this gives an end of 35, so the range is 5 to 35. The guard below only
            // matters if the slot width is ever made 10 degrees or less.
            int end = 45 + slot * 45 - 5;
            if (end <= start) {
                end = start + 1;
            }

            int radiusRand = MathUtils.randomRange(minRadius, maxRadius);
            int speedRand = MathUtils.randomRange(speed, speed + 3);
            int angleRand = MathUtils.randomRange(start, end);

            int lengthRand = MathUtils.randomRange(13, 23);
            boolean doubled = MathUtils.nextInt(4) == 0;

            int angle1 = MathUtils.normalizeAngle(angleRand % 360);
            // Each beam runs from radius plus length back to length, measured from the origin,
            // along the angle. Its speed vector uses the same sine and cosine, so it moves outward
            // along its own line. Sine drives x and cosine drives y here, which is the reverse of
            // the particle code.
            beam.setLine(
                    originX - MathUtils.sin(angle1) * (radiusRand + lengthRand),
                    originY - MathUtils.cos(angle1) * (radiusRand + lengthRand),
                    originX - MathUtils.sin(angle1) * lengthRand,
                    originY - MathUtils.cos(angle1) * lengthRand,
                    MathUtils.sin(angle1) * speedRand,
                    MathUtils.cos(angle1) * speedRand,
                    doubled);
            if (kindRange > 0) {
                beam.kind = MathUtils.nextInt(kindRange);
            }
            beamList.add(beam);

            Beam beam2 = new Beam();
            // The partner beam is turned 180 degrees plus a small signed random offset, so the two
            // halves of a pair are not exactly opposite.
            int angle2 = MathUtils.normalizeAngle((angle1 + 180 + MathUtils.randomSigned(2, 5)) % 360);
            beam2.setLine(originX - MathUtils.sin(angle2) * (radiusRand + lengthRand),
                    originY - MathUtils.cos(angle2) * (radiusRand + lengthRand),
                    originX - MathUtils.sin(angle2) * lengthRand,
                    originY - MathUtils.cos(angle2) * lengthRand,
                    MathUtils.sin(angle2) * speedRand,
                    MathUtils.cos(angle2) * speedRand,
                    doubled);
            if (kindRange > 0) {
                beam2.kind = MathUtils.nextInt(kindRange);
            }

            beamList.add(beam2);
        }
    }

    private void drawBeams(Canvas2 canvas) {
        for (int i = 0; i < beamList.size(); i++) {
            Beam beam = (Beam) beamList.get(i);
            if (beam != null) {
                int color = 0;
                // Beam pairs share a colour. For example, beams 4 and 5 both use colors[2], and
                // the colour array always has four entries, one per slot.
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

    private void spawnBeams(int speed, int minRadius, int maxRadius) {
        if (age == -1) {
            beamList.clear();
        }

        if (maxRadius <= minRadius) {
            maxRadius = minRadius + 1;
        }

        for (int slot = 0; slot < 5; slot++) {
            Beam beam = new Beam();
            // The bolt version uses five slots 36 degrees wide. Slot 2 picks between 77 and 103
            // degrees, and together with the opposite partners that makes ten bolts.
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
                    originX - MathUtils.sin(angle1) * (radiusRand + lengthRand),
                    originY - MathUtils.cos(angle1) * (radiusRand + lengthRand),
                    originX - MathUtils.sin(angle1) * lengthRand,
                    originY - MathUtils.cos(angle1) * lengthRand,
                    MathUtils.sin(angle1) * speedRand,
                    MathUtils.cos(angle1) * speedRand,
                    doubled);
            // A doubled beam uses the first sprite and any other beam uses the third, so kind
            // 141's variant picks two sprite sets that are mixed across the bolts.
            if (doubled) {
                beam.sprite = sprite;
            } else {
                beam.sprite = thirdSprite;
            }

            beam.lifetime = MathUtils.nextInt(10);
            // About one bolt in four uses the first shade table and the rest use the second.
            beam.frames = MathUtils.nextInt(4) == 0 ? shadesA : shadesB;
            beamList.add(beam);

            Beam beam2 = new Beam();
            int angle2 = MathUtils.normalizeAngle((angle1 + 180 + MathUtils.randomSigned(2, 5)) % 360);
            beam2.setLine(originX - MathUtils.sin(angle2) * (radiusRand + lengthRand),
                    originY - MathUtils.cos(angle2) * (radiusRand + lengthRand),
                    originX - MathUtils.sin(angle2) * lengthRand,
                    originY - MathUtils.cos(angle2) * lengthRand,
                    MathUtils.sin(angle2) * speedRand,
                    MathUtils.cos(angle2) * speedRand,
                    doubled);
            if (doubled) {
                beam2.sprite = sprite;
            } else {
                beam2.sprite = thirdSprite;
            }

            beam2.lifetime = MathUtils.nextInt(10);
            beam2.frames = MathUtils.nextInt(4) == 0 ? shadesA : shadesB;

            beamList.add(beam2);
        }
    }

    private void drawBolts(Canvas2 canvas) {
        for (int i = 0; i < beamList.size(); i++) {
            Beam beam = (Beam) beamList.get(i);
            // A bolt stays hidden until its age passes its random lifetime of 0 to 9 ticks. Until
            // then it waits without moving, which staggers the bolts so they do not all appear on
            // the same tick.
            if (beam != null && beam.age > beam.lifetime) {
                if (beam.sprite != null) {
                    // The frame comes from the beam's own shade table, indexed by age modulo its
                    // length. A table of six entries therefore repeats every six ticks, for
                    // example age 13 shows entry 1.
                    beam.sprite.draw(beam.frames[beam.age % beam.frames.length], beam.x1 / 1000, beam.y1 / 1000, dir, 3, canvas);
                }
            }
        }
    }

    /**
     * Splash sprite id 139 is used for tileset 7 and 138 for all others.
     */
    public static short projectileSprite() {
        int spriteId = 138;
        if (GameCanvas.tileMap.tilesetIndex == 7) {
            spriteId = 139;
        }
        return (short) spriteId;
    }

    private void spawnSparks() {
        int count = MathUtils.randomRange(7, 15);
        lifetime = MathUtils.randomRange(15, 20);
        for (int j2 = 0; j2 < count; j2++) {
            Particle particle = new Particle();
            {
                particle.x = posX + MathUtils.nextNonZero(4);
                particle.y = super.posY + MathUtils.nextNonZero(5);
                // Variant 0 picks at random from 0 to 19. Multiples of 3 (seven values) use one
                // sprite, other multiples of 4 (three values) use another, and the remaining ten
                // use the third. Variants 1 to 3 fix the sprite, and any other variant leaves it
                // null.
                if (variant == 0) {
                    int f = MathUtils.nextInt(20);
                    if (f % 3 == 0) {
                        particle.sprite = new Animation(183);
                    } else if (f % 4 == 0) {
                        particle.sprite = new Animation(182);
                    } else {
                        particle.sprite = new Animation(181);
                    }
                } else {
                    if (variant == 1) {
                        particle.sprite = new Animation(181);
                    } else if (variant == 2) {
                        particle.sprite = new Animation(182);
                    } else if (variant == 3) {
                        particle.sprite = new Animation(183);
                    }
                }
                // This reads the sprite directly, so variants outside 0 to 3 would fail here.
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

    private void drawParticles(Canvas2 canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            // During the first two-thirds of the lifetime the rolled frame is shown. After that
            // frame 0 becomes 3. For example, with a lifetime of 18 the switch comes at age 12.
            if (age < lifetime / 3 << 1) {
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

    private void drawSparks(Canvas2 canvas) {
        for (int i = 0; i < beamList.size(); i++) {
            Beam beam = (Beam) beamList.get(i);
            if (beam != null) {
                // A kind of 0 to 3 draws the first sprite and 4 to 7 the second. Anything else,
                // including beams spawned with no kind range, is drawn as a coloured line.
                if (beam.kind < 4) {
                    sprite.drawEx(beam.age % sprite.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, canvas);
                } else if (beam.kind < 8) {
                    secondSprite.drawEx(beam.age % secondSprite.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, canvas);
                } else {
                    int color = 0;
                    // Beams are added in pairs, so beams i and i+1 share colour slot i/2. Any beam
                    // past the fourth pair falls back to colour 0.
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

    private void spawnDrops() {
        lifetime = MathUtils.randomRange(23, 27);
        int amount = MathUtils.randomRange(1, 3);
        clipTop = super.posY - 50;
        for (int j2 = 0; j2 < amount; j2++) {
            Particle particle = new Particle();
            particle.x = posX + MathUtils.nextNonZero(15);
            particle.y = super.posY + MathUtils.nextNonZero(8);
            // An even number out of 0 to 9 picks the first drop sprite, giving a 50/50 choice.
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

    private void drawDrops(Canvas2 canvas) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            if (particle.sprite != null) {
                particle.sprite.draw(particle.age / 3 % particle.sprite.frameCount, particle.x, particle.y, 0, 33, canvas);
            }
        }
    }

    /**
     * This maps an index to a sprite id. Any index not listed gets 67, and when an index is listed
     * twice the first match wins.
     */
    public static short spriteIdFor(final int i) {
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

    private void spawnRain() {
        lifetime = 12;
        // Thirty particles spray upward at 3 to 11 pixels per tick. Sides alternate, and 7 in 20
        // use the first sprite, 5 in 20 the second and 8 in 20 the third.
        for (int j2 = 0; j2 < 30; j2++) {
            Particle particle = new Particle();
            particle.x = posX + MathUtils.nextNonZero(10);
            // The particles start at or just above the spawn point, never below it.
            particle.y = super.posY - MathUtils.nextNonZero(8);
            int f = MathUtils.nextInt(20);
            if (f < 7) {
                particle.sprite = new Animation(181);
            } else if (f < 12) {
                particle.sprite = new Animation(182);
            } else {
                particle.sprite = new Animation(183);
            }
            particle.frame = MathUtils.nextInt(particle.sprite.frameCount);
            particle.vy = -MathUtils.randomRange(3, 11);
            particle.vx = MathUtils.randomRange(0, 3);
            if (j2 % 2 == 0) {
                particle.vx = -particle.vx;
            }
            particles.add(particle);
        }
    }

    /**
     * Each row is one palette for the rays, with three ARGB colours. Entry 2 is the one spawnRays
     * favours.
     */
    public static void cinitclone() {
        palettes = new int[][]{
            {-466912, -479160, -1},
            {-9732096, -4133256, -1},
            {-14369793, -4790017, -1}
        };
    }

    /**
     * After this, rays cannot be spawned until cinitclone runs again.
     */
    public static void clears() {
        palettes = null;
    }
}
