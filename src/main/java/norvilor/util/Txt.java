/*
 * Gathers the program's texts (button and menu labels, status lines, preference labels, plugin
 * help, errors, warnings, assembler and exception messages) under integer indices. Each public
 * static int names a slot, messages holds the default English text for that slot, and identifiers
 * holds the constant's own name as a string at the same position. setLanguage hands both arrays
 * and this instance to the inherited prepare method; getMsg and getId then read the arrays by
 * index. The three lists line up by position alone, so adding, removing or reordering an entry in
 * one must be repeated in the other two and in every later constant's number.
 */
package norvilor.util;

// container of text message strings
public class Txt extends TxtBaseClass {
  // button labels
  public static int BTN_FILE = 0;
  /**
   * Indices start at zero and rise by one with no gaps, because each number is used directly as a
   * position in messages and identifiers; BTN_EDIT is 1, so it selects "Edit", the second string.
   */
  public static int BTN_EDIT = 1;
  public static int BTN_DEBUG = 2;
  public static int BTN_ABOUT = 3;
  public static int BTN_CLOSE = 4;
  public static int BTN_QUIT = 5;

  /**
   * These fields are not final, so each use reads the field at run time instead of a number fixed
   * into the calling class, and none of them can serve as a case label in a switch.
   */
  public static int BTN_RESET = 6;
  public static int BTN_STEP = 7;
  public static int BTN_OVER = 8;
  public static int BTN_RUN = 9;
  public static int BTN_STOP = 10;
  public static int BTN_GOTO = 11;
  /**
   * BTN_GET's text is the arrow "->" rather than a word; a slot's label is whatever string sits at
   * its position, whatever the constant is called.
   */
  public static int BTN_GET = 12;
  public static int BTN_SET = 13;
  public static int BTN_CURRENT = 14;

  /**
   * PICEM_FILECHANGED's text at 72 tells the user to click Yes or No, and PICEM_RUNNING's at 71
   * tells them to click OK, so changing the labels at 15 to 18 leaves those sentences out of step
   * with the buttons.
   */
  public static int BTN_OK = 15;
  public static int BTN_CANCEL = 16;
  public static int BTN_NO = 17;
  public static int BTN_YES = 18;

  /**
   * Add, Remove, Clear All and Rename take 19 to 22; "Add New" at 24 is a separate slot from "Add"
   * at 19.
   */
  public static int BTN_ADD = 19;
  public static int BTN_REMOVE = 20;
  public static int BTN_CLEAR_ALL = 21;
  public static int BTN_RENAME = 22;

  public static int BTN_SHOW = 23;
  public static int BTN_ADD_NEW = 24;
  public static int BTN_HELP = 25;

  /**
   * BTN_NORVILOR closes the button group at 26, and the first menu label, MNU_OPEN, continues at
   * 27 rather than starting again at zero, since every group shares one index space.
   */
  public static int BTN_NORVILOR = 26;

  // menu labels
  public static int MNU_OPEN = 27;
  public static int MNU_NEW = 28;
  public static int MNU_SAVE = 29;
  public static int MNU_SAVEAS = 30;
  public static int MNU_SAVEBIN = 31;
  public static int MNU_CLOSE = 32;
  public static int MNU_LOADBIN = 33;
  public static int MNU_ASSEMBLE = 34;
  public static int MNU_QUIT = 35;

  /**
   * Edit menu entries run 36 to 44, right after MNU_QUIT at 35. MNU_QUIT and BTN_QUIT are separate
   * slots that both hold "Quit", as MNU_CLOSE and BTN_CLOSE both hold "Close", so each can be
   * changed without affecting the other.
   */
  public static int MNU_UNDO = 36;
  public static int MNU_REDO = 37;
  public static int MNU_CUT = 38;
  public static int MNU_COPY = 39;
  public static int MNU_PASTE = 40;
  public static int MNU_SEARCH = 41;
  public static int MNU_SEARCH_AGAIN = 42;
  public static int MNU_GOTO_LINE = 43;
  public static int MNU_PREF = 44;

  /**
   * Debug menu entries use 45 to 49; MNU_GOTO's text is "Goto Address.." while BTN_GOTO at 11
   * holds only "Goto".
   */
  public static int MNU_GOTO = 45;
  public static int MNU_ADD_BREAK = 46;
  public static int MNU_REMOVE_BREAK = 47;
  public static int MNU_BREAKPOINTS = 48;
  public static int MNU_CLEAR_BREAK = 49;

  // card panel labels
  public static int CARD_PLUGIN = 50;
  public static int CARD_OPTIONS = 51;
  public static int CARD_LOG = 52;
  public static int CARD_VIEW = 53;
  /**
   * TITLE_ constants continue the card group at 54 to 59, straight after CARD_VIEW at 53, with no
   * gap between the two kinds.
   */
  public static int TITLE_LOAD_SRC = 54;
  public static int TITLE_LOAD_BIN = 55;
  public static int TITLE_SAVE_LIST = 56;
  public static int TITLE_SAVE_BIN = 57;
  public static int TITLE_SAVE = 58;
  public static int TITLE_PREF = 59;


  // status messages
  public static int STATUS_READY = 60;
  /**
   * From here on many texts carry markers such as %1 and %s; getMsg returns them with the markers
   * still in place, so STATUS_STEPPED at 62 comes back as "Step: %1 cycle(s)".
   */
  public static int STATUS_RUNNING = 61;
  public static int STATUS_STEPPED = 62;
  public static int STATUS_LOADED_SRC = 63;
  public static int STATUS_ASM_FILE = 64;
  public static int STATUS_ASSEMBLING = 65;
  public static int STATUS_ASSEMBLED = 66;
  public static int STATUS_LOADED_BIN = 67;
  public static int STATUS_SAVED = 68;
  public static int STATUS_SAVING = 69;
  public static int STATUS_LOADING = 70;

  /**
   * PICEM_, EDIT_, VIEW_ and BREAK_ texts continue the status range from 71 to 87 with no heading
   * of their own; VIEW_PC, VIEW_W and VIEW_STATUS each hold a fixed prefix such as "PC=" followed
   * by a single %1.
   */
  public static int PICEM_RUNNING = 71;
  public static int PICEM_FILECHANGED = 72;
  public static int EDIT_GOTO = 73;
  public static int EDIT_SEARCH = 74;
  public static int EDIT_NOTFOUND = 75;
  public static int VIEW_PC = 76;
  public static int VIEW_W = 77;
  public static int VIEW_STATUS = 78;
  public static int VIEW_ADDRESS = 79;
  public static int VIEW_GONE = 80;
  public static int BREAK_TITLE = 81;
  public static int BREAK_HEAD = 82;
  public static int BREAK_SET = 83;
  public static int BREAK_UPDATE = 84;
  public static int BREAK_REMOVED = 85;
  public static int BREAK_CLEAR_OK = 86;
  public static int BREAK_CLEARED = 87;

  /**
   * Preference texts use 88 to 99; the last three, 97 to 99, begin with "(" or ", ", the shape of
   * fragments placed after another text such as PREF_REPORT's "Preferences: Simulate".
   */
  public static int PREF_HEADING = 88;
  public static int PREF_EMULATE = 89;
  public static int PREF_CLOCK = 90;
  public static int PREF_INTERRUPT = 91;
  public static int PREF_FAST_LOOP = 92;
  public static int PREF_FAST = 93;
  public static int PREF_SPEED = 94;
  public static int PREF_ACCURATELY = 95;
  public static int PREF_REPORT = 96;
  public static int PREF_REP_CLOCK = 97;
  public static int PREF_REP_INTR = 98;
  public static int PREF_REP_FAST = 99;

  // info panel items
  public static int INFO_LOADING = 100;
  /**
   * INFO_ slots run 100 to 118. INFO_READY at 112 holds the same "Ready" as STATUS_READY at 60,
   * yet they are separate entries. INFO_BUILD at 114 carries two markers, %1 then %2.
   */
  public static int INFO_WIDTH = 101;
  public static int INFO_HEIGHT = 102;
  public static int INFO_CHIPSET = 103;
  public static int INFO_SOURCE = 104;
  public static int INFO_BINARY = 105;
  public static int INFO_PICEM = 106;
  public static int INFO_BUILT = 107;
  public static int INFO_HOME = 108;
  public static int INFO_REG1 = 109;
  public static int INFO_REG2 = 110;
  public static int INFO_REG3 = 111;
  public static int INFO_READY = 112;
  public static int INFO_ABOUT = 113;
  public static int INFO_BUILD = 114;
  public static int INFO_URL = 115;
  public static int INFO_BROWSER = 116;
  public static int INFO_INVOKE = 117;
  public static int INFO_SORRY = 118;

  /**
   * Plugin panel texts take 119 to 125; only PLUGINS_UPDATED at 123 has a marker.
   */
  public static int PLUGINS_CURRENT = 119;
  public static int PLUGINS_SELECTED = 120;
  public static int PLUGINS_CONFIG = 121;
  public static int PLUGINS_ADD = 122;
  public static int PLUGINS_UPDATED = 123;
  public static int PLUGINS_NAME = 124;
  public static int PLUGINS_EXISTS = 125;

  /**
   * Each PLG_ slot holds a whole paragraph. Several are written as string literals joined with +,
   * which still make one array element, so one constant still equals one position; PLG_LED_HELP at
   * 127 spans three literals but is a single entry.
   */
  public static int PLG_LED_ABOUT = 126;
  public static int PLG_LED_HELP = 127;
  public static int PLG_ARRAY_ABOUT = 128;
  public static int PLG_SIMPLE_ABOUT = 129;
  public static int PLG_MEMORY_ABOUT = 130;
  public static int PLG_TV_ABOUT = 131;
  public static int PLG_BREAD_ABOUT = 132;
  public static int PLG_SEG_ABOUT = 133;
  public static int PLG_SEG_HELP = 134;
  public static int PLG_SWITCH_ABOUT = 135;
  public static int PLG_SWITCH_HELP = 136;
  public static int PLG_LCD_ABOUT = 137;
  public static int PLG_LCD_HELP = 138;
  public static int PLG_LCD_SIZE = 139;


  // error messages
  public static int ERR_CREATE_PRO = 140;
  /**
   * General error texts run 140 to 152; ERR_FONT_NAME at 148 names "Monospaced" inside its own
   * wording.
   */
  public static int ERR_NO_PRO_CLASS = 141;
  public static int ERR_PRO_ACCESS = 142;
  public static int ERR_PRO_INVOCATION = 143;
  public static int ERR_NO_PRO_METHOD = 144;
  public static int ERR_SETTINGS_FILE = 145;  
  public static int ERR_SETTINGS_IO = 146;  
  public static int ERR_SETTINGS_SEC = 147;
  public static int ERR_FONT_NAME = 148;  
  public static int ERR_NO_FILE = 149;  
  public static int ERR_FILE_IO = 150;
  public static int ERR_WRITE_IO = 151;  
  public static int ERR_INVALID_NUMBER = 152;
  
  // warning messages
  public static int WARN_ADDRESS_PAGE = 153;
  /**
   * Warning texts run 153 to 159, none with markers.
   */
  public static int WARN_DESTINATION_F = 154;
  public static int WARN_TRIS_VALUE = 155;
  public static int WARN_LITERAL_VALUE = 156;
  public static int WARN_FLAG_VALUE = 157;
  public static int WARN_DATA_VALUE = 158;
  public static int WARN_PROCESSOR = 159;
  
  // assembly messages
  public static int ASM_WITH_ERRORS = 160;
  /**
   * ASM_WITH_ERRORS at 160 has %1 and %2, each followed by %s; the _NEAR variants at 162 and 164
   * add a quoted %1 to the plain "Error :" and "Warning :" texts.
   */
  public static int ASM_ERROR = 161;
  public static int ASM_ERROR_NEAR = 162;
  public static int ASM_WARNING = 163;
  public static int ASM_WARNING_NEAR = 164;

  // exception messages
  public static int EX_FIRST_EXCEPTION = 165;
  /**
   * EX_FIRST_EXCEPTION at 165 and EX_LAST_EXCEPTION at 253 bracket the exception texts and both
   * hold "Exception ID %1 is invalid"; a value strictly between them picks one exception text, for
   * example 166 gives "IO Error reading file.".
   */
  public static int EX_IO_ERROR = 166;
  public static int EX_DATA_ERROR = 167;
  public static int EX_FORMAT_ERROR = 168;
  public static int EX_NUMBER_ERROR = 169;
  public static int EX_CHECKSUM_ERROR = 170;
  public static int EX_NOT_ENOUGH_MEM = 171;
  public static int EX_DECODE_ERROR = 172;
  public static int EX_DECODE_EXCEPTION = 173;
  public static int EX_MAPPING_COLON = 174;
  public static int EX_INVALID_PORT = 175;
  /**
   * The text for EX_INVALID_BIT is "Bit %2 is invalid for '%1'", so its markers appear in the
   * sentence as %2 before %1, not in numeric order.
   */
  public static int EX_INVALID_BIT = 176;
  public static int EX_DUPLICATE_PORT = 177;
  public static int EX_MISSING_PORT = 178;
  public static int EX_PORT_WIDTH = 179;
  public static int EX_INVALID_ADDRESS = 180;
  public static int EX_BREAKPOINT_EXISTS = 181;
  public static int EX_BREAKPOINT_MISSING = 182;
  /**
   * EX_BREAKPOINT at 183 holds two markers, %1 after "address" and %2 before "cycles".
   */
  public static int EX_BREAKPOINT = 183;
  public static int EX_SLEEP = 184;
  public static int EX_DEVICE_ERROR = 185;
  public static int EX_NOT_UNARY = 186;
  public static int EX_INVALID_UNARY = 187;
  public static int EX_IS_UNARY = 188;
  public static int EX_INVALID_BINARY = 189;
  public static int EX_CLOSING_WITHOUT_OPEN = 190;
  public static int EX_TOO_MANY_OPERANDS = 191;
  public static int EX_MISSING_NUMERIC = 192;
  public static int EX_MISSING_OPERATOR = 193;
  public static int EX_INVALID_NUMBER = 194;
  public static int EX_INVALID_ESCAPE = 195;
  public static int EX_UNKNOWN_CHAR = 196;
  public static int EX_UNKNOWN_LABEL = 197;
  public static int EX_UNDEFINED_LABEL = 198;
  public static int EX_LABEL_CONSTANT = 199;
  public static int EX_LABEL_EXISTS = 200;
  public static int EX_EXPECT_LABEL = 201;
  public static int EX_BEFORE_LINESTART = 202;
  public static int EX_INVALID_DEST = 203;
  /**
   * EX_ERROR_MSG's text is just "%1", so everything shown for it comes from whatever fills that
   * marker.
   */
  public static int EX_TRIS_PARAM = 204;
  public static int EX_MISSING_COMMA = 205;
  public static int EX_BIT_FIELD = 206;
  public static int EX_UNKNOWN_OPERAND = 207;
  public static int EX_UNKNOWN_TYPE = 208;
  public static int EX_RADIX_SPEC = 209;
  public static int EX_LABEL_INVARIABLE = 210;
  public static int EX_UNEX_ENDM = 211;
  public static int EX_UNEX_EXITM = 212;
  public static int EX_ALREADY_ASSIGNED = 213;
  public static int EX_INVALID_ASSIGN = 214;
  public static int EX_ASSIGN_NO_LABEL = 215;
  public static int EX_MORE_TOKENS = 216;
  public static int EX_UNEXPECTED_TOKEN = 217;
  public static int EX_END_WITHOUT_IF = 218;
  public static int EX_ELSE_WITHOUT_IF = 219;
  public static int EX_MISPLACED_ELSE = 220;
  public static int EX_UNMATCHED_IF = 221;
  public static int EX_ALIAS_INSTRUCTION = 222;
  public static int EX_MACRO_INSERT = 223;
  public static int EX_MISSING_PARAM = 224;
  public static int EX_MACRO_PARAM = 225;
  public static int EX_LOCAL_PARAM = 226;
  public static int EX_MISSING_ENDM = 227;
  public static int EX_EXPECTING_PARAM = 228;
  public static int EX_EXPECTING_COMMA = 229;
  public static int EX_EXPECTING_STRING = 230;
  public static int EX_UNDEFINED_PARAM = 231;
  public static int EX_UNKNOWN_PARAM = 232;
  public static int EX_MAX_DEPTH = 233;
  public static int EX_UNTERMINATED = 234;
  public static int EX_NO_DATA = 235;
  public static int EX_UNEXPECTED_ESC = 236;
  public static int EX_INCLUDE_PARAM = 237;
  public static int EX_INCLUDE_ERR = 238;
  public static int EX_BADRAM_NUM = 239;
  public static int EX_ERROR_MSG = 240;
  public static int EX_PROCESSOR = 241;
  public static int EX_LIST_UNSUPPORTED = 242;
  public static int EX_LIST_PARAM = 243;
  public static int EX_INSTRUCTION_ADDRESS = 244;
  /**
   * Plugin exceptions run 245 to 252 and each text contains one %1.
   */
  public static int EX_NO_SUCH_PLUGIN = 245;
  public static int EX_NOT_A_PLUGIN = 246;
  public static int EX_CANNOT_INSTANTIATE = 247;
  public static int EX_PLUGIN_EXCEPTION = 248;
  public static int EX_ILLEGAL_ACCESS = 249;
  public static int EX_CLASS_NOT_FOUND = 250;
  public static int EX_NO_PLUGIN_METHOD = 251;
  public static int EX_CONFIG_ERROR = 252;
  /**
   * EX_LAST_EXCEPTION at 253 is the highest named index; position 254 in both arrays holds an
   * empty string that no constant names.
   */
  public static int EX_LAST_EXCEPTION = 253;

  /**
   * Default English texts in the same order as the constants above, with group comments matching
   * theirs: position n is the text for the constant whose value is n. Being protected static, the
   * one table is shared by every Txt instance and by subclasses. It has 255 elements, 0 to 253 for
   * the constants and 254 for the trailing empty string.
   */
  protected static String messages[] = {
    // button labels
    "File", "Edit", "Debug", "About", "Close", "Quit", "Reset", "Step",
    "Over", "Run", "Stop", "Goto", "->", "Set", "Current", "OK",
    "Cancel", "No", "Yes", "Add", "Remove", "Clear All", "Rename",
    "Show", "Add New", "Help", "Register & Download Version 2!",

    // menu labels
    "Open..", "New", "Save", "Save As..", "Save Binary..", "Close",
    "Load Binary..", "Assemble", "Quit", "Undo", "Redo", "Cut", "Copy",
    "Paste", "Search", "Search Again", "Goto Line", "Preferences..",
    "Goto Address..", "Add Breakpoint", "Remove Breakpoint",
    "Edit Breakpoints..", "Clear Breakpoints", 

    // cards
    "Plugins", "Options", "Log", "View", "Load Source File",
    "Load Binary File", "Save List File", "Save Binary", "Save File",
    "norviLor DE Preferences",

    // messages
    "Ready", "Running...", "Step: %1 cycle(s)",
    "Loaded '%1' OK. Click File -> Assemble to assemble source",
    "You must first create and select a file to assemble", "Assembling..",
    "Assembled sucessfully with %1 warning%s. Click 'Run' to execute binary.",
    "Loaded %1 lines OK. Click 'Run' to execute binary.",
    "File '%1' saved OK", "Saving :%1", "Loading :%1",
    "The Emulation is currenly running. Click OK to stop it and continue.",
    "File has Changed. Click Yes to Save it, No to loose changes.",
    "Goto line number", "Search for text", "No match for '%1'",
    "PC=%1", "W=%1", "Status=%1", "Please enter a valid new address (in Hex)",
    "Program counter set to %1", "norviLor DE Breakpoints",
    "Current Breakpoints", "Breakpoint set at address %1", 
    "Please enter the address for this breakpoint", 
    "Breakpoint removed from address %1",
    "Are you sure you wish to clear all current breakpoints?",
    "All breakpoints have been cleared",

    // preferences
    "Simulator Options", "Simulate :", "Clock rate (Mhz) :",
    "Handle interrupts for Step and Over", "Fast Loop Simulation",
    "Fast as possible", "To given clock rate", "Accurately", 
    "Preferences: Simulate",
    "(%1 Mhz)",  ", Interrupt on Step/Over", ", Fast Loop simulation",

    // info panel messages
    "Please Wait - Loading Settings", "Set width to %1", "Set height to %1",
    "Device family is %1, device is %2", "Added source file '%1'",
    "Added binary file '%1'",
    "Acme norviLor DE v%1",
    "Built On %1", "Homepage: http:%/%/www.acme.example/norvilor/",
    "norviLor Version 2.x is now available, adding many new features",
    "Upgrade to benefit from these, an improved GUI and the latest bug fixes",
    "Visit the norviLor website to get the latest release!",
    "Ready", "About norviLor DE", "norviLor DE Version %1 Built %2",
    "The URL %1 is malformed", 
    "Error bringing up browser with command '%1'",
    "Could not invoke browser with  command '%1'",
    "This feature is only available with norviLor DE 2.x. Click 'OK' to Register",

    // plugin panel messages
    "Current Plugins", "Selected Plugin", "Config :",
    "Select Plugin to Add", "Config is updated to %1",
    "Enter the name to identify this plugin", 
    "That name already exists, please choose another",

    // Plugin description and help
    "The LED Plugin emulates an LED plugged into any port line",
    "LED Config Parameter should be in the form of 'Port Name:Bit Number', "+
    "or Port Name:Bit Number Colour', where colour is the character "+
    "'r','g' or 'b'. For example: 'Port A:1', or 'Port B:5 g'.",
    "This simple Plugin emulates an array of 4 LEDs plugged into Port "+
    "B0, B1, B2, and B3",
    "This is the most basic Plugin, it emulates an LED plugged into Port B0",
    "This plugin displays the memory contents of the device",
    "This Plugin emulates a television, wired to Port A0 (Sync) and "+
    "B0 (Brightness)",
    "The BreadBoard plugin displays a representation of the PIC16X84 chip, "+
    "and the state of its pins.",
    "Emulate one or two 7 segment displays plugged into Port B. The segments "+
    "may be either connected directly to the pins of Port B, or can show hex "+
    "digit(s) according to the nibble(s) on the port.",
    "The Config should be one of:\n"+
    " 'b'  - Segments driven by b0-b7\n"+
    " 'd1' - 1 hex digit (b0-b3)\n"+
    " 'd2' - 2 Hex digits (b0-b7)",
    "This simple plugin emulates a switch wired to a port line",
    "Switch Config Parameter should be in the form of "+
    "'Port Name:Bit Number'. For example: 'Port A:1'",
    "The LCD plugin emulates a LCD display with a HD 44780 "+
    "compatible controller.",
    "The LCD config should be of the form 'height x width,port mapping'. " +
    "For instance: '1x20, Port B:RSEx7654'. The bits that should be mapped are "+
    "'S' - RS pin, 'R' - R/W pin, 'E' - Enable pin and '0-7' - Data pins.",
    "For LCD displays, height must be 1,2 or 4 and width must be 8,16,20,24,32 "+
    "or 40. Note some display sizes are not supported.",


    // errors
    "Could not create processor",
    "Processor class %1 does not exist",
    "Illegal access exception while creating %1",
    "Invocation target exception while creating %1",
    "No Instantiation method to create %1",
    "Settings file '%1' not found",
    "IO Error reading settings file",
    "A Security Exception has prevented loading settings file",
    "The specified font name '%1' is not a known font family, using 'Monospaced'",
    "Error - could not find that file",
    "I/O Error while reading file", 
    "I/O Error while writing file: %1",
    "'%1' is not a valid number",
    
    // warnings
    "This instruction references an address in a different page",
    "The instruction assumes a register destination (f)", 
    "Tris register value has been truncated to 3 bits",
    "Literal value has been truncated to 8 bits", 
    "Flag value has been truncated to 7 bits", 
    "Data value is out of range, least significant bits used", 
    "This processor does not match the emulated device, but may be compatible", 

    // assembly messages
    "The file assembled with %1 error%s and %2 warning%s",
    "Error :",
    "Error near '%1' :",
    "Warning :",
    "Warning near '%1' :",
    
    // exceptions
    "Exception ID %1 is invalid",
    "IO Error reading file.",
    "Non-data line in file at %1",
    "Incorrect file format at line %1",
    "Cannot read number from file at line %1",
    "File checksum error at line %1",
    "Not enough space to store instructions.",
    "Cannot decode intruction, opcode %1",
    "Exception occured during decode.",
    "Missing or misplaced colon in mapping '%1'",
    "The port '%1' is not supported by this processor",
    "Bit %2 is invalid for '%1'",
    "Error - Bit '%1' is assigned to two port pins.",
    "Error - Bit '%1' has no mapping defined",
    "The port mapping for port '%1' defines too many bits",
    "The address '%1' is not valid here",
    "A breakpoint already exists at this address",
    "There is no breakpoint to remove at this address",
    "A breakpoint was reached at address %1 after %2 cycles.",
    "Sleep Exception causes halt",
    "The device '%1' is not supported by this device family",
    "The operator '%1' is not a unary operator",
    "The operator '%1' is not recognised as a unary operator",
    "The operator '%1' is not a binary operator",
    "The operator '%1' is not recognised as a binary operator",
    "Expression has closing bracket ')' without matching open bracket '('",
    "Expression contains too many operands",
    "Expected numeric expression missing",
    "Expression missing an operator?",
    "%1 is not a valid number",
    "%1 contains an invalid escape sequence",
    "%1 contains an unknown character",
    "The label '%1' is unknown here",
    "The label '%1' is undefined here",
    "Cannot assign a new value to the constant label '%1'",
    "This label already exists",
    "Expecting a label parameter for this command",
    "Parser attempted to back up beyond start of line",
    "Destination operand must be either 0 or 1",
    "TRIS command must refer to a flag between 0 and 7",
    "Missing comma in operands",
    "Bit number must be between 0 and 7",
    "Unknown Operand for instruction '%1'",
    "Error decoding instruction type",
    "The Radix command expects a parameter 'oct', 'dec' or 'hex'",
    "This label is a constant and cannot be altered",
    "ENDM encountered without matching MACRO command",
    "EXITM encountered without matching MACRO command",
    "This line alread specifies an assignment",
    "This is not an assignment operator",
    "Assignment operator must follow a label",
    "Text beyond end of line",
    "Unexpected token encountered",
    "ENDIF command without matching IF",
    "ELSE command without matching IF",
    "Misplaced ELSE command",
    "Expecting ENDIF command at end of file",
    "Cannot retrieve instruction for alias",
    "Macro class has recieved unexpected call to insertLine()",
    "Missing parameter for this macro",
    "Invalid parameter for macro definition",
    "Invalid local label",
    "MACRO command has no matching ENDM",
    "Invalid parameter for this command - expecting label",
    "Invalid parameter for this command - expecting comma",
    "Invalid parameter for this command - expecting string",
    "Macro parameter must have a valid value",
    "Macro parameter is not defined",
    "Maximum depth for INCLUDE and MACRO commands has been reached",
    "Unterminated String value",
    "No data specified for this command",
    "Escape Character '\\\\' is followed by invalid value",
    "Include command must be followed by a file name string",
    "The include file cannot be loaded",
    "BADRAM command must have numeric parameters",
    "%1", // general error, message genereated elsewhere!
    "The processor requested is not supported",
    "This list parameter is not supported",
    "Missing value for list parameter",
    "Instruction address is beyond the end of the processor's memory",

    // Plugin Exceptions
    "Plugin '%1' does not exist",
    "'%1' is not a Plugin",
    "Cannot Instantiate Plugin '%1'",
    "Exception while constructing Plugin '%1'",
    "Exception accessing Plugin '%1'",
    "Plugin class '%1' not found",
    "Cannot find constructor method for plugin '%1'",
    "An error occured whilst configuring a plugin: %1",
    "Exception ID %1 is invalid",
    ""
    };

  /**
   * Each constant's name written out as a string at the position equal to its value, so
   * identifiers[0] is "BTN_FILE" and identifiers[253] is "EX_LAST_EXCEPTION", followed by an empty
   * string as in messages. The strings are typed by hand, so renaming a constant leaves its name
   * here unchanged until it is edited too.
   */
  protected static String identifiers[] = {
    "BTN_FILE", "BTN_EDIT", "BTN_DEBUG", "BTN_ABOUT", "BTN_CLOSE", "BTN_QUIT",
    "BTN_RESET", "BTN_STEP", "BTN_OVER", "BTN_RUN", "BTN_STOP", "BTN_GOTO",
    "BTN_GET", "BTN_SET", "BTN_CURRENT", "BTN_OK", "BTN_CANCEL", "BTN_NO",
    "BTN_YES", "BTN_ADD", "BTN_REMOVE", "BTN_CLEAR_ALL", "BTN_RENAME",
    "BTN_SHOW", "BTN_ADD_NEW", "BTN_HELP", "BTN_NORVILOR",
    "MNU_OPEN", "MNU_NEW", "MNU_SAVE", "MNU_SAVEAS", "MNU_SAVEBIN",
    "MNU_CLOSE", "MNU_LOADBIN", "MNU_ASSEMBLE", "MNU_QUIT", "MNU_UNDO",
    "MNU_REDO", "MNU_CUT", "MNU_COPY", "MNU_PASTE", "MNU_SEARCH",
    "MNU_SEARCH_AGAIN", "MNU_GOTO_LINE", "MNU_PREF", "MNU_GOTO",
    "MNU_ADD_BREAK", "MNU_REMOVE_BREAK", "MNU_BREAKPOINTS", "MNU_CLEAR_BREAK",
    "CARD_PLUGIN", "CARD_OPTIONS", "CARD_LOG", "CARD_VIEW",
    "TITLE_LOAD_SRC", "TITLE_LOAD_BIN", "TITLE_SAVE_LIST",
    "TITLE_SAVE_BIN", "TITLE_SAVE", "TITLE_PREF", 
    "STATUS_READY", "STATUS_RUNNING", "STATUS_STEPPED",
    "STATUS_LOADED_SRC", "STATUS_ASM_FILE", "STATUS_ASSEMBLING",
    "STATUS_ASSEMBLED", "STATUS_LOADED_BIN", "STATUS_SAVED",
    "STATUS_SAVING", "STATUS_LOADING", 
    "PICEM_RUNNING", "PICEM_FILECHANGED", "EDIT_GOTO", "EDIT_SEARCH",
    "EDIT_NOTFOUND",
    "VIEW_PC", "VIEW_W", "VIEW_STATUS", "VIEW_ADDRESS", "VIEW_GONE",
    "BREAK_TITLE", "BREAK_HEAD", "BREAK_SET", "BREAK_UPDATE", "BREAK_REMOVED",
    "BREAK_CLEAR_OK", "BREAK_CLEARED",
    "PREF_HEADING", "PREF_EMULATE", "PREF_CLOCK", "PREF_INTERRUPT",
    "PREF_FAST_LOOP", "PREF_FAST", "PREF_SPEED", "PREF_ACCURATELY",
    "PREF_REPORT", "PREF_REP_CLOCK", "PREF_REP_INTR", "PREF_REP_FAST",
    "INFO_LOADING", "INFO_WIDTH", "INFO_HEIGHT", "INFO_CHIPSET",
    "INFO_SOURCE", "INFO_BINARY", "INFO_PICEM", "INFO_BUILT", "INFO_HOME",
    "INFO_REG1", "INFO_REG2", "INFO_REG3", "INFO_READY", "INFO_ABOUT",
    "INFO_BUILD", "INFO_URL", "INFO_BROWSER", "INFO_INVOKE", "INFO_SORRY",
    "PLUGINS_CURRENT", "PLUGINS_SELECTED", "PLUGINS_CONFIG", "PLUGINS_ADD",
    "PLUGINS_UPDATED", "PLUGINS_NAME", "PLUGINS_EXISTS",
    "PLG_LED_ABOUT", "PLG_LED_HELP", "PLG_ARRAY_ABOUT", 
    "PLG_SIMPLE_ABOUT", "PLG_MEMORY_ABOUT", "PLG_TV_ABOUT", 
    "PLG_BREAD_ABOUT", "PLG_SEG_ABOUT", "PLG_SEG_HELP", "PLG_SWITCH_ABOUT", 
    "PLG_SWITCH_HELP", "PLG_LCD_ABOUT", "PLG_LCD_HELP", "PLG_LCD_SIZE",
    "ERR_CREATE_PRO", "ERR_NO_PRO_CLASS", "ERR_PRO_ACCESS",
    "ERR_PRO_INVOCATION", "ERR_NO_PRO_METHOD", "ERR_SETTINGS_FILE",
    "ERR_SETTINGS_IO", "ERR_SETTINGS_SEC", "ERR_FONT_NAME", "ERR_NO_FILE",
    "ERR_FILE_IO", "ERR_WRITE_IO", "ERR_INVALID_NUMBER",
    "WARN_ADDRESS_PAGE", "WARN_DESTINATION_F", "WARN_TRIS_VALUE",
    "WARN_LITERAL_VALUE", "WARN_FLAG_VALUE", "WARN_DATA_VALUE",
    "WARN_PROCESSOR",
    "ASM_WITH_ERRORS", "ASM_ERROR", "ASM_ERROR_NEAR", "ASM_WARNING", 
    "ASM_WARNING_NEAR", 
    "EX_FIRST_EXCEPTION", "EX_IO_ERROR", "EX_DATA_ERROR", "EX_FORMAT_ERROR",
    "EX_NUMBER_ERROR", "EX_CHECKSUM_ERROR", "EX_NOT_ENOUGH_MEM",
    "EX_DECODE_ERROR", "EX_DECODE_EXCEPTION", "EX_MAPPING_COLON",
    "EX_INVALID_PORT", "EX_INVALID_BIT", "EX_DUPLICATE_PORT",
    "EX_MISSING_PORT", "EX_PORT_WIDTH", "EX_INVALID_ADDRESS",
    "EX_BREAKPOINT_EXISTS", "EX_BREAKPOINT_MISSING", "EX_BREAKPOINT",
    "EX_SLEEP", "EX_DEVICE_ERROR", "EX_NOT_UNARY", "EX_INVALID_UNARY", 
    "EX_IS_UNARY", "EX_INVALID_BINARY", "EX_CLOSING_WITHOUT_OPEN", 
    "EX_TOO_MANY_OPERANDS", "EX_MISSING_NUMERIC", "EX_MISSING_OPERATOR",
    "EX_INVALID_NUMBER", "EX_INVALID_ESCAPE", "EX_UNKNOWN_CHAR",
    "EX_UNKNOWN_LABEL", "EX_UNDEFINED_LABEL", "EX_LABEL_CONSTANT", 
    "EX_LABEL_EXISTS", "EX_EXPECT_LABEL", "EX_BEFORE_LINESTART", 
    "EX_INVALID_DEST", "EX_TRIS_PARAM", "EX_MISSING_COMMA", 
    "EX_BIT_FIELD", "EX_UNKNOWN_OPERAND", "EX_UNKNOWN_TYPE", 
    "EX_RADIX_SPEC", "EX_LABEL_INVARIABLE", "EX_UNEX_ENDM", "EX_UNEX_EXITM",
    "EX_ALREADY_ASSIGNED", "EX_INVALID_ASSIGN", "EX_ASSIGN_NO_LABEL",
    "EX_MORE_TOKENS", "EX_UNEXPECTED_TOKEN", "EX_END_WITHOUT_IF",
    "EX_ELSE_WITHOUT_IF", "EX_MISPLACED_ELSE", "EX_UNMATCHED_IF",
    "EX_ALIAS_INSTRUCTION", "EX_MACRO_INSERT", "EX_MISSING_PARAM",
    "EX_MACRO_PARAM", "EX_LOCAL_PARAM", "EX_MISSING_ENDM",
    "EX_EXPECTING_PARAM", "EX_EXPECTING_COMMA", "EX_EXPECTING_STRING",
    "EX_UNDEFINED_PARAM", "EX_UNKNOWN_PARAM", "EX_MAX_DEPTH", 
    "EX_UNTERMINATED", "EX_NO_DATA", "EX_UNEXPECTED_ESC", "EX_INCLUDE_PARAM",
    "EX_INCLUDE_ERR", "EX_BADRAM_NUM", "EX_ERROR_MSG", "EX_PROCESSOR",
    "EX_LIST_UNSUPPORTED", "EX_LIST_PARAM", "EX_INSTRUCTION_ADDRESS",
    "EX_NO_SUCH_PLUGIN", "EX_NOT_A_PLUGIN", 
    "EX_CANNOT_INSTANTIATE", "EX_PLUGIN_EXCEPTION", "EX_ILLEGAL_ACCESS",
    "EX_CLASS_NOT_FOUND", "EX_NO_PLUGIN_METHOD", "EX_CONFIG_ERROR",
    "EX_LAST_EXCEPTION",
    ""
    };

  // prepare container of messages
  public void setLanguage(String language, RobustReaderIF robustReader)
  {
    // Passes the language name, the reader, this object and both arrays to prepare from
    // TxtBaseClass and returns nothing itself. The arrays go by reference, so any entries prepare
    // writes into messages are what getMsg returns afterwards; identifiers[n] names the constant
    // whose text is messages[n], so the two arrays together pair every name with its text.
    prepare(language,  robustReader, this, identifiers, messages);
  }

  // get a message by its index
  public String getMsg(int index)
  {
    // Plain array read: no bounds check and no marker substitution happens here. Index 0 to 254
    // returns an element, 254 giving the empty string, and a negative or larger index throws
    // ArrayIndexOutOfBoundsException. Example: getMsg(Txt.STATUS_SAVED) is getMsg(68), which gives
    // "File '%1' saved OK" unless prepare has put another text at 68.
    return messages[index];
  }

  // get the identifier for a message index
  public static String getId(int index)
  {
    // Static, unlike getMsg, so it works without a Txt instance; getId(Txt.BREAK_SET), with
    // BREAK_SET at 83, gives "BREAK_SET". Indices outside 0 to 254 throw
    // ArrayIndexOutOfBoundsException as in getMsg.
    return identifiers[index];
  }
}
