package game2;

import game2.main.Display;

/**
 * A short-lived battle visual tied to a target mob and a hit list; the constructor sets it up by
 * type, tick() advances it and draws no pixels, draw() renders it, and end() settles damage and
 * clears any status flags the type set.
 */
public final class BattleEffect extends BattleActor {

   private long startTime;
   private short auxType;
   private short auxSpeed;
   public boolean running;
   /**
    * Stays -1 until setRemainingHits is called; end() applies damage only when this is above zero,
    * so an effect that is never given a count deals no damage on ending.
    */
   private int remainingHits = -1;
   /**
    * Measured in tenths of a second against startTime; a negative value disables the timed end in
    * tick().
    */
   public short lifetime;
   private boolean active;
   /**
    * While true, end() only releases the hold (age reset, active cleared) and returns; a second
    * end() call is needed to finish the effect.
    */
   private boolean holding;
   /**
    * Counts down only while running is false; the 404 type starts it at 110 ticks, after which the
    * effect ends on its own.
    */
   private int waitTimer;
   /**
    * Ticks per animation frame in the age / frameDuration % frameCount lookups; never zero, or
    * those draws would divide by zero.
    */
   private int frameDuration;
   /**
    * Set when either pixel coordinate was passed; types that would otherwise anchor on the source
    * mob keep the given position instead.
    */
   private boolean hasExplicitPos = false;
   /**
    * Latches once the type 4 drop lands on a passable tile, so the fall and the landing spawn
    * happen only once.
    */
   private boolean snapped = false;
   private int tint = 0;
   private int offsetX;
   private int offsetY;

   /**
    * These types spread over the whole hit list; end() then damages and hurts every listed mob
    * instead of building one hit for the target.
    */
   public static boolean isSoundEffectType(int type) {
      return(type == 304)
          | (type == 404)
          | (type == 20)
          | (type == 21)
          | (type == 105)
          | (type == 106)
          | (type == 55);
   }

   public BattleEffect(
         int kind,
         Mob fromMob,
         Mob toMob,
         short holdTime,
         ObjectList allTargets,
         int pixelX,
         int pixelY
   ) {
      this.type = kind;
      this.source = fromMob;
      this.lifetime = holdTime;
      this.hits = allTargets;
      this.target = toMob;
      // Zero or negative means "not given"; only a positive pixel overrides the mob-based
      // position.
      if (pixelX > 0) {
         this.forcedX = pixelX;
      }
      if (pixelY > 0) {
         this.forcedY = pixelY;
      }
      // Without a target or hit list the effect keeps its defaults and skips all setup; the type
      // switch below reads target fields and would fail on null.
      if (this.target == null || this.hits == null) {
         return;
      }
      this.startTime = GameCanvas.frameTimeMillis;
      this.kind = 0;
      this.effectX = this.target.posX;
      // Starts just above the target's head: feet plus height offset, minus body height, plus 5
      // pixels.
      this.effectY = this.target.posY + ((Mob)this.target).heightOffset - this.target.height + 5;
      if (pixelX > 0) {
         this.hasExplicitPos = true;
         this.effectX = pixelX;
         if (this.target != null) {
            // With an explicit x, the effect faces toward the target: 2 when it sits left of or
            // level with the target, otherwise 0.
            this.orientation = this.effectX <= this.target.posX ? 2 : 0;
         } else if (fromMob != null) {
            this.orientation = fromMob.dir == 0 ? 2 : 0;
         }
      } else if (fromMob != null) {
         this.orientation = fromMob.dir == 0 ? 2 : 0;
      }
      if (pixelY > 0) {
         this.hasExplicitPos = true;
         this.effectY = pixelY;
      }
      // facing is the mirror of orientation, so an effect with orientation 0 faces 2 and the
      // reverse.
      super.facing = this.orientation == 0 ? 2 : 0;
      this.hitCount = 1;
      this.holding = false;
      this.active = true;
      this.frameDuration = 4;
      if (fromMob != null) {
         // Projectile types start from a muzzle point beside the source; a source with dir 0 gets
         // +7, otherwise -8, and both rise 7 pixels.
         byte dir = (byte)fromMob.dir;
         switch(this.type) {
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

      switch(this.type) {
      case 1:
         this.sprite = new Animation(164);
         break;
      case 2:
         this.sprite = new Animation(165);
         break;
      case 3:
         this.sprite = new Animation(166);
         break;
      case 4:
         if (!this.hasExplicitPos) {
            this.effectX = this.target.posX;
            this.effectY = this.target.posY;
         }

         // A mob that is airborne is not retargeted; it is dropped by tick() instead while the
         // effect holds.
         if (!Flags.isAirborne(this.target.flags)) {
            this.target.setTarget(this.source, this.hits);
         }

         this.kind = 1;
         this.sprite = new Animation(44);
         this.holding = true;
         this.target.hitFlash = true;
         // For type 4, delay is the wait before the held target starts to fall, and step is the
         // starting fall speed in pixels per tick.
         this.delay = 10;
         this.step = 5;
         break;
      case 5:
         this.sprite = new Animation(162);
         this.target.glowing = true;
         break;
      case 6:
         this.sprite = new Animation(194);
         this.target.stunned = true;
         this.target.shielded = true;
         break;
      case 7:
         this.sprite = new Animation(37);
         break;
      case 8:
         this.sprite = new Animation(191);
         this.secondSprite = new Animation(192);
         this.delay = 1;
         // Ends between 16 and 21 ticks in, counted from the 1-tick delay before drawing begins.
         this.duration = MathUtils.randomRange(15, 20) + this.delay;
         break;
      case 9:
         Effects.spawnFor(34, this.target.posX, this.target.posY + ((Mob)this.target).heightOffset - 5, this.target, 0, 2000);
         this.target.chilled = true;
         break;
      case 10:
         this.sprite = new Animation(162);
         this.arrived = false;
         this.bobOffset = -this.target.height / 2;
         break;
      case 11:
         this.sprite = new Animation(168);
         this.target.poisoned = true;
         break;
      case 12:
         if (!this.hasExplicitPos) {
            this.effectX = this.source.posX;
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset;
         }

         this.frameId = this.source.attackFrame();
         this.secondSprite = new Animation(2);
         this.speed = 10;
         this.launchBeam(this.speed, this.target);
         this.frameIndex = 2;
         this.phase = 0;
         break;
      case 13:
      case 201:
         if (!this.hasExplicitPos) {
            this.effectX = this.source.posX + this.offsetX;
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset + this.offsetY;
         }

         this.sprite = new Animation(7);
         this.launchBeam(15, this.target);
         this.delay = 4;
         break;
      case 14:
         if (!this.hasExplicitPos) {
            this.effectX = this.source.posX + this.offsetX;
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset + this.offsetY;
         }

         this.sprite = new Animation(117);
         this.launchBeam(14, this.target);
         this.delay = 4;
         break;
      case 15:
         if (!this.hasExplicitPos) {
            this.effectX = this.source.posX + this.offsetX;
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset + this.offsetY;
         }

         this.duration = 60;
         this.sprite = new Animation(19);
         this.secondSprite = new Animation(20);
         this.speed = 30;
         this.launchBeam(true, this.source);
         // Needs the beam set up first, since the frame is picked from the base frame that
         // launchBeam leaves.
         this.frame = this.frameFor(this.baseFrame);
         break;
      case 16:
         this.sprite = new Animation(77);
         int count = MathUtils.randomRange(3, 5);
         this.effectX = this.target.posX;
         // Particles start at the camera's top edge and fall toward the target's feet.
         this.effectY = GameScreen2.camera.y;

         for(int i = 0; i < count; ++i) {
            Particle p = new Particle();
            p.x = this.effectX + MathUtils.nextNonZero(20);
            p.y = this.effectY + MathUtils.nextNonZero(13);
            p.targetY = this.target.posY;
            // kind selects the particle's sprite frame and also its fall speed below; kind 0 falls
            // fastest.
            p.kind = MathUtils.randomRange(0, this.sprite.frameCount);
            p.phase = MathUtils.nextInt(2);
            p.delay = MathUtils.nextInt(15);
            // This value is always replaced by the branch below and never used.
            p.vy = -MathUtils.randomRange(6, 9);
            if (p.kind == 0) {
               p.vy = MathUtils.randomRange(9, 12);
            } else if (p.kind == 1 || p.kind == 2) {
               p.vy = MathUtils.randomRange(6, 8);
            } else {
               p.vy = MathUtils.randomRange(3, 5);
            }

            this.particles.add(p);
         }
         break;
      case 17:
         this.spawnBurst();
         break;
      case 18:
         this.duration = 10;
         this.delay = 7;
         this.effectX = this.target.posX;
         // This value is overwritten at once; the strike starts 50 pixels above the target's head.
         this.effectY = GameScreen2.camera.y + 20;
         this.effectY = this.target.posY + ((Mob)this.target).heightOffset - this.target.height - 50;
         Effects.spawn(40, this.effectX, this.effectY, 0, this.orientation);
         break;
      case 21:
         this.duration = 10;
         this.delay = 7;
         this.effectX = this.target.posX;
         this.effectY = this.target.posY + ((Mob)this.target).heightOffset - this.target.height / 2;
         Effects.spawn(137, this.effectX, this.effectY, 0, this.orientation);
         break;
      case 22:
         this.sprite = new Animation(206);
         this.frameDuration = 2;
         break;
      case 23:
         this.sprite = new Animation(205);
         break;
      // Unknown types get no sprite; draw() and tick() only act on the types they list, so such an
      // effect draws nothing.
      default:
         break;
      case 28:
      case 29:
      case 30:
      case 31:
         // Each of these four types pairs a sprite with a trail effect id and a move-speed
         // argument used by moveStep in tick().
         if (this.type == 28) {
            this.sprite = new Animation(184);
            this.auxType = 22;
            this.auxSpeed = 145;
         } else if (this.type == 29) {
            this.sprite = new Animation(185);
            this.auxType = 142;
            this.auxSpeed = 119;
         } else if (this.type == 30) {
            this.sprite = new Animation(187);
            this.auxType = 143;
            this.auxSpeed = 30;
         } else if (this.type == 31) {
            this.sprite = new Animation(189);
            this.auxType = 144;
            this.auxSpeed = 118;
         }

         if (!this.hasExplicitPos) {
            this.effectX = this.source.posX;
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset - this.source.height / 2;
            if (this.source.posX > this.target.posX) {
               this.orientation = 2;
            } else {
               this.orientation = 0;
            }
         }

         this.speed = 6;
         this.launchBeam(this.speed, this.target);
         this.delay = 2;
         break;
      case 32:
         this.sprite = new Animation(168);
         this.target.setTarget(this.source);
         break;
      case 33:
         this.target.placeAt(this.effectX, this.effectY);
         break;
      case 34:
         this.target.burning = true;
         this.target.refreshStatus();
         break;
      case 35:
         this.target.frozen = true;
         this.target.refreshStatus();
         break;
      case 36:
         this.target.cursed = true;
         this.target.refreshStatus();
         break;
      case 37:
         this.target.silenced = true;
         this.target.refreshStatus();
         break;
      case 38:
         this.sprite = new Animation(210);
         this.target.stunned = true;
         this.target.blinded = true;
         break;
      case 39:
         this.sprite = new Animation(205);
         break;
      case 50:
         this.sprite = new Animation(167);
         this.holding = true;
         break;
      case 55:
         this.sprite = new Animation(156);
         if (this.source != null) {
            Effects.spawn(129,
                          this.source.posX,
                          this.source.posY + ((Mob)this.source).heightOffset - this.source.height / 2,
                          0, 0);
         }
         break;
      case 56:
         this.sprite = new Animation(168);
         this.target.resetHurt();
         break;
      case 100:
         this.duration = 30;
         // variant keeps the original 30-tick duration.
         this.variant = this.duration;
         this.sprite = new Animation(160);
         this.arrived = false;
         this.effectX = this.target.posX;
         this.effectY = GameScreen2.camera.y;
         this.targetX = this.target.posX;

         // Scans down from the target one tile at a time, at most one screen's height, for the
         // first passable tile; targetY is snapped to that tile's top, e.g. with 16-pixel tiles, y
         // 37 becomes 32.
         for(int i = 0; i < Display.screenHeight; i += TileMap.tileSize) {
            if (GameCanvas.tileMap.isPassableAt(this.target.posX, this.target.posY + i)) {
               // If no passable tile is found within a screen, targetY keeps its previous value.
               this.targetY = (this.target.posY + i) / TileMap.tileSize * TileMap.tileSize;
               break;
            }
         }

         this.travelTo(MathUtils.randomRange(7, 13), this.targetX, this.targetY);
         break;
      case 101:
         this.spawnBurst();
         break;
      case 102:
         if (!this.hasExplicitPos) {
            this.effectX = this.source.posX;
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset - 10;
            if (this.source.posX > this.target.posX) {
               this.orientation = 2;
            } else {
               this.orientation = 0;
            }
         }

         this.variant = 0;
         this.speed = 10;
         this.sprite = new Animation(140);
         this.launchBeam(this.speed, this.target);
         break;
      case 103:
         if (!this.hasExplicitPos) {
            this.effectX = this.source.posX;
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset - 10;
            if (this.source.posX > this.target.posX) {
               this.orientation = 2;
            } else {
               this.orientation = 0;
            }
         }

         this.variant = 0;
         this.speed = 6;
         this.sprite = new Animation(140);
         this.launchBeam(this.speed, this.target);
         break;
      case 104:
         this.effectX = this.target.posX;

         for(int i = 0; i < Display.screenHeight; i += TileMap.tileSize) {
            if (GameCanvas.tileMap.isPassableAt(this.target.posX, this.target.posY + i)) {
               this.effectY = (this.target.posY + i) / TileMap.tileSize * TileMap.tileSize;
               break;
            }
         }

         this.sprite = new Animation(149);
         // Plays the animation once at 3 ticks per frame, then holds the last frame for 20 more
         // ticks; e.g. 8 frames gives 44 ticks.
         this.duration = this.sprite.frameCount * 3 + 20;
         Effects.spawn(136, this.effectX, this.effectY, 0, 0);
         break;
      case 202:
         if (!this.hasExplicitPos) {
            this.effectX = this.source.posX + this.offsetX;
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset + this.offsetY;
         }

         this.sprite = new Animation(10);
         this.launchBeam(15, this.target);
         this.delay = 4;
         break;
      case 301:
         this.sprite = new Animation(156);
         break;
      case 302:
         Effects.spawn(39,
                       this.target.posX + (this.target.dir == 0 ? 15 : -15),
                       this.target.posY + ((Mob)this.target).heightOffset,
                       0, 0);
         this.target.confused = true;
         break;
      case 303:
         this.sprite = new Animation(130);
         this.frameDuration = 2;
         break;
      case 304:
         // The wave travels 10 tiles horizontally from its start, away from the source toward the
         // target side.
         this.travelDistance = 10 * TileMap.tileSize;
         this.sprite = new Animation(132);
         if (!this.hasExplicitPos) {
            this.effectY = this.source.posY + ((Mob)this.source).heightOffset - 10;
            this.targetY = this.effectY;
            if (this.source.posX > this.target.posX) {
               this.effectX = this.source.posX;
               this.targetX = this.effectX - this.travelDistance;
               this.orientation = 2;
            } else {
               this.effectX = this.source.posX;
               this.targetX = this.effectX + this.travelDistance;
               this.orientation = 0;
            }
         } else {
            // An explicit y is shifted up 10 pixels, matching the 10-pixel lift of the
            // source-based start.
            this.effectY -= 10;
            this.targetY = this.effectY;
            if (this.effectX > this.target.posX) {
               this.targetX = this.effectX - this.travelDistance;
               this.orientation = 2;
            } else {
               this.targetX = this.effectX + this.travelDistance;
               this.orientation = 0;
            }
         }

         this.variant = 0;
         this.speed = 7;
         // No homing target: the wave flies straight to targetX and hits mobs it overlaps in
         // tick().
         this.launchBeam(this.speed, (Mob)null);
         break;
      case 401:
         // Damage text and hp changes in damageTarget are split into 5 equal parts, one per
         // particle.
         this.hitCount = 5;

         for(int i = 0; i < 5; ++i) {
            Particle p = new Particle();
            // This default start point is used only when a position was given; otherwise it is
            // replaced from the source below.
            int dx = super.facing == 0 ? 30 : -30;
            int ex = this.effectX + dx;
            int ey = this.effectY;
            int sign;
            if (!this.hasExplicitPos) {
               dx = this.source.dir == 0 ? 30 : -30;
               ex = this.source.posX + dx;
               ey = this.source.posY + ((Mob)this.source).heightOffset - this.source.height / 2;
            }

            // The five particles stack in a column 16 pixels apart, with the outer ones pushed
            // sideways; sign is 2 or -2, so the outermost shift is 6 pixels.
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

            p.life = 60;
            p.reach = 30;
            p.pulse = 15;
            stepParticle(true, 0, p);
            p.kind = 0;
            this.particles.add(p);
         }
         break;
      case 402:
         this.sprite = new Animation(152);
         this.holding = true;
         this.delay = 10;
         Effects.spawn(40, this.target.posX, this.target.posY + ((Mob)this.target).heightOffset - this.target.height / 2, 0, 0);
         break;
      case 404:
         this.waitTimer = 110;
         this.sprite = new Animation(56);
         this.secondSprite = new Animation(45);
         this.thirdSprite = new Animation(147);
         // 20 ticks of lead-in plus the main animation at 2 ticks per frame.
         this.duration = 20 + 2 * this.sprite.frameCount;
         this.effectX = this.target.posX;
         this.effectY = this.target.posY + ((Mob)this.target).heightOffset
                      - this.target.height - this.sprite.yOffset;
         break;
      case 407:
         this.sprite = new Animation(53);
         this.secondSprite = new Animation(54);
         this.delay = 10;
         this.duration = MathUtils.randomRange(15, 20) + this.delay;
         break;
      }

      this.running = true;
      // If the same source already has a type 78 effect, this one waits (running false) at that
      // effect's position until waitTimer runs out.
      if (this.type == 404) {
         for(int i = 0; i < Layers.effects.size(); ++i) {
            BattleActor e = (BattleActor)Layers.effects.get(i);
            if (e != null && e.source != null && e.source == this.source && e.type == 78) {
               this.running = false;
               this.effectX = e.effectX;
               this.effectY = e.effectY;
            }
         }
      }

      // End the effect at once when the source mob or the given position fails the screen checks.
      boolean cancel = false;
      if (this.source != null) {
         Mob sourceMob = Effects.findMob(this.source.mobId, this.source.mobType);
         if (sourceMob != null
               && Effects.focusMob != null
               && sourceMob != Effects.focusMob
               && !Effects.isBlocked(sourceMob.posX - sourceMob.width / 2, sourceMob.posY - sourceMob.height, sourceMob.width, sourceMob.height)
               && !sourceMob.hidden) {
            cancel = true;
         }
      }

      // Both given pixel coordinates must be non-zero for the 20-pixel box check to apply.
      if (pixelX != 0
            && pixelY != 0
            && !Effects.isBlocked(this.effectX - 10, this.effectY - 10, 20, 20)) {
         cancel = true;
      }

      // Ending here still runs end(), so a held effect only releases its hold and damage rules
      // follow remainingHits.
      if (cancel) {
         this.end();
      }
   }

   public final void setRemainingHits(int count) {
      this.remainingHits = count;
   }

   /**
    * Damage first, then record the split count on the hit.
    */
   private void applyHit(Hit hit) {
      this.damageTarget(hit);
      hit.setHitCount(this.hitCount);
   }

   /**
    * Called once to release a held effect and again to finish it; the finishing call sets done and
    * age -1.
    */
   public final void end() {
      if (this.holding) {
         this.age = 0;
         this.holding = false;
         this.active = false;
         switch(this.type) {
         // Only type 4 fades its target when released from the hold; the fall-through to return is
         // shared by all types.
         case 4:
            this.target.setAlpha(50);
         default:
            return;
         }
      } else {
         if (this.particles.size() > 0) {
            this.particles.clear();
         }

         if (this.extraParticles.size() > 0) {
            this.extraParticles.clear();
         }

         if (this.remainingHits > 0) {
            ObjectList hitList = this.hits;
            if (hitList != null && hitList.size() != 0) {
               // Spread types damage each listed hit; others build a single hit for the main
               // target from the list.
               if (isSoundEffectType(this.type)) {
                  for(int i = 0; i < hitList.size(); ++i) {
                     this.damageTarget((Hit)hitList.get(i));
                  }
               } else {
                  this.damageTarget(Hit.make(hitList, this.target.mobId, this.target.mobType));
               }
            }

            if (isSoundEffectType(this.type)) {
               for(int j = 0; j < this.hits.size(); ++j) {
                  Hit h = (Hit)this.hits.get(j);
                  // Ignored hits and mobs that no longer resolve are skipped, so removed mobs are
                  // not touched.
                  if (!h.ignored) {
                     Mob m = Mob.lookup(h.mobId, h.mobType);
                     if (m != null) {
                        m.setHurt(3);
                        h.setHitCount(this.hitCount);
                     }
                  }
               }
            } else {
               this.target.setHurt(3);
            }
         }

         // Each case undoes the flag set in the constructor for the same type; keep these in step
         // with the constructor.
         switch(this.type) {
         case 4:
            this.target.hitFlash = false;
            break;
         case 5:
            this.target.glowing = false;
            break;
         case 6:
            this.target.shielded = false;
            this.target.stunned = false;
            break;
         case 9:
            this.target.chilled = false;
            // Spawns a second, shorter chill effect (1000) after the first one that was spawned
            // for 2000.
            Effects.spawnFor(34, this.target.posX, this.target.posY + ((Mob)this.target).heightOffset - 5, this.target, 0, 1000);
            break;
         case 11:
            this.target.poisoned = false;
            break;
         case 32:
            this.target.clearState();
            break;
         case 34:
            this.target.burning = false;
            this.target.refreshStatus();
            break;
         case 35:
            this.target.frozen = false;
            this.target.refreshStatus();
            break;
         case 36:
            this.target.cursed = false;
            this.target.refreshStatus();
            break;
         case 37:
            this.target.silenced = false;
            this.target.refreshStatus();
            break;
         case 38:
            this.target.blinded = false;
            this.target.stunned = false;
            break;
         case 56:
            this.target.clearEffects();
            break;
         case 302:
            this.target.confused = false;
            Effects.spawn(39,
                          this.target.posX + (this.target.dir == 0 ? 15 : -15),
                          this.target.posY + ((Mob)this.target).heightOffset,
                          0, 0);
         }

         this.done = true;
         this.age = -1;
      }
   }

   private void damageTarget(Hit hit) {
      if (hit != null && !hit.ignored) {
         Mob mob = Mob.lookup(hit.mobId, hit.mobType);
         // Ghost and immune mobs take no damage, no threat and no text.
         if (mob != null && !mob.ghost && !mob.immune) {
            if (hit.damage > 0) {
               mob.addThreat((byte)1, this.source);
            }

            ActionHelper.applyHit(hit, mob, this.source);
            int type = 1;
            if (mob.critical) {
               type = 5;
            }

            // With hitCount above 1 the number shown is one share: e.g. damage 100 over 5 hits
            // shows 20.
            String dmg = hit.damage + "";
            if (this.hitCount > 1) {
               dmg = hit.damage / this.hitCount + "";
            }

            if (hit.damage != 0) {
               Effects.spawnText(dmg, mob.posX,
                                 mob.posY + mob.heightOffset - mob.height, (byte)type);
            }

            if (hit.damage > 0) {
               // Hp is lowered only while the hit's amount is below the mob's hp; a split hit
               // removes one share of damage per call.
               if (hit.amount < mob.hp) {
                  if (this.hitCount > 1) {
                     mob.changeHp((byte)0, mob.hp - hit.damage / this.hitCount);
                  } else {
                     mob.changeHp((byte)0, hit.amount);
                  }
               }

               mob.markActive();
            }

            ActionHelper.finishHit(hit);
         }
      }
   }

   public final void tick() {
      // A waiting effect only counts down; it neither ages nor moves.
      if (!this.running) {
         this.waitTimer--;
         if (this.waitTimer <= 0) {
            this.end();
         }
      } else {
         ++this.age;
         // age wraps to 0 past 300 ticks, so age-based end checks above 300 would never fire.
         if (this.age > 300) {
            this.age = 0;
         }

         if (this.lifetime >= 0 && this.active) {
            // Elapsed time in tenths of a second, compared against lifetime.
            long runTime = (GameCanvas.frameTimeMillis - this.startTime) / 100L;
            if (runTime >= this.lifetime) {
               this.end();
               return;
            }
         }

         int newY;
         Particle p;
         BattleEffect self;
         int ex;
         int ey;
         switch(this.type) {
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
            if (this.target != null) {
               if (this.target.hitFlash) {
                  this.effectX = this.target.posX;
               }
            }

            if (this.holding) {
               if (this.age > this.delay && Flags.isAirborne(this.target.flags) && !this.snapped) {
                  this.step++;
                  // Fall speed grows by 1 per tick up to 10 pixels.
                  if (this.step > 10) {
                     this.step = 10;
                  }

                  if (GameCanvas.tileMap.isPassableAt(this.effectX, this.effectY + this.step)) {
                     // On landing, the target's y is snapped to its tile's top and the effect
                     // marks itself snapped.
                     this.target.posY = (this.target.posY + this.step) / TileMap.tileSize * TileMap.tileSize;
                     this.step = 0;
                     this.effectY = this.target.posY;
                     this.snapped = true;
                     Effects.spawn(30, this.effectX, this.effectY, 0, this.orientation);
                  } else {
                     this.target.posY += this.step;
                     this.effectY = this.target.posY;
                  }
               }

               if (!Flags.isAirborne(this.target.flags) || Flags.isAirborne(this.target.flags) && GameCanvas.tileMap.isPassableAt(this.effectX, this.effectY)) {
                  this.tint = 10;
               }
            } else {
               if (this.age >= this.delay) {
                  this.end();
                  Effects.spawn(30, this.effectX, this.effectY, 0, this.orientation);
                  return;
               }

               // Shakes the target 2 pixels left and right each tick until the delay passes.
               this.target.posX += this.age % 2 == 0 ? 2 : -2;
            }
            break;
         case 7:
            this.effectX = this.target.posX;
            this.effectY = this.target.posY + ((Mob)this.target).heightOffset;
            break;
         case 8:
            if (this.age > this.duration) {
               this.end();
            }
            break;
         case 10:
            int baseY = this.target.posY + ((Mob)this.target).heightOffset;
            ++this.bobOffset;
            if (this.bobOffset > 20) {
               // Bob runs from minus half the target's height up to 20, then restarts.
               this.bobOffset = -this.target.height / 2;
            }

            this.effectX = this.target.posX;
            this.effectY = baseY + this.bobOffset;
            break;
         case 12:
            int frameId = this.frameId;
            if (this.phase == 0) {
               this.moveTo(this.targetX, this.targetY);
               if (this.effectX == this.targetX && this.effectY == this.targetY) {
                  Effects.spawn(0, this.effectX, this.effectY, 0, this.orientation);
                  this.arrived = true;
                  this.particles.clear();
                  this.phase = 1;
               }
            }

            // frameIndex wraps over framesA; framesB is read with the same index, so it must be at
            // least as long.
            if (this.frameIndex > framesA.length - 1) {
               this.frameIndex = 0;
            }

            if (this.source.dir == 0) {
               this.orientation = framesA[this.frameIndex];
            } else {
               this.orientation = framesB[this.frameIndex];
            }

            this.iconOffsetX = offsetTable[this.orientation][0];
            this.iconOffsetY = offsetTable[this.orientation][1];
            this.direction = this.source.dir;
            this.frameId = frameId;
            // Each sprite frame is shown for two ticks.
            this.frame = this.frameIndex / 2;
            this.textOffsetX = -14;
            this.textOffsetY = -7;
            ++this.frameIndex;
            if (this.arrived && this.particles.size() == 0) {
               this.end();
            }
            break;
         case 13:
         case 201:
            this.moveStep(this.targetX, this.targetY, this.delay, 21);
            break;
         case 14:
            this.moveStep(this.targetX, this.targetY, this.delay, 2);
            break;
         case 15:
            if (this.age < this.duration) {
               this.advanceFrame(this.delay);
               this.frame = this.frameFor(this.baseFrame);
            }

            if (this.particles.size() == 0 && this.age > this.duration) {
               Effects.spawn(3, this.target.posX, this.effectY, 0, this.orientation);
               this.end();
            }

            this.playAt(16, this.effectX, this.effectY, 4, this.orientation);
            break;
         case 16:
            self = this;

            // Particles are removed in place, so i is stepped back after each removal.
            for(int i = 0; i < this.particles.size(); ++i) {
               p = (Particle)this.particles.get(i);
               ++p.age;
               if (p.age >= p.delay) {
                  p.bounce();
                  ++p.vy;
                  if (GameCanvas.tileMap.isType3Tile(p.x, p.y)) {
                     Effects.spawn(Effect2.projectileSprite(), p.x, p.y, 0, self.orientation);
                     this.particles.removeAt(i);
                     --i;
                  }

                  // A particle removed above may be tested again here with the next entry, because
                  // the index is checked after the first removal.
                  if (p.y > p.targetY - 20 && GameCanvas.tileMap.isPassableAt(p.x, p.y) && p.vy > 0) {
                     Effects.spawn(30, p.x, p.y, 0, self.orientation);
                     this.particles.removeAt(i);
                     --i;
                  }
               }

               if (this.particles.size() == 0) {
                  this.end();
               }
            }
            break;
         case 17:
            this.updateParticles();
            break;
         case 18:
            if (this.age > this.delay) {
               ex = this.effectX;
               ey = this.effectY;
               // Angle from the strike point to the target; cos and sin are scaled by 1000, so the
               // result is divided by 1000.
               newY = MathUtils.atan2(this.target.posX - ex, this.target.posY - ey);
               int d = MathUtils.abs(Mob.distance(ex, ey, this.target.posX, this.target.posY));
               this.endX = ex + MathUtils.cos(newY) * d / 1000;
               this.endY = ey + MathUtils.sin(newY) * d / 1000;
               this.spawnTrail(ex, ey, this.endX, this.endY, 30);
            }

            if (this.age > this.duration) {
               Effects.spawn(126, this.target.posX, this.target.posY + ((Mob)this.target).heightOffset - 5, 0, 0);
               this.end();
            }
            break;
         case 19:
            Effects.spawn(23, this.target.posX, this.target.posY + ((Mob)this.target).heightOffset - this.target.height / 2, 0, 0);
            this.end();
            break;
         case 20:
            self = this;
            Effects.spawnFor(34, this.target.posX, this.target.posY + ((Mob)this.target).heightOffset - 5, this.target, 0, 1000);

            for(int i = 0; i < self.hits.size(); ++i) {
               Mob m = Hit.mobAt(self.hits, i);
               Effects.spawn(23, m.posX, m.posY + m.heightOffset - m.height / 2, 0, 0);
            }

            self.end();
            break;
         case 21:
            if (this.age > this.duration) {
               this.end();
            }
            break;
         default:
            break;
         case 28:
         case 29:
         case 30:
         case 31:
            this.moveStep(this.targetX, this.targetY, this.delay, this.auxSpeed);
            this.playAt(this.auxType, this.effectX, this.effectY, 4, this.orientation);
            break;
         case 50:
            if (!this.holding) {
               if (this.age >= this.sprite.frameCount * this.frameDuration) {
                  this.end();
               }
            } else {
               // While held, age is held back once the animation passes frame 2, and reset to one
               // frame on half of each 30-frame cycle, which loops the opening frames.
               if (this.age / this.frameDuration % this.sprite.frameCount > 2) {
                  --this.age;
               }

               if (GameCanvas.frameCounter % 30 >= 15) {
                  return;
               }

               this.age = this.frameDuration;
            }
            break;
         case 100:
            if (this.arrived) {
               if (this.age > 2) {
                  Effects.spawn(132, this.effectX, this.effectY, 0, 0);
                  this.end();
               }
            } else {
               this.moveStep(this.targetX, this.targetY, this.delay, -1);
               // An airborne target is dragged down with the falling effect.
               if (Flags.isAirborne(this.target.flags) && this.effectY > this.target.posY) {
                  this.target.posY = this.effectY;
               }

               if (this.effectX == this.targetX && this.effectY == this.targetY) {
                  Effects.spawn(52, this.effectX, this.effectY, 0, 0);
                  this.arrived = true;
                  // age restarts so the impact plays 3 ticks after arrival.
                  this.age = 0;
               }
            }
            break;
         case 101:
            this.updateParticles();
            break;
         case 102:
            this.moveStep(this.targetX, this.targetY, 0, 118);
            break;
         case 103:
            this.moveStep(this.targetX, this.targetY, 0, -1);
            break;
         case 104:
            if (this.age > this.duration) {
               this.end();
               Effects.spawn(136, this.effectX, this.effectY, 0, 0);
            }
            break;
         case 105:
            self = this;
            Effects.spawn(129,
                          this.source.posX,
                          this.source.posY + ((Mob)this.source).heightOffset - this.source.height / 2,
                          0, 0);

            for(int i = 0; i < self.hits.size(); ++i) {
               Hit h = (Hit)self.hits.get(i);
               Mob m = Mob.lookup(h.mobId, h.mobType);
               if (m != null) {
                  Effects.spawn(119, m.posX, m.posY + m.heightOffset - m.height / 2, 0, 0);
               }
            }

            self.end();
            break;
         case 106:
            self = this;
            Effects.spawn(148,
                          this.source.posX,
                          this.source.posY + ((Mob)this.source).heightOffset - this.source.height / 2,
                          0, 0);

            for(int i = 0; i < self.hits.size(); ++i) {
               Hit hitx = (Hit)self.hits.get(i);
               Mob m = Mob.lookup(hitx.mobId, hitx.mobType);
               if (m != null) {
                  Effects.spawn(118, m.posX, m.posY + m.heightOffset - m.height / 2, 0, 0);
               }
            }

            self.end();
            break;
         case 202:
            this.moveStep(this.targetX, this.targetY, this.delay, 21);
            break;
         case 203:
         case 204:
            this.effectX = this.target.posX;
            this.effectY = this.target.posY + ((Mob)this.target).heightOffset - this.target.height / 2;
            newY = 118;
            if (this.type == 204) {
               newY = 123;
            }

            Effects.spawn(newY, this.effectX, this.effectY, 0, 0);
            this.end();
            break;
         case 205:
            if (GameCanvas.frameCounter % 20 == 0) {
               Effects.spawnAlt(141, 0, this.source.posX, this.source.posY + ((Mob)this.source).heightOffset + ((Mob)this.source).heightOffset - 10, 0);
            }
            break;
         case 304:
            self = this;
            moveStep(targetX, targetY, -1, -1);

            for(int i = 0; i < self.hits.size(); ++i) {
               Hit h = (Hit)self.hits.get(i);
               if (!h.ignored) {
                  Mob m = Mob.lookup(h.mobId, h.mobType);
                  if (m == null) {
                     continue;
                  }

                  // Hits mobs whose box overlaps a 20 by 20 box around the wave; a mob can be hit
                  // on every tick it overlaps.
                  if (MathUtils.overlapsCentered(self.effectX, self.effectY, 20, 20, m.posX, m.posY, m.width, m.height)) {
                     Effects.spawn(0, m.posX, self.effectY, 0, 0);
                     m.setHurt(3);
                     self.applyHit(h);
                     self.variant = 1;
                  }
               }

               // The end check runs inside the hit loop, so with an empty hit list the wave never
               // ends here.
               if (self.effectX == self.targetX) {
                  Effects.spawn(0, self.effectX, self.effectY, 0, 0);
                  self.end();
               }
            }
            break;
         case 401:
            self = this;

            for(int i = 0; i < self.particles.size(); ++i) {
               p = (Particle)self.particles.get(i);
               ++p.age;
               if (p.age < p.life) {
                  stepParticle(p.pulse, self.target, p);
                  p.kind = 0;
               }

               // A particle at exactly age equal to life is neither moved nor removed that tick.
               if (p.age > p.life) {
                  self.particles.remove(p);
                  --i;
                  Effects.spawn(16, self.target.posX, p.y, 0, self.orientation);
                  self.target.setHurt(3);
                  // Each particle deals one share of a single hit on expiring.
                  self.applyHit(Hit.make(self.hits, self.target.mobId, self.target.mobType));
               }

               if (self.particles.size() == 0) {
                  self.end();
               }
            }
            break;
         case 402:
            if (!this.holding) {
               Effects.spawn(40, this.target.posX, this.target.posY + ((Mob)this.target).heightOffset - this.target.height / 2, 0, 0);
               this.end();
            }
            break;
         case 403:
         case 405:
         case 406:
            this.effectX = this.target.posX;
            this.effectY = this.target.posY + ((Mob)this.target).heightOffset - this.target.height / 2;
            int effectType = 118;
            if (this.type == 406) {
               effectType = 126;
            }

            Effects.spawn(effectType, this.effectX, this.effectY, 0, 0);
            this.end();
            break;
         case 404:
            // Sparks every third frame during the first 10 ticks; the burst comes at tick 24.
            if (this.age < 10 && GameCanvas.frameCounter % 3 == 0) {
               Effects.spawn(122, this.effectX, this.effectY, 0, 0);
            }

            if (this.age == 24) {
               Effects.spawn(129, this.effectX, this.effectY, 0, 0);
            }

            if (this.age > this.duration) {
               this.end();
            }
            break;
         case 407:
            if (this.age > this.duration) {
               this.end();
            }
         }
      }

   }

   public final void draw(Canvas2 c) {
      if (this.running) {
         BattleEffect effect;
         BattleActor self;
         int iy;
         switch(this.type) {
         case 1:
         case 2:
         case 3:
         case 5:
         case 11:
         case 32:
         case 56:
            this.sprite.drawFrame(this.age / this.frameDuration % this.sprite.frameCount,
                                  this.target.posX,
                                  this.target.posY + ((Mob)this.target).heightOffset - this.target.height - 5,
                                  0, 33, c);
            break;
         case 4:
            effect = this;
            if (this.holding) {
               // While held, the early frames blink by drawing frame 0 on even ticks only.
               if (this.age < this.delay - 3) {
                  if (this.age % 2 != 0) {
                     return;
                  }

                  effect.sprite.drawTinted(0, effect.effectX, effect.effectY, 0, effect.tint, c);
                  return;
               }

               effect.sprite.drawTinted(effect.age / effect.frameDuration % 2 == 0 ? 1 : 2, effect.effectX, effect.effectY, 0, effect.tint, c);
            } else {
               // Just before release it blinks frame 0 for the last 5 ticks.
               if (effect.age >= effect.delay - 5) {
                  if (effect.age % 2 == 0) {
                     effect.sprite.drawTinted(0, effect.effectX, effect.effectY, 0, effect.tint, c);
                  }

                  return;
               }

               effect.sprite.drawTinted(effect.age / effect.frameDuration % 2 == 0 ? 1 : 2, effect.effectX, effect.effectY, 0, effect.tint, c);
            }
            break;
         case 6:
            iy = 5;
            // Mobs of type 1 sit 5 pixels above the head, others 10.
            if (this.target.mobType != 1) {
               iy = 10;
            }

            int x = 0;
            // Shifts left when the target is also blinded, so this icon and the type 38 icon,
            // shifted right when shielded, do not overlap.
            if (this.target.blinded) {
               x = -10;
            }

            this.sprite.drawFrame(this.age / this.frameDuration % this.sprite.frameCount,
                                  this.target.posX + x,
                                  this.target.posY + ((Mob)this.target).heightOffset - this.target.height - iy,
                                  0, 33, c);
            break;
         case 7:
            effect = this;
            effect.sprite.drawFrame(effect.age / effect.frameDuration % effect.sprite.frameCount, effect.target.posX, effect.target.posY + 5, 0, 33, c);
            if (GameCanvas.frameCounter % 20 == 0) {
               Effects.spawn(31, effect.target.posX, effect.target.posY + 5, effect.kind, 0);
            }
            break;
         case 8:
            self = this;
            if (self.age >= self.delay) {
               self.drawLayered(c, self.sprite, self.target.posX, self.target.posY, self.secondSprite);
            }
            break;
         default:
            break;
         case 10:
            // Drawn only in the lower part of the bob, before bobOffset reaches 5.
            if (this.bobOffset < 5) {
               this.sprite.drawFrame(this.age / this.frameDuration % this.sprite.frameCount, this.effectX, this.effectY, 0, 33, c);
            }
            break;
         case 12:
            self = this;
            // frameId -1 means the source has no attack frame to show.
            if (self.age >= self.delay && self.frameId != -1) {
               accumMp.drawIcon(c, self.frameId, self.effectX + self.iconOffsetX, self.effectY + self.iconOffsetY, self.orientation, 0);
               self.secondSprite.drawFrame(self.frame, self.effectX + self.textOffsetX, self.effectY + self.textOffsetY, self.direction, c);
            }
            break;
         case 13:
         case 201:
            self = this;
            self.drawSprite(c, self.sprite, self.frame, self.effectX, self.effectY);
            break;
         case 14:
            self = this;
            self.drawSprite(c, self.sprite, self.frame, self.effectX, self.effectY);
            break;
         case 15:
            self = this;
            self.drawSprite(c, self.sprite, self.frame, self.effectX, self.effectY);
            break;
         case 16:
            self = this;

            for(iy = 0; iy < self.particles.size(); ++iy) {
               Particle part = (Particle)self.particles.get(iy);
               if (part.age >= part.delay && self.sprite != null) {
                  self.sprite.drawFrame(part.kind, part.x, part.y, 0, 33, c);
               }
            }
            break;
         case 17:
            drawParticles(c);
            break;
         case 18:
            self = this;
            if (self.age >= self.delay) {
               if (self.sprite != null) {
                  self.sprite.drawFrame(self.age / 2 % self.sprite.frameCount, self.effectX, self.effectY, 5, 3, c);
               }

               self.drawFlash(c, -2560);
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
            self.drawSprite(c, self.sprite, self.frame, self.effectX, self.effectY);
            break;
         case 38:
            iy = 5;
            if (this.target.mobType != 1) {
               iy = 10;
            }

            int xx = 0;
            if (this.target.shielded) {
               xx = 10;
            }

            this.sprite.drawFrame(this.age / this.frameDuration % this.sprite.frameCount,
                                  this.target.posX + xx,
                                  this.target.posY + ((Mob)this.target).heightOffset - this.target.height - iy,
                                  0, 33, c);
            break;
         case 39:
            this.drawSpriteAt(c, false);
            break;
         case 50:
            this.sprite.drawFrame(this.age / this.frameDuration % this.sprite.frameCount, this.target.posX, this.target.posY, 0, 33, c);
            break;
         case 55:
            if (GameCanvas.frameCounter % 20 == 0) {
               Effects.spawn(205, this.target.posX, this.target.posY, this.kind, 0);
               Effects.spawn(31, this.target.posX, this.target.posY + 5, this.kind, 0);
            }

            if (GameCanvas.frameCounter % 50 == 0) {
               Effects.spawn(205, this.target.posX - 10, this.target.posY, this.kind, 0);
               Effects.spawn(205, this.target.posX + 10, this.target.posY, this.kind, 0);
            }
            break;
         case 100:
            self = this;
            if (self.age < self.duration) {
               self.sprite.drawMirror(0, self.effectX, self.effectY, 0, 33, c);
            }
            break;
         case 101:
            drawParticles(c);
            break;
         case 102:
            self = this;
            if (self.age >= self.delay) {
               self.sprite.drawFrame(self.age / 2 % self.sprite.frameCount, self.effectX, self.effectY, self.orientation, 3, c);
            }
            break;
         case 103:
            self = this;
            if (self.age >= self.delay) {
               self.sprite.drawFrame(self.age / 2 % self.sprite.frameCount, self.effectX, self.effectY, self.orientation, 3, c);
            }
            break;
         case 104:
            self = this;
            // Frame advances every 3 ticks and then holds on the last frame.
            iy = self.age / 3 % self.sprite.frameCount;
            if (self.age >= self.sprite.frameCount * 3) {
               iy = self.sprite.frameCount - 1;
            }

            if (self.age <= self.duration) {
               self.sprite.drawFrame(iy, self.effectX, self.effectY, self.orientation, 33, c);
            }
            break;
         case 202:
            self = this;
            self.drawSprite(c, self.sprite, self.frame, self.effectX + (self.orientation == 0 ? 5 : -5), self.effectY);
            self.drawSprite(c, self.sprite, self.frame, self.effectX, self.effectY - 5);
            self.drawSprite(c, self.sprite, self.frame, self.effectX, self.effectY + 5);
            break;
         case 301:
            this.drawSpriteAt(c, true);
            break;
         case 303:
            this.drawDouble(c);
            break;
         case 304:
            this.sprite.drawFrame(this.variant, this.effectX, this.effectY, this.orientation, 3, c);
            break;
         case 401:
            effect = this;

            for(iy = 0; iy < effect.particles.size(); ++iy) {
               Particle part = (Particle)effect.particles.get(iy);
               part.sprite.drawFrame(part.kind, part.x, part.y, 0, 3, c);
            }
            break;
         case 402:
            self = this;
            if (self.age > self.delay) {
               self.sprite.drawMirror(self.age / self.frameDuration % 2, self.target.posX, self.target.posY + 5, 0, 33, c);
            }
            break;
         case 404:
            self = this;
            if (self.age >= self.duration) {
               return;
            }

            if (self.age >= 20) {
               if (self.sprite == null) {
                  return;
               }

               self.sprite.drawFrame(self.age / 2 % self.sprite.frameCount, self.effectX, self.effectY, 5, 3, c);
               return;
            }

            // Frames advance during the first 10 ticks, then stay on frame 0 until tick 20; odd
            // and even frames alternate the two sprites.
            iy = self.age / 2 % self.sprite.frameCount;
            if (self.age > 10) {
               iy = 0;
            }

            if (GameCanvas.frameCounter % 2 != 0) {
               if (self.thirdSprite != null) {
                  self.thirdSprite.drawFrame(iy, self.effectX, self.effectY, 5, 3, c);
               }

               return;
            }

            if (self.secondSprite == null) {
               return;
            }

            self.secondSprite.drawFrame(iy, self.effectX, self.effectY, 5, 3, c);
            break;
         case 407:
            self = this;
            if (self.age >= self.delay) {
               self.drawLayered(c, self.sprite, self.target.posX, self.target.posY, self.secondSprite);
            }
         }

      }
   }

   private void drawSpriteAt(Canvas2 buffer, boolean reserved) {
      this.sprite.drawMirror(this.age / this.frameDuration % this.sprite.frameCount, this.target.posX, this.target.posY, 0, 33, buffer);
      if (reserved && GameCanvas.frameCounter % 20 == 0) {
         Effects.spawn(205, this.target.posX, this.target.posY, this.kind, 0);
      }

   }

   private void drawDouble(Canvas2 buffer) {
      this.sprite.drawMirror(this.age / this.frameDuration % this.sprite.frameCount, this.target.posX - this.target.width / 2 - 10, this.target.posY, 2, 33, buffer);
      this.sprite.drawMirror(this.age / this.frameDuration % this.sprite.frameCount, this.target.posX + this.target.width / 2 + 10, this.target.posY, 0, 33, buffer);
   }

   private void spawnBurst() {
      this.duration = 60;
      this.sprite = new Animation(196);
      if (!this.hasExplicitPos) {
         // Starts 10 to 20 pixels behind the source, opposite its facing.
         this.effectX = this.source.posX + (this.source.dir == 0 ? -MathUtils.randomRange(10, 20) : MathUtils.randomRange(10, 20));
      } else {
         this.effectX += this.facing == 0 ? -MathUtils.randomRange(10, 20) : MathUtils.randomRange(10, 20);
      }

      this.effectY = GameScreen2.camera.y;
      int count = MathUtils.randomRange(3, 5);
      // Half the width of the landing spread, e.g. 4 particles times 25 pixels over 2 gives 50.
      int spread = count * MathUtils.randomRange(20, 30) / 2;

      for(int i = 0; i < count; ++i) {
         Particle p = new Particle();
         p.side = this.effectX > this.target.posX ? 2 : 0;
         p.x = this.effectX + MathUtils.randomRange(20, 30) * (p.side == 0 ? 1 : -1);
         p.y = this.effectY - MathUtils.randomRange(20, 30);
         p.kind = MathUtils.randomRange(0, 3);
         p.reach = MathUtils.randomRange(7, 10);
         if (p.kind == 0) {
            p.reach = MathUtils.randomRange(10, 13);
         }

         // Landing points step 20 to 21 pixels apart, centred on the target by the spread.
         p.targetX = this.target.posX + (p.side == 0 ? i * MathUtils.randomRange(20, 21) - spread : i * -MathUtils.randomRange(20, 21) + spread);
         p.targetY = this.target.posY;
         launchParticle(p.reach, null, false, p);
         p.life = this.duration;
         this.particles.add(p);
      }

   }

   private void updateParticles() {
      for(int i = 0; i < this.particles.size(); ++i) {
         Particle p = (Particle)this.particles.get(i);
         if (p != null) {
            int spawnId = 133;
            boolean onGround = true;
            // Near the target and about to enter a passable tile, the particle lands on that tile
            // top and is removed.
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
               Effects.spawn(spawnId, p.x, iy, 0, 0);
               this.particles.remove(p);
               --i;
            }

            // A particle removed above is still moved and can be tested again below, which can
            // remove a second list entry.
            p.move();
            if (!this.target.dead
                  && (MathUtils.abs(p.x - p.targetX) < MathUtils.abs(p.reach)
                        && MathUtils.abs(p.y - p.targetY) < MathUtils.abs(p.reach)
                        || p.age > p.life)) {
               spawnId = 133;
               if (p.kind == 0) {
                  spawnId = 134;
               }

               // onGround is true unless the tile landing above happened, so the normal land point
               // is the target's y.
               int landY = onGround ? p.targetY : p.y;
               Effects.spawn(spawnId, p.x, landY, 0, 0);
               this.particles.remove(p);
               --i;
            }
         }
      }

      // Ends when every particle has landed or the duration has passed.
      if (this.particles.size() == 0 || this.age > this.duration) {
         this.end();
      }
   }

   private void drawParticles(Canvas2 graphics) {
      if (this.age < this.duration) {
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Frames are grouped by 4: kind picks 0 to 3 and every 2 ticks the group flips, e.g.
            // kind 2 shows frames 2 and 6.
            int frame = p.kind + (p.age / 2 % 2 << 2);
            this.sprite.drawMirror(frame, p.x, p.y, p.side, 3, graphics);
         }
      }

   }
}
