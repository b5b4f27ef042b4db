/*
 * Holds a named value of one of four kinds together with a defined flag. Reading an undefined
 * label throws. Assigning again to a defined constant or address throws, while variables may be
 * reassigned and can be reset to undefined.
 */
package norvilor.asm;

import norvilor.editor.EditorException;
import norvilor.editor.Token;
import norvilor.util.Txt;

/**
 * Label in assembly code.
 */
public class Label
{
	public static final int LABEL_CONSTANT	= 1;
	public static final int LABEL_VARIABLE	= 2;
	public static final int LABEL_ADDRESS	= 3;
	public static final int LABEL_UNKNOWN	= 4;

	private String	text;
	private int		value;
	private int		labelType;

	/**
	 * Package-visible, so classes in this package can read the flag directly.
	 */
	boolean		defined;

	public int getValue(Token token) throws EditorException {
		if (!defined)
			throw new EditorException(token, Txt.EX_UNDEFINED_LABEL, text);
		else
			return this.value;
	}

	/**
	 * Example: a LABEL_VARIABLE set to 5 can later be set to 7, but a defined LABEL_ADDRESS set a
	 * second time throws.
	 */
	public void setValue(int n, Token token) throws EditorException {
		if (defined && (labelType == LABEL_CONSTANT || labelType == LABEL_ADDRESS))
			throw new EditorException(token, Txt.EX_LABEL_CONSTANT, text);

		value = n;
		defined = true;
	}

	public boolean isDefined() {
		return defined;
	}

	public void undefine() {
		defined = false;
	}

	public int getType() {
		return labelType;
	}

	public void setType(int type) {
		labelType = type;
	}

	/**
	 * Starts undefined, so getValue throws until setValue is called.
	 */
	public Label(String text, int type) {
		this.text = text;
		this.labelType = type;
		this.defined = false;
	}

	/**
	 * Starts defined with the given value.
	 */
	public Label(String text, int value, int type) {
		this.text = text;
		this.value = value;
		this.labelType = type;
		this.defined = true;
	}
}
