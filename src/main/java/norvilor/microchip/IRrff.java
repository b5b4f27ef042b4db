/*
 * RRF with the register as destination shifts the register right one place, feeding the old carry
 * in at the top and the old bit 0 into carry.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class IRrff extends Instruction {
  public IRrff() {
    bitmask = 0x3f80;
    bitvalue = 0x0c80;
    mnemonic = "RRF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    int tmp;
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    // The value is saved because the register is overwritten before carry is set from its original
    // bit 0. For example, 0x03 with carry clear gives 0x01 with carry set.
    tmp = machineState.regs[reg + machineState.regOffset].val;
    // rotate right through the carry bit of STATUS
    machineState.regs[reg + machineState.regOffset].val = (machineState.regs[reg + machineState.regOffset].val >> 1) |
              ((machineState.regs[Regs.Status].val & carryBit) << 7);
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & ~carryBit) | (tmp & 1);
    complete();
  };
}
