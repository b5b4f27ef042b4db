/*
 * Defines the expression operators as tokens indexed into two parallel tables: operators gives
 * each symbol, precedence its level, and the OP_ constants name the same indices. addToNode
 * registers every symbol with a Node, evaluate computes unary or binary results, and
 * processAssignment applies assignment operators to a label through the Context. Truth values are
 * -1 for true and 0 for false.
 */
package norvilor.asm;

import norvilor.editor.EditorException;
import norvilor.editor.EditorPrefs;
import norvilor.editor.Node;
import norvilor.editor.Token;
import norvilor.util.Txt;

public class TokenOperator extends Token
{
	private static final String delimiters = "()!-~*/%+<>=&^|";

	/**
	 * The position of each string is its operator number, so entries here, in precedence and in
	 * the OP_ constants must stay in the same order.
	 */
	private static final String[] operators =
	{
		/*   0 */ "(", ")", "!", "~", "*", "/", "%", "+", "-", "<<", ">>", ">=", ">", "<", "<=", "==", "!=", "&", "|", "^", "&&", "||",
		/*  22 */ "=", "+=", "-=", "*=", "/=", "%=", "<<=", ">>=", "&=", "|=", "^=", "++", "--",
	};

	/**
	 * Every unary operator gets this value from getPrecedence, whatever its table entry.
	 */
	private static int MAX_PRECEDENCE = 10;

	private static final int[] precedence =
	{
		 /*   [0], [1],  [2],  [3],  [4],  [5],  [6],  [7],  [8],  [9], [10], [11], [12], [13],  [14], [15], [16], [17], [18], [19], [20], [21] */
		/*   0 */ 10, 10, 10, 10,  9,  9,  9,   8,   8,   7,   7,   6,   6,   6,   6,   6,   6,   5,   5,   5,   4,   4,
		/*  22 */  3,  3,  3,  3,  3,  3,  3,   3,   3,   3,   3,   2,   2,
	};

	public static final int OP_OPEN        =  0;
	public static final int OP_CLOSE       =  1;
	public static final int OP_NOT         =  2;
	public static final int OP_COMPLEMENT  =  3;
	public static final int OP_MULTIPLY    =  4;
	public static final int OP_DIVIDE      =  5;
	public static final int OP_MODULUS     =  6;
	public static final int OP_PLUS        =  7;
	public static final int OP_MINUS       =  8;
	public static final int OP_LEFTSHIFT   =  9;
	public static final int OP_RIGHTSHIFT  = 10;
	public static final int OP_GREATER_EQ  = 11;
	public static final int OP_GREATER     = 12;
	public static final int OP_LESS        = 13;
	public static final int OP_LESS_EQ     = 14;
	public static final int OP_EQUAL       = 15;
	public static final int OP_NOT_EQUAL   = 16;
	public static final int OP_BIT_AND     = 17;
	public static final int OP_BIT_OR      = 18;
	public static final int OP_BIT_XOR     = 19;
	public static final int OP_AND         = 20;
	public static final int OP_OR          = 21;
	public static final int OP_SET_EQ      = 22;
	public static final int OP_ADD_EQ      = 23;
	public static final int OP_MINUS_EQ    = 24;
	public static final int OP_TIMES_EQ    = 25;
	public static final int OP_DIVIDE_EQ   = 26;
	public static final int OP_MOD_EQ      = 27;
	public static final int OP_L_SHIFT_EQ  = 28;
	public static final int OP_R_SHIFT_EQ  = 29;
	public static final int OP_AND_EQ      = 30;
	public static final int OP_OR_EQ       = 31;
	public static final int OP_XOR_EQ      = 32;
	public static final int OP_INCREMENT   = 33;
	public static final int OP_DECREMENT   = 34;

	private int operator;
	/**
	 * Starts true only for indices 0 to 3 and can be changed through setUnary.
	 */
	private boolean unary;

	public static String getDelimiters()
	{
		return delimiters;
	}

	/**
	 * Compares the operator number with an OP_ constant; it overloads rather than overrides
	 * Object.equals.
	 */
	public boolean equals(int value)
	{
		return operator == value;
	}

	private int getOperator()
	{
		return operator;
	}

	public void setUnary(boolean beUnary)
	{
		unary = beUnary;
	}

	public boolean isUnary()
	{
		return unary;
	}

	/**
	 * Index 22 onward, so ++ and -- count as assignments as well as = and the compound forms.
	 */
	public boolean isAssignment()
	{
		return operator >= OP_SET_EQ; // all operators from OP_SET_EQ on are assignments
	}

	public int getPrecedence()
	{
		if (!unary)
			return precedence[operator];

		return MAX_PRECEDENCE;
	}

	/**
	 * Only plus, minus, not and complement have a unary result; not maps 0 to -1 and any other
	 * value to 0.
	 */
	public int evaluate(int value) throws EditorException
	{
		if (!unary)
			throw new EditorException(this, Txt.EX_NOT_UNARY, text);

		switch (operator)
		{
		case OP_PLUS:
			return value;
		case OP_MINUS:
			return -value;
		case OP_NOT:
			return value == 0 ? -1 : 0;
		case OP_COMPLEMENT:
			return ~value;
		}

		throw new EditorException(this, Txt.EX_INVALID_UNARY, text);
	}

	public int evaluate(int value1, int value2) throws EditorException
	{
		if (unary)
			throw new EditorException(this, Txt.EX_IS_UNARY, text); // internal error

		// Each compound assignment shares the arithmetic of its plain operator, so += adds like +.
		// The operators =, ++, -- and the parentheses fall through to the exception.
		switch (operator)
		{
		case OP_PLUS:
		case OP_ADD_EQ:
			return value1 + value2;
		case OP_MINUS:
		case OP_MINUS_EQ:
			return value1 - value2;
		case OP_AND:
			return (value1 != 0 && value2 != 0 ? -1 : 0);
		case OP_OR:
			return (value1 != 0 || value2 != 0 ? -1 : 0);
		case OP_BIT_AND:
		case OP_AND_EQ:
			return value1 & value2;
		case OP_BIT_XOR:
		case OP_XOR_EQ:
			return value1 ^ value2;
		case OP_BIT_OR:
		case OP_OR_EQ:
			return value1 | value2;
		case OP_LEFTSHIFT:
		case OP_L_SHIFT_EQ:
			// Java uses only the low five bits of the shift count, so 1 << 33 gives 2.
			return value1 << value2;
		case OP_RIGHTSHIFT:
		case OP_R_SHIFT_EQ:
			return value1 >> value2;
		case OP_TIMES_EQ:
		case OP_MULTIPLY:
			return value1 * value2;
		case OP_MOD_EQ:
		case OP_MODULUS:
			return value1 % value2;
		case OP_DIVIDE_EQ:
		case OP_DIVIDE:
			return value1 / value2;
		case OP_LESS:
			return (value1 < value2 ? -1 : 0);
		case OP_LESS_EQ:
			return (value1 <= value2 ? -1 : 0);
		case OP_GREATER:
			return value1 > value2 ? -1 : 0;
		case OP_GREATER_EQ:
			return value1 >= value2 ? -1 : 0;
		case OP_EQUAL:
			return value1 == value2 ? -1 : 0;
		case OP_NOT_EQUAL:
			return value1 != value2 ? -1 : 0;
		}

		throw new EditorException(this, Txt.EX_INVALID_BINARY, text);
	}

	/**
	 * Requires an assignment operator and a label token. = evaluates the line and either updates
	 * the label or creates a variable label. ++ and -- step the existing label's value by one, and
	 * the other compound forms hand the label and this operator to the Context to evaluate. Either
	 * way the label's final value is recorded on the line.
	 */
	public void processAssignment(AsmLine l, Token name, Context c) throws EditorException
	{
		if (!isAssignment())
			throw new EditorException(this, Txt.EX_INVALID_ASSIGN);

		if (name == null)
			throw new EditorException(this, Txt.EX_ASSIGN_NO_LABEL);

		Label lb;

		if (operator == OP_SET_EQ)
		{
			int value = c.evaluate(l, false);

			if (c.labelExists(name.getValue()))
				c.setValue(name, value);
			else c.addLabel(name, Label.LABEL_VARIABLE, value);

			lb = c.getLabel(name);
		}
		else
		{
			lb = c.getLabel(name);

			if (operator == OP_INCREMENT)
				lb.setValue(lb.getValue(name) + 1, name);
			else if (operator == OP_DECREMENT)
				lb.setValue(lb.getValue(name) - 1, name);
			else lb.setValue(c.evaluate(l, c, lb, this), name);
		}

		l.setAssignment(name, lb.getValue(name));
	}

	public static void addToNode(Node node, EditorPrefs prefs)
	{
		// The index i becomes the operator number, tying each symbol to its row in precedence.
		for (int i = 0; i < operators.length; i++)
			node.addTarget(operators[i], new TokenOperator(operators[i], i, prefs), true);
	}

	public TokenOperator(String value, int opIndex, EditorPrefs prefs)
	{
		init(value, prefs, TYPE_OPERATOR, false);
		operator = opIndex;
		// Indices 0 to 3 are the parentheses, not and complement, so only those start unary.
		unary = opIndex <= OP_COMPLEMENT;
	}
}
