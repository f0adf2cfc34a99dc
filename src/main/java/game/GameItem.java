/*
 * Holds one inventory or equipment item and builds its slot icon and tooltip. createIcon and
 * createAltIcon pick a sprite cache by item type, and drawFull draws the slot from those icons
 * plus badges, counts and orbiting enchant dots. loadItemTypes and loadEffects fill two static
 * tables from a DataInputStream; the tooltip builders index those tables, so the loaders must run
 * before any attribute, effect or consumed-item line is added. Each added line goes into items and
 * resets height. Static helpers search, sort and prune ItemLists, and copyWithLevel rebuilds an
 * item as the subclass that matches its type.
 */
package game;

import java.io.DataInputStream;

public class GameItem {
   public byte type;
   public short itemId;
   public short code;
   public int price;
   public short power;
   public byte rank;
   public byte grade;
   public short amount;
   public byte group;
   public short extra;
   public int tick;
   public byte starCount;
   public int attack;
   public int defense;
   public short bonus;
   public int speed;
   public int range;
   public short enchant;
   public short weight;
   /**
    * Stays -1 until set; createIcon passes it to the cache for whichever tier the item type
    * selects.
    */
   public short spriteId = -1;
   /**
    * Pixel height of the tooltip; 40 until the first line is added, then always lines ×
    * GameScreen.fontHeight via setHeight.
    */
   public int height = 40;
   public boolean equipped = false;
   public short minValue;
   public int hits;
   public String name = "";
   public String tooltip = "";
   public String description = "";
   public String label = "";
   public String note = "";
   public short[] frameIds = new short[]{-1, -1, -1, -1, -1, -1};
   /**
    * Tooltip lines (MessageLine objects), not items; every add or insert below is followed by
    * setHeight.
    */
   public ItemList items = new ItemList((byte)0);
   /**
    * Filled by loadItemTypes and indexed by table position, not by the id read from the stream;
    * addAttributeLine and addItemLines index it directly.
    */
   public static Effect[] itemTypes;
   /**
    * Filled by loadEffects; addEffectLine finds entries by kind with a linear search.
    */
   private static Modifier[] effectDefs;
   public Effect[] reqItems;
   public Modifier[] reqEffects;
   public Effect[] consumes;
   public static Cache registryA;
   public static Cache registryB;
   public static Cache registryC;
   public short useCount;
   public short maxUse;
   public byte category;
   public boolean stackOnly = false;
   /**
    * Only values above 0 make createAltIcon load anything, so the default -1 and 0 both mean no
    * alternate icon.
    */
   public short altSpriteId = -1;
   /**
    * When true, drawFull shows the count even at 0 and draws a 16×16 tile marker for an empty
    * stack.
    */
   public boolean partial;
   /**
    * Set by removeMatching when a hotkey bound to this item is cleared.
    */
   public boolean dirty;
   public byte subtype;
   public boolean isBound;
   /**
    * When non-null, createIcon wraps this image and skips the sprite caches entirely.
    */
   public Image owner;

   /**
    * Maps 0→5, 3→6, 2→3 and every other value to 4; decodeRank reverses it, so 0, 2 and 3
    * round-trip, 1 goes to 4 and back to 1, and any other input comes back as 1.
    */
   public static byte encodeRank(byte rank) {
      return (byte)(rank == 0 ? 5 : (rank == 3 ? 6 : (rank == 2 ? 3 : 4)));
   }

   public static byte decodeRank(byte rank) {
      return (byte)(rank == 5 ? 0 : (rank == 6 ? 3 : (rank == 3 ? 2 : 1)));
   }

   public GameItem() {
   }

   public GameItem(byte type, short itemId, short code) {
      this.type = type;
      this.itemId = itemId;
      this.code = code;
   }

   public final void setOwner(Image owner) {
      this.owner = owner;
   }

   /**
    * Returns null for types other than 3, 4, 5, 6 and 8 with no owner, and also when the cache
    * load throws, since the exception is only printed.
    */
   public CacheEntry createIcon() {
      CacheEntry im = null;

      try {
         if (this.owner == null) {
            // Types 4 and 5 share the tier-2 cache; 3 uses tier 3, 6 uses tier 9 and 8 uses tier
            // 15.
            if (this.type != 5 && this.type != 4) {
               if (this.type == 3) {
                  im = ImageCache.loadImage((byte)3, this.spriteId, ImageCache.tier3Images);
               } else if (this.type == 6) {
                  im = ImageCache.loadImage((byte)9, this.spriteId, ImageCache.tier9Images);
               } else if (this.type == 8) {
                  im = ImageCache.loadImage((byte)15, this.spriteId, ImageCache.tier15Images);
               }
            } else {
               im = ImageCache.loadImage((byte)2, this.spriteId, ImageCache.tier2Images);
            }
         } else {
            im = new CacheEntry(this.owner);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return im;
   }

   /**
    * Used only for type 4 in drawFull, where it is drawn beneath the main icon; types 4, 6 and 8
    * read tier 2 and type 3 reads tier 3.
    */
   private CacheEntry createAltIcon() {
      CacheEntry im = null;

      try {
         if (this.altSpriteId > 0) {
            if (this.type != 4 && this.type != 6 && this.type != 8) {
               if (this.type == 3) {
                  im = ImageCache.loadImage((byte)3, this.altSpriteId, ImageCache.tier3Images);
               }
            } else {
               im = ImageCache.loadImage((byte)2, this.altSpriteId, ImageCache.tier2Images);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return im;
   }

   /**
    * Uses grade as the sprite frame and spaces stars width-1 apart so neighbours overlap by one
    * pixel; the label starts right after the last star. If the sprite is not loaded yet, this call
    * only loads it and draws nothing, so stars appear from the next call on.
    */
   public final void drawStars(Graphics2 g, int x, int y, int size) {
      if (HudPanel.starB != null && HudPanel.starB.image != null) {
         int step = HudPanel.starB.width - 1;

         for(int i = 0; i < this.starCount; ++i) {
            HudPanel.starB.drawAt(this.grade, x + i * step, y + 1, 0, g);
         }

         HudPanel.getFont(this.grade, 1).drawText(g, this.label, x + 1 + this.starCount * step, y, size);
      } else {
         HudPanel.starB = HudPanel.loadSprite("/misc/", "star_icon", 8);
      }
   }

   public void drawFull(Graphics2 g, int x, int y, int size, boolean fade, boolean fill) {
      // imageH and imageW hold the slot's centre x and y; all icons are drawn there with anchor 3.
      int imageH = x + size / 2;
      int imageW = y + size / 2;
      CacheEntry im = this.createIcon();
      // The tier colour fills only type-3 items whose rank is below 5, leaving a one-pixel border
      // inside the slot.
      if (this.type == 3 && fade && this.rank < 5) {
         g.setColor(HudPanel.getTierColor(this.grade));
         g.fillRect(x + 1, y + 1, size - 2, size - 2);
      }

      if (this.type == 4) {
         CacheEntry ic = this.createAltIcon();
         if (ic != null && ic.image != null) {
            g.drawImage(ic.image, imageH, imageW, 3);
         }
      }

      if (im != null && im.image != null) {
         g.drawImage(im.image, imageH, imageW, 3);
      } else {
         // Fallback marker when there is no owner image and no cached sprite for this type.
         HudPanel.drawTick(g, -1, imageH, imageW, 3);
      }

      // Items that are not bound get the bar overlay; the first call only loads the image, so the
      // overlay shows from the next frame.
      if (!this.isBound) {
         if (HudPanel.barImage != null && HudPanel.barImage.image != null) {
            g.drawImage(HudPanel.barImage, x + 1, y + 1, 0);
         } else {
            HudPanel.barImage = HudPanel.loadImage("/misc/", "item_bound");
         }
      }

      // The corner badge marks a type-3 item of rank 1–4 whose rank differs from the hero's facing
      // value; it sits flush in the bottom-right corner, inset by one pixel.
      if (this.type == 3 && this.rank > 0 && this.rank < 5 && GameScreen2.hero != null && GameScreen2.hero.facing != this.rank) {
         HudPanel.starSprite.drawAt(1, x + size - HudPanel.starSprite.width - 1, y + size - HudPanel.starSprite.height - 1, 0, g);
      }

      if (fill) {
         if (this.type == 5) {
            Font.smallFont.drawText(g, this.name, x + size - 2, y + size - GameScreen.fontHeight + 4, 1);
         } else if (this.type != 3) {
            // Counts normally show only for stacks of 2 or more; partial items lower the threshold
            // to 0, so even an empty count is shown. Type 3 never shows a count and type 5 shows
            // its name instead.
            int minCount = 2;
            if (this.partial) {
               minCount = 0;
               if (this.amount == 0) {
                  g.drawRegion(HudPanel.tileImage, 0, 0, 16, 16, 0, imageH, imageW, 3);
               }
            }

            if (this.amount >= minCount) {
               Font.smallFont.drawText(g, MathUtil.formatCount(this.amount), x + size - 2, y + size - GameScreen.fontHeight + 4, 1);
            }
         }
      }

      // Even enchant values give one orbiting dot trail and odd values give two; for example,
      // enchant 3 draws two trails on opposite sides of the border.
      if (this.enchant > 0) {
         byte id = HudPanel.mapSlotIndex(this.enchant);
         drawOrbits(x + 1, y + 1, size - 2, this.enchant % 2 == 0 ? 1 : 2, id, g);
      }

   }

   // X offset of a dot moving along the border of a square of the given side length.
   private static int wobbleX(int seed, int radius, int depth) {
      int t;
      // For t in [0,4r) the four quarters trace top (x=t), right (x=r-depth), bottom (x runs back
      // from r-depth) and left (x=0); depth pulls the dot inward so a square of that size stays
      // inside. Example: r=10, depth=2, seed 25 gives t=25 on the bottom edge, x=10-5-2=3.
      if ((t = seed % (radius << 2)) >= 0 && t < radius) {
         return t % radius;
      } else {
         return radius <= t && t < radius << 1 ? radius - depth : (radius << 1 <= t && t < radius * 3 ? radius - t % radius - depth : 0);
      }
   }

   // Y offset of a dot moving along the border of a square of the given side length.
   private static int wobbleY(int seed, int radius, int depth) {
      int t;
      // Matching y for the same path: 0 on top, t-r down the right side, r-depth along the bottom,
      // then back up the left. With r=10, depth=2, seed 25 it gives y=8, pairing with x=3.
      if ((t = seed % (radius << 2)) >= 0 && t < radius) {
         return 0;
      } else {
         return radius <= t && t < radius << 1 ? t % radius : (radius << 1 <= t && t < radius * 3 ? radius - depth : radius - t % radius - depth);
      }
   }

   /**
    * Each trail is one square per bevelSizes entry, with square k drawn 4 ticks behind the head so
    * the trail fades through colorRamps[index]; index must be a valid row and that row at least as
    * long as bevelSizes. The second trail lags by 2r (half of the 4r perimeter, the opposite
    * side), the third by r and the fourth by 3r.
    */
   public static void drawOrbits(int x, int y, int radius, int count, int index, Graphics2 g) {
      try {
         int frame;
         int events;
         int px;
         int py;
         for(frame = 0; frame < HudPanel.bevelSizes.length; ++frame) {
            // Inset is half the square size plus one, or 1 for one-pixel squares; for size 4 this
            // gives 3, keeping the square off the far edge.
            events = HudPanel.bevelSizes[frame] > 1 ? HudPanel.bevelSizes[frame] / 2 + 1 : 1;
            px = x + wobbleX(GameScreen.frameCounter - (frame << 2), radius, events);
            py = y + wobbleY(GameScreen.frameCounter - (frame << 2), radius, events);
            g.setColor(HudPanel.colorRamps[index][frame]);
            g.fillRect(px, py, HudPanel.bevelSizes[frame], HudPanel.bevelSizes[frame]);
         }

         if (count > 1) {
            for(frame = 0; frame < HudPanel.bevelSizes.length; ++frame) {
               events = HudPanel.bevelSizes[frame] > 1 ? HudPanel.bevelSizes[frame] / 2 + 1 : 1;
               px = x + wobbleX(GameScreen.frameCounter - (radius << 1) - (frame << 2), radius, events);
               py = y + wobbleY(GameScreen.frameCounter - (radius << 1) - (frame << 2), radius, events);
               g.setColor(HudPanel.colorRamps[index][frame]);
               g.fillRect(px, py, HudPanel.bevelSizes[frame], HudPanel.bevelSizes[frame]);
            }
         }

         if (count > 2) {
            for(frame = 0; frame < HudPanel.bevelSizes.length; ++frame) {
               events = HudPanel.bevelSizes[frame] > 1 ? HudPanel.bevelSizes[frame] / 2 + 1 : 1;
               px = x + wobbleX(GameScreen.frameCounter - radius - (frame << 2), radius, events);
               py = y + wobbleY(GameScreen.frameCounter - radius - (frame << 2), radius, events);
               g.setColor(HudPanel.colorRamps[index][frame]);
               g.fillRect(px, py, HudPanel.bevelSizes[frame], HudPanel.bevelSizes[frame]);
            }
         }

         if (count > 3) {
            for(frame = 0; frame < HudPanel.bevelSizes.length; ++frame) {
               events = HudPanel.bevelSizes[frame] > 1 ? HudPanel.bevelSizes[frame] / 2 + 1 : 1;
               px = x + wobbleX(GameScreen.frameCounter - radius * 3 - (frame << 2), radius, events);
               py = y + wobbleY(GameScreen.frameCounter - radius * 3 - (frame << 2), radius, events);
               g.setColor(HudPanel.colorRamps[index][frame]);
               g.fillRect(px, py, HudPanel.bevelSizes[frame], HudPanel.bevelSizes[frame]);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Replaces any current overlay with a text popup titled with this item's name; its menu entry
    * takes grade and name from Avatar.costItem and the shown number from num.
    */
   public final void showDetail(int num) {
      MenuItem menu = new MenuItem(Avatar.costItem.grade, Avatar.costItem.name, num);
      GameScreen.overlay = GameScreen.openTextPopup(Strings.titlePrefix + " " + this.name + " (" + Strings.levelWord + " " + Strings.closeText + ")", menu, true, Strings.okButton, 8);
   }

   /**
    * Replaces the overlay with a two-field popup: the first field shows the level limit as
    * "<=amount", and the menu entry uses Avatar.limitItem with price.
    */
   public static void showRequirement(int price, int amount) {
      MenuItem menu = new MenuItem(Avatar.limitItem.grade, Avatar.limitItem.name, price);
      TextField[] fields = new TextField[]{new TextField(Strings.levelLabel + " <=" + amount, 1), new TextField(Strings.titlePrefix, 1)};
      GameScreen.overlay = GameScreen.openPopup(fields, Strings.okButton, menu, "*" + Strings.requireMark + " (" + Strings.levelWord + " " + Strings.closeText + ")");
   }

   public void setUse(byte use) {
   }

   public ItemList getSubList(byte type) {
      return null;
   }

   public ItemList getSubItem(int main) {
      return null;
   }

   public ItemList getSubItemType(byte id) {
      return null;
   }

   /**
    * Returns null for a null item; otherwise a new empty list of type 0, without the item in it.
    */
   public static ItemList wrapList(GameItem item) {
      ItemList list = new ItemList((byte)0);
      if (item == null) {
         return null;
      } else {
         return list;
      }
   }

   /**
    * Removes every entry matching type and code; i is stepped back after each removal so the
    * element that slides into slot i is still checked. At level 0 it also resets the potion
    * cooldown and zeroes hotkeys holding the same type and itemId (not code), which assumes
    * HotkeyPanel.slots is at least as long as Player.hotkeys.
    */
   public static void removeMatching(byte type, short code, ItemList itemList, byte level) {
      for(int i = 0; i < itemList.size(); ++i) {
         GameItem item;
         if ((item = (GameItem)itemList.get(i)) != null && item.type == type && item.code == code) {
            if (level == 0) {
               Player.resetPotionCooldown(item);
               GameItem used = item;
               if (item != null) {
                  // Clear the count on every hotkey bound to this item and refresh its slot.
                  for(int j = 0; j < Player.hotkeys.length; ++j) {
                     if (Player.hotkeys[j].item != null && Player.hotkeys[j].item.type == used.type && Player.hotkeys[j].item.itemId == used.itemId) {
                        Player.hotkeys[j].item.amount = 0;
                        HotkeyPanel.slots[j].bind(Player.hotkeys[j]);
                        used.dirty = true;
                     }
                  }
               }
            }

            itemList.remove(item);
            --i;
         }
      }

   }

   /**
    * Returns the first entry matching type, itemId and code; a code of -1 never matches. Entries
    * are dereferenced unchecked, so the list must not contain null.
    */
   public static GameItem findExact(byte type, short id, short code, ItemList itemList) {
      for(int i = 0; i < itemList.size(); ++i) {
         GameItem s;
         if ((s = (GameItem)itemList.get(i)).type == type && s.itemId == id && code != -1 && s.code == code) {
            return s;
         }
      }

      return null;
   }

   /**
    * Like findExact but ignores itemId, so it returns the first entry of that type with that code.
    */
   public static GameItem findByCode(byte type, short code, ItemList itemList) {
      for(int i = 0; i < itemList.size(); ++i) {
         GameItem s;
         if ((s = (GameItem)itemList.get(i)).type == type && s.code == code) {
            return s;
         }
      }

      return null;
   }

   /**
    * A null stream sends byte flag 2 instead of reading. The format is a short count, then per
    * entry a byte id, one UTF string that is read and dropped, a UTF label, a colour byte and an
    * icon byte. The table is replaced before reading, so a failed read leaves it partly filled,
    * flags[2] stays false and the exception is swallowed.
    */
   public static void loadItemTypes(DataInputStream input, boolean flush) {
      if (input == null) {
         ServerCommands.getInstance().sendByteFlag((byte)2);
      } else {
         try {
            short size = input.readShort();
            itemTypes = new Effect[size];

            for(int i = 0; i < size; ++i) {
               byte id = input.readByte();
               input.readUTF();
               String label = input.readUTF();
               byte colorRef = input.readByte();
               byte icon = input.readByte();
               itemTypes[i] = new Effect(id, label, colorRef, icon);
            }

            ServerCommands.getInstance().flags[2] = true;
            if (!flush) {
               return;
            }

            // Runs only when flush is true, after the flag is set.
            Logger.log(ServerCommands.countC, "verdataNameAttribute");
         } catch (Exception e) {
         }
      }

   }

   /**
    * Same scheme as loadItemTypes with flag 10: a short count, then per entry a short id, a UTF
    * label, a colour byte and an icon byte. A read failure leaves a partly filled table and
    * flags[10] unset.
    */
   public static void loadEffects(DataInputStream input, boolean flush) {
      if (input == null) {
         ServerCommands.getInstance().sendByteFlag((byte)10);
      } else {
         try {
            short size = input.readShort();
            effectDefs = new Modifier[size];

            for(int i = 0; i < size; ++i) {
               short id = input.readShort();
               String label = input.readUTF();
               byte colorRef = input.readByte();
               byte icon = input.readByte();
               effectDefs[i] = new Modifier(id, label, colorRef, icon);
            }

            ServerCommands.getInstance().flags[10] = true;
            if (!flush) {
               return;
            }

            Logger.log(ServerCommands.countI, "verdataEff");
         } catch (Exception e) {
         }
      }

   }

   /**
    * Type 0 prints the plain number; types 1 and 10 treat value as tenths and type 2 as
    * hundredths, using a comma as the decimal mark and omitting a zero fraction. Type 2 pads
    * one-digit fractions: if fraction(1205) ends in 05, the result is "12,05%". Any other type
    * returns "".
    */
   public static String formatValue(int value, byte type) {
      String line = "";
      if (type == 0) {
         line = line + value;
      } else if (type == 1) {
         line = line + value / 10 + (MathUtil.fraction(value) % 10 > 0 ? "," + MathUtil.fraction(value) % 10 : "") + "%";
      } else if (type == 2) {
         line = line + value / 100 + (MathUtil.fraction(value) % 100 > 0 ? "," + (MathUtil.fraction(value) % 100 < 10 ? "0" : "") + MathUtil.fraction(value) % 100 : "") + "%";
      } else if (type == 10) {
         line = line + value / 10 + (MathUtil.fraction(value) % 10 > 0 ? "," + MathUtil.fraction(value) % 10 : "") + "Tuan_s";
      }

      return line;
   }

   /**
    * Returns "" when typeNames is null or id is out of range, because the lookup exception is
    * swallowed.
    */
   private static String getTypeName(byte id) {
      String item = "";

      try {
         item = Strings.typeNames[id];
      } catch (Exception e) {
      }

      return item;
   }

   /**
    * index is a table position in itemTypes, not an id; an out-of-range value throws.
    */
   public final void addAttributeLine(short index, int value) {
      String line0 = itemTypes[index].label + " ";
      this.items.add(new MessageLine(index, value, line0, itemTypes[index].lineType, 3));
      this.setHeight();
   }

   /**
    * If no loaded effect has this kind, nothing is added. Otherwise the value is formatted by the
    * effect's valueType and the duration as tenths; the duration part is added only when positive,
    * and the text is wrapped to width-2 with each piece added as its own line.
    */
   public final void addEffectLine(short kind, short value, short duration, int width) {
      int idx = -1;

      for(int i = 0; i < effectDefs.length; ++i) {
         if (effectDefs[i].kind == kind) {
            idx = i;
            break;
         }
      }

      int efi = idx;
      if (idx != -1) {
         String d2 = formatValue((int)value, effectDefs[efi].valueType);
         String d3 = formatValue((int)duration, (byte)10);
         String line = d2 + " " + effectDefs[efi].label + (duration > 0 ? " " + Strings.separator + " " + d3 : "");
         String[] tips = Font.wrapper.wrap(line, width - 2);

         for(int j = 0; j < tips.length; ++j) {
            this.addLine(tips[j], effectDefs[efi].lineType, 0);
         }

         this.setHeight();
      }
   }

   public final void addTextLine(int width, String key, String color) {
      this.items.add(new MessageLine(width, key, color, (byte)0, 3, null, 0));
      this.setHeight();
   }

   public final void addLine(String key, byte color, int extraY) {
      this.items.add(new MessageLine(-1, 0, key, color, extraY));
      this.setHeight();
   }

   /**
    * Puts the line at the top of the tooltip, and when y>0 adds a source line right under it, so
    * both sit above any lines added earlier.
    */
   public final void addTwoLines(byte xi, String key, byte side, byte position, int y) {
      AnimatedSprite cmd = HudPanel.tabSprite;
      this.items.insert(new MessageLine(xi, key, side, 1, cmd, position), 0);
      if (y > 0) {
         this.items.insert(new MessageLine(y, Strings.sourceLabel, "", side, 3, cmd, position), 1);
      }

      this.setHeight();
   }

   /**
    * Removes every line tagged -10, stepping i back after each removal so no line is skipped.
    */
   public final void removeMarkedLines() {
      for(int i = 0; i < this.items.size(); ++i) {
         MessageLine line;
         if ((line = (MessageLine)this.items.get(i)) != null && line.tag == -10) {
            this.items.remove(line);
            --i;
         }
      }

   }

   private void setHeight() {
      this.height = this.items.size() * GameScreen.fontHeight;
   }

   /**
    * Sorts in place by ascending itemId with a selection sort and returns the same list. Pairs
    * involving a null entry are never compared, so a null at position i stays there. Among equal
    * ids the scan from the end picks the later one, so the order of equal ids is not kept.
    */
   public static ItemList sortByIndex(ItemList items) {
      int list = items.size();

      for(int i = 0; i < list - 1; ++i) {
         int min = i;

         for(int j = list - 1; j > i; --j) {
            GameItem e1 = (GameItem)items.get(min);
            GameItem e = (GameItem)items.get(j);
            if (e1 != null && e != null && e.itemId < e1.itemId) {
               min = j;
            }
         }

         if (min != i) {
            MathUtil.swapItems(items, i, min);
         }
      }

      return items;
   }

   /**
    * Adds a heading line, the text wrapped to the frame width, then the amount line.
    */
   public final void setDescription(String desc) {
      String[] tips = Font.wrapper.wrap(desc, ScreenLayout.frameWidth - 2);
      this.addLine(Strings.headingLabel, (byte)6, 1);

      for(int i = 0; i < tips.length; ++i) {
         this.addLine(tips[i], (byte)0, 0);
      }

      this.addLine(Strings.levelLabel + ": " + this.amount, (byte)0, 0);
   }

   public final void setRequirements(Effect[] reqItems, Modifier[] reqEffects, Effect[] consumes) {
      this.reqItems = reqItems;
      this.reqEffects = reqEffects;
      this.consumes = consumes;
   }

   /**
    * Uses the passed arrays rather than the fields that setRequirements stores. Everything after
    * the amount line appears only when reqItems is non-null. The amount line is left out only for
    * stackOnly items with amount 1 or less.
    */
   public final void describeFull(String desc, Effect[] reqItems, Modifier[] reqEffects, Effect[] consumes) {
      if (this.price > 0) {
         this.addTwoLines((byte)-11, String.valueOf(this.price), (byte)5, (byte)0, 0);
      }

      if (this.rank < 5 && this.rank > 0 && !Player.matchesClass(this.rank)) {
         this.addLine(Strings.rankNames[this.rank], (byte)6, 0);
      }

      String[] line = Font.wrapper.wrap(desc, ScreenLayout.frameWidth - 2);

      for(int i = 0; i < line.length; ++i) {
         this.addLine(line[i], (byte)0, 0);
      }

      if (!this.stackOnly || this.amount > 1) {
         this.addLine(Strings.levelLabel + ": " + this.amount, (byte)0, 0);
      }

      if (reqItems != null) {
         if (this.rank < 5 && this.rank > 0 && !Player.matchesClass(this.rank)) {
            this.addLine(Strings.rankNames[this.rank], (byte)6, 0);
         }

         if (this.power > 0) {
            String requirements = "";
            // Colour 4 marks a met requirement and 6 an unmet one; subtype 2 tests the clan level
            // instead, and a hero with no clan always gets 6. GameScreen2.hero must be non-null
            // whenever power > 0.
            int color = this.power <= GameScreen2.hero.level ? 4 : 6;
            if (this.subtype == 2) {
               requirements = Strings.useLabel + " ";
               if (GameScreen2.hero.clan != null) {
                  color = this.power <= GameScreen2.hero.clan.level ? 4 : 6;
               } else {
                  color = 6;
               }
            }

            this.addLine(requirements + Strings.powerLabel + "." + this.power, (byte)color, 0);
         }

         if (this.tick > 0 && Potion.needsTarget(this.group)) {
            this.addLine(Strings.durationLabel + " " + this.tick + " " + Strings.secondsLabel + ".", (byte)6, 0);
         }

         if (reqItems != null) {
            for(int i = 0; i < reqItems.length; ++i) {
               this.addAttributeLine(reqItems[i].id, reqItems[i].value);
            }
         }

         this.addEffectLines(reqEffects);
         this.addItemLines(consumes);
         if (!this.isBound) {
            this.addLine("(" + Strings.bracketedNote + ")", (byte)6, 1);
         }

         if (!this.note.equals("")) {
            this.addLine(Strings.noteLabel + ": " + this.note, (byte)6, 1);
         }

      }
   }

   /**
    * Uses the description field and shows the power line and charges even when reqItems is null;
    * only the attribute lines depend on reqItems.
    */
   public final void describeBrief(Effect[] reqItems, Modifier[] reqEffects, Effect[] consumes) {
      if (this.price > 0) {
         this.addTwoLines((byte)-11, String.valueOf(this.price), (byte)5, (byte)0, 0);
      }

      if (this.rank < 5 && this.rank > 0 && !Player.matchesClass(this.rank)) {
         this.addLine(Strings.rankNames[this.rank], (byte)6, 0);
      }

      String[] line = Font.wrapper.wrap(this.description, ScreenLayout.frameWidth - 2);

      for(int i = 0; i < line.length; ++i) {
         this.addLine(line[i], (byte)0, 0);
      }

      if (this.power > 0) {
         String useStr = "";
         int color = this.power <= GameScreen2.hero.level ? 4 : 6;
         if (this.subtype == 2) {
            useStr = Strings.useLabel + " ";
            if (GameScreen2.hero.clan != null) {
               color = this.power <= GameScreen2.hero.clan.level ? 4 : 6;
            } else {
               color = 6;
            }
         }

         this.addLine(useStr + Strings.powerLabel + "." + this.power, (byte)color, 0);
      }

      if (reqItems != null) {
         for(int i = 0; i < reqItems.length; ++i) {
            this.addAttributeLine(reqItems[i].id, reqItems[i].value);
         }
      }

      this.addEffectLines(reqEffects);
      this.addItemLines(consumes);
      if (!this.isBound) {
         this.addLine("(" + Strings.bracketedNote + ")", (byte)6, 1);
      }

      if (this.maxUse > 0) {
         this.addLine(Strings.chargesLabel + ":" + this.useCount + "/" + this.maxUse, (byte)5, 1);
      }

      if (!this.note.equals("")) {
         this.addLine(Strings.noteLabel + ": " + this.note, (byte)6, 1);
      }

   }

   /**
    * Passes valueB as the shown value and valueA as the duration; a null array adds nothing, but a
    * null element would throw.
    */
   private void addEffectLines(Modifier[] reqEffects) {
      if (reqEffects != null) {
         for(int i = 0; i < reqEffects.length; ++i) {
            Modifier current = reqEffects[i];
            this.addEffectLine(current.kind, current.valueB, current.valueA, ScreenLayout.frameWidth);
         }

      }
   }

   /**
    * Each consumed entry shows its value formatted by the table entry at position id, then that
    * entry's label, then the type name from typeIndex, which is "" when out of range.
    */
   private void addItemLines(Effect[] consumes) {
      if (consumes != null) {
         for(int i = 0; i < consumes.length; ++i) {
            Effect current = consumes[i];
            int width = ScreenLayout.frameWidth;
            short value = current.value;
            short index = current.id;
            byte typeIndex = current.typeIndex;
            String amountText = formatValue((int)value, itemTypes[index].valueType);
            String typeName = getTypeName(typeIndex);
            String text = amountText + " " + itemTypes[index].label + " " + typeName;
            String[] tips = Font.wrapper.wrap(text, width - 2);

            for(int j = 0; j < tips.length; ++j) {
               this.addLine(tips[j], itemTypes[index].lineType, 0);
            }

            this.setHeight();
         }
      }
   }

   /**
    * Collects bag items of type 3 that have charges (maxUse>0), filtered by this item's group: 14
    * takes all of them, 11 subtype 3, 12 subtypes 1 or 4, 13 subtypes 6 or 7, and any other group
    * none. Bag order is kept.
    */
   public final ItemList collectMatches() {
      ItemList itemList = new ItemList();

      for(int i = 0; i < Player.bagItems.size(); ++i) {
         GameItem item;
         if ((item = (GameItem)Player.bagItems.get(i)) != null && item.type == 3 && item.maxUse > 0) {
            if (this.group != 14) {
               if (this.group == 11) {
                  if (item.subtype != 3) {
                     continue;
                  }
               } else if (this.group == 12) {
                  if (item.subtype != 1 && item.subtype != 4) {
                     continue;
                  }

                  itemList.add(item);
                  continue;
               } else if (this.group != 13 || item.subtype != 6 && item.subtype != 7) {
                  continue;
               }
            }

            itemList.add(item);
         }
      }

      return itemList;
   }

   /**
    * Builds a new object of the subclass for the type and rebuilds its tooltip from scratch. For
    * types 4 and 6 an amount of 0 or less falls back to the source amount; type 3 ignores amount.
    * Any other type, or a null item, returns null.
    */
   public static GameItem copyWithLevel(GameItem item, short amount) {
      if (item == null) {
         return null;
      } else if (item.type == 4) {
         Potion result = new Potion((byte)4, item.itemId, item.code);
         result.configure(item.spriteId, item.name, item.enchant, item.tooltip, item.description, item.group, item.tick, item.minValue, item.hits, item.altSpriteId);
         if (amount <= 0) {
            amount = item.amount;
         }

         result.setCounters(amount, item.attack, item.defense, item.price, item.category, item.note);
         result.setRequirements(item.reqItems, item.reqEffects, item.consumes);
         result.describeFull(item.description, item.reqItems, item.reqEffects, item.consumes);
         result.isBound = item.isBound;
         return result;
      } else if (item.type == 3) {
         EquipItem res = new EquipItem((byte)3, item.itemId, item.code);
         res.configure(item.spriteId, item.name, item.description, item.power, item.enchant, item.rank, item.grade, item.bonus, item.subtype);
         res.setVitals(item.attack, item.defense, item.price, item.starCount, item.useCount, item.maxUse, item.category, item.note);
         res.setRequirements(item.reqItems, item.reqEffects, item.consumes);
         res.describeBrief(item.reqItems, item.reqEffects, item.consumes);
         res.isBound = item.isBound;
         return res;
      } else if (item.type == 6) {
         PotionItem result = new PotionItem((byte)6, item.itemId, item.code);
         if (amount <= 0) {
            amount = item.amount;
         }

         result.configure(item.spriteId, item.name, item.enchant, item.tooltip, item.description, item.group, amount, item.attack, item.defense);
         result.setDescription(item.description);
         result.isBound = item.isBound;
         return result;
      } else {
         return null;
      }
   }

   /**
    * Gives the three registries fresh empty caches, dropping any earlier contents.
    */
   public static void cinitclone() {
      registryA = new Cache();
      registryB = new Cache();
      registryC = new Cache();
      new Cache();
   }

   /**
    * After this, tooltip builders that read itemTypes or effectDefs throw until both loaders run
    * again, and the registries stay null until cinitclone runs.
    */
   public static void clears() {
      itemTypes = null;
      effectDefs = null;
      registryA = null;
      registryB = null;
      registryC = null;
   }

   static {
      Static.regClass(77);
      cinitclone();
   }
}
