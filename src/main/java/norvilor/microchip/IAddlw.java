package norvilor.microchip;

import norvilor.Instruction;

/**
 * Add the literal to w and store in w
 */
class IAddlw extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        int result;
        // result keeps the unmasked sum for the carry test while w takes its low byte: w 0xF0 plus
        // 0x20 gives 0x110, w 0x10.
        machineState.w = 0xff & (result = literal + machineState.w);
        machineState.regs[3].val
                = (machineState.regs[3].val & 0xf8)
                | (((result & 0xff) == 0) ? 0x4 : 0x0)
                | ((result > 0xff) ? 0x1 : 0x0);

        machineState.regs[2].val = machineState.pc & 0xff;
    }

    public IAddlw() {
        bitmask = 0x3e00;
        bitvalue = 0x3e00;
        mnemonic = "ADDLW";
        type = OPERAND_TYPE_LITERAL;
        asmType = OPERAND_TYPE_LITERAL;
    }
}
