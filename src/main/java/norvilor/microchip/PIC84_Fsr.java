/*
 * Writing the file-select register points slot 0 at the register whose index it holds, so indirect
 * access goes through that object.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Register;

public class PIC84_Fsr extends Register {

  public void handleUpdate() {
    // The register object is shared, not copied, so reads and writes through slot 0 reach it
    // directly.
    machineState.regs[0] = machineState.regs[val];
  }

  public PIC84_Fsr(MachineState memory) {
    super(memory);

    simple = false;
  }
}
