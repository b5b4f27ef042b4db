package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Branch to program addr
 */
class IGoto extends Instruction {

    public final void doIt() {
        machineState.clocks += 2;

        // pc is not incremented and nothing is pushed; PCLATH bits 3 and 4 supply pc bits 11 and
        // 12, as in CALL.
        machineState.pc = ((0x18 & machineState.regs[PIC16X84.PCLatH].val) << 8) + address;
        machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
    }

    public IGoto() {
        bitmask = 0x3800;
        bitvalue = 0x2800;
        mnemonic = "GOTO";
        type = OPERAND_TYPE_ADDRESS;
        asmType = OPERAND_TYPE_ADDRESS;
    }
}
