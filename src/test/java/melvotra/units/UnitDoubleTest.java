package melvotra.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.util.Global;

class UnitDoubleTest {
	@Test
	void convertsAddsAndSubtractsAcrossUnits() {
		final UnitDouble m = new UnitDouble(1, SI.METER);
		final UnitDouble ft = new UnitDouble(1, NonSI.FOOT);
		assertEquals(1 / 0.3048, m.getValue(NonSI.FOOT), 1e-12);
		assertEquals(0.3048, UnitDouble.convert(1, NonSI.FOOT, SI.METER), 1e-12);

		final UnitDouble sum = m.add(ft);
		assertEquals(SI.METER, sum.getUnit()); // result in the unit of the left side
		assertEquals(1.3048, sum.getValue(SI.METER), 1e-12);
		assertEquals(1 / 0.3048 - 1, m.diff(ft).getValue(NonSI.FOOT), 1e-12);
		assertEquals(NonSI.FOOT, ft.diff(m).getUnit());
		assertTrue(ft.compareTo(m) < 0);
		assertEquals("1.3048 m", Global.format(sum));
	}
}
