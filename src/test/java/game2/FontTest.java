/*
 * Checks Font after Font.init: wrapping by measured width, hard line breaks, the cutting of one
 * overlong word, and the split and replace helpers, all on accented text.
 */
package game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game2.main.Emulator;

/** Measuring and wrapping the game's Vietnamese text. */
public class FontTest {

	private static final String TEXT = "Không thể kết nối với máy chủ. Vui lòng kiểm tra lại mạng di động và kết nối lại.";

	@BeforeClass
	public static void fonts() {
		Emulator.start();
		Font.init();
	}

	@Test
	public void wrappedLinesFitTheWidthAndKeepEveryWordInOrder() {
		Font font = Font.defaultFont;
		int width = font.stringWidth("Không thể kết nối");
		String[] lines = font.wrap(TEXT, width);
		assertTrue(lines.length > 3);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
			joined.append(i == 0 ? "" : " ").append(lines[i]);
		}
		// Joining the lines with single spaces restores the text, so wrapping drops only the space
		// at each break.
		assertEquals(TEXT, joined.toString());
		assertEquals("Không thể kết nối", lines[0]);
	}

	@Test
	public void aLineBreakAlwaysBreaksAndAWordTooWideIsCutBetweenLetters() {
		Font font = Font.defaultFont;
		// At the width of the whole sentence only the newlines break; the double newline yields an
		// empty middle line.
		assertArrayEquals(new String[] {"Mất kết nối...!", "", "Thử lại"},
				font.wrap("Mất kết nối...!\n\nThử lại", font.stringWidth(TEXT)));
		String word = "Nghiêngnghiêng";
		// A word twice as wide as "Nghiêng" is cut into exactly two pieces, with no letters lost.
		String[] pieces = font.wrap(word, font.stringWidth("Nghiêng"));
		assertEquals(word, pieces[0] + pieces[1]);
		assertEquals(2, pieces.length);
	}

	@Test
	public void aServerNoticeSplitsIntoItsLinesAndJoinsWithoutThem() {
		String notice = "Phụ Vương ơi,\ncon muốn lấy chồng!!!\n";
		// A trailing separator produces a final empty string.
		assertArrayEquals(new String[] {"Phụ Vương ơi,", "con muốn lấy chồng!!!", ""}, Font.split(notice, "\n"));
		assertEquals("Phụ Vương ơi,con muốn lấy chồng!!!", Font.replace(notice, "\n", ""));
	}
}
