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
	private final Map<Ref, E> d_map = new LinkedHashMap<>();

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
		Ref ref = new Ref(e);
		if (d_map.containsKey(ref)) return false;
		d_map.put(ref, e);
		return true;
	}

	@Override
	public boolean remove(Object o)
	{
		Ref ref = new Ref(o);
		if (!d_map.containsKey(ref)) return false;
		d_map.remove(ref);
		return true;
	}

	@Override
	public boolean contains(Object o)
	{
		return d_map.containsKey(new Ref(o));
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

	/** Key wrapper with reference equality. */
	private static final class Ref
	{
		private final Object d_obj;

		Ref(Object obj)
		{
			d_obj = obj;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof Ref && ((Ref)obj).d_obj == d_obj;
		}

		@Override
		public int hashCode()
		{
			return System.identityHashCode(d_obj);
		}
	}
}
