/*
 * Runs one visual effect of a skill or spell as an Actor, picked by a numeric type: it places it,
 * moves it, draws it and ends it. The constructor picks the start position, flip, sprites and
 * timers for the type, may set status flags on the target, and can finish at once when the caster
 * or the effect is off screen. Each tick, update() advances age, checks the time limit and runs
 * the type's movement or countdown. It calls finish(), which applies damage from the Hit records
 * in targets, clears the flags the constructor set and marks the actor ended. render() draws by
 * type from the same age, position and particle list, and draws nothing while the effect is
 * inactive.
 */
package game;

import game.main.Viewport;

/*
 * game.SpellEffect.java
 * Class that handles position and movement of graphical effects for skills spells.
 */
public final class SpellEffect extends game.Actor {

    /**
     * Time limit checked in update() against (GameScreen.lastFrameTime - startTime) / 100; a
     * negative value turns the limit off.
     */
    public short lifetime;
    /**
     * Set only for types 28 to 31; update() passes it to emitParticles on every tick.
     */
    private short effectCode;
    /**
     * Set only for types 28 to 31; update() passes it as the last argument of travelTo on every
     * tick.
     */
    private short effectSubcode;
    /**
     * Set only when the constructor gets past its null check for target and targets; otherwise it
     * stays 0.
     */
    private long startTime;
    /**
     * -1 by default; finish() applies hits only when this is positive, so 0 or a negative value
     * from setDamage leaves hit points alone.
     */
    private int damage = -1;
    /**
     * Ticks per animation frame: render uses age / frameStep % frameCount. With the default 4 and
     * age 10, that is frame 2 of the sprite's frames; types 22 and 303 use 2.
     */
    private int frameStep;
    /**
     * Countdown used only while active is false; type 404 sets 110, and update() calls finish()
     * once it reaches 0 or below.
     */
    private int waitTicks;
    /**
     * While true, the first finish() call only ends the charge phase: it resets age, clears this
     * flag and turns off the time limit. A second finish() call does the full cleanup.
     */
    private boolean isCharging;
    /**
     * Cleared when the charge phase ends, so the lifetime check stops ending the effect from then
     * on.
     */
    private boolean hasLifetime;
    /**
     * When false, render() draws nothing and update() does no more than count down waitTicks.
     */
    public boolean active;
    /**
     * True when the caller passed x > 0 or y > 0. The type cases then keep those coordinates
     * instead of deriving a start point from the caster.
     */
    private boolean positionFixed = false;
    /**
     * Lets the type 4 fall end on the ground only once; after that the drift logic in update() is
     * skipped.
     */
    private boolean stepped = false;
    /**
     * Opacity passed to drawOpacity for type 4. It starts at 0 and becomes 10 under the conditions
     * in update().
     */
    private int opacity = 0;
    /**
     * Offset from the caster for types 13, 14, 15, 201 and 202, chosen from the caster's
     * direction: (7, -7) for direction 0 and (-8, -7) otherwise.
     */
    private int spawnDx;
    private int spawnDy;

    /**
     * Does this skill type target multiple targets?
     */
    public static boolean isMultiTarget(int type) {
        // Exactly seven type values count as multi-target. For those, finish() walks every Hit in
        // targets instead of selecting the one that matches the main target.
        if (type == 304 || type == 404
                 || type == 20 || type == 21
                || type == 105 || type == 106 || type == 55) {
            return true;
        }
        return false;
    }

    /**
     * Constructor to create a spell effect
     */
    public SpellEffect(int type, Character source, Character target, short lifetime, ItemList targets, int x, int y) {
        // Only positive x and y count as an explicit position; 0 or a negative value means the
        // position is derived from the target or the caster.
        this.type = type;
        this.source = source;
        this.lifetime = lifetime;
        this.targets = targets;
        this.target = target;
        if (x > 0) {
            this.overrideX = x;
        }
        if (y > 0) {
            this.overrideY = y;
        }
        // Without a target or a target list the constructor stops here. active stays false and no
        // sprite is set, so render() skips the effect and the first update() counts waitTicks from
        // 0 down to below zero and calls finish().
        if (this.target == null || this.targets == null) {
            return;
        }
        this.startTime = GameScreen.lastFrameTime;
        this.lightId = 0;
        this.effectX = this.target.posX;
        // Default point near the top of the target's sprite. For posY 100, spriteOffsetY -4 and
        // height 30, effectY is 100 - 4 - 30 + 5 = 71.
        this.effectY = target.posY + target.spriteOffsetY - target.height  + 5;
        // An explicit x decides flip from where the effect sits: flip is 2 when the effect is at
        // or left of the target. Without an explicit x, flip follows the caster's direction
        // (direction 0 gives 2).
        if (x > 0) {
            this.positionFixed = true;
            this.effectX = x;
            if (this.target != null) {
                this.flip = this.effectX <= this.target.posX ? 2 : 0;
            } else if (this.source != null) {
                this.flip = this.source.direction == 0 ? 2 : 0;
            }
        } else {
            if (this.source != null) {
                this.flip = this.source.direction == 0 ? 2 : 0;
            }
        }
        if (y > 0) {
            this.positionFixed = true;
            this.effectY = y;
        }
        // facing holds the opposite code of flip: flip 0 gives facing 2, and flip 2 gives facing
        // 0.
        super.facing = this.flip == 0 ? 2 : 0;
        // A splitCount of 1 means damage is not divided; type 401 raises it to 5 so that each of
        // its five projectiles carries a fifth.
        this.splitCount = 1;
        this.isCharging = false;
        this.hasLifetime = true;
        this.frameStep = 4;
        // Works out the caster-relative spawn offset before the type switch, because several cases
        // below read spawnDx and spawnDy.
        if (this.source != null) {
            byte direction = (byte)source.direction;
            switch(this.type) {
                case 12:
                case 13:
                case 14:
                case 15:
                case 201:
                case 202:
                    if  (direction == 0) {
                        this.spawnDx = 7;
                        this.spawnDy = -7;
                    } else {
                        this.spawnDx = -8;
                        this.spawnDy = -7;
                    } 
                    break;
            }
        }
        switch (this.type) {

            case 1:
                this.sprite = new AnimatedSprite(164);
                break;
            case 2:
                this.sprite = new AnimatedSprite(165);
                break;
            case 3:
                this.sprite = new AnimatedSprite(166);
                break;
            case 4:
                // Type 4 starts at the target's feet, holds the target and runs a charge phase.
                // triggerTime 10 and drift 5 set when the fall in update() begins and how fast it
                // starts.
                if (!this.positionFixed) {
                    this.effectX = this.target.posX;
                    this.effectY = this.target.posY;
                }
                // startAction runs only when the target's flags are not set. update() later uses
                // the same test to decide whether the target falls.
                if (!Flags.isSet(target.flags)) {
                    this.target.startAction(this.source, this.targets);
                }
                this.lightId = 1;
                this.sprite = new AnimatedSprite(44);
                this.isCharging = true;
                this.target.held = true;
                this.triggerTime = 10;
                this.drift = 5;
                break;
            case 5:
                this.sprite = new AnimatedSprite(162);
                // Status flags set in this switch are cleared by the matching case in finish(), so
                // each one lasts exactly as long as the effect.
                this.target.stunned = true;
                break;
            case 6:
                this.sprite = new AnimatedSprite(194);
                this.target.shielded = true;
                this.target.silenced = true;
                break;
            case 7:
                this.sprite = new AnimatedSprite(37);
                break;
            case 8:
                this.sprite = new AnimatedSprite(191);
                this.secondSprite = new AnimatedSprite(192);
                this.triggerTime = 1;
                // The end tick is randRange(15, 20) past triggerTime; render draws the layered
                // sprites only from triggerTime on.
                this.durationTicks = MathUtil.randRange(15, 20) + this.triggerTime;
                break;
            case 9:
                // Type 9 has no sprite; it attaches a particle to the target with 2000 as the last
                // argument. finish() adds the same particle with 1000 when the mark is removed.
                GameScreen2.addParticleOn(34, this.target.posX, this.target.posY + this.target.spriteOffsetY - 5, this.target, 0, 2000);
                this.target.marked = true;
                break;
            case 10:
                this.sprite = new AnimatedSprite(162);
                this.arrived = false;
                // The bob starts half the target's height above the sprite base; update() counts
                // it up to 20 and then resets it, and render shows the sprite only while it is
                // below 5.
                this.bobOffset = -this.target.height/2;
                break;
            case 11:
                this.sprite = new AnimatedSprite(168);
                this.target.frozen = true;
                break;
            case 12:
                if (!this.positionFixed) {
                    this.effectX = this.source.posX;
                    this.effectY = this.source.posY + this.source.spriteOffsetY;
                }
                // Type 12 stores the caster's skill id for the accumMp draw in render, and starts
                // at frame cursor 2 with launchState 0, meaning still on the way.
                this.skillId = this.source.getSkillId();
                this.secondSprite = new AnimatedSprite(2);
                this.travelTime = 10;
                this.startTravel(this.travelTime, this.target);
                this.frameCursor = 2;
                this.launchState = 0;
                break;
            case 13:
            case 201:
                if (!this.positionFixed) {
                    // The projectile starts at the caster plus the direction-based spawn offset;
                    // startTravel sets its destination to the target.
                    this.effectX = this.source.posX + this.spawnDx;
                    this.effectY = this.source.posY + this.source.spriteOffsetY + this.spawnDy;
                }
                this.sprite = new AnimatedSprite(7);
                this.startTravel(15, this.target);
                this.triggerTime = 4;
                break;	
            case 14:
                if (!this.positionFixed) {
                    this.effectX = this.source.posX + this.spawnDx;
                    this.effectY = this.source.posY + this.source.spriteOffsetY + this.spawnDy;
                }
                this.sprite = new AnimatedSprite(117);
                this.startTravel(14, this.target);
                this.triggerTime = 4;
                break;
            case 15:
                if (!this.positionFixed) {
                    this.effectX = this.source.posX + this.spawnDx;
                    this.effectY = this.source.posY + this.source.spriteOffsetY + this.spawnDy;
                }
                // durationTicks 60 limits how long update() keeps calling spawnBurst; the effect
                // cannot end before age passes 60.
                this.durationTicks = 60;
                this.sprite = new AnimatedSprite(19);
                this.secondSprite = new AnimatedSprite(20);
                this.travelTime = 30;
                this.orbit(true, this.source);
                this.frameIndex = frameFor(baseFrame);
                break;
            case 16: {
                this.sprite = new AnimatedSprite(77);
                // Types 16 starts 3 to 5 particles over the target at the top of the viewport.
                // Each particle waits lifetimeTicks before it moves and is drawn. anchorY keeps
                // the target's feet height for the landing test in update().
                int count = MathUtil.randRange(3, 5);
                this.effectX = this.target.posX;
                this.effectY = Camera.viewport.top;
                for (int i = 0; i < count; i++){
                    Particle p = new Particle();
                    p.x = this.effectX + MathUtil.randomOffset(20);
                    p.y = this.effectY + MathUtil.randomOffset(13);
                    p.anchorY = this.target.posY;
                    p.variant = MathUtil.randRange(0, this.sprite.frameCount);
                    p.driftX = MathUtil.randomBelow(2);
                    p.lifetimeTicks = MathUtil.randomBelow(15);
                    p.velocityY = -MathUtil.randRange(6, 9);
                    // The speed set just before is replaced in every branch here. Variant 0 falls
                    // fastest (9 to 12), variants 1 and 2 at 6 to 8, and every other variant at 3
                    // to 5.
                    if (p.variant == 0) {
                        p.velocityY = MathUtil.randRange(9, 12);
                    } else if (p.variant == 1 || p.variant == 2) {
                        p.velocityY = MathUtil.randRange(6, 8);
                    } else {
                        p.velocityY = MathUtil.randRange(3, 5);
                    }
                    this.particles.add(p);
                }
                break;
            }
            case 17:
                // Types 17 and 101 share the projectile volley from spawnParticles; update() and
                // render() route both to updateParticles and renderParticles.
                spawnParticles();
                break;
            case 18:
                this.durationTicks = 10;
                this.triggerTime = 7;
                this.effectX = this.target.posX;
                this.effectY = Camera.viewport.top + 20;
                // The start point ends up 50 pixels above the top of the target's sprite. After
                // triggerTime, update() arcs the effect from there down to the target.
                this.effectY = this.target.posY + this.target.spriteOffsetY - this.target.height - 50;
                GameScreen2.addParticle(40, this.effectX, this.effectY, 0, this.flip);
                break;
            case 21:
                this.durationTicks = 10;
                this.triggerTime = 7;
                this.effectX = this.target.posX;
                // Type 21 sits at the target's mid-height and only waits durationTicks; the
                // visible part is the particle added here.
                this.effectY = this.target.posY + this.target.spriteOffsetY - this.target.height/2;
                GameScreen2.addParticle(137, this.effectX, this.effectY, 0, this.flip);
                break;
            case 22:
                this.sprite = new AnimatedSprite(206);
                this.frameStep = 2;
                break;
            case 23:
                this.sprite = new AnimatedSprite(205);
                break;
            case 28:
            case 29:
            case 30:
            case 31:
                // Each of types 28 to 31 pairs its sprite with a particle code for emitParticles
                // and a code for travelTo, and both are used on every update.
                if (this.type == 28) {
                    this.sprite = new AnimatedSprite(184);
                    this.effectCode = 22;
                    this.effectSubcode = 145;
                } else if (this.type == 29) {
                    this.sprite = new AnimatedSprite(185);
                    this.effectCode = 142;
                    this.effectSubcode = 119;
                } else if (this.type == 30) {
                    this.sprite = new AnimatedSprite(187);
                    this.effectCode = 143;
                    this.effectSubcode = 30;
                } else if (this.type == 31) {
                    this.sprite = new AnimatedSprite(189);
                    this.effectCode = 144;
                    this.effectSubcode = 118;
                }
                // Starts at the caster's mid-height and faces the target: flip 2 when the caster
                // is right of the target, otherwise flip 0.
                if (!this.positionFixed) {
                    this.effectX = this.source.posX;
                    this.effectY = this.source.posY + this.source.spriteOffsetY - this.source.height/2;
                    if (this.source.posX > this.target.posX) {
                        this.flip = 2;
                    } else {
                        this.flip = 0;
                    }
                }
                this.travelTime = 6;
                this.startTravel(this.travelTime, this.target);
                this.triggerTime = 2;
                break;
            case 32:
                this.sprite = new AnimatedSprite(168);
                this.target.faceTarget(this.source);
                break;
            case 33:
                // Type 33 passes the effect's default coordinates (or the explicit x and y) to the
                // target; it has no sprite and no update or render case.
                this.target.startFollowing(this.effectX, this.effectY);
                break;
            case 34:
                // After each of these status flags is set, refreshBubbles runs so the target's
                // display matches the new state; finish() does the same after clearing the flag.
                this.target.burning = true;
                this.target.refreshBubbles();
                break;
            case 35:
                this.target.chilled = true;
                this.target.refreshBubbles();
                break;
            case 36:
                this.target.poisoned = true;
                this.target.refreshBubbles();
                break;
            case 37:
                this.target.cursed = true;
                this.target.refreshBubbles();
                break;
            case 38:
                this.sprite = new AnimatedSprite(210);
                this.target.shielded = true;
                this.target.disarmed = true;
                break;
            case 39:
                this.sprite = new AnimatedSprite(205);
                break;
            case 50:
                this.sprite = new AnimatedSprite(167);
                // Type 50 starts charging; update() keeps its animation looping on the early
                // frames until finish() ends the charge.
                this.isCharging = true;
                break;
            case 55:
                this.sprite = new AnimatedSprite(156);
                if (this.source != null) {
                    GameScreen2.addParticle(129, this.source.posX, this.source.posY + this.source.spriteOffsetY - this.source.height/2, 0, 0);
                }
                break;
            case 56:
                this.sprite = new AnimatedSprite(168);
                this.target.enableFollow();
                break;
            case 100:
                // Type 100 drops from the top of the viewport onto the ground below the target;
                // render draws it while age is below durationTicks.
                this.durationTicks = 30;
                this.phase = this.durationTicks;
                this.sprite = new AnimatedSprite(160);
                this.arrived = false;
                this.effectX = this.target.posX;
                this.effectY = Camera.viewport.top;
                this.targetX =  this.target.posX;
                // Scans down from the target in tile-sized steps over one viewport height and
                // stops at the first cell where isPassable is true. The y is rounded down to a
                // tile edge; for tileSize 16 and a hit at posY + 16 = 116, targetY is 116 / 16 *
                // 16 = 112. If no cell matches, targetY keeps its earlier value.
                for (int i = 0; i < Viewport.viewHeight; i += GameMap.tileSize) {					
                    if (GameScreen.map.isPassable(this.target.posX, this.target.posY + i)) {
                        this.targetY = (this.target.posY + i)/GameMap.tileSize * GameMap.tileSize;
                        break;
                    }
                }
                // The launch speed is a random randRange(7, 13).
                this.launchAt(MathUtil.randRange(7, 13), this.targetX, this.targetY);
                break;
            case 101:
                spawnParticles();
                break;
            case 102:
                // Types 102 and 103 set up the same way and differ only in travelTime (10 or 6)
                // and in the code update() passes to travelTo.
                if (!this.positionFixed) {
                    this.effectX = this.source.posX;
                    this.effectY = this.source.posY + this.source.spriteOffsetY - 10;
                    if (this.source.posX > this.target.posX) {
                        this.flip = 2;
                    } else {
                        this.flip = 0;
                    }
                }
                this.phase = 0;
                this.travelTime = 10;
                this.sprite = new AnimatedSprite(140);
                this.startTravel(this.travelTime, this.target);
                break;
            case 103:
                if (!this.positionFixed) {
                    this.effectX = this.source.posX;
                    this.effectY = this.source.posY + this.source.spriteOffsetY - 10;
                    if (this.source.posX > this.target.posX) {
                        this.flip = 2;
                    } else {
                        this.flip = 0;
                    }
                }
                this.phase = 0;
                this.travelTime = 6;
                this.sprite = new AnimatedSprite(140);
                this.startTravel(this.travelTime, this.target);
                break;
            case 104:
                this.effectX = this.target.posX;
                for (int i = 0; i < Viewport.viewHeight; i += GameMap.tileSize) {					
                    if (GameScreen.map.isPassable(this.target.posX, this.target.posY + i)) {
                        // Type 104 uses the same downward scan as type 100, but puts the effect
                        // itself on the first matching tile edge.
                        this.effectY = (this.target.posY + i)/GameMap.tileSize * GameMap.tileSize;
                        break;
                    }
                }
                this.sprite = new AnimatedSprite(149);
                // The effect lasts one pass of the animation at 3 ticks per frame plus 20 ticks: a
                // 6-frame sprite gives 6 * 3 + 20 = 38 ticks, and render holds the last frame for
                // those final 20.
                this.durationTicks = this.sprite.frameCount * 3 + 20;
                GameScreen2.addParticle(136, this.effectX, this.effectY, 0, 0);
                break;
            case 202:
                if (!this.positionFixed) {
                    this.effectX = this.source.posX + this.spawnDx;
                    this.effectY = this.source.posY + this.source.spriteOffsetY + this.spawnDy;
                }
                this.sprite = new AnimatedSprite(10);
                this.startTravel(15, this.target);
                this.triggerTime = 4;
                break;
            case 301:
                this.sprite = new AnimatedSprite(156);
                break;
            case 302:
                GameScreen2.addParticle(39, this.target.posX + (this.target.direction == 0 ? 15 : -15), this.target.posY + this.target.spriteOffsetY, 0, 0);
                this.target.pulsing = true;
                break;
            case 303:
                this.sprite = new AnimatedSprite(130);
                this.frameStep = 2;
                break;
            case 304:
                // Type 304 travels in a straight horizontal line a fixed 10 tiles toward the
                // target's side, however far away the target is; with tileSize 16 that is 160
                // pixels. startTravel gets no target, so the set targetX and targetY stay the
                // destination.
                this.travelDistance = 10 * GameMap.tileSize;
                this.sprite = new AnimatedSprite(132);
                if (!this.positionFixed) {
                    this.effectY = this.source.posY + this.source.spriteOffsetY - 10;	
                    this.targetY = this.effectY;
                    if (this.source.posX > this.target.posX) {
                        this.effectX = this.source.posX;
                        this.targetX = this.effectX - this.travelDistance;
                        this.flip = 2;
                    } else {
                        this.effectX = this.source.posX;
                        this.targetX = this.effectX + this.travelDistance;
                        this.flip = 0;
                    }
                } else {
                    // With a fixed start the given point is lifted 10 pixels, the same lift as the
                    // caster-based start, and the direction comes from the effect's position
                    // relative to the target.
                    this.effectY = this.effectY - 10;	
                    this.targetY = this.effectY;
                    if (this.effectX > this.target.posX) {
                        this.targetX = this.effectX - this.travelDistance;
                        this.flip = 2;
                    } else {
                        this.targetX = this.effectX + this.travelDistance;
                        this.flip = 0;
                    }
                }
                // phase is the sprite frame that render draws for type 304: 0 until the first
                // contact in update(), then 1.
                this.phase = 0;
                this.travelTime = 7;
                this.startTravel(this.travelTime, (Character) null);
                break;
            case 401: {
                // With splitCount 5, each projectile that arrives shows and subtracts a fifth of
                // the hit's damage in applyEffectTo.
                this.splitCount = 5;
                // five particles stacked vertically in front of the caster
                for (int i = 0; i < 5; i++) {
                    Particle p = new Particle();
                    // With a fixed position the column uses facing; otherwise it uses the caster's
                    // direction and mid-height.
                    int dx = super.facing == 0 ? 30 : -30;
                    int px = this.effectX + dx;
                    int py = this.effectY;
                    if (!this.positionFixed) {
                        dx = this.source.direction == 0 ? 30 : -30;
                        px = this.source.posX + dx;
                        py = this.source.posY + this.source.spriteOffsetY - this.source.height / 2;
                    }
                    // step points back toward the caster, so the outer particles trail the middle
                    // one and form a bow. For dx 30, step is -2: particle 0 sits at px - 6, py -
                    // 16 and particle 2 at px, py.
                    int step = dx < 0 ? 2 : -2;
                    if (i == 0) {
                        p.sprite = new AnimatedSprite(134);
                        p.x = px + step * 3;
                        p.y = py - 16;
                    }
                    if (i == 1) {
                        p.sprite = new AnimatedSprite(135);
                        p.x = px + step;
                        p.y = py - 8;
                    }
                    if (i == 2) {
                        p.sprite = new AnimatedSprite(20);
                        p.x = px;
                        p.y = py;
                    }
                    if (i == 3) {
                        p.sprite = new AnimatedSprite(136);
                        p.x = px + step;
                        p.y = py + 8;
                    }
                    if (i == 4) {
                        p.sprite = new AnimatedSprite(137);
                        p.x = px + step * 3;
                        p.y = py + 16;
                    }
                    // maxAge 60 is the number of ticks update() steers each particle toward the
                    // target before it lands.
                    p.maxAge = 60;
                    p.spread = 30;
                    p.speed = 15;
                    Actor.prepareParticle(true, 0, p);
                    p.variant = 0;
                    this.particles.add(p);
                }
                break;
            }
            case 402:
                this.sprite = new AnimatedSprite(152);
                this.isCharging = true;
                // Type 402 draws its sprite only after triggerTime, and update() finishes it once
                // the charge phase has ended.
                this.triggerTime = 10;
                GameScreen2.addParticle(40, this.target.posX, this.target.posY + this.target.spriteOffsetY - this.target.height/2, 0, 0);
                break;
            case 404:
                // Type 404 runs 20 ticks of alternating charge sprites, then one pass of the main
                // sprite at 2 ticks per frame. waitTicks is the delay used only when the check
                // below makes it inactive.
                this.waitTicks = 110;
                this.sprite = new AnimatedSprite(56);
                this.secondSprite = new AnimatedSprite(45);
                this.thirdSprite = new AnimatedSprite(147);
                this.durationTicks = 20 + 2 * this.sprite.frameCount;
                this.effectX = this.target.posX;
                // Raised above the target's top by the sprite's anchorY.
                this.effectY = this.target.posY + this.target.spriteOffsetY - this.target.height - this.sprite.anchorY;
                break;
            case 407:
                this.sprite = new AnimatedSprite(53);
                this.secondSprite = new AnimatedSprite(54);
                this.triggerTime = 10;
                this.durationTicks = MathUtil.randRange(15, 20) + this.triggerTime;
                break;
        }
        this.active = true;
        if (this.type == 404) {
            // When an effect of type 78 from the same caster is in EffectManager.effects, this
            // effect goes inactive and takes that effect's position. It then waits out waitTicks
            // and finishes without drawing. With several matches, the last one's position wins.
            for (int i = 0; i < EffectManager.effects.size(); i++) {
                Actor fx = (Actor) EffectManager.effects.get(i);
                if (fx != null && fx.source != null && fx.source == this.source) {
                    if (fx.type == 78) {
                        this.active = false;
                        this.effectX = fx.effectX;
                        this.effectY = fx.effectY;
                    }
                }
            }
        }
        // Culling: the effect finishes at once when the caster, if found and not the hero, has its
        // bounding box off screen and noCollision is false. It also finishes at once when both x
        // and y are non-zero and a 20 by 20 box around the effect is off screen.
        boolean result = true;
        if (this.source != null) {
            Character entity = GameScreen2.findEntity(this.source.id, this.source.type);
            if (entity != null && GameScreen2.hero != null && entity != GameScreen2.hero) {
                if (!GameScreen2.isOnScreen(entity.posX - entity.width/2, entity.posY - entity.height, entity.width, entity.height)) {
                    if (!entity.noCollision) {
                        result = false;
                    }
                }
            }
        }
        if (x != 0 && y != 0) {
            if (!GameScreen2.isOnScreen(this.effectX - 10, this.effectY - 10, 20, 20)) {
                result = false;
            }
        }
        if (!result) {
            // For charging types this first finish() only ends the charge phase, so the effect
            // keeps running in its charge-ended state.
            finish();
        }
    }

    public final void setDamage(int value) {
        // finish() applies hits only when this value is positive.
        this.damage = value;
    }

    private void applyHit(Hit hit) {
        // Shows and applies the damage through applyEffectTo, then calls hit.apply with
        // splitCount. Types 304 and 401 use it to land a hit on contact instead of waiting for
        // finish().
        applyEffectTo(hit);
        hit.apply(this.splitCount);
    }

    
    public final void finish() {
        // First stage for charging effects: age goes back to 0 so the charge-ended logic in
        // update() and render counts from zero. Type 4 also knocks the target back by 50.
        if (this.isCharging) {
            this.age = 0;
            this.isCharging = false;
            this.hasLifetime = false;
            switch (this.type) {
                case 4:
                    this.target.knockBack(50);
                    break;
            }
            return;
        }
        if (this.particles.size() > 0) {
            this.particles.clear();
        }
        if (this.overflow.size() > 0) {
            this.overflow.clear();
        }
        // First damage pass: shows and applies each pending hit of a multi-target type, or only
        // the Hit that Hit.select finds for the main target's id and type.
        if (this.damage > 0 && this.targets != null && this.targets.size() != 0) {
            if (isMultiTarget(this.type)) {
                for (int i = 0; i < this.targets.size(); i++) {
                    applyEffectTo((Hit)this.targets.get(i));
                }
            } else {
                applyEffectTo(Hit.select(this.targets, this.target.id, this.target.type));
            }
        }
        // Second pass: for multi-target types, every hit not yet done gets status 3 on its target
        // and hit.apply(splitCount); a single target gets only status 3.
        if (this.damage > 0) {
            if (isMultiTarget(this.type)) {
                for (int i = 0; this.targets != null && i < this.targets.size(); i++) {
                    Hit hit = (Hit)this.targets.get(i);
                    if (!hit.done) {
                        Character target = Character.findActor(hit.kind, hit.slot);
                        if (target != null) {
                            target.applyStatus(3);
                            hit.apply(this.splitCount);
                        }
                    }
                }
            } else {
                this.target.applyStatus(3);
            }
        }
        // Undoes the flags and following the constructor started for the same type, and refreshes
        // the target's status bubbles where the constructor did.
        switch(this.type) {
            case 4:
                this.target.held = false;
                break;
            case 5:
                this.target.stunned = false;
                break;	
            case 6:
                this.target.silenced = false;
                this.target.shielded = false;
                break;
            case 9:
                this.target.marked = false;
                GameScreen2.addParticleOn(34, this.target.posX, this.target.posY + this.target.spriteOffsetY - 5, this.target, 0, 1000);
                break;
            case 11:
                this.target.frozen = false;
                break;
            case 32:
                this.target.release();
                break;
            case 34:
                this.target.burning = false;
                this.target.refreshBubbles();
                break;
            case 35:
                this.target.chilled = false;
                this.target.refreshBubbles();
                break;
            case 36:
                this.target.poisoned = false;
                this.target.refreshBubbles();
                break;
            case 37:
                this.target.cursed = false;
                this.target.refreshBubbles();
                break;
            case 38:
                this.target.disarmed = false;
                this.target.shielded = false;
                break;
            case 56:
                this.target.disableFollow();
                break;
            case 302:
                this.target.pulsing = false;
                GameScreen2.addParticle(39, this.target.posX + (this.target.direction == 0 ? 15 : -15), this.target.posY + this.target.spriteOffsetY, 0, 0);
                break;
        }
        // Last stage: ended is set and age becomes -1.
        this.ended = true;
        this.age = -1;
    }

    private void applyEffectTo(Hit hit) {
        // Skips null or finished hits, and targets that cannot be found or are untargetable or
        // immune, so those get no text and no hit point change.
        if (hit == null || hit.done) {
            return;
        }
        Character target = Character.findActor(hit.kind, hit.slot);
        if (target == null || target.untargetable || target.immune) {
            return;
        }
        if (hit.damage > 0) {
            target.applyAttacker((byte)1, this.source);
        }
        ActionHelper.recordHit(hit, target, this.source);
        // Damage text uses color 1, or 5 when the target is critical. Zero damage shows no text,
        // and negative damage shows text without changing hit points.
        int color = 1;
        if (target.critical) {
            color = 5;
        }
        String amount = ""+hit.damage;
        // When damage is split, each call shows and subtracts damage / splitCount: 103 damage
        // split 5 ways shows "20" and takes 20 per call.
        if (this.splitCount > 1) {
            amount = ""+(hit.damage / (this.splitCount));
        }
        if (hit.damage != 0) {
            GameScreen2.showText(amount, target.posX, target.posY + target.spriteOffsetY - target.height, (byte)color);
        }
        if (hit.damage > 0) {
            // Hit points change only while hit.limit is below the current hp. For an unsplit hit,
            // hp 80 and limit 50 give hp 50, while hp 40 and limit 50 leave it at 40.
            if (hit.limit < target.hp) {
                if (this.splitCount > 1) {
                    target.setVital((byte)0, target.hp - hit.damage / this.splitCount);
                } else {
                    target.setVital((byte)0, hit.limit);
                }
            }
            target.markActive();
        }
        ActionHelper.clearHit(hit);
    }

    public final void update() {
        // An inactive effect only counts down waitTicks here and finishes once it reaches 0 or
        // below.
        if (!this.active) {
            this.waitTicks--;
            if (this.waitTicks <= 0) {
                finish();
            }
            return;
        }
        this.age++;
        // age wraps to 0 after 300, so it stays between 0 and 300 and age-based animations repeat.
        if (this.age > 300) {
            this.age = 0;
        }
        // The effect keeps running while lifetime is negative, the limit is off, or elapsed / 100
        // is still below lifetime. For lifetime 15, startTime 1000 and lastFrameTime 2500, elapsed
        // / 100 is 15, so finish() runs.
        if (this.lifetime < 0 || !this.hasLifetime || ((GameScreen.lastFrameTime - this.startTime) / 100) < this.lifetime) {
        } else {
            finish();
            return;
        }
        switch (this.type) {

            // These types have no per-tick logic; render animates them from age alone, and they
            // end through the time limit.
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
                // The effect follows the target's x while the target is held.
                if (this.target != null && this.target.held) {
                    this.effectX = this.target.posX;
                }
                if (this.isCharging) {
                    // After triggerTime, a flagged target falls: drift grows by 1 per tick up to
                    // 10 while the cell below is not passable. On reaching a passable cell the
                    // target snaps to the tile edge; with tileSize 16, posY 90 and drift 8 give 98
                    // / 16 * 16 = 96. Then stepped is set and a landing particle is added.
                    if (this.age > this.triggerTime && Flags.isSet(this.target.flags) && !this.stepped) {
                        this.drift++;
                        if (this.drift > 10) {
                            this.drift = 10;
                        }
                        if (!GameScreen.map.isPassable(this.effectX, this.effectY + this.drift)) {
                            this.target.posY += drift;
                            this.effectY = this.target.posY;
                        } else {
                            this.target.posY = ((this.target.posY + this.drift)/GameMap.tileSize) * GameMap.tileSize;
                            this.drift = 0;
                            this.effectY = this.target.posY;
                            this.stepped = true;
                            GameScreen2.addParticle(30, this.effectX, this.effectY, 0, this.flip);
                        }
                    }
                    // Opacity becomes 10 when the target is not flagged, or when it is flagged and
                    // over a passable cell. The return keeps the charge phase out of the shake
                    // code below.
                    if (Flags.isSet(this.target.flags)) {
                        if (GameScreen.map.isPassable(this.effectX, this.effectY)) {
                            this.opacity = 10;
                        }
                    } else {
                        this.opacity = 10;
                    }
                    return;
                } else {
                    // Once the charge has ended, the target shakes 2 pixels left or right on
                    // alternate ticks until age reaches triggerTime; then the effect finishes and
                    // adds a particle.
                    if (this.age >= this.triggerTime) {
                        finish();
                        GameScreen2.addParticle(30, this.effectX, this.effectY, 0, this.flip);
                    } else {
                        this.target.posX += this.age % 2 == 0 ? 2 : -2;
                    }
                }
                break;
            case 7:
                // Type 7 stays on the target's feet every tick.
                this.effectX = this.target.posX;
                this.effectY = this.target.posY + this.target.spriteOffsetY;
                break;
            case 8:
                if (this.age > this.durationTicks) {
                    finish();
                }
                break;
            case 10: {
                // bobOffset cycles from minus half the height up to 20. For height 30 that is -15
                // to 20, and render shows only the values below 5.
                int y = this.target.posY + this.target.spriteOffsetY;
                this.bobOffset++;
                if (this.bobOffset > 20) {
                    this.bobOffset = -this.target.height/2;
                }
                this.effectX = this.target.posX;
                this.effectY = y + this.bobOffset;
                break;
            }
            case 12: {
                int start = this.skillId;
                // While launchState is 0 the effect moves toward its destination. On arrival it
                // adds a burst, clears particles and sets launchState to 1, so the arrived check
                // below finishes it on the same tick.
                if (this.launchState == 0) {
                    this.moveTo(this.targetX, this.targetY);
                    if (this.effectX == this.targetX && this.effectY == this.targetY) {
                        GameScreen2.addParticle(0, this.effectX, this.effectY, 0, this.flip);
                        this.arrived = true;
                        this.particles.clear();
                        this.launchState = 1;
                    }
                }
                // frameCursor cycles through frameSetA's length. The caster's direction picks
                // frameSetA or frameSetB for flip, and flip indexes offsetTable for the draw
                // offset.
                if (this.frameCursor > this.frameSetA.length - 1) {
                    this.frameCursor = 0;
                }
                if (this.source.direction == 0) {
                    this.flip = this.frameSetA[this.frameCursor];
                } else {
                    this.flip = this.frameSetB[this.frameCursor];
                }
                this.offX = this.offsetTable[this.flip][0];
                this.offY = this.offsetTable[this.flip][1];
                this.castDir = this.source.direction;
                this.skillId = start;
                // frameIndex is half the cursor, so the second sprite's frame changes every two
                // ticks.
                this.frameIndex = this.frameCursor	/ 2;
                this.labelX = -14;
                this.labelY= -7;
                this.frameCursor++;
                if (this.arrived && this.particles.size() == 0) {
                    finish();
                }
                break;
            }
            case 13:
            case 201:
                // Moves toward the destination set by startTravel, handing travelTo this type's
                // timing and particle code.
                travelTo(this.targetX, this.targetY, this.triggerTime, 21);
                break;
            case 14:
                travelTo(this.targetX, this.targetY, this.triggerTime, 2);
                break;
            case 15:
                // Bursts are spawned while age is below durationTicks. The effect ends once no
                // particles remain and age has passed durationTicks, with a closing particle at
                // the target's x.
                if (this.age < this.durationTicks) {
                    this.spawnBurst(this.triggerTime);
                    this.frameIndex = frameFor(baseFrame);
                }
                if (this.particles.size() == 0 && this.age > this.durationTicks) {
                    GameScreen2.addParticle(3, this.target.posX, this.effectY, 0, this.flip);
                    finish();
                }
                emitParticles(16, this.effectX, this.effectY, 4, this.flip);
                break;
            case 16:
                // A particle moves only after its own delay (lifetimeTicks) and gains 1 of
                // downward speed each tick. It is removed with a burst on a solid cell, or within
                // 20 above the anchor over a passable cell while falling. The effect finishes as
                // soon as the list is empty.
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle)this.particles.get(i);
                    p.age++;
                    if (p.age >= p.lifetimeTicks) {
                        p.advance();
                        p.velocityY++;
                        if (GameScreen.map.isSolidAt(p.x, p.y)) {
                            GameScreen2.addParticle(GameObject.pickEffectCode(), p.x, p.y, 0, this.flip);
                            this.particles.removeAt(i);
                            i--;
                        }
                        if (p.y > p.anchorY - 20) {
                            if (GameScreen.map.isPassable(p.x, p.y)) {
                                if (p.velocityY > 0) {
                                    GameScreen2.addParticle(30, p.x, p.y, 0, this.flip);
                                    this.particles.removeAt(i);
                                    i--;
                                }
                            }
                        }
                    }
                    if (this.particles.size() == 0) {
                        finish();
                    }
                } 
                break;
            case 17:
                updateParticles();
                break;
            case 18:
                // After triggerTime, arcX and arcY are the point at distance along angle from the
                // start point, which is the target's position; arc then runs from the start point
                // to there with 30 as its last argument.
                if (this.age > this.triggerTime) {
                    int originX = this.effectX;
                    int originY = this.effectY;
                    int angle = MathUtil.angleOf(this.target.posX - originX, this.target.posY - originY);
                    int distance = MathUtil.abs(Character.distanceBetween(originX, originY, this.target.posX, this.target.posY));
                    this.arcX = originX + MathUtil.cos(angle) * distance /1000;
                    this.arcY = originY + MathUtil.sin(angle) * distance /1000;
                    this.arc(originX, originY, this.arcX, this.arcY, 30);
                }
                // Ends with a particle at the target after durationTicks.
                if (this.age > this.durationTicks) {
                    GameScreen2.addParticle(126, this.target.posX, this.target.posY + this.target.spriteOffsetY - 5, 0, 0);
                    finish();
                }
                break;
            case 19:
                // Types 19 and 20 are one-shot: they add their particles and finish on the first
                // update.
                GameScreen2.addParticle(23, this.target.posX, this.target.posY + this.target.spriteOffsetY - this.target.height / 2, 0, 0);
                finish();
                break;
            case 20:
                GameScreen2.addParticleOn(34, this.target.posX, this.target.posY + this.target.spriteOffsetY - 5, this.target, 0, 1000);
                // Type 20 marks each entry of targets, read through Hit.targetAt, with a particle
                // at its mid-height.
                for (int i = 0; i < this.targets.size(); i++) {
                    Character hitTarget = Hit.targetAt(this.targets, i);
                    GameScreen2.addParticle(23, hitTarget.posX, hitTarget.posY + hitTarget.spriteOffsetY - hitTarget.height / 2, 0, 0);
                }
                finish();
                break;
            case 21:
                if (this.age > this.durationTicks) {
                    finish();
                }
                break;
            case 28:
            case 29:
            case 30:
            case 31:
                // Types 28 to 31 travel with their own travelTo code and leave a trail through
                // emitParticles every tick.
                travelTo(this.targetX, this.targetY, this.triggerTime, this.effectSubcode);
                emitParticles(this.effectCode, this.effectX, this.effectY, 4, this.flip);
                break;
            case 50:
                // Once the charge has ended, the animation plays through once, frameCount *
                // frameStep ticks, and then the effect finishes.
                if (!this.isCharging) {
                    if (this.age >= this.sprite.frameCount * this.frameStep) {
                        finish();
                    }
                    return;
                }
                // hold the animation on its early frames while charging
                if (this.age / this.frameStep % this.sprite.frameCount > 2) {
                    this.age--;
                }
                // For half of every 30-frame window the held frame stays. In the other half age
                // goes back to frameStep, restarting at frame 1.
                if (GameScreen.frameCounter % 30 >= 15) {
                    return;
                }
                this.age = this.frameStep;
                break;
            case 100:
                // While falling, a flagged target is pushed down with the effect. On arrival a
                // particle is added and age resets, and the effect finishes once age passes 2.
                if (!this.arrived) {
                    travelTo(this.targetX, this.targetY, this.triggerTime, -1);
                    if (Flags.isSet(this.target.flags)) {
                        if (this.effectY > this.target.posY) {
                            this.target.posY = this.effectY;
                        }
                    }
                    if (this.effectX == this.targetX && this.effectY == this.targetY) {
                        GameScreen2.addParticle(52, this.effectX, this.effectY, 0, 0);
                        this.arrived = true;
                        this.age = 0;
                    }
                } else {
                    if (this.age > 2) {
                        GameScreen2.addParticle(132, this.effectX, this.effectY, 0, 0);
                        finish();
                    }
                }
                break;
            case 101:
                updateParticles();
                break;
            case 102:
                // Types 102 and 103 differ only in the code passed to travelTo.
                travelTo(this.targetX, this.targetY, 0, 118);
                break;
            case 103:
                travelTo(this.targetX, this.targetY, 0, -1);
                break;
            case 104:
                // Ends after durationTicks with a closing particle at the same spot as the opening
                // one.
                if (this.age > this.durationTicks) {
                    finish();
                    GameScreen2.addParticle(136, this.effectX, this.effectY, 0, 0);
                }
                break;
            case 105:
                // Types 105 and 106 are one-shot: a particle at the caster and one at each hit
                // target that can be found, then finish on the same tick.
                GameScreen2.addParticle(129, this.source.posX, this.source.posY + this.source.spriteOffsetY - this.source.height / 2, 0, 0);
                for (int i = 0; i < this.targets.size(); i++) {
                    Hit hit = (Hit)this.targets.get(i);
                    Character hitTarget = Character.findActor(hit.kind, hit.slot);
                    if (hitTarget != null) {
                        GameScreen2.addParticle(119, hitTarget.posX, hitTarget.posY + hitTarget.spriteOffsetY - hitTarget.height / 2, 0, 0);
                    }
                }
                finish();
                break;
            case 106:
                GameScreen2.addParticle(148, this.source.posX, this.source.posY + this.source.spriteOffsetY - this.source.height / 2, 0, 0);
                for (int i = 0; i < this.targets.size(); i++) {
                    Hit hit = (Hit)this.targets.get(i);
                    Character hitTarget = Character.findActor(hit.kind, hit.slot);
                    if (hitTarget != null) {
                        GameScreen2.addParticle(118, hitTarget.posX, hitTarget.posY + hitTarget.spriteOffsetY - hitTarget.height / 2, 0, 0);
                    }
                }
                finish();
                break;
            case 202:
                travelTo(this.targetX, this.targetY, this.triggerTime, 21);
                break;
            case 203:
            case 204: {
                // Types 203 and 204 put a single particle at the target's mid-height, code 118 or
                // 123 for 204, and finish on their first update.
                this.effectX = this.target.posX;
                this.effectY = this.target.posY + this.target.spriteOffsetY - this.target.height/2;
                int code = 118;
                if (this.type == 204) {
                    code = 123;
                }
                GameScreen2.addParticle(code, this.effectX, this.effectY, 0, 0);
                finish();
                break;
            }
            case 205:
                // Every 20 frames type 205 spawns a new effect near the caster. This case has no
                // end condition of its own, so only the time limit ends it.
                if (GameScreen.frameCounter % 20 == 0) {
                    GameScreen2.spawnEffect(141, 0, this.source.posX, this.source.posY + this.source.spriteOffsetY + this.source.spriteOffsetY - 10, 0);
                }
                break;
            case 304:
                // Each tick the effect moves on, and any pending hit target that overlaps a 20 by
                // 20 box at the effect takes status 3 and its hit at once; the sprite then
                // switches to frame 1. The check for reaching targetX sits inside the loop, so it
                // runs once per entry in targets.
                travelTo(this.targetX, this.targetY, -1, -1);
                for (int i = 0; i < this.targets.size(); i++) {
                    Hit hit = (Hit)this.targets.get(i);
                    if (!hit.done) {
                        Character hitTarget = Character.findActor(hit.kind, hit.slot);
                        if (hitTarget == null) {
                            continue;
                        }
                        if (MathUtil.intersects(this.effectX, this.effectY, 20, 20, hitTarget.posX, hitTarget.posY, hitTarget.width, hitTarget.height)) {
                            GameScreen2.addParticle(0, hitTarget.posX, this.effectY, 0, 0);
                            hitTarget.applyStatus(3);
                            applyHit(hit);
                            this.phase = 1;
                        }
                    }
                    if (this.effectX == this.targetX) {
                        GameScreen2.addParticle(0, this.effectX, this.effectY, 0, 0);
                        finish();
                    }
                }
                break;
            case 401:
                // Each particle is steered toward the target until maxAge. Past maxAge it is
                // removed, adds a particle at the target, gives status 3 and applies the main
                // target's hit, one fifth of the damage per arrival. The effect finishes once the
                // list is empty.
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle)this.particles.get(i);
                    p.age++;
                    if (p.age < p.maxAge) {
                        Actor.steerParticle(p.speed, this.target, p);
                        p.variant = 0;
                    }
                    if (p.age > p.maxAge) {
                        this.particles.remove(p);
                        i--;
                        GameScreen2.addParticle(16, this.target.posX, p.y, 0, this.flip);
                        this.target.applyStatus(3);
                        applyHit(Hit.select(this.targets, this.target.id, this.target.type));
                    }
                    if (this.particles.size() == 0) {
                        finish();
                    }
                }
                break;
            case 402:
                // Waits until finish() has ended the charge phase, then adds a particle at the
                // target and finishes.
                if (!this.isCharging) {
                    GameScreen2.addParticle(40, this.target.posX, this.target.posY + this.target.spriteOffsetY - this.target.height / 2, 0, 0);
                    finish();
                }
                break;
            case 403:
            case 405:
            case 406: {
                // Types 403, 405 and 406 put a single particle at the target's mid-height, code
                // 118 or 126 for 406, and finish on their first update.
                this.effectX = this.target.posX;
                this.effectY = this.target.posY + this.target.spriteOffsetY - this.target.height/2;
                int code = 118;
                if (this.type == 406) {
                    code = 126;
                }
                GameScreen2.addParticle(code, this.effectX, this.effectY, 0, 0);
                finish();
                break;
            }
            case 404:
                // During the first 10 ticks a small particle appears every third frame, one more
                // appears at age 24, and the effect ends after durationTicks.
                if (this.age < 10 && GameScreen.frameCounter % 3 == 0) {
                    GameScreen2.addParticle(122, this.effectX, this.effectY, 0, 0);
                }
                if (this.age == 24) {
                    GameScreen2.addParticle(129, this.effectX, this.effectY, 0, 0);
                }
                if (this.age > this.durationTicks) {
                    finish();
                }
                break;
            case 407:
                if (this.age > this.durationTicks) {
                    finish();
                }
                break;
        }
    }

    public final void render(Graphics2 g) {
        // Inactive effects, including a type 404 that found a matching effect, draw nothing.
        if (!this.active) {
            return;
        }
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 11:
            case 32:
            case 56:
                // These types draw straight over the target's head, 5 pixels above its top, so
                // they follow the target without reading effectX or effectY.
                this.sprite.draw(this.age / this.frameStep % this.sprite.frameCount, this.target.posX, this.target.posY + this.target.spriteOffsetY - this.target.height - 5, 0, 33, g);
                break;
            case 4:
                // While charging, frame 0 blinks on even ages until triggerTime - 3, then frames 1
                // and 2 alternate every frameStep ticks. After the charge the order reverses:
                // frames 1 and 2 until triggerTime - 5, then frame 0 blinks.
                if (this.isCharging) {
                    if (this.age < this.triggerTime - 3) {
                        if (this.age % 2 != 0) {
                            return;
                        }
                        this.sprite.drawOpacity(0, this.effectX, this.effectY, 0, this.opacity, g);
                    } else {
                        this.sprite.drawOpacity(this.age / this.frameStep % 2 == 0? 1 : 2, this.effectX, this.effectY, 0, this.opacity, g);
                    }
                } else {
                    if (this.age >= this.triggerTime - 5) {
                        if (this.age % 2 == 0) {
                            this.sprite.drawOpacity(0, this.effectX, this.effectY, 0, this.opacity, g);
                        }
                    } else {
                        this.sprite.drawOpacity(this.age / this.frameStep % 2 == 0? 1 : 2, this.effectX, this.effectY, 0, this.opacity, g);
                    }
                }
                break;
            case 6: {
                // Raised 5 pixels for target type 1 and 10 for any other. It shifts 10 left when
                // the target is disarmed, and type 38 shifts 10 right when the target is silenced,
                // so two such icons sit side by side.
                int y = 5;
                if (this.target.type != 1) {
                    y = 10;
                }
                int x = 0;
                if (this.target.disarmed) {
                    x = -10;
                }
                this.sprite.draw(this.age / this.frameStep % this.sprite.frameCount, this.target.posX + x, this.target.posY + this.target.spriteOffsetY - this.target.height - y, 0, 33, g);
                break;
            }
            case 7:
                this.sprite.draw(this.age / this.frameStep % this.sprite.frameCount, this.target.posX, this.target.posY + 5, 0, 33, g);
                // Besides drawing, adds a particle every 20 frames, passing lightId.
                if (GameScreen.frameCounter % 20 == 0) {
                    GameScreen2.addParticle(31, this.target.posX, this.target.posY + 5, this.lightId, 0);
                }
                break;
            case 8:
                if (this.age >= this.triggerTime) {
                    this.drawLayered(g, this.sprite, this.target.posX, this.target.posY, this.secondSprite);
                }
                break;
            case 10:
                if (this.bobOffset < 5) {
                    this.sprite.draw(this.age / this.frameStep % this.sprite.frameCount, this.effectX, this.effectY, 0, 33, g);
                }
                break;
            case 12:
                // Draws only once age reaches triggerTime and a skill id is set: accumMp at the
                // table offset, and the second sprite at the fixed label offset in the caster's
                // direction.
                if (this.age >= this.triggerTime && this.skillId != -1) {
                    accumMp.draw(g, this.skillId, this.effectX + this.offX, this.effectY + this.offY, this.flip, 0);
                    this.secondSprite.draw(this.frameIndex, this.effectX + this.labelX, this.effectY + this.labelY, this.castDir, g);
                }
                break;
            case 13:
            case 201:
            case 14:
            case 15:
            case 28:
            case 29:
            case 30:
            case 31:
                this.drawSprite(g, this.sprite, this.frameIndex, this.effectX, this.effectY);
                break;
            case 16:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle)this.particles.get(i);
                    // A particle is drawn only after its delay, matching the point at which
                    // update() starts moving it; its variant is the frame.
                    if (p.age >= p.lifetimeTicks) {
                        if (this.sprite != null) {
                            this.sprite.draw(p.variant, p.x, p.y, 0, 33, g);
                        }
                    }
                }
                break;
            case 17:
            case 101:
                this.renderParticles(g);
                break;
            case 18:
                // After triggerTime the sprite plays at 2 ticks per frame, and the arc is drawn
                // with -2560 as its argument.
                if (this.age >= this.triggerTime) {
                    if (this.sprite != null) {
                        this.sprite.draw(this.age / 2 % this.sprite.frameCount, this.effectX, this.effectY, 5, 3, g);
                    }
                    this.drawArc(g, -2560);
                }
                break;
            case 22:
            case 303:
                this.renderFlash(g);
                break;
            case 23:
            case 39:
                this.renderSprite(g, false);
                break;
            case 38: {
                int y = 5;
                if (this.target.type != 1) {
                    y = 10;
                }
                int x = 0;
                if (this.target.silenced) {
                    x = 10;
                }
                this.sprite.draw(this.age / this.frameStep % this.sprite.frameCount, this.target.posX + x, this.target.posY + this.target.spriteOffsetY - this.target.height - y, 0, 33, g);
                break;
            }
            case 50:
                this.sprite.draw(this.age / this.frameStep % this.sprite.frameCount, this.target.posX, this.target.posY, 0, 33, g);
                break;
            case 55:
                // Type 55 draws no sprite here. Every 20 frames it adds two particles at the
                // target, and every 50 frames two more 10 pixels to each side; at multiples of 100
                // both sets fire.
                if (GameScreen.frameCounter % 20 == 0) {
                    GameScreen2.addParticle(205, this.target.posX, this.target.posY, this.lightId, 0);
                    GameScreen2.addParticle(31, this.target.posX, this.target.posY + 5, this.lightId, 0);
                }
                if (GameScreen.frameCounter % 50 == 0) {
                    GameScreen2.addParticle(205, this.target.posX - 10, this.target.posY, this.lightId, 0);
                    GameScreen2.addParticle(205, this.target.posX + 10, this.target.posY, this.lightId, 0);
                }
                break;
            case 100:
                // Drawn while age is below durationTicks; update() resets age to 0 on landing.
                if (this.age < this.durationTicks) {
                    this.sprite.drawAligned(0, this.effectX, this.effectY, 0, 33, g);
                }
                break;
            case 102:
            case 103:
                if (this.age >= this.triggerTime) {
                    this.sprite.draw(this.age / 2 % this.sprite.frameCount, this.effectX, this.effectY, this.flip, 3, g);
                }
                break;
            case 104: {
                // Plays at 3 ticks per frame, then holds the last frame until durationTicks.
                int frame = this.age / 3 % this.sprite.frameCount;
                if (this.age >= this.sprite.frameCount * 3) {
                    frame = this.sprite.frameCount - 1;
                }
                if (this.age <= this.durationTicks) {
                    this.sprite.draw(frame, this.effectX, this.effectY, this.flip, 33, g);
                }
                break;
            }
            case 202:
                // Type 202 draws three copies: one 5 pixels ahead in the flip direction, one 5
                // above and one 5 below the effect.
                this.drawSprite(g, this.sprite, this.frameIndex, 
                    this.effectX + (this.flip == 0 ? 5 : -5), this.effectY);
                this.drawSprite(g, this.sprite, this.frameIndex, 
                        this.effectX, this.effectY - 5);
                this.drawSprite(g, this.sprite, this.frameIndex, 
                        this.effectX, this.effectY + 5);
                break;
            case 301:
                this.renderSprite(g, true);
                break;
            case 304:
                this.sprite.draw(this.phase, this.effectX, this.effectY, this.flip, 3 , g);
                break;
            case 401:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle)this.particles.get(i);
                    p.sprite.draw(p.variant, p.x, p.y, 0, 3, g);
                }
                break;
            case 402:
                if (this.age > this.triggerTime) {
                    this.sprite.drawAligned(this.age / this.frameStep % 2, this.target.posX, this.target.posY + 5, 0, 33, g);
                }
                break;
            case 404: {
                // Nothing is drawn after durationTicks. From age 20 the main sprite plays at 2
                // ticks per frame; before that the charge sprites are shown.
                if (this.age >= this.durationTicks) {
                    return;
                }
                if (this.age >= 20) {
                    if (this.sprite == null) {
                        return;
                    }
                    this.sprite.draw(this.age / 2 % this.sprite.frameCount, this.effectX, this.effectY, 5, 3, g);
                    return;
                }
                // The charge frame advances only for the first 10 ticks and holds frame 0 from age
                // 11 to 19.
                int spriteIndex = this.age / 2 % this.sprite.frameCount;
                if (this.age > 10) {
                    spriteIndex = 0;
                }
                // alternate between the two charge sprites every frame
                if (GameScreen.frameCounter % 2 != 0) {
                    if (this.thirdSprite != null) {
                        this.thirdSprite.draw(spriteIndex, this.effectX, this.effectY, 5, 3, g);
                    }
                    return;
                }
                if (this.secondSprite == null) {
                    return;
                }
                this.secondSprite.draw(spriteIndex, this.effectX, this.effectY, 5, 3, g);
                break;
            }
            case 407:
                if (this.age >= this.triggerTime) {
                    this.drawLayered(g, this.sprite, this.target.posX, this.target.posY, this.secondSprite);
                }
                break;
        }
    }

    /**
     * Draws the sprite at the target's feet. With lightOn it also adds a particle there every 20
     * frames, passing lightId.
     */
    private void renderSprite(Graphics2 g, boolean lightOn) {
        this.sprite.drawAligned(this.age / this.frameStep % this.sprite.frameCount, this.target.posX , this.target.posY, 0, 33, g);
        if (lightOn) {
            if (GameScreen.frameCounter % 20 == 0) {
                GameScreen2.addParticle(205, this.target.posX, this.target.posY, this.lightId, 0);
            }
        }
    }

    /**
     * Draws two copies facing each other, 10 pixels beyond each side of the target's half-width:
     * the left copy with flip 2 and the right with flip 0.
     */
    private void renderFlash(Graphics2 g) {
        this.sprite.drawAligned(this.age / this.frameStep % this.sprite.frameCount, this.target.posX - this.target.width/2 - 10, this.target.posY, 2, 33, g);
        this.sprite.drawAligned(this.age / this.frameStep % this.sprite.frameCount, this.target.posX + this.target.width/2 + 10, this.target.posY, 0, 33, g);
    }
		
    /**
     * Sets up a volley of 3 to 5 projectiles above the top of the viewport, 10 to 20 pixels behind
     * the caster's facing side. Each aims at its own anchor spread along the ground near the
     * target.
     */
    private void spawnParticles() {
        this.durationTicks = 60;
        this.sprite = new AnimatedSprite(196);
        if (!positionFixed) {
            effectX = this.source.posX + (this.source.direction == 0 ? -MathUtil.randRange(10, 20) : MathUtil.randRange(10, 20));
        } else {
            // With a fixed position the offset comes from facing instead of the caster's
            // direction.
            effectX = effectX  + (facing == 0 ? -MathUtil.randRange(10, 20) : MathUtil.randRange(10, 20));
        }
        this.effectY = Camera.viewport.top;
        int count = MathUtil.randRange(3, 5);
        // startX is half the rough width of the volley, so the anchors are spaced about 20 pixels
        // apart and centred on the target. With 4 projectiles and a roll of 25, startX is 50 and
        // flip 0 gives anchors near target - 50, - 30, - 10 and + 10.
        int startX = count * MathUtil.randRange(20, 30) / 2;
        for (int i = 0; i < count; i++){
            Particle p = new Particle();
            p.flip = this.effectX > this.target.posX ? 2 : 0;
            p.x = this.effectX + MathUtil.randRange(20, 30) * (p.flip == 0 ? 1 : -1);
            p.y = this.effectY - MathUtil.randRange(20, 30); 
            // Variant 0 gets a wider spread (10 to 13) than the others (7 to 10); updateParticles
            // uses spread as the distance at which a projectile counts as arrived.
            p.variant = MathUtil.randRange(0, 3);
            p.spread = MathUtil.randRange(7, 10);
            if (p.variant == 0) {
                p.spread = MathUtil.randRange(10, 13);
            }
            p.anchorX = this.target.posX + (p.flip == 0 ? i * MathUtil.randRange(20, 21) - startX : i * -MathUtil.randRange(20, 21) + startX);
            p.anchorY = this.target.posY;
            this.initParticle(p.spread, null, false, p);
            p.maxAge = this.durationTicks;
            this.particles.add(p);
        } 	
    }
		
    private void updateParticles() {
        for (int i = 0; i < this.particles.size(); i++) {	
            Particle p = (Particle)this.particles.get(i);
            if (p == null) {
                continue;
            }
            boolean impacted = true;
            // A projectile within 20 of its anchor over a passable cell snaps to that tile, bursts
            // and is removed. It then skips the rest of this pass.
            if (MathUtil.abs(p.x - p.anchorX) < 20 && MathUtil.abs(p.y - p.anchorY) < 20) {
                if (GameScreen.map.isPassable(p.x + p.velocityX, p.y + p.velocityY)) {
                    p.y = ((p.y + p.velocityY)/GameMap.tileSize) * GameMap.tileSize;
                    p.velocityY = 0;
                    p.age = p.maxAge;
                    impacted = false;
                    int code = 133;
                    if (p.variant == 0) {
                        code = 134;
                    }
                    GameScreen2.addParticle(code, p.x, p.y, 0, 0);
                    this.particles.remove(p);
                    i--;
                    continue;
                }
            }
            p.update();	
            // A projectile also bursts and is removed once it is within spread of its anchor on
            // both axes, or is past maxAge, but only while the target is alive. On this path the
            // burst is placed at the anchor's height.
            if (!this.target.dead && (MathUtil.abs(p.x - p.anchorX) < MathUtil.abs(p.spread) && MathUtil.abs(p.y - p.anchorY) < MathUtil.abs(p.spread) || p.age > p.maxAge)) {
                int code = 133;
                if (p.variant == 0) {
                    code = 134;
                }
                int y = p.y;
                if (impacted) {
                    y = p.anchorY;
                }
                GameScreen2.addParticle(code, p.x, y, 0, 0);
                this.particles.remove(p);
                i--;
            }
        } 
        // The volley ends once every projectile is gone, or once age passes durationTicks, even if
        // some are still in flight.
        if (this.particles.size() == 0) {
            finish();
        } else if (this.age > this.durationTicks) {
            finish();
        }
    }

    private void renderParticles(Graphics2 g) {
        // Drawing stops after durationTicks. The frame alternates between variant and variant + 4
        // every 2 ticks: variant 1 at particle age 6 gives 1 + (1 << 2) = 5.
        if (this.age < durationTicks) {
            for (int i = 0; i < this.particles.size(); i++) {
                Particle p = (Particle)this.particles.get(i);
                this.sprite.drawAligned(p.variant + ((p.age / 2 % 2) << 2), p.x, p.y, p.flip, 3, g);
            }
        }
    }
}
