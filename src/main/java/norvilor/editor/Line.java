package norvilor.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A line of editor text held as a vector of tokens. It keeps its own error and warning lists and a
 * cursor for stepping through tokens.
 */
public class Line implements UndoIF, TokenIterator {
	/** Vector of tokens in this line. */
	protected Vector tokens;
	/** Zero-based token index used by token iterator functions. */
	protected int tokenIndex;
	/** Vector of error messages. */
	private Vector errorVector;
	/** Vector of warning messages. */
	private Vector warningVector;
	/** Error count. */
	private int errorCount;
	/** Warning count. */
	private int warningCount;
	/**
	 * Get a token at a zero-based position.
	 *
	 * @param index Zero-based index.
	 * @return The token at <code>index</code>.
	 */
	public Token getToken(int index) {
		return (Token) tokens.elementAt(index);
	}
	/**
	 * Count the number of tokens in the line.
	 *
	 * @return The number of tokens in the line.
	 */
	public int countTokens() {
		return tokens.size();
	}
	/**
	 * Get the vector of tokens.
	 *
	 * @return The underlying vector of tokens.  This operation requires the methods of the class
	 * <code>Vector</code>, and should therefore only be used if insufficient functionality is provided
	 * in the class <code>Line</code>.
	 */
	public Vector getTokenVector() {
		return tokens;
	}
	/**
	 * Reset the token index to zero.
	 */
	public void resetTokenIndex() {
		tokenIndex = 0;
	}
	/**
	 * Get the next token.
	 *
	 * @return The next token, or <code>null</code> if the end of the line has been reached.
	 */
	public Token getNextToken() {
		Token token = null;
		do {
			if (tokens.size() <= tokenIndex)
				return null;
			// tokenIndex is left one past the returned token, and whitespace tokens are skipped.
			token = (Token) tokens.elementAt(tokenIndex++);
		} while (token instanceof TokenWhitespace);
		return token;
	}
	/**
	 * Get the token preceding the current token, as determined by the last call to
	 * <code>getNextToken()</code>.
	 *
	 * @return The token preceding the current token, or <code>null</code> if no such token exists.
	 */
	public Token getLastToken() {
		Token token = null;
		int i = tokenIndex;
		do {
			if (i <= 0)
				return null;
			// Scanning starts below tokenIndex, so this is the non-whitespace token last returned
			// by getNextToken. tokenIndex itself is not moved.
			token = (Token) tokens.elementAt(--i);
		} while (token instanceof TokenWhitespace);
		return token;
	}
	/**
	 * Get the token preceding the current token, as determined by the last call to
	 * <code>getNextToken()</code>.  If there is no such token, go to the beginning of the line.
	 */
	public void previousToken() throws EditorException {
		Token token = null;
		do {
			if (tokenIndex <= 0)
				return;
			// tokenIndex is left on that token, so the next getNextToken returns it again.
			token = (Token) tokens.elementAt(--tokenIndex);
		} while (token instanceof TokenWhitespace);
	}
	/**
	 * Get the string value of the line.
	 *
	 * @return A string representation of the character values of the line.
	 */
	public String getValue() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tokens.size(); i++)
			buf.append(((Token) tokens.elementAt(i)).getValue());
		return buf.toString();
	}
	/**
	 * Get the string length of the line.
	 *
	 * @return The string length of the line.
	 */
	public int getLength() {
		int length = 0;
		for (int i = 0; i < tokens.size(); i++)
			length += ((Token) tokens.elementAt(i)).getLength();
		return length;
	}
	/**
	 * Get the pixel width of the entire line.
	 *
	 * @return The horizontal pixel width of the line.
	 */
	public int getWidth() {
		int posX = 0;
		for (int i = 0; i < tokens.size(); i++) {
			Token token = (Token) tokens.elementAt(i);
			// Each token is measured from where the previous one ended, so widths are chained
			// rather than summed.
			posX = token.getPixelPos(token.getLength(), posX);
		}
		return posX;
	}
	/**
	 * Draw the line on a graphics context.
	 *
	 * @param g The graphics context on which to draw.
	 * @param posX The x coordinate of the top left of the line drawing.
	 * @param posY The y coordinate of the top left of the line drawing.
	 * @param height Not used.
	 * @param screenWidth The screen width with respect to the component on which the line is
	 * drawn.
	 * @param xOffset The horizontal pixel offset at which the component on which the line is
	 * drawn is scrolled.
	 * @param indicat If <code>true</code> draw any error or warning indicators that apply to
	 * the line.
	 */
	public void draw(Graphics g, int posX, int posY, int height, int screenWidth, int xOffset,
		boolean indicat) {
		/* Draw any error and warning indicators. */
		if (indicat) {
			if (errorCount >= 1) {
				g.setColor(Color.red);
				g.fillOval(posX-xOffset+4, 4, 6, 6);
			}
			if (warningCount >= 1) {
				g.setColor(Color.orange);
				g.fillOval(posX-xOffset+8, 6, 6, 6);
			}
		}
		int x = 0;
		for (int i = 0; i < tokens.size(); i++) {
			Token token = (Token) tokens.elementAt(i);
			// token.draw returns the x at which the next token starts, relative to posX. The token
			// that crosses the screen edge is still drawn.
			x = token.draw(g, posX, posY, x);
			/* Optimisation:  If the pixel position x passes the screen edge, terminate drawing
			 * immediately.
			 */
			if (x+posX > screenWidth)
				break;
		}
	}
	/**
	 * Get a horizontal pixel position from a string position.
	 *
	 * @param pos A zero-based string position.
	 * @return A zero-based horizontal pixel position from left corresponding to <code>pos</code>,
	 * or the pixel length of the line if this is less than <code>pos</code>.  If <code>pos</code>
	 * is less than zero, always return the end position.
	 */
	public int getPixelPos(int pos) {
		if (pos < 0)
			return getWidth();
		int posX = 0;
		int posChar = 0;
		for (int i = 0; i < tokens.size(); i++) {
			Token token = (Token) tokens.elementAt(i);
			// Only the token containing pos is measured partially; earlier tokens advance both
			// counters in full. With tokens "ab" and "cd" and pos 3, the second token is measured
			// at its offset 1.
			if (posChar + token.getLength() > pos) {
				posX = token.getPixelPos(pos - posChar, posX);
				break;
			}
			posChar += token.getLength();
			posX = token.getPixelPos(token.getLength(), posX);
		}
		// A pos at or beyond the line length leaves posX at the full width.
		return posX;
	}
	/**
	 * Get a column position from a horizontal pixel position.
	 *
	 * @param x The horizontal pixel position from the left of the text.
	 * @return A zero-based column (character) position, given the pixel position <code>x</code>.
	 * The column position is the string position of the character nearest to the pixel position
	 * <code>x</code>.
	 */
	public int getColumn(int x) {
		if (x < 0)
			return 0;
		int posX = 0;
		int posChar = 0;
		for (int i = 0; i < tokens.size(); i++) {
			Token token = (Token) tokens.elementAt(i);
			// A token returns a non-negative column when x falls inside it. Otherwise it returns
			// the negated pixel position where it ends, and that becomes the start of the next
			// token. For example, -42 means the next token starts at pixel 42.
			int column = token.getColumn(x, posX);
			if (column >= 0)
				return column + posChar;
			posChar += token.getLength();
			posX = -column;
		}
		// x lies past the last token, so the column is the line length.
		return posChar;
	}
	/**
	 * Add an error message.
	 *
	 * @param token The token containing the error.
	 * @param col The column position of the error.
	 * @return The added error.
	 */
	public EditorException addError(Token token, int col) {
		// The list is created on first use, and errorCount tracks its size.
		if (errorVector == null)
			errorVector = new Vector();
		EditorException error = new EditorException(token, col);
		errorVector.addElement(error);
		errorCount++;
		return error;
	}
	/**
	 * Add an error message.
	 *
	 * @param error The exception to add.
	 */
	public void addError(EditorException error) {
		if (errorVector == null)
			errorVector = new Vector();
		errorVector.addElement(error);
		errorCount++;
	}
	/**
	 * Remove all errors and warnings.
	 */
	public void clearErrors() {
		// Counts are reset even when no list exists, keeping them equal to the list sizes.
		if (errorVector != null)
			errorVector.removeAllElements();
		errorCount = 0;
		/* Also remove any warnings. */
		if (warningVector != null)
			warningVector.removeAllElements();
		warningCount = 0;
	}
	/**
	 * Get the number of errors on the line.
	 *
	 * @return The number of errors.
	 */
	public int errorCount() {
		return errorCount;
	}
	/**
	 * Get an error message from the vector.
	 *
	 * @param i The zero-based index of the message.
	 * @return The required error, or <code>null</code> if the index is out of range.
	 */
	public EditorException getError(int i) {
		// An index at or beyond errorCount returns null, which also covers a list that was never
		// created.
		if (errorCount <= i)
			return null;
		return (EditorException) errorVector.elementAt(i);
	}
	/**
	 * Add a warning message.
	 *
	 * @param token The token containing the warning.
	 * @param col The column position of the warning.
	 */
	public void addWarning(Token token, int col) {
		if (warningVector == null)
			warningVector = new Vector();
		warningVector.addElement(new EditorException(token, col));
		warningCount++;
	}
	/**
	 * Get the number of warnings on the line.
	 *
	 * @return The number of warnings.
	 */
	public int warningCount() {
		return warningCount;
	}
	/**
	 * Get a warning message from the vector.
	 *
	 * @param i The zero-based index of the message.
	 * @return The required warning, or <code>null</code> if the index is out of range.
	 */
	public EditorException getWarning(int i) {
		if (warningCount <= i)
			return null;
		return (EditorException) warningVector.elementAt(i);
	}
	/**
	 * Undo an operation in the line.
	 *
	 * @param undo The encapsulated undo information.
	 * @param dot The cursor position at which <code>undo</code> was performed.
	 */
	public void undo(Undoable undo, CursorPos dot) {
		// The current token vector and cursor are saved for redo before the stored state is
		// restored. Vectors are swapped by reference.
		undo.redoData = tokens;
		undo.redoRow = dot.row;
		undo.redoCol = dot.col;
		tokens = (Vector) undo.data;
		dot.row = undo.row;
		dot.col = undo.col;
	}
	/**
	 * Redo an operation in the line.
	 *
	 * @param undo The encapsulated redo information.
	 * @param dot The cursor position at which <code>undo</code> was performed.
	 */
	public void redo(Undoable undo, CursorPos dot) {
		// Installs the vector saved by undo and returns the cursor to where undo was invoked.
		tokens = (Vector) undo.redoData;
		dot.row = undo.redoRow;
		dot.col = undo.redoCol;
	}
	/**
	 * Insert some new text at a specified cursor position.
	 *
	 * @param dot The cursor position before the insertion.
	 * @param iText The text to insert.
	 * @param parserIF The parser to use to produce tokens from the text.
	 * @param prefs The editor preferences.
	 * @param rlf The line factory to use to create new <code>Line</code> objects.
	 * @return A vector of new lines that result from inserting a newline character.
	 */
	public Vector insert(CursorPos dot, String iText, Parser parserIF, EditorPrefs prefs, LineFactory rlf) {
		// Text before the first newline, or all of it, is spliced in at the cursor, and each
		// further newline starts a new line. For example, inserting "X\nY" into "abcd" at column 2
		// leaves this line "abX" and returns one new line "Ycd".
		int pos = 0;
		int col = dot.col;
		int j = iText.indexOf("\n");
		if (j < 0)
			j = iText.length();
		/* Parse the string into tokens. */
		Line line = this;
		Vector newLines = null;
		/* Iterate over the original tokens, even after this.tokens is replaced. */
		Vector tokens = this.tokens;
		String value = "";
		boolean flag = false;
		StringBuffer buf = new StringBuffer();
		// The loop runs one step past the last token with an empty value, so an empty line or a
		// cursor at the end still reaches the splice. Text goes in only when col is between zero
		// and the line length. The first token whose length is at least col takes it, so a cursor
		// on a token boundary inserts at the end of the earlier token.
		for (int i = 0; i <= tokens.size(); i++) {
			if (i < tokens.size())
				value = ((Token) tokens.elementAt(i)).getValue();
			else
				value = "";
			// flag marks the splice as done, so later tokens are copied unchanged.
			if (col < 0 || value.length() < col || flag) {
				buf.append(value);
			} else {
				flag = true;
				if (col > 0)
					buf.append(value.substring(0, col));
				if (pos < j)
					buf.append(iText.substring(pos, j));
				// At a newline this line is finished with its prefix and the first segment; buf
				// then collects the text for the last new line.
				if (j < iText.length()) {
					if (buf.length() > 0)
						this.tokens = parserIF.parse(new Token(buf.toString(), prefs));
					else
						this.tokens = new Vector();
					newLines = new Vector();
					pos = j + 1;
					// Every complete segment between two newlines becomes its own line, and an
					// empty segment gives an empty line.
					while (pos < iText.length()) {
						j = iText.indexOf("\n", pos);
						if (j < 0)
							break;
						if (pos < j)
							/* Add a new line. */
							newLines.addElement(rlf.createLine(parserIF.parse(new Token(iText.substring(pos, j), prefs))));
						else
							/* Add an empty line. */
							newLines.addElement(rlf.createLine());
						pos = j + 1;
					}
					// The last new line receives the text after the final newline plus the rest of
					// the original line. With a trailing newline it gets only the rest.
					line = rlf.createLine();
					newLines.addElement(line);
					buf = new StringBuffer();
					if (pos < iText.length())
						buf.append(iText.substring(pos));
				}
				if (col < value.length())
					buf.append(value.substring(col));
			}
			// col becomes relative to the start of the next token.
			col -= value.length();
		}
		// line is this when there was no newline, otherwise the last line created.
		if (buf.length() > 0)
			line.tokens = parserIF.parse(new Token(buf.toString(), prefs));
		else
			line.tokens.removeAllElements();
		// null when iText contains no newline.
		return newLines;
	}
	/**
	 * Insert a character at a specified cursor position.
	 *
	 * @param dot The cursor position before the insertion.
	 * @param ch The character to insert.
	 * @param parserIF The parser to use to produce tokens from the text.
	 * @param prefs The editor preferences.
	 * @param rlf The line factory to use to create new <code>Line</code> objects.
	 * @return A new line if a newline character was specified.
	 */
	public Line insert(CursorPos dot, char ch, Parser parserIF, EditorPrefs prefs, LineFactory rlf) {
		Line line = this;
		int col = dot.col;
		/* Iterate over the original tokens, even after this.tokens is replaced. */
		Vector tokens = this.tokens;
		String value = "";
		boolean flag = false;
		Line newLine = null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i <= tokens.size(); i++) {
			if (i < tokens.size())
				value = ((Token) tokens.elementAt(i)).getValue();
			else
				value = "";
			if (col < 0 || value.length() < col || flag) {
				buf.append(value);
			} else {
				flag = true;
				if (col > 0)
					buf.append(value.substring(0, col));
				/* Append the specified character, unless it is a newline character. */
				if (ch == '\n' || ch == '\r') {
					// A newline or carriage return splits the line: this line keeps the text
					// before the cursor and the returned line gets the rest. For example, '\n' in
					// "abcd" at column 1 leaves "a" and returns "bcd".
					if (buf.length() > 0)
						this.tokens = parserIF.parse(new Token(buf.toString(), prefs));
					else
						this.tokens = new Vector();
					newLine = rlf.createLine();
					line = newLine;
					buf = new StringBuffer();
				} else {
					buf.append(ch);
				}
				if (col < value.length())
					buf.append(value.substring(col));
			}
			col -= value.length();
		}
		if (buf.length() > 0)
			line.tokens = parserIF.parse(new Token(buf.toString(), prefs));
		else
			line.tokens.removeAllElements();
		// null unless the character split the line.
		return newLine;
	}
	/**
	 * Delete characters from the line, and possibly subsequent lines if a newline
	 * character is encountered.
	 *
	 * @param col The zero-based column (character) position at which to start deleting characters.
	 * @param del The number of characters to delete.
	 * @param line The next line if it exists, or <code>null</code>.
	 * @param parserIF The parser to use to produce tokens from the text.
	 * @param prefs The editor preferences, including the tab spacing.
	 * @return If the last parameter is non-null: <code>true</code> if a newline character is deleted, or
	 * <code>false</code> otherwise.
	 */
	public boolean delete(int col, int del, Line line, Parser parserIF, EditorPrefs prefs) {
		String value = "";
		boolean joined = false;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tokens.size(); i++) {
			value = ((Token) tokens.elementAt(i)).getValue();
			// A token is cut only where it overlaps the range col to col+del measured from its own
			// start; other tokens are copied whole.
			if (col < value.length() && col+del > 0) {
				if (col > 0 && value.length() > col)
					buf.append(value.substring(0, col));
				if (col+del > 0 && col+del < value.length())
					buf.append(value.substring(col+del));
			} else {
				buf.append(value);
			}
			col -= value.length();
		}
		/* Now append any deleted newline characters and text from the next line. */
		col--;
		// After the loop col is the start column minus the line length, and one less after the
		// decrement. So this test holds only when the deleted range reaches the newline at the end
		// of this line. Then col+del characters of the next line are skipped. For example,
		// deleting 3 at column 1 of "ab" with next line "xyz" gives "ayz".
		if (line != null && col+del >= 0) {
			col += del;
			for (int i = 0; i < line.countTokens(); i++) {
				value = line.getToken(i).getValue();
				if (col <= 0)
					buf.append(value);
				else if (col < value.length())
					buf.append(value.substring(col));
				col -= value.length();
			}
			// The next line's text is only copied here; that line itself is not removed.
			joined = true;
		}
		/* Now reparse the line. */
		tokens = parserIF.parse(new Token(buf.toString(), prefs));
		return joined;
	}
	/**
	 * Default public constructor.
	 */
	public Line() {
		tokens = new Vector();
		errorCount = 0;
		warningCount = 0;
	}
	/**
	 * Public constructor.
	 *
	 * @param tokens The vector of base class <code>Token</code> objects.
	 */
	public Line(Vector tokens) {
		// The vector is used as given, not copied.
		this.tokens = tokens;
		errorCount = 0;
		warningCount = 0;
	}
}
