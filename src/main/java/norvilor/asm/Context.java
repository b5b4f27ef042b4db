/*
 * Scopes assembly labels: each context maps lowercased names to Label objects and may have a
 * parent, and every context in a chain shares the program counter and default radix held by its
 * root. Names marked with setLocal stay in the context that marked them, while other names added
 * to a child are forwarded to the root. Lookups check the context's own table first and then walk
 * up through the parents unless the name is marked local. Expression evaluation uses the inherited
 * Expr state, with this context resolving names.
 */
package norvilor.asm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import norvilor.editor.EditorException;
import norvilor.editor.Token;
import norvilor.editor.TokenIterator;
import norvilor.util.Txt;

/**
 * Assemly expression context.
 */
public class Context extends Expr {
    private Context	    	parent;
    /**
     * Topmost context of the chain. A child copies its parent's root, so the program counter and
     * radix accessors on any context act on one shared pair of values.
     */
    private Context	    	rootContext;
    private int		    	programCounter;
    private int			    defaultRadix;

    private Hashtable	    	labelHash	= new Hashtable();
    private Vector		    	localVector	= new Vector();

    public Context rootContext() {
        return rootContext;    // Context supporting local labels
    }

    public Context getParent() {
        // At the root this returns the context itself, so callers never receive null.
        if (parent != null)
            return parent;     // Parent context containing program labels
        else
            return this;
    }

    // Get the current program counter
    public int getProgramCounter() {
        return rootContext.programCounter;
    }

    // Set the program counter
    public void setProgramCounter(int n) {
        rootContext.programCounter = n;
    }

    // Get the default radix
    public int defaultRadix() {
        return rootContext.defaultRadix;
    }

    // Set the default radix
    public void setRadix(int n) {
        rootContext.defaultRadix = n;
    }

    public int evaluate(TokenIterator line, boolean convertRegister) throws EditorException {
        return evaluate(line, this, convertRegister);
    }

    public int getValue(Token token) throws EditorException {
        return getLabel(token).getValue(token);
    }

    public void setValue(Token token, int n) throws EditorException {
        getLabel(token).setValue(n, token);
    }

    /**
     * Keys are lowercased, so 'Loop' and 'LOOP' name one label. A name marked local stops the
     * search here, so an unset local throws an unknown-label error rather than finding a parent's
     * label of the same name.
     */
    public Label getLabel(Token token) throws EditorException {
        if (labelHash.containsKey(token.getValue().toLowerCase()))
            return (Label)labelHash.get(token.getValue().toLowerCase());

        if (parent != null && !localVector.contains(token.getValue().toLowerCase()))
            return parent.getLabel(token);

        throw new EditorException(token, Txt.EX_UNKNOWN_LABEL, token.getValue());
    }

    public void setLocal(Token token) {
        if (!localVector.contains(token.getValue().toLowerCase()))
            localVector.addElement(token.getValue().toLowerCase());
    }

    public void addLabel(Token token, int type, int value) throws EditorException {
        // Example: in a child where only "x" was marked local, addLabel for "y" lands in the root
        // table while "x" stays here. At the root rootContext == this, so the name goes to its own
        // table. A duplicate in the chosen table throws.
        if (!localVector.contains(token.getValue().toLowerCase())
                && rootContext != this)    // add to global context
            rootContext.addLabel(token, type, value);
        else {    // add to local context
            if (labelHash.containsKey(token.getValue().toLowerCase()))
                throw new EditorException(token, Txt.EX_LABEL_EXISTS);

            labelHash.put(token.getValue().toLowerCase(), new Label(token.getValue(), value, type));
        }
    }

    /**
     * Same routing and duplicate check as above, but the label starts undefined until setValue
     * gives it a value.
     */
    public void addLabel(Token token, int type) throws EditorException {
        if (!localVector.contains(token.getValue().toLowerCase())
                && rootContext != this)    // add to global context
            rootContext.addLabel(token, type);
        else {    // add to local context
            if (labelHash.containsKey(token.getValue().toLowerCase()))
                throw new EditorException(token, Txt.EX_LABEL_EXISTS);

            labelHash.put(token.getValue().toLowerCase(), new Label(token.getValue(), type));
        }
    }

    public boolean labelExists(String label) {
        if (labelHash.containsKey(label.toLowerCase()))
            return true;
        if (parent != null && !localVector.contains(label.toLowerCase()))
            return parent.labelExists(label);
        return false;
    }

    /**
     * Only this context's own table is touched, and constants and addresses keep their values and
     * stay defined.
     */
    public void undefineVariables() {
        for (Enumeration e = labelHash.keys(); e.hasMoreElements(); ) {
            String	    str		= (String)e.nextElement();
            Label		l		= (Label)labelHash.get(str);

            if (l.getType() == Label.LABEL_VARIABLE)
                l.undefine();
        }
    }

    public Context() {
        parent		= null;
        rootContext	= this;
    }

    /**
     * The parent must not be null, since its root is read at once.
     */
    public Context(Context context) {
        parent = context;
        rootContext = parent.rootContext();
    }
}
