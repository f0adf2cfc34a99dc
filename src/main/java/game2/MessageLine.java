package game2;

/**
 * One line of an item's or skill's description (InventoryItem.textLines), drawn by ListMenu:
 * lines of kind 1 carry an icon and are drawn with draw, the others with drawText. The colour and
 * style pick the font through Hud.getFont.
 */
public final class MessageLine {

	/** A tag callers filter on; lines tagged -10 are removed by InventoryItem.clearPendingMessages. */
	public int lineType;

	/** 1 for a line with an icon, 0 for a line of text. */
	public int kind;

	/** 0 drawn from the left, 1 drawn back from the right, 2 centred. */
	public int align;

	/** The icon before the text, or null. */
	public Animation icon;

	private String text;
	private byte color;
	private int style;

	/**
	 * A line of text. A value of 0 or more marks an amount line, which shows the amount after the
	 * text (InventoryItem.addItemMessage); -1 shows the text alone.
	 */
	public MessageLine(int value, int amount, String text, byte color, int style) {
		this.lineType = value;
		// The amount follows the text with no separator, so the caller puts any spacing in text.
		// For example, "Gold " with amount 50 gives "Gold 50". Lines built here keep kind 0 and
		// align 0.
		this.text = value >= 0 ? new StringBuffer().append(text).append(amount).toString() : text;
		this.color = color;
		this.style = style;
	}

	/**
	 * A labelled line, "title: value text"; a value below 0 is left out. With an icon the line is of
	 * kind 1.
	 */
	public MessageLine(int value, String title, String text, byte color, int style, Animation icon, int align) {
		StringBuffer s = new StringBuffer().append(title).append(": ");
		if (value >= 0) {
			s.append(value);
		}
		// For example, title "Atk", value 5 and text "%" give "Atk: 5%"; value -1 gives "Atk: %".
		this.text = s.append(text).toString();
		this.color = color;
		this.style = style;
		this.icon = icon;
		this.align = align;
		this.kind = icon != null ? 1 : 0;
	}

	/** A tagged line of text after an icon, such as the price line of an item. */
	public MessageLine(int lineType, String text, byte color, int style, Animation icon, int align) {
		this.lineType = lineType;
		this.text = text;
		this.color = color;
		this.style = style;
		this.icon = icon;
		this.align = align;
		this.kind = icon != null ? 1 : 0;
	}

	/** Draws the icon and the text at x, which is the left edge, the right edge or the centre as align says. */
	public final void draw(Canvas2 g, int x, int y) {
		Font font = Hud.getFont(this.color, this.style);
		int textWidth = font.stringWidth(this.text);
		// The icon takes its width plus a 2 px gap before the text; without an icon the text
		// starts at left.
		int iconWidth = this.icon == null ? 0 : this.icon.width + 2;
		int left = x;
		if (this.align == 1) {
			left = x - iconWidth - textWidth;
		} else if (this.align == 2) {
			// For example, x 100, an icon 10 px wide (12 with the gap) and text 40 px wide give
			// left 74.
			left = x - (iconWidth + textWidth) / 2;
		}
		if (this.icon != null) {
			this.icon.draw(0, left, y, 0, 20, g);
		}
		font.drawString(g, this.text, left + iconWidth, y, 0);
	}

	/**
	 * Draws the text from x (or back from x when align is 1), cut short to fit width less the
	 * margins.
	 */
	public final void drawText(Canvas2 g, int x, int y, int width) {
		Font font = Hud.getFont(this.color, this.style);
		String s = this.text;
		// One character is dropped at a time until the text fits 4 px inside width. An empty
		// string stops the loop even when width is 4 or less.
		while (s.length() > 0 && font.stringWidth(s) > width - 4) {
			s = s.substring(0, s.length() - 1);
		}
		// Only align 1 draws back from x; align 2 is drawn from x here, like align 0.
		font.drawString(g, s, x, y, this.align == 1 ? 1 : 0);
	}
}
