/*
 * Shows a scrollable map built from 4 or 8 tile images, draws a pointer at each location in a
 * coordinate table, and lets the player pick a location with direction keys or touch. tick and
 * handleDrag move a target position in map coordinates. selectNearestPoint snaps that target onto
 * a listed point and updates currentIndex, the popup text and which buttons are offered. render
 * draws the tiles, the pointers, a bobbing marker and the selected point's name under a viewport
 * translation, then the popup panel. Pressing the first button sends the selected index and iconId
 * through MessageSender in onPress slot 0.
 */
package unnamed;

import main.GameCanvasBase;

public final class Minimap extends Camera {
	static {
		Static.regClass(38);
		// cinitclone has to run before any instance is built, because the constructor's
		// selectNearestPoint call reads specialIds through isSpecialPoint.
		cinitclone();
	}
	/**
	 * Index into pointCoords of the selected point. onShow sets it to the scene id, and after that
	 * only a selectNearestPoint match on a row with positive coordinates changes it.
	 */
	private short currentIndex;
	/**
	 * Index for which the tooltip and button list were last rebuilt. Snapping again onto the same
	 * point leaves the popup as it is.
	 */
	private short lastIndex;
	/**
	 * Sent together with currentIndex by onPress slot 0; this class never assigns it anything but
	 * -1.
	 */
	public byte iconId = -1;
	private MenuItem firstButton;
	private MenuItem secondButton;
	/**
	 * Buttons that are drawn and updated. Each rebuild adds secondButton last, with firstButton
	 * before it when offered, so tick's size() > 1 test means firstButton is present.
	 */
	private ObjectList buttons;
	private int mapWidth;
	private int mapHeight;
	/**
	 * Map tiles, 4 or 8 depending on Hero.mode; tile i is drawn at iconOffsets[i] from the origin.
	 */
	private static Image[] minimapImages;
	private int marginX;
	private int marginY;
	/**
	 * The tiled area is 2 or 4 tile columns wide and 2 rows high. Touch hits must fall strictly
	 * inside it, and the target is kept in it.
	 */
	private int maxScrollY;
	private int maxScrollX;
	private int pointCount;
	/**
	 * Screen position of the map's top-left corner before the viewport shift. Point coordinates
	 * and the target are added to it.
	 */
	private int originX;
	private int originY;
	private Viewport viewport;
	/**
	 * Marker position in map coordinates, relative to the origin.
	 */
	private int targetX;
	private int targetY;
	private Tooltip tooltip;
	private String tooltipText;
	/**
	 * Tile offsets relative to the origin, one row per entry of minimapImages.
	 */
	private int[][] iconOffsets;
	/**
	 * One x,y row per map index; -1,-1 rows are indices with no point on the map.
	 */
	private int[][] pointCoords;
	public static SpriteSheet pointerSprite;
	private int panelWidth;
	private int panelHeight;
	private int panelX;
	private int panelY;
	private Entity popup;
	/**
	 * True for any tick in which no direction is held, which is the only time tick snaps the
	 * target to a point.
	 */
	private static boolean suppressClick;
	/**
	 * Touch and viewport positions recorded on the first frame of a drag.
	 */
	private int dragStartX;
	private int dragStartY;
	private int viewStartX;
	private int viewStartY;
	private boolean dragActive;
	/**
	 * Indices drawn with pointer frame 0 and offered with both buttons, unless the index is the
	 * current scene.
	 */
	public static short[] specialIds;
	/**
	 * Level shown in the mode 0 tooltip, indexed by point; indices past its end show 0.
	 */
	public static int[] levels;

    public final void onShow() {
        super.onShow();
        // Loads every tile here; the constructor loaded only tile 0.
        for (int idx = 0; idx < minimapImages.length; ++idx) {
            minimapImages[idx] = HudPanel.loadImage("/minimap/", new StringBuffer("minimap_").append(idx).toString());
        }
        // sceneId must be below 71, the length of pointCoords, or the coordinate lookup that
        // follows throws.
        this.currentIndex = (short) GameScreen.mapScene.sceneId;
        this.initPointTable();
        this.initIconOffsets();
        this.targetX = this.pointCoords[this.currentIndex][0];
        this.targetY = this.pointCoords[this.currentIndex][1];
        // On the first showing popup is still null, so this snap changes at most currentIndex and
        // focus. The tooltip and buttons are built just below, once popup exists.
        this.selectNearestPoint();
        // Sets the viewport's render offset so the target sits at the screen centre, with
        // topOffset added vertically.
        this.viewport.renderX = this.targetX - GameCanvasBase.centerX;
        this.viewport.renderY = this.targetY - GameCanvasBase.centerY + GameCanvasBase.topOffset;
        this.popup = new NpcEntity(36, 0, (byte) 2, (byte) 0, (short) 1005, Labels.texts[5], (byte) -1, "6,3", null, "", null, 0, 0, false);
        this.buildTooltip((byte) 0);
        this.buttons = new ObjectList();
        // firstButton is offered only when the snap picked an index other than the player's scene.
        // This happens when an earlier table row also lies within 10 pixels.
        if (this.currentIndex != (short) GameScreen.mapScene.sceneId) {
            this.buttons.add(this.firstButton);
        }
        this.buttons.add(this.secondButton);
        // Both buttons sit 5 pixels above the panel's bottom edge. firstButton ends 5 pixels left
        // of the screen centre and secondButton starts 5 pixels right of it.
        this.firstButton.setBounds(GameCanvasBase.centerX - MenuItem.buttonWidth - 5, this.panelY + this.panelHeight - MenuItem.buttonHeight - 5, MenuItem.buttonWidth, MenuItem.buttonHeight, this.firstButton.slotIndex);
        this.secondButton.setBounds(GameCanvasBase.centerX + 5, this.panelY + this.panelHeight - MenuItem.buttonHeight - 5, MenuItem.buttonWidth, MenuItem.buttonHeight, this.secondButton.slotIndex);
    }

    /**
     * All 71 rows are built for every mode. pointCount (33 or 71) limits only how many points
     * render draws, while selectNearestPoint scans every row.
     */
    private void initPointTable() {
        this.pointCount = Hero.mode != 2 ? 33 : 71;
        this.pointCoords = new int[][] { { 24, 24 }, { 62, 39 }, { 43, 62 }, { 33, 90 }, { 42, 134 }, { 216, 226 }, { 220, 201 }, { 183, 213 }, { 137, 225 }, { 126, 197 }, { 63, 186 }, { 94, 165 }, { 94, 141 }, { 129, 131 }, { 102, 87 }, { 148, 105 }, { 203, 92 }, { 192, 124 }, { 223, 154 }, { 228, 74 }, { 223, 52 }, { 206, 31 }, { 226, 26 }, { 183, 44 }, { 149, 48 }, { 132, 31 }, { 144, 20 }, { -1, -1 }, { 26, 181 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 367, 43 }, { 269, 12 }, { -1, -1 }, { -1, -1 }, { 452, 33 }, { -1, -1 }, { 479, 89 }, { -1, -1 }, { -1, -1 }, { 480, 182 }, { 437, 215 }, { -1, -1 }, { -1, -1 }, { 341, 235 }, { -1, -1 }, { -1, -1 }, { 281, 192 }, { -1, -1 }, { -1, -1 }, { 284, 109 }, { 296, 67 }, { -1, -1 }, { -1, -1 }, { 429, 113 }, { -1, -1 }, { -1, -1 }, { 349, 145 } };
    }

    /**
     * Tiles fill one-tile-wide columns two rows high, where w and h are tile 0's size. Entry 2k
     * sits at (k*w, 0) and entry 2k+1 at (k*w, h), giving a 2x2 grid for 4 tiles and a 4x2 grid
     * for 8. For Hero.mode above 2, iconOffsets is left as it was.
     */
    private void initIconOffsets() {
        if (Hero.mode <= 2) {
            this.iconOffsets = new int[][] { new int[2], { 0, minimapImages[0].height() }, { minimapImages[0].width(), 0 }, { minimapImages[0].width(), minimapImages[0].height() }, { 2 * minimapImages[0].width(), 0 }, { 2 * minimapImages[0].width(), minimapImages[0].height() }, { 3 * minimapImages[0].width(), 0 }, { 3 * minimapImages[0].width(), minimapImages[0].height() } };
        }
    }

    /**
     * Builds the popup sentence for currentIndex and sizes the panel around it. Mode 2 is for a
     * non-special point other than the player's scene and mode 1 is for the player's scene. Any
     * other mode, 0 as called here, adds the level and askWord. It does nothing until onShow has
     * created popup.
     */
    private void buildTooltip(byte mode) {
        if (this.popup == null) {
            return;
        }
        short index = this.currentIndex;
        this.tooltipText = mode == 2 ? new StringBuffer().append(Labels.phrases[0]).append(" ").append(TileMap.getString(index)).append(". ").append(Labels.phrases[1]).append(".").toString() : (mode == 1 ? new StringBuffer().append(Labels.phrases[2]).append(", ").append(TileMap.getString(index)).append(".").toString() : new StringBuffer().append(Labels.phrases[3]).append(" ").append(TileMap.getString(index)).append(" ").append(Labels.phrases[4]).append(" ").append(index < levels.length ? levels[index] : 0).append(" ").append(Labels.askWord).append("?").toString());
        // The panel is at least centerX wide and widens to the text width plus 20. For example,
        // centerX 240 and text 300 wide give width 320 and panelX 240 - 160 = 80.
        this.panelWidth = GameCanvasBase.centerX;
        if (this.panelWidth < Font.defaultFont.stringWidth(this.tooltipText) + 20) {
            this.panelWidth = Font.defaultFont.stringWidth(this.tooltipText) + 20;
        }
        this.panelHeight = 70;
        this.panelX = GameCanvasBase.centerX - this.panelWidth / 2;
        // The panel is 70 pixels high, with its bottom 5 pixels above the screen bottom.
        this.panelY = GameCanvasBase.screenHeight - this.panelHeight - 5;
        this.tooltip = new Tooltip();
        // The text starts 10 pixels inside the panel and one font height lower, leaving room for
        // the caption drawn by renderPopup.
        this.tooltip.setText(this.tooltipText, this.panelX + 10, this.panelY + 10 + GameScreen.fontHeight, this.panelWidth, Font.defaultFont);
    }

    public Minimap() {
        this.buttons = new ObjectList();
        this.pointCount = 0;
        this.marginX = 20;
        this.marginY = 60;
        this.viewport = new Viewport();
        this.iconId = -1;
        // Mode 2 uses eight tiles in four columns; other modes use four in two columns.
        minimapImages = Hero.mode != 2 ? new Image[4] : new Image[8];
        minimapImages[0] = HudPanel.loadImage("/minimap/", "minimap_0");
        if (Hero.mode == 2) {
            // The width and height include a margin on both sides. For example, 100x80 tiles
            // outside mode 2 give mapWidth 2*(20+100) = 240 and mapHeight 2*(60+80) = 280.
            this.mapWidth = 2 * this.marginX + 4 * minimapImages[0].width();
            this.mapHeight = 2 * (this.marginY + minimapImages[0].height());
            this.maxScrollX = 4 * minimapImages[0].width();
            this.maxScrollY = 2 * minimapImages[0].height();
        } else {
            this.mapWidth = 2 * (this.marginX + minimapImages[0].width());
            this.mapHeight = 2 * (this.marginY + minimapImages[0].height());
            this.maxScrollX = 2 * minimapImages[0].width();
            this.maxScrollY = 2 * minimapImages[0].height();
        }
        // Centres the map, shifted right by marginX and down by marginY/3, and never closer to the
        // screen edge than those amounts. For example, screenWidth 480 and mapWidth 240 give
        // originX 20 + 120 = 140.
        this.originX = this.marginX + (GameCanvasBase.screenWidth - this.mapWidth) / 2;
        this.originY = this.marginY / 3 + (GameCanvasBase.screenHeight - this.mapHeight) / 2;
        if (this.originX < this.marginX) {
            this.originX = this.marginX;
        }
        if (this.originY < this.marginY / 3) {
            this.originY = this.marginY / 3;
        }
        // Scroll limits are how far the map overhangs the screen on each axis.
        this.viewport.setBounds(this.mapWidth - GameCanvasBase.screenWidth, this.mapHeight - GameCanvasBase.screenHeight, 0, 0);
        this.initPointTable();
        this.initIconOffsets();
        // Starts the marker on point 0 and centres the viewport on it, clamped to [0, maxX] and
        // [0, maxY]. renderX and renderY then copy the clamped values.
        this.targetX = this.pointCoords[0][0];
        this.targetY = this.pointCoords[0][1];
        this.viewport.x = this.targetX - GameCanvasBase.centerX;
        this.viewport.y = this.targetY - GameCanvasBase.centerY;
        if (this.viewport.x < 0) {
            this.viewport.x = 0;
        }
        if (this.viewport.x > this.viewport.maxX) {
            this.viewport.x = this.viewport.maxX;
        }
        if (this.viewport.y < 0) {
            this.viewport.y = 0;
        }
        if (this.viewport.y > this.viewport.maxY) {
            this.viewport.y = this.viewport.maxY;
        }
        this.viewport.renderX = this.viewport.x;
        this.viewport.renderY = this.viewport.y;
        // The slot numbers 0 and 1 are what onPress switches on.
        this.firstButton = new MenuItem(Labels.firstButtonLabel, 0, this);
        this.secondButton = new MenuItem(Labels.secondButtonLabel, 1, this);
        // popup is still null here, so this sets currentIndex and, for a special point that is not
        // the current scene, focuses firstButton.
        this.selectNearestPoint();
    }

    /**
     * Snaps the target to the first row, in index order, that lies under 10 pixels away on both
     * axes. For example, a target at (30,28) matches point 0 at (24,24). A match on a -1,-1 row
     * moves the target there and returns with the selection unchanged. With a popup, text and
     * buttons are rebuilt only when the index differs from lastIndex. Without a popup, only
     * focusedItem is set.
     */
    private void selectNearestPoint() {
        for (int idx = 0; idx < this.pointCoords.length; ++idx) {
            if (MathUtil.abs(this.targetX - this.pointCoords[idx][0]) < 10 && MathUtil.abs(this.targetY - this.pointCoords[idx][1]) < 10) {
                this.targetX = this.pointCoords[idx][0];
                this.targetY = this.pointCoords[idx][1];
                if (this.targetX <= 0 || this.targetY <= 0) {
                    return;
                }
                this.currentIndex = (short) idx;
                if (!Minimap.isSpecialPoint(this.currentIndex)) {
                    if (this.popup == null) {
                        this.focusedItem = null;
                        return;
                    }
                    if (this.currentIndex != this.lastIndex) {
                        if (GameScreen.mapScene.sceneId != idx) {
                            this.buildTooltip((byte) 2);
                        } else {
                            this.buildTooltip((byte) 1);
                        }
                        this.buttons = new ObjectList();
                        this.buttons.add(this.secondButton);
                        this.lastIndex = this.currentIndex;
                        return;
                    }
                } else {
                    // A special point gets the mode 0 question and both buttons, except that
                    // firstButton is left out for the player's own scene.
                    if (this.popup != null) {
                        if (this.currentIndex != this.lastIndex) {
                            this.buildTooltip((byte) 0);
                            this.buttons = new ObjectList();
                            if (this.currentIndex != (short) GameScreen.mapScene.sceneId) {
                                this.buttons.add(this.firstButton);
                            }
                            this.buttons.add(this.secondButton);
                            this.lastIndex = this.currentIndex;
                            return;
                        }
                        return;
                    }
                    if (this.currentIndex != (short) GameScreen.mapScene.sceneId) {
                        this.focusedItem = this.firstButton;
                        return;
                    }
                }
                return;
            }
        }
    }

    public final void render(Graphics2 g) {
        try {
            int glow;
            g.setColor(-15463396);
            g.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
            // Everything after this is drawn in map space, shifted by the viewport offset.
            g.translate(-this.viewport.x, -this.viewport.y);
            for (int idx = 0; idx < minimapImages.length; ++idx) {
                if (minimapImages[idx] != null) {
                    g.drawImage(minimapImages[idx], this.originX + this.iconOffsets[idx][0], this.originY + this.iconOffsets[idx][1], 0);
                } else {
                    // A missing tile is loaded here and first drawn on the next frame.
                    minimapImages[idx] = HudPanel.loadImage("/minimap/", new StringBuffer("minimap_").append(idx).toString());
                }
            }
            for (int idx = 0; idx < this.pointCount; ++idx) {
                // Ordinary points use frame 2 and special points frame 0. The player's scene
                // blinks, showing frame 1 for 12 of every 14 frames and frame 0 for the other 2.
                glow = !Minimap.isSpecialPoint(idx) ? 2 : 0;
                if (GameScreen.mapScene.sceneId == idx) {
                    glow = GameScreen.frameCounter % 14 < 12 ? 1 : 0;
                }
                if (this.pointCoords[idx][0] == -1) continue;
                if (Minimap.pointerSprite != null && Minimap.pointerSprite.frames != null) {
                    Minimap.pointerSprite.draw(glow, this.originX + this.pointCoords[idx][0], this.originY + this.pointCoords[idx][1], 3, g);
                    continue;
                }
                // The pointer sprite loads lazily, and the point that triggered the load is
                // skipped this frame.
                Minimap.pointerSprite = HudPanel.loadFrames("/minimap/", "minimap_pointer", 3);
            }
            // The marker's vertical offset cycles through -5..0 with frameCounter, so it bobs.
            glow = GameScreen.frameCounter % 6 - 5;
            g.drawImage(HudPanel.barImage, this.originX + this.targetX, this.originY + this.targetY + glow, 40);
            if (this.currentIndex >= 0 && this.pointCoords[this.currentIndex][0] != -1 && this.pointCoords[this.currentIndex][1] != -1) {
                int labelX = this.originX + this.pointCoords[this.currentIndex][0];
                int labelY = this.originY + this.pointCoords[this.currentIndex][1] + 3;
                // The name is drawn below the point, lowered by half the pointer frame height plus
                // 3 pixels.
                Font.textFont.drawText(g, TileMap.getString(this.currentIndex), labelX, labelY + Minimap.pointerSprite.frameHeight / 2, 2, Font.textColor);
            }
            super.render(g);
            this.renderPopup(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws nothing until onShow has created popup. Button positions come from setBounds in
     * onShow.
     */
    private void renderPopup(Graphics2 g) {
        if (this.popup == null) {
            return;
        }
        GameScreen.drawOverlay(g);
        int x = this.panelX;
        int y = this.panelY;
        HudPanel.drawFrame(g, x, y, this.panelWidth, this.panelHeight, true);
        this.popup.draw(g, x, y);
        HudPanel.drawCaption(g, this.popup.name, x + 5, y + GameScreen.fontHeight);
        if (this.tooltip != null) {
            this.tooltip.draw(g, 0);
        }
        GameScreen.drawOverlay(g);
        for (int idx = 0; idx < this.buttons.size(); ++idx) {
            MenuItem btn = (MenuItem) this.buttons.get(idx);
            btn.draw(g, btn.posX, btn.posY);
        }
    }

    public final void tick() {
        // suppressClick is reset every tick and cleared by any held direction, so the target snaps
        // to a point only once movement stops.
        suppressClick = true;
        // The else-if chain moves along one axis per tick, 5 pixels a step, checking directions 2,
        // 0, 1, 3 in that order. The limit is tested before the step, so a value can pass a limit
        // by up to 4 pixels until the next press in that direction clamps it.
        if (GameScreen.isDirectionHeld(2)) {
            if (this.targetX > 0) {
                this.targetX -= 5;
            } else {
                this.targetX = 0;
            }
            this.viewport.renderX = this.targetX - GameCanvasBase.centerX;
            suppressClick = false;
        } else if (GameScreen.isDirectionHeld(0)) {
            if (this.targetX < this.maxScrollX) {
                this.targetX += 5;
            } else {
                this.targetX = this.maxScrollX;
            }
            this.viewport.renderX = this.targetX - GameCanvasBase.centerX;
            suppressClick = false;
        } else if (GameScreen.isDirectionHeld(1)) {
            if (this.targetY > 0) {
                this.targetY -= 5;
            } else {
                this.targetY = 0;
            }
            this.viewport.renderY = this.targetY - GameCanvasBase.centerY + GameCanvasBase.topOffset;
            suppressClick = false;
        } else if (GameScreen.isDirectionHeld(3)) {
            // This lower limit, mapHeight - 2*marginY, equals maxScrollY, twice the tile height.
            if (this.targetY < this.mapHeight - 2 * this.marginY) {
                this.targetY += 5;
            } else {
                this.targetY = this.mapHeight - 2 * this.marginY;
            }
            this.viewport.renderY = this.targetY - GameCanvasBase.centerY + GameCanvasBase.topOffset;
            suppressClick = false;
        }
        if (suppressClick) {
            this.selectNearestPoint();
        }
        // Keys 12 and 5 press firstButton only when the list holds more than secondButton. Both
        // keys are cleared either way, so one press is acted on once.
        if (GameScreen.keyHeld[12] || GameScreen.keyHeld[5]) {
            if (this.buttons.size() > 1) {
                this.firstButton.press();
            }
            GameScreen.clearKeyState(12);
            GameScreen.clearKeyAt(12);
            GameScreen.clearKeyState(5);
            GameScreen.clearKeyAt(5);
        } else if (GameScreen.keyHeld[13]) {
            this.secondButton.press();
            GameScreen.clearKeyState(13);
            GameScreen.clearKeyAt(13);
        }
        super.update();
        this.viewport.update();
        if (EffectSpawner.spawnState.active) {
            GameScreen.textPanel.update();
        }
        // The tooltip and buttons are updated only after onShow has created popup.
        if (this.popup != null) {
            if (this.tooltip != null) {
                this.tooltip.update();
            }
            for (int idx = 0; idx < this.buttons.size(); ++idx) {
                MenuItem btn = (MenuItem) this.buttons.get(idx);
                btn.update();
            }
        }
    }

    public final void handleDrag() {
        super.handleDrag();
        if (GameScreen.touchDragged[0]) {
            // The first dragged frame records the finger and viewport positions. Later frames move
            // the viewport opposite to the finger: dragging x from 100 to 130 with viewStartX 50
            // gives x 20, which is then clamped to [0, maxX].
            if (!this.dragActive) {
                this.dragStartX = GameScreen.touchX[0];
                this.dragStartY = GameScreen.touchY[0];
                this.viewStartX = this.viewport.x;
                this.viewStartY = this.viewport.y;
                this.dragActive = true;
            } else {
                this.viewport.x = this.viewStartX - (GameScreen.touchX[0] - this.dragStartX);
                this.viewport.y = this.viewStartY - (GameScreen.touchY[0] - this.dragStartY);
                if (this.viewport.x < 0) {
                    this.viewport.x = 0;
                }
                if (this.viewport.x > this.viewport.maxX) {
                    this.viewport.x = this.viewport.maxX;
                }
                if (this.viewport.y < 0) {
                    this.viewport.y = 0;
                }
                if (this.viewport.y > this.viewport.maxY) {
                    this.viewport.y = this.viewport.maxY;
                }
                // While dragging, the render offset copies the clamped position directly.
                this.viewport.renderX = this.viewport.x;
                this.viewport.renderY = this.viewport.y;
            }
        }
        // A touch down or the end of dragging ends the drag, so the next drag records fresh start
        // positions.
        if (GameScreen.touchDown[0] || !GameScreen.touchDragged[0]) {
            this.dragActive = false;
            this.dragStartX = 0;
            this.dragStartY = 0;
        }
        if (GameScreen.touchPressed[0] || GameScreen.touchDragged[0]) {
            // Converts the touch to map coordinates by adding the viewport offset and subtracting
            // the origin. A hit strictly inside the tiled area becomes the target and is snapped
            // to a point.
            int hitX = GameScreen.touchX[0] + this.viewport.x - this.originX;
            int hitY = GameScreen.touchY[0] + this.viewport.y - this.originY;
            boolean inside = false;
            if (hitX > 0 && hitX < this.maxScrollX && hitY > 0 && hitY < this.maxScrollY) {
                inside = true;
            }
            if (inside) {
                this.targetX = GameScreen.touchX[0] + this.viewport.x - this.originX;
                this.targetY = GameScreen.touchY[0] + this.viewport.y - this.originY;
                this.selectNearestPoint();
            }
        }
    }

    /**
     * True when the index is in specialIds and is not the player's scene. For example, with ids 0,
     * 5, 9 and scene 5, index 9 is special and index 5 is not.
     */
    private static boolean isSpecialPoint(int pointIndex) {
        for (int idx = 0; idx < specialIds.length; ++idx) {
            if (pointIndex != specialIds[idx] || GameScreen.mapScene.sceneId == specialIds[idx]) continue;
            return true;
        }
        return false;
    }

    /**
     * Slot 0 (firstButton) clears the close key, sends currentIndex and iconId, then clears the
     * overlay if idle. Slot 1 (secondButton) updates the text panel. Any other slot reaches only
     * the superclass.
     */
    public final void onPress(int slot, int value) {
        super.onPress(slot, value);
        switch (slot) {
            case 0: {
                GameScreen.clearKeyState(Labels.closeKeyCode);
                MessageSender.getInstance().sendShortByte(this.currentIndex, this.iconId);
                GameScreen.clearOverlayIfIdle();
                break;
            }
            case 1: {
                GameScreen.textPanel.update();
                break;
            }
        }
    }

    /**
     * The constructor replaces minimapImages again with 4 or 8 slots.
     */
    public static void cinitclone() {
        minimapImages = new Image[4];
        specialIds = new short[] { 0, 5, 9 };
        levels = new int[1];
    }

    /**
     * After this, isSpecialPoint and the mode 0 tooltip read null arrays until cinitclone runs
     * again.
     */
    public static void clears() {
        minimapImages = null;
        specialIds = null;
        levels = null;
        pointerSprite = null;
        suppressClick = false;
    }
}
