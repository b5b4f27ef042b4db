/*
 * Holds the interrupt enable and flag bits and drives time as the processor's clock listener. Each
 * clockEvent advances the watchdog and TMR0 by the clocks elapsed since the last call. It then
 * vectors to an interrupt when an enabled flag is set. prepare must run first to set the start
 * count and the watchdog settings. tmrCounter is shared with PIC84_PortA, which adds external
 * edges to it, and tmrWriteDelay with PIC84_Tmr0.
 */
package norvilor.microchip;

import norvilor.ClockListener;
import norvilor.MachineState;
import norvilor.Processor;
import norvilor.Register;
import norvilor.Regs;

public class PIC84_Intcon extends Register implements ClockListener {

  public static final int rbifBit  = 0x01;
  public static final int intfBit  = 0x02;
  public static final int t0ifBit  = 0x04;
  public static final int rbieBit    = 0x08;
  public static final int inteBit = 0x10;
  public static final int t0ieBit  = 0x20;
  public static final int eeieBit        = 0x40;
  public static final int gieBit  = 0x80;

  /**
   * These mirror the enable bits of val but are refreshed only by handleUpdate, so any direct
   * change to val needs a handleUpdate call afterwards.
   */
  public boolean bGlobalIntEnable, bTmr0IntEnable, bPortBIntEnable, bIntEnable, bEEWriteIntEnable;
  /**
   * Raw counts not yet moved into TMR0.
   */
  public int     tmrCounter;
  private long    wdTimer, wdTimeOut;
  private boolean wdEnabled;
  private long    lastClocks;

  PIC84_Tmr0 tmrReg;
  PIC84_Option   optionReg;
  PIC84_Status   statusReg;

  public void handleUpdate() {
    bGlobalIntEnable  = ((val & gieBit) != 0);
    bTmr0IntEnable    = ((val & t0ieBit) != 0);
    bPortBIntEnable    = ((val & rbieBit) != 0);
    bIntEnable        = ((val & inteBit) != 0);
    bEEWriteIntEnable = ((val & eeieBit) != 0);
  }

  public void prepare(long clocks) {
    lastClocks = clocks;
    tmrReg.tmrWriteDelay = 0;
    machineState.wdTimer = 0L;

    // The watchdog runs only if the config word has the WDTE bit (4) set.
    wdEnabled = (((Processor)machineState).getConfig() & machineState.getParameter(MachineState.PARAM_BIT_WDTE)) != 0;
    wdTimeOut = machineState.getTicks(20000L) << 8;
    optionReg.handleUpdate();
    handleUpdate();
  }

  public final void clockEvent(long clocks) {
    long elapsed = clocks - lastClocks;

    lastClocks = clocks;

    if(wdEnabled) {
      // Each clock adds 256 >> p units, where p is the watchdog prescaler. With p = 0 the timeout
      // comes after getTicks(20000) clocks; with p = 1 it takes twice as long.
      machineState.wdTimer += elapsed << (8 - optionReg.wdPrescaler);
      if(machineState.wdTimer > wdTimeOut) {
        statusReg.val &= ~PIC84_Status.toBit;
        machineState.wdTimer = 0;
        // In sleep, a timeout wakes the core and steps pc past the sleep. When awake, it is a
        // watchdog reset.
        if(machineState.sleep) {
          machineState.sleep = false;
          machineState.pc++;
        } else {
          machineState.resetMachine(MachineState.RESET_WATCHDOG);
        }
      }
    }

    if(tmrReg.tmrWriteDelay > 0) {
      // After a TMR0 write, counting pauses for 2 clocks. An overshoot, e.g. delay 2 with 3
      // elapsed giving -1, is credited back as 1 count. A delay that lands exactly on 0 credits
      // nothing.
      tmrReg.tmrWriteDelay -= elapsed;
      if(tmrReg.tmrWriteDelay < 0 && optionReg.bInternalClock) {
        tmrCounter -= tmrReg.tmrWriteDelay;
        tmrReg.tmrWriteDelay = 0;
      }
    } else if(optionReg.bInternalClock) tmrCounter += elapsed;

    tmrReg.val += tmrCounter >> optionReg.tmrPrescaler;

    // Overflow wraps and sets T0IF, e.g. 0xfe plus 3 becomes 0x01.
    if(tmrReg.val > 0xff) {
      tmrReg.val  &= 0xff;
      val |= t0ifBit;
    }

    // Clears the counts just moved into TMR0 and keeps the remainder below one prescaled tick:
    // with p = 2, 9 becomes 1.
    tmrCounter &= (1 << optionReg.tmrPrescaler) - 1;

    // Sleep lets a flagged, enabled source through even with GIE clear; invokeInterrupt then only
    // wakes the core.
    if((bGlobalIntEnable || machineState.sleep) &&
        ((bPortBIntEnable && (val & rbifBit) != 0) ||
          (bIntEnable     && (val & intfBit) != 0) ||
          (bTmr0IntEnable && (val & t0ifBit) != 0))) invokeInterrupt();
  }

  public void invokeInterrupt() {
    if(machineState.sleep) {
      machineState.sleep = false;
      machineState.pc++;
      return;
    }
    bGlobalIntEnable = false;
    val &= (~gieBit & 0xff);

    // The stack holds 8 entries, and the pointer wraps with & 7, so a ninth push overwrites the
    // oldest entry.
    machineState.stack[machineState.stackPtr = (machineState.stackPtr + 1) & 7] = machineState.pc;
    machineState.pc = 0x004;
    machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
    machineState.clocks     += 2;
  }

  public PIC84_Intcon(MachineState machineState, PIC84_Tmr0 tmrReg, PIC84_Option optionReg, PIC84_Status statusReg) {
    super(machineState);

    simple             = false;

    this.tmrReg    = tmrReg;
    this.optionReg = optionReg;
    this.statusReg = statusReg;

    tmrCounter     = 0;
  }
}
