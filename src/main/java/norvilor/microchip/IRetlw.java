/*
 * RETLW loads the literal into W and pops the return address off the eight-entry stack, costing
 * two clocks. It then mirrors the new pc into PCL.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class IRetlw extends Instruction {
  public IRetlw() {
    bitmask = 0x3c00;
    bitvalue = 0x3400;
    mnemonic = "RETLW";
    type = OPERAND_TYPE_LITERAL;
    asmType = OPERAND_TYPE_LITERAL;
  }

  public final void doIt() {
    machineState.clocks += 2;
    machineState.w = literal;
    machineState.pc = machineState.stack[machineState.stackPtr];
    // stackPtr points at the top entry, so the entry is read before the decrement, and & 7 wraps 0
    // to 7.
    machineState.stackPtr = (machineState.stackPtr - 1) & 7;
    // PCL
    machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
  };
}
