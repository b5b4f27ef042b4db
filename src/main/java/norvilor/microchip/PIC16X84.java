package norvilor.microchip;

import java.util.Hashtable;

import norvilor.NorviLorException;
import norvilor.Port;
import norvilor.Processor;
import norvilor.Register;
import norvilor.util.SettingsGroup;

/**
 * Processor model for the 16x84 family. It builds a register file of two 128-register banks and
 * wires the special registers to each other.
 */
public class PIC16X84 extends Processor {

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

  static final String[] defaultRegs0 = {
    "Indf", "Tmr0", "Pcl", "Status", "Fsr", "PortA", "PortB", "Unimp",
    "EEData", "EEAdr", "Pclath", "IntCon"
  };

  static final String[] defaultRegs1 = {
    "", "Option", "", "", "Fsr", "TrisA", "TrisB", "",
    "EECon1", "EECon2", "", ""
  };

  /**
   * Any type not listed returns -1. Types 8, 9, 12 and 1006 also depend on option.
   */
  public int getParameter(int type, int option) {
    switch(type) {
      case 1: return 5;
      case 2: return 2;
      case 3: return PIC84_BANK_SIZE;
      case 4: return 8;
      case 5: return 14;
      case 7: return 0x40;
      case 8:
        return (option == 3 || option == 4) ? 0x200 : 0x400;
      case 9:
        return (option == 1 || option == 2) ? 0x44 : 0x24;
      case 10: return 0x2007;
      case 12:
        if(option == 0) return 27;
        if((option == 2) || (option == 4)) return 61;
        return 29;
      case 14: return 0x2000;
      case 15: return 4;
      case 16: return 4;
      case 17: return 0x2000;
      case 18: return 0x2100;
      case 19: return 18;
      case 20: return 3;
      case 1001: return 1;
      case 1002: return 2;
      case 1003: return 4;
      case 1004:
      case 1005: return 8;
      case 1006:
        if(option == 0) return 16;
        if((option == 2) || (option == 4)) return 0x3f70;
        return 0x3ff0;
      case 1007: return 0x80;
    }

    return -1;
  }

  public String getDeviceName(int pkg) {
    if(pkg >= deviceNames.length) return null;
    return deviceNames[pkg];
  }

  /**
   * pin is 1-based, so pin 1 maps to pinNames[0]. A pin outside 1..18 throws
   * ArrayIndexOutOfBoundsException.
   */
  public String getPinName(int pin, int pkg, int id) {
    return pinNames[pin - 1];
  }

  /**
   * Returns -1 for an unknown port name or bit. The names must match the keys that setRegisters
   * puts into portTable.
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

  /**
   * The order matters. Intcon needs tmr, option and status. EECon1 needs eeData, eeAddr, eeCon2
   * and intcon. Each port needs its TRIS register, and each TRIS then gets its port back.
   */
  public void setRegisters(Register[] reg, String[] regNames, Hashtable portTable) {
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

    reg[4] = new PIC84_Fsr(this);
    reg[2] = new PIC84_Pcl(this);
    reg[3] = status;
    reg[1] = tmr;
    reg[Option ] = option;
    reg[Intcon]  = intcon;

    reg[EEData ] = eeData;
    reg[EEAddr ] = eeAddr;

    reg[EECon2  ] = eeCon2;
    reg[EECon1]  = new PIC84_EECon1(this, eeData, eeAddr, eeCon2, intcon);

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

    portTable.put("Port A", pa);
    portTable.put("Port B", pb);

    // End of the bank 0 range filled with plain registers: 0x50 when deviceId is 1 or 2, otherwise
    // 0x30.
    int  n = (deviceId == 1 || deviceId == 2) ? 0x50 : 0x30;

    // general purpose registers; address 0x07 is unimplemented
    for(int i = 0; i < n; i++) {
      if(reg[i] == null && i != 0x07) reg[i] = new Register(this);
    }

    // bank 1 mirrors bank 0 wherever it has no register of its own
    for(int i = 0; i < 0x80; i++) {
      // Both addresses share one object, so a write through either one changes both. 0x07 stays
      // null, so 0x87 stays null too.
      if(reg[0x80 + i] == null) reg[0x80 + i] = reg[i];
    }

    for(int i = 0; i < defaultRegs0.length; i++) regNames[i] = defaultRegs0[i];
    // Bank 1 names start at PIC84_BANK_SIZE, so index 129 is "Option".
    for(int i = 0; i < defaultRegs1.length; i++) regNames[PIC84_BANK_SIZE + i] = defaultRegs1[i];

    setClockListener(intcon);
  }

  /**
   * Registers not set here keep their value across a reset. Reason 1 or 4 sets 0x18 in status and
   * drives both port latches to 0xff, so status 0x07 becomes 0x1f. Other reasons leave 0x07 as
   * 0x07. Both paths clear the page bit.
   */
  public void resetRegs(Register[] reg, int reason) {
    reg[Option].val = 0xff;

    if(reason == 1 || reason == 4)
    {
      reg[3].val = (reg[3].val & 0x1f) | 0x18;
      ((Port)reg[PortA]).setPortBits(0xff);
      ((Port)reg[PortB]).setPortBits(0xff);
    }
    else
    {
      reg[3].val =
            (reg[3].val & 0x1f);
    }

    // Needed so the cleared page bit sets regOffset back to 0.
    reg[3].handleUpdate();

    // Keeps only rbifBit and clears GIE and every enable. handleUpdate brings the boolean flags in
    // line.
    reg[Intcon].val = (reg[Intcon].val & 1);
    reg[Intcon].handleUpdate();

    // 0xff makes every pin an input. handleUpdate reruns the port check so the port value follows.
    reg[TrisA].val = 0xff;
    reg[TrisA].handleUpdate();

    reg[TrisB].val = 0xff;
    reg[TrisB].handleUpdate();

    // Writing val directly skips PIC84_Pcl.handleUpdate, so machineState.pc is not changed here.
    reg[PCLatH].val = 0;
    reg[2].val = 0;
  }

  /**
   * handleUpdate keeps bGlobalIntEnable in step with the new GIE bit.
   */
  public void enableGlobalInterrupts() {
    regs[Intcon].val |= 0x80;
    regs[Intcon].handleUpdate();
  }

  public PIC16X84(SettingsGroup sg, String deviceName) throws NorviLorException {
    super(sg, deviceName, new InstructionSet14(), new PicAliases());
    // Each TRIS register sits one bank above its port: PortA 5 + 128 = 133 = TrisA.
    trisBankOffset = PIC84_BANK_SIZE;
  }

  private static final String[] deviceNames = {"16c84", "16f84", "16cr84", "16f83", "16cr83"};
  private static final int DEV_16C84 = 0, DEV_16F84 = 1, DEV_16CR84 = 2,
                           DEV_16F83 = 3, DEV_16CR83 = 4;
  private static final String[] pinNames = {"RA2", "RA3", "RA4/T0CKI", "MCLR^", "Vss", "RB0/INT",
                                      "RB1", "RB2", "RB3", "RB4", "RB5", "RB6", "RB7", "Vdd", "OSC2/CLKOUT",
                                      "OSC1/CLKIN", "RA0", "RA1"};
}
