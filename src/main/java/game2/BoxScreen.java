package unnamed;

// vertical list panel
public class ListScreen extends GameScreen2
{
	private TouchScroller timerBar;
	
	// list rows
	private ObjectList items3 = new ObjectList();
	// background
	private Layout cardBackground = new Layout();
	
	private ObjectList sprites = new ObjectList((byte) 0);
	
	public ItemLayout currentItem;
	public ListScreen(String title, ObjectList list)
	{
		markerStyle = 4;
		name = title;
		this.items3 = list;
		
		timerBar = new TouchScroller(listX, listY, listWidth, listHeight, 0);
		
		// The scroll track is drawn just right of the list, the full list height tall.
		cardBackground.fill(listX + listWidth, listY, listHeight, -8948105);
	}
	
	public final void resetTimers()
	{
		super.resetTimers();
		sprites.clear();
		
		setItems(getInstance());
		resetState();
	}
	
	public final void layoutItems()
	{
		// derive scroll range from the row layout
		int scrollRange = ItemLayout.rowTop(items3.size(), items3) - listHeight;
		timerBar.setRange(scrollRange);
	}
	
	// scroll update
	public final void update()
	{
		super.update();
		
		timerBar.settle();
		// list scroll transform
		cardBackground.scroll(timerBar.anchor, timerBar.range);
		
		// clear the selected flag near the end of the scroll range
		if(timerBar.anchor > timerBar.range - 5)
		{
			if (selected == true)
			{
				selected = false;
			}
		}
	}
	
	public final void draw(Graphics2 g)
	{
		super.draw(g);
		
		g.setClip(listX, listY, listWidth, listHeight);
		int width = 0;
		
		// background frame
		if (timerBar.range > 0)
		{
			cardBackground.draw(g);
			// When the scroll track is visible, the highlight is narrowed by 3 pixels so it does
			// not cover the track.
			width = 3;
		}
		g.translate(0, -timerBar.anchor);
		
		{
			int height;
			ItemLayout item;
			
			// highlight selected row
			if (tick >= 0)
			{
				height = ItemLayout.rowCenter(tick, items3);
				if ((item = (ItemLayout) items3.get(tick)) != null)
				{
					g.setColor(-8948105);
					// The highlight begins at the row's top and uses rowCenter as its height.
					g.fillRect(listX, item.top, listWidth - width, height);
				}
			}
			
			// rows
			ItemLayout.drawRows(g, items3, listX + 5, listY, listWidth - 10, listY + timerBar.anchor, listY + listHeight + timerBar.anchor);
			
			// hud
			GameScreen.drawHud(g);

			if(GameScreen.hasPointer == true && sprites != null && GameScreen.isSceneIdle() == true)
			{
				int n = 0;
				for(n=0; n<sprites.size(); n++)
				{
					MenuItem sprite;
					(sprite = (MenuItem) sprites.get(n)).draw(g, sprite.posX, sprite.posY); 
				}
			}
		}
	}
	
	public final void onIndex(int index)
	{
		super.onIndex(index);
	}
	
	// key input
	public final void handleClick()
	{
		super.handleClick();
		
		// return to menu
		if (GameScreen.isDirectionHeld(2) == true) 
		{
			Camera.setOpen((byte) 0);
			GameScreen.releaseDirectionKey(2); 
		}
		
		// up
		boolean selectedChanged = false;
		if (GameScreen.isDirectionHeld(1) == true) 
		{
			tick = ItemLayout.selectIndex(1, items3, tick);
			
			selectedChanged = true;
			GameScreen.releaseDirectionKey(1); 
		}
		// down
		else if (GameScreen.isDirectionHeld(3) == true) 
		{
			tick = ItemLayout.selectIndex(0, items3, tick);
			
			selectedChanged = true;
			GameScreen.releaseDirectionKey(3); 
		}
		
		if(selectedChanged == true) 
		{
			scrollTo(true);
		}
	}
	
	// repositioning cursor to pointer position
	public final void checkHover()
	{
		super.checkHover();
		timerBar.updateVertical();
		if(GameScreen.isInRect(listX, listY, listWidth, listHeight) == true) 
		{
			int height = 0;
			
			// row hit test
			int n = 0;
			// The search runs from the last boundary upward, so the first row top at or above the
			// touch point wins; no match leaves row 0.
			for (n=items3.size();n>=0;n--)
			{
				// The touch point is converted to list content coordinates by adding the scroll
				// offset.
				if(GameScreen.touchY[0] - listY + timerBar.anchor >= ItemLayout.rowTop(n, items3)) {height = n; break;}
			}
			
			int max = items3.size();
			
			if (height >= 0 && height < max)
			{
				tick = ItemLayout.selectIndex(2, items3, height); // based on pointer
				scrollTo(false);
			}
		}
		
		if(sprites != null)
		{
			int n = 0;
			for(n=0; n<sprites.size(); n++)
			{
				((MenuItem)sprites.get(n)).tick();
			}
		}
	}
	
	private void scrollTo(boolean og)
	{
		if (og)
		{
			// Keyboard moves reset the scroll and jump to the selected row's top; pointer
			// selection keeps the current scroll.
			setScroll(0);
			timerBar.setPosition(ItemLayout.rowTop(tick, items3)); // row target scroll
		}
		
		currentItem = ItemLayout.itemAt(items3, tick);
		
		setItems(getInstance());
	}
	
	// setup list sprites
	public final void setItems(ObjectList list)
	{
		firstWidget = null;
		thirdWidget = null;
		sprites.clear();
		if (list != null)
		{
			// The limit here is one lower than on the grid screen, so an overflowing list shows
			// only the overflow button.
			if (list.size() > layoutMode - 1)
			{
				if (GameScreen.hasPointer == true)
				{
					cancelButton = layoutButton(panelX, panelY, panelWidth, panelHeight, -12, cancelButton, 1, layoutMode - 1, 1);
					sprites.add(cancelButton);
				}
				else
				{
					thirdWidget = cancelButton;
				}
				return;
			}
			
			sprites = list; // assign list reference
			
			int n = 0;
			for(n=0; n<sprites.size(); n++)
			{
				MenuItem widget = (MenuItem) sprites.get(n);
				int direction = 0; // layout slot
				
				// The first button takes layout slot 0 and all later buttons share slot 2.
				if(n>0) {direction = 2;}
				if (GameScreen.hasPointer == true)
				{
					layoutButton(panelX, panelY, panelWidth, panelHeight, -12, widget, direction, layoutMode - 1, sprites.size());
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
	
	// items within a list
	private ObjectList getInstance()
	{
		// getInstance never returns null unless getItems does, so an empty list is the
		// no-selection case.
		ObjectList list = new ObjectList();
		
		if(currentItem != null)
		{
			list = currentItem.getItems();
		}
		return list;
	}
	
	public void onPointerDown(int index, int type)
	{
		switch(index)
		{
			case 1:
				ObjectList items = getInstance(); // items within a list
				if(items != null)
				{
					GameScreen.popupManager.show(items, Labels.listTitle);
				}
				break;
			default:
				break;
		}
		super.onPointerDown(index, type);
	}
	
	public MenuItem spriteE, spriteF, spriteG, spriteH; // context sprites
}
