package melvotra.geometry.objs;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;

/**
 * A single vertex.
 */
public class Point implements IPrimitive {
	static final long serialVersionUID = 1L;

	public final Point3d p;

	public Point(Point3d p) {
		this.p = p;
	}

	@Override
	public Point optimize(IPointOptimizer pool) {
		Point3d np = pool.getExisting(p);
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
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF() {
		return IDOF.FREE;
	}

	@Override
	public Point transform(TransformInfo ti, int options) {
		if (ti.isIdentity()) {
			return this;
		}

		return new Point(Util3D.xform(ti.getMatrix(), p));
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo parentXform) {
		return false;
	}

	@Override
	public boolean isShell() {
		return true;
	}

	@Override
	public int getNumPrims(int types) {
		return ((types & VERTEX) != 0) ? 1 : 0;
	}

	@Override
	public Iterator<Byte> iteratePrimTypes(int offset) {
		// the offset skips that many primitives
		return (offset == 0) ? Collections.singleton(VERTEX).iterator() : Collections.emptyIterator();
	}

	@Override
	public int getPrimType() {
		return VERTEX;
	}

	@Override
	public boolean canExplode() {
		return false;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> geoms) {
		geoms.add(this);
		return geoms;
	}

	@Override
	public void pickBox(Object source, IElemSource<Boolean> visFaceEdges, IIsectFilter filter, ConvexHull region, IBoxCollector isects)
			throws CancelObjectPicking {
		if (filter.acceptGeomType(source, GeomType.VERTEX) && region.contains(p, 1e-06)) {
			isects.addNonFace(source, 0, NO_ELEMENTS);
		}
	}

	@Override
	public void pickPoints(IIsectCollector isects, IIsectFilter filter, Object source, IElemSource<Boolean> visFaceEdges, Point3d rayBegin,
			Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		if (filter.acceptGeomType(source, GeomType.VERTEX)) {
			isects.addNonFace(source, p, GeomType.VERTEX, 0, NO_ELEMENTS);
		}
	}

	@Override
	public void find(ITest<AABox> tester, IResult<? super FoundPrimitive> result) {
		Containment ctmt = tester.test(getBoundingBox(new AABox()));
		if (ctmt.positive) {
			result.mark(new FoundPrimitive(0, this), ctmt);
		}
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
		result.mark(this, Containment.INSIDE);
	}
}
