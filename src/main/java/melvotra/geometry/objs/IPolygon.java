package melvotra.geometry.objs;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.TriSurface;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.theUtil;

/**
 * An IPolygon is a planar polygon with vertices assigned to one or more loops
 */
public interface IPolygon extends IPlanarFace, IManipulatable {
	/**
	 * Returns the number of loops in the polygon
	 * @return
	 */
	int getNumLoops();
	
	/**
	 * Returns the number of (unique) vertices in loop ix
	 * Loop ix must be a number from 0 -> {@link #getNumLoops()} - 1
	 * @return
	 */
	int getNumPoints(int loopIx);

	/**
	 * Returns the nth (unique) point from the specified loop
	 * @param loopIx
	 * @param pointIx
	 * @return
	 */
	Point3d getPoint(int loopIx, int pointIx);
	
	/**
	 * Returns the normal of the polygon, or the zero vector if it has no valid normal
	 * @param ccw
	 * @return
	 */
	default Vector3d getNormal(boolean ccw) {
		// The zero vector returned here is the same object on every call, so callers must not
		// modify it.
		Vector3d normal = getNormalIfValid(ccw);
		return (normal != null) ? normal : GeomConstants.VEC3D_ZERO;
	}
	
	/**
	 * Only loop 0 is used, so any other loops have no effect on the centroid.
	 */
	default Point3d getCentroid() {
		return Util3D.simplePolygonCentroid(getLoop(0));
	}
	
	/**
	 * Loop 0 is taken as the outer loop and every later loop is subtracted as a hole. For example,
	 * an outer area of 10 with holes of 3 and 2 gives 5. A polygon with no loops gives 0.
	 */
	default double getArea() {
		double area = 0;
		int nloops = getNumLoops();
		if (nloops >= 1) {
			IntToDoubleFunction getLoopArea = (loopIx) -> Util3D.simplePolygonArea(getLoop(loopIx));
			
			// calculate area as
			// (area of outer loop) - (area of other loops)
			area += getLoopArea.applyAsDouble(0);
			for (int m = 1; m < nloops; m++) {
				area -= getLoopArea.applyAsDouble(m);
			}
		}
		return area;
	}

	/**
	 * Returns a list holding the points of polygon loop ix
	 * Loop ix must be in the range 0 -> {@link #getNumLoops()} - 1
	 *
	 * Implementations <b>must not</b> call this methods to return the point data of classes implementing this interface
	 * The point data must come from accessors {@link #getNumLoops()}, {@link #getNumPoints(int)}, and {@link #getPoint(int, int)}
	 * @param ix The loop index
	 * @return
	 */
	default List<Point3d> getLoop(int ix) {
		// Built from getNumPoints and getPoint. This is why those accessors must not call getLoop:
		// each would call the other without end.
		return theUtil.toList(i -> getPoint(ix, i), getNumPoints(ix));
	}
	
	Vector3d getNormalIfValid(boolean ccw);

	@Override
	IPolygon transform(TransformInfo ti, int options);

	@Override
	IPolygon optimize(IPointOptimizer pool);

	@Override
	IPolygon flipOrient();

	@Override
	default void pickBox(Object source, IElemSource<Boolean> visFaceEdges, IIsectFilter filter, ConvexHull region, IBoxCollector isects)
			throws CancelObjectPicking {
		// A polygon is a single primitive, so picks report it as primitive index 0.
		PolyUtil.pickBox(source, 0, this, filter, region, isects);
	}

	@Override
	default void pickPoints(IIsectCollector isects, IIsectFilter filter, Object source, IElemSource<Boolean> visFaceEdges, Point3d rayBegin,
			Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
		PolyUtil.pickPoints(source, 0, this, isects, filter, visFaceEdges, rayBegin, rayDirN, maxDist, tester);
	}

	@Override
	default Point3d project(Point3d p) {
		return getPlane(true).projectOntoPlane(p);
	}

	@Override
	default IFace.PointClassify classify(Point3d p, double tol) {
		return PolyUtil.classify(this, p, tol);
	}

	@Override
	default void generateManipHandles(Consumer<? super IHandle> handles) {
		PolyUtil.generateManipHandles(this, handles);
	}
	
	@Override
	default IPolygon toPoly(double edgeTol) {
		return this;
	}

	@Override
	default void getBoundary(List<ICurve> boundary) {
		PolyUtil.getBoundary(boundary, this);
	}
	
	/**
	 * Return the total number of verts in a polygon, including duplicate verts
	 * @return
	 */
	default int getNumVerts() {
		return PolyUtil.getNumVerts(this);
	}

	@Override
	default public boolean getBakeTransform() {
		return true;
	}

	default Supplier<Point3d> getPointGenerator(Random r) {
		// Triangulates with an error tolerance of 0 and samples the resulting triangles.
		Mesh tris = triangulate(0);
		TriSurface gen = new TriSurface();
		gen.addTris(tris.vertices, tris.indices);
		return gen.getPointGenerator(r);
	}

	default Supplier<Point3d> getPointGenerator(Random r, boolean allowEdges, double tol) {
		// implement by filtering points from getPointGenerator(Random)
		Supplier<Point3d> gen = getPointGenerator(r);
		if (allowEdges) {
			return gen;
		} else {
			// Tries at most 10 samples and keeps only points classified INSIDE. Boundary points
			// are rejected, and callers must handle the null returned when all 10 samples fail.
			return () -> {
				for (int m = 0; m < 10; m++) {
					Point3d p = gen.get();
					if (p != null) {
						IFace.PointClassify pc = classify(p, tol);
						if (pc == IFace.PointClassify.INSIDE) {
							return p;
						}
					}
				}

				return null;
			};
		}
	}
}
