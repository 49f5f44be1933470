package melvotra.util;

import java.lang.ref.SoftReference;
import java.util.function.Supplier;

/**
 * Like {@link CachedValue}, but the value is held through a {@link SoftReference}: the
 * garbage collector may drop it when memory runs short, and it is then computed again.
 */
public class SoftCachedValue<T>
{
	/** null while nothing is cached; holds a reference to null for a cached null. */
	private SoftReference<T> d_ref;
	private static final SoftReference<Object> CACHED_NULL = new SoftReference<>(null);

	public SoftCachedValue()
	{
	}

	public synchronized T get(Supplier<T> supplier)
	{
		if (d_ref == CACHED_NULL) return null;
		if (d_ref != null) {
			T value = d_ref.get();
			if (value != null) return value;
		}
		T value = supplier.get();
		d_ref = value == null ? (SoftReference<T>)(SoftReference<?>)CACHED_NULL : new SoftReference<>(value);
		return value;
	}

	public T computeIfAbsent(Supplier<T> supplier)
	{
		return get(supplier);
	}
}
