/*
 * Checks snap constraints. ConstraintUtil.intersect combines null, line, plane and point
 * constraints into the constraint lying on both, or throws NoIntersectionException when they share
 * nothing. conflict must report which pairs cannot be combined. Each constraint must snap a ray or
 * a point, and a plane must move under a matrix.
 */
package melvotra.scene3d.picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.Plane3d;
import melvotra.scene3d.picking.ConstraintUtil.NoIntersectionException;

class ConstraintUtilTest
{
	private static final Vector3d X = new Vector3d(1, 0, 0), Y = new Vector3d(0, 1, 0), Z = new Vector3d(0, 0, 1);
	private static final Point3d O = new Point3d();
	/**
	 * Passed wherever the snap methods take a progress callback; it does nothing.
	 */
	private static final Runnable NO_PROGRESS = () -> {};

	@Test
	void intersectCombinesConstraints() throws Exception
	{
		// through the general form, which orders the pair itself
		ISnapConstraint xAxis = new LineConstraint(O, X), none = null;
		// A null side adds nothing: the other constraint comes back as the same object, and two
		// nulls give null.
		assertSame(xAxis, ConstraintUtil.intersect(none, xAxis));
		assertNull(ConstraintUtil.intersect(none, none));

		// two crossing lines meet in a point
		ISnapConstraint crossing = ConstraintUtil.intersect(xAxis, (ISnapConstraint)new LineConstraint(new Point3d(2, -1, 0), Y));
		assertEquals(new Point3d(2, 0, 0), ((PointConstraint)crossing).p);

		// a line through a plane, in either order
		ISnapConstraint zPlane = new PlanarConstraint(new Plane3d(Z, new Point3d(0, 0, 3)));
		// The vertical line through (1, 1) pierces the plane z = 3 at (1, 1, 3); the comparison
		// uses a tolerance.
		ISnapConstraint pierce = ConstraintUtil.intersect(zPlane, (ISnapConstraint)new LineConstraint(new Point3d(1, 1, 0), Z));
		assertTrue(((PointConstraint)pierce).p.epsilonEquals(new Point3d(1, 1, 3), 1e-12));

		// two planes meet in a line that lies on both
		PlanarConstraint xPlane = new PlanarConstraint(new Plane3d(X, new Point3d(2, 0, 0)));
		Plane3d zPlane3d = ((PlanarConstraint)zPlane).plane;
		// x = 2 and z = 3 meet in a line along y: its direction has no x or z part, and its point
		// lies on both planes.
		LineConstraint line = (LineConstraint)ConstraintUtil.intersect(zPlane, (ISnapConstraint)xPlane);
		assertEquals(0, Math.abs(line.dir.dot(X)) + Math.abs(line.dir.dot(Z)), 1e-12);
		assertEquals(0, xPlane.plane.distance(line.p), 1e-12);
		assertEquals(0, zPlane3d.distance(line.p), 1e-12);

		// skew lines, parallel lines, parallel planes, a point off a plane
		assertThrows(NoIntersectionException.class,
				() -> ConstraintUtil.intersect(xAxis, (ISnapConstraint)new LineConstraint(new Point3d(0, 0, 1), Y)));
		// A line along x at y = 1 is parallel to the x axis and never meets it.
		assertThrows(NoIntersectionException.class,
				() -> ConstraintUtil.intersect(xAxis, (ISnapConstraint)new LineConstraint(new Point3d(0, 1, 0), X)));
		// z = 0 and z = 3 share a normal and never meet.
		assertThrows(NoIntersectionException.class,
				() -> ConstraintUtil.intersect(zPlane, (ISnapConstraint)new PlanarConstraint(new Plane3d(Z, O))));
		// The origin lies 3 units off the plane z = 3.
		assertThrows(NoIntersectionException.class,
				() -> ConstraintUtil.intersect(zPlane, (ISnapConstraint)new PointConstraint(O)));
	}

	@Test
	void conflicts()
	{
		LineConstraint xAxis = new LineConstraint(O, X);
		// Directions at right angles conflict here, the second having length 5; a 45-degree pair
		// does not.
		assertTrue(ConstraintUtil.conflict(xAxis, new LineConstraint(O, new Vector3d(0, 5, 0))));
		assertFalse(ConstraintUtil.conflict(xAxis, new LineConstraint(O, new Vector3d(1, 1, 0))));
		// a line along a plane's normal conflicts with it, a line in the plane does not
		PlanarConstraint xPlane = new PlanarConstraint(new Plane3d(X, O));
		assertTrue(ConstraintUtil.conflict(xPlane, xAxis));
		assertFalse(ConstraintUtil.conflict(new LineConstraint(O, Y), xPlane));
		// A null constraint conflicts with nothing.
		assertFalse(ConstraintUtil.conflict(null, xAxis));
	}

	@Test
	void snapRayAndPoint()
	{
		Point3d eye = new Point3d(1, 2, 10);
		Vector3d down = new Vector3d(0, 0, -1);

		PlanarConstraint ground = new PlanarConstraint(new Plane3d(Z, O));
		// A downward ray from (1, 2, 10) meets the ground at (1, 2, 0); a ray along x never meets
		// it, which gives null.
		assertEquals(new Point3d(1, 2, 0), ground.snapRay(NO_PROGRESS, eye, down).v1);
		assertNull(ground.snapRay(NO_PROGRESS, eye, X));
		// A point snaps straight down onto the plane, giving (1, 2, 0).
		assertEquals(new Point3d(1, 2, 0), ground.snapPoint(NO_PROGRESS, eye).iterator().next().isectPoint);

		// the cursor sits on the ray where it passes the line; the snap lies on the line
		LineConstraint xAxis = new LineConstraint(O, X);
		var onLine = xAxis.snapRay(NO_PROGRESS, eye, down);
		// The ray passes over the x axis at (1, 2, 0), and the nearest point of the axis is (1, 0,
		// 0).
		assertEquals(new Point3d(1, 2, 0), onLine.v1);
		assertEquals(new Point3d(1, 0, 0), onLine.v2.iterator().next().isectPoint);
		// A ray parallel to the line gives null.
		assertNull(xAxis.snapRay(NO_PROGRESS, eye, X));
		assertEquals(new Point3d(1, 0, 0), xAxis.snapPoint(NO_PROGRESS, eye).iterator().next().isectPoint);

		PointConstraint point = new PointConstraint(new Point3d(3, 2, 0));
		var onPoint = point.snapRay(NO_PROGRESS, eye, down);
		// The cursor point is where the ray reaches z 0, while the snap is the constraint's own
		// point, (3, 2, 0).
		assertEquals(new Point3d(1, 2, 0), onPoint.v1);
		assertEquals(point.p, onPoint.v2.iterator().next().isectPoint);
		assertEquals(point.p, point.snapPoint(NO_PROGRESS, eye).iterator().next().isectPoint);

		Matrix4d shift = new Matrix4d();
		shift.set(new Vector3d(0, 0, 5));
		// Moving the ground plane by 5 in z gives the plane z = 5, which contains (7, 7, 5).
		assertEquals(0, ((PlanarConstraint)ground.transform(shift)).plane.distance(new Point3d(7, 7, 5)), 1e-12);
	}
}
