/*
 * Token for the ':' character, whose text serves both as a parser delimiter and as a keyword-tree
 * target registered by addToNode.
 */
package norvilor.asm;

import norvilor.editor.EditorPrefs;
import norvilor.editor.Node;
import norvilor.editor.Token;

public class TokenColon extends Token
{
	private static final String		delimiters = ":";

	public static String getDelimiters() {
		return delimiters;
	}

	public static void addToNode(Node node, EditorPrefs prefs) {
		node.addTarget(delimiters, new TokenColon(delimiters, prefs), true);
	}

	public TokenColon(String text, EditorPrefs prefs) {
		init(text, prefs, TYPE_COLON, false);
	}
}
