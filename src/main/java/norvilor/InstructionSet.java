/*
 * Defines how a processor's instructions are created from word values, counted, and converted to
 * and from assembly text for a given MachineState.
 */
package norvilor;

import norvilor.asm.AsmLine;
import norvilor.editor.EditorException;
import norvilor.editor.Token;

public interface InstructionSet {
	Instruction getInstructionInstance(int i);

	int getClassCount();

	String disassemble(Instruction i, MachineState m);

	int assemble(Token defToken, Instruction i, AsmLine code, int[] p, int codeAddr) throws EditorException;

	Instruction getNewInstruction(int value, MachineState machineState) throws NorviLorException;
}
