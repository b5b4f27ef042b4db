package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * w OR f in w
 */
class IIorwf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // w is ORed with f and tested; f is unchanged, and Z is set only when both are zero.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.w |= machineState.regs[reg + machineState.regOffset].val) == 0 ? zeroBit : 0);

        complete();
    }

    public IIorwf() {
        bitmask = 0x3f80;
        bitvalue = 0x400;
        mnemonic = "IORWF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
