/*
 * SLEEP clears the watchdog timer, updates STATUS and sets the sleep flag, but only when not
 * already sleeping. Every execution costs one clock.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class ISleep extends Instruction {
  public ISleep() {
    bitmask = 0x3fff;
    bitvalue = 0x0063;
    mnemonic = "SLEEP";
    type = OPERAND_TYPE_NONE;
    asmType = OPERAND_TYPE_NONE;
  }

  public final void doIt() {
    if (!machineState.sleep) {
      machineState.wdTimer = 0;
      // STATUS: set TO, clear PD
      machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & 0xe7) | PIC84_Status.toBit;
      machineState.sleep = true;
    }
    machineState.clocks += 1;
  };
}
