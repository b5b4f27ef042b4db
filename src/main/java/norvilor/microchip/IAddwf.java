package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * w + f in w
 */
class IAddwf extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        int result;
        // f is only read; w receives the low byte. A sum of exactly 0x100 sets both Z and C in
        // STATUS.
        machineState.w = 0xff & (result = machineState.regs[reg + machineState.regOffset].val + machineState.w);
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~(zeroBit | carryBit)
                | ((result & 0xff) == 0 ? zeroBit : 0)
                | (result > 0xff ? carryBit : 0);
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
