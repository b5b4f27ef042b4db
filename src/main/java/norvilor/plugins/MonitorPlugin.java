package norvilor.plugins;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.Processor;
import norvilor.ProcessorListener;
import norvilor.Util;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * General purpose monitor plugin.<br>
 */
public class MonitorPlugin extends Plugin implements ActionListener,ProcessorListener {
	private Label statusLab;
	private List memoryList;

	public void init(String config) throws NorviLorException {
		setResizable(true);
		setBackground(SystemColor.control);
		setLayout(new BorderLayout());
		     
		Button closeButton = new Button("Close");
		closeButton.addActionListener(this);
		add(closeButton, "South");
		add(memoryList = new List(20));
		memoryList.setFont(new Font("Monospaced", Font.PLAIN, 11));
	}
	
	/**
	 * Processor state listener
	 */
	public void processorStateChange(int state, String string) {
		// Every processor state but running triggers a full rescan.
		if(state != Processor.STATE_RUNNING)
			updateMonitor();
	}
	
	/**
 	 * Scans registers and memory and writes values to memoryList
	 */
	public void updateMonitor() {
		// The list is disabled while rows are rewritten and enabled again at the end.
		memoryList.setEnabled(false);
		int line = 0;

		/* Show register bank */
		addToList("Registers:", line++);
		// The register count is the number of banks times the bank size, shown 16 per row. With 40
		// registers, the rows start at 0, 16 and 32 and hold 16, 16 and 8 values.
		int regsize = machineState.getParameter(MachineState.PARAM_BANKS) *
				machineState.getParameter(MachineState.PARAM_BANK_SIZE);
		for(int y=0;y<regsize;y+=16) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(Util.wordString(y));
			buffer.append(":  ");
			for(int x=0;x<Math.min(16,(regsize-y));x++) {
				// Registers that fail validReg show as "xx" so the columns stay aligned.
				if(machineState.validReg(y+x))
					buffer.append(Util.byteString(machineState.getReg(y+x)));
				else
					buffer.append("xx");
				buffer.append(" ");				
			}
			buffer.append(" ");
			for(int x=0;x<Math.min(16,(regsize-y));x++)
				buffer.append(machineState.regChar(y+x));
			addToList(buffer.toString(), line);
			line++;
		}
		
		/* Show EEPROM memory */
		addToList("", line++);
		addToList("EEProm:", line++);		
		int memsize = machineState.getParameter(MachineState.PARAM_EEPROM_SIZE);
		for(int y=0;y<memsize;y+=16) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(Util.wordString(y));
			buffer.append(":  ");
			for(int x=0;x<Math.min(16,(memsize-y));x++) {
				buffer.append(Util.byteString(machineState.chipData[y+x]));
				buffer.append(" ");					
			}
			buffer.append(" ");
			for(int x=0;x<Math.min(16,(memsize-y));x++) {
				int val = machineState.chipData[y+x];
				// Only printable ASCII from 32 to 127 is shown as text. Any other byte shows as
				// '.'.
				if((val>31)&&(val<128))
					buffer.append((char)val);
				else
					buffer.append(".");
			}
			addToList(buffer.toString(), line);
			line++;
		}
		memoryList.setEnabled(true);
	}
	
	/**
	 * Writes text to memoryList, overwrites existing line if present
	 */
	private void addToList(String item, int index) {
		// Rows are appended past the end or replaced only when the text differs. Rows beyond the
		// last index written are never removed.
		if(memoryList.getItemCount() <= index)
			memoryList.add(item, index);
		else if(!memoryList.getItem(index).equals(item))
			memoryList.replaceItem(item,index);		
	}
		
	/**
	 * Displays the Plugin when a show result is posted by the plugin manager
	 * 
	 * @param show If true then display the plugin, else hide it
	 */
	public void showPlugin(boolean show) {
		// The size is reset on every show or hide, so user resizing is lost.
		setSize(400, 300);
		setVisible(show);
		if (show) {
			((Processor)machineState).addProcessorListener(this);
			updateMonitor();
		} else {
			((Processor)machineState).removeProcessorListener(this);
		}
	}
	
	public int configType() {
		return PLUGIN_NONE;
	}
	
	public String getConfig() {
		return null;
	}
	
	public String readConfig(String config) {
		return null;
	}

	public String getAbout() {
		return TxtBaseClass.get(Txt.PLG_MEMORY_ABOUT);
	}

	public String getHelp() {
		return null;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Close also unregisters the processor listener through showPlugin.
		showPlugin(false);
	}
	
	/**
	 * Java Plugin System constructor.
	 */
	public MonitorPlugin(Component parent, MachineState machine, RobustReaderIF reader, String initConfig) throws NorviLorException {
		super(parent, machine, reader, initConfig);
	}
} // Plugin class
