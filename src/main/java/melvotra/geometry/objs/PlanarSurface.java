package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * Represents an infinite, planar surface, with no elements
 * 
 *
 */
public class PlanarSurface extends AFace {
	private static final long serialVersionUID = 1L;

	public final Plane3d plane;

	public PlanarSurface(Plane3d plane) {
		this.plane = plane;
	}

	@Override
	public PlanarSurface flipOrient() {
		return new PlanarSurface(plane.negate());
	}
	/**
	 * A shared box that is infinite on every axis, used when the plane is not axis-aligned.
	 */
	private static final AABox s_infBox = new AABox(
			Double.NEGATIVE_INFINITY,
			Double.NEGATIVE_INFINITY,
			Double.NEGATIVE_INFINITY,
			Double.POSITIVE_INFINITY,
			Double.POSITIVE_INFINITY,
			Double.POSITIVE_INFINITY);

	@Override
	public AABox getBoundingBox(AABox aabb) {
		// Components within 1e-09 of zero count as zero. The plane is x*X + y*Y + z*Z + w = 0, so
		// a unit normal of ±1 puts the plane at -component * w. For example, (0,0,1,-2) and
		// (0,0,-1,2) both give Z = 2.
		boolean x0 = theUtil.eq0(plane.x, 1e-09);
		boolean y0 = theUtil.eq0(plane.y, 1e-09);
		if (x0 && y0) {
			// assume x,y = 0,0; z = 1 and w is an offset along the z axis
			aabb.add(new AABox(
					Double.NEGATIVE_INFINITY,
					Double.NEGATIVE_INFINITY,
					-plane.z * plane.w,
					Double.POSITIVE_INFINITY,
					Double.POSITIVE_INFINITY,
					-plane.z * plane.w));
			return aabb;
		}

		boolean z0 = theUtil.eq0(plane.z, 1e-09);
		if (x0 && z0) {
			// assume x,z = 0,0; y = 1 and w is an offset along the y axis
			aabb.add(new AABox(
					Double.NEGATIVE_INFINITY,
					-plane.y * plane.w,
					Double.NEGATIVE_INFINITY,
					Double.POSITIVE_INFINITY,
					-plane.y * plane.w,
					Double.POSITIVE_INFINITY));
			return aabb;
		}

		if (y0 && z0) {
			// assume y,z = 0,0; x = 1 and w is an offset along the x axis
			aabb.add(new AABox(
					-plane.x * plane.w,
					Double.NEGATIVE_INFINITY,
					Double.NEGATIVE_INFINITY,

					-plane.x * plane.w,
					Double.POSITIVE_INFINITY,
					Double.POSITIVE_INFINITY));

			return aabb;
		}

		// don't have a good way to handle this
		aabb.add(s_infBox);
		return aabb;
	}

	@Override
	public void getBoundary(List<ICurve> boundary) {
		// nothing to add
		return;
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
	public IFace optimize(IPointOptimizer pool) {
		// no points to optimize
		return this;
	}

	@Override
	public IFace transform(TransformInfo ti, int options) {
		if (ti.isIdentity()) {
			return this;
		}

		return new PlanarSurface(plane.transformBy(ti.getMatrix()));
	}

	@Override
	public Pair<Mesh, Boolean> triangulate(double errorTol, boolean ccw) {
		// infinite surface, degenerate mesh
		return new Pair<>(new Mesh(new Point3d[0], new int[0], (byte) 2), ccw);
	}

	@Override
	public void pickBox(Object source, IElemSource<Boolean> visFaceEdges, IIsectFilter filter, ConvexHull region, IBoxCollector isects)
			throws CancelObjectPicking {
		if (filter.acceptGeomType(source, GeomType.FACE)) {
			// FIXME: extend region to x m in 2 directions, then check intersections against points
			// or convexHull from all of the points
			// this is obviously a potentially bad approximation
		}
	}

	@Override
	public void pickPoints(IIsectCollector isects, IIsectFilter filter, Object source, IElemSource<Boolean> creases, Point3d rayBegin,
			Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		if (filter.acceptGeomType(source, GeomType.FACE)) {
			// Hits farther than maxDist along the ray are not reported; 1e-06 is the intersection
			// tolerance.
			Point3d p = Inter3D.rayPlaneIntersection(rayBegin, rayDirN, maxDist, plane, 1e-06);
			if (p != null) {
				// The surface is reported as primitive 0, and its normal is fetched only when
				// needed.
				isects.addFace(source, p, 0, () -> this, plane::getNormal, NO_ELEMENTS);
			}
		}
	}

	@Override
	public Point3d project(Point3d p) {
		return plane.projectOntoPlane(p);
	}

	@Override
	public IFace.PointClassify classify(Point3d p, double tol) {
		// everything is in the plane, simpler to assume that everything is inside here
		// FIXME: potentially bad assumption for manifold solids
		return IFace.PointClassify.INSIDE;
	}
}
