/*
 * Builds one short battle visual per effect type, with the type passed as kind and kept in
 * pauseTicks, and runs it until it ends itself. The constructor picks sprites, places the effect
 * on the source or target mob, sets status flags on the target and may spawn particles into
 * bodySegments. Each frame, advance() moves or times the effect, and render() draws it from the
 * same tick counter. When the effect ends, clearTarget() applies damage from the Hit entries in
 * partList through damageTarget() and undoes the target flags. That call also sets isWaiting and
 * tick -1 to mark the effect as finished.
 */
package game2;

import game2.main.Display;

/**
 * A short-lived battle visual tied to a target mob and a hit list; the constructor sets it up by
 * type, advance() advances it and draws no pixels, render() renders it, and clearTarget() settles
 * damage and clears any status flags the type set.
 */
public final class BattleEffect extends BattleActor {

   /**
    * Frame time taken in the constructor; advance() divides the elapsed milliseconds by 100 and
    * compares the result with lifetime. It is set only when both the target and the hit list are
    * present.
    */
   private long startTime;
   /**
    * Effect id that advance() hands to emitPeriodic for types 28 to 31, giving each of those
    * projectiles its own trail.
    */
   private short auxType;
   /**
    * Last argument that advance() passes to stepToward for types 28 to 31; it is chosen together
    * with auxType in the constructor.
    */
   private short auxSpeed;
   /**
    * False only for a type 404 effect that finds a type 78 actor from the same source. In that
    * state advance() just counts waitTimer down, and render() draws nothing.
    */
   public boolean running;
   /**
    * Stays -1 until setRemainingHits is called; clearTarget() applies damage only when this is above
    * zero, so an effect that is never given a count deals no damage on ending.
    */
   private int remainingHits = -1;
   /**
    * Measured in tenths of a second against startTime; a negative value disables the timed end in
    * advance().
    */
   public short lifetime;
   /**
    * Set true in the constructor and cleared when a hold is released; while it is false, advance()
    * skips the timed end based on lifetime.
    */
   private boolean active;
   /**
    * While true, clearTarget() only releases the hold (age reset, active cleared) and returns; a
    * second clearTarget() call is needed to finish the effect.
    */
   private boolean holding;
   /**
    * Countdown used only while running is false; type 404 starts it at 110, so a waiting effect
    * ends after 110 advance() calls.
    */
   private int waitTimer;
   /**
    * Ticks each animation frame is shown, used as tick / frameDuration % frameCount. The default
    * is 4 and types 22 and 303 use 2. For example, tick 9 with duration 4 on a 3-frame sprite
    * gives frame 2.
    */
   private int frameDuration;
   /**
    * Set when the constructor receives a positive pixelX or pixelY; many types then keep that
    * position instead of moving the effect to the source mob.
    */
   private boolean hasExplicitPos = false;
   /**
    * Used only by type 4; it becomes true once the pulled target lands on a passable tile, and it
    * stops any further falling.
    */
   private boolean snapped = false;
   /**
    * Draw argument for the type 4 sprite; advance() raises it from 0 to 10 once the target is
    * grounded or is airborne over a passable spot.
    */
   private int tint = 0;
   /**
    * Launch offset from the source mob for types 12 to 15, 201 and 202. These two fields hide the
    * BattleActor fields of the same name, so code that reads offsetX through a BattleActor
    * reference, as render() does for type 12, sees the inherited field.
    */
   private int offsetX;
   private int offsetY;

   /**
    * These types spread over the whole hit list; clearTarget() then damages and hurts every listed mob
    * instead of building one hit for the target.
    */
   public static boolean isSoundEffectType(int type) {
      // The non-short-circuit | still gives a plain membership test because the comparisons have
      // no side effects. For example, type 21 returns true and type 22 returns false.
      return(type == 304)
          | (type == 404)
          | (type == 20)
          | (type == 21)
          | (type == 105)
          | (type == 106)
          | (type == 55);
   }

   /**
    * The kind chooses every later branch and is stored in pauseTicks; holdTime becomes the timed
    * limit in tenths of a second, and the final cancel checks can end the effect before it is ever
    * advanced.
    */
   public BattleEffect(
         int kind,
         Mob fromMob,
         Mob toMob,
         short holdTime,
         ObjectList allTargets,
         int pixelX,
         int pixelY
   ) {
      this.pauseTicks = kind;
      this.targetEntity = fromMob;
      // This lifetime is BattleEffect's own short field, which hides BattleActor's lifetime.
      // Statements written super.lifetime below set the inherited tick limit that advance() and
      // render() compare with tick, not this one.
      this.lifetime = holdTime;
      this.partList = allTargets;
      this.currentTarget = toMob;
      // The step values are stored only when positive, so a zero or negative pixel argument leaves
      // the inherited values as they were.
      if (pixelX > 0) {
         this.stepDx = pixelX;
      }
      if (pixelY > 0) {
         this.stepDy = pixelY;
      }
      // With no target or no hit list, the constructor stops here: no sprite and no startTime are
      // set, and running stays false. The first advance() then drops waitTimer from 0 to -1 and
      // calls clearTarget(), and render() draws nothing.
      if (this.currentTarget == null || this.partList == null) {
         return;
      }
      this.startTime = GameCanvas.frameTimeMillis;
      this.zOrder = 0;
      this.posX = this.currentTarget.posX;
      // Places the effect just above the target's head. For example, posY 100, heightOffset 0 and
      // height 30 give 100 + 0 - 30 + 5 = 75.
      this.posY = this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height + 5;
      if (pixelX > 0) {
         this.hasExplicitPos = true;
         this.posX = pixelX;
         if (this.currentTarget != null) {
            // With an explicit x, the effect faces 2 when it sits left of the target or level with
            // it, and 0 when it sits to the right.
            this.facingDir = this.posX <= this.currentTarget.posX ? 2 : 0;
         } else if (fromMob != null) {
            this.facingDir = fromMob.facing == 0 ? 2 : 0;
         }
      } else if (fromMob != null) {
         this.facingDir = fromMob.facing == 0 ? 2 : 0;
      }
      if (pixelY > 0) {
         this.hasExplicitPos = true;
         this.posY = pixelY;
      }
      // The inherited turnDir is the reverse of facingDir: facing 0 gives turnDir 2, and any other
      // facing gives 0.
      super.turnDir = this.facingDir == 0 ? 2 : 0;
      // counter divides the damage that damageTarget() shows and records, so one hit can be spread
      // over several contacts. Type 401 raises it to 5.
      this.counter = 1;
      this.holding = false;
      this.active = true;
      this.frameDuration = 4;
      if (fromMob != null) {
         // Launch offsets for the projectile types: a source facing 0 fires from 7 pixels right
         // and 7 up, and any other facing fires from 8 left and 7 up.
         byte dir = (byte)fromMob.facing;
         switch(this.pauseTicks) {
         case 12:
         case 13:
         case 14:
         case 15:
         case 201:
         case 202:
            if (dir == 0) {
               this.offsetX = 7;
               this.offsetY = -7;
            } else {
               this.offsetX = -8;
               this.offsetY = -7;
            }
         }
      }

      switch(this.pauseTicks) {
      case 1:
         this.bodySprite = new Animation(164);
         break;
      case 2:
         this.bodySprite = new Animation(165);
         break;
      case 3:
         this.bodySprite = new Animation(166);
         break;
      case 4:
         if (!this.hasExplicitPos) {
            this.posX = this.currentTarget.posX;
            this.posY = this.currentTarget.posY;
         }

         // A mob that is airborne is not retargeted; it is dropped by advance() instead while the
         // effect holds.
         if (!Flags.isSet(this.currentTarget.moveType)) {
            this.currentTarget.addEffect(this.targetEntity, this.partList);
         }

         this.zOrder = 1;
         this.bodySprite = new Animation(44);
         // Type 4 starts held, so its first clearTarget() only releases the hold; advance() then
         // shakes the target for startTick ticks before ending it. velY 5 is the starting fall
         // speed while the target is airborne.
         this.holding = true;
         this.currentTarget.hitFlash = true;
         this.startTick = 10;
         this.velY = 5;
         break;
      case 5:
         this.bodySprite = new Animation(162);
         this.currentTarget.rooted = true;
         break;
      case 6:
         this.bodySprite = new Animation(194);
         this.currentTarget.stunned = true;
         this.currentTarget.shielded = true;
         break;
      case 7:
         this.bodySprite = new Animation(37);
         break;
      case 8:
         this.bodySprite = new Animation(191);
         this.tailSprite = new Animation(192);
         this.startTick = 1;
         // The tick limit is a random 15 to 20 plus startTick 1; advance() ends the effect once
         // tick passes it, and render() waits until tick reaches startTick.
         super.lifetime = MathUtils.randomRange(15, 20) + this.startTick;
         break;
      case 9:
         // The linked effect here is added with 2000 and the one added in clearTarget() with 1000,
         // so the start and end of the chill use different values.
         Effects.addLinkedEffect(34, this.currentTarget.posX, this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - 5, this.currentTarget, 0, 2000);
         this.currentTarget.chilled = true;
         break;
      case 10:
         this.bodySprite = new Animation(162);
         this.pendingBroadcast = false;
         // centerY starts half the target's height above its feet; advance() raises it by one per
         // tick up to 20 and then wraps it back, and render() draws only while it is below 5.
         this.centerY = -this.currentTarget.height / 2;
         break;
      case 11:
         this.bodySprite = new Animation(168);
         this.currentTarget.frozen = true;
         break;
      case 12:
         if (!this.hasExplicitPos) {
            this.posX = this.targetEntity.posX;
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset;
         }

         // fleeTicks holds the source's weapon id, which render() passes to CharData.draw.
         // spawnTicks 2 is the first index into cornerX or cornerY, and pathIndex 0 means the
         // weapon is still in flight.
         this.fleeTicks = this.targetEntity.getWeaponId();
         this.tailSprite = new Animation(2);
         this.speed = 10;
         this.aimAt(this.speed, this.currentTarget);
         this.spawnTicks = 2;
         this.pathIndex = 0;
         break;
      case 13:
      case 201:
         if (!this.hasExplicitPos) {
            this.posX = this.targetEntity.posX + this.offsetX;
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset + this.offsetY;
         }

         this.bodySprite = new Animation(7);
         this.aimAt(15, this.currentTarget);
         this.startTick = 4;
         break;
      case 14:
         if (!this.hasExplicitPos) {
            this.posX = this.targetEntity.posX + this.offsetX;
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset + this.offsetY;
         }

         this.bodySprite = new Animation(117);
         this.aimAt(14, this.currentTarget);
         this.startTick = 4;
         break;
      case 15:
         if (!this.hasExplicitPos) {
            this.posX = this.targetEntity.posX + this.offsetX;
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset + this.offsetY;
         }

         super.lifetime = 60;
         this.bodySprite = new Animation(19);
         this.tailSprite = new Animation(20);
         this.speed = 30;
         this.initHeading(true, this.targetEntity);
         // Type 15 homes for super.lifetime 60 ticks, and its frame comes from its heading.
         // advance() keeps recomputing the frame while the effect chases.
         this.imageIndex = this.frameForAngle(this.heading);
         break;
      case 16:
         this.bodySprite = new Animation(77);
         int count = MathUtils.randomRange(3, 5);
         this.posX = this.currentTarget.posX;
         // Particles start from the top of the camera view scattered around the target's x, and
         // each has its own start delay of up to nextInt(15) ticks.
         this.posY = GameScreen2.camera.y;

         for(int i = 0; i < count; ++i) {
            Particle p = new Particle();
            p.x = this.posX + MathUtils.nextNonZero(20);
            p.y = this.posY + MathUtils.nextNonZero(13);
            p.targetY = this.currentTarget.posY;
            p.kind = MathUtils.randomRange(0, this.bodySprite.frameCount);
            p.phase = MathUtils.nextInt(2);
            p.delay = MathUtils.nextInt(15);
            p.vy = -MathUtils.randomRange(6, 9);
            // Fall speed depends on the particle's kind: kind 0 uses randomRange(9, 12), kinds 1
            // and 2 use randomRange(6, 8), and any other kind uses randomRange(3, 5).
            if (p.kind == 0) {
               p.vy = MathUtils.randomRange(9, 12);
            } else if (p.kind == 1 || p.kind == 2) {
               p.vy = MathUtils.randomRange(6, 8);
            } else {
               p.vy = MathUtils.randomRange(3, 5);
            }

            this.bodySegments.add(p);
         }
         break;
      case 17:
         this.spawnBurst();
         break;
      case 18:
         super.lifetime = 10;
         this.startTick = 7;
         this.posX = this.currentTarget.posX;
         this.posY = GameScreen2.camera.y + 20;
         // The bolt starts 50 pixels above the target's head; advance() plans a path toward the
         // target after startTick 7 and ends the effect after tick 10.
         this.posY = this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height - 50;
         Effects.addEffect(40, this.posX, this.posY, 0, this.facingDir);
         break;
      case 21:
         super.lifetime = 10;
         this.startTick = 7;
         this.posX = this.currentTarget.posX;
         // Same timing as type 18 but placed at the target's mid-height, and advance() plans no
         // path, so only the spawned effect 137 shows the strike.
         this.posY = this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height / 2;
         Effects.addEffect(137, this.posX, this.posY, 0, this.facingDir);
         break;
      case 22:
         this.bodySprite = new Animation(206);
         this.frameDuration = 2;
         break;
      case 23:
         this.bodySprite = new Animation(205);
         break;
      // Unknown types get no sprite; render() and advance() only act on the types they list, so such an
      // effect draws nothing.
      default:
         break;
      case 28:
      case 29:
      case 30:
      case 31:
         // Each of these four types pairs a sprite with a trail effect id and a move-speed
         // argument used by moveStep in advance().
         if (this.pauseTicks == 28) {
            this.bodySprite = new Animation(184);
            this.auxType = 22;
            this.auxSpeed = 145;
         } else if (this.pauseTicks == 29) {
            this.bodySprite = new Animation(185);
            this.auxType = 142;
            this.auxSpeed = 119;
         } else if (this.pauseTicks == 30) {
            this.bodySprite = new Animation(187);
            this.auxType = 143;
            this.auxSpeed = 30;
         } else if (this.pauseTicks == 31) {
            this.bodySprite = new Animation(189);
            this.auxType = 144;
            this.auxSpeed = 118;
         }

         // The projectile starts at the source's mid-height and faces 2 when the source stands
         // right of the target, or 0 otherwise.
         if (!this.hasExplicitPos) {
            this.posX = this.targetEntity.posX;
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset - this.targetEntity.height / 2;
            if (this.targetEntity.posX > this.currentTarget.posX) {
               this.facingDir = 2;
            } else {
               this.facingDir = 0;
            }
         }

         this.speed = 6;
         this.aimAt(this.speed, this.currentTarget);
         this.startTick = 2;
         break;
      case 32:
         this.bodySprite = new Animation(168);
         this.currentTarget.setFollowTarget(this.targetEntity);
         break;
      case 33:
         this.currentTarget.requestMove(this.posX, this.posY);
         break;
      case 34:
         this.currentTarget.markerKind0Visible = true;
         this.currentTarget.rebuildHalos();
         break;
      case 35:
         this.currentTarget.markerKind1Visible = true;
         this.currentTarget.rebuildHalos();
         break;
      case 36:
         this.currentTarget.markerKind2Visible = true;
         this.currentTarget.rebuildHalos();
         break;
      case 37:
         this.currentTarget.markerKind3Visible = true;
         this.currentTarget.rebuildHalos();
         break;
      case 38:
         this.bodySprite = new Animation(210);
         this.currentTarget.stunned = true;
         this.currentTarget.blinded = true;
         break;
      case 39:
         this.bodySprite = new Animation(205);
         break;
      case 50:
         this.bodySprite = new Animation(167);
         this.holding = true;
         break;
      case 55:
         this.bodySprite = new Animation(156);
         if (this.targetEntity != null) {
            Effects.addEffect(129,
                          this.targetEntity.posX,
                          this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset - this.targetEntity.height / 2,
                          0, 0);
         }
         break;
      case 56:
         this.bodySprite = new Animation(168);
         this.currentTarget.lieDown();
         break;
      case 100:
         super.lifetime = 30;
         // Type 100 drops from the top of the screen onto the ground below the target;
         // defaultImage keeps the same 30-tick value as the tick limit.
         this.defaultImage = super.lifetime;
         this.bodySprite = new Animation(160);
         this.pendingBroadcast = false;
         this.posX = this.currentTarget.posX;
         this.posY = GameScreen2.camera.y;
         this.targetX = this.currentTarget.posX;

         // Steps down from the target one tile at a time, up to a screen's height, and snaps the
         // first passable y to the top of its tile. For example, with tileSize 24 and posY 100 the
         // scan reaches i = 24, giving 124 / 24 * 24 = 120. If no passable tile is found,
         // lastTargetY keeps its earlier value.
         for(int i = 0; i < Display.screenHeight; i += TileMap.tileSize) {
            if (GameCanvas.tileMap.isPassableAt(this.currentTarget.posX, this.currentTarget.posY + i)) {
               this.lastTargetY = (this.currentTarget.posY + i) / TileMap.tileSize * TileMap.tileSize;
               break;
            }
         }

         // The fall speed is a random 7 to 13, aimed at the target's x and the ground y found
         // above.
         this.setVelocityTo(MathUtils.randomRange(7, 13), this.targetX, this.lastTargetY);
         break;
      case 101:
         this.spawnBurst();
         break;
      case 102:
         if (!this.hasExplicitPos) {
            this.posX = this.targetEntity.posX;
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset - 10;
            if (this.targetEntity.posX > this.currentTarget.posX) {
               this.facingDir = 2;
            } else {
               this.facingDir = 0;
            }
         }

         this.defaultImage = 0;
         this.speed = 10;
         this.bodySprite = new Animation(140);
         this.aimAt(this.speed, this.currentTarget);
         break;
      case 103:
         if (!this.hasExplicitPos) {
            this.posX = this.targetEntity.posX;
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset - 10;
            if (this.targetEntity.posX > this.currentTarget.posX) {
               this.facingDir = 2;
            } else {
               this.facingDir = 0;
            }
         }

         this.defaultImage = 0;
         this.speed = 6;
         this.bodySprite = new Animation(140);
         this.aimAt(this.speed, this.currentTarget);
         break;
      case 104:
         this.posX = this.currentTarget.posX;

         for(int i = 0; i < Display.screenHeight; i += TileMap.tileSize) {
            if (GameCanvas.tileMap.isPassableAt(this.currentTarget.posX, this.currentTarget.posY + i)) {
               // The same downward scan as type 100 puts the effect itself on the ground under the
               // target.
               this.posY = (this.currentTarget.posY + i) / TileMap.tileSize * TileMap.tileSize;
               break;
            }
         }

         this.bodySprite = new Animation(149);
         // Runs the animation at 3 ticks per frame and then holds for 20 ticks; for example, a
         // 6-frame sprite gives 6 * 3 + 20 = 38 ticks.
         super.lifetime = this.bodySprite.frameCount * 3 + 20;
         Effects.addEffect(136, this.posX, this.posY, 0, 0);
         break;
      case 202:
         if (!this.hasExplicitPos) {
            this.posX = this.targetEntity.posX + this.offsetX;
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset + this.offsetY;
         }

         this.bodySprite = new Animation(10);
         this.aimAt(15, this.currentTarget);
         this.startTick = 4;
         break;
      case 301:
         this.bodySprite = new Animation(156);
         break;
      case 302:
         Effects.addEffect(39,
                       this.currentTarget.posX + (this.currentTarget.facing == 0 ? 15 : -15),
                       this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset,
                       0, 0);
         this.currentTarget.confused = true;
         break;
      case 303:
         this.bodySprite = new Animation(130);
         this.frameDuration = 2;
         break;
      case 304:
         // Type 304 is a wave that travels ten tiles horizontally away from the source, toward the
         // target's side; with tileSize 16 that is 160 pixels. defaultImage starts at 0 and
         // switches to 1 after the first contact in advance().
         this.stallTicks = 10 * TileMap.tileSize;
         this.bodySprite = new Animation(132);
         if (!this.hasExplicitPos) {
            this.posY = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset - 10;
            this.lastTargetY = this.posY;
            if (this.targetEntity.posX > this.currentTarget.posX) {
               this.posX = this.targetEntity.posX;
               this.targetX = this.posX - this.stallTicks;
               this.facingDir = 2;
            } else {
               this.posX = this.targetEntity.posX;
               this.targetX = this.posX + this.stallTicks;
               this.facingDir = 0;
            }
         } else {
            // With an explicit position, the wave uses that point raised by 10 and picks its
            // direction from that point against the target's x.
            this.posY -= 10;
            this.lastTargetY = this.posY;
            if (this.posX > this.currentTarget.posX) {
               this.targetX = this.posX - this.stallTicks;
               this.facingDir = 2;
            } else {
               this.targetX = this.posX + this.stallTicks;
               this.facingDir = 0;
            }
         }

         this.defaultImage = 0;
         this.speed = 7;
         // No homing target: the wave flies straight to targetX and hits mobs it overlaps in
         // advance().
         this.aimAt(this.speed, (Mob)null);
         break;
      case 401:
         // Five separate bolts, each applying its own hit on arrival; counter 5 makes each one
         // show and record a fifth of the damage.
         this.counter = 5;

         for(int i = 0; i < 5; ++i) {
            Particle p = new Particle();
            int dx = super.turnDir == 0 ? 30 : -30;
            int ex = this.posX + dx;
            int ey = this.posY;
            int sign;
            if (!this.hasExplicitPos) {
               dx = this.targetEntity.facing == 0 ? 30 : -30;
               ex = this.targetEntity.posX + dx;
               ey = this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset - this.targetEntity.height / 2;
            }

            // sign is set opposite to dx, so the bolts form a chevron. For dx = 30, sign is -2 and
            // the five x values are ex-6, ex-2, ex, ex-2, ex-6 at y offsets -16, -8, 0, +8, +16.
            sign = dx < 0 ? 2 : -2;
            if (i == 0) {
               p.sprite = new Animation(134);
               p.x = ex + sign * 3;
               p.y = ey - 16;
            }

            if (i == 1) {
               p.sprite = new Animation(135);
               p.x = ex + sign;
               p.y = ey - 8;
            }

            if (i == 2) {
               p.sprite = new Animation(20);
               p.x = ex;
               p.y = ey;
            }

            if (i == 3) {
               p.sprite = new Animation(136);
               p.x = ex + sign;
               p.y = ey + 8;
            }

            if (i == 4) {
               p.sprite = new Animation(137);
               p.x = ex + sign * 3;
               p.y = ey + 16;
            }

            // Each bolt steers toward the target for 60 ticks, using pulse 15 as its steering
            // argument, and reaches the target when its age passes life.
            p.life = 60;
            p.reach = 30;
            p.pulse = 15;
            setSegmentHeading(true, 0, p);
            p.kind = 0;
            this.bodySegments.add(p);
         }
         break;
      case 402:
         this.bodySprite = new Animation(152);
         // Type 402 starts held: advance() waits until a clearTarget() call releases it, then adds
         // effect 40 and calls clearTarget() again to finish.
         this.holding = true;
         this.startTick = 10;
         Effects.addEffect(40, this.currentTarget.posX, this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height / 2, 0, 0);
         break;
      case 404:
         this.waitTimer = 110;
         this.bodySprite = new Animation(56);
         this.tailSprite = new Animation(45);
         this.flagSprite = new Animation(147);
         // Lasts 20 ticks plus two ticks per body frame, and sits a full sprite height above the
         // target's head.
         super.lifetime = 20 + 2 * this.bodySprite.frameCount;
         this.posX = this.currentTarget.posX;
         this.posY = this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset
                      - this.currentTarget.height - this.bodySprite.height;
         break;
      case 407:
         this.bodySprite = new Animation(53);
         this.tailSprite = new Animation(54);
         this.startTick = 10;
         super.lifetime = MathUtils.randomRange(15, 20) + this.startTick;
         break;
      }

      this.running = true;
      // When a type 78 actor from the same source is already in the actor layer, this effect takes
      // that actor's position and waits instead of running.
      if (this.pauseTicks == 404) {
         for(int i = 0; i < Layers.actorLayer.size(); ++i) {
            BattleActor e = (BattleActor)Layers.actorLayer.elementAt(i);
            if (e != null && e.targetEntity != null && e.targetEntity == this.targetEntity && e.pauseTicks == 78) {
               this.running = false;
               this.posX = e.posX;
               this.posY = e.posY;
            }
         }
      }

      // End the effect at once when the source mob or the given position fails the screen checks.
      boolean cancel = false;
      if (this.targetEntity != null) {
         // The source is looked up again by id and type; a source other than the player that is
         // outside the view and not alwaysShown ends the effect at once.
         Mob sourceMob = Effects.findObjectByIdAndType(this.targetEntity.mobId, this.targetEntity.mobType);
         if (sourceMob != null
               && Effects.player != null
               && sourceMob != Effects.player
               && !Effects.isInView(sourceMob.posX - sourceMob.width / 2, sourceMob.posY - sourceMob.height, sourceMob.width, sourceMob.height)
               && !sourceMob.alwaysShown) {
            cancel = true;
         }
      }

      // The position test applies only when both pixel arguments are nonzero, and it checks a 20
      // by 20 box centred on the effect.
      if (pixelX != 0
            && pixelY != 0
            && !Effects.isInView(this.posX - 10, this.posY - 10, 20, 20)) {
         cancel = true;
      }

      // Ending here still runs clearTarget(), so a held effect only releases its hold and damage rules
      // follow remainingHits.
      if (cancel) {
         this.clearTarget();
      }
   }

   public final void setRemainingHits(int count) {
      this.remainingHits = count;
   }

   /**
    * Used for per-contact hits by types 304 and 401: the damage is shown first, then the Hit
    * records the contact with the current counter.
    */
   private void applyHit(Hit hit) {
      this.damageTarget(hit);
      hit.apply(this.counter);
   }

   /**
    * Works in two steps. While holding, it only releases the hold: tick is reset to 0 so advance()
    * can time the release phase from zero, and active is cleared to stop the timed end. Otherwise
    * it finishes the effect: it drops any particles, deals damage when remainingHits is above
    * zero, clears the flags its type set, and marks the actor as waiting with tick -1.
    */
   public final void clearTarget() {
      if (this.holding) {
         this.tick = 0;
         this.holding = false;
         this.active = false;
         switch(this.pauseTicks) {
         // Only type 4, released from the hold, ends the kind 50 effects it put on its target
         // (Mob.addEffect); the fall-through to return is shared by all types.
         case 4:
            this.currentTarget.endEffects(50);
         default:
            return;
         }
      } else {
         if (this.bodySegments.size() > 0) {
            this.bodySegments.clear();
         }

         if (this.edgeSegments.size() > 0) {
            this.edgeSegments.clear();
         }

         if (this.remainingHits > 0) {
            ObjectList hitList = this.partList;
            // Sound-effect types show damage for every Hit in the list; other types show only the
            // Hit found for the current target, and damageTarget() ignores a null result.
            if (hitList != null && hitList.size() != 0) {
               if (isSoundEffectType(this.pauseTicks)) {
                  for(int i = 0; i < hitList.size(); ++i) {
                     this.damageTarget((Hit)hitList.get(i));
                  }
               } else {
                  this.damageTarget(Hit.find(hitList, this.currentTarget.mobId, this.currentTarget.mobType));
               }
            }

            // hurt(3) is then played on each listed mob whose Hit is not finished, or on the
            // single target for other types.
            if (isSoundEffectType(this.pauseTicks)) {
               for(int j = 0; j < this.partList.size(); ++j) {
                  Hit h = (Hit)this.partList.get(j);
                  if (!h.finished) {
                     Mob m = Mob.findMob(h.targetId, h.targetType);
                     if (m != null) {
                        m.hurt(3);
                        h.apply(this.counter);
                     }
                  }
               }
            } else {
               this.currentTarget.hurt(3);
            }
         }

         // Each case undoes what the constructor set for the same type; type 302 also repeats the
         // effect 39 it showed on start.
         switch(this.pauseTicks) {
         case 4:
            this.currentTarget.hitFlash = false;
            break;
         case 5:
            this.currentTarget.rooted = false;
            break;
         case 6:
            this.currentTarget.shielded = false;
            this.currentTarget.stunned = false;
            break;
         case 9:
            this.currentTarget.chilled = false;
            Effects.addLinkedEffect(34, this.currentTarget.posX, this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - 5, this.currentTarget, 0, 1000);
            break;
         case 11:
            this.currentTarget.frozen = false;
            break;
         case 32:
            this.currentTarget.clearFollowTarget();
            break;
         case 34:
            this.currentTarget.markerKind0Visible = false;
            this.currentTarget.rebuildHalos();
            break;
         case 35:
            this.currentTarget.markerKind1Visible = false;
            this.currentTarget.rebuildHalos();
            break;
         case 36:
            this.currentTarget.markerKind2Visible = false;
            this.currentTarget.rebuildHalos();
            break;
         case 37:
            this.currentTarget.markerKind3Visible = false;
            this.currentTarget.rebuildHalos();
            break;
         case 38:
            this.currentTarget.blinded = false;
            this.currentTarget.stunned = false;
            break;
         case 56:
            this.currentTarget.getUp();
            break;
         case 302:
            this.currentTarget.confused = false;
            Effects.addEffect(39,
                          this.currentTarget.posX + (this.currentTarget.facing == 0 ? 15 : -15),
                          this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset,
                          0, 0);
         }

         this.isWaiting = true;
         this.tick = -1;
      }
   }

   /**
    * Shows the damage of one Hit on its mob and records it. A null Hit, a finished Hit, or a
    * missing, dead or removed mob is skipped. Positive damage makes the mob take order 1 against
    * the source; zero damage still goes through hitAll and checkKill but shows no number.
    */
   private void damageTarget(Hit hit) {
      if (hit != null && !hit.finished) {
         Mob mob = Mob.findMob(hit.targetId, hit.targetType);
         if (mob != null && !mob.dead && !mob.removed) {
            if (hit.damage > 0) {
               mob.setOrder((byte)1, this.targetEntity);
            }

            ActionHelper.hitAll(hit, mob, this.targetEntity);
            int type = 1;
            if (mob.local) {
               type = 5;
            }

            // With counter above 1, the shown number is one share: damage 50 with counter 5 shows
            // "10".
            String dmg = hit.damage + "";
            if (this.counter > 1) {
               dmg = hit.damage / this.counter + "";
            }

            if (hit.damage != 0) {
               Effects.showFloatingText(dmg, mob.posX,
                                 mob.posY + mob.heightOffset - mob.height, (byte)type);
            }

            if (hit.damage > 0) {
               // The trail drops by one share when counter is above 1: hp 200, damage 50 and
               // counter 5 give 190; otherwise it goes straight to hpAfter.
               if (hit.hpAfter < mob.hp) {
                  if (this.counter > 1) {
                     mob.setTrail((byte)0, mob.hp - hit.damage / this.counter);
                  } else {
                     mob.setTrail((byte)0, hit.hpAfter);
                  }
               }

               mob.markHit();
            }

            ActionHelper.checkKill(hit);
         }
      }
   }

   /**
    * Steps the effect by one tick. A waiting effect only counts waitTimer down; a running one
    * advances tick, checks the timed end, then runs the per-type motion, and many types call
    * clearTarget() themselves when they arrive or their tick limit passes.
    */
   public final void advance() {
      if (!this.running) {
         this.waitTimer--;
         if (this.waitTimer <= 0) {
            this.clearTarget();
         }
      } else {
         ++this.tick;
         // tick wraps from 301 back to 0, so tick comparisons in advance() and render() assume an
         // effect ends well within 300 ticks.
         if (this.tick > 300) {
            this.tick = 0;
         }

         if (this.lifetime >= 0 && this.active) {
            // Elapsed time is counted in tenths of a second: with lifetime 15, an effect started
            // 1600 ms ago gives runTime 16 and ends.
            long runTime = (GameCanvas.frameTimeMillis - this.startTime) / 100L;
            if (runTime >= this.lifetime) {
               this.clearTarget();
               return;
            }
         }

         int newY;
         Particle p;
         BattleEffect self;
         int ex;
         int ey;
         switch(this.pauseTicks) {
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
            if (this.currentTarget != null) {
               if (this.currentTarget.hitFlash) {
                  this.posX = this.currentTarget.posX;
               }
            }

            if (this.holding) {
               // After startTick, an airborne target falls with speed growing by one per tick up
               // to 10. When the next spot is passable, the target snaps to that tile's top:
               // tileSize 16, posY 90 and velY 6 give 96 / 16 * 16 = 96. The landing also adds
               // effect 30 and sets snapped.
               if (this.tick > this.startTick && Flags.isSet(this.currentTarget.moveType) && !this.snapped) {
                  this.velY++;
                  if (this.velY > 10) {
                     this.velY = 10;
                  }

                  if (GameCanvas.tileMap.isPassableAt(this.posX, this.posY + this.velY)) {
                     this.currentTarget.posY = (this.currentTarget.posY + this.velY) / TileMap.tileSize * TileMap.tileSize;
                     this.velY = 0;
                     this.posY = this.currentTarget.posY;
                     this.snapped = true;
                     Effects.addEffect(30, this.posX, this.posY, 0, this.facingDir);
                  } else {
                     this.currentTarget.posY += this.velY;
                     this.posY = this.currentTarget.posY;
                  }
               }

               if (!Flags.isSet(this.currentTarget.moveType) || Flags.isSet(this.currentTarget.moveType) && GameCanvas.tileMap.isPassableAt(this.posX, this.posY)) {
                  this.tint = 10;
               }
            } else {
               // After release, clearTarget() has reset tick to 0, so the target is shaken 2
               // pixels back and forth each tick until tick reaches startTick 10. The effect then
               // ends with a dust effect.
               if (this.tick >= this.startTick) {
                  this.clearTarget();
                  Effects.addEffect(30, this.posX, this.posY, 0, this.facingDir);
                  return;
               }

               this.currentTarget.posX += this.tick % 2 == 0 ? 2 : -2;
            }
            break;
         case 7:
            this.posX = this.currentTarget.posX;
            this.posY = this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset;
            break;
         case 8:
            if (this.tick > super.lifetime) {
               this.clearTarget();
            }
            break;
         case 10:
            int baseY = this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset;
            ++this.centerY;
            if (this.centerY > 20) {
               this.centerY = -this.currentTarget.height / 2;
            }

            this.posX = this.currentTarget.posX;
            this.posY = baseY + this.centerY;
            break;
         case 12:
            int frameId = this.fleeTicks;
            // While pathIndex is 0, the weapon moves toward the point held in targetX and
            // lastTargetY. On arrival it shows effect 0 and empties bodySegments, so the check at
            // the end of this case ends the effect on that same tick.
            if (this.pathIndex == 0) {
               this.clampMove(this.targetX, this.lastTargetY);
               if (this.posX == this.targetX && this.posY == this.lastTargetY) {
                  Effects.addEffect(0, this.posX, this.posY, 0, this.facingDir);
                  this.pendingBroadcast = true;
                  this.bodySegments.clear();
                  this.pathIndex = 1;
               }
            }

            // spawnTicks cycles through the corner tables and wraps past the last index; the
            // source's facing chooses cornerX or cornerY, and imageIndex advances at half that
            // rate.
            if (this.spawnTicks > cornerX.length - 1) {
               this.spawnTicks = 0;
            }

            if (this.targetEntity.facing == 0) {
               this.facingDir = cornerX[this.spawnTicks];
            } else {
               this.facingDir = cornerY[this.spawnTicks];
            }

            this.shiftX = bodyOffsets[this.facingDir][0];
            this.shiftY = bodyOffsets[this.facingDir][1];
            this.sleepTicks = this.targetEntity.facing;
            this.fleeTicks = frameId;
            this.imageIndex = this.spawnTicks / 2;
            // These assign the inherited BattleActor offsets, which render() reads through its
            // BattleActor reference for the trail sprite.
            super.offsetX = -14;
            super.offsetY = -7;
            ++this.spawnTicks;
            if (this.pendingBroadcast && this.bodySegments.size() == 0) {
               this.clearTarget();
            }
            break;
         case 13:
         case 201:
            this.stepToward(this.targetX, this.lastTargetY, this.startTick, 21);
            break;
         case 14:
            this.stepToward(this.targetX, this.lastTargetY, this.startTick, 2);
            break;
         case 15:
            if (this.tick < super.lifetime) {
               this.chaseTarget(this.startTick);
               this.imageIndex = this.frameForAngle(this.heading);
            }

            // The homing stops once tick reaches super.lifetime; the effect ends with effect 3 at
            // the target's x only when no segments remain. The trail is emitted on every tick
            // until then.
            if (this.bodySegments.size() == 0 && this.tick > super.lifetime) {
               Effects.addEffect(3, this.currentTarget.posX, this.posY, 0, this.facingDir);
               this.clearTarget();
            }

            this.emitPeriodic(16, this.posX, this.posY, 4, this.facingDir);
            break;
         case 16:
            self = this;

            for(int i = 0; i < this.bodySegments.size(); ++i) {
               p = (Particle)this.bodySegments.get(i);
               ++p.age;
               // A particle waits delay ticks, then drifts with vy growing by one per tick. It
               // ends on a type 3 tile, or on a passable tile once it is falling and within 20
               // pixels above targetY.
               if (p.age >= p.delay) {
                  p.drift();
                  ++p.vy;
                  if (GameCanvas.tileMap.isType3Tile(p.x, p.y)) {
                     Effects.addEffect(Effect2.projectileSprite(), p.x, p.y, 0, self.facingDir);
                     this.bodySegments.removeAt(i);
                     --i;
                  // A particle removed above is not tested again here.
                  } else if (p.y > p.targetY - 20 && GameCanvas.tileMap.isPassableAt(p.x, p.y) && p.vy > 0) {
                     Effects.addEffect(30, p.x, p.y, 0, self.facingDir);
                     this.bodySegments.removeAt(i);
                     --i;
                  }
               }

               // The empty check sits inside the loop, so the effect ends on the pass that removes
               // the last particle.
               if (this.bodySegments.size() == 0) {
                  this.clearTarget();
               }
            }
            break;
         case 17:
            this.updateParticles();
            break;
         case 18:
            if (this.tick > this.startTick) {
               ex = this.posX;
               ey = this.posY;
               // Angle and distance from the effect to the target give a point at that distance
               // along the angle; the /1000 treats the cos and sin results as scaled by 1000. The
               // path is planned again on every tick after startTick.
               newY = MathUtils.atan2(this.currentTarget.posX - ex, this.currentTarget.posY - ey);
               int d = MathUtils.abs(Mob.distance(ex, ey, this.currentTarget.posX, this.currentTarget.posY));
               this.startX = ex + MathUtils.cos(newY) * d / 1000;
               this.startY = ey + MathUtils.sin(newY) * d / 1000;
               this.planPath(ex, ey, this.startX, this.startY, 30);
            }

            if (this.tick > super.lifetime) {
               Effects.addEffect(126, this.currentTarget.posX, this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - 5, 0, 0);
               this.clearTarget();
            }
            break;
         case 19:
            // Types 19 and 20 act once: they show their effects on the first running advance() and
            // end at once.
            Effects.addEffect(23, this.currentTarget.posX, this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height / 2, 0, 0);
            this.clearTarget();
            break;
         case 20:
            self = this;
            Effects.addLinkedEffect(34, this.currentTarget.posX, this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - 5, this.currentTarget, 0, 1000);

            for(int i = 0; i < self.partList.size(); ++i) {
               Mob m = Hit.mobAt(self.partList, i);
               Effects.addEffect(23, m.posX, m.posY + m.heightOffset - m.height / 2, 0, 0);
            }

            self.clearTarget();
            break;
         case 21:
            if (this.tick > super.lifetime) {
               this.clearTarget();
            }
            break;
         default:
            break;
         case 28:
         case 29:
         case 30:
         case 31:
            this.stepToward(this.targetX, this.lastTargetY, this.startTick, this.auxSpeed);
            this.emitPeriodic(this.auxType, this.posX, this.posY, 4, this.facingDir);
            break;
         case 50:
            if (!this.holding) {
               // Without a hold, the effect ends after one full animation cycle; for example, 6
               // frames at duration 4 end at tick 24.
               if (this.tick >= this.bodySprite.frameCount * this.frameDuration) {
                  this.clearTarget();
               }
            } else {
               // While held, on a sprite with more than three frames, the animation stays on
               // frames 1 and 2. Frames past index 2 step tick back by one, and in the first 15 of
               // every 30 global frames tick is reset to frameDuration, which is frame 1.
               if (this.tick / this.frameDuration % this.bodySprite.frameCount > 2) {
                  --this.tick;
               }

               if (GameCanvas.frameCounter % 30 >= 15) {
                  return;
               }

               this.tick = this.frameDuration;
            }
            break;
         case 100:
            if (this.pendingBroadcast) {
               if (this.tick > 2) {
                  Effects.addEffect(132, this.posX, this.posY, 0, 0);
                  this.clearTarget();
               }
            } else {
               this.stepToward(this.targetX, this.lastTargetY, this.startTick, -1);
               // While falling, the effect drags an airborne target down with it whenever it
               // passes below the target's y.
               if (Flags.isSet(this.currentTarget.moveType) && this.posY > this.currentTarget.posY) {
                  this.currentTarget.posY = this.posY;
               }

               // On reaching the ground, the effect shows impact 52 and restarts tick, so it ends
               // three ticks later with effect 132.
               if (this.posX == this.targetX && this.posY == this.lastTargetY) {
                  Effects.addEffect(52, this.posX, this.posY, 0, 0);
                  this.pendingBroadcast = true;
                  this.tick = 0;
               }
            }
            break;
         case 101:
            this.updateParticles();
            break;
         case 102:
            this.stepToward(this.targetX, this.lastTargetY, 0, 118);
            break;
         case 103:
            this.stepToward(this.targetX, this.lastTargetY, 0, -1);
            break;
         case 104:
            if (this.tick > super.lifetime) {
               this.clearTarget();
               Effects.addEffect(136, this.posX, this.posY, 0, 0);
            }
            break;
         case 105:
            self = this;
            Effects.addEffect(129,
                          this.targetEntity.posX,
                          this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset - this.targetEntity.height / 2,
                          0, 0);

            for(int i = 0; i < self.partList.size(); ++i) {
               Hit h = (Hit)self.partList.get(i);
               Mob m = Mob.findMob(h.targetId, h.targetType);
               if (m != null) {
                  Effects.addEffect(119, m.posX, m.posY + m.heightOffset - m.height / 2, 0, 0);
               }
            }

            self.clearTarget();
            break;
         case 106:
            self = this;
            Effects.addEffect(148,
                          this.targetEntity.posX,
                          this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset - this.targetEntity.height / 2,
                          0, 0);

            for(int i = 0; i < self.partList.size(); ++i) {
               Hit hitx = (Hit)self.partList.get(i);
               Mob m = Mob.findMob(hitx.targetId, hitx.targetType);
               if (m != null) {
                  Effects.addEffect(118, m.posX, m.posY + m.heightOffset - m.height / 2, 0, 0);
               }
            }

            self.clearTarget();
            break;
         case 202:
            this.stepToward(this.targetX, this.lastTargetY, this.startTick, 21);
            break;
         case 203:
         case 204:
            this.posX = this.currentTarget.posX;
            this.posY = this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height / 2;
            newY = 118;
            if (this.pauseTicks == 204) {
               newY = 123;
            }

            Effects.addEffect(newY, this.posX, this.posY, 0, 0);
            this.clearTarget();
            break;
         case 205:
            // Type 205 adds a timed effect every 20 global frames and never ends itself here; only
            // the timed lifetime check above can end it.
            if (GameCanvas.frameCounter % 20 == 0) {
               Effects.addTimedEffect(141, 0, this.targetEntity.posX, this.targetEntity.posY + ((Mob)this.targetEntity).heightOffset + ((Mob)this.targetEntity).heightOffset - 10, 0);
            }
            break;
         case 304:
            self = this;
            stepToward(targetX, lastTargetY, -1, -1);

            for(int i = 0; i < self.partList.size(); ++i) {
               Hit h = (Hit)self.partList.get(i);
               if (!h.finished) {
                  Mob m = Mob.findMob(h.targetId, h.targetType);
                  if (m == null) {
                     continue;
                  }

                  // Contact uses a 20 by 20 box centred on the wave against each mob's box; each
                  // touching mob with an unfinished Hit gets a splash, a hurt and applyHit, and
                  // the wave switches to frame 1.
                  if (MathUtils.overlapsCentered(self.posX, self.posY, 20, 20, m.posX, m.posY, m.width, m.height)) {
                     Effects.addEffect(0, m.posX, self.posY, 0, 0);
                     m.hurt(3);
                     self.applyHit(h);
                     self.defaultImage = 1;
                  }
               }

               // The arrival test sits inside the hit loop, so it runs only while partList has
               // entries; reaching targetX ends the wave and leaves the loop.
               if (self.posX == self.targetX) {
                  Effects.addEffect(0, self.posX, self.posY, 0, 0);
                  self.clearTarget();
                  break;
               }
            }
            break;
         case 401:
            self = this;

            for(int i = 0; i < self.bodySegments.size(); ++i) {
               p = (Particle)self.bodySegments.get(i);
               ++p.age;
               // A bolt steers while age is below life and is removed once age passes life; for
               // life 60 that is at age 61. Each removal applies one share of the target's Hit, so
               // five bolts apply five shares.
               if (p.age < p.life) {
                  steerSegment(p.pulse, self.currentTarget, p);
                  p.kind = 0;
               }

               if (p.age > p.life) {
                  self.bodySegments.remove(p);
                  --i;
                  Effects.addEffect(16, self.currentTarget.posX, p.y, 0, self.facingDir);
                  self.currentTarget.hurt(3);
                  self.applyHit(Hit.find(self.partList, self.currentTarget.mobId, self.currentTarget.mobType));
               }

               if (self.bodySegments.size() == 0) {
                  self.clearTarget();
               }
            }
            break;
         case 402:
            if (!this.holding) {
               Effects.addEffect(40, this.currentTarget.posX, this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height / 2, 0, 0);
               this.clearTarget();
            }
            break;
         case 403:
         case 405:
         case 406:
            this.posX = this.currentTarget.posX;
            this.posY = this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height / 2;
            int effectType = 118;
            if (this.pauseTicks == 406) {
               effectType = 126;
            }

            Effects.addEffect(effectType, this.posX, this.posY, 0, 0);
            this.clearTarget();
            break;
         case 404:
            // A spark is added every third global frame during the first 10 ticks, a burst at tick
            // 24, and the effect ends after its tick limit.
            if (this.tick < 10 && GameCanvas.frameCounter % 3 == 0) {
               Effects.addEffect(122, this.posX, this.posY, 0, 0);
            }

            if (this.tick == 24) {
               Effects.addEffect(129, this.posX, this.posY, 0, 0);
            }

            if (this.tick > super.lifetime) {
               this.clearTarget();
            }
            break;
         case 407:
            if (this.tick > super.lifetime) {
               this.clearTarget();
            }
         }
      }

   }

   /**
    * Draws only running effects, choosing the sprite, frame and position by type; most frames come
    * from tick / frameDuration % frameCount, and a few types spawn small effects from here on
    * global frame counts.
    */
   public final void render(Canvas2 c) {
      if (this.running) {
         BattleEffect effect;
         BattleActor self;
         int iy;
         switch(this.pauseTicks) {
         case 1:
         case 2:
         case 3:
         case 5:
         case 11:
         case 32:
         case 56:
            this.bodySprite.draw(this.tick / this.frameDuration % this.bodySprite.frameCount,
                                  this.currentTarget.posX,
                                  this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height - 5,
                                  0, 33, c);
            break;
         case 4:
            effect = this;
            // While held, the sprite blinks frame 0 on even ticks until startTick - 3, then
            // alternates frames 1 and 2 every frameDuration ticks. After release, the frames
            // alternate until startTick - 5 and then blink frame 0 on even ticks.
            if (this.holding) {
               if (this.tick < this.startTick - 3) {
                  if (this.tick % 2 != 0) {
                     return;
                  }

                  effect.bodySprite.draw(0, effect.posX, effect.posY, 0, effect.tint, c);
                  return;
               }

               effect.bodySprite.draw(effect.tick / effect.frameDuration % 2 == 0 ? 1 : 2, effect.posX, effect.posY, 0, effect.tint, c);
            } else {
               if (effect.tick >= effect.startTick - 5) {
                  if (effect.tick % 2 == 0) {
                     effect.bodySprite.draw(0, effect.posX, effect.posY, 0, effect.tint, c);
                  }

                  return;
               }

               effect.bodySprite.draw(effect.tick / effect.frameDuration % 2 == 0 ? 1 : 2, effect.posX, effect.posY, 0, effect.tint, c);
            }
            break;
         case 6:
            // The icon sits 5 pixels above mobType 1 and 10 above other types. It shifts left by
            // 10 when the target is blinded, while type 38 shifts right by 10 when it is shielded,
            // so the two icons sit side by side.
            iy = 5;
            if (this.currentTarget.mobType != 1) {
               iy = 10;
            }

            int x = 0;
            if (this.currentTarget.blinded) {
               x = -10;
            }

            this.bodySprite.draw(this.tick / this.frameDuration % this.bodySprite.frameCount,
                                  this.currentTarget.posX + x,
                                  this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height - iy,
                                  0, 33, c);
            break;
         case 7:
            effect = this;
            effect.bodySprite.draw(effect.tick / effect.frameDuration % effect.bodySprite.frameCount, effect.currentTarget.posX, effect.currentTarget.posY + 5, 0, 33, c);
            // A spark is spawned from render() every 20 global frames, so it depends on how often
            // render() runs.
            if (GameCanvas.frameCounter % 20 == 0) {
               Effects.addEffect(31, effect.currentTarget.posX, effect.currentTarget.posY + 5, effect.zOrder, 0);
            }
            break;
         case 8:
            self = this;
            if (self.tick >= self.startTick) {
               self.drawWithHalo(c, self.bodySprite, self.currentTarget.posX, self.currentTarget.posY, self.tailSprite);
            }
            break;
         default:
            break;
         case 10:
            if (this.centerY < 5) {
               this.bodySprite.draw(this.tick / this.frameDuration % this.bodySprite.frameCount, this.posX, this.posY, 0, 33, c);
            }
            break;
         case 12:
            self = this;
            // Draws nothing when the weapon id is -1. Because self is a BattleActor, offsetX and
            // offsetY here are the inherited fields set in advance(), not the launch offsets of
            // this class.
            if (self.tick >= self.startTick && self.fleeTicks != -1) {
               CharData.draw(c, self.fleeTicks, self.posX + self.shiftX, self.posY + self.shiftY, self.facingDir, 0);
               self.tailSprite.drawFrame(self.imageIndex, self.posX + self.offsetX, self.posY + self.offsetY, self.sleepTicks, c);
            }
            break;
         case 13:
         case 201:
            self = this;
            self.drawSprite(c, self.bodySprite, self.imageIndex, self.posX, self.posY);
            break;
         case 14:
            self = this;
            self.drawSprite(c, self.bodySprite, self.imageIndex, self.posX, self.posY);
            break;
         case 15:
            self = this;
            self.drawSprite(c, self.bodySprite, self.imageIndex, self.posX, self.posY);
            break;
         case 16:
            self = this;

            for(iy = 0; iy < self.bodySegments.size(); ++iy) {
               Particle part = (Particle)self.bodySegments.get(iy);
               if (part.age >= part.delay && self.bodySprite != null) {
                  self.bodySprite.draw(part.kind, part.x, part.y, 0, 33, c);
               }
            }
            break;
         case 17:
            drawParticles(c);
            break;
         case 18:
            self = this;
            if (self.tick >= self.startTick) {
               // The bolt sprite cycles one frame per two ticks, and the planned path is drawn
               // after it from startTick on.
               if (self.bodySprite != null) {
                  self.bodySprite.draw(self.tick / 2 % self.bodySprite.frameCount, self.posX, self.posY, 5, 3, c);
               }

               self.drawPath(c, -2560);
            }
            break;
         case 22:
            this.drawDouble(c);
            break;
         case 23:
            this.drawSpriteAt(c, false);
            break;
         case 28:
         case 29:
         case 30:
         case 31:
            self = this;
            self.drawSprite(c, self.bodySprite, self.imageIndex, self.posX, self.posY);
            break;
         case 38:
            iy = 5;
            if (this.currentTarget.mobType != 1) {
               iy = 10;
            }

            int xx = 0;
            if (this.currentTarget.shielded) {
               xx = 10;
            }

            this.bodySprite.draw(this.tick / this.frameDuration % this.bodySprite.frameCount,
                                  this.currentTarget.posX + xx,
                                  this.currentTarget.posY + ((Mob)this.currentTarget).heightOffset - this.currentTarget.height - iy,
                                  0, 33, c);
            break;
         case 39:
            this.drawSpriteAt(c, false);
            break;
         case 50:
            this.bodySprite.draw(this.tick / this.frameDuration % this.bodySprite.frameCount, this.currentTarget.posX, this.currentTarget.posY, 0, 33, c);
            break;
         case 55:
            if (GameCanvas.frameCounter % 20 == 0) {
               Effects.addEffect(205, this.currentTarget.posX, this.currentTarget.posY, this.zOrder, 0);
               Effects.addEffect(31, this.currentTarget.posX, this.currentTarget.posY + 5, this.zOrder, 0);
            }

            if (GameCanvas.frameCounter % 50 == 0) {
               Effects.addEffect(205, this.currentTarget.posX - 10, this.currentTarget.posY, this.zOrder, 0);
               Effects.addEffect(205, this.currentTarget.posX + 10, this.currentTarget.posY, this.zOrder, 0);
            }
            break;
         case 100:
            self = this;
            // Because self is a BattleActor, lifetime here is the inherited tick limit of 30, not
            // the tenths-of-a-second field of this class.
            if (self.tick < self.lifetime) {
               self.bodySprite.draw(0, self.posX, self.posY, 0, 33, c);
            }
            break;
         case 101:
            drawParticles(c);
            break;
         case 102:
            self = this;
            if (self.tick >= self.startTick) {
               self.bodySprite.draw(self.tick / 2 % self.bodySprite.frameCount, self.posX, self.posY, self.facingDir, 3, c);
            }
            break;
         case 103:
            self = this;
            if (self.tick >= self.startTick) {
               self.bodySprite.draw(self.tick / 2 % self.bodySprite.frameCount, self.posX, self.posY, self.facingDir, 3, c);
            }
            break;
         case 104:
            self = this;
            // Plays one frame per 3 ticks, holds the last frame once tick reaches frameCount * 3,
            // and stops drawing after the tick limit.
            iy = self.tick / 3 % self.bodySprite.frameCount;
            if (self.tick >= self.bodySprite.frameCount * 3) {
               iy = self.bodySprite.frameCount - 1;
            }

            if (self.tick <= self.lifetime) {
               self.bodySprite.draw(iy, self.posX, self.posY, self.facingDir, 33, c);
            }
            break;
         case 202:
            self = this;
            // Three copies give a spread shot: one pushed 5 pixels forward in the facing
            // direction, and one each 5 above and 5 below.
            self.drawSprite(c, self.bodySprite, self.imageIndex, self.posX + (self.facingDir == 0 ? 5 : -5), self.posY);
            self.drawSprite(c, self.bodySprite, self.imageIndex, self.posX, self.posY - 5);
            self.drawSprite(c, self.bodySprite, self.imageIndex, self.posX, self.posY + 5);
            break;
         case 301:
            this.drawSpriteAt(c, true);
            break;
         case 303:
            this.drawDouble(c);
            break;
         case 304:
            // Shows frame 0 in flight and frame 1 once advance() has recorded a contact.
            this.bodySprite.draw(this.defaultImage, this.posX, this.posY, this.facingDir, 3, c);
            break;
         case 401:
            effect = this;

            for(iy = 0; iy < effect.bodySegments.size(); ++iy) {
               Particle part = (Particle)effect.bodySegments.get(iy);
               part.sprite.draw(part.kind, part.x, part.y, 0, 3, c);
            }
            break;
         case 402:
            self = this;
            if (self.tick > self.startTick) {
               self.bodySprite.draw(self.tick / this.frameDuration % 2, self.currentTarget.posX, self.currentTarget.posY + 5, 0, 33, c);
            }
            break;
         case 404:
            self = this;
            // Because self is a BattleActor, this reads the inherited tick limit. From tick 20 the
            // body sprite plays. Before that, odd global frames draw the flag sprite and even
            // frames the tail, with the frame held at 0 after tick 10.
            if (self.tick >= self.lifetime) {
               return;
            }

            if (self.tick >= 20) {
               if (self.bodySprite == null) {
                  return;
               }

               self.bodySprite.draw(self.tick / 2 % self.bodySprite.frameCount, self.posX, self.posY, 5, 3, c);
               return;
            }

            iy = self.tick / 2 % self.bodySprite.frameCount;
            if (self.tick > 10) {
               iy = 0;
            }

            if (GameCanvas.frameCounter % 2 != 0) {
               if (self.flagSprite != null) {
                  self.flagSprite.draw(iy, self.posX, self.posY, 5, 3, c);
               }

               return;
            }

            if (self.tailSprite == null) {
               return;
            }

            self.tailSprite.draw(iy, self.posX, self.posY, 5, 3, c);
            break;
         case 407:
            self = this;
            if (self.tick >= self.startTick) {
               self.drawWithHalo(c, self.bodySprite, self.currentTarget.posX, self.currentTarget.posY, self.tailSprite);
            }
         }

      }
   }

   /**
    * The flag adds a sparkle every 20 global frames; only type 301 passes true.
    */
   private void drawSpriteAt(Canvas2 buffer, boolean reserved) {
      this.bodySprite.draw(this.tick / this.frameDuration % this.bodySprite.frameCount, this.currentTarget.posX, this.currentTarget.posY, 0, 33, buffer);
      if (reserved && GameCanvas.frameCounter % 20 == 0) {
         Effects.addEffect(205, this.currentTarget.posX, this.currentTarget.posY, this.zOrder, 0);
      }

   }

   private void drawDouble(Canvas2 buffer) {
      // Draws two mirrored copies 10 pixels beyond each side of the target's width: the left one
      // uses direction 2 and the right one direction 0.
      this.bodySprite.draw(this.tick / this.frameDuration % this.bodySprite.frameCount, this.currentTarget.posX - this.currentTarget.width / 2 - 10, this.currentTarget.posY, 2, 33, buffer);
      this.bodySprite.draw(this.tick / this.frameDuration % this.bodySprite.frameCount, this.currentTarget.posX + this.currentTarget.width / 2 + 10, this.currentTarget.posY, 0, 33, buffer);
   }

   /**
    * Shared by types 17 and 101: 3 to 5 particles start 20 to 30 pixels around a point 10 to 20
    * pixels behind the source at the top of the camera, and each flies to a landing point beside
    * the target. The effect lasts at most 60 ticks.
    */
   private void spawnBurst() {
      super.lifetime = 60;
      this.bodySprite = new Animation(196);
      if (!this.hasExplicitPos) {
         this.posX = this.targetEntity.posX + (this.targetEntity.facing == 0 ? -MathUtils.randomRange(10, 20) : MathUtils.randomRange(10, 20));
      } else {
         this.posX += this.turnDir == 0 ? -MathUtils.randomRange(10, 20) : MathUtils.randomRange(10, 20);
      }

      this.posY = GameScreen2.camera.y;
      int count = MathUtils.randomRange(3, 5);
      // spread centres the landing points on the target: count 4 and a random 24 give 48, so the
      // offsets run about -48, -28, -8 and 12 for side 0, or the mirror image for side 2.
      int spread = count * MathUtils.randomRange(20, 30) / 2;

      for(int i = 0; i < count; ++i) {
         Particle p = new Particle();
         p.side = this.posX > this.currentTarget.posX ? 2 : 0;
         p.x = this.posX + MathUtils.randomRange(20, 30) * (p.side == 0 ? 1 : -1);
         p.y = this.posY - MathUtils.randomRange(20, 30);
         p.kind = MathUtils.randomRange(0, 3);
         p.reach = MathUtils.randomRange(7, 10);
         // reach is the distance at which updateParticles() counts a particle as landed; kind 0
         // gets a larger reach of 10 to 13.
         if (p.kind == 0) {
            p.reach = MathUtils.randomRange(10, 13);
         }

         p.targetX = this.currentTarget.posX + (p.side == 0 ? i * MathUtils.randomRange(20, 21) - spread : i * -MathUtils.randomRange(20, 21) + spread);
         p.targetY = this.currentTarget.posY;
         setPathTo(p.reach, null, false, p);
         p.life = super.lifetime;
         this.bodySegments.add(p);
      }

   }

   /**
    * Moves the burst particles and lands each one with a splash, 134 for kind 0 and 133 otherwise.
    * The effect ends once none remain or tick passes the 60-tick limit.
    */
   private void updateParticles() {
      for(int i = 0; i < this.bodySegments.size(); ++i) {
         Particle p = (Particle)this.bodySegments.get(i);
         if (p != null) {
            int spawnId = 133;
            boolean onGround = true;
            // A particle within 20 pixels of its target whose next step is passable snaps to the
            // top of that tile and lands there.
            if (MathUtils.abs(p.x - p.targetX) < 20 && MathUtils.abs(p.y - p.targetY) < 20
                  && GameCanvas.tileMap.isPassableAt(p.x + p.vx, p.y + p.vy)) {
               p.y = (p.y + p.vy) / TileMap.tileSize * TileMap.tileSize;
               p.vy = 0;
               p.age = p.life;
               onGround = false;
               spawnId = 133;
               if (p.kind == 0) {
                  spawnId = 134;
               }

               int iy = p.y;
               Effects.addEffect(spawnId, p.x, iy, 0, 0);
               this.bodySegments.remove(p);
               --i;
               continue;
            }

            // A particle removed above skips the move and the test below.
            p.update();
            // Otherwise, after moving, it lands when it is within reach on both axes or older than
            // life, but only while the target is alive. This splash is placed at the particle's
            // targetY.
            if (!this.currentTarget.dead
                  && (MathUtils.abs(p.x - p.targetX) < MathUtils.abs(p.reach)
                        && MathUtils.abs(p.y - p.targetY) < MathUtils.abs(p.reach)
                        || p.age > p.life)) {
               spawnId = 133;
               if (p.kind == 0) {
                  spawnId = 134;
               }

               int landY = onGround ? p.targetY : p.y;
               Effects.addEffect(spawnId, p.x, landY, 0, 0);
               this.bodySegments.remove(p);
               --i;
            }
         }
      }

      if (this.bodySegments.size() == 0 || this.tick > super.lifetime) {
         this.clearTarget();
      }
   }

   /**
    * Particles are drawn only while tick is below the tick limit, using the side each one was
    * given.
    */
   private void drawParticles(Canvas2 graphics) {
      if (this.tick < super.lifetime) {
         for(int i = 0; i < this.bodySegments.size(); ++i) {
            Particle p = (Particle)this.bodySegments.get(i);
            // Frames 0 to 3 hold the particle kinds and frames 4 to 7 their second pose, which
            // swaps every two ticks of age: age 2 or 3 adds 4, and age 4 or 5 adds 0.
            int frame = p.kind + (p.age / 2 % 2 << 2);
            this.bodySprite.draw(frame, p.x, p.y, p.side, 3, graphics);
         }
      }

   }
}
