package melvotra.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Set whose elements are held weakly: an element that is no longer used elsewhere
 * drops out of the set. Iteration runs over a snapshot, so elements may be added or
 * removed while iterating (e.g. observers removing themselves while notified).
 */
public class WeakHashSet<E> extends AbstractSet<E>
{
	private final Set<E> d_set = Collections.newSetFromMap(new WeakHashMap<>());

	public WeakHashSet()
	{
	}

	@Override
	public boolean add(E e)
	{
		return d_set.add(e);
	}

	@Override
	public boolean remove(Object o)
	{
		return d_set.remove(o);
	}

	@Override
	public boolean contains(Object o)
	{
		return d_set.contains(o);
	}

	@Override
	public void clear()
	{
		d_set.clear();
	}

	@Override
	public int size()
	{
		return d_set.size();
	}

	@Override
	public Iterator<E> iterator()
	{
		Iterator<E> it = new ArrayList<>(d_set).iterator();
		return new Iterator<E>()
		{
			private E d_last;

			@Override
			public boolean hasNext()
			{
				return it.hasNext();
			}

			@Override
			public E next()
			{
				d_last = it.next();
				return d_last;
			}

			@Override
			public void remove()
			{
				it.remove();
				d_set.remove(d_last);
			}
		};
	}
}
