/*
 * SUBWF with W as destination computes register minus W, keeps the low byte in W, and rebuilds Z
 * and C from the signed difference.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class ISubwf extends Instruction {
  public ISubwf() {
    bitmask = 0x3f80;
    bitvalue = 0x0200;
    mnemonic = "SUBWF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    int tmp = machineState.regs[reg + machineState.regOffset].val - machineState.w;
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.w = tmp & 0xff;
    // 0xf8 clears the low three STATUS bits. C means no borrow: 5 - 7 gives -2, so W becomes 0xFE
    // with C clear, while 7 - 7 sets both Z and C.
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & 0xf8)
                | (tmp == 0 ? zeroBit : 0) | (tmp < 0 ? 0 : carryBit);
    complete();
  };
}
