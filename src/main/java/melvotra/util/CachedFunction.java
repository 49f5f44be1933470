/*
 * Memoizes a wrapped function per argument. Each distinct argument gets its own SoftCachedValue
 * holder from the map, and the function result is computed through that holder.
 */
package melvotra.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/** Function wrapper that maintains a cache of previous results. */
public class CachedFunction<T,R> implements Function<T,R>
{
	private final Function<T,R> d_function;
	private final Map<T, SoftCachedValue<R>> d_cache;

	public CachedFunction(Function<T,R> function)
	{
		this(new HashMap<T,SoftCachedValue<R>>(), function);
	}
	public CachedFunction(Map<T, SoftCachedValue<R>> cache, Function<T,R> function)
	{
		d_function = function;
		d_cache = cache;
	}

	@Override
	public R apply(T val)
	{
		SoftCachedValue<R> cval;
		// Only the holder lookup is locked on the map. The function call itself runs outside this
		// lock.
		synchronized (d_cache)
		{
			cval = d_cache.computeIfAbsent(val, v -> new SoftCachedValue<>());
		}
		return cval.computeIfAbsent(() -> d_function.apply(val));
	}
}
