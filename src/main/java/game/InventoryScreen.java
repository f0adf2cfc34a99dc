package game;

//Inventory Screen

public final class InventoryScreen extends MenuPanel {
   private ScrollPhysics scroller; // scrolls the item grid
   private ItemList effects = new ItemList((byte) 0); // action buttons currently shown
   public static MenuItem useIcon;
   public static MenuItem moveIcon;
   public static MenuItem sellIcon;
   
   private int columns; // default grid columns
   private int rows; // ceil(count / columns)
   private int cellMargin; // padding between preview cell and grid
   private int cellSize; // boxSize
   private int cursorX; //cell frame position
   private int cursorY;
   private int pendingFocus;
   private int selectedIndex2;
   private int previewX;
   private int previewY;
   private int gridY;     //Y-position of inventory grid start

   private int mode;
   private int modeTicks;      //mode animation time counter
   private boolean dirty = false;
   private ItemList items2 = new ItemList((byte) 0); // filtered list to show
   private ItemList inventory = new ItemList((byte) 0); // full backpack list
   private GameItem currentCard;  //selected cell focus
   private GameItem previewCard; // item shown in the preview cell

   static {
      Static.regClass(7);
      cinitclone();
   }

   public InventoryScreen(String title, ItemList inventory) {
      dismissable = true;
      iconIndex = 7;
      super.align = 9;
      this.inventory = inventory;
      this.title = title;
      
      //Configure the inventory grid
      //contentX,Y = safe zone region
      scroller = new ScrollPhysics(MenuPanel.contentX, MenuPanel.contentY, MenuPanel.contentWidth, MenuPanel.contentHeight, 10);
      //Preview Cell Image Size (also the object icon size)
      cellSize = Image.getHeight(HudPanel.images[4].handle);
      cellMargin = 20;
      
      //Horizontal Centered
      previewX = MenuPanel.contentX + (MenuPanel.contentWidth - cellSize) / 2;
      previewY = MenuPanel.contentY + cellMargin;
      
      //Grid Position
      layoutGrid();
      this.refresh(false);
      super.scrollPos = 1;
      selectedIndex2 = 0;
      pendingFocus = 0; // grid cell 0
      mode = 0;
      modeTicks = 0;
      dirty = true;
   }
   
   /**
    * Enumerates the inventory and rebuilds items2.
    * Copies only usable items that still have uses left.
    * Then updates layout metrics and refreshes derived data.
    */
   public final void rebuild() {
      previewCard = null;
      //backpack to show
      items2.clear();
      
      //copy every usable item that still has uses left
      for (int i = 0; i < inventory.size(); i++) {
         GameItem item;
         if((item = (GameItem)inventory.get(i)) != null) {
            // This instance is discarded; only the copy below is kept.
            new GameItem();
            // Only type 3 items with uses left are listed; the copies are made at level 0, so the
            // backpack entries themselves are not put in the grid.
            if(item.type == 3 && item.useCount > 0) {
               GameItem copy = item.copyWithLevel((short) 0);
               items2.add(copy);
            }
         }
      }
      layoutGrid();
      super.scrollPos = 1;
      selectedIndex2 = 0;
      pendingFocus = 0;
      mode = 0;
      modeTicks = 0;
      this.refresh(true);
      dirty = true;
   }
   
   /**
    * Layout Grid Configuration :
    * - determines Columns
    * - calculates Rows required
    * - aligns the grid to the bottom of the content area
    * - sets the scroller's range to the grid overflow.
    */
   private void layoutGrid() {
      int count = items2.size();
      columns = MenuPanel.defaultColumns;
      // Rounds up so a partly filled last row still gets a row; e.g. 7 items over 4 columns gives
      // 1 r 3, so 2 rows.
      rows = count % columns == 0 ? count / columns : count / columns + 1;
      
      //Minimal display   
      if(rows < 2) {
         rows = 2;
      }
      
      //bottom-align, but keep below the preview cell
      gridY = MenuPanel.contentY + (MenuPanel.contentHeight - rows * (cellSize + MenuPanel.cellGap));
      // Keeps the grid clear of the preview cell: one margin above the preview, the preview
      // itself, one margin below it.
      if(gridY < MenuPanel.contentY + (cellMargin << 1) + cellSize) {
         gridY = MenuPanel.contentY + (cellMargin << 1) + cellSize;
      }
      
      // height of the grid beyond the visible area
      int overflow = gridY + rows * (cellSize + MenuPanel.cellGap) - (MenuPanel.contentY + MenuPanel.contentHeight);
      scroller.setRange(overflow);
   }
   
   
   /**
    * Copies an item into the preview slot at level 1.
    */
   private void setPreview(GameItem item) {
      if (item != null) {
         previewCard = new GameItem();
         // The preview always holds a level 1 copy; the object made on the line above is replaced
         // right away.
         previewCard = item.copyWithLevel((short) 1);
      } else {
         previewCard = null;
      }
   }
   
   /**
    * tick :
    * - Updates scrolling physics
    * - rebinds or clears the action buttons depending on scrolling
    * - recalculates scroll targets for the current selection
    * - triggers a short visual effect after a delay in mode 1
    */
   public final void tick() {
      super.tick();
      int previousScroll = this.scroller.current;
      this.scroller.applyMomentum();
      // Hover is only rebound once the scroll has settled; any movement or an active drag clears
      // the selection instead.
      if (this.scroller.current == previousScroll && !this.scroller.active) {
         if (currentCard != null) {
            updateHover();
         }
      } else {
         clearSelection();
      }

      if (currentCard != null) {
         this.adjustScrollForRows(this.currentCard.height, MenuPanel.frameHeight - GameScreen.fontHeight - 5);
         this.adjustScrollForCell(this.currentCard);
      }
      
      int scrollY = 0;
      if (scroller != null) {
         scrollY = scroller.current;
      }

      // Mode 1 is entered from onItemsChanged; the effect fires once on its second tick, and the
      // highlight returns after 20 ticks.
      if (mode == 1) {
         modeTicks++;
         if (modeTicks == 2) {
            // The effect is centred on the preview cell, shifted by the scroll offset because it
            // is drawn outside the translated scroll pane.
            addRect(155, 0, previewX + cellSize / 2, previewY + cellSize / 2 - scrollY);
         }
         if (modeTicks == 20) dirty = true;
      }
   }
   
   //clears the effect buttons and rebinds the action buttons
   public final void resetTimers() {
      super.resetTimers();
      this.effects.clear();
      this.unbind(this.getInstance());
      this.clearSelection();
   }
   
   public final void draw(Graphics2 g2) {
      super.draw(g2);
      g2.setClip(MenuPanel.contentX, MenuPanel.contentY, MenuPanel.contentWidth, MenuPanel.contentHeight); //scroll pane
      // Everything drawn after this is shifted up by the scroll offset until the end of draw.
      g2.translate(0, -this.scroller.current);
      
      GameItem item;
      //item inventory grid
      for(int i = 0; i < this.items2.size(); i++) {
         if((item = (GameItem)this.items2.get(i)) != null) {
            // Items fill the grid row by row: index i goes to column i % columns and row i /
            // columns.
            int itemX = MenuPanel.contentX + MenuPanel.cellGap + i % this.columns * (this.cellSize + MenuPanel.cellGap);
            int itemY = this.gridY + i / this.columns * (this.cellSize + MenuPanel.cellGap);
            item.drawFull(g2, itemX, itemY, this.cellSize, true, true);
         }
      }
      int contentX = MenuPanel.contentX;
      int contentY = this.gridY;
      //paint the cells 
      for(int row = 0; row < this.rows; row++) {
         for(int col = 0; col < this.columns; col++) {
            int cellX = contentX + MenuPanel.cellGap + col * (this.cellSize + MenuPanel.cellGap);
            int cellY = contentY + row * (this.cellSize + MenuPanel.cellGap);
            g2.drawRegion(HudPanel.images[4], 0, 0, this.cellSize, this.cellSize, 0, cellX, cellY, 0);
         }
      }
      
      //preview Item 
      if(this.previewCard != null) {
         this.previewCard.drawFull(g2, this.previewX, this.previewY, this.cellSize, true, false);
      }

      // The cell frame is drawn after the preview item so it sits on top of the item.
      g2.drawRegion(HudPanel.images[4], 0, 0, this.cellSize, this.cellSize, 0, this.previewX, this.previewY, 0);
      
      //cell selection
      if(Camera.isActive((byte)1)) {
         if(super.scrollPos == 0) {
            int focus;
            if((focus = this.pendingFocus) >= 0) {
               this.cursorX = this.previewX;
               this.cursorY = this.previewY;
               g2.drawImage(HudPanel.cornerImage, this.cursorX, this.cursorY, 0);
            }
         } else if(super.scrollPos == 1) {
            int columnCount = this.columns;
            int selected;
            if((selected = this.selectedIndex2) >= 0) {
               int col = selected % columnCount;
               int row = selected / columnCount;
               this.cursorX = 
                     MenuPanel.contentX + MenuPanel.cellGap + col * (this.cellSize + MenuPanel.cellGap);
               this.cursorY = this.gridY + row * (this.cellSize + MenuPanel.cellGap);
               g2.drawImage(HudPanel.cornerImage, this.cursorX, this.cursorY, 0);
            }
         }
      }
      this.drawItems(g2);
      this.drawCell(g2, this.currentCard, MenuPanel.frameX, MenuPanel.frameY, 0);
      
      GameScreen.drawOverlays(g2);
      
      if(this.dirty && Camera.isActive((byte)1)) {
         MenuPanel.drawHighlight(g2, super.scrollPos, this.cursorX, this.cursorY, MenuPanel.contentY, MenuPanel.contentHeight, this.cellSize, this.scroller.current);
      }
      
      if(GameScreen.pointerEnabled && this.effects != null && GameScreen.isTouchUi() && GameScreen.message.pendingQueue.size() <= 0) {
         for(int i = 0; i < this.effects.size(); i++) {
            MenuItem button;
            (button = (MenuItem)this.effects.get(i)).draw(g2, button.posX, button.posY);
         }
      }
      
   }

  //handles key navigation between the preview cell and the grid
   public final void handleClick() {
      super.handleClick();
      boolean handled = false;
      int col,row;
      if(Camera.isActive((byte)1)) {
          col = this.selectedIndex2 % this.columns;
          row = this.selectedIndex2 / this.columns;
         if(super.scrollPos == 0) {
            if(GameScreen.isKeyDown(2)) {
               Camera.setActive((byte)0);
               GameScreen.consumeKey(2);
               handled = true;
            } else if(GameScreen.isKeyDown(3)) {
                super.scrollPos = 1;
               this.selectedIndex2 = 0;
               GameScreen.consumeKey(3);
               handled = true;
            }
         } else if(super.scrollPos == 1) {
            if(GameScreen.isKeyDown(2)) {
               // Left from the first column leaves the grid and deactivates camera 1 instead of
               // wrapping.
               if(col > 0) {
                  --this.selectedIndex2;
               } else {
                  Camera.setActive((byte)0);
               }
               GameScreen.consumeKey(2);
               handled = true;
            } else if(GameScreen.isKeyDown(0)) {
               // Right stops at the last column; it does not wrap to the next row.
               if(col < this.columns - 1 && this.selectedIndex2 + 1 < this.items2.size()) {
                  ++this.selectedIndex2;
               }
               GameScreen.consumeKey(0);
               handled = true;
            } else if(GameScreen.isKeyDown(1)) {
               if(row > 0) {
                  this.selectedIndex2 -= this.columns;
               } else {
                  // Up from the top row moves focus to the preview cell.
                  this.pendingFocus = 4;
                  super.scrollPos = 0;
               }
               GameScreen.consumeKey(1);
               handled = true;
            } else if(GameScreen.isKeyDown(3)) {
               // -1 marks no grid selection; Down then selects the first cell.
               if(this.selectedIndex2 == -1) {
                  this.selectedIndex2 = 0;
               } else if(this.selectedIndex2 + this.columns < this.items2.size()) {
                  this.selectedIndex2 += this.columns;
               }
               GameScreen.consumeKey(3);
               handled = true;
            }
         }
         if(handled) {
            this.refresh(true);
         }
      }
   }
	
	/**
	 * Inventory Handling:
	 * - scroller input
	 * - updates animation timers for item effect overlays
	 * - detects a touch on the preview cell or on a grid item
	 * - selects the touched cell
	 */
   public final void handleDrag() {
      super.handleDrag();
      this.scroller.trackPointer();
      if(GameScreen.message.pendingQueue.size() <= 0 && this.effects != null) {
         for(int i = 0; i < this.effects.size(); i++) {
            ((MenuItem)this.effects.get(i)).tick();
         }
      }

      if(GameScreen.isPointerInside(MenuPanel.contentX, MenuPanel.contentY, MenuPanel.contentWidth, MenuPanel.contentHeight)) {
         if(GameScreen.hitTest(this.previewX, this.previewY, this.cellSize, this.cellSize, 0)) {
             super.scrollPos = 0;
            this.pendingFocus = 0;
            this.refresh(false);
            if(!Camera.isActive((byte)1)) {
               Camera.setActive((byte)1);
            }
         }

         // Maps the touch to a grid index; column from X, row from Y with the scroll offset added
         // back. Touches right of the last column or above the grid give -1.
         int col = (GameScreen.touchX[0] - MenuPanel.contentX) / (this.cellSize + MenuPanel.cellGap);
         int rowOffset = GameScreen.touchY[0] - this.gridY + this.scroller.current;
         int index = col < this.columns && rowOffset >= 0 ? col + 
            rowOffset / (this.cellSize + MenuPanel.cellGap) * this.columns : -1;
         int size = this.items2.size();
         // Touches on empty cells past the last item fall outside this range and change nothing.
         if(index >= 0 && index < size) {
             super.scrollPos = 1;
            if(this.selectedIndex2 != index) {
               this.selectedIndex2 = index;
            }
            this.refresh(false);
            if(!Camera.isActive((byte)1)) {
               Camera.setActive((byte)1);
            }
         }
      }
   }

   //set dynamic buttons
   private void refresh(boolean scrollToSelection) {
      GameScreen.message.setState((byte)2);
      this.clearSelection();
      this.unbind((ItemList)null);
      // With nothing in the grid, focus falls back to the preview cell, so the grid lookup below
      // is never made on an empty list.
      if(this.items2.size() <= 0) {
          super.scrollPos = 0;
      }

      if(super.scrollPos == 0) {
         this.currentCard = this.previewCard;
         this.unbind(this.getInstance());
      } else if(super.scrollPos == 1) {
         // Relies on selectedIndex2 being a valid index; key navigation keeps it on filled cells.
         this.currentCard = (GameItem)this.items2.get(this.selectedIndex2);
         this.unbind(this.getInstance());
      }

      if(scrollToSelection) {
         // Scrolls so the cursor's last drawn Y sits at the bottom edge of the content area;
         // cursorY is updated in draw, so this uses the previous frame's value.
         this.scroller.setTarget(this.cursorY - MenuPanel.contentHeight);
      }

   }

   //builds the action buttons for the current selection
   private ItemList getInstance() {
      ItemList buttons = new ItemList();
      if(GameScreen.screen != null) {
         if(this.mode == 0) {
            if(super.scrollPos == 1 && this.currentCard != null && this.currentCard.type == 3 && this.currentCard.useCount > 0) {
               buttons.add(useIcon);
            }
            if(this.previewCard != null) {
               buttons.add(moveIcon);
            }
            this.scrollBar.target = 0;
         } else if(this.mode == 1) {
            buttons.add(sellIcon);
         }
      }
      return buttons;
   }
   
   public final void onHide() {
      super.onHide();
      if (currentCard != null) {
          drawCursorAt(this.currentCard.height, 2);
      }
      clampPosition(this.cursorX + MenuPanel.rowHeight + MenuPanel.rowHeight / 2,
         this.cursorY + Image.getWidth(HudPanel.cornerImage.handle) - 5 + Image.getHeight(HudPanel.images[4].handle) + this.cellSize / 2);
   }

	public final void unbind(ItemList effectSet) {
	  MenuItem item;
	  int i,buttonIndex;
	  firstWidget= null;
	  thirdWidget = null;
	      
	  effects.clear();
	  
	  if (effectSet != null) {
	      //Too many buttons: show a single button that lists them all
          if (effectSet.size() > MenuPanel.flags - 1) {
              if (GameScreen.pointerEnabled) {    
                  listButton = MenuPanel.placeButton(MenuPanel.panelX,MenuPanel.panelY,MenuPanel.panelWidth,MenuPanel.panelHeight,-12,listButton, 1, MenuPanel.flags - 1, 1);
                  effects.add(listButton);
                  return;
              }
              thirdWidget = listButton;
              return;
          }
		  
	      // Otherwise pass the entire list    
	      this.effects = effectSet;
	      for (i = 0; i < this.effects.size(); i++) {
	          item = (MenuItem) this.effects.get(i);
	          buttonIndex = 0;
	          if (i > 0)
	              buttonIndex = 2; // buttons after the first go to slot 2
	          if (GameScreen.pointerEnabled) {
	              MenuPanel.placeButton(MenuPanel.panelX,MenuPanel.panelY,MenuPanel.panelWidth,MenuPanel.panelHeight,-12, item, buttonIndex, MenuPanel.flags - 1, this.effects.size());
	          } else {
	              if (i == 0)
	                  firstWidget = item;
	              if (i == 1)
	                  thirdWidget = item;
	              if (i == 2)
	                  secondWidget = item;
	          }
	      }
	  }
  }
    
  /**
   * onPointerPress:
   * - Toolbar actions: list all, preview selection, sell, rebuild
   * - triggers refresh calls
   */
  public final void onPointerPress(int item_id, int index) {
     GameItem szChar;

     switch(item_id) {
     case 1:{ // list all actions
         ItemList buttons = this.getInstance();
         GameScreen.menu.openList(buttons, Strings.listTitle);
         break;
     }
     case 2:{ // put the selection into the preview cell
        if(this.currentCard != null) {
           setPreview(this.currentCard);
        }

        this.refresh(false);
        break;
     }
     case 3:{ // confirm selling the preview item
        if(previewCard != null) {
           szChar = previewCard;
            // The price shown is the fixed value 2.
            String keepEquipment = Strings.sellLabel + " " + Strings.quantityLabel + " " + Strings.countLabel + " " + szChar.name + " " + Strings.priceLabel + " " + 2 + " " + Strings.confirmSuffix + "?";              
            ItemList items;
            (items = new ItemList()).add(szChar);
            ItemList selection;
            (selection = new ItemList()).add(GameScreen.message.selection);
            GameScreen.openConfirm(keepEquipment, items, selection);
        }
        break;
     }
     case 4:
        this.rebuild();
        break;
         
     default:break;
     }
     super.onPointerPress(item_id, index);
  }
  
  // shows the given item in the preview with a new list of items
 public final void onItemsChanged(GameItem item, ItemList list) {
    setPreview(item);
    this.items2.clear();
    // The incoming list replaces items2 after the old one is cleared, so the caller's list is
    // shown and later changed in place.
    this.items2 = list;
    layoutGrid();
    super.scrollPos = 0;
    this.selectedIndex2 = 0;
    this.pendingFocus = 0;
    this.mode = 1;
    this.modeTicks = 0;
    // The highlight stays off until tick counts mode 1 to 20.
    this.dirty = false;
    this.refresh(true);
 }

	public static void cinitclone() {}

	public static void clears() {
	   useIcon = null;
       moveIcon = null;
       sellIcon = null;
	}
}
