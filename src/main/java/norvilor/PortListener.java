/*
 * Callbacks a Port uses to learn watched bits and report changes.
 */
package norvilor;

public interface PortListener {
	public abstract int getBitmask(int whichPort);
	public abstract void portEvent(int newBits,long clocks,int whichPort);
}
