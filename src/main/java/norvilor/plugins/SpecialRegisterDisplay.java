/*
 * Lays out a nine-row by three-column grid of labels and fills it with the values of the program
 * counter, W and six registers. jbInit builds a header row followed by one row per register, each
 * holding a name, a hex cell and a binary cell. updateDisplay reads each value from a MachineState
 * and writes its hex and binary text into that register's row.
 */
package norvilor.plugins;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import norvilor.MachineState;
import norvilor.Util;

public class SpecialRegisterDisplay extends JPanel {
   /**
    * jbInit sets this to 9 rows by 3 columns: the header row plus eight register rows.
    */
   GridLayout gridLayout = new GridLayout();
   JLabel jLRegister = new JLabel();
   JLabel jLWBin = new JLabel();
   JLabel jLWHex = new JLabel();
   JLabel jLW = new JLabel();
   JLabel jLHex = new JLabel();
   JLabel jLStatus = new JLabel();
   JLabel jLBin = new JLabel();
  public SpecialRegisterDisplay() {
    try {
      jbInit();
    }
    catch(Exception e) {
      // A setup failure is printed and swallowed, so the constructor still returns a panel,
      // possibly only partly built.
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception  {
    // Only the three header labels are bold.
    jLRegister.setFont(new Font("Dialog", Font.BOLD, 12));
    jLRegister.setText("Register");
    setLayout(gridLayout);
    jLW.setText("W");
    jLHex.setFont(new Font("Dialog", Font.BOLD, 12));
    jLHex.setText("Hex");
    gridLayout.setRows(9);
    gridLayout.setColumns(3);
    jLStatus.setText("Status");
    jLBin.setFont(new Font("Dialog", Font.BOLD, 12));
    jLBin.setText("Bin");
    // These labels are declared further down. Field initializers run before the constructor body,
    // so they already exist when jbInit runs.
    jLPortA.setText("PORTA");
    jLProgCount.setText("ProgCount");
    jLProgCountHex.setText("progconthex");
    jLPortB.setText("PORTB");
    jLFsr.setText("FSR");
    jLTmr0.setText("TMR0");
    jLPcl.setText("PLC");
    // The program counter row shows only hex, and this dash stays because updateDisplay never sets
    // the binary cell.
    jLProgCountBin.setText("-");
    // Each add fills the next cell from left to right, row by row. The calls must stay in name,
    // hex, binary order, since moving one shifts every later label into the wrong column.
    add(jLRegister, null);
    add(jLHex, null);
    add(jLBin, null);
    add(jLProgCount, null);
    add(jLProgCountHex, null);
    add(jLProgCountBin, null);
    add(jLW, null);
    add(jLWHex, null);
    add(jLWBin, null);
    add(jLStatus, null);
    add(jLStatusHex, null);
    add(jLStatusBin, null);
    add(jLPortA, null);
    add(jLPortAHex, null);
    add(jLPortABin, null);
    add(jLPortB, null);
    add(jLPortBHex, null);
    add(jLPortBBin, null);
    add(jLFsr, null);
    add(jLFsrHex, null);
    add(jLFsrBin, null);
    add(jLTmr0, null);
    add(jLTmr0Hex, null);
    add(jLTmr0Bin, null);
    add(jLPcl, null);
    add(jLPclHex, null);
    add(jLPclBin, null);

    
  }

   /**
    * These are the addresses passed to getReg in updateDisplay.
    */
   static final int PORTA = 0x05;
   static final int PORTB = 0x06;

   static final int TRISA = 0x85;
   static final int TRISB = 0x86;
   static final int STATUS = 0x03;
   static final int FSR = 0x04;
   static final int TMR0 = 0x01;
   static final int PCL = 0x02;
   
   JLabel jLProgCount = new JLabel();
   JLabel jLProgCountHex = new JLabel();
   JLabel jLProgCountBin = new JLabel();
   JLabel jLPortA = new JLabel();
   JLabel jLPortAHex = new JLabel();
   JLabel jLPortABin = new JLabel();
   JLabel jLPortB = new JLabel();
   JLabel jLPortBBin = new JLabel();
   JLabel jLPortBHex = new JLabel();
   JLabel jLFsr = new JLabel();
   JLabel jLFsrBin = new JLabel();
   JLabel jLFsrHex = new JLabel();
   JLabel jLTmr0 = new JLabel();
   JLabel jLTmr0Bin = new JLabel();
   JLabel jLTmr0Hex = new JLabel();
   JLabel jLPcl = new JLabel();
   JLabel jLPclBin = new JLabel();
   JLabel jLPclHex = new JLabel();
   JLabel jLStatusBin = new JLabel();
   JLabel jLStatusHex = new JLabel();
   
   public void updateDisplay( MachineState machineState ) {
      // The program counter is formatted as a word, while every other value here is formatted as a
      // byte.
      int locInt   = machineState.getPC();
      jLProgCountHex.setText( Util.wordString( locInt ) );
      
      // W comes from getW rather than from a register address.
      locInt      = machineState.getW();
      jLWHex.setText( Util.byteString( locInt ) );
      jLWBin.setText( Util.binaryString( locInt ) );

      // Each register follows the same steps into the reused locInt. Adding one takes an address
      // constant, a label triple added in jbInit and one more grid row.
      locInt      = machineState.getReg( PORTA );
      jLPortAHex.setText( Util.byteString( locInt ) );
      jLPortABin.setText( Util.binaryString( locInt ) );
      
      locInt      = machineState.getReg( PORTB );
      jLPortBHex.setText( Util.byteString( locInt ) );
      jLPortBBin.setText( Util.binaryString( locInt ) );
      
      
      locInt      = machineState.getReg( FSR );
      jLFsrHex.setText( Util.byteString( locInt ) );
      jLFsrBin.setText( Util.binaryString( locInt ) );
      
      locInt      = machineState.getReg( TMR0 );
      jLTmr0Hex.setText( Util.byteString( locInt ) );
      jLTmr0Bin.setText( Util.binaryString( locInt ) );
      
      locInt      = machineState.getReg( PCL );
      jLPclHex.setText( Util.byteString( locInt ) );
      jLPclBin.setText( Util.binaryString( locInt ) );
      
      locInt      = machineState.getReg( STATUS );
      jLStatusHex.setText( Util.byteString( locInt ) );
      jLStatusBin.setText( Util.binaryString( locInt ) );

   }
}
