/*
 * Drives a large enemy whose size, animation rows and attack behaviour are chosen by its template
 * id, with dedicated handling for twelve ids and a generic single-sheet path for the rest.
 * loadBossData fills the shared template with part sizes and per-frame part placements read from a
 * stream. The constructor and setupFrames install per-type rows and loop bounds, and draw composes
 * listed types from those parts in drawBoss3. Each tick, update either runs the server attack
 * phase held in mode or, when mode is -1, the type's own idle, approach, strike and return logic
 * using the hit list stored by onSpecial. A phase goes startAttack (mode 0), startSecondPhase
 * (mode 1), update's switch to mode 2 while canMove is true, then stopAttack back to -1;
 * startAttack calls stopAttack first, so a new order replaces an old one.
 */
package game2;

import java.io.DataInputStream;

public final class Boss extends Creature {
	/**
	 * Number of frames stacked in one sprite sheet on the generic draw path: the frame height
	 * there is the sheet height divided by this value.
	 */
	private int scale = 4;
	/**
	 * Random period between 50 and 150 frames, fixed at construction; an idle, targetless type 6
	 * turns around whenever the global frame counter is a multiple of it. It is used as a divisor,
	 * so it must stay above zero.
	 */
	private int attackDelay = 0;
	/**
	 * Set on the first dead tick once the death effect is spawned, so later dead ticks count
	 * toward hiding instead; every living tick clears it.
	 */
	private boolean attacking2 = false;
	/**
	 * Dead ticks after the death effect; at 50 the boss stops being visible. Living ticks reset it
	 * to 0.
	 */
	private int idleTicks = 0;
	/**
	 * Ticks spent without a target by types 6 and 13; reaching 200 puts the boss into its resting
	 * routine.
	 */
	private int waitTicks = 0;
	/**
	 * For type 6 it picks which of two idle rows fills row 0; for type 13 it marks that the
	 * resting rows are installed. It is set after 200 targetless ticks and cleared on finding a
	 * target, on leaving the idle state, and by startAttack.
	 */
	private boolean facingLeft = true;
	private Animation effect = null;
	/**
	 * True from startAttack until resetAttack2 finds no animation busy; while true in mode 0 the
	 * boss follows its waypoints with attackMode forced to 10.
	 */
	private boolean pendingAttack = false;
	/**
	 * attackMode as it was before mode 0 forced it to 10; -1 means nothing is saved.
	 */
	private int savedState = -1;
	/**
	 * Destination x given by startAttack. For attack type 123, mode 1 walks the boss here and
	 * moves on to the strike only once within 5 pixels.
	 */
	private int attackX;
	/**
	 * Server attack type; stopAttack sets it to -1. Type 120 adds paired effects in mode 0, type
	 * 123 turns mode 1 into a dash toward attackX, and 123 or 139 select variant 1 for types 34
	 * and 108.
	 */
	private short attackType;
	/**
	 * Damage value handed to castSkillAt when a strike lands.
	 */
	private short attackPower;
	/**
	 * startAttack clears it, and mode 1 advances to the strike (mode 2) only while it is true, so
	 * a phase stays in mode 1 until it is set again.
	 */
	public boolean canMove = true;
	/**
	 * Mode 0 loops the pre-attack row from this frame up to attackFrameEnd - 1 when variant is 0.
	 */
	private int idleFrameEnd;
	/**
	 * End of the variant 0 loop in mode 0 and start of the variant 0 loop in mode 1.
	 */
	private int attackFrameEnd;
	/**
	 * End of the variant 0 loop in mode 1, which repeats frames attackFrameEnd to chargeFrameEnd -
	 * 1.
	 */
	private int chargeFrameEnd;
	/**
	 * Only types 34 and 108 set the three hit bounds, which replace the loop bounds above when
	 * variant is 1 and row 13 plays.
	 */
	private int hitFrameStart;
	private int hitFrameEnd;
	/**
	 * End of the variant 1 loop in mode 1, which starts at hitFrameEnd.
	 */
	private int chargeHitFrame;
	/**
	 * Set once an approaching type switches to its strike row, which stops the dust effects; the
	 * return branch clears it.
	 */
	private boolean retreating3 = false;
	/**
	 * Target x that type 34 locks on the first engaged tick, so it charges to where the target
	 * stood then; -1 until locked and again after returning home.
	 */
	private int targetX2 = -1;
	/** The server attack phase: -1 none, 0 wind-up, 1 the second phase, 2 the strike. */
	private int mode = -1;
	/** Which pre-attack row plays: 0 row 12, 1 row 13; -1 before the first attack. */
	private int variant;
	/** Set per type by setupFrames; no copy reads them. */
	private int phaseCount;
	private boolean hasCharge;

	/**
	 * Reads one template's part data into the shared template found by id: per sheet a part id,
	 * two skipped shorts and the part's width and height, then per animation frame a list of x
	 * offset, y offset and part index, then a trailing block that is read and dropped. Any
	 * exception, including one from a missing template or a negative count, is swallowed, leaving
	 * whatever was assigned before it; if reading stops before the tile table, drawBoss3 keeps
	 * asking for the data again.
	 */
	public static void loadBossData(DataInputStream dis) {
		try {
			short id = dis.readShort();
			try {
				int sheetCount = dis.readByte();
				Flags BOSS_DATA = Creature.findTemplate(id);
				BOSS_DATA.bitmaps = new Bitmap[sheetCount];
				BOSS_DATA.parts = new SpritePart[sheetCount];
				SpritePart _aux;
				for (int i = 0; i < BOSS_DATA.bitmaps.length; i++) {
					BOSS_DATA.parts[i] = (_aux = new SpritePart());
					BOSS_DATA.parts[i].id = dis.readByte();
					dis.readShort();
					dis.readShort();
					// drawBoss3 passes x and y as the width and height of the region it draws for
					// this part.
					_aux.x = dis.readShort();
					_aux.y = dis.readShort();

					BOSS_DATA.bitmaps[i] = Bitmap.load("/mon/boss/" + id
							+ "/" + id + "_small"
							+ BOSS_DATA.parts[i].id + ".png");
					// Each slot ends null here; drawBoss3 loads the part image through the image
					// cache the first time a frame uses it.
					BOSS_DATA.bitmaps[i] = null;

				}

				short frameCount = dis.readShort();

				BOSS_DATA.tiles = new TileData[frameCount];
				for (int i = 0; i < BOSS_DATA.tiles.length; i++) {
					BOSS_DATA.tiles[i] = new TileData();

					// A negative count makes the array allocation throw, which the outer handlers
					// swallow.
					byte count = dis.readByte();
					BOSS_DATA.tiles[i].offsets = new short[count];
					BOSS_DATA.tiles[i].lengths = new short[count];
					BOSS_DATA.tiles[i].data = new byte[count];
					for (int j = 0; j < count; j++) {
						// offsets holds the part's x offset, negated when facing 2; lengths holds
						// its y offset; data holds the index into parts and bitmaps.
						BOSS_DATA.tiles[i].offsets[j] = dis.readShort();
						BOSS_DATA.tiles[i].lengths[j] = dis.readShort();
						BOSS_DATA.tiles[i].data[j] = dis.readByte();
					}
				}

				// The remaining shorts and two bytes are consumed but not kept.
				short count2 = dis.readShort();
				for (int i = 0; i < count2; i++)
					dis.readShort();

				dis.readByte();
				dis.readByte();
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores identity and stats, installs the tier's default frame rows, then lets setupFrames
	 * replace rows, size and attack settings for known template ids. A boss created with hp 0 or
	 * less starts dead, so its first update goes straight to the death branch.
	 */
	public Boss(short monsterId, int objectId, byte mobIndex, byte appearance,
			String name, int x, int y, int maxHp, int hp, short rewardId,
			byte effectColor) {
		super(objectId, x, y);
		this.templateId = monsterId;
		this.monsterType = mobIndex;
		this.tier = appearance;
		this.displayName = name;
		this.attack = rewardId;
		this.moving = false;
		// Default rows from the tier; they remain only for template ids that setupFrames has no
		// case for.
		this.frameSets = Flags.frameIndex(this.tier);

		this.scale = 4;
		this.setFacing(0);
		// -1 marks the size as unknown; setupFrames sets a real box for listed types, and the
		// generic draw path takes both values from the sprite sheet.
		this.height = -1;
		this.width = -1;
		this.attackMode = 2;
		this.maxHp = maxHp;
		this.hp = hp;

		this.attackRange = 10;
		this.dead = hp <= 0;
		this.hidden = false;
		this.stunned = false;
		this.invulnerable = false;
		this.engaged = false;
		this.variant = -1;
		this.group = effectColor;

		this.attackDelay = MathUtils.randomRange(50, 150);
		this.effect = null;

		setupFrames();
		// Sends the template id through MessageSender; drawBoss3 repeats the same call every 300
		// frames while the template still has no tile table.
		MessageSender.getInstance().sendCodeValue(this.templateId);
	}

	/**
	 * Each case sets the hit box, the animation rows indexed by state, the frame bounds that
	 * update's modes 0 and 1 loop between, and for most types a one-tile attack range and an
	 * attackMode. Rows used elsewhere: 0 idle, 1 walk home, 2 strike, 4 death, 9 second strike of
	 * types 6 and 13, 12 and 13 the pre-attack loops. Type 13 calls it again from update to undo
	 * its resting rows; unknown ids keep the constructor's values.
	 */
	private void setupFrames() {
		switch (this.templateId) {
		case 6:
			this.width = 70;
			this.height = 85;
			this.frameSets = new byte[][] {
					{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4 },
					{ 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11,
							10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 9, 9, 8, 8 },
					{ 23, 24, 25, 24, 24, 24, 23, 23, 23, 26, 26, 26, 27, 27 },
					{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 },
					{ 0, 0, 0, 1, 1, 1 },
					{ 0, 0, 0, 1, 1, 1 },
					{ 0, 1 },
					{ 0, 1 },
					{ 16, 17, 18, 19, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22,
							22, 21, 20, 20, 21, 22, 22, 21, 21, 19, 19, 18, 18,
							17, 17 },
					{ 0, 1 },
					{ 0, 1 },
					{ 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11,
							10, 10, 9, 9, 8, 8 } };
			// Type 6 example: mode 0 repeats frames 8 to 14 of its 22-entry row 12, and mode 1
			// repeats frames 15 to 19, so both loops stay inside the row.
			this.idleFrameEnd = 8;
			this.attackFrameEnd = 15;
			this.chargeFrameEnd = 20;
			return;
		case 13:
			this.width = 60;
			this.height = 40;
			this.frameSets = new byte[][] {
					{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4 },
					{ 6, 6, 6, 4, 4, 4, 10, 10, 11, 11, 10, 10 },
					{ 14, 14, 15, 15, 16, 16, 15 },
					{ 17, 18, 19, 18 },
					{ 0, 0, 0, 1, 1, 1 },
					{ 0, 0, 0, 1, 1, 1 },
					{ 0, 1 },
					{ 0, 1 },
					{ 6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11,
							11, 12, 12, 11, 11, 13, 13, 13 },
					{ 0, 1 },
					{ 0, 1 },
					{ 6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13 } };
			this.idleFrameEnd = 4;
			this.attackFrameEnd = 11;
			this.chargeFrameEnd = 13;
			// One tile, scaled by the map's tile size.
			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 1;
			return;
		case 20:
			this.width = 70;
			this.height = 56;
			this.frameSets = new byte[][] {
					{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7 },
					{ 0, 0, 0, 11, 11, 10, 9, 9, 10, 11, 11, 12, 12, 13, 13,
							13, 12, 12 },
					{ 23, 23, 24, 24, 25, 25, 24, 24 },
					{ 23, 23, 26, 26, 23, 23, 27, 27 },
					{ 4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7 },
					{ 4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7 },
					{ 4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7 },
					{ 0, 0, 0, 22, 22, 21, 21, 20, 20, 19, 19, 20, 20, 19, 19,
							20, 20, 19, 19, 20, 20, 21, 21, 22, 22, 0, 0, 1, 1,
							1 },
					{ 17, 16, 15, 14, 14, 15, 16, 17, 17, 18, 18, 17, 17, 18,
							18 },
					{ 0, 1 },
					{ 0, 1 },
					{ 0, 0, 0, 11, 11, 10, 10, 15, 14, 14, 15, 16, 17, 17, 18,
							18, 17, 17, 18, 18, 10, 9, 9, 10, 11, 11, 12, 12,
							13, 13, 13, 12, 12 } };
			// Type 20's row 12 has 33 entries, so its mode 1 loop of frames 19 to 31 stays inside
			// it.
			this.idleFrameEnd = 7;
			this.attackFrameEnd = 19;
			this.chargeFrameEnd = 32;
			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 3;
			return;
		case 27:
			this.width = 70;
			this.height = 55;

			this.frameSets = new byte[][] {
					{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1,
							1 },
					{ 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 },
					{ 7, 7, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8 },
					{ 14, 14, 21, 22, 23, 24, 23, 22, 23, 24 },
					{ 22, 23, 24, 23 },
					{ 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 },
					{ 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 },
					{ 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 },
					{ 8, 8, 10, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11,
							12, 12, 11, 11, 13, 13, 11, 11, 12, 12 },
					{ 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18,
							19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15 },
					{ 0, 1 }, { 0, 1 },
					{ 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18,
							18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15 } };

			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 2;
			this.idleFrameEnd = 5;
			this.attackFrameEnd = 13;
			this.chargeFrameEnd = 22;
			return;
		case 34:
			this.width = 70;
			this.height = 55;

			this.frameSets = new byte[][] {
					// 0
					{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					// 1
					{ 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 },
					// 2
					{ 0, 0, 0, 12, 13, 14, 15, 13, 12, 16, 16, 17, 17, 0, 0, 0 },
					// 3
					{ 18, 18, 19, 19, 20, 20, 19, 19 },
					// 4
					{ 18, 18, 21, 22, 22, 21 },
					// 5
					{ 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 },
					// 6
					{ 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 },
					// 7
					{ 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 },
					// 8
					{ 0, 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 0, 0 },
					// 9
					{ 5, 5, 6, 6, 7, 7, 8, 8 },
					// 10
					{ 0, 1 },
					// 11
					{ 0, 1 },
					// 12
					{ 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 12, 13, 14, 15, 13, 12, 16, 16, 17, 17, 0, 0, 0, 12, 13, 14, 14,
							14, 15, 15, 15, 13, 13, 12, 0, 0, 0, 0 },
					// 13
					{ 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10,
							10, 5, 5, 6, 6, 7, 7, 8, 8 }
			};

			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 2;

			this.idleFrameEnd = 13;
			this.attackFrameEnd = 24;
			this.chargeFrameEnd = 42;
			this.hitFrameStart = 4;
			this.hitFrameEnd = 22;
			// Type 34 also fills the variant 1 bounds for its 31-entry row 13: mode 0 repeats
			// frames 4 to 21 and mode 1 frames 22 to 29.
			this.chargeHitFrame = 30;
			return;
		case 41:
			// Types that set phaseCount and rows of one zero byte never enter those states. The
			// single-entry rows keep frameSets[state][frame] in range if they are reached
			// anyway.
			phaseCount = 3;
			this.hasCharge = true;
			this.width = 50;
			this.height = 180;

			this.frameSets = new byte[][] {
					{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3,
							3, 3, 4, 4, 4, 4, 3, 3, 3, 3 },
					{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3,
							3, 3, 4, 4, 4, 4, 3, 3, 3, 3 },
					{ 16, 16, 16, 17, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22,
							23, 23, 24, 24, 25, 25, 26, 26, 27, 27, 22, 22,
							23, 23, 21, 21, 20, 20, 21, 21, },
					{ 27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27},
					{ 37, 37, 38, 38, 39, 39, 40, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51,
							52, 51, 51, 52, 52, 52, 52, 52 },
					new byte[1],
					new byte[1],
					new byte[1],
					{ 0, 1 },
					new byte[1],
					{ 0, 1 },
					{ 0, 1 },
					{ 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19,
							19, 20, 20, 19, 19, 18, 18, 17, 16, 15 } };

			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 2;
			this.idleFrameEnd = 5;
			this.attackFrameEnd = 13;
			this.chargeFrameEnd = 21;
			return;
		case 42:
		case 43:
			phaseCount = 3;
			this.width = 50;
			this.height = 70;

			this.frameSets = new byte[][] {
					// 0
					{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0,
							0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 },
					// 1
					{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0,
							0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3, },
					// 2
					{ 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 12, 13, 14, 13,
							14, 13, 14, 13, 14, 15, },
					// 3
					{ 27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29,
							29, 28, 28, 27, 27, 27 },
					// 4
					{ 28, 28, 29, 29, 30, 30, 31, 31, 32, 32, 33, 33, 34, 34,
							35, 35, 36, 36, 35, 35, 34, 34, 33, 33, 32, 32, 33,
							33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34 },
					// 5
					new byte[1],
					// 6
					new byte[1],
					// 7
					new byte[1],
					// 8
					{ 0, 1 },
					// 9
					new byte[1],
					// 10
					{ 0, 1 },
					// 11
					{ 0, 1 },
					// 12
					{ 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11,
							12, 13, 14, 13, 14, 13, 14, 13, 14, 15 } };

			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 2;
			this.idleFrameEnd = 8;
			this.attackFrameEnd = 15;
			this.chargeFrameEnd = 21;
			return;
		case 67:
			this.phaseCount = 1;
			this.width = 90;
			this.height = 55;

			this.frameSets = new byte[][] {
					{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 0, 0, 0, 3, 3, 4, 4, 4, 3, 3, 0, 0, 0, 5, 5, 6, 6, 6, 5, 5 },
					{ 2, 2, 7, 8, 8, 9, 9, 9, 9, 7, 7, 2, 2 },
					{ 12, 12, 13, 13, 14, 14, 13, 13 },
					{ 12, 12, 15, 15, 12, 12, 16, 16 },
					new byte[1],
					new byte[1],
					new byte[1],
					{ 0, 1 },
					new byte[1],
					{ 0, 1 },
					{ 0, 1 },
					{ 2, 2, 7, 9, 9, 8, 8, 10, 10, 11, 11, 10, 10, 8, 8, 10, 10, 11, 11, 10, 10, 11, 11, 10, 10, 8, 
						8, 10, 10, 11, 11, 8, 8, 9, 9, 7, 7, 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }
			};

			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 2;

			this.idleFrameEnd = 7;
			this.attackFrameEnd = 18;
			this.chargeFrameEnd = 30;
			return;
		case 74:
			this.phaseCount = 1;
			this.width = 70;
			this.height = 55;

			this.frameSets = new byte[][] {
					{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 },
					{ 2, 2, 2, 7, 7, 7, 8, 8, 9, 9, 9, 10, 10, 10 },
					{ 14, 14, 15, 15, 16, 16, 15, 15 },
					{ 11, 11, 12, 12, 13, 13, 12, 12 },
					new byte[1],
					new byte[1],
					new byte[1],
					{ 0, 1 },
					new byte[1],
					{ 0, 1 },
					{ 0, 1 },
					{ 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 
						2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 7, 7, 11, 11, 
						12, 12, 11, 11, 7, 7, 11, 11, 12, 12, 
						11, 11, 10, 10, 10, 10, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2 }
			};

			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 2;

			this.idleFrameEnd = 6;
			this.attackFrameEnd = 27;
			this.chargeFrameEnd = 43;
			return;
		case 88:
			this.phaseCount = 1;
			this.width = 50;
			this.height = 40;

			this.frameSets = new byte[][] {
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
					{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 4, 4, 4, 4, 3, 3, 3, 3, 5, 5, 6,
							6, 7, 7, 8, 8, 4, 4, 4, 4, 3, 3, 3, 3 },
					{ 13 }
			};

			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 2;

			this.idleFrameEnd = 9;
			this.attackFrameEnd = 16;
			this.chargeFrameEnd = 24;

			break;
		case 108:
			this.phaseCount = 1;
			this.width = 50;
			this.height = 40;

			this.frameSets = new byte[][] {
					// 0
					{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 },
					// 1
					{ 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3, 5, 5, 5, 5 },
					// 2
					{ 14, 14, 15, 16, 16, 16, 16, 17, 17, 17, 17 },
					// 3
					{ 18, 18, 18, 18, 21, 21, 21, 21 },
					// 4
					{ 19, 19, 19, 20, 20, 20 },
					// 5
					new byte[1],
					// 6
					new byte[1],
					// 7
					new byte[1],
					// 8
					{ 0, 1 },
					// 9
					new byte[1],
					// 10
					{ 0, 1 },
					// 11
					{ 0, 1 },
					// 12
					{ 3, 3, 3, 8, 8, 8, 6, 6, 6, 7, 7, 7, 6, 6, 6, 7, 7, 7, 6, 6, 6, 7, 7, 7, 13, 13, 13, 13,
							13, 13, 3, 3, 3 },
					// 13
					{ 9, 9, 9, 10, 10, 10, 11, 11, 12, 12, 13, 13, 11, 11, 11, 12, 12, 13, 13, 11, 11, 12, 12,
							11, 11, 12, 12, 13, 13, 13, 12, 12, 3, 3, 3 }
			};
			this.attackRange = 1 * TileMap.tileSize;
			this.attackMode = 2;

			this.idleFrameEnd = 6;
			this.attackFrameEnd = 23;
			this.chargeFrameEnd = 32;
			this.hitFrameStart = 6;
			// Type 108's row 13 has 35 entries: variant 1 loops frames 6 to 28 in mode 0 and 29 to
			// 33 in mode 1.
			this.hitFrameEnd = 29;
			this.chargeHitFrame = 34;
			return;
		default:
			break;
		}
	}

	/**
	 * Runs once per tick after the base update. A dead boss takes the death branch; a living one
	 * with a server phase in mode runs only that phase and returns, and otherwise runs its type's
	 * case. In most cases an unengaged boss wanders and tracks its target, while an engaged one
	 * plays the strike set up by onSpecial and, once the hit is cast, waits for the row to end and
	 * calls resetAttack.
	 */
	public final void update() {
		super.update();
		if (!this.dead) {
			// Clearing these on every living tick means a boss that comes back from 0 hp plays its
			// death effect and 50-tick fade again.
			this.idleTicks = 0;
			this.attacking2 = false;
			if (this.mode != -1) {
				if (this.mode == 0) {
					// Mode 0 with the order still pending: walk the waypoints with attackMode
					// forced to 10, then try to settle once the action queue is empty.
					if (this.pendingAttack) {
						updateWaypoints();
						// Only the first tick saves, so the original mode is not overwritten by
						// the forced 10 on later ticks.
						if (this.savedState == -1)
							this.savedState = this.attackMode;
						this.attackMode = 10;
						if (this.actionQueue.size() <= 0)
							resetAttack2();
					} else {
						// Mode 0 after settling: loop the pre-attack row. For type 6 with variant
						// 0, reaching frame 15 jumps back to frame 8.
						chooseIdleAnim();
						int loopEnd = this.attackFrameEnd;
						int loopStart = this.idleFrameEnd;
						if (this.variant == 1) {
							loopEnd = this.hitFrameEnd;
							loopStart = this.hitFrameStart;
						}
						if (this.frame >= loopEnd)
							this.frame = loopStart;
					}
					// Attack type 120 puts out two effects 20 pixels ahead on the facing side, 10
					// pixels either side of that point, whenever frame is a multiple of 12; inside
					// type 6's loop of 8 to 14 only frame 12 matches.
					if (this.attackType == 120) {
						if (this.frame % 12 == 0) {
							int x1 = this.facing == 2 ? this.posX - 20
									: this.posX + 20;
							Effects.addEffect(5, x1 - 10, this.posY, 0, 2);
							Effects.addEffect(5, x1 + 10, this.posY, 0, 0);
						}
						return;
					}
				} else if (this.mode != 1) {
					// Strike phase: it ends three frames before the end of the current row, frame
					// 19 of a 22-entry row, and types 42 and 43 set the map tag and three ground
					// effects at that moment.
					if (this.mode == 2) {
						if (this.frame >= this.frameSets[this.state].length - 3) {
							if (this.templateId==43 || this.templateId==42) {
								GameCanvas.tileMap.tag = 130;
								Effects.addEffect(52, this.posX - 10, this.posY,0, 0);
								Effects.addEffect(52, this.posX, this.posY,0, 0);
								Effects.addEffect(52, this.posX + 10, this.posY,0, 0);
							}
							stopAttack();
						}
						if (this.frame >= this.frameSets[this.state].length - 1) {
							stopAttack();
							return;
						}
					}
				} else {
					// Mode 1 loops the charge frames, attackFrameEnd up to chargeFrameEnd - 1, or
					// hitFrameEnd up to chargeHitFrame - 1 for variant 1.
					chooseIdleAnim();
					int loopEnd = this.chargeFrameEnd;
					int loopStart = this.attackFrameEnd;
					if (this.variant == 1) {
						loopEnd = this.chargeHitFrame;
						loopStart = this.hitFrameEnd;
					}
					if (this.frame >= loopEnd) {
						this.frame = loopStart;
					}
					// Advances to the strike once canMove is true and, for a type 123 dash, once
					// within 5 pixels of attackX; the distance uses the position from before this
					// tick's move, so an arrival takes effect on the next tick.
					if (this.canMove
							&& (this.attackType != 123 || MathUtils
									.abs(this.attackX - this.posX) <= 5))
						this.mode = 2;

					// Type 123 dashes along the current y toward attackX, putting out a dust
					// effect on even frames, and on coming within 5 pixels stops and turns to face
					// attackX.
					if (this.attackType == 123) {
						this.velX = 0;
						this.velY = 0;
						int dx = this.attackX - this.posX;
						if (this.frame % 2 == 0)
							if (this.facing == 2)
								Effects.addEffect(5, this.posX, this.posY, 0, 0);
							else if (this.facing == 0)
								Effects.addEffect(5, this.posX, this.posY, 0, 2);
						moveTowardsPoint(this.attackX, this.posY, 5, 50, 50,
								this.attackMode);
						if (MathUtils.abs(dx) < 5) {
							this.velX = 0;
							this.velY = 0;
							if (this.attackX >= this.posX)
								setFacing(0);
							else
								setFacing(2);
						}
					}
				}
				return;
			}
			// Reached only with no server phase, mode -1.
			switch (this.templateId) {
			case 6:
				int x;
				// Type 6 when not engaged: row 0 is rebuilt each tick from one of two idle rows
				// chosen by facingLeft, and a present target is passed to Mob.setLeader with this
				// boss.
				if (!this.engaged) {
					if (this.facingLeft)
						this.frameSets[0] = new byte[] { 0, 0, 0, 0, 0,
								1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 };
					else
						this.frameSets[0] = new byte[] { 3, 3, 3, 3, 3,
								4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4 };
					if (this.attackTarget != null) {
						Mob.setLeader(this.attackTarget, this);
						this.facingLeft = false;
					}
					// With no target waitTicks grows; below 200 the boss turns around whenever
					// frameCounter is a multiple of attackDelay, every 80 frames for a delay of
					// 80, and from 200 on each tick sets frame 0, sets facingLeft and calls
					// resetMove.
					if (this.attackTarget == null) {
						this.waitTicks++;
						if (this.waitTicks >= 200) {
							this.frame = 0;
							this.facingLeft = true;
							resetMove();
						} else if (this.waitTicks < 200
								&& GameCanvas.frameCounter
										% this.attackDelay == 0)
							setFacing(this.facing == 2 ? 0 : 2);
					} else
						Mob.setLeader(this.attackTarget, this);
					checkHazard();
					// A dead target is dropped and the rest of the tick is skipped.
					if (this.attackTarget != null && this.attackTarget.dead) {
						this.attackTarget = null;
						return;
					}
				} else if (this.hasTarget) {
					// Engaged with a hit to deliver: stand still while the strike chosen by
					// onSpecial plays.
					this.facingLeft = false;
					this.velX = 0;
					this.velY = 0;
					// Variant 0 fires the queued hit once after frame 3. Variant 1 fires it three
					// times, at frames 4, 10 and 16, and only the last clears the hasTarget flag.
					if (this.variant == 0) {
						if (this.state != 2)
							setAnim(2);
						if (this.frame > 3) {
							Effects.castSkill(this.actionKey, this,
									this.pendingItems);
							this.hasTarget = false;
						}
					} else {
						if (this.state != 9)
							setAnim(9);
						if (this.frame == 4)
							Effects.castSkill(this.actionKey, this,
									this.pendingItems);
						if (this.frame == 10)
							Effects.castSkill(this.actionKey, this,
									this.pendingItems);
						if (this.frame == 16) {
							Effects.castSkill(this.actionKey, this,
									this.pendingItems);
							this.hasTarget = false;
						}
					}
				} else if (this.frame >= this.frameSets[this.state].length - 1) {
					// Engaged after the hit: once the row reaches its last frame, return to idle
					// and resetAttack.
					setAnim(0);
					resetAttack();
				}
				break;
			case 13:
				// Type 13 idle: waypoints, collision, hazards, and landing handling while state is
				// 6.
				if (!this.engaged) {
					updateWaypoints();
					resolveCollision(this.posX, this.posY, this.width,
							this.height);
					checkHazard();
					if (this.state == 6)
						handleLanding();
					// Resting with no target: rows 0, 2, 3 and 9 are replaced by versions that
					// begin from part frame 9, so a strike from rest first rises out of that pose.
					if (this.facingLeft && this.attackTarget == null) {
						this.frameSets[0] = new byte[] { 9 };
						this.frameSets[3] = new byte[] { 9 };
						this.frameSets[2] = new byte[] { 9, 9, 8, 8, 7,
								7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10,
								11, 11, 10, 10 };
						this.frameSets[9] = new byte[] { 9, 9, 8, 8, 7,
								7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10,
								11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12,
								12, 11, 11, 13, 13, 13 };
					}
					// Any state other than idle ends the rest and restores the normal idle row.
					if (this.state != 0) {
						this.facingLeft = false;
						this.waitTicks = 0;
						this.frameSets[0] = new byte[] { 0, 0, 0, 0, 0,
								1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 };
					}
					if (this.attackTarget != null) {
						if (this.attackTarget.dead) {
							this.attackTarget = null;
						} else
							Mob.setLeader(this.attackTarget, this);
					} else {
						this.waitTicks++;
						// At exactly 200 ticks the one-shot settle row is installed from frame 0;
						// when it reaches its last entry, row 0 becomes the single still frame 9
						// and resting begins. waitTicks keeps rising, so the row is installed only
						// once per wait.
						if (this.waitTicks >= 200) {
							if (this.waitTicks == 200) {
								this.frame = 0;
								this.frameSets[0] = new byte[] { 4, 4,
										6, 6, 6, 7, 7, 7, 8, 8, 9, 9 };
							}
							if (this.frame >= this.frameSets[0].length - 1) {
								this.frameSets[0] = new byte[] { 9 };
								this.facingLeft = true;
								resetMove();
							}
						}
					}
				} else if (this.hasTarget) {
					this.facingLeft = false;
					this.velX = 0;
					this.velY = 0;
					// Variant 0 casts once frame passes 8 in row 2, variant 1 once frame passes 6
					// in row 9.
					if (this.variant == 0) {
						if (this.state != 2)
							setAnim(2);
						x = 8;
						if (this.facingLeft)
							x = 18;
						if (this.frame > x) {
							Effects.castSkill(this.actionKey, this,
									this.pendingItems);
							this.hasTarget = false;
						}
					} else {
						if (this.state != 9)
							setAnim(9);
						x = 6;
						if (this.facingLeft)
							x = 18;
						if (this.frame > x) {
							Effects.castSkill(this.actionKey, this,
									this.pendingItems);
							this.hasTarget = false;
						}
					}
				} else if (this.frame >= this.frameSets[this.state].length - 1) {
					setAnim(0);
					resetAttack();
					// setupFrames reinstalls the rows that the resting branch overwrote.
					if (this.facingLeft) {
						this.facingLeft = false;
						setupFrames();
					}
				}
				updateSortKey();
				break;
			case 20:
				// Type 20 idle: the same wandering and target tracking as type 13, without the
				// resting routine.
				if (!this.engaged) {
					if (!this.engaged)
						updateWaypoints();
					resolveCollision(this.posX, this.posY, this.width,
							this.height);
					checkHazard();
					if (this.state == 6)
						handleLanding();
					if (this.attackTarget != null) {
						if (this.attackTarget.dead) {
							this.attackTarget = null;
						} else
							Mob.setLeader(this.attackTarget, this);
					}
				} else if (this.hasTarget) {
					// Charge attack: on the first engaged tick the current position is saved in
					// lastX and lastY as home.
					this.velX = 0;
					this.velY = 0;
					x = 0;
					if (this.attackTarget != null)
						x = this.attackTarget.posX - this.posX;
					if (!this.attacking) {
						this.attacking = true;
						this.lastX = this.posX;
						this.lastY = this.posY;
					}
					// While not yet in the strike row, keep moving toward the target's x; being
					// within 20 pixels, or tryMove returning false, counts as arrival and starts
					// row 2 from frame 0. tryMove is called only when farther than 20 pixels.
					if (this.state != 2) {
						if (this.attackTarget != null
								&& (MathUtils.abs(x) < 20 || !tryMove(
										this.attackTarget.posX, this.posY,
										this.attackTarget.width,
										this.attackTarget.height, 100, 100,
										((Mob) this.attackTarget).attackMode + 2, 5, true))) {
							this.retreating3 = true;
							this.velX = 0;
							this.velY = 0;
							setAnim(2);
							this.frame = 0;
						}
					} else {
						// The hit lands at a point 35 pixels ahead on the facing side and 5 pixels
						// up, once frame reaches 5.
						int bx = this.posX
								+ (this.facing == 0 ? 35 : -35);
						int by = this.posY - 5;
						if (this.frame >= 5) {
							Effects.castSkillAt(-1, this.actionKey, this,
									this.pendingItems, bx, by,
									this.attackPower);
							this.hasTarget = false;
							this.attacking = false;
						}
					}
					// Dust trails on even frames while the boss is still approaching.
					if (!this.retreating3)
						if (this.frame % 2 == 0)
							if (this.facing == 2)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 0);
							else if (this.facing == 0)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 2);
				} else {
					// Returning: when the strike row ends, play row 1 and head back to home;
					// within 20 pixels of it, or if the move fails, the boss snaps exactly onto
					// home and goes idle.
					this.retreating3 = false;
					if (this.frame >= this.frameSets[this.state].length - 1) {
						setAnim(1);
						this.attacking = true;
					}
					int _x = this.lastX - this.posX;
					if (this.attacking
							&& (MathUtils.abs(_x) < 20 || !tryMove(
									this.lastX, this.lastY, 1, 1, 100, 100,
									((Mob) this.attackTarget).attackMode + 2, 5, true))) {
						this.posX = this.lastX;
						this.posY = this.lastY;
						this.attacking = false;
						setAnim(0);
						resetAttack();
					}
				}
				updateSortKey();
				break;
			// Type 27 follows type 20's charge, strike and return pattern.
			case 27:
				if (!this.engaged) {
					if (!this.engaged)
						updateWaypoints();
					resolveCollision(this.posX, this.posY, this.width,
							this.height);
					checkHazard();
					if (this.state == 6)
						handleLanding();
					if (this.attackTarget != null) {
						if (this.attackTarget.dead) {
							this.attackTarget = null;
						} else
							Mob.setLeader(this.attackTarget, this);
					}
				} else if (this.hasTarget) {
					this.velX = 0;
					this.velY = 0;
					x = 0;
					if (this.attackTarget != null)
						x = this.attackTarget.posX - this.posX;
					if (!this.attacking) {
						this.attacking = true;
						this.lastX = this.posX;
						this.lastY = this.posY;
					}
					if (this.state != 2) {
						if (this.attackTarget != null
								&& (MathUtils.abs(x) < 20 || !tryMove(
										this.attackTarget.posX, this.posY,
										this.attackTarget.width,
										this.attackTarget.height, 100, 100,
										((Mob) this.attackTarget).attackMode + 2, 5, true))) {
							this.retreating3 = true;
							this.velX = 0;
							this.velY = 0;
							setAnim(2);
							this.frame = 0;
						}
					} else {
						int bx2 = this.posX
								+ (this.facing == 0 ? 35 : -35);
						int by2 = this.posY - 5;
						// Casts four frames before the strike row's end, which is frame 12 of type
						// 27's 16-entry row 2.
						if (this.frame >= this.frameSets[this.state].length - 4) {
							Effects.castSkillAt(-1, this.actionKey, this,
									this.pendingItems, bx2, by2,
									this.attackPower);
							this.hasTarget = false;
							this.attacking = false;
						}
					}
					if (!this.retreating3)
						if (this.frame % 2 == 0)
							if (this.facing == 2)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 0);
							else if (this.facing == 0)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 2);
				} else {
					this.retreating3 = false;
					if (this.frame >= this.frameSets[this.state].length - 1) {
						setAnim(1);
						this.attacking = true;
					}
					int _x = this.lastX - this.posX;
					if (this.attacking
							&& (MathUtils.abs(_x) < 20 || !tryMove(
									this.lastX, this.lastY, 1, 1, 100, 100,
									((Mob) this.attackTarget).attackMode + 2, 5, true))) {
						this.posX = this.lastX;
						this.posY = this.lastY;
						this.attacking = false;
						setAnim(0);
						resetAttack();
					}
				}
				updateSortKey();
				break;
			case 34:
				if (!this.engaged) {
					if (!this.engaged)
						updateWaypoints();
					resolveCollision(this.posX, this.posY, this.width,
							this.height);
					checkHazard();
					if (this.state == 6)
						handleLanding();
					if (this.attackTarget != null) {
						if (this.attackTarget.dead) {
							this.attackTarget = null;
						} else
							Mob.setLeader(this.attackTarget, this);
					}
				} else if (this.hasTarget) {
					this.velX = 0;
					this.velY = 0;
					x = 0;
					// The target's x is captured once per attack, so the charge aims where the
					// target stood at its start rather than following it.
					if (this.attackTarget != null && this.targetX2 == -1)
						this.targetX2 = this.attackTarget.posX;
					if (this.targetX2 != -1)
						x = this.targetX2 - this.posX;

					if (!this.attacking) {
						this.attacking = true;
						this.lastX = this.posX;
						this.lastY = this.posY;
					}
					if (this.targetX2 != -1) {
						if (this.state != 2) {
							if (this.attackTarget != null
									&& (MathUtils.abs(x) < 20 || !tryMove(
											this.targetX2, this.posY,
											this.attackTarget.width,
											this.attackTarget.height, 100, 100,
											((Mob) this.attackTarget).attackMode + 2, 5, true))) {
								this.retreating3 = true;
								this.velX = 0;
								this.velY = 0;
								setAnim(2);
								this.frame = 0;
							}
						} else {
							int bx2 = this.posX
									+ (this.facing == 0 ? 35 : -35);
							int by2 = this.posY - 5;
							// During the strike the boss turns toward the live target's current
							// position.
							if (this.attackTarget != null)
								if (this.attackTarget.posX < this.posX)
									setFacing(2);
								else
									setFacing(0);
							// Casts six frames before the strike row's end, which is frame 10 of
							// type 34's 16-entry row 2.
							if (this.frame >= this.frameSets[this.state].length - 6) {
								Effects.castSkillAt(-1, this.actionKey, this,
										this.pendingItems, bx2, by2,
										this.attackPower);
								this.hasTarget = false;
								this.attacking = false;
							}
						}
					}
					if (!this.retreating3)
						if (this.frame % 2 == 0)
							if (this.facing == 2)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 0);
							else if (this.facing == 0)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 2);
				} else {
					this.retreating3 = false;
					// Only a finished strike row switches to the walk row; from any other state
					// the return starts at once.
					if (this.state == 2) {
						if (this.frame >= this.frameSets[this.state].length - 1) {
							setAnim(1);
							this.attacking = true;
						}
					} else
						this.attacking = true;
					// Like the other types, this checks the distance to home.
					if (this.attacking
							&& (MathUtils.abs(this.lastX - this.posX) < 20 || !tryMove(
									this.lastX, this.lastY, 1, 1, 100, 100,
									((Mob) this.attackTarget).attackMode + 2, 5, true))) {
						this.posX = this.lastX;
						this.posY = this.lastY;
						this.attacking = false;
						// Clearing the captured x lets the next attack capture a fresh one.
						this.targetX2 = -1;
						setAnim(0);
						resetAttack();
					}
				}
				updateSortKey();
				break;
			case 41:
				// Unengaged type 41 ticks only check hazards and skip waypoints and collision.
				if (!this.engaged) {
					checkHazard();
					return;
				}
				if (this.hasTarget) {
					this.velX = 0;
					this.velY = 0;
					if (this.state != 2)
						setAnim(2);
					// After frame 8, each even frame casts only the first pending hit at posY -
					// height + 90, which is posY - 90 for its height of 180, and removes it; with
					// frame rising one per tick, three hits land on frames 10, 12 and 14.
					// hasTarget clears once the list is empty.
					if (this.frame > 8) {
						if (this.frame % 2 ==0) {
							ObjectList x1 = new ObjectList();
							x1.add((Hit)this.pendingItems.get(0));
							Effects.castSkillAt(-1, this.actionKey, this, x1,
									this.posX, this.posY
											- this.height + 90, this.attackPower);
							this.pendingItems.removeAt(0);
						}
						if (this.pendingItems.size()<=0) 
							this.hasTarget = false;
					}
				} else if (this.frame >= this.frameSets[this.state].length - 1) {
					setAnim(0);
					resetAttack();
				}
				break;
			case 42:
			case 43:
				if (!this.engaged) {
					checkHazard();
					return;
				}
				if (this.hasTarget) {
					this.velX = 0;
					this.velY = 0;
					if (this.state != 2)
						setAnim(2);
					// After frame 10 all pending hits are cast together at posY - height + 90,
					// posY + 20 for height 70, along with the map tag and three ground effects.
					if (this.frame > 10) {
						GameCanvas.tileMap.tag = 130;
						
						Effects.castSkillAt(-1, this.actionKey, this,
								this.pendingItems, this.posX, this.posY
										- this.height + 90, this.attackPower);
						
						Effects.addEffect(52, this.posX - 10, this.posY,0, 0);
						Effects.addEffect(52, this.posX, this.posY,0, 0);
						Effects.addEffect(52, this.posX + 10, this.posY,0, 0);
						this.hasTarget = false;
					}
				} else if (this.frame >= this.frameSets[this.state].length - 1) {
					setAnim(0);
					resetAttack();
				}
				break;
			case 67:
				if (!this.engaged) {
					if (!this.engaged)
						updateWaypoints();
					resolveCollision(this.posX, this.posY, this.width,
							this.height);
					checkHazard();
					if (this.state == 6)
						handleLanding();
					if (this.attackTarget != null) {
						if (this.attackTarget.dead) {
							this.attackTarget = null;
						} else
							Mob.setLeader(this.attackTarget, this);
					}
				} else if (this.hasTarget) {
					this.velX = 0;
					this.velY = 0;
					x = 0;
					if (this.attackTarget != null)
						x = this.attackTarget.posX - this.posX;
					if (!this.attacking) {
						this.attacking = true;
						this.lastX = this.posX;
						this.lastY = this.posY;
					}
					if (this.state != 2) {
						// Type 67 ends its approach within 50 pixels of the target and casts once
						// frame reaches 6.
						if (this.attackTarget != null
								&& (MathUtils.abs(x) < 50 || !tryMove(
										this.attackTarget.posX, this.posY,
										this.attackTarget.width,
										this.attackTarget.height, 100, 100,
										((Mob) this.attackTarget).attackMode + 2, 5, true))) {
							this.retreating3 = true;
							this.velX = 0;
							this.velY = 0;
							setAnim(2);
							this.frame = 0;
						}
					} else {
						int bx = this.posX
								+ (this.facing == 0 ? 35 : -35);
						int by = this.posY - 5;
						if (this.frame >= 6) {
							Effects.castSkillAt(-1, this.actionKey, this,
									this.pendingItems, bx, by,
									this.attackPower);
							this.hasTarget = false;
							this.attacking = false;
						}
					}
					if (!this.retreating3)
						if (this.frame % 2 == 0)
							if (this.facing == 2)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 0);
							else if (this.facing == 0)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 2);
				} else {
					this.retreating3 = false;
					if (this.frame >= this.frameSets[this.state].length - 1) {
						setAnim(1);
						this.attacking = true;
					}
					int _x2 = this.lastX - this.posX;
					if (this.attacking
							&& (MathUtils.abs(_x2) < 20 || !tryMove(
									this.lastX, this.lastY, 1, 1, 100, 100,
									((Mob) this.attackTarget).attackMode + 2, 5, true))) {
						this.posX = this.lastX;
						this.posY = this.lastY;
						this.attacking = false;
						setAnim(0);
						resetAttack();
					}
				}
				updateSortKey();
				break;
			case 74:
				if (!this.engaged) {
					if (!this.engaged)
						updateWaypoints();
					resolveCollision(this.posX, this.posY, this.width,
							this.height);
					checkHazard();
					if (this.state == 6)
						handleLanding();
					if (this.attackTarget != null) {
						if (this.attackTarget.dead) {
							this.attackTarget = null;
						} else
							Mob.setLeader(this.attackTarget, this);
					}
				} else if (this.hasTarget) {
					this.velX = 0;
					this.velY = 0;
					x = 0;
					if (this.attackTarget != null)
						x = this.attackTarget.posX - this.posX;
					if (!this.attacking) {
						this.attacking = true;
						this.lastX = this.posX;
						this.lastY = this.posY;
					}
					if (this.state != 2) {
						// Type 74 ends its approach within 30 pixels, and its hit point below is
						// 25 pixels ahead instead of 35.
						if (this.attackTarget != null
								&& (MathUtils.abs(x) < 30 || !tryMove(
										this.attackTarget.posX, this.posY,
										this.attackTarget.width,
										this.attackTarget.height, 100, 100,
										((Mob) this.attackTarget).attackMode + 2, 5, true))) {
							this.retreating3 = true;
							this.velX = 0;
							this.velY = 0;
							setAnim(2);
							this.frame = 0;
						}
					} else {
						int bx = this.posX
								+ (this.facing == 0 ? 25 : -25);
						int by = this.posY - 5;
						if (this.frame >= 6) {
							Effects.castSkillAt(-1, this.actionKey, this,
									this.pendingItems, bx, by,
									this.attackPower);
							this.hasTarget = false;
							this.attacking = false;
						}
					}
					if (!this.retreating3)
						if (this.frame % 2 == 0)
							if (this.facing == 2)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 0);
							else if (this.facing == 0)
								Effects
										.addEffect(5, this.posX, this.posY,
												0, 2);
				} else {
					this.retreating3 = false;
					if (this.frame >= this.frameSets[this.state].length - 1) {
						setAnim(1);
						this.attacking = true;
					}
					int _x3 = this.lastX - this.posX;
					if (this.attacking
							&& (MathUtils.abs(_x3) < 20 || !tryMove(
									this.lastX, this.lastY, 1, 1, 100, 100,
									((Mob) this.attackTarget).attackMode + 2, 5, true))) {
						this.posX = this.lastX;
						this.posY = this.lastY;
						this.attacking = false;
						setAnim(0);
						resetAttack();
					}
				}
				updateSortKey();
				break;
			case 88:
				if (!this.engaged) {
					if (!this.engaged)
						updateWaypoints();
					resolveCollision(this.posX, this.posY, this.width,
							this.height);
					checkHazard();
					if (this.state == 6)
						handleLanding();
					if (this.attackTarget != null) {
						if (this.attackTarget.dead) {
							this.attackTarget = null;
						} else
							Mob.setLeader(this.attackTarget, this);
					}
				} else if (this.hasTarget) {
					this.velX = 0;
					this.velY = 0;
					// Only variant 1, which onSpecial always picks for type 88, plays a strike; it
					// casts after frame 6.
					if (this.variant == 1) {
						if (this.state != 2)
							setAnim(2);
						if (this.frame > 6) {
							Effects.castSkill(this.actionKey, this,
									this.pendingItems);
							this.hasTarget = false;
						}
					}
				} else if (this.frame >= this.frameSets[this.state].length - 1) {
					setAnim(0);
					resetAttack();
				}
				updateSortKey();
				break;
			case 108:
				if (!this.engaged) {
					if (!this.engaged)
						updateWaypoints();
					resolveCollision(this.posX, this.posY, this.width,
							this.height);
					checkHazard();
					if (this.state == 6)
						handleLanding();
					if (this.attackTarget != null) {
						if (this.attackTarget.dead) {
							this.attackTarget = null;
						} else
							Mob.setLeader(this.attackTarget, this);
					}
				} else if (this.hasTarget) {
					// Type 108 keeps its velocity and casts only when frame equals 8 exactly.
					if (this.state != 2)
						setAnim(2);
					if (this.frame == 8) {
						Effects.castSkill(this.actionKey, this,
								this.pendingItems);
						this.hasTarget = false;
					}
				} else if (this.frame >= this.frameSets[this.state].length - 1) {
					setAnim(0);
					resetAttack();
				}
				updateSortKey();

				break;
			default:
				break;
			}
		} else {
			// Dead: every tick ends any phase and holds the death row 4.
			stopAttack();

			setAnim(4);
			// Type 108 skips the death effect and stays visible. Other types spawn the linked
			// effect once, with id 1 for types 42 and 43 and 0 otherwise, then hide after 50 more
			// ticks.
			if (this.templateId != 108) {
				if (!this.attacking2) {
					int deathId = 0;
					if (this.templateId == 42 || this.templateId == 43)
						deathId = 1;
					Effects.addLinkedEffect(120, this.posX, this.posY, this, deathId, 0);
					this.attacking2 = true;
					return;
				}
				this.idleTicks++;
				if (this.idleTicks == 50)
					this.visible = false;
			}
		}
	}

	/**
	 * Draws only a visible boss, and the health bar is drawn even when the body is off screen. The
	 * body is drawn when its box, centred on posX and standing on posY, is in view or alwaysShown
	 * is set.
	 */
	public final void draw(Canvas2 gfx) {
		if (this.visible) {
			drawHealthBar(gfx);
			if (Effects.isInView(this.posX - this.width / 2, this.posY
					- this.height, this.width, this.height) || this.alwaysShown) {
				switch (this.templateId) {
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
					drawBoss3(gfx);
					break;
				default:
					// Other ids draw from one vertical strip: the sprite comes from the template's
					// imageCode, or from the template id when no template is found.
					Flags _b_frame = Creature.findTemplate(this.templateId);
					if (_b_frame == null)
						this.sprite = ImageCache.loadImage((byte) 1,
								this.templateId, ImageCache.skillCache);
					else
						this.sprite = ImageCache.loadImage((byte) 1,
								_b_frame.imageCode, ImageCache.skillCache);
					int state = this.state;
					if (state > this.frameSets.length - 1) {
						state = 0;
						this.frame = 0;
					}
					if (this.frame > this.frameSets[this.state].length - 1)
						this.frame = 0;
					if (this.sprite.bitmap != null) {
						if (this.width != Bitmap
								.widthOf(this.sprite.bitmap.source))
							this.width = Bitmap
									.widthOf(this.sprite.bitmap.source);
						// Frame height is sheet height divided by scale; a 240-pixel sheet with
						// scale 4 gives 60-pixel frames, and a frame value of 2 is cut from y 120
						// to 180.
						if (this.height != Bitmap
								.heightOf(this.sprite.bitmap.source)
								/ this.scale)
							this.height = Bitmap
									.heightOf(this.sprite.bitmap.source)
									/ this.scale;
						updateOffsets();
						gfx.drawRegion(this.sprite.bitmap, 0,
								this.frameSets[state][this.frame]
										* this.height, this.width, this.height,
								this.facing, this.posX + this.drawOffsetX, this.posY
										+ this.drawOffsetY, 33);
					}
					break;
				}
				drawName(gfx, this.shadowSize);
				// While busy and not in the strike phase, types 67 and 27 draw an overlay ahead of
				// the boss; the first call only creates the animation, so it appears from the next
				// draw on.
				if (isBusy() && this.mode != 2)
					switch (this.templateId) {
					case 67:
						if (this.effect == null)
							this.effect = new Animation(123);
						else {
							int x = this.posX + 90;
							if (this.facing == 2)
								x = this.posX - 90;
							int y = this.posY - this.height / 2 + this.drawOffsetY + 3;
							// Shows one overlay frame for every three animation frames, wrapped by
							// the overlay's frame count.
							this.effect.draw(
									this.frame / 3 % this.effect.frameCount, x,
									y, 0, 3, gfx);
						}
						break;
					case 27:
						if (this.effect == null)
							this.effect = new Animation(70);
						else {
							int x = this.posX + 35;
							if (this.facing == 2)
								x = this.posX - 35;
							int y = this.posY - this.height / 2 + this.drawOffsetY + 2;
							// Alternates overlay frames: frame % 6 from 0 to 2 shows frame 1, and
							// from 3 to 5 shows frame 2.
							this.effect.draw(this.frame % 6 > 2 ? 2 : 1, x, y,
									0, 3, gfx);
						}
						break;
					case 13:
						break;
					case 20:
						break;
					case 6:
						break;
					}
			}
		}
	}

	/**
	 * Starts a server-confirmed attack. It takes the pending order's targets as the hit list and
	 * picks a variant, code 0 for the first and anything else for the second. It then engages and
	 * sets hasTarget so update plays the strike. Without a complete order it does nothing.
	 */
	public final void onSpecial(AttackSettings click_data, ObjectList _list2) {
		if (super.pendingAttack != null && super.pendingAttack.result != null
				&& super.pendingAttack.items != null) {
			// The order's hit list becomes pendingItems, which update casts, and which type 41
			// consumes one entry at a time.
			this.pendingItems = super.pendingAttack.items;
			SkillCast _p = super.pendingAttack;
			// Types 6, 13 and 20 pick their strike row here; the other types only pick a variant,
			// and their update case starts the row.
			switch (this.templateId) {
			case 6:
				this.frame = 0;
				if (_p.result.effectType == 0) {
					setAnim(2);
					this.variant = 0;
				} else {
					setAnim(9);
					this.variant = 1;
				}
				break;
			case 13:
				this.frame = 0;
				if (_p.result.effectType == 0) {
					setAnim(2);
					this.variant = 0;
				} else {
					setAnim(9);
					this.variant = 1;
				}
				break;
			case 20:
				this.frame = 0;
				if (_p.result.effectType == 0) {
					setAnim(2);
					this.variant = 0;
				} else {
					setAnim(9);
					this.variant = 1;
				}
				break;
			case 27:
				this.frame = 0;
				this.variant = 0;
				break;
			case 34:
				this.frame = 0;
				if (_p.result.effectType == 0)
					this.variant = 0;
				else
					this.variant = 1;
				break;
			case 67:
				this.frame = 0;
				this.variant = 0;
				break;
			case 74:
				this.frame = 0;
				this.variant = 0;
				break;
			case 42:
			case 43:
				this.frame = 0;
				this.variant = 0;
				break;
			case 41:
				this.frame = 0;
				this.variant = 0;
				break;
			case 88:
				this.frame = 0;
				this.variant = 1;
				break;
			case 108:
				this.frame = 0;
				this.variant = 1;
				break;
			}
			// Clearing the order means each order starts exactly one attack.
			super.pendingAttack = null;
			this.engaged = true;
			this.hasTarget = true;
			this.retreating3 = false;
		}
	}

	/**
	 * Variant 1 goes only to type 34 with attack type 123 and to type 108 with 139, the two types
	 * that set hit bounds; every other case gets 0.
	 */
	private void updateVariant(short attackType) {
		this.variant = 0;
		switch (this.templateId) {
		case 34:
			if (attackType == 123)
				this.variant = 1;
			break;
		case 108:
			if (attackType == 139)
				this.variant = 1;
			break;
		}
	}

	/**
	 * Does nothing while isBusy() is true; otherwise refreshes the variant from attackType and
	 * starts row 12 for variant 0 or row 13 for variant 1. It is called on every tick of modes 0
	 * and 1.
	 */
	private void chooseIdleAnim() {
		if (!isBusy()) {
			updateVariant(this.attackType);
			if (this.variant == 0)
				setAnim(12);
			else if (this.variant == 1)
				setAnim(13);
		}
	}

	/**
	 * Begins a server phase in mode 0. stopAttack has to run before the new values are stored,
	 * since it sets attackType to -1; the variant is derived from the new attackId, and the strike
	 * cannot start until canMove is set again.
	 */
	public final void startAttack(short attackId, int targetX, short damage) {
		this.facingLeft = false;
		this.canMove = false;
		stopAttack();
		this.pendingAttack = true;
		this.attackType = attackId;
		updateVariant(attackId);
		this.attackX = targetX;
		this.attackPower = damage;
		this.mode = 0;
		// With no queued actions the boss settles at once instead of waiting for update.
		if (this.actionQueue.size() <= 0)
			resetAttack2();
	}

	/**
	 * Turns the boss toward the player, except types 42 and 43, which keep
	 * their facing. Once no animation is busy, it ends the pending state and restores the saved
	 * attack mode.
	 */
	private void resetAttack2() {
		
		this.velX = 0;
		this.velY = 0;
		Config _head = Effects.player;
		if (this.templateId != 42 && this.templateId != 43 && _head != null) {
			if (this.posX > _head.posX)
				setFacing(2);
			else if (this.posX < _head.posX)
				setFacing(0);
		}
		if (!isBusy()) {
			chooseIdleAnim();
			this.pendingAttack = false;
			// A saved 0 or -1 is not written back; either way the slot is emptied for the next
			// phase.
			if (this.savedState > 0)
				this.attackMode = this.savedState;
			this.savedState = -1;
		}
	}

	/**
	 * Moves from mode 0 to mode 1, first turning to the player and ending the pending state if no
	 * animation is busy.
	 */
	public final void startSecondPhase() {
		resetAttack2();
		this.mode = 1;
	}

	/**
	 * Ends any server phase, forgets the attack type, returns to the idle row and calls
	 * resetAttack; update calls it on each dead tick and at the end of a strike.
	 */
	private void stopAttack() {
		this.mode = -1;
		this.attackType = -1;
		setAnim(0);
		resetAttack();
	}

	// Draws the boss from its part sheets, loading missing part images on demand.
	private void drawBoss3(Canvas2 g1) {
		Canvas2 g = g1;
		Mob m = this;
		Flags _b_frame = Creature.findTemplate(this.templateId);
		// Without a tile table nothing is drawn, and the template id is sent again every 300
		// frames.
		if (_b_frame.tiles == null) {
			if (GameCanvas.frameCounter % 300 == 0)
				MessageSender.getInstance().sendCodeValue(this.templateId);
			return;
		}
		int state = this.state;
		if (state > this.frameSets.length - 1) {
			state = 0;
			this.frame = 0;
		}
		// A dead type 41 stays on its last frame; otherwise frame returns to 0 on reaching the
		// row's last index, so that last entry is not drawn, and a living boss in state 3 goes
		// back to idle after one pass.
		if (this.dead) {
			if (this.templateId != 41) {
				if (this.frame >= this.frameSets[this.state].length - 1)
					this.frame = 0;
			} else if (this.frame >= this.frameSets[this.state].length - 1)
				this.frame = this.frameSets[this.state].length - 1;
		} else if (this.frame >= this.frameSets[this.state].length - 1) {
			this.frame = 0;
			if (this.state == 3)
				setAnim(0);
		}
		// Each frame entry names a part and its offsets, and the parts are drawn in list order.
		TileData _frame = _b_frame.tiles[this.frameSets[state][this.frame]];
		for (int i = 0; i < _frame.offsets.length; i++) {
			SpritePart _d = _b_frame.getPart(_frame.data[i]);

			int part = 0;
			int direction = 1;
			int spriteIdx = 20;
			// Facing 2 mirrors the part with transform 2, a negated x offset and a different
			// anchor: an offset of 15 at posX 100 lands at 115 normally and at 85 when facing 2,
			// before drawOffsetX.
			if (m.facing == 2) {
				part = 2;
				direction = -1;
				spriteIdx = 24;
			}

			if (_b_frame.bitmaps[_frame.data[i]] != null)
				g.drawRegion(_b_frame.bitmaps[_frame.data[i]], 0, 0, _d.x,
						_d.y, part,
						m.posX + _frame.offsets[i] * direction + m.drawOffsetX,
						m.posY + _frame.lengths[i] + m.drawOffsetY, spriteIdx);
			else {
				// A part with no bitmap yet is fetched from the image cache as
				// templateId_partIndex and stored, so later frames draw it while this frame skips
				// it.
				byte partIndex = _frame.data[i];
				CachedImage imageContainer;
				if (partIndex < 0)
					imageContainer = null;
				else
					imageContainer = ImageCache.loadNamedImage((byte) 11, "",
							m.templateId + "_" + partIndex, ImageCache.coinCache);
				_b_frame.bitmaps[partIndex] = imageContainer.bitmap;
			}
		}
	}
}
