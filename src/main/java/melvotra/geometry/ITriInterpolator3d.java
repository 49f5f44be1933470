package melvotra.geometry;

import javax.vecmath.Point3d;

/**
 * Interpolates values given at the three corners of a 3D triangle.
 */
public interface ITriInterpolator3d {
	/**
	 * Returns the parameters of P relative to the triangle (they need not lie
	 * in 0..1 when P is outside it).
	 */
	double[] getParams(Point3d P);

	/**
	 * Interpolates the corner values v1, v2, v3 at the parameters from
	 * {@link #getParams(Point3d)}.
	 */
	double interpolate(double[] params, double v1, double v2, double v3);
}
