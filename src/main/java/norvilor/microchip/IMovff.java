package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Move f to f
 */
class IMovff extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // Neither f nor w changes; only Z in STATUS shows whether f is zero.
        machineState.regs[Regs.Status].val = (machineState.regs[Regs.Status].val & ~zeroBit) | (machineState.regs[reg + machineState.regOffset].val == 0 ? zeroBit : 0);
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
