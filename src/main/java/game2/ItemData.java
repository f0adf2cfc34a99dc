package game2;

import game2.main.Display;

/**
 * A map item: one entry of the item table (TileMap.itemDefs: id, sprite id, size, the tile cells
 * it blocks and its layer) and the base of the items placed on the map's item layers
 * (TileMap.itemLayers), which Effects and StageScreen update and paint in depth order. posY is
 * the top of the item's base tile; its picture stands on the bottom of that tile.
 */
public class ItemData {

	public short id;
	public short spriteId;
	public short width;
	public short height;

	/** The tile offsets the item blocks, one {x, y} pair per cell. */
	public int[][] cells;

	public byte layer;

	public int posX;
	public int posY;

	/** The item's picture, set by whoever places the item; nothing is drawn while it is null. */
	public Animation sprite;

	/** The frame of sprite shown. */
	public int frame;

	/** A placeholder entry, as used where a list of items has run out. */
	public ItemData() {
	}

	public ItemData(short id, short spriteId, short width, short height, int[][] cells, byte layer) {
		this.id = id;
		this.spriteId = spriteId;
		this.width = width;
		this.height = height;
		this.cells = cells;
		this.layer = layer;
	}

	/** True while any part of the item lies in the camera's view. */
	public boolean isActive() {
		// The picture rises height pixels from the bottom of the base tile. For example, posY 100
		// and height 40 give a vertical span from 60 + tileSize down to 100 + tileSize.
		int bottom = this.posY + TileMap.tileSize;
		// All four edge tests are inclusive, so an item that only touches an edge of the view
		// still counts as active.
		return this.posX + this.width >= GameScreen2.camera.x
				&& this.posX <= GameScreen2.camera.x + Display.width
				&& bottom >= GameScreen2.camera.y
				&& bottom - this.height <= GameScreen2.camera.y + Display.height;
	}

	/** Steps the picture to its next frame. */
	public void update() {
		if (this.sprite != null && this.sprite.frameCount > 1) {
			// Frames wrap, so with 4 frames, frame 3 steps to 0. A null or single-frame sprite
			// leaves frame unchanged.
			this.frame = (this.frame + 1) % this.sprite.frameCount;
		}
	}

	/** Draws the picture with its bottom left corner at the bottom left of the base tile. */
	public void paint(Canvas2 canvas) {
		if (this.sprite != null) {
			this.sprite.draw(this.frame, this.posX, this.posY + TileMap.tileSize, 0, 36, canvas);
		}
	}
}
