/*
 * The constructor loads one prototype per instruction class by reflection. getNewInstruction
 * decodes an opcode by matching it against those prototypes and returns a fresh, bound instance.
 * assemble and disassemble convert between operands and opcodes using each prototype's bitvalue
 * and asmType.
 */
package norvilor.microchip;

import norvilor.Instruction;
import norvilor.InstructionSet;
import norvilor.MachineState;
import norvilor.NorviLorException;
import norvilor.Util;
import norvilor.asm.AsmLine;
import norvilor.editor.EditorException;
import norvilor.editor.Token;
import norvilor.util.Txt;

public class InstructionSet14 implements InstructionSet {
  /**
   * Class names loaded by reflection from norvilor.microchip. Order matters: decoding takes the first
   * entry whose mask matches.
   */
  static final String[] picInstructions = {
    "INop", "IMovwf", "IClrwdt", "ISleep", "IReturn", "IClrf", "IClrw",
    "ISubwf", "ISubwff", "IDecff", "IDecf", "IIorwff", "IAndwf", "IAndwff",
    "IIorwf", "IXorwff", "IAddwff", "IMovf", "IMovff", "IXorwf", "IAddwf",
    "IComff", "IComf", "IIncf", "IIncff", "IDecfsz", "IDecfszf", "IIncfsz",
    "IIncfszf", "ISwapff", "ISwapf", "IRlf", "IRlff", "IRrf", "IRrff",
    "ISublw", "IBtfsc", "IMovlw", "IBcf", "IGoto", "IBsf", "ICall",
    "IXorlw", "IBtfss", "IAddlw", "IIorlw", "IAndlw", "IRetlw", "IRetfie",
    "IOption", "ITris"
  };

  /**
   * Prototypes are indexed like picInstructions, and a slot stays null when its class fails to
   * load.
   */
  private Instruction[] instructions = new Instruction[picInstructions.length];

  public Instruction getNewInstruction(int opcode, MachineState machineState)
      throws NorviLorException {
    Instruction pi;
    for (int i = 0; i < instructions.length; i++) {
      // For example, 0x0085 & 0x3f80 is 0x0080, so it matches IMovwf, because INop, checked first,
      // gives 0x0085 under its own mask.
      if ((opcode & instructions[i].bitmask) == instructions[i].bitvalue) {
        try {
          // A fresh object keeps decoded operand fields apart from the prototype and from other
          // decoded instructions. Any exception from creation, setMachineState or setValue becomes
          // EX_DECODE_EXCEPTION.
          pi = (Instruction) instructions[i].getClass().newInstance();
          pi.setMachineState(machineState);
          pi.setValue(opcode);
          return pi;
        } catch (Exception ex) {
          throw new NorviLorException(Txt.EX_DECODE_EXCEPTION);
        }
      }
    }
    throw new NorviLorException(Txt.EX_DECODE_ERROR, opcode);
  }

  /**
   * Builds the opcode from the prototype's bitvalue and up to two operands, with the layout chosen
   * by asmType. Out-of-range operands are masked, and either warned about or rejected depending on
   * the type.
   */
  public int assemble(Token token, Instruction pi, AsmLine line,
                      int[] operand, int operandCount) throws EditorException {
    int result;
    switch (pi.asmType) {
      case Instruction.OPERAND_TYPE_ERROR: // unknown operand type
        throw new EditorException(token, Txt.EX_UNKNOWN_OPERAND, pi.mnemonic);
      case Instruction.OPERAND_TYPE_NONE: // no operand
        result = pi.bitvalue;
        break;
      case Instruction.OPERAND_TYPE_LITERAL: // 8-bit literal
        // For example, XORLW (0x3a00) with 0x1F gives 0x3A1F, while 0x123 is cut to 0x23 and
        // warned about.
        result = pi.bitvalue + (0xff & operand[0]);
        if ((operand[0] & ~0xff) != 0)
          line.addWarning(token, Txt.WARN_LITERAL_VALUE);
        break;
      case Instruction.OPERAND_TYPE_SOURCE_DEST: // register with destination bit
        int dest = 1;
        // With a single operand the destination defaults to 1, the register form.
        if (operandCount != 1) dest = operand[1];
        if ((dest > 1) || (dest < 0))
          throw new EditorException(token, Txt.EX_INVALID_DEST);
        // Masking with 0x3f00 drops the prototype's own d bit, so both forms assemble alike. For
        // example, register 0x0C with dest 1 on SUBWF gives 0x0200 + 0x0C + 0x80 = 0x028C.
        result = (pi.bitvalue & 0x3f00) + (0x7f & operand[0]) + ((dest & 1) << 7);
        break;
      case Instruction.OPERAND_TYPE_FLAG: // register
        result = pi.bitvalue + (0x7f & operand[0]);
        if ((operand[0] & ~0x7f) != 0)
          line.addWarning(token, Txt.WARN_FLAG_VALUE);
        break;
      case Instruction.OPERAND_TYPE_BITS: // register and bit number
        // The bit number must be 0..7, and it lands in opcode bits 7 to 9 above the 7-bit
        // register.
        if ((operand[1] & ~7) != 0)
          throw new EditorException(token, Txt.EX_BIT_FIELD);
        result = pi.bitvalue + (0x7f & operand[0]) + ((7 & operand[1]) << 7);
        break;
      case Instruction.OPERAND_TYPE_ADDRESS: // 11-bit address
        // Addresses wider than 11 bits are masked without a warning.
        result = pi.bitvalue + (0x7ff & operand[0]);
        break;
      case Instruction.OPERAND_TYPE_TRIS: // TRIS port
        if ((operand[0] < 0) || (operand[0] > 7))
          line.addWarning(token, Txt.WARN_TRIS_VALUE);
        // A port outside 0..7 only draws a warning and is then reduced to its low three bits.
        result = pi.bitvalue + (7 & operand[0]);
        break;
      default:
        throw new EditorException(token, Txt.EX_UNKNOWN_TYPE);
    }
    return result;
  }

  public String disassemble(Instruction pi, MachineState machineState) {
    String s;
    s = pi.mnemonic;
    while (s.length() < 8) s = s + " ";
    switch (pi.asmType) {
      case Instruction.OPERAND_TYPE_ERROR:
        return "Error! Unknown Operand (" + s + ")";
      case Instruction.OPERAND_TYPE_NONE:
        return s;
      case Instruction.OPERAND_TYPE_LITERAL:
        return s + "0x" + Util.byteString(pi.literal);
      case Instruction.OPERAND_TYPE_SOURCE_DEST:
        if (pi.destW)
          return s + machineState.regName(pi.reg)+",W";
        else
          return s + machineState.regName(pi.reg);
      case Instruction.OPERAND_TYPE_FLAG:
        return s + machineState.regName(pi.reg);
      case Instruction.OPERAND_TYPE_BITS:
        return s + machineState.regName(pi.reg)+","+pi.bits;
      case Instruction.OPERAND_TYPE_ADDRESS:
        return s + machineState.addressName(pi.address, 0, false);
      case Instruction.OPERAND_TYPE_TRIS:
        // Names the same register ITris writes, trisBankOffset plus the port.
        return s + machineState.regName(machineState.trisBankOffset + pi.reg);
      default:
        return "Error decoding operand";
    }
  }

  public int getClassCount() { return picInstructions.length; }

  public Instruction getInstructionInstance(int index) {
    // Returns the shared prototype itself; getNewInstruction is the path that builds separate
    // instances.
    return instructions[index];
  }

  public InstructionSet14() {
    for (int i = 0; i < picInstructions.length; i++) {
      try {
        Class c = Class.forName("norvilor.microchip." + picInstructions[i]);
        // Each name must be a class in norvilor.microchip with a no-argument constructor. A
        // failure is printed and the slot left null rather than thrown.
        instructions[i] = (Instruction) c.newInstance();
      } catch (Exception e) {
        System.out.println("Error " + e.toString());
      }
    }
  }
}
