package game2;

/**
 * A one-line text input: the name box of the stage, the chat line, the login fields and the fields
 * of the input dialogs. Its label (placeholder) is shown while it is empty. A focused field takes
 * the keys its screen passes to handleKey: printable characters are typed, keys 2 to 9 of a keypad
 * phone cycle through their letters, and backspace deletes. On touch phones a tap on the field
 * focuses it, and a tap elsewhere unfocuses it. Mode 1 takes digits only, mode 2 hides the text as a password.
 */
public class MenuOption {

	/** Keys are also taken on touch phones; GameCanvas lets key users paint and play sound then. */
	public static boolean debugOn;

	// The letters of the keypad keys 0 to 9.
	private static final String[] KEY_LETTERS = {" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

	/** A second press of a keypad key within this many frames picks its next letter. */
	private static final int MULTI_TAP_FRAMES = 15;

	public int x;
	public int y;
	public int width;
	/**
	 * This is taken from the default font when the field is made, so Font.defaultFont must be set
	 * before any field is built.
	 */
	public int height = getFieldHeight();
	public String placeholder = "";
	public boolean focused;

	private StringBuffer text = new StringBuffer();
	private int mode;
	private int maxLength = 20;
	private int frames;

	// The keypad key being cycled, its letter index and the frames since it was pressed.
	private int tapKey = -1;
	private int tapIndex;
	private int tapFrames;

	public MenuOption() {
	}

	/** A field of an input dialog, which lays it out: its label and its mode. */
	public MenuOption(String label, int mode) {
		this.placeholder = label;
		this.mode = mode;
	}

	public MenuOption(String label, int x, int y, int width) {
		this.placeholder = label;
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public MenuOption(String label, int x, int y, int width, byte mode) {
		this(label, x, y, width);
		this.mode = mode;
	}

	/** Leaves key input off on touch phones until it is turned on. */
	public static void reset() {
		debugOn = false;
	}

	/** The height of a field: one line of the default font and its frame. */
	public static int getFieldHeight() {
		return Font.defaultFont.lineHeight() + 6;
	}

	/** Sets the label shown while the field is empty. */
	public final void setLabel(String label) {
		this.placeholder = label;
	}

	public final void setText(String value) {
		this.text = new StringBuffer(value);
		this.tapKey = -1;
	}

	public final String getText() {
		return this.text.toString();
	}

	public final void clear() {
		this.setText("");
	}

	public final void setFocus(boolean focus) {
		this.focused = focus;
		this.tapKey = -1;
	}

	public final boolean isActive() {
		return this.focused;
	}

	public final void setMaxLength(int length) {
		this.maxLength = length;
	}

	/** 0 any text, 1 digits only, 2 a password. */
	public final void setInputMode(int mode) {
		this.mode = mode;
	}

	/** Types the key pressed: a character, a keypad letter, or backspace (8, or -8 for clear). */
	public final void handleKey(int keyCode) {
		if (!this.focused) {
			return;
		}
		// Both codes delete one character and end any keypad cycle. An empty field ignores them.
		if (keyCode == 8 || keyCode == -8) {
			if (this.text.length() > 0) {
				this.text.setLength(this.text.length() - 1);
			}
			this.tapKey = -1;
			return;
		}
		// Control characters and negative key codes are dropped.
		if (keyCode < 32) {
			return;
		}
		char c = (char) keyCode;
		// Digits cycle letters only on phones without a pointer and outside digit mode; otherwise
		// they are typed as they are.
		if (c >= '0' && c <= '9' && this.mode != 1 && !GameCanvas.hasPointerEvents) {
			this.typeKeypad(c - '0');
			return;
		}
		this.tapKey = -1;
		// Digit mode drops everything but 0 to 9.
		if (this.mode == 1 && (c < '0' || c > '9')) {
			return;
		}
		// A full field drops the character without notice.
		if (this.text.length() < this.maxLength) {
			this.text.append(c);
		}
	}

	// A keypad key replaces the letter it typed last while pressed again soon enough, otherwise it
	// types its first letter.
	private void typeKeypad(int key) {
		String letters = KEY_LETTERS[key];
		// Cycling only replaces the last character, so it is allowed even at maxLength. The length
		// check keeps setCharAt in range.
		if (key == this.tapKey && this.tapFrames < MULTI_TAP_FRAMES && this.text.length() > 0) {
			// Pressing 2 quickly gives a, b, c, then 2, and a fifth press wraps back to a.
			this.tapIndex = (this.tapIndex + 1) % letters.length();
			this.text.setCharAt(this.text.length() - 1, letters.charAt(this.tapIndex));
		} else {
			if (this.text.length() >= this.maxLength) {
				return;
			}
			this.tapKey = key;
			this.tapIndex = 0;
			this.text.append(letters.charAt(0));
		}
		// Each press restarts the window, so the next press has another 15 frames to continue the
		// cycle.
		this.tapFrames = 0;
	}

	/** Once a frame: the caret blinks and a keypad letter is settled once its time is up. */
	public final void update() {
		this.frames++;
		// The count runs only while a key is cycling. Once 15 frames pass the letter stands, and
		// the same key then types a new letter.
		if (this.tapKey >= 0 && ++this.tapFrames >= MULTI_TAP_FRAMES) {
			this.tapKey = -1;
		}
	}

	/** On touch phones, a tap on the field focuses it. */
	public final void checkHover() {
		// A tap elsewhere takes the focus away, so only the field tapped last takes the keys.
		if (GameCanvas.hasPointerEvents && GameCanvas.tapped[0]) {
			this.setFocus(GameCanvas.isTapInRect(this.x, this.y, this.width, this.height));
		}
	}

	public final void draw(Canvas2 g) {
		g.setColor(0x1E1E1E);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(this.focused ? 0xFFD36B : 0x8C8C8C);
		g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
		Font font = Font.defaultFont;
		int textY = this.y + (this.height - font.lineHeight()) / 2;
		// The placeholder shows only while the field is empty and unfocused; a focused empty field
		// shows the caret instead.
		if (this.text.length() == 0 && !this.focused) {
			Font.hintFont.drawString(g, this.placeholder, this.x + 3, textY, 0);
			return;
		}
		String shown = this.text.toString();
		// Passwords are masked before the width fit, so it is the stars that get trimmed.
		if (this.mode == 2) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < shown.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		// Text wider than the field is shown by its end, where the caret is.
		while (shown.length() > 0 && font.stringWidth(shown) > this.width - 8) {
			// Characters drop from the front until the text fits the width less 8 pixels of
			// margin.
			shown = shown.substring(1);
		}
		font.drawString(g, shown, this.x + 3, textY, 0);
		// The caret is on for 5 frames and off for 5.
		if (this.focused && this.frames / 5 % 2 == 0) {
			int caretX = this.x + 4 + font.stringWidth(shown);
			g.setColor(0xFFFFFF);
			g.drawLine(caretX, textY, caretX, textY + font.lineHeight() - 1);
		}
	}
}
