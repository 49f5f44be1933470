/*
 * Checks that normalizing plot data divides the y values by their maximum, and leaves the x values
 * and the source data unchanged.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

class PlotDataTest {
	@Test
	void normalizeScalesYSoTheMaximumIsOne() {
		final PlotData data = new PlotData(SI.SECOND, SI.METER, true, new double[] { 0, 2, 1, 4, 2, -1 });
		final PlotData norm = data.normalize();
		// Pairs are x, y: the y values 2, 4 and -1 divided by 4 give 0.5, 1 and -0.25.
		assertArrayEquals(new double[] { 0, 0.5, 1, 1, 2, -0.25 }, norm.xyValues);
		assertArrayEquals(new double[] { 0, 2, 1, 4, 2, -1 }, data.xyValues);
	}
}
