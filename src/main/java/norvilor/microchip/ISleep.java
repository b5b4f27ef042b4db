package norvilor.microchip;

import norvilor.Instruction;

class ISleep extends Instruction {
  public ISleep() {
    bitmask = 0x3fff;
    bitvalue = 0x0063;
    mnemonic = "SLEEP";
    type = OPERAND_TYPE_NONE;
    asmType = OPERAND_TYPE_NONE;
  }

  public final void doIt() {
    // Only the first pass clears the watchdog and sets STATUS; pc stays put, so repeats only add
    // clocks.
    if (!machineState.sleep) {
      machineState.wdTimer = 0;
      // STATUS: set TO, clear PD
      machineState.regs[3].val = (machineState.regs[3].val & 0xe7) | 0x10;
      machineState.sleep = true;
    }
    machineState.clocks += 1;
  };
}
