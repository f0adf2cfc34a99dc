/*
 * Provides the heads-up layer: up to three bottom-of-screen MenuItem widgets with their key and
 * pointer handling, plus static painters for panels, tiled frames, boxes, captions, gauges and
 * ranks built from shared static images and sprite sheets. The constructor fixes the widget
 * anchors in statics, and draw paints GameScreen first, then the widgets only when no dialog is
 * open and the map scene is not loaded. drawNamedBox stores how far its caption overflows in
 * textWidth, and each update call then advances hintCount so the caption scrolls after a delay and
 * restarts after a pause. The static initializer builds the lookup tables and the images array,
 * and clears drops the static images and sheets and zeroes the counters.
 */
package unnamed;

import main.GameCanvasBase;

public class HudPanel
{

    /**
     * Filled with {2, 1, 1} by cinitclone.
     */
    public static int[] cellSpans;
    /**
     * Seven rows of six packed int values, built by cinitclone.
     */
    public static int[][] colorTable;
    public MenuItem firstWidget;
    public MenuItem secondWidget;
    public MenuItem thirdWidget;
    public MenuItem overlayWidget;
    /**
     * Twenty-two slots created empty by cinitclone. The painters below read slots 1, 2, 3, 7, 8,
     * 9, 10, 12, 14, 15, 17, 19 and 20, so those slots must be filled before those painters run.
     */
    public static Image[] images;
    public static Image backgroundImage;
    public static Image buttonImage;
    public static Image slotImage;
    public static Image barImage;
    public static Image iconImage;
    public static Image cursorImage;
    public static Image badgeImage;
    public static Image lockImage;
    public static Image cornerIcon;
    public static Image arrowImage;
    public static Image markerImage;
    public static Image tileImage;
    /**
     * Loaded lazily by drawRank on the first call that needs it.
     */
    private static Image rankImage;
    public static SpriteSheet titleFrames;
    public static SpriteSheet dotFrames;
    public static SpriteSheet borderCorner;
    public static SpriteSheet borderEdge;
    public static SpriteSheet hintFrames;
    public static SpriteSheet frameCorners;
    public static SpriteSheet altFrameCorners;
    public static SpriteSheet scrollFrames;
    public static SpriteSheet sliderFrames;
    public static SpriteSheet checkFrames;
    public static SpriteSheet toggleFrames;
    public static SpriteSheet numberFrames;
    public static SpriteSheet letterFrames;
    public static SpriteSheet flagFrames;
    public static SpriteSheet pipFrames;
    public static SpriteSheet starFrames;
    public static SpriteSheet coinFrames;
    public static SpriteSheet gemFrames;
    public static SpriteSheet keyFrames;
    public static SpriteSheet heartFrames;
    public static SpriteSheet rankFrames;
    public static SpriteSheet scoreFrames;
    public static SpriteSheet timerFrames;
    public static SpriteSheet ribbonFrames;
    public static SpriteSheet shieldFrames;
    public static SpriteSheet crownFrames;
    public static SpriteSheet medalFrames;
    public static SpriteSheet trophyFrames;
    public static SpriteSheet edgeTilesA;
    public static SpriteSheet edgeTilesB;
    /**
     * Anchors for the three widgets, set by the constructor and read by drawWidgets and
     * handlePointer, so drawing and hit tests share the same positions.
     */
    private static int firstX;
    private static int firstY;
    private static int secondX;
    private static int secondY;
    private static int thirdX;
    private static int thirdY;
    /**
     * Current scroll offset, in pixels, of an overflowing drawNamedBox caption. It rises by one
     * per update call until it reaches textWidth.
     */
    private static int hintCount;
    /**
     * How many pixels the last drawNamedBox caption exceeds its text area, written inside
     * drawNamedBox's width test. Zero or negative means the text fits and nothing scrolls.
     */
    private static int textWidth;
    /**
     * The textWidth value seen on the previous update call. A change means a new caption, so the
     * scroll restarts.
     */
    private static int lastLevel;
    /**
     * Update calls spent at the end of a scroll. Past 50, the scroll starts over.
     */
    private static int idleTicks;
    /**
     * Time, in GameScreen.lastFrameMillis units, before which hintCount is held at its current
     * value.
     */
    private static long hideUntil;
    /**
     * Created lazily by drawHealthGauge from sheet id 195, one per panel instance.
     */
    private SpriteSheet gauge;

    /**
     * Registration runs before cinitclone, so the tables exist from class load onward.
     */
    static
    {
        Static.regClass(0);
        cinitclone();
    }

    /**
     * Widget 1 sits bottom-left and widget 2 bottom-right, each with a 1 px margin; widget 3 is
     * centred on centerX, all on the same row. For example, with screenWidth 240 and defaultWidth
     * 40, secondX = 240 - 40 - 1 = 199 and thirdX = centerX - 20. These are statics, so the latest
     * instance sets them for all.
     */
    public HudPanel()
    {
        firstX = 1;
        firstY = GameCanvasBase.screenHeight - MenuItem.defaultHeight - 1;
        secondX = GameCanvasBase.screenWidth - MenuItem.defaultWidth - 1;
        secondY = GameCanvasBase.screenHeight - MenuItem.defaultHeight - 1;
        thirdX = GameCanvasBase.centerX - MenuItem.defaultWidth / 2;
        thirdY = GameCanvasBase.screenHeight - MenuItem.defaultHeight - 1;
    }

    /**
     * GameScreen is drawn first so the widgets land on top of it. Widgets are suppressed while a
     * dialog is active or the map scene is loaded.
     */
    public void draw(Graphics2 g)
    {
        GameScreen.draw(g);
        if (GameScreen.activeDialog == null && !GameScreen.mapScene.loaded)
        {
            drawWidgets(g);
        }
    }

    /**
     * Draws the same corner image four times with different transforms, pushed outward from the
     * box by an offset that pulses with frameCounter. Frames 11 to 19 of every 20 use offset 2 and
     * the rest use 1. Nothing is drawn while cornerIcon is null.
     */
    public static void drawCorners(Graphics2 g, int x, int y, int w, int h)
    {
        if (cornerIcon == null)
        {
            return;
        }
        int offset = 1;
        if (GameScreen.frameCounter % 20 > 10)
        {
            offset = 2;
        }
        int size = cornerIcon.width();
        g.drawRegion(cornerIcon, 0, 0, size, size, 0,
                x - offset, y - offset, 0);
        g.drawRegion(cornerIcon, 0, 0, size, size, 2,
                x + w - size + offset + 1, y - offset, 0);
        g.drawRegion(cornerIcon, 0, 0, size, size, 3,
                x + w - size + offset + 1, y + h - size + offset, 0);
        g.drawRegion(cornerIcon, 0, 0, size, size, 6,
                x - offset, y + h - size + offset, 0);
    }

    /**
     * A non-negative frame is drawn as given. A negative frame animates instead, advancing one
     * hint frame every two game frames and wrapping at frameCount.
     */
    public static void drawIndicator(Graphics2 g, int frame, int x, int y, int alpha)
    {
        if (frame >= 0)
        {
            hintFrames.drawFrameAlpha(frame, x, y, 0, alpha, g);
        }
        else
        {
            hintFrames.drawFrameAlpha(
                    GameScreen.frameCounter / 2 % hintFrames.frameCount, x, y,
                    0, alpha, g);
        }
    }

    /**
     * Drives the caption scroll. A new textWidth restarts it, and a non-positive textWidth stops
     * here. Otherwise hintCount climbs one pixel per call once hideUntil has passed, then waits at
     * the end. Example: a 30 px overflow waits 1500 ms, scrolls 30 calls, sits 51 more calls, and
     * starts again from 0.
     */
    public void update()
    {
        int width = textWidth;
        if (lastLevel != textWidth)
        {
            lastLevel = textWidth;
            resetTimers();
        }

        if (width <= 0)
        {
            return;
        }
        if (hintCount >= textWidth)
        {
            ++idleTicks;
            if (idleTicks > 50)
            {
                resetTimers();
            }
            return;
        }

        // The subtraction keeps the comparison correct even if the millisecond values are large.
        if (hideUntil - GameScreen.lastFrameMillis < 0L)
        {
            ++hintCount;
        }
    }

    public void onIndex(int index)
    {
    }

    /**
     * Each widget is drawn at its constructor anchor. Null widgets are skipped.
     */
    public final void drawWidgets(Graphics2 g)
    {
        if (firstWidget != null)
        {
            firstWidget.draw(g, firstX, firstY);
        }
        if (secondWidget != null)
        {
            secondWidget.draw(g, secondX, secondY);
        }
        if (thirdWidget != null)
        {
            thirdWidget.draw(g, thirdX, thirdY);
        }
    }

    public void onPointerMove(int x, int y)
    {
    }

    public void onPointerDown(int x, int y)
    {
    }

    /**
     * highlighted swaps the fill palette and adds pulsing corners. split > 0 draws a one-pixel
     * divider at x + 1 + split in colors[1], and accent 1 or 2 tints only the part left of it.
     * Example: w = 100, split = 30, accent 1 gives the divider at x + 31 and a 27 px tint from x +
     * 2. With split ≤ 0 the tint spans the whole panel.
     */
    public static void drawPanel(Graphics2 g, int x, int y, int w, int h, int split, boolean highlighted, int accent)
    {
        int[] colors = {-10928849, -8300224, -13359589};
        if (highlighted)
        {
            colors = new int[]
            {-3308998, -1400237, -9944034};
        }

        g.setColor(colors[0]);
        g.fillRect(x + 2, y + 1, w - 3, h - 3);
        g.setColor(colors[2]);
        g.drawRect(x, y, w, h - 1);
        g.setColor(colors[1]);
        g.drawRect(x + 1, y, w - 2, h - 2);
        int innerW = split;
        if (split > 0)
        {
            g.fillRect(x + 1 + split, y, 1, h - 2);
        }
        else
        {
            innerW = w;
        }

        if (accent == 1)
        {
            g.setColor(-5790905);
            g.fillRect(x + 2, y + 1, innerW - 3, h - 3);
        }
        else if (accent == 2)
        {
            g.setColor(-2537914);
            g.fillRect(x + 2, y + 1, innerW - 3, h - 3);
        }

        if (highlighted)
        {
            // Expanded one pixel left and up and grown in size, so the corners frame the outline
            // rather than sit inside it.
            drawCorners(g, x - 1, y - 1, w + 1, h + 2);
        }
    }

    /**
     * active picks the image pair 14 and 19, otherwise 15 and 20. The size is raised to at least
     * three cap pieces each way so the corners and one edge tile always fit.
     */
    public static void drawFrame(Graphics2 g, int x, int y, int w, int h, boolean active)
    {
        Image capA;
        if (active)
        {
            capA = images[14];
        }
        else
        {
            capA = images[15];
        }
        Image cap = capA;

        Image cellA;
        if (active)
        {
            cellA = images[19];
        }
        else
        {
            cellA = images[20];
        }
        Image cell = cellA;

        // the cap image holds four stacked corner pieces
        int capW = cap.width();
        // Each stacked piece is capH tall. In the cell image, row 0 is the top edge, row 1 the
        // left, row 2 the right and row 3 the bottom.
        int capH = cap.height() / 4;
        if (w < capW * 3)
        {
            w = capW * 3;
        }

        if (h < capH * 3)
        {
            h = capH * 3;
        }

        int innerW = w - (capW << 1);
        int innerH = h - (capH << 1);
        g.setColor(-8041424);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        // Rounds up so the edge is fully covered. The last tile is placed flush at x + innerW,
        // which ends where the right corner begins, and it may overlap its neighbour. Example: w =
        // 50, capW = 8 gives innerW = 34 and 5 tiles; the first four start at x + 8 through x + 32
        // and the last at x + 34.
        int tilesX = innerW / capW;
        if (innerW % capW > 0)
        {
            tilesX++;
        }

        for (int col = 0; col < tilesX; col++)
        {
            if (col < tilesX - 1)
            {
                g.drawRegion(cell, 0, 0, capW, capH, 0,
                        x + capW + col * capW, y, 0);
                g.drawRegion(cell, 0, capH * 3, capW, capH, 0,
                        x + capW + col * capW, y + h - capH, 0);
            }
            else
            {
                g.drawRegion(cell, 0, 0, capW, capH, 0, x + innerW, y, 0);
                g.drawRegion(cell, 0, capH * 3, capW, capH, 0, x + innerW,
                        y + h - capH, 0);
            }
        }
        int tilesY = innerH / capH;
        if (innerH % capH > 0)
        {
            tilesY++;
        }

        for (int row = 0; row < tilesY; row++)
        {
            if (row < tilesY - 1)
            {
                g.drawRegion(cell, 0, capH, capW, capH, 0, x,
                        y + capH + row * capW, 0);
                g.drawRegion(cell, 0, capH << 1, capW, capH, 0,
                        x + w - capW, y + capH + row * capW, 0);
            }
            else
            {
                g.drawRegion(cell, 0, capH, capW, capH, 0, x, y + innerH, 0);
                g.drawRegion(cell, 0, capH << 1, capW, capH, 0,
                        x + w - capW, y + innerH, 0);
            }
        }
        // Corners are drawn last so they cover the ends of the edge tiles.
        g.drawRegion(cap, 0, 0, capW, capH, 0, x, y, 0);
        g.drawRegion(cap, 0, capH, capW, capH, 0, x + w - capW, y, 0);
        g.drawRegion(cap, 0, capH << 1, capW, capH, 0, x + w - capW, y + h - capH, 0);
        g.drawRegion(cap, 0, capH * 3, capW, capH, 0, x, y + h - capH, 0);
    }

    /**
     * Builds a panel from three sheets: images[2] for the top and bottom runs (transforms 0 and
     * 1), images[7] for the left and right runs, and images[1] for the corners. A fill and four
     * images[12] bevel pieces inset by 2 px go on top. Tile counts round down, and one extra piece
     * placed against each far corner covers the remainder.
     */
    public static void drawCornerPanel(Graphics2 g, int x, int y, int w, int h)
    {
        int rightW = Image.widthOf(images[2].raw);
        int rightH = Image.heightOf(images[2].raw);
        int bottomW = Image.widthOf(images[7].raw);
        int bottomH = Image.heightOf(images[7].raw);
        int cornerW = Image.widthOf(images[1].raw);
        int cornerH = Image.heightOf(images[1].raw);
        int bevelW = Image.widthOf(images[12].raw);
        int bevelH = Image.heightOf(images[12].raw);
        int innerW = w - (cornerW << 1);
        int innerH = h - (cornerH << 1);
        int countX = innerW / rightW;
        int countY = innerH / rightW;
        g.drawRegion(images[2], 0, 0, rightW, rightH, 0,
                x + w - rightW - cornerW, y, 0);
        g.drawRegion(images[2], 0, 0, rightW, rightH, 1,
                x + w - rightW - cornerW, y + h - rightH, 0);
        g.drawRegion(images[7], 0, 0, bottomW, bottomH, 0,
                x, y + h - rightW - cornerW, 0);
        g.drawRegion(images[7], 0, 0, bottomW, bottomH, 2,
                x + w - rightH, y + h - rightW - cornerW, 0);

        for (int i = 0; i < countX; i++)
        {
            int tx = x + cornerW + i * rightW;
            g.drawRegion(images[2], 0, 0, rightW, rightH, 0, tx, y, 0);
            g.drawRegion(images[2], 0, 0, rightW, rightH, 1, tx, y + h - rightH, 0);
        }

        for (int i = 0; i < countY; i++)
        {
            int ty = y + cornerH + i * rightW;
            g.drawRegion(images[7], 0, 0, bottomW, bottomH, 0, x, ty, 0);
            g.drawRegion(images[7], 0, 0, bottomW, bottomH, 2, x + w - rightH, ty, 0);
        }
        g.drawRegion(images[1], 0, 0, cornerW, cornerH, 0, x, y, 0);
        g.drawRegion(images[1], 0, 0, cornerW, cornerH, 2, x + w - cornerW, y, 0);
        g.drawRegion(images[1], 0, 0, cornerW, cornerH, 3, x + w - cornerW, y + h - cornerH, 0);
        g.drawRegion(images[1], 0, 0, cornerW, cornerH, 1, x, y + h - cornerH, 0);
        // The fill is drawn after the border runs and corners, leaving only the outer 3 px of the
        // frame visible before the bevels go on.
        g.setColor(-2982612);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
        g.drawRegion(images[12], 0, 0, bevelW, bevelH, 0, x + 2, y + 2, 0);
        g.drawRegion(images[12], 0, 0, bevelW, bevelH, 2, x + w - 2 - bevelW, y + 2, 0);
        g.drawRegion(images[12], 0, 0, bevelW, bevelH, 3, x + w - 2 - bevelW,
                y + h - 2 - bevelH, 0);
        g.drawRegion(images[12], 0, 0, bevelW, bevelH, 1, x + 2,
                y + h - 2 - bevelH, 0);
    }

    /**
     * Unlike drawCornerPanel, this fills the rectangle itself and hangs the edge pieces outside
     * it, above y and beyond x + w. The corners overlap the rectangle by 2 px. count icons, spaced
     * by spacing, can then be strung along one side.
     */
    public static void drawBox(Graphics2 g, int x, int y, int w, int h, int mode, int count, int spacing)
    {
        int rightW = Image.widthOf(images[2].raw);
        int rightH = Image.heightOf(images[2].raw);
        int bottomW = Image.widthOf(images[7].raw);
        int bottomH = Image.heightOf(images[7].raw);
        int cornerW = Image.widthOf(images[1].raw);
        int cornerH = Image.heightOf(images[1].raw);
        int iconH = Image.heightOf(images[3].raw);
        g.setColor(-11646386);
        g.fillRect(x, y, w, h);
        int countX = (w - 4) / rightW;
        int countY = (h - 4) / rightW;
        g.drawRegion(images[2], 0, 0, rightW, rightH, 0,
                x + w - rightW - 2, y - rightH, 0);
        g.drawRegion(images[2], 0, 0, rightW, rightH, 1,
                x + w - rightW - 2, y + h, 0);
        g.drawRegion(images[7], 0, 0, bottomW, bottomH, 0,
                x - rightH, y + h - rightW - 2, 0);
        g.drawRegion(images[7], 0, 0, bottomW, bottomH, 2,
                x + w, y + h - rightW - 2, 0);
        for (int i = 0; i < countX; i++)
        {
            int tx = x + 2 + i * rightW;
            g.drawRegion(images[2], 0, 0, rightW, rightH, 0, tx, y - rightH, 0);
            g.drawRegion(images[2], 0, 0, rightW, rightH, 1, tx, y + h, 0);
        }

        for (int i = 0; i < countY; i++)
        {
            int ty = y + 2 + i * rightW;
            g.drawRegion(images[7], 0, 0, bottomW, bottomH, 0, x - rightH, ty, 0);
            g.drawRegion(images[7], 0, 0, bottomW, bottomH, 2, x + w, ty, 0);
        }

        g.drawRegion(images[1], 0, 0, cornerW, cornerH, 0,
                x - cornerW + 2, y - cornerH + 2, 0);
        g.drawRegion(images[1], 0, 0, cornerW, cornerH, 2,
                x + w - 2, y - cornerH + 2, 0);
        g.drawRegion(images[1], 0, 0, cornerW, cornerH, 3,
                x + w - 2, y + h - 2, 0);
        g.drawRegion(images[1], 0, 0, cornerW, cornerH, 1,
                x - cornerH + 2, y + h - 2, 0);
        // mode 0 lays the icons out along the top edge, mode 1 along the left edge
        if (mode == 0)
        {
            // Icons sit above the top edge pieces, and the first starts half a spacing in.
            drawIcons(g, x + spacing / 2 - 1, y - rightH - iconH, spacing, mode, count);
        }
        else if (mode == 1)
        {
            // Icons sit left of the left edge pieces, stepping downward.
            drawIcons(g, x - rightH - iconH, y + spacing / 2 - 1, spacing, mode, count);
        }
    }

    /**
     * The strip is cut into w / cellW cells, with images[8] at both ends and images[9] between;
     * the last cell is mirrored with transform 2. On pointer devices the last two cells are
     * replaced by one images[10] cap at the right end, which also shrinks the text area startX.
     * Example: w = 100, cellW = 10, no pointer gives count 10, rest 0, countX 8.
     */
    public static void drawNamedBox(Graphics2 g, int x, int y, int w, String text)
    {
        int cellW = Image.widthOf(images[9].raw);
        int cellH = Image.heightOf(images[9].raw);
        int edgeH = Image.heightOf(images[8].raw);
        int edgeW = Image.widthOf(images[8].raw);
        int capW = Image.widthOf(images[10].raw);
        int capH = Image.heightOf(images[10].raw);
        int count = w / cellW;
        int rest = w % cellW;
        int countX = GameScreen.hasPointer ? count - 3 : count - 2;
        int textX = x + 5;
        int textY = y - edgeH + 6;
        // From here edgeH is the height of the text background, 12 px less than the end piece.
        edgeH -= 12;
        int startX;
        if (GameScreen.hasPointer)
        {
            startX = edgeW - 5 + (count - 3) * cellW + (capW - 25) + rest;
        }
        else
        {
            startX = 2 * (edgeW - 5) + (count - 2) * cellW + rest;
        }
        g.drawRegion(images[9], 0, 0, cellW, cellH, 0,
                x + rest + countX * cellW, y - cellH - 1, 0);
        for (int i = 0; i < count; i++)
        {
            Image piece;
            // The ends of the strip use the end-piece image and the cells between use the middle
            // image.
            if (i == 0 || i == count - 1)
            {
                piece = images[8];
            }
            else
            {
                piece = images[9];
            }
            int flip = i == count - 1 ? 2 : 0;
            if (GameScreen.hasPointer)
            {
                // The cap is redrawn at the same spot on each pass. The skipped last two slots
                // leave its area free.
                g.drawRegion(images[10], 0, 0, capW, capH, 0,
                        x + w - capW, y - capH - 1, 0);
                if (i == count - 1 || i == count - 2)
                {
                    continue;
                }
            }
            int px = x + i * Image.widthOf(piece.raw);
            int py = y - Image.heightOf(piece.raw) - 1;
            // When w is not a whole number of cells, the last piece is pushed right to end at x +
            // w, so the gap falls inside the strip instead of at its end.
            if (rest > 0 && i == count - 1)
            {
                px = x + w - Image.widthOf(piece.raw);
            }
            g.drawRegion(piece, 0, 0, Image.widthOf(piece.raw), Image.heightOf(piece.raw),
                    flip, px, py, 0);
        }
        Font font = fontFor(0, 1);
        g.fillBox(textX + 1, textY, startX - 1, edgeH);
        // Fitting text uses align 2, anchored at the midpoint of the text area.
        int align = 2;
        int textCenter = textX + startX / 2;
        // text wider than the box is left-aligned and scrolled by hintCount
        if ((textWidth = font.stringWidth(text) - (startX - 2)) > 0)
        {
            align = 0;
            textCenter = textX + 1;
        }
        // Null or empty text leaves just the filled background.
        if (text != null && !text.equals(""))
        {
            font.drawString(g, text, textCenter - hintCount,
                    textY + edgeH / 2 - GameScreen.fontHeight / 2, align);
        }
        GameScreen.draw(g);
    }

    /**
     * Restarts the caption scroll at offset 0 and holds it for 1500 ms before it moves.
     */
    private static void resetTimers()
    {
        hintCount = 0;
        idleTicks = 0;
        hideUntil = GameScreen.lastFrameMillis + 1500L;
    }

    /**
     * Mode 0 steps along x using images[3], and any other mode steps along y using images[17].
     * Each icon is drawn at its image's full size.
     */
    private static void drawIcons(Graphics2 g, int x, int y, int size, int mode, int count)
    {
        g.setColor(-15463396);
        for (int i = 0; i < count; i++)
        {
            int ix = mode == 0 ? x + i * size : x;
            int iy = mode == 0 ? y : y + i * size;
            int kind = mode == 0 ? 0 : 4;
            Image icon = images[3];
            if (kind == 4)
            {
                icon = images[17];
            }
            g.drawRegion(icon, 0, 0, Image.widthOf(icon.raw),
                    Image.heightOf(icon.raw), 0, ix, iy, 0);
        }
    }

    /**
     * Only reorders the arguments, passing mode as drawTiledBorder's style.
     */
    public static void drawFramedBox(Graphics2 g, int x, int y, int w, int h, int mode)
    {
        drawTiledBorder(g, mode, x, y, w, h);
    }

    /**
     * Style 0 uses frameCorners with edgeTilesA, and any other style uses the alternate pair. Edge
     * frames are 0 top, 3 bottom, 1 left and 2 right. Both dimensions are raised to at least two
     * corner widths.
     */
    public static void drawTiledBorder(Graphics2 g, int style, int x, int y, int w, int h)
    {
        SpriteSheet corner = style == 0 ? frameCorners : altFrameCorners;
        SpriteSheet edge = style == 0 ? edgeTilesA : edgeTilesB;
        if (w < corner.width << 1)
        {
            w = corner.width << 1;
        }

        if (h < corner.width << 1)
        {
            h = corner.width << 1;
        }
        int innerW = w - (corner.width << 1);
        int innerH = h - (corner.height << 1);
        // When both inner sizes are non-positive, the four corner frames alone tile the box, with
        // no fill and no edges.
        if (innerW > 0 || innerH > 0)
        {
            // Rounded up, with the last tile right-aligned against the right corner. Example:
            // corner.width 8, edge.width 6, w = 41 gives innerW = 25 and 5 tiles, the last at x +
            // 27.
            int countX = innerW / edge.width;
            if (innerW % edge.width > 0)
            {
                countX++;
            }
            for (int i = 0; i < countX; i++)
            {
                if (i < countX - 1)
                {
                    edge.drawFrame(0, x + corner.width + i * edge.width, y, 0, g);
                    edge.drawFrame(3, x + corner.width + i * edge.width,
                            y + h - edge.height, 0, g);
                }
                else
                {
                    edge.drawFrame(0, x + w - corner.width - edge.width, y, 0, g);
                    edge.drawFrame(3, x + w - corner.width - edge.width,
                            y + h - edge.height, 0, g);
                }
            }

            if (innerH > 0)
            {
                int countY = innerH / edge.height;
                if (innerH % edge.height > 0)
                {
                    countY++;
                }

                for (int j = 0; j < countY; j++)
                {
                    if (j < countY - 1)
                    {
                        edge.drawFrame(1, x, y + corner.height + j * edge.height, 0, g);
                        edge.drawFrame(2, x + w - edge.width,
                                y + corner.height + j * edge.height, 0, g);
                    }
                    else
                    {
                        edge.drawFrame(1, x,
                                y + corner.height + j * 0
                                + (h - corner.height * 2 - edge.height), 0, g);
                        edge.drawFrame(2, x + w - corner.width,
                                y + h - corner.height - edge.height, 0, g);
                    }
                }
            }
        }
        else
        {
            corner.drawFrame(0, x, y, 0, g);
            corner.drawFrame(1, x + corner.width, y, 0, g);
            corner.drawFrame(2, x + corner.width, y + corner.height, 0, g);
            corner.drawFrame(3, x, y + corner.height, 0, g);
            return;
        }
        // The fill comes after the edges, so only their outer 2 px stay visible, and the corners
        // go on top afterward.
        g.setColor(-2982612);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        corner.drawFrame(0, x, y, 0, g);
        corner.drawFrame(1, x + w - corner.width, y, 0, g);
        corner.drawFrame(2, x + w - corner.width, y + h - corner.height, 0, g);
        corner.drawFrame(3, x, y + h - corner.height, 0, g);
    }

    /**
     * Same layout as drawFrame but from the borderEdge and borderCorner sheets, with tiles
     * stepping by the corner size. It has no minimum size, and the fill spans only the width
     * between the corners.
     */
    public static void drawTiledPanel(Graphics2 g, int x, int y, int w, int h)
    {
        int cornerW = borderCorner.width;
        int cornerH = borderCorner.height;
        int innerW = w - (cornerW << 1);
        int innerH = h - (cornerH << 1);
        g.setColor(-8041424);
        g.fillRect(x + cornerW, y + 2, innerW, h - 4);
        int countX = innerW / cornerW;
        if (innerW % cornerW > 0)
        {
            countX++;
        }

        for (int i = 0; i < countX; i++)
        {
            if (i < countX - 1)
            {
                borderEdge.drawFrame(0, x + cornerW + i * cornerW, y, 0, g);
                borderEdge.drawFrame(3, x + cornerW + i * cornerW,
                        y + h - cornerH, 0, g);
            }
            else
            {
                borderEdge.drawFrame(0, x + innerW, y, 0, g);
                borderEdge.drawFrame(3, x + innerW, y + h - cornerH, 0, g);
            }
        }
        int countY = innerH / cornerH;
        if (innerH % cornerH > 0)
        {
            countY++;
        }
        for (int i = 0; i < countY; i++)
        {
            if (i < countY - 1)
            {
                borderEdge.drawFrame(1, x, y + cornerH + i * cornerH, 0, g);
                borderEdge.drawFrame(2, x + w - cornerW,
                        y + cornerH + i * cornerH, 0, g);
            }
            else
            {
                borderEdge.drawFrame(1, x, y + innerH, 0, g);
                borderEdge.drawFrame(2, x + w - cornerW, y + innerH, 0, g);
            }

        }
        borderCorner.drawFrame(0, x, y, 0, g);
        borderCorner.drawFrame(1, x + w - cornerW, y, 0, g);
        borderCorner.drawFrame(2, x + w - cornerW, y + h - cornerH, 0, g);
        borderCorner.drawFrame(3, x, y + h - cornerH, 0, g);
    }

    /**
     * Only one branch runs per call, with the select key checked first, then key 12, then key 13.
     * Pending message queues take priority over widgets, and each show consumes the press by
     * returning. Keys are released and reset before activation so a held key fires once.
     */
    public void handleKeys()
    {
        if (GameScreen.isSelectKeyDown())
        {
            if (GameScreen.messages.selectQueue.size() > 0)
            {
                Dialogs.showNext(GameScreen.messages.selectQueue);
                return;
            }
            if (thirdWidget != null)
            {
                boolean pressed = false;
                // On pointer devices the select key alone is enough. Otherwise key 5 must also be
                // set.
                if (GameScreen.hasPointer || GameScreen.keyStates[5])
                {
                    pressed = true;
                }
                if (pressed)
                {
                    GameScreen.releaseKey(5);
                    GameScreen.resetKey(5);
                    thirdWidget.activate();
                }
            }
        }
        else if (GameScreen.keyStates[12])
        {
            if (firstWidget != null)
            {
                GameScreen.releaseKey(12);
                GameScreen.resetKey(12);
                firstWidget.activate();
            }
        }
        else if (GameScreen.keyStates[13])
        {
            if (GameScreen.messages.softKeyQueue.size() > 0)
            {
                Dialogs.showNext(GameScreen.messages.softKeyQueue);
                return;
            }
            if (secondWidget != null)
            {
                GameScreen.releaseKey(13);
                GameScreen.resetKey(13);
                secondWidget.activate();
            }
        }
    }

    /**
     * Runs only on pointer devices. Bounds are refreshed from the anchors each call so hit tests
     * match where drawWidgets paints. A held widget gets onHold instead of a tap check.
     */
    public void handlePointer()
    {
        if (GameScreen.hasPointer)
        {
            if (firstWidget != null)
            {
                firstWidget.setBounds(firstX, firstY, firstWidget.width, firstWidget.height);
                if (firstWidget.isHeld())
                {
                    firstWidget.onHold();
                }
                else if (GameScreen.wasTapped(firstX, firstY, firstWidget.width, firstWidget.height))
                {
                    firstWidget.activate();
                }
            }
            if (secondWidget != null)
            {
                secondWidget.setBounds(secondX, secondY, secondWidget.width, secondWidget.height);
                if (secondWidget.isHeld())
                {
                    secondWidget.onHold();
                }
                else if (GameScreen.wasTapped(secondX, secondY, secondWidget.width, secondWidget.height))
                {
                    secondWidget.activate();
                }
            }
            if (thirdWidget != null)
            {
                thirdWidget.setBounds(thirdX, thirdY, thirdWidget.width, thirdWidget.height);
                if (thirdWidget.isHeld())
                {
                    thirdWidget.onHold();
                    return;
                }
                if (GameScreen.wasTapped(thirdX, thirdY, thirdWidget.width, thirdWidget.height))
                {
                    thirdWidget.activate();
                }
            }
        }
    }

    /**
     * Two passes: mainH one pixel right and down, then mainA on top. Each pass is centred
     * vertically on y by half its own font height.
     */
    public static void drawCaption(Graphics2 g, String text, int x, int y)
    {
        Font.mainH.drawString(g, text, x + 1, y + 1 - Font.mainH.getHeight() / 2, 0);
        Font.mainA.drawString(g, text, x, y - Font.mainA.getHeight() / 2, 0);
    }

    /**
     * Maps 0, 1 and 2 to 3, 2 and 1, and -1 to 6. Any other value gives 0.
     */
    public static int toRowIndex(int value)
    {
        switch (value)
        {
            default:
                return 0;
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 1;
            case -1:
                return 6;
        }
    }

    /**
     * Codes 1, 2, 3 and 5 have their own value; code 5 matches drawPanel's accent 1. Every other
     * code falls back to the same value drawBox fills with.
     */
    public static int colorFor(int code)
    {
        switch (code)
        {
            case 5:
                return -5790905;

            case 1:
                return -13990400;

            case 2:
                return -6597485;

            case 3:
                return -3898817;
        }
        return -11646386;
    }

    /**
     * Pairs the inputs: 0 and 1 give 0, 2 and 3 give 4, 4 and 5 give 5, 6 and 7 give 2, and 8 to
     * 10 give 3. Anything else, including negatives, gives 6.
     */
    public static byte toFrameIndex(short index)
    {
        switch (index)
        {
            default:
                return 6;
            case 0:
            case 1:
                return 0;
            case 2:
            case 3:
                return 4;
            case 4:
            case 5:
                return 5;
            case 6:
            case 7:
                return 2;
            case 8:
            case 9:
            case 10:
                return 3;
        }
    }

    /**
     * Style 3 selects the bold fonts, 0 the plain, 2 the outline, and any other style the main
     * set. Within a family, indices 0 to 8 pick a face and anything else falls back to that
     * family's A face. Bold has fewer distinct faces, so indices 0, 2, 7 and 8 all give boldA.
     */
    public static Font fontFor(int index, int style)
    {
        if (style == 3)
        {
            switch (index)
            {
                default:
                    return Font.boldA;
                case 0:
                    return Font.boldA;
                case 1:
                    return Font.boldB;
                case 2:
                    return Font.boldA;
                case 3:
                    return Font.boldC;
                case 4:
                    return Font.boldD;
                case 5:
                    return Font.boldE;
                case 6:
                    return Font.boldF;
                case 7:
                    return Font.boldA;
                case 8:
                    return Font.boldA;
            }
        }
        if (style == 0)
        {
            switch (index)
            {
                default:
                    return Font.plainA;
                case 0:
                    return Font.plainA;
                case 1:
                    return Font.plainB;
                case 2:
                    return Font.plainC;
                case 3:
                    return Font.plainD;
                case 4:
                    return Font.plainE;
                case 5:
                    return Font.plainF;
                case 6:
                    return Font.plainG;
                case 7:
                    return Font.plainH;
                case 8:
                    return Font.plainI;
            }
        }
        if (style == 2)
        {
            switch (index)
            {
                default:
                    return Font.outlineA;
                case 0:
                    return Font.outlineA;
                case 1:
                    return Font.outlineB;
                case 2:
                    return Font.outlineC;
                case 3:
                    return Font.outlineD;
                case 4:
                    return Font.outlineE;
                case 5:
                    return Font.outlineF;
                case 6:
                    return Font.outlineG;
                case 7:
                    return Font.outlineH;
                case 8:
                    return Font.outlineI;
            }
        }
        switch (index)
        {
            default:
                return Font.mainA;
            case 0:
                return Font.mainA;
            case 1:
                return Font.mainB;
            case 2:
                return Font.mainC;
            case 3:
                return Font.mainD;
            case 4:
                return Font.mainE;
            case 5:
                return Font.mainF;
            case 6:
                return Font.mainG;
            case 7:
                return Font.mainH;
            case 8:
                return Font.mainI;
        }
    }

    /**
     * Pins value into 0..max, checking the lower bound first. Example: clamp(-5, 10) = 0 and
     * clamp(15, 10) = 10. If max is negative, a positive value returns max.
     */
    public static int clamp(int value, int max)
    {
        if (value < 0)
        {
            value = 0;
        }
        else if (value > max)
        {
            value = max;
        }

        return value;
    }

    /**
     * The first call only creates the sheet and draws nothing. Later calls tile w pixels centred
     * on x, rounding the count up. Every tile shows the same frame, which advances once per three
     * game frames. Example: w = 50, tile width 16 gives 4 tiles at x - 25, x - 9, x + 7, and the
     * last pulled to x + 9 so it ends at x + 25.
     */
    public final void drawHealthGauge(Graphics2 g, int x, int y, int w)
    {
        if (gauge == null)
        {
            gauge = new SpriteSheet(195);
        }
        else
        {
            int count = w / gauge.width;
            if (w % gauge.width != 0)
            {
                count++;
            }
            for (int i = 0; i < count; i++)
            {
                int frame = GameScreen.frameCounter / 3 % gauge.frameCount;
                int fx = x - w / 2 + i * gauge.width;
                int fy = y - gauge.height / 3;
                if (i == count - 1)
                {
                    fx = x - w / 2 + w - gauge.width;
                }

                gauge.drawFrame(frame, fx, fy, 0, g);
            }
        }
    }

    /**
     * Lays out icon, gap and text as one run. align 1 ends the run at x, align 2 centres it on x,
     * and any other value starts it at x. The text is centred vertically against the icon's
     * height. A null icon draws nothing. Any exception is swallowed, which can leave the icon
     * drawn without its text.
     */
    public static void drawIconLabel(Graphics2 g, String text, Font font, SpriteSheet icon, int iconFrame, int x, int y, int align, int gap)
    {
        if (icon != null)
        {
            try
            {
                int iconX = x;
                if (align == 1)
                {
                    iconX -= icon.width + font.stringWidth(text) + gap;
                }
                else if (align == 2)
                {
                    iconX -= (icon.width + font.stringWidth(text) + gap) / 2;
                }

                int textX = iconX + icon.width + gap;
                int frame = GameScreen.frameCounter;
                icon.drawFrameAlpha(iconFrame, iconX, y, 0, 20, g);
                font.drawString(g, text, textX,
                        y + (icon.height - font.getHeight()) / 2 + 1, 0);
                return;
            }
            catch (Exception ex)
            {
                return;
            }
        }
    }

    public static void drawRank(Graphics2 g, int rank, int x, int y)
    {
        // Ranks 1 to 3 use frames 0 to 2, and any other non-default rank uses frame 3.
        if (rank != Hero.defaultLevel)
        {
            SpriteSheet frames = rankFrames;
            int index = 3;
            if (rank > 0 && rank < 4)
            {
                index = rank - 1;
            }
            frames.drawFrame(index, x, y, 0, g);
        }
        else if (rankImage != null && rankImage.raw != null)
        {
            g.drawImage(rankImage, x, y, 0);
        }
        else
        {
            // The call that loads the image draws nothing. The image appears from the next call
            // on.
            rankImage = Image.load("/interface/i_rank_2.png");
        }
    }

    /**
     * Looks the image up in ImageCache under category 8 with the default image set.
     */
    public static Image loadImage(String path, String name)
    {
        return ImageCache.getImage((byte) 8, path, name, ImageCache.defaultImages).image;
    }

    /**
     * Splits the loaded image into count equal frames stacked vertically. Example: a 64 px tall
     * image with count 4 gives 16 px frames. Returns null when nothing loads; count must be
     * non-zero or the division throws.
     */
    public static SpriteSheet loadFrames(String path, String name, int count)
    {
        SpriteSheet frames = null;
        Image loaded;
        if ((loaded = ImageCache.getImage((byte) 8, path, name,
                ImageCache.defaultImages).image) != null)
        {
            frames = new SpriteSheet(loaded, loaded.width(),
                    loaded.height() / count);
        }

        return frames;
    }

    /**
     * Sizes are rounded down to whole tiles, so any partial tile at the right or bottom is left
     * undrawn. Example: w = 50 with 16 px tiles draws 3 columns covering 48 px. Tiles go column by
     * column.
     */
    public static void fillWithTiles(Graphics2 g, int x, int y, int w, int h)
    {
        if (w % tileImage.width() != 0)
        {
            w = w / tileImage.width() * tileImage.width();
        }

        if (h % tileImage.height() != 0)
        {
            h = h / tileImage.height() * tileImage.height();
        }
        for (int i = 0; i < w / tileImage.width(); i++)
        {
            for (int j = 0; j < h / tileImage.height(); j++)
            {
                int tx = x + i * tileImage.width();
                int ty = y + j * tileImage.height();
                g.drawImage(tileImage, tx, ty, 0);
            }

        }
    }

    /**
     * Only builds the lookup tables and the empty images array. The images and sheets themselves
     * are assigned from elsewhere.
     */
    public static void cinitclone()
    {
        cellSpans = new int[]
        {2, 1, 1};
        colorTable = (new int[][]
                {
                    {-1, -1776411, -3289393, -5066061, -7105388, -8882056},
                    {-16715264, -16718592, -16724992, -16731392, -16738048, -16744448},
                    {-3276545, -4718363, -6094644, -7405389, -8781671, -10092416},
                    {-33024, -1740032, -3381760, -5023488, -6730752, -8372224},
                    {-16740097, -16743707, -16749108, -16752717, -16756071, -16759680},
                    {-1024, -1714176, -4142080, -5000960, -6713344, -8486912},
                    {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}
                });
        images = new Image[22];
        int[] colors =
        {-15463396, -855308};
    }

    /**
     * After this, the panel painters need their images and sheets reassigned, and cinitclone run
     * again for the tables and images array, before use. Instance fields such as widgets and gauge
     * are left as they are.
     */
    public static void clears()
    {
        cellSpans = null;
        colorTable = null;
        images = null;
        backgroundImage = null;
        buttonImage = null;
        slotImage = null;
        barImage = null;
        iconImage = null;
        cursorImage = null;
        badgeImage = null;
        lockImage = null;
        cornerIcon = null;
        arrowImage = null;
        markerImage = null;
        tileImage = null;
        rankImage = null;
        titleFrames = null;
        dotFrames = null;
        borderCorner = null;
        borderEdge = null;
        hintFrames = null;
        frameCorners = null;
        altFrameCorners = null;
        scrollFrames = null;
        sliderFrames = null;
        checkFrames = null;
        toggleFrames = null;
        numberFrames = null;
        letterFrames = null;
        flagFrames = null;
        pipFrames = null;
        starFrames = null;
        coinFrames = null;
        gemFrames = null;
        keyFrames = null;
        heartFrames = null;
        rankFrames = null;
        scoreFrames = null;
        timerFrames = null;
        ribbonFrames = null;
        shieldFrames = null;
        crownFrames = null;
        medalFrames = null;
        trophyFrames = null;
        edgeTilesA = null;
        edgeTilesB = null;
        firstX = 0;
        firstY = 0;
        secondX = 0;
        secondY = 0;
        thirdX = 0;
        thirdY = 0;
        hintCount = 0;
        textWidth = 0;
        lastLevel = 0;
        idleTicks = 0;
        hideUntil = 0L;
    }
}
