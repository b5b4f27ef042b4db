package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Set f to zero.
 */
class IClrf extends Instruction {

    /**
     * Execute the instruction.
     */
    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        machineState.regs[reg + machineState.regOffset].val = 0;
        // The result is always zero, so Z in STATUS is always set; other bits stay.
        machineState.regs[Regs.Status].val |= zeroBit;

        complete();
    }

    public IClrf() {
        bitmask = 0x3f80;
        bitvalue = 0x180;
        mnemonic = "CLRF";
        type = OPERAND_TYPE_FLAG;
        asmType = OPERAND_TYPE_FLAG;
    }
}
