/*
 * Models a device port as a register whose changes are reported to listeners, with input bits set
 * from outside. Each listener declares the bits it watches, and rebuildPortMasks caches those
 * masks. handleUpdate compares the register value with the last reported state and notifies only
 * the listeners whose watched output bits changed. Each input write updates inputBits and then
 * calls checkPortInterrupt, which each subclass supplies.
 */
package norvilor;

import java.util.Vector;

public abstract class Port extends Register {

	public static final String Port_A = "Port A";
	public static final String Port_B = "Port B";
	public static final String Port_C = "Port C";
	public static final String Port_D = "Port D";
	public static final String Port_E = "Port E";
	
	public static final int PortAId = 0;
	public static final int PortBId = 1;
	public static final int PortCId = 2;
	public static final int PortDId = 3;
	public static final int PortEId = 4;
	/**
	 * MAX_PORT_ID sizes the per-port tables in PortMapper, which hold five entries for ids 0 to 4.
	 */
	public static final int MAX_PORT_ID = PortEId;

	public void handleUpdate() {
		// A bit counts as changed only if it differs from portState and lies in both outputMask
		// and some listener's mask. For example, portState 0101, val 0110 and both masks 0011 give
		// 0011, so a listener watching 0010 receives 0110 & 0010 = 0010.
		int changed = (portState^val) & outputMask & portMask;

		if (changed == 0) return;       // no changes to monitored bits

		for (int i=0; i<listeners.size(); i++) {
			if ((changed & portMaskArray[i]) != 0) {
				((PortListener) listeners.elementAt(i)).portEvent(val & portMaskArray[i], machineState.clocks, portIdentifier);
			}
		}
		portState = val;
		
	}

	public abstract void checkPortInterrupt();
	
	public void setPortBits(int value) {
		inputBits |= value;
		checkPortInterrupt();
	}
	
	public void clearPortBits(int value) {
		inputBits &= (~value);
		checkPortInterrupt();
	}
	
	public void writePort(int value, int mask) {
		inputBits = (inputBits & ~mask) | (value & mask);
		checkPortInterrupt();
	}

	public int getIdentifier() { return portIdentifier; }
	
	public int getBitWidth() { return bitWidth; }

	private int bitWidth;

	public void addPortListener(PortListener n) {
		if (!listeners.contains(n)) listeners.addElement(n);
		rebuildPortMasks();
	}
	
	public void removePortListener(PortListener n) {
		if (listeners.contains(n)) {
			listeners.removeElement(n);
			rebuildPortMasks();
		}
	}
	
	public void rebuildPortMasks() {
		portMask = 0;
		portMaskArray = new int[listeners.size()];
		for (int i=0; i<listeners.size(); i++) {
			portMask |= ((PortListener) listeners.elementAt(i)).getBitmask(portIdentifier);
			portMaskArray[i] = ((PortListener) listeners.elementAt(i)).getBitmask(portIdentifier);
		}
	}

	private Vector listeners;
	private int portState, portMask;
	public int outputMask;
	private int portMaskArray[];
	protected int portIdentifier;

	protected int inputBits;

	public Port(MachineState cpu, int bitWidth) {
		super(cpu);
		simple = false;
		this.bitWidth = bitWidth;

		listeners = new Vector();

	}

}
