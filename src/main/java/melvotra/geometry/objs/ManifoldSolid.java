package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.LineSegRTreeTest;
import melvotra.geometry.RTree;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;

/**
 * Represents a manifold solid (closed surface), with its bounds and an
 * optional R-tree of its faces
 */
public class ManifoldSolid {
	public final IGeom solid;
	public final AABox bounds;
	public final RTree<IFace> search;

	/**
	 * positive is true for both INSIDE and ON_BOUNDARY, meaning "not outside".
	 */
	public enum PointClassify {
		INSIDE(true),
		ON_BOUNDARY(true),
		OUTSIDE(false);
		
		public final boolean positive;
		
		private PointClassify(boolean positive) {
			this.positive = positive;
		}
	};
	
	public ManifoldSolid(IGeom solid, boolean calcRTree) {
		this(solid, solid.getBoundingBox(new AABox()), calcRTree);
	}
	
	/**
	 * Create a new manifold solid
	 *
	 * <p>
	 * A <code>solid</code> is a closed topological surface, and all faces have an oriented unit normal
	 * facing away from its interior.
	 *
	 * @param solid
	 * @param bounds
	 */
	public ManifoldSolid(IGeom solid, AABox bounds, boolean calcRTree) {
		// Without an R-tree, search is null and find returns every face.
		this(solid, bounds, calcRTree ? calcRTree(solid) : null);
	}
	
	/**
	 * Create a new manifold solid
	 *
	 * <p>
	 * A <code>solid</code> is a closed topological surface, and all faces have an oriented unit normal
	 * facing away from its interior.
	 *
	 * @param solid
	 * @param bounds
	 */
	public ManifoldSolid(IGeom solid, AABox bounds, RTree<IFace> search) {
		this.solid = solid;
		this.bounds = bounds;
		this.search = search;
	}

	/**
	 * Find all faces in this manifold matching the query
	 * @param test
	 * @return
	 */
	public Collection<IFace> find(ITest<AABox> test) {
		if (search != null) {
			List<IFace> result = new ArrayList<>();
			search.find(test, (f,c) -> {
				if (c.positive) {
					result.add(f);
				}
			});

			return result;
		} else {
			// no search tree: return all faces
			return GeomUtil.explode(solid, IFace.class);
		}
	}

	private static RTree<IFace> calcRTree(IGeom solid) {
		RTree<IFace> tree = new RTree<>();
		for (IFace face: GeomUtil.explode(solid, IFace.class)) {
			AABox bounds = face.getBoundingBox(new AABox());
			// Faces whose bounding box is not valid are never inserted, so find cannot return them
			// when a tree exists.
			if (bounds.isValid()) {
				tree.insert(bounds, face);
			}
		}
		return tree;
	}
	
	/**
	 * Classify the provided point against this manifold surface
	 *
	 * <p>
	 * This is done by shooting a ray in a random direction and counting the
	 * number of intersections.  If the number of intersections is odd, then the
	 * point is in the interior, otherwise it is outside
	 * @param p
	 * @param tol
	 * @return
	 */
	public PointClassify classify(Point3d p, double tol) {
		// The fixed seed makes the ray direction the same on every call, so a given point always
		// classifies the same way.
		Random random = new Random(1);
		Vector3d testVec = Util3D.newRandomVector(random);
		return classify(this, p, testVec, tol);
	}

	/**
	 * Classify the provided point against this manifold surface
	 *
	 * <p>
	 * This is done by shooting a ray and counting the
	 * number of intersections.  If the number of intersections is odd, then the
	 * point is in the interior, otherwise it is outside
	 * @param rayp
	 * @param raydir
	 * @param tol
	 * @return
	 */
	private static PointClassify classify(ManifoldSolid solid, Point3d rayp, Vector3d raydir, double tol) {
		AABox bounds = solid.bounds;
		// A point outside the bounds, widened by tol, cannot be inside the solid.
		if (!bounds.contains(rayp, tol)) {
			return PointClassify.OUTSIDE;
		}

		// Element 1 of the result is the ray parameter where the ray leaves the bounds; p2 is that
		// exit point.
		double[] rayIsects = Inter3D.rayAABoxIsect(rayp, raydir, bounds.getMin(), bounds.getMax(), tol);
		if (rayIsects != null) {
			Point3d p2 = Util3D.linePoint(rayp, raydir, rayIsects[1]);

			ITest<AABox> tester;
			Collection<IFace> potFaces;
			// When the exit point coincides with the start, a segment search would be degenerate,
			// so the search uses a box around the point instead.
			if (rayp.epsilonEquals(p2, tol)) {
				// rayp is essentially on the bounds; search around the point itself
				tester = new AABox(rayp);
				potFaces = solid.find(tester);
			} else {
				tester = new LineSegRTreeTest(rayp, p2);
				potFaces = solid.find(tester);
			}

			// Extends the test segment to twice the exit parameter, with a minimum of 1, so it
			// reaches past the bounds. For example, an exit at t = 3 gives t = 6, and an exit at t
			// = 0.2 gives t = 1.
			double p2t = Math.max(1.0, rayIsects[1] * 2);
			return classify(potFaces,
					new LineSeg3D(rayp, Util3D.linePoint(rayp, raydir, p2t)),
					tester, tol
					);
		}

		return PointClassify.OUTSIDE;
	}

	/**
	 * Placeholder pick source; the local collector ignores the source object.
	 */
	private static final Object s_dummySrc = new Object();
	/** Accepts only face intersections */
	private static final IIsectFilter s_faceIsectFilter = new IIsectFilter() {
		@Override
		public boolean acceptPickObject(Object obj) {
			return true;
		}

		@Override
		public boolean acceptPickObjType(Class type) {
			return true;
		}

		@Override
		public boolean acceptIntersection(IsectInfo info) {
			return true;
		}

		@Override
		public boolean acceptGeomType(Object source, GeomType type) {
			// Only face hits count toward the parity. Edge and vertex hits are filtered out.
			return (type == GeomType.FACE);
		}
	};

	/**
	 * Classify the start point of testCurve
	 *
	 * @param faces
	 * @param testCurve
	 * @param tester
	 * @param tol
	 * @return
	 */
	private static PointClassify classify(Collection<IFace> faces, LineSeg3D testCurve, ITest<AABox> tester, double tol) {
		int numIsects = 0;
		List<Point3d> isectPoints = new ArrayList<>();
		IIsectCollector isects = new IIsectCollector() {
			@Override
			public void validate() throws CancellationException {
			}

			@Override
			public void addInfinite(Object obj, Point3d p, GeomType type, IPrimitive prim) {
			}
			
			@Override
			public void addFace(Object obj, Point3d p, int primIx, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal,
					IPrimElements faceElements) {
				isectPoints.add(p);
			}

			@Override
			public void addNonFace(Object obj, Point3d p, GeomType type, int primIx, IPrimElements primElements) {
				isectPoints.add(p);
			}
		};

		Vector3d testDir = testCurve.getDir();
		Util3D.safeNormalize(testDir, tol);
		Vector3d testCurveDir = testCurve.getDirN();
		double testCurveLen = testCurve.length();
		for (IFace face : faces) {
			// The point list is shared across faces, so it is cleared before each face.
			isectPoints.clear();
			// The pick distance is limited to the segment length, so hits beyond testCurve.p2 are
			// ignored.
			face.pickPoints(isects, s_faceIsectFilter, s_dummySrc, Elements.ALL_CREASE, testCurve.p1, testCurveDir, testCurveLen, tester);

			if (!isectPoints.isEmpty()) {
				// find the minimum point, which should be closest to testCurve.p1
				double mint = isectPoints.stream().mapToDouble(p -> Util3D.tOnLineSeg(testCurve.p1, testCurve.p2, p)).min().getAsDouble();
				// If the nearest hit on any face lies within tol of the start point, the point is
				// on the surface and the search stops.
				if (testCurve.get(mint).epsilonEquals(testCurve.p1, tol)) {
					// point is ON the boundary
					return PointClassify.ON_BOUNDARY;
				}

				numIsects += isectPoints.size();
			}
		}

		// An odd number of crossings means inside, and an even number (including zero) means
		// outside.
		return (numIsects % 2 != 0) ? PointClassify.INSIDE : PointClassify.OUTSIDE;
	}
}
