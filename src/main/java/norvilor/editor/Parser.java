/*
 * Splits one raw-text Token into the token Vector a Line holds.
 */
package norvilor.editor;

import java.util.Vector;

public abstract class Parser {
	public abstract Vector parse(Token token);
}
