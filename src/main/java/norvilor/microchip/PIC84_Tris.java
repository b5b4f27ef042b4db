/*
 * Writing a TRIS register makes its port rerun checkPortInterrupt, which refreshes the port's
 * output mask and value.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Port;
import norvilor.Register;

public class PIC84_Tris extends Register {

  private Port portReg;

  /**
   * Must be called before the first update, because handleUpdate uses portReg without a check.
   */
  public void setPortReg(Port port) {
    portReg = port;
  }

  public void handleUpdate() {
    portReg.checkPortInterrupt();
  }

  public PIC84_Tris(MachineState machineState) {
    super(machineState);

    simple = false;
  }
}
