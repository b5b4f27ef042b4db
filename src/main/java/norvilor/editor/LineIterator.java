/*
 * Index-based line walking; insertLine places a line at the current index, then advances.
 */
package norvilor.editor;

public interface LineIterator {
	public void resetLineIndex();
	public Line getNextLine();
	public int getLineIndex();
	public void insertLine(Line line) throws EditorException;
	public int getType();
}
