package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * Search query for the boxes a line segment passes through. A box is never
 * inside a segment, so a box is either OUTSIDE or INTERSECTS.
 */
public class LineSegRTreeTest implements ITest<AABox> {
	private final Point3d d_p1;
	private final Vector3d d_dir;

	public LineSegRTreeTest(Point3d p1, Point3d p2) {
		d_p1 = p1;
		// The direction is not normalized, so the parameter reaches p2 at 1.
		d_dir = Util3D.vector(p1, p2);
	}

	@Override
	public Containment test(AABox bb) {
		if (!bb.isValid()) {
			return Containment.OUTSIDE;
		}
		double[] t = Inter3D.rayAABoxIsect(d_p1, d_dir, bb.getMin(), bb.getMax(), 0);
		// A box whose entry parameter is past 1 lies beyond p2 and counts as outside.
		return (t != null && t[0] <= 1) ? Containment.INTERSECTS : Containment.OUTSIDE;
	}
}
