/*
 * Shows a small window that displays register values from the running machine and keeps them
 * current. Showing the window registers it for clock ticks and processor state changes, and hiding
 * it removes both. On each clock tick it first passes the tick on to the next listener in the
 * chain and then refreshes the display. Any processor state other than running also refreshes it.
 * Port events are only printed.
 */
package norvilor.plugins;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import norvilor.ChainedClockListener;
import norvilor.ClockListener;
import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Plugin;
import norvilor.PortListener;
import norvilor.Processor;
import norvilor.ProcessorListener;
import norvilor.util.RobustReaderIF;

public class SpecialRegister extends Plugin 
implements ItemListener, ProcessorListener, PortListener, ChainedClockListener {
   int porta, trisa, portb, trisb;
   int oldporta, oldtrisa, oldportb, oldtrisb;

   /**
    * This is the next listener in the clock chain. clockEvent hands every tick to it, so setNext
    * must supply a listener before the first tick arrives.
    */
   ClockListener nextListener;

   Checkbox update;
   /**
    * This mirrors the update checkbox. itemStateChanged sets it to true while the box is checked
    * and to false otherwise.
    */
   boolean atualizar;

   SpecialRegisterDisplay display;

   public SpecialRegister( Component owner, MachineState sys, 
         RobustReaderIF reader, String title ) throws NorviLorException {
      super( owner, sys, reader, title );
   }

   public void init( String title ) throws NorviLorException {

      setLayout(new BorderLayout());
      setBackground(Color.white);
      setResizable(false);

      atualizar = false;
      // updateMonitor draws on this panel, so init must run before showPlugin, getAbout or any
      // listener callback.
      display = new SpecialRegisterDisplay();

      setLayout(new BorderLayout());
      add(display, BorderLayout.CENTER);

      oldtrisb = 5;
      oldportb = 5;
      oldtrisa = 5;
      oldporta = 5;
   }

   public void processorStateChange( int stateEvent, String details ) {

      System.out.println( "processorStateChange( int state, String message )" );
      // a running processor is skipped; every other state refreshes the display
      if( stateEvent != Processor.STATE_RUNNING ) updateMonitor();
   }

   public void portEvent( int values, long clocks, int bitmask ) {
      System.out.println( "portEvent " + values + " " + clocks + " " + bitmask );
   }
   /**
    * It returns 0 for every address.
    */
   public int getBitmask( int address ) {
      return 0;
   }
   
   public void setNext( ClockListener next ) {
      nextListener = next;
   }

   public ClockListener getNext() {
      return nextListener;
   }
   
   public void prepare( long clock ) {
   }   
   public void reset() {
   }   
   public void clockEvent( long clock ) {
      // The tick is forwarded first, so the rest of the chain handles it before this panel reads
      // the state.
      nextListener.clockEvent( clock );
      updateMonitor();
   }

   public void updateMonitor() {
      // Every call reads fresh values from the machineState inherited from Plugin.
      display.updateDisplay( super.machineState );
   }

   public void showPlugin( boolean b ) {

      setVisible( b );

      if( b ) {
         // The window is registered only while it is visible, so a hidden window gets no
         // callbacks. The cast requires machineState to be a Processor, or a ClassCastException is
         // thrown.
         machineState.addClockListener( this );
         ((Processor) machineState).addProcessorListener( this );
      } else {
         machineState.removeClockListener( this );
         ((Processor) machineState).removeProcessorListener( this );
      }

      // The display refreshes in both branches, so a newly shown window shows current values
      // rather than the labels' initial text.
      updateMonitor();
   }

   public int configType() {
      // PLUGIN_NONE means there is no configuration, and both getConfig and readConfig return null
      // to match.
      return PLUGIN_NONE;
   }

   
   public String getConfig() {
      return null;
   }

   public String readConfig( String filename ) {
      return null;
   }
   
   public String getAbout() {
      System.out.println( "getAbout()" );
      // Asking for the about text also refreshes the display.
      updateMonitor();
      return "Special Register Display ( version .01 Alpha ) author@example.com";
   }
   
   public String getHelp() {
      return null;
   }

   public void itemStateChanged( ItemEvent e ){
      System.out.println( "itemStateChanged( ItemEvent e )" );
      if( update.getState() ) atualizar=true;
      else atualizar=false;
   }

}
