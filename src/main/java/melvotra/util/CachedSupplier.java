package melvotra.util;

import java.util.function.Supplier;

/** {@link Supplier} wrapper that maintains a soft cache of the result. */
public class CachedSupplier<T> implements Supplier<T>
{
	private final Supplier<T> d_supplier;
	/**
	 * One holder for the life of this supplier; every get() goes through it.
	 */
	private final SoftCachedValue<T> d_cval = new SoftCachedValue<>();

	/**
	 * Initializes this supplier to be a cached version of the supplied object.
	 *
	 * @param supplier Supplier to use
	 */
	public CachedSupplier(Supplier<T> supplier)
	{
		d_supplier = supplier;
	}

	/**
	 * Returns a value for the object underlying this supplier. If the value has
	 * already been calculated, the cached value is returned; otherwise the
	 * original supplier is called.
	 *
	 * @return New or cached value for underlying supplier
	 */
	@Override
	public T get()
	{
		return d_cval.get(d_supplier);
	}
}
