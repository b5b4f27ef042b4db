/*
 * Whitespace token for runs of spaces and tabs. consume returns the run that starts at skip as a
 * new TYPE_WHITESPACE token, or null when there is none.
 */
package norvilor.editor;

import java.awt.Graphics;

public class TokenWhitespace extends Token {

    private static final String delimiters = " \t";

    public static String getDelimiters() {
        return delimiters;
    }

    public TokenWhitespace(String tokenName, EditorPrefs prefs) {
        init(tokenName, prefs, Token.TYPE_WHITESPACE, false);
    }

    public static Token consume(Token token, int skip) {
        String name = token.getValue();
        int pos = skip;
        // For "  \tx" with skip 0 the scan stops at 3, giving a three-character token.
        while ((pos < name.length()) && (getDelimiters().indexOf(name.charAt(pos)) >= 0)) {
            pos++;
        }
        if (skip == pos) {
            return null;
        }
        Token newtoken = new TokenWhitespace(name.substring(skip, pos), token.getPrefs());
        return newtoken;
    }

    public void draw(Graphics g, int x, int y) {
    }
}
