/*
 * Returns from an interrupt (exactly 0x0009) in two clocks, restoring pc from the return stack and
 * enabling global interrupts again.
 */
package norvilor.microchip;

import norvilor.Instruction;

class IRetfie extends Instruction {
  public IRetfie() {
    bitmask = 0x3fff;
    bitvalue = 0x0009;
    mnemonic = "RETFIE";
    type = OPERAND_TYPE_NONE;
    asmType = OPERAND_TYPE_NONE;
  }

  public final void doIt() {
    machineState.clocks += 2;
    // pc is read before the pop because stackPtr indexes the top entry.
    machineState.pc = machineState.stack[machineState.stackPtr];
    // The 8-entry stack pointer wraps within 0..7: a pointer of 0 becomes 7.
    machineState.stackPtr = (machineState.stackPtr - 1) & 7;
    machineState.enableGlobalInterrupts();
    complete();
  };
}
