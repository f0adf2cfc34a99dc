/*
 * Runs a character screen with a grid of slot cells, an avatar with inventory amount labels beside
 * it, and a scrollable list of equipped effects. Focus moves between the grid (state 1) and the
 * list (state 2). cinitclone sets the special types and cell counts, and the constructor lays out
 * cell and label positions from them, so cinitclone must run before any instance is built.
 * Selecting a cell finds the item whose weight equals the cell index, in the pet list or the quest
 * list as panelActive chooses, and unbind turns that item's sub-items into buttons. tick,
 * handleKeys, handleDrag and draw do their own work, then call MenuPanel.
 */
package game;

public final class GridMenuScreen extends MenuPanel {
   /**
    * Effect type indices that always get an inventory slot; set by cinitclone and read by the
    * constructor, isSpecialType and resetInventory.
    */
   private static byte[] specialTypes;
   /**
    * Number of grid cells used when panelActive is false; altCellCount is the limit when it is
    * true.
    */
   public static byte cellCount;
   public static byte altCellCount;
   public MenuItem modeOneButton;
   public MenuItem modeTwoButton;
   /**
    * Button that toggles panelActive (action 4); unbind always appends it, so it is offered
    * whatever is selected.
    */
   private MenuItem clickAction;
   /**
    * When true the grid shows Player.questList and is limited to altCellCount cells; when false it
    * shows Player.petList and cellCount cells.
    */
   private boolean panelActive;
   private boolean itemSelected;
   /**
    * Counts ticks after a list interaction; itemSelected is cleared once this reaches
    * MenuPanel.idleLimit.
    */
   private byte itemTimer;
   private GameItem selectedItem;
   /**
    * Wrapped copy of the selected item, made in getSelectedList.
    */
   private ItemList pendingList;
   private ItemList buttons;
   private ScrollPhysics scrollBox;
   /**
    * Index of the highlighted row in Character.equipped, clamped to the list bounds on each
    * change.
    */
   private byte listIndex;
   private byte columns;
   private byte rows;
   private int highlightX;
   private int highlightY;
   private int cellSize;
   private int gridWidth;
   private int gridSpan;
   private int listX;
   private int listY;
   private int baseY;
   /**
    * Top-left pixel of each grid cell, indexed by cell number; shared statically and rebuilt by
    * each constructor.
    */
   private static int[][] cellPositions;
   /**
    * Top-left pixel of each inventory amount label, one per special type.
    */
   private static int[][] itemPositions;

   public GridMenuScreen(String title) {
      super();
      this.pendingList = new ItemList((byte)0);
      this.buttons = new ItemList((byte)0);
      this.panelActive = false;
      this.itemSelected = false;
      this.itemTimer = 0;
      super.align = 2;
      this.title = title;
      this.iconRef = 1;
      // Cell size is taken from the width of the cell border image, so the grid assumes square
      // cells.
      this.cellSize = Image.imageWidth(images[4].data);
      this.selectedIndex = 0;
      this.rows = MenuPanel.rowCount;
      // Columns come from rounding cellCount / rows up; with 8 cells and 3 rows, 8 % 3 = 2 is
      // non-zero, so columns = 8 / 3 + 1 = 3.
      this.columns = (byte)(cellCount % this.rows == 0 ? cellCount / this.rows : cellCount / this.rows + 1);
      cellPositions = new int[cellCount][2];

      for (int i = 0; i < cellPositions.length; ++i) {
         // Cells fill row-major: with 3 columns, cell 5 is at column 5 % 3 = 2 and row 5 / 3 = 1,
         // each step being one cell plus padding.
         cellPositions[i][0] = MenuPanel.contentX + MenuPanel.padding + i % this.columns * (this.cellSize + MenuPanel.padding);
         cellPositions[i][1] = MenuPanel.contentY + MenuPanel.padding + i / this.columns * (this.cellSize + MenuPanel.padding);
      }

      // Scroll range is the equipped list's height minus the visible height plus padding; e.g. 20
      // rows of 12 px with a 100 px view and padding 4 give 240 - 100 + 4 = 144.
      int scrollRange = Character.equipped.size() * GameScreen.fontHeight - MenuPanel.contentHeight + MenuPanel.padding;
      // Large screens scroll the list inside the frame area; small screens scroll it across the
      // whole content area.
      if (!GameScreen.smallScreen) {
         this.scrollBox = new ScrollPhysics(MenuPanel.frameX, MenuPanel.frameY, MenuPanel.contentWidth, MenuPanel.contentHeight, scrollRange);
      } else {
         this.scrollBox = new ScrollPhysics(MenuPanel.contentX, MenuPanel.contentY, MenuPanel.contentWidth, MenuPanel.contentHeight, scrollRange);
      }

      // The grid width uses a fixed 3 px gap here while cell positions use MenuPanel.padding;
      // gridSpan is whatever width is left to the right.
      this.gridWidth = this.columns * (this.cellSize + 3);
      this.gridSpan = MenuPanel.contentWidth - this.gridWidth;
      itemPositions = new int[specialTypes.length][2];
      // Labels sit two per line, so the line count rounds up: 4 special types need 2 lines, 5
      // would need 3.
      int lineCount = specialTypes.length % 2 == 0 ? specialTypes.length / 2 : specialTypes.length / 2 + 1;
      // The label block ends at the bottom of the content area, so baseY is lifted by one font
      // height per line.
      this.baseY = MenuPanel.contentY + MenuPanel.contentHeight - (byte)lineCount * GameScreen.fontHeight;
      this.listX = MenuPanel.contentX + this.gridWidth + this.gridSpan / 2;
      this.listY = this.baseY - 5;
      // The avatar sits 5 px above the labels but never lower than the middle of the content area.
      if (this.listY > MenuPanel.contentY + MenuPanel.contentHeight / 2) {
         this.listY = MenuPanel.contentY + MenuPanel.contentHeight / 2;
      }

      // Two columns of inventory labels below the portrait
      for(int i = 0; i < itemPositions.length; ++i) {
         // Even indices go in the left half of the free span and odd ones in the right half, each
         // shifted left by a quarter span to centre it.
         itemPositions[i][0] = this.listX - this.gridSpan / 4 + i % 2 * (this.gridSpan / 2) - 3;
         itemPositions[i][1] = this.baseY + i / 2 * GameScreen.fontHeight;
      }

   }

   /**
    * Linear search over specialTypes; returns false when none match. Throws if clears has run
    * without a later cinitclone.
    */
   public static boolean isSpecialType(int type) {
      for(int i = 0; i < specialTypes.length; ++i) {
         if (type == specialTypes[i]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Rebuilds the inventory as one zero-amount Effect per special type, in specialTypes order.
    */
   public static void resetInventory() {
      Character.inventory.clear();

      for(int i = 0; i < specialTypes.length; ++i) {
         Effect effect = new Effect((short)specialTypes[i], (short)0, (byte)0);
         Character.inventory.add(effect);
      }

   }

   /**
    * Each inventory entry whose typeIndex matches is removed and the given effect appended in its
    * place, so order changes but the count does not.
    */
   public static void replaceEffect(Effect effect) {
      for(int i = 0; i < Character.inventory.size(); ++i) {
         Effect current = (Effect)Character.inventory.get(i);
         if (effect.typeIndex == current.typeIndex) {
            Character.inventory.remove(current);
            Character.inventory.add(effect);
         }
      }

   }

   /**
    * Orders inventory ascending by typeIndex in place; equal types keep no guaranteed order, and
    * lists of 0 or 1 entries are left untouched.
    */
   public static void sortInventory() {
      int count = Character.inventory.size();

      // Selection sort by type index
      for(int i = 0; i < count - 1; ++i) {
         int min = i;

         for(int j = i + 1; j < count; ++j) {
            Effect candidate = (Effect)Character.inventory.get(j);
            Effect smallest = (Effect)Character.inventory.get(min);
            if (candidate.typeIndex < smallest.typeIndex) {
               min = j;
            }
         }

         // Swap through a temporary, since ItemList.set takes the element first and the index
         // second.
         if (min != i) {
            Object swap = Character.inventory.get(min);
            Character.inventory.set(Character.inventory.get(i), min);
            Character.inventory.set(swap, i);
         }
      }

   }

   /**
    * Per-frame update: move scroll momentum, handle idle selection, time out list highlighting,
    * then keep the selected cell visible.
    */
   public final void tick() {
      int previous = this.scrollBox.current;
      this.scrollBox.applyMomentum();
      // Idle handling runs only on a frame where the scroll did not move, no drag is active and a
      // cell item is selected.
      if (this.scrollBox.current == previous && !this.scrollBox.active && this.selectedItem != null) {
         this.updateIdle();
      }

      // Outside grid focus the buttons are reset to the toggle alone on every tick.
      if (!this.isState((byte)1)) {
         this.unbind((ItemList)null);
      }

      if (this.itemSelected) {
         ++this.itemTimer;
         if (this.itemTimer >= MenuPanel.idleLimit) {
            this.itemSelected = false;
            this.itemTimer = 0;
         }
      }

      if (this.selectedItem != null && this.isState((byte)1)) {
         // While the grid has focus, scroll is corrected so the selected item's row and cell stay
         // inside the frame minus one text line and 5 px.
         this.adjustScrollForRows(this.selectedItem.height, MenuPanel.frameHeight - GameScreen.fontHeight - 5);
         this.adjustScrollForCell(this.selectedItem);
      }

      super.tick();
   }

   /**
    * Key navigation: on large screens focus is the grid or the list; small screens have only the
    * list. Each handled key is cleared so it acts once.
    */
   public final void handleKeys() {
      int target;
      if (!GameScreen.smallScreen) {
         int moved = 0;
         if (this.isState((byte)1)) {
            // Column and row of the selected cell; e.g. index 5 with 3 columns is column 2, row 1.
            int column = this.selectedIndex % this.columns;
            int row = this.selectedIndex / this.columns;
            if (GameScreen.isKeyPressed(2)) {
               if (column > 0) {
                  --this.selectedIndex;
               } else {
                  // Pressing left from the first column leaves the grid and moves to state 0.
                  this.setState((byte)0);
               }

               GameScreen.clearKey(2);
               moved = 1;
            } else if (GameScreen.isKeyPressed(0)) {
               // Right moves within the row only if the next cell exists; from the last column or
               // the last cell focus passes to the list.
               if (column < this.columns - 1 && this.selectedIndex + 1 < cellCount) {
                  ++this.selectedIndex;
               } else {
                  this.setState((byte)2);
               }

               GameScreen.clearKey(0);
               moved = 1;
            } else if (GameScreen.isKeyPressed(1)) {
               // Up and down never leave the grid; they just stop at the first or last row, or
               // before a missing cell.
               if (row > 0) {
                  this.selectedIndex -= this.columns;
               }

               GameScreen.clearKey(1);
               moved = 1;
            } else if (GameScreen.isKeyPressed(3)) {
               if (row < this.rows - 1 && this.selectedIndex + this.columns < cellCount) {
                  this.selectedIndex += this.columns;
               }

               GameScreen.clearKey(3);
               moved = 1;
            }

            if (moved != 0) {
               this.refreshSelection();
            }
         } else if (this.isState((byte)2)) {
            if (GameScreen.isKeyPressed(2)) {
               this.setState((byte)1);
               GameScreen.clearKey(2);
            }

            if (GameScreen.isKeyPressed(1)) {
               // listIndex is a byte and is clamped to 0 after decrementing.
               --this.listIndex;
               if (this.listIndex < 0) {
                  this.listIndex = 0;
               }

               // Scroll target centres the highlighted row: listIndex 10 with 12 px rows and a 100
               // px view gives 120 - 50 = 70.
               target = this.listIndex * GameScreen.fontHeight - MenuPanel.contentHeight / 2;
               this.scrollBox.setTarget(target);
               this.itemSelected = true;
               GameScreen.clearKey(1);
            } else if (GameScreen.isKeyPressed(3)) {
               ++this.listIndex;
               // Clamped to the last equipped row; with an empty list this yields -1.
               if (this.listIndex > Character.equipped.size() - 1) {
                  this.listIndex = (byte)(Character.equipped.size() - 1);
               }

               target = this.listIndex * GameScreen.fontHeight - MenuPanel.contentHeight / 2;
               this.scrollBox.setTarget(target);
               this.itemSelected = true;
               GameScreen.clearKey(3);
            }
         }
      } else {
         // On small screens left always returns to state 0, and up/down work the same as the
         // large-screen list branch.
         if (GameScreen.isKeyPressed(2)) {
            this.setState((byte)0);
            GameScreen.clearKey(2);
         }

         if (GameScreen.isKeyPressed(1)) {
            --this.listIndex;
            if (this.listIndex < 0) {
               this.listIndex = 0;
            }

            target = this.listIndex * GameScreen.fontHeight - MenuPanel.contentHeight / 2;
            this.scrollBox.setTarget(target);
            this.itemSelected = true;
            GameScreen.clearKey(1);
         } else if (GameScreen.isKeyPressed(3)) {
            ++this.listIndex;
            if (this.listIndex > Character.equipped.size() - 1) {
               this.listIndex = (byte)(Character.equipped.size() - 1);
            }

            target = this.listIndex * GameScreen.fontHeight - MenuPanel.contentHeight / 2;
            this.scrollBox.setTarget(target);
            this.itemSelected = true;
            GameScreen.clearKey(3);
         }
      }

      super.handleKeys();
   }

   /**
    * Pointer handling: presses on the grid select cells, presses or drags right of the grid or in
    * the frame move focus to the list, and the list scrolls only while it has focus.
    */
   public final void handleDrag() {
      int index;
      int count;
      if (!GameScreen.smallScreen) {
         // Cells react only to a fresh press inside the grid strip while the grid already has
         // focus.
         if (this.isState((byte)1) && GameScreen.isPointerIn(MenuPanel.contentX, MenuPanel.contentY, this.gridWidth, MenuPanel.contentHeight) && GameScreen.pointerPressed[0]) {
            for(index = 0; index < cellPositions.length; ++index) {
               if (GameScreen.isPointerIn(cellPositions[index][0], cellPositions[index][1], MenuPanel.rowHeight, MenuPanel.rowHeight)) {
                  byte limit = cellCount;
                  if (this.panelActive) {
                     limit = altCellCount;
                  }

                  // Cells past the active limit (altCellCount when panelActive) ignore presses, so
                  // the quest view can't select cells 5 to 7.
                  if (index >= 0 && index < limit) {
                     if (index != this.selectedIndex) {
                        this.selectedIndex = index;
                     }

                     if (!this.isState((byte)1)) {
                        this.setState((byte)1);
                        this.unbind(this.getSelectedList());
                     }

                     this.refreshSelection();
                  }
               }
            }
         }

         // Touching the area right of the grid moves focus to the list and drops the selected cell
         // item.
         if (GameScreen.isPointerIn(MenuPanel.contentX + this.gridWidth, MenuPanel.contentY, MenuPanel.contentWidth - this.gridWidth, MenuPanel.contentHeight, 0) && (GameScreen.pointerPressed[0] || GameScreen.pointerDragged[0]) && !this.isState((byte)2)) {
            this.setState((byte)2);
            this.selectedItem = null;
         }

         // Without a selected item, touching the frame also moves focus to the list.
         if (this.selectedItem == null && GameScreen.isPointerIn(MenuPanel.frameX, MenuPanel.frameY, MenuPanel.contentWidth, MenuPanel.contentHeight, 0) && (GameScreen.pointerPressed[0] || GameScreen.pointerDragged[0])) {
            if (!this.isState((byte)2)) {
               this.setState((byte)2);
            }

            if (GameScreen.pointerPressed[0]) {
               // The row under the pointer adds the scroll offset before dividing: 30 px below the
               // frame top with scroll 70 and 12 px rows gives (30 + 70) / 12 = 8.
               index = (GameScreen.pointerY[0] - MenuPanel.frameY + this.scrollBox.current) / GameScreen.fontHeight;
               count = Character.equipped.size();
               if (index >= 0 && index < count && this.listIndex != index) {
                  this.listIndex = (byte)index;
               }
            }

            // Any touch on the list restarts the highlight, which tick clears after idleLimit
            // ticks.
            this.itemSelected = true;
         }

         if (this.isState((byte)2)) {
            this.scrollBox.updateVertical();
         }
      } else {
         // Small screens use the content area for both hit-testing and row lookup.
         if (GameScreen.isPointerIn(MenuPanel.contentX, MenuPanel.contentY, MenuPanel.contentWidth, MenuPanel.contentHeight, 0) && (GameScreen.pointerPressed[0] || GameScreen.pointerDragged[0])) {
            if (!this.isState((byte)2)) {
               this.setState((byte)2);
            }

            if (GameScreen.pointerPressed[0]) {
               index = (GameScreen.pointerY[0] - MenuPanel.contentY + this.scrollBox.current) / GameScreen.fontHeight;
               count = Character.equipped.size();
               if (index >= 0 && index < count && this.listIndex != index) {
                  this.listIndex = (byte)index;
               }
            }

            this.itemSelected = true;
         }

         if (this.isState((byte)2)) {
            this.scrollBox.updateVertical();
         }
      }

      // Each button gets its own update on every drag pass.
      if (this.buttons != null) {
         for(index = 0; index < this.buttons.size(); ++index) {
            ((MenuItem)this.buttons.get(index)).update();
         }
      }

      super.handleDrag();
   }

   /**
    * Draws the grid in three layers: cell backgrounds, then items, then borders over both.
    */
   private void drawFrame(Graphics g, int x, int y, int cols, int rowCount) {
      int frameHeight = 0;
      int frameWidth = 0;
      int row;
      int col;
      // Without images[6] the frame size stays 0, so each background slice has zero size.
      if (images[6] != null) {
         frameWidth = Image.imageWidth(images[6].data);
         frameHeight = Image.imageHeight(images[6].data);
      }

      // Cell backgrounds, one strip frame per cell
      for(row = 0; row < rowCount; ++row) {
         for(col = 0; col < cols; ++col) {
            byte limit = cellCount;
            if (this.panelActive) {
               limit = altCellCount;
            }

            // Cells are numbered row-major; cells at or past the active limit draw nothing.
            if (row * cols + col < limit) {
               int cellX = x + MenuPanel.padding + col * (this.cellSize + MenuPanel.padding);
               int cellY = y + MenuPanel.padding + row * (this.cellSize + MenuPanel.padding);
               // The background strip is cut into cellCount equal bands and cell k uses band k; in
               // the quest view cells from 4 on take band k - 4 from images[21].
               if (this.panelActive && row * cols + col >= 4) {
                  g.drawRegion(images[21], 0, (row * cols + col - 4) * (frameHeight / cellCount), frameWidth, frameHeight / cellCount, 0, cellX + this.cellSize / 2, cellY + this.cellSize / 2, 3);
               } else {
                  g.drawRegion(images[6], 0, (row * cols + col) * (frameHeight / cellCount), frameWidth, frameHeight / cellCount, 0, cellX + this.cellSize / 2, cellY + this.cellSize / 2, 3);
               }
            }
         }
      }

      // Walks the active list by position, but each non-null item draws into the cell its weight
      // field names, not the cell of its list position.
      for(row = 0; row < cellPositions.length; ++row) {
         ItemList list = Player.petList;
         if (this.panelActive) {
            list = Player.questList;
         }

         GameItem item;
         if ((item = (GameItem)list.get(row)) != null) {
            item.drawFull(g, cellPositions[item.weight][0], cellPositions[item.weight][1], this.cellSize, true, true);
         }
      }

      // Cell borders on top
      for(row = 0; row < rowCount; ++row) {
         for(col = 0; col < cols; ++col) {
            byte limit = cellCount;
            if (this.panelActive) {
               limit = altCellCount;
            }

            if (row * cols + col < limit) {
               int cellX = x + MenuPanel.padding + col * (this.cellSize + MenuPanel.padding);
               int cellY = y + MenuPanel.padding + row * (this.cellSize + MenuPanel.padding);
               // Borders are drawn at full image size from each cell's top-left corner.
               g.drawRegion(images[4], 0, 0, Image.imageWidth(images[4].data), Image.imageHeight(images[4].data), 0, cellX, cellY, 0);
            }
         }
      }

   }

   /**
    * Large screens draw currency labels, the grid, avatar, inventory labels and the scrolled
    * equipped list, with a highlight on the selected cell in grid focus; small screens draw only
    * the scrolled list.
    */
   public final void draw(Graphics g) {
      super.draw(g);
      if (!GameScreen.smallScreen) {
         String text;
         HudPanel.drawLabel(g, text = String.valueOf(Menu.hero.gold), Font.captionFont, HudPanel.goldIcon, 0, MenuPanel.contentX + MenuPanel.contentWidth - 2, MenuPanel.contentY + 2, 1, 2);
         text = String.valueOf(Menu.hero.experience);
         // Experience sits left of the gold label: the gold text width plus the gold icon width
         // plus 10 px gap.
         int textX = MenuPanel.contentX + MenuPanel.contentWidth - 2 - Font.captionFont.stringWidth(String.valueOf(Menu.hero.gold)) - HudPanel.goldIcon.width - 10;
         HudPanel.drawLabel(g, text, Font.captionFont, HudPanel.experienceIcon, 0, textX, MenuPanel.contentY + 2, 1, 2);
      }

      if (GameScreen.touchMode && this.buttons != null && GameScreen.buttonsVisible()) {
         for(int i = 0; i < this.buttons.size(); ++i) {
            MenuItem button = (MenuItem)this.buttons.get(i);
            button.draw(g, button.posX, button.posY);
         }
      }

      if (!GameScreen.smallScreen) {
         drawFrame(g, cellPositions[0][0] - 2, cellPositions[0][1] - 2, this.columns, this.rows);
         HudPanel.drawPanel(g, MenuPanel.frameX, MenuPanel.frameY, MenuPanel.frameWidth, MenuPanel.frameHeight, 1, MenuPanel.rowCount, MenuPanel.rowHeight + MenuPanel.padding);
         Menu.hero.drawAvatar(g, this.listX, this.listY, 0, true, true);
         // Clip is narrowed first so the grid overlays and labels stay inside the content area.
         g.setClip(MenuPanel.contentX, MenuPanel.contentY + 2, MenuPanel.contentWidth, MenuPanel.contentHeight - 2);
         drawInventory(g);
         GameScreen.draw(g);
         if (this.isState((byte)1)) {
            int selected;
            if ((selected = this.selectedIndex) >= 0) {
               g.setClip(MenuPanel.contentX, MenuPanel.contentY, MenuPanel.contentWidth, MenuPanel.contentHeight);
               // Highlight is placed at the selected cell's stored position, so selectedIndex must
               // be inside cellPositions here.
               this.highlightX = cellPositions[selected][0];
               this.highlightY = cellPositions[selected][1];
               g.drawImage(HudPanel.cornerImage, this.highlightX, this.highlightY, 0);
               MenuPanel.drawHighlight(g, selected, this.highlightX, this.highlightY, MenuPanel.contentY, MenuPanel.contentHeight, this.cellSize, 0);
               GameScreen.draw(g);
            }
         }

         g.setClip(MenuPanel.frameX, MenuPanel.frameY + 2, MenuPanel.frameWidth, MenuPanel.contentHeight - 2);
         // Shifting by -scroll lets the list draw rows at their unscrolled y; the clip set just
         // before keeps them inside the frame.
         g.translate(0, -this.scrollBox.current);
         this.drawItemList(g, MenuPanel.frameX + 2, MenuPanel.frameY + 2, MenuPanel.frameWidth - 1);
         if (this.selectedItem != null && this.isState((byte)1)) {
            GameItem item = this.selectedItem;
            ItemList list = this.pendingList;
            this.drawCell(g, item, MenuPanel.frameX, MenuPanel.frameY, 0);
         }

         if (this.isState((byte)2)) {
            GameScreen.draw(g);
         }
      } else {
         g.setClip(MenuPanel.contentX + 1, MenuPanel.contentY + 2, MenuPanel.contentWidth - 2, MenuPanel.contentHeight - 4);
         g.translate(0, -this.scrollBox.current);
         this.drawItemList(g, MenuPanel.contentX + 2, MenuPanel.contentY + 2, MenuPanel.contentWidth - 1);
         GameScreen.draw(g);
      }

   }

   /**
    * Label i is drawn at itemPositions[i], so the inventory must hold no more entries than there
    * are special types; resetInventory keeps it at that size.
    */
   private static void drawInventory(Graphics g) {
      int count = Character.inventory.size();

      for(int i = 0; i < count; ++i) {
         Effect effect = (Effect)Character.inventory.get(i);
         int x = itemPositions[i][0];
         int y = itemPositions[i][1];
         Font font = HudPanel.getFont(0, 1);
         HudPanel.drawLabel(g, GameItem.formatValue(effect.amount, GameItem.itemTypes[effect.typeIndex].spriteId), font, HudPanel.itemIcon, i, x + 2, y, 2, 2);
      }

   }

   /**
    * Draws each equipped effect as a name on the left and its formatted amount right-aligned, one
    * font height per row.
    */
   private void drawItemList(Graphics g, int x, int y, int width) {
      try {
         int count;
         // Without touch input a 1 px rule is drawn under the highlighted row to mark keyboard
         // position.
         if (!GameScreen.touchMode) {
            g.setColor(-8948105);
            g.fillRect(x - 1, y + (this.listIndex + 1) * GameScreen.fontHeight, width - 1, 1);
         }

         count = Character.equipped.size();

         for(int i = 0; i < count; ++i) {
            Effect effect = (Effect)Character.equipped.get(i);
            Font font = HudPanel.getFont(0, effect.fontSize);
            font.draw(g, GameItem.itemTypes[effect.typeIndex].name, x, y + i * GameScreen.fontHeight, 0);
            font.draw(g, GameItem.formatValue(effect.amount, GameItem.itemTypes[effect.typeIndex].spriteId), x + width - 2, y + i * GameScreen.fontHeight, 1);
         }

      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }
   }

   /**
    * Refreshes the title, scroll range and buttons on each show, since the equipped list and hero
    * may have changed while hidden.
    */
   public final void onShow() {
      if (Menu.hero != null && !Menu.hero.name.equals("")) {
         this.title = Menu.hero.name;
      }

      super.onShow();
      this.buttons.clear();
      int count = Character.equipped.size();
      int scrollRange = count * GameScreen.fontHeight - MenuPanel.contentHeight + MenuPanel.padding;
      this.scrollBox.setRange(scrollRange);
      this.reset();
      // Keypad users start on cell 0, binding its buttons if the active list has items; pointer
      // users start with no cell (-1) and only the toggle button.
      if (GameScreen.keypadMode()) {
         this.selectedIndex = 0;
         ItemList list = Player.petList;
         if (this.panelActive) {
            list = Player.questList;
         }

         if (list.size() > 0) {
            this.unbind(this.getSelectedList());
         }
      } else {
         this.selectedIndex = -1;
         this.unbind((ItemList)null);
         this.selectedItem = null;
      }

   }

   /**
    * Returns the sub-item list of the item whose weight matches selectedIndex, storing it as
    * selectedItem and wrapping it into pendingList; returns null outside grid focus or when no
    * item matches.
    */
   private ItemList getSelectedList() {
      if (GameScreen.screen != null && this.isState((byte)1)) {
         ItemList list = Player.petList;
         if (this.panelActive) {
            list = Player.questList;
         }

         if (list.size() <= 0) {
            this.selectedItem = null;
         }

         int count = list.size();

         for(int i = 0; i < count; ++i) {
            GameItem item;
            if ((item = (GameItem)list.get(i)) != null) {
               // Only a matching item survives the loop; every non-matching or null entry before
               // it clears selectedItem, so no match leaves it null.
               if (item.weight == this.selectedIndex) {
                  this.selectedItem = item;
                  // Moves the cursor to the item's row before its sub-items are read.
                  this.drawCursorAt(this.selectedItem.height, 2);
                  ItemList subItems = this.selectedItem.getSubItem(this.selectedItem.subtype);
                  this.pendingList = GameItem.wrapList(this.selectedItem);
                  return subItems;
               }

               this.selectedItem = null;
            } else {
               this.selectedItem = null;
            }
         }
      }

      return null;
   }

   /**
    * reset comes before the lookup so the new buttons replace the old selection.
    */
   private void refreshSelection() {
      this.reset();
      ItemList list = this.getSelectedList();
      this.unbind(list);
   }

   /**
    * Rebuilds the action buttons: with no list only the toggle is shown; otherwise the toggle is
    * appended to the list, which becomes the buttons if it fits in MenuPanel.flags slots.
    */
   public final void unbind(ItemList list) {
      this.firstWidget = null;
      this.thirdWidget = null;
      this.buttons.clear();
      MenuItem button;
      int i;
      if (list == null) {
         // Without touch input the toggle goes into the third widget slot instead of the button
         // list.
         if (!GameScreen.touchMode) {
            this.thirdWidget = this.clickAction;
         } else {
            this.buttons.add(this.clickAction);

            for(i = 0; i < this.buttons.size(); ++i) {
               button = (MenuItem)this.buttons.get(i);
               if (GameScreen.touchMode) {
                  MenuPanel.placeButton(MenuPanel.panelX, MenuPanel.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight, MenuPanel.frameWidth, button, i, MenuPanel.flags, this.buttons.size());
               } else {
                  // Keypad slots: list position 0 goes to firstWidget, 1 to thirdWidget and 2 to
                  // secondWidget.
                  if (i == 0) {
                     this.firstWidget = button;
                  }

                  if (i == 1) {
                     this.thirdWidget = button;
                  }

                  if (i == 2) {
                     this.secondWidget = button;
                  }
               }
            }
         }
      } else {
         // The toggle is appended to the caller's list itself, so the count checked next includes
         // it.
         list.add(this.clickAction);
         if (list.size() > MenuPanel.flags) {
            // Too many entries: show a single button that opens the list
            if (GameScreen.touchMode) {
               // When there are more entries than slots, one list button stands in for them;
               // action 1 in onPointerPress opens the full list.
               this.listButton = MenuPanel.placeButton(MenuPanel.panelX, MenuPanel.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight, MenuPanel.frameWidth, this.listButton, 1, MenuPanel.flags, 1);
               this.buttons.add(this.listButton);
               return;
            }

            this.thirdWidget = this.listButton;
         } else {
            // The list is used directly as the button list and each entry is placed by its index.
            this.buttons = list;

            for(i = 0; i < this.buttons.size(); ++i) {
               button = (MenuItem)this.buttons.get(i);
               if (GameScreen.touchMode) {
                  MenuPanel.placeButton(MenuPanel.panelX, MenuPanel.panelY, MenuPanel.panelWidth, MenuPanel.panelHeight, MenuPanel.frameWidth, button, i, MenuPanel.flags, this.buttons.size());
               } else {
                  if (i == 0) {
                     this.firstWidget = button;
                  }

                  if (i == 1) {
                     this.thirdWidget = button;
                  }

                  if (i == 2) {
                     this.secondWidget = button;
                  }
               }
            }
         }
      }

   }

   /**
    * After hiding, the cursor goes back to the selected item's row so it is still shown there.
    */
   public final void onHide() {
      super.onHide();
      if (this.selectedItem != null) {
         this.drawCursorAt(this.selectedItem.height, 2);
      }

   }

   /**
    * Action values 2, 3 and 4 given here are the cases handled in onPointerPress.
    */
   public final void createButtons() {
      this.modeOneButton = new MenuItem(Strings.actionLabel, 2, this);
      this.modeTwoButton = new MenuItem(Strings.actionLabel, 3, this);
      this.clickAction = new MenuItem(Strings.toggleLabel, 4, this);
   }

   /**
    * Action 1 opens the selected item's sub-items as a context list, 2 and 3 send the selected
    * item's code to the server, and 4 switches between the pet and quest grids.
    */
   public final void onPointerPress(int action, int param) {
      switch(action) {
      case 1:
         ItemList list;
         if ((list = this.getSelectedList()) != null) {
            GameScreen.contextMenu.showList(list, Strings.listTitle);
         }
         break;
      case 2:
         // Needs a selected item; its code is cut to a byte for the command.
         ServerCommands.getInstance().sendModeOne((byte)this.selectedItem.code);
         break;
      case 3:
         ServerCommands.getInstance().sendModeTwo((byte)this.selectedItem.code);
         break;
      case 4:
         this.panelActive = !this.panelActive;
         if (this.panelActive) {
            this.clickAction.label = Strings.altToggleLabel;
            // Switching to the smaller quest grid clamps the selection, e.g. cell 7 becomes
            // altCellCount - 1 = 4.
            if (this.selectedIndex > altCellCount - 1) {
               this.selectedIndex = altCellCount - 1;
            }
         } else {
            this.clickAction.label = Strings.toggleLabel;
         }

         // Buttons are rebuilt for whichever list is now active.
         this.refreshSelection();
         break;
      default:
         break;
      }

      super.onPointerPress(action, param);
   }

   /**
    * Sets the static tables and counts; it runs from the static initialiser and must run again
    * after clears before any instance or static helper is used.
    */
   public static void cinitclone() {
      specialTypes = new byte[]{15, 16, 17, 18};
      cellCount = 8;
      altCellCount = 5;
   }

   /**
    * Drops every static table and count; after this the constructor and static helpers fail until
    * cinitclone runs again.
    */
   public static void clears() {
      specialTypes = null;
      cellCount = 0;
      altCellCount = 0;
      cellPositions = null;
      itemPositions = null;
   }

   static {
      // Registers the class with the Static registry before the tables are filled.
      Static.regClass(64);
      cinitclone();
   }
}
