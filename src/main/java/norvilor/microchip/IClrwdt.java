package norvilor.microchip;

import norvilor.Instruction;

/**
 * Set the watchdog timer to zero
 */
class IClrwdt extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        machineState.wdTimer = 0;

        // Also sets bits 0x18 of regs[3]; pc is not copied into regs[2].
        machineState.regs[3].val |= 0x18;

    }

    public IClrwdt() {
        bitmask = 0x3fff;
        bitvalue = 0x64;
        mnemonic = "CLRWDT";
        type = OPERAND_TYPE_NONE;
        asmType = OPERAND_TYPE_NONE;
    }
}
