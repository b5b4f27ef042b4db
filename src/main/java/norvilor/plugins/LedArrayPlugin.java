/*
 * Shows four LEDs that follow the low four bits of "Port B". While the window is shown, the plugin
 * is registered as a port listener. Each portEvent stores the port value in currentState and
 * paints the LedCanvas at once. The canvas reads currentState back through its plugin reference to
 * pick each LED's colour.
 */
package norvilor.plugins;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.PortListener;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * Four red LED's.<br>
 */
public class LedArrayPlugin extends Plugin implements PortListener {
	private int currentState;
	private LedCanvas led;
	
	public void init(String config) throws NorviLorException {
		setLayout(new BorderLayout());
		setResizable(false);
		setBackground(SystemColor.control);
		// Width 26*4 = 104 gives each of the four LEDs its own 26-pixel cell.
		led = new LedCanvas(this,26*4, 26);
		add(led, "Center");
		currentState = 0;
	}

	public int getBitmask(int port){ return(0x0f); }

	public void showPlugin(boolean show) {
		setVisible(show);
		if (show) {
			machineState.addPortListener(this, "Port B");			
		}
		else
			machineState.removePortListener(this);
	}

	public int configType() {
		return PLUGIN_NONE;
	}

	public String getConfig() {
		return null;
	}

	public String readConfig(String arg) {
		return null;
	}

	public String getAbout() {
		return(TxtBaseClass.get(Txt.PLG_ARRAY_ABOUT));
	}

	public String getHelp() {
		return(null);
	}

	/**
	 * The whole port value is stored, but only bits 0-3 are drawn; painting goes straight through
	 * the canvas graphics, not through a queued repaint.
	 */
	public void portEvent(int state, long cycles, int port) {
		currentState = state;
		led.paint(led.getGraphics());
	}
	
	static class LedCanvas  extends Canvas {
		int myWidth;
		int myHeight;
		private final LedArrayPlugin plugin;
	
		public void paint(Graphics g) { 
			super.paint(g);
			// Bit n drives LED n: a state of 0x05 lights LEDs 0 and 2 and dims LEDs 1 and 3.
			for(int n=0;n<4;n++) {
				if((plugin.currentState & (1<<n))==0)
					g.setColor(Color.red.darker().darker());
				else
					g.setColor(Color.red.brighter().brighter());
				// Each 16-pixel circle starts 5 pixels into its cell, so LED 3 starts at x = 26*3
				// + 5 = 83.
				g.fillOval(26*n + 5, 5, 16, 16);
			}
		}
	
		public Dimension getMinimumSize() {
			return(getPreferredSize());
		}
	
		public Dimension getPreferredSize() {
			return(new Dimension(myWidth,myHeight));
		}
	
		public LedCanvas(LedArrayPlugin p, int w, int h) {
			plugin = p;
			myWidth = w;
			myHeight = h;
		}
	}
	/**
	 * Java Plugin System constructor.
	 */
	public LedArrayPlugin(Component parent, MachineState machine, RobustReaderIF reader, String initConfig) throws NorviLorException {
		super(parent, machine, reader, initConfig);
	}
} // Plugin class
