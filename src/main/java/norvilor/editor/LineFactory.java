/*
 * Creates Line objects, either empty or from parsed token vectors.
 */
package norvilor.editor;

import java.util.Vector;

public interface LineFactory {
	public Line createLine();
	public Line createLine(Vector v);
}
