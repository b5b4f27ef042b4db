package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Increment f, result in w
 */
class IIncf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // '+ 1 & 0xff' parses as (val + 1) & 0xff; f 0xff wraps w to 0 and sets Z, and f is
        // unchanged.
        machineState.regs[Regs.Status].val
                = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.w = machineState.regs[reg + machineState.regOffset].val + 1 & 0xff) == 0 ? zeroBit : 0);
        complete();
    }

    public IIncf() {
        bitmask = 0x3f80;
        bitvalue = 0xa00;
        mnemonic = "INCF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
