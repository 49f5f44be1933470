package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class Util3DTest {
	private static Point3d[] poly(double z, double... xy) {
		Point3d[] pts = new Point3d[xy.length / 2];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new Point3d(xy[2 * i], xy[2 * i + 1], z);
		}
		return pts;
	}

	private static void assertNear(Point3d expected, Point3d actual) {
		assertTrue(expected.epsilonEquals(actual, 1e-9), () -> expected + " != " + actual);
	}

	@Test
	void polygonAreaCentroidNormalAndPlane() {
		// L shape in z = 2, counter-clockwise seen from +z
		List<Point3d> ell = Arrays.asList(poly(2, 0, 0, 4, 0, 4, 2, 2, 2, 2, 4, 0, 4));
		Vector3d up = new Vector3d(0, 0, 1);
		assertEquals(12, Util3D.simplePolygonArea(ell), 1e-12);
		assertEquals(12, Util3D.simplePolygonArea(ell, true, up), 1e-12);
		assertEquals(-12, Util3D.simplePolygonArea(ell, false, up), 1e-12);
		assertEquals(-12, Util3D.simplePolygonArea(ell, true, new Vector3d(0, 0, -3)), 1e-12);
		assertNear(new Point3d(5 / 3.0, 5 / 3.0, 2), Util3D.simplePolygonCentroid(ell));

		assertEquals(up, Util3D.simplePolygonNormal(ell, true, 0));
		assertEquals(new Vector3d(0, 0, -1), Util3D.simplePolygonNormal(ell, false, 0));
		assertNull(Util3D.simplePolygonNormal(ell, true, 24.1)); // twice the area is 24

		Plane3d plane = Util3D.simplePolygonPlane(ell, true);
		assertEquals(3, plane.distance(new Point3d(7, -1, 5)), 1e-12);
		assertEquals(-3, Util3D.simplePolygonPlane(ell, false).distance(new Point3d(7, -1, 5)), 1e-12);
		List<Point3d> line = Arrays.asList(poly(0, 0, 0, 1, 1, 2, 2));
		assertNull(Util3D.simplePolygonPlane(line, true));
		assertNear(new Point3d(1, 1, 0), Util3D.simplePolygonCentroid(line.toArray(new Point3d[0])));
		Plane3d p = new Plane3d();
		p.set(true, line.toArray(new Point3d[0]));
		assertFalse(p.isValid());
	}

	@Test
	void planeOperations() {
		Plane3d plane = new Plane3d(new Vector3d(0, 0, 2), new Point3d(5, 5, 1)); // z = 1
		assertEquals(new Vector3d(0, 0, 1), plane.getNormal());
		plane.getNormal().scale(5);
		assertEquals(new Vector3d(0, 0, 1), plane.getNormal());
		assertEquals(new Point3d(0, 0, 1), plane.getPointOnPlane());
		assertEquals(new Point3d(3, 4, 1), plane.projectOntoPlane(new Point3d(3, 4, 9)));
		Plane3d neg = plane.negate();
		assertEquals(-2, neg.distance(new Point3d(0, 0, 3)), 1e-12);
		assertEquals(2, plane.distance(new Point3d(0, 0, 3)), 1e-12);

		// rotate 90 degrees about x (y -> z, z -> -y), then move by (0, 0, 10)
		Matrix4d m = new Matrix4d();
		m.rotX(Math.PI / 2);
		m.setTranslation(new Vector3d(0, 0, 10));
		Plane3d moved = plane.transformBy(m);
		Point3d above = new Point3d(1, 2, 3);
		assertEquals(plane.distance(above), moved.distance(Util3D.xform(m, above)), 1e-12);
		assertNear(new Point3d(1, -3, 12), Util3D.xform(m, above));
		assertNear(new Point3d(0, -2, 0), new Point3d(Util3D.xform(m, new Vector3d(0, 0, 2)))); // no translation
	}

	@Test
	void convexity() {
		assertTrue(Util3D.isConvex(1e-9, poly(0, 0, 0, 1, 0, 1, 1, 0, 1)));
		assertTrue(Util3D.isConvex(1e-9, poly(0, 0, 0, 0, 1, 1, 1, 1, 0))); // clockwise is fine
		assertTrue(Util3D.isConvex(1e-9, poly(0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1))); // repeated point
		assertFalse(Util3D.isConvex(1e-9, poly(0, 0, 0, 4, 0, 4, 2, 2, 2, 2, 4, 0, 4))); // L shape
		assertFalse(Util3D.isConvex(1e-9, poly(0, 0, 0, 1, 1, 1, 0, 0, 1))); // bow tie
		double[] star = new double[10];
		for (int i = 0; i < 5; i++) {
			star[2 * i] = Math.cos(i * 4 * Math.PI / 5);
			star[2 * i + 1] = Math.sin(i * 4 * Math.PI / 5);
		}
		assertFalse(Util3D.isConvex(1e-9, poly(0, star)));
		assertFalse(Util3D.isConvex(1e-9, poly(0, 0, 0, 1, 1, 2, 2))); // no area
	}
}
