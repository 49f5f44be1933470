/*
 * Holds plot points as one array of interleaved x and y values, a unit for each axis and an
 * extrapolation flag. It can produce a copy whose y values are divided by the largest y.
 */
package melvotra.util;

import org.jscience.physics.units.Unit;

public class PlotData {
	public final Unit ux;
	public final Unit uy;
	public final double[] xyValues;
	public final boolean extrapolate;

	public PlotData(final Unit ux, final Unit uy, final boolean extrapolate, final double[] xyValues) {
		this.ux = ux;
		this.uy = uy;
		this.extrapolate = extrapolate;
		this.xyValues = xyValues;
	}

	public PlotData normalize() {
		return PlotData.normalize(this);
	}

	public static PlotData normalize(final PlotData data) {
		assert data.xyValues.length > 0;
		assert (data.xyValues.length % 2) == 0;
		// Starting from the most negative double lets all-negative y values still set the maximum.
		// For [0, 2, 1, 4], maxY is 4 and the result is [0, 0.5, 1, 1].
		double maxY = -Double.MAX_VALUE;
		for (int i = 1; i < data.xyValues.length; i += 2) {
			maxY = Math.max(maxY, data.xyValues[i]);
		}
		final double[] normalized = new double[data.xyValues.length];
		for (int i = 0; i < data.xyValues.length; ++i) {
			if ((i % 2) == 0) {
				normalized[i] = data.xyValues[i];
			}
			if ((i % 2) == 1) {
				normalized[i] = data.xyValues[i] / maxY;
			}
		}
		return new PlotData(data.ux, data.uy, data.extrapolate, normalized);
	}
}
