package norvilor.microchip;

import norvilor.Instruction;

/**
 * Inc f keep result in f, if 0 NOOP
 */
class IIncfszf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // f is incremented in place; only 0xff wraps to 0, which advances pc and clocks an extra
        // step to skip the next instruction. STATUS is untouched.
        if (((machineState.regs[reg + machineState.regOffset].val
                = (machineState.regs[reg + machineState.regOffset].val + 1) & 0xff)) == 0) {
            /** @TODO extra clock cycles should be taken for each of the skipped instructions etc. */
            machineState.clocks++;
            machineState.pc++;
        }
        complete();
    }

    public IIncfszf() {
        bitmask = 0x3f80;
        bitvalue = 0xf80;
        mnemonic = "INCFSZ";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
