/*
 * Executes the OPTION opcode, matched only when all 14 bits equal 0x0062: one clock, pc advances,
 * W is copied into the OPTION register and that register's handleUpdate is then called.
 */
package norvilor.microchip;

import norvilor.Instruction;

class IOption extends Instruction {
  public IOption() {
    bitmask = 0x3fff;
    bitvalue = 0x62;
    mnemonic = "OPTION";
    type = OPERAND_TYPE_NONE;
    asmType = OPERAND_TYPE_NONE;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    // OPTION register
    machineState.regs[PIC16X84.Option].val = machineState.w;
    machineState.regs[PIC16X84.Option].handleUpdate();
    complete();
  };
}
