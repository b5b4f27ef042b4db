package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Complement f result in w
 */
class IComf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // f is inverted into w and left unchanged; 0xff in f gives w 0 and sets Z.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit | ((machineState.w = machineState.regs[reg + machineState.regOffset].val ^ 0xff) == 0 ? zeroBit : 0);
        complete();
    }

    public IComf() {
        bitmask = 0x3f80;
        bitvalue = 0x900;
        mnemonic = "COMF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
