/*
 * Executes the RLF form whose destination bit 7 is clear: the file register is rotated left
 * through carry into W, the register is left unchanged, and only carry in STATUS changes.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class IRlf extends Instruction {
  public IRlf() {
    bitmask = 0x3f80;
    bitvalue = 0x0d00;
    mnemonic = "RLF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    int tmp;
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    tmp = machineState.regs[reg + machineState.regOffset].val;
    // rotate left through the carry bit of STATUS
    machineState.w = ((tmp << 1) & 0xff) | (machineState.regs[Regs.Status].val & carryBit);
    // Bit 7 of the old value becomes the new carry, which needs the value within 0..0xFF; e.g.
    // 0x81 with carry clear gives W=0x02 and carry set.
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & ~carryBit) | (tmp >> 7);
    complete();
  };
}
