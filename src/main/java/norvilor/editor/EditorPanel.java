package norvilor.editor;

import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Vector;

import norvilor.util.LogListener;
import norvilor.util.SimpleDialog;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * A panel for text editing.
 * Text editing features such as drag selection, cursor keys,
 * home/end etc. are implemented in the base class (TextPanel).
 * This class (EditorPanel) extends the base class with more
 * advanced functions like undo and redo, search, and cut/paste.
 *
 * @see TextPanel
 */
public class EditorPanel extends TextPanel {

	/**
	 * If text has been edited or not.
	 */
	private boolean edited = false;

	/**
	 * A stack of undoable events.
	 */
	private Vector undoEvents = new Vector();

	/**
	 * A stack of undone events pushed by undo operations.
	 */
	private Vector redoEvents = new Vector();

	/**
	 * The current event id.
	 */
	private int eventId = 0;

	/**
	 * The position where the next insert operation will take place.
	 * Is used to determine if we can continue typing or start a new undo event.
	 */
	private CursorPos nextInsert;

	/**
	 * The position where the last deletion occured. Used to determine if
	 * we should continue deleting or start a new delete event.
	 */
	private CursorPos lastDelete;

	/**
	 * Current search text.
	 */
	private String searchText = null;

	/**
	 * Checks if the text has been edited or not.
	 *
	 * @return <code>true</code> if text has been edited, <code>false</code> otherwise
	 */
	public boolean hasChanged() {
		return edited;
	}

	/**
	 * Reset the edited flag.
	 */
	public void resetChanged() {
		edited = false;
	}

	/**
	 * This prompts the user for a line number.
	 */
	public void promptGotoLine() {
		SimpleDialog dialog = new SimpleDialog(new Frame(), TxtBaseClass.get(Txt.EDIT_GOTO), SimpleDialog.USER_INPUT);
		Point location;

		location = getLocationOnScreen();
		// The dialog opens 200 pixels right of and 100 pixels below the panel's screen origin.
		location.translate(200, 100);
		dialog.setLocation(location);

		if (!dialog.showDialog())
			return;

		// Non-numeric input is only reported through logging; gotoLine is never reached, so the
		// cursor stays put.
		try
		{
			gotoLine(Integer.parseInt(dialog.getResult()) - 1, true);
			requestFocus();
		}
		catch (NumberFormatException e)
		{
			logging.report(TxtBaseClass.get(Txt.ERR_INVALID_NUMBER, dialog.getResult()));
		}
	}

	/**
	 * This prompts the user for a search string, and searches for that string.
	 * The search text is saved and can be searched for again.
	 */
	public void promptSearch(boolean searchAgain) {
		SimpleDialog dialog;
		Point location;

		// Searching again skips the dialog and reuses the saved searchText; with none saved,
		// nothing happens.
		if (!searchAgain)
		{
			dialog = new SimpleDialog(new Frame(), TxtBaseClass.get(Txt.EDIT_SEARCH), SimpleDialog.USER_INPUT);

			location = getLocationOnScreen();
			location.translate(200, 100);
			dialog.setLocation(location);

			if (searchText != null)
				dialog.setText(searchText);

			if (!dialog.showDialog())
				return;

			searchText = dialog.getResult();
		}

		if (searchText == null)
			return;

		// Hide cursor
		drawCursor(false);

		// Case-insensitive only when the text has no uppercase letters: "loop" also finds "LOOP",
		// while "Loop" must match exactly.
		boolean caseInsensitive = searchText.toLowerCase().equals(searchText);

		// Search
		int col = file.search(searchText, cursor, caseInsensitive, true);

		// If found..
		if (col >= 0)
		{
			// ..highlight with selection...
			selectStartRow = cursor.row;
			// The match is selected on cursor.row, starting at col and spanning the search text's
			// length.
			selectEndRow = cursor.row;
			selectStartCol = col;
			selectEndCol = col + searchText.length();

			checkBoundaries(cursor);
			updateScrollbars();
			redrawText(canvas.getGraphics());
		}
		else
		{
			logging.report(TxtBaseClass.get(Txt.EDIT_NOTFOUND, searchText));
		}
	}

	/**
	 * Checks if we can search again for the previous search string.
	 *
	 * @return <code>true</code> if we can search again, <code>false</code> otherwise
	 */
	public boolean canSearchAgain() {
		return (searchText != null);
	}

	/**
	 * Copy and cut selection.
	 */
	public void cutSelection() {
		copySelection();

		// A selectEndRow of -1 means no selection; copySelection runs either way.
		if (selectEndRow >= 0)
		{
			removeSelection(cursor);
			selectEndRow = -1;

			updateScrollbars();
			redrawText(canvas.getGraphics());
		}
	}

	/**
	 * Pastes the system clipboard.
	 */
	public void pasteClipboard() {
		// Delete selection
		if (selectEndRow >= 0)
		{
			removeSelection(cursor);
			selectEndRow = -1;
		}

		// Access clipboard and make sure there is a string flavour...
		Clipboard clipboard = getToolkit().getSystemClipboard();
		Transferable clipData = clipboard.getContents(this);
		if ((clipData != null) && (clipData.isDataFlavorSupported(DataFlavor.stringFlavor)))
		{
			// ...and there is actually a string there
			try
			{
				String string = (String)clipData.getTransferData(DataFlavor.stringFlavor);
				if (string != null)
				{
					Line line, newLine;
					Vector newLines;

					// Mark edited
					edited = true;
					redoEvents.removeAllElements();

					// This event is undoable
					line = file.getLine(cursor.row);
					// Recorded before line.insert with a fresh eventId; every extra line below
					// shares that id, so one undo reverts the whole paste.
					undoEvents.addElement(new Undoable(line, ++eventId, Undoable.TEXT_ADDED, line.tokens, cursor.row, cursor.col));

					// Returns the extra lines if the text contains line feeds
					newLines = line.insert(cursor, string, parser, prefs, factory);
					file.setMaxWidth(line.getWidth());

					if (newLines != null)
					{
						for (int i = 0; i < newLines.size(); i++)
						{
							newLine = (Line) (newLines.elementAt(i));

							// Each extra line goes directly below the previous one.
							cursor.row++;
							undoEvents.addElement(new Undoable(file, eventId, Undoable.LINE_ADDED, newLine.tokens, cursor.row, 0));
							file.addLine(cursor.row, newLine);
						}

						// The column is the length of text after the last line feed, e.g. "ab\ncd"
						// gives 5 - 2 - 1 = 2.
						cursor.col = string.length() - string.lastIndexOf('\n') - 1;
					}
					else
					{
						// Single-line paste: the cursor moves past the pasted text on the same
						// line.
						cursor.col += string.length();
					}

					cursor.x = file.getLine(cursor.row).getPixelPos(cursor.col);
				}
			}
			catch (IOException e)
			{}
			catch (UnsupportedFlavorException e)
			{}
		}

		updateScrollbars();
		redrawText(canvas.getGraphics());
	}

	/**
	 * Checks if we can paste from the current system clipboard.
	 *
	 * @return <code>true</code> if we can paste, <code>false</code> otherwise
	 */
	public boolean canPaste() {
		Clipboard clipboard;
		Transferable clipData;

		// Access clipboard and make sure there is a string flavour...
		clipboard = getToolkit().getSystemClipboard();
		clipData = clipboard.getContents(this);
		if ((clipData == null) || (!clipData.isDataFlavorSupported(DataFlavor.stringFlavor)))
			return false;

		// ...and there is actually a string there
		try
		{
			String string = (String)clipData.getTransferData(DataFlavor.stringFlavor);
			if (string != null)
				return true;
		}
		catch (IOException e)
		{}
		catch (UnsupportedFlavorException e)
		{}

		return false;
	}

	/**
	 * Checks if we can undo.
	 *
	 * @return <code>true</code> if we can undo, <code>false</code> otherwise
	 */
	public boolean canUndo() {
		// At least two undoable actions in the event stack
		if (undoEvents.size() > 1)
			return true;
		else
			return false;
	}

	/**
	 * Performs undo, restoring the last line or lines on the
	 * undo stack.
	 */
	public void doUndo() {
		// The bottom entry is the constructor's sentinel and is never undone, so undo needs at
		// least two entries.
		int workEventId;
		Undoable undoable;

		// At least two undoable actions in the event stack
		if (undoEvents.size() <= 1)
			return;

		// Restore and undo all undoables with same id
		for (undoable = (Undoable)undoEvents.lastElement(), workEventId = undoable.eventId;
			undoable.eventId == workEventId;
			undoable = (Undoable)undoEvents.lastElement()
			)
		{
			// Entries sharing an eventId form one user step and are undone newest first; the
			// sentinel's differing id ends the loop before the stack empties.
			undoable.undo(cursor);
			// Pushed in undo order, so redo pops them back in their original order.
			redoEvents.addElement(undoable);
			undoEvents.removeElementAt(undoEvents.size() - 1);
		}

		checkBoundaries(cursor);
		updateScrollbars();
		redrawText(canvas.getGraphics());

		// We retored the original file.
		if (undoEvents.size() == 1)
			edited = false;
	}

	/**
	 * Checks if we can redo.
	 *
	 * @return <code>true</code> if we can redo, <code>false</code> otherwise
	 */
	public boolean canRedo() {
		// At least one redoable action in the event stack
		if (redoEvents.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Redoes the last action in the redo stack.
	 */
	public void doRedo() {
		int workEventId;
		Undoable redoable;

		// At least one redoable action in the event stack
		if (redoEvents.size() <= 0)
			return;

		// Restore and undo all redoables with same id
		for (redoable = (Undoable)redoEvents.lastElement(), workEventId = redoable.eventId;
			redoable.eventId == workEventId;
			redoable = (Undoable)redoEvents.lastElement()
			)
		{
			redoable.redo(cursor);
			undoEvents.addElement(redoable);
			redoEvents.removeElementAt(redoEvents.size() - 1);

			// The redo stack has no sentinel, so the loop must stop itself once it is empty.
			if (redoEvents.size() == 0)
				break;
		}

		checkBoundaries(cursor);
		updateScrollbars();
		redrawText(canvas.getGraphics());

		// Any redo counts as an edit, even one that returns to the saved text.
		edited = true;
	}

	/**
	 * Process a key.
	 * Keys that affect the edit panel are processed here.
	 *
	 * @see TextPanel#processKey
	 */
	protected boolean processKey(int keyCode, KeyEvent e, CursorPos cursor, boolean selection) {
		boolean redraw = false;
		Undoable undoable;
		Line line, nextLine;

		redraw = super.processKey(keyCode, e, cursor, selection);
		// Read after super.processKey but before this key's edits, to decide whether a delete
		// continues the previous undo step.
		undoable = (Undoable)undoEvents.lastElement();

		switch (keyCode)
		{
			case KeyEvent.VK_BACK_SPACE:
				if (selectEndRow >= 0)
				{
					removeSelection(cursor);
					redraw = true;
				}

				// Delete chars before cursor
				else if (cursor.col > 0)
				{
					// A delete at the spot the previous one left, following a TEXT_DELETED or
					// LINE_DELETED entry, extends that undo step instead of starting a new one.
					line = file.getLine(cursor.row);
					edited = true;
					redoEvents.removeAllElements();

					// This event is undoable, but we create a new undo event
					// if this is not a continued delete operation
					if ((lastDelete.row != cursor.row) || (lastDelete.col != cursor.col) ||
						((undoable.type != Undoable.TEXT_DELETED) && (undoable.type != Undoable.LINE_DELETED)))
					{
						undoEvents.addElement(new Undoable(line, ++eventId, Undoable.TEXT_DELETED, line.tokens, cursor.row, cursor.col));
					}

					line.delete(cursor.col - 1, 1, null, parser, prefs);

					cursor.col--;
					cursor.x = file.getLine(cursor.row).getPixelPos(cursor.col);

					drawLine(cursor.row, canvas.getGraphics());
				}
				else if (cursor.row > 0)
				{
					edited = true;
					redoEvents.removeAllElements();
					// Backspace at column 0 joins this row onto the previous one; the cursor moves
					// to that row's former end.
					cursor.row--;

					line = file.getLine(cursor.row);
					nextLine = file.getLine(cursor.row + 1);
					cursor.col = line.getLength();

					// This event (delete line) is undoable, but we create a new undo event
					// if this is not a continued delete operation
					if ((lastDelete.row != cursor.row) || (lastDelete.col != cursor.col) ||
						((undoable.type != Undoable.TEXT_DELETED) && (undoable.type != Undoable.LINE_DELETED))
						)
						undoEvents.addElement(new Undoable(line, ++eventId, Undoable.TEXT_DELETED, line.tokens, cursor.row, cursor.col));

					line.delete(cursor.col, 1, nextLine, parser, prefs);

					// The LINE_DELETED entry keeps nextLine so undo can restore it after removeLine; it
					// shares the step's eventId.
					undoEvents.addElement(new Undoable(file, eventId, Undoable.LINE_DELETED, nextLine, cursor.row + 1, cursor.col));
					file.removeLine(cursor.row + 1);

					cursor.x = line.getPixelPos(cursor.col);
					file.setMaxWidth(line.getWidth());
					redraw = true;
				}

				// Remembered so the next delete at this spot continues the same undo step.
				lastDelete.col = cursor.col;
				lastDelete.row = cursor.row;
				break;

			case KeyEvent.VK_DELETE:
				if (selectEndRow >= 0)
				{
					removeSelection(cursor);
					redraw = true;
				}
				else
				{
					line = file.getLine(cursor.row);
					nextLine = file.getLine(cursor.row + 1);
					edited = true;
					redoEvents.removeAllElements();

					// This event is undoable, but we create a new undo event
					// if this is not a continued delete operation
					if ((lastDelete.row != cursor.row) || (lastDelete.col != cursor.col) ||
						((undoable.type != Undoable.TEXT_DELETED) && (undoable.type != Undoable.LINE_DELETED))
						)
						undoEvents.addElement(new Undoable(line, ++eventId, Undoable.TEXT_DELETED, line.tokens, cursor.row, cursor.col));

					// If we removed the line
					if (line.delete(cursor.col, 1, nextLine, parser, prefs))
					{
						// A separate undo entry for the joined line
						undoEvents.addElement(new Undoable(file, eventId, Undoable.LINE_DELETED, nextLine, cursor.row + 1, cursor.col));
						// The following line is removed only when delete reports that it consumed
						// the line end.
						file.removeLine(cursor.row + 1);

						file.setMaxWidth(line.getWidth());
						redraw = true;
					}
					else
					{
						drawLine(cursor.row, canvas.getGraphics());
					}
				}

				lastDelete.col = cursor.col;
				lastDelete.row = cursor.row;
				break;
		}

		return redraw;
	}

	/**
	 * Insert the key typed at the current position.
	 * Called for all characters generated when a key is pressed.
	 * If the character is a line feed or carriage return, a new line is added.
	 *
	 * @param e the key boardevent causing this event
	 */
	public void keyTyped(KeyEvent e) {
		Line line;
		Line newLine = null;
		char keyChar;
		Undoable undoable;

		// Control combinations go to processControlKey and backspace to processKey, so neither
		// inserts text here.
		keyChar = e.getKeyChar();

		// Ignore control key combinations
		if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
			return;

		// Backspace and Delete are handled in processKey, and Escape inserts nothing
		if (keyChar == 0x0008 || keyChar == 0x007f || keyChar == 0x001b)
			return;

		edited = true;
		redoEvents.removeAllElements();

		if (selectEndRow >= 0)
			removeSelection(cursor);

		line = file.getLine(cursor.row);
		undoable = (Undoable)undoEvents.lastElement();

		// This event is undoable, but we create a new undo event
		// if this is not a continued insert operation
		if ((nextInsert.row != cursor.row) || (nextInsert.col != cursor.col) ||
			((undoable.type != Undoable.CHAR_ADDED) && (undoable.type != Undoable.LINE_SPLIT))
			)
		{
			// Typing extends one undo step while the cursor stays at nextInsert and the last entry
			// is a CHAR_ADDED or LINE_SPLIT from typing.
			undoEvents.addElement(new Undoable(line, ++eventId, Undoable.CHAR_ADDED, line.tokens, cursor.row, cursor.col));
		}

		// Tabs are expanded to spaces if enabled
		if (keyChar == '\t')
		{
			if (prefs.expandTabs)
			{
				// Pads to the next tab stop: with tabWidth 8 at column 3, 5 spaces are inserted
				// and the cursor lands on column 8. newLine stays null on this path.
				String strTab = prefs.paddedTab.substring(cursor.col % prefs.tabWidth);
				line.insert(cursor, strTab, parser, prefs, factory);
				cursor.col += strTab.length();
			}
			else
			{
				newLine = line.insert(cursor, keyChar, parser, prefs, factory);
				cursor.col++;
			}
		}

		// Enter adds a new line
		else
		{
			newLine = line.insert(cursor, keyChar, parser, prefs, factory);
			cursor.col++;
		}

		// Line wrap necessary?
		if (newLine != null)
		{
			cursor.col = 0;
			cursor.x = 0;
			cursor.row++;

			undoEvents.addElement(new Undoable(file, eventId, Undoable.LINE_SPLIT, newLine.tokens, cursor.row, cursor.col));
			file.addLine(cursor.row, newLine);

			// Any non-negative value forces the full redraw below, which then clears the selection
			// marker.
			selectEndRow = 0;
		}
		else
		{
			// Update cursor pixel position
			cursor.x = line.getPixelPos(cursor.col);

			// Widen the file if this line is now the longest
			int width = line.getWidth();
			if (width > file.getMaxWidth())
			{
				file.setMaxWidth(width);
				updateScrollbars();
			}
		}

		// If we are past file boundaries
		if (checkBoundaries(cursor) || (selectEndRow >= 0))
		{
			selectEndRow = -1;
			updateScrollbars();
			redrawText(canvas.getGraphics());
		}
		else
		{
			drawLine(cursor.row, canvas.getGraphics());
		}

		drawCursor(true);

		// Stored so the next keystroke here continues the same undo step.
		nextInsert.row = cursor.row;
		nextInsert.col = cursor.col;
	}

	/**
	 * Process control and function keys.
	 * Some control keys handled here, for others the base class is called.
	 *
	 * @param e the key boardevent causing this event
	 */
	protected void processControlKey(KeyEvent e) {
		int keyCode = e.getKeyCode();

		// Base handling runs first; these keys then add editing actions, with G repeating the last
		// search without a prompt.
		super.processControlKey(e);

		switch (keyCode)
		{
			case KeyEvent.VK_X:
				cutSelection();
				break;
			case KeyEvent.VK_V:
				pasteClipboard();
				break;

			case KeyEvent.VK_F:
				promptSearch(false);
				break;

			case KeyEvent.VK_G:
				promptSearch(true);
				break;

			case KeyEvent.VK_L:
				promptGotoLine();
				break;

			case KeyEvent.VK_Y:
				doRedo();
				break;
			case KeyEvent.VK_Z:
				doUndo();
				break;
		}
	}

	/**
	 * Removes the current selection, and sets the cursor to the
	 * start position of the removed selection.
	 */
	private void removeSelection(CursorPos cursor) {
		Line line = file.getLine(selectStartRow);
		Line nextLine = null;
		int removeLen = selectEndCol - selectStartCol;

		// One eventId for every entry below, so a single undo restores the whole selection.
		eventId++;

		// Multiple lines to delete
		if (selectEndRow != selectStartRow)
		{
			// Remove from sel start to sel end, plus
			// the whole line without a line feed (entire line length)
			removeLen = selectEndCol + line.getLength() - selectStartCol + 1;
			// Covers the rest of the start row, its line break and selectEndCol columns of the end
			// row; e.g. a 10-character start row with columns 4 to 3 gives 3 + 10 - 4 + 1 = 10.
			nextLine = file.getLine(selectEndRow);

			// Removes from the highest row down so rows not yet removed keep their indexes.
			for (int i = selectEndRow; i > selectStartRow; i--)
			{
				// Each removed line is undoable
				undoEvents.addElement(new Undoable(file, eventId, Undoable.LINE_REMOVED, file.getLine(i), i, 0));
				file.removeLine(i);
			}
		}

		// This delete is undoable
		undoEvents.addElement(new Undoable(line, eventId, Undoable.TEXT_REMOVED, line.tokens, cursor.row, cursor.col));
		// nextLine is null for a single-row selection, so only removeLen characters of the start
		// row go.
		line.delete(selectStartCol, removeLen, nextLine, parser, prefs);
		file.setMaxWidth(line.getWidth());

		// Set cursor pos
		cursor.col = selectStartCol;
		cursor.row = selectStartRow;
		cursor.x = file.getLine(cursor.row).getPixelPos(cursor.col);

		edited = true;
		redoEvents.removeAllElements();
	}


	/**
	 * Creates an editor panel.
	 */
	public EditorPanel(TextFile file, EditorPrefs prefs, LogListener logging) throws Exception {
		super(file, prefs, logging);

		// Push an empty undo to reset edit mode...
		undoEvents.addElement(new Undoable(null, ++eventId, Undoable.NONE, null, 0, 0));

		// Last delete/insert position
		nextInsert = new CursorPos(0, 0, 0);
		lastDelete = new CursorPos(0, 0, 0);
	}
}
