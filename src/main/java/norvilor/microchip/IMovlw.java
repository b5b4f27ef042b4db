package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Move literal to w
 */
class IMovlw extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // Loads the literal without touching STATUS; PCL then mirrors pc's low byte.
        machineState.w = literal;
        machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
    }

    public IMovlw() {
        bitmask = 0x3c00;
        bitvalue = 0x3000;
        mnemonic = "MOVLW";
        type = OPERAND_TYPE_LITERAL;
        asmType = OPERAND_TYPE_LITERAL;
    }
}
