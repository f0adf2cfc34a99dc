/*
 * Runs sliding notification bars: each ItemMenu is a titled bar with buttons that sits in a queue,
 * waits, scrolls a long title and slides back out to the right. An init method picks the kind,
 * builds the button copies and lays them out; the static helpers then drive only the first bar of
 * a queue, drawing it, updating it, pressing its first button on the attack key and removing it
 * once finished. Button ids 0 to 14 match the actions in onRelease, which send the matching
 * request through MessageSender for itemId or target and mostly mark the bar finished. closeKind
 * and action 4 remove kind 2 bars from subMenus at once.
 */
package game2;

import game2.main.Display;

public final class ItemMenu extends Hud {
   private short itemId;
   /**
    * Kinds 0, 1 and 3 get a button and a hidden alternative in initWithKind; the other init
    * methods set kind 2.
    */
   private byte kind;
   private byte type;
   private String title;
   private Font font;
   private int width;
   private int rowHeight;
   private int originX;
   private int originY;
   private int contentWidth;
   /**
    * Pixels the title has scrolled left inside the bar.
    */
   private int scrollX;
   public ObjectList items = new ObjectList((byte)0);
   // One queue of each kind for all bars: every new bar is appended to it (GameCanvas.showItemMenu).
   public static ObjectList subMenus = new ObjectList((byte)0);
   /**
    * closeKind looks here for every kind other than 2.
    */
   public static ObjectList menus = new ObjectList((byte)0);
   private ObjectList choices = new ObjectList((byte)0);
   /**
    * Template buttons: their labels and ids are copied into each bar's items, and ids 0 to 14
    * match the onRelease actions.
    */
   private Button primaryButton = new Button(Ids.agree, 0, this);
   private Button primaryAltButton = new Button(Ids.refuse, 1, this);
   private Button secondaryButton = new Button(Ids.agree, 2, this);
   private Button secondaryAltButton = new Button(Ids.refuse, 3, this);
   private Button tertiaryButton = new Button(Ids.agree, 4, this);
   public Button closeButton = new Button(Ids.agree, 5, this);
   public Button helpButton = new Button(Ids.receive, 6, this);
   /**
    * Second button of kinds 0, 1 and 3. It is never drawn and is pressed when the bar finishes
    * sliding out.
    */
   private Button altButton;
   public Button upButton = new Button(Ids.receive, 8, this);
   public Button downButton = new Button(Ids.returnItem, 9, this);
   public Button cancelButton = new Button(Ids.refuse, 10, this);
   private Button extraButton = new Button(Ids.agree, 11, this);
   private Button extraAltButton = new Button(Ids.refuse, 12, this);
   public Button confirmButton = new Button(Ids.agree, 13, this);
   public Button dismissButton = new Button(Ids.refuse, 14, this);
   /**
    * Time after which the bar may start leaving; -1 until the bar first comes to rest.
    */
   private long expireTime2;
   private InventoryItem target;
   /**
    * 0 while sliding in and waiting, 1 while sliding out.
    */
   private int phase = 0;
   /**
    * Horizontal shift added to the bar's x: 0 when fully in, slideLimit (bar plus buttons) when
    * fully out.
    */
   private int slide;
   private int slideLimit;
   private boolean finished;
   private int idleTicks;
   private int overflowTicks;
   /**
    * Completed title scroll cycles; leaving needs more than 3.
    */
   private int overflowCount;
   private int speed;


   /**
    * Builds a kind 2 bar below the panel from copies of the given buttons and keeps choices for
    * actions 13 and 14.
    */
   public final void initWithChoices(String title, ObjectList choices, ObjectList buttons) {
      this.kind = 2;
      this.font = Font.defaultFont;
      this.title = title;
      this.itemId = 0;
      this.choices = choices;
      this.altButton = null;
      this.items = new ObjectList();
      if(buttons != null) {
         for(int idx = 0; idx < buttons.size(); ++idx) {
            Button source = (Button)buttons.get(idx);
            this.items.add(new Button(source.label, source.id, source.variant, this));
         }
      }

      int btnWidth = Button.buttonWidth;
      int btnHeight = Button.buttonHeight;
      // Bar and buttons share a fixed span, each button taking its width plus 2 pixels from the
      // bar: with panel 100, content 80 and two 20 pixel buttons, the bar is 100 + 80 + 12 - 44 =
      // 148 wide.
      this.width = ListMenu.panelWidth + ListMenu.contentWidth + 12 - this.items.size() * (btnWidth + 2);
      this.contentWidth = this.width;
      this.rowHeight = btnHeight;
      this.originX = ListMenu.panelX;
      this.originY = ListMenu.panelY + ListMenu.panelHeight;

      // Buttons sit right of the bar, 2 pixels apart. Each x depends only on idx, so the backward
      // loop gives the same layout as a forward one.
      for(int idx = this.items.size() - 1; idx >= 0; --idx) {
         Button btn;
         (btn = (Button)this.items.get(idx)).setBounds(this.originX + this.width + 2 + idx * (btnWidth + 2), this.originY, btnWidth, this.rowHeight, btn.label);
      }

      this.expireTime2 = -1L;
      this.phase = 0;
      // slideLimit gets the full width and slide is then zeroed, so a kind 2 bar shows at once and
      // only slides when leaving.
      this.slide = this.slideLimit = this.width + this.items.size() * (btnWidth + 2);
      this.slide = 0;
      this.speed = 0;
   }

   /**
    * Single-button kind 2 bar for one item; the button has the template's label and action 4 and
    * carries id as its variant.
    */
   public final void initWithTarget(String title, InventoryItem item, int id, byte type) {
      this.kind = 2;
      this.font = Font.defaultFont;
      this.title = title;
      this.target = item;
      // itemId becomes the item's serial, which action 4 uses to find and remove matching bars.
      this.itemId = this.target.serial;
      this.type = type;
      this.altButton = null;
      this.items = new ObjectList((byte)0);
      this.items.add(new Button(this.tertiaryButton.label, this.tertiaryButton.id, id, this));
      int btnWidth = Button.buttonWidth;
      int btnHeight = Button.buttonHeight;
      this.width = ListMenu.panelWidth + ListMenu.contentWidth + 12 - this.items.size() * (btnWidth + 2);
      this.contentWidth = this.width;
      this.rowHeight = btnHeight;
      this.originX = ListMenu.panelX;
      this.originY = ListMenu.panelY + ListMenu.panelHeight;

      // Parameter id is reused as the loop index; its value was already handed to the button
      // above.
      for(id = this.items.size() - 1; id >= 0; --id) {
         Button btn;
         (btn = (Button)this.items.get(id)).setBounds(this.originX + this.width + 2 + id * (btnWidth + 2), this.originY, btnWidth, this.rowHeight, btn.label);
      }

      this.expireTime2 = -1L;
      this.phase = 0;
      this.slide = this.slideLimit = this.width + this.items.size() * (btnWidth + 2);
      this.slide = 0;
      this.speed = 0;
   }

   /**
    * Like initWithChoices, but tied to an item and an explicit itemId for the target actions 5 to
    * 9.
    */
   public final void initWithTargetList(String title, InventoryItem item, short itemId, ObjectList buttons) {
      this.kind = 2;
      this.font = Font.defaultFont;
      this.title = title;
      this.target = item;
      this.itemId = itemId;
      this.altButton = null;
      this.items = new ObjectList();
      int idx;
      if(buttons != null) {
         for(idx = 0; idx < buttons.size(); ++idx) {
            Button source = (Button)buttons.get(idx);
            this.items.add(new Button(source.label, source.id, source.variant, this));
         }
      }

      int bw = Button.buttonWidth;
      int bh = Button.buttonHeight;
      this.width = ListMenu.panelWidth + ListMenu.contentWidth + 12 - this.items.size() * (bw + 2);
      this.contentWidth = this.width;
      this.rowHeight = bh;
      this.originX = ListMenu.panelX;
      this.originY = ListMenu.panelY + ListMenu.panelHeight;

      for(idx = this.items.size() - 1; idx >= 0; --idx) {
         Button b;
         (b = (Button)this.items.get(idx)).setBounds(this.originX + this.width + 2 + idx * (bw + 2), this.originY, bw, this.rowHeight, b.label);
      }

      this.expireTime2 = -1L;
      this.phase = 0;
      this.slide = this.slideLimit = this.width + this.items.size() * (bw + 2);
      this.slide = 0;
      this.speed = 0;
   }

   /**
    * Only this init resets finished and overflowCount; the others leave them unchanged.
    */
   public final void initWithKind(short id, byte kind, String title) {
      this.finished = false;
      this.overflowCount = 0;
      this.font = Font.defaultFont;
      this.itemId = id;
      this.kind = kind;
      this.title = title;
      // A non-empty items list is reused, so the new button is appended after those already there.
      if(this.items == null || this.items.size() == 0) {
         this.items = new ObjectList((byte)0);
      }

      this.altButton = null;
      Button source;
      // Kinds 0, 1 and 3 each add one visible button and a hidden alternative; any other kind adds
      // none.
      if(this.kind == 0) {
         source = this.primaryButton;
         this.items.add(new Button(source.label, source.id, this));
         this.altButton = new Button(this.primaryAltButton.label, this.primaryAltButton.id, this);
      } else if(this.kind == 1) {
         source = this.secondaryButton;
         this.items.add(new Button(source.label, source.id, this));
         this.altButton = new Button(this.secondaryAltButton.label, this.secondaryAltButton.id, this);
      } else if(this.kind == 3) {
         source = this.extraButton;
         this.items.add(new Button(source.label, source.id, this));
         this.altButton = new Button(this.extraAltButton.label, this.extraAltButton.id, this);
      }

      // The bar is as wide as the title, capped at Display.maxWidth.
      this.width = Font.defaultFont.stringWidth(this.title);
      if(this.width > Display.maxWidth) {
         this.width = Display.maxWidth;
      }

      this.contentWidth = this.width;
      this.rowHeight = 24;
      // Right-aligned at the top, with 24 pixel buttons spaced 26 apart: on a 240 pixel screen
      // with a 100 pixel title, one button and index 0, originX is 240 - 100 - 26 - 1 = 113.
      this.originX = Display.screenWidth - this.width - this.items.size() * 26 - 1 - GameCanvas.getDefaultIndex();
      GameCanvas.getDefaultIndex();
      this.originY = 0;

      for(int idx = this.items.size() - 1; idx >= 0; --idx) {
         Button btn;
         (btn = (Button)this.items.get(idx)).setBounds(this.originX + this.width + 2 + idx * 26, this.originY, 24, this.rowHeight, btn.label);
      }

      this.expireTime2 = -1L;
      this.phase = 0;
      // Unlike the kind 2 init methods, slide starts at slideLimit, so this bar starts fully off
      // to the right and slides in.
      this.slide = this.slideLimit = this.width + this.items.size() * 26;
      this.speed = 0;
   }

   public final void draw(Canvas2 canvas) {
      // Publishes the bar size to BattleScreen2 on every draw.
      BattleScreen2.menuWidth = this.width;
      BattleScreen2.menuHeight = this.rowHeight;
      Hud.drawBar(canvas, 0, this.originX + this.slide, this.originY, this.width, this.rowHeight);
      // The title is clipped 7 pixels inside each end and shifted left by scrollX.
      canvas.setClip(this.originX + 7 + this.slide, this.originY, this.contentWidth - 14, this.rowHeight);
      Font.defaultFont.drawString(canvas, this.title, this.originX + 7 - this.scrollX + this.slide, this.originY + 4, 0);
      GameCanvas.resetClip(canvas);

      for(int idx = this.items.size() - 1; idx >= 0; --idx) {
         Button btn;
         (btn = (Button)this.items.get(idx)).draw(canvas, btn.x + this.slide, btn.y, 0, 2);
      }

   }

   public final void update() {
      // phase 0: slide in and wait; phase 1: slide out
      if(this.phase == 0) {
         // Slide-in eases out, each step moving half the remaining distance and at least 2 pixels:
         // from 100 the shift goes 100, 50, 25, 13, 7, 4, 2, 0.
         if(this.slide > 0) {
            this.slide -= this.speed;
            if(this.slide < 0) {
               this.slide = 0;
            }
         }

         this.speed = this.slide / 2;
         if(this.speed < 2) {
            this.speed = 2;
         }

         if(this.slide == 0) {
            // The 10 second timer starts on the first frame the bar is fully in.
            if(this.expireTime2 == -1L) {
               this.expireTime2 = GameCanvas.frameTimeMillis + 10000L;
            }

            // Buttons take input only once the bar has stopped.
            for(int idx = 0; idx < this.items.size(); ++idx) {
               ((Button)this.items.get(idx)).update();
            }

            // scroll a title that does not fit, restarting after a pause
            if(this.font.stringWidth(this.title + 10) > this.contentWidth) {
               // After 20 waiting ticks the title scrolls one pixel per frame to its end; it then
               // waits 20 ticks, counts a cycle and jumps back to the start.
               if(this.scrollX < this.font.stringWidth(this.title + 10) - this.contentWidth) {
                  ++this.overflowTicks;
                  if(this.overflowTicks > 20) {
                     ++this.scrollX;
                     this.idleTicks = 0;
                  }
               } else {
                  ++this.idleTicks;
                  if(this.idleTicks > 20) {
                     ++this.overflowCount;
                     this.overflowTicks = 0;
                     this.scrollX = 0;
                  }
               }
            }

            // Leaving needs both the timer to have run out and the scroll cycle counter to be past
            // 3. After initWithKind every title scrolls, as contentWidth is its own width; a kind 2
            // bar whose title fits stays until closeKind removes it.
            if(GameCanvas.frameTimeMillis - this.expireTime2 >= 0L && this.overflowCount > 3) {
               this.phase = 1;
               this.speed = 5;
            }
         }
      }

      // Slide-out accelerates from 5 pixels with 2 more each frame, so the shift runs 5, 12, 21,
      // 32.
      if(this.phase == 1) {
         this.slide += this.speed;
         this.speed += 2;
         // Past slideLimit the bar is finished; for kinds 0, 1 and 3 the hidden alternative is
         // pressed, so a bar that runs out answers with that button's action.
         if(this.slide > this.slideLimit) {
            this.finished = true;
            if(this.altButton != null) {
               this.altButton.press();
            }
         }
      }

      super.update();
   }

   /**
    * The attack key or held key 13 presses the first button of the front bar only; all held keys
    * are then cleared, so one hold gives one press.
    */
   public static void updateFirst(ObjectList items) {
      if(items.size() > 0) {
         ItemMenu menu = (ItemMenu)items.get(0);
         boolean pressed = false;
         if(GameCanvas.isAttackKeyHeld() || GameCanvas.keyHeld[13]) {
            pressed = true;
         }

         if(pressed) {
            ((Button)menu.items.get(0)).press();
            GameCanvas.clearAllKeyHeld();
         }

      }
   }

   public static void drawFirst(Canvas2 canvas, ObjectList items) {
      if(items.size() > 0) {
         ((ItemMenu)items.get(0)).draw(canvas);
      }
   }

   /**
    * Only the front bar moves. It is removed once finished, and the next one starts on the
    * following call.
    */
   public static void updateAndPrune(ObjectList items) {
      if(items.size() > 0) {
         ItemMenu menu;
         (menu = (ItemMenu)items.get(0)).update();
         if(menu.finished) {
            items.remove(menu);
         }
      }
   }

   /**
    * Kind 2 bars live in subMenus and are removed at once; other kinds slide out through phase 1.
    * Iterating backwards lets entries be removed without skipping the next one.
    */
   public final void closeKind(byte kind) {
      ObjectList list = this.menus;
      if(kind == 2) {
         list = this.subMenus;
      }

      if(list.size() > 0) {
         for(int idx = list.size() - 1; idx >= 0; --idx) {
            ItemMenu menu;
            if((menu = (ItemMenu)list.get(idx)).kind == kind) {
               if(kind != 2) {
                  menu.phase = 1;
               } else {
                  list.remove(menu);
               }
            }
         }
      }

   }

   public final void onRelease(int action, int value) {
      switch(action) {
      case 0:
         // Actions 0 to 3 send a request for itemId and close the bar.
         MessageSender.getInstance().sendQueryShort(this.itemId);
         this.finished = true;
         break;
      case 1:
         MessageSender.getInstance().sendQueryRemove(this.itemId);
         this.finished = true;
         break;
      case 2:
         MessageSender.getInstance().sendCommand((byte)1, "", this.itemId, (byte)1);
         this.finished = true;
         break;
      case 3:
         MessageSender.getInstance().sendCommand((byte)2, "", this.itemId, (byte)1);
         this.finished = true;
         break;
      // Action 4 sends the slot request with the button's value, then removes every kind 2 bar in
      // subMenus with the same itemId, this one included, instead of setting finished.
      case 4: {
         if(this.target != null) {
            MessageSender.getInstance().sendSlotItem(this.type, this.target.type, this.target.serial, value);
         }

         ObjectList list = this.subMenus;
         short id = this.itemId;
         if(list.size() > 0) {
            for(int idx = list.size() - 1; idx >= 0; --idx) {
               ItemMenu menu;
               if((menu = (ItemMenu)list.get(idx)).kind == 2 && menu.itemId == id) {
                  list.remove(menu);
               }
            }
         }
         break;
      }
      // Actions 5 to 9 send nothing without a target but close the bar either way.
      case 5:
         this.finished = true;
         if(this.target != null) {
            MessageSender.getInstance().sendPair(this.itemId, this.target.itemId);
         }
         break;
      case 6:
         this.finished = true;
         if(this.target != null) {
            MessageSender.getInstance().sendPairWithByte(this.itemId, this.target.itemId, (byte)12);
         }
         break;
      case 7:
         this.finished = true;
         if(this.target != null) {
            MessageSender.getInstance().sendPairWithByte(this.itemId, this.target.itemId, (byte)11);
         }
         break;
      case 8:
         this.finished = true;
         if(this.target != null) {
            // itemId is narrowed to a byte here.
            MessageSender.getInstance().sendItemOrder((byte)this.itemId, this.target.type, this.target.serial);
         }
         break;
      case 9:
         this.finished = true;
         if(this.target != null) {
            MessageSender.getInstance().sendItemDrop((byte)this.itemId, this.target.type, this.target.serial);
         }
         break;
      case 10:
         this.finished = true;
         MessageSender.getInstance().sendEntry((byte)4, this.itemId);
         break;
      case 11:
         MessageSender.getInstance().sendChoice(this.itemId, (byte)0);
         this.finished = true;
         break;
      case 12:
         MessageSender.getInstance().sendChoice(this.itemId, (byte)1);
         this.finished = true;
         break;
      // Actions 13 and 14 send the choices list given to initWithChoices, with 0 or 1 as the first
      // argument.
      case 13:
         MessageSender.getInstance().sendItems((byte)0, this.choices);
         this.finished = true;
         break;
      case 14:
         MessageSender.getInstance().sendItems((byte)1, this.choices);
         this.finished = true;
         break;
      default:
         break;
      }

      // The base handler runs after every action, including unknown ones.
      super.onRelease(action, value);
   }
}
