/*
 * Holds one line as the assembler sees it. That means its tokens (optionally replaced by a
 * define-expanded vector), the address the first pass gave it, the instructions and data words it
 * produces, and a list of child lines it walks as a LineIterator. The Assembler fills these in
 * during its two passes, and its final loop reads the address, instructions and data back out.
 * Errors and warnings are also copied to the source line, so problems in included or macro lines
 * reach the line the user wrote.
 */
package norvilor.asm;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import norvilor.Instruction;
import norvilor.editor.EditorException;
import norvilor.editor.Line;
import norvilor.editor.LineIterator;
import norvilor.editor.Token;
import norvilor.editor.TokenWhitespace;
import norvilor.util.Txt;

public class AsmLine extends Line implements LineIterator
{
	private static final Color breakpointColour = Color.green.darker();
	private static final int MAX_DATA = 128;
	
	public static final int ASM_ITERATOR = 2;
	
	/**
	 * preprocessed, when set, replaces the token vector for every token read; childLines are
	 * walked after this line, such as unlisted lines or continuation rows of the listing.
	 */
	private Vector preprocessed, childLines;
	private int childIndex;
	private Line sourceLine;
	/**
	 * address stays -1 until setAddress; the second pass prints an address only for lines whose
	 * address is 0 or more.
	 */
	private int lineNumber, address;
	private Vector instructions, data;
	private Context context;
	/**
	 * assignValue only has meaning while assignment is non-null.
	 */
	private int dataSize, assignValue;
	/**
	 * skip marks a line inside a conditional branch that is not assembled; list records the
	 * listing state at the time the line was read.
	 */
	private boolean breakpoint, skip, list;
	private Token assignment;
	
	/**
	 * Puts the per-assembly fields back to their empty state and is called by both constructors;
	 * childIndex, sourceLine and lineNumber are left as they are.
	 */
	private void reset()
	{
		preprocessed = null;
		childLines = null;
		skip = false;
		list = true;
		assignment = null;
		address = -1;
		instructions = null;
		context = null;
		breakpoint = false;
		data = null;
		dataSize = 0;
		clearErrors();
	}
	public void draw(Graphics g, int width, int height, int xpos, int ypos,
		int shiftV, boolean focus)
	{

		super.draw(g, width, height, xpos, ypos, shiftV, focus);

		if(breakpoint)
		{
			g.setColor(breakpointColour);
			// The marker sits 4 pixels in from x = width - shiftV, near the top, drawn over the
			// normal line.
			g.fillOval(width - shiftV + 4, 4, 6, 6);
		}
	}
	public boolean getSkip() 
	{
		return skip;
	}

	public void setContext(Context now)
	{
		context = now;
	}
	/**
	 * Returns the context attached by setContext; the second pass switches to it before assembling
	 * this line, and null means keep the current one.
	 */
	public Context newContext()
	{
		return context;
	}

	public void setAssignment(Token assign, int val) throws EditorException
	{
		// A line can carry only one assignment; a second one is reported on the new token.
		if(assignment != null)
			throw new EditorException(assign, Txt.EX_ALREADY_ASSIGNED);
		assignment = assign;
		assignValue = val;
	}

	public Token getAssignment()
	{
		return assignment;
	}
	
	public int getAssignmentValue()
	{
		return assignValue;
	}
	
	public void addChildLine(Line line)
	{
		if(childLines == null) childLines = new Vector();
		childLines.addElement(line);
	}

	public boolean hasChildren()
	{
		return (childLines != null && childLines.size() > 0);
	}
	public void resetLineIndex()
	{
		childIndex = 0;
	}
	/**
	 * Returns the child lines in order, advancing childIndex; null once all are returned or when
	 * there are none.
	 */
	public Line getNextLine()
	{
		if(childLines != null && childLines.size() > childIndex)
			return (Line)childLines.elementAt(childIndex++);
		else
			return null;
	}
	public int getLineIndex()
	{
		return childIndex;
	}

	/**
	 * Inserts <code>line</code> into the list ot lines as the current
	 * line, such that next time <code>getNextLine()</code> is called,
	 * it will return the line at the same position as the
	 * line in the text file representing this line (plus one).
	 */
	public void insertLine(Line line)
	{
		if(childLines == null)
		{
			childLines = new Vector();
			childIndex = 0;
		}
		// Because the index moves past the new line, the walk never returns it: with children
		// [A,B] and childIndex 1, inserting X gives [A,X,B] with index 2, so B comes next.
		childLines.insertElementAt(line, childIndex++);
	}

	public int getType()
	{
		return ASM_ITERATOR;
	}
	public void setSourceLine(Line line)
	{
		sourceLine = line;
	}
	public Line getSourceLine()
	{
		return sourceLine;
	}

	public void setLineNumber(int lineN)
	{
		lineNumber = lineN;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public void setAddress(int adr)
	{
		address = adr;
	}
	public int getAddress()
	{
		return address;
	}
	
	public void addInstruction(Instruction ins)
	{
		if(instructions == null)
			instructions = new Vector();
		instructions.addElement(ins);
		if(data == null)
			data = new Vector();
		// Every instruction also stores its opcode as a data word, so data holds one word per
		// instruction plus any words from addData, in address order.
		data.addElement(new Integer(ins.getOpcode()));
	}
	public int instructionCount()
	{
		if(instructions == null) return 0;
		else return instructions.size();
	}
	public Instruction getInstruction(int ix)
	{
		if(instructions == null || ix >= instructions.size()) return null;
		else return (Instruction)instructions.elementAt(ix);
	}
	
	public int dataSize()
	{
		if(data == null) return 0;
		else return data.size();
	}
	/**
	 * Out-of-range indexes read as 0 instead of failing.
	 */
	public int getData(int ix)
	{
		if(data == null || ix >= data.size()) return 0;
		else return ((Integer)data.elementAt(ix)).intValue();
	}

	public void addData(int value)
	{
		if(data == null)
			data = new Vector();
		data.addElement(new Integer(value));
	}


	public void setBreakpoint(boolean brk)
	{
		breakpoint = brk;
	}
	public boolean getBreakpoint()
	{
		return breakpoint;
	}

	public void setList(boolean listEnable)
	{
		list = listEnable;
	}
	public boolean getList()
	{
		return list;
	}

	public void setSkip(boolean skipEnable)
	{
		skip = skipEnable;
	}

	public EditorException addError(Token token, int message)
	{
		// The error goes to the source line first, then to this line; the returned exception is
		// this line's.
		if(sourceLine != null) sourceLine.addError(token, message);
		return super.addError(token, message);
	}
	public void addError(EditorException ex)
	{
		if(sourceLine != null) sourceLine.addError(ex);
		super.addError(ex);
	}
	public void addWarning(Token token, int message)
	{
		if(sourceLine != null) sourceLine.addWarning(token, message);
		super.addWarning(token, message);
	}

	public void setPreprocessed(Vector pre)
	{
		preprocessed = pre;
	}
	public Token getNextToken()
	{
		Token t = null;
		if(preprocessed == null)
			return super.getNextToken();
		else
		{
			// Skips whitespace; here tokenIndex indexes the preprocessed vector instead of the
			// inherited token vector.
			while(t == null || t instanceof TokenWhitespace)
			{
				if(preprocessed.size() <= tokenIndex)
					return null;
				t = (Token)preprocessed.elementAt(tokenIndex++);
			}
			return t;	
		}
	}
	
	public Token getLastToken()
	{
		if(preprocessed == null)
			return super.getLastToken();
		else
		{
			Token t;
			// Scans backward from just before tokenIndex without moving it, returning the last
			// non-whitespace token already read.
			for(int i = tokenIndex; i > 0; )
			{
				t = (Token)preprocessed.elementAt(--i);
				if(!(t instanceof TokenWhitespace))
				{
					return t;
				}
			}
			return null;
		}
	}
	
	public void previousToken()
		throws EditorException
	{
		if(preprocessed == null)
			super.previousToken();
		else
		{
			// Steps tokenIndex back until it sits on a non-whitespace token, so the next
			// getNextToken returns that token again; it stops at 0.
			while(tokenIndex > 0)
			{
				if(!(preprocessed.elementAt(--tokenIndex)
					instanceof TokenWhitespace))
				{
					break;
				}
			}
		}
	}
	
	public AsmLine()
	{
		super();
		reset();
	}
	
	public AsmLine(Vector tokens)
	{
		super(tokens);
		reset();
	}

}
