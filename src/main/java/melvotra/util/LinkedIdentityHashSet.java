package melvotra.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Set that compares its elements by reference (==, identity hash codes) and
 * iterates them in insertion order.
 */
public class LinkedIdentityHashSet<E> extends AbstractSet<E>
{
	private final Map<IdentityKey<E>, E> d_map = new LinkedHashMap<>();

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
		IdentityKey<E> ref = new IdentityKey<>(e);
		if (d_map.containsKey(ref)) return false;
		d_map.put(ref, e);
		return true;
	}

	@Override
	public boolean remove(Object o)
	{
		IdentityKey<E> ref = new IdentityKey<>(o);
		if (!d_map.containsKey(ref)) return false;
		d_map.remove(ref);
		return true;
	}

	@Override
	public boolean contains(Object o)
	{
		return d_map.containsKey(new IdentityKey<>(o));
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
		return d_map.values().iterator();
	}
}
