/*
 * Wraps one position as a vertex primitive. Its bounding box is the point itself, transforms map
 * the point through the matrix, and picking reports it as a vertex when the filter accepts
 * vertices and, for box picking, the region holds it.
 */
package melvotra.geometry.objs;


import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;

/**
 * A single vertex.
 */
public class Point extends APrimitive {
	static final long serialVersionUID = 1L;

	public final Point3d p;

	public Point(Point3d p) {
		this.p = p;
	}

	@Override
	public Point optimize(IPointOptimizer pool) {
		Point3d np = pool.getExisting(p);
		// Keeps this instance when the pool already holds this very Point3d.
		return (np == p) ? this : new Point(np);
	}

	@Override
	public AABox getBoundingBox(AABox aabb) {
		aabb.add(p);
		return aabb;
	}

	@Override
	public boolean getBakeTransform() {
		return true;
	}

	@Override
	public Point transform(TransformInfo ti, int options) {
		if (ti.isIdentity()) {
			return this;
		}

		// Only the point is mapped, and the options are not consulted.
		return new Point(Util3D.xform(ti.getMatrix(), p));
	}





	@Override
	public int getPrimType() {
		return VERTEX;
	}



	@Override
	public void pickBox(Object source, IElemSource<Boolean> visFaceEdges, IIsectFilter filter, ConvexHull region, IBoxCollector isects)
			throws CancelObjectPicking {
		// Containment allows a small fixed tolerance, so a point on the region's boundary is still
		// picked.
		if (filter.acceptGeomType(source, GeomType.VERTEX) && region.contains(p, 1e-06)) {
			isects.addNonFace(source, 0, NO_ELEMENTS);
		}
	}

	@Override
	public void pickPoints(IIsectCollector isects, IIsectFilter filter, Object source, IElemSource<Boolean> visFaceEdges, Point3d rayBegin,
			Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		if (filter.acceptGeomType(source, GeomType.VERTEX)) {
			// Reported as a vertex with element index 0.
			isects.addNonFace(source, p, GeomType.VERTEX, 0, NO_ELEMENTS);
		}
	}


}
