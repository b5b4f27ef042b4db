package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Skip the next instruction if the bit in f is clear
 */
class IBtfsc extends Instruction {

    public final void doIt() {
        // A clear bit skips the next instruction, so pc and clocks advance by 2 instead of 1;
        // PCL then mirrors pc's low byte.
        if ((machineState.regs[reg + machineState.regOffset].val & bitMask) == 0) {
            machineState.clocks += 2; /** @TODO extra clock cycles should be taken for each of the skipped instructions etc. */
            machineState.pc += 2;
        } else {
            machineState.clocks++;
            machineState.pc++;
        }
        machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
    }

    public IBtfsc() {
        bitmask = 0x3c00;
        bitvalue = 0x1800;
        mnemonic = "BTFSC";
        type = OPERAND_TYPE_BITS;
        asmType = OPERAND_TYPE_BITS;
    }
}
