package norvilor.asm;

import norvilor.editor.EditorPrefs;
import norvilor.editor.Node;
import norvilor.editor.Token;

public class TokenComma extends Token
{
	private static final String		delimiters = ",";

	public static String getDelimiters() {
		return delimiters;
	}

	public static void addToNode(Node node, EditorPrefs prefs) {
		node.addTarget(delimiters, new TokenComma(delimiters, prefs), true);
	}

	public TokenComma(String text, EditorPrefs prefs) {
		// Expression and parameter parsing test for TYPE_COMMA to recognise this separator.
		init(text, prefs, TYPE_COMMA, false);
	}
}
