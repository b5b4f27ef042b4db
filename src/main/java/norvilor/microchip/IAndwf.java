package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * w AND f in w
 */
class IAndwf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // w is ANDed with f and tested for zero; f is unchanged and C kept.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.w &= machineState.regs[reg + machineState.regOffset].val) == 0 ? zeroBit : 0);

        complete();
    }

    public IAndwf() {
        bitmask = 0x3f80;
        bitvalue = 0x500;
        mnemonic = "ANDWF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
