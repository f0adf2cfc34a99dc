/*
 * Shows a modal overlay whose layout and behaviour are chosen by state: 0 is text above a row of
 * buttons near the bottom, 1 is a compact corner notice with animated icons, 2 is a two-button
 * confirm prompt, 3 is a centred vertical menu and 5 is a timed panel. Each show method sets
 * state, sizes and places the box from Display and GameCanvas metrics, wraps the text into lines
 * and positions the buttons, and then draw, update and activate branch on that state each frame. A
 * row of more than three buttons outside state 3 scrolls horizontally through the ScrollBar built
 * by the show method. Closing goes through clearPending, which drops GameCanvas.overlay, and
 * mbPadding is static, so it is shared by every instance and rewritten by each layout method.
 */
package game2;

import game2.main.Display;
import game2.main.GameMidlet;

public class MessageBox extends Screen {
   /**
    * Passed to GameMidlet.openLink when command 10 arrives in handleCommand.
    */
   public String title = "";
   public String label;
   private static int mbPadding;
   /**
    * Counted only in state 1: it closes the box after 1000 ticks and picks the gem frame in the
    * no-icon fallback.
    */
   private int idleTicks = 0;
   public int scrollOffset;
   private int toastDurationMs;
   private byte actionType;
   /**
    * Replaced by every show method except showText, whose reset empties it instead.
    */
   public ObjectList items = new ObjectList((byte)0);
   public Button closeItem;
   public int scrollX = 0;
   public Font font = Font.defaultFont;
   private int left;
   private int top;
   private int itemWidth;
   private int itemHeight;
   public int gap;
   /**
    * Created only when a horizontal row has more than three buttons, and every use of it sits
    * behind that same size and state check.
    */
   public ScrollBar scrollBar;
   public ScrollBar indicator;
   /**
    * Keypad focus index into items, moved and clamped in activate.
    */
   private int selected;
   /**
    * BattleActor effects: advanced each update, dropped once isWaiting, and drawn only when zOrder
    * is 0.
    */
   private ObjectList widgets = new ObjectList();
   private Button timeoutButton;
   private long startTime;
   private InventoryItem item;
   private int leftIcon;
   private int rightIcon;
   /**
    * Half the gap between the two notice icons, running between 0 and 10.
    */
   private int bounce;
   private int animFrame;
   /**
    * Frame index for the overlay animation in paintIcons; -1 means nothing is drawn.
    */
   private int iconFrame;
   private int shakeStart;
   private int shakeOffset;
   private boolean growing;
   private boolean shaking;
   private boolean noIcons;
   private Animation iconAnim;

   public MessageBox() {
      // Default close button with command -1, the value onRelease treats as close.
      this.closeItem = new Button(Ids.close, -1, this);
      new Button(Ids.cancel, 10, this);
   }

   public final void handleCommand(int command, int arg) {
      // Held and pressed keys are cleared first, so the key that fired the command is not seen
      // again by the next screen.
      GameCanvas.clearAllKeyHeld();
      GameCanvas.clearAllKeyDown();
      switch(command) {
      // Command 0 opens the game menu and then falls through to clearPending after the switch.
      case 0:
         GameCanvas.gameMenu.onEnter();
         break;
      // Command 10 returns early because it clears the overlay itself after opening the link.
      case 10:
         GameMidlet.openLink(this.title);
         clearPending();
         GameCanvas.clearOverlayIfClosed();
         return;
      }

      clearPending();
   }

   /**
    * durationSeconds is stored as-is in toastDurationMs; update multiplies it by 1000 and paint
    * hands it to MathUtils.formatRemaining, so it is seconds despite the field name. Zero or less
    * shows no countdown, and update then closes the box on the first tick after startTime.
    */
   public final void showChoices(String text, int durationSeconds, Button timeoutButton, boolean flag) {
      this.state = 5;
      this.startTime = GameCanvas.frameTimeMillis;
      this.toastDurationMs = durationSeconds;
      this.timeoutButton = timeoutButton;
      this.items = new ObjectList((byte)0);
      // Box width is the display minus 30, capped at 200, so a 240-wide display gives 200.
      this.width = Display.width - 30;
      if (this.width > 200) {
         this.width = 200;
      }

      this.gap = 10;
      this.itemWidth = 60;
      this.itemHeight = 30;
      mbPadding = 10;
      this.lines = this.font.wrap(text, this.width - 20);
      // With no button row included, three lines at a line height of 15 give 45 + 20 = 65.
      this.height = GameCanvas.lineHeight * this.lines.length + 2 * mbPadding;
      this.x = Display.centerX - this.width / 2;
      // Centred vertically, raised by half a row height.
      this.y = Display.centerY - (GameCanvas.menuTop + this.height) / 2 - 5;
      // Centres the row: each button takes (60 + 10) / 2 = 35 from the midpoint, plus half a gap
      // back, so two buttons in a box at x 20 and width 200 start at 55 and 125 and span 55..185,
      // centred on 120.
      this.left = this.x + this.width / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
      if (this.items.size() <= 3) {
         this.left = this.x + this.width / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
      } else {
         this.left = this.x + 10;
         // Overflow is how far the row runs past the inner strip, so five buttons give 5 * 70 -
         // 180 = 170 pixels to scroll.
         int overflow = this.items.size() * (this.itemWidth + this.gap) - (this.width - 20);
         this.scrollBar = new ScrollBar(this.x + 10, this.y, this.width - 20, this.height, overflow);
      }

      // The button row sits in the bottom itemHeight + 5 pixels of the box.
      this.top = this.y + this.height - this.itemHeight - mbPadding / 2;
      this.layoutItems(this.itemWidth, this.itemHeight);
   }

   public final void showItems(String text, ObjectList list, boolean addClose) {
      this.state = 0;
      if (list != null) {
         this.items = list;
      } else {
         this.items = new ObjectList((byte)0);
      }

      // A fresh close button is appended to the caller's list and also kept as spareWidget.
      if (addClose) {
         this.closeItem = new Button(Ids.close, -1, this);
         this.items.add(this.closeItem);
         this.spareWidget = this.closeItem;
      }

      // An empty list closes the overlay and skips the layout entirely.
      if (this.items.size() == 0) {
         GameCanvas.clearOverlayIfClosed();
      } else {
         this.width = Display.width - 30;
         if (this.width > 200) {
            this.width = 200;
         }

         this.gap = 10;
         this.itemWidth = 60;
         this.itemHeight = 30;
         mbPadding = 10;
         this.lines = this.font.wrap(text, this.width - 20);
         // Unlike showChoices, the height reserves one button row below the text.
         this.height = GameCanvas.lineHeight * this.lines.length + 2 * mbPadding + this.itemHeight;
         this.x = Display.centerX - this.width / 2;
         // Anchored so the bottom edge sits 5 pixels above a menuTop-high strip at the foot of the
         // display.
         this.y = Display.height - GameCanvas.menuTop - this.height - 5;
         this.left = this.x + this.width / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
         int overflow;
         if (this.items.size() <= 3) {
            this.left = this.x + this.width / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
         } else {
            this.left = this.x + 10;
            overflow = this.items.size() * (this.itemWidth + this.gap) - (this.width - 20);
            this.scrollBar = new ScrollBar(this.x + 10, this.y, this.width - 20, this.height, overflow);
         }

         this.top = this.y + this.height - this.itemHeight - mbPadding / 2;
         this.layoutItems(this.itemWidth, this.itemHeight);
      }
   }

   // Vertical list of full-width buttons centred on the screen.
   public final void showMenu(String text, ObjectList list) {
      this.state = 3;
      if (list != null) {
         this.items = list;
      } else {
         this.items = new ObjectList((byte)0);
      }

      // A close button is added only without pointer events; with them, a tap outside the box
      // closes it in updateItems.
      if (!GameCanvas.hasPointerEvents) {
         this.closeItem = new Button(Ids.close, -1, this);
         this.items.add(this.closeItem);
         this.spareWidget = this.closeItem;
      }

      if (this.items.size() == 0) {
         GameCanvas.clearOverlayIfClosed();
         return;
      }

      // Width only grows here, starting from whatever the previous layout left, so a menu can end
      // up wider than its own text needs.
      if (this.width < Font.defaultFont.stringWidth(text) + 35) {
         this.width = Font.defaultFont.stringWidth(text) + 35;
      }

      // Each label needs its text width plus a 35-pixel margin, and the box is never narrower than
      // 120.
      int widest = 120;
      for(int i = 0; i < this.items.size(); ++i) {
         Button button = (Button)this.items.get(i);
         int labelWidth;
         if ((labelWidth = Font.defaultFont.stringWidth(button.label) + 35) > widest) {
            widest = labelWidth;
         }
      }

      if (this.width < widest) {
         this.width = widest;
      }

      if (this.width > Display.width) {
         this.width = Display.width;
      }

      this.gap = 5;
      this.itemWidth = this.width - 10;
      this.itemHeight = GameCanvas.menuTop;
      mbPadding = 10;
      this.lines = this.font.wrap(text, this.width - 20);
      // One title line plus a gap of 5, then one row of menuTop + 5 per button; for example a line
      // height of 15, a menuTop of 20 and three buttons give 15 + 5 + 75 = 95.
      this.height = GameCanvas.lineHeight + 5 + this.items.size() * (this.itemHeight + this.gap);
      this.x = Display.centerX - this.width / 2;
      this.y = Display.centerY - this.height / 2 - 5;
      // Since itemWidth is width - 10, buttons are inset 5 pixels on each side.
      this.left = this.x + this.width / 2 - this.itemWidth / 2;
      this.top = this.y + GameCanvas.lineHeight + 5;
      int rowHeight = this.itemHeight;
      int rowWidth = this.itemWidth;
      MessageBox box = this;
      int count = this.items.size();

      // Row i is placed at top + i * (rowHeight + gap), stacking the buttons vertically rather
      // than using layoutItems.
      for(int i = 0; i < count; ++i) {
         Button button;
         (button = (Button)box.items.get(i)).setBounds(box.left, box.top + i * (rowHeight + box.gap), rowWidth, rowHeight, button.label);
         if (GameCanvas.isPaintable() && i == 0) {
            button.hovered = true;
         }
      }
   }

   public final void showText(String text, boolean flag) {
      // Empties items, so draw takes the compact state 1 branch, which is used when there are no
      // buttons.
      this.reset();
      this.state = 1;
      this.idleTicks = 0;
      MessageBox box = this;

      // If loading the icon images or the animation throws, noIcons makes paintIcons fall back to
      // the animated gem.
      try {
         box.leftIcon = Images.get(6);
         box.rightIcon = Images.get(7);
         box.growing = true;
         box.shaking = false;
         box.bounce = 0;
         box.animFrame = 1;
         box.noIcons = false;
         box.iconAnim = new Animation(6);
         box.iconFrame = -1;
      } catch (Exception ex) {
         this.noIcons = true;
      }

      // Sized to the text plus the gem sprite and 10 pixels, with 15 more for the two icons.
      this.width = this.font.defaultFont.stringWidth(text) + Hud.gemSprite.width + 10;
      if (!this.noIcons) {
         this.width += 15;
      }

      this.height = Hud.gemSprite.height;
      // Right-aligned with a 5-pixel margin, further shifted by GameCanvas.getDefaultIndex().
      this.x = Display.width - this.width - 5 - GameCanvas.getDefaultIndex();
      GameCanvas.getDefaultIndex();
      this.y = 5;
      this.lines = this.font.wrap(text, this.width);
   }

   public final void showPrompt(String text, InventoryItem item, int amount, byte actionType) {
      this.state = 2;
      this.actionType = actionType;
      this.items = new ObjectList((byte)0);
      // Cancel (-1) closes the prompt; agree carries command 1 and the amount, which onRelease
      // sends with the item.
      this.items.add(new Button(Ids.cancel, -1, this));
      this.items.add(new Button(Ids.agree, 1, amount, this));
      this.item = item;
      this.width = Display.width - 30;
      if (this.width > 200) {
         this.width = 200;
      }

      this.gap = 10;
      this.itemWidth = 60;
      this.itemHeight = 30;
      mbPadding = 10;
      int count = this.items.size();
      this.lines = this.font.wrap(text, this.width - 20);
      // Rows are (count - 1) / 2 + 1, so the two buttons here need one row.
      this.height = GameCanvas.lineHeight * this.lines.length + 2 * mbPadding + ((count - 1) / 2 + 1) * this.itemHeight;
      this.x = Display.centerX - this.width / 2;
      this.y = Display.height - (GameCanvas.menuTop << 1) - this.height - 5;
      // With exactly two buttons the row is always centred, so no scroll bar is built.
      this.left = this.x + this.width / 2 + this.gap / 2 - this.items.size() * ((this.itemWidth + this.gap) / 2);
      this.top = this.y + this.height - this.itemHeight - mbPadding / 2;
      this.layoutItems(this.itemWidth, this.itemHeight);
   }

   /**
    * Lays the buttons left to right at left + i * (itemWidth + gap) on the single row at top, with
    * the given size.
    */
   private void layoutItems(int w, int h) {
      int count = this.items.size();

      for(int i = 0; i < count; ++i) {
         Button button;
         (button = (Button)this.items.get(i)).setBounds(this.left + i * (this.itemWidth + this.gap), this.top, w, h, button.label);
         // Hovering the first button gives keypad users a starting focus.
         if (GameCanvas.isPaintable() && i == 0) {
            button.hovered = true;
         }
      }

   }

   public final void reset() {
      // Clears the three widget slots inherited from Screen along with the buttons.
      this.firstWidget = this.secondWidget = this.thirdWidget = null;
      this.items.clear();
      if (Effects.hud != null) {
         Effects.hud.refresh();
      }

   }

   public void draw(Canvas2 g) {
      // Clip is reset before the state panel and again before the buttons, so neither pass
      // inherits the other's clip.
      GameCanvas.resetClip(g);
      int i;
      String remaining;
      switch(this.state) {
      case 0:
         Hud.drawFancyBorder(g, this.x, this.y, this.width, this.height, -1, 0, 0);

         for(i = 0; i < this.lines.length; ++i) {
            // Alignment 2 centres each line on the display midline; state 1's compact form uses 0
            // and draws from the box's left edge.
            this.font.drawString(g, this.lines[i], Display.width / 2, this.y + mbPadding / 2 + i * GameCanvas.lineHeight, 2);
         }
         break;
      case 1:
         Hud.drawFancyBorder(g, this.x, this.y, this.width, this.height, -1, 0, 0);
         // A state 1 box with buttons draws centred text and centred icons below it; without
         // buttons it is the compact corner notice.
         if (this.items.size() > 0) {
            for(i = 0; i < this.lines.length; ++i) {
               this.font.drawString(g, this.lines[i], Display.width / 2, this.y + mbPadding / 2 + i * GameCanvas.lineHeight, 2);
            }

            this.paintIcons(g, Display.centerX, this.y + 20 + this.lines.length * GameCanvas.lineHeight);
            break;
         }

         for(i = 0; i < this.lines.length; ++i) {
            this.font.drawString(g, this.lines[i], this.x + 2, this.y + 3 + i * GameCanvas.lineHeight, 0);
         }

         this.paintIcons(g, this.x + this.width - Hud.gemSprite.width + 7, this.y + 8);
         break;
      case 2:
         Hud.drawFancyBorder(g, this.x, this.y, this.width, this.height, -1, 0, 0);

         for(i = 0; i < this.lines.length; ++i) {
            this.font.drawString(g, this.lines[i], Display.width / 2, this.y + mbPadding / 2 + i * GameCanvas.lineHeight, 2);
         }
         break;
      case 3:
         Hud.drawTiledPanel(g, this.x, this.y, this.width, this.height, false);

         for(i = 0; i < this.lines.length; ++i) {
            this.font.drawString(g, this.lines[i], this.x + this.width / 2, this.y + 2 + i * GameCanvas.lineHeight, 2);
         }
         break;
      case 5:
         Hud.drawFancyBorder(g, this.x, this.y, this.width, this.height, -1, 0, 0);

         for(i = 0; i < this.lines.length; ++i) {
            this.font.drawString(g, this.lines[i], Display.width / 2, this.y + mbPadding / 2 + i * GameCanvas.lineHeight, 2);
         }

         // The countdown line sits just below the text, and only for a positive duration.
         if (this.toastDurationMs > 0) {
            remaining = MathUtils.formatRemaining(this.startTime, this.toastDurationMs, false);
            this.font.drawString(g, remaining, Display.width / 2, this.y + mbPadding / 2 + this.lines.length * GameCanvas.lineHeight, 2);
         }
      }

      GameCanvas.resetClip(g);
      // In the horizontal scroll mode, drawing is limited to the inner strip and shifted left by
      // the scroll offset.
      if (this.items.size() > 3 && this.state != 3) {
         g.setClip(this.x + 10, this.y, this.width - 20, this.height);
         g.translate(-this.scrollBar.currentOffset, 0);
      }

      if (this.items != null) {
         for(i = 0; i < this.items.size(); ++i) {
            Button button;
            (button = (Button)this.items.get(i)).draw(g, button.x, button.y);
         }
      }

      MessageBox box = this;

      for(i = 0; i < box.widgets.size(); ++i) {
         BattleActor effect;
         if ((effect = (BattleActor)box.widgets.get(i)).zOrder == 0) {
            effect.render(g);
         }
      }

   }

   public void update() {
      // Buttons update before input is read, and momentum is applied after, so a scroll set this
      // tick moves on the next one.
      this.updateItems();
      this.activate();
      if (this.items.size() > 3 && this.state != 3) {
         this.scrollBar.applyMomentum();
      }

      if (this.state == 1) {
         ++this.idleTicks;
         // Waited too long: close and fall back to a message or the menu.
         if (this.idleTicks > 1000) {
            clearPending();
            // A live connection outside the game menu gets a data-failed message; otherwise a
            // disconnected dialog offers inventory, plus party when not already on the game menu.
            if (ServerConnection.getInstance().isConnected() && GameCanvas.currentScreen != GameCanvas.gameMenu) {
               GameCanvas.showMessage(Ids.dataFailed);
            } else {
               ObjectList menu = new ObjectList((byte)0);
               if (GameCanvas.currentScreen != GameCanvas.gameMenu) {
                  menu.add(GameCanvas.world.menuPartyButton);
               }

               menu.add(GameCanvas.world.menuInventoryButton);
               GameCanvas.showDialog(Ids.disconnected, menu, false, false);
            }
         }

         // Icons move apart, then back together with a short shake.
         if (this.growing) {
            // Growing runs bounce from 0 up to 10, then shrinking counts it back down to below 0,
            // which restarts the cycle.
            ++this.animFrame;
            ++this.bounce;
            if (this.bounce > 10) {
               this.bounce = 10;
               this.animFrame = 1;
               this.growing = false;
            }

            this.iconFrame = -1;
         } else {
            ++this.animFrame;
            --this.bounce;
            if (this.bounce <= 6 && !this.shaking && !this.shaking) {
               this.shaking = true;
               this.shakeStart = this.bounce;
               this.shakeOffset = -this.bounce;
            }

            // shakeOffset rises by 2 while shakeStart falls by 1, so iconFrame steps 0, 1, 2 and
            // so on, one per tick, from when bounce reaches 6.
            if (this.shaking) {
               this.iconFrame = this.shakeStart + this.shakeOffset;
               this.shakeOffset += 2;
               --this.shakeStart;
            }

            if (this.bounce < 0) {
               this.bounce = 0;
               this.animFrame = 1;
               this.growing = true;
               this.shaking = false;
               this.iconFrame = -1;
            }
         }
      }

      // The deadline is startTime + seconds * 1000; a start of 5000 and a duration of 3 fire once
      // frameTimeMillis passes 8000.
      if (this.state == 5 && GameCanvas.frameTimeMillis - (this.startTime + (long)(this.toastDurationMs * 1000)) > 0L) {
         // The timeout button is pressed in place of closing, letting its command decide what
         // happens.
         if (this.timeoutButton != null) {
            this.timeoutButton.press();
         } else {
            clearPending();
         }
      }

      MessageBox box = this;

      for(int i = 0; i < box.widgets.size(); ++i) {
         BattleActor effect;
         (effect = (BattleActor)box.widgets.get(i)).advance();
         if (effect.isWaiting) {
            box.widgets.remove(effect);
            // Stepping back keeps the element that shifted into slot i from being skipped.
            --i;
         }
      }

   }

   public void activate() {
      if (this.items != null) {
         int count = this.items.size();
         // Keypad only: key indices 4 and 6 move the focus in the row layouts, and 2 and 8 move it
         // in the vertical menu.
         if (!GameCanvas.hasPointerEvents && count > 0) {
            if (this.state != 3) {
               if (GameCanvas.keyHeld[4]) {
                  --this.selected;
                  GameCanvas.clearKeyDown(4);
               } else if (GameCanvas.keyHeld[6]) {
                  ++this.selected;
                  GameCanvas.clearKeyDown(6);
               }
            } else if (GameCanvas.keyHeld[2]) {
               --this.selected;
               GameCanvas.clearKeyDown(2);
            } else if (GameCanvas.keyHeld[8]) {
               ++this.selected;
               GameCanvas.clearKeyDown(8);
            }

            // The bounds are checked again below before the focused button is touched.
            this.selected = Hud.clamp(this.selected, count - 1);
            if (!GameCanvas.hasPointerEvents && this.selected < this.items.size() && this.selected >= 0) {
               ((Button)this.items.get(this.selected)).hovered = true;
            }
         }
      }

      // Key index 5 presses the focused button, and key index 13 presses the close button.
      if (GameCanvas.keyHeld[5]) {
         GameCanvas.clearKeyDown(5);
         if (this.items != null && this.selected < this.items.size()) {
            ((Button)this.items.get(this.selected)).press();
         }
      }

      if (this.closeItem != null && GameCanvas.keyHeld[13]) {
         this.closeItem.press();
         GameCanvas.clearKeyDown(13);
      }

      // Screen's own activation runs after this box has handled its keys.
      super.activate();
   }

   public void onTick(int tick) {
      super.onTick(tick);
   }

   public void updateItems() {
      // In scroll mode each button gets the current scroll offset after its own update.
      if (this.items.size() > 3 && this.state != 3) {
         this.scrollBar.updateSecondary();
      }

      if (this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            Button button;
            (button = (Button)this.items.get(i)).update();
            if (this.items.size() > 3 && this.state != 3) {
               button.setOffset(this.scrollBar.currentOffset);
            }
         }
      }

      // In menu state, a touch outside the box, widened by 5 pixels on each side and raised by
      // mbPadding, closes it.
      if (this.state == 3 && GameCanvas.pointerDown[0] && !GameCanvas.isTouchInRect(this.x - 5, this.y - 5 - mbPadding, this.width + 10, this.height + 10, 0)) {
         GameCanvas.clearOverlayIfClosed();
      }

   }

   public static void clearPending() {
      // Static, so it clears whichever overlay is showing, not just this instance.
      if (GameCanvas.overlay != null) {
         GameCanvas.overlay = null;
      }

   }

   public void onRelease(int command, int arg) {
      super.onRelease(command, arg);
      // All input is cleared so the releasing touch or key does not reach the next screen.
      GameCanvas.clearAllInput();
      switch(command) {
      case -1:
         clearPending();
         break;
      case 0:
         GameCanvas.gameMenu.onEnter();
         clearPending();
         break;
      // Command 1 sends the action type, the item's type and serial, and the button's arg; the
      // wait message is shown both before and after the overlay is cleared.
      case 1:
         GameCanvas.showMessage(Ids.pleaseWait);
         if (this.item != null) {
            MessageSender.getInstance().sendSlotItem(this.actionType, this.item.type, this.item.serial, arg);
         }

         clearPending();
         GameCanvas.clearOverlayIfClosed();
         GameCanvas.showMessage(Ids.pleaseWait);
      }

   }

   private void paintIcons(Canvas2 g, int iconX, int iconY) {
      if (!this.noIcons) {
         // Icons are drawn around a point 15 left and 5 up, mirrored by the 0 and 1 flags and
         // pushed apart by bounce.
         iconX -= 15;
         iconY -= 5;
         CharData.draw(g, this.leftIcon, iconX - this.bounce, iconY, 0, 0);
         CharData.draw(g, this.rightIcon, iconX + this.bounce, iconY, 1, 0);
         // The overlay plays frame iconFrame / 2 while iconFrame < (frameCount - 1) * 2; with six
         // frames that is frames 0 to 4.
         if (this.iconAnim != null && this.iconFrame != -1 && this.iconFrame < this.iconAnim.frameCount - 1 << 1) {
            int frame = this.iconFrame / 2 % this.iconAnim.frameCount;
            this.iconAnim.draw(frame, iconX + 7, iconY + 5, 0, 3, g);
         }

      } else {
         // The gem frame advances on every second idle tick.
         Hud.drawGem(g, this.idleTicks / 2 % Hud.gemSprite.frameCount, iconX, iconY, 3);
      }
   }

   public final void placeIndicator(int offsetX, int baseY) {
      if (this.indicator != null) {
         // For example, offsetX 100, a line height of 15 and baseY 80 give a maximum offset of 40,
         // and the target is reset to 0.
         int maxOffset = offsetX + 1 * GameCanvas.lineHeight + 5 - baseY;
         this.indicator.setMaxOffset(maxOffset);
         this.indicator.targetOffset = 0;
      }

   }

   public static void cinitclone() {
   }

   public static void clears() {
      // Each layout method sets mbPadding back to 10 before using it.
      mbPadding = 0;
   }

   static {
      // Registers this class with Static under id 49.
      Static.regClass(49);
      cinitclone();
   }
}
