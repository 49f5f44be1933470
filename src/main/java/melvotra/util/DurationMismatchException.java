package melvotra.util;

/** Thrown when an operation is attempted on objects with mismatched durations. */
public class DurationMismatchException extends RuntimeException
{
	/**
	 * Unchecked, with no message or cause; the type alone signals the mismatch.
	 */
	private static final long serialVersionUID = -3598146226440237531L;
}
