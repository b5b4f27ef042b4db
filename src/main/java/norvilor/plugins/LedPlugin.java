/*
 * Shows one LED that follows bit 0 of "Port B". The plugin listens to the port only while visible.
 * Each port event stores the value and paints the canvas at once. The canvas reads that value
 * through its plugin reference.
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
 * Single red LED.<br>
 */
public class LedPlugin extends Plugin implements PortListener {
	private int currentState;
	private LedCanvas led;
	
	public void init(String config) throws NorviLorException {
		setLayout(new BorderLayout());
		setResizable(false);
		setBackground(SystemColor.control);
		// A single 26x26 cell holds the one LED.
		led = new LedCanvas(this,26, 26);
		add(led, "Center");
		currentState = 0;
	}

	/**
	 * 0x01 matches the single bit that the canvas tests.
	 */
	public int getBitmask(int port){ return(0x01); }

	public void showPlugin(boolean show) {
		setVisible(show);
		// Removing the listener on hide means no port events reach the window while it is hidden.
		if (show)
			machineState.addPortListener(this, "Port B");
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
		return(TxtBaseClass.get(Txt.PLG_SIMPLE_ABOUT));
	}

	public String getHelp() {
		return(null);
	}

	public void portEvent(int state, long cycles, int port) {
		currentState = state;
		led.paint(led.getGraphics());
	}
	
	static class LedCanvas  extends Canvas {
		int myWidth;
		int myHeight;
		private final LedPlugin plugin;
	
		public void paint(Graphics g) { 
			super.paint(g);
	
			// Only bit 0 counts: 0xFE draws the LED dark and 0x01 draws it lit.
			if((plugin.currentState & 0x01)==0)
				g.setColor(Color.red.darker().darker());
			else
				g.setColor(Color.red.brighter().brighter());
			// A 16-pixel circle at (5,5) leaves a 5-pixel margin on each side of the 26-pixel
			// cell.
			g.fillOval(5, 5, 16, 16);
		}
	
		public Dimension getMinimumSize() {
			return(getPreferredSize());
		}
	
		public Dimension getPreferredSize() {
			return(new Dimension(myWidth,myHeight));
		}
	
		public LedCanvas(LedPlugin p, int w, int h) {
			plugin = p;
			myWidth = w;
			myHeight = h;
		}
	}
	/**
	 * Java Plugin System constructor.
	 */
	public LedPlugin(Component parent, MachineState machine, RobustReaderIF reader, String initConfig) throws NorviLorException {
		super(parent, machine, reader, initConfig);
	}
} // Plugin class
