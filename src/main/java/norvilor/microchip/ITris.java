/*
 * TRIS copies W into the register at trisBankOffset plus the port number. It runs that register's
 * update hook when the register is not simple, then refreshes PCL from pc.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

class ITris extends Instruction {
  public ITris() {
    bitmask = 0x3ff8;
    bitvalue = 0x0060;
    mnemonic = "TRIS";
    type = OPERAND_TYPE_TRIS;
    asmType = OPERAND_TYPE_TRIS;
  }

  public void setValue(int value) {
    super.setValue(value);
    // The port number is the low three opcode bits, so 0x0066 gives port 6.
    reg = value & 7;
  }

  public final void doIt() {
    machineState.clocks += 1;
    machineState.pc = machineState.pc + 1;
    machineState.regs[reg + machineState.trisBankOffset].val = machineState.w;
    if (!machineState.regs[reg + machineState.trisBankOffset].simple)
      machineState.regs[reg + machineState.trisBankOffset].handleUpdate();
    machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
  };
}
