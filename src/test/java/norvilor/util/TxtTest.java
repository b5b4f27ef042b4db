/*
 * Runs TxtParser on a two-message file and compiles the generated Txt.java against the classes
 * that hold TxtBaseClass. It then loads the result in its own class loader and checks the
 * generated ids, messages and names. It also checks that a missing input file gives exit status 1,
 * and that some English texts name the right characters.
 */
package norvilor.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

public class TxtTest {

    @Test
    public void txtParserTurnsAMessagesFileIntoATxtClass() throws Exception {
        File dir = Files.createTempDirectory("txt").toFile();
        File in = new File(dir, "messages.txt");
        Files.write(in.toPath(), "[buttons]\nBTN_ONE=One %1\nBTN_TWO=Two\n".getBytes());
        new File(dir, "norvilor/util").mkdirs();
        File out = new File(dir, "norvilor/util/Txt.java");
        TxtParser.main(new String[] { in.getPath(), out.getPath() });
        // The code-source location of TxtBaseClass serves as the class path both for compiling and
        // for loading the generated class.
        File classes = new File(TxtBaseClass.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", classes.getPath(), "-d", dir.getPath(), out.getPath()));
        // With the platform loader as parent, norvilor.util.Txt is loaded from the new directory
        // and not from the test's own classes.
        URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes.toURI().toURL() },
            ClassLoader.getPlatformClassLoader());
        Class txt = loader.loadClass("norvilor.util.Txt");
        // Ids count from 0 in file order, so BTN_ONE is 0 and BTN_TWO is 1; getMsg is called on an
        // instance, and getId is called with no instance.
        assertEquals(1, txt.getField("BTN_TWO").getInt(null));
        Object o = txt.getDeclaredConstructor().newInstance();
        assertEquals("Two", txt.getMethod("getMsg", int.class).invoke(o, 1));
        assertEquals("BTN_ONE", txt.getMethod("getId", int.class).invoke(null, 0));
        // A missing input file ends the run with a failure status.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes.getPath(),
            "norvilor.util.TxtParser", new File(dir, "missing.txt").getPath(), out.getPath()).start();
        assertEquals(1, p.waitFor());
    }

    @Test
    public void messageTextsNameTheRightCharacters() {
        // Sets the language to English, with null as the second argument, before any text is read.
        new Txt().setLanguage("en", null);
        assertEquals("Escape Character '\\' is followed by invalid value", Txt.get(Txt.EX_UNEXPECTED_ESC));
        assertTrue(Txt.get(Txt.EX_CLOSING_WITHOUT_OPEN).endsWith("open bracket '('"));
        assertTrue(Txt.get(Txt.EX_RADIX_SPEC).contains("'dec'"));
    }
}
