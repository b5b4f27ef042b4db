package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * literal AND w in w
 */
class IAndlw extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // w takes the AND inside the zero test; only Z in STATUS changes.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit
                | ((machineState.w &= literal) == 0 ? zeroBit : 0);

        machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
    }

    public IAndlw() {
        bitmask = 0x3f00;
        bitvalue = 0x3900;
        mnemonic = "ANDLW";
        type = OPERAND_TYPE_LITERAL;
        asmType = OPERAND_TYPE_LITERAL;
    }

}
