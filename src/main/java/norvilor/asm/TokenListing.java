package norvilor.asm;

import norvilor.editor.EditorPrefs;
import norvilor.editor.Token;

public class TokenListing extends Token {

    public TokenListing(String text, EditorPrefs prefs) {
        // Listing tokens keep their case unchanged.
        init(text, prefs, TYPE_LISTING, false);
    }

}
