/*
 * Runs data EEPROM reads and timed writes through a control register. Setting the read bit copies
 * chipData at the address register into the data register at once. Setting the write bit, with
 * write-enable set and the PIC84_EECon2 unlock just completed, latches address and data and starts
 * a countdown. The register then joins the clock chain, counts the countdown down in clockEvent,
 * stores the byte and sets the done flag. A reset can cancel a pending write.
 */
package norvilor.microchip;

import norvilor.ChainedClockListener;
import norvilor.ClockListener;
import norvilor.MachineState;
import norvilor.Register;
import norvilor.ResetListener;

public class PIC84_EECon1 extends Register implements ChainedClockListener, ResetListener {

  static final int readBit = 1;
  static final int writeBit = 2;
  static final int wrenBit = 4;
  static final int werrBit = 8;
  static final int eeifBit = 16;

  private Register       dataReg, addrReg;
  private PIC84_EECon2      con2Reg;
  private PIC84_Intcon   intconReg;

  /**
   * Clocks left for the pending write; 0 means no write is pending.
   */
  private long         writeCycle;
  private long         lastClocks;
  private int          writeAddress;
  private int          writeData;
  private ClockListener nextListener;

  public void handleUpdate() {

    if((val & readBit) > 0) {
      // The read bit clears itself, so a read completes within the same update.
      val &= ~readBit & 0xff;
      dataReg.val = machineState.chipData[addrReg.val];
    }

    if((val & writeBit) != 0) {
      // Without write-enable, the write bit is dropped and nothing is scheduled.
      if((val & wrenBit) == 0) val &= ~writeBit;
      else {
        // The write starts only on the clock right after the unlock sequence, and only if no write
        // is pending. Otherwise the write bit stays set with nothing scheduled.
        if(con2Reg.readyToWrite() && writeCycle == 0L) {
          writeAddress = addrReg.val;
          writeData    = dataReg.val;

          writeCycle   = machineState.getTicks(10000L);
          machineState.addClockListener(this);
        }
      }
    }
  }

  /**
   * An MCLR or watchdog reset during a pending write puts its address and data back and sets
   * WRERR. Any other reason just cancels the write.
   */
  public void reset(int reason) {
    if(writeCycle > 0L) {
      // Clearing the countdown alone cancels the write, because clockEvent only acts while it is
      // positive.
      writeCycle = 0;
      // an interrupted write leaves its address and data behind and flags the error
      if((reason == MachineState.RESET_MCLR) || (reason == MachineState.RESET_WATCHDOG)) {
        addrReg.val = writeAddress;
        dataReg.val = writeData;
        val |= werrBit;
      }
    }
  }

  public void prepare(long clocks) {
    lastClocks = clocks;
  }

  public void clockEvent(long clocks) {
    // Forwards the event down the chain first, so nextListener must be set before the first event.
    nextListener.clockEvent(clocks);

    long elapsed = clocks - lastClocks;

    lastClocks = clocks;

    if(writeCycle > 0L) {
      // The countdown drops by the clocks since the last event, so one large step can overshoot
      // below zero and still completes the write.
      writeCycle -= elapsed;
      if(writeCycle <= 0L) {
        machineState.chipData[writeAddress] = writeData;
        val &= ~writeBit;
        val |= eeifBit;

        writeCycle = 0L;
        machineState.removeClockListener(this);

        // A sleeping core is woken even when interrupts are disabled.
        if(machineState.sleep || (intconReg.bGlobalIntEnable && intconReg.bEEWriteIntEnable)) {
          intconReg.invokeInterrupt();
        }
      }
    }
  }

  public void setNext(ClockListener listener) {
    nextListener = listener;
  }

  public ClockListener getNext() {
    return nextListener;
  }

  public PIC84_EECon1(MachineState state, Register dataReg, Register addrReg, PIC84_EECon2 con2Reg, PIC84_Intcon intconReg) {
    super(state);
    simple = false;
    this.dataReg = dataReg;
    this.addrReg = addrReg;
    this.con2Reg = con2Reg;
    this.intconReg = intconReg;
    writeCycle = 0L;
    state.addResetListener(this);
  }
}
