/*
 * Runs one skill effect at a time, with stepCount choosing among many kinds of projectile, strike,
 * beam, rain and barrier behaviour. The constructor places the effect relative to its caster
 * (homeNode) or a spawn point and picks a target. It then builds the full effect when a target and
 * a non-empty list of Hit entries exist, or a short fallback that sets isActive otherwise. Each
 * frame, update advances tick along with the kind's motion and hits, and draw renders it; tick
 * stays at -1 until the first update, so nothing is drawn before then. onReset ends the effect and
 * applies any damage not already dealt, while the static offsets table spaces out hit effects for
 * every instance.
 */
package game;

import game.main.GameMidlet;
import game.main.Viewport;

final public class ActionHelper extends Effect {
	/**
	 * Shared by all instances: cinitclone fills it during class initialisation and clears sets it
	 * back to null; each row holds three values.
	 */
	public static short[][] spriteTable;
	/**
	 * Maps a node's age to a sprite frame. startBlades replaces it with a 17-entry table in which
	 * each frame holds for four ages, and drawBlades keeps showing the last entry once age runs
	 * past the end.
	 */
	private byte[] frameIndices = new byte[10];
	/**
	 * Ticks per animation frame. Draw code divides tick or age by it, so it must stay above zero;
	 * it starts at 1, and some kinds raise it to 2, 3 or 4 to slow their animation.
	 */
	private int frameStep;
	/**
	 * Stays -1 except for kinds 21, 70 and 72, which store the first row below the target where
	 * the map reports isPassable. Draw fills from the view top down to this row, and the opening
	 * particles spawn on it.
	 */
	private int ceilingY = -1;
	/**
	 * Spawn offset from the caster, chosen per kind in the constructor and mirrored in x when the
	 * caster's side is not 0. Kinds 46, 47 and 116 also add the pair to the position on every
	 * wind-up tick, kind 35 builds its rain endpoints from it, and initDelay overwrites the x
	 * part.
	 */
	private int offsetX2;
	/**
	 * Vertical half of the spawn offset; startFrame reuses it as how far below the effect its
	 * phantom starts.
	 */
	private int offsetY2;
	/**
	 * Index of the next row of offsets. spawnHitEffects resets it to 0 on each call and then
	 * cycles it, so the first effect code of every Hit uses the first row.
	 */
	private static int offsetSlot;
	/**
	 * Pixel offsets around the top of a target's sprite where hit effects appear; cinitclone sets
	 * five rows. spawnHitEffects reads them, so after clears, cinitclone must run again before
	 * another hit is shown.
	 */
	private static int[][] offsets;
	/**
	 * Game.currentTime deadline for kind 119. It is held 500 ms ahead while resetPending is set,
	 * then counted down to shake, flash and finally end the phantom.
	 */
	private long expireTime;
	/**
	 * Actor created by startFrame; this effect updates and draws it itself, and ownsActor is set
	 * alongside it.
	 */
	private Actor phantom; // effect body
	/**
	 * When set, the next onReset call only rewinds tick to 0 and clears the flag instead of ending
	 * the effect. startFrame, initRing, initWhip and initChain set it, so those kinds keep running
	 * until onReset is called once and end on a later condition.
	 */
	private boolean resetPending = false;

	static {
		// Registers the class with Static under 59 and fills the static tables before any instance
		// exists.
		Static.regClass(59);
		cinitclone();
	}

	/**
	 * stepCount picks the kind. hitCount is a distance or amount that some kinds derive from the
	 * caster's skill when it is not positive. homeNode is the caster, attackers holds Hit entries,
	 * a nonzero spawnX places the effect at a fixed point, and pauseTicks serves as the span width
	 * for the blade, ring and chain kinds.
	 */
	public ActionHelper(int lastNodeIndex, int stepCount,
			int hitCount, Actor homeNode,
			Actor targetEnemy, ObjectList attackers, int spawnX,
			int spawnY, int pauseTicks) {
		this.paused = false;
		this.needsReset = false;
		this.visible = true;
		this.resetPending = false;
		// Any exception during setup is swallowed by the catch at the end, leaving only the fields
		// set up to that point.
		try {
			this.lastNodeIndex = lastNodeIndex;
			this.stepCount = stepCount;
			this.homeNode = homeNode;
			this.units = attackers;
			// With no node index and no caster there is nothing to anchor to, so setup stops here
			// and every later field keeps its default.
			if (this.lastNodeIndex == -1) if (this.homeNode == null) return;

			// Sets the spawn offset by kind: side 0 uses the positive x offset and any other side
			// the mirrored one. For kind 4, a caster on side 0 gets (10, -10) and one on the other
			// side gets (-15, -10). Kinds absent from this switch keep (0, 0), and kinds 18, 64,
			// 65 and 139 set only y.
			if (homeNode != null) {
				byte side = (byte) homeNode.side;
				switch (this.stepCount) {
				case 0: case 2: case 62: case 63:
				case 83: case 84: {
					offsetX2 = 0;
					offsetY2 = 0;
				} break;

				case 1: case 7: case 52: case 53: case 54: case 55: {
					if (side == 0) {
						offsetX2 = 7;
						offsetY2 = -7;
					} else {
						offsetX2 = -(2 + 6);
						offsetY2 = -7;
					}
				} break;

				case 3: case 14: case 73: case 74: case 75: case 76: {
					if (side == 0) offsetX2 = 5;
					else offsetX2 = -5;
					offsetY2 = -7;
				} break;

				case 4: {
					if (side == 0) {
						offsetX2 = 10;
						offsetY2 = -10;
					} else {
						offsetX2 = -(5 + 5 + 5);
						offsetY2 = -10;
					}
				} break;

				case 5: {
					if (side == 0) {
						offsetX2 = 16;
						offsetY2 = -7;
					} else {
						offsetX2 = -(1 + 16);
						offsetY2 = -7;
					}
				} break;

				case 6: {
					if (side == 0) {
						offsetX2 = 20;
						offsetY2 = -7;
					} else {
						offsetX2 = -20;
						offsetY2 = -7;
					}
				} break;

				case 8: case 56: case 57: {
					if (side == 0) {
						offsetX2 = 8;
						offsetY2 = -8;
					} else {
						offsetX2 = -(1 + 8);
						offsetY2 = -8;
					}
				} break;

				case 9: case 58: case 59: {
					offsetX2 = 0;
					offsetY2 = -7;
				} break;

				case 10: case 60: case 61: {
					if (side == 0) {
						offsetX2 = 8;
						offsetY2 = -6;
					} else {
						offsetX2 = -(8 + 1);
						offsetY2 = -6;
					}
				} break;

				case 11: case 85: case 86: {
					if (side == 0) {
						offsetX2 = 20;
						offsetY2 = -10;
					} else {
						offsetX2 = -20;
						offsetY2 = -10;
					}
				} break;

				case 12: case 89: case 90: {
					offsetX2 = 0;
					offsetY2 = 4;
				} break;

				case 18: case 64: case 65: {
					offsetY2 = -6;
				} break;

				case 19: case 66: case 67: {
					if (side == 0) {
						offsetX2 = 9;
					} else {
						offsetX2 = -(1 + 8);
					}
					offsetY2 = -10;
				} break;

				case 24: case 25: case 26: case 27: case 101: case 102:
				case 103: case 104: case 141: {
					if (side == 0) {
						offsetX2 = 5;
						offsetY2 = -5;
					} else {
						offsetX2 = -5;
						offsetY2 = -5;
					}
				} break;

				case 28: case 29: case 30: case 31: case 32: case 33: case 37:
				case 39: case 44: case 45: case 113: case 114: case 117: {
					if (side == 0) {
						offsetX2 = 10;
						offsetY2 = 5;
					} else {
						offsetX2 = -10;
						offsetY2 = 5;
					}
				} break;

				case 34: {
					if (side == 0) {
						offsetX2 = 25;
						offsetY2 = -30;
					} else {
						offsetX2 = -25;
						offsetY2 = -30;
					}
				} break;

				case 35: {
					if (side == 0) {
						offsetX2 = 40;
						offsetY2 = -20;
					} else {
						offsetX2 = -40;
						offsetY2 = -20;
					}
				} break;

				case 46: case 47: case 116: {
					if (side == 0) {
						offsetX2 = 7;
						offsetY2 = -7;
					} else {
						offsetX2 = -7;
						offsetY2 = -7;
					}
				} break;

				case 50: case 118: case 136: case 137: {
					if (side == 0) {
						offsetX2 = 10;
						offsetY2 = -5;
					} else {
						offsetX2 = -10;
						offsetY2 = -5;
					}
				} break;

				case 87: case 88: case 93: {
					if (side == 0) {
						offsetX2 = 9;
					} else {
						offsetX2 = -(1 + 8);
					}
					offsetY2 = -5;
				} break;

				case 111: {
					if (side == 0) {
						offsetX2 = -15;
						offsetY2 = -15;
					} else {
						offsetX2 = 15;
						offsetY2 = -15;
					}
				} break;

				case 115: {
					if (side == 0) {
						offsetX2 = 20;
						offsetY2 = -5;
					} else {
						offsetX2 = -20;
						offsetY2 = -5;
					}
				} break;

				case 139: {
					offsetY2 = -25;
				} break;

				default:
					break;
				}
			}

			// tick starts at -1 so draw skips the frame before the first update, whose increment
			// brings it to 0.
			this.tick = -1;
			frameStep = 1;
			this.mode = 0;
			this.hitCount = hitCount;
			// A nonzero spawnX creates a bare Actor at the spawn point and points the local
			// homeNode at it, while this.homeNode still names the caster. Later lines here that
			// read homeNode without "this." see that Actor, not the caster.
			if (spawnX != 0) {
				this.anchorNode = new Actor();
				this.anchorNode.posX = spawnX;
				this.anchorNode.posY = spawnY;
				homeNode = this.anchorNode;
				this.anchorNode.released = false;
			}
			// A zero spawnX or spawnY means the position comes from the caster. For a caster at
			// (100, 80) with spriteOffsetY -12, kind 4 on side 0 starts the effect at (110, 58).
			if (spawnX == 0) {
				this.posX = homeNode.posX + offsetX2;
			} else {
				this.posX = spawnX + offsetX2;
			}
			if (spawnY == 0) {
				this.posY = homeNode.posY + homeNode.spriteOffsetY + offsetY2;
			} else this.posY = spawnY + offsetY2;
			// Negative pauseTicks are clamped to 0.
			if (pauseTicks <= 0) {
				this.pauseTicks = 0;
			} else this.pauseTicks = pauseTicks;

			this.startStep = 0;
			this.splitCount = 1;
			// wandering is true only when the hero casts on the battle screen; onReset skips its
			// bulk damage while wandering is set.
			if (homeNode != null) {
				if (homeNode == World.hero) {
					if (Game.screen == Game.battleScreen) {
						wandering = true;
					} else wandering = false;
				} else wandering = false;
			}
			// Without an explicit target, only the first Hit can supply one, and only if its actor
			// still resolves. A missing first actor leaves currentTarget null, which sends setup
			// to the fallback branch below.
			if (targetEnemy == null) {
				if (this.units != null) {
					if (this.units.size() != 0) {
						for (int i = 0; i < this.units.size(); i++) {
							Hit u1 = (Hit) this.units.get(i);
							Actor actor1 = Actor.findActor(u1.kind, u1.ref);
							if (actor1 != null) if (i == 0) this.currentTarget = actor1;
						}
					}
				}
			} else this.currentTarget = targetEnemy;

			// facingRight is 2 or 0. It normally follows the caster's side; when a spawn point is
			// given, it turns toward the target's x instead. facingLeft always holds the other
			// value.
			if (spawnX == 0) {
				if (homeNode != null) {
					this.facingRight = (homeNode.side == 0 ? 2 : 0);
				}
			} else {
				if (this.currentTarget != null) {
					this.facingRight = (this.posX <= this.currentTarget.posX ? 2 : 0);
				} else {
					if (homeNode != null) {
						this.facingRight = (homeNode.side == 0 ? 2 : 0);
					}
				}
			}
			this.facingLeft = (this.facingRight == 0 ? 2 : 0);

			// The full effect needs both a target and at least one Hit; setting isActive false
			// here lets onReset apply damage when the effect ends.
			if (this.currentTarget != null && this.units != null && this.units.size() != 0) {
				this.isActive = false;
				switch (this.stepCount) {
				case 0: case 2: case 62: case 63: case 83: case 84: {
					this.maxSteps = 6;
					// This group has no sprite: a particle lands on the target's middle, and
					// update ends the effect after six ticks.
					World.addParticle(150, this.currentTarget.posX, this.currentTarget.posY - this.currentTarget.height / 2
							+ ((Actor) this.currentTarget).spriteOffsetY, 0, this.facingRight);
				} break;

				// Kind 53 swaps the tail and body sprites. startStep 4 is the delay handed to
				// moveTo before flight begins.
				case 1: case 52: case 53: {
					if (this.stepCount == 53) {
						this.tailSprite_id = 23;
						this.bodySprite = new Sprite(10);
					} else {
						this.tailSprite_id = 150;
						this.bodySprite = new Sprite(7);
					}
					this.setSpeedTowards(15, this.currentTarget);
					this.startStep = 4;
				} break;

				// Flies forward for 60 ticks at speedScale 30, along the heading initHeading takes
				// from the caster, with the frame chosen from that angle.
				case 3: case 73: case 74: {
					this.maxSteps = 60;
					this.bodySprite = new Sprite(19);
					this.headSprite = new Sprite(20);
					this.speedScale = 30;
					this.initHeading(false, this.homeNode);
					this.currentFrame = this.frameForAngle(this.angle);
				} break;

				case 4: {
					// missCount holds the caster's base value, which draw later passes to
					// FrameDrawer as the frame to show.
					this.missCount = this.homeNode.getBaseValue();
					this.headSprite = new Sprite(4);
					Hit unit1 = (Hit) this.units.get(0);
					Actor actor1 = Actor.findActor(unit1.kind, unit1.ref);
					this.setSpeedTowards(15, actor1);
					this.currentTarget = actor1;
					// sightCount starts the flip cycle at index 2, and wanderCount 0 marks the
					// first leg, toward the first Hit's actor.
					this.sightCount = 2;
					this.wanderCount = 0;
				} break;

				case 5: {
					this.bodySprite = new Sprite(16);
					this.headSprite = new Sprite(17);
					this.setSpeedTowards(15, this.currentTarget);
					this.startStep = 8;
				} break;

				// The pivot is the point dist away along the heading. The sine and cosine results
				// are divided by 1000, so they are treated as thousandths. The line is traced
				// once, and the effect ends after 10 ticks.
				case 6: {
					this.targetX = this.currentTarget.posX;
					this.targetY = this.currentTarget.posY;
					int heading = MathUtil.angleTo(this.targetX - this.posX, this.targetY - this.posY);
					int dist = MathUtil.absOf(Actor.distance(this.posX, this.posY, this.targetX, this.targetY));
					this.pivotX = this.posX + MathUtil.sinOf(heading) * dist / 1000;
					this.pivotY = this.posY + MathUtil.cosOf(heading) * dist / 1000;
					this.maxSteps = 10;
					this.traceLine(this.posX, this.posY, this.pivotX, this.pivotY, 40);
					World.addParticle(3, this.pivotX, this.pivotY, 0, this.facingRight);
				} break;

				case 7: case 54: case 55: {
					this.targetIndex = 0;
					if (this.stepCount == 55) {
						this.tailSprite_id = 23;
						this.bodySprite = new Sprite(10);
					} else {
						this.tailSprite_id = 21;
						this.bodySprite = new Sprite(47);
					}
					this.advanceToNextTarget(15);
					this.startStep = 7;
				} break;

				// The sprite varies by kind. The travel distance comes from hitCount, which falls
				// back to a value from the caster's skill when it is not positive.
				case 8: case 56: case 57: {
					if (this.stepCount == 56)
						this.bodySprite = new Sprite(141);
					else if (this.stepCount == 57)
						this.bodySprite = new Sprite(142);
					else
						this.bodySprite = new Sprite(10);
					if (this.hitCount <= 0) {
						this.hitCount = Skill.findById
						(Skill.skillIdTable[this.homeNode.facing][2], Skill.mainSkills).createAltIcon();
					}
					if (this.currentTarget != null) {
						int y2 = this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY + this.offsetY2;
						int yaw = MathUtil.normalizeAngle(MathUtil.angleTo
						(this.currentTarget.posX - this.posX,
								y2 - this.currentTarget.height / 2 - this.posY) % 360);
						// dist is hitCount scaled by a factor for the aim angle, and the end point
						// moves that far up or down toward the target's row. targetX is always
						// hitCount ahead in the facing direction, so with hitCount 60 and
						// facingLeft 0 it lies 60 pixels to the right.
						int dist = MathUtil.absOf(this.hitCount * MathUtil.unitScale(yaw) / 1000);
						if (this.currentTarget != null) {
							if (this.posY > y2) {
								this.targetY = this.posY - dist;
							} else if (this.posY < y2) {
								this.targetY = this.posY + dist;
							} else this.targetY = this.posY;
						}
						this.targetX = this.posX + (this.facingLeft == 2 ? -this.hitCount : this.hitCount);
					}
					this.setSpeedTowards(15, (Actor) null);
					this.startStep = 7;
				} break;

				// Waits 5 ticks in update, then dispatches an event and pauses.
				case 9: case 58: case 59: {
					this.startStep = 5;
				} break;

				case 10: case 60: case 61: {
					this.bodySprite = new Sprite(46);
					this.setSpeedTowards(15, this.currentTarget);
					World.addParticleOn(27, this.posX, this.posY, this.currentTarget, this.facingRight, 0);
					this.startStep = 16;
				} break;

				// Grounded targets take the row from the target and airborne ones from the caster,
				// so the bubbles run along a walkable row.
				case 11: case 85: case 86: {
					if (!Category.isAirborne(this.currentTarget.category)) {
						this.posY = this.currentTarget.posY + this.offsetY2;
					} else {
						this.posY = this.homeNode.posY + this.offsetY2;
					}
					this.bodySprite = new Sprite(43);
					this.lastTargetX = this.facingRight == 2 ? 1 : -1;
					for (int i = 0; i < 3; i++) {
						Bubble bubble = new Bubble();
						// Three bubbles spaced 10 pixels apart in the facing direction
						// (lastTargetX is +1 or -1), each living for two passes through the
						// sprite.
						bubble.x = this.posX + i * 10 * this.lastTargetX;
						bubble.y = this.posY;
						bubble.life = 2 * this.bodySprite.frameCount;
						this.pathNodes.add(bubble);
					}
					// Addition binds tighter than the shift, so with three bubbles maxSteps is ((3
					// + 1) << 1) + 5 = 13.
					this.maxSteps = (this.pathNodes.size() + 1 << 1) + 5;
				} break;

				case 12: case 89: case 90: {
					this.maxSteps = 10;
				} break;

				// Drops from 35 pixels below the view top onto the target. pathFrame starts at
				// maxSteps and later becomes the landing tick.
				case 13: case 91: case 92: {
					this.maxSteps = 30;
					this.pathFrame = maxSteps;
					this.startStep = 10;
					this.bodySprite = new Sprite(38);
					this.posX = this.currentTarget.posX;
					this.posY = Camera.view.y + 35;
					this.targetX = this.currentTarget.posX;
					// drop onto the first passable tile below the target
					for (int sl = 0; sl < Viewport.height; sl += GameMap.tileSize) {
						if (Game.map.isPassable(this.currentTarget.posX,
								this.currentTarget.posY + sl)) {
							// The hit row is snapped down to a tile boundary: with 16-pixel tiles,
							// a hit at y 130 gives 128. If no row within the view height passes
							// the test, targetY keeps its earlier value.
							this.targetY = (this.currentTarget.posY + sl) / GameMap.tileSize
							* GameMap.tileSize;
							break;
						}
					}
					this.aimAt(7, this.targetX, this.targetY);
				} break;

				// Kind 75 gets three homing particles and the others two. Each starts within 15
				// pixels of the effect, and targets are assigned through the Hit list by index
				// modulo its size.
				case 14: case 75: case 76: {
					int size = 2;
					if (stepCount == 75) size = 3;
					this.headSprite = new Sprite(20);
					this.bodySprite = new Sprite(19);
					this.tailSprite = new Sprite(207);
					new Sprite(208);
					for (int i = 0; i < size; i++) {
						Bubble particle = new Bubble();
						particle.x = this.posX + MathUtil.randomBelow(15);
						particle.y = this.posY + MathUtil.randomBelow(15);
						particle.maxSpeed = 30;
						particle.life = 60;
						Effect.setHeadingAngle(true, 0, particle);
						particle.frame = this.frameForAngle(particle.heading);
						particle.target = Hit.targetAt(this.units, i % this.units.size());
						particle.sprite = new Sprite(19);
						if (this.stepCount == 76) {
							if (i == 0) particle.sprite = new Sprite(207);
							else particle.sprite = new Sprite(208);
						}
						this.pathNodes.add(particle);
					}
				} break;

				// Starts above the highest target by keeping the smallest y across all Hit actors.
				// splitCount 3 divides damage three ways in applyDamage, and needsReset here marks
				// that strikes are still in progress.
				case 15: case 77: case 78: {
					this.bodySprite = new Sprite(45);
					if (this.stepCount == 77) this.bodySprite = new Sprite(147);
					this.headSprite = new Sprite(39);
					this.maxSteps = 100;
					this.startStep = 7;
					this.pathFrame = 0;
					this.idleFrame = 0;
					this.splitCount = 3;
					this.posX = this.currentTarget.posX;
					this.posY = this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY
							- this.currentTarget.height - this.bodySprite.height;
					// start above the highest of the targets
					for (int index = 0; index < this.units.size(); index++) {
						Hit unit = (Hit) this.units.get(index);
						Actor target = Actor.findActor(unit.kind, unit.ref);
						int yPos = target.posY + target.spriteOffsetY - target.height
								- this.bodySprite.height;
						if (this.posY > yPos)
							this.posY = yPos;
					}
					World.addParticle(40, this.posX, this.posY, 0, this.facingRight);
					World.addParticle(128, this.currentTarget.posX,
							this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY, 0, this.facingRight);
					this.needsReset = true;
				} break;

				case 16: case 79: case 80: {
					this.maxSteps = 5;
				} break;

				// maxSteps is 18 plus a random 15 to 20 ticks, so the visual appears at tick 18
				// and lasts for that random span.
				case 17: case 81: case 82: {
					this.bodySprite = new Sprite(53);
					this.headSprite = new Sprite(54);
					this.startStep = 18;
					this.maxSteps = MathUtil.randomRange(15, 20) + this.startStep;
				} break;

				// Works like kind 8, except the end point is raised by half the target's height
				// and measured from the target's x.
				case 18: case 64: case 65: {
					this.bodySprite = new Sprite(40);
					if (this.hitCount <= 0) {
						this.hitCount = Skill.findById
						(Skill.skillIdTable[this.homeNode.facing][2], Skill.mainSkills).createAltIcon();
					}
					if (this.currentTarget != null) {
						int y2 = this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY + this.offsetY2;
						int yaw = MathUtil.normalizeAngle(MathUtil.angleTo
						(this.currentTarget.posX - this.posX,
								y2 - this.currentTarget.height / 2 - this.posY) % 360);
						int dist = MathUtil.absOf(this.hitCount * MathUtil.unitScale(yaw) / 1000);
						if (this.currentTarget != null) {
							if (this.posY > y2) {
								this.targetY = this.posY - dist;
							} else if (this.posY < y2) {
								this.targetY = this.posY + dist;
							} else this.targetY = this.posY;
						}
						this.targetY -= this.currentTarget.height / 2;
						this.targetX = this.currentTarget.posX + (this.facingLeft == 2 ? -this.hitCount : this.hitCount);
					}
					this.setSpeedTowards(15, (Actor) null);
					this.startStep = 2;
					if (this.facingRight == 0) {
						this.pivotX = this.currentTarget.posX - this.currentTarget.width;
					} else {
						this.pivotX = this.currentTarget.posX + this.currentTarget.width + 5;
					}
					this.pivotX = this.currentTarget.posX;
					this.pivotY = this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY - 2;
					if (((Actor) this.currentTarget).type == 1) {
						this.pivotY = this.currentTarget.groundY - 2;
					}
					if (Game.map.isPassable(this.pivotX, this.pivotY)) {
						this.pivotX = this.currentTarget.posX;
					}
					// The caster is moved to the pivot beside the target and marked not released;
					// update or onReset marks it released again.
					this.homeNode.released = false;
					World.addParticle(62, this.posX, this.posY - 6, 0, this.facingRight);
					this.homeNode.posX = this.pivotX;
					this.homeNode.posY = this.pivotY;
				} break;

				case 19: case 67: {
					this.maxSteps = 30;
					this.bodySprite = new Sprite(145);
					if (this.hitCount <= 0) {
						this.hitCount = Skill.findById
						(Skill.skillIdTable[this.homeNode.facing][1], Skill.mainSkills).createAltIcon();
					}
					for (int i = 0; i < 3; i++) { // beams
						Bubble pt = new Bubble();
						pt.x = this.posX;
						pt.y = this.posY;
						pt.targetX = pt.x + (this.facingLeft == 0 ? this.hitCount : -this.hitCount);
						pt.targetY = pt.y;
						pt.speed = 15;
						this.aimEntityAt(pt.speed, null, true, pt);
						// Beams 1 and 2 start 5 and 11 ticks late with dy -1 and +1, so the three
						// fan out from one line.
						if (i == 1) {
							pt.delay = 5;
							pt.dy = -1;
						} else if (i == 2) {
							pt.delay = 11;
							pt.dy = 1;
						} else pt.delay = 0;
						pt.facing = this.facingLeft;
						pt.moving = true;
						pt.active = true;
						pt.pause = 0;
						this.pathNodes.add(pt);
					}
				} break;

				case 20: case 68: case 69: {
					this.startStep = 5;
				} break;

				// Rises from 50 pixels below ceilingY toward a point above the target; speedScale
				// starts at 5, and update adds 2 each tick.
				case 21: case 70: case 72: {
					this.bodySprite = new Sprite(41);
					this.maxSteps = 40;
					this.startStep = 5;
					this.posX = this.currentTarget.posX;
					// Scans one pixel at a time below the target for the first row where
					// isPassable is true; ceilingY stays -1 if none is found within the view
					// height.
					for (int sl = 0; sl < Viewport.height; sl++) {
						if (Game.map.isPassable(this.currentTarget.posX,
								this.currentTarget.posY + sl)) {
							this.ceilingY = this.currentTarget.posY + sl;
							break;
						}
					}
					this.posY = this.ceilingY + 50;
					this.targetY = this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY
					- this.currentTarget.height + this.bodySprite.height - 20;
					this.speedScale = 5;
					this.needsReset = true;
				} break;

				case 22: {
					this.maxSteps = 21;
					World.addParticle(99, this.homeNode.posX, this.homeNode.posY, 0, this.facingRight);
				} break;

				case 23: {
					this.bodySprite = new Sprite(72);
					this.headSprite = new Sprite(73);
					this.maxSteps = 70;
					this.startStep = 10;
				} break;

				case 24: case 25: case 26: case 27: case 141: {
					this.maxSteps = 60;
					if (this.stepCount == 24) {
						this.bodySprite = new Sprite(85);
						World.addParticle(113, this.posX, this.posY, 0, this.facingRight);
					} else
					if (this.stepCount == 25) this.bodySprite = new Sprite(86);
					else
					if (this.stepCount == 26) this.bodySprite = new Sprite(87);
					else
					if (this.stepCount == 27) this.bodySprite = new Sprite(88);
					else if (this.stepCount == 141) this.bodySprite = new Sprite(184);
					this.speedScale = 30;
					this.initHeading(false, this.homeNode);
					this.currentFrame = this.frameForAngle(this.angle);
				} break;

				// frameStep 3 and maxSteps = frames × 3 play the animation exactly once: a 5-frame
				// sprite gives 15 ticks.
				case 28: case 29: case 30: case 31: case 32: case 37: case 39: case 44: case 45:
				case 48: case 49: case 113: case 114: case 117: {
					if (this.stepCount == 117) {
						this.bodySprite = new Sprite(112);
					} else if (this.stepCount == 28) {
						this.bodySprite = new Sprite(89);
					} else if (this.stepCount == 29) {
						this.bodySprite = new Sprite(90);
					} else if (this.stepCount == 30) {
						this.bodySprite = new Sprite(91);
					} else if (this.stepCount == 31) {
						this.bodySprite = new Sprite(92);
					} else if (this.stepCount == 32) {
						this.bodySprite = new Sprite(93);
					} else if (this.stepCount == 37) {
						this.bodySprite = new Sprite(97);
					} else if (this.stepCount == 39) {
						this.bodySprite = new Sprite(99);
					} else if (this.stepCount == 45) {
						this.bodySprite = new Sprite(94);
					} else if (this.stepCount == 44) {
						this.bodySprite = new Sprite(104);
					} else if (this.stepCount == 48) {
						this.bodySprite = new Sprite(109);
					} else if (this.stepCount == 49) {
						this.bodySprite = new Sprite(115);
					} else if (this.stepCount == 113) {
						this.bodySprite = new Sprite(118);
					} else if (this.stepCount == 114) {
						this.bodySprite = new Sprite(119);
					}
					this.frameStep = 3;
					this.maxSteps = this.bodySprite.frameCount * this.frameStep;
					this.pathFrame = 150;
					this.startStep = this.maxSteps;
				} break;

				// Two extra bubbles, 10 pixels ahead of the caster and 10 and 3 pixels up, animate
				// beside the main sprite.
				case 33: {
					this.maxSteps = 15;
					this.bodySprite = new Sprite(93);
					this.headSprite = new Sprite(93);
					this.lastTargetX = this.facingLeft == 2 ? 1 : -1;
					for (int i = 0; i < 2; i++) {
						Bubble particle = new Bubble();
						if (i == 0) {
							particle.x = this.posX + 10 * this.lastTargetX;
							particle.y = this.posY - 10;
						} else {
							particle.x = this.posX + 10 * this.lastTargetX;
							particle.y = this.posY - 3;
						}
						particle.life = 2 * this.bodySprite.frameCount;
						this.pathNodes.add(particle);
					}
				} break;

				// setDestination fills the ring arrays. Each orbiter starts at the last ring slot
				// at orbit phase 0, 4 or 7, and update walks the slot down to 0.
				case 34: {
					this.splitCount = 3;
					this.targetX = this.currentTarget.posX;
					this.targetY = this.currentTarget.posY;
					this.bodySprite = new Sprite(102);
					this.setDestination(this.posX, this.posY, this.targetX, this.targetY);
					this.lastTargetX = (this.facingLeft == 2 ? -1 : 1);// orbit direction
					for (int i = 0; i < 3; i++) {
						Bubble pt = new Bubble();
						pt.age = i;
						pt.slot = this.ringXs.length - 1;
						this.initOrbit(20, this.ringXs[pt.slot], this.ringYs[pt.slot], 3);
						if (i == 1) pt.sub = 4;
						else
							if (i == 2) pt.sub = 7;
							else pt.sub = 0;
						pt.x = this.orbitXs[pt.sub];
						pt.y = this.orbitYs[pt.sub];
						pt.life = this.speedScale * 3;
						this.pathNodes.add(pt);
					}
				} break;

				// The two endpoints mirror the offset around the effect: at (100, 50) with offset
				// (40, -20), the rain runs from (140, 30) to (60, 70).
				case 35: {
					this.initRain(this.posX + this.offsetX2, this.posY + this.offsetY2,
							this.posX - this.offsetX2, this.posY - this.offsetY2);
				} break;

				case 36: case 38: {
					if (this.stepCount == 36) {
						this.bodySprite = new Sprite(96);
					} else if (this.stepCount == 38) {
						this.bodySprite = new Sprite(98);
					}
					this.frameStep = 2;
					this.maxSteps = (bodySprite.frameCount << 2);
				} break;

				// Five bubbles, positioned in thousandths of a pixel, fan out at 45-step angles
				// from 0 to 180; update slows them to a stop and then plays the sprite.
				case 40: case 41: case 42: case 43: {
					if (this.stepCount == 40) {
						this.bodySprite = new Sprite(124);
					} else if (this.stepCount == 42) {
						this.bodySprite = new Sprite(49);
					} else if (this.stepCount == 41) {
						this.bodySprite = new Sprite(125);
					} else if (this.stepCount == 43) {
						this.bodySprite = new Sprite(126);
					}
					this.maxSteps = 30;
					this.startStep = this.bodySprite.frameCount;
					this.speedScale = 5;
					int heading = 0;
					for (int i = 0; i < 5; i++) {
						Bubble particle = new Bubble(this.posX * 1000, this.posY * 1000, heading);
						particle.dx = MathUtil.sinOf(particle.angleIdx) * this.speedScale;
						particle.dy = -(MathUtil.cosOf(particle.angleIdx) * this.speedScale);
						particle.life = this.maxSteps;
						particle.frame = 0;
						this.pathNodes.add(particle);
						heading += 45;
					}
				} break;

				// Kinds 46 and 47 differ only in sprite and in the particle id stored in pathFrame
				// for the final impact.
				case 46: case 47: {
					if (this.stepCount == 46) {
						this.bodySprite = new Sprite(101);
						this.pathFrame = 23;
					} else
					if (this.stepCount == 47) {
						this.bodySprite = new Sprite(103);
						this.pathFrame = 118;
					}
					this.maxSteps = 60;
					this.speedScale = 40;
					this.initHeading(false, this.homeNode);
					this.currentFrame = 0;
					this.startStep = 1;
					this.frameStep = 4;
				} break;

				// Works like kind 34, but with one orbiter and a tighter orbit; pathFrame is the
				// impact particle id.
				case 50: case 118: case 136: case 137: {
					this.targetX = this.currentTarget.posX;
					this.targetY = this.currentTarget.posY;
					if (this.stepCount == 50) {
						this.bodySprite = new Sprite(102);
						this.pathFrame = 3;
					} else if (this.stepCount == 118) {
						this.bodySprite = new Sprite(114);
						this.pathFrame = 119;
					} else if (this.stepCount == 136) {
						this.bodySprite = new Sprite(218);
						this.pathFrame = 119;
					} else if (this.stepCount == 137) {
						this.bodySprite = new Sprite(219);
						this.pathFrame = 119;
					}
					this.setDestination(this.posX, this.posY, this.targetX, this.targetY);
					this.lastTargetX = (this.facingLeft == 2 ? -1 : 1);// orbit direction
					for (int i = 0; i <= 0; i++) {
						Bubble pt = new Bubble();
						pt.age = 0;
						pt.slot = this.ringXs.length - 1;
						this.initOrbit(5, this.ringXs[pt.slot], this.ringYs[pt.slot], 3);
						pt.sub = 0;
						pt.x = this.orbitXs[pt.sub];
						pt.y = this.orbitYs[pt.sub];
						pt.life = (this.speedScale << 2);
						this.pathNodes.add(pt);
					}
				} break;

				// Five strikes fall around the target, one sprite width apart, with index 2
				// centred. pathFrame holds that centre index only here, then restarts at 0 to
				// count landings.
				case 51: {
					this.startStep = 10;
					this.bodySprite = new Sprite(169);
					this.pathFrame = 2;
					this.speedScale = 15;
					for (int i = 0; i < 5; i++) {
						Bubble pt = new Bubble();
						pt.x = this.currentTarget.posX + ((i - this.pathFrame) * (this.bodySprite.width
								+ MathUtil.randomBelow(10)));
						// Every strike except the centre one starts above view top + 10, and the
						// further it is from the centre, the higher it starts, on either side.
						if (i < this.pathFrame) {
							pt.y = Camera.view.y + 10 + (i - this.pathFrame) * (10 + MathUtil.randomBelow(10));
						} else {
							pt.y = Camera.view.y + 10 - (i - this.pathFrame) * (10 + MathUtil.randomBelow(10));
						}
						pt.life = 30;
						pt.targetX = this.currentTarget.posX + ((i - this.pathFrame) * (this.bodySprite.width));
						// Each strike lands on the first row below the target, at its own x, where
						// isPassable is true, snapped to the tile grid.
						for (int sl = 0; sl < Viewport.height; sl += GameMap.tileSize) {
							if (Game.map.isPassable(pt.x, this.currentTarget.posY + sl)) {
								pt.targetY = (this.currentTarget.posY + sl)
								/ GameMap.tileSize * GameMap.tileSize;
								break;
							}
						}
						pt.dy = 10;
						pt.active = true;
						this.pathNodes.add(pt);
					}
					this.pathFrame = 0;
				} break;

				// Three missiles with end rows 0, -20 and +20 from the effect slide hitCount
				// sideways, then home on the target; splitCount 3 divides their damage.
				case 66: {
					this.splitCount = 3;
					this.maxSteps = 200;
					this.bodySprite = new Sprite(117);
					if (this.hitCount <= 0) {
						this.hitCount = Skill.findById
						(Skill.skillIdTable[this.homeNode.facing][1], Skill.mainSkills).createAltIcon();
					}
					for (int i = 0; i < 3; i++) {
						Bubble pt = new Bubble();
						pt.x = this.posX;
						pt.y = this.posY;
						pt.targetX = pt.x + (this.facingLeft == 0 ? -this.hitCount : this.hitCount);
						if (i == 1) {
							pt.delay = 5;
							pt.targetY = pt.y - 20;
						} else if (i == 2) {
							pt.delay = 11;
							pt.targetY = pt.y + 20;
						} else {
							pt.delay = 0;
							pt.targetY = pt.y;
						}
						pt.speed = 14;
						this.aimEntityAt(pt.speed, null, true, pt);
						pt.facing = this.facingLeft;
						pt.moving = true;
						pt.active = true;
						pt.sliding = true;
						this.pathNodes.add(pt);
					}
				} break;

				case 87: case 88: case 93: {
					this.maxSteps = 7;
					World.addParticle(135, this.posX, this.posY, 0, this.facingRight);
				} break;

				case 94: {
					if (this.stepCount == 94) {
						this.bodySprite = new Sprite(78);
						this.startStep = 4;
					}
					this.frameStep = 3;
					this.maxSteps = this.bodySprite.frameCount * this.frameStep;
					this.pathFrame = 150;
				} break;

				// The single node fixes the spot at the target's current position for the effect's
				// whole lifetime.
				case 95: {
					this.maxSteps = 100;
					Bubble pt = new Bubble(this.currentTarget.posX, this.currentTarget.posY);
					this.pathNodes.add(pt);
					World.addParticle(107, pt.x, pt.y, 0, this.facingRight);
				} break;

				case 96: {
					this.bodySprite = new Sprite(50);
					this.maxSteps = 50;
					Actor src = this.homeNode;
					// The loop bound calls randomRange on every check, so the particle count is
					// not a single draw.
					for (int numNodes = 0; numNodes < MathUtil.randomRange(25, 30); numNodes++) {
						Bubble particle = new Bubble();
						particle.x = src.posX * 1000;
						particle.y = src.posY * 1000;
						// Side 0 sprays across angle values 90 to 120 and other sides across 240
						// to 270.
						if (src.side == 0) particle.angleIdx = MathUtil.randomRange(90, 120);
						else particle.angleIdx = MathUtil.randomRange(240, 270);
						particle.speed = 10;
						particle.dx = MathUtil.cosOf(particle.angleIdx) * particle.speed;
						particle.dy = MathUtil.sinOf(particle.angleIdx) * particle.speed;
						particle.life = MathUtil.randomRange(30, 50);
						this.pathNodes.add(particle);
					}
				} break;

				case 97: {
					this.bodySprite = new Sprite(78);
					this.maxSteps = 10;
				} break;

				case 98: {
					World.addParticle(103, this.homeNode.posX, this.homeNode.posY, 0, this.facingRight);
					this.onReset();
				} break;

				// Lobs a projectile in an arc. Gravity 4 over 6 rising steps gives a rise of 4 ×
				// (1 + … + 6) = 84 pixels, stored as -84.
				case 100: {
					this.mode = 1;
					this.gravity = 4;
					this.riseSteps = 6;
					int rise = 0;
					for (int i = 1; i <= this.riseSteps; i++) {
						rise -= i * this.gravity;
					}
					this.bodySprite = new Sprite(102);
					this.headSprite = new Sprite(102);
					this.tailSprite = new Sprite(102);
					this.pivotX = this.posX * 1000;
					this.pivotY = this.posY;
					this.targetX = this.currentTarget.posX;
					this.targetY = this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY;
					// count the falling steps needed to reach the target height
					int remaining = rise - (this.targetY - this.posY);
					// Adds falling steps until the drop covers the remaining height. With the
					// target 20 pixels lower, remaining starts at -104, and adding 4, 8, 12 and so
					// on reaches +8 at the seventh step, so steps is 5 + 7 = 12. If remaining
					// starts at zero or above, or 59 steps do not cover it, steps stays 5.
					int steps = this.riseSteps - 1;
					if (remaining < 0) {
						for (int i = 1; i < 60; i++) {
							if ((remaining += i * this.gravity) >= 0) {
								steps += i;
								break;
							}
						}
					}
					this.stepY = -(this.gravity * this.riseSteps);
					// pivotX and stepX are kept in thousandths so small per-step x moves are not
					// lost; pivotY stays in whole pixels.
					this.stepX = (this.targetX - this.posX) * 1000 / steps;
					this.maxSteps = steps;
				} break;

				case 101: case 102: case 103: case 104: {
					this.maxSteps = 60;
					if (this.stepCount == 101)
						this.bodySprite = new Sprite(134);
					else if (this.stepCount == 102)
						this.bodySprite = new Sprite(135);
					else
					if (this.stepCount == 103) this.bodySprite = new Sprite(136);
					else
					if (this.stepCount == 104) this.bodySprite = new Sprite(137);
					this.speedScale = 30;
					this.initHeading(false, this.homeNode);
					this.currentFrame = this.frameForAngle(this.angle);
				} break;

				case 105: case 106: {
					if (this.stepCount == 105) {
						this.bodySprite = new Sprite(107);
					} else if (this.stepCount == 106) {
						this.bodySprite = new Sprite(108);
					}
					this.frameStep = 3;
					this.maxSteps = this.bodySprite.frameCount * this.frameStep;
				} break;

				// Ten particles spray ahead with random speed; the delay that takes effect is 2
				// ticks per index, which staggers them.
				case 107: case 108: case 109: case 110: {
					if (this.stepCount == 107) {
						this.bodySprite = new Sprite(24);
					} else if (this.stepCount == 108) {
						this.bodySprite = new Sprite(124);
					} else if (this.stepCount == 109) {
						this.bodySprite = new Sprite(125);
					} else if (this.stepCount == 110) {
						this.bodySprite = new Sprite(126);
					}
					this.frameStep = 3;
					for (int i = 0; i < 10; i++) {
						Bubble particle = new Bubble();
						particle.dx = MathUtil.randomRange(2, 4) * (this.facingLeft == 2 ? -1 : 1);
						particle.dy = -MathUtil.randomBelow(3);
						particle.x = this.posX;
						particle.y = this.posY;
						particle.delay = MathUtil.randomBelow(10);
						particle.delay = (i << 1);
						particle.life = this.bodySprite.frameCount * this.frameStep;
						this.pathNodes.add(particle);
					}
				} break;

				case 111: {
					this.splitCount = 3;
					this.frameStep = 3;
					for (int i = 0; i < this.splitCount; i++) {
						Bubble particle = new Bubble();
						if (i == 0) particle.sprite = new Sprite(94);
						else particle.sprite = new Sprite(93);
						particle.x = this.posX;
						particle.y = this.posY;
						particle.life = particle.sprite.frameCount;
						if (this.homeNode.side == 0) {
							if (i == 1) particle.facing = 1;
							else particle.facing = 0;
						} else {
							if (i == 1) particle.facing = 3;
							else particle.facing = 2;
						}
						// The three sprites appear 0, 4 and 8 ticks apart, and the second gets a
						// different facing value from the other two.
						particle.pause = (i << 2);
						this.pathNodes.add(particle);
					}
				} break;

				// Builds a beam from the head to the map edge. pivotX is the distance to that
				// edge, and one link is placed every sprite width less 11. With width 40, posX
				// 100, a 400-pixel map and facingRight 2, pivotX is 300, and 300 / 29 gives 10
				// links.
				case 112: {
					this.needsReset = false;
					frameStep = 3;
					splitCount = 4;
					bodySprite = new Sprite(71);
					headSprite = new Sprite(70);
					int slide = bodySprite.width - 11;
					this.pivotX = this.facingRight == 2 ? (Game.map.pixelWidth - this.posX) : this.posX;
					int lines = this.pivotX / slide;
					for (int index = 0; index < lines; index++) {
						Bubble node = new Bubble();
						if (this.facingRight == 0) {
							node.dx = -20;
							node.x = this.posX + index * slide;
						} else {
							node.dx = 20;
							node.x = this.posX - bodySprite.width - index * slide;
						}
						node.y = this.posY;
						node.pause = 4;
						node.life = 16;
						node.sprite = this.bodySprite;
						this.pathNodes.add(node);
					}
				} break;

				case 115: {
					this.bodySprite = new Sprite(127);
					this.tailSprite_id = 21;
					this.setSpeedTowards(5, this.currentTarget);
					this.startStep = 4;
				} break;

				case 116: {
					this.maxSteps = 60;
					this.bodySprite = new Sprite(120);
					this.speedScale = 30;
					this.initHeading(false, this.homeNode);
					this.currentFrame = 0;
					this.startStep = 15;
					this.frameStep = 4;
				} break;

				case 119: { // barrier2
					startFrame();
				} break;

				case 120: { // blades
					startBlades();
				} break;

				case 121: { // ring2
					startRing();
				} break;

				case 122: { // chainlinks
					startChainLinks();
				} break;

				case 123: {
					startCurve();
				} break;

				case 124: {
					startSpiral();
				} break;

				case 125: {
					startPhantom();
				} break;

				case 126: {
					this.bodySprite = new Sprite(113);
					this.headSprite = new Sprite(73);
					this.pathFrame = 118;
					this.maxSteps = 60;
					this.speedScale = 65;
					this.initHeading(false, this.homeNode);
					this.currentFrame = 0;
					this.startStep = 14;
					this.frameStep = 4;
				} break;

				case 127: { // ring
					initRing();
				} break;

				case 128: { // whip
					initWhip();
				} break;

				case 129: {
					initVolley();
				} break;

				case 130: {
					this.maxSteps = 3;
					World.addParticle(3,
							this.currentTarget.posX, this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY
							- this.currentTarget.height / 2 + ((Actor) this.currentTarget).spriteOffsetY, 0, this.facingRight);
				} break;

				case 131: {
					// Without a caster there is no position for the sparks, so the effect ends at
					// once.
					if (this.homeNode == null) {
						this.onReset();
						break;
					}
					this.maxSteps = 20;
					// Five sparks leave the caster's middle heading left, up-left, up, up-right
					// and right; the two diagonal ones start 2 pixels out.
					for (int i = 0; i < 5; i++) {
						Bubble pt = new Bubble();
						pt.x = this.homeNode.posX;
						pt.y = this.homeNode.posY + ((Actor) this.homeNode).spriteOffsetY - this.homeNode.height / 2;
						pt.sprite = new Sprite(212);
						if (i != 0 && i != 4) {
							pt.frame = 0;
						} else {
							pt.frame = 1;
						}
						if (i < 3) {
							pt.facing = 0;
						} else {
							pt.facing = 2;
						}
						if (i == 0) {
							pt.dx = -1;
							pt.dy = 0;
						} else if (i == 1) {
							pt.dx = -1;
							pt.dy = -1;
							pt.x = this.homeNode.posX - 2;
							pt.y = this.homeNode.posY + ((Actor) this.homeNode).spriteOffsetY - this.homeNode.height / 2 - 2;
						} else if (i == 2) {
							pt.dx = 0;
							pt.dy = -1;
						} else if (i == 3) {
							pt.dx = 1;
							pt.dy = -1;
							pt.x = this.homeNode.posX + 2;
							pt.y = this.homeNode.posY + ((Actor) this.homeNode).spriteOffsetY - this.homeNode.height / 2 - 2;
						} else if (i == 4) {
							pt.dx = 1;
							pt.dy = 0;
						}
						this.pathNodes.add(pt);
					}
				} break;

				case 132: {
					this.maxSteps = 3;
					World.addParticle(83,
							this.currentTarget.posX, this.currentTarget.posY - this.currentTarget.height / 2, 0, this.facingRight);
					World.addParticle(150,
							this.currentTarget.posX, this.currentTarget.posY - this.currentTarget.height / 2, 0, this.facingRight);
				} break;

				case 133: {
					initBarrier();
				} break;

				case 134: {
					this.frameStep = 3;
					this.maxSteps = 6;
					this.bodySprite = new Sprite(213);
					if (this.homeNode != null) {
						// lastTargetX holds a flip value here, 0 for side 0 and 2 otherwise, which
						// draw passes to the sprite.
						this.lastTargetX = this.homeNode.side == 0 ? 0 : 2;
					}
				} break;

				case 135: { // barrier
					initChain();
				} break;

				case 138: {
					this.maxSteps = 5;
				} break;

				case 139: {
					initDelay();
				} break;

				case 140: {
					this.maxSteps = 3;
					World.addParticle(78,
							this.currentTarget.posX, this.currentTarget.posY - this.currentTarget.height / 2, 0, this.facingRight);
					World.addParticle(150,
							this.currentTarget.posX, this.currentTarget.posY - this.currentTarget.height / 2, 0, this.facingRight);
				} break;

				case 142: {
					initSwarm();
				} break;

				// Same as kind 18, except the end point and pivot ignore spriteOffsetY.
				case 1001: {
					this.bodySprite = new Sprite(211);
					if (this.hitCount <= 0) {
						this.hitCount = Skill.findById
						(Skill.skillIdTable[this.homeNode.facing][2], Skill.mainSkills).createAltIcon();
					}
					if (this.currentTarget != null) {
						int y2 = this.currentTarget.posY + this.offsetY2;
						int yaw = MathUtil.normalizeAngle(MathUtil.angleTo
						(this.currentTarget.posX - this.posX,
								y2 - this.currentTarget.height / 2 - this.posY) % 360);
						int dist = MathUtil.absOf(this.hitCount * MathUtil.unitScale(yaw) / 1000);
						if (this.currentTarget != null) {
							if (this.posY > y2) {
								this.targetY = this.posY - dist;
							} else if (this.posY < y2) {
								this.targetY = this.posY + dist;
							} else this.targetY = this.posY;
						}
						this.targetY -= this.currentTarget.height / 2;
						this.targetX = this.currentTarget.posX + (this.facingLeft == 2 ? -this.hitCount : this.hitCount);
					}
					this.setSpeedTowards(15, (Actor) null);
					this.startStep = 2;
					if (this.facingRight == 0) {
						this.pivotX = this.currentTarget.posX - this.currentTarget.width;
					} else {
						this.pivotX = this.currentTarget.posX + this.currentTarget.width + 5;
					}
					this.pivotY = this.currentTarget.posY - 2;
					if (((Actor) this.currentTarget).type == 1) {
						this.pivotY = this.currentTarget.groundY - 2;
					}
					if (Game.map.isPassable(this.pivotX, this.pivotY)) {
						this.pivotX = this.currentTarget.posX;
					}
					this.homeNode.released = false;
					this.homeNode.posX = this.pivotX;
					this.homeNode.posY = this.pivotY;
				} break;

				case 1002: case 1003: {
					this.maxSteps = 5;
				} break;

				default:
					break;
				}
			} else {
				// Fallback when there is no target or no Hit. Setting isActive true makes onReset
				// skip both damage and release. Many kinds step 15 pixels forward and end at once,
				// projectile kinds turn into a falling ball, and self-driven kinds still run their
				// setup.
				this.isActive = true;
				switch (this.stepCount) {
				case 0: case 4: case 11: case 13: case 83: case 84: case 85: case 86:
				case 87: case 88: case 91: case 92: case 93: {
					this.posX = this.facingLeft == 0 ? this.posX + 15 : this.posX - 15;
					this.onReset();
				} break;

				case 1: case 7: case 8: case 10: case 52: case 53: case 54: case 55:
				case 56: case 57: case 60: case 61: {
					this.bodySprite = new Sprite(7);
					if (this.stepCount == 7 || this.stepCount == 54) this.bodySprite = new Sprite(47);
					if (this.stepCount == 8 || this.stepCount == 53 || this.stepCount == 55)
						this.bodySprite = new Sprite(10);
					if (this.stepCount == 10) this.bodySprite = new Sprite(46);
					if (this.stepCount == 56) this.bodySprite = new Sprite(141);
					if (this.stepCount == 57) this.bodySprite = new Sprite(142);
					this.startStep = 4;

					// The ball is tossed with a random sideways speed of 2 to 4 and an upward
					// speed of 3 to 7 pixels per tick; update adds gravity.
					if (this.facingLeft == 0) {
						this.currentFrame = this.frameForAngle(0);
						this.idleFrame = this.frameForAngle(45);
						this.velocityX = MathUtil.randomRange(2, 4);
					} else {
						this.currentFrame = this.frameForAngle(180);
						this.idleFrame = this.frameForAngle(130);
						this.velocityX = -MathUtil.randomRange(2, 4);
					}
					this.velocityY = -MathUtil.randomRange(3, 7);
				} break;

				case 2: case 18: case 19: case 21: case 62: case 63: case 64: case 65: case 70: case 72: {
					this.posX = this.facingLeft == 0 ? this.posX + 15 : this.posX - 15;
					this.onReset();
				} break;

				case 3: case 14: case 15: case 17: case 73: case 74: case 75: case 76: case 77: case 78: case 81: case 82: {
					this.posX = this.facingLeft == 0 ? this.posX + 15 : this.posX - 15;
					this.onReset();
				} break;

				case 35: {
					initRain(this.posX + this.offsetX2, this.posY + this.offsetY2, this.posX - this.offsetX2, this.posY - this.offsetY2);
				} break;

				case 119: { // barrier2
					startFrame();
				} break;

				case 120: { // blades
					startBlades();
				} break;

				case 121: { // ring2
					startRing();
				} break;

				case 122: { // chainlinks
					startChainLinks();
				} break;

				case 123: {
					startCurve();
				} break;

				case 124: {
					startSpiral();
				} break;

				case 125: {
					startPhantom();
				} break;

				case 127: { // ring
					initRing();
				} break;

				case 128: { // whip
					initWhip();
				} break;

				case 129: {
					initVolley();
				} break;

				case 133: {
					initBarrier();
				} break;

				case 135: { // barrier
					initChain();
				} break;

				case 138: {
					this.maxSteps = 5;
				} break;

				case 139: {
					initDelay();
				} break;

				case 142: {
					initSwarm();
				} break;

				default:
					break;
				}
			}

			// Kinds outside isSelfState end at once in two cases: when the caster is someone other
			// than the hero and is off screen without being ignored, or when a given spawn point
			// is off screen. If there is no hero, the caster check is skipped.
			if (!isSelfState(this.stepCount)) {
				boolean safe = true;
				if (homeNode != null) {
					Actor source = World.findEntity(homeNode.id, homeNode.type);
					if (source != null) {
						if (World.hero != null) {
							if (source != World.hero) {
								if (!World.isOnScreen
										(source.posX - source.width / 2, source.posY - source.height,
												source.width, source.height) && !source.ignored) safe = false;
							}
						}
					}
				}
				// The spawn check runs only when both spawn coordinates are nonzero.
				if (spawnX != 0 && spawnY != 0) {
					if (!World.isOnScreen(this.posX - 10, this.posY - 10, 20, 20)) safe = false;
				}
				if (!safe) this.onReset();
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Advances one frame. The switch depends on whether a target exists, so fallback effects built
	 * without one run only the falling ball, the self-driven kinds and kind 138.
	 */
	public final void update() {
		this.tick++;
		if (this.currentTarget == null) {
			switch (this.stepCount) {
			case 1: case 7: case 8: case 10: case 52: case 53: case 54: case 55:
			case 56: case 57: case 60: case 61: {
				// Before startStep, the ball only turns to face its direction.
				if (this.tick < this.startStep) {
					if (this.facingLeft == 0) {
						this.currentFrame = this.frameForAngle(0);
						break;
					}
					this.currentFrame = this.frameForAngle(180);
					break;
				}
				// The ball stops once isPassable is true at its position. pathFrame remembers the
				// last tick in flight, and the effect ends 40 ticks after that.
				if (Game.map.isPassable(this.posX, this.posY)) {
					this.currentFrame = this.idleFrame;
					this.velocityX = 0;
					this.velocityY = 0;
					if (this.tick - this.pathFrame > 40) {
						this.onReset();
					}
					break;
				}
				this.pathFrame = this.tick;
				if (this.velocityY > 0) {
					this.currentFrame = this.idleFrame;
				}
				// Gravity adds 1 to the downward speed each tick before the move.
				this.velocityY++;
				this.posX += this.velocityX;
				this.posY += this.velocityY;
			} break;
			case 35:
				updateRain();
				break;
			case 119:
				updateFrame();
				break;
			case 120:
				updateBlades();
				break;
			case 121:
				updateRing();
				break;
			case 122:
				updateChainLinks();
				break;
			case 123:
				updateCurve();
				break;
			case 124:
				updateSpiral();
				break;
			case 125:
				updatePhantom();
				break;
			case 127:
				updateRingB();
				break;
			case 128:
				updateWhip();
				break;
			case 129:
				updateVolley();
				break;
			case 133:
				updateBarrier();
				break;
			case 135:
				updateChain();
				break;
			case 138:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			case 139:
				updateDelay();
				break;
			case 142:
				updateSwarm();
				break;
			default:
				break;
			}
		} else {
			switch (this.stepCount) {
			case 0: case 2: case 62: case 63: case 83: case 84:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			// moveTo waits startStep ticks and uses tailSprite_id for its trail.
			case 1: case 52: case 53:
				this.moveTo(this.targetX, this.targetY, this.startStep, this.tailSprite_id);
				break;
			case 3: case 73: case 74:
				if (this.tick < this.maxSteps) {
					this.moveForward(this.startStep);
					this.currentFrame = this.frameForAngle(this.angle);
				}
				// Ends only after the flight time is over and no nodes remain, with an impact at
				// the target's x and the projectile's height.
				if (this.pathNodes.size() == 0 && this.tick > this.maxSteps) {
					World.addParticle(150, this.currentTarget.posX, this.posY, 0, this.facingRight);
					this.onReset();
				}
				this.spawnTrail(16, this.posX, this.posY, 4, this.facingRight);
				break;
			// Runs in two legs. First the body flies to its target; on arrival it bursts, turns
			// back toward the caster and splits into one flyer per remaining Hit. Then flyers and
			// body move each tick, and the effect ends once the body is home and every flyer has
			// arrived.
			case 4: {
				int sprite = this.missCount;
				// The caster stays busy through the wind-up and is freed when the flight starts.
				if (this.tick < this.startStep) {
					this.homeNode.busy = true;
					break;
				}
				this.homeNode.busy = false;
				if (this.wanderCount != 0) {
					for (int i = 0; i < this.pathNodes.size(); i++) {
						Bubble pt = (Bubble) this.pathNodes.get(i);
						pt.stepTowards(pt.targetX, pt.targetY);
						if (pt.x == pt.targetX && pt.y == pt.targetY) {
							World.addParticle(0, pt.x, pt.y, 0, this.facingRight);
							this.pathNodes.removeAt(i);
							// Only one arrived flyer is removed per tick because of this break,
							// and the flyers after it skip this tick's frame update.
							break;
						}
						// slot and sightCount index the flip tables and wrap to 0 past the last
						// entry, so the body and each flyer cycle through the same frames.
						if (pt.slot > this.rightFrames.length - 1) {
							pt.slot = 0;
						}
						byte frame;
						if (this.homeNode.side == 0) {
							frame = this.rightFrames[pt.slot];
						} else {
							frame = this.leftFrames[pt.slot];
						}
						pt.flip = frame;
						pt.drawOffX = this.offsetTable[frame][0];
						pt.drawOffY = this.offsetTable[frame][1];
						pt.sub = this.homeNode.side;
						pt.frame = pt.slot / 2;
						pt.slot++;
					}
					this.stepTowards(this.targetX, this.targetY);
					// The first arrival home sets busy and needsReset; the busy check keeps this
					// from repeating.
					if (this.posX == this.targetX && this.posY == this.targetY && !this.homeNode.busy) {
						this.homeNode.busy = true;
						this.needsReset = true;
					}
				} else {
					this.stepTowards(this.targetX, this.targetY);
					if (this.posX == this.targetX && this.posY == this.targetY) {
						World.addParticle(0, this.posX, this.posY, 0, this.facingRight);
						this.setSpeedTowards(15, this.homeNode);
						this.pathNodes.clear();
						// split into one flyer per remaining target
						for (int i = 1; i < this.units.size(); i++) {
							Hit unit = (Hit) this.units.get(i);
							Actor actor = Actor.findActor(unit.kind, unit.ref);
							Bubble pt = new Bubble();
							pt.x = this.posX;
							pt.y = this.posY;
							Bubble node;
							if (actor != null) {
								node = this.aimEntityAt(10, actor, false, pt);
							} else {
								// Without a live actor, the flyer heads for a random height at a
								// screen edge: the right edge for a side-0 caster, the left
								// otherwise.
								if (this.homeNode.side == 0) {
									pt.targetX = Camera.view.x + Viewport.width;
								} else {
									pt.targetX = Camera.view.x;
								}
								pt.targetY = MathUtil.randomRange(Camera.view.y, Camera.view.y + Viewport.height);
								node = this.aimEntityAt(10, null, false, pt);
							}
							this.pathNodes.add(node);
						}
						this.wanderCount = 1;
					}
				}
				if (this.sightCount > this.rightFrames.length - 1) {
					this.sightCount = 0;
				}
				if (this.homeNode.side == 0) {
					this.facingRight = this.rightFrames[this.sightCount];
				} else {
					this.facingRight = this.leftFrames[this.sightCount];
				}
				this.frameOffsetX = this.offsetTable[this.facingRight][0];
				this.frameOffsetY = this.offsetTable[this.facingRight][1];
				this.headFlip = this.homeNode.side;
				this.missCount = sprite;
				this.currentFrame = this.sightCount / 2;
				this.headOffsetX = -14;
				this.headOffsetY = -7;
				this.sightCount++;
				// Here needsReset means the body is home; the effect ends once no flyers remain.
				if (this.needsReset && this.pathNodes.size() == 0) {
					this.onReset();
				}
			} break;
			case 5:
				this.moveTo(this.targetX, this.targetY, this.startStep, 2);
				this.spawnTrail(15, this.posX, this.posY, 3, this.facingRight);
				break;
			case 6:
				if (this.tick >= this.maxSteps) {
					this.onReset();
				}
				break;
			// Moves from target to target through the Hit list. Within speedScale of a point it
			// snaps to that point, so it cannot overshoot.
			case 7: case 54: case 55: {
				short code = this.tailSprite_id;
				int delay = this.startStep;
				int y = this.targetY;
				int x = this.targetX;
				if (this.tick < delay) {
					this.currentFrame = this.pathFrame;
					break;
				}
				this.currentFrame = this.idleFrame;
				if (MathUtil.absOf(this.posX - x) < this.speedScale) {
					this.posX = x;
					this.velocityX = 0;
				} else this.posX += this.velocityX;
				if (MathUtil.absOf(this.posY - y) < this.speedScale) {
					this.posY = y;
					this.velocityY = 0;
				} else this.posY += this.velocityY;
				// At each point, a tail particle marks the hit when its id is not negative.
				// advanceToNextTarget then picks the next target until targetIndex reaches the
				// list size.
				if (this.posX == x && this.posY == y) {
					if (this.currentTarget != null && code >= 0) {
						World.addParticle(code, this.currentTarget.posX,
								this.currentTarget.posY - this.currentTarget.height / 2, 0, 0);
					}
					if (this.targetIndex < this.units.size()) {
						this.advanceToNextTarget(this.speedScale);
						break;
					}
					this.onReset();
				}
			} break;
			case 8: case 56: case 57:
				this.moveTo(this.targetX, this.targetY, this.startStep, -1);
				// Once the delay ends, strikes every tick; strikeAll skips Hit entries that are
				// done or have no positive amount.
				if (this.tick >= this.startStep) {
					this.strikeAll((short) 23);
				}
				if (this.posX == this.targetX && this.posY == this.targetY) {
					World.addParticle(23, this.posX, this.posY, 0, 0);
					this.onReset();
				}
				break;
			// Once startStep has passed, dispatches its event when events are enabled and sets
			// paused, which stops draw; this branch never calls onReset.
			case 9: case 58: case 59:
				if (this.tick > this.startStep) {
					if (Settings.eventsEnabled) {
						World.dispatchEvent(new Skill2(9, this.homeNode, this.currentTarget, (short) 50, this.units, -1, -1), World.entities);
					}
					this.paused = true;
				}
				break;
			case 10: case 60: case 61:
				this.moveTo(this.targetX, this.targetY, this.startStep, 21);
				this.spawnTrail(26, this.posX, this.posY, 1, this.facingRight);
				break;
			case 11: case 85: case 86: {
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble bubble = (Bubble) this.pathNodes.get(i);
					// Each bubble after the first steps only once the one before it is older than
					// 2, so they roll out in a chain; the last one reaching its life ends the
					// effect.
					if (i > 0) {
						if (((Bubble) this.pathNodes.get(i - 1)).age > 2) {
							bubble.step();
							if (bubble.age > 2) {
								this.strikeAll((short) 150);
							}
							if (bubble.age == bubble.life && i == this.pathNodes.size() - 1) {
								this.onReset();
							}
						}
					} else {
						bubble.step();
						// When the first bubble finishes, each unit's actor gets a particle at its
						// middle.
						if (bubble.age == bubble.life) {
							for (int index = 0; index < this.units.size(); index++) {
								Hit unit = (Hit) this.units.get(index);
								Actor actor = Actor.findActor(unit.kind, unit.ref);
								if (actor != null) {
									World.addParticle(150, actor.posX, actor.posY + actor.spriteOffsetY - actor.height / 2, 0, this.facingRight);
								}
							}
						}
					}
				}
			} break;
			case 12: case 89: case 90:
				if (this.tick >= this.maxSteps) {
					if (Settings.eventsEnabled) {
						World.dispatchEvent(new Skill2(7, this.homeNode, this.currentTarget, (short) 500, this.units, -1, -1), World.entities);
					}
					World.addParticle(31, this.posX, this.posY, 0, this.facingRight);
					this.onReset();
				}
				// A particle appears at tick 1 and again at the end.
				if (this.tick == 1) {
					World.addParticle(31, this.posX, this.posY, 0, this.facingRight);
				}
				break;
			case 13: case 91: case 92:
				// needsReset marks the landing here. Before landing, an airborne target is dragged
				// down along with the falling object.
				if (!this.needsReset) {
					if (this.tick > this.startStep) {
						this.moveTo(this.targetX, this.targetY, this.startStep, -1);
						if (Category.isAirborne(this.currentTarget.category) && this.posY > this.currentTarget.posY) {
							this.currentTarget.posY = this.posY;
						}
						if (this.posX == this.targetX && this.posY == this.targetY) {
							this.needsReset = true;
							if (!GameMidlet.debugMode) {
								World.addParticle(29, this.posX - 3, this.posY, 0, 0);
								World.addParticle(29, this.posX + 3, this.posY, 0, 0);
								World.addParticle(52, this.posX - 5, this.posY, 0, 0);
								World.addParticle(52, this.posX + 5, this.posY, 0, 0);
							}
							this.strikeAll((short) 0);
							this.pathFrame = this.tick;
						}
					}
					break;
				}
				// After landing, dust appears every tenth frame for 40 ticks, and the effect ends
				// 60 ticks after landing.
				if (this.tick - this.pathFrame >= 60) {
					this.onReset();
					break;
				}
				if (!GameMidlet.debugMode && this.tick - this.pathFrame < 40 && Game.frameCounter % 10 == 0) {
					World.addParticle(52, this.posX - 5, this.posY, 0, 0);
					World.addParticle(52, this.posX + 5, this.posY, 0, 0);
				}
				break;
			// Each homing particle ages and steers until its life is over, then hits its own
			// target once its age passes its life.
			case 14: case 75: case 76: {
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble particle = (Bubble) this.pathNodes.get(i);
					particle.age++;
					if (particle.age < particle.life) {
						Effect.steerTowards(0, particle.target, particle);
						particle.frame = this.frameForAngle(particle.heading);
					}
					if (particle.age > particle.life) {
						this.pathNodes.remove(particle);
						i--;
						World.addParticle(150, particle.target.posX, particle.y, 0, this.facingRight);
						particle.target.flinch(3);
						this.hitTarget(Hit.findTarget(this.units, particle.target.id, ((Actor) particle.target).type));
					}
					if (this.pathNodes.size() == 0) {
						World.addParticle(150, particle.target.posX, particle.y, 0, this.facingRight);
						// wandering is set before onReset because each particle has already dealt
						// its damage, so onReset skips bulk damage and only releases targets.
						this.wandering = true;
						this.onReset();
					}
					this.spawnTrail(16, particle.x, particle.y, 4, this.facingRight);
				}
			} break;
			case 15: case 77: case 78: {
				// Both node lists are emptied every tick before the line is traced again.
				if (this.pathNodes.size() != 0) {
					this.pathNodes.clear();
				}
				if (this.waypoints.size() != 0) {
					this.waypoints.clear();
				}
				Hit unit;
				Actor actor;
				// Strikes one Hit at a time, indexed by pathFrame. A missing actor skips the whole
				// block, so pathFrame never advances and the effect ends at maxSteps.
				if (this.tick > this.startStep && this.needsReset
						&& (actor = Actor.findActor((unit = (Hit) this.units.get(this.pathFrame)).kind, unit.ref)) != null) {
					if (!unit.done) {
						int fromX = this.posX;
						int fromY = this.posY;
						int heading = MathUtil.angleTo(actor.posX - fromX, actor.posY - fromY);
						int dist = MathUtil.absOf(Actor.distance(fromX, fromY, actor.posX, actor.posY));
						this.pivotX = fromX + MathUtil.sinOf(heading) * dist / 1000;
						this.pivotY = fromY + MathUtil.cosOf(heading) * dist / 1000;
						this.traceLine(fromX, fromY, this.pivotX, this.pivotY, 40);
						// Every third frame the actor flinches and is hit. After the third hit the
						// Hit is marked done, and one more count (idleFrame 4) moves on to the
						// next Hit.
						if (Game.frameCounter % 3 == 0) {
							this.idleFrame++;
							actor.flinch(3);
							this.hitTarget(unit);
						}
						if (this.idleFrame == 1) {
							if (this.stepCount != 77) {
								World.addParticle(126, actor.posX, actor.posY + actor.spriteOffsetY - 5, 0, 0);
							} else {
								World.addParticle(131, actor.posX, actor.posY + actor.spriteOffsetY - 5, 0, 0);
							}
						}
						if (this.idleFrame == 3) {
							unit.done = true;
						}
					} else {
						if (Game.frameCounter % 3 == 0) {
							this.idleFrame++;
						}
						if (this.idleFrame == 4) {
							this.pathFrame++;
							this.idleFrame = 0;
							// After the last Hit, tick jumps to maxSteps - 10, so the effect ends
							// 11 ticks later: with maxSteps 100, tick becomes 90 and the effect
							// ends at 101.
							if (this.pathFrame > this.units.size() - 1) {
								this.tick = this.maxSteps - 10;
								this.needsReset = false;
							}
						}
					}
				}
				if (this.tick > this.maxSteps) {
					if (this.stepCount != 78) {
						World.addParticle(40, this.posX, this.posY, 0, this.facingRight);
					}
					this.onReset();
				}
			} break;
			case 16: case 79: case 80:
				if (this.tick > this.maxSteps) {
					if (Settings.eventsEnabled) {
						World.dispatchEvent(new Skill2(10, this.homeNode, this.currentTarget, (short) 50, this.units, -1, -1), World.entities);
					}
					this.onReset();
				}
				break;
			case 17: case 81: case 82:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				if (this.tick == this.startStep) {
					World.addParticle(47, this.currentTarget.posX, this.currentTarget.posY, 0, this.facingRight);
				}
				break;
			// After the delay the striker moves. The first overlap of its 20-pixel box with a
			// target whose Hit is not done releases the caster and deals the hit.
			case 18: case 64: case 65:
				if (this.tick >= this.startStep) {
					this.moveTo(this.targetX, this.targetY, -1, -1);
					Hit unit;
					if (!(unit = Hit.findTarget(this.units, this.currentTarget.id, ((Actor) this.currentTarget).type)).done
							&& MathUtil.rectsOverlap(this.posX, this.posY, 20, 20, this.currentTarget.posX, this.currentTarget.posY,
									this.currentTarget.width, this.currentTarget.height)) {
						if (this.stepCount == 64) {
							World.addParticle(124, this.currentTarget.posX, this.currentTarget.posY
									+ ((Actor) this.currentTarget).spriteOffsetY - this.currentTarget.height / 2, 0, 0);
						}
						if (this.homeNode != null) {
							World.addParticle(60, this.homeNode.posX, this.homeNode.posY + ((Actor) this.homeNode).spriteOffsetY, 0, 0);
							this.homeNode.released = true;
							if (this.homeNode.linked != null) {
								this.homeNode.linked.refresh();
							}
						}
						this.currentTarget.flinch(3);
						if (unit != null) {
							this.hitTarget(unit);
						}
					}
				}
				if (this.posX == this.targetX && this.posY == this.targetY) {
					if (this.homeNode != null) {
						this.homeNode.released = true;
						// Reaching the end point releases the caster; a large caster also sets the
						// hero's state to 0.
						if (this.homeNode.large) {
							World.hero.setState((byte) 0);
						}
					}
					World.addParticle(56, this.posX, this.posY, 0, 0);
					this.onReset();
				}
				break;
			// Beams advance their frame every third frame and hold the last one. Beam 0 slides
			// with slideTo and strikes every tick, while the others move dx at a time and spread
			// vertically.
			case 19: case 67: {
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					pt.age++;
					if (pt.age >= pt.delay) {
						if (Game.frameCounter % 3 == 0) {
							pt.pause++;
						}
						if (pt.pause >= this.bodySprite.frameCount) {
							pt.pause = this.bodySprite.frameCount - 1;
						}
						if (i == 0) {
							this.slideTo(pt.targetX, pt);
							this.strikeAll((short) 2);
						} else {
							if (pt != null && pt.age >= pt.delay) {
								if (MathUtil.absOf(pt.dx) > 0 && MathUtil.absOf(pt.x - pt.targetX) >= MathUtil.absOf(pt.dx)) {
									pt.x += pt.dx;
								} else {
									pt.x = pt.targetX;
									pt.dx = 0;
								}
							}
							// The spreading beams speed up by 1 per tick until dy reaches ±2, then
							// hold that speed.
							if (pt.moving) {
								if (pt.dy < 0) {
									pt.dy--;
									if (MathUtil.absOf(pt.dy) > 2) {
										pt.dy = -2;
										pt.moving = false;
									}
								} else if (pt.dy > 0) {
									pt.dy++;
									if (MathUtil.absOf(pt.dy) > 2) {
										pt.dy = 2;
										pt.moving = false;
									}
								}
							}
							pt.y += pt.dy;
						}
						// A beam is removed, with a particle, once it reaches targetX; the effect
						// ends when none remain or at maxSteps.
						if (pt.x == pt.targetX) {
							pt.dy = 0;
							World.addParticle(2, pt.x, pt.y, 0, 0);
							this.pathNodes.remove(pt);
							i--;
						}
					}
				}
				if (this.pathNodes.size() != 0 && this.tick < this.maxSteps) {
					break;
				}
				this.onReset();
			} break;
			case 20: case 68: case 69:
				if (this.tick > this.startStep) {
					if (Settings.eventsEnabled) {
						World.dispatchEvent(new Skill2(4, this.homeNode, this.currentTarget, (short) 50, this.units, -1, -1), World.entities);
					}
					this.onReset();
				}
				break;
			case 21: case 70: case 72:
				// speedScale grows by 2 each tick, so the rise accelerates, and the position snaps
				// to targetY instead of overshooting.
				this.speedScale += 2;
				if (this.posY > this.targetY) {
					this.posY -= this.speedScale;
					if (this.posY < this.targetY) {
						this.posY = this.targetY;
					}
				}
				// Strikes every tick while at the top.
				if (this.posY == this.targetY) {
					this.strikeAll((short) 2);
				}
				if (this.tick == this.startStep) {
					World.addParticle(53, this.posX + 10, this.ceilingY, 0, this.facingRight);
					World.addParticle(53, this.posX - 10, this.ceilingY, 0, this.facingRight);
					World.addParticle(65, this.posX, this.ceilingY, 0, this.facingRight);
				}
				if (this.tick == this.maxSteps - 5) {
					World.addParticle(65, this.posX, this.posY, 0, this.facingRight);
				}
				// Shakes 2 pixels left and right over the last 5 ticks before ending.
				if (this.tick > this.maxSteps - 5) {
					this.posX += this.tick % 2 == 0 ? 2 : -2;
				}
				if (this.tick > this.maxSteps) {
					this.onReset();
					World.addParticle(30, this.posX, this.posY, 0, this.facingRight);
				}
				break;
			case 22: case 97:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			case 23:
				if (this.tick >= this.startStep) {
					// From startStep onward, every fourth tick within the window from the sprite's
					// frame count up to maxSteps, a particle leaves the caster at angle 127, with
					// its position in thousandths.
					if (this.tick % 4 == 0 && this.tick >= this.bodySprite.frameCount && this.tick <= this.maxSteps) {
						Actor src = this.homeNode;
						Bubble pt = new Bubble();
						pt.x = src.posX * 1000;
						pt.y = src.posY * 1000;
						pt.speed = 7;
						pt.dx = MathUtil.cosOf(127) * pt.speed;
						pt.dy = MathUtil.sinOf(127) * pt.speed;
						pt.angleIdx = 127;
						this.pathNodes.add(pt);
					}
					if (this.pathNodes.size() != 0) {
						for (int i = 0; i < this.pathNodes.size(); i++) {
							Bubble pt = (Bubble) this.pathNodes.get(i);
							pt.step();
							// Speed drops by 1 each tick, but only dy is recomputed from it, so
							// the vertical motion shrinks while dx keeps its launch value.
							pt.speed--;
							pt.dy = MathUtil.sinOf(pt.angleIdx) * pt.speed;
							// A particle is removed where isPassable is true at its pixel
							// position; when none remain, the effect pauses.
							if (Game.map.isPassable(pt.x / 1000, pt.y / 1000)) {
								World.addParticle(105, pt.x / 1000, pt.y / 1000, 0, this.facingLeft);
								this.pathNodes.removeAt(i);
								i--;
							}
						}
						if (this.pathNodes.size() == 0) {
							this.paused = true;
						}
					}
				}
				break;
			case 24: case 25: case 26: case 27: case 141:
				if (this.tick < this.maxSteps) {
					this.moveForward(this.startStep);
					this.currentFrame = this.frameForAngle(this.angle);
				}
				if (this.pathNodes.size() == 0 && this.tick > this.maxSteps) {
					if (this.stepCount == 141) {
						World.addParticle(23, this.posX, this.posY, 0, this.facingRight);
					} else {
						World.addParticle(150, this.currentTarget.posX, this.posY, 0, this.facingRight);
					}
					this.onReset();
				}
				break;
			// One-shot animations that end when the tick count reaches the length set up in the
			// constructor.
			case 28: case 29: case 30: case 31: case 32: case 36: case 37: case 38: case 39:
			case 44: case 45: case 48: case 49: case 94: case 113: case 114: case 117:
				if (this.tick >= this.maxSteps) {
					this.onReset();
				}
				break;
			case 33:
				// Bubbles start stepping from the second tick; the last one reaching its life ends
				// the effect.
				if (this.tick > 0) {
					for (int i = 0; i < this.pathNodes.size(); i++) {
						Bubble bubble = (Bubble) this.pathNodes.get(i);
						bubble.step();
						if (bubble.age == bubble.life && i == this.pathNodes.size() - 1) {
							this.onReset();
						}
					}
				}
				break;
			// Each tick the orbit is rebuilt around the node's ring slot while slot and phase
			// count down, so orbiters spiral along the ring toward the target. Reaching slot 0
			// ends the effect with an impact, and onReset runs for every node that gets there.
			case 34:
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					pt.step();
					this.initOrbit(10, this.ringXs[pt.slot], this.ringYs[pt.slot], 5);
					pt.x = this.orbitXs[pt.sub];
					pt.y = this.orbitYs[pt.sub];
					pt.slot--;
					if (pt.slot < 0) {
						pt.slot = 0;
						this.onReset();
						World.addParticle(150, this.currentTarget.posX, this.currentTarget.posY, 0, this.currentTarget.side);
					}
					pt.sub--;
					if (pt.sub < 0) {
						pt.sub = this.orbitXs.length - 1;
					}
				}
				break;
			case 35:
				updateRain();
				break;
			case 40: case 41: case 42: case 43: {
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble bubble = (Bubble) this.pathNodes.get(i);
					// Once a bubble is older than startStep - 2, its velocity is rebuilt from the
					// shrinking speedScale, so it slows down.
					if (bubble.age >= this.startStep - 2 && this.speedScale != 0) {
						bubble.dx = MathUtil.sinOf(bubble.angleIdx) * this.speedScale;
						bubble.dy = -(MathUtil.cosOf(bubble.angleIdx) * this.speedScale);
					}
					if (this.speedScale != 0) {
						bubble.step();
						this.pathFrame = this.tick;
					} else if (this.speedScale == 0) {
						bubble.frame = (this.tick - this.pathFrame) / 2;
						bubble.dx = 0;
						bubble.dy = 0;
						if (bubble.frame >= this.bodySprite.frameCount) {
							this.onReset();
						}
					}
				}
				// speedScale drops by 1 per tick after all bubbles move and never goes below 0, so
				// from 5 the bubbles move for five updates.
				this.speedScale--;
				if (this.speedScale < 0) {
					this.speedScale = 0;
				}
			} break;
			case 46: case 47:
				this.currentFrame = this.tick / this.frameStep % this.bodySprite.frameCount;
				// For the first startStep ticks, the spawn offset is added each tick as a wind-up;
				// after that, the projectile flies forward until maxSteps.
				if (this.tick < this.startStep) {
					this.posX += this.offsetX2;
					this.posY += this.offsetY2;
				} else if (this.tick < this.maxSteps) {
					this.moveForward(this.startStep);
				}
				if (this.pathNodes.size() == 0 && this.tick > this.maxSteps) {
					World.addParticle(this.pathFrame, this.currentTarget.posX, this.posY, 0, this.facingRight);
					this.onReset();
				}
				break;
			case 50: case 118: case 136: case 137:
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					pt.step();
					this.initOrbit(20, this.ringXs[pt.slot], this.ringYs[pt.slot], 5);
					pt.x = this.orbitXs[pt.sub];
					pt.y = this.orbitYs[pt.sub];
					// Slot and phase step down only on even ages, so this orbit takes twice as
					// long as kind 34's.
					if (pt.age % 2 == 0) {
						pt.slot--;
					}
					if (pt.slot < 0) {
						pt.slot = 0;
						this.onReset();
						World.addParticle(this.pathFrame, this.currentTarget.posX, this.currentTarget.posY, 0, this.currentTarget.side);
					}
					if (pt.age % 2 == 0) {
						pt.sub--;
					}
					if (pt.sub < 0) {
						pt.sub = this.orbitXs.length - 1;
					}
				}
				break;
			case 51:
				if (this.tick > this.startStep) {
					for (int i = 0; i < this.pathNodes.size(); i++) {
						Bubble pt = (Bubble) this.pathNodes.get(i);
						// Fall speed grows by 1 per tick, up to speedScale (15).
						pt.dy++;
						if (pt.dy > this.speedScale) {
							pt.dy = this.speedScale;
						}
						pt.stepTowards(pt.targetX, pt.targetY);
						// An airborne target is dragged down as strikes fall past it.
						if (Category.isAirborne(this.currentTarget.category) && pt.y > this.currentTarget.posY) {
							this.currentTarget.posY = pt.y;
						}
						if (pt.x == pt.targetX && pt.y == pt.targetY) {
							// active turns off on landing, so each strike shakes the map and is
							// counted only once; when all five have landed, the effect ends.
							if (pt.active) {
								Game.map.shakeTicks = 20;
								World.addParticle(117, pt.x - 3, pt.y, 0, 0);
								World.addParticle(117, pt.x + 3, pt.y, 0, 0);
								World.addParticle(116, pt.x, pt.y, 0, 0);
								pt.active = false;
								this.pathFrame++;
							}
							if (this.pathFrame == this.pathNodes.size()) {
								this.onReset();
							}
						}
					}
				}
				break;
			case 66: {
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					pt.age++;
					// Missiles first slide out, slowing by 1 every other frame once past their
					// delay. When dx reaches 0 or the missile reaches targetX, it switches to
					// homing with life 150.
					if (pt.moving) {
						if (pt.age > pt.delay) {
							if (Game.frameCounter % 2 == 0) {
								if (pt.dx < 0) {
									pt.dx++;
								} else {
									pt.dx--;
								}
							}
							if (pt.dx == 0) {
								pt.sliding = false;
							}
							this.slideTo(pt.targetX, pt);
						}
						if (!pt.sliding || pt.x == pt.targetX) {
							pt.moving = false;
							pt.life = 150;
							pt.maxSpeed = 50;
							Effect.setHeadingAngle(false, i, pt);
							pt.frame = this.frameForAngle(pt.heading);
						}
					} else {
						// Homing missiles steer at the target until their life ends, then hit it.
						// The last one sets wandering before ending, so onReset skips bulk damage;
						// maxSteps (200) ends the effect regardless.
						if (pt.age < pt.life) {
							Effect.steerTowards(0, this.currentTarget, pt);
							pt.frame = this.frameForAngle(pt.heading);
						}
						if (pt.age > pt.life) {
							this.pathNodes.remove(pt);
							i--;
							World.addParticle(2, this.currentTarget.posX, pt.y, 0, this.facingRight);
							this.currentTarget.flinch(3);
							this.hitTarget(Hit.findTarget(this.units, this.currentTarget.id, ((Actor) this.currentTarget).type));
						}
						if (this.pathNodes.size() == 0) {
							World.addParticle(2, this.currentTarget.posX, pt.y, 0, this.facingRight);
							this.wandering = true;
							this.onReset();
						}
					}
					this.spawnTrail(15, pt.x, pt.y, 4, this.facingRight);
				}
				if (this.tick >= this.maxSteps) {
					this.wandering = true;
					this.onReset();
				}
			} break;
			case 87: case 88: case 93:
				if (this.tick > this.maxSteps) {
					for (int i = 0; i < this.units.size(); i++) {
						Actor actor = Hit.targetAt(this.units, i);
						if (actor != null) {
							World.addParticle(0, actor.posX, actor.posY + actor.spriteOffsetY - actor.height / 2, 0, this.facingRight);
						}
					}
					this.onReset();
				}
				break;
			case 95: {
				Bubble pt = (Bubble) this.pathNodes.get(0);
				// Node 0 holds the fixed spot; during the last 10 ticks the screen shakes every
				// third tick.
				if (this.tick > this.maxSteps) {
					World.addParticle(108, pt.x, pt.y, 0, this.facingRight);
					this.onReset();
				}
				if (this.tick > this.maxSteps - 10 && this.tick % 3 == 0) {
					ScreenShake.trigger();
				}
				if (this.tick % 10 == 0) {
					World.addParticle(107, pt.x, pt.y, 0, this.facingRight);
				}
			} break;
			case 96: {
				if (this.pathNodes.size() == 0) {
					this.onReset();
				}
				// particles are revealed a few at a time
				int i = 0;
				// Only the first driftX + 1 particles move each tick. Every fifth tick driftX
				// grows by 1, so particles join one at a time, and each removed particle lowers
				// driftX to keep the count aligned with the list.
				while (i < this.pathNodes.size()) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					pt.step();
					if (pt.speed > 0) {
						pt.speed--;
					}
					if (pt.age % 4 == 0) {
						pt.dx = MathUtil.cosOf(pt.angleIdx) * pt.speed;
						pt.dy = MathUtil.sinOf(pt.angleIdx) * pt.speed;
					}
					if (pt.age > pt.life) {
						this.pathNodes.removeAt(i);
						i--;
						this.driftX--;
					}
					if (i >= this.driftX) {
						if (this.revealTimer == 4) {
							this.revealTimer = 0;
							this.driftX++;
							break;
						}
						this.revealTimer++;
						break;
					}
					i++;
				}
			} break;
			case 100: {
				// Integrates the arc: stepY grows by gravity each tick while pivotX moves in
				// thousandths. At maxSteps the position snaps to the target.
				this.stepY += this.gravity;
				this.pivotX += this.stepX;
				this.pivotY += this.stepY;
				if (this.tick == this.maxSteps) {
					this.pivotX = this.targetX * 1000;
					this.pivotY = this.targetY;
					World.addParticle(29, this.targetX, this.targetY + 10, 0, this.facingRight);
				}
				if (this.tick >= this.maxSteps) {
					if (this.pathNodes.size() == 0) {
						this.onReset();
					}
				} else {
					// Before arrival, one trail node is dropped at the current point each tick,
					// using headSprite one time in three.
					for (int i = 0; i <= 0; i++) {
						Bubble pt = new Bubble();
						pt.x = this.pivotX / 1000;
						pt.y = this.pivotY;
						if (MathUtil.randomBelow(3) == 0) {
							pt.sprite = this.headSprite;
						} else {
							pt.sprite = this.tailSprite;
						}
						this.pathNodes.add(pt);
					}
				}
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					pt.age++;
					// Trail nodes last 8 ticks; after arrival, the effect ends once the trail has
					// faded.
					if (pt.age >= 8) {
						this.pathNodes.remove(pt);
						i--;
					}
				}
			} break;
			case 101: case 102: case 103: case 104:
				if (this.tick < this.maxSteps) {
					this.moveForward(this.startStep);
					this.currentFrame = 0;
				}
				if (this.pathNodes.size() == 0 && this.tick > this.maxSteps) {
					World.addParticle(150, this.currentTarget.posX, this.posY, 0, this.facingRight);
					this.onReset();
				}
				break;
			case 105: case 106:
				if (this.tick >= this.maxSteps) {
					this.onReset();
				}
				break;
			case 107: case 108: case 109: case 110:
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					if (pt != null && this.tick > pt.delay) {
						pt.step();
						if (pt.age > pt.life) {
							this.pathNodes.remove(pt);
							if (this.pathNodes.size() == 0) {
								this.onReset();
							}
						}
					}
				}
				break;
			case 111:
				// Each sprite plays after its pause. When one expires while others remain, the
				// target is hit and released, and the last expiry ends the effect.
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					if (pt != null && this.tick > pt.pause) {
						pt.step();
						if (pt.age > pt.life) {
							this.pathNodes.remove(pt);
							if (this.pathNodes.size() == 0) {
								this.onReset();
								World.addParticle(150, this.currentTarget.posX, this.currentTarget.posY
										+ ((Actor) this.currentTarget).spriteOffsetY, 0, this.currentTarget.side);
							} else {
								this.hitTarget(Hit.findTarget(this.units, this.currentTarget.id, ((Actor) this.currentTarget).type));
								this.releaseTargets();
								World.addParticle(150, this.currentTarget.posX, this.currentTarget.posY
										+ ((Actor) this.currentTarget).spriteOffsetY, 0, this.currentTarget.side);
							}
						}
					}
				}
				break;
			case 112:
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					if (pt != null && this.tick > pt.pause) {
						// The first link drives the beam. It stops once it passes 20 pixels beyond
						// the right map edge, or goes left of 0 while moving fast leftward, and
						// needsReset then freezes every link.
						if (i == 0) {
							if (pt.dx > 0) {
								if (pt.x + this.bodySprite.width > Game.map.pixelWidth + 20) {
									pt.dx = 0;
									this.needsReset = true;
								}
							} else if (pt.dx < -10 && pt.x < 0) {
								this.needsReset = true;
							}
						}
						if (this.needsReset) {
							pt.dx = 0;
						}
						pt.step();
						if (pt.age > pt.life) {
							this.onReset();
						} else if (i == 0 && pt.age % 4 == 3) {
							this.hitTarget(Hit.findTarget(this.units, this.currentTarget.id, ((Actor) this.currentTarget).type));
							this.releaseTargets();
							World.addParticle(0, this.currentTarget.posX, this.currentTarget.posY
									+ ((Actor) this.currentTarget).spriteOffsetY, 0, this.currentTarget.side);
						}
					}
				}
				break;
			case 115:
				this.moveTo(this.targetX, this.targetY, this.startStep, this.tailSprite_id);
				break;
			case 116:
				if (this.tick < this.startStep) {
					this.posX += this.offsetX2;
					this.posY += this.offsetY2;
					// With frameStep 4, ticks 0 to 4 show frame 0, ticks 5 to 8 show frame 1, and
					// later ticks show frame 2 until startStep.
					if (this.tick > this.frameStep << 1) {
						this.currentFrame = 2;
					} else if (this.tick > this.frameStep) {
						this.currentFrame = 1;
					} else {
						this.currentFrame = 0;
					}
				} else if (this.tick < this.maxSteps) {
					this.moveForward(this.startStep);
					this.currentFrame = 3;
				}
				if (this.pathNodes.size() == 0 && this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			case 119:
				updateFrame();
				break;
			case 120:
				updateBlades();
				break;
			case 121:
				updateRing();
				break;
			case 122:
				updateChainLinks();
				break;
			case 123:
				updateCurve();
				break;
			case 124:
				updateSpiral();
				break;
			case 125:
				updatePhantom();
				break;
			case 126:
				// Until startStep - 2 the effect only sheds a particle every third frame; after
				// that it animates and flies.
				if (this.tick < this.startStep - 2) {
					if (Game.frameCounter % 3 == 0) {
						World.addParticle(122, this.posX, this.posY, 1, 0);
					}
					break;
				}
				this.currentFrame = this.tick / this.frameStep % this.bodySprite.frameCount;
				if (this.tick < this.maxSteps) {
					this.moveForward(this.startStep);
				}
				if (this.pathNodes.size() == 0 && this.tick > this.maxSteps) {
					World.addParticle(this.pathFrame, this.currentTarget.posX, this.posY, 0, this.facingRight);
					this.onReset();
				}
				break;
			case 127:
				updateRingB();
				break;
			case 128:
				updateWhip();
				break;
			case 129:
				updateVolley();
				break;
			case 130:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			case 131: {
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble pt = (Bubble) this.pathNodes.get(i);
					if (pt != null) {
						// The outer sparks bob up every other tick, and the middle one rises 2 and
						// 1 pixels alternately; the effect ends after 20 ticks.
						if (i == 0 || i == 4) {
							if (pt.age % 2 == 0) {
								pt.dy = -1;
							} else {
								pt.dy = 0;
							}
						}
						if (i == 2) {
							if (pt.age % 2 == 0) {
								pt.dy = -2;
							} else {
								pt.dy = -1;
							}
						}
						pt.step();
					}
				}
			} break;
			case 132:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			case 133:
				updateBarrier();
				break;
			case 134:
				if (this.tick > this.maxSteps) {
					this.onReset();
					World.addParticle(86, this.currentTarget.posX, this.currentTarget.posY
							+ ((Actor) this.currentTarget).spriteOffsetY - this.currentTarget.height / 2, 0, this.facingRight);
				}
				break;
			case 135:
				updateChain();
				break;
			case 138:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			case 139:
				updateDelay();
				break;
			case 140:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			case 142:
				updateSwarm();
				break;
			case 1001:
				if (this.tick >= this.startStep) {
					this.moveTo(this.targetX, this.targetY, -1, -1);
					Hit unit;
					if (!(unit = Hit.findTarget(this.units, this.currentTarget.id, ((Actor) this.currentTarget).type)).done
							&& MathUtil.rectsOverlap(this.posX, this.posY, 20, 20, this.currentTarget.posX, this.currentTarget.posY,
									this.currentTarget.width, this.currentTarget.height)) {
						if (this.homeNode != null) {
							World.addParticle(79, this.homeNode.posX, this.homeNode.posY + ((Actor) this.homeNode).spriteOffsetY, 0, 0);
							this.homeNode.released = true;
							if (this.homeNode.linked != null) {
								this.homeNode.linked.refresh();
							}
							// Unlike kind 18, the first overlap ends the effect at once when a
							// caster exists.
							this.onReset();
						}
						this.currentTarget.flinch(3);
						if (unit != null) {
							this.hitTarget(unit);
						}
					}
				}
				if (this.posX == this.targetX && this.posY == this.targetY) {
					if (this.homeNode != null) {
						this.homeNode.released = true;
						if (this.homeNode.large) {
							World.hero.setState((byte) 0);
						}
					}
					World.addParticle(56, this.posX, this.posY, 0, 0);
					this.onReset();
				}
				break;
			case 1002:
				if (this.tick > this.maxSteps) {
					this.onReset();
				}
				break;
			case 1003:
				if (this.tick >= this.maxSteps) {
					World.addParticle(31, this.posX, this.posY, 0, this.facingRight);
					this.onReset();
				}
				if (this.tick == 1) {
					World.addParticle(31, this.posX, this.posY, 0, this.facingRight);
				}
				break;
			default:
				break;
			}
		}
		// Failsafe: if the caster has died and the effect was never triggered, it ends after 300
		// ticks.
		if (this.homeNode != null && this.homeNode.dead && !this.triggered && this.tick > 300) {
			this.onReset();
		}
	}

	public final void draw(Graphics2 graphics) {
		// paused hides the effect after onReset or a pause, and tick -1 means update has not run
		// yet.
		if (this.paused) return;
		if (this.tick == -1) return;

		// Without a target, only the falling ball and the self-driven kinds have anything to show.
		if (this.currentTarget == null) {
			switch (this.stepCount) {
			case 1: case 7: case 8: case 10: case 52: case 53: case 54: case 55: case 56: case 57: case 60: case 61: {
				this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);// ball
			} break;

			case 35: case 124: {
			} break;

			case 119: {
				this.drawFrameStep(graphics);
			} break;

			case 120: {
				this.drawBlades(graphics);
			} break;

			case 121: {
				this.drawRing(graphics);
			} break;

			case 122: {
				this.drawChainLinks(graphics);
			} break;

			case 123: {
				this.drawCurve(graphics);
			} break;

			case 125: {
				this.renderPhantom2(graphics);
			} break;

			case 127: {
				this.drawRingB(graphics);
			} break;

			case 128: {
				this.drawWhip(graphics);
			} break;

			case 129: {
				this.drawVolley(graphics);
			} break;

			case 133: {
				this.drawBarrier2(graphics);
			} break;

			case 135: {
				this.drawChain(graphics);
			} break;

			case 139: {
				this.drawDelay(graphics);
			} break;

			case 142: {
				this.drawSwarm(graphics);
			} break;

			default:
				break;
			}
			return;
		}

		switch (this.stepCount) {
		// Nothing to draw: these kinds show only particles.
		case 0: case 2: case 62: case 63: case 83: case 84: {
		} break;

		case 1: case 3: case 7: case 8: case 10: case 52: case 53: case 54: case 55: case 56: case 57:
		case 60: case 61: case 73: case 74: {
			this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);// ball
		} break;

		case 4: {
			if (this.tick >= this.startStep) {
				// The body is hidden once it is home (needsReset) or when missCount is -1; flyers
				// from the second leg use their own flips and offsets.
				if (!this.needsReset && this.missCount != -1) {
					FrameDrawer.drawFrame
					(graphics, this.missCount, this.posX + this.frameOffsetX, this.posY + this.frameOffsetY, this.facingRight, 0);
					this.headSprite.draw(this.currentFrame, this.posX + this.headOffsetX, this.posY + this.headOffsetY, this.headFlip, graphics);
				}
				if (this.wanderCount == 1) {
					for (int i = 0; i < this.pathNodes.size(); i++) {
						Bubble pt = (Bubble) this.pathNodes.get(i);
						if (this.missCount != -1) {
							FrameDrawer.drawFrame
							(graphics, this.missCount, pt.x + pt.drawOffX, pt.y + pt.drawOffY, pt.flip, 0);
							this.headSprite.draw(pt.frame, pt.x + this.headOffsetX, pt.y + this.headOffsetY, pt.sub,
									graphics);
						}
					}
				}
			}
		} break;

		case 5: {
			// The whole effect is held back for the first 4 ticks; waypoints are drawn with the
			// head sprite at 2 ages per frame.
			if (this.tick < 4) return;
			if (this.headSprite != null) {
				for (int i = 0; i < this.waypoints.size(); i++) {
					Bubble particle = (Bubble) this.waypoints.get(i);
					this.headSprite.draw(particle.age / 2 % this.headSprite.frameCount, particle.x, particle.y, 0, 3, graphics);
				}
			}
			this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);
		} break;

		case 6: {
			this.fillRectTint(graphics, -2560);
		} break;

		// Bubbles after the first appear only once the one before them is older than 2, matching
		// update.
		case 11: case 85: case 86: {
			if (this.bodySprite != null) {
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble bubble = (Bubble) this.pathNodes.get(i);
					// each bubble waits for the previous one
					if (i > 0) {
						if (((Bubble) this.pathNodes.get(i - 1)).age > 2 && bubble.age < bubble.life) {
							this.bodySprite.draw(bubble.age / 2 % this.bodySprite.frameCount, bubble.x, bubble.y, this.facingRight, 3, graphics);
						}
					} else if (bubble.age < bubble.life) {
						this.bodySprite.draw(bubble.age / 2 % this.bodySprite.frameCount, bubble.x, bubble.y, this.facingRight, 3, graphics);
					}
				}
			}
		} break;

		// Blinks on every other frame before landing and again after 40 ticks on the ground, and
		// shows solid in between.
		case 13: case 91: case 92: {
			if (tick < startStep - 2) {
				if (Game.frameCounter % 2 == 0) this.bodySprite.drawAlt
				(1, this.posX, this.posY, 0, 33, graphics);
			} else {
				if (this.tick - this.pathFrame < 40) {
					this.bodySprite.drawAlt
					(0, this.posX, this.posY, 0, 33, graphics);
				} else {
					if (Game.frameCounter % 2 == 0) this.bodySprite.drawAlt
					(1, this.posX, this.posY, 0, 33, graphics);
				}
			}
		} break;

		case 14: case 75: case 76: {
			Bubble pt;
			// Drawing stops at the first particle without a sprite.
			for (int i = 0; i < this.pathNodes.size() && (pt = (Bubble) this.pathNodes.get(i)).sprite != null; i++) {
				if (pt.age < pt.life) {
					// Each particle is drawn three times, at (-5, +3), (0, 0) and (-5, -3) from
					// its position, using the frame block that frameTable gives for its direction.
					int group = pt.sprite.frameCount / 3;
					int sub;
					if (pt.sprite.frameCount > 3) {
						sub = pt.age % 2 == 0 ? 0 : 3;
					} else {
						sub = pt.age % group;
					}
					for (int k = 0; k < 3; k++) {
						pt.sprite.draw(group * this.frameTable[pt.frame] + sub, pt.x + (k % 2 == 0 ? -5 : 0),
								pt.y + (k % 2 == 0 ? k == 0 ? 3 : -3 : 0), this.flipTable[pt.frame], 3, graphics);
					}
				}
			}
		} break;

		case 15: case 77: case 78: {
			int color = -2560;
			// Kind 77 uses a second tint color.
			if (this.stepCount == 77) color = -296096;
			if (this.tick >= this.startStep) {
				if (this.bodySprite != null) this.bodySprite.draw(this.tick / 2 % this.bodySprite.frameCount,
						this.posX, this.posY, 5, 3, graphics);
				this.fillRectTint(graphics, color);
			}
		} break;

		case 17: case 81: case 82: {
			if (this.tick >= this.startStep)
				this.drawSprite2(graphics, this.bodySprite, this.currentTarget.posX,
						this.currentTarget.posY + ((Actor) this.currentTarget).spriteOffsetY, this.headSprite);
		} break;

		case 18: case 64: case 65: {
			this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);// ball
		} break;

		case 19: case 67: {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				if (pt.active && pt.age >= pt.delay) {
					this.bodySprite.draw(pt.pause, pt.x, pt.y, pt.facing, 3, graphics);
				}
			}
		} break;

		case 21: case 70: case 72: {
			// Fills the view from its top down to ceilingY, then draws the HUD again on top.
			graphics.fillRect(Camera.view.x, Camera.view.y, Viewport.width, this.ceilingY - Camera.view.y);
			if (this.tick >= this.maxSteps - 5) {
				this.bodySprite.drawAlt(Game.frameCounter % 2 == 0 ? 1 : 0, this.posX, this.posY, 0, 33, graphics);
			} else if (this.tick > 5) {
				this.bodySprite.drawAlt(0, this.posX, this.posY, 0, 33, graphics);
			} else {
				if (Game.frameCounter % 2 == 0)
					this.bodySprite.drawAlt(1, this.posX, this.posY, 0, 33, graphics);
			}
			Game.drawHud(graphics);
		} break;

		case 23: {
			// The burst plays at the caster's position for maxSteps ticks; particles are stored in
			// thousandths and divided back here.
			if (this.bodySprite != null && this.tick <= this.maxSteps) {
				this.bodySprite.draw(this.tick % this.bodySprite.frameCount, this.homeNode.posX,
						this.homeNode.posY + ((Actor) this.homeNode).spriteOffsetY, this.facingRight, 33, graphics);
			}
			Sprite icon = this.headSprite;
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				icon.draw(pt.age % icon.frameCount, pt.x / 1000, pt.y / 1000, 0, 33, graphics);
			}
		} break;

		case 24: case 25: case 26: case 27: case 101: case 102: case 103: case 104: case 141: {
			this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);// ball
		} break;

		case 28: case 29: case 30: case 31: case 32: case 36: case 37: case 38: case 39:
		case 44: case 45: case 48: case 49: case 94: case 113: case 114: case 117: {
			if (this.bodySprite != null)
				this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount,
						this.posX, this.posY, this.facingLeft, 33, graphics);
		} break;

		case 33: {
			if (this.bodySprite != null) {
				this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount, this.posX, this.posY, this.facingLeft, 33, graphics);
				for (int i = 0; i < this.pathNodes.size(); i++) {
					Bubble bubble = (Bubble) this.pathNodes.get(i);
					if (bubble.age < bubble.life)
						this.bodySprite.draw(bubble.age / this.frameStep % this.bodySprite.frameCount, bubble.x, bubble.y, this.facingLeft, 33, graphics);
				}
			}
		} break;

		case 34: case 50: case 118: case 136: case 137: { // orbitBall
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble bubble = (Bubble) this.pathNodes.get(i);
				if (bubble.age < bubble.life) {
					this.bodySprite.draw(bubble.age / 2 % this.bodySprite.frameCount, bubble.x, bubble.y, this.facingRight, 33, graphics);
				}
			}
		} break;

		case 35:
			break;

		case 40: case 41: case 42: case 43: {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble bubble = (Bubble) this.pathNodes.get(i);
				if (this.bodySprite != null) {
					// While moving, the bubbles show frame 0; once stopped, they show the frame
					// update sets.
					if (this.speedScale > 0)
						this.bodySprite.draw(0, bubble.x / 1000, bubble.y / 1000, 0, 3, graphics);
					else
						this.bodySprite.draw(bubble.frame, bubble.x / 1000, bubble.y / 1000, 0, 3, graphics);
				}
			}
		} break;

		case 46: case 47: case 115: case 116: {
			this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);// ball
		} break;

		case 51: {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				// Before startStep - 2, strikes blink on alternate frames; after that they show
				// steadily until they land.
				if (pt.active && (this.tick >= this.startStep - 2 || Game.frameCounter % 2 == 0)) {
					this.bodySprite.drawAlt(0, pt.x, pt.y, 0, 33, graphics);
				}
			}
		} break;

		case 66: {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				if (pt.active && pt.age > pt.delay) {
					this.drawSprite(graphics, this.bodySprite, pt.frame, pt.x, pt.y);// missile
				}
			}
		} break;

		case 95:
			break;

		case 96: {
			Sprite icon = this.bodySprite;
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				// Only particles already revealed, with an index up to driftX, are drawn.
				icon.draw(pt.age / 6, pt.x / 1000, pt.y / 1000, 0, 33, graphics);
				if (i >= this.driftX) break;
			}
		} break;

		case 97: {
			if (this.bodySprite != null)
				this.bodySprite.draw(this.tick / 2, this.posX, this.posY, this.facingLeft, 33, graphics);
		} break;

		case 100: {
			// pivotX is in thousandths and pivotY in pixels, matching update.
			if (this.tick <= this.maxSteps) {
				this.bodySprite.drawAlt(1, this.pivotX / 1000, this.pivotY, this.facingRight, 3, graphics);
			}
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				pt.sprite.drawAlt(pt.age / 2, pt.x, pt.y, this.facingRight, 3, graphics);
			}
		} break;

		case 105: case 106: {
			// Drawn twice side by side, with the second copy mirrored and one sprite width to the
			// right.
			if (this.tick <= this.maxSteps) {
				this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount
						, this.posX, this.posY, 0, 33, graphics);
				this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount
						, this.posX + this.bodySprite.width, this.posY, 2, 33, graphics);
			}
		} break;

		case 107: case 108: case 109: case 110: {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				if (pt != null && this.tick > pt.delay && pt.age < pt.life) {
					this.bodySprite.draw(pt.age / this.frameStep % this.bodySprite.frameCount, pt.x, pt.y, 0, 33, graphics);
				}
			}
		} break;

		case 111: {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				if (pt != null && this.tick > pt.pause && pt.age < pt.life) {
					pt.sprite.draw(pt.age / this.frameStep % pt.sprite.frameCount, pt.x, pt.y, pt.facing, 33, graphics);
				}
			}
		} break;

		case 112: {
			// For 6 ticks the head plays its opening frames. After that it alternates frames 1 and
			// 2 in blocks of three ticks, the body sits 17 pixels ahead, and a rectangle 50 pixels
			// high and pivotX wide covers the beam's span.
			if (tick < 6) {
				this.headSprite.draw(this.tick / this.frameStep % this.headSprite.frameCount, this.posX, this.posY, this.facingRight, 33, graphics);
				return;
			}
			this.headSprite.draw(this.tick % 6 > 2 ? 2 : 1, this.posX, this.posY, this.facingRight, 33, graphics);
			int mouthX = this.facingRight == 2 ? this.posX + 17 : this.posX - 17;
			this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount, mouthX, this.posY, this.facingRight, 33, graphics);
			if (this.facingRight == 2) {
				graphics.fillRect(this.posX, this.posY - 30, this.pivotX, 50);
			} else {
				graphics.fillRect(0, this.posY - 30, this.pivotX, 50);
			}
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				if (pt != null && this.tick > pt.pause && pt.age < pt.life) {
					pt.sprite.draw(this.tick / this.frameStep % pt.sprite.frameCount,
							pt.x, pt.y, this.facingRight, 33, graphics);
				}
			}
		} break;

		case 119: {
			this.drawFrameStep(graphics);
		} break;

		case 120: {
			this.drawBlades(graphics);
		} break;

		case 121: {
			this.drawRing(graphics);
		} break;

		case 122: {
			this.drawChainLinks(graphics);
		} break;

		case 123: {
			this.drawCurve(graphics);
		} break;

		case 124:
			break;

		case 125: {
			this.renderPhantom2(graphics);
		} break;

		case 126: {
			if (this.tick >= this.startStep - 2) {
				this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);
				return;
			}
			this.headSprite.draw(this.tick / this.frameStep % this.headSprite.frameCount, this.posX, this.posY, this.facingRight, 3, graphics);
		} break;

		case 127: {
			this.drawRingB(graphics);
		} break;

		case 128: {
			this.drawWhip(graphics);
		} break;

		case 129: {
			this.drawVolley(graphics);
		} break;

		case 131: {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				if (pt != null) {
					pt.sprite.drawAlt(pt.frame, pt.x, pt.y, pt.facing, 0, graphics);
				}
			}
		} break;

		case 133: {
			this.drawBarrier2(graphics);
		} break;

		case 134: {
			if (this.bodySprite != null)
				this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount, this.posX, this.posY, this.lastTargetX, 33, graphics);
		} break;

		case 135: {
			this.drawChain(graphics);
		} break;

		case 139: {
			this.drawDelay(graphics);
		} break;

		case 142: {
			this.drawSwarm(graphics);
		} break;

		case 1001: {
			// Blinks every other frame.
			if (Game.frameCounter % 2 == 0)
				this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);// ball
		} break;

		default:
			break;
		}
	}

	/**
	 * Ends the effect. Damage is applied only when the full effect was built (isActive false) and
	 * wandering is not set: melee kinds damage every Hit, other kinds only the current target's
	 * Hit. Afterwards targets are released, the effect is paused, and tick returns to -1.
	 */
	public final void onReset() {
		// A pending reset is consumed here instead: tick restarts at 0 and the effect keeps
		// running, so the next onReset call ends it.
		if (this.resetPending) {
			this.tick = 0;
			this.resetPending = false;
			return;
		}
		if (this.pathNodes.size() > 0) this.pathNodes.clear();
		if (this.waypoints.size() > 0) this.waypoints.clear();
		if (!this.isActive) {
			if (!this.wandering) {
				if (this.units != null) {
					if (this.units.size() != 0) {
						if (isMeleeState(this.stepCount)) {
							for (int index = 0; index < this.units.size(); index++) {
								Hit unit1 = (Hit) this.units.get(index);
								this.applyDamage(unit1);
							}
						} else {
							if (this.currentTarget != null) {
								Hit enemy = Hit.findTarget
								(this.units, this.currentTarget.id, ((Actor) this.currentTarget).type);
								this.applyDamage(enemy);
							}
						}
						if (this.wandering) {
							this.wandering = false;
						}
					}
				}
			}
			// Release happens for every full effect, including wandering ones whose damage was
			// already applied hit by hit.
			this.releaseTargets();
		}

		// With paused set and tick at -1, draw returns at once from now on.
		this.paused = true;
		this.tick = -1;

		int statusCode = -1;
		switch (this.stepCount) {
		case 78: statusCode = 404; break;
		default: break;
		}
		// Only step 78 has a status code. It switches on every effect of kind 404 carried by each
		// target; units whose actor no longer exists are skipped.
		if (statusCode != -1) {
			for (int index = 0; index < this.units.size(); index++) {
				Actor target = Hit.targetAt(this.units, index);
				if (target == null) continue;
				for (int index2 = 0; index2 < target.effects.size(); index2++) {
					Skill2 meta = (Skill2) target.effects.get(index2);
					if (statusCode == meta.kind) {
						meta.active = true;
					}
				}
			}
		}
		// Kinds 18, 64 and 65 moved the caster next to the target; this makes sure the caster is
		// released even if the strike never connected.
		if (this.stepCount == 18 || this.stepCount == 65 || this.stepCount == 64) {
			if (this.homeNode != null) {
				if (!this.homeNode.released) this.homeNode.released = true;
			}
		}
	}

	/**
	 * Kills the Hit's actor when due: at once for an instant Hit, otherwise only when hp is 0 or
	 * below, state is not 4 and the actor is lootable. Missing or already dead actors are left
	 * alone.
	 */
	public static void applyTarget(Hit unit) {
		if (unit == null) return;
		Actor target = Actor.findActor(unit.kind, unit.ref);
		if (target != null) {
			if (target.dead) return;
			if (unit.instant) {
				target.die();
			} else {
				if (target.hp <= 0 && target.state != 4) {
					if (target.lootable) target.die();
				}
			}
		}
	}

	/**
	 * Melee kinds make every live, not-done Hit flinch and call hitWith with splitCount; other
	 * kinds only make the current target flinch.
	 */
	private void releaseTargets() {
		if (isMeleeState(this.stepCount)) {
			for (int index = 0; index < this.units.size(); index++) {
				Hit unit = (Hit) this.units.get(index);
				if (!unit.done) {
					Actor target = Actor.findActor(unit.kind, unit.ref);
					if (target != null) {
						target.flinch(3);
						unit.hitWith(this.splitCount);
					}
				}
			}
		} else {
			if (this.currentTarget != null) {
				this.currentTarget.flinch(3);
			}
		}
	}

	/**
	 * Deals damage to one Hit, then calls hitWith with splitCount.
	 */
	private void hitTarget(Hit enemy) {
		this.applyDamage(enemy);
		enemy.hitWith(this.splitCount);
	}

	/**
	 * Skips null or done Hit entries, missing actors, and immune or shielded actors.
	 */
	private void applyDamage(Hit unit) {
		if (unit == null) return;
		if (unit.done) return;
		Actor target = Actor.findActor(unit.kind, unit.ref);
		if (target != null) {
			if (target.immune) return;
			if (target.shielded) return;
			if (this.visible) {
				if (this.homeNode != null) {
					if (this.homeNode.large) {
						// A large caster on the social screen replaces the amount with a random 10
						// to 20, and remaining is worked out from the current target's hp rather
						// than this actor's.
						if (Game.screen == Game.socialScreen) {
							unit.amount = MathUtil.randomRange(10, 20);
							unit.remaining = this.currentTarget.hp - unit.amount;
						}
					}
				}
				if (unit.amount > 0) {
					if (unit.remaining < target.hp) {
						// With splitCount above 1, only a share is taken: 30 damage split 3 ways
						// against 100 hp leaves 90. Otherwise hp is set to remaining, and only
						// when remaining is below the actor's hp.
						if (this.splitCount > 1) {
							target.changeHp((byte) 0, target.hp - unit.amount / this.splitCount);
						} else target.changeHp((byte) 0, unit.remaining);
					}
					target.regenerate();
				}
			}

			// Notification and hit effects happen even when visible is false; only the hp change
			// depends on visible.
			if (unit.amount > 0) target.notifyAttacker((byte) 1, this.homeNode);
			// spawnHitEffects may zero unit.amount (codes 25 and 26), which suppresses the damage
			// text below.
			spawnHitEffects(unit, target, this.homeNode);

			if (unit.amount > 0) {
				// damage text
				int type = 1;
				if (target.large) type = 5;
				String message = "" + unit.amount;
				// The text shows the same per-share figure that was subtracted.
				if (this.splitCount > 1) message = "" + unit.amount / this.splitCount;
				if (unit.amount != 0) {
					World.showText(
							message,
							target.posX,
							target.posY + target.spriteOffsetY - target.height,
							(byte) type);
				}
			}
			// As the last step, checks whether the actor should die now.
			applyTarget(unit);
		}
	}

	/**
	 * Plays a Hit's effect codes once, tracked by the applied flag. Positions cycle through the
	 * offsets rows around the top of the target, restarting at the first row on each call.
	 */
	public static void spawnHitEffects
	(Hit unit, Actor target, Actor homeNode) {
		if (unit == null) return;
		if (target == null) return;
		if (unit.applied) return; // only once

		offsetSlot = 0;
		for (int index = 0; index < unit.effectCodes.length; index++) {
			int spawnX = target.posX + offsets[offsetSlot][0];
			int spawnY = target.posY + target.spriteOffsetY - target.height + offsets[offsetSlot][1];
			offsetSlot++;
			// Wraps after the fifth row, whose offset is (0, 0).
			if (offsetSlot > offsets.length - 1) offsetSlot = 0;
			switch (unit.effectCodes[index]) {
			// Code -1 dispatches the stored event for that index, if there is one.
			case -1:
				if (unit.effectArgs[index] != null) {
					World.dispatchEvent(unit.effectArgs[index], World.entities);
				}
				break;
			case 24:
				World.addParticle(110, spawnX, spawnY, 0, 0);
				break;

			case 25: {
				int facing = 0;
				if (homeNode != null) facing = homeNode.side;
				short slashSprite = 66;
				// Against a target of type 1, the slash particle is mapped from its elementType.
				if (target.type == 1) slashSprite = Rect.mapTypeToCode(target.elementType);
				World.addParticle(slashSprite,
						target.posX, target.posY + target.spriteOffsetY - target.height / 2, 0, facing);
				World.addParticleNoFlag(109, unit.amount, spawnX, spawnY, 0);
				// The amount moves into the particle and is zeroed, so later damage text for this
				// Hit is skipped.
				unit.amount = 0;
			} break;

			case 26:
				World.addParticleNoFlag(112, unit.amount, spawnX, spawnY, 0);
				unit.amount = 0;
				break;
			case 27:
				World.addParticle(114, target.posX, target.posY + target.spriteOffsetY, 0, 0);
				World.addParticle(111, spawnX, spawnY, 0, 0);
				break;
			default:
				break;
			}
			// applied is set inside the loop, so a Hit with no codes stays unapplied and is
			// checked again the next time.
			unit.applied = true;
		}
	}

	/**
	 * Walks a Hit list, dropping entries whose actor is gone and stepping the index back after
	 * each removal. For the remaining entries it calls regenerate when remaining is below hp and,
	 * when effect is set, plays the hit effects and shows the amount.
	 */
	public static void damageGroup(ObjectList units, Actor homeNode, boolean effect) {
		for (int it = 0; it < units.size(); it++) {
			Hit unit = (Hit) units.get(it);
			if (unit == null) continue;
			Actor target = Actor.findActor(unit.kind, unit.ref);
			if (target == null) { // not persistent
				units.remove(unit);
				it--;
			} else {
				if (unit.remaining < target.hp) target.regenerate();
				if (effect) {
					spawnHitEffects(unit, target, homeNode);
					// damage text
					int type = 1;
					if (target.large) type = 5;
					String message = "" + unit.amount;
					// The text appears when the hero is the caster or the target, or whenever
					// debugMode is off, and never for a zero amount.
					if ((homeNode == World.hero || target == World.hero || !GameMidlet.debugMode)
							&& unit.amount != 0) {
						World.showText(
							message,
							target.posX,
							target.posY + target.spriteOffsetY - target.height,
							(byte) type);
					}
				}
			}
		}
	}

	/**
	 * Kinds that drive themselves: update runs them with or without a target, and they skip the
	 * off-screen check at the end of the constructor.
	 */
	public static boolean isSelfState(int state) {
		int i = state;
		if (i == 35 || i == 119 || i == 120 || i == 121 || i == 125 || i == 123 || i == 122 || i == 127
				|| i == 128 || i == 129 || i == 133 || i == 135 || i == 139 || i == 138 || i == 142)
			return true;
		else
			return false;
	}

	/**
	 * Exactly the four kinds whose setup sets resetPending (119, 127, 128, 135), so they keep
	 * running until a first onReset call.
	 */
	public static boolean isTimedState(int state) {
		int i = state;
		if (i == 119 || i == 127 || i == 128 || i == 135)
			return true;
		else
			return false;
	}

	/**
	 * A pure lookup over a fixed set of kinds; it reads and changes no state.
	 */
	public static boolean isRangedState(int state) {
		int i = state;
		if (i == 24 || i == 34 || i == 25 || i == 26 || i == 51 || i == 45 || i == 102
				|| i == 103 || i == 94 || i == 27 || i == 115 || i == 116 || i == 47 || i == 118
				|| i == 131 || i == 136 || i == 137 || i == 139 || i == 141)
			return true;
		else
			return false;
	}

	/**
	 * Melee kinds: onReset and releaseTargets use this to act on every Hit instead of only the
	 * current target.
	 */
	public static boolean isMeleeState(int state) {
		int i = state;
		if (i == 4 || i == 11 || i == 7 || i == 8 || i == 15 || i == 18 || i == 13
				|| i == 54 || i == 55 || i == 57 || i == 56 || i == 65 || i == 64
				|| i == 19 || i == 67 || i == 21 || i == 70 || i == 72 || i == 14 || i == 75 || i == 76
				|| i == 77 || i == 78 || i == 79 || i == 80 || i == 85 || i == 86 || i == 93 || i == 87 || i == 88
				|| i == 91 || i == 92)
			return true;
		else
			return false;
	}

	/**
	 * A pure lookup over a fixed set of kinds; it reads and changes no state.
	 */
	public static boolean isStationaryState(int state) {
		int i = state;
		if (i == 0 || i == 2 || i == 11 || i == 62 || i == 63
				|| i == 83 || i == 84 || i == 85 || i == 86 || i == 93
				|| i == 87 || i == 88)
			return true;
		else
			return false;
	}

	/**
	 * Returns -10 for the listed kinds and 0 for every other code; the early return for 17, 81 and
	 * 82 gives the same 0.
	 */
	public static int knockbackFor(int code) {
		int delay = 0;
		if (code == 0 || code == 11 || code == 2 || code == 62 || code == 63 || code == 83
				|| code == 84 || code == 85 || code == 86 || code == 93 || code == 87 || code == 88) {
			delay = -10;
		} else if (code == 17 || code == 81 || code == 82) {
			return 0;
		}

		return delay;
	}

	/**
	 * Hits every Hit that has a positive amount, is not done and has a live actor, marking each
	 * with a particle at its middle unless the particle id is -1.
	 */
	private void strikeAll(short particle) {
		if (this.units != null) {
			for (int i = 0; i < this.units.size(); i++) {
				Hit unit = (Hit) this.units.get(i);
				Actor actor;
				if (unit.amount > 0 && !unit.done && (actor = Actor.findActor(unit.kind, unit.ref)) != null) {
					if (particle != -1) {
						World.addParticle(particle, actor.posX, actor.posY + actor.spriteOffsetY - actor.height / 2, 0, 0);
					}
					this.hitTarget(unit);
				}
			}
		}
	}

	/**
	 * Throws each live actor upward once: the launched flag guards against a second kick, and the
	 * random jump speed of 25 to 35 is also applied to posY at once.
	 */
	private void launchTargets() {
		if (this.units != null) {
			for (int i = 0; i < this.units.size(); i++) {
				Hit unit = (Hit) this.units.get(i);
				Actor actor = Actor.findActor(unit.kind, unit.ref);
				if (actor != null && !actor.launched) {
					actor.jumpVelocity = -MathUtil.randomRange(25, 35);
					actor.posY += actor.jumpVelocity;
					actor.launched = true;
				}
			}
		}
	}

	/**
	 * Stores both endpoints. needsReset marks the first update, and triggered is cleared so the
	 * effect waits for it.
	 */
	private void initRain(int posX, int posY, int targetX, int targetY) {
		this.posX = posX;
		this.posY = posY;
		this.targetX = targetX;
		this.targetY = targetY;
		this.pathFrame = 0;
		this.lastTargetX = this.facingLeft == 2 ? -1 : 1;
		this.needsReset = true;
		this.triggered = false;
	}

	/**
	 * The first update shakes the map for 30 ticks and drops a particle at the far endpoint. Once
	 * triggered, the effect ends: at once for a fallback, and for a full effect when it has a Hit
	 * list.
	 */
	private void updateRain() {
		if (this.needsReset) {
			Game.map.shakeTicks = 30;
			World.addParticle(115, this.targetX, this.targetY, 0, 0);
			this.needsReset = false;
		}
		if (this.triggered) {
			if (this.isActive) {
				this.onReset();
				return;
			}
			if (this.units != null) {
				this.onReset();
			}
		}
	}

	/**
	 * Raises a decorative monster from 10 pixels below the effect. resetPending keeps it alive
	 * until the first onReset, and the initial three-second deadline is replaced while the reset
	 * is pending.
	 */
	private void startFrame() {
		this.resetPending = true;
		this.mode = 1;
		this.bodySprite = new Sprite(Resources.loadImage("/mon/mon_9.png"), 30, 20);
		this.frameIndices = new byte[]{0, 0, 1, 1};
		this.expireTime = Game.currentTime + 3000L;
		this.offsetY2 = 10;
		this.phantom = new Monster((short) 9, 0, (byte) 0, (byte) 6, "", this.posX, this.posY + this.offsetY2, 10, 10,
				(short) 5, (short) 1, (byte) -1);
		((Actor) this.phantom).layer = 1;
		this.headOffsetX = 0;
		this.ownsActor = true;
		this.phantom.decoration = true;
		World.addParticle(29, this.posX, this.posY, 0, 0);
	}

	private void updateFrame() {
		// While the reset is pending, the phantom rises 2 pixels a tick without passing posY and
		// then updates normally, and the deadline is kept 500 ms ahead.
		if (this.resetPending) {
			if (this.phantom != null) {
				// rise out of the ground, then act normally
				if (this.phantom.posY > this.posY) {
					this.phantom.posY -= 2;
					if (this.phantom.posY < this.posY) {
						this.phantom.posY = this.posY;
					}
				} else {
					this.phantom.update();
				}
			}
			this.expireTime = Game.currentTime + 500L;
			return;
		}
		// After the reset is consumed, the phantom shakes while more than 300 ms remain, flashes
		// for the rest, then a particle appears and the effect ends. If cleared at time T with the
		// deadline at T + 500, it shakes until T + 200 and flashes until T + 500.
		if (Game.currentTime - this.expireTime < -300L) {
			this.posX += this.tick % 2 == 0 ? 2 : -2;
			if (this.phantom != null) {
				this.phantom.posX = this.posX;
				this.phantom.flinch(3);
				this.phantom.flashState = 2;
			}
		} else if (Game.currentTime - this.expireTime < 0L) {
			if (this.phantom != null) {
				this.phantom.flinch(2);
				this.phantom.flashState = 2;
			}
		} else {
			World.addParticle(118, this.posX, this.posY - 10, 0, 0);
			this.onReset();
		}
	}

	/**
	 * While the phantom is still below its resting row, a 40 by 30 rectangle just above posY is
	 * filled and the HUD is drawn again over it. Once the deadline has passed, the phantom blinks
	 * on alternate ticks.
	 */
	private void drawFrameStep(Graphics2 graphics) {
		if (this.phantom != null) {
			if (this.phantom.posY > this.posY) {
				graphics.fillRect(this.posX - 20, this.posY - 30, 40, 30);
			}
			if (Game.currentTime - this.expireTime <= 0L) {
				this.phantom.draw(graphics);
			} else if (this.tick % 2 == 0) {
				this.phantom.draw(graphics);
			}
			if (this.phantom.posY > this.posY) {
				Game.drawHud(graphics);
			}
		}
	}

	/**
	 * Lays a row of blades across pauseTicks, centred on the effect, in a fresh node list. step is
	 * the sprite width less 7: with width 27 and pauseTicks 100, step is 20 and count is 100 / 20
	 * = 5, and because 5 % 20 is not 0 a sixth blade is added. The first five sit at posX - 50 + i
	 * × 20 and the last at posX + 50.
	 */
	private void startBlades() {
		this.bodySprite = new Sprite(149);
		this.maxSteps = 60;
		this.frameIndices = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4};
		this.pathNodes = new ObjectList();
		int step = this.bodySprite.width - 7;
		int count;
		if ((count = this.pauseTicks / step) % step != 0) {
			count++;
		}
		for (int i = 0; i < count; i++) {
			Bubble blade = new Bubble();
			// Each blade waits a random 10 to 20 ticks before rising.
			blade.pause = MathUtil.randomRange(10, 20);
			if (i != count - 1) {
				blade.x = this.posX - this.pauseTicks / 2 + i * step;
			} else {
				blade.x = this.posX + this.pauseTicks / 2;
			}
			blade.y = this.posY;
			blade.age = 0;
			// life outlasts the 17-entry frame table by 12 ticks, so the last frame is held, with
			// jitter, for that time.
			blade.life = this.frameIndices.length + 12;
			this.pathNodes.add(blade);
		}
	}

	/**
	 * Until triggered, tick is held at 0 and the map shakes every tenth frame. Once triggered,
	 * units are struck every tick after the fifth, blades rise after their pause, and the effect
	 * ends when no blades remain or after 60 ticks.
	 */
	private void updateBlades() {
		if (!this.triggered) {
			this.tick = 0;
			if (Game.frameCounter % 10 == 0) {
				Game.map.shakeTicks = 110;
				World.addParticle(29, this.posX + MathUtil.randomSigned(30), this.posY, 0, 0);
			}
		} else {
			if (this.tick > 5) {
				this.strikeAll((short) -1);
			}
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble blade = (Bubble) this.pathNodes.get(i);
				if (this.tick > blade.pause) {
					if (blade.age == 0) {
						World.addParticle(29, blade.x, blade.y, 0, 0);
					}
					blade.step();
					if (blade.age > blade.life) {
						this.pathNodes.remove(blade);
					}
					if (this.pathNodes.size() <= 0 || this.tick > this.maxSteps) {
						this.onReset();
					}
				}
			}
		}
	}

	private void drawBlades(Graphics2 graphics) {
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble blade = (Bubble) this.pathNodes.get(i);
			if (this.tick > blade.pause) {
				// Past the end of the table, the last frame is shown with a 1-pixel shake on
				// alternate frames.
				if (blade.age > this.frameIndices.length - 1) {
					this.bodySprite.drawAlt(this.frameIndices[this.frameIndices.length - 1],
							blade.x + (Game.frameCounter % 2 == 0 ? 0 : 1), blade.y, 0, 33, graphics);
				} else {
					this.bodySprite.drawAlt(this.frameIndices[blade.age], blade.x, blade.y, 0, 33, graphics);
				}
			}
		}
	}

	/**
	 * Places a two-ended beam 35 pixels in front of the caster, facing the caster's side.
	 * pathFrame is the link spacing (sprite width less 5), and each end's edgeX is the map edge in
	 * the facing direction.
	 */
	private void startRing() {
		this.needsReset = false;
		this.frameStep = 3;
		this.splitCount = 4;
		this.bodySprite = new Sprite(71);
		this.headSprite = new Sprite(70);
		this.facingRight = this.homeNode.side;
		this.posX = this.homeNode.posX + 35;
		if (this.facingRight == 2) {
			this.posX = this.homeNode.posX - 35;
		}
		this.posY = this.homeNode.posY - this.homeNode.height / 2 + 2;
		this.pathFrame = this.bodySprite.width - 5;
		for (int i = 0; i < 2; i++) {
			Bubble end = new Bubble();
			if (this.facingRight == 0) {
				end.x = this.posX + i * this.pathFrame;
				end.edgeX = Game.map.pixelWidth;
			} else {
				end.x = this.posX - this.bodySprite.width - i * this.pathFrame;
				end.edgeX = 0;
			}
			end.y = this.posY - this.bodySprite.height / 2 - 2;
			end.sprite = this.bodySprite;
			this.pathNodes.add(end);
		}
	}

	/**
	 * Until triggered, both ends age, and every third tick the second end moves halfway to its
	 * edge: from x 130 toward an edge at 400 it jumps to 265, then to 332. Triggering ends the
	 * effect.
	 */
	private void updateRing() {
		if (!this.triggered) {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble end = (Bubble) this.pathNodes.get(i);
				end.step();
				if (i != 0 && end.age % 3 == 0) {
					end.x = (end.edgeX + end.x) / 2;
				}
			}
			return;
		}
		this.onReset();
	}

	/**
	 * Fills the gap between the ends with ceil(gap / spacing) links: a 100-pixel gap with spacing
	 * 30 gives 4 links, the last placed half a spacing before the second end. This needs both
	 * ends, which startRing always creates.
	 */
	private void drawRing(Graphics2 graphics) {
		this.headSprite.draw(this.tick % 6 > 2 ? 2 : 1, this.posX, this.posY, 0, 3, graphics);
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble end = (Bubble) this.pathNodes.get(i);
			end.sprite.draw(this.tick / this.frameStep % end.sprite.frameCount, end.x, end.y, this.facingRight, 0, graphics);
		}
		Bubble first = (Bubble) this.pathNodes.get(0);
		Bubble second = (Bubble) this.pathNodes.get(1);
		// fill the gap between both ends with links
		int count = MathUtil.absOf(first.x - second.x) / this.pathFrame
				+ (MathUtil.absOf(first.x - second.x) % this.pathFrame == 0 ? 0 : 1);
		for (int k = 0; k < count; k++) {
			int linkX = first.x + this.pathFrame / 2 + k * this.pathFrame;
			if (k == count - 1) {
				linkX = second.x - this.pathFrame / 2;
			}
			// Facing left, links are placed leftward from the first end, with the last one a full
			// spacing right of the second end.
			if (this.facingRight == 2) {
				linkX = first.x - this.pathFrame - k * this.pathFrame;
				if (k == count - 1) {
					linkX = second.x + this.pathFrame;
				}
			}
			this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount, linkX, second.y, this.facingRight, 0, graphics);
		}
	}

	/**
	 * Appears at a random tick from 1 to 20 and lasts 5 to 10 ticks more.
	 */
	private void startPhantom() {
		this.bodySprite = new Sprite(121);
		this.startStep = MathUtil.randomRange(1, 20);
		this.maxSteps = MathUtil.randomRange(5, 10) + this.startStep;
		this.frameStep = 3;
	}

	/**
	 * At startStep it shows a particle, then launches and strikes all Hit actors. Once triggered,
	 * pathFrame counts updates up to maxSteps; with no node index, the effect ends after 10 ticks.
	 */
	private void updatePhantom() {
		if (this.tick == this.startStep) {
			World.addParticle(29, this.posX, this.posY, 0, this.facingRight);
			this.launchTargets();
			this.strikeAll((short) -1);
		}
		if (this.triggered) {
			this.pathFrame++;
			if (this.pathFrame > this.maxSteps) {
				this.onReset();
			}
		}
		if (this.lastNodeIndex == -1 && this.tick > 10) {
			this.onReset();
		}
	}

	/**
	 * Visible only from startStep on.
	 */
	private void renderPhantom2(Graphics2 graphics) {
		if (this.tick >= this.startStep) {
			this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount, this.posX, this.posY, this.facingRight, 33, graphics);
		}
	}

	/**
	 * Lays segments one sprite width apart from the caster toward the effect: a 100-pixel gap with
	 * width 25 gives 4. Only the first segment moves at the start.
	 */
	private void startCurve() {
		this.bodySprite = new Sprite(121);
		this.maxSteps = 40;
		this.frameStep = 2;
		int width = this.bodySprite.width;
		int count = MathUtil.absOf(this.posX - this.homeNode.posX) / width;
		for (int i = 0; i < count; i++) {
			Bubble pt = new Bubble();
			pt.y = this.posY;
			pt.x = this.homeNode.posX + i * width;
			if (this.homeNode.side == 2) {
				pt.x = this.homeNode.posX - i * width;
			}
			pt.life = 10;
			pt.moving = false;
			if (i == 0) {
				pt.moving = true;
			}
			this.pathNodes.add(pt);
		}
	}

	/**
	 * Each segment starts once the caster's x passes it, shows a particle at age 2 and is removed
	 * after its life of 10. The effect ends, launching and striking, when the caster is within 5
	 * pixels, the effect has been triggered and no segments remain; a missing or dead caster ends
	 * it at once.
	 */
	private void updateCurve() {
		if (this.homeNode != null && this.homeNode.isAlive()) {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				// start each segment once the caster has passed it
				if (this.homeNode.side == 2) {
					if (pt.x > this.homeNode.posX) {
						pt.moving = true;
					}
				} else if (pt.x < this.homeNode.posX) {
					pt.moving = true;
				}
				if (pt.moving) {
					pt.step();
					if (pt.age == 2) {
						World.addParticle(29, pt.x, pt.y, 0, this.facingRight);
					}
				}
				if (pt.age > pt.life) {
					this.pathNodes.remove(pt);
				}
			}
			if (MathUtil.absOf(this.posX - this.homeNode.posX) > 5 || !this.triggered || this.pathNodes.size() > 0) {
				return;
			}
		}
		this.launchTargets();
		this.strikeAll((short) -1);
		this.onReset();
	}

	/**
	 * Segments show from age 2.
	 */
	private void drawCurve(Graphics2 graphics) {
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble pt = (Bubble) this.pathNodes.get(i);
			if (pt.age > 1) {
				this.bodySprite.draw(pt.age / this.frameStep % this.bodySprite.frameCount, pt.x, pt.y, this.facingRight, 33, graphics);
			}
		}
	}

	/**
	 * Appears at a random tick from 1 to 10 and counts 3 to 7 more once triggered.
	 */
	private void startChainLinks() {
		this.bodySprite = new Sprite(191);
		this.headSprite = new Sprite(192);
		this.startStep = MathUtil.randomRange(1, 10);
		this.maxSteps = MathUtil.randomRange(3, 7) + this.startStep;
	}

	/**
	 * After triggering, counts up to maxSteps; a 100-tick limit ends the effect regardless.
	 */
	private void updateChainLinks() {
		if (this.triggered) {
			this.pathFrame++;
			if (this.pathFrame > this.maxSteps) {
				this.onReset();
			}
		}
		if (this.tick > 100) {
			this.onReset();
		}
	}

	private void drawChainLinks(Graphics2 graphics) {
		if (this.tick >= this.startStep) {
			this.drawSprite2(graphics, this.bodySprite, this.posX, this.posY, this.headSprite);
		}
	}

	/**
	 * The particle faces side 0 when the effect is right of the target and side 2 otherwise; the
	 * effect lasts 2 ticks.
	 */
	private void startSpiral() {
		this.maxSteps = 2;
		int side;
		if (this.posX > this.currentTarget.posX) {
			side = 0;
		} else {
			side = 2;
		}
		World.addParticle(151, this.homeNode.posX, this.homeNode.posY, 0, side);
	}

	/**
	 * After 2 ticks, a particle appears at the target's middle and the effect ends.
	 */
	private void updateSpiral() {
		if (this.tick > this.maxSteps) {
			World.addParticle(150, this.currentTarget.posX, this.currentTarget.posY
					+ ((Actor) this.currentTarget).spriteOffsetY - this.currentTarget.height / 2, 0, this.facingRight);
			this.onReset();
		}
	}

	/**
	 * Builds a row of tiles centred on the effect, with count = ceil(pauseTicks / width) and at
	 * least 1. With pauseTicks 70 and width 32, count is 3, at posX - 32, posX and posX + 32. Each
	 * tile starts at a random age below 14 and shows after a pause of 15 to 20.
	 */
	private void initRing() {
		this.resetPending = true;
		this.bodySprite = new Sprite(143);
		this.frameStep = 3;
		int count = this.pauseTicks / this.bodySprite.width;
		if (this.pauseTicks % this.bodySprite.width != 0) {
			count++;
		}
		if (count <= 0) {
			count = 1;
		}
		for (int i = 0; i < count; i++) {
			Bubble pt = new Bubble();
			pt.x = this.posX - (count - 1) * this.bodySprite.width / 2 + i * this.bodySprite.width;
			pt.y = this.posY + 5;
			pt.age = MathUtil.randomBelow(14);
			pt.pause = MathUtil.randomRange(15, 20);
			this.pathNodes.add(pt);
		}
	}

	/**
	 * Runs while resetPending is set. The first onReset clears it and restarts tick, and the next
	 * update then ends the effect. Shown tiles animate, each with a 3-in-10 chance per tick of
	 * shedding a particle.
	 */
	private void updateRingB() {
		if (!this.resetPending) {
			this.onReset();
			return;
		}
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble pt = (Bubble) this.pathNodes.get(i);
			pt.age++;
			if (pt.age > pt.pause) {
				pt.animate();
				if (MathUtil.randomBelow(10) < 3) {
					World.addParticle(152, pt.x + MathUtil.randomSigned(10), pt.y - 10 + MathUtil.randomSigned(10), 0, this.facingLeft);
				}
			}
		}
	}

	private void drawRingB(Graphics2 graphics) {
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble pt = (Bubble) this.pathNodes.get(i);
			if (pt.age > pt.pause) {
				this.bodySprite.draw(pt.age / this.frameStep % this.bodySprite.frameCount, pt.x, pt.y, this.facingRight, 33, graphics);
			}
		}
	}

	/**
	 * Strikes come from a pivot at the caster's x, 90 pixels below its top, toward a point within
	 * 10 pixels of the spawn x; originX keeps that spawn x for later strikes.
	 */
	private void initWhip() {
		this.resetPending = true;
		this.bodySprite = new Sprite(113);
		this.headSprite = new Sprite(73);
		this.pathFrame = 118;
		this.maxSteps = 60;
		this.speedScale = MathUtil.randomRange(10, 15);
		this.originX = this.posX;
		this.targetX = this.posX + MathUtil.randomSigned(10);
		this.targetY = this.posY;
		this.pivotX = this.posX = this.homeNode.posX;
		this.pivotY = this.posY = this.homeNode.posY - this.homeNode.height + 90;
		this.setSpeedTowards(this.speedScale, (Actor) null);
		this.currentFrame = 0;
		this.startStep = 5;
		this.frameStep = 4;
	}

	/**
	 * When the strike is within speedScale of its target on both axes, an impact particle shows.
	 * If the reset is still pending, the strike restarts from the pivot with a new random delay of
	 * 0 to 4, a speed of 10 to 15 and a target near originX; otherwise the effect ends.
	 */
	private void updateWhip() {
		this.moveTo(this.targetX, this.targetY, this.startStep, -1);
		if (MathUtil.absOf(this.posX - this.targetX) < MathUtil.absOf(this.speedScale)
				&& MathUtil.absOf(this.posY - this.targetY) < MathUtil.absOf(this.speedScale)) {
			World.addParticle(this.pathFrame, this.targetX, this.targetY, 0, 0);
			if (!this.resetPending) {
				this.onReset();
				return;
			}
			// strike again from the starting point
			this.tick = 0;
			this.startStep = MathUtil.randomBelow(5);
			this.speedScale = MathUtil.randomRange(10, 15);
			this.posX = this.pivotX;
			this.posY = this.pivotY;
			this.targetX = this.originX + MathUtil.randomSigned(10);
			this.setSpeedTowards(this.speedScale, (Actor) null);
		}
	}

	private void drawWhip(Graphics2 graphics) {
		this.drawSprite(graphics, this.bodySprite, this.currentFrame, this.posX, this.posY);
	}

	/**
	 * Drops 1 to 4 projectiles from 10 to 40 pixels above the view top onto a spot up to 9 pixels
	 * right of the effect. Frame-0 drops are faster (12 to 14 against 9 to 11), and the map shakes
	 * for 130 ticks.
	 */
	private void initVolley() {
		this.maxSteps = 60;
		this.bodySprite = new Sprite(196);
		int count = MathUtil.randomRange(1, 4);
		for (int i = 0; i < count; i++) {
			Bubble pt = new Bubble();
			int spread = MathUtil.randomBelow(10);
			pt.x = this.posX + spread;
			pt.y = Camera.view.y - MathUtil.randomRange(10, 40);
			pt.frame = MathUtil.randomRange(0, 3);
			pt.maxSpeed = MathUtil.randomRange(9, 11);
			if (pt.frame == 0) {
				pt.maxSpeed = MathUtil.randomRange(12, 14);
			}
			pt.targetX = this.posX + spread;
			pt.targetY = this.posY;
			this.aimEntityAt(pt.maxSpeed, null, false, pt);
			pt.life = this.maxSteps;
			this.pathNodes.add(pt);
		}
		Game.map.shakeTicks = 130;
	}

	private void updateVolley() {
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble pt = (Bubble) this.pathNodes.get(i);
			boolean airborne = true;
			if (pt != null) {
				// Near its target (within 20 pixels) with isPassable true at the next step, a drop
				// snaps to the tile grid and lands. Otherwise it steps and lands once within one
				// step of the target or past its life. The effect ends when no drops remain or
				// after maxSteps.
				if (MathUtil.absOf(pt.x - pt.targetX) < 20 && MathUtil.absOf(pt.y - pt.targetY) < 20
						&& Game.map.isPassable(pt.x + pt.dx, pt.y + pt.dy)) {
					pt.y = (pt.y + pt.dy) / GameMap.tileSize * GameMap.tileSize;
					pt.dy = 0;
					pt.age = pt.life;
					airborne = false;
					int particle = 133;
					if (pt.frame == 0) {
						particle = 134;
					}
					int landY = pt.y;
					World.addParticle(particle, pt.x, landY, 0, 0);
					this.pathNodes.remove(pt);
					i--;
					continue;
				}
				pt.step();
				if (MathUtil.absOf(pt.x - pt.targetX) < MathUtil.absOf(pt.maxSpeed)
						&& MathUtil.absOf(pt.y - pt.targetY) < MathUtil.absOf(pt.maxSpeed) || pt.age > pt.life) {
					int particle = 133;
					if (pt.frame == 0) {
						particle = 134;
					}
					int impactY = airborne ? pt.targetY : pt.y;
					World.addParticle(particle, pt.x, impactY, 0, 0);
					this.pathNodes.remove(pt);
					i--;
				}
			}
		}
		if (this.pathNodes.size() == 0 || this.tick > this.maxSteps) {
			this.onReset();
		}
	}

	private void drawVolley(Graphics2 graphics) {
		if (this.tick < this.maxSteps) {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble pt = (Bubble) this.pathNodes.get(i);
				// The shift applies after the modulo, so the frame alternates between pt.frame and
				// pt.frame + 4 every two ages.
				this.bodySprite.drawAlt(pt.frame + (pt.age / 2 % 2 << 2), pt.x, pt.y, pt.facing, 3, graphics);
			}
		}
	}

	/**
	 * No resources are loaded ahead here.
	 */
	public static void preload() {}

	/**
	 * Sends ceil(pauseTicks / width) links flying to evenly spaced slots across the span. They
	 * start 35 pixels ahead of the caster's top, or 30 pixels above the effect when there is no
	 * caster.
	 */
	private void initChain() {
		this.resetPending = true;
		this.headSprite = new Sprite(184);
		this.bodySprite = new Sprite(215);
		this.frameStep = 3;
		int count = this.pauseTicks / this.bodySprite.width;
		if (this.pauseTicks % this.bodySprite.width != 0) {
			count++;
		}
		int dir = 0;
		int startX = this.posX;
		int startY = this.posY - 30;
		if (this.homeNode != null) {
			dir = this.homeNode.side == 0 ? 1 : -1;
			startX = this.homeNode.posX;
			startY = this.homeNode.posY - this.homeNode.height;
		}
		for (int i = 0; i < count; i++) {
			Bubble pt = new Bubble();
			pt.x = startX + dir * 35;
			pt.y = startY;
			pt.targetX = this.posX - this.pauseTicks / 2 + i * this.bodySprite.width;
			pt.targetY = this.posY + 5;
			pt.moving = false;
			pt.maxSpeed = 15;
			int dx = pt.targetX - pt.x;
			int dy = pt.targetY - pt.y;
			if (pt.x > pt.targetX) {
				pt.facing = 2;
			} else {
				pt.facing = 0;
			}
			int steps;
			// The per-step move divides the distance into pieces of about maxSpeed: if
			// Actor.length gave 105 for dx 100 and dy 30, steps would be 7, stepX 14 and stepY 4.
			// The clamps below keep a step from exceeding the whole distance.
			if ((steps = Actor.length(dx, dy) / pt.maxSpeed) == 0) {
				steps = 1;
			}
			int stepX = dx / steps;
			int stepY = dy / steps;
			if (stepX == 0 && dx < steps) {
				stepX = dx < 0 ? -1 : 1;
			}
			if (stepY == 0 && dy < steps) {
				stepY = dy < 0 ? -1 : 1;
			}
			if (MathUtil.absOf(stepX) > MathUtil.absOf(dx)) {
				stepX = dx;
			}
			if (MathUtil.absOf(stepY) > MathUtil.absOf(dy)) {
				stepY = dy;
			}
			pt.dx = stepX;
			pt.dy = stepY;
			this.pathNodes.add(pt);
		}
	}

	/**
	 * Here moving false means still in flight. On arrival, moving turns true and age restarts, and
	 * settled counts the arrived links; each arrived link switches to frame 1 after 2 ticks and
	 * may shed particles. The effect ends once all links have settled and the pending reset has
	 * been consumed.
	 */
	private void updateChain() {
		int settled = 0;
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble pt = (Bubble) this.pathNodes.get(i);
			pt.age++;
			if (!pt.moving) {
				pt.stepTowards(pt.targetX, pt.targetY);
				if (pt.x == pt.targetX && pt.y == pt.targetY) {
					pt.moving = true;
					pt.age = 0;
					pt.frame = 0;
				}
			} else {
				settled++;
				if (pt.age > 2) {
					pt.frame = 1;
					if (MathUtil.randomBelow(10) < 3) {
						World.addParticle(206, pt.x + MathUtil.randomSigned(10), pt.y - 10 + MathUtil.randomSigned(10), 1, this.facingLeft);
					}
				}
			}
		}
		if (!this.resetPending && settled == this.pathNodes.size()) {
			this.onReset();
		}
	}

	/**
	 * In-flight links use the head sprite and settled links the body sprite.
	 */
	private void drawChain(Graphics2 graphics) {
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble pt = (Bubble) this.pathNodes.get(i);
			if (!pt.moving) {
				this.headSprite.draw(pt.age / this.frameStep % this.headSprite.frameCount, pt.x, pt.y, this.facingRight, 33, graphics);
			} else {
				this.bodySprite.draw(pt.frame, pt.x, pt.y, this.facingRight, 33, graphics);
			}
		}
	}

	/**
	 * Same layout as startRing, but 90 pixels out with different sprites.
	 */
	private void initBarrier() {
		this.needsReset = false;
		this.frameStep = 3;
		this.splitCount = 4;
		this.bodySprite = new Sprite(216);
		this.headSprite = new Sprite(123);
		this.facingRight = this.homeNode.side;
		this.posX = this.homeNode.posX + 90;
		if (this.facingRight == 2) {
			this.posX = this.homeNode.posX - 90;
		}
		this.posY = this.homeNode.posY - this.homeNode.height / 2 + 3;
		this.pathFrame = this.bodySprite.width - 5;
		for (int i = 0; i < 2; i++) {
			Bubble end = new Bubble();
			if (this.facingRight == 0) {
				end.x = this.posX + i * this.pathFrame;
				end.edgeX = Game.map.pixelWidth;
			} else {
				end.x = this.posX - this.bodySprite.width - i * this.pathFrame;
				end.edgeX = 0;
			}
			end.y = this.posY - this.bodySprite.height / 2 - 2;
			end.sprite = this.bodySprite;
			this.pathNodes.add(end);
		}
	}

	/**
	 * Behaves as updateRing does: the second end creeps toward its edge until the effect is
	 * triggered, and triggering ends it.
	 */
	private void updateBarrier() {
		if (!this.triggered) {
			for (int i = 0; i < this.pathNodes.size(); i++) {
				Bubble end = (Bubble) this.pathNodes.get(i);
				end.step();
				if (i != 0 && end.age % 3 == 0) {
					end.x = (end.edgeX + end.x) / 2;
				}
			}
			return;
		}
		this.onReset();
	}

	private void drawBarrier2(Graphics2 graphics) {
		this.headSprite.draw(this.tick % 6 > 2 ? 2 : 1, this.posX, this.posY, 0, 3, graphics);
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble end = (Bubble) this.pathNodes.get(i);
			end.sprite.draw(this.tick / this.frameStep % end.sprite.frameCount, end.x, end.y, this.facingRight, 0, graphics);
		}
		Bubble first = (Bubble) this.pathNodes.get(0);
		Bubble second = (Bubble) this.pathNodes.get(1);
		// Link placement matches drawRing: ceil(gap / spacing) links, mirrored when facing left.
		int count = MathUtil.absOf(first.x - second.x) / this.pathFrame
				+ (MathUtil.absOf(first.x - second.x) % this.pathFrame == 0 ? 0 : 1);
		for (int k = 0; k < count; k++) {
			int linkX = first.x + this.pathFrame / 2 + k * this.pathFrame;
			if (k == count - 1) {
				linkX = second.x - this.pathFrame / 2;
			}
			if (this.facingRight == 2) {
				linkX = first.x - this.pathFrame - k * this.pathFrame;
				if (k == count - 1) {
					linkX = second.x + this.pathFrame;
				}
			}
			this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount, linkX, second.y, this.facingRight, 0, graphics);
		}
	}

	/**
	 * Three puffs appear 4, 10 and 19 ticks in. With a caster, they start within 20 pixels of a
	 * point 10 pixels to its facing side and drift 0 to 2 pixels per tick that way; without one,
	 * they sit at the effect and drift ±1.
	 */
	private void initDelay() {
		this.bodySprite = new Sprite(220);
		if (this.homeNode != null) {
			World.addParticle(124, this.homeNode.posX, this.homeNode.posY + ((Actor) this.homeNode).spriteOffsetY
					- this.homeNode.height / 2, 0, 0);
		}
		this.maxSteps = 50;
		this.frameStep = 3;
		for (int i = 0; i < 3; i++) {
			Bubble pt = new Bubble();
			pt.x = this.posX;
			pt.y = this.posY;
			pt.drawOffX = 0;
			pt.edgeX = MathUtil.randomBelow(10) % 2 == 0 ? 1 : -1;
			if (this.homeNode != null) {
				this.offsetX2 = 10;
				if (this.homeNode.side == 0) {
					pt.edgeX = MathUtil.randomRange(0, 2);
				} else {
					pt.edgeX = -MathUtil.randomRange(0, 2);
					this.offsetX2 = -10;
				}
				pt.x = this.homeNode.posX + MathUtil.randomSigned(20) + this.offsetX2;
				pt.y = this.homeNode.posY + this.offsetY2;
			}
			if (i == 0) {
				pt.pause = 4;
			} else if (i == 1) {
				pt.pause = 10;
			} else {
				pt.pause = 19;
			}
			this.pathNodes.add(pt);
		}
	}

	/**
	 * A second particle appears on the caster at tick 10. After its pause, each puff drifts by
	 * edgeX every tick and rises 1 pixel on even ages, and the effect ends after 50 ticks.
	 */
	private void updateDelay() {
		if (this.tick > this.maxSteps) {
			this.onReset();
		}
		if (this.homeNode != null && this.tick == 10) {
			World.addParticle(124, this.homeNode.posX, this.homeNode.posY + ((Actor) this.homeNode).spriteOffsetY
					- this.homeNode.height / 2, 0, 0);
		}
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble pt = (Bubble) this.pathNodes.get(i);
			pt.step();
			if (pt.age > pt.pause) {
				if (pt.age % 2 == 0) {
					pt.y--;
				}
				pt.x += pt.edgeX;
			}
		}
	}

	private void drawDelay(Graphics2 graphics) {
		for (int i = 0; i < this.pathNodes.size(); i++) {
			Bubble pt = (Bubble) this.pathNodes.get(i);
			if (pt.age > pt.pause && this.bodySprite != null) {
				// Puffs show only after their pause.
				this.bodySprite.draw(pt.age / this.frameStep % this.bodySprite.frameCount, pt.x, pt.y, pt.facing, 0, graphics);
			}
		}
	}

	/**
	 * Only the sprite and timing are set; the rest happens in update.
	 */
	private void initSwarm() {
		this.bodySprite = new Sprite(221);
		this.maxSteps = 60;
		this.frameStep = 3;
	}

	/**
	 * Until triggered, the map shakes every tenth frame. tick is never reset here, so after
	 * triggering the effect ends on the first update once tick is past 60.
	 */
	private void updateSwarm() {
		if (!this.triggered) {
			if (Game.frameCounter % 10 == 0) {
				Game.map.shakeTicks = 110;
				World.addParticle(29, this.posX + MathUtil.randomSigned(30), this.posY, 0, 0);
			}
		} else if (this.tick > this.maxSteps) {
			this.onReset();
		}
	}

	/**
	 * Shown only until the effect is triggered.
	 */
	private void drawSwarm(Graphics2 graphics) {
		if (!this.triggered && this.bodySprite != null) {
			this.bodySprite.draw(this.tick / this.frameStep % this.bodySprite.frameCount, this.posX, this.posY + 2, this.facingRight, 33, graphics);
		}
	}

	/**
	 * Fills both static tables. The static initialiser calls it, and it can run again after
	 * clears.
	 */
	public static void cinitclone() {
		// sprite dimension table
		spriteTable = new short[][]{new short[0], {50, 36, 5}, {22, 22, 4}, {14, 14, 4}, {29, 27, 4}, {15, 14, 4}, {26, 26, 4},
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
				{54, 16, 2}, {29, 22, 3}, {11, 11, 4}, {22, 22, 4}, {7, 9, 3}, {60, 17, 4}};
		offsetSlot = 0;
		// Five offset rows; the last is (0, 0).
		offsets = new int[][]{{-10, -15}, {10, -5}, {-10, -5}, {10, -10}, new int[2]};
	}

	/**
	 * Drops the static tables. spawnHitEffects reads offsets, so cinitclone must run again before
	 * any further hit effects.
	 */
	public static void clears() {
		spriteTable = null;
		offsetSlot = 0;
		offsets = null;
	}
}
