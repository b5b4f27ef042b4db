package norvilor;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import norvilor.editor.EditorPanel;
import norvilor.util.SimpleDialog;
import norvilor.util.Txt;

/** Starts the program as its main does, and drives it as a user does. */
public class Started {

    /** The About box that the last start showed, or null. */
    static Window about;

    public static NorviLorDE start(String... args) throws Exception {
        List before = Arrays.asList(Frame.getFrames());
        NorviLorDE.main(args);
        return started(before);
    }

    /** Finds the program in a frame not among those before, and waits until it is ready. */
    public static NorviLorDE started(List before) throws Exception {
        NorviLorDE app = null;
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (!before.contains(frames[i]) && frames[i].getComponentCount() > 0
                && frames[i].getComponent(0) instanceof NorviLorDE)
                app = (NorviLorDE) frames[i].getComponent(0);
        // run() turns to the Log card just before it announces Ready.
        for (int i = 0; i < 200 && app.currentCard == null; i++)
            Thread.sleep(100);
        Thread.sleep(300);
        // The About box shows itself at each start; close it.
        about = shown(About.class, 20);
        if (about != null) press(about, Txt.get(Txt.BTN_CLOSE));
        return app;
    }

    /** Runs r on the event thread and waits for it. */
    public static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    /** Picks an item of the File, Edit or Debug menu; a dialog it opens stays open. */
    public static void menu(final NorviLorDE app, int item) throws Exception {
        java.awt.PopupMenu[] menus = { app.filePopup, app.editPopup, app.debugPopup };
        MenuItem found = null;
        for (int m = 0; m < menus.length; m++)
            for (int i = 0; i < menus[m].getItemCount(); i++)
                if (menus[m].getItem(i).getLabel().equals(Txt.get(item))) found = menus[m].getItem(i);
        final MenuItem mi = found;
        EventQueue.invokeLater(new Runnable() { public void run() {
            mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
        }});
        onEdt(new Runnable() { public void run() {} });
    }

    /** Presses the button with this label in c; a dialog it opens stays open. */
    public static void press(Container c, String label) throws Exception {
        final Button b = (Button) find(c, Button.class, label);
        EventQueue.invokeLater(new Runnable() { public void run() {
            b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
        }});
        onEdt(new Runnable() { public void run() {} });
    }

    /** Types the source into a new file and assembles it. */
    public static EditorPanel assemble(NorviLorDE app, String source) throws Exception {
        menu(app, Txt.MNU_NEW);
        EditorPanel ep = editor(app);
        type(ep, source);
        menu(app, Txt.MNU_ASSEMBLE);
        return ep;
    }

    /** Waits for a shown SimpleDialog, types text into its field (if not null) and presses a button. */
    public static String answer(String text, String button) throws Exception {
        SimpleDialog d = (SimpleDialog) shown(SimpleDialog.class);
        final String message = ((java.awt.Label) d.getComponent(0)).getText();
        if (text != null && find(d, TextField.class, null) != null)
            ((TextField) find(d, TextField.class, null)).setText(text);
        else if (text != null)
            ((java.awt.Choice) find(d, java.awt.Choice.class, null)).select(text);
        press(d, button);
        return message;
    }

    /** Waits for a shown window of this type. */
    public static Window shown(Class type) throws Exception {
        return shown(type, 100);
    }

    static Window shown(Class type, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++)
                if (type.isInstance(ws[j]) && ws[j].isShowing()) return ws[j];
            Thread.sleep(100);
        }
        return null;
    }

    /** Waits for the shown file dialog (AWT's own) and picks file f in it, or cancels it when f is null. */
    public static void fileDialog(java.io.File f) throws Exception {
        java.awt.FileDialog d = (java.awt.FileDialog) shown(java.awt.FileDialog.class);
        if (f != null) {
            d.setDirectory(f.getParent() + "/");
            d.setFile(f.getName());
        }
        // Its buttons stand in a row: the Open or Save button, Filter, Cancel.
        Container row = find(d, Button.class, null).getParent();
        press(d, ((Button) row.getComponent(f == null ? 2 : 0)).getLabel());
    }

    static Component find(Container c, Class type, String label) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (type.isInstance(cs[i]) && (label == null || label.equals(((Button) cs[i]).getLabel())))
                return cs[i];
            if (cs[i] instanceof Container) {
                Component f = find((Container) cs[i], type, label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Reads a field of o, private ones and inherited ones too. */
    public static Object get(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }

    /** Types text into an editor, a character at a time. */
    public static void type(final EditorPanel ep, final String text) throws Exception {
        onEdt(new Runnable() { public void run() {
            for (int i = 0; i < text.length(); i++)
                ep.keyTyped(new java.awt.event.KeyEvent(ep, java.awt.event.KeyEvent.KEY_TYPED, 0, 0,
                    java.awt.event.KeyEvent.VK_UNDEFINED, text.charAt(i)));
        }});
    }

    /** The editor of the card shown. */
    public static EditorPanel editor(NorviLorDE app) throws Exception {
        java.lang.reflect.Field f = NorviLorDE.class.getDeclaredField("editorHash");
        f.setAccessible(true);
        return (EditorPanel) ((java.util.Hashtable) f.get(app)).get(app.currentCard);
    }

    /** Started in its own process by StartTest: closes the window as the close box does. */
    public static void main(String[] args) throws Exception {
        NorviLorDE app = start();
        app.owner.dispatchEvent(new java.awt.event.WindowEvent(app.owner,
            java.awt.event.WindowEvent.WINDOW_CLOSING));
        Thread.sleep(20000);
        System.exit(3);
    }
}
