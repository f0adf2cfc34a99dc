/*
 * Runs and draws the boss monsters. On each tick a state machine picked by monster id moves the
 * boss, winds up its attacks and releases them. Each draw builds the current frame from sprite
 * pieces that loadData stores in the Flags record found by Creature.findInfo; while that record
 * has no spriteParts, the boss is not drawn and its id is sent again. Attacks arrive on two paths.
 * startAttack and beginStrike drive actionType (-1 idle, 0 queued, 1 and 2 strike), and while
 * actionType is not -1 tick handles only that. onEnter instead sets triggered and attackPending,
 * so the per-id branch of tick plays the strike, emits its events and returns the boss to state 0.
 * The fields state, frameIndex, variant and the animFrames rows are shared by tick, draw and these
 * setters, so a change to one row or index affects all of them.
 */
package game;

import java.io.DataInputStream;

/**
 * Extends Creature with fixed animation tables and attack timing for boss ids 6, 13, 20, 27, 34,
 * 41, 42, 43, 67, 74, 88 and 108. Any other id keeps the Flags.frameTable rows set in the
 * constructor and is drawn as a single vertical sprite sheet in the default branch of draw.
 */
public final class BossEntity extends Creature {

    /** Number of frames stacked vertically in a single-sheet sprite. */
    private int frameScale = 4;

    /** Ticks between idle turn-arounds. */
    private int idleInterval = 0;
    /**
     * Set on the first dead tick, once the death particle has been spawned, so the particle is
     * added only once. It is cleared on every living tick, so a boss that comes back to life
     * spawns the particle again when it next dies.
     */
    private boolean effectSpawned = false;
    /**
     * Counts dead ticks after the death particle; at 50 the boss is hidden. It is reset to 0 on
     * every living tick.
     */
    private int finishTicks = 0;
    /**
     * Counts target-less ticks for ids 6 and 13; at 200 the boss settles into its resting pose.
     * Only the id 13 branch resets it, and only when its state leaves 0.
     */
    private int idleTicks3 = 0;
    /**
     * True while the boss is in its resting pose. For id 6 it picks which idle row is written into
     * animFrames[0]. For id 13 it also swaps in folded rows and moves both attack release frames
     * to 18.
     */
    private boolean calm = true;
    /**
     * Set by the rush ids (20, 27, 34, 67, 74) when they switch to strike state 2. While it is
     * false, trail particles go out on even frames. onEnter clears it, and so does every tick
     * without a pending event.
     */
    private boolean retreating2 = false;
    /**
     * Target x that id 34 freezes on its first pending tick, so the start distance does not follow
     * a moving target. -1 means not locked, and it goes back to -1 once the boss is home again.
     */
    private int lockedTargetX = -1;
    /**
     * Indices into attack row 12. While actionType is 0 the frame wraps from loopEndFrame back to
     * loopStartFrame; while actionType is 1, a frame at or past attackEndFrame jumps back to
     * loopEndFrame. For id 6 (22 entries) frame 15 wraps to 8 while queued, and frame 20 goes back
     * to 15 while striking.
     */
    private int loopStartFrame;
    private int loopEndFrame;
    private int attackEndFrame;
    /**
     * Counterparts of the loop fields, used on row 13 when variant is 1. Only ids 34 and 108 set
     * them; for every other id they stay 0.
     */
    private int altStartFrame;
    private int altEndFrame;
    private int altAttackEnd;
    /**
     * AnimatedSprite for the charge effect of ids 27 and 67, created lazily in draw. The call that
     * creates it draws nothing with it; drawing starts on the next call.
     */
    private AnimatedSprite effect = null;
    /**
     * True from startAttack until finishAttack completes outside a special state. While it is true
     * and actionType is 0, tick keeps calling prepareAttack at speed 10.
     */
    private boolean attackQueued = false;
    /** Speed kept aside while the boss rushes in, -1 when none. */
    private int savedState = -1;
    /**
     * X position given to startAttack. Attack id 123 walks the boss there before the strike may
     * begin.
     */
    private int attackTargetX;
    /**
     * Attack id from startAttack, set to -1 by resetAction. 123 requires reaching attackTargetX
     * first, 120 adds paired particles every 12 frames, and ids 34 and 108 derive their variant
     * from it in updateVariant.
     */
    private short pendingAttackId;
    /**
     * Flags stored by startAttack and handed unchanged to every emitEffectAt call in tick.
     */
    private short attackFlags;
    /**
     * Gate between actionType 1 and 2. startAttack clears it, so the strike stays in its approach
     * phase until the field is set true again.
     */
    public boolean canStrike = true;

    /**
     * Reads the frame layout of a boss from the stream.
     *
     * @param stream the data source
     */
    public static void loadData(final DataInputStream stream) {

        // Fields are read in this order. First the boss id (short) and the image count (byte).
        // Then, per image, an index byte, two skipped shorts and two offset shorts. Then a part
        // count (short), with per part a piece count (byte) and per piece x and y (shorts) and an
        // image slot byte. Last come a short count of further shorts and two bytes, all read and
        // discarded.
        short bossId;
        byte imageCount;
        Flags info;

        // Any exception from the stream, a missing record or a bad array size ends the load with
        // nothing reported. Arrays already assigned stay in the Flags record, so spriteParts can
        // remain null, and draw then keeps sending the id.
        try {
            bossId = stream.readShort();

            try {
                // The count is a signed byte, so at most 127 images; a negative count makes the
                // allocation below throw, which ends the load.
                imageCount = stream.readByte();
                info = Creature.findInfo(bossId);
                // images and frameInfos are sized together and share one slot index: the value
                // each piece stores in its flags byte, which draw uses to pick both the frame info
                // and the image.
                info.images = new Image[imageCount];
                info.frameInfos = new FrameInfo[imageCount];

                for (int i = 0; i < info.images.length; ++i) {
                    info.frameInfos[i] = new FrameInfo();
                    // This index only builds the file name below. The name that draw fetches uses
                    // the piece's slot value instead.
                    info.frameInfos[i].imageIndex = stream.readByte();
                    // Two shorts are consumed and dropped so that the two offsets that follow are
                    // read from the right place.
                    stream.readShort();
                    stream.readShort();
                    // draw passes these two offsets as the third and fourth source arguments of
                    // drawImage for each piece that uses this slot.
                    info.frameInfos[i].offsetX = stream.readShort();
                    info.frameInfos[i].offsetY = stream.readShort();
                    // The path has the form /mon/boss/<id>/<id>_small<index>.png; for example id
                    // 20 and index 3 give /mon/boss/20/20_small3.png.
                    info.images[i] = Image.load(new StringBuffer("/mon/boss/")
                            .append(bossId).append("/").append(bossId).append("_small")
                            .append(info.frameInfos[i].imageIndex).append(".png")
                            .toString());
                    // cleared again; the parts are fetched on demand while drawing
                    info.images[i] = null;
                }

                // One SpriteData per drawable frame number. Every value in the animFrames rows
                // built by setupAnimations indexes this array, so those values must stay below its
                // length.
                info.spriteParts = new SpriteData[stream.readShort()];

                for (int part = 0; part < info.spriteParts.length; ++part) {
                    info.spriteParts[part] = new SpriteData();
                    // The piece count is a signed byte as well. Each piece is an x and y offset
                    // from the boss position plus one image slot byte.
                    byte pieceCount = stream.readByte();
                    info.spriteParts[part].xCoords = new short[pieceCount];
                    info.spriteParts[part].yCoords = new short[pieceCount];
                    info.spriteParts[part].flags = new byte[pieceCount];

                    for (int piece = 0; piece < pieceCount; ++piece) {
                        info.spriteParts[part].xCoords[piece] = stream.readShort();
                        info.spriteParts[part].yCoords[piece] = stream.readShort();
                        info.spriteParts[part].flags[piece] = stream.readByte();
                    }
                }

                // These shorts and the two bytes after them are read only to consume the rest of
                // the record.
                short skipCount = stream.readShort();

                for (int i = 0; i < skipCount; ++i) {
                    stream.readShort();
                }

                stream.readByte();
                stream.readByte();
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Instantiates boss entity.
     */
    public BossEntity(final short monsterId, final int id, final byte tier,
                      final byte animSet, final String name, final int x, final int y, final int maxHp,
                      final int hp, final short level, final byte gangType) {
        // Fields are set in a fixed order. animFrames first gets the generic table for animSet,
        // then setupAnimations at the end replaces it for the boss ids it knows, together with
        // width, height, speed and reach.
        super(id, x, y);
        this.monsterId = monsterId;
        this.tier = tier;
        this.animSet = animSet;
        this.name = name;
        this.level = level;
        this.noAggro = false;
        this.animFrames = Flags.frameTable(this.animSet);
        this.frameScale = 4;
        this.setFacing(0);
        // -1 marks the size as unknown. setupAnimations gives known ids a fixed box, and for other
        // ids the default branch of draw derives it from the sprite sheet.
        this.height = -1;
        this.width = -1;
        // Base speed; id 13 lowers it to 1 and id 20 raises it to 3. The queued phase of tick
        // raises it to 10 for a while.
        this.speed = 2;
        this.maxHp = maxHp;
        this.hp = hp;

        // Base reach. Every known id except 6 replaces it with one map tile in setupAnimations.
        this.reach = 10;

        // A boss created with hp at or below 0 starts dead, so its first tick goes straight to the
        // death branch.
        this.dead = hp <= 0;
        this.falling = false;
        this.invincible = false;
        this.climbing = false;
        this.triggered = false;
        // -1 until onEnter or updateVariant picks 0 or 1.
        this.variant = -1;
        this.gangType = gangType;
        // id 6 tests GameScreen.frameCounter modulo this value, so it must stay non-zero;
        // MathUtil.randomRange draws it from 50 to 150.
        this.idleInterval = MathUtil.randomRange(50, 150);
        this.effect = null;
        this.setupAnimations();
        // draw sends the same id again every 300 frames while the Flags record still lacks
        // spriteParts.
        ServerCommands.getInstance().sendShortCode(this.monsterId);
    }

    /**
     * Sets size, animation tables and loop frames for the boss type.
     */
    private void setupAnimations() {

        // Each case sets the hit box and an animFrames table: rows are indexed by state, and their
        // values index the spriteParts read by loadData. Row 12 is the attack row for variant 0;
        // row 13, present only for ids 34, 88 and 108, is the one for variant 1. Rows 2 and 9 are
        // the onEnter strike rows. Calling this again rebuilds every row, which undoes the row
        // changes that tick makes for id 13.
        switch (this.monsterId) {
            // Id 6 keeps the speed of 2 and the reach of 10 set by the constructor.
            case 6:
                this.width = 70;
                this.height = 85;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                                
                                
                                
                                {3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4},
                                
                                
                                {6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 9, 9, 8, 8},
                                
                                
                                {23, 24, 25, 24, 24, 24, 23, 23, 23, 26, 26, 26, 27, 27},
                                
                                
                                {13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14},
                                
                                
                                {0, 0, 0, 1, 1, 1},
                                
                                
                                {0, 0, 0, 1, 1, 1},
                                
                                
                                {0, 1},
                                
                                
                                {0, 1},
                                
                                
                                {16, 17, 18, 19, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22, 22, 21, 21, 19, 19, 18, 18, 17, 17},
                                
                                
                                {0, 1},
                                
                                
                                {0, 1},
                                
                                
                                {6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 9, 9, 8, 8},
                        };
                // Row 12 has 22 entries. While queued, frames run 8 to 14 before wrapping; while
                // striking, they run 15 to 19.
                this.loopStartFrame = 8;
                this.loopEndFrame = 15;
                this.attackEndFrame = 20;
                break;

            // Id 13 is the slowest at speed 1. Its rows start in the normal pose; tick swaps rows
            // 0, 2, 3 and 9 for folded versions while it is calm and has no target.
            case 13:
                this.width = 60;
                this.height = 40;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                                
                                
                                
                                {3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4},
                                
                                
                                
                                {6, 6, 6, 4, 4, 4, 10, 10, 11, 11, 10, 10},
                                
                                
                                
                                {14, 14, 15, 15, 16, 16, 15},
                                
                                
                                
                                {17, 18, 19, 18},
                                
                                
                                
                                {0, 0, 0, 1, 1, 1},
                                
                                
                                
                                {0, 0, 0, 1, 1, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13},
                        };
                // Row 12 has 15 entries. The queued loop covers frames 4 to 10 and the strike loop
                // frames 11 and 12.
                this.loopStartFrame = 4;
                this.loopEndFrame = 11;
                this.attackEndFrame = 13;
                this.reach = 1 * GameMap.tileSize;
                this.speed = 1;
                break;

            // Id 20 has the highest base speed here, 3.
            case 20:
                this.width = 70;
                this.height = 56;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                                
                                
                                
                                {4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7},
                                
                                
                                
                                {0, 0, 0, 11, 11, 10, 9, 9, 10, 11, 11, 12, 12, 13, 13, 13, 12, 12},
                                
                                
                                
                                {23, 23, 24, 24, 25, 25, 24, 24},
                                
                                
                                
                                {23, 23, 26, 26, 23, 23, 27, 27},
                                
                                
                                
                                {4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7},
                                
                                
                                
                                {4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7},
                                
                                
                                
                                {4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7},
                                
                                
                                
                                {0, 0, 0, 22, 22, 21, 21, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 21, 21, 22, 22, 0, 0, 1, 1, 1},
                                
                                
                                
                                {17, 16, 15, 14, 14, 15, 16, 17, 17, 18, 18, 17, 17, 18, 18},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 0, 0, 11, 11, 10, 10, 15, 14, 14, 15, 16, 17, 17, 18, 18, 17, 17, 18, 18, 10, 9, 9, 10, 11, 11, 12, 12, 13, 13, 13, 12, 12},
                        };
                // Row 12 has 33 entries. The queued loop covers frames 7 to 18 and the strike loop
                // frames 19 to 31.
                this.loopStartFrame = 7;
                this.loopEndFrame = 19;
                this.attackEndFrame = 32;
                this.reach = 1 * GameMap.tileSize;
                this.speed = 3;
                break;

            case 27:
                this.width = 70;
                this.height = 55;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                                
                                
                                
                                {2, 2, 3, 4, 3, 2, 2, 5, 6, 5},
                                
                                
                                
                                {7, 7, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8},
                                
                                
                                
                                {14, 14, 21, 22, 23, 24, 23, 22, 23, 24},
                                
                                
                                
                                {22, 23, 24, 23},
                                
                                
                                
                                {2, 2, 3, 4, 3, 2, 2, 5, 6, 5},
                                
                                
                                
                                {2, 2, 3, 4, 3, 2, 2, 5, 6, 5},
                                
                                
                                
                                {2, 2, 3, 4, 3, 2, 2, 5, 6, 5},
                                
                                
                                
                                {8, 8, 10, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11, 12, 12},
                                
                                
                                
                                {14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15},
                        };
                this.reach = 1 * GameMap.tileSize;
                this.speed = 2;
                // Row 12 has 26 entries. The queued loop covers frames 5 to 12 and the strike loop
                // frames 13 to 21.
                this.loopStartFrame = 5;
                this.loopEndFrame = 13;
                this.attackEndFrame = 22;
                break;

            case 34:
                this.width = 70;
                this.height = 55;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                                
                                
                                
                                {0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4},
                                
                                
                                
                                {0, 0, 0, 12, 13, 14, 15, 13, 12, 16, 16, 17, 17, 0, 0, 0},
                                
                                
                                
                                {18, 18, 19, 19, 20, 20, 19, 19},
                                
                                
                                
                                {18, 18, 21, 22, 22, 21},
                                
                                
                                
                                {0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4},
                                
                                
                                
                                {0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4},
                                
                                
                                
                                {0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4},
                                
                                
                                
                                {0, 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 0, 0},
                                
                                
                                
                                {5, 5, 6, 6, 7, 7, 8, 8},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 12, 13, 14, 15, 13, 12, 16, 16, 17, 17, 0, 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 0, 0},
                                
                                
                                
                                {9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10, 5, 5, 6, 6, 7, 7, 8, 8},
                        };
                this.reach = 1 * GameMap.tileSize;
                this.speed = 2;
                // Row 12 has 43 entries. The queued loop covers frames 13 to 23 and the strike
                // loop frames 24 to 41.
                this.loopStartFrame = 13;
                this.loopEndFrame = 24;
                this.attackEndFrame = 42;
                // Row 13 has 31 entries. The queued loop covers frames 4 to 21 and the strike loop
                // frames 22 to 29. Variant 1 is chosen for attack 123.
                this.altStartFrame = 4;
                this.altEndFrame = 22;
                this.altAttackEnd = 30;
                break;

            // Ids 42 and 43 share one table and one timing, and rows 0 and 1 are the same 32-frame
            // idle cycle.
            case 42:
            case 43:
                this.bodyType = 3;
                this.width = 50;
                this.height = 70;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3},
                                
                                
                                
                                {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3},
                                
                                
                                
                                {5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 12, 13, 14, 13, 14, 13, 14, 13, 14, 15},
                                
                                
                                
                                {27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27},
                                
                                
                                
                                {28, 28, 29, 29, 30, 30, 31, 31, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34, 33, 33, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 12, 13, 14, 13, 14, 13, 14, 13, 14, 15},
                        };
                this.reach = 1 * GameMap.tileSize;
                this.speed = 2;
                // Row 12 has 27 entries. The queued loop covers frames 8 to 14 and the strike loop
                // frames 15 to 20.
                this.loopStartFrame = 8;
                this.loopEndFrame = 15;
                this.attackEndFrame = 21;
                break;

            // Id 41 shares body type 3 with ids 42 and 43 but is 180 tall with tallBody set. Its
            // shots in tick are placed at posY - 180 + 90.
            case 41:
                this.bodyType = 3;
                this.tallBody = true;
                this.width = 50;
                this.height = 180;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3},
                                
                                
                                
                                {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3},
                                
                                
                                
                                {16, 16, 16, 17, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24, 24, 25, 25, 26, 26, 27, 27, 22, 22, 23, 23, 21, 21, 20, 20, 21, 21},
                                
                                
                                
                                {27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27},
                                
                                
                                
                                {37, 37, 38, 38, 39, 39, 40, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 51, 51, 52, 52, 52, 52, 52},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15},
                        };
                this.reach = 1 * GameMap.tileSize;
                this.speed = 2;
                // Row 12 has 26 entries. The queued loop covers frames 5 to 12 and the strike loop
                // frames 13 to 20.
                this.loopStartFrame = 5;
                this.loopEndFrame = 13;
                this.attackEndFrame = 21;
                break;

            // Id 67 has the widest box, 90 px.
            case 67:
                this.bodyType = 1;
                this.width = 90;
                this.height = 55;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                                
                                
                                
                                {0, 0, 0, 3, 3, 4, 4, 4, 3, 3, 0, 0, 0, 5, 5, 6, 6, 6, 5, 5},
                                
                                
                                
                                {2, 2, 7, 8, 8, 9, 9, 9, 9, 7, 7, 2, 2},
                                
                                
                                
                                {12, 12, 13, 13, 14, 14, 13, 13},
                                
                                
                                
                                {12, 12, 15, 15, 12, 12, 16, 16},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {2, 2, 7, 9, 9, 8, 8, 10, 10, 11, 11, 10, 10, 8, 8, 10, 10, 11, 11, 10, 10, 11, 11, 10, 10, 8, 8, 10, 10, 11, 11, 8, 8, 9, 9, 7, 7, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1},
                        };
                this.reach = 1 * GameMap.tileSize;
                this.speed = 2;
                // Row 12 has 49 entries. The queued loop covers frames 7 to 17 and the strike loop
                // frames 18 to 29.
                this.loopStartFrame = 7;
                this.loopEndFrame = 18;
                this.attackEndFrame = 30;
                break;

            case 74:
                this.bodyType = 1;
                this.width = 70;
                this.height = 55;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                                
                                
                                
                                {0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3},
                                
                                
                                
                                {2, 2, 2, 7, 7, 7, 8, 8, 9, 9, 9, 10, 10, 10},
                                
                                
                                
                                {14, 14, 15, 15, 16, 16, 15, 15},
                                
                                
                                
                                {11, 11, 12, 12, 13, 13, 12, 12},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 7, 7, 11, 11, 12, 12, 11, 11, 7, 7, 11, 11, 12, 12, 11, 11, 10, 10, 10, 10, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2},
                        };
                this.reach = 1 * GameMap.tileSize;
                this.speed = 2;
                // Row 12 has 60 entries. The queued loop covers frames 6 to 26 and the strike loop
                // frames 27 to 42.
                this.loopStartFrame = 6;
                this.loopEndFrame = 27;
                this.attackEndFrame = 43;
                break;

            case 88:
                this.bodyType = 1;
                this.width = 50;
                this.height = 40;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
                                
                                
                                
                                {0, 0, 0, 0, 3, 3, 3, 3, 3, 0, 0, 0, 0, 4, 4, 4, 4, 4},
                                
                                
                                
                                {1, 1, 1, 9, 9, 9, 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11, 10, 10, 10},
                                
                                
                                
                                {13, 13, 14, 14, 15, 15, 14, 14},
                                
                                
                                
                                {16, 16, 18, 18, 17, 17, 18, 18},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 0, 0, 1, 1, 1, 2, 2, 2, 4, 4, 4, 4, 3, 3, 3, 3, 5, 5, 6, 6, 7, 7, 8, 8, 4, 4, 4, 4, 3, 3, 3, 3},
                                
                                
                                
                                {13},
                        };
                this.reach = 1 * GameMap.tileSize;
                this.speed = 2;
                // Row 12 has 33 entries. The queued loop covers frames 9 to 15 and the strike loop
                // frames 16 to 23. Row 13 is the single frame 13.
                this.loopStartFrame = 9;
                this.loopEndFrame = 16;
                this.attackEndFrame = 24;
                break;

            case 108:
                this.bodyType = 1;
                this.width = 50;
                this.height = 40;
                this.animFrames = new byte[][]
                        {
                                
                                
                                
                                {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2},
                                
                                
                                
                                {3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3, 5, 5, 5, 5},
                                
                                
                                
                                {14, 14, 15, 16, 16, 16, 16, 17, 17, 17, 17},
                                
                                
                                
                                {18, 18, 18, 18, 21, 21, 21, 21},
                                
                                
                                
                                {19, 19, 19, 20, 20, 20},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                new byte[1],
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {0, 1},
                                
                                
                                
                                {3, 3, 3, 8, 8, 8, 6, 6, 6, 7, 7, 7, 6, 6, 6, 7, 7, 7, 6, 6, 6, 7, 7, 7, 13, 13, 13, 13, 13, 13, 3, 3, 3},
                                
                                
                                
                                {9, 9, 9, 10, 10, 10, 11, 11, 12, 12, 13, 13, 11, 11, 11, 12, 12, 13, 13, 11, 11, 12, 12, 11, 11, 12, 12, 13, 13, 13, 12, 12, 3, 3, 3},
                        };
                this.reach = 1 * GameMap.tileSize;
                this.speed = 2;
                // Row 12 has 33 entries (queued 6 to 22, strike 23 to 31). Row 13 has 35 entries
                // (queued 6 to 28, strike 29 to 33) and is chosen for attack 139.
                this.loopStartFrame = 6;
                this.loopEndFrame = 23;
                this.attackEndFrame = 32;
                this.altStartFrame = 6;
                this.altEndFrame = 29;
                this.altAttackEnd = 34;
        }
    }

    /**
     * Advances the boss by one game tick.
     */
    
    public final void tick() {
        // Creature's own tick runs first on every call, for dead and living bosses alike.
        super.tick();

        if (!this.dead) {
            
            // Both death counters are cleared on every living tick. A boss that comes back to life
            // therefore replays the death particle and the 50-tick fade the next time it dies.
            this.finishTicks = 0;
            this.effectSpawned = false;
            // actionType -1 means no startAttack or beginStrike sequence is running, and control
            // falls through to the per-id switch below. Any other value is handled here, and every
            // path through it returns before that switch.
            if (this.actionType != -1) {
                if (this.actionType != 0) {

                    if (this.actionType == 1) {
                        
                        // Puts the boss on its attack row unless a special state holds the current
                        // state.
                        this.chooseAttackAnim();
                        int attackEnd = this.attackEndFrame;
                        int loopEnd = this.loopEndFrame;
                        if (variant == 1) {
                            attackEnd = this.altAttackEnd;
                            loopEnd = this.altEndFrame;
                        }

                        // Frames at or past attackEnd jump back to loopEnd, so the last part of
                        // the row repeats until the strike starts; id 6 goes from frame 20 back to
                        // 15.
                        if (this.frameIndex >= attackEnd) {
                            this.frameIndex = loopEnd;
                        }

                        // The strike starts when canStrike is true and either the attack is not
                        // 123 or the boss is within 5 px of attackTargetX. For example, a target
                        // of 200 and posX 196 give 4 and pass.
                        if (this.canStrike && (this.pendingAttackId != 123
                                || MathUtil.absValue(this.attackTargetX - this.posX) <= 5)) {
                            this.actionType = 2;
                        }

                        // Attack 123 walks the boss to attackTargetX. Velocity is zeroed first so
                        // that moveToward alone sets the step. On even frames a trail particle
                        // goes out, with last argument 0 when facing 2 and 2 when facing 0.
                        if (this.pendingAttackId == 123) {
                            this.velY = this.velX = 0;
                            int distance = this.attackTargetX - this.posX;
                            if (this.frameIndex % 2 == 0) {
                                if (this.flip == 2) {
                                    GameScreen2.addParticle(5, this.posX, this.posY, 0, 0);
                                } else if (this.flip == 0) {
                                    GameScreen2.addParticle(5, this.posX, this.posY, 0, 2);
                                }
                            }

                            // The distance is measured before this step, so the method returns
                            // while 5 px or more remained. Once closer, the boss stops and faces
                            // the target: facing 0 when the target is at or right of posX,
                            // otherwise 2.
                            this.moveToward(this.attackTargetX, this.posY, 5, 50, 50, this.speed);
                            if (MathUtil.absValue(distance) >= 5) {
                                return;
                            }

                            this.velY = this.velX = 0;
                            if (this.attackTargetX >= this.posX) {
                                this.setFacing(0);
                                return;
                            }
                            this.setFacing(2);
                        }
                    } else {
                        if (this.actionType == 2) {
                            
                            // The strike ends three frames before the end of the row. Ids 42 and
                            // 43 then set the shared pendingAction timer to 130 and drop three
                            // particles 10 px apart, and resetAction returns actionType to -1.
                            if (this.frameIndex >= this.animFrames[this.state].length - 3) {
                                if (this.monsterId == 43 || this.monsterId == 42) {
                                    GameScreen.pendingAction.timer = 130;
                                    GameScreen2.addParticle(52, this.posX - 10, this.posY, 0, 0);
                                    GameScreen2.addParticle(52, this.posX, this.posY, 0, 0);
                                    GameScreen2.addParticle(52, this.posX + 10, this.posY, 0, 0);
                                }

                                this.resetAction();
                            }

                            // With an unchanged state, a frame below length - 3 is also below
                            // length - 1, so this check only matters after resetAction above has
                            // switched the state to 0.
                            if (this.frameIndex >= this.animFrames[this.state].length - 1) {
                                this.resetAction();
                                return;
                            }
                        }
                    }

                } else {
                    // While queued, the boss runs at speed 10. The earlier speed is stored only
                    // when savedState is still -1, so later queued ticks do not store 10 over it.
                    // For id 20: savedState 3, speed 10, then back to 3 in finishAttack.
                    if (this.attackQueued) {
                        this.prepareAttack();
                        if (this.savedState == -1) {
                            this.savedState = this.speed;
                        }

                        this.speed = 10;
                        // An empty targetQueue ends the queued phase. If finishAttack meets a
                        // special state, attackQueued stays true and this is retried next tick.
                        if (this.targetQueue.size() <= 0) {
                            this.finishAttack();
                        }
                    } else {
                        // When not queued, the wind-up part of the attack row loops; id 6 wraps
                        // frame 15 back to 8.
                        this.chooseAttackAnim();
                        int loopEnd = this.loopEndFrame;
                        int loopStart = this.loopStartFrame;
                        if (variant == 1) {
                            loopEnd = this.altEndFrame;
                            loopStart = this.altStartFrame;
                        }

                        if (this.frameIndex >= loopEnd) {
                            this.frameIndex = loopStart;
                        }
                    }

                    // Attack 120 adds two particles every 12th frame, centred 20 px ahead of the
                    // facing side and 10 px to either side. For example, posX 100 facing 2 gives
                    // particles at 70 and 90.
                    if (this.pendingAttackId == 120) {
                        if (this.frameIndex % 12 == 0) {
                            int particleX = this.posX;
                            if (this.flip == 2) {
                                particleX -= 20;
                            } else {
                                particleX += 20;
                            }

                            GameScreen2.addParticle(5, particleX - 10, this.posY, 0, 2);
                            GameScreen2.addParticle(5, particleX + 10, this.posY, 0, 0);
                            return;
                        }

                        return;
                    }
                }

                return;
            }

            // Per-id behaviour while no attack sequence runs. An untriggered boss idles and
            // follows its target. A triggered one plays the strike chosen by onEnter, emits its
            // events at a fixed frame, and goes back to state 0 through resetAttack when its row
            // ends.
            switch (this.monsterId) {
                case 6:
                    // Id 6 rewrites row 0 on every untriggered tick so the idle pose follows calm:
                    // frames 0 to 2 while calm, frames 3 to 5 when alert.
                    if (!this.triggered) {
                        if (this.calm) {
                            this.animFrames[0] = new byte[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1};
                        } else {
                            this.animFrames[0] = new byte[]{3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4};
                        }

                        // A present target is linked to the boss and ends calm; the link is made
                        // once more further down.
                        if (this.target != null) {
                            Character.linkTarget(this.target, this);
                            this.calm = false;
                        }

                        // For id 6 nothing resets idleTicks3. After 200 target-less ticks, every
                        // later target-less tick holds frame 0, sets calm and calls resetMotion,
                        // and the turn-around below no longer runs.
                        if (this.target == null) {
                            ++this.idleTicks3;
                            if (this.idleTicks3 >= 200) {
                                this.frameIndex = 0;
                                this.calm = true;
                                this.resetMotion();
                            } else if (this.idleTicks3 < 200) {
                                // Below 200, the boss turns around whenever the global frame
                                // counter is a multiple of idleInterval, for example every 90
                                // frames for an interval of 90.
                                if (GameScreen.frameCounter % this.idleInterval == 0) {
                                    this.setFacing(this.flip == 2 ? 0 : 2);
                                }
                            }
                        } else {
                            Character.linkTarget(this.target, this);
                        }

                        this.updateMovement();
                        // A dead target is dropped and the tick ends.
                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                                return;
                            }
                        }
                    } else {
                        // Variant 0 plays row 2 and emits once, past frame 3. Variant 1 plays row
                        // 9 and emits three times, at frames 4, 10 and 16, clearing attackPending
                        // with the last. These are equality tests, so each hit fires only on a
                        // tick whose frame is exactly that index.
                        if (this.attackPending) {
                            this.calm = false;
                            this.velY = this.velX = 0;
                            if (variant == 0) {
                                if (this.state != 2) {
                                    this.setState(2);
                                }

                                if (this.frameIndex > 3) {
                                    GameScreen2.spawnEvents(this.pendingAction, this, this.pathPoints);
                                    this.attackPending = false;
                                }
                            } else {
                                if (this.state != 9) {
                                    this.setState(9);
                                }

                                if (this.frameIndex == 4) {
                                    GameScreen2.spawnEvents(this.pendingAction, this, this.pathPoints);
                                }

                                if (this.frameIndex == 10) {
                                    GameScreen2.spawnEvents(this.pendingAction, this, this.pathPoints);
                                }

                                if (this.frameIndex == 16) {
                                    GameScreen2.spawnEvents(this.pendingAction, this, this.pathPoints);
                                    this.attackPending = false;
                                    return;
                                }
                            }
                        } else if (this.frameIndex >= this.animFrames[this.state].length - 1) {
                            this.setState(0);
                            this.resetAttack();
                        }

                    }
                    return;

                case 13:
                    // An untriggered id 13 calls prepareAttack and updates its bounds before
                    // moving on every tick; state 6 also spawns dust.
                    if (!this.triggered) {
                        this.prepareAttack();
                        updateBounds(this.posX, this.posY, this.width, this.height);
                        this.updateMovement();
                        if (this.state == 6) {
                            this.spawnDust();
                        }

                        // A calm boss without a target uses folded rows. Idle and row 3 hold frame
                        // 9, and strike rows 2 and 9 open with an unfolding sequence (22 and 35
                        // entries instead of 12 and 23), which is why the release frames below
                        // move to 18.
                        if (this.calm) {
                            if (this.target == null) {
                                this.animFrames[0] = new byte[]{9};
                                this.animFrames[3] = new byte[]{9};
                                this.animFrames[2] = new byte[]{9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10, 11, 11, 10, 10};
                                this.animFrames[9] = new byte[]{9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13};
                            }
                        }

                        // Any state other than 0 wakes the boss: calm ends, the idle counter
                        // restarts and row 0 goes back to the normal idle cycle.
                        if (this.state != 0) {
                            this.calm = false;
                            this.idleTicks3 = 0;
                            this.animFrames[0] = new byte[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1};
                        }

                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                            } else {
                                Character.linkTarget(this.target, this);
                            }
                        } else {
                            // At exactly 200 target-less ticks, row 0 becomes a 12-frame fold-down
                            // sequence that starts at frame 0. When it reaches its last frame, row
                            // 0 becomes the single frame 9, calm is set and motion is reset. With
                            // row 0 one entry long, that last step repeats on each later
                            // target-less tick.
                            ++this.idleTicks3;
                            if (this.idleTicks3 >= 200) {
                                if (this.idleTicks3 == 200) {
                                    this.frameIndex = 0;
                                    this.animFrames[0] = new byte[]{4, 4, 6, 6, 6, 7, 7, 7, 8, 8, 9, 9};
                                }

                                if (this.frameIndex >= this.animFrames[0].length - 1) {
                                    this.animFrames[0] = new byte[]{9};
                                    this.calm = true;
                                    this.resetMotion();
                                }
                            }
                        }
                    } else if (this.attackPending) {
                        // calm is kept until the attack ends, so the later calm checks in this
                        // branch still see a calm start.
                        this.velY = this.velX = 0;
                        // Variant 0 releases past frame 8 of its 12-frame row 2. Variant 1
                        // releases past frame 6 of its 23-frame row 9. A calm boss releases past
                        // 18 in both cases, once its unfolding frames have played.
                        if (variant == 0) {
                            if (this.state != 2) {
                                this.setState(2);
                            }
                            int releaseFrame = 8;

                            if (this.calm) {
                                releaseFrame = 18;
                            }

                            if (this.frameIndex > releaseFrame) {
                                GameScreen2.spawnEvents(this.pendingAction, this, this.pathPoints);
                                this.attackPending = false;
                            }
                        } else {
                            if (this.state != 9) {
                                this.setState(9);
                            }
                            int releaseFrame = 6;

                            if (this.calm) {
                                releaseFrame = 18;
                            }

                            if (this.frameIndex > releaseFrame) {
                                GameScreen2.spawnEvents(this.pendingAction, this, this.pathPoints);
                                this.attackPending = false;
                            }
                        }
                    } else if (this.frameIndex >= this.animFrames[this.state].length - 1) {
                        this.setState(0);
                        this.resetAttack();
                        if (this.calm) {
                            this.calm = false;
                            this.setupAnimations();
                        }
                    }

                    // applyAnimation runs on every id 13 tick, whichever branch was taken.
                    this.applyAnimation();
                    return;

                // Id 20 rushes its target. Untriggered, it moves and follows its target.
                // Triggered, it stores its home position, starts strike state 2 once close enough,
                // emits the effect, and then is put back at home.
                case 20:
                    if (!triggered) {
                        if (!triggered) {
                            this.prepareAttack();
                        }

                        updateBounds(this.posX, this.posY, width, height);
                        this.updateMovement();
                        if (this.state == 6) {
                            this.spawnDust();
                        }

                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                            } else {
                                Character.linkTarget(this.target, this);
                            }
                        }
                    } else if (attackPending) {
                        velY = 0;
                        velX = 0;
                        int distance = 0;
                        if (target != null) {
                            distance = this.target.posX - this.posX;
                        }

                        // Home is stored on the first pending tick only; the strike clears
                        // awayFromHome again when it emits the effect.
                        if (!awayFromHome) {
                            awayFromHome = true;
                            homeX = posX;
                            homeY = posY;
                        }

                        // Before the strike, it starts when the target is within 20 px
                        // horizontally or isClear returns false for the target's box. The frame
                        // restarts at 0, and retreating2 stops the trail particles.
                        if (state != 2) {
                            if (target != null && (MathUtil.absValue(distance) < 20 || !isClear(target.posX, posY, target.width, target.height, 100, 100, ((Character) this.target).speed + 2, 5, true))) {
                                retreating2 = true;
                                velY = velX = 0;
                                this.setState(2);
                                frameIndex = 0;
                            }
                        } else {
                            // The effect spawns 35 px ahead of the facing side (flip 0 to the
                            // right, any other flip to the left) and 5 px above posY once frame 5
                            // is reached. For example, posX 300 facing 2 gives x 265.
                            int offset = 35;

                            if (this.flip != 0) {
                                offset = -35;
                            }

                            int effectX = this.posX + offset;
                            int effectY = this.posY - 5;
                            if (this.frameIndex >= 5) {
                                GameScreen2.emitEffectAt(-1, this.pendingAction, this, this.pathPoints, effectX, effectY, this.attackFlags);
                                attackPending = false;
                                awayFromHome = false;
                            }
                        }
                        // Trail particles mark the approach: one on each even frame until the
                        // strike starts, with last argument 0 when facing 2 and 2 when facing 0.
                        if (!retreating2) {
                            if (frameIndex % 2 == 0) {
                                if (flip == 2) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 0);
                                } else if (flip == 0) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 2);
                                }
                            }
                        }
                    } else {
                        // With no event pending, the end of the current row switches the boss to
                        // state 1 and marks it away. It is then placed at home once within 20 px
                        // of homeX or when isClear returns false for the home point, which also
                        // sets state 0 and calls resetAttack.
                        retreating2 = false;
                        if (frameIndex >= animFrames[state].length - 1) {
                            this.setState(1);
                            awayFromHome = true;
                        }

                        int distance = this.homeX - this.posX;
                        if (this.awayFromHome) {
                            if (MathUtil.absValue(distance) < 20 || !isClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Character) this.target).speed + 2, 5, true)) {
                                posX = homeX;
                                posY = homeY;
                                awayFromHome = false;
                                this.setState(0);
                                resetAttack();
                            }
                        }
                    }
                    this.applyAnimation();
                    return;
                // Id 27 follows the same rush logic as id 20. Only the release frame differs: four
                // before the end of the strike row, which is frame 12 of the 16-entry row 2.
                case 27:
                    if (!triggered) {
                        if (!triggered) {
                            this.prepareAttack();
                        }

                        updateBounds(this.posX, this.posY, width, height);
                        this.updateMovement();
                        if (this.state == 6) {
                            this.spawnDust();
                        }

                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                            } else {
                                Character.linkTarget(this.target, this);
                            }
                        }
                    } else if (attackPending) {
                        velY = 0;
                        velX = 0;
                        int distance = 0;
                        if (target != null) {
                            distance = this.target.posX - this.posX;
                        }

                        if (!awayFromHome) {
                            awayFromHome = true;
                            homeX = posX;
                            homeY = posY;
                        }

                        if (state != 2) {
                            if (target != null && (MathUtil.absValue(distance) < 20 || !isClear(target.posX, posY, target.width, target.height, 100, 100, ((Character) this.target).speed + 2, 5, true))) {
                                retreating2 = true;
                                velY = velX = 0;
                                this.setState(2);
                                frameIndex = 0;
                            }
                        } else {
                            int offset = 35;
                            if (this.flip != 0) {
                                offset = -35;
                            }

                            int effectX = this.posX + offset;
                            int effectY = this.posY - 5;
                            if (this.frameIndex >= this.animFrames[this.state].length - 4) {
                                GameScreen2.emitEffectAt(-1, this.pendingAction, this, this.pathPoints, effectX, effectY, this.attackFlags);
                                attackPending = false;
                                awayFromHome = false;
                            }
                        }
                        if (!retreating2) {
                            if (frameIndex % 2 == 0) {
                                if (flip == 2) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 0);
                                } else if (flip == 0) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 2);
                                }
                            }
                        }
                    } else {
                        retreating2 = false;
                        if (frameIndex >= animFrames[state].length - 1) {
                            this.setState(1);
                            awayFromHome = true;
                        }

                        int distance = this.homeX - this.posX;
                        if (this.awayFromHome) {
                            if (MathUtil.absValue(distance) < 20 || !isClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Character) this.target).speed + 2, 5, true)) {
                                posX = homeX;
                                posY = homeY;
                                awayFromHome = false;
                                this.setState(0);
                                resetAttack();
                            }
                        }
                    }
                    this.applyAnimation();
                    return;

                // Id 34 follows the same rush pattern but measures against lockedTargetX, frozen
                // on the first pending tick. It releases six frames before the end of the row,
                // which is frame 10 of the 16-entry row 2.
                case 34:
                    if (!triggered) {
                        if (!triggered) {
                            this.prepareAttack();
                        }

                        updateBounds(this.posX, this.posY, width, height);
                        this.updateMovement();
                        if (this.state == 6) {
                            this.spawnDust();
                        }

                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                            } else {
                                Character.linkTarget(this.target, this);
                            }
                        }
                    } else if (attackPending) {
                        velY = 0;
                        velX = 0;
                        int distance = 0;
                        // The lock is taken only while unset, and it is released when the boss is
                        // put back at home.
                        if (target != null && lockedTargetX == -1) {
                            this.lockedTargetX = this.target.posX;
                        }
                        if (lockedTargetX != -1) {
                            distance = this.lockedTargetX - this.posX;
                        }

                        if (!awayFromHome) {
                            awayFromHome = true;
                            homeX = posX;
                            homeY = posY;
                        }

                        // Until some pending tick has had a target to lock, the strike cannot
                        // start.
                        if (lockedTargetX != -1) {
                            if (state != 2) {
                                if (target != null && (MathUtil.absValue(distance) < 20 || !isClear(lockedTargetX, posY, target.width, target.height, 100, 100, ((Character) this.target).speed + 2, 5, true))) {
                                    retreating2 = true;
                                    velY = velX = 0;
                                    this.setState(2);
                                    frameIndex = 0;
                                }
                            } else {
                                int offset = 35;

                                if (this.flip != 0) {
                                    offset = -35;
                                }

                                int effectX = this.posX + offset;
                                int effectY = this.posY - 5;
                                // The boss faces the live target while striking: target on the
                                // left gives facing 2.
                                if (this.target != null) {
                                    if (this.target.posX < this.posX) {
                                        this.setFacing(2);
                                    } else {
                                        this.setFacing(0);
                                    }
                                }

                                if (this.frameIndex >= this.animFrames[this.state].length - 6) {
                                    GameScreen2.emitEffectAt(-1, this.pendingAction, this, this.pathPoints, effectX, effectY, this.attackFlags);
                                    attackPending = false;
                                    awayFromHome = false;
                                }
                            }
                        }
                        if (!retreating2) {
                            if (frameIndex % 2 == 0) {
                                if (flip == 2) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 0);
                                } else if (flip == 0) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 2);
                                }
                            }
                        }
                    } else {
                        // Once nothing is pending, state 2 waits for its row to end. Any other
                        // state is marked away at once, so the home check below already runs on
                        // this tick.
                        retreating2 = false;
                        if (state == 2) {
                            if (frameIndex >= animFrames[state].length - 1) {
                                this.setState(1);
                                awayFromHome = true;
                            }
                        } else {
                            awayFromHome = true;
                        }

                        // Being put back at home also releases lockedTargetX for the next attack.
                        if (awayFromHome) {
                            // This compares the distance to home with the 20 px limit.
                            if (MathUtil.absValue(this.homeX - this.posX) < 20 || !isClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Character) this.target).speed + 2, 5, true)) {
                                posX = homeX;
                                posY = homeY;
                                awayFromHome = false;
                                this.lockedTargetX = -1;
                                this.setState(0);
                                resetAttack();
                            }
                        }

                    }
                    this.applyAnimation();
                    return;
                // An untriggered id 41 only moves: it does not follow a target, and this branch
                // never calls applyAnimation. Triggered, it plays row 2 and, past frame 8, fires
                // one effect per path point.
                case 41:
                    if (!triggered) {
                        updateMovement();
                    } else {
                        if (attackPending) {
                            velY = 0;
                            velX = 0;
                            if (state != 2) {
                                this.setState(2);
                            }

                            // On each even frame past 8, the first path point is emitted alone at
                            // posX and posY - height + 90 (posY - 90 for height 180), then
                            // removed. Three points go out on frames 10, 12 and 14 if each frame
                            // is seen on one tick. pathPoints is the list object that onEnter took
                            // from the order.
                            if (frameIndex > 8) {
                                if (frameIndex % 2 == 0) {
                                    // one path point per shot
                                    ItemList single = new ItemList();
                                    single.add((Hit) this.pathPoints.get(0));
                                    int effectY = this.posY - this.height + 90;
                                    GameScreen2.emitEffectAt(-1, pendingAction, this, single, posX, effectY, attackFlags);
                                    pathPoints.removeAt(0);
                                }

                                // attackPending clears only when the list is empty, so every point
                                // fires before the boss can go idle.
                                if (pathPoints.size() <= 0) {
                                    attackPending = false;
                                }
                            }
                        } else if (frameIndex >= animFrames[state].length - 1) {
                            this.setState(0);
                            resetAttack();
                        }

                    }
                    return;

                // Ids 42 and 43 fire once past frame 10. The shared pendingAction timer is set to
                // 130, a single effect covering all path points goes out at posY - 70 + 90, which
                // is 20 px below posY, and three particles land 10 px apart.
                case 42:
                case 43:
                    if (!triggered) {
                        updateMovement();
                    } else {
                        if (attackPending) {
                            velY = 0;
                            velX = 0;
                            if (state != 2) {
                                this.setState(2);
                            }

                            if (frameIndex > 10) {
                                GameScreen.pendingAction.timer = 130;
                                int effectY = this.posY - this.height + 90;
                                GameScreen2.emitEffectAt(-1, pendingAction, this, pathPoints, posX, effectY, attackFlags);
                                GameScreen2.addParticle(52, posX - 10, posY, 0, 0);
                                GameScreen2.addParticle(52, posX, posY, 0, 0);
                                GameScreen2.addParticle(52, posX + 10, posY, 0, 0);
                                attackPending = false;
                            }
                        } else if (frameIndex >= animFrames[state].length - 1) {
                            this.setState(0);
                            resetAttack();
                        }

                    }
                    return;

                // Id 67 uses the rush pattern with a wider start range of 50 px, and releases 35
                // px ahead from frame 6.
                case 67:
                    if (!triggered) {

                        if (!triggered) {
                            this.prepareAttack();
                        }

                        updateBounds(this.posX, this.posY, width, height);
                        this.updateMovement();
                        if (this.state == 6) {
                            this.spawnDust();
                        }

                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                            } else {
                                Character.linkTarget(this.target, this);
                            }
                        }
                    } else if (attackPending) {
                        velY = 0;
                        velX = 0;
                        int distance = 0;
                        if (target != null) {
                            distance = this.target.posX - this.posX;
                        }

                        if (!awayFromHome) {
                            awayFromHome = true;
                            homeX = posX;
                            homeY = posY;
                        }

                        if (state != 2) {
                            if (target != null && (MathUtil.absValue(distance) < 50 || !isClear(target.posX, posY, target.width, target.height, 100, 100, ((Character) this.target).speed + 2, 5, true))) {
                                retreating2 = true;
                                velY = velX = 0;
                                this.setState(2);
                                frameIndex = 0;
                            }
                        } else {
                            int offset = 35;
                            if (this.flip != 0) {
                                offset = -35;
                            }

                            int effectX = this.posX + offset;
                            int effectY = this.posY - 5;
                            if (this.frameIndex >= 6) {
                                GameScreen2.emitEffectAt(-1, this.pendingAction, this, this.pathPoints, effectX, effectY, this.attackFlags);
                                attackPending = false;
                                awayFromHome = false;
                            }
                        }
                        if (!retreating2) {
                            if (frameIndex % 2 == 0) {
                                if (flip == 2) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 0);
                                } else if (flip == 0) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 2);
                                }
                            }
                        }
                    } else {
                        retreating2 = false;
                        if (frameIndex >= animFrames[state].length - 1) {
                            this.setState(1);
                            awayFromHome = true;
                        }

                        int distance = this.homeX - this.posX;
                        if (this.awayFromHome) {
                            if (MathUtil.absValue(distance) < 20 || !isClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Character) this.target).speed + 2, 5, true)) {
                                posX = homeX;
                                posY = homeY;
                                awayFromHome = false;
                                this.setState(0);
                                resetAttack();
                            }
                        }
                    }
                    this.applyAnimation();
                    return;
                // Id 74 rushes too. Its strike starts within 30 px, and the effect appears 25 px
                // ahead from frame 6.
                case 74:
                    if (!triggered) {
                        if (!triggered) {
                            this.prepareAttack();
                        }

                        updateBounds(this.posX, this.posY, width, height);
                        this.updateMovement();
                        if (this.state == 6) {
                            this.spawnDust();
                        }

                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                            } else {
                                Character.linkTarget(this.target, this);
                            }
                        }
                    } else if (attackPending) {
                        velY = 0;
                        velX = 0;
                        int distance = 0;
                        if (target != null) {
                            distance = this.target.posX - this.posX;
                        }

                        if (!awayFromHome) {
                            awayFromHome = true;
                            homeX = posX;
                            homeY = posY;
                        }

                        if (state != 2) {
                            if (target != null && (MathUtil.absValue(distance) < 30 || !isClear(target.posX, posY, target.width, target.height, 100, 100, ((Character) this.target).speed + 2, 5, true))) {
                                retreating2 = true;
                                velY = velX = 0;
                                this.setState(2);
                                frameIndex = 0;
                            }
                        } else {
                            int offset = 25;
                            if (this.flip != 0) {
                                offset = -25;
                            }

                            int effectX = this.posX + offset;
                            int effectY = this.posY - 5;
                            if (this.frameIndex >= 6) {
                                GameScreen2.emitEffectAt(-1, this.pendingAction, this, this.pathPoints, effectX, effectY, this.attackFlags);
                                attackPending = false;
                                awayFromHome = false;
                            }
                        }
                        if (!retreating2) {
                            if (frameIndex % 2 == 0) {
                                if (flip == 2) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 0);
                                } else if (flip == 0) {
                                    GameScreen2.addParticle(5, posX, posY, 0, 2);
                                }
                            }
                        }
                    } else {
                        retreating2 = false;
                        if (frameIndex >= animFrames[state].length - 1) {
                            this.setState(1);
                            awayFromHome = true;
                        }

                        int distance = this.homeX - this.posX;
                        if (this.awayFromHome) {
                            if (MathUtil.absValue(distance) < 20 || !isClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Character) this.target).speed + 2, 5, true)) {
                                posX = homeX;
                                posY = homeY;
                                awayFromHome = false;
                                this.setState(0);
                                resetAttack();
                            }
                        }
                    }
                    this.applyAnimation();
                    return;

                // Id 88 does not rush. A pending event fires past frame 6 of row 2, but only when
                // variant is 1, which onEnter sets for this id; with variant 0 this branch never
                // clears attackPending.
                case 88:
                    if (!triggered) {
                        if (!triggered) {
                            this.prepareAttack();
                        }

                        updateBounds(this.posX, this.posY, width, height);
                        this.updateMovement();
                        if (this.state == 6) {
                            this.spawnDust();
                        }

                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                            } else {
                                Character.linkTarget(this.target, this);
                            }
                        }
                    } else if (attackPending) {
                        velY = 0;
                        velX = 0;
                        if (variant == 1) {
                            if (this.state != 2) {
                                this.setState(2);
                            }

                            if (this.frameIndex > 6) {
                                GameScreen2.spawnEvents(this.pendingAction, this, this.pathPoints);
                                this.attackPending = false;
                            }
                        }
                    } else if (this.frameIndex >= this.animFrames[this.state].length - 1) {
                        this.setState(0);
                        this.resetAttack();
                    }

                    this.applyAnimation();
                    return;
                // Id 108 keeps its velocity during the strike and emits exactly on frame 8 of row
                // 2.
                case 108:
                    if (!triggered) {
                        if (!triggered) {
                            this.prepareAttack();
                        }

                        updateBounds(this.posX, this.posY, width, height);
                        this.updateMovement();
                        if (this.state == 6) {
                            this.spawnDust();
                        }

                        if (this.target != null) {
                            if (this.target.dead) {
                                this.target = null;
                            } else {
                                Character.linkTarget(this.target, this);
                            }
                        }
                    } else if (attackPending) {
                        if (this.state != 2) {
                            this.setState(2);
                        }

                        if (this.frameIndex == 8) {
                            GameScreen2.spawnEvents(this.pendingAction, this, this.pathPoints);
                            this.attackPending = false;
                        }
                    } else if (this.frameIndex >= this.animFrames[this.state].length - 1) {
                        this.setState(0);
                        this.resetAttack();
                    }

                    this.applyAnimation();
                    return;
                default:
                    return;
            }
        } else {
            // When dead, any attack sequence is dropped and state 4 is forced on every tick.
            this.resetAction();
            this.setState(4);
            // Id 108 stays visible and spawns no death particle. Other ids spawn particle 120 on
            // the first dead tick (kind 1 for ids 42 and 43, otherwise 0) and are hidden later.
            if (this.monsterId != 108) {
                if (!this.effectSpawned) {
                    int effectKind = 0;
                    if (this.monsterId == 42 || this.monsterId == 43) {
                        effectKind = 1;
                    }

                    GameScreen2.addParticleOn(120, this.posX, this.posY, this, effectKind, 0);
                    this.effectSpawned = true;
                    return;
                }

                // finishTicks reaches 1 on the second dead tick, so visible turns false on the
                // 51st dead tick.
                ++this.finishTicks;
                if (this.finishTicks == 50) {
                    this.visible = false;
                }
            }
        }
    }

    /**
     * Draws the boss and its attack effect.
     *
     * @param graphics the target graphics
     */
    public final void draw(final Graphics2 graphics) {
        // A hidden boss draws nothing. A visible one calls onEnterDraw, then draws only when a box
        // width wide and height tall, centred on posX with its bottom at posY, is on screen, or
        // when forceDraw is set.
        if (this.visible) {
            this.onEnterDraw(graphics);
            if (GameScreen2.isOnScreen(this.posX - this.width / 2, this.posY - this.height,
                    this.width, this.height) || this.forceDraw) {
                Flags info;
                CacheEntry entry;
                // Known boss ids are assembled from sprite pieces; every other id is drawn from
                // one sprite sheet.
                switch (this.monsterId) {
                    case 6:
                    case 13:
                    case 20:
                    case 27:
                    case 34:
                    case 41:
                    case 42:
                    case 43:
                    case 67:
                    case 74:
                    case 88:
                    case 108:
                        info = Creature.findInfo(this.monsterId);
                        // Until loadData has filled spriteParts, the boss is not drawn, and every
                        // 300 frames its id is sent again.
                        if (info.spriteParts == null) {
                            if (GameScreen.frameCounter % 300 == 0) {
                                ServerCommands.getInstance().sendShortCode(this.monsterId);
                            }
                        } else {
                            int animIndex;
                            // A state beyond the end of the table is looked up as row 0 from frame
                            // 0.
                            if ((animIndex = this.state) > this.animFrames.length - 1) {
                                animIndex = 0;
                                this.frameIndex = 0;
                            }

                            // When dead, the row loops, except for id 41, which holds its last
                            // frame. When alive, the row loops and state 3 gives way to 0 at the
                            // wrap. Reaching length - 1 resets the frame to 0 before drawing, so a
                            // 20-entry row shows indices 0 to 18.
                            if (this.dead) {
                                if (this.monsterId != 41) {
                                    if (this.frameIndex >= this.animFrames[this.state].length - 1) {
                                        this.frameIndex = 0;
                                    }
                                } else if (this.frameIndex >= this.animFrames[this.state].length - 1) {
                                    this.frameIndex = this.animFrames[this.state].length - 1;
                                }
                            } else if (this.frameIndex >= this.animFrames[this.state].length - 1) {
                                this.frameIndex = 0;
                                if (this.state == 3) {
                                    this.setState(0);
                                }
                            }

                            // The row value selects a SpriteData, and each of its pieces is drawn
                            // with its own image slot.
                            SpriteData part = info.spriteParts[this.animFrames[animIndex][this.frameIndex]];

                            for (int i = 0; i < part.xCoords.length; ++i) {
                                FrameInfo frame = info.frameInfo(part.flags[i]);
                                int transform = 0;
                                int direction = 1;
                                int anchor = 20;
                                // Facing 2 mirrors the sprite: transform 2, negated x offsets and
                                // anchor 24 instead of 20. For example, a piece at x offset 12
                                // lands at posX - 12 + spriteOffsetX.
                                if (this.flip == 2) {
                                    transform = 2;
                                    direction = -1;
                                    anchor = 24;
                                }

                                // A slot that already holds an image is drawn at once.
                                if (info.images[part.flags[i]] != null) {
                                    graphics.drawImage(info.images[part.flags[i]],
                                            0, 0, frame.offsetX, frame.offsetY, transform,
                                            this.posX + part.xCoords[i] * direction + this.spriteOffsetX,
                                            this.posY + part.yCoords[i] + this.spriteOffsetY, anchor);
                                } else {
                                    // An empty slot is filled from ImageCache under the name
                                    // <id>_<slot>, for example 20_3. The piece itself is not drawn
                                    // on this call and appears from the next draw on.
                                    Image[] images = info.images;
                                    byte imageIndex;
                                    byte slot = imageIndex = part.flags[i];

                                    short bossId = this.monsterId;
                                    if (imageIndex < 0) {
                                        entry = null;
                                    } else {
                                        entry = ImageCache.loadNamedImage((byte) 11, "",
                                                new StringBuffer().append(bossId).append("_").append(imageIndex).toString(),
                                                ImageCache.fallbackLoader);
                                    }
                                    images[slot] = entry.image;
                                }
                            }
                        }
                        break;

                    default:
                        // Other ids load their sheet by monster id when findInfo has no record,
                        // and otherwise by the record's spriteId.
                        if ((info = Creature.findInfo(this.monsterId)) == null) {
                            this.currentFrame2 = ImageCache.loadImage((byte) 1, this.monsterId,
                                    ImageCache.tier1Images);
                        } else {
                            this.currentFrame2 = ImageCache.loadImage((byte) 1,
                                    info.spriteId, ImageCache.tier1Images);
                        }

                        int animIndex;
                        if ((animIndex = this.state) > this.animFrames.length - 1) {
                            animIndex = 0;
                            this.frameIndex = 0;
                        }

                        // A frame past the end of the row restarts at 0.
                        if (this.frameIndex > this.animFrames[this.state].length - 1) {
                            this.frameIndex = 0;
                        }

                        // While the sheet has no image, sheet drawing is skipped, but the overlay
                        // and effects below still run.
                        if (this.currentFrame2.image == null) {
                            break;
                        }

                        // The sheet stacks frameScale (4) frames vertically, so width is the sheet
                        // width and height a quarter of its height. A 48x192 sheet gives 48x48,
                        // and frame 2 is read from y 96.
                        if (this.width != Image.rawWidth(this.currentFrame2.image.raw)) {
                            this.width = Image.rawWidth(this.currentFrame2.image.raw);
                        }

                        if (this.height != Image.rawHeight(this.currentFrame2.image.raw) / this.frameScale) {
                            this.height = Image.rawHeight(this.currentFrame2.image.raw) / this.frameScale;
                        }

                        this.refreshSprite();
                        graphics.drawImage(this.currentFrame2.image, 0, this.animFrames[animIndex][this.frameIndex] * this.height,
                                this.width, this.height, this.flip, this.posX + this.spriteOffsetX,
                                this.posY + this.spriteOffsetY, 33);
                }

                // The overlay and the charge effect run for every branch that got past the
                // visibility and screen checks.
                this.drawOverlay(graphics, this.overlayIndex);
                int effectY;
                // In a special state outside strike play (actionType 2), ids 27 and 67 show a
                // charge effect. The first such call only creates the sprite.
                if (this.isSpecialState() && this.actionType != 2) {
                    switch (this.monsterId) {
                        case 6:
                        case 13:
                        case 20:
                        default:
                            break;
                        case 27:
                            if (this.effect == null) {
                                this.effect = new AnimatedSprite(70);
                                break;
                            }

                            // Id 27's effect sits 35 px ahead of the facing side at half body
                            // height and switches between frames 1 and 2 every three boss frames:
                            // frameIndex 0 to 2 shows 1 and 3 to 5 shows 2.
                            int effectX = this.posX + 35;
                            if (this.flip == 2) {
                                effectX = this.posX - 35;
                            }

                            effectY = this.posY - this.height / 2 + this.spriteOffsetY + 2;
                            this.effect.draw(this.frameIndex % 6 > 2 ? 2 : 1, effectX, effectY, 0, 3, graphics);
                            break;
                        case 67:
                            if (this.effect == null) {
                                this.effect = new AnimatedSprite(123);
                                break;
                            }

                            // Id 67's beam sits 90 px ahead and steps through every sprite frame,
                            // one per three boss frames. With 4 frames, frameIndex 7 shows frame 7
                            // / 3 % 4 = 2.
                            int beamX = this.posX + 90;
                            if (this.flip == 2) {
                                beamX = this.posX - 90;
                            }

                            effectY = this.posY - this.height / 2 + this.spriteOffsetY + 3;
                            this.effect.draw(
                                    this.frameIndex / 3 % this.effect.frameCount, beamX,
                                    effectY, 0, 3, graphics);
                    }
                }
            }
        }
    }

    /**
     * Starts the attack animation for the pending order.
     *
     * @param action the triggering action
     * @param items  the affected items
     */
    public final void onEnter(final Action action, final ItemList items) {
        // Nothing happens unless a pending order with info and points exists. The order is then
        // consumed, its points become pathPoints, and triggered with attackPending passes control
        // to the per-id branch of tick.
        if (this.pendingOrder != null && this.pendingOrder.info != null
                && this.pendingOrder.points != null) {
            this.pathPoints = this.pendingOrder.points;
            Order order = this.pendingOrder;
            // For ids 6, 13 and 20, kind 0 plays row 2 as variant 0 and any other kind plays row 9
            // as variant 1. Id 34 takes only its variant from the kind, ids 88 and 108 always use
            // variant 1, and the rest use variant 0. Every listed id restarts at frame 0.
            switch (this.monsterId) {
                case 6:
                    this.frameIndex = 0;
                    if (order.info.kind == 0) {
                        this.setState(2);
                        this.variant = 0;
                    } else {
                        this.setState(9);
                        this.variant = 1;
                    }
                    break;
                case 13:
                    this.frameIndex = 0;
                    if (order.info.kind == 0) {
                        this.setState(2);
                        this.variant = 0;
                    } else {
                        this.setState(9);
                        this.variant = 1;
                    }
                    break;
                case 20:
                    this.frameIndex = 0;
                    if (order.info.kind == 0) {
                        this.setState(2);
                        this.variant = 0;
                    } else {
                        this.setState(9);
                        this.variant = 1;
                    }
                    break;
                case 27:
                    this.frameIndex = 0;
                    this.variant = 0;
                    break;
                case 34:
                    this.frameIndex = 0;
                    if (order.info.kind == 0) {
                        this.variant = 0;
                    } else {
                        this.variant = 1;
                    }
                    break;
                case 41:
                    this.frameIndex = 0;
                    this.variant = 0;
                    break;
                case 42:
                case 43:
                    this.frameIndex = 0;
                    this.variant = 0;
                    break;
                case 67:
                    this.frameIndex = 0;
                    this.variant = 0;
                    break;
                case 74:
                    this.frameIndex = 0;
                    this.variant = 0;
                    break;
                case 88:
                    this.frameIndex = 0;
                    this.variant = 1;
                    break;
                case 108:
                    this.frameIndex = 0;
                    this.variant = 1;
            }

            // These flags are set for every id, including ids without a case above.
            this.pendingOrder = null;
            this.triggered = true;
            this.attackPending = true;
            // Clearing retreating2 lets the rush ids emit trail particles again until their next
            // strike starts.
            this.retreating2 = false;
        }
    }

    /**
     * Picks the attack variant for the given attack id.
     *
     * @param attackId the attack id
     */
    private void updateVariant(final short attackId) {
        // Variant 1 is chosen only for id 34 with attack 123 and id 108 with attack 139. Every
        // other case gets 0, including ids 88 and 108 after onEnter set them to 1.
        this.variant = 0;
        switch (this.monsterId) {
            case 34:
                if (attackId == 123) {
                    this.variant = 1;
                }
                break;
            case 108:
                if (attackId == 139) {
                    this.variant = 1;
                }
        }

    }

    /**
     * Choose attack anim.
     */
    private void chooseAttackAnim() {
        // A special state leaves both state and variant untouched. Otherwise variant 0 plays
        // attack row 12 and variant 1 plays row 13.
        if (!this.isSpecialState()) {
            this.updateVariant(this.pendingAttackId);
            if (this.variant == 0) {
                this.setState(12);
            } else if (this.variant == 1) {
                this.setState(13);
            }
        }

    }

    /**
     * Start attack.
     *
     * @param attackId the attack id
     * @param targetX  the x position to attack
     * @param flags    the effect flags
     */
    public final void startAttack(final short attackId, final int targetX, final short flags) {
        // resetAction must run before the new values are stored, since it sets pendingAttackId and
        // actionType to -1. The attack then starts queued with actionType 0.
        this.calm = false;
        this.canStrike = false;
        this.resetAction();
        this.attackQueued = true;
        this.pendingAttackId = attackId;
        this.updateVariant(attackId);
        this.attackTargetX = targetX;
        this.attackFlags = flags;
        this.actionType = 0;
        // When targetQueue is empty, the queued phase ends at once through finishAttack.
        if (this.targetQueue.size() <= 0) {
            this.finishAttack();
        }

    }

    /**
     * Turns toward the first player and restores the normal speed.
     */
    private void finishAttack() {
        this.velX = this.velY = 0;
        // Facing follows the first entry of Player.players: 2 when the player is to the left, 0
        // when to the right, unchanged at the same x. Ids 42 and 43 never turn here.
        Player player = (Player) Player.players.get(0);
        if (this.monsterId != 42 && this.monsterId != 43) {
            if (player != null) {
                if (this.posX > player.playerX) {
                    this.setFacing(2);
                } else if (this.posX < player.playerX) {
                    this.setFacing(0);
                }
            }
        }

        // Outside a special state, the queued phase ends: the attack row is chosen, attackQueued
        // is cleared, speed is restored from savedState when it is positive, and savedState goes
        // back to -1. In a special state all of this waits while attackQueued stays true.
        if (!this.isSpecialState()) {
            this.chooseAttackAnim();
            this.attackQueued = false;
            if (this.savedState > 0) {
                this.speed = this.savedState;
            }

            this.savedState = -1;
        }

    }

    /**
     * Begin strike.
     */
    public final void beginStrike() {
        // finishAttack first turns toward the player and ends any queued phase. actionType 1 then
        // starts the strike approach in tick, which moves on to 2 once canStrike allows it.
        this.finishAttack();
        this.actionType = 1;
    }

    /**
     * Reset action.
     */
    private void resetAction() {
        // Returns the boss to idle. actionType -1 lets tick reach the per-id switch again, and
        // pendingAttackId -1 drops the 120 and 123 behaviour. resetAttack is called after state 0
        // is set.
        this.actionType = -1;
        this.pendingAttackId = -1;
        this.setState(0);
        this.resetAttack();
    }
}
