/*
 * Represents one actor of the game world: the player, other players, monsters, NPCs and vehicles,
 * told apart by mobType. Each frame, update() handles everything apart from physics: labels,
 * battle effects, HP/MP trails, entrance transitions, flee steps, blinking, the mount and status
 * effects. animate() does the physics: tile collision, the animation state machine, gravity,
 * velocity and the map bounds. Drawing is split between draw (health bar, cast bar, badge),
 * drawSprite (the body assembled from CharData parts through partOffsets, plus the mount) and
 * paintShadow/paintEffects, which draw the attached BattleEffects. Static helpers search
 * Effects.worldObjects by id. cinitclone fills the static tables and clears drops them.
 */
package game2;

import game2.main.Display;

public class Mob extends Hud {
	public byte tier = 0;
	public byte subType;
	public int mobId;
	public int extra;
	public byte mobType;
	public byte moveMode;
	public byte stateByte;
	public byte questMarker;
	/**
	 * -1 means no faction. drawHealthBar then counts a monster as friendly, and canTargetMob lets
	 * a faction-less actor attack only faction 0. Factions 0, 7 and 8 also get an aura sprite
	 * (setFaction).
	 */
	public byte faction = -1;
	/**
	 * A value of 0 or more draws a rank icon above the name and lifts the badge by 23 px. Ranks up
	 * to 7 come from ribbonSprite; higher ranks load an "iconnpc_" image named after the rank.
	 */
	public byte rank = -1;
	public String displayName;
	/**
	 * One-shot text for the head bubble; layoutLabels shows it on its next call and then sets it
	 * back to null.
	 */
	public String speechText = null;
	/**
	 * Copy of speech made every 10–15 s while shopOpen is set; layoutLabels shows it in
	 * statusBubble and clears it.
	 */
	private String queuedSpeech = null;
	/**
	 * The shop advert line set by say; an empty string means nothing is advertised.
	 */
	public String speech = "";
	public boolean local;
	/**
	 * For players (mobType 0) this moves the name and badge down by 10 px (20 px with a clan
	 * title) and stops drawName from drawing the name.
	 */
	public boolean nameOverlaps;
	/**
	 * Draws the actor even when its box is outside the view.
	 */
	public boolean alwaysShown;
	public int posX;
	public int posY;
	public int width;
	public int height;
	public int frameIndex;
	public int velX;
	public int velY;
	/**
	 * 0 faces right and 2 faces left. Mirroring, splash sides and collision probes all test
	 * exactly these two values.
	 */
	public int facing;
	public int moveSpeed;
	/**
	 * Animation state that animate switches on: 0 idle, 1 walk, 2 and 9 action playback, 3 hurt, 4
	 * dead or lying, 5 rising jump, 6 falling, 7 ladder, 8 emote, 10 rest, 11 one-shot action.
	 * isRiding counts 12 and 13.
	 */
	public int state;
	/**
	 * The current row of partOffsets (0–11) used to draw the body; each frame table holds values
	 * of this kind.
	 */
	public int frame;
	/**
	 * How far the sprite sinks into the ground, set by updateAirState: 5 in water, 7/8 for a
	 * sinking corpse or a bobbing vehicle, 2 for a mounted-type monster, 4 while scanning.
	 */
	public int groundOffset;
	public int offsetX;
	/**
	 * Recomputed by updateOffsets: groundOffset, plus mountSeatHeight while mounted. Labels,
	 * bubbles and the feet line all shift by it.
	 */
	public int heightOffset;
	/**
	 * posY plus a small bias (0–8) by actor kind, set in updateSortKey, so that actors on the same
	 * row still draw in a fixed order.
	 */
	public int sortKey;
	/**
	 * Destination used by chase and the waypoint, patrol and appear movers; resetMove and
	 * resetAttack set it to the current position.
	 */
	public int targetX;
	public int targetY;
	public int savedX;
	public int savedY;
	public int savedState;
	/**
	 * Walking speed, which jumpVelocity lowers near a gap and sets back to moveSpeed.
	 */
	private int currentWalkSpeed;
	/**
	 * Extra height added above the head for bubbles, names and bars.
	 */
	public int labelOffset;
	public int drawOffsetX;
	public int drawOffsetY;
	/** The step a creature closes in with, and the reach a lunge keeps from it (2 by default). */
	public int attackMode;
	/** The group (gang) the server gives a creature when it is created. */
	public byte group;
	/** The point an action holds a creature at while it flinches (AnimationPlayer). */
	public int goalX;
	public int goalY;
	/** Status flags: stunned and rooted stop the player's moves; blocked actors are never targeted. */
	public boolean stunned;
	public boolean rooted;
	public boolean blocked;
	/** Flags a battle effect sets on its target while it lasts (BattleEffect). */
	public boolean shielded;
	public boolean blinded;
	public boolean chilled;
	public boolean confused;
	public boolean hitFlash;
	/** Set on a summoned companion (ActionHelper): its mode, the summon flag and its hurt frames. */
	public int aiMode;
	public boolean isSummoned;
	public int hurtTimer;
	/** A member's role, value and offset in a guild or party list the server sends (EntityEvents). */
	public byte kind;
	public int value;
	public int amount;
	/** A facing the server sent while the actor was busy, kept to turn to later (ActionEvents). */
	public int queuedY;
	public boolean hasPending;
	/** Set when a jump changes what the actor shows; cleared once it is drawn again (GameMenu). */
	public boolean needRedraw;
	public int hpBarOffset = 0;
	public int savedFlags = 0;
	public boolean airborne;
	public boolean inWater;
	public boolean climbing;
	public boolean attacking;
	public boolean ghostMode = false;
	public boolean pendingRevive = false;
	public boolean peaceful = false;
	public boolean scanning = false;
	public boolean friend = false;
	/**
	 * Each frame table lists partOffsets rows. animate moves one index per call, so a longer table
	 * or a repeated entry holds a pose for more frames.
	 */
	private byte[] idleFrames = {0, 0, 0, 0, 1, 1, 1, 1};
	private byte[] walkFrames = {2, 2, 2, 1, 1, 1};
	private byte[] jumpFrames = {2, 0};
	private byte[] hurtFrames = {7, 7, 7, 7};
	private byte[] emoteFrames = {0, 0, 0, 0, 8, 8, 8, 8, 0, 0, 8, 8, 8, 8};
	private byte[] deadFrames = {9};
	private byte[] ladderFrames = {10, 10, 10, 11, 11};
	private byte[] restFrames = {2, 2, 2, 1, 1, 1};
	private byte[] actionFrames = {3, 3, 4, 4, 6, 6, 6, 6};
	/**
	 * Either flag makes isBlockedAction true, and isSkipped then leaves the actor out of target
	 * selection.
	 */
	public boolean invulnerable;
	public boolean untargetable;
	/**
	 * Set while the actor walks to targetX/targetY. While it is set, jumping and falling add no
	 * gravity, because the mover drives velY.
	 */
	public boolean hasMoveTarget;
	public boolean dead;
	public boolean visible = true;
	/**
	 * moveBy does nothing while this is set; entering the hurt state clears it through unfreeze.
	 */
	public boolean frozen;
	public boolean boosting;
	public boolean flagged;
	public boolean active;
	/**
	 * The local player's ledge grab arms only after 40 update ticks, and disarms again after each
	 * grab.
	 */
	private boolean edgeReady;
	/**
	 * Set when a hit leaves no hp. update calls die once isTargetedByAttack finds no effect still
	 * carrying a hit on the actor, except in the raid scene.
	 */
	public boolean deathPending;
	public boolean busyFlag = false;
	public boolean shopOpen = false;
	public boolean lockFlag = false;
	/** Set while an ActionPacket carries this actor; the world draws the carried copy instead. */
	public boolean hidden;
	/**
	 * Set when the server adds the actor together with its entry interaction (EventCodes); for the
	 * player, BattleScreen then leaves by itself after the next map.
	 */
	public boolean spawned;
	/** Set when the server snaps a monster to the position it sends (EventCodes); no copy reads it. */
	public boolean fixedPosition;
	/** A tracked player seen in the world (ActorEvents, Config.npcList); no copy reads it. */
	public boolean tracked;
	/** The protection the server gives with full health (EntityEvents): its code and the time it ends. */
	public short buffLevel;
	public long buffUntil;
	public int attack;
	public int defense;
	public int critical;
	public String title = "";
	public int experience;
	public int lastX;
	public int lastY;
	public int maxMp;
	public int maxHp;
	public int baseHp;
	public int hp;
	public int mp;
	public int reviveHp;
	public short level;
	public short alignment = 0;
	public short pkPoints = 0;
	public short honor;
	public byte gender;
	public short stamina;
	public short maxStamina = 1000;
	public short fame;
	public boolean sparkling = false;
	public boolean highlighted = false;
	public int spellTimer;
	/**
	 * Time until the next random move in goTo or patrolTo; resetWait sets it 0.5–2 s ahead.
	 */
	private long nextMoveTime;
	public long createdTime;
	public int netId;
	public byte classId;
	public int moveDelay = 4;
	public byte monsterType;
	public byte moveType;
	public short templateId;
	public int spawnX;
	public int spawnY;
	public byte[][] frameSets;
	/**
	 * The static lists are created by cinitclone and set to null by clears.
	 */
	public static ObjectList sharedList;
	public ObjectList pendingBuffs = new ObjectList((byte) 0);
	public ObjectList effects = new ObjectList((byte) 0);
	public ObjectList pendingHits = new ObjectList((byte) 0);
	/** The goods this actor has on sale in its shop (the server's item sync fills it). */
	public ObjectList items = new ObjectList((byte) 0);
	/** Set when the server removes this actor: the world keeps it dyingTicks more frames, then marks it removed and drops it. */
	public boolean dying;
	public boolean removed;
	public int dyingTicks;
	/** Drawn in the world's first pass, behind the map objects of item layer 4. */
	public boolean lowLayer;
	/** The attack a scripted actor of the loading and stage screens uses: its duration is the reach in pixels. */
	public AttackSettings attackSettings;
	public ChatPopup speechBubble = new ChatPopup();
	public ChatPopup statusBubble = new ChatPopup();
	public AnimationPlayer attackAction;
	public Skill skill;
	public SkillCast linkedAction = null;
	public Mob attackTarget;
	public boolean selected = false;
	public boolean focused = false;
	public String[] options;
	public String greeting = "";
	public static ObjectList removedEntities;
	public static ObjectList addedEntities;
	public boolean followingPath;
	public boolean controlled;
	public boolean disguised;
	public boolean periodicHurt;
	public boolean specialOutfit;
	private boolean following;
	private boolean lyingDown;
	private boolean moveToPending;
	public boolean petFlag = false;
	public boolean mountFlag = false;
	public static Animation chopSprite;
	public ServerEntry entry;
	/**
	 * While not -1, setAnim ignores every state except 12 and 13.
	 */
	public byte animLock = -1;
	/**
	 * Rebound each update to the tile map of the current scene; collision and ground probes use
	 * it, and nothing is probed while it is null.
	 */
	public TileMap tileMap;
	public static Camera viewport;
	public long nextAdvertTime;
	private int textColor;
	/**
	 * Next time periodicHurt forces the hurt pose; set 2 s ahead each time.
	 */
	private long nextHurtTime = GameCanvas.frameTimeMillis;
	private int moveToX;
	private int moveToY;
	private Mob followTarget = null;
	public static boolean debugIds;
	private int edgeTimer;
	public short[] attackFrames;
	/**
	 * Queue of MoveStep points that updateWaypoints walks in order, removing each point once it is
	 * reached.
	 */
	public ObjectList waypoints = new ObjectList((byte) 0);
	public MoveStep currentWaypoint = new MoveStep();
	public boolean waypointReached = false;
	public boolean ignoreCollision = false;
	/**
	 * -1 means no direction is being held on a ladder. Otherwise it holds the time the hold began,
	 * and stepToward jumps off after 250 ms.
	 */
	public long climbJumpStart = -1L;
	/**
	 * Frames spent on the current move. goTo gives up after 400; updateWaypoints turns collision
	 * off after 40 and then snaps to the target.
	 */
	private int moveTicks = 0;
	/**
	 * 0 means no flee order; 1 makes the next update take one step away from fleeFrom, after which
	 * the order is cleared.
	 */
	private byte fleeMode = 0;
	private Mob fleeFrom = null;
	/**
	 * Direction and counter of stepVertical's idle bob.
	 */
	private boolean bobUp;
	private int bobCounter = 0;
	/**
	 * [frame row][part type][frame index into part.frames, x offset, y offset]. 12 rows for the
	 * body poses, each with 7 part entries.
	 */
	public static int[][][] partOffsets;
	private int hpBarHeight = 3;
	/**
	 * Until this time hpShown stays put; after it, update moves hpShown halfway toward hp on each
	 * tick.
	 */
	private long hpTrailUntil;
	private long mpTrailUntil;
	public byte allyRank = 0;
	public boolean hasTitle = false;
	/**
	 * Aura drawn under factions 0, 7 and 8, cycled through auraFrame 0–100.
	 */
	private Animation auraSprite = null;
	private int auraFrame;
	private Bitmap handImage;
	private int blinkIndex = 0;
	/**
	 * Frame tables for the blink overlay (chopSprite); -1 means no overlay that tick. The hurt
	 * tables are used below half hp.
	 */
	private int[] healthyBlinkAlt = {-1, -1, 0, 0, 1, 1, 0, 0, -1, -1, 0, 0, 1, 1, 0, 0, -1, -1};
	private int[] healthyBlink = {-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, -1, -1, -1, -1};
	private int[] hurtBlink = {0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0};
	private int[] hurtBlinkAlt = {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	/**
	 * The table in use. update picks a new one at random each time a cycle ends.
	 */
	private int[] blinkFrames = {-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, -1, -1, -1, -1};
	private long nextBlinkTime;
	/**
	 * Part types in back-to-front draw order; selectFrames picks the list for the facing or for
	 * climbing.
	 */
	private int[] partOrder = new int[0];
	private int[] partOrderRight = {1, 3, 2, 0, 5, 4};
	private int[] partOrderLeft = {1, 3, 2, 0, 5, 4};
	private int[] partOrderClimb = {2, 0, 5, 4, 1, 3};
	public boolean showWeapon = true;
	public boolean showBack = true;
	/**
	 * Indices into CharData.parts; -1 means the part is absent. A costumePart of 0 or more
	 * replaces the body and hides the weapon while climbing.
	 */
	public short headPart = -1;
	public short legPart = -1;
	public short bodyPart = -1;
	public short weaponPart = -1;
	public short backPart = -1;
	public short hatPart = -1;
	public short costumePart = -1;
	/**
	 * emitSplash spawns dust only while this is set, and clears it. Non-monster actors re-arm
	 * after 11 update ticks; the local player is re-armed every tick.
	 */
	public boolean dustReady;
	private int dustTimer;
	private long hpBarShownTime = 0L;
	public boolean hpBarVisible = false;
	/**
	 * Displayed hp and mp, which ease toward hp and mp after a trail delay so the health bar
	 * shrinks smoothly.
	 */
	public int hpShown;
	public int mpShown;
	public String[] menuOptions;
	/**
	 * Radius in pixels within which cycleTarget picks actors.
	 */
	public int targetRange = 130;
	/**
	 * State to go back to when the hurt animation ends; it is never 3 itself, and it is 4 for the
	 * dead.
	 */
	public int returnState = 0;
	private int castBarX;
	private int castBarY;
	private int castBarWidth;
	private int castBarHeight;
	/**
	 * Full cast time in ms; the cast bar fills in proportion to castEndTime minus now, divided by
	 * this.
	 */
	public int castDuration;
	public long castEndTime;
	public boolean waiting = false;
	/**
	 * The other actor in a cast started by setHealer; its waiting flag is cleared along with this
	 * one.
	 */
	private Mob castPartner;
	private short sparkleTick;
	private Animation sparkleSprite;
	/**
	 * True while an entrance transition runs. update then does only the transition branch, and the
	 * name, HP bar and targeting skip the actor.
	 */
	public boolean appearing;
	public int appearType;
	private int beamX;
	/**
	 * Entrance type 1: starts at height plus 0–15 px, falls by 2 per tick, and the rise ends at
	 * -height.
	 */
	public int sinkDepth;
	/**
	 * Entrance type 4: ticks to hang still between bursts of falling.
	 */
	private int dropPause;
	private int appearTicks;
	/**
	 * Entrance type 1: visible height while rising, grows by 2 per tick up to height.
	 */
	public int riseHeight;
	/**
	 * Particles rebuilt by rebuildHalos, one for each markerKind flag that is set.
	 */
	public ObjectList markers = new ObjectList();
	public boolean markerKind0Visible = false;
	public boolean markerKind1Visible = false;
	public boolean markerKind2Visible = false;
	public boolean markerKind3Visible = false;
	private long nextTurnTime;
	private Animation mountSprite;
	/**
	 * The owner wants a mount; mounted means it is actually riding it.
	 */
	private boolean hasMount;
	/**
	 * Riding: the body is drawn on the mount, the width becomes 7 and heightOffset includes the
	 * seat.
	 */
	public boolean mounted;
	/**
	 * The mount is being carried in from the screen edge and runs to the rider when it lands.
	 */
	private boolean mountArriving;
	/**
	 * The carrier sprite is on screen and moving sideways (updateCarrier).
	 */
	private boolean carrierVisible;
	/**
	 * The mount exists in the world; nothing mount-related updates or draws while it is false.
	 */
	private boolean mountActive = false;
	/**
	 * The mount hangs from the carrier by the rope, so it follows carrierX/carrierY.
	 */
	private boolean carrierAttached;
	private int mountId = -1;
	private int mountBob = 4;
	/**
	 * Computed in drawMount each frame: a negative lift that raises the rider onto the mount.
	 */
	private int mountSeatHeight;
	private int mountLegOffset;
	private int mountX;
	private int mountY;
	private int mountFrame;
	private int mountFacing;
	private int mountSpeedX = 10;
	private int mountSpeedY = 5;
	private int mountFrameCount = 4;
	private int mountSinkOffset = 0;
	/**
	 * Height of each mount frame; the first entry also sets the rope length and the carrier's
	 * height above the mount.
	 */
	private byte[] mountHeights = {12, 12, 15, 14, 15, 10};
	private int carrierX;
	private int carrierY;
	private int carrierFacing;
	private int carrierTick = 0;
	private int carrierBob;
	private int carrierFrame;
	private int carrierDelay;
	private int carrierTimer;
	public short badgeNumber = 0;
	/**
	 * StatusEffect objects, one per type. addStatus refreshes an existing entry; update drops
	 * entries once they report removable.
	 */
	private ObjectList statusEffects = new ObjectList();

	static {
		Static.regClass(80);
		// Fills the static lists and the partOffsets table.
		cinitclone();
	}

	public Mob() {
	}

	/**
	 * Starts the actor at (x, y) as its spawn, last and target point. frameIndex and the move and
	 * turn timers start random, so actors made together do not move or animate in step.
	 */
	public Mob(int id, byte category, String name, byte tier, byte subType, int x, int y, int width, int height) {
		this.mobId = id;
		this.mobType = category;
		this.displayName = name;
		this.tier = tier;
		this.subType = subType;
		this.posX = x;
		this.posY = y;
		spawnX = x;
		spawnY = y;
		lastX = x;
		lastY = y;
		this.width = width;
		this.height = height;
		targetX = x;
		targetY = y;
		setFacing(0);
		hasMoveTarget = false;
		frozen = false;
		local = false;
		dead = false;
		active = true;
		labelOffset = 0;
		alwaysShown = false;
		frameIndex = MathUtils.nextInt(5);
		nextMoveTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(500, 2000);
		nextTurnTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(2000, 6000);
	}

	/**
	 * Ignored while frozen; no collision is done here, animate does that before and after calling
	 * it.
	 */
	public final void moveBy(int dx, int dy) {
		if (!frozen) {
			posX += dx;
			posY += dy;
		}
	}

	/**
	 * Per-frame logic apart from physics. While an entrance transition runs, only that transition
	 * advances; the flee, blink, mount and status steps at the end run either way.
	 */
	public void update() {
		if (!appearing) {
			// Points tileMap and viewport at the map and camera of the current scene: arena and
			// raid have their own layers, every other screen uses the main tile map.
			if (GameCanvas.currentScreen == GameCanvas.SCENE_ARENA) {
				if (tileMap != GameCanvas.mapLayer2) {
					tileMap = GameCanvas.mapLayer2;
				}
				if (viewport != GameScreen2.camera) {
					viewport = GameScreen2.camera;
				}
			} else if (GameCanvas.currentScreen == GameCanvas.SCENE_RAID) {
				if (tileMap != GameCanvas.mapLayer3) {
					tileMap = GameCanvas.mapLayer3;
				}
				if (viewport != GameScreen2.camera) {
					viewport = GameScreen2.camera;
				}
			} else {
				if (tileMap != GameCanvas.tileMap) {
					tileMap = GameCanvas.tileMap;
				}
				if (viewport != GameScreen2.camera) {
					viewport = GameScreen2.camera;
				}
			}
			layoutLabels(posX, posY);
			// At most every 10–15 s, an open shop copies its advert into the status bubble queue.
			if (shopOpen && GameCanvas.frameTimeMillis - nextAdvertTime > 0L) {
				nextAdvertTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(10000, 15000);
				if (queuedSpeech == null && !speech.equals("")) {
					queuedSpeech = speech;
				}
			}
			// Drops effects that report isWaiting; i is stepped back so the next one is not
			// skipped.
			for (int i = 0; i < effects.size(); i++) {
				BattleEffect effect;
				if ((effect = (BattleEffect) effects.get(i)).isWaiting) {
					effects.remove(effect);
					i--;
				}
				if (effect != null) {
					effect.advance();
				}
			}
			// Hides the HP bar once MathUtils.isExpired reports that the time set by markHit has
			// passed.
			if ((!visible || !dead || !isInvisible()) && hpBarVisible && MathUtils.isExpired(hpBarShownTime)) {
				hpBarVisible = false;
			}
			// Every 2 s a periodically hurt actor stops and plays the hurt pose from its first
			// frame.
			if (periodicHurt && GameCanvas.frameTimeMillis - nextHurtTime >= 0L) {
				resetMove();
				setAnim(3);
				frameIndex = 0;
				nextHurtTime = GameCanvas.frameTimeMillis + 2000L;
			}
			if (ghostMode) {
				ignoreCollision = true;
			}
			if (!local) {
				if (mobType != 1) {
					if (dustTimer <= 10) {
						dustTimer++;
					} else if (!dustReady) {
						dustReady = true;
					}
				}
			} else {
				dustReady = true;
			}
			if (auraSprite != null) {
				auraFrame++;
				if (auraFrame > 100) {
					auraFrame = 0;
				}
			}
			// A queued revive waits until ghost mode ends.
			if (!ghostMode && pendingRevive) {
				revive(reviveHp);
			}
			// Eases hpShown after the trail delay. Example: hp 40, shown 100 gives 70, 55, 47, 43,
			// 41, then snaps to 40 because the gap is under 2.
			if (GameCanvas.frameTimeMillis - hpTrailUntil > 0L) {
				hpShown = (hp + hpShown) / 2;
				if (MathUtils.abs(hpShown - hp) < 2) {
					hpShown = hp;
				}
			}
			if (GameCanvas.frameTimeMillis - mpTrailUntil > 0L) {
				mpShown = (mp + mpShown) / 2;
				if (MathUtils.abs(mpShown - mp) < 2) {
					mpShown = mp;
				}
			}
			// Death waits while any effect still holds a hit on this actor, so the killing hit can
			// finish playing first.
			if (deathPending && GameCanvas.currentScreen != GameCanvas.SCENE_RAID && !isTargetedByAttack()) {
				die();
			}
			if (sparkling) {
				sparkleTick++;
				if (sparkleTick > 100) {
					sparkleTick = 0;
				}
			}
			// Ledge grab for the local player: only 10 px or more inside the map edges and alive,
			// and only after 40 ticks of arming.
			if (local && posX + width / 2 + 10 < GameCanvas.tileMap.pixelWidth && posX - width / 2 - 10 >= 0 && !dead) {
				if (!edgeReady) {
					edgeTimer++;
					if (edgeTimer > 40) {
						edgeReady = true;
						edgeTimer = 0;
					}
				} else if (state == 6) {
					int inset = 0;
					if (facing == 2) {
						inset = 2;
					}
					// Grab a ledge while falling past its edge
					if (GameCanvas.tileMap.getCornerMatch(0, posX + velX - inset, posY + velY - 5, 4, 10) != 0) {
						// A corner on either side within 10 px snaps the player to the tile grid:
						// to the right tile column when the left of the feet is empty, otherwise
						// 15 px into the left column. posY goes to the tile top.
						int rightEdge = GameCanvas.tileMap.getCornerMatch(2, posX - 10, posY - 10, 20, 5);
						int leftEdge = GameCanvas.tileMap.getCornerMatch(1, posX - 10, posY - 10, 20, 5);
						if (rightEdge != 0 || leftEdge != 0) {
							if (tileMap.getTileAt(posX - 10, posY) == 0) {
								posX = TileMap.toTileIndex(posX + 10) * TileMap.tileSize;
							} else {
								posX = TileMap.toTileIndex(posX - 10) * TileMap.tileSize + 15;
							}
							posY = TileMap.toTileIndex(posY) * TileMap.tileSize;
							Effects.player.setDirection((byte) 0);
							edgeReady = false;
						}
					}
				}
			}
			// Follow mode drags the actor 2 px per tick toward followTarget's x until within 4 px,
			// with dust every 4th frame.
			if (following && followTarget != null) {
				if (MathUtils.abs(posX - followTarget.posX) > 4) {
					if (posX > followTarget.posX) {
						posX -= 2;
					}
					if (posX < followTarget.posX) {
						posX += 2;
					}
				}
				if (GameCanvas.frameCounter % 4 == 0) {
					emitSplash((byte) 0);
				}
			}
			// requestMove flies the actor at speed 10 without collision, facing the way it goes,
			// until it is within 3 px horizontally. The vertical distance does not end the move.
			if (moveToPending) {
				int dx = moveToX - posX;
				int dy = moveToY - posY;
				if (dx > 0) {
					setFacing(0);
				} else {
					setFacing(2);
				}
				setVelocityToward(dx, dy, 10);
				if (MathUtils.abs(dx) < 3) {
					moveToPending = false;
					moveToX = -1;
					moveToY = -1;
					ignoreCollision = false;
				}
			}
			// Scanning picks the popup nearest on x (a later popup wins a tie), marks only that
			// one focused, and walks toward it. Leaving the 5 px map margin ends scanning and
			// resets the HUD.
			if (GameCanvas.tileMap.popups.size() > 0 && scanning) {
				int nearestX = -1;
				int nearestDistance = 10000;
				int i = 0;
				while (true) {
					if (i >= GameCanvas.tileMap.popups.size()) {
						if (posX != nearestX) {
							targetX = nearestX;
							chase();
						}
						if (posX >= 5 && posX <= GameCanvas.tileMap.pixelWidth - 5) {
							break;
						}
						Effects.hud.reset();
						scanning = false;
						break;
					}
					Particle candidate;
					if ((candidate = (Particle) GameCanvas.tileMap.popups.get(i)) != null
							&& MathUtils.abs(candidate.x - posX) <= nearestDistance) {
						nearestX = candidate.x;
						nearestDistance = MathUtils.abs(candidate.x - posX);
						candidate.focused = true;
						for (int k = 0; k < GameCanvas.tileMap.popups.size(); k++) {
							Particle other;
							if (k != i && (other = (Particle) GameCanvas.tileMap.popups.get(k)) != null) {
								other.focused = false;
							}
						}
					}
					i++;
				}
			}
			// A scripted actor (isBusy) is held in the hurt pose, or in the lying pose after
			// lieDown, at its first frame.
			if (isBusy() && !dead) {
				frameIndex = 0;
				if (lyingDown) {
					setAnim(4);
				} else {
					setAnim(3);
				}
			}
		} else {
			if (appearing) {
				appearTicks++;
				boolean timedOut = false;
				if (appearTicks > 40) {
					timedOut = true;
				}
				// Type 0: a single effect at the actor and the entrance is done. Monsters of
				// monsterType 2 get no effect.
				if (appearType == 0) {
					if (mobType != 1) {
						Effects.addEffect(88, posX + offsetX, posY, 0, facing);
					} else if (monsterType != 2) {
						Effects.addEffect(39, posX, posY, 0, facing);
					}
					appearing = false;
				} else if (appearType == 1) {
					posX = spawnX;
					sinkDepth -= 2;
					if (sinkDepth <= 0) {
						riseHeight += 2;
						if (riseHeight > height) {
							riseHeight = height;
						}
					}
					if (GameCanvas.frameCounter % 10 == 0) {
						Effects.addEffect(29, spawnX, spawnY, 0, 0);
					}
					if (sinkDepth <= -height) {
						setAnim(0);
						appearing = false;
					}
				} else if (appearType == 2) {
					if (velX == 0 && velY == 0) {
						setAnim(0);
						ignoreCollision = false;
						appearing = false;
					} else {
						setAnim(2);
						int dx = targetX - posX;
						int dy = targetY - posY;
						if (dx > 0) {
							setFacing(2);
						} else {
							setFacing(0);
						}
						setVelocityToward(dx, dy, moveSpeed);
					}
				} else if (appearType == 3) {
					velY += 2;
					posY += velY;
					if (posY > spawnY || timedOut) {
						ignoreCollision = false;
						posY = spawnY;
						velY = 0;
						setAnim(0);
						appearing = false;
						airborne = false;
						emitSplash((byte) 1);
						if (monsterType == 2) {
							// Landing shockwave lifts nearby ground entities
							ObjectList nearby = collectTargets(width << 1);
							for (int i = 0; i < nearby.size(); i++) {
								Mob other;
								if ((other = (Mob) nearby.get(i)) != null && !Flags.isFlyer(other.moveType)
										&& !other.airborne) {
									// Large bodies (width over 16) lift the others 6–10 px,
									// smaller ones 3–6 px.
									int minLift = 3;
									int maxLift = 6;
									if (width > 16) {
										minLift = 6;
										maxLift = 10;
									}
									other.posY -= MathUtils.randomRange(minLift, maxLift);
									other.airborne = true;
								}
							}
						}
					}
				} else if (appearType == 4) {
					if (dropPause <= 0) {
						velY += 2;
						posY += velY;
					} else {
						dropPause--;
						if (dropPause < 0) {
							dropPause = 0;
						}
					}
					if (velY > 6) {
						velY = 0;
						dropPause = MathUtils.randomRange(5, 10);
					}
					if (MathUtils.abs(posY - spawnY) <= 4 || timedOut) {
						ignoreCollision = false;
						posX = spawnX;
						posY = spawnY;
						velY = 0;
						setAnim(0);
						appearing = false;
					}
				}
			}
		}
		// A flee order is dropped without moving outside the world screen, for a monsterType 2
		// monster, while scripted, or while climbing.
		if (fleeMode != 0) {
			boolean stop = false;
			if (GameCanvas.currentScreen != GameCanvas.world) {
				stop = true;
			}
			if (mobType == 1 && monsterType == 2) {
				stop = true;
			}
			if (isBusy()) {
				stop = true;
			}
			if (climbing) {
				stop = true;
			}
			if (!stop && mobType != 7 && fleeMode == 1) {
				// Steps away from fleeFrom, or in a random direction without one. The step grows
				// from 1 to 7 px when the threat is under 7 px away.
				int dir = MathUtils.nextInt(4) % 2 == 0 ? -1 : 1;
				int step = 1;
				if (fleeFrom != null) {
					if (fleeFrom.posX > posX) {
						dir = -1;
					} else if (fleeFrom.posX < posX) {
						dir = 1;
					}
					if (MathUtils.abs(fleeFrom.posX - posX) < 7) {
						step = 7;
					}
				}
				// Non-monsters move only when the tile 3 px above the target spot is not passable;
				// ground monsters move only when the target spot is passable; flyers always move.
				if (mobType != 1) {
					for (int i = 0; i < step; i++) {
						if (!GameCanvas.tileMap.isType1At(posX + i * dir, posY)) {
							step = i + dir;
							break;
						}
					}
					if (!GameCanvas.tileMap.isPassableAt(posX + step * dir, posY - 3)) {
						posX += step * dir;
					}
				} else if (!Flags.isFlyer(moveType)) {
					for (int i = 0; i < step; i++) {
						if (!GameCanvas.tileMap.isType1At(posX + i * dir, posY)) {
							step = i + dir;
							break;
						}
					}
					if (GameCanvas.tileMap.isPassableAt(posX + step * dir, posY)) {
						posX += step * dir;
					}
				} else {
					posX += step * dir;
				}
				stop = true;
			}
			// Clearing here makes every flee order last one update.
			if (stop) {
				setOrder((byte) 0, null);
			}
		}
		// Blinking runs only with head part 0. When the current table has played through, a new
		// table is picked for the next cycle 2–5 s later. Example: maxHp 100 and hp 49 use a hurt
		// table.
		if (headPart == 0) {
			if (GameCanvas.frameTimeMillis - nextBlinkTime > 0L) {
				blinkIndex++;
				if (blinkIndex > blinkFrames.length - 1) {
					blinkIndex = 0;
					nextBlinkTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(2000, 5000);
					if (hp < maxHp / 2) {
						blinkFrames = hurtBlink;
						if (MathUtils.nextInt(2) == 0) {
							blinkFrames = hurtBlinkAlt;
						}
					} else {
						blinkFrames = healthyBlink;
						if (MathUtils.nextInt(2) == 0) {
							blinkFrames = healthyBlinkAlt;
						}
					}
				}
			} else {
				blinkIndex = 0;
			}
		}
		// Mount state machine. While riding, the mount copies the rider; otherwise it runs back to
		// the rider, or it is carried off screen by the carrier.
		if (mountActive && mountSprite != null) {
			if (dead || climbing) {
				setMounted(false);
			}
			if (carrierVisible) {
				updateCarrier();
			}
			if (mounted) {
				mountSinkOffset = 0;
				mountX = posX;
				mountY = posY + 1;
				mountFacing = facing;
			} else if (hasMount) {
				if (dead) {
					mountX = posX;
					mountY = posY + 1;
					carrierVisible = false;
					carrierAttached = false;
				} else if (climbing) {
					// Climbing: the mount idles on frames 0 and 1.
					int[] frames = {0, 0, 0, 0, 1, 1, 1, 1};
					mountFrame = frames[GameCanvas.frameCounter % frames.length];
					if (mountArriving) {
						mountY = posY + 1;
					}
				} else {
					int[] frames = {1, 1, 1, 2, 2, 2, 3, 3, 3};
					if (mountFrameCount == 7) {
						frames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4};
					}
					mountFrame = frames[GameCanvas.frameCounter % frames.length];
					// Arriving by carrier: only the horizontal gap closes, with a speed that grows
					// every other frame up to 7.
					if (mountArriving) {
						int[] runFrames = {1, 1, 1, 2, 2, 2, 3, 3, 3};
						if (mountFrameCount == 7) {
							runFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4};
						}
						mountFrame = runFrames[GameCanvas.frameCounter % runFrames.length];
						if (mountX != posX) {
							if (GameCanvas.frameCounter % 2 == 0) {
								mountSpeedX++;
							}
							if (mountSpeedX > 7) {
								mountSpeedX = 7;
							}
							if (posX > mountX) {
								mountX += mountSpeedX;
								mountFacing = 0;
							}
							if (posX < mountX) {
								mountX -= mountSpeedX;
								mountFacing = 2;
							}
							if (MathUtils.abs(posX - mountX) < 10) {
								mountX = posX;
								mountSpeedX = 5;
								carrierAttached = false;
								mountArriving = false;
							}
						}
					} else {
						// Otherwise the vertical gap closes first (speed up to 15), then the
						// horizontal one once within 10 px (speed up to 10).
						if (mountY != posY) {
							if (posY > mountY) {
								if (GameCanvas.frameCounter % 2 == 0) {
									mountSpeedY++;
								}
								if (mountSpeedY > 15) {
									mountSpeedY = 15;
								}
								mountY += mountSpeedY;
								if (mountY > posY) {
									mountY = posY;
								}
							}
							if (posY < mountY) {
								mountY -= mountSpeedY;
								if (mountY < posY) {
									mountY = posY;
								}
							}
							if (MathUtils.abs(posY - mountY) < 10) {
								mountY = posY;
								mountSpeedY = 10;
							}
						}
						if (MathUtils.abs(posY - mountY) <= 10 && mountX != posX) {
							if (GameCanvas.frameCounter % 2 == 0) {
								mountSpeedX++;
							}
							if (mountSpeedX > 10) {
								mountSpeedX = 10;
							}
							if (posX > mountX) {
								mountX += mountSpeedX;
								mountFacing = 0;
							}
							if (posX < mountX) {
								mountX -= mountSpeedX;
								mountFacing = 2;
							}
							if (MathUtils.abs(posX - mountX) < 10) {
								mountX = posX;
								mountSpeedX = 5;
							}
						}
					}
					// Within 10 px on both axes the rider mounts.
					if (MathUtils.abs(posX - mountX) < 10 && MathUtils.abs(posY - mountY) < 10) {
						mountX = posX;
						mountY = posY + 1;
						mountFacing = facing;
						setMounted(true);
					}
				}
			} else {
				int[] frames = {0, 0, 0, 0, 1, 1, 1, 1};
				mountFrame = frames[GameCanvas.frameCounter % frames.length];
				int viewLeft = GameScreen2.camera.x;
				int viewRight = GameScreen2.camera.x + Display.width;
				// Without a wanted mount, the left-behind mount falls onto ground, or sinks 5/6 px
				// into tile 3. Once it is in view and over 100 px from the rider, a carrier flies
				// in from the screen edge on the mount's facing side to take it away; out of view
				// it is simply deactivated.
				if (!carrierVisible) {
					int tile = tileMap.getTileAt(mountX, mountY);
					mountSinkOffset = 0;
					if (tile != 0 && tile != 4) {
						if (tile == 3) {
							if (GameCanvas.frameCounter % 15 == 0) {
								mountSinkOffset = 6;
							} else {
								mountSinkOffset = 5;
							}
						}
					} else {
						mountY += 2;
					}
					if (Effects.isInView(mountX - 20, mountY - 20, 40, 40)) {
						if (MathUtils.abs(posX - mountX) > 100) {
							carrierTimer = 0;
							carrierFacing = mountFacing;
							carrierX = viewLeft;
							if (mountFacing == 2) {
								carrierX = viewRight;
							}
							carrierY = mountY - mountHeights[0] - 10;
							carrierVisible = true;
							carrierAttached = false;
						}
					} else {
						mountActive = false;
					}
				} else {
					updateCarrier();
					// Once hooked, the mount hangs below the carrier by the first mount height
					// plus 10.
					if (carrierAttached) {
						int[] runFrames = {1, 1, 1, 2, 2, 2, 3, 3, 3};
						if (mountFrameCount == 7) {
							runFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4};
						}
						mountFrame = runFrames[GameCanvas.frameCounter % frames.length];
						mountX = carrierX;
						mountY = carrierY + mountHeights[0] + 10;
					}
				}
			}
		}
		for (int i = 0; i < statusEffects.size(); i++) {
			StatusEffect status;
			if ((status = (StatusEffect) statusEffects.get(i)) != null) {
				status.update();
				if (status.removable) {
					statusEffects.remove(status);
				}
			}
		}
	}

	/**
	 * Positions the two bubbles over the head. The speech bubble sits 10 px above the label line
	 * (20 px with an HP bar); the status bubble sits 50 px above it. Finished bubbles are dropped,
	 * so the next text makes a new one.
	 */
	public final void layoutLabels(int baseX, int baseY) {
		if (speechText != null) {
			showLabel(speechText, (Bitmap) null, textColor);
			speechText = null;
			setTextColor(0);
		}
		// Dropping the bubble lets talk and the emote state know that no bubble is showing.
		if (speechBubble != null) {
			speechBubble.setPosition(baseX + offsetX, baseY + heightOffset - height - labelOffset - (hpBarVisible ? 10 : 0) - 10);
			if (speechBubble.isDone()) {
				speechBubble = null;
			}
		}
		if (speechBubble != null && speechBubble.textArea != null) {
			speechBubble.update();
		}
		// Queued advert text goes into the status bubble in the current text color, and the color
		// is then reset.
		if (queuedSpeech != null && !queuedSpeech.equals("")) {
			int color = textColor;
			String text = queuedSpeech;
			if (statusBubble == null) {
				statusBubble = new ChatPopup();
			}
			statusBubble.setText(text, (Bitmap) null, color);
			statusBubble.setPosition(posX + offsetX, posY + heightOffset - height - labelOffset - 40);
			queuedSpeech = null;
			setTextColor(0);
		}
		if (statusBubble != null) {
			statusBubble.setPosition(baseX + offsetX, baseY + heightOffset - height - labelOffset - 40 - 10);
			if (statusBubble.isDone()) {
				statusBubble = null;
			}
		}
		if (statusBubble != null && statusBubble.textArea != null) {
			statusBubble.update();
		}
	}

	/**
	 * Stores the advert and delays its first showing by 10–20 s.
	 */
	public final void say(String msg) {
		nextAdvertTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(10000, 20000);
		speech = msg;
	}

	/**
	 * Negative colors are ignored, so setTextColor(0) is how callers reset the color after one
	 * message.
	 */
	public final void setTextColor(int color) {
		if (color >= 0) {
			textColor = color;
		}
	}

	/**
	 * Starts the collision-free flight that update performs; the actor counts as busy until it
	 * ends.
	 */
	public final void requestMove(int destX, int destY) {
		moveToPending = true;
		moveToX = destX;
		moveToY = destY;
		ignoreCollision = true;
	}

	/**
	 * While set, update drags the actor toward the target's x and the actor counts as busy.
	 */
	public final void setFollowTarget(Mob target) {
		followTarget = target;
		following = true;
	}

	public final void clearFollowTarget() {
		followTarget = null;
		following = false;
	}

	public final void lieDown() {
		lyingDown = true;
	}

	public final void getUp() {
		lyingDown = false;
		setAnim(0);
	}

	/**
	 * True during any scripted movement. Many movers, setFacing and setAnim's callers then leave
	 * the actor alone.
	 */
	public final boolean isBusy() {
		if (!controlled && !followingPath && !following && !moveToPending && !lyingDown) {
			return false;
		}
		return true;
	}

	/**
	 * Reuses the speech bubble or makes a new one, and places it the same way layoutLabels does.
	 */
	public final void showLabel(String text, Bitmap icon, int color) {
		if (speechBubble == null) {
			speechBubble = new ChatPopup();
		}
		speechBubble.setText(text, icon, color);
		speechBubble.setPosition(posX + offsetX, posY + heightOffset - height - labelOffset - (hpBarVisible ? 10 : 0) - 10);
	}

	public final void showLabel(String text, ObjectList parts, int color) {
		if (speechBubble == null) {
			speechBubble = new ChatPopup();
		}
		speechBubble.setTextList(text, parts, color);
		speechBubble.setPosition(posX + offsetX, posY + heightOffset - height - labelOffset - (hpBarVisible ? 10 : 0) - 10);
	}

	/**
	 * Drawn only when the body box is in view or alwaysShown is set. Order: health bar, cast bar,
	 * sparkles, the landing beam, the badge, then the debug id.
	 */
	public void draw(Canvas2 g) {
		if (Effects.isInView(posX - width / 2, posY - height, width, height) || alwaysShown) {
			drawHealthBar(g);
			if (waiting && !isInvisible() && GameCanvas.currentScreen == GameCanvas.world) {
				if (dead) {
					clearCasting(castPartner);
				} else {
					// The cast bar is 20×3, or half the width and 5 high for bodies over 50 px.
					// Example: width 20, duration 2000 ms and 500 ms left fill 5 px, drawn as a 3
					// px inner rect.
					castBarWidth = 20;
					castBarHeight = 3;
					if (width > 50 || height > 50) {
						castBarWidth = width / 2;
						castBarHeight = 5;
					}
					castBarX = posX - castBarWidth / 2 + offsetX;
					castBarY = posY + bottomOffset() + GameCanvas.getDefaultIndex() - castBarHeight - 5;
					g.setColor(-15463396);
					g.fillRect(castBarX, castBarY, castBarWidth, castBarHeight);
					if (castEndTime - GameCanvas.frameTimeMillis >= 0L) {
						int remaining = (int) (castEndTime - GameCanvas.frameTimeMillis);
						int filled;
						if ((filled = remaining * castBarWidth / castDuration) > castBarWidth) {
							filled = castBarWidth;
						}
						g.setColor(-5281755);
						g.fillRect(castBarX + 1, castBarY + 1, filled - 2, castBarHeight - 2);
					} else {
						clearCasting(castPartner);
						onCastFinished((byte) 1);
					}
				}
			}
			if (!ghostMode && visible && !isInvisible() && sparkling) {
				// Four copies of the sparkle, one mirrored per quadrant, around the upper body.
				// The sprite loads on first use and is drawn from the next frame on.
				if (sparkleSprite != null) {
					int left = posX + offsetX - sparkleSprite.width;
					int top = posY + heightOffset - sparkleSprite.height - height / 2 - 5;
					sparkleSprite.draw(sparkleTick / 3 % sparkleSprite.frameCount, left, top, 0, 0, g);
					sparkleSprite.draw(sparkleTick / 3 % sparkleSprite.frameCount, left + sparkleSprite.width, top, 2, 0, g);
					sparkleSprite.draw(sparkleTick / 3 % sparkleSprite.frameCount, left, top + sparkleSprite.height, 1, 0, g);
					sparkleSprite.draw(sparkleTick / 3 % sparkleSprite.frameCount, left + sparkleSprite.width,
							top + sparkleSprite.height, 3, 0, g);
				} else {
					sparkleSprite = new Animation(193);
				}
			}
			// Entrance type 4 draws a 1 px line from the top of the view down to the falling
			// actor.
			if (appearing && appearType == 4) {
				g.setColor(-855308);
				g.fillRect(beamX, GameScreen2.camera.y - 5, 1, posY + heightOffset - GameScreen2.camera.y);
			}
			if (!ghostMode && visible && !isInvisible() && badgeNumber > 0) {
				// The badge sits above the name and moves up for a title, a rank icon or a faction
				// icon, and moves down when nameOverlaps is set. It drops by 1 px for 5 of every
				// 30 frames.
				int badgeX = posX;
				int nameY = posY + bottomOffset() - hpBarHeight - 1;
				boolean hasClanTitle = false;
				if (entry != null && entry.motion < 3) {
					hasClanTitle = true;
				}
				if (hasTitle) {
					nameY -= 12;
				}
				if (nameOverlaps && mobType == 0) {
					nameY += hasClanTitle ? 20 : 10;
				}
				int badgeY = nameY - 10 - (hasClanTitle ? 10 : 0);
				if (mobType == 1) {
					badgeY = posY - height + heightOffset + mountSeatHeight - 10;
				}
				if (rank >= 0) {
					badgeY -= 23;
				} else if (faction != -1) {
					badgeY -= 15;
				}
				if (badgeNumber > 99) {
					badgeY -= 5;
				}
				// Box width is the number's text width plus 15.
				int boxWidth = Font.smallFont.stringWidth(String.valueOf(badgeNumber)) + 8 + 7;
				int boxY = badgeY + (GameCanvas.frameCounter % 30 < 25 ? 0 : 1);
				int textX;
				int textY;
				// Over 99: a framed box built from popupImages tiles. popupImages[2] holds four
				// edge strips a quarter of its height each (top, left, right, bottom), and
				// popupImages[0] holds the corners. The tiles along an edge repeat, with the last
				// one aligned to the box end. Example: box 30 wide with 8 px tiles needs 4
				// columns, the last at boxX+22.
				if (badgeNumber > 99) {
					int boxX = badgeX - (width / 2 + 3);
					try {
						g.setColor(-855308);
						g.fillRect(boxX, boxY, boxWidth, 10);
						int tileW = ChatPopup.popupImages[0].width();
						int tileH = ChatPopup.popupImages[0].height() / 4;
						int columns = boxWidth / tileW;
						if (boxWidth % tileW > 0) {
							columns++;
						}
						for (int i = 0; i < columns; i++) {
							if (i < columns - 1) {
								g.drawRegion(ChatPopup.popupImages[2], 0, 0, tileW, tileH, 0, boxX + i * tileW, boxY - tileH, 0);
								g.drawRegion(ChatPopup.popupImages[2], 0, tileH * 3, tileW, tileH, 0, boxX + i * tileW, boxY + 10, 0);
							} else {
								g.drawRegion(ChatPopup.popupImages[2], 0, 0, tileW, tileH, 0, boxX + boxWidth - tileW, boxY - tileH, 0);
								g.drawRegion(ChatPopup.popupImages[2], 0, tileH * 3, tileW, tileH, 0, boxX + boxWidth - tileW, boxY + 10, 0);
							}
						}
						int rows = 10 / tileH;
						if (10 % tileH > 0) {
							rows++;
						}
						for (int i = 0; i < rows; i++) {
							if (i < rows - 1) {
								g.drawRegion(ChatPopup.popupImages[2], 0, tileH, tileW, tileH, 0, boxX - tileH, boxY + i * tileH, 0);
								g.drawRegion(ChatPopup.popupImages[2], 0, tileH << 1, tileW, tileH, 0, boxX + boxWidth, boxY + i * tileH, 0);
							} else {
								g.drawRegion(ChatPopup.popupImages[2], 0, tileH, tileW, tileH, 0, boxX - tileH, boxY + 10 - tileH, 0);
								g.drawRegion(ChatPopup.popupImages[2], 0, tileH << 1, tileW, tileH, 0, boxX + boxWidth, boxY + 10 - tileH, 0);
							}
						}
						g.drawRegion(ChatPopup.popupImages[0], 0, 0, tileW, tileH, 0, boxX - tileW, boxY - tileH, 0);
						g.drawRegion(ChatPopup.popupImages[0], 0, tileH, tileW, tileH, 0, boxX + boxWidth, boxY - tileH, 0);
						g.drawRegion(ChatPopup.popupImages[0], 0, tileH * 3, tileW, tileH, 0, boxX - tileW, boxY + 10, 0);
						g.drawRegion(ChatPopup.popupImages[0], 0, tileH << 1, tileW, tileH, 0, boxX + boxWidth, boxY + 10, 0);
						g.drawImage(ChatPopup.popupImages[1], boxX + boxWidth / 2 - tileW, boxY + 10 + 2, 0);
					} catch (Exception ignored) {
					}
					textX = boxX + 3;
					textY = boxY + 1;
				} else {
					g.drawImage(Hud.logoImage, badgeX, boxY, 3);
					textX = badgeX - (Font.smallFont.stringWidth(String.valueOf(badgeNumber)) + 8) / 2;
					textY = boxY - 3;
				}
				Hud.starSprite.drawFrame(1, textX, textY, 0, g);
				Font.smallFont.drawString(g, String.valueOf(badgeNumber), textX + 9, textY, 0);
			}
			if (debugIds) {
				Font.debugFont.drawTextWith(g, new StringBuffer().append(mobId).append("  ").toString(), posX, posY + 10, 2,
						Font.debugBorder);
			}
		}
	}

	/**
	 * Draws the body in the idle pose at a given point, cycling the idle frames when animate is
	 * set; preview mode skips the feet shift and shows the mount frame by row.
	 */
	public final void drawSprite(Canvas2 g, int px, int py, int dir, boolean animate, boolean withMount) {
		byte activeFrame = idleFrames[0];
		if (animate) {
			activeFrame = idleFrames[GameCanvas.frameCounter % idleFrames.length];
		}
		drawPartSprites(g, px, py, activeFrame, dir, withMount, true);
	}

	public void drawOverlay(Canvas2 g, int px, int py) {
	}

	public void onUpdate() {
	}

	public void hurt(int damage) {
	}

	/**
	 * Per-frame physics: terrain flags and side collision first, then the state's frame step, the
	 * move, the idle fallback, the air state, the map bounds and the offsets. Dead actors are
	 * forced to fall or lie down at the end.
	 */
	public final void animate() {
		updateTerrain();
		resolveCollision(posX, posY, width, height);
		switch (state) {
			case 0:
				frameIndex++;
				if (frameIndex > idleFrames.length - 1) {
					frameIndex = 0;
				}
				frame = idleFrames[frameIndex];
				break;
			case 1:
				frameIndex++;
				if (frameIndex > walkFrames.length - 1) {
					frameIndex = 0;
				}
				if (frameIndex == 0) {
					emitSplash((byte) 0);
				}
				frame = walkFrames[frameIndex];
				break;
			case 2:
				updateAction();
				break;
			// Hurt plays its four frames, then returns to the state recorded when it began.
			case 3:
				frameIndex++;
				if (frameIndex >= hurtFrames.length) {
					setAnim(returnState);
					break;
				}
				frame = hurtFrames[frameIndex];
				break;
			// Lying or dead actors stop, unless a script is moving them.
			case 4:
				if (!isBusy()) {
					velX = 0;
					velY = 0;
				}
				frame = deadFrames[0];
				break;
			case 5:
				// Rising jump: the frame changes every 3 ticks, and without a move target gravity
				// adds 1 until velY reaches 0, which switches to falling.
				if (!ignoreCollision) {
					if (GameCanvas.frameCounter % 3 == 0) {
						frameIndex++;
					}
					if (frameIndex > jumpFrames.length - 1) {
						frameIndex = 0;
					}
					frame = jumpFrames[frameIndex];
					airborne = true;
					if (!hasMoveTarget) {
						velY++;
						if (velY >= 0) {
							velY = 0;
							if (state != 6) {
								setAnim(6);
							}
						}
					}
					// Non-monsters hitting a type 5 tile at the feet stop rising and start
					// falling.
					if (mobType != 1) {
						int left = tileMap.getTileAt(posX - width / 2 + 1, posY);
						int middle = tileMap.getTileAt(posX, posY);
						int right = tileMap.getTileAt(posX + width / 2 - 1, posY);
						if (left != 5 && middle != 5 && right != 5) {
							break;
						}
						velY = 0;
						frame = jumpFrames[0];
						if (state != 6) {
							setAnim(6);
						}
					}
				}
				break;
			case 6:
				handleLanding();
				break;
			// The ladder frame is advanced by the waypoint mover, not here; this only wraps the
			// index.
			case 7:
				if (frameIndex > ladderFrames.length - 1) {
					frameIndex = 0;
				}
				frame = ladderFrames[frameIndex];
				break;
			case 8:
				frameIndex++;
				// On its third frame the emote queues a shout in the head bubble, if none is
				// showing.
				if (frameIndex == 2 && speechBubble == null) {
					speechText = "Ye!!!";
				}
				if (frameIndex >= emoteFrames.length) {
					setAnim(0);
					break;
				}
				frame = emoteFrames[frameIndex];
				break;
			case 9:
				updateAction();
				break;
			case 10:
				frameIndex++;
				if (frameIndex > restFrames.length - 1) {
					frameIndex = 0;
				}
				frame = restFrames[frameIndex];
				break;
			case 11:
				frameIndex++;
				if (frameIndex > actionFrames.length - 1) {
					frameIndex = 0;
					setAnim(0);
				}
				frame = actionFrames[frameIndex];
				break;
			default:
				break;
		}
		moveBy(velX, velY);
		// With no movement and no special pose, the actor returns to idle.
		if (velX == 0 && velY == 0 && !climbing && !airborne && !attacking && state != 3 && state != 8 && state != 11
				&& !isBusy()) {
			setAnim(0);
		}
		updateAirState();
		// Keep within map bounds
		if (tileMap != null && !ignoreCollision) {
			if (posX - width / 2 <= 0) {
				posX = width / 2 + 1;
			}
			if (posX + width / 2 + 1 > tileMap.pixelWidth) {
				posX = tileMap.pixelWidth - width / 2 - 1;
			}
			if (posY + heightOffset > tileMap.pixelHeight) {
				if (airborne) {
					airborne = false;
				}
				posY = tileMap.pixelHeight + heightOffset;
			}
		}
		updateOffsets();
		if (dead) {
			if (airborne) {
				setAnim(6);
			} else {
				setAnim(4);
			}
			if (attackAction != null) {
				attackAction = null;
			}
			if (linkedAction != null) {
				linkedAction.done = true;
			}
		}
	}

	/**
	 * Probes the leading side at the head, the waist and the feet, after this tick's velX. Tile 2
	 * or 5 stops horizontal movement; tile 2 also pushes posX flush against the wall. Example with
	 * 24 px tiles: facing right, px 100, w 10, velX 3 probes x 108 (column 4), so posX becomes 96
	 * − 5 = 91.
	 */
	public final void resolveCollision(int px, int py, int w, int h) {
		if (tileMap != null && !ignoreCollision) {
			if (facing == 2) {
				int top = tileMap.getTileAt(px - w / 2 + velX, py - h);
				int middle = tileMap.getTileAt(px - w / 2 + velX, py - h / 2);
				int bottom = tileMap.getTileAt(px - w / 2 + velX, py - 1);
				if (top == 2 || middle == 2 || bottom == 2 || top == 5 || middle == 5 || bottom == 5) {
					// Against a left wall the actor is placed at the start of the next column,
					// except in column 0.
					int column = (px - w / 2 + velX) / TileMap.tileSize;
					velX = 0;
					if (top == 2 || middle == 2 || bottom == 2) {
						posX = (column == 0 ? column : column + 1) * TileMap.tileSize + width / 2;
						return;
					}
				}
			} else if (facing == 0) {
				int top = tileMap.getTileAt(px + w / 2 + velX, py - h);
				int middle = tileMap.getTileAt(px + w / 2 + velX, py - h / 2);
				int bottom = tileMap.getTileAt(px + w / 2 + velX, py - 1);
				if (top == 2 || middle == 2 || bottom == 2 || top == 5 || middle == 5 || bottom == 5) {
					int column = (px + w / 2 + velX) / TileMap.tileSize;
					velX = 0;
					if (top == 2 || middle == 2 || bottom == 2) {
						posX = column * TileMap.tileSize - width / 2;
					}
				}
			}
		}
	}

	/**
	 * A type 4 tile just above the feet puts the actor on the ladder (setAnim(7) also sets
	 * climbing).
	 */
	public final void checkHazard() {
		if (GameCanvas.tileMap != null && GameCanvas.tileMap.getTileAt(posX, posY - 5) == 4) {
			setAnim(7);
		}
	}

	/**
	 * Falling step (state 6), which probes the tiles at the left, middle and right of the feet.
	 * Tile 2 lands the actor. With no type 1 or 3 under it, it keeps falling. On such a tile it
	 * keeps falling until posY is on a tile top: with 24 px tiles, posY 50 falls on while 48
	 * lands.
	 */
	public final void handleLanding() {
		if (!ignoreCollision) {
			frame = jumpFrames[0];
			int left = tileMap.getTileAt(posX - width / 2 + 1, posY);
			int middle = tileMap.getTileAt(posX, posY);
			int right = tileMap.getTileAt(posX + width / 2 - 1, posY);
			if (!climbing) {
				if (left != 2 && middle != 2 && right != 2) {
					if (!TileMap.isType1(left) && !TileMap.isType1(middle) && !TileMap.isType1(right)
							&& left != 3 && middle != 3 && right != 3) {
						fallStep(posX, posY, width);
						return;
					}
					int tileTop = posY / TileMap.tileSize * TileMap.tileSize;
					if (posY > tileTop) {
						fallStep(posX, posY, width);
						return;
					}
					velY = 0;
					airborne = false;
					if (state != 0) {
						setAnim(0);
						emitSplash((byte) 1);
						return;
					}
				} else {
					velY = 0;
					airborne = false;
					if (state != 0) {
						setAnim(0);
						emitSplash((byte) 1);
					}
				}
			}
		}
	}

	/**
	 * Lands on the top of the next tile row (with 24 px tiles, posY 50 becomes 72) and puffs dust
	 * on both sides.
	 */
	private void bounce() {
		airborne = false;
		velY = 0;
		posY = (posY / TileMap.tileSize + 1) * TileMap.tileSize;
		setAnim(0);
		if (local) {
			Effects.player.setDirection((byte) 2);
		}
		emitSplash((byte) 1);
	}

	/**
	 * Gravity adds 1 per tick, capped at twice moveSpeed, unless a move target drives velY. The
	 * actor then probes the next position, the current one and one tile lower to choose where to
	 * land.
	 */
	private void fallStep(int px, int py, int w) {
		if (!hasMoveTarget) {
			velY++;
			if (velY > moveSpeed << 1) {
				velY = moveSpeed << 1;
			}
		}
		int nextLeft = tileMap.getTileAt(px - w / 2 + 1, py + velY);
		int nextMiddle = tileMap.getTileAt(px, py + velY);
		int nextRight = tileMap.getTileAt(px + w / 2 - 1, py + velY);
		int curLeft = tileMap.getTileAt(px - w / 2 + 1, py);
		int curMiddle = tileMap.getTileAt(px, py);
		int curRight = tileMap.getTileAt(px + w / 2 - 1, py);
		int belowLeft = tileMap.getTileAt(px - w / 2 + 1, py + TileMap.tileSize);
		int belowMiddle = tileMap.getTileAt(px, py + TileMap.tileSize);
		int belowRight = tileMap.getTileAt(px - w / 2 - 1, py + TileMap.tileSize);
		if (velY >= 0) {
			if (nextLeft != 2 && nextMiddle != 2 && nextRight != 2) {
				if (!TileMap.isType1(nextLeft) && !TileMap.isType1(nextMiddle) && !TileMap.isType1(nextRight)) {
					// A row of tile 3 at the next position lands the actor. Tile 4 lands it only
					// when it is currently over empty tile, and holds it on the ladder top when
					// the tile above is empty.
					if (nextLeft == 3 && nextMiddle == 3 && nextRight == 3) {
						bounce();
						return;
					}
					if (nextLeft == 4 && nextMiddle == 4 && nextRight == 4) {
						int here;
						if ((here = tileMap.getTileAt(px, py)) == 0) {
							bounce();
							return;
						}
						if (here == 4 && tileMap.getTileAt(px, py - 1) == 0) {
							airborne = false;
							velY = 0;
							return;
						}
					}
				} else {
					// A type 1 tile ahead lands the actor when it is not already inside type 1
					// ground, or when more type 1 lies a tile below.
					if (!TileMap.isType1(curLeft) && !TileMap.isType1(curMiddle) && !TileMap.isType1(curRight)) {
						bounce();
						return;
					}
					if (TileMap.isType1(belowLeft) || TileMap.isType1(belowMiddle) || TileMap.isType1(belowRight)) {
						bounce();
						return;
					}
				}
			} else {
				bounce();
			}
		}
	}

	/**
	 * Starts a step in direction dir. On a ladder beside a type 1 ground tile, stepping off drops
	 * the actor. On a ladder the direction must be held 250 ms; the actor then leaps off a third
	 * of a tile sideways at moveSpeed, rising at moveSpeed.
	 */
	public final void stepToward(int px, int py, int w, int h, int dir) {
		if (!ignoreCollision && tileMap != null) {
			int left = tileMap.getTileAt(px - w / 2, py - 1);
			int feet = tileMap.getTileAt(px, py + h - 1);
			int right = tileMap.getTileAt(px + w / 2 + 1, py - 1);
			if (feet == 4 && (TileMap.isType1(left) || TileMap.isType1(right))) {
				airborne = true;
				setAnim(6);
				return;
			}
			setFacing(dir);
			if (climbing) {
				// Jump off the ladder after holding the direction briefly
				if (climbJumpStart == -1L) {
					climbJumpStart = GameCanvas.frameTimeMillis;
					return;
				}
				if (GameCanvas.frameTimeMillis - climbJumpStart >= 250L) {
					climbJumpStart = -1L;
					airborne = true;
					climbing = false;
					setAnim(5);
					velY = -moveSpeed;
					if (facing == 2) {
						posX -= TileMap.tileSize / 3;
					} else {
						posX += TileMap.tileSize / 3;
					}
					if (facing == 2) {
						velX = -moveSpeed;
						return;
					}
					velX = moveSpeed;
					return;
				}
			} else {
				if (facing == 2) {
					velX = -jumpVelocity();
					return;
				}
				velX = jumpVelocity();
			}
		}
	}

	/**
	 * On the ground with empty tile or tile 3 two tiles ahead, speed drops by 1 every other frame
	 * down to 2, then resets. Example with moveSpeed 5: 5, 4, 4, 3, 3, 2, 2, 5. In the air it is
	 * always moveSpeed.
	 */
	private int jumpVelocity() {
		int dir = facing == 2 ? -1 : 1;
		if (tileMap.isTypeAtOffset(posX, posY, 2 * TileMap.tileSize * dir, (byte) 0)
				|| tileMap.isTypeAtOffset(posX, posY, 2 * TileMap.tileSize * dir, (byte) 3)) {
			if (airborne) {
				currentWalkSpeed = moveSpeed;
				return currentWalkSpeed;
			}
			if (GameCanvas.frameCounter % 2 == 0) {
				currentWalkSpeed--;
			}
			if (currentWalkSpeed >= 2) {
				return currentWalkSpeed;
			}
		}
		currentWalkSpeed = moveSpeed;
		return currentWalkSpeed;
	}

	/**
	 * When all three foot probes are tile 3, the actor is in water. Players splash and the local
	 * player hops out; dead bodies and vehicles bob between 7 and 8 px deep. Off tile 3 the offset
	 * is 0.
	 */
	public final void updateAirState() {
		if (scanning) {
			groundOffset = 4;
			return;
		}
		if (!ignoreCollision && tileMap != null) {
			int left = tileMap.getTileAt(posX - width / 2 + 1, posY);
			int middle = tileMap.getTileAt(posX, posY);
			int right = tileMap.getTileAt(posX + width / 2 - 1, posY);
			if (left == 3 && middle == 3 && right == 3) {
				inWater = true;
				groundOffset = 5;
				if (!dead) {
					if (mobType == 0) {
						emitSplash((byte) 1);
						if (local) {
							velY = computeHopVelocity();
							setAnim(5);
							boosting = false;
							airborne = true;
						}
					} else if (mobType == 1 && Flags.isMounted(moveType)) {
						groundOffset = 2;
					}
				} else {
					airborne = false;
					if (GameCanvas.frameCounter % 15 == 0) {
						groundOffset = 8;
					} else {
						groundOffset = 7;
					}
				}
				if (isVehicle()) {
					if (GameCanvas.frameCounter % 10 == 0) {
						groundOffset = 8;
					} else {
						groundOffset = 7;
					}
				}
				if (local && Effects.player != null) {
					Effects.player.setDirection((byte) 4);
					return;
				}
			} else {
				groundOffset = 0;
				inWater = false;
			}
		}
	}

	/**
	 * Marks the actor airborne when all three foot probes are empty or tile 4 and it is not
	 * climbing. An airborne actor with no vertical speed starts falling, unless it stands on a
	 * ladder top with empty space at the head. Climbing ends off a ladder.
	 */
	public final void updateTerrain() {
		if (tileMap != null) {
			int head = tileMap.getTileAt(posX, posY - height);
			int left = tileMap.getTileAt(posX - width / 2, posY);
			int middle = tileMap.getTileAt(posX, posY);
			int right = tileMap.getTileAt(posX + width / 2, posY);
			if ((left == 0 || left == 4) && (middle == 0 || middle == 4) && (right == 0 || right == 4) && !climbing) {
				airborne = true;
			}
			if (airborne && velY == 0 && !hasMoveTarget) {
				if (head == 0 && middle == 4) {
					airborne = false;
				} else if (state != 6 && state != 3 && state != 2 && state != 10) {
					setAnim(6);
				}
			}
			if (climbing && tileMap.getTileAt(posX, posY + 1) != 4) {
				climbing = false;
				setAnim(0);
			}
			if (mobType != 1 && state != 2) {
				attacking = false;
			}
		}
	}

	/**
	 * Stops all motion and makes the current spot the target, restarting the frame count.
	 */
	public void resetAttack() {
		frameIndex = 0;
		velY = 0;
		velX = 0;
		targetX = posX;
		targetY = posY;
	}

	/**
	 * A death during an entrance first snaps the actor to its spawn, so it never dies off screen.
	 */
	public void die() {
		if (appearing) {
			posX = spawnX;
			posY = spawnY;
			appearing = false;
			ignoreCollision = false;
		}
		resetAttack();
		hp = 0;
		dead = true;
		deathPending = false;
		if (disguised) {
			disguised = false;
		}
		if (attackTarget != null) {
			attackTarget = null;
		}
	}

	/**
	 * Looks for any hit with damage that is aimed at this actor: first in the foreground layer,
	 * then the background layer, then the actor's own effects. Each match marks its hit finished
	 * and re-arms deathPending, so death waits for that hit to play. Only the first layer with a
	 * match is searched fully.
	 */
	public final boolean isTargetedByAttack() {
		boolean targeted = false;
		for (int i = 0; i < Layers.foreground.size(); i++) {
			BattleActor effect;
			if ((effect = (BattleActor) Layers.foreground.elementAt(i)) != null && effect.partList != null) {
				for (int k = 0; k < effect.partList.size(); k++) {
					Hit hit;
					Mob victim;
					if ((hit = (Hit) effect.partList.get(k)) != null && hit.damage > 0
							&& (victim = findMob(hit.targetId, hit.targetType)) != null && mobId == victim.mobId) {
						targeted = true;
						hit.finished = true;
						deathPending = true;
						break;
					}
				}
			}
		}
		if (!targeted) {
			for (int i = 0; i < Layers.background.size(); i++) {
				BattleActor effect;
				if ((effect = (BattleActor) Layers.background.elementAt(i)) != null && effect.partList != null) {
					for (int k = 0; k < effect.partList.size(); k++) {
						Hit hit;
						Mob victim;
						if ((hit = (Hit) effect.partList.get(k)) != null && hit.damage > 0
								&& (victim = findMob(hit.targetId, hit.targetType)) != null && mobId == victim.mobId) {
							targeted = true;
							hit.finished = true;
							deathPending = true;
							break;
						}
					}
				}
			}
		}
		if (!targeted) {
			for (int i = 0; i < effects.size(); i++) {
				BattleActor effect;
				if ((effect = (BattleActor) effects.get(i)) != null && effect.partList != null) {
					for (int k = 0; k < effect.partList.size(); k++) {
						Hit hit;
						Mob victim;
						if ((hit = (Hit) effect.partList.get(k)) != null && hit.damage > 0
								&& (victim = findMob(hit.targetId, hit.targetType)) != null && mobId == victim.mobId) {
							targeted = true;
							hit.finished = true;
							deathPending = true;
							break;
						}
					}
				}
			}
		}
		return targeted;
	}

	/**
	 * Searches from the end, so the most recently added actor wins when ids repeat.
	 */
	public static Mob findByNetId(int netId, byte category) {
		for (int i = Effects.worldObjects.size() - 1; i >= 0; i--) {
			Mob entity;
			if ((entity = (Mob) Effects.worldObjects.get(i)) != null && entity.mobType == category
					&& entity.netId == netId) {
				return entity;
			}
		}
		return null;
	}

	public static Mob findMob(int id, byte category) {
		for (int i = Effects.worldObjects.size() - 1; i >= 0; i--) {
			Mob entity;
			if ((entity = (Mob) Effects.worldObjects.get(i)) != null && entity.mobType == category
					&& entity.mobId == id) {
				return entity;
			}
		}
		return null;
	}

	public static Mob findTarget(int id, byte category, ObjectList list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			Mob entity;
			if ((entity = (Mob) list.get(i)) != null && entity.mobType == category && entity.mobId == id) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * The first monster of monsterType 2 from the end; on a portal tile only template 41 counts.
	 */
	public static Mob findPet() {
		for (int i = Effects.worldObjects.size() - 1; i >= 0; i--) {
			Mob entity;
			if ((entity = (Mob) Effects.worldObjects.get(i)) != null && entity.mobType == 1
					&& entity.monsterType == 2) {
				if (!GameCanvas.tileMap.isPortalTile()) {
					return entity;
				}
				if (entity.templateId == 41) {
					return entity;
				}
			}
		}
		return null;
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		return length(x1 - x2, y1 - y2);
	}

	/**
	 * Integer length through MathUtils.sqrt: (3, 4) gives 5.
	 */
	public static int length(int dx, int dy) {
		return MathUtils.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Walks horizontally toward targetX at moveSpeed, landing exactly on it when the gap is within
	 * one step. Example: posX 100, targetX 96, speed 5 gives posX 96 and velX 0. In town and arena
	 * it always turns to the way it walks; elsewhere it turns only without an attackTarget.
	 * moveMode 6 neither turns nor changes animation.
	 */
	public final void chase() {
		int distanceX = MathUtils.abs(posX - targetX);
		if (!climbing) {
			if (!airborne && moveMode != 6) {
				setAnim(1);
			}
			if (posX > targetX) {
				if (distanceX > moveSpeed) {
					velX = -moveSpeed;
					if (moveMode != 6) {
						if (GameCanvas.currentScreen == GameCanvas.SCENE_TOWN || GameCanvas.currentScreen == GameCanvas.SCENE_ARENA) {
							setFacing(2);
							return;
						}
						if (attackTarget == null) {
							setFacing(2);
							return;
						}
					}
				} else {
					velX = 0;
					posX = targetX;
					if (moveMode != 6) {
						if (GameCanvas.currentScreen == GameCanvas.SCENE_TOWN || GameCanvas.currentScreen == GameCanvas.SCENE_ARENA) {
							setFacing(2);
							return;
						}
						if (attackTarget == null) {
							setFacing(2);
							return;
						}
					}
				}
			} else if (posX < targetX) {
				if (distanceX > moveSpeed) {
					velX = moveSpeed;
					if (moveMode != 6) {
						if (GameCanvas.currentScreen == GameCanvas.SCENE_TOWN || GameCanvas.currentScreen == GameCanvas.SCENE_ARENA) {
							setFacing(0);
							return;
						}
						if (attackTarget == null) {
							setFacing(0);
							return;
						}
					}
				} else {
					velX = 0;
					posX = targetX;
					if (moveMode != 6) {
						if (GameCanvas.currentScreen == GameCanvas.SCENE_TOWN || GameCanvas.currentScreen == GameCanvas.SCENE_ARENA) {
							setFacing(0);
							return;
						}
						if (attackTarget == null) {
							setFacing(0);
							return;
						}
					}
				}
			} else if (posX == targetX) {
				velX = 0;
				if (!airborne && moveMode != 6) {
					setAnim(0);
					return;
				}
			}
		} else if (tileMap.getTileAt(targetX, targetY + 1) != 4) {
			if (posX > targetX) {
				airborne = true;
				climbing = false;
				if (moveMode != 6) {
					setFacing(2);
				}
				setAnim(5);
				velX = -moveSpeed;
				return;
			}
			if (posX < targetX) {
				airborne = true;
				climbing = false;
				if (moveMode != 6) {
					setFacing(0);
				}
				setAnim(5);
				velX = moveSpeed;
			}
		}
	}

	/**
	 * Splits (dx, dy) into steps of about stepSpeed. Example: (30, 40) at 10 gives length 50, 5
	 * steps, velocity (6, 8). Zero components become 1 so the division has a direction, and each
	 * velocity is capped at its full distance.
	 */
	public final void setVelocityToward(int dx, int dy, int stepSpeed) {
		if (dx == 0) {
			dx = 1;
		}
		if (dy == 0) {
			dy = 1;
		}
		int steps;
		if ((steps = length(dx, dy) / stepSpeed) == 0) {
			steps = 1;
		}
		velX = dx / steps;
		velY = dy / steps;
		if (MathUtils.abs(velX) > MathUtils.abs(dx)) {
			velX = dx;
		}
		if (MathUtils.abs(velY) > MathUtils.abs(dy)) {
			velY = dy;
		}
	}

	/**
	 * Follows the waypoint queue while not attacking or hurt. A backlog over 10 points (50 for
	 * type 7) jumps to the 10th (or 50th) point with an effect at both ends and empties the queue.
	 */
	public final void updateWaypoints() {
		if (!attacking && state != 3) {
			if (!hasMoveTarget) {
				int limit = 10;
				if (mobType == 7) {
					limit = 50;
				}
				// Too far behind: jump straight to a later waypoint
				if (waypoints.size() > limit) {
					Effects.addEffect(140, posX, posY, 0, 0);
					currentWaypoint = (MoveStep) waypoints.get(limit - 1);
					posX = currentWaypoint.x;
					posY = currentWaypoint.y;
					Effects.addEffect(140, posX, posY, 0, 0);
					waypoints.clear();
				}
				if (waypoints.size() > 0) {
					currentWaypoint = (MoveStep) waypoints.first();
					// A reached point is removed first. Mode 8 points teleport; any other point
					// becomes the target with its move mode.
					if (waypointReached) {
						waypoints.remove(currentWaypoint);
						waypointReached = false;
					} else if (moveMode == 8) {
						posX = currentWaypoint.x;
						posY = currentWaypoint.y;
						waypoints.remove(currentWaypoint);
						waypointReached = false;
					} else {
						targetX = currentWaypoint.x;
						targetY = currentWaypoint.y;
						moveMode = currentWaypoint.mode;
						hasMoveTarget = true;
						if (climbing && moveMode != 3) {
							climbing = false;
						}
					}
				}
			}
			if (hasMoveTarget) {
				chase();
				int distanceY = MathUtils.abs(posY - targetY);
				if (posY > targetY) {
					// Mode 3 climbs at half speed, locked to the target x. Modes 1, 4 and 5 jump
					// at up to moveSpeed with a splash. Other modes rise by decreasing velY.
					if (moveMode == 3) {
						airborne = false;
						posX = targetX;
						setAnim(7);
						frameIndex++;
						if (posX == targetX) {
							if (distanceY >= moveSpeed / 2) {
								velY = -moveSpeed / 2;
							} else {
								velY = 0;
								posY = targetY;
							}
						}
					} else if (moveMode != 1 && moveMode != 4 && moveMode != 5) {
						setAnim(5);
						velY--;
						if (distanceY <= MathUtils.abs(velY)) {
							posY = targetY;
						}
					} else {
						airborne = true;
						climbing = false;
						setAnim(5);
						emitSplash((byte) 1);
						if (distanceY > moveSpeed) {
							velY = -moveSpeed;
						} else {
							velY = -distanceY;
						}
					}
				} else if (posY < targetY) {
					// Going down: mode 3 climbs; every other mode falls with gravity 2, capped at
					// moveSpeed + 1. A fall snaps to the target once it is within one step.
					if (moveMode == 2) {
						climbing = false;
						setAnim(6);
						velY += 2;
						if (velY > moveSpeed + 1) {
							velY = moveSpeed + 1;
						}
						if (distanceY <= MathUtils.abs(velY)) {
							posY = targetY;
						}
					} else if (moveMode == 3) {
						airborne = false;
						posX = targetX;
						setAnim(7);
						frameIndex++;
						if (posX == targetX) {
							if (distanceY >= moveSpeed / 2) {
								velY = moveSpeed / 2;
							} else {
								velY = 0;
								posY = targetY;
							}
						}
					} else {
						setAnim(6);
						velY += 2;
						if (velY > moveSpeed + 1) {
							velY = moveSpeed + 1;
						}
						if (distanceY <= MathUtils.abs(velY)) {
							posY = targetY;
						}
					}
				}
				// Stuck check: after 41 ticks collision is switched off and the count restarts; 71
				// ticks later the actor snaps onto the target.
				moveTicks++;
				if (moveTicks > 40) {
					if (!ignoreCollision) {
						moveTicks = 0;
						ignoreCollision = true;
					}
					if (moveTicks > 70) {
						moveTicks = 0;
						velX = 0;
						velY = 0;
						posX = targetX;
						posY = targetY;
					}
				}
				// Arriving clears the target and marks the waypoint reached, so the next call
				// removes it.
				if (posX == targetX && posY == targetY) {
					if (!airborne && !climbing) {
						setAnim(0);
					}
					velX = 0;
					velY = 0;
					hasMoveTarget = false;
					waypointReached = true;
					ignoreCollision = false;
				}
			}
		}
	}

	/**
	 * Players accept a flee order only on the local client. Mode 0 stops the actor, and a monster
	 * also restarts its idle wait.
	 */
	public final void setOrder(byte mode, Mob threat) {
		if (mobType != 0 || local) {
			fleeMode = mode;
			fleeFrom = threat;
			if (fleeMode == 0) {
				velX = 0;
				velY = 0;
				if (mobType == 1) {
					resetWait();
					return;
				}
			} else if (local) {
				Effects.player.setDirection((byte) 6);
			}
		}
	}

	/**
	 * Wandering: picks a random x on the other side of centerX within range. The walk ends at a
	 * ledge (empty tile ahead at foot level), on arrival or after 400 ticks, followed by a 0.5–2 s
	 * wait.
	 */
	public final void goTo(int centerX, int range) {
		if (!isBusy()) {
			if (range < 0) {
				range = 1;
			}
			if (!hasMoveTarget) {
				if (GameCanvas.frameTimeMillis - nextMoveTime > 0L) {
					if (posX < centerX) {
						targetX = MathUtils.randomRange(centerX, centerX + range);
					} else {
						targetX = MathUtils.randomRange(centerX - range, centerX);
					}
					hasMoveTarget = true;
					return;
				}
			} else if (hasMoveTarget) {
				chase();
				moveTicks++;
				int aheadX = posX + width;
				if (targetX < centerX) {
					aheadX = posX - width;
				}
				if (tileMap != null && tileMap.getTileAt(aheadX, posY + heightOffset) == 0) {
					resetWait();
					return;
				}
				if (posX == targetX || moveTicks > 400) {
					resetWait();
				}
			}
		}
	}

	public final void resetWait() {
		moveTicks = 0;
		resetMove();
		hasMoveTarget = false;
		ignoreCollision = false;
		nextMoveTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(500, 2000);
	}

	/**
	 * Free 2D wandering within a square of side 2·range around the centre, without tile checks; it
	 * faces the new target when starting.
	 */
	public final void patrolTo(int centerX, int centerY, int range) {
		if (!isBusy()) {
			if (range < 0) {
				range = 1;
			}
			if (!hasMoveTarget) {
				if (GameCanvas.frameTimeMillis - nextMoveTime > 0L) {
					targetX = MathUtils.randomRange(centerX - range, centerX + range);
					targetY = MathUtils.randomRange(centerY - range, centerY + range);
					hasMoveTarget = true;
					if (posX > targetX) {
						setFacing(2);
						return;
					}
					setFacing(0);
					return;
				}
			} else if (hasMoveTarget) {
				setAnim(1);
				setVelocityToward(targetX - posX, targetY - posY, moveSpeed);
				if (posX == targetX) {
					velX = 0;
				}
				if (posY == targetY) {
					velY = 0;
				}
				if (posX == targetX && posY == targetY) {
					resetWait();
				}
			}
		}
	}

	/**
	 * Follows target once it is over 30 px away on either axis, aiming at its top. Speed doubles
	 * beyond 100 px horizontally, and the new speed stays in moveSpeed.
	 */
	public final void approach(Mob target, int baseSpeed) {
		if (!isBusy()) {
			int dx = MathUtils.abs(posX - target.posX);
			int dy = MathUtils.abs(posY - target.posY);
			if (dx > 30 || dy > 30) {
				targetX = target.posX;
				targetY = target.posY - target.height;
				moveSpeed = dx > 100 ? baseSpeed << 1 : baseSpeed;
				setAnim(1);
				setVelocityToward(targetX - posX, targetY - posY, moveSpeed);
			}
		}
	}

	/**
	 * Idle bob: in state 0 the actor moves 1 px per tick, period ticks down, then period ticks up.
	 */
	public final void stepVertical(int period) {
		if (!isBusy()) {
			if (period < 0) {
				period = 1;
			}
			if (state == 0) {
				if (bobUp) {
					bobCounter++;
					if (bobCounter >= period) {
						bobCounter = 0;
						bobUp = false;
					}
					posY--;
					return;
				}
				bobCounter++;
				if (bobCounter >= period) {
					bobCounter = 0;
					bobUp = true;
				}
				posY++;
			}
		}
	}

	public byte kindId() {
		return 4;
	}

	/**
	 * The hop out of water is weaker in town (-7) than elsewhere (-9).
	 */
	public static byte computeHopVelocity() {
		return (byte) (GameCanvas.currentScreen == GameCanvas.SCENE_TOWN ? -7 : -9);
	}

	public final void updateOffsets() {
		offsetX = 0;
		heightOffset = 0;
		heightOffset = groundOffset;
		if (mounted) {
			heightOffset = groundOffset + mountSeatHeight;
		}
	}

	private void selectFrames(int dir) {
		if (!climbing) {
			if (dir == 0) {
				partOrder = partOrderRight;
				return;
			}
			partOrder = partOrderLeft;
			return;
		}
		partOrder = partOrderClimb;
	}

	/**
	 * Label line relative to posY: above the head by labelOffset plus 20, after the ground offset.
	 */
	private int bottomOffset() {
		return heightOffset - height - labelOffset - 20;
	}

	/**
	 * The bar shows only in the world, alive, with a faction or after a recent hit, and never for
	 * monsterType 2. Each colour pair is fill then background. Friendly bars (a monster with no
	 * faction, or the player's faction) take their colour from allyRank; others take it from
	 * faction.
	 */
	public final void drawHealthBar(Canvas2 g) {
		if (!BattleScreen2.hidden && visible && GameCanvas.currentScreen == GameCanvas.world && !dead && !appearing
				&& !isInvisible() && (faction != -1 || hpBarVisible) && monsterType != 2 && !ghostMode) {
			int barY = posY + bottomOffset() + GameCanvas.getDefaultIndex() - hpBarHeight + hpBarOffset;
			int barX = posX - 10 + offsetX;
			int[] colors = {-8329666, -15463396};
			boolean friendly = false;
			if (mobType != 0) {
				if (mobType == 1) {
					if (faction == -1) {
						friendly = true;
					} else if (Effects.player != null) {
						if (Effects.player.faction == faction) {
							friendly = true;
						} else {
							friendly = false;
						}
					}
				}
			} else {
				friendly = false;
			}
			if (!friendly) {
				if (faction == 8 || faction == 6) {
					colors = new int[]{-12953632, -15463396};
				} else if (faction == 7 || faction == 5) {
					colors = new int[]{-1685698, -15463396};
				} else if (faction == -1) {
					colors = new int[]{-8329666, -15463396};
				} else if (faction == 0) {
					colors = new int[]{-12698050, -855308};
				} else if (faction == 1) {
					colors = new int[]{-8329666, -15463396};
				} else if (faction == 2) {
					colors = new int[]{-6998324, -15463396};
				} else if (faction == 3) {
					colors = new int[]{-1546729, -15463396};
				} else if (faction == 4) {
					colors = new int[]{-2436002, -15463396};
				}
			} else {
				colors = new int[]{-16399358, -15463396};
				if (allyRank == 1) {
					colors = new int[]{-12002232, -15463396};
				} else if (allyRank == 2) {
					colors = new int[]{-10298782, -15463396};
				} else if (allyRank == 3) {
					colors = new int[]{-7675510, -15463396};
				} else if (allyRank == 4) {
					colors = new int[]{-4592711, -15463396};
				} else if (allyRank == 5) {
					colors = new int[]{-65794, -15463396};
				}
			}
			g.setColor(colors[1]);
			g.fillRect(barX, barY, 20, hpBarHeight);
			// Fill is hpShown·20/maxHp, kept within 5–20 and drawn 2 px narrower. Example: hpShown
			// 30 of 200 gives 3, raised to 5. maxHp 0 is raised to 1 to avoid dividing by zero.
			if (hpShown > 0) {
				if (maxHp <= 0) {
					maxHp = 1;
				}
				int filled;
				if ((filled = hpShown * 20 / maxHp) <= 5) {
					filled = 5;
				} else if (filled > 20) {
					filled = 20;
				}
				g.setColor(colors[0]);
				g.fillRect(barX + 1, barY + 1, filled - 2, hpBarHeight - 2);
			}
		}
	}

	/**
	 * 1 for the local player or anyone sharing the player's entry accountId, otherwise 0.
	 */
	private int nameKind() {
		int color = 0;
		if (local) {
			color = 1;
		}
		if (Effects.player != null && Effects.player.entry != null && entry != null
				&& Effects.player.entry.accountId == entry.accountId) {
			color = 1;
		}
		return color;
	}

	/**
	 * Colour by how far the actor's level is above the player's. Example: level 20 against 12 is a
	 * gap of 8, which gives 5; a gap of 3 or less, or any negative gap, gives 0.
	 */
	public final int relationKind() {
		int color = 0;
		if (Effects.player != null) {
			int levelGap;
			if ((levelGap = level - Effects.player.level) < 0) {
				color = 0;
			} else if (levelGap > 10) {
				color = 6;
			} else if (levelGap > 5) {
				color = 5;
			} else if (levelGap > 3) {
				color = 1;
			}
		}
		return color;
	}

	/**
	 * Draws the name and the icons above it for everything but monsters. Players and NPCs hide the
	 * name while a bubble shows or a cast is waiting.
	 */
	public final void drawName(Canvas2 g, int color) {
		if (!BattleScreen2.hidden && visible && !appearing && !ghostMode && !isInvisible() && mobType != 1) {
			String label = displayName;
			if (mobType == 0) {
				color = nameKind();
			} else if (mobType == 1) {
				color = relationKind();
			}
			Font nameFont = Hud.getFont(color, 2);
			boolean hasClanTitle = false;
			if (entry != null && entry.motion < 3) {
				hasClanTitle = true;
			}
			int nameY = posY + bottomOffset() - hpBarHeight - 1;
			if (hasTitle) {
				nameY -= 12;
			}
			if (nameOverlaps && mobType == 0) {
				nameY += hasClanTitle ? 20 : 10;
			}
			// Without a rank, ids below 100000000 outside town and arena show a faction icon:
			// factions 1–6 cycle three frames each, faction 0 a pip.
			if (rank < 0) {
				int iconY = nameY - 5 - (hasClanTitle ? 10 : 0);
				if (GameCanvas.currentScreen != GameCanvas.SCENE_TOWN && GameCanvas.currentScreen != GameCanvas.SCENE_ARENA
						&& mobId < 100000000) {
					if (faction != 0 && faction >= 0 && faction < 7) {
						Hud.hpBarSprite.draw(faction * 3 + GameCanvas.frameCounter / 4 % 3, posX, iconY, 0, 3, g);
					}
					if (faction == 0) {
						Hud.pipSprite.draw(0, posX, iconY - 3, 0, 3, g);
					}
				}
			}
			if (mobType != 0 && mobType != 2 && mobType != 1 && mobType != 7 || speechBubble == null && !waiting) {
				Font clanFont = Hud.getFont(color, 2);
				String prefix = "";
				if (entry != null) {
					prefix = new StringBuffer().append(entry.name).append(" ").toString();
					clanFont = Hud.getFont(entry.color, 2);
				}
				int blink = GameCanvas.frameCounter % 30 < 25 ? 0 : 1;
				// The rank icon is not drawn on the map, town or arena screens.
				if (rank >= 0) {
					int iconY;
					int drawY = (iconY = nameY - 10 - (hasClanTitle ? 10 : 0)) + blink;
					if (GameCanvas.currentScreen != GameCanvas.SCENE_MAP && GameCanvas.currentScreen != GameCanvas.SCENE_TOWN
							&& GameCanvas.currentScreen != GameCanvas.SCENE_ARENA) {
						g.drawImage(Hud.logoImage, posX, drawY, 3);
						if (rank <= 7) {
							Hud.ribbonSprite.draw(rank, posX, drawY, 0, 3, g);
						} else {
							Bitmap icon;
							if ((icon = Hud.loadImage("/interface/", new StringBuffer("iconnpc_").append(rank).toString())) != null
									&& icon.source != null) {
								g.drawImage(icon, posX, drawY, 3);
							}
						}
					}
				}
				// The quest marker sits above the name, or above the rank icon when there is one.
				if (questMarker > 0) {
					int markerY = nameY - 10 - (hasClanTitle ? 10 : 0);
					if (rank >= 0) {
						markerY = nameY - 30 - (hasClanTitle ? 10 : 0);
					}
					Hud.iconSprite.draw(questMarker, posX, markerY + blink, 0, 3, g);
				}
				if (mobType != 0 || !nameOverlaps) {
					if (mobType == 1) {
						if (Effects.player != null && Effects.selectedObject != null && mobId == Effects.selectedObject.mobId) {
							if (mobType == 1) {
								label = new StringBuffer().append(level).append(".").append(label).toString();
							}
							clanFont.drawText(g, prefix, label, nameFont, posX + offsetX, nameY, 2, Font.outlineFont);
							return;
						}
					} else {
						// Actors with an entry whose motion is under 3 get that rank's name on a
						// line above their own.
						if (hasClanTitle) {
							Hud.getFont(Hud.toSlot(entry.motion), 2).drawTextWith(g, ServerEntry.rankName(entry.motion), posX + offsetX,
									nameY - Hud.getFont(Hud.toSlot(entry.motion), 2).lineHeight(), 2, Hud.getFont(7, 2));
						}
						clanFont.drawText(g, prefix, label, nameFont, posX + offsetX, nameY, 2, Font.outlineFont);
					}
				}
			}
		}
	}

	/**
	 * Color 0 picks the colour automatically; the entry's name, when present, is drawn before the
	 * name in the entry's colour.
	 */
	public final void drawNameAt(Canvas2 g, int px, int py, int color) {
		if (color == 0) {
			if (mobType == 0) {
				color = nameKind();
			} else if (mobType == 1) {
				color = relationKind();
			}
		}
		Font nameFont = Hud.getFont(color, 2);
		Font clanFont = Hud.getFont(color, 2);
		String prefix = "";
		if (entry != null) {
			prefix = new StringBuffer().append(entry.name).append(" ").toString();
			clanFont = Hud.getFont(entry.color, 2);
		}
		clanFont.drawText(g, prefix, displayName, nameFont, px, py, 0, Font.outlineFont);
	}

	/**
	 * In view: back status layers, body, aura, name (skipped for nameColor -1), then front status
	 * layers.
	 */
	public final void drawSprite(Canvas2 g, int nameColor) {
		if (!Effects.isInView(posX - width / 2, posY - height, width, height) && !alwaysShown) {
			// Off screen: clan members get their name pinned to the screen edge
			if (Effects.player != null && Effects.player.entry != null && entry != null
					&& Effects.player.entry.accountId == entry.accountId) {
				if (!BattleScreen2.hidden && visible && !appearing && !ghostMode && !isInvisible() && mobType == 0
						&& !GameCanvas.tileMap.hidesNames) {
					String label = displayName;
					int color;
					Font nameFont = Hud.getFont(color = nameKind(), 2);
					int nameY = posY + bottomOffset() - hpBarHeight - 1;
					Font clanFont = Hud.getFont(color, 2);
					String prefix = "";
					if (entry != null) {
						prefix = new StringBuffer().append(entry.name).append(" ").toString();
						clanFont = Hud.getFont(entry.color, 2);
					}
					int anchor = 0;
					int edgeX = GameScreen2.camera.x;
					if (posX > Effects.player.posX) {
						anchor = 1;
						edgeX = GameScreen2.camera.x + Display.width;
					}
					int clampedY = nameY;
					if (nameY < GameScreen2.camera.y + 20) {
						clampedY = GameScreen2.camera.y + 20;
					}
					if (nameY > GameScreen2.camera.y + Display.height - 50) {
						clampedY = GameScreen2.camera.y + Display.height - 50;
					}
					clanFont.drawText(g, prefix, label, nameFont, edgeX, clampedY, anchor, Font.outlineFont);
					return;
				}
			}
		} else {
			renderStatusBack(g, posX, posY);
			// The feet line is raised 1 px here; drawPartSprites adds it back when not previewing.
			int feetY = posY + heightOffset - 1;
			drawPartSprites(g, posX + drawOffsetX, feetY, frame, facing, true, false);
			if (!ghostMode && visible && !isInvisible()) {
				try {
					if (auraSprite != null) {
						auraSprite.draw(auraFrame / 2 % auraSprite.frameCount, posX + offsetX, posY + heightOffset + 5, facing, 33, g);
					}
				} catch (Exception ignored) {
				}
			}
			if (nameColor != -1) {
				drawName(g, nameColor);
			}
			renderStatus(g, posX, posY);
		}
	}

	/**
	 * Only factions 0, 7 and 8 have an aura; the start frame is random so auras do not pulse
	 * together.
	 */
	public final void setFaction(byte value) {
		faction = value;
		if (faction == 0) {
			auraSprite = new Animation(175);
		} else if (faction == 7) {
			auraSprite = new Animation(173);
		} else if (faction == 8) {
			auraSprite = new Animation(174);
		} else {
			auraSprite = null;
		}
		auraFrame = MathUtils.nextInt(2);
	}

	/**
	 * Draws only head, hat and back (part types 0, 5, 4) in frame row 0, with no mirroring.
	 */
	public final void renderItems(Canvas2 g, int px, int py) {
		try {
			if (!ghostMode && visible && !isInvisible()) {
				selectFrames(0);
				for (int i = 0; i < partOrder.length; i++) {
					int partType;
					BodyPart part;
					if ((partType = partOrder[i]) != 2 && partType != 3 && partType != 1 && (part = getPart(partType)) != null) {
						int partX = px + partOffsets[0][partType][1] + part.frames[partOffsets[0][partType][0]].dx;
						CharData.draw(g, part.frames[partOffsets[0][partType][0]].imageId, partX,
								py + partOffsets[0][partType][2] + part.frames[partOffsets[0][partType][0]].dy, 0, 0);
						if (partType == 0) {
							drawSmallEffect(g, partX + 5, py + partOffsets[0][partType][2] + part.frames[partOffsets[0][partType][0]].dy + 5, 0);
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Draws the parts back to front for frame row frameRow. Facing left mirrors each x offset and
	 * shifts the anchor by 24. The mount is drawn before the body when it is higher on screen than
	 * the feet and after it otherwise; a mount being ridden is drawn after the body.
	 */
	private void drawPartSprites(Canvas2 g, int baseX, int baseY, int frameRow, int dir, boolean withMount, boolean preview) {
		try {
			if (ghostMode) {
				return;
			}
			if (!visible) {
				return;
			}
			if (isInvisible()) {
				return;
			}
			if (!preview) {
				baseY++;
			}
			// Mount drawn behind the body when it sits higher on screen
			if (mountY < baseY && withMount && !mounted) {
				drawMount(g, baseX, baseY, frameRow, dir, preview);
			}
			int flip;
			int anchorShift = (flip = dir == 2 ? 2 : 0) == 0 ? 0 : 24;
			selectFrames(flip);
			for (int i = 0; i < partOrder.length; i++) {
				int partType = partOrder[i];
				BodyPart part;
				if ((part = getPart(partType)) != null) {
					int partX = baseX + partOffsets[frameRow][partType][1] + part.frames[partOffsets[frameRow][partType][0]].dx;
					if (flip != 0) {
						partX = baseX - partOffsets[frameRow][partType][1] - part.frames[partOffsets[frameRow][partType][0]].dx;
					}
					int partY = baseY;
					if (withMount) {
						if (mounted) {
							partY = baseY + mountLegOffset;
						}
						// While riding in states 0, 1, 5 and 6 the weapon is left out of the body
						// pass and drawn later over the mount.
						if (!mounted || state != 0 && state != 1 && state != 5 && state != 6 || partType != 3) {
							CharData.draw(g, part.frames[partOffsets[frameRow][partType][0]].imageId, partX,
									partY + partOffsets[frameRow][partType][2] + part.frames[partOffsets[frameRow][partType][0]].dy,
									flip, anchorShift);
						}
					} else {
						CharData.draw(g, part.frames[partOffsets[frameRow][partType][0]].imageId, partX,
								baseY + partOffsets[frameRow][partType][2] + part.frames[partOffsets[frameRow][partType][0]].dy,
								flip, anchorShift);
					}
					if (partType == 0) {
						drawSmallEffect(g, partX + 5,
								partY + partOffsets[frameRow][partType][2] + part.frames[partOffsets[frameRow][partType][0]].dy + 5, flip);
					}
				}
			}
			if (mountY >= baseY && withMount && !mounted) {
				drawMount(g, baseX, baseY, frameRow, dir, preview);
			}
			if (!withMount) {
				return;
			}
			if (mounted) {
				drawMount(g, baseX, baseY, frameRow, dir, preview);
			}
			if (dead || climbing || ghostMode || !mounted || state != 0 && state != 1 && state != 5 && state != 6) {
				return;
			}
			// While riding, the weapon is drawn held in a hand over the mount
			BodyPart weapon = getPart(3);
			// Frame row 2 lifts the held weapon by 2 px.
			int lift = 1;
			if (frameRow == 2) {
				lift = -2;
			}
			if (weapon == null) {
				return;
			}
			int weaponX = baseX + partOffsets[frameRow][3][1] + weapon.frames[partOffsets[frameRow][3][0]].dx - 10;
			if (flip != 0) {
				weaponX = baseX - partOffsets[frameRow][3][1] - weapon.frames[partOffsets[frameRow][3][0]].dx + 10;
			}
			int seatY = baseY + mountLegOffset;
			CharData.draw(g, weapon.frames[partOffsets[frameRow][3][0]].imageId, weaponX,
					seatY + partOffsets[frameRow][3][2] + weapon.frames[partOffsets[frameRow][3][0]].dy + lift, flip, anchorShift);
			// The hand image loads on first use, and the hand is drawn from the next frame on.
			if (handImage == null) {
				handImage = Hud.loadImage("/misc/", "nam_tay");
				return;
			}
			int handX = weaponX + 8;
			int handY = seatY - 6;
			if (frameRow == 1) {
				handY = seatY - 5;
			} else if (frameRow == 2) {
				handX = weaponX + 6;
				handY = seatY - 9;
			}
			if (flip == 2) {
				handX = weaponX - 14;
				if (frameRow == 2) {
					handX = weaponX - 11;
				}
			}
			g.drawImage(handImage, handX, handY, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blink overlay over the head for head part 0 in states 0, 1, 5 and 6; -1 entries draw
	 * nothing. The sprite loads on first use.
	 */
	private void drawSmallEffect(Canvas2 g, int px, int py, int flip) {
		if (headPart == 0 && (state == 0 || state == 1 || state == 5 || state == 6) && blinkFrames[blinkIndex] != -1) {
			int shift = 0;
			if (flip != 0) {
				shift = -17;
			}
			if (chopSprite != null && chopSprite.image != null) {
				chopSprite.drawFrame(blinkFrames[blinkIndex], px + shift, py, flip, g);
				return;
			}
			chopSprite = Hud.loadSprite("/misc/", "m_chopmat", 2);
		}
	}

	/**
	 * Part type to part: 0 head, 1 body (costume first), 2 legs, 3 weapon, 4 back, 5 hat. A
	 * disguise hides all parts but the legs, which become part 161. The weapon hides while
	 * climbing in a costume, and specialOutfit swaps it for part 321.
	 */
	private BodyPart getPart(int partType) {
		if (CharData.parts == null) {
			return null;
		}
		BodyPart part = null;
		switch (partType) {
			case 0:
				if (!disguised && headPart >= 0) {
					part = CharData.parts[headPart];
				}
				break;
			case 1:
				if (!disguised) {
					if (costumePart == -1) {
						if (bodyPart >= 0) {
							part = CharData.parts[bodyPart];
						}
						break;
					}
					part = CharData.parts[costumePart];
				}
				break;
			case 2:
				if (!disguised) {
					if (legPart >= 0) {
						part = CharData.parts[legPart];
					}
					break;
				}
				part = CharData.parts[161];
				break;
			case 3:
				if (!disguised) {
					if (weaponPart >= 0 && showWeapon && (costumePart < 0 || !climbing)) {
						part = CharData.parts[weaponPart];
					}
					if (specialOutfit) {
						part = CharData.parts[321];
					}
				}
				break;
			case 4:
				if (showBack && !disguised && backPart >= 0) {
					part = CharData.parts[backPart];
				}
				break;
			case 5:
				if (hatPart >= 0 && !disguised) {
					part = CharData.parts[hatPart];
				}
				break;
			default:
				break;
		}
		return part;
	}

	public final void setParts(short head, short leg, short body, short weapon, short back, short hat) {
		headPart = head;
		legPart = leg;
		bodyPart = body;
		weaponPart = weapon;
		backPart = back;
		hatPart = hat;
	}

	/**
	 * Array order is head, body, leg, weapon, back, hat; negative entries keep the current part.
	 */
	public final void setPartsFrom(short[] parts) {
		try {
			if (parts[0] >= 0) {
				headPart = parts[0];
			}
			if (parts[2] >= 0) {
				legPart = parts[2];
			}
			if (parts[1] >= 0) {
				bodyPart = parts[1];
			}
			if (parts[3] >= 0) {
				weaponPart = parts[3];
			}
			if (parts[4] >= 0) {
				backPart = parts[4];
			}
			if (parts[5] < 0) {
				return;
			}
			hatPart = parts[5];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing to dead actors; a walk becomes idle.
	 */
	public void resetMove() {
		if (!dead) {
			velY = 0;
			velX = 0;
			targetX = posX;
			targetY = posY;
			if (state == 1) {
				setAnim(0);
			}
		}
	}

	/**
	 * Image id of the weapon frame that partOffsets gives for row 2, or -1 without a weapon.
	 */
	public final int getWeaponId() {
		BodyPart weapon;
		short imageId;
		if ((weapon = getPart(3)) != null) {
			imageId = weapon.frames[partOffsets[2][3][0]].imageId;
		} else {
			imageId = -1;
		}
		return imageId;
	}

	/**
	 * Kind 0 puffs once behind the actor (at its back side); kind 1 puffs on both sides on land,
	 * and once in water. Water uses a different effect at the feet, and dead actors in water make
	 * none. Each call uses up dustReady even when nothing spawns.
	 */
	public final void emitSplash(byte kind) {
		if (!scanning && visible && !ghostMode) {
			short effectId = 5;
			int spread = width / 2;
			int lift = 0;
			int tile;
			if ((tile = GameCanvas.tileMap.getTileAt(posX, posY)) == 3) {
				if (dead) {
					return;
				}
				effectId = Effect2.projectileSprite();
				spread = 0;
				lift = 5;
			}
			if (mounted) {
				lift -= mountSeatHeight;
			}
			if (dustReady) {
				dustTimer = 0;
				dustReady = false;
				if (mobType != 1) {
					if (kind == 0) {
						if (facing == 2) {
							Effects.addEffect(effectId, posX + spread, posY + heightOffset + lift, 0, 0);
							return;
						}
						if (facing == 0) {
							Effects.addEffect(effectId, posX - spread, posY + heightOffset + lift, 0, 2);
							return;
						}
					} else if (kind == 1) {
						if (facing == 2) {
							if (tile != 3) {
								Effects.addEffect(effectId, posX - spread, posY + heightOffset + lift, 0, 2);
								Effects.addEffect(effectId, posX + spread, posY + heightOffset + lift, 0, 0);
								return;
							}
							Effects.addEffect(effectId, posX - spread, posY + heightOffset + lift, 0, 0);
							return;
						}
						if (facing == 0) {
							if (tile != 3) {
								Effects.addEffect(effectId, posX - spread, posY + heightOffset + lift, 0, 2);
								Effects.addEffect(effectId, posX + spread, posY + heightOffset + lift, 0, 0);
								return;
							}
							Effects.addEffect(effectId, posX - spread, posY + heightOffset + lift, 0, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first actor in list order inside a square of tiles·tileSize around this one.
	 * excludedCategory -1 excludes no category; type 7 actors count only within Summon.hpMax
	 * horizontally.
	 */
	public final Mob findNearbyTarget(int tiles, byte excludedCategory) {
		int left = posX - tiles * TileMap.tileSize;
		int right = posX + tiles * TileMap.tileSize;
		int top = posY - tiles * TileMap.tileSize;
		int bottom = posY + tiles * TileMap.tileSize;
		int count = Effects.worldObjects.size();
		for (int i = 0; i < count; i++) {
			Mob other;
			if ((other = (Mob) Effects.worldObjects.get(i)) != null && other != this && !isSkipped(other) && !other.dead
					&& (excludedCategory == -1 || other.mobType != excludedCategory)
					&& (other.mobType != 7 || MathUtils.abs(posX - other.posX) <= Summon.hpMax) && other.posX > left
					&& other.posX < right && other.posY > top && other.posY < bottom) {
				return other;
			}
		}
		return null;
	}

	/**
	 * Facing cannot change while riding, dead or scripted.
	 */
	public final void setFacing(int dir) {
		if (!isRiding() && !dead && !isBusy()) {
			facing = dir;
		}
	}

	/**
	 * Turns viewer toward target unless it is attacking, acting, scripted or a ghost.
	 */
	public static void setLeader(Mob target, Mob viewer) {
		if (!viewer.attacking && !viewer.ghostMode && viewer.state != 2 && viewer.state != 9 && !viewer.isBusy()
				&& target != null && viewer != null) {
			if (viewer.posX > target.posX) {
				viewer.setFacing(2);
				return;
			}
			viewer.setFacing(0);
		}
	}

	public static void linkTarget(Mob first, Mob second) {
		if (!second.ghostMode && first != null && second != null) {
			if (second.posX > first.posX) {
				second.setFacing(2);
				first.setFacing(0);
				return;
			}
			second.setFacing(0);
			first.setFacing(2);
		}
	}

	/**
	 * Moves each axis separately: by step/divisor while far, by at least minStep when close, and
	 * snaps when within minStep. Example with divisor 2, step 10 and minStep 2: dx 30 moves 5, dx
	 * 8 moves 4, dx 3 moves 2, dx 2 snaps.
	 */
	public final void moveTowardsPoint(int destX, int destY, int divisor, int stepX, int stepY, int minStep) {
		int dx = destX - posX;
		int dy = destY - posY;
		if (dx < 0) {
			stepX = -stepX;
		}
		if (dy < 0) {
			stepY = -stepY;
		}
		if (MathUtils.abs(dx) > MathUtils.abs(stepX)) {
			posX += stepX / divisor;
		} else if (MathUtils.abs(dx) > MathUtils.abs(minStep)) {
			int step;
			if (MathUtils.abs(step = dx / divisor) < minStep) {
				step = dx < 0 ? -minStep : minStep;
			}
			posX += step;
		} else {
			velX = 0;
			posX = destX;
		}
		if (MathUtils.abs(dy) > MathUtils.abs(stepY)) {
			posY += stepY / divisor;
			return;
		}
		if (MathUtils.abs(dy) > MathUtils.abs(minStep)) {
			int step;
			if (MathUtils.abs(step = dy / divisor) < minStep) {
				step = dy < 0 ? -minStep : minStep;
			}
			posY += step;
			return;
		}
		velY = 0;
		posY = destY;
	}

	/**
	 * Returns false at once when the actor's box already overlaps the destination box. Otherwise
	 * it walks one step like moveTowardsPoint and returns true until it reaches the point.
	 */
	public final boolean tryMove(int destX, int destY, int destW, int destH, int stepX, int stepY, int minStep, int divisor,
			boolean snapToWall) {
		if (posX <= destX + destW && width + posX >= destX && posY <= destH + destY && height + posY >= destY) {
			velY = 0;
			velX = 0;
			return false;
		}
		// Moves destX back to the first empty tile found between the actor and the destination,
		// aligned to the tile edge, so the actor stops at the open spot.
		if (snapToWall) {
			int scanX = posX - width / 2;
			int limitX = destX + destW / 2;
			if (posX < destX) {
				setFacing(0);
				scanX = posX + width / 2;
				limitX = destX - destW / 2;
			} else {
				setFacing(2);
			}
			if (facing == 0) {
				int i = scanX;
				while (i < limitX) {
					if (GameCanvas.tileMap.getTileAt(i, posY) == 0) {
						destX = (i + width / 2) / TileMap.tileSize * TileMap.tileSize - width / 2;
						break;
					}
					i++;
				}
			} else {
				for (int i = scanX; i >= limitX; i--) {
					if (GameCanvas.tileMap.getTileAt(i, posY) == 0) {
						int column;
						destX = ((column = (i - width / 2) / TileMap.tileSize) == 0 ? column : column + 1) * TileMap.tileSize
								+ width / 2;
						break;
					}
				}
			}
		}
		int dx = destX - posX;
		int dy = destY - posY;
		if (dx < 0) {
			stepX = -stepX;
		}
		if (dy < 0) {
			stepY = -stepY;
		}
		setAnim(1);
		if (MathUtils.abs(dx) > MathUtils.abs(stepX)) {
			posX += stepX / divisor;
		} else if (MathUtils.abs(dx) > MathUtils.abs(minStep)) {
			int step;
			if (MathUtils.abs(step = dx / divisor) < minStep) {
				step = dx < 0 ? -minStep : minStep;
			}
			posX += step;
		} else {
			velX = 0;
			posX = destX;
		}
		if (MathUtils.abs(dy) > MathUtils.abs(stepY)) {
			posY += stepY / divisor;
		} else if (MathUtils.abs(dy) > MathUtils.abs(minStep)) {
			int step;
			if (MathUtils.abs(step = dy / divisor) < minStep) {
				step = dy < 0 ? -minStep : minStep;
			}
			posY += step;
		} else {
			velY = 0;
			posY = destY;
		}
		if (posX == destX && posY == destY) {
			velY = 0;
			velX = 0;
			return false;
		}
		return true;
	}

	/**
	 * The attack reach is attackSettings.duration, at least 15. Out of reach, the actor walks to
	 * one step short of the target. In reach it strikes every attackRate frames (0 is read as 1).
	 */
	public final void chaseAttack(Mob target, int attackRate, int maxDamage, boolean canKill) {
		if (!isBusy() && !target.disguised && !target.dead && !dead && !airborne && !climbing && !inWater && !attacking) {
			int reach;
			if ((reach = attackSettings.duration) <= 15) {
				reach = 15;
			}
			if (MathUtils.abs(posX - target.posX) > reach) {
				if (posX < target.posX) {
					targetX = target.posX - moveSpeed;
					chase();
					return;
				}
				targetX = target.posX + moveSpeed;
				chase();
				return;
			}
			velX = 0;
			velY = 0;
			if (attackRate == 0) {
				attackRate = 1;
			}
			if (GameCanvas.frameCounter % attackRate == 0) {
				attacking = true;
				ObjectList hits = new ObjectList((byte) 0);
				Hit hit = new Hit(target.mobId, target.mobType);
				// Damage is random between half of maxDamage and maxDamage. Without canKill the
				// target is left with at least 1 hp. Example: hp 30 and max 40 give 20–40 damage,
				// leaving 1. With canKill the target's death is queued at once.
				int damage = MathUtils.randomRange(maxDamage / 2, maxDamage);
				int remaining = target.hp - damage;
				if (canKill) {
					if (remaining <= 0) {
						remaining = 0;
						target.deathPending = true;
					}
				} else if (remaining <= 1) {
					remaining = 1;
				}
				hit.setDamage(damage, remaining);
				hits.add(hit);
				attackAction = new AnimationPlayer(attackSettings, this, hits);
				resetMove();
				setAnim(2);
			}
		}
	}

	/** Plays the attack the server sends (ActionEvents) on its hits, as chaseAttack starts its own. */
	public void applyAttack(AttackSettings settings, ObjectList hits) {
		attackAction = new AnimationPlayer(settings, this, hits);
		resetMove();
		setAnim(2);
	}

	/**
	 * Makes target look like source and stand where it does. The effects list is assigned, not
	 * copied, so both actors share it from then on.
	 */
	public static void attach(String name, Mob target, Mob source) {
		target.setAnim(0);
		target.posX = source.posX;
		target.posY = source.posY;
		target.setFacing(source.facing);
		target.displayName = name;
		target.setParts(source.headPart, source.legPart, source.bodyPart, source.weaponPart, source.backPart, source.hatPart);
		target.faction = source.faction;
		target.alignment = source.alignment;
		if (source.effects != null) {
			target.effects = source.effects;
		}
	}

	/**
	 * Reports hits under the parent skill id when parentId is set; does nothing offline.
	 */
	public static void dispatch(AttackSettings skill, ObjectList targets) {
		if (!ServerConnection.offline) {
			short skillId = skill.skillId;
			if (skill.parentId != -1) {
				skillId = skill.parentId;
			}
			MessageSender.getInstance().sendHits(skillId, targets);
		}
	}

	public void onCommand(Skill skill, ObjectList targets) {
	}

	/**
	 * Dead type 7 actors and invulnerable, untargetable or dying actors cannot be picked.
	 */
	public final boolean isBlockedAction() {
		if (mobType == 7 && dead) {
			return true;
		}
		if (!untargetable && !invulnerable && !deathPending) {
			return false;
		}
		return true;
	}

	public final void markHit() {
		hpBarShownTime = GameCanvas.frameTimeMillis;
		hpBarVisible = true;
	}

	/**
	 * A hit of effect lands (Effects.dispatchAction): hp drops to hpAfter behind the trail, the HP
	 * bar shows, and an actor left without hp dies once no effect still carries a hit on it.
	 */
	/** Puts the actor at (x, y) at once, as the travel board places its riders. */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void applyHit(BattleEffect effect, int damage, int hpAfter) {
		setTrail((byte) 0, hpAfter);
		markHit();
		if (hpAfter <= 0) {
			deathPending = true;
		}
	}

	/**
	 * Kind 0 sets hp and kind 1 sets mp, clamped at 0. The displayed bar then holds still 500 ms
	 * before easing.
	 */
	public final void setTrail(byte kind, int amount) {
		if (amount < 0) {
			amount = 0;
		}
		if (kind == 0) {
			hpTrailUntil = GameCanvas.frameTimeMillis + 500L;
			hp = amount;
		}
		if (kind == 1) {
			mpTrailUntil = GameCanvas.frameTimeMillis + 500L;
			mp = amount;
		}
	}

	/**
	 * Comma list passed to setParts in the order head, leg, body, weapon, back, hat. Empty entries
	 * become 0, and lists shorter than six are ignored.
	 */
	public void applyParts(String spec) {
		if (spec != null && !spec.equals("")) {
			String[] values;
			short[] parts = new short[(values = MathUtils.split(spec, ",", 0)).length];
			for (int i = 0; i < values.length; i++) {
				if (!values[i].equals("")) {
					parts[i] = Short.parseShort(values[i]);
				}
			}
			if (parts.length >= 6) {
				setParts(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
			}
		}
	}

	public final boolean isVehicle() {
		if (mobType != 3 && mobType != 4 && mobType != 5 && mobType != 6) {
			return false;
		}
		return true;
	}

	/**
	 * Action 0 lists this actor's quests: when more than one exists, the first one with state 2
	 * reached in the list runs at once, otherwise buttons are shown. A single quest runs directly.
	 * Action 1 runs the quest found by value, action 2 sends a grid cell, action 3 calls onOpen.
	 */
	public final void onRelease(int action, int value) {
		switch (action) {
			case 0: {
				ObjectList entries = collectMenuEntries();
				ObjectList items = new ObjectList((byte) 0);
				if (entries.size() > 1) {
					for (int i = 0; i < entries.size(); i++) {
						MenuEntry entry;
						if ((entry = (MenuEntry) entries.get(i)) != null) {
							int targetId = resolveTarget(entry);
							if (entry.state == 2) {
								GameCanvas.npcScreen.showState = false;
								GameCanvas.npcScreen.menuTarget = null;
								entry.activate(targetId);
								return;
							}
							// Each quest button is prefixed with a tag for its kind, or a repeat
							// tag for flagged entries.
							Button item = new Button(new StringBuffer()
									.append(entry.kind == 1 ? new StringBuffer("[").append(Ids.main).append("]").toString()
									: entry.kind == 2 ? new StringBuffer("[").append(Ids.npcShort).append("]").toString()
									: entry.kind == 0 ? new StringBuffer("[").append(Ids.npcShort).append("]").toString()
									: entry.isFlagged() ? new StringBuffer("[").append(Ids.repeat).append("]").toString()
									: entry.kind == 6 ? new StringBuffer("[").append(Ids.achievement).append("]").toString() : "")
									.append(" ").append(entry.title).toString(), 1, entry.questId, this);
							if (entry.entryId == targetId) {
								item.setImage(Hud.iconSprite, 1, entry.state + 1, 1, 2, 0, true);
							} else if (entry.state == 2 && entry.altId == targetId) {
								item.setImage(Hud.iconSprite, 1, 2, 1, 2, 0, true);
							}
							items.add(item);
						}
					}
					GameCanvas.overlayLayer.show(items, Ids.quest);
					return;
				}
				MenuEntry entry = null;
				if (entries.size() > 0) {
					entry = (MenuEntry) entries.first();
				}
				GameCanvas.npcScreen.showState = false;
				GameCanvas.npcScreen.menuTarget = null;
				if (entry != null) {
					entry.activate(resolveTarget(entry));
					return;
				}
				break;
			}
			case 1: {
				MenuEntry entry;
				if ((entry = MenuEntry.find(value)) != null) {
					entry.activate(resolveTarget(entry));
					return;
				}
				break;
			}
			case 2:
				MessageSender.getInstance().sendGridCell((short) netId, (byte) value, (byte) 0);
				GameCanvas.npcScreen.showState = false;
				return;
			case 3:
				onOpen();
				break;
			default:
				break;
		}
	}

	/**
	 * Quest ids of players are offset by the map's hazardCount unless the entry is cheap; other
	 * actors match by netId.
	 */
	private int resolveTarget(MenuEntry entry) {
		if (mobType == 0) {
			if (!entry.cheap) {
				return mobId - GameCanvas.tileMap.hazardCount;
			}
			return mobId;
		}
		return netId;
	}

	public void onOpen() {
	}

	/**
	 * Online only. Shows the menu options plus a quest button when there are any. Otherwise it
	 * says the greeting when no bubble is up, and with no greeting it sends a request to the
	 * server.
	 */
	public final void talk() {
		if (!ServerConnection.offline) {
			ObjectList items = new ObjectList((byte) 0);
			for (int i = 0; i < menuOptions.length; i++) {
				items.add(new Button(menuOptions[i], 2, i, this));
			}
			if (collectMenuEntries().size() > 0) {
				items.add(new Button(Ids.quest, 0, this));
			}
			if (items.size() > 0) {
				GameCanvas.overlayLayer.show(items, greeting);
				return;
			}
			if (greeting != null && !greeting.equals("")) {
				if (speechBubble == null) {
					speechText = greeting;
					return;
				}
			} else {
				MessageSender.getInstance().sendAmount((short) netId, mobId);
			}
		}
	}

	/**
	 * The player's action on this Mob while it is selected (a slot key, or a second tap on it): a
	 * player shows its menu and an NPC talks. Creature takes it as an attack, and so does the
	 * opponent the new character's hero fights on the stage (StageScreen).
	 */
	public void onSlotAction(int slot) {
		if (StageScreen.stageRunning) {
			Effects.player.castSlot(slot);
		} else if (mobType == 0) {
			openMenu();
		} else if (mobType == 2) {
			talk();
		}
	}

	/**
	 * Quest, shop help and social buttons. The social buttons appear only for ids below 100000000,
	 * and some depend on shops and entries on both sides.
	 */
	public final void openMenu() {
		Effects.player.resetAttack();
		ObjectList items = new ObjectList((byte) 0);
		if (collectMenuEntries().size() > 0) {
			items.add(new Button(Ids.quest, 0, this));
		}
		if (shopOpen) {
			items.add(GameCanvas.world.menuHelpButton);
		}
		if (mobId < 100000000) {
			items.add(GameCanvas.world.menuMailButton);
			if (!friend) {
				items.add(GameCanvas.world.menuChatButton);
			}
			items.add(GameCanvas.world.menuSettingsButton);
			if (!Effects.player.shopOpen && !shopOpen) {
				items.add(GameCanvas.world.menuSkillsButton);
			}
			if (Effects.player.entry != null && Effects.player.entry.motion <= 2 && entry == null) {
				items.add(GameCanvas.world.menuMapButton);
			}
			if (Effects.player.entry == null && entry != null) {
				items.add(GameCanvas.world.menuQuestButton);
			}
		}
		GameCanvas.overlayLayer.show(items, displayName);
	}

	public void onSkillEnd(Skill skill, ObjectList targets) {
	}

	/**
	 * Takes the next frame of the running action; -1 ends it, returning to idle with motion
	 * cleared.
	 */
	public void updateAction() {
		if (attackAction != null) {
			attacking = true;
			attackFrames = AnimationPlayer.frameTable[attackAction.effectType];
			int nextFrame;
			if ((nextFrame = attackAction.nextFrame()) == -1) {
				attackAction = null;
				setAnim(0);
				resetAttack();
				return;
			}
			frame = nextFrame;
		}
	}

	/**
	 * Actors within a square of ±range, leaving out vehicles, dead monsters and those still
	 * appearing, sorted nearest first with a selection sort.
	 */
	public final ObjectList collectTargets(int range) {
		int left = posX - range;
		int right = posX + range;
		int top = posY - range;
		int bottom = range + posY;
		int count = Effects.worldObjects.size();
		ObjectList result = new ObjectList((byte) 0);
		for (int i = 0; i < count; i++) {
			Mob other;
			if ((other = (Mob) Effects.worldObjects.get(i)) != null && other != this && !other.isVehicle()
					&& (other.mobType != 1 || !other.dead) && !other.appearing && other.posX >= left && other.posX <= right
					&& other.posY >= top && other.posY <= bottom) {
				result.add(other);
			}
		}
		int found;
		if ((found = result.size()) > 0) {
			// Selection sort by distance from this entity
			for (int i = 0; i < found - 1; i++) {
				int nearest = i;
				for (int k = i + 1; k < found; k++) {
					Mob candidate = (Mob) result.get(k);
					Mob best = (Mob) result.get(nearest);
					if (distance(candidate.posX, candidate.posY, posX, posY) < distance(best.posX, best.posY, posX, posY)) {
						nearest = k;
					}
				}
				if (nearest != i) {
					Object swap = result.get(nearest);
					result.set(result.get(i), nearest);
					result.set(swap, i);
				}
			}
		}
		return result;
	}

	/**
	 * Selects the next pickable actor within targetRange, searching from the current selection's
	 * index to the end and then wrapping from the start. The current selection itself is always
	 * skipped. Does nothing during an action.
	 */
	public final void cycleTarget() {
		if (state != 2) {
			int current = -1;
			if (Effects.selectedObject != null) {
				for (int i = 0; i < Effects.worldObjects.size(); i++) {
					if ((Mob) Effects.worldObjects.get(i) == Effects.selectedObject) {
						current = i;
						break;
					}
				}
			}
			if (current >= 0) {
				for (int i = current; i < Effects.worldObjects.size(); i++) {
					Mob other = (Mob) Effects.worldObjects.get(i);
					if (!isSkipped(other) && distance(other.posX, other.posY, posX, posY) < targetRange) {
						Effects.setSelectedObject(other);
						return;
					}
				}
			} else {
				current = Effects.worldObjects.size();
			}
			for (int i = 0; i < current; i++) {
				Mob other = (Mob) Effects.worldObjects.get(i);
				if (!isSkipped(other) && distance(other.posX, other.posY, posX, posY) < targetRange) {
					Effects.setSelectedObject(other);
					return;
				}
			}
		}
	}

	/**
	 * Rules in order: a peaceful attacker hits nothing. On a special-item map nothing is allowed;
	 * on a special map anything is, unless wearing a costume. Vehicles, type 7 and NPCs are never
	 * allowed. Monsters are allowed without a faction or with another faction. For players, a
	 * faction-less attacker hits only faction 0, faction 0 hits anyone, and two different
	 * non-negative factions can fight.
	 */
	public final boolean canTargetMob(Mob other) {
		if (other != null && other.state != 4) {
			if (peaceful) {
				return false;
			}
			if (GameCanvas.currentScreen == GameCanvas.world && tileMap != null) {
				if (tileMap.isSpecialItem()) {
					return false;
				}
				if (tileMap.isSpecialMap()) {
					if (costumePart >= 0) {
						return false;
					}
					return true;
				}
			}
			if (other.isVehicle()) {
				return false;
			}
			if (other.mobType == 7) {
				return false;
			}
			if (other.mobType == 2) {
				return false;
			}
			if (other.mobType == 1) {
				if (other.faction == -1) {
					return true;
				}
				if (other.faction != faction) {
					return true;
				}
				return false;
			}
			if (faction == -1) {
				if (other.faction == 0) {
					return true;
				}
				return false;
			}
			if (faction == 0) {
				return true;
			}
			if (faction >= 0 && other.faction >= 0 && other.faction != faction) {
				return true;
			}
			if (entry != null && other.entry != null) {
				int ownClanId = entry.accountId;
				int otherClanId = other.entry.accountId;
			}
			return false;
		}
		return false;
	}

	/**
	 * True means leave the actor out: the player, the current selection, dead, lying, vehicle,
	 * blocked or appearing actors, and monsters canTargetMob refuses.
	 */
	public final boolean isSkipped(Mob other) {
		if (other != Effects.player && (other.mobType != 1 || canTargetMob(other)) && other.state != 4 && !other.dead
				&& (Effects.selectedObject == null || other != Effects.selectedObject) && !other.isVehicle()
				&& !other.isBlockedAction() && !other.appearing) {
			return false;
		}
		return true;
	}

	/**
	 * Priority when several quests match: 3 (state 2) beats 1 (state 0), which beats 2 (state 1 or
	 * an altId match). The scan stops at 3.
	 */
	public final void updateFlagMenu() {
		questMarker = 0;
		if ((mobType != 0 || mobId >= 100000000) && mobType != 7) {
			for (int i = 0; i < Config.questList.size(); i++) {
				MenuEntry entry;
				if ((entry = (MenuEntry) Config.questList.get(i)) != null) {
					int targetId = resolveTarget(entry);
					if (entry.entryId == targetId) {
						if (questMarker == 0) {
							if (entry.state == 0) {
								questMarker = 1;
							}
							if (entry.state == 1) {
								questMarker = 2;
							}
							if (entry.state == 2) {
								questMarker = 3;
							}
						} else if (questMarker == 1) {
							if (entry.state == 2) {
								questMarker = 3;
							}
						} else if (questMarker == 2) {
							if (entry.state == 0) {
								questMarker = 1;
							}
							if (entry.state == 2) {
								questMarker = 3;
							}
						}
					} else if (entry.altId == targetId && questMarker == 0) {
						questMarker = 2;
					}
					if (questMarker == 3) {
						return;
					}
				}
			}
		}
	}

	private ObjectList collectMenuEntries() {
		ObjectList result = new ObjectList((byte) 0);
		for (int i = 0; i < Config.questList.size(); i++) {
			MenuEntry entry;
			if ((entry = (MenuEntry) Config.questList.get(i)) != null) {
				int targetId = resolveTarget(entry);
				if (entry.state != -1 && (entry.entryId == targetId || entry.altId == targetId)) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Clears scripted movement, effects and disguises and returns to idle. newHp -1 keeps hp and
	 * skips the entrance; any other value sets hp and maxHp and replays the entrance.
	 */
	public void reset(int newHp) {
		pendingRevive = false;
		waypoints.clear();
		effects.clear();
		specialOutfit = false;
		periodicHurt = false;
		disguised = false;
		lyingDown = false;
		following = false;
		controlled = false;
		followingPath = false;
		moveToPending = false;
		resetAttack();
		markHit();
		if (newHp != -1) {
			hp = newHp;
			maxHp = newHp;
		}
		reviveHp = 0;
		dead = false;
		setAnim(0);
		if (local) {
			GameCanvas.clearAllInput();
			BattleScreen2.pendingRefresh = true;
		}
		if (newHp != -1) {
			beginTransition((byte) -1);
		}
	}

	private void revive(int newHp) {
		reset(newHp);
	}

	public final boolean isRiding() {
		if (state != 12 && state != 13) {
			return false;
		}
		return true;
	}

	/**
	 * Changes state unless animLock is set (riding states always pass). Entering hurt records the
	 * state to return to, and the dead get state 4 instead. Players only enter hurt when grounded,
	 * not attacking and not already hurt. Any non-idle state of a player cancels its cast.
	 */
	public final void setAnim(int newState) {
		if (newState == 12 || newState == 13 || animLock == -1) {
			if ((newState == 12 || newState == 13) && !isRiding()) {
				velX = 0;
				velY = 0;
			}
			if (newState == 3) {
				frameIndex = 0;
				unfreeze();
				if (!dead) {
					returnState = state;
					if (returnState == 3) {
						returnState = 0;
					}
				} else {
					newState = 4;
					returnState = 4;
				}
				if (mobType == 0 ? !airborne && !attacking && state != newState : state != newState) {
					state = newState;
				}
			} else if (newState == 4) {
				// Airborne non-monsters fall first (state 6); animate sets state 4 once they land.
				if (airborne) {
					if (mobType != 1) {
						state = 6;
					} else {
						state = 4;
					}
				} else {
					state = 4;
				}
			} else {
				if (newState == 7) {
					climbing = true;
				}
				if (state != newState) {
					if (newState == 11 || newState == 8) {
						frameIndex = 0;
					}
					state = newState;
				}
			}
			if (mobType == 0 && newState != 0) {
				setHealer(false, 0, null);
			}
		}
	}

	public void unfreeze() {
		frozen = false;
	}

	/**
	 * Copies the effect onto this actor with power as its hit count. Past 10 effects the oldest is
	 * dropped first, so the list holds at most 11.
	 */
	public final void addSpell(BattleEffect source, int power, int unused) {
		BattleEffect copy;
		(copy = new BattleEffect(source.pauseTicks, source.targetEntity, this, (short) source.lifetime, source.partList, source.stepDx,
				source.stepDy)).setRemainingHits(power);
		if (effects.size() > 10) {
			effects.removeAt(0);
		}
		effects.add(copy);
	}

	public final void addEffect(Mob caster, ObjectList targets) {
		BattleEffect effect;
		(effect = new BattleEffect(50, caster, this, (short) -1, targets, -1, -1)).setRemainingHits(0);
		effects.add(effect);
	}

	/**
	 * Ends every effect whose pauseTicks equals skillId.
	 */
	public final void endEffects(int skillId) {
		for (int i = 0; i < effects.size(); i++) {
			BattleEffect effect;
			if (((BattleActor) (effect = (BattleEffect) effects.get(i))).pauseTicks == skillId) {
				effect.clearTarget();
			}
		}
	}

	/**
	 * Draws effects of zOrder 1, which paintEffects leaves out for the zOrder 0 pass.
	 */
	public final void paintShadow(Canvas2 g) {
		if (Effects.isInView(posX - width / 2, posY - height, width, height) || alwaysShown) {
			if (ghostMode) {
				return;
			}
			if (!visible) {
				return;
			}
			if (isInvisible()) {
				return;
			}
			for (int i = 0; i < effects.size(); i++) {
				BattleEffect effect;
				if ((effect = (BattleEffect) effects.get(i)) != null && effect.zOrder == 1) {
					effect.render(g);
				}
			}
		}
	}

	public final void paintEffects(Canvas2 g) {
		if (Effects.isInView(posX - width / 2, posY - height, width, height) || alwaysShown) {
			if (ghostMode) {
				return;
			}
			if (!visible) {
				return;
			}
			if (isInvisible()) {
				return;
			}
			for (int i = 0; i < effects.size(); i++) {
				BattleEffect effect;
				if ((effect = (BattleEffect) effects.get(i)) != null && effect.zOrder == 0) {
					effect.render(g);
				}
			}
		}
	}

	public final void setHidden(boolean value) {
		highlighted = value;
	}

	/**
	 * Starting needs a live caster, a positive duration and a live partner; both then share the
	 * same deadline. Anything else, or stopping, clears both waiting flags.
	 */
	public final void setHealer(boolean start, int duration, Mob partner) {
		if (start) {
			if (!dead && duration > 0 && partner != null && !partner.dead) {
				castPartner = partner;
				castPartner.castDuration = duration;
				castPartner.castEndTime = GameCanvas.frameTimeMillis + duration;
				castPartner.waiting = true;
				castDuration = duration;
				castEndTime = GameCanvas.frameTimeMillis + duration;
				waiting = true;
				return;
			}
			clearCasting(partner);
			return;
		}
		clearCasting(castPartner);
		castPartner = null;
	}

	private void clearCasting(Mob partner) {
		if (partner != null) {
			partner.waiting = false;
		}
		waiting = false;
	}

	public void onCastFinished(byte result) {
	}

	public final boolean isInvisible() {
		if (!local && disguised) {
			return true;
		}
		return false;
	}

	/**
	 * Bias, highest first: vehicles, the player, NPCs, type 7, ranked players, other players,
	 * monsterType 2 monsters, the rest.
	 */
	public final void updateSortKey() {
		if (isVehicle()) {
			sortKey = posY + 8;
			return;
		}
		if (this == Effects.player) {
			sortKey = posY + 7;
			return;
		}
		if (mobType == 2) {
			sortKey = posY + 6;
			return;
		}
		if (mobType == 7) {
			sortKey = posY + 5;
			return;
		}
		if (isVehicle()) {
			sortKey = posY + 4;
			return;
		}
		if (mobType == 0) {
			if (rank > 0) {
				sortKey = posY + 3;
				return;
			}
			sortKey = posY + 2;
			return;
		}
		if (monsterType == 2) {
			sortKey = posY + 1;
			return;
		}
		sortKey = posY;
	}

	/**
	 * Starts an entrance; types below -1 are ignored. -1 picks automatically: on-screen monsters
	 * (not monsterType 2) use 2 for flyers, 1 for swimmers, crawlers, floaters and mounted types,
	 * and 4 for template 32; everything else uses 0.
	 */
	public final void beginTransition(byte type) {
		if (type >= -1) {
			appearing = true;
			appearTicks = 0;
			if (type == -1) {
				appearType = 0;
				if (mobType == 1 && monsterType != 2 && (Effects.isInView(spawnX, spawnY, width, height) || alwaysShown)) {
					int chosen = 0;
					if (mobType == 1) {
						if (Flags.isFlyer(moveType)) {
							chosen = 2;
						}
						if (Flags.isSwimmer(moveType) || Flags.isCrawler(moveType) || Flags.isFloater(moveType)
								|| Flags.isMounted(moveType)) {
							chosen = 1;
						}
						switch (templateId) {
							case 32:
								chosen = 4;
								break;
							default:
								break;
						}
					}
					appearType = chosen;
				}
			} else {
				appearType = type;
			}
			if (appearType == 0) {
				if (mobType == 1) {
					posX = spawnX;
					posY = spawnY;
					return;
				}
			} else {
				if (appearType == 1) {
					riseHeight = 0;
					if (mobType == 1) {
						posX = spawnX;
						sinkDepth = height + MathUtils.nextInt(16);
						posY = spawnY;
						return;
					}
					spawnX = posX;
					spawnY = posY;
					return;
				}
				// Type 2 starts just above or just below the view, chosen at random. Monsters
				// start up to 50 px right of their spawn and fly to it; others start at a random
				// x.
				if (appearType == 2) {
					ignoreCollision = true;
					if (mobType == 1) {
						posX = spawnX + MathUtils.nextInt(50);
						posY = MathUtils.nextInt(5) % 2 == 0 ? GameScreen2.camera.y - 10 : GameScreen2.camera.y + Display.height + height + 10;
						targetX = spawnX;
						targetY = spawnY;
						return;
					}
					posX = MathUtils.randomRange(GameScreen2.camera.x, GameScreen2.camera.x + Display.width);
					posY = MathUtils.nextInt(5) % 2 == 0 ? GameScreen2.camera.y - 10 : GameScreen2.camera.y + Display.height + height + 10;
					targetX = posX;
					targetY = posY;
					return;
				}
				if (appearType == 3) {
					if (mobType == 1) {
						posX = spawnX;
						posY = GameScreen2.camera.y - 10;
						ignoreCollision = true;
						return;
					}
					spawnX = posX;
					spawnY = posY;
					posY = GameScreen2.camera.y - 10;
					return;
				}
				// Type 4 starts 20 px above the view over the spawn point, and the beam is drawn
				// at that x.
				if (appearType == 4) {
					if (mobType == 1) {
						posX = spawnX;
						posY = spawnY;
						posY = GameScreen2.camera.y - 20;
						ignoreCollision = true;
					} else {
						spawnX = posX;
						spawnY = posY;
						posX = spawnX;
						posY = GameScreen2.camera.y - 20;
					}
					beamX = posX;
				}
			}
		}
	}

	/**
	 * True when the actor should not take input: dead, in a shop, appearing, flying to a point, a
	 * ghost, a dialog is open, or not on the world screen.
	 */
	public final boolean isBlockingInput() {
		if (dead) {
			return true;
		}
		if (shopOpen) {
			return true;
		}
		if (appearing) {
			return true;
		}
		if (moveToPending) {
			return true;
		}
		if (ghostMode) {
			return true;
		}
		if (GameCanvas.dialogScreen != null) {
			return true;
		}
		if (GameCanvas.currentScreen != GameCanvas.world) {
			return true;
		}
		return false;
	}

	public final void rebuildHalos() {
		markers.clear();
		if (markerKind0Visible) {
			Particle marker;
			(marker = new Particle()).kind = 0;
			markers.add(marker);
		}
		if (markerKind1Visible) {
			Particle marker;
			(marker = new Particle()).kind = 1;
			markers.add(marker);
		}
		if (markerKind2Visible) {
			Particle marker;
			(marker = new Particle()).kind = 2;
			markers.add(marker);
		}
		if (markerKind3Visible) {
			Particle marker;
			(marker = new Particle()).kind = 3;
			markers.add(marker);
		}
	}

	/**
	 * Turns to a random side every 2–6 s.
	 */
	public final void randomWander() {
		if (GameCanvas.frameTimeMillis - nextTurnTime > 0L) {
			facing = MathUtils.nextInt(10) % 2 == 0 ? 0 : 2;
			nextTurnTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(2000, 6000);
		}
	}

	/**
	 * Mounting widens the body to 7 px and dismounting sets 5. A local dismount also holds off
	 * auto potions for 2 s.
	 */
	private void setMountMode(boolean value) {
		mounted = value;
		if (mounted) {
			mountActive = true;
			width = 7;
			return;
		}
		if (local) {
			Config.autoPotionCooldown = GameCanvas.frameTimeMillis + 2000L;
		}
		carrierAttached = false;
		width = 5;
	}

	private void setMounted(boolean value) {
		setMountMode(value);
	}

	/**
	 * Loads the sprite when the mount id changes. In the world, a mount called while the rider is
	 * on screen arrives by carrier; off screen or outside the world the rider mounts at once.
	 */
	public final void setMount(boolean enabled, int newMountId, int frameCount, byte[] heights) {
		hasMount = enabled;
		if (hasMount) {
			if (mountId != newMountId) {
				mountId = newMountId;
				mountFrameCount = frameCount;
				mountHeights = heights;
				mountSprite = Hud.loadSprite("/misc/", new StringBuffer("mount_").append(mountId).toString(), mountFrameCount);
			}
			if (GameCanvas.currentScreen == GameCanvas.world) {
				if (!mountActive) {
					int viewLeft = GameScreen2.camera.x;
					int viewRight = GameScreen2.camera.x + Display.width;
					mountY = posY + 1;
					if (Effects.isInView(posX - width / 2, posY - height, width, height)) {
						// The mount is carried in from the screen edge
						int leftTile = GameCanvas.tileMap.getTileAt(GameScreen2.camera.x, posY);
						int rightTile = GameCanvas.tileMap.getTileAt(GameScreen2.camera.x + Display.width, posY);
						// The carrier comes from the left edge unless the rider is past viewWidth,
						// or only the right edge is over water. It starts 80 px above the rider
						// but at least 30 px below the top of the view.
						mountX = viewLeft;
						mountFacing = 0;
						if (TileMap.isWaterType(leftTile) == TileMap.isWaterType(rightTile)) {
							if (posX > GameScreen2.camera.x + Display.viewWidth) {
								mountX = viewRight;
								mountFacing = 2;
							}
						} else if (!TileMap.isWaterType(leftTile) && TileMap.isWaterType(rightTile)) {
							mountX = viewRight;
							mountFacing = 2;
						}
						mountY = posY - 80;
						if (mountY < GameScreen2.camera.y + 30) {
							mountY = GameScreen2.camera.y + 30;
						}
						setMounted(false);
						mountArriving = true;
						carrierTimer = 0;
						carrierX = mountX;
						carrierY = mountY - mountHeights[0] - 10;
						carrierFacing = mountFacing;
						carrierVisible = true;
						carrierAttached = true;
					} else {
						mountX = posX;
						mountFacing = facing;
						setMounted(true);
						mountArriving = false;
						carrierVisible = false;
						carrierAttached = false;
					}
				}
			} else {
				mountX = posX;
				mountY = posY + 1;
				mountFacing = facing;
				setMounted(true);
				mountArriving = false;
				carrierVisible = false;
				carrierAttached = false;
			}
			mountSpeedX = 5;
			mountSpeedY = 10;
			mountActive = true;
			return;
		}
		setMounted(false);
	}

	/**
	 * The carrier flaps in bursts: after a wait of 5–10 ticks it plays each sprite frame for 3
	 * ticks, bobbing 0, 5 or 14 px. It moves at mountSpeedX and hides once past the view edge,
	 * which also retires a mount no longer wanted. When no mount is wanted it hooks the mount
	 * within 10 px.
	 */
	private void updateCarrier() {
		carrierTimer++;
		if (carrierDelay > 10) {
			carrierDelay = MathUtils.randomRange(5, 10);
		}
		if (carrierTimer >= carrierDelay) {
			boolean animating;
			if (ActionPacket.spriteMain != null && ActionPacket.spriteMain.image != null) {
				carrierTick++;
				if (carrierTick / 3 < ActionPacket.spriteMain.frameCount) {
					carrierFrame = carrierTick / 3 % ActionPacket.spriteMain.frameCount;
					carrierBob = carrierFrame == 0 ? 0 : carrierFrame == 1 ? 5 : 14;
					animating = true;
				} else {
					animating = false;
				}
			} else {
				animating = false;
			}
			if (!animating) {
				carrierDelay = MathUtils.randomRange(5, 10);
				carrierTick = 0;
				carrierTimer = 0;
			}
		} else {
			carrierFrame = 0;
			carrierBob = 0;
		}
		if (carrierFacing == 0) {
			carrierX += mountSpeedX;
			if (carrierX > GameScreen2.camera.x + Display.width) {
				carrierVisible = false;
				if (!hasMount) {
					mountActive = false;
				}
			}
		} else {
			carrierX -= mountSpeedX;
			if (carrierX < GameScreen2.camera.x) {
				carrierVisible = false;
				if (!hasMount) {
					mountActive = false;
				}
			}
		}
		if (!hasMount && MathUtils.abs(carrierX - mountX) < 10) {
			carrierAttached = true;
		}
	}

	/**
	 * Preview mode draws the mount frame that matches the frame row at the given point. Otherwise
	 * the mount is drawn at its own spot, or under the rider (leaning 2 px in action frames 3–6),
	 * with the rope and the carrier drawn behind it and the carrier's front drawn over it.
	 */
	private void drawMount(Canvas2 g, int baseX, int baseY, int frameRow, int dir, boolean preview) {
		if (!ghostMode && mountActive) {
			if (mountSprite != null) {
				if (preview) {
					if (frameRow == 0) {
						mountFrame = 0;
					}
					if (frameRow == 1) {
						mountFrame = 1;
					}
					if (frameRow == 2) {
						mountFrame = 2;
					}
					mountSprite.draw(mountFrame, baseX, baseY - mountSeatHeight, dir, 33, g);
					return;
				}
				int drawX = mountX;
				int drawY = mountY;
				if (mounted) {
					int lean = 0;
					if (frame == 3 || frame == 4 || frame == 5 || frame == 6) {
						lean = 2;
					}
					if (mountFacing == 0) {
						drawX = posX + lean;
					} else {
						drawX = posX - lean;
					}
					drawY = posY + 1;
				}
				if (dead) {
					if (mountFacing == 0) {
						drawX += 10;
					} else {
						drawX -= 10;
					}
				}
				boolean show = true;
				if (mountArriving && climbing) {
					show = false;
				}
				if (show) {
					if (carrierAttached) {
						int bob = 0;
						if (carrierFrame == 1) {
							bob = -2;
						} else if (carrierFrame == 2) {
							bob = -2;
						}
						drawY += bob;
					}
					if (carrierVisible) {
						if (carrierAttached) {
							g.setColor(-8041424);
							int ropeShift = -5;
							if (carrierFacing == 0) {
								ropeShift = 5;
							}
							g.fillRect(carrierX + ropeShift, carrierY - 8, 2, mountHeights[0] + 10);
						}
						if (ActionPacket.spriteMain != null && ActionPacket.spriteMain.image != null) {
							ActionPacket.spriteMain.draw(carrierFrame, carrierX, carrierY + carrierBob, carrierFacing, 33, g);
						} else {
							ActionPacket.spriteMain = Hud.loadSprite("/misc/", "m_thuxaphu", 3);
						}
					}
					// Mount frame from the rider's state: idle follows the body frame, walking
					// cycles the run frames, hurt and dead use the last two frames, and jumps and
					// actions map body frames to mount frames. Seven-frame mounts use their own
					// mapping.
					if (mounted) {
						if (state == 0) {
							if (frame == 0) {
								mountFrame = 0;
							}
							if (frame == 1) {
								mountFrame = 1;
							}
							if (frame == 2) {
								mountFrame = 2;
							}
						} else if (state == 1) {
							int[] frames = {1, 1, 1, 2, 2, 2, 3, 3, 3};
							if (mountFrameCount == 7) {
								frames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4};
							}
							mountFrame = frames[GameCanvas.frameCounter % frames.length];
						} else if (state != 5 && state != 6) {
							if (state != 2 && state != 9) {
								if (state == 3) {
									mountFrame = mountFrameCount - 2;
								} else if (state == 4) {
									mountFrame = mountFrameCount - 1;
								}
							} else if (mountFrameCount == 7) {
								if (frame == 3) {
									mountFrame = 1;
								}
								if (frame == 4) {
									mountFrame = 2;
								}
								if (frame == 5) {
									mountFrame = 3;
								}
								if (frame == 6) {
									mountFrame = 4;
								}
							} else {
								if (frame == 3) {
									mountFrame = 2;
								}
								if (frame == 4) {
									mountFrame = 3;
								}
								if (frame == 5) {
									mountFrame = 1;
								}
								if (frame == 6) {
									mountFrame = 0;
								}
							}
						} else if (mountFrameCount == 7) {
							if (state == 5) {
								mountFrame = 2;
							} else {
								mountFrame = 3;
							}
						} else {
							if (frame == 0) {
								mountFrame = 2;
							}
							if (frame == 2) {
								mountFrame = 3;
							}
						}
					} else if (dead) {
						mountFrame = mountFrameCount - 1;
					}
					mountBob = 4;
					if (frame == 2) {
						mountBob = 5;
					}
					// Seat and leg offsets come from mount heights. Example with heights
					// {12,12,15,14,15,10}: the tallest is 15, less 2 gives 13; a bob of 4 gives
					// seat -9, and frame 2 gives leg offset 13 − 15 = -2.
					int tallest = MathUtils.maxByte(mountHeights) - 2;
					mountSeatHeight = -tallest + mountBob;
					mountLegOffset = tallest - mountHeights[mountFrame];
					mountSprite.draw(mountFrame, drawX + drawOffsetX, drawY + mountSinkOffset, mountFacing, 33, g);
					if (carrierVisible) {
						if (ActionPacket.spriteFront != null && ActionPacket.spriteFront.image != null) {
							ActionPacket.spriteFront.draw(carrierFrame, carrierX, carrierY + carrierBob, carrierFacing, 33, g);
							return;
						}
						ActionPacket.spriteFront = Hud.loadSprite("/misc/", "m_thuxaphu_truoc", 1);
						return;
					}
				}
				return;
			}
			// A missing mount sprite is reloaded, and the mount draws from the next frame on.
			mountSprite = Hud.loadSprite("/misc/", new StringBuffer("mount_").append(mountId).toString(), mountFrameCount);
		}
	}

	public final void setLevel(short value) {
		badgeNumber = value;
	}

	/**
	 * One entry per type: a repeat refreshes its end time and amount instead of adding a second
	 * entry.
	 */
	public final void addStatus(short type, long endTime, int amount) {
		for (int i = 0; i < statusEffects.size(); i++) {
			StatusEffect status;
			if ((status = (StatusEffect) statusEffects.get(i)) != null && status.type == type) {
				status.endTime = endTime;
				status.amount = amount;
				return;
			}
		}
		StatusEffect status = new StatusEffect(type, endTime, amount);
		statusEffects.add(status);
	}

	/**
	 * Marks the entry dismissed; removal is left to the entry's own update and the removable flag.
	 */
	public final void clearStatus(short type) {
		for (int i = 0; i < statusEffects.size(); i++) {
			StatusEffect status;
			if ((status = (StatusEffect) statusEffects.get(i)) != null && status.type == type) {
				status.dismissed = 1;
				return;
			}
		}
	}

	public final void renderStatus(Canvas2 g, int px, int py) {
		for (int i = 0; i < statusEffects.size(); i++) {
			StatusEffect status;
			if ((status = (StatusEffect) statusEffects.get(i)) != null) {
				status.render(g, px, py, facing, mounted);
			}
		}
	}

	public final void renderStatusBack(Canvas2 g, int px, int py) {
		for (int i = 0; i < statusEffects.size(); i++) {
			StatusEffect status;
			if ((status = (StatusEffect) statusEffects.get(i)) != null) {
				status.renderBack(g, px, py, facing, mounted);
			}
		}
	}

	public static void cinitclone() {
		sharedList = new ObjectList((byte) 0);
		removedEntities = new ObjectList((byte) 0);
		addedEntities = new ObjectList((byte) 0);
		debugIds = false;
		partOffsets = new int[][][]{
				{{0, -7, -21}, {0, -10, -11}, {0, -6, -11}, {0, 4, -16}, {0, -6, -19}, {0, -9, -23}, {0, -19, -29}},
				{{0, -7, -20}, {1, -10, -10}, {1, -6, -10}, {0, 4, -15}, {0, -6, -18}, {0, -9, -22}, {0, -19, -29}},
				{{0, -7, -21}, {0, -10, -11}, {2, -8, -11}, {0, 4, -16}, {0, -6, -19}, {0, -9, -23}, {0, -19, -29}},
				{{1, -6, -20}, {0, -9, -10}, {3, -5, -10}, {1, -14, -13}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29}},
				{{1, -6, -20}, {0, -9, -10}, {3, -5, -10}, {2, 3, -29}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29}},
				{{1, -6, -20}, {0, -9, -10}, {4, -5, -10}, {3, 0, -15}, {0, -5, -18}, {0, -8, -22}, {0, -19, -29}},
				{{2, -5, -20}, {1, -8, -10}, {5, -7, -10}, {4, 7, -16}, {0, -4, -18}, {0, -7, -22}, {0, -19, -29}},
				{{3, -8, -20}, {0, -11, -10}, {6, -7, -10}, {0, 3, -16}, {0, -7, -18}, {0, -10, -22}, {0, -19, -29}},
				{{4, -6, -21}, {0, -9, -11}, {7, -6, -14}, {0, 8, -23}, {1, -4, -19}, {1, -8, -23}, {0, -19, -29}},
				{{5, -2, -11}, {0, -9, -7}, {8, -10, -6}, {5, -13, -13}, {0, -1, -8}, {0, -4, -12}, {0, -19, -29}},
				{{6, -7, -22}, {2, -5, -12}, {9, -7, -15}, {6, -7, -17}, {2, -6, -19}, {2, -9, -24}, {0, -19, -29}},
				{{6, -6, -22}, {3, -5, -12}, {10, -7, -14}, {6, -6, -17}, {2, -5, -19}, {2, -8, -24}, {0, -19, -29}}};
	}

	/**
	 * Drops the static lists, sprites and tables so they can be rebuilt by cinitclone.
	 */
	public static void clears() {
		sharedList = null;
		removedEntities = null;
		addedEntities = null;
		chopSprite = null;
		viewport = null;
		debugIds = false;
		partOffsets = null;
	}
}
