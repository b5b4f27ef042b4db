package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Move file f to w
 */
class IMovf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // Copies f into w and sets Z exactly when the value is zero; f is unchanged.
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~zeroBit | ((machineState.w = machineState.regs[reg + machineState.regOffset].val) == 0 ? zeroBit : 0);
        complete();
    }

    public IMovf() {
        bitmask = 0x3f80;
        bitvalue = 0x800;
        mnemonic = "MOVF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
