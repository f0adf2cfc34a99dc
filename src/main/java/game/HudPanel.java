/*
 * Draws the game's HUD chrome and routes input to up to three on-screen buttons: the first sits
 * bottom-left, the second bottom-right and the third bottom-centre. The static helpers draw tiled
 * frames, borders, boxes, title bars, scroll bars and a label bar. They read shared static images
 * and sprites, and the `images` array must be filled before those helpers index it. `drawLabel`
 * records in `textWidth` how far its text overflows, and `tick` turns that into a scroll offset,
 * so `tick` only scrolls after a label has been drawn. Button positions are static, set by the
 * constructor, read by drawing and touch handling, and zeroed by `clears` together with every
 * other static resource.
 */
package game;

import game.main.Viewport;

public class HudPanel
{
  public static int[] bevelSizes;
  /**
   * Seven rows of six colour values each, filled by `cinitclone`.
   */
  public static int[][] colorRamps;
  /**
   * Drawn bottom-left, and fired by key 12 or by a touch inside its bounds.
   */
  public Button firstWidget;
	/**
	 * Drawn bottom-right, and fired by key 13 (when no secondary messages are queued) or by a
	 * touch.
	 */
	public Button secondWidget;
	/**
	 * Drawn bottom-centre, and fired only while an overlay is open (by key 5 or pointer mode) or
	 * by a touch.
	 */
	public Button thirdWidget;
	public Button spareWidget;
	/**
	 * Has 22 slots, allocated empty by `cinitclone`; the drawing helpers read indices 1, 2, 3, 7,
	 * 8, 9, 10, 12, 14, 15, 17, 19 and 20, so those entries must be loaded before any of them is
	 * called.
	 */
	public static Image[] images;
	public static Image headerImage;
	public static Image bannerImage;
	public static Image iconImage;
	public static Image frameImage;
	public static Image cornerImage;
	public static Image tileImage;
	public static Image barImage;
	public static Image pointerImage;
	public static Image slotImage;
	public static Image badgeImage;
	public static Image plateImage;
	public static Image gridImage;
	/**
	 * Loaded lazily by `drawRankIcon` and cleared by `clears`.
	 */
	private static Image rankImage;
	public static Sprite buttonSprite;
	public static Sprite scrollSprite;
	public static Sprite frameSprite;
	public static Sprite frameEdgeSprite;
	public static Sprite tickSprite;
	public static Sprite panelSprite;
	public static Sprite panelAltSprite;
	public static Sprite tabSprite;
	public static Sprite trackSprite;
	public static Sprite thumbSprite;
	public static Sprite hoverSprite;
	public static Sprite pressedSprite;
	public static Sprite disabledSprite;
	public static Sprite iconSprite;
	public static Sprite cardSprite;
	public static Sprite ribbonSprite;
	public static Sprite goldSprite;
	public static Sprite silverSprite;
	public static Sprite bronzeSprite;
	public static Sprite lockSprite;
	public static Sprite rankSprite;
	public static Sprite starSprite;
	public static Sprite crownSprite;
	public static Sprite shieldSprite;
	public static Sprite swordSprite;
	public static Sprite potionSprite;
	public static Sprite arrowSprite;
	public static Sprite checkSprite;
	public static Sprite cornerSprite;
	public static Sprite cornerAltSprite;
	/**
	 * The button positions are static, so every instance shares them and the most recently
	 * constructed one decides them.
	 */
	private static int firstWidgetX = 0;
	private static int firstWidgetY = 0;
	private static int secondWidgetX = 0;
	private static int secondWidgetY = 0;
	private static int thirdWidgetX = 0;
	private static int thirdWidgetY = 0;
	/**
	 * Pixels by which the label text has shifted left; `tick` raises it and `resetTimers` returns
	 * it to zero.
	 */
	private static int scrollOffset;
	/**
	 * Label text width minus the usable width, written on every `drawLabel` call; only a positive
	 * value makes `tick` scroll.
	 */
	private static int textWidth;
	/**
	 * The last `textWidth` that `tick` saw; when it changes, the scroll restarts.
	 */
	private static int lastSeenLevel;
	/**
	 * Ticks spent paused once the text has fully scrolled; after more than 50 the scroll restarts.
	 */
	private static int idleTicks;
	/**
	 * Scrolling waits until `GameScreen.lastFrameTime` passes this value, set 1500 past the frame
	 * time at each reset.
	 */
	private static long expireTime;
	/**
	 * Created on the first call to `drawPlaceholder`.
	 */
	private Sprite placeholderSprite;

  static {Static.regClass(0); cinitclone();}

  /**
   * Each button sits one pixel in from the bottom edge. For example, with a 240x320 viewport,
   * `centerX` 120 and 60x20 buttons, the positions are first (1,299), second (179,299) and third
   * (90,299).
   */
  public HudPanel()
  {
    firstWidgetX = 1;
    firstWidgetY = Viewport.height - Button.buttonHeight - 1;
    secondWidgetX = Viewport.width - Button.buttonWidth - 1;
    secondWidgetY = Viewport.height - Button.buttonHeight - 1;
    thirdWidgetX = Viewport.centerX - Button.buttonWidth / 2;
    thirdWidgetY = Viewport.height - Button.buttonHeight - 1;
  }

  public void draw(Graphics2 g)
  {
    // Resetting first keeps a clip left by `drawLabel` from cutting off the buttons; the buttons
    // are skipped while a popup is open or while `gameMenu` is hidden.
    GameScreen.resetClip(g);
    if (GameScreen.popup == null && !GameScreen.gameMenu.hidden) {
      drawWidgets(g);
    }
  }

  /**
   * Draws `slotImage` at all four corners, with a different transform code for each corner, and
   * pulses it outward. The offset is 2 pixels when `frameCounter % 20` is 11–19 and 1 pixel
   * otherwise, so the corners breathe every 20 frames. Nothing is drawn while `slotImage` is null.
   */
  public static void drawCornerSlots(Graphics2 g, int x, int y, int w, int h) {
    if (slotImage != null) {
      int offset = 1;
      if (GameScreen.frameCounter % 20 > 10) {
        offset = 2;
      }
      int size = slotImage.getWidth();
      g.drawRegion(slotImage, 0, 0, size, size, 0, x - offset, y - offset, 0);
      g.drawRegion(slotImage, 0, 0, size, size, 2, x + w - size + offset + 1, y - offset, 0);
      g.drawRegion(slotImage, 0, 0, size, size, 3, x + w - size + offset + 1, y + h - size + offset, 0);
      g.drawRegion(slotImage, 0, 0, size, size, 6, x - offset, y + h - size + offset, 0);
    }
  }

  /**
   * A negative `index` animates the tick instead, advancing one frame every two `frameCounter`
   * steps and wrapping at `frameCount`.
   */
  public static void drawTick(Graphics2 g, int index, int x, int y, int alpha) {
    if (index >= 0) 
      tickSprite.drawAlpha(index, x, y, 0, alpha, g);
    else
      tickSprite.drawAlpha(GameScreen.frameCounter / 2 % tickSprite.frameCount, x, y, 0, alpha, g);
  }

  // Scrolls label text that is wider than its area, restarting after a pause at the end.
  public void tick()
  {
    // This local copy shadows the static field; both hold the same value for the rest of the
    // method.
    int textWidth = HudPanel.textWidth;
    // New text or a new width changes the overflow, which restarts the scroll from zero with a
    // fresh delay.
    if (lastSeenLevel != HudPanel.textWidth) {
      lastSeenLevel = HudPanel.textWidth;
      resetTimers();
    }
    if (textWidth > 0) {
      // Once the text has fully scrolled, it stays put for 51 ticks and then jumps back to the
      // start. For example, an overflow of 30 means a delay, then 30 one-pixel ticks, then the
      // pause.
      if (scrollOffset >= HudPanel.textWidth) {
        if (++idleTicks > 50) {
          resetTimers();
        }
      } else if (expireTime - GameScreen.lastFrameTime < 0L) {
        scrollOffset += 1;
      }
    }
  }

  public void setMode(int mode) {
  }

  /**
   * Each non-null button is drawn at its shared static position.
   */
  public final void drawWidgets(Graphics2 g) { if (firstWidget != null)
      firstWidget.draw(g, firstWidgetX, firstWidgetY);
    if (secondWidget != null)
      secondWidget.draw(g, secondWidgetX, secondWidgetY);
    if (thirdWidget != null)
      thirdWidget.draw(g, thirdWidgetX, thirdWidgetY); }

  public void onPointerMove(int x, int y)
  {
  }

  public void onPointerPress(int x, int y)
  {
  }

  /**
   * Draws a bar with three colours: a fill, an outer rectangle, and an inner rectangle. The inner
   * colour is still set when the optional divider is drawn. A positive `accentWidth` puts a
   * divider at `x+1+accentWidth` and limits the style tint to the area left of it; otherwise the
   * tint covers the full width. Style 1 and style 2 each lay a different tint over the fill, and
   * other styles add none. For example, `w`=100 and `accentWidth`=30 give a divider at x+31 and a
   * tint 27 pixels wide from x+2. A selected bar also gets pulsing corner slots just outside its
   * bounds.
   */
  public static void drawTitleBar(Graphics2 g, int x, int y, int w, int h, int accentWidth, boolean selected, int style)
  {
    int[] colors = {-10928849, -8300224, -13359589 };
    if (selected)
      colors = new int[] { -3308998, -1400237, -9944034 };

    g.setColor(colors[0]);
    g.fillRect(x + 2, y + 1, w - 3, h - 3);
    g.setColor(colors[2]);
    g.drawRect(x, y, w, h - 1);
    g.setColor(colors[1]);
    g.drawRect(x + 1, y, w - 2, h - 2);
    int accentEnd = accentWidth;
    if (accentWidth > 0) {
      g.fillRect(x + 1 + accentWidth, y, 1, h - 2);
    }
    else accentEnd = w;

    if (style == 1) {
      g.setColor(-5790905);
      g.fillRect(x + 2, y + 1, accentEnd - 3, h - 3);
    } else if (style == 2) {
      g.setColor(-2537914);
      g.fillRect(x + 2, y + 1, accentEnd - 3, h - 3);
    }

    if (selected)
      drawCornerSlots(g, x - 1, y - 1, w + 1, h + 2);
  }

  /**
   * The corner sheet (`images[14]` or `[15]`) stacks four corner pieces vertically, so each piece
   * is a quarter of its height. The edge sheet (`images[19]` or `[20]`) stacks its top, left,
   * right and bottom pieces in the same way.
   */
  public static void drawFrame(Graphics2 g, int x, int y, int w, int h, boolean selected)
  {
    Image cornerImg;
    if (selected) {
      cornerImg = images[14];
    } else {
      cornerImg = images[15];
    }
    Image edgeLeft = cornerImg;
    Image edgeTile;
    if (selected) {
      edgeTile = images[19];
    } else {
      edgeTile = images[20];
    }
    Image tileImg = edgeTile;
    int cornerW = edgeLeft.getWidth();
    int tileH = edgeLeft.getHeight() / 4;
    // The size is forced to at least three pieces each way, so there is always room for two
    // corners and one edge tile.
    if (w < cornerW * 3) {
      w = cornerW * 3;
    }
    if (h < tileH * 3) {
      h = tileH * 3;
    }

    int innerW = w - (cornerW << 1);
    int innerH = h - (tileH << 1);
    g.setColor(-8041424);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
    // The tile count is rounded up and the final tile is aligned to end at the far corner, so it
    // overlaps its neighbour rather than overrunning. For example, `cornerW` 8 and `w` 30 give
    // `innerW` 14 and two tiles, at x+8 and x+14.
    int countX = innerW / cornerW;
    if (innerW % cornerW > 0) {
      countX++;
    }
    for (int i = 0; i < countX; i++) {
      if (i < countX - 1) {
        g.drawRegion(tileImg, 0, 0, cornerW, tileH, 0, x + cornerW + i * cornerW, y, 0);
        g.drawRegion(tileImg, 0, tileH * 3, cornerW, tileH, 0, x + cornerW + i * cornerW, y + h - tileH, 0);
      }
      else {
        g.drawRegion(tileImg, 0, 0, cornerW, tileH, 0, x + innerW, y, 0);
        g.drawRegion(tileImg, 0, tileH * 3, cornerW, tileH, 0, x + innerW, y + h - tileH, 0);
      }
    }
    int countY = innerH / tileH;
    if (innerH % tileH > 0) {
      countY++;
    }
    for (int i = 0; i < countY; i++) {
      if (i < countY - 1) {
        g.drawRegion(tileImg, 0, tileH, cornerW, tileH, 0, x, y + tileH + i * cornerW, 0);
        g.drawRegion(tileImg, 0, tileH << 1, cornerW, tileH, 0, x + w - cornerW, y + tileH + i * cornerW, 0);
      }
      else {
        g.drawRegion(tileImg, 0, tileH, cornerW, tileH, 0, x, y + innerH, 0);
        g.drawRegion(tileImg, 0, tileH << 1, cornerW, tileH, 0, x + w - cornerW, y + innerH, 0);
      }
    }

    // Corners are drawn last so they cover the ends of the edge tiles.
    g.drawRegion(edgeLeft, 0, 0, cornerW, tileH, 0, x, y, 0);
    g.drawRegion(edgeLeft, 0, tileH, cornerW, tileH, 0, x + w - cornerW, y, 0);
    g.drawRegion(edgeLeft, 0, tileH << 1, cornerW, tileH, 0, x + w - cornerW, y + h - tileH, 0);
    g.drawRegion(edgeLeft, 0, tileH * 3, cornerW, tileH, 0, x, y + h - tileH, 0);
  }

  /**
   * `images[2]` tiles the top edge and, with transform 1, the bottom edge. `images[7]` tiles the
   * left edge and, with transform 2, the right edge. `images[1]` is the corner cap, drawn in four
   * orientations, and `images[12]` adds inner corner ornaments.
   */
  public static void drawBorder(Graphics2 g, int x, int y, int w, int h)
  {
    int cornerH = Image.heightOf(images[2].handle);
    int cornerW = Image.widthOf(images[2].handle);
    int sideH = Image.heightOf(images[7].handle);
    int sideW = Image.widthOf(images[7].handle);
    int capW = Image.widthOf(images[1].handle);
    int capH = Image.heightOf(images[1].handle);
    int topW = Image.widthOf(images[12].handle);
    int topH = Image.heightOf(images[12].handle);
    int innerW = w - (capW << 1);
    int innerH = h - (capH << 1);
    // The counts are rounded down; the pieces drawn just before the loops are anchored toward the
    // far caps so that a leftover span is still covered.
    int countX = innerW / cornerW;
    int countY = innerH / cornerW;
    g.drawRegion(images[2], 0, 0, cornerW, cornerH, 0, x + w - cornerW - capW, y, 0);
    g.drawRegion(images[2], 0, 0, cornerW, cornerH, 1, x + w - cornerW - capW, y + h - cornerH, 0);
    g.drawRegion(images[7], 0, 0, sideW, sideH, 0, x, y + h - cornerW - capW, 0);
    g.drawRegion(images[7], 0, 0, sideW, sideH, 2, x + w - cornerH, y + h - cornerW - capW, 0);
    for (int i = 0; i < countX; i++) {
      int px = x + capW + i * cornerW;
      g.drawRegion(images[2], 0, 0, cornerW, cornerH, 0, px, y, 0);
      g.drawRegion(images[2], 0, 0, cornerW, cornerH, 1, px, y + h - cornerH, 0);
    }
    for (int i = 0; i < countY; i++) {
      int py = y + capH + i * cornerW;
      g.drawRegion(images[7], 0, 0, sideW, sideH, 0, x, py, 0);
      g.drawRegion(images[7], 0, 0, sideW, sideH, 2, x + w - cornerH, py, 0);
    }

    g.drawRegion(images[1], 0, 0, capW, capH, 0, x, y, 0);
    g.drawRegion(images[1], 0, 0, capW, capH, 2, x + w - capW, y, 0);
    g.drawRegion(images[1], 0, 0, capW, capH, 3, x + w - capW, y + h - capH, 0);
    g.drawRegion(images[1], 0, 0, capW, capH, 1, x, y + h - capH, 0);
    // The interior is filled before the inner ornaments so they stay visible on top of it.
    g.setColor(-2982612);
    g.fillRect(x + 3, y + 3, w - 6, h - 6);
    g.drawRegion(images[12], 0, 0, topW, topH, 0, x + 2, y + 2, 0);
    g.drawRegion(images[12], 0, 0, topW, topH, 2, x + w - 2 - topW, y + 2, 0);
    g.drawRegion(images[12], 0, 0, topW, topH, 3, x + w - 2 - topW, y + h - 2 - topH, 0);
    g.drawRegion(images[12], 0, 0, topW, topH, 1, x + 2, y + h - 2 - topH, 0);
  }

  /**
   * Fills the track rectangle, then draws the border outside it. Edge pieces sit above `y` and
   * below `y+h`, and the caps overlap the corners by 2 pixels. Orientation 0 adds a row of `count`
   * markers above the bar, orientation 1 adds a column to its left, and any other value adds no
   * markers.
   */
  public static void drawScrollBar(Graphics2 g, int x, int y, int w, int h, int orientation, int count, int length)
  {
    int cornerH = Image.heightOf(images[2].handle);
    int cornerW = Image.widthOf(images[2].handle);
    int sideH = Image.heightOf(images[7].handle);
    int sideW = Image.widthOf(images[7].handle);
    int capW = Image.widthOf(images[1].handle);
    int capH = Image.heightOf(images[1].handle);
    int midH = Image.heightOf(images[3].handle);
    g.setColor(-11646386);
    g.fillRect(x, y, w, h);
    int innerW = w - 4;
    int innerH = h - 4;
    int countX = innerW / cornerW;
    int countY = innerH / cornerW;
    g.drawRegion(images[2], 0, 0, cornerW, cornerH, 0, x + w - cornerW - 2, y - cornerH, 0);
    g.drawRegion(images[2], 0, 0, cornerW, cornerH, 1, x + w - cornerW - 2, y + h, 0);
    g.drawRegion(images[7], 0, 0, sideW, sideH, 0, x - cornerH, y + h - cornerW - 2, 0);
    g.drawRegion(images[7], 0, 0, sideW, sideH, 2, x + w, y + h - cornerW - 2, 0);
    for (int i = 0; i < countX; i++) {
      int px = x + 2 + i * cornerW;
      g.drawRegion(images[2], 0, 0, cornerW, cornerH, 0, px, y - cornerH, 0);
      g.drawRegion(images[2], 0, 0, cornerW, cornerH, 1, px, y + h, 0);
    }
    for (int i = 0; i < countY; i++) {
      int py = y + 2 + i * cornerW;
      g.drawRegion(images[7], 0, 0, sideW, sideH, 0, x - cornerH, py, 0);
      g.drawRegion(images[7], 0, 0, sideW, sideH, 2, x + w, py, 0);
    }

    g.drawRegion(images[1], 0, 0, capW, capH, 0, x - capW + 2, y - capH + 2, 0);
    g.drawRegion(images[1], 0, 0, capW, capH, 2, x + w - 2, y - capH + 2, 0);
    g.drawRegion(images[1], 0, 0, capW, capH, 3, x + w - 2, y + h - 2, 0);
    g.drawRegion(images[1], 0, 0, capW, capH, 1, x - capH + 2, y + h - 2, 0);
    if (orientation == 0) {
      drawStrip(g, x + length / 2 - 1, y - cornerH - midH, length, orientation, count);
    }
    else if (orientation == 1)
      drawStrip(g, x - cornerH - midH, y + length / 2 - 1, length, orientation, count);
  }

  /**
   * `y` is the bottom of the bar: every piece is drawn ending one pixel above it. There are
   * `totalWidth/sepW` slots. The first and last slots use the end piece `images[8]`, with the last
   * one mirrored by transform 2, and the slots between use `images[9]`.
   */
  public static void drawLabel(Graphics2 g, int x, int y, int totalWidth, String text)
  {
    Image piece;
    int sepW = Image.widthOf(images[9].handle);
    int sepH = Image.heightOf(images[9].handle);
    int endH = Image.heightOf(images[8].handle);
    int endW = Image.widthOf(images[8].handle);
    int capW = Image.widthOf(images[10].handle);
    int capH = Image.heightOf(images[10].handle);
    int count = totalWidth / sepW;
    int rem = totalWidth % sepW;

    // In pointer mode one more slot gives way to the right-hand cap `images[10]`.
    int cols = GameScreen.pointerEnabled ? count - 3 : count - 2;
    int textX = x + 5;
    int textY = y - endH + 6;
    // The clip starts 6 pixels below the top of the end piece and is 12 pixels shorter than the
    // piece.
    endH -= 12;
    int textAreaW;
    if (GameScreen.pointerEnabled)
      textAreaW = endW - 5 + (count - 3) * sepW + (capW - 25) + rem;
    else {
      textAreaW = 2 * (endW - 5) + (count - 2) * sepW + rem;
    }
    // This extra separator covers the remainder. For example, `sepW` 10 and `totalWidth` 105 give
    // `count` 10, `rem` 5 and `cols` 8, so it lands at x+85, between piece 8 at x+80 and a last
    // piece pushed flush to the right.
    g.drawRegion(images[9], 0, 0, sepW, sepH, 0, x + rem + cols * sepW, y - sepH - 1, 0);
    for (int i = 0; i < count; i++) {
      piece = i != 0 && i != count - 1 ? images[9] : images[8];
      int flip = i == count - 1 ? 2 : 0;
      if (GameScreen.pointerEnabled) {
        g.drawRegion(images[10], 0, 0, capW, capH, 0, x + totalWidth - capW, y - capH - 1, 0);
        // With a pointer, the last two slots are left to the cap drawn above.
        if (i == count - 1 || i == count - 2) {
          continue;
        }
      }
      int px = x + i * Image.widthOf(piece.handle);
      int py = y - Image.heightOf(piece.handle) - 1;
      // When the width is not a whole number of slots, the last piece is pushed flush with the
      // right end.
      if ((rem > 0) && (i == count - 1)) {
        px = x + totalWidth - Image.widthOf(piece.handle);
      }
      g.drawRegion(piece, 0, 0, Image.widthOf(piece.handle), Image.heightOf(piece.handle), flip, px, py, 0);
    }

    Font font = getFont(0, 1);
    g.setClip(textX + 1, textY, textAreaW - 1, endH);
    int textDrawX = textX + textAreaW / 2;
    int textDrawY = 2;
    // A text that fits is drawn with flag 2 at the middle of the area. An overflowing text is
    // drawn with flag 0 at the left edge and shifted by `scrollOffset`. A fitting text leaves
    // `textWidth` at zero or below, which stops `tick` from scrolling.
    if ((textWidth = font.stringWidth(text) - (textAreaW - 2)) > 0) {
      textDrawY = 0;
      textDrawX = textX + 1;
    }

    // Null or empty text is skipped, but `textWidth` was already updated above.
    if ((text != null) && (!text.equals("")))
      font.drawString(g, text, textDrawX - scrollOffset, textY + endH / 2 - GameScreen.fontHeight / 2, textDrawY);
    // The clip is restored so that later drawing is not confined to the text area.
    GameScreen.resetClip(g);
  }

  /**
   * Returns the scroll to its start and puts off movement until 1500 past the current frame time.
   */
  private static void resetTimers()
  {
    scrollOffset = 0;
    idleTicks = 0;
    expireTime = (GameScreen.lastFrameTime + 1500L);
  }

  /**
   * Draws `count` copies spaced `step` apart: `images[3]` in a horizontal row for orientation 0,
   * and `images[17]` in a vertical column otherwise.
   */
  private static void drawStrip(Graphics2 g, int x, int y, int step, int orientation, int count)
  {
    g.setColor(-15463396);
    for (int i = 0; i < count; i++) {
      int px = orientation == 0 ? x + i * step : x;
      int py = orientation == 0 ? y : y + i * step;
      int kind = orientation == 0 ? 0 : 4;
      Image piece = images[3];
      if (kind == 4) {
        piece = images[17];
      }
      g.drawRegion(piece, 0, 0, Image.widthOf(piece.handle), Image.heightOf(piece.handle), 0, px, py, 0);
    }
  }

  /**
   * Passes the call on to `drawTiledBox`, moving `kind` to its parameter position.
   */
  public static void drawBox(Graphics2 g, int x, int y, int w, int h, int kind)
  {
    drawTiledBox(g, kind, x, y, w, h);
  }

  /**
   * A sprite-based frame. `frameSprite` frames 0–3 are the corners, clockwise from top-left.
   * `frameEdgeSprite` frames 0, 1, 2 and 3 are the top, left, right and bottom edges. No minimum
   * size is enforced: when `w` or `h` is under two corners the count is zero or negative, so no
   * edge tiles are drawn on that axis.
   */
  public static void drawLargeFrame(Graphics2 g, int x, int y, int w, int h)
  {
    int cornerW = frameSprite.width;
    int cornerH = frameSprite.height;
    int innerW = w - (cornerW << 1);
    int innerH = h - (cornerH << 1);
    g.setColor(-8041424);
    g.fillRect(x + cornerW, y + 2, innerW, h - 4);
    int countX = innerW / cornerW;
    // The tile count is rounded up, and the last tile ends flush against the far corner.
    if (innerW % cornerW > 0) {
      countX++;
    }
    for (int i = 0; i < countX; i++) {
      if (i < countX - 1) {
        frameEdgeSprite.draw(0, x + cornerW + i * cornerW, y, 0, g);
        frameEdgeSprite.draw(3, x + cornerW + i * cornerW, y + h - cornerH, 0, g);
      }
      else {
        frameEdgeSprite.draw(0, x + innerW, y, 0, g);
        frameEdgeSprite.draw(3, x + innerW, y + h - cornerH, 0, g);
      }
    }
    int countY = innerH / cornerH;
    if (innerH % cornerH > 0) {
      countY++;
    }
    for (int i = 0; i < countY; i++) {
      if (i < countY - 1) {
        frameEdgeSprite.draw(1, x, y + cornerH + i * cornerH, 0, g);
        frameEdgeSprite.draw(2, x + w - cornerW, y + cornerH + i * cornerH, 0, g);
      }
      else {
        frameEdgeSprite.draw(1, x, y + innerH, 0, g);
        frameEdgeSprite.draw(2, x + w - cornerW, y + innerH, 0, g);
      }
    }

    frameSprite.draw(0, x, y, 0, g);
    frameSprite.draw(1, x + w - cornerW, y, 0, g);
    frameSprite.draw(2, x + w - cornerW, y + h - cornerH, 0, g);
    frameSprite.draw(3, x, y + h - cornerH, 0, g);
  }

  public void handleClick()
  {
    // While an overlay is open, any pending primary messages are shown first and take the click.
    // Only when there are none can the centre button fire.
    if (GameScreen.isOverlayOpen()) {
      if (GameScreen.message.primaryAction.getCount() > 0) {
        MessageBox.show(GameScreen.message.primaryAction);
        return;
      }
      if (thirdWidget != null) {
        int ready = 0;
        // In pointer mode the centre button fires without key 5 being down.
        if ((GameScreen.pointerEnabled) || (GameScreen.keyDown[5])) {
          ready = 1;
        }
        if (ready != 0) {
          GameScreen.pressKey(5);
          GameScreen.holdKey(5);
          thirdWidget.click();
          return;
        }
      }
    } else {
      // Key 12 is checked before key 13. If key 12 is down but there is no first button, nothing
      // fires and key 13 is not checked.
      if (GameScreen.keyDown[12]) {
        if (firstWidget != null) {
          GameScreen.pressKey(12);
          GameScreen.holdKey(12);
          firstWidget.click();
          return;
        }
      } else if (GameScreen.keyDown[13]) {
        // Pending secondary messages take key 13 ahead of the right-hand button.
        if (GameScreen.message.secondaryAction.getCount() > 0) {
          MessageBox.show(GameScreen.message.secondaryAction);
          return;
        }
        if (secondWidget != null) {
          GameScreen.pressKey(13);
          GameScreen.holdKey(13);
          secondWidget.click();
        }
      }
    }
  }

  /**
   * Acts only in pointer mode. Each call resets a button's hit bounds to its current static
   * position. A pressed button is released; otherwise a touch inside its area clicks it.
   */
  public void handleDrag()
  {
    if (GameScreen.pointerEnabled) {
      if (firstWidget != null) {
        firstWidget.setBounds(firstWidgetX, firstWidgetY, firstWidget.width, firstWidget.height);
        if (firstWidget.isPressed()) {
          firstWidget.release();
        }
        else if (GameScreen.isTouchInArea(firstWidgetX, firstWidgetY, firstWidget.width, firstWidget.height)) {
          firstWidget.click();
        }
      }
      if (secondWidget != null) {
        secondWidget.setBounds(secondWidgetX, secondWidgetY, secondWidget.width, secondWidget.height);
        if (secondWidget.isPressed()) {
          secondWidget.release();
        }
        else if (GameScreen.isTouchInArea(secondWidgetX, secondWidgetY, secondWidget.width, secondWidget.height)) {
          secondWidget.click();
        }
      }
      if (thirdWidget != null) {
        thirdWidget.setBounds(thirdWidgetX, thirdWidgetY, thirdWidget.width, thirdWidget.height);
        if (thirdWidget.isPressed()) {
          thirdWidget.release();
        } else if (GameScreen.isTouchInArea(thirdWidgetX, thirdWidgetY, thirdWidget.width, thirdWidget.height))
          thirdWidget.click();
      }
    }
  }

  /**
   * `align` 1 ends the sprite-plus-text group at `x`, `align` 2 centres it on `x`, and other
   * values start it at `x`. For example, sprite width 16, text width 40 and padding 4 with `align`
   * 2 give the sprite at x-30 and the text at x-10. The sprite is drawn with alpha 20 and the text
   * is centred against its height. A null sprite draws nothing, and any exception while drawing is
   * swallowed.
   */
  public static void drawCaptionedSprite(Graphics2 g, String text, Font font, Sprite sprite, int frame, int x, int y, int align, int padding)
  {
    if (sprite != null) {
      try {
        int drawX = x;
        if (align == 1) {
          drawX -= sprite.width + font.stringWidth(text) + padding;
        } else if (align == 2) {
          drawX -= (sprite.width + font.stringWidth(text) + padding) / 2;
        }
        int textX = drawX + sprite.width + padding;
        int savedOffset = GameScreen.frameCounter;
        sprite.drawAlpha(frame, drawX, y, 0, 20, g);
        font.drawString(g, text, textX, y + (sprite.height - font.getHeight()) / 2 + 1, 0);
      }
      catch (Exception e) {
        // drawing failures are ignored
      }
    }
  }

  public static void drawTiledBox(Graphics2 g, int kind, int x, int y, int w, int h)
  {
    // `edge` supplies the four corner frames and `fill` supplies the side tiles (frames 0 top, 1
    // left, 2 right, 3 bottom). Kind 0 picks the first pair and any other kind picks the alternate
    // pair.
    Sprite edge = kind == 0 ? HudPanel.panelSprite : HudPanel.panelAltSprite;
    Sprite fill = kind == 0 ? HudPanel.cornerSprite : HudPanel.cornerAltSprite;
    // Both dimensions are forced to at least twice the corner width.
    if (w < edge.width << 1) {
      w = edge.width << 1;
    }
    if (h < edge.width << 1) {
      h = edge.width << 1;
    }
    int innerW = w - (edge.width << 1);
    int innerH = h - (edge.height << 1);
    // When neither axis has room between corners, only the four corners are drawn, abutting each
    // other, with no background fill.
    if ((innerW <= 0) && (innerH <= 0)) {
      edge.draw(0, x, y, 0, g);
      edge.draw(1, x + edge.width, y, 0, g);
      edge.draw(2, x + edge.width, y + edge.height, 0, g);
      edge.draw(3, x, y + edge.height, 0, g);
      return;
    }
    int i = 0;
    // The count is rounded up and the last tile is placed flush against the right corner. For
    // example, corner width 8, tile width 6 and `w` 30 give `innerW` 14 and three tiles, at x+8,
    // x+14 and x+16.
    int countX = innerW / fill.width;
    if (innerW % fill.width > 0) {
      countX++;
    }
    for (i = 0; i < countX; i++) {
      if (i < countX - 1) {
        fill.draw(0, x + edge.width + i * fill.width, y, 0, g);
        fill.draw(3, x + edge.width + i * fill.width, y + h - fill.height, 0, g);
      }
      else {
        fill.draw(0, x + w - edge.width - fill.width, y, 0, g);
        fill.draw(3, x + w - edge.width - fill.width, y + h - fill.height, 0, g);
      }
    }
    if (innerH > 0) {
      int countY = innerH / fill.height;
      if (innerH % fill.height > 0) {
        countY++;
      }
      for (i = 0; i < countY; i++) {
        if (i < countY - 1) {
          fill.draw(1, x, y + edge.height + i * fill.height, 0, g);
          fill.draw(2, x + w - fill.width, y + edge.height + i * fill.height, 0, g);
        }
        else {
          fill.draw(1, x, y + h - edge.height - fill.height, 0, g);
          fill.draw(2, x + w - edge.width, y + h - edge.height - fill.height, 0, g);
        }
      }
    }
    // The background goes after the side tiles but before the corners, so the corners stay on top.
    g.setColor(-2982612);
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
    edge.draw(0, x, y, 0, g);
    edge.draw(1, x + w - edge.width, y, 0, g);
    edge.draw(2, x + w - edge.width, y + h - edge.height, 0, g);
    edge.draw(3, x, y + h - edge.height, 0, g);
  }

  /**
   * `w` and `h` are rounded down to whole tiles, so a partial tile is never drawn. For example,
   * with a 16-pixel tile, `w` 50 becomes 48 and gives three columns.
   */
  public static void drawTiles(Graphics2 g, int x, int y, int w, int h)
  {
    if (w % gridImage.getWidth() != 0) {
      w = w / gridImage.getWidth() * gridImage.getWidth();
    }
    if (h % gridImage.getHeight() != 0) {
      h = h / gridImage.getHeight() * gridImage.getHeight();
    }
    for (int i = 0; i < w / gridImage.getWidth(); i++)
      for (int j = 0; j < h / gridImage.getHeight(); j++) {
        int px = x + i * gridImage.getWidth();
        int py = y + j * gridImage.getHeight();
        g.drawImage(gridImage, px, py, 0);
      }
  }

  /**
   * `y` is the vertical centre. The `plain7` copy, offset one pixel right and down, is drawn first
   * so the `plain0` text lies over it.
   */
  public static void drawShadowedText(Graphics2 g, String text, int x, int y)
  {
    Font.plain7.drawString(g, text, x + 1, y + 1 - Font.plain7.getHeight() / 2, 0);
    Font.plain0.drawString(g, text, x, y - Font.plain0.getHeight() / 2, 0);
  }

  /**
   * Maps -1, 0, 1 and 2 to 6, 3, 2 and 1; any other value gives 0.
   */
  public static int mapDirection(int dir)
  {
    switch (dir) {
    case -1:
      return 6;
    case 0:
      return 3;
    case 1:
      return 2;
    case 2:
      return 1;
    }
    return 0;
  }

  /**
   * Tiers 1, 2, 3 and 5 have their own colours; tier 4 and any other value share the default.
   */
  public static int getTierColor(int tier)
  {
    switch (tier) {
    case 1:
      return -13990400;
    case 2:
      return -6597485;
    case 3:
      return -3898817;
    case 5:
      return -5790905;
    }
    return -11646386;
  }

  /**
   * Slots come in pairs (0–1, 2–3, 4–5, 6–7), and 8–10 share one value. Anything else, including
   * negatives, gives 6.
   */
  public static byte mapSlotIndex(short slot)
  {
    switch (slot) {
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
    return 6;
  }

  /**
   * Style 3 selects the shadow fonts, where indices 0, 2, 7 and 8 all give `shadow0`. Style 0
   * selects the regular fonts and style 2 the bold fonts; any other style, including 1, selects
   * the plain fonts. An index outside 0–8 falls back to font 0 of the chosen family.
   */
  public static Font getFont(int index, int style)
  {
    if (style == 3) {
      switch (index) {
      case 0:
        return Font.shadow0;
      case 1:
        return Font.shadow1;
      case 2:
        return Font.shadow0;
      case 3:
        return Font.shadow3;
      case 4:
        return Font.shadow4;
      case 5:
        return Font.shadow5;
      case 6:
        return Font.shadow6;
      case 7:
        return Font.shadow0;
      case 8:
        return Font.shadow0;
      }
      return Font.shadow0;
    }

    if (style == 0) {
      switch (index) {
      case 0:
        return Font.regular0;
      case 1:
        return Font.regular1;
      case 2:
        return Font.regular2;
      case 3:
        return Font.regular3;
      case 4:
        return Font.regular4;
      case 5:
        return Font.regular5;
      case 6:
        return Font.regular6;
      case 7:
        return Font.regular7;
      case 8:
        return Font.regular8;
      }
      return Font.regular0;
    }

    if (style == 2) {
      switch (index) {
      case 0:
        return Font.bold0;
      case 1:
        return Font.bold1;
      case 2:
        return Font.bold2;
      case 3:
        return Font.bold3;
      case 4:
        return Font.bold4;
      case 5:
        return Font.bold5;
      case 6:
        return Font.bold6;
      case 7:
        return Font.bold7;
      case 8:
        return Font.bold8;
      }
      return Font.bold0;
    }

    switch (index) {
    case 0:
      return Font.plain0;
    case 1:
      return Font.plain1;
    case 2:
      return Font.plain2;
    case 3:
      return Font.plain3;
    case 4:
      return Font.plain4;
    case 5:
      return Font.plain5;
    case 6:
      return Font.plain6;
    case 7:
      return Font.plain7;
    case 8:
      return Font.plain8;
    }
    return Font.plain0;
  }

  /**
   * Negatives always become 0, even when `max` is negative; for example, `clamp(-5, -3)` returns
   * 0.
   */
  public static int clamp(int value, int max) {
    if (value < 0)
      value = 0;
    else if (value > max)
      value = max;
    return value;
  }

  /**
   * The first call only creates the sprite and draws nothing. Later calls tile the sprite across
   * `width`, centred on `x` and raised by a third of the sprite's height. The count is rounded up
   * and the last tile is aligned to the right end. Every tile shows the same frame, which advances
   * every three `frameCounter` steps.
   */
  public final void drawPlaceholder(Graphics2 g, int x, int y, int width) {
    if (placeholderSprite == null) {
      placeholderSprite = new Sprite(195);
      return;
    }
    int count = width / placeholderSprite.width;
    if (width % placeholderSprite.width != 0) {
      count++;
    }
    for (int i = 0; i < count; i++) {
      int frame = GameScreen.frameCounter / 3 % placeholderSprite.frameCount;
      int px = x - width / 2 + i * placeholderSprite.width;
      int py = y - placeholderSprite.height / 3;
      if (i == count - 1) {
        px = x - width / 2 + width - placeholderSprite.width;
      }
      placeholderSprite.draw(frame, px, py, 0, g);
    }
  }

  public static void drawRankIcon(Graphics2 g, int rank, int x, int y) {
    // Any rank other than `Player.spriteVariant` uses a `rankSprite` frame: ranks 1–3 map to
    // frames 0–2, and any other rank maps to frame 3.
    if (rank != Player.spriteVariant) {
      Sprite rankSprite = HudPanel.rankSprite;
      int frame = 3;
      if ((rank > 0) && (rank < 4)) {
        frame = rank - 1;
      }
      rankSprite.draw(frame, x, y, 0, g);
      return;
    }
    if ((rankImage != null) && (rankImage.handle != null)) {
      g.drawImage(rankImage, x, y, 0);
      return;
    }
    // The call that loads the image draws nothing; later calls draw it. While the load leaves no
    // handle, each call tries again.
    rankImage = Image.load("/interface/i_rank_2.png");
  }

  public static Image loadImage(String path, String name) {
    return ResourceLoader.loadNamedImage((byte)8, path, name, ResourceLoader.defaultLoader).image;
  }

  /**
   * Cuts the image into `rows` frames of equal height at full width. For example, a 32x96 image
   * with 3 rows gives 32x32 frames; any remainder rows are dropped by integer division. Returns
   * null when no image loads.
   */
  public static Sprite loadSprite(String path, String name, int rows) {
    Sprite sprite = null;
    Image image;
    if ((image = ResourceLoader.loadNamedImage((byte)8, path, name, ResourceLoader.defaultLoader).image) != null) {
      sprite = new Sprite(image, image.getWidth(), image.getHeight() / rows);
    }
    return sprite;
  }

  /**
   * Allocates the colour table and a 22-slot `images` array whose entries all start null.
   */
  public static void cinitclone()
  {
    bevelSizes = new int[] { 2, 1, 1 };
    colorRamps = new int[][] { { -1, -1776411, -3289393, -5066061, -7105388, -8882056 }, { -16715264, -16718592, -16724992, -16731392, -16738048, -16744448 }, { -3276545, -4718363, -6094644, -7405389, -8781671, -10092416 }, { -33024, -1740032, -3381760, -5023488, -6730752, -8372224 }, { -16740097, -16743707, -16749108, -16752717, -16756071, -16759680 }, { -1024, -1714176, -4142080, -5000960, -6713344, -8486912 }, { 16711705, 15007767, 13369364, 11730962, 10027023, 8388621 } };
    images = new Image[22];
    int[] outlineColors = { -15463396, -855308 };
  }

  /**
   * Nulls every static image, sprite and table, and zeroes the button positions and scroll state;
   * the instance fields are left as they are. `images` and `colorRamps` must be allocated again,
   * for example by `cinitclone`, before any helper that reads them is called.
   */
  public static void clears() {
    bevelSizes = null;
    colorRamps = null;
    images = null;
    HudPanel.headerImage = null;
    bannerImage = null;
    iconImage = null;
    frameImage = null;
    cornerImage = null;
    tileImage = null;
    barImage = null;
    pointerImage = null;
    slotImage = null;
    badgeImage = null;
    plateImage = null;
    gridImage = null;
    rankImage = null;
    buttonSprite = null;
    scrollSprite = null;
    frameSprite = null;
    frameEdgeSprite = null;
    tickSprite = null;
    panelSprite = null;
    panelAltSprite = null;
    tabSprite = null;
    trackSprite = null;
    thumbSprite = null;
    hoverSprite = null;
    pressedSprite = null;
    disabledSprite = null;
    iconSprite = null;
    cardSprite = null;
    ribbonSprite = null;
    goldSprite = null;
    silverSprite = null;
    bronzeSprite = null;
    lockSprite = null;
    rankSprite = null;
    starSprite = null;
    crownSprite = null;
    shieldSprite = null;
    swordSprite = null;
    potionSprite = null;
    arrowSprite = null;
    checkSprite = null;
    cornerSprite = null;
    cornerAltSprite = null;
    HudPanel.firstWidgetX = 0;
    HudPanel.firstWidgetY = 0;
    HudPanel.secondWidgetX = 0;
    HudPanel.secondWidgetY = 0;
    HudPanel.thirdWidgetX = 0;
    HudPanel.thirdWidgetY = 0;
    scrollOffset = 0;
    textWidth = 0;
    lastSeenLevel = 0;
    idleTicks = 0;
    expireTime = 0L;
  }
}
