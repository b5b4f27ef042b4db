/*
 * Turns number literals into tokens and then into int values. consume cuts a literal out of a
 * larger token's text, and the constructor wraps it. intValue later reads it against a Context,
 * which supplies the program counter for $ and the radix for plain digits. The other accepted
 * forms are 0x hex, a quoted single character, and a letter H, D, O, B or A followed by a quote.
 */
package norvilor.asm;

import norvilor.editor.EditorException;
import norvilor.editor.EditorPrefs;
import norvilor.editor.Token;
import norvilor.util.Txt;

public class TokenNumber extends Token
{
	private static final String delimiters = ";";
	/**
	 * Printable characters in code order from 32, so each character's index plus 32 is its code.
	 */
	private static final String ascii = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

	public static String getDelimiters()
	{
		return delimiters;
	}

	/**
	 * Picks a radix and a start offset from the prefix, then either reads one character code
	 * (radix -1) or parses the rest with Integer.parseInt. A parse failure becomes an
	 * EditorException carrying the text.
	 */
	public int intValue(Context c) throws EditorException
	{
		if (text.equals("$")) // instruction address
			return c.getProgramCounter();

		int start = 0;
		int radix = c.defaultRadix();
		int end = text.length();

		if (text.regionMatches(true, 0, "0x", 0, 2)) // hex prefix
		{
			radix = 16;
			start = 2;
		}
		else if (text.startsWith("'")) // ASCII prefix
		{
			radix = -1;
			start = 1;
		}
		else if ("HDOBAhdoba".indexOf(text.charAt(0)) >= 0 && text.charAt(1) == '\'')
		{
			// A closing quote, where there is one, is left out. For example, h'1F' and h'1F both
			// give start 2 and substring "1F" in radix 16, which is 31.
			if (text.endsWith("'"))
				end = text.length() - 1;

			switch (Character.toUpperCase(text.charAt(0)))
			{
			case 'H':
				radix = 16;
				break;
			case 'D':
				radix = 10;
				break;
			case 'O':
				radix = 8;
				break;
			case 'B':
				radix = 2;
				break;
			case 'A':
				radix = -1;
				break;
			}

			start = 2;
		}

		if (start >= text.length()) // empty string
			throw new EditorException(this, Txt.EX_INVALID_NUMBER, text);

		if (radix < 0) // return ASCII code
		{
			if (text.charAt(start) == '\\') // escape sequence
			{
				if (text.length() <= start + 1)
					throw new EditorException(this, Txt.EX_INVALID_NUMBER, text);

				switch (text.charAt(start + 1))
				{
				case 'a':
					return 7;
				case 'b':
					return 8;
				case 'f':
					return 12;
				case 'n':
					return 10;
				case 'r':
					return 13;
				case 't':
					return 9;
				case 'v':
					return 11;
				case '\\':
				case '\'':
				case '"':
				case '?':
					return text.charAt(start + 1);
				}

				throw new EditorException(this, Txt.EX_INVALID_ESCAPE, text);
			}

			if (ascii.indexOf(text.charAt(start)) < 0)
				throw new EditorException(this, Txt.EX_UNKNOWN_CHAR, text);

			// Only the first character after the quote is read; for 'A the index 33 gives 65.
			return ascii.indexOf(text.charAt(start)) + 32; // table starts at code 32
		}

		try
		{
			return Integer.parseInt(text.substring(start, end), radix);
		}
		catch (NumberFormatException e)
		{
			throw new EditorException(this, Txt.EX_INVALID_NUMBER, text);
		}
	}

	public static Token consume(Token t, int start)
	{
		// Scanning runs on an upper-cased copy so h'1F and 0x1f match like H'1F and 0X1F, while
		// each returned token is cut from the original value with its own case.
		String data = t.getValue().toUpperCase();
		int end = start + 1;

		if ("DHOBA0123456789'$".indexOf(data.charAt(start)) < 0)
			return null; // starts with invalid character

		if (data.charAt(start) == '$') // reference to instruction address
			return new TokenNumber("$", t.getPrefs());

		if (Character.isDigit(data.charAt(start))) // dec/hex/oct/bin
		{
			if (data.regionMatches(start, "0X", 0, 2)) // skip the X of 0x
				end++;

			// Hex digits are taken even without 0x, so 12AB stays one token and its radix is
			// settled only in intValue.
			while (end < data.length() && "0123456789ABCDEF".indexOf(data.charAt(end)) >= 0)
				end++;

			return new TokenNumber(t.getValue().substring(start, end), t.getPrefs());
		}

		if (data.charAt(start) == '\'') // single char like 'a'
		{
			while (end < data.length() && data.charAt(end) != '\'')
				end++;

			if (end < data.length() && data.charAt(end) == '\'')
				end++;

			return new TokenNumber(t.getValue().substring(start, end), t.getPrefs());
		}

		// d,h,o,b,a prefixed number like d'25 or h'19 or b'100101

		if (end >= data.length() || data.charAt(end) != '\'')
			return null;

		// Starts past the quote after the letter and stops at the closing quote, which the next
		// step includes when present; h'1F' at start s gives end s+5.
		for (++end; end < data.length() && data.charAt(end) != '\''; end++)
			;

		if (end < data.length() && data.charAt(end) == '\'')
			end++;

		return new TokenNumber(t.getValue().substring(start, end), t.getPrefs());
	}

	public TokenNumber(String value, EditorPrefs prefs)
	{
		init(value, prefs, TYPE_NUMBER, false);
	}
}
