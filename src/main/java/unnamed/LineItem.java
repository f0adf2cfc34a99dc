/*
 * Builds and lays out the rows of a scrolling list of text entries. Each entry is a header row,
 * one row per wrapped line of the message, a row showing a formatted number, and a short closing
 * row. The build methods wrap the message with the shared text font and append those rows either
 * to a caller's list or to shared GUI and message-box lists, trimming the oldest row once a list
 * passes maxItems. The header's spanCount counts every row of its entry, which groupHeight and
 * findNearbyEntry use to treat entries as units, while removeGroup drops rows by groupId.
 * drawEntries stacks the rows by height, records each row's top, and draws only rows near the clip
 * band.
 */
package unnamed;

public final class LineItem {
    /**
     * Kind tags compared in drawEntries and getChildren; they stay 0 until cinitclone sets them to
     * 1 through 5, so the (byte)0 rows built by addEntries match none of them.
     */
    public static byte kindPlain;
    public static byte kindLink;
    private static byte kindButton;
    private static byte kindSeparator;
    public static byte kindText;
    private byte kind;
    private String text;
    /**
     * Number of rows in this row's entry, counting itself; only headers get a positive value, 3
     * plus the wrapped line count, other rows hold 0, and the value row from the three trimming
     * build methods holds -1.
     */
    private int spanCount;
    /**
     * Y coordinate written by drawEntries on every pass; the next row starts at top plus height.
     */
    public int top;
    /**
     * Row height in pixels: the explicit height when it is positive, otherwise the font height,
     * plus 2 when a background colour is set.
     */
    private int height;
    /**
     * 1 anchors the text at the right edge, 2 at the centre, and any other value at the left
     * margin.
     */
    private int alignment;
    /**
     * Background fill colour; -1 means no fill and no extra height.
     */
    private int iconColor;
    public short groupId;
    /**
     * Number shown by the row, reformatted into text on every draw; -1 means the row keeps its
     * text as given, so a real value of -1 cannot be shown this way.
     */
    private long numericValue;
    private Font textRenderer;
    /**
     * True when the row was built for the local player's id; in the plain drawing branch it shifts
     * filled text further right.
     */
    private boolean selected;
    /**
     * 30 after cinitclone; it is subtracted from the wrap width and used as the left text offset
     * when drawing.
     */
    private static int margin;
    public ProfileEntry attachedPanel;
    private ObjectList subItems;
    /**
     * Cap for the trimming build methods: after each add, index 0 is removed once the size exceeds
     * it, so the oldest rows drop first.
     */
    private static int maxItems;

    static {
        // Registers the class, then sets the kind tags, margin and cap, which are all 0 until
        // cinitclone runs.
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Worked example: the local player's header passes height 7 and colour -1, so its height is 7;
     * a wrapped text row passes height 0 and a colour other than -1, so its height is the font
     * height plus 2. The font comes from HudPanel.fontFor using the style and size.
     */
    private LineItem(final short groupId, final int spanCount, final byte kind, final int id, final String text, final int fontStyle, final int fontSize, final int alignment, final int height, final int iconColor) {
        this.numericValue = -1L;
        this.selected = false;
        this.groupId = groupId;
        this.spanCount = spanCount;
        this.kind = kind;
        if (id == EffectSpawner.player.playerId) {
            this.selected = true;
        }
        this.text = text;
        this.textRenderer = HudPanel.fontFor(fontStyle, fontSize);
        if (height > 0) {
            this.height = height;
        }
        else {
            this.height = this.textRenderer.getHeight();
        }
        this.alignment = alignment;
        this.iconColor = iconColor;
        if (iconColor != -1) {
            this.height += 2;
        }
        this.attachedPanel = null;
        this.subItems = null;
    }

    /**
     * Appends one entry to list, creating the list when it is null, and returns it so callers can
     * keep using the result. Worked example: width 200 wraps at 200 - 30 - 10 = 160 pixels, and a
     * message that wraps to 2 lines gives a header spanning 3 + 2 = 5 rows: header, two text rows,
     * value row, closing row. Every add is followed by the maxItems trim, so on a full list the
     * oldest rows are dropped even when that leaves part of an earlier entry behind.
     */
    public static ObjectList buildEntries(final int id, final String title, final String message, final byte style, final long numericValue, final int width, ObjectList list) {
        if (list == null) {
            list = new ObjectList();
        }
        final byte kind = LineItem.kindSeparator;
        final int rowIndex = HudPanel.toRowIndex(style);
        final String[] lines = Font.textFont.wrap(message, width - margin - 10);
        // entries of the local player get an empty header row
        int own = 0;
        if (id == EffectSpawner.player.playerId) {
            own = 1;
        }
        // Other players' headers show the title with the font's own height; the local player's
        // header uses a fixed height of 7.
        if (own == 0) {
            list.add(new LineItem((short)0, 3 + lines.length, kind, id, title, rowIndex, 2, 0, 0, -1));
            if (list.size() > LineItem.maxItems) {
                list.removeAt(0);
            }
        }
        else {
            list.add(new LineItem((short)0, 3 + lines.length, kind, id, "", rowIndex, 2, 0, 7, -1));
            if (list.size() > LineItem.maxItems) {
                list.removeAt(0);
            }
        }
        // Each wrapped line becomes its own row with no span, font style 0 and a background
        // colour, so it is drawn filled.
        for (int i = 0; i < lines.length; ++i) {
            list.add(new LineItem((short)0, 0, kind, id, lines[i], 0, 0, 0, 0, -12698050));
            if (list.size() > LineItem.maxItems) {
                list.removeAt(0);
            }
        }
        // The value row stores the raw number as well as its formatted text so drawEntries can
        // reformat it, and its spanCount of -1 keeps findNearbyEntry from stopping on it.
        final LineItem lineItem;
        (lineItem = new LineItem((short)0, -1, kind, id, MathUtil.formatNumber(numericValue), 4, 0, 1, 0, -1)).numericValue = numericValue;
        list.add(lineItem);
        if (list.size() > LineItem.maxItems) {
            list.removeAt(0);
        }
        // The closing row has empty text and a fixed height of 2, which spaces entries apart.
        list.add(new LineItem((short)0, 0, kind, id, "", rowIndex, 2, 0, 2, -1));
        if (list.size() > LineItem.maxItems) {
            list.removeAt(0);
        }
        return list;
    }

    /**
     * Uses the same row layout as buildEntries but writes to the shared GUI line list with
     * kindButton rows. A style of -1 replaces the converted row index with 1. Only a header for
     * another player's id carries attachedPanel; the local player's header gets none.
     */
    public static void addEntriesToPanel(final ProfileEntry attachedPanel, final int id, final String title, final String message, final byte style, final long numericValue, final int width) {
        final byte kindButton = LineItem.kindButton;
        int rowIndex = HudPanel.toRowIndex(style);
        if (style == -1) {
            rowIndex = 1;
        }
        final String[] lines = Font.textFont.wrap(message, width - margin - 10);
        int own = 0;
        if (id == EffectSpawner.player.playerId) {
            own = 1;
        }
        if (own == 0) {
            final LineItem header = new LineItem((short)0, 3 + lines.length, kindButton, id, title, rowIndex, 2, 0, 0, -1);
            EffectSpawner.gui.lines.add(header);
            if (EffectSpawner.gui.lines.size() > LineItem.maxItems) {
                EffectSpawner.gui.lines.removeAt(0);
            }
            header.attachedPanel = attachedPanel;
        }
        else {
            EffectSpawner.gui.lines.add(new LineItem((short)0, 3 + lines.length, kindButton, id, "", rowIndex, 2, 0, 7, -1));
            if (EffectSpawner.gui.lines.size() > LineItem.maxItems) {
                EffectSpawner.gui.lines.removeAt(0);
            }
        }
        for (int i = 0; i < lines.length; ++i) {
            EffectSpawner.gui.lines.add(new LineItem((short)0, 0, kindButton, id, lines[i], 0, 0, 0, 0, -12698050));
            if (EffectSpawner.gui.lines.size() > LineItem.maxItems) {
                EffectSpawner.gui.lines.removeAt(0);
            }
        }
        final LineItem lineItem;
        (lineItem = new LineItem((short)0, -1, kindButton, id, MathUtil.formatNumber(numericValue), 4, 0, 1, 0, -1)).numericValue = numericValue;
        EffectSpawner.gui.lines.add(lineItem);
        if (EffectSpawner.gui.lines.size() > LineItem.maxItems) {
            EffectSpawner.gui.lines.removeAt(0);
        }
        EffectSpawner.gui.lines.add(new LineItem((short)0, 0, kindButton, id, "", rowIndex, 2, 0, 2, -1));
        if (EffectSpawner.gui.lines.size() > LineItem.maxItems) {
            EffectSpawner.gui.lines.removeAt(0);
        }
    }

    /**
     * Uses the same layout again but writes to the local player's message box with kind 0, which
     * matches no named kind after cinitclone, so drawEntries renders these rows through its plain
     * branch.
     */
    public static void addEntries(final int id, final String title, final String message, final byte style, final long numericValue, final int width) {
        final int rowIndex = HudPanel.toRowIndex(style);
        final String[] lines = Font.textFont.wrap(message, width - LineItem.margin - 10);
        int own = 0;
        if (id == EffectSpawner.player.playerId) {
            own = 1;
        }
        if (own == 0) {
            EffectSpawner.player.messageBox.lines.add(new LineItem((short)0, 3 + lines.length, (byte)0, id, title, rowIndex, 2, 0, 0, -1));
        }
        else {
            EffectSpawner.player.messageBox.lines.add(new LineItem((short)0, 3 + lines.length, (byte)0, id, "", rowIndex, 2, 0, 7, -1));
            if (EffectSpawner.player.messageBox.lines.size() > LineItem.maxItems) {
                EffectSpawner.player.messageBox.lines.removeAt(0);
            }
        }
        for (int i = 0; i < lines.length; ++i) {
            EffectSpawner.player.messageBox.lines.add(new LineItem((short)0, 0, (byte)0, id, lines[i], 0, 0, 0, 0, -12698050));
            if (EffectSpawner.player.messageBox.lines.size() > LineItem.maxItems) {
                EffectSpawner.player.messageBox.lines.removeAt(0);
            }
        }
        final LineItem lineItem;
        (lineItem = new LineItem((short)0, -1, (byte)0, id, MathUtil.formatNumber(numericValue), 4, 0, 1, 0, -1)).numericValue = numericValue;
        EffectSpawner.player.messageBox.lines.add(lineItem);
        if (EffectSpawner.player.messageBox.lines.size() > LineItem.maxItems) {
            EffectSpawner.player.messageBox.lines.removeAt(0);
        }
        EffectSpawner.player.messageBox.lines.add(new LineItem((short)0, 0, (byte)0, id, "", rowIndex, 2, 0, 2, -1));
        if (EffectSpawner.player.messageBox.lines.size() > LineItem.maxItems) {
            EffectSpawner.player.messageBox.lines.removeAt(0);
        }
    }

    /**
     * Appends to a caller's list under groupId so that removeGroup can later drop the whole entry.
     * No size cap is applied here, the value row's spanCount is 0, and fontStyle sets the header
     * and closing-row font directly instead of a converted style.
     */
    public static void appendEntries(final short groupId, final ObjectList list, final byte kind, final int id, final String title, final String message, final long numericValue, final int width, final int fontStyle, final int extra) {
        final String[] lines = Font.textFont.wrap(message, width - LineItem.margin - 10);
        int own = 0;
        if (id == EffectSpawner.player.playerId) {
            own = 1;
        }
        if (own == 0) {
            list.add(new LineItem(groupId, 3 + lines.length, kind, id, title, fontStyle, 2, 0, 0, -1));
        }
        else {
            list.add(new LineItem(groupId, 3 + lines.length, kind, id, "", fontStyle, 2, 0, 7, -1));
        }
        for (int i = 0; i < lines.length; ++i) {
            list.add(new LineItem(groupId, 0, kind, id, lines[i], 0, 0, 0, 0, -12698050));
        }
        final LineItem lineItem;
        (lineItem = new LineItem(groupId, 0, kind, id, MathUtil.formatNumber(numericValue), 4, 0, 1, 0, -1)).numericValue = numericValue;
        list.add(lineItem);
        list.add(new LineItem(groupId, 0, kind, id, "", fontStyle, 2, 0, 2, -1));
    }

    /**
     * Works like appendEntries, except that the header row, local or not, carries attachedPanel,
     * which drawEntries draws as an icon for kindLink rows.
     */
    public static void appendEntriesToPanel(final short groupId, final ObjectList list, final byte kind, final ProfileEntry attachedPanel, final int id, final String title, final String message, final long numericValue, final int width, final int fontStyle, final int extra) {
        final String[] lines = Font.textFont.wrap(message, width - LineItem.margin - 10);
        int own = 0;
        if (id == EffectSpawner.player.playerId) {
            own = 1;
        }
        int index = 0;
        LineItem lineItem;
        if (own == 0) {
            (lineItem = new LineItem(groupId, 3 + lines.length, kind, id, title, fontStyle, 2, 0, 0, -1)).attachedPanel = attachedPanel;
            list.add(lineItem);
        }
        else {
            (lineItem = new LineItem(groupId, 3 + lines.length, kind, id, "", fontStyle, 2, 0, 7, -1)).attachedPanel = attachedPanel;
            list.add(lineItem);
        }
        while (index < lines.length) {
            list.add(new LineItem(groupId, 0, kind, id, lines[index], 0, 0, 0, 0, -12698050));
            ++index;
        }
        final LineItem valueItem;
        (valueItem = new LineItem(groupId, 0, kind, id, MathUtil.formatNumber(numericValue), 4, 0, 1, 0, -1)).numericValue = numericValue;
        list.add(valueItem);
        list.add(new LineItem(groupId, 0, kind, id, "", fontStyle, 2, 0, 2, -1));
    }

    /**
     * Works like appendEntries, except that the header carries subItems; drawEntries casts each
     * one to MessageBox and draws it for kindText rows.
     */
    public static void appendEntriesToList(final short groupId, final ObjectList list, final byte kind, final ObjectList subItems, final int id, final String title, final String message, final long numericValue, final int width, final int fontStyle, final int extra) {
        final String[] lines = Font.textFont.wrap(message, width - LineItem.margin - 10);
        int own = 0;
        if (id == EffectSpawner.player.playerId) {
            own = 1;
        }
        int index = 0;
        LineItem lineItem;
        if (own == 0) {
            (lineItem = new LineItem(groupId, 3 + lines.length, kind, id, title, fontStyle, 2, 0, 0, -1)).subItems = subItems;
            list.add(lineItem);
        }
        else {
            (lineItem = new LineItem(groupId, 3 + lines.length, kind, id, "", fontStyle, 2, 0, 7, -1)).subItems = subItems;
            list.add(lineItem);
        }
        while (index < lines.length) {
            list.add(new LineItem(groupId, 0, kind, id, lines[index], 0, 0, 0, 0, -12698050));
            ++index;
        }
        final LineItem valueItem;
        (valueItem = new LineItem(groupId, 0, kind, id, MathUtil.formatNumber(numericValue), 4, 0, 1, 0, -1)).numericValue = numericValue;
        list.add(valueItem);
        list.add(new LineItem(groupId, 0, kind, id, "", fontStyle, 2, 0, 2, -1));
    }

    /**
     * Sums the heights of the first count rows and skips null slots. Worked example: with a font
     * height of 12, a local header of 7 followed by two filled text rows of 14 gives 7 + 14 + 14 =
     * 35.
     */
    public static int totalHeight(final int count, final ObjectList list) {
        int i = 0;
        int total = 0;
        while (i < count) {
            final LineItem lineItem;
            if ((lineItem = (LineItem)list.get(i)) != null) {
                total += lineItem.height;
            }
            ++i;
        }
        return total;
    }

    /**
     * Given the index of a header, sums the heights of the rows its spanCount covers, starting
     * with the header itself; for example, a header at 4 with span 5 sums rows 4 to 8. A row with
     * spanCount 0 or -1 gives an end no greater than i, so the loop adds nothing and the result is
     * 0.
     */
    public static int groupHeight(int i, final ObjectList list) {
        int total = 0;
        int end = 0;
        LineItem lineItem;
        if ((lineItem = (LineItem)list.get(i)) != null) {
            end = i + lineItem.spanCount;
        }
        if (end > 0) {
            for (; i < end; ++i) {
                if ((lineItem = (LineItem)list.get(i)) != null) {
                    total += lineItem.height;
                }
            }
        }
        return total;
    }

    /**
     * Lays out and draws every row in one pass. When the preceding row is present, y continues
     * from its top plus height, so the passed y only places the first row. top is written for
     * every row, visible or not, and a row is drawn only when its y lies strictly between clipTop
     * - 20 and clipBottom + 20.
     */
    public static void drawEntries(final Graphics2 graphics2, final ObjectList list, final int x, int y, final int width, final int clipTop, final int clipBottom) {
        for (int i = 0; i < list.size(); ++i) {
            final LineItem lineItem = (LineItem)list.get(i);
            final LineItem previous;
            if ((previous = (LineItem)list.get(i - 1)) != null) {
                y = previous.top + previous.height;
            }
            lineItem.top = y;
            boolean visible;
            if (y > clipTop - 20 && y < clipBottom + 20) {
                visible = true;
            }
            else {
                visible = false;
            }
            if (visible) {
                // kindText rows draw their attached MessageBox items at the left, stepping down by
                // the width of HudPanel image 4 plus 4; a single item is instead placed 10 pixels
                // below the row top.
                if (lineItem.kind == LineItem.kindText) {
                    final LineItem entry = lineItem;
                    if (entry.numericValue != -1L) {
                        entry.text = MathUtil.formatNumber(entry.numericValue);
                    }
                    if (entry.subItems != null) {
                        for (int j = 0; j < entry.subItems.size(); ++j) {
                            final MessageBox subItem = (MessageBox)entry.subItems.get(j);
                            int itemY = y + j * (Image.widthOf(HudPanel.images[4].image) + 4);
                            if (entry.subItems.size() < 2) {
                                itemY = y + 10;
                            }
                            subItem.draw(graphics2, x + 5, itemY, Image.widthOf(HudPanel.images[4].image), true, true);
                        }
                    }
                    // The anchor starts at the margin, alignment 1 moves it to the right edge and
                    // 2 to the centre, and a 3-pixel inset is added in every case before
                    // drawString applies the alignment.
                    int textX = x + LineItem.margin;
                    if (entry.iconColor != -1) {
                        graphics2.setColor(entry.iconColor);
                        graphics2.fillRect(textX, y, width - LineItem.margin, entry.height);
                    }
                    if (entry.alignment == 1) {
                        textX = x + width;
                    }
                    else if (entry.alignment == 2) {
                        textX = x + width / 2;
                    }
                    entry.textRenderer.drawString(graphics2, entry.text, textX + 3, y, entry.alignment);
                }
                else if (lineItem.kind == LineItem.kindLink) {
                    final LineItem entry = lineItem;
                    if (entry.numericValue != -1L) {
                        entry.text = MathUtil.formatNumber(entry.numericValue);
                    }
                    if (entry.attachedPanel != null) {
                        entry.attachedPanel.icon.draw(graphics2, x + 10, y + 30, 0, true, false);
                    }
                    int textX = x + LineItem.margin;
                    if (entry.iconColor != -1) {
                        graphics2.setColor(entry.iconColor);
                        graphics2.fillRect(textX, y, width - LineItem.margin, entry.height);
                    }
                    if (entry.alignment == 1) {
                        textX = x + width;
                    }
                    else if (entry.alignment == 2) {
                        textX = x + width / 2;
                    }
                    entry.textRenderer.drawString(graphics2, entry.text, textX + 3, y, entry.alignment);
                }
                else {
                    // Handles every other kind, including 0, 3 and 4. With margin 30 the indent is
                    // 30 / 4 = 7, so filled text starts at x + 7, or at x + 30 - 7 = x + 23 when
                    // selected; the fill starts 3 pixels left of the text and is 6 pixels wider
                    // than width - margin.
                    int textX = x;
                    int indent = LineItem.margin / 4;
                    if (lineItem.numericValue != -1L) {
                        lineItem.text = MathUtil.formatNumber(lineItem.numericValue);
                    }
                    if (lineItem.iconColor != -1) {
                        int k = x + indent;
                        if (lineItem.selected) {
                            k = x + LineItem.margin - indent;
                        }
                        graphics2.setColor(lineItem.iconColor);
                        graphics2.fillRect(k - 3, y, width - LineItem.margin + 6, lineItem.height);
                        lineItem.textRenderer.drawString(graphics2, lineItem.text, k, y, lineItem.alignment);
                    }
                    else {
                        if (lineItem.alignment == 1) {
                            textX = x + width;
                        }
                        else if (lineItem.alignment == 2) {
                            textX = x + width / 2;
                        }
                        lineItem.textRenderer.drawString(graphics2, lineItem.text, textX, y, lineItem.alignment);
                    }
                }
            }
        }
    }

    // direction 0 searches forward, 1 backward from the previous entry, 2 backward including the current one
    public static int findNearbyEntry(final int direction, final ObjectList list, int index) {
        // Only headers have a positive spanCount, so each direction lands on the first row of an
        // entry; when nothing matches, the given index is returned unchanged, and any direction
        // other than 0, 1 or 2 does the same.
        if (direction == 0) {
            int start;
            // The start is clamped to the last index, so from the last row the search rechecks
            // that row itself.
            if ((start = index + 1) > list.size() - 1) {
                start = list.size() - 1;
            }
            for (int i = start; i < list.size(); ++i) {
                final LineItem lineItem;
                if ((lineItem = (LineItem)list.get(i)) != null && lineItem.spanCount > 0) {
                    index = i;
                    return index;
                }
            }
        }
        else if (direction == 1) {
            int start;
            // The start is clamped to 0, so from index 0 the search checks the first row instead
            // of finding nothing.
            if ((start = index - 1) < 0) {
                start = 0;
            }
            for (int j = start; j >= 0; --j) {
                final LineItem lineItem2;
                if ((lineItem2 = (LineItem)list.get(j)) != null && lineItem2.spanCount > 0) {
                    index = j;
                    return index;
                }
            }
        }
        else if (direction == 2) {
            int start;
            if ((start = index) < 0) {
                start = 0;
            }
            for (int i = start; i >= 0; --i) {
                final LineItem lineItem3;
                if ((lineItem3 = (LineItem)list.get(i)) != null && lineItem3.spanCount > 0) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns null for an index outside 0 to size - 1 or for an empty slot, so callers need no
     * separate bounds check.
     */
    public static LineItem entryAt(final ObjectList list, final int n) {
        LineItem lineItem = null;
        if (n < 0 || n >= list.size()) {
            lineItem = null;
        }
        else {
            final LineItem found;
            if ((found = (LineItem)list.get(n)) != null) {
                lineItem = found;
            }
        }
        return lineItem;
    }

    /**
     * Builds a new list on each call from GameScreen panel items chosen by kind: kindLink gives
     * the three slot bar items only while Hero.state is below 3, kindText gives the equip panel
     * item, kindButton gives the first and third bag panel items, and other kinds give an empty
     * list.
     */
    public final ObjectList getChildren() {
        final ObjectList list = new ObjectList((byte)0);
        if (this.kind == LineItem.kindLink) {
            if (Hero.state < 3) {
                list.add(GameScreen.slotBar.firstItem);
                list.add(GameScreen.slotBar.secondItem);
                list.add(GameScreen.slotBar.thirdItem);
            }
        }
        else if (this.kind == LineItem.kindText) {
            list.add(GameScreen.equipPanel.item);
        }
        else if (this.kind == LineItem.kindButton) {
            list.add(GameScreen.bagPanel.firstItem);
            list.add(GameScreen.bagPanel.thirdItem);
        }
        return list;
    }

    /**
     * Removes every row with the given groupId; after a removal, i steps back so the row that
     * shifted into that slot is checked as well. Worked example: for rows A and B in group 1 and C
     * in group 2, removing group 1 removes A at slot 0, then B, which has moved to slot 0, and
     * keeps C.
     */
    public static void removeGroup(final ObjectList list, final short groupId) {
        for (int i = 0; i < list.size(); ++i) {
            final LineItem lineItem;
            if ((lineItem = (LineItem)list.get(i)) != null && lineItem.groupId == groupId) {
                list.remove(lineItem);
                --i;
            }
        }
    }

    /**
     * Sets the kind tags to 1 through 5, margin to 30 and the cap to 80; calling it after clears
     * restores these values.
     */
    public static void cinitclone() {
        LineItem.kindPlain = 1;
        LineItem.kindLink = 2;
        LineItem.kindButton = 3;
        LineItem.kindSeparator = 4;
        LineItem.kindText = 5;
        LineItem.margin = 30;
        LineItem.maxItems = 80;
    }

    /**
     * Zeroes the same statics. Afterwards all kind tags are equal, and with maxItems 0 the
     * trimming build methods remove each row right after adding it.
     */
    public static void clears() {
        LineItem.kindPlain = 0;
        LineItem.kindLink = 0;
        LineItem.kindButton = 0;
        LineItem.kindSeparator = 0;
        LineItem.kindText = 0;
        LineItem.margin = 0;
        LineItem.maxItems = 0;
    }
}
