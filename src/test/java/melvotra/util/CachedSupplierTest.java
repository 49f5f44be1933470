/*
 * Checks that a cached supplier runs its supplier once and then hands back the same object.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CachedSupplierTest
{
	@Test
	void suppliesTheFirstResultAgain()
	{
		AtomicInteger calls = new AtomicInteger();
		CachedSupplier<Object> supplier = new CachedSupplier<>(() -> {
			calls.incrementAndGet();
			return new Object();
		});
		// Both gets return the identical instance, and the counter shows a single call.
		assertSame(supplier.get(), supplier.get());
		assertEquals(1, calls.get());
	}
}
