/*
 * A panel that manages running plugin instances. readSettings loads the catalogue of available
 * plugin types, each mapped to a "className[:config]" link, and then re-creates the saved current
 * plugins. New instances are built by reflection in loadPlugin, kept in a table under a unique
 * display name and listed in the left-hand list. The buttons on the right act on the selected list
 * entry, and currentStateChanged keeps their enabled state in step with that selection and the
 * plugin's config type. setMachineState forwards a new machine state to every live plugin.
 */
package norvilor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import norvilor.util.GUIUtils;
import norvilor.util.LogListener;
import norvilor.util.RobustReaderIF;
import norvilor.util.Setting;
import norvilor.util.SettingsController;
import norvilor.util.SettingsGroup;
import norvilor.util.SimpleDialog;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

class PluginLoader extends Panel implements ActionListener, ItemListener
{
	private Frame owner;
	private RobustReaderIF reader;
	private MachineState machineState;

	/**
	 * Display name to live Plugin; its keys are kept equal to the entries of currentList.
	 */
	private Hashtable pluginHash;
	/**
	 * Plugin type name to class link, as read from the available-plugins settings group.
	 */
	private Hashtable pluginData;
	/**
	 * Type names offered by the Add dialog, in settings order.
	 */
	private Vector availablePlugins;
	
	private List currentList;
	private Choice pluginChoice;
	private Button showBtn, configBtn, aboutBtn, helpBtn,
		 addBtn, removeBtn, renameBtn;

	private Label currentLabel;
	private TextField configTF;
	private TextArea helpTA;
	private LogListener logging;

	/**
	 * The available group must be read first, because addPlugin, through loadPlugin, looks each
	 * type up in pluginData and rejects unknown ones.
	 */
	public void readSettings(SettingsController sc)
	{
		SettingsGroup sg = sc.getSettingsGroup("available-plugins");

		if (sg != null)
		{
			Setting s;
			
			for (int i = 0; i < sg.countSettings(); i++)
			{
				s = sg.getSetting(i);
				String name = s.getName();
				String className = s.getValue();
				availablePlugins.addElement(name);
				pluginData.put(name, className);
			}
		}
		
		// Each setting's name is the plugin type and its value is the "displayName[:config]"
		// string that addPlugin parses.
		sg = sc.getSettingsGroup("current-plugins");

		if (sg != null)
		{
			Setting s;
			
			for (int i = 0; i < sg.countSettings(); i++)
			{
				s = sg.getSetting(i);
				String name = s.getName();
				String initConfig = s.getValue();
				addPlugin(name, initConfig);
			}
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		// plugin stays null when nothing is selected. Every button except Add relies on
		// currentStateChanged disabling it in that case.
		String pluginChoiceName = currentList.getSelectedItem();
		Plugin plugin = null;
		if (pluginChoiceName != null)
			plugin = (Plugin) pluginHash.get(pluginChoiceName);

		if (ae.getSource() == showBtn)
		{
			plugin.showPlugin(true);
		}
		else if (ae.getSource() == aboutBtn)
		{
			helpTA.setText(plugin.getAbout());
		}
		else if (ae.getSource() == helpBtn)
		{
			String helpString = plugin.getHelp();
			if (helpString != null)
				helpTA.setText(helpString);
		}
		else if (ae.getSource() == configBtn)
		{
			// readConfig returns null on success, so a non-null result is shown as an error
			// message.
			String s = plugin.readConfig(configTF.getText());
			if (s != null)
			{
				helpTA.setText(s);
			}
			else
				helpTA.setText(TxtBaseClass.get(Txt.PLUGINS_UPDATED, configTF.getText()));
		}
		else if (ae.getSource() == removeBtn)
		{
			// Hidden and disposed before removal, since the loader keeps no further reference to it.
			plugin.showPlugin(false);
			plugin.dispose();
			pluginHash.remove(pluginChoiceName);
			currentList.remove(pluginChoiceName);
			currentStateChanged();
		}
		else if (ae.getSource() == addBtn)
		{
			SimpleDialog sd = new SimpleDialog(owner, TxtBaseClass.get(Txt.PLUGINS_ADD), SimpleDialog.USER_CHOICE);
			sd.setChoices(availablePlugins);
			if (sd.showDialog())
				addPlugin(sd.getResult(), null);
		}
		else if (ae.getSource() == renameBtn)
		{
			String s = getPluginName(pluginChoiceName);
			if (s != null)
			{
				// The entry is replaced at the same index and selected again, and the table key is
				// moved so that the list and pluginHash stay in step.
				int n = currentList.getSelectedIndex();
				currentList.replaceItem(s, n);
				currentList.select(n);
				pluginHash.remove(pluginChoiceName);
				pluginHash.put(s, plugin);
				plugin.setPluginTitle(s);
				currentStateChanged();
			}
		}
	}

	/**
	 * The state is also kept so that plugins loaded later are built with it.
	 */
	public void setMachineState(MachineState ms)
	{
		machineState = ms;
		for (Enumeration e = pluginHash.elements(); e.hasMoreElements(); )
		{
			Plugin plugin = (Plugin) e.nextElement();
			plugin.setMachineState(ms);
		}
	}

	/**
	 * type is the plugin type. nameAndConfig, if given, is "displayName[:config]". For example,
	 * "Mem:0-100" gives display name "Mem" and config "0-100". Without a colon, the whole string
	 * is the name and loadPlugin falls back to the stored config.
	 */
	public void addPlugin(String type, String nameAndConfig)
	{
		String name = type;
		int n;
		int c = 1;
		String oldName = null;
		String initConfig = null;

		if (nameAndConfig != null)
		{
			n = nameAndConfig.indexOf(":");
			if (n < 0)
				n = nameAndConfig.length();
			else
				initConfig = nameAndConfig.substring(n + 1, nameAndConfig.length());
			name = nameAndConfig.substring(0, n);
		}

		Plugin plugin;
		
		try
		{
			// Loading happens before a name is reserved, so a failure adds nothing to the table or
			// the list.
			plugin = loadPlugin(type, initConfig);
		}
		catch (NorviLorException mse)
		{
			StringWriter stw = new StringWriter();
			PrintWriter pw = new PrintWriter(stw);
			mse.printStackTrace(pw);
			pw.close();
			helpTA.setText("Exception whilst getting plugin:\n" + stw.toString());
			logging.announce(mse.toString());
			return;
		}
		
		// On a clash the name becomes the type plus a counter starting at 2. For example, adding
		// "Mem" a third time tries "Mem", then "Mem :2", and settles on "Mem :3". A custom name
		// that clashes also falls back to this type-based form.
		while (pluginHash.containsKey(name))
		{
			oldName = name;
			name = type + " :" + (++c);
		}

		pluginHash.put(name, plugin);
		
		// A renamed entry is inserted just after the last name that clashed, so numbered copies
		// group together; otherwise it is appended.
		if (oldName != null)
		{
			for (int i = 0; i < currentList.getItemCount(); i++)
			{
				if (currentList.getItem(i).equals(oldName))
				{
					currentList.add(name, i + 1);
					break;
				}
			}
		}
		else
			currentList.add(name);

		plugin.setPluginTitle(name);

	}

	/**
	 * Re-shows the input dialog until the user enters a name not already in the list, or cancels,
	 * which returns null. Entering the plugin's current name counts as a clash, since it is still
	 * in the list.
	 */
	private String getPluginName(String pluginName)
	{
		String pn = null;
		SimpleDialog sd = new SimpleDialog(owner, TxtBaseClass.get(Txt.PLUGINS_NAME), SimpleDialog.USER_INPUT);
		sd.setText(pluginName);
		while (sd.showDialog())
		{
			pn = sd.getResult();
			boolean repeat = false;
			for (int i = 0; i < currentList.getItemCount(); i++)
			{
				if (currentList.getItem(i).equals(pn))
				{
					repeat = true;
					break;
				}
			}

			if (repeat)
			{
				sd.setMessage(TxtBaseClass.get(Txt.PLUGINS_EXISTS));
			}
			else
			{
				return pn;
			}
		}

		// cancelled
		return null;
	}

	public void itemStateChanged(ItemEvent ie)
	{
		if (ie.getSource() == currentList)
		{
			currentStateChanged();
		}
	}

	private void currentStateChanged()
	{
		String pluginChoiceName = currentList.getSelectedItem();
		removeBtn.setEnabled(pluginChoiceName != null);
		renameBtn.setEnabled(pluginChoiceName != null);
		showBtn.setEnabled(pluginChoiceName != null);
		aboutBtn.setEnabled(pluginChoiceName != null);

		if (pluginChoiceName == null)
		{
			helpTA.setText("");
			configTF.setText("");
			configBtn.setEnabled(false);
			helpBtn.setEnabled(false);
			currentLabel.setText(TxtBaseClass.get(Txt.PLUGINS_SELECTED));
		}
		else
		{
			Plugin plugin = (Plugin) pluginHash.get(pluginChoiceName);
			currentLabel.setText(pluginChoiceName);
			helpTA.setText(plugin.getAbout());
			int configType = plugin.configType();
			// Only GUI-configured plugins get an editable field prefilled with getConfig and an
			// enabled Help button.
			if (configType == Plugin.PLUGIN_GUI)
			{
				configBtn.setEnabled(true);
				helpBtn.setEnabled(true);
				configTF.setText(plugin.getConfig());
				configTF.setEditable(true);
			}
			else
			{
				// A self-configuring plugin keeps the Set button but gets an empty, read-only
				// field, so readConfig receives "" when Set is pressed.
				if (configType == Plugin.PLUGIN_SELF)
					configBtn.setEnabled(true);
				else
					configBtn.setEnabled(false);
				configTF.setEditable(false);

				configTF.setText("");
				helpBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Config precedence: a non-null config, otherwise the text after the first colon in the link,
	 * otherwise "". For example, the link "a.B:x" loads class a.B with config "x".
	 */
	public Plugin loadPlugin(String type, String config) throws NorviLorException
	{
		String className = "";
		
		if (!pluginData.containsKey(type))
			throw new NorviLorException(Txt.EX_NO_SUCH_PLUGIN, type);

		try
		{
			String pluginLink = (String) pluginData.get(type);

			String initConfig = "";
			int n = pluginLink.indexOf(":");
			if (n >= 0)
			{
				className = pluginLink.substring(0, n);
				initConfig = pluginLink.substring(n + 1, pluginLink.length());
			}
			else
				className = pluginLink;

			// stored config -> local config -> default empty string
			if (config != null)
				initConfig = config;

			// getConstructor finds only a public constructor whose parameter types match these
			// four exactly.
			Class pluginClass = Class.forName(className);
			Class parameters[] = new Class[]
			{ Component.class, MachineState.class, RobustReaderIF.class, String.class };

			Constructor cons = pluginClass.getConstructor(parameters);

			Object[] values = new Object[]
			{ owner, machineState, reader, initConfig };
			Plugin plugin = (Plugin) cons.newInstance(values);

			return plugin;
		}
		catch (InvocationTargetException ite)
		{

			// Exceptions thrown by the plugin constructor, including those from its init, arrive
			// wrapped in this exception. The cause is printed and then reported as a plugin
			// exception.
			Throwable t = ite.getTargetException();
			System.out.println("Invocation exception for " + className + " :" + t);
			t.printStackTrace();
			throw new NorviLorException(Txt.EX_PLUGIN_EXCEPTION, className);
		}
		catch (NoSuchMethodException nsme)
		{
			throw new NorviLorException(Txt.EX_NO_PLUGIN_METHOD, className);
		}
		catch (InstantiationException ie)
		{
			throw new NorviLorException(Txt.EX_CANNOT_INSTANTIATE, className);
		}
		catch (IllegalAccessException iae)
		{
			iae.printStackTrace();
			throw new NorviLorException(Txt.EX_ILLEGAL_ACCESS, className);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NorviLorException(Txt.EX_CLASS_NOT_FOUND, className);
		}
	}

	
	public PluginLoader(Frame parent, SettingsController sc, RobustReaderIF rr, MachineState ms, LogListener logging)
	{
		owner = parent;
		reader = rr;
		machineState = ms;
		this.logging = logging;

		pluginData = new Hashtable();
		pluginHash = new Hashtable();
		availablePlugins = new Vector();

		// The left half holds the current list with Remove, Rename and Add; the right half holds
		// the selection label, the action buttons, the config row and the text area.
		setLayout(new GridLayout(1, 2));

		Panel p = new Panel();
		p.setLayout(new GridLayout(1, 3));
		removeBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_REMOVE, this, false);
		renameBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_RENAME, this, false);
		addBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_ADD_NEW, this);

		currentList = new List();
		currentList.addItemListener(this);

		Panel clp = new Panel();
		clp.setLayout(new BorderLayout(4, 4));
		clp.add(new Label(TxtBaseClass.get(Txt.PLUGINS_CURRENT), Label.CENTER), BorderLayout.NORTH);
		clp.add(currentList, BorderLayout.CENTER);
		clp.add(p, BorderLayout.SOUTH);

		add(clp);

		Panel rightPanel = new Panel();
		add(rightPanel);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		rightPanel.setLayout(gbl);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		p = new Panel();
		gbl.setConstraints(p, gbc);
		rightPanel.add(p);

		currentLabel = new Label(TxtBaseClass.get(Txt.PLUGINS_SELECTED), Label.CENTER);
		p.add(currentLabel);

		p = new Panel();
		gbl.setConstraints(p, gbc);
		rightPanel.add(p);
		showBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_SHOW, this, false);
		aboutBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_ABOUT, this, false);
		helpBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_HELP, this, false);

		p = new Panel();
		gbl.setConstraints(p, gbc);
		rightPanel.add(p);
		p.add(new Label(TxtBaseClass.get(Txt.PLUGINS_CONFIG)));
		p.add(configTF = new TextField(18));
		configBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_SET, this, false);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(4, 4, 4, 4);
		helpTA = new TextArea("", 10, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
		gbl.setConstraints(helpTA, gbc);
		rightPanel.add(helpTA);

		// read in stored plugin information
		readSettings(sc);

		validate();
	}

}
