/*
 * Base class for spawned creatures. create looks up a template by id and builds an NpcCreature,
 * FlyingCreature or Chaser, taking HP and drop defaults from the template. tick advances the
 * animation and, when no event is current, takes the first queued ActorEvent, sets it as the
 * target and passes it to onEnter, which subclasses override. Dead creatures outside category 2
 * get knocked up and bounce until they fall below ground level and are hidden. startAttack queues
 * events and returnToSpawn flushes them by spawning their actions. draw sizes the creature from
 * its sprite and adds the effect chosen by setMode.
 */
package game;

import b.main.Screen;

public class Creature extends Actor {
   /**
    * Icon id for the low-HP bubble; it is -1 whenever the mode is cleared.
    */
   private short targetId;
   public ImageEntry currentFrame2;
   private Picture cachedIcon;
   private SpriteSheet effect;
   /**
    * Set by setMode for any mode except -1 and 2. It enables the low-HP bubble, the effect frames
    * and the animTick counter.
    */
   private boolean hasRescue = false;
   public boolean pursuing = false;
   public boolean attackPending = false;
   public ObjectList pathPoints = new ObjectList((byte)0);
   /**
    * During the death bounce this is true while the creature falls and ground tiles are tested,
    * and false for the 500 ms after a bounce.
    */
   private boolean retreating;
   private long cooldownEnd = 0L;
   public boolean dead2 = false;
   /**
    * Marks that the death knock-up has been applied; returnToSpawn clears it so a later death
    * starts fresh.
    */
   private boolean spawned = false;
   /**
    * Counts 0 to 100 while hasRescue is set; divided by 3, it picks the effect frame.
    */
   private short animTick;

   public final byte getKind() {
      return 2;
   }

   /**
    * Home, position, target and anchor all start at the spawn point, and setMode(-1) clears any
    * effect state.
    */
   public Creature(int actorId, int x, int y) {
      this.status = 1;
      this.actorId = actorId;
      this.homeX = x;
      this.homeY = y;
      this.posX = x;
      this.posY = y;
      this.targetX = x;
      this.targetY = y;
      this.anchorX = x;
      this.anchorY = y;
      this.overlayMode = 1;
      this.frameIndex = MathUtil.random(5);
      this.setMode((byte)-1, (short)-1);
   }

   /**
    * Linear scan of templates that returns the first entry with a matching id, or null when none
    * matches.
    */
   public static CreatureTemplate findInfo(int id) {
      int i = 0;

      CreatureTemplate info;
      while(true) {
         if(i < templates.size()) {
            info = (CreatureTemplate)templates.get(i);
            if(info.id != id) {
               ++i;
               continue;
            }
         } else {
            info = null;
         }

         return info;
      }
   }

   /**
    * Returns null for an unknown template. A maxHp of 0 means the template's maxHp and a dropId of
    * 0 or less means its default drop, so maxHp 0 with a template value of 120 starts at 120.
    * Category 2 gives an NpcCreature, flying behavior a FlyingCreature, and anything else a Chaser
    * with roam speed 10.
    */
   public static Creature create(int id, short templateId, int x, int y, int hp, int maxHp, byte gangType, short dropId, byte faction) {
      CreatureTemplate info;
      if((info = findInfo(templateId)) == null) {
         return null;
      } else {
         int startMaxHp = info.maxHp;
         if(maxHp != 0) {
            startMaxHp = maxHp;
         }

         if(dropId <= 0) {
            dropId = info.defaultDropId;
         }

         if(info.category == 2) {
            NpcCreature npc;
            (npc = new NpcCreature((short)info.id, id, info.category, info.behavior, info.name, x, y, startMaxHp, hp, dropId, gangType)).setFaction(faction);
            return npc;
         } else if(CreatureTemplate.isFlying(info.behavior)) {
            FlyingCreature flyer;
            (flyer = new FlyingCreature((short)info.id, id, info.category, info.behavior, info.name, x, y, startMaxHp, hp, dropId, gangType)).setFaction(faction);
            return flyer;
         } else {
            Chaser chaser;
            (chaser = new Chaser((short)info.id, id, info.category, info.behavior, info.name, x, y, startMaxHp, hp, (short)10, dropId, gangType)).setFaction(faction);
            return chaser;
         }
      }
   }

   public void tick() {
      super.tick();
      ++this.frameIndex;
      // State 3 plays once: after its last frame the previous state is restored.
      if(this.frameIndex > this.animations[this.state].length - 1 && this.state == 3) {
         this.setState(this.previousState);
      }

      // At most one event is taken per tick. The target is set before engageTarget and onEnter so
      // that checkTarget sees it, and the event is removed from the queue before onEnter runs.
      if(this.currentEvent == null) {
         if (this.eventQueue.size() > 0) {
            this.currentEvent = (ActorEvent)this.eventQueue.get(0);
            this.target = this.currentEvent.actor;
            this.engageTarget();
            this.eventQueue.removeAt(0);
            this.eventRef = this.currentEvent.point;
            this.onEnter(this.eventRef, this.currentEvent.actions);
         }
      }

      // Category 2 creatures skip all death handling.
      if(this.category != 2) {
         if(this.dead) {
            this.setState(4);
            if(!CreatureTemplate.isStatic(this.behavior)) {
               // a dying creature is knocked up and bounces until it drops below the ground
               if(!this.spawned) {
                  this.setMode((byte)-1, (short)-1);
                  // The first dead tick launches the creature sideways at 3–5, positive when
                  // facing direction 2 and negative otherwise, and upward at 5–10.
                  if(this.direction == 2) {
                     this.velocityX = MathUtil.randomRange(3, 5);
                  } else {
                     this.velocityX = -MathUtil.randomRange(3, 5);
                  }

                  this.velocityY = -MathUtil.randomRange(5, 10);
                  this.spawned = true;
                  this.retreating = true;
               } else {
                  // Gravity adds 1 to the downward speed each tick.
                  ++this.velocityY;
                  if(this.retreating) {
                     // Landing on a tile of type 1 or 2 halves and reverses the fall with integer
                     // division, so 9 becomes -4. Ground tests then pause for 500 ms so the
                     // creature can leave the tile.
                     if(GameState.map.hasTile(this.posX, this.posY, (byte)1) || GameState.map.hasTile(this.posX, this.posY, (byte)2)) {
                        this.velocityY = -(this.velocityY / 2);
                        this.retreating = false;
                        this.cooldownEnd = GameState.lastFrameTime + 500L;
                     }
                  } else if(GameState.lastFrameTime - this.cooldownEnd > 0L) {
                     this.retreating = true;
                  }
               }

               // With a map ground level of 0 the cutoff is Screen.groundOffset plus 256;
               // otherwise it is the ground level plus the creature's height.
               int groundY = Screen.groundOffset;
               if(GameState.map.groundLevel == 0) {
                  groundY += 256;
               } else {
                  groundY = GameState.map.groundLevel + this.height;
               }

               if(this.posY > groundY) {
                  this.velocityY = 0;
                  this.visible = false;
               }
            }
         }
      }

      // The bubble needs hasRescue, a valid targetId, a living creature and integer HP below half:
      // 40 of 100 gives 40, which qualifies. The icon is fetched on the first qualifying tick and
      // shown every 100 frames after that.
      if(this.hasRescue && this.targetId >= 0 && !this.dead && this.hp * 100 / this.maxHp < 50) {
         if(this.cachedIcon != null) {
            if(GameState.frameCounter % 100 == 0) {
               this.showBubble(" ", this.cachedIcon, 0);
            }
         } else {
            this.cachedIcon = IconCatalog.lookup((byte)4, this.targetId).icon;
         }
      }

      this.updateStatus();
      if (this.hasRescue) {
         this.animTick = (short) (this.animTick + 1);
         if(this.animTick > 100) {
            this.animTick = 0;
         }
      }

      // Velocities set earlier in this tick are applied here; a subclass that changes them after
      // calling super.tick moves by them on the next tick.
      this.moveBy(this.velocityX, this.velocityY);
   }

   /**
    * Putting attackMode back to -1 lets checkTarget choose a mode again for the next event.
    */
   public final void resetAttack() {
      this.attackMode = -1;
      this.attacking = false;
      this.attackPending = false;
   }

   public final void updateAttack() {
   }

   public final void onRender() {
      if(((Actor) World.controlledActor).state != 4) {
         World.hero.stopInteraction();
      }
   }

   /**
    * Any current event is cancelled, and a new EventRef with the same id and type is queued for
    * the next idle tick.
    */
   public final void startAttack(EventRef ref, ObjectList actions) {
      if(this.currentEvent != null) {
         this.currentEvent.cancel();
      }

      EventRef copy = new EventRef(ref.id, ref.type);
      this.eventQueue.add(new ActorEvent(this, actions, copy));
   }

   public final void onHit(int damage) {
      if(((Actor) World.controlledActor).state == 4) {
         World.showMessage(null);
      } else {
         World.hero.handleHit(damage);
      }
   }

   public void onEnter(EventRef ref, ObjectList actions) {
   }

   /**
    * The sprite is loaded by the template's image id, or by templateId itself when no template
    * matches.
    */
   public void draw(GraphicsContext g) {
      super.draw(g);
      if(this.visible) {
         CreatureTemplate info = findInfo(this.templateId);
         if(info == null) {
            this.currentFrame2 = ImageCache.load((byte)1, this.templateId, ImageCache.defaultGroup);
         } else {
            this.currentFrame2 = ImageCache.load((byte)1, info.imageId, ImageCache.defaultGroup);
         }

         // A state with no animation row falls back to row 0 at frame 0, and an overrun frame
         // index wraps to 0.
         int row = this.state;
         if(row > this.animations.length - 1) {
            row = 0;
            this.frameIndex = 0;
         }

         if(this.frameIndex > this.animations[row].length - 1) {
            this.frameIndex = 0;
         }

         if(this.currentFrame2.picture != null) {
            // Width is the picture's width and height is one row: a picture 240 pixels tall with 4
            // frameRows gives a height of 60.
            if(this.width != Picture.widthOf(this.currentFrame2.picture.handle)) {
               this.width = Picture.widthOf(this.currentFrame2.picture.handle);
            }

            if(this.height != Picture.heightOf(this.currentFrame2.picture.handle) / this.frameRows) {
               this.height = Picture.heightOf(this.currentFrame2.picture.handle) / this.frameRows;
            }

            if(World.isOnScreen(this.posX, this.posY, this.width, this.height) || this.alwaysDraw) {
               this.drawBehind(g, this.posX, this.posY);
               int drawHeight = this.height;
               int anchor = 33;
               int clipShift = 0;
               // a partly hidden creature only shows its visible part
               if(this.clipped && this.clipMode == 1) {
                  drawHeight = this.clipHeight;
                  anchor = 17;
                  clipShift = this.clipOffset;
               }

               // The source y is the animation entry times the row height, and transform 2 is used
               // when the creature faces direction 2.
               g.drawRegion(this.currentFrame2.picture, 0, this.animations[row][this.frameIndex] * this.height, this.width, drawHeight, this.direction == 2?2:0, this.posX + this.drawOffsetX, this.posY + this.drawOffsetY + clipShift + 1, anchor);
               this.drawOverlay(g, this.overlayMode);
               if (!this.inactive && this.visible &&
                       !this.isBlinking() && !this.clipped) {
                  if (this.hasRescue && this.effect != null) {
                     // The effect is a 2 by 2 grid of one frame drawn with transforms 0, 2, 1 and
                     // 3, centred horizontally on the creature. animTick 50 with 4 frames picks 16
                     // mod 4, which is frame 0.
                     int effectX = this.posX + this.drawOffsetX - this.effect.frameWidth;
                     int effectY = this.posY + this.drawOffsetY - this.effect.frameHeight - this.height / 2 + 2;
                     int effectFrame = this.animTick / 3 % this.effect.frameCount;
                     this.effect.drawFrame(this.animTick / 3 % this.effect.frameCount, effectX, effectY, 0, 0, g);
                     this.effect.drawFrame(effectFrame, effectX + this.effect.frameWidth, effectY, 2, 0, g);
                     this.effect.drawFrame(effectFrame, effectX, effectY + this.effect.frameHeight, 1, 0, g);
                     this.effect.drawFrame(effectFrame, effectX + this.effect.frameWidth, effectY + this.effect.frameHeight, 3, 0, g);
                  }
               }

               this.drawFront(g, this.posX, this.posY);
            }

            // For oversized creatures height gains extraHeight after drawing. The check above
            // resets it to the plain row height on the next draw, so sprites are drawn at row
            // height while other code sees the taller value.
            if(CreatureTemplate.isOversized(this.behavior) && this.height != Picture.heightOf(this.currentFrame2.picture.handle) / this.frameRows + this.extraHeight) {
               this.height = Picture.heightOf(this.currentFrame2.picture.handle) / this.frameRows + this.extraHeight;
            }
         }
      }
   }

   /**
    * Acts only with a target set and attackMode at -1. Guard and static creatures always get mode
    * 1. Others get mode 0 for a non-global event within 200 pixels horizontally and 20 vertically
    * (200 for flyers), so dx 150 with dy 15 gives 0 and dy 30 on the ground gives 1.
    */
   public final void checkTarget(Actor other, EventRef ref) {
      if(this.target != null) {
         int dx = other.posX - this.posX;
         int dy = other.posY - this.posY;
         if(this.attackMode == -1) {
            if(!CreatureTemplate.isGuard(this.behavior) && !CreatureTemplate.isStatic(this.behavior)) {
               if(!EventTypes.isGlobal(ref.type)) {
                  int rangeY = 20;
                  if(CreatureTemplate.isFlying(this.behavior)) {
                     rangeY = 200;
                  }

                  if(MathUtil.abs(dx) < 200 && MathUtil.abs(dy) < rangeY) {
                     this.attackMode = 0;
                     return;
                  }
               }

               this.attackMode = 1;
            } else {
               this.attackMode = 1;
            }
         }
      }

   }

   public final void onRevive(int value) {
      super.onRevive(value);
      this.visible = true;
      this.resetFlags();
   }

   public final void resetFlags() {
      super.resetFlags();
      this.dead2 = false;
      this.targetX = this.homeX;
      this.targetY = this.homeY;
      this.resetMovement();
   }

   /**
    * The current event's actions are spawned, then each queued event's actions are spawned and the
    * event is removed, leaving nothing pending.
    */
   public final void returnToSpawn() {
      super.returnToSpawn();
      if(this.currentEvent != null && this.currentEvent.actions != null && this.eventRef != null) {
         World.spawnEvents(this.eventRef, this, this.currentEvent.actions);
      }

      while(0 < this.eventQueue.size()) {
         this.currentEvent = (ActorEvent)this.eventQueue.get(0);
         if(this.currentEvent != null && this.currentEvent.actions != null && this.currentEvent.point != null) {
            World.spawnEvents(this.currentEvent.point, this, this.currentEvent.actions);
         }

         this.eventQueue.remove(this.currentEvent);
      }

      this.currentEvent = null;
      this.spawned = false;
   }

   /**
    * Mode -1 clears everything. Mode 2 sets targetId but neither sets hasRescue nor replaces the
    * effect. Modes 0 and 1 pick a sheet by whether width is below 50; width is -1 before the first
    * draw, so a creature set up before drawing gets the narrow sheet.
    */
   public final void setMode(byte mode, short targetId) {
      this.animTick = (short)MathUtil.random(2);
      if(mode == -1) {
         this.marker = null;
         this.hasRescue = false;
         this.targetId = -1;
         this.cachedIcon = null;
         this.effect = null;
      } else {
         if(mode != 2) {
            this.hasRescue = true;
         }

         this.targetId = targetId;
         if(mode == 0) {
            if(this.width < 50) {
               this.effect = new SpriteSheet(179);
            } else {
               this.effect = new SpriteSheet(177);
            }
         } else if(mode == 1) {
            if(this.width < 50) {
               this.effect = new SpriteSheet(178);
            } else {
               this.effect = new SpriteSheet(176);
            }
         }

      }
   }

   /**
    * Static initialisation registers the class and runs this, which constructs a CreatureSetup.
    */
   public static void cinitclone() {
      new CreatureSetup();
   }

   public static void clears() {
   }

   static {
      Static.regClass(48);
      cinitclone();
   }
}
