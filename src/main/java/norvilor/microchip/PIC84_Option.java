/*
 * Decodes the OPTION register into the flags and shift counts read by PIC84_Intcon and the ports.
 * Nothing changes until handleUpdate runs.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Register;

public class PIC84_Option extends Register {

  static final int intedgBit   = 0x040;
  static final int t0csBit     = 0x020;
  static final int t0seBit     = 0x010;
  static final int psaBit      = 0x008;
  static final int prescalerBits = 0x007;

  public boolean bInternalClock;
  public boolean bTmrRisingEdge;
  public boolean bIntRisingEdge;
  public int     tmrPrescaler;
  public int     wdPrescaler;

  public void handleUpdate() {
    bInternalClock = (val & t0csBit) == 0;
    bTmrRisingEdge = (val & t0seBit) == 0;
    bIntRisingEdge = (val & intedgBit) != 0;
    if((val & psaBit) == 0) {
      // With PSA clear, TMR0 gets a shift of bits + 1: bits 0 divide by 2 and bits 7 divide by
      // 256. The watchdog is then unscaled.
      tmrPrescaler = (val & prescalerBits) + 1;
      wdPrescaler  = 0;
    } else {
      // With PSA set, TMR0 counts every tick and the watchdog shift is the bits themselves, used
      // as 8 - p in PIC84_Intcon.
      tmrPrescaler = 0;
      wdPrescaler  = val & prescalerBits;
    }
  }

  public PIC84_Option(MachineState machineState) {
    super(machineState);

    simple = false;
  }

}
