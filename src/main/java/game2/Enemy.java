/*
 * Drives one hostile creature each tick. While it is not engaged, it either follows its waypoints
 * or stays near its home point (lastX/lastY). Once onSpecial consumes a pending attack, it runs an
 * attack sequence chosen by threat. Threat 0 walks to the target, plays animation 2, casts, then
 * walks back to the position saved when the attack began; threat 1 casts where it stands. The
 * sequence is spread over many update calls and advances through hasTarget, attacking, state and
 * frameIndex.
 */
package game2;

public final class Enemy extends Creature {

	/**
	 * The creature starts alive only when health is above zero, facing 0, with width and height -1
	 * and threat -1. With threat -1, an engaged enemy takes neither attack branch in update.
	 */
	public Enemy(short typeId, int actorId, byte rarity, byte tier, String displayName, int x, int y, int maxHealth, int health, short moveStep, short flags, byte speed) {
		super(actorId, x, y);
		super.templateId = typeId;
		super.monsterType = rarity;
		super.tier = tier;
		super.displayName = displayName;
		super.attack = flags;
		super.moving = false;
		super.frameSets = Flags.framesFor(super.tier);
		super.heightDivisor = Flags.tierTable[super.tier];
		this.setFacing(0);
		super.height = -1;
		super.width = -1;
		super.attackMode = 2;
		super.maxHp = maxHealth;
		super.hp = health;
		this.moveSpeed = moveStep;
		if (health > 0) {
			super.dead = false;
		} else {
			super.dead = true;
		}
		super.stunned = false;
		super.blocked = false;
		super.rooted = false;
		super.engaged = false;
		super.threat = -1;
		super.group = speed;
	}

	public final void draw(Canvas2 renderer) {
		super.draw(renderer);
	}

	public final void update() {
		super.update();
		if (!super.dead) {
			if (super.attackTarget != null) {
				Mob.setLeader(super.attackTarget, this);
			}
			if (!super.engaged) {
				// Waypoints take priority; the home leash and the patrol run only when the
				// waypoint list is empty.
				if (super.waypoints.size() <= 0) {
					this.stepVertical(this.moveSpeed);
					if (!super.lockFlag && !super.frozen) {
						if (!super.isDead) {
							// too far from home: walk back, otherwise wander around it
							if (MathUtils.abs(super.posX - super.lastX) > 30 || MathUtils.abs(super.posY - super.lastY) > 30) {
								// Example: with home at x=100, posX=135 gives a gap of 35, which
								// is over 30, so it walks back and its target is reset to home; at
								// posX=120 it patrols instead.
								this.moveTowardsPoint(super.lastX, super.lastY, 3, 100, 100, 5);
								((Mob) this).targetX = super.lastX;
								super.targetY = super.lastY;
							} else {
								this.patrolTo(super.lastX, super.lastY, this.moveSpeed);
							}
						} else if (super.posY != super.goalY) {
							this.moveTowardsPoint(((Mob) this).goalX, super.goalY, 3, 100, 15, 7);
						} else {
							this.patrolTo(((Mob) this).goalX, super.goalY, 10);
						}
					}
				} else {
					this.updateWaypoints();
				}
				// The sort key is refreshed only on this non-engaged path; the engaged branches
				// below return without it.
				this.updateSortKey();
				return;
			}
			// For threat 0 without hasTarget, the enemy goes back to savedX/Y when it is
			// within 10 px or when tryMove fails, and then resets its attack.
			if (super.threat == 0) {
				if (!super.hasTarget) {
					// The walk back starts only once the current animation reaches its last frame;
					// this sets attacking, which the test below needs after a cast has cleared it.
					if (super.frameIndex >= super.frameSets[super.state].length - 1) {
						this.setAnim(1);
						super.attacking = true;
					}
					int dx = super.savedX - super.posX;
					int dy = super.savedY - super.posY;
					if (super.attacking && (MathUtils.abs(dx) < 10 && MathUtils.abs(dy) < 10 || !this.tryMove(super.savedX, super.savedY, 1, 1, 100, 100, super.attackMode, 8, false))) {
						super.posX = super.savedX;
						super.posY = super.savedY;
						super.attacking = false;
						this.setAnim(0);
						this.resetAttack();
						return;
					}
				} else {
					super.velX = 0;
					super.velY = 0;
					int dx = 0;
					int dy = 0;
					if (super.attackTarget != null) {
						dx = super.attackTarget.posX - super.posX;
						dy = super.attackTarget.posY - super.posY;
					}
					if (!super.attacking) {
						super.attacking = true;
						// The return point is taken once, on the first engaged tick, because
						// attacking then stays true until the cast.
						super.savedX = super.posX;
						super.savedY = super.posY;
					}
					if (super.state != 2) {
						// The approach stops when within 10 px on both axes or when tryMove fails.
						// Animation 2 then restarts at frame 0, and the cast waits until the frame
						// moves past 0.
						if (super.attackTarget != null && (MathUtils.abs(dx) < 10 && MathUtils.abs(dy) < 10 || !this.tryMove(super.attackTarget.posX, super.attackTarget.posY, super.attackTarget.width, super.attackTarget.height, 100, 100, super.attackTarget.attackMode + 2, 5, false))) {
							super.velX = 0;
							super.velY = 0;
							this.setAnim(2);
							super.frameIndex = 0;
							return;
						}
					} else if (super.frameIndex > 0) {
						Effects.castSkill(super.actionKey, this, super.pendingItems);
						super.hasTarget = false;
						super.attacking = false;
						return;
					}
				}
				return;
			}
			// Threat 1 never moves: it zeroes velocity, saves home as the return point, casts once
			// frameIndex passes 1, then waits for the animation to end before going back to
			// animation 0.
			if (super.threat == 1) {
				if (super.hasTarget) {
					super.velX = 0;
					super.velY = 0;
					if (super.state != 2) {
						this.setAnim(2);
						super.savedX = super.lastX;
						super.savedY = super.lastY;
					}
					if (super.frameIndex > 1) {
						Effects.castSkill(super.actionKey, this, super.pendingItems);
						super.hasTarget = false;
						return;
					}
				} else if (super.frameIndex >= super.frameSets[super.state].length - 1) {
					this.setAnim(0);
					this.resetAttack();
					return;
				}
			}
		}
	}

	public final void onSpecial(AttackSettings attackSettings, ObjectList items) {
		// An attack is started only when the target and the path are both present. The pending
		// attack is then used up and the enemy is set to engaged and hasTarget.
		if (super.pendingAttack != null && super.pendingAttack.result != null && super.pendingAttack.items != null) {
			super.pendingItems = super.pendingAttack.items;
			this.updateThreat(super.pendingAttack.caster, super.pendingAttack.result);
			super.pendingAttack = null;
			super.engaged = true;
			super.hasTarget = true;
			// The current position becomes the return point used by the threat 0 walk back.
			super.savedX = super.posX;
			super.savedY = super.posY;
		}
	}
}
