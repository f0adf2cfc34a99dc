/*
 * Lays out and draws a framed grid panel with a column of tabs on its left and a detail pane on
 * its right, where a selected inventory item or menu entry is shown with scrolling text and item
 * icons. The constructor computes the shared layout into static fields, which drawList, drawEntry,
 * drawItem and the button code then read, so a ListMenu has to be built before they are used, and
 * each new one overwrites the layout. Long titles and text slide one pixel per call to
 * adjustForItem or adjustForWidth after a two-second pause, hold, then snap back through
 * resetTimers. A small list of effects is advanced in update and rendered by drawItems.
 */
package game2;

import game2.main.Display;

public class ListMenu extends Hud {

  public byte tickFlag;
  public byte iconIndex = 0;
  public int targetIndex = -1;
  public String title = "";
  /**
   * When false, drawEntry, drawItem and both adjust methods do nothing; restoreState sets it to
   * compact, and checkIdle sets it back to true after hideDelay ticks.
   */
  private boolean open = true;
  /**
   * True for the side-by-side layout with the detail pane right of the grid; small screens set it
   * false, and only then does setPosition move the pane.
   */
  boolean compact = true;
  /**
   * Makes drawList animate doorSprite on this tab.
   */
  public boolean selected = false;
  public boolean hovered = false;
  private byte idleTicks4 = 0;
  /**
   * Ticks checkIdle waits before reopening: 0 after cinitclone or clears, 40 once a ListMenu is
   * built.
   */
  public static byte hideDelay;
  /**
   * Must be set before a ListMenu is built on pointer devices, since the constructor reads its
   * size to place the close icon.
   */
  public static Animation closeTabSprite;
  private static ListMenu instance;
  /**
   * Vertical pixel offset of the detail text; adjustForWidth only lowers it and resetTimers puts
   * it back to 0.
   */
  private int scrollPos;

  /**
   * Outer frame of the grid panel: the cell grid grown by the height of sprites[2] on every side.
   */
  public static int panelX, panelY, panelWidth, panelHeight;
  /**
   * leftX, topY, innerWidth and innerHeight are the cell grid itself; headerHeight is the heights
   * of sprites[10] and sprites[3] added.
   */
  public static int leftX, topY, innerWidth, innerHeight, headerHeight;
  /**
   * Origin and size of the detail pane; its scroll area starts a line plus 5 pixels below buttonY.
   */
  public static int buttonX, buttonY, contentWidth, contentHeight;
  /**
   * visibleRows holds the width in pixels of the tab strip left of panelX, kept between 20 and 32
   * by the constructor.
   */
  public static int itemWidth, visibleRows;
  public int focusArea;
  /**
   * Shared by all instances and carries command 0, which onRelease treats as close.
   */
  public static Button mainButton;
  public Button sideButton;
  public static byte columnCount, rowCount, spacing;
  public ScrollBar listView;
  /**
   * scrollTicks and lastScrollTime pace the vertical slide of scrollPos; clickTicks, lastClickTime
   * and wheelTicks pace the horizontal slide of the item title.
   */
  private int scrollTicks;
  private int clickTicks;
  private int wheelTicks;
  private long lastScrollTime;
  private long lastClickTime;
  private static String currentTitle;
  public static int layoutMode;

  static {
    // Runs cinitclone once when the class loads, giving the defaults that clears later zeroes.
    Static.regClass(46);
    cinitclone();
  }

  public static void drawCursor(Canvas2 g, int sx, int sy, int worldSy, int viewY, int viewH, int offsetX, int offsetY) {
    // Skips a negative sx, and any point whose worldSy less offsetY falls outside viewY to
    // viewY+viewH.
    if (sx < 0) {
      return;
    }

    GameCanvas.resetClip(g);
    if (worldSy - offsetY < viewY || worldSy - offsetY > viewY + viewH) {
      return;
    }

    // On one frame in seven (frameCounter % 7 equal to 6) the arrow moves one pixel right and
    // down, which makes it bob.
    int bobble = 0;
    int frameStep = GameCanvas.frameCounter % 7;
    if (frameStep > 5) {
      bobble = 1;
    }
    int drawX = sy - offsetX + 5 + bobble;
    int drawY = worldSy - offsetX - offsetY + 5 + bobble;
    g.drawImage(arrowImage, drawX, drawY, 0);
  }

  /**
   * Command 0 closes the menu: it returns from whichever screen is current to the one that opened
   * it, then closes any message box of kind 2; every command, 0 or not, then goes on to
   * Hud.onRelease.
   */
  public void onRelease(int cmd, int slot) {
    switch (cmd) {
      case 0: {
        // This test stands apart from the chain below, so after mainState hands over, the chain
        // checks the screen that became current.
        if (GameCanvas.currentScreen == GameCanvas.mainState) {
          GameCanvas.mainState.gameScreen.onEnter();
        }
        if (GameCanvas.currentScreen == GameCanvas.state2) {
          GameCanvas.popup2 = null;
          // Going back from state2 to mainState puts the keys on the tab bar, selects the first
          // entry and reopens mainState on the world instead of just re-entering it.
          if (GameCanvas.state2.gameScreen == GameCanvas.mainState) {
            GameScreen2.setState((byte) 0);
            GameCanvas.mainState.selectedIndex = 0;
            GameCanvas.mainState.open(GameCanvas.world);
          } else {
            GameCanvas.state2.gameScreen.onEnter();
          }
        }
        else if (GameCanvas.currentScreen == GameCanvas.stateTrade) {
          GameCanvas.stateTrade.gameScreen.onEnter();
        }
        else if (GameCanvas.currentScreen == GameCanvas.stateMenu) {
          GameCanvas.stateMenu.gameScreen.onEnter();
        }
        GameCanvas.messageBox.closeKind((byte) 2);
        break;
      }
      default:
        break;
    }
    super.onRelease(cmd, slot);
  }

  /**
   * Sets the defaults used before any ListMenu exists; the starting visibleRows of 16 matters in
   * the constructor when panelX is 16 or less.
   */
  public static void cinitclone() {
    visibleRows = 16;
    hideDelay = 0;
    currentTitle = "";
    layoutMode = !GameCanvas.smallScreen && GameCanvas.hasPointerEvents ? 3 : 2;
  }

  /**
   * Drops the singleton so the next getInstance builds a fresh ListMenu, which recomputes the
   * layout; unlike cinitclone it leaves visibleRows and layoutMode at 0 and currentTitle at null.
   */
  public static void clears() {
    instance = null;
    panelX = 0;
    panelY = 0;
    panelWidth = 0;
    panelHeight = 0;
    leftX = 0;
    topY = 0;
    innerWidth = 0;
    innerHeight = 0;
    headerHeight = 0;
    buttonX = 0;
    buttonY = 0;
    contentWidth = 0;
    contentHeight = 0;
    itemWidth = 0;
    visibleRows = 0;
    mainButton = null;
    columnCount = 0;
    rowCount = 0;
    spacing = 0;
    hideDelay = 0;
    closeTabSprite = null;
    currentTitle = null;
    layoutMode = 0;
  }

  /**
   * Creating the instance runs the constructor, which rewrites every static layout field.
   */
  private static ListMenu getInstance() {
    if (instance == null)
      instance = new ListMenu();
    return instance;
  }

  /**
   * Opens the pane in the compact layout and closes it otherwise, scrolls it to the top and
   * restarts both slides with their two-second pause, then calls the onUpdate hook.
   */
  public final void restoreState() {
    if (compact) {
      open = true;
    } 
    else {
      open = false;
    }
    idleTicks4 = 0;
    listView.currentOffset = 0;
    resetTimers(0);
    onUpdate();
  }

  /**
   * Called once per tick while closed, it reopens after hideDelay ticks and calls onDismiss; with
   * hideDelay at 0 the first call reopens. Each closed tick also pushes the shared instance's
   * vertical pause two seconds ahead.
   */
  public final void checkIdle() {
    if (!open) {
      idleTicks4++;
      if (idleTicks4 >= hideDelay) {
        open = true;
        onDismiss();
      }
      getInstance().lastScrollTime = GameCanvas.frameTimeMillis + 2000L;
    } 
    else {
      idleTicks4 = 0;
    }
  }

  /**
   * Computes the shared layout from the screen size; the sprites, Display and, on pointer devices,
   * closeTabSprite must be ready first.
   */
  public ListMenu() {
    int l1;
    if (Display.width - GameCanvas.getDefaultIndex() > 20) {
      columnCount = 6;
    } else {
      columnCount = 5;
    }
    // Example: 100 free pixels of height give 100/20+4=9 rows, cut to 8; 46 give 6; 45 or fewer
    // give 4.
    if (Display.screenHeight - GameCanvas.getDefaultIndex() > 45) {
      rowCount = (byte) (((Display.screenHeight - GameCanvas.getDefaultIndex()) / 20) + 4);
    } else {
      rowCount = 4;
    }
    if (rowCount > 8) {
      rowCount = 8;
    }

    spacing = 2;
    itemWidth = Bitmap.widthOf(sprites[4].source);
    // The grid uses square cells: sprites[4] width serves as both cell width and cell height, with
    // rowGap pixels before, between and after the cells. Example: 6 columns of 24 pixels with a
    // gap of 2 give 7*2+6*24=158.
    innerWidth = (columnCount + 1) * spacing + columnCount * Bitmap.widthOf(sprites[4].source);
    innerHeight = (rowCount + 1) * spacing + rowCount * Bitmap.widthOf(sprites[4].source);
    headerHeight = Bitmap.heightOf(sprites[10].source) + Bitmap.heightOf(sprites[3].source);

    // On larger screens the pane is the free width plus 65, but no wider than the grid; small
    // screens drop compact and later take the grid height as pane width.
    if (!GameCanvas.smallScreen) {
      contentWidth = Display.width - GameCanvas.getDefaultIndex() - 20 + 85;
      if (contentWidth > innerWidth) {
        contentWidth = innerWidth;
      }
    } 
    else {
      compact = false;
    }

    contentHeight = innerHeight;
    // In the compact layout the grid moves left by half the pane width so grid and pane together
    // sit near the centre.
    if (compact) {
      l1 = (contentWidth / 2);
    } else {
      l1 = 0;
    }

    leftX = Display.centerX - innerWidth / 2 - l1 + 2;
    topY = Display.centerY - innerHeight / 2 + headerHeight / 2;
    // A grid that would start at or above the top edge is placed one border height down.
    if (topY <= 0) {
      topY = Bitmap.heightOf(sprites[2].source);
    }

    panelX = leftX - Bitmap.heightOf(sprites[2].source);
    panelY = topY - Bitmap.heightOf(sprites[2].source);
    panelWidth = innerWidth + 2 * Bitmap.heightOf(sprites[2].source);
    panelHeight = innerHeight + 2 * Bitmap.heightOf(sprites[2].source);
    // Keeps the panel above the button row: a panel bottom at 300 with screenHeight 320 and
    // buttonHeight 30 overlaps by 10, so topY rises by 15.
    if (panelY + panelHeight > Display.screenHeight - Button.buttonHeight) {
      int overlap = panelY + panelHeight - (Display.screenHeight - Button.buttonHeight);
      topY -= overlap;
      topY -= 5;
      panelY = topY - Bitmap.heightOf(sprites[2].source);
    }

    // Both layouts place the pane right of the panel frame by the height of sprites[3], level with
    // the grid top.
    if (compact) {
      buttonX = leftX + innerWidth + 2 * Bitmap.heightOf(sprites[2].source) + Bitmap.heightOf(sprites[3].source);
      buttonY = topY;
    } 
    else {
      buttonX = leftX + innerWidth + 2 * Bitmap.heightOf(sprites[2].source) + Bitmap.heightOf(sprites[3].source);
      buttonY = topY;
      contentWidth = innerHeight;
    }
    hideDelay = 40;

    listView = new ScrollBar(buttonX, buttonY + GameCanvas.lineHeight + 5, contentWidth, contentHeight - (GameCanvas.lineHeight + 5), 35);    
    {
      mainButton = new Button(Ids.ok, 0, this);
    }
    // On pointer devices the button becomes a close icon at the panel's top-right corner, just
    // above it; otherwise it fills the second widget slot.
    if (GameCanvas.hasPointerEvents) {
      int icoX = panelX + panelWidth - closeTabSprite.width;
      int icoY = panelY - closeTabSprite.height - 1;
      mainButton.setIcon(icoX, icoY, Ids.ok, closeTabSprite);
    } 
    else {
      secondWidget = mainButton;
    }
    // Carries command 1, which onRelease passes straight to Hud.
    sideButton = new Button(Ids.cancel, 1, this);
    // Fits the tab strip into the space left of the panel, 5 pixels short of the edge, then clamps
    // it to 20..32. Example: panelX 40 gives 40, then 35, then 32; panelX 10 keeps the earlier 16,
    // drops to 5, then rises to 20.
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

  /**
   * Sets how far the pane can scroll: x plus y lines plus 5, less innerHeight. Example: x 10, y 6,
   * lineHeight 12 and innerHeight 80 give 7; the pane is then sent back to the top.
   */
  public final void updateCursor(int x, int y) {
    int idx = (x + y * GameCanvas.lineHeight + 5) - innerHeight;
    listView.setMaxOffset(idx);
    listView.targetOffset = 0;
  }

  public void onIndex(int idx) {
  }

  public void onHide() {
  }


  /**
   * Shows a hint when there is no entry or the keys are on the tab bar; otherwise the entry's
   * corner icon, text lines, item grid and reward grid.
   */
  public final void drawEntry(Canvas2 g, MenuEntry m, int x, int y) {
    if (!open) {
      return;
    }
    MenuEntry menuComp2 = m;
    int menuComp2H = contentHeight;
    int menuComp2W = contentWidth;
    int x1 = x;
    int y1 = y;

    GameCanvas.resetClip(g);
    if (!compact) {
      drawFrame(g, x1 - 1, y1 - 2, menuComp2W + 2, menuComp2H + 4);
    } 
    else {
      drawFancyBorder(g, x1, y1, menuComp2W, menuComp2H, 1, rowCount, itemWidth + spacing);
    }
    if (menuComp2 == null || GameScreen2.isState((byte) 0)) {
      String s = Ids.itemInfoHints[2];
      String[] sarr = Font.defaultFont.wrap(s, menuComp2W - 4);
      for (int i1 = 0; i1 < sarr.length; i1++) {
        Font.defaultFont.drawString(g, sarr[i1], x1 + 4, y1 + 4 + i1 * Font.defaultFont.lineHeight(), 0);
      }

      return;
    }
    // The corner icon is drawn before the scroll translation, so it stays put while the text
    // moves.
    g.setClip(x1, y1, menuComp2W, menuComp2H);
    if (menuComp2.kind == 1) {
      g.drawRegion(arrowImage, 0, 0, arrowImage.width(), arrowImage.height(), 1, x1 + menuComp2W - arrowImage.width(), y1 + 1, 0);
    } else {
      trophySprite.drawFrame(menuComp2.iconFrame(), x1 + menuComp2W - trophySprite.width, y1 + 1, 1, g);
    }
    y1 += 2;
    g.setClip(x1, y1, menuComp2W, menuComp2H - 2);
    // Everything drawn after this moves up with the pane's scroll offset, and scrollPos shifts it
    // further.
    g.translate(0, -listView.currentOffset);
    for (int i1 = 0; i1 < menuComp2.lines.length; i1++) {
      getFont(0, 0).drawString(g, menuComp2.lines[i1], x1 + 2, y1 + i1 * GameCanvas.lineHeight + scrollPos, 0);
    }
    if (menuComp2.items != null && menuComp2.items.size() > 0) {
      int x0 = x1;
      // Item icons start 5 pixels below the last text line.
      int y2 = y1 + menuComp2.lines.length * GameCanvas.lineHeight + 5 + scrollPos;
      int x2 = x0 + 2;
      int y3 = y2;
      int[][] xy = contentPanel(x2, y3, menuComp2W, menuComp2.items.size());

      for (int i1 = 0; i1 < menuComp2.items.size(); i1++) {
        InventoryItem item = (InventoryItem) menuComp2.items.elementAt(i1);
        if (item == null) {
          continue;
        }
        int ox = xy[i1][0];
        int oy = xy[i1][1];
        item.draw(g, ox, oy, Bitmap.widthOf(sprites[4].source), true, false);
        g.drawImage(sprites[4], ox, oy, 0);
      }
    }
    if (menuComp2.extraItems != null && menuComp2.extraItems.size() > 0) {
      int x0 = x1;
      int y0_2 = y1 + menuComp2.lines.length * GameCanvas.lineHeight + 5 + scrollPos;
      // Rewards start below the height itemsHeight gives for the first grid, under a reward label.
      y0_2 += menuComp2.itemsHeight(contentWidth, false);
      getFont(0, 0).drawString(g, Ids.reward, x0 + 2, y0_2, 0);
      x0 += 2;
      int y2 = y0_2 + GameCanvas.lineHeight + 5;
      int x2 = x0;
      int y4 = y2;
      int[][] xy = contentPanel(x2, y4, menuComp2W, menuComp2.extraItems.size());
      for (int i1 = 0; i1 < menuComp2.extraItems.size(); i1++) {
        InventoryItem item = (InventoryItem) menuComp2.extraItems.elementAt(i1);
        if (item == null) {
          continue;
        }
        int ox = xy[i1][0];
        int oy = xy[i1][1];
        item.draw(g, ox, oy, Bitmap.widthOf(sprites[4].source), true, false);
        g.drawImage(sprites[4], ox, oy, 0);
      }
    }
    GameCanvas.resetClip(g);
  }

  // Grid positions for item icons, wrapped to the given width.
  private static int[][] contentPanel(int x, int y, int w, int count) {
    // Cells are the icon width plus a 5-pixel gap, at least one per row. Example: width 100 and
    // 24-pixel icons give 29-pixel cells and 3 per row, so icon 4 sits at (x+29, y+29); a count of
    // 0 or less gives null.
    if (count > 0) {
      int cell = sprites[4].width() + 5;
      int perRow = w / cell;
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

  /**
   * Shows a hint chosen by type when there is no item or the keys are on the tab bar; otherwise
   * the item's title, sliding left by wheelTicks, and its text lines below.
   */
  public final void drawItem(Canvas2 g, InventoryItem item, int x1, int y1, int type) {
    if (!open)
      return;
    InventoryItem item1 = item;
    int x = x1;
    int y = y1;
    int type1 = type;
    int h = contentHeight;
    int w = contentWidth;
    int x0 = x;
    int y0 = y;
    int y2 = y0;
    GameCanvas.resetClip(g);
    if (!compact) {
      drawFrame(g, x0 - 1, y2 - 2, w + 2, h + 4);
    } else {
      drawFancyBorder(g, x0, y2, w, h, 1, rowCount, itemWidth + spacing);
    }
    if (item1 == null || GameScreen2.isState((byte) 0)) {
      String s = Ids.itemInfoHints[0];
      if (type1 == 1) {
        s = Ids.itemInfoHints[1];
      }
      String[] lines = Font.defaultFont.wrap(s, w - 4);
      for (int i = 0; i < lines.length; i++)
        Font.defaultFont.drawString(g, lines[i], x0 + 4, y2 + 4 + i * Font.defaultFont.lineHeight(), 0);
      return;
    }

    // The one-pixel inset keeps the sliding title inside the border.
    g.setClip(x0 + 1, y2, w - 2, h);
    item1.drawStack(g, (x0 + 2) + wheelTicks, y2 + 2, 0);
    int y3 = (y2 + GameCanvas.lineHeight) + 5;
    // The text area starts a line plus 5 pixels down, matching the listView placed by the
    // constructor.
    g.setClip(x0, y3, w, (h - GameCanvas.lineHeight) - 5);
    g.translate(0, -listView.currentOffset);
    for (int i = 0; i < item1.textLines.size(); i++) {
      MessageLine line = (MessageLine) item1.textLines.elementAt(i);
      int x2 = x0;
      // Icon lines (kind 1) align right at the edge less 2, centre for align 2, or left at the
      // edge, and take at least their icon's height; text lines align right or sit 2 pixels in.
      if (line.kind == 1) {
        if (line.align == 1)
          x2 = (x2 + w) - 2;
        else if (line.align == 2) {
          x2 += w / 2;
        }
        line.draw(g, x2, y3 + scrollPos);
        int lh = GameCanvas.lineHeight;
        if (lh < line.icon.height)
          lh = line.icon.height;
        y3 += lh;
      } else {
        if (line.align == 1)
          x2 = (x2 + w) - 2;
        else
          x2 += 2;
        line.drawText(g, x2, y3 + scrollPos, w);
        y3 += GameCanvas.lineHeight;
      }
    }
  }

  /**
   * Slides a title wider than the pane, its width being 8 per repeatCount plus the label width
   * plus 5. After the pause it steps wheelTicks down one pixel per call until the overflow is
   * covered, holds 41 calls, then starts over; an overflow of 30 gives 30 steps.
   */
  public final void adjustForItem(InventoryItem item) {
    if (!open)
      return;
    int neededW = (item.repeatCount << 3) + getFont(item.slotIndex, 1).stringWidth(item.label) + 5;
    if (neededW <= contentWidth)
      return;
    int remaining = MathUtils.abs(neededW - contentWidth);
    if (MathUtils.abs(wheelTicks) < remaining) {
      // Comparing the difference with zero tests whether the pause has ended.
      if (lastClickTime - GameCanvas.frameTimeMillis < 0L) {
        wheelTicks--;
      }
    } 
    else {
      clickTicks++;
      if (clickTicks > 40)
        resetTimers(2);
    }
  }

  /**
   * The same slide for the pane text: v is the needed size, v2 the room, scrollPos steps down, and
   * the hold lasts 51 calls. Pointer devices in the compact layout skip it and scroll through
   * listView instead.
   */
  public final void adjustForWidth(int v, int v2) {
    if (!open)
      return;
    if (GameCanvas.hasPointerEvents && compact)
      return;
    int neededW = v;
    int remaining = v2;
    if (neededW <= remaining)
      return;
    int scrollUnits = MathUtils.abs(neededW - remaining);
    if (MathUtils.abs(scrollPos) < scrollUnits) {
      if (lastScrollTime - GameCanvas.frameTimeMillis < 0L) {
        scrollPos--;
      }
    } 
    else {
      scrollTicks++;
      if (scrollTicks > 50)
        resetTimers(1);
    }
  }

  /**
   * Moves the non-compact pane to x1, y1, kept 8 pixels inside the sides and between the top
   * offset and the button area; the bottom clamp comes last, so it wins when the pane is too tall
   * for both. Example: width 240, pane 100 and x1 150 give 132.
   */
  public final void setPosition(int x1, int y1) {
    if (compact)
      return;
    buttonX = x1;
    if (buttonX + contentWidth > Display.width - 8)
      buttonX = (Display.width - contentWidth) - 8;
    if (buttonX < 8) {
      buttonX = 8;
    }
    buttonY = y1;
    if (buttonY < GameCanvas.getDefaultIndex()) {
      buttonY = GameCanvas.getDefaultIndex();
    }
    if (buttonY + contentHeight > Display.screenHeight - GameCanvas.getDefaultIndex() - 20) {
      buttonY = (Display.screenHeight - GameCanvas.getDefaultIndex() - 20) - contentHeight;
    }
  }

  /**
   * Mode 1 restarts the vertical slide, mode 2 the title slide, any other value both; each restart
   * sets the next step two seconds after the current frame time.
   */
  public final void resetTimers(int mode) {
    if (mode == 1) {
      scrollPos = 0;
      scrollTicks = 0;
      lastScrollTime = GameCanvas.frameTimeMillis + 2000L;
      return;
    }
    if (mode == 2) {
      wheelTicks = 0;
      clickTicks = 0;
      lastClickTime = GameCanvas.frameTimeMillis + 2000L;
      return;
    }
    scrollPos = 0;
    wheelTicks = 0;
    scrollTicks = 0;
    clickTicks = 0;
    lastClickTime = GameCanvas.frameTimeMillis + 2000L;
    lastScrollTime = lastClickTime;
  }


  /**
   * Hook that restoreState calls last.
   */
  public void onUpdate() {
  }

  /**
   * Draws a framed box at least three tiles each way: sprites[13] holds four corners stacked
   * top-left, top-right, bottom-right, bottom-left, and sprites[18] holds the top, left, right and
   * bottom edge tiles stacked the same way.
   */
  private static void drawFrame(Canvas2 g, int x, int y, int w, int h) {
    int borderW = sprites[13].width();
    int borderH = sprites[13].height() / 4;
    if (w < borderW * 3)
      w = borderW * 3;
    if (h < borderH * 3)
      h = borderH * 3;
    int innerW = w - (borderW << 1);
    int innerH = h - (borderH << 1);

    g.setColor(-11646386);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);

    // Edge tiles are rounded up to cover the width, and the last is drawn flush to the right
    // corner, overlapping the one before. Example: an inner width of 50 with 16-pixel tiles gives
    // 4 tiles, the last at x+50.
    int c = innerW / borderW;
    if (innerW % borderW > 0)
      c++;
    for (int i = 0; i < c; i++) {
      if (i < c - 1) {
        g.drawRegion(sprites[18], 0, 0, borderW, borderH, 0, x + borderW + i * borderW, y, 0);
        g.drawRegion(sprites[18], 0, borderH * 3, borderW, borderH, 0, x + borderW + i * borderW, y + h - borderH, 0);
      } else {
        g.drawRegion(sprites[18], 0, 0, borderW, borderH, 0, x + innerW, y, 0);
        g.drawRegion(sprites[18], 0, borderH * 3, borderW, borderH, 0, x + innerW, y + h - borderH, 0);
      }
    }
    c = innerH / borderH;
    if (innerH % borderH > 0)
      c++;
    for (int i = 0; i < c; i++) {
      if (i < c - 1) {
        g.drawRegion(sprites[18], 0, borderH, borderW, borderH, 0, x, y + borderH + i * borderW, 0);
        g.drawRegion(sprites[18], 0, borderH << 1, borderW, borderH, 0, x + w - borderW, y + borderH + i * borderW, 0);
      } else {
        g.drawRegion(sprites[18], 0, borderH, borderW, borderH, 0, x, y + innerH, 0);
        g.drawRegion(sprites[18], 0, borderH << 1, borderW, borderH, 0, x + w - borderW, y + innerH, 0);
      }
    }
    // Corners go last so they cover the ends of the edge tiles.
    g.drawRegion(sprites[13], 0, 0, borderW, borderH, 0, x, y, 0);
    g.drawRegion(sprites[13], 0, borderH, borderW, borderH, 0, (x + w) - borderW, y, 0);
    g.drawRegion(sprites[13], 0, borderH << 1, borderW, borderH, 0, (x + w) - borderW, (y + h) - borderH, 0);
    g.drawRegion(sprites[13], 0, borderH * 3, borderW, borderH, 0, x, (y + h) - borderH, 0);
  }


  /**
   * Draws the grid border and, left of it, one tab per ListMenu in l, 19 pixels apart and scrolled
   * by curY, then the selected tab's title over the panel and, with pointer events, the close
   * button.
   */
  public static void drawList(Canvas2 g, ObjectList l, int sel, int curY) {
    drawFancyBorder(g, leftX, topY, innerWidth, innerHeight, 0, columnCount, itemWidth + spacing);
    // The clip reaches 2 pixels past panelX so the selected tab's end cap, drawn 2 pixels further
    // right, can join the panel.
    g.setClip(panelX - visibleRows, topY, visibleRows + 2, innerHeight);
    g.translate(0, -curY);
  // Middle slices are 5 pixels wide and fill the strip less its 8-pixel left cap and 4 more
  // pixels, rounded up; a strip of 20 leaves 8, giving 2 slices.
  int cellCount = ((visibleRows - 8) - 4) % 5 == 0 ? ((visibleRows - 8) - 4) / 5 : (((visibleRows - 8) - 4) / 5) + 1;
    // Unselected backgrounds come from the lower band of sprites[0] in this first pass, so the
    // selected tab and all icons in the second pass draw over them.
    for (int n = 0; n < l.size(); n++) {
      l.elementAt(n);
      if (sel == n) {
        continue;
      }
      for (int i = 0; i < cellCount; i++) {
        if (i == cellCount - 1) {
          g.drawRegion(sprites[0], 8, 20, 5, 20, 0, (panelX - 4) - 5, (panelY + n * 19) + 5, 0);
        } else {
          g.drawRegion(sprites[0], 8, 20, 5, 20, 0, ((panelX - visibleRows) + 8) + i * 5, (panelY + n * 19) + 5, 0);
        }
      }
      g.drawRegion(sprites[0], 0, 20, 8, 20, 0, panelX - visibleRows, (panelY + n * 19) + 5, 0);
      g.drawRegion(sprites[0], 13, 20, 4, 20, 0, panelX - 4, (panelY + n * 19) + 5, 0);
    }
    for (int n = 0; n < l.size(); n++) {
      ListMenu li = (ListMenu) l.elementAt(n);
      if (sel == n) {
        for (int i = 0; i < cellCount; i++) {
          if (i == cellCount - 1) {
            g.drawRegion(sprites[0], 8, 0, 7, 20, 0, (panelX - 4) - 5, (panelY + n * 19) + 5, 0);
          } else {
            g.drawRegion(sprites[0], 8, 0, 5, 20, 0, ((panelX - visibleRows) + 8) + i * 5, (panelY + n * 19) + 5, 0);
          }
        }
        g.drawRegion(sprites[0], 0, 0, 8, 20, 0, panelX - visibleRows, (panelY + n * 19) + 5, 0);
        g.drawRegion(sprites[0], 13, 0, 4, 20, 0, (panelX - 4) + 2, (panelY + n * 19) + 5, 0);
        // If sel matches no tab, the label keeps the last title.
        currentTitle = li.title;
      }
      // Icon ids below 10 index the strip in sprites[5], and higher ids index sprites[16] from zero.
      // Each icon takes a 16-pixel-tall band, hence the shift by 4.
      if (li.iconIndex < 10) {
        g.drawRegion(sprites[5], 0, li.iconIndex << 4, 14, 16, 0, (panelX - visibleRows / 2 + 1), ((panelY + n * 19) + 10) - 3, 0x11);
      } else {
        int iicom = li.iconIndex - 10;
        g.drawRegion(sprites[16], 0, iicom << 4, 14, 16, 0, (panelX - visibleRows / 2 + 1), ((panelY + n * 19) + 10) - 3, 0x11);
      }
      if (li.selected) {
        // The door frame advances once every 6 frames.
        doorSprite.draw(GameCanvas.frameCounter / 6 % doorSprite.frameCount, panelX - 5, ((panelY + n * 19) + 10) - 1, 0, 0x11, g);
      }
    }
    GameCanvas.resetClip(g);
    Hud.drawLabel(g, panelX, panelY, panelWidth, currentTitle);
    if (GameCanvas.hasPointerEvents) {
      mainButton.draw(g, mainButton.x, mainButton.y, 1);
    }
  }


  public void draw(Canvas2 g) {
    super.draw(g);

  }

  /**
   * Advances each effect once and drops those whose isWaiting is set; stepping i back keeps the
   * entry that shifts into the freed slot from being skipped.
   */
  public void update() {
    super.update();
    listView.update();
  int i;    ListMenu game = this;
    for (i = 0; i < game.items.size(); i++) {
      BattleActor p;
      (p = (BattleActor) game.items.elementAt(i)).advance();
      if (p.isWaiting) {
        game.items.removeElement(p);
        i--;
      }
    }

  }

  public void activate() {
    super.activate();
  }

  public void updateWidgets() {
    super.updateWidgets();
    // The pane scrolls only while the touch falls within its column, over the full screen height.
    if (GameCanvas.isTouchInRect(buttonX, 0, contentWidth, Display.screenHeight, 0))
      listView.update();
    mainButton.update();
  }

  /**
   * Beyond restoreState, stops any pending listView scroll, restarts the shared instance's timers,
   * which may first build it and so redo the layout, and closes a kind 2 message box.
   */
  public void reset() {
    restoreState();
    listView.targetOffset = 0;
    getInstance().resetTimers(0);
    GameCanvas.messageBox.closeKind((byte) 2);
  }

  public void onOpen() {
  }

  /**
   * Places b below a box at x1, y1 of height h. Below 3 in v2 the buttons spread over w, except on
   * small screens when isOn is not 1, where they pack left with 3-pixel gaps; from 3 up the span
   * grows by width plus 12. Example: x1 10, w 100 and 40-pixel buttons put middle at 40 and right
   * at 70, packed 53 and 96. Other v values leave b as it was.
   */
  public static Button layoutButton(int x1, int y1, int w, int h, int width, Button b, int v, int v2, int isOn) {
    // v: 0 left, 1 middle, 2 right
    int btnY = y1 + h;
    boolean introNode = GameCanvas.smallScreen;
    if (v2 < 3) {
      if (v == 0) {
        b.setBounds(x1, btnY, Button.buttonWidth, Button.buttonHeight, b.label);
      } 
      else if (v == 2) {
        int btnX = (x1 + w) - Button.buttonWidth;
        if (introNode && isOn != 1)
          btnX = x1 + ((Button.buttonWidth + 3) << 1);
        b.setBounds(btnX, btnY, Button.buttonWidth, Button.buttonHeight, b.label);
      } 
      else if (v == 1) {
        int btnX = x1 + (w - Button.buttonWidth) / 2;
        if (introNode && isOn != 1)
          btnX = x1 + Button.buttonWidth + 3;
        b.setBounds(btnX, btnY, Button.buttonWidth, Button.buttonHeight, b.label);
      }
    } 
    else {
      if (v == 0) {
        b.setBounds(x1, btnY, Button.buttonWidth, Button.buttonHeight, b.label);
      } 
      else if (v == 2) {
        int btnX = (x1 + w + width - Button.buttonWidth) + 12;
        b.setBounds(btnX, btnY, Button.buttonWidth, Button.buttonHeight, b.label);
      } 
      else if (v == 1) {
        int btnX = x1 + (((w + width - Button.buttonWidth) + 12) / 2);
        b.setBounds(btnX, btnY, Button.buttonWidth, Button.buttonHeight, b.label);
      }
    }
    return b;
  }

  /**
   * Effects shown with the menu, created by the instance initializer before the constructor body
   * runs.
   */
  private ObjectList items;
  {
    items = new ObjectList();
  }

  /**
   * Queues a new Effect2 built from the four values, with its last two arguments zero.
   */
  public final void addItem(int srcW, int dstX, int dstY, int scale) {
    Effect2 p = new Effect2(srcW, dstX, dstY, scale, 0, 0);
    items.add(p);
  }

  /**
   * Finished effects are removed in update, not here.
   */
  public final void drawItems(Canvas2 g) {
    BattleActor p;
    for (int i = 0; i < items.size(); i++) {
      if ((p = (BattleActor) items.elementAt(i)).zOrder != 0)
        continue;
      p.render(g);
    }

  }

  public void setData(InventoryItem item, ObjectList arr) {
  }
  public void setDetail(int idx, InventoryItem item) {
  }

  /**
   * Empties the three widget slots inherited from Hud.
   */
  public void release(ObjectList arr) {
    firstWidget = null;
    thirdWidget = null;
    secondWidget = null;
  }

  /**
   * Hook that checkIdle calls when the pane reopens.
   */
  public void onDismiss() {
  }

}
