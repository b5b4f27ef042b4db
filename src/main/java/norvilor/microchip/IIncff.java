package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Increment f, result in f
 */
class IIncff extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // Mask 0xfb clears Z and any bits above 0xff of STATUS before the zero test; f 0xff
        // wraps to 0.
        machineState.regs[Regs.Status].val
                = machineState.regs[Regs.Status].val & 0xfb
                | ((machineState.regs[reg + machineState.regOffset].val
                        = machineState.regs[reg + machineState.regOffset].val + 1 & 0xff) == 0 ? zeroBit : 0);
        complete();
    }

    public IIncff() {
        bitmask = 0x3f80;
        // Evaluates to 0xa80, the IIncf bitvalue 0xa00 plus bit 0x80.
        bitvalue = (0xa81 - 1) & 0xfff; // remove first bit
        mnemonic = "INCF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
