package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.Inter3D.PointClassify;

class Inter3DTest {
	private static final Point3d O = new Point3d();
	private static final Vector3d X = new Vector3d(1, 0, 0);
	private static final Vector3d Y = new Vector3d(0, 1, 0);

	@Test
	void rayAndBox() {
		Point3d min = new Point3d(0, 0, 0), max = new Point3d(2, 2, 2);
		assertArrayEquals(new double[] { -1, 1 }, Inter3D.rayAABoxIsect(new Point3d(1, 1, 1), X, min, max, 0), 1e-12);
		assertArrayEquals(new double[] { 2, 3 }, Inter3D.rayAABoxIsect(new Point3d(-4, 1, 1), new Vector3d(2, 0, 0), min, max, 0), 1e-12);
		assertNull(Inter3D.rayAABoxIsect(new Point3d(3, 1, 1), X, min, max, 0)); // box behind
		assertNull(Inter3D.rayAABoxIsect(new Point3d(-1, 3, 1), X, min, max, 0)); // parallel, beside
		assertTrue(Inter3D.rayAABoxIsect(new Point3d(-1, 2.1, 1), X, min, max, 0.2) != null);
		assertNull(Inter3D.rayAABoxIsect(new Point3d(-1, -1, 1), new Vector3d(1, 4, 0), min, max, 0)); // misses a corner
	}

	@Test
	void linesAndPlanes() {
		Plane3d z2 = new Plane3d(0, 0, 2, -4); // z = 2
		Point3d p = new Point3d(1, 1, 0);
		assertEquals(4, Inter3D.linePlaneIntersectionT(p, new Vector3d(0, 0, 0.5), z2, 1e-9), 1e-12);
		assertEquals(new Point3d(2, 1, 2), Inter3D.linePlaneIntersection(p, new Vector3d(1, 0, 2), z2, 1e-9));
		assertTrue(Double.isNaN(Inter3D.linePlaneIntersectionT(p, X, z2, 1e-9)));
		assertNull(Inter3D.linePlaneIntersection(p, X, z2, 1e-9));

		Vector3d up = new Vector3d(0, 0, 1);
		assertEquals(new Point3d(1, 1, 2), Inter3D.rayPlaneIntersection(p, up, 5, z2, 1e-6));
		assertNull(Inter3D.rayPlaneIntersection(p, up, 1, z2, 1e-6)); // too short
		assertNull(Inter3D.rayPlaneIntersection(new Point3d(1, 1, 3), up, 5, z2, 1e-6)); // behind

		Tuple3d[] line = Inter3D.planePlaneIsect(z2, new Plane3d(1, 0, 0, -3), 1e-9); // with x = 3
		assertEquals(new Point3d(3, 0, 2), line[0]);
		assertEquals(1, Math.abs(line[1].y), 1e-12);
		assertNull(Inter3D.planePlaneIsect(z2, new Plane3d(0, 0, -1, 7), 1e-9));
	}

	@Test
	void lineAndSegmentProximity() {
		// skew lines: x axis and a line along y through (2, 5, 3)
		Point3d q = new Point3d(2, 5, 3);
		assertArrayEquals(new double[] { 1, -2.5 }, Inter3D.lineLineProximityT(O, new Vector3d(2, 0, 0), q, new Vector3d(0, 2, 0), 1e-9), 1e-12);
		assertNull(Inter3D.lineLineProximityT(O, X, q, new Vector3d(-3, 0, 0), 1e-9));
		Point3d a = new Point3d(), b = new Point3d();
		assertTrue(Inter3D.lineLineProximity(a, b, O, X, q, Y));
		assertEquals(new Point3d(2, 0, 0), a);
		assertEquals(new Point3d(2, 0, 3), b);
		assertFalse(Inter3D.lineLineProximity(a, b, O, X, q, X));

		// segment from (2,1,3) to (2,5,3): its nearest point to the x axis is clamped to its end
		Point3d s1 = new Point3d(2, 1, 3);
		assertTrue(Inter3D.lineLineSegProximity(a, b, O, X, s1, q));
		assertEquals(s1, b);
		assertEquals(new Point3d(2, 0, 0), a);
		assertFalse(Inter3D.lineLineSegProximity(null, b, O, X, new Point3d(0, 1, 0), new Point3d(5, 1, 0)));
		assertArrayEquals(new double[] { 2, 0 }, Inter3D.rayLineSegProximityT(O, X, 10, s1, q, 1e-6), 1e-12);
		assertNull(Inter3D.rayLineSegProximityT(O, X, 1, s1, q, 1e-6)); // ray too short
		assertNull(Inter3D.rayLineSegProximityT(new Point3d(3, 0, 0), X, 10, s1, q, 1e-6)); // behind

		assertEquals(new Point3d(2, 5, 3), Inter3D.nearestPointOnLineSeg(s1, q, new Point3d(0, 9, 0)));
		assertEquals(new Point3d(2, 9, 3), Inter3D.nearestPointOnLine(s1, Y, new Point3d(0, 9, 0)));
		assertEquals(9, Inter3D.nearestTOnLine(O, Y, new Point3d(0, 9, 0)), 1e-12);
		assertEquals(13, Inter3D.distSqToNearestPtOnLine(s1, Y, new Point3d(0, 9, 0)), 1e-12);
	}

	@Test
	void classifiesPointsAgainstPolygons() {
		Point3d[] tri = { new Point3d(0, 0, 1), new Point3d(4, 0, 1), new Point3d(0, 4, 1) };
		assertEquals(PointClassify.INSIDE, Inter3D.classifyConvexPolyPoint(1e-6, new Point3d(1, 1, 1), tri));
		assertEquals(PointClassify.ON_BOUNDARY, Inter3D.classifyConvexPolyPoint(1e-6, new Point3d(2, 2, 1), tri));
		assertEquals(PointClassify.OUTSIDE, Inter3D.classifyConvexPolyPoint(1e-6, new Point3d(3, 3, 1), tri));
		assertEquals(PointClassify.OUTSIDE, Inter3D.classifyConvexPolyPoint(1e-6, new Point3d(1, 1, 1.1), tri));

		// square 0..4 in the plane x = 1 with a square hole 1..3
		Point3d[][] loops = { square(0, 4), square(1, 3) };
		Plane3d plane = new Plane3d(1, 0, 0, -1);
		assertEquals(PointClassify.INSIDE, Inter3D.classifySimplePolyPoint(1e-6, new Point3d(1, 0.5, 2), plane, loops));
		assertEquals(PointClassify.OUTSIDE, Inter3D.classifySimplePolyPoint(1e-6, new Point3d(1, 2, 2), plane, loops));
		assertEquals(PointClassify.ON_BOUNDARY, Inter3D.classifySimplePolyPoint(1e-6, new Point3d(1, 3, 2), plane, loops));
		assertEquals(PointClassify.OUTSIDE, Inter3D.classifySimplePolyPoint(1e-6, new Point3d(1, 5, 2), plane, loops));
		assertEquals(PointClassify.OUTSIDE, Inter3D.classifySimplePolyPoint(1e-6, new Point3d(1.5, 0.5, 2), plane, loops));
	}

	private static Point3d[] square(double lo, double hi) {
		return new Point3d[] { new Point3d(1, lo, lo), new Point3d(1, hi, lo), new Point3d(1, hi, hi), new Point3d(1, lo, hi) };
	}
}
