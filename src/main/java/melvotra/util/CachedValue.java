/*
 * Holds a lazily computed value together with a flag, so a null result still counts as cached. get
 * fills the value once from a supplier while holding the object's lock, set stores a value
 * directly, and clear resets it to uncomputed.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.function.Supplier;

@SuppressWarnings("SynchronizeOnNonFinalField")
public class CachedValue<T> implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Separates "not yet computed" from "computed as null".
	 */
	private boolean d_cached = false;
	private T d_value;

	public CachedValue() { }

	public CachedValue(T defValue)
	{
		d_cached = true;
		d_value = defValue;
	}

	public void set(T value)
	{
		d_cached = true;
		d_value = value;
	}

	@Override
	public CachedValue<T> clone()
	{
		try
		{
			// Object.clone copies fields shallowly, so the clone shares the same value reference
			// and cached flag state.
			return (CachedValue<T>)super.clone();
		} catch (CloneNotSupportedException e)
		{
			assert false;
			return null;
		}
	}

	public void clear()
	{
		d_cached = false;
		d_value = null;
	}

	public boolean isCached()
	{
		return d_cached;
	}

	public synchronized T get(Supplier<T> supplier)
	{
		return unsafeGet(supplier);
	}

	/**
	 * Does the same check-then-fill as get, but without taking this object's lock.
	 */
	public T unsafeGet(Supplier<T> supplier)
	{
		if (!d_cached)
		{
			d_value = supplier.get();
			d_cached = true;
		}
		return d_value;
	}

	/**
	 * Delegates to the synchronized get.
	 */
	public T computeIfAbsent(Supplier<T> supplier)
	{
		return get(supplier);
	}
}
