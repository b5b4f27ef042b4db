/*
 * Models a family of five 18-pin devices that share one two-bank register file; the device is
 * picked by deviceId, which the code indexes into deviceNames. getParameter gives the fixed and
 * per-device figures, and getPinName and getPortPin map pins and port bits. setRegisters builds
 * the special registers and hands each one the others it reads or changes. It fills the plain
 * registers, mirrors bank 0 into bank 1 and installs PIC84_Intcon as the clock listener. resetRegs
 * then puts those registers into their reset state for a given reason.
 */
package norvilor.microchip;

import java.util.Hashtable;

import norvilor.NorviLorException;
import norvilor.Port;
import norvilor.Processor;
import norvilor.Register;
import norvilor.Regs;
import norvilor.util.SettingsGroup;

public class PIC16X84 extends Processor {

  /**
   * Register-file addresses. The bank 1 ones are PIC84_BANK_SIZE plus an offset, e.g. Option 129 =
   * 128 + 1 and TrisA 133 = 128 + 5.
   */
  public static final int PortA = 5;
  public static final int PortB = 6;
  public static final int EEData = 8;
  public static final int EEAddr = 9;
  public static final int PCLatH = 10;
  public static final int Intcon = 11;
  public static final int Option = 129;
  public static final int TrisA = 133;
  public static final int TrisB = 134;
  public static final int EECon1 = 136;
  public static final int EECon2 = 137;

  public static final int PIC84_BANK_SIZE = 128;

  /**
   * Names that setRegisters copies into regNames for addresses 0..11 of bank 0.
   */
  static final String[] defaultRegs0 = {
    "Indf", "Tmr0", "Pcl", "Status", "Fsr", "PortA", "PortB", "Unimp",
    "EEData", "EEAdr", "Pclath", "IntCon"
  };

  /**
   * Names that setRegisters copies into regNames for addresses 128..139 of bank 1.
   */
  static final String[] defaultRegs1 = {
    "", "Option", "", "", "Fsr", "TrisA", "TrisB", "",
    "EECon1", "EECon2", "", ""
  };

  /**
   * Any parameter not listed returns -1. The program and data sizes, the config word and the CP0
   * bit also depend on the device.
   */
  public int getParameter(int param, int deviceId) {
    switch(param) {
      case PARAM_DEVICES: return 5;
      case PARAM_BANKS: return 2;
      case PARAM_BANK_SIZE: return PIC84_BANK_SIZE;
      case PARAM_STACK_SIZE: return 8;
      case PARAM_INSTR_WIDTH: return 14;
      case PARAM_EEPROM_SIZE: return 0x40;
      case PARAM_PROG_SIZE:
        // The 16F83 and 16CR83 get 0x200 program words; the other three get 0x400.
        return (deviceId == DEV_16F83 || deviceId == DEV_16CR83) ? 0x200 : 0x400;
      case PARAM_DATA_SIZE:
        // 0x44 matches the 0x0C..0x4F range that setRegisters fills on the 16F84 and 16CR84, and
        // 0x24 matches 0x0C..0x2F.
        return (deviceId == DEV_16F84 || deviceId == DEV_16CR84) ? 0x44 : 0x24;
      case PARAM_CONFIG_ADDR: return 0x2007;
      case PARAM_CONFIG_WORD:
        if(deviceId == DEV_16C84) return 27;
        if((deviceId == DEV_16CR84) || (deviceId == DEV_16CR83)) return 61;
        return 29;
      case PARAM_ID_ADDR: return 0x2000;
      case PARAM_ID_SIZE: return 4;
      case PARAM_ID_WIDTH: return 4;
      case PARAM_CONFIG_START: return 0x2000;
      case PARAM_EEPROM_START: return 0x2100;
      case PARAM_PINS: return 18;
      case PARAM_PACKAGES: return 3;
      case PARAM_BIT_FOSC0: return 1;
      case PARAM_BIT_FOSC1: return 2;
      case PARAM_BIT_WDTE: return 4;
      // PWRTE and PWRTEI both report bit 8.
      case PARAM_BIT_PWRTE:
      case PARAM_BIT_PWRTEI: return 8;
      case PARAM_BIT_CP0:
        if(deviceId == DEV_16C84) return 16;
        if((deviceId == DEV_16CR84) || (deviceId == DEV_16CR83)) return 0x3f70;
        return 0x3ff0;
      case PARAM_BIT_DP0: return 0x80;
    }

    return -1;
  }

  public String getDeviceName(int deviceId) {
    // An id past the end of deviceNames gives null.
    if(deviceId >= deviceNames.length) return null;
    return deviceNames[deviceId];
  }

  public String getPinName(int pin, int pkg, int id) {
    // Pins are numbered from 1, so pin 1 reads pinNames[0], "RA2". The package and id arguments
    // are not used.
    return pinNames[pin - 1];
  }

  /**
   * Gives a 1-based pin number that agrees with pinNames, e.g. Port A bit 0 gives 17, and
   * pinNames[16] is "RA0". Any other port name or bit gives -1.
   */
  public int getPortPin(String portName, int bit) {
    if(portName.equals("Port A")) {
      switch(bit) {
        case 0: return 17;
        case 1: return 18;
        case 2: return 1;
        case 3: return 2;
        case 4: return 3;
      }
    } else if(portName.equals("Port B")) {
      switch(bit) {
        case 0: return 6;
        case 1: return 7;
        case 2: return 8;
        case 3: return 9;
        case 4: return 10;
        case 5: return 11;
        case 6: return 12;
        case 7: return 13;
      }
    }

    return -1;
  }

  public void setRegisters(Register[] reg, String[] regNames, Hashtable portTable) {
    // The order matters because each constructor takes registers made earlier: Intcon needs tmr,
    // option and status, and EECon1 needs eeData, eeAddr, eeCon2 and intcon.
    PIC84_Tmr0        tmr = new PIC84_Tmr0(this);
    PIC84_Option    option = new PIC84_Option(this);
    PIC84_Status    status = new PIC84_Status(this);
    PIC84_Intcon    intcon = new PIC84_Intcon(this, tmr, option, status);
    PIC84_EECon2    eeCon2 = new PIC84_EECon2(this);
    Register        eeData = new Register(this);
    Register        eeAddr = new Register(this);
    PIC84_Tris      trisA, trisB;
    PIC84_PortA        pa;
    PIC84_PortB        pb;

    reg[Regs.Fsr] = new PIC84_Fsr(this);
    reg[Regs.Pcl] = new PIC84_Pcl(this);
    reg[Regs.Status] = status;
    reg[Regs.Tmr0] = tmr;
    reg[Option ] = option;
    reg[Intcon]  = intcon;

    reg[EEData ] = eeData;
    reg[EEAddr ] = eeAddr;

    reg[EECon2  ] = eeCon2;
    reg[EECon1]  = new PIC84_EECon1(this, eeData, eeAddr, eeCon2, intcon);

    // The TRIS registers are made before the ports, which take them, and get their port afterwards
    // through setPortReg. This closes the two-way link that PIC84_Tris.handleUpdate depends on.
    trisA = new PIC84_Tris(this);
    trisB = new PIC84_Tris(this);

    pa = new PIC84_PortA(this, intcon, option, tmr, trisA);
    pb = new PIC84_PortB(this, intcon, option, trisB);

    trisA.setPortReg(pa);
    trisB.setPortReg(pb);

    reg[PortA]  = pa;
    reg[PortB]  = pb;
    reg[TrisA]  = trisA;
    reg[TrisB]  = trisB;

    // The same port objects are reachable by name, using the names getPortPin accepts.
    portTable.put("Port A", pa);
    portTable.put("Port B", pb);

    // End of the bank 0 range filled with plain registers: 0x50 on the 16F84 and 16CR84, otherwise
    // 0x30.
    int  n = (deviceId == DEV_16F84 || deviceId == DEV_16CR84) ? 0x50 : 0x30;

    // general purpose registers; address 0x07 is unimplemented
    for(int i = 0; i < n; i++) {
      // Only empty slots are filled, so the special registers above stay in place and 0x07 stays
      // null. Plain registers therefore start at 0x0C: 0x50 - 0x0C = 0x44 on the 16F84.
      if(reg[i] == null && i != 0x07) reg[i] = new Register(this);
    }

    // bank 1 mirrors bank 0 wherever it has no register of its own
    for(int i = 0; i < PIC84_BANK_SIZE; i++) {
      // For example, 0x83 gets the same Status object as 0x03. 0x81 and 0x85 keep their own Option
      // and TrisA.
      if(reg[PIC84_BANK_SIZE + i] == null) reg[PIC84_BANK_SIZE + i] = reg[i];
    }

    for(int i = 0; i < defaultRegs0.length; i++) regNames[i] = defaultRegs0[i];
    for(int i = 0; i < defaultRegs1.length; i++) regNames[PIC84_BANK_SIZE + i] = defaultRegs1[i];

    // Intcon receives the clock events that drive the watchdog and TMR0.
    setClockListener(intcon);
  }

  /**
   * Registers not set here keep their value across a reset. A power-up or as-programmed reset sets
   * TO and PD in status and drives both port latches to 0xff, so status 0x07 becomes 0x1f. Other
   * reasons leave 0x07 as 0x07. Both paths clear the page bit.
   */
  public void resetRegs(Register[] reg, int reason) {
    // This sets the value only. The flags derived from it are refreshed when
    // PIC84_Option.handleUpdate runs, which PIC84_Intcon.prepare calls.
    reg[Option].val = 0xff;

    if(reason == RESET_POWER_UP || reason == RESET_AS_PROGRAMMED)
    {
      reg[Regs.Status].val = (reg[Regs.Status].val & 0x1f) | (PIC84_Status.toBit | PIC84_Status.pdBit);
      ((Port)reg[PortA]).setPortBits(0xff);
      ((Port)reg[PortB]).setPortBits(0xff);
    }
    else
    {
      reg[Regs.Status].val =
            (reg[Regs.Status].val & 0x1f);
    }

    // Makes PIC84_Status see the cleared page bit, so regOffset returns to bank 0.
    reg[Regs.Status].handleUpdate();

    // Every enable bit, GIE included, and the INTF and T0IF flags are cleared. Only RBIF survives,
    // and handleUpdate then resyncs the flag booleans.
    reg[Intcon].val = (reg[Intcon].val & PIC84_Intcon.rbifBit);
    reg[Intcon].handleUpdate();

    // Both ports become all inputs. handleUpdate makes each port rerun checkPortInterrupt with the
    // new direction.
    reg[TrisA].val = 0xff;
    reg[TrisA].handleUpdate();

    reg[TrisB].val = 0xff;
    reg[TrisB].handleUpdate();

    // Both are zeroed by value only. PIC84_Pcl.handleUpdate is not called here, so pc is not
    // derived from them.
    reg[PCLatH].val = 0;
    reg[Regs.Pcl].val = 0;
  }

  public void enableGlobalInterrupts() {
    // Sets GIE in the value, and handleUpdate copies it into bGlobalIntEnable, which the interrupt
    // check reads.
    regs[Intcon].val |= PIC84_Intcon.gieBit;
    regs[Intcon].handleUpdate();
  }

  public PIC16X84(SettingsGroup sg, String deviceName) throws NorviLorException {
    super(sg, deviceName, new InstructionSet14(), new PicAliases());
    // Each TRIS register sits one bank above its port, e.g. PortA at 5 and TrisA at 133.
    trisBankOffset = PIC84_BANK_SIZE;
  }

  private static final String[] deviceNames = {"16c84", "16f84", "16cr84", "16f83", "16cr83"};
  /**
   * These ids index deviceNames and are compared against deviceId in getParameter and
   * setRegisters.
   */
  private static final int DEV_16C84 = 0, DEV_16F84 = 1, DEV_16CR84 = 2,
                           DEV_16F83 = 3, DEV_16CR83 = 4;
  private static final String[] pinNames = {"RA2", "RA3", "RA4/T0CKI", "MCLR^", "Vss", "RB0/INT",
                                      "RB1", "RB2", "RB3", "RB4", "RB5", "RB6", "RB7", "Vdd", "OSC2/CLKOUT",
                                      "OSC1/CLKIN", "RA0", "RA1"};
}
