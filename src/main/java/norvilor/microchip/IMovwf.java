/*
 * MOVWF copies W into the file register at reg plus the current bank offset, costs one clock and
 * advances pc by one.
 */
package norvilor.microchip;

import norvilor.Instruction;

class IMovwf extends Instruction {
  public IMovwf() {
    bitmask = 0x3f80;
    bitvalue = 0x0080;
    mnemonic = "MOVWF";
    type = OPERAND_TYPE_FLAG;
    asmType = OPERAND_TYPE_FLAG;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.regs[reg + machineState.regOffset].val = machineState.w;
    complete();
  };
}
