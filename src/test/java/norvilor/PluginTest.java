/*
 * Tests each hardware plugin against the processor. Plugins are added through the plugin loader as
 * from settings.txt and shown on the event thread. Each is driven either by writing port registers
 * directly with setReg, or by assembling and then stepping or running a program. Results come from
 * the plugins' private fields, read by reflection through Started.get. The LCD tests share HELLO,
 * and the last test works the Plugins card's buttons.
 */
package norvilor;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.TextEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import norvilor.util.Txt;

public class PluginTest {

    NorviLorDE app;
    Processor cpu;

    @Before
    public void start() throws Exception {
        app = Started.start();
        cpu = app.processor;
    }

    @After
    public void close() throws Exception {
        // The processor thread is stopped first, then every plugin window is hidden before the
        // main window.
        cpu.stopThread();
        Hashtable plugins = (Hashtable) Started.get(app.pluginLoader, "pluginHash");
        for (java.util.Enumeration e = plugins.elements(); e.hasMoreElements(); )
            ((Plugin) e.nextElement()).setVisible(false);
        app.getParent().setVisible(false);
    }

    /** Adds a plugin of this type from settings.txt, as Add New does, and shows it. */
    Plugin add(String type) throws Exception {
        return add(type, null);
    }

    /** The same with a config of its own, as a current-plugins line gives it. */
    Plugin add(String type, String config) throws Exception {
        // A config is prefixed with the plugin type as its name, so the new plugin is stored under
        // its type and shown finds it.
        app.pluginLoader.addPlugin(type, config == null ? null : type + ":" + config);
        return shown(type);
    }

    Plugin shown(String name) throws Exception {
        final Plugin p = (Plugin) ((Hashtable) Started.get(app.pluginLoader, "pluginHash")).get(name);
        // showPlugin is an AWT call, so it runs on the event thread.
        Started.onEdt(new Runnable() { public void run() { p.showPlugin(true); }});
        return p;
    }

    /** Selects the second plugin of the Plugins card's list, as a click does. */
    void selectSecond(final List list) throws Exception {
        // List.select does not notify item listeners, so the item event is dispatched by hand to
        // act as a click.
        Started.onEdt(new Runnable() { public void run() {
            list.select(1);
            list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(1), ItemEvent.SELECTED));
        }});
    }

    int state(Object plugin) throws Exception {
        return ((Integer) Started.get(plugin, "currentState")).intValue();
    }

    void steps(int n) throws Exception {
        for (int i = 0; i < n; i++)
            Started.press(app, Txt.get(Txt.BTN_STEP));
    }

    void outputs() {
        // Clears TRISA and TRISB, making every pin of ports A and B an output.
        cpu.setReg(0x85, 0x00);
        cpu.setReg(0x86, 0x00);
    }

    @Test
    public void ledGoesOnAndOff() throws Exception {
        Plugin led = shown("LED");
        // Four steps make port B all outputs and set RB0, which lights the LED; the fifth step
        // clears RB0.
        Started.assemble(app, "\tbsf 3,5\n\tclrf 6\n\tbcf 3,5\n\tbsf 6,0\n\tbcf 6,0\n");
        steps(4);
        assertEquals(1, state(led) & 1);
        steps(1);
        assertEquals(0, state(led) & 1);
    }

    @Test
    public void betterLedTakesColourAndBit() throws Exception {
        Plugin led = add("BetterLed");
        assertEquals(Color.green, Started.get(led, "ledColour"));
        outputs();
        // Without a config the LED is green and follows port B bit 1, whose mask is 0x02.
        cpu.setReg(6, 0x02);
        assertEquals(0x02, state(led));
        assertEquals(0x02, ((PortListener) led).getBitmask(1));
    }

    @Test
    public void ledArrayShowsTheLowFourBits() throws Exception {
        Plugin leds = add("LedArray");
        outputs();
        // 0xA5 shows as 0x5, the low nibble, on the four LEDs.
        cpu.setReg(6, 0xA5);
        assertEquals(0x05, state(leds) & 0x0f);
    }

    @Test
    public void segmentDigitsInEachMode() throws Exception {
        Plugin seg = add("Segment");
        outputs();
        // 0x3A shows as two hex digits in gfedcba segment code: 3 is 0x4f and A is 0x77.
        // readConfig returns null on an accepted config. After d1, 0x31 shows the pattern for 1,
        // 0x06. In mode b, 0x5B goes to the segments unchanged, and x is refused.
        cpu.setReg(6, 0x3A);
        int[] digit = (int[]) Started.get(seg, "digit");
        assertEquals(0x4f, digit[0]);
        assertEquals(0x77, digit[1]);
        assertNull(seg.readConfig("d1"));
        cpu.setReg(6, 0x31);
        assertEquals(0x06, digit[0]);
        assertNull(seg.readConfig("b"));
        cpu.setReg(6, 0x5B);
        assertEquals(0x5B, digit[0]);
        assertNotNull(seg.readConfig("x"));
    }

    @Test
    public void switchPinIsReadByTheProcessor() throws Exception {
        Plugin sw = add("Switch");
        // Each Toggle flips the switch, which the processor reads on RA0. A config naming Port Z
        // is refused and adds no plugin.
        Started.press(sw, "Toggle");
        assertEquals(1, cpu.getReg(5) & 1);
        Started.press(sw, "Toggle");
        assertEquals(0, cpu.getReg(5) & 1);
        // A config naming an unknown port is refused, and no switch is added.
        app.pluginLoader.addPlugin("Switch", "Bad:Port Z:1");
        assertNull(((Hashtable) Started.get(app.pluginLoader, "pluginHash")).get("Bad"));
    }

    @Test
    public void fiveSwitchPinsAreReadByTheProcessor() throws Exception {
        Plugin sw = add("Switch5");
        // The third checkbox drives RA2, so only 0x04 shows in the five low bits of port A.
        final Checkbox two = ((Checkbox[]) Started.get(sw, "switchs"))[2];
        Started.onEdt(new Runnable() { public void run() {
            two.setState(true);
            two.dispatchEvent(new ItemEvent(two, ItemEvent.ITEM_STATE_CHANGED, two, ItemEvent.SELECTED));
        }});
        assertEquals(0x04, cpu.getReg(5) & 0x1f);
    }

    @Test
    public void keypadKeyIsReadByTheProcessor() throws Exception {
        Plugin keys = add("KeyPad");
        // Key 05 puts 5 on the low nibble of port B, and key B puts 11.
        Started.press(keys, "05");
        assertEquals(5, cpu.getReg(6) & 0x0f);
        Started.press(keys, "B");
        assertEquals(11, cpu.getReg(6) & 0x0f);
    }

    @Test
    public void monitorShowsRegisterValues() throws Exception {
        Plugin monitor = add("Monitor");
        Started.assemble(app, "\tmovlw 0x5a\n\tmovwf 0x20\n");
        steps(2);
        List rows = (List) Started.get(monitor, "memoryList");
        // Row 3 of the monitor list holds register 0x20 with the stored 0x5a.
        assertTrue(rows.getItem(3).startsWith("0020:  5A "));
    }

    @Test
    public void motorTurnsByItsSteps() throws Exception {
        Plugin motor = add("Motor");
        outputs();
        // Each phase pattern written to port B is one 7.5° step, so five writes give 37.5°. Then
        // 0x09 steps forward once more, 0x0A steps back, and 0x06 and 0x05 keep going back. That
        // leaves three steps, 22.5°.
        int[] phases = { 0x0A, 0x09, 0x05, 0x06, 0x0A };
        for (int i = 0; i < phases.length; i++)
            cpu.setReg(6, phases[i]);
        assertEquals(5 * 7.5, ((Double) Started.get(motor, "grau")).doubleValue(), 0.001);
        // B, back to A, then on in reverse through D and C
        int[] back = { 0x09, 0x0A, 0x06, 0x05 };
        for (int i = 0; i < back.length; i++)
            cpu.setReg(6, back[i]);
        assertEquals(3 * 7.5, ((Double) Started.get(motor, "grau")).doubleValue(), 0.001);
    }

    @Test
    public void breadBoardFollowsThePins() throws Exception {
        Plugin board = add("BreadBoard");
        // After five steps the board holds the last port B value, 0x81, and TRISB 0.
        Started.assemble(app, "\tbsf 3,5\n\tclrf 6\n\tbcf 3,5\n\tmovlw 0x81\n\tmovwf 6\n");
        steps(5);
        assertEquals(0x81, ((Integer) Started.get(board, "oldportb")).intValue());
        assertEquals(0x00, ((Integer) Started.get(board, "oldtrisb")).intValue());
    }

    @Test
    public void capacitorDelayInvertsItsInputAfterTheTypedDelay() throws Exception {
        Plugin cap = add("CapacitorDelay");
        final TextField delay = (TextField) Started.find(cap, TextField.class, null);
        // The text event makes the plugin read the typed delay of 20 ms.
        Started.onEdt(new Runnable() { public void run() {
            delay.setText("20");
            delay.dispatchEvent(new TextEvent(delay, TextEvent.TEXT_VALUE_CHANGED));
        }});
        assertEquals(20L, ((Long) Started.get(cap, "sono")).longValue());
        // RA0 is set as an input. Raising RA3 makes setReg return only after at least 20 ms, with
        // RA0 then low. Dropping RA3 sets RA0 high again, so RA0 shows RA3 inverted.
        cpu.setReg(0x85, 0x01);
        long t = System.currentTimeMillis();
        cpu.setReg(5, 0x08);
        assertTrue(System.currentTimeMillis() - t >= 20);
        assertEquals(0, cpu.getReg(5) & 1);
        cpu.setReg(5, 0x00);
        assertEquals(1, cpu.getReg(5) & 1);
    }

    @Test
    public void tvCountsItsLines() throws Exception {
        Plugin tv = add("TV");
        Object canvas = Started.get(tv, "canv");
        outputs();
        // Each rise of RA0 from 0 to 1 counts one line.
        for (int i = 0; i < 3; i++) {
            cpu.setReg(5, 0);
            cpu.setReg(5, 1);
        }
        assertEquals(3, ((Integer) Started.get(canvas, "lineNum")).intValue());
    }

    /**
     * Config for an 8-bit display, with port B carrying the data byte and port A the control
     * lines.
     */
    static final String EIGHT_BIT = "Port B:76543210,Port A:xxRSE";

    /**
     * Makes ports A and B outputs and sends the commands 0x38, 0x0c, 0x01 and 0x06: 8-bit mode,
     * display on, clear, and increment. The data bytes 0x48 and 0x69, "Hi", follow. Each byte is
     * put on port B and strobed with RA0, with RA1 high for data. delay runs about 8 × 256 turns
     * after each byte, and bit 0 of 0x21 marks the end.
     */
    static final String HELLO = "\tbsf 3,5\n\tclrf 5\n\tclrf 6\n\tbcf 3,5\n\tclrf 5\n"
        + "\tmovlw 0x38\n\tcall cmd\n\tmovlw 0x0c\n\tcall cmd\n\tmovlw 0x01\n\tcall cmd\n\tmovlw 0x06\n\tcall cmd\n"
        + "\tmovlw 0x48\n\tcall dat\n\tmovlw 0x69\n\tcall dat\n\tbsf 0x21,0\ndone\tgoto done\n"
        + "cmd\tmovwf 6\n\tbsf 5,0\n\tbcf 5,0\n\tgoto delay\n"
        + "dat\tmovwf 6\n\tbsf 5,1\n\tbsf 5,0\n\tbcf 5,0\n\tbcf 5,1\n"
        + "delay\tmovlw 8\n\tmovwf 0x22\nd1\tdecfsz 0x20,1\n\tgoto d1\n\tdecfsz 0x22,1\n\tgoto d1\n\treturn\n";

    void runHello() throws Exception {
        runHello(HELLO);
    }

    void runHello(String program) throws Exception {
        Started.assemble(app, program);
        Started.press(app, Txt.get(Txt.BTN_RUN));
        // Waits up to 300 × 20 ms for the done flag before stopping the run.
        for (int i = 0; i < 300 && cpu.getReg(0x21) != 1; i++)
            Thread.sleep(20);
        Started.press(app, Txt.get(Txt.BTN_STOP));
    }

    @Test
    public void lcdShowsTextSentAfterTheUsualStart() throws Exception {
        Plugin lcd = add("LCD", "2x16," + EIGHT_BIT);
        runHello();
        int[] chars = (int[]) Started.get(lcd, "charData");
        assertEquals('H', chars[0]);
        assertEquals('i', chars[1]);
        // Nothing was written to CGRAM, so its first byte stays 0.
        assertEquals(0, ((int[]) Started.get(lcd, "cgramData"))[0]);
    }

    @Test
    public void lcdCursorAndDisplayShift() throws Exception {
        norvilor.plugins.LCDPlugin lcd = (norvilor.plugins.LCDPlugin) add("LCD");
        // 0x14 moves only the cursor right, to address 1. 0x18 shifts the display left, raising
        // the offset to 1 while the cursor stays put.
        lcd.cursorShift(0x14);
        assertEquals(1, lcd.cursorAddress);
        assertEquals(0, lcd.displayOffset);
        lcd.cursorShift(0x18);
        assertEquals(1, lcd.cursorAddress);
        assertEquals(1, lcd.displayOffset);
    }

    @Test
    public void lcdClearAndHomeUndoADisplayShift() throws Exception {
        norvilor.plugins.LCDPlugin lcd = (norvilor.plugins.LCDPlugin) add("LCD", "2x16," + EIGHT_BIT);
        // A display shift 0x18 sent before the clear is undone by the clear, and returnHome undoes
        // a later shift too.
        runHello(HELLO.replace("\tmovlw 0x01\n", "\tmovlw 0x18\n\tcall cmd\n\tmovlw 0x01\n"));
        assertEquals(0, lcd.displayOffset);
        assertEquals('H', ((int[]) Started.get(lcd, "charData"))[0]);
        lcd.cursorShift(0x18);
        lcd.returnHome();
        assertEquals(0, lcd.displayOffset);
    }

    @Test
    public void lcdWritesWithDisplayShiftMoveTheCursorAndShowTheWholeLine() throws Exception {
        norvilor.plugins.LCDPlugin lcd = (norvilor.plugins.LCDPlugin) add("LCD", "2x16," + EIGHT_BIT);
        // Entry mode 0x07 shifts the display with each write, so H and i raise the offset to 2.
        // 0x92 sets the address to 0x12 = 18, and one more i raises the offset to 3. Column 15
        // then shows 3 + 15 = 18 and column 0 shows address 3, so their painted cells must differ.
        runHello(HELLO.replace("\tmovlw 0x06\n", "\tmovlw 0x07\n").replace("\tbsf 0x21,0\n",
            "\tmovlw 0x92\n\tcall cmd\n\tmovlw 0x69\n\tcall dat\n\tbsf 0x21,0\n"));
        int[] chars = (int[]) Started.get(lcd, "charData");
        assertEquals('H', chars[0]);
        assertEquals('i', chars[1]);
        assertEquals(3, lcd.displayOffset);
        // Column 15 now shows address 18, which holds 'i'; column 0 shows the blank address 3.
        // The cells start half a cell in; a first paint may only build the font strip.
        Canvas canvas = (Canvas) Started.get(lcd, "lcdCanvas");
        int w = norvilor.plugins.LCDPlugin.CHAR_WIDTH, h = norvilor.plugins.LCDPlugin.CHAR_HEIGHT;
        BufferedImage img = new BufferedImage(17 * w, 3 * h, BufferedImage.TYPE_INT_RGB);
        canvas.paint(img.getGraphics());
        canvas.paint(img.getGraphics());
        assertFalse(Arrays.equals(img.getRGB(w / 2, h / 2, w, h, null, 0, w),
            img.getRGB(w / 2 + 15 * w, h / 2, w, h, null, 0, w)));
    }

    @Test
    public void lcdHelpExampleIsAcceptedConfig() throws Exception {
        Plugin lcd = add("LCD");
        String help = lcd.getHelp();
        // 15 is the length of "For instance: '", so the quoted example after it is cut out and
        // must be accepted, with readConfig returning null.
        int start = help.indexOf("For instance: '") + 15;
        assertNull(lcd.readConfig(help.substring(start, help.indexOf("'", start))));
    }

    @Test
    public void lcd2ShowsTextAndGoesBackToFourBitsOnReset() throws Exception {
        Plugin lcd = add("LCD2", EIGHT_BIT);
        runHello();
        int[][] cells = (int[][]) Started.get(Started.get(lcd, "LCD"), "lcd");
        assertEquals('H', cells[0][0]);
        assertEquals('i', cells[0][1]);
        // The third cell, never written, holds 160. The 8-bit start sets mod8bits, and assembling
        // from the source card brings it back to false.
        assertEquals(160, cells[0][2]);
        assertEquals(Boolean.TRUE, Started.get(lcd, "mod8bits"));
        Started.onEdt(new Runnable() { public void run() { app.turnToCard("File 1"); }});
        Started.menu(app, Txt.MNU_ASSEMBLE);
        assertEquals(Boolean.FALSE, Started.get(lcd, "mod8bits"));
    }

    @Test
    public void lcd2DisplayShiftRightBringsBackThePrecedingCharacter() throws Exception {
        Plugin lcd = add("LCD2", EIGHT_BIT);
        // A left shift, 0x18, then a right shift, 0x1c, puts H back in the first visible cell.
        runHello(HELLO.replace("\tbsf 0x21,0\n", "\tmovlw 0x18\n\tcall cmd\n\tmovlw 0x1c\n\tcall cmd\n\tbsf 0x21,0\n"));
        int[][] cells = (int[][]) Started.get(Started.get(lcd, "LCD"), "lcd");
        assertEquals('H', cells[0][0]);
        assertEquals('i', cells[0][1]);
    }

    @Test
    public void lcd2WritesLeavingTheVisibleColumnsAreKeptInItsMemory() throws Exception {
        Plugin lcd = add("LCD2", EIGHT_BIT);
        // Entry mode 0x04 decrements the address. After H at 0, the i goes to 0x7f, outside the
        // visible columns but kept in ddram, and the program still reaches its end.
        runHello(HELLO.replace("\tmovlw 0x06\n", "\tmovlw 0x04\n"));
        assertEquals(1, cpu.getReg(0x21));
        assertEquals('H', ((int[][]) Started.get(Started.get(lcd, "LCD"), "lcd"))[0][0]);
        assertEquals('i', ((int[]) Started.get(lcd, "ddram"))[0x7f]);
    }

    @Test
    public void lcd2FourBitDataNibblesPairUp() throws Exception {
        Plugin lcd = add("LCD2");
        // Drives a 4-bit display on port B. nib sends the low nibble of W ORed with 0x23, where
        // bit 6 is set for data, then pulses RB5. The nibbles 3, 3, 2 switch to 4-bit mode, and
        // 0x28, 0x0c, 0x01 and 0x06 set it up. byte sends the swapped high nibble first, then
        // falls through into nib for the low one. The data bytes 0x54, 0x3d, 0x32 and 0x35 spell
        // T=25.
        runHello("\tbsf 3,5\n\tclrf 6\n\tbcf 3,5\n\tclrf 6\n\tclrf 0x23\n"
            + "\tmovlw 3\n\tcall nib\n\tmovlw 3\n\tcall nib\n\tmovlw 2\n\tcall nib\n"
            + "\tmovlw 0x28\n\tcall cmd\n\tmovlw 0x0c\n\tcall cmd\n\tmovlw 0x01\n\tcall cmd\n"
            + "\tmovlw 0x06\n\tcall cmd\n\tmovlw 0x54\n\tcall dat\n\tmovlw 0x3d\n\tcall dat\n\tmovlw 0x32\n\tcall dat\n"
            + "\tmovlw 0x35\n\tcall dat\n\tbsf 0x21,0\ndone\tgoto done\n"
            + "cmd\tclrf 0x23\n\tgoto byte\ndat\tbsf 0x23,6\nbyte\tmovwf 0x24\n\tswapf 0x24,0\n\tcall nib\n"
            + "\tmovf 0x24,0\nnib\tandlw 0x0f\n\tiorwf 0x23,0\n\tmovwf 6\n\tbsf 6,5\n\tbcf 6,5\n\treturn\n");
        int[][] cells = (int[][]) Started.get(Started.get(lcd, "LCD"), "lcd");
        assertEquals("T=25", new String(new char[] { (char) cells[0][0], (char) cells[0][1],
            (char) cells[0][2], (char) cells[0][3] }));
    }

    @Test
    public void lcd2ConfigSetWhileShownTakesTheNewPorts() throws Exception {
        Plugin lcd = add("LCD2");
        final List list = (List) Started.get(app.pluginLoader, "currentList");
        // The second list entry is the LCD2 just added. Set, while it is shown, must rewire it to
        // port A control and port B data so that HELLO works.
        selectSecond(list);
        ((TextField) Started.get(app.pluginLoader, "configTF")).setText("Port A:RSE,Port B:76543210");
        Started.press(app.pluginLoader, Txt.get(Txt.BTN_SET));
        runHello();
        int[][] cells = (int[][]) Started.get(Started.get(lcd, "LCD"), "lcd");
        assertEquals('H', cells[0][0]);
        assertEquals('i', cells[0][1]);
    }

    @Test
    public void specialRegisterRows() throws Exception {
        Plugin regs = add("SpecialRegister");
        Started.assemble(app, "\tmovlw 0x2c\n\tmovwf 4\n\tbsf 3,0\n");
        steps(3);
        Object display = Started.get(regs, "display");
        // After three steps the STATUS label shows register 3 in hex, and the FSR label shows 2C.
        assertEquals(Util.byteString(cpu.getReg(3)),
            ((javax.swing.JLabel) Started.get(display, "jLStatusHex")).getText());
        assertEquals("2C", ((javax.swing.JLabel) Started.get(display, "jLFsrHex")).getText());
    }

    @Test
    public void pluginManager() throws Exception {
        PluginLoader loader = app.pluginLoader;
        final List list = (List) Started.get(loader, "currentList");
        TextArea help = (TextArea) Started.get(loader, "helpTA");
        // Add New is answered with the type Switch, which becomes the second list entry, and
        // Rename calls it Door. Show, About, Help and Set then act on the selected plugin, with
        // Set echoing the config in the help area. Remove drops it from the list and hides it.
        Started.press(loader, Txt.get(Txt.BTN_ADD_NEW));
        Started.answer("Switch", "OK");
        assertEquals("Switch", list.getItem(1));
        selectSecond(list);
        Started.press(loader, Txt.get(Txt.BTN_RENAME));
        Started.answer("Door", "OK");
        assertEquals("Door", list.getItem(1));
        Plugin door = (Plugin) ((Hashtable) Started.get(loader, "pluginHash")).get("Door");
        Started.press(loader, Txt.get(Txt.BTN_SHOW));
        assertTrue(door.isVisible());
        Started.press(loader, Txt.get(Txt.BTN_ABOUT));
        assertEquals(door.getAbout(), help.getText());
        Started.press(loader, Txt.get(Txt.BTN_HELP));
        assertEquals(door.getHelp(), help.getText());
        ((TextField) Started.get(loader, "configTF")).setText("Port A:1");
        Started.press(loader, Txt.get(Txt.BTN_SET));
        assertEquals("Port A:1", door.getConfig());
        assertEquals(Txt.get(Txt.PLUGINS_UPDATED, "Port A:1"), help.getText());
        Started.press(loader, Txt.get(Txt.BTN_REMOVE));
        assertEquals(1, list.getItemCount());
        assertFalse(door.isVisible());
    }
}
