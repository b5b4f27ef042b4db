package norvilor.asm;

import java.util.Hashtable;
import java.util.Vector;

import norvilor.Util;
import norvilor.editor.EditorException;
import norvilor.editor.Line;
import norvilor.editor.LineIterator;
import norvilor.editor.Token;
import norvilor.util.Txt;

/**
 * Assembly macro definition.
 */
public class MacroDefinition implements LineIterator
{
	public final static int MACRO_ITERATOR	= 1;

	Vector			macroLines;
	Vector			parameters;		// Vector (String)
	Hashtable		paramList;		// Hashtable (String -> Vector (Tokens))
	int				macroIndex;
	Line			sourceLine;

	/**
	 * Reads one argument per parameter. Each argument is every token up to a comma, a comment or
	 * end of line, and an empty argument throws. A defined label becomes its
	 * number. An undefined address label is passed on by name. Any other undefined label throws.
	 */
	public MacroDefinition parseMacro(AsmLine line, Context context) throws EditorException {
		Token			token;

		paramList.clear();

		for (int i = 0; i < parameters.size(); i++) {
			Vector	list = new Vector();

			token = line.getNextToken();
			while (token != null && token.getType() != Token.TYPE_COMMA && token.getType() != Token.TYPE_COMMENT) {
				// Substitute labels with their values if defined
				if (token.getType() == Token.TYPE_TOKEN) {
					if (!context.labelExists(token.getValue()))
						throw new EditorException(token, Txt.EX_UNKNOWN_PARAM);
					Label		label = context.getLabel(token);

					if (label.isDefined())
						list.addElement(new TokenNumber(Util.intString(label.getValue(token)), token.getPrefs()));
					else if (label.getType() == Label.LABEL_ADDRESS)
						list.addElement(token);
					else
						throw new EditorException(token, Txt.EX_UNDEFINED_PARAM);
				}
				else {
					list.addElement(token);
				}
				token = line.getNextToken();
			}

			if (list.size() == 0)
				throw new EditorException(line.getLastToken(), Txt.EX_MISSING_PARAM);

			paramList.put(parameters.elementAt(i), list);
		}

		return new MacroDefinition(parameters, macroLines, paramList, line.getSourceLine());
	}

	// Reset the line index to the start of the next execution of this macro
	public void resetLineIndex() {
		macroIndex = 0;
	}

	public Line getNextLine() {
		AsmLine		line;

		if (macroIndex >= macroLines.size())
			return null;

		Vector		tokens = ((Line)macroLines.elementAt(macroIndex++)).getTokenVector();
		Vector		macroTokens = new Vector();

		// Instantiate a new line for each call to the macro, and
		// Substitute parameter values
		for (int i = 0; i < tokens.size(); i++) {
			Token token = (Token)tokens.elementAt(i);

			// Parameter names are matched case-sensitively, unlike labels.
			if (token.getType() != Token.TYPE_TOKEN || !paramList.containsKey(token.getValue())) {
				macroTokens.addElement(token);
			}
			else {
				// One parameter may expand to several tokens. The same Token objects are inserted
				// on every call.
				Vector		paramTokens = (Vector)paramList.get(token.getValue());

				// Add the parameter's tokens
				for (int n = 0; n < paramTokens.size(); n++)
					macroTokens.addElement(paramTokens.elementAt(n));
			}
		}

		line = new AsmLine(macroTokens);
		// Every expanded line reports the invoking line, so errors point at the macro call.
		line.setSourceLine(sourceLine);

		return line;
	}

	public int getLineIndex() {
		return macroIndex;
	}

	public void insertLine(Line line) throws EditorException {
		// Macro lines are read-only; insertion always throws.
		throw new EditorException(null, Txt.EX_MACRO_INSERT);
	}

	public int getType() {
		return MACRO_ITERATOR;
	}

	public MacroDefinition(Vector parameters, Vector macroLines) {
		this.parameters = parameters;
		this.macroLines = macroLines;

		paramList = new Hashtable();
	}

	private MacroDefinition(Vector parameters, Vector macroLines, Hashtable paramList, Line sourceLine) {
		this.parameters = parameters;
		this.macroLines = macroLines;
		this.paramList = paramList;
		this.sourceLine = sourceLine;

		macroIndex = 0;
	}
}
