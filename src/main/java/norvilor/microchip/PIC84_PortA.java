/*
 * Models the 5-bit port A. Pins set as inputs in TRIS show their pin level and outputs keep their
 * latch. RA4 can also clock TMR0 when OPTION selects the external source.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Port;
import norvilor.Register;

public class PIC84_PortA extends Port {

  private int oldInput;
  private Register       trisReg;
  private PIC84_Intcon   intconReg;
  private PIC84_Option   optionReg;
  private PIC84_Tmr0     tmr0;

  public void checkPortInterrupt() {
    // TRIS bits set mean input, so the output mask is their complement.
    outputMask = ~trisReg.val;

    // RA4 edge clocks the timer when the external clock source is selected
    if(!optionReg.bInternalClock &&
       (((oldInput ^ inputBits) & 0x10 & trisReg.val) != 0) &&
        optionReg.bTmrRisingEdge == ((inputBits & 0x10) != 0) && tmr0.tmrWriteDelay <= 0) {
        intconReg.tmrCounter++;
    }

    oldInput = inputBits;
    val      = (val & ~trisReg.val) | (inputBits & trisReg.val);
  }

  public PIC84_PortA(MachineState machineState, PIC84_Intcon intconReg,
                  PIC84_Option optionReg, PIC84_Tmr0 tmr0, Register trisReg) {
    super(machineState, 5);

    this.intconReg = intconReg;
    this.optionReg = optionReg;
    this.tmr0      = tmr0;

    this.trisReg   = trisReg;

    portIdentifier = PortAId;
  }
}
