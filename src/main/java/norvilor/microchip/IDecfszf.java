package norvilor.microchip;

import norvilor.Instruction;

/**
 * Decrement f keep result in f, if 0 NOOP
 */
class IDecfszf extends Instruction {

    public final void doIt() {
        // optLoop collapses a whole countdown into one step: f becomes 0, pc moves past the next
        // instruction and clocks rise by 2 plus 3 per further pass. Starting from 5, clocks rise
        // by 2 + 3 * 4 = 14; starting from 0 the loop runs 256 times.
        if (optLoop) {
            /** @TODO: this should only be the assembler translated version! */
            machineState.pc += 2;
            machineState.clocks += 2 + 3 * ((machineState.regs[reg + machineState.regOffset].val - 1) & 0xff);
            machineState.regs[reg + machineState.regOffset].val = 0;
        } else {
            machineState.clocks++;
            machineState.pc++;

            // f is decremented in place; reaching zero skips the next instruction.
            if (((machineState.regs[reg + machineState.regOffset].val = (machineState.regs[reg + machineState.regOffset].val - 1) & 0xff) == 0)) {
                /** @TODO extra clock cycles should be taken for each of the skipped instructions etc. */
                machineState.clocks++;
                machineState.pc++;
            }
        }
        complete();
    }

    public IDecfszf() {
        bitmask = 0x3f80;
        bitvalue = 0xb80;
        mnemonic = "DECFSZ";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
