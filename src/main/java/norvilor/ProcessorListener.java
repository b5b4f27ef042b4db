package norvilor;

/**
 * newState is one of the Processor STATE_ values. Calls can come from the processor's run thread.
 */
public interface ProcessorListener {
    /**
     * Called by a Processor whenever it changes state.
     * @param newState the new state of the processor
     * @param message message to be presented to the user
     */
    public void processorStateChange(int newState, String message);
}
