package norvilor.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import norvilor.util.FileDetails;

/**
 * A file held as a vector of parsed lines, with a line cursor for iteration and line-level undo.
 */
public class TextFile extends FileDetails implements LineIterator, UndoIF {
	/** Line iterator type determined by using the <code>LineIterator</code> interface to access
	 * the lines of a file.
	 */
	public static final int FILE_ITERATOR = 0;
	/** A vector of lines of text. */
	Vector lines;
	/** Time of last file update. */
	long lastUpdated;
	/** The parser associated with the file. */
	Parser parser;
	/** The factory to use to create new <code>Line</code> objects. */
	LineFactory factory;
	/** Line index used by functions that implement the interface <code>LineIterator</code>. */
	private int lineNumber;
	/** The horizontal pixel width of the longest line in the vector. */
	int maxWidth;
	/** If <code>true</code> the file is assumed to be in DOS format, meaning that lines are
	 * terminated by pairs of characters <code>CR, LF</code>, instead of a single <code>LF</code>.
	 */
	boolean isDos;
	/** Initialise the lines vector. */
	private void init() {
		factory = new BasicLineFactory();
		lines = new Vector();
		maxWidth = 0;
		// Saving writes CR LF until isDos is cleared. Reading never sets it, since readLine strips
		// LF, CR or CR LF alike.
		isDos = true;
	}
	/**
	 * Attach a parser.
	 *
	 * @param parserIF The parser.
	 */
	public void setParser(Parser parserIF) {
		parser = parserIF;
	}
	/**
	 * Get the parser.
	 *
	 * @return The parser, or <code>null</code> if no parser has been attached.
	 */
	public Parser getParser() {
		return parser;
	}
	/**
	 * Attach a line factory.
	 *
	 * @param rlf The line factory.
	 */
	public void setFactory(LineFactory rlf) {
		factory = rlf;
	}
	/**
	 * Get the line factory.
	 *
	 * @return The line factory.
	 */
	public LineFactory getFactory() {
		return factory;
	}
	/**
	 * Read the input stream and parse it into a vector of lines using the parser.  A new file is
	 * not read.
	 *
	 * @return The maximum pixel width of the lines read, or zero for a new file.
	 */
	public int readFile(EditorPrefs prefs) throws IOException {
		if (isNewFile())
			return 0;
		/* Use the basic parser if a parser hasn't been attached. */
		if (this.parser == null)
			this.parser = new BasicParser(prefs);
		// Each line read becomes one parsed Line, replacing the lines held. maxWidth only grows.
		BufferedReader in = new BufferedReader(getInputStream());
		lines.removeAllElements();
		String line = "";
		while ((line = in.readLine()) != null) {
			Token token = new Token(line, prefs);
			Line pline = factory.createLine(parser.parse(token));
			lines.addElement(pline);
			/* Find maximum pixel widths. */
			int posX = pline.getWidth();
			if (posX > maxWidth)
				maxWidth = posX;
		}
		in.close();
		// Recorded after reading so that updatedOnDisk reports later changes to the file.
		lastUpdated = getLastModified();
		/* Return the maximum width so it can be set in the document. */
		return maxWidth;
	}
	/**
	 * Get the horizontal pixel width of the longest line in the vector.
	 *
	 * @return The horizontal pixel width of the longest line in the vector.
	 */
	public int getMaxWidth() {
		return maxWidth;
	}
	/**
	 * Set the horizontal pixel width of the longest line in the vector.
	 */
	public void setMaxWidth(int width) {
		// Only ever raises the width, so shortening a line never reduces it.
		if (width > maxWidth)
			maxWidth = width;
	}
	/**
	 * Has the file, if it exists, been updated since the associated FileEditor buffer was last modified?
	 *
	 * @return <code>true</code> if the file on disk for this buffer has been changed since the last
	 * update.
	 */
	public boolean updatedOnDisk() {
		return lastUpdated < getLastModified();
	}
	/**
	 * Save the lines of the file to the existing file on disk.
	 */
	public void saveFile() throws IOException {
		OutputStreamWriter out = getOutputStream();
		for (int i = 0; i < lines.size(); i++) {
			String line = ((Line) lines.elementAt(i)).getValue();
			out.write(line, 0, line.length());
			// Line endings come from isDos alone, so every line, the last included, ends with CR
			// LF or LF.
			if (isDos)
				/* Terminate with carriage-return. */
				out.write(13);
			/* Terminate with line feed. */
			out.write(10);
		}
		out.close();
	}
	/**
	 * Get the whole text as a string with lines separated by newline characters.
	 *
	 * @return A <CODE>String</CODE> object representing the contents of the text document.
	 */
	public String getText() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.elementAt(i);
			for (int j = 0; j < line.countTokens(); j++)
				buf.append(line.getToken(j).getValue());
			// Always LF here, whatever isDos is, and the last line also gets one.
			buf.append("\n");
		}
		return buf.toString();
	}
	/**
	 * Get the number of lines in the file.
	 *
	 * @return The number of lines in the file.
	 */
	public int lines() {
		return lines.size();
	}
	/**
	 * Reset the line index to zero.
	 */
	public void resetLineIndex() {
		lineNumber = 0;
	}
	/**
	 * Get the next line.
	 *
	 * @return The next line, or <code>null</code> if the end of the file has been reached.
	 */
	public Line getNextLine() {
		if (lineNumber >= lines.size())
			return null;
		return (Line) lines.elementAt(lineNumber++);
	}
	/**
	 * Get the current line index.
	 *
	 * @return The current line index, or zero if the function <code>resetLineIndex()</code> has been
	 * called, but <code>getNextLine()</code> has not.
	 */
	public int getLineIndex() {
		return lineNumber;
	}
	/**
	 * Insert a line at the current line index.
	 *
	 * @param line The line to insert.
	 */
	public void insertLine(Line line) {
		// The index steps past the inserted line, so getNextLine continues with the line that was
		// at this index.
		addLine(lineNumber++, line);
	}
	/**
	 * Return the line iterator type, as determined by the line iterator.
	 *
	 * @return An integer identifying the type of line iterator.
	 */
	public int getType() {
		return FILE_ITERATOR;
	}
	/**
	 * Search for a specified string.
	 *
	 * @param sel The selection to be searched for.
	 * @param dot The starting position at which to search, as well as the point at which the selection
	 * was found.
	 * @param ignoreCase If <code>true</code> ignore case when searching, otherwise search
	 * case-sensitively.
	 * @param forwards If <code>true</code> search forwards, otherwise backwards.
	 * @return The column at which the selection was found, or -1 if there was no match.
	 */
	public int search(String sel, CursorPos dot, boolean ignoreCase, boolean forwards) {
		// A starting row out of range returns -1 and leaves dot unchanged.
		int row = dot.row;
		int col = dot.col;
		if (ignoreCase)
			sel = sel.toLowerCase();
		while (0 <= row && row < lines.size()) {
			Line line = (Line) lines.elementAt(row);
			String text = line.getValue();
			if (ignoreCase)
				text = text.toLowerCase();
			/* Look forwards for first instance. */
			if (forwards) {
				// Forward search starts at dot.col and leaves dot after the match, so repeated
				// calls move on to the next match.
				int i = text.indexOf(sel, col);
				if (i >= 0) {
					/* Return the point at the end of the selection. */
					dot.row = row;
					dot.col = i+sel.length();
					return i;
				}
				row++;
				col = 0;
			} else {
				// Backward search leaves dot at the start of the match and looks before it, so
				// repeated calls move on to the previous match. Earlier rows are searched whole.
				int i = text.lastIndexOf(sel, col - 1);
				if (i >= 0) {
					/* Return the point at the beginning of the selection. */
					dot.row = row;
					dot.col = i;
					return i;
				}
				row--;
				col = Integer.MAX_VALUE;
			}
		}
		return -1;
	}
	/**
	 * Get a line.
	 *
	 * @param i The line number, starting from zero.
	 * @return The corresponding line, or <code>null</code> if beyond the end of file.
	 */
	public Line getLine(int i) {
		// Only the upper bound is checked; a negative index throws from Vector.
		if (i >= lines.size())
			return null;
		return (Line) lines.elementAt(i);
	}
	/**
	 * Delete a line.
	 *
	 * @param i The line number, starting from zero.
	 */
	public void removeLine(int i) {
		if (i >= lines.size())
			return;
		lines.removeElementAt(i);
	}
	/**
	 * Delete all lines.
	 */
	public void removeAllLines() {
		lines.removeAllElements();
	}
	/**
	 * Add a line at a given position, or at the end of the line vector if the position is beyond the
	 * end of file.
	 *
	 * @param i The line number, starting from zero.
	 * @param line The line to add.
	 */
	public void addLine(int i, Line line) {
		// Positions past the end append, and maxWidth is updated as in readFile.
		if (i > lines.size())
			i = lines.size();
		lines.insertElementAt(line, i);
		/* Find maximum pixel width. */
		int posX = line.getWidth();
		if (posX > maxWidth)
			maxWidth = posX;
	}
	/**
	 * Undo an operation in the vector.
	 *
	 * @param undo The encapsulated undo information.
	 * @param dot The cursor position at which <code>undo</code> was performed.
	 */
	public void undo(Undoable undo, CursorPos dot) {
		undo.redoRow = dot.row;
		undo.redoCol = dot.col;
		// For LINE_REMOVED and LINE_DELETED, undo reinserts undo.data at undo.row. For any other
		// type it removes the line at undo.row, keeps it as redo data and moves the cursor to the row
		// above.
		if (undo.type != Undoable.LINE_REMOVED && undo.type != Undoable.LINE_DELETED) {
			undo.redoData = lines.elementAt(undo.row);
			removeLine(undo.row);
			/* Return to previous line. */
			dot.row = undo.row-1;
		} else {
			addLine(undo.row, (Line) undo.data);
			/* Return to the row at which the operation occurred. */
			dot.row = undo.row;
		}
	}
	/**
	 * Redo an operation in the vector.
	 *
	 * @param undo The encapsulated redo information.
	 * @param dot The cursor position at which <code>undo</code> was performed.
	 */
	public void redo(Undoable undo, CursorPos dot) {
		// Mirrors undo: for LINE_REMOVED and LINE_DELETED the line is removed again, for others the
		// line saved by undo is reinserted. The cursor returns to where undo was invoked.
		if (undo.type != Undoable.LINE_REMOVED && undo.type != Undoable.LINE_DELETED)
			addLine(undo.row, (Line) undo.redoData);
		else
			removeLine(undo.row);
		dot.row = undo.redoRow;
		dot.col = undo.redoCol;
	}
	/**
	 * Public constructor.
	 *
	 * @param path The <code>java.io.File</code> pathname.
	 */
	public TextFile(String path, boolean isSelfContained) {
		super(path, isSelfContained);
		init();
	}
	/**
	 * Public constructor.
	 *
	 * @param name The file name, excluding the directory path separators.
	 * @param dir The directory containing the file, possibly <code>null</code>.
	 */
	public TextFile(String name, String dir, boolean isSelfContained) {
		super(name, dir, isSelfContained);
		init();
	}
}
