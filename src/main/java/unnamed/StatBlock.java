/*
 * A plain record of an object's type, identity, size, level and position. The constructors fill in
 * defaults, and setPosition or setGrid later place it, each also replacing type.
 */
package unnamed;

public final class StatBlock {

	public int type;
	public int capacity;
	public int posX;
	public int posY;
	public int tileWidth;
	public int tileHeight;
	public int scale;
	public int gridX;
	public int gridY;
	public String name;
	public String label;
	public short id;
	public short kind;
	public short flags;
	public short level;
	public long createdAt;
	public ObjectList items;

	public StatBlock(int type, short id, String name, String label, int capacity, short kind) {
		this.scale = 1;
		this.level = 1;
		this.items = new ObjectList((byte) 0);
		this.type = type;
		this.id = id;
		this.name = name;
		this.label = label;
		this.kind = kind;
		this.createdAt = GameScreen.lastFrameMillis;
		this.capacity = capacity;
		// A capacity of zero or less is raised to 1.
		if (this.capacity <= 0)
		{
			this.capacity = 1;
		}
		this.posX = 0;
		this.posY = 0;
		// Type 2 gets a 6 by 4 tile footprint, every other type 4 by 6.
		if (this.type == 2)
		{
			this.tileWidth = 6;
			this.tileHeight = 4;
			}
		else
		{
			
			this.tileWidth = 4;
			this.tileHeight = 6;
		}
		
	}
	
	public StatBlock(int type, short id, short itemId, short level) {
		this.scale = 1;
		this.level = 1;
		this.items = new ObjectList((byte) 0);
		this.type = type;
		this.id = id;
		this.kind = itemId;
		this.level = level;
		// A level of zero or below becomes 1; this constructor leaves name, label and capacity at
		// their defaults.
		if(this.level <= 0)
			this.level = 1;
		this.createdAt = GameScreen.lastFrameMillis;
	}

	public final void setPosition(int area, int x, int y)
	{
		this.type = area;
		this.posX = x;
		this.posY = y;
	}

	public final void setGrid(int area, int gridX, int gridY)
	{
		this.type = area;
		this.gridX = gridX;
		this.gridY = gridY;
	}
}
