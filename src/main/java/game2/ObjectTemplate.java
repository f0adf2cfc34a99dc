package game2;

/**
 * The event shown on the battle HUD (BattleScreen2.activeTarget), as the server's event messages
 * set it: its type, the two sides' names, scores and colours, its time and its ranking list.
 */
public final class ObjectTemplate {
   public int type;
   public short mapId;
   public String name;
   public String description;
   public short spawnLevel;
   public short rarity;
   /**
    * The six-argument constructor never sets count, so it stays 1; scale is 1 for both.
    */
   public short count = 1;
   public int scale = 1;
   public int skillLevel;
   public int skillPower;
   public long createdTime;
   public int spawnX;
   public int range;
   public int spawnY;
   public ObjectList attachments;
   public int spriteWidth;
   public int height;

   public ObjectTemplate(int id, short kind, short level, short count) {
      // Each template gets its own empty list, never one shared with another template.
      this.attachments = new ObjectList((byte)0);
      this.type = id;
      this.mapId = kind;
      this.spawnLevel = level;
      this.count = count;
      // Count is kept at least 1.
      if(this.count <= 0) {
         this.count = 1;
      }

      // Stamped with the current frame's time, not the wall clock.
      this.createdTime = GameCanvas.frameTimeMillis;
   }

   public ObjectTemplate(int id, short kind, String name, String description, int y, short level) {
      this.attachments = new ObjectList((byte)0);
      this.type = id;
      this.mapId = kind;
      this.name = name;
      this.description = description;
      this.spawnLevel = level;
      this.createdTime = GameCanvas.frameTimeMillis;
      this.range = y;
      // range is kept at least 1, as it divides.
      if(this.range <= 0) {
         this.range = 1;
      }

      this.spawnX = 0;
      this.spawnY = 0;
      // Type 2 gets 6 and 4 here, every other type, including 1, gets 4 and 6.
      if(this.type != 1) {
         if(this.type == 2) {
            this.spriteWidth = 6;
            this.height = 4;
            return;
         }
      }

      this.spriteWidth = 4;
      this.height = 6;
   }

   /**
    * type changes here, but spriteWidth and height keep the values the constructor picked for the
    * old type.
    */
   public final void setState(int id, int x, int z) {
      this.type = id;
      this.spawnX = x;
      this.spawnY = z;
   }

   public final void setStats(int id, int skillLevel, int skillPower) {
      this.type = id;
      this.skillLevel = skillLevel;
      this.skillPower = skillPower;
   }
}
