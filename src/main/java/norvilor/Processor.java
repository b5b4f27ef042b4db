/*
 * Emulates a processor whose program is loaded from Intel HEX records. The records are parsed into
 * raw program bytes, data EEPROM bytes, the config word and ID locations, and every program word
 * up to the highest written is then decoded through the instruction set into chipMem. Execution
 * runs either one instruction on the caller's thread, or on a background thread whose loop is
 * chosen by runType and ends when canRun is cleared. The state moves between clear, loaded,
 * running, stopped and halted. Registered ProcessorListeners receive the state and a message on
 * resets, stops, steps and errors.
 */
package norvilor;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import norvilor.util.LogListener;
import norvilor.util.SettingsGroup;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

public abstract class Processor extends MachineState implements Runnable {

	public static final int STATE_CLEAR = 0;
	public static final int STATE_LOADED = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_STOPPED = 3;
	public static final int STATE_HALTED = 4;
	/**
	 * Erasing relies on the arrays sized by the constructor. It ends with an as-programmed reset,
	 * which reloads the now-zero data image and notifies listeners.
	 */
	public void eraseAll() {
		for (int i=0; i<programMemorySize; i++) {
			loadedMem[2*i] = loadedMem[2*i+1] = 0;
			chipMem[i] = null;
		}
        for (int i=0; i<loadedData.length; i++) {
        	loadedData[i] = 0;
        }
		eraseEeprom();
		state = STATE_CLEAR;
		himem = 0;
		hidata = 0;
		reset(RESET_AS_PROGRAMMED);
	}
	
	public void reset(int type) {
		resetMachine(type);
		// Data EEPROM is reloaded from the image only on an as-programmed reset.
		if (type == RESET_AS_PROGRAMMED) resetData();
		informListeners(null);
	}
	
	public void resetData() {
		// Only every second loadedData byte is used, the low byte of each pair; for example,
		// hidata 6 fills chipData[0] to chipData[3] from offsets 0, 2, 4 and 6.
		for (int i=0; i<=hidata; i+=2) {
			chipData[i/2] = loadedData[i] & 0xff; // fill empty data in case C code doesn't set all of it
		}
	}
	
	public void setPC(int address) throws NorviLorException {
		if (address < 0 | address >= programMemorySize) {
			throw new NorviLorException(Txt.EX_INVALID_ADDRESS, Util.wordString(address));
		}
		pc = address;
	}
	
	public void setEeprom(int i, Instruction newI) {
		chipMem[i] = newI;
	}
	
	private Vector listeners = new Vector();

	public void addProcessorListener(ProcessorListener n) {
		if (!listeners.contains(n)) listeners.addElement(n);
	}
	
	public void removeProcessorListener(ProcessorListener n) {
		if (listeners.contains(n)) listeners.removeElement(n);
	}
	
	private void informListeners(String message) {
		for (int i=0; i<listeners.size(); i++) {
			((ProcessorListener) listeners.elementAt(i)).processorStateChange(state,message);
		}
	}
	
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	
	public boolean interruptOnStep() { return interruptOnStep; }
	public void setInterruptOnStep(boolean on) { interruptOnStep = on; }

	public boolean fastLoop() { return fastLoop; }
	public void setFastLoop(boolean on) { fastLoop = on; optimise(); }
	
	public void setConfig(int word) {
		configWord = word;
	}

	public int getConfig() {
		return configWord;
	}
	
	/**
	 * Addresses are byte addresses as in the HEX file, and program bytes come two per word, low
	 * byte first. Writing a program byte clears the decoded instruction at address/2, so that
	 * validateAddress rebuilds it. Returns false when the address lies in no region.
	 */
	public boolean writeData(int address, int d) {
		if (address < loadedMem.length) {
			loadedMem[address] = (byte) d & 0xff;
			chipMem[address/2] = null;
			if (address > himem) himem = address;
			return true;
		} else if (address >= eepromStart && address-eepromStart < loadedData.length) {
			loadedData[address-eepromStart] = (byte)(d & 0xff);
			if (address-eepromStart > hidata) hidata = address-eepromStart;
			return true;
		} else if (address >= configStart) {
			// The config word sits at the byte pair 2*PARAM_CONFIG_ADDR, low byte first.
			int low = getParameter(PARAM_CONFIG_ADDR,deviceId) * 2;
			if (address == low) {
				configWord = (configWord&0xff00) | (d&0xff);
				return true;
			} else if (address == low + 1) {
				configWord = (configWord&0xff) | ((d&0xff) << 8);
				return true;
			}
			
			int idStart, idEnd;
			int count;
			
			// The ID locations span PARAM_ID_SIZE words, that is twice as many bytes, starting at
			// byte twice PARAM_ID_ADDR.
			idStart = 2* getParameter(PARAM_ID_ADDR, deviceId);
			count = 2 * getParameter(PARAM_ID_SIZE, deviceId);
			idEnd = idStart + count;
			
			if (address >= idStart && address < idEnd) {
				uniqueId[address-idStart] = d;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Byte values of the ID locations, indexed by byte offset from idStart as writeData stores
	 * them.
	 */
	private int uniqueId[] = { 0xff,0x3f, 0xff,0x3f, 0xff,0x3f, 0xff,0x3f };
	public int addressWidth(int address) {
		// Takes a word address and checks it as a byte address against each region; returns 0 when
		// it lies in none of them.
		address *= 2;
		if (address < loadedMem.length) return getParameter(PARAM_INSTR_WIDTH);
		else if (address >= eepromStart && address-eepromStart < loadedData.length) return 8; // data eeprom
		else if (address >= configStart) { // device info area
			return getParameter(PARAM_INSTR_WIDTH);
		}
		return 0;
	}
	
	public void writeInstruction(int address, Instruction instruction) {
		chipMem[address] = instruction;
		instruction.setMachineState(this);
	}
	
	public void validateAddress(int address) throws NorviLorException {

		// Config and ID words live in configWord and uniqueId, not in chipMem.
		if (address*2 >= configStart) return; // no instruction storage up there

		if (chipMem[address] != null) return;
		// The word is rebuilt low byte first, so bytes 0x8A and 0x28 give opcode 0x288A.
		int opcode = loadedMem[2*address] + loadedMem[2*address+1]*256;
		chipMem[address] = instructionSet.getNewInstruction(opcode,this);
	}
	
	public Instruction readInstruction(int address) {
		return chipMem[address];
	}
	
	public int loadBinary(InputStreamReader binStream, LogListener l) throws NorviLorException, FileNotFoundException {
		BufferedReader reader = new BufferedReader(binStream);
		// Order matters here. The image is cleared, parsed and decoded up to himem before
		// findAddresses and optimise read the decoded cells. The final reset then copies the
		// loaded data EEPROM into place.
		eraseAll();
		int lines = loadHex(reader, l);
		for (int i=0; i<=himem; i+=2) validateAddress(i/2);
		findAddresses(); // makes the list available
		optimise();
		reset(RESET_AS_PROGRAMMED);
		state = STATE_LOADED;
		return lines;
	}
	
	/* @return number of lines read */
	private int loadHex(BufferedReader reader, LogListener l) throws NorviLorException {
		String line;
		int lineCount=0,rowLen,pos;
		int addr;
		himem = 0;
		hidata = 0;
		try {
			while ((line = reader.readLine()) != null) {
				// Empty lines are skipped and not counted, so line numbers in errors count only
				// non-empty lines.
				if (line.length() < 1) continue;
				lineCount++;
				// Each record is ':' followed by a length byte, a 16-bit byte address, a record
				// type, the data bytes and a checksum byte.
				if (line.charAt(0) != ':') throw new NorviLorException(Txt.EX_FORMAT_ERROR,lineCount);
				try {
					rowLen = readHexByte(line,1);
					addr = readHexWord(line,3);
					int x = readHexByte(line,7);
					// A zero-length record is skipped before its type is checked. Records of any
					// non-zero type are reported through the LogListener and then skipped.
					if (rowLen == 0) continue;
					if (x != 0) {
						l.announce(TxtBaseClass.get(Txt.EX_DATA_ERROR,lineCount));
						continue;
					}
					// All record bytes, the checksum included, must sum to 0 mod 256; for
					// :020000000102FB the sum 2+0+0+0+1+2+0xFB is 0x100.
					int check = rowLen+x+(addr&0xff)+((addr>>8)&0xff);
					pos = 9;
					for (int i=0; i<rowLen; i++) {
						x = readHexByte(line,pos);
						check += x;
						// Bytes are stored as they are read, before the checksum has been checked.
						writeData(addr + i, x);
						pos+=2;
					}
					check += readHexByte(line,pos);
					if ((byte) check != 0) throw new NorviLorException(Txt.EX_CHECKSUM_ERROR,lineCount);
				} catch (NumberFormatException nfe) {
					throw new NorviLorException(Txt.EX_NUMBER_ERROR,lineCount);
				}
			}
		} catch (IOException ioe) {
			throw new NorviLorException(Txt.EX_IO_ERROR);
		}
		return lineCount;
	}
	private static final int readHexByte(String text, int pos) 
			throws NumberFormatException {
		return Integer.parseInt(text.substring(pos,pos+2),16);
	}
	private static final int readHexWord(String text, int pos) 
			throws NumberFormatException {
		return Integer.parseInt(text.substring(pos,pos+4),16);
	}
	
	private int himem, hidata; // highest address written to so far, highest eeprom data offset
	public int programMemorySize = 0x400;

    private int loadedMem[];
    private byte loadedData[];
    private Instruction chipMem[];
    private int configWord;

    /**
     * Returns number of instruction cells - half the memory size that bin files use.
     */
    
	public int getMemSize() { return himem/2; }
	public int getDataSize() { return hidata/2; }

	public int getCpuSpeed() { return cpuSpeed; }

	/**
	 * Collects the distinct targets of every Goto and Call up to himem/2, in first-seen order, and
	 * passes them to setAddresses. It relies on loadBinary having decoded each of those cells
	 * first.
	 */
	private void findAddresses() {
		int aCount = 0;
		int addresses[]  = new int[programMemorySize]; // maximum possible length
		int i,j;
		boolean foundIt;
		
		for (i=0; i<=himem/2; i++) {
			if (!chipMem[i].isOneOf("Goto Call")) continue;
			foundIt = false;
			for (j=0; j<aCount; j++) {
				if (addresses[j] == chipMem[i].address) {
					foundIt = true;
					break;
				}
			}
			if (!foundIt) {
				addresses[aCount++] = chipMem[i].address;
			}
		}
		setAddresses(addresses,aCount);
	}

	/**
	 * Declared volatile because stopThread clears it from another thread while a run loop polls
	 * it.
	 */
	private volatile boolean canRun;
	private int stopAddress;

	public void optimise() {
		int i;
		
		for (i=0; i<=himem/2; i++) {
			if (chipMem[i] == null) continue;
			if (chipMem[i].isOneOf("Decfsz")) {
				// A Decfsz followed by a Goto back to it is a countdown loop, and optLoop follows
				// the fastLoop setting (only the f-destination form acts on it).
				if (chipMem[i+1] != null && chipMem[i+1].isOneOf("Goto") && chipMem[i+1].address==i)
					chipMem[i].optLoop = fastLoop;
			}
			
			// Skip instructions get stepOver, so overPic stops two words ahead, past the
			// instruction that may be skipped.
			if (chipMem[i].isOneOf("Decfsz Decfszf Incfsz Incfszf Btfsc Btfss")) {
				chipMem[i].stepOver = true;
			}
		}
	}

	public static final String SETTING_CLOCK = "clock";
	public static final String SETTING_RUN_TYPE = "run_type";
	public static final String SETTING_INTERRUPT = "interrupts";
	public static final String SETTING_FAST_LOOP = "fast_loop";

    public static final int RUN_FAST = 0;
    public static final int RUN_SPEED = 1;
    public static final int RUN_ACCURATELY = 2;
    public static final int RUN_OVER = 3;

	public int getRunType() { return defaultRunType; }
	public void setRunType(int type) { defaultRunType = type; }

	private int defaultRunType;
	private boolean interruptOnStep, fastLoop;

	/**
	 * An EmulationException halts the processor with its own message, while any other exception
	 * halts it with its stack trace as the message.
	 */
	public void run() {
		if (state == STATE_CLEAR) return;
		try {
			switch (runType) {
			case RUN_FAST: runFastest(); break;
			case RUN_SPEED: runToSpeed(); break;
			case RUN_ACCURATELY: runAccurately(); break;
			case RUN_OVER: runOver(); break;
			}
		} catch (EmulationException ee) {
			state = STATE_HALTED;
			informListeners(ee.getMessage());
		} catch (Exception pe) {
			state = STATE_HALTED;
			StringWriter trace = new StringWriter();
			pe.printStackTrace(new PrintWriter(trace));
			informListeners("Exception during execution \n" + trace.toString());
		}
    }
	
	public void runFastest() {
        long elapsedMillis, startMillis;
        long expectedClocks;

		startMillis = System.currentTimeMillis();
        expectedClocks = clocks;

		// This mode raises no clock events, and canRun is checked after every instruction.
		do {
            chipMem[pc].doIt();
		} while (canRun);
		canRun = true; // ready to start again in case of another reset

		elapsedMillis = System.currentTimeMillis();
        // Speed is clocks per millisecond times 4, with the integer division done first; 3,000,000
        // clocks in 1000 ms give 12000, and a run shorter than a millisecond reports 0.
        if (elapsedMillis > startMillis) {
			cpuSpeed = (int) ((clocks - expectedClocks) /
                (elapsedMillis-startMillis) * 4);
        } else cpuSpeed = 0;

        state = STATE_STOPPED;
        informListeners("Achieved " + cpuSpeed + " KHz.");
	}

	public void runOver() {		

		long startClocks = getClocks();
		
		do {
            chipMem[pc].doIt();
            if (interruptOnStep) {
            	clockListener.clockEvent(clocks);
            }
        } while (canRun && pc != stopAddress);
        canRun = true; // ready to start again in case of another reset
        state = STATE_STOPPED;
        if (clocks-startClocks == 1) informListeners("Over: " + (clocks-startClocks) + " cycle.");
        else informListeners("Over: " + (clocks-startClocks) + " cycles.");

	}

	public void runToSpeed() {		
        long elapsedMillis, startMillis;
        long expectedClocks;

        expectedClocks = clocks;
		startMillis = System.currentTimeMillis();

		int j;
		do {
			// Timing is checked only after each batch of 400 instructions, so a stop or a sleep
			// takes effect only between batches.
			for (j=0; j<100; j++) {
	            chipMem[pc].doIt();
	            chipMem[pc].doIt();
	            chipMem[pc].doIt();
	            chipMem[pc].doIt();
			}
			elapsedMillis = System.currentTimeMillis() - startMillis;
            // The target elapsed time is clocks*4*1000/clockRate ms. At the default 12000000
            // clock, 30,000 clocks should take 10 ms, so after 4 ms the thread sleeps 6 ms.
            if ((clocks - expectedClocks)*4*1000/clockRate > elapsedMillis) {
				try {
                    Thread.sleep(
                        (clocks - expectedClocks)*4*1000/clockRate - elapsedMillis);
				} catch(InterruptedException e) { }
			}
		} while (canRun);

        elapsedMillis = System.currentTimeMillis();
        if (elapsedMillis > startMillis) {
            cpuSpeed = (int) ((clocks - expectedClocks) /
                (elapsedMillis-startMillis) * 4);
        } else cpuSpeed = 0;

        state = STATE_STOPPED;
        informListeners("Achieved " + cpuSpeed + " KHz.");
	}

	public void runAccurately() {		
        long elapsedMillis, startMillis;
        long expectedClocks;

        expectedClocks = clocks;
		startMillis = System.currentTimeMillis();

		int j;
		do {
			for (j=0; j<100; j++) {
	            chipMem[pc].doIt();
	            // Pacing matches runToSpeed, but the clock listener is given the clock count after
	            // every instruction.
	            clockListener.clockEvent(clocks);
	            chipMem[pc].doIt();
	            clockListener.clockEvent(clocks);
	            chipMem[pc].doIt();
	            clockListener.clockEvent(clocks);
	            chipMem[pc].doIt();
	            clockListener.clockEvent(clocks);
			}
			elapsedMillis = System.currentTimeMillis() - startMillis;
            if ((clocks - expectedClocks)*4*1000/clockRate > elapsedMillis) {
				try {
                    Thread.sleep(
                        (clocks - expectedClocks)*4*1000/clockRate - elapsedMillis);
				} catch(InterruptedException e) { }
			}
		} while (canRun);

        elapsedMillis = System.currentTimeMillis();
        if (elapsedMillis > startMillis) {
            cpuSpeed = (int) ((clocks - expectedClocks) /
                (elapsedMillis-startMillis) * 4);
        } else cpuSpeed = 0;

        state = STATE_STOPPED;
        informListeners("Achieved " + cpuSpeed + " KHz.(accurate)");
	}

	public void stepPic() {
		if (state == STATE_CLEAR) return;

		long startClocks = getClocks();

		// The instruction runs on the caller's thread. An EmulationException is reported and still
		// counts as a step, while any other exception suppresses the step message.
		if (doOneInstruction()) {
            informListeners("Stepped: " + (getClocks()-startClocks) + " step(s)");
		}
        state = STATE_STOPPED;
	}

	public void overPic() {
		if (state == STATE_CLEAR) return;
		
		long startClocks = getClocks();
		
		// Jumps and returns do not continue at pc+1, so they run as a single step. Any other
		// instruction, calls included, runs on the thread until pc reaches the following word, or
		// the one after it for stepOver, or until stopThread is called.
		if (!chipMem[pc].isOneOf("Goto Return Retlw Retfie")) {
			stopAddress = pc + 1; // default - most instructions advance pc by 1
			if (chipMem[pc].stepOver) stopAddress++;
			runType = RUN_OVER;
			startThread();
		} else {
			if (!doOneInstruction()) return; // stop if an exception was thrown
			if (clocks-startClocks==1) informListeners("Over: " + (clocks-startClocks) + " cycle.");
			else informListeners("Over: " + (clocks-startClocks) + " cycles.");
		}
	}

	public void runPic() {
		runType = defaultRunType;
		// The value -1 never matches pc, so a RUN_OVER default type runs until it is stopped.
		stopAddress = -1;
		startThread();
	}

	private boolean doOneInstruction() {
        try {
            chipMem[pc].doIt();
            if (interruptOnStep) clockListener.clockEvent(clocks);
        } catch(EmulationException ee) {
            informListeners(ee.getMessage());
        } catch (Exception pe) {
        	StringWriter trace = new StringWriter();
			pe.printStackTrace(new PrintWriter(trace));
			informListeners("Exception during execution \n" + trace.toString());
			return false;
        }
		return true;
	}

	protected void startThread() {
        // A running thread is never started twice, and nothing starts before a program has been
        // loaded.
        if (state == STATE_LOADED || state == STATE_HALTED || state ==
            STATE_STOPPED) {
			state = STATE_RUNNING;
			canRun = true;
			goThread = new Thread(this);
			goThread.setPriority(Thread.MIN_PRIORITY);
			goThread.start();
		}
	}

	public void stopThread() {
        if (state != STATE_RUNNING) return;
		// The run loop sees this at its next check and then sets the state to STOPPED itself.
		canRun = false;
	}
	
	public String disassemble(int address) {
		// The address must hold a decoded instruction, as isAddressValid checks.
		return(
                Util.wordString(address) +
                ":" +
                Util.wordString(chipMem[address].opcode) +
                "  " +
                addressName(address,12,true) +
                chipMem[address].toString()
                );
	}
	
	public boolean isAddressValid(int address) {
		if (address < programMemorySize && address >= 0) return chipMem[address] != null;
		return false;
	}
	
	private int state, runType;
	private int cpuSpeed;
	private Thread goThread;
	
	public Processor(SettingsGroup sets, String name, InstructionSet inst, Aliases alii) throws NorviLorException {

		super(name, inst, alii);

		// The memory tables are sized from the device parameters before eraseAll fills them, with
		// two loaded bytes and one decoded cell per program word.
		programMemorySize = getParameter(PARAM_PROG_SIZE, deviceId);

		loadedMem = new int[2*programMemorySize];

		// Data EEPROM is held as byte pairs, twice PARAM_EEPROM_SIZE bytes, of which resetData
		// uses the even ones.
		loadedData = new byte[2*getParameter(PARAM_EEPROM_SIZE, deviceId)];

		chipMem = new Instruction[programMemorySize];

		// The settings default to a 12000000 clock, RUN_SPEED, no clock events on steps, and fast
		// loops on.
		clockRate = sets.getSettingIntValue(SETTING_CLOCK, 12000000);

		defaultRunType = sets.getSettingIntValue(SETTING_RUN_TYPE, RUN_SPEED);

		interruptOnStep = sets.getSettingBoolean(SETTING_INTERRUPT, false);

		fastLoop = sets.getSettingBoolean(SETTING_FAST_LOOP, true);

		stopAddress = -1;
		
		eraseAll();
	}

}
