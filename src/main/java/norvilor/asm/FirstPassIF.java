/*
 * Declares what an assembler first pass offers: adding lines to a listing, choosing a listing
 * mode, queuing include files, and preprocessing lines against a table of defines.
 */
package norvilor.asm;

import java.util.Hashtable;

import norvilor.editor.EditorException;
import norvilor.editor.LineIterator;
import norvilor.editor.TextFile;

/**
 * Interface for first pass of assembler.
 */
public interface FirstPassIF {
    /**
     * Negative, so it cannot clash with the positive list constants.
     */
    public static final int END_OF_FILE	    = -1;
    public static final int LIST_ALL	    = 1;
    public static final int LIST_NONE	    = 2;
    public static final int LIST_SKIP	    = 3;

    public void addToList(AsmLine line, TextFile file, int pos, boolean list);
    public void setList(int n);
    public void addIncludeFile(TokenString filename) throws EditorException;
    public AsmLine preprocess(LineIterator lineIterator, Hashtable defines);
}
