/*
 * XORWF with the register as destination XORs W into the register and leaves W unchanged. Only Z
 * changes in STATUS.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class IXorwff extends Instruction {
  public IXorwff() {
    bitmask = 0x3f80;
    bitvalue = 0x0680;
    mnemonic = "XORWF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.regs[reg + machineState.regOffset].val = machineState.regs[reg + machineState.regOffset].val ^ machineState.w;
    // Z is taken from the stored register value, not from W.
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & ~zeroBit) | (machineState.regs[reg + machineState.regOffset].val == 0 ? zeroBit : 0);
    complete();
  };
}
