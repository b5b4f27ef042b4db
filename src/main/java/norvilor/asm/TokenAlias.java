package norvilor.asm;

import norvilor.Aliases;
import norvilor.Instruction;
import norvilor.NorviLorException;
import norvilor.Processor;
import norvilor.editor.EditorException;
import norvilor.editor.EditorPrefs;
import norvilor.editor.Node;
import norvilor.editor.Token;
import norvilor.util.Txt;

/**
 * Token representing a processor macro alias.
 */
public class TokenAlias extends Token
{
	public int		alias;

	public int getAliasIndex() {
		return alias;
	}

	public static void addToNode(Node node, Aliases aliases, EditorPrefs prefs) {
		for (int i = 0; i < aliases.aliasCount(); i++)
			node.addTarget(aliases.getAlias(i), new TokenAlias(aliases.getAlias(i), i, prefs));
	}

	public void assemble(Processor proc, Context context, AsmLine line) throws EditorException {
		int			p;
		int			numParams = 0;
		// Required and optional parameters together must fit in these two slots.
		int[]		vparams = new int[2];
		Token		token;
		Aliases		aliases = proc.getAliases();

		for (p = 0; p < aliases.requiredParams(alias); p++) {
			// Check for ','
			if (numParams > 0) {
				token = line.getNextToken();
				if (token == null || token.getType() != TYPE_COMMA)
					throw new EditorException(token, Txt.EX_MISSING_COMMA);
			}

			// Get parameter expression
			vparams[numParams++] = context.evaluate(line, false);
		}

		// Get optional parameters
		for (p = 0; p < aliases.optionalParams(alias); p++) {
			if (numParams > 0) {
				// Check for ','
				token = line.getNextToken();
				if (token != null && token.getType() == TYPE_COMMA) {
					// Get parameter expression
					vparams[numParams++] = context.evaluate(line, false);
					break;
				}
			}

			token = line.getNextToken();
			if (token != null)
				line.previousToken();

			// Get parameter expression
			if (token != null && token.getType() != TYPE_COMMENT)
				vparams[numParams++] = context.evaluate(line, false);
		}

		// Errors in the expansion are reported at the last token read.
		token = line.getLastToken();

		int		params[] = new int[2];
		int		numInst = 0;

		while (numInst < aliases.getInstructionCount(alias)) {
			try {
				int			opcode = aliases.getOpcode(alias, numInst);
				Instruction	instruction = proc.getNewInstruction(opcode);

				int			nparams = 0;
				// Both slots start at 0 for each instruction, so none keeps the previous one's value.
				params[0] = params[1] = 0;

				for (int n = 0; n < numParams; n++) {
					// Maps alias parameter n to an instruction slot; a negative index leaves it
					// unused. nparams ends as the highest slot used plus one. With values {5, 9}
					// and map {-1, 0}, params[0] = 9 and nparams = 1.
					int		pi = aliases.getParamIndex(alias, numInst, n);

					if (pi >= 0) {
						params[pi] = vparams[n];

						if (pi >= nparams)
							nparams = pi + 1;
					}
				}

				// Unset trailing required slots are passed as 0; a missing optional one gets the
				// instruction's default, as when it is written on its own.
				while (nparams < instruction.requiredParams())
					params[nparams++] = 0;

				// The encoded operand bits are ORed onto the opcode.
				instruction.setValue(opcode | proc.getInstructionSet().assemble(token, instruction, line, params, nparams));

				// Add instruction to line
				line.addInstruction(instruction);
			} catch (NorviLorException e) {
				// Any failure building one instruction is reported as a single alias error at the
				// line's last token.
				throw new EditorException(token, Txt.EX_ALIAS_INSTRUCTION);
			}

			numInst++;
		}
	}

	public TokenAlias(String name, int alias, EditorPrefs prefs) {
		init(name, prefs, TYPE_ALIAS, prefs.uppercaseCommands);
		this.alias = alias;
	}
}
