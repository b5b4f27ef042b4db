package norvilor.microchip;

import norvilor.Instruction;

/**
 * Move f to f
 */
class IMovff extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // Neither f nor w changes; only bit 0x4 of regs[3] shows whether f is zero.
        machineState.regs[3].val = (machineState.regs[3].val & ~4) | (machineState.regs[reg + machineState.regOffset].val == 0 ? 0x4 : 0);
        complete();
    }

    public IMovff() {
        bitmask = 0x3f80;
        bitvalue = 0x880;
        mnemonic = "MOVF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
