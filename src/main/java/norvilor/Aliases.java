package norvilor;

/**
 * Defines aliases to instruction sequences, and identifies the number of
 * parameters the aliases take.
 * @see Processor */
public interface Aliases {
    
    /** Gets the number of aliases that can be described
     * @return the number of named aliases available */
    public int aliasCount();
    
    /** Retrieves the name of the alias with the given index
     * @param index the index of the alias to return
     * @return the name of the alias */
    public String getAlias(int index);
    
    /** Gives the number of parameters required by the alias
     * @param index the index of the alias to analyse
     * @return the number of parameters required by the alias */
    public int requiredParams(int index);
    
    /** Gives the number of optional parameters allowed by the alias
     * @param index the index of the alias to analyse
     * @return the number of optional parameters allowed by the alias */
    public int optionalParams(int index);
    
    /** Gets the number of instructions that the alias comprises 
     * @param index the index of the alias to analyse
     * @return the number of instructions resolved by the alias */
    public int getInstructionCount(int index);
    
    /** Retrieves the opcode of the given instruction in the alias sequence
     * @param aIndex the index of the alias to analyse
     * @param iIndex the index of the instruction of interest
     * @return the opcode of the instruction */
    public int getOpcode(int aIndex, int iIndex);
    
    /** Retrieves the index of the specified parameter for the given instruction
     * in the alias sequence
     * @param aIndex the index of the alias to analyse
     * @param iIndex the index of the instruction to analyse
     * @param pIndex the index of the parameter of interest
     * @return the index of the parameter of given index and instruction index */
    public int getParamIndex(int aIndex, int iIndex, int pIndex);
    
}
