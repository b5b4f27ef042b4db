/*
 * Shows one bit of a named port as a round lamp, with the config text as a label beside it.
 * readConfig parses a description of the form port name, colon, one bit digit and an optional
 * colour letter r, g or b, and checks the port and bit against machineState. Once shown, the
 * plugin is registered as a port listener for that port name. Each portEvent stores the whole port
 * value and repaints, and the canvas then tests the configured bit to choose a bright or dark
 * shade of the colour.
 */
package norvilor.plugins;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.SystemColor;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.Port;
import norvilor.PortListener;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/** Better LED output device.
 */

public class BetterLed extends Plugin implements PortListener {
    /**
     * currentState holds the last full port value received, not just one bit; bitNumber is the
     * index that paint tests in it.
     */
    int currentState, bitNumber;
    LedCanvas led;
    String config, portName;
    Label configLab;
    Color ledColour;

    /**
     * Holds no lamp state of its own and reads the owner's fields each time it paints.
     */
    static class LedCanvas extends Canvas {
        int myWidth, myHeight;
        private final BetterLed owner;

        public void paint(Graphics g) {
            super.paint(g);
            // Example: bitNumber 3 gives mask 8; a port value of 0x0C has that bit set, so the
            // lamp is drawn bright, while 0x04 draws it dark.
            if ((owner.currentState & 1<<owner.bitNumber)==0)
                g.setColor(owner.ledColour.darker().darker());
            else
                g.setColor(owner.ledColour.brighter().brighter());
            // Draws a circle inset 5 pixels on each side of a 26 by 26 area, giving a diameter of
            // 16.
            g.fillOval(5,5,26-10,26-10);
        }
        /**
         * Returning the preferred size keeps layouts from shrinking the lamp below the size given
         * to the constructor.
         */
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
        public Dimension getPreferredSize() {
            return new Dimension(myWidth, myHeight);
        }
        public LedCanvas(BetterLed o, int w, int h) {
            owner = o;
            myWidth = w;
            myHeight = h;
        }
    }

    /**
     * The canvas and label are created before readConfig runs, because readConfig writes the label
     * text and may repaint the canvas.
     */
    public void init(String description) throws NorviLorException {
        setLayout(new BorderLayout());
        setResizable(false);
        setBackground(SystemColor.control);
        led = new LedCanvas(this,26,26);
        add(led, BorderLayout.CENTER);
        configLab = new Label(description+"  ");
        add(configLab, BorderLayout.EAST);
        currentState=0;
        ledColour=Color.red;
        readConfig(description);
    }

    /**
     * Registration uses portName, which only a successful readConfig sets.
     */
    public void showPlugin(boolean vis) {
        setVisible(vis);
        if (vis) machineState.addPortListener(this, portName);
        else machineState.removePortListener(this);
    }

    public int configType() {return PLUGIN_GUI;}
    public String getConfig() {return config;}

    /**
     * Returns null on success or a help or error message; on any failure the bit, port, colour and
     * config keep their previous values.
     */
    public String readConfig(String description) {
        // The first colon splits the port name from the bit digit. Example: for "Port A:3g", p is
        // 6, the length is 9, and the character at index 7 is '3'.
        int p = description.indexOf(':');
        // Rejects a missing colon, a colon as the last character, and a non-digit after the colon.
        if (p<0
            || p>description.length()-2
            || !Character.isDigit(description.charAt(p+1))) {
            return getHelp();
        }
        // A colour letter is checked only when more than one character follows the colon; "Port
        // A:3" skips this test, while "Port A:3x" is rejected.
        if (p<description.length()-2
            && !description.endsWith("r")
            && !description.endsWith("g")
            && !description.endsWith("b")) {
            return getHelp();
        }
        // Only one character is read, so bits from 0 to 9 can be configured.
        int myBit = Character.getNumericValue(description.charAt(p+1));
        String portN = description.substring(0, p);
        Port port = machineState.getPort(portN);
        if (port==null) {
            return TxtBaseClass.get(Txt.EX_INVALID_PORT, portN);
        }
        // The bit must be below the port width; with an 8-bit port, bit 8 gives 9 > 8 and is
        // rejected.
        if (myBit+1>port.getBitWidth()) {
            return TxtBaseClass.get(Txt.EX_INVALID_BIT, new String[]{portN,
                                                            Integer.toString(myBit)});
        }
        bitNumber = myBit; portName = portN;
        // Without a colour letter the colour stays as it was, which is red after init.
        if (description.endsWith("r")) {ledColour=Color.red;}
        if (description.endsWith("g")) {ledColour=Color.green;}
        if (description.endsWith("b")) {ledColour=Color.blue;}
        // Re-registers so the listener follows a changed port name. This happens only while
        // visible, matching showPlugin.
        if (isVisible()) {
            machineState.removePortListener(this);
            machineState.addPortListener(this, portName);
        }
        config=description;
        configLab.setText(description);
        // Repaints at once only when the canvas already has a graphics context.
        if (led.getGraphics()!=null) led.paint(led.getGraphics());
        return null;
    }

    public String getAbout() {return TxtBaseClass.get(Txt.PLG_LED_ABOUT);}

    public String getHelp() {return TxtBaseClass.get(Txt.PLG_LED_HELP);}

    public void portEvent(int portState, long time, int port) {
        currentState=portState;
        led.paint(led.getGraphics());
    }

    /**
     * Asks for the configured bit only; for example, bit 3 gives 8. The port argument is ignored.
     */
    public int getBitmask(int port) {
        return 1<<bitNumber;
    }

    public BetterLed(Component parent, MachineState ms, RobustReaderIF s, String desc)
        throws NorviLorException
    {
        super(parent,ms,s,desc);
    }

}
