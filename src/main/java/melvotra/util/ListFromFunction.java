/*
 * Presents a read-only list of fixed size whose elements are computed on each get by calling the
 * function with the index, so no elements are stored. get does no range check of its own.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;
import java.util.function.IntFunction;

public class ListFromFunction<T> extends AbstractList<T> implements RandomAccess, Serializable {
	private static final long serialVersionUID = 1L;

	private final IntFunction<T> d_function;
	private final int d_size;

	public ListFromFunction(final IntFunction<T> function, final int size) {
		this.d_function = function;
		this.d_size = size;
	}

	@Override
	public T get(final int index) {
		return this.d_function.apply(index);
	}

	@Override
	public int size() {
		return this.d_size;
	}
}
