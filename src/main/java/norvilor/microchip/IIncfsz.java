package norvilor.microchip;

import norvilor.Instruction;

/**
 * Increment f keep result in w
 */
class IIncfsz extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // The incremented value goes to w and f is unchanged; 0xff wraps to 0 and skips the next
        // instruction. STATUS is not touched.
        if ((machineState.w = ((machineState.regs[reg + machineState.regOffset].val + 1) & 0xff)) == 0) {
            /** @TODO extra clock cycles should be taken for each of the skipped instructions etc. */
            machineState.clocks++;
            machineState.pc++;
        }
        complete();
    }

    public IIncfsz() {
        bitmask = 0x3f80;
        bitvalue = 0xf00;
        mnemonic = "INCFSZ";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
