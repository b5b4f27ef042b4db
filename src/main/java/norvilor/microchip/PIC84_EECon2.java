/*
 * Checks the timed unlock sequence that must come before an EEPROM write. A write of 0x55 starts
 * the sequence and records the clock count. A write of 0xaa exactly two clocks later completes it,
 * and any other write starts over. PIC84_EECon1 asks readyToWrite, which holds only one clock
 * after that.
 */
package norvilor.microchip;

import norvilor.MachineState;
import norvilor.Register;

public class PIC84_EECon2 extends Register {

  private int   sequence;
  private long  time;

  // tracks the 0x55, 0xaa write-unlock sequence and its timing
  public void handleUpdate() {

    if(val == 0x55) {
      sequence = 1;
      time = machineState.clocks;
    } else if(sequence == 1 && val == 0xaa && machineState.clocks == time + 2) {
      sequence = 2;
    } else { sequence = 0; }
  }

  public boolean readyToWrite() {
    // For example, 0x55 at clock 100 and 0xaa at 102 make a write-bit set at clock 103 succeed; at
    // 104 it fails.
    return sequence == 2 && machineState.clocks == time + 3;
  }

  public PIC84_EECon2(MachineState machineState) {
    super(machineState);
    this.simple = false;
    sequence   = 0;
  }
}
