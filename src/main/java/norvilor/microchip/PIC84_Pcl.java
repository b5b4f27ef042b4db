/*
 * Writing PCL makes pc jump to PCLATH's low five bits joined with the written byte.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Register;

public class PIC84_Pcl extends Register {

  public void handleUpdate() {
    // For example, PCLATH 0x03 and PCL 0x10 give pc 0x311, one past 0x310.
    machineState.pc = (((machineState.regs[PIC16X84.PCLatH].val & 0x1f) << 8) |
                        (val & 0xff)) + 1;
  }

  public PIC84_Pcl(MachineState machineState) {
    super(machineState);

    simple     = false;
  }
}
