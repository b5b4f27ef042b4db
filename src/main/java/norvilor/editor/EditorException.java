package norvilor.editor;

import norvilor.NorviLorException;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

/**
 * A class defining editor exceptions.
 * Contains some options for toString() that are useful for
 * formatting error output.
 */
public class EditorException extends NorviLorException {
	/**
	 * The token where an exception occured
	 */
	private Token token;

	/**
	 * Get the token this exception occured on
	 */
	public Token getToken() {
		return token;
	}

	/**
	 * Returns a string representing this exception.
	 *
	 * @return exception message
	 */
	public String toString() {
		// Types in the inclusive range EX_FIRST_EXCEPTION to EX_LAST_EXCEPTION format as errors;
		// every other type formats as a warning.
		if ((errorType >= Txt.EX_FIRST_EXCEPTION) && (errorType <= Txt.EX_LAST_EXCEPTION))
		{
			if (token != null)
				return TxtBaseClass.get(Txt.ASM_ERROR_NEAR, token.getValue()) + exceptionString(false);

			// Without a token the message carries no "near" prefix.
			return TxtBaseClass.get(Txt.ASM_ERROR) + TxtBaseClass.get(errorType, errorText);
		}
		else
		{
			if (token != null)
				return TxtBaseClass.get(Txt.ASM_WARNING_NEAR, token.getValue()) + TxtBaseClass.get(errorType, errorText);

			return TxtBaseClass.get(Txt.ASM_WARNING) + TxtBaseClass.get(errorType, errorText);
		}
	}

	/**
	 * Creates a new exception on the given token.
	 *
	 * @param token the token where this error occured
	 * @param errorType the error message index
	 */
	public EditorException(Token token, int errorType) {
		super(errorType);
		// May be null; toString then leaves the token value out of the message.
		this.token = token;
	}

	/**
	 * Creates a new exception on the given token.
	 *
	 * @param token the token where this error occured
	 * @param errorType the error message index
	 * @param errorCode the error code
	 */
	public EditorException(Token token, int errorType, int errorCode) {
		super(errorType, errorCode);
		this.token = token;
	}

	/**
	 * Creates a new exception on the given token using a custom error text.
	 *
	 * @param token the token where this error occured
	 * @param errorType the error message index
	 * @param errorText the error message text
	 */
	public EditorException(Token token, int errorType, String errorText) {
		super(errorType, errorText);
		this.token = token;
	}
}
