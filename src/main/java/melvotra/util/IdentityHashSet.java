/*
 * Keeps its elements as keys of an IdentityHashMap whose value is TRUE, so two elements match only
 * when they are the same reference; iteration order is unspecified.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A set that compares its elements by identity (==), not equals.
 */
public class IdentityHashSet<E> extends AbstractSet<E>
{
	private final IdentityHashMap<E, Boolean> d_map = new IdentityHashMap<>();

	public IdentityHashSet()
	{
	}

	@Override
	public boolean add(E e)
	{
		// The previous value is null only for a new element, because every stored value is TRUE.
		return d_map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean contains(Object o)
	{
		return d_map.containsKey(o);
	}

	@Override
	public boolean remove(Object o)
	{
		return d_map.remove(o) != null;
	}

	@Override
	public void clear()
	{
		d_map.clear();
	}

	@Override
	public Iterator<E> iterator()
	{
		return d_map.keySet().iterator();
	}

	@Override
	public int size()
	{
		return d_map.size();
	}
}
