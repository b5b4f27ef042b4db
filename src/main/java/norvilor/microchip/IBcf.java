package norvilor.microchip;

import norvilor.Instruction;

/**
 * Clear the bit in f
 */
class IBcf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // Clears the bitMask bits in f; STATUS is not changed.
        machineState.regs[reg + machineState.regOffset].val &= ~bitMask;
        complete();
    }

    public IBcf() {
        bitmask = 0x3c00;
        bitvalue = 0x1000;
        mnemonic = "BCF";
        type = OPERAND_TYPE_BITS;
        asmType = OPERAND_TYPE_BITS;
    }
}
