package norvilor;

/** Defines a form of clock listener that is chained to a next listener */
public interface ChainedClockListener extends ClockListener {
    
    /** Sets the next clock listener in the chain */
    public void setNext(ClockListener next);   
    
    /** Retrieves the next clock listener in the chain */
    public ClockListener getNext();
    
}
