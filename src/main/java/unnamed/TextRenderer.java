/*
 * Draws bitmap text where a string is a byte array of glyph indices. Each index selects a
 * horizontal slice of the current font image, bounded by the matching offset table, and charRow
 * picks a vertical strip. selectFont switches image, offsets and height together and must run
 * before measuring or drawing, since charOffsets starts unset. loadLanguage fills langPages, whose
 * pages callers wrap with splitLines and draw with drawText or drawLines. encodeString and
 * encodeNumber turn Java text into the same glyph codes.
 */
package unnamed;

import boe.BOE;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer
implements GameConstants {

	private static Image largeImage;

	private static Image smallImage;

	private static Image currentImage;

	public static int charHeight = 14;

	/**
	 * In splitLines this code ends a line, while newlineCode only marks where an overflowing line
	 * may wrap. makeString inserts one or the other as separator.
	 */
	public static int spaceCode = 64;

	public static int newlineCode = 67;

	/**
	 * Strip 0 or 1; drawText takes glyphs from y = charRow * charHeight.
	 */
	private static int charRow = 0;

	/**
	 * Glyph i spans charOffsets[i] to charOffsets[i + 1], so each table has one more entry than
	 * there are glyphs.
	 */
	public static int[] charOffsets;

	public static int[] smallOffsets;

	public static int[] largeOffsets;

	public static byte[][] langPages = null;

	static {
		try {
			largeImage = Image.createImage("/dimascci_s80.png");
			smallImage = Image.createImage("/dimascci_s60.png");
			currentImage = largeImage;
		} catch (Exception e) {
		}
		smallOffsets = new int[] { 0, 3, 8, 15, 22, 29, 37, 39, 44, 49, 57,
				64, 69, 74, 77, 82, 88, 92, 98, 104, 111, 117, 123, 129, 135,
				141, 144, 147, 152, 158, 164, 170, 178, 184, 190, 196, 202,
				208, 214, 220, 226, 229, 235, 241, 247, 255, 262, 269, 275,
				282, 288, 294, 301, 308, 315, 323, 329, 336, 342, 345, 350,
				353, 357, 362, 366, 368, 372, 378, 383, 386, 395, 404, 407,
				413, 419, 425, 431, 437, 443, 449, 458, 464, 470, 476, 482,
				488, 491, 494, 497, 500, 508, 515, 522, 529, 536, 543, 550,
				555, 561, 568, 575, 582, 589, 596, 602, 608 };

		largeOffsets = new int[] { 0, 3, 10, 19, 27, 38, 49, 53, 59, 65, 75,
				82, 86, 94, 97, 105, 113, 118, 125, 132, 140, 147, 154, 162,
				169, 176, 179, 183, 191, 199, 207, 216, 228, 237, 245, 253,
				261, 268, 275, 283, 292, 297, 304, 312, 319, 329, 337, 346,
				354, 363, 371, 379, 386, 394, 402, 412, 420, 430, 438, 445,
				451, 456, 464, 469, 474, 477, 482, 491, 497, 500, 512, 524,
				528, 536, 544, 552, 560, 568, 576, 584, 596, 604, 611, 618,
				625, 632, 637, 642, 647, 652, 661, 669, 676, 687, 696, 705,
				714, 722, 731, 739, 747, 755, 763, 772, 780, 788 };
	}

	public TextRenderer() {
		selectFont(1);
	}

	/**
	 * Page i is the bytes between offsets[i] and offsets[i + 1], and the last page runs to
	 * available - 1. Exceptions, a missing resource included, are swallowed. By then langPages has
	 * been replaced, so it may hold null pages.
	 */
	public static void loadLanguage(int lang) {
		int expected = 97;
		InputStream resourceAsStream = null;
		try {
			String resName = "/lang" + lang + ".dat";
			resourceAsStream = BOE.instance.getClass()
					.getResourceAsStream(resName);
			int available = resourceAsStream.available();
			langPages = new byte[expected][];
			int[] offsets = new int[expected];
			// header: little-endian 16-bit start offset of each page
			for (int i = 0; i < expected; i++) {
				int t = resourceAsStream.read();
				offsets[i] = t | resourceAsStream.read() << 8;
			}
			for (int i = 0; i < expected; i++) {
				int offset = offsets[i];
				int size = 0;
				if (i < expected - 1) {
					size = offsets[i + 1];
				} else {
					size = available - 1;
				}
				langPages[i] = new byte[size - offset];
				resourceAsStream.read(langPages[i]);
			}
			for (int i = 0; i < expected; i++) {
				if (langPages[i] == null) {
					throw new Exception("exp " + i);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				resourceAsStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Anchor bit 8 right-aligns at x and bit 1 centres on it. The glyph top is y minus half the
	 * height minus 4. Glyphs are copied untransformed with anchor 20, MIDP's TOP | LEFT.
	 */
	public static void drawText(Graphics g, byte[] text, int x, int y, int anchor) {
		int ln = x;
		if ((anchor & 0x8) == 8) {
			ln -= measureWidth(text);
		} else if ((anchor & 0x1) == 1) {
			ln -= measureWidth(text) >> 1;
		}
		for (int i = 0, n = text.length; i < n; i++) {
			int cw = charWidth(text[i]);
			g.drawRegion(currentImage, charOffsets[text[i]], charRow
					* charHeight, cw, charHeight, 0, ln, y - (charHeight >> 1)
					- 4, 20);
			ln += charWidth(text[i]);
		}
	}

	/**
	 * Result is arr, one separator code, then str, so its length is arr.length + str.length + 1.
	 */
	public static byte[] makeString(byte[] arr, byte[] str, boolean spacedChar) {
		byte[] rs = new byte[arr.length + str.length + 1];
		int ln = 0;
		for (ln = 0; ln < arr.length; ln++) {
			rs[ln] = arr[ln];
		}
		rs[ln++] = (byte) (spacedChar ? spaceCode : newlineCode);
		for (int i = 0; i < str.length; i++, ln++) {
			rs[ln] = str[i];
		}
		return rs;
	}

	/**
	 * Sum of glyph widths minus one; an empty array gives -1.
	 */
	public static int measureWidth(byte[] text) {
		int w = 0;
		for (int i = 0; i < text.length; i++) {
			w += charWidth(text[i]);
		}
		return w - 1;
	}

	public static int charWidth(int idx) {
		return charOffsets[idx + 1] - charOffsets[idx];
	}

	/**
	 * With anchor bit 2 the block moves up by half its line count, in lines, plus 3 px; four lines
	 * in the large font with vspace 0 move up 18 * 2 + 3 = 39. Returns the y below the last line.
	 */
	public static int drawLines(Graphics g, byte[][] lines, int x, int y,
			int anchor, int vspace) {
		if ((anchor & 0x2) == 2) {
			y -= (getCharHeight() + vspace) * (lines.length / 2) + 3;
		}
		for (int i = 0; i < lines.length; i++) {
			drawText(g, lines[i], x, y, anchor);
			y += getCharHeight() + vspace;
		}
		return y;
	}

	/**
	 * Leaves the chosen font selected. Each pass scans from start until the width reaches
	 * maxWidth, the text ends or a spaceCode appears, remembering the last newlineCode. A
	 * spaceCode right at start gives an empty line. After a line is copied, a separator at i is
	 * skipped, or two codes are skipped when the separator is at i + 1.
	 */
	public static byte[][] splitLines(byte[] text, int maxWidth, int fontId) {
		selectFont(fontId);
		Vector lines = new Vector();
		int start = 0;
		int actualW = 0;
		int w = 0;
		int lastBreak;
		for (int i = start; start < text.length; start = i) {
			lastBreak = -1;
			w = 0;
			while (w < maxWidth && i < text.length && text[i] != spaceCode) {
				w += charWidth(text[i]);
				if (text[i] == newlineCode) {
					lastBreak = i;
				}
				i++;
			}
			actualW = w;
			if (start == i) {
				lines.addElement(new byte[0]);
				i++;
			} else {
				// line overflows: wrap back to the last break code, if any
				if (actualW > maxWidth
						|| ((actualW == maxWidth) && (i <= text.length - 1)
								&& (text[i] != newlineCode) && (text[(i - 1)] != newlineCode))) {
					if (lastBreak >= 0) {
						i = lastBreak;
					}
				}
				byte[] line = new byte[i - start];
				System.arraycopy(text, start, line, 0, i - start);
				lines.addElement(line);

				if ((i < text.length)
						&& ((text[i] == spaceCode) || (text[i] == newlineCode))) {
					i++;
				} else if ((i < text.length - 1)
						&& ((text[(i + 1)] == spaceCode) || (text[(i + 1)] == newlineCode))) {
					i += 2;
				}
			}
		}
		byte[][] res = new byte[lines.size()][];
		for (int i = 0; i < res.length; i++) {
			res[i] = ((byte[]) lines.elementAt(i));
		}
		return res;
	}

	/**
	 * Trims and upper-cases the text, turns spaces into code 67 (a wrap point for splitLines), and
	 * shifts other bytes down by 33, or by 59 from 97 upwards.
	 */
	public static byte[] encodeString(String str) {
		byte[] arr = str.trim().toUpperCase().getBytes();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == 32) {
				arr[i] = 67;
			} else if (arr[i] < 97) {
				arr[i] -= 33;
			} else {
				arr[i] -= 59;
			}
		}
		return arr;
	}

	/**
	 * Each character drops by 33, so 120 becomes codes 16, 17, 15.
	 */
	public static byte[] encodeNumber(int value) {
		byte[] arr = (value + "").getBytes();
		for (int i = 0; i < arr.length; i++) {
			arr[i] -= 33;
		}
		return arr;
	}

	/**
	 * Any id other than 1 selects the small font.
	 */
	public static void selectFont(int fontId) {
		if (fontId == 1) {
			currentImage = largeImage;
			charOffsets = largeOffsets;
			charHeight = 18;
		} else {
			currentImage = smallImage;
			charOffsets = smallOffsets;
			charHeight = 14;
		}
	}

	public static void setCharRow(int row) {
		switch (row) {
		case 0:
			charRow = 0;
			break;
		case 1:
			charRow = 1;
			break;
		default:
			charRow = 0;
		}
	}

	public static int getCharHeight() {
		return charHeight;
	}

}
