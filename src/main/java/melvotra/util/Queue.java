package melvotra.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * Double-ended queues of objects: {@link UniqQImpl}.
 */
public interface Queue
{
	/**
	 * A queue that holds each element at most once and at most a maximum number of
	 * elements; the last ones are dropped when it is full (e.g. a most-recently-used list).
	 */
	public static class UniqQImpl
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
		public void insertFirst(Object obj)
		{
			d_items.remove(obj);
			d_items.addFirst(obj);
			trim();
		}

		/** Puts obj last, moving it there if it is already held. */
		public void insertLast(Object obj)
		{
			d_items.remove(obj);
			d_items.addLast(obj);
			trim();
		}

		public boolean removeElement(Object obj)
		{
			return d_items.remove(obj);
		}

		public int size()
		{
			return d_items.size();
		}

		/** @return the elements from first to last */
		public Enumeration elements()
		{
			return Collections.enumeration(d_items);
		}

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
