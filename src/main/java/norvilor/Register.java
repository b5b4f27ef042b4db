package norvilor;

/**
 * This class represents the basic functionality of a register object 
 * in the machine.
 */

public class Register{

	protected MachineState machineState;
	public boolean simple;
	public int val;

	/**	Called after the register is updated. */
	public void handleUpdate(){}

	/**	Returns a String representing the register value */
	public String toString(){
		// Only the low eight bits of val are shown, as two uppercase hex digits.
		return Util.byteString(val);
	}

	/**	Creates a Register object. */
	public Register(MachineState machineState){
		this.machineState = machineState;
		simple = true;
	}
}
