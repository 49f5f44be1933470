/*
 * Stores entries in a LinkedHashMap keyed by IdentityKey wrappers, so keys match only when they
 * are the same reference, and iteration follows insertion order. Each lookup wraps the given key
 * anew; the entry view unwraps keys back.
 */
package melvotra.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that compares its keys by identity (==), not equals, and iterates in insertion order.
 */
public class LinkedIdentityHashMap<K, V> extends AbstractMap<K, V>
{
	private final LinkedHashMap<IdentityKey<K>, V> d_map = new LinkedHashMap<>();

	public LinkedIdentityHashMap()
	{
	}

	@Override
	public V get(Object key)
	{
		return d_map.get(new IdentityKey<>(key));
	}

	@Override
	public boolean containsKey(Object key)
	{
		return d_map.containsKey(new IdentityKey<>(key));
	}

	@Override
	public V put(K key, V value)
	{
		// Putting an existing key again replaces the value but keeps the key's first position.
		return d_map.put(new IdentityKey<>(key), value);
	}

	@Override
	public V remove(Object key)
	{
		return d_map.remove(new IdentityKey<>(key));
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
	public Set<Map.Entry<K, V>> entrySet()
	{
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator()
			{
				Iterator<Map.Entry<IdentityKey<K>, V>> it = d_map.entrySet().iterator();
				return new Iterator<Map.Entry<K, V>>() {
					@Override
					public boolean hasNext()
					{
						return it.hasNext();
					}

					@Override
					public Map.Entry<K, V> next()
					{
						Map.Entry<IdentityKey<K>, V> e = it.next();
						// Each entry is a fresh copy. setValue updates both the copy and the
						// backing entry, and returns the backing entry's old value.
						return new AbstractMap.SimpleEntry<K, V>(e.getKey().d_obj, e.getValue()) {
							private static final long serialVersionUID = 1L;

							@Override
							public V setValue(V value)
							{
								super.setValue(value);
								return e.setValue(value);
							}
						};
					}

					@Override
					public void remove()
					{
						// Removes the current entry from the backing map, so removal through the
						// entry view or the key set works.
						it.remove();
					}
				};
			}

			@Override
			public int size()
			{
				return d_map.size();
			}
		};
	}
}
