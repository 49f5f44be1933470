package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.search.Containment;

class ConvexHullTest {
	/** The unit cube, corners in the order View gives a frustum, or mirrored */
	private static Box3d cube(boolean mirrored) {
		double a = mirrored ? 1 : 0, b = 1 - a;
		return new Box3d(new Point3d(a, 0, 0), new Point3d(b, 0, 0), new Point3d(b, 1, 0), new Point3d(a, 1, 0),
				new Point3d(a, 0, 1), new Point3d(b, 0, 1), new Point3d(b, 1, 1), new Point3d(a, 1, 1));
	}

	private static Point3d p(double x, double y, double z) {
		return new Point3d(x, y, z);
	}

	@Test
	void boxContainsPointsSegmentsAndPolygons() {
		for (boolean mirrored : new boolean[] { false, true }) {
			ConvexHull box = cube(mirrored);
			assertEquals(6, box.getPlanes().length);
			assertTrue(box.contains(p(0.5, 0.5, 0.5), 0));
			assertFalse(box.contains(p(1.05, 0.5, 0.5), 0));
			assertTrue(box.contains(p(1.05, 0.5, 0.5), 0.1));

			assertTrue(box.intersectsLineSeg(p(-1, 0.5, 0.5), p(2, 0.5, 0.5), 0));
			assertFalse(box.intersectsLineSeg(p(-1, 0.5, 0.5), p(-0.5, 0.5, 0.5), 0));
			// each end is outside another plane, the segment passes by the corner
			assertFalse(box.intersectsLineSeg(p(-0.6, 0.5, 0.5), p(0.5, -0.6, 0.5), 0));
			assertTrue(box.intersectsLineSeg(p(-0.6, 0.5, 0.5), p(0.5, -0.6, 0.5), 0.1));

			Point3d[] big = { p(-5, -5, 0.5), p(5, -5, 0.5), p(0, 10, 0.5) }; // all corners outside
			assertTrue(box.intersectsConvexPoly(1e-6, new Plane3d(true, big), big));
			Point3d[] aside = { p(2, 0, 0), p(3, 0, 0), p(2, 1, 0) };
			assertFalse(box.intersectsConvexPoly(1e-6, new Plane3d(true, aside), aside));

			assertEquals(Containment.INSIDE, box.test(new AABox(0.2, 0.2, 0.2, 0.8, 0.8, 0.8)));
			assertEquals(Containment.INTERSECTS, box.test(new AABox(0.5, 0.5, 0.5, 2, 2, 2)));
			assertEquals(Containment.OUTSIDE, box.test(new AABox(2, 2, 2, 3, 3, 3)));
			assertEquals(Containment.OUTSIDE, box.test(new AABox()));

			Matrix4d m = new Matrix4d();
			m.set(new Vector3d(10, 0, 0));
			ConvexHull moved = box.transform(m);
			assertTrue(moved.contains(p(10.5, 0.5, 0.5), 0));
			assertFalse(moved.contains(p(0.5, 0.5, 0.5), 0));
		}
	}

	@Test
	void infiniteRegionAgainstInfiniteBoxes() {
		ConvexHull slab = new ConvexHull(new Plane3d(1, 0, 0, -1), new Plane3d(-1, 0, 0, 0)); // 0 <= x <= 1
		double inf = Double.POSITIVE_INFINITY;
		assertEquals(Containment.INTERSECTS, slab.test(new AABox(-inf, -inf, -inf, inf, inf, inf)));
		assertEquals(Containment.INSIDE, slab.test(new AABox(0.2, -inf, -inf, 0.8, inf, inf)));
		assertEquals(Containment.OUTSIDE, slab.test(new AABox(2, -inf, -inf, 3, inf, inf)));
	}
}
