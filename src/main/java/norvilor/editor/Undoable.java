package norvilor.editor;

/**
 * Class describes one smallest edit to be undoable or redoable.
 */
public class Undoable {

    /**
     * owner must not be null, since undo and redo forward straight to it.
     */
    UndoIF owner;
    int eventId;
    int type;
    int row;
    int col;
    /**
     * The constructor leaves redoRow, redoCol and redoData at 0 and null.
     */
    int redoRow;
    int redoCol;
    Object data;
    Object redoData;

    /**
     * Possible undoable types and descriptions of how to translate data, row
     * and column.
     */
    public static final int NONE = -1;

    public static final int CHAR_ADDED = 1;

    /**
     * Text added at the given col
     */
    public static final int TEXT_ADDED = 2;

    /**
     * Text removed at the given col
     */
    public static final int TEXT_REMOVED = 3;

    /**
     * Text deleted at given col
     */
    public static final int TEXT_DELETED = 4;

    public static final int LINE_ADDED = 5;

    /**
     * Col is index where line was split
     */
    public static final int LINE_SPLIT = 6;

    /**
     * Col is index where line was joined (same line as split then)
     */
    public static final int LINE_REMOVED = 7;

    public static final int LINE_DELETED = 8;

    /**
     * Undo the event by passing the call to the UndoIF owner.
     *
     * @param cur
     */
    public void undo(CursorPos cur) {
        owner.undo(this, cur);
    }

    /**
     * Redo the event by passing the call to the UndoIF owner.
     *
     * @param cur
     */
    public void redo(CursorPos cur) {
        owner.redo(this, cur);
    }

    /**
     * Records the undo side only: owner, event id, type code, data and position.
     */
    public Undoable(UndoIF u, int event, int tp, Object d, int r, int c) {
        owner = u;
        eventId = event;
        type = tp;
        data = d;
        row = r;
        col = c;
    }

}
