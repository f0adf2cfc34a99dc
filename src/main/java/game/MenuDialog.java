/*
 * Runs a modal dialog with five layouts chosen by `mode`: a row of choices (0), a top-right notice
 * with animated icons (1), a confirmation (2), a vertical list (3) and a timed message (5). Each
 * show method sets `mode`, sizes and places the panel from `Viewport`, wraps the message and
 * positions the `MenuItem`s. `paint` and `update` then branch on `mode`. In the row modes, more
 * than three items turns the row into a clipped strip scrolled by `scrollBar`, which
 * `updateItems`, `update` and `paint` all drive. Button callbacks clear
 * `GameScreen.pendingAction`, and a confirm also sends the stored source item's type and code over
 * the network.
 */
package game;

import game.main.GameMidlet;
import game.main.Viewport;

public class MenuDialog extends Dialog {

	//<editor-fold defaultstate="collapsed" desc="Variables">
	public String text = "";
	public String hint;
	/**
	 * Counts update ticks in mode 1; past 1000 it triggers idle handling, and it also picks the
	 * fallback busy-icon frame.
	 */
	private int idleTicks = 0;
	public int scrollOffset;
	/**
	 * Seconds for mode 5; multiplied by 1000 before being compared with `GameScreen.time` against
	 * `startTime`.
	 */
	private int durationSec;
	/**
	 * Button count given to `showConfirm`, later passed as the first argument of `sendAction`.
	 */
	private byte style;
	public ItemList items = new ItemList((byte) 0);
	public MenuItem defaultItem;
	public int selectedIndex = 0;
	public Font font = Font.DEFAULT;
	/**
	 * Static, so shared by every instance; each show method except `showText` sets it, and
	 * `clears` zeroes it.
	 */
	private static int padding;
	private int itemX, itemY, itemWidth, itemHeight;
	public int itemGap;
	public ScrollPhysics scrollBar, listScroll;
	/**
	 * Keyboard selection index, clamped to the item count on every `handleKeys` call.
	 */
	private int selected;
	private ItemList widgets = new ItemList();
	private MenuItem parentItem;
	private long startTime;
	private GameItem source;
	/**
	 * Mode 1 icon state: `blinkOffset` is how far each icon sits from the centre, and an
	 * `animFrame` of -1 means no glyph frame is drawn.
	 */
	private int leftIcon, rightIcon, blinkOffset, frame, animFrame, animCounter, animStep;
	/**
	 * `usesFallback` is set when loading the icons or sprite throws; `drawLabel` then draws the
	 * plain busy icon instead.
	 */
	private boolean fadingIn, fading, usesFallback;
	private AnimatedSprite glyphs;
	//</editor-fold>

	static {
		Static.regClass(49);
		cinitclone();
	}

	public MenuDialog() {
		// Both items receive this dialog as owner; only the first is kept in a field.
		defaultItem = new MenuItem(Strings.DEFAULT_LABEL, -1, this);
		new MenuItem(Strings.CANCEL_LABEL, 10, this);
	}

	//<editor-fold defaultstate="collapsed" desc="Logic">
	public final void onAction(int actorID, int param) {
		GameScreen.resetPointer();
		GameScreen.resetKeys();

		switch (actorID) {
			case 0:
				GameScreen.mainScreen.show();
				break;
			// Copies the dialog text, then closes the dialog and returns; other IDs only clear the
			// pending action and leave the dialog open.
			case 10:
				GameMidlet.copyToClipboard(text);
				clearPending();
				GameScreen.closeDialog();
				return;
		}

		clearPending();
	}

	/**
	 * Mode 5 starts with an empty item list, so the row is empty, and its height leaves no room
	 * for a button row; `update` presses `parentItem` or clears the pending action once the time
	 * runs out.
	 */
	public final void showTimedMessage(String message, int seconds, MenuItem parentItem, boolean flag) {
		mode = 5;
		startTime = GameScreen.time;
		durationSec = seconds;
		this.parentItem = parentItem;
		items = new ItemList((byte) 0);

		// Panel width is the viewport minus 30, capped at 200: a 176 px viewport gives 146, a 320
		// px one gives 200.
		width = Viewport.width - 30;
		if (width > 200) width = 200;

		itemGap = 10;
		itemWidth = 60;
		itemHeight = 30;
		padding = 10;

		lines = font.wrapText(message, width - 20);
		height = GameScreen.lineHeight * lines.length + 2 * padding;

		x = Viewport.centerX - width / 2;
		// Centres the panel while allowing for the button height. For example, with buttonHeight
		// 40 and height 60, y = centerY - 50 - 5.
		y = Viewport.centerY - (GameScreen.buttonHeight + height) / 2 - 5;

		// Shift items depending on their count
		itemX = x + width / 2 + itemGap / 2 - (items.size() * ((itemWidth + itemGap) / 2));
		// Past three items the row is left-aligned and scrolls; `contentWidth` is the overflow,
		// e.g. 5 items give 5 × 70 − 180 = 170 px of scroll range.
		if (items.size() > 3) {
			itemX = x + 10;
			int contentWidth = items.size() * (itemWidth + itemGap) - (width - 20);
			scrollBar = new ScrollPhysics(x + 10, y, width - 20, height, contentWidth);
		}
		else {
			itemX = x + width / 2 + itemGap / 2 - (items.size() * ((itemWidth + itemGap) / 2));
		}

		// Bottom row sits half the padding above the panel's lower edge.
		itemY = y + height - itemHeight - padding / 2;
		layoutItems(itemWidth, itemHeight);
	}

	/**
	 * Mode 0: with `flag` set, a default item is appended and made pending; an empty list closes
	 * the dialog at once.
	 */
	public final void showChoices(String message, ItemList items, boolean flag) {
		mode = 0;
		// Keeps the caller's list object; null is replaced by a new empty list.
		this.items = (items != null) ? items : new ItemList((byte) 0);

		if (flag) {
			defaultItem = new MenuItem(Strings.DEFAULT_LABEL, -1, this);
			this.items.add(defaultItem);
			pendingItem = defaultItem;
		}

		if (this.items.size() == 0) {
			GameScreen.closeDialog();
			return;
		}

		width = Viewport.width - 30;
		if (width > 200) width = 200;

		itemGap = 10;
		itemWidth = 60;
		itemHeight = 30;
		padding = 10;

		lines = font.wrapText(message, width - 20);
		height = GameScreen.lineHeight * lines.length + 2 * padding + itemHeight;

		x = Viewport.centerX - width / 2;
		// Anchors the panel bottom 5 px above the bottom button bar.
		y = Viewport.height - GameScreen.buttonHeight - height - 5;

		// Shift items depending on their count
		itemX = x + width / 2 + itemGap / 2 - (this.items.size() * ((itemWidth + itemGap) / 2));
		// Centring example: 2 items, x 20, width 200 gives itemX = 20 + 100 + 5 − 70 = 55, so the
		// items span 55 to 185 and are centred on 120.
		if (this.items.size() > 3) {
			itemX = x + 10;
			int contentWidth = this.items.size() * (itemWidth + itemGap) - (width - 20);
			scrollBar = new ScrollPhysics(x + 10, y, width - 20, height, contentWidth);
		}
		else {
			itemX = x + width / 2 + itemGap / 2 - (this.items.size() * ((itemWidth + itemGap) / 2));
		}

		itemY = y + height - itemHeight - padding / 2;
		layoutItems(itemWidth, itemHeight);
	}

	/**
	 * Mode 3 lays items out vertically, each `buttonHeight` tall and spaced 5 px apart.
	 */
	public final void showList(String message, ItemList items) {
		mode = 3;
		this.items = (items != null) ? items : new ItemList((byte) 0);

		// Without touch input a default item is appended and made pending.
		if (!GameScreen.touchMode) {
			defaultItem = new MenuItem(Strings.DEFAULT_LABEL, -1, this);
			this.items.add(defaultItem);
			pendingItem = defaultItem;
		}

		if (this.items.size() == 0) {
			GameScreen.closeDialog();
			return;
		}

		// Width starts from its current value and is only raised here, to fit the message or the
		// widest label plus 35 (at least 120), then capped at the viewport width.
		if (width < Font.DEFAULT.stringWidth(message) + 35) {
			width = Font.DEFAULT.stringWidth(message) + 35;
		}

		int maxWidth = 120;
		for (int i = 0; i < this.items.size(); i++) {
			MenuItem item = (MenuItem) this.items.get(i);
			int w = Font.DEFAULT.stringWidth(item.label) + 35;
			if (w > maxWidth) maxWidth = w;
		}

		if (width < maxWidth) width = maxWidth;
		if (width > Viewport.width) width = Viewport.width;

		itemGap = 5;
		itemWidth = width - 10;
		itemHeight = GameScreen.buttonHeight;
		padding = 10;

		lines = font.wrapText(message, width - 20);
		// Only one line of text is counted: with lineHeight 15, buttonHeight 30 and 3 items,
		// height = 15 + 5 + 3 × 35 = 125.
		height = GameScreen.lineHeight + 5 + this.items.size() * (itemHeight + itemGap);

		x = Viewport.centerX - width / 2;
		y = Viewport.centerY - height / 2 - 5;

		itemX = x + width / 2 - itemWidth / 2;
		itemY = y + GameScreen.lineHeight + 5;

		int h = itemHeight;
		int w = itemWidth;
		int gap = this.itemGap;
		for (int idx = 0, count = this.items.size(); idx < count; idx++) {
			MenuItem item = (MenuItem) this.items.get(idx);
			// Item idx is placed idx × (h + gap) below the first.
			item.setBounds(itemX, itemY + idx * (h + gap), w, h, item.label);

			if (GameScreen.isKeyMode() && idx == 0) {
				item.highlighted = true;
			}
		}
	}

	/**
	 * Mode 1 shows a notice at the top right; `reset` first empties the item list, so `paint`
	 * takes the left-aligned text branch.
	 */
	public final void showText(String text, boolean showBubble) {
		reset();
		mode = 1;
		idleTicks = 0;

		try {
			leftIcon = Fonts.loadIcon(6);
			rightIcon = Fonts.loadIcon(7);
			fadingIn = true;
			fading = false;
			blinkOffset = 0;
			frame = 1;
			usesFallback = false;

			glyphs = new AnimatedSprite(6);
			animFrame = -1;
		} catch (Exception ex) {
			usesFallback = true;
		}

		// Room for the text, the busy icon and 10 px, plus 15 more when the animated icons loaded.
		width = Font.DEFAULT.stringWidth(text) + Assets.busyIcon.width + 10;
		if (!usesFallback) width += 15;
		height = Assets.busyIcon.height;

		// Right-aligned 5 px inside the right edge and the screen's right inset.
		x = Viewport.width - width - 5 - GameScreen.rightInset();
		GameScreen.rightInset();
		y = 5;
		lines = font.wrapText(text, width);
	}

	/**
	 * Builds cancel (ID -1) and confirm (ID 1, carrying `reqId`) buttons; these IDs match the
	 * cases in `onButton`, which uses `source` and `style`.
	 */
	public final void showConfirm(String message, GameItem item, int reqId, byte btnCount) {
		mode = 2;
		style = btnCount;
		items = new ItemList((byte) 0);
		items.add(new MenuItem(Strings.CANCEL_LABEL, -1, this));
		items.add(new MenuItem(Strings.CONFIRM_LABEL, 1, reqId, this));
		source = item;

		width = Viewport.width - 30;
		if (width > 200) width = 200;

		itemGap = 10;
		itemWidth = 60;
		itemHeight = 30;
		padding = 10;

		// Rows as ceiling of half the item count: 2 items give 1 row, 3 give 2.
		int rows = (items.size() - 1) / 2 + 1;
		lines = font.wrapText(message, width - 20);
		height = GameScreen.lineHeight * lines.length + 2 * padding + rows * itemHeight;

		x = Viewport.centerX - width / 2;
		// Leaves twice the button height free below the panel.
		y = Viewport.height - (GameScreen.buttonHeight << 1) - height - 5;

		itemX = x + width / 2 + itemGap / 2 - (items.size() * ((itemWidth + itemGap) / 2));
		itemY = y + height - itemHeight - padding / 2;
		layoutItems(itemWidth, itemHeight);
	}

	/**
	 * Steps each item by `itemWidth + itemGap` from `itemX` on one row; `w` and `h` only set the
	 * item size.
	 */
	private void layoutItems(int w, int h) {
		for (int idx = 0, count = items.size(); idx < count; idx++) {
			MenuItem item = (MenuItem) items.get(idx);
			item.setBounds(itemX + idx * (itemWidth + itemGap), itemY, w, h, item.label);

			if (GameScreen.isKeyMode() && idx == 0) {
				item.highlighted = true;
			}
		}
	}

	/**
	 * Drops hover, focus and pressed references before emptying the list, so none points at a
	 * removed item.
	 */
	public final void reset() {
		hoverItem = null;
		focusItem = null;
		super.pressedItem = null;
		items.clear();

		if (GameScreen2.activeView != null) {
			GameScreen2.activeView.refresh();
		}
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Rendering">
	public void paint(Graphics2 g) {
		GameScreen.resetGraphics(g);

		// === Dialog mode rendering ===
		switch (mode) {
			case 0: // Options
				Assets.drawPanel(g, x, y, width, height, -1, 0, 0);
				for (int i = 0; i < lines.length; i++) {
					font.drawString(g, lines[i], Viewport.width / 2, y + padding / 2 + i * GameScreen.lineHeight, 2);
				}
				break;

			case 1: // Notice text with animated icon
				Assets.drawPanel(g, x, y, width, height, -1, 0, 0);
				// With items, the text is centred and the icon sits below it; otherwise the text
				// is left-aligned and the icon sits at the right edge.
				if (items.size() > 0) {
					for (int i = 0; i < lines.length; i++) {
						font.drawString(g, lines[i], Viewport.width / 2, y + padding / 2 + i * GameScreen.lineHeight, 2);
					}
					drawLabel(g, Viewport.centerX, y + 20 + lines.length * GameScreen.lineHeight);
				} else {
					for (int i = 0; i < lines.length; i++) {
						font.drawString(g, lines[i], x + 2, y + 3 + i * GameScreen.lineHeight, 0);
					}
					drawLabel(g, x + width - Assets.busyIcon.width + 7, y + 8);
				}
				break;

			case 2: // Confirmation
				Assets.drawPanel(g, x, y, width, height, -1, 0, 0);
				for (int i = 0; i < lines.length; i++) {
					font.drawString(g, lines[i], Viewport.width / 2, y + padding / 2 + i * GameScreen.lineHeight, 2);
				}
				break;

			case 3: // Vertical item list
				Assets.drawWindow(g, x, y, width, height, false);
				for (int i = 0; i < lines.length; i++) {
					font.drawString(g, lines[i], x + width / 2, y + 2 + i * GameScreen.lineHeight, 2);
				}
				break;

			case 5: // Timer countdown
				Assets.drawPanel(g, x, y, width, height, -1, 0, 0);
				for (int i = 0; i < lines.length; i++) {
					font.drawString(g, lines[i], Viewport.width / 2, y + padding / 2 + i * GameScreen.lineHeight, 2);
				}
				if (durationSec > 0) {
					String timer = MathUtil.formatRemaining(startTime, durationSec, false);
					font.drawString(g, timer, Viewport.width / 2, y + padding / 2 + lines.length * GameScreen.lineHeight, 2);
				}
				break;
		}

		// === Item container (scrollable region) ===
		GameScreen.resetGraphics(g);
		// Same condition under which `scrollBar` was created; clips to the inner strip and shifts
		// the drawing left by the scroll position.
		if (items.size() > 3 && mode != 3) {
			g.setClip(x + 10, y, width - 20, height);
			g.translate(-scrollBar.current, 0);
		}

		// === Menu items ===
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				MenuItem item = (MenuItem) items.get(i);
				item.paint(g, item.x, item.y);
			}
		}

		// === Child widgets ===
		for (int i = 0; i < widgets.size(); i++) {
			Actor widget = (Actor) widgets.get(i);
			// Only widgets whose state is 0 are painted.
			if (widget.state == 0) {
				widget.paint(g);
			}
		}
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Input">
	/**
	 * Updates input handling, animation and child widgets.
	 */
	public void update() {
		// Items and scrolling take input before key navigation runs.
		updateItems();
		handleKeys();

		if (items.size() > 3 && mode != 3) {
			scrollBar.update();
		}

		// === Text-only mode (blinking icon animation) ===
		if (mode == 1) {
			idleTicks++;

			// Give up after 1000 ticks
			if (idleTicks > 1000) {
				// Clears the pending action, then shows a notice or an idle menu with back (off
				// the main screen) and exit items.
				clearPending();

				if (NetworkConnection.getInstance().isConnected() && GameScreen.currentScreen != GameScreen.mainScreen) {
					GameScreen.showMessage(Strings.IDLE_NOTICE);
				} else {
					ItemList list = new ItemList((byte) 0);
					if (GameScreen.currentScreen != GameScreen.mainScreen) {
						list.add(GameScreen.menuScreen.backItem);
					}
					list.add(GameScreen.menuScreen.exitItem);
					GameScreen.showMenu(Strings.IDLE_MENU_TITLE, list, false, false);
				}
			}

			// Icons move apart
			if (fadingIn) {
				frame++;
				blinkOffset++;
				if (blinkOffset > 10) {
					blinkOffset = 10;
					frame = 1;
					fadingIn = false;
				}
				animFrame = -1;
			}
			// Icons move back together
			else {
				frame++;
				blinkOffset--;

				if (blinkOffset <= 6 && !fading && !fading) {
					fading = true;
					animCounter = blinkOffset;
					animStep = -blinkOffset;
				}

				// Sprite animation
				if (fading) {
					animFrame = animCounter + animStep;
					animStep += 2;
					animCounter--;
				}

				if (blinkOffset < 0) {
					blinkOffset = 0;
					frame = 1;
					fadingIn = true;
					fading = false;
					animFrame = -1;
				}
			}
		}

		// === Timer mode (auto-dismiss after expiration) ===
		if (mode == 5 && GameScreen.time - (startTime + durationSec * 1000) > 0L) {
			if (parentItem != null) parentItem.press();
			else clearPending();
		}

		// === Widget lifecycle management ===
		for (int i = 0; i < widgets.size(); i++) {
			Actor widget = (Actor) widgets.get(i);
			widget.update();
			// Removes finished widgets; `i--` stops the next widget from being skipped.
			if (widget.finished) {
				widgets.remove(widget);
				i--;
			}
		}
	}

	/**
	 * Row modes move the selection with keys 4 and 6, list mode with keys 2 and 8; each key is
	 * released after use so one press moves one step.
	 */
	public void handleKeys() {
		if (items != null) {
			int count = items.size();

			// Keyboard/controller navigation
			if (!GameScreen.touchMode && count > 0) {
				if (mode != 3) {
					// Horizontal navigation
					if (GameScreen.keyPressed[4]) {
						selected--;
						GameScreen.releaseKey(4);
					} else if (GameScreen.keyPressed[6]) {
						selected++;
						GameScreen.releaseKey(6);
					}
				} else {
					// Vertical list navigation
					if (GameScreen.keyPressed[2]) {
						selected--;
						GameScreen.releaseKey(2);
					} else if (GameScreen.keyPressed[8]) {
						selected++;
						GameScreen.releaseKey(8);
					}
				}

				// Clamp to [0..count-1]
				selected = Assets.clamp(selected, count - 1);

				// Highlight new selected item
				if (!GameScreen.touchMode && selected < items.size() && selected >= 0) {
					((MenuItem) items.get(selected)).highlighted = true;
				}
			}
		}

		// Confirm selection
		if (GameScreen.keyPressed[5]) {
			GameScreen.releaseKey(5);
			// Skips the press when the list is empty or the index is out of range.
			if (items != null && selected < items.size()) {
				((MenuItem) items.get(selected)).press();
			}
		}

		// Default action
		if (defaultItem != null && GameScreen.keyPressed[13]) {
			defaultItem.press();
			GameScreen.releaseKey(13);
		}

		// The base dialog handles keys after the local handling is done.
		super.handleKeys();
	}

	public void handleEvent(int actorID) {
		super.handleEvent(actorID);
	}

	public void updateItems() {
		// Update scroll physics
		if (items.size() > 3 && mode != 3) {
			// Scroll input is read only when a scroll strip exists, matching `paint` and `update`.
			scrollBar.handleInput();
		}

		// Forward update to items
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				MenuItem item = (MenuItem) items.get(i);
				item.update();

				if (items.size() > 3 && mode != 3) {
					// Gives each item the current scroll offset, matching the shift `paint`
					// applies.
					item.setScrollOffset(scrollBar.current);
				}
			}
		}

		// Close list if tapped outside
		if (mode == 3 && GameScreen.pointerPressed[0]) {
			// The hit area is the panel grown 5 px on each side and raised by the padding.
			if (!GameScreen.isPointerInside(x - 5, y - 5 - padding, width + 10, height + 10, 0)) {
				GameScreen.closeDialog();
			}
		}
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Dialog Callbacks">
	public static void clearPending() {
		// Static: clears whatever action is pending in `GameScreen`, whichever dialog calls it.
		if (GameScreen.pendingAction != null) {
			GameScreen.pendingAction = null;
		}
	}

	/**
	 * ID -1 only clears the pending action, ID 0 returns to the main screen, and ID 1 sends the
	 * confirmed action and closes the dialog.
	 */
	public void onButton(int buttonID, int param) {
		super.onButton(buttonID, param);
		GameScreen.resetInput();

		switch (buttonID) {
			case -1:
				clearPending();
				return;

			case 0:
				GameScreen.mainScreen.show();
				clearPending();
				return;

			case 1: // Confirm action
				GameScreen.showStatus(Strings.CONFIRM_STATUS);

				// Without a source item nothing is sent, but the dialog still closes.
				if (source != null) {
					Network.getInstance().sendAction(style, source.type, source.code, param);
				}

				clearPending();
				GameScreen.closeDialog();
				GameScreen.showStatus(Strings.CONFIRM_STATUS);
				break;
		}
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Helpers">
	private void drawLabel(Graphics2 g, int cx, int cy) {
		if (!usesFallback) {
			cx -= 15;
			cy -= 5;
			accumMp.drawIcon(g, leftIcon, cx - blinkOffset, cy, 0, 0);
			accumMp.drawIcon(g, rightIcon, cx + blinkOffset, cy, 1, 0);
			// Shift binds looser than minus, so the limit is (frameCount − 1) × 2: with 6 frames,
			// `animFrame` 0 to 9 draws frames 0 to 4, two ticks each.
			if (glyphs != null && animFrame != -1 && animFrame < (glyphs.frameCount - 1 << 1)) {
				glyphs.drawFrame((animFrame / 2) % glyphs.frameCount, cx + 7, cy + 5, 0, 3, g);
			}
		} else {
			// Fallback animation advances one frame every two ticks and wraps at the frame count.
			Assets.drawBusyIcon(g, (idleTicks / 2) % Assets.busyIcon.frameCount, cx, cy, 3);
		}
	}

    public final void onMenuAction(int layoutY, int cursorY) {
        if (listScroll != null) {
            // Range is layoutY + lineHeight + 5 − cursorY, e.g. 100 + 15 + 5 − 40 = 80; scrolling
            // then goes back to 0.
            int visibleHeight = layoutY + 1 * GameScreen.lineHeight + 5;
            int visibleSpace = visibleHeight - cursorY;
            listScroll.setRange(visibleSpace);
            listScroll.target = 0;
        }
    }

	public static void cinitclone() {}

	public static void clears() {
		// Resets the shared static padding.
		padding = 0;
	}
	//</editor-fold>
}
