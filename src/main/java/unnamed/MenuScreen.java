/*
 * Runs a dialog overlay in one of several layouts chosen by mode: a centered row of buttons (0), a
 * corner hint with an animated cursor (1), a two-button confirm prompt (2), a vertical list (3)
 * and a message with a countdown (5). Each show method sets the mode, item list, panel size and
 * position and wrapped text lines, then places the MenuItems. Each frame, update resets and
 * scrolls the items, reads keys, runs the hint animation, checks the timeout and expires effects;
 * render draws the scene, the panel, the items and the effects. In any layout but the list, a row
 * of more than three items scrolls sideways through scrollBar. Button actions come back through
 * onSelect and onAction, which clear GameScreen.activeDialog.
 */
package unnamed;

import main.GameCanvasBase;
import main.GameMidlet;

public class MenuScreen extends BaseScreen {

   /**
    * Padding shared by all instances; each layout sets it to 10 and clears sets it to 0.
    */
   private static int margin;
   /**
    * Passed to GameMidlet.openLink when action 10 runs.
    */
   public String text = "";
   public int cursor;
   /**
    * Buttons that are laid out, drawn and given input; the constructor and most layouts start from
    * a new empty list.
    */
   public ObjectList items;
   /**
    * Clicked when key 13 is held; showList and showMenu may replace it with a fresh one.
    */
   public MenuItem cancelItem;
   public int focusIndex;
   public Font font;
   /**
    * Created only when a row layout has more than three items; its anchor is the sideways pixel
    * offset applied to items and drawing.
    */
   public TouchScroller scrollBar;
   /**
    * Only touched by setItemTarget, which resets its range and position.
    */
   public TouchScroller auxScrollBar;
   /**
    * Index of the item with keyboard focus, clamped against the item count in handleInput.
    */
   private int selected;
   /**
    * Effects are drawn while their phase is 0 and removed once finished.
    */
   private ObjectList effects;
   /**
    * Clicked when a timed message runs out; if null the dialog just closes.
    */
   private MenuItem returnItem;
   private int timeoutSeconds;
   private SpriteSheet animation;
   /**
    * Value of GameScreen.lastFrameMillis when the timed message opened, used for the timeout and
    * the countdown text.
    */
   private long startTime;
   /**
    * Item a confirm prompt acts on; its type and itemKey go into the message sent on confirm.
    */
   private GameItem sourceItem;
   public String title;
   /**
    * First byte of the confirm message.
    */
   private byte kind;
   private int leftIcon;
   private int rightIcon;
   /**
    * How far the two cursor icons are pushed apart, running up from 0 to 10 and back down.
    */
   private int shakeOffset;
   private int frame;
   /**
    * Frame counter for the sprite in drawCursor; -1 hides it.
    */
   private int blinkFrame;
   private int fallStart;
   private int fallOffset;
   private boolean shakeUp;
   private boolean shakeDone;
   private boolean iconsFailed;
   /**
    * Frames spent in mode 1; past 1000 the hint closes itself.
    */
   private int idleTicks;
   /**
    * Top-left of the first button and the size of each one, set per layout.
    */
   private int itemX;
   private int itemY;
   private int itemWidth;
   private int rowHeight;
   public int gap;


   public MenuScreen() {
      this.items = new ObjectList((byte)0);
      this.focusIndex = 0;
      this.font = Font.defaultFont;
      this.idleTicks = 0;
      this.effects = new ObjectList();
      // Default cancel entry with action -1, which onSelect treats as close, so key 13 can dismiss
      // the dialog before any layout is shown.
      this.cancelItem = new MenuItem(Strings.cancelLabel, -1, this);
      new MenuItem(Strings.backLabel, 10, this);
   }

   public final void onAction(int action, int value) {
      // Key states are cleared before acting on the chosen action.
      GameScreen.clearAllKeyStates();
      GameScreen.clearPressedKeys();
      switch(action) {
      case 0:
         // Action 0 resets the home scene and then falls into the default branch, which closes the
         // dialog like any unknown action.
         GameScreen.homeScene.reset();
      default:
         clearCurrent();
         break;
      case 10:
         // Action 10 opens text as a link, then closes both the dialog and the overlay.
         GameMidlet.openLink(this.text);
         clearCurrent();
         GameScreen.clearOverlayIfIdle();
      }
   }

   public final void showTimedMessage(String message, int seconds, MenuItem onTimeout, boolean modal) {
      // Mode 5 has no buttons: items is emptied, so size() is 0 and the centering branch below is
      // the one taken.
      this.mode = 5;
      this.startTime = GameScreen.lastFrameMillis;
      this.timeoutSeconds = seconds;
      this.returnItem = onTimeout;
      this.items = new ObjectList((byte)0);
      // Panel is 30 px narrower than the screen but at most 200 px wide, e.g. 180 wide gives 150
      // and 320 wide gives 290, capped to 200.
      this.panelWidth = GameCanvasBase.screenWidth - 30;
      if(this.panelWidth > 200) {
         this.panelWidth = 200;
      }

      this.gap = 10;
      this.itemWidth = 60;
      this.rowHeight = 30;
      margin = 10;
      this.lines = this.font.wrapText(message, this.panelWidth - 20);
      // Height covers the wrapped lines plus the margin on both sides.
      this.panelHeight = GameScreen.fontHeight * this.lines.length + 2 * margin;
      this.panelX = GameCanvasBase.screenCenterX - this.panelWidth / 2;
      // Centers the panel together with one GameScreen row below it, lifted 5 px; e.g. center 160,
      // row 20, panel 60 gives 160 - 40 - 5 = 115.
      this.panelY = GameCanvasBase.screenCenterY - (GameScreen.rowHeight + this.panelHeight) / 2 - 5;
      this.itemX = this.panelX + this.panelWidth / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
      if(this.items.size() <= 3) {
         this.itemX = this.panelX + this.panelWidth / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
      } else {
         this.itemX = this.panelX + 10;
         // Scroll range is the full row width minus the visible inner width; e.g. five 60 px
         // buttons with 10 px gaps give 350 - 180 = 170 px.
         int scrollRange = this.items.size() * (this.itemWidth + this.gap) - (this.panelWidth - 20);
         this.scrollBar = new TouchScroller(this.panelX + 10, this.panelY, this.panelWidth - 20, this.panelHeight, scrollRange);
      }

      // Buttons sit in one row along the bottom of the panel, half a margin above its edge.
      this.itemY = this.panelY + this.panelHeight - this.rowHeight - margin / 2;
      this.layoutItems(this.itemWidth, this.rowHeight);
   }

   public final void showList(String message, ObjectList list) {
      // Mode 3 stacks items vertically and is never scrolled sideways.
      this.mode = 3;
      if(list != null) {
         this.items = list;
      } else {
         this.items = new ObjectList((byte)0);
      }

      // Without a pointer a touch outside the panel can't close the list, so a cancel entry is
      // added and becomes lastItem.
      if(!GameScreen.hasPointer) {
         this.cancelItem = new MenuItem(Strings.cancelLabel, -1, this);
         this.items.add(this.cancelItem);
         this.lastItem = this.cancelItem;
      }

      // An empty list does no layout and only clears the overlay.
      if(this.items.size() == 0) {
         GameScreen.clearOverlayIfIdle();
      } else {
         // Width only grows from its current value: it must fit the title and every label plus 35
         // px, is at least 120 px, and is then capped at the screen width.
         if(this.panelWidth < Font.defaultFont.textWidth(message) + 35) {
            this.panelWidth = Font.defaultFont.textWidth(message) + 35;
         }

         int maxWidth = 120;

         for(int i = 0; i < this.items.size(); ++i) {
            MenuItem item = (MenuItem)this.items.get(i);
            int textWidth;
            if((textWidth = Font.defaultFont.textWidth(item.label) + 35) > maxWidth) {
               maxWidth = textWidth;
            }
         }

         if(this.panelWidth < maxWidth) {
            this.panelWidth = maxWidth;
         }

         if(this.panelWidth > GameCanvasBase.screenWidth) {
            this.panelWidth = GameCanvasBase.screenWidth;
         }

         this.gap = 5;
         this.itemWidth = this.panelWidth - 10;
         this.rowHeight = GameScreen.rowHeight;
         margin = 10;
         this.lines = this.font.wrapText(message, this.panelWidth - 20);
         // Height holds one font line of title plus 5 px and one row plus gap per item; e.g. font
         // 12, rows 20, gap 5 and three items give 17 + 75 = 92.
         this.panelHeight = GameScreen.fontHeight + 5 + this.items.size() * (this.rowHeight + this.gap);
         this.panelX = GameCanvasBase.screenCenterX - this.panelWidth / 2;
         this.panelY = GameCanvasBase.screenCenterY - this.panelHeight / 2 - 5;
         this.itemX = this.panelX + this.panelWidth / 2 - this.itemWidth / 2;
         // First row starts right under the title line.
         this.itemY = this.panelY + GameScreen.fontHeight + 5;
         MenuScreen screen = this;
         int buttonHeight = this.rowHeight;
         int buttonWidth = this.itemWidth;

         // stack the entries vertically
         for(int count = screen.items.size(), i = 0; i < count; ++i) {
            MenuItem item;
            (item = (MenuItem)screen.items.get(i)).setBounds(screen.itemX, screen.itemY + i * (buttonHeight + screen.gap), buttonWidth, buttonHeight, item.label);
            // When the HUD can be shown the first entry starts focused.
            if(GameScreen.canShowHud() && i == 0) {
               item.focused = true;
            }
         }

      }
   }

   public final void showText(String message, boolean modal) {
      // Clears widgets and items and stops any running effect spawner before the hint is set up.
      this.reset();
      this.mode = 1;
      this.idleTicks = 0;
      MenuScreen screen = this;

      // If the cursor icons or sprite sheet can't be loaded, iconsFailed makes drawCursor use the
      // HUD indicator instead and the panel 15 px narrower.
      try {
         screen.leftIcon = IconIndex.indexOf(6);
         screen.rightIcon = IconIndex.indexOf(7);
         screen.shakeUp = true;
         screen.shakeDone = false;
         screen.shakeOffset = 0;
         screen.frame = 1;
         screen.iconsFailed = false;
         screen.animation = new SpriteSheet(6);
         screen.blinkFrame = -1;
      } catch (Exception e) {
         this.iconsFailed = true;
      }

      // Width fits one hint frame, 10 px and the text on one line, plus 15 px for the icons when
      // they loaded.
      this.panelWidth = HudPanel.hintFrames.frameWidth + 10 + Font.defaultFont.textWidth(message);
      if(!this.iconsFailed) {
         this.panelWidth += 15;
      }

      this.panelHeight = HudPanel.hintFrames.frameHeight;
      // Right-aligned 5 px from the screen edge, shifted left by the default layer value, and 5 px
      // from the top.
      this.panelX = GameCanvasBase.screenWidth - this.panelWidth - 5 - GameScreen.getDefaultLayer();
      GameScreen.getDefaultLayer();
      this.panelY = 5;
      this.lines = this.font.wrapText(message, this.panelWidth);
   }

   /**
    * Mode 0 shows a message above a centered row of buttons; addCancel appends a cancel button
    * that becomes lastItem.
    */
   public final void showMenu(String message, ObjectList list, boolean addCancel) {
      this.mode = 0;
      if(list != null) {
         this.items = list;
      } else {
         this.items = new ObjectList((byte)0);
      }

      if(addCancel) {
         this.cancelItem = new MenuItem(Strings.cancelLabel, -1, this);
         this.items.add(this.cancelItem);
         this.lastItem = this.cancelItem;
      }

      if(this.items.size() == 0) {
         GameScreen.clearOverlayIfIdle();
      } else {
         this.panelWidth = GameCanvasBase.screenWidth - 30;
         if(this.panelWidth > 200) {
            this.panelWidth = 200;
         }

         this.gap = 10;
         this.itemWidth = 60;
         this.rowHeight = 30;
         margin = 10;
         this.lines = this.font.wrapText(message, this.panelWidth - 20);
         // Height adds one button row under the wrapped text.
         this.panelHeight = GameScreen.fontHeight * this.lines.length + 2 * margin + this.rowHeight;
         this.panelX = GameCanvasBase.screenCenterX - this.panelWidth / 2;
         // Panel sits at the bottom of the screen, above one GameScreen row and 5 px up.
         this.panelY = GameCanvasBase.screenHeight - GameScreen.rowHeight - this.panelHeight - 5;
         this.itemX = this.panelX + this.panelWidth / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
         if(this.items.size() <= 3) {
            this.itemX = this.panelX + this.panelWidth / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
         } else {
            this.itemX = this.panelX + 10;
            int scrollRange = this.items.size() * (this.itemWidth + this.gap) - (this.panelWidth - 20);
            this.scrollBar = new TouchScroller(this.panelX + 10, this.panelY, this.panelWidth - 20, this.panelHeight, scrollRange);
         }

         // The button row sits along the bottom of the panel.
         this.itemY = this.panelY + this.panelHeight - this.rowHeight - margin / 2;
         this.layoutItems(this.itemWidth, this.rowHeight);
      }
   }

   public final void showConfirm(String message, GameItem item, int amount, byte kind) {
      // Always two buttons: back with action -1 and confirm with action 1, carrying amount as its
      // value for onSelect.
      this.mode = 2;
      this.kind = kind;
      this.items = new ObjectList((byte)0);
      this.items.add(new MenuItem(Strings.backLabel, -1, this));
      this.items.add(new MenuItem(Strings.confirmLabel, 1, amount, this));
      this.sourceItem = item;
      this.panelWidth = GameCanvasBase.screenWidth - 30;
      if(this.panelWidth > 200) {
         this.panelWidth = 200;
      }

      this.gap = 10;
      this.itemWidth = 60;
      this.rowHeight = 30;
      margin = 10;
      int count = this.items.size();
      this.lines = this.font.wrapText(message, this.panelWidth - 20);
      // Button rows are (count - 1) / 2 + 1, so the two buttons take one row.
      this.panelHeight = GameScreen.fontHeight * this.lines.length + 2 * margin + ((count - 1) / 2 + 1) * this.rowHeight;
      this.panelX = GameCanvasBase.screenCenterX - this.panelWidth / 2;
      // Sits above two GameScreen rows at the bottom of the screen.
      this.panelY = GameCanvasBase.screenHeight - (GameScreen.rowHeight << 1) - this.panelHeight - 5;
      // Centers n buttons of width plus gap on the panel; e.g. panelX 60, width 200 and two items
      // give 95, so the buttons span 95 to 225 around the panel center 160.
      this.itemX = this.panelX + this.panelWidth / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
      this.itemY = this.panelY + this.panelHeight - this.rowHeight - margin / 2;
      this.layoutItems(this.itemWidth, this.rowHeight);
   }

   /**
    * Places every item in one row from itemX, each step width plus gap to the right, all at itemY.
    */
   private void layoutItems(int width, int height) {
      MenuScreen screen = this;
      int count = screen.items.size();

      for(int i = 0; i < count; ++i) {
         MenuItem item;
         (item = (MenuItem)screen.items.get(i)).setBounds(screen.itemX + i * (width + screen.gap), screen.itemY, width, height, item.label);
         // First item starts focused when the HUD can be shown.
         if(GameScreen.canShowHud() && i == 0) {
            item.focused = true;
         }
      }

   }

   public final void reset() {
      this.firstWidget = null;
      super.secondWidget = null;
      super.activeWidget = null;
      this.items.clear();
      if(EffectSpawner.current != null) {
         EffectSpawner.current.stop();
      }

   }

   public void render(Graphics2 graphics) {
      GameScreen.drawScene(graphics);
      switch(this.mode) {
      case 0:
         // Modes 0, 2 and 5 draw a box with the text centered on the screen width.
         HudPanel.drawBox(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, -1, 0, 0);

         for(int i = 0; i < this.lines.length; ++i) {
            this.font.drawString(graphics, this.lines[i], GameCanvasBase.screenWidth / 2, this.panelY + margin / 2 + i * GameScreen.fontHeight, 2);
         }
         break;
      case 1:
         HudPanel.drawBox(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, -1, 0, 0);
         // With items the text is centered and the cursor drawn under it; without items it is
         // left-aligned with the cursor near the right edge.
         if(this.items.size() > 0) {
            for(int i = 0; i < this.lines.length; ++i) {
               this.font.drawString(graphics, this.lines[i], GameCanvasBase.screenWidth / 2, this.panelY + margin / 2 + i * GameScreen.fontHeight, 2);
            }

            this.drawCursor(graphics, GameCanvasBase.screenCenterX, this.panelY + 20 + this.lines.length * GameScreen.fontHeight);
         } else {
            for(int i = 0; i < this.lines.length; ++i) {
               this.font.drawString(graphics, this.lines[i], this.panelX + 2, this.panelY + 3 + i * GameScreen.fontHeight, 0);
            }

            this.drawCursor(graphics, this.panelX + this.panelWidth - HudPanel.hintFrames.frameWidth + 7, this.panelY + 8);
         }
         break;
      case 2:
         HudPanel.drawBox(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, -1, 0, 0);

         for(int i = 0; i < this.lines.length; ++i) {
            this.font.drawString(graphics, this.lines[i], GameCanvasBase.screenWidth / 2, this.panelY + margin / 2 + i * GameScreen.fontHeight, 2);
         }
         break;
      case 3:
         // The list uses a frame with its text centered on the panel.
         HudPanel.drawFrame(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, false);

         for(int i = 0; i < this.lines.length; ++i) {
            this.font.drawString(graphics, this.lines[i], this.panelX + this.panelWidth / 2, this.panelY + 2 + i * GameScreen.fontHeight, 2);
         }
         break;
      case 4:
      default:
         break;
      case 5:
         HudPanel.drawBox(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, -1, 0, 0);

         for(int i = 0; i < this.lines.length; ++i) {
            this.font.drawString(graphics, this.lines[i], GameCanvasBase.screenWidth / 2, this.panelY + margin / 2 + i * GameScreen.fontHeight, 2);
         }

         // Countdown from startTime over timeoutSeconds is shown under the message.
         if(this.timeoutSeconds > 0) {
            String remaining = MathUtil.formatTime(this.startTime, this.timeoutSeconds, false);
            this.font.drawString(graphics, remaining, GameCanvasBase.screenWidth / 2, this.panelY + margin / 2 + this.lines.length * GameScreen.fontHeight, 2);
         }
      }

      GameScreen.drawScene(graphics);
      // Scrolled rows are clipped to the inner panel and shifted left by the scroll anchor, so a
      // larger anchor shows later buttons.
      if(this.items.size() > 3 && this.mode != 3) {
         graphics.setClip(this.panelX + 10, this.panelY, this.panelWidth - 20, this.panelHeight);
         graphics.translate(-this.scrollBar.anchor, 0);
      }

      if(this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            MenuItem item;
            (item = (MenuItem)this.items.get(i)).draw(graphics, item.posX, item.posY);
         }
      }

      MenuScreen screen = this;

      for(int i = 0; i < screen.effects.size(); ++i) {
         Effect effect;
         if((effect = (Effect)screen.effects.get(i)).phase == 0) {
            effect.draw(graphics);
         }
      }

   }

   public void update() {
      // Items are reset and offset before keys are read, and the scroll bar settles after.
      this.updateItems();
      this.handleInput();
      if(this.items.size() > 3 && this.mode != 3) {
         this.scrollBar.settle();
      }

      if(this.mode == 1) {
         ++this.idleTicks;
         // After 1000 idle frames the hint closes; when connected away from the home scene the
         // input slot is reset, otherwise a mail list opens with pending items, plus bag items
         // when away from home.
         if(this.idleTicks > 1000) {
            clearCurrent();
            if(ServerConnection.getInstance().isConnected() && GameScreen.currentScene != GameScreen.homeScene) {
               GameScreen.resetInputSlot(Strings.resetSlot);
            } else {
               ObjectList list = new ObjectList((byte)0);
               if(GameScreen.currentScene != GameScreen.homeScene) {
                  list.add(GameScreen.playerData.bagItems);
               }

               list.add(GameScreen.playerData.pendingItems);
               GameScreen.showItemList(Strings.mailTitle, list, false, false);
            }
         }

         // Cursor cycle: shakeOffset rises by one per frame to 10, then falls; when it reaches 6
         // on the way down, blinkFrame starts at 0 and rises by one per frame (fallStart +
         // fallOffset goes 0, 1, 2...), and once shakeOffset drops below 0 everything resets and
         // the cycle repeats.
         if(this.shakeUp) {
            ++this.frame;
            ++this.shakeOffset;
            if(this.shakeOffset > 10) {
               this.shakeOffset = 10;
               this.frame = 1;
               this.shakeUp = false;
            }

            this.blinkFrame = -1;
         } else {
            ++this.frame;
            --this.shakeOffset;
            if(this.shakeOffset <= 6 && !this.shakeDone && !this.shakeDone) {
               this.shakeDone = true;
               this.fallStart = this.shakeOffset;
               this.fallOffset = -this.shakeOffset;
            }

            if(this.shakeDone) {
               this.blinkFrame = this.fallStart + this.fallOffset;
               this.fallOffset += 2;
               --this.fallStart;
            }

            if(this.shakeOffset < 0) {
               this.shakeOffset = 0;
               this.frame = 1;
               this.shakeUp = true;
               this.shakeDone = false;
               this.blinkFrame = -1;
            }
         }
      }

      // Fires once the frame time passes startTime plus the timeout; e.g. start 5000 ms and 3 s
      // fire after 8000 ms.
      if(this.mode == 5 && GameScreen.lastFrameMillis - (this.startTime + (long)(this.timeoutSeconds * 1000)) > 0L) {
         if(this.returnItem != null) {
            this.returnItem.handleClick();
         } else {
            clearCurrent();
         }
      }

      MenuScreen screen = this;

      for(int i = 0; i < screen.effects.size(); ++i) {
         Effect effect;
         (effect = (Effect)screen.effects.get(i)).update();
         // After a finished effect is removed the index steps back one so the same slot is checked
         // again.
         if(effect.finished) {
            screen.effects.remove(effect);
            --i;
         }
      }

   }

   public void handleInput() {
      if(this.items != null) {
         int count = this.items.size();
         // Keys only move focus without a pointer: rows step with keys 4 and 6, the list with keys
         // 2 and 8, and each key is cleared so it moves one step per press.
         if(!GameScreen.hasPointer && count > 0) {
            if(this.mode != 3) {
               if(GameScreen.keyHeld[4]) {
                  --this.selected;
                  GameScreen.clearKeyAt(4);
               } else if(GameScreen.keyHeld[6]) {
                  ++this.selected;
                  GameScreen.clearKeyAt(6);
               }
            } else if(GameScreen.keyHeld[2]) {
               --this.selected;
               GameScreen.clearKeyAt(2);
            } else if(GameScreen.keyHeld[8]) {
               ++this.selected;
               GameScreen.clearKeyAt(8);
            }

            this.selected = HudPanel.clamp(this.selected, count - 1);
            if(!GameScreen.hasPointer && this.selected < this.items.size() && this.selected >= 0) {
               ((MenuItem)this.items.get(this.selected)).focused = true;
            }
         }
      }

      // Key 5 clicks the selected item.
      if(GameScreen.keyHeld[5]) {
         GameScreen.clearKeyAt(5);
         if(this.items != null && this.selected < this.items.size()) {
            ((MenuItem)this.items.get(this.selected)).handleClick();
         }
      }

      if(this.cancelItem != null && GameScreen.keyHeld[13]) {
         this.cancelItem.handleClick();
         GameScreen.clearKeyAt(13);
      }

      super.handleInput();
   }

   public void onEvent(int event) {
      super.onEvent(event);
   }

   public void updateItems() {
      // Sideways scroll is updated first so every item gets the current anchor as its offset after
      // being reset.
      if(this.items.size() > 3 && this.mode != 3) {
         this.scrollBar.updateHorizontal();
      }

      if(this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            MenuItem item;
            (item = (MenuItem)this.items.get(i)).reset();
            if(this.items.size() > 3 && this.mode != 3) {
               item.setOffset(this.scrollBar.anchor);
            }
         }
      }

      // In the list, a touch released outside the panel, widened 5 px on each side and margin px
      // more at the top, clears the overlay.
      if(this.mode == 3 && GameScreen.touchReleased[0] && !GameScreen.isPointerInBounds(this.panelX - 5, this.panelY - 5 - margin, this.panelWidth + 10, this.panelHeight + 10, 0)) {
         GameScreen.clearOverlayIfIdle();
      }

   }

   /**
    * Closing only drops the active dialog reference; the overlay is cleared apart from this.
    */
   public static void clearCurrent() {
      if(GameScreen.activeDialog != null) {
         GameScreen.activeDialog = null;
      }

   }

   public void onSelect(int action, int value) {
      super.onSelect(action, value);
      GameScreen.resetAllInput();
      // Action -1 closes, 0 resets the home scene and closes, and 1 sends kind, the item's type,
      // its itemKey and the button value, then closes the dialog and overlay; the close key state
      // is cleared before and after sending.
      switch(action) {
      case -1:
         clearCurrent();
         break;
      case 0:
         GameScreen.homeScene.reset();
         clearCurrent();
         break;
      case 1:
         GameScreen.clearKeyState(Strings.closeKey);
         if(this.sourceItem != null) {
            MessageSender.getInstance().sendByteByteShortInt(this.kind, ((GameItem)this.sourceItem).type, this.sourceItem.itemKey, value);
         }

         clearCurrent();
         GameScreen.clearOverlayIfIdle();
         GameScreen.clearKeyState(Strings.closeKey);
      }

   }

   private void drawCursor(Graphics2 graphics, int x, int y) {
      if(!this.iconsFailed) {
         // Icons start 15 px left and 5 px up of the point, the left one pushed left and the right
         // one right by shakeOffset.
         x -= 15;
         y -= 5;
         accumMp.drawImage(graphics, this.leftIcon, x - this.shakeOffset, y, 0, 0);
         accumMp.drawImage(graphics, this.rightIcon, x + this.shakeOffset, y, 1, 0);
         // Shift binds after the minus, so the sprite shows while blinkFrame < (count - 1) * 2,
         // each frame held for two ticks.
         if(this.animation != null && this.blinkFrame != -1 && this.blinkFrame < this.animation.count - 1 << 1) {
            this.animation.draw(this.blinkFrame / 2 % this.animation.count, x + 7, y + 5, 0, 3, graphics);
         }
      } else {
         // Without icons the HUD indicator steps through the hint frames every two idle ticks.
         HudPanel.drawIndicator(graphics, this.idleTicks / 2 % HudPanel.hintFrames.count, x, y, 3);
      }

   }

   public final void setItemTarget(int contentHeight, int viewHeight) {
      if(this.auxScrollBar != null) {
         // Range is content height plus one font line and 5 px minus the view; e.g. 200, 12 and
         // 150 give 67, and the position goes back to 0.
         this.auxScrollBar.setRange(contentHeight + 1 * GameScreen.fontHeight + 5 - viewHeight);
         this.auxScrollBar.position = 0;
      }

   }

   public static void cinitclone() {
   }

   public static void clears() {
      // Resets the shared padding; each layout sets it again before use.
      margin = 0;
   }

   static {
      Static.regClass(49);
      cinitclone();
   }
}
