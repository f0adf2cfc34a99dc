package game2;

import game2.main.Display;

public class Creature extends Mob {
	public boolean isReturning;
	public boolean hasTarget;
	public ObjectList pendingItems;
	public Animation sprite;
	private boolean isInitialized;
	public boolean isDead;
	private boolean isPatrolling;
	private long cooldownEnd;
	private boolean isArmed;
	private Bitmap icon;
	private short iconId;
	private short animTick;
	private Animation effect;

	static {
		Static.regClass(48);
		cinitclone();
	}

	public final byte getKind() {
		return 2;
	}

	public Creature(int id, int x, int y) {
		isReturning = false;
		hasTarget = false;
		pendingItems = new ObjectList((byte) 0);
		isInitialized = false;
		isDead = false;
		cooldownEnd = 0L;
		isArmed = false;
		state = 1;
		this.mobId = id;
		spawnX = x;
		pixelY = y;
		posX = x;
		posY = y;
		homeX = x;
		homeY = y;
		targetX = x;
		targetY = y;
		scale = 1;
		// A random start frame keeps enemies of the same kind from animating in step.
		frameIndex = MathUtils.random(5);
		setMode((byte) -1, (short) -1);
	}

	public static Flags findTemplate(int i) {
		Flags found = null;
		for(int j = 0; j < Flags.templates.size(); j++) {
			Flags template = (Flags) Flags.templates.get(j);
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
	public static Creature create(int id, short templateId, int x, int y, int hp, int maxHp, byte group, short attack, byte mode) {
		Flags bossdata = Creature.findTemplate(templateId);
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
		if(Flags.isFlyer(bossdata.kind)) {
			MovingEnemy movingEnemy = new MovingEnemy((short) bossdata.id, id, bossdata.category, bossdata.kind, bossdata.name, x, y, totalHp, hp, attack, group);
			movingEnemy.applyMode(mode);
			return movingEnemy;
		} else {
			Enemy chaser = new Enemy((short) bossdata.id, id, bossdata.category, bossdata.kind, bossdata.name, x, y, totalHp, hp, (short) 10, attack, group);
			chaser.applyMode(mode);
			return chaser;
		}
	}

	public void update() {
		super.update();
		frameIndex++;
		// State 3 plays once and then hands over to nextState.
		if(frameIndex > frames[animState].length - 1 && animState == 3) {
			setState(nextState);
		}
		// Only one queued action starts per tick; it is taken off the queue before onTaskStart
		// runs.
		if(pendingAttack == null && actionQueue.size() > 0) {
			pendingAttack = (SkillCast) actionQueue.get(0);
			target = pendingAttack.caster;
			prepareAction();
			actionQueue.removeAt(0);
			actionKey = pendingAttack.result;
			onTaskStart(actionKey, pendingAttack.items);
		}
		// An inert non-boss is thrown in an arc once, then falls under gravity with dy++ each
		// tick, bouncing at half speed on blocked tiles with a 500 ms pause before it can bounce
		// again.
		if(mobType != 2 && isInert) {
			setAnim(4);
			if(!Flags.isFixed(kind)) {
				if(!isInitialized) {
					setMode((byte) -1, (short) -1);
					if(facing == 2) {
						dx = MathUtils.randomRange(3, 5);
					} else {
						dx = -MathUtils.randomRange(3, 5);
					}
					dy = -MathUtils.randomRange(5, 10);
					isInitialized = true;
					isPatrolling = true;
				} else {
					dy++;
					if(isPatrolling) {
						if(GameCanvas.collisionMap.isBlockedFrom(posX, posY, (byte) 1) || GameCanvas.collisionMap.isBlockedFrom(posX, posY, (byte) 2)) {
							dy = -(dy / 2);
							isPatrolling = false;
							cooldownEnd = GameCanvas.frameTimeMillis + 500L;
						}
					} else if(GameCanvas.frameTimeMillis - cooldownEnd > 0L) {
						isPatrolling = true;
					}
				}
				// With no map limit, 256 + LEAVE_MAP_Y is used; an enemy falling past the limit
				// stops and is hidden.
				int limitY = GameCanvas.collisionMap.mapLimit == 0 ? 256 + Display.LEAVE_MAP_Y : GameCanvas.collisionMap.mapLimit + frameHeight;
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
					if(GameCanvas.frameCounter % 100 == 0) {
						showBubble(" ", icon, 0);
					}
				} else {
					// The icon is loaded on one tick and shown from a later one, every 100 frames.
					icon = Skill.loadIcon((byte) 4, iconId).bitmap;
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

	public final void resetAttack() {
		threat = -1;
		hasCommand = false;
		hasTarget = false;
	}

	public final void onRest() {
	}

	public final void onDeselect() {
		if(((Mob) effects.owner).animState != 4) {
			effects.scene.reset();
		}
	}

	public final void addTask(AttackSettings command, ObjectList vector) {
		if(pendingAttack != null)
			pendingAttack.cancel();
		AttackSettings command1 = new AttackSettings(command.effectType, command.duration);
		actionQueue.add(new SkillCast(this, vector, command1));
	}

	public final void handleCommand(int i) {
		if(((Mob) effects.owner).animState == 4) {
			effects.select(null);
			return;
		} else {
			effects.scene.onRelease(i);
		}
	}

	public void onTaskStart(AttackSettings command, ObjectList vector) {
	}

	public void draw(Canvas2 g) {
		super.draw(g);
		if(!visible)
			return;
		Flags bossdata = Creature.findTemplate(templateId);
		if(bossdata == null) {
			sprite = ImageCache.loadImage((byte) 1, templateId, ImageCache.level1Images);
		} else {
			sprite = ImageCache.loadImage((byte) 1, bossdata.imageCode, ImageCache.level1Images);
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
		if(frameWidth != Bitmap.widthOf(sprite.image.source)) {
			frameWidth = Bitmap.widthOf(sprite.image.source);
		}
		// Frame height is the sheet height split into heightDivisor rows.
		if(frameHeight != Bitmap.heightOf(sprite.image.source) / heightDivisor) {
			frameHeight = Bitmap.heightOf(sprite.image.source) / heightDivisor;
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
			g.drawRegion(sprite.image, 0, frames[anim][frameIndex] * frameHeight, frameWidth, height, facing == 2 ? 2 : 0, posX + drawOffsetX, posY + drawOffsetY + offsetY + 1, anchor);
			drawLabel(g, scale);
			if(!isGhost && visible && !isInvisible() && !hasBadge && isArmed && effect != null) {
				// The effect is drawn as four quadrants mirrored around the sprite's top, with one
				// step every 3 ticks.
				int k = posX + drawOffsetX - effect.width;
				int l = posY + drawOffsetY - effect.height - frameHeight / 2 + 2;
				effect.draw(animTick / 3 % effect.frameCount, k, l, 0, 0, g);
				effect.draw(animTick / 3 % effect.frameCount, k + effect.width, l, 2, 0, g);
				effect.draw(animTick / 3 % effect.frameCount, k, l + effect.height, 1, 0, g);
				effect.draw(animTick / 3 % effect.frameCount, k + effect.width, l + effect.height, 3, 0, g);
			}
			drawOverlay(g, posX, posY);
		}
		// Labelled kinds keep labelOffsetY added to frameHeight after drawing, so the on-screen
		// test on the next frame uses the taller box.
		if(Flags.hasLabel(kind) && frameHeight != Bitmap.heightOf(sprite.image.source) / heightDivisor + labelOffsetY) {
			frameHeight = Bitmap.heightOf(sprite.image.source) / heightDivisor + labelOffsetY;
		}
	}

	public final void updateThreat(Mob entity, AttackSettings command) {
		if(target == null)
			return;
		int i = entity.posX - posX;
		int j = entity.posY - posY;
		// Threat is decided once per target: 1 for chasing or fixed kinds or far targets, 0 for a
		// near target when the command is not busy, with a vertical window of 20, or 200 for
		// moving kinds.
		if(threat == -1) {
			if(Flags.isChasing(kind) || Flags.isFixed(kind)) {
				threat = 1;
				return;
			}
			if(!Utils.isBusy(command.duration)) {
				int k = 20;
				if(Flags.isFlyer(kind))
					k = 200;
				if(MathUtils.abs(i) < 200 && MathUtils.abs(j) < k) {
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
		homeY = pixelY;
		resetAnim();
	}

	public final void clearTasks() {
		super.clearTasks();
		// Pending items of the current and every queued action are spawned before the queue is
		// cleared, so they are not lost.
		if(pendingAttack != null && pendingAttack.items != null && actionKey != null) {
			effects.spawn(actionKey, this, pendingAttack.items);
		}
		while(actionQueue.size() > 0) {
			pendingAttack = (SkillCast) actionQueue.get(0);
			if(pendingAttack != null && pendingAttack.items != null && actionKey != null)
				effects.spawn(actionKey, this, pendingAttack.items);
			actionQueue.remove(pendingAttack);
		}

		pendingAttack = null;
		isInitialized = false;
	}

	public final void setMode(byte mode, short iconNumber) {
		animTick = (short) MathUtils.random(2);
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
				effect = new Animation(179);
				return;
			}
			effect = new Animation(177);
			return;
		}
		if(mode == 1) {
			if(frameWidth < 50) {
				effect = new Animation(178);
				return;
			}
			effect = new Animation(176);
		}
	}

	public static void cinitclone() {
		new Cache();
	}

	public static void clears() {
	}
}
