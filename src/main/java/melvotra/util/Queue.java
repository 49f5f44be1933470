package melvotra.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * A double-ended queue of objects.
 */
public interface Queue
{
	void insertFirst(Object obj);

	void insertLast(Object obj);

	boolean removeElement(Object obj);

	int size();

	/** @return the elements from first to last */
	Enumeration elements();

	void clear();

	/**
	 * A queue that holds each element at most once and at most a maximum number of
	 * elements; the last ones are dropped when it is full (e.g. a most-recently-used list).
	 */
	public static class UniqQImpl implements Queue
	{
		private final LinkedList<Object> d_items = new LinkedList<>();
		private int d_maxSize;

		public UniqQImpl(int maxSize)
		{
			d_maxSize = maxSize;
		}

		public void setMaxSize(int maxSize)
		{
			d_maxSize = maxSize;
			trim();
		}

		/** Puts obj first, moving it there if it is already held. */
		@Override
		public void insertFirst(Object obj)
		{
			d_items.remove(obj);
			d_items.addFirst(obj);
			trim();
		}

		/** Puts obj last, moving it there if it is already held. */
		@Override
		public void insertLast(Object obj)
		{
			d_items.remove(obj);
			d_items.addLast(obj);
			trim();
		}

		@Override
		public boolean removeElement(Object obj)
		{
			return d_items.remove(obj);
		}

		@Override
		public int size()
		{
			return d_items.size();
		}

		@Override
		public Enumeration elements()
		{
			return Collections.enumeration(d_items);
		}

		@Override
		public void clear()
		{
			d_items.clear();
		}

		private void trim()
		{
			while (d_items.size() > Math.max(d_maxSize, 0))
				d_items.removeLast();
		}
	}
}
