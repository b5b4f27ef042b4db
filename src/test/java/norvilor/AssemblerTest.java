/*
 * Assembles sources through the running application and checks what lands where. Each test either
 * opens a file and uses the Assemble menu, or calls Started.assemble. It then reads back program
 * words, the config word, EEPROM bytes, the listing, the message line or per-line error counts.
 * Expected words follow the 16F84 encoding named in the sources, where movlw k is 0x3000 plus k
 * and goto k is 0x2800 plus k.
 */
package norvilor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import norvilor.editor.EditorPanel;
import norvilor.util.Txt;

public class AssemblerTest {

    NorviLorDE app;

    @Before
    public void start() throws Exception {
        app = Started.start();
    }

    @After
    public void close() {
        app.getParent().setVisible(false);
    }

    EditorPanel assemble(String source) throws Exception {
        return Started.assemble(app, source);
    }

    /**
     * Throws a NullPointerException at an address with no instruction, so tests check empty
     * addresses with readInstruction directly.
     */
    int word(int address) {
        return app.processor.readInstruction(address).opcode;
    }

    @Test
    public void assembleLoadsProgramEepromAndListing() throws Exception {
        File dir = Files.createTempDirectory("asm").toFile();
        Files.write(new File(dir, "sub.inc").toPath(), "\tnop\n".getBytes());
        File src = new File(dir, "prog.asm");
        Files.write(src.toPath(), ("\tlist p=16f84\n\t__config 0x3ff1\ncount\tequ 0x20\nvalue\tset 2\n"
            + "\torg 0\n\tgoto start\naddtwo\tmacro reg\n\tlocal again\nagain\tincf reg,1\n\tincf reg,1\n\tendm\n"
            + "\torg 5\nstart\tmovlw value\n\taddtwo count\n\tif value == 2\n\tmovlw 0x11\n\telse\n\tmovlw 0x22\n"
            + "\tendif\n\tinclude \"sub.inc\"\n\torg 0x2100\n\tde 1, 2, 0xff\n\tend\n").getBytes());
        Started.menu(app, Txt.MNU_OPEN);
        Started.fileDialog(src);
        Started.menu(app, Txt.MNU_ASSEMBLE);
        assertEquals(Txt.get(Txt.CARD_VIEW), app.currentCard);
        // With start at org 5, goto start is 0x2805, and addresses 1 to 4 are skipped as -1. After
        // it come movlw 2 (0x3002), the macro's two incf 0x20,1 (0x0AA0 each), the true branch's
        // movlw 0x11 and the included nop.
        int[] expected = { 0x2805, -1, -1, -1, -1, 0x3002, 0x0AA0, 0x0AA0, 0x3011, 0x0000 };
        for (int a = 0; a < expected.length; a++)
            if (expected[a] >= 0) assertEquals("word " + a, expected[a], word(a));
        assertEquals(0x3ff1, app.processor.getConfig());
        assertEquals(1, app.processor.chipData[0]);
        assertEquals(2, app.processor.chipData[1]);
        String listing = app.viewPanel.getFile().getText();
        assertTrue(listing.contains("addtwo count"));
        assertTrue(listing.contains("nop"));
    }

    @Test
    public void errorsAreMarkedCountedAndNothingLoaded() throws Exception {
        EditorPanel ep = assemble("\tmovlw 5\n\tbogus 3\n\tgoto nowhere\n");
        // The first argument counts the two bad lines, bogus and the undefined nowhere. The source
        // card stays shown and no code is loaded.
        assertEquals(Txt.get(Txt.ASM_WITH_ERRORS, new String[] { "2", "0" }), app.messageLab.getText());
        assertEquals("File 1", app.currentCard);
        assertEquals(0, ep.getFile().getLine(0).errorCount());
        assertEquals(1, ep.getFile().getLine(1).errorCount());
        assertEquals(1, ep.getFile().getLine(2).errorCount());
        assertNull(app.processor.readInstruction(0));
    }

    @Test
    public void shiftAssignmentsShiftTheRightWay() throws Exception {
        // 8 << 1 = 16 gives 0x3010, and 8 >> 1 = 4 gives 0x3004.
        assemble("x\tset 8\nx\t<<= 1\n\tmovlw x\ny\tset 8\ny\t>>= 1\n\tmovlw y\n");
        assertEquals(0x3010, word(0));
        assertEquals(0x3004, word(1));
    }

    @Test
    public void listAcceptsTheProcessorPrefixes() throws Exception {
        assemble("\tlist p=pic16f84\n\tlist p=p16f84\n\tnop\n");
        assertEquals(Txt.get(Txt.CARD_VIEW), app.currentCard);
    }

    @Test
    public void nestedIfInASkippedBranchStaysSkipped() throws Exception {
        // The if 1 inside a false if 0 stays skipped, so movlw 3 is the first word.
        assemble("\tif 0\n\tif 1\n\tendif\n\tmovlw 2\n\tendif\n\tmovlw 3\n");
        assertEquals(0x3003, word(0));
    }

    @Test
    public void endifWithoutIfIsAnErrorOnItsLine() throws Exception {
        EditorPanel ep = assemble("\tendif\n\tif 1\n\tmovlw 3\n\tendif\n");
        assertEquals(1, ep.getFile().getLine(0).errorCount());
        assertEquals(0x3003, word(0));
    }

    @Test
    public void anIncludeOfItselfStopsAtTheDepthLimit() throws Exception {
        File inc = new File(System.getProperty("user.dir"), "asm_self.inc");
        Files.write(inc.toPath(), "\tinclude \"asm_self.inc\"\n".getBytes());
        try {
            assemble("\tinclude \"asm_self.inc\"\n");
            // A file that includes itself ends with one error rather than looping.
            assertEquals(Txt.get(Txt.ASM_WITH_ERRORS, new String[] { "1", "0" }), app.messageLab.getText());
        } finally {
            inc.delete();
        }
    }

    @Test
    public void dwOfAnOddStringThenANumberCountsTheFlushedByte() throws Exception {
        // The one-character string "\a" (BEL, 7) fills only the high byte of word 0, giving
        // 0x0700, and the number then starts word 1.
        assemble("\tdw \"\\a\", 0x3005\n");
        assertEquals(0x0700, word(0));
        assertEquals(0x3005, word(1));
        assertNull(app.processor.readInstruction(2));
    }

    @Test
    public void prefixedNumberWithoutClosingQuoteKeepsItsLastDigit() throws Exception {
        assemble("\tmovlw d'25\n\tmovlw h'1F'\n");
        assertEquals(0x3019, word(0));
        assertEquals(0x301F, word(1));
    }

    @Test
    public void bracketsAndUnaryOperators() throws Exception {
        // ~4 and -5 both become 0xFB once they are cut to the 8-bit literal of movlw.
        assemble("\tmovlw (5)-1\n\tmovlw ~(1<<2)\n\tmovlw -(2+3)\n");
        assertEquals(0x3004, word(0));
        assertEquals(0x30FB, word(1));
        assertEquals(0x30FB, word(2));
    }

    @Test
    public void angleBracketsAreAFileNameOnlyAfterInclude() throws Exception {
        File inc = new File(System.getProperty("user.dir"), "asm_test.inc");
        Files.write(inc.toPath(), "\tmovlw 5\n".getBytes());
        try {
            // Angle brackets are a file name only right after include. Later they shift: (1 << 3)
            // | (0x30 >> 4) = 8 | 3 = 0x0B, and the > in the ; comment is ignored.
            assemble("\tinclude <asm_test.inc>\n\tmovlw (1 << 3) | (0x30 >> 4)\n\tmovlw 1 << 2 ; shift -> 4\n");
            assertEquals(0x3005, word(0));
            assertEquals(0x300B, word(1));
            assertEquals(0x3004, word(2));
        } finally {
            inc.delete();
        }
    }

    @Test
    public void decfIsNotASkipInstruction() throws Exception {
        // decf followed by goto 0 must not count as a fast countdown loop, and only the decfsz at
        // address 4 is stepped over as a skip.
        assemble("\tdecf 0x20,1\n\tgoto 0\n\tincf 0x20,1\n\tnop\n\tdecfsz 0x20,1\n");
        assertEquals(Txt.get(Txt.CARD_VIEW), app.currentCard);
        app.processor.setFastLoop(true);
        assertFalse(app.processor.readInstruction(0).optLoop);
        assertFalse(app.processor.readInstruction(2).stepOver);
        assertTrue(app.processor.readInstruction(4).stepOver);
        // Over from address 0 runs only the decf, so the run stops at address 1. The loop waits up
        // to one second for that.
        app.processor.overPic();
        for (int i = 0; i < 50 && app.processor.getState() == Processor.STATE_RUNNING; i++)
            Thread.sleep(20);
        assertEquals(1, app.processor.getPC());
    }

    @Test
    public void specialMnemonicsWithoutDestinationUseTheRegister() throws Exception {
        // addcf expands to btfsc 3,0 (0x1803) then incf f,1, and negf expands to comf f,1 (0x09A5)
        // then incf f,1. Both therefore take two words and write back to the register.
        assemble("\taddcf 0x25\n\tnegf 0x25\n");
        assertEquals(0x1803, word(0));
        assertEquals(0x0AA5, word(1));
        assertEquals(0x09A5, word(2));
        assertEquals(0x0AA5, word(3));
    }
}
