/*
 * Base class for one decoded instruction word of the simulated processor. setValue cuts the opcode
 * into all operand fields, a subclass's doIt runs it against the MachineState given through
 * setMachineState, and complete runs afterwards to trigger register update handlers and refresh
 * PCL. type must be set before setValue, because regDest is derived from it.
 */
package norvilor;

public abstract class Instruction implements Cloneable {
	public static final int pageBit = 0x20;
	public static final int zeroBit = 0x04;
	public static final int carryBit = 0x01;
	public static final int decimalBit = 0x02;

	public static final int readBit = 0x01;

	static boolean init = false;


	public static final int OPERAND_TYPE_ERROR = 0;
	public static final int OPERAND_TYPE_NONE = 1;
	public static final int OPERAND_TYPE_FLAG = 2;
	public static final int OPERAND_TYPE_SOURCE_DEST = 3;
	public static final int OPERAND_TYPE_BITS = 4;
	public static final int OPERAND_TYPE_ADDRESS = 5;
	public static final int OPERAND_TYPE_LITERAL = 6;
	public static final int OPERAND_TYPE_TRIS = 7;

	public static final int MAX_PARAMS = 2;


	protected MachineState machineState;
	/**
	 * type decides regDest in setValue, while asmType decides the parameter counts the assembler
	 * expects.
	 */
	public int type;
	public int asmType;
	public String mnemonic;
	public String assembly;

	public int bitmask;
	public int bitvalue;
	public int reg;
	public int literal;
	public int bits;
	public int bitMask;
	public int address;
	public int opcode;
	public boolean destW;
	public boolean regDest;

	public void setMachineState(MachineState machineState) {
		this.machineState = machineState;
	}

	public abstract void doIt();

	/**
	 * Every field is cut from the same word whatever the instruction needs; for 0x1A5, reg is
	 * 0x25, literal 0xA5, address 0x1A5, bits 3, bitMask 8, and destW is false because bit 7 is
	 * set.
	 */
	public void setValue(int opcode) {
		this.opcode = opcode;
		reg  = opcode & 0x7f;
		literal  = opcode & 0xff;
		address = opcode & 0x7ff;
		bits = (opcode >> 7) & 0x7;
		bitMask = 1 << bits;
		destW = ((opcode & 0x80) == 0);

		// Only SOURCE_DEST with a clear bit 7 writes to W; the other listed types, or a set bit 7,
		// put the result in register reg.
		regDest = ((type == OPERAND_TYPE_FLAG) ||
							(type == OPERAND_TYPE_BITS) ||
							(type == OPERAND_TYPE_TRIS) ||
							((type == OPERAND_TYPE_SOURCE_DEST) && !destW));
	}

	public String toString() {
		return machineState.disassemble(this);
	}

	/**
	 * PCL is overwritten with the low 8 bits of pc after every instruction, so it must exist in
	 * regs.
	 */
	final public void complete() {
		// regOffset moves reg into the active bank, and registers marked simple skip handleUpdate.
		if (regDest && !machineState.regs[reg + machineState.regOffset].simple) {
			machineState.regs[reg + machineState.regOffset].handleUpdate();
		}
		machineState.regs[Regs.Pcl].val = machineState.pc & 0xff;
	}

	public boolean optLoop = false;
	public boolean stepOver = false;

	/**
	 * Both strings are padded with spaces, so only a whole listed word matches.
	 */
	public boolean isOneOf(String instructions) {
		// For mnemonic "MOVF", " movf " is found in " movf movwf " but not in " movfw ".
		String asm = " " + mnemonic.toLowerCase() + " ";
		String list = " " + instructions.toLowerCase() + " ";
		return (list.indexOf(asm) >= 0);

	}

	public String getMnemonic() {
		if (assembly != null) {
			return assembly;
		} else {
			return mnemonic;
		}
	}
	public int getOpcode() {return opcode; }


	/**
	 * NONE takes none, BITS takes two, and ERROR or any unknown type takes none.
	 */
	public int requiredParams() {
		switch (asmType) {
			case OPERAND_TYPE_NONE: return 0;
			case OPERAND_TYPE_FLAG:
			case OPERAND_TYPE_SOURCE_DEST:
			case OPERAND_TYPE_ADDRESS:
			case OPERAND_TYPE_LITERAL:
			case OPERAND_TYPE_TRIS: return 1;
			case OPERAND_TYPE_BITS: return 2;
		}
		return 0;
	}

	public int optionalParams() {
		return (asmType == OPERAND_TYPE_SOURCE_DEST) ? 1 : 0;
	}

	/**
	 * Object.clone gives a shallow copy, so the copy shares machineState with this instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
