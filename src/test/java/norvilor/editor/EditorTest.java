/*
 * Opens a new file in a freshly started program before each test and drives its EditorPanel by
 * calling the key handlers on the event thread and by picking menu items through Started. Each
 * test then checks the text through the file's getText, which ends with a newline, so an empty
 * file reads "\n". The tests cover undo and redo, line joins, the clipboard, search, go to line
 * and rereading a file. One test uses a Robot to send real mouse and key events to the canvas
 * instead.
 */
package norvilor.editor;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import norvilor.NorviLorDE;
import norvilor.Started;
import norvilor.util.Txt;

public class EditorTest {

    NorviLorDE app;
    EditorPanel ep;

    @Before
    public void newFile() throws Exception {
        app = Started.start();
        Started.menu(app, Txt.MNU_NEW);
        ep = Started.editor(app);
    }

    @After
    public void close() {
        app.getParent().setVisible(false);
    }

    /** Presses a key with modifiers; a char other than CHAR_UNDEFINED is typed too. */
    void key(final int code, final char ch, final int mods) throws Exception {
        // Sends the press and the typed event in one event-thread task, so the typed event follows
        // its press directly.
        Started.onEdt(new Runnable() { public void run() {
            ep.keyPressed(new KeyEvent(ep.canvas, KeyEvent.KEY_PRESSED, 0, mods, code, ch));
            // CHAR_UNDEFINED marks keys with no character, such as the arrows, so only the press
            // is sent for them.
            if (ch != KeyEvent.CHAR_UNDEFINED)
                ep.keyTyped(new KeyEvent(ep.canvas, KeyEvent.KEY_TYPED, 0, mods, KeyEvent.VK_UNDEFINED, ch));
        }});
    }

    void type(String s) throws Exception {
        for (int i = 0; i < s.length(); i++)
            key(KeyEvent.getExtendedKeyCodeForChar(s.charAt(i)), s.charAt(i), 0);
    }

    void key(int code) throws Exception {
        key(code, KeyEvent.CHAR_UNDEFINED, 0);
    }

    String text() {
        return ep.getFile().getText();
    }

    @Test
    public void typingWithTabAfterAClickShowsTheCaret() throws Exception {
        // The one-element array lets the handler, which runs on another thread, hand an exception
        // back to the test; the handler is cleared before the assertions.
        final Throwable[] thrown = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) { thrown[0] = e; }
        });
        Point p = ep.canvas.getLocationOnScreen();
        Robot r = new Robot();
        r.setAutoDelay(40);
        // Clicks 30 pixels right and 10 down from the canvas's top-left corner on screen, so the
        // canvas gets focus and the caret is placed.
        r.mouseMove(p.x + 30, p.y + 10);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        int[] keys = { KeyEvent.VK_A, KeyEvent.VK_TAB, KeyEvent.VK_B };
        for (int i = 0; i < keys.length; i++) {
            r.keyPress(keys[i]);
            r.keyRelease(keys[i]);
        }
        // waitForIdle and the 600 ms sleep let the queued events and the caret thread run before
        // the checks.
        r.waitForIdle();
        Thread.sleep(600);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(thrown[0]);
        assertEquals("a\tb\n", text());
        assertTrue(ep.hasFocus);
        assertTrue(ep.updateThread.isAlive());
    }

    @Test
    public void undoAndRedo() throws Exception {
        type("ab");
        Started.menu(app, Txt.MNU_UNDO);
        // A single undo removes both typed characters, so "ab" counts as one step.
        assertEquals("\n", text());
        Started.menu(app, Txt.MNU_REDO);
        assertEquals("ab\n", text());
    }

    @Test
    public void undoOfALineJoinRestoresTheOrder() throws Exception {
        type("ab\ncd\nef");
        // The caret ends after "ef"; Up and Home put it at the start of "cd", so Backspace joins
        // "cd" onto "ab".
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_HOME);
        key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        assertEquals("abcd\nef\n", text());
        Started.menu(app, Txt.MNU_UNDO);
        assertEquals("ab\ncd\nef\n", text());
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_END);
        // Delete at the end of "ab" joins the next line, and one undo must restore all three lines
        // in their order.
        key(KeyEvent.VK_DELETE, (char) 0x7f, 0);
        assertEquals("abcd\nef\n", text());
        Started.menu(app, Txt.MNU_UNDO);
        assertEquals("ab\ncd\nef\n", text());
    }

    @Test
    public void aNewEditEmptiesTheRedoList() throws Exception {
        type("abc");
        key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        type("XYZ");
        Started.menu(app, Txt.MNU_UNDO);
        // The undo removes "XYZ" as one step and leaves "ab", so typing "q" afterwards has to
        // empty the redo list, and the redo that follows changes nothing.
        assertEquals("ab\n", text());
        type("q");
        assertFalse(ep.canRedo());
        Started.menu(app, Txt.MNU_REDO);
        assertEquals("abq\n", text());
    }

    @Test
    public void deleteAndEscapeInsertNothing() throws Exception {
        type("ab");
        // Escape and Delete come with the characters 0x1b and 0x7f in their typed events, and
        // neither character may be inserted; Delete after Left removes the "b".
        key(KeyEvent.VK_ESCAPE, (char) 0x1b, 0);
        key(KeyEvent.VK_LEFT);
        key(KeyEvent.VK_DELETE, (char) 0x7f, 0);
        assertEquals("a\n", text());
    }

    @Test
    public void cutCopyAndPasteThroughTheClipboard() throws Exception {
        type("hello");
        // Three Shift+Left presses from the end of "hello" select "llo".
        for (int i = 0; i < 3; i++)
            key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_MASK);
        Started.menu(app, Txt.MNU_COPY);
        assertEquals("llo", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        Started.menu(app, Txt.MNU_CUT);
        assertEquals("he\n", text());
        // The pasted text holds a newline and so becomes two lines, and one undo removes the whole
        // paste.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("y\nz"), null);
        Started.menu(app, Txt.MNU_PASTE);
        assertEquals("hey\nz\n", text());
        Started.menu(app, Txt.MNU_UNDO);
        assertEquals("he\n", text());
    }

    @Test
    public void searchAndSearchAgain() throws Exception {
        type("one\ntwo\none");
        // Page Up and Home put the caret at the start, so the search finds row 0 first and the
        // next search finds row 2.
        key(KeyEvent.VK_PAGE_UP);
        key(KeyEvent.VK_HOME);
        Started.menu(app, Txt.MNU_SEARCH);
        Started.answer("one", "OK");
        assertEquals(0, ep.cursor.row);
        Started.menu(app, Txt.MNU_SEARCH_AGAIN);
        assertEquals(2, ep.cursor.row);
        assertEquals(2, ep.selectEndRow);
    }

    @Test
    public void gotoLineCountsFromOne() throws Exception {
        type("l1\nl2\nl3\nl4\nl5\nl6");
        Started.menu(app, Txt.MNU_GOTO_LINE);
        Started.answer("5", "OK");
        assertEquals(4, ep.cursor.row);
        assertEquals(4, ep.highlightLine);
    }

    @Test
    public void readingAFileReplacesItsLines() throws Exception {
        File f = File.createTempFile("inc", ".asm");
        FileWriter w = new FileWriter(f);
        w.write("a\nb\n");
        w.close();
        TextFile tf = new TextFile(f.getName(), f.getParent() + "/", false);
        // Reading the same file twice must replace its lines rather than append to them, leaving
        // only "a" and "b".
        tf.readFile(ep.prefs);
        tf.readFile(ep.prefs);
        assertEquals("a\nb\n", tf.getText());
        f.delete();
    }
}
