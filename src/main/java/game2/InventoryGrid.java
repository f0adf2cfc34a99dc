/*
 * Shows a scrollable grid of inventory slots: items are drawn at their list index over a frame
 * grid sized from the capacity, and a cursor (focusArea) picks one cell. reset and updateScroller
 * size the grid and build the ScrollBar, which draw, update, activate and updateWidgets then use
 * every frame. Key input moves the cursor and taps select a cell. Either way refresh scrolls the
 * cursor row into view and passes the cell's buttons to release, which lays them out as touch
 * overlays or binds them to the three key widgets. A static Mob previews player styling in modes 4
 * and 5.
 */
package game2;

import game2.main.Display;

public class InventoryGrid extends ListMenu {
   public InventoryItem selectedItem;
   /**
    * Items by slot index; a null entry leaves that cell empty in draw.
    */
   public ObjectList items = new ObjectList((byte)0);
   public ObjectList extras = new ObjectList((byte)0);
   /**
    * Buttons drawn and updated as touch overlays. release replaces this reference with the list it
    * receives, so the next release clears that caller's list in place.
    */
   private ObjectList overlays = new ObjectList((byte)0);
   /**
    * Preview figure drawn in modes 4 and 5; setStyleId and applyStyle copy the player's parts into
    * it. It is null after clears until cinitclone runs again.
    */
   private static Mob sharedStyle;
   /**
    * columns and rows describe the rows that hold items, set by updateScroller; gridWidth and
    * gridHeight describe the full frame grid built from the capacity.
    */
   private int columns;
   private int rows;
   private int cellSize;
   /**
    * Screen position of the cursor cell from the last draw in key mode, read later by onDismiss.
    */
   private int cursorX;
   private int cursorY;
   private int gridWidth;
   private int gridHeight;
   public byte layout = 0;
   public byte mode = 0;
   public short tier = 0;
   private ScrollBar scroller;
   /**
    * Pixels taken off the bottom of the visible grid area, used for clipping, scroll range and tap
    * hit-testing.
    */
   public int scrollOffset2 = 0;
   /**
    * Item count the scroller was last built for; update rebuilds the scroller when the count
    * changes.
    */
   private int lastItemCount = 0;

   static {
      // Runs once at class load and creates the shared preview figure.
      Static.regClass(25);
      cinitclone();
   }

   public static void cinitclone() {
      sharedStyle = new Mob();
   }

   public static void clears() {
      sharedStyle = null;
   }

   public InventoryGrid(String title, ObjectList items, int capacity) {
      new ListMenu();
      this.title = title;
      this.items = items;
      this.focusArea = 0;
      this.cellSize = Bitmap.widthOf(Hud.sprites[4].source);
      // Raises the capacity to at least one screen of slots, so the frame grid always fills the
      // view.
      if(capacity < ListMenu.columnCount * ListMenu.rowCount) {
         capacity = ListMenu.columnCount * ListMenu.rowCount;
      }

      this.gridWidth = ListMenu.columnCount;
      // Ceiling division: capacity 12 with 5 columns gives 12 / 5 + 1 = 3 rows.
      this.gridHeight = capacity % this.gridWidth == 0?capacity / this.gridWidth:capacity / this.gridWidth + 1;
      // reset builds the scroller, which draw and update read, so it has to run before the first
      // frame.
      this.reset();
   }

   private void updateScroller(int itemCount, int offset) {
      this.columns = ListMenu.columnCount;
      // Ceiling of item count over columns, at least 1, so an empty list still gives one row.
      this.rows = itemCount % this.columns == 0?itemCount / this.columns:itemCount / this.columns + 1;
      this.rows = this.rows <= 0?1:this.rows;
      // Content height minus visible height: 10 rows of 30 pixel cells with spacing 2, in a 100
      // pixel view with no offset, give 320 - 100 = 220 pixels of scroll.
      int scrollRange = this.rows * (this.cellSize + ListMenu.spacing) - ListMenu.innerHeight + offset;
      this.scroller = new ScrollBar(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight - offset, scrollRange);
   }

   public final void reset() {
      super.reset();
      this.overlays.clear();
      this.restoreState();
      // When paintable, the cursor starts on the first cell and buttons load only if there is an
      // item; otherwise the cursor is hidden at -1 and the buttons and selection are dropped.
      if(GameCanvas.isPaintable()) {
         this.focusArea = 0;
         if(this.items.size() > 0) {
            this.release(this.getItemList());
         }
      } else {
         this.focusArea = -1;
         this.release((ObjectList)null);
         this.selectedItem = null;
      }

      this.updateScroller(this.items.size(), this.scrollOffset2);
   }

   public final void draw(Canvas2 canvas) {
      // Clip to the visible grid and shift everything up by the scroll offset, so cells beyond the
      // view scroll in.
      canvas.setClip(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight - this.scrollOffset2);
      canvas.translate(0, -this.scroller.currentOffset);
      int cols = this.columns;
      int top = ListMenu.topY;
      int left = ListMenu.leftX;

      for(int idx = 0; idx < this.items.size(); ++idx) {
         InventoryItem item;
         if((item = (InventoryItem)this.items.get(idx)) != null) {
            int baseX = ListMenu.leftX + ListMenu.spacing;
            int baseY = ListMenu.topY + ListMenu.spacing;
            // Slot idx sits at column idx % cols and row idx / cols; with 5 columns, slot 7 is
            // drawn at column 2, row 1.
            item.draw(canvas, baseX + idx % cols * (this.cellSize + ListMenu.spacing), baseY + idx / cols * (this.cellSize + ListMenu.spacing), this.cellSize, true, true);
         }
      }

      // Frames cover the whole capacity grid, not only occupied slots, and are drawn over the
      // items.
      for(int row = 0; row < this.gridHeight; ++row) {
         for(int col = 0; col < this.gridWidth; ++col) {
            int cellX = left + ListMenu.spacing + col * (this.cellSize + ListMenu.spacing);
            int cellY = top + ListMenu.spacing + row * (this.cellSize + ListMenu.spacing);
            canvas.drawRegion(Hud.sprites[4], 0, 0, this.cellSize, this.cellSize, 0, cellX, cellY, 0);
            if(this.tickFlag == 1) {
               // The usable count is Config.hpMax, or Config.mpMax in layout 4; with 20 usable
               // slots and 5 columns, the marks start at row 4, column 0.
               int boundSlots = Config.hpMax;
               if(this.layout == 4) {
                  boundSlots = Config.mpMax;
               }

               // mark slots past the usable count
               if(col + row * this.gridWidth >= boundSlots) {
                  canvas.drawRegion(Hud.cursorImage, 0, 0, 16, 16, 0, cellX + this.cellSize / 2, cellY + this.cellSize / 2, 3);
                  // The bound-slot image is loaded on the first frame that needs it and drawn from
                  // the next frame on.
                  if(Hud.arrowImage != null && Hud.arrowImage.source != null) {
                     canvas.drawImage(Hud.arrowImage, cellX + this.cellSize / 2, cellY + this.cellSize / 2, 3);
                  } else {
                     Hud.arrowImage = Hud.loadImage("/misc/", "item_bound");
                  }
               }
            }
         }
      }

      if(GameScreen2.isState((byte)1)) {
         int cols2 = this.columns;
         int cursor;
         // cursorX and cursorY are content coordinates from before scrolling; drawCursor receives
         // the scroll offset alongside them.
         if((cursor = this.focusArea) >= 0) {
            int col = cursor % cols2;
            int row = cursor / cols2;
            this.cursorX = ListMenu.leftX + ListMenu.spacing + col * (this.cellSize + ListMenu.spacing);
            this.cursorY = ListMenu.topY + ListMenu.spacing + row * (this.cellSize + ListMenu.spacing);
            canvas.drawImage(Hud.frameImage, this.cursorX, this.cursorY, 0);
         }
      }

      InventoryItem selected = this.selectedItem;
      drawItem(canvas, selected, ListMenu.buttonX, ListMenu.buttonY, 0);
      GameCanvas.resetClip(canvas);
      if(GameScreen2.isState((byte)1)) {
         ListMenu.drawCursor(canvas, this.focusArea, this.cursorX, this.cursorY, ListMenu.topY, ListMenu.innerHeight - this.scrollOffset2, this.cellSize, this.scroller.currentOffset);
      }

      // Modes 4 and 5 draw the shared preview figure centred near the bottom of the grid area.
      if(this.mode == 4 || this.mode == 5) {
         sharedStyle.drawSprite(canvas, ListMenu.leftX + ListMenu.innerWidth / 2, ListMenu.topY + ListMenu.innerHeight - 5, 0, true, false);
      }

      super.draw(canvas);
      // Overlays are drawn only with pointer input, while a menu may open and no bar is queued in
      // messageBox.subMenus.
      if(GameCanvas.hasPointerEvents && this.overlays != null && GameCanvas.canOpenMenu() && GameCanvas.messageBox.subMenus.size() <= 0) {
         for(int idx = 0; idx < this.overlays.size(); ++idx) {
            Button button;
            (button = (Button)this.overlays.get(idx)).draw(canvas, button.x, button.y);
         }
      }

   }

   public void update() {
      super.update();
      // Keep the offset to tell whether momentum moved the grid this frame.
      int previousOffset = this.scroller.currentOffset;
      this.scroller.applyMomentum();
      // restoreState runs every frame while the grid scrolls or the bar is dragged; checkIdle runs
      // only once it is still and an item is selected.
      if(this.scroller.currentOffset != previousOffset || this.scroller.active) {
         this.restoreState();
      } else if(this.selectedItem != null) {
         this.checkIdle();
      }

      if(this.selectedItem != null) {
         // Available height is the content height less one text line and 5 pixels.
         this.adjustForWidth(this.selectedItem.panelHeight, ListMenu.contentHeight - GameCanvas.lineHeight - 5);
         this.adjustForItem(this.selectedItem);
      }

      // The scroller is rebuilt only when the item count changes, not on every update.
      if(this.items.size() != this.lastItemCount) {
         this.updateScroller(this.items.size(), this.scrollOffset2);
         this.lastItemCount = this.items.size();
      }

   }

   public final void activate() {
      super.activate();
      boolean moved = false;
      // Keys move the cursor only in state 1. Each direction key is cleared after use, so a held
      // key moves one cell per press.
      if(GameScreen2.isState((byte)1)) {
         int col = this.focusArea % this.columns;
         int row = this.focusArea / this.columns;
         // Direction 2 steps left and, at column 0, leaves the grid by switching to state 0.
         if(GameCanvas.isDirectionPressed(2)) {
            if(col > 0) {
               --this.focusArea;
            } else {
               GameScreen2.setState((byte)0);
            }

            GameCanvas.clearDirectionKey(2);
            moved = true;
         } else if(GameCanvas.isDirectionPressed(0)) {
            // Right and up stop at the grid edge; the cursor does not wrap.
            if(col < this.columns - 1) {
               ++this.focusArea;
            }

            GameCanvas.clearDirectionKey(0);
            moved = true;
         } else if(GameCanvas.isDirectionPressed(1)) {
            if(row > 0) {
               this.focusArea -= this.columns;
            }

            GameCanvas.clearDirectionKey(1);
            moved = true;
         } else if(GameCanvas.isDirectionPressed(3)) {
            // A hidden cursor (-1) re-enters at the first cell on direction 3; otherwise the
            // cursor moves down while a row remains below.
            if(this.focusArea == -1) {
               this.focusArea = 0;
            } else if(row < this.rows - 1) {
               this.focusArea += this.columns;
            }

            GameCanvas.clearDirectionKey(3);
            moved = true;
         }

         if(moved) {
            this.refresh(true);
         }
      }

   }

   public final void updateWidgets() {
      // A drag anywhere in the grid's column, over the full screen height, feeds the scroll bar.
      if(GameCanvas.isTouchInRect(ListMenu.leftX, 0, ListMenu.innerWidth, Display.screenHeight, 0)) {
         this.scroller.update();
      }

      if(GameCanvas.isTapInRect(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight - this.scrollOffset2)) {
         // The cell comes from the tap position with the scroll offset added to y. With cell 30,
         // spacing 2 and 5 columns, a tap 70 pixels right and 40 down at offset 30 gives column 2,
         // row 70 / 32 = 2, cell 12.
         int touched = (GameCanvas.touchX[0] - ListMenu.leftX) / (this.cellSize + ListMenu.spacing) + (GameCanvas.touchY[0] - ListMenu.topY + this.scroller.currentOffset) / (this.cellSize + ListMenu.spacing) * this.columns;
         int count = this.items.size();
         // Taps on empty cells past the last item are ignored. A hit switches to state 1, and
         // refresh(false) leaves the scroll where the user put it.
         if(touched >= 0 && touched < count) {
            if(touched != this.focusArea) {
               this.focusArea = touched;
            }

            if(!GameScreen2.isState((byte)1)) {
               GameScreen2.setState((byte)1);
            }

            this.refresh(false);
         }
      }

      // Overlay buttons react only while no bar is queued in messageBox.subMenus.
      if(GameCanvas.messageBox.subMenus.size() <= 0 && this.overlays != null) {
         for(int idx = 0; idx < this.overlays.size(); ++idx) {
            ((Button)this.overlays.get(idx)).update();
         }
      }

      super.updateWidgets();
   }

   public final void onDismiss() {
      super.onDismiss();
      if(this.selectedItem != null) {
         this.updateCursor(this.selectedItem.panelHeight, 2);
      }

      // Places the popup to the right of and below the cursor cell recorded by the last draw.
      this.setPosition(this.cursorX + ListMenu.itemWidth + ListMenu.itemWidth / 2, this.cursorY + Bitmap.heightOf(Hud.frameImage.source) - 5 + Bitmap.widthOf(Hud.sprites[4].source) + this.cellSize / 2);
   }

   public ObjectList getItemList() {
      // Returns null, so reset, refresh and onRelease get no buttons unless a subclass overrides
      // this method.
      return null;
   }

   public final void onHide() {
      super.onHide();
      // Clamp the cursor to the last item; an empty list gives -1, and refresh then loads no
      // buttons.
      if(this.focusArea >= this.items.size()) {
         this.focusArea = this.items.size() - 1;
      }

      this.refresh(true);
   }

   public void refresh(boolean scrollToCursor) {
      GameCanvas.messageBox.closeKind((byte)2);
      this.restoreState();
      this.release((ObjectList)null);
      if(scrollToCursor) {
         // The target offset puts the cursor row at the bottom of the view: with rows of 30 + 2
         // pixels, a 100 pixel view and row 5, the offset is 160 - (100 - 32) = 92.
         this.scroller.setTargetOffset(this.focusArea / this.columns * (ListMenu.itemWidth + ListMenu.spacing) - (ListMenu.innerHeight - this.scrollOffset2 - (ListMenu.itemWidth + ListMenu.spacing)));
      }

      if(this.focusArea >= 0) {
         this.release(this.getItemList());
      }
   }

   public final void release(ObjectList buttons) {
      // All three key widgets and the overlays are emptied first, so a null list leaves no buttons
      // at all.
      super.firstWidget = null;
      this.thirdWidget = null;
      super.secondWidget = null;
      this.overlays.clear();
      if(buttons != null) {
         // too many entries: show a single side button instead
         if(buttons.size() > ListMenu.layoutMode) {
            // With pointer input the side button is laid out as the only overlay; with keys it
            // takes the third widget.
            if(GameCanvas.hasPointerEvents) {
               this.sideButton = ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, ListMenu.contentWidth, this.sideButton, 1, ListMenu.layoutMode, 1);
               this.overlays.add(this.sideButton);
               return;
            }

            this.thirdWidget = this.sideButton;
            return;
         }

         // The list is kept by reference, not copied.
         this.overlays = buttons;

         for(int idx = 0; idx < this.overlays.size(); ++idx) {
            Button button = (Button)this.overlays.get(idx);
            // Pointer input lays out every button. Key input binds only the first three, to
            // firstWidget, thirdWidget and secondWidget in that order, and ignores the rest.
            if(GameCanvas.hasPointerEvents) {
               ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, ListMenu.contentWidth, button, idx, ListMenu.layoutMode, this.overlays.size());
            } else {
               if(idx == 0) {
                  super.firstWidget = button;
               }

               if(idx == 1) {
                  this.thirdWidget = button;
               }

               if(idx == 2) {
                  super.secondWidget = button;
               }
            }
         }
      }
   }

   public static void setStyleId(int id) {
      if(Effects.player != null) {
         // Copies the player's parts when there is a player, then always overrides the hat part
         // with id.
         sharedStyle.headPart = Effects.player.headPart;
         sharedStyle.legPart = Effects.player.legPart;
         sharedStyle.bodyPart = Effects.player.bodyPart;
         sharedStyle.weaponPart = Effects.player.weaponPart;
         sharedStyle.backPart = Effects.player.backPart;
         sharedStyle.hatPart = Effects.player.hatPart;
      }

      sharedStyle.hatPart = (short)id;
   }

   public static void applyStyle(int id, short[] data) {
      if(Effects.player != null) {
         sharedStyle.headPart = Effects.player.headPart;
         sharedStyle.legPart = Effects.player.legPart;
         sharedStyle.bodyPart = Effects.player.bodyPart;
         sharedStyle.weaponPart = Effects.player.weaponPart;
         sharedStyle.backPart = Effects.player.backPart;
         sharedStyle.hatPart = Effects.player.hatPart;
      }

      // An id of -1 keeps the copied player parts; any other id replaces them from data.
      if(id != -1) {
         sharedStyle.setPartsFrom(data);
      }

   }

   public void onRelease(int action, int value) {
      super.onRelease(action, value);
      switch(action) {
      // Action 1 opens the current cell's item list in the overlay layer.
      case 1:
         ObjectList list;
         if((list = this.getItemList()) != null) {
            GameCanvas.overlayLayer.show(list, Ids.items);
         }
         break;
      default:
         break;
      }
   }
}
