package norvilor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import norvilor.util.RobustReaderIF;

/**
 * Base class for custom plugins.
 *
 * All plugins extend this class and provide a public constructor taking
 * (Component, MachineState, RobustReaderIF, String).
 * Plugins provide the following methods:
 *
 * int configType()
 * String getAbout()
 * String getHelp()
 * String getConfig()
 * String readConfig(String)
 *
 */
public abstract class Plugin extends java.awt.Frame
{
	/**
	 * No configuration is available.
	 */
	public static final int PLUGIN_NONE = 0;
	
	/**
	 * Both a text field that reads input and a button are used for configuration
	 */
	public static final int PLUGIN_GUI = 1;
	
	/**
	 * A button is used for configuration, class handles situation itself
	 */
	public static final int PLUGIN_SELF = 2;

	/**
	 * Called to show or hide the plugin.
	 * Implement this and call setVisible(state).
	 */
	abstract public void showPlugin(boolean state);

	/**
	 * This method returns the type of configuration that is available for this plugin.
	 * See static configuration variables above.
	 */
	abstract public int configType();

	/**
	 * This method, called when PLUGIN_GUI, is expected to return a String
	 * that will be initially placed into a text field when this plugin is selected.
	 */
	abstract public String getConfig();

	/**
	 * Interprets the String read from the configuration text field.
	 * Must return an error message, null if successful.
	 */
	abstract public String readConfig(String s);

	/**
	 * This method must return a brief description of your plugin.
	 */
	abstract public String getAbout();

	/**
	 * This method must return information on how to use your plugin, or can return null.
	 */
	abstract public String getHelp();

	/**
	 * Sets the machine state; a visible plugin is shown again so it can refresh.
	 */
	public void setMachineState(MachineState ms)
	{
		// Plugins read the new state through the protected field.
		machineState = ms;
		if (isVisible())
			setVisible(true);
	}

	/**
	 * Set before init() runs, so subclasses can use them during initial configuration.
	 */
	protected MachineState machineState;
	protected RobustReaderIF reader;
	protected java.awt.Component owner;

	/**
	 * For the plugin class's constructor, instance variables are set, but the init()
	 * method is always called for initial configuration.
	 */
	public Plugin(java.awt.Component owner, MachineState ms, RobustReaderIF rr, String initConfig) throws NorviLorException
	{
		machineState = ms;
		reader = rr;
		this.owner = owner;

		// This runs inside the superclass constructor, before the subclass's field initializers.
		// Values that init() stores in subclass fields with initializers are overwritten
		// afterwards.
		init(initConfig);
		
		// Closing goes through showPlugin(false), so the subclass decides how to hide.
		addWindowListener(new PluginHider(this));

		// Packed after init() so the components added there set the window size.
		pack();
	}

	/**
	 * Called from the constructor with the initial configuration.
	 */
	abstract public void init(String initConfig) throws NorviLorException;

	/**
	 * The loader uses this to show the plugin's display name as the window title.
	 */
	public void setPluginTitle(String t)
	{
		setTitle(t);
	}
	
	static class PluginHider extends WindowAdapter
	{
		private final Plugin plugin;

		public void windowClosing(WindowEvent e)
		{
			plugin.showPlugin(false);
		}
		
		PluginHider(Plugin plugin)
		{
			this.plugin = plugin;
		}
		
	}

}
