package norvilor.asm;

import norvilor.editor.EditorPrefs;
import norvilor.editor.Token;

public class TokenListing extends Token {

    public TokenListing(String text, EditorPrefs prefs) {
        // Listing tokens are type 11 and keep their case unchanged.
        init(text, prefs, 11, false);
    }

}
