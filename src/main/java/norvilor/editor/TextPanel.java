package norvilor.editor;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import norvilor.util.LogListener;

/**
 *
 * A panel that contains an editable document.  This includes
 * scrollbars. Uses the TextCanvas helper class to
 * do the actual painting. Listens to keyboard, mouse, scrollbar and
 * canvas events.
 *
 */
public class TextPanel extends Panel implements AdjustmentListener,
			    FocusListener,
			    KeyListener,
			    MouseListener,
			    MouseMotionListener,
			    ItemSelectable,
			    Runnable {

  private final static int LEFT_MARGIN=5;

  // The name of this panel (usually the filename) 
  // the result of TextFile.getFilename()
  String panelname;
  String title;
  int canvWidth;
  int canvHeight;
  int leftMargin;
  int displayRow;
  int displayCol;

  // Is the cursor vislble?
  boolean showCursor;
  CursorPos cursor;   // cursor position
  CursorPos tempCursor; // temporary cursor
  Thread updateThread; // updates cursor blinking

  // should the cursor be drawn on the next blink?
  boolean blink;

  // Does the canvas have focus?
  boolean hasFocus;

  // attributes of lines and fonts
  int lineHeight;
  int descent;
  int charWidth;
  int pageHeight;
  int pageWidth;
  TextCanvas canvas;
  TextFile file;

  // The parser and factory used to parse text
  Parser parser;
  LineFactory factory;
  private Image imageBuffer;


  protected LogListener logging;
  EditorPrefs prefs;

  boolean showErrors;
  int highlightLine;
  boolean selectLine;
  Vector itemListeners;

  int selectStartRow;
  int selectStartCol;
  int selectEndRow;
  int selectEndCol;
  int selectRootRow;
  int selectRootCol;

  int errorIndex;

  Color highlight;
  Color highlighter;

  Scrollbar eastSb;
  Scrollbar southSb;


  public String getPanelName() { return panelname; }
  public String getTitle() { return title; }
  public void setTitle(String aTitle) { title = aTitle; }

  public void addItemListener(ItemListener list) {
    if (!itemListeners.contains(list))
      itemListeners.addElement(list);
  }
  
  public void removeItemListener(ItemListener list) {
    if (itemListeners.contains(list))
      itemListeners.removeElement(list);
  }

  public Object[] getSelectedObjects() {
    // Returns null, not an empty array, when no line is selected.
    if (selectLine && highlightLine >= 0) {
      Object[] result = new Object[1];
      result[0] = file.getLine(highlightLine);
      return result;
    }
    return null;
  }


  /**
   *
   * Set the optional cursor. The cursor by default is
   * shown. In some windows you might not want to show a cursor.
   *
   * @param showIt True if the cursor should be shown, false
   *        otherwise
   *
   */
  public void setCursor(boolean showIt) {
    // The cursor is cleared before the flag changes, because drawCursor does nothing once
    // showCursor is false.
    drawCursor(false);
    showCursor = showIt;
  }

  
  /**
   *
   * Determines if syntax errors are to be highlighted.
   *
   */
  public void showErrors(boolean on) { 
    showErrors = on; 
    // Turning errors on reserves a gutter one line height wide to the left of the text for the
    // markers.
    if (on)
      leftMargin = LEFT_MARGIN+lineHeight;
    else
      leftMargin = LEFT_MARGIN;
  }

  /**
   *
   * Determines if the current line is selectable, and
   * higlighted.
   *
   */
  public void selectLine(boolean on) {
    selectLine = on;
  }

  // return the file
  public TextFile getFile() {
    return file;
  }

  // refresh the contents and scrollbars.
  public void refresh() {
    updateScrollbars();
    redrawText(canvas.getGraphics());
  }

  // true if a text was selected
  public boolean hasSelection() {
    return selectEndRow >= 0;
  }

  // Add a string to the text and make sure the scrollbars keep up
  public void append(String line) {
    // Text is always appended at the end of the last line, whatever the cursor was.
    cursor.row = file.lines()-1;
    Line oldLine = file.getLine(cursor.row);
    cursor.col = oldLine.getLength();
    Vector extraLines = 
      oldLine.insert(cursor,line,parser,prefs,factory);
    file.setMaxWidth(oldLine.getWidth());
    if (extraLines != null) {
      for (int i=0;i<extraLines.size();i++) {
	Line newLine = (Line)extraLines.elementAt(i);
	cursor.row++;
	file.addLine(cursor.row,newLine);
      }
      // After a multi-line insert the column is the length after the last newline: for "ab\ncd" it
      // is 5-2-1 = 2.
      cursor.col = line.length()-line.lastIndexOf('\n')-1;
    } else {
      cursor.col += line.length();
    }
    checkBoundaries(cursor);
    updateScrollbars();
    redrawText(canvas.getGraphics());
  }

  /**
   * 
   * Go to the given line.
   *
   * @param line The line number. This is zero-based.
   * @param markIt True if the line should be highlighed, false
   *        otherwise
   *
   */
  public void gotoLine(int line, boolean markIt) {
    selectEndRow = -1;
    if (markIt)
      highlightLine = line;
    else
      highlightLine = -1;
    drawCursor(false);
    // Keeps the target out of the top and bottom fifth of the page. With pageHeight 20 and line 50
    // below the view, displayRow becomes 34, putting the line 16 rows down.
    if (line>displayRow+(pageHeight*4)/5)
      displayRow=line-(pageHeight*4)/5;
    else if (line<displayRow+pageHeight/5)
      displayRow=line-pageHeight/5;
    if (displayRow<0)
      displayRow=0;
    cursor.row=line;
    cursor.col=0;
    cursor.x=0;
    updateScrollbars();
    redrawText(canvas.getGraphics());
  }

  /**
   *
   * Go to the position of the first error.
   *
   */
  public void gotoFirstError(boolean grabFocus) {
    for (int row=0;row<file.lines();row++) {
      Line line = file.getLine(row);
      if (line.errorCount()+line.warningCount() > 0) {
	if (grabFocus)
	  requestFocus();
	gotoLine(row,true);
	return;
      }
    }
    if (grabFocus)
      requestFocus();
    gotoLine(0,true);
  }

  /**
   * 
   * Return the index of the currently selected line.
   *
   * @return The 0-based index of the selected line
   *
   */
  public int getSelectedLine() {
    if (selectLine) {
      return highlightLine;
    } else
      return selectEndRow;
  }

  /**
   *
   * The paint method. Invokes redrawText().
   */
   
  public void paint(Graphics g) {
    super.paint(g);
    redrawText(g);
  }

  /**
   *
   * Redraw the complete text. This calls drawLine() for each
   * line to be displayed.
   *
   */
  synchronized public void redrawText(Graphics g) {
    if (!isVisible()) return;
    // Page sizes and the line buffer depend on the canvas size, so they are recomputed only when
    // it changes.
    if ((canvas.getSize().height != canvHeight) 
	|| (canvas.getSize().width != canvWidth)) {
      canvHeight = canvas.getSize().height;
      canvWidth = canvas.getSize().width;
      pageHeight = canvHeight/lineHeight;
      pageWidth = canvWidth/charWidth;
      // A zero width would make createImage fail, so drawing waits for a real layout.
      if (canvWidth <= 0)
	return;
      // The buffer holds one line; each line is built off screen and copied in one step to avoid
      // flicker.
      imageBuffer = createImage(canvWidth,lineHeight);
      updateScrollbars();
    }
        if (g != null) {
            g.setColor(Color.black);
            g.drawLine(0,0,canvWidth,0);
            g.drawLine(0,0,0,canvHeight);
        }
        for (int row=displayRow;row<displayRow+pageHeight;row++) {
            drawLine(row,g);
        }	
  }

  /**
   * 
   * Redraw a particular line.
   *
   * @param row (0-based) numbers of the row to be redrawn
   * @param g The Graphics object of the surface to draw to
   *
   */
  synchronized public void drawLine(int row, Graphics g) {
        Graphics imgBufferGraphics = imageBuffer.getGraphics();
        if (highlightLine != row) {
            imgBufferGraphics.clearRect(0,0,canvWidth,lineHeight);
        } else {
            imgBufferGraphics.setColor(highlighter);
            imgBufferGraphics.fillRect(0,0,canvWidth,lineHeight);
        }
        imgBufferGraphics.setColor(highlight);

        Line line;
        if ((line = file.getLine(row)) == null) {
            canvas.getGraphics().drawImage(imageBuffer,1,1+descent+(row-displayRow)*lineHeight,null);
            return;
        }
        // Rows between start and end get a highlight from startX to endX. Every row but the last
        // also gets a small square past its text to show the newline is included.
        if (row >= selectStartRow && row <= selectEndRow) {
            int startX = leftMargin;
            int endX;
            if (row == selectStartRow)
                startX = line.getPixelPos(selectStartCol)+leftMargin;
            endX = line.getWidth();
            if (row == selectEndRow) {
                endX = line.getPixelPos(selectEndCol);
            }
            // Draw the selection surface...
            imgBufferGraphics.fillRect(startX-displayCol,0,endX-startX+leftMargin,lineHeight);
            // Draw the selection object...
            if (row != selectEndRow)
                imgBufferGraphics.fillRect(endX+leftMargin+1-displayCol,lineHeight-5,4,4);
        }    

        line.draw(imgBufferGraphics,leftMargin-displayCol,lineHeight-descent,lineHeight,canvWidth,leftMargin,showErrors);
        g.drawImage(imageBuffer,1,1+descent+(row-displayRow)*lineHeight,null);
  }

  /**
   * 
   * Show or hide the cursor, depending on the value of showIt.
   * Takes care of clearingthe cursor by redrawing the line.
   * 
   * @param showIt True to draw the cursor, false to clear it
   * 
   */
  public void drawCursor(boolean showIt) {
    Graphics g = canvas.getGraphics();
    if ((g != null) && (showCursor) && (hasFocus)) {
      int x = 0;
      Line line;
      if ((line = file.getLine(cursor.row)) != null) {
	x = line.getPixelPos(cursor.col);
      }

      if (showIt) {
	g.setColor(Color.black);
	g.fillRect(1,1,1,1);
	g.fillRect(1+x+leftMargin-displayCol,
			1+descent+(cursor.row-displayRow)*lineHeight,
			2,lineHeight-1);
      } else {
	//Cursor cleared. Redraw the line...
	drawLine(cursor.row,g);
      }
      // run passes blink back in, so the cursor alternates between shown and cleared on each tick.
      blink = !showIt;
    }
  }

  /**
   *
   * Takes care of keeping the cursor visible by moving the
   * top of the window down or up.
   *
   * @param cursor The cursor position to keep visible.
   * @return True if the visible area was moved.
   */
  public boolean checkBoundaries(CursorPos cursor) {
    boolean result = false;
    if (cursor.row<displayRow) {
      displayRow = cursor.row;
      result = true;
    } else if (cursor.row>=displayRow+pageHeight) {
      // Before the first layout pageHeight is 0, and the formula would put the view one row below
      // the cursor.
      if (pageHeight > 0) {
	displayRow = cursor.row-pageHeight+1;
      } else {
	displayRow = 0;
      }
      result = true;
    }
    // Get the pixel position of the cursor...
    int c = file.getLine(cursor.row).getPixelPos(cursor.col);
    // Scrolling left leaves about ten characters of context: with charWidth 7 and c 50, displayCol
    // would be -20 and is clamped to 0.
    if (c < displayCol) {
      // cursor outside the window boundaries
      displayCol = c-10*charWidth;
      if (displayCol < 0)
	displayCol = 0;
      result = true;
    } else if (c > displayCol+canvWidth-charWidth-leftMargin) {
      // Scrolling right puts the cursor about seven characters in from the right edge.
      displayCol = c-canvWidth+7*charWidth+leftMargin;
      result = true;
    }      
    return result;
  }

  public void updateScrollbars() {
    // The vertical bar counts rows and the horizontal one pixels, with the margin and one extra
    // character added so the widest line can be scrolled fully into view.
    eastSb.setValues(displayRow,pageHeight,0,file.lines());
    if (pageHeight>1)
      eastSb.setBlockIncrement(pageHeight-1);

    southSb.setValues(displayCol,canvWidth,0,leftMargin+file.getMaxWidth()+charWidth);
    if (canvWidth>charWidth)
      southSb.setBlockIncrement(canvWidth-charWidth);
    
  }

  /**
   *
   * The scrollbars callback.
   * 
   */
  public void adjustmentValueChanged(AdjustmentEvent event) {

    // Ignore events whose value no longer matches the scrollbar.
    if (event.getAdjustable() == eastSb) {
      // Events whose value no longer matches the scrollbar are ignored, as are values that leave
      // the view unchanged, which avoids extra redraws.
      if (event.getValue() != eastSb.getValue())
	return;
      if (event.getValue() != displayRow) {
	displayRow = event.getValue();
	redrawText(canvas.getGraphics());
      }
    } else if (event.getAdjustable() == southSb) {
      if (event.getValue() != southSb.getValue())
	return;
      if (event.getValue() != displayCol) {
	displayCol = event.getValue();
	redrawText(canvas.getGraphics());
      }
    }
  }

  public void requestFocus() {
    // give focus to the canvas
    canvas.requestFocus();
  }

  /**
   *
   * Called when focus is gained.
   *
   */
  public void focusGained(FocusEvent event) {
    hasFocus = true;
    if (updateThread == null || !updateThread.isAlive()) {
      updateThread = new Thread(this);
    }
    if (!updateThread.isAlive())
      updateThread.start();
  }

  /**
   *
   * Called when focus is lost.
   *
   */
  public void focusLost(FocusEvent event) {
    // Clearing hasFocus ends the loop in run; join waits up to one blink period for it. A finished
    // Thread cannot be restarted, so focusGained makes a new one.
    hasFocus = false;
    try {
      updateThread.join();
    } catch (InterruptedException e) {}
    updateThread = null;
  }

  /***** Keyboard callbacks *****/

  /**
   * 
   * Callback method. Called when a key was pressed.
   * 
   *
   */
  public void keyPressed(KeyEvent event) {
    boolean select = (event.getModifiers() & Event.SHIFT_MASK) == Event.SHIFT_MASK;
    
    // Keys act on the scratch cursor tempCursor; the real cursor changes only through moveCursor,
    // which needs the old position to clear it and to anchor a selection.
    CursorPos tc = this.tempCursor;
    tc.col = cursor.col;
    tc.row = cursor.row;
    tc.x = cursor.x;

    boolean redraw = false;

    if ((event.getModifiers() & Event.CTRL_MASK) == Event.CTRL_MASK) {
      processControlKey(event);
      return;
    } else {
      if (highlightLine>=0) {
	redraw = true;
	highlightLine=-1;
      }
      redraw = processKey(event.getKeyCode(),event,tc,redraw);
    }

    // Page and arrow keys can push the row past either end; it is clamped to 0..lines()-1 here,
    // which relies on the file holding at least one line.
    if (tc.row<0)
      tc.row=0;
    if (tc.row>=file.lines())
      tc.row=file.lines()-1;

    if (tc.row != cursor.row || tc.col != cursor.col || redraw) {
      moveCursor(tc,select,redraw);
    }
  }

  public void keyReleased(KeyEvent event) {}
  public void keyTyped(KeyEvent event) {}

  /**
   *
   * Moves the cursor to the clicked position, extending the
   * selection when shift is held.
   * 
   */
  public void mousePressed(MouseEvent event) {
    if (!hasFocus)
      canvas.requestFocus();
    // A click can come before focusGained, so the blink thread is started here as well.
    if (updateThread == null || !updateThread.isAlive()) {
      updateThread = new Thread(this);
    }
    if (!updateThread.isAlive())
      updateThread.start();

    boolean extend = (event.getModifiers() & Event.SHIFT_MASK) == Event.SHIFT_MASK;
    // Rows follow from y divided by lineHeight. The +2 below offsets the 1-pixel border and the
    // cursor width.
    tempCursor.row = displayRow+(int)(event.getY()/lineHeight);
 
   if (tempCursor.row < 0)
      tempCursor.row = 0;
    if (tempCursor.row >= file.lines())
      tempCursor.row = file.lines()-1;

    Line line;
    int p;
    line = file.getLine(tempCursor.row);
    p = event.getX()+displayCol-leftMargin+2;

    tempCursor.x = p;
    tempCursor.col = line.getColumn(p);

    moveCursor(tempCursor, extend,false);
    
  }

  public void mouseDragged(MouseEvent event) {

    if (!hasFocus)
      return;

    int r=displayRow;
    int c=displayCol;
    tempCursor.col = 0;

    tempCursor.row = r+(int)(event.getY()/lineHeight);
    // Dragging past the top or bottom edge scrolls one row per event; dragging past a side scrolls
    // one pixel per event.
    if (event.getY()>canvHeight && r+pageHeight<file.lines()) {
      // scroll down/up while dragging beyond the edge
      r=r+1;	  
      tempCursor.row = r+pageHeight;
    }
    else if (event.getY()<0 && r>0) {
      r=r-1;	  
      tempCursor.row = r;
    }

    if (tempCursor.row < 0)
      tempCursor.row = 0;
    if (tempCursor.row >= file.lines()) 
      tempCursor.row = file.lines()-1;

    Line line;
    line = file.getLine(tempCursor.row);
    tempCursor.x = displayCol+event.getX()-leftMargin+2;
    if (tempCursor.x>canvWidth && c+canvWidth < file.getMaxWidth()) {
      // scroll right..
      c = c+1;
      tempCursor.col = line.getColumn(c+canvWidth-leftMargin);
    } else if (tempCursor.x<0 && c>0) {
      // scroll left..
      c = c-1;
      tempCursor.col = line.getColumn(c-leftMargin);
    } else {
      tempCursor.col = line.getColumn(c+event.getX()-leftMargin);
    }

      
    boolean redraw = false;
    if (r!=displayRow || c!= displayCol)
      redraw = true;

    if (redraw) {
      displayRow=r;
      displayCol=c;
    }

    if (tempCursor.row != cursor.row 
	|| tempCursor.col != cursor.col 
	|| redraw) {
      moveCursor(tempCursor,true,redraw);
    }
    
  }


  public void mouseMoved(MouseEvent event) {
  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mouseEntered(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}
  public void mouseReleased(MouseEvent event) {}

  // copy the text selection into the system clipboard
  public void copySelection() {
    String selectedText;

    if (selectEndRow >= 0) {
    
      if (selectStartRow != selectEndRow) {
	// Multi-line copy takes the tail of the first line, the whole of each middle line and the head
	// of the last, joined by "\n" with no trailing newline.
	StringBuffer sb = new StringBuffer();
	sb.append(file.getLine(selectStartRow).getValue().
		  substring(selectStartCol));
	sb.append("\n");
	for (int i=selectStartRow+1;i<selectEndRow;i++) {
	  sb.append(file.getLine(i).getValue());
	  sb.append("\n");
	}
	sb.append(file.getLine(selectEndRow).getValue().
		  substring(0,selectEndCol));
	selectedText = sb.toString();
      } else {
	selectedText = 
	  file.getLine(selectStartRow).getValue().
	  substring(selectStartCol,selectEndCol);
      }
      StringSelection ss = new StringSelection(selectedText);
      getToolkit().getSystemClipboard().setContents(ss,ss);
    }
  }

  /**
   *
   * (Simple) implementation of a cursor control keys. 
   *
   */
  protected boolean processKey(int key, 
			    KeyEvent event,
			    CursorPos tc,
			    boolean redraw) {
    switch(key) {
    case KeyEvent.VK_HOME:
      tc.col = 0;
      tc.x = 0;
      break;
    case KeyEvent.VK_END:
      {
	Line line= file.getLine(tc.row);
	if (line != null)  {
	  tc.col = line.getLength();
	}
	tc.x = line.getWidth();
      }
      break;
    case KeyEvent.VK_PAGE_UP:
      tc.row -= pageHeight-1;
      break;
    case KeyEvent.VK_PAGE_DOWN:
      tc.row += pageHeight-1;
      break;
    case KeyEvent.VK_RIGHT:
      if (file.getLine(tc.row) != null) {
	if (tc.col < file.getLine(tc.row).getLength()) {
	  tc.col++;
	  tc.x = file.getLine(tc.row).getPixelPos(tc.col);
	} else {
	  tc.row++;
	  if (tc.row<file.lines()) {
	    tc.col = 0;
	    tc.x = 0;
	  }
	}
      }
      break;
    case KeyEvent.VK_LEFT:
      if (file.getLine(tc.row) != null) {
	if (tc.col > 0) {
	  tc.col--;
	  if (file.getLine(tc.row).getLength()<tc.col)
	    tc.col = file.getLine(tc.row).getLength()-1;
	  tc.x = file.getLine(tc.row).getPixelPos(tc.col);
	} else { 
	  tc.row--;
	  if (tc.row>=0) {
	    tc.col = file.getLine(tc.row).getLength();
	    tc.x = file.getLine(tc.row).getPixelPos(tc.col);
	  }
	}
      }
      break;
    case KeyEvent.VK_DOWN:
      tc.row++;
      break;
    case KeyEvent.VK_UP:
      tc.row--;
      break;
    case KeyEvent.VK_TAB:
      // Consuming Tab keeps it from reaching other handlers; together with the empty traversal
      // keys set in the constructor, focus stays in the editor.
      event.consume();
      break;
    default:
      break;
    }
    return redraw;	
  }	

  /**
   *
   * Handles control keys: C copies the selection, N and P step
   * through the errors and warnings.
   *
   */
  protected void processControlKey(KeyEvent event) {
    int key = event.getKeyCode();
    switch(key) {
    case KeyEvent.VK_C:
      copySelection();
      break;
    default:
      break;
    }

    if (showErrors) {
      Line line = file.getLine(cursor.row);
      if (line != null) {
	// We'll temporarily use this cursorpos to 
	// search for the next line with errors
	CursorPos tc = this.tempCursor;
	tc.col = cursor.col;
	tc.row = cursor.row;
	tc.x = cursor.x;
	if (key==KeyEvent.VK_N) {
	  // errorIndex steps through the current line's problems; only past the last one does the
	  // search move on to the next line that has any.
	  if (line.errorCount()+line.warningCount() <= errorIndex+1) {
	    while (true) {	
	      tc.row++;
	      if (tc.row >= file.lines())
		return;  // no more errors to show..
	      line = file.getLine(tc.row);
	      if (line.errorCount()+line.warningCount() > 0) {
		moveCursor(tc,false,true);
		return;
	      }
	    }
	  } else {
	    errorIndex++;
	    moveCursor(cursor,false,false);
	  } 
	} else if (key==KeyEvent.VK_P) {
	  // At the first problem of a line, Ctrl-P searches backward; moveCursor then sets errorIndex
	  // to that line's last problem.
	  if (errorIndex <= 0) {
	    while (true) {
	      tc.row--;
	      if (tc.row < 0)
		return; // first error was shown..
	      line = file.getLine(tc.row);
	      if (line.errorCount()+line.warningCount() > 0) {
		moveCursor(tc,false,true);
		return;
	      }
	    }
	  } else {
	    errorIndex--;
	    moveCursor(cursor,false,false);
	  }
	}
      }
    }

  }
  
  public void moveCursor(CursorPos newCursor,
			 boolean select,
			 boolean redraw) {

    int index=0;
    drawCursor(false); // clear cursor...

    if (newCursor.row!=cursor.row) {
      // Moving to another row keeps the pixel column rather than the character column, so Up and
      // Down stay under the same screen position across lines of different width.
      newCursor.col=file.getLine(newCursor.row).getColumn(newCursor.x);
    }

    if (checkBoundaries(newCursor))
      redraw = true;

    if (select) {
      // selectEndRow below 0 means no selection, so the first extending move fixes the root at the
      // old cursor, and later moves keep that root.
      if (selectEndRow<0) {	
	selectRootRow = cursor.row;
	// Take line length into account if the mouse was clicked
	// below the last line...
	selectRootCol = Math.min(cursor.col,file.getLine(cursor.row).getLength());
      }
      // Returning to the root leaves an empty range, so the selection is dropped instead of kept
      // as zero width.
      if (selectRootRow == newCursor.row && selectRootCol == newCursor.col) {
	selectEndRow = -1;
	redraw = true;
      } else {
	// Start always comes before end in document order, whichever side of the root the cursor is
	// on; drawLine and copySelection rely on that order.
	if (newCursor.row>selectRootRow 
	    || (newCursor.row==selectRootRow
		&& newCursor.col>selectRootCol)) {
	  selectStartRow = selectRootRow;
	  selectStartCol = selectRootCol;
	  selectEndRow = newCursor.row;
	  selectEndCol = newCursor.col;
	} else {
	  selectStartRow = newCursor.row;
	  selectStartCol = newCursor.col;
	  selectEndRow = selectRootRow;
	  selectEndCol = selectRootCol;
	}
	if (newCursor.row==cursor.row) 
	  drawLine(cursor.row,canvas.getGraphics());
	else
	  redraw = true;
      }
    } else {
      if (selectEndRow >= 0) {
	selectEndRow = -1;
	redraw = true;
      }	
      if (selectLine && highlightLine != newCursor.row) {
	highlightLine = newCursor.row;
	redraw = true;
	// Listeners hear about it only when the highlighted line actually changes, not on every move
	// within it.
	for (int i=0;i<itemListeners.size();i++) {
	  ((ItemListener)itemListeners.elementAt(i)).
	    itemStateChanged(new ItemEvent(this,
					   ItemEvent.ITEM_STATE_CHANGED,
					   file.getLine(newCursor.row),
					   ItemEvent.SELECTED));
	}
      }
    }

    // Crude error navigation...
    if (showErrors) {
      Line line = file.getLine(newCursor.row);
      index=line.errorCount()+line.warningCount();
      // Moving forward begins at a line's first problem and moving backward at its last, so Ctrl-N
      // and Ctrl-P step through problems in order.
      if (newCursor.row!=cursor.row) {
	if (newCursor.row>cursor.row) {
	  // moved forward...
	  errorIndex = 0;
	} else {
	  // moved backward...
	  errorIndex = index-1;
	  if (errorIndex < 0)
	    errorIndex=0;
	}
      }
      if (line != null && errorIndex < index) {
	// Errors come first and warnings after. With 2 errors, 1 warning and errorIndex 2, this
	// reports warning 0 as "3/3 ...".
	if (errorIndex<line.errorCount()) {
	  logging.report((errorIndex+1)+"/"+index+" "+line.getError(errorIndex).toString());
	} else {
	  logging.report((errorIndex+1)+"/"+index+" "+line.getWarning(errorIndex-line.errorCount()).toString());
	}
      }
    }

    cursor.row = newCursor.row;
    cursor.col = newCursor.col;
    cursor.x = newCursor.x;

    if (redraw) {
      updateScrollbars();
      redrawText(canvas.getGraphics());
    }

    drawCursor(true);
  }

  public void run() {
    while (hasFocus) {
      try {
	Thread.sleep(prefs.blinkRate);
      } catch (InterruptedException e) {
      }
      drawCursor(blink);
    }
  }
	    
  public TextPanel(TextFile file,EditorPrefs prefs, LogListener logging) throws IOException {
    setLayout(new BorderLayout());
    this.prefs = prefs;
    title = "Untitled";
    this.file = file;
    this.parser = file.getParser();
    this.factory = file.getFactory();
    this.panelname = file.getFilename();
    this.logging = logging;
    displayRow = 0;
    eastSb = new Scrollbar(Scrollbar.VERTICAL,0,2,0,2);
    eastSb.addAdjustmentListener(this);
    add(eastSb,BorderLayout.EAST);
    displayCol = 0;
    southSb = new Scrollbar(Scrollbar.HORIZONTAL,0,2,0,2);
    southSb.addAdjustmentListener(this);
    add(southSb,BorderLayout.SOUTH);
    canvas = new TextCanvas(this,this);
    add(canvas,BorderLayout.CENTER);
    canvas.addFocusListener(this);
    canvas.addKeyListener(this);
    canvas.addMouseListener(this);
    canvas.addMouseMotionListener(this);
    leftMargin=LEFT_MARGIN;
    lineHeight = prefs.getLineHeight();
    charWidth = prefs.getCharWidth();
    descent = prefs.getDescent();
    setFont(prefs.getFont());
    setBackground(Color.white);
    // read the file
    file.readFile(prefs);
    showCursor = true;
    hasFocus = false;
    showErrors = false;
    cursor = new CursorPos(0,0,0);
    tempCursor = new CursorPos(0,0,0);
    selectEndRow = -1;
    highlightLine = -1;
    selectLine = false;
    errorIndex = 0;
    itemListeners = new Vector();
    highlight = new Color(208,192,240);
    highlighter = highlight.brighter();
    // make sure there is at least one line
    if (file.lines()==0)
        file.addLine(0,factory.createLine());

	// Unfocusable scrollbars keep keyboard focus on the canvas, and Tab stays in the editor.
	southSb.setFocusable(false);
	eastSb.setFocusable(false);
	setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,  Collections.EMPTY_SET);
  }

  static class TextCanvas extends Canvas {

    private final TextPanel panel;
    Panel owner;

    /**
     * Painting goes to the panel, which draws the text onto this canvas.
     */
    public void paint(Graphics g) {
      owner.paint(g);
    }
    public TextCanvas(TextPanel textPanel, Panel owner) {
      this.panel = textPanel;
      this.owner = owner;
    }
  }
}
