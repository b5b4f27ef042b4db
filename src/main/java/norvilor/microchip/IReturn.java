/*
 * RETURN pops pc from the stack entry at stackPtr, then steps stackPtr down modulo 8, so 0 becomes
 * 7. It costs two clocks.
 */
package norvilor.microchip;

import norvilor.Instruction;

class IReturn extends Instruction {
  public IReturn() {
    bitmask = 0x3fff;
    bitvalue = 0x0008;
    mnemonic = "RETURN";
    type = OPERAND_TYPE_NONE;
    asmType = OPERAND_TYPE_NONE;
  }

  public final void doIt() {
    machineState.clocks += 2;
    machineState.pc = machineState.stack[machineState.stackPtr];
    machineState.stackPtr = (machineState.stackPtr - 1) & 7;
    complete();
  };
}
