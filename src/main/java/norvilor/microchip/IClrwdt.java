package norvilor.microchip;

import norvilor.Instruction;
import norvilor.Regs;

/**
 * Set the watchdog timer to zero
 */
class IClrwdt extends Instruction {

    public final void doIt() {
        machineState.clocks++;
        machineState.pc++;
        machineState.wdTimer = 0;

        // Also sets TO and PD in STATUS; pc is not copied into PCL.
        machineState.regs[Regs.Status].val |= PIC84_Status.toBit | PIC84_Status.pdBit;

    }

    public IClrwdt() {
        bitmask = 0x3fff;
        bitvalue = 0x64;
        mnemonic = "CLRWDT";
        type = OPERAND_TYPE_NONE;
        asmType = OPERAND_TYPE_NONE;
    }
}
