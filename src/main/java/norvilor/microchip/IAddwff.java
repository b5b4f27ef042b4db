/*
 * Simulates ADDWF with the result stored in f. The register at reg plus the bank offset gets the
 * low byte of f plus w, and Z and C in STATUS come from the full sum.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * w + f in f
 */
class IAddwff extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        int result;
        // f 0xff plus w 0x01 gives 0x100: f becomes 0, so both Z and C are set.
        machineState.regs[reg + machineState.regOffset].val = 0xff & (result = machineState.regs[reg + machineState.regOffset].val + machineState.w);
        machineState.regs[Regs.Status].val = machineState.regs[Regs.Status].val & ~(zeroBit | carryBit)
                | ((result & 0xff) == 0 ? zeroBit : 0)
                | (result > 0xff ? carryBit : 0);

        complete();
    }

    public IAddwff() {
        bitmask = 0x3f80;
        bitvalue = 0x780;
        mnemonic = "ADDWF";
        type = OPERAND_TYPE_SOURCE_DEST;
        asmType = OPERAND_TYPE_SOURCE_DEST;
    }


}
