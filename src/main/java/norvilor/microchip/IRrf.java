/*
 * Executes the RRF form whose destination bit 7 is clear: the file register is rotated right
 * through carry into W, the register keeps its value, and only carry changes.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class IRrf extends Instruction {
  public IRrf() {
    bitmask = 0x3f80;
    bitvalue = 0x0c00;
    mnemonic = "RRF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    int tmp;
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    tmp = machineState.regs[reg + machineState.regOffset].val;
    // rotate right through the carry bit of STATUS
    machineState.w = (machineState.regs[reg + machineState.regOffset].val >> 1) | (machineState.regs[Regs.Status].val & carryBit) << 7;
    // Bit 0 of the old value becomes the new carry; e.g. 0x03 with carry clear gives W=0x01 and
    // carry set.
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & ~carryBit) | (tmp & 1);
    complete();
  };
}
