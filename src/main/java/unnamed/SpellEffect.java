/*
 * Runs one spell effect from creation to cleanup, choosing its behaviour by the integer kind. The
 * constructor does the setup for that kind: sprites, start position, flip, status flags set on the
 * target, and any Enemy2 particles placed in sparks. Each frame, update advances tick, applies the
 * kind's motion or timer and calls finish once the effect is over; render draws from the same
 * tick, state and delay values. finish releases a holding effect on its first call; otherwise it
 * applies any pending damage from targets, undoes the constructor's flags and marks the effect
 * finished. Setup runs only when both a target and a targets list are given.
 */
package unnamed;

import main.GameCanvas;

// Spell effects with an active state, such as holding and lingering effects.
public final class SpellEffect extends Effect {

    /**
     * Timeout in tenths of a second, measured from startTime. For example, 30 ends the effect
     * after 3000 ms and 0 ends it on the first active update; a negative value turns the timeout
     * off.
     */
    public short maxDuration;
    /**
     * Only kinds 28 to 31 set these. frameCount is passed as the first argument of spawnAt, and
     * animSpeed as the last argument of travelTo.
     */
    private short frameCount, animSpeed;
    /**
     * Frame time taken at construction; update compares GameScreen.lastFrameMillis against it for
     * the timeout.
     */
    private long startTime;

    /**
     * Stays -1 unless setPower is called. finish applies damage from targets only when this is
     * above zero.
     */
    private int power = -1;

	/**
	 * duration divides tick to pick animation frames (4 by default, 2 for kinds 22 and 303).
	 * idleTimer is the number of update calls an inactive effect waits before finishing; only kind
	 * 404 sets it (110).
	 */
	private int duration, idleTimer;
    /**
     * A holding effect survives its first finish call, which only releases it. timeoutEnabled is
     * cleared on that release, so the released phase cannot time out.
     */
    private boolean holding, timeoutEnabled;

    public boolean active;  // Whether the effect is running and drawn.
    /**
     * Set when a positive spawn coordinate is given. Most kinds then skip placing the effect
     * relative to the source or target.
     */
    private boolean positionFixed = false;
    /**
     * Kind 4 only: set once the held target has dropped onto walkable ground, so the drop step
     * stops running.
     */
    private boolean hasLanded = false;
	/**
	 * Alpha used by kind 4's drawAlpha calls; it stays 0 until update sets it to 10.
	 */
	private int fadeAlpha = 0;
    /**
     * Hand offset relative to the source, filled in for the projectile kinds below and then added
     * to the source position.
     */
    private int offsetX, offsetY;

    /**
     * For these kinds, finish treats each entry of targets as its own Attack and hits them one by
     * one. Every other kind builds a single Attack for the main target.
     */
    public static boolean isGroupSpell(int kind) {
        if (kind == 304 || kind == 404 || kind == 20 || kind == 21
		|| kind == 105 || kind == 106 || kind == 55)
            return true;
        return false;
    }

	/**
	 * Spawn coordinates are stored only when positive; zero or negative values leave spawnX and
	 * spawnY unchanged. Without both target and targets, active stays false, idleTimer stays 0,
	 * and the first update calls finish.
	 */
	public SpellEffect(int kind, Entity source, Entity target, short maxDuration, ObjectList targets, int spawnX, int spawnY) {
		this.kind = kind;
        this.source = source;
        this.maxDuration = maxDuration;
        this.targets = targets;
        this.target = target;

        if (spawnX > 0)
            this.spawnX = spawnX;
        if (spawnY > 0)
            this.spawnY = spawnY;

        // All setup below, including the visibility check at the end, needs both a target and a
        // targets list.
        if (this.target != null && this.targets != null) {
            startTime = GameScreen.lastFrameMillis;
            mode = 0;
            posX = this.target.x;
            // The default vertical spot is 5 pixels below the target's top, found as y plus
            // bodyOffset minus height.
            posY = this.target.y + this.target.bodyOffset - this.target.height + 5;
			// A fixed spawn x faces the effect toward the target: flip is 2 when the spawn point
			// is at or left of the target's x, and 0 otherwise.
			if (spawnX > 0) {
				positionFixed = true;
				posX = spawnX;
                if (this.target != null)
                    flip = posX <= this.target.x ? 2 : 0;
                else if (source != null)
                    flip = source.dir == 0 ? 2 : 0;
			}
            else if (source != null) {
            	// With no fixed x, the flip follows the caster: direction 0 gives flip 2.
            	flip = source.dir == 0 ? 2 : 0;
			}
			if (spawnY > 0) {
				positionFixed = true;
				posY = spawnY;
			}

            // facing is always the opposite of flip (flip 0 gives facing 2, flip 2 gives facing
            // 0). Kind 401 and spawnProjectiles use it for placement when the position is fixed.
            facing = flip == 0 ? 2 : 0;
            // Defaults that the kind switch may override: a single hit, no hold, timeout on, and 4
            // ticks per animation frame.
            hits = 1;
            holding = false;
            timeoutEnabled = true;
            duration = 4;

            // Projectiles start from the caster's hand, which depends on its direction.
            if (source != null) {
                // Only kinds 12 to 15, 201 and 202 get a hand offset: (7, -7) for direction 0,
                // (-8, -7) for any other direction. Of these, kinds 13, 14, 15, 201 and 202 add it
                // to the source position.
                final byte DIR = (byte)source.dir;
                switch (this.kind) {
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 201:
                    case 202:
                        if (DIR == 0) {
                            offsetX = 7;
                            offsetY = -7;
                        } else {
                            offsetX = -8;
                            offsetY = -7;
                        }
                        break;
                    default:
                        break;
                }
            }

            switch (this.kind) {
				case 1:
					sprite = new SpriteSheet(164);
					break;
				case 2:
					sprite = new SpriteSheet(165);
					break;
				case 3:
					sprite = new SpriteSheet(166);
					break;
                case 4:
                    // Kind 4 pins the effect to the target's feet and holds it. onCast runs only
                    // when the target lacks the Alchemy flag. While held, update lowers the
                    // target; the first finish call releases it and deals 50 damage.
                    if (!positionFixed) {
                        posX = this.target.x;
                        posY = this.target.y;
                    }
                    if (!Alchemy.hasFlag(this.target.flags))
                        this.target.onCast(this.source, this.targets);
                    mode = 1;
                    sprite = new SpriteSheet(44);
                    holding = true;
                    this.target.marked = true;
                    delay = 10;
                    step = 5;
                    break;
                case 5:
                    sprite = new SpriteSheet(162);
                    this.target.shielded = true;
                    break;
                case 6:
                    sprite = new SpriteSheet(194);
                    this.target.burning = true;
                    this.target.chilled = true;
                    break;
                case 7:
                    sprite = new SpriteSheet(37);
                    break;
                case 8:
                    sprite  = new SpriteSheet(191);
                    sprite2 = new SpriteSheet(192);
                    delay = 1;
                    // update finishes kind 8 once tick passes state. For example, if randRange
                    // returns 17, state is 18 and the effect ends on tick 19; render waits for
                    // tick to reach delay before drawing.
                    state = MathUtil.randRange(15, 20) + delay;
                    break;
                case 9:
					// Kind 9 has no sprite of its own. It spawns a follower effect with 2000 as
					// the last argument, and finish spawns the same effect again with 1000 when it
					// clears charmed.
					EffectSpawner.spawnFollow(34, this.target.x, this.target.y + this.target.bodyOffset - 5, this.target, 0, 2000);
                    this.target.charmed = true;
                    break;
                case 10:
                    sprite = new SpriteSheet(162);
                    done = false;
                    // sway starts at minus half the target's height. update raises it by 1 per
                    // tick up to 20 and then wraps it, and render draws only while sway is below
                    // 5. For a height of 30, sway cycles from -15 to 20 and is visible from -15 to
                    // 4.
                    sway = -this.target.height / 2;
                    break;
                case 11:
                    sprite = new SpriteSheet(168);
                    this.target.slowed = true;
                    break;
                case 12:
                    if (!positionFixed) {
                        posX = this.source.x;
                        posY = this.source.y + this.source.bodyOffset;
                    }
                    // Kind 12 shows an icon chosen by the source's randomFrame instead of a
                    // sprite. update cycles iconStep through sideFramesA or sideFramesB to pick
                    // the icon's flip and offsets.
                    iconId = this.source.randomFrame();
                    sprite2 = new SpriteSheet(2);
                    speed = 10;
                    launch(speed, this.target);
                    iconStep = 2;
                    substate = 0;
                    break;
                case 13:
                case 201:
                    if (!positionFixed) {
                        posX = this.source.x + offsetX;
                        posY = this.source.y + this.source.bodyOffset + offsetY;
                    }
                    sprite = new SpriteSheet(7);
                    launch(15, this.target);
                    delay = 4;
                    break;
                case 14:
                    if (!positionFixed) {
                        posX = this.source.x + offsetX;
                        posY = this.source.y + this.source.bodyOffset + offsetY;
                    }
                    sprite = new SpriteSheet(117);
                    launch(14, this.target);
                    delay = 4;
                    break;
                case 15:
                    if (!positionFixed) {
                        posX = this.source.x + offsetX;
                        posY = this.source.y + this.source.bodyOffset + offsetY;
                    }
                    state = 60;
                    sprite = new SpriteSheet(19);
                    sprite2 = new SpriteSheet(20);
                    speed = 30;
                    aim(true, this.source);
                    // aim sets baseAngle toward the source side, and angleStep turns it into the
                    // sprite frame that matches the direction of flight.
                    frameIndex = angleStep(baseAngle);
                    break;
                case 16: {
                    sprite = new SpriteSheet(77);
                    // Kind 16 drops 3 to 5 Enemy2 drops, starting from the top of the camera view
                    // near the target's x. startY keeps the target's y so update knows how low a
                    // drop may land.
                    int chaos = MathUtil.randRange(3, 5);
                    posX = this.target.x;
                    posY = Camera.view.y;
                    for (int i = 0; i < chaos; i++) {
                        Enemy2 chaoticRain = new Enemy2();
                        chaoticRain.x = posX + MathUtil.randUpTo(20);
                        chaoticRain.y = posY + MathUtil.randUpTo(13);
                        chaoticRain.startY = this.target.y;
                        // variant picks both the drawn frame and the fall speed: variant 0 falls
                        // fastest (9 to 12), variants 1 and 2 at 6 to 8, and any other variant at
                        // 3 to 5.
                        chaoticRain.variant = MathUtil.randRange(0, sprite.frameCount);
                        chaoticRain.driftX = MathUtil.randBelow(2);
                        // maxAge is a per-drop start delay: update only accelerates a drop, and
                        // render only draws it, once its age reaches maxAge.
                        chaoticRain.maxAge = MathUtil.randBelow(15);
                        chaoticRain.vy = -MathUtil.randRange(6, 9);

                        if (chaoticRain.variant == 0)
                            chaoticRain.vy = MathUtil.randRange(9, 12);
                        else if (chaoticRain.variant == 1 || chaoticRain.variant == 2)
                            chaoticRain.vy = MathUtil.randRange(6, 8);
                        else
                            chaoticRain.vy = MathUtil.randRange(3, 5);

                        sparks.add(chaoticRain);
                    }
                    break;
                }
                case 17:
                    // Kinds 17 and 101 share the meteor volley in spawnProjectiles, which also
                    // sets state to 60 and the sprite.
                    spawnProjectiles();
					break;
				case 18:
					state = 10;
					delay = 7;
					posX = this.target.x;
					posY = Camera.view.y + 20;
					// The beam origin is 50 pixels above the target's head. update finishes on the
					// first tick past state (10) and draws the beam on ticks 8 to 10, after delay
					// 7.
					posY = this.target.y + this.target.bodyOffset - this.target.height - 50;
					EffectSpawner.spawn(40, posX, posY, 0, flip);
					break;
				case 21:
					state = 10;
					delay = 7;
					posX = this.target.x;
					posY = this.target.y + this.target.bodyOffset - this.target.height / 2;
					EffectSpawner.spawn(137, posX, posY, 0, flip);
					break;
				case 22:
					sprite = new SpriteSheet(206);
					duration = 2;
					break;
				case 23:
					sprite = new SpriteSheet(205);
					break;
                case 28:
                case 29:
                case 30:
                case 31:
                    // Kinds 28 to 31 differ only in sprite and in the two values later passed to
                    // spawnAt and travelTo.
                    if (this.kind == 28) {
                        sprite = new SpriteSheet(184);
                        frameCount = 22;
                        animSpeed = 145;
                    } else if (this.kind == 29) {
                        sprite = new SpriteSheet(185);
                        frameCount = 142;
                        animSpeed = 119;
                    } else if (this.kind == 30) {
                        sprite = new SpriteSheet(187);
                        frameCount = 143;
                        animSpeed = 30;
                    } else if (this.kind == 31) {
                        sprite = new SpriteSheet(189);
                        frameCount = 144;
                        animSpeed = 118;
                    }
                    // The bolt leaves from the middle of the caster's body, and flip turns it left
                    // when the caster stands right of the target.
                    if (!positionFixed) {
                        posX = this.source.x;
                        posY = this.source.y + this.source.bodyOffset - this.source.height / 2;
                        if (this.source.x > this.target.x)
                            flip = 2;
                        else
                            flip = 0;
                    }
                    // launch takes the speed and the target entity; update then moves the bolt
                    // toward targetX and targetY with travelTo.
                    speed = 6;
                    launch(speed, this.target);
                    delay = 2;
                    break;
				case 32:
					sprite = new SpriteSheet(168);
					this.target.attachTo(this.source);
					break;
				case 33:
					this.target.moveTo(posX, posY);
					break;
				case 34:
					this.target.poisoned = true;
					this.target.refreshStatus();
					break;
				case 35:
					this.target.weakened = true;
					this.target.refreshStatus();
					break;
				case 36:
					this.target.blinded = true;
					this.target.refreshStatus();
					break;
                case 37:
                    this.target.silenced = true;
                    this.target.refreshStatus();
                    break;
                case 38:
                    sprite = new SpriteSheet(210);
                    this.target.burning = true;
                    this.target.rooted = true;
                    break;
                case 39:
                    sprite = new SpriteSheet(205);
                    break;
                case 50:
                    sprite = new SpriteSheet(167);
                    holding = true;
                    break;
				case 55:
					sprite = new SpriteSheet(156);
					if (this.source != null)
						EffectSpawner.spawn(129, this.source.x, this.source.y + this.source.bodyOffset - this.source.height / 2, 0, 0);
					break;
                case 56:
                    sprite = new SpriteSheet(168);
                    this.target.resetStatus();
                    break;
				case 100:
					state = 30;
					spriteFrame = state;
					sprite = new SpriteSheet(160);
					done = false;
					posX = this.target.x;
					posY = Camera.view.y;
					targetX = this.target.x;
					// Kind 100 looks for the first walkable position below the target, in steps of
					// one tile and no further than the canvas height, and floors it to a tile
					// boundary. With a tile size of 16 and y + i = 70, targetY is 64. If no such
					// position is found, targetY keeps its earlier value.
					for (int i = 0; i < GameCanvas.canvasHeight; i += TileMap.TILE_SIZE) {
						if (GameScreen.tileMap.isWalkable(this.target.x, this.target.y + i)) {
							targetY = (this.target.y + i) / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
							break;
						}
					}
					// The object falls from the top of the view toward the ground point at a
					// random speed of 7 to 13.
					launchTo(MathUtil.randRange(7, 13), targetX, targetY);
                    break;
                case 101:
                    spawnProjectiles();
                    break;
				case 102:
					if (!positionFixed) {
						posX = this.source.x;
						posY = this.source.y + this.source.bodyOffset - 10;
						if (this.source.x > this.target.x)
							flip = 2;
						else
							flip = 0;
					}
					spriteFrame = 0;
					speed = 10;
					sprite = new SpriteSheet(140);
					launch(speed, this.target);
                    break;
				case 103:
					if (!positionFixed) {
						posX = this.source.x;
						posY = this.source.y + this.source.bodyOffset - 10;
						if (this.source.x > this.target.x)
							flip = 2;
						else
							flip = 0;
					}
					spriteFrame = 0;
					speed = 6;
					sprite = new SpriteSheet(140);
					launch(speed, this.target);
                    break;
				case 104:
					posX = this.target.x;
					for (int i = 0; i < GameCanvas.canvasHeight; i += TileMap.TILE_SIZE) {
						if (GameScreen.tileMap.isWalkable(this.target.x, this.target.y + i)) {
							posY = (this.target.y + i) / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
							break;
						}
					}
					sprite = new SpriteSheet(149);
					// The animation plays at 3 ticks per frame, then holds its last frame for 20
					// more ticks. With 8 frames, state is 44: render holds the last frame from
					// tick 24 to tick 44, and update finishes on tick 45.
					state = sprite.frameCount * 3 + 20;
					EffectSpawner.spawn(136, posX, posY, 0, 0);
                    break;
                case 202:
                    if (!positionFixed) {
                        posX = this.source.x + offsetX;
                        posY = this.source.y + this.source.bodyOffset + offsetY;
                    }
                    sprite = new SpriteSheet(10);
                    launch(15, this.target);
                    delay = 4;
                    break;
				case 301:
					sprite = new SpriteSheet(156);
					break;
                case 302:
                    EffectSpawner.spawn(39, this.target.x + (this.target.dir == 0 ? 15 : -15), this.target.y + this.target.bodyOffset, 0, 0);
                    this.target.tagged = true;
					break;
				case 303:
					sprite = new SpriteSheet(130);
					duration = 2;
					break;
                case 304:
                    // Kind 304 travels in a straight horizontal line for 10 tiles, away from the
                    // caster toward the target's side. launch gets no target entity, and update
                    // checks hits against every Attack in targets each frame.
                    distance = 10 * TileMap.TILE_SIZE;
                    sprite = new SpriteSheet(132);
                    if (!positionFixed) {
						posY = this.source.y + this.source.bodyOffset - 10;
						targetY = posY;
                        if (this.source.x > this.target.x) {
							posX = this.source.x;
							targetX = posX - distance;
							flip = 2;
						}
                        else {
							posX = this.source.x;
							targetX = posX + distance;
							flip = 0;
                        }
                    } else {
                        // A fixed start point is raised by 10 pixels, the same lift the unfixed
                        // case applies to the source's body position.
                        posY = posY - 10;
                        targetY = posY;
                        if (posX > this.target.x) {
							targetX = posX - distance;
							flip = 2;
                        }
                        else {
							targetX = posX + distance;
							flip = 0;
                        }
                    }
                    // spriteFrame switches to 1 in update after the first hit, so the drawn frame
                    // shows that something was struck.
                    spriteFrame = 0;
                    speed = 7;
                    launch(speed, (Entity)null);
                    break;
                case 401:
                    // Kind 401 fires five missiles in a vertical column 16 pixels apart. hits is
                    // 5, so hitTarget shows and subtracts one fifth of each Attack's amount per
                    // missile.
                    hits = 5;
                    for (int i = 0; i < 5; i++) {
                        Enemy2 missile = new Enemy2();
                        int offset = facing == 0 ? 30 : -30;
                        int xx = posX + offset;
                        int yy = posY;
                        if (!positionFixed) {
                            offset = this.source.dir == 0 ? 30 : -30;
                            xx = this.source.x + offset;
                            yy = this.source.y + this.source.bodyOffset - this.source.height / 2;
                        }
                        // dx points back toward the caster. The outer missiles sit 6 pixels back,
                        // the next pair 2 pixels back, and the middle one furthest forward,
                        // forming an arrowhead. For example, offset 30 gives dx -2, so the top
                        // missile is at source.x + 24.
                        int dx = offset < 0 ? 2 : -2;
                        if (i == 0) {
                            missile.sprite = new SpriteSheet(134);
                            missile.x = xx + dx * 3;
                            missile.y = yy - 16;
                        }
                        if (i == 1) {
                            missile.sprite = new SpriteSheet(135);
                            missile.x = xx + dx;
                            missile.y = yy - 8;
                        }
                        if (i == 2) {
                            missile.sprite = new SpriteSheet(20);
                            missile.x = xx;
                            missile.y = yy;
                        }
                        if (i == 3) {
                            missile.sprite = new SpriteSheet(136);
                            missile.x = xx + dx;
                            missile.y = yy + 8;
                        }
                        if (i == 4) {
                            missile.sprite = new SpriteSheet(137);
                            missile.x = xx + dx * 3;
                            missile.y = yy + 16;
                        }
                        // Each missile steers for 60 ages and is removed in update once its age
                        // passes 60, which is when its hit lands.
                        missile.lifeTime = 60;
                        missile.speed = 30;
                        missile.phaseStep = 15;
                        Effect.prepareParticle(true, 0, missile);
                        missile.variant = 0;
                        sparks.add(missile);
                    }
                    break;
                case 402:
                    sprite = new SpriteSheet(152);
                    holding = true;
                    delay = 10;
                    EffectSpawner.spawn(40, this.target.x, this.target.y + this.target.bodyOffset - this.target.height / 2, 0, 0);
                    break;
                case 404:
                    // Only used if a kind-78 effect from the same source marks this one inactive
                    // below: it then waits 110 updates and finishes without ever drawing.
                    idleTimer = 110;
                    sprite = new SpriteSheet(56);
                    sprite2 = new SpriteSheet(45);
                    sprite3 = new SpriteSheet(147);
                    // 20 charge ticks using sprite2 and sprite3, then the main sprite at 2 ticks
                    // per frame. For example, 6 frames give state 32.
                    state = 20 + 2 * sprite.frameCount;
                    posX = this.target.x;
                    // The effect is placed so that one full frame height sits above the target's
                    // head.
                    posY = this.target.y + this.target.bodyOffset - this.target.height - sprite.frameHeight;
                    break;
                case 407:
                    sprite = new SpriteSheet(53);
                    sprite2 = new SpriteSheet(54);
                    delay = 10;
                    state = MathUtil.randRange(15, 20) + delay;
                    break;
                default:
                    break;
            }

            active = true;

            // An effect of kind 78 from the same source hands over its position and keeps this one idle.
            if (this.kind == 404) {
                // Every registered effect is checked, so if several kind-78 effects share this
                // source, the last one found supplies the position.
                for (int i = 0; i < effectRegistry.effects.size(); i++) {
                    Effect ef = (Effect)effectRegistry.effects.get(i);
                    if (ef != null && ef.source != null && ef.source == this.source && ef.kind == 78) {
                        active = false;
                        posX = ef.posX;
                        posY = ef.posY;
                    }
                }
            }

            // Effects of sources outside the visible area are dropped.
            boolean allowed = true;
            Entity e = null;
            if (source != null) {
                // The source is looked up again by id and kind. The focus entity is never
                // filtered. Any other source whose box (centred on x, extending up from y by its
                // height) fails isAreaFree and is not hidden blocks the effect.
                e = EffectSpawner.findEntity(source.id, source.kind);
                if (e != null && EffectSpawner.focusEntity != null && e != EffectSpawner.focusEntity) {
                    if (!EffectSpawner.isAreaFree(e.x - e.width / 2, e.y - e.height, e.width, e.height) && !e.hidden)
                        allowed = false;
                }
            }
            // This check reads the spawnX and spawnY parameters, not the fields. It runs only when
            // both are non-zero and tests a 20 by 20 box around the final position.
            if (spawnX != 0 && spawnY != 0 && !EffectSpawner.isAreaFree(posX - 10, posY - 10, 20, 20))
                allowed = false;
            // Calling finish here also runs its per-kind cleanup, so flags this constructor set on
            // the target (shielded, burning and others) are cleared again.
            if (!allowed)
                finish();
        }
	}

    /**
     * Must be called with a positive value before finish for the spell to deal damage. The default
     * of -1 makes the effect purely visual.
     */
    public final void setPower(int power) {
        this.power = power;
    }

    /**
     * Used for hits made during the flight (kinds 304 and 401), where each Attack's hit count is
     * refreshed after the damage.
     */
    private void applyHit(Attack attack) {
        hitTarget(attack);
        attack.setHits(hits);
    }

    /**
     * Works in two phases for holding effects (kinds 4, 50 and 402). The first call only resets
     * tick, releases the hold and turns off the timeout, and kind 4 deals 50 damage; the effect
     * keeps running until update calls finish again. Any other call clears particles, applies
     * damage, undoes status flags and marks the effect finished.
     */
    public final void finish() {
        if (holding) {
            tick = 0;
            holding = false;
            timeoutEnabled = false;
            switch (kind) {
                case 4:
                    target.takeDamage(50);
                    break;
                default:
                    break;
            }
            return;
        }

        // Particles are dropped before damage, so any missile or meteor still in flight at this
        // point never lands a hit.
        if (sparks.size() > 0)
            sparks.clear();
        if (debris.size() > 0)
            debris.clear();

        // Group kinds hit every Attack in targets. Other kinds build one Attack from targets for
        // the main target's id and kind. In both cases hitTarget skips attacks already marked
        // done.
        if (power > 0) {
            ObjectList targets = this.targets;
            if (targets != null && targets.size() != 0) {
                if (isGroupSpell(kind)) {
                    for (int i = 0; i < targets.size(); i++)
                        hitTarget((Attack)targets.get(i));
                } else {
                    hitTarget(Attack.create(targets, target.id, target.kind));
                }
            }
            // Plays animation 3 on each struck entity that can still be found, and resets each
            // Attack's hit count.
            if (isGroupSpell(kind)) {
                for (int i = 0; i < this.targets.size(); i++) {
                    Attack attack = (Attack)this.targets.get(i);
                    if (attack.done)
                        continue;
                    Entity entity = Entity.find(attack.target, attack.targetType);
                    if (entity == null)
                        continue;
                    entity.playAnim(3);
                    attack.setHits(hits);
                }
            } else
                target.playAnim(3);
        }
        // Reverses what the constructor set for the same kind. Kind 9 also spawns its follower
        // effect again with a 1000 argument.
        switch (kind) {
            case 4:
                target.marked = false;
                break;
            case 5:
                target.shielded = false;
                break;
            case 6:
                target.chilled = false;
                target.burning = false;
                break;
            case 9:
                target.charmed = false;
				EffectSpawner.spawnFollow(34, target.x, target.y + target.bodyOffset - 5, target, 0, 1000);
                break;
            case 11:
                target.slowed = false;
                break;
			case 32:
				target.clearState();
				break;
			case 34:
                target.poisoned = false;
                target.refreshStatus();
                break;
			case 35:
                target.weakened = false;
                target.refreshStatus();
                break;
			case 36:
                target.blinded = false;
                target.refreshStatus();
                break;
            case 37:
                target.silenced = false;
                target.refreshStatus();
                break;
            case 38:
                target.rooted = false;
                target.burning = false;
                break;
			case 56:
				target.restoreStatus();
				break;
            case 302:
                target.tagged = false;
                EffectSpawner.spawn(39, target.x + (target.dir == 0 ? 15 : -15), target.y + target.bodyOffset, 0, 0);
                break;
            default:
                break;
        }
        // tick is set to -1 along with finished; for kind 4, tick was already reset to 0 by the
        // release phase.
        finished = true;
        tick = -1;
    }

    /**
     * Skips null or done attacks, entities that can't be found, and dead or removed entities. A
     * zero amount still runs applyAttack and finishAttack but shows no number and leaves hp alone.
     */
    private void hitTarget(Attack attack) {
        if (attack == null || attack.done)
            return;
        Entity entity = Entity.find(attack.target, attack.targetType);
        if (entity == null)
            return;
        if (entity.dead || entity.removed)
            return;

        // Only a positive amount applies status 1 from the caster.
        if (attack.amount > 0)
            entity.applyStatus((byte)1, source);
        Utils.applyAttack(attack, entity, source);

        // Damage text uses style 5 on bosses and style 1 otherwise.
        byte type = 1;
        if (entity.boss)
            type = 5;
        String amount = attack.amount + "";
        // Multi-hit effects show one share of the total. For example, amount 100 with hits 5 shows
        // "20".
        if (hits > 1)
            amount = (attack.amount / hits) + "";
        if (attack.amount != 0)
            EffectSpawner.showText(amount, entity.x, entity.y + entity.bodyOffset - entity.height, type);
        if (attack.amount > 0) {
            // hp changes only when attack.remaining is below current hp. With several hits, one
            // share is subtracted from the current hp (hp 300, amount 100, hits 5 gives 280); with
            // one hit, hp is set straight to remaining.
            if (attack.remaining < entity.hp) {
                if (hits > 1)
                    entity.setStat((byte)0, entity.hp - attack.amount / hits);
                else
                    entity.setStat((byte)0, attack.remaining);
            }
            // Runs for every positive amount, even when hp was not lowered above.
            entity.checkDeath();
        }

        Utils.finishAttack(attack);
    }

    /**
     * Called once per frame. It finishes the effect by timeout or by each kind's own end rule, and
     * moves whatever the kind moves.
     */
    public final void update() {
        // An inactive effect does nothing but count down idleTimer. If idleTimer is still 0, it
        // goes to -1 and the effect finishes on the first call.
        if (!active) {
            idleTimer--;
            if (idleTimer <= 0)
                finish();
            return;
        }
        // tick wraps to 0 after 300, so a threshold above 300 is never reached by tick.
        tick++;
        if (tick > 300)
            tick = 0;

        // Integer division by 100 truncates the elapsed time. With maxDuration 25, 2499 ms gives
        // 24 and the effect continues; 2500 ms ends it.
        if (maxDuration >= 0 && timeoutEnabled) {
            if ((GameScreen.lastFrameMillis - startTime) / 100 >= maxDuration) {
                finish();
                return;
            }
        }

        // These kinds only animate in render or renderPair. They end by timeout or by an outside
        // finish.
        switch (kind) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 11:
            case 22:
            case 23:
            case 32:
            case 56:
                break;
            case 4:
                // The effect follows the marked target sideways while it is held and while it
                // shakes after release.
                if (target != null && target.marked)
                    posX = target.x;

                if (holding) {
                    // After delay ticks, a held target that has the Alchemy flag is lowered by
                    // step, which grows by 1 each tick up to 10. Starting from 5, it moves 6, 7,
                    // 8, 9 and then 10 per tick.
                    if (tick > delay && Alchemy.hasFlag(target.flags) && !hasLanded) {
                        step++;
                        if (step > 10)
                            step = 10;
                        // Once the position below is walkable, the target is moved down and
                        // floored to a tile boundary, and a landing effect spawns once. hasLanded
                        // stops any further lowering.
                        if (GameScreen.tileMap.isWalkable(posX, posY + step)) {
                            target.y += step;
                            target.y = target.y / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                            step = 0;
                            posY = target.y;
                            hasLanded = true;
                            EffectSpawner.spawn(30, posX, posY, 0, flip);
                        } else {
                            target.y += step;
                            posY = target.y;
                        }
                    }
                    // While held, the return below means update never calls finish; the hold ends
                    // only by timeout or by an outside finish call.
                    if (!Alchemy.hasFlag(target.flags) || Alchemy.hasFlag(target.flags) && GameScreen.tileMap.isWalkable(posX, posY))
                        fadeAlpha = 10;
                    return;
                }
                // Released phase: the target shakes 2 pixels left and right on alternating ticks
                // until tick reaches delay (10), then the effect finishes.
                if (tick >= delay) {
                    finish();
                    EffectSpawner.spawn(30, posX, posY, 0, flip);
                } else
                    target.x += tick % 2 == 0 ? 2 : -2;
                break;
            case 7:
                posX = target.x;
                posY = target.y + target.bodyOffset;
                break;
            case 8:
                // Ends when tick passes the random state chosen in the constructor.
                if (tick > state)
                    finish();
                break;
            case 10:
                posY = target.y + target.bodyOffset;
                sway++;
                if (sway > 20)
                    sway = -target.height / 2;
                posX = target.x;
                posY += sway;
                break;
            case 12:
                int pprite = iconId;
                // Kind 12 flies to its target point. On arrival, sparks is cleared and done is
                // set, so the check at the end of this case finishes the effect in the same
                // update.
                if (substate == 0) {
                    moveTo(targetX, targetY);
                    if (posX == targetX && posY == targetY) {
                        EffectSpawner.spawn(0, posX, posY, 0, flip);
                        done = true;
                        sparks.clear();
                        substate = 1;
                    }
                }
                // iconStep wraps at the table length. The caster's direction selects which table
                // gives the flip, and frameTable maps that flip to the icon's x and y offsets.
                if (iconStep > sideFramesA.length - 1)
                    iconStep = 0;
                if (source.dir == 0)
                    flip = sideFramesA[iconStep];
                else
                    flip = sideFramesB[iconStep];

                iconOffX = frameTable[flip][0];
                iconOffY = frameTable[flip][1];

                side = source.dir;
                iconId = pprite;
                // The label sprite's frame advances every second step.
                frameIndex = iconStep / 2;
                labelOffX = -14;
                labelOffY = -7;
                iconStep++;
                if (done && sparks.size() == 0)
                    finish();
                break;
            case 13:
            case 201:
                // Each projectile kind passes its own last argument to travelTo; kind 304 passes
                // -1 for both of the last two arguments.
                travelTo(targetX, targetY, delay, 21);
                break;
            case 14:
                travelTo(targetX, targetY, delay, 2);
                break;
            case 15:
                // Kind 15 keeps firing while tick is below state (60), turning the sprite frame to
                // the current angle. It ends once tick is past state and its sparks list is empty.
                if (tick < state) {
                    fireProjectile(delay);
                    frameIndex = angleStep(baseAngle);
                }
                if (sparks.size() == 0 && tick > state) {
                    EffectSpawner.spawn(3, target.x, posY, 0, flip);
                    finish();
                }
                // Runs every frame, including the frame that finishes the effect.
                spawnAt(16, posX, posY, 4, flip);
                break;
            case 16:
                // Drops wait until their age reaches maxAge, then fall faster by 1 each update. A
                // drop is removed when it hits a blocked tile, or when it is moving down, within
                // 20 pixels above startY or lower, and on a walkable spot. i-- keeps the loop from
                // skipping the next drop.
                for (int i = 0; i < sparks.size(); i++) {
                    Enemy2 drop = (Enemy2)this.sparks.get(i);
                    drop.age++;
                    if (drop.age >= drop.maxAge) {
                        drop.onExpire();
                        drop.vy++;

                        // Blocked tiles get the effect id from SpriteEffect.getSpriteId(); ground
                        // landings get effect 30.
                        if (GameScreen.tileMap.isBlockedTile(drop.x, drop.y)) {
                            EffectSpawner.spawn(SpriteEffect.getSpriteId(), drop.x, drop.y, 0, flip);
                            this.sparks.removeAt(i);
                            i--;
                        } else if (drop.y > drop.startY - 20 && GameScreen.tileMap.isWalkable(drop.x, drop.y) && drop.vy > 0) {
                            EffectSpawner.spawn(30, drop.x, drop.y, 0, flip);
                            this.sparks.removeAt(i);
                            i--;
                        }
                    }
                    if (sparks.size() == 0)
                        finish();
                }
                break;
            case 17:
                updateProjectiles();
                break;
			case 18:
				// After delay, the beam end is the origin plus distance along the angle to the
				// target. The trig results are divided by 1000; for example, a result of 707 with
				// distance 100 gives an offset of 70.
				if (tick > delay) {
					int startX = posX;
					int startY = posY;
					int angle = MathUtil.angle(target.x - startX, target.y - startY);
					int distance = MathUtil.abs(Entity.distanceBetween(startX, startY, target.x, target.y));
					travelX = startX + MathUtil.cosScaled(angle) * distance / 1000;
					travelY = startY + MathUtil.sinScaled(angle) * distance / 1000;
					spawnBeam(startX, startY, travelX, travelY, 30);
				}
				// state 10 and delay 7 give beam frames on ticks 8 to 10 and the finish on tick
				// 11.
				if (tick > state) {
					EffectSpawner.spawn(126, target.x, target.y + target.bodyOffset - 5, 0, 0);
					finish();
				}
                break;
			case 19:
				EffectSpawner.spawn(23, target.x, target.y + target.bodyOffset - target.height / 2, 0, 0);
				finish();
				break;
            case 20:
                EffectSpawner.spawnFollow(34, target.x, target.y + target.bodyOffset - 5, target, 0, 1000);
                for (int i = 0; i < targets.size(); i++) {
                    Entity mob = Attack.targetAt(targets, i);
					EffectSpawner.spawn(23, mob.x, mob.y + mob.bodyOffset - mob.height / 2, 0, 0);
                }
                finish();
                break;
            case 21:
                if (tick > state)
                    finish();
                break;
            case 28:
            case 29:
            case 30:
            case 31:
                travelTo(targetX, targetY, delay, animSpeed);
                spawnAt(frameCount, posX, posY, 4, flip);
                break;
            case 50:
                // Once released, the effect plays one full pass (frameCount × duration ticks) and
                // ends. While held, tick is stepped back whenever the frame index passes 2, and
                // for 15 of every 30 frames it is forced to duration (frame 1), so only the
                // opening frames show.
                if (!holding) {
                    if (tick >= sprite.frameCount * duration)
                        finish();
                } else {
                    if ((tick / duration) % sprite.frameCount > 2)
                        tick--;
                    if (GameScreen.frameCounter % 30 < 15)
                        tick = duration;
                }
                break;
            case 100:
                // The object falls toward the ground point and pushes a flagged target down with
                // it. On arrival it spawns effect 52 and resets tick; 3 ticks later it spawns
                // effect 132 and finishes.
                if (done) {
                    if (tick > 2) {
                        EffectSpawner.spawn(132, posX, posY, 0, 0);
                        finish();
                    }
                } else {
                    travelTo(targetX, targetY, delay, -1);
                    if (Alchemy.hasFlag(target.flags) && posY > target.y)
                        target.y = posY;
                    // Arrival needs exact equality with the target point, so travelTo has to land
                    // on targetX and targetY exactly.
                    if (posX == targetX && posY == targetY) {
                        EffectSpawner.spawn(52, posX, posY, 0, 0);
                        done = true;
                        tick = 0;
                    }
                }
                break;
            case 101:
                updateProjectiles();
                break;
            case 102:
                travelTo(targetX, targetY, 0, 118);
                break;
            case 103:
                travelTo(targetX, targetY, 0, -1);
                break;
            case 104:
                if (tick > state) {
                    finish();
                    EffectSpawner.spawn(136, posX, posY, 0, 0);
                }
                break;
            case 105: {
                    // One-shot kinds: an effect at the caster, one on each victim that can still
                    // be found, and the effect finishes in the same update.
                    EffectSpawner.spawn(129, source.x, source.y + source.bodyOffset - source.height / 2, 0, 0);
					for (int i = 0; i < targets.size(); i++) {
						Attack attack = (Attack)targets.get(i);
						Entity mob = Entity.find(attack.target, attack.targetType);
						if (mob != null)
                            EffectSpawner.spawn(119, mob.x, mob.y + mob.bodyOffset - mob.height / 2, 0, 0);
					}
					finish();
					break;
				}
            case 106: {
                    EffectSpawner.spawn(148, source.x, source.y + source.bodyOffset - source.height / 2, 0, 0);
					for (int i = 0; i < targets.size(); i++) {
						Attack attack = (Attack)targets.get(i);
						Entity mob = Entity.find(attack.target, attack.targetType);
						if (mob != null)
                            EffectSpawner.spawn(118, mob.x, mob.y + mob.bodyOffset - mob.height / 2, 0, 0);
					}
					finish();
					break;
				}
            case 202:
                travelTo(targetX, targetY, delay, 21);
                break;
            case 203:
            case 204: {
                // One-shot hit markers on the target. Kind 204 uses effect 123, and the others use
                // 118.
                posX = target.x;
                posY = target.y + target.bodyOffset - target.height / 2;
                int id = 118;
                if (kind == 204)
                    id = 123;
                EffectSpawner.spawn(id, posX, posY, 0, 0);
                finish();
                break;
            }
            case 205:
                // Kind 205 emits every 20 frames and has no end rule here; it ends by timeout or
                // by an outside finish.
                if (GameScreen.frameCounter % 20 == 0)
                    EffectSpawner.spawnOnLayer(141, 0, source.x, source.y + source.bodyOffset + source.bodyOffset - 10, 0);
                break;
            case 304:
                // Each frame, every Attack whose victim's box overlaps the 20 by 20 box at the
                // current position is hit through applyHit, which refreshes its hit count.
                travelTo(targetX, targetY, -1, -1);
                for (int i = 0; i < targets.size(); i++) {
                    Attack attack = (Attack)targets.get(i);
                    if (!attack.done) {
                        Entity mob = Entity.find(attack.target, attack.targetType);
                        if (mob == null)
                            continue;
                        if (MathUtil.rectsOverlap(posX, posY, 20, 20, mob.x, mob.y, mob.width, mob.height)) {
                            EffectSpawner.spawn(0, mob.x, posY, 0, 0);
                            mob.playAnim(3);
                            applyHit(attack);
                            spriteFrame = 1;
                        }
                    }
                    // The arrival check sits inside the loop, so with an empty targets list kind
                    // 304 never finishes here.
                    if (posX == targetX) {
                        EffectSpawner.spawn(0, posX, posY, 0, 0);
                        finish();
                        break;
                    }
                }
                break;
            case 401:
                // Missiles steer toward the target through scatter while younger than lifeTime. A
                // missile at exactly lifeTime is neither steered nor removed; it hits on the next
                // update, when its age passes lifeTime.
                for (int i = 0; i < sparks.size(); i++) {
                    Enemy2 missile = (Enemy2)this.sparks.get(i);
                    missile.age++;
                    if (missile.age < missile.lifeTime) {
                        Effect.scatter(missile.phaseStep, target, missile);
                        missile.variant = 0;
                    }
                    // Each missile lands its own hit through a fresh Attack for the target. hits
                    // is 5, so each one shows and subtracts a fifth of the amount.
                    if (missile.age > missile.lifeTime) {
                        sparks.remove(missile);
                        i--;
                        EffectSpawner.spawn(16, target.x, missile.y, 0, flip);
                        target.playAnim(3);
                        applyHit(Attack.create(targets, target.id, target.kind));
                    }
                    if (sparks.size() == 0)
                        finish();
                }
                break;
            case 402:
                // Waits until an outside finish releases the hold, then spawns its end effect and
                // finishes for good.
                if (!holding) {
                    EffectSpawner.spawn(40, target.x, target.y + target.bodyOffset - target.height / 2, 0, 0);
                    finish();
                }
                break;
            case 403:
            case 405:
            case 406: {
                posX = target.x;
                posY = target.y + target.bodyOffset - target.height / 2;
                int id = 118;
                if (kind == 406)
                    id = 126;
                EffectSpawner.spawn(id, posX, posY, 0, 0);
                finish();
                break;
            }
            case 404:
                // A sparkle every third frame during the first 10 ticks, effect 129 on tick 24,
                // and the finish once tick passes state.
                if (tick < 10 && GameScreen.frameCounter % 3 == 0)
                    EffectSpawner.spawn(122, posX, posY, 0, 0);
                if (tick == 24)
                    EffectSpawner.spawn(129, posX, posY, 0, 0);
                if (tick > state)
                    finish();
                break;
            case 407:
                if (tick > state)
                    finish();
                break;
            default:
                break;
        }
    }

    public final void render(Graphics2 g) {
        // Inactive effects, such as kind 404 when it is replaced by a kind-78 effect, are never
        // drawn.
        if (!active)
            return;
        switch (kind) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 11:
            case 32:
            case 56:
                // The frame is tick / duration, wrapped by the frame count. For example, duration
                // 4, 6 frames and tick 13 give frame 3. The sprite is drawn 5 pixels above the
                // target's top.
                sprite.draw(tick / duration % sprite.frameCount, target.x, target.y + target.bodyOffset - target.height - 5, 0, 33, g);
                break;
            case 4:
                // While held, frame 0 flickers on even ticks until tick reaches delay - 3, then
                // frames 1 and 2 alternate. Once released, frames 1 and 2 alternate until delay -
                // 5, then frame 0 blinks on even ticks.
                if (holding) {
                    if (tick < delay - 3) {
                        if (tick % 2 != 0)
                            return;
                        sprite.drawAlpha(0, posX, posY, 0, fadeAlpha, g);
                    }
                    else
                        sprite.drawAlpha(tick / duration % 2 == 0 ? 1 : 2, posX, posY, 0, fadeAlpha, g);
                } else if (tick >= delay - 5) {
                    if (tick % 2 == 0)
                        sprite.drawAlpha(0, posX, posY, 0, fadeAlpha, g);
                } else
                    sprite.drawAlpha(tick / duration % 2 == 0 ? 1 : 2, posX, posY, 0, fadeAlpha, g);
                break;
            case 6: {
                    // The overlay sits 5 pixels above targets of kind 1 and 10 pixels above any
                    // other kind. It moves 10 pixels left when the target is also rooted, while
                    // kind 38 moves 10 pixels right when the target is chilled, so both overlays
                    // can show side by side.
                    int dy = 5;
                    if (target.kind != 1)
                        dy = 10;
                    int dx = 0;
                    if (target.rooted)
                        dx = -10;
                    sprite.draw(tick / duration % sprite.frameCount, target.x + dx, target.y + target.bodyOffset - target.height - dy, 0, 33, g);
					break;
				}
            case 7:
                sprite.draw(tick / duration % sprite.frameCount, target.x, target.y + 5, 0, 33, g);
                // This spawn happens in render, so it depends on how often render is called, not
                // on update.
                if (GameScreen.frameCounter % 20 == 0)
                    EffectSpawner.spawn(31, target.x, target.y + 5, mode, 0);
                break;
            case 8:
                // Draws nothing before tick reaches delay.
                if (tick >= delay)
                    drawOverlay(g, sprite, target.x, target.y, sprite2);
                break;
            case 10:
                // Visible only in the low part of each sway cycle, as set up in the constructor.
                if (sway < 5)
                    sprite.draw(tick / duration % sprite.frameCount, posX, posY, 0, 33, g);
                break;
            case 12:
                // The icon and its label appear only after delay ticks and only when the source
                // gave an icon (iconId not -1).
                if (tick >= delay && iconId != -1) {
                    IconRenderer.draw(g, iconId, posX + iconOffX, posY + iconOffY, flip, 0);
                    sprite2.drawFrame(frameIndex, posX + labelOffX, posY + labelOffY, side, g);
                }
                break;
            case 13:
            case 201:
                drawSprite(g, sprite, frameIndex, posX, posY);
                break;
            case 14:
                drawSprite(g, sprite, frameIndex, posX, posY);
                break;
            case 15:
                drawSprite(g, sprite, frameIndex, posX, posY);
                break;
            case 16:
                // A drop is drawn only after its start delay, once it has begun to fall.
                for (int i = 0; i < sparks.size(); i++) {
                    Enemy2 esky = (Enemy2)sparks.get(i);
                    if (esky.age >= esky.maxAge) {
                        if (sprite == null)
                            continue;
                        sprite.draw(esky.variant, esky.x, esky.y, 0, 33, g);
                    }
                }
                break;
            case 17:
                renderProjectiles(g);
				break;
			case 18:
				if (tick >= delay) {
					// After delay, the sprite advances one frame every 2 ticks, and the beam from
					// update is drawn.
					if (sprite != null)
						sprite.draw(tick / 2 % sprite.frameCount, posX, posY, 5, 3, g);
					drawBeam(g, -2560);
				}
				break;
			case 22:
				renderPair(g);
                break;
			case 23:
				renderAnchored(g, false);
                break;
			case 28:
			case 29:
			case 30:
			case 31:
                drawSprite(g, sprite, frameIndex, posX, posY);
                break;
            case 38: {
                    int dy = 5;
                    if (target.kind != 1)
                        dy = 10;
                    int dx = 0;
                    if (target.chilled)
                        dx = 10;
                    sprite.draw(tick / duration % sprite.frameCount, target.x + dx, target.y + target.bodyOffset - target.height - dy, 0, 33, g);
                    break;
                }
			case 39:
				renderAnchored(g, false);
                break;
            case 50:
                sprite.draw(tick / duration % sprite.frameCount, target.x, target.y, 0, 33, g);
                break;
            case 55:
                if (GameScreen.frameCounter % 20 == 0) {
                    EffectSpawner.spawn(205, target.x, target.y, mode, 0);
                    EffectSpawner.spawn(31, target.x, target.y + 5, mode, 0);
                }
                if (GameScreen.frameCounter % 50 == 0) {
                    EffectSpawner.spawn(205, target.x - 10, target.y, mode, 0);
                    EffectSpawner.spawn(205, target.x + 10, target.y, mode, 0);
                }
                break;
            case 100:
                if (tick < state)
                    sprite.drawAt(0, posX, posY, 0, 33, g);
                break;
            case 101:
                renderProjectiles(g);
                break;
            case 102:
            case 103:
                if (tick >= delay)
                    sprite.draw(tick / 2 % sprite.frameCount, posX, posY, flip, 3, g);
                break;
            case 104: {
                // Three ticks per frame, then the last frame is held. After tick passes state,
                // nothing is drawn for the last update before the finish.
                int frame = tick / 3 % sprite.frameCount;
                if (tick >= sprite.frameCount * 3)
                    frame = sprite.frameCount - 1;
                if (tick <= state)
                    sprite.draw(frame, posX, posY, flip, 33, g);
                break;
            }
            case 202:
                // Three copies: one shifted 5 pixels toward the flip side, one 5 pixels above and
                // one 5 pixels below.
                drawSprite(g, sprite, frameIndex, posX + (flip == 0 ? 5 : -5), posY);
                drawSprite(g, sprite, frameIndex, posX, posY - 5);
                drawSprite(g, sprite, frameIndex, posX, posY + 5);
                break;
            case 301:
				renderAnchored(g, true);
                break;
            case 303:
                renderPair(g);
                break;
            case 304:
                sprite.draw(spriteFrame, posX, posY, flip, 3, g);
                break;
            case 401:
                for (int i = 0; i < sparks.size(); i++) {
                    Enemy2 missile = (Enemy2)sparks.get(i);
                    missile.sprite.draw(missile.variant, missile.x, missile.y, 0, 3, g);
                }
                break;
            case 402:
                if (tick > delay)
                    sprite.drawAt(tick / duration % 2, target.x, target.y + 5, 0, 33, g);
                break;
            case 404:
                // Nothing is drawn from state onward. After tick 20, the main sprite plays at 2
                // ticks per frame.
                if (tick >= state)
                    return;
                if (tick >= 20) {
                    if (sprite == null)
                        return;
                    sprite.draw(tick / 2 % sprite.frameCount, posX, posY, 5, 3, g);
                } else {
                    // During the charge, the frame advances only up to tick 10 and then stays at
                    // 0. sprite3 is drawn on odd frame counts and sprite2 on even ones, so the two
                    // alternate.
                    int var = tick / 2 % sprite.frameCount;
                    if (tick > 10)
                        var = 0;
                    if (GameScreen.frameCounter % 2 != 0) {
                        if (sprite3 != null)
                            sprite3.draw(var, posX, posY, 5, 3, g);
                    } else {
                        if (sprite2 == null)
                            return;
                        sprite2.draw(var, posX, posY, 5, 3, g);
                    }
                }
                break;
            case 407:
                if (tick >= delay)
                    drawOverlay(g, sprite, target.x, target.y, sprite2);
                break;
            default:
                break;
        }
    }

    /**
     * Draws at the target's feet. When emit is true, it also spawns effect 205 every 20 frames;
     * kind 301 uses that.
     */
    private void renderAnchored(Graphics2 g, boolean emit) {
        sprite.drawAt(tick / duration % sprite.frameCount, target.x, target.y, 0, 33, g);
		if (emit && GameScreen.frameCounter % 20 == 0)
			EffectSpawner.spawn(205, target.x, target.y, mode, 0);
    }

    /**
     * Two mirrored copies, each 10 pixels beyond the target's sides: the left one with flip 2, the
     * right one with flip 0.
     */
    private void renderPair(Graphics2 g) {
        sprite.drawAt(tick / duration % sprite.frameCount, target.x - target.width / 2 - 10, target.y, 2, 33, g);
        sprite.drawAt(tick / duration % sprite.frameCount, target.x + target.width / 2 + 10, target.y, 0, 33, g);
    }

    /**
     * Sets up a meteor volley for kinds 17 and 101. Every meteor has a lifetime of state (60)
     * updates, and updateProjectiles ends the effect when all are gone or tick passes state.
     */
    private void spawnProjectiles() {
        state = 60;
        sprite = new SpriteSheet(196);

        // The volley starts 10 to 20 pixels to one side of the caster: left when its direction is
        // 0, right otherwise. With a fixed position, it shifts left when facing is 0.
        if (!positionFixed)
            posX = source.x + (source.dir == 0 ? -MathUtil.randRange(10, 20) : MathUtil.randRange(10, 20));
		else 
			posX += facing == 0 ? -MathUtil.randRange(10, 20) : MathUtil.randRange(10, 20);

        posY = Camera.view.y;
        // halfSpread centres the landing points on the target. For example, 4 meteors × 25 / 2
        // gives 50, so landing offsets run from -50 up in steps of about 20.
        int amount = MathUtil.randRange(3, 5);
        int halfSpread = amount * MathUtil.randRange(20, 30) / 2;
        for (int i = 0; i < amount; i++) {
            Enemy2 meteor = new Enemy2();
            // side is 2 when the volley starts right of the target. It mirrors each meteor's start
            // offset and landing order, and render uses it as the flip.
            meteor.side = posX > target.x ? 2 : 0;
            meteor.x = (posX + MathUtil.randRange(20, 30) * (meteor.side == 0 ? 1 : -1));
            meteor.y = posY - MathUtil.randRange(20, 30);
            meteor.variant = MathUtil.randRange(0, 3);
            // variant 0 meteors are faster (10 to 13) and also use a different impact effect, 134
            // instead of 133.
            meteor.speed = MathUtil.randRange(7, 10);
            if (meteor.variant == 0)
                meteor.speed = MathUtil.randRange(10, 13);
            meteor.targetX = (target.x + (meteor.side == 0 ? i * MathUtil.randRange(20, 21) - halfSpread : i * -MathUtil.randRange(20, 21) + halfSpread));
            meteor.startY = target.y;
            // scatterFrom sets the meteor's motion from its speed toward its target.
            scatterFrom(meteor.speed, null, false, meteor);
            meteor.lifeTime = state;
            sparks.add(meteor);
        }
    }

    private void updateProjectiles() {
        // Meteors are removed while the list is being walked; each removal is followed by i-- so
        // the next one is not skipped.
        for (int i = 0; i < sparks.size(); i++) {
            Enemy2 ball = (Enemy2)sparks.get(i);
            if (ball == null)
                continue;
            boolean falling = true;
            // A meteor near its landing point whose next step is walkable snaps to the tile
            // boundary and is removed with i--. The move and hit check below are skipped for that
            // meteor.
            if (MathUtil.abs(ball.x - ball.targetX) < 20 && MathUtil.abs(ball.y - ball.startY) < 20 && GameScreen.tileMap.isWalkable(ball.x + ball.vx, ball.y + ball.vy)) {
                ball.y = (ball.y + ball.vy) / TileMap.TILE_SIZE * TileMap.TILE_SIZE;
                ball.vy = 0;
                ball.age = ball.lifeTime;
                falling = false;
                int id = 133;
                if (ball.variant == 0)
                    id = 134;
                EffectSpawner.spawn(id, ball.x, ball.y, 0, 0);
                sparks.remove(ball);
                i--;
                continue;
            }
            // Only meteors that did not snap to the ground above reach this step.
            ball.move();
            // A meteor bursts when it is within one speed step of its landing point on both axes,
            // or when it outlives lifeTime. While the target is immune, only the landing branch
            // above removes meteors.
            if (!target.immune && ((MathUtil.abs(ball.x - ball.targetX) < MathUtil.abs(ball.speed) && MathUtil.abs(ball.y - ball.startY) < MathUtil.abs(ball.speed))
                    || ball.age > ball.lifeTime)) {
                int id = 133;
                if (ball.variant == 0)
                    id = 134;
                int va = falling ? ball.startY : ball.y;
                EffectSpawner.spawn(id, ball.x, va, 0, 0);
                sparks.remove(ball);
                i--;
            }
        }
        // Also ends the volley once tick passes state, even if meteors remain; finish then clears
        // them.
        if (sparks.size() == 0 || tick > state)
            finish();
    }

    /**
     * Meteors are drawn only while tick is below state. The frame alternates between variant and
     * variant + 4 every two ages; for example, variant 2 at age 2 gives frame 6.
     */
    private void renderProjectiles(Graphics2 g) {
        if (tick < state) {
            for (int i = 0; i < sparks.size(); i++) {
                Enemy2 ball = (Enemy2)sparks.get(i);
                sprite.drawAt(ball.variant + ((ball.age / 2 % 2) << 2), ball.x, ball.y, ball.side, 3, g);
            }
        }
    }
}
