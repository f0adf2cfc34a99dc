package game2;

/**
 * A labelled button of the menus, dialogs and HUD. It carries an id and a value, and reports a
 * press to its owner as owner.onRelease(id, variant); a button made without an owner reports to the
 * overlay showing it (GameCanvas.overlay), as the exit button of the main-menu dialog does. It is
 * drawn as a framed label, or as its icon once one is set. Lists lay it out with setBounds, call
 * update once a frame so a tap inside it presses it, and set hovered to show the entry the keys
 * have reached.
 */
public class Button {

	/** The size of an ordinary button, which menus lay out with. */
	public static int buttonWidth = 60;
	/**
	 * Read when a button is made, so a change sizes only buttons made afterwards.
	 */
	public static int buttonHeight = 25;

	public String label;
	public int id;

	/** The value reported with the id, such as the amount an amount button stands for. */
	public int variant;

	public Hud owner;
	public int x;
	public int y;
	public int width = buttonWidth;
	public int height = buttonHeight;

	/** Drawn highlighted: the entry the keys are on, or the one under a finger. */
	public boolean hovered;

	/** Drawn in place of the frame and label once set; focusIcon while hovered. */
	public Animation icon;
	public Animation focusIcon;

	/** A hidden button is neither drawn nor pressed by a tap. */
	private boolean visible = true;

	/** How far a scrolled row has moved the button left; taps are tested that far to the left. */
	private int offset;

	/** Frames left of the pressed look after a press. */
	private int pressTicks;

	// The image set by setImage: its frames for the plain and the pressed look, where it sits in
	// the button, and whether the label is drawn over it.
	private int imageStyle;
	private int imageFrame;
	private int imagePressedFrame;
	private int imageX;
	private int imageY;
	private boolean imageLabel;
	private Animation image;

	/** The label setLabel puts in place of label once laterTime has come, or null. */
	private String laterLabel;
	/**
	 * In the same milliseconds as GameCanvas.frameTimeMillis.
	 */
	private long laterTime;

	public Button() {
		this("", 0, 0, null);
	}

	public Button(String label) {
		this(label, 0, 0, null);
	}

	public Button(String label, int id) {
		this(label, id, 0, null);
	}

	public Button(String label, int id, int variant) {
		this(label, id, variant, null);
	}

	public Button(String label, int id, Hud owner) {
		this(label, id, 0, owner);
	}

	public Button(String label, int id, int variant, Hud owner) {
		this.label = label;
		this.id = id;
		this.variant = variant;
		this.owner = owner;
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setBounds(int x, int y, int width, int height, String label) {
		this.setBounds(x, y, width, height);
		this.label = label;
	}

	/** Places an icon button: icon is drawn normally and focusIcon while hovered. */
	public final void setBounds(int x, int y, int width, int height, Animation icon, Animation focusIcon) {
		this.setBounds(x, y, width, height);
		this.icon = icon;
		this.focusIcon = focusIcon;
	}

	/** Places the button over an area drawn by its screen, with icon as its picture. */
	public final void setArea(int x, int y, int width, int height, Animation icon) {
		this.setBounds(x, y, width, height);
		this.icon = icon;
	}

	/** Makes the button the size of one frame of icon, at x, y, with the given label. */
	public final void setIcon(int x, int y, String label, Animation icon) {
		this.setBounds(x, y, icon.width, icon.height, label);
		this.icon = icon;
	}

	/**
	 * Draws image behind the label: frame for the plain look and pressedFrame while hovered or
	 * pressed, at (imageX, imageY) inside the button. Style 2 draws the image alone, centred;
	 * style 1 stretches it across the button by repeating its frame. showLabel keeps the label
	 * drawn over it.
	 */
	public final void setImage(Animation image, int style, int frame, int pressedFrame, int imageX, int imageY, boolean showLabel) {
		this.image = image;
		this.imageStyle = style;
		this.imageFrame = frame;
		this.imagePressedFrame = pressedFrame;
		this.imageX = imageX;
		this.imageY = imageY;
		this.imageLabel = showLabel;
	}

	/**
	 * Keeps the label for seconds more, then shows later in its place: the death dialog's faint
	 * option turns into wake up (InteractEvents.handleRegionUpdate).
	 */
	public final void setLabel(short seconds, String later) {
		this.laterLabel = later;
		// The multiplication is done in long, so no int overflow; 30 seconds sets the switch 30000
		// ms after the current frame's time.
		this.laterTime = GameCanvas.frameTimeMillis + seconds * 1000L;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Reports the press to the owner, or without one to the overlay on screen. The tap that
	 * pressed it is used up, so it does not press the button again on the next frame.
	 */
	public final void press() {
		// Three frames of pressed look; update and release each take one.
		this.pressTicks = 3;
		GameCanvas.clearKeyState(0);
		Hud target = this.owner;
		// An owner takes the press even while an overlay is open; with neither, the press only
		// shows its look.
		if (target == null) {
			target = GameCanvas.overlay;
		}
		if (target != null) {
			target.onRelease(this.id, this.variant);
		}
	}

	/** True for a few frames after a press, while the button shows its pressed look. */
	public final boolean isHovered() {
		return this.pressTicks > 0;
	}

	/** Counts down the pressed look; the HUD calls it instead of testing a pressed button again. */
	public final void release() {
		if (this.pressTicks > 0) {
			this.pressTicks--;
		}
	}

	/** Drops the hover and the pressed look. */
	public final void reset() {
		this.hovered = false;
		this.pressTicks = 0;
	}

	/**
	 * Once a frame: hovered is set while a finger is down on the button, and a tap inside it
	 * presses it. Keys set hovered after this, for the entry they are on.
	 */
	public final void update() {
		// Cleared before the visibility check, so a hidden or key-only button never stays hovered
		// from an earlier frame.
		this.hovered = false;
		// Counted down here as in release too; a button both updated and released in one frame
		// loses two ticks.
		if (this.pressTicks > 0) {
			this.pressTicks--;
		}
		if (!this.visible || !GameCanvas.hasPointerEvents) {
			return;
		}
		// Taps are tested where the button is drawn: x less the scroll offset.
		int left = this.x - this.offset;
		// Hover follows the first pointer while it is down; only a tap presses.
		if (GameCanvas.pointerDown[0] && GameCanvas.isTouchInRect(left, this.y, this.width, this.height, 0)) {
			this.hovered = true;
		}
		if (GameCanvas.isTapInRect(left, this.y, this.width, this.height)) {
			this.press();
		}
	}

	public final void draw(Canvas2 g, int x, int y) {
		this.draw(g, x, y, 0);
	}

	/** Style 1 draws the label or icon alone, without the frame. */
	public final void draw(Canvas2 g, int x, int y, int style) {
		if (!this.visible) {
			return;
		}
		// Swapped here, on the first drawn frame at or after laterTime, so a hidden button keeps
		// its old label until drawn again.
		if (this.laterLabel != null && GameCanvas.frameTimeMillis - this.laterTime >= 0L) {
			this.label = this.laterLabel;
			this.laterLabel = null;
		}
		boolean down = this.hovered || this.pressTicks > 0;
		if (this.icon != null) {
			// With a focusIcon the hovered look is its frame 0; without one it is frame 1 of icon
			// when icon has more than one frame, else frame 0.
			Animation sprite = down && this.focusIcon != null ? this.focusIcon : this.icon;
			sprite.drawFrame(down && this.focusIcon == null && sprite.frameCount > 1 ? 1 : 0, x, y, 0, g);
			// An icon button draws no frame, image or label.
			return;
		}
		if (this.image != null) {
			this.drawImage(g, x, y, down);
			// Without showLabel the image stands alone.
			if (!this.imageLabel) {
				return;
			}
		} else if (style != 1) {
			this.drawFrame(g, x, y, down);
		}
		// Given the button's middle: x 10 and width 60 give 40.
		this.drawLabel(g, x + this.width / 2, y, down);
	}

	/**
	 * Draws the button with its label moved padding to the right of its left edge; iconOffset is
	 * the room kept before the label for the icon its screen draws there.
	 */
	public final void draw(Canvas2 g, int x, int y, int padding, int iconOffset) {
		if (!this.visible) {
			return;
		}
		boolean down = this.hovered || this.pressTicks > 0;
		this.drawFrame(g, x, y, down);
		Font font = Font.defaultFont;
		// Centred vertically: height 25 and line height 11 put the text 7 pixels down, 8 while
		// down, so the label sinks when pressed.
		font.drawString(g, this.label, x + padding + iconOffset, y + (this.height - font.lineHeight()) / 2 + (down ? 1 : 0), 0);
	}

	private void drawFrame(Canvas2 g, int x, int y, boolean down) {
		g.setColor(down ? 0x8C5A1E : 0x4A2C12);
		g.fillRect(x, y, this.width, this.height);
		g.setColor(down ? 0xFFD36B : 0xB98A4A);
		// width - 1 and height - 1 keep the outline inside the filled area.
		g.drawRect(x, y, this.width - 1, this.height - 1);
	}

	private void drawImage(Canvas2 g, int x, int y, boolean down) {
		int frame = down ? this.imagePressedFrame : this.imageFrame;
		if (this.imageStyle == 1) {
			// Repeats the frame every image.width pixels until the width is covered, so the last
			// copy can run past the right edge: width 60 and image 25 draw at 0, 25 and 50.
			for (int left = 0; left < this.width; left += this.image.width) {
				this.image.drawFrame(frame, x + left + this.imageX, y + this.imageY, 0, g);
			}
		} else if (this.imageStyle == 2) {
			// Button 60 wide and image 20 wide start the image 20 pixels in, before imageX is
			// added.
			this.image.drawFrame(frame, x + (this.width - this.image.width) / 2 + this.imageX, y + (this.height - this.image.height) / 2 + this.imageY, 0, g);
		} else {
			this.image.drawFrame(frame, x + this.imageX, y + this.imageY, 0, g);
		}
	}

	private void drawLabel(Canvas2 g, int centerX, int y, boolean down) {
		if (this.label == null) {
			return;
		}
		Font font = Font.defaultFont;
		font.drawString(g, this.label, centerX, y + (this.height - font.lineHeight()) / 2 + (down ? 1 : 0), 2);
	}
}
