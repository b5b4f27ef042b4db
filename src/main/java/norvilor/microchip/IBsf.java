package norvilor.microchip;

import norvilor.Instruction;

/**
 * Set the bit in f
 */
class IBsf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // Sets the bitMask bits in f; STATUS is not changed.
        machineState.regs[reg + machineState.regOffset].val |= bitMask;
        complete();
    }

    public IBsf() {
        bitmask = 0x3c00;
        bitvalue = 0x1400;
        mnemonic = "BSF";
        type = OPERAND_TYPE_BITS;
        asmType = OPERAND_TYPE_BITS;
    }
}
