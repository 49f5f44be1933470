/*
 * Applies the function lazily, once per call of next, to each element of the base iterator.
 */
package melvotra.util;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Gives the function's result for each element of another iterator.
 */
public class MappedIterator<S, T> implements Iterator<T>
{
	private final Iterator<? extends S> d_base;
	private final Function<? super S, ? extends T> d_fn;

	public MappedIterator(Iterator<? extends S> base, Function<? super S, ? extends T> fn)
	{
		d_base = base;
		d_fn = fn;
	}

	@Override
	public boolean hasNext()
	{
		// Has as many elements as the base; remove keeps Iterator's default and throws.
		return d_base.hasNext();
	}

	@Override
	public T next()
	{
		return d_fn.apply(d_base.next());
	}
}
