/*
 * Instruction mnemonic tokens. addToNode registers one token per distinct uppercased mnemonic, and
 * any later instruction class with the same mnemonic becomes that token's alternative. assemble
 * reads the operands from the line and has the processor's InstructionSet encode them. When the
 * encoded value fails the primary instruction's bitmask/bitvalue test, it switches to the
 * alternative. A clone of the chosen instruction, given the machine state, is added to the line.
 */
package norvilor.asm;

import java.util.Hashtable;

import norvilor.Instruction;
import norvilor.InstructionSet;
import norvilor.Processor;
import norvilor.editor.EditorException;
import norvilor.editor.EditorPrefs;
import norvilor.editor.Node;
import norvilor.editor.Token;
import norvilor.util.Txt;

public class TokenInstruction extends Token {

    final static String terminators = " \t";

    Instruction instruction;
    Instruction altInstruction;

    public static void addToNode(Node root, InstructionSet ins, EditorPrefs prefs) {
        Hashtable table = new Hashtable();
        for (int count=0; count<ins.getClassCount(); count++) {
            String instruction = ins.getInstructionInstance(count).getMnemonic().toUpperCase();
            // When three or more classes share a mnemonic, each later one overwrites the
            // alternative, so only the last is kept.
            if (!table.containsKey(instruction)) {
                TokenInstruction tokIns = new TokenInstruction(instruction, ins.getInstructionInstance(count), prefs);
                root.addTarget(instruction, tokIns);
                table.put(instruction, tokIns);
            }
            else {
                ((TokenInstruction) table.get(instruction)).setAlternative(ins.getInstructionInstance(count));
            }
        }
    }

    public void setAlternative(Instruction instruction) {
        altInstruction = instruction;
    }

    public void assemble(Processor proc, Context pc, AsmLine line) throws EditorException {
        int paramCount = 0;
        Token token;
        int[] params = new int[2];

        for (int count=0; count<instruction.requiredParams(); count++) {
            // Every required operand after the first must be preceded by a comma, otherwise
            // EX_MISSING_COMMA is thrown.
            if (paramCount > 0) {
                token = line.getNextToken();
                if (token == null || token.getType() != TYPE_COMMA)
                    throw new EditorException(token, Txt.EX_MISSING_COMMA);
            }
            params[paramCount++] = pc.evaluate(line, false);
        }

        // An optional operand after an earlier one is taken only when a comma follows, and the
        // loop then ends. Otherwise the next token is peeked and pushed back, and it is evaluated
        // as an operand unless it is a comment or absent.
        for (int count=0; count<instruction.optionalParams(); count++) {
            if (paramCount > 0) {
                token = line.getNextToken();
                if (token != null && token.getType()==TYPE_COMMA) {
                    params[paramCount++] = pc.evaluate(line, false);
                    break;
                }
            }
            if ((token=line.getNextToken())!=null)
                line.previousToken();
            if (token!=null && token.getType()!=TYPE_COMMENT)
                params[paramCount++] = pc.evaluate(line, false);
        }

        token = line.getLastToken();

        InstructionSet ins = proc.getInstructionSet();
        Instruction instance = instruction;

        int value = ins.assemble(token, instruction, line, params, paramCount);

        // If the encoded value does not match the primary instruction's bitvalue under its
        // bitmask, altInstruction is used instead.
        if ((value & instruction.bitmask) != instruction.bitvalue)
            instance = altInstruction;

        instance.setValue(value);
        try {
            instance = (Instruction) instance.clone();
        }
        catch(CloneNotSupportedException e) {}

        instance.setMachineState(proc);
        line.addInstruction(instance);
    }

    public TokenInstruction(String mnemonic, Instruction ins, EditorPrefs prefs) {
        init(mnemonic, prefs, TYPE_INSTRUCTION, prefs.uppercaseCommands);
        instruction = ins;
        altInstruction = null;
    }

}
