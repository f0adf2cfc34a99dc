/*
 * Lays out and draws a HUD menu: a grid of cells, a strip of tabs to its left, and a detail frame
 * to its right that shows the selected entry or item. The constructor works out the shared static
 * layout (grid, outer panel, detail frame and tab strip width) from the viewport size and the
 * sprite sizes in HudPanel.images. It also creates the scroll physics and the close and back
 * buttons. The static drawList and drawHighlight read that layout, so a MenuPanel must be
 * constructed before they give sensible positions. Per-instance timers slide over-long titles and
 * text step by step, and resetTimers rewinds them. tick advances scroll momentum and drops dead
 * actors from the private item list.
 */
package game;

import game.main.Viewport;

public class MenuPanel extends HudPanel {

	/**
	 * Created lazily by getInstance; clearStatics drops it, so the next call builds a fresh panel.
	 */
	private static MenuPanel instance;

	/**
	 * Outer panel rectangle: the content grid grown on every side by the height of images[2].
	 */
	public static int panelX;
	public static int panelY;

	public static int panelWidth;
	public static int panelHeight;
	public static int contentX;
	public static int contentY;
	public static int contentWidth;
	public static int contentHeight;
	/**
	 * Sum of the heights of images[10] and images[3]; half of it pushes the grid down from the
	 * viewport centre.
	 */
	public static int paddingSum;
	/**
	 * Top-left of the detail frame; clampPosition moves it only when the panel is not framed.
	 */
	public static int frameX;
	public static int frameY;
	public static int frameWidth;
	public static int frameHeight;
	/**
	 * Set to the width of the images[4] cell sprite, so grid rows are as tall as cells are wide.
	 */
	public static int rowHeight;
	/**
	 * Used by drawList as the pixel width of the tab strip left of panelX; the constructor leaves
	 * it between 20 and 32.
	 */
	public static int maxVisibleRows;

	public  int scrollPos;
	public  MenuItem listButton;
	public static MenuItem closeButton;
	public static byte columns;
	public static byte rows;
	public static byte gap;
	/**
	 * When false, drawEntry, drawCell and both adjustScroll methods do nothing, and updateIdle
	 * counts ticks toward idleLimit.
	 */
	private boolean active;
	/**
	 * False in compact layout; it picks drawFrame over the drawScrollBar background and lets
	 * clampPosition move the frame.
	 */
	private boolean framed;
	public boolean marked;
	public boolean locked;
	public byte idleTicks2;
	public static byte idleLimit;
	public ScrollPhysics scrollBar;
	public static AnimatedSprite fontHolder;
	public byte align;
	public byte iconIndex;
	public int selectedIndex;
	public String title;
	private static String currentTitle;
	/**
	 * scrollY, scrollTicks and repeatTimeA slide body text; scrollTimeout, clickCount and
	 * repeatTimeB slide the title.
	 */
	private int scrollY;
	private int scrollTicks;
	private int clickCount;
	private int scrollTimeout;
	private long repeatTimeA;
	private long repeatTimeB;
	public static int flags;
	private ItemList items;

	private static MenuPanel getInstance() {
		if(instance == null) {
			instance = new MenuPanel();
		}
		return instance;
	}

	/**
	 * Resets this panel, zeroes the scroll target, rewinds every timer of the shared instance,
	 * then shows message 2.
	 */
	public void resetAndClose() {
		reset();
		scrollBar.target = 0;
		getInstance().resetTimers(0);
		GameScreen.message.show((byte) 2);
	}

	public void onOpen() {
	}

	public MenuPanel() {
		active = true;
		framed = true;
		marked = false;
		iconIndex = 0;
		scrollPos = 0;
		locked = false;
		idleTicks2 = 0;
		selectedIndex = -1;
		title = "";
		items = new ItemList();
		// Six columns when more than 20 px of width is left beyond the right margin, otherwise
		// five.
		if(Viewport.width - GameScreen.rightMargin > 20) {
			columns = (byte) 6;
		}
		else {
			columns = (byte) 5;
		}
		if(Viewport.height - GameScreen.bottomMargin > 45) {
			// Example: height 200 and bottomMargin 40 give 160 / 20 + 4 = 12 rows, which the next
			// check caps at 8.
			rows = (byte) ((Viewport.height - GameScreen.bottomMargin) / 20 + 4);
		}
		else {
			rows = (byte) 4;
		}
		if(rows > 8) {
			rows = (byte) 8;
		}
		gap = (byte) 2;
		rowHeight = Image.width(images[4].image);
		// Each dimension holds n cells plus n + 1 gaps; with 6 columns, 20 px cells and gap 2 this
		// gives 7 * 2 + 6 * 20 = 134.
		contentWidth = ((columns + 1) * gap + columns * Image.width(images[4].image));
		contentHeight = ((rows + 1) * gap + rows * Image.width(images[4].image)
				);
		paddingSum = Image.height(images[10].image) + Image.height(images[3].image);
		// Outside compact layout the frame is as wide as the space right of the margin, less 20
		// and plus 85, but never wider than the grid.
		if(!GameScreen.compactLayout) {
			frameWidth = Viewport.width - GameScreen.rightMargin - 20;
			frameWidth += 85;
			if(frameWidth > contentWidth) {
				frameWidth = contentWidth;
			}
		}
		else {
			framed = false;
		}
		frameHeight = contentHeight;
		int offset;
		// When framed, the grid shifts left by half the frame width, so grid and frame are centred
		// together.
		if(framed) {
			offset = frameWidth / 2;
		}
		else {
			offset = 0;
		}
		contentX = Viewport.centerX - contentWidth / 2 - offset;
		contentX += 2;
		contentY = Viewport.centerY - contentHeight / 2 + paddingSum / 2;
		// A grid that would start at or above the top edge is moved down by one border height,
		// which keeps the panel border on screen.
		if(contentY <= 0) {
			contentY = Image.height(images[2].image);
		}
		panelX = contentX - Image.height(images[2].image);
		panelY = contentY - Image.height(images[2].image);
		panelWidth = contentWidth + (2 * Image.height(images[2].image));
		panelHeight = contentHeight + (2 * Image.height(images[2].image));
		// If the panel bottom reaches into the bottom button row, the grid is lifted by the
		// overlap plus 5. Example: bottom 230, viewport 240 and button height 20 give a limit of
		// 220, so contentY drops by 15.
		if(panelY + panelHeight > Viewport.height - MenuItem.buttonHeight) {
			contentY = contentY - (panelY + panelHeight - (Viewport.height - MenuItem.buttonHeight)) - 5;
			panelY = contentY - Image.height(images[2].image);
		}
		if(framed) {
			frameX = contentX + contentWidth + (2 * Image.height(images[2].image)) + Image
					.height(images[3].image);
			frameY = contentY;
		}
		else {
			frameX = contentX + contentWidth + (2 * Image.height(images[2].image)) + Image
					.height(images[3].image);
			frameY = contentY;
			frameWidth = contentHeight;
		}
		idleLimit = 40;
		// The scroll area starts one font line plus 5 px below the frame top, leaving the header
		// row outside the scrolled part.
		scrollBar = new ScrollPhysics(frameX, frameY + GameScreen.fontHeight + 5, frameWidth,
				(frameHeight - (GameScreen.fontHeight + 5)), 35);
		closeButton = new MenuItem(Strings.closeLabel, 0, this);
		// With a pointer the close button is placed as a label just above the panel's top-right
		// corner, sized from fontHolder, which must be set by then; otherwise it fills
		// secondWidget.
		if(GameScreen.pointerEnabled) {
			int closeX = panelX + panelWidth - fontHolder.width;
			int closeY = panelY - fontHolder.height - 1;
			closeButton.setLabel(closeX, closeY, Strings.closeLabel, fontHolder);
		}
		else {
			secondWidget = closeButton;
		}
		listButton = new MenuItem(Strings.backLabel, 1, this);
		// Example: panelX 40 gives 40, then 40 - 40 < 5 gives 35, which is capped at 32. With
		// panelX 10 the value from initStatics stays, then becomes 5 and is raised to 20.
		if(panelX > 16) {
			maxVisibleRows = panelX;
		}
		if(panelX - maxVisibleRows < 5) {
			maxVisibleRows = panelX - 5;
		}
		if(maxVisibleRows > 32) {
			maxVisibleRows = 32;
		}
		if(maxVisibleRows < 20) {
			maxVisibleRows = 20;
		}
	}

	public final void drawCursorAt(int x, int y) {
		// The scroll range is x + y * fontHeight + 5 minus contentHeight; for example x 0, y 10,
		// fontHeight 12 and contentHeight 100 give 25. The target is rewound to the top.
		int pos = x + y * GameScreen.fontHeight + 5;
		pos -= contentHeight;
		scrollBar.setRange(pos);
		scrollBar.target = 0;
	}

	public void setMode(int mode) {
	}

	/**
	 * Draws the grid background, then one tab per list element, 19 px apart from panelY + 5.
	 * Elements must be MenuPanel instances because the second pass casts them. The selected
	 * element's title becomes the label drawn over the panel.
	 */
	public static void drawList(Graphics2 graphics, ItemList list, int selected, int scroll) {
		HudPanel.drawScrollBar(graphics, contentX, contentY, contentWidth, contentHeight, 0, columns,
				gap + rowHeight);
		graphics.drawRect(panelX - maxVisibleRows, contentY, maxVisibleRows + 2, contentHeight);
		// Shifts every tab up by scroll; the translation is not undone here.
		graphics.translate(0, -scroll);
		int w = maxVisibleRows - 8 - 4;
		// Middle pieces are 5 px wide and fill the strip between an 8 px left cap and a 4 px right
		// cap, with the count rounded up. A 32 px strip gives w 20 and 4 pieces; 23 px gives 11
		// and 3. The last piece sits against the right cap instead.
		int loops = w % 5 == 0 ? w / 5 : w / 5 + 1;
		for(int i = 0; i < list.size(); ++i) {
			list.get(i);
			// Unselected tabs come from the sprite row at y 20 and are drawn first, so the
			// selected tab drawn later lies on top.
			if(selected != i) {
				for(int j = 0; j < loops; ++j) {
					if(j == loops - 1) {
						graphics.drawSpriteRegion(images[0], 8, 20, 5, 20, 0,
								(panelX - 4) - 5, panelY + i * 19 + 5, 0);
					}
					else {
						graphics.drawSpriteRegion(images[0], 8, 20, 5, 20, 0,
								panelX - maxVisibleRows + 8 + j * 5, panelY + i * 19 + 5, 0);
					}
				}
				graphics.drawSpriteRegion(images[0], 0, 20, 8, 20, 0, panelX - maxVisibleRows,
						panelY + i * 19 + 5, 0);
				graphics.drawSpriteRegion(images[0], 13, 20, 4, 20, 0, panelX - 4,
						panelY + i * 19 + 5, 0);
			}
		}
		// Second pass: draws the selected tab from sprite row 0, then the icon and the marked
		// animation for every tab.
		for(int i = 0; i < list.size(); ++i) {
			MenuPanel item = (MenuPanel) list.get(i);
			if(selected == i) {
				for(int j = 0; j < loops; ++j) {
					if(j == loops - 1) {
						graphics.drawSpriteRegion(images[0], 8, 0, 7, 20, 0, (panelX - 4) - 5,
								panelY + i * 19 + 5, 0);
					}
					else {
						graphics.drawSpriteRegion(images[0], 8, 0, 5, 20, 0,
								panelX - maxVisibleRows + 8 + j * 5, panelY + i * 19 + 5, 0);
					}
				}
				graphics.drawSpriteRegion(images[0], 0, 0, 8, 20, 0, panelX - maxVisibleRows,
						panelY + i * 19 + 5, 0);
				graphics.drawSpriteRegion(images[0], 13, 0, 4, 20, 0, panelX - 4 + 2,
						panelY + i * 19 + 5, 0);
				currentTitle = item.title;
			}
			// Icons 0 to 9 come from images[5], higher ones from images[16], one per 16 px row;
			// iconIndex 12 reads row y 32 of images[16].
			if(item.iconIndex < 10) {
				graphics.drawSpriteRegion(images[5], 0, item.iconIndex << 4, 14, 16, 0,
						panelX - maxVisibleRows / 2 + 1, panelY + i * 19 + 10 - 3, 17);
			}
			else {
				graphics.drawSpriteRegion(images[16], 0, item.iconIndex - 10 << 4, 14, 16, 0,
						panelX - maxVisibleRows / 2 + 1, panelY + i * 19 + 10 - 3, 17);
			}
			if(item.marked) {
				// The potion animation moves on one frame every 6 frameCounter ticks and wraps at
				// frameCount.
				HudPanel.potionSprite.drawFrame(GameScreen.frameCounter / 6 % HudPanel.potionSprite.frameCount,
						panelX - 5, panelY + i * 19 + 10 - 1, 0, 17, graphics);
			}
		}
		GameScreen.drawOverlay(graphics);
		HudPanel.drawLabel(graphics, panelX, panelY, panelWidth, currentTitle);
		if(GameScreen.pointerEnabled) {
			closeButton.draw(graphics, closeButton.posX, closeButton.posY, 1);
		}
	}

	public void onDraw() {
	}

	/**
	 * Does nothing while inactive. With no entry, or when Camera.isOpen(0), it draws wrapped hint
	 * text instead. Otherwise it draws a badge or star count at the top right, then the text lines
	 * shifted by scrollBar.current and scrollY, then the icons grid and the extraIcons grid.
	 */
	public final void drawEntry(Graphics2 graphics, MenuEntry entry, int x, int y) {
		if(active) {
			int height = frameHeight;
			int width = frameWidth;
			MenuPanel self = this;
			GameScreen.drawOverlay(graphics);
			if(!framed) {
				drawFrame(graphics, x - 1, y - 2, width + 2, height + 4);
			}
			else {
				HudPanel.drawScrollBar(graphics, x, y, width, height, 1, rows, rowHeight + gap);
			}
			if(entry == null || Camera.isOpen((byte) 0)) {
				String text = Strings.hints[2];
				String[] lines = Font.defaultFont.wrap(text, width - 4);
				for(int i = 0; i < lines.length; ++i) {
					Font.defaultFont.drawText(graphics, lines[i], x + 4,
							y + 4 + i * Font.defaultFont.lineHeight(), 0);
				}
				return;
			}
			graphics.drawRect(x, y, width, height);
			if(entry.iconType == 1) {
				graphics.drawSpriteRegion(HudPanel.badgeImage, 0, 0, HudPanel.badgeImage.width(),
						HudPanel.badgeImage.height(), 1, x + width - HudPanel.badgeImage.width(), y + 1, 0);
			}
			else {
				HudPanel.starSprite.drawCount(entry.starCount(), x + width - HudPanel.starSprite.frameWidth,
						y + 1, 1, graphics);
			}
			int textY = y + 2;
			graphics.drawRect(x, textY, width, height - 2);
			graphics.translate(0, -scrollBar.current);
			for(int i = 0; i < entry.lines.length; ++i) {
				HudPanel.getFont(0, 0).drawText(graphics, entry.lines[i], x + 2,
						textY + i * GameScreen.fontHeight + self.scrollY, 0);
			}
			if(entry.icons != null && entry.icons.size() > 0) {
				int iconX = x + 2;
				// The icon grid starts one font line plus 5 px below the last text line and moves
				// with the same sliding offset.
				int iconY = textY + entry.lines.length * GameScreen.fontHeight + 5 + self.scrollY;
				int gridX = iconX;
				int gridY = iconY;
				int col;
				int[][] positions;
				if(entry.icons.size() > 0) {
					// Cells are the images[4] width plus 5, with at least one column. Width 100
					// and a 20 px sprite give 25 px cells and 4 columns, so icon 5 lands at (x +
					// 27, gridY + 25).
					int cellSize = 5 + HudPanel.images[4].width();
					col = width / cellSize;
					if(col <= 0) {
						col = 1;
					}
					positions = new int[entry.icons.size()][2];
					for(int i = 0; i < positions.length; ++i) {
						positions[i][0] = gridX + i % col * cellSize;
						positions[i][1] = gridY + i / col * cellSize;
					}
				}
				else {
					positions = null;
				}
				int[][] slots = positions;
				// A null icon leaves its slot empty; every other icon is drawn with the cell
				// sprite over it.
				for(int i = 0; i < entry.icons.size(); ++i) {
					GameItem item;
					if((item = (GameItem) entry.icons.get(i)) != null) {
						int itemX = slots[i][0];
						int itemY = slots[i][1];
						item.drawFull(graphics, itemX, itemY, Image.width(HudPanel.images[4].image),
								true, false);
						graphics.drawSprite(HudPanel.images[4], itemX, itemY, 0);
					}
				}
			}
			if(entry.extraIcons != null && entry.extraIcons.size() > 0) {
				// The extra grid sits below the first one, whose height entry.measure(width,
				// false) supplies, after a caption line.
				int extraY = textY + entry.lines.length * GameScreen.fontHeight + 5 + self.scrollY + entry
						.measure(width, false);
				HudPanel.getFont(0, 0).drawText(graphics, Strings.emptyText, x + 2, extraY, 0);
				int captionX = x + 2;
				int gridY = extraY + GameScreen.fontHeight + 5;
				int gridX = captionX;
				int col;
				int[][] extraPositions;
				if(entry.extraIcons.size() > 0) {
					int cellSize = 5 + HudPanel.images[4].width();
					col = width / cellSize;
					if(col <= 0) {
						col = 1;
					}
					extraPositions = new int[entry.extraIcons.size()][2];
					for(int i = 0; i < extraPositions.length; ++i) {
						extraPositions[i][0] = gridX + i % col * cellSize;
						extraPositions[i][1] = gridY + i / col * cellSize;
					}
				}
				else {
					extraPositions = null;
				}
				int[][] extraSlots = extraPositions;
				for(int i = 0; i < entry.extraIcons.size(); ++i) {
					GameItem item = (GameItem) entry.extraIcons.get(i);
					if(item != null) {
						int itemX = extraSlots[i][0];
						int itemY = extraSlots[i][1];
						item.drawFull(graphics, itemX, itemY, Image.width(HudPanel.images[4].image),
								true, false);
						graphics.drawSprite(HudPanel.images[4], itemX, itemY, 0);
					}
				}
			}
			GameScreen.drawOverlay(graphics);
		}
	}

	/**
	 * Like drawEntry, but for a GameItem. A flag of 1 picks the second hint text. The title stars
	 * shift by scrollTimeout, and the message lines follow one font line plus 5 px lower.
	 */
	public final void drawCell(Graphics2 graphics, GameItem item, int x, int y, int flag) {
		if(active) {
			int left = x;
			int top = y;
			int mode = flag;
			int height = frameHeight;
			int width = frameWidth;
			int textY = top;
			MenuPanel self = this;
			GameScreen.drawOverlay(graphics);
			if(!framed) {
				drawFrame(graphics, left - 1, textY - 2, width + 2, height + 4);
			}
			else {
				HudPanel.drawScrollBar(graphics, left, textY, width, height, 1, rows, rowHeight + gap);
			}
			if(item == null || Camera.isOpen((byte) 0)) {
				String s = Strings.hints[0];
				if(mode == 1) {
					s = Strings.hints[1];
				}
				String[] ss = Font.defaultFont.wrap(s, width - 4);
				for(int i = 0; i < ss.length; ++i) {
					Font.defaultFont.drawText(graphics, ss[i], left + 4,
							textY + 4 + i * Font.defaultFont.lineHeight(), 0);
				}
				return;
			}
			graphics.drawRect(left + 1, textY, width - 2, height);
			item.drawStars(graphics, left + 2 + scrollTimeout, textY + 2, 0);
			int lineY = textY + GameScreen.fontHeight + 5;
			graphics.drawRect(left, lineY, width, height - GameScreen.fontHeight - 5);
			graphics.translate(0, -scrollBar.current);
			for(int i = 0; i < item.items.size(); ++i) {
				MessageLine line = (MessageLine) item.items.get(i);
				int lineX = left;
				// Kind 1 lines sit at the left, at the right edge (align 1) or centred (align 2),
				// and advance by the taller of fontHeight and their own font. Other lines are
				// wrapped to the frame width and advance by one fontHeight.
				if(line.kind == 1) {
					if(line.align == 1) {
						lineX = lineX + width - 2;
					}
					else if(line.align == 2) {
						lineX += width / 2;
					}
					line.draw(graphics, lineX, lineY + self.scrollY);
					int fontH;
					if((fontH = GameScreen.fontHeight) < line.font.height) {
						fontH = line.font.height;
					}
					lineY += fontH;
				}
				else {
					int wrapX;
					if(line.align == 1) {
						wrapX = lineX + width - 2;
					}
					else {
						wrapX = lineX + 2;
					}
					line.draw(graphics, wrapX, lineY + self.scrollY, width);
					lineY += GameScreen.fontHeight;
				}
			}
		}
	}

	// Slides a too-wide title one pixel per call, then resets after a pause.
	public final void adjustScrollForCell(GameItem item) {
		int needed;
		// Needed width is the label width plus 5 plus 8 px per star; nothing happens when it fits
		// in frameWidth.
		if(active && (needed =
				HudPanel.getFont(item.grade, 1).textWidth(item.label) + 5 + (item.starCount << 3)) >
						frameWidth) {
			int over = MathUtil.abs(needed - frameWidth);
			// Example: needed 130 in a 100 px frame gives 30 px overflow. After repeatTimeB
			// passes, each call slides one pixel until 30 is reached. The title then holds for 41
			// calls before resetTimers(2) returns it with a fresh delay.
			if(MathUtil.abs(scrollTimeout) < over) {
				if(repeatTimeB - GameScreen.lastFrameTime < 0L) {
					--scrollTimeout;
					return;
				}
			}
			else {
				++clickCount;
				if(clickCount > 40) {
					resetTimers(2);
				}
			}
		}
	}

	/**
	 * The same stepping, applied to body text taller than the visible area. It runs only without a
	 * pointer or when unframed, and holds for 51 calls before resetTimers(1).
	 */
	public final void adjustScrollForRows(int total, int visible) {
		if(active) {
			if(!GameScreen.pointerEnabled || !framed) {
				if(total > visible) {
					int over = MathUtil.abs(total - visible);
					if(MathUtil.abs(scrollY) < over) {
						if(repeatTimeA - GameScreen.lastFrameTime < 0L) {
							--scrollY;
							return;
						}
					}
					else {
						++scrollTicks;
						if(scrollTicks > 50) {
							resetTimers(1);
						}
					}
				}
			}
		}
	}

	/**
	 * Mode 1 rewinds body sliding, mode 2 title sliding, and any other value both. Each rewound
	 * part waits until 2000 past GameScreen.lastFrameTime before moving again.
	 */
	public final void resetTimers(int mode) {
		if(mode == 1) {
			scrollY = 0;
			scrollTicks = 0;
			repeatTimeA = GameScreen.lastFrameTime + 2000L;
		}
		else if(mode == 2) {
			scrollTimeout = 0;
			clickCount = 0;
			repeatTimeB = GameScreen.lastFrameTime + 2000L;
		}
		else {
			scrollY = 0;
			scrollTimeout = 0;
			scrollTicks = 0;
			clickCount = 0;
			repeatTimeB = repeatTimeA = GameScreen.lastFrameTime + 2000L;
		}
	}

	public void onUpdate() {
	}

	// Tiled border: edges from sheet 18, corners from sheet 13.
	private static void drawFrame(Graphics2 graphics, int x, int y, int w, int h) {
		// A tile is the images[13] width by a quarter of its height, with four tiles stacked in
		// the sheet; the frame is at least three tiles in each direction.
		int left = HudPanel.images[13].width();
		int top = HudPanel.images[13].height() / 4;
		if(w < left * 3) {
			w = left * 3;
		}
		if(h < top * 3) {
			h = top * 3;
		}
		int innerW = w - (left << 1);
		int innerH = h - (top << 1);
		graphics.setColor(0xFF4E4A4E);
		graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
		// Edge tiles are counted by rounding up, and the last one is drawn at x + innerW,
		// overlapping its neighbour instead of running past the corner. Example: tile 8 and w 30
		// give innerW 14, 2 tiles, the second at x + 14.
		int cols = innerW / left;
		if(innerW % left > 0) {
			++cols;
		}
		for(int i = 0; i < cols; ++i) {
			if(i < cols - 1) {
				graphics.drawSpriteRegion(images[18], 0, 0, left, top, 0, x + left + i * left, y,
						0);
				graphics.drawSpriteRegion(images[18], 0, top * 3, left, top, 0,
						x + left + i * left, y + h - top, 0);
			}
			else {
				graphics.drawSpriteRegion(images[18], 0, 0, left, top, 0, x + innerW, y, 0);
				graphics.drawSpriteRegion(images[18], 0, top * 3, left, top, 0, x + innerW,
						y + h - top, 0);
			}
		}
		int vRows = innerH / top;
		if(innerH % top > 0) {
			++vRows;
		}
		for(int v = 0; v < vRows; ++v) {
			if(v < vRows - 1) {
				graphics.drawSpriteRegion(images[18], 0, top, left, top, 0, x,
						y + top + v * left, 0);
				graphics.drawSpriteRegion(images[18], 0, top << 1, left, top, 0, x + w - left,
						y + top + v * left, 0);
			}
			else {
				graphics.drawSpriteRegion(images[18], 0, top, left, top, 0, x, y + innerH, 0);
				graphics.drawSpriteRegion(images[18], 0, top << 1, left, top, 0, x + w - left,
						y + innerH, 0);
			}
		}
		// Corners are drawn last, so they cover the ends of the edge tiles.
		graphics.drawSpriteRegion(images[13], 0, 0, left, top, 0, x, y, 0);
		graphics.drawSpriteRegion(images[13], 0, top, left, top, 0, x + w - left, y, 0);
		graphics.drawSpriteRegion(images[13], 0, top << 1, left, top, 0, x + w - left,
				y + h - top, 0);
		graphics.drawSpriteRegion(images[13], 0, top * 3, left, top, 0, x, y + h - top, 0);
	}

	public void draw(Graphics2 graphics) {
		super.draw(graphics);
	}

	public void tick() {
		super.tick();
		scrollBar.applyMomentum();
		MenuPanel self = this;
		// Each actor updates, and dead ones are removed; i steps back so the element that moves
		// into the freed slot is not skipped.
		for(int i = 0; i < self.items.size(); ++i) {
			Actor actor;
			(actor = (Actor) self.items.get(i)).update();
			if(actor.dead) {
				self.items.remove(actor);
				--i;
			}
		}
	}

	public void handleClick() {
		super.handleClick();
	}

	public void handleDrag() {
		super.handleDrag();
		// Drags scroll the detail pane only inside the frame's column, which spans the full
		// viewport height.
		if(GameScreen.isInside(frameX, 0, frameWidth, Viewport.height, 0)) {
			scrollBar.updateVertical();
		}
		closeButton.update();
	}

	/**
	 * Framed panels become active at once. Unframed panels stay inactive until updateIdle has
	 * counted idleLimit ticks.
	 */
	public final void reset() {
		if(framed) {
			active = true;
		}
		else {
			active = false;
		}
		idleTicks2 = 0;
		scrollBar.current = 0;
		resetTimers(0);
		onUpdate();
	}

	/**
	 * While inactive, it counts ticks and, on reaching idleLimit (40 once constructed), activates
	 * and calls onHide. Each inactive tick also pushes back the shared instance's body-sliding
	 * delay.
	 */
	public final void updateIdle() {
		if(!active) {
			++idleTicks2;
			if(idleTicks2 >= idleLimit) {
				active = true;
				onHide();
			}
			getInstance().repeatTimeA = GameScreen.lastFrameTime + 2000L;
		}
		else {
			idleTicks2 = 0;
		}
	}

	public void unbind(ItemList list) {
		firstWidget = null;
		thirdWidget = null;
		secondWidget = null;
	}

	public void onHide() {
	}

	/**
	 * Only unframed panels move. The frame keeps 8 px from each side, edgeMargin from the top and
	 * edgeMargin + 20 from the bottom. The bottom rule is checked last, so it wins when the frame
	 * cannot fit both.
	 */
	public final void clampPosition(int x, int y) {
		if(!framed) {
			frameX = x;
			if(x + frameWidth > Viewport.width - 8) {
				frameX = Viewport.width - frameWidth - 8;
			}
			if(frameX < 8) {
				frameX = 8;
			}
			frameY = y;
			if(frameY < GameScreen.edgeMargin) {
				frameY = GameScreen.edgeMargin;
			}
			if(frameY + frameHeight > Viewport.height - GameScreen.edgeMargin - 20) {
				frameY = Viewport.height - GameScreen.edgeMargin - 20 - frameHeight;
			}
		}
	}

	public static void drawHighlight(Graphics2 graphics, int index, int x, int y, int top, int height,
			int baseX, int baseY) {
		// A negative index, or a y outside top..top + height relative to baseY, draws nothing. The
		// sprite bobs 1 px on frames where frameCounter % 7 is 6.
		if(index >= 0) {
			GameScreen.drawOverlay(graphics);
			if(y - baseY >= top) {
				if(y - baseY > top + height) {
					return;
				}
				byte bob = 0;
				if(GameScreen.frameCounter % 7 > 5) {
					bob = (byte) 1;
				}
				int shift = 5 + bob;
				graphics.drawSprite(HudPanel.frameImage, x - baseX + shift,
						y - baseX - baseY + shift, 0);
			}
		}
	}

	public void onPointerPress(int x, int y) {
		// Case 0 unbinds the panel of whichever battle, menu, settings or help screen is current.
		// On a locked menu screen it instead zeroes both timers and re-enters the battle screen
		// with returnScreen. Message 2 then shows, and the base handler runs for every value.
		switch(x) {
			case 0:
				if(GameScreen.screen == GameScreen.battleScreen) {
					GameScreen.battleScreen.panel.unbind(GameScreen.battleScreen.panel);
				}
				if(GameScreen.screen == GameScreen.menuScreen) {
					if(GameScreen.menuScreen.menu.locked) {
						GameScreen.mainMenu.nextEventTime = 0;
						GameScreen.battleScreen.pauseRequested = 0;
						GameScreen.battleScreen.onEnter(GameScreen.returnScreen);
					}
					else {
						GameScreen.menuScreen.panel.unbind(GameScreen.menuScreen.panel);
					}
				}
				if(GameScreen.screen == GameScreen.settingsScreen) {
					GameScreen.settingsScreen.panel.unbind(GameScreen.settingsScreen.panel);
				}
				if(GameScreen.screen == GameScreen.helpScreen) {
					GameScreen.helpScreen.panel.unbind(GameScreen.helpScreen.panel);
				}
				GameScreen.message.show((byte) 2);
				break;
			default:
				break;
		}
		super.onPointerPress(x, y);
	}

	public static MenuItem placeButton(int x, int y, int w, int dy, int extra, MenuItem button,
			int align, int count, int flag) {
		int buttonY = y + dy;
		boolean compact = GameScreen.compactLayout;
		// With fewer than 3 buttons, align 0 is left, 2 is the right edge and 1 is centred.
		// Compact layout, unless flag is 1, uses fixed slots instead. (buttonWidth + 3) << 1 with
		// width 40 puts the right button at x + 86.
		if(count < 3) {
			if(align == 0) {
				button.place(x, buttonY, MenuItem.buttonWidth, MenuItem.buttonHeight, button.style);
			}
			else if(align == 2) {
				int buttonX = x + w - MenuItem.buttonWidth;
				if(compact && flag != 1) {
					buttonX = x + (MenuItem.buttonWidth + 3 << 1);
				}
				button.place(buttonX, buttonY, MenuItem.buttonWidth, MenuItem.buttonHeight,
						button.style);
			}
			else if(align == 1) {
				int buttonX = x + (w - MenuItem.buttonWidth) / 2;
				if(compact && flag != 1) {
					buttonX = x + MenuItem.buttonWidth + 3;
				}
				button.place(buttonX, buttonY, MenuItem.buttonWidth, MenuItem.buttonHeight,
						button.style);
			}
		}
		else if(align == 0) {
			// With 3 or more buttons the span is widened by extra + 12 before right or centre
			// alignment.
			button.place(x, buttonY, MenuItem.buttonWidth, MenuItem.buttonHeight, button.style);
		}
		else if(align == 2) {
			button.place(x + w + extra - MenuItem.buttonWidth + 12, buttonY, MenuItem.buttonWidth,
					MenuItem.buttonHeight, button.style);
		}
		else if(align == 1) {
			button.place(x + (w + extra - MenuItem.buttonWidth + 12) / 2, buttonY, MenuItem.buttonWidth,
					MenuItem.buttonHeight, button.style);
		}
		return button;
	}

	public final void addRect(int x, int y, int w, int h) {
		GameObject rect = new GameObject(x, y, w, h, 0, 0);
		items.add(rect);
	}

	/**
	 * Only actors whose state is 0 are drawn.
	 */
	public final void drawItemsInto(Graphics2 graphics) {
		for(int i = 0; i < items.size(); ++i) {
			Actor actor;
			if((actor = (Actor) items.get(i)).state == 0) {
				actor.draw(graphics);
			}
		}
	}

	public void onCellChanged(int index, GameItem item) {
	}

	public void onItemsChanged(GameItem item, ItemList list) {
	}

	/**
	 * flags is 3 in non-compact layout with a pointer, otherwise 2. idleLimit stays 0 until a
	 * constructor sets it to 40.
	 */
	public static void initStatics() {
		maxVisibleRows = 16;
		idleLimit = 0;
		currentTitle = "";
		flags = !GameScreen.compactLayout && GameScreen.pointerEnabled ? 3 : 2;
	}

	/**
	 * Zeroes or nulls every static, including the shared instance and fontHolder, so fontHolder
	 * must be set again before a pointer-mode panel is constructed.
	 */
	public static void clearStatics() {
		instance = null;
		panelX = 0;
		panelY = 0;
		panelWidth = 0;
		panelHeight = 0;
		contentX = 0;
		contentY = 0;
		contentWidth = 0;
		contentHeight = 0;
		paddingSum = 0;
		frameX = 0;
		frameY = 0;
		frameWidth = 0;
		frameHeight = 0;
		rowHeight = 0;
		maxVisibleRows = 0;
		closeButton = null;
		columns = 0;
		rows = 0;
		gap = 0;
		idleLimit = 0;
		fontHolder = null;
		currentTitle = null;
		flags = 0;
	}

	static {
		Static.regClass(46);
		initStatics();
	}

}
