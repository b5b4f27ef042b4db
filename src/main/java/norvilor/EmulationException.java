package norvilor;

/** A class that represents a fault during the operation of the emulation
 * @see Processor */
public class EmulationException extends RuntimeException {
    
    /** Initialises a new emulation exception with the given message
     * @param message a descriptive message for the fault */
    public EmulationException(String message){
        // Unchecked, so clock listeners can throw it to halt a run.
        super(message);
    }
    
}
