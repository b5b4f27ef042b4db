/*
 * Executes SUBLW, subtracting W from the opcode's 8-bit literal in one clock and setting zero and
 * carry.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class ISublw extends Instruction {
  public ISublw() {
    // Bit 8 is outside the mask, so both 0x3C00 and 0x3D00 decode here.
    bitmask = 0x3e00;
    bitvalue = 0x3c00;
    mnemonic = "SUBLW";
    type = OPERAND_TYPE_LITERAL;
    asmType = OPERAND_TYPE_LITERAL;
  }

  public final void doIt() {
    int tmp;
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    // Kept unmasked: the result ranges over -255..255, so only a true zero sets zero.
    tmp = literal - machineState.w;
    machineState.w = tmp & 0xff;
    // Carry set means no borrow. Example: literal 5 with W 7 gives W=0xFE, carry 0, zero 0.
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & 0xf8)
                | (tmp == 0 ? zeroBit : 0) | (tmp < 0 ? 0 : carryBit);
    // PCL is refreshed with the low 8 bits of the new pc.
    machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
  };
}
