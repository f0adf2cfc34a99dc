// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.util.ArrayList;
import java.util.List;

/** A map of the world: its tiles (sent whole in MAP_STATE), gates, NPCs and monsters. */
public final class GameMap {

	/** Tile codes the client reads (TileMap.readMap): 0 is open, 37 solid ground (type 2), 28 a ledge (type 1). */
	public static final byte GROUND = 37;
	public static final byte LEDGE = 28;

	public final int id;
	public final int width;
	public final int height;
	public final int tileset;
	public final byte[] tiles;
	public final List<Gate> gates = new ArrayList<>();
	public final List<Npc> npcs = new ArrayList<>();
	public final List<Monster> monsters = new ArrayList<>();

	/** Rows of ground under a map's own two, so that the camera, which stops at the map's bottom, shows the floor above the touch controls of a 240x320 screen. */
	static final int DEPTH = 5;

	/** A flat map: open air over two rows of ground (and DEPTH more below), with a ledge half way along. */
	public GameMap(int id, int width, int height, int tileset) {
		this.id = id;
		this.width = width;
		this.height = height + DEPTH;
		this.tileset = tileset;
		this.tiles = new byte[width * this.height];
		for (int x = 0; x < width; x++) {
			for (int y = height - 2; y < this.height; y++) {
				this.tiles[y * width + x] = GROUND;
			}
		}
		for (int x = width / 2 - 3; x < width / 2 + 3; x++) {
			this.tiles[(height - 6) * width + x] = LEDGE;
		}
	}

	/** The y, in pixels, of the ground's top: where standing feet are. */
	public int groundY() {
		return (this.height - DEPTH - 2) * World.TILE;
	}

	/** A gate: its label and place (pixels), and where it leads. */
	public static final class Gate {
		public final String label;
		public final int x;
		public final int y;
		public final int toMap;
		public final int toX;
		public final int toY;

		public Gate(String label, int x, int y, int toMap, int toX, int toY) {
			this.label = label;
			this.x = x;
			this.y = y;
			this.toMap = toMap;
			this.toX = toX;
			this.toY = toY;
		}
	}
}
