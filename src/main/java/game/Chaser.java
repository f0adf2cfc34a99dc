/*
 * Runs a creature's per-frame behavior after the shared Creature.tick. With no attack under way it
 * roams, guards or holds its home X according to its behavior template, or follows queued path
 * points. During an attack it runs one of two sequences chosen by attackMode. onEnter starts an
 * attack when Creature.tick hands over an event: it keeps the event's actions, lets checkTarget
 * choose the mode, and sets attacking and attackPending. Mode 0 closes on the target, spawns the
 * actions at frame 3 of state 2, then walks back to its anchor; mode 1 strikes in place; both
 * finish with resetAttack.
 */
package game;

public final class Chaser extends Creature {
   /**
    * Frames between an idle guard's turns. It is set to 50–150 in the constructor and used as a
    * modulus in tick, so it must not be zero.
    */
   private int attackInterval = 0;

   public final void draw(GraphicsContext g) {
      super.draw(g);
   }

   public final void tick() {
      super.tick();
      if(!this.dead) {
         if(!CreatureTemplate.isStatic(this.behavior) && this.target != null) {
            Actor.face(this.target, this);
         }

         if(!this.attacking) {
            if(this.pathQueue.size() <= 0) {
               if(!this.paused) {
                  if(!this.scripted) {
                     if(CreatureTemplate.isRoaming(this.behavior)) {
                        super.walkTo(this.homeX, this.roamSpeed);
                        super.checkArea(this.posX, this.posY, this.width, this.height);
                     } else if(CreatureTemplate.isGuard(this.behavior)) {
                        // Guards walk home only when 10 or more pixels away and stop within 2.
                        // Between 3 and 9 pixels the velocity is left unchanged, so posX 107 with
                        // homeX 100 keeps its current motion.
                        if(MathUtil.abs(this.posX - this.homeX) >= 10) {
                           super.walkTo(this.homeX, this.speed);
                        } else if(MathUtil.abs(this.posX - this.homeX) <= 2) {
                           this.velocityX = 0;
                        }

                        // Idle guards with no target flip between direction 0 and 2 on frames that
                        // are multiples of attackInterval; an interval of 75 turns them on frames
                        // 75, 150 and 225.
                        if(this.target == null && !this.isBusy() && GameState.frameCounter % this.attackInterval == 0) {
                           int facing = this.direction == 2?0:2;
                           super.setDirection(facing);
                        }
                     } else if(CreatureTemplate.isStatic(this.behavior)) {
                        this.posX = this.homeX;
                     } else if(CreatureTemplate.isOversized(this.behavior)) {
                        super.walkTo(this.homeX, this.roamSpeed);
                        super.checkArea(this.posX, this.posY, this.width, this.height);
                     }
                  }

                  // Movement runs for scripted creatures too, but not while paused, and
                  // handleWalking runs only in state 6.
                  super.updateMovement();
                  if(this.state == 6) {
                     super.handleWalking();
                  }
               }
            } else {
               this.followPath();
            }
         } else if(this.attackMode == 0) {
            int distance;
            if(this.attackPending) {
               this.velocityX = 0;
               this.velocityY = 0;
               distance = 0;
               if(this.target != null) {
                  distance = this.target.posX - this.posX;
               }

               // The anchor is saved once, when the approach begins, so the return leg leads back
               // to where the attack started.
               if(!this.pursuing) {
                  this.pursuing = true;
                  this.anchorX = this.posX;
                  this.anchorY = this.posY;
               }

               if(this.state != 2) {
                  // State 2 starts when the creature is within 10 pixels horizontally or when
                  // moveToward gives up. The chase speed is the target's speed plus 2, so it moves
                  // at 5 against a target moving at 3.
                  if(this.target != null && (MathUtil.abs(distance) < 10 || !this.moveToward(this.target.posX, this.posY, this.target.width, this.target.height, 100, 100, ((Actor) this.target).speed + 2, 5, true))) {
                     this.velocityX = 0;
                     this.velocityY = 0;
                     super.setState(2);
                     // Restarting at frame 0 makes the frame 3 check count from the start of state
                     // 2.
                     this.frameIndex = 0;
                  }
               } else if(this.frameIndex >= 3) {
                  // Clearing attackPending and pursuing hands control to the recovery branch on
                  // the next tick.
                  World.spawnEvents(this.eventRef, this, this.pathPoints);
                  this.attackPending = false;
                  this.pursuing = false;
               }
            } else {
               // Once the current row's last frame shows, the creature switches to state 1 and
               // starts walking back to the anchor.
               if(this.frameIndex >= this.animations[this.state].length - 1) {
                  super.setState(1);
                  this.pursuing = true;
               }

               distance = this.anchorX - this.posX;
               // The creature snaps to the anchor when within 10 pixels or when moveToward gives
               // up, then returns to state 0 and clears the attack.
               if(this.pursuing && (MathUtil.abs(distance) < 10 || !this.moveToward(this.anchorX, this.anchorY, 1, 1, 100, 100, this.speed, 8, true))) {
                  this.posX = this.anchorX;
                  this.posY = this.anchorY;
                  this.pursuing = false;
                  super.setState(0);
                  super.resetAttack();
               }
            }
         } else if(this.attackMode == 1) {
            if(this.attackPending) {
               this.velocityX = 0;
               this.velocityY = 0;
               if(this.state != 2) {
                  super.setState(2);
                  this.anchorX = this.posX;
                  this.anchorY = this.posY;
               }

               // Mode 1 spawns the actions from frame 2 onward without moving, then waits for the
               // animation row to end.
               if(this.frameIndex > 1) {
                  World.spawnEvents(this.eventRef, this, this.pathPoints);
                  this.attackPending = false;
               }
            } else if(this.frameIndex >= this.animations[this.state].length - 1) {
               super.setState(0);
               super.resetAttack();
            }
         }

         super.updateFallState();
      }
   }

   public final void onEnter(EventRef ref, ObjectList actions) {
      if(this.currentEvent != null && this.currentEvent.point != null && this.currentEvent.actions != null) {
         this.frameIndex = 0;
         this.pathPoints = this.currentEvent.actions;
         // checkTarget changes attackMode only while it is still -1 and a target is set.
         super.checkTarget(this.currentEvent.actor, this.currentEvent.point);
         this.currentEvent = null;
         this.attacking = true;
         this.attackPending = true;
         this.anchorX = this.posX;
         this.anchorY = this.posY;
      }

   }

   public Chaser(short templateId, int id, byte category, byte behavior, String name, int x, int y, int maxHp, int hp, short roamSpeed, short dropId, byte gangType) {
      super(id, x, y);
      this.templateId = templateId;
      this.category = category;
      this.behavior = behavior;
      this.name = name;
      this.dropId = dropId;
      this.pushable = false;
      this.animations = CreatureTemplate.animations(this.behavior);
      this.frameRows = CreatureTemplate.frameRows[this.behavior];
      if(CreatureTemplate.isOversized(this.behavior)) {
         this.collides = false;
         this.extraHeight = 15;
      } else {
         this.collides = false;
      }

      this.setDirection(0);
      this.height = -1;
      this.width = -1;
      this.speed = 2;
      this.maxHp = maxHp;
      this.hp = hp;
      this.roamSpeed = roamSpeed;
      if(hp > 0) {
         this.dead = false;
      } else {
         this.dead = true;
      }

      this.talkable = false;
      this.tradable = false;
      this.selectable = false;
      this.attacking = false;
      this.attackMode = -1;
      this.attackInterval = MathUtil.randomRange(50, 150);
      this.gangType = gangType;
   }
}
