/*
 * NOP only spends one clock and advances pc. Its mask 0x3f9f ignores opcode bits 5 and 6.
 */
package norvilor.microchip;

import norvilor.Instruction;

class INop extends Instruction {
  public INop() {
    bitmask = 0x3f9f;
    bitvalue = 0;
    mnemonic = "NOP";
    type = OPERAND_TYPE_NONE;
    asmType = OPERAND_TYPE_NONE;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    complete();
  };
}
