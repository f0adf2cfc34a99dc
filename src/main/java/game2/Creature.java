package unnamed;

import main.GameCanvasBase;

public class Enemy extends Entity {
	public boolean isReturning;
	public boolean hasTarget;
	public ObjectList pendingItems;
	public Sprite sprite;
	private boolean isInitialized;
	public boolean isDead;
	private boolean isPatrolling;
	private long cooldownEnd;
	private boolean isArmed;
	private Image icon;
	private short iconId;
	private short animTick;
	private SpriteSheet effect;

	static {
		Static.regClass(48);
		cinitclone();
	}

	public final byte getKind() {
		return 2;
	}

	public Enemy(int id, int x, int y) {
		isReturning = false;
		hasTarget = false;
		pendingItems = new ObjectList((byte) 0);
		isInitialized = false;
		isDead = false;
		cooldownEnd = 0L;
		isArmed = false;
		state = 1;
		this.id = id;
		spawnX = x;
		spawnY = y;
		posX = x;
		posY = y;
		homeX = x;
		homeY = y;
		targetX = x;
		targetY = y;
		scale = 1;
		// A random start frame keeps enemies of the same kind from animating in step.
		frameIndex = MathUtil.random(5);
		setMode((byte) -1, (short) -1);
	}

	public static BossData findTemplate(int i) {
		BossData found = null;
		for(int j = 0; j < templates.size(); j++) {
			BossData template = (BossData) templates.get(j);
			if(template.id == i) {
				found = template;
				break;
			}
		}

		return found;
	}

	/**
	 * Returns null when no template has templateId. A maxHp of 0 takes the template's value, and
	 * attack at or below 0 takes the template's attack. Category 2 makes a Boss, moving kinds a
	 * MovingEnemy, and all others a Chaser with speed 10.
	 */
	public static Enemy create(int id, short templateId, int x, int y, int hp, int maxHp, byte group, short attack, byte mode) {
		BossData bossdata = Enemy.findTemplate(templateId);
		if(bossdata == null) {
			return null;
		}
		int totalHp = bossdata.maxHp;
		if(maxHp != 0) {
			totalHp = maxHp;
		}
		if(attack <= 0) {
			attack = bossdata.attack;
		}
		if(bossdata.category == 2) {
			Boss boss = new Boss((short) bossdata.id, id, bossdata.category, bossdata.kind, bossdata.name, x, y, totalHp, hp, attack, group);
			boss.applyMode(mode);
			return boss;
		}
		if(BossData.isMoving(bossdata.kind)) {
			MovingEnemy movingEnemy = new MovingEnemy((short) bossdata.id, id, bossdata.category, bossdata.kind, bossdata.name, x, y, totalHp, hp, attack, group);
			movingEnemy.applyMode(mode);
			return movingEnemy;
		} else {
			Chaser chaser = new Chaser((short) bossdata.id, id, bossdata.category, bossdata.kind, bossdata.name, x, y, totalHp, hp, (short) 10, attack, group);
			chaser.applyMode(mode);
			return chaser;
		}
	}

	public void update() {
		super.update();
		frameIndex++;
		// State 3 plays once and then hands over to nextState.
		if(frameIndex > frames[animState].length - 1 && animState == 3) {
			setAnimState(nextState);
		}
		// Only one queued action starts per tick; it is taken off the queue before onTaskStart
		// runs.
		if(currentAction == null && actionQueue.size() > 0) {
			currentAction = (Attack2) actionQueue.get(0);
			target = currentAction.target;
			prepareAction();
			actionQueue.removeAt(0);
			actionKey = currentAction.key;
			onTaskStart(actionKey, currentAction.items);
		}
		// An inert non-boss is thrown in an arc once, then falls under gravity with dy++ each
		// tick, bouncing at half speed on blocked tiles with a 500 ms pause before it can bounce
		// again.
		if(category != 2 && isInert) {
			setAnimState(4);
			if(!BossData.isFixed(kind)) {
				if(!isInitialized) {
					setMode((byte) -1, (short) -1);
					if(facing == 2) {
						dx = MathUtil.randomBetween(3, 5);
					} else {
						dx = -MathUtil.randomBetween(3, 5);
					}
					dy = -MathUtil.randomBetween(5, 10);
					isInitialized = true;
					isPatrolling = true;
				} else {
					dy++;
					if(isPatrolling) {
						if(GameScreen.collisionMap.isBlockedFrom(posX, posY, (byte) 1) || GameScreen.collisionMap.isBlockedFrom(posX, posY, (byte) 2)) {
							dy = -(dy / 2);
							isPatrolling = false;
							cooldownEnd = GameScreen.lastFrameMillis + 500L;
						}
					} else if(GameScreen.lastFrameMillis - cooldownEnd > 0L) {
						isPatrolling = true;
					}
				}
				// With no map limit, 256 + LEAVE_MAP_Y is used; an enemy falling past the limit
				// stops and is hidden.
				int limitY = GameScreen.collisionMap.mapLimit == 0 ? 256 + GameCanvasBase.LEAVE_MAP_Y : GameScreen.collisionMap.mapLimit + frameHeight;
				if(posY > limitY) {
					dy = 0;
					visible = false;
				}
			}
		}
		if(isArmed && iconId >= 0 && !isInert) {
			// Integer percent, e.g. hp 30 of 80 gives 37, so the icon appears below half health.
			// maxHp 0 would throw.
			int i = hp * 100 / maxHp;
			if(i < 50) {
				if(icon != null) {
					if(GameScreen.frameCounter % 100 == 0) {
						showBubble(" ", icon, 0);
					}
				} else {
					// The icon is loaded on one tick and shown from a later one, every 100 frames.
					icon = Skill.createIcon((byte) 4, iconId).image;
				}
			}
		}
		updateStatus();
		if(isArmed) {
			animTick++;
			if(animTick > 100)
				animTick = 0;
		}
		move(dx, dy);
	}

	public final void resetTarget() {
		threat = -1;
		hasCommand = false;
		hasTarget = false;
	}

	public final void onRest() {
	}

	public final void onDeselect() {
		if(((Entity) effects.owner).animState != 4) {
			effects.scene.reset();
		}
	}

	public final void addTask(Command command, ObjectList vector) {
		if(currentAction != null)
			currentAction.cancel();
		Command command1 = new Command(command.type, command.param);
		actionQueue.add(new Attack2(this, vector, command1));
	}

	public final void handleCommand(int i) {
		if(((Entity) effects.owner).animState == 4) {
			effects.select(null);
			return;
		} else {
			effects.scene.onCommand(i);
		}
	}

	public void onTaskStart(Command command, ObjectList vector) {
	}

	public void draw(Graphics g) {
		super.draw(g);
		if(!visible)
			return;
		BossData bossdata = Enemy.findTemplate(templateId);
		if(bossdata == null) {
			sprite = ImageCache.getMonsterImage((byte) 1, templateId, ImageCache.level1Images);
		} else {
			sprite = ImageCache.getImage((byte) 1, bossdata.spriteName, ImageCache.level1Images);
		}
		int anim;
		// An out-of-range animState draws row 0 from frame 0.
		if((anim = animState) > frames.length - 1) {
			anim = 0;
			frameIndex = 0;
		}
		if(frameIndex > frames[animState].length - 1)
			frameIndex = 0;
		if(sprite.image == null)
			return;
		if(frameWidth != Image.widthOf(sprite.image.data)) {
			frameWidth = Image.widthOf(sprite.image.data);
		}
		// Frame height is the sheet height split into heightDivisor rows.
		if(frameHeight != Image.heightOf(sprite.image.data) / heightDivisor) {
			frameHeight = Image.heightOf(sprite.image.data) / heightDivisor;
		}
		if(effects.isOnScreen(posX, posY, frameWidth, frameHeight) || forceDraw) {
			drawShadow(g, posX, posY);
			int height = frameHeight;
			int anchor = 0x21;
			int offsetY = 0;
			if(hasBadge && badgeMode == 1) {
				height = badgeHeight;
				anchor = 0x11;
				offsetY = badgeOffset;
			}
			g.drawImage(sprite.image, 0, frames[anim][frameIndex] * frameHeight, frameWidth, height, facing == 2 ? 2 : 0, posX + drawOffsetX, posY + drawOffsetY + offsetY + 1, anchor);
			drawLabel(g, scale);
			if(!isGhost && visible && !isInvisible() && !hasBadge && isArmed && effect != null) {
				// The effect is drawn as four quadrants mirrored around the sprite's top, with one
				// step every 3 ticks.
				int k = posX + drawOffsetX - effect.width;
				int l = posY + drawOffsetY - effect.height - frameHeight / 2 + 2;
				effect.drawFrame(animTick / 3 % effect.frameCount, k, l, 0, 0, g);
				effect.drawFrame(animTick / 3 % effect.frameCount, k + effect.width, l, 2, 0, g);
				effect.drawFrame(animTick / 3 % effect.frameCount, k, l + effect.height, 1, 0, g);
				effect.drawFrame(animTick / 3 % effect.frameCount, k + effect.width, l + effect.height, 3, 0, g);
			}
			drawOverlay(g, posX, posY);
		}
		// Labelled kinds keep labelOffsetY added to frameHeight after drawing, so the on-screen
		// test on the next frame uses the taller box.
		if(BossData.hasLabel(kind) && frameHeight != Image.heightOf(sprite.image.data) / heightDivisor + labelOffsetY) {
			frameHeight = Image.heightOf(sprite.image.data) / heightDivisor + labelOffsetY;
		}
	}

	public final void updateThreat(Entity entity, Command command) {
		if(target == null)
			return;
		int i = entity.posX - posX;
		int j = entity.posY - posY;
		// Threat is decided once per target: 1 for chasing or fixed kinds or far targets, 0 for a
		// near target when the command is not busy, with a vertical window of 20, or 200 for
		// moving kinds.
		if(threat == -1) {
			if(BossData.isChasing(kind) || BossData.isFixed(kind)) {
				threat = 1;
				return;
			}
			if(!Utils.isBusy(command.param)) {
				int k = 20;
				if(BossData.isMoving(kind))
					k = 200;
				if(MathUtil.abs(i) < 200 && MathUtil.abs(j) < k) {
					threat = 0;
					return;
				}
			}
			threat = 1;
		}
	}

	public final void onActivate(int i) {
		super.onActivate(i);
		visible = true;
		reset();
	}

	public final void reset() {
		super.reset();
		isDead = false;
		homeX = spawnX;
		homeY = spawnY;
		resetAnim();
	}

	public final void clearTasks() {
		super.clearTasks();
		// Pending items of the current and every queued action are spawned before the queue is
		// cleared, so they are not lost.
		if(currentAction != null && currentAction.items != null && actionKey != null) {
			effects.spawn(actionKey, this, currentAction.items);
		}
		while(actionQueue.size() > 0) {
			currentAction = (Attack2) actionQueue.get(0);
			if(currentAction != null && currentAction.items != null && actionKey != null)
				effects.spawn(actionKey, this, currentAction.items);
			actionQueue.remove(currentAction);
		}

		currentAction = null;
		isInitialized = false;
	}

	public final void setMode(byte mode, short iconNumber) {
		animTick = (short) MathUtil.random(2);
		// Mode -1 strips all decoration. Mode 2 keeps iconId but does not arm. Modes 0 and 1 pick
		// a small or large effect sheet depending on a frame width of 50.
		if(mode == -1) {
			overlaySprite = null;
			isArmed = false;
			iconId = -1;
			icon = null;
			effect = null;
			return;
		}
		if(mode != 2)
			isArmed = true;
		iconId = iconNumber;
		if(mode == 0) {
			// frameWidth is -1 until the first draw, so at construction the small sheet is always
			// chosen.
			if(frameWidth < 50) {
				effect = new SpriteSheet(179);
				return;
			}
			effect = new SpriteSheet(177);
			return;
		}
		if(mode == 1) {
			if(frameWidth < 50) {
				effect = new SpriteSheet(178);
				return;
			}
			effect = new SpriteSheet(176);
		}
	}

	public static void cinitclone() {
		new Defaults();
	}

	public static void clears() {
	}
}
