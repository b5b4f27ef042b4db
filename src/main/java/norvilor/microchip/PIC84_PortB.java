/*
 * Models the 8-bit port B and its interrupt flags. A change on any input pin among RB4..RB7 sets
 * RBIF. An RB0 input edge in the direction OPTION selects sets INTF. Writing the port clears RBIF.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Port;
import norvilor.Register;

public class PIC84_PortB extends Port {

  private int oldInput;
  private Register       trisReg;
  private PIC84_Intcon   intconReg;
  private PIC84_Option   optionReg;

  public void handleUpdate() {
    super.handleUpdate();
    intconReg.val &= ~PIC84_Intcon.rbifBit;
  }

  public void checkPortInterrupt() {
    outputMask = ~trisReg.val;
    int input = (oldInput ^ inputBits) & trisReg.val;

    // For example, oldInput 0x00, pins 0x11 and all inputs set RBIF from bit 4. They set INTF too
    // if rising edges are selected.
    if((input & 0xf0) != 0) intconReg.val |= PIC84_Intcon.rbifBit;
    if((input & 0x01) != 0 &&
        optionReg.bIntRisingEdge == ((inputBits & 0x01) != 0)) intconReg.val |= PIC84_Intcon.intfBit;

    oldInput = inputBits;
    val      = (val & outputMask) | (inputBits & ~outputMask);
  }

  public PIC84_PortB(MachineState machineState, PIC84_Intcon intconReg,
                  PIC84_Option optionReg, Register trisReg) {
    super(machineState, 8);

    this.intconReg = intconReg;
    this.optionReg = optionReg;

    this.trisReg   = trisReg;

    portIdentifier = PortBId;
  }
}
