/*
 * Keeps its elements as keys of a LinkedIdentityHashMap with the value TRUE, so membership is by
 * reference and iteration follows insertion order.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * Set that compares its elements by reference (==, identity hash codes) and
 * iterates them in insertion order.
 */
public class LinkedIdentityHashSet<E> extends AbstractSet<E>
{
	private final LinkedIdentityHashMap<E, Boolean> d_map = new LinkedIdentityHashMap<>();

	public LinkedIdentityHashSet()
	{
	}

	public LinkedIdentityHashSet(Collection<? extends E> c)
	{
		addAll(c);
	}

	@Override
	public boolean add(E e)
	{
		// The previous value is null only for a new element, since every stored value is TRUE;
		// adding it again keeps its first position.
		return d_map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean remove(Object o)
	{
		return d_map.remove(o) != null;
	}

	@Override
	public boolean contains(Object o)
	{
		return d_map.containsKey(o);
	}

	@Override
	public void clear()
	{
		d_map.clear();
	}

	@Override
	public int size()
	{
		return d_map.size();
	}

	@Override
	public Iterator<E> iterator()
	{
		return d_map.keySet().iterator();
	}
}
