/*
 * Defines assembler shorthand mnemonics that each expand to one or two opcodes. Every alias takes
 * four consecutive strings in instrList. The query methods index by alias * 4 and walk the
 * colon-terminated fields of the opcode and parameter strings.
 */
package norvilor.microchip;

import norvilor.Aliases;

public class PicAliases implements Aliases {

  /**
   * The SPECIAL_* constants are not read anywhere in this class.
   */
  static final int SPECIAL_PARAM =  1;
  static final int SPECIAL_OPCODES = 2;
  static final int SPECIAL_BITS = 3;

  /**
   * The parameter kinds: SOURCE_DEST takes one required and one optional parameter, NONE takes
   * none, and the rest take one.
   */
  static final String SOURCE_DEST = "sd";
  static final String ADDRESS = "ad";
  static final String NONE = "no";
  static final String FLAG = "fl";

  // each alias: name, parameter kind, opcodes, parameter indices
  static final String[] instrList = {
    "ADDCF", SOURCE_DEST, "1803:0A00:", "-:01:",
    "ADDDCF", SOURCE_DEST, "1883:0A00:", "-:01:",
    "B",      ADDRESS,     "2800:", "0:",
    "BC",     ADDRESS,     "1803:2800:", "-:0:",
    "BDC",    ADDRESS,     "1883:2800:", "-:0:",
    "BNC",    ADDRESS,     "1C03:2800:", "-:0:",
    "BNDC",   ADDRESS,     "1C83:2800:", "-:0:",
    "BNZ",    ADDRESS,     "1D03:2800:", "-:0:",
    "BZ",     ADDRESS,     "1903:2800:", "-:0:",
    "CLRC",    NONE,       "1003:", "-:",
    "CLRDC",   NONE,       "1083:", "-:",
    "CLRZ",    NONE,       "1103:", "-:",
    "MOVFW",      FLAG,    "0800:", "0:",
    "NEGF",       SOURCE_DEST, "0980:0A00:", "0:01:",
    "SETC",       NONE,    "1403:", "-:",
    "SETDC",      NONE,    "1483:", "-:",
    "SETZ",       NONE,    "1503:", "-:",
    "SKPC",       NONE,    "1C03:", "-:",
    "SKPDC",      NONE,    "1C83:", "-:",
    "SKPNC",      NONE,    "1803:", "-:",
    "SKPNDC",     NONE,    "1883:", "-:",
    "SKPNZ",      NONE,    "1903:", "-:",
    "SKPZ",       NONE,    "1D03:", "-:",
    "SUBCF", SOURCE_DEST, "1803:0300:", "-:01:",
    "SUBDCF", SOURCE_DEST, "1883:0300:", "-:01:",
    "TSTF", FLAG, "0880:", "0:"
  };

  public int aliasCount() {
    // The four-string record layout makes 26 aliases from 104 strings.
    return instrList.length / 4;
  }

  public String getAlias(int index) {
    return instrList[index * 4];
  }

  public int getInstructionCount(int alias) {
    int pos = 0, count = 0;

    while((pos = instrList[alias * 4 + 2].indexOf(":", pos) + 1) > 0) count ++;

    return count;
  }

  public int requiredParams(int alias) {
    return (instrList[alias * 4 + 1].equals(NONE)) ? 0 : 1;
  }

  public int optionalParams(int alias) {
    return (instrList[alias * 4 + 1].equals(SOURCE_DEST)) ? 1 : 0;
  }

  public int getOpcode(int alias, int instrNo) {
    String opcodes = instrList[alias * 4 + 2];
    int    from = 0, to = opcodes.indexOf(":");

    // Skips instrNo fields, e.g. ADDCF with instrNo 1 reads "0A00" and returns 0x0A00.
    for(; instrNo > 0; instrNo--) {
      from = to + 1;
      to   = opcodes.indexOf(":", from);
    }

    return Integer.parseInt(opcodes.substring(from, to), 16);
  }

  public int getParamIndex(int alias, int paramNo, int bit) {
    String params = instrList[alias * 4 + 3];
    int    from   = 0, to = params.indexOf(":");

    for(; paramNo > 0; paramNo--) {
      from = to + 1;
      to   = params.indexOf(":", from);
    }
    // Reads the character at position bit in field paramNo. For ADDCF, field 1 "01" at bit 1 gives
    // 1, while field 0 "-" gives -1, as does a position past the field.
    return (from + bit < to && params.charAt(from + bit) != '-') ?
           Character.digit(params.charAt(from + bit), 10) : -1;
  }
}
