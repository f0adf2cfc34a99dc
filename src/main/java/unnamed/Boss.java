/*
 * Runs and draws boss monsters from a table of animation rows. The current row (typeCode) and a
 * column index (usesOverlay) pick a frame number, and update, draw and the loop bounds all share
 * these two values. loadFromStream fills a BossDef template with per-part values and per-frame
 * part layouts. The constructor and initFrames choose each boss's frame tables, name box and loop
 * bounds, and draw either places a frame's parts or cuts the frame from a vertical sprite sheet.
 * Each tick, update handles death first, then the skill state machine entered through startSkill
 * (state 0) and startCharge (state 1), and otherwise a per-id routine that releases the items
 * onTaskStart handed over.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Most behaviour switches on monsterId. Ids with no case in initFrames keep the table from
 * BossDef.frameTableFor, draw through the sprite-sheet path, and have no idle routine in update.
 */
public final class Boss extends Enemy
{

    /**
     * Number of frames stacked vertically in a non-mesh sprite sheet; draw divides the sheet
     * height by it, so a 256-pixel-high sheet gives 64-pixel frames.
     */
    private int frameScale = 4;

    /**
     * Period in game frames, picked between 50 and 150 at construction, at which an idle id-6 boss
     * with no target turns round.
     */
    private int randomDelay = 0;

    /**
     * Set once the death effect has been spawned, so it spawns once per death; every living tick
     * clears it again.
     */
    private boolean effectSpawned = false;

    /**
     * Ticks counted after the death effect was spawned; at 50 the boss is hidden. Living ticks
     * reset it to 0.
     */
    private int deathTimer = 0;

    /**
     * Ticks spent without a target by ids 6 and 13; from 200 they go back to rest. Following a
     * target resets it.
     */
    private int idleTimer = 0;
    /**
     * Resting flag for ids 6 and 13: for 6 it picks between two idle frame sets, for 13 it swaps
     * in a resting pose; startSkill and any attack clear it.
     */
    private boolean calm = true;
    /**
     * Set when a ranged boss switches to its attack row, which stops the trail effects spawned on
     * even columns; cleared when a new attack is handed over and while returning home.
     */
    private boolean retreating = false;

    /**
     * Target x captured on the first attack tick of id 34, so the approach keeps aiming at where
     * the target stood; -1 means nothing captured, and reaching home clears it again.
     */
    private int lockedX = -1;

    /**
     * Column on the skill row (row 12) where the state-0 loop restarts.
     */
    private int loopStart;

    /**
     * Column at which state 0 wraps back to loopStart, and from which state 1 loops.
     */
    private int loopEnd;

    /**
     * Column at which state 1 wraps back to loopEnd.
     */
    private int attackEnd;

    /**
     * Bounds used instead of the three above on row 13 when tierCount is 1; only ids 34 and 108
     * set them.
     */
    private int altLoopStart;

    private int altLoopEnd;

    private int altAttackEnd;

    /**
     * Extra sprite drawn in front of ids 27 and 67 while hasEffect() holds; the first qualifying
     * draw creates it.
     */
    private Sprite aura = null;

    /**
     * True from startSkill until faceTarget completes; while set, state 0 keeps movementSpeed at
     * 10.
     */
    private boolean charging = false;

    /**
     * movementSpeed saved before a charge sets it to 10; -1 means nothing saved, and faceTarget
     * restores it only if it is positive.
     */
    private int savedState = -1;

    /**
     * X position given to startSkill; attack 123 lunges toward it and must come within 5 pixels
     * before state 2.
     */
    private int targetX;

    /**
     * Skill id from startSkill. Ids 120 and 123 get special handling in update, setVariant derives
     * the tier from it, and reset2 sets it to -1.
     */
    private short pendingAttack;

    /**
     * Passed as the last argument of World.dropItemsAt when items are released; startSkill copies
     * it from spawnId.
     */
    private short attackStyle;

    /**
     * Gate for leaving state 1: state 2 begins only while it is true. startSkill clears it, and
     * nothing in this class sets it back.
     */
    public boolean canAct = true;

    /**
     * Reads one template record in fixed order, since the stream carries no markers: a short
     * template id, a part-count byte, then per part a byte partId, two skipped shorts, and the
     * shorts kept as srcX and srcY. Next come a short mesh count, each mesh being a count byte
     * followed by that many (short, short, byte) entries, then a short count of skipped shorts and
     * two trailing bytes. Any exception, including a template that findTemplate cannot find, ends
     * the read silently and leaves the template filled only as far as the read got.
     */
    public static void loadFromStream(DataInputStream dos) {
    	try {
			short rd = dos.readShort();
			try {
				short type = rd;
				byte count = dos.readByte();
				BossDef def = Enemy.findTemplate(type);
				// images and parts share the count, so a part index read from a mesh addresses
				// both arrays.
				def.images = new Image[count];
				def.parts = new BossPart[count];
				for (int i = 0; i < def.images.length; i++) {
					def.parts[i] = new BossPart();
					def.parts[i].partId = dos.readByte();
					dos.readShort();
					dos.readShort();
					def.parts[i].srcX = dos.readShort();
					def.parts[i].srcY = dos.readShort();
					
					def.images[i] = Image.load("/mon/boss/" + rd + "/" + rd + "_small" + def.parts[i].partId + ".png");
					// Slots are left null here; draw fills each one from ImageCache the first time
					// that part is drawn.
					def.images[i] = null;
				}
				// Each mesh is one pose; in draw, the values in animIndex index this array.
				def.meshes = new MeshData[dos.readShort()];
				for (int i = 0; i < def.meshes.length; i++) {
					def.meshes[i] = new MeshData();
					// Three parallel arrays of the same length: draw reads vertices as x offsets
					// (negated when facing 2), indices as y offsets and colors as the index of the
					// part placed there.
					byte total = dos.readByte();
					def.meshes[i].vertices = new short[total];
					def.meshes[i].indices = new short[total];
					def.meshes[i].colors = new byte[total];
					for (int j = 0; j < total; j++) {
						def.meshes[i].vertices[j] = dos.readShort();
						def.meshes[i].indices[j] = dos.readShort();
						def.meshes[i].colors[j] = dos.readByte();
					}
				}
				// The trailing shorts and the two bytes are read only to move past them; nothing
				// keeps their values.
				short skipCount = dos.readShort();
				for (int i = 0; i < skipCount; i++) dos.readShort();
				dos.readByte();
				dos.readByte();
			} catch (Exception ex) {}
		} catch (Exception ex) {}
	}
    
    /**
     * Builds a boss at x, z, y (passed to Enemy), storing health as teamId, maxHpM as maxMp and
     * maxX as spawnBoundX; a maxHpM of zero or less makes it dead from the start.
     */
    public Boss(short monsterId, int x, byte variant, byte variantId, String name, int z, int y, int maxHp0, int maxHpM, short health, byte maxX) {
        super(x, z, y);
        this.monsterId = monsterId;
        this.variant = variant;
        this.variantId = variantId;
        this.name = name;
        this.teamId = health;
        this.canCollide = false;
        // Starting table for any id; initFrames below replaces it for the ids it lists.
        this.animIndex = BossDef.frameTableFor(this.variantId);
        this.frameScale = 4;
        setFacing(0);
        // -1 until initFrames sets a box for a listed id, or the sprite-sheet draw sets it from
        // the image size; draw uses these two values as the width and height of its on-screen
        // test.
        this.nameOffsetY = -1;
        this.nameOffsetX = -1;
        this.movementSpeed = 2;
        this.maxHp = maxHp0;
        this.maxMp = maxHpM;
        this.hitboxSize = 10;
        this.isDead = maxHpM <= 0;
        this.frozen = false;
        this.stunned = false;
        this.invulnerable = false;
        this.taskActive = false;
        this.tierCount = -1;
        this.spawnBoundX = maxX;
        this.randomDelay = MathUtil.randomBetween(50, 150);
        this.aura = null;
        // Must run after the defaults above, since for listed ids it overrides the name box,
        // hitboxSize and movementSpeed.
        this.initFrames();
        // draw sends the same id again every 300 frames while the template has no meshes.
        Network.getInstance().sendShort(this.monsterId);

    }

    /**
     * Replaces animIndex with a per-id table and sets the name box, speed and loop bounds; ids
     * without a case keep their current table. Each row lists frame numbers by column, and
     * repeating a value keeps a pose for more columns. update and draw use row 0 when a routine
     * ends, row 1 on the way home, row 2 for the attack, row 4 while dead, row 9 for the second
     * attack of ids 6, 13 and 20, and rows 12 and 13 for the tier-0 and tier-1 skill.
     */
    private void initFrames() {
        switch (this.monsterId) {
        case 13:
            this.nameOffsetX = 60;
            this.nameOffsetY = 40;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 0, 
            			1, 1, 1, 1, 1, 
            			2, 2, 2, 2, 2, 
            			1, 1, 1, 1, 1 }, 
            		  { 3, 3, 3, 3, 3, 
            			4, 4, 4, 4, 4, 
            			5, 5, 5, 5, 5, 
            			4, 4, 4, 4, 4 }, 
            		  { 6, 6, 6, 4, 4, 
            			 4,10,10,11,11, 
            			10,10 }, 
    				  {14,14,15,15,16,16,15 }, 
                      { 17, 18, 19, 18		  }, 
                      {  0,  0,  0, 1, 1, 1   }, 
                      {  0,  0,  0, 1, 1, 1   }, 
                      {  0, 1 },
                      {  0, 1 }, 
                      { 6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13 }, 
                      {  0, 1 }, 
                      {  0, 1 }, 
                      { 6,6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13} };

            // Example on row 12 of id 13 (15 columns): state 0 plays columns 0–10 and then repeats
            // 4–10, because reaching 11 jumps back to 4; state 1 repeats columns 11–12, because
            // reaching 13 jumps back to 11.
            this.loopStart = 4;
            this.loopEnd = 11;
            this.attackEnd = 13;
            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 1;
            return;
        case 6:
            this.nameOffsetX = 70;
            this.nameOffsetY = 85;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 0, 
            			1, 1, 1, 1, 1, 
            			2, 2, 2, 2, 2, 
            			1, 1, 1, 1, 1 }, 
            		  { 3, 3, 3, 3, 3, 
            			4, 4, 4, 4, 4, 
            			5, 5, 5, 5, 5, 
            			4, 4, 4, 4, 4 }, 
            		  { 6,6,7,7,8,8,9,9,10,10,11,11, 
            			12,12,11,11,10,10,11,11,12,12, 
            			11,11,10,10,9,9,8,8 }, 
                      { 23, 24, 25, 24, 24, 24, 23, 23, 23, 26, 26, 26, 27, 27 	}, 
                      { 13,13,13,14,14,14,15,15,15,14,14,14 				    }, 
                      {  0,0,0,1,1,1 										    },
                      {  0,0,0,1,1,1 										    }, 
                      {  0, 1     											    }, 
                      {  0, 1     											    }, 
                      { 16, 17, 18, 19, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22, 22, 21, 21, 19, 19, 18, 18, 17, 17 }, 
                      {  0, 1     											    }, 
                      {  0, 1     											    }, 
                      {  6,6,7,7,8,8,9,9,10,10,11,11, 
                    	 12,12,11,11,10,10,9,9,8,8 								} };

            // For id 6, row 12 has 22 columns: state 0 loops 8–14 and state 1 loops 15–19.
            this.loopStart = 8;
            this.loopEnd = 15;
            this.attackEnd = 20;
            return;
        case 20:
            this.nameOffsetX = 70;
            this.nameOffsetY = 56;
            this.animIndex = new byte[][] { 
            		  { 0,0,0,0,0,1,1,1,1,1,2,2,2,2,2,1,1,1,1,1 				        }, 
            		  { 4,4,4,5,5,6,6,5,5,3,3, 3,7,7,8,8,7,7 							}, 
            		  { 0,0,0,11,11,10,9,9,10,11,11,12,12,13,13,13,12,12 				}, 
                      {  23, 23, 24, 24, 25, 25, 24, 24 								}, 
                      {  23, 23, 26, 26, 23, 23, 27, 27 								}, 
                      { 4,4,4,5,5,6,6,5,5,3,3,3,7,7,8,8,7,7 							}, 
                      { 4,4,4,5,5,6,6,5,5,3,3,3,7,7,8,8,7,7 							}, 
                      { 4,4,4,5,5,6,6,5,5,3,3,3,7,7,8,8,7,7 							}, 
                      { 0,0,0,22,22,21,21,20,20,19,19, 
                    	20,20,19,19,20,20,19,19,20,20, 
                    	21,21,22,22,0,0,1,1,1 											}, 
                      { 17,16,15,14,14,15,16,17,17,18,18, 
                    	17,17,18,18 													}, 
                      {  0, 1     													}, 
                      {  0, 1     													}, 
                      { 0,0,0,11,11,10,10,15,14,14,15,16,17,17,18,18, 
                    	17,17,18,18,10,9,9,10,11,11,12,12,13,13,13,12,12 				} };

            this.loopStart = 7;
            this.loopEnd = 19;
            this.attackEnd = 32;
            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 3;
            return;
        case 27:
            this.nameOffsetX = 70;
            this.nameOffsetY = 55;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 }, 
            		  { 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 }, { 7, 7, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8 }, 
            		  { 14, 14, 21, 22, 23, 24, 23, 22, 23, 24 	}, 
                      { 22, 23, 24, 23 								}, 
                      { 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 			}, 
                      { 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 			}, 
                      { 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 			}, 
                      { 8, 8, 10, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11, 12, 12 }, 
                      { 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15 }, 
                      { 0, 1			 }, 
                      { 0, 1			 }, 
                      { 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15 } };

            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 2;
            this.loopStart = 5;
            this.loopEnd = 13;
            this.attackEnd = 22;
            return;
        case 34:
            this.nameOffsetX = 70;
            this.nameOffsetY = 55;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 0, 
            			1, 1, 1, 1, 1, 
            			2, 2, 2, 2, 2, 
            			1, 1, 1, 1, 1 					}, 
            		  { 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 }, 
            		  { 0, 
            			0, 
            			0, 12, 13, 14, 15, 13, 12, 16, 16, 17, 17, 0, 0, 0 }, 
                      { 18, 18, 19, 19, 20, 20, 19, 19 				}, 
                      { 18, 18, 21, 22, 22, 21 						}, 
                      { 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 	}, 
                      { 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 	}, 
                      { 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 	}, 
                      { 0, 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 0, 0 }, 
                      { 5, 5, 6, 6, 7, 7, 8, 8 	}, 
                      { 0, 1					 	}, 
                      { 0, 1						}, 
                      { 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 12, 13, 14, 15, 13, 12, 16, 16, 17, 17, 0, 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 0, 0 }, 
                      { 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10, 5, 5, 6, 6, 7, 7, 8, 8 } };

            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 2;
            this.loopStart = 13;
            this.loopEnd = 24;
            this.attackEnd = 42;
            // The alternative bounds apply to row 13 (31 columns) when setVariant gives tier 1,
            // which for this id is attack 123: state 0 loops 4–21 and state 1 loops 22–29.
            this.altLoopStart = 4;
            this.altLoopEnd = 22;
            this.altAttackEnd = 30;
            return;
        case 41:
            // Rows written as new byte[1] hold a single column with frame 0.
            this.sizeClass = 3;
            this.largeBody = true;
            this.nameOffsetX = 50;
            this.nameOffsetY = 180;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 }, 
            		  { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 }, 
            		  { 16, 16, 16, 17, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24, 24, 25, 25, 26, 26, 27, 27, 22, 22, 23, 23, 21, 21, 20, 20, 21, 21 }, 
                      { 27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27 			}, 
                      { 37, 37, 38, 38, 39, 39, 40, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 51, 51, 52, 52, 52, 52, 52 }, 
                      new byte[1], 
                      new byte[1],
                      new byte[1], 
                      { 0, 1 }, 
                      new byte[1], 
                      { 0, 1 }, 
                      { 0, 1 }, 
                      { 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15 } };

            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 2;
            this.loopStart = 5;
            this.loopEnd = 13;
            this.attackEnd = 21;
            return;

        case 42:
        case 43:
            this.sizeClass = 3;
            this.nameOffsetX = 50;
            this.nameOffsetY = 70;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 }, 
            		  { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 }, 
            		  { 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 12, 13, 14, 13, 14, 13, 14, 13, 14, 15 }, 
                      { 27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27 }, 
                      { 28, 28, 29, 29, 30, 30, 31, 31, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34, 33, 33, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34 }, 
                      new byte[1], 
                      new byte[1], 
                      new byte[1], 
                      { 0, 1 }, 
                      new byte[1], 
                      { 0, 1 }, 
                      { 0, 1 }, 
                      { 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 12, 13, 14, 13, 14, 13, 14, 13, 14, 15 } };

            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 2;
            this.loopStart = 8;
            this.loopEnd = 15;
            this.attackEnd = 21;
            return;
        case 67:
            this.sizeClass = 1;
            this.nameOffsetX = 90;
            this.nameOffsetY = 55;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 }, 
            		  { 0, 0, 0, 3, 3, 4, 4, 4, 3, 3, 0, 0, 0, 5, 5, 6, 6, 6, 5, 5 }, 
            		  { 2, 2, 7, 8, 8, 9, 9, 9, 9, 7, 7, 2, 2 }, 
                      { 12, 12, 13, 13, 14, 14, 13, 13 }, 
                      { 12, 12, 15, 15, 12, 12, 16, 16 }, 
                      new byte[1], 
                      new byte[1], 
                      new byte[1], 
                      { 0, 1	}, 
                      new byte[1], 
                      { 0, 1 }, 
                      { 0, 1 }, 
                      { 2, 2, 7, 9, 9, 8, 8, 10, 10, 11, 11, 10, 10, 8, 8, 10, 10, 11, 11, 10, 10, 11, 11, 10, 10, 8, 8, 10, 10, 11, 11, 8, 8, 9, 9, 7, 7, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 } };

            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 2;
            this.loopStart = 7;
            this.loopEnd = 18;
            this.attackEnd = 30;
            return;
        case 74:
            this.sizeClass = 1;
            this.nameOffsetX = 70;
            this.nameOffsetY = 55;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 }, 
            		  { 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 }, 
            		  { 2, 2, 2, 7, 7, 7, 8, 8, 9, 9, 9, 10, 10, 10 }, 
                      { 14, 14, 15, 15, 16, 16, 15, 15 }, 
                      { 11, 11, 12, 12, 13, 13, 12, 12 }, 
                      new byte[1], 
                      new byte[1], 
                      new byte[1], 
                      { 0, 1	}, 
                      new byte[1], 
                      { 0, 1 }, 
                      { 0, 1 }, 
                      { 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 7, 7, 11, 11, 12, 12, 11, 11, 7, 7, 11, 11, 12, 12, 11, 11, 10, 10, 10, 10, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2 } };

            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 2;
            this.loopStart = 6;
            this.loopEnd = 27;
            this.attackEnd = 43;
            return;
        case 88:
            this.sizeClass = 1;
            this.nameOffsetX = 50;
            this.nameOffsetY = 40;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 }, 
            		  { 0, 0, 0, 0, 3, 3, 3, 3, 3, 0, 0, 0, 0, 4, 4, 4, 4, 4 }, 
            		  { 1, 1, 1, 9, 9, 9, 10, 10, 10, 11, 11, 11, 12, 12, 12, 11, 11, 11, 10, 10, 10 }, 
                      { 13, 13, 14, 14, 15, 15, 14, 14 }, 
                      { 16, 16, 18, 18, 17, 17, 18, 18 }, 
                      new byte[1], 
                      new byte[1], 
                      new byte[1], 
                      { 0, 1 }, 
                      new byte[1], 
                      { 0, 1 }, 
                      { 0, 1 }, 
                      { 0, 0, 0, 1, 1, 1, 2, 2, 2, 4, 4, 4, 4, 3, 3, 3, 3, 5, 5, 6, 6, 7, 7, 8, 8, 4, 4, 4, 4, 3, 3, 3, 3 }, 
                      { 13 } };

            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 2;
            this.loopStart = 9;
            this.loopEnd = 16;
            this.attackEnd = 24;
            return;
        case 108:
            this.sizeClass = 1;
            this.nameOffsetX = 50;
            this.nameOffsetY = 40;
            this.animIndex = new byte[][] { 
            		  { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 }, 
            		  { 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3, 5, 5, 5, 5 }, 
            		  { 14, 14, 15, 16, 16, 16, 16, 17, 17, 17, 17 }, 
                      { 18, 18, 18, 18, 21, 21, 21, 21 }, 
                      { 19, 19, 19, 20, 20, 20 }, 
                      new byte[1], 
                      new byte[1], 
                      new byte[1], 
                      { 0, 1 }, 
                      new byte[1], 
                      { 0, 1 }, 
                      { 0, 1 }, 
                      { 3, 3, 3, 8, 8, 8, 6, 6, 6, 7, 7, 7, 6, 6, 6, 7, 7, 7, 6, 6, 6, 7, 7, 7, 13, 13, 13, 13, 13, 13, 3, 3, 3 }, 
                      { 9, 9, 9, 10, 10, 10, 11, 11, 12, 12, 13, 13, 11, 11, 11, 12, 12, 13, 13, 11, 11, 12, 12, 11, 11, 12, 12, 13, 13, 13, 12, 12, 3, 3, 3 } };

            this.hitboxSize = 1 * TileConfig.TILE_SIZE;
            this.movementSpeed = 2;
            this.loopStart = 6;
            this.loopEnd = 23;
            this.attackEnd = 32;
            // For id 108, tier 1 comes from attack 139 and uses row 13 (35 columns): state 0 loops
            // 6–28 and state 1 loops 29–33.
            this.altLoopStart = 6;
            this.altLoopEnd = 29;
            this.altAttackEnd = 34;
            return;
        }
    }

	/**
	 * Enemy's update runs first. A dead boss takes the final branch; a living one whose state is
	 * not -1 runs the skill state machine and returns; otherwise the per-id routine runs.
	 */
	public final void update() 
	{
        super.update();
        if (!this.isDead) 
        {
            // Clearing these while alive lets a boss that dies again replay its death effect and
            // hide timer.
            this.deathTimer = 0;
            this.effectSpawned = false;
            if (this.state != -1) 
            {
                if (this.state == 0) 
                {
                    // While charging, prepareFrame runs every tick and the speed is held at 10;
                    // faceTarget ends the charge once no actions are queued.
                    if (this.charging) 
                    {
                        prepareFrame();
                        // The original speed is saved only once, so later charging ticks do not
                        // overwrite it with 10.
                        if (this.savedState == -1) this.savedState = this.movementSpeed;
                        this.movementSpeed = 10;
                        if (this.actionQueue.size() <= 0) faceTarget();
                    } 
                    else 
                    {
                        // Wind-up: startAttack selects row 12 or 13, and the column loops between
                        // loopStart and loopEnd (alt bounds for tier 1) until startCharge moves
                        // the boss to state 1.
                        startAttack();
                        int end = this.loopEnd;
                        int start = this.loopStart;
                        if (this.tierCount == 1) 
                        {
                            end = this.altLoopEnd;
                            start = this.altLoopStart;
                        }
                        if (this.usesOverlay >= end) this.usesOverlay = start;
                    }
                    // Example with posX 100 and facing 2: effectX is 80, so every 12th column the
                    // pair spawns at 70 and 90.
                    if (this.pendingAttack == 120) 
                    {
                        if (this.usesOverlay % 12 == 0) 
                        {
                            int effectX = this.facing == 2 ? this.posX - 20 : this.posX + 20;
                            World.spawnEffect(5, effectX - 10, this.posY, 0, 2);
                            World.spawnEffect(5, effectX + 10, this.posY, 0, 0);
                        }
                        return;
                    }
                } 
                else if (this.state != 1) 
                {
                    // State 2 plays out the current row, then reset2 returns the boss to idle.
                    if (this.state == 2) 
                    {
                        if (this.usesOverlay >= this.animIndex[this.typeCode].length - 3) 
                        {
                            // Ids 42 and 43 end three columns early with shakeTimer set to 130 and
                            // three effects 10 pixels apart; on the 27-column row 12 of id 42 that
                            // is column 24.
                            if (this.monsterId == 43 || this.monsterId == 42) 
                            {
                                game.gameState.shakeTimer = 130;
                                World.spawnEffect(52, this.posX - 10, this.posY, 0, 0);
                                World.spawnEffect(52, this.posX, this.posY, 0, 0);
                                World.spawnEffect(52, this.posX + 10, this.posY, 0, 0);
                            }
                            reset2();
                        }
                        // Other ids end on the last column.
                        if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                        {
                            reset2();
                            return;
                        }
                    }
                } 
                else 
                {
                    // State 1, entered through startCharge: the column loops between loopEnd and
                    // attackEnd (alt bounds for tier 1) until canAct lets it move to state 2.
                    startAttack();
                    int end = this.attackEnd;
                    int start = this.loopEnd;
                    if (this.tierCount == 1) 
                    {
                        end = this.altAttackEnd;
                        start = this.altLoopEnd;
                    }
                    if (this.usesOverlay >= end) this.usesOverlay = start;
                    // Attack 123 also needs to be within 5 pixels of targetX, measured before this
                    // tick's lunge.
                    if (this.canAct && (this.pendingAttack != 123 || MathUtil.abs(this.targetX - this.posX) <= 5)) this.state = 2;

                    // attack 123 dashes towards targetX before striking
                    if (this.pendingAttack == 123) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        // dx is taken before lungeTo moves the boss, so the early return below
                        // uses the distance at the start of the tick. With targetX 130 and posX
                        // 100, dx is 30 and the tick ends after the lunge; once the distance is
                        // under 5, the boss stops and turns toward targetX.
                        int dx = this.targetX - this.posX;
                        if (this.usesOverlay % 2 == 0) 
                        {
                            // The trail effect's last argument is the opposite of the facing
                            // value.
                            if (this.facing == 2) World.spawnEffect(5, this.posX, this.posY, 0, 0);
                            else if (this.facing == 0) World.spawnEffect(5, this.posX, this.posY, 0, 2);
                        }
                        lungeTo(this.targetX, this.posY, 5, 50, 50, this.movementSpeed);
                        if (MathUtil.abs(dx) >= 5) return;
                        this.velX = 0;
                        this.velY = 0;
                        if (this.targetX >= this.posX) setFacing(0);
                        else setFacing(2);
                    }
                }
                return;
            }
            // Idle path (state -1). With taskActive false the boss moves freely; with it set,
            // hasTarget marks items not yet released, and after release the routine finishes its
            // row and calls resetTarget.
            switch (this.monsterId) 
            {
                case 6:
                    // Id 6 wanders: row 0 shows frames 0–2 while calm and 3–5 once it has seen a
                    // target.
                    if (!this.taskActive) 
                    {
                        if (this.calm) 
                        {
                            this.animIndex[0] = new byte[]{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 };
                        } 
                        else this.animIndex[0] = new byte[]{ 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4 };
                        if (this.target != null) 
                        {
                            Actor.followTarget(this.target, this);
                            this.calm = false;
                            this.idleTimer = 0;
                        }
                        // With no target the idle timer counts up. From 200 the column resets, the
                        // boss turns calm and respawn is called. Before that it turns round on
                        // every frame that is a multiple of randomDelay, for example every 80th
                        // frame for a delay of 80.
                        if (this.target == null) 
                        {
                            this.idleTimer++;
                            if (this.idleTimer >= 200) 
                            {
                                this.usesOverlay = 0;
                                this.calm = true;
                                respawn();
                            } 
                            else if (this.idleTimer < 200 && game.frameCounter % this.randomDelay == 0) 
                            {
                                setFacing(this.facing == 2 ? 0 : 2);
                            } 
                        } 
                        else Actor.followTarget(this.target, this);
                        moveStep();
                        if (this.target != null && this.target.isDead) 
                        {
                            this.target = null;
                            return;
                        }
                        break;
                    }
                    // Tier 0 drops all pending items once column 3 is passed; tier 1 drops them at
                    // columns 4, 10 and 16 and ends after the third drop.
                    if (this.hasTarget) 
                    {
                        this.calm = false;
                        this.velX = 0;
                        this.velY = 0;
                        if (this.tierCount == 0) 
                        {
                            if (this.typeCode != 2) setAnimIndex(2);
                            if (this.usesOverlay > 3) 
                            {
                                World.dropItems(this.scene, this, this.pendingItems);
                                this.hasTarget = false;
                                return;
                            }
                        } 
                        else 
                        {
                            if (this.typeCode != 9) setAnimIndex(9);
                            if (this.usesOverlay == 4) World.dropItems(this.scene, this, this.pendingItems);
                            if (this.usesOverlay == 10) World.dropItems(this.scene, this, this.pendingItems);
                            if (this.usesOverlay == 16) 
                            {
                                World.dropItems(this.scene, this, this.pendingItems);
                                this.hasTarget = false;
                                return;
                            }
                        }
                    } 
                    else if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                    {
                        setAnimIndex(0);
                        resetTarget();
                    }
                    return;
                case 13:

                    // Id 13 can rest. While calm and alone, rows 0 and 3 hold frame 9 and rows 2
                    // and 9 start from frame 9; any row other than 0 wakes it and restores the
                    // normal idle row.
                    if (!this.taskActive) 
                    {
                        prepareFrame();
                        applyCollision(this.posX, this.posY, this.nameOffsetX, this.nameOffsetY);
                        moveStep();
                        if (this.typeCode == 6) landEffect();
                        if (this.calm && this.target == null) 
                        {
                            this.animIndex[0] = new byte[]{ 9 };
                            this.animIndex[3] = new byte[]{ 9 };
                            this.animIndex[2] = new byte[]{ 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10, 11, 11, 10, 10 };
                            this.animIndex[9] = new byte[]{ 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13 };
                        }
                        if (this.typeCode != 0) 
                        {
                            this.calm = false;
                            this.idleTimer = 0;
                            this.animIndex[0] = new byte[]{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 };
                        }
                        if (this.target != null) 
                        {
                            if (this.target.isDead) this.target = null;
                            else Actor.followTarget(this.target, this);
                        } 
                        else 
                        {
                            this.idleTimer++;
                            if (this.idleTimer >= 200) 
                            {
                                // At exactly 200 the column resets and row 0 becomes a sequence
                                // ending on frame 9. When that sequence reaches its last column,
                                // the boss turns calm and respawn is called.
                                if (this.idleTimer == 200) 
                                {
                                    this.usesOverlay = 0;
                                    this.animIndex[0] = new byte[]{ 4, 4, 6, 6, 6, 7, 7, 7, 8, 8, 9, 9 };
                                }
                                if (this.usesOverlay >= this.animIndex[0].length - 1) 
                                {
                                    this.animIndex[0] = new byte[]{ 9 };
                                    this.calm = true;
                                    respawn();
                                }
                            }
                        }

                    } 
                    else if (this.hasTarget) 
                    {
                        this.calm = false;
                        this.velX = 0;
                        this.velY = 0;
                        // Tier 0 releases after column 8 of row 2, tier 1 after column 6 of row 9.
                        if (this.tierCount == 0) 
                        {
                            if (this.typeCode != 2) setAnimIndex(2);

                            int triggerFrame = 8;
                            if (this.calm) triggerFrame = 18;

                            if (this.usesOverlay > triggerFrame) 
                            {
                                World.dropItems(this.scene, this, this.pendingItems);
                                this.hasTarget = false;
                            }
                        } 
                        else 
                        {
                            if (this.typeCode != 9) setAnimIndex(9);

                            int trigger2Frame = 6;
                            if (this.calm) trigger2Frame = 18;

                            if (this.usesOverlay > trigger2Frame) 
                            {
                                World.dropItems(this.scene, this, this.pendingItems);
                                this.hasTarget = false;
                            }
                        }
                    } 
                    else if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                    {
                        setAnimIndex(0);
                        resetTarget();

                        // initFrames rebuilds the rows that were overwritten while resting.
                        if (this.calm) 
                        {
                            this.calm = false;
                            initFrames();
                        }
                    }
                    updateHitbox();
                    return;
                case 27:

                    // Ids 27, 34, 67, 74 and 20 share a ranged routine. Free movement follows a
                    // live target. On attack the boss freezes and saves its home point once,
                    // switches to row 2 when the target is close or isPathClear reports false, and
                    // releases items in front of itself. Afterwards it plays row 1 and is placed
                    // back at home.
                    if (!this.taskActive) 
                    {
                        if (!this.taskActive) prepareFrame();
                        applyCollision(this.posX, this.posY, this.nameOffsetX, this.nameOffsetY);
                        moveStep();
                        if (this.typeCode == 6) landEffect();
                        if (this.target != null) 
                        {
                            if (this.target.isDead) this.target = null;
                            else Actor.followTarget(this.target, this);
                        }
                        
                    } 
                    else if (this.hasTarget) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        int dist = 0;
                        if (this.target != null) dist = this.target.posX - this.posX;
	                    	// During the attack isReturning also means the home point is saved, so
	                    	// homeX and homeY are set only on the first attack tick.
	                    	if (!this.isReturning) 
	                        {
	                            this.isReturning = true;
	                            this.homeX = this.posX;
	                            this.homeY = this.posY;
	                        }
                        if (this.typeCode != 2) 
                        {
                            // Threshold 20 for this id; 67 uses 50 and 74 uses 30. Switching to
                            // row 2 starts it at column 0 and sets retreating, which stops the
                            // trail effects.
                            if (this.target != null) if (MathUtil.abs(dist) < 20 || !isPathClear(this.target.posX, this.posY, this.target.nameOffsetX, this.target.nameOffsetY, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true)) 
                            {
                                this.retreating = true;
                                this.velX = 0;
                                this.velY = 0;
                                setAnimIndex(2);
                                this.usesOverlay = 0;
                            }
                        } 
                        else 
                        {
                            // Release point is 35 pixels ahead and 5 up: posX 200 facing 2 gives
                            // (165, posY - 5). Items leave four columns before the row ends.
                            int drawX = this.posX + (this.facing == 0 ? 35 : -35);
                            int drawY = this.posY - 5;
                            if (this.usesOverlay >= this.animIndex[this.typeCode].length - 4) 
                            {
                                World.dropItemsAt(-1, this.scene, this, this.pendingItems, drawX, drawY, this.attackStyle);
                                this.hasTarget = false;
                                this.isReturning = false;
                            }
                        }

                        // Trail effect on even columns while approaching.
                        if (!this.retreating && this.usesOverlay % 2 == 0) 
                        {
                            if (this.facing == 2) World.spawnEffect(5, this.posX, this.posY, 0, 0);
                            else if (this.facing == 0) World.spawnEffect(5, this.posX, this.posY, 0, 2);
                        }
                        

                    } 
                    else 
                    {
                        // After release: when the row ends, row 1 starts and the boss heads home.
                        // Within 20 pixels of homeX, or when isPathClear reports false, it is
                        // placed at home and goes idle.
                        this.retreating = false;
                        if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                        {
                            setAnimIndex(1);
                            this.isReturning = true;
                        }
                        int returnDist = this.homeX - this.posX;
                        if (this.isReturning && (MathUtil.abs(returnDist) < 20 || !isPathClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true))) 
                        {
                            this.posX = this.homeX;
                            this.posY = this.homeY;
                            this.isReturning = false;
                            setAnimIndex(0);
                            resetTarget();
                        }
                        
                    }
                    updateHitbox();
                    return;
                case 34:
                    if (!this.taskActive) 
                    {
                        if (!this.taskActive) prepareFrame();
                        applyCollision(this.posX, this.posY, this.nameOffsetX, this.nameOffsetY);
                        moveStep();
                        if (this.typeCode == 6) landEffect();
                        if (this.target != null) 
                        {
                            if (this.target.isDead) this.target = null;
                            else Actor.followTarget(this.target, this);
                        }
                        
                    } 
                    else if (this.hasTarget) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        int dist = 0;
                        // lockedX is captured only once, so later target moves do not shift the
                        // approach or the distance check.
                        if (this.target != null && this.lockedX == -1) this.lockedX = this.target.posX;

                        if (this.lockedX != -1) dist = this.lockedX - this.posX;

                        if (!this.isReturning) 
                        {
                            this.isReturning = true;
                            this.homeX = this.posX;
                            this.homeY = this.posY;
                        }
                        if (this.lockedX != -1) 
                        {
                            if (this.typeCode != 2) 
                            {
                                if (this.target != null) if (MathUtil.abs(dist) < 20 || !isPathClear(this.lockedX, this.posY, this.target.nameOffsetX, this.target.nameOffsetY, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true)) 
                                {
                                    this.retreating = true;
                                    this.velX = 0;
                                    this.velY = 0;
                                    setAnimIndex(2);
                                    this.usesOverlay = 0;
                                }
                            } 
                            else 
                            {
                                int drawX = this.posX + (this.facing == 0 ? 35 : -35);
                                int drawY = this.posY - 5;
                                if (this.target != null) 
                                {
                                    // While on row 2, id 34 turns toward the live target each
                                    // tick; items leave six columns before the row ends.
                                    if (this.target.posX < this.posX) setFacing(2);
                                    else setFacing(0);
                                }

                                if (this.usesOverlay >= this.animIndex[this.typeCode].length - 6) 
                                {
                                    World.dropItemsAt(-1, this.scene, this, this.pendingItems, drawX, drawY, this.attackStyle);
                                    this.hasTarget = false;
                                    this.isReturning = false;
                                }
                            }
                        }

                        if (!this.retreating && this.usesOverlay % 2 == 0) 
                        {
                            if (this.facing == 2) World.spawnEffect(5, this.posX, this.posY, 0, 0);
                            else if (this.facing == 0) World.spawnEffect(5, this.posX, this.posY, 0, 2);
                        }
                        

                    } 
                    else 
                    {
                        this.retreating = false;
                        // Id 34 starts home at once unless row 2 is still playing; then it waits
                        // for that row's last column. Arrival also clears lockedX.
                        if (this.typeCode == 2) 
                        {
                            if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                            {
                                setAnimIndex(1);
                                this.isReturning = true;
                            }
                        } 
                        else this.isReturning = true;

                        // This tests the distance to home.
                        if (this.isReturning && (MathUtil.abs(this.homeX - this.posX) < 20 || !isPathClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true))) 
                        {
                            this.posX = this.homeX;
                            this.posY = this.homeY;
                            this.isReturning = false;
                            this.lockedX = -1;
                            setAnimIndex(0);
                            resetTarget();
                        }
                        
                    }
                    updateHitbox();
                    return;
                case 41:

                    // Id 41 only moves when free. Its attack releases pending items one per even
                    // column after column 8.
                    if (!this.taskActive) 
                    {
                        moveStep();
                        return;
                    } 
                    else if (this.hasTarget) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        if (this.typeCode != 2) setAnimIndex(2);

                        // releases the pending items one at a time
                        if (this.usesOverlay > 8) 
                        {
                            if (this.usesOverlay % 2 == 0) 
                            {
                                // Each item is sent alone in a fresh list at (posX, posY -
                                // nameOffsetY + 90); with nameOffsetY 180 that is 90 above posY.
                                // pendingItems is the same list object as the attack's items, so
                                // removeAt shortens that list too.
                                ObjectList temp = new ObjectList();
                                temp.add((AttackItem) this.pendingItems.get(0));
                                World.dropItemsAt(-1, this.scene, this, temp, this.posX, this.posY - this.nameOffsetY + 90, this.attackStyle);
                                this.pendingItems.removeAt(0);
                            }
                            // The attack ends once the list is empty.
                            if (this.pendingItems.size() <= 0) 
                            {
                                this.hasTarget = false;
                                return;
                            }
                        }

                    } 
                    else if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                    {
                        setAnimIndex(0);
                        resetTarget();
                    }
                    return;
                case 42:
                case 43:

                    // Ids 42 and 43 release all items at once after column 10, set shakeTimer to
                    // 130 and spawn three effects at -10, 0 and +10.
                    if (!this.taskActive) 
                    {
                        moveStep();
                        return;
                    } 
                    else if (this.hasTarget) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        if (this.typeCode != 2) setAnimIndex(2);

                        if (this.usesOverlay > 10) 
                        {
                            game.gameState.shakeTimer = 130;
                            World.dropItemsAt(-1, this.scene, this, this.pendingItems, this.posX, this.posY - this.nameOffsetY + 90, this.attackStyle);
                            World.spawnEffect(52, this.posX - 10, this.posY, 0, 0);
                            World.spawnEffect(52, this.posX, this.posY, 0, 0);
                            World.spawnEffect(52, this.posX + 10, this.posY, 0, 0);
                            this.hasTarget = false;
                            return;
                        }
                        
                    } 
                    else if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                    {
                        setAnimIndex(0);
                        resetTarget();
                    }
                    return;
                case 88:

                    if (!this.taskActive) 
                    {
                        if (!this.taskActive) prepareFrame();
                        applyCollision(this.posX, this.posY, this.nameOffsetX, this.nameOffsetY);
                        moveStep();
                        if (this.typeCode == 6) landEffect();
                        if (this.target != null) 
                        {
                            if (this.target.isDead) this.target = null;
                            else Actor.followTarget(this.target, this);
                        }

                    } 
                    else if (this.hasTarget) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        // Id 88 releases only for tier 1, which onTaskStart sets for it on every
                        // handover.
                        if (this.tierCount == 1) 
                        {
                            if (this.typeCode != 2) setAnimIndex(2);

                            if (this.usesOverlay > 6) 
                            {
                                World.dropItems(this.scene, this, this.pendingItems);
                                this.hasTarget = false;
                            }
                        }
                        
                    } 
                    else if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                    {
                        setAnimIndex(0);
                        resetTarget();
                    }
                    updateHitbox();
                    return;
                case 108:

                    if (!this.taskActive) 
                    {
                        if (!this.taskActive) prepareFrame();
                        applyCollision(this.posX, this.posY, this.nameOffsetX, this.nameOffsetY);
                        moveStep();
                        if (this.typeCode == 6) landEffect();
                        if (this.target != null) 
                        {
                            if (this.target.isDead) this.target = null;
                            else Actor.followTarget(this.target, this);
                        }

                    } 
                    else if (this.hasTarget) 
                    {
                        if (this.typeCode != 2) setAnimIndex(2);

                        // Id 108 releases only when the column is exactly 8, and does not zero its
                        // velocity.
                        if (this.usesOverlay == 8) 
                        {
                            World.dropItems(this.scene, this, this.pendingItems);
                            this.hasTarget = false;
                        }
                    } 
                    else if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                    {
                        setAnimIndex(0);
                        resetTarget();
                    }
                    updateHitbox();
                    return;
                case 67:

                    if (!this.taskActive) 
                    {
                        if (!this.taskActive) prepareFrame();
                        applyCollision(this.posX, this.posY, this.nameOffsetX, this.nameOffsetY);
                        moveStep();
                        if (this.typeCode == 6) landEffect();
                        if (this.target != null) 
                        {
                            if (this.target.isDead) this.target = null;
                            else Actor.followTarget(this.target, this);
                        }
                        
                    } 
                    else if (this.hasTarget) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        int dist = 0;
                        if (this.target != null) dist = this.target.posX - this.posX;
                        if (!this.isReturning) 
                        {
                            this.isReturning = true;
                            this.homeX = this.posX;
                            this.homeY = this.posY;
                        }
                        if (this.typeCode != 2) 
                        {
                            if (this.target != null) if (MathUtil.abs(dist) < 50 || !isPathClear(this.target.posX, this.posY, this.target.nameOffsetX, this.target.nameOffsetY, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true)) 
                            {
                                this.retreating = true;
                                this.velX = 0;
                                this.velY = 0;
                                setAnimIndex(2);
                                this.usesOverlay = 0;
                            }
                        } 
                        else 
                        {
                            int drawX = this.posX + (this.facing == 0 ? 35 : -35);
                            int drawY = this.posY - 5;
                            // Id 67 releases from column 6.
                            if (this.usesOverlay >= 6) 
                            {
                                World.dropItemsAt(-1, this.scene, this, this.pendingItems, drawX, drawY, this.attackStyle);
                                this.hasTarget = false;
                                this.isReturning = false;
                            }
                        }

                        if (!this.retreating && this.usesOverlay % 2 == 0) 
                        {
                            if (this.facing == 2) World.spawnEffect(5, this.posX, this.posY, 0, 0);
                            else if (this.facing == 0) World.spawnEffect(5, this.posX, this.posY, 0, 2);
                        }
                        
                    } 
                    else 
                    {
                        this.retreating = false;
                        if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                        {
                            setAnimIndex(1);
                            this.isReturning = true;
                        }
                        int returnDist = this.homeX - this.posX;
                        if (this.isReturning && (MathUtil.abs(returnDist) < 20 || !isPathClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true))) 
                        {
                            this.posX = this.homeX;
                            this.posY = this.homeY;
                            this.isReturning = false;
                            setAnimIndex(0);
                            resetTarget();
                        }
                        
                    }
                    updateHitbox();
                    return;
                case 74:

                    if (!this.taskActive) 
                    {
                        if (!this.taskActive) prepareFrame();
                        applyCollision(this.posX, this.posY, this.nameOffsetX, this.nameOffsetY);
                        moveStep();
                        if (this.typeCode == 6) landEffect();
                        if (this.target != null) 
                        {
                            if (this.target.isDead) this.target = null;
                            else Actor.followTarget(this.target, this);
                        }
                        
                    } 
                    else if (this.hasTarget) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        int dist = 0;
                        if (this.target != null) dist = this.target.posX - this.posX;
                        if (!this.isReturning) 
                        {
                            this.isReturning = true;
                            this.homeX = this.posX;
                            this.homeY = this.posY;
                        }
                        if (this.typeCode != 2) 
                        {
                            if (this.target != null) if (MathUtil.abs(dist) < 30 || !isPathClear(this.target.posX, this.posY, this.target.nameOffsetX, this.target.nameOffsetY, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true)) 
                            {
                                this.retreating = true;
                                this.velX = 0;
                                this.velY = 0;
                                setAnimIndex(2);
                                this.usesOverlay = 0;
                            }
                        } 
                        else 
                        {
                            // Id 74 releases 25 pixels ahead instead of 35, from column 6.
                            int drawX = this.posX + (this.facing == 0 ? 25 : -25);
                            int drawY = this.posY - 5;
                            if (this.usesOverlay >= 6) 
                            {
                                World.dropItemsAt(-1, this.scene, this, this.pendingItems, drawX, drawY, this.attackStyle);
                                this.hasTarget = false;
                                this.isReturning = false;
                            }
                        }

                        if (!this.retreating && this.usesOverlay % 2 == 0) 
                        {
                            if (this.facing == 2) World.spawnEffect(5, this.posX, this.posY, 0, 0);
                            else if (this.facing == 0) World.spawnEffect(5, this.posX, this.posY, 0, 2);
                        }
                        
                    } 
                    else 
                    {
                        this.retreating = false;
                        if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                        {
                            setAnimIndex(1);
                            this.isReturning = true;
                        }
                        int returnDist = this.homeX - this.posX;
                        if (this.isReturning && (MathUtil.abs(returnDist) < 20 || !isPathClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true))) 
                        {
                            this.posX = this.homeX;
                            this.posY = this.homeY;
                            this.isReturning = false;
                            setAnimIndex(0);
                            resetTarget();
                        }
                        
                    }
                    updateHitbox();
                    return;
                case 20:
                    if (!this.taskActive) 
                    {
                        if (!this.taskActive) prepareFrame();
                        applyCollision(this.posX, this.posY, this.nameOffsetX, this.nameOffsetY);
                        moveStep();
                        if (this.typeCode == 6) landEffect();
                        if (this.target != null) 
                        {
                            if (this.target.isDead) this.target = null;
                            else Actor.followTarget(this.target, this);
                        }
                        
                    } 
                    else if (this.hasTarget) 
                    {
                        this.velX = 0;
                        this.velY = 0;
                        int dist = 0;
                        if (this.target != null) dist = this.target.posX - this.posX;
                        if (!this.isReturning) 
                        {
                            this.isReturning = true;
                            this.homeX = this.posX;
                            this.homeY = this.posY;
                        }
                        if (this.typeCode != 2) 
                        {
                            if (this.target != null) if (MathUtil.abs(dist) < 20 || !isPathClear(this.target.posX, this.posY, this.target.nameOffsetX, this.target.nameOffsetY, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true)) 
                            {
                                this.retreating = true;
                                this.velX = 0;
                                this.velY = 0;
                                setAnimIndex(2);
                                this.usesOverlay = 0;
                            }
                        } 
                        else 
                        {
                            int drawX = this.posX + (this.facing == 0 ? 35 : -35);
                            int drawY = this.posY - 5;
                            // Id 20 releases from column 5.
                            if (this.usesOverlay >= 5) 
                            {
                                World.dropItemsAt(-1, this.scene, this, this.pendingItems, drawX, drawY, this.attackStyle);
                                this.hasTarget = false;
                                this.isReturning = false;
                            }
                        }

                        if (!this.retreating && this.usesOverlay % 2 == 0) 
                        {
                            if (this.facing == 2) World.spawnEffect(5, this.posX, this.posY, 0, 0);
                            else if (this.facing == 0) World.spawnEffect(5, this.posX, this.posY, 0, 2);
                        }
                        
                    } 
                    else 
                    {
                        this.retreating = false;
                        if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                        {
                            setAnimIndex(1);
                            this.isReturning = true;
                        }
                        int returnDist = this.homeX - this.posX;
                        if (this.isReturning && (MathUtil.abs(returnDist) < 20 || !isPathClear(this.homeX, this.homeY, 1, 1, 100, 100, ((Actor) this.target).movementSpeed + 2, 5, true))) 
                        {
                            this.posX = this.homeX;
                            this.posY = this.homeY;
                            this.isReturning = false;
                            setAnimIndex(0);
                            resetTarget();
                        }
                        
                    }
                    updateHitbox();
                    return;
            }

            // Other ids have no idle routine.
            return;
        }

        // Death: each tick the boss is forced idle on row 4.
        reset2();
        setAnimIndex(4);
        // Except for id 108, the death effect (bossType 1 for ids 42 and 43, else 0) spawns once.
        // Counting starts on the next tick, so the boss is hidden 51 ticks after its first dead
        // tick.
        if (this.monsterId != 108) 
        {
            if (!this.effectSpawned) 
            {
                int bossType = 0;
                if (this.monsterId == 42 || this.monsterId == 43) bossType = 1;

                World.spawnEffect(120, this.posX, this.posY, this, bossType, 0);
                this.effectSpawned = true;
                return;
            }
    		this.deathTimer++;
    		if (this.deathTimer == 50) this.visible = false;
            
        }
    }

	/**
	 * Draws nothing while hidden. The shadow is drawn before the on-screen test, so it shows even
	 * when the body is culled. Mesh bosses place each part of the current frame, other ids cut one
	 * frame from a sprite sheet, and then the overlay and, for ids 27 and 67, the aura follow.
	 */
	public final void draw(Graphics2 g) 
	{
        if (!this.visible) return;
        drawShadow(g);
        // The test box is nameOffsetX wide and nameOffsetY tall, centred on posX and ending at
        // posY: with posX 100, posY 200 and a 70×55 box it spans x 65–135 and y 145–200.
        // alwaysDraw skips the test.
        if (!World.isOnScreen(this.posX - this.nameOffsetX / 2, this.posY - this.nameOffsetY, this.nameOffsetX, this.nameOffsetY) && !this.alwaysDraw) return;
        switch (this.monsterId) 
        {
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
            {
                BossDef def = Enemy.findTemplate(this.monsterId);
                // With no meshes nothing is drawn, and every 300th frame monsterId is sent again;
                // loadFromStream fills meshes for the template it reads.
                if (def.meshes != null) 
                {
                    int row = this.typeCode;
                    // A row past the end of the table falls back to row 0 from column 0.
                    if (row > this.animIndex.length - 1) 
                    {
                        row = 0;
                        this.usesOverlay = 0;
                    }
                    // While dead, id 41 stays on the final column and other ids wrap to 0. Living
                    // bosses wrap to 0, and a finished row 3 gives way to row 0.
                    if (this.isDead) 
                    {
                        if (this.monsterId != 41) 
                        {
                            if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) this.usesOverlay = 0;
                        } 
                        else if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                        {
                            this.usesOverlay = this.animIndex[this.typeCode].length - 1;
                        }
                    } 
                    else if (this.usesOverlay >= this.animIndex[this.typeCode].length - 1) 
                    {
                        this.usesOverlay = 0;
                        if (this.typeCode == 3) setAnimIndex(0);
                    }
                    // The table value picks the mesh (one pose), and each of its entries places
                    // one part.
                    MeshData mesh = def.meshes[this.animIndex[row][this.usesOverlay]];
                    for (int i = 0; i < mesh.vertices.length; i++) 
                    {
                        BossPart part = def.getPart(mesh.colors[i]);
                        int transform = 0;
                        int dir = 1;
                        int anchor = 20;
                        // Facing 2 mirrors the part: its x offset is negated and transform 2 with
                        // anchor 24 replaces 0 with 20. An offset of 12 at posX 100 lands at 112
                        // facing 0 and at 88 facing 2, plus drawOffsetX.
                        if (this.facing == 2) 
                        {
                            transform = 2;
                            dir = -1;
                            anchor = 24;
                        }
                        if (def.images[mesh.colors[i]] != null) 
                        {
                            g.drawRegion(def.images[mesh.colors[i]], 0, 0, part.srcX, part.srcY, transform,
                                    this.posX + mesh.vertices[i] * dir + this.drawOffsetX, this.posY + mesh.indices[i] + this.drawOffsetY, anchor);
                        } 
                        else 
                        {
                            // part images are taken from the image cache on first draw
                            byte partIndex = mesh.colors[i];
                            // A part not yet loaded is fetched from ImageCache under the key
                            // monsterId_partIndex and stored in the template; it is skipped this
                            // frame and drawn from the next one.
                            ImageEntry entry;
                            if (partIndex < 0) entry = null;
                            else entry = ImageCache.fetch((byte) 11, "", this.monsterId + "_" + partIndex, ImageCache.bossParts);
                            def.images[partIndex] = entry.image;
                        }
                    }
                    break;
                }
                if (game.frameCounter % 300 == 0) Network.getInstance().sendShort(this.monsterId);
                break;
            }
            default:
            {
                // Sprite-sheet path: uses the template's imageId when a template exists, otherwise
                // monsterId.
                BossDef def = Enemy.findTemplate(this.monsterId);
                if (def == null) this.img = ImageCache.fetch((byte) 1, this.monsterId, ImageCache.monsters);
                else this.img = ImageCache.fetch((byte) 1, def.imageId, ImageCache.monsters);

                int row = this.typeCode;
                if (row > this.animIndex.length - 1) 
                {
                    row = 0;
                    this.usesOverlay = 0;
                }
                // The column wraps only past the last index, so the last column of a row is shown
                // here.
                if (this.usesOverlay > this.animIndex[this.typeCode].length - 1) this.usesOverlay = 0;
                
                if (this.img.image != null) 
                {
                    // The frame box follows the image: width is the sheet width, height is the
                    // sheet height divided by frameScale; syncSize then runs with the new size.
                    if (this.nameOffsetX != Image.getWidth(this.img.image.handle)) this.nameOffsetX = Image.getWidth(this.img.image.handle);

                    if (this.nameOffsetY != Image.getHeight(this.img.image.handle) / this.frameScale) this.nameOffsetY = Image.getHeight(this.img.image.handle) / this.frameScale;

                    syncSize();
                    // Source y is frame number times frame height, so frame 3 of 64-pixel frames
                    // starts at y 192. facing is passed straight through as the transform.
                    g.drawRegion(this.img.image, 0, this.animIndex[row][this.usesOverlay] * this.nameOffsetY, this.nameOffsetX, this.nameOffsetY, this.facing, this.posX + this.drawOffsetX, this.posY + this.drawOffsetY, 33);
                }
                break;
            }
        }
        drawOverlay(g, this.overlayAlpha);
        // The aura is drawn only while hasEffect() holds and the boss is not in state 2.
        if (!hasEffect() || this.state == 2) return;
        switch (this.monsterId) 
        {
            case 6:
            case 13:
            case 20:
            default:
                break;
            case 27:
                // The first qualifying draw only creates the sprite, so it appears from the next
                // draw on.
                if (this.aura == null) 
                {
                    this.aura = new Sprite(70);
                } 
                else 
                {
                    int x = this.posX + 35;
                    if (this.facing == 2) x = this.posX - 35;
                    int y = this.posY - this.nameOffsetY / 2 + this.drawOffsetY + 2;
                    // Id 27 switches frames every 3 columns, 35 pixels ahead: columns 0–2 show
                    // frame 1 and 3–5 show frame 2.
                    this.aura.drawFrame(this.usesOverlay % 6 > 2 ? 2 : 1, x, y, 0, 3, g);
                }
                break;
            case 67:
                if (this.aura == null) 
                {
                    this.aura = new Sprite(123);
                } 
                else 
                {
                    int x = this.posX + 90;
                    if (this.facing == 2) x = this.posX - 90;
                    int y = this.posY - this.nameOffsetY / 2 + this.drawOffsetY + 3;
                    // Id 67 steps one sprite frame every 3 columns, wrapping at frameCount: column
                    // 7 with 4 frames gives 7/3 = 2, and 2 % 4 = 2.
                    this.aura.drawFrame(this.usesOverlay / 3 % this.aura.frameCount, x, y, 0, 3, g);
                }
                break;
        }

    }

	/**
	 * Takes over the pending attack: stores its items, sets the tier and for some ids the attack
	 * row, then clears attack and sets taskActive and hasTarget so update's per-id routine
	 * releases the items. Nothing happens unless attack, its resultInfo and its items are all
	 * present.
	 */
	public final void onTaskStart(PointerEvent event, ObjectList list) 
	{
        if (this.attack == null || this.attack.resultInfo == null || this.attack.items == null) return;
        
        this.pendingItems = this.attack.items;
        Attack2 current = this.attack;
        switch (this.monsterId) 
        {
            case 6:
                this.usesOverlay = 0;
                // Result code 0 gives tier 0 on row 2; any other code gives tier 1 on row 9.
                if (current.resultInfo.code == 0) 
                {
                    setAnimIndex(2);
                    this.tierCount = 0;
                } 
                else 
                {
                    setAnimIndex(9);
                    this.tierCount = 1;
                }
                break;
            case 13:
                this.usesOverlay = 0;
                if (current.resultInfo.code == 0) 
                {
                    setAnimIndex(2);
                    this.tierCount = 0;
                } 
                else 
                {
                    setAnimIndex(9);
                    this.tierCount = 1;
                }
                break;
            case 20:
                this.usesOverlay = 0;
                if (current.resultInfo.code == 0) 
                {
                    setAnimIndex(2);
                    this.tierCount = 0;
                } 
                else 
                {
                    setAnimIndex(9);
                    this.tierCount = 1;
                }
                break;
           // Ranged ids leave the row unchanged, since their update routine switches to row 2
           // itself.
           case 27:
                this.usesOverlay = 0;
              
                this.tierCount = 0;
                break;
              case 34:
            	  this.usesOverlay = 0;
            	  // Id 34 takes its tier from the result code but keeps its row.
            	  if (current.resultInfo.code == 0) {this.tierCount = 0;}
            	  else {this.tierCount = 1;}
            break;
            case 41:
            case 42:
            case 43:
                this.usesOverlay = 0;

                this.tierCount = 0;
                break;
            case 67:
                this.usesOverlay = 0;

                this.tierCount = 0;
                break;
            case 74:
                this.usesOverlay = 0;

                this.tierCount = 0;
                break;
            // Ids 88 and 108 get tier 1 on every handover.
            case 88:
                this.usesOverlay = 0;

                this.tierCount = 1;
                break;
            case 108:
                this.usesOverlay = 0;

                this.tierCount = 1;
                break;
        }
        // Clearing attack makes the handover run once per attack.
        this.attack = null;
        this.taskActive = true;
        this.hasTarget = true;
        this.retreating = false;

    }

    /**
     * tierCount becomes 1 only for id 34 with skill 123 and id 108 with skill 139; every other
     * pair gives 0. Tier 1 selects row 13 and the alternative loop bounds.
     */
    private void setVariant(short attackId) {
    	this.tierCount = 0;
    	switch (this.monsterId) {
    		case 6:
    		default:
    			break;
    		case 13:
    		case 20:
    		case 27:
    			break;
    		case 34:
    			if (attackId == 123) 
    				this.tierCount = 1;
    			break;
    		case 41:
    		case 42:
    		case 43:
    		case 67:
    		case 74:
    		case 88:
    			break;
    		case 108:
    			if (attackId == 139)
    				this.tierCount = 1;
    			break;
    	}
    }
    /**
     * Selects the skill row from pendingAttack: row 12 for tier 0, row 13 for tier 1. Does nothing
     * while hasEffect() holds.
     */
    private void startAttack() {
        if (hasEffect()) return;
        setVariant(this.pendingAttack);
        if (tierCount == 0) { this.setAnimIndex(12); }
        else { if (tierCount == 1) { this.setAnimIndex(13); } }
    }

    /**
     * Starts a skill in state 0 with charging on. reset2 runs first because it sets pendingAttack
     * to -1, so the new id is stored after it. canAct is cleared, which holds state 1 until it is
     * set again. If no actions are queued, faceTarget ends the charge at once.
     */
    public final void startSkill(short skillId, int targetX, short spawnId) 
    {
        this.calm = false;
        this.canAct = false;
        reset2();
        this.charging = true;
        this.pendingAttack = skillId;
        setVariant(skillId);
        this.targetX = targetX;
        this.attackStyle = spawnId;
        this.state = 0;
        if (this.actionQueue.size() <= 0) faceTarget();
    }

    /**
     * Stops the boss and turns it toward the first entry of Target.targets; ids 42 and 43 keep
     * their facing. While hasEffect() holds it returns early and leaves charging on, so state 0
     * tries again each tick. Otherwise it starts the skill row, ends the charge and restores the
     * saved speed.
     */
    private void faceTarget() 
    {
        this.velX = 0;
        this.velY = 0;
        Target player = (Target) Target.targets.get(0);
        if (this.monsterId != 42 && this.monsterId != 43) if (player != null) 
        {
            // Equal x positions leave facing unchanged.
            if (this.posX > player.x) setFacing(2);
            else if (this.posX < player.x) setFacing(0);
        }
        if (hasEffect()) return;
        startAttack();
        this.charging = false;
        if (this.savedState > 0) this.movementSpeed = this.savedState;
        this.savedState = -1;
    }

	/**
	 * Ends the wind-up: turns and starts the skill row, then enters state 1.
	 */
	public final void startCharge() {
        faceTarget();
        state = 1;
    }
    /**
     * Returns to idle: state -1, no pending skill, row 0, then resetTarget.
     */
    private void reset2() 
	{
        this.state = -1;
        this.pendingAttack = -1;
        setAnimIndex(0);
        resetTarget();
    }
}
