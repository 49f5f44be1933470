/*
 * Checks the barycentric parameters of points against a triangle in the plane z = 1 and their use
 * as weights. It also checks that a degenerate triangle is refused.
 */
package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

class BarycentricTriInterp3dTest {
	@Test
	void parametersAndInterpolation() {
		BarycentricTriInterp3d tri = BarycentricTriInterp3d.create(new Point3d(0, 0, 1), new Point3d(4, 0, 1), new Point3d(0, 4, 1));
		// u weighs v0, v weighs v1
		double[] uv = tri.getParamsIfInside(new Point3d(1, 1, 1), 1e-9);
		// (1, 1) = 0.5·v0 + 0.25·v1 + 0.25·v2, where the last weight is 1 - u - v.
		assertArrayEquals(new double[] { 0.5, 0.25 }, uv, 1e-12);
		assertEquals(0.5 * 10 + 0.25 * 20 + 0.25 * 30, tri.interpolate(uv, 10, 20, 30), 1e-12);

		assertNull(tri.getParamsIfInside(new Point3d(3, 3, 1), 1e-9));
		// (3, 3) gives v1 and v2 weights of 0.75 each, so u = 1 - 1.5 = -0.5. getParams returns
		// this result, while getParamsIfInside returns null for the same point.
		assertArrayEquals(new double[] { -0.5, 0.75 }, tri.getParams(new Point3d(3, 3, 1)), 1e-12);
		// on an edge within eps
		assertArrayEquals(new double[] { 0.5, 0.5 }, tri.getParamsIfInside(new Point3d(2, 0, 1), 1e-9), 1e-12);

		// Collinear points span no plane, so create returns null.
		assertNull(BarycentricTriInterp3d.create(new Point3d(0, 0, 0), new Point3d(1, 1, 1), new Point3d(2, 2, 2)));
	}
}
