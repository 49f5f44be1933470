/*
 * Checks the int and double value ranges: membership at inclusive and exclusive bounds, clamping
 * of out-of-range values to the nearest allowed value, and the English sentence each range gives
 * for its bounds.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValueRangeTest {
	@Test
	void intRangeTestsClampsAndDescribesBothBoundKinds() {
		final IntVR r = IntVR.between(0, 10, true, false);
		assertTrue(r.test(0));
		assertFalse(r.test(10));
		assertFalse(r.test(-1));
		assertEquals(0, r.clampValue(-3));
		assertEquals(9, r.clampValue(10)); // exclusive max: one below
		assertEquals(5, r.clampValue(5));
		// With only an exclusive minimum of 0, the nearest allowed int is 1.
		assertEquals(1, IntVR.gt(0).clampValue(-5));
		assertTrue(IntVR.unbounded().test(Integer.MIN_VALUE));
		assertEquals("The value must be greater than or equal to 0 and less than 10.", r.describeRange());
		assertEquals("The value must be less than or equal to 3.", IntVR.le(3).describeRange());
		assertEquals("Any value is allowed.", IntVR.unbounded().describeRange());
	}

	@Test
	void doubleRangeStepsInsideExclusiveBounds() {
		final DoubleVR r = DoubleVR.between(0, 1, false, true);
		assertFalse(r.test(0.0));
		assertTrue(r.test(1.0));
		assertEquals(1e-6, r.clampValue(-2.0), 1e-15); // a millionth of the span inside
		assertEquals(1.0, r.clampValue(2.0));
		// With one bound, clamping is expected to step 0.01 inside it, as 0 + 0.01 here and 0.5 -
		// 0.01 on the next line.
		assertEquals(0.01, DoubleVR.gt(0).clampValue(-1.0), 1e-15);
		assertEquals(0.49, DoubleVR.lt(0.5).clampValue(0.7), 1e-15);
		assertEquals("The value must be greater than 0 and less than or equal to 1.", r.describeRange());
		assertEquals("The value must be greater than 2.5.", DoubleVR.gt(2.5).describeRange());
	}
}
