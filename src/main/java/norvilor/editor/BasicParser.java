package norvilor.editor;

import java.util.Vector;

/**
 * A default parser.
 * Splits a line into whitespace and text tokens.
 * The line content remains unchanged.
 */
public class BasicParser extends Parser {
	/**
	 * The preferences for this parser.
	 */
	private EditorPrefs prefs;

	/**
	 * Valid delimiters for tokens.
	 */
	private String delimiters;

	/**
	 * Parse this token and return a vector containing all tokens
	 * on the line it is on.
	 *
	 * @param token a token containing a line of text
	 * @return vector containing all tokens in this line
	 */
	public Vector parse(Token token) {
		// i marks the start of the next token; i2 scans forward to the end of a text run.
		int i = 0,
			i2;
		Token newToken;
		Vector tokens = new Vector();
		String value = token.getValue();

		while (i < value.length())
		{
			// Whitespace
			if ((newToken = TokenWhitespace.consume(token, i)) != null)
			{
				tokens.addElement(newToken);
				i += newToken.getLength();
				continue;
			}
			else
			{
				// A text token runs up to, but not including, the first delimiter character.
				for (i2 = i; i2 < value.length(); i2++)
					// It's a delimiter char
					if (delimiters.indexOf(value.charAt(i2)) >= 0)
					{
						// Delimiter is a tab
						if (value.charAt(i2) == '\t')
						{
						}

						break;
					}

				// Anything else is text
				tokens.addElement(new Token(value.substring(i, i2), prefs));
				// Resume at the delimiter so the next pass offers it to TokenWhitespace.
				i = i2;
			}
		}

		return tokens;
	}

	/**
	 * Create a parser.
	 *
	 * @param prefs the editor preferences
	 */
	public BasicParser(EditorPrefs prefs) {
		this.prefs = prefs;
		// Taken from TokenWhitespace so text runs stop where whitespace tokens may begin.
		delimiters = TokenWhitespace.getDelimiters();
	}
}
