package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Call subroutine at label
 */
class ICall extends Instruction {

    public final void doIt() {
        machineState.clocks += 2;
        // The index wraps within 0..7, so a ninth nested call reuses the first slot; stackPtr
        // points at the top entry.
        machineState.stackPtr = (machineState.stackPtr + 1) & 0x7;
        machineState.stack[machineState.stackPtr] = machineState.pc + 1;
        // Bits 3 and 4 of PCLATH become pc bits 11 and 12: 0x08 and address 0x123 give 0x923.
        machineState.pc = ((0x18 & machineState.regs[PIC16X84.PCLatH].val) << 8) + address;
        machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
    }

    public ICall() {
        bitmask = 0x3800;
        bitvalue = 0x2000;
        mnemonic = "CALL";
        type = OPERAND_TYPE_ADDRESS;
        asmType = OPERAND_TYPE_ADDRESS;
    }
}
