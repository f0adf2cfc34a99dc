package game;

public final class UnitInfo {
   public int id;
   public short kind;
   public String name;
   public String description;
   public short level;
   public short rarity;
   public short count = 1;
   public int scale = 1;
   public int skillLevel;
   public int skillPower;
   public long createdAt;
   public int x;
   public int y;
   public int z;
   public ObjectList children;
   public int width;
   public int height;

   public UnitInfo(int id, short kind, short level, short count) {
      this.children = new ObjectList((byte)0);
      this.id = id;
      this.kind = kind;
      this.level = level;
      this.count = count;
      // Count is kept at least 1.
      if(this.count <= 0) {
         this.count = 1;
      }

      this.createdAt = GameState.lastFrameTime;
   }

   public UnitInfo(int id, short kind, String name, String description, int y, short level) {
      this.children = new ObjectList((byte)0);
      this.id = id;
      this.kind = kind;
      this.name = name;
      this.description = description;
      this.level = level;
      this.createdAt = GameState.lastFrameTime;
      this.y = y;
      // y is kept at least 1.
      if(this.y <= 0) {
         this.y = 1;
      }

      this.x = 0;
      this.z = 0;
      // Id 2 gets a 6 by 4 footprint. Every other id, including 1, gets 4 by 6.
      if(this.id != 1) {
         if(this.id == 2) {
            this.width = 6;
            this.height = 4;
            return;
         }
      }

      this.width = 4;
      this.height = 6;
   }

   public final void setPosition(int id, int x, int z) {
      this.id = id;
      this.x = x;
      this.z = z;
   }

   public final void setSkill(int id, int skillLevel, int skillPower) {
      this.id = id;
      this.skillLevel = skillLevel;
      this.skillPower = skillPower;
   }
}
