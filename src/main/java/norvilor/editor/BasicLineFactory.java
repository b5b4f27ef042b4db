package norvilor.editor;

import java.util.Vector;

/**
 * The default line factory.
 * Just returns a new line.
 */
public class BasicLineFactory implements LineFactory {

	public Line createLine() {
		return new Line();
	}

	/**
	 * Wraps tokens already produced by a parser into a line.
	 */
	public Line createLine(Vector tokens) {
		return new Line(tokens);
	}
}
