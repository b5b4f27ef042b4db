/*
 * Recognises assembler comments: consume takes a token's text from a ';' at curOffset to its end
 * and returns it as a TYPE_COMMENT token, or returns null when that character is not ';'.
 */
package norvilor.asm;

import norvilor.editor.EditorPrefs;
import norvilor.editor.Token;

public class TokenComment extends Token {

    private final static String delimiters = ";";

    public static String getDelimiters() {
        return delimiters;
    }

    public static Token consume(Token token, int curOffset) {
        String newText, text = token.getValue();
        if (text.charAt(curOffset)!=';')
            return null;
        newText = text.substring(curOffset, text.length());
        return new TokenComment(newText, token.getPrefs());
    }

    public TokenComment(String comment, EditorPrefs prefs) {
        init(comment, prefs, TYPE_COMMENT, false);
    }

}
