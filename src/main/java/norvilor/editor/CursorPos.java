package norvilor.editor;

/**
 * A caret position in a text file.
 */
public class CursorPos {
    /** Line index. */
    public int row;
    /** Character index in the line. */
    public int col;
    /** Pixel x of the caret in the document, kept across up/down moves. */
    public int x;

    public CursorPos(int row, int col, int x) {
	this.row = row;
	this.col = col;
	this.x = x;
    }
}
