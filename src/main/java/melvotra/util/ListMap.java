/*
 * Implements a map on one flat array in which each key is followed by its value, so lookups scan
 * the keys linearly and entries stay in insertion order. Every put of a new key and every remove
 * builds a new array two slots longer or shorter, and empty maps share one static zero-length
 * array. The key, value and entry views iterate over whatever array the map holds at that moment
 * and reject removal.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable, Cloneable {
	private static final long serialVersionUID = 1;
	/**
	 * Shared by every empty map. Writes never reach it, because a put on an empty map always goes
	 * through add, which allocates a new array.
	 */
	private static final Object[] s_emptyList = new Object[0];

	// even indexes are keys
	// odd indexes are values
	private Object[] d_list = s_emptyList;

	public ListMap() {
		// Delegates to the copying constructor, so both constructors start from the shared empty
		// array.
		this(Collections.EMPTY_MAP);
	}

	public ListMap(final Map<K, V> map) {
		this.putAll(map);
	}

	@Override
	public int size() {
		// Each entry takes two slots, so the array [a, 1, b, 2] holds two entries.
		return this.d_list.length / 2;
	}

	@Override
	public void clear() {
		this.d_list = s_emptyList;
	}

	@Override
	public boolean containsKey(final Object key) {
		return this.keyIndex(key) != -1;
	}

	@Override
	public boolean containsValue(final Object value) {
		for (int m = 1; m < this.d_list.length; m += 2) {
			final Object v = this.d_list[m];
			if (Objects.equals(v, value)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		try {
			final ListMap<K, V> copy = (ListMap<K, V>) super.clone();
			copy.d_list = this.d_list.clone();
			return copy;
		} catch (final CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public boolean isEmpty() {
		return this.d_list.length == 0;
	}

	@Override
	public V get(final Object key) {
		return this.getOrDefault(key, null);

	}

	@SuppressWarnings("unchecked")
	@Override
	public V getOrDefault(final Object key, final V defaultValue) {
		final int ki = this.keyIndex(key);
		return ki != -1 ? (V) this.d_list[ki + 1] : defaultValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V put(final K key, final V value) {
		// An existing key keeps its position and only its value slot is overwritten. A new key is
		// appended at the end, and null is returned.
		final int ki = this.keyIndex(key);
		if (ki == -1) {
			this.add(key, value);
			return null;
		}
		final V old = (V) this.d_list[ki + 1];
		this.d_list[ki + 1] = value;
		return old;
	}

	private void add(final K key, final V value) {
		final Object[] newList = new Object[this.d_list.length + 2];
		for (int m = 0; m < this.d_list.length; m++) {
			newList[m] = this.d_list[m];
		}
		newList[newList.length - 2] = key;
		newList[newList.length - 1] = value;
		this.d_list = newList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V remove(final Object key) {
		final int ki = this.keyIndex(key);
		if (ki != -1) {
			final V old = (V) this.d_list[ki + 1];
			this.remove(ki);
			// Replaces the fresh zero-length array from remove(int) with the shared one.
			if (this.d_list.length == 0) {
				this.d_list = s_emptyList;
			}
			return old;
		}
		return null;
	}

	/**
	 * Copies the slots before the key, then shifts the slots after its value down by two. Removing
	 * b from [a, 1, b, 2, c, 3] gives [a, 1, c, 3].
	 */
	private void remove(final int keyIndex) {
		final Object[] newList = new Object[this.d_list.length - 2];
		for (int m = 0; m < keyIndex; m++) {
			newList[m] = this.d_list[m];
		}
		for (int m = keyIndex + 2; m < this.d_list.length; m++) {
			newList[m - 2] = this.d_list[m];
		}
		this.d_list = newList;
	}

	@SuppressWarnings("unchecked")
	private int keyIndex(final Object key) {
		for (int m = 0; m < this.d_list.length; m += 2) {
			final K k = (K) this.d_list[m];
			if (Objects.equals(k, key)) {
				return m;
			}
		}
		return -1;
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return new EntrySet();
	}

	@Override
	public Set<K> keySet() {
		return new VSet<K>(0);
	}

	@Override
	public Collection<V> values() {
		return new VSet<V>(1);
	}

	private class EntrySet extends AbstractSet<java.util.Map.Entry<K, V>> implements Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public Iterator<java.util.Map.Entry<K, V>> iterator() {
			return new EntryIterator();
		}

		@Override
		public boolean isEmpty() {
			return ListMap.this.isEmpty();
		}

		@Override
		public void clear() {
			ListMap.this.clear();
		}

		@Override
		public int size() {
			return ListMap.this.size();
		}

	}

	private class EntryIterator implements Iterator<java.util.Map.Entry<K, V>>, Serializable {
		private static final long serialVersionUID = 1L;
		private int d_index;

		public EntryIterator() {
			this.d_index = 0;
		}

		@Override
		public boolean hasNext() {
			return this.d_index < ListMap.this.d_list.length;
		}

		@SuppressWarnings("unchecked")
		@Override
		public java.util.Map.Entry<K, V> next() {
			final K key = (K) ListMap.this.d_list[this.d_index++];
			final V val = (V) ListMap.this.d_list[this.d_index++];
			return new Entry<>(key, val);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private static class Entry<K, V> extends Pair<K, V> implements java.util.Map.Entry<K, V>, Serializable {
		private static final long serialVersionUID = 1;

		public Entry(final K v1, final V v2) {
			super(v1, v2);
		}

		@Override
		public K getKey() {
			return this.v1;
		}

		@Override
		public V getValue() {
			return this.v2;
		}

		/**
		 * Rejected, so an entry can never write back into the map.
		 */
		@Override
		public V setValue(final V value) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Offset 0 walks the keys and offset 1 walks the values; size, isEmpty and clear go straight
	 * to the map.
	 */
	private class VSet<ValT> extends AbstractSet<ValT> implements Serializable {
		private static final long serialVersionUID = 1L;
		private final int d_offset;

		public VSet(final int offset) {
			this.d_offset = offset;
		}

		@Override
		public Iterator<ValT> iterator() {
			return new VIterator<>(this.d_offset);
		}

		@Override
		public boolean isEmpty() {
			return ListMap.this.isEmpty();
		}

		@Override
		public void clear() {
			ListMap.this.clear();
		}

		@Override
		public int size() {
			return ListMap.this.size();
		}
	}

	private class VIterator<ValT> implements Iterator<ValT>, Serializable {
		private static final long serialVersionUID = 1L;
		private int d_index;

		public VIterator(final int offset) {
			this.d_index = offset;
		}

		@Override
		public boolean hasNext() {
			return this.d_index < ListMap.this.d_list.length;
		}

		@SuppressWarnings("unchecked")
		@Override
		public ValT next() {
			// Reads the current slot and moves two ahead. For values over [a, 1, b, 2], it reads
			// slots 1 and 3 and stops at 5.
			final ValT v = (ValT) ListMap.this.d_list[this.d_index];
			this.d_index += 2;
			return v;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}
}
