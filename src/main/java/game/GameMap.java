/*
 * Loads and draws one tile map. A binary header and tile grid are read, and each tile byte is
 * sorted into a collision flag that tileAt and the is* queries read. Map objects are read from
 * item-map streams and placed into the six static layers. They are looked up in a static item
 * table that loadItemTable fills, so that table must be loaded before loadItemMap or loadMap is
 * called. Each placed object also stamps its blocked cells into tileFlags. Per frame, update
 * advances the shared animation and scroll state, and the draw methods paint the scrolling
 * background, the tiles, the portal bubbles and the signboards. initStatics must run, and one
 * GameMap must be constructed, before any layer is used; clears drops all static state again.
 */
package game;

import game.main.GameMidlet;
import game.main.Viewport;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A map instance holds the grid and its images, while the object layers, item table and several
 * sprites are static and shared by every instance.
 */
public final class GameMap {

    /**
     * Id compared against the walkable, blocking, hazard and special id sets and the party
     * invite's map id; loadMap also uses it to name the item-map resource.
     */
    public int tileId;
    public int selectedIndex;
    /**
     * Read as a signed byte from the header, so a side longer than 127 tiles cannot be described.
     */
    public int widthTiles;
    private int heightTiles;
    /**
     * Largest camera offset on x, equal to the map width in pixels minus the viewport width;
     * tileAt adds Viewport.width back to get the right edge.
     */
    public int screenX;
    private int screenY;
    /**
     * Cell count of tileData and tileFlags, equal to widthTiles times heightTiles.
     */
    private int tileCount;
    /**
     * Tiles that fit across the viewport plus one partial tile; drawTiles widens this range
     * further by a margin.
     */
    private int visibleCols;
    private int visibleRows;
    public int pixelWidth;
    public int pixelHeight;
    /**
     * Selects the tile, water, song and animation sheets. It starts at -1, so the first header
     * load always fetches images.
     */
    public int mapType;
    public int mapVariant;
    public String text;
    public static String[] strings;
    /**
     * Static tile sheet, eight tiles per row; a tile byte n is drawn from sheet entry n - 1.
     */
    private GameImage tileImage;
    /**
     * Water sheet holding two stacked frames for each water tile, loaded through loadWaterImage.
     */
    private GameImage bonusImage;
    /**
     * Raw tile byte per cell in row-major order, kept sign-extended; 0 and negative values are
     * never drawn.
     */
    private int[] tileData;
    /**
     * Collision flag per cell: 1 to 4 by tier, 5 for the water range, 0 otherwise. Cells under map
     * objects are overwritten with 2.
     */
    private int[] tileFlags;
    public static int tileSize;
    public static ObjectList items;
    /**
     * Lower bounds of the four tiers, tested from the highest down in loadMapHeader, so each cell
     * gets the highest tier whose bound it reaches.
     */
    private int tierStart;
    private int tierTwo;
    private int tierThree;
    private int tierFour;
    /**
     * Inclusive range of tile bytes flagged 5, checked only for bytes below tierStart.
     */
    private int waterMin;
    private int waterMax;
    /**
     * Tile sheet indices that are drawn from a separate animated strip; an entry of -1 matches no
     * drawn tile.
     */
    private int[] animIds;
    /**
     * Animation mode per entry of animIds: 0 alternates frames, 1 holds frame 1 while toggled on,
     * and 2 does the same and also spawns particles.
     */
    private int[] animFrames;
    /**
     * Lazily loaded strip images, one slot per entry of animIds, recreated empty on every header
     * load.
     */
    private GameImage[] animTiles;
    private static short[] walkableTiles;
    public static short[] blockingTiles;
    public static short[] hazardTiles;
    /**
     * Time on GameScreen.lastFrameTime's clock when toggleState flips next; static, so every map
     * shares one toggle.
     */
    private static long lastToggleTime;
    private static boolean toggleState;
    public byte kind;
    private static AnimatedSprite animSprite;
    public static byte[] rawMapData;
    /**
     * True until a header has been parsed to the end; a failed parse leaves it unchanged.
     */
    public boolean fresh;
    /**
     * Shift equal to multiplying by tileSize only while tileSize is 16, which initStatics sets.
     */
    private int tileShift;
    public static AnimatedSprite portalSprite;
    public static AnimatedSprite focusSprite;
    /**
     * Frame counter for the portal bubble sprite, wrapping from 101 back to 0 in update.
     */
    private int animFrame;
    private static ObjectList itemTable;
    /**
     * Six object lists indexed by item layer; only the constructor fills the slots with lists.
     */
    public static ObjectList[] layers;
    public static byte[] mapBytes;
    /**
     * Signboards built by buildPortals, one for each bubble of type 1.
     */
    public ObjectList portals;
    private GameImage bgTileA;
    private GameImage bgTileB;
    /**
     * Number in the background image names, reset to 18 by setCameraY.
     */
    private int bgIndex;
    private int cameraY;
    /**
     * Eased background scroll shift that chases scrollTarget in update.
     */
    private int scrollOffset;
    private int scrollTarget;
    /**
     * Pixel range of a full scroll: 64 by default, set to 200 by setCameraY when the invite is in
     * state 2.
     */
    private static int scrollSpeed;

    static {
        // Registers the class, then sets the static defaults, so tileSize and the layer array
        // exist before the first constructor runs.
        Static.regClass(74);
        initStatics();
    }

    /**
     * Every construction replaces all six static layer lists, so objects loaded through an earlier
     * instance are dropped.
     */
    public GameMap() {
        this.selectedIndex = -1;
        this.tileId = -1;
        this.kind = 0;
        this.fresh = true;
        this.tileShift = 4;
        this.mapType = -1;
        this.text = "";
        this.portals = new ObjectList((byte) 0);
        this.bgIndex = 18;
        // Example: a viewport 240 wide with 16-pixel tiles gives 240 / 16 + 1 = 16 columns.
        this.visibleCols = (Viewport.width / tileSize) + 1;
        this.visibleRows = (Viewport.height / tileSize) + 1;

        for(int i = 0; i < layers.length; ++i) {
            layers[i] = new ObjectList((byte) 0);
        }

    }

    /**
     * Maps tile indices 0 to 17 to a type number and returns 0 for any other index. The checks are
     * independent, but at most one can match. Example: 3 and 12 both give 10, and 14 and 15 both
     * give 7.
     */
    public static int tileTypeOf(int tileIndex) {
        int type = 0;
        if (tileIndex == 0) {
            type = 0;
        }

        if (tileIndex == 1) {
            type = 1;
        }

        if (tileIndex == 2) {
            type = 2;
        }

        if (tileIndex == 3) {
            type = 10;
        }

        if (tileIndex == 4) {
            type = 8;
        }

        if (tileIndex == 5) {
            type = 5;
        }

        if (tileIndex == 6) {
            type = 9;
        }

        if (tileIndex == 7) {
            type = 11;
        }

        if (tileIndex == 8) {
            type = 1;
        }

        if (tileIndex == 9) {
            type = 3;
        }

        if (tileIndex == 10) {
            type = 4;
        }

        if (tileIndex == 11) {
            type = 6;
        }

        if (tileIndex == 12) {
            type = 10;
        }

        if (tileIndex == 13) {
            type = 1;
        }

        if (tileIndex == 14) {
            type = 7;
        }

        if (tileIndex == 15) {
            type = 7;
        }

        if (tileIndex == 16) {
            type = 4;
        }

        if (tileIndex == 17) {
            type = 4;
        }

        return type;
    }

    /**
     * Linear scan of the static set; a false result means no entry equals tileId.
     */
    public final boolean inWalkableSet() {
        for (int i = 0; i < walkableTiles.length; i++) {
            if (tileId == walkableTiles[i]) {
                return true;
            }
        }
        return false;
    }

    public final boolean inBlockingSet() {
        for (int i = 0; i < blockingTiles.length; i++) {
            if (tileId == blockingTiles[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only while a party invite exists and targets the map whose id is tileId.
     */
    public final boolean isSelectedPortal() {
        if (GameScreen3.partyInvite != null && tileId == GameScreen3.partyInvite.mapId) {
            return true;
        }
        return false;
    }

    public final boolean isSpecialTile() {
        if (tileId == 27 || tileId == 28) {
            return true;
        }
        return false;
    }

    public final boolean inHazardSet() {
        for (int i = 0; i < hazardTiles.length; i++) {
            if (tileId == hazardTiles[i]) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPortalTile() {
        if (tileId == 26) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first position of tile in animIds, or -1 when absent; drawTiles calls it only
     * with tile at least 0.
     */
    private int animIndexOf(int tile) {
        for (int i = 0; i < animIds.length; i++) {
            if (tile == animIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A negative index returns null without loading. Otherwise the image is named "tile" plus the
     * index, so index 3 loads "tile3" from "/tile/".
     */
    private static GameImage loadTileImage(int index) {
        if (index < 0) {
            return null;
        } else {
            return ResourceLoader.loadNamedImage((byte) 14, "/tile/", new StringBuffer().append("tile").append(index).toString(), ResourceLoader.defaultSource).image;
        }
    }

    /**
     * Same lookup as loadTileImage with the prefix "water_", so index 3 loads "water_3".
     */
    public static GameImage loadWaterImage(int index) {
        if (index < 0) {
            return null;
        } else {
            return ResourceLoader.loadNamedImage((byte) 14, "/tile/", new StringBuffer().append("water_").append(index).toString(), ResourceLoader.defaultSource).image;
        }
    }

    /**
     * Same lookup with the prefix "song"; the result feeds the 24-by-24 frame sprite used on
     * signboards.
     */
    public static GameImage loadSongImage(int index) {
        if (index < 0) {
            return null;
        } else {
            return ResourceLoader.loadNamedImage((byte) 14, "/tile/", new StringBuffer().append("song").append(index).toString(), ResourceLoader.defaultSource).image;
        }
    }

    /**
     * Reads three signed bytes (width, height and sheet type), then one byte per cell. A
     * typeOverride other than -1 replaces the stored type. Any exception is printed and swallowed,
     * which leaves fields assigned before the failure in place.
     */
    private void loadMapHeader(DataInputStream in, int typeOverride, byte newKind) {
        try {

            this.widthTiles = in.readByte();
            this.heightTiles = in.readByte();
            int type = in.readByte();
            if (typeOverride != -1) {
                type = typeOverride;
            }

            // Images are reloaded when the map type changes or the tile image is missing
            if (this.mapType != type || this.tileImage == null || this.tileImage.image == null) {
                this.mapType = type;
                this.tileImage = null;
                this.tileImage = loadTileImage(this.mapType);
                this.bonusImage = null;
                this.bonusImage = loadWaterImage(this.mapType);
            }

            // Only kind 1 gets a song sprite; every other kind clears the static one.
            this.kind = newKind;
            if (this.kind == 1) {
                animSprite = new AnimatedSprite(loadSongImage(this.mapType), 24, 24);
            } else {
                animSprite = null;
            }

            // The camera's limits become the map size minus the viewport. It starts centred on the
            // hero if one exists; otherwise it starts centred on the map origin.
            this.pixelWidth = this.widthTiles * tileSize;
            this.pixelHeight = this.heightTiles * tileSize;
            this.screenX = this.pixelWidth - Viewport.width;
            this.screenY = this.pixelHeight - Viewport.height;
            if (World.hero != null) {
                Camera.instance.configure(this.screenX, this.screenY, World.hero.posX - Viewport.centerX, World.hero.posY - Viewport.centerY);
            } else {
                Camera.instance.configure(this.screenX, this.screenY, -Viewport.centerX, -Viewport.centerY);
            }

            // Both grids are allocated fresh, so flags stamped by earlier object loads are gone;
            // objects must be loaded after this.
            this.tileData = new int[this.widthTiles * this.heightTiles];
            this.tileFlags = new int[this.widthTiles * this.heightTiles];
            this.tileCount = this.widthTiles * this.heightTiles;
            this.waterMin = 7;
            this.waterMax = 10;
            this.tierStart = 28;
            this.tierTwo = 37;
            this.tierThree = 43;
            this.tierFour = 45;
            // Switches on the field mapType, which already holds the override. Types without a
            // case get {-1}, so none of their tiles animate.
            switch (mapType) {
                case 0:
                    this.animIds = new int[]{15, 16};
                    this.animFrames = new int[2];
                    break;
                case 1:
                    this.animIds = new int[]{17};
                    this.animFrames = new int[1];
                    break;
                case 2:
                    this.animIds = new int[]{18, 23};
                    this.animFrames = new int[]{2, 0};
                    break;
                case 3:
                    this.animIds = new int[]{17};
                    this.animFrames = new int[1];
                    break;
                case 4:
                case 5:
                case 9:
                case 10:
                default:
                    this.animIds = new int[]{-1};
                    this.animFrames = new int[1];
                    break;
                case 6:
                    this.animIds = new int[]{16, 17, 18, 19, 21};
                    this.animFrames = new int[]{1, 1, 1, 1, 0};
                    break;
                case 7:
                    this.animIds = new int[]{23};
                    this.animFrames = new int[1];
                    break;
                case 8:
                    this.animIds = new int[]{15};
                    this.animFrames = new int[1];
                    break;
                case 11:
                    this.animIds = new int[]{24, 25};
                    this.animFrames = new int[2];
            }

            // A new empty array makes drawTiles load the animation strips for this type on demand.
            this.animTiles = new GameImage[this.animIds.length];

            for (int i = 0; i < this.widthTiles * this.heightTiles; ++i) {
                // The byte is kept signed, so stream bytes from 128 to 255 become negative, get
                // flag 0 and are never drawn.
                byte value = (byte) in.read();
                this.tileData[i] = (byte) value;
                // Example: byte 44 is below 45 but at least 43, so it gets flag 3. Byte 30 gets
                // flag 1. Byte 8 is below 28 and inside 7 to 10, so it gets flag 5.
                if (value >= this.tierFour) {
                    this.tileFlags[i] = 4;
                } else if (value >= this.tierThree) {
                    this.tileFlags[i] = 3;
                } else if (value >= this.tierTwo) {
                    this.tileFlags[i] = 2;
                } else if (value >= this.tierStart) {
                    this.tileFlags[i] = 1;
                } else if (value >= this.waterMin && value <= this.waterMax) {
                    this.tileFlags[i] = 5;
                } else {
                    this.tileFlags[i] = 0;
                }
            }

            this.fresh = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An index past the end gives ""; a negative index is not guarded, so callers must pass 0 or
     * more.
     */
    public static String stringAt(int index) {
        if (index < strings.length) {
            return strings[index];
        } else {
            return "";
        }
    }

    /**
     * Fixed lookup in which only 0, 1, 3, 4, 7, 8, 10, 17 and 19 have a category and everything
     * else gives -1. Example: 17 gives 11 and 19 gives 3.
     */
    public static byte lookupCategory(int value) {
        if (value == 0) {
            return 11;
        } else if (value == 1) {
            return 4;
        } else if (value == 3) {
            return 8;
        } else if (value == 4) {
            return 6;
        } else if (value == 7) {
            return 3;
        } else if (value == 8) {
            return 5;
        } else if (value == 10) {
            return 2;
        } else if (value == 17) {
            return 11;
        } else {
            return (byte) (value == 19 ? 3 : -1);
        }
    }

    /**
     * Non-null data is also kept in rawMapData. Null data makes the ByteArrayInputStream
     * constructor throw, which is caught, so the map stays as it was.
     */
    public final void loadFromBytes(byte[] data, byte kind) {
        if (data != null) {
            rawMapData = data;
        }

        try {
            ByteArrayInputStream bytes;
            DataInputStream in;
            bytes = new ByteArrayInputStream(data);
            in = new DataInputStream(bytes);
            // No type override is passed, so the sheet type comes from the data itself.
            this.loadMapHeader(in, -1, kind);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void loadItemMap(int mapId, int typeOverride, byte kind) {
        // The header is loaded first, because loadMapHeader rebuilds tileFlags. The blocking marks
        // below then go into this map's new tileFlags.
        String path = new StringBuffer().append("/map/map").append(mapId).toString();

        try {
            DataInputStream mapStream = GameMidlet.openResource(path);
            this.loadMapHeader(mapStream, typeOverride, kind);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int i;
        // Clearing happens even if the header failed, so a bad map leaves no stale objects.
        for (i = 0; i < layers.length; ++i) {
            layers[i].clear();
        }

        try {
            DataInputStream in;

            in = GameMidlet.openResource("/map/itemmap/item_map_" + mapId);
            // Item-map format: a short count, then per object its item id, tile x and tile y as
            // shorts.
            int count = in.readShort();

            int value;
            for (i = 0; i < count; ++i) {
                ItemData item = null;
                value = in.readShort();
                item = findItemById(value);
                // Unknown ids still have their two coordinates read, which keeps the stream
                // aligned for the next entry.
                if (item == null) {
                    in.readShort();
                    in.readShort();
                } else {
                    MapObject object = new MapObject(item.id, item.imageId, item.width, item.height, item.blockedCells, item.layer);
                    short tileX = in.readShort();
                    short tileY = in.readShort();
                    // In lite mode only layers 2 and 3 are placed and stamped; objects on other
                    // layers are read but dropped.
                    if (!GameMidlet.liteMode || item.layer == 2 || item.layer == 3) {
                        this.markBlocked(tileX, tileY, item.blockedCells);
                        // Example: tile (3, 7) becomes pixel (48, 112) with 16-pixel tiles.
                        object.setPosition(tileX * tileSize, tileY * tileSize);
                        // A layer number of 6 or more is not stored, but its cells were already
                        // stamped as blocked.
                        if (item.layer < layers.length) {
                            layers[item.layer].add(object);
                        }
                    }
                }
            }

            // A trailing section of string pairs, each string a byte length followed by one byte
            // per character. It is not read at all in lite mode.
            if (!GameMidlet.liteMode && (value = in.readShort()) > 0 && !GameMidlet.liteMode) {
                for (i = 0; i < value; ++i) {
                    byte firstLength = in.readByte();
                    String first = "";

                    int n;
                    for (n = 0; n < firstLength; ++n) {
                        first = new StringBuffer().append(first).append((char) in.readByte()).toString();
                    }

                    n = in.readByte();
                    String second = "";

                    for (int k = 0; k < n; ++k) {
                        second = new StringBuffer().append(second).append((char) in.readByte()).toString();
                    }

                    layers[3].add((Object) null);
                }
            }

            // Sorting runs once after all adds, so each layer is ordered as a whole.
            for (i = 0; i < layers.length; ++i) {
                MathUtil.sort(layers[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads only the grid from "/map/map_0" with kind 0; no objects are read and the layers are
     * not touched.
     */
    public final void loadDefaultMap() {
        String path = "/map/map_0";

        try {
            DataInputStream in = GameMidlet.openResource(path);
            this.loadMapHeader(in, -1, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws only the cells near the camera. Each cell becomes a sheet tile, a water frame or an
     * animated strip frame. Images missing at draw time are requested again, so a cell may stay
     * blank or static for a frame. Any exception ends the rest of this frame's tiles and also
     * skips the signboard back layer.
     */
    public final void drawTiles(Graphics2 g) {
        try {
            int startCol;
            int startRow;
            int endCol;
            int endRow;
            boolean animated;
            // Example: camera x 100 gives 100 / 16 - 1 = 5. With 16 visible columns, endCol is 5 +
            // 16 + 2 = 23, then clamped to the map width.
            startCol = Camera.instance.x / tileSize - 1;
            startRow = Camera.instance.y / tileSize - 1;
            if (startCol < 0) {
                startCol = 0;
            }

            if (startRow < 0) {
                startRow = 0;
            }

            endCol = startCol + this.visibleCols + 2;
            endRow = startRow + this.visibleRows + 2;
            if (endCol > this.widthTiles) {
                endCol = this.widthTiles;
            }

            if (endRow > this.heightTiles) {
                endRow = this.heightTiles;
            }

            for (int col = startCol; col < endCol; ++col) {
                for (int row = startRow; row < endRow && this.tileData != null; ++row) {
                    // Byte n draws sheet entry n - 1, so byte 0 is empty.
                    int tile = this.tileData[row * this.widthTiles + col] - 1;
                    if (tile >= 0) {
                        // Example: byte 20 gives entry 19 at sheet column 3, row 2, which is
                        // source pixel (48, 32).
                        int srcCol = tile % 8;
                        int srcRow = tile / 8;
                        int srcX = srcCol << this.tileShift;
                        int srcY = srcRow << this.tileShift;
                        if (World.isOnScreen((col << this.tileShift) + tileSize, (row << this.tileShift) + tileSize, tileSize, tileSize)) {
                            int index = 0;

                            // Linear search deciding whether this sheet entry has an animation
                            // strip.
                            while (true) {
                                if (index >= this.animIds.length) {
                                    animated = false;
                                    break;
                                }

                                if (tile == this.animIds[index]) {
                                    animated = true;
                                    break;
                                }

                                ++index;
                            }

                            if (animated) {
                                if (this.animIndexOf(tile) >= 0) {
                                    // The strip stores frames stacked vertically, one tile tall
                                    // each.
                                    if (this.animTiles[animIndexOf(tile)] != null && this.animTiles[animIndexOf(tile)].image != null) {
                                        GameImage sprite = this.animTiles[animIndexOf(tile)];
                                        int drawX = col << this.tileShift;
                                        int drawY = row << this.tileShift;
                                        int frameOffset = this.animFrames[animIndexOf(tile)];
                                        try {
                                            if (sprite != null && sprite.image != null) {
                                                int frameIndex = 0;
                                                // Frame 0 is shown while toggleState is off. While
                                                // on, modes 1 and 2 hold frame 1 and other modes
                                                // alternate every 4 frames.
                                                if (toggleState) {
                                                    switch (frameOffset) {
                                                        case 1:
                                                        case 2:
                                                            frameIndex = 1;
                                                            // Mode 2 spawns particle 157 on every hundredth
                                                            // frame, at a random x inside the middle half of the
                                                            // tile and near its vertical middle.
                                                            if (frameOffset == 2 && GameScreen.frameCounter % 100 == 0) {
                                                                World.addParticle(157, drawX + MathUtil.randomRange(sprite.getWidth() / 4, sprite.getWidth() - sprite.getWidth() / 4), drawY + sprite.getHeight() / 2 - MathUtil.random(5), 1, 0);
                                                            }
                                                            break;
                                                        default:
                                                            frameIndex = GameScreen.frameCounter / 4 % 2;
                                                    }
                                                }

                                                g.drawRegion(sprite, 0, frameIndex * tileSize, tileSize, tileSize, 0, drawX, drawY, 0);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        continue;
                                    }

                                    // First sight of an animated tile loads "animate_", the map
                                    // type, "_" and the id; for example type 2 and id 18 give
                                    // "animate_2_18". The static sheet tile is drawn meanwhile.
                                    if (this.animIds[this.animIndexOf(tile)] != -1) {
                                        GameImage[] targets = this.animTiles;
                                        int slot = this.animIndexOf(tile);
                                        String name = new StringBuffer().append("animate_").append(this.mapType).append("_").append(this.animIds[this.animIndexOf(tile)]).toString();
                                        GameImage loaded;
                                        // In lite mode the slot stays null, so the load is
                                        // attempted again each frame and the static tile keeps
                                        // being drawn.
                                        if (GameMidlet.liteMode) {
                                            loaded = null;
                                        } else {
                                            loaded = ResourceLoader.loadNamedImage((byte) 14, "/tile/", name, ResourceLoader.defaultSource).image;
                                        }
                                        targets[slot] = loaded;

                                        if (this.tileImage != null && this.tileImage.image != null) {
                                            g.drawRegion(this.tileImage, srcX, srcY, tileSize, tileSize, 0, col << this.tileShift, row << this.tileShift, 0);
                                            continue;
                                        }

                                        this.tileImage = loadTileImage(this.mapType);
                                    }
                                }
                            } else {
                                // Covers sheet entries 42 and 43 (bytes 43 and 44), the tiles
                                // flagged 3. Each owns two stacked frames in the water sheet:
                                // entry 42 uses rows 0 and 1, entry 43 rows 2 and 3.
                                if (tile >= this.tierThree - 1 && tile < this.tierFour - 1) {
                                    if (this.bonusImage != null && this.bonusImage.image != null) {
                                        // Even and odd columns show opposite frames, swapping
                                        // every 7 frames. Example: frameCounter 3 and column 4
                                        // pick row 1 of entry 42, y 16. When frameCounter % 14 is
                                        // exactly 7, every column shows the first row.
                                        if (GameScreen.frameCounter % 14 < 7 && col % 2 == 0 || GameScreen.frameCounter % 14 > 7 && col % 2 != 0) {
                                            g.drawRegion(this.bonusImage, 0, ((tile - (this.tierThree - 1) << 1) + 1 << this.tileShift), tileSize, tileSize, 0, col << this.tileShift, row << this.tileShift, 0);
                                            continue;
                                        }

                                        g.drawRegion(this.bonusImage, 0, tile - (this.tierThree - 1) << 1 << this.tileShift, tileSize, tileSize, 0, col << this.tileShift, row << this.tileShift, 0);
                                        continue;
                                    }

                                    // Without the water sheet a reload is requested and the plain
                                    // sheet tile is drawn instead.
                                    this.bonusImage = loadWaterImage(this.mapType);
                                    if (this.tileImage != null && this.tileImage.image != null) {
                                        g.drawRegion(this.tileImage, srcX, srcY, tileSize, tileSize, 0, col << this.tileShift, row << this.tileShift, 0);
                                        continue;
                                    }

                                    this.tileImage = loadTileImage(this.mapType);
                                    continue;
                                }

                                if (tile >= 0) {
                                    if (this.tileImage != null && this.tileImage.image != null) {
                                        g.drawRegion(this.tileImage, srcX, srcY, tileSize, tileSize, 0, col << this.tileShift, row << this.tileShift, 0);
                                        continue;
                                    }

                                    this.tileImage = loadTileImage(this.mapType);
                                }
                            }
                        }
                    }
                }
            }

            // Pass 0 draws the back of the signboards over the tiles; pass 1 is left to another
            // caller.
            this.drawPortalLayer(g, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only while the map screen is current. It draws each static item as a bubble sprite with
     * a label. Sprites load lazily, and nothing is drawn in the frame in which the portal sprite
     * is first requested.
     */
    public final void drawPortals(Graphics2 g) {
        if (GameScreen.screen == GameScreen.mapScreen) {
            for (int i = 0; i < items.size(); ++i) {
                Bubble bubble = (Bubble) items.get(i);
                AnimatedSprite sprite = null;
                if (portalSprite != null && portalSprite.image != null) {
                    sprite = portalSprite;
                } else {
                    portalSprite = Assets.loadSprite("/misc/", "m_portal", 4);
                }

                if (sprite != null && sprite.image != null) {
                    // animFrame steps 0 to 100, so dividing by 4 advances the sprite every four
                    // updates.
                    int frame = animFrame / 4 % sprite.frameCount;
                    // Type 1 bubbles use the focus sprite at frame 1 and face inward. The left
                    // half of the map gets flip 2. Their offset cycles 0 to 3, one step every four
                    // ticks, which gives a small horizontal wiggle.
                    if (bubble.type == 1) {
                        if (focusSprite != null && focusSprite.image != null) {
                            sprite = focusSprite;
                        } else {
                            focusSprite = Assets.loadSprite("/interface/btn_icon/", "btn_focus_1", 5);
                        }

                        frame = 1;
                        bubble.flip = 0;
                        if (bubble.x < this.pixelWidth / 2) {
                            bubble.flip = 2;
                        }

                        bubble.tick++;
                        if (bubble.tick % 4 == 0) {
                            ++bubble.offset;
                        }

                        if (bubble.offset > 3) {
                            bubble.offset = 0;
                        }
                    }

                    sprite.drawFrame(frame, bubble.x + bubble.offset, bubble.y + sprite.frameHeight / 2, bubble.flip, 3, g);
                    // The label is centred above the sprite (align 2). It is pinned 10 pixels
                    // inside the left edge with align 0, or inside the right edge with align 1,
                    // when half its width would cross that edge.
                    int labelX = bubble.x;
                    int labelY = bubble.y - sprite.frameHeight + GameScreen.fontHeight - 10;
                    byte align = 2;
                    int labelWidth = Font.main.stringWidth(bubble.label);
                    if (labelX - labelWidth / 2 < 10) {
                        labelX = 10;
                        align = 0;
                    } else if (labelX + labelWidth / 2 > GameScreen.currentMap.pixelWidth) {
                        labelX = GameScreen.currentMap.pixelWidth - 10;
                        align = 1;
                    }

                    // A label that would start above the sprite's height from the top is moved
                    // below the bubble instead.
                    if (labelY < sprite.frameHeight) {
                        labelY = bubble.y + sprite.frameHeight - 10;
                    }

                    if (!GameScreen3.cheatMode) {
                        // Adds a 0 to 3 pixel bob that changes every two frames.
                        Font.main.drawString(g, bubble.label, labelX, labelY + GameScreen.frameCounter / 2 % 4, align, Font.defaultStyle);
                    }
                }
            }
        }

    }

    /**
     * Advances the shared frame counters, flips toggleState on a random timer, and eases the
     * background scroll. It should run once per frame before drawing.
     */
    public final void update() {
        ++this.animFrame;
        if (this.animFrame > 100) {
            this.animFrame = 0;
        }

        // Time left until lastToggleTime is found by subtraction. The on state lasts 2000 to 3000
        // units of GameScreen.lastFrameTime and the off state 1000 to 3000.
        if (toggleState) {
            if (GameScreen.lastFrameTime - lastToggleTime > 0L) {
                lastToggleTime = GameScreen.lastFrameTime + (long) MathUtil.randomRange(2000, 3000);
                toggleState = false;
            }
        } else if (GameScreen.lastFrameTime - lastToggleTime > 0L) {
            lastToggleTime = GameScreen.lastFrameTime + (long) MathUtil.randomRange(1000, 3000);
            toggleState = true;
        }

        // Every other frame the gap to the target is halved. Example: target 64 from 0 goes 32,
        // 48, 56, 60, 62, and once the gap is 2 or less it snaps to 64.
        if (GameScreen.frameCounter % 2 == 0) {
            this.scrollOffset = (this.scrollTarget + this.scrollOffset) / 2;
        }

        if (MathUtil.abs(this.scrollOffset - this.scrollTarget) <= 2) {
            this.scrollOffset = this.scrollTarget;
        }

    }

    // Tile flag at a pixel position; positions outside the map count as 2
    public final int tileAt(int x, int y) {
        // Index is computed before any bounds check, but is used only after them. Example: with 20
        // tiles across, pixel (40, 70) is row 4, column 2, so index 82.
        int index = y / tileSize * this.widthTiles + x / tileSize;
        // Anything above the map counts as flag 0, unlike the other edges.
        if (y < 0) {
            return 0;
        } else if (index <= this.tileCount && x >= 0 && x < this.screenX + Viewport.width && y < this.screenY + Viewport.height) {
            // Returns 0 when no grid has been loaded yet.
            return this.tileFlags != null ? this.tileFlags[index] : 0;
        } else {
            return 2;
        }
    }

    /**
     * Each cell is an (x, y) offset from the anchor tile. Example: anchor (10, 5) with cell (1,
     * -1) marks tile (11, 4). Cells outside the map are skipped, and exceptions such as a missing
     * grid are printed.
     */
    private void markBlocked(int tileX, int tileY, int[][] cells) {
        try {
            for (int i = 0; i < cells.length; ++i) {
                if (tileX + cells[i][0] >= 0 && tileX + cells[i][0] < this.widthTiles && tileY + cells[i][1] >= 0 && tileY + cells[i][1] < this.heightTiles) {
                    this.tileFlags[(tileY + cells[i][1]) * this.widthTiles + tileX + cells[i][0]] = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null stream sends flag 8 through ServerCommands and loads nothing. Otherwise the whole
     * stream is copied, or the bundled "/map/item_Table_sttt_data" is read when no bytes are
     * available. The old table is cleared first. Parse errors are silently ignored, which can
     * leave a partial table, and flag slot 8 is still set afterwards.
     */
    public static void loadItemTable(DataInputStream in, boolean show) {
        if (in == null) {
            ServerCommands.getInstance().sendByteFlag((byte) 8);
        } else {
            try {
                int avail = in.available();

                try {
                    byte[] data = null;
                    if (avail > 0) {
                        data = new byte[avail];
                        in.read(data);
                    }

                    try {
                        itemTable.clear();
                        DataInputStream table;
                        if (data != null) {
                            ByteArrayInputStream bytes;
                            bytes = new ByteArrayInputStream(data);
                            table = new DataInputStream(bytes);
                        } else {
                            table = GameMidlet.openResource("/map/item_Table_sttt_data");
                        }

                        // Table format: a short count, then per item its image id (short), layer
                        // (byte), width and height (shorts), a cell count (byte) and that many
                        // signed (x, y) byte pairs.
                        short count = table.readShort();

                        for (short id = 0; id < count; ++id) {
                            short imageId = table.readShort();
                            byte layer = table.readByte();
                            short width = table.readShort();
                            short height = table.readShort();
                            byte cellCount = table.readByte();
                            byte cellTotal = cellCount;
                            int[][] cells = new int[cellCount][2];

                            for (int i = 0; i < cellTotal; ++i) {
                                cells[i][0] = table.readByte();
                                cells[i][1] = table.readByte();
                            }

                            // An item's id is its position in the table, from 0 to count - 1,
                            // which is what the item maps refer to.
                            itemTable.add(new ItemData(id, imageId, width, height, cells, layer));
                        }
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }

                ServerCommands.getInstance().flags[7 + 1] = true;
                if (show) {
                    Logger.log(ServerCommands.countG, "vertablemap");
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Same object format as loadItemMap, read from the given bytes (also stored in mapBytes) or
     * from the item map named by tileId. No header is read, so blocked cells are stamped onto the
     * grid already in memory.
     */
    public final void loadMap(byte[] data) {
        int i;
        for (i = 0; i < layers.length; ++i) {
            layers[i].clear();
        }

        try {
            DataInputStream in;
            if (data != null) {
                mapBytes = data;
                ByteArrayInputStream bytes;
                bytes = new ByteArrayInputStream(data);
                in = new DataInputStream(bytes);
            } else {
                in = GameMidlet.openResource("/map/itemmap/item_map_" + this.tileId);
            }

            int count = in.readShort();

            int value;
            for (i = 0; i < count; ++i) {
                ItemData item = null;
                value = in.readShort();
                item = findItemById(value);
                if (item == null) {
                    in.readShort();
                    in.readShort();
                } else {
                    MapObject object = new MapObject(item.id, item.imageId, item.width, item.height, item.blockedCells, item.layer);
                    short tileX = in.readShort();
                    short tileY = in.readShort();
                    if (!GameMidlet.liteMode || item.layer == 2 || item.layer == 3) {
                        this.markBlocked(tileX, tileY, item.blockedCells);
                        object.setPosition(tileX * tileSize, tileY * tileSize);
                        if (item.layer < layers.length) {
                            layers[item.layer].add(object);
                        }
                    }
                }
            }

            if (!GameMidlet.liteMode && (value = in.readShort()) > 0 && !GameMidlet.liteMode) {
                for (i = 0; i < value; ++i) {
                    byte firstLength = in.readByte();
                    String first = "";

                    int n;
                    for (n = 0; n < firstLength; ++n) {
                        first = new StringBuffer().append(first).append((char) in.readByte()).toString();
                    }

                    n = in.readByte();
                    String second = "";

                    for (int k = 0; k < n; ++k) {
                        second = new StringBuffer().append(second).append((char) in.readByte()).toString();
                    }

                    layers[3].add((Object) null);
                }
            }

            for (i = 0; i < layers.length; ++i) {
                MathUtil.sort(layers[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs the constructor to have filled the layer slots; otherwise the first clear fails on a
     * null list.
     */
    public static void clearLayers() {
        for (int i = 0; i < layers.length; ++i) {
            layers[i].clear();
        }

    }

    /**
     * Linear search returning the first item with this id, or null when the table has none; it is
     * called once per object, so large maps scan the table repeatedly.
     */
    private static ItemData findItemById(int id) {
        for (int i = 0; i < itemTable.size(); ++i) {
            ItemData item = (ItemData) itemTable.get(i);
            if (item.id == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Probes the flag dx pixels to the side of (x, y) and compares it to flag.
     */
    public final boolean isTileAt(int x, int y, int dx, byte flag) {
        boolean result = false;
        if (this.tileAt(x + dx, y) == flag) {
            result = true;
        }

        return result;
    }

    public final boolean isTileOfType(int x, int y, byte flag) {
        boolean result = false;
        if (this.tileAt(x, y) == flag) {
            result = true;
        }

        return result;
    }

    public final boolean isSolidAt(int x, int y) {
        if (this.tileAt(x, y) == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for flags 1, 2, 4 and 5 and false for 0 and 3. Positions below or beside the map read
     * as 2 and so give true, while positions above read as 0 and give false.
     */
    public final boolean isPassable(int x, int y) {
        if (this.tileAt(x, y) != 1 && this.tileAt(x, y) != 2 && this.tileAt(x, y) != 4 && this.tileAt(x, y) != 5) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean isFloorAt(int x, int y) {
        if (this.tileAt(x, y) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFloorType(int flag) {
        if (flag == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as isPassable, applied to a flag the caller already has.
     */
    public static boolean isPassableType(int flag) {
        if (flag != 1 && flag != 2 && flag != 4 && flag != 5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns 1 for the top-left corner, 3 for bottom-right, 2 for top-right, 4 for bottom-left,
     * or 0. They are tested in that order, so if both right corners match the result is 3.
     */
    public final int cornerMatch(int flag, int x, int y, int w, int h) {
        int topLeft = this.tileAt(x, y);
        int topRight = this.tileAt(x + w, y);
        int bottomRight = this.tileAt(x + w, y + h);
        int bottomLeft = this.tileAt(x, y + h);
        if (topLeft == flag) {
            return 1;
        } else if (bottomRight == flag) {
            return 3;
        } else if (topRight == flag) {
            return 2;
        } else {
            return bottomLeft == flag ? 4 : 0;
        }
    }

    /**
     * Integer division truncates toward zero, so pixel 35 gives tile 2 and pixel -5 gives tile 0,
     * not -1.
     */
    public static int toTileCoord(int pixel) {
        return pixel / tileSize;
    }

    public static void pauseBriefly() {
        try {
            MathUtil.random(10);
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds the list from scratch. Each type 1 item gets a board 74 pixels further from the map
     * centre and facing outward, lowered by five tiles less 5 pixels. Example: an item at (300,
     * 40) on a 400-wide map gives a board at (374, 115) with flip 0.
     */
    public final void buildPortals() {
        this.portals = new ObjectList((byte) 0);

        for (int i = 0; i < items.size(); ++i) {
            Bubble source = (Bubble) items.get(i);
            if (source.type == 1) {
                Bubble portal = new Bubble();
                if (source.x > this.pixelWidth / 2) {
                    portal.x = source.x + 74;
                    portal.flip = 0;
                } else {
                    portal.x = source.x - 74;
                    portal.flip = 2;
                }

                portal.y = source.y + 5 * tileSize - 5;
                this.portals.add(portal);
            }
        }

    }

    /**
     * Each portal bobs down 1 pixel for 5 of every 12 ticks. The tick wraps after 99999, which
     * keeps the modulus well defined. A moving portal shifts 2 pixels outward only on updates
     * where the hero's x equals its x exactly.
     */
    public final void updatePortals() {
        for (int i = 0; i < this.portals.size(); ++i) {
            Bubble portal = (Bubble) this.portals.get(i);
            portal.bobY = 0;
            ++portal.tick;
            if (portal.tick > 99999) {
                portal.tick = 0;
            }

            if (portal.tick % 12 < 5) {
                portal.bobY = 1;
            } else {
                portal.bobY = 0;
            }

            if (portal.moving && World.hero != null && World.hero.posX == portal.x) {
                if (portal.flip == 0) {
                    portal.x += 2;
                } else {
                    portal.x -= 2;
                }
            }
        }

    }

    /**
     * Pass 0 draws board frame 0 behind, and pass 1 draws frame 1 with a row of four song sprite
     * frames. The animated top piece, 37 pixels higher, is drawn on both passes. Missing sprites
     * are requested and that portal is skipped or drawn partly for the frame, and any exception is
     * dropped silently.
     */
    public final void drawPortalLayer(Graphics2 g, int pass) {
        try {
            for (int i = 0; i < this.portals.size(); ++i) {
                Bubble portal = (Bubble) this.portals.get(i);
                int drawY = portal.y + portal.bobY;
                if (UiSprites.boardFrame != null && UiSprites.boardFrame.image != null) {
                    if (pass == 0) {
                        UiSprites.boardFrame.drawFrame(0, portal.x, drawY, portal.flip, 1 | 32, g);
                    }

                    if (UiSprites.boardTop != null && UiSprites.boardTop.image != null) {
                        UiSprites.boardTop.drawFrame(GameScreen.frameCounter / 3 % UiSprites.boardTop.frameCount, portal.x, drawY - 37, portal.flip, 32 | 1, g);
                    } else {
                        UiSprites.boardTop = Assets.loadSprite("/misc/", "boad1", 2);
                    }

                    if (pass == 1) {
                        UiSprites.boardFrame.drawFrame(1, portal.x, drawY, portal.flip, 1 | 32, g);
                        if (animSprite != null && animSprite.image != null) {
                            for (int k = 0; k < 4; ++k) {
                                int frame = portal.tick / 4 % animSprite.frameCount;
                                // The song frames are spaced one frame width apart, starting 40
                                // pixels left of the board. They use portal.y rather than drawY,
                                // so they do not bob.
                                animSprite.drawFrame(frame, portal.x - 40 + k * animSprite.frameWidth, portal.y + 9, portal.flip, 1 | 32, g);
                            }
                        } else {
                            animSprite = new AnimatedSprite(loadSongImage(this.mapType), 24, 24);
                        }
                    }
                } else {
                    UiSprites.boardFrame = Assets.loadSprite("/misc/", "boad", 2);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Resets the background base and any scroll. When the invite is in state 2, the target is
     * recomputed at the wider speed, which stays in the static field for later calls.
     */
    public final void setCameraY(int cy) {
        this.bgIndex = 18;
        this.cameraY = cy;
        this.scrollTarget = 0;
        this.scrollOffset = 0;
        if (GameScreen3.partyInvite != null && GameScreen3.partyInvite.state == 2) {
            scrollSpeed = 200;
            GameScreen.currentMap.updateScroll(GameScreen3.partyInvite.current, GameScreen3.partyInvite.target, GameScreen3.partyInvite.mode);
        }

    }

    /**
     * Needs a non-null party invite with a non-zero total. Mode 6 scrolls with the sign of target
     * minus current, and every other mode scrolls the opposite way. Example: total 50, current 10,
     * target 30 and mode 6 give |20 - 60| = 40 percent, so 40 * 200 / 100 = 80 with direction +1.
     */
    public final void updateScroll(int current, int target, int mode) {
        int direction = 0;
        if (mode == 6) {
            if (current > target) {
                direction = -1;
            } else if (current < target) {
                direction = 1;
            }
        } else if (current > target) {
            direction = 1;
        } else if (current < target) {
            direction = -1;
        }

        int percent;
        if ((percent = MathUtil.abs(current * 100 / GameScreen3.partyInvite.total - target * 100 / GameScreen3.partyInvite.total)) > 100) {
            percent = 100;
        }

        this.scrollTarget = percent * scrollSpeed / 100 * direction;
    }

    /**
     * Both images load lazily from names such as "Tuan_b18_0_0" and "Tuan_b18_0_1". While either
     * is missing nothing is drawn and the load is tried again next frame.
     */
    public final void drawBackground(Graphics2 g) {
        if (this.bgTileA == null) {
            this.bgTileA = Assets.loadImage("/bg/", new StringBuffer().append("Tuan_b").append(this.bgIndex).append("_0_0").toString());
        }
        if (this.bgTileB == null) {
            this.bgTileB = Assets.loadImage("/bg/", new StringBuffer().append("Tuan_b").append(this.bgIndex).append("_0_1").toString());
        }

        if (this.bgTileA != null && this.bgTileB != null) {
            int w = this.bgTileB.getWidth();
            int h = this.bgTileB.getHeight();
            // Height from the shifted base line down to the bottom of the current map; columns and
            // rows round up. Example: a map 320 wide with tiles 100 wide needs 4 columns.
            int visibleHeight = GameScreen.currentMap.pixelHeight - (this.cameraY - this.scrollOffset);
            int cols = GameScreen.currentMap.pixelWidth / w + (GameScreen.currentMap.pixelWidth % w > 0 ? 1 : 0);
            int rows = visibleHeight / h + (visibleHeight % h > 0 ? 1 : 0);

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    int drawX = col * w;
                    int drawY = this.cameraY - this.scrollOffset + row * h;
                    if (World.isOnScreen(drawX, drawY, w, h)) {
                        // Only the first row gets tile A, drawn directly above it as a cap; tile B
                        // fills every row.
                        if (row == 0) {
                            g.drawImage(this.bgTileA, drawX, drawY - this.bgTileA.getHeight(), 0);
                        }

                        g.drawImage(this.bgTileB, drawX, drawY, 0);
                    }
                }
            }
        }

    }

    /**
     * tileSize 16 matches tileShift 4. The layer array gets six empty slots that only the
     * constructor fills, and hazardTiles holds one entry, 0.
     */
    public static void initStatics() {
        strings = Strings.names;
        tileSize = 16;
        items = new ObjectList((byte) 0);
        int[] order = new int[]{5, 4, 1, 0};
        walkableTiles = new short[]{5, 6, 7, 8, 9};
        blockingTiles = new short[]{4};
        hazardTiles = new short[1];
        itemTable = new ObjectList((byte) 0);
        layers = new ObjectList[6];
        scrollSpeed = 64;
    }

    /**
     * Drops all static state. Until initStatics runs again tileSize is 0, so any pixel-to-tile
     * division throws.
     */
    public static void clears() {
        strings = null;
        tileSize = 0;
        items = null;
        walkableTiles = null;
        blockingTiles = null;
        hazardTiles = null;
        lastToggleTime = 0L;
        toggleState = false;
        animSprite = null;
        rawMapData = null;
        portalSprite = null;
        focusSprite = null;
        itemTable = null;
        layers = null;
        mapBytes = null;
        scrollSpeed = 0;
    }
}
