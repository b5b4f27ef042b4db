/*
 * Holds one piece of an editor line's text with its type, colour and display characters, and
 * paints and measures it in pixels. init records the type, looks up the colour in the shared
 * EditorPrefs and builds the display array, upper-cased on request. The drawing and measuring
 * methods then use the prefs' per-character widths and tab width, so prefs must be set first. draw
 * and getPixelPos advance and return a running pixel position, while getColumn maps a pixel back
 * to an index by walking text rather than display.
 */
package norvilor.editor;

import java.awt.Color;
import java.awt.Graphics;

public class Token implements Cloneable {

    /**
     * Type codes passed to init; init uses the code as the key for the colour lookup in
     * EditorPrefs.
     */
    public static final int TYPE_TOKEN = 1;
    public static final int TYPE_WHITESPACE = 2;
    public static final int TYPE_COMMA = 3;
    public static final int TYPE_COMMENT = 4;
    public static final int TYPE_COMMAND = 5;
    public static final int TYPE_INSTRUCTION = 6;
    public static final int TYPE_ALIAS = 7;
    public static final int TYPE_NUMBER = 8;
    public static final int TYPE_OPERATOR = 9;
    public static final int TYPE_STRING = 10;
    public static final int TYPE_LISTING = 11;
    public static final int TYPE_COLON = 12;

    /**
     * Text as given, read by getValue, getLength, getColumn and consume.
     */
    protected String text;

    /**
     * Characters painted by draw and measured by getPixelPos; an upper-cased copy of text when
     * init was asked for one.
     */
    protected char[] display;

    boolean uppercase;

    int width;

    Color tokenColour;

    EditorPrefs prefs;

    int tokenType;

    /**
     * Constructor
     */
    public Token() {
    }

    /**
     * Constructor.
     *
     * @param tokenName
     * @param prefs
     */
    public Token(String tokenName, EditorPrefs prefs) {
        init(tokenName, prefs, Token.TYPE_TOKEN, false);
    }

    public void init(String tokenName, EditorPrefs prefs, int type, boolean upperCase) {
        // tokenType is set first because the colour lookup on the next line is keyed by it; prefs
        // must not be null.
        tokenType = type;
        tokenColour = prefs.getColour(tokenType);
        text = tokenName;
        if (upperCase) {
            display = tokenName.toUpperCase().toCharArray();
        } else {
            display = tokenName.toCharArray();
        }
        this.prefs = prefs;
    }

    /**
     * Consume this token by removing a specified number of characters from the
     * start.
     *
     * @param token
     * @param skip
     * @return
     */
    public static Token consume(Token token, int skip) {
        String name = token.getValue();
        // Drops the first skip characters and always yields a plain TYPE_TOKEN token with the same
        // prefs: consuming 2 from "abcd" gives "cd". A skip past the length makes substring throw.
        Token newtoken = new Token(name.substring(skip, name.length()), token.getPrefs());
        return newtoken;
    }

    public EditorPrefs getPrefs() {
        return prefs;
    }

    public String getValue() {
        return text;
    }

    public Color getColour() {
        return tokenColour;
    }

    public int getLength() {
        return text.length();
    }

    public int getType() {
        return tokenType;
    }

    /**
     * Draw the token on the graphics context and return the new x position.
     *
     * @param g
     * @param x
     * @param y
     * @param scrollPixelX
     * @return
     */
    public int draw(Graphics g, int x, int y, int scrollPixelX) {
        return drawChars(g, display, x, y, scrollPixelX);

    }

    /**
     * Paints each run of non-tab characters with one call, summing its widths in pixelLen, and
     * adds pixelLen to the position only when the run is flushed at a tab or at the end. The
     * returned position leaves out x.
     */
    public int drawChars(Graphics g, char[] text, int x, int y, int scrollPixelX) {
        g.setColor(tokenColour);
        int pixelLen = 0;
        int textPtr = 0;
        for (int idx = 0; idx < text.length; idx++) {
            if (text[idx] == '\t') {
                if (textPtr < idx) {
                    // Flush the pending run at its start position before the tab moves the
                    // position on.
                    g.drawChars(text, textPtr, idx - textPtr, x + scrollPixelX, y);
                    scrollPixelX += pixelLen;
                    pixelLen = 0;
                }
                // Snaps to the next tab stop: with tabPixelWidth 32, position 40 becomes 40 + (32
                // - 8) = 64, and 64 becomes 96, so a tab always moves at least one pixel.
                scrollPixelX = scrollPixelX + (prefs.tabPixelWidth - scrollPixelX % prefs.tabPixelWidth);
                textPtr = idx + 1;
            } else if (text[idx] >= prefs.charWidthArray.length) {
                pixelLen += prefs.charWidth;
            } else {
                pixelLen += prefs.charWidthArray[text[idx]];
            }
        }
        // Draws the run left after the last tab, if any.
        if (textPtr < text.length) {
            int chars = text.length - textPtr;
            g.drawChars(text, textPtr, chars, x + scrollPixelX, y);
            scrollPixelX += pixelLen;
        }
        return scrollPixelX;
    }

    // These two methods are inverse of one another but take different parameterisation!
    public int getPixelPos(int cx, int scrollPixelX) {
        // Column 0, or a token without prefs, leaves the start position unchanged.
        if ((cx == 0) || (prefs == null)) {
            return scrollPixelX;
        }
        // Columns past the end are clamped, so the result is then the token's right edge.
        if (cx > display.length) {
            cx = display.length;
        }
        // Same width rules as drawChars: two characters of width 7 starting at 10 give 24.
        for (int idx = 0; idx < cx; idx++) {
            if (display[idx] == '\t') {
                scrollPixelX = scrollPixelX + (prefs.tabPixelWidth - scrollPixelX % prefs.tabPixelWidth);
            } else {
                if (display[idx] >= prefs.charWidthArray.length) {
                    scrollPixelX += prefs.charWidth;
                } else {
                    scrollPixelX += prefs.charWidthArray[display[idx]];
                }
            }
        }
        return scrollPixelX;
    }

    /**
     * @param pixelx
     * @param scrollPixelX
     *
     * @return index or -scrollPixelX if the pixelx is beyond end of control
     */
    public int getColumn(int pixelx, int scrollPixelX) {
        // Pixels at or left of zero map to column 0.
        if (pixelx <= 0) {
            return 0;
        }
        if (prefs == null) {
            return 0;
        }

        // Returns the first index whose right edge passes pixelx: with widths of 7 from 0, pixelx
        // 10 gives 7 then 14, so index 1.
        for (int idx = 0; idx < text.length(); idx++) {
            if (text.charAt(idx) == '\t') {
                scrollPixelX = scrollPixelX + (prefs.tabPixelWidth - scrollPixelX % prefs.tabPixelWidth);
            } else {
                if (text.charAt(idx) >= prefs.charWidthArray.length) {
                    scrollPixelX += prefs.charWidth;
                } else {
                    scrollPixelX += prefs.charWidthArray[text.charAt(idx)];
                }
            }
            if (scrollPixelX > pixelx) {
                return idx;
            }
        }
        // Past the end the negated end position comes back, so ending at 14 gives -14.
        return -scrollPixelX;
    }

    /**
     * super.clone is shallow, so type, colour, prefs and the display array are shared with this
     * token; only text is re-read from line at index for the same length.
     */
    public Token clone(String line, int index) throws CloneNotSupportedException {
        Token newToken = (Token) super.clone();
        newToken.text = line.substring(index, index + text.length());
        return newToken;
    }

}
