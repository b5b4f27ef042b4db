/*
 * Assembles a text file in two passes and loads the result into the processor. The first pass
 * walks the source through a stack of line iterators for the file, included files and macro
 * bodies. It substitutes defines, tracks conditional blocks, gives each line an address from the
 * context's program counter, defines labels and collects the lines into a list file. The second
 * pass walks that list file again, replays variable assignments, assembles instructions and
 * aliases into each line and puts listing text in front of each line. assemble then copies
 * instructions and data words into processor memory when no errors were counted; each step reads
 * what the previous one left on the lines, so the order matters.
 */
package norvilor.asm;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import norvilor.FileHandler;
import norvilor.NorviLorException;
import norvilor.Processor;
import norvilor.Util;
import norvilor.editor.EditorException;
import norvilor.editor.EditorPrefs;
import norvilor.editor.Line;
import norvilor.editor.LineIterator;
import norvilor.editor.TextFile;
import norvilor.editor.Token;
import norvilor.editor.TokenWhitespace;
import norvilor.util.LogListener;
import norvilor.util.Txt;

public class Assembler implements FirstPassIF
{
	/**
	 * Depth limit of the iterator stack that holds the file, includes, macros and child lines.
	 */
	private static final int MAX_DEPTH = 32;
	private static final int MAX_IFDEPTH = 200;
	/**
	 * Values kept in ifPart for each open conditional block, telling whether its ELSE has been
	 * seen.
	 */
	private static final int IF_PART = 0, ELSE_PART = 1;
	private Context context;
	private Vector allContexts;
	private Processor processor;
	private EditorPrefs prefs;
	private Hashtable defineHash, macroHash;
	/**
	 * conditional is false inside a branch that is not assembled; list and skipLine decide whether
	 * addToList puts a line in the list file or hangs it under the last listed line.
	 */
	private boolean list, conditional, skipLine;
	private TextFile listFile;
	private int listIndex;
	private AsmLine lastListedLine;
	/**
	 * The entry at iteratorDepth supplies the next line; a pass ends when the depth falls below 0.
	 */
	private LineIterator[] iterators = new LineIterator[MAX_DEPTH];
	private int iteratorDepth;
	private AssemblyParser parser;
	private FileHandler fileHandler;
	private String workingDir;
	/**
	 * notDepth counts blocks opened inside a skipped branch; ifDepth counts blocks that change
	 * state, with ifPart holding which part each is in.
	 */
	private int notDepth, ifDepth, ifPart[], warnings;
	
	public int assemble(TextFile text, boolean debug, LogListener log)
	{
		String filename, justFilename;
		TextFile listFile;
		int errors;
		
		// A fresh root context with radix 16 is the only entry in allContexts at the start; macro
		// calls add more during the first pass.
		context = new Context();
		context.setRadix(16);
		allContexts.removeAllElements();
		allContexts.addElement(context);
		
		workingDir = text.getDirectory();
		warnings = 0;
		defineHash.clear();
		macroHash.clear();
		filename = text.getFilename();
		if(filename == null) filename = "norvilor";
		
		// prog.asm or PROG.ASM lose their last four characters, giving prog.lst or PROG.lst; a
		// name without .asm just gets .lst appended, and a missing name gives norvilor.lst.
		if(filename.toLowerCase().endsWith(".asm"))
			justFilename = filename.substring(0, filename.length() - 4);
		else
			justFilename = filename;

		this.listFile = listFile = new TextFile(justFilename + ".lst", null, debug);
		listFile.setParser(text.getParser());

		// Each pass returns the running error count, so the second pass starts from the first
		// pass's total.
		errors = firstPass(text, listFile, log);
		errors = secondPass(listFile, errors, log);

		AsmLine asmL = null;
		// A local iterator stack walks the list file and each line's children, separate from the
		// stack the passes use.
		LineIterator[] iter = new LineIterator[MAX_DEPTH];
		int iterDepth = 0;
		iter[0] = listFile;
		listFile.resetLineIndex();

		// Prepare the processor to receive the assembled
		// code by erasing the memory.
		processor.eraseAll();

		// Write all the instructions to the processor; a failing line
		// is marked and the remaining lines are still processed.
		while(true)
		{
			try
			{
				// At depth below 0, asmL still holds the null returned by the exhausted top
				// iterator, so the loop breaks; otherwise a null from the current iterator pops
				// one level.
				if(iterDepth < 0 || (asmL = (AsmLine)iter[iterDepth].getNextLine()) != null)
				{
					if(asmL != null)
					{
						// With errors present nothing is written and child lines are not descended
						// into, so only the warnings of top-level lines are added.
						warnings += asmL.warningCount();
						if(errors == 0)
						{
							for(int i = 0; i < asmL.instructionCount(); i++)
								processor.writeInstruction(asmL.getAddress() + i, asmL.getInstruction(i));
							for(int i = 0; i < asmL.dataSize(); i++)
							{
								// Warns when the word has set bits above the width the processor
								// reports for that address.
								if(asmL.getData(i) >> processor.addressWidth(asmL.getAddress() + i) != 0)
								{
									asmL.addWarning(null, Txt.WARN_DATA_VALUE);
									warnings++;
								}
								// Each data word takes two bytes at twice its word address, low
								// byte first: word 0x1234 at address 5 puts 0x34 at byte 10 and
								// 0x12 at byte 11.
								processor.writeData((asmL.getAddress() + i) * 2, asmL.getData(i) & 0xff);
								processor.writeData((asmL.getAddress() + i) * 2 + 1, asmL.getData(i) >> 8);
								processor.validateAddress(asmL.getAddress() + i);
							}
							if(asmL.hasChildren())
							{
								asmL.resetLineIndex();
								iterDepth++;
								iter[iterDepth] = asmL;
							}
						}
					}
					else break;
				}
				else iterDepth--;
			}
			catch(NorviLorException mse)
			{
				// A processor error is recorded on the line being written and counted, and the
				// loop goes on with the next line.
				asmL.addError(null, mse.getType());
				errors++;
			}
		}

		// The processor is only optimised, reset and marked loaded after a run with no errors.
		if(errors == 0)
		{
			processor.optimise();
			processor.reset(Processor.RESET_AS_PROGRAMMED);
			processor.setState(Processor.STATE_LOADED);
		}

		return errors;
	}
	
	public int getWarnings()
	{
		return warnings;
	}

	public TextFile getListFile()
	{
		return listFile;
	}
	private int secondPass(TextFile text, int errors, LogListener log)
	{
		// Starts again from the root context and clears the variable values left by the first pass
		// in every context it created, so they are set again line by line below.
		context = context.rootContext();
		for(int i = 0; i < allContexts.size(); i++)
		{
			((Context)allContexts.elementAt(i)).undefineVariables();
		}
		Token t, lastLabel = null;

		AsmLine asmL = null;

		iteratorDepth = 0;
		iterators[0] = text;
		text.resetLineIndex();
		boolean done = false;
		boolean errEx = false;
		int memSpace = processor.getParameter(8);
		Vector listing;

		while(true)
		{
			if(iteratorDepth < 0 || (asmL = (AsmLine)iterators[iteratorDepth].getNextLine()) != null)
			{
				if(asmL != null)
				{
					try
					{
						asmL.resetTokenIndex();
						// Skipped lines and lines that already have first-pass errors are not
						// assembled, but they are still listed below.
						if(!asmL.getSkip() && asmL.errorCount() == 0)
						{
							boolean checkthis = true;
							t = null;
							// Assignments to variable labels are made again here, so later lines see
							// the value as of this point in the source.
							if(asmL.getAssignment() != null &&
								context.getLabel(asmL.getAssignment()).getType() == Label.LABEL_VARIABLE)
									context.setValue(asmL.getAssignment(),
									asmL.getAssignmentValue());
							// A macro call line switches to the context the first pass built for
							// that macro.
							if(asmL.newContext() != null)
								context = asmL.newContext();

							// Instructions see the address this line was given in the first pass.
							context.setProgramCounter(asmL.getAddress());
							// Should be either label or first operation token
							t = asmL.getNextToken();
							// The same label detection as the first pass: a leading plain token
							// that is not a macro name, with an optional colon after it.
							if(t != null && t.getType() == Token.TYPE_TOKEN &&
								!macroHash.containsKey(t.getValue().toLowerCase()))
							{
								lastLabel = t;
								t = asmL.getNextToken();
								if(t != null && t.getType() == Token.TYPE_COLON)
								{
									t = asmL.getNextToken();
								}
							}
							else
								lastLabel = null;
							// Now t should be a command, instruction or
							// opcode
							if(t != null) switch(t.getType())
							{
								case Token.TYPE_INSTRUCTION:
									// Instructions at addresses from memSpace upward are rejected;
									// errEx lets only the first one report it.
									if(errEx == false && asmL.getAddress() >= memSpace)
									{
										errEx = true;
										throw new EditorException(t, Txt.EX_INSTRUCTION_ADDRESS);
									}
									((TokenInstruction)t).assemble(processor, context, asmL);
									break;
								case Token.TYPE_ALIAS:
									if(errEx == false && asmL.getAddress() >= memSpace)
									{
										errEx = true;
										throw new EditorException(t, Txt.EX_INSTRUCTION_ADDRESS);
									}
									((TokenAlias)t).assemble(processor, context, asmL);
									break;
								case Token.TYPE_COMMAND:
									checkthis = false;
									// END ends assembly; the line is still listed before the loop
									// breaks.
									if(((TokenCommand)t).command() == TokenCommand.CMD_END)
									done = true;
									break;
								default:
									checkthis = false;
									break;
							}
							t = asmL.getNextToken();
							// After an instruction or alias, only a comment may follow.
							if(checkthis && t != null && t.getType() != Token.TYPE_COMMENT)
								throw new EditorException(t, Txt.EX_MORE_TOKENS);
						}
					}
					catch(EditorException e)
					{
						asmL.addError(e);
						log.announce("Error: (" + asmL.getLineNumber() + ") " + e.toString());
						errors++;
					}
					// Builds the listing prefix (address and data words, or an assignment value,
					// then the line number) and inserts it as the first token of the line.
					StringBuffer listLine = new StringBuffer();
					listing = asmL.getTokenVector();
					boolean first = true;
					boolean isLabel = false;
					try
					{
					// A failed label lookup leaves isLabel false, so the line is listed without
					// its address.
					isLabel = lastLabel != null && context.getLabel(lastLabel).getType() == Label.LABEL_ADDRESS;
					}
					catch(EditorException ee) {}
					// Lines with data, or whose label is an address label, show their address.
					if(asmL.getAddress() >= 0 && (asmL.dataSize() > 0 || isLabel))
					{
						listLine.append(Util.wordString(asmL.getAddress()));
						listLine.append("   ");
						int mod4 = 0;
						// The line contains data:
						for(int i = 0; i < asmL.dataSize(); i++)
						{
							// Three data words fit on a row: with 7 words, mod4 reaches 3 before
							// words 3 and 6, giving rows of 3, 3 and 1 words.
							if(mod4++ == 3)
							{
								
								mod4 = 1;
								// Only the first row carries the source line number; later rows
								// are indented instead.
								if(first != false)
								{
									listLine.append(Util.decString(asmL.getLineNumber()));
									listLine.append("\t");
								}
								first = false;
								
								// The finished row goes to the front of the current token vector,
								// and a new empty AsmLine takes the next row; insertLine places it
								// after the current line so the walk does not return it.
								listing.insertElementAt
									(new TokenListing(listLine.toString(), prefs), 0);

								AsmLine l = new AsmLine();
								listing = l.getTokenVector();
								
								try
								{
									iterators[iteratorDepth].insertLine(l);
								}
								catch(EditorException ee)
								{
									asmL.addError(ee);
									errors++;
								}
								listLine.setLength(0);
								listLine.append("       ");
							}
							listLine.append(Util.wordString(asmL.getData(i)));
							listLine.append(" ");
						}
					}
					else if(asmL.getAssignment() != null)
					{
						listLine.append("  ");
						// An assignment value is shown as 32 bits, high word then low word.
						listLine.append(Util.wordString(asmL.getAssignmentValue() >> 16));
						listLine.append(Util.wordString(asmL.getAssignmentValue() & 0xffff));
						listLine.append(" ");
					}
					// Fill the rest of the line:
					for(int i = listLine.length(); i < 22; i++)
						listLine.append(" ");

					// If no row break happened, the line number has not been written yet.
					if(first)
					{
						listLine.append(Util.decString(asmL.getLineNumber()));
						listLine.append("\t");
					}

					listing.insertElementAt
					(new TokenListing(listLine.toString(), prefs), 0);

					// The END line is listed before the pass stops, and its children are not
					// walked.
					if(done) break;
					// Child lines are pushed so they are assembled and listed right after their
					// parent.
					if(asmL.hasChildren())
					{
						asmL.resetLineIndex();
						iteratorDepth++;
						iterators[iteratorDepth] = asmL;
					}
				}
				else break;
			}
			else iteratorDepth--;
		}
		return errors;
	}

	
	private int firstPass(TextFile text, TextFile listFile, LogListener log)
	{
		int errors = 0, advance = 0;
		Token t, lastLabel;
		// Conditional, listing and nesting state start fresh, and the program counter starts at 0.
		conditional = true;
		list = true;
		skipLine = false;

		notDepth = 0;
		ifDepth = 0;
		boolean checkthis, done = false;
		context.setProgramCounter(0);

		AsmLine asmL = null, file = null;
		int len;
		lastListedLine = null;

		iteratorDepth = 0;
		iterators[iteratorDepth] = text;
		text.resetLineIndex();

		while(true)
		{
			if(iteratorDepth < 0 || (asmL = preprocess(iterators[iteratorDepth], defineHash)) != null)
			{
				if(asmL != null)
				{
					// file tracks the current top-level line; lines from includes or macros send
					// their errors to it instead of to their own source line.
					if(iteratorDepth == 0)
					file = asmL;
					else asmL.setSourceLine(file);
	
					// The line's address is the program counter before this line advances it.
					asmL.setAddress(context.getProgramCounter());
					// Should be either label or first instruction/operation/etc, token:
					t = asmL.getNextToken();
					lastLabel = null;
					if(t != null && t.getType() == Token.TYPE_TOKEN &&
						!macroHash.containsKey(t.getValue().toLowerCase()))
					{
						lastLabel = t;
						t = asmL.getNextToken();
						if(t != null && t.getType() == Token.TYPE_COLON)
						{
							t = asmL.getNextToken();
						}
					}
					// The conditional state is updated before the command runs, so an IF line is
					// itself processed and only the lines after a false condition are skipped.
					checkConditional(t, asmL);
					// The list position is taken before processing, so this line goes ahead of any
					// lines the command adds to the list file.
					len = listFile.lines();
					// Lines in a skipped branch are listed but neither processed nor given program
					// counter space.
					if(!conditional)
						addToList(asmL, listFile, len, false);
					else
					{
					try
					{
						advance = 0;
						checkthis = true;
						// Now t should be something interesting
						if(t != null)
						{
							switch(t.getType())
							{
								case Token.TYPE_COMMAND:
									if(((TokenCommand)t).command() == TokenCommand.CMD_END)
										done = true;
									else
									{
										// A negative result means a false condition and starts
										// skipping; a positive result is the number of words the
										// line occupies.
										int sk = ((TokenCommand)t).processCommand(asmL,
										    lastLabel, context,
											defineHash, macroHash, iterators[iteratorDepth],
											listFile, this, processor);
										if(sk < 0) conditional = false;
										if(sk > 0) advance = sk;
									}
									break;
								case Token.TYPE_OPERATOR:
									((TokenOperator)t).processAssignment(asmL,
										lastLabel, context);
									break;
								// An instruction takes one word; it is assembled in the second
								// pass, so the rest of its line is not checked here.
								case Token.TYPE_INSTRUCTION:
									checkthis = false;
									advance = 1;
									break;
								case Token.TYPE_TOKEN:
									if(macroHash.containsKey(t.getValue().toLowerCase()))
									{
										if(iteratorDepth + 1 >= MAX_DEPTH)
											throw new EditorException(t, Txt.EX_MAX_DEPTH);
										else
										{
											// A macro call gets a child context, recorded in
											// allContexts so the second pass can clear it and
											// attached to the line so the second pass switches to
											// it; the macro's lines are pushed as a new iterator.
											MacroDefinition md = (MacroDefinition)macroHash.get(t.getValue().toLowerCase());
											context = new Context(context);
											allContexts.addElement(context);
											asmL.setContext(context);
											iterators[++iteratorDepth] = md.parseMacro(asmL, context);
										}
									}
									else
										throw new EditorException(t, Txt.EX_UNEXPECTED_TOKEN);
									break;
								case Token.TYPE_ALIAS:
									// An alias takes as many words as the instructions it expands
									// to.
									checkthis = false;
									advance += processor.getAliases().getInstructionCount
										(((TokenAlias)t).getAliasIndex());
									break;
								case Token.TYPE_COMMENT:
									break;
								default:
									throw new EditorException(t, Txt.EX_UNEXPECTED_TOKEN);
							}
							t = asmL.getNextToken();
						}
						// Labels take the program counter from the start of the line. Only an
						// address label that is already defined counts as a duplicate.
						if(lastLabel != null)
						{
							// What type of operand?
							if(context.labelExists(lastLabel.getValue()))
							{
								Label l = context.getLabel(lastLabel);
								if(l.getType() == Label.LABEL_ADDRESS && l.isDefined())
									throw new EditorException(lastLabel, Txt.EX_LABEL_EXISTS);
							}
							else context.addLabel(lastLabel, Label.LABEL_ADDRESS,
								context.getProgramCounter());
						}
						if(checkthis && t != null && t.getType() != Token.TYPE_COMMENT)
							throw new EditorException(t, Txt.EX_MORE_TOKENS);

					}
					catch(EditorException e)
					{
						asmL.addError(e);
						log.announce("Error: (" + asmL.getLineNumber() + ") " + e.toString());
						errors++;
					}
					// The counter advances by whatever size was recorded for the line, even if an
					// error was raised after it was set.
					context.setProgramCounter(context.getProgramCounter() +
						advance);
					addToList(asmL, listFile, len, false);
					if(done) break;
					}
				}
				else break;
			}
			else iteratorDepth--;
		}
		// Blocks still open at the end are reported once, on the last listed line.
		if(ifDepth > 0)
		{
			EditorException e;
			e = lastListedLine.addError(null, Txt.EX_UNMATCHED_IF);
			log.announce("Error: (" + lastListedLine.getLineNumber() + ") " + e.toString());
			errors++;
		}

		return errors;
	}

	/**
	 * Tracks the nesting of conditional blocks and marks the line as
	 * skipped while inside a branch that is not assembled.
	 */
	public void checkConditional(Token t, AsmLine asmL)
	{
		if(t != null && t.getType() == Token.TYPE_COMMAND)
		{
			switch(((TokenCommand)t).command())
			{
				// IF, IFDEF and IFNDEF open a block. Inside a skipped branch only notDepth
				// counts them, so their else and end do not change state.
				case TokenCommand.CMD_IF:
				case TokenCommand.CMD_IFDEF:
				case TokenCommand.CMD_IFNDEF:
					if(conditional == false) notDepth++;
					else ifPart[ifDepth++] = IF_PART; 
				break;
				case TokenCommand.CMD_ELSE:
					if(notDepth == 0)
					{
						if(ifDepth <= 0)
						{
							asmL.addError(t, Txt.EX_ELSE_WITHOUT_IF);
						}
						else if(ifPart[ifDepth - 1] != IF_PART)
						{
							asmL.addError(t, Txt.EX_MISPLACED_ELSE);
						}
						else
						{
							// Flips between assembling and skipping, and marks the block so a
							// second ELSE in it is rejected.
							conditional = !conditional;
							ifPart[ifDepth - 1] = ELSE_PART;
						}
					}
				break;
				case TokenCommand.CMD_ENDIF:
					if(notDepth > 0) notDepth--;
					else
					{
						ifDepth--;
						if(ifDepth < 0)
						{
							asmL.addError(t, Txt.EX_END_WITHOUT_IF);
							ifDepth = 0;
						}
						// Closing a counted block always resumes assembly, since such a block only
						// opens while assembling.
						conditional = true;
					}
				break;
				default:
				break;
			}
			// A line is skipped according to the state after its own command: an ELSE that turns
			// assembly on is not skipped, nor is an ENDIF that closes a counted block.
			asmL.setSkip(!conditional);
		}
		else asmL.setSkip(!conditional);
	}

	public void addToList(AsmLine asmL, TextFile listFile, int index, boolean assembler)
	{
		// -1 appends to the end of the list file.
		if(index == -1) index = listFile.lines();
		// A line that is not listed becomes a child of the last listed line, so it is still
		// assembled. LIST_SKIP hides just one line. The first line is always listed.
		if((list && skipLine == false) ||
			(lastListedLine == null) || assembler)
		{
			listFile.addLine(index, asmL);
			lastListedLine = asmL;
		}
		else
		{
			lastListedLine.addChildLine(asmL);
			// skipLine is cleared after one hidden line.
			skipLine = false;
		}
	}
	public void setList(int enable)
	{
		switch(enable)
		{
			// LIST_ALL turns listing on, LIST_NONE turns it off, LIST_SKIP hides only the next line.
			case LIST_ALL: list = true; break;
			case LIST_NONE: list = false; break;
			case LIST_SKIP: skipLine = true; break;
		}
	}

	public AsmLine preprocess(LineIterator text, Hashtable dh)
	{
		Token t;
		boolean prep = false;
		Vector v;
		
		// Returns null when the iterator is exhausted, which the first pass treats as the end of
		// that level.
		Line L = text.getNextLine();
		if(L == null) return null;
		L.clearErrors();
		Vector tokens = L.getTokenVector();
		// The clone means the AsmLine is not handed the source line's own token vector.
		AsmLine asmL = new AsmLine((Vector)tokens.clone());
		asmL.resetTokenIndex();
		asmL.setSourceLine(L);
		// The listing state at read time travels with the line.
		asmL.setList(list);
		asmL.setLineNumber(text.getLineIndex());
		if(dh == null)
			return asmL;
		
		// A first scan looks for any define name; lines without one keep their own tokens and get
		// no preprocessed vector.
		for(int i = 0; i < tokens.size(); i++)
		{
			t = (Token)tokens.elementAt(i);
			if(t.getType() == Token.TYPE_TOKEN && dh.containsKey(t.getValue().toLowerCase()))
			{
				prep = true;
				break;
			}
		}

		if(prep)
		{
			v = new Vector();
			boolean lastCommandWasIfdef = false;
			for(int i = 0; i < tokens.size(); i++)
			{
				t = (Token)tokens.elementAt(i);
				if(t.getType() == Token.TYPE_TOKEN && dh.containsKey(t.getValue().toLowerCase()) &&
					!lastCommandWasIfdef)
				{
					// A define name is replaced by every token of its definition, so a name
					// defined as tokens A B turns x name into x A B.
					Vector v2 = (Vector)dh.get(t.getValue().toLowerCase());
					for(int j = 0; j < v2.size(); j++)
					{
						v.addElement((Token)v2.elementAt(j));
					}
				}
				else
				{
					v.addElement(t);
				}
				// The flag outlives whitespace, so the first non-whitespace token after IFDEF or
				// IFNDEF is never replaced.
				if(!(t instanceof TokenWhitespace))
					lastCommandWasIfdef = false;
				if(t instanceof TokenCommand)
				{
					int tmp = ((TokenCommand)t).command();
					if(tmp == TokenCommand.CMD_IFDEF || tmp == TokenCommand.CMD_IFNDEF)
						lastCommandWasIfdef = true;
				}
			}
			asmL.setPreprocessed(v);
		}
		return asmL;
	}

	public void addIncludeFile(TokenString file)
		throws EditorException
	{
		try
		{
			// The include is looked up relative to the source file's directory; a missing file and
			// a read failure both give an include error.
			TextFile text = fileHandler.findIncludeFile(file.stringValue(), workingDir,
				parser, prefs);
			if(text != null)
			{
				// The iterator stack must have room for one more level.
				if(iteratorDepth + 1 >= MAX_DEPTH)
					throw new EditorException(file, Txt.EX_MAX_DEPTH);
				text.resetLineIndex();
				// The included file becomes the current line source, so its lines are read next,
				// right after the INCLUDE line.
				iterators[++iteratorDepth] = text;
			}
			else throw new EditorException(file, Txt.EX_INCLUDE_ERR);

		}
		catch(IOException e)
		{
			throw new EditorException(file, Txt.EX_INCLUDE_ERR);			
		}
	}
	public Assembler(Processor processor, AssemblyParser parser, EditorPrefs prefs,
		FileHandler fileHandler)
	{
		super();
		this.processor = processor;
		this.parser = parser;
		this.prefs = prefs;
		this.fileHandler = fileHandler;
		// ifPart has one slot per open counted conditional block, up to MAX_IFDEPTH.
		this.ifPart = new int[MAX_IFDEPTH];
		allContexts = new Vector();
		defineHash = new Hashtable();
		macroHash = new Hashtable();
	}
}
