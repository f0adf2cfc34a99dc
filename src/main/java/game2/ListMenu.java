package unnamed;

import main.GameCanvas;

public class GameScreen2 extends HudPanel {

  public byte visibleFlag;
  public byte iconId = 0;
  public int targetIndex = -1;
  public String name = "";
  private boolean open = true;
  private boolean compact = true;
  public boolean selected = false;
  public boolean hovered = false;
  private byte idleTicks4 = 0;
  public static byte hideDelay;
  public static SpriteSheet icon;
  private static GameScreen2 instance;
  private int scrollPos;

  public static int panelX, panelY, panelWidth, panelHeight;
  public static int listX, listY, listWidth, listHeight, headerHeight;
  public static int detailX, detailY, detailWidth, detailHeight;
  public static int rowHeight, visibleRows;
  public int tick;
  public static MenuItem okButton;
  public MenuItem cancelButton;
  public static byte columns, rows, rowGap;
  public Scrollbar scrollBar;
  private int scrollTicks;
  private int clickTicks;
  private int wheelTicks;
  private long lastScrollTime;
  private long lastClickTime;
  private static String title;
  public static int layoutMode;

  static {
    Static.regClass(46);
    cinitclone();
  }

  public static void drawMarker(Graphics2 g, int sx, int sy, int worldSy, int viewY, int viewH, int offsetX, int offsetY) {
    if (sx < 0) {
      return;
    }

    Game.resetClip(g);
    // The marker is skipped when its screen y, after the offset, falls outside the visible band.
    if (worldSy - offsetY < viewY || worldSy - offsetY > viewY + viewH) {
      return;
    }

    int bobble = 0;
    // The marker shifts by one pixel on one frame out of every 7, which gives a small bobbing
    // effect.
    int frameStep = Game.frameCounter % 7;
    if (frameStep > 5) {
      bobble = 1;
    }
    int drawX = sy - offsetX + 5 + bobble;
    int drawY = worldSy - offsetX - offsetY + 5 + bobble;
    g.drawImage(barImage, drawX, drawY, 0);
  }

  public void onPointerPressed(int cmd, int slot) {
    switch (cmd) {
      case 0: {
        // Command 0 closes whichever screen is current. When the chat panel is active, it returns
        // to the main menu with the cursor reset instead of closing.
        if (Game.currentScene == Game.menuScreen) {
          Game.menuScreen.owner.close(Game.menuScreen.owner);
        }
        if (Game.currentScene == Game.chatScreen) {
          if (Game.chatScreen.panel.active) {
            Game.menuController.selection = 0;
            Game.menuScreen.cursor = 0;
            Game.menuScreen.show(Game.mainMenu);
          } else {
            Game.chatScreen.owner.close(Game.chatScreen.owner);
          }
        }
        if (Game.currentScene == Game.shopScreen) {
          Game.shopScreen.owner.close(Game.shopScreen.owner);
        }
        if (Game.currentScene == Game.inventoryScreen) {
          Game.inventoryScreen.owner.close(Game.inventoryScreen.owner);
        }
        Game.messageBox.setState((byte) 2);
        break;
      }
      default:
        break;
    }
    super.onPointerPressed(cmd, slot);
  }

  /**
   * Restores defaults after clears() has zeroed the statics. The layout mode is 3 only when there
   * is a pointer and no intro.
   */
  public static void cinitclone() {
    visibleRows = 16;
    hideDelay = 0;
    title = "";
    layoutMode = !Game.showIntro && Game.hasPointer ? 3 : 2;
  }

  public static void clears() {
    instance = null;
    panelX = 0;
    panelY = 0;
    panelWidth = 0;
    panelHeight = 0;
    listX = 0;
    listY = 0;
    listWidth = 0;
    listHeight = 0;
    headerHeight = 0;
    detailX = 0;
    detailY = 0;
    detailWidth = 0;
    detailHeight = 0;
    rowHeight = 0;
    visibleRows = 0;
    okButton = null;
    columns = 0;
    rows = 0;
    rowGap = 0;
    hideDelay = 0;
    icon = null;
    title = null;
    layoutMode = 0;
  }

  private static GameScreen2 getInstance() {
    if (instance == null)
      instance = new GameScreen2();
    return instance;
  }

  public final void resetState() {
    // A compact panel starts open and a floating panel starts hidden until checkReopen counts it
    // back in.
    if (compact) {
      open = true;
    } 
    else {
      open = false;
    }
    idleTicks4 = 0;
    scrollBar.range = 0;
    resetTimers(0);
    onUpdate();
  }

  public final void checkReopen() {
    if (!open) {
      idleTicks4++;
      // The panel reopens after hideDelay calls. The constructor sets this to 40, and cinitclone
      // sets it to 0, which makes the panel reopen on the first call.
      if (idleTicks4 >= hideDelay) {
        open = true;
        onShown();
      }
      // While the panel is hidden, the shared instance's text-scroll delay keeps being pushed out,
      // so scrolling cannot start until 2 seconds after it reopens.
      getInstance().lastScrollTime = Game.currentTime + 2000L;
    } 
    else {
      idleTicks4 = 0;
    }
  }

  public GameScreen2() {
    int l1;
    if (GameCanvas.canvasWidth - Game.rightMargin > 20) {
      columns = 6;
    } else {
      columns = 5;
    }
    if (GameCanvas.canvasHeight - Game.bottomMargin > 45) {
      // Rows grow with the usable canvas height and are capped at 8 just below. Any usable height
      // above 45 already gives at least 6 rows, so the cap is often hit.
      rows = (byte) (((GameCanvas.canvasHeight - Game.bottomMargin) / 20) + 4);
    } else {
      rows = 4;
    }
    if (rows > 8) {
      rows = 8;
    }

    rowGap = 2;
    rowHeight = ImageUtil.width(images[4].image);
    // The grid uses square cells: images[4] width serves as both cell width and cell height, with
    // rowGap pixels before, between and after the cells. Example: 6 columns of 24 pixels with a
    // gap of 2 give 7*2+6*24=158.
    listWidth = (columns + 1) * rowGap + columns * ImageUtil.width(images[4].image);
    listHeight = (rows + 1) * rowGap + rows * ImageUtil.width(images[4].image);
    headerHeight = ImageUtil.height(images[10].image) + ImageUtil.height(images[3].image);

    if (!Game.showIntro) {
      detailWidth = GameCanvas.canvasWidth - Game.rightMargin - 20 + 85;
      if (detailWidth > listWidth) {
        detailWidth = listWidth;
      }
    } 
    else {
      compact = false;
    }

    detailHeight = listHeight;
    if (compact) {
      l1 = (detailWidth / 2);
    } else {
      l1 = 0;
    }

    // In compact mode the list is moved left by half the detail width, so the list and the detail
    // panel sit side by side around the centre.
    listX = GameCanvas.centerX - listWidth / 2 - l1 + 2;
    listY = GameCanvas.centerY - listHeight / 2 + headerHeight / 2;
    if (listY <= 0) {
      listY = ImageUtil.height(images[2].image);
    }

    panelX = listX - ImageUtil.height(images[2].image);
    panelY = listY - ImageUtil.height(images[2].image);
    panelWidth = listWidth + 2 * ImageUtil.height(images[2].image);
    panelHeight = listHeight + 2 * ImageUtil.height(images[2].image);
    // The panel is lifted when it would overlap the bottom button bar, with 5 extra pixels of
    // clearance.
    if (panelY + panelHeight > GameCanvas.canvasHeight - MenuItem.buttonHeight) {
      int overlap = panelY + panelHeight - (GameCanvas.canvasHeight - MenuItem.buttonHeight);
      listY -= overlap;
      listY -= 5;
      panelY = listY - ImageUtil.height(images[2].image);
    }

    if (compact) {
      detailX = listX + listWidth + 2 * ImageUtil.height(images[2].image) + ImageUtil.height(images[3].image);
      detailY = listY;
    } 
    else {
      detailX = listX + listWidth + 2 * ImageUtil.height(images[2].image) + ImageUtil.height(images[3].image);
      detailY = listY;
      detailWidth = listHeight;
    }
    hideDelay = 40;

    // This must run after detailX, detailY and detailWidth are final, because the scrollbar takes
    // copies of them now.
    scrollBar = new Scrollbar(detailX, detailY + Game.lineHeight + 5, detailWidth, detailHeight - (Game.lineHeight + 5), 35);    
    {
      // okButton is static, so each new instance replaces the button the earlier one shared.
      okButton = new MenuItem(Labels.okLabel, 0, this);
    }
    if (Game.hasPointer) {
      int icoX = panelX + panelWidth - icon.width;
      int icoY = panelY - icon.height - 1;
      okButton.setIcon(icoX, icoY, Labels.okLabel, icon);
    } 
    else {
      secondWidget = okButton;
    }
    cancelButton = new MenuItem(Labels.cancelLabel, 1, this);
    // visibleRows is reused here as the tab strip width to the left of the panel. It follows
    // panelX, stays at least 5 pixels from the screen edge, and is then clamped to the range
    // 20..32. The final clamp wins, so a panelX under 25 can still give a strip that reaches past
    // the left edge.
    if (panelX > 16) {
      visibleRows = panelX;
    }
    if (panelX - visibleRows < 5) {
      visibleRows = panelX - 5;
    }
    if (visibleRows > 32) {
      visibleRows = 32;
    }
    if (visibleRows < 20) {
      visibleRows = 20;
    }
  }

  public final void positionItem(int x, int y) {
    // The index is built from the list height and one text line, and the scrollbar's offset is
    // cleared after the jump.
    int idx = (x + y * Game.lineHeight + 5) - listHeight;
    scrollBar.setPosition(idx);
    scrollBar.position = 0;
  }

  public void onIndex(int idx) {
  }

  public void onHide() {
  }


  public final void drawEntry(Graphics2 g, MenuEntry m, int x, int y) {
    if (!open) {
      return;
    }
    MenuEntry menuComp2 = m;
    int menuComp2H = detailHeight;
    int menuComp2W = detailWidth;
    int x1 = x;
    int y1 = y;

    Game.resetClip(g);
    if (!compact) {
      drawFrame(g, x1 - 1, y1 - 2, menuComp2W + 2, menuComp2H + 4);
    } 
    else {
      drawBox(g, x1, y1, menuComp2W, menuComp2H, 1, rows, rowHeight + rowGap);
    }
    if (menuComp2 == null || Camera.isBusy((byte) 0)) {
      String s = Labels.emptyHints[2];
      String[] sarr = Font.defaultFont.wrap(s, menuComp2W - 4);
      for (int i1 = 0; i1 < sarr.length; i1++) {
        Font.defaultFont.drawString(g, sarr[i1], x1 + 4, y1 + 4 + i1 * Font.defaultFont.getLineHeight(), 0);
      }

      return;
    }
    g.setClip(x1, y1, menuComp2W, menuComp2H);
    // Entries of type 1 show the arrow image. Other types show a frame from scoreFrames in the
    // top-right corner.
    if (menuComp2.type == 1) {
      g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 1, x1 + menuComp2W - arrowImage.getWidth(), y1 + 1, 0);
    } else {
      scoreFrames.paint(menuComp2.iconFrame(), x1 + menuComp2W - scoreFrames.frameWidth, y1 + 1, 1, g);
    }
    y1 += 2;
    g.setClip(x1, y1, menuComp2W, menuComp2H - 2);
    g.translate(0, -scrollBar.range);
    for (int i1 = 0; i1 < menuComp2.lines.length; i1++) {
      fontFor(0, 0).drawString(g, menuComp2.lines[i1], x1 + 2, y1 + i1 * Game.lineHeight + scrollPos, 0);
    }
    if (menuComp2.items != null && menuComp2.items.size() > 0) {
      int x0 = x1;
      int y2 = y1 + menuComp2.lines.length * Game.lineHeight + 5 + scrollPos;
      int x2 = x0 + 2;
      int y3 = y2;
      int[][] xy = contentPanel(x2, y3, menuComp2W, menuComp2.items.size());

      for (int i1 = 0; i1 < menuComp2.items.size(); i1++) {
        Item item = (Item) menuComp2.items.elementAt(i1);
        if (item == null) {
          continue;
        }
        int ox = xy[i1][0];
        int oy = xy[i1][1];
        item.drawIcon(g, ox, oy, ImageUtil.width(images[4].image), true, false);
        g.drawImage(images[4], ox, oy, 0);
      }
    }
    if (menuComp2.extraItems != null && menuComp2.extraItems.size() > 0) {
      int x0 = x1;
      int y0_2 = y1 + menuComp2.lines.length * Game.lineHeight + 5 + scrollPos;
      // Extra items start below the text lines and the height of the regular item grid.
      y0_2 += menuComp2.itemsHeight(detailWidth, false);
      fontFor(0, 0).drawString(g, Labels.extraItemsLabel, x0 + 2, y0_2, 0);
      x0 += 2;
      int y2 = y0_2 + Game.lineHeight + 5;
      int x2 = x0;
      int y4 = y2;
      int[][] xy = contentPanel(x2, y4, menuComp2W, menuComp2.extraItems.size());
      for (int i1 = 0; i1 < menuComp2.extraItems.size(); i1++) {
        Item item = (Item) menuComp2.extraItems.elementAt(i1);
        if (item == null) {
          continue;
        }
        int ox = xy[i1][0];
        int oy = xy[i1][1];
        item.drawIcon(g, ox, oy, ImageUtil.width(images[4].image), true, false);
        g.drawImage(images[4], ox, oy, 0);
      }
    }
    Game.resetClip(g);
  }

  // Grid positions for item icons, wrapped to the given width.
  private static int[][] contentPanel(int x, int y, int w, int count) {
    if (count > 0) {
      int cell = images[4].getWidth() + 5;
      int perRow = w / cell;
      // A width narrower than one cell still gets one column, so the divisions below never divide
      // by zero.
      if (perRow <= 0) {
        perRow = 1;
      }
      int[][] xy = new int[count][2];
      for (int i = 0; i < xy.length; i++) {
        xy[i][0] = x + i % perRow * cell;
        xy[i][1] = y + i / perRow * cell;
      }
      return xy;
    }
    return null;
  }

  public final void drawItemInfo(Graphics2 g, Item item, int x1, int y1, int type) {
    if (!open)
      return;
    Item item1 = item;
    int x = x1;
    int y = y1;
    int type1 = type;
    int h = detailHeight;
    int w = detailWidth;
    int x0 = x;
    int y0 = y;
    int y2 = y0;
    Game.resetClip(g);
    if (!compact) {
      drawFrame(g, x0 - 1, y2 - 2, w + 2, h + 4);
    } else {
      drawBox(g, x0, y2, w, h, 1, rows, rowHeight + rowGap);
    }
    if (item1 == null || Camera.isBusy((byte) 0)) {
      String s = Labels.emptyHints[0];
      if (type1 == 1) {
        s = Labels.emptyHints[1];
      }
      String[] lines = Font.defaultFont.wrap(s, w - 4);
      for (int i = 0; i < lines.length; i++)
        Font.defaultFont.drawString(g, lines[i], x0 + 4, y2 + 4 + i * Font.defaultFont.getLineHeight(), 0);
      return;
    }

    g.setClip(x0 + 1, y2, w - 2, h);
    item1.drawHeader(g, (x0 + 2) + wheelTicks, y2 + 2, 0);
    int y3 = (y2 + Game.lineHeight) + 5;
    g.setClip(x0, y3, w, (h - Game.lineHeight) - 5);
    g.translate(0, -scrollBar.range);
    for (int i = 0; i < item1.lines.size(); i++) {
      MessageLine line = (MessageLine) item1.lines.elementAt(i);
      int x2 = x0;
      if (line.kind == 1) {
        if (line.align == 1)
          x2 = (x2 + w) - 2;
        else if (line.align == 2) {
          x2 += w / 2;
        }
        line.draw(g, x2, y3 + scrollPos);
        int lh = Game.lineHeight;
        if (lh < line.icon.height)
          lh = line.icon.height;
        y3 += lh;
      } else {
        if (line.align == 1)
          x2 = (x2 + w) - 2;
        else
          x2 += 2;
        line.drawText(g, x2, y3 + scrollPos, w);
        y3 += Game.lineHeight;
      }
    }
  }

  public final void updateNameScroll(Item item) {
    if (!open)
      return;
    // indent<<3 means 8 pixels per indent level. The 5 is padding.
    int neededW = (item.indent << 3) + fontFor(item.fontId, 1).stringWidth(item.title) + 5;
    if (neededW <= detailWidth)
      return;
    int remaining = MathUtil.magnitude(neededW - detailWidth);
    if (MathUtil.magnitude(wheelTicks) < remaining) {
      // The title scrolls one pixel per call only after lastClickTime has passed. Once it has
      // moved far enough it waits 40 more calls, then resetTimers(2) returns it to the start and
      // gives a new 2-second pause.
      if (lastClickTime - Game.currentTime < 0L) {
        wheelTicks--;
      }
    } 
    else {
      clickTicks++;
      if (clickTicks > 40)
        resetTimers(2);
    }
  }

  public final void updateTextScroll(int v, int v2) {
    if (!open)
      return;
    // Automatic text scrolling is skipped in compact mode on pointer devices, where the user can
    // scroll by hand.
    if (Game.hasPointer && compact)
      return;
    int neededW = v;
    int remaining = v2;
    if (neededW <= remaining)
      return;
    int scrollUnits = MathUtil.magnitude(neededW - remaining);
    // scrollPos only decreases, so its magnitude is the distance already scrolled.
    if (MathUtil.magnitude(scrollPos) < scrollUnits) {
      if (lastScrollTime - Game.currentTime < 0L) {
        scrollPos--;
      }
    } 
    else {
      // This dwell is 50 calls, longer than the 40 used for the title, before the text scrolls
      // back to the start.
      scrollTicks++;
      if (scrollTicks > 50)
        resetTimers(1);
    }
  }

  /**
   * Only the floating, non-compact detail panel can be moved. It is clamped to an 8-pixel side
   * margin, Game.margin at the top, and Game.margin plus 20 at the bottom.
   */
  public final void setPosition(int x1, int y1) {
    if (compact)
      return;
    detailX = x1;
    if (detailX + detailWidth > GameCanvas.canvasWidth - 8)
      detailX = (GameCanvas.canvasWidth - detailWidth) - 8;
    if (detailX < 8) {
      detailX = 8;
    }
    detailY = y1;
    if (detailY < Game.margin) {
      detailY = Game.margin;
    }
    if (detailY + detailHeight > GameCanvas.canvasHeight - Game.margin - 20) {
      detailY = (GameCanvas.canvasHeight - Game.margin - 20) - detailHeight;
    }
  }

  /**
   * Mode 1 resets the text scroll, mode 2 resets the title scroll, and any other value resets
   * both. Every mode starts a new 2-second delay before scrolling.
   */
  public final void resetTimers(int mode) {
    if (mode == 1) {
      scrollPos = 0;
      scrollTicks = 0;
      lastScrollTime = Game.currentTime + 2000L;
      return;
    }
    if (mode == 2) {
      wheelTicks = 0;
      clickTicks = 0;
      lastClickTime = Game.currentTime + 2000L;
      return;
    }
    scrollPos = 0;
    wheelTicks = 0;
    scrollTicks = 0;
    clickTicks = 0;
    lastClickTime = Game.currentTime + 2000L;
    lastScrollTime = lastClickTime;
  }


  public void onUpdate() {
  }

  private static void drawFrame(Graphics2 g, int x, int y, int w, int h) {
    int borderW = images[13].getWidth();
    // The corner sheet holds four stacked corners, in the order top-left, top-right, bottom-right,
    // bottom-left. The frame is forced to at least 3 corner sizes so the edges have room.
    int borderH = images[13].getHeight() / 4;
    if (w < borderW * 3)
      w = borderW * 3;
    if (h < borderH * 3)
      h = borderH * 3;
    int innerW = w - (borderW << 1);
    int innerH = h - (borderH << 1);

    g.setColor(-11646386);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);

    // The edge tiles are rounded up. The last tile is aligned to the far corner so a partial tile
    // overlaps the previous one instead of leaving a gap.
    int c = innerW / borderW;
    if (innerW % borderW > 0)
      c++;
    for (int i = 0; i < c; i++) {
      if (i < c - 1) {
        g.drawRegion(images[18], 0, 0, borderW, borderH, 0, x + borderW + i * borderW, y, 0);
        g.drawRegion(images[18], 0, borderH * 3, borderW, borderH, 0, x + borderW + i * borderW, y + h - borderH, 0);
      } else {
        g.drawRegion(images[18], 0, 0, borderW, borderH, 0, x + innerW, y, 0);
        g.drawRegion(images[18], 0, borderH * 3, borderW, borderH, 0, x + innerW, y + h - borderH, 0);
      }
    }
    c = innerH / borderH;
    if (innerH % borderH > 0)
      c++;
    for (int i = 0; i < c; i++) {
      if (i < c - 1) {
        g.drawRegion(images[18], 0, borderH, borderW, borderH, 0, x, y + borderH + i * borderW, 0);
        g.drawRegion(images[18], 0, borderH << 1, borderW, borderH, 0, x + w - borderW, y + borderH + i * borderW, 0);
      } else {
        g.drawRegion(images[18], 0, borderH, borderW, borderH, 0, x, y + innerH, 0);
        g.drawRegion(images[18], 0, borderH << 1, borderW, borderH, 0, x + w - borderW, y + innerH, 0);
      }
    }
    // The corners are drawn last so they cover the ends of the edge tiles.
    g.drawRegion(images[13], 0, 0, borderW, borderH, 0, x, y, 0);
    g.drawRegion(images[13], 0, borderH, borderW, borderH, 0, (x + w) - borderW, y, 0);
    g.drawRegion(images[13], 0, borderH << 1, borderW, borderH, 0, (x + w) - borderW, (y + h) - borderH, 0);
    g.drawRegion(images[13], 0, borderH * 3, borderW, borderH, 0, x, (y + h) - borderH, 0);
  }


  public static void drawList(Graphics2 g, ObjectList l, int sel, int curY) {
    drawBox(g, listX, listY, listWidth, listHeight, 0, columns, rowHeight + rowGap);
    g.setClip(panelX - visibleRows, listY, visibleRows + 2, listHeight);
    g.translate(0, -curY);
  // Gives the number of 5-pixel middle slices needed to fill the tab after an 8-pixel left cap and
  // a 4-pixel right cap, rounded up. Example: visibleRows=20 leaves 8 pixels, which needs 2
  // slices.
  int cellCount = ((visibleRows - 8) - 4) % 5 == 0 ? ((visibleRows - 8) - 4) / 5 : (((visibleRows - 8) - 4) / 5) + 1;
    // The unselected tabs are drawn in a first pass and the selected tab in a second pass, so the
    // selected one is painted over its neighbours.
    for (int n = 0; n < l.size(); n++) {
      l.elementAt(n);
      if (sel == n) {
        continue;
      }
      for (int i = 0; i < cellCount; i++) {
        if (i == cellCount - 1) {
          g.drawRegion(images[0], 8, 20, 5, 20, 0, (panelX - 4) - 5, (panelY + n * 19) + 5, 0);
        } else {
          g.drawRegion(images[0], 8, 20, 5, 20, 0, ((panelX - visibleRows) + 8) + i * 5, (panelY + n * 19) + 5, 0);
        }
      }
      g.drawRegion(images[0], 0, 20, 8, 20, 0, panelX - visibleRows, (panelY + n * 19) + 5, 0);
      g.drawRegion(images[0], 13, 20, 4, 20, 0, panelX - 4, (panelY + n * 19) + 5, 0);
    }
    for (int n = 0; n < l.size(); n++) {
      GameScreen2 li = (GameScreen2) l.elementAt(n);
      if (sel == n) {
        for (int i = 0; i < cellCount; i++) {
          if (i == cellCount - 1) {
            g.drawRegion(images[0], 8, 0, 7, 20, 0, (panelX - 4) - 5, (panelY + n * 19) + 5, 0);
          } else {
            g.drawRegion(images[0], 8, 0, 5, 20, 0, ((panelX - visibleRows) + 8) + i * 5, (panelY + n * 19) + 5, 0);
          }
        }
        g.drawRegion(images[0], 0, 0, 8, 20, 0, panelX - visibleRows, (panelY + n * 19) + 5, 0);
        g.drawRegion(images[0], 13, 0, 4, 20, 0, (panelX - 4) + 2, (panelY + n * 19) + 5, 0);
        // The panel title comes from the selected entry. If no index matches sel, the previous
        // title is kept.
        title = li.name;
      }
      // Icon ids below 10 index the strip in images[5], and higher ids index images[16] from zero.
      // Each icon takes a 16-pixel-tall band, hence the shift by 4.
      if (li.iconId < 10) {
        g.drawRegion(images[5], 0, li.iconId << 4, 14, 16, 0, (panelX - visibleRows / 2 + 1), ((panelY + n * 19) + 10) - 3, 0x11);
      } else {
        int iicom = li.iconId - 10;
        g.drawRegion(images[16], 0, iicom << 4, 14, 16, 0, (panelX - visibleRows / 2 + 1), ((panelY + n * 19) + 10) - 3, 0x11);
      }
      if (li.selected) {
        crownFrames.paintFrame(Game.frameCounter / 6 % crownFrames.frameCount, panelX - 5, ((panelY + n * 19) + 10) - 1, 0, 0x11, g);
      }
    }
    Game.resetClip(g);
    HudPanel.drawTitle(g, panelX, panelY, panelWidth, title);
    if (Game.hasPointer) {
      okButton.draw(g, okButton.x, okButton.y, 1);
    }
  }


  public void draw(Graphics2 g) {
    super.draw(g);

  }

  public void update() {
    super.update();
    scrollBar.update();
  int i;    GameScreen2 game = this;
    for (i = 0; i < game.items.size(); i++) {
      Effect p;
      (p = (Effect) game.items.elementAt(i)).update();
      if (p.finished) {
        game.items.removeElement(p);
        i--;
      }
    }

  }

  public void handleClick() {
    super.handleClick();
  }

  public void checkHover() {
    super.checkHover();
    if (Game.isPointerIn(detailX, 0, detailWidth, GameCanvas.canvasHeight, 0))
      scrollBar.handlePointer();
    okButton.handlePointer();
  }

  public void reset() {
    resetState();
    scrollBar.position = 0;
    getInstance().resetTimers(0);
    Game.messageBox.setState((byte) 2);
  }

  public void onOpen() {
  }

  public static MenuItem layoutButton(int x1, int y1, int w, int h, int width, MenuItem b, int v, int v2, int isOn) {
    // v: 0 left, 1 middle, 2 right
    int btnY = y1 + h;
    boolean introNode = Game.showIntro;
    // With v2 of 3 or more, the right and middle slots span the extra width plus 12 pixels. Below
    // 3, intro mode with isOn not equal to 1 packs the buttons left at buttonWidth+3 spacing.
    if (v2 < 3) {
      if (v == 0) {
        b.setBounds(x1, btnY, MenuItem.buttonWidth, MenuItem.buttonHeight, b.caption);
      } 
      else if (v == 2) {
        int btnX = (x1 + w) - MenuItem.buttonWidth;
        if (introNode && isOn != 1)
          btnX = x1 + ((MenuItem.buttonWidth + 3) << 1);
        b.setBounds(btnX, btnY, MenuItem.buttonWidth, MenuItem.buttonHeight, b.caption);
      } 
      else if (v == 1) {
        int btnX = x1 + (w - MenuItem.buttonWidth) / 2;
        if (introNode && isOn != 1)
          btnX = x1 + MenuItem.buttonWidth + 3;
        b.setBounds(btnX, btnY, MenuItem.buttonWidth, MenuItem.buttonHeight, b.caption);
      }
    } 
    else {
      if (v == 0) {
        b.setBounds(x1, btnY, MenuItem.buttonWidth, MenuItem.buttonHeight, b.caption);
      } 
      else if (v == 2) {
        int btnX = (x1 + w + width - MenuItem.buttonWidth) + 12;
        b.setBounds(btnX, btnY, MenuItem.buttonWidth, MenuItem.buttonHeight, b.caption);
      } 
      else if (v == 1) {
        int btnX = x1 + (((w + width - MenuItem.buttonWidth) + 12) / 2);
        b.setBounds(btnX, btnY, MenuItem.buttonWidth, MenuItem.buttonHeight, b.caption);
      }
    }
    return b;
  }

  private ObjectList items;
  {
    items = new ObjectList();
  }

  public final void addEntry(int srcW, int dstX, int dstY, int scale) {
    SpriteEffect p = new SpriteEffect(srcW, dstX, dstY, scale, 0, 0);
    items.addElement(p);
  }

  public final void drawItems(Graphics2 g) {
    Effect p;
    for (int i = 0; i < items.size(); i++) {
      if ((p = (Effect) items.elementAt(i)).layer != 0)
        continue;
      p.draw(g);
    }

  }

  public void setData(Item item, ObjectList arr) {
  }
  public void setDetail(int idx, Item item) {
  }

  public void setItems(ObjectList arr) {
    firstWidget = null;
    thirdWidget = null;
    secondWidget = null;
  }

  public void onShown() {
  }

}
