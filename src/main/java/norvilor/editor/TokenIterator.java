package norvilor.editor;

/**
 * Interface used to navigate the tokens of a Line object.
 * <p>
 * <b>Not</b> a standard iterator.
 */
public interface TokenIterator {

    /**
     * Reset the token index, so that getNext and getLast return the first
     * token.
     */
    public void resetTokenIndex();

    /**
     * Return the next token in the iterator, or null if past the last one.
     *
     * @return
     */
    public Token getNextToken();

    /**
     * Return the previous token in the iterator, or null if past the last one.
     *
     * @return
     */
    public Token getLastToken();

    /**
     * @throws norvilor.editor.EditorException
     */
    public void previousToken() throws EditorException;
}
