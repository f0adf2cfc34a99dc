/*
 * Draws a bottom bar of up to three buttons, and gives static helpers that build panels, bars,
 * borders, labels and icons from shared sprite and bitmap fields. The constructor sets the button
 * positions from the Display size. draw shows the buttons unless a dialog is open or the battle
 * screen is hidden; activate routes key input to them and updateWidgets routes taps. drawLabel
 * stores how far a caption overflows its clipped area in textOverflow, and update then moves
 * scrollOffset along after a delay, pausing at the end before resetTimer starts it over. The
 * static initializer builds the palettes and a 22-slot sprite array, and clears releases the
 * assets and zeroes the positions and scroll state.
 */
package game2;

import game2.main.Display;

public class Hud {
    // Screen positions of the three widgets, set by the constructor.
    private static int firstX;
    private static int firstY;
    private static int secondX;
    private static int secondY;
    private static int thirdX;
    private static int thirdY;
    /**
     * Bottom-left button, drawn at firstX/firstY and pressed by key 12 or by a tap inside its
     * bounds.
     */
    public Button firstWidget;
    /**
     * Bottom-right button, pressed by key 13 when no menu is open, or by a tap.
     */
    public Button secondWidget;
    /**
     * Bottom-centre button, pressed while the attack key is held when no sub-menu is open, or by a
     * tap.
     */
    public Button thirdWidget;
    public Button spareWidget;
    public static Animation arrowSprite;
    public static Animation altBarEndSprite;
    public static Bitmap arrowImage;
    public static Bitmap backgroundImage;
    public static Animation barEndSprite;
    public static Animation borderSprite;
    public static Bitmap cornerImage;
    public static Animation coinSprite;
    public static Bitmap cursorImage;
    public static Animation crownSprite;
    public static Animation digitSprite;
    public static Bitmap emblemImage;
    public static Animation gemSprite;
    public static Animation heartSprite;
    public static Bitmap logoImage;
    public static Bitmap badgeImage;
    public static Animation markerSprite;
    public static Animation medalSprite;
    public static Animation panelCornerSprite;
    private static Bitmap rankImage;
    public static Animation ribbonSprite;
    public static Animation scrollSprite;
    public static Animation starSprite;
    public static Animation symbolSprite;
    public static Bitmap tileImage;
    public static Animation trophySprite;
    public static Bitmap glossImage;
    public static Bitmap bannerImage;
    public static Bitmap frameImage;
    public static Bitmap shadowImage;
    public static Animation iconSprite;
    public static Animation rankBadgeSprite;
    public static Animation flagSprite;
    public static Animation keySprite;
    public static Animation lockSprite;
    public static Animation doorSprite;
    public static Animation pipSprite;
    public static Animation dotSprite;
    public static Animation letterSprite;
    public static Animation altBorderSprite;
    public static Animation hpBarSprite;
    public static Animation hpFillSprite;
    public static Animation panelEdgeSprite;
    // State of the scrolling label text.
    private static int scrollOffset;
    /**
     * Pixels by which the last caption drawn by drawLabel is wider than its text area; a positive
     * value means update scrolls it.
     */
    private static int textOverflow;
    /**
     * Overflow seen by the previous update call; a change restarts the scroll from zero.
     */
    private static int lastOverflow;
    /**
     * Number of update calls spent at the end of the scroll; above 50 the scroll restarts.
     */
    private static int pauseTicks;
    /**
     * frameTimeMillis value after which the scroll may advance; resetTimer sets it 1500 ms ahead.
     */
    private static long scrollResumeTime;
    /**
     * cinitclone creates this as 22 null slots; the drawing helpers read fixed indices from it and
     * need those slots set before they are called.
     */
    public static Bitmap[] sprites;
    public static int[] sizes;
    /**
     * Seven rows of six colour ints each, set by cinitclone.
     */
    public static int[][] palettes;

    /**
     * Positions are static, so each new Hud overwrites them for all instances. All three sit one
     * pixel above the bottom edge. Example: on a 240x320 display with 60x20 buttons and centerX
     * 120, first is at (1, 299), second at (179, 299) and third at (90, 299).
     */
    public Hud() {
        firstX = 1;
        firstY = Display.height - Button.buttonHeight - 1;
        secondX = Display.width - Button.buttonWidth - 1;
        secondY = Display.height - Button.buttonHeight - 1;
        thirdX = Display.centerX - Button.buttonWidth / 2;
        thirdY = Display.height - Button.buttonHeight - 1;
    }

    public void draw(Canvas2 g) {
        // Resets the clip first, so a clip left by earlier drawing cannot cut the buttons off.
        GameCanvas.resetClip(g);
        if (GameCanvas.dialogScreen == null && !BattleScreen2.hidden) {
            this.drawWidgets(g);
        }
    }

    /**
     * Draws one square cornerImage region, cornerW by cornerW, at the four corners of the
     * rectangle, each with a different transform code. Nothing is drawn while cornerImage is null.
     * borderPad is 2 when frameCounter % 20 is 11 to 19 and 1 otherwise, so the corners pulse one
     * pixel outward for 9 of every 20 counter ticks.
     */
    public static void drawCornerFrame(Canvas2 g, int x, int y, int w, int h) {
        if (cornerImage != null) {
            int borderPad = 1;
            if (GameCanvas.frameCounter % 20 > 10) {
                ++borderPad;
            }
            int cornerW = cornerImage.width();
            g.drawRegion(cornerImage, 0, 0, cornerW, cornerW, 0, x - borderPad, y - borderPad, 0);
            g.drawRegion(cornerImage, 0, 0, cornerW, cornerW, 2, x + w - cornerW + borderPad + 1, y - borderPad, 0);
            g.drawRegion(cornerImage, 0, 0, cornerW, cornerW, 3, x + w - cornerW + borderPad + 1, y + h - cornerW + borderPad, 0);
            g.drawRegion(cornerImage, 0, 0, cornerW, cornerW, 6, x - borderPad, y + h - cornerW + borderPad, 0);
        }
    }

    /**
     * A negative frame animates the gem, stepping one frame every 2 counter ticks; e.g.
     * frameCounter 13 with 4 frames gives 6 % 4 = frame 2. Any other frame is drawn as given.
     */
    public static void drawGem(Canvas2 g, int frame, int x, int y, int sz) {
        if (frame < 0) {
            gemSprite.draw(GameCanvas.frameCounter / 2 % gemSprite.frameCount, x, y, 0, sz, g);
        } else {
            gemSprite.draw(frame, x, y, 0, sz, g);
        }
    }

    // Scrolls an overflowing label, pausing at the end before restarting.
    public void update() {
        // Keeps the overflow value read before the change check below; that check may reset the
        // timer.
        int overflow = textOverflow;
        // A different overflow from drawLabel restarts the scroll at offset 0, with a fresh 1500
        // ms wait.
        if (lastOverflow != textOverflow) {
            lastOverflow = textOverflow;
            Hud.resetTimer();
        }
        if (overflow > 0) {
            // Once the text has moved its full overflow, calls are counted; on the 51st,
            // resetTimer sends it back to offset 0 and waits 1500 ms again.
            if (scrollOffset >= textOverflow) {
                ++pauseTicks;
                if (pauseTicks > 50) {
                    Hud.resetTimer();
                    return;
                }
            } else if (scrollResumeTime - GameCanvas.frameTimeMillis < 0L) {
                ++scrollOffset;
            }
        }
    }

    public void onTick(int n) {
    }

    /**
     * A null button slot is skipped, so any subset of the three can be shown.
     */
    public final void drawWidgets(Canvas2 g) {
        if (this.firstWidget != null) {
            this.firstWidget.draw(g, firstX, firstY);
        }
        if (this.secondWidget != null) {
            this.secondWidget.draw(g, secondX, secondY);
        }
        if (this.thirdWidget != null) {
            this.thirdWidget.draw(g, thirdX, thirdY);
        }
    }

    public void onClick(int screenX, int screenY) {
    }

    public void onRelease(int screenX, int screenY) {
    }

    /**
     * Fills an inset body with colors[0], then draws an outer outline in colors[2] and an inner
     * one in colors[1]; highlighted switches to the second palette. slice > 0 draws a 1-pixel
     * divider and confines the style fill to its left side; otherwise the style fill spans the
     * full width. Example: w 100 and slice 30 put the divider at x + 31, and style 1 fills from x
     * + 2 for 27 pixels. Styles other than 1 and 2 add no fill.
     */
    public static void drawFancyPanel(Canvas2 g, int x, int y, int w, int h, int slice, boolean highlighted, int style) {
        int[] colors = new int[]{-10928849, -8300224, -13359589};
        if (highlighted) {
            colors = new int[]{-3308998, -1400237, -9944034};
        }
        g.setColor(colors[0]);
        g.fillRect(x + 2, y + 1, w - 3, h - 3);
        g.setColor(colors[2]);
        g.drawRect(x, y, w, h - 1);
        g.setColor(colors[1]);
        g.drawRect(x + 1, y, w - 2, h - 2);
        int dividerX = slice;
        if (slice > 0) {
            // The divider is still drawn in colors[1], the last colour set.
            g.fillRect(x + 1 + slice, y, 1, h - 2);
        } else {
            dividerX = w;
        }
        if (style == 1) {
            g.setColor(-5790905);
            g.fillRect(x + 2, y + 1, dividerX - 3, h - 3);
        } else if (style == 2) {
            g.setColor(-2537914);
            g.fillRect(x + 2, y + 1, dividerX - 3, h - 3);
        }
        if (highlighted) {
            // Draws the pulsing corner frame one pixel outside the panel.
            Hud.drawCornerFrame(g, x - 1, y - 1, w + 1, h + 2);
        }
    }

    /**
     * Each sheet holds four tiles stacked vertically, hence the height / 4. Width and height are
     * raised to at least three tiles. The solid fill goes first, then the edges, and the corners
     * from srcTile go last so they sit on top. Top and bottom edges use rows 0 and 3 of fillTile.
     * The last piece is snapped to x + endX so it ends flush with the right corner; e.g. tileW 8
     * and w 30 give endX 14 and 2 segments, at x + 8 and x + 14, ending at x + 22.
     */
    public static void drawTiledPanel(Canvas2 g, int x, int y, int w, int h, boolean highlighted) {
        Bitmap srcTile = highlighted ? sprites[14] : sprites[15];
        Bitmap fillTile = highlighted ? sprites[19] : sprites[20];
        int tileW = srcTile.width();
        int tileH = srcTile.height() / 4;
        if (w < tileW * 3) {
            w = tileW * 3;
        }
        if (h < tileH * 3) {
            h = tileH * 3;
        }
        int endX = w - (tileW << 1);
        int endY = h - (tileH << 1);
        g.setColor(-8041424);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        int segs = endX / tileW;
        if (endX % tileW > 0) {
            ++segs;
        }
        for (int i = 0; i < segs; ++i) {
            if (i < segs - 1) {
                g.drawRegion(fillTile, 0, 0, tileW, tileH, 0, x + tileW + i * tileW, y, 0);
                g.drawRegion(fillTile, 0, tileH * 3, tileW, tileH, 0, x + tileW + i * tileW, y + h - tileH, 0);
                continue;
            }
            g.drawRegion(fillTile, 0, 0, tileW, tileH, 0, x + endX, y, 0);
            g.drawRegion(fillTile, 0, tileH * 3, tileW, tileH, 0, x + endX, y + h - tileH, 0);
        }
        // Left and right edges work the same way with rows 1 and 2 of the edge sheet, and the last
        // piece is snapped to y + endY.
        segs = endY / tileH;
        if (endY % tileH > 0) {
            ++segs;
        }
        for (int i = 0; i < segs; ++i) {
            if (i < segs - 1) {
                g.drawRegion(fillTile, 0, tileH, tileW, tileH, 0, x, y + tileH + i * tileW, 0);
                g.drawRegion(fillTile, 0, tileH << 1, tileW, tileH, 0, x + w - tileW, y + tileH + i * tileW, 0);
                continue;
            }
            g.drawRegion(fillTile, 0, tileH, tileW, tileH, 0, x, y + endY, 0);
            g.drawRegion(fillTile, 0, tileH << 1, tileW, tileH, 0, x + w - tileW, y + endY, 0);
        }
        g.drawRegion(srcTile, 0, 0, tileW, tileH, 0, x, y, 0);
        g.drawRegion(srcTile, 0, tileH, tileW, tileH, 0, x + w - tileW, y, 0);
        g.drawRegion(srcTile, 0, tileH << 1, tileW, tileH, 0, x + w - tileW, y + h - tileH, 0);
        g.drawRegion(srcTile, 0, tileH * 3, tileW, tileH, 0, x, y + h - tileH, 0);
    }

    /**
     * Passes the same values to drawBar with the style moved to the second argument.
     */
    public static void drawBarStyled(Canvas2 g, int x, int y, int w, int h, int style) {
        Hud.drawBar(g, style, x, y, w, h);
    }

    /**
     * Style 0 picks the main end and border sprites; any other value picks the alternate ones.
     * Both sides are raised to at least twice the corner sprite's width. Top and bottom edges use
     * frames 0 and 3, with the last piece placed flush before the right corner; e.g. corner 6 and
     * edge 4 with w 20 give spanX 8, 2 segments, at x + 6 and x + 10. The side edges are drawn
     * only when spanY > 0.
     */
    public static void drawBar(Canvas2 g, int style, int x, int y, int w, int h) {
        Animation cornerSpr = style == 0 ? barEndSprite : altBarEndSprite;
        Animation edgeSpr = style == 0 ? borderSprite : altBorderSprite;
        if (w < cornerSpr.width << 1) {
            w = cornerSpr.width << 1;
        }
        if (h < cornerSpr.width << 1) {
            h = cornerSpr.width << 1;
        }
        int spanX = w - (cornerSpr.width << 1);
        int spanY = h - (cornerSpr.height << 1);
        // With no room for edges in either direction, the four corners are drawn touching each
        // other and the method returns without the fill.
        if (spanX <= 0 && spanY <= 0) {
            cornerSpr.drawFrame(0, x, y, 0, g);
            cornerSpr.drawFrame(1, x + cornerSpr.width, y, 0, g);
            cornerSpr.drawFrame(2, x + cornerSpr.width, y + cornerSpr.height, 0, g);
            cornerSpr.drawFrame(3, x, y + cornerSpr.height, 0, g);
            return;
        }
        int segs = spanX / edgeSpr.width;
        if (spanX % edgeSpr.width > 0) {
            ++segs;
        }
        for (int i = 0; i < segs; ++i) {
            if (i < segs - 1) {
                edgeSpr.drawFrame(0, x + cornerSpr.width + i * edgeSpr.width, y, 0, g);
                edgeSpr.drawFrame(3, x + cornerSpr.width + i * edgeSpr.width, y + h - edgeSpr.height, 0, g);
                continue;
            }
            edgeSpr.drawFrame(0, x + w - cornerSpr.width - edgeSpr.width, y, 0, g);
            edgeSpr.drawFrame(3, x + w - cornerSpr.width - edgeSpr.width, y + h - edgeSpr.height, 0, g);
        }
        if (spanY > 0) {
            int rows = spanY / edgeSpr.height;
            if (spanY % edgeSpr.height > 0) {
                ++rows;
            }
            for (int i = 0; i < rows; ++i) {
                if (i < rows - 1) {
                    edgeSpr.drawFrame(1, x, y + cornerSpr.height + i * edgeSpr.height, 0, g);
                    edgeSpr.drawFrame(2, x + w - edgeSpr.width, y + cornerSpr.height + i * edgeSpr.height, 0, g);
                    continue;
                }
                edgeSpr.drawFrame(1, x, y + h - cornerSpr.height - edgeSpr.height, 0, g);
                edgeSpr.drawFrame(2, x + w - cornerSpr.width, y + h - cornerSpr.height - edgeSpr.height, 0, g);
            }
        }
        // The fill is inset 2 pixels and drawn before the corners, so the corners end up on top of
        // it.
        g.setColor(-2982612);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        cornerSpr.drawFrame(0, x, y, 0, g);
        cornerSpr.drawFrame(1, x + w - cornerSpr.width, y, 0, g);
        cornerSpr.drawFrame(2, x + w - cornerSpr.width, y + h - cornerSpr.height, 0, g);
        cornerSpr.drawFrame(3, x, y + h - cornerSpr.height, 0, g);
    }

    /**
     * Unlike drawBar, this does not enlarge w or h. The fill covers only the area between the left
     * and right corners. Edge pieces step by the corner size, and the last one is placed at spanX
     * so it ends against the far corner. Example: cornerW 5 and w 23 give spanX 13 and 3 pieces,
     * at x + 5, x + 10 and x + 13, the last ending at x + 18.
     */
    public static void drawPanelFrame(Canvas2 g, int x, int y, int w, int h) {
        int cornerW = panelCornerSprite.width;
        int cornerH = panelCornerSprite.height;
        int spanX = w - (cornerW << 1);
        int spanY = h - (cornerH << 1);
        g.setColor(-8041424);
        g.fillRect(x + cornerW, y + 2, spanX, h - 4);
        int segs = spanX / cornerW;
        if (spanX % cornerW > 0) {
            ++segs;
        }
        for (int i = 0; i < segs; ++i) {
            if (i < segs - 1) {
                panelEdgeSprite.drawFrame(0, x + cornerW + i * cornerW, y, 0, g);
                panelEdgeSprite.drawFrame(3, x + cornerW + i * cornerW, y + h - cornerH, 0, g);
                continue;
            }
            panelEdgeSprite.drawFrame(0, x + spanX, y, 0, g);
            panelEdgeSprite.drawFrame(3, x + spanX, y + h - cornerH, 0, g);
        }
        segs = spanY / cornerH;
        if (spanY % cornerH > 0) {
            ++segs;
        }
        for (int i = 0; i < segs; ++i) {
            if (i < segs - 1) {
                panelEdgeSprite.drawFrame(1, x, y + cornerH + i * cornerH, 0, g);
                panelEdgeSprite.drawFrame(2, x + w - cornerW, y + cornerH + i * cornerH, 0, g);
                continue;
            }
            panelEdgeSprite.drawFrame(1, x, y + spanY, 0, g);
            panelEdgeSprite.drawFrame(2, x + w - cornerW, y + spanY, 0, g);
        }
        panelCornerSprite.drawFrame(0, x, y, 0, g);
        panelCornerSprite.drawFrame(1, x + w - cornerW, y, 0, g);
        panelCornerSprite.drawFrame(2, x + w - cornerW, y + h - cornerH, 0, g);
        panelCornerSprite.drawFrame(3, x, y + h - cornerH, 0, g);
    }

    public void activate() {
        // Input is handled in a fixed priority order. While the select key is held, an open sub-menu takes
        // input before the third widget. Otherwise key 12 goes to the first widget, and key 13
        // goes to the open menus and then to the second widget.
        if (GameCanvas.isAttackKeyHeld()) {
            if (GameCanvas.messageBox.subMenus.size() > 0) {
                ItemMenu.updateFirst(GameCanvas.messageBox.subMenus);
                return;
            }
            if (this.thirdWidget != null) {
                // The third button fires when the device reports pointer events or key 5 is held;
                // with neither, the call ends without action.
                boolean triggered = false;
                if (GameCanvas.hasPointerEvents || GameCanvas.keyHeld[5]) {
                    triggered = true;
                }
                if (triggered) {
                    // Clears key 5's down and held flags before the press, so the same key state
                    // is not handled again on the next call.
                    GameCanvas.clearKeyDown(5);
                    GameCanvas.clearKeyHeld(5);
                    this.thirdWidget.press();
                    return;
                }
                return;
            }
        } else if (GameCanvas.keyHeld[12]) {
            if (this.firstWidget != null) {
                // Clears key 12's flags before the press so it fires once per key press. With no
                // first button, nothing happens.
                GameCanvas.clearKeyDown(12);
                GameCanvas.clearKeyHeld(12);
                this.firstWidget.press();
                return;
            }
        } else if (GameCanvas.keyHeld[13]) {
            // An open menu takes key 13 first, and the second button only gets it when no menu is
            // open.
            if (GameCanvas.messageBox.menus.size() > 0) {
                ItemMenu.updateFirst(GameCanvas.messageBox.menus);
                return;
            }
            if (this.secondWidget != null) {
                GameCanvas.clearKeyDown(13);
                GameCanvas.clearKeyHeld(13);
                this.secondWidget.press();
            }
        }
    }

    /**
     * Does nothing without pointer events. For each present button, the bounds are refreshed from
     * the static position and the button's own size. A hovered button is released; otherwise a tap
     * inside the rectangle presses it.
     */
    public void updateWidgets() {
        if (GameCanvas.hasPointerEvents) {
            if (this.firstWidget != null) {
                this.firstWidget.setBounds(firstX, firstY, this.firstWidget.width, this.firstWidget.height);
                if (this.firstWidget.isHovered()) {
                    this.firstWidget.release();
                } else if (GameCanvas.isTapInRect(firstX, firstY, this.firstWidget.width, this.firstWidget.height)) {
                    this.firstWidget.press();
                }
            }
            if (this.secondWidget != null) {
                this.secondWidget.setBounds(secondX, secondY, this.secondWidget.width, this.secondWidget.height);
                if (this.secondWidget.isHovered()) {
                    this.secondWidget.release();
                } else if (GameCanvas.isTapInRect(secondX, secondY, this.secondWidget.width, this.secondWidget.height)) {
                    this.secondWidget.press();
                }
            }
            if (this.thirdWidget != null) {
                this.thirdWidget.setBounds(thirdX, thirdY, this.thirdWidget.width, this.thirdWidget.height);
                if (this.thirdWidget.isHovered()) {
                    this.thirdWidget.release();
                    return;
                }
                if (GameCanvas.isTapInRect(thirdX, thirdY, this.thirdWidget.width, this.thirdWidget.height)) {
                    this.thirdWidget.press();
                }
            }
        }
    }

    /**
     * Draws a one-pixel drop shadow with plainFont7, then the text with plainFont0 on top, each
     * raised by half its line height so the text is centred on y; e.g. line height 12 and y 50 put
     * the top at 44 and the shadow at 45.
     */
    public static void drawTitle(Canvas2 g, String s, int x, int y) {
        Font.plainFont7.drawString(g, s, x + 1, y + 1 - Font.plainFont7.lineHeight() / 2, 0);
        Font.plainFont0.drawString(g, s, x, y - Font.plainFont0.lineHeight() / 2, 0);
    }

    /**
     * Maps 1 to 2, 2 to 1, 0 to 3 and -1 to 6; every other value returns 0.
     */
    public static int toSlot(int value) {
        switch (value) {
            case 1: {
                return 2;
            }
            case 2: {
                return 1;
            }
            case 0: {
                return 3;
            }
            case -1: {
                return 6;
            }
        }
        return 0;
    }

    /**
     * Only types 1, 2, 3 and 5 have their own colours; 4 and every other value fall back to the
     * same colour that drawFancyBorder fills with.
     */
    public static int getColor(int type) {
        switch (type) {
            case 1: {
                return -13990400;
            }
            case 2: {
                return -6597485;
            }
            case 3: {
                return -3898817;
            }
            case 5: {
                return -5790905;
            }
        }
        return -11646386;
    }

    /**
     * Groups the input in pairs, 0-1 to 0, 2-3 to 4, 4-5 to 5, 6-7 to 2, and 8-10 to 3; any other
     * value, negatives included, gives 6.
     */
    public static byte getFrame(short s) {
        switch (s) {
            case 0:
            case 1: {
                return 0;
            }
            case 2:
            case 3: {
                return 4;
            }
            case 4:
            case 5: {
                return 5;
            }
            case 6:
            case 7: {
                return 2;
            }
            case 8:
            case 9:
            case 10: {
                return 3;
            }
        }
        return 6;
    }

    /**
     * Style 3 picks the accent family, style 0 the base family, style 2 the outline family, and
     * any other style the plain family. Within the base, outline and plain families, index 0 to 8
     * picks the font with the same number. The accent family has only six fonts: indices 0, 2, 7
     * and 8 give accentFont0, while 1 and 3 to 6 give accentFont1 to accentFont5. An index out of
     * range gives font 0 of the chosen family.
     */
    public static Font getFont(int index, int style) {
        if (style == 3) {
            switch (index) {
                case 0: {
                    return Font.accentFont0;
                }
                case 1: {
                    return Font.accentFont1;
                }
                case 2: {
                    return Font.accentFont0;
                }
                case 3: {
                    return Font.accentFont2;
                }
                case 4: {
                    return Font.accentFont3;
                }
                case 5: {
                    return Font.accentFont4;
                }
                case 6: {
                    return Font.accentFont5;
                }
                case 7: {
                    return Font.accentFont0;
                }
                case 8: {
                    return Font.accentFont0;
                }
            }
            return Font.accentFont0;
        }
        if (style == 0) {
            switch (index) {
                case 0: {
                    return Font.baseFont0;
                }
                case 1: {
                    return Font.baseFont1;
                }
                case 2: {
                    return Font.baseFont2;
                }
                case 3: {
                    return Font.baseFont3;
                }
                case 4: {
                    return Font.baseFont4;
                }
                case 5: {
                    return Font.baseFont5;
                }
                case 6: {
                    return Font.baseFont6;
                }
                case 7: {
                    return Font.baseFont7;
                }
                case 8: {
                    return Font.baseFont8;
                }
            }
            return Font.baseFont0;
        }
        if (style == 2) {
            switch (index) {
                case 0: {
                    return Font.outlineFont0;
                }
                case 1: {
                    return Font.outlineFont1;
                }
                case 2: {
                    return Font.outlineFont2;
                }
                case 3: {
                    return Font.outlineFont3;
                }
                case 4: {
                    return Font.outlineFont4;
                }
                case 5: {
                    return Font.outlineFont5;
                }
                case 6: {
                    return Font.outlineFont6;
                }
                case 7: {
                    return Font.outlineFont7;
                }
                case 8: {
                    return Font.outlineFont8;
                }
            }
            return Font.outlineFont0;
        }
        switch (index) {
            case 0: {
                return Font.plainFont0;
            }
            case 1: {
                return Font.plainFont1;
            }
            case 2: {
                return Font.plainFont2;
            }
            case 3: {
                return Font.plainFont3;
            }
            case 4: {
                return Font.plainFont4;
            }
            case 5: {
                return Font.plainFont5;
            }
            case 6: {
                return Font.plainFont6;
            }
            case 7: {
                return Font.plainFont7;
            }
            case 8: {
                return Font.plainFont8;
            }
        }
        return Font.plainFont0;
    }

    /**
     * Limits value to the range 0 to max; e.g. clamp(-3, 10) is 0 and clamp(15, 10) is 10. If max
     * is negative, a negative value still becomes 0 and any other value becomes max.
     */
    public static int clamp(int value, int max) {
        if (value < 0) {
            value = 0;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    /**
     * Created on the first drawSpinner call and kept for later calls on this instance.
     */
    private Animation loadingSprite;

    /**
     * The first call only creates the sprite and draws nothing. Later calls tile it across w,
     * centred on x, with every copy on the same frame, which moves on every 3 counter ticks. The
     * last copy is right-aligned so the row ends exactly at x + w / 2. Example: w 50 with a
     * 16-pixel sprite gives 4 copies, at x - 25, x - 9, x + 7 and x + 9.
     */
    public final void drawSpinner(Canvas2 g, int x, int y, int w) {
        if (this.loadingSprite == null) {
            this.loadingSprite = new Animation(195);
            return;
        }
        int count = w / this.loadingSprite.width;
        if (w % this.loadingSprite.width != 0) {
            ++count;
        }
        for (int i = 0; i < count; ++i) {
            int frame = GameCanvas.frameCounter / 3 % this.loadingSprite.frameCount;
            int drawX = x - w / 2 + i * this.loadingSprite.width;
            int drawY = y - this.loadingSprite.height / 3;
            if (i == count - 1) {
                drawX = x - w / 2 + w - this.loadingSprite.width;
            }
            this.loadingSprite.drawFrame(frame, drawX, drawY, 0, g);
        }
    }

    /**
     * Run from the static initializer, so the arrays exist before any drawing. The sprite slots
     * stay null until they are assigned.
     */
    public static void cinitclone() {
        sizes = new int[]{2, 1, 1};
        palettes = new int[][]{{-1, -1776411, -3289393, -5066061, -7105388, -8882056}, {-16715264, -16718592, -16724992, -16731392, -16738048, -16744448}, {-3276545, -4718363, -6094644, -7405389, -8781671, -10092416}, {-33024, -1740032, -3381760, -5023488, -6730752, -8372224}, {-16740097, -16743707, -16749108, -16752717, -16756071, -16759680}, {-1024, -1714176, -4142080, -5000960, -6713344, -8486912}, {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}};
        sprites = new Bitmap[22];
        int[] colors = new int[]{-15463396, -855308};
    }

    /**
     * Draws only when iconSprite is non-null; with no icon, the caption is not drawn either. Align
     * 1 ends the icon, spacing and text at x, align 2 centres them on x, and other values start at
     * x. Example: icon 16, text 40, spacing 4 and align 2 put the icon at x - 30 and the text at x
     * - 10. The text is centred on the icon's height and moved down 1 pixel. Any exception stops
     * drawing silently.
     */
    public static void drawCaption(Canvas2 g, String caption, Font font, Animation iconSprite, int iconFrame, int x, int y, int align, int spacing) {
        try {
            if (iconSprite != null) {
                int iconX = x;
                if (align == 1) {
                    iconX -= iconSprite.width + font.stringWidth(caption) + spacing;
                } else if (align == 2) {
                    iconX -= (iconSprite.width + font.stringWidth(caption) + spacing) / 2;
                }
                int textX = iconX + iconSprite.width + spacing;
                int frame = GameCanvas.frameCounter;
                iconSprite.draw(iconFrame, iconX, y, 0, 20, g);
                font.drawString(g, caption, textX, y + (iconSprite.height - font.lineHeight()) / 2 + 1, 0);
                return;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Any rank other than Config.defaultIndex uses rankBadgeSprite. Ranks 1 to 3 map to frames 0 to
     * 2, and every other value maps to frame 3.
     */
    public static void drawRank(Canvas2 g, int rank, int x, int y) {
        if (rank != Config.defaultIndex) {
            int frame = 3;
            if (rank > 0 && rank < 4) {
                frame = rank - 1;
            }
            Hud.rankBadgeSprite.drawFrame(frame, x, y, 0, g);
        } else if (rankImage != null && rankImage.source != null) {
            g.drawImage(rankImage, x, y, 0);
        } else {
            rankImage = Bitmap.load("/interface/i_rank_2.png");
        }
    }

    public static Bitmap loadImage(String resourcePath, String imgName) {
        // Loads through ImageCache with kind 8 and potionCache, and returns the bitmap of the
        // cache entry.
        return ImageCache.loadNamedImage((byte) 8, resourcePath, imgName, ImageCache.potionCache).bitmap;
    }

    /**
     * Treats the image as a vertical strip of nFrame equal frames, so each frame is the height /
     * nFrame; e.g. 64 pixels and 4 frames give 16. Returns null when the image is not loaded, and
     * an nFrame of 0 throws ArithmeticException.
     */
    public static Animation loadSprite(String resourcePath, String imgName, int nFrame) {
        Animation spr = null;
        Bitmap img = Hud.loadImage(resourcePath, imgName);
        if (img != null) {
            spr = new Animation(img, img.width(), img.height() / nFrame);
        }
        return spr;
    }

    /**
     * Rounds w and h down to whole tiles and draws only complete tiles; e.g. a 16-pixel tile and w
     * 50 give 48 pixels and 3 columns. i is reused as scratch before the loop.
     */
    public static void tileBackground(Canvas2 g, int x, int y, int w, int h) {
        int i = 0;
        if (w % tileImage.width() != 0) {
            i = w / tileImage.width();
            w = i * tileImage.width();
        }
        if (h % tileImage.height() != 0) {
            i = h / tileImage.height();
            h = i * tileImage.height();
        }
        for (i = 0; i < w / tileImage.width(); i++) {
            for (int k = 0; k < h / tileImage.height(); k++) {
                int tileX = x + i * tileImage.width();
                int tileY = y + k * tileImage.height();
                g.drawImage(tileImage, tileX, tileY, 0);
            }
        }
    }

    /**
     * Type 0 lays sprites[3] in a row, stepping x; any other type lays sprites[17] in a column,
     * stepping y. count copies are drawn.
     */
    private static void drawIconRow(Canvas2 g, int x, int y, int step, int type, int count) {
        g.setColor(-15463396);
        for (int i = 0; i < count; ++i) {
            int iconX = type == 0 ? x + i * step : x;
            int iconY = type == 0 ? y : y + i * step;
            int mode = type == 0 ? 0 : 4;
            Bitmap sprIcon = Hud.sprites[3];
            if (mode == 4) {
                sprIcon = Hud.sprites[17];
            }
            g.drawRegion(sprIcon, 0, 0, Bitmap.widthOf(sprIcon.source), Bitmap.heightOf(sprIcon.source), 0, iconX, iconY, 0);
        }
    }

    /**
     * sprites[2] is the horizontal edge, flipped with transform 1 for the bottom. sprites[7] is
     * the side edge, with transform 2 for the right side, and sprites[1] gives the four corners.
     * The edge pieces that meet the far corners go down first, then whole pieces from the near
     * corners, so a span that is not a multiple of the piece size is still covered. Example:
     * corner 6, edge 8 and w 40 give spanX 28 and 3 pieces ending at x + 30, with the end piece at
     * x + 26 to x + 34. Corners come next, then a fill inset 3 pixels, then sprites[12] inner
     * corners inset 2 pixels on top.
     */
    public static void drawBorder(Canvas2 g, int x, int y, int w, int h) {
        int tileX;
        int tileY;
        int edgeH = Bitmap.heightOf(Hud.sprites[2].source);
        int edgeW = Bitmap.widthOf(Hud.sprites[2].source);
        int sideH = Bitmap.heightOf(Hud.sprites[7].source);
        int sideW = Bitmap.widthOf(Hud.sprites[7].source);
        int cornerW = Bitmap.widthOf(Hud.sprites[1].source);
        int cornerH = Bitmap.heightOf(Hud.sprites[1].source);
        int innerW = Bitmap.widthOf(Hud.sprites[12].source);
        int innerH = Bitmap.heightOf(Hud.sprites[12].source);
        int spanX = w - (cornerW << 1);
        int spanY = h - (cornerH << 1);
        int cols = spanX / edgeW;
        int rows = spanY / edgeW;
        g.drawRegion(Hud.sprites[2], 0, 0, edgeW, edgeH, 0, x + w - edgeW - cornerW, y, 0);
        g.drawRegion(Hud.sprites[2], 0, 0, edgeW, edgeH, 1, x + w - edgeW - cornerW, y + h - edgeH, 0);
        g.drawRegion(Hud.sprites[7], 0, 0, sideW, sideH, 0, x, y + h - edgeW - cornerW, 0);
        g.drawRegion(Hud.sprites[7], 0, 0, sideW, sideH, 2, x + w - edgeH, y + h - edgeW - cornerW, 0);
        int i = 0;
        while (i < cols) {
            tileX = x + cornerW + i * edgeW;
            g.drawRegion(Hud.sprites[2], 0, 0, edgeW, edgeH, 0, tileX, y, 0);
            g.drawRegion(Hud.sprites[2], 0, 0, edgeW, edgeH, 1, tileX, y + h - edgeH, 0);
            ++i;
        }
        i = 0;
        while (i < rows) {
            tileY = y + cornerH + i * edgeW;
            g.drawRegion(Hud.sprites[7], 0, 0, sideW, sideH, 0, x, tileY, 0);
            g.drawRegion(Hud.sprites[7], 0, 0, sideW, sideH, 2, x + w - edgeH, tileY, 0);
            ++i;
        }
        g.drawRegion(Hud.sprites[1], 0, 0, cornerW, cornerH, 0, x, y, 0);
        g.drawRegion(Hud.sprites[1], 0, 0, cornerW, cornerH, 2, x + w - cornerW, y, 0);
        g.drawRegion(Hud.sprites[1], 0, 0, cornerW, cornerH, 3, x + w - cornerW, y + h - cornerH, 0);
        g.drawRegion(Hud.sprites[1], 0, 0, cornerW, cornerH, 1, x, y + h - cornerH, 0);
        // The fill comes after the outer pieces, so it covers any part of them inside the 3-pixel
        // inset; the inner corners are then drawn over the fill.
        g.setColor(-2982612);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
        g.drawRegion(Hud.sprites[12], 0, 0, innerW, innerH, 0, x + 2, y + 2, 0);
        g.drawRegion(Hud.sprites[12], 0, 0, innerW, innerH, 2, x + w - 2 - innerW, y + 2, 0);
        g.drawRegion(Hud.sprites[12], 0, 0, innerW, innerH, 3, x + w - 2 - innerW, y + h - 2 - innerH, 0);
        g.drawRegion(Hud.sprites[12], 0, 0, innerW, innerH, 1, x + 2, y + h - 2 - innerH, 0);
    }

    /**
     * First fills the whole rectangle, then draws the frame outside it. The top edge sits at y -
     * edgeH and the bottom at y + h, the edges start 2 pixels in over w - 4, and the corners
     * overlap the rectangle by 2 pixels. Type 0 adds a row of count icons above the top edge, the
     * first half a step in; e.g. step 20 and x 100 put it at 109. Type 1 adds a column on the left
     * side, and other types add no icons.
     */
    public static void drawFancyBorder(Canvas2 g, int x, int y, int w, int h, int type, int count, int step) {
        int edgeH = Bitmap.heightOf(Hud.sprites[2].source);
        int edgeW = Bitmap.widthOf(Hud.sprites[2].source);
        int sideH = Bitmap.heightOf(Hud.sprites[7].source);
        int sideW = Bitmap.widthOf(Hud.sprites[7].source);
        int cornerW = Bitmap.widthOf(Hud.sprites[1].source);
        int cornerH = Bitmap.heightOf(Hud.sprites[1].source);
        int iconH = Bitmap.heightOf(Hud.sprites[3].source);
        g.setColor(-11646386);
        g.fillRect(x, y, w, h);
        int spanX = w - 4;
        int spanY = h - 4;
        int cols = spanX / edgeW;
        int rows = spanY / edgeW;
        g.drawRegion(Hud.sprites[2], 0, 0, edgeW, edgeH, 0, x + w - edgeW - 2, y - edgeH, 0);
        g.drawRegion(Hud.sprites[2], 0, 0, edgeW, edgeH, 1, x + w - edgeW - 2, y + h, 0);
        g.drawRegion(Hud.sprites[7], 0, 0, sideW, sideH, 0, x - edgeH, y + h - edgeW - 2, 0);
        g.drawRegion(Hud.sprites[7], 0, 0, sideW, sideH, 2, x + w, y + h - edgeW - 2, 0);
        int i = 0;
        while (i < cols) {
            int tileX = x + 2 + i * edgeW;
            g.drawRegion(Hud.sprites[2], 0, 0, edgeW, edgeH, 0, tileX, y - edgeH, 0);
            g.drawRegion(Hud.sprites[2], 0, 0, edgeW, edgeH, 1, tileX, y + h, 0);
            ++i;
        }
        i = 0;
        while (i < rows) {
            int tileY = y + 2 + i * edgeW;
            g.drawRegion(Hud.sprites[7], 0, 0, sideW, sideH, 0, x - edgeH, tileY, 0);
            g.drawRegion(Hud.sprites[7], 0, 0, sideW, sideH, 2, x + w, tileY, 0);
            ++i;
        }
        g.drawRegion(Hud.sprites[1], 0, 0, cornerW, cornerH, 0, x - cornerW + 2, y - cornerH + 2, 0);
        g.drawRegion(Hud.sprites[1], 0, 0, cornerW, cornerH, 2, x + w - 2, y - cornerH + 2, 0);
        g.drawRegion(Hud.sprites[1], 0, 0, cornerW, cornerH, 3, x + w - 2, y + h - 2, 0);
        g.drawRegion(Hud.sprites[1], 0, 0, cornerW, cornerH, 1, x - cornerH + 2, y + h - 2, 0);
        if (type == 0) {
            Hud.drawIconRow(g, x + step / 2 - 1, y - edgeH - iconH, step, type, count);
            return;
        }
        if (type == 1) {
            Hud.drawIconRow(g, x - edgeH - iconH, y + step / 2 - 1, step, type, count);
        }
    }

    /**
     * Builds a bar whose bottom is one pixel above y, from sprites[8] end caps (the right cap
     * flipped with transform 2) and sprites[9] middle pieces. When w is not a multiple of midW,
     * the last block is pushed to the right edge. With pointer events, a sprites[10] tail fills
     * the right end and the last two block slots are skipped. The caption is clipped to the text
     * area; it is centred when it fits and left-aligned and moved left by scrollOffset when it
     * overflows.
     */
    public static void drawLabel(Canvas2 g, int x, int y, int w, String caption) {
        int midW = Bitmap.widthOf(Hud.sprites[9].source);
        int midH = Bitmap.heightOf(Hud.sprites[9].source);
        int endH = Bitmap.heightOf(Hud.sprites[8].source);
        int endW = Bitmap.widthOf(Hud.sprites[8].source);
        int tailW = Bitmap.widthOf(Hud.sprites[10].source);
        int tailH = Bitmap.heightOf(Hud.sprites[10].source);
        int blocks = w / midW;
        int remainder = w % midW;
        // With pointer events the tail takes the last two block slots, so the last middle slot is
        // blocks - 3 instead of blocks - 2.
        int lastBlock = GameCanvas.hasPointerEvents ? blocks - 3 : blocks - 2;
        int textX = x + 5;
        int textY = y - endH + 6;
        // endH becomes the height of the text clip, 12 pixels less than the end cap.
        endH -= 12;
        // Width of the text area. Example without pointer events: endW 20, midW 20 and w 130 give
        // 6 blocks with remainder 10, so 30 + 80 + 10 = 120 pixels, starting at x + 5.
        int textW = GameCanvas.hasPointerEvents ? endW - 5 + (blocks - 3) * midW + (tailW - 25) + remainder : 2 * (endW - 5) + (blocks - 2) * midW + remainder;
        // Places one middle piece remainder pixels to the right of block lastBlock, lined up with
        // the last block that is pushed right.
        g.drawRegion(Hud.sprites[9], 0, 0, midW, midH, 0, x + remainder + lastBlock * midW, y - midH - 1, 0);
        for (int i = 0; i < blocks; ++i) {
            Bitmap img = i != 0 && i != blocks - 1 ? Hud.sprites[9] : Hud.sprites[8];
            int flipFlag = i == blocks - 1 ? 2 : 0;
            if (GameCanvas.hasPointerEvents) {
                g.drawRegion(Hud.sprites[10], 0, 0, tailW, tailH, 0, x + w - tailW, y - tailH - 1, 0);
                if (i == blocks - 1 || i == blocks - 2) continue;
            }
            int startX = x + i * Bitmap.widthOf(img.source);
            int startY = y - Bitmap.heightOf(img.source) - 1;
            if (remainder > 0 && i == blocks - 1) {
                startX = x + w - Bitmap.widthOf(img.source);
            }
            g.drawRegion(img, 0, 0, Bitmap.widthOf(img.source), Bitmap.heightOf(img.source), flipFlag, startX, startY, 0);
        }
        Font font = Hud.getFont(0, 1);
        g.setClip(textX + 1, textY, textW - 1, endH);
        int anchor = 2;
        int alignment = textX + textW / 2;
        // Overflow is measured against textW - 2 and saved for update; e.g. a 150-pixel caption in
        // a 120-pixel area gives 32, so it is left-aligned and scrolls.
        textOverflow = font.stringWidth(caption) - (textW - 2);
        if (textOverflow > 0) {
            anchor = 0;
            alignment = textX + 1;
        }
        // A null or empty caption draws no text, but the clip and overflow above are still set.
        if (caption != null && !caption.equals("")) {
            font.drawString(g, caption, alignment - scrollOffset, textY + endH / 2 - GameCanvas.lineHeight / 2, anchor);
        }
        // Resets the clip so later drawing is not limited to the text area.
        GameCanvas.resetClip(g);
    }

    /**
     * Releases the shared images and sprites, and zeroes the button positions and scroll state.
     * Positions stay at 0 until a new Hud is constructed. sprites, sizes and palettes stay null
     * until assigned again, so the helpers that index sprites cannot run before that.
     */
    public static void clears() {
        sizes = null;
        palettes = null;
        sprites = null;
        backgroundImage = null;
        emblemImage = null;
        bannerImage = null;
        badgeImage = null;
        frameImage = null;
        cursorImage = null;
        arrowImage = null;
        logoImage = null;
        cornerImage = null;
        shadowImage = null;
        glossImage = null;
        tileImage = null;
        rankImage = null;
        hpBarSprite = null;
        hpFillSprite = null;
        panelCornerSprite = null;
        panelEdgeSprite = null;
        gemSprite = null;
        barEndSprite = null;
        altBarEndSprite = null;
        scrollSprite = null;
        iconSprite = null;
        coinSprite = null;
        heartSprite = null;
        starSprite = null;
        arrowSprite = null;
        crownSprite = null;
        medalSprite = null;
        ribbonSprite = null;
        digitSprite = null;
        letterSprite = null;
        symbolSprite = null;
        markerSprite = null;
        rankBadgeSprite = null;
        trophySprite = null;
        flagSprite = null;
        keySprite = null;
        lockSprite = null;
        doorSprite = null;
        pipSprite = null;
        dotSprite = null;
        borderSprite = null;
        altBorderSprite = null;
        firstX = 0;
        firstY = 0;
        secondX = 0;
        secondY = 0;
        thirdX = 0;
        thirdY = 0;
        scrollOffset = 0;
        textOverflow = 0;
        lastOverflow = 0;
        pauseTicks = 0;
        scrollResumeTime = 0L;
    }

    /**
     * Returns the scroll to its start and holds it for 1500 ms past the current frame time.
     */
    private static void resetTimer() {
        scrollOffset = 0;
        pauseTicks = 0;
        scrollResumeTime = GameCanvas.frameTimeMillis + 1500L;
    }

    static {
        // Runs once when the class is initialised, registering it and then building the static
        // arrays.
        Static.regClass(0);
        Hud.cinitclone();
    }

}
