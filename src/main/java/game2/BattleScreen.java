/*
 * Stages a short scene on its way to another screen. onEnter builds a player actor and eight
 * enemies on a horizontal line. Each update handles connection bookkeeping, the entry timer, exit
 * conditions and monster movement. draw shows one of three views: the world, a close-up sprite
 * animation when menuMode is set, or a scrolling queue of monsters with a percentage. The static
 * player, monsters, positions and flags are allocated by cinitclone, filled by onEnter and dropped
 * by clears, so onEnter must run before update or draw. releaseEntities hands control on and is
 * reached from update's timer, a held attack key in activate, or a tap on the status band.
 */
package game2;

import game2.main.Display;
import game2.main.GameMidlet;

import java.io.DataInputStream;

public final class BattleScreen extends GameScreen2 {
   /**
    * Base for the player's id and name and for the monster ids baseId + i, so the eight monsters
    * get -999 to -992.
    */
   private int baseId = -999;
   private static Actor player;
   private static Creature[] monsters;
   /**
    * One [x, y] slot per monster, filled by layoutMonsters; pathIndex values index into it, with
    * slot 0 nearest the player.
    */
   private static int[][] positions;
   /**
    * Slot each monster is heading for; it starts at the monster's own index and only decreases,
    * clamped at 0, until a respawn sets it to the last slot.
    */
   private int[] pathIndex = new int[8];
   /**
    * Per-monster frame counts; reaching timerLimit / 2 (22) makes that monster step one slot and
    * restart from 0.
    */
   private int[] waitCounters = new int[8];
   private GameScreen2 nextScreen;
   private int hudX;
   private int hudY;
   /**
    * Frames since entry, capped at timerLimit, so checks of stateTimer >= timerLimit stay true
    * once reached.
    */
   private int stateTimer;
   private static byte enterCount;
   /**
    * Frame time at entry; after more than 15 seconds update loads resource sets 3 and 4.
    */
   private long enterTime;
   private int scrollX;
   private int timerLimit = 44;
   /**
    * Set while disconnected so the first connected frame sends the campaign level once.
    */
   private static boolean wasOffline;
   public static boolean pendingFlush;
   public static boolean autoExit;
   private static boolean menuMode;
   private static boolean pendingExit;
   private static boolean active;
   public static byte zoneId;
   private int animTick = 0;
   private int animCounter;
   private int animFrame;
   private int animOffset;
   private int randomDelay;
   public static int spawnTarget;
   /**
    * Shown percentage that eases toward spawnTarget while the screen is inactive.
    */
   private static int spawnProgress;
   /** The extra value of the attack frame playing (AnimationPlayer); no copy reads it. */
   public int pendingEffect;

   static {
      Static.regClass(75);
      cinitclone();
   }

   public BattleScreen() {
      try {
         // Only parts is tested, so image loading is skipped along with it once parts exist.
         if (CharData.parts == null) {
            DataInputStream stored;
            // A stored copy is preferred; the bundled resource is read only when none is stored,
            // and a failing read is swallowed, leaving the data unset.
            if ((stored = Logger.text("charPart")) != null) {
               CharData.loadParts(stored, false);
            } else {
               try {
                  DataInputStream resource = GameMidlet.openResource("/chardata/Sttt_PART_part");
                  int available = resource.available();
                  CharData.loadParts(resource, available);
               } catch (Exception ignored) {
               }
            }

            DataInputStream storedImages;
            if ((storedImages = Logger.text("datacharImage")) != null) {
               CharData.loadImages(storedImages, false);
            } else {
               try {
                  DataInputStream resource = GameMidlet.openResource("/chardata/Sttt_PART_image");
                  int available = resource.available();
                  CharData.loadImages(resource, available);
               } catch (Exception ignored) {
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      camera = new Camera();
      GameCanvas.tileMap.loadDefaultMap();
      this.hudX = Display.centerX;
      this.hudY = Display.height - 30;
   }

   /**
    * Spreads the slots evenly across one screen width to the right of the player, e.g. with width
    * 240 and 8 slots, slot 3 sits at player.posX + 16 + 90, all at the player's y.
    */
   private static void layoutMonsters() {
      for (int i = 0; i < positions.length; i++) {
         positions[i][0] = player.posX + 16 + i * Display.width / positions.length;
         positions[i][1] = player.posY;
      }
   }

   /**
    * Rebuilds the player and monsters on every entry; a null next sends the global screen back to
    * the game menu and starts connecting.
    */
   public final void onEnter(GameScreen2 next) {
      enterCount++;
      GameCanvas.clearOverlayIfClosed();
      super.onEnter(next);
      Effects.loadResourceSet(1);
      this.enterTime = GameCanvas.frameTimeMillis;
      GameCanvas.playerController.clear();
      Layers.reset();
      this.nextScreen = next;
      if (next == null) {
         gameScreen = GameCanvas.gameMenu;
         GameCanvas.connect();
      }

      this.stateTimer = 0;
      pendingExit = false;
      BattleScreen self = this;
      // Placed at tile (25, 16) before layoutMonsters so the slots are measured from this
      // position.
      player = new Actor(this.baseId, "pl:" + this.baseId, (byte)0, (byte)0, 25 * TileMap.tileSize, 16 * TileMap.tileSize);
      player.setParts((short)0, (short)4, (short)5, (short)6, (short)3, (short)1);
      player.attackSettings = new AttackSettings((short)0, 25);
      Effects.addObject(player);
      // With a live player the actor is attached to it, its move is reset and its position
      // restored, and the attack settings follow the player's tier: 4, 3 and 2 pick presets 3, 2
      // and 1, anything else preset 0.
      if (Effects.player != null) {
         Mob.attach("", player, Effects.player);
         player.resetMove();
         player.posX = 25 * TileMap.tileSize;
         player.posY = 16 * TileMap.tileSize;
         player.spawnX = player.posX;
         player.spawnY = player.posY;
         if (Effects.player.tier == 4) {
            player.attackSettings = new AttackSettings((short)3, 100);
         } else if (Effects.player.tier == 3) {
            player.attackSettings = new AttackSettings((short)2, 25);
         } else if (Effects.player.tier == 2) {
            player.attackSettings = new AttackSettings((short)1, 100);
         } else {
            player.attackSettings = new AttackSettings((short)0, 25);
         }

         // Copies the dead flag so the close-up view can draw the dead frame.
         player.dead = Effects.player.dead;
      }

      player.visible = true;
      layoutMonsters();

      // Monster i starts at slot i with type i and variant 1; index 6 becomes type 10 and variant
      // 6, and indices 4 and 7 use variant 6.
      for (short i = 0; i < monsters.length; i++) {
         short type = i;
         int variant = 1;
         if (i == 6) {
            type = 10;
            variant = 6;
         }

         if (i == 4 || i == 7) {
            variant = 6;
         }

         monsters[i] = new Enemy(
            type,
            (short)(self.baseId + i),
            (byte)0,
            (byte)variant,
            "mon:" + (self.baseId + i),
            positions[i][0],
            positions[i][1],
            10,
            10,
            (short)5,
            (short)1,
            (byte)-1
         );
         monsters[i].setAnim(2);
         ((Mob)monsters[i]).moveMode = 4;
         Mob mob = (Mob)monsters[i];
         monsters[i].width = 10;
         mob.height = 10;
         Effects.addObject(monsters[i]);
         self.pathIndex[i] = i;
         monsters[i].visible = true;
      }

      // Scrolls halfway toward slot 1, e.g. width 240 puts slot 1 at posX + 46, giving scrollX =
      // posX + 23 - 120.
      this.scrollX = player.posX + MathUtils.abs(player.posX - positions[1][0]) / 2 - Display.centerX;
      camera.setOrigin(GameCanvas.tileMap.offsetX, Display.height, this.scrollX, player.posY - Display.centerY);
      // An attacking player switches to the close-up view and disables the timed exit; without a
      // live player menuMode keeps its earlier value.
      if (Effects.player != null) {
         if (Effects.player.attacking) {
            this.animTick = 0;
            menuMode = true;
            autoExit = false;
         } else {
            menuMode = false;
            autoExit = true;
            player.setAnim(0);
         }
      } else {
         autoExit = true;
      }

      this.stateTimer = 0;
      Effects.loadResourceSet(2);
   }

   /**
    * Removes this screen's actors and enters the current global screen, pausing briefly when that
    * screen is the battle screen itself.
    */
   private void releaseEntities() {
      Layers.reset();
      Effects.removeObject(player);

      for (short i = 0; i < monsters.length; i++) {
         if (monsters[i] != null) {
            Effects.removeObject(monsters[i]);
         }
      }

      gameScreen.onEnter();
      if (gameScreen == GameCanvas.battleScreen) {
         TileMap.pauseBriefly();
      }

      this.stateTimer = 0;
   }

   /**
    * Holding attack leaves only once pendingExit is set, but the keys are cleared whenever attack
    * is held.
    */
   public final void activate() {
      super.activate();
      if (GameCanvas.isAttackKeyHeld()) {
         if (pendingExit) {
            this.releaseEntities();
         }

         GameCanvas.clearKey5And25();
      }
   }

   public final void updateWidgets() {
      super.updateWidgets();
      // A tap in the 30-pixel band centred on the status text leaves once pendingExit is set.
      if (GameCanvas.isTapInRect(0, this.hudY - 15, Display.width, 30)
         && GameCanvas.tapped[0]
         && pendingExit) {
         this.releaseEntities();
      }
   }

   public final void update() {
      super.update();
      // pendingFlush is never cleared here, so load progress is sent every connected frame until
      // another caller resets it; losing the connection clears it.
      if (ServerConnection.getInstance().isConnected()) {
         if (wasOffline) {
            MessageSender.getInstance().campaignLevel();
            wasOffline = false;
         }

         if (pendingFlush) {
            MessageSender.getInstance().updateLoadProgress();
         }
      } else {
         wasOffline = true;
         pendingFlush = false;
      }

      this.stateTimer++;
      if (this.stateTimer > this.timerLimit) {
         this.stateTimer = this.timerLimit;
      }

      // With a follow-up screen the scene runs at once; the timed exit needs autoExit, a disabled
      // player controller and a full timer.
      if (this.nextScreen != null) {
         active = true;
         if (autoExit && !GameCanvas.playerController.enabled && this.stateTimer >= this.timerLimit) {
            this.releaseEntities();
            if (Effects.player != null && Effects.player.attacking) {
               InteractEvents.handleInteract(Effects.player.mobId, zoneId, (byte)1);
            }
         }

         // Extra resource sets load early when the frame rate is 20 or lower, or after 15 seconds
         // on this screen.
         if (FrameCounter.instance.getFps() <= 20
            || (GameCanvas.frameTimeMillis - this.enterTime) / 1000L > 15L) {
            Effects.loadResourceSet(3);
            Effects.loadResourceSet(4);
         }
      } else if (GameMenu.loaded && this.stateTimer >= this.timerLimit) {
         this.releaseEntities();
         pendingExit = true;
         active = true;
      } else {
         pendingExit = false;
         active = false;
      }

      // The close-up view has no world movement, so player and monster updates run only outside
      // menuMode.
      if (!menuMode) {
         if (player != null) {
            player.update();
         }

         if (active) {
            for (short i = 0; i < monsters.length; i++) {
               if (monsters[i] != null) {
                  // every half time limit, step the monster one slot closer to the player
                  this.waitCounters[i]++;
                  if (this.waitCounters[i] >= this.timerLimit / 2) {
                     this.pathIndex[i]--;
                     if (this.pathIndex[i] < 0) {
                        this.pathIndex[i] = 0;
                     }

                     this.waitCounters[i] = 0;
                  } else {
                     // On a step frame the monster is not updated; otherwise it heads for its
                     // slot's x and, when its horizontal distance is within the attack duration,
                     // is attacked if alive and the player's move is reset.
                     if (this.pathIndex[i] != -1) {
                        monsters[i].lastX = positions[this.pathIndex[i]][0];
                     }

                     monsters[i].update();
                     if (MathUtils.abs(player.posX - monsters[i].posX) <= player.attackSettings.duration) {
                        if (!monsters[i].dead) {
                           player.chaseAttack(monsters[i], 0, 20, true);
                        }

                        player.resetMove();
                     }

                     if (!monsters[i].active) {
                        // respawn off screen at the far end of the line
                        this.pathIndex[i] = this.pathIndex.length - 1;
                        monsters[i].posX = camera.x + Display.width - 50;
                        monsters[i].posY = positions[this.pathIndex[i]][1] - 10;
                        monsters[i].lastX = positions[this.pathIndex[i]][0];
                        monsters[i].reset(10);

                        // Setting every other counter to the threshold makes each of them step one
                        // slot on its next count, either later in this loop or on the next frame.
                        for (short j = 0; j < monsters.length; j++) {
                           if (j != i) {
                              this.waitCounters[j] = this.timerLimit / 2;
                           }
                        }
                     }
                  }
               }
            }
         } else if (spawnProgress < spawnTarget) {
            // Halves the gap each frame and snaps when under 2, e.g. toward 100: 50, 75, 87, 93,
            // 96, 98, 99, then 100.
            spawnProgress = (spawnProgress + spawnTarget) / 2;
            if (MathUtils.abs(spawnProgress - spawnTarget) < 2) {
               spawnProgress = spawnTarget;
            }

            // Reaching 100 marks the menu loaded, which lets update activate the scene on a later
            // frame.
            if (spawnProgress >= 100) {
               GameMenu.loaded = true;
            } else {
               GameMenu.loaded = false;
            }
         }
      }

      if (active && menuMode) {
         if (GameCanvas.playerController.ready) {
            // A ready controller cycles four frames, changing every 3 ticks.
            this.animFrame = this.animTick / 3 % 4;
         } else {
            // Waits a random 5 to 10 ticks on frame 0, then plays the main sprite's frames once at
            // 3 ticks each before picking a new delay.
            if (this.randomDelay > 10) {
               this.randomDelay = MathUtils.randomRange(5, 10);
            }

            if (this.animTick < this.randomDelay) {
               this.animFrame = 0;
               this.animOffset = 0;
            } else {
               boolean animating = false;
               if (ActionPacket.spriteMain != null && ActionPacket.spriteMain.image != null) {
                  this.animCounter++;
                  if (this.animCounter / 3 < ActionPacket.spriteMain.frameCount) {
                     this.animFrame = this.animCounter / 3 % ActionPacket.spriteMain.frameCount;
                     // Frame 0 draws at offset 0, frame 1 at 5 and any later frame at 14 pixels
                     // down.
                     this.animOffset = this.animFrame == 0 ? 0 : (this.animFrame == 1 ? 5 : 14);
                     animating = true;
                  }
               }

               if (!animating) {
                  this.randomDelay = MathUtils.randomRange(5, 10);
                  this.animCounter = 0;
                  this.animTick = 0;
               }
            }
         }

         this.animTick++;
      }

      // When inactive, every live monster walks toward a point 10 pixels left of the camera.
      // draw() then wraps them back to the right.
      if (!active) {
         for (short i = 0; i < monsters.length; i++) {
            if (monsters[i] != null && !monsters[i].isDead) {
               ((Mob)monsters[i]).moveMode = 2;
               ((Mob)monsters[i]).targetX = camera.x - 10;
               monsters[i].chase();
               monsters[i].update();
            }
         }
      }

      camera.follow(this.scrollX, player.posY - Display.centerY);
      camera.update();
      Layers.update();
   }

   /**
    * Lifts the close-up player 2 pixels on frames 1 and 2.
    */
   private int getIdleOffset() {
      return this.animFrame == 1 ? -2 : (this.animFrame == 2 ? -2 : 0);
   }

   /**
    * Gives a -1, -2, -1, 0 bob over the four ready frames.
    */
   private int getBobOffset() {
      return this.animFrame == 1 ? -1 : (this.animFrame == 2 ? -2 : (this.animFrame == 3 ? -1 : 0));
   }

   /**
    * The screen is cleared first; world views are drawn through the camera offset, the close-up
    * view in screen coordinates.
    */
   public final void draw(Canvas2 canvas) {
      super.draw(canvas);
      canvas.setColor(-15463396);
      canvas.fillRect(0, 0, Display.width, Display.height);
      if (active) {
         if (menuMode) {
            if (player != null) {
               // The player stands 12 pixels to the side chosen by facing, with the dead frame 9
               // when dead.
               if (GameCanvas.playerController.ready) {
                  if (player.dead) {
                     player.frame = 9;
                     player.posX = Display.centerX + (player.facing == 0 ? 12 : -12);
                     player.posY = Display.centerY - 27 + this.getBobOffset();
                  } else {
                     player.posX = Display.centerX + (player.facing == 0 ? 12 : -12);
                     player.posY = Display.centerY - 27 + this.getBobOffset();
                  }

                  // Each close-up sprite or image is loaded on the first frame it is missing and
                  // drawn from the next frame on.
                  if (ActionPacket.spriteImpact != null && ActionPacket.spriteImpact.image != null) {
                     ActionPacket.spriteImpact
                        .draw(this.animFrame, Display.centerX, Display.centerY, player.facing, 33, canvas);
                  } else {
                     ActionPacket.spriteImpact = Hud.loadSprite("/misc/", "m_thuxaphu_tt", 4);
                  }

                  player.drawSprite(canvas, -1);
               } else {
                  // Layers are drawn back to front: main sprite, player, wind image under a live
                  // player, then the front sprite.
                  if (player.dead) {
                     player.frame = 9;
                     player.posX = Display.centerX;
                     player.posY = Display.centerY + this.getIdleOffset() + 10;
                  } else {
                     player.posX = Display.centerX + (player.facing == 0 ? 6 : -6);
                     player.posY = Display.centerY + 34 + this.getIdleOffset() - 5;
                  }

                  if (ActionPacket.spriteMain != null && ActionPacket.spriteMain.image != null) {
                     ActionPacket.spriteMain
                        .draw(this.animFrame, Display.centerX, Display.centerY + this.animOffset, player.facing, 33, canvas);
                  } else {
                     ActionPacket.spriteMain = Hud.loadSprite("/misc/", "m_thuxaphu", 3);
                  }

                  player.drawSprite(canvas, -1);
                  if (!player.dead) {
                     if (ActionPacket.windSprite != null) {
                        canvas.drawImage(ActionPacket.windSprite, player.posX, player.posY + 5, 33);
                     } else {
                        ActionPacket.windSprite = Hud.loadImage("/misc/", "m_thuxaphu_gio");
                     }
                  }

                  if (ActionPacket.spriteFront != null && ActionPacket.spriteFront.image != null) {
                     ActionPacket.spriteFront
                        .draw(this.animFrame, Display.centerX, Display.centerY + this.animOffset, player.facing, 33, canvas);
                  } else {
                     ActionPacket.spriteFront = Hud.loadSprite("/misc/", "m_thuxaphu_truoc", 1);
                  }
               }
            }
         } else {
            canvas.translate(-camera.x, -camera.y);
            Layers.background.draw(canvas);
            if (player != null) {
               player.drawSprite(canvas, -1);
            }

            for (short i = 0; i < monsters.length; i++) {
               if (monsters[i] != null) {
                  monsters[i].draw(canvas);
               }
            }

            Layers.foreground.draw(canvas);
            GameCanvas.resetClip(canvas);
         }
      } else {
         canvas.translate(-camera.x, -camera.y);

         for (short i = 0; i < monsters.length; i++) {
            if (monsters[i] != null && !monsters[i].isDead) {
               // wrap monsters that left the screen back behind the last one
               if (monsters[i].posX < camera.x) {
                  if (i != 0) {
                     // A monster that left on the left is queued 48 pixels behind its predecessor,
                     // e.g. a predecessor at camera.x + width + 10 puts it at + 58; otherwise it
                     // goes to the right edge.
                     if (monsters[i - 1].posX + 48 >= camera.x + Display.width) {
                        monsters[i].posX = monsters[i - 1].posX + 48;
                     } else {
                        monsters[i].posX = camera.x + Display.width;
                     }
                  } else if (monsters[monsters.length - 1].posX + 48
                     >= camera.x + Display.width) {
                     monsters[0].posX = monsters[monsters.length - 1].posX + 48;
                  } else {
                     monsters[0].posX = camera.x + Display.width;
                  }
               }

               monsters[i].draw(canvas);
            }
         }

         GameCanvas.resetClip(canvas);
         // The percentage appears only while a spawn target is set.
         if (spawnTarget > 0) {
            Font.defaultFont
               .drawString(
                  canvas,
                  new StringBuffer().append(spawnProgress).append("%").toString(),
                  Display.centerX,
                  Display.centerY + 19,
                  2
               );
         }
      }

      // Start replaces the loading text once pendingExit is set, and checking is shown while
      // inactive.
      String status = pendingExit ? Ids.start : Ids.loadingData;
      if (!active) {
         status = Ids.checkingData;
      }

      // Skipping one frame in 35 makes the status text blink.
      if (GameCanvas.frameCounter % 35 != 0) {
         Font.defaultFont.drawString(canvas, status, this.hudX, this.hudY, 2);
      }

      GameCanvas.resetClip(canvas);
   }

   /**
    * Allocates the eight monster entries and slots and sets the flags for a first entry, with
    * pendingExit true and wasOffline true so the first connected frame sends the campaign level.
    */
   public static void cinitclone() {
      monsters = new Creature[8];
      int count = 8;
      positions = new int[8][2];
      enterCount = 0;
      wasOffline = true;
      pendingFlush = false;
      pendingExit = true;
      active = false;
   }

   /**
    * Drops the shared actors and arrays, so cinitclone must run again before the next onEnter.
    */
   public static void clears() {
      player = null;
      monsters = null;
      positions = null;
      enterCount = 0;
      wasOffline = false;
      pendingFlush = false;
      autoExit = false;
      menuMode = false;
      pendingExit = false;
      active = false;
      zoneId = 0;
      spawnTarget = 0;
      spawnProgress = 0;
   }
}
