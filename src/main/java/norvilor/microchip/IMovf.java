package norvilor.microchip;

import norvilor.Instruction;

/**
 * Move file f to w
 */
class IMovf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        // Copies f into w and sets bit 0x4 exactly when the value is zero; f is unchanged.
        machineState.regs[3].val = machineState.regs[3].val & ~4 | ((machineState.w = machineState.regs[reg + machineState.regOffset].val) == 0 ? 0x4 : 0);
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
