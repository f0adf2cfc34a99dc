/*
 * Animates a field of drifting particles held in monsters. update recycles particles that leave
 * the camera view to the left or bottom, wraps those past the right edge, and occasionally sets a
 * new shared drift. It then advances each particle and picks its sprite frame from animFrames. A
 * kind 0 particle that touches a solid or water tile leaves a copy in spawned and starts over; the
 * copy lives 60–100 ticks. render draws the particles, every one of them when kind is -1.
 */
package game;

import b.main.GameMidlet;
import b.main.Screen;

public final class MobSpawner extends Effect {
   private ObjectList monsters = new ObjectList();
   private ObjectList spawned = new ObjectList();
   private short targetId = -1;
   /**
    * Shared drift copied into every particle on the tick it changes; speedY is always 1 and speedX
    * is -2 to -5.
    */
   private int speedX = 0;
   private int speedY;
   /**
    * Ticks until the next drift change. Starting at 0 makes the first update pick a drift at once.
    */
   private int spawnThreshold = 0;
   private int spawnTimer;
   /**
    * Frame sequences indexed by particle state: row 0 for state 0 and row 1 for state 1.
    */
   private static byte[][] animFrames;

   public MobSpawner() {
      boolean active = GameMidlet.active;
   }

   public final void render(GraphicsContext g, byte kind) {
      try {
         int draw = 0;
         if(kind == -1) {
            draw = 1;
         }

         for(int i = 0; i < this.monsters.size(); ++i) {
            Particle particle = (Particle)this.monsters.get(i);
            if(particle.kind == kind) {
               draw = 1;
            }

            if (draw != 0) {
               particle.sprite.drawFrameAnchored(this.currentFrame, particle.x, particle.y, 0, 3, g);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void update() {
      try {
         boolean windChanged;
         ++this.spawnTimer;
         // A threshold of 80 changes the drift on the 81st tick after the last reset, then draws a
         // new threshold of 50–150.
         if(this.spawnTimer > this.spawnThreshold) {
            this.spawnTimer = 0;
            this.spawnThreshold = MathUtil.randomRange(50, 150);
            this.speedY = 1;
            this.speedX = -MathUtil.randomRange(2, 5);
            windChanged = true;
         } else {
            windChanged = false;
         }

         Particle particle;
         int i;
         for(i = 0; i < this.monsters.size(); ++i) {
            particle = (Particle)this.monsters.get(i);
            // A particle left of the view or below its bottom is placed again at an edge. One past
            // the right edge is moved back by a screen width.
            if(particle.x < Camera.view.x || particle.y > Camera.view.y + Screen.height) {
               particle = this.respawn(particle);
            }

            if(particle.x > Camera.view.x + Screen.width) {
               particle.x -= Screen.width;
            }
         }

         for(i = 0; i < this.monsters.size(); ++i) {
            particle = (Particle)this.monsters.get(i);
            // The new drift is copied only on the tick it changes, so between changes each
            // particle keeps its own speed.
            if(windChanged) {
               particle.speedX = this.speedX;
               particle.speedY = this.speedY;
            }

            particle.update();
            // A particle switches to row 1 when MathUtil.random(80) returns 0, and back to row 0
            // at age 7 when MathUtil.random(3) returns 0.
            if(particle.state == 0 && MathUtil.random(80) == 0) {
               particle.state = 1;
               particle.frameCount = animFrames[particle.state].length;
            } else if(particle.state == 1 && particle.age == 7 && MathUtil.random(3) == 0) {
               particle.state = 0;
               particle.frameCount = animFrames[particle.state].length;
            }

            // The frame is (age + frameOffset) mod frameCount, clamped to the sprite's last frame.
            // Age 12, offset 10 and 20 frames give index 2, which is entry 0 of the sway row.
            this.currentFrame = animFrames[particle.state][(particle.age + particle.frameOffset) % particle.frameCount];
            if(this.currentFrame > particle.sprite.frameCount - 1) {
               this.currentFrame = particle.sprite.frameCount - 1;
            }

            // a particle touching ground or water leaves a short-lived copy behind and starts over
            if(particle.kind == 0 && (GameState.map.isSolid(particle.x, particle.y) || GameState.map.isWater(particle.x, particle.y))) {
               Particle landed = new Particle();
               landed.sprite = particle.sprite;
               landed.depth = particle.depth;
               landed.x = particle.x;
               landed.y = particle.y;
               landed.rising = false;
               // On water the copy gets state 6 and rising set, so it is counted down through
               // updateRising; on solid ground it stays still.
               if(GameState.map.isWater(particle.x, particle.y)) {
                  landed.x = particle.x;
                  landed.y = particle.y;
                  landed.state = 6;
                  landed.rising = true;
               }

               landed.frameOffset = this.currentFrame;
               landed.speedX = particle.speedX;
               landed.speedY = particle.speedY;
               landed.lifetime = MathUtil.randomRange(60, 100);
               this.spawned.add(landed);
               this.respawn(particle);
            }
         }

         // Each copy ages by one. A rising copy with state above 0 runs updateRising and lowers
         // state by speedY; otherwise mode is 1 on every 15th frame and 0 on others.
         for(i = 0; i < this.spawned.size(); ++i) {
            Particle landed = (Particle)this.spawned.get(i);
            ++landed.age;
            if(landed.rising) {
               if(landed.state > 0) {
                  landed.updateRising();
                  landed.state -= landed.speedY;
               } else if(GameState.frameCounter % 15 == 0) {
                  landed.mode = 1;
               } else {
                  landed.mode = 0;
               }
            }

            // When a copy reaches its lifetime it is first marked expired and removed on the next
            // tick. Decrementing i keeps the element that shifts into the freed slot from being
            // skipped.
            if(landed.age >= landed.lifetime) {
               if(landed.expired) {
                  this.spawned.remove(landed);
                  --i;
               } else {
                  landed.expired = true;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * When MathUtil.random(3) is not 0 the particle goes to the right edge at a random height;
    * otherwise it goes to a random x along the top edge.
    */
   private Particle respawn(Particle particle) {
      if(MathUtil.random(3) != 0) {
         particle.x = Camera.view.x + Screen.width + MathUtil.random(0);
         particle.y = Camera.view.y + MathUtil.random(Screen.height);
      } else {
         particle.x = Camera.view.x + MathUtil.random(Screen.width);
         particle.y = Camera.view.y - MathUtil.random(0);
      }

      this.randomizeKind(particle);
      return particle;
   }

   /**
    * Sets a random kind, chooses state 1 only when MathUtil.random(15) returns 1, and sets a
    * random offset within that row; any exception leaves the particle partly updated.
    */
   private Particle randomizeKind(Particle particle) {
      try {
         particle.kind = MathUtil.random(2);
         particle.state = MathUtil.random(15) == 1?1:0;
         particle.frameCount = animFrames[particle.state].length;
         particle.frameOffset = MathUtil.random(particle.frameCount);
      } catch (Exception e) {
      }

      return particle;
   }

   /**
    * Builds the frame tables that the static initialiser needs, after it registers the class;
    * clears drops them.
    */
   public static void cinitclone() {
      byte[] swayFrames = new byte[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1};
      animFrames = new byte[][]{swayFrames, {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7}};
   }

   public static void clears() {
      animFrames = null;
   }

   static {
      Static.regClass(47);
      cinitclone();
   }
}
