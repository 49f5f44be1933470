package melvotra.cad.in.teigha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.jscience.physics.units.NonSI;
import org.junit.jupiter.api.Test;

import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;

class TeighaTriangulationPnlTest {
	@Test
	void editsOptionsAndCommitsOnlyChangedOnes() {
		final TeighaTriangulationPnl pnl = new TeighaTriangulationPnl();
		final PropertySet in = new PropertySet();
		in.set(TeighaTriangulationPnl.NORMAL_TOLERANCE, new UnitDouble(30, NonSI.DEGREE_ANGLE));
		pnl.init(in);

		final IPropertySet out = pnl.commit(new PropertySet());
		assertEquals(new UnitDouble(30, NonSI.DEGREE_ANGLE), out.get(TeighaTriangulationPnl.NORMAL_TOLERANCE));
		assertFalse(out.isDefined(TeighaTriangulationPnl.BETWEEN_KNOTS)); // still the default 5
		assertEquals(5, out.get(TeighaTriangulationPnl.BETWEEN_KNOTS));
	}
}
