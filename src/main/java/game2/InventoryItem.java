/*
 * Holds one inventory entry (equipment, potion, gem and others, chosen by the type code) together
 * with the shared definition tables and caches that the tooltip builders read from. The static
 * loaders fill itemDefs and effectDefs from a DataInputStream, and addItemMessage,
 * addEffectMessage and addItemLines look entries up in them, so the loaders must run before any
 * description is built. The description builders append MessageLine rows to textLines and
 * recompute panelHeight after each change. draw renders the icon, count, markers and the animated
 * border dots through drawOrbitals, which walks the square's edge with waveOffsetX and
 * waveOffsetY. The static list helpers search, filter, sort and remove entries in ObjectLists of
 * items, and copyAsType rebuilds an item as a Potion, EquipItem or PotionItem.
 */
package game2;

import java.io.DataInputStream;

public class InventoryItem {
    /**
     * Item attribute definitions indexed directly by the ids used in Bonus records, filled by
     * loadItemDefs and set to null by clearCaches.
     */
    public static Bonus[] itemDefs;
    /**
     * Effect definitions filled by loadEffectDefs. Unlike itemDefs they are searched by id, not
     * indexed by it.
     */
    private static Effect[] effectDefs;
    public static Cache itemCache;
    public static Cache effectCache;
    public static Cache iconCache;
    /**
     * Type code that picks the icon cache, the draw path and the subclass built by copyAsType: 3
     * builds an EquipItem, 4 a Potion and 6 a PotionItem.
     */
    public byte type;
    public short itemId;
    public short serial;
    /**
     * Stays -1 until a subclass sets it. getIcon passes it to ImageCache.loadImage when no source
     * bitmap is set.
     */
    public short templateId = -1;
    public int flags;
    public String name = "";
    public String description = "";
    public byte category;
    public int price;
    public short experience;
    public short maxExperience;
    public int ammoCount;
    public short charges;
    public short durability;
    public short requiredLevel;
    public byte equipSlot;
    public byte slotIndex;
    public short quantity;
    public int minDamage;
    public int maxDamage;
    public byte repeatCount;
    public short tint;
    public String effectText = "";
    public short bonus;
    public int hitPoints;
    public int manaCost;
    public boolean locked = false;
    /**
     * Badge icon id that getBadgeIcon uses. Any value of 0 or below, including this default, means
     * no badge.
     */
    public short secondaryTemplateId = -1;
    /**
     * Starts at 40 and is replaced by textLines.size() * GameCanvas.lineHeight on the first call
     * to updateHeight.
     */
    public int panelHeight = 40;
    /**
     * When set, getIcon wraps this bitmap and skips the cache lookup by type.
     */
    public Bitmap source;
    public Bonus[] attachedItems;
    public Effect[] attachedEffects;
    public Bonus[] bonusItems;
    public String label = "";
    public String extraNote = "";
    public byte iconVariant;
    public byte sourceType;
    public boolean showBadge;
    /**
     * Six socket slots, each starting at -1.
     */
    public short[] gemSockets = new short[]{-1, -1, -1, -1, -1, -1};
    /**
     * Tooltip rows as MessageLine objects. Every method that adds rows also updates panelHeight.
     */
    public ObjectList textLines = new ObjectList((byte) 0);
    public short maxStack;
    public boolean isUpdated;
    public boolean hidden;
    /** Set while the item sits in a skill-bar slot (Config.assignSlot, QuickSlot.unassign). */
    public boolean cacheFlag;
    public boolean unique = false;

    static {
        // Registers the class and creates the caches once, when the class is first loaded.
        Static.regClass(77);
        initCaches();
    }
    /**
     * Maps 0 to 5, 3 to 6 and 2 to 3. Every other input, 1 included, maps to 4.
     */
    public static byte encodeType(byte b) {
        if (b == 0) {
            return 5;
        } else if (b == 3) {
            return 6;
        } else {
            if (b == 2) {
                return 3;
            } else {
                return 4;
            }
        }
    }

    /**
     * Reverse mapping of encodeType: 5 gives 0, 6 gives 3, 3 gives 2 and every other value gives
     * 1. So decodeType(encodeType(b)) returns b for b in 0 to 3, for example 1 gives 4 and then 1
     * again.
     */
    public static byte decodeType(byte b) {
        if (b == 5) {
            return 0;
        } else if (b == 6) {
            return 3;
        } else {
            if (b == 3) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    public InventoryItem() {
    }

    public InventoryItem(byte type, short itemId, short serial) {
        this.type = type;
        this.itemId = itemId;
        this.serial = serial;
    }

    public final void setSource(Bitmap img) {
        this.source = img;
    }

    /**
     * Returns null for types other than 3, 4, 5, 6 and 8 when no source bitmap is set, and also
     * when loading throws, because the exception is printed and swallowed.
     */
    public CachedImage getIcon() {
        CachedImage img = null;
        try {
            if (this.source == null) {
                if (this.type == 5 || this.type == 4) {
                    img = ImageCache.loadImage((byte) 2, this.templateId, ImageCache.petCache);
                } else if (this.type == 3) {
                    img = ImageCache.loadImage((byte) 3, this.templateId, ImageCache.effectCache);
                } else if (this.type == 6) {
                    img = ImageCache.loadImage((byte) 9, this.templateId, ImageCache.gemCache);
                } else if (this.type == 8) {
                    img = ImageCache.loadImage((byte) 15, this.templateId, ImageCache.mountCache);
                }
            } else {
                img = new CachedImage(this.source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Only types 3, 4, 6 and 8 have a badge, and draw asks for it only when the type is 4.
     */
    private CachedImage getBadgeIcon() {
        CachedImage img = null;
        try {
            if (this.secondaryTemplateId <= 0) {
                return null;
            }
            if (this.type == 4 || this.type == 6 || this.type == 8) {
                img = ImageCache.loadImage((byte) 2, this.secondaryTemplateId, ImageCache.petCache);
            } else if (this.type == 3) {
                img = ImageCache.loadImage((byte) 3, this.secondaryTemplateId, ImageCache.effectCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * The star sprite is loaded lazily, so a call made before it exists draws nothing and only
     * starts the load. After that it draws repeatCount star frames, each one sprite width minus
     * one pixel apart so that they overlap by a pixel, and then the label just past the last star.
     */
    public final void drawStack(Canvas2 g, int x, int y, int pt) {
        if (Hud.starSprite != null && Hud.starSprite.image != null) {
            int spriteWidth = Hud.starSprite.width - 1;
            for (int iter = 0; iter < this.repeatCount; ++iter) {
                Hud.starSprite.drawFrame(this.slotIndex, x + iter * spriteWidth, y + 1, 0, g);
            }
            Font f = Hud.getFont(this.slotIndex, 1);
            f.drawString(g, this.label, x + 1 + this.repeatCount * spriteWidth, y, pt);
        } else {
            Hud.starSprite = Hud.loadSprite("/misc/", "star_icon", 8);
        }
    }

    /**
     * Draws in this order: the slot colour fill, the badge, the main icon, or a fallback gem when
     * there is none, the bound marker, the class mismatch mark, the name or count, and finally the
     * orbit dots.
     */
    public void draw(Canvas2 g, int x, int y, int size, boolean flag, boolean showName) {
        int centerX = x + size / 2;
        int centerY = y + size / 2;
        CachedImage icon = this.getIcon();
        // The background fill is drawn only for type 3 when flag is true and equipSlot is below 5.
        if (this.type == 3 && flag && this.equipSlot < 5) {
            g.setColor(Hud.getColor(this.slotIndex));
            g.fillRect(x + 1, y + 1, size - 2, size - 2);
        }
        // The badge is drawn before the main icon, so the icon is painted over it.
        if (this.type == 4) {
            CachedImage secondary = this.getBadgeIcon();
            if (secondary != null && secondary.bitmap != null) {
                g.drawImage(secondary.bitmap, centerX, centerY, 3);
            }
        }
        if (icon != null && icon.bitmap != null) {
            g.drawImage(icon.bitmap, centerX, centerY, 3);
        } else {
            Hud.drawGem(g, -1, centerX, centerY, 3);
        }
        if (!this.hidden) {
            // The marker image is loaded lazily, so on the first frame after a reset it is not
            // drawn.
            if (Hud.arrowImage != null && Hud.arrowImage.source != null) {
                g.drawImage(Hud.arrowImage, x + 1, y + 1, 0);
            } else {
                Hud.arrowImage = Hud.loadImage("/misc/", "item_bound");
            }
        }
        // Marks equipment that is tied to a class (equipSlot 1 to 4) that differs from the current
        // player's classId. The mark goes in the bottom-right corner.
        if (this.type == 3 && this.equipSlot > 0 && this.equipSlot < 5 && Effects.player != null && Effects.player.classId != this.equipSlot) {
            Hud.trophySprite.drawFrame(1, x + size - Hud.trophySprite.width - 1, y + size - Hud.trophySprite.height - 1, 0, g);
        }
        if (showName) {
            if (this.type == 5) {
                Font.defaultFont.drawString(g, this.name, x + size - 2, y + size - GameCanvas.lineHeight + 4, 1);
            } else if (this.type != 3) {
                // Normally a count of 1 is not shown. With showBadge set, counts of 0 and 1 are
                // also shown, and a count of 0 also draws a 16x16 cursor region over the centre.
                int minAmount = 2;
                if (this.showBadge) {
                    minAmount = 0;
                    if (this.quantity == 0) {
                        g.drawRegion(Hud.cursorImage, 0, 0, 16, 16, 0, centerX, centerY, 3);
                    }
                }
                if (this.quantity >= minAmount) {
                    Font.defaultFont.drawString(g, MathUtils.formatNumber(this.quantity), x + size - 2, y + size - GameCanvas.lineHeight + 4, 1);
                }
            }
        }
        // Dots orbit inside a one-pixel inset. An even tint gives one ring and an odd tint gives
        // two, for example tint 3 gives two rings coloured by palette Hud.getFrame(3).
        if (this.tint > 0) {
            byte frameIndex = Hud.getFrame(this.tint);
            drawOrbitals(x + 1, y + 1, size - 2, this.tint % 2 == 0 ? 1 : 2, frameIndex, g);
        }
    }

    // Horizontal offset of a point moving around the border of a square with the given side.
    private static int waveOffsetX(int phase, int side, int inset) {
        int pos;
        // Top edge: x grows from 0 to side-1.
        if ((pos = phase % (side << 2)) >= 0 && pos < side) {
            return pos % side;
        }
        if (side <= pos && pos < (side << 1)) {
            return side - inset;
        }
        // Bottom edge, traced right to left.
        if ((side << 1) <= pos && pos < (side * 3)) {
            return side - pos % side - inset;
        }
        return 0;
    }

    // Vertical offset of a point moving around the border of a square with the given side.
    private static int waveOffsetY(int phase, int side, int inset) {
        int pos;
        if ((pos = phase % (side << 2)) >= 0 && pos < side) {
            return 0;
        }
        if (side <= pos && pos < (side << 1)) {
            return pos % side;
        }
        if ((side << 1) <= pos && pos < (side * 3)) {
            return side - inset;
        }
        // Left edge, traced bottom to top.
        return side - pos % side - inset;
    }

    /**
     * For each ring, draws one dot per entry in Hud.sizes, each trailing the one before it by 4
     * frames, so the dots form a tail that moves one border pixel per frame. Ring 2 starts half a
     * lap (2*radius) behind ring 1, ring 3 a quarter lap behind and ring 4 three quarters behind,
     * so up to four tails are spread around the square.
     */
    public static void drawOrbitals(int cx, int cy, int orbitRadius, int ringCount, int colorIndex, Canvas2 g) {
        try {
            int i;
            for (i = 0; i < Hud.sizes.length; i++) {
                int dotSize = Hud.sizes[i];
                // Dots wider than one pixel are pulled in by size/2+1 on the right and bottom
                // edges, for example size 3 gives 3/2+1 = 2, so the whole dot stays inside the
                // square.
                int adjust = 1;
                if (Hud.sizes[i] > 1) {
                    adjust = Hud.sizes[i] / 2 + 1;
                }
                int dotX = cx + waveOffsetX(GameCanvas.frameCounter - (i << 2), orbitRadius, adjust);
                int dotY = cy + waveOffsetY(GameCanvas.frameCounter - (i << 2), orbitRadius, adjust);
                // Hud.palettes[colorIndex] must have at least as many entries as Hud.sizes,
                // because they share the index i.
                g.setColor(Hud.palettes[colorIndex][i]);
                g.fillRect(dotX, dotY, dotSize, dotSize);
            }
            if (ringCount > 1) {
                for (i = 0; i < Hud.sizes.length; i++) {
                    int dotSize = Hud.sizes[i];
                    int adjust = 1;
                    if (Hud.sizes[i] > 1) {
                        adjust = Hud.sizes[i] / 2 + 1;
                    }
                    int dotX = cx + waveOffsetX(GameCanvas.frameCounter - (orbitRadius << 1) - (i << 2), orbitRadius, adjust);
                    int dotY = cy + waveOffsetY(GameCanvas.frameCounter - (orbitRadius << 1) - (i << 2), orbitRadius, adjust);
                    g.setColor(Hud.palettes[colorIndex][i]);
                    g.fillRect(dotX, dotY, dotSize, dotSize);
                }
            }
            if (ringCount > 2) {
                for (i = 0; i < Hud.sizes.length; i++) {
                    int dotSize = Hud.sizes[i];
                    int adjust = 1;
                    if (Hud.sizes[i] > 1) {
                        adjust = Hud.sizes[i] / 2 + 1;
                    }
                    int dotX = cx + waveOffsetX(GameCanvas.frameCounter - orbitRadius - (i << 2), orbitRadius, adjust);
                    int dotY = cy + waveOffsetY(GameCanvas.frameCounter - orbitRadius - (i << 2), orbitRadius, adjust);
                    g.setColor(Hud.palettes[colorIndex][i]);
                    g.fillRect(dotX, dotY, dotSize, dotSize);
                }
            }
            // Returns here for one, two or three rings. Only a ringCount above 3 reaches the
            // fourth tail.
            if (ringCount <= 3) {
                return;
            }
            for (i = 0; i < Hud.sizes.length; i++) {
                int dotSize = Hud.sizes[i];
                int adjust = 1;
                if (Hud.sizes[i] > 1) {
                    adjust = Hud.sizes[i] / 2 + 1;
                }
                int dotX = cx + waveOffsetX(GameCanvas.frameCounter - (orbitRadius * 3) - (i << 2), orbitRadius, adjust);
                int dotY = cy + waveOffsetY(GameCanvas.frameCounter - (orbitRadius * 3) - (i << 2), orbitRadius, adjust);
                g.setColor(Hud.palettes[colorIndex][i]);
                g.fillRect(dotX, dotY, dotSize, dotSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog that names this item and its gem cost, with a button that carries commandId
     * on the info command.
     */
    public final void showItemInfo(int commandId) {
        Button btn = new Button(Hero.infoCommand.label, Hero.infoCommand.id, commandId);
        String s = Ids.use + " " + this.name + " (" + Ids.cost + " " + Ids.gemUnit + ")";
        GameCanvas.dialogScreen = GameCanvas.createHeroWithText(s, btn, true, Ids.info, 8);
    }

    /**
     * Opens a dialog with two options, one worded with the given upper limit, and a hint line
     * about numbers only. The button carries commandId on the level command.
     */
    public static void showLevelRequirement(int commandId, int limit) {
        Button btn = new Button(Hero.levelCommand.label, Hero.levelCommand.id, commandId);
        MenuOption[] menuItems = new MenuOption[2];
        menuItems[0] = new MenuOption(Ids.quantityLabel + " <=" + limit, 1);
        menuItems[1] = new MenuOption(Ids.use, 1);
        String s = "*" + Ids.numbersOnly + " (" + Ids.cost + " " + Ids.gemUnit + ")";
        GameCanvas.dialogScreen = GameCanvas.createHeroWithOptions(menuItems, Ids.info, btn, s);
    }

    /**
     * Hook methods with empty default bodies. The base class does nothing on a state change and
     * returns null for sub-item and attachment queries.
     */
    public void onStateChange(byte b) {
    }

    public ObjectList getSubItems(byte b) {
        return null;
    }

    public ObjectList getSubItem(int index) {
        return null;
    }

    public ObjectList getAttachments(byte b) {
        return null;
    }

    /**
     * Returns null for a null item and otherwise a new empty list. The item's contents are not
     * copied.
     */
    public static ObjectList createList(InventoryItem item) {
        ObjectList list = new ObjectList((byte) 0);
        if (item == null) {
            return null;
        }
        return list;
    }

    /**
     * Removes every entry that matches both type and serial. With mode 0 it first clears the
     * item's quantity, sets the quantity to 0 in each quick slot that holds an item of the same
     * type and itemId, refreshes the matching skill buttons and marks the item updated.
     */
    public static void removeMatching(byte type, short serial, ObjectList list, byte mode) {
        for (int i = 0; i < list.size(); ++i) {
            InventoryItem item = (InventoryItem) list.elementAt(i);
            if (item != null && item.type == type && item.serial == serial) {
                if (mode == 0) {
                    Config.clearQuantity(item);
                    InventoryItem parentItem = item;
                    if (item != null) {
                        for (int iter = 0; iter < Config.quickSlots.length; ++iter) {
                            // Quick slots are matched by itemId, not by serial, so every slot that
                            // holds the same kind of item is zeroed.
                            if (Config.quickSlots[iter].item != null && ((InventoryItem) Config.quickSlots[iter].item).type == parentItem.type && Config.quickSlots[iter].item.itemId == parentItem.itemId) {
                                Config.quickSlots[iter].item.quantity = 0;
                                BattleScreen2.skillButtons[iter].setSlot(Config.quickSlots[iter]);
                                parentItem.isUpdated = true;
                            }
                        }
                    }
                }
                list.removeElement(item);
                // Steps the index back after a removal, because the next element has shifted into
                // position i and would otherwise be skipped.
                --i;
            }
        }
    }

    /**
     * Needs type, itemId and serial to all match. A serial of -1 never matches, so the method then
     * returns null. Items in the list must not be null.
     */
    public static InventoryItem findItem(byte type, short itemId, short serial, ObjectList items) {
        for (int i = 0; i < items.size(); ++i) {
            InventoryItem item = (InventoryItem) items.elementAt(i);
            if (item.type == type && item.itemId == itemId && serial != -1 && item.serial == serial) {
                return item;
            }
        }
        return null;
    }

    /**
     * Ignores itemId and returns the first entry with the same type and serial.
     */
    public static InventoryItem findItemBySerial(byte type, short serial, ObjectList items) {
        for (int i = 0; i < items.size(); ++i) {
            InventoryItem item = (InventoryItem) items.elementAt(i);
            if (item.type == type && item.serial == serial) {
                return item;
            }
        }
        return null;
    }

    /**
     * Record layout after a short count: a byte, a UTF string that is skipped, the name as UTF,
     * then two bytes, all passed to the Bonus constructor. A null stream reports code 2 and leaves
     * itemDefs unchanged.
     */
    public static void loadItemDefs(DataInputStream dis, boolean verbose) {
        if (dis == null) {
            MessageSender.getInstance().sendCode((byte) 2);
            return;
        }
        try {
            int count;
            itemDefs = new Bonus[(count = dis.readShort())];

            for (int iter = 0; iter < count; ++iter) {
                byte b = dis.readByte();
                dis.readUTF();
                String s2 = dis.readUTF();
                byte b2 = dis.readByte();
                byte b3 = dis.readByte();
                itemDefs[iter] = new Bonus(b, s2, b2, b3);
            }

            // Set only after every record has been read. A read error returns silently, so the
            // flag stays unset and itemDefs can be left partly filled with null entries.
            MessageSender.getInstance().checklist[2] = true;
            if (!verbose) {
                return;
            }

            Logger.log(MessageSender.dataVersion3, "verdataNameAttribute");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Record layout after a short count: a short id, the name as UTF, then two bytes for the
     * Effect. A null stream reports code 10 instead, and the completion flag is checklist[10].
     */
    public static void loadEffectDefs(DataInputStream dis, boolean verbose) {
        if (dis == null) {
            MessageSender.getInstance().sendCode((byte) 10);
            return;
        }
        try {
            int count;
            effectDefs = new Effect[(count = dis.readShort())];

            for (int iter = 0; iter < count; ++iter) {
                short attr = dis.readShort();
                String attrName = dis.readUTF();
                byte b = dis.readByte();
                byte b2 = dis.readByte();
                effectDefs[iter] = new Effect(attr, attrName, b, b2);
            }

            MessageSender.getInstance().checklist[10] = true;
            if (!verbose) {
                return;
            }

            Logger.log(MessageSender.dataVersion10, "verdataEff");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Formats value by the definition's format code. 0 gives the plain integer. 1 treats it as
     * tenths, so 125 gives "12,5%" and 120 gives "12%". 2 treats it as hundredths with a zero pad,
     * so 1205 gives "12,05%" and 1250 gives "12,50%". 10 is like 1 but ends with its own suffix.
     * Any other code gives "".
     */
    public static String formatValue(int value, byte format) {
        String s = "";
        if (format == 0) {
            s = s + value;
        } else if (format == 1) {
            s = s + value / 10 + (MathUtils.abs(value) % 10 > 0 ? "," + MathUtils.abs(value) % 10 : "") + "%";
        } else if (format == 2) {
            s = s + value / 100 + (MathUtils.abs(value) % 100 > 0 ? "," + (MathUtils.abs(value) % 100 < 10 ? "0" : "") + MathUtils.abs(value) % 100 : "") + "%";
        } else if (format == 10) {
            s = s + value / 10 + (MathUtils.abs(value) % 10 > 0 ? "," + MathUtils.abs(value) % 10 : "") + "Tuan_s";
        }
        return s;
    }

    /**
     * An index outside Ids.targetSuffixes gives "" instead of throwing.
     */
    private static String lookupLabel(byte index) {
        String s = "";

        try {
            s = Ids.targetSuffixes[index];
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * itemDefs is indexed by itemId directly, so the id must be below the count that loadItemDefs
     * read. The row is added with style 3 and the definition's colour.
     */
    public final void addItemMessage(short itemId, int quantity) {
        String s = itemDefs[itemId].name + " ";
        this.textLines.addElement(new MessageLine(itemId, quantity, s, itemDefs[itemId].color, 3));
        this.updateHeight();
    }

    /**
     * Looks up the effect definition by id with a linear scan, and an unknown id adds nothing. The
     * text is the value in the effect's format followed by its name and, when bonus is above 0, a
     * duration in format 10. It is wrapped to spacing-2 pixels and each wrapped line is added in
     * the effect's colour.
     */
    public final void addEffectMessage(short effect, short target, short bonus, int spacing) {
        int found;
        found = -1;

        for (int iter = 0; iter < effectDefs.length; ++iter) {
            if (effectDefs[iter].id == effect) {
                found = iter;
                break;
            }
        }

        int index;
        if ((index = found) != -1) {
            String s = formatValue(target, effectDefs[index].format);
            String s2 = formatValue(bonus, (byte) 10);
            String text = s + " " + effectDefs[index].name + (bonus > 0 ? " " + Ids.inTime + " " + s2 : "");
            String[] lines = Font.defaultFont.wrap(text, spacing - 2);

            for (int iter = 0; iter < lines.length; ++iter) {
                this.addLine(lines[iter], effectDefs[index].color, 0);
            }

            this.updateHeight();
        }
    }

    /**
     * Adds one style-3 row that carries a numeric value, a title and text, with colour 0 and no
     * sprite.
     */
    public final void addLabeledLine(int value, String title, String text) {
        MessageLine msg = new MessageLine(value, title, text, (byte) 0, 3, null, 0);
        this.textLines.addElement(msg);
        this.updateHeight();
    }

    /**
     * Plain rows use -1 as the first constructor argument and 0 as the second, then the text,
     * colour and style.
     */
    public final void addLine(String s, byte color, int style) {
        MessageLine msg = new MessageLine(-1, 0, s, color, style);
        this.textLines.addElement(msg);
        this.updateHeight();
    }

    /**
     * Inserts a header at index 0 drawn with the scroll sprite, and, when extraValue is above 0, a
     * second row at index 1. The header therefore stays above any rows added earlier.
     */
    public final void addTitledLines(byte kind, String s, byte color, byte align, int extraValue) {
        Animation sprite = Hud.scrollSprite;
        MessageLine msg = new MessageLine(kind, s, color, 1, sprite, align);
        this.textLines.insertElementAt(msg, 0);
        if (extraValue > 0) {
            MessageLine msg2 = new MessageLine(extraValue, Ids.reducedTo, "", color, 3, sprite, align);
            this.textLines.insertElementAt(msg2, 1);
        }

        this.updateHeight();
    }

    /**
     * Removes every row whose lineType is -10. Stepping the index back keeps the row that moves
     * into the freed slot from being skipped.
     */
    public final void clearPendingMessages() {
        for (int iter = 0; iter < this.textLines.size(); ++iter) {
            MessageLine msg = (MessageLine) this.textLines.elementAt(iter);
            if (msg != null && msg.lineType == -10) {
                this.textLines.removeElement(msg);
                --iter;
            }
        }
    }

    /**
     * With 5 rows and a lineHeight of 12, for example, the panel becomes 60 pixels tall.
     */
    private void updateHeight() {
        this.panelHeight = this.textLines.size() * GameCanvas.lineHeight;
    }

    /**
     * Selection sort in place by ascending itemId. It scans from the end, and because the
     * comparison is strict the candidate picked among equal ids is the one nearest the end, so
     * equal items may change order. A null entry is never compared, so it is never moved by a
     * comparison.
     */
    public static ObjectList sortByItemId(ObjectList list) {
        int size = list.size();

        for (int iter = 0; iter < size - 1; ++iter) {
            int minIdx = iter;

            for (int cmp = size - 1; cmp > iter; --cmp) {
                InventoryItem first = (InventoryItem) list.elementAt(minIdx);
                InventoryItem second = (InventoryItem) list.elementAt(cmp);
                if (first != null && second != null && second.itemId < first.itemId) {
                    minIdx = cmp;
                }
            }

            if (minIdx != iter) {
                MathUtils.swapAt(list, iter, minIdx);
            }
        }

        return list;
    }

    /**
     * Builds a short tooltip: an info heading in colour 6, the wrapped text, then the quantity.
     */
    public final void addWrappedText(String text) {
        String[] lines = Font.defaultFont.wrap(text, ListMenu.contentWidth - 2);
        this.addLine(Ids.info, (byte) 6, 1);

        for (int iter = 0; iter < lines.length; ++iter) {
            this.addLine(lines[iter], (byte) 0, 0);
        }

        this.addLine(Ids.quantityLabel + ": " + this.quantity, (byte) 0, 0);
    }

    /**
     * Stores the arrays as given. The description methods take them as separate arguments rather
     * than reading these fields.
     */
    public final void setAttachments(Bonus[] items, Effect[] effects, Bonus[] metadata) {
        this.attachedItems = items;
        this.attachedEffects = effects;
        this.bonusItems = metadata;
    }

    /**
     * Builds the tooltip for a stackable item. The price header is added only for a positive
     * price, and the quantity row is left out only for a unique item with a quantity of 1. The
     * level, duration, bonus, effect, lock and note rows are added only when items is not null.
     */
    public final void addDescription(String s, Bonus[] items, Effect[] effects, Bonus[] effects2) {
        if (this.price > 0) {
            this.addTitledLines((byte) -11, String.valueOf(this.price), (byte) 5, (byte) 0, 0);
        }

        if (this.equipSlot < 5 && this.equipSlot > 0 && !Config.matchesClass(this.equipSlot)) {
            this.addLine(Ids.classFilters[this.equipSlot], (byte) 6, 0);
        }

        String[] lines = Font.defaultFont.wrap(s, ListMenu.contentWidth - 2);

        int iter;
        for (iter = 0; iter < lines.length; ++iter) {
            this.addLine(lines[iter], (byte) 0, 0);
        }

        if (!this.unique || this.quantity > 1) {
            this.addLine(Ids.quantityLabel + ": " + this.quantity, (byte) 0, 0);
        }

        if (items != null) {
            // Equal to the check at the top of the method, so an item tied to another class gets
            // the class row a second time when items is given.
            if (this.equipSlot < 5 && this.equipSlot > 0 && !Config.matchesClass(this.equipSlot)) {
                this.addLine(Ids.classFilters[this.equipSlot], (byte) 6, 0);
            }

            if (this.requiredLevel > 0) {
                String label = "";
                byte color = 6;
                // Colour 4 means the requirement is met and colour 6 means it is not. The player's
                // level decides, except for source type 2.
                if (this.requiredLevel <= Effects.player.level) {
                    color = 4;
                }

                // Source type 2 checks against the clan's level. With no clan the requirement is
                // always shown as unmet.
                if (this.sourceType == 2) {
                    label = Ids.npcShort + " ";
                    if (Effects.player.entry != null) {
                        if (this.requiredLevel <= Effects.player.entry.level) {
                            color = 4;
                        } else {
                            color = 6;
                        }
                    } else {
                        color = 6;
                    }
                }

                this.addLine(label + Ids.levelShort + "." + this.requiredLevel, color, 0);
            }

            // A day count is shown only for a positive ammoCount on a category that
            // Potion.isEquipKind accepts.
            if (this.ammoCount > 0 && Potion.isEquipKind(this.category)) {
                this.addLine(Ids.inTime + " " + this.ammoCount + " " + Ids.day + ".", (byte) 6, 0);
            }

            int iter2;
            if (items != null) {
                for (iter2 = 0; iter2 < items.length; ++iter2) {
                    this.addItemMessage(items[iter2].id, items[iter2].value);
                }
            }

            this.addEffectLines(effects);
            this.addItemLines(effects2);
            if (!this.hidden) {
                this.addLine("(" + Ids.lock + ")", (byte) 6, 1);
            }

            if (!this.extraNote.equals("")) {
                this.addLine(Ids.info + ": " + this.extraNote, (byte) 6, 1);
            }

        }
    }

    /**
     * Builds the equipment tooltip from the description field. Unlike addDescription it has no
     * quantity row, adds its bonus, effect and lock rows whatever the arrays hold, and adds an
     * experience progress row when maxExperience is positive.
     */
    public final void addDefaultDescription(Bonus[] items, Effect[] effects, Bonus[] metadata) {
        if (this.price > 0) {
            this.addTitledLines((byte) -11, String.valueOf(this.price), (byte) 5, (byte) 0, 0);
        }

        if (this.equipSlot < 5 && this.equipSlot > 0 && !Config.matchesClass(this.equipSlot)) {
            this.addLine(Ids.classFilters[this.equipSlot], (byte) 6, 0);
        }

        String[] lines = Font.defaultFont.wrap(this.description, ListMenu.contentWidth - 2);

        int iter;
        for (iter = 0; iter < lines.length; ++iter) {
            this.addLine(lines[iter], (byte) 0, 0);
        }

        if (this.requiredLevel > 0) {
            String label = "";
            byte color = 6;
            if (this.requiredLevel <= Effects.player.level) {
                color = 4;
            }

            // Source type 2 is checked against the clan entry's level, and with no entry the
            // requirement shows as unmet in colour 6.
            if (this.sourceType == 2) {
                label = Ids.npcShort + " ";
                if (Effects.player.entry != null) {
                    if (this.requiredLevel <= Effects.player.entry.level) {
                        color = 4;
                    } else {
                        color = 6;
                    }
                } else {
                    color = 6;
                }
            }

            this.addLine(label + Ids.levelShort + "." + this.requiredLevel, color, 0);
        }

        int iter2;
        if (items != null) {
            for (iter2 = 0; iter2 < items.length; ++iter2) {
                this.addItemMessage(items[iter2].id, items[iter2].value);
            }
        }

        this.addEffectLines(effects);
        this.addItemLines(metadata);
        if (!this.hidden) {
            this.addLine("(" + Ids.lock + ")", (byte) 6, 1);
        }

        // Shown as experience/maxExperience, for example "12/50", in colour 5.
        if (this.maxExperience > 0) {
            this.addLine(Ids.gemPoints + ":" + this.experience + "/" + this.maxExperience, (byte) 5, 1);
        }

        if (!this.extraNote.equals("")) {
            this.addLine(Ids.info + ": " + this.extraNote, (byte) 6, 1);
        }

    }

    /**
     * Each effect is wrapped to the full list content width. Its value is shown through the
     * definition's format and its duration as the in-time suffix.
     */
    private void addEffectLines(Effect[] effects) {
        if (effects != null) {
            for (int iter = 0; iter < effects.length; ++iter) {
                Effect effectRecord = effects[iter];
                this.addEffectMessage(effectRecord.id, effectRecord.value, effectRecord.duration, ListMenu.contentWidth);
            }

        }
    }

    /**
     * Each record becomes "formatted value, definition name, target suffix" wrapped to the content
     * width and coloured by the item definition. A labelIndex outside Ids.targetSuffixes gives an
     * empty suffix.
     */
    private void addItemLines(Bonus[] metadata) {
        if (metadata != null) {
            for (int iter = 0; iter < metadata.length; ++iter) {
                Bonus metaRecord = metadata[iter];
                int spacing = ListMenu.contentWidth;
                short amounts = metaRecord.value;
                short id = metaRecord.id;
                byte attr = metaRecord.labelIndex;
                String s = formatValue(amounts, itemDefs[id].format);
                String s2 = lookupLabel(attr);
                String text = s + " " + itemDefs[id].name + " " + s2;
                String[] lines = Font.defaultFont.wrap(text, spacing - 2);

                for (int iter2 = 0; iter2 < lines.length; ++iter2) {
                    this.addLine(lines[iter2], itemDefs[id].color, 0);
                }

                this.updateHeight();
            }

        }
    }

    // Equipment items in the inventory with experience that match this item's category.
    public final ObjectList collectMatchingItems() {
        // Category 14 takes every match, 11 only source type 3, 12 source types 1 and 4, and 13
        // source types 6 and 7. Any other category returns an empty list.
        ObjectList items = new ObjectList();

        for (int iter = 0; iter < Config.itemList.size(); ++iter) {
            InventoryItem item = (InventoryItem) Config.itemList.elementAt(iter);
            if (item == null || item.type != 3 || item.maxExperience <= 0) {
                continue;
            }

            if (this.category == 14) {
                items.addElement(item);
            } else if (this.category == 11) {
                if (item.sourceType == 3) {
                    items.addElement(item);
                }
            } else if (this.category == 12) {
                if (item.sourceType == 1 || item.sourceType == 4) {
                    items.addElement(item);
                }
            } else if (this.category == 13) {
                if (item.sourceType == 6 || item.sourceType == 7) {
                    items.addElement(item);
                }
            }
        }

        return items;
    }

    /**
     * A quantity of 0 or less means the source's own quantity is kept. The EquipItem branch
     * ignores quantity completely. Each copy rebuilds its tooltip from the source's attachments
     * and keeps the hidden flag. Types other than 3, 4 and 6 give null.
     */
    public static InventoryItem copyAsType(InventoryItem src, short quantity) {
        if (src == null) {
            return null;
        } else {
            Potion item;
            if (src.type == 4) {
                item = new Potion((byte) 4, src.itemId, src.serial);
                item.create(src.templateId, src.name, src.tint, src.effectText, src.description, src.category, src.ammoCount, src.maxStack, src.flags, src.secondaryTemplateId);
                if (quantity <= 0) {
                    quantity = src.quantity;
                }

                item.setTimings(quantity, src.minDamage, src.maxDamage, src.price, src.iconVariant, src.extraNote);
                item.setAttachments(src.attachedItems, src.attachedEffects, src.bonusItems);
                item.addDescription(src.description, src.attachedItems, src.attachedEffects, src.bonusItems);
                item.hidden = src.hidden;
                return item;
            } else if (src.type == 3) {
                EquipItem equip = new EquipItem((byte) 3, src.itemId, src.serial);
                equip.setTemplate(src.templateId, src.name, src.description, src.requiredLevel, src.tint, src.equipSlot, src.slotIndex, src.charges, src.sourceType);
                equip.setStats(src.minDamage, src.maxDamage, src.price, src.repeatCount, src.experience, src.maxExperience, src.iconVariant, src.extraNote);
                equip.setAttachments(src.attachedItems, src.attachedEffects, src.bonusItems);
                equip.addDefaultDescription(src.attachedItems, src.attachedEffects, src.bonusItems);
                equip.hidden = src.hidden;
                return equip;
            } else if (src.type == 6) {
                PotionItem gem = new PotionItem((byte) 6, src.itemId, src.serial);
                if (quantity <= 0) {
                    quantity = src.quantity;
                }

                gem.initGem(src.templateId, src.name, src.tint, src.effectText, src.description, src.category, quantity, src.minDamage, src.maxDamage);
                gem.addWrappedText(src.description);
                gem.hidden = src.hidden;
                return gem;
            } else {
                return null;
            }
        }
    }

    /**
     * Replaces the three caches with new empty ones. The definition tables are left untouched.
     */
    public static void initCaches() {
        itemCache = new Cache();
        effectCache = new Cache();
        iconCache = new Cache();
        new Cache();
    }

    /**
     * After this call the definition tables must be reloaded, and initCaches called, before any
     * description or icon code runs again, because those lookups index the fields directly.
     */
    public static void clearCaches() {
        itemDefs = null;
        effectDefs = null;
        itemCache = null;
        effectCache = null;
        iconCache = null;
    }
}
