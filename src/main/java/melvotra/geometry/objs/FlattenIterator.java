package melvotra.geometry.objs;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the elements of a first iterator, then those of each of the others in turn.
 */
public class FlattenIterator<T> implements Iterator<T>
{
	private final Iterator<Iterator<T>> d_rest;
	private Iterator<T> d_current;

	public FlattenIterator(Iterator<Iterator<T>> rest, Iterator<T> first)
	{
		d_rest = rest;
		d_current = first != null ? first : Collections.emptyIterator();
	}

	@Override
	public boolean hasNext()
	{
		while (!d_current.hasNext() && d_rest.hasNext())
			d_current = d_rest.next();
		return d_current.hasNext();
	}

	@Override
	public T next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		return d_current.next();
	}
}
