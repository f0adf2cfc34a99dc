package game2;

import game2.main.Display;

/**
 * The input dialog the game opens over a screen (GameCanvas.createHeroWithText, ...WithOptions,
 * ...FromData): a prompt with one text or number field, a form of several fields, or a list to
 * pick from, each with an OK and a close button. Its OK button carries the command the entry is
 * sent with: a single field goes out with MessageSender.sendCommand (the button's id as the code,
 * its variant as the byte), a form with sendParams (the quantity form of levelCommand with
 * sendCommand, its first field the number), a pick from the list with sendChoice; a single
 * field whose OK button has an owner goes to that owner instead (its id, the number). The
 * static buttons are the OK buttons the screens open these dialogs with.
 */
public final class Hero extends Screen {

	/** OK of the form of the main menu (sendParams with code 17). */
	public static Button defaultPortrait;
	/** OK of an amount asked for (sendCommand 22: the amount after a 0 byte). */
	public static Button defaultHero;
	/** OK of a text asked for (sendCommand 21: the text). */
	public static Button secondaryHero;
	/** OK of an amount for an item command (sendCommand 14: the amount, then the command). */
	public static Button infoCommand;
	/** OK of a quantity for an item command (sendCommand 1: the command, then the quantity). */
	public static Button levelCommand;

	/**
	 * What init built: one field, a form, or a list with no fields.
	 */
	private static final byte TEXT = 0;
	private static final byte FORM = 1;
	private static final byte LIST = 2;

	private byte form;
	private Button okButton;
	/** The owner of the OK button given, which takes the number entered instead of the server. */
	private Hud taker;
	private Button closeButton;
	private String footer = "";
	private MenuOption[] fields;
	/** The field, or list entry, the keys are on. */
	private int selected;
	private String[] names;
	private short[] codes;
	private byte[] kinds;

	/** Makes the OK buttons afresh, as the game starts. */
	public static void reset() {
		defaultPortrait = new Button(Ids.ok, 17);
		defaultHero = new Button(Ids.ok, 22);
		secondaryHero = new Button(Ids.ok, 21);
		infoCommand = new Button(Ids.ok, 14);
		levelCommand = new Button(Ids.ok, 1);
	}

	/**
	 * One field under the prompt. numbers takes digits only; label is shown in the empty field;
	 * maxLength is the longest entry.
	 */
	public final void init(String prompt, Button button, boolean numbers, String label, int maxLength) {
		MenuOption field = new MenuOption(label, numbers ? 1 : 0);
		field.setMaxLength(maxLength);
		this.fields = new MenuOption[] { field };
		this.form = TEXT;
		this.layout(prompt, "", button, 1);
	}

	/** A form of fields, titled title, with footer under it. */
	public final void init(MenuOption[] fields, String title, Button button, String footer) {
		this.fields = fields;
		this.form = FORM;
		this.layout(title, footer, button, fields.length);
	}

	/**
	 * A list to pick from: names, each with the code and kind sent for it, titled title; level
	 * and price are shown under it.
	 */
	public final void init(String[] names, short[] codes, byte[] kinds, String title, short level, String price) {
		this.names = names;
		this.codes = codes;
		this.kinds = kinds;
		this.fields = new MenuOption[0];
		this.form = LIST;
		this.layout(title, Ids.levelShort + "." + level + "  " + price, new Button(Ids.ok, 0), names.length);
	}

	// Sizes the box for the prompt lines and rows, places the fields and the two buttons.
	private void layout(String prompt, String footer, Button button, int rows) {
		// The dialog takes the input, which goes to an overlay first: one that does not stay open goes.
		if (GameCanvas.overlay != null && !GameCanvas.overlay.keepOpen) {
			GameCanvas.overlay = null;
		}
		// A copy owned by this dialog. The owner of the button given is kept apart in taker.
		this.okButton = new Button(button.label, button.id, button.variant, this);
		this.taker = button.owner;
		// Id -1 is what onRelease takes as close.
		this.closeButton = new Button(Ids.close, -1, this);
		this.footer = footer;
		this.width = Display.width - 20;
		this.lines = Font.defaultFont.wrap(prompt, this.width - 10);
		int lineHeight = GameCanvas.lineHeight;
		int rowHeight = MenuOption.getFieldHeight() + 2;
		// Prompt lines plus one line for the footer, the rows, the buttons and 10 px of margin.
		// With 2 lines of 14 px, one 22 px row and 20 px buttons, that is 3 * 14 + 22 + 20 + 10 =
		// 94.
		this.height = (this.lines.length + 1) * lineHeight + rows * rowHeight + Button.buttonHeight + 10;
		this.x = (Display.width - this.width) / 2;
		this.y = (Display.height - this.height) / 2;
		int top = this.y + 5 + this.lines.length * lineHeight;
		for (int i = 0; i < this.fields.length; i++) {
			MenuOption field = this.fields[i];
			field.x = this.x + 5;
			field.y = top + i * rowHeight;
			field.width = this.width - 10;
			// Only the first field starts with focus.
			field.setFocus(i == 0);
		}
		int buttonY = this.y + this.height - Button.buttonHeight - 5;
		this.okButton.setBounds(this.x + 5, buttonY, Button.buttonWidth, Button.buttonHeight);
		this.closeButton.setBounds(this.x + this.width - Button.buttonWidth - 5, buttonY, Button.buttonWidth,
				Button.buttonHeight);
	}

	/** Types the key into the field the keys are on. */
	public final void onTick(int keyCode) {
		// A list has no fields, so a key typed there goes nowhere.
		if (this.selected < this.fields.length) {
			this.fields[this.selected].handleKey(keyCode);
		}
	}

	public final void update() {
		int rows = this.form == LIST ? this.names.length : this.fields.length;
		// Each flag is cleared so one press moves one row.
		if (GameCanvas.keyHeld[2]) {
			GameCanvas.keyHeld[2] = false;
			this.select(this.selected - 1, rows);
		} else if (GameCanvas.keyHeld[8]) {
			GameCanvas.keyHeld[8] = false;
			this.select(this.selected + 1, rows);
		}
		for (int i = 0; i < this.fields.length; i++) {
			this.fields[i].update();
			this.fields[i].checkHover();
			// A field made active by the pointer takes the keys.
			if (this.fields[i].isActive() && i != this.selected) {
				this.select(i, rows);
			}
		}
		if (this.form == LIST && GameCanvas.hasPointerEvents) {
			int top = this.y + 5 + this.lines.length * GameCanvas.lineHeight;
			int rowHeight = MenuOption.getFieldHeight() + 2;
			for (int i = 0; i < rows; i++) {
				if (GameCanvas.isTapInRect(this.x + 5, top + i * rowHeight, this.width - 10, rowHeight)) {
					this.selected = i;
				}
			}
		}
		this.okButton.update();
		this.closeButton.update();
		// Keys 12 or 5 confirm and 13 closes. Each is cleared so the press is taken once.
		if (GameCanvas.keyHeld[12] || GameCanvas.keyHeld[5]) {
			GameCanvas.keyHeld[12] = false;
			GameCanvas.keyHeld[5] = false;
			this.okButton.press();
		} else if (GameCanvas.keyHeld[13]) {
			GameCanvas.keyHeld[13] = false;
			this.closeButton.press();
		}
	}

	private void select(int index, int rows) {
		// No wrap: past the first or last row the keys do nothing. On a list, fields is empty, so
		// only selected moves.
		if (index < 0 || index >= rows) {
			return;
		}
		this.selected = index;
		for (int i = 0; i < this.fields.length; i++) {
			this.fields[i].setFocus(i == index);
		}
	}

	/** OK sends the entry and closes the dialog; close (-1) only closes it. */
	public final void onRelease(int command, int value) {
		if (command != -1) {
			MessageSender sender = MessageSender.getInstance();
			// The quantity form goes out like a single field, its first field being the number.
			if (this.form == TEXT || command == levelCommand.id) {
				String text = this.fields[0].getText();
				int number = 0;
				try {
					// Empty or non-digit text leaves the number 0, while the text itself is still
					// sent.
					number = Integer.parseInt(text);
				} catch (NumberFormatException e) {
				}
				if (this.taker != null) {
					// The owner gets the command and the number, not the variant.
					this.taker.onRelease(command, number);
				} else {
					sender.sendCommand((byte) command, text, number, (byte) value);
				}
			} else if (this.form == FORM) {
				String[] texts = new String[this.fields.length];
				for (int i = 0; i < texts.length; i++) {
					texts[i] = this.fields[i].getText();
				}
				sender.sendParams((short) command, texts);
			} else {
				// Needs a non-empty list, with codes and kinds as long as names.
				sender.sendChoice(this.codes[this.selected], this.kinds[this.selected]);
			}
		}
		// Cleared from whichever slot holds it, on OK and on close alike.
		if (GameCanvas.overlay == this) {
			GameCanvas.overlay = null;
		}
		if (GameCanvas.dialogScreen == this) {
			GameCanvas.dialogScreen = null;
		}
	}

	public final void draw(Canvas2 g) {
		Hud.drawFancyBorder(g, this.x, this.y, this.width, this.height, -1, 0, 0);
		Font font = Font.defaultFont;
		int lineHeight = GameCanvas.lineHeight;
		for (int i = 0; i < this.lines.length; i++) {
			font.drawString(g, this.lines[i], this.x + this.width / 2, this.y + 5 + i * lineHeight, 2);
		}
		for (int i = 0; i < this.fields.length; i++) {
			this.fields[i].draw(g);
		}
		int top = this.y + 5 + this.lines.length * lineHeight;
		int rowHeight = MenuOption.getFieldHeight() + 2;
		if (this.form == LIST) {
			for (int i = 0; i < this.names.length; i++) {
				int rowY = top + i * rowHeight;
				if (i == this.selected) {
					g.setColor(0x5A3A1A);
					// Two px short of the row, leaving a gap between highlighted rows.
					g.fillRect(this.x + 5, rowY, this.width - 10, rowHeight - 2);
				}
				font.drawString(g, this.names[i], this.x + 8, rowY + 2, 0);
			}
		}
		int rows = this.form == LIST ? this.names.length : this.fields.length;
		// Drawn at the top of the row after the last one.
		Font.hintFont.drawString(g, this.footer, this.x + this.width / 2, top + rows * rowHeight, 2);
		this.okButton.draw(g, this.okButton.x, this.okButton.y);
		this.closeButton.draw(g, this.closeButton.x, this.closeButton.y);
	}
}
