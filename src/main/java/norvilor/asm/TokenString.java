/*
 * Reads string literals. consume cuts a double-quoted string, or an angle-bracketed name after
 * INCLUDE, out of a larger token's text. stringValue strips the delimiters and expands backslash
 * escapes.
 */
package norvilor.asm;

import norvilor.editor.EditorException;
import norvilor.editor.EditorPrefs;
import norvilor.editor.Token;
import norvilor.util.Txt;

/**
 * String token: "..." with C-style escapes, or <...> after INCLUDE.
 */
public class TokenString extends Token
{
	private static final String delimiters = "\"";
	private static final String ascii = " !\"#$%&`()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_'abcdefghijklmnopqrstuvwxyz{|}~";

	public static String getDelimiters()
	{
		return delimiters;
	}

	public String stringValue() throws EditorException
	{
		// Text of fewer than two characters throws; "" and <> give the empty string.
		if (text.length() < 2 || (text.charAt(0) == '"' && text.charAt(text.length() - 1) != '"'))
			throw new EditorException(this, Txt.EX_UNTERMINATED);

		// Copies each run of plain text between escapes in one append; start marks the first
		// uncopied character. For "a\nb" it appends a, a newline, then b.
		StringBuffer buf = new StringBuffer();
		int start = 1;
		int i;

		for (i = 1; i < text.length() - 1; i++)
		{
			if (text.charAt(i) == '\\') // escape sequence
			{
				buf.append(text.substring(start, i));
				start = i + 2;

				// A backslash right before the closing delimiter has no character to escape.
				if (i >= text.length() - 2)
					throw new EditorException(this, Txt.EX_UNTERMINATED);

				switch (text.charAt(i + 1))
				{
				case '\\':
					buf.append('\\');
					break;
				case '\'':
					buf.append('\'');
					break;
				case '"':
					buf.append('\"');
					break;
				case '?':
					buf.append('?');
					break;
				case 'a':
					buf.append((char)7);
					break;
				case 'b':
					buf.append('\b');
					break;
				case 'f':
					buf.append('\f');
					break;
				case 'n':
					buf.append('\n');
					break;
				case 'r':
					buf.append('\r');
					break;
				case 't':
					buf.append('\t');
					break;
				case 'v':
					buf.append((char)11);
					break;
				default:
					throw new EditorException(this, Txt.EX_UNEXPECTED_ESC);
				}

				i++;
			}
		}

		// Flushes the run after the last escape, or the whole body when there was none.
		if (start < text.length() - 1)
			buf.append(text.substring(start, i));

		return buf.toString();
	}

	public static Token consume(Token t, int start)
	{
		String data = t.getValue();

		// The <...> form is only the file name of an INCLUDE; elsewhere < is an operator.
		if (data.charAt(start) != '\"' && (data.charAt(start) != '<'
			|| !data.substring(0, start).trim().toUpperCase().endsWith("INCLUDE")))
			return null;

		// In the quoted form, a quote preceded by a backslash does not end the string.
		int end = start + 1;

		if (data.charAt(start) == '<')
		{
			// An include name without a closing > is not taken as a string at all.
			while (end < data.length() && data.charAt(end) != '>')
				end++;

			if (end >= data.length())
				return null;
		}
		else while (end < data.length() && (data.charAt(end) != '\"' || data.charAt(end - 1) == '\\'))
			end++;

		// A quoted string with no closing quote runs to the end of the text and is still returned;
		// stringValue rejects it later.
		if (end < data.length())
			end++;

		return new TokenString(data.substring(start, end), t.getPrefs());
	}

	public TokenString(String value, EditorPrefs prefs)
	{
		init(value, prefs, TYPE_STRING, false);
	}
}
