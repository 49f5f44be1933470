/*
 * Checks that a cached function calls the wrapped function once per distinct argument, null
 * included.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CachedFunctionTest
{
	@Test
	void computesOncePerArgument()
	{
		AtomicInteger calls = new AtomicInteger();
		CachedFunction<String, Integer> length = new CachedFunction<>(s -> {
			calls.incrementAndGet();
			return s == null ? null : s.length();
		});
		assertEquals(3, length.apply("abc"));
		assertEquals(3, length.apply("abc"));
		assertEquals(null, length.apply(null));
		// a null result is cached too
		assertEquals(null, length.apply(null));
		// There is one call for "abc" and one for null; the repeats, including the null result,
		// come from the cache.
		assertEquals(2, calls.get());
	}
}
