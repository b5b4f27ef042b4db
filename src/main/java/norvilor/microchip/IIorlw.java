package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * literal OR w in w
 */
class IIorlw extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // w takes the OR inside the zero test; Z is set only when w and the literal are both
        // 0.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.w |= literal) == 0 ? zeroBit : 0);

        machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
    }

    public IIorlw() {
        bitmask = 0x3f00;
        bitvalue = 0x3800;
        mnemonic = "IORLW";
        type = OPERAND_TYPE_LITERAL;
        asmType = OPERAND_TYPE_LITERAL;
    }
}
