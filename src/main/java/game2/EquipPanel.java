package unnamed;

// grid panel with selectable slots, currency display and an info panel
public final class BoardScreen extends GameScreen2
{
	static
	{
		Static.regClass(10);
		cinitclone();
	}
	
	// constructor
	public BoardScreen(String title)
	{
		// BoardScreen component setup
		visibleFlag = 1 << 1 | 1 << 2;
		name = title;
		
		// list configuration
		markerStyle = 1;
		cellSize = Image.getWidth(HudPanel.images[4].image);
		
		// grid sizing
		tick = 0;
		gridColumns = columns;
		// Rounds up so a partly filled last row still gets a row, e.g. 10 slots in 4 columns gives
		// 3 rows.
		gridRows = (byte) (SlotConfig.slotCount % gridColumns == 0 ? SlotConfig.slotCount/gridColumns : SlotConfig.slotCount/gridColumns + 1);
		
		// grid table allocation
		int n = 0;
		cellPositions = new int [SlotConfig.slotCount][(byte)0x2];
		
		// cell position computation
		for(n=0; n<cellPositions.length; n++)
		{
			// Each cell is offset by its column, one cell plus one gap per step, e.g. column 2
			// starts at listX + gap + 2 * (cellSize + gap).
			cellPositions[n][0] = listX + gap + (n % gridColumns) * (cellSize + gap); // horizontal
			// Rows are stacked upward from the bottom of the list area, so the grid sits flush
			// with its lower edge whatever the row count.
			cellPositions[n][1] = listY + listHeight - gridRows * (cellSize + gap) + gap + (n / gridColumns) * (cellSize + gap); // vertical
		}
		
		// timer bar scroll setup
		int listSpan = GameData.inventory.size() * GameScreen.fontHeight - listHeight + gap;
		timerBar = new TouchScroller(detailX, detailY, listWidth, listHeight, listSpan);
		
		// grid hit area width
		panelHeight2 = gridColumns * (cellSize + 3); // width based on columns
		
		infoX = (listX + listWidth / 2);
		// The info anchor sits 10 pixels above the first grid row, but never below the middle of
		// the list.
		infoY = (cellPositions[0][1] - 10);
		if (infoY > listY + listHeight / 2) {infoY = (listY + listHeight / 2);} // cap at half of the list height
	}
	
	public final void update()
	{
		// timer bar momentum
		int oldTimerValue = timerBar.anchor;
		timerBar.settle();
		// Reopening runs only once the scroller has stopped moving and is no longer tracking a
		// touch, so a drag does not rebuild the selection every frame.
		if (timerBar.anchor == oldTimerValue && !timerBar.tracking && sel != null) // scroll has come to rest
		{
			checkReopen();
		}
		
		// open/close logic
		if (Camera.isOpen((byte)0x1) != true) {setItems(null);}
		
		if (sel != null && Camera.isOpen((byte)0x1) == true) 
		{
			trackHeight(sel.panelHeight, detailHeight - GameScreen.fontHeight - 5); 			// panel height track
			trackWidth(sel); // panel width track
		}
		
		super.update();
	}
	
	public final void handleClick()
	{
		// selection handling
		int col = tick % gridColumns; // current column
		int row = tick / gridColumns; // current row
		boolean selectedChanged = false;
		
		// left
		if (GameScreen.isDirectionHeld(2) == true) {
			if (col > 0) {tick--;} 
			else {Camera.setOpen((byte) 0);}
			GameScreen.releaseDirectionKey(2); 
			selectedChanged = true;
		}
		// right
		else if (GameScreen.isDirectionHeld(0) == true) {
			if (col < gridColumns - 1) {tick++;} 
			GameScreen.releaseDirectionKey(0); 
			selectedChanged = true;
		}
		// up
		else if (GameScreen.isDirectionHeld(1) == true) {
			if (row > 0) {tick -= gridColumns;} 
			GameScreen.releaseDirectionKey(1); 
			selectedChanged = true;
		}
		// down
		else if (GameScreen.isDirectionHeld(3) == true) {
			if (row < gridRows - 1) {tick += gridColumns;} 
			GameScreen.releaseDirectionKey(3); 
			selectedChanged = true;
		}
		
		// index clamp to slot count
		byte n = SlotConfig.slotCount;
		if (altSlots) 
		{
			n = SlotConfig.altSlotCount;
		}
		if (tick > n - 1) {tick = n - 1;}
		
		if (selectedChanged == true) {refreshPath();}
		super.handleClick();
	}
	
	public final void checkHover()
	{
		// Only a released touch inside the grid area selects a slot; panelHeight2 is the grid
		// width here.
		if(Camera.isOpen((byte)0x1) == true && GameScreen.isInRect(listX, listY, panelHeight2, listHeight) == true && GameScreen.touchReleased[0] == true) 
		{
			int n = 0;
			for (n=0; n<cellPositions.length; n++)
			{
				if (GameScreen.isInRect(cellPositions[n][0], cellPositions[n][1], rowHeight, rowHeight) == true)
				{
					// clamp to slot count
					byte max = SlotConfig.slotCount;
					if (altSlots)
					{
						max = SlotConfig.altSlotCount;
					}
					
					if(n >= 0 && n < max)
					{
						// selection register
						if (n != tick) {tick = n;} // register selection
						
						if (Camera.isOpen((byte) 1) == false)
						{
							Camera.setOpen((byte) 1); 
							// Opening the panel from a tap also builds the buttons for the tapped
							// slot.
							setItems(getInstance());
						}
						refreshPath();
					}
				}
			}
		}
		
		// button overlays
		if(sprites != null)
		{
			int n = 0;
			for(n=0; n<sprites.size(); n++)
			{
				((MenuItem)sprites.get(n)).tick();
			}
		}
		super.checkHover();
	}
	
	// slot frames drawn from sprite sheets; the slot count depends on altSlots
	private void drawFrame(Graphics2 g, int x, int y, int columns, int rows)
	{
		int n = 0; // row
		int i = 0; // column
		
		int heigth = 0;
		int width = 0;
		if (HudPanel.images[6] != null)
		{
			width = Image.getWidth(HudPanel.images[6].image);
			heigth = Image.getHeight(HudPanel.images[6].image);
		}
		
		// draw slots
		for(n=0;n<rows;n++) // vertical slot count
		{
			for(i=0;i<columns;i++) // horizontal slot count
			{
				// clamp to slot count
				byte max = SlotConfig.slotCount;
				if (altSlots)
				{
					max = SlotConfig.altSlotCount;
				}
				
				if (n * columns + i < max)
				{
					// slot draw
					int slotX = x + gap + i * (cellSize + gap);
					int slotY = y + gap + n * (cellSize + gap);
					
					// variation border
					if(altSlots && n * columns + i >= 4)
					{
						// Alt slots from index 4 on use the alt sheet, with frame rows counted
						// from 4, so slot 5 takes the second frame row.
						g.drawRegion(HudPanel.images[21], 0, (n * columns + i - 4) * (heigth/SlotConfig.slotCount), width, heigth/SlotConfig.slotCount, 0, slotX + cellSize / 2, slotY + cellSize / 2, 3);
					} 
					else // normal border
					{
						// The sheet is cut into slotCount equal horizontal strips, one per slot
						// index.
						g.drawRegion(HudPanel.images[6], 0, (n * columns + i) * (heigth/SlotConfig.slotCount), width, heigth/SlotConfig.slotCount, 0, slotX + cellSize / 2, slotY + cellSize / 2, 3);
					}
				}
			}
		}
		
		// portrait placement
		for(n=0; n<cellPositions.length;n++)
		{
			ObjectList items = Defs.npcs;
			if(altSlots)
			{
				items = Defs.portals;
			}
			GameItem item;
			if ((item = (GameItem) items.get(n)) != null)
			{
				// Portraits are placed by each item's resistance value as a slot index, not by
				// list position.
				item.draw(g, cellPositions[item.resistance][0], cellPositions[item.resistance][1], cellSize, true, true);
			}
		}
		
		// slot overlay
		for(n=0;n<rows;n++)
		{
			for(i=0;i<columns;i++)
			{
				// clamp to slot count
				byte max = SlotConfig.slotCount;
				if (altSlots)
				{
					max = SlotConfig.altSlotCount;
				}
				
				if (n * columns + i < max)
				{
					int slotX = x + gap + i * (cellSize + gap);
					int slotY = y + gap + n * (cellSize + gap);
					g.drawRegion(HudPanel.images[4], 0, 0, Image.getWidth(HudPanel.images[4].image), Image.getHeight(HudPanel.images[4].image), 0, slotX, slotY, 0);
				}
			}
		}
	}
	
	// draws currency, buttons, slot grid, selection marker and info panel
	public final void draw(Graphics2 g)
	{
		super.draw(g); // background and earlier overlays
		
		// top-right indicators - currency display
		String coins = Integer.toString(Session.localPlayer.coins);
		int value = listX + listWidth - 2;
		HudPanel.drawIconLabel(g, coins, Font.smallFont, HudPanel.medalFrames, 0, value, listY + 2, 1, 2);
		
		String currency = Integer.toString(Session.localPlayer.gems);
		// The second label is placed left of the first by the coin text width, the icon width and
		// a 10 pixel gap.
		value -= Font.smallFont.stringWidth(coins) + HudPanel.medalFrames.width + 10;
		HudPanel.drawIconLabel(g, currency, Font.smallFont, HudPanel.trophyFrames, 0, value, listY + 2, 1, 2);
		
		// command buttons overlay (pointer only)
		if(GameScreen.hasPointer == true && sprites != null && GameScreen.isSceneIdle() == true)
		{
			int n = 0;
			for(n=0; n<sprites.size(); n++)
			{
				MenuItem sprite;
				(sprite = (MenuItem) sprites.get(n)).draw(g, sprite.posX, sprite.posY);
			}
		}
		
		// board frame
		int beginX = cellPositions[0][0] - 2;
		int beginY = cellPositions[0][1] - 2;
		// draw board frame
		drawFrame(g, beginX, beginY, gridColumns, gridRows);
		
		// portrait
		Session.localPlayer.draw(g, infoX, infoY, 0, true, true);
		
		// selection draw
		if(Camera.isOpen((byte)1) == true)
		{
			int i = tick;
			// The marker and hud are clipped to the list area.
			g.setClip(listX, listY, listWidth, listHeight);
			
			// selection marker
			x = cellPositions[i][0];
			y = cellPositions[i][1];
			
			// top icon
			g.drawImage(HudPanel.iconImage, x, y, 0);
			
			GameScreen2.drawMarker(g, i, x, y, listY, listHeight, cellSize, 0);
			
			// hud
			GameScreen.drawHud(g);
		}
		
		// info panel
		g.setClip(detailX + 2, detailY + 2, listWidth - 4, listHeight - 4);
		// Panel content is shifted up by the scroll offset inside the clipped info area.
		g.translate(0, -timerBar.anchor); // subtract scroll
		
		// draw panel content
		if (sel != null && Camera.isOpen((byte) 1) == true)
		{
			drawItem(g, sel, detailX, detailY, 0);
		}
	}
	
	// reset title, scroll range and selection
	public final void resetTimers()
	{
		// The title follows the player name only when one is set.
		if (Session.localPlayer != null && !Session.localPlayer.playerName.equals(""))
		{
			name = Session.localPlayer.playerName; // track player name
		}
		
		super.resetTimers();
		sprites.clear();
		
		// list range calc
		int range = GameData.inventory.size() * GameScreen.fontHeight - listHeight + gap;
		timerBar.setRange(range);
		resetState();
		
		if(GameScreen.canShowHud())
		{
			tick = 0;
			ObjectList items = Defs.npcs;
			if(altSlots == true)
			{
				items = Defs.portals;
			}
			
			if(items.size()>0) {setItems(getInstance());}
		}
		else
		{
			// Without a hud no slot is selected; -1 marks that state.
			tick = -1;
			setItems(null);
			this.sel = null;
		}
	}
	
	// selects the item in the current slot and returns its sub-list
	private ObjectList getInstance()
	{
		if(GameScreen.currentScene != null && Camera.isOpen((byte)1) == true)
		{
			ObjectList items = Defs.npcs;
			if(altSlots)
			{
				items = Defs.portals;
			}
			
			{
				int n, count;
				GameItem item;
				
				// empty list
				if(items.size() <= 0) {this.sel = null;}
				
				for(n=0,count=items.size(); n<count; n++)
				{
					if((item = (GameItem) items.get(n)) != null)
					{
						// selected entity
						if(item.resistance == tick)
						{
							this.sel = item;
							positionItem(sel.panelHeight, 2);
							ObjectList list = sel.getSubList(sel.subType);
							// wrap the selection
							this.path = GameItem.wrapList(sel);
							return list;
						}
						else
						{
							this.sel = null;
						}
					}
					else
					{
						this.sel = null;
					}
				}
			}
		}
		return null;
	}
	
	// refresh selection and buttons
	private void refreshPath() 
	{
		resetState();
		setItems(getInstance());
	}
	
	public final void onHide()
	{
		super.onHide();
		// The slot index is kept within the grid table before the selection is rebuilt.
		if (tick >= cellPositions.length) {tick = cellPositions.length - 1;} // clamp index to slot count
		refreshPath();
	}
	
	public final void onShown()
	{
		super.onShown(); 
		if (sel != null) {positionItem(sel.panelHeight, 2);}
		// The marker is offset to the middle of the slot, below the top icon.
		setPosition(x + rowHeight + rowHeight/2, y + Image.getHeight(HudPanel.iconImage.image) + rowHeight + rowHeight/2);
	}
	
	// setup action buttons
	public final void setItems(ObjectList list)
	{
		firstWidget = null;
		thirdWidget = null;
		sprites.clear();
		
		if(list == null)
		{
			if (GameScreen.hasPointer == false)
			{
				// Without a pointer only the default button is shown, bound to the third widget.
				thirdWidget = defaultSprite;
				return;
			}
			
			sprites.add(defaultSprite);
			int n = 0;
			for(n=0; n<sprites.size(); n++)
			{
				MenuItem widget = (MenuItem) sprites.get(n);
				
				if (GameScreen.hasPointer == true)
				{
					layoutButton(panelX, panelY, panelWidth, panelHeight, detailWidth, widget, n, layoutMode, sprites.size());
				}
				else
				{
					if(n == 0) { firstWidget = widget; }
					if(n == 1) { thirdWidget = widget; }
					if(n == 2) { secondWidget = widget;  }
				}
			}
		}
		else
		{
			// The default button is appended to the caller's list, which then becomes the widget
			// list.
			list.add(defaultSprite);
			
			// When there are more entries than the layout holds, only the overflow button is
			// shown.
			if (list.size() > layoutMode) // overflow button
			{
				if (GameScreen.hasPointer == true)
				{
					cancelButton = layoutButton(panelX, panelY, panelWidth, panelHeight, detailWidth, cancelButton, 1, layoutMode, 1);
					sprites.add(cancelButton);
				}
				else
				{
					thirdWidget = cancelButton;
				}
				return;
			}
			
			sprites = list; // use the given list directly
			
			int n = 0;
			for(n=0; n<sprites.size(); n++)
			{
				MenuItem widget = (MenuItem) sprites.get(n);
				
				if (GameScreen.hasPointer == true)
				{
					layoutButton(panelX, panelY, panelWidth, panelHeight, detailWidth, widget, n, layoutMode, sprites.size());
				}
				else
				{
					if(n == 0) { firstWidget = widget; }
					if(n == 1) { thirdWidget = widget; }
					if(n == 2) { secondWidget = widget;  }
				}
			}
		}
	}
	
	// button commands
	public final void onPointerDown(int index, int type)
	{
		switch(index)
		{
			case 4: 			
				// Toggling swaps between the main and alt grids and relabels the default button to
				// match.
				altSlots = !altSlots;
				if(altSlots == true)
				{
					defaultSprite.label = Labels.altButtonLabel;
					
					// clamp selection to the alt slot count
					if (tick > SlotConfig.altSlotCount - 1) {tick = SlotConfig.altSlotCount - 1;} 
				}
				else
				{
					defaultSprite.label = Labels.normalButtonLabel;
				}
				refreshPath();
				break;
			default:
				break;
		}
		super.onPointerDown(index, type);
	}
	
	// member fields
	private TouchScroller timerBar;
	private GameItem sel; // selected entity
	private ObjectList path = new ObjectList((byte) 0); // list wrapper for sel
	
	private ObjectList sprites = new ObjectList((byte) 0); // widget overlay list
	
	// grid state
	private byte gridColumns, gridRows; // row/column dimensions
	private int x, y;				// selection marker position
	private int cellSize;			// slot size
	private int panelHeight2;	// width of the grid hit area
	
	private int infoX, infoY;
	
	// swap between main grid and alt slot grid
	private boolean altSlots = false;
	
	// screen grid slot positions
	private static int[][] cellPositions;
	
	public MenuItem defaultSprite;
	
	public static void cinitclone() {}
	
	public static void clears()
	{
		// Drops the shared slot table; it is static, so every BoardScreen instance uses it.
		cellPositions = null;
	}
}
