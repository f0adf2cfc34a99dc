package game2;

public final class Enemy extends Creature {

	/**
	 * Health of 0 or less creates the enemy already dead. Width and height of -1 are left for the
	 * base class to handle.
	 */
	public Enemy(short typeId, int actorId, byte rarity, byte tier, String displayName, int x, int y, int maxHealth, int health, short moveStep, short flags, byte speed) {
		super(actorId, x, y);
		super.typeId = typeId;
		super.rarity = rarity;
		super.tier = tier;
		super.displayName = displayName;
		super.flags = flags;
		super.moving = false;
		super.frameTable = Flags.framesFor(super.tier);
		super.frameLimits = Flags.tierTable[super.tier];
		this.setFacing(0);
		super.height = -1;
		super.width = -1;
		super.attackDelay = 2;
		super.maxHealth = maxHealth;
		super.health = health;
		this.moveStep = moveStep;
		if (health > 0) {
			super.dead = false;
		} else {
			super.dead = true;
		}
		super.stunned = false;
		super.blocked = false;
		super.rooted = false;
		super.engaged = false;
		super.moveState = -1;
		super.moveSpeed = speed;
	}

	public final void draw(Canvas2 renderer) {
		super.draw(renderer);
	}

	public final void update() {
		super.update();
		if (!super.dead) {
			if (super.targetMob != null) {
				Mob.chase(super.targetMob, this);
			}
			if (!super.engaged) {
				if (super.waypoints.size() <= 0) {
					this.advance(this.moveStep);
					if (!super.paused && !super.frozen) {
						if (!super.flinching) {
							// too far from home: walk back, otherwise wander around it
							if (MathUtils.abs(super.posX - super.homeX) > 30 || MathUtils.abs(super.posY - super.homeY) > 30) {
								this.moveTo(super.homeX, super.homeY, 3, 100, 100, 5);
								((Mob) this).targetX = super.homeX;
								super.targetY = super.homeY;
							} else {
								this.wander(super.homeX, super.homeY, this.moveStep);
							}
						} else if (super.posY != super.goalY) {
							this.moveTo(((Mob) this).goalX, super.goalY, 3, 100, 15, 7);
						} else {
							this.wander(((Mob) this).goalX, super.goalY, 10);
						}
					}
				} else {
					this.followPath();
				}
				this.clampPosition();
				return;
			}
			// For moveState 0 without retreating, the enemy goes back to wanderX/Y when it is
			// within 10 px or when tryMove fails, and then resets its attack.
			if (super.moveState == 0) {
				if (!super.retreating) {
					if (super.frame >= super.frameTable[super.state].length - 1) {
						this.setAnim(1);
						super.attacking = true;
					}
					int dx = super.wanderX - super.posX;
					int dy = super.wanderY - super.posY;
					if (super.attacking && (MathUtils.abs(dx) < 10 && MathUtils.abs(dy) < 10 || !this.tryMove(super.wanderX, super.wanderY, 1, 1, 100, 100, super.attackDelay, 8, false))) {
						super.posX = super.wanderX;
						super.posY = super.wanderY;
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
					if (super.targetMob != null) {
						dx = super.targetMob.posX - super.posX;
						dy = super.targetMob.posY - super.posY;
					}
					// The spot it starts from is saved once, so that it can return there after the
					// strike.
					if (!super.attacking) {
						super.attacking = true;
						super.wanderX = super.posX;
						super.wanderY = super.posY;
					}
					if (super.state != 2) {
						if (super.targetMob != null && (MathUtils.abs(dx) < 10 && MathUtils.abs(dy) < 10 || !this.tryMove(super.targetMob.posX, super.targetMob.posY, super.targetMob.width, super.targetMob.height, 100, 100, super.targetMob.reach + 2, 5, false))) {
							super.velX = 0;
							super.velY = 0;
							this.setAnim(2);
							super.frame = 0;
							return;
						}
					} else if (super.frame > 0) {
						Effects.schedule(super.owner, this, super.pendingPath);
						super.retreating = false;
						super.attacking = false;
						return;
					}
				}
				return;
			}
			if (super.moveState == 1) {
				if (super.retreating) {
					super.velX = 0;
					super.velY = 0;
					if (super.state != 2) {
						this.setAnim(2);
						super.wanderX = super.homeX;
						super.wanderY = super.homeY;
					}
					if (super.frame > 1) {
						Effects.schedule(super.owner, this, super.pendingPath);
						super.retreating = false;
						return;
					}
				} else if (super.frame >= super.frameTable[super.state].length - 1) {
					this.setAnim(0);
					this.resetAttack();
					return;
				}
			}
		}
	}

	public final void onSpecial(AttackSettings attackSettings, ObjectList items) {
		// An attack is started only when the target and the path are both present. The pending
		// attack is then used up and the enemy is set to engaged and retreating.
		if (super.pendingAttack != null && super.pendingAttack.target != null && super.pendingAttack.path != null) {
			super.pendingPath = super.pendingAttack.path;
			this.startPath(super.pendingAttack.start, super.pendingAttack.target);
			super.pendingAttack = null;
			super.engaged = true;
			super.retreating = true;
			super.wanderX = super.posX;
			super.wanderY = super.posY;
		}
	}
}
