/*
 * Holds an array of points as an open chain whose segments join each point i to point i + 1, and
 * derives bounds, picking hits, nearest points and reversed or transformed copies from that one
 * array. No method here writes into the array. Methods that would change the shape return a new
 * PolyLine or this one. getVert and the mesh from getSegments hand out the stored points
 * themselves.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;

/**
 * An open chain of line segments through its points.
 */
public class PolyLine extends ACurve implements ILinearCurve, IManipulatable {
	static final long serialVersionUID = 1L;

	public final Point3d[] points;

	public PolyLine(Point3d[] points) {
		this.points = points;
	}

	@Override
	public int getNumVerts() {
		return points.length;
	}

	@Override
	public Point3d getVert(int ix) {
		return points[ix];
	}

	@Override
	public PolyLine optimize(IPointOptimizer pool) {
		Point3d[] npoints = optimize(pool, points);
		// Comparing the result by identity lets an unchanged line come back as this same instance,
		// so callers can detect "nothing pooled" without comparing points.
		return (npoints == points) ? this : new PolyLine(npoints);
	}

	@Override
	public AABox getBoundingBox(AABox aabb) {
		aabb.add(points);
		return aabb;
	}

	@Override
	public boolean getBakeTransform() {
		return true;
	}

	@Override
	public PolyLine transform(TransformInfo ti, int options) {
		if (ti.isIdentity()) {
			return this;
		}

		return new PolyLine(xform(ti.getMatrix(), points));
	}

	@Override
	public Mesh getSegments(double errorTol) {
		// The max keeps an empty array from giving a negative size: zero points give no segments,
		// while 4 points give 3 segments with indices 0,1, 1,2, 2,3.
		int numSegs = Math.max(0, points.length - 1);
		int[] indices = new int[2 * numSegs];
		for (int i = 0; i < numSegs; i++) {
			indices[2 * i] = i;
			indices[2 * i + 1] = i + 1;
		}
		return new Mesh(points, indices, (byte) 1);
	}

	@Override
	public void pickBox(Object source, IElemSource<Boolean> visFaceEdges, IIsectFilter filter, ConvexHull region, IBoxCollector isects)
			throws CancelObjectPicking {
		if (filter.acceptGeomType(source, GeomType.EDGE)) {
			for (int i = 0; i + 1 < points.length; i++) {
				// Stops at the first segment that touches the region, since one hit reports the
				// whole line as element 0.
				if (region.intersectsLineSeg(points[i], points[i + 1], 1e-06)) {
					// the whole polyline is one primitive
					isects.addNonFace(source, 0, NO_ELEMENTS);
					return;
				}
			}
		}
	}

	@Override
	public void pickPoints(IIsectCollector isects, IIsectFilter filter, Object source, IElemSource<Boolean> creases, Point3d rayBegin,
			Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		if (filter.acceptGeomType(source, GeomType.EDGE_VERTEX)) {
			for (Point3d p : points) {
				// Each vertex goes to the collector without a distance test against the ray.
				isects.addNonFace(source, p, GeomType.EDGE_VERTEX, 0, NO_ELEMENTS);
			}
		}

		if (filter.acceptGeomType(source, GeomType.EDGE)) {
			for (int i = 0; i + 1 < points.length; i++) {
				double[] isect = Inter3D.rayLineSegProximityT(rayBegin, rayDirN, maxDist, points[i], points[i + 1], 1e-06);
				if (isect != null) {
					// isect[1] is the parameter along segment i that places the reported hit
					// point; a null result means this segment is not near the ray within maxDist.
					Point3d ip = Util3D.linesegPoint(points[i], points[i + 1], isect[1]);
					isects.addNonFace(source, ip, GeomType.EDGE, 0, NO_ELEMENTS);
				}
			}
		}
	}

	@Override
	public Point3d project(Point3d p, double tol) {
		// With no points there is nothing to project onto. With one point there is no segment, so
		// a copy of that point is the answer.
		if (points.length == 0) {
			return null;
		}
		if (points.length == 1) {
			return new Point3d(points[0]);
		}

		Point3d nearest = null;
		double nearestDistSq = Double.POSITIVE_INFINITY;
		for (int i = 0; i + 1 < points.length; i++) {
			Point3d np = Inter3D.nearestPointOnLineSeg(points[i], points[i + 1], p);
			double distSq = np.distanceSquared(p);
			// Only a strictly smaller distance replaces the best, so a point equally near two
			// segments projects onto the earlier one.
			if (distSq < nearestDistSq) {
				nearest = np;
				nearestDistSq = distSq;
			}
		}
		return nearest;
	}

	@Override
	public ILinearCurve newCurve(Point3d... points) {
		// copied: handles keep changing the array they pass
		return new PolyLine(points.clone());
	}

	@Override
	public PolyLine reverse() {
		Point3d[] npoints = new Point3d[points.length];
		for (int i = 0; i < points.length; i++) {
			// Mirrors the index: with 3 points, points[0] lands in npoints[2] and points[1] stays
			// in the middle. The point objects are shared, not copied.
			npoints[points.length - 1 - i] = points[i];
		}
		return new PolyLine(npoints);
	}
}
