package norvilor.microchip;

import norvilor.Instruction;

/**
 * Set w to zero
 */
class IClrw extends Instruction {

    /**
     * Execute the instruction.
     */
    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // w becomes zero, so bit 0x4 of regs[3] is set unconditionally; its other bits are kept.
        machineState.w = 0;
        machineState.regs[3].val |= 0x4;
        complete();
    }

    /**
     * Default Constructor
     */
    public IClrw() {
        bitmask = 0x3fff;
        bitvalue = 0x103;
        mnemonic = "CLRW";
        type = OPERAND_TYPE_NONE;
        asmType = OPERAND_TYPE_NONE;
    }

}
