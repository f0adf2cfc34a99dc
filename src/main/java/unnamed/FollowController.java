package unnamed;

import main.GameCanvasBase;

public final class FollowController {
   /**
    * Queue for modes 0 and 1. Before building a new controller, the constructor removes earlier
    * entries for the same owner id from the queue that matches its mode.
    */
   public static ItemList primaryQueue;
   /**
    * Queue for mode 2. When it holds more than 10 entries, new mode 2 carriers use divisor 9
    * instead of 7, which gives fewer and larger steps.
    */
   public static ItemList backupQueue;
   /**
    * 0 starts the carrier on the left and leaves on the right; 1 does the reverse. The constructor
    * overrides it from the mover's facing when the mover is riding.
    */
   private byte direction = 0;
   private byte mode = 0;
   /**
    * 0 runs the pickup and 1 runs the drop-off. For any other value, update only applies velocity.
    */
   private byte phase;
   /**
    * Sprites shared by all instances and loaded lazily by render. Update does nothing for a mode
    * until that mode's sprite image is present.
    */
   public static FrameSprite backSprite;
   public static FrameSprite frontSprite;
   public static FrameSprite bodySprite;
   public static FrameSprite chimSprite;
   public static ImageAsset windSprite;
   private int ownerId;
   private int x;
   private int y;
   /**
    * Current waypoint of the carrier. Arriving within 5 pixels on the axes each leg checks
    * switches to the next leg.
    */
   private int targetX;
   private int targetY;
   private int facingDir;
   private int frameIndex;
   private int tick;
   private int velX;
   private int velY;
   private int stepDivisor;
   /**
    * Point where the mover stands or is held. In phase 0 it is the walkable spot the mover walks
    * to before being lifted.
    */
   private int homeX;
   private int homeY;
   /**
    * Extra downward shift of the mode 0 sprites: 0, 5 or 14 pixels, depending on the flap frame
    * chosen in advanceFrame.
    */
   private int frameOffset;
   /**
    * Distance between the carrier position and the mover it holds. Each mode applies the sign
    * differently.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Drop-off point, copied from the target and set only for phase 1.
    */
   private int ownerX;
   private int ownerY;
   private Entity mover;
   public Entity target;
   public boolean finished = false;
   /**
    * Set when the target is the local player. Every write to PacketHandler.moveLocked and
    * EffectSpawner.followPlayer depends on it.
    */
   private boolean alertOwner = false;
   /**
    * Deadline five seconds after construction, measured on the frame clock. Once it passes, phase
    * 0 is forced to finish and phase 1 forces the handover back to the target on every tick.
    */
   private long startTime;
   /**
    * cycleCounter counts ticks inside one wing flap. cycleLimit is the number of ticks to wait
    * before the next flap.
    */
   private int cycleCounter;
   private int cycleLimit;
   /**
    * Chooses the leg. In phase 0, false means flying in to the pickup and true means leaving with
    * the mover. In phase 1, true means flying in with the mover and false means leaving empty.
    */
   private boolean returning;
   /**
    * Ticks counted after drop-off while the mover is riding. When it exceeds 20, the handover
    * happens.
    */
   private int idleTicks;


   /**
    * With a null target, all setup is skipped.
    */
   public FollowController(byte mode, byte direction, Entity target, byte phase) {
      this.mode = mode;
      this.startTime = GameScreen.lastFrameMillis + 5000L;
      this.direction = direction;
      this.phase = phase;
      if(target != null) {
         this.ownerId = target.id;
         // Only the queue this mode is kept in is cleared of earlier controllers for the same
         // owner.
         if(this.mode == 2) {
            removeAllForOwnerBackup(this.ownerId);
         } else {
            removeAllForOwner(this.ownerId);
         }

         // Render paints the mover only while this flag stays set on the target.
         target.inTransit = true;
         if(target.isLocalPlayer) {
            this.alertOwner = true;
         }

         this.target = target;
         if(this.mode == 2) {
            this.mover = EntityFactory.create(target.id, target.template, target.x, target.y);
         } else {
            this.mover = new Character(target.id, target.name, target.gender, target.level, target.x, target.y);
            Entity.copyAppearance(this.mover.name, this.mover, target);
         }

         this.mover.riding = this.target.riding;
         this.mover.actionId = -1;
         this.mover.showName = false;
         // A riding mover keeps its own facing. Direction becomes 1 for any nonzero facing, and
         // the parameter is overwritten too, so the start x below uses the new value.
         if(this.mover.riding) {
            this.mover.locked = true;
            this.direction = direction = (byte)(this.mover.facing != 0?1:0);
         }

         // Only phase 1 records the drop-off point, taken from where the target is now.
         if(phase == 1) {
            this.ownerX = this.target.x;
            this.ownerY = this.target.y;
         }

         // The carrier starts just outside the view: at the left edge for direction 0, or 10
         // pixels past the right edge for 1, and 10 pixels above the top.
         this.x = direction == 0?Camera.current.x:Camera.current.x + GameCanvasBase.screenWidth + 10;
         this.y = Camera.current.y - 10;
         this.stepDivisor = 5;
         if(this.mode == 2) {
            // Mode 2 starts 40 pixels beside the target instead of at a screen edge.
            this.x = direction == 0?this.target.x - 40:this.target.x + 40;
            this.stepDivisor = 7;
            if(backupQueue.size() > 10) {
               this.stepDivisor = 9;
            }
         }

         // facingDir is 0 for direction 0 and 2 for direction 1, and it picks the sign of every
         // horizontal offset below.
         this.facingDir = direction == 0?0:2;
         if(mode == 0) {
            if(this.mover.riding) {
               this.offsetX = 0;
               this.offsetY = 15;
            } else {
               this.offsetX = direction == 0?6:-6;
               this.offsetY = 34;
            }

            if(phase == 0) {
               this.homeY = this.mover.y;
               int shift;
               if(!this.mover.riding) {
                  // Tries a random 20 to 30 pixels ahead and shrinks the shift until the spot is
                  // walkable. If no spot is walkable, the last try (shift 0) leaves homeX at the
                  // mover's x. For example, with mover.x 200 and facingDir 2, a shift of 25 tests
                  // 175, then 176, and so on.
                  for(shift = MathUtil.random(20, 30); shift >= 0; --shift) {
                     this.homeX = this.mover.x + shift * (this.facingDir == 2?-1:1);
                     if(GameScreen.map.isWalkable(this.homeX, this.homeY)) {
                        break;
                     }
                  }

                  // Keeps home inside the map. A value below 16 becomes 16, and a value past
                  // pixelWidth becomes pixelWidth minus 16.
                  if(this.homeX < 16) {
                     this.homeX = 16;
                  }

                  if(this.homeX > GameScreen.map.pixelWidth) {
                     this.homeX = GameScreen.map.pixelWidth - 16;
                  }
               } else {
                  this.homeX = this.mover.x;
               }

               // The waypoint is home minus the hold offset, so that on arrival the mover hangs at
               // offsetY below the carrier.
               this.targetX = this.homeX - this.offsetX;
               this.targetY = this.homeY - this.offsetY;
               this.returning = false;
            } else if(phase == 1) {
               this.returning = true;
               if(!this.mover.riding) {
                  // The mover starts attached to the carrier at its off-screen start. The 5 pixel
                  // lift matches how update attaches it later.
                  this.homeX = this.x - this.offsetX;
                  this.homeY = this.y + this.offsetY + 3;
                  this.mover.x = this.homeX;
                  this.mover.y = this.homeY - 5;

                  // The walkability test reads homeX and homeY, which this loop does not change.
                  // It therefore stops at the first shift when that point is walkable, and
                  // otherwise ends at shift 0 with targetX equal to ownerX plus offsetX.
                  for(int shift = MathUtil.random(20, 30); shift >= 0; --shift) {
                     this.targetX = this.ownerX + this.offsetX + shift * (this.facingDir == 2?1:-1);
                     if(GameScreen.map.isWalkable(this.homeX, this.homeY)) {
                        break;
                     }
                  }
               } else {
                  this.homeX = this.x - this.offsetX;
                  this.homeY = this.y + this.offsetY + 3;
                  this.mover.x = this.homeX;
                  this.mover.y = this.homeY - 5;
                  this.targetX = this.ownerX;
               }

               this.targetY = this.ownerY - this.offsetY;
            }
         } else if(mode == 1) {
            this.offsetX = 12;
            this.offsetY = 25;
            if(phase == 0) {
               if(this.mover.riding) {
                  // A riding mover is approached from 10 pixels behind. Otherwise the carrier aims
                  // 15 pixels ahead, and the mover's home is a further 12 pixels on.
                  this.targetX = this.mover.x + 10 * (this.facingDir == 2?1:-1);
                  this.homeX = this.mover.x;
               } else {
                  this.targetX = this.mover.x + 15 * (this.facingDir == 2?-1:1);
                  this.homeX = this.targetX + this.offsetX * (this.facingDir == 2?-1:1);
               }

               // The mode 1 carrier flies to 30 pixels below the mover's y.
               this.targetY = this.mover.y + 30;
               this.homeY = this.mover.y;
               this.returning = false;
            } else if(phase == 1) {
               this.returning = true;
               this.mover.x = this.x + this.offsetX * (this.facingDir == 2?-1:1);
               // The mover rides offsetX beside and offsetY above the carrier, lifted by a further
               // 4 pixels because verticalOffset always returns -4 in mode 1.
               this.mover.y = this.y - this.offsetY + this.verticalOffset();
               this.targetX = this.ownerX;
               this.targetY = this.ownerY + 30;
            }
         } else if(mode == 2) {
            this.offsetX = 0;
            this.offsetY = 0;
            if(phase == 0) {
               this.targetX = this.mover.x;
               this.homeX = this.mover.x;
               // Mode 2 hovers directly over the mover, one mover height above its y.
               this.targetY = this.mover.y - this.mover.height;
               this.homeY = this.mover.y;
               this.returning = false;
            } else if(phase == 1) {
               this.returning = true;
               this.mover.x = this.x + this.offsetX * (this.facingDir == 2?-1:1);
               this.mover.y = this.y - this.offsetY + this.verticalOffset();
               this.targetX = this.ownerX;
               this.targetY = this.ownerY - this.mover.height;
            }
         }

         // Sets the first leg's velocity from the start point to the waypoint.
         this.computeVelocity(this.x, this.y, this.targetX, this.targetY, this.stepDivisor);
         // Targets that are neither the local player nor on screen skip the animation
         boolean visible = true;
         if(!target.isLocalPlayer && !EffectSpawner.isInsideView(target.x - target.width / 2, target.y - target.height, target.width, target.height) && !target.alwaysVisible) {
            visible = false;
         }

         // The target's facing is restored and its in-transit and locked flags are cleared at
         // once, so none of the animation is shown.
         if(!visible) {
            this.finished = true;
            this.velX = this.velY = 0;
            this.target.setFacing(this.mover.facing);
            this.target.inTransit = false;
            this.target.locked = false;
            if(this.alertOwner) {
               PacketHandler.moveLocked = false;
               EffectSpawner.followPlayer = true;
            }
         }

      }
   }

   private static void removeAllForOwner(int ownerId) {
      for(int index = 0; index < primaryQueue.size(); ++index) {
         FollowController entry;
         // After each removal the index is stepped back, so the same slot is examined again.
         if((entry = (FollowController)primaryQueue.get(index)) != null && entry.ownerId == ownerId) {
            primaryQueue.remove(entry);
            --index;
         }
      }

   }

   private static void removeAllForOwnerBackup(int ownerId) {
      for(int index = 0; index < backupQueue.size(); ++index) {
         FollowController entry;
         if((entry = (FollowController)backupQueue.get(index)) != null && entry.ownerId == ownerId) {
            backupQueue.remove(entry);
            --index;
         }
      }

   }

   public static void register(FollowController controller) {
      // Adds the controller without any duplicate check. Owner deduplication happens only in the
      // constructor.
      primaryQueue.add(controller);
   }

   public static void registerBackup(FollowController controller) {
      backupQueue.add(controller);
   }

   // Vertical adjustment of the carried entity, depending on mode and animation frame
   private int verticalOffset() {
      // For example, mode 0 on its returning leg at frame 2 lifts the mover by 2 pixels. On the
      // other leg it adds nothing.
      int offset = 0;
      if(this.mode == 0 || this.mode == 2) {
         if(this.returning) {
            if(this.frameIndex == 1) {
               offset = -2;
            } else if(this.frameIndex == 2) {
               offset = -2;
            }
         }
      } else if(this.mode == 1) {
         offset = -4;
      }

      return offset;
   }

   /**
    * Each layer whose sprite is missing triggers a load and is skipped this frame.
    */
   public final void render(Graphics2 g) {
      if(this.mode == 0) {
         if(backSprite != null && backSprite.image != null) {
            backSprite.drawFrame(this.frameIndex, this.x, this.y + this.frameOffset, this.facingDir, 33, g);
         } else {
            backSprite = HudPanel.loadFrames("/misc/", "m_thuxaphu", 3);
         }

         // The mover is drawn between the back and front sprites, so it appears inside the
         // carrier. The wind image is drawn at the home point only for a mover that is not riding.
         if(this.mover != null && this.target.inTransit) {
            this.mover.paint(g);
            if(!this.mover.riding) {
               if(windSprite != null) {
                  g.drawImage(windSprite, this.homeX, this.homeY, 33);
               } else {
                  windSprite = HudPanel.loadImage("/misc/", "m_thuxaphu_gio");
               }
            }
         }

         if(frontSprite != null && frontSprite.image != null) {
            frontSprite.drawFrame(this.frameIndex, this.x, this.y + this.frameOffset, this.facingDir, 33, g);
         } else {
            frontSprite = HudPanel.loadFrames("/misc/", "m_thuxaphu_truoc", 1);
         }
      } else if(this.mode == 1) {
         if(bodySprite != null && bodySprite.image != null) {
            // The mode 1 body sprite animates continuously from tick, changing frame every 3
            // ticks.
            bodySprite.drawFrame(this.tick / 3 % bodySprite.frameCount, this.x, this.y, this.facingDir, 33, g);
         } else {
            bodySprite = HudPanel.loadFrames("/misc/", "m_thuxaphu_tt", 4);
         }

         if(this.mover != null && this.target.inTransit) {
            this.mover.paint(g);
         }
      } else if(this.mode == 2) {
         if(chimSprite != null && chimSprite.image != null) {
            chimSprite.drawFrame(this.frameIndex, this.x, this.y, this.facingDir, 33, g);
         } else {
            chimSprite = HudPanel.loadFrames("/misc/", "m_thuxaphu_chimthan", 6);
         }

         if(this.mover != null && this.target.inTransit) {
            this.mover.paint(g);
         }
      }

   }

   /**
    * Advances one tick of the mode's two-leg script. The carrier moves, the mover follows it, and
    * finished or the handover is set at the end.
    */
   public final void update() {
      if(this.mode == 0) {
         // Nothing moves until render has loaded this mode's sprite.
         if(backSprite == null || backSprite.image == null) {
            return;
         }

         // Velocity is applied here before the leg logic. stepToward below may apply it a second
         // time or snap the carrier to the waypoint.
         ++this.tick;
         this.x += this.velX;
         this.y += this.velY;
         if(this.mover != null && this.target.inTransit && this.mover.riding) {
            this.mover.state = 9;
         }

         switch(this.phase) {
         case 0:
            // The deadline only marks the controller finished. The rest of this tick still runs.
            if(GameScreen.lastFrameMillis - this.startTime > 0L) {
               this.velX = this.velY = 0;
               this.finished = true;
               if(this.alertOwner) {
                  PacketHandler.moveLocked = false;
                  EffectSpawner.followPlayer = true;
               }
            }

            // While phase 0 runs for the local player, camera following stays off and
            // EffectSpawner's camera is pinned to the current camera.
            if(this.alertOwner) {
               EffectSpawner.followPlayer = false;
            }

            EffectSpawner.cameraX = Camera.current.x;
            EffectSpawner.cameraY = Camera.current.y;
            if(!this.mover.riding) {
               this.mover.setFacing(this.facingDir);
            }

            if(!this.returning) {
               this.stepToward(this.targetX, this.targetY);
               // Once within 5 pixels on both axes, the carrier heads for the opposite screen
               // edge, 30 pixels above the top, with a new velocity.
               if(MathUtil.abs(this.x - this.targetX) <= 5 && MathUtil.abs(this.y - this.targetY) <= 5) {
                  this.velX = this.velY = 0;
                  this.returning = true;
                  this.targetX = this.direction == 1?Camera.current.x:Camera.current.x + GameCanvasBase.screenWidth;
                  this.targetY = Camera.current.y - 30;
                  this.computeVelocity(this.x, this.y, this.targetX, this.targetY, this.stepDivisor);
               }

               this.tickCycle();
               if(!this.mover.riding) {
                  // A mover that is not riding path-walks toward home until it is within 5 pixels,
                  // and is then snapped there.
                  if(MathUtil.abs(this.mover.x - this.homeX) > 5) {
                     this.mover.walkTargetX = this.homeX;
                     this.mover.findPath();
                     this.mover.walkTo(this.mover.nextX, this.mover.nextY);
                  } else {
                     this.mover.x = this.homeX;
                     this.mover.y = this.homeY - 5;
                  }
               } else {
                  this.mover.x = this.homeX;
                  this.mover.y = this.homeY;
               }
            } else {
               this.stepToward(this.targetX, this.targetY);
               // Only the vertical distance to the exit decides when the leg ends. Until then the
               // mover is held at the carrier's offset.
               if(MathUtil.abs(this.y - this.targetY) > 5) {
                  this.refreshCycle();
                  this.homeX = this.x + this.offsetX;
                  this.homeY = this.y + this.offsetY + this.verticalOffset();
                  this.mover.x = this.homeX;
                  this.mover.y = this.homeY - 5;
               } else {
                  this.velX = this.velY = 0;
                  this.finished = true;
                  if(this.alertOwner) {
                     PacketHandler.moveLocked = false;
                     EffectSpawner.followPlayer = true;
                  }
               }
            }
            break;
         case 1:
            // After the deadline the handover is repeated on every tick.
            if(GameScreen.lastFrameMillis - this.startTime > 0L) {
               this.target.setFacing(this.mover.facing);
               this.mover.inTransit = true;
               this.target.inTransit = false;
               this.target.locked = false;
            }

            if(this.returning) {
               this.mover.setFacing(this.facingDir);
               this.tickCycle();
               this.stepToward(this.targetX, this.targetY);
               this.homeX = this.x + this.offsetX;
               this.homeY = this.y + this.offsetY + this.verticalOffset();
               this.mover.x = this.homeX;
               this.mover.y = this.homeY - 5;
               // The drop-off needs both axes within 5 pixels of the owner point.
               if(MathUtil.abs(this.x - this.targetX) > 5 || MathUtil.abs(this.y - this.targetY) > 5) {
                  break;
               }

               this.velX = this.velY = 0;
               this.returning = false;
               this.targetX = this.direction == 1?Camera.current.x:Camera.current.x + GameCanvasBase.screenWidth;
               this.targetY = Camera.current.y - 30;
               this.computeVelocity(this.x, this.y, this.targetX, this.targetY, this.stepDivisor);
               // The mover is set down at the owner's y before the carrier leaves.
               this.homeY = this.ownerY;
               this.mover.y = this.ownerY;
               this.idleTicks = 0;
               break;
            }

            this.stepToward(this.targetX, this.targetY);
            // Reaching exit height finishes the controller only after the target has been handed
            // back. Before that the carrier stops but keeps waiting.
            if(MathUtil.abs(this.y - this.targetY) <= 5) {
               this.velX = this.velY = 0;
               if(this.alertOwner) {
                  EffectSpawner.followPlayer = true;
               }

               if(!this.target.inTransit) {
                  this.finished = true;
                  break;
               }
            }

            this.refreshCycle();
            if(!this.target.inTransit) {
               break;
            }

            // A riding mover is handed over on the 21st tick after drop-off, without walking.
            if(this.mover.riding) {
               ++this.idleTicks;
               if(this.idleTicks > 20) {
                  this.target.setFacing(this.mover.facing);
                  this.mover.inTransit = true;
                  this.target.inTransit = false;
                  this.target.locked = false;
               }
               break;
            }

            // A mover that is not riding walks to ownerX, and the handover happens once it is
            // within 5 pixels.
            if(MathUtil.abs(this.mover.x - this.ownerX) > 5) {
               this.mover.walkTargetX = this.ownerX;
               this.mover.findPath();
               this.mover.walkTo(this.mover.nextX, this.mover.nextY);
            } else {
               this.target.setFacing(this.mover.facing);
               this.mover.inTransit = true;
               this.target.inTransit = false;
               this.target.locked = false;
            }
         }
      } else if(this.mode == 1) {
         if(bodySprite == null || bodySprite.image == null) {
            return;
         }

         ++this.tick;
         this.x += this.velX;
         this.y += this.velY;
         // The mover's own animation runs only on the leg where it is not being carried.
         if(this.mover != null && this.target.inTransit) {
            if(!this.returning) {
               this.mover.animate();
            }

            if(this.mover.riding) {
               this.mover.state = 9;
            }
         }

         switch(this.phase) {
         case 0:
            if(GameScreen.lastFrameMillis - this.startTime > 0L) {
               this.velX = this.velY = 0;
               this.finished = true;
               if(this.alertOwner) {
                  PacketHandler.moveLocked = false;
                  EffectSpawner.followPlayer = true;
               }
            }

            if(this.alertOwner) {
               EffectSpawner.followPlayer = false;
            }

            EffectSpawner.cameraX = Camera.current.x;
            EffectSpawner.cameraY = Camera.current.y;
            // Unlike mode 0, only a riding mover is turned to facingDir here.
            if(this.mover.riding) {
               this.mover.setFacing(this.facingDir);
            }

            if(!this.returning) {
               this.stepToward(this.targetX, this.targetY);
               if(MathUtil.abs(this.x - this.targetX) <= 5 && MathUtil.abs(this.y - this.targetY) <= 5) {
                  boolean arrived = false;
                  // Arrival needs both the carrier at its waypoint and the mover at home. A mover
                  // that is not riding keeps walking while the carrier waits, and it is snapped
                  // once within 5 pixels.
                  if(!this.mover.riding) {
                     if(this.mover.x != this.homeX) {
                        if(MathUtil.abs(this.mover.x - this.homeX) > 5) {
                           this.mover.walkTargetX = this.homeX;
                           this.mover.findPath();
                           this.mover.walkTo(this.mover.nextX, this.mover.nextY);
                        } else {
                           arrived = true;
                           this.velX = this.velY = 0;
                           this.mover.x = this.homeX;
                           this.mover.y = this.homeY;
                        }
                     } else {
                        arrived = true;
                     }
                  } else {
                     arrived = true;
                  }

                  if(arrived) {
                     this.velX = this.velY = 0;
                     this.mover.x = this.homeX;
                     this.mover.y = this.homeY;
                     this.returning = true;
                     this.targetX = this.direction == 1?Camera.current.x:Camera.current.x + GameCanvasBase.screenWidth;
                     this.targetY = Camera.current.y - 30;
                     this.computeVelocity(this.x, this.y, this.targetX, this.targetY, this.stepDivisor);
                  }
               }
            } else {
               this.stepToward(this.targetX, this.targetY);
               if(MathUtil.abs(this.y - this.targetY) <= 5) {
                  this.velX = this.velY = 0;
                  this.finished = true;
                  if(this.alertOwner) {
                     PacketHandler.moveLocked = false;
                     EffectSpawner.followPlayer = true;
                  }
               } else {
                  // The mover is held beside and above the carrier until the exit height is
                  // reached.
                  this.mover.x = this.x + this.offsetX * (this.facingDir == 2?-1:1);
                  this.mover.y = this.y - this.offsetY + this.verticalOffset();
               }
            }
            break;
         case 1:
            if(GameScreen.lastFrameMillis - this.startTime > 0L) {
               this.target.setFacing(this.mover.facing);
               this.mover.inTransit = true;
               this.target.inTransit = false;
               this.target.locked = false;
            }

            if(this.returning) {
               this.mover.setFacing(this.facingDir);
               // Mode 1 calls no flap timing here, because its body sprite is animated from tick
               // in render.
               this.stepToward(this.targetX, this.targetY);
               this.mover.x = this.x + this.offsetX * (this.facingDir == 2?-1:1);
               this.mover.y = this.y - this.offsetY + this.verticalOffset();
               if(MathUtil.abs(this.x - this.targetX) > 5 || MathUtil.abs(this.y - this.targetY) > 5) {
                  break;
               }

               this.velX = this.velY = 0;
               this.returning = false;
               this.targetX = this.direction == 1?Camera.current.x:Camera.current.x + GameCanvasBase.screenWidth;
               this.targetY = Camera.current.y - 30;
               this.computeVelocity(this.x, this.y, this.targetX, this.targetY, this.stepDivisor);
               this.mover.y = this.ownerY;
               this.idleTicks = 0;
               break;
            }

            this.stepToward(this.targetX, this.targetY);
            if(MathUtil.abs(this.y - this.targetY) <= 5) {
               this.velX = this.velY = 0;
               if(this.alertOwner) {
                  EffectSpawner.followPlayer = true;
               }

               if(!this.target.inTransit) {
                  this.finished = true;
                  break;
               }
            }

            if(this.target.inTransit) {
               // In mode 1 a mover that is not riding is handed over right after the drop, with no
               // walk. A riding mover waits 20 ticks.
               if(!this.mover.riding) {
                  this.target.setFacing(this.mover.facing);
                  this.mover.inTransit = true;
                  this.target.inTransit = false;
                  this.target.locked = false;
               } else {
                  ++this.idleTicks;
                  if(this.idleTicks > 20) {
                     this.target.setFacing(this.mover.facing);
                     this.mover.inTransit = true;
                     this.target.inTransit = false;
                     this.target.locked = false;
                  }
               }
            }
            break;
         case 2:
         default:
            return;

         }
      } else if(this.mode == 2) {
         if(chimSprite == null || chimSprite.image == null) {
            return;
         }

         ++this.tick;
         this.x += this.velX;
         this.y += this.velY;
         if(this.mover != null && this.target.inTransit) {
            if(!this.returning) {
               this.mover.animate();
            }

            if(this.mover.riding) {
               this.mover.state = 9;
            }
         }

         switch(this.phase) {
         case 0:
            if(GameScreen.lastFrameMillis - this.startTime > 0L) {
               this.velX = this.velY = 0;
               this.finished = true;
               if(this.alertOwner) {
                  PacketHandler.moveLocked = false;
                  EffectSpawner.followPlayer = true;
               }
            }

            if(this.alertOwner) {
               EffectSpawner.followPlayer = false;
            }

            EffectSpawner.cameraX = Camera.current.x;
            EffectSpawner.cameraY = Camera.current.y;
            if(this.mover.riding) {
               this.mover.setFacing(this.facingDir);
            }

            if(!this.returning) {
               this.stepToward(this.targetX, this.targetY);
               // Flap frames advance only while backSprite is loaded, because advanceFrame takes
               // its frame count from that sprite.
               this.tickCycle();
               if(MathUtil.abs(this.x - this.targetX) <= 5 && MathUtil.abs(this.y - this.targetY) <= 5) {
                  this.velX = this.velY = 0;
                  this.mover.x = this.homeX;
                  this.mover.y = this.homeY;
                  this.returning = true;
                  // The exit point is 40 pixels beside the target on the side opposite the start,
                  // and 30 pixels above the camera.
                  this.targetX = this.direction == 1?this.target.x - 40:this.target.x + 40;
                  this.targetY = Camera.current.y - 30;
                  this.computeVelocity(this.x, this.y, this.targetX, this.targetY, this.stepDivisor);
               }
            } else {
               this.stepToward(this.targetX, this.targetY);
               if(MathUtil.abs(this.y - this.targetY) > 5) {
                  this.refreshCycle();
                  this.mover.x = this.x + this.offsetX * (this.facingDir == 2?-1:1);
                  // Adding mover.height hangs the mover below the carrier, matching the waypoint
                  // set one height above it.
                  this.mover.y = this.y - this.offsetY + this.verticalOffset() + this.mover.height;
               } else {
                  this.velX = this.velY = 0;
                  this.finished = true;
                  if(this.alertOwner) {
                     PacketHandler.moveLocked = false;
                     EffectSpawner.followPlayer = true;
                  }
               }
            }
            break;
         case 1:
            if(GameScreen.lastFrameMillis - this.startTime > 0L) {
               this.target.setFacing(this.mover.facing);
               this.mover.inTransit = true;
               this.target.inTransit = false;
               this.target.locked = false;
            }

            if(this.returning) {
               this.mover.setFacing(this.facingDir);
               this.tickCycle();
               this.stepToward(this.targetX, this.targetY);
               this.mover.x = this.x + this.offsetX * (this.facingDir == 2?-1:1);
               this.mover.y = this.y - this.offsetY + this.verticalOffset() + this.mover.height;
               if(MathUtil.abs(this.x - this.targetX) > 5 || MathUtil.abs(this.y - this.targetY) > 5) {
                  break;
               }

               this.velX = this.velY = 0;
               this.returning = false;
               this.targetX = this.direction == 1?this.target.x - 40:this.target.x + 40;
               this.targetY = Camera.current.y - 30;
               this.computeVelocity(this.x, this.y, this.targetX, this.targetY, this.stepDivisor);
               this.mover.y = this.ownerY;
               this.idleTicks = 0;
               break;
            }

            this.stepToward(this.targetX, this.targetY);
            if(MathUtil.abs(this.y - this.targetY) <= 5) {
               this.velX = this.velY = 0;
               if(this.alertOwner) {
                  EffectSpawner.followPlayer = true;
               }

               if(!this.target.inTransit) {
                  this.finished = true;
                  break;
               }
            }

            this.refreshCycle();
            if(this.target.inTransit) {
               if(!this.mover.riding) {
                  this.target.setFacing(this.mover.facing);
                  this.mover.inTransit = true;
                  this.target.inTransit = false;
                  this.target.locked = false;
               } else {
                  ++this.idleTicks;
                  if(this.idleTicks > 20) {
                     this.target.setFacing(this.mover.facing);
                     this.mover.inTransit = true;
                     this.target.inTransit = false;
                     this.target.locked = false;
                  }
               }
            }
         case 2:
         default:
         }
      }

   }

   private void resetFrame() {
      // Between flaps the sprite rests on frame 0 with no extra shift.
      this.frameIndex = 0;
      this.frameOffset = 0;
   }

   /**
    * Plays one flap over the backSprite frames, 3 ticks per frame, and returns false when the flap
    * is over or the sprite is missing. With 3 frames, counters 1 and 2 give frame 0, counters 3 to
    * 5 give frame 1, counters 6 to 8 give frame 2, and counter 9 returns false.
    */
   private boolean advanceFrame() {
      if(backSprite != null && backSprite.image != null) {
         ++this.cycleCounter;
         if(this.cycleCounter / 3 < backSprite.frameCount) {
            this.frameIndex = this.cycleCounter / 3 % backSprite.frameCount;
            this.frameOffset = this.frameIndex == 0?0:(this.frameIndex == 1?5:14);
            return true;
         }
      }

      return false;
   }

   /**
    * Holds frame 0 until tick reaches cycleLimit, then plays a flap. When the flap ends, it draws
    * a new wait from MathUtil.random(5, 10) and resets tick and the counter. Since cycleLimit
    * starts at 0, the first call flaps at once.
    */
   private void tickCycle() {
      if(this.tick >= this.cycleLimit) {
         if(!this.advanceFrame()) {
            this.cycleLimit = MathUtil.random(5, 10);
            this.cycleCounter = 0;
            this.tick = 0;
         }
      } else {
         this.resetFrame();
      }

   }

   private void refreshCycle() {
      // Any cycleLimit above 10 is replaced by a fresh draw before the same wait-and-flap logic
      // runs.
      if(this.cycleLimit > 10) {
         this.cycleLimit = MathUtil.random(5, 10);
      }

      if(this.tick >= this.cycleLimit) {
         if(!this.advanceFrame()) {
            this.cycleLimit = MathUtil.random(5, 10);
            this.cycleCounter = 0;
            this.tick = 0;
            return;
         }

      } else {
         this.resetFrame();
      }
   }

   // Splits the distance into per-tick steps, at least one pixel on each moving axis
   private void computeVelocity(int startX, int startY, int endX, int endY, int divisor) {
      this.stepDivisor = divisor;
      int dx = endX - startX;
      int dy = endY - startY;
      // The distance divided by the divisor gives the step count, which is floored at 1, and each
      // axis moves its share per step. For example, if distance is 100 for dx 100 and dy 0,
      // divisor 5 gives 20 steps with velX 5, and divisor 9 gives 11 steps with velX 9.
      if((divisor = Entity.distance(dx, dy) / divisor) == 0) {
         divisor = 1;
      }

      startX = dx / divisor;
      startY = dy / divisor;
      // A zero quotient is raised to plus or minus 1. When dx is 0 it also becomes 1 here, and the
      // clamp below returns it to 0.
      if(startX == 0 && dx < divisor) {
         startX = dx < 0?-1:1;
      }

      if(startY == 0 && dy < divisor) {
         startY = dy < 0?-1:1;
      }

      // No step may be longer than the whole distance on its axis.
      if(MathUtil.abs(startX) > MathUtil.abs(dx)) {
         startX = dx;
      }

      if(MathUtil.abs(startY) > MathUtil.abs(dy)) {
         startY = dy;
      }

      this.velX = startX;
      this.velY = startY;
   }

   /**
    * Each axis is handled on its own. An axis within one step snaps to the destination and has its
    * velocity zeroed, so update stops moving it.
    */
   private void stepToward(int destX, int destY) {
      if(MathUtil.abs(this.x - destX) <= MathUtil.abs(this.velX)) {
         this.x = destX;
         this.velX = 0;
      } else {
         this.x += this.velX;
      }

      if(MathUtil.abs(this.y - destY) <= MathUtil.abs(this.velY)) {
         this.y = destY;
         this.velY = 0;
      } else {
         this.y += this.velY;
      }

   }

   static {
      Static.regClass(44);
      cinitclone();
   }

   /**
    * Returns 1 when a map is loaded and active, otherwise 0.
    */
   public static byte getHostState() {
      byte state = 0;
      if(GameScreen.map != null && GameScreen.map.isActive()) {
         state = 1;
      }

      return state;
   }

   /**
    * Creates empty queues. It runs from the static initializer and must run again after clears,
    * before a controller is built with a target or registered, because both use the queues.
    */
   public static void cinitclone() {
      primaryQueue = new ItemList((byte)0);
      backupQueue = new ItemList((byte)0);
   }

   /**
    * Drops both queues and all shared sprites. Render reloads the sprites lazily the next time it
    * runs.
    */
   public static void clears() {
      primaryQueue = null;
      backupQueue = null;
      backSprite = null;
      frontSprite = null;
      bodySprite = null;
      chimSprite = null;
      windSprite = null;
   }
}
