package game2;

import java.io.DataInputStream;

/**
 * The monster table (dataMon) and what it tells about a monster: each instance is one monster
 * template (Creature.create builds monsters from it; a boss's part sheets and frames are added to
 * it by Boss.loadBossData), and the static tests say how a monster kind moves and is drawn.
 *
 * dataMon: a short count, then per template a short id, a UTF name, a byte category (2 is a
 * boss), a byte kind, an int maximum hp, a short attack and a short image id (the /mon/ image).
 *
 * Monster kinds: 0 walks, 1 flies, 2 stands fixed, 3 guards its spot, 4 swims, 5 crawls, 6
 * floats, 7 is ridden, 8 is a large monster whose name sits above its picture.
 */
public final class Flags {

	public static final byte WALKER = 0;
	public static final byte FLYER = 1;
	public static final byte FIXED = 2;
	public static final byte GUARD = 3;
	public static final byte SWIMMER = 4;
	public static final byte CRAWLER = 5;
	public static final byte FLOATER = 6;
	public static final byte MOUNTED = 7;
	public static final byte LARGE = 8;

	/** The loaded templates, in table order. */
	public static ObjectList templates = new ObjectList();

	/** Per kind, how many frames are stacked in a monster's picture. */
	public static final byte[] tierTable = { 3, 3, 2, 3, 3, 3, 3, 3, 4 };

	public short id;
	public String name;
	public byte category;
	public byte kind;
	public int maxHp;
	public short attack;
	/** The monster picture, /mon/mon_ + imageCode + .png (ImageCache.loadImage type 1). */
	public short imageCode;

	// A boss's parts, filled by Boss.loadBossData: one sheet and piece per part, and its frames.
	public Bitmap[] bitmaps;
	public SpritePart[] parts;
	public TileData[] tiles;

	/**
	 * Reads the monster table. A null stream asks the server for it (request 4) instead. With
	 * verbose, the stored version is updated once the table is read.
	 */
	public static void load(DataInputStream in, boolean verbose) {
		// With no stream the loaded table is left as it is.
		if (in == null) {
			MessageSender.getInstance().sendCode((byte) 4);
			return;
		}
		try {
			short count = in.readShort();
			// Cleared only after the count is read; a read that fails midway leaves a partial
			// table and checklist[4] unset.
			templates.clear();
			for (int i = 0; i < count; i++) {
				Flags template = new Flags();
				template.id = in.readShort();
				template.name = in.readUTF();
				template.category = in.readByte();
				template.kind = in.readByte();
				template.maxHp = in.readInt();
				template.attack = in.readShort();
				template.imageCode = in.readShort();
				templates.add(template);
			}
			// Set only once every template has been read.
			MessageSender.getInstance().checklist[4] = true;
			if (verbose) {
				Logger.log(MessageSender.dataVersion5, "verdataMon");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The boss part whose number is id, or null. */
	public final SpritePart getPart(byte id) {
		// Only for boss templates: parts stays null until Boss.loadBossData fills it.
		for (int i = 0; i < this.parts.length; i++) {
			if (this.parts[i].id == id) {
				return this.parts[i];
			}
		}
		return null;
	}

	/**
	 * The frame rows of a monster of this kind, by animation state (0 stands, 1 moves, 2
	 * attacks, 3 is hit, 4 lies dead): each entry is the frame of the picture shown on that tick.
	 * Flyers and floaters keep flapping while they stand; fixed monsters never step.
	 */
	public static byte[][] framesFor(byte kind) {
		// kind must be 0 to 8 to index tierTable. Attacks show the last frame of the picture, e.g.
		// frame 3 for kind 8 and frame 1 for a fixed monster.
		byte attack = (byte) (tierTable[kind] - 1);
		byte[] stand;
		byte[] move;
		if (kind == FIXED) {
			stand = new byte[] { 0, 0, 0, 0 };
			move = new byte[] { 0, 0, 0, 0 };
		} else if (kind == FLYER || kind == FLOATER) {
			stand = new byte[] { 0, 0, 1, 1 };
			move = new byte[] { 0, 1 };
		} else {
			stand = new byte[] { 0, 0, 0, 0, 1, 1, 1, 1 };
			move = new byte[] { 0, 0, 1, 1 };
		}
		// The states past dead (a jump, a fall and the rest Mob can set) show the stand row.
		return new byte[][] { stand, move, { attack, attack, attack, attack }, { 1, 1, 1 }, { 1 }, stand, stand, stand, stand, stand, stand, stand, stand, stand };
	}

	/**
	 * A boss's frame rows until Boss.setupFrames gives its own: all fourteen states show frames 0
	 * and 1 of its part frames, each held longer the larger its size class.
	 */
	public static byte[][] frameIndex(byte sizeClass) {
		// Size class 0 or below holds 2 ticks, otherwise 2 + sizeClass, e.g. class 2 gives
		// {0,0,0,0,1,1,1,1}.
		int hold = sizeClass < 1 ? 2 : 2 + sizeClass;
		byte[] row = new byte[2 * hold];
		for (int i = hold; i < row.length; i++) {
			row[i] = 1;
		}
		byte[][] rows = new byte[14][];
		for (int i = 0; i < rows.length; i++) {
			// All 14 states share the one array, so a change to one row changes them all.
			rows[i] = row;
		}
		return rows;
	}

	public static boolean isFlyer(byte kind) {
		return kind == FLYER;
	}

	public static boolean isFixed(byte kind) {
		return kind == FIXED;
	}

	public static boolean isChasing(byte kind) {
		return kind == GUARD;
	}

	public static boolean isSwimmer(byte kind) {
		return kind == SWIMMER;
	}

	public static boolean isCrawler(byte kind) {
		return kind == CRAWLER;
	}

	public static boolean isFloater(byte kind) {
		return kind == FLOATER;
	}

	public static boolean isMounted(byte kind) {
		return kind == MOUNTED;
	}

	public static boolean hasLabel(byte kind) {
		return kind == LARGE;
	}

	/** Whether a mob's held flag is set (it is lifted off the ground and falls with the effect). */
	public static boolean isSet(int flag) {
		// Any nonzero value counts as set.
		return flag != 0;
	}
}
