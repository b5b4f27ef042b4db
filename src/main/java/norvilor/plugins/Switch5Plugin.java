/*
 * Offers five check boxes whose states drive five port pins named by the config string. The mapper
 * built in readConfig links signals 4 down to 0 to pins. Every check box change rewrites all five
 * signals from the current box states, setting the pins of checked boxes and clearing the others.
 * The plugin listens to no port, so showPlugin only changes visibility.
 */
package norvilor.plugins;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.PortMapper;
import norvilor.util.RobustReaderIF;
import norvilor.util.Txt;

public class Switch5Plugin extends Plugin implements ItemListener {
   String config;
   PortMapper portMapper;
   Checkbox[] switchs;

   public void init( String config ) throws NorviLorException {

      int i;

      setBackground( java.awt.SystemColor.control );
      setLayout( new GridLayout(1,5) );
      switchs = new Checkbox[5];
      // Boxes are added from 4 down to 0, so the leftmost box in the single-row grid is signal 4,
      // and switchs[i] holds signal i.
      for (i=4; i>=0; i--) {
				switchs[i] = new Checkbox(""+i,false);
            add( switchs[i] );
            switchs[i].addItemListener( this );
      }

      // A config the mapper rejects makes init fail with the mapper's message.
      String configError = readConfig( config );
      if( configError != null )
         throw new NorviLorException( Txt.EX_CONFIG_ERROR, configError );
      pack();
   }

   public void showPlugin( boolean visibility ) {
      setVisible( visibility );
   }

   public int configType() {
      return PLUGIN_GUI;
   }

   // Return string with description of plugin
   public String getHelp() {
      return  "Emulate a set of 5 independents switches.";
   }

   public String getConfig() {
      return config;
   }

   public String readConfig( String config ) {
      try {
         // The signal names are the digits 4 to 0. On rejection the previous mapping and config
         // are kept.
         portMapper = new PortMapper(machineState,config,"43210");
         this.config = config;
         return null; // No error
      }
      catch( NorviLorException e ) {
         return e.toString();
      } // catch
   }

   public String getAbout() {
      return new StringBuffer()
                 .append("A set of 5 independents switches.\n")
                 .append("Developed by Alex Sample\n").toString();
   }

   public void itemStateChanged( ItemEvent e ) {
      // All five signals are written on every change, not just the box that fired, so the pins
      // always follow the boxes. E.g. with boxes 0 and 3 checked, their pins are set and those of
      // 1, 2 and 4 are cleared.
      for (int i=4; i>=0; i--) {
         if (switchs[i].getState() == true)
            portMapper.getPortFor(Integer.toString(i).charAt(0)).
            setPortBits(portMapper.getPortBits(Integer.toString(i).charAt(0)));
         else
            portMapper.getPortFor(Integer.toString(i).charAt(0)).
            clearPortBits(portMapper.getPortBits(Integer.toString(i).charAt(0)));
      }
   }

   public int getBitmask( int portIdent ) {
      return portMapper.getBitmask( portIdent );
   }

   public Switch5Plugin( java.awt.Component parentframe, MachineState mstate, RobustReaderIF props, String config )
          throws norvilor.NorviLorException {
      super( parentframe, mstate, props, config);
   }


}
