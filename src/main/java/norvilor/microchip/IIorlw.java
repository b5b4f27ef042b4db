package norvilor.microchip;

import norvilor.Instruction;

/**
 * literal OR w in w
 */
class IIorlw extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // w takes the OR inside the zero test; bit 0x4 is set only when w and the literal are both
        // 0.
        machineState.regs[3].val = machineState.regs[3].val & ~4
                | ((machineState.w |= literal) == 0 ? 0x4 : 0);

        machineState.regs[2].val = machineState.pc & 0xff;
    }

    public IIorlw() {
        bitmask = 0x3f00;
        bitvalue = 0x3800;
        mnemonic = "IORLW";
        type = OPERAND_TYPE_LITERAL;
        asmType = OPERAND_TYPE_LITERAL;
    }
}
