/*
 * Writing TMR0 starts a 2-clock delay that PIC84_Intcon counts down. During it, PIC84_PortA
 * ignores external edges.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Register;

public class PIC84_Tmr0 extends Register {

  public  int     tmrWriteDelay;

  public void handleUpdate() {
    tmrWriteDelay = 2;
  }

  public PIC84_Tmr0(MachineState machineState) {
    super(machineState);

    simple = false;
    tmrWriteDelay = 0;
  }
}
