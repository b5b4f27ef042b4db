/*
 * Tracks the bank-select page bit of STATUS and formats the zero, decimal and carry flags for
 * display. The TO and PD masks are shared with PIC16X84.resetRegs and PIC84_Intcon.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Register;
import norvilor.Util;

public class PIC84_Status extends Register {

  public static final int pageBit = 0x00020;
  public static final int toBit   = 0x00010;
  public static final int pdBit   = 0x00008;

  private int oldPage;

  /**
   * Only a change of the page bit does anything: regOffset becomes the bank size for bank 1 and 0
   * otherwise.
   */
  public void handleUpdate() {
    if((val & pageBit) != oldPage) {
      machineState.regOffset = ((val & pageBit) == 0) ? 0 : PIC16X84.PIC84_BANK_SIZE;
      oldPage = (val & pageBit);
    }
  }

  public String toString() {
    // Prints the binary value, then each flag as a capital letter when set and lower case when
    // clear, e.g. "Zdc".
    return new StringBuffer().append(Util.binaryString(val))
           .append(" : ")
           .append((val & MachineState.zeroBit) != 0 ? "Z" : "z")
           .append((val & MachineState.decimalBit) != 0 ? "D" : "d")
           .append((val & MachineState.carryBit) != 0 ? "C" : "c")
           .toString();
  }

  public PIC84_Status(MachineState machineState) {
    super(machineState);

    simple = false;
    // Starts from the page bit the register holds after construction, so the first update acts
    // only if the page differs from it.
    oldPage = val & pageBit;
  }
}
