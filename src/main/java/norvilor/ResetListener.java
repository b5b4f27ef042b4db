package norvilor;

/**
 * This interface defines how the processor model communicates
 * with other classes when it is reset.  For a standalone
 * application the processor model is the only class reset. 
 * For the applet, though, the memory maps are also reset. 
 */

public interface ResetListener{
  /**
  * Called after the machine is reset; type is one of the MachineState RESET_ values.
  */
  public void reset(int type);
}
