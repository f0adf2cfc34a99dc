package game2;

/**
 * A tab of message blocks (Payload rows): the base of the tabs that list such blocks (world
 * news, system messages, clan history, the clan's messages, a conversation's window; the private
 * messages tab lists conversations, BoxScreen). It shows the list it is given,
 * scrolled by finger or with the up and down keys, marks the block chosen and offers the buttons
 * its kind gives (Payload.getItems): btnInfo and btnMessage for a message from a player. The
 * handlers call layoutItems when the list has changed, and set the tab's selected mark when new
 * blocks came; scrolling to the end clears it.
 */
public class ListScreen extends ListMenu
{
	public Button btnInfo;
	public Button btnMessage;

	private ScrollBar timerBar;
	
	// list rows
	private ObjectList items3 = new ObjectList();
	
	private ObjectList sprites = new ObjectList((byte) 0);
	
	protected Payload currentItem;
	public ListScreen(String title, ObjectList list)
	{
		iconIndex = 4;
		this.title = title;
		this.items3 = list;
		
		timerBar = new ScrollBar(leftX, topY, innerWidth, innerHeight, 0);
	}
	
	public final void reset()
	{
		super.reset();
		sprites.clear();
		
		// a chosen block the list no longer holds (a system message whose gift was taken) takes its buttons with it
		if (items3.indexOf(currentItem) < 0) {currentItem = null;}
		release(getInstance());
		restoreState();
	}
	
	public final void layoutItems()
	{
		// derive scroll range from the row layout
		int scrollRange = Payload.heightBefore(items3.size(), items3) - innerHeight;
		timerBar.setMaxOffset(scrollRange);
	}
	
	// scroll update
	public final void update()
	{
		super.update();
		
		// Messages can arrive while the tab is shown, so the range follows the list every frame.
		layoutItems();
		timerBar.applyMomentum();
		
		// clear the selected flag near the end of the scroll range
		if(timerBar.currentOffset > timerBar.maxOffset - 5)
		{
			if (selected == true)
			{
				selected = false;
			}
		}
	}
	
	public void draw(Canvas2 g)
	{
		super.draw(g);
		
		g.setClip(leftX, topY, innerWidth, innerHeight);
		int width = 0;
		
		// background frame
		if (timerBar.maxOffset > 0)
		{
			// The scroll track runs just right of the list, the full list height tall, with its
			// thumb placed by the scroll position.
			g.setColor(-8948105);
			g.fillRect(leftX + innerWidth - 2, topY, 2, innerHeight);
			int thumb = innerHeight * innerHeight / (innerHeight + timerBar.maxOffset);
			g.setColor(0xFFFFFF);
			g.fillRect(leftX + innerWidth - 2, topY + (innerHeight - thumb) * timerBar.currentOffset / timerBar.maxOffset, 2, thumb);
			// When the scroll track is visible, the highlight is narrowed by 3 pixels so it does
			// not cover the track.
			width = 3;
		}
		g.translate(0, -timerBar.currentOffset);
		
		{
			int height;
			Payload item;
			
			// highlight selected row
			if (focusArea >= 0)
			{
				height = Payload.heightOfGroup(focusArea, items3);
				if ((item = (Payload) items3.get(focusArea)) != null)
				{
					g.setColor(-8948105);
					// The highlight begins at the row's top and uses the group height as its
					// height.
					g.fillRect(leftX, item.posY, innerWidth - width, height);
				}
			}
			
			// rows
			Payload.drawAll(g, items3, leftX + 5, topY, innerWidth - 10, topY + timerBar.currentOffset, topY + innerHeight + timerBar.currentOffset);
			
			// back to the whole screen for the buttons
			GameCanvas.resetClip(g);

			if(GameCanvas.hasPointerEvents == true && sprites != null && GameCanvas.canOpenMenu() == true)
			{
				int n = 0;
				for(n=0; n<sprites.size(); n++)
				{
					Button sprite;
					(sprite = (Button) sprites.get(n)).draw(g, sprite.x, sprite.y); 
				}
			}
		}
	}
	
	// key input
	public final void activate()
	{
		super.activate();
		
		// return to menu
		if (GameCanvas.isDirectionPressed(2) == true) 
		{
			GameScreen2.setState((byte) 0);
			GameCanvas.clearDirectionKey(2); 
		}
		
		// up
		boolean selectedChanged = false;
		if (GameCanvas.isDirectionPressed(1) == true) 
		{
			focusArea = Payload.findSelectable(1, items3, focusArea);
			
			selectedChanged = true;
			GameCanvas.clearDirectionKey(1); 
		}
		// down
		else if (GameCanvas.isDirectionPressed(3) == true) 
		{
			focusArea = Payload.findSelectable(0, items3, focusArea);
			
			selectedChanged = true;
			GameCanvas.clearDirectionKey(3); 
		}
		
		if(selectedChanged == true) 
		{
			scrollTo(true);
		}
	}
	
	// repositioning cursor to pointer position
	public final void updateWidgets()
	{
		super.updateWidgets();
		timerBar.update();
		if(GameCanvas.isTouchInArea(leftX, topY, innerWidth, innerHeight, 0) == true) 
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
				if(GameCanvas.touchY[0] - topY + timerBar.currentOffset >= Payload.heightBefore(n, items3)) {height = n; break;}
			}
			
			int max = items3.size();
			
			if (height >= 0 && height < max)
			{
				focusArea = Payload.findSelectable(2, items3, height); // based on pointer
				scrollTo(false);
			}
		}
		
		if(sprites != null)
		{
			int n = 0;
			for(n=0; n<sprites.size(); n++)
			{
				((Button)sprites.get(n)).update();
			}
		}
	}
	
	private void scrollTo(boolean og)
	{
		if (og)
		{
			// Keyboard moves jump to the selected row's top; pointer selection keeps the current
			// scroll.
			timerBar.setTargetOffset(Payload.heightBefore(focusArea, items3)); // row target scroll
		}
		
		currentItem = Payload.itemAt(items3, focusArea);
		
		release(getInstance());
	}
	
	// setup list sprites
	public final void release(ObjectList list)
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
				if (GameCanvas.hasPointerEvents == true)
				{
					sideButton = layoutButton(panelX, panelY, panelWidth, panelHeight, -12, sideButton, 1, layoutMode - 1, 1);
					sprites.add(sideButton);
				}
				else
				{
					thirdWidget = sideButton;
				}
				return;
			}
			
			sprites = list; // assign list reference
			
			int n = 0;
			for(n=0; n<sprites.size(); n++)
			{
				Button widget = (Button) sprites.get(n);
				int direction = 0; // layout slot
				
				// The first button takes layout slot 0 and all later buttons share slot 2.
				if(n>0) {direction = 2;}
				if (GameCanvas.hasPointerEvents == true)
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
	
	public void onRelease(int index, int type)
	{
		switch(index)
		{
			case 1:
				ObjectList items = getInstance(); // items within a list
				if(items != null)
				{
					GameCanvas.overlayLayer.show(items, Ids.menu);
				}
				break;
			default:
				break;
		}
		super.onRelease(index, type);
	}
}
