package game2;

/**
 * The equipment tab small screens get between the bag and the info tab: a grid of equipment slots
 * with what the player wears in them (Config.effectList, or the fashion set in Config.partyList
 * once primaryButton switches to it), the player's money, the player, and the chosen slot's item
 * told in the detail panel with its buttons.
 */
public final class EquipPanel extends ListMenu
{
	static
	{
		Static.regClass(10);
	}
	
	// constructor
	public EquipPanel(String title)
	{
		// EquipPanel component setup
		tickFlag = 1 << 1 | 1 << 2;
		this.title = title;
		
		// list configuration
		iconIndex = 1;
		// Cells are as wide as the slot overlay sprite (Hud.sprites[4]), which drawFrame draws
		// over each slot last.
		cellSize = Bitmap.widthOf(Hud.sprites[4].source);
		
		// grid sizing
		focusArea = 0;
		gridColumns = columnCount;
		// Rounds up so a partly filled last row still gets a row, e.g. 10 slots in 4 columns gives
		// 3 rows.
		gridRows = (byte) (InventoryScreen.maxSlots % gridColumns == 0 ? InventoryScreen.maxSlots/gridColumns : InventoryScreen.maxSlots/gridColumns + 1);
		
		// grid table allocation
		int n = 0;
		// One x, y pair per slot of the larger grid; altSlots only limits how many of them are
		// used.
		cellPositions = new int [InventoryScreen.maxSlots][(byte)0x2];
		
		// cell position computation
		for(n=0; n<cellPositions.length; n++)
		{
			// Each cell is offset by its column, one cell plus one gap per step, e.g. column 2
			// starts at leftX + spacing + 2 * (cellSize + spacing).
			cellPositions[n][0] = leftX + spacing + (n % gridColumns) * (cellSize + spacing); // horizontal
			// Rows are stacked upward from the bottom of the list area, so the grid sits flush
			// with its lower edge whatever the row count.
			cellPositions[n][1] = topY + innerHeight - gridRows * (cellSize + spacing) + spacing + (n / gridColumns) * (cellSize + spacing); // vertical
		}
		
		// timer bar scroll setup
		int listSpan = Mob.addedEntities.size() * GameCanvas.lineHeight - innerHeight + spacing;
		// The scroll range is the entries' total height past the visible height, plus one gap,
		// e.g. 6 entries of 12 pixels in a 60 pixel area with spacing 2 give 14. It is zero or
		// negative when the entries fit.
		timerBar = new ScrollBar(buttonX, buttonY, innerWidth, innerHeight, listSpan);
		
		// grid hit area width
		gridWidth = gridColumns * (cellSize + 3); // width based on columns
		
		infoX = (leftX + innerWidth / 2);
		// The info anchor sits 10 pixels above the first grid row, but never below the middle of
		// the list.
		infoY = (cellPositions[0][1] - 10);
		if (infoY > topY + innerHeight / 2) {infoY = (topY + innerHeight / 2);} // cap at half of the list height
	}
	
	public final void update()
	{
		// timer bar momentum
		int oldTimerValue = timerBar.currentOffset;
		// Momentum is applied before the comparison, so an unchanged offset means the scroller did
		// not move this tick.
		timerBar.applyMomentum();
		// Reopening runs only once the scroller has stopped moving and is no longer tracking a
		// touch, so a drag does not rebuild the selection every frame.
		if (timerBar.currentOffset == oldTimerValue && !timerBar.active && sel != null) // scroll has come to rest
		{
			checkIdle();
		}
		
		// open/close logic
		if (GameScreen2.isState((byte)0x1) != true) {release(null);}
		
		if (sel != null && GameScreen2.isState((byte)0x1) == true) 
		{
			adjustForWidth(sel.panelHeight, contentHeight - GameCanvas.lineHeight - 5); 			// panel height track
			adjustForItem(sel); // panel width track
		}
		
		super.update();
	}
	
	public final void activate()
	{
		// selection handling
		int col = focusArea % gridColumns; // current column
		int row = focusArea / gridColumns; // current row
		boolean selectedChanged = false;
		
		// left
		if (GameCanvas.isDirectionPressed(2) == true) {
			// Left from the first column leaves the grid by setting state 0 instead of moving;
			// right from the last column does nothing.
			if (col > 0) {focusArea--;} 
			else {GameScreen2.setState((byte) 0);}
			GameCanvas.clearDirectionKey(2); 
			// Every handled direction counts as a change, even when the focus stayed put, so the
			// selection is rebuilt on each press.
			selectedChanged = true;
		}
		// right
		else if (GameCanvas.isDirectionPressed(0) == true) {
			if (col < gridColumns - 1) {focusArea++;} 
			GameCanvas.clearDirectionKey(0); 
			selectedChanged = true;
		}
		// up
		else if (GameCanvas.isDirectionPressed(1) == true) {
			if (row > 0) {focusArea -= gridColumns;} 
			GameCanvas.clearDirectionKey(1); 
			selectedChanged = true;
		}
		// down
		else if (GameCanvas.isDirectionPressed(3) == true) {
			if (row < gridRows - 1) {focusArea += gridColumns;} 
			GameCanvas.clearDirectionKey(3); 
			selectedChanged = true;
		}
		
		// index clamp to slot count
		byte n = InventoryScreen.maxSlots;
		if (altSlots) 
		{
			n = InventoryScreen.limitedSlots;
		}
		// Moving down in the alt grid can step past its last slot, e.g. with 6 alt slots in 4
		// columns, slot 3 down gives 7, clamped to 5.
		if (focusArea > n - 1) {focusArea = n - 1;}
		
		if (selectedChanged == true) {refreshPath();}
		super.activate();
	}
	
	public final void updateWidgets()
	{
		// Only a released touch inside the grid area selects a slot; gridWidth is the grid width
		// here.
		if(GameScreen2.isState((byte)0x1) == true && GameCanvas.isTapInRect(leftX, topY, gridWidth, innerHeight) == true) 
		{
			int n = 0;
			for (n=0; n<cellPositions.length; n++)
			{
				if (GameCanvas.isTapInRect(cellPositions[n][0], cellPositions[n][1], itemWidth, itemWidth) == true)
				{
					// clamp to slot count
					byte max = InventoryScreen.maxSlots;
					if (altSlots)
					{
						max = InventoryScreen.limitedSlots;
					}
					
					if(n >= 0 && n < max)
					{
						// selection register
						if (n != focusArea) {focusArea = n;} // register selection
						
						if (GameScreen2.isState((byte) 1) == false)
						{
							// State 1 is set before getInstance runs, because getInstance only
							// selects while state 1 holds and would otherwise return null.
							GameScreen2.setState((byte) 1); 
							// Opening the panel from a tap also builds the buttons for the tapped
							// slot.
							release(getInstance());
						}
						refreshPath();
					}
				}
			}
		}
		
		// button overlays
		if(buttons != null)
		{
			int n = 0;
			for(n=0; n<buttons.size(); n++)
			{
				((Button)buttons.get(n)).update();
			}
		}
		super.updateWidgets();
	}
	
	// slot frames drawn from sprite sheets; the slot count depends on altSlots
	private void drawFrame(Canvas2 g, int x, int y, int columns, int rows)
	{
		int n = 0; // row
		int i = 0; // column
		
		int heigth = 0;
		int width = 0;
		// Sprite 6 holds maxSlots frame strips stacked top to bottom, e.g. a 160 pixel sheet with
		// 10 slots gives 16 pixel strips, slot 3 starting at 48.
		if (Hud.sprites[6] != null)
		{
			width = Bitmap.widthOf(Hud.sprites[6].source);
			heigth = Bitmap.heightOf(Hud.sprites[6].source);
		}
		
		// draw slots
		for(n=0;n<rows;n++) // vertical slot count
		{
			for(i=0;i<columns;i++) // horizontal slot count
			{
				// clamp to slot count
				byte max = InventoryScreen.maxSlots;
				if (altSlots)
				{
					max = InventoryScreen.limitedSlots;
				}
				
				// Slots past the current count are skipped, so the last row may be partly drawn.
				if (n * columns + i < max)
				{
					// slot draw
					int slotX = x + spacing + i * (cellSize + spacing);
					int slotY = y + spacing + n * (cellSize + spacing);
					
					// variation border
					if(altSlots && n * columns + i >= 4)
					{
						// Alt slots from index 4 on use the alt sheet, with frame rows counted
						// from 4, so slot 5 takes the second frame row.
						g.drawRegion(Hud.sprites[21], 0, (n * columns + i - 4) * (heigth/InventoryScreen.maxSlots), width, heigth/InventoryScreen.maxSlots, 0, slotX + cellSize / 2, slotY + cellSize / 2, 3);
					} 
					else // normal border
					{
						// The sheet is cut into maxSlots equal horizontal strips, one per slot
						// index.
						g.drawRegion(Hud.sprites[6], 0, (n * columns + i) * (heigth/InventoryScreen.maxSlots), width, heigth/InventoryScreen.maxSlots, 0, slotX + cellSize / 2, slotY + cellSize / 2, 3);
					}
				}
			}
		}
		
		// portrait placement
		for(n=0; n<cellPositions.length;n++)
		{
			ObjectList items = Config.effectList;
			if(altSlots)
			{
				items = Config.partyList;
			}
			InventoryItem item;
			// An item's bonus indexes cellPositions, so it must lie in 0 to maxSlots - 1.
			if ((item = (InventoryItem) items.get(n)) != null)
			{
				// Portraits are placed by each item's bonus value as a slot index, not by list
				// position.
				item.draw(g, cellPositions[item.bonus][0], cellPositions[item.bonus][1], cellSize, true, true);
			}
		}
		
		// slot overlay
		for(n=0;n<rows;n++)
		{
			for(i=0;i<columns;i++)
			{
				// clamp to slot count
				byte max = InventoryScreen.maxSlots;
				if (altSlots)
				{
					max = InventoryScreen.limitedSlots;
				}
				
				if (n * columns + i < max)
				{
					int slotX = x + spacing + i * (cellSize + spacing);
					int slotY = y + spacing + n * (cellSize + spacing);
					// The overlay is drawn after the portraits so it lies over them; unlike the
					// frames it is anchored at the slot's top-left, not its middle.
					g.drawRegion(Hud.sprites[4], 0, 0, Bitmap.widthOf(Hud.sprites[4].source), Bitmap.heightOf(Hud.sprites[4].source), 0, slotX, slotY, 0);
				}
			}
		}
	}
	
	// draws currency, buttons, slot grid, selection marker and info panel
	public final void draw(Canvas2 g)
	{
		super.draw(g); // background and earlier overlays
		
		// top-right indicators - currency display
		String coins = "" + Config.intelligenceStat;
		int value = leftX + innerWidth - 2;
		Hud.drawCaption(g, coins, Font.smallFont, Hud.pipSprite, 0, value, topY + 2, 1, 2);
		
		String currency = "" + Effects.player.experience;
		// The second label is placed left of the first by the coin text width, the icon width and
		// a 10 pixel gap.
		value -= Font.smallFont.stringWidth(coins) + Hud.pipSprite.width + 10;
		// For example, a 30 pixel coin text and an 8 pixel icon put this label 48 pixels left of
		// the first.
		Hud.drawCaption(g, currency, Font.smallFont, Hud.dotSprite, 0, value, topY + 2, 1, 2);
		
		// command buttons overlay (pointer only)
		if(GameCanvas.hasPointerEvents == true && buttons != null && GameCanvas.canOpenMenu() == true)
		{
			int n = 0;
			for(n=0; n<buttons.size(); n++)
			{
				Button sprite;
				(sprite = (Button) buttons.get(n)).draw(g, sprite.x, sprite.y);
			}
		}
		
		// board frame
		int beginX = cellPositions[0][0] - 2;
		int beginY = cellPositions[0][1] - 2;
		// draw board frame
		drawFrame(g, beginX, beginY, gridColumns, gridRows);
		
		// portrait
		Effects.player.drawSprite(g, infoX, infoY, 0, true, true);
		
		// selection draw
		if(GameScreen2.isState((byte)1) == true)
		{
			int i = focusArea;
			// The marker and hud are clipped to the list area.
			g.setClip(leftX, topY, innerWidth, innerHeight);
			
			// selection marker
			x = cellPositions[i][0];
			y = cellPositions[i][1];
			
			// top icon
			g.drawImage(Hud.frameImage, x, y, 0);
			
			ListMenu.drawCursor(g, i, x, y, topY, innerHeight, cellSize, 0);
			
			// back to the whole screen
			GameCanvas.resetClip(g);
		}
		
		// info panel
		g.setClip(buttonX + 2, buttonY + 2, innerWidth - 4, innerHeight - 4);
		// Panel content is shifted up by the scroll offset inside the clipped info area.
		g.translate(0, -timerBar.currentOffset); // subtract scroll
		
		// draw panel content
		if (sel != null && GameScreen2.isState((byte) 1) == true)
		{
			drawItem(g, sel, buttonX, buttonY, 0);
		}
		
		// back to the whole screen
		GameCanvas.resetClip(g);
	}
	
	// reset title, scroll range and selection
	public final void reset()
	{
		// The title follows the player name only when one is set.
		if (Effects.player != null && !Effects.player.displayName.equals(""))
		{
			title = Effects.player.displayName; // track player name
		}
		
		super.reset();
		buttons.clear();
		
		// list range calc
		int range = Mob.addedEntities.size() * GameCanvas.lineHeight - innerHeight + spacing;
		timerBar.setMaxOffset(range);
		restoreState();
		
		if(GameCanvas.isPaintable())
		{
			focusArea = 0;
			ObjectList items = Config.effectList;
			if(altSlots == true)
			{
				items = Config.partyList;
			}
			
			// On an empty list release is not called, so no buttons remain after the clear above.
			if(items.size()>0) {release(getInstance());}
		}
		else
		{
			// Without a hud no slot is selected; -1 marks that state.
			focusArea = -1;
			release(null);
			this.sel = null;
		}
	}
	
	// selects the item in the current slot and returns its sub-list
	private ObjectList getInstance()
	{
		// Outside state 1 or with no current screen, sel is left as it is and null is returned.
		if(GameCanvas.currentScreen != null && GameScreen2.isState((byte)1) == true)
		{
			ObjectList items = Config.effectList;
			if(altSlots)
			{
				items = Config.partyList;
			}
			
			{
				int n, count;
				InventoryItem item;
				
				// empty list
				if(items.size() <= 0) {this.sel = null;}
				
				// The first item whose bonus equals focusArea wins; each other item clears sel, so
				// with no match sel ends null.
				for(n=0,count=items.size(); n<count; n++)
				{
					if((item = (InventoryItem) items.get(n)) != null)
					{
						// selected entity
						if(item.bonus == focusArea)
						{
							this.sel = item;
							GameCanvas.inventoryScreen.focused = item;
							updateCursor(sel.panelHeight, 2);
							ObjectList list = sel.getSubItem(sel.sourceType);
							// wrap the selection
							this.path = InventoryItem.createList(sel);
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
		restoreState();
		release(getInstance());
	}
	
	public final void onHide()
	{
		super.onHide();
		// The slot index is kept within the grid table before the selection is rebuilt.
		if (focusArea >= cellPositions.length) {focusArea = cellPositions.length - 1;} // clamp index to slot count
		refreshPath();
	}
	
	public final void onDismiss()
	{
		super.onDismiss(); 
		if (sel != null) {updateCursor(sel.panelHeight, 2);}
		// The marker is offset to the middle of the slot, below the top icon.
		setPosition(x + itemWidth + itemWidth/2, y + Hud.frameImage.height() + itemWidth + itemWidth/2);
	}
	
	// setup action buttons
	public final void release(ObjectList list)
	{
		// The first and third bindings and the button list are reset first, so an early return
		// leaves only what that branch set.
		firstWidget = null;
		thirdWidget = null;
		buttons.clear();
		
		if(list == null)
		{
			if (GameCanvas.hasPointerEvents == false)
			{
				// Without a pointer only the default button is shown, bound to the third widget.
				thirdWidget = primaryButton;
				return;
			}
			
			buttons.add(primaryButton);
			int n = 0;
			for(n=0; n<buttons.size(); n++)
			{
				Button widget = (Button) buttons.get(n);
				
				if (GameCanvas.hasPointerEvents == true)
				{
					layoutButton(panelX, panelY, panelWidth, panelHeight, contentWidth, widget, n, layoutMode, buttons.size());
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
			list.add(primaryButton);
			
			// When there are more entries than the layout holds, only the overflow button is
			// shown.
			if (list.size() > layoutMode) // overflow button
			{
				if (GameCanvas.hasPointerEvents == true)
				{
					sideButton = layoutButton(panelX, panelY, panelWidth, panelHeight, contentWidth, sideButton, 1, layoutMode, 1);
					buttons.add(sideButton);
				}
				else
				{
					thirdWidget = sideButton;
				}
				return;
			}
			
			// buttons is now the caller's list, so the next clear in release empties that list
			// too.
			buttons = list; // use the given list directly
			
			int n = 0;
			for(n=0; n<buttons.size(); n++)
			{
				Button widget = (Button) buttons.get(n);
				
				if (GameCanvas.hasPointerEvents == true)
				{
					layoutButton(panelX, panelY, panelWidth, panelHeight, contentWidth, widget, n, layoutMode, buttons.size());
				}
				else
				{
					// Without a pointer, entries 0, 1 and 2 bind to the first, third and second
					// widgets; later ones get no binding.
					if(n == 0) { firstWidget = widget; }
					if(n == 1) { thirdWidget = widget; }
					if(n == 2) { secondWidget = widget;  }
				}
			}
		}
	}
	
	// button commands
	public final void onRelease(int index, int type)
	{
		switch(index)
		{
			case 4: 			
				// Toggling swaps between the main and alt grids and relabels the default button to
				// match.
				altSlots = !altSlots;
				// The label names the grid the button switches to: in the alt grid it reads
				// equipment, in the main one fashion.
				if(altSlots == true)
				{
					primaryButton.label = Ids.equipment;
					
					// clamp selection to the alt slot count
					if (focusArea > InventoryScreen.limitedSlots - 1) {focusArea = InventoryScreen.limitedSlots - 1;} 
				}
				else
				{
					primaryButton.label = Ids.fashion;
				}
				refreshPath();
				break;
			default:
				break;
		}
		super.onRelease(index, type);
	}
	
	// member fields
	private ScrollBar timerBar;
	private InventoryItem sel; // selected entity
	private ObjectList path = new ObjectList((byte) 0); // list wrapper for sel
	
	private ObjectList buttons = new ObjectList((byte) 0); // widget overlay list
	
	// grid state
	private byte gridColumns, gridRows; // row/column dimensions
	private int x, y;				// selection marker position
	private int cellSize;			// slot size
	private int gridWidth;	// width of the grid hit area
	
	private int infoX, infoY;
	
	// swap between main grid and alt slot grid
	private boolean altSlots = false;
	
	// screen grid slot positions
	private static int[][] cellPositions;
	
	public Button primaryButton;
	
	public static void clears()
	{
		// Drops the shared slot table; it is static, so every EquipPanel instance uses it.
		cellPositions = null;
	}
}
