package norvilor.microchip;

import norvilor.Instruction;

/**
 * Decrement f, result in w, skip the next instruction if 0
 */
class IDecfsz extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // The decremented value goes to w while f and STATUS are untouched; a zero result
        // advances pc and clocks once more to skip the next instruction.
        if ((machineState.w = (machineState.regs[reg + machineState.regOffset].val - 1) & 0xff) == 0) {
            /** @TODO extra clock cycles should be taken for each of the skipped instructions etc. */
            machineState.clocks++;
            machineState.pc++;
        }

        complete();
    }

    public IDecfsz() {
        bitmask = 0x3f80;
        bitvalue = 0xb00;
        mnemonic = "DECFSZ";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
