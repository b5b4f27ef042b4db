/*
 * SWAPF with the register as destination exchanges the register's two nibbles in place, so 0xA5
 * becomes 0x5A. STATUS is untouched, and the instruction costs one clock.
 */
package norvilor.microchip;

import norvilor.Instruction;

class ISwapff extends Instruction {
  public ISwapff() {
    bitmask = 0x3f80;
    bitvalue = 0x0e80;
    mnemonic = "SWAPF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.regs[reg + machineState.regOffset].val = ((machineState.regs[reg + machineState.regOffset].val >> 4) & 0x0f)
          + ((machineState.regs[reg + machineState.regOffset].val << 4) & 0xf0);
    complete();
  };
}
