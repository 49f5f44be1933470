package melvotra.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Gives, one after another, the elements of the iterators that the function makes
 * for each element of another iterator.
 */
public class FlatMappedIterator<S, T> implements Iterator<T>
{
	private final Iterator<? extends S> d_base;
	private final Function<? super S, ? extends Iterator<? extends T>> d_fn;
	private Iterator<? extends T> d_current = Collections.emptyIterator();

	public FlatMappedIterator(Iterator<? extends S> base, Function<? super S, ? extends Iterator<? extends T>> fn)
	{
		d_base = base;
		d_fn = fn;
	}

	@Override
	public boolean hasNext()
	{
		while (!d_current.hasNext() && d_base.hasNext())
			d_current = d_fn.apply(d_base.next());
		return d_current.hasNext();
	}

	@Override
	public T next()
	{
		if (!hasNext()) throw new NoSuchElementException();
		return d_current.next();
	}
}
