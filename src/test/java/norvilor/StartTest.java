/*
 * Starts the program through Started the way its main does, and checks the first things a user
 * sees: the Ready message, the Log, View and Plugin cards, the processor, the first plug-in
 * listed, the About box on a later start, and the exit status after the close box.
 */
package norvilor;

import static org.junit.Assert.*;

import java.awt.List;
import java.lang.reflect.Field;

import org.junit.Test;

import norvilor.microchip.PIC16X84;
import norvilor.util.Txt;

public class StartTest {

    @Test
    public void startWithShippedSettingsReachesReady() throws Exception {
        NorviLorDE app = Started.start();
        assertEquals(Txt.get(Txt.INFO_READY), app.messageLab.getText());
        assertTrue(app.cardNamesHash.containsKey(Txt.get(Txt.CARD_LOG)));
        assertTrue(app.cardNamesHash.containsKey(Txt.get(Txt.CARD_VIEW)));
        assertTrue(app.cardNamesHash.containsKey(Txt.get(Txt.CARD_PLUGIN)));
        assertTrue(app.processor instanceof PIC16X84);
        // currentList is private in PluginLoader, so it is read by reflection.
        Field f = PluginLoader.class.getDeclaredField("currentList");
        f.setAccessible(true);
        assertEquals("LED", ((List) f.get(app.pluginLoader)).getItem(0));
        app.owner.dispose();
    }

    @Test
    public void aboutShowsAgainAtALaterStart() throws Exception {
        // The second start must show the About box again, and Started.about holds only the box
        // from the last start.
        Started.start().owner.dispose();
        NorviLorDE app = Started.start();
        assertNotNull(Started.about);
        app.owner.dispose();
    }

    @Test
    public void closeBoxEndsTheProgram() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "norvilor.Started")
            .redirectErrorStream(true).start();
        // Drains the child's merged output so that the child cannot block on a full pipe;
        // Started.main exits with 3 after 20 seconds, so 0 means the close itself ended the
        // program.
        p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        assertEquals(0, p.waitFor());
    }
}
