package norvilor.microchip;

import norvilor.Instruction;

/**
 * literal AND w in w
 */
class IAndlw extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;

        // w takes the AND inside the zero test; only bit 0x4 of regs[3] changes.
        machineState.regs[3].val = machineState.regs[3].val & ~4
                | ((machineState.w &= literal) == 0 ? 0x4 : 0);

        machineState.regs[2].val = machineState.pc & 0xff;
    }

    public IAndlw() {
        bitmask = 0x3f00;
        bitvalue = 0x3900;
        mnemonic = "ANDLW";
        type = OPERAND_TYPE_LITERAL;
        asmType = OPERAND_TYPE_LITERAL;
    }

}
