package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * w AND f in f
 */
class IAndwff extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // f takes the AND and w is unchanged; Z is set only for a zero result.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.regs[reg + machineState.regOffset].val &= machineState.w) == 0 ? zeroBit : 0);

        complete();
    }

    public IAndwff() {
        bitmask = 0x3f80;
        bitvalue = 0x580;
        mnemonic = "ANDWF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;

    }
}
