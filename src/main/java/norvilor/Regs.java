package norvilor;

/**
 * Static container of the names of the registers for 
 * microchip PIC style machine architecture. 
 */

public final class Regs{
  /**
   * Register addresses; Status is passed to Processor.regString for the status bar.
   */
  public static final int
  	Tmr0 = 0x01,
    Pcl = 0x02, 
    Status = 0x03, 
    Fsr = 0x04;
}
