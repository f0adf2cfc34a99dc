package game2;

import game2.main.Display;

/**
 * A mob placed from a template by create. Actions queued by applyAttack start one per tick in
 * update. While dead and not fixed, it is thrown and falls until it passes the map's bottom edge
 * and is hidden.
 */
public class Creature extends Mob {
	public boolean isReturning;
	public boolean hasTarget;
	public ObjectList pendingItems;
	public CachedImage sprite;
	private boolean isInitialized;
	public boolean isDead;
	private boolean isPatrolling;
	private long cooldownEnd;
	private boolean isArmed;
	private Bitmap icon;
	private short iconId;
	private short animTick;
	private Animation effect;
	/** Set while a queued action plays; update then runs the attack branches instead of wandering. */
	public boolean engaged;
	/** How the current action is fought: -1 undecided, 0 close in first, 1 in place (updateThreat). */
	public int threat;
	/** The action update took off actionQueue and plays now; null when none. */
	public SkillCast pendingAttack;
	/** Actions waiting to start, one per tick, in the order applyAttack queued them. */
	public ObjectList actionQueue = new ObjectList((byte) 0);
	/** The attack of the action that plays now; its hits are spawned with it. */
	public AttackSettings actionKey;
	/** Rows in the sprite sheet: the frame height is the sheet height divided by it. */
	public int heightDivisor;
	/** Extra height labelled kinds add to the frame height after drawing. */
	public int labelOffsetY;
	/** The colour kind drawName shows the creature's name in (1 from the constructor). */
	public int shadowSize;
	/** The overlay setMode clears with the rest of the decoration. */
	public Animation overlaySprite;
	/** How near a boss must come to its target before it strikes. */
	public int attackRange;
	/** Cleared when the creature is created or held by an action (AnimationPlayer). */
	public boolean moving;
	/** The actor that holds this creature during its action (AnimationPlayer). */
	public Mob owner;

	static {
		// Registration runs before cinitclone, which builds the Cache.
		Static.regClass(48);
		cinitclone();
	}

	public final byte kindId() {
		return 2;
	}

	/**
	 * Position, last position and target all start at the spawn point, so the creature begins at
	 * rest where it was placed.
	 */
	public Creature(int id, int x, int y) {
		isReturning = false;
		hasTarget = false;
		pendingItems = new ObjectList((byte) 0);
		isInitialized = false;
		isDead = false;
		cooldownEnd = 0L;
		isArmed = false;
		mobType = 1;
		this.mobId = id;
		spawnX = x;
		spawnY = y;
		posX = x;
		posY = y;
		lastX = x;
		lastY = y;
		targetX = x;
		targetY = y;
		shadowSize = 1;
		// A random start frame keeps enemies of the same kind from animating in step.
		frameIndex = MathUtils.nextInt(5);
		// Starts with no decoration. iconId -1 keeps the low-health icon off, and isArmed false
		// keeps the effect from drawing.
		setMode((byte) -1, (short) -1);
	}

	/**
	 * This is a linear search: the first template with a matching id wins, and null comes back
	 * when none matches. draw calls this every frame.
	 */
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
	 * attack at or below 0 takes the template's attack. Category 2 makes a Boss; every other kind,
	 * flying ones too (no copy holds their own class), an Enemy with speed 10.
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
			boss.setFaction(mode);
			return boss;
		}
		if(Flags.isFlyer(bossdata.kind)) {
			Enemy movingEnemy = new Enemy((short) bossdata.id, id, bossdata.category, bossdata.kind, bossdata.name, x, y, totalHp, hp, (short) 10, attack, group);
			movingEnemy.setFaction(mode);
			return movingEnemy;
		} else {
			Enemy chaser = new Enemy((short) bossdata.id, id, bossdata.category, bossdata.kind, bossdata.name, x, y, totalHp, hp, (short) 10, attack, group);
			chaser.setFaction(mode);
			return chaser;
		}
	}

	/**
	 * The steps run in this order so that moveBy, which comes last, applies the velocity the fall
	 * code set on the same tick.
	 */
	public void update() {
		super.update();
		// frameIndex may run past the end of its row; draw wraps it back to 0.
		frameIndex++;
		// State 3 plays once and then hands over to nextState.
		if(frameIndex > frameSets[state].length - 1 && state == 3) {
			setAnim(savedState);
		}
		// Only one queued action starts per tick; it is taken off the queue before onSpecial
		// runs.
		if(pendingAttack == null && actionQueue.size() > 0) {
			pendingAttack = (SkillCast) actionQueue.get(0);
			attackTarget = pendingAttack.caster;
			markHit();
			actionQueue.removeAt(0);
			actionKey = pendingAttack.result;
			onSpecial(actionKey, pendingAttack.items);
		}
		// An inert non-boss is thrown in an arc once, then falls under gravity with dy++ each
		// tick, bouncing at half speed on blocked tiles with a 500 ms pause before it can bounce
		// again.
		if(mobType != 2 && dead) {
			// The death animation is set again on every tick while dead.
			setAnim(4);
			// Fixed kinds skip the throw and stay where they died.
			if(!Flags.isFixed(tier)) {
				if(!isInitialized) {
					setMode((byte) -1, (short) -1);
					if(facing == 2) {
						// Facing 2 throws it toward positive x, and any other facing toward
						// negative x.
						velX = MathUtils.randomRange(3, 5);
					} else {
						velX = -MathUtils.randomRange(3, 5);
					}
					// A negative velY starts it moving up; velY++ below turns it around.
					velY = -MathUtils.randomRange(5, 10);
					isInitialized = true;
					isPatrolling = true;
				} else {
					velY++;
					if(isPatrolling) {
						if(GameCanvas.tileMap.isTileOfType(posX, posY, (byte) 1) || GameCanvas.tileMap.isTileOfType(posX, posY, (byte) 2)) {
							// The bounce uses integer division, so a velY of 9 becomes -4.
							velY = -(velY / 2);
							isPatrolling = false;
							cooldownEnd = GameCanvas.frameTimeMillis + 500L;
						}
					} else if(GameCanvas.frameTimeMillis - cooldownEnd > 0L) {
						isPatrolling = true;
					}
				}
				// With no map height, 256 below the screen height is used; an enemy falling past the limit
				// stops and is hidden.
				int limitY = GameCanvas.tileMap.pixelHeight == 0 ? 256 + Display.height : GameCanvas.tileMap.pixelHeight + height;
				if(posY > limitY) {
					velY = 0;
					visible = false;
				}
			}
		}
		if(isArmed && iconId >= 0 && !dead) {
			// Integer percent, e.g. hp 30 of 80 gives 37, so the icon appears below half health.
			// maxHp 0 would throw.
			int i = hp * 100 / maxHp;
			if(i < 50) {
				if(icon != null) {
					if(GameCanvas.frameCounter % 100 == 0) {
						showLabel(" ", icon, 0);
					}
				} else {
					// The icon is loaded on one tick and shown from a later one, every 100 frames.
					icon = Skill.loadIcon((byte) 4, iconId).bitmap;
				}
			}
		}
		updateFlagMenu();
		if(isArmed) {
			animTick++;
			// animTick runs from 0 to 100 and then wraps; draw shows step animTick / 3, so steps 0
			// to 33.
			if(animTick > 100)
				animTick = 0;
		}
		// The velocity is applied every tick, not only while falling.
		moveBy(velX, velY);
	}

	/**
	 * Setting threat to -1 makes updateThreat decide again for the next target.
	 */
	public final void resetAttack() {
		threat = -1;
		engaged = false;
		hasTarget = false;
	}

	public final void onRest() {
	}

	/**
	 * In player state 4, the HUD is left as it is.
	 */
	public final void onDeselect() {
		if(((Mob) Effects.player).state != 4) {
			Effects.hud.reset();
		}
	}

	/**
	 * A new action cancels the one playing now. Only effectType and duration go into the queued
	 * copy, and update starts it on a later tick.
	 */
	public final void applyAttack(AttackSettings command, ObjectList vector) {
		if(pendingAttack != null)
			pendingAttack.cancel();
		AttackSettings command1 = new AttackSettings(command.effectType, command.duration);
		actionQueue.add(new SkillCast(this, vector, command1));
	}

	/**
	 * In player state 4, the selection is cleared instead of casting slot i.
	 */
	public final void onSlotAction(int i) {
		if(((Mob) Effects.player).state == 4) {
			Effects.setSelectedObject(null);
			return;
		} else {
			Effects.player.castSlot(i);
		}
	}

	/**
	 * Empty here. update calls it when a queued action starts, passing that action's attack and
	 * items.
	 */
	public void onSpecial(AttackSettings command, ObjectList vector) {
	}

	/**
	 * The sprite is looked up every frame, by the template's imageCode, or by templateId itself
	 * when no template matches.
	 */
	public void draw(Canvas2 g) {
		super.draw(g);
		if(!visible)
			return;
		Flags bossdata = Creature.findTemplate(templateId);
		if(bossdata == null) {
			sprite = ImageCache.loadImage((byte) 1, templateId, ImageCache.skillCache);
		} else {
			sprite = ImageCache.loadImage((byte) 1, bossdata.imageCode, ImageCache.skillCache);
		}
		int anim;
		// An out-of-range animState draws row 0 from frame 0.
		if((anim = state) > frameSets.length - 1) {
			anim = 0;
			frameIndex = 0;
		}
		if(frameIndex > frameSets[anim].length - 1)
			frameIndex = 0;
		// Until the image has loaded, nothing is drawn and width and height keep their old values.
		if(sprite.bitmap == null)
			return;
		// The whole sheet width is one frame, so frames are stacked in rows only.
		if(width != Bitmap.widthOf(sprite.bitmap.source)) {
			width = Bitmap.widthOf(sprite.bitmap.source);
		}
		// Frame height is the sheet height split into heightDivisor rows.
		if(height != Bitmap.heightOf(sprite.bitmap.source) / heightDivisor) {
			height = Bitmap.heightOf(sprite.bitmap.source) / heightDivisor;
		}
		// alwaysShown draws the creature even when its box is outside the view.
		if(Effects.isInView(posX, posY, width, height) || alwaysShown) {
			renderStatusBack(g, posX, posY);
			int height = this.height;
			int anchor = 0x21;
			int offsetY = 0;
			// Appear type 1 draws only the top riseHeight rows of the frame, with anchor 0x11,
			// pushed down by sinkDepth.
			if(appearing && appearType == 1) {
				height = riseHeight;
				anchor = 0x11;
				offsetY = sinkDepth;
			}
			// The source row is the frame number times the full frame height, so frame 2 of a
			// 40-high sheet starts at y 80. Facing 2 draws mirrored with transform 2.
			g.drawRegion(sprite.bitmap, 0, frameSets[anim][frameIndex] * this.height, width, height, facing == 2 ? 2 : 0, posX + drawOffsetX, posY + drawOffsetY + offsetY + 1, anchor);
			drawName(g, shadowSize);
			if(!ghostMode && visible && !isInvisible() && !appearing && isArmed && effect != null) {
				// The effect is drawn as four quadrants mirrored around the sprite's top, with one
				// step every 3 ticks.
				int k = posX + drawOffsetX - effect.width;
				// l sits one effect height above the point half a frame above posY, plus 2.
				int l = posY + drawOffsetY - effect.height - this.height / 2 + 2;
				effect.draw(animTick / 3 % effect.frameCount, k, l, 0, 0, g);
				effect.draw(animTick / 3 % effect.frameCount, k + effect.width, l, 2, 0, g);
				effect.draw(animTick / 3 % effect.frameCount, k, l + effect.height, 1, 0, g);
				effect.draw(animTick / 3 % effect.frameCount, k + effect.width, l + effect.height, 3, 0, g);
			}
			drawOverlay(g, posX, posY);
		}
		// Labelled kinds keep labelOffsetY added to frameHeight after drawing, so the on-screen
		// test on the next frame uses the taller box.
		if(Flags.hasLabel(tier) && height != Bitmap.heightOf(sprite.bitmap.source) / heightDivisor + labelOffsetY) {
			height = Bitmap.heightOf(sprite.bitmap.source) / heightDivisor + labelOffsetY;
		}
	}

	/**
	 * Does nothing until attackTarget is set, and changes threat only while it is -1; resetAttack
	 * sets it back.
	 */
	public final void updateThreat(Mob entity, AttackSettings command) {
		if(attackTarget == null)
			return;
		// This is the offset from this creature to the entity; only the absolute values are
		// compared.
		int i = entity.posX - posX;
		int j = entity.posY - posY;
		// Threat is decided once per target: 1 for chasing or fixed kinds or far targets, 0 for a
		// near target when the command is not busy, with a vertical window of 20, or 200 for
		// moving kinds.
		if(threat == -1) {
			if(Flags.isChasing(tier) || Flags.isFixed(tier)) {
				threat = 1;
				return;
			}
			if(!ActionHelper.isAreaType(command.duration)) {
				int k = 20;
				if(Flags.isFlyer(tier))
					k = 200;
				// For example, a ground kind with its target 150 to the right and 15 down gives 0;
				// 25 down gives 1.
				if(MathUtils.abs(i) < 200 && MathUtils.abs(j) < k) {
					threat = 0;
					return;
				}
			}
			threat = 1;
		}
	}

	/**
	 * Visibility is restored because a fall past the bottom edge hides the creature.
	 */
	public final void reset(int i) {
		super.reset(i);
		visible = true;
		reset();
	}

	public final void reset() {
		// This runs Mob's resetAttack, not the override above, so threat, engaged and hasTarget
		// are not reset by this line.
		super.resetAttack();
		isDead = false;
		lastX = spawnX;
		lastY = spawnY;
		resetMove();
	}

	public final void die() {
		super.die();
		// Pending items of the current and every queued action are spawned before the queue is
		// cleared, so they are not lost.
		if(pendingAttack != null && pendingAttack.items != null && actionKey != null) {
			Effects.castSkill(actionKey, this, pendingAttack.items);
		}
		while(actionQueue.size() > 0) {
			pendingAttack = (SkillCast) actionQueue.get(0);
			if(pendingAttack != null && pendingAttack.items != null && pendingAttack.result != null)
				Effects.castSkill(pendingAttack.result, this, pendingAttack.items);
			actionQueue.remove(pendingAttack);
		}

		// With pendingAttack null and isInitialized false, update can start new actions and a
		// later death throws the creature in a fresh arc.
		pendingAttack = null;
		isInitialized = false;
	}

	public final void setMode(byte mode, short iconNumber) {
		// A random start tick keeps effects of several creatures out of step.
		animTick = (short) MathUtils.nextInt(2);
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
		// Mode 2 does not clear isArmed either, so a creature that is already armed stays armed.
		if(mode != 2)
			isArmed = true;
		iconId = iconNumber;
		if(mode == 0) {
			// frameWidth is -1 until the first draw, so at construction the small sheet is always
			// chosen.
			if(width < 50) {
				effect = new Animation(179);
				return;
			}
			effect = new Animation(177);
			return;
		}
		if(mode == 1) {
			if(width < 50) {
				effect = new Animation(178);
				return;
			}
			effect = new Animation(176);
		}
	}

	/**
	 * Runs from the static block after regClass.
	 */
	public static void cinitclone() {
		new Cache();
	}

	public static void clears() {
	}
}
