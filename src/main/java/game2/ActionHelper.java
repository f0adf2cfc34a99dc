/*
 * Runs one battle effect from creation to removal. The pauseTicks code selects every step. The
 * constructor places the action at the caster, or at a fixed point, plus an offset mirrored by
 * facing. It takes currentTarget from the hit list, then builds either a target-bound effect or,
 * when there is no target or no hits, a short fallback marked isFinished. Each advance call
 * increments tick, which starts at -1 so render draws nothing before the first step. clearTarget
 * settles hits through resolveHit and hurtTargets, then sets isWaiting and returns tick to -1. An
 * action flagged reviving is instead restarted at tick 0 once. The static helpers share
 * spreadOffsets and spreadCursor, which the static initializer builds through initTables.
 */
package game2;

import game2.main.Display;
import game2.main.GameMidlet;

/**
 * A battle action whose whole behaviour is chosen by its pauseTicks code. The constructor sets up
 * per-code state, advance moves it one tick, render draws it, and clearTarget resolves its hits
 * and ends it.
 */
public final class ActionHelper extends BattleActor
{
	/**
	 * Rows of three shorts built by initTables and released by clearTables. Row 0 is an empty
	 * array, so any lookup of an element in that row fails, unlike every other row.
	 */
	public static short[][] unitStats;
	/**
	 * Frame index to show for each particle age. spawnGuardian sets a four-entry sequence.
	 * spawnSwarm sets a 17-entry one that holds each of frames 0 to 3 for four ticks and then ends
	 * on 4. drawSwarm keeps showing the last entry once a particle outlives the sequence.
	 */
	private byte[] frameSequence = new byte[10];
	/**
	 * Ticks per animation frame; the constructor resets it to 1. Render and several update steps
	 * compute frame as tick / frameDivisor % frameCount. With frameDivisor 3 and a 6-frame sprite,
	 * for example, tick 10 shows frame 3.
	 */
	private int frameDivisor;
	/**
	 * Stays -1 until the ground-burst codes (21, 70, 72) scan down from the target for the first
	 * passable point. Render then fills from the camera top to this y, and the ground effects are
	 * placed on it.
	 */
	private int groundY = -1;
	/**
	 * Offset from the origin chosen by the first switch in the constructor. Several codes reuse it
	 * as a per-tick drift while tick is below startTick, and spawnWeb rewrites spawnOffsetX to
	 * plus or minus 10.
	 */
	private int spawnOffsetX, spawnOffsetY;
	/**
	 * Index into spreadOffsets, shared by every instance because it is static. hitAll resets it to
	 * 0 at the start of each call, so the first effect of any hit lands on the first offset.
	 */
	private static int spreadCursor;
	/**
	 * Five x,y offsets around the top of an enemy. initTables fills them, and hitAll cycles
	 * through them so that several on-hit effects do not overlap.
	 */
	private static int[][] spreadOffsets;
	/**
	 * Time on the GameCanvas.frameTimeMillis clock that ends the guardian's fade-out.
	 * updateGuardian keeps moving it 500 ms ahead while reviving, and compares against it once
	 * reviving is cleared.
	 */
	private long deadlineTime;
	/**
	 * Mob that spawnGuardian creates. It is moved, updated, hurt and drawn only through the
	 * guardian methods.
	 */
	private Mob companion;
	/**
	 * While true, clearTarget does not finish the action: it sets tick to 0 and clears this flag,
	 * so the next clearTarget really ends it. spawnGuardian, spawnOrbs, spawnSpinner and
	 * spawnChain set it. Those are exactly the four codes isMountedType accepts.
	 */
	private boolean reviving = false;

	/**
	 * Registers this class under id 59 and builds the shared tables before any instance exists.
	 * hitAll indexes spreadOffsets, so it depends on this having run.
	 */
	static
	{
		Static.regClass(59);
		initTables();
	}

	/**
	 * pauseCode -1 together with a null targetEntity leaves everything after the first flags
	 * unset. A nonzero targetX or targetY places the action at that point instead of at the
	 * caster. effectType becomes rotateCount, which spawnSwarm, spawnOrbs and spawnChain read as a
	 * width. The whole setup sits in a try whose catch discards any exception, so a failure
	 * partway leaves the fields as they were set up to that point.
	 */
	public ActionHelper(int pauseCode, int pauseTicks, int stallTicks,
			Mob targetEntity, Mob nearestTarget, ObjectList partList, int targetX, int targetY, int effectType)
	{
		isWaiting = false;
		pendingBroadcast = false;
		// isAttacking stays true for every action built here. resolveHit reads it to decide
		// whether to move the enemy's health trail and mark it hit.
		isAttacking = true;
		// Starts false. Only the spawn methods called further down can turn it on.
		reviving = false;
		try
		{
			this.pauseCode = pauseCode;
			this.pauseTicks = pauseTicks;
			this.targetEntity = targetEntity;
			this.partList = partList;
			// Without a pause code and without a caster there is no origin to build from, so the
			// action is left with only the flags above.
			if(this.pauseCode != -1 || this.targetEntity != null)
			{
				// Spawn offset relative to the caster, mirrored by its facing
				if(targetEntity != null) {
					// Facing 0 takes the first value of each pair below, and any other facing
					// takes the mirrored one. Code 4 with facing 0, for example, gives +10,-10,
					// and with facing 2 gives -15,-10.
					byte facing = (byte) targetEntity.facing;
					// Codes not listed keep both offsets at 0. Codes 18, 64, 65 and 139 set only
					// the vertical offset, so their horizontal offset stays 0.
					switch(this.pauseTicks) {
						case 0:
						case 2:
						case 62:
						case 63:
						case 83:
						case 84:
							spawnOffsetX = 0;
							spawnOffsetY = 0;
							break;
						case 1:
						case 7:
						case 52:
						case 53:
						case 54:
						case 55:
							spawnOffsetX = facing == 0 ? 7 : -8;
							spawnOffsetY = -7;
							break;
						case 3:
						case 14:
						case 73:
						case 74:
						case 75:
						case 76:
							spawnOffsetX = facing == 0 ? 5 : -5;
							spawnOffsetY = -7;
							break;
						case 4:
							spawnOffsetX = facing == 0 ? 10 : -15;
							spawnOffsetY = -10;
							break;
						case 5:
							spawnOffsetX = facing == 0 ? 16 : -17;
							spawnOffsetY = -7;
							break;
						case 6:
							spawnOffsetX = facing == 0 ? 20 : -20;
							spawnOffsetY = -7;
							break;
						case 8:
						case 56:
						case 57:
							spawnOffsetX = facing == 0 ? 8 : -9;
							spawnOffsetY = -8;
							break;
						case 9:
						case 58:
						case 59:
							spawnOffsetX = 0;
							spawnOffsetY = -7;
							break;
						case 10:
						case 60:
						case 61:
							spawnOffsetX = facing == 0 ? 8 : -9;
							spawnOffsetY = -6;
							break;
						case 11:
						case 85:
						case 86:
							spawnOffsetX = facing == 0 ? 20 : -20;
							spawnOffsetY = -10;
							break;
						case 12:
						case 89:
						case 90:
							spawnOffsetX = 0;
							spawnOffsetY = 4;
							break;
						case 18:
						case 64:
						case 65:
							spawnOffsetY = -6;
							break;
						case 19:
						case 66:
						case 67:
							spawnOffsetX = facing == 0 ? 9 : -9;
							spawnOffsetY = -10;
							break;
						case 24:
						case 25:
						case 26:
						case 27:
						case 101:
						case 102:
						case 103:
						case 104:
						case 141:
							spawnOffsetX = facing == 0 ? 5 : -5;
							spawnOffsetY = -5;
							break;
						case 28:
						case 29:
						case 30:
						case 31:
						case 32:
						case 33:
						case 37:
						case 39:
						case 44:
						case 45:
						case 113:
						case 114:
						case 117:
							spawnOffsetX = facing == 0 ? 10 : -10;
							spawnOffsetY = 5;
							break;
						case 34:
							spawnOffsetX = facing == 0 ? 25 : -25;
							spawnOffsetY = -30;
							break;
						case 35:
							spawnOffsetX = facing == 0 ? 40 : -40;
							spawnOffsetY = -20;
							break;
						case 46:
						case 47:
						case 116:
							spawnOffsetX = facing == 0 ? 7 : -7;
							spawnOffsetY = -7;
							break;
						case 50:
						case 118:
						case 136:
						case 137:
							spawnOffsetX = facing == 0 ? 10 : -10;
							spawnOffsetY = -5;
							break;
						case 87:
						case 88:
						case 93:
							spawnOffsetX = facing == 0 ? 9 : -9;
							spawnOffsetY = -5;
							break;
						case 111:
							spawnOffsetX = facing == 0 ? -15 : 15;
							spawnOffsetY = -15;
							break;
						case 115:
							spawnOffsetX = facing == 0 ? 20 : -20;
							spawnOffsetY = -5;
							break;
						case 139:
							spawnOffsetY = -25;
							break;
						default:
							break;
					}
				}
				// -1 means not started: render skips drawing and clearTarget's end state matches
				// it. The first advance brings tick to 0.
				tick = -1;
				frameDivisor = 1;
				// Cleared here; only spawnGuardian and code 100 set it to 1 later.
				speedBoost = 0;
				// A positive stallTicks is used by codes 8, 18, 19, 66 and 1001 as horizontal
				// reach in pixels. Zero or less makes them look up a skill rank instead.
				this.stallTicks = stallTicks;
				// A fixed point replaces the caster as the origin
				if(targetX != 0) {
					// An invisible Mob stands in for the caster as the origin, held in the
					// nearestTarget field. Only the local targetEntity is swapped to it; the
					// targetEntity field still holds the caster.
					this.nearestTarget = new Mob();
					this.nearestTarget.posX = targetX;
					this.nearestTarget.posY = targetY;
					targetEntity = this.nearestTarget;
					this.nearestTarget.visible = false;
				}
				// Caster at (100,200) with labelOffset -5 and code 1 facing 0, for example, gives
				// posX 107 and posY 200 - 5 - 7 = 188. A fixed point adds only the offset.
				if(targetX == 0) {
					posX = targetEntity.posX + spawnOffsetX;
				}
				else {
					posX = targetX + spawnOffsetX;
				}
				if(targetY == 0) {
					posY = targetEntity.posY + targetEntity.labelOffset + spawnOffsetY;
				}
				else {
					posY = targetY + spawnOffsetY;
				}
				// A negative or zero effectType becomes 0, so width-based spawns such as spawnOrbs
				// still get a count of at least one.
				if(effectType <= 0) {
					this.rotateCount = 0;
				}
				else {
					this.rotateCount = effectType;
				}
				startTick = 0;
				// counter divides displayed damage in resolveHit and is passed to Hit.apply. Codes
				// that strike several times raise it to 3 or 4.
				counter = 1;
				if(targetEntity != null) {
					// isHit is set only when the origin is the player and the battle screen is
					// current. clearTarget skips resolving hits while isHit is set, and
					// hurtTargets still runs.
					if(targetEntity == Effects.player) {
						if(GameCanvas.currentScreen == GameCanvas.battleScreen) {
							isHit = true;
						}
						else {
							isHit = false;
						}
					}
					else {
						isHit = false;
					}
				}
				// Without an explicit target, the first hit's mob becomes the target
				if(nearestTarget == null) {
					if(this.partList != null && this.partList.size() != 0) {
						for(int i = 0; i < this.partList.size(); i++) {
							Hit hit = (Hit) this.partList.get(i);
							Mob enemyTarget = Mob.findMob(hit.targetId, hit.targetType);
							if(enemyTarget != null && i == 0) {
								this.currentTarget = enemyTarget;
							}
						}
					}
				}
				else {
					this.currentTarget = nearestTarget;
				}

				// Determine facing and movement direction
				if(targetX == 0) {
					if(targetEntity != null) {
						facingDir = targetEntity.facing == 0 ? 2 : 0;
					}
				}
				else if(currentTarget != null) {
					facingDir = posX <= currentTarget.posX ? 2 : 0;
				}
				else if(targetEntity != null) {
					facingDir = targetEntity.facing == 0 ? 2 : 0;
				}
				turnDir = facingDir == 0 ? 2 : 0;
				// The target-bound setup needs both a target and a non-empty hit list. Anything
				// less takes the isFinished branch, where clearTarget resolves no damage.
				if(currentTarget != null && this.partList != null && this.partList.size() != 0)
				{
					isFinished = false;
					// Each case sets the sprites, timers and particles that the same code's branch
					// in advance and render expects.
					switch(this.pauseTicks) {
						case 0:
						case 2:
						case 62:
						case 63:
						case 83:
						case 84:
							// advance ends these codes once tick passes lifetime, so they last 7
							// steps.
							lifetime = 6;
							Effects.addEffect(150, currentTarget.posX, currentTarget.posY - currentTarget.height / 2 + currentTarget.labelOffset, 0, facingDir);
							break;
						case 1:
						case 52:
						case 53:
							// Code 53 gets a different rotateStep and sprite from 1 and 52.
							// advance passes rotateStep to stepToward as its last argument.
							if(this.pauseTicks == 53) {
								rotateStep = 23;
								bodySprite = new Animation(10);
							}
							else {
								rotateStep = 150;
								bodySprite = new Animation(7);
							}
							aimAt(15, currentTarget);
							// advance passes startTick to stepToward on every step.
							this.startTick = 4;
							break;
						case 3:
						case 73:
						case 74:
							// Homing missile: lifetime bounds how long chaseTarget runs. The
							// starting heading comes from the caster, and imageIndex is the sprite
							// frame for that heading.
							lifetime = 60;
							bodySprite = new Animation(19);
							tailSprite = new Animation(20);
							this.speed = 30;
							initHeading(false, this.targetEntity);
							this.imageIndex = frameForAngle(heading);
							break;
						case 4: {
							// fleeTicks holds the caster's weapon id, which render draws with
							// CharData. advance saves it at the start of each step and writes it
							// back at the end.
							fleeTicks = this.targetEntity.getWeaponId();
							tailSprite = new Animation(4);
							Hit hit = (Hit) this.partList.get(0);
							Mob firstTarget = Mob.findMob(hit.targetId, hit.targetType);
							// The first hit's mob is aimed at and becomes currentTarget, replacing
							// the one chosen above.
							aimAt(15, firstTarget);
							currentTarget = firstTarget;
							// spawnTicks steps through the cornerX or cornerY spin frames and
							// wraps. pathIndex 0 marks the outbound throw, and advance sets it to
							// 1 when the weapon splits.
							spawnTicks = 2;
							pathIndex = 0;
							break;
						}
						case 5:
							bodySprite = new Animation(16);
							tailSprite = new Animation(17);
							aimAt(15, currentTarget);
							this.startTick = 8;
							break;
						case 6: {
							lastTargetX = currentTarget.posX;
							lastTargetY = currentTarget.posY;
							// Angle and distance from the spawn point to the target. The end point
							// is spawn + cos/sin x distance / 1000, the same scale the other trig
							// results here use. planPath draws a path with 40 as its last
							// argument, and a hit effect is added at the end point.
							int angle = MathUtils.atan2(lastTargetX - posX, lastTargetY - posY);
							int distance = MathUtils.abs(Mob.distance(posX, posY, lastTargetX, lastTargetY));
							startX = posX + MathUtils.cos(angle) * distance / 1000;
							startY = posY + MathUtils.sin(angle) * distance / 1000;
							lifetime = 10;
							planPath(posX, posY, startX, startY, 40);
							Effects.addEffect(3, startX, startY, 0, facingDir);
							break;
						}
						case 7:
						case 54:
						case 55:
							// advance compares idleTicks with the hit count to decide whether the
							// projectile bounces on to another target.
							idleTicks = 0;
							if(this.pauseTicks == 55) {
								rotateStep = 23;
								bodySprite = new Animation(10);
							}
							else
							{
								// rotateStep serves here as the effect id that advance plays on
								// each arrival; a negative value would suppress it.
								rotateStep = 21;
								bodySprite = new Animation(47);
							}
							chaseTarget(15);
							this.startTick = 7;
							break;
						case 8:
						case 56:
						case 57:
							if(this.pauseTicks == 56) {
								this.bodySprite = new Animation(141);
							}
							else if(this.pauseTicks == 57) {
								this.bodySprite = new Animation(142);
							}
							else {
								this.bodySprite = new Animation(10);
							}
							// With no positive reach given, the reach is the max rank of the
							// caster class's skill at index 2 of skillIdTable, found among the
							// active skills.
							if(this.stallTicks <= 0) {
								this.stallTicks =
										Skill.findByGroup(Skill.skillIdTable[this.targetEntity.classId][2], Skill.activeSkills).getMaxRank();
							}
							// The aim point is the target's label height plus the spawn offset.
							// The rise over the reach is reach x tan(angle) / 1000, and it is
							// applied upward or downward to match the aim point's side of posY.
							// lastTargetX is the reach away from posX, to the left when turnDir is
							// 2.
							if(currentTarget != null) {
								int aimY = currentTarget.posY + currentTarget.labelOffset + this.spawnOffsetY;
								int rndAng =
										MathUtils.normalizeAngle(MathUtils.atan2(currentTarget.posX - posX, aimY - currentTarget.height / 2 - posY) % 360);
								int newY = MathUtils.abs(this.stallTicks * MathUtils.tan(rndAng) / 1000);
								if(currentTarget != null) {
									if(posY > aimY) {
										lastTargetY = posY - newY;
									}
									else if(posY < aimY) {
										lastTargetY = posY + newY;
									}
									else {
										lastTargetY = posY;
									}
								}
								lastTargetX = this.posX + (turnDir == 2 ? -this.stallTicks : this.stallTicks);
							}
							// A null target makes aimAt use the lastTargetX and lastTargetY values
							// just computed rather than a mob.
							aimAt(15, (Mob) null);
							this.startTick = 7;
							break;
						case 9:
						case 58:
						case 59:
							// Only a delay: advance dispatches a separate BattleEffect once tick
							// passes it.
							this.startTick = 5;
							break;
						case 10:
						case 60:
						case 61:
							bodySprite = new Animation(46);
							aimAt(15, currentTarget);
							Effects.addLinkedEffect(27, posX, posY, currentTarget, facingDir, 0);
							this.startTick = 16;
							break;
						case 11:
						case 85:
						case 86:
							// When the target's moveType flag is set, the strike runs at the
							// caster's height instead of the target's.
							if(!Flags.isSet(currentTarget.moveType)) {
								this.posY = currentTarget.posY + this.spawnOffsetY;
							}
							else {
								this.posY = this.targetEntity.posY + this.spawnOffsetY;
							}
							this.bodySprite = new Animation(43);
							// heading is plus or minus 1, so the three segments sit 10 px apart in
							// the facing direction. Each lives for offsetY = 2 x frameCount of its
							// own ticks.
							this.heading = this.facingDir == 2 ? 1 : -1;
							for(int i = 0; i < 3; i++) {
								Particle part = new Particle();
								part.x = posX + i * 10 * heading;
								part.y = posY;
								part.offsetY = 2 * bodySprite.frameCount;
								this.bodySegments.add(part);
							}
							// + binds tighter than <<, so three segments give (3 + 1) << 1 = 8 and
							// lifetime 13.
							this.lifetime = (this.bodySegments.size() + 1 << 1) + 5;
							break;
						case 12:
						case 89:
						case 90:
							this.lifetime = 10;
							break;
						case 13:
						case 91:
						case 92:
							this.lifetime = 30;
							// headFrame starts as the lifetime. Once the drop lands, advance
							// overwrites it with the landing tick.
							this.headFrame = this.lifetime;
							startTick = 10;
							bodySprite = new Animation(38);
							posX = currentTarget.posX;
							// The drop starts 35 px below the top of the camera, straight above
							// the target.
							posY = GameScreen2.camera.y + 35;
							lastTargetX = currentTarget.posX;
							// Landing height is the first solid tile below the target
							for(int i = 0; i < Display.screenHeight; i += TileMap.tileSize) {
								if(GameCanvas.tileMap.isPassableAt(currentTarget.posX, currentTarget.posY + i)) {
									lastTargetY = (currentTarget.posY + i) / TileMap.tileSize * TileMap.tileSize;
									break;
								}
							}
							this.setVelocityTo(7, lastTargetX, lastTargetY);
							break;
						case 14:
						case 75:
						case 76: {
							// Two homing particles, or three for code 75, each aimed at hit i
							// modulo the hit count, so targets are reused when there are fewer
							// hits. Each steers for offsetY = 60 of its own ticks. Code 76 gives
							// the first particle one sprite and the rest another.
							int count = 2;
							if(this.pauseTicks == 75) count = 3;
							tailSprite = new Animation(20);
							bodySprite = new Animation(19);
							flagSprite = new Animation(207);
							new Animation(208);
							for(int i = 0; i < count; i++) {
								Particle part = new Particle();
								part.x = posX + MathUtils.nextInt(15);
								part.y = posY + MathUtils.nextInt(15);
								part.delay = 30;
								part.offsetY = 60;
								BattleActor.setSegmentHeading(true, 0, part);
								part.phase = frameForAngle(part.moveAngle);
								part.targetMob = Hit.mobAt(this.partList, i % this.partList.size());
								part.animSprite = new Animation(19);
								if(this.pauseTicks == 76) {
									if(i == 0) {
										part.animSprite = new Animation(207);
									}
									else {
										part.animSprite = new Animation(208);
									}
								}
								bodySegments.add(part);
							}
							break;
						}
						case 15:
						case 77:
						case 78:
							// Code 77 overrides the sprite just set. headFrame indexes the hit
							// being struck, defaultImage counts strikes within one target, and
							// counter 3 divides shown damage into thirds.
							this.bodySprite = new Animation(45);
							if(this.pauseTicks == 77) this.bodySprite = new Animation(147);
							tailSprite = new Animation(39);
							lifetime = 100;
							startTick = 7;
							headFrame = 0;
							defaultImage = 0;
							counter = 3;
							posX = currentTarget.posX;
							// The start point is raised so the sprite sits above the target's top,
							// and the loop below lifts it further for any taller target in the
							// list.
							posY = currentTarget.posY + currentTarget.labelOffset - currentTarget.height - bodySprite.height;
							// Start above the highest of all targets
							for(int i = 0; i < this.partList.size(); i++) {
								Hit hit = (Hit) this.partList.get(i);
								Mob enemyTarget = Mob.findMob(hit.targetId, hit.targetType);
								int top = enemyTarget.posY + enemyTarget.labelOffset - enemyTarget.height - this.bodySprite.height;
								if(this.posY > top) {
									this.posY = top;
								}
							}
							Effects.addEffect(40, this.posX, this.posY, 0, this.facingDir);
							Effects.addEffect(128, this.currentTarget.posX, this.currentTarget.posY + currentTarget.labelOffset, 0, this.facingDir);
							// This flag keeps the strike loop in advance running until the last
							// hit is done.
							pendingBroadcast = true;
							break;
						case 16:
						case 79:
						case 80:
							lifetime = 5;
							break;
						case 17:
						case 81:
						case 82:
							bodySprite = new Animation(53);
							tailSprite = new Animation(54);
							this.startTick = 18;
							// The effect appears at tick 18 and ends between 15 and 20 ticks
							// later.
							lifetime = MathUtils.randomRange(15, 20) + this.startTick;
							break;
						case 18:
						case 64:
						case 65:
							// Dash: the end point is computed like code 8's and then raised by
							// half the target's height. Its x is measured from the target rather
							// than from the spawn point. The caster is hidden and moved onto the
							// target, and advance shows it again on contact or arrival.
							bodySprite = new Animation(40);
							if(this.stallTicks <= 0) {
								this.stallTicks =
										Skill.findByGroup(Skill.skillIdTable[this.targetEntity.classId][2], Skill.activeSkills).getMaxRank();
							}
							if(currentTarget != null) {
								int aimY = currentTarget.posY + currentTarget.labelOffset + this.spawnOffsetY;
								int rndAng =
										MathUtils.normalizeAngle(MathUtils.atan2(currentTarget.posX - this.posX, aimY - currentTarget.height / 2 - this.posY) % 360);
								int newY = MathUtils.abs(this.stallTicks * MathUtils.tan(rndAng) / 1000);
								if(currentTarget != null) {
									if(posY > aimY) {
										lastTargetY = posY - newY;
									}
									else if(posY < aimY) {
										lastTargetY = posY + newY;
									}
									else {
										lastTargetY = posY;
									}
								}
								lastTargetY -= currentTarget.height / 2;
								lastTargetX = currentTarget.posX + (turnDir == 2 ? -this.stallTicks : this.stallTicks);
							}
							aimAt(15, (Mob) null);
							this.startTick = 2;
							if(this.facingDir == 0) {
								this.startX = currentTarget.posX - currentTarget.width;
							}
							else {
								this.startX = currentTarget.posX + currentTarget.width + 5;
							}
							this.startX = currentTarget.posX;
							// The caster is moved onto the target
							this.startY = currentTarget.posY + currentTarget.labelOffset - 2;
							// For mobType 1 the stored spawnY is used as the target's foot height
							// instead of its current position.
							if(currentTarget.mobType == 1) {
								this.startY = currentTarget.spawnY - 2;
							}
							if(GameCanvas.tileMap.isPassableAt(this.startX, this.startY)) this.startX = currentTarget.posX;
							this.targetEntity.visible = false;
							Effects.addEffect(62, posX, posY - 6, 0, facingDir);
							this.targetEntity.posX = this.startX;
							this.targetEntity.posY = this.startY;
							break;
						case 19:
						case 67:
							// Three waves start at the spawn point and travel the reach, in the
							// positive direction when turnDir is 0. Wave 1 drifts up and wave 2
							// down, and they start 0, 5 and 11 ticks apart through rotateStep. The
							// fallback reach uses the skill at index 1.
							lifetime = 30;
							bodySprite = new Animation(145);
							if(this.stallTicks <= 0) {
								this.stallTicks =
										Skill.findByGroup(Skill.skillIdTable[this.targetEntity.classId][1], Skill.activeSkills).getMaxRank();
							}
							for(int i = 0; i < 3; i++) {
								Particle part = new Particle();
								part.x = posX;
								part.y = posY;
								part.targetX = part.x + (turnDir == 0 ? this.stallTicks : -this.stallTicks);
								part.targetY = part.y;
								part.lifetime = 15;
								setPathTo(part.lifetime, null, true, part);
								if(i == 1) {
									part.rotateStep = 5;
									part.vy = -1;
								}
								else if(i == 2) {
									part.rotateStep = 11;
									part.vy = 1;
								}
								else {
									part.rotateStep = 0;
								}
								part.facing = turnDir;
								part.moving = true;
								part.visible = true;
								part.startDelay = 0;
								bodySegments.add(part);
							}
							break;
						case 20:
						case 68:
						case 69:
							// Only a delay before advance dispatches its BattleEffect.
							this.startTick = 5;
							break;
						case 21:
						case 70:
						case 72:
							// Ground burst: the sprite rises from 50 px below the first passable
							// point under the target toward a point above it. Its speed starts at
							// 5 and grows by 2 each step. If the pixel scan finds nothing, groundY
							// stays -1 and the start is y 49.
							bodySprite = new Animation(41);
							lifetime = 40;
							startTick = 5;
							posX = currentTarget.posX;
							for(int i = 0; i < Display.screenHeight; i++) {
								if(GameCanvas.tileMap.isPassableAt(currentTarget.posX, currentTarget.posY + i)) {
									groundY = currentTarget.posY + i;
									break;
								}
							}
							posY = groundY + 50;
							lastTargetY = currentTarget.posY + currentTarget.labelOffset - currentTarget.height + bodySprite.height - 20;
							speed = 5;
							pendingBroadcast = true;
							break;
						case 22:
							this.lifetime = 21;
							Effects.addEffect(99, this.targetEntity.posX, this.targetEntity.posY, 0, this.facingDir);
							break;
						case 23:
							bodySprite = new Animation(72);
							tailSprite = new Animation(73);
							this.lifetime = 70;
							this.startTick = 10;
							break;
						case 24:
						case 25:
						case 26:
						case 27:
						case 141:
							// Homing like code 3, with the sprite picked per code; code 24 also
							// adds an effect at launch.
							lifetime = 60;
							if(this.pauseTicks == 24) {
								this.bodySprite = new Animation(85);
								Effects.addEffect(113, this.posX, this.posY, 0, this.facingDir);
							}
							else if(this.pauseTicks == 25) this.bodySprite = new Animation(86);
							else if(this.pauseTicks == 26) this.bodySprite = new Animation(87);
							else if(this.pauseTicks == 27) this.bodySprite = new Animation(88);
							else if(this.pauseTicks == 141) this.bodySprite = new Animation(184);
							this.speed = 30;
							initHeading(false, this.targetEntity);
							this.imageIndex = frameForAngle(heading);
							break;
						case 28:
						case 29:
						case 30:
						case 31:
						case 32:
						case 37:
						case 39:
						case 44:
						case 45:
						case 48:
						case 49:
						case 113:
						case 114:
						case 117:
							if(this.pauseTicks == 117) {
								bodySprite = new Animation(112);
							}
							else if(this.pauseTicks == 28) {
								this.bodySprite = new Animation(89);
							}
							else if(this.pauseTicks == 29) this.bodySprite = new Animation(90);
							else if(this.pauseTicks == 30) this.bodySprite = new Animation(91);
							else if(this.pauseTicks == 31) this.bodySprite = new Animation(92);
							else if(this.pauseTicks == 32) this.bodySprite = new Animation(93);
							else if(this.pauseTicks == 37) this.bodySprite = new Animation(97);
							else if(this.pauseTicks == 39) this.bodySprite = new Animation(99);
							else if(this.pauseTicks == 45) this.bodySprite = new Animation(94);
							else if(this.pauseTicks == 44) this.bodySprite = new Animation(104);
							else if(this.pauseTicks == 48) this.bodySprite = new Animation(109);
							else if(this.pauseTicks == 49) this.bodySprite = new Animation(115);
							else if(this.pauseTicks == 113) this.bodySprite = new Animation(118);
							else if(this.pauseTicks == 114) this.bodySprite = new Animation(119);
							// Three ticks per frame, so lifetime covers one full play of the
							// sprite: 8 frames give 24 ticks. headFrame and startTick are set, but
							// this code's branch in advance reads only lifetime.
							this.frameDivisor = 3;
							this.lifetime = this.bodySprite.frameCount * this.frameDivisor;
							this.headFrame = 150;
							this.startTick = this.lifetime;
							break;
						case 33:
							this.lifetime = 15;
							bodySprite = new Animation(93);
							tailSprite = new Animation(93);
							// heading is plus or minus 1 by turnDir. Both copies sit 10 px ahead,
							// at -10 and -3 px vertically.
							this.heading = this.turnDir == 2 ? 1 : -1;
							for(int i = 0; i < 2; i++) {
								Particle part = new Particle();
								if(i == 0) {
									part.x = posX + 10 * this.heading;
									part.y = posY - 10;
								}
								else {
									part.x = posX + 10 * this.heading;
									part.y = posY - 3;
								}
								part.offsetY = 2 * bodySprite.frameCount;
								bodySegments.add(part);
							}
							break;
						case 34:
							// The three particles start at the last arc point, on ring positions
							// 0, 4 and 7. advance walks them back along the arc while the ring
							// turns.
							this.counter = 3;
							this.lastTargetX = this.currentTarget.posX;
							this.lastTargetY = this.currentTarget.posY;
							this.bodySprite = new Animation(102);
							this.initArc(this.posX, this.posY, this.lastTargetX, this.lastTargetY);
							this.heading = this.turnDir == 2 ? -1 : 1;
							for(int i = 0; i < 3; i++) {
								Particle part = new Particle();
								part.age = i;
								part.index2 = this.arcXs.length - 1;
								this.initRing(20, this.arcXs[part.index2], this.arcYs[part.index2], 3);
								if(i == 1) {
									part.variant = 4;
								}
								else if(i == 2) {
									part.variant = 7;
								}
								else {
									part.variant = 0;
								}
								part.x = this.ringXs[part.variant];
								part.y = this.ringYs[part.variant];
								part.offsetY = this.speed * 3;
								this.bodySegments.add(part);
							}
							break;
						case 35:
							// The path is mirrored through the start point. Code 35 with facing 0
							// has offset (40,-20), so posX is already origin + 40: the action
							// starts at origin + 80, 40 px up, and ends back at the origin's x and
							// label height.
							this.setTarget(this.posX + this.spawnOffsetX, this.posY + this.spawnOffsetY,
									this.posX - this.spawnOffsetX, this.posY - this.spawnOffsetY);
							break;
						case 36:
						case 38:
							if(this.pauseTicks == 36) {
								this.bodySprite = new Animation(96);
							}
							else if(this.pauseTicks == 38) {
								this.bodySprite = new Animation(98);
							}
							// Two ticks per frame with four ticks per frame of lifetime, so the
							// sprite plays through twice before advance ends it.
							this.frameDivisor = 2;
							this.lifetime = this.bodySprite.frameCount << 2;
							break;
						case 40:
						case 41:
						case 42:
						case 43: {
							if(this.pauseTicks == 40) {
								this.bodySprite = new Animation(124);
							}
							else if(this.pauseTicks == 42) {
								this.bodySprite = new Animation(49);
							}
							else if(this.pauseTicks == 41) {
								this.bodySprite = new Animation(125);
							}
							else if(this.pauseTicks == 43) {
								this.bodySprite = new Animation(126);
							}
							this.lifetime = 30;
							this.startTick = this.bodySprite.frameCount;
							this.speed = 5;
							// Five particles spread 45 degrees apart
							int angle = 0;
							for(int i = 0; i < 5; i++) {
								Particle part = new Particle(this.posX * 1000, this.posY * 1000, angle);
								part.vx = MathUtils.cos(part.angle) * this.speed;
								part.vy = -(MathUtils.sin(part.angle) * this.speed);
								part.offsetY = this.lifetime;
								part.phase = 0;
								this.bodySegments.add(part);
								angle += 45;
							}
							break;
						}
						case 46:
						case 47:
							if(this.pauseTicks == 46) {
								this.bodySprite = new Animation(101);
								// headFrame here is the effect id that advance adds when the
								// missile finishes.
								this.headFrame = 23;
							}
							else if(this.pauseTicks == 47) {
								this.bodySprite = new Animation(103);
								this.headFrame = 118;
							}
							this.lifetime = 60;
							this.speed = 40;
							initHeading(false, this.targetEntity);
							this.imageIndex = 0;
							this.startTick = 1;
							// Four ticks per sprite frame. During the single startTick the missile
							// first drifts by the spawn offset.
							this.frameDivisor = 4;
							break;
						case 50:
						case 118:
						case 136:
						case 137:
							// The arc runs from the spawn point to the target. One particle starts
							// at its far end on a ring of radius 5, and headFrame is the effect id
							// shown on arrival.
							this.lastTargetX = this.currentTarget.posX;
							this.lastTargetY = this.currentTarget.posY;
							if(this.pauseTicks == 50) {
								this.bodySprite = new Animation(102);
								this.headFrame = 3;
							}
							else if(this.pauseTicks == 118) {
								this.bodySprite = new Animation(114);
								this.headFrame = 119;
							}
							else if(this.pauseTicks == 136) {
								this.bodySprite = new Animation(218);
								this.headFrame = 119;
							}
							else if(this.pauseTicks == 137) {
								this.bodySprite = new Animation(219);
								this.headFrame = 119;
							}
							this.initArc(this.posX, this.posY, this.lastTargetX, this.lastTargetY);
							this.heading = this.turnDir == 2 ? -1 : 1;
							for(int i = 0; i <= 0; i++) {
								Particle part = new Particle();
								part.age = 0;
								part.index2 = this.arcXs.length - 1;
								this.initRing(5, this.arcXs[part.index2], this.arcYs[part.index2], 3);
								part.variant = 0;
								part.x = this.ringXs[part.variant];
								part.y = this.ringYs[part.variant];
								part.offsetY = this.speed << 2;
								this.bodySegments.add(part);
							}
							break;
						case 51:
							this.startTick = 10;
							bodySprite = new Animation(169);
							this.headFrame = 2; // Line center
							this.speed = 15;
							// Five drops span the target, centred on index 2 with gaps of sprite
							// width plus jitter. Each starts above the camera top, staggered
							// upward the further it is from the centre. It is aimed at the first
							// passable tile under its column.
							for(int i = 0; i < 5; i++) {
								Particle part = new Particle();
								// Spots relative to center
								part.x = this.currentTarget.posX + (i - this.headFrame) * (bodySprite.width + MathUtils.nextInt(10));
								if(i < this.headFrame) {
									part.y = GameScreen2.camera.y + 10 + (i - headFrame) * (10 + MathUtils.nextInt(10));
								}
								else {
									part.y = GameScreen2.camera.y + 10 - (i - headFrame) * (10 + MathUtils.nextInt(10));
								}
								part.offsetY = 30;
								part.targetX = this.currentTarget.posX + (i - headFrame) * bodySprite.width;
								for(int j = 0; j < Display.screenHeight; j += TileMap.tileSize) {
									if(GameCanvas.tileMap.isPassableAt(part.x, this.currentTarget.posY + j)) {
										part.targetY = (this.currentTarget.posY + j) / TileMap.tileSize * TileMap.tileSize;
										break;
									}
								}
								part.vy = 10;
								part.visible = true;
								this.bodySegments.add(part);
							}
							// Reset so that advance can count landings in it.
							this.headFrame = 0;
							break;
						case 66:
							this.counter = 3;
							// Three segments shoot out by the reach, in the negative direction
							// when turnDir is 0, which is the opposite sign to code 19. Their ends
							// sit level, 20 px up and 20 px down. A 200-tick lifetime caps the
							// whole effect.
							this.lifetime = 200;
							bodySprite = new Animation(117);
							if(this.stallTicks <= 0) {
								this.stallTicks =
										Skill.findByGroup(Skill.skillIdTable[this.targetEntity.classId][1], Skill.activeSkills).getMaxRank();
							}
							for(int i = 0; i < 3; i++) {
								Particle part = new Particle();
								part.x = this.posX;
								part.y = this.posY;
								part.targetX = part.x + (this.turnDir == 0 ? -this.stallTicks : this.stallTicks);
								if(i == 1) {
									part.rotateStep = 5;
									part.targetY = part.y - 20;
								}
								else if(i == 2) {
									part.rotateStep = 11;
									part.targetY = part.y + 20;
								}
								else {
									part.rotateStep = 0;
									part.targetY = part.y;
								}
								part.lifetime = 14;
								setPathTo(part.lifetime, null, true, part);
								part.facing = this.turnDir;
								part.moving = true;
								part.visible = true;
								part.active = true;
								this.bodySegments.add(part);
							}
							break;
						case 87:
						case 88:
						case 93:
							lifetime = 7;
							Effects.addEffect(135, this.posX, this.posY, 0, this.facingDir);
							break;
						case 94:
							if(this.pauseTicks == 94) {
								bodySprite = new Animation(78);
								this.startTick = 4;
							}
							this.frameDivisor = 3;
							this.lifetime = this.bodySprite.frameCount * this.frameDivisor;
							this.headFrame = 150;
							break;
						case 95: {
							// One particle marks the target point. advance shakes the camera in
							// the last ten ticks and bursts at lifetime.
							lifetime = 100;
							Particle part = new Particle(this.currentTarget.posX, this.currentTarget.posY);
							this.bodySegments.add(part);
							Effects.addEffect(107, part.x, part.y, 0, this.facingDir);
							break;
						}
						case 96: {
							this.bodySprite = new Animation(50);
							this.lifetime = 50;
							Mob caster = this.targetEntity;
							// The bound is drawn again on every loop test, so the particle count
							// is not a single draw between 25 and 30.
							for(int i = 0; i < MathUtils.randomRange(25, 30); i++) {
								Particle part1 = new Particle();
								part1.x = caster.posX * 1000;
								part1.y = caster.posY * 1000;
								// Facing 0 picks angles 90 to 120 and other facings 240 to 270. vx
								// uses sin and vy cos, scaled by a speed of 10, on positions held
								// x1000.
								part1.angle = caster.facing == 0 ?
										MathUtils.randomRange(90, 120) : MathUtils.randomRange(240, 270);
								part1.lifetime = 10;
								part1.vx = MathUtils.sin(part1.angle) * part1.lifetime;
								part1.vy = MathUtils.cos(part1.angle) * part1.lifetime;
								part1.offsetY = MathUtils.randomRange(30, 50);
								this.bodySegments.add(part1);
							}
							break;
						}
						case 97:
							this.bodySprite = new Animation(78);
							lifetime = 10;
							break;
						case 98:
							Effects.addEffect(103, this.targetEntity.posX, this.targetEntity.posY, 0, this.facingDir);
							// Only an effect at the caster; the action finishes during
							// construction.
							this.clearTarget();
							break;
						case 100: {
							// Arc: stepDy starts at -turnRate x moveBudget = -24 and grows by
							// turnRate each step. rise = -4 x (1 + ... + 6) = -84 is the height
							// gained before falling.
							this.speedBoost = 1;
							this.turnRate = 4;
							this.moveBudget = 6;
							// Height gained by the arc before it starts falling
							int rise = 0;
							for(int step = 1; step <= this.moveBudget; step++) {
								rise -= step * this.turnRate;
							}
							this.bodySprite = new Animation(102);
							this.tailSprite = new Animation(102);
							this.flagSprite = new Animation(102);
							this.startX = this.posX * 1000;
							this.startY = this.posY;
							this.lastTargetX = this.currentTarget.posX;
							this.lastTargetY = this.currentTarget.posY + this.currentTarget.labelOffset;
							// For a target 30 px lower, remaining starts at -114. Adding 4, 8, 12
							// and so on reaches 0 or more at step 8, giving steps = 5 + 8 = 13. A
							// target more than 84 px higher keeps steps at 5.
							int remaining = rise - (this.lastTargetY - this.posY);
							int steps = this.moveBudget - 1;
							if(remaining < 0) {
								for(int step = 1; step < 60; step++) {
									remaining += step * turnRate;
									if(remaining >= 0) {
										steps += step;
										break;
									}
								}
							}
							this.stepDy = -(this.turnRate * this.moveBudget);
							// startX is held x1000, so the horizontal step is exact. The arc
							// reaches the target after lifetime = steps ticks.
							this.stepDx = (this.lastTargetX - this.posX) * 1000 / steps;
							this.lifetime = steps;
							break;
						}
						case 101:
						case 102:
						case 103:
						case 104:
							lifetime = 60;
							if(this.pauseTicks == 101) {
								this.bodySprite = new Animation(134);
							}
							else if(this.pauseTicks == 102) this.bodySprite = new Animation(135);
							else if(this.pauseTicks == 103) this.bodySprite = new Animation(136);
							else if(this.pauseTicks == 104) this.bodySprite = new Animation(137);
							this.speed = 30;
							initHeading(false, this.targetEntity);
							this.imageIndex = frameForAngle(heading);
							break;
						case 105:
						case 106:
							if(this.pauseTicks == 105) {
								this.bodySprite = new Animation(107);
							}
							else if(this.pauseTicks == 106) {
								this.bodySprite = new Animation(108);
							}
							// Three ticks per frame, one play. render draws a second, mirrored
							// copy one sprite width to the right.
							this.frameDivisor = 3;
							this.lifetime = this.bodySprite.frameCount * this.frameDivisor;
							break;
						case 107:
						case 108:
						case 109:
						case 110:
							if(this.pauseTicks == 107) {
								this.bodySprite = new Animation(24);
							}
							else if(this.pauseTicks == 108) {
								this.bodySprite = new Animation(124);
							}
							else if(this.pauseTicks == 109) {
								this.bodySprite = new Animation(125);
							}
							else if(this.pauseTicks == 110) {
								this.bodySprite = new Animation(126);
							}
							this.frameDivisor = 3;
							// Ten sparks thrown 2 to 4 px per tick in the facing direction with a
							// small upward push. They start 2 ticks apart through rotateStep = i x
							// 2.
							for(int i = 0; i < 10; i++) {
								Particle part1 = new Particle();
								part1.vx = MathUtils.randomRange(2, 4) * (this.turnDir == 2 ? -1 : 1);
								part1.vy = -MathUtils.nextInt(3);
								part1.x = this.posX;
								part1.y = this.posY;
								part1.rotateStep = MathUtils.nextInt(10);
								part1.rotateStep = i << 1;
								part1.offsetY = this.bodySprite.frameCount * this.frameDivisor;
								this.bodySegments.add(part1);
							}
							break;
						case 111:
							// Three particles, the first with a different sprite, start 0, 4 and 8
							// ticks apart. Their facing codes are 0/1 for a caster facing 0 and
							// 2/3 otherwise.
							this.counter = 3;
							this.frameDivisor = 3;
							for(int i = 0; i < this.counter; i++) {
								Particle part1 = new Particle();
								if(i == 0) {
									part1.animSprite = new Animation(94);
								}
								else part1.animSprite = new Animation(93);
								part1.x = this.posX;
								part1.y = this.posY;
								part1.offsetY = part1.animSprite.frameCount;
								if(this.targetEntity.facing == 0) {
									if(i == 1) {
										part1.facing = 1;
									}
									else {
										part1.facing = 0;
									}
								}
								else {
									if(i == 1) {
										part1.facing = 3;
									}
									else {
										part1.facing = 2;
									}
								}
								part1.startDelay = i << 2;
								this.bodySegments.add(part1);
							}
							break;
						case 112: {
							this.pendingBroadcast = false;
							this.frameDivisor = 3;
							this.counter = 4;
							this.bodySprite = new Animation(71);
							this.tailSprite = new Animation(70);
							// Pieces overlap by 11 px. The span runs to the right map edge when
							// facingDir is 2 and from posX to 0 otherwise. With map width 800,
							// posX 300, facingDir 2 and a 31 px sprite, step is 20, startX 500 and
							// count 25.
							int step = this.bodySprite.width - 11;
							// Beam length reaches to the edge of the map
							this.startX = this.facingDir == 2 ? GameCanvas.tileMap.pixelWidth - this.posX : this.posX;
							int count = this.startX / step;
							for(int i = 0; i < count; i++) {
								Particle part1 = new Particle();
								if(this.facingDir == 0) {
									part1.vx = -20;
									part1.x = this.posX + i * step;
								}
								else {
									part1.vx = 20;
									part1.x = this.posX - this.bodySprite.width - i * step;
								}
								part1.y = this.posY;
								part1.startDelay = 4;
								part1.offsetY = 16;
								part1.animSprite = this.bodySprite;
								this.bodySegments.add(part1);
							}
							break;
						}
						case 115:
							this.bodySprite = new Animation(127);
							rotateStep = 21;
							// Aimed at the target at speed 5; advance passes startTick 4 and
							// rotateStep to stepToward.
							aimAt(5, currentTarget);
							startTick = 4;
							break;
						case 116:
							this.lifetime = 60;
							this.bodySprite = new Animation(120);
							this.speed = 30;
							initHeading(false, this.targetEntity);
							this.imageIndex = 0;
							// The missile drifts by the spawn offset for 15 ticks before homing.
							this.startTick = 15;
							this.frameDivisor = 4;
							break;
						case 119:
							// The spawn methods from here on build their own state. The same
							// methods run in the no-target branch below.
							spawnGuardian();
							break;
						case 120:
							spawnSwarm();
							break;
						case 121:
							spawnFlock();
							break;
						case 122:
							spawnTurret();
							break;
						case 123:
							spawnVine();
							break;
						case 124:
							spawnBeam();
							break;
						case 125:
							spawnRam();
							break;
						case 126:
							this.bodySprite = new Animation(113);
							this.tailSprite = new Animation(73);
							this.headFrame = 118;
							this.lifetime = 60;
							this.speed = 65;
							initHeading(false, this.targetEntity);
							this.imageIndex = 0;
							this.startTick = 14;
							this.frameDivisor = 4;
							break;
						case 127:
							spawnOrbs();
							break;
						case 128:
							spawnSpinner();
							break;
						case 129:
							spawnRain();
							break;
						case 130:
							this.lifetime = 3;
							Effects.addEffect(3, this.currentTarget.posX, this.currentTarget.posY + this.currentTarget.labelOffset - this.currentTarget.height / 2 + this.currentTarget.labelOffset, 0, this.facingDir);
							break;
						case 131:
							// Without a caster there is nothing to fan out from, so the action
							// ends immediately.
							if(this.targetEntity == null) {
								this.clearTarget();
								break;
							}
							this.lifetime = 20;
							// Five sparks fan from the caster's middle: left, up-left, up,
							// up-right and right. The two diagonal ones start 2 px out. Sparks 0
							// and 4 show frame 1 and the rest frame 0. The first three face 0 and
							// the last two face 2.
							for(int i = 0; i < 5; i++) {
								Particle part = new Particle();
								part.x = this.targetEntity.posX;
								part.y = this.targetEntity.posY + this.targetEntity.labelOffset - this.targetEntity.height / 2;
								part.animSprite = new Animation(212);
								if(i != 0 && i != 4) {
									part.phase = 0;
								}
								else part.phase = 1;
								if(i < 3) part.facing = 0;
								else part.facing = 2;
								if(i == 0) {
									part.vx = -1;
									part.vy = 0;
								}
								else if(i == 1) {
									part.vx = -1;
									part.vy = -1;
									part.x = this.targetEntity.posX - 2;
									part.y = this.targetEntity.posY + this.targetEntity.labelOffset - this.targetEntity.height / 2 - 2;
								}
								else if(i == 2) {
									part.vx = 0;
									part.vy = -1;
								}
								else if(i == 3) {
									part.vx = 1;
									part.vy = -1;
									part.x = this.targetEntity.posX + 2;
									part.y = this.targetEntity.posY + this.targetEntity.labelOffset - this.targetEntity.height / 2 - 2;
								}
								else if(i == 4) {
									part.vx = 1;
									part.vy = 0;
								}
								this.bodySegments.add(part);
							}
							break;
						case 132:
							this.lifetime = 3;
							Effects.addEffect(83, this.currentTarget.posX, currentTarget.posY - this.currentTarget.height / 2, 0, this.facingDir);
							Effects.addEffect(150, this.currentTarget.posX, currentTarget.posY - this.currentTarget.height / 2, 0, this.facingDir);
							break;
						case 133:
							spawnPillar();
							break;
						case 134:
							this.frameDivisor = 3;
							this.lifetime = 6;
							this.bodySprite = new Animation(213);
							if(this.targetEntity != null) {
								// heading is reused as the draw orientation, 0 or 2 by the
								// caster's facing.
								this.heading = this.targetEntity.facing == 0 ? 0 : 2;
							}
							break;
						case 135:
							spawnChain();
							break;
						case 138:
							lifetime = 5;
							break;
						case 139:
							spawnWeb();
							break;
						case 140:
							this.lifetime = 3;
							Effects.addEffect(78, this.currentTarget.posX, currentTarget.posY - this.currentTarget.height / 2, 0, this.facingDir);
							Effects.addEffect(150, this.currentTarget.posX, currentTarget.posY - this.currentTarget.height / 2, 0, this.facingDir);
							break;
						case 142:
							spawnTotem();
							break;
						case 1001:
							// Like code 18, except the aim height ignores labelOffset. The landing
							// spot is one target width to the side unless that spot is passable,
							// and contact in advance ends the action at once.
							bodySprite = new Animation(211);
							if(this.stallTicks <= 0) {
								this.stallTicks =
										Skill.findByGroup(Skill.skillIdTable[this.targetEntity.classId][2], Skill.activeSkills).getMaxRank();
							}
							if(currentTarget != null) {
								int aimY = currentTarget.posY + spawnOffsetY;
								int rndAng =
										MathUtils.normalizeAngle(MathUtils.atan2(currentTarget.posX - posX, aimY - currentTarget.height / 2 - posY) % 360);
								int newY = MathUtils.abs(this.stallTicks * MathUtils.tan(rndAng) / 1000);
								if(currentTarget != null) {
									if(posY > aimY) {
										lastTargetY = posY - newY;
									}
									else if(posY < aimY) {
										lastTargetY = posY + newY;
									}
									else {
										lastTargetY = posY;
									}
								}
								lastTargetY -= currentTarget.height / 2;
								lastTargetX = currentTarget.posX + (turnDir == 2 ? -this.stallTicks : this.stallTicks);
							}
							aimAt(15, (Mob) null);
							this.startTick = 2;
							if(this.facingDir == 0) {
								startX = currentTarget.posX - currentTarget.width;
							}
							else {
								startX = currentTarget.posX + currentTarget.width + 5;
							}
							startY = currentTarget.posY - 2;
							if(currentTarget.mobType == 1) {
								startY = currentTarget.spawnY - 2;
							}
							if(GameCanvas.tileMap.isPassableAt(startX, startY)) startX = currentTarget.posX;
							this.targetEntity.visible = false;
							this.targetEntity.posX = startX;
							this.targetEntity.posY = startY;
							break;
						case 1002:
						case 1003:
							lifetime = 5;
							break;
						default:
							break;
					}
				}
				else {
					// With isFinished set, clearTarget skips both hit resolution and hurtTargets
					// for these fallbacks.
					this.isFinished = true;
					switch(this.pauseTicks) {
					case 0:
					case 4:
					case 11:
					case 13:
					case 83:
					case 84:
					case 85:
					case 86:
					case 87:
					case 88:
					case 91:
					case 92:
					case 93:
						// Codes with nothing to travel step 15 px forward and end at once.
						posX = turnDir == 0 ? posX + 15 : posX - 15;
						clearTarget();
						break;
					case 1:
					case 7:
					case 8:
					case 10:
					case 52:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
					case 60:
					case 61:
						// No target: the projectile falls to the ground
						bodySprite = new Animation(7);
						if(this.pauseTicks == 7 || this.pauseTicks == 54) {
							bodySprite = new Animation(47);
						}
						if(this.pauseTicks == 8 || this.pauseTicks == 53 || this.pauseTicks == 55) {
							bodySprite = new Animation(10);
						}
						if(this.pauseTicks == 10) {
							bodySprite = new Animation(46);
						}
						if(this.pauseTicks == 56) {
							this.bodySprite = new Animation(141);
						}
						if(this.pauseTicks == 57) {
							this.bodySprite = new Animation(142);
						}
						this.startTick = 4;
						// imageIndex is the flat frame for the flight direction. defaultImage is a
						// 45 degree frame, shown while falling and after landing.
						if(turnDir == 0) {
							imageIndex = frameForAngle(0);
							defaultImage = frameForAngle(45);
							velX = MathUtils.randomRange(2, 4);
						}
						else {
							imageIndex = frameForAngle(180);
							defaultImage = frameForAngle(130);
							velX = -MathUtils.randomRange(2, 4);
						}
						velY = -MathUtils.randomRange(3, 7);
						break;
					case 2:
					case 18:
					case 19:
					case 21:
					case 62:
					case 63:
					case 64:
					case 65:
					case 70:
					case 72:
						posX = turnDir == 0 ? posX + 15 : posX - 15;
						clearTarget();
						break;
					case 3:
					case 14:
					case 15:
					case 17:
					case 73:
					case 74:
					case 75:
					case 76:
					case 77:
					case 78:
					case 81:
					case 82:
						posX = turnDir == 0 ? posX + 15 : posX - 15;
						clearTarget();
						break;
					case 35:
						setTarget(posX + spawnOffsetX, posY + spawnOffsetY,
								posX - spawnOffsetX, posY - spawnOffsetY);
						break;
					case 119:
						spawnGuardian();
						break;
					case 120:
						spawnSwarm();
						break;
					case 121:
						spawnFlock();
						break;
					case 122:
						spawnTurret();
						break;
					case 123:
						spawnVine();
						break;
					case 124:
						spawnBeam();
						break;
					case 125:
						spawnRam();
						break;
					case 127:
						spawnOrbs();
						break;
					case 128:
						spawnSpinner();
						break;
					case 129:
						spawnRain();
						break;
					case 133:
						spawnPillar();
						break;
					case 135:
						spawnChain();
						break;
					case 138:
						lifetime = 5;
						break;
					case 139:
						spawnWeb();
						break;
					case 142:
						spawnTotem();
						break;
					default:
						break;
					}
				}
				// Drop actions whose owner or position is off screen
				if(!isSpecialType(this.pauseTicks)) {
					int visible = 1;
					if(targetEntity != null) {
						Mob owner = Effects.findObjectByIdAndType(targetEntity.mobId, targetEntity.mobType);
						if(owner != null) {
							// Actions owned by the player are not culled. Any other owner outside
							// the view and not alwaysShown makes the action end at once.
							if(Effects.player != null && owner != Effects.player) {
								if(!Effects.isInView(owner.posX - owner.width / 2, owner.posY - owner.height, owner.width, owner.height)
										&& !owner.alwaysShown) {
									visible = 0;
								}
							}
						}
					}
					if(targetX != 0) {
						if(targetY != 0) {
							// A fixed-point action is also dropped when a 20 x 20 box around its
							// position is out of view.
							if(!Effects.isInView(this.posX - 10, this.posY - 10, 20, 20)) {
								visible = 0;
							}
						}
					}
					if(visible == 0) {
						clearTarget();
					}
				}
			}
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Increments tick and runs the code's step. The branch depends on whether a target exists,
	 * matching the constructor. The final check ends any action whose caster has died once it
	 * passes 300 ticks, unless isFlagged is set.
	 */
	public final void advance()
	{
		tick++;
		if(currentTarget == null)
		{
			switch(this.pauseTicks)
			{
			case 1:
			case 7:
			case 8:
			case 10:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 60:
			case 61:
				// Fallback fall: before startTick the sprite stays flat. Airborne steps add 1 to
				// velY as gravity and record the tick in headFrame. Once the point is passable the
				// projectile rests, and it ends 41 ticks after its last airborne step.
				if(tick < this.startTick)
				{
					if(turnDir == 0)
					{
						imageIndex = frameForAngle(0);
					}
					else
					{
						imageIndex = frameForAngle(180);
					}
				}
				else if(GameCanvas.tileMap.isPassableAt(this.posX, this.posY))
				{
					imageIndex = defaultImage;
					velX = 0;
					velY = 0;
					if(tick - headFrame > 40)
					{
						clearTarget();
					}
				}
				else
				{
					headFrame = tick;
					if(velY > 0)
					{
						imageIndex = defaultImage;
					}
					velY++;
					this.posX += velX;
					this.posY += velY;
				}
				break;
			case 35:
				this.updateTarget();
				break;
			case 119:
				updateGuardian();
				break;
			case 120:
				updateSwarm();
				break;
			case 121:
				updateFlock();
				break;
			case 122:
				updateTurret();
				break;
			case 123:
				updateVine();
				break;
			case 124:
				updateBeam();
				break;
			case 125:
				updateRam();
				break;
			case 127:
				updateOrbs();
				break;
			case 128:
				updateSpinner();
				break;
			case 129:
				updateRain();
				break;
			case 133:
				updatePillar();
				break;
			case 135:
				updateChain();
				break;
			case 138:
				if(tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 139:
				updateWeb();
				break;
			case 142:
				updateTotem();
				break;
			default:
				break;
			}
		}
		else
		{
			switch(this.pauseTicks)
			{
			// Lifetime 6 means these end on the step where tick reaches 7.
			case 0:
			case 2:
			case 62:
			case 63:
			case 83:
			case 84:
				if(tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 1:
			case 52:
			case 53:
				stepToward(lastTargetX, lastTargetY, startTick, rotateStep);
				break;
			case 3:
			case 73:
			case 74:
				if(tick < lifetime)
				{
					// Steering runs only before lifetime. After that the missile is ended here
					// once no segments remain.
					chaseTarget(startTick);
					imageIndex = frameForAngle(heading);
				}
				if(bodySegments.size() == 0 && tick > lifetime)
				{
					Effects.addEffect(150, currentTarget.posX, posY, 0, facingDir);
					clearTarget();
				}
				// Adds a trail effect at the missile; the 4 is passed as the interval argument.
				emitPeriodic(16, posX, posY, 4, facingDir);
				break;
			case 4:
			{
				// fleeTicks is saved here and written back at the end of the step. Before
				// startTick the caster keeps showing its weapon.
				int image = fleeTicks;
				if(tick < startTick)
				{
					targetEntity.showWeapon = true;
					break;
				}
				targetEntity.showWeapon = false;
				// After the split, each copy flies to its own target and bursts on arrival.
				// Removing one copy ends this loop for the step, so the copies after it wait a
				// step.
				if(pathIndex != 0)
				{
					// Thrown copies fly to their targets
					for(int i = 0; i < bodySegments.size(); i++)
					{
						Particle part = (Particle) bodySegments.get(i);
						part.moveTo(part.targetX, part.targetY);
						if(part.x == part.targetX && part.y == part.targetY)
						{
							Effects.addEffect(0, part.x, part.y, 0, facingDir);
							bodySegments.removeAt(i);
							break;
						}
						// index2 wraps through the spin frames, which come from cornerX or cornerY
						// by the caster's facing.
						if(part.index2 > cornerX.length - 1)
						{
							part.index2 = 0;
						}
						byte frame;
						if(targetEntity.facing == 0)
						{
							frame = cornerX[part.index2];
						}
						else
						{
							frame = cornerY[part.index2];
						}
						part.weaponFrame = frame;
						part.offX = bodyOffsets[frame][0];
						part.offY = bodyOffsets[frame][1];
						part.variant = targetEntity.facing;
						part.phase = part.index2 / 2;
						part.index2++;
					}
					clampMove(lastTargetX, lastTargetY);
					// The weapon is back with the caster. It reappears there, and pendingBroadcast
					// marks the return.
					if(posX == lastTargetX && posY == lastTargetY && !targetEntity.showWeapon)
					{
						targetEntity.showWeapon = true;
						pendingBroadcast = true;
					}
				}
				else
				{
					clampMove(lastTargetX, lastTargetY);
					// On reaching the first target the weapon bursts and is aimed back at the
					// caster. One copy is made for each further hit, from index 1. A copy whose
					// mob is missing flies to a random height at the camera edge in the caster's
					// facing.
					if(posX == lastTargetX && posY == lastTargetY)
					{
						Effects.addEffect(0, posX, posY, 0, facingDir);
						aimAt(15, targetEntity);
						bodySegments.clear();
						for(int i = 1; i < partList.size(); i++)
						{
							Hit hit = (Hit) partList.get(i);
							Mob mob = Mob.findMob(hit.targetId, hit.targetType);
							Particle part = new Particle();
							part.x = posX;
							part.y = posY;
							Particle aimed;
							if(mob != null)
							{
								aimed = setPathTo(10, mob, false, part);
							}
							else
							{
								if(targetEntity.facing == 0)
								{
									part.targetX = GameScreen2.camera.x + Display.screenWidth;
								}
								else
								{
									part.targetX = GameScreen2.camera.x;
								}
								part.targetY = MathUtils.randomRange(GameScreen2.camera.y, GameScreen2.camera.y + Display.screenHeight);
								aimed = setPathTo(10, null, false, part);
							}
							bodySegments.add(aimed);
						}
						pathIndex = 1;
					}
				}
				// facingDir is reused here as the spin frame for the thrown weapon, with shiftX
				// and shiftY as that frame's weapon offset.
				if(spawnTicks > cornerX.length - 1)
				{
					spawnTicks = 0;
				}
				if(targetEntity.facing == 0)
				{
					facingDir = cornerX[spawnTicks];
				}
				else
				{
					facingDir = cornerY[spawnTicks];
				}
				shiftX = bodyOffsets[facingDir][0];
				shiftY = bodyOffsets[facingDir][1];
				sleepTicks = targetEntity.facing;
				fleeTicks = image;
				imageIndex = spawnTicks / 2;
				offsetX = -14;
				offsetY = -7;
				spawnTicks++;
				// Ends only after the weapon has returned and every copy has burst.
				if(pendingBroadcast && bodySegments.size() == 0)
				{
					clearTarget();
				}
				break;
			}
			case 5:
				stepToward(lastTargetX, lastTargetY, startTick, 2);
				emitPeriodic(15, posX, posY, 3, facingDir);
				break;
			case 6:
				if(tick >= lifetime)
				{
					clearTarget();
				}
				break;
			case 7:
			case 54:
			case 55:
				if(tick < startTick)
				{
					imageIndex = headFrame;
					break;
				}
				imageIndex = defaultImage;
				// Each axis snaps to the end point once it is closer than speed, so the projectile
				// cannot overshoot.
				if(MathUtils.abs(posX - lastTargetX) < speed)
				{
					posX = lastTargetX;
					velX = 0;
				}
				else
				{
					posX += velX;
				}
				if(MathUtils.abs(posY - lastTargetY) < speed)
				{
					posY = lastTargetY;
					velY = 0;
				}
				else
				{
					posY += velY;
				}
				if(posX == lastTargetX && posY == lastTargetY)
				{
					if(currentTarget != null && rotateStep >= 0)
					{
						// rotateStep holds the effect id chosen at setup, so codes 7/54 and 55
						// show different impacts.
						Effects.addEffect(rotateStep, currentTarget.posX, currentTarget.posY - currentTarget.height / 2, 0, 0);
					}
					// Bounce on to the next target in the chain
					if(idleTicks < partList.size())
					{
						chaseTarget(speed);
						break;
					}
					clearTarget();
				}
				break;
			case 8:
			case 56:
			case 57:
				// Pierce: from startTick on, every unfinished hit with damage is applied each step
				// along the way. The action ends where the line ends.
				stepToward(lastTargetX, lastTargetY, startTick, -1);
				if(tick >= startTick)
				{
					damageTargets((short) 23);
				}
				if(posX == lastTargetX && posY == lastTargetY)
				{
					Effects.addEffect(23, posX, posY, 0, 0);
					clearTarget();
				}
				break;
			case 9:
			case 58:
			case 59:
				if(tick > startTick)
				{
					// Hands over to a BattleEffect only while a stage is running. Setting
					// isWaiting hides the action without calling clearTarget, so no hits are
					// resolved here.
					if(StageScreen.stageRunning)
					{
						Effects.dispatchAction(new BattleEffect(9, targetEntity, currentTarget, (short) 50, partList, -1, -1), Effects.worldObjects);
					}
					isWaiting = true;
				}
				break;
			case 10:
			case 60:
			case 61:
				stepToward(lastTargetX, lastTargetY, startTick, 21);
				emitPeriodic(26, posX, posY, 1, facingDir);
				break;
			case 11:
			case 85:
			case 86:
				// Segments start in a chain: each one updates only after the one before it is
				// older than 2. From then on its age above 2 applies damage each step. The action
				// ends when the last segment reaches its offsetY.
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					if(i > 0)
					{
						if(((Particle) bodySegments.get(i - 1)).age > 2)
						{
							part.update();
							if(part.age > 2)
							{
								damageTargets((short) 150);
							}
							if(part.age == part.offsetY && i == bodySegments.size() - 1)
							{
								clearTarget();
							}
						}
					}
					else
					{
						part.update();
						// When the first segment finishes, every hit mob that still exists gets an
						// impact effect.
						if(part.age == part.offsetY)
						{
							for(int j = 0; j < partList.size(); j++)
							{
								Hit hit = (Hit) partList.get(j);
								Mob mob = Mob.findMob(hit.targetId, hit.targetType);
								if(mob != null)
								{
									Effects.addEffect(150, mob.posX, mob.posY + mob.labelOffset - mob.height / 2, 0, facingDir);
								}
							}
						}
					}
				}
				break;
			case 12:
			case 89:
			case 90:
				if(tick >= lifetime)
				{
					if(StageScreen.stageRunning)
					{
						Effects.dispatchAction(new BattleEffect(7, targetEntity, currentTarget, (short) 500, partList, -1, -1), Effects.worldObjects);
					}
					Effects.addEffect(31, posX, posY, 0, facingDir);
					clearTarget();
				}
				if(tick == 1)
				{
					Effects.addEffect(31, posX, posY, 0, facingDir);
				}
				break;
			case 13:
			case 91:
			case 92:
				// pendingBroadcast false means still falling. A flagged target is dragged down
				// with the drop. Landing shows dust unless effects are skipped, applies damage and
				// records the landing tick in headFrame.
				if(!pendingBroadcast)
				{
					if(tick > startTick)
					{
						stepToward(lastTargetX, lastTargetY, startTick, -1);
						if(Flags.isSet(currentTarget.moveType) && posY > currentTarget.posY)
						{
							currentTarget.posY = posY;
						}
						if(posX == lastTargetX && posY == lastTargetY)
						{
							pendingBroadcast = true;
							if(!GameMidlet.skipEffects)
							{
								Effects.addEffect(29, posX - 3, posY, 0, 0);
								Effects.addEffect(29, posX + 3, posY, 0, 0);
								Effects.addEffect(52, posX - 5, posY, 0, 0);
								Effects.addEffect(52, posX + 5, posY, 0, 0);
							}
							damageTargets((short) 0);
							headFrame = tick;
						}
					}
					break;
				}
				// Ends 60 ticks after landing, with fresh dust every ten frames during the first
				// 40.
				if(tick - headFrame >= 60)
				{
					clearTarget();
					break;
				}
				if(!GameMidlet.skipEffects && tick - headFrame < 40 && GameCanvas.frameCounter % 10 == 0)
				{
					Effects.addEffect(52, posX - 5, posY, 0, 0);
					Effects.addEffect(52, posX + 5, posY, 0, 0);
				}
				break;
			case 14:
			case 75:
			case 76:
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					part.age++;
					// A particle steers at its own mob until its age reaches offsetY. One step
					// later it is removed and that mob is hurt and hit. i-- keeps the loop on the
					// next particle.
					if(part.age < part.offsetY)
					{
						BattleActor.steerSegment(0, part.targetMob, part);
						part.phase = frameForAngle(part.moveAngle);
					}
					if(part.age > part.offsetY)
					{
						bodySegments.remove(part);
						i--;
						Effects.addEffect(150, part.targetMob.posX, part.y, 0, facingDir);
						part.targetMob.hurt(3);
						applyHit(Hit.find(partList, part.targetMob.mobId, part.targetMob.mobType));
					}
					// The last particle sets isHit, so clearTarget does not resolve the hits a
					// second time.
					if(bodySegments.size() == 0)
					{
						Effects.addEffect(150, part.targetMob.posX, part.y, 0, facingDir);
						isHit = true;
						clearTarget();
					}
					emitPeriodic(16, part.x, part.y, 4, facingDir);
				}
				break;
			case 15:
			case 77:
			case 78:
				// This code keeps no segments; only the strike path drawn through planPath
				// remains.
				if(bodySegments.size() != 0)
				{
					bodySegments.clear();
				}
				if(edgeSegments.size() != 0)
				{
					edgeSegments.clear();
				}
				// Strike each target in turn, three hits apiece
				if(tick > startTick && pendingBroadcast)
				{
					// headFrame picks the hit being struck. Every third frame defaultImage counts
					// a strike and applies the hit; with counter 3 each strike shows a third of
					// the damage. After three strikes the hit is finished, and after one more
					// count the loop moves to the next target. If the mob is missing, headFrame
					// does not advance and only lifetime ends the action.
					Hit hit = (Hit) partList.get(headFrame);
					Mob mob = Mob.findMob(hit.targetId, hit.targetType);
					if(mob != null)
					{
						if(!hit.finished)
						{
							int fromX = posX;
							int fromY = posY;
							int angle = MathUtils.atan2(mob.posX - fromX, mob.posY - fromY);
							int distance = MathUtils.abs(Mob.distance(fromX, fromY, mob.posX, mob.posY));
							startX = fromX + MathUtils.cos(angle) * distance / 1000;
							startY = fromY + MathUtils.sin(angle) * distance / 1000;
							planPath(fromX, fromY, startX, startY, 40);
							if(GameCanvas.frameCounter % 3 == 0)
							{
								defaultImage++;
								mob.hurt(3);
								applyHit(hit);
							}
							if(defaultImage == 1)
							{
								if(pauseTicks != 77)
								{
									Effects.addEffect(126, mob.posX, mob.posY + mob.labelOffset - 5, 0, 0);
								}
								else
								{
									Effects.addEffect(131, mob.posX, mob.posY + mob.labelOffset - 5, 0, 0);
								}
							}
							if(defaultImage == 3)
							{
								hit.finished = true;
							}
						}
						else
						{
							if(GameCanvas.frameCounter % 3 == 0)
							{
								defaultImage++;
							}
							if(defaultImage == 4)
							{
								headFrame++;
								defaultImage = 0;
								// After the last target, tick jumps to lifetime - 10 so the action
								// ends 11 steps later, and the strike loop stops.
								if(headFrame > partList.size() - 1)
								{
									tick = lifetime - 10;
									pendingBroadcast = false;
								}
							}
						}
					}
				}
				if(tick > lifetime)
				{
					// Code 78 ends without the closing effect.
					if(pauseTicks != 78)
					{
						Effects.addEffect(40, posX, posY, 0, facingDir);
					}
					clearTarget();
				}
				break;
			case 16:
			case 79:
			case 80:
				if(tick > lifetime)
				{
					// Dispatches its follow-up only while a stage is running, then ends.
					if(StageScreen.stageRunning)
					{
						Effects.dispatchAction(new BattleEffect(10, targetEntity, currentTarget, (short) 50, partList, -1, -1), Effects.worldObjects);
					}
					clearTarget();
				}
				break;
			case 17:
			case 81:
			case 82:
				if(tick > lifetime)
				{
					clearTarget();
				}
				// A single effect at the target when the delay is over.
				if(tick == startTick)
				{
					Effects.addEffect(47, currentTarget.posX, currentTarget.posY, 0, facingDir);
				}
				break;
			case 18:
			case 64:
			case 65:
				if(tick >= startTick)
				{
					stepToward(lastTargetX, lastTargetY, -1, -1);
					// The caster's hit is applied once, when a 20 x 20 box around the dash point
					// overlaps the target. Contact also shows the caster again and updates its
					// linked action.
					Hit hit = Hit.find(partList, currentTarget.mobId, currentTarget.mobType);
					if(!hit.finished && MathUtils.overlapsCentered(posX, posY, 20, 20,
							currentTarget.posX, currentTarget.posY, currentTarget.width, currentTarget.height))
					{
						if(pauseTicks == 64)
						{
							Effects.addEffect(124, currentTarget.posX, currentTarget.posY +
									currentTarget.labelOffset - currentTarget.height / 2, 0, 0);
						}
						if(targetEntity != null)
						{
							Effects.addEffect(60, targetEntity.posX, targetEntity.posY +
									targetEntity.labelOffset, 0, 0);
							targetEntity.visible = true;
							if(targetEntity.linkedAction != null)
							{
								targetEntity.linkedAction.update();
							}
						}
						currentTarget.hurt(3);
						if(hit != null) applyHit(hit);
					}
				}
				if(posX == lastTargetX && posY == lastTargetY)
				{
					// Arrival shows the caster again. A local caster's player animation is reset
					// to 0.
					if(targetEntity != null)
					{
						targetEntity.visible = true;
						if(targetEntity.local)
						{
							Effects.player.setAnim((byte) 0);
						}
					}
					Effects.addEffect(56, posX, posY, 0, 0);
					clearTarget();
				}
				break;
			case 19:
			case 67:
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					part.age++;
					// A segment waits rotateStep ticks. Its frame then advances every third frame
					// and stops at the last frame.
					if(part.age >= part.rotateStep)
					{
						if(GameCanvas.frameCounter % 3 == 0) part.startDelay++;
						if(part.startDelay >= bodySprite.frameCount) part.startDelay = bodySprite.frameCount - 1;
						// Wave 0 steps toward its end and applies damage on every step. The other
						// waves move by vx, snapping to targetX. Their vy grows from plus or minus
						// 1 to plus or minus 2 and then stops growing.
						if(i == 0)
						{
							stepSegment(part.targetX, part);
							damageTargets((short) 2);
						}
						else
						{
							if(part != null && part.age >= part.rotateStep)
							{
								if(MathUtils.abs(part.vx) > 0 && MathUtils.abs(part.x - part.targetX) >= MathUtils.abs(part.vx))
								{
									part.x += part.vx;
								}
								else
								{
									part.x = part.targetX;
									part.vx = 0;
								}
							}
							if(part.moving)
							{
								if(part.vy < 0)
								{
									part.vy--;
									if(MathUtils.abs(part.vy) > 2)
									{
										part.vy = -2;
										part.moving = false;
									}
								}
								else if(part.vy > 0)
								{
									part.vy++;
									if(MathUtils.abs(part.vy) > 2)
									{
										part.vy = 2;
										part.moving = false;
									}
								}
							}
							part.y += part.vy;
						}
						// A wave that reaches its end x bursts and is removed. The action ends
						// when all are gone or tick reaches lifetime.
						if(part.x == part.targetX)
						{
							part.vy = 0;
							Effects.addEffect(2, part.x, part.y, 0, 0);
							bodySegments.remove(part);
							i--;
						}
					}
				}
				if(bodySegments.size() != 0 && tick < lifetime)
				{
					break;
				}
				clearTarget();
				break;
			case 20:
			case 68:
			case 69:
				if(tick > startTick)
				{
					if(StageScreen.stageRunning)
					{
						Effects.dispatchAction(new BattleEffect(4, targetEntity, currentTarget, (short) 50, partList, -1, -1), Effects.worldObjects);
					}
					clearTarget();
				}
				break;
			case 21:
			case 70:
			case 72:
				// The speed grows each step, so the rise runs 7, 9, 11 px and so on. posY is
				// clamped at lastTargetY.
				speed += 2;
				if(posY > lastTargetY)
				{
					posY -= speed;
					if(posY < lastTargetY)
					{
						posY = lastTargetY;
					}
				}
				// While the burst stays at the top, damageTargets runs each step; it skips
				// finished hits.
				if(posY == lastTargetY)
				{
					damageTargets((short) 2);
				}
				if(tick == startTick)
				{
					// Dust at both sides and one effect in the middle, at ground level.
					Effects.addEffect(53, posX + 10, groundY, 0, facingDir);
					Effects.addEffect(53, posX - 10, groundY, 0, facingDir);
					Effects.addEffect(65, posX, groundY, 0, facingDir);
				}
				if(tick == lifetime - 5)
				{
					Effects.addEffect(65, posX, posY, 0, facingDir);
				}
				// Shake before vanishing
				if(tick > lifetime - 5)
				{
					posX += tick % 2 == 0 ? 2 : -2;
				}
				if(tick > lifetime)
				{
					clearTarget();
					Effects.addEffect(30, posX, posY, 0, facingDir);
				}
				break;
			case 22:
			case 97:
				if(tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 23:
				if(tick >= startTick)
				{
					// Every fourth tick from the end of the sprite's frames up to lifetime, a
					// particle is launched from the caster at angle 127 (x1000 positions). Its vy
					// is recomputed from the remaining lifetime, so it slows down as it goes.
					if(tick % 4 == 0 && tick >= bodySprite.frameCount && tick <= lifetime)
					{
						Mob caster = targetEntity;
						Particle part = new Particle();
						part.x = caster.posX * 1000;
						part.y = caster.posY * 1000;
						part.lifetime = 7;
						part.vx = MathUtils.sin(127) * part.lifetime;
						part.vy = MathUtils.cos(127) * part.lifetime;
						part.angle = 127;
						bodySegments.add(part);
					}
					if(bodySegments.size() != 0)
					{
						for(int i = 0; i < bodySegments.size(); i++)
						{
							Particle part = (Particle) bodySegments.get(i);
							part.update();
							part.lifetime--;
							part.vy = MathUtils.cos(part.angle) * part.lifetime;
							// A particle that meets a passable point bursts and is removed.
							if(GameCanvas.tileMap.isPassableAt(part.x / 1000, part.y / 1000))
							{
								Effects.addEffect(105, part.x / 1000, part.y / 1000, 0, turnDir);
								bodySegments.removeAt(i);
								i--;
							}
						}
						// The action hides once every launched particle has landed, without
						// calling clearTarget.
						if(bodySegments.size() == 0) isWaiting = true;
					}
				}
				break;
			case 24:
			case 25:
			case 26:
			case 27:
			case 141:
				if(tick < lifetime)
				{
					chaseTarget(startTick);
					imageIndex = frameForAngle(heading);
				}
				if(bodySegments.size() == 0 && tick > lifetime)
				{
					if(pauseTicks == 141)
					{
						Effects.addEffect(23, posX, posY, 0, facingDir);
					}
					else Effects.addEffect(150, currentTarget.posX, posY, 0, facingDir);
					clearTarget();
				}
				break;
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 36:
			case 37:
			case 38:
			case 39:
			case 44:
			case 45:
			case 48:
			case 49:
			case 94:
			case 113:
			case 114:
			case 117:
				// Ends when one full play of the sprite is over.
				if(tick >= lifetime)
				{
					clearTarget();
				}
				break;
			case 33:
				if(tick > 0)
				{
					for(int i = 0; i < bodySegments.size(); i++)
					{
						Particle part = (Particle) bodySegments.get(i);
						part.update();
						if(part.age == part.offsetY && i == bodySegments.size() - 1)
						{
							clearTarget();
						}
					}
				}
				break;
			case 34:
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					part.update();
					// Each step re-centres a radius-10 ring on the particle's arc point. The
					// particle moves one arc point back and one ring slot round, so it spirals
					// along the arc.
					this.initRing(10, this.arcXs[part.index2], this.arcYs[part.index2], 5);
					part.x = this.ringXs[part.variant];
					part.y = this.ringYs[part.variant];
					part.index2--;
					// Past the start of the arc the action ends with an effect at the target.
					if(part.index2 < 0)
					{
						part.index2 = 0;
						clearTarget();
						Effects.addEffect(150, this.currentTarget.posX, this.currentTarget.posY, 0, this.currentTarget.facing);
					}
					part.variant--;
					if(part.variant < 0)
					{
						part.variant = this.ringXs.length - 1;
					}
				}
				break;
			case 35:
				this.updateTarget();
				break;
			case 40:
			case 41:
			case 42:
			case 43:
				// Particles fly out while speed lasts, then play their burst animation
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					// The particles fly while speed is above 0. speed falls by 1 each step from 5,
					// so they move for 5 steps, their velocity rebuilt from the shrinking speed.
					// headFrame keeps the last moving tick.
					if(part.age >= startTick - 2 && speed != 0)
					{
						part.vx = MathUtils.cos(part.angle) * speed;
						part.vy = -(MathUtils.sin(part.angle) * speed);
					}
					if(speed != 0)
					{
						part.update();
						headFrame = tick;
					}
					else
					{
						// Once stopped, the burst animation plays at two ticks per frame. A
						// 6-frame sprite ends the action 12 ticks after the stop.
						part.phase = (tick - headFrame) / 2;
						part.vx = 0;
						part.vy = 0;
						if(part.phase >= bodySprite.frameCount) clearTarget();
					}
				}
				speed--;
				if(speed < 0) speed = 0;
				break;
			case 46:
			case 47:
				// The sprite is animated at frameDivisor ticks per frame; the drift and homing
				// below move it.
				imageIndex = tick / frameDivisor % bodySprite.frameCount;
				if(tick < startTick)
				{
					posX += spawnOffsetX;
					posY += spawnOffsetY;
				}
				else if(tick < lifetime)
				{
					chaseTarget(startTick);
				}
				if(bodySegments.size() == 0 && tick > lifetime)
				{
					// headFrame holds the effect id chosen at setup.
					Effects.addEffect(headFrame, currentTarget.posX, posY, 0, facingDir);
					clearTarget();
				}
				break;
			case 50:
			case 118:
			case 136:
			case 137:
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					part.update();
					// Like code 34, but on a radius-20 ring, and the particle moves along the arc
					// only on even ages, so at half the pace.
					this.initRing(20, this.arcXs[part.index2], this.arcYs[part.index2], 5);
					part.x = this.ringXs[part.variant];
					part.y = this.ringYs[part.variant];
					if(part.age % 2 == 0)
					{
						part.index2--;
					}
					if(part.index2 < 0)
					{
						part.index2 = 0;
						clearTarget();
						Effects.addEffect(headFrame, this.currentTarget.posX, this.currentTarget.posY, 0, this.currentTarget.facing);
					}
					if(part.age % 2 == 0)
					{
						part.variant--;
					}
					if(part.variant < 0)
					{
						part.variant = this.ringXs.length - 1;
					}
				}
				break;
			case 51:
				if(tick > startTick)
				{
					for(int i = 0; i < bodySegments.size(); i++)
					{
						Particle part = (Particle) bodySegments.get(i);
						// Drops accelerate by 1 per step up to speed 15. A flagged target is
						// pushed down with them.
						part.vy++;
						if(part.vy > speed) part.vy = speed;
						part.moveTo(part.targetX, part.targetY);
						if(Flags.isSet(currentTarget.moveType) && part.y > currentTarget.posY)
						{
							currentTarget.posY = part.y;
						}
						if(part.x == part.targetX && part.y == part.targetY)
						{
							// A drop's first arrival sets the map tag, shows its impact and counts
							// it in headFrame. The action ends when every drop has landed.
							if(part.visible)
							{
								GameCanvas.tileMap.tag = 20;
								Effects.addEffect(117, part.x - 3, part.y, 0, 0);
								Effects.addEffect(117, part.x + 3, part.y, 0, 0);
								Effects.addEffect(116, part.x, part.y, 0, 0);
								part.visible = false;
								headFrame++;
							}
							if(headFrame == bodySegments.size()) clearTarget();
						}
					}
				}
				break;
			case 66:
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					part.age++;
					// A moving segment waits its rotateStep delay. Its vx then decays toward 0 on
					// even frames.
					if(part.moving)
					{
						if(part.age > part.rotateStep)
						{
							if(GameCanvas.frameCounter % 2 == 0)
							{
								if(part.vx < 0)
								{
									part.vx++;
								}
								else
								{
									part.vx--;
								}
							}
							if(part.vx == 0)
							{
								part.active = false;
							}
							stepSegment(part.targetX, part);
						}
						// Once stopped, the segment starts homing on the target
						if(!part.active || part.x == part.targetX)
						{
							part.moving = false;
							part.offsetY = 150;
							part.delay = 50;
							BattleActor.setSegmentHeading(false, i, part);
							part.phase = frameForAngle(part.moveAngle);
						}
					}
					else
					{
						// A homing segment steers at the target until its age passes 150. It is
						// then removed, and the target is hurt and hit.
						if(part.age < part.offsetY)
						{
							BattleActor.steerSegment(0, currentTarget, part);
							part.phase = frameForAngle(part.moveAngle);
						}
						if(part.age > part.offsetY)
						{
							bodySegments.remove(part);
							i--;
							Effects.addEffect(2, currentTarget.posX, part.y, 0, facingDir);
							currentTarget.hurt(3);
							applyHit(Hit.find(partList, currentTarget.mobId, currentTarget.mobType));
						}
						if(bodySegments.size() == 0)
						{
							Effects.addEffect(2, currentTarget.posX, part.y, 0, facingDir);
							isHit = true;
							clearTarget();
						}
					}
					emitPeriodic(15, part.x, part.y, 4, facingDir);
				}
				// The 200-tick lifetime ends the action even if segments remain.
				if(tick >= lifetime)
				{
					isHit = true;
					clearTarget();
				}
				break;
			case 87:
			case 88:
			case 93:
				if(tick > lifetime)
				{
					// At lifetime every hit mob that still exists gets an effect, then the action
					// ends.
					for(int i = 0; i < partList.size(); i++)
					{
						Mob mob = Hit.mobAt(partList, i);
						if(mob != null) Effects.addEffect(0, mob.posX, mob.posY + mob.labelOffset - mob.height / 2, 0, facingDir);
					}
					clearTarget();
				}
				break;
			case 95:
			{
				// The single particle built at setup.
				Particle part = (Particle) bodySegments.get(0);
				if(tick > lifetime)
				{
					Effects.addEffect(108, part.x, part.y, 0, facingDir);
					clearTarget();
				}
				// The camera shakes every third tick during the last ten ticks, and the marker
				// effect repeats every ten ticks.
				if(tick > lifetime - 10 && tick % 3 == 0)
				{
					Camera.shake();
				}
				if(tick % 10 == 0)
				{
					Effects.addEffect(107, part.x, part.y, 0, facingDir);
				}
				break;
			}
			case 96:
				// A list emptied by removals ends the action.
				if(bodySegments.size() == 0) clearTarget();
				// Particles are revealed gradually, one more every five frames
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					part.update();
					if(part.lifetime > 0)
					{
						part.lifetime--;
					}
					if(part.age % 4 == 0)
					{
						part.vx = MathUtils.sin(part.angle) * part.lifetime;
						part.vy = MathUtils.cos(part.angle) * part.lifetime;
					}
					// An expired particle also lowers pendingCount, so the reveal window shifts
					// down with the list.
					if(part.age > part.offsetY)
					{
						bodySegments.removeAt(i);
						i--;
						pendingCount--;
					}
					// Only particles below pendingCount move. waitTicks counts the steps up to 4
					// before pendingCount grows by one.
					if(i >= pendingCount)
					{
						if(waitTicks == 4)
						{
							waitTicks = 0;
							pendingCount++;
							break;
						}
						waitTicks++;
						break;
					}
				}
				break;
			case 100:
				// The arc moves by its current vertical step, which grows by turnRate each tick,
				// while x moves by the fixed step x1000.
				stepDy += turnRate;
				startX += stepDx;
				startY += stepDy;
				// The final step snaps exactly onto the target and shows the landing effect.
				if(tick == lifetime)
				{
					startX = this.lastTargetX * 1000;
					startY = this.lastTargetY;
					Effects.addEffect(29, lastTargetX, lastTargetY + 10, 0, facingDir);
				}
				if(tick >= lifetime)
				{
					if(bodySegments.size() == 0)
					{
						clearTarget();
					}
				}
				else
				{
					// Before landing, one trail particle is added per step. One in three uses
					// tailSprite; both sprites were built from the same animation id. Trail
					// particles live 8 ticks, and the action ends once they are gone after
					// lifetime.
					for(int i = 0; i <= 0; i++)
					{
						Particle part = new Particle();
						part.x = startX / 1000;
						part.y = startY;
						if(MathUtils.nextInt(3) == 0)
						{
							part.animSprite = tailSprite;
						}
						else part.animSprite = flagSprite;
						bodySegments.add(part);
					}
				}
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					part.age++;
					if(part.age >= 8)
					{
						bodySegments.remove(part);
						i--;
					}
				}
				break;
			case 101:
			case 102:
			case 103:
			case 104:
				if(tick < lifetime)
				{
					chaseTarget(startTick);
					imageIndex = 0;
				}
				if(bodySegments.size() == 0 && tick > lifetime)
				{
					Effects.addEffect(150, currentTarget.posX, posY, 0, facingDir);
					clearTarget();
				}
				break;
			case 105:
			case 106:
				if(tick >= lifetime)
				{
					clearTarget();
				}
				break;
			case 107:
			case 108:
			case 109:
			case 110:
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					// Particle i starts after tick 2 x i, set through rotateStep. Once past
					// offsetY it is removed, and the last removal ends the action.
					if(part != null && this.tick > part.rotateStep)
					{
						part.update();
						if(part.age > part.offsetY)
						{
							bodySegments.remove(part);
							if(bodySegments.size() == 0) clearTarget();
						}
					}
				}
				break;
			case 111:
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					// Particles start after their startDelay. Each one that expires while others
					// remain applies the target's hit and hurts. The last one only ends the
					// action, and clearTarget then resolves the hit.
					if(part != null && tick > part.startDelay)
					{
						part.update();
						if(part.age > part.offsetY)
						{
							bodySegments.remove(part);
							if(bodySegments.size() == 0)
							{
								clearTarget();
								Effects.addEffect(150, currentTarget.posX, currentTarget.posY + currentTarget.labelOffset, 0, currentTarget.facing);
							}
							else
							{
								applyHit(Hit.find(partList, currentTarget.mobId, currentTarget.mobType));
								hurtTargets();
								Effects.addEffect(150, currentTarget.posX, currentTarget.posY + currentTarget.labelOffset, 0, currentTarget.facing);
							}
						}
					}
				}
				break;
			case 112:
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					if(part != null && tick > part.startDelay)
					{
						// The head segment stops at the edge of the map
						if(i == 0)
						{
							if(part.vx > 0)
							{
								if(part.x + bodySprite.width > GameCanvas.tileMap.pixelWidth + 20)
								{
									part.vx = 0;
									pendingBroadcast = true;
								}
							}
							else if(part.vx < -10 && part.x < 0)
							{
								pendingBroadcast = true;
							}
						}
						// Once the head stops, every segment stops with it.
						if(pendingBroadcast) part.vx = 0;
						part.update();
						if(part.age > part.offsetY)
						{
							clearTarget();
						}
						else if(i == 0 && part.age % 4 == 3)
						{
							applyHit(Hit.find(partList, currentTarget.mobId, currentTarget.mobType));
							hurtTargets();
							Effects.addEffect(0, currentTarget.posX, currentTarget.posY + currentTarget.labelOffset, 0, currentTarget.facing);
						}
					}
				}
				break;
			case 115:
				stepToward(lastTargetX, lastTargetY, startTick, rotateStep);
				break;
			case 116:
				if(tick < startTick)
				{
					posX += spawnOffsetX;
					posY += spawnOffsetY;
					// With frameDivisor 4, ticks 0 to 4 show image 0, 5 to 8 image 1, and 9 to 14
					// image 2, while the missile drifts.
					if(tick > frameDivisor << 1)
					{
						imageIndex = 2;
					}
					else if(tick > frameDivisor)
					{
						imageIndex = 1;
					}
					else
					{
						imageIndex = 0;
					}
				}
				else if(tick < lifetime)
				{
					chaseTarget(startTick);
					imageIndex = 3;
				}
				if(bodySegments.size() == 0 && tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 119:
				updateGuardian();
				break;
			case 120:
				updateSwarm();
				break;
			case 121:
				updateFlock();
				break;
			case 122:
				updateTurret();
				break;
			case 123:
				updateVine();
				break;
			case 124:
				updateBeam();
				break;
			case 125:
				updateRam();
				break;
			case 126:
				// Before the wind-up ends, an effect is added every third frame and nothing moves.
				if(tick < startTick - 2)
				{
					if(GameCanvas.frameCounter % 3 == 0) Effects.addEffect(122, posX, posY, 1, 0);
					break;
				}
				imageIndex = tick / frameDivisor % bodySprite.frameCount;
				if(tick < lifetime)
				{
					chaseTarget(startTick);
				}
				if(bodySegments.size() == 0 && tick > lifetime)
				{
					Effects.addEffect(headFrame, currentTarget.posX, posY, 0, facingDir);
					clearTarget();
				}
				break;
			case 127:
				this.updateOrbs();
				break;
			case 128:
				this.updateSpinner();
				break;
			case 129:
				updateRain();
				break;
			case 130:
				if(tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 131:
				if(tick > lifetime)
				{
					clearTarget();
				}
				for(int i = 0; i < bodySegments.size(); i++)
				{
					Particle part = (Particle) bodySegments.get(i);
					if(part != null)
					{
						// Sparks 0 and 4 rise 1 px every other age. Spark 2 alternates rising 2
						// and 1. Sparks 1 and 3 keep the velocity set at setup.
						if(i == 0 || i == 4)
						{
							if(part.age % 2 == 0)
							{
								part.vy = -1;
							}
							else part.vy = 0;
						}
						if(i == 2)
						{
							if(part.age % 2 == 0)
							{
								part.vy = -2;
							}
							else part.vy = -1;
						}
						part.update();
					}
				}
				break;
			case 132:
				if(tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 133:
				updatePillar();
				break;
			case 134:
				if(tick > lifetime)
				{
					clearTarget();
					Effects.addEffect(86, currentTarget.posX, currentTarget.posY + currentTarget.labelOffset - currentTarget.height / 2, 0, facingDir);
				}
				break;
			case 135:
				this.updateChain();
				break;
			case 138:
				if(tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 139:
				updateWeb();
				break;
			case 140:
				if(tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 142:
				updateTotem();
				break;
			case 1001:
				// Like code 18, but the first contact with a caster present ends the action. The
				// hit is applied on that same step.
				if(tick >= startTick)
				{
					stepToward(lastTargetX, lastTargetY, -1, -1);
					Hit hit = Hit.find(partList, currentTarget.mobId, currentTarget.mobType);
					if(!hit.finished && MathUtils.overlapsCentered(posX, posY, 20, 20,
							currentTarget.posX, currentTarget.posY, currentTarget.width, currentTarget.height))
					{
						if(targetEntity != null)
						{
							Effects.addEffect(79, targetEntity.posX, targetEntity.posY +
									targetEntity.labelOffset, 0, 0);
							targetEntity.visible = true;
							if(targetEntity.linkedAction != null)
							{
								targetEntity.linkedAction.update();
							}
							clearTarget();
						}
						currentTarget.hurt(3);
						if(hit != null) applyHit(hit);
					}
				}
				if(posX == lastTargetX && posY == lastTargetY)
				{
					if(targetEntity != null)
					{
						targetEntity.visible = true;
						if(targetEntity.local)
						{
							Effects.player.setAnim((byte) 0);
						}
					}
					Effects.addEffect(56, posX, posY, 0, 0);
					clearTarget();
				}
				break;
			case 1002:
				if(tick > lifetime)
				{
					clearTarget();
				}
				break;
			case 1003:
				if(tick >= lifetime)
				{
					Effects.addEffect(31, posX, posY, 0, facingDir);
					clearTarget();
				}
				if(tick == 1)
				{
					Effects.addEffect(31, posX, posY, 0, facingDir);
				}
				break;
			default:
				break;
			}
		}
		// Actions of a dead caster expire after a while
		if(targetEntity != null && targetEntity.dead && !isFlagged && tick > 300)
		{
			clearTarget();
		}
	}

	/**
	 * Draws nothing while waiting or before the first advance (tick -1). The null-target split
	 * matches the fallback codes in advance.
	 */
	public final void render(Canvas2 graphics)
	{
		if(!isWaiting && tick != -1)
		{
			if(currentTarget == null)
			{
				switch(this.pauseTicks)
				{
				case 1:
				case 7:
				case 8:
				case 10:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 60:
				case 61:
					drawSprite(graphics, this.bodySprite, imageIndex, posX, posY);
					break;
				case 35:
				case 124:
					break;
				case 119:
					drawGuardian(graphics);
					break;
				case 120:
					drawSwarm(graphics);
					break;
				case 121:
					drawFlock(graphics);
					break;
				case 122:
					drawTurret(graphics);
					break;
				case 123:
					drawBurst(graphics);
					break;
				case 125:
					drawRam(graphics);
					break;
				case 127:
					drawOrbs(graphics);
					break;
				case 128:
					drawSpinner(graphics);
					break;
				case 129:
					drawRain(graphics);
					break;
				case 133:
					drawPillar(graphics);
					break;
				case 135:
					drawChain(graphics);
					break;
				case 139:
					drawWeb(graphics);
					break;
				case 142:
					drawTotem(graphics);
					break;
				default:
					break;
				}
			}
			else
			{
				switch(this.pauseTicks)
				{
					case 0:
					case 2:
					case 62:
					case 63:
					case 83:
					case 84:
						break;
					case 1:
					case 3:
					case 7:
					case 8:
					case 10:
					case 52:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
					case 60:
					case 61:
					case 73:
					case 74:
						drawSprite(graphics, this.bodySprite, imageIndex, posX, posY);
						break;
					case 4:
						if(tick >= startTick)
						{
							// The weapon is drawn only while it is out, before pendingBroadcast
							// marks its return, and when the caster has a weapon id other than -1.
							if(!pendingBroadcast && fleeTicks != -1)
							{
								CharData.draw(graphics, fleeTicks, posX + shiftX, posY + shiftY, facingDir, 0);
								this.tailSprite.drawFrame(imageIndex, posX + offsetX, posY + offsetY, sleepTicks, graphics);
							}
							if(pathIndex == 1)
							{
								for(int j = 0; j < bodySegments.size(); j++)
								{
									Particle part = (Particle) bodySegments.get(j);
									if(fleeTicks != -1)
									{
										CharData.draw(graphics, fleeTicks, part.x + part.offX, part.y + part.offY, part.weaponFrame, 0);
										this.tailSprite.drawFrame(part.phase, part.x + offsetX, part.y + offsetY, part.variant, graphics);
									}
								}
							}
						}
						break;
					case 5:
						if(tick >= 4)
						{
							if(this.tailSprite != null)
							{
								for(int j = 0; j < edgeSegments.size(); j++)
								{
									Particle part = (Particle) edgeSegments.get(j);
									// Trail pieces advance one frame every two ages.
									this.tailSprite.draw(part.age / 2 % this.tailSprite.frameCount, part.x, part.y, 0, 3, graphics);
								}
							}
							drawSprite(graphics, this.bodySprite, imageIndex, posX, posY);
						}
						break;
					case 6:
						drawPath(graphics, -2560);
						break;
					case 11:
					case 85:
					case 86:
						if(this.bodySprite != null)
						{
							for(int j = 0; j < bodySegments.size(); j++)
							{
								Particle part = (Particle) bodySegments.get(j);
								if(j > 0)
								{
									// Each segment is drawn only after its predecessor has started
									// and before its own offsetY, matching advance.
									if(((Particle) bodySegments.get(j - 1)).age > 2 && part.age < part.offsetY)
									{
										this.bodySprite.draw(part.age / 2 % this.bodySprite.frameCount, part.x, part.y, facingDir, 3, graphics);
									}
								}
								else if(part.age < part.offsetY)
								{
									this.bodySprite.draw(part.age / 2 % this.bodySprite.frameCount, part.x, part.y, facingDir, 3, graphics);
								}
							}
						}
						break;
					case 13:
					case 91:
					case 92:
						// The drop blinks while falling, on even frames. It stays solid for 40
						// ticks after landing, with headFrame as the landing tick, and then blinks
						// again.
						if(tick < startTick - 2)
						{
							if(GameCanvas.frameCounter % 2 == 0)
							{
								this.bodySprite.draw(1, posX, posY, 0, 33, graphics);
							}
						}
						else if(tick - headFrame < 40)
						{
							this.bodySprite.draw(0, posX, posY, 0, 33, graphics);
						}
						else if(GameCanvas.frameCounter % 2 == 0)
						{
							this.bodySprite.draw(1, posX, posY, 0, 33, graphics);
						}
						break;
					case 14:
					case 75:
					case 76:
						for(int j = 0; j < this.bodySegments.size(); j++)
						{
							Particle part = (Particle) this.bodySegments.get(j);
							if(part.animSprite == null) break;
							if(part.age < part.offsetY)
							{
								// perRow is frameCount / 3. A sprite with more than 3 frames
								// alternates frames 0 and 3 by age parity; otherwise the frame is
								// age modulo perRow. frameStep and frameStride map the heading
								// phase to a row and a draw orientation.
								int perRow = part.animSprite.frameCount / 3;
								int frameVariant;
								if(part.animSprite.frameCount > 3) frameVariant = part.age % 2 == 0 ? 0 : 3;
								else frameVariant = part.age % perRow;
								// Three copies drawn around the segment
								for(int k = 0; k < 3; k++)
								{
									// Three copies per particle: at (-5,+3), (0,0) and (-5,-3)
									// from its position.
									part.animSprite.draw(perRow * frameStep[part.phase] + frameVariant,
											part.x + (k % 2 == 0 ? -5 : 0),
											part.y + (k % 2 == 0 ? k == 0 ? 3 : -3 : 0),
											frameStride[part.phase], 3, graphics);
								}
							}
						}
						break;
					case 15:
					case 77:
					case 78:
					{
						// Code 77 draws its path in a different colour from 15 and 78.
						int color = -2560;
						if(pauseTicks == 77)
						{
							color = -296096;
						}
						if(tick >= startTick)
						{
							if(this.bodySprite != null)
							{
								this.bodySprite.draw(tick / 2 % this.bodySprite.frameCount, posX, posY, 5, 3, graphics);
							}
							drawPath(graphics, color);
						}
						break;
					}
					case 17:
					case 81:
					case 82:
						if(tick >= startTick)
						{
							// The sprite with its halo sits on the target's label point.
							drawWithHalo(graphics, this.bodySprite, currentTarget.posX, currentTarget.posY + currentTarget.labelOffset, this.tailSprite);
						}
						break;
					case 18:
					case 64:
					case 65:
						drawSprite(graphics, this.bodySprite, imageIndex, posX, posY);
						break;
					case 19:
					case 67:
						for(int j = 0; j < bodySegments.size(); j++)
						{
							Particle part = (Particle) bodySegments.get(j);
							if(part.visible && part.age >= part.rotateStep)
							{
								// startDelay holds the wave's current frame, which advance steps
								// and clamps at the last frame.
								bodySprite.draw(part.startDelay, part.x, part.y, part.facing, 3, graphics);
							}
						}
						break;
					case 21:
					case 70:
					case 72:
						// Covers the camera's width from its top down to groundY.
						// resetClipToCamera runs after the sprite is drawn.
						graphics.fillRect(GameScreen2.camera.x, GameScreen2.camera.y, Display.screenWidth, groundY - GameScreen2.camera.y);
						if(tick >= lifetime - 5)
						{
							// The sprite blinks for the first 5 ticks and the last 5, and is solid
							// in between.
							bodySprite.draw(GameCanvas.frameCounter % 2 == 0 ? 1 : 0, posX, posY, 0, 33, graphics);
						}
						else if(tick > 5)
						{
							bodySprite.draw(0, posX, posY, 0, 33, graphics);
						}
						else if(GameCanvas.frameCounter % 2 == 0)
						{
							bodySprite.draw(1, posX, posY, 0, 33, graphics);
						}
						GameCanvas.resetClipToCamera(graphics);
						break;
					case 23:
					{
						if(this.bodySprite != null && tick <= lifetime)
						{
							// The sprite is drawn at the caster, not at the action's position, and
							// only up to lifetime.
							this.bodySprite.draw(tick % this.bodySprite.frameCount, targetEntity.posX, targetEntity.posY + targetEntity.labelOffset, facingDir, 33, graphics);
						}
						Animation trail = this.tailSprite;
						for(int j = 0; j < this.bodySegments.size(); j++)
						{
							Particle part = (Particle) this.bodySegments.get(j);
							trail.draw(part.age % trail.frameCount, part.x / 1000, part.y / 1000, 0, 33, graphics);
						}
						break;
					}
					case 24:
					case 25:
					case 26:
					case 27:
					case 101:
					case 102:
					case 103:
					case 104:
					case 141:
						drawSprite(graphics, this.bodySprite, imageIndex, posX, posY);
						break;
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
					case 36:
					case 37:
					case 38:
					case 39:
					case 44:
					case 45:
					case 48:
					case 49:
					case 94:
					case 113:
					case 114:
					case 117:
						if(bodySprite == null) break;
						// Plays at frameDivisor ticks per frame, oriented by turnDir.
						bodySprite.draw(tick / frameDivisor % bodySprite.frameCount, posX, posY, turnDir, 33, graphics);
						break;
					case 33:
						if(bodySprite == null) break;
						bodySprite.draw(tick / frameDivisor % bodySprite.frameCount, posX, posY, turnDir, 33, graphics);
						for(int i = 0; i < bodySegments.size(); i++)
						{
							Particle part = (Particle) bodySegments.get(i);
							if(part.age < part.offsetY) bodySprite.draw(part.age / frameDivisor % bodySprite.frameCount, part.x, part.y, turnDir, 33, graphics);
						}
						break;
					case 34:
					case 50:
					case 118:
					case 136:
					case 137:
						for(int i = 0; i < bodySegments.size(); i++)
						{
							Particle part = (Particle) bodySegments.get(i);
							if(part.age < part.offsetY)
							{
								bodySprite.draw(part.age / 2 % bodySprite.frameCount, part.x, part.y, facingDir, 33, graphics);
							}
						}
						break;
					case 35:
						break;
					case 40:
					case 41:
					case 42:
					case 43:
						for(int i = 0; i < this.bodySegments.size(); i++)
						{
							Particle part = (Particle) this.bodySegments.get(i);
							if(bodySprite != null)
							{
								if(speed > 0)
								{
									this.bodySprite.draw(0, part.x / 1000, part.y / 1000, 0, 3, graphics);
								}
								else
								{
									this.bodySprite.draw(part.phase, part.x / 1000, part.y / 1000, 0, 3, graphics);
								}
							}
						}
						break;
					case 46:
					case 47:
					case 115:
					case 116:
						drawSprite(graphics, this.bodySprite, imageIndex, posX, posY);
						break;
					case 51:
						for(int i = 0; i < this.bodySegments.size(); i++)
						{
							Particle part = (Particle) this.bodySegments.get(i);
							if(part.visible && (tick >= startTick - 2 || GameCanvas.frameCounter % 2 == 0))
							{
								this.bodySprite.draw(0, part.x, part.y, 0, 33, graphics);
							}
						}
						break;
					case 66:
						for(int j = 0; j < bodySegments.size(); j++)
						{
							Particle part = (Particle) bodySegments.get(j);
							if(part.visible && part.age > part.rotateStep)
							{
								drawSprite(graphics, bodySprite, part.phase, part.x, part.y);
							}
						}
						break;
					case 95:
						break;
					case 96:
					{
						Animation sprite = bodySprite;
						for(int i = 0; i < bodySegments.size(); i++)
						{
							Particle part = (Particle) bodySegments.get(i);
							// One frame per six ages. The loop stops after index pendingCount, so
							// particles not yet revealed are not drawn.
							sprite.draw(part.age / 6, part.x / 1000, part.y / 1000, 0, 33, graphics);
							if(i >= pendingCount) break;
						}
						break;
					}
					case 97:
						if(bodySprite == null) break;
						bodySprite.draw(tick / 2, posX, posY, turnDir, 33, graphics);
						break;
					case 100:
						if(tick <= lifetime)
						{
							// startX is stored x1000, so it is divided back to pixels.
							bodySprite.draw(1, startX / 1000, startY, facingDir, 3, graphics);
						}
						for(int i = 0; i < bodySegments.size(); i++)
						{
							Particle part = (Particle) bodySegments.get(i);
							part.animSprite.draw(part.age / 2, part.x, part.y, facingDir, 3, graphics);
						}
						break;
					case 105:
					case 106:
						if(tick <= lifetime)
						{
							this.bodySprite.draw(tick / frameDivisor % this.bodySprite.frameCount, posX, posY, 0, 33, graphics);
							// A second copy one sprite width to the right with orientation 2,
							// forming a mirrored pair.
							this.bodySprite.draw(tick / frameDivisor % this.bodySprite.frameCount, posX + this.bodySprite.width, posY, 2, 33, graphics);
						}
						break;
					case 107:
					case 108:
					case 109:
					case 110:
						for(int i = 0; i < bodySegments.size(); i++)
						{
							Particle part = (Particle) bodySegments.get(i);
							if(part != null && tick > part.rotateStep && part.age < part.offsetY)
							{
								bodySprite.draw(part.age / frameDivisor % bodySprite.frameCount, part.x, part.y, 0, 33, graphics);
							}
						}
						break;
					case 111:
						for(int i = 0; i < bodySegments.size(); i++)
						{
							Particle part = (Particle) bodySegments.get(i);
							if(part != null && tick > part.startDelay && part.age < part.offsetY)
							{
								part.animSprite.draw(part.age / frameDivisor % part.animSprite.frameCount, part.x, part.y, part.facing, 33, graphics);
							}
						}
						break;
					case 112:
					{
						// Wind-up plays for the first 6 ticks. After that the base alternates
						// frames 2 and 1 in three-tick halves. The head is drawn 17 px ahead, with
						// a 50 px band across startX, the distance to the edge.
						if(tick < 6)
						{
							this.tailSprite.draw(tick / frameDivisor % this.tailSprite.frameCount, posX, posY, facingDir, 33, graphics);
							break;
						}
						this.tailSprite.draw(tick % 6 > 2 ? 2 : 1, posX, posY, facingDir, 33, graphics);
						int headX = facingDir == 2 ? posX + 17 : posX - 17;
						this.bodySprite.draw(tick / frameDivisor % this.bodySprite.frameCount, headX, posY, facingDir, 33, graphics);
						if(facingDir == 2) graphics.fillRect(posX, posY - 30, startX, 50);
						else graphics.fillRect(0, posY - 30, startX, 50);
						for(int i = 0; i < bodySegments.size(); i++)
						{
							Particle part = (Particle) bodySegments.get(i);
							if(part != null && tick > part.startDelay && part.age < part.offsetY)
							{
								part.animSprite.draw(tick / frameDivisor % part.animSprite.frameCount, part.x, part.y, facingDir, 33, graphics);
							}
						}
						break;
					}
					case 119:
						drawGuardian(graphics);
						break;
					case 120:
						drawSwarm(graphics);
						break;
					case 121:
						drawFlock(graphics);
						break;
					case 122:
						drawTurret(graphics);
						break;
					case 123:
						drawBurst(graphics);
						break;
					case 124:
						break;
					case 125:
						drawRam(graphics);
						break;
					case 126:
						if(tick >= startTick - 2)
						{
							drawSprite(graphics, this.bodySprite, imageIndex, posX, posY);
						}
						else this.tailSprite.draw(tick / frameDivisor % this.tailSprite.frameCount, posX, posY, facingDir, 3, graphics);
						break;
					case 127:
						drawOrbs(graphics);
						break;
					case 128:
						drawSpinner(graphics);
						break;
					case 129:
						drawRain(graphics);
						break;
					case 131:
						for(int j = 0; j < bodySegments.size(); j++)
						{
							Particle part = (Particle) bodySegments.get(j);
							if(part != null)
							{
								part.animSprite.draw(part.phase, part.x, part.y, part.facing, 0, graphics);
							}
						}
						break;
					case 133:
						drawPillar(graphics);
						break;
					case 134:
						if(this.bodySprite != null)
						{
							this.bodySprite.draw(tick / frameDivisor % this.bodySprite.frameCount, posX, posY, heading, 33, graphics);
						}
						break;
					case 135:
						drawChain(graphics);
						break;
					case 139:
						drawWeb(graphics);
						break;
					case 142:
						drawTotem(graphics);
						break;
					case 1001:
						// Drawn on even frames only, so the dash blinks.
						if(GameCanvas.frameCounter % 2 == 0)
						{
							drawSprite(graphics, this.bodySprite, imageIndex, posX, posY);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * A reviving action is not ended: the final lines restart it at tick 0 and clear reviving, so
	 * the next call ends it. Otherwise segments are emptied and, unless isFinished, hits are
	 * resolved. Area codes resolve every hit, others only the current target's, and isHit skips
	 * this step. hurtTargets runs either way.
	 */
	public final void clearTarget()
	{
		if(!reviving)
		{
			if(bodySegments.size() > 0) bodySegments.clear();
			if(edgeSegments.size() > 0) edgeSegments.clear();
			if(!isFinished)
			{
				if(!isHit)
				{
					ObjectList partList = this.partList;
					if(partList != null && partList.size() != 0)
					{
						// isAreaType decides whether every hit is resolved or only the one
						// matching currentTarget.
						if(isAreaType(this.pauseTicks))
						{
							for(int i = 0; i < partList.size(); i++)
							{
								resolveHit((Hit) partList.get(i));
							}
						}
						else if(currentTarget != null)
						{
							resolveHit(Hit.find(partList, currentTarget.mobId, currentTarget.mobType));
						}
						if(isHit)
						{
							isHit = false;
						}
					}
				}
				hurtTargets();
			}
			// isWaiting and tick -1 stop both render and further steps from drawing.
			isWaiting = true;
			tick = -1;
			int actionCode = -1;
			switch(pauseTicks)
			{
				// Only code 78 has a follow-up action code.
				case 78:
					actionCode = 404;
					break;
				default:
					break;
			}
			// Expire the matching pending actions on every target
			if(actionCode != -1)
			{
				// For code 78, each target's pending BattleEffect with code 404 is marked running.
				for(int i = 0; i < partList.size(); i++)
				{
					Mob mob = Hit.mobAt(partList, i);
					for(int j = 0; j < mob.effects.size(); j++)
					{
						BattleEffect action = (BattleEffect) mob.effects.get(j);
						if(404 == action.pauseTicks)
						{
							action.running = true;
						}
					}
				}
			}
			// Returns at once unless the code is a dash (18, 64 or 65) whose caster still exists
			// and is hidden. Such a caster is shown again, so a dash that ends early still reveals
			// it.
			if(pauseTicks != 18 && pauseTicks != 65 && pauseTicks != 64 || targetEntity == null || targetEntity.visible)
			{
				return;
			}
			targetEntity.visible = true;
			return;
		}
		// Reached only while reviving: the action keeps running from tick 0 with the flag cleared.
		tick = 0;
		reviving = false;
	}

	/**
	 * Kills the hit's mob only if it still exists and is alive. killOnly kills unconditionally;
	 * otherwise hp must be 0 or less, state must not be 4, and deathPending must be set.
	 */
	public static void checkKill(Hit hit)
	{
		Mob target;
		if(hit != null && (target = Mob.findMob(hit.targetId, hit.targetType)) != null && !target.dead)
		{
			if(hit.killOnly)
			{
				target.die();
				return;
			}
			if(target.hp <= 0 && target.state != 4 && target.deathPending)
			{
				target.die();
			}
		}
	}

	private void hurtTargets()
	{
		// Area codes hurt every unfinished hit whose mob exists and apply it with counter. Other
		// codes hurt only currentTarget and apply nothing.
		if(isAreaType(pauseTicks))
		{
			for(int i = 0; i < partList.size(); i++)
			{
				Hit hit = (Hit) partList.get(i);
				Mob enemy;
				if(!hit.finished && (enemy = Mob.findMob(hit.targetId, hit.targetType)) != null)
				{
					enemy.hurt(3);
					hit.apply(counter);
				}
			}
			return;
		}
		if(currentTarget != null)
		{
			currentTarget.hurt(3);
		}
	}

	/**
	 * resolveHit sees the hit before Hit.apply runs with the current counter.
	 */
	private void applyHit(Hit hit)
	{
		resolveHit(hit);
		hit.apply(counter);
	}

	/**
	 * Skips null or finished hits and mobs that are gone, dead or removed. Otherwise it updates
	 * the health trail, gives the enemy an order toward the caster and runs hitAll. It then shows
	 * the damage and checks for a kill.
	 */
	private void resolveHit(Hit hit)
	{
		Mob enemy;
		if(hit != null && !hit.finished && (enemy = Mob.findMob(hit.targetId, hit.targetType)) != null && !enemy.dead && !enemy.removed)
		{
			if(isAttacking)
			{
				// With a local caster on screenHost, the stored damage is replaced by a random
				// 10 to 20. In that case hpAfter is taken from currentTarget rather than from this
				// hit's mob.
				if(targetEntity != null && targetEntity.local && GameCanvas.currentScreen == GameCanvas.screenHost)
				{
					hit.damage = MathUtils.randomRange(10, 20);
					hit.hpAfter = currentTarget.hp - hit.damage;
				}
				// With counter above 1 the trail drops by a share of the damage. Damage 90 with
				// counter 3, for example, moves the trail to hp - 30. Otherwise it moves to
				// hpAfter, and only when that is below the current hp.
				if(hit.damage > 0)
				{
					if(hit.hpAfter < enemy.hp)
					{
						if(counter > 1)
						{
							enemy.setTrail((byte) 0, enemy.hp - hit.damage / counter);
						}
						else enemy.setTrail((byte) 0, hit.hpAfter);
					}
					enemy.markHit();
				}
			}
			// hitAll can set the damage to 0, so the order here and the text below see different
			// values.
			if(hit.damage > 0)
			{
				enemy.setOrder((byte) 1, targetEntity);
			}
			hitAll(hit, enemy, targetEntity);
			if(hit.damage > 0)
			{
				// Style 5 marks a local enemy and 1 any other. The text shows the damage divided
				// by counter, so damage 90 with counter 3 shows "30".
				int style = 1;
				if(enemy.local) style = 5;
				String msg2 = hit.damage + "";
				if(counter > 1)
				{
					msg2 = hit.damage / counter + "";
				}
				if(hit.damage != 0)
				{
					Effects.showFloatingText(msg2, enemy.posX, enemy.posY + enemy.labelOffset - enemy.height, (byte) style);
				}
			}
			// Called even when no damage was shown, so a hit flagged killOnly still kills.
			checkKill(hit);
		}
	}

	/**
	 * Runs once per hit: effectsApplied blocks later calls. It is set only inside the loop, so a
	 * hit with no values stays eligible. Value -1 dispatches the stored BattleEffect. Values 25
	 * and 26 turn the damage into a timed effect and set the hit's damage to 0.
	 */
	public static void hitAll(Hit hit, Mob enemy, Mob attacker)
	{
		if(hit != null && enemy != null && !hit.effectsApplied)
		{
			spreadCursor = 0;
			for(int i = 0; i < hit.values.length; i++)
			{
				// Effects are spread around the enemy in turn
				int x = enemy.posX + spreadOffsets[spreadCursor][0];
				// Offsets are taken from the enemy's top. The third value of a hit, for example,
				// lands 10 px left and 5 px below it.
				int y = enemy.posY + enemy.labelOffset - enemy.height + spreadOffsets[spreadCursor][1];
				if(++spreadCursor > spreadOffsets.length - 1)
				{
					spreadCursor = 0;
				}
				switch(hit.values[i])
				{
				case -1:
					if(hit.effects[i] != null)
					{
						Effects.dispatchAction(hit.effects[i], Effects.worldObjects);
					}
					break;
				case 24:
					Effects.addEffect(110, x, y, 0, 0);
					break;
				case 25:
				{
					int facing = 0;
					if(attacker != null) facing = attacker.facing;
					short effect = 66;
					// For mobType 1 the effect is chosen from the template id; other mobs use 66.
					if(enemy.mobType == 1) effect = Effect2.spriteIdFor(enemy.templateId);
					Effects.addEffect(effect, enemy.posX, enemy.posY + enemy.labelOffset - enemy.height / 2, 0, facing);
					Effects.addTimedEffect(109, hit.damage, x, y, 0);
					hit.damage = 0;
					break;
				}
				case 26:
					Effects.addTimedEffect(112, hit.damage, x, y, 0);
					hit.damage = 0;
					break;
				case 27:
					Effects.addEffect(114, enemy.posX, enemy.posY + enemy.labelOffset, 0, 0);
					Effects.addEffect(111, x, y, 0, 0);
					break;
				default:
					break;
				}
				hit.effectsApplied = true;
			}
		}
	}

	/**
	 * Entries whose mob no longer exists are removed, with i-- so the next entry is not skipped. A
	 * mob whose hpAfter is below its hp is updated. finalStrike adds the on-hit effects and damage
	 * text.
	 */
	public static void applyHits(ObjectList list, Mob enemy, boolean finalStrike)
	{
		for(int i = 0; i < list.size(); i++)
		{
			Hit hit = (Hit) list.get(i);
			if(hit != null)
			{
				Mob target = Mob.findMob(hit.targetId, hit.targetType);
				if(target == null)
				{
					list.remove(hit);
					i--;
				}
				else
				{
					if(hit.hpAfter < target.hp)
					{
						target.update();
					}
					if(finalStrike)
					{
						hitAll(hit, target, enemy);
						int style = 1;
						if(target.local) style = 5;
						String msg2 = hit.damage + "";
						// Nonzero damage text is shown when the player is attacker or target, or
						// when effects are not being skipped.
						if((enemy == Effects.player || target == Effects.player || !GameMidlet.skipEffects) && hit.damage != 0)
						{
							Effects.showFloatingText(msg2, target.posX, target.posY + target.labelOffset - target.height, (byte) style);
						}
					}
				}
			}
		}
	}

	/**
	 * True for 15 codes: 35, 119 to 123, 125, 127 to 129, 133, 135, 138, 139 and 142. The
	 * constructor never culls these off screen.
	 */
	public static boolean isSpecialType(int pauseCount)
	{
		if(pauseCount != 35 && pauseCount != 119 && pauseCount != 120 && pauseCount != 121 && pauseCount != 125 && pauseCount != 123
				&& pauseCount != 122 && pauseCount != 127 && pauseCount != 128 && pauseCount != 129 && pauseCount != 133
				&& pauseCount != 135 && pauseCount != 139 && pauseCount != 138 && pauseCount != 142)
		{
			return false;
		}
		return true;
	}

	/**
	 * True for 119, 127, 128 and 135, the codes whose spawn methods set reviving.
	 */
	public static boolean isMountedType(final int j)
	{
		switch(j)
		{
		case 119:
		case 127:
		case 128:
		case 135:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True for the 19 codes listed and false for every other code.
	 */
	public static boolean isTargetingType(final int j)
	{
		switch(j)
		{
		case 24:
		case 34:
		case 25:
		case 26:
		case 51:
		case 45:
		case 102:
		case 103:
		case 94:
		case 27:
		case 115:
		case 116:
		case 47:
		case 118:
		case 131:
		case 136:
		case 137:
		case 139:
		case 141:
			return true;
		}
		return false;
	}

	/**
	 * Selects the 32 codes whose hits are all resolved and hurt in clearTarget and hurtTargets;
	 * other codes affect only currentTarget.
	 */
	public static boolean isAreaType(final int j)
	{
		switch(j)
		{
		case 4:
		case 11:
		case 7:
		case 8:
		case 15:
		case 18:
		case 13:
		case 54:
		case 55:
		case 57:
		case 56:
		case 65:
		case 64:
		case 19:
		case 67:
		case 21:
		case 70:
		case 72:
		case 14:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 85:
		case 86:
		case 93:
		case 87:
		case 88:
		case 91:
		case 92:
			return true;
		}
		return false;
	}

	/**
	 * The 12 codes accepted are the same ones getKnockback gives -10.
	 */
	public static boolean isPassiveType(final int j)
	{
		switch(j)
		{
		case 0:
		case 2:
		case 11:
		case 62:
		case 63:
		case 83:
		case 84:
		case 85:
		case 86:
		case 93:
		case 87:
		case 88:
			return true;
		}
		return false;
	}

	/**
	 * -10 for the passive codes and 0 for all others. 17, 81 and 82 are listed but give the same 0
	 * as the default.
	 */
	public static int getKnockback(final int j)
	{
		int v = 0;
		switch(j)
		{
		case 0:
		case 2:
		case 11:
		case 62:
		case 63:
		case 83:
		case 84:
		case 85:
		case 86:
		case 93:
		case 87:
		case 88:
			v = -10;
			break;
		case 17:
		case 81:
		case 82:
			v = 0;
			break;
		}
		return v;
	}

	/**
	 * Applies every hit that has positive damage, is unfinished and whose mob exists. An effect id
	 * of -1 adds no effect at the mob's middle.
	 */
	private void damageTargets(short effect)
	{
		if(partList != null)
		{
			for(int i = 0; i < partList.size(); i++)
			{
				Hit hit = (Hit) partList.get(i);
				Mob enemy;
				if(hit.damage > 0 && !hit.finished && (enemy = Mob.findMob(hit.targetId, hit.targetType)) != null)
				{
					if(effect != -1)
					{
						Effects.addEffect(effect, enemy.posX, enemy.posY + enemy.labelOffset - enemy.height / 2, 0, 0);
					}
					applyHit(hit);
				}
			}
		}
	}

	// Knocks every target into the air once
	private void launchTargets()
	{
		// The lift is 25 to 35 px upward, applied at once. The airborne flag keeps a mob already
		// in the air from being launched again.
		if(partList != null)
		{
			for(int i = 0; i < partList.size(); i++)
			{
				Hit hit = (Hit) partList.get(i);
				Mob enemy = Mob.findMob(hit.targetId, hit.targetType);
				if(enemy != null && !enemy.airborne)
				{
					enemy.velY = -MathUtils.randomRange(25, 35);
					enemy.posY += enemy.velY;
					enemy.airborne = true;
				}
			}
		}
	}

	/**
	 * Sets start and end points and a heading away from turnDir. pendingBroadcast makes the next
	 * updateTarget mark the end point, and isFlagged is cleared so the action waits.
	 */
	private void setTarget(int posX, int posY, int lastTargetX, int posYTarget)
	{
		this.posX = posX;
		this.posY = posY;
		this.lastTargetX = lastTargetX;
		this.lastTargetY = posYTarget;
		headFrame = 0;
		heading = turnDir == 2 ? -1 : 1;
		pendingBroadcast = true;
		isFlagged = false;
	}

	/**
	 * The first call after setTarget sets the map tag and places an effect at the end point. The
	 * action then waits for isFlagged. After that it ends if isFinished or a hit list exists; with
	 * neither it keeps waiting.
	 */
	private void updateTarget()
	{
		if(pendingBroadcast)
		{
			GameCanvas.tileMap.tag = 30;
			Effects.addEffect(115, lastTargetX, lastTargetY, 0, 0);
			pendingBroadcast = false;
		}
		if(isFlagged)
		{
			if(isFinished)
			{
				clearTarget();
				return;
			}
			if(partList != null)
			{
				clearTarget();
			}
		}
	}

	private void spawnGuardian()
	{
		// Reviving keeps clearTarget from ending the guardian on the first call.
		reviving = true;
		speedBoost = 1;
		// The companion is an Enemy made 10 px below posY. It climbs 2 px per step, so it stands
		// up after 5 steps and then updates itself.
		bodySprite = new Animation(Bitmap.load("/mon/mon_9.png"), 30, 20);
		frameSequence = new byte[] {0, 0, 1, 1};
		deadlineTime = GameCanvas.frameTimeMillis + 3000L;
		spawnOffsetY = 10;
		companion = new Enemy((short) 9, 0, (byte) 0, (byte) 6, "", posX, posY + spawnOffsetY, 10, 10, (short) 5, (short) 1, (byte) -1);
		companion.aiMode = 1;
		offsetX = 0;
		isStopped = true;
		companion.isSummoned = true;
		Effects.addEffect(29, posX, posY, 0, 0);
	}

	/**
	 * While reviving, deadlineTime is kept 500 ms ahead. Once clearTarget clears the flag, the
	 * companion shakes and takes hurt(3) for the first 200 ms and hurt(2) for the next 300 ms.
	 * Then an effect plays and the action ends.
	 */
	private void updateGuardian()
	{
		if(reviving)
		{
			// The companion rises out of the ground before acting
			if(this.companion != null)
			{
				if(this.companion.posY > posY)
				{
					companion.posY -= 2;
					if(this.companion.posY < posY)
					{
						this.companion.posY = posY;
					}
				}
				else
				{
					this.companion.update();
				}
			}
			deadlineTime = GameCanvas.frameTimeMillis + 500L;
			return;
		}
		if(GameCanvas.frameTimeMillis - deadlineTime < -300L)
		{
			posX += tick % 2 == 0 ? 2 : -2;
			if(this.companion != null)
			{
				this.companion.posX = posX;
				this.companion.hurt(3);
				this.companion.hurtTimer = 2;
			}
		}
		else if(GameCanvas.frameTimeMillis - deadlineTime < 0L)
		{
			if(this.companion != null)
			{
				this.companion.hurt(2);
				this.companion.hurtTimer = 2;
			}
		}
		else
		{
			Effects.addEffect(118, posX, posY - 10, 0, 0);
			clearTarget();
		}
	}

	/**
	 * While the companion is below posY, a 40 x 30 box above posY is filled and resetClipToCamera
	 * runs after drawing. Past the deadline the companion blinks on even ticks.
	 */
	private void drawGuardian(Canvas2 graphics)
	{
		if(companion != null)
		{
			if(companion.posY > posY)
			{
				graphics.fillRect(posX - 20, posY - 30, 40, 30);
			}
			if(GameCanvas.frameTimeMillis - deadlineTime <= 0L)
			{
				companion.draw(graphics);
			}
			else if(tick % 2 == 0)
			{
				companion.draw(graphics);
			}
			if(companion.posY > posY)
			{
				GameCanvas.resetClipToCamera(graphics);
			}
		}
	}

	private void spawnSwarm()
	{
		bodySprite = new Animation(149);
		lifetime = 60;
		frameSequence = new byte[] {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4};
		bodySegments = new ObjectList();
		// Pieces overlap by 7 px and are laid from posX - rotateCount/2. The last piece is placed
		// at posX + rotateCount/2, so the row ends at the right edge.
		int step = bodySprite.width - 7;
		int count = rotateCount / step;
		if(count % step != 0)
		{
			count++;
		}
		for(int i = 0; i < count; i++)
		{
			Particle part = new Particle();
			part.startDelay = MathUtils.randomRange(10, 20);
			if(i != count - 1)
			{
				part.x = posX - rotateCount / 2 + i * step;
			}
			else
			{
				part.x = posX + rotateCount / 2;
			}
			part.y = posY;
			part.age = 0;
			// Each piece lives its 17-frame sequence plus 12 ticks, 29 in all, after a random
			// start of 10 to 20 ticks.
			part.offsetY = frameSequence.length + 12;
			bodySegments.add(part);
		}
	}

	private void updateSwarm()
	{
		// Until isFlagged, tick is held at 0 and ground dust appears every ten frames.
		if(!isFlagged)
		{
			tick = 0;
			if(GameCanvas.frameCounter % 10 == 0)
			{
				GameCanvas.tileMap.tag = 110;
				Effects.addEffect(29, posX + MathUtils.nextNonZero(30), posY, 0, 0);
			}
			return;
		}
		// After 5 ticks, the hits are applied on every step, with no extra effect.
		if(tick > 5)
		{
			damageTargets((short) -1);
		}
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			if(tick > part.startDelay)
			{
				if(part.age == 0)
				{
					Effects.addEffect(29, part.x, part.y, 0, 0);
				}
				part.update();
				if(part.age > part.offsetY)
				{
					bodySegments.remove(part);
				}
				// Ends when all pieces have expired or tick passes lifetime.
				if(bodySegments.size() <= 0 || tick > lifetime)
				{
					clearTarget();
				}
			}
		}
	}

	private void drawSwarm(Canvas2 graphics)
	{
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			if(tick > part.startDelay)
			{
				if(part.age > frameSequence.length - 1)
				{
					// Past the end of the sequence the last frame is shown, shifted 1 px on odd
					// frames.
					bodySprite.draw(frameSequence[frameSequence.length - 1], part.x + (GameCanvas.frameCounter % 2 == 0 ? 0 : 1), part.y, 0, 33, graphics);
				}
				else
				{
					bodySprite.draw(frameSequence[part.age], part.x, part.y, 0, 33, graphics);
				}
			}
		}
	}

	private void spawnFlock()
	{
		pendingBroadcast = false;
		frameDivisor = 3;
		counter = 4;
		bodySprite = new Animation(71);
		tailSprite = new Animation(70);
		// facingDir takes the caster's facing, 0 or 2. The beam base sits 35 px ahead of the
		// caster.
		facingDir = targetEntity.facing;
		posX = targetEntity.posX + 35;
		if(facingDir == 2)
		{
			posX = targetEntity.posX - 35;
		}
		posY = targetEntity.posY - targetEntity.height / 2 + 2;
		headFrame = bodySprite.width - 5;
		for(int i = 0; i < 2; i++)
		{
			Particle part = new Particle();
			if(facingDir == 0)
			{
				part.x = posX + i * headFrame;
				// Segment 0 stays in place. Segment 1 is headed for restX, the map edge in the
				// facing direction.
				part.restX = GameCanvas.tileMap.pixelWidth;
			}
			else
			{
				part.x = posX - bodySprite.width - i * headFrame;
				part.restX = 0;
			}
			part.y = posY - bodySprite.height / 2 - 2;
			part.animSprite = bodySprite;
			bodySegments.add(part);
		}
	}

	/**
	 * Until isFlagged, segment 1 moves halfway to the edge every third age. From x 100 toward 800
	 * it goes 450, 625, and so on. Once flagged the action ends.
	 */
	private void updateFlock()
	{
		if(!isFlagged)
		{
			for(int i = 0; i < bodySegments.size(); i++)
			{
				Particle part = (Particle) bodySegments.get(i);
				part.update();
				if(i != 0 && part.age % 3 == 0)
				{
					part.x = (part.restX + part.x) / 2;
				}
			}
			return;
		}
		clearTarget();
	}

	private void drawFlock(Canvas2 graphics)
	{
		tailSprite.draw(tick % 6 > 2 ? 2 : 1, posX, posY, 0, 3, graphics);
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			part.animSprite.draw(tick / frameDivisor % part.animSprite.frameCount, part.x, part.y, facingDir, 0, graphics);
		}
		// Fill the span between the two ends
		Particle first = (Particle) bodySegments.get(0);
		Particle last = (Particle) bodySegments.get(1);
		// Pieces fill the gap between the two ends: a 100 px gap with headFrame 30 gives 3 + 1 = 4
		// pieces. The method reads segments 0 and 1, so it needs both.
		int count = MathUtils.abs(first.x - last.x) / headFrame + (MathUtils.abs(first.x - last.x) % headFrame == 0 ? 0 : 1);
		for(int i = 0; i < count; i++)
		{
			int x = first.x + headFrame / 2 + i * headFrame;
			if(i == count - 1)
			{
				x = last.x - headFrame / 2;
			}
			if(facingDir == 2)
			{
				x = first.x - headFrame - i * headFrame;
				if(i == count - 1)
				{
					x = last.x + headFrame;
				}
			}
			bodySprite.draw(tick / frameDivisor % bodySprite.frameCount, x, last.y, facingDir, 0, graphics);
		}
	}

	private void spawnRam()
	{
		bodySprite = new Animation(121);
		// Hits land 1 to 20 ticks in, and the sprite lasts 5 to 10 ticks beyond that.
		startTick = MathUtils.randomRange(1, 20);
		lifetime = MathUtils.randomRange(5, 10) + startTick;
		frameDivisor = 3;
	}

	private void updateRam()
	{
		// At startTick, targets are launched and the hits applied, once.
		if(tick == startTick)
		{
			Effects.addEffect(29, posX, posY, 0, facingDir);
			launchTargets();
			damageTargets((short) -1);
		}
		// Once flagged, headFrame counts steps up to lifetime. An action built with pauseCode -1
		// also ends after 10 ticks.
		if(isFlagged)
		{
			headFrame++;
			if(headFrame > lifetime)
			{
				clearTarget();
			}
		}
		if(pauseCode == -1 && tick > 10)
		{
			clearTarget();
		}
	}

	private void drawRam(Canvas2 graphics)
	{
		if(tick >= startTick)
		{
			bodySprite.draw(tick / frameDivisor % bodySprite.frameCount, posX, posY, facingDir, 33, graphics);
		}
	}

	private void spawnVine()
	{
		bodySprite = new Animation(121);
		lifetime = 40;
		frameDivisor = 2;
		int width = bodySprite.width;
		// One piece per sprite width between the caster and the action. The first piece starts
		// moving at once; the rest wait for the caster.
		int count = MathUtils.abs(posX - targetEntity.posX) / width;
		for(int i = 0; i < count; i++)
		{
			Particle part = new Particle();
			part.y = posY;
			part.x = targetEntity.posX + i * width;
			if(targetEntity.facing == 2)
			{
				part.x = targetEntity.posX - i * width;
			}
			part.offsetY = 10;
			part.moving = false;
			if(i == 0)
			{
				part.moving = true;
			}
			bodySegments.add(part);
		}
	}

	private void updateVine()
	{
		if(targetEntity != null && !targetEntity.dead)
		{
			for(int i = 0; i < bodySegments.size(); i++)
			{
				Particle part = (Particle) bodySegments.get(i);
				// Segments start once the caster has passed them
				if(targetEntity.facing == 2)
				{
					if(part.x > targetEntity.posX)
					{
						part.moving = true;
					}
				}
				else if(part.x < targetEntity.posX)
				{
					part.moving = true;
				}
				if(part.moving)
				{
					part.update();
					if(part.age == 2)
					{
						Effects.addEffect(29, part.x, part.y, 0, facingDir);
					}
				}
				if(part.age > part.offsetY)
				{
					bodySegments.remove(part);
				}
			}
			// Keeps going while the caster is more than 5 px away, isFlagged is clear or pieces
			// remain. With no caster, or a dead one, the code below runs on the first call.
			if(MathUtils.abs(posX - targetEntity.posX) > 5 || !isFlagged || bodySegments.size() > 0)
			{
				return;
			}
		}
		launchTargets();
		damageTargets((short) -1);
		clearTarget();
	}

	private void drawBurst(Canvas2 graphics)
	{
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			// Pieces are hidden for their first two ages.
			if(part.age > 1)
			{
				bodySprite.draw(part.age / frameDivisor % bodySprite.frameCount, part.x, part.y, facingDir, 33, graphics);
			}
		}
	}

	private void spawnTurret()
	{
		bodySprite = new Animation(191);
		tailSprite = new Animation(192);
		// Shows after 1 to 10 ticks. Once flagged, it lasts 3 to 7 ticks more.
		startTick = MathUtils.randomRange(1, 10);
		lifetime = MathUtils.randomRange(3, 7) + startTick;
	}

	private void updateTurret()
	{
		if(isFlagged)
		{
			headFrame++;
			if(headFrame > lifetime)
			{
				clearTarget();
			}
		}
		// Ends after 100 ticks even if never flagged.
		if(tick > 100)
		{
			clearTarget();
		}
	}

	private void drawTurret(Canvas2 graphics)
	{
		if(tick >= startTick)
		{
			drawWithHalo(graphics, bodySprite, posX, posY, tailSprite);
		}
	}

	private void spawnBeam()
	{
		lifetime = 2;
		int facing;
		// The effect faces 0 when the action is right of the target and 2 otherwise.
		if(posX > currentTarget.posX)
		{
			facing = 0;
		}
		else
		{
			facing = 2;
		}
		Effects.addEffect(151, targetEntity.posX, targetEntity.posY, 0, facing);
	}

	/**
	 * Ends after lifetime 2 with an impact at the target's middle; render draws nothing for this
	 * code.
	 */
	private void updateBeam()
	{
		if(tick > lifetime)
		{
			Effects.addEffect(150, currentTarget.posX, currentTarget.posY + currentTarget.labelOffset - currentTarget.height / 2, 0, facingDir);
			clearTarget();
		}
	}

	private void spawnOrbs()
	{
		reviving = true;
		bodySprite = new Animation(143);
		frameDivisor = 3;
		// count is the width in sprite widths, rounded up and at least 1. rotateCount 50 with a 20
		// px sprite gives 3 orbs at -20, 0 and +20 from posX.
		int count = rotateCount / bodySprite.width;
		if(rotateCount % bodySprite.width != 0)
		{
			count++;
		}
		if(count <= 0)
		{
			count = 1;
		}
		for(int i = 0; i < count; i++)
		{
			Particle part = new Particle();
			part.x = posX - (count - 1) * bodySprite.width / 2 + i * bodySprite.width;
			part.y = posY + 5;
			part.age = MathUtils.nextInt(14);
			part.startDelay = MathUtils.randomRange(15, 20);
			bodySegments.add(part);
		}
	}

	/**
	 * Once a clearTarget has cleared reviving, the next step ends the orbs. Until then each orb
	 * drifts after its 15 to 20 tick delay. It sparks on 3 of nextInt(10)'s values 0 to 9.
	 */
	private void updateOrbs()
	{
		if(!reviving)
		{
			clearTarget();
			return;
		}
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			part.age++;
			if(part.age > part.startDelay)
			{
				part.drift();
				if(MathUtils.nextInt(10) < 3)
				{
					Effects.addEffect(152, part.x + MathUtils.nextNonZero(10), part.y - 10 + MathUtils.nextNonZero(10), 0, turnDir);
				}
			}
		}
	}

	private void drawOrbs(Canvas2 graphics)
	{
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			if(part.age > part.startDelay)
			{
				bodySprite.draw(part.age / frameDivisor % bodySprite.frameCount, part.x, part.y, facingDir, 33, graphics);
			}
		}
	}

	private void spawnSpinner()
	{
		reviving = true;
		bodySprite = new Animation(113);
		tailSprite = new Animation(73);
		headFrame = 118;
		lifetime = 60;
		speed = MathUtils.randomRange(10, 15);
		// targetX keeps the original x. The spinner is relaunched from 90 px below the caster's
		// top toward that x plus a random offset.
		targetX = posX;
		lastTargetX = posX + MathUtils.nextNonZero(10);
		lastTargetY = posY;
		startX = posX = targetEntity.posX;
		startY = posY = targetEntity.posY - targetEntity.height + 90;
		aimAt(speed, (Mob) null);
		imageIndex = 0;
		startTick = 5;
		frameDivisor = 4;
	}

	/**
	 * Arriving within speed on both axes plays the effect. While reviving, it relaunches with a
	 * new delay and speed; once reviving is cleared, the next arrival ends the action.
	 */
	private void updateSpinner()
	{
		stepToward(lastTargetX, lastTargetY, startTick, -1);
		if(MathUtils.abs(posX - lastTargetX) < MathUtils.abs(speed) && MathUtils.abs(posY - lastTargetY) < MathUtils.abs(speed))
		{
			Effects.addEffect(headFrame, lastTargetX, lastTargetY, 0, 0);
			if(!reviving)
			{
				clearTarget();
				return;
			}
			// Relaunch from the starting point
			tick = 0;
			startTick = MathUtils.nextInt(5);
			speed = MathUtils.randomRange(10, 15);
			posX = startX;
			posY = startY;
			lastTargetX = targetX + MathUtils.nextNonZero(10);
			aimAt(speed, (Mob) null);
		}
	}

	private void drawSpinner(Canvas2 graphics)
	{
		drawSprite(graphics, bodySprite, imageIndex, posX, posY);
	}

	private void spawnRain()
	{
		lifetime = 60;
		bodySprite = new Animation(196);
		// One to four drops start 10 to 40 px above the camera top, aimed at posX plus up to 10 px
		// at posY. Phase 0 drops take 12 to 14 ticks, the others 9 to 11.
		int count = MathUtils.randomRange(1, 4);
		for(int i = 0; i < count; i++)
		{
			Particle part = new Particle();
			int offset = MathUtils.nextInt(10);
			part.x = posX + offset;
			part.y = GameScreen2.camera.y - MathUtils.randomRange(10, 40);
			part.phase = MathUtils.randomRange(0, 3);
			part.delay = MathUtils.randomRange(9, 11);
			if(part.phase == 0)
			{
				part.delay = MathUtils.randomRange(12, 14);
			}
			part.targetX = posX + offset;
			part.targetY = this.posY;
			setPathTo(part.delay, null, false, part);
			part.offsetY = lifetime;
			bodySegments.add(part);
		}
		GameCanvas.tileMap.tag = 130;
	}

	private void updateRain()
	{
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			int airborne = 1;
			if(part != null)
			{
				// Hitting the ground near the target ends the drop early
				if(MathUtils.abs(part.x - part.targetX) < 20 && MathUtils.abs(part.y - part.targetY) < 20 && GameCanvas.tileMap.isPassableAt(part.x + part.vx, part.y + part.vy))
				{
					part.y = (part.y + part.vy) / TileMap.tileSize * TileMap.tileSize;
					part.vy = 0;
					part.age = part.offsetY;
					airborne = 0;
					int effect = 133;
					if(part.phase == 0)
					{
						effect = 134;
					}
					int landY = part.y;
					Effects.addEffect(effect, part.x, landY, 0, 0);
					bodySegments.remove(part);
					i--;
					continue;
				}
				part.update();
				// Otherwise a drop lands when it is within its delay in px on both axes or older
				// than lifetime. airborne is still 1 there, so the splash goes at targetY.
				if(MathUtils.abs(part.x - part.targetX) < MathUtils.abs(part.delay) && MathUtils.abs(part.y - part.targetY) < MathUtils.abs(part.delay) || part.age > part.offsetY)
				{
					int effect = 133;
					if(part.phase == 0)
					{
						effect = 134;
					}
					int landY = airborne != 0 ? part.targetY : part.y;
					Effects.addEffect(effect, part.x, landY, 0, 0);
					bodySegments.remove(part);
					i--;
				}
			}
		}
		if(bodySegments.size() == 0 || tick > lifetime)
		{
			clearTarget();
		}
	}

	private void drawRain(Canvas2 graphics)
	{
		if(tick < lifetime)
		{
			for(int i = 0; i < bodySegments.size(); i++)
			{
				Particle part = (Particle) bodySegments.get(i);
				// The frame alternates between phase and phase + 4 every two ages: phase 2 gives
				// frames 2, 2, 6, 6 and so on.
				bodySprite.draw(part.phase + (part.age / 2 % 2 << 2), part.x, part.y, part.facing, 3, graphics);
			}
		}
	}

	public static void reset()
	{
	}

	private void spawnChain()
	{
		reviving = true;
		tailSprite = new Animation(184);
		bodySprite = new Animation(215);
		frameDivisor = 3;
		// count is rotateCount in sprite widths, rounded up. The links start 35 px beside the
		// caster's top, on its facing side.
		int count = rotateCount / bodySprite.width;
		if(rotateCount % bodySprite.width != 0)
		{
			count++;
		}
		int side = 0;
		int startX = this.posX;
		int startY = posY - 30;
		if(targetEntity != null)
		{
			side = targetEntity.facing == 0 ? 1 : -1;
			startX = targetEntity.posX;
			startY = targetEntity.posY - targetEntity.height;
		}
		// Each link flies from the caster to its slot along the ground
		for(int i = 0; i < count; i++)
		{
			Particle part = new Particle();
			part.x = startX + side * 35;
			part.y = startY;
			part.targetX = this.posX - rotateCount / 2 + i * bodySprite.width;
			part.targetY = posY + 5;
			part.moving = false;
			part.delay = 15;
			// The step count is the path length / 15, at least 1. A zero step is raised to plus or
			// minus 1 and any step is capped at the full distance, so a short distance is still
			// covered. For distX 60, distY 0 and a length of 60: 4 steps of 15 px.
			int distX = part.targetX - part.x;
			int distY = part.targetY - part.y;
			if(part.x > part.targetX)
			{
				part.facing = 2;
			}
			else
			{
				part.facing = 0;
			}
			int steps;
			if((steps = Mob.length(distX, distY) / part.delay) == 0)
			{
				steps = 1;
			}
			int stepX = distX / steps;
			int stepY = distY / steps;
			if(stepX == 0 && distX < steps)
			{
				stepX = distX < 0 ? -1 : 1;
			}
			if(stepY == 0 && distY < steps)
			{
				stepY = distY < 0 ? -1 : 1;
			}
			if(MathUtils.abs(stepX) > MathUtils.abs(distX))
			{
				stepX = distX;
			}
			if(MathUtils.abs(stepY) > MathUtils.abs(distY))
			{
				stepY = distY;
			}
			part.vx = stepX;
			part.vy = stepY;
			bodySegments.add(part);
		}
	}

	/**
	 * moving stays false while a link flies to its slot and turns true once it is anchored there.
	 * Anchored links switch to phase 1 after 2 ticks and spark at random. The action ends only
	 * after reviving is cleared and every link is anchored.
	 */
	private void updateChain()
	{
		int anchored = 0;
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			part.age++;
			if(!part.moving)
			{
				part.moveTo(part.targetX, part.targetY);
				if(part.x == part.targetX && part.y == part.targetY)
				{
					part.moving = true;
					part.age = 0;
					part.phase = 0;
				}
			}
			else
			{
				anchored++;
				if(part.age > 2)
				{
					part.phase = 1;
					if(MathUtils.nextInt(10) < 3)
					{
						Effects.addEffect(206, part.x + MathUtils.nextNonZero(10), part.y - 10 + MathUtils.nextNonZero(10), 1, turnDir);
					}
				}
			}
		}
		if(!reviving && anchored == bodySegments.size())
		{
			clearTarget();
		}
	}

	private void drawChain(Canvas2 graphics)
	{
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			if(!part.moving)
			{
				// Flying links play tailSprite; anchored ones show bodySprite frame 0, then 1.
				tailSprite.draw(part.age / frameDivisor % tailSprite.frameCount, part.x, part.y, facingDir, 33, graphics);
			}
			else
			{
				bodySprite.draw(part.phase, part.x, part.y, facingDir, 33, graphics);
			}
		}
	}

	/**
	 * Same layout as spawnFlock, but 90 px ahead and 3 px lower, with other sprites.
	 */
	private void spawnPillar()
	{
		pendingBroadcast = false;
		frameDivisor = 3;
		counter = 4;
		bodySprite = new Animation(216);
		tailSprite = new Animation(123);
		facingDir = targetEntity.facing;
		posX = targetEntity.posX + 90;
		if(facingDir == 2)
		{
			posX = targetEntity.posX - 90;
		}
		posY = targetEntity.posY - targetEntity.height / 2 + 3;
		headFrame = bodySprite.width - 5;
		for(int i = 0; i < 2; i++)
		{
			Particle part = new Particle();
			if(facingDir == 0)
			{
				part.x = posX + i * headFrame;
				part.restX = GameCanvas.tileMap.pixelWidth;
			}
			else
			{
				part.x = posX - bodySprite.width - i * headFrame;
				part.restX = 0;
			}
			part.y = posY - bodySprite.height / 2 - 2;
			part.animSprite = bodySprite;
			bodySegments.add(part);
		}
	}

	/**
	 * As in updateFlock, segment 1 closes half its distance to the map edge every third age until
	 * isFlagged ends the action.
	 */
	private void updatePillar()
	{
		if(!isFlagged)
		{
			for(int i = 0; i < bodySegments.size(); i++)
			{
				Particle part = (Particle) bodySegments.get(i);
				part.update();
				if(i != 0 && part.age % 3 == 0)
				{
					part.x = (part.restX + part.x) / 2;
				}
			}
			return;
		}
		clearTarget();
	}

	private void drawPillar(Canvas2 graphics)
	{
		tailSprite.draw(tick % 6 > 2 ? 2 : 1, posX, posY, 0, 3, graphics);
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			part.animSprite.draw(tick / frameDivisor % part.animSprite.frameCount, part.x, part.y, facingDir, 0, graphics);
		}
		// The span between the two ends is filled exactly as in drawFlock.
		Particle first = (Particle) bodySegments.get(0);
		Particle last = (Particle) bodySegments.get(1);
		int count = MathUtils.abs(first.x - last.x) / headFrame + (MathUtils.abs(first.x - last.x) % headFrame == 0 ? 0 : 1);
		for(int i = 0; i < count; i++)
		{
			int x = first.x + headFrame / 2 + i * headFrame;
			if(i == count - 1)
			{
				x = last.x - headFrame / 2;
			}
			if(facingDir == 2)
			{
				x = first.x - headFrame - i * headFrame;
				if(i == count - 1)
				{
					x = last.x + headFrame;
				}
			}
			bodySprite.draw(tick / frameDivisor % bodySprite.frameCount, x, last.y, facingDir, 0, graphics);
		}
	}

	private void spawnWeb()
	{
		bodySprite = new Animation(220);
		if(targetEntity != null)
		{
			Effects.addEffect(124, targetEntity.posX, targetEntity.posY + targetEntity.labelOffset - targetEntity.height / 2, 0, 0);
		}
		lifetime = 50;
		frameDivisor = 3;
		for(int i = 0; i < 3; i++)
		{
			Particle part = new Particle();
			part.x = posX;
			part.y = posY;
			part.offX = 0;
			// Without a caster the drift is plus or minus 1. With one, it is 0 to 2 px toward the
			// caster's facing, starting within 20 px beside it.
			part.restX = MathUtils.nextInt(10) % 2 == 0 ? 1 : -1;
			if(targetEntity != null)
			{
				spawnOffsetX = 10;
				if(targetEntity.facing == 0)
				{
					part.restX = MathUtils.randomRange(0, 2);
				}
				else
				{
					part.restX = -MathUtils.randomRange(0, 2);
					spawnOffsetX = -10;
				}
				part.x = targetEntity.posX + MathUtils.nextNonZero(20) + spawnOffsetX;
				part.y = targetEntity.posY + spawnOffsetY;
			}
			// The three strands appear at ages 4, 10 and 19.
			if(i == 0)
			{
				part.startDelay = 4;
			}
			else if(i == 1)
			{
				part.startDelay = 10;
			}
			else
			{
				part.startDelay = 19;
			}
			bodySegments.add(part);
		}
	}

	private void updateWeb()
	{
		if(tick > lifetime)
		{
			clearTarget();
		}
		if(targetEntity != null && tick == 10)
		{
			Effects.addEffect(124, targetEntity.posX, targetEntity.posY + targetEntity.labelOffset - targetEntity.height / 2, 0, 0);
		}
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			part.update();
			// After its delay a strand rises 1 px every other age and drifts sideways by restX.
			// The action ends after lifetime 50.
			if(part.age > part.startDelay)
			{
				if(part.age % 2 == 0)
				{
					part.y--;
				}
				part.x += part.restX;
			}
		}
	}

	private void drawWeb(Canvas2 graphics)
	{
		for(int i = 0; i < bodySegments.size(); i++)
		{
			Particle part = (Particle) bodySegments.get(i);
			if(part.age > part.startDelay && bodySprite != null)
			{
				bodySprite.draw(part.age / frameDivisor % bodySprite.frameCount, part.x, part.y, part.facing, 0, graphics);
			}
		}
	}

	private void spawnTotem()
	{
		bodySprite = new Animation(221);
		lifetime = 60;
		frameDivisor = 3;
	}

	private void updateTotem()
	{
		// Until isFlagged, dust is added every ten frames and the totem is drawn. Once flagged it
		// is hidden and ends after 60 ticks.
		if(!isFlagged)
		{
			if(GameCanvas.frameCounter % 10 == 0)
			{
				GameCanvas.tileMap.tag = 110;
				Effects.addEffect(29, posX + MathUtils.nextNonZero(30), posY, 0, 0);
			}
		}
		else if(tick > lifetime)
		{
			clearTarget();
		}
	}

	private void drawTotem(Canvas2 graphics)
	{
		if(!isFlagged && bodySprite != null)
		{
			bodySprite.draw(tick / frameDivisor % bodySprite.frameCount, posX, posY + 2, facingDir, 33, graphics);
		}
	}

	public static void initTables()
	{
		// Row 0 is empty; every other row has three values.
		unitStats = new short[][] {
				{}, {50, 36, 5}, {22, 22, 4}, {14, 14, 4}, {29, 27, 4}, {15, 14, 4}, {26, 26, 4},
				{17, 17, 3}, {13, 13, 4}, {28, 24, 6}, {17, 17, 3}, {13, 13, 4}, {28, 24, 6}, {26, 26, 4}, {50, 36, 5},
				{26, 26, 4}, {19, 19, 6}, {13, 13, 4}, {27, 27, 6}, {19, 19, 6}, {13, 13, 4}, {26, 26, 4}, {27, 27, 6},
				{32, 32, 8}, {8, 8, 6}, {25, 25, 5}, {11, 11, 6}, {11, 11, 6}, {27, 27, 5}, {27, 27, 5}, {22, 22, 5},
				{26, 26, 4}, {25, 25, 5}, {32, 32, 10}, {32, 32, 3}, {32, 32, 8}, {30, 30, 3}, {38, 49, 2}, {36, 39, 2},
				{64, 11, 4}, {45, 45, 3}, {27, 55, 2}, {10, 10, 4}, {24, 22, 5}, {32, 42, 3}, {34, 34, 4}, {17, 17, 3},
				{17, 17, 3}, {17, 17, 1}, {8, 8, 6}, {16, 16, 5}, {15, 15, 4}, {12, 12, 8}, {20, 77, 1}, {25, 14, 2},
				{42, 30, 5}, {45, 45, 6}, {9, 9, 8}, {9, 9, 8}, {9, 9, 8}, {9, 9, 8}, {9, 9, 8}, {9, 9, 8}, {9, 9, 8},
				{9, 9, 8}, {9, 9, 8}, {9, 9, 8}, {9, 9, 8}, {11, 14, 8}, {9, 11, 8}, {20, 20, 3}, {32, 23, 2},
				{12, 12, 3}, {16, 16, 4}, {31, 28, 4}, {40, 30, 6}, {32, 29, 6}, {16, 20, 6}, {36, 28, 5}, {58, 15, 1},
				{74, 18, 1}, {23, 15, 1}, {76, 15, 1}, {87, 18, 1}, {25, 25, 5}, {19, 19, 6}, {19, 19, 6}, {19, 19, 6},
				{19, 19, 6}, {16, 16, 4}, {16, 16, 4}, {17, 23, 4}, {17, 23, 4}, {19, 16, 4}, {19, 16, 4}, {23, 35, 3},
				{34, 17, 2}, {25, 24, 2}, {36, 24, 3}, {18, 28, 3}, {24, 38, 6}, {7, 7, 2}, {7, 7, 4}, {7, 7, 4},
				{32, 28, 4}, {13, 13, 4}, {16, 32, 5}, {16, 32, 4}, {16, 32, 4}, {32, 32, 2}, {32, 32, 4}, {32, 32, 5},
				{32, 32, 2}, {32, 32, 2}, {13, 13, 4}, {26, 21, 3}, {34, 28, 4}, {17, 17, 3}, {23, 37, 4}, {22, 26, 5},
				{22, 19, 4}, {40, 40, 4}, {42, 51, 5}, {13, 13, 4}, {8, 7, 6}, {8, 7, 6}, {8, 7, 6}, {24, 31, 9},
				{22, 16, 6}, {23, 35, 6}, {12, 27, 4}, {27, 27, 3}, {33, 33, 2}, {42, 30, 5}, {13, 13, 4}, {13, 13, 4},
				{13, 13, 4}, {13, 13, 4}, {22, 22, 9}, {22, 22, 9}, {27, 27, 4}, {18, 15, 3}, {18, 15, 3}, {15, 32, 4},
				{14, 14, 4}, {34, 34, 4}, {29, 29, 8}, {34, 34, 4}, {17, 17, 6}, {45, 32, 5}, {45, 45, 4}, {52, 33, 7},
				{46, 54, 4}, {14, 26, 4}, {16, 26, 4}, {21, 21, 4}, {24, 10, 2}, {3, 16, 5}, {3, 15, 3}, {12, 16, 4},
				{26, 30, 1}, {4, 18, 2}, {24, 15, 4}, {30, 25, 3}, {21, 16, 4}, {26, 13, 4}, {26, 15, 4}, {20, 10, 4},
				{25, 16, 4}, {10, 30, 1}, {4, 6, 2}, {20, 25, 4}, {20, 25, 4}, {40, 40, 4}, {40, 40, 4}, {40, 40, 4},
				{35, 35, 2}, {35, 35, 2}, {25, 25, 2}, {25, 25, 2}, {13, 16, 6}, {9, 9, 5}, {9, 9, 5}, {9, 9, 5},
				{16, 16, 2}, {20, 19, 2}, {8, 8, 6}, {26, 19, 6}, {20, 20, 4}, {20, 20, 2}, {12, 12, 5}, {20, 77, 1},
				{19, 12, 2}, {25, 25, 2}, {12, 12, 2}, {16, 12, 5}, {21, 34, 8}, {65, 19, 1}, {11, 11, 4}, {11, 15, 3},
				{17, 5, 2}, {106, 30, 1}, {77, 28, 1}, {38, 24, 1}, {71, 28, 1}, {24, 10, 2}, {12, 27, 4}, {19, 19, 6},
				{19, 19, 6}, {12, 12, 6}, {19, 18, 2}, {25, 28, 1}, {4, 4, 3}, {50, 50, 3}, {4, 4, 3}, {25, 15, 2},
				{54, 16, 2}, {29, 22, 3}, {11, 11, 4}, {22, 22, 4}, {7, 9, 3}, {60, 17, 4}
		};
		// spreadOffsets runs around the enemy's top: up-left, then right, left, upper right and
		// centre.
		spreadCursor = 0;
		spreadOffsets = new int[][] {{-10, -15}, {10, -5}, {-10, -5}, {10, -10}, {0, 0}};
	}

	/**
	 * hitAll reads spreadOffsets, so initTables must run again before any further hit effects.
	 */
	public static void clearTables()
	{
		unitStats = null;
		spreadCursor = 0;
		spreadOffsets = null;
	}
}
