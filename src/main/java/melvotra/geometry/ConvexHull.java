package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * A convex region bounded by planes whose normals point away from it (it may
 * be infinite, like a view frustum without near and far planes). Used as a
 * picking region.
 */
public class ConvexHull implements ITest<AABox> {
	private final Plane3d[] d_planes;

	public ConvexHull(Plane3d... planes) {
		d_planes = planes;
	}

	/** The bounding planes (the array itself: do not change it) */
	public Plane3d[] getPlanes() {
		return d_planes;
	}

	/** True if p is inside the region or within tol of it */
	public boolean contains(Point3d p, double tol) {
		for (Plane3d plane : d_planes) {
			if (plane.distance(p) > tol) {
				return false;
			}
		}
		return true;
	}

	/** True if any part of the segment ab lies within tol of the region */
	public boolean intersectsLineSeg(Point3d a, Point3d b, double tol) {
		double t0 = 0, t1 = 1;
		for (Plane3d plane : d_planes) {
			double da = plane.distance(a) - tol;
			double db = plane.distance(b) - tol;
			if (da > 0 && db > 0) {
				return false;
			}
			if (da > 0) {
				t0 = Math.max(t0, da / (da - db)); // enters here
			} else if (db > 0) {
				t1 = Math.min(t1, da / (da - db)); // leaves here
			}
			if (t0 > t1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True if any part of the convex polygon (lying in plane) is within tol of
	 * the region: clips the polygon by each bounding plane and checks that
	 * something is left.
	 */
	public boolean intersectsConvexPoly(double tol, Plane3d plane, Point3d[] poly) {
		List<Point3d> pts = Arrays.asList(poly);
		for (Plane3d bound : d_planes) {
			List<Point3d> kept = new ArrayList<>(pts.size() + 1);
			for (int m = 0; m < pts.size(); m++) {
				Point3d a = pts.get(m);
				Point3d b = pts.get((m + 1) % pts.size());
				double da = bound.distance(a) - tol;
				double db = bound.distance(b) - tol;
				if (da <= 0) {
					kept.add(a);
				}
				if ((da <= 0) != (db <= 0)) {
					kept.add(Util3D.linesegPoint(a, b, da / (da - db)));
				}
			}
			if (kept.isEmpty()) {
				return false;
			}
			pts = kept;
		}
		return true;
	}

	/** Returns the region transformed by the (invertible) matrix m */
	public ConvexHull transform(Matrix4d m) {
		Plane3d[] planes = new Plane3d[d_planes.length];
		for (int i = 0; i < planes.length; i++) {
			planes[i] = d_planes[i].transformBy(m);
		}
		return new ConvexHull(planes);
	}

	/**
	 * Where bb lies relative to the region. May answer INTERSECTS for a box
	 * that lies just outside near an edge of the region.
	 */
	@Override
	public Containment test(AABox bb) {
		if (!bb.isValid()) {
			return Containment.OUTSIDE;
		}
		Point3d min = bb.getMin();
		Point3d max = bb.getMax();
		boolean inside = true;
		for (Plane3d plane : d_planes) {
			// distances of the box corners nearest to and farthest along the normal
			double near = plane.w + along(plane.x, min.x, max.x) + along(plane.y, min.y, max.y) + along(plane.z, min.z, max.z);
			double far = plane.w + along(plane.x, max.x, min.x) + along(plane.y, max.y, min.y) + along(plane.z, max.z, min.z);
			if (near > 0) {
				return Containment.OUTSIDE;
			}
			if (far > 0) {
				inside = false;
			}
		}
		return inside ? Containment.INSIDE : Containment.INTERSECTS;
	}

	/** n * lo if n is positive, n * hi if negative, 0 if zero (even for an infinite extent) */
	private static double along(double n, double lo, double hi) {
		return (n > 0) ? n * lo : (n < 0) ? n * hi : 0;
	}
}
