package norvilor;

/** Specifies an object that needs to be notified of a processor's clock events
 * @see Processor */
public interface ClockListener {
    
    /** The preparation event that is called at the start of a simulation.
     * @param startClocks the number of clock events that have elapsed
     * before the execution begins */
    public void prepare(long startClocks);
    
    /** The event that is called prior to each new simulation step,
     * at which point the object can either interrupt the process or
     * perform some action
     * @param elapsedClocks the current number of elapsed clock events */
    public void clockEvent(long elapsedClocks);
    
}
