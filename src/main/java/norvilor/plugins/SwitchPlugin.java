/*
 * Drives a single port bit from two buttons and shows its value in a label. readConfig parses a
 * config of the form port name, colon, bit digit, checks it against the machine state, and stores
 * the port name and bit for updatePic. The toggle button flips the bit on each click. The
 * momentary button flips it on press and back on release. Every change goes through updatePic,
 * which updates the label and writes the bit to the port.
 */
package norvilor.plugins;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.Port;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

public class SwitchPlugin extends Plugin implements ActionListener {
   private Label statusLab, configLab;
   /**
    * 0 or 1. It starts at 0 and is not written to the port until the first button event.
    */
   private int currentState;
   private int bitNumber;
   private String config;
   private String portName;

   public void init( String config ) throws NorviLorException {

      setResizable( false );
      setBackground( java.awt.SystemColor.control );

      setLayout( new GridLayout(1,4) );
      Button switchButton = new Button("Toggle");
      switchButton.addActionListener( this );

      add(switchButton);
      Button momentaryButton = new Button("Momentary");
      momentaryButton.addMouseListener( new SwitchListener() );
      add( momentaryButton );
      add(statusLab = new Label("Off"));
      // The config label has to exist before readConfig, which sets its text.
      add(configLab = new Label(config+"  "));
      currentState = 0;
      String configError = readConfig( config );
      if( configError != null )
         throw new NorviLorException( Txt.EX_CONFIG_ERROR, configError );
   }


   public void showPlugin( boolean visibility ) {
      setVisible( visibility );
   }

   public int configType() {
      return PLUGIN_GUI;
   }

   public String getConfig() {
      return config;
   }

   /**
    * Reads a config string into the plugin
    * @return null if no error, else the error message
    */
   public String readConfig( String configString ) {
      int colPos = configString.indexOf(':');
      // Requires a colon followed by at least one character, which must be a digit. Only that one
      // digit is read, so 'Port A:12' selects bit 1.
      if( ( colPos < 0 ) || (colPos > configString.length()-2) ||
          ! Character.isDigit( configString.charAt(colPos+1) ) )
         return getHelp(); // format is Portname:#bit

      int switchedBit = Character.getNumericValue(configString.charAt(colPos+1));
      // Everything before the colon is the port name, e.g. 'Port A:3' gives port 'Port A' and bit
      // 3.
      String switchedPort = configString.substring(0,colPos);
      Port port = machineState.getPort( switchedPort );
      // A bit is valid only below the port width, so bit 8 fails on an 8-bit port. On any error
      // the previous port, bit and config are kept.
      if( port == null )
         return TxtBaseClass.get( Txt.EX_INVALID_PORT, switchedPort );
      else if( (switchedBit +1 > port.getBitWidth()) )
         return TxtBaseClass.get( Txt.EX_INVALID_BIT, new String[] {
                   switchedPort, Integer.toString(switchedBit) });
      // State is stored only after every check has passed.
      bitNumber = switchedBit;
      portName  = switchedPort;
      config    = configString;
      configLab.setText( configString );
      return null;
   }

   /**
    * Plugins need to implement this to give information on the author,
    * version number, date etc.
    */
   public String getAbout() {
      return TxtBaseClass.get( Txt.PLG_SWITCH_ABOUT );
   }

   /**
    * Plugins need to implement this to give information on the
    * Config string required to set up the plugin, or to identify
    * the type of device emulated.
    */
   public String getHelp() {
      return TxtBaseClass.get( Txt.PLG_SWITCH_HELP );
   }

   public void actionPerformed( ActionEvent e ) {
      if( currentState == 0x00 )
         currentState = 0x01;
      else
         currentState = 0x00;
      updatePic();
   }

   /**
    * Press and release each flip the state, so the bit is inverted only while the mouse is down.
    * If Toggle left it on, Momentary pulses it off.
    */
   class SwitchListener extends MouseAdapter {
      public void mousePressed( MouseEvent e ) {
         if( currentState == 0x00 )
            currentState = 0x01;
         else
            currentState = 0x00;
         updatePic();
      }
      public void mouseReleased( MouseEvent e ) {
         if( currentState == 0x00 )
            currentState = 0x01;
         else
            currentState = 0x00;
         updatePic();
      }
   }
    public void updatePic() {
      if( currentState == 0x00 )
         statusLab.setText("Off (0) ");
      else
         statusLab.setText("On (1) ");
      Port port = machineState.getPort(portName);
      // The state is shifted into place, with 1<<bitNumber as the second argument; e.g. bit 3 On
      // gives writePort(8, 8).
      port.writePort(currentState<<bitNumber,1<<bitNumber);
   }


   public SwitchPlugin(java.awt.Component parentframe, MachineState mstate,
                RobustReaderIF props, String config )
          throws norvilor.NorviLorException {
      super( parentframe, mstate, props, config);
   }
}
