/*
 * Checks the main window's file jobs: new, open, save, save as, close and quit, with their
 * questions and file dialogs. It also covers assembling with an include, loading a hex file, the
 * view card's register fields, a second language file and the applet start. Dialogs are answered
 * through Started, and the open editors are read by reflection from the application's private
 * editorHash.
 */
package norvilor;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import norvilor.editor.EditorPanel;
import norvilor.util.Txt;

public class FileJobsTest {

    NorviLorDE app;
    File dir;

    @Before
    public void start() throws Exception {
        app = Started.start();
        dir = Files.createTempDirectory("files").toFile();
    }

    @After
    public void close() {
        app.getParent().setVisible(false);
    }

    /**
     * Reflection reaches the private table of open editors, so tests can count them after a close.
     */
    Hashtable editors() throws Exception {
        Field f = NorviLorDE.class.getDeclaredField("editorHash");
        f.setAccessible(true);
        return (Hashtable) f.get(app);
    }

    File write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Opens a new untitled card and types text into its editor.
     */
    EditorPanel newFileWith(String text) throws Exception {
        Started.menu(app, Txt.MNU_NEW);
        EditorPanel ep = Started.editor(app);
        Started.type(ep, text);
        return ep;
    }

    @Test
    public void newFileOpensAnEmptyCard() throws Exception {
        Started.menu(app, Txt.MNU_NEW);
        assertEquals("File 1", app.currentCard);
        // A new file holds a single empty line, which reads as one newline.
        assertEquals("\n", Started.editor(app).getFile().getText());
    }

    @Test
    public void openLoadsAFileIntoACard() throws Exception {
        File f = write(new File(dir, "a.asm"), "\tnop\n");
        Started.menu(app, Txt.MNU_OPEN);
        Started.fileDialog(f);
        assertEquals("a.asm", app.currentCard);
        assertEquals("\tnop\n", Started.editor(app).getFile().getText());
    }

    @Test
    public void saveAsThenSaveWritesToTheChosenFile() throws Exception {
        EditorPanel ep = newFileWith("nop");
        Started.menu(app, Txt.MNU_SAVEAS);
        File b = new File(dir, "b.asm");
        Started.fileDialog(b);
        assertEquals("b.asm", app.currentCard);
        assertTrue(read(b).startsWith("nop"));
        // The caret sits after nop, so typing x gives nopx. Save then writes it without a dialog
        // and clears the changed flag.
        Started.type(ep, "x");
        Started.menu(app, Txt.MNU_SAVE);
        assertTrue(read(b).startsWith("nopx"));
        assertFalse(ep.hasChanged());
    }

    @Test
    public void saveOfANewFileAsksForAName() throws Exception {
        newFileWith("nop");
        Started.menu(app, Txt.MNU_SAVE);
        Started.fileDialog(new File(dir, "c.asm"));
        assertTrue(read(new File(dir, "c.asm")).startsWith("nop"));
    }

    @Test
    public void closeAnsweredNoForgetsTheFile() throws Exception {
        newFileWith("nop");
        Started.menu(app, Txt.MNU_CLOSE);
        // Closing a changed file asks the file-changed question. No discards the file, empties the
        // editor table and drops the File 1 card name.
        assertEquals(Txt.get(Txt.PICEM_FILECHANGED), Started.answer(null, "No"));
        assertTrue(editors().isEmpty());
        assertFalse(app.cardNamesHash.containsKey("File 1"));
    }

    @Test
    public void closeAnsweredYesSavesAndCloses() throws Exception {
        newFileWith("nop");
        Started.menu(app, Txt.MNU_CLOSE);
        Started.answer(null, "Yes");
        // Yes leads to a save dialog for the untitled file, and the editor is closed only after it
        // is saved.
        Started.fileDialog(new File(dir, "d.asm"));
        assertTrue(read(new File(dir, "d.asm")).startsWith("nop"));
        assertTrue(editors().isEmpty());
    }

    @Test
    public void closeWhoseSaveIsCancelledKeepsTheFileOpen() throws Exception {
        newFileWith("nop");
        Started.menu(app, Txt.MNU_CLOSE);
        Started.answer(null, "Yes");
        // A null answer cancels the save dialog, so the close stops and the file stays open and
        // changed.
        Started.fileDialog(null);
        assertEquals(1, editors().size());
        assertTrue(Started.editor(app).hasChanged());
    }

    @Test
    public void closeAnsweredCancelKeepsTheFileOpen() throws Exception {
        newFileWith("nop");
        Started.menu(app, Txt.MNU_CLOSE);
        Started.answer(null, "Cancel");
        assertEquals(1, editors().size());
    }

    @Test
    public void quitWithAChangedFileAsksFirst() throws Exception {
        newFileWith("nop");
        Started.menu(app, Txt.MNU_QUIT);
        // Quit asks the same question, and Cancel leaves the changed file open.
        assertEquals(Txt.get(Txt.PICEM_FILECHANGED), Started.answer(null, "Cancel"));
        assertEquals(1, editors().size());
    }

    @Test
    public void assembleFindsAnIncludeInTheWorkingDirectory() throws Exception {
        // The include goes in the working directory while the source sits in a temporary folder,
        // so assembling must look there too. The file is deleted in finally.
        File inc = write(new File(System.getProperty("user.dir"), "filejobs_test.inc"), "\tmovlw 5\n");
        try {
            File src = write(new File(dir, "main.asm"), "\tinclude \"filejobs_test.inc\"\n\tgoto $\n");
            Started.menu(app, Txt.MNU_OPEN);
            Started.fileDialog(src);
            Started.menu(app, Txt.MNU_ASSEMBLE);
            assertEquals(Txt.get(Txt.CARD_VIEW), app.currentCard);
            app.processor.stepPic();
            assertEquals(5, app.processor.getW());
        } finally {
            inc.delete();
        }
    }

    @Test
    public void loadBinaryOfAHexFile() throws Exception {
        // The first hex record holds 4 bytes at address 0, 05 30 00 28. Read as little-endian
        // words, these are 0x3005 (movlw 5) and 0x2800 (goto 0), and an end record follows. One
        // step leaves W = 5 and PC = 1.
        File hex = write(new File(dir, "p.hex"), ":04000000053000289F\n:00000001FF\n");
        Started.menu(app, Txt.MNU_LOADBIN);
        Started.fileDialog(hex);
        assertEquals(Txt.get(Txt.CARD_VIEW), app.currentCard);
        app.processor.stepPic();
        assertEquals(5, app.processor.getW());
        assertEquals(1, app.processor.getPC());
    }

    @Test
    public void viewCardGetsAndSetsARegister() throws Exception {
        app.processor.setReg(0x20, 0x42);
        // The view card's first text field takes a register address. Entering 20 fills the value
        // field, the second-last component of the same panel, with 42, and Set writes 3C back.
        final TextField reg = (TextField) Started.find(app.viewPanel, TextField.class, null);
        reg.setText("20");
        Started.onEdt(new Runnable() { public void run() {
            reg.dispatchEvent(new ActionEvent(reg, ActionEvent.ACTION_PERFORMED, "20"));
        }});
        TextField value = (TextField) reg.getParent().getComponent(reg.getParent().getComponentCount() - 2);
        assertEquals("42", value.getText());
        value.setText("3C");
        final Button set = (Button) Started.find(app.viewPanel, Button.class, Txt.get(Txt.BTN_SET));
        Started.onEdt(new Runnable() { public void run() {
            set.dispatchEvent(new ActionEvent(set, ActionEvent.ACTION_PERFORMED, set.getLabel()));
        }});
        assertEquals(0x3C, app.processor.getReg(0x20));
    }

    @Test
    public void startWithAnotherLanguage() throws Exception {
        Field f = Txt.class.getDeclaredField("messages");
        f.setAccessible(true);
        String[] messages = (String[]) f.get(null);
        // The message table is a static array that every later test shares. Its entries are saved
        // here and copied back in finally, after the xx language file has renamed the log card.
        String[] saved = (String[]) messages.clone();
        File file = write(new File(System.getProperty("user.dir"), "messages.xx"), "[cards]\nCARD_LOG=Logboek\n");
        try {
            NorviLorDE other = Started.start("-l", "xx");
            assertTrue(other.cardNamesHash.containsKey("Logboek"));
            other.getParent().setVisible(false);
        } finally {
            file.delete();
            System.arraycopy(saved, 0, messages, 0, saved.length);
        }
    }

    @Test
    public void appletStartOffersTheSourceList() throws Exception {
        File inc = new File(dir, "inc");
        inc.mkdir();
        write(new File(inc, "b.inc"), "\tmovlw 5\n");
        // Builds the applet's settings from settings.txt by adding two source entries and an
        // include-folder URL after the device line. It then starts AppletHost by reflection and
        // finds its application among frames that did not exist before.
        String settings = read(new File("settings.txt")).replace("device_name=16f84",
            "device_name=16f84\nsource=a.asm\nsource=b.asm\ninclude=" + inc.toURI());
        write(new File(dir, "applet.txt"), settings);
        write(new File(dir, "a.asm"), "\tinclude \"b.inc\"\n");
        java.util.List before = java.util.Arrays.asList(Frame.getFrames());
        Class.forName("AppletHost").getMethod("main", String[].class).invoke(null,
            (Object) new String[] { dir.getPath(), "settings=applet.txt", "language=en" });
        NorviLorDE applet = Started.started(before);
        Started.menu(applet, Txt.MNU_OPEN);
        // Open in the applet offers the listed sources and is answered here with a.asm.
        Started.answer("a.asm", "OK");
        assertEquals("a.asm", applet.currentCard);
        assertEquals("\tinclude \"b.inc\"\n", Started.editor(applet).getFile().getText());
        // The include file is not in the code base, so it is found in the include folder.
        Started.menu(applet, Txt.MNU_ASSEMBLE);
        assertEquals(0x3005, applet.processor.readInstruction(0).opcode);
        applet.getParent().setVisible(false);
    }
}
