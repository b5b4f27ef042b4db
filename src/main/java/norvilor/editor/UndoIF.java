/*
 * Takes the undo and redo requests that Undoable forwards, with the cursor position.
 */
package norvilor.editor;

public interface UndoIF {

    public void undo(Undoable u, CursorPos cur);

    public void redo(Undoable u, CursorPos cur);
}
