/*
 * Checks a unit-aware value range. A bound in metres tests and clamps values given in feet,
 * describes itself, and converts to and from a plain double range in another unit.
 */
package melvotra.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.util.DoubleVR;

class UnitDoubleVRTest {
	@Test
	void rangeInMetresChecksAndClampsValuesInFeet() {
		final UnitDoubleVR le = UnitDoubleVR.le(10, SI.METER);
		assertTrue(le.test(new UnitDouble(32, NonSI.FOOT))); // 9.75 m
		assertFalse(le.test(new UnitDouble(33, NonSI.FOOT))); // 10.06 m
		assertEquals(new UnitDouble(10, SI.METER), le.clampValue(new UnitDouble(40, NonSI.FOOT)));
		// A strict upper bound of 10 m clamps 40 ft to 9.99 m, not to 10 m.
		assertEquals(9.99, UnitDoubleVR.lt(10, SI.METER).clampValue(new UnitDouble(40, NonSI.FOOT)).getValue(SI.METER), 1e-12);
		// The lower bound 0 is exclusive here, so -1 ft clamps to 1e-5 m.
		assertEquals(1e-5, UnitDoubleVR.between(0, 10, SI.METER, false, true).clampValue(new UnitDouble(-1, NonSI.FOOT)).getValue(SI.METER), 1e-15);
		assertEquals("The value must be less than or equal to 10 m.", le.describeRange());

		final DoubleVR ft = le.getDoubleRange(NonSI.FOOT);
		// 10 m divided by 0.3048 m per foot is about 32.81 ft.
		assertEquals(10 / 0.3048, ft.getMaxValue(), 1e-9);
		assertTrue(ft.isMaxInclusive() && !ft.checksMin());
		final UnitDoubleVR back = UnitDoubleVR.from(DoubleVR.gt(1), NonSI.FOOT);
		// 0.3048 m is exactly 1 ft, which a strict greater-than-1 bound rejects, while 0.31 m
		// passes.
		assertFalse(back.test(new UnitDouble(0.3048, SI.METER)));
		assertTrue(back.test(new UnitDouble(0.31, SI.METER)));
	}
}
