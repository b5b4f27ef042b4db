package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * w OR f in f
 */
class IIorwff extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // f takes the OR and w is unchanged; Z is set only when both are zero.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.regs[reg + machineState.regOffset].val |= machineState.w) == 0 ? zeroBit : 0);
        complete();
    }

    public IIorwff() {
        bitmask = 0x3f80;
        bitvalue = 0x480;
        mnemonic = "IORWF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
