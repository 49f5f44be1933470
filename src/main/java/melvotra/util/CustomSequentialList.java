/*
 * List whose elements are generated on demand. It starts at the head, each following element is
 * the function applied to the previous one, and the sequence ends at the first null. Only the head
 * and the function are stored, so index access, iteration and size all walk the chain from the
 * head. Iterators move forward only, and all mutating or backward operations throw
 * UnsupportedOperationException.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.ListIterator;
import java.util.function.Function;

/** List implementation that is defined by a function to calculate the subsequent item. */
public class CustomSequentialList<T> extends AbstractSequentialList<T> implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final T d_head;
	private final Function<T,T> d_next;
	/**
	 * Transient, so after deserialization it holds the int default 0 rather than -1, and size
	 * treats both as "not counted".
	 */
	private transient int d_cachedSize = -1;

	public CustomSequentialList(T head, Function<T,T> next)
	{
		d_head = head;
		d_next = next;
	}

	@Override
	public ListIterator<T> listIterator(int index)
	{
		T item = d_head;
		int count = 0;
		// Walks index steps from the head. If the chain ends earlier, the iterator starts at null,
		// has no next element and still reports the requested index.
		while (count < index && item != null)
		{
			item = d_next.apply(item);
			count++;
		}
		return new Iterator(item, index);
	}

	@Override
	public boolean isEmpty()
	{
		// Checks only the head, without walking the chain or counting.
		return this.d_head == null;
	}

	@Override
	synchronized public int size()
	{
		// A counted size of 0 is never kept, so an empty list is recounted on every call.
		if (d_cachedSize <= 0) // 0 after deserialization
		{
			int size = 0;

			for (T item = d_head;
				  item != null;
				  item = d_next.apply(item))
			{
				size++;
			}

			d_cachedSize = size;
		}
		return d_cachedSize;
	}

	private class Iterator implements ListIterator<T>
	{
		private T d_item;
		private int d_index;

		public Iterator(T start, int index)
		{
			d_item = start;
			d_index = index;
		}

		@Override public boolean hasNext()
		{
			return d_item != null;
		}

		@Override public T next()
		{
			T item = d_item;
			// Computes the following element eagerly, so hasNext just checks it for null.
			d_item = d_next.apply(item);
			d_index++;
			return item;
		}

		@Override public boolean hasPrevious()
		{
			throw new UnsupportedOperationException();
		}

		@Override public T previous()
		{
			throw new UnsupportedOperationException();
		}

		@Override public int nextIndex()
		{
			return d_index;
		}

		@Override public int previousIndex()
		{
			return d_index - 1;
		}

		@Override public void remove()
		{
			throw new UnsupportedOperationException();
		}

		@Override public void set(T e)
		{
			throw new UnsupportedOperationException();
		}

		@Override public void add(T e)
		{
			throw new UnsupportedOperationException();
		}
	}
}
