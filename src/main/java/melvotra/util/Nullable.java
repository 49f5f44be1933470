/*
 * Wraps a value that may be null. of maps every null to the one shared NULL instance and gives
 * each non-null value a new wrapper.
 */
package melvotra.util;

public class Nullable<T> {
	public static final Nullable<?> NULL = new Nullable<>(null);

	public final T val;

	private Nullable(final T val) {
		this.val = val;
	}

	@SuppressWarnings("unchecked")
	public static <T> Nullable<T> getNull() {
		return (Nullable<T>) NULL;
	}

	public static <T> Nullable<T> of(final T value) {
		return value == null ? Nullable.getNull() : new Nullable<>(value);
	}
}
