/*
 * Loads a tile map from a byte stream and sorts each cell code into a tile type by fixed code
 * ranges. The stream holds a width byte, a height byte, a tileset byte, then one code per cell. It
 * draws the visible cells from the tileset, water and per-tile animation images, loading any
 * missing image during drawing. Item maps place MapObjects into six shared static layers and set
 * their cells to type 2, so the tile grid must be read before the item map. getTileAt and its
 * helpers answer type queries for pixel positions. Static state also covers the item definition
 * table, portal labels, a flash timer driven by update, popup boards and a background whose scroll
 * eases toward a target.
 */
package game2;

import game2.main.Display;
import game2.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileMap {
    /**
     * Id of the current map. The is* checks compare it with the id tables, with 26, 27 and 28, and
     * with the battle target's mapId, and loadMapBytes builds the item map resource name from it
     * when given no bytes; -1 until set.
     */
    public int mapIndex = -1;
    public int prevMapIndex = -1;
    /**
     * Width in tiles, read as a signed byte, so a stored value above 127 becomes negative.
     */
    public int mapWidth;
    private int mapHeight;
    /**
     * pixelWidth minus the screen width; getTileAt treats offsetX + Display.width, which is
     * pixelWidth, as the right edge of the map.
     */
    public int offsetX;
    private int offsetY;
    /**
     * Cell count set by readMap; getTileAt returns type 2 for any computed index above it.
     */
    private int tileCount;
    /**
     * Columns that fit on screen plus one, fixed at construction; with a 240-pixel screen and
     * 16-pixel tiles that is 240/16+1 = 16.
     */
    private int visibleCols;
    private int visibleRows;
    public int pixelWidth;
    public int pixelHeight;
    /**
     * Tileset whose images are loaded; starting at -1 makes the first readMap load images whatever
     * set the file names.
     */
    public int tileImageIndex = -1;
    /** Frames the world still shakes: above 100 vertically only, the world screen counts it down. */
    public int tag;
    /**
     * Set on a map that hides where the player's clan mates are: Mob then pins no off-screen clan
     * mate's name to the screen edge. No copy sets it.
     */
    public boolean hidesNames;
    /**
     * What Mob takes off a player-like NPC's id (one of 100000000 and up) to match it with a quest's
     * NPC id. No copy sets it, so the two ids are matched as they are.
     */
    public int hazardCount;
    public String label = "";
    public static String[] stringTable;
    /**
     * tileImage is a sheet eight tiles wide; waterImage holds two stacked frames per water tile.
     */
    private Bitmap tileImage, waterImage;
    /**
     * Both are row-major, indexed col + row * mapWidth; tileIds keeps the raw codes and tileTypes
     * the derived types, which markBlocked later overwrites with 2.
     */
    private int[] tileIds, tileTypes;
    /**
     * Pixel size of a tile, set to 16 by cinitclone; tileShift must stay equal to its base-2
     * logarithm.
     */
    public static int tileSize;
    /**
     * Particles drawn by drawPortals; createPopups also builds a board for each entry whose kind
     * is 1.
     */
    public static ObjectList itemList;
    // Tile code thresholds that decide the tile type
    private int tier1Min, tier2Min, tier3Min, tier4Min, tier5Min, tier5Max;

    /**
     * Zero-based tile ids (cell code minus one) that draw from their own animation image; {-1} for
     * tilesets without any.
     */
    private int[] animatedTileIds;

    /**
     * Parallel to animatedTileIds: while the flash is on, 1 or 2 shows frame 1, and 2 also spawns
     * an effect; any other value alternates two frames every four frames.
     */
    private int[] animFrameCounts;

    /**
     * Parallel to animatedTileIds and empty after readMap; drawTiles fills each slot the first
     * time its tile is on screen.
     */
    private Bitmap[] animFrames;

    /**
     * Map ids for which isSolidItem is true (5 to 9, set in cinitclone).
     */
    private static short[] solidItemIds;
    public static short[] specialItemIds;
    public static short[] triggerItemIds;

    /**
     * Holds the time after which update next flips flashOn, computed as the current time plus a
     * random delay.
     */
    private static long lastToggleTime;

    /**
     * When false, animated tiles always draw frame 0.
     */
    private static boolean flashOn;

    /**
     * readMap stores its mode argument here; mode 1 also loads the song sprite strip into
     * animSprite.
     */
    public byte mode = (byte) 0;

    /**
     * Strip of 24x24 frames that drawPopups lays four times under each board on layer 1; reloaded
     * there when missing.
     */
    private static Animation animSprite;

    /**
     * Last non-null bytes passed to loadMap.
     */
    public static byte[] rawMapData;

    /**
     * Cleared only when readMap gets through every cell; an exception before that leaves it true.
     */
    public boolean needsLoad = true;

    /**
     * Shifting by 4 converts tile coordinates to pixels for 16-pixel tiles; it is not updated if
     * tileSize changes.
     */
    private int tileShift = 4; // log2(tileSize)

    public static Animation portalSprite;

    public static Animation focusIconSprite;

    private int frameTick;

    /**
     * ItemData table filled by loadItemTable and searched by findItemDef.
     */
    private static ObjectList itemDefs;

    /**
     * Six lists, one per object layer number; cinitclone makes the array and each constructor call
     * fills every slot with a new empty list.
     */
    public static ObjectList[] itemLayers;

    /**
     * Last non-null bytes passed to loadMapBytes.
     */
    public static byte[] savedMapBytes;

    /**
     * Board particles built by createPopups, moved by updatePopups and drawn by drawPopups.
     */
    public ObjectList popups = new ObjectList((byte) 0);

    /**
     * bgTopImage is drawn once above the first row; bgRepeatImage is tiled below it.
     */
    private Bitmap bgTopImage, bgRepeatImage;
    /**
     * Chooses the "Tuan_b<variant>_0_0" and "_0_1" background images; they load only while null,
     * so changing it later does not replace images already loaded.
     */
    private int bgVariant = 18;
    /**
     * Y pixel where the background rows start before the scroll offset is subtracted.
     */
    private int scrollBase;
    /**
     * Current scroll, eased toward scrollTarget by update.
     */
    private int scrollOffset;
    private int scrollTarget;
    /**
     * 64 by default and 200 after resetScroll sees a type 2 battle target; it is the scroll in
     * pixels for the largest difference updateScroll allows.
     */
    private static int scrollScale; // percentage

    static {
        Static.regClass(74);
        // Must run before any constructor, which divides by tileSize and fills the itemLayers
        // slots.
        cinitclone();
    }

    /**
     * Needs cinitclone to have run; after clears sets tileSize to 0 and itemLayers to null,
     * construction cannot work until cinitclone runs again.
     */
    public TileMap() {
        this.visibleCols = Display.width / tileSize + 1;
        this.visibleRows = Display.height / tileSize + 1;
        for (int i = 0; i < itemLayers.length; i++) {
            itemLayers[i] = new ObjectList((byte) 0);
        }
    }

    /**
     * Maps item kinds 0 to 17 to tile types, with several kinds sharing one type: 3 and 12 give
     * 10, 14 and 15 give 7, 10, 16 and 17 give 4. Any other kind gives 0.
     */
    public static int toTileType(int itemKind) {
        int tileType = 0;
        if (itemKind == 0) {
            tileType = 0;
        }
        if (itemKind == 1) {
            tileType = 1;
        }
        if (itemKind == 2) {
            tileType = 2;
        }
        if (itemKind == 3) {
            tileType = 10;
        }
        if (itemKind == 4) {
            tileType = 8;
        }
        if (itemKind == 5) {
            tileType = 5;
        }
        if (itemKind == 6) {
            tileType = 9;
        }
        if (itemKind == 7) {
            tileType = 11;
        }
        if (itemKind == 8) {
            tileType = 1;
        }
        if (itemKind == 9) {
            tileType = 3;
        }
        if (itemKind == 10) {
            tileType = 4;
        }
        if (itemKind == 11) {
            tileType = 6;
        }
        if (itemKind == 12) {
            tileType = 10;
        }
        if (itemKind == 13) {
            tileType = 1;
        }
        if (itemKind == 14) {
            tileType = 7;
        }
        if (itemKind == 15) {
            tileType = 7;
        }
        if (itemKind == 16) {
            tileType = 4;
        }
        if (itemKind == 17) {
            tileType = 4;
        }
        return tileType;
    }

    /**
     * Linear search of solidItemIds for mapIndex.
     */
    public final boolean isSolidItem() {
        for (int i = 0; i < solidItemIds.length; i++) {
            if (this.mapIndex == solidItemIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when mapIndex is in specialItemIds, which cinitclone sets to {4}.
     */
    public final boolean isSpecialItem() {
        for (int i = 0; i < specialItemIds.length; i++) {
            if (this.mapIndex == specialItemIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * False whenever there is no active battle target.
     */
    public final boolean isAtTarget() {
        if (BattleScreen2.activeTarget != null && this.mapIndex == BattleScreen2.activeTarget.mapId) {
            return true;
        }
        return false;
    }

    public final boolean isSpecialMap() {
        if (this.mapIndex != 27 && this.mapIndex != 28) {
            return false;
        }
        return true;
    }

    /**
     * triggerItemIds is a one-element array that cinitclone leaves at 0, so this is true only for
     * map 0.
     */
    public final boolean isTriggerItem() {
        for (int i = 0; i < triggerItemIds.length; i++) {
            if (this.mapIndex == triggerItemIds[i]) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPortalTile() {
        if (this.mapIndex == 26) {
            return true;
        }
        return false;
    }

    /**
     * Index into the parallel animation arrays, or -1 when the id is not animated; the default
     * {-1} table would match -1, but drawTiles skips negative ids before calling this.
     */
    private int indexOfAnimTile(int tileId) {
        for (int i = 0; i < animatedTileIds.length; i++) {
            if (tileId == animatedTileIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A negative tileset gives null, and drawTiles then calls this again on every frame that needs
     * the image.
     */
    private static Bitmap loadTileImage(int tileset) {
        if (tileset < 0) {
            return null;
        }
        return ImageCache.loadNamedImage((byte) 14, "/tile/", "tile" + tileset, ImageCache.shopCache).bitmap;
    }

    public static Bitmap loadWaterImage(int tileset) {
        if (tileset < 0) {
            return null;
        }
        return ImageCache.loadNamedImage((byte) 14, "/tile/", "water_" + tileset, ImageCache.shopCache).bitmap;
    }

    public static Bitmap loadSongImage(int tileset) {
        if (tileset < 0) {
            return null;
        }
        return ImageCache.loadNamedImage((byte) 14, "/tile/", "song" + tileset, ImageCache.shopCache).bitmap;
    }

    /**
     * Reads the header, applies the tileset override, reloads images when needed, sets the camera
     * origin, allocates fresh arrays, then sorts every cell code into a type. Any exception is
     * printed and swallowed, leaving whatever fields were already set and needsLoad still true.
     */
    private void readMap(DataInputStream stream, int tileset, byte mode) {
        try {
            this.mapWidth = stream.readByte();
            this.mapHeight = stream.readByte();
            // The file's tileset applies unless the caller passes one other than -1.
            int setIndex = stream.readByte();
            if (tileset != -1) {
                setIndex = tileset;
            }

            // Reload the tileset images when the set changed or the image is missing
            boolean reload = true;
            // A new tileset always reloads; the same tileset reloads only if the tile image or its
            // source is gone.
            if (this.tileImageIndex != setIndex) {
                this.tileImageIndex = setIndex;
            } else if (this.tileImage != null && this.tileImage.source != null) {
                reload = false;
            }
            if (reload) {
                // Drops the old reference before loading, so the old bitmap is not held while the
                // replacement loads.
                this.tileImage = null;
                this.tileImage = loadTileImage(this.tileImageIndex);
                this.waterImage = null;
                this.waterImage = loadWaterImage(this.tileImageIndex);
            }

            this.mode = mode;
            if (this.mode == 1) {
                animSprite = new Animation(loadSongImage(this.tileImageIndex), 24, 24);
            } else {
                animSprite = null;
            }

            // A 50x20 map gives 800x320 pixels, and on a 240x320 screen offsetX is 560 and offsetY
            // 0.
            this.pixelWidth = this.mapWidth * tileSize;
            this.pixelHeight = this.mapHeight * tileSize;
            this.offsetX = this.pixelWidth - Display.width;
            this.offsetY = this.pixelHeight - Display.height;

            // With a player, the origin is the player position less the display's camera offsets;
            // without one, just the negated offsets.
            if (Effects.player != null) {
                GameScreen2.camera.setOrigin(this.offsetX,
                        this.offsetY,
                        Effects.player.posX - Display.cameraOffsetX,
                        Effects.player.posY - Display.cameraOffsetY);
            } else {
                GameScreen2.camera.setOrigin(this.offsetX, this.offsetY, -Display.cameraOffsetX, -Display.cameraOffsetY);
            }

            // New arrays each read, so cells marked by an earlier item map are lost and the item
            // map has to be read again afterwards.
            this.tileIds = new int[this.mapWidth * this.mapHeight];
            this.tileTypes = new int[this.mapWidth * this.mapHeight];
            this.tileCount = this.mapWidth * this.mapHeight;

            // Resulting ranges: codes 7 to 10 give type 5, 28 to 36 type 1, 37 to 42 type 2, 43
            // and 44 type 3 (water), 45 and up type 4, anything else type 0.
            this.tier5Min = 7;
            this.tier5Max = 10;
            this.tier1Min = 28;
            this.tier2Min = 37;
            this.tier3Min = 43;
            this.tier4Min = 45;

            // Tilesets not listed get {-1}; new int[n] gives zero counts, which select the
            // alternating frame mode.
            switch (this.tileImageIndex) {

                case 0:
                    this.animatedTileIds = new int[] {
                            15, 16
                    };
                    this.animFrameCounts = new int[2];
                    break;

                case 1:
                    this.animatedTileIds = new int[] {
                            17
                    };
                    this.animFrameCounts = new int[1];
                    break;

                case 2:
                    this.animatedTileIds = new int[] {
                            18, 23
                    };
                    this.animFrameCounts = new int[] {
                            2, 0
                    };
                    break;

                case 3:
                    this.animatedTileIds = new int[] {
                            17
                    };
                    this.animFrameCounts = new int[1];
                    break;

                case 6:
                    this.animatedTileIds = new int[] {
                            16, 17, 18, 19, 21
                    };
                    this.animFrameCounts = new int[] {
                            1, 1, 1, 1, 0
                    };
                    break;

                case 7:
                    this.animatedTileIds = new int[] {
                            23
                    };
                    this.animFrameCounts = new int[1];
                    break;

                case 8:
                    this.animatedTileIds = new int[] {
                            15
                    };
                    this.animFrameCounts = new int[1];
                    break;

                case 11:
                    this.animatedTileIds = new int[] {
                            24, 25
                    };
                    this.animFrameCounts = new int[2];
                    break;

                default:
                    this.animatedTileIds = new int[] {
                            -1
                    };
                    this.animFrameCounts = new int[1];
                    break;
            }

            this.animFrames = new Bitmap[this.animatedTileIds.length];
            for (int i = 0; i < this.mapWidth * this.mapHeight; i++) {
                // read returns 0 to 255, or -1 at the end of the stream; the byte cast makes codes
                // 128 to 255 negative, and a short stream fills the remaining cells with -1
                // instead of throwing. Either way such cells have type 0 and draw as empty.
                byte tileCode = (byte) stream.read();
                this.tileIds[i] = tileCode;

                // Checked from the highest threshold down, so each code lands in the first range
                // whose minimum it reaches.
                if (tileCode >= this.tier4Min) {
                    this.tileTypes[i] = 4;
                } else if (tileCode >= this.tier3Min) {
                    this.tileTypes[i] = 3;
                } else if (tileCode >= this.tier2Min) {
                    this.tileTypes[i] = 2;
                } else if (tileCode >= this.tier1Min) {
                    this.tileTypes[i] = 1;
                } else if (tileCode >= this.tier5Min && tileCode <= this.tier5Max) {
                    this.tileTypes[i] = 5;
                } else {
                    this.tileTypes[i] = 0;
                }
            }

            this.needsLoad = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cinitclone points stringTable at Ids.mapNames; an index at or past its end gives "".
     */
    public static String getString(int index) {
        if (index < stringTable.length) {
            return stringTable[index];
        }
        return "";
    }

    /**
     * Maps a kind to a byte code, with 0 and 17 both giving 11 and 7 and 19 both giving 3;
     * unlisted kinds give -1.
     */
    public static byte getItemKind(int kind) {
        if (kind == 0) {
            return 11;
        }
        if (kind == 1) {
            return 4;
        }
        if (kind == 3) {
            return 8;
        }
        if (kind == 4) {
            return 6;
        }
        if (kind == 7) {
            return 3;
        }
        if (kind == 8) {
            return 5;
        }
        if (kind == 10) {
            return 2;
        }
        if (kind == 17) {
            return 11;
        }
        return (byte) (kind == 19 ? 3 : -1);
    }

    /**
     * Reads a map from memory, keeping the tileset named in the data. With null data the stream
     * constructor throws, which is printed, and the map stays as it was.
     */
    public final void loadMap(byte[] data, byte mode) {
        if (data != null) {
            rawMapData = data;
        }
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            readMap(dataStream, -1, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the tile map first, since readMap replaces tileTypes, then resets the item layers and
     * reads the stage item map, whose markBlocked writes into the new tileTypes.
     */
    public final void loadItemMap(int stage, int tileset, byte mode) {
        // markBlocked below writes into GameCanvas.tileMap, while readMap fills this object; they
        // are the same grid only when this is that shared map.
        TileMap map = GameCanvas.tileMap;
        String fullStrPath = new StringBuffer().append("/map/map").append(stage).toString();
        try {
            // A tileset of -1 keeps the one named in the file.
            readMap(GameMidlet.openResource(fullStrPath), tileset, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared after the tile read and before the item read, so objects from the previous stage
        // never mix with the new ones.
        for (int i = 0; i < itemLayers.length; i++) {
            itemLayers[i].clear();
        }

        try {
            DataInputStream stream;
            // Layout: a short count, then for each object a short definition id and short column
            // and row in tiles.
            short count = (short) ((stream = GameMidlet.openResource(new StringBuffer().append("/map/itemmap/item_map_").append(stage).toString())).readShort());
            for (int i = 0; i < count; i++) {
                ItemData def;
                // An unknown id still consumes its two coordinates, which keeps the following
                // records aligned.
                if ((def = findItemDef(stream.readShort())) == null) {
                    stream.readShort();
                    stream.readShort();
                } else {
                    MapObject objEntity = new MapObject(def.id, def.spriteId, def.width, def.height, def.cells, def.layer);
                    short xc = stream.readShort();
                    short yc = stream.readShort();
                    // In low memory only layers 2 and 3 are kept; objects on other layers neither
                    // block cells nor get drawn.
                    if (!GameMidlet.lowMemory || def.layer == 2 || def.layer == 3) {
                        map.markBlocked(xc, yc, def.cells);
                        // Tile coordinates become pixels: column 10 gives x 160.
                        objEntity.setPosition(xc * TileMap.tileSize, yc * TileMap.tileSize);
                        // Objects on layers 6 and up still block their cells but go into no list.
                        if (def.layer < TileMap.itemLayers.length) {
                            TileMap.itemLayers[def.layer].add(objEntity);
                        }
                    }
                }
            }

            short labelCount;
            // Each label is a signed length byte followed by that many one-byte characters, done
            // twice; a length above 127 reads as negative and reads no characters. In low memory
            // the section is not read at all.
            if (!GameMidlet.lowMemory && (labelCount = stream.readShort()) > 0) {
                if (!GameMidlet.lowMemory) {
                    for (int nc = 0; nc < labelCount; nc++) {
                        byte nl = stream.readByte();
                        String n = "";
                        for (int i = 0; i < nl; i++) {
                            n = new StringBuffer().append(n).append((char) stream.readByte()).toString();
                        }
                        byte tl = stream.readByte();
                        String t = "";
                        for (int i = 0; i < tl; i++) {
                            t = new StringBuffer().append(t).append((char) stream.readByte()).toString();
                        }
                        TileMap.itemLayers[3].add(null);
                    }
                }
            }

            // Every layer is sorted after loading so draw order follows MathUtils.sort.
            for (int i = 0; i < TileMap.itemLayers.length; i++) {
                MathUtils.sort(TileMap.itemLayers[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fixed "/map/map_0" resource with its own tileset and mode 0, leaving item layers
     * alone.
     */
    public final void loadDefaultMap() {
        String fullStrPath = "/map/map_0";
        try {
            readMap(GameMidlet.openResource(fullStrPath), -1, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out the range of visible cells from the camera, starting one tile early and ending
     * visibleCols + 2 tiles later, clamped to the map. With camera.x 100 and visibleCols 16 that
     * is columns 5 to 22. Each non-empty cell is drawn as animated, water or plain, in that order
     * of checks, then the layer 0 popup boards go on top. Exceptions are printed and end the
     * frame's drawing.
     */
    public final void drawTiles(Canvas2 g) {
        try {
            int tileW = TileMap.tileSize;
            int tileH = TileMap.tileSize;
            int startCol = GameScreen2.camera.x / tileW - 1;
            int startRow = GameScreen2.camera.y / tileH - 1;

            if (startCol < 0) {
                startCol = 0;
            }
            if (startRow < 0) {
                startRow = 0;
            }

            int endCol = startCol + this.visibleCols + 2;
            int endRow = startRow + this.visibleRows + 2;

            if (endCol > this.mapWidth) {
                endCol = this.mapWidth;
            }
            if (endRow > this.mapHeight) {
                endRow = this.mapHeight;
            }

            for (int col = startCol; col < endCol; col++) {
                for (int row = startRow; row < endRow; row++) {
                    // No cells exist before the first successful readMap.
                    if (this.tileIds == null) {
                        continue;
                    }
                    int tileIndex = col + row * this.mapWidth;
                    // Code 0 is an empty cell; code 1 is the first tile of the sheet.
                    int tileId = this.tileIds[tileIndex] - 1;
                    if (tileId < 0) {
                        continue; // empty cell
                    }
                    // The tileset image is 8 tiles wide
                    int sourceCol = tileId % 8;
                    int sourceRow = tileId / 8;
                    int sourceX = sourceCol << this.tileShift;
                    int sourceY = sourceRow << this.tileShift;

                    // The position passed to Effects.isInView is the cell's pixel origin shifted
                    // by one tile right and down.
                    if (Effects.isInView((col << this.tileShift) + tileW, (row << this.tileShift) + tileH, tileW, tileH)) {
                        boolean isAnim = false;
                        for (int i = 0; i < this.animatedTileIds.length; i++) {
                            if (tileId == this.animatedTileIds[i]) {
                                isAnim = true;
                                break;
                            }
                        }
                        if (isAnim) {
                            if (indexOfAnimTile(tileId) >= 0) {
                                if (this.animFrames[indexOfAnimTile(tileId)] != null && this.animFrames[indexOfAnimTile(tileId)].source != null) {
                                    Bitmap animTile = this.animFrames[indexOfAnimTile(tileId)];
                                    int drawX = col << this.tileShift;
                                    int drawY = row << this.tileShift;
                                    int animSteps = this.animFrameCounts[indexOfAnimTile(tileId)];

                                    try {
                                        if (animTile != null && animTile.source != null) {
                                            int frameIndex = 0;
                                            // Frames are stacked vertically, one tile apart, so
                                            // the frame index picks a source y of 0 or 16.
                                            if (TileMap.flashOn) {
                                                switch (animSteps) {
                                                    case 1:
                                                    case 2: {
                                                        frameIndex = 1;
                                                        // About every hundredth frame, effect 157 spawns at
                                                        // a random x in the middle half of the tile,
                                                        // slightly above its centre.
                                                        if (animSteps == 2 && GameCanvas.frameCounter % 100 == 0) {
                                                            Effects.addEffect(157, drawX + MathUtils.randomRange(animTile.width() / 4, animTile.width() - animTile.width() / 4),
                                                                    drawY + animTile.height() / 2 - MathUtils.nextInt(5), 1, 0);
                                                        }
                                                        break;
                                                    }
                                                    default: {
                                                        frameIndex = GameCanvas.frameCounter / 4 % 2;
                                                        break;
                                                    }
                                                }
                                            }
                                            g.drawRegion(animTile, 0, frameIndex * tileW, tileW, tileH, 0, drawX, drawY, 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The animation image is not loaded yet: request it once and
                                    // draw the plain tile this frame. In low memory the slot stays
                                    // null, so this path runs every frame.
                                    if (this.animatedTileIds[indexOfAnimTile(tileId)] != -1) {
                                        this.animFrames[indexOfAnimTile(tileId)] = (GameMidlet.lowMemory ?
                                                                                   null :
                                                                                   ImageCache.loadNamedImage((byte) 14,
                                                                "/tile/",
                                                                "animate_" + this.tileImageIndex + "_" + this.animatedTileIds[indexOfAnimTile(tileId)],
                                                                ImageCache.shopCache)
                                                                    .bitmap);

                                        if (this.tileImage != null && this.tileImage.source != null) {
                                            g.drawRegion(this.tileImage, sourceX, sourceY, tileW, tileH, 0, col << this.tileShift, row << this.tileShift, 0);
                                        } else {
                                            this.tileImage = loadTileImage(this.tileImageIndex);
                                        }
                                    }
                                }
                            }
                        } else if (tileId >= this.tier3Min - 1 && tileId < this.tier4Min - 1) {
                            // Water tiles alternate between two frames per column
                            if (this.waterImage != null && this.waterImage.source != null) {
                                boolean even = (col % 2 == 0);
                                boolean odd = !even;
                                // Columns alternate in phase: even columns show the second frame
                                // in the first half of a 14-frame cycle, odd columns in the second
                                // half, and on count 7 both show the first frame.
                                if (GameCanvas.frameCounter % 14 < 7 && even || GameCanvas.frameCounter % 14 > 7 && odd) {
                                    // Tile id 43 is water index 1, so its frames are rows 2 and 3
                                    // of the water sheet, at y 32 and 48.
                                    g.drawRegion(this.waterImage, 0, ((tileId - (this.tier3Min - 1)) << 1) + 1 << this.tileShift, tileW, tileH, 0, col << this.tileShift,
                                            row << this.tileShift, 0);
                                } else {
                                    g.drawRegion(this.waterImage, 0, (tileId - (this.tier3Min - 1)) << 1 << this.tileShift, tileW, tileH, 0, col << this.tileShift, row << this.tileShift, 0);
                                }

                            } else {
                                // Until the water image exists, the cell draws from the plain
                                // tileset.
                                this.waterImage = loadWaterImage(this.tileImageIndex);
                                if (this.tileImage != null && this.tileImage.source != null) {
                                    g.drawRegion(this.tileImage, sourceX, sourceY, tileW, tileH, 0, col << this.tileShift, row << this.tileShift, 0);
                                } else {
                                    this.tileImage = loadTileImage(this.tileImageIndex);
                                }
                            }

                        } else if (tileId >= 0) {
                            if (this.tileImage != null && this.tileImage.source != null) {
                                g.drawRegion(this.tileImage, sourceX, sourceY, tileW, tileH, 0, col << this.tileShift, row << this.tileShift, 0);
                            } else {
                                this.tileImage = loadTileImage(this.tileImageIndex);
                            }
                        }
                    }
                }
            }
            // Drawing the layer 0 boards here puts them above the tiles.
            drawPopups(g, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws only while the world screen is current. Each itemList particle gets the portal sprite
     * and a bobbing text label kept inside the map width. Kind 1 entries use the focus icon
     * instead, fixed at frame 1, facing 2 on the left half of the map and 0 otherwise. Their x
     * also shifts by a frame value that steps 0 to 3 every four ticks.
     */
    public final void drawPortals(Canvas2 g) {
        if (GameCanvas.currentScreen == GameCanvas.world) {
            for (int i = 0; i < TileMap.itemList.size(); i++) {
                Particle dialog = (Particle) TileMap.itemList.get(i);
                Animation img = null;
                if (portalSprite != null && portalSprite.image != null) {
                    img = portalSprite;
                } else {
                    // img stays null, so this entry is skipped until a later call finds the sprite
                    // loaded.
                    portalSprite = Hud.loadSprite("/misc/", "m_portal", 4);
                }

                if (img != null && img.image != null) {
                    // frameTick runs 0 to 100, so the portal advances one frame every four
                    // updates.
                    int effectFrame = this.frameTick / 4 % img.frameCount;
                    if (dialog.kind == 1) {
                        if (focusIconSprite != null && focusIconSprite.image != null) {
                            img = focusIconSprite;
                        } else {
                            // Until the focus icon loads, the entry draws with the portal sprite.
                            focusIconSprite = Hud.loadSprite("/interface/btn_icon/", "btn_focus_1", 5);
                        }

                        effectFrame = 1;
                        dialog.facing = 0;
                        if (dialog.x < this.pixelWidth / 2) {
                            dialog.facing = 2;
                        }

                        dialog.tick++;
                        if (dialog.tick % 4 == 0) {
                            dialog.frame++;
                        }
                        if (dialog.frame > 3) {
                            dialog.frame = 0;
                        }
                    }

                    img.draw(effectFrame, dialog.x + dialog.frame, dialog.y + img.height / 2, dialog.facing, 3, g);
                    int x = dialog.x;
                    int y = dialog.y - img.height + GameCanvas.lineHeight - 10;
                    int ax = 2;
                    int width = Font.defaultFont.stringWidth(dialog.text);

                    // Keep the label inside the map horizontally
                    if (x - width / 2 < 10) {
                        x = 10;
                        ax = 0;
                    } else if (x + width / 2 > GameCanvas.tileMap.pixelWidth) {
                        x = GameCanvas.tileMap.pixelWidth - 10;
                        ax = 1;
                    }

                    // Labels that would end up too near the top are moved below the sprite.
                    if (y < img.height) {
                        y = dialog.y + img.height - 10;
                    }

                    if (!BattleScreen2.hidden) {
                        Font.defaultFont.drawTextWith(g, dialog.text, x, y + GameCanvas.frameCounter / 2 % 4, ax, Font.textColor);
                    }
                }
            }
        }
    }

    /**
     * Meant to run once per frame. It wraps frameTick at 100 and flips the flash when its due time
     * passes; the flash stays on for about 1 to 3 seconds and off for about 2 to 3. It then eases
     * the background scroll.
     */
    public final void update() {
        this.frameTick++;
        if (this.frameTick > 100) {
            this.frameTick = 0;
        }

        // Toggle the animated tile flash at random intervals
        if (TileMap.flashOn) {
            if (GameCanvas.frameTimeMillis - TileMap.lastToggleTime > 0L) {
                TileMap.lastToggleTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(2000, 3000);
                TileMap.flashOn = false;
            }
        } else if (GameCanvas.frameTimeMillis - TileMap.lastToggleTime > 0L) {
            TileMap.lastToggleTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(1000, 3000);
            TileMap.flashOn = true;
        }

        if (GameCanvas.frameCounter % 2 == 0) {
            // Every other frame the offset moves halfway to the target: from 0 toward 64 it goes
            // 32, 48, 56, 60, 62, then snaps to 64 because it is within 2.
            this.scrollOffset = ((this.scrollTarget) + this.scrollOffset) / 2;
        }

        if (MathUtils.abs(this.scrollOffset - this.scrollTarget) <= 2) {
            this.scrollOffset = this.scrollTarget;
        }
    }

    /**
     * Takes pixel positions, not tile indices. Above the map (y < 0) counts as type 0. Left of it,
     * at or past its right or bottom edge, or with an index above tileCount, it counts as type 2.
     * On a 50-wide map, (40, 33) is row 2, column 2, index 102.
     */
    public final int getTileAt(int x, int y) {
        int tileIndex = y / TileMap.tileSize * this.mapWidth + x / TileMap.tileSize;

        if (y < 0) {
            return 0;
        }
        // Positions outside the map count as type 2
        if (tileIndex > this.tileCount || x < 0 || x >= this.offsetX + Display.width || y >= this.offsetY + Display.height) {
            return 2;
        }
        if (this.tileTypes != null) {
            return this.tileTypes[tileIndex];
        }
        return 0;
    }

    /**
     * Sets to type 2 each cell offsets[i] away from (col, row), skipping cells off the map. At
     * (10, 5), offset (1, -1) marks cell (11, 4).
     */
    private void markBlocked(int col, int row, int[][] offsets) {
        try {
            for (int i = 0; i < offsets.length; i++) {
                if (col + offsets[i][0] < 0 || col + offsets[i][0] >= this.mapWidth || row + offsets[i][1] < 0 || row + offsets[i][1] >= this.mapHeight) {
                    continue;
                }
                this.tileTypes[(row + offsets[i][1]) * this.mapWidth + col + offsets[i][0]] = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null reader only sends code 8 and returns. Otherwise the available bytes are parsed, or
     * the bundled table when there are none. Each entry is a short id, byte layer, short width and
     * height, a byte cell count and that many signed byte pairs. Parse errors are swallowed after
     * clearing the table, leaving whatever entries were added. checklist[8] is set either way, and
     * flag also logs the data version.
     */
    public static void loadItemTable(DataInputStream reader, boolean flag) {
        if (reader == null) {
            MessageSender.getInstance().sendCode((byte) 8);
            return;
        }
        try {
            int fileSize = reader.available();
            try {
                byte[] buffer = null;
                if (fileSize > 0) {
                    buffer = new byte[fileSize];
                    reader.read(buffer);
                }
                byte[] dataBytes = buffer;
                try {
                    TileMap.itemDefs.clear();
                    DataInputStream dataStream;
                    // Fall back to the bundled table when no data was received
                    if (dataBytes != null) {
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(dataBytes);
                        dataStream = new DataInputStream(byteStream);
                    } else {
                        dataStream = GameMidlet.openResource("/map/item_Table_sttt_data");
                    }

                    short count = dataStream.readShort();
                    for (short i = 0; i < count; i++) {
                        short id = dataStream.readShort();
                        byte layer = dataStream.readByte();
                        short width = dataStream.readShort();
                        short height = dataStream.readShort();
                        byte cellCount = dataStream.readByte();
                        byte cellsLen = cellCount;
                        byte cellsItemLen = cellCount;
                        int[][] cells = new int[cellCount][2];
                        for (int j = 0; j < cellsLen; j++) {
                            cells[j][0] = dataStream.readByte();
                            cells[j][1] = dataStream.readByte();
                        }
                        TileMap.itemDefs.add(new ItemData(i, id, width, height, cells, layer));
                    }

                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            MessageSender.getInstance().checklist[8] = true;

            if (flag) {
                Logger.log(MessageSender.dataVersion8, "vertablemap");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds only the object layers onto the current tile grid, from the given bytes or else the
     * item map named by mapIndex. The format and layer rules are those of loadItemMap. Unlike
     * loadItemMap, it does not reread the tiles, so earlier blocked cells stay marked.
     */
    public final void loadMapBytes(byte[] data) {
        for (int i = 0; i < itemLayers.length; i++) {
            itemLayers[i].clear();
        }
        try {
            DataInputStream stream;
            if (data != null) {
                savedMapBytes = data;
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                stream = new DataInputStream(byteStream);
            } else {
                stream = GameMidlet.openResource(new StringBuffer().append("/map/itemmap/item_map_").append(mapIndex).toString());
            }

            short count = (short) (stream.readShort());
            for (int i = 0; i < count; i++) {
                ItemData def;
                if ((def = findItemDef(stream.readShort())) == null) {
                    stream.readShort();
                    stream.readShort();
                } else {
                    MapObject objEntity = new MapObject(def.id, def.spriteId, def.width, def.height, def.cells, def.layer);
                    short xc = stream.readShort();
                    short yc = stream.readShort();
                    if (!GameMidlet.lowMemory || def.layer == 2 || def.layer == 3) {
                        markBlocked(xc, yc, def.cells);
                        objEntity.setPosition(xc * TileMap.tileSize, yc * TileMap.tileSize);
                        if (def.layer < TileMap.itemLayers.length) {
                            TileMap.itemLayers[def.layer].add(objEntity);
                        }
                    }
                }
            }

            short labelCount;
            if (!GameMidlet.lowMemory && (labelCount = stream.readShort()) > 0) {
                if (!GameMidlet.lowMemory) {
                    for (int i = 0; i < labelCount; i++) {
                        byte nl = stream.readByte();
                        String n = "";
                        for (int j = 0; j < nl; j++) {
                            n = new StringBuffer().append(n).append((char) (stream.readByte())).toString();
                        }
                        byte tl = stream.readByte();
                        String t = "";
                        for (int j = 0; j < tl; j++) {
                            t = new StringBuffer().append(t).append((char) (stream.readByte())).toString();
                        }
                        TileMap.itemLayers[3].add(null);
                    }
                }
            }

            for (int i = 0; i < TileMap.itemLayers.length; i++) {
                MathUtils.sort(TileMap.itemLayers[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearItemLayers() {
        for (int i = 0; i < TileMap.itemLayers.length; i++) {
            TileMap.itemLayers[i].clear();
        }
    }

    /**
     * Linear search that returns the first definition with a matching id, or null.
     */
    private static ItemData findItemDef(int id) {
        for (int i = 0; i < TileMap.itemDefs.size(); i++) {
            ItemData item;
            if ((item = (ItemData) TileMap.itemDefs.get(i)).id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Its arguments reach getTileAt as pixel positions, with x added to the first.
     */
    public final boolean isTypeAtOffset(int col, int row, int x, byte type) {
        boolean res = false;
        if (getTileAt(col + x, row) == type) {
            res = true;
        }
        return res;
    }

    public final boolean isTileOfType(int col, int row, byte type) {
        boolean res = false;
        if (getTileAt(col, row) == type) {
            res = true;
        }
        return res;
    }

    public final boolean isType3Tile(int col, int row) {
        return getTileAt(col, row) == 3;
    }

    /**
     * True for types 1, 2, 4 and 5, the same set as isPassableType; type 2 also covers positions
     * off the map and cells under objects.
     */
    public final boolean isPassableAt(int col, int row) {
        return getTileAt(col, row) == 1 || getTileAt(col, row) == 2 || getTileAt(col, row) == 4 || getTileAt(col, row) == 5;
    }

    public final boolean isType1At(int col, int row) {
        return getTileAt(col, row) == 1;
    }

    public static boolean isType1(int type) {
        if (type == 1) {
            return true;
        }
        return false;
    }

    /** Tile type 3 is water (Mob.updateAirState treats it so). */
    public static boolean isWaterType(int type) {
        return type == 3;
    }

    public static boolean isPassableType(int type) {
        if (type != 1 && type != 2 && type != 4 && type != 5) {
            return false;
        }
        return true;
    }

    /**
     * Samples four pixel points: the corner, the point shifted in x, the point shifted in both
     * axes, and the point shifted in y. It returns 1, 3, 2 or 4 for the first one in that order
     * whose type equals range, or 0 when none match; the diagonal is checked before the side
     * points.
     */
    public final int getCornerMatch(int col, int row, int xOffset, int yOffset, int range) {
        int a = getTileAt(col, row);
        int b = getTileAt(col + xOffset, row);
        int c = getTileAt(col + xOffset, row + yOffset);
        int d = getTileAt(col, row + yOffset);
        if (a == range) {
            return 1;
        }
        if (c == range) {
            return 3;
        }
        if (b == range) {
            return 2;
        }
        if (d == range) {
            return 4;
        }
        return 0;
    }

    /**
     * Pixel to tile index: 35 gives 2; division truncates toward zero, so -5 gives 0.
     */
    public static int toTileIndex(int pos) {
        return pos / TileMap.tileSize;
    }

    /**
     * Calls MathUtils.nextInt(10) and ignores both the result and any exception.
     */
    public static void pauseBriefly() {
        try {
            MathUtils.nextInt(10);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the board list with one board per kind 1 particle, set 74 pixels toward the nearer
     * map edge. A particle on the right half gets x + 74 facing 0, one on the left half x - 74
     * facing 2. The board sits 5 tiles less 5 pixels below, 75 pixels with 16-pixel tiles.
     */
    public final void createPopups() {
        this.popups = new ObjectList((byte) 0);
        for (int i = 0; i < TileMap.itemList.size(); i++) {
            Particle p;
            if ((p = (Particle) TileMap.itemList.get(i)).kind == 1) {
                Particle dialog = new Particle();
                if (p.x > this.pixelWidth / 2) {
                    dialog.x = p.x + 74;
                    dialog.facing = 0;
                } else {
                    dialog.x = p.x - 74;
                    dialog.facing = 2;
                }
                dialog.y = p.y + 5 * TileMap.tileSize - 5;
                this.popups.add(dialog);
            }
        }

    }

    /**
     * Each tick, visibleFlag is 1 for 5 of every 12 ticks, which drawPopups adds to y as a
     * one-pixel bob; ticks wrap after 99999. A focused board whose x equals the player's x moves 2
     * pixels the way it faces.
     */
    public final void updatePopups() {
        for (int i = 0; i < this.popups.size(); i++) {
            Particle d;
            (d = (Particle) this.popups.get(i)).visibleFlag = 0;
            d.tick++;
            if (d.tick > 99999) {
                d.tick = 0;
            }

            if (d.tick % 12 < 5) {
                d.visibleFlag = 1;
            } else {
                d.visibleFlag = 0;
            }

            if (d.focused && Effects.player != null && Effects.player.posX == d.x) {
                if (d.facing == 0) {
                    d.x += 2;
                } else {
                    d.x -= 2;
                }
            }
        }
    }

    /**
     * Layer 0 draws board frame 0; layer 1 draws board frame 1 plus four song sprites. The
     * animated frame sprite is drawn for both layers. A board is skipped for the call in which its
     * image is being loaded, and exceptions are swallowed.
     */
    public final void drawPopups(Canvas2 g, int layer) {
        try {
            for (int i = 0; i < this.popups.size(); i++) {
                Particle d;
                int y = (d = (Particle) this.popups.get(i)).y + d.visibleFlag;
                if (GameScreen.boardImage == null || GameScreen.boardImage.image == null) {
                    GameScreen.boardImage = Hud.loadSprite("/misc/", "boad", 2);
                } else {
                    if (layer == 0) {
                        GameScreen.boardImage.draw(0, d.x, y, d.facing, 33, g);
                    }

                    if (GameScreen.boardFrame == null || GameScreen.boardFrame.image == null) {
                        GameScreen.boardFrame = Hud.loadSprite("/misc/", "boad1", 2);
                    } else {
                        GameScreen.boardFrame.draw(GameCanvas.frameCounter / 3 % GameScreen.boardFrame.frameCount, d.x, y - 37, d.facing, 33, g);
                    }

                    if (layer == 1) {
                        GameScreen.boardImage.draw(1, d.x, y, d.facing, 33, g);
                        if (TileMap.animSprite != null && TileMap.animSprite.image != null) {
                            for (int j = 0; j < 4; j++) {
                                // All four 24-pixel sprites share one frame and are laid side by
                                // side from 40 pixels left of the board.
                                int dy = d.tick / 4 % TileMap.animSprite.frameCount;
                                TileMap.animSprite.draw(dy, d.x - 40 + j * TileMap.animSprite.width, d.y + 9, d.facing, 33, g);
                            }
                        } else {
                            TileMap.animSprite = new Animation(loadSongImage(tileImageIndex), 24, 24);
                        }
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets the variant and zeroes the scroll at the new base. Only a type 2 battle target sets
     * the scale to 200, which nothing shown later sets back apart from cinitclone, and computes a
     * target through GameCanvas.tileMap.
     */
    public final void resetScroll(int baseY) {
        this.bgVariant = 18;
        this.scrollBase = baseY;
        this.scrollTarget = 0;
        this.scrollOffset = 0;
        if (BattleScreen2.activeTarget != null && BattleScreen2.activeTarget.type == 2) {
            TileMap.scrollScale = 200;
            GameCanvas.tileMap.updateScroll(BattleScreen2.activeTarget.spawnX, BattleScreen2.activeTarget.spawnY, BattleScreen2.activeTarget.spawnLevel);
        }
    }

    /**
     * Requires an active battle target with a nonzero range. The sign follows which value is
     * larger, reversed when cameraMode is 6, and equal values give 0. With range 500, values 300
     * and 100 and scale 64: 60 - 20 = 40, so the target is 40 * 64 / 100 = 25.
     */
    public final void updateScroll(int mapWidth, int targetKaId, int cameraMode) {
        int direction = 0;
        if (cameraMode == 6) {
            if (mapWidth > targetKaId) {
                direction = -1;
            } else if (mapWidth < targetKaId) {
                direction = 1;
            }
        } else if (mapWidth > targetKaId) {
            direction = 1;
        } else if (mapWidth < targetKaId) {
            direction = -1;
        }

        int diff;
        if ((diff = MathUtils.abs(mapWidth * 100 / BattleScreen2.activeTarget.range - targetKaId * 100 / BattleScreen2.activeTarget.range)) > 100) {
            diff = 100;
        }
        this.scrollTarget = diff * TileMap.scrollScale / 100 * direction;
    }

    /**
     * Loads the two background images while they are null and tiles them over the map width. Rows
     * run from scrollBase - scrollOffset down to the map bottom, and the top image sits above the
     * first row. An 800-pixel map with a 240-pixel image needs 3 + 1 = 4 columns; a start below
     * the map bottom gives no rows.
     */
    public final void drawBackground(Canvas2 visualEffects) {
        if (this.bgTopImage == null) {
            this.bgTopImage = Hud.loadImage("/bg/", new StringBuffer().append("Tuan_b").append(this.bgVariant).append("_0_0").toString());
        }

        if (this.bgRepeatImage == null) {
            this.bgRepeatImage = Hud.loadImage("/bg/", new StringBuffer().append("Tuan_b").append(this.bgVariant).append("_0_1").toString());
        }
        if (this.bgTopImage != null && this.bgRepeatImage != null) {
            int imageWidth = this.bgRepeatImage.width();
            int imageHeight = this.bgRepeatImage.height();
            int remainingHeight = GameCanvas.tileMap.pixelHeight - (this.scrollBase - this.scrollOffset);
            int cols = GameCanvas.tileMap.pixelWidth / imageWidth + (GameCanvas.tileMap.pixelWidth % imageWidth > 0 ? 1 : 0);

            int rows = remainingHeight / imageHeight + (remainingHeight % imageHeight > 0 ? 1 : 0);

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    int imageX = col * imageWidth;
                    int imageY = this.scrollBase - this.scrollOffset + row * imageHeight;

                    if (Effects.isInView(imageX, imageY, imageWidth, imageHeight)) {
                        if (row == 0) {
                            visualEffects.drawImage(this.bgTopImage, imageX, imageY - this.bgTopImage.height(), 0);
                        }
                        visualEffects.drawImage(this.bgRepeatImage, imageX, imageY, 0);
                    }
                }
            }
        }

    }

    /**
     * Sets the static tables and sizes that constructors and loaders read: 16-pixel tiles, empty
     * lists and a scale of 64.
     */
    public static void cinitclone() {
        TileMap.stringTable = Ids.mapNames;
        TileMap.tileSize = 16;
        TileMap.itemList = new ObjectList((byte) 0);

        int[] noAnimTileIds = {
                5, 4, 1, 0
        };
        TileMap.solidItemIds = new short[] {
                5,
                6,
                7,
                8,
                9
        };
        TileMap.specialItemIds = new short[] {
                4
        };
        // One slot holding 0, so map 0 is the only trigger map.
        TileMap.triggerItemIds = new short[1];
        TileMap.itemDefs = new ObjectList((byte) 0);
        // Six null slots, filled by the constructor.
        TileMap.itemLayers = new ObjectList[6];

        TileMap.scrollScale = 64;
    }

    /**
     * Resets every static to null, zero or false, flash state included; cinitclone has to run
     * again before another TileMap is built or any map is read.
     */
    public static void clears() {
        TileMap.stringTable = null;
        TileMap.tileSize = 0;
        TileMap.itemList = null;
        TileMap.solidItemIds = null;
        TileMap.specialItemIds = null;
        TileMap.triggerItemIds = null;
        TileMap.lastToggleTime = 0L;
        TileMap.flashOn = false;
        TileMap.animSprite = null;
        TileMap.rawMapData = null;
        TileMap.portalSprite = null;
        TileMap.focusIconSprite = null;
        TileMap.itemDefs = null;
        TileMap.itemLayers = null;
        TileMap.savedMapBytes = null;
        TileMap.scrollScale = 0;
    }
}
