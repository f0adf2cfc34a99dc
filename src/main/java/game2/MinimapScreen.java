/*
 * Draws a scrollable world map built from bitmap tiles, with one marker per level, and lets the
 * player choose a level to travel to. The constructor sizes the panel, the map and the camera from
 * the first tile. onEnter loads every tile and puts the cursor on the player's current map.
 * Direction keys in update and touches in updateWidgets move the cursor, and both call
 * selectNearestLevel, which snaps the cursor to a marker and rebuilds the dialog text and button
 * list. Button 0 passes the chosen level to MessageSender, and button 1 returns to the world. The
 * static arrays are shared by all instances and are filled or dropped by initStatics and
 * clearStatics.
 */
package game2;

import game2.main.Display;

public final class MinimapScreen extends GameScreen2
{
    /**
     * Map tiles. The constructor sizes this array to 8 when playerClass is 2 and to 4 otherwise.
     * Entries may be null, and draw loads any null entry on the spot.
     */
    private static Bitmap[] minimapTiles;
    /**
     * Marker sprite drawn with frame 0 for unlocked levels, 1 for the blinking current map and 2
     * for the rest. draw loads it when it is missing.
     */
    public static Animation pointerImage;
    /**
     * Top-left corner of the tile area inside the scrolled panel. Level coordinates, the cursor
     * and touch positions are all measured from this point.
     */
    private int originX, originY;
    /**
     * Size of the whole scrollable panel, margins included. The camera's scroll range and the
     * cursor's lower bound are derived from it.
     */
    private int panelWidth, panelHeight;
    /**
     * Size of the tile area alone. The cursor's right edge and the touch hit test use it.
     */
    private int mapWidth, mapHeight;
    /**
     * Cursor position in map coordinates, relative to originX and originY.
     */
    private int cursorX, cursorY;
    private int panelMargin;
    private int panelMarginTop;
    /**
     * Index into levelCoords of the selected level. lastLevel holds the level the dialog was last
     * rebuilt for, so selectNearestLevel rebuilds it only when the selection changes.
     */
    private short currentLevel;
    private short lastLevel;
    private Button startButton, exitButton;
    /**
     * Dialog panel rectangle, computed by showLevelDialog. onEnter reads panelY and panelH to
     * place the buttons.
     */
    private int panelX, panelY, panelW, panelH;
    /**
     * Buttons drawn and updated with the dialog. startButton is added only when the selected level
     * differs from the map the player is on.
     */
    private ObjectList buttons = new ObjectList();
    /**
     * Number of levelCoords entries that draw shows markers for: 71 when playerClass is 2,
     * otherwise 33.
     */
    private int levelCount;
    /**
     * Pixel offset of each tile from the origin, indexed like minimapTiles.
     */
    private int[][] tileOffsets;
    private Tooltip tooltip;
    private String tooltipText;
    /**
     * NPC whose overlay and name head the dialog panel. While it is null, selectNearestLevel sets
     * thirdWidget instead of rebuilding the dialog.
     */
    private Mob dialog;
    public static short[] restrictedLevels;
    /**
     * Amount shown in the travel question for each level index. Indices past the end of this array
     * show 0.
     */
    public static int[] levelValues;
    public byte iconId;
    /**
     * Marker position of each level relative to the origin. A pair of -1 values means the level
     * has no marker: draw skips it, and selectNearestLevel never selects it. initLevelCoords
     * replaces this table.
     */
    private int[][] levelCoords = { { 24, 24 }, { 62, 39 }, { 43, 62 }, { 33, 90 }, { 42, 134 }, { 216, 226 },
            { 220, 201 }, { 183, 213 }, { 137, 225 }, { 126, 197 }, { 63, 186 }, { 94, 165 }, { 94, 141 },
            { 129, 131 }, { 102, 87 }, { 148, 105 }, { 203, 92 }, { 192, 124 }, { 223, 154 }, { 228, 74 },
            { 223, 52 }, { 206, 31 }, { 226, 26 }, { 183, 44 }, { 149, 48 }, { 132, 31 }, { 144, 20 },
            { -1, -1 }, { 26, 181 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };
    /**
     * Camera holding the scroll position (x, y), its target (targetX, targetY) and its limits
     * (maxX, maxY).
     */
    private Camera scrollState;
    /**
     * update sets this true and clears it when a direction key moves the cursor. Selection is
     * re-checked only while it stays true.
     */
    private static boolean suppressInput;
    /**
     * Touch position and camera position at the moment a drag began. updateWidgets measures drag
     * distance from these.
     */
    private int dragStartX, dragStartY;
    private int mapStartX, mapStartY;
    private boolean dragging;

    @Override
    public final void onEnter()
    {
        super.onEnter();
        // Every tile is loaded again on each entry, replacing any loaded earlier. initTileOffsets
        // below does not need this, since it reads only tile 0, which the constructor loads.
        for (int i = 0; i < MinimapScreen.minimapTiles.length; i++) {
            MinimapScreen.minimapTiles[i] = Hud.loadImage("/minimap/", "minimap_" + i);
        }
        this.currentLevel = (short) GameCanvas.tileMap.mapIndex;
        // The coordinate table and tile offsets are rebuilt before the cursor is read from
        // levelCoords.
        this.initLevelCoords();
        this.initTileOffsets();
        // The cursor starts on the current map's marker. If that entry is the -1 pair, the cursor
        // goes to (-1,-1) and currentLevel is left unchanged.
        this.cursorX = this.levelCoords[this.currentLevel][0];
        this.cursorY = this.levelCoords[this.currentLevel][1];
        this.selectNearestLevel();
        // Only the camera's target is set here, so that the cursor sits near the screen centre,
        // shifted by panelOffset vertically.
        this.scrollState.targetX = this.cursorX - Display.centerX;
        this.scrollState.targetY = this.cursorY - Display.centerY + Display.panelOffset;
        this.dialog = new NpcSprite(36, 0, (byte) 2, (byte) 0, (short) 1005, Ids.npcNames[5], (byte) (-1), "6,3", null, "", null,
                0, 0, false);
        // Mode 0 builds the travel question and computes panelX, panelY, panelW and panelH, which
        // the button placement below depends on.
        this.showLevelDialog((byte) 0);
        this.buttons = new ObjectList();
        if (this.currentLevel != (short) GameCanvas.tileMap.mapIndex) {
            this.buttons.add(this.startButton);
        }
        this.buttons.add(this.exitButton);
        // The two buttons sit side by side, 5 px either side of the screen centre and 5 px above
        // the bottom of the panel.
        this.startButton.setBounds(Display.centerX - Button.buttonWidth - 5,
                this.panelY + this.panelH - Button.buttonHeight - 5, Button.buttonWidth, Button.buttonHeight,
                this.startButton.label);
        this.exitButton.setBounds(Display.centerX + 5,
                this.panelY + this.panelH - Button.buttonHeight - 5, Button.buttonWidth, Button.buttonHeight,
                this.exitButton.label);
    }

    private void initLevelCoords()
    {
        // Only levelCount depends on the class. The table below always has 71 entries, so for
        // other classes draw shows the first 33 while selectNearestLevel still scans all 71.
        if (Config.playerClass == 2) {
            this.levelCount = 71;
        } else {
            this.levelCount = 33;
        }
        this.levelCoords = new int[][] { { 24, 24 }, { 62, 39 }, { 43, 62 }, { 33, 90 }, { 42, 134 }, { 216, 226 },
                { 220, 201 }, { 183, 213 }, { 137, 225 }, { 126, 197 }, { 63, 186 }, { 94, 165 }, { 94, 141 },
                { 129, 131 }, { 102, 87 }, { 148, 105 }, { 203, 92 }, { 192, 124 }, { 223, 154 }, { 228, 74 },
                { 223, 52 }, { 206, 31 }, { 226, 26 }, { 183, 44 }, { 149, 48 }, { 132, 31 }, { 144, 20 },
                { -1, -1 }, { 26, 181 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
                { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
                { -1, -1 }, { 367, 43 }, { 269, 12 }, { -1, -1 }, { -1, -1 }, { 452, 33 }, { -1, -1 }, { 479, 89 },
                { -1, -1 }, { -1, -1 }, { 480, 182 }, { 437, 215 }, { -1, -1 }, { -1, -1 }, { 341, 235 }, { -1, -1 },
                { -1, -1 }, { 281, 192 }, { -1, -1 }, { -1, -1 }, { 284, 109 }, { 296, 67 }, { -1, -1 }, { -1, -1 },
                { 429, 113 }, { -1, -1 }, { -1, -1 }, { 349, 145 } };
    }

    private void initTileOffsets()
    {
        // Entry i is placed at column i/2 and row i%2 of a grid whose cells are the size of tile
        // 0. With 128x96 tiles, entry 5 is at {256, 96}. When there are four tiles, only the first
        // four entries are used, which form a 2x2 grid. For classes above 2 the field is left as
        // it was.
        if (Config.playerClass <= 2) {
            this.tileOffsets = new int[][] { new int[2], { 0, MinimapScreen.minimapTiles[0].height() },
                    { MinimapScreen.minimapTiles[0].width(), 0 },
                    { MinimapScreen.minimapTiles[0].width(), MinimapScreen.minimapTiles[0].height() },
                    { 2 * MinimapScreen.minimapTiles[0].width(), 0 },
                    { 2 * MinimapScreen.minimapTiles[0].width(), MinimapScreen.minimapTiles[0].height() },
                    { 3 * MinimapScreen.minimapTiles[0].width(), 0 },
                    { 3 * MinimapScreen.minimapTiles[0].width(), MinimapScreen.minimapTiles[0].height() } };
        }
    }

    private void showLevelDialog(final byte mode)
    {
        if (this.dialog != null) {
            final short lvl = this.currentLevel;
            // Mode 2 is used for a level that cannot be travelled to and is not the current map.
            // Mode 1 is used for the current map. Mode 0 asks whether to travel, and shows the
            // level's value and the coin unit.
            if (mode == 2) {
                this.tooltipText = new StringBuffer().append(Ids.teleportMessages[0]).append(" ")
                        .append(TileMap.getString(lvl)).append(". ").append(Ids.teleportMessages[1]).append(".").toString();
            } else if (mode == 1) {
                this.tooltipText = new StringBuffer().append(Ids.teleportMessages[2]).append(", ")
                        .append(TileMap.getString(lvl)).append(".").toString();
            } else {
                this.tooltipText = new StringBuffer().append(Ids.teleportMessages[3]).append(" ")
                        .append(TileMap.getString(lvl)).append(" ").append(Ids.teleportMessages[4]).append(" ")
                        .append((lvl < MinimapScreen.levelValues.length) ? MinimapScreen.levelValues[lvl] : 0)
                        .append(" ").append(Ids.coinUnit).append("?").toString();
            }
            // The panel is at least Display.centerX wide and is widened to fit the text plus 20
            // px. With centerX 160 and text 230 px wide, panelW becomes 250.
            this.panelW = Display.centerX;
            if (this.panelW < Font.defaultFont.stringWidth(this.tooltipText) + 20) {
                this.panelW = Font.defaultFont.stringWidth(this.tooltipText) + 20;
            }
            this.panelH = 70;
            this.panelX = Display.centerX - this.panelW / 2;
            // The panel is 70 px tall, centred horizontally and 5 px above the bottom of the
            // screen. The tooltip starts 10 px inside it and one line down, below the title.
            this.panelY = Display.screenHeight - this.panelH - 5;
            (this.tooltip = new Tooltip()).setup(this.tooltipText, this.panelX + 10,
                    this.panelY + 10 + GameCanvas.lineHeight, this.panelW, Font.defaultFont);
        }
    }

    public MinimapScreen()
    {
        this.iconId = -1;
        this.panelMargin = 20;
        this.panelMarginTop = 60;
        this.levelCount = 0;
        if (Config.playerClass == 2) {
            // Only tile 0 is loaded here, because its width and height size the panel, the map and
            // the camera.
            MinimapScreen.minimapTiles = new Bitmap[8];
        } else {
            MinimapScreen.minimapTiles = new Bitmap[4];
        }
        MinimapScreen.minimapTiles[0] = Hud.loadImage("/minimap/", "minimap_0");
        if (Config.playerClass == 2) {
            // Class 2 uses a 4x2 tile map; other classes use 2x2. For example, with 120x100 tiles
            // in the 2x2 case, panelWidth is 2*(20+120)=280, panelHeight is 2*(60+100)=320,
            // mapWidth is 240 and mapHeight is 200.
            this.panelWidth = 2 * this.panelMargin + 4 * MinimapScreen.minimapTiles[0].width();
            this.panelHeight = 2 * (this.panelMarginTop + MinimapScreen.minimapTiles[0].height());
            this.mapWidth = 4 * MinimapScreen.minimapTiles[0].width();
            this.mapHeight = 2 * MinimapScreen.minimapTiles[0].height();
        } else {
            this.panelWidth = 2 * (this.panelMargin + MinimapScreen.minimapTiles[0].width());
            this.panelHeight = 2 * (this.panelMarginTop + MinimapScreen.minimapTiles[0].height());
            this.mapWidth = 2 * MinimapScreen.minimapTiles[0].width();
            this.mapHeight = 2 * MinimapScreen.minimapTiles[0].height();
        }
        // The panel is centred on the screen and then pushed in by the margin. When the panel is
        // wider than the screen, the result is clamped so the margin still shows. With screenWidth
        // 240 and panelWidth 280, originX = 20 + (-40)/2 = 0, which is clamped to 20.
        this.originX = this.panelMargin + (Display.screenWidth - this.panelWidth) / 2;
        this.originY = this.panelMarginTop / 3 + (Display.screenHeight - this.panelHeight) / 2;
        if (this.originX < this.panelMargin) {
            this.originX = this.panelMargin;
        }
        if (this.originY < this.panelMarginTop / 3) {
            this.originY = this.panelMarginTop / 3;
        }
        this.scrollState = new Camera();
        // The camera receives how far the panel exceeds the screen on each axis.
        this.scrollState.setOrigin(this.panelWidth - Display.screenWidth,
                this.panelHeight - Display.screenHeight, 0, 0);
        this.initLevelCoords();
        this.initTileOffsets();
        this.cursorX = this.levelCoords[0][0];
        this.cursorY = this.levelCoords[0][1];
        // The view is centred on level 0's marker, clamped to the scroll range. The target is then
        // set equal to the position, so the first frame does not animate.
        this.scrollState.x = this.cursorX - Display.centerX;
        this.scrollState.y = this.cursorY - Display.centerY;
        if (this.scrollState.x < 0) {
            this.scrollState.x = 0;
        }
        if (this.scrollState.x > this.scrollState.maxX) {
            this.scrollState.x = this.scrollState.maxX;
        }
        if (this.scrollState.y < 0) {
            this.scrollState.y = 0;
        }
        if (this.scrollState.y > this.scrollState.maxY) {
            this.scrollState.y = this.scrollState.maxY;
        }
        this.scrollState.targetX = this.scrollState.x;
        this.scrollState.targetY = this.scrollState.y;
        // The ids 0 and 1 are the index values handled in onRelease.
        this.startButton = new Button(Ids.go, 0, this);
        this.exitButton = new Button(Ids.cancel, 1, this);
        // dialog is still null here, so this selection only sets or clears thirdWidget.
        this.selectNearestLevel();
    }

    private void selectNearestLevel()
    {
        // The first marker in table order that lies within 9 px on both axes wins, even if a later
        // marker is closer. For example, cursor (30,28) against level 0 at (24,24) gives
        // differences of 6 and 4, so the cursor snaps to level 0. If no marker is near, the cursor
        // stays where it is and currentLevel keeps its old value.
        for (int i = 0; i < this.levelCoords.length; i++) {
            if (MathUtils.abs(this.cursorX - this.levelCoords[i][0]) < 10
                    && MathUtils.abs(this.cursorY - this.levelCoords[i][1]) < 10) {
                // snap the cursor onto the level marker it is close to
                this.cursorX = this.levelCoords[i][0];
                this.cursorY = this.levelCoords[i][1];
                // Snapping to a -1 pair moves the cursor to (-1,-1) but returns without changing
                // the selection.
                if (this.cursorX > 0 && this.cursorY > 0) {
                    this.currentLevel = (short) i;
                    // isLevelUnlocked returns true only for levels listed in restrictedLevels
                    // other than the current map. Those get the travel question; every other level
                    // gets an informational message with only the exit button.
                    if (isLevelUnlocked(this.currentLevel)) {
                        if (this.dialog != null) {
                            // update calls this every frame in which no key moved the cursor, so
                            // the guard keeps the Tooltip from being rebuilt each frame.
                            if (this.currentLevel != this.lastLevel) {
                                this.showLevelDialog((byte) 0);
                                this.buttons = new ObjectList();
                                if (this.currentLevel != (short) GameCanvas.tileMap.mapIndex) {
                                    this.buttons.add(this.startButton);
                                }
                                this.buttons.add(this.exitButton);
                                this.lastLevel = this.currentLevel;
                            }
                        } else if (this.currentLevel != (short) GameCanvas.tileMap.mapIndex) {
                            this.thirdWidget = this.startButton;
                        }
                    } else if (this.dialog == null) {
                        this.thirdWidget = null;
                    } else if (this.currentLevel != this.lastLevel) {
                        // Mode 1 tells the player they are already on this map; mode 2 is used for
                        // any other level.
                        if (GameCanvas.tileMap.mapIndex != i) {
                            this.showLevelDialog((byte) 2);
                        } else {
                            this.showLevelDialog((byte) 1);
                        }
                        this.buttons = new ObjectList();
                        this.buttons.add(this.exitButton);
                        this.lastLevel = this.currentLevel;
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        try {
            // The background is filled before the translate, so it covers the screen regardless of
            // scroll. All drawing after the translate uses panel coordinates.
            canvas.setColor(-15463396);
            canvas.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
            canvas.translate(-this.scrollState.x, -this.scrollState.y);
            // A missing tile is loaded instead of drawn, so it first appears on the next frame.
            for (int i = 0; i < MinimapScreen.minimapTiles.length; i++) {
                if (MinimapScreen.minimapTiles[i] != null) {
                    canvas.drawImage(MinimapScreen.minimapTiles[i],
                            this.originX + this.tileOffsets[i][0], this.originY + this.tileOffsets[i][1], 0);
                } else {
                    MinimapScreen.minimapTiles[i] = Hud.loadImage("/minimap/", "minimap_" + i);
                }
            }
            for (int i = 0; i < this.levelCount; i++) {
                int frame;
                if (isLevelUnlocked(i)) {
                    frame = 0;
                } else {
                    frame = 2;
                }
                // The current map overrides the unlocked or locked frame with a blink: frame 1 for
                // 12 of every 14 frames, then frame 0 for 2 frames.
                if (GameCanvas.tileMap.mapIndex == i) {
                    if (GameCanvas.frameCounter % 14 < 12) {
                        frame = 1;
                    } else {
                        frame = 0;
                    }
                }
                if (this.levelCoords[i][0] != -1) {
                    if (MinimapScreen.pointerImage != null && MinimapScreen.pointerImage.image != null) {
                        MinimapScreen.pointerImage.drawFrame(frame, this.originX + this.levelCoords[i][0],
                                this.originY + this.levelCoords[i][1], 3, canvas);
                    } else {
                        MinimapScreen.pointerImage = Hud.loadSprite("/minimap/", "minimap_pointer", 3);
                    }
                }
            }
            // Yields an offset of -5 to 0 that repeats every 6 frames, so the badge over the
            // cursor bobs up and down.
            final int bounce = GameCanvas.frameCounter % 6 - 5;
            canvas.drawImage(Hud.badgeImage, this.originX + this.cursorX, this.originY + this.cursorY + bounce, 40);
            // The level name is drawn under the selected marker, 3 px plus half the pointer height
            // below it.
            if (this.currentLevel >= 0 && this.levelCoords[this.currentLevel][0] != -1 && this.levelCoords[this.currentLevel][1] != -1) {
                final int x = this.originX + this.levelCoords[this.currentLevel][0];
                final int y = this.originY + this.levelCoords[this.currentLevel][1] + 3;
                Font.defaultFont.drawTextWith(canvas, TileMap.getString(this.currentLevel), x, y + MinimapScreen.pointerImage.height / 2, 2, Font.textColor);
            }
            // The dialog is drawn last so it covers the map and markers.
            super.draw(canvas);
            this.drawDialog(canvas);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private void drawDialog(final Canvas2 canvas)
    {
        if (this.dialog != null) {
            // The panel, NPC overlay and title are drawn at the panel's top-left corner, with the
            // title one line below it. Each button is drawn at the x and y set in onEnter.
            GameCanvas.resetClip(canvas);
            final int x = this.panelX;
            final int y = this.panelY;
            Hud.drawTiledPanel(canvas, x, y, this.panelW, this.panelH, true);
            this.dialog.drawOverlay(canvas, x, y);
            Hud.drawTitle(canvas, this.dialog.displayName, x + 5,
                    y + GameCanvas.lineHeight);
            if (this.tooltip != null) {
                this.tooltip.draw(canvas, 0);
            }
            GameCanvas.resetClip(canvas);
            for (int i = 0; i < this.buttons.size(); ++i) {
                final Button b = (Button) this.buttons.get(i);
                b.draw(canvas, b.x, b.y);
            }
        }
    }

    @Override
    public final void update()
    {
        MinimapScreen.suppressInput = true;
        // At most one direction is handled per frame, in the order 2, 0, 1, 3. The cursor moves 5
        // px per step. Once it passes an edge, the next press pins it to that edge.
        if (GameCanvas.isDirectionPressed(2)) {
            if (this.cursorX > 0) {
                this.cursorX -= 5;
            } else {
                this.cursorX = 0;
            }
            this.scrollState.targetX = this.cursorX - Display.centerX;
            MinimapScreen.suppressInput = false;
        } else if (GameCanvas.isDirectionPressed(0)) {
            if (this.cursorX < this.mapWidth) {
                this.cursorX += 5;
            } else {
                this.cursorX = this.mapWidth;
            }
            this.scrollState.targetX = this.cursorX - Display.centerX;
            MinimapScreen.suppressInput = false;
        } else if (GameCanvas.isDirectionPressed(1)) {
            if (this.cursorY > 0) {
                this.cursorY -= 5;
            } else {
                this.cursorY = 0;
            }
            this.scrollState.targetY = this.cursorY - Display.centerY + Display.panelOffset;
            MinimapScreen.suppressInput = false;
        } else if (GameCanvas.isDirectionPressed(3)) {
            // panelHeight - 2*panelMarginTop equals twice the tile height, which is mapHeight. For
            // example, 320 - 120 = 200.
            if (this.cursorY < this.panelHeight - 2 * this.panelMarginTop) {
                this.cursorY += 5;
            } else {
                this.cursorY = this.panelHeight - 2 * this.panelMarginTop;
            }
            this.scrollState.targetY = this.cursorY - Display.centerY + Display.panelOffset;
            MinimapScreen.suppressInput = false;
        }
        // Snapping happens only on frames without movement. A 5 px step from a marker is still
        // within 10 px of it, so snapping while moving would pull the cursor back and it could
        // never leave.
        if (MinimapScreen.suppressInput) {
            this.selectNearestLevel();
        }
        // Keys 12 and 5 press start only when the list holds more than the exit button. Both the
        // down and held flags are cleared, so one key press fires only once.
        if (GameCanvas.keyHeld[12] || GameCanvas.keyHeld[5]) {
            if (this.buttons.size() > 1) {
                this.startButton.press();
            }
            GameCanvas.clearKeyDown(12);
            GameCanvas.clearKeyHeld(12);
            GameCanvas.clearKeyDown(5);
            GameCanvas.clearKeyHeld(5);
        } else if (GameCanvas.keyHeld[13]) {
            this.exitButton.press();
            GameCanvas.clearKeyDown(13);
            GameCanvas.clearKeyHeld(13);
        }
        super.update();
        this.scrollState.update();
        // When the player is dead, the map closes and the world screen is entered.
        if (Effects.player.dead) {
            GameCanvas.world.onEnter();
        }
        if (this.dialog != null) {
            if (this.tooltip != null) {
                this.tooltip.advance();
            }
            for (int i = 0; i < this.buttons.size(); ++i) {
                ((Button) this.buttons.get(i)).update();
            }
        }
    }

    @Override
    public final void updateWidgets()
    {
        super.updateWidgets();
        if (GameCanvas.dragged[0]) {
            // The first dragged frame records the finger and camera positions. Later frames scroll
            // against the finger's motion: with dragStartX 100, mapStartX 50 and the finger at 80,
            // x becomes 70, clamped to 0..maxX. The target is set equal to the position so the
            // camera does not ease back.
            if (!this.dragging) {
                this.dragStartX = GameCanvas.touchX[0];
                this.dragStartY = GameCanvas.touchY[0];
                this.mapStartX = this.scrollState.x;
                this.mapStartY = this.scrollState.y;
                this.dragging = true;
            } else {
                this.scrollState.x = this.mapStartX - (GameCanvas.touchX[0] - this.dragStartX);
                this.scrollState.y = this.mapStartY - (GameCanvas.touchY[0] - this.dragStartY);
                if (this.scrollState.x < 0) {
                    this.scrollState.x = 0;
                }
                if (this.scrollState.x > this.scrollState.maxX) {
                    this.scrollState.x = this.scrollState.maxX;
                }
                if (this.scrollState.y < 0) {
                    this.scrollState.y = 0;
                }
                if (this.scrollState.y > this.scrollState.maxY) {
                    this.scrollState.y = this.scrollState.maxY;
                }
                this.scrollState.targetX = this.scrollState.x;
                this.scrollState.targetY = this.scrollState.y;
            }
        }
        // A held pointer, or no drag, ends the drag and clears its start point.
        if (GameCanvas.pointerHeld[0] || !GameCanvas.dragged[0]) {
            this.dragging = false;
            this.dragStartX = 0;
            this.dragStartY = 0;
        }
        if (GameCanvas.pointerDown[0] || GameCanvas.dragged[0]) {
            // The touch point is converted to map coordinates by adding the scroll and subtracting
            // the origin. Only points strictly inside the tile area move the cursor, so a drag
            // also drags the cursor along.
            final int px = GameCanvas.touchX[0] + this.scrollState.x - this.originX;
            final int py = GameCanvas.touchY[0] + this.scrollState.y - this.originY;
            boolean inMap = false;
            if (px > 0 && px < this.mapWidth && py > 0 && py < this.mapHeight) {
                inMap = true;
            }
            if (inMap) {
                this.cursorX = GameCanvas.touchX[0] + this.scrollState.x - this.originX;
                this.cursorY = GameCanvas.touchY[0] + this.scrollState.y - this.originY;
                this.selectNearestLevel();
            }
        }
    }

    private static boolean isLevelUnlocked(final int level)
    {
        // Returns true only when level is in restrictedLevels and is not the current map. With {0,
        // 5, 9}, on map 0, level 5 gives true, while level 0 and level 3 give false.
        for (int i = 0; i < MinimapScreen.restrictedLevels.length; i++) {
            if (level == MinimapScreen.restrictedLevels[i]
                    && GameCanvas.tileMap.mapIndex != MinimapScreen.restrictedLevels[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onRelease(final int index, final int param2)
    {
        super.onRelease(index, param2);
        switch (index) {
            // Start shows a wait message, sends the selected level with iconId, then clears the
            // overlay. Cancel returns to the world.
            case 0: {
                GameCanvas.showMessage(Ids.pleaseWait);
                MessageSender.getInstance().sendChoice(this.currentLevel, this.iconId);
                GameCanvas.clearOverlayIfClosed();
                break;
            }
            case 1: {
                GameCanvas.world.onEnter();
                break;
            }
        }
    }

    public static void initStatics()
    {
        // Default contents. The constructor replaces minimapTiles with an array sized for the
        // class. levelValues has one entry, so only level 0 shows a nonzero amount.
        MinimapScreen.minimapTiles = new Bitmap[4];
        MinimapScreen.restrictedLevels = new short[]{0, 5, 9};
        MinimapScreen.levelValues = new int[1];
    }

    public static void clearStatics()
    {
        // Drops the shared arrays. initStatics must run before another screen is used, since draw,
        // isLevelUnlocked and the constructor dereference them.
        MinimapScreen.pointerImage = null;
        MinimapScreen.minimapTiles = null;
        MinimapScreen.restrictedLevels = null;
        MinimapScreen.levelValues = null;
        MinimapScreen.suppressInput = false;
    }

    static {
        Static.regClass(38);
        // Fills the shared arrays when the class loads, before any instance exists.
        initStatics();
    }
}
