/*
 * Models a straight segment between two endpoint references and serves it to the curve, picking
 * and manipulation interfaces. Parametric points, tangents and projections are computed from p1
 * and p2 through Util3D and Inter3D helpers. The endpoints are final and held as given, so
 * operations that change geometry (transform, trim, reverse, optimize) return a new LineSeg
 * instead of mutating this one.
 */
package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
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

public class LineSeg extends ACurve implements ILinearCurve, IManipulatable, IParametricCurve {
	static final long serialVersionUID = 1L;

	public final Point3d p1;
	public final Point3d p2;

	public LineSeg(Point3d p1, Point3d p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LineSeg)) {
			return false;
		}

		// Plain equality is orientation-sensitive: a segment equals its reverse only through
		// equals(seg, false).
		return equals((LineSeg) obj, true);
	}
	
	/**
	 * 
	 * @param seg
	 * @param compareOrient if false, then return true if orientation of <code>this</code> is
	 *     the same as <code>seg</code> or opposite of <code>seg</code>
	 * @return
	 */
	public boolean equals(LineSeg seg, boolean compareOrient) {
		if (seg == this) {
			return true;
		}

		if (!compareOrient) {
			return (p1.equals(seg.p1) && p2.equals(seg.p2)) ||
					(p1.equals(seg.p2) && p2.equals(seg.p1));
		} else {
			return (p1.equals(seg.p1) && p2.equals(seg.p2));
		}
	}

	@Override
	public int getNumVerts() {
		return 2;
	}

	@Override
	public Point3d getVert(int ix) {
		// Any index other than 0 yields p2, so ix 1 and ix 5 both return p2.
		return (ix == 0) ? p1 : p2;
	}

	public double getT(Point3d p) {
		return Util3D.tOnLineSeg(p1, p2, p);
	}

	@Override
	public Point3d get(double t) {
		return Util3D.linesegPoint(p1, p2, t);
	}

	@Override
	public LineSeg optimize(IPointOptimizer pool) {
		Point3d np1 = pool.getExisting(p1);
		Point3d np2 = pool.getExisting(p2);
		// Returns this when the pool hands back the same instances, letting callers detect an
		// unchanged segment by reference.
		return (np1 == p1 && np2 == p2) ? this : new LineSeg(np1, np2);
	}

	@Override
	public AABox getBoundingBox(AABox aabb) {
		aabb.add(p1);
		aabb.add(p2);
		return aabb;
	}

	@Override
	public Vector3d getTangent(double t, ICurve.Orient orient, boolean normalize) {
		// parametric tangent vector is fixed
		Vector3d tan;
		// POSITIVE gives p2 - p1; every other orientation gives p1 - p2.
		switch (orient) {
		case POSITIVE:
			tan = Util3D.vector(p1, p2);
			break;
		default:
			tan = Util3D.vector(p2, p1);
			break;
		}

		if (normalize) {
			Util3D.safeNormalize(tan, 1e-09);
		}

		return tan;
	}

	public Point3d evaluate(double t) {
		// At exactly 0 or 1 a copy of the endpoint is returned, so the result matches the endpoint
		// exactly and does not share the final field.
		if (t == 0.0) {
			return new Point3d(p1);
		} else if (t == 1.0) {
			return new Point3d(p2);
		} else {
			return Util3D.linesegPoint(p1, p2, t);
		}
	}

	public LineSeg negate() {
		return new LineSeg(this.p2, this.p1);
	}

	public LineSeg trim(double t1, double t2) {
		// Only the full range 0 to 1 reuses this; t1 = 0.8, t2 = 0.2 gives a new segment running
		// backwards from the 0.8 point to the 0.2 point.
		if (t1 == 0 && t2 == 1.0) {
			return this;
		} else {
			return new LineSeg(evaluate(t1), evaluate(t2));
		}
	}

	public double length() {
		return p1.distance(p2);
	}
	
	public double lengthSq() {
		return p1.distanceSquared(p2);
	}

	@Override
	public boolean getBakeTransform() {
		return true;
	}

	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF() {
		return IDOF.FREE;
	}

	@Override
	public LineSeg transform(TransformInfo ti, int options) {
		if (ti.isIdentity()) {
			return this;
		}

		Matrix4d xform = ti.getMatrix();
		return new LineSeg(
				Util3D.xform(xform, p1),
				Util3D.xform(xform, p2));
	}

	@Override
	public Mesh getSegments(double errorTol) {
		Point3d[] points = new Point3d[] {p1, p2};
		return new Mesh(points, new int[]{0, 1}, (byte) 1);
	}

	@Override
	public void pickBox(Object source, IElemSource<Boolean> visFaceEdges, IIsectFilter filter, ConvexHull region, IBoxCollector isects)
			throws CancelObjectPicking {
		// A hit is recorded as prim index 0 with no elements when the hull meets the segment
		// within 1e-06.
		if (filter.acceptGeomType(source, GeomType.EDGE) && region.intersectsLineSeg(p1, p2, 1e-06)) {
			isects.addNonFace(source, 0, NO_ELEMENTS);
		}
	}

	@Override
	public void pickPoints(IIsectCollector isects, IIsectFilter filter, Object source, IElemSource<Boolean> creases, Point3d rayBegin,
			Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		if (filter.acceptGeomType(source, GeomType.EDGE_VERTEX)) {
			isects.addNonFace(source, p1, GeomType.EDGE_VERTEX, 0, NO_ELEMENTS);
			isects.addNonFace(source, p2, GeomType.EDGE_VERTEX, 0, NO_ELEMENTS);
		}

		if (filter.acceptGeomType(source, GeomType.EDGE)) {
			double[] isect = Inter3D.rayLineSegProximityT(rayBegin, rayDirN, maxDist, p1, p2, 1e-06);
			if (isect != null) {
				// isect[1] is used as the parameter along p1 to p2 for the reported point.
				Point3d ip = Util3D.linesegPoint(p1, p2, isect[1]);
				isects.addNonFace(source, ip, GeomType.EDGE, 0, NO_ELEMENTS);
			}
		}
	}

	@Override
	public Point3d project(Point3d p, double tol) {
		// tol is not used here.
		return Inter3D.nearestPointOnLineSeg(p1, p2, p);
	}

	@Override
	public ILinearCurve newCurve(Point3d... points) {
		// The assert only runs with assertions enabled; otherwise extra points are ignored and
		// fewer than two throw an index error.
		assert points.length == 2;
		return new LineSeg(points[0], points[1]);
	}

	@Override
	public LineSeg reverse() {
		// Builds the same swapped-endpoint segment as negate.
		return new LineSeg(p2, p1);
	}
}
