/*
 * Evaluates an infix integer expression read from a token iterator, using an operand array and an
 * operator stack. eval reads tokens until one that cannot belong to an expression, applying
 * stacked operators whenever an incoming one has equal or lower precedence. evaluateOperation pops
 * one operator and combines its operands. The array and the stack are instance state reset at each
 * eval, so one Expr evaluates one expression at a time.
 */
package norvilor.asm;

import java.util.Stack;

import norvilor.editor.EditorException;
import norvilor.editor.Token;
import norvilor.editor.TokenIterator;
import norvilor.util.Txt;

/**
 * Assemly expression evaluation.
 */
public class Expr
{
	final static int MAX_OPERANDS = 64;		// Maximum expression operands available

	/**
	 * Operand stack, where operandIndex is the next free slot.
	 */
	int					operands[]	= new int[MAX_OPERANDS];
	int					operandIndex = 0;
	Stack				operators	= new Stack();
	boolean				isBoolean;

	public int evaluate(TokenIterator line, Context context, boolean convertRegister) throws EditorException {
		isBoolean = false;
		return eval(line, context, convertRegister);
	}

	/**
	 * Compound assignment: the label's current value is the left operand and the expression is the
	 * right one. An undefined label throws from getValue.
	 */
	public int evaluate(TokenIterator line, Context context, Label label, TokenOperator opToken) throws EditorException {
		return opToken.evaluate(label.getValue(null), eval(line, context, false));
	}

	private int eval(TokenIterator line, Context context, boolean convertRegister) throws EditorException {
		Token	token;
		Token	prevToken = null;

		// Reset operand and operator stacks
		operandIndex = 0;
		operators.removeAllElements();

		// Example "1-2-3": 1 is stacked, the first '-' is pushed, and 2 is stacked. The second '-'
		// has equal precedence, so 1-2 is applied first, giving -1. At the end -1-3 gives -4.
		while ((token = line.getNextToken()) != null) {
			if (token instanceof TokenOperator) {
				TokenOperator	operator = (TokenOperator)token;

				// Closing bracket: evaluate back to the matching opening bracket
				if (operator.equals(TokenOperator.OP_CLOSE)) {
					while (operators.size() > 0 && ((TokenOperator)operators.peek()).equals(TokenOperator.OP_OPEN) == false)
						evaluateOperation();
					// The stack emptied without an opening bracket, so the ')' has no partner.
					if (operators.size() == 0)
						throw new EditorException(token, Txt.EX_CLOSING_WITHOUT_OPEN);
					operators.pop();
				}
				// Sign operator at the start or after another operator but a closing bracket is unary
				else if ((operator.equals(TokenOperator.OP_MINUS) || operator.equals(TokenOperator.OP_PLUS)) && (prevToken == null || prevToken instanceof TokenOperator && !((TokenOperator)prevToken).equals(TokenOperator.OP_CLOSE))) {
					operator.setUnary(true);
					operators.push(operator);
				}
				else {
					// Equal precedence is applied first, so operators of one level group left to
					// right. An opening bracket applies nothing: a unary operator before it still
					// waits for its operand.
					while (!operator.equals(TokenOperator.OP_OPEN) && operators.size() > 0 && ((TokenOperator)operators.peek()).equals(TokenOperator.OP_OPEN) == false && operator.getPrecedence() <= ((TokenOperator)operators.peek()).getPrecedence())
						evaluateOperation();
					operators.push(operator);
				}
			}
			else if (token instanceof TokenNumber) {
				operands[operandIndex++] = ((TokenNumber)token).intValue(context);
			}
			else if (token.getType() == Token.TYPE_TOKEN) {
				operands[operandIndex++] = context.getValue(token);
			}
			else if (token.getType() == Token.TYPE_WHITESPACE) {
				continue;
			}
			else {
				// Stepping back leaves the stopping token, such as a comma or comment, for the
				// caller to read.
				line.previousToken();
				break;
			}

			// The check runs after every token, so evaluation fails once 64 operands are stacked
			// at the same time rather than writing past the array.
			if (operandIndex == MAX_OPERANDS)
				throw new EditorException(token, Txt.EX_TOO_MANY_OPERANDS);

			prevToken = token;
		}

		while (operators.size() > 0)
			evaluateOperation();

		// Exactly one value must remain. For example, "3 4" leaves two operands and reports a
		// missing operator.
		if (operandIndex < 1)
			throw new EditorException(token, Txt.EX_MISSING_NUMERIC);
		if (operandIndex > 1)
			throw new EditorException(token, Txt.EX_MISSING_OPERATOR);

		return operands[--operandIndex];
	}

	public void evaluateOperation() throws EditorException {
		int		n1, n2;
		TokenOperator	operator = (TokenOperator)operators.pop();

		if (operandIndex <= 0)
			throw new EditorException(operator, Txt.EX_MISSING_NUMERIC);

		// n1 is the top operand, the one read last. For a binary operator, n2 below it is the
		// left-hand side, so "a OP b" calls evaluate(a, b).
		n1 = operands[--operandIndex];
		if (operator.isUnary()) {
			operands[operandIndex++] = operator.evaluate(n1);
		}
		else {
			if (operandIndex <= 0)
				throw new EditorException(operator, Txt.EX_MISSING_NUMERIC);
			else
				n2 = operands[--operandIndex];

			operands[operandIndex++] = operator.evaluate(n2, n1);
		}
	}
}
