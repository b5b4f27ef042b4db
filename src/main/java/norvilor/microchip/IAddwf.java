package norvilor.microchip;

import norvilor.Instruction;

/**
 * w + f in w
 */
class IAddwf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        int result;
        // f is only read; w receives the low byte. A sum of exactly 0x100 sets both 0x4 and 0x1 in
        // regs[3].
        machineState.w = 0xff & (result = machineState.regs[reg + machineState.regOffset].val + machineState.w);
        machineState.regs[3].val = machineState.regs[3].val & ~5
                | ((result & 0xff) == 0 ? 0x4 : 0x0)
                | (result > 0xff ? 0x1 : 0x0);
        complete();
    }

    public IAddwf() {
        bitmask = 0x3f80;
        bitvalue = 0x700;
        mnemonic = "ADDWF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }
}
