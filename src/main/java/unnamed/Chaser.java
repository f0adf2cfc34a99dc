/*
 * An enemy that, when idle, walks back toward its spawn column by a per-kind rule, and, while a
 * command is active, plays an attack in one of two styles chosen by threat. onTaskStart copies the
 * current action's items and target, sets hasCommand and hasTarget, and records the position.
 * update then either closes in and strikes (threat 0), spawning the hits at frame 3 and walking
 * back to the recorded spot, or strikes in place (threat 1), and ends the command with
 * resetTarget.
 */
package unnamed;

public final class Chaser extends Enemy {
	private int wanderInterval = 0;

	public Chaser(short templateId, int id, byte category, byte kind, String name, int x, int y,
			int maxHp, int hp, short speed, short attack, byte group) {
		super(id, x, y);
		this.templateId = templateId;
		this.category = category;
		this.kind = kind;
		this.name = name;
		this.attack = attack;
		solid = false;
		frames = BossData.getFrames(this.kind);
		heightDivisor = BossData.divisors[this.kind];
		if(BossData.hasLabel(this.kind)) {
			showLabel = false;
			labelOffsetY = 15;
		} else {
			showLabel = false;
		}
		setDirection(0);
		frameHeight = -1;
		frameWidth = -1;
		size = 2;
		this.maxHp = maxHp;
		this.hp = hp;
		this.speed = speed;
		// With hp of 0 or less the chaser is inert: update returns right after the base update, so
		// it neither moves nor attacks.
		if(hp > 0)
			isInert = false;
		else
			isInert = true;
		isHit = false;
		isFleeing = false;
		isDying = false;
		hasCommand = false;
		threat = -1;
		// Ticks between facing flips while a chasing kind idles, so each chaser gets its own
		// period.
		wanderInterval = MathUtil.randomBetween(50, 150);
		this.group = group;
	}

	public final void draw(Graphics g) {
		super.draw(g);
	}

	public final void update() {
		super.update();
		if(isInert) {
			return;
		}
		if(!BossData.isFixed(kind)) {
			if(target != null) {
				Entity.follow(target, this);
			}
		}
		if(!hasCommand) {
			if(waypoints.size() > 0) {
				resetPath();
			} else if(!isLocked) {
				if(!isStunned) {
					if(BossData.isCharger(kind)) {
						moveToward(spawnX, speed);
						clampToMap(posX, posY, frameWidth, frameHeight);
					} else if(BossData.isChasing(kind)) {
						// A chasing kind steps toward spawn only when 10 or more pixels away and
						// stops when within 2, so from 3 to 9 pixels away dx is left as it was.
						if(MathUtil.abs(posX - spawnX) >= 10) {
							moveToward(spawnX, size);
						} else if(MathUtil.abs(posX - spawnX) <= 2) {
							dx = 0;
						}
						// A flip happens only on frames where frameCounter is a multiple of
						// wanderInterval, e.g. every 100th frame when it is 100.
						if(target == null && !canAggro() && GameScreen.frameCounter % wanderInterval == 0) {
							setDirection(facing != 2 ? 2 : 0);
						}
					} else if(BossData.isFixed(kind)) {
						posX = spawnX;
					} else if(BossData.hasLabel(kind)) {
						moveToward(spawnX, speed);
						clampToMap(posX, posY, frameWidth, frameHeight);
					}
				}
				updateMovement();
				if(animState == 6) {
					endAttack();
				}
			}
		} else if(threat == 0) {
			if(hasTarget) {
				dx = 0;
				dy = 0;
				int i = 0;
				if(target != null) {
					i = target.posX - posX;
				}
				// The first tick of a close-in attack saves the start spot, so the branch below
				// can walk back to it after the hit.
				if(!isReturning) {
					isReturning = true;
					targetX = posX;
					targetY = posY;
				}
				if(animState != 2) {
					if(target != null && (MathUtil.abs(i) < 10 || !isTargetInRange(target.posX, posY, target.frameWidth, target.frameHeight, 100, 100, ((Entity) target).size + 2, 5, true))) {
						dx = 0;
						dy = 0;
						setAnimState(2);
						frameIndex = 0;
					}
				} else if(frameIndex >= 3) {
					effects.spawn(actionKey, this, pendingItems);
					hasTarget = false;
					isReturning = false;
				}
			} else {
				if(frameIndex >= frames[animState].length - 1) {
					setAnimState(1);
					isReturning = true;
				}
				int j = targetX - posX;
				// The return ends when within 10 pixels of the saved spot or when the range check
				// fails; the chaser then snaps exactly onto it.
				if(isReturning && (MathUtil.abs(j) < 10 || !isTargetInRange(targetX, targetY, 1, 1, 100, 100, size, 8, true))) {
					posX = targetX;
					posY = targetY;
					isReturning = false;
					setAnimState(0);
					resetTarget();
				}
			}
		} else if(threat == 1) {
			if(hasTarget) {
				dx = 0;
				dy = 0;
				if(animState != 2) {
					setAnimState(2);
					targetX = posX;
					targetY = posY;
				}
				// In-place attacks release their hits from the third frame on, since frameIndex
				// must exceed 1.
				if(frameIndex > 1) {
					effects.spawn(actionKey, this, pendingItems);
					hasTarget = false;
				}
			} else if(frameIndex >= frames[animState].length - 1) {
				setAnimState(0);
				resetTarget();
			}
		}
		updateFacing();
	}

	public final void onTaskStart(Command command, ObjectList vector) {
		// Nothing changes unless currentAction has both a key and items.
		if(currentAction == null || currentAction.key == null || currentAction.items == null) {
			return;
		}
		frameIndex = 0;
		pendingItems = currentAction.items;
		setTarget(currentAction.target, currentAction.key);
		// Clearing currentAction keeps the same action from being started twice.
		currentAction = null;
		hasCommand = true;
		hasTarget = true;
		targetX = posX;
		targetY = posY;
	}
}
