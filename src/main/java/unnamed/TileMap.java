/*
 * Loads one tile map, keeps its grid of tile values and per-cell pass types, and draws the visible
 * part each frame with the matching tile sheets. The load, loadItemsAndMap and loadDefaultMap
 * methods all read the grid through readMapData. Item maps then put MapObjects into the shared
 * itemLayers and mark each item's collider cells as type 2 in the grid. Movement code calls
 * getTileType, isWalkable and getEdgeDirection to turn pixel points into cell types, while update
 * drives the shared animation timer and the background easing that drawBackground uses. The static
 * tables are built by cinitclone and released by clears, and the constructor reads TILE_SIZE and
 * itemLayers, so cinitclone must run before any instance is made.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import main.GameCanvasBase;
import main.GameMidlet;

public final class TileMap {
  public int mapId;           // Map ID, matched against the battle target and used for the item map lookup
  public int cachedTileId;
  public int width;          // Map width in tiles
  private int height;         // Map height in tiles
  public int viewX;         // Scroll bound X (pixels)
  private int viewY;         // Scroll bound Y (pixels)
  private int tileCount;      // Total tile count
  private int visibleCols;    // Visible tile columns on screen
  private int visibleRows;    // Visible tile rows on screen
  public int pixelWidth;    // Map width in pixels
  public int pixelHeight;   // Map height in pixels
  public int tilesetId;       // Tileset ID (third header byte of the map file, unless overridden)
  public int lastLoadedId;
  public String label;
  public static String[] strings;        // Shared label strings
  private Image tileImage;                 // Current tile sheet
  private Image altTileImage;                 // Water tile sheet
  /**
   * Row-major grid of raw tile values, indexed row * width + col; a value of 0 or below draws
   * nothing, because drawTiles subtracts one before use.
   */
  private int[] tileIds;                  // Per-cell tile value array
  /**
   * Pass type per cell, 0 to 5, derived in readMapData from the value thresholds below;
   * markBlocked later overwrites collider cells with 2.
   */
  private int[] tileTypes;                  // Per-cell collision/pass type
  /**
   * drawTiles and drawAnimatedTile mix this with tileShift shifts, so both must agree (16 and 4
   * after cinitclone).
   */
  public static int TILE_SIZE;            // Size of one tile in pixels
  public static ObjectList itemList;         // Portal entries drawn on the map
  private int floorLowId;               // Lowest tile value of type 1
  private int floorMidId;   // Lowest tile value of type 2
  private int waterStartId;           // Lowest tile value of type 3 (water)
  private int waterEndId;           // Lowest tile value of type 4
  private int minFloorId;            // Lower bound of type 5 tile values
  private int maxFloorId;           // Upper bound of type 5 tile values
  private int[] animTileIds;   // Tile IDs that have animation frames in the current tileset
  private int[] animFrameCounts;        // Animation mode per animTileIds entry
  private Image[] animFrames;            // Animation frame images loaded for animTileIds
  private static short[] pathIds;       // Map IDs checked by isOnPathTile
  public static short[] blockingIds;     // Map IDs checked by isBlockingTile
  public static short[] hazardIds;       // Map IDs checked by isHazardTile
  private static long nextToggleTime;      // Time at which toggleState flips next
  private static boolean toggleState;         // Whether animated tiles currently animate
  public byte mode;           // Map type passed on load; 1 enables the marker sprite
  private static SpriteSheet markerSprite; // Sprite drawn on the speech boards
  public static byte[] rawMapData;             // Last map bytes passed to load
  public boolean needsInit; // True until map data has been read
  /**
   * Fixed at 4 so that value << tileShift equals value * 16; it is not recomputed from TILE_SIZE.
   */
  private int tileShift; // Bit-shift equivalent of TILE_SIZE
  public static SpriteSheet portalSprite; // Standard portal sprite
  public static SpriteSheet focusSprite; // Sprite for portals of type 1
  private int animTick; // Counter driving the portal animation
  private static ObjectList itemTable; // Item definitions from the item table
  public static ObjectList[] itemLayers; // Map objects per category
  public static byte[] mapBytes; // Last item map bytes passed to loadItems
  public ObjectList speechBubbles; // Boards drawn beside portals of type 1
  private Image bgTileA; // Background top edge image
  private Image bgTileB; // Background repeating image
  private int bgIndex; // Background image set index
  private int scrollBase; // Base Y (pixels) of the background
  private int scrollOffset; // Current background offset
  private int scrollTarget; // Offset that scrollOffset eases towards
  private static int scrollAmount; // Max scroll range


  static {
    Static.regClass(74);
    // Runs on class load so that TILE_SIZE and itemLayers exist before the constructor divides by
    // the one and fills the other.
    cinitclone();
  }

  public TileMap() {
    mapId = -1;
    cachedTileId = -1;
    mode = (byte) 0;
    needsInit = true;
    tileShift = 4;
    tilesetId = -1;
    label = "";
    speechBubbles = new ObjectList((byte) 0);
    bgIndex = 18;
    // One extra column and row cover a partly shown tile; e.g. a 240-pixel-wide screen gives 240 /
    // 16 + 1 = 16 columns.
    visibleCols = GameCanvasBase.screenWidth / TILE_SIZE + 1;
    visibleRows = GameCanvasBase.screenHeight / TILE_SIZE + 1;
    // The layer lists are static, so each new instance swaps in fresh empty lists for every slot
    // and drops whatever an earlier instance had loaded.
    for (int i = 0; i < itemLayers.length; i++) {
      itemLayers[i] = new ObjectList((byte) 0);
    }
  }

  /**
   * Values 0 to 17 map to category numbers and several share a result (1, 8 and 13 give 1; 3 and
   * 12 give 10; 10, 16 and 17 give 4); e.g. 9 gives 3, and any unlisted value gives 0.
   */
  public static int mapItemCategory(int typeId) {
    return typeId == 0 ? 0 : typeId == 1 ? 1 : typeId == 2 ? 2 : typeId == 3 ? 10 : typeId == 4 ? 8 : typeId == 5 ? 5
        : typeId == 6 ? 9 : typeId == 7 ? 11 : typeId == 8 ? 1 : typeId == 9 ? 3 : typeId == 10
            ? 4
            : typeId == 11 ? 6 : typeId == 12 ? 10 : typeId == 13 ? 1 : typeId == 14 ? 7 : typeId == 15
                ? 7
                : typeId == 16 ? 4 : typeId == 17 ? 4 : 0;
  }

  /**
   * Compares this map's mapId, not a cell, against pathIds, which holds 5 to 9 after cinitclone.
   */
  public final boolean isOnPathTile() {
    for (int i = 0; i < pathIds.length; i++) {
      if (mapId == pathIds[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same scan as isOnPathTile over blockingIds, which holds only 4 after cinitclone.
   */
  public final boolean isBlockingTile() {
    for (int i = 0; i < blockingIds.length; i++) {
      if (mapId == blockingIds[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * False when no battle target is set; otherwise true only when the target's id equals mapId.
   */
  public final boolean isPortalTile() {
    return BattleScreen2.currentTarget != null && mapId == BattleScreen2.currentTarget.id;
  }

  public final boolean isDoorTile() {
    return mapId == 27 || mapId == 28;
  }

  /**
   * After cinitclone hazardIds is a one-element array holding 0, so only mapId 0 matches.
   */
  public final boolean isHazardTile() {
    for (int i = 0; i < hazardIds.length; i++) {
      if (mapId == hazardIds[i]) {
        return true;
      }
    }
    return false;
  }

  public final boolean isSafeTile() {
    return mapId == 26;
  }

  /**
   * Gives the position in animTileIds, or -1 when absent; drawTiles calls it with the already
   * decremented tile id.
   */
  private int findAnimIndex(int tileValue) {
    for (int i = 0; i < animTileIds.length; i++) {
      if (tileValue == animTileIds[i]) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The resource name is "tile" plus the tileset number, e.g. tileset 3 gives "tile3"; a negative
   * tileset returns null, and drawTiles retries the load on later frames.
   */
  private static Image loadTileImage(int tileset) {
    if (tileset < 0) {
      return null;
    }
    return ImageCache.getImage((byte) 14, "/tile/", new StringBuffer("tile").append(tileset).toString(),
        ImageCache.fontImages).image;
  }

  public static Image loadWaterImage(int tileset) {
    if (tileset < 0) {
      return null;
    }
    return ImageCache.getImage((byte) 14, "/tile/", new StringBuffer("water_").append(tileset).toString(),
        ImageCache.fontImages).image;
  }

  public static Image loadSongImage(int tileset) {
    if (tileset < 0) {
      return null;
    }
    return ImageCache.getImage((byte) 14, "/tile/", new StringBuffer("song").append(tileset).toString(),
        ImageCache.fontImages).image;
  }

  /**
   * The stream holds three header bytes (width, height, tileset) followed by width * height tile
   * bytes in row-major order. Tile sheets are reloaded only when the tileset changes or the
   * current sheet has no data. Any exception is printed and leaves needsInit unchanged, and arrays
   * built before the failure stay in place.
   */
  private void readMapData(DataInputStream data, int tileOverride, byte mapType) {
    try {
      width = data.readByte();
      height = data.readByte();
      int tileset = data.readByte();
      // -1 means the tileset byte from the file is used.
      if (tileOverride != -1) {
        tileset = tileOverride;
      }
      if (tilesetId != tileset) {
        tilesetId = tileset;
        tileImage = null;
        tileImage = loadTileImage(tilesetId);
        altTileImage = null;
        altTileImage = loadWaterImage(tilesetId);
      } else if (tileImage == null || tileImage.data == null) {
        tileImage = null;
        tileImage = loadTileImage(tilesetId);
        altTileImage = null;
        altTileImage = loadWaterImage(tilesetId);
      }
      mode = mapType;
      // Only mode 1 builds the 24x24 marker sheet from the "song" image; other modes clear it, and
      // since the field is static this affects every instance.
      if (mode == 1) {
        markerSprite = new SpriteSheet(loadSongImage(tilesetId), 24, 24);
      } else {
        markerSprite = null;
      }
      pixelWidth = width * TILE_SIZE;
      pixelHeight = height * TILE_SIZE;
      // These are the largest camera positions; e.g. 40 tiles wide gives 640 pixels, and on a
      // 240-pixel screen viewX becomes 400.
      viewX = pixelWidth - GameCanvasBase.screenWidth;
      viewY = pixelHeight - GameCanvasBase.screenHeight;
      // The camera's starting point is the focus entity's position minus the screen offsets, or
      // just the negated offsets when there is no focus entity.
      if (EffectSpawner.focusEntity != null) {
        Camera.current.setBounds(viewX, viewY,
            EffectSpawner.focusEntity.x - GameCanvasBase.cameraOffsetX,
            EffectSpawner.focusEntity.y - GameCanvasBase.cameraOffsetY);
      } else {
        Camera.current.setBounds(viewX, viewY, -GameCanvasBase.cameraOffsetX, -GameCanvasBase.cameraOffsetY);
      }
      tileIds = new int[width * height];
      tileTypes = new int[width * height];
      tileCount = width * height;
      // The thresholds are reset on every load and are the same for all tilesets.
      minFloorId = 7;
      maxFloorId = 10;
      floorLowId = 28;
      floorMidId = 37;
      waterStartId = 43;
      waterEndId = 45;
      // animFrameCounts holds the mode that drawAnimatedTile receives: 1 or 2 show the second
      // frame while toggleState is on (2 also spawns effects), and 0 flips frames every 4 ticks;
      // tilesets without an entry get {-1}.
      switch (tilesetId) {
        case 0:
          animTileIds = new int[] { 15, 16 };
          animFrameCounts = new int[2];
          break;
        case 1:
          animTileIds = new int[] { 17 };
          animFrameCounts = new int[1];
          break;
        case 2:
          animTileIds = new int[] { 18, 23 };
          animFrameCounts = new int[] { 2, 0 };
          break;
        case 3:
          animTileIds = new int[] { 17 };
          animFrameCounts = new int[1];
          break;
        case 6:
          animTileIds = new int[] { 16, 17, 18, 19, 21 };
          animFrameCounts = new int[] { 1, 1, 1, 1, 0 };
          break;
        case 7:
          animTileIds = new int[] { 23 };
          animFrameCounts = new int[1];
          break;
        case 8:
          animTileIds = new int[] { 15 };
          animFrameCounts = new int[1];
          break;
        case 11:
          animTileIds = new int[] { 24, 25 };
          animFrameCounts = new int[2];
          break;
        default:
          animTileIds = new int[] { -1 };
          animFrameCounts = new int[1];
          break;
      }
      // Animation frame images start empty and are loaded lazily by drawTiles the first time each
      // tile is seen.
      animFrames = new Image[animTileIds.length];
      for (int i = 0; i < width * height; i++) {
        // read() returns 0 to 255, or -1 at the end of the stream; the byte cast turns 128 to 255
        // into negative values, and those, like -1, fall through to type 0 and are never drawn.
        byte value = (byte) data.read();
        tileIds[i] = value;
        // The thresholds are tested from the highest down, so the first one met wins; e.g. 50
        // gives 4, 44 gives 3, 40 gives 2, 30 gives 1, 8 gives 5 (range 7 to 10), and 12 gives 0.
        if (value >= waterEndId) {
          tileTypes[i] = 4;
        } else if (value >= waterStartId) {
          tileTypes[i] = 3;
        } else if (value >= floorMidId) {
          tileTypes[i] = 2;
        } else if (value >= floorLowId) {
          tileTypes[i] = 1;
        } else if (value >= minFloorId && value <= maxFloorId) {
          tileTypes[i] = 5;
        } else {
          tileTypes[i] = 0;
        }
      }
      needsInit = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Expects a non-negative id; ids past the end of strings give an empty string.
   */
  public static String getString(int id) {
    return id < strings.length ? strings[id] : "";
  }

  /**
   * Only types 0, 1, 3, 4, 7, 8, 10, 17 and 19 have a class (e.g. 17 gives 11, 19 gives 3); every
   * other type gives -1.
   */
  public static byte getItemClass(int type) {
    return type == 0 ? (byte) 11
        : type == 1 ? (byte) 4
            : type == 3 ? (byte) 8
                : type == 4 ? (byte) 6
                    : type == 7 ? (byte) 3
                        : type == 8 ? (byte) 5
                            : type == 10
                                ? (byte) 2
                                : type == 17 ? (byte) 11 : (byte) (type == 19 ? 3 : -1);
  }

  /**
   * rawMapData is replaced only by a non-null array; a null array makes the stream constructor
   * throw, and that exception is caught and printed, leaving the map as it was.
   */
  public final void load(byte[] data, byte mapType) {
    if (data != null) {
      rawMapData = data;
    }
    try {
      ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
      readMapData(new DataInputStream(byteInput), -1, mapType);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the grid from "/map/map" plus the id, then the item map from "/map/itemmap/item_map_"
   * plus the id. Collider cells are marked on the TileMap held in GameScreen.map.
   */
  public final void loadItemsAndMap(int mapId, int tileOverride, byte mapType) {
    TileMap map = GameScreen.map;
    // The tile grid is read before the items, since readMapData rebuilds tileTypes; the cells
    // marked by markBlocked below then stay.
    String mapPath = new StringBuffer("/map/map").append(mapId).toString();
    try {
      readMapData(GameMidlet.openResource(mapPath), tileOverride, mapType);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The layers are cleared even when the grid read above failed.
    for (int i = 0; i < itemLayers.length; i++) {
      itemLayers[i].clear();
    }
    try {
      DataInputStream mapDataStream = GameMidlet.openResource(new StringBuffer("/map/itemmap/item_map_").append(mapId).toString());
      // The item map starts with a short count, followed by one record per item: a short item id
      // and the short cell x and y.
      short itemCount = mapDataStream.readShort();
      for (int i = 0; i < itemCount; i++) {
        ItemData itemData = findItemById(mapDataStream.readShort());
        // Unknown ids still have their two coordinates read, so the stream stays aligned with the
        // next record.
        if (itemData == null) {
          mapDataStream.readShort();
          mapDataStream.readShort();
        } else {
          MapObject object = new MapObject(itemData.id, itemData.spriteId, itemData.widthTiles, itemData.heightTiles, itemData.layer, itemData.category);
          short x = mapDataStream.readShort();
          short y = mapDataStream.readShort();
          // When skipItems is set, only categories 2 and 3 are kept; skipped items neither block
          // cells nor join a layer.
          if (GameMidlet.skipItems && itemData.category != 2 && itemData.category != 3) {
            continue;
          }
          map.markBlocked(x, y, itemData.layer);
          // Converts cell coordinates to pixels, e.g. cell 3 becomes x = 48.
          object.setPosition((int) (x * TILE_SIZE), (int) (y * TILE_SIZE));
          // There are six layers, so items with category 6 or above still block cells but are not
          // stored.
          if (itemData.category < itemLayers.length) {
            itemLayers[itemData.category].add(object);
          }
        }
      }
      short textCount;
      // The text section is a short count followed by entries of a one-byte length and that many
      // single-byte chars, first a name and then a text; each entry adds one null to layer 3.
      if (!GameMidlet.skipItems && (textCount = mapDataStream.readShort()) > 0 && !GameMidlet.skipItems) {
        for (int i = 0; i < textCount; i++) {
          byte nameLen = mapDataStream.readByte();
          String name = "";
          for (int j = 0; j < nameLen; j++) {
            name = new StringBuffer().append(name).append((char) mapDataStream.readByte()).toString();
          }
          byte textLen = mapDataStream.readByte();
          String text = "";
          for (int j = 0; j < textLen; j++) {
            text = new StringBuffer().append(text).append((char) mapDataStream.readByte()).toString();
          }
          itemLayers[3].add((Object) null);
        }
      }
      for (int i = 0; i < itemLayers.length; i++) {
        MathUtil.sortLayer(itemLayers[i]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadDefaultMap() {
    String mapPath = "/map/map_0";
    try {
      readMapData(GameMidlet.openResource(mapPath), -1, (byte) 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Draws only the cells around the camera. The main sheet is 8 tiles wide; animated tiles use
   * lazily loaded frame sheets, and the two water values use the water sheet. A cell whose image
   * is missing triggers a reload and is skipped for that frame.
   */
  public final void drawTiles(Graphics2 graphics) {
    try {
      // Includes a one-tile margin; e.g. a camera x of 100 gives 100 / 16 - 1 = 5, clamped to 0
      // near the edge.
      int startCol = Camera.current.x / TILE_SIZE - 1;
      int startRow = Camera.current.y / TILE_SIZE - 1;
      if (startCol < 0) {
        startCol = 0;
      }
      if (startRow < 0) {
        startRow = 0;
      }
      // With 16 visible columns and a start of 5 the end is 23, then clamped to the map width.
      int endCol = startCol + visibleCols + 2;
      int endRow = startRow + visibleRows + 2;
      if (endCol > width) {
        endCol = width;
      }
      if (endRow > height) {
        endRow = height;
      }
      int col = startCol;
      while (col < endCol) {
        // The null check means nothing is drawn until a grid has been read.
        for (int row = startRow; row < endRow && tileIds != null; row++) {
          int tileId = tileIds[row * width + col] - 1;
          if (tileId >= 0) {
            // Finds the tile's place in the 8-column sheet; e.g. tileId 19 is column 3, row 2, so
            // srcX = 48 and srcY = 32.
            int srcX = tileId % 8 << tileShift;
            int srcY = tileId / 8 << tileShift;
            // The point passed is one tile past the cell's top-left corner; cells that fail the
            // check are skipped.
            if (EffectSpawner.isOnScreen((col << tileShift) + TILE_SIZE, (row << tileShift) + TILE_SIZE, TILE_SIZE,
                TILE_SIZE)) {
              if (this.isAnimatedTile(tileId)) {
                if (this.findAnimIndex(tileId) >= 0) {
                  // Once the frame sheet has data, the tile is drawn animated and continue skips
                  // the rest of this cell's branches.
                  if (this.animFrames[this.findAnimIndex(tileId)] != null
                      && this.animFrames[this.findAnimIndex(tileId)].data != null) {
                    this.drawAnimatedTile(
                        this.animFrames[this.findAnimIndex(tileId)],
                        col << tileShift,
                        row << tileShift,
                        animFrameCounts[this.findAnimIndex(tileId)],
                        graphics);
                    continue;
                  }
                  // On the first sight of an animated tile its "animate_<tileset>_<id>" sheet is
                  // requested and the static tile is drawn meanwhile; with skipItems the frame
                  // stays null, so the static tile is drawn every frame.
                  if (this.animTileIds[this.findAnimIndex(tileId)] != -1) {
                    this.animFrames[this.findAnimIndex(tileId)] = GameMidlet.skipItems ? null
                        : ImageCache.getImage(
                            (byte) 14,
                            "/tile/",
                            new StringBuffer("animate_")
                                .append(tilesetId)
                                .append("_")
                                .append(this.animTileIds[this.findAnimIndex(tileId)])
                                .toString(),
                            ImageCache.fontImages).image;
                    if (tileImage == null || tileImage.data == null) {
                      tileImage = loadTileImage(tilesetId);
                    } else {
                      graphics.drawRegion(
                          tileImage,
                          srcX,
                          srcY,
                          TILE_SIZE,
                          TILE_SIZE,
                          0,
                          col << tileShift,
                          row << tileShift,
                          0);
                    }
                  }
                }
              } else if (tileId < waterStartId - 1 || tileId >= waterEndId - 1) {
                // Values outside the water range (stored 43 and 44, so tileId 42 and 43) are drawn
                // from the main sheet.
                if (tileId >= 0) {
                  if (tileImage == null || tileImage.data == null) {
                    tileImage = loadTileImage(tilesetId);
                  } else {
                    graphics.drawRegion(
                        tileImage,
                        srcX,
                        srcY,
                        TILE_SIZE,
                        TILE_SIZE,
                        0,
                        col << tileShift,
                        row << tileShift,
                        0);
                  }
                }
              } else if (altTileImage == null || altTileImage.data == null) {
                // While the water sheet is missing it is requested again and the cell is drawn
                // from the main sheet.
                altTileImage = loadWaterImage(tilesetId);
                if (tileImage == null || tileImage.data == null) {
                  tileImage = loadTileImage(tilesetId);
                } else {
                  graphics.drawRegion(
                      tileImage,
                      srcX,
                      srcY,
                      TILE_SIZE,
                      TILE_SIZE,
                      0,
                      col << tileShift,
                      row << tileShift,
                      0);
                }
              } else if ((GameScreen.frameCounter % 14 < 7 && col % 2 == 0)
                  || (GameScreen.frameCounter % 14 > 7 && col % 2 != 0)) {
                // Water tiles alternate between two frames, phase-shifted by column parity
                graphics.drawRegion(
                    altTileImage,
                    0,
                    (tileId - (waterStartId - 1) << 1) + 1 << tileShift,
                    TILE_SIZE,
                    TILE_SIZE,
                    0,
                    col << tileShift,
                    row << tileShift,
                    0);
              } else {
                // The water sheet is one tile wide with two rows per water value, k = tileId - 42
                // at rows 2k and 2k + 1; e.g. tileId 43 uses y 32 here and y 48 in the branch
                // above. When frameCounter % 14 is exactly 7, every column uses this branch.
                graphics.drawRegion(
                    altTileImage,
                    0,
                    tileId - (waterStartId - 1) << 1 << tileShift,
                    TILE_SIZE,
                    TILE_SIZE,
                    0,
                    col << tileShift,
                    row << tileShift,
                    0);
              }
            }
          }
        }
        col++;
      }
      // Layer 0 draws only the back frame of each board and its border, after the tiles.
      drawBubbles(graphics, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs only while the map scene is current. Each portal in itemList is drawn with the shared
   * portal sheet, and type 1 portals use the focus sheet. On the frame a missing sheet is
   * requested, that portal is not drawn.
   */
  public final void drawPortals(Graphics2 graphics) {
    if (GameScreen.mapScene == GameScreen.currentScene) {
      for (int i = 0; i < itemList.size(); i++) {
        Enemy2 item = (Enemy2) itemList.get(i);
        SpriteSheet sheet = null;
        if (portalSprite == null || portalSprite.image == null) {
          portalSprite = HudPanel.loadFrames("/misc/", "m_portal", 4);
        } else {
          sheet = portalSprite;
        }
        if (sheet != null && sheet.image != null) {
          // animTick runs from 0 to 100; e.g. with 4 frames, an animTick of 37 gives 9 % 4 = frame
          // 1.
          int rank = animTick / 4 % sheet.frameCount;
          if (item.type == 1) {
            if (focusSprite == null || focusSprite.image == null) {
              focusSprite = HudPanel.loadFrames("/interface/btn_icon/", "btn_focus_1", 5);
            } else {
              sheet = focusSprite;
            }
            rank = 1;
            item.facing = 0;
            // Type 1 portals get facing 2 in the left half of the map and 0 otherwise.
            if (item.x < pixelWidth / 2) {
              item.facing = 2;
            }
            // frame steps through 0 to 3 every 4 calls and is added to x, so the sprite shifts by
            // 0 to 3 pixels.
            item.timer++;
            if (item.timer % 4 == 0) {
              item.frame++;
            }
            if (item.frame > 3) {
              item.frame = 0;
            }
          }
          sheet.draw(
              rank,
              item.x + item.frame,
              item.y + sheet.frameHeight / 2,
              item.facing,
              3,
              graphics);
          // The label is centred above the sprite (align 2), pinned 10 pixels from the left (align
          // 0) or right (align 1) edge when it would overflow, and moved below the sprite when too
          // close to the top.
          int textX = item.x;
          int textY = item.y - sheet.frameHeight + GameScreen.fontHeight - 10;
          int align = 2;
          int textWidth = Font.defaultFont.stringWidth(item.text);
          if (textX - textWidth / 2 < 10) {
            textX = 10;
            align = 0;
          } else if (textX + textWidth / 2 > GameScreen.map.pixelWidth) {
            textX = GameScreen.map.pixelWidth - 10;
            align = 1;
          }
          if (textY < sheet.frameHeight) {
            textY = item.y + sheet.frameHeight - 10;
          }
          if (!BattleScreen2.hideLabels) {
            Font.defaultFont.drawString(
                graphics,
                item.text,
                textX,
                textY + GameScreen.frameCounter / 2 % 4,
                align,
                Font.textColor);
          }
        }
      }
    }
  }

  /**
   * Call once per frame: it advances the portal tick, flips the shared animation toggle on a
   * randomized timer, and eases the background offset.
   */
  public final void update() {
    animTick++;
    if (animTick > 100) {
      animTick = 0;
    }
    if (toggleState) {
      // While on, the toggle turns off once the deadline passes and stays off for
      // MathUtil.randomRange(2000, 3000) ms; the branch below turns it back on for
      // randomRange(1000, 3000) ms.
      if (GameScreen.lastFrameMillis - nextToggleTime > 0L) {
        nextToggleTime = GameScreen.lastFrameMillis + MathUtil.randomRange(2000, 3000);
        toggleState = false;
      }
    } else if (GameScreen.lastFrameMillis - nextToggleTime > 0L) {
      nextToggleTime = GameScreen.lastFrameMillis + MathUtil.randomRange(1000, 3000);
      toggleState = true;
    }
    if (GameScreen.frameCounter % 2 == 0) {
      // Halves the gap every second frame; e.g. from 0 towards 64 it goes 32, 48, 56, 60, 62, and
      // then the check below snaps it to 64.
      scrollOffset = (scrollTarget + scrollOffset) / 2;
    }
    if (MathUtil.abs(scrollOffset - scrollTarget) <= 2) {
      scrollOffset = scrollTarget;
    }
  }

  /**
   * Converts a pixel point to a cell. y < 0 gives 0; x < 0, or a point at or past pixelWidth or
   * pixelHeight, gives 2; before a grid exists the result is 0. E.g. x = 40, y = 50 on a 30-wide
   * map gives index 3 * 30 + 2 = 92.
   */
  public final int getTileType(int x, int y) {
    int tileIndex = y / TILE_SIZE * width + x / TILE_SIZE;
    if (y < 0) {
      return 0;
    }
    return tileIndex <= tileCount && x >= 0 && x < viewX + GameCanvasBase.screenWidth
        && y < viewY + GameCanvasBase.screenHeight
            ? tileTypes != null ? tileTypes[tileIndex] : 0
            : 2;
  }

  /**
   * Each offset pair is added to the item's cell; e.g. cell (10, 5) with offsets {0,0} and {1,0}
   * marks cells 10 and 11 of row 5 as type 2, and cells outside the grid are ignored.
   */
  private void markBlocked(int cellX, int cellY, int[][] offsets) {
    try {
      for (int i = 0; i < offsets.length; i++) {
          if (cellX + offsets[i][0] >= 0 && cellX + offsets[i][0] < width && cellY + offsets[i][1] >= 0 && cellY + offsets[i][1] < height) {
              tileTypes[(cellY + offsets[i][1]) * width + cellX + offsets[i][0]] = 2;
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A null stream only calls markFlagOrSend(8). Otherwise all available bytes are read, and an
   * empty stream falls back to the bundled "/map/item_Table_sttt_data". Each record is a short id,
   * a byte category, a short sprite id, a short duration, a byte collider count, and that many
   * (dx, dy) byte pairs. Parse errors are swallowed and the entries read so far are kept.
   */
  public static void loadItemTable(DataInputStream stream, boolean itemTableMap) {
    if (stream == null) {
      MessageSender.getInstance().markFlagOrSend((byte) 8);
      return;
    }
    try {
      int dataSize = stream.available();
      try {
        byte[] raw = null;
        if (dataSize > 0) {
          raw = new byte[dataSize];
          stream.read(raw);
        }
        byte[] itemTableData = raw;
        try {
          // Cleared first, so the table holds only this stream's items.
          itemTable.clear();
          ByteArrayInputStream byteInput = null;
          DataInputStream dataInput;
          if (itemTableData != null) {
            byteInput = new ByteArrayInputStream(itemTableData);
            dataInput = new DataInputStream(byteInput);
          } else {
            dataInput = GameMidlet.openResource("/map/item_Table_sttt_data");
          }
          short itemCount = dataInput.readShort();
          for (short i = 0; i < itemCount; i++) {
            short id = dataInput.readShort();
            byte category = dataInput.readByte();
            short spriteId = dataInput.readShort();
            short duration = dataInput.readShort();
            byte colliderCount = dataInput.readByte();
            byte colliderCount2 = colliderCount;
            byte colliderCount3 = colliderCount;
            int[][] colliders = new int[colliderCount][2];
            for (int c = 0; c < colliderCount2; c++) {
              colliders[c][0] = dataInput.readByte();
              colliders[c][1] = dataInput.readByte();
            }
            itemTable.add(new ItemData(i, id, spriteId, duration, colliders, category));
          }
        } catch (Exception error) {
        }
      } catch (Exception error) {
      }
      // Flag 8 is set whether or not the parse succeeded; the log entry is written only when
      // itemTableMap is true.
      MessageSender.getInstance().flags[8] = true;
      if (!itemTableMap) {
        return;
      }
      SaveManager.log(MessageSender.logTag, "vertablemap");
    } catch (Exception e) {
    }
  }

  /**
   * Uses the same item-map format as loadItemsAndMap, taken from the given bytes (kept in
   * mapBytes) or from the resource for this mapId. It marks this instance's grid, so it must run
   * after the grid is read, because readMapData replaces tileTypes.
   */
  public final void loadItems(byte[] data) {
    for (int i = 0; i < itemLayers.length; i++) {
      itemLayers[i].clear();
    }
    try {
      DataInputStream dataInput;
      if (data != null) {
        mapBytes = data;
        ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
        dataInput = new DataInputStream(byteInput);
      } else {
        dataInput = GameMidlet.openResource(new StringBuffer("/map/itemmap/item_map_").append(mapId).toString());
      }
      short itemCount = dataInput.readShort();
      for (int i = 0; i < itemCount; i++) {
        ItemData itemData = findItemById(dataInput.readShort());
        if (itemData == null) {
          dataInput.readShort();
          dataInput.readShort();
        } else {
          MapObject object = new MapObject(itemData.id, itemData.spriteId, itemData.widthTiles, itemData.heightTiles, itemData.layer, itemData.category);
          short x = dataInput.readShort();
          short y = dataInput.readShort();
          if (GameMidlet.skipItems && itemData.category != 2 && itemData.category != 3) {
            continue;
          }
          markBlocked(x, y, itemData.layer);
          object.setPosition((int) (x * TILE_SIZE), (int) (y * TILE_SIZE));
          if (itemData.category < itemLayers.length) {
            itemLayers[itemData.category].add(object);
          }
        }
      }
      short textCount;
      if (!GameMidlet.skipItems && (textCount = dataInput.readShort()) > 0 && !GameMidlet.skipItems) {
        for (int i = 0; i < textCount; i++) {
          byte nameLen = dataInput.readByte();
          String name = "";
          for (int j = 0; j < nameLen; j++) {
            name = new StringBuffer().append(name).append((char) dataInput.readByte()).toString();
          }
          byte textLen = dataInput.readByte();
          String text = "";
          for (int j = 0; j < textLen; j++) {
            text = new StringBuffer().append(text).append((char) dataInput.readByte()).toString();
          }
          itemLayers[3].add((Object) null);
        }
      }
      for (int i = 0; i < itemLayers.length; i++) {
        MathUtil.sortLayer(itemLayers[i]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void clearItemLayers() {
    for (int i = 0; i < itemLayers.length; i++) {
      itemLayers[i].clear();
    }
  }

  /**
   * Linear search returning the first match, or null, in which case callers skip the record's
   * coordinates.
   */
  private static ItemData findItemById(int itemId) {
    for (int i = 0; i < itemTable.size(); i++) {
      ItemData item = (ItemData) itemTable.get(i);
      if (item.id == itemId) {
        return item;
      }
    }
    return null;
  }

  /**
   * Tests the point shifted horizontally by dx.
   */
  public final boolean isTileAt(int x, int y, int dx, byte tileType) {
    boolean result = false;
    if (getTileType(x + dx, y) == tileType) {
      result = true;
    }
    return result;
  }

  public final boolean isTileEqualTo(int x, int y, byte tileType) {
    boolean result = false;
    if (getTileType(x, y) == tileType) {
      result = true;
    }
    return result;
  }

  public final boolean isBlockedTile(int x, int y) {
    return getTileType(x, y) == 3;
  }

  /**
   * Calls getTileType up to four times; only types 0 and 3 fail, and since off-map points report
   * type 2 they count as walkable.
   */
  public final boolean isWalkable(int x, int y) {
    return getTileType(x, y) == 1 || getTileType(x, y) == 2 || getTileType(x, y) == 4 || getTileType(x, y) == 5;
  }

  public final boolean isGrassTile(int x, int y) {
    return getTileType(x, y) == 1;
  }

  public static boolean isGrassType(int tileType) {
    return tileType == 1;
  }

  public static boolean isWalkableType(int tileType) {
    return tileType == 1 || tileType == 2 || tileType == 4 || tileType == 5;
  }

  /**
   * Checks the box corners in a fixed order (top-left 1, bottom-right 3, top-right 2, bottom-left
   * 4) and returns the first match, or 0. The width and height parameters hide the fields of the
   * same name.
   */
  public final int getEdgeDirection(int tileType, int x, int y, int width, int height) {
    int topLeft = getTileType(x, y);
    int topRight = getTileType(x + width, y);
    int bottomRight = getTileType(x + width, y + height);
    int bottomLeft = getTileType(x, y + height);
    return topLeft == tileType ? 1
        : bottomRight == tileType ? 3 : topRight == tileType ? 2 : bottomLeft == tileType ? 4 : 0;
  }

  /**
   * Integer division truncates toward zero, so -1 to -15 also give 0.
   */
  public static int toTileCoord(int pixelValue) {
    return pixelValue / TILE_SIZE;
  }

  /**
   * Calls MathUtil.jitter(10), ignoring both its result and any exception.
   */
  public static void pauseBriefly() {
    try {
      MathUtil.jitter(10);
    } catch (Exception e) {
    }
  }

  /**
   * Replaces the list on every call. Each type 1 portal gets a board 74 pixels outward, with
   * facing 0 for portals in the right half, placed 5 * 16 - 5 = 75 pixels below the portal.
   */
  public final void buildBubbles() {
    speechBubbles = new ObjectList((byte) 0);
    for (int i = 0; i < itemList.size(); i++) {
      Enemy2 portal = (Enemy2) itemList.get(i);
      if (portal.type == 1) {
        Enemy2 bubble = new Enemy2();
        if (portal.x > pixelWidth / 2) {
          bubble.x = portal.x + 74;
          bubble.facing = 0;
        } else {
          bubble.x = portal.x - 74;
          bubble.facing = 2;
        }
        bubble.y = portal.y + 5 * TILE_SIZE - 5;
        speechBubbles.add(bubble);
      }
    }
  }

  /**
   * bob is 1 for 5 of every 12 ticks, and timer wraps to 0 after 99999. A board with followsFocus
   * moves 2 pixels outward whenever the focus entity's x equals its own.
   */
  public final void updateBubbles() {
    for (int i = 0; i < speechBubbles.size(); i++) {
      Enemy2 bubble = (Enemy2) speechBubbles.get(i);
      bubble.bob = 0;
      bubble.timer++;
      if (bubble.timer > 99999) {
        bubble.timer = 0;
      }
      if (bubble.timer % 12 < 5) {
        bubble.bob = 1;
      } else {
        bubble.bob = 0;
      }
      if (bubble.followsFocus && EffectSpawner.focusEntity != null
          && EffectSpawner.focusEntity.x == bubble.x) {
        if (bubble.facing == 0) {
          bubble.x += 2;
        } else {
          bubble.x -= 2;
        }
      }
    }
  }

  /**
   * Layer 0 draws board frame 0 and layer 1 draws frame 1 plus the markers, while the border
   * animation is drawn in both layers. Missing images are requested and that board is skipped, and
   * exceptions are swallowed.
   */
  public final void drawBubbles(Graphics2 graphics, int layer) {
    try {
      for (int i = 0; i < speechBubbles.size(); i++) {
        Enemy2 bubble = (Enemy2) speechBubbles.get(i);
        int drawY = bubble.y + bubble.bob;
        if (CountdownScene.boardImage != null && CountdownScene.boardImage.image != null) {
          if (layer == 0) {
            CountdownScene.boardImage.draw(0, bubble.x, drawY, bubble.facing, 33, graphics);
          }
          if (CountdownScene.borderImage != null && CountdownScene.borderImage.image != null) {
            int rank = GameScreen.frameCounter / 3 % CountdownScene.borderImage.frameCount;
            CountdownScene.borderImage.draw(rank, bubble.x, drawY - 37, bubble.facing, 33, graphics);
          } else {
            CountdownScene.borderImage = HudPanel.loadFrames("/misc/", "boad1", 2);
          }
          if (layer == 1) {
            CountdownScene.boardImage.draw(1, bubble.x, drawY, bubble.facing, 33, graphics);
            if (markerSprite != null && markerSprite.image != null) {
              // Four marker copies are laid side by side, one frameWidth apart, starting 40 pixels
              // left of the board.
              for (int i2 = 0; i2 < 4; i2++) {
                int rank = bubble.timer / 4 % markerSprite.frameCount;
                markerSprite.draw(
                    rank,
                    bubble.x - 40 + i2 * markerSprite.frameWidth,
                    bubble.y + 9,
                    bubble.facing,
                    33,
                    graphics);
              }
            } else {
              // Rebuilds the marker sheet whenever it is missing, whatever the map mode.
              markerSprite = new SpriteSheet(loadSongImage(tilesetId), 24, 24);
            }
          }
        } else {
          CountdownScene.boardImage = HudPanel.loadFrames("/misc/", "boad", 2);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * The argument becomes the background base Y. For a battle target of type 2, scrollAmount is set
   * to 200 and stays there, being static, until cinitclone or clears runs again.
   */
  public final void reset(int currentHp) {
    bgIndex = 18;
    scrollBase = currentHp;
    scrollTarget = 0;
    scrollOffset = 0;
    if (BattleScreen2.currentTarget != null && BattleScreen2.currentTarget.type == 2) {
      scrollAmount = 200;
      GameScreen.map.updateScroll(BattleScreen2.currentTarget.x, BattleScreen2.currentTarget.y,
          BattleScreen2.currentTarget.range);
    }
  }

  /**
   * Expects a current battle target with a non-zero maxValue. The sign comes from comparing p1 and
   * p2 and is reversed when p3 is 6, and the magnitude is their percentage gap, capped at 100.
   * E.g. p1 = 300, p2 = 150, maxValue = 600: 50 - 25 = 25, so the target is 25 * 200 / 100 = 50.
   */
  public final void updateScroll(int p1, int p2, int p3) {
    int dir = 0;
    if (p3 == 6) {
      if (p1 > p2) {
        dir = -1;
      } else if (p1 < p2) {
        dir = 1;
      }
    } else if (p1 > p2) {
      dir = 1;
    } else if (p1 < p2) {
      dir = -1;
    }
    int diff = MathUtil.abs(p1 * 100 / BattleScreen2.currentTarget.maxValue
        - p2 * 100 / BattleScreen2.currentTarget.maxValue);
    if (diff > 100) {
      diff = 100;
    }
    scrollTarget = diff * scrollAmount / 100 * dir;
  }

  /**
   * Both images are requested on every call until they load; once cached, later changes to bgIndex
   * do not reload them.
   */
  public final void drawBackground(Graphics2 graphics) {
    if (bgTileA == null) {
      bgTileA = HudPanel.loadImage("/bg/", new StringBuffer("Tuan_b").append(bgIndex).append("_0_0").toString());
    }
    if (bgTileB == null) {
      bgTileB = HudPanel.loadImage("/bg/", new StringBuffer("Tuan_b").append(bgIndex).append("_0_1").toString());
    }
    if (bgTileA != null && bgTileB != null) {
      int stampW = bgTileB.getWidth();
      int stampH = bgTileB.getHeight();
      int drawRange = GameScreen.map.pixelHeight - (scrollBase - scrollOffset);
      // Both counts round up; e.g. a 640-pixel width with 100-pixel stamps gives 7 columns, and a
      // 250-pixel range gives 3 rows.
      int tilesX = GameScreen.map.pixelWidth / stampW;
      if (GameScreen.map.pixelWidth % stampW > 0) {
        tilesX++;
      }
      int tilesY = drawRange / stampH;
      if (drawRange % stampH > 0) {
        tilesY++;
      }
      for (int row = 0; row < tilesY; row++) {
        for (int col = 0; col < tilesX; col++) {
          int x = col * stampW;
          int y = scrollBase - scrollOffset + row * stampH;
          if (EffectSpawner.isOnScreen(x, y, stampW, stampH)) {
            // The top-edge image sits directly above the first row of repeating stamps.
            if (row == 0) {
              graphics.drawImage(bgTileA, x, y - bgTileA.getHeight(), 0);
            }
            graphics.drawImage(bgTileB, x, y, 0);
          }
        }
      }
    }
  }

  public static void cinitclone() {
    strings = Labels.strings;
    TILE_SIZE = 16;
    itemList = new ObjectList((byte) 0);
    int[] values = new int[] { 5, 4, 1, 0 };
    pathIds = new short[] { 5, 6, 7, 8, 9 };
    blockingIds = new short[] { 4 };
    hazardIds = new short[1];
    itemTable = new ObjectList((byte) 0);
    // Six empty slots, filled with lists by each constructor.
    itemLayers = new ObjectList[6];
    scrollAmount = 64;
  }

  /**
   * After this call, cinitclone must run again before any instance is used, since TILE_SIZE 0
   * would make the divisions in the constructor and getTileType throw.
   */
  public static void clears() {
    strings = null;
    TILE_SIZE = 0;
    itemList = null;
    pathIds = null;
    blockingIds = null;
    hazardIds = null;
    nextToggleTime = 0L;
    toggleState = false;
    markerSprite = null;
    rawMapData = null;
    portalSprite = null;
    focusSprite = null;
    itemTable = null;
    itemLayers = null;
    mapBytes = null;
    scrollAmount = 0;
  }

  /**
   * Same scan as findAnimIndex; true exactly when that method would return 0 or more.
   */
  private boolean isAnimatedTile(int tileValue) {
    for (int i = 0; i < animTileIds.length; i++) {
        if (tileValue == animTileIds[i]) {
            return true;
        }
    }
    return false;
  }

  /**
   * The frame sheet is one tile wide, with frame 0 at y 0 and frame 1 at y 16. While toggleState
   * is off, frame 0 is shown. Mode 2 also spawns effect 157 on every 100th frame, somewhere in the
   * middle half of the image width, and any other mode flips every 4 frames.
   */
  private void drawAnimatedTile(Image image, int x, int y, int frameCount, Graphics2 graphics) {
    try {
      if (image != null && image.data != null) {
        int frame = 0;
        if (toggleState) {
          switch (frameCount) {
            case 1:
            case 2:
              frame = 1;
              if (frameCount == 2 && GameScreen.frameCounter % 100 == 0) {
                EffectSpawner.spawn(
                    157,
                    x + MathUtil.randomRange(image.getWidth() / 4, image.getWidth() - image.getWidth() / 4),
                    y + image.getHeight() / 2 - MathUtil.jitter(5),
                    1, 0);
              }
              break;
            default:
              frame = GameScreen.frameCounter / 4 % 2;
              break;
          }
        }
        graphics.drawRegion(image, 0, frame * TILE_SIZE, TILE_SIZE, TILE_SIZE, 0, x, y, 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
