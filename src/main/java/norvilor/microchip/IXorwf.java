package norvilor.microchip;

import norvilor.Instruction;

class IXorwf extends Instruction {
  public IXorwf() {
    bitmask = 0x3f80;
    bitvalue = 0x0600;
    mnemonic = "XORWF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.w = machineState.w ^ machineState.regs[reg + machineState.regOffset].val;
    // Result goes to W; only the zero flag changes and the other STATUS bits are kept.
    machineState.regs[3].val = (machineState.regs[3].val & ~4) | (machineState.w == 0 ? 4 : 0);
    complete();
  };
}
