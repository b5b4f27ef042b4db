/*
 * Turns each assembler directive name into a token with a numeric id, and applies that directive
 * during the first pass. addToNode registers the names. processCommand is called with the line's
 * token index already past the directive; it reads operands from the line and updates the shared
 * state passed in: the Context (program counter, labels, radix, locals), the defines and macros
 * tables keyed by lowercased names, the first-pass interface (include queue, listing mode) and the
 * Processor configuration. Private helpers parse LIST parameters, data lists, macro bodies and
 * LOCAL lists. The result is -1 when a conditional directive evaluates false, otherwise the number
 * of data words the line produced.
 */
package norvilor.asm;

import java.util.Hashtable;
import java.util.Vector;

import norvilor.Processor;
import norvilor.editor.EditorException;
import norvilor.editor.EditorPrefs;
import norvilor.editor.Line;
import norvilor.editor.LineIterator;
import norvilor.editor.Node;
import norvilor.editor.TextFile;
import norvilor.editor.Token;
import norvilor.util.Txt;

public class TokenCommand extends Token {

    /**
     * An entry's array position is its command id, because addToNode passes each index as cmdId.
     * Each CMD_ constant below must therefore equal the index of its name here; for example, "EQU"
     * sits at index 7, which is CMD_EQU.
     */
    static final String[] commands = {"ORG", "INCLUDE", "#INCLUDE", "#DEFINE", "LIST", "NOLIST", "RADIX", "EQU", "SET", "DW", "DB", "DT", "DE",
                        "MACRO", "LOCAL", "EXITM", "ENDM", "IF", "ELSE", "ENDIF", "IFDEF", "IFNDEF", "MESSG", "ERROR", "__MAXRAM", "__BADRAM",
                        "__CONFIG", "END"};

    /**
     * These are the ids returned by command() and switched on in processCommand and
     * processDataCommand.
     */
    public final static int CMD_ORG = 0;
    public final static int CMD_INCLUDE = 1;
    public final static int CMD_HINCLUDE = 2;
    public final static int CMD_DEFINE = 3;
    public final static int CMD_LIST = 4;
    public final static int CMD_NOLIST = 5;
    public final static int CMD_RADIX = 6;
    public final static int CMD_EQU = 7;
    public final static int CMD_SET = 8;
    public final static int CMD_DW = 9;
    public final static int CMD_DB = 10;
    public final static int CMD_DT = 11;
    public final static int CMD_DE = 12;
    public final static int CMD_MACRO = 13;
    public final static int CMD_LOCAL = 14;
    public final static int CMD_EXITM = 15;
    public final static int CMD_ENDM = 16;
    public final static int CMD_IF = 17;
    public final static int CMD_ELSE = 18;
    public final static int CMD_ENDIF = 19;
    public final static int CMD_IFDEF = 20;
    public final static int CMD_IFNDEF = 21;
    public final static int CMD_MESSG = 22;
    public final static int CMD_ERROR = 23;
    public final static int CMD_MAXRAM = 24;
    public final static int CMD_BADRAM = 25;
    public final static int CMD_CONFIG = 26;
    public final static int CMD_END = 27;

    /**
     * This index into commands is fixed by the constructor. It selects the branch in
     * processCommand and the packing rule in processDataCommand.
     */
    private int command;

    /**
     * Adds a new TokenCommand for every directive name to the node, keyed by the name as spelled
     * in commands, so the token found for a name carries that name's id.
     */
    public static void addToNode(Node node, EditorPrefs prefs) {
        for (int cmd = 0; cmd < commands.length; cmd++)
            node.addTarget(commands[cmd], new TokenCommand(commands[cmd], cmd, prefs));
    }

    public int command() {
        return command;
    }

    /**
     * Every branch reads its operands with getNextToken, so the line must already be positioned
     * after the directive. The method returns -1 when IF, IFDEF or IFNDEF rejects the block, the
     * word count for DW, DB, DT and DE, and 0 for every other directive. ERROR always throws.
     */
    public int processCommand(AsmLine line, Token labelToken, Context pc, Hashtable defines, Hashtable macros,
    LineIterator list, TextFile file, FirstPassIF fpif, Processor proc) throws EditorException {
        int data = 0;
        // Only IF, IFDEF and IFNDEF change this flag, and it alone selects the -1 result at the
        // end.
        boolean include = true;

        switch(command) {
            case CMD_ORG: {
                // The operand expression becomes this line's address and the new program counter,
                // so the lines that follow are placed from there.
                int addr = pc.evaluate(line, false);
                line.setAddress(addr);
                pc.setProgramCounter(addr);
                break;
            }

            case CMD_INCLUDE:
            case CMD_HINCLUDE: {
                // The file name must be a string token. The file is only queued on the first-pass
                // interface here, not read.
                Token param = line.getNextToken();
                if (param==null || param.getType()!=TYPE_STRING)
                    throw new EditorException(this, Txt.EX_INCLUDE_PARAM);
                fpif.addIncludeFile((TokenString) param);
                break;
            }

            case CMD_DEFINE: {
                Token token, param = line.getNextToken();
                if (param==null || param.getType()!=TYPE_TOKEN)
                    throw new EditorException(line.getLastToken(), Txt.EX_EXPECT_LABEL);
                // A name already used as a define or as a label is rejected. Define keys are
                // stored lowercased, so that half of the check ignores case, while labelExists
                // receives the name as written.
                if (defines.containsKey(param.getValue().toLowerCase()) || pc.labelExists(param.getValue()))
                    throw new EditorException(labelToken, Txt.EX_LABEL_EXISTS);

                String macroName = param.getValue().toLowerCase();
                Vector replacement = new Vector();
                // Every remaining token up to a comment or the line end becomes the replacement. A
                // define with nothing after its name stores an empty Vector.
                while ((token = line.getNextToken())!=null && token.getType()!=TYPE_COMMENT)
                    replacement.addElement(token);
                defines.put(macroName, replacement);
                break;
            }

            case CMD_LIST: {
                // processListParams returns false only when no parameter comes before a comment or
                // the line end. When parameters are given, the listing mode is left unchanged.
                if (!processListParams(line, pc, defines, proc)) {
                    // If there are no params, turn listing on.
                    fpif.setList(FirstPassIF.LIST_ALL);
                }
                break;
            }

            case CMD_NOLIST: {
                fpif.setList(FirstPassIF.LIST_NONE);
                break;
            }

            case CMD_RADIX: {
                Token param = line.getNextToken();
                if (param==null || param.getType()!=TYPE_TOKEN)
                    throw new EditorException(param, Txt.EX_RADIX_SPEC);
                // Only the words oct, dec and hex are accepted, in any letter case; any other
                // token throws EX_RADIX_SPEC.
                if (param.getValue().equalsIgnoreCase("oct"))
                    pc.setRadix(8);
                else if (param.getValue().equalsIgnoreCase("dec"))
                    pc.setRadix(10);
                else if (param.getValue().equalsIgnoreCase("hex"))
                    pc.setRadix(16);
                else
                    throw new EditorException(param, Txt.EX_RADIX_SPEC);
                break;
            }

            case CMD_EQU: {
                int value = pc.evaluate(line, false);
                Label label;
                // An existing unknown label is turned into a constant in place. Any other name goes
                // through addLabel.
                if (pc.labelExists(labelToken.getValue()) && (label = pc.getLabel(labelToken)).getType()==Label.LABEL_UNKNOWN) {
                    // Update the existing label and change its type.
                    pc.setValue(labelToken, value);
                    label.setType(Label.LABEL_CONSTANT);
                }
                else {
                    // Create a new constant label.
                    pc.addLabel(labelToken, Label.LABEL_CONSTANT, value);
                }
                // EQU and SET both record the label token and its evaluated value on the line,
                // after the label table has been updated.
                line.setAssignment(labelToken, value);
                break;
            }

            case CMD_SET: {
                int value = pc.evaluate(line, false);
                // SET labels are variables, and redefining one just overwrites the value. This
                // lets the same name be SET several times.
                if (pc.labelExists(labelToken.getValue())) {
                    // An existing label of any type, a constant included, is overwritten and
                    // retyped as a variable. Only a new name goes through addLabel.
                    pc.setValue(labelToken, value);
                    pc.getLabel(labelToken).setType(Label.LABEL_VARIABLE);
                }
                else {
                    pc.addLabel(labelToken, Label.LABEL_VARIABLE, value);
                }
                line.setAssignment(labelToken, value);
                break;
            }

            case CMD_DW:
            case CMD_DB:
            case CMD_DT:
            case CMD_DE: {
                // For data directives, the word count returned here becomes the method's result.
                data = processDataCommand(line, pc);
                break;
            }

            case CMD_MACRO: {
                // processMacro reads the body from list itself, consuming the lines up to and
                // including the one that holds ENDM.
                processMacro(labelToken, line, list, file, macros, fpif);
                break;
            }

            case CMD_LOCAL: {
                // Each name listed after LOCAL is passed to setLocal on the current context, in
                // the order written.
                Vector localLabels = readLocalList(line);
                for (int count = 0; count < localLabels.size(); count++)
                    pc.setLocal((Token) localLabels.elementAt(count));
                break;
            }

            case CMD_EXITM: {
                // EXITM and ENDM are accepted only while a macro is being read. Any other iterator
                // is an error.
                if (list.getType() != MacroDefinition.MACRO_ITERATOR) {
                    throw new EditorException(this, Txt.EX_UNEX_EXITM);
                }
                // Skip the remaining lines of the macro...
                while (list.getNextLine() != null);
                break;
            }

            case CMD_ENDM: {
                if (list.getType() != MacroDefinition.MACRO_ITERATOR) {
                    throw new EditorException(this, Txt.EX_UNEX_ENDM);
                }

                    // Set up line for assembly
                line.setContext(pc.getParent());

                // This uses LIST_SKIP, a different listing mode from the LIST_NONE that NOLIST
                // sets.
                fpif.setList(FirstPassIF.LIST_SKIP);
                break;
            }

            case CMD_IF: {
                // Only IF passes true to evaluate. Any nonzero value, negative ones included,
                // keeps the block, so IF 0 makes the method return -1 and IF 2 makes it return 0.
                int value = pc.evaluate(line, true);
                include = (value!=0);
                break;
            }

            case CMD_IFDEF: {
                Token param = line.getNextToken();
                if (param==null || param.getType()!=TYPE_TOKEN)
                    throw new EditorException(this, Txt.EX_EXPECT_LABEL);
                // A name counts as defined if it is a define key, a macro name (both looked up
                // lowercased) or an existing label.
                include = (defines.containsKey(param.getValue().toLowerCase()) || macros.containsKey(param.getValue().toLowerCase()) ||
                           pc.labelExists(param.getValue()));
                break;
            }

            case CMD_IFNDEF: {
                Token param = line.getNextToken();
                if (param==null || param.getType()!=TYPE_TOKEN)
                    throw new EditorException(this, Txt.EX_EXPECT_LABEL);
                include = (defines.containsKey(param.getValue().toLowerCase()) || macros.containsKey(param.getValue().toLowerCase()) ||
                           pc.labelExists(param.getValue()));
                // IFNDEF makes the same three lookups as IFDEF and inverts the result, so an
                // undefined name keeps the block.
                include = !include;
                break;
            }

            // ELSE and ENDIF leave include true and return 0; this method keeps no state that
            // pairs them with an IF.
            case CMD_ELSE: // Do nothing.
                break;

            case CMD_ENDIF: // Just ignore these commands.
                break;

            case CMD_MESSG: {
                Token param = line.getNextToken();
                if (param==null || param.getType()!=TYPE_STRING)
                    throw new EditorException(line.getLastToken(), Txt.EX_EXPECTING_STRING);

                // The string token is wrapped in a one-token AsmLine that is marked skip and given
                // this line's number, then added to the first-pass list.
                Vector messg = new Vector();
                messg.addElement(param);
                AsmLine ln = new AsmLine(messg);
                ln.setSkip(true);
                ln.setLineNumber(line.getLineNumber());
                fpif.addToList(ln, file, -1, true);

                break;
            }

            case CMD_ERROR: {
                Token param = line.getNextToken();
                if (param==null || param.getType()!=TYPE_STRING)
                    throw new EditorException(line.getLastToken(), Txt.EX_EXPECTING_STRING);
                // ERROR always throws, passing the string's text as the message argument.
                throw new EditorException(this, Txt.EX_ERROR_MSG, ((TokenString) param).stringValue());
            }

            case CMD_MAXRAM: {
                // This is ignored.
                pc.evaluate(line, false); // Evaluate expression for side-effects.
                break;
            }

            case CMD_BADRAM: {
                // Parses a comma-separated list of numbers and number-number ranges, for example
                // 10-20, 30. Each number is evaluated and its value discarded, and parsing stops
                // at the line end or a comment.
                Token param;
                while (true) {
                    // Each pass must begin with a number, so a trailing comma makes the next read
                    // return null and throws EX_BADRAM_NUM.
                    if ((param = line.getNextToken())==null || param.getType()!=TYPE_NUMBER)
                        throw new EditorException(this, Txt.EX_BADRAM_NUM);
                    ((TokenNumber) param).intValue(pc); // Evaluate for side-effects.
                    // After a number, a comma continues the list, '-' introduces the end of a
                    // range, a comment or the line end finishes, and any other token reaches the
                    // EX_EXPECTING_COMMA throw.
                    if ((param = line.getNextToken()) != null) {
                        if (param.getType() == TYPE_COMMENT)
                            break;
                        else if (param.getType() == TYPE_COMMA)
                            continue;
                        else if (param.getValue().equals("-")) {
                            if ((param = line.getNextToken())==null || param.getType()!=TYPE_NUMBER)
                                throw new EditorException(this, Txt.EX_BADRAM_NUM);
                            ((TokenNumber) param).intValue(pc); // Evaluate for side-effects.
                            // After the end of a range, only the line end, a comment or a comma is
                            // accepted; anything else falls through to the throw below.
                            if ((param = line.getNextToken())==null)
                                break;
                            else if (param.getType() == TYPE_COMMENT)
                                break;
                            else if (param.getType() == TYPE_COMMA)
                                continue;
                        }
                        throw new EditorException(param, Txt.EX_EXPECTING_COMMA);
                    }
                    else
                        break;
                }
                break;
            }

            case CMD_CONFIG: {
                // The evaluated expression is passed unchanged to proc.setConfig.
                int value = pc.evaluate(line, false);
                proc.setConfig(value);
                break;
            }

            case CMD_END: { // Do nothing.
                break;
            }
        }

        if (!include)
            return -1;
        else
            return data;
    }

    /**
     * Parses comma-separated name=value parameters and returns true once at least one has been
     * read. The value token's text is lowercased. Only the names p and r, matched
     * case-sensitively, are handled; any other name throws EX_LIST_UNSUPPORTED.
     */
    private boolean processListParams(AsmLine line, Context pc, Hashtable defines, Processor proc) throws EditorException {
        boolean seenParam = false;
        while (true) {
            Token token = line.getNextToken();
            if (token==null || token.getType()==TYPE_COMMENT)
                break;
            seenParam = true;
            if (token.getType() != TYPE_TOKEN)
                throw new EditorException(token, Txt.EX_LIST_PARAM);

            String paramName = token.getValue(), paramValue = null;
            token = line.getNextToken();
            // Without '=', paramValue stays null, which both p and r reject, so every accepted
            // parameter carries a value.
            if (token != null && token.getValue().equals("=")) {
                if ((token = line.getNextToken())==null)
                    throw new EditorException(this, Txt.EX_LIST_PARAM);
                paramValue = token.getValue().toLowerCase();
            }

            if (paramName.equals("p")) {
                // Ensure paramValue is a supported processor.
                if (paramValue == null)
                    throw new EditorException(this, Txt.EX_LIST_PARAM);
                else {
                    // The "pic" or "p" prefix is removed. For example, "pic16f84" and "p16f84"
                    // both become "16f84" before the device lookup.
                    if (paramValue.startsWith("pic"))
                        paramValue = paramValue.substring(3);
                    else if (paramValue.startsWith("p"))
                        paramValue = paramValue.substring(1);
                    boolean found = false;
                    String name;
                    // Device names are fetched by index from 0 until getDeviceName returns null,
                    // and they are compared ignoring case.
                    for (int count = 0; (name = proc.getDeviceName(count)) != null; count++) {
                        if (name.equalsIgnoreCase(paramValue)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        throw new EditorException(token, Txt.EX_PROCESSOR);
                    String curProcName = proc.getDeviceName(proc.getDeviceId());
                    // A known device that differs from the current one only adds a warning; the
                    // device is not changed here.
                    if (!paramValue.equalsIgnoreCase(curProcName))
                        line.addWarning(token, Txt.WARN_PROCESSOR);
                    // Records a define whose key is "__" plus the stripped lowercase name, with an
                    // empty string as its value. For example, p=PIC16F84 becomes pic16f84, then
                    // 16f84, stored as __16f84, so IFDEF __16f84 is true afterwards.
                    defines.put(new StringBuffer("__").append(paramValue).toString(), "");
                }
            }
            else if (paramName.equals("r")) {
                if (paramValue == null)
                    throw new EditorException(this, Txt.EX_LIST_PARAM);
                else {
                    // r= accepts the same oct, dec and hex words as RADIX.
                    if (paramValue.equalsIgnoreCase("oct"))
                        pc.setRadix(8);
                    else if (paramValue.equalsIgnoreCase("dec"))
                        pc.setRadix(10);
                    else if (paramValue.equalsIgnoreCase("hex"))
                        pc.setRadix(16);
                    else
                        throw new EditorException(token, Txt.EX_RADIX_SPEC);
                }
            }
            else
                throw new EditorException(token, Txt.EX_LIST_UNSUPPORTED);

            // Parameters must be separated by commas, and the loop ends at the line end or a
            // comment.
            token = line.getNextToken();
            if (token==null || token.getType()==TYPE_COMMENT)
                break;
            else if (token.getType()==TYPE_COMMA)
                continue;
            throw new EditorException(token, Txt.EX_EXPECTING_COMMA);
        }
        return seenParam;
    }

    /**
     * Adds the operands to the line as data values and returns how many were added. dataLength
     * counts bytes: DB packs two bytes per value, high byte first, while DT and DE count two bytes
     * per value. For example, DB 1,2,3 adds 0x0102, then the odd 3 is flushed as 0x0300, giving
     * length 4 and a result of 2.
     */
    private int processDataCommand(AsmLine line, Context pc) throws EditorException {
        Token data;
        int dataLength = 0, lastByte = 0;

        // After each operand the loop condition reads one token and continues only if it is a
        // comma; any other token is consumed and ends the list.
        do {
            if ((data = line.getNextToken())==null)
                break;

            if (data.getType() == TYPE_STRING) { // Special case for string tokens.
                String string = ((TokenString) data).stringValue();
                for (int count=0; count<string.length(); count++) {
                    char chr = string.charAt(count);
                    switch (command) {
                        case CMD_DW: {
                            // Characters of a DW string are packed two per value, as for DB, so DW
                            // "AB" yields one value with 'A' in the high byte and 'B' in the low
                            // byte.
                            if ((dataLength & 1) != 0)
                                line.addData((lastByte << 8) | (chr & 0xFF));
                            lastByte = chr & 0xFF;
                            dataLength++;
                            break;
                        }
                        case CMD_DB: {
                            if ((dataLength & 1) != 0)
                                line.addData((lastByte << 8) | (chr & 0xFF));
                            lastByte = chr & 0xFF;
                            dataLength++;
                            break;
                        }
                        case CMD_DT: {
                            // DT adds one value per character, the character's low byte OR-ed with
                            // 0x3400, and counts two bytes.
                            line.addData(0x3400 | (chr & 0xFF));
                            dataLength += 2;
                            break;
                        }
                        case CMD_DE: {
                            // DE adds the character code without masking it.
                            line.addData(chr);
                            dataLength += 2;
                            break;
                        }
                    }
                }
            }
            else {
                // The token just read is pushed back so that evaluate parses the whole expression
                // starting from it.
                line.previousToken();
                int value = pc.evaluate(line, false);
                switch (command) {
                    case CMD_DW: {
                        // A pending odd byte is flushed as a word of its own and counted.
                        if ((dataLength & 1) != 0) {
                            line.addData(lastByte << 8);
                            dataLength++;
                        }
                        // A DW expression is added unmasked as one value and counted as two bytes.
                        line.addData(value);
                        dataLength += 2;
                        break;
                    }
                    case CMD_DB: {
                        // Only the low 8 bits of a DB expression are kept, so 0x1234 contributes
                        // 0x34.
                        if ((dataLength & 1) != 0)
                            line.addData((lastByte << 8) | (value & 0xFF));
                        lastByte = value & 0xFF;
                        dataLength++;
                        break;
                    }
                    case CMD_DT: {
                        line.addData(0x3400 | (value & 0xFF));
                        dataLength += 2;
                        break;
                    }
                    case CMD_DE: {
                        line.addData(value);
                        dataLength += 2;
                        break;
                    }
                }
            }
        }
        while ((data=line.getNextToken()) != null && data.getType()==TYPE_COMMA);

        // An odd count means one byte is still waiting for a partner. It is added in the high byte
        // with a zero low byte, which makes the count even.
        if ((dataLength & 1) != 0) {
            line.addData(lastByte << 8);
            dataLength++;
        }

        // A directive with no operands throws instead of adding nothing.
        if (dataLength == 0)
            throw new EditorException(this, Txt.EX_NO_DATA);

        // dataLength is even at this point, so the division is exact.
        return (dataLength / 2);
    }

    /**
     * Parameter names come from the rest of the MACRO line. Lines are then pulled from list
     * through fpif.preprocess until one contains an ENDM command token. The names and the
     * collected lines, the ENDM line included, are stored under the lowercased label of the MACRO
     * line.
     */
    private void processMacro(Token macro, AsmLine pline, LineIterator list, TextFile file, Hashtable macros, FirstPassIF fpif) throws EditorException {
        Vector parameters = new Vector(), body = new Vector();
        AsmLine line = null;

        Token param = pline.getNextToken();
        while (param!=null && param.getType()!=TYPE_COMMENT) {
            // Commas between parameter names are optional: they are skipped, and any other token
            // that is not a name throws EX_MACRO_PARAM.
            if (param.getType() == TYPE_TOKEN)
                parameters.addElement(param.getValue());
            else if (param.getType() != TYPE_COMMA)
                throw new EditorException(param, Txt.EX_MACRO_PARAM);
            param = pline.getNextToken();
        }

        boolean terminated = false;
        while ((line = fpif.preprocess(list, null)) != null) {
            // Each body line is marked skip and added to the listing as soon as it is read.
            // resetTokenIndex then rewinds the line so the ENDM scan starts from its first token.
            line.setSkip(true);
            fpif.addToList(line, file, -1, false);
            line.resetTokenIndex();

            // Check for ENDM command
            terminated = false;
            while ((param = line.getNextToken()) != null) {
                // ENDM is detected anywhere on the line, not only as its first token.
                if (param.getType()==TYPE_COMMAND && ((TokenCommand) param).command()==CMD_ENDM) {
                    terminated = true;
                    break;
                }
            }
            body.addElement(line);
            if (terminated)
                break;
        }

        // Running out of lines before ENDM throws EX_MISSING_ENDM without a token to point at.
        if (!terminated)
             throw new EditorException(null, Txt.EX_MISSING_ENDM);

        // A macro with the same lowercased name replaces the earlier table entry.
        macros.put(macro.getValue().toLowerCase(), new MacroDefinition(parameters, body));
    }

    /**
     * Names and commas must alternate, starting with a name, until the line end or a comment. A
     * trailing comma is accepted, while two names in a row or a leading comma throw. An empty list
     * returns an empty Vector.
     */
    private Vector readLocalList(Line line) throws EditorException {
        Vector localLabels = new Vector();
        boolean needLabel = true;
        Token token;

        while ((token = line.getNextToken()) != null && token.getType()!=TYPE_COMMENT) {
            if (needLabel) {
                if (token.getType() != TYPE_TOKEN)
                    throw new EditorException(token, Txt.EX_EXPECTING_PARAM);
                localLabels.addElement(token);
            }
            else {
                if (token.getType() != TYPE_COMMA)
                    throw new EditorException(token, Txt.EX_EXPECTING_COMMA);
            }
            needLabel = !needLabel;
        }

        return localLabels;
    }

    /**
     * Command tokens are TYPE_COMMAND, and their letter case follows the uppercaseCommands
     * preference.
     */
    public TokenCommand(String command, int cmdId, EditorPrefs prefs) {
        init(command, prefs, TYPE_COMMAND, prefs.uppercaseCommands);
        this.command = cmdId;
    }

}
