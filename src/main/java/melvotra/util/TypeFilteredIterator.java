/*
 * Yields only the base iterator's elements of one type: hasNext reads ahead until it finds a match
 * and buffers it, next hands out that buffer, and elements passed over while reading ahead are
 * counted.
 */
package melvotra.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of another iterator that are instances of a type,
 * counting the ones passed over.
 */
public class TypeFilteredIterator<T> implements IFilteredIterator<T>
{
	private final Iterator<?> d_base;
	private final Class<T> d_type;
	private T d_next;
	private boolean d_hasNext;
	private int d_skipped;

	public TypeFilteredIterator(Iterator<?> base, Class<T> type)
	{
		d_base = base;
		d_type = type;
	}

	@Override
	public boolean hasNext()
	{
		while (!d_hasNext && d_base.hasNext()) {
			Object obj = d_base.next();
			// A null element is never an instance, so it is skipped and counted.
			if (d_type.isInstance(obj)) {
				d_next = d_type.cast(obj);
				d_hasNext = true;
			} else {
				d_skipped++;
			}
		}
		return d_hasNext;
	}

	@Override
	public T next()
	{
		if (!hasNext()) throw new NoSuchElementException();
		d_hasNext = false;
		T result = d_next;
		// Drops the reference so the handed-out element is not kept alive.
		d_next = null;
		return result;
	}

	@Override
	public int getSkippedCount()
	{
		return d_skipped;
	}
}
