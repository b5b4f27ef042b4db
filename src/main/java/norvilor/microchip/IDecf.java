package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Decrement f, result in w
 */
class IDecf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // The mask wraps f 0 to 0xff in w, leaving Z clear; f itself is unchanged.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit | ((machineState.w = (machineState.regs[reg + machineState.regOffset].val - 1) & 0xff) == 0 ? zeroBit : 0);
        complete();
    }

    public IDecf() {
        bitmask = 0x3f80;
        bitvalue = 0x300;
        mnemonic = "DECF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
