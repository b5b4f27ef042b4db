package norvilor;

/**
 * This interface allows the Disassembly TextFile
 * to communicate with the underlying processor
 * model. The class which represents the processor
 * should implement this interface.
 */

public interface ProcessorView{

  /**
  * Called when the user selects the given line
  * in the Disassembly.
  */
  public void selectAddress(int addr);
  
  /**
  * Provides an alternative interpretation for a Address 
  * in the Disassembly. This is because a simulation model
  * could represent any of its internal state with text lines.
  * This method returns the program memory address which  
  * corresponds to the current selected text line within
  * the Disassembly. Otherwise the program memory address is returned.
  */
  public int getSelectedAddress(int address);

  /**
  * Asks the processor to place a breakpoint at the
  * corrsponding program counter address.
  */
  public void setBreakpoint(int address, boolean set);
}
