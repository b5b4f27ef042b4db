/*
 * XORWF with W as destination sets W to W XOR the register. Masking with ~zeroBit preserves the
 * other STATUS bits, so equal values give W = 0 with Z set.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class IXorwf extends Instruction {
  public IXorwf() {
    bitmask = 0x3f80;
    bitvalue = 0x0600;
    mnemonic = "XORWF";
    type = OPERAND_TYPE_SOURCE_DEST;
    asmType = OPERAND_TYPE_SOURCE_DEST;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.w = machineState.w ^ machineState.regs[reg + machineState.regOffset].val;
    machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & ~zeroBit) | (machineState.w == 0 ? zeroBit : 0);
    complete();
  };
}
