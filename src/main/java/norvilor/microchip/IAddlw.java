/*
 * Simulates ADDLW: adds the literal to w, keeps w to a byte, sets Z and C in STATUS and copies
 * pc's low byte to PCL.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Add the literal to w and store in w
 */
class IAddlw extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        int result;
        // w 0xf0 plus literal 0x20 gives 0x110: w becomes 0x10, C is set and Z clear.
        machineState.w = 0xff & (result = literal + machineState.w);
        // Mask 0xf8 clears the three low STATUS bits before Z and C are ORed back in.
        machineState.regs[Regs.Status].val
                = (machineState.regs[Regs.Status].val & 0xf8)
                | (((result & 0xff) == 0) ? zeroBit : 0)
                | ((result > 0xff) ? carryBit : 0);

        machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
    }

    public IAddlw() {
        bitmask = 0x3e00;
        bitvalue = 0x3e00;
        mnemonic = "ADDLW";
        type = OPERAND_TYPE_LITERAL;
        asmType = OPERAND_TYPE_LITERAL;
    }
}
