/*
 * Splits one line of assembly text into tokens. At each position it tries, in a fixed order,
 * whitespace, comment, number, string, a keyword lookup in a tree, and finally a plain word
 * running up to the next delimiter. The constructor builds both the delimiter set and the keyword
 * tree that parse reads, so it must run before parse.
 */
package norvilor.asm;

import java.util.Vector;

import norvilor.Processor;
import norvilor.editor.EditorPrefs;
import norvilor.editor.Line;
import norvilor.editor.Node;
import norvilor.editor.Parser;
import norvilor.editor.Token;
import norvilor.editor.TokenWhitespace;

/**
 * Parser.
 * Parses a single line.
 */
public class AssemblyParser extends Parser {

    private EditorPrefs		prefs;
    private String			delimiters;
    private Node			rootNode;

    public Vector parse(Token oldToken) {
	int		i = 0;
	Vector	tokens = new Vector();
	String	line = oldToken.getValue();

	while (i < line.length()) {
	    Token	token = null;
	    Object	match = null;

	    if ((token = TokenWhitespace.consume(oldToken, i)) != null) {
		tokens.addElement(token);
		i += token.getLength();
	    } else if ((token = TokenComment.consume(oldToken, i)) != null) {
		tokens.addElement(token);
		i += token.getLength();
	    } else if ((token = TokenNumber.consume(oldToken, i)) != null) {
		tokens.addElement(token);
		i += token.getLength();
	    } else if ((token = TokenString.consume(oldToken, i)) != null) {
		tokens.addElement(token);
		i += token.getLength();
	    } else if ((match = rootNode.getTarget(line.toUpperCase(), i, delimiters)) != null) {
		try {
		    token = ((Token) match).clone(line, i);
		    tokens.addElement(token);
		    i += token.getLength();
		} catch (CloneNotSupportedException e) {
		    System.out.println("Clone not supported for parser match");
		}
	    } else {
		int	j;

		// Scans to the first delimiter character, so for a word directly followed by ':' the plain
		// token ends before the colon and the colon is matched on the next pass of the loop.
		for (j = i; j < line.length() && delimiters.indexOf(line.charAt(j)) < 0; j++);
		token = new Token(line.substring(i, j), prefs);
		tokens.addElement(token);
		i = j;
	    }
	}

	return tokens;
    }

    public void insertCharacter(Line line, int pos, char ch) {}

    public AssemblyParser(EditorPrefs prefs, Processor proc) {
	this.prefs = prefs;

	// Every character that ends a plain word comes from the delimiter strings of these token
	// classes.
	delimiters = TokenWhitespace.getDelimiters() +
		     TokenComment.getDelimiters() +
		     TokenComma.getDelimiters() +
		     TokenColon.getDelimiters() +
		     TokenOperator.getDelimiters();

	// One tree holds commas, colons, commands, operators, and the processor's instruction names
	// and aliases, so parse needs a single lookup per position.
	rootNode = new Node();

	TokenComma.addToNode(rootNode, prefs);
	TokenColon.addToNode(rootNode, prefs);
	TokenCommand.addToNode(rootNode, prefs);
	TokenOperator.addToNode(rootNode, prefs);
	TokenInstruction.addToNode(rootNode, proc.getInstructionSet(), prefs);
	TokenAlias.addToNode(rootNode, proc.getAliases(), prefs);
    }
}
