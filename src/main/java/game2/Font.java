package game2;

import java.util.Vector;

/**
 * A text style of the game: a face of the phone's own fonts (lcdui) and a colour. It measures,
 * wraps and draws the game's Vietnamese text. init() makes the fonts the game draws with: the
 * named ones, and four families of nine colours that Hud.getFont picks from by style and colour
 * index (plain, base, outline and accent; the accent family has six).
 */
public class Font {

	/** The text colours, by the colour index the families use; 7 is the black of shadows. */
	private static final int[] COLORS = {0xFFFFFF, 0x33FF33, 0x33CCFF, 0xCC66FF, 0xFFFF00, 0xFF9900, 0xFF3333,
			0x000000, 0x999999};

	/** The colour indexes of the six accent fonts. */
	private static final int[] ACCENT_COLORS = {0, 1, 3, 4, 5, 6};

	/** The font most text is written in, also used to measure and wrap text. */
	public static Font defaultFont;

	public static Font whiteFont;

	public static Font redFont;

	public static Font titleFont;

	public static Font tinyFont;

	public static Font smallFont;

	public static Font labelFont;

	public static Font hotkeyFont;

	public static Font footerFont;

	public static Font debugFont;

	/** Dark fonts, drawn around or behind text as its border or shadow. */
	public static Font outlineFont;

	public static Font shadowFont;

	public static Font hintFont;

	public static Font textColor;

	public static Font debugBorder;

	public static Font plainFont0, plainFont1, plainFont2, plainFont3, plainFont4, plainFont5, plainFont6,
			plainFont7, plainFont8;

	public static Font baseFont0, baseFont1, baseFont2, baseFont3, baseFont4, baseFont5, baseFont6, baseFont7,
			baseFont8;

	public static Font outlineFont0, outlineFont1, outlineFont2, outlineFont3, outlineFont4, outlineFont5,
			outlineFont6, outlineFont7, outlineFont8;

	public static Font accentFont0, accentFont1, accentFont2, accentFont3, accentFont4, accentFont5;

	private final javax.microedition.lcdui.Font face;

	private final int color;

	private Font(int style, int color) {
		// Every font is the small proportional face; only style and colour tell them apart.
		this.face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style,
				javax.microedition.lcdui.Font.SIZE_SMALL);
		this.color = color;
	}

	/** Makes all the fonts; it runs once, before anything is drawn. */
	public static void init() {
		int plain = javax.microedition.lcdui.Font.STYLE_PLAIN;
		int bold = javax.microedition.lcdui.Font.STYLE_BOLD;
		Font[] plains = new Font[9];
		Font[] bases = new Font[9];
		Font[] outlines = new Font[9];
		Font[] accents = new Font[ACCENT_COLORS.length];
		for (int i = 0; i < 9; i++) {
			plains[i] = new Font(plain, COLORS[i]);
			bases[i] = new Font(plain, COLORS[i]);
			outlines[i] = new Font(bold, COLORS[i]);
		}
		for (int i = 0; i < accents.length; i++) {
			// Accent i takes colour ACCENT_COLORS[i], e.g. accent 2 is colour 3.
			accents[i] = new Font(bold, COLORS[ACCENT_COLORS[i]]);
		}
		plainFont0 = plains[0];
		plainFont1 = plains[1];
		plainFont2 = plains[2];
		plainFont3 = plains[3];
		plainFont4 = plains[4];
		plainFont5 = plains[5];
		plainFont6 = plains[6];
		plainFont7 = plains[7];
		plainFont8 = plains[8];
		baseFont0 = bases[0];
		baseFont1 = bases[1];
		baseFont2 = bases[2];
		baseFont3 = bases[3];
		baseFont4 = bases[4];
		baseFont5 = bases[5];
		baseFont6 = bases[6];
		baseFont7 = bases[7];
		baseFont8 = bases[8];
		outlineFont0 = outlines[0];
		outlineFont1 = outlines[1];
		outlineFont2 = outlines[2];
		outlineFont3 = outlines[3];
		outlineFont4 = outlines[4];
		outlineFont5 = outlines[5];
		outlineFont6 = outlines[6];
		outlineFont7 = outlines[7];
		outlineFont8 = outlines[8];
		accentFont0 = accents[0];
		accentFont1 = accents[1];
		accentFont2 = accents[2];
		accentFont3 = accents[3];
		accentFont4 = accents[4];
		accentFont5 = accents[5];
		defaultFont = new Font(plain, 0xFFFFFF);
		whiteFont = new Font(plain, 0xFFFFFF);
		redFont = new Font(plain, 0xFF3333);
		titleFont = new Font(bold, 0xFFFFFF);
		tinyFont = new Font(plain, 0xFFFFFF);
		smallFont = new Font(plain, 0xFFFFFF);
		labelFont = new Font(plain, 0xFFFF00);
		hotkeyFont = new Font(plain, 0xFFFFFF);
		footerFont = new Font(plain, 0x999999);
		debugFont = new Font(plain, 0xFFFF00);
		outlineFont = new Font(plain, 0x000000);
		shadowFont = new Font(plain, 0x000000);
		hintFont = new Font(plain, 0x000000);
		textColor = new Font(plain, 0x000000);
		debugBorder = new Font(plain, 0x000000);
	}

	/** The height of a line of this font. */
	public int lineHeight() {
		return this.face.getHeight();
	}

	public int stringWidth(String s) {
		return this.face.stringWidth(s);
	}

	/**
	 * Draws s on one line with its top at y; align 0 puts its left end at x, 1 its right end and 2
	 * its middle.
	 */
	public void drawString(Canvas2 g, String s, int x, int y, int align) {
		javax.microedition.lcdui.Graphics graphics = g.graphics;
		graphics.setFont(this.face);
		graphics.setColor(this.color);
		graphics.drawString(s, x, y, anchorOf(align));
	}

	/** Draws s as drawString does, with border drawn around it, one pixel out on every side. */
	public void drawTextWith(Canvas2 g, String s, int x, int y, int align, Font border) {
		// The border is drawn first at four offsets, so the text lands on top; diagonal corners
		// get no border.
		border.drawString(g, s, x - 1, y, align);
		border.drawString(g, s, x + 1, y, align);
		border.drawString(g, s, x, y - 1, align);
		border.drawString(g, s, x, y + 1, align);
		drawString(g, s, x, y, align);
	}

	/**
	 * Draws prefix in this font and text in textFont after it, as one line aligned as drawString
	 * aligns, both with border around them.
	 */
	public void drawText(Canvas2 g, String prefix, String text, Font textFont, int x, int y, int align,
			Font border) {
		int prefixWidth = stringWidth(prefix);
		int left = x;
		// Left edge of the joined line, e.g. a 20 pixel prefix and 30 pixel text centred at 100
		// start at 75.
		if (align == 1) {
			left = x - prefixWidth - textFont.stringWidth(text);
		} else if (align == 2) {
			left = x - (prefixWidth + textFont.stringWidth(text)) / 2;
		}
		// Both parts are drawn left-aligned from that edge, the text right after the prefix.
		drawTextWith(g, prefix, left, y, 0, border);
		textFont.drawTextWith(g, text, left + prefixWidth, y, 0, border);
	}

	/**
	 * Draws on one line from x onwards: first in firstFont, a space, then third in this font with
	 * second in secondFont right after it (the HUD's "Lv.10", then "+37" and ".25%").
	 */
	public void drawStatRow(Canvas2 g, String first, Font firstFont, String second, Font secondFont, String third,
			int x, int y) {
		// The gap is a space of this font, though first is drawn in firstFont.
		int space = this.face.charWidth(' ');
		firstFont.drawString(g, first, x, y, 0);
		x += firstFont.stringWidth(first) + space;
		// third goes before second, though second is the earlier argument.
		drawString(g, third, x, y, 0);
		x += stringWidth(third);
		secondFont.drawString(g, second, x, y, 0);
	}

	/**
	 * Cuts text into lines no wider than width: at line breaks, then between words; a word wider
	 * than a line is cut between letters.
	 */
	public String[] wrap(String text, int width) {
		Vector lines = new Vector();
		String[] paragraphs = split(text, "\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String paragraph = paragraphs[p];
			StringBuffer line = new StringBuffer();
			int start = 0;
			// The <= also takes the last word, after which there is no space; an empty paragraph
			// still yields one empty line.
			while (start <= paragraph.length()) {
				int end = paragraph.indexOf(' ', start);
				if (end < 0) {
					end = paragraph.length();
				}
				String word = paragraph.substring(start, end);
				// Each empty word between two spaces adds one space to a non-empty line.
				String joined = line.length() == 0 ? word : line.toString() + " " + word;
				if (stringWidth(joined) <= width) {
					line.setLength(0);
					line.append(joined);
				} else {
					if (line.length() > 0) {
						lines.addElement(line.toString());
						line.setLength(0);
					}
					// A word that does not fit a line of its own is cut between letters.
					while (word.length() > 1 && stringWidth(word) > width) {
						int cut = word.length() - 1;
						// Cuts keep at least one letter, e.g. a 5 letter word whose first 3
						// letters fit gives those 3 and goes on with 2.
						while (cut > 1 && stringWidth(word.substring(0, cut)) > width) {
							cut--;
						}
						lines.addElement(word.substring(0, cut));
						word = word.substring(cut);
					}
					// The remainder, which fits unless it is a single wide letter, starts the next
					// line.
					line.append(word);
				}
				start = end + 1;
			}
			// Each paragraph's last line is always added, even when empty.
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** The parts of s between the separators; s without a separator gives s alone. */
	public static String[] split(String s, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		// separator must not be empty: indexOf finds an empty string at start every time, so start
		// never moves.
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + separator.length();
		}
		// The rest is always added, so a trailing separator gives an empty last part, e.g. "a,b,"
		// splits into a, b and an empty string.
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** s with every from replaced by to. */
	public static String replace(String s, String from, String to) {
		StringBuffer result = new StringBuffer();
		int start = 0;
		int end;
		// Matches do not overlap, e.g. replacing "aa" in "aaa" changes only the first two letters.
		while ((end = s.indexOf(from, start)) >= 0) {
			result.append(s.substring(start, end)).append(to);
			start = end + from.length();
		}
		return result.append(s.substring(start)).toString();
	}

	/**
	 * Any align other than 1 or 2 anchors the left end.
	 */
	private static int anchorOf(int align) {
		int top = javax.microedition.lcdui.Graphics.TOP;
		if (align == 1) {
			return top | javax.microedition.lcdui.Graphics.RIGHT;
		}
		if (align == 2) {
			return top | javax.microedition.lcdui.Graphics.HCENTER;
		}
		return top | javax.microedition.lcdui.Graphics.LEFT;
	}
}
