/*
 * Shows a scrollable world map built from image tiles, with a marker for each destination node.
 * The player moves a cursor by keys or touch, and the panel asks for confirmation before passing
 * the chosen destination to the server. The constructor sizes and centres the map and builds the
 * confirm and cancel buttons; initialize loads every tile, creates the popup actor and starts the
 * cursor on the current node. Each frame, updateState or updateDrag moves the cursor and calls
 * updateSelection, which snaps it to a nearby node and rebuilds the popup and button list through
 * showInfoPopup. drawMinimap then paints tiles, markers, cursor and popup.
 */
package game;

import game.main.Viewport;

public final class MinimapPanel extends Camera {

	public static AnimatedSprite pointerImage;
	private static Image[] minimapTiles;

	/**
	 * Passed with the selected node index when the confirm command runs; stays -1 unless other
	 * code sets it.
	 */
	public byte selectedOption = -1;
	/**
	 * Screen position of the tile grid's top-left corner before the viewport shift; tile offsets
	 * and node coordinates are added to it.
	 */
	private int originX, originY;
	private int mapWidth, mapHeight;
	/**
	 * Tile grid size in pixels; the cursor is clamped to it, and a touch must fall strictly inside
	 * it to move the cursor.
	 */
	private int scrollMaxX, scrollMaxY;
	private int selectedX, selectedY;
	/**
	 * Padding used when sizing and centring the map; a third of marginY is the smallest top
	 * offset.
	 */
	private int marginX = 20, marginY = 60;
	/**
	 * lastIndex is the node the popup was last built for, so updateSelection rebuilds only when
	 * the snapped node changes.
	 */
	private short selectedIndex, lastIndex;
	/**
	 * Node indices isSelectable accepts as destinations; the defaults come from cinitclone.
	 */
	public static short[] blockedIndices;
	/**
	 * Cost shown in the confirm prompt for each node index; an index past the end shows 0.
	 */
	public static int[] costs;
	/**
	 * Node coordinates in map pixels, where (-1,-1) means no marker; the constructor replaces this
	 * table through initNodes.
	 */
	private int[][] nodePositions = { { 24, 24 }, { 62, 39 },
			{ 43, 62 }, { 33, 90 }, { 42, 134 }, { 216, 226 }, { 220, 201 },
			{ 183, 213 }, { 137, 225 }, { 126, 197 }, { 63, 186 },
			{ 94, 165 }, { 94, 141 }, { 129, 131 }, { 102, 87 },
			{ 148, 105 }, { 203, 92 }, { 192, 124 }, { 223, 154 },
			{ 228, 74 }, { 223, 52 }, { 206, 31 }, { 226, 26 }, { 183, 44 },
			{ 149, 48 }, { 132, 31 }, { 144, 20 }, { -1, -1 }, { 26, 181 },
			{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };
	private ScrollView viewport = new ScrollView();
	private MenuItem leftButton, rightButton;
	private ItemList buttonList = new ItemList();
	/**
	 * Number of nodePositions entries that drawMinimap gives a marker: 33, or 71 when playerClass
	 * is 2.
	 */
	private int pointerCount = 0;
	/**
	 * Pixel offset of each tile from the origin, indexed like minimapTiles.
	 */
	private int[][] tileOffsets;
	private expPoints infoPanel;
	private String infoText;
	private Character infoPopup;
	/**
	 * Ends a frame of updateState still true only if no arrow key moved the cursor.
	 */
	private static boolean keyHandled;
	private int panelX, panelY, panelWidth, panelHeight;
	private boolean dragging;
	/**
	 * Finger and viewport positions captured when a hold starts, so later frames can pan by the
	 * finger's displacement.
	 */
	private int dragStartX, dragStartY;
	private int dragOriginX, dragOriginY;

	
	/**
	 * Loads every tile, starts the cursor on the current node and creates the popup actor. Until
	 * this runs, infoPopup is null, so updateSelection called from the constructor sets
	 * thirdWidget instead of building popup buttons.
	 */
	@Override
	public void initialize() {
		super.initialize();
		for (int i = 0; i < minimapTiles.length; i++) {
			minimapTiles[i] = HudPanel.loadImage("/minimap/",
					"minimap_" + i);
		}
		this.selectedIndex = (short) GameScreen.worldState.currentIndex;
		this.initNodes();
		this.initTileOffsets();
		this.selectedX = this.nodePositions[this.selectedIndex][0];
		this.selectedY = this.nodePositions[this.selectedIndex][1];
		this.updateSelection();
		this.viewport.drawX = this.selectedX;
		this.viewport.drawY = this.selectedY;
		this.infoPopup = new NpcActor(36, 0, (byte) 2, (byte) 0, (short) 1005,
				Strings.labels[5], (byte) -1, "6,3", null, "", null, 0, 0,
				false);
		// Must run before the setBounds calls below, because it computes panelY and panelHeight,
		// and the buttons sit 5 px above the panel's bottom edge.
		this.showInfoPopup((byte) 0);
		this.buttonList = new ItemList();
		// Confirm is offered only when the cursor is on a node other than the current one; cancel
		// is always added.
		if (this.selectedIndex != (short) GameScreen.worldState.currentIndex) {
			this.buttonList.add(this.leftButton);
		}

		this.buttonList.add(this.rightButton);
		this.leftButton.setBounds(Viewport.centerX - MenuItem.buttonWidth - 5,
				panelY + panelHeight - MenuItem.buttonHeight - 5,
				MenuItem.buttonWidth, MenuItem.buttonHeight, this.leftButton.zOrder);
		this.rightButton.setBounds(Viewport.centerX + 5,
				panelY + panelHeight - MenuItem.buttonHeight - 5,
				MenuItem.buttonWidth, MenuItem.buttonHeight, this.rightButton.zOrder);
	}

	/**
	 * Sets the marker count by playerClass. The table is filled the same way for every class, so
	 * only pointerCount limits which entries get markers.
	 */
	private void initNodes() {
		int pointCount = 33;
		if (Player.playerClass == 2) {
			pointCount = 71;
		}

		this.pointerCount = pointCount;
		this.nodePositions = new int[][] {
				{ 24, 24 }, { 62, 39 },
				{ 43, 62 }, { 33, 90 },
				{ 42, 134 }, { 216, 226 },
				{ 220, 201 }, { 183, 213 },
				{ 137, 225 }, { 126, 197 },
				{ 63, 186 }, { 94, 165 },
				{ 94, 141 }, { 129, 131 },
				{ 102, 87 }, { 148, 105 },
				{ 203, 92 }, { 192, 124 },
				{ 223, 154 }, { 228, 74 },
				{ 223, 52 }, { 206, 31 },
				{ 226, 26 }, { 183, 44 },
				{ 149, 48 }, { 132, 31 },
				{ 144, 20 }, { -1, -1 },
				{ 26, 181 }, { -1, -1 }, { -1, -1 },
				{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
				{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
				{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 367, 43 },
				{ 269, 12 }, { -1, -1 }, { -1, -1 }, { 452, 33 }, { -1, -1 },
				{ 479, 89 }, { -1, -1 }, { -1, -1 }, { 480, 182 }, { 437, 215 },
				{ -1, -1 }, { -1, -1 }, { 341, 235 }, { -1, -1 }, { -1, -1 },
				{ 281, 192 }, { -1, -1 }, { -1, -1 }, { 284, 109 }, { 296, 67 },
				{ -1, -1 }, { -1, -1 }, { 429, 113 }, { -1, -1 }, { -1, -1 },
				{ 349, 145 } };
	}

	/**
	 * Lays tiles out column by column in two rows: tile i sits at column i/2 and row i%2, so tile
	 * 3 lands at tile 0's (width, height). Only the first minimapTiles.length entries are read,
	 * and for playerClass above 2 the table is not set.
	 */
	private void initTileOffsets() {
		if (Player.playerClass <= 2) {
			this.tileOffsets = new int[][] { { 0, 0 },{ 0, minimapTiles[0].height() },
					{ minimapTiles[0].width(), 0 },
					{ minimapTiles[0].width(), minimapTiles[0].height() },
					{ 2 * minimapTiles[0].width(), 0 },
					{ 2 * minimapTiles[0].width(), minimapTiles[0].height() },
					{ 3 * minimapTiles[0].width(), 0 },
					{ 3 * minimapTiles[0].width(), minimapTiles[0].height() } };
		}

	}

	/**
	 * Sizes the map from tile 0: four tile columns for playerClass 2, two otherwise, and two rows
	 * in both cases. The grid is centred on screen and pinned to the margins when it is larger.
	 * The viewport is centred on node 0 and clamped. blockedIndices must be set, since
	 * updateSelection below reaches isSelectable through node 0.
	 */
	public MinimapPanel() {
		
		if (Player.playerClass == 2) {
			minimapTiles = new Image[8];
		} else {
			minimapTiles = new Image[4];
		}

		minimapTiles[0] = HudPanel.loadImage("/minimap/", "minimap_0");
		
		if (Player.playerClass == 2) { 
			this.mapWidth = 2 * this.marginX + 4 * minimapTiles[0].width();
			this.mapHeight = 2 * (this.marginY + minimapTiles[0].height());
			this.scrollMaxX = 4 * minimapTiles[0].width();
			this.scrollMaxY = 2 * minimapTiles[0].height();
		} else { 
			this.mapWidth = 2 * (this.marginX + minimapTiles[0]
					.width());
			this.mapHeight = 2 * (this.marginY + minimapTiles[0].height());
			this.scrollMaxX = 2 * minimapTiles[0].width();
			this.scrollMaxY = 2 * minimapTiles[0].height();
		}

		// Example: marginX 20 and a tile width of 100 with playerClass not 2 give mapWidth 240, so
		// on a 320-wide screen originX = 20 + 40 = 60.
		this.originX = this.marginX + (Viewport.width - this.mapWidth) / 2;
		this.originY = this.marginY / 3
				+ (Viewport.height - this.mapHeight) / 2;
		if (this.originX < this.marginX) {
			this.originX = this.marginX;
		}

		if (this.originY < this.marginY / 3) {
			this.originY = this.marginY / 3;
		}

		this.viewport.setLimits(this.mapWidth - Viewport.width, this.mapHeight
				- Viewport.height, 0, 0);
		this.initNodes();
		this.initTileOffsets();
		this.selectedX = this.nodePositions[0][0];
		this.selectedY = this.nodePositions[0][1];
		// Offset that puts node 0 at screen centre, then clamped to 0..maxX and 0..maxY.
		this.viewport.x = this.selectedX - Viewport.centerX;
		this.viewport.y = this.selectedY - Viewport.centerY;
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

		this.viewport.drawX = this.viewport.x;
		this.viewport.drawY = this.viewport.y;
		this.leftButton = new MenuItem(Strings.confirmLabel, 0, this);
		this.rightButton = new MenuItem(Strings.cancelLabel, 1, this);

		this.updateSelection();
	}

	// snaps the cursor to a node within 10 pixels and refreshes the popup and buttons
	private void updateSelection() {
		// Only the first node within 10 px on both axes counts, and the loop stops there. A
		// (-1,-1) entry can also catch the cursor, which moves it there without changing the
		// selection.
		for (int i = 0; i < this.nodePositions.length; i++) {
			if (MathUtil.abs(this.selectedX - this.nodePositions[i][0]) < 10
					&& MathUtil
							.abs(this.selectedY - this.nodePositions[i][1]) < 10) {
				this.selectedX = this.nodePositions[i][0];
				this.selectedY = this.nodePositions[i][1];
				if (this.selectedX > 0 && this.selectedY > 0) {
					this.selectedIndex = (short) i;
					// isSelectable already excludes the current node. A newly snapped selectable
					// node gets the cost prompt with confirm and cancel; before the popup exists,
					// only thirdWidget is set.
					if (isSelectable(this.selectedIndex)) {
						if (this.infoPopup != null) {
							if (this.selectedIndex != this.lastIndex) {
								this.showInfoPopup((byte) 0);
								this.buttonList = new ItemList();
								if (this.selectedIndex != (short) GameScreen.worldState.currentIndex) {
									this.buttonList.add(this.leftButton);
								}

								this.buttonList.add(this.rightButton);
								this.lastIndex = this.selectedIndex;
								return;
							}
						} else if (this.selectedIndex != (short) GameScreen.worldState.currentIndex) {
							((HudPanel) this).thirdWidget = this.leftButton;
							return;
						}
					} else {
						if (this.infoPopup == null) {
							((HudPanel) this).thirdWidget = null;
							return;
						}

						// Non-selectable node: mode 1 text for the current node, mode 2 for any
						// other, and only cancel is offered.
						if (this.selectedIndex != this.lastIndex) {
							if (GameScreen.worldState.currentIndex != i) {
								this.showInfoPopup((byte) 2);
							} else {
								this.showInfoPopup((byte) 1);
							}

							this.buttonList = new ItemList();
							this.buttonList.add(this.rightButton);
							this.lastIndex = this.selectedIndex;
							return;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Paints one frame in map coordinates after shifting by the viewport offset. Tiles and the
	 * marker sprite load on first use, so the frame that loads one skips drawing it. Any exception
	 * is printed and the rest of the frame is dropped.
	 */
	public final void drawMinimap(Graphics2 graphics2D) {
		try {
			graphics2D.setColor(-15463396);
			graphics2D.fillRect(0, 0, Viewport.width, Viewport.height);
			graphics2D.translate(-this.viewport.x, -this.viewport.y);

			int idx;
			for (idx = 0; idx < minimapTiles.length; idx++) {
				if (minimapTiles[idx] != null) {
					graphics2D
							.drawImage(
									minimapTiles[idx],
									this.originX + this.tileOffsets[idx][0],
									this.originY + this.tileOffsets[idx][1], 0);
				} else {
					minimapTiles[idx] = HudPanel
							.loadImage("/minimap/",
									"minimap_" + idx);
				}
			}

			for (idx = 0; idx < this.pointerCount; idx++) {
				int stateIdx;
				// Selectable nodes use marker frame 0 and others frame 2. The current node blinks,
				// using frame 1 for 12 of every 14 frames and frame 0 for the other 2.
				if (isSelectable(idx)) {
					stateIdx = 0;
				} else {
					stateIdx = 2;
				}

				if (GameScreen.worldState.currentIndex == idx) {
					if (GameScreen.frameCounter % 14 < 12) {
						stateIdx = 1;
					} else {
						stateIdx = 0;
					}
				}

				if (nodePositions[idx][0] != -1) {
					if(pointerImage == null || pointerImage.sheet == null) {
						pointerImage= HudPanel.loadSprite("/minimap/", "minimap_pointer", 3);
					} else {
						pointerImage.draw(stateIdx,this.originX + this.nodePositions[idx][0],
								this.originY + this.nodePositions[idx][1], 3,  graphics2D);
					}
				}
			}

			// frameCounter % 6 - 5 runs from -5 to 0, so the cursor image bobs up to 5 px above
			// the node.
			int animY = GameScreen.frameCounter % 6 - 5;
			graphics2D.drawImage(HudPanel.frameImage, this.originX
					+ this.selectedX, this.originY + this.selectedY + animY, 40);
			// The name of the selected node is drawn below its marker, offset by half the marker
			// height.
			if (this.selectedIndex >= 0
					&& this.nodePositions[this.selectedIndex][0] != -1
					&& this.nodePositions[this.selectedIndex][1] != -1) {
				int textX = this.originX + this.nodePositions[this.selectedIndex][0];
				int textY = this.originY
						+ this.nodePositions[this.selectedIndex][1] + 3;
				Font.labelFont.drawText(graphics2D, GameMap
						.stringAt(this.selectedIndex), textX, textY
						+ pointerImage.height / 2, 2,
						Font.labelColor);
			}

			super.drawMinimap(graphics2D);
			this.drawInfoPopup(graphics2D);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws only once the popup exists: frame, actor, name, wrapped text, then the buttons, with
	 * the overlay drawn both before the frame and before the buttons.
	 */
	private void drawInfoPopup(Graphics2 graphics2D) {
		if (this.infoPopup != null) {
			GameScreen.drawOverlay(graphics2D);
			HudPanel.drawFrame(graphics2D, this.panelX, this.panelY,
					this.panelWidth, this.panelHeight, true);
			this.infoPopup.draw(graphics2D, this.panelX, this.panelY);
			HudPanel.drawShadowedText(graphics2D, this.infoPopup.name,
					this.panelX + 5, this.panelY + GameScreen.fontHeight);
			if (this.infoPanel != null) {
				this.infoPanel.draw(graphics2D, 0);
			}

			GameScreen.drawOverlay(graphics2D);

			for (int i = 0; i < this.buttonList.size(); i++) {
				MenuItem item = (MenuItem) this.buttonList
						.get(i);
				item.draw(graphics2D, item.x, item.y);
			}

		}
	}

	/**
	 * Handles one frame of key input. Only one arrow acts per frame, checked in the order 2, 0, 1,
	 * 3; it moves the cursor 5 px, and the viewport's draw target follows. Snapping runs only on
	 * frames with no arrow pressed, so the cursor moves freely and settles on a node after
	 * release.
	 */
	public final void updateState() {
		keyHandled = true;
		if (GameScreen.isPressed(2)) {
			// The bound is checked before the step, so the cursor can pass 0 by up to 4 px until
			// the next press pins it.
			if (this.selectedX > 0) {
				this.selectedX -= 5;
			} else {
				this.selectedX = 0;
			}

			this.viewport.drawX = this.selectedX - Viewport.centerX;
			keyHandled = false;
		} else if (GameScreen.isPressed(0)) {
			if (this.selectedX < this.scrollMaxX) {
				this.selectedX += 5;
			} else {
				this.selectedX = this.scrollMaxX;
			}

			this.viewport.drawX = this.selectedX - Viewport.centerX;
			keyHandled = false;
		} else if (GameScreen.isPressed(1)) {
			if (this.selectedY > 0) {
				this.selectedY -= 5;
			} else {
				this.selectedY = 0;
			}

			this.viewport.drawY = this.selectedY - Viewport.centerY
					+ Viewport.scrollBias;
			keyHandled = false;
		} else if (GameScreen.isPressed(3)) {
			// mapHeight - 2 * marginY equals two tile heights, the same as scrollMaxY.
			if (this.selectedY < this.mapHeight - 2 * this.marginY) {
				this.selectedY += 5;
			} else {
				this.selectedY = this.mapHeight - 2 * this.marginY;
			}

			this.viewport.drawY = this.selectedY - Viewport.centerY
					+ Viewport.scrollBias;
			keyHandled = false;
		}

		if (keyHandled) {
			this.updateSelection();
		}

		if (GameScreen.keyDown[12] || GameScreen.keyDown[5]) {
			// More than one button means confirm is offered next to cancel. Key 12 or 5 confirms
			// and key 13 cancels.
			if (this.buttonList.size() > 1) {
				this.leftButton.activate();
			}

			GameScreen.pressKey(12);
			GameScreen.consumeKey(12);
			GameScreen.pressKey(5);
			GameScreen.consumeKey(5);
		} else if (GameScreen.keyDown[13]) {
			this.rightButton.activate();
			GameScreen.pressKey(13);
			GameScreen.consumeKey(13);
		}

		super.update();
		this.viewport.update();
		if (GameScreen2.hero.dead) {
			GameScreen.sound.reset();
		}

		// Popup text and buttons advance only after initialize has created the popup.
		if (this.infoPopup != null) {
			if (this.infoPanel != null) {
				this.infoPanel.update();
			}

			for (int i = 0; i < this.buttonList.size(); i++) {
				((MenuItem) this.buttonList.get(i)).tick();
			}
		}

	}

	/**
	 * A held touch pans the viewport by the finger's displacement from where the hold began,
	 * clamped to the limits, with drawX and drawY kept equal to x and y. Any touch inside the tile
	 * grid also moves the cursor there and snaps it.
	 */
	public final void updateDrag() {
		super.updateDrag();
		if (GameScreen.touchHeld[0]) {
			if (!this.dragging) {
				this.dragStartX = GameScreen.touchX[0];
				this.dragStartY = GameScreen.touchY[0];
				this.dragOriginX = this.viewport.x;
				this.dragOriginY = this.viewport.y;
				this.dragging = true;
			} else {
				this.viewport.x = this.dragOriginX
						- (GameScreen.touchX[0] - this.dragStartX);
				this.viewport.y = this.dragOriginY
						- (GameScreen.touchY[0] - this.dragStartY);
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

				this.viewport.drawX = this.viewport.x;
				this.viewport.drawY = this.viewport.y;
			}
		}

		// Ending the drag here makes the next hold capture a fresh start point.
		if (GameScreen.touchUp[0] || !GameScreen.touchHeld[0]) {
			this.dragging = false;
			this.dragStartX = 0;
			this.dragStartY = 0;
		}

		if (GameScreen.touchDown[0] || GameScreen.touchHeld[0]) {
			// Converts screen to map coordinates: touch (100,80) with viewport (30,0) and origin
			// (60,20) gives (70,60).
			int touchX = GameScreen.touchX[0] + this.viewport.x - this.originX;
			int touchY = GameScreen.touchY[0] + this.viewport.y - this.originY;
			boolean inBounds = false;
			if (touchX > 0 && touchX < this.scrollMaxX && (touchY > 0)
					&& touchY < this.scrollMaxY) {
				inBounds = true;
			}

			if (inBounds) {
				this.selectedX = GameScreen.touchX[0] + this.viewport.x
						- this.originX;
				this.selectedY = GameScreen.touchY[0] + this.viewport.y
						- this.originY;
				this.updateSelection();
			}
		}

	}

	/**
	 * True only when index is listed in blockedIndices and is not the current node. With the
	 * default {0, 5, 9} and current node 5, index 9 passes, while 5 and 1 do not.
	 */
	private static boolean isSelectable(int index) {
		for (int i = 0; i < blockedIndices.length; i++) {
			if (index == blockedIndices[i]
					&& GameScreen.worldState.currentIndex != blockedIndices[i]) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Command 0 comes from the confirm button and hands the selected index and selectedOption to
	 * ServerCommands.sendShortByte before clearing the overlay. Command 1 comes from cancel.
	 */
	public final void handleCommand(int command, int param) {
		super.handleCommand(command, param);
		switch (command) {
		case 0:
			GameScreen.pressKey(Strings.confirmKey);
			ServerCommands.getInstance().sendShortByte(this.selectedIndex,
					(byte) this.selectedOption);
			GameScreen.clearOverlay();
			break;
		case 1:
			GameScreen.sound.reset();
		}

	}

	/**
	 * Mode 2 is used for a non-selectable node other than the current one, mode 1 for the current
	 * node, and any other value asks for confirmation with the node's cost. The panel is at least
	 * centerX wide, widened to the text width plus 20, 70 px high and 5 px above the bottom. For
	 * example, centerX 160 and text width 200 give width 220 at panelX 50.
	 */
	private void showInfoPopup(byte mode) {
		if (this.infoPopup != null) {
			short index = this.selectedIndex;
			if (mode == 2) {
				this.infoText = Strings.infoLines[0] + " " + GameMap.stringAt(index)
						+ ". " + Strings.infoLines[1] + ".";
			} else if (mode == 1) {
				this.infoText = Strings.infoLines[2] + ", "
						+ GameMap.stringAt(index) + ".";
			} else {
				this.infoText = Strings.infoLines[3] + " "
						+ GameMap.stringAt(index) + " " + Strings.infoLines[4] + " "
						+ (index < costs.length ? costs[index] : 0) + " "
						+ Strings.questionWord + "?";
			}

			this.panelWidth = Viewport.centerX;
			if (this.panelWidth < Font.font
					.stringWidth(this.infoText) + 20) {
				this.panelWidth = Font.font.stringWidth(this.infoText) + 20;
			}

			this.panelHeight = 70;
			this.panelX = Viewport.centerX - this.panelWidth / 2;
			this.panelY = Viewport.height - this.panelHeight - 5;
			this.infoPanel = new expPoints();
			this.infoPanel.setText(this.infoText, this.panelX + 10, this.panelY
					+ 10 + GameScreen.fontHeight, this.panelWidth,
					Font.font);
		}
	}
	
	/**
	 * Restores the static defaults: four tile slots, selectable nodes 0, 5 and 9, and a single
	 * cost entry.
	 */
	public static void cinitclone() {
		minimapTiles = new Image[4];
		blockedIndices = new short[] { 0, 5, 9 };
		costs = new int[1];
	}

	/**
	 * Releases all static state; cinitclone must run again before a new panel is built, because
	 * isSelectable reads blockedIndices.
	 */
	public static void clears() {
		pointerImage = null;
		minimapTiles = null;
		blockedIndices = null;
		costs = null;
		keyHandled = false;
	}
	static {
		Static.regClass(38);
		MinimapPanel.cinitclone();
	}

}
