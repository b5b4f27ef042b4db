/*
 * SWAPF with W as destination exchanges the register's two nibbles and puts the result in W,
 * leaving the register unchanged. For example, 0xA5 gives 0x5A.
 */
package norvilor.microchip;

import norvilor.Instruction;

class ISwapf extends Instruction {
  public ISwapf() {
    bitmask = 0x3f80;
    bitvalue = 0x0e00;
    mnemonic = "SWAPF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.w = ((machineState.regs[reg + machineState.regOffset].val >> 4) & 0x0f) +
        ((machineState.regs[reg + machineState.regOffset].val << 4) & 0xf0);
    complete();
  };
}
