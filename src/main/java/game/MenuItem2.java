/*
 * Builds and draws the rows of scrolling message lists, where each message becomes a block: a
 * header, one row per wrapped text line, a right-aligned time row and a 2-pixel spacer. The add
 * methods wrap the text to a given width and append the block either to a caller's list or to
 * GameScreen2.hud.messages or the hero's clan.messages. addMenuLines and the methods that write to
 * the shared lists drop the oldest row once a list passes maxItems. drawAll chains each row's posY
 * from the row before, and the measuring and selection helpers rely on the header's childCount
 * spanning its block.
 */
package game;

/**
 * Rows are created only through the static add methods. After construction only str, posY,
 * groupId, popup, subItems and stringKey are changed.
 */
public final class MenuItem2 {
    private String str;
    /**
     * Pixel height used for layout. The constructor keeps a positive passed height, otherwise
     * takes the font's line height, then adds 2 when a background is set.
     */
    private int height;
    /**
     * Top of the row as last laid out by drawAll. Every row gets it, visible or not, because the
     * next row's top is computed from it.
     */
    public int posY;
    /**
     * Tag matched by removeByTag. The addXxxLinesTo methods set it from their first short
     * argument; every other add method uses 0.
     */
    public short groupId;
    /**
     * Set only on header rows, by addPopupLines for non-hero senders or by addPopupLinesTo. It is
     * drawn only in the typeButton branch of drawAll.
     */
    public ChatMessage popup;
    public static byte typeText;
    public static byte typeButton; // primary button
    private static byte typeList; // text list item
    public static byte typeIcon; // item icon and label
    private static byte typeLabel; // label

    // Time value shown by this row; the text is rebuilt from it on every draw
    private long stringKey;

    /**
     * Compared against the type codes in drawAll and getDefaultItems. addMainLines stores 0, and
     * the addXxxLinesTo methods store their byte argument here.
     */
    private byte kind;
    private Font font;
    /**
     * -1 means no background: nothing is filled and no extra height is added. Wrapped text rows
     * all use -12698050.
     */
    private int bgColor; // background color
    /**
     * True when the row's entity id equals the hero's id. Only the default draw branch reads it,
     * to shift the background fill.
     */
    private boolean mirrored;
    /**
     * Left gutter in pixels. Together with 10 more, it is also taken off the wrap width.
     */
    private static int padding;

    /**
     * 1 moves the text anchor to x + width and 2 to x + width / 2. Other values keep the branch's
     * default anchor, and the value is also passed to the font's draw.
     */
    private int align;
    /**
     * On a header this is 3 plus the wrapped line count, covering header, lines, time row and
     * spacer. It is 0 or -1 on the other rows, and only rows with a positive value are found by
     * findSelectable.
     */
    private int childCount;
    /**
     * GameItems drawn down the row in the typeIcon branch. Only addSubLinesTo sets it, and only on
     * a header.
     */
    private ItemList subItems;
    /**
     * Cap for the trimming add methods: after an add that makes the size exceed it, the row at
     * index 0 is removed.
     */
    private static int maxItems;

    /**
     * Assigns every static setting. It runs from the static initializer and has to run again after
     * clears.
     */
    public static void cinitclone() {
        typeText = 0x1;
        typeButton = 0x2;
        typeList = 0x3;
        typeLabel = 0x4;
        typeIcon = 0x5;

        padding = 30;
        maxItems = 80;
    }

    static {
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Arguments in order: tag, child count, kind, entity id, text, colour code and style (both
     * handed to HudPanel.installFont), alignment, height and background.
     */
    private MenuItem2(short groupId, int childCount, byte kind, int entityId, String str, int colorRgb, int style, int align, int height, int bgColor) {
        // -1 marks a row without a time value, so drawAll leaves its str alone.
        this.stringKey = -1;
        this.mirrored = false;
        this.groupId = groupId;
        this.childCount = childCount;
        this.kind = kind;
        if (entityId == GameScreen2.hero.id) {
            this.mirrored = true;
        }
        this.str = str;
        this.font = HudPanel.installFont(colorRgb, style);
        // The hero header passes 7 and the spacer passes 2. Every other row passes 0 and takes
        // font.lineHeight().
        if (height > 0) {
            this.height = height;
        } else {
            this.height = this.font.lineHeight();
        }
        this.align = align;
        this.bgColor = bgColor;
        // Text rows pass a background, so each is 2 pixels taller than its font line.
        if (this.bgColor != -1) {
            this.height += 2;
        }
        this.popup = null;
        this.subItems = null;
    }

    /**
     * Appends one block to title, creating the list when it is null, and returns it so a caller
     * may start from null. The wrap width is id minus 40: with id 200 the label wraps to 160
     * pixels.
     */
    public static ItemList addMenuLines(int entityId, String content, String label, byte color, long loc, int id, ItemList title) {
        if (title == null) {
            title = new ItemList();
        }
        byte kind = typeLabel;
        int colorRgb = HudPanel.mapDirection(color);
        String[] lines = Font.wrapper.wrap(label, id - padding - 10);
        // For example, 2 wrapped lines give 5, so the header's block reaches exactly to the
        // spacer.
        int lineCount = 3 + lines.length;
        boolean fromHero = false;
        if (entityId == GameScreen2.hero.id) {
            fromHero = true;
        }

        MenuItem2 item;
        // A non-hero header shows content; the hero's header is an empty 7-pixel gap instead.
        if (!fromHero) {
            item = new MenuItem2((short) 0, lineCount, kind, entityId, content, colorRgb, 2, 0, 0, -1);
            title.add(item);
            // Every add is followed by this trim, so a call never leaves more than maxItems rows.
            // Rows go one at a time from the front, so the oldest block can lose its header while
            // its later rows remain.
            if (title.size() > maxItems) {
                title.removeAt(0);
            }
        } else {
            item = new MenuItem2((short) 0, lineCount, kind, entityId, "", colorRgb, 2, 0, 7, -1);
            title.add(item);
            if (title.size() > maxItems) {
                title.removeAt(0);
            }
        }

        for (int line = 0; line < lines.length; ++line) {
            // Colour code 0 and style 0 on the shared text background.
            item = new MenuItem2((short) 0, 0, kind, entityId, lines[line], 0, 0, 0, 0, -12698050);
            title.add(item);
            if (title.size() > maxItems) {
                title.removeAt(0);
            }
        }

        String time = MathUtil.formatDuration(loc);
        // childCount -1 keeps the time row out of findSelectable. Colour code 4 with alignment 1
        // anchors it at the right edge, and stringKey lets drawAll rebuild the text from loc.
        item = new MenuItem2((short) 0, -1, kind, entityId, time, 4, 0, 1, 0, -1);
        item.stringKey = loc;
        title.add(item);
        if (title.size() > maxItems) {
            title.removeAt(0);
        }

        // Spacer, 2 pixels high, that closes the block.
        item = new MenuItem2((short) 0, 0, kind, entityId, "", colorRgb, 2, 0, 2, -1);
        title.add(item);
        if (title.size() > maxItems) {
            title.removeAt(0);
        }

        return title;
    }

    /**
     * Builds the same block shape as addMenuLines, but with typeList rows appended to
     * GameScreen2.hud.messages with trimming.
     */
    public static void addPopupLines(ChatMessage popupTarget, int entityId, String content, String label, byte color, long loc, int id) {
        byte kind = typeList;
        int colorRgb = HudPanel.mapDirection(color);
        // A colour of -1 bypasses HudPanel.mapDirection and uses code 1.
        if (color == -1) {
            colorRgb = 1;
        }

        String[] lines = Font.wrapper.wrap(label, id - padding - 10);
        int lineCount = 3 + lines.length;
        boolean fromHero = false;
        if (entityId == GameScreen2.hero.id) {
            fromHero = true;
        }

        if (!fromHero) {
            MenuItem2 header = new MenuItem2((short) 0, lineCount, kind, entityId, content, colorRgb, 2, 0, 0, -1);
            GameScreen2.hud.messages.add(header);
            if (GameScreen2.hud.messages.size() > maxItems) {
                GameScreen2.hud.messages.removeAt(0);
            }

            // Attached after the trim, to the header just added; hero headers get no popup here.
            header.popup = popupTarget;
        } else {
            MenuItem2 header = new MenuItem2((short) 0, lineCount, kind, entityId, "", colorRgb, 2, 0, 7, -1);
            GameScreen2.hud.messages.add(header);
            if (GameScreen2.hud.messages.size() > maxItems) {
                GameScreen2.hud.messages.removeAt(0);
            }
        }

        int line = 0;

        // Adds wrapped lines while line is in range, then adds the time row and spacer once and
        // returns.
        while (true) {
            if (line < lines.length) {
                MenuItem2 lineItem = new MenuItem2((short) 0, 0, kind, entityId, lines[line], 0, 0, 0, 0, -12698050);
                GameScreen2.hud.messages.add(lineItem);
                if (GameScreen2.hud.messages.size() > maxItems) {
                    GameScreen2.hud.messages.removeAt(0);
                }

                ++line;
                continue;
            }

            String time = MathUtil.formatDuration(loc);
            MenuItem2 timeItem = new MenuItem2((short) 0, -1, kind, entityId, time, 4, 0, 1, 0, -1);
            timeItem.stringKey = loc;
            GameScreen2.hud.messages.add(timeItem);
            if (GameScreen2.hud.messages.size() > maxItems) {
                GameScreen2.hud.messages.removeAt(0);
            }

            MenuItem2 footer = new MenuItem2((short) 0, 0, kind, entityId, "", colorRgb, 2, 0, 2, -1);
            GameScreen2.hud.messages.add(footer);
            if (GameScreen2.hud.messages.size() > maxItems) {
                GameScreen2.hud.messages.removeAt(0);
            }

            return;
        }
    }

    /**
     * Builds the same block shape with kind 0, appended to the hero's clan.messages with trimming.
     * Kind 0 matches none of the type codes while cinitclone's values are set, so these rows take
     * drawAll's default branch.
     */
    public static void addMainLines(int entityId, String content, String label, byte mapDir, long loc, int id) {
        int colorRgb = HudPanel.mapDirection(mapDir);
        String[] lines = Font.wrapper.wrap(label, id - padding - 10);
        int lineCount = 3 + lines.length;
        boolean fromHero = false;
        if (entityId == GameScreen2.hero.id) {
            fromHero = true;
        }

        MenuItem2 item;
        if (!fromHero) {
            item = new MenuItem2((short) 0, lineCount, (byte) 0, entityId, content, colorRgb, 2, 0, 0, -1);
            GameScreen2.hero.clan.messages.add(item);
            if (GameScreen2.hero.clan.messages.size() > maxItems) {
                GameScreen2.hero.clan.messages.removeAt(0);
            }
        } else {
            item = new MenuItem2((short) 0, lineCount, (byte) 0, entityId, "", colorRgb, 2, 0, 7, -1);
            GameScreen2.hero.clan.messages.add(item);
            if (GameScreen2.hero.clan.messages.size() > maxItems) {
                GameScreen2.hero.clan.messages.removeAt(0);
            }
        }

        for (int line = 0; line < lines.length; ++line) {
            item = new MenuItem2((short) 0, 0, (byte) 0, entityId, lines[line], 0, 0, 0, 0, -12698050);
            GameScreen2.hero.clan.messages.add(item);
            if (GameScreen2.hero.clan.messages.size() > maxItems) {
                GameScreen2.hero.clan.messages.removeAt(0);
            }
        }

        String time = MathUtil.formatDuration(loc);
        item = new MenuItem2((short) 0, -1, (byte) 0, entityId, time, 4, 0, 1, 0, -1);
        item.stringKey = loc;
        GameScreen2.hero.clan.messages.add(item);
        if (GameScreen2.hero.clan.messages.size() > maxItems) {
            GameScreen2.hero.clan.messages.removeAt(0);
        }

        item = new MenuItem2((short) 0, 0, (byte) 0, entityId, "", colorRgb, 2, 0, 2, -1);
        GameScreen2.hero.clan.messages.add(item);
        if (GameScreen2.hero.clan.messages.size() > maxItems) {
            GameScreen2.hero.clan.messages.removeAt(0);
        }

    }

    /**
     * Appends a block without trimming. The short argument becomes each row's groupId, so
     * removeByTag(items, type) removes the block again, and the byte argument becomes each row's
     * kind. Here the time row gets childCount 0 instead of -1.
     */
    public static void addLinesTo(short type, ItemList items, byte groupId, int id, String header, String text, long loc, int width, int colorRgb, int reserved) {

        String[] textChopped = Font.wrapper.wrap(text, width - padding - 10);
        int slotItems = 3 + textChopped.length;
        boolean fromHero = false;
        if (id == GameScreen2.hero.id) {
            fromHero = true;
        }

        if (!fromHero) {
            MenuItem2 headerItem = new MenuItem2(type, slotItems, groupId, id, header, colorRgb, 2, 0, 0, -1);
            items.add(headerItem);
        } else {
            MenuItem2 headerItem = new MenuItem2(type, slotItems, groupId, id, "", colorRgb, 2, 0, 7, -1);
            items.add(headerItem);
        }

        for (int i = 0; i < textChopped.length; ++i) {
            MenuItem2 lineItem = new MenuItem2(type, 0, groupId, id, textChopped[i], 0, 0, 0, 0, -12698050);
            items.add(lineItem);
        }

        String timeLabel = MathUtil.formatDuration(loc);
        MenuItem2 timeItem = new MenuItem2(type, 0, groupId, id, timeLabel, 4, 0, 1, 0, -1);
        timeItem.stringKey = loc;
        items.add(timeItem);

        MenuItem2 footer = new MenuItem2(type, 0, groupId, id, "", colorRgb, 2, 0, 2, -1);
        items.add(footer);
    }

    /**
     * Works as addLinesTo, but the header carries popupTarget for hero and non-hero senders alike,
     * unlike addPopupLines.
     */
    public static void addPopupLinesTo(short slot, ItemList items, byte typeId, ChatMessage popupTarget, int id, String header, String text, long loc, int width, int colorRgb, int reserved) {
        String[] textChopped = Font.wrapper.wrap(text, width - padding - 10);
        int slotItems = 3 + textChopped.length;
        boolean fromHero = false;
        if (id == GameScreen2.hero.id) {
            fromHero = true;
        }

        MenuItem2 headerItem;
        if (!fromHero) {
            headerItem = new MenuItem2(slot, slotItems, typeId, id, header, colorRgb, 2, 0, 0, -1);
            headerItem.popup = popupTarget;
            items.add(headerItem);
        } else {
            headerItem = new MenuItem2(slot, slotItems, typeId, id, "", colorRgb, 2, 0, 7, -1);
            headerItem.popup = popupTarget;
            items.add(headerItem);
        }

        for (int i = 0; i < textChopped.length; ++i) {
            MenuItem2 lineItem = new MenuItem2(slot, 0, typeId, id, textChopped[i], 0, 0, 0, 0, -12698050);
            items.add(lineItem);
        }

        String timeLabel = MathUtil.formatDuration(loc);
        MenuItem2 timeItem = new MenuItem2(slot, 0, typeId, id, timeLabel, 4, 0, 1, 0, -1);
        timeItem.stringKey = loc;
        items.add(timeItem);

        MenuItem2 footer = new MenuItem2(slot, 0, typeId, id, "", colorRgb, 2, 0, 2, -1);
        items.add(footer);
    }

    /**
     * Works as addLinesTo, but the header carries subItems, which drawAll paints only when the
     * row's kind equals typeIcon.
     */
    public static void addSubLinesTo(short slot, ItemList items, byte typeId, ItemList subItems, int id, String header, String text, long loc, int width, int colorRgb, int reserved) {
        String[] textChopped = Font.wrapper.wrap(text, width - padding - 10);
        int slotItems = 3 + textChopped.length;
        boolean fromHero = false;
        if (id == GameScreen2.hero.id) {
            fromHero = true;
        }

        MenuItem2 headerItem;
        if (!fromHero) {
            headerItem = new MenuItem2(slot, slotItems, typeId, id, header, colorRgb, 2, 0, 0, -1);
            headerItem.subItems = subItems;
            items.add(headerItem);
        } else {
            headerItem = new MenuItem2(slot, slotItems, typeId, id, "", colorRgb, 2, 0, 7, -1);
            headerItem.subItems = subItems;
            items.add(headerItem);
        }

        for (int i = 0; i < textChopped.length; ++i) {
            MenuItem2 lineItem = new MenuItem2(slot, 0, typeId, id, textChopped[i], 0, 0, 0, 0, -12698050);
            items.add(lineItem);
        }

        String timeLabel = MathUtil.formatDuration(loc);
        MenuItem2 timeItem = new MenuItem2(slot, 0, typeId, id, timeLabel, 4, 0, 1, 0, -1);
        timeItem.stringKey = loc;
        items.add(timeItem);

        MenuItem2 footer = new MenuItem2(slot, 0, typeId, id, "", colorRgb, 2, 0, 2, -1);
        items.add(footer);
    }

    /**
     * Total height of rows 0 to count - 1, skipping null entries. With rows laid back to back,
     * this is row count's offset from the list top: heights 7, 12 and 12 with count 3 give 31.
     */
    public static int sumHeightsBefore(int count, ItemList items) {
        int total = 0;

        for (int i = 0; i < count; ++i) {
            MenuItem2 item;
            if ((item = (MenuItem2) items.get(i)) != null) {
                total += item.height;
            }
        }

        return total;
    }

    /**
     * Height of the block whose header is at index: rows index to index + childCount - 1 are
     * summed, so a header at 10 with childCount 5 sums rows 10 to 14. A null row or a childCount
     * of 0 or -1 leaves the range empty and gives 0.
     */
    public static int sumChildHeights(int index, ItemList items) {
        int total = 0;
        int end = 0;
        MenuItem2 first;
        if ((first = (MenuItem2) items.get(index)) != null) {
            end = index + first.childCount;
        }

        if (end > 0) {
            for (; index < end; ++index) {
                MenuItem2 item;
                if ((item = (MenuItem2) items.get(index)) != null) {
                    total += item.height;
                }
            }
        }

        return total;
    }

    /**
     * Lays out every row, but paints only those whose top lies between top - 20 and bottom + 20,
     * exclusive.
     */
    public static void drawAll(Graphics2 graphics, ItemList items, int x, int y, int width, int top, int bottom) {
        for (int i = 0; i < items.size(); ++i) {
            MenuItem2 item = (MenuItem2) items.get(i);
            MenuItem2 previous;
            // A row starts where the previous one ends. The first row looks up index -1 and keeps
            // the passed y only if that lookup yields null.
            if ((previous = (MenuItem2) items.get(i - 1)) != null) {
                y = previous.posY + previous.height;
            }

            item.posY = y;
            boolean visible = false;
            if (y > top - 20 && y < bottom + 20) {
                visible = true;
            }

            if (visible) {
                if (item.kind == typeIcon) {
                    int rowY = y;
                    Graphics2 canvas = graphics;
                    MenuItem2 row = item;
                    if (item.stringKey != -1) {
                        item.str = MathUtil.formatDuration(item.stringKey);
                    }

                    // Sub items stack down the row, each step being the width of
                    // HudPanel.images[4] plus 4. A single item is instead placed 10 pixels below
                    // the row top.
                    if (row.subItems != null) {
                        for (int sub = 0; sub < row.subItems.size(); ++sub) {
                            GameItem gameItem = (GameItem) row.subItems.get(sub);
                            int itemX = x + 5;
                            int itemY = rowY + sub * (Image.getWidth(HudPanel.images[4].image) + 4);
                            if (row.subItems.size() < 2) {
                                itemY = rowY + 10;
                            }

                            gameItem.drawFull(canvas, itemX, itemY, Image.getWidth(HudPanel.images[4].image), true, true);
                        }
                    }

                    // Text and background start after the padding gutter, leaving room for the sub
                    // items.
                    int textX = x + padding;
                    if (row.bgColor != -1) {
                        int fillWidth = width - padding;
                        canvas.setColor(row.bgColor);
                        canvas.fillRect(textX, rowY, fillWidth, row.height);
                    }

                    // Alignment 1 or 2 moves the anchor to the right edge or the centre; 3 is then
                    // added to whichever anchor applies.
                    if (row.align == 1) {
                        textX = x + width;
                    } else if (row.align == 2) {
                        textX = x + width / 2;
                    }

                    row.font.draw(canvas, row.str, textX + 3, rowY, row.align);
                } else if (item.kind == typeButton) {
                    MenuItem2 row = item;
                    if (item.stringKey != -1) {
                        row.str = MathUtil.formatDuration(row.stringKey);
                    }

                    // A row with a popup also draws that popup's font object at x + 10, y + 30,
                    // below the row top.
                    if (row.popup != null) {
                        row.popup.font.draw(graphics, x + 10, y + 30, 0, true, false);
                    }

                    int textX = x + padding;
                    if (row.bgColor != -1) {
                        int fillWidth = width - padding;
                        graphics.setColor(row.bgColor);
                        graphics.fillRect(textX, y, fillWidth, row.height);
                    }

                    if (row.align == 1) {
                        textX = x + width;
                    } else if (row.align == 2) {
                        textX = x + width / 2;
                    }

                    row.font.draw(graphics, row.str, textX + 3, y, row.align);
                } else {
                    int textX = x;
                    // With padding 30 the inset is 7, by integer division.
                    int inset = padding / 4;
                    if (item.stringKey != -1) {
                        item.str = MathUtil.formatDuration(item.stringKey);
                    }

                    if (item.bgColor != -1) {
                        int fillX = x + inset;
                        int fillWidth = width - padding;
                        // With padding 30 and a non-hero row, the fill spans x + 4 to x + width -
                        // 20. A hero row's fill spans x + 20 to x + width - 4, moving the wider
                        // gap to the left.
                        if (item.mirrored) {
                            fillX = x + padding - inset;
                        }
                        graphics.setColor(item.bgColor);
                        graphics.fillRect(fillX - 3, y, fillWidth + 6, item.height);
                        // With a background the text is drawn at fillX for any alignment, though
                        // align is still passed to the font.
                        item.font.draw(graphics, item.str, fillX, y, item.align);
                    } else {
                        if (item.align == 1) {
                            textX = x + width;
                        } else if (item.align == 2) {
                            textX = x + width / 2;
                        }

                        item.font.draw(graphics, item.str, textX, y, item.align);
                    }
                }
            }
        }

    }

    /**
     * Returns the index of a header row (childCount above 0). Direction 0 searches forward from
     * current + 1, 1 backward from current - 1, and 2 backward from current itself, giving the
     * header of the block that holds current. When nothing is found or the direction is another
     * value, current is returned. Example: headers at 0 and 5 with current 3 give 5 for direction
     * 0 and 0 for directions 1 and 2.
     */
    public static int findSelectable(int direction, ItemList items, int current) {
        int index;
        MenuItem2 item;
        if (direction == 0) {
            // Clamped to the last index, so from the last row the search tests current itself.
            if ((index = current + 1) > items.size() - 1) {
                index = items.size() - 1;
            }

            while (true) {
                do {
                    if (index >= items.size()) {
                        return current;
                    }

                    item = (MenuItem2) items.get(index++);
                } while (item == null || item.childCount <= 0);

                // index was already advanced past the match, hence the minus one.
                return index - 1;
            }
        } else if (direction == 1) {
            // The clamp makes a search from row 0 test row 0 itself.
            if ((index = current - 1) < 0) {
                index = 0;
            }

            while (index >= 0) {
                item = (MenuItem2) items.get(index);
                if (item != null && item.childCount > 0) {
                    return index;
                }

                --index;
            }

            return current;
        } else if (direction == 2) {
            if ((index = current) < 0) {
                index = 0;
            }

            while (index >= 0) {
                item = (MenuItem2) items.get(index);
                if (item != null && item.childCount > 0) {
                    return index;
                }

                --index;
            }

            return current;
        } else {
            return current;
        }
    }

    /**
     * Bounds-checked lookup: null for an index outside 0 to size - 1 or for a null entry.
     */
    public static MenuItem2 itemAt(ItemList items, int index) {
        MenuItem2 item;
        return index >= 0 && index < items.size() && (item = (MenuItem2) items.get(index)) != null ? item : null;
    }

    /**
     * Builds a new list of values taken from Game's idle fields, chosen by kind. Button rows add
     * three values only while Player.playerMode is below 3, and rows of any other kind get an
     * empty list.
     */
    public final ItemList getDefaultItems() {
        ItemList commands = new ItemList((byte) 0);
        if (this.kind == typeButton) {
            if (Player.playerMode < 3) {
                commands.add(Game.idleMount.sprite);
                commands.add(Game.idleMount.offsetX);
                commands.add(Game.idleMount.height);
            }
        } else if (this.kind == typeIcon) {
            commands.add(Game.idleEffect.glow);
        } else if (this.kind == typeList) {
            commands.add(Game.idleStance.offsetY);
            commands.add(Game.idleStance.height);
        }

        return commands;
    }

    /**
     * Removes every row whose groupId equals tag. i is stepped back after each removal because
     * later rows shift down one index and the next row would otherwise be skipped.
     */
    public static void removeByTag(ItemList items, short tag) {
        for (int i = 0; i < items.size(); ++i) {
            MenuItem2 item;
            if ((item = (MenuItem2) items.get(i)) != null && item.groupId == tag) {
                items.remove(item);
                --i;
            }
        }

    }

    /**
     * Zeroes all statics, so all type codes compare equal, padding is 0 and maxItems is 0. Until
     * cinitclone runs again, each trimming add on an empty list removes the row it just added.
     */
    public static void clears() {
        typeText = 0;
        typeButton = 0;
        typeList = 0;
        typeLabel = 0;
        typeIcon = 0;
        padding = 0;
        maxItems = 0;
    }
}
