/*
 * Exercises the processor through the main window's buttons, its menus and the preferences dialog.
 * Each test assembles a small program, steps or runs it, then checks W, the PC, registers, clock
 * counts or EEPROM data. Runs are asynchronous, so tests poll getState or a register with short
 * sleeps before asserting. close stops the processor thread before hiding the window.
 */
package norvilor;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import norvilor.util.Txt;

public class EmulatorTest {

    NorviLorDE app;
    Processor cpu;

    @Before
    public void start() throws Exception {
        app = Started.start();
        cpu = app.processor;
    }

    @After
    public void close() throws Exception {
        cpu.stopThread();
        app.getParent().setVisible(false);
    }

    void button(int label) throws Exception {
        Started.press(app, Txt.get(label));
    }

    void waitWhileRunning() throws Exception {
        // Polls for at most 200 × 20 ms, four seconds, and returns either way.
        for (int i = 0; i < 200 && cpu.getState() == Processor.STATE_RUNNING; i++)
            Thread.sleep(20);
    }

    @Test
    public void resetStepAndCurrent() throws Exception {
        Started.assemble(app, "\tmovlw 0xff\n\taddlw 1\n\tnop\n");
        button(Txt.BTN_STEP);
        assertEquals(0xff, cpu.getW());
        assertEquals(1, cpu.getPC());
        button(Txt.BTN_STEP);
        // 0xff + 1 wraps W to 0 and sets both Z (bit 2) and C (bit 0) of STATUS, register 3, hence
        // the mask 0x05.
        assertEquals(0, cpu.getW());
        assertEquals(0x05, cpu.getReg(3) & 0x05);
        assertEquals(2, cpu.getPC());
        button(Txt.BTN_CURRENT);
        assertEquals(2, app.viewPanel.getSelectedAddress(-1));
        button(Txt.BTN_RESET);
        assertEquals(0, cpu.getPC());
    }

    @Test
    public void overCompletesACall() throws Exception {
        Started.assemble(app, "\tcall sub\n\tnop\nhere\tgoto here\nsub\tmovlw 7\n\treturn\n");
        // Over on the call runs the whole subroutine, so it stops just after the call, at 1, with
        // W = 7.
        button(Txt.BTN_OVER);
        waitWhileRunning();
        assertEquals(1, cpu.getPC());
        assertEquals(7, cpu.getW());
    }

    @Test
    public void runAndStopInEachRunType() throws Exception {
        Started.assemble(app, "\tnop\nloop\tgoto loop\n");
        // Each run type from 0 to 2 runs until Stop. The loop sits at address 1, so the PC is 1
        // after every stop.
        for (int type = 0; type <= 2; type++) {
            cpu.setRunType(type);
            button(Txt.BTN_RUN);
            Thread.sleep(200);
            assertEquals(Processor.STATE_RUNNING, cpu.getState());
            button(Txt.BTN_STOP);
            waitWhileRunning();
            assertEquals("run type " + type, Processor.STATE_STOPPED, cpu.getState());
            assertEquals(1, cpu.getPC());
        }
    }

    @Test
    public void gotoAddress() throws Exception {
        Started.assemble(app, "\tnop\n\tnop\n\tmovlw 9\n");
        Started.menu(app, Txt.MNU_GOTO);
        Started.answer("2", "OK");
        assertEquals(2, cpu.getPC());
        button(Txt.BTN_STEP);
        assertEquals(9, cpu.getW());
    }

    @Test
    public void breakpointsAddedRemovedClearedAndReached() throws Exception {
        Started.assemble(app, "\tnop\n\tnop\n\tnop\n\tnop\n\tnop\nloop\tgoto loop\n");
        button(Txt.BTN_STEP);
        button(Txt.BTN_STEP);
        // Two steps leave the PC at 2. The breakpoint at 1 is removed again, so the run stops only
        // at 4, and the message names that address.
        app.viewPanel.selectAddress(1);
        Started.menu(app, Txt.MNU_ADD_BREAK);
        app.viewPanel.selectAddress(4);
        Started.menu(app, Txt.MNU_ADD_BREAK);
        app.viewPanel.selectAddress(1);
        Started.menu(app, Txt.MNU_REMOVE_BREAK);
        button(Txt.BTN_RUN);
        waitWhileRunning();
        assertEquals(4, cpu.getPC());
        assertEquals(Txt.get(Txt.EX_BREAKPOINT, new String[] { Util.wordString(4), "2" }),
            app.messageLab.getText());
        // Clear asks for confirmation first. With no breakpoints left, the run stays in the
        // endless loop.
        Started.menu(app, Txt.MNU_CLEAR_BREAK);
        Started.answer(null, "OK");
        button(Txt.BTN_RUN);
        Thread.sleep(200);
        assertEquals(Processor.STATE_RUNNING, cpu.getState());
    }

    @Test
    public void preferencesReachTheProcessor() throws Exception {
        Started.menu(app, Txt.MNU_PREF);
        OptionsDialog d = (OptionsDialog) Started.shown(OptionsDialog.class);
        final Choice c = (Choice) Started.find(d, Choice.class, null);
        // Choice.select alone does not notify item listeners, so the item event is dispatched by
        // hand on the event thread.
        Started.onEdt(new Runnable() { public void run() {
            c.select(Txt.get(Txt.PREF_FAST));
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getSelectedItem(), ItemEvent.SELECTED));
        }});
        Started.press(d, Txt.get(Txt.BTN_OK));
        assertEquals(Processor.RUN_FAST, cpu.getRunType());
        assertTrue(cpu.fastLoop());
        assertFalse(cpu.interruptOnStep());
    }

    /**
     * Selects bank 1 and writes 0x08 to OPTION_REG, so TMR0 counts instruction cycles with the
     * prescaler on the watchdog, then returns to bank 0.
     */
    static final String OPTION_INTERNAL_CLOCK = "\tbsf 3,5\n\tmovlw 0x08\n\tmovwf 1\n\tbcf 3,5\n";

    @Test
    public void tmr0Interrupt() throws Exception {
        // INTCON 0xa0 enables global and TMR0 interrupts. The handler at 4 writes 0x55 to 0x20 and
        // clears T0IF, and the test polls for that value for up to two seconds.
        Started.assemble(app, "\torg 0\n\tgoto start\n\torg 4\n\tmovlw 0x55\n\tmovwf 0x20\n\tbcf 0x0b,2\n\tretfie\n"
            + "start\tclrf 0x20\n" + OPTION_INTERNAL_CLOCK + "\tmovlw 0xa0\n\tmovwf 0x0b\nloop\tgoto loop\n");
        button(Txt.BTN_RUN);
        for (int i = 0; i < 100 && cpu.getReg(0x20) != 0x55; i++)
            Thread.sleep(20);
        assertEquals(0x55, cpu.getReg(0x20));
    }

    @Test
    public void eepromWriteTakesTenMillisecondsAndReadsBack() throws Exception {
        // Loads EEADR 5 and EEDATA 0x5a, sets WREN, writes 0x55 and 0xaa to EECON2 and sets WR. It
        // then counts turns in 0x22 until WR clears, bumping 0x24 each time 0x22 wraps to zero.
        // Finally it reads address 5 back with RD into 0x23.
        Started.assemble(app, "\tmovlw 20\n\tmovwf 0x21\nouter\tdecfsz 0x20,1\n\tgoto outer\n\tdecfsz 0x21,1\n\tgoto outer\n"
            + "\tmovlw 5\n\tmovwf 0x09\n\tmovlw 0x5a\n\tmovwf 0x08\n\tbsf 3,5\n\tbsf 0x08,2\n"
            + "\tmovlw 0x55\n\tmovwf 0x09\n\tmovlw 0xaa\n\tmovwf 0x09\n\tbsf 0x08,1\n"
            + "\tclrf 0x24\nwait\tincf 0x22,1\n\tbtfsc 3,2\n\tincf 0x24,1\n\tbtfsc 0x08,1\n\tgoto wait\n\tbcf 3,5\n\tclrf 0x08\n\tbsf 3,5\n\tbsf 0x08,0\n\tbcf 3,5\n"
            + "\tmovf 0x08,0\n\tmovwf 0x23\ndone\tgoto done\n");
        button(Txt.BTN_RUN);
        for (int i = 0; i < 200 && cpu.getReg(0x23) != 0x5a; i++)
            Thread.sleep(20);
        assertEquals(0x5a, cpu.getReg(0x23));
        assertEquals(0x5a, cpu.chipData[5]);
        // the write lasted more than 256 turns of the wait loop
        assertTrue(cpu.getReg(0x24) > 0);
    }

    @Test
    public void fastLoopFromZeroRuns256Times() throws Exception {
        Started.assemble(app, "\tclrf 0x20\nloop\tdecfsz 0x20,1\n\tgoto loop\n\tnop\n");
        cpu.setFastLoop(true);
        button(Txt.BTN_STEP);
        // With fast loop on, the second step runs the whole countdown from 0. 255 turns of decfsz
        // (1 cycle) plus goto (2) make 765 clocks, and the last decfsz, which skips, adds 2, for
        // 767, ending at the nop at 3.
        long before = cpu.getClocks();
        button(Txt.BTN_STEP);
        assertEquals(767, cpu.getClocks() - before);
        assertEquals(3, cpu.getPC());
    }

    @Test
    public void tmr0KeepsOnlyTheCountsBelowOneTick() throws Exception {
        Started.assemble(app, OPTION_INTERNAL_CLOCK + "\tclrf 0x20\nloop\tdecfsz 0x20,1\n\tgoto loop\n"
            + "\tbcf 0x0b,2\n\tnop\n\tnop\n");
        cpu.setFastLoop(true);
        // Six steps run the option setup, the clrf and the fast loop, whose clocks set T0IF. After
        // T0IF is cleared, two more nops must not set it again.
        for (int i = 0; i < 6; i++)
            button(Txt.BTN_STEP);
        assertEquals(0x04, cpu.getReg(0x0b) & 0x04);
        for (int i = 0; i < 3; i++)
            button(Txt.BTN_STEP);
        assertEquals(0, cpu.getReg(0x0b) & 0x04);
    }

    @Test
    public void eepromDataFromAHexFileIsUnsigned() throws Exception {
        // The EEPROM byte 0xff, read into W and xored with 0xff, gives 0 and sets Z, so it reads
        // as the unsigned byte.
        Started.assemble(app, "\tmovlw 0\n\tmovwf 0x09\n\tbsf 3,5\n\tbsf 0x08,0\n\tbcf 3,5\n\tmovf 0x08,0\n"
            + "\txorlw 0xff\n\torg 0x2100\n\tde 0xff\n");
        button(Txt.BTN_RESET);
        for (int i = 0; i < 7; i++)
            button(Txt.BTN_STEP);
        assertEquals(0, cpu.getW());
        assertEquals(0x04, cpu.getReg(3) & 0x04);
    }

    @Test
    public void optionInstructionUpdatesThePrescalerAsMovwfDoes() throws Exception {
        String nops = "\tclrf 1\n\tnop\n\tnop\n\tnop\n\tnop\n\tnop\n\tnop\n\tnop\n\tnop\n\tnop\n\tnop\n";
        Started.assemble(app, OPTION_INTERNAL_CLOCK + nops);
        for (int i = 0; i < 15; i++)
            button(Txt.BTN_STEP);
        // Both programs clear TMR0 and then run ten nops with OPTION at 0x08: once written by
        // movwf (15 steps) and once by the option instruction (13 steps). TMR0 must end at the
        // same count.
        int byMovwf = cpu.getReg(1);
        Started.assemble(app, "\tmovlw 0x08\n\toption\n" + nops);
        for (int i = 0; i < 13; i++)
            button(Txt.BTN_STEP);
        assertTrue(byMovwf >= 8);
        assertEquals(byMovwf, cpu.getReg(1));
    }
}
