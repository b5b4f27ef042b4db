/*
 * SUBWF with the register as destination computes register minus W and writes the low byte back to
 * the register, leaving W unchanged.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class ISubwff extends Instruction {
  public ISubwff() {
    bitmask = 0x3f80;
    bitvalue = 0x0280;
    mnemonic = "SUBWF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    int tmp;
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    tmp = machineState.regs[reg + machineState.regOffset].val - machineState.w;
    machineState.regs[reg + machineState.regOffset].val = tmp & 0xff;
    // Flags come from the signed difference. For example, 3 - 4 gives -1, so the register becomes
    // 0xFF with Z and C clear.
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & 0xf8)
                | (tmp == 0 ? zeroBit : 0) | (tmp < 0 ? 0 : carryBit);
    complete();
  };
}
