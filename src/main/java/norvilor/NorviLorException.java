package norvilor;

import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * Error whose numeric type selects a Txt message and whose optional string values fill that
 * message; the text is built only when toString asks for it.
 */
public class NorviLorException extends java.lang.Exception {
    protected int errorType;
	protected String[] errorText;

	public int getType() {
		return errorType;
	}

	public String[] getValues() {
		return errorText;
	}

	public String toString() {
		return exceptionString(true);
	}

	protected String exceptionString(boolean withId) {
	    String tmp;
		// An ID outside the Txt exception range is printed to standard error and replaced by the
		// first exception's message, with the bad ID as its value.
		if ((errorType < Txt.EX_FIRST_EXCEPTION) || (errorType > Txt.EX_LAST_EXCEPTION)) {
			System.err.println("Error: Invalid Exception ID " + errorType + " should be " + Txt.EX_FIRST_EXCEPTION + " < ID < " + Txt.EX_LAST_EXCEPTION);
			return TxtBaseClass.get(Txt.EX_FIRST_EXCEPTION,errorType);
		} else if (withId) {
		    // withId appends the type number and its Txt identifier in parentheses.
		    tmp = TxtBaseClass.get(errorType,errorText) + " (" + errorType + ":" + Txt.getId(errorType) + ")";
		} else {
		    tmp =  TxtBaseClass.get(errorType,errorText);
		}
		return tmp;
	}

  public NorviLorException (int errNo) {
		errorType = errNo;
		errorText = null;
	}

  public NorviLorException (int errNo, int m) {
		errorType = errNo;
		errorText = new String [1];
		// The integer value is stored as its decimal string.
		errorText[0] = Integer.toString(m);
	}

  public NorviLorException (int errNo, String m) {
		errorType = errNo;
		errorText = new String [1];
		errorText[0] = m;
	}

  public NorviLorException (int errNo, String m[]) {
		errorType = errNo;
		errorText = m;
	}
}
