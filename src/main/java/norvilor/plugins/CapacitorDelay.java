package norvilor.plugins;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.PortListener;
import norvilor.PortMapper;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;

/** Capacitor delay plugin. After a configurable delay the output pin 'O'
    is set to the inverse of the input pin 'I'.
 */
public class CapacitorDelay extends Plugin
    implements ActionListener, TextListener, PortListener
{
    TextField tfsono;
    int estado;
    /**
     * Delay in milliseconds, starting at 300 to match the field's initial text.
     */
    long sono;
    Label vol;
    String config;
    PortMapper portMapper;

    public CapacitorDelay(Component parent, MachineState ms, RobustReaderIF s,
                       String desc) throws NorviLorException
    {
      super(parent,ms,s,desc);
    }

    public void init(String desc) throws NorviLorException{
        estado = 0;
        sono = 300;
        setBackground(SystemColor.control);
        setLayout(new GridLayout(1,5));
        vol  = new Label("Speed");
        add(vol);
        tfsono = new TextField("300");
        add(tfsono);
        tfsono.addActionListener(this);
        tfsono.addTextListener(this);
        // A bad description aborts construction with a config exception rather than leaving the
        // mapper unset.
        String err = readConfig(desc);
        if(err!=null){ throw new NorviLorException(Txt.EX_CONFIG_ERROR, err); }
        pack();
    }

    public void showPlugin(boolean vis) {
        setVisible(vis);
        if (vis) machineState.addPortListener(this, portMapper.getPortNames());
        else machineState.removePortListener(this);
    }

    public int configType(){ return PLUGIN_GUI; }

    public String getHelp(){
        return "Config should map the two signals 'I' and 'O' to port pins.\n"+
               "For instance 'Port A:IxxO' to map Port A:3 to Input and Port A:0 to Output.";
    }

    public String getConfig(){ return config;}

    /**
     * On failure, the exception text is returned and the previous mapper and config remain in
     * place.
     */
    public String readConfig(String desc){
        try{ portMapper = new PortMapper(machineState, desc, "IO"); } catch(NorviLorException me){ return me.toString(); }
        config = desc;
        return null;
    }

    public String getAbout(){
        return "This plugin emulates a system with a capacitor, where"+
               " the pin O(out) becomes 0 if the pin I(in) is 1 and vice versa."+
               " The speed variable controls the delay (ms) of the update."+
               " This plugin acts in real time - it is not synchronised to the processor clock.";
    }

    public void actionPerformed(ActionEvent e){
        // The new value in milliseconds applies from the next port event. Text that is no
        // number leaves the delay as it was.
        try{ sono = Integer.parseInt(tfsono.getText()); } catch(NumberFormatException nfe){ }
    }

    /**
     * Fires on each keystroke, so the delay follows the field as it is typed; text that fails to
     * parse keeps the last good value.
     */
    public void textValueChanged(TextEvent te){
        try{ sono = Integer.parseInt(tfsono.getText()); } catch(NumberFormatException nfe){ }
    }

    public void portEvent(int portState, long when, int port){
        portMapper.prepare(port, portState);
        if(portMapper.readBit('I')){
            mysleep(sono);
            portMapper.getPortFor('O').clearPortBits(portMapper.getPortBits('O'));
        } else {
            mysleep(sono);
            portMapper.getPortFor('O').setPortBits(portMapper.getPortBits('O'));
        }
    }


    public void mysleep(long s){
    	// Pauses the current thread. An interrupt ends the delay early without notice.
    	try{
    		Thread.sleep(s);
    	}catch(InterruptedException ie){}
    }

    /**
     * Delegates so that events are requested only for the bits mapped on the given port.
     */
    public int getBitmask(int port){ return portMapper.getBitmask(port); }
}
