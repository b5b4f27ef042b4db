package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Complement f result in f
 */
class IComff extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // f is inverted in place and w is unchanged; 0xff becomes 0 and sets Z.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.regs[reg + machineState.regOffset].val ^= 0xff) == 0 ? zeroBit : 0);
        complete();
    }

    public IComff() {
        bitmask = 0x3f80;
        bitvalue = 0x980;
        mnemonic = "COMF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
