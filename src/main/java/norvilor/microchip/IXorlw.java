/*
 * XORLW XORs the literal into W and sets Z only when the result is zero. Other STATUS bits are
 * preserved, and PCL is refreshed from pc.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class IXorlw extends Instruction {
  public IXorlw() {
    bitmask = 0x3f00;
    bitvalue = 0x3a00;
    mnemonic="XORLW";
    type = OPERAND_TYPE_LITERAL;
    asmType = OPERAND_TYPE_LITERAL;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.w = machineState.w ^ literal;
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & ~zeroBit) | (machineState.w == 0 ? zeroBit : 0);
    machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
  };
}
