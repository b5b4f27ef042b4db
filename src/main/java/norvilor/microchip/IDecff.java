/*
 * Simulates DECF with the result in f: the banked register is decremented in place and Z reflects
 * the new value.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Decrement f keep result in f
 */
class IDecff extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // The expression parses as (val - 1) & 0xff, so 0 wraps to 0xff and 1 becomes 0, which
        // sets Z. C is not changed.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.regs[reg + machineState.regOffset].val
                        = machineState.regs[reg + machineState.regOffset].val - 1 & 0xff) == 0 ? zeroBit : 0);

        complete();
    }

    public IDecff() {
        bitmask = 0x3f80;
        bitvalue = 0x380;
        mnemonic = "DECF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
