/*
 * Offers a 4 by 4 grid of buttons for the values 0 to F. Pressing a button writes its index as a
 * 4-bit number to the port bits that the config maps to the signals 3, 2, 1 and 0. The mapping is
 * built by a PortMapper in readConfig, and a bad config aborts init. Closing the window only hides
 * it.
 */
package norvilor.plugins;

import java.awt.Button;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.Port;
import norvilor.PortMapper;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;

/** Key pad with 16 keys, 0-F.
 */
public class KeyPlugin extends Plugin
    implements ActionListener
{

    Label status;
    int currentState;
    String port;
    Button[] buttons;
    Port selectedPort;
    PortMapper portMapper;
    String config;

    /**
     * Closing the window hides the key pad instead of disposing it, so it can be shown again.
     */
    static class SwitchHider extends WindowAdapter {
        private final KeyPlugin owner;
        public void windowClosing(WindowEvent e) {
            owner.setVisible(false);
        }
        SwitchHider(KeyPlugin o) {owner=o;}
    }

    public KeyPlugin(Component parent, MachineState ms, RobustReaderIF s,
                       String desc) throws NorviLorException
    {
      super(parent,ms,s,desc);
    }

    public void init(String desc) throws NorviLorException {
        setBackground(SystemColor.control);
        setLayout(new GridLayout(4,4));
        buttons = new Button[16];
        // Buttons 0 to 9 are labelled "00" to "09", and 10 to 15 get a single letter from hex, so
        // the array index equals the key value.
        for(int n=0;n<16;n++){
            if(n<10){
                buttons[n]= new Button("0"+n);
            } else{
                buttons[n]= new Button(hex(n));
            }
            buttons[n].addActionListener(this);
            add(buttons[n]);
        }

        // The mapping must exist before any button is pressed, so a config error stops init here.
        String err = readConfig(desc);
        if(err!=null){ throw new NorviLorException(Txt.EX_CONFIG_ERROR, err); }
        currentState=0;
        addWindowListener(new SwitchHider(this));
        // port holds the whole description text, not just a port name.
        port=desc;
        pack();
    }

    public void setPluginTitle(String title) {
        setTitle(title);
    }

    public void showPlugin(boolean vis) {  setVisible(vis); }

    public String getAbout()
    {
        return "This Plugin emulates a key pad with 16 digits.\n"+
               "Each key pressed sends the key number to the microcontroller inputs.\n"+
               "For Example:\n"+
               "If the key  \"3\"  is pressed, the binary value"+
               " 00011 is sent to the microcontroller.";
    }

    public int configType(){ return PLUGIN_GUI; }

    /**
     * Returns the description unchanged, and checkConfig accepts any description.
     */
    public String editConfig(String description) {
        return description;
    }

    public String checkConfig(String description) {
        return null;
    }

    public void updateConfig(String description) {
        this.port = description;
    }

    public String getHelp(){ return "The config should map the four keypad output signals '3210' to the required Port.\n"+
                                    "For instance 'Port A:3210' will map the four signals to the lower four bits of Port A"; }

    /**
     * On failure, the exception text is returned and the previous mapper and config remain.
     */
    public String readConfig(String desc){
        try{ portMapper = new PortMapper(machineState, desc, "3210");
        } catch(NorviLorException ex){ return ex.toString(); }
        config = desc;
        return null;
    }

    public String getConfig(){return config;}

    /**
     * Identifies the pressed button by comparing the event source with each array entry, and uses
     * its index as the value. Example: the button "C" is index 12, binary 1100, so signals 3 and 2
     * go high and 1 and 0 go low.
     */
    public void actionPerformed(ActionEvent e){
        Vector v;
        Port por;
        for(int i=0;i<16;i++){
            if(e.getSource()==buttons[i]){
                // Collects every port that holds any of the four signals, since the mapping may
                // spread them over more than one port.
                v = portMapper.getPortsFor("3210");
                for(int x=0;x<v.size();x++){
                    por=(Port)v.elementAt(x);
                    // write the key number (i) to the bits mapped to the signals '3210'
                    portMapper.writeToPort(por, "3210", i);
                }
            }
        }
    }

    /**
     * Only 10 to 15 map to letters; any other value gives "N".
     */
    public String hex(int x){
        switch(x){
            case 10: return "A";
            case 11: return "B";
            case 12: return "C";
            case 13: return "D";
            case 14: return "E";
            case 15: return "F";
            default: return "N";
        }
    }

}
