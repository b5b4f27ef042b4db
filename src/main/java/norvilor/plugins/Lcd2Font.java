package norvilor.plugins;

/**
 * The dot rows of the LCD characters for Lcd2Plugin, read from
 * LCDPlugin's character pixels.
 */
public class Lcd2Font {

	/**
	 * Returns one dot row (0 to 6) of a character: '.' for a lit dot,
	 * ' ' for an unlit one, leftmost dot first.
	 */
	public String getFont(int code, int row) {
		// Same mapping as LCDPlugin's paint; the rest is blank.
		int glyph = 0;
		if (code >= 0x20 && code < 0x80)
			glyph = code - 0x20;
		else if (code >= 0xa0 && code < 0x100)
			glyph = code - 0x40;
		int pixelRow = LCDPlugin.pixelData[glyph*7 + row];
		StringBuffer dots = new StringBuffer();
		// Bit 4 is the leftmost dot.
		for (int x=4; x>=0; x--)
			dots.append((pixelRow & (1 << x)) != 0 ? '.' : ' ');
		return dots.toString();
	}
}
