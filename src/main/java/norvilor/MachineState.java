/*
 * Holds the simulated state of one device: register file, W, program counter, call stack, EEPROM
 * with config and ID data, and the cycle count. The constructor finds the device by name, sizes
 * its arrays from getParameter, lets the subclass fill registers and ports through setRegisters,
 * then performs a power-up reset. Clock listeners form a chain headed by clockListener, which
 * addClockListener and removeClockListener edit and which setClocks and setClockRate walk to
 * prepare each link. Reset listeners are told after the registers and counters have been reset.
 */
package norvilor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import norvilor.util.Txt;

public abstract class MachineState {


	public static final int zeroBit = 0x04;
	public static final int carryBit = 0x01;
	public static final int decimalBit = 0x02;


	public static final int RESET_POWER_UP = 1;
	public static final int RESET_MCLR = 2;
	public static final int RESET_WATCHDOG = 3;
	public static final int RESET_AS_PROGRAMMED = 4;

	public static final int PACKAGE_DIP = 0x01;
	public static final int PACKAGE_SOIC = 0x02;
	public static final int PACKAGE_PLCC = 0x04;
	public static final int PACKAGE_QFP = 0x08;

	public static final int CONFIG_WDTE = 0x01;
	public static final int CONFIG_PWRTE = 0x02;
	public static final int CONFIG_PWRTEI = 0x04;
	public static final int CONFIG_CP = 0x08;
	public static final int CONFIG_OSC4 = 0x10;
	public static final int CONFIG_DP = 0x20;


	public static final int PARAM_DEVICES = 1;
	public static final int PARAM_BANKS = 2;
	public static final int PARAM_BANK_SIZE = 3;
	public static final int PARAM_STACK_SIZE = 4;
	public static final int PARAM_INSTR_WIDTH = 5;

	public static final int PARAM_EEPROM_SIZE = 7;
	public static final int PARAM_PROG_SIZE = 8;
	public static final int PARAM_DATA_SIZE = 9;
	public static final int PARAM_CONFIG_ADDR = 10;
	public static final int PARAM_CONFIG_WORD = 12;
	public static final int PARAM_ID_ADDR = 14;
	public static final int PARAM_ID_SIZE = 15;
	public static final int PARAM_ID_WIDTH = 16;
	public static final int PARAM_CONFIG_START = 17;
	public static final int PARAM_EEPROM_START = 18;

	public static final int PARAM_PINS = 19;
	public static final int PARAM_PACKAGES = 20;


	public static final int PARAM_BIT_FOSC0 = 1001;
	public static final int PARAM_BIT_FOSC1 = 1002;
	public static final int PARAM_BIT_WDTE = 1003;
	public static final int PARAM_BIT_PWRTE = 1004;
	public static final int PARAM_BIT_PWRTEI = 1005;
	public static final int PARAM_BIT_CP0 = 1006;
	public static final int PARAM_BIT_DP0 = 1007;


	protected InstructionSet instructionSet;
	protected Aliases aliases;

	/**
	 * Indexed by data address; a null entry marks an address with no register, which the accessors
	 * below report as -1, "xx" or '-' or ignore on write.
	 */
	public Register [] regs;
	public int [] stack;
	public int [] chipData;   //EEPROM plus config and ID
	public int eepromStart, configStart;

	/**
	 * regOffset is added to an instruction's register number to select the bank; resetMachine sets
	 * it back to 0.
	 */
	public int w, pc, stackPtr, regOffset;
	public long clocks, wdTimer;  // Instruction cycles;
	public boolean sleep;

	protected long clockRate;
	private Hashtable portHash;
	protected ClockListener clockListener;
	private Vector resetListeners;

	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * Uses the deviceId chosen by the constructor.
	 */
	public int getParameter(int param) {
		return getParameter(param,deviceId);
	}

	public void setInstructionSet(InstructionSet instructionSet) {
		this.instructionSet = instructionSet;
	}

	public InstructionSet getInstructionSet() {
		return instructionSet;
	}

	public void setAliases(Aliases aliases) {
		this.aliases = aliases;
	}

	public Aliases getAliases() {
		return aliases;
	}

	public String disassemble(Instruction instruction) {
		return instructionSet.disassemble(instruction, this);
	}

	public Instruction getNewInstruction(int value) throws NorviLorException {
		return instructionSet.getNewInstruction(value,this);
	}

	protected int deviceId;

	public abstract int getParameter(int param, int deviceId);
	public abstract void setRegisters(Register[] regs, String [] regNames, Hashtable portHash);
	public abstract void resetRegs(Register[] regs,int type);
	public abstract String getDeviceName(int deviceId);

	public abstract String getPinName(int port,int pin,int pack);
	public abstract int getPortPin(String port,int p);
	public abstract void enableGlobalInterrupts();


	/**
	 * Zeroes all of chipData, so config and ID words are cleared together with the EEPROM.
	 */
	public void eraseEeprom() {
		for (int i=0; i<chipData.length; i++) chipData[i] = 0;
	}

	public void setClockListener(ClockListener listener) {
	    clockListener = listener;
	}

	/**
	 * Only chained links are searched for duplicates, and a repeat add is ignored. The new listener
	 * is prepared at the current clock count before it goes in front of the chain.
	 */
	public void addClockListener(ChainedClockListener listener) {
		if (clockListener instanceof ChainedClockListener) {  // check not already in chain
		    ChainedClockListener l = (ChainedClockListener)clockListener;
		    while (true) {
				if (l == listener) return;
				if (l.getNext() instanceof ChainedClockListener) l = (ChainedClockListener)l.getNext(); else break;
			}
	    }
		// The old head, chained or not, becomes the new listener's next link.
		listener.setNext(clockListener);
		listener.prepare(clocks);
		clockListener = listener;
	}

	public void removeClockListener(ChainedClockListener listener) {
	    // A head listener is unlinked directly; otherwise the chain is walked until a non-chained
	    // link, and a listener not found is left alone.
	    if (clockListener == listener) {
	        clockListener = listener.getNext();
	    } else if (clockListener instanceof ChainedClockListener) {
		    ChainedClockListener l = (ChainedClockListener)clockListener;
		    while (true) {
		        ClockListener n = l.getNext();
		        if (!(n instanceof ChainedClockListener)) break;
		        if (n == listener) {
		            l.setNext(((ChainedClockListener)n).getNext());
		            return;
		        }
		        l = (ChainedClockListener)n;
		    }
	    }
		
	}

	public void resetMachine(int type) {
	    // Registers are reset before pc, stack and bank state.
	    resetRegs(regs, type);
	    pc = 0;
	    stackPtr = 0;
	    regOffset = 0;
	    sleep = false;
	    // Only power-up and as-programmed resets zero the cycle count; MCLR and watchdog resets
	    // keep it.
	    if ((type == RESET_POWER_UP) || (type == RESET_AS_PROGRAMMED)) {
	        setClocks(0);
	    }
	    // Listeners run last, so they see the machine already in its reset state.
	    for (int i = 0; i < resetListeners.size(); i++) {
	        ((ResetListener)resetListeners.elementAt(i)).reset(type);
	    }
	}


	public void addResetListener(ResetListener listener) {
	    if (!resetListeners.contains(listener)) resetListeners.addElement(listener);
	}

	public void removeResetListener(ResetListener listener) {
	    if (resetListeners.contains(listener)) resetListeners.removeElement(listener);
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
	    this.w = w;
	}

	public int getPC() {
		return pc;
	}

	public void setPC(int addr) throws NorviLorException {
	    pc = addr;
	}

	public long getClocks() {
	    return clocks;
	}

	public long getClockRate() {
	    return clockRate;
	}

	public void setClockRate(long rate) {
	    clockRate = rate;
		// The head is prepared, then each following link, including a final non-chained one; for
		// A, B, C with C plain, A, B and C are each prepared once.
		clockListener.prepare(clocks);
		ClockListener l = clockListener;
		while (l instanceof ChainedClockListener) {
			l = ((ChainedClockListener)l).getNext();
			l.prepare(clocks);
		}
	}

	public void setClocks(long clocks) {
	  this.clocks = clocks;
		// The count is stored before the listeners are prepared, so they read the new value.
		clockListener.prepare(clocks);
		ClockListener l = clockListener;
		while (l instanceof ChainedClockListener) {
			l = ((ChainedClockListener)l).getNext();
			l.prepare(clocks);
		}
	}

	public long getTicks(long clocks) {
	    // Multiplying before dividing keeps precision in long arithmetic; at a clockRate of
	    // 20000000, one clock gives 20000000 * 1 / 4000000 = 5 ticks.
	    return clockRate * clocks / 4000000;
	}

	public Hashtable getAvailablePorts() {
	    return portHash;
	}
	public Port getPort(String name) {
	    // Returns null for an unknown port name.
	    return portHash.containsKey(name) ? (Port) portHash.get(name)  : null;
	}

	public Vector addPortListener(PortListener listener, String port) {
	    Vector ports = new Vector();
	    ports.addElement(port);
	    return addPortListener(listener, ports);
	}

	/**
	 * Names missing from portHash are skipped, so the returned Vector holds the Port objects that
	 * got the listener, not the names.
	 */
	public Vector addPortListener(PortListener listener, Vector ports) {
	    Vector retPorts = new Vector();
	    for (int i=0; i<ports.size(); i++) {
	        String portName = (String) ports.elementAt(i);
	        if (portHash.containsKey(portName)) {
	            Port port = (Port) portHash.get(portName);
	            port.addPortListener(listener);
	            retPorts.addElement(port);
	        }
	    }
	    return retPorts;
	}

	public void removePortListener(PortListener listener) {
	    Enumeration e = portHash.elements();
	    while (e.hasMoreElements()) {
	        ((Port)e.nextElement()).removePortListener(listener);
	    }
	}

	public int getReg(int reg) {
		// Returns -1 for an address with no register; an index outside regs throws
		// ArrayIndexOutOfBoundsException.
		return (regs[reg] == null) ? -1 : regs[reg].val;
	}


	public boolean validReg(int reg) {
		return regs[reg] != null;
	}

	public String regString(int reg) {
		return (regs[reg] == null) ? "xx" : regs[reg].toString();
	}

	public char regChar(int reg) {
		if (regs[reg] == null) return '-';
		// Values 32 through 127 are shown as their character, any other value as '.'.
		return ((regs[reg].val > 31) && (regs[reg].val < 128)) ? (char)regs[reg].val : '.';
	}

	public void setReg(int reg,int val) {
		if (regs[reg] == null) return;
		regs[reg].val = val;
		// A write to an address with no register is dropped; registers not marked simple react
		// through handleUpdate.
		if (!regs[reg].simple) regs[reg].handleUpdate();
	}

	public String regName(int reg) {
		if ((reg >= regNames.length) || (reg < 0)) return "ERR";
		// Out-of-range numbers give "ERR", and unnamed registers fall back to "0x" plus their
		// number.
		return ((regNames[reg] == null) || (regNames[reg].length() == 0)) ? "0x" + Util.byteString(reg) : regNames[reg];
	}

	public void setRegName(int reg,String name) {
		regNames[reg] = name;
	}

	public boolean isNamed(int reg) {
		return ((reg >= 0) && (reg < regNames.length) && (regNames[reg] != null) && (regNames[reg].length() > 0));
	}

	public int namedRegisters() {
		int count = 0;
		for (int i=0; i<regNames.length; i++) {
			if ((regNames[i] != null) && (regNames[i].length() > 0)) count++;
		}
		return count;
	}

	/**
	 * n counts named registers from 1 in address order; names are padded to eight characters, so
	 * they must not be longer than eight.
	 */
	public String getNthRegName(int n) {
		int count = 0;
		for (int i=0; i<regNames.length; i++) {
			if ((regNames[i] != null) && (regNames[i].length() > 0)) {
				if (++count == n) {
					return regNames[i] + "        ".substring(0,8 - regNames[i].length());
				}
			}
		}
		return "ERR";
	}

	public int getNthRegAddress(int n) {
		int count = 0;
		for (int i = 0; i < regNames.length; i++) {
			if ((regNames[i] != null) && (regNames[i].length() > 0)) {
				if (++count == n) {
					return i;
				}
			}
		}
		// -1 when fewer than n registers are named.
		return -1;
	}

	/**
	 * count is the number of entries of addrs to use; each becomes a label "L" plus its address.
	 */
	public void setAddresses(int [] addrs, int count) {
		for (int i=0; i<count; i++) {
			addressHash.put(new Integer(addrs[i]), "L" + Util.wordString(addrs[i]));
		}
	}

	/**
	 * A known label wins; otherwise showJump gives an empty string and the address in hex is used
	 * otherwise, then the text is padded with spaces to width but never cut.
	 */
	public String addressName(int addr,int width,boolean showJump) {
		String a;
		if (addressHash.containsKey(new Integer(addr))) {
			a = (String)addressHash.get(new Integer(addr));
		} else {
			a = (showJump) ? "" : Util.wordString(addr);
		}
		for (; (width > a.length()); a = a + " ");
		return a;
	}

	public void setAddressName(int addr,String name) {
		addressHash.put(new Integer(addr), name);
	}


	/**
	 * Maps Integer addresses to label strings for addressName.
	 */
	Hashtable addressHash;
	String [] regNames;
	public int trisBankOffset;


	public MachineState(String deviceName, InstructionSet instructionSet, Aliases aliases) throws NorviLorException {
		String name;
		this.instructionSet = instructionSet;
		this.aliases = aliases;
		deviceId = -1;
		// getDeviceName must return null after the last device, which ends the search; names match
		// without regard to case.
		for (int i=0; (name = getDeviceName(i)) != null; i++) {
		    if (name.equalsIgnoreCase(deviceName)) {
		        deviceId = i;
		        break;
		    }
		}
		if (deviceId < 0) throw new NorviLorException(Txt.EX_DEVICE_ERROR, deviceName);

		chipData = new int [getParameter(PARAM_EEPROM_SIZE)];
		stack = new int [getParameter(PARAM_STACK_SIZE)];
    // One register slot per address in every bank: banks times bank size.
    int size =  getParameter(PARAM_BANKS,deviceId) * getParameter(PARAM_BANK_SIZE,deviceId);
		regs = new Register[size];
		regNames = new String[size];
		portHash = new Hashtable();
		resetListeners = new Vector();
		eepromStart = getParameter(PARAM_EEPROM_START,deviceId)*2;
		configStart = getParameter(PARAM_CONFIG_START,deviceId)*2;

		// addressHash is created after this call, so setRegisters cannot use it.
		setRegisters(regs,regNames,portHash);
		addressHash = new Hashtable();
		resetMachine(RESET_POWER_UP);
	}
}
