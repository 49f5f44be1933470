package org.jscience.physics.units;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnitTest {
	@Test
	void convertsLengthBetweenMetreAndFoot() {
		assertEquals(0.3048, NonSI.FOOT.getConverterTo(SI.METER).convert(1.0), 1e-12);
		assertEquals(10.0, SI.METER.getConverterTo(NonSI.FOOT).convert(3.048), 1e-12);
	}
}
