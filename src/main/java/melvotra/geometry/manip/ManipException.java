package melvotra.geometry.manip;

/**
 * Exception signalling an error in manipulation.
 *
 */
public class ManipException extends Exception {
	/**
	 * Explicit serialization ID; changing it stops previously serialized instances from being
	 * read.
	 */
	private static final long serialVersionUID = 8921046089744418699L;
}
