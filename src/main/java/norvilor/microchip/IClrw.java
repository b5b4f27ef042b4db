package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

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
        // w becomes zero, so Z in STATUS is set unconditionally; its other bits are kept.
        machineState.w = 0;
        machineState.regs[Regs.Status].val |= zeroBit;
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
