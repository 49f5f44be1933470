package melvotra.geometry;

import javax.vecmath.Point3d;

/**
 * A convex box with six faces given by its 8 corners (a view frustum):
 * p1..p4 run around one face, and p5..p8 are the corners of the opposite
 * face joined to p1..p4 in turn.
 */
public class Box3d extends ConvexHull {
	public Box3d(Point3d p1, Point3d p2, Point3d p3, Point3d p4, Point3d p5, Point3d p6, Point3d p7, Point3d p8) {
		super(outward(new Point3d[] { p1, p2, p3, p4, p5, p6, p7, p8 },
				new Plane3d(true, p1, p5, p6, p2),
				new Plane3d(true, p2, p6, p7, p3),
				new Plane3d(true, p3, p7, p8, p4),
				new Plane3d(true, p4, p8, p5, p1),
				new Plane3d(true, p1, p2, p3, p4),
				new Plane3d(true, p5, p8, p7, p6)));
	}

	/** Turns each plane so that the centre of the corners lies on its negative side */
	private static Plane3d[] outward(Point3d[] corners, Plane3d... planes) {
		Point3d centre = new Point3d();
		for (Point3d p : corners) {
			centre.add(p);
		}
		centre.scale(1.0 / corners.length);
		for (int i = 0; i < planes.length; i++) {
			if (planes[i].distance(centre) > 0) {
				planes[i] = planes[i].negate();
			}
		}
		return planes;
	}
}
