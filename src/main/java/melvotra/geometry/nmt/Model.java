package melvotra.geometry.nmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.IParametric3D;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.LineSegRTreeTest;
import melvotra.geometry.Plane3d;
import melvotra.geometry.RTree;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.ITest;
import melvotra.util.Filters;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Pair;

/**
 * Non-manifold boundary model: planar {@link Face}s bounded by loops of straight {@link Edge}s, which join
 * {@link Vertex}es. An edge may bound any number of faces. Every object carries group ids, which
 * {@link #merge(Model)} keeps apart where the models overlap.
 *
 */
public class Model implements Cloneable {
	/** Distance within which two points are the same */
	private static final double TOL = 1e-7;

	/** Where a point lies relative to a face */
	public enum FaceClassify {
		INSIDE(true),
		ON_EDGE(true),
		OUTSIDE(false);

		/** True if the point lies on the face (inside or on its boundary) */
		public final boolean on;

		private FaceClassify(boolean on) {
			this.on = on;
		}
	}

	/** Layout of the topology in a stream */
	public enum Version {
		V000
	}

	/** Faces, edges and vertices of a model */
	public static class Group implements Serializable {
		/** {@link Serializable} flag */
		static final long serialVersionUID = 1L;
		public final Set<Face> faces = new LinkedHashSet<>();
		public final Set<Edge> edges = new LinkedHashSet<>();
		public final Set<Vertex> verts = new LinkedHashSet<>();
	}

	private Group d_mainGroup;
	private final IAttribInterpolator<?> d_attribInterp;
	/** Face search tree, null when it must be rebuilt */
	private RTree<Face> d_faceTree;
	/** Vertex search tree, null when it must be rebuilt */
	private RTree<Vertex> d_vertTree;

	/**
	 * Create an empty model
	 *
	 * @param attribInterp
	 *            interpolator of per-vertex attributes
	 */
	public Model(IAttribInterpolator<?> attribInterp) {
		d_mainGroup = new Group();
		d_attribInterp = attribInterp;
	}

	/**
	 * Create a model on the objects of a group, whose topology is already connected
	 *
	 * @param group
	 */
	public Model(Group group) {
		d_mainGroup = group;
		d_attribInterp = null;
	}

	public IAttribInterpolator<?> getAttributeInterpolator() {
		return d_attribInterp;
	}

	public Collection<Face> getFaces() {
		return Collections.unmodifiableSet(d_mainGroup.faces);
	}

	public Collection<Edge> getEdges() {
		return Collections.unmodifiableSet(d_mainGroup.edges);
	}

	public Collection<Vertex> getVerts() {
		return Collections.unmodifiableSet(d_mainGroup.verts);
	}

	/**
	 * @return true if the points are the same within the model's tolerance
	 */
	public static boolean compare(Point3d p1, Point3d p2) {
		return p1.distanceSquared(p2) <= TOL * TOL;
	}

	/**
	 * Deep copy: faces, edges and vertices are copied, curves and group id arrays are shared.
	 */
	@Override
	public Model clone() {
		Model clone;
		try {
			clone = (Model) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		clone.d_mainGroup = new Group();
		clone.d_faceTree = null;
		clone.d_vertTree = null;
		clone.copyIn(this);
		return clone;
	}

	/**
	 * Add copies of all objects of a model to this model
	 *
	 * @return the copied faces
	 */
	private List<Face> copyIn(Model model) {
		CloneMap cloneMap = new CloneMap();
		List<Face> faces = new ArrayList<>(model.d_mainGroup.faces.size());
		for (Face face : model.d_mainGroup.faces) {
			faces.add(face.clone(cloneMap));
		}
		for (Edge edge : model.d_mainGroup.edges) {
			Edge clone = cloneMap.get(edge);
			clone.buildConnections();
			d_mainGroup.edges.add(clone);
		}
		for (Vertex vert : model.d_mainGroup.verts) {
			d_mainGroup.verts.add(cloneMap.get(vert));
		}
		for (Face face : faces) {
			addFaceObj(face);
		}
		d_vertTree = null;
		return faces;
	}

	/**
	 * Add a group id to every face, edge and vertex
	 */
	public void addGroupId(int id) {
		for (AModelObj obj : allObjects()) {
			obj.addGroup(id);
		}
	}

	/**
	 * Remove group ids from every face, edge and vertex
	 */
	public void removeGroupIds(int... ids) {
		for (AModelObj obj : allObjects()) {
			obj.removeGroups(ids);
		}
	}

	private List<AModelObj> allObjects() {
		List<AModelObj> objs = new ArrayList<>(d_mainGroup.faces);
		objs.addAll(d_mainGroup.edges);
		objs.addAll(d_mainGroup.verts);
		return objs;
	}

	/**
	 * Add a copy of a face of another model. The copy shares the vertices and edges of this model
	 * that lie where its own do, and keeps the group ids of the face, its edges and vertices.
	 *
	 * @param face
	 */
	public void addFace(Face face) {
		List<FaceLoop> loops = new ArrayList<>(face.edgeLoops.size());
		for (FaceLoop loop : face.edgeLoops) {
			FaceLoop copy = new FaceLoop(loop.edges.size());
			if (loop.vert != null) {
				copy.vert = getVertex(loop.vert.loc);
				copy.vert.addGroups(loop.vert.groups);
			}
			for (EdgeUse eu : loop.edges) {
				Vertex v1 = getVertex(eu.v1().loc);
				Vertex v2 = getVertex(eu.v2().loc);
				v1.addGroups(eu.v1().groups);
				v2.addGroups(eu.v2().groups);
				EdgeUse use = getEdgeUse(v1, v2, eu.curve());
				use.edge.addGroups(eu.edge.groups);
				copy.edges.add(use);
			}
			loops.add(copy);
		}
		Plane3d plane = face.plane;
		Face copy = new Face(new Plane3d(plane.x, plane.y, plane.z, plane.w), loops);
		copy.groups = face.groups;
		addFaceObj(copy);
	}

	/**
	 * Add a polygon face
	 *
	 * @param id
	 *            group id of the face
	 * @param plane
	 *            plane of the face, or null to take the plane of the polygon
	 * @param points
	 *            polygon points
	 * @return false if the polygon has no area, so that no face was added
	 */
	public boolean addPolygonFace(int id, Plane3d plane, Point3d[] points) {
		List<Point3d> poly = new ArrayList<>(points.length);
		for (Point3d p : points) {
			if (poly.isEmpty() || !compare(poly.get(poly.size() - 1), p)) {
				poly.add(p);
			}
		}
		while (poly.size() > 1 && compare(poly.get(0), poly.get(poly.size() - 1))) {
			poly.remove(poly.size() - 1);
		}
		if (poly.size() < 3) {
			return false;
		}
		return addFace(id, plane, NmtUtil.toCurves(poly.toArray(new Point3d[poly.size()])));
	}

	/**
	 * Add a face bounded by a closed chain of curves. The loop is turned to run counter-clockwise
	 * about the plane normal.
	 *
	 * @param id
	 *            group id of the face
	 * @param plane
	 *            plane of the face, or null to take the plane of the boundary
	 * @param boundary
	 *            curves, each beginning where the one before ends
	 * @return false if the curves do not form a closed chain with an area, so that no face was
	 *         added
	 */
	public boolean addFace(int id, Plane3d plane, Collection<? extends IParametric3D> boundary) {
		List<IParametric3D> curves = new ArrayList<>(boundary.size());
		List<Point3d> points = new ArrayList<>();
		Point3d end = null;
		for (IParametric3D curve : boundary) {
			Point3d p1 = curve.get(0);
			if (end != null && !compare(end, p1)) {
				return false;
			}
			end = curve.get(1);
			if (compare(p1, end)) {
				continue;
			}
			curves.add(curve);
			points.add(p1);
		}
		if (curves.isEmpty() || !compare(end, curves.get(0).get(0))) {
			return false;
		}
		if (plane == null || !plane.isValid()) {
			plane = Util3D.simplePolygonPlane(points, true);
			if (plane == null) {
				return false;
			}
		}
		double area = Util3D.simplePolygonArea(points, true, plane.getNormal());
		if (Math.abs(area) <= TOL * TOL) {
			return false;
		}

		FaceLoop loop = new FaceLoop(curves.size());
		for (IParametric3D curve : curves) {
			loop.edges.add(getEdgeUse(getVertex(curve.get(0)), getVertex(curve.get(1)), curve));
		}
		if (area < 0) {
			loop.flipOrient();
		}
		List<FaceLoop> loops = new ArrayList<>(1);
		loops.add(loop);
		Face face = new Face(plane, loops);
		face.addGroup(id);
		for (EdgeUse eu : loop.edges) {
			eu.edge.addGroup(id);
			eu.edge.v1.addGroup(id);
			eu.edge.v2.addGroup(id);
		}
		addFaceObj(face);
		return true;
	}

	/**
	 * Delete a face
	 *
	 * @param face
	 * @param deleteEdges
	 *            if true, also delete its edges that no longer bound any face
	 * @param deleteVerts
	 *            if true, also delete its vertices left with no edges and no face
	 */
	public void deleteFace(Face face, boolean deleteEdges, boolean deleteVerts) {
		if (!d_mainGroup.faces.remove(face)) {
			return;
		}
		d_faceTree = null;
		for (FaceLoop loop : face.edgeLoops) {
			loop.removeFace(face);
			if (deleteEdges) {
				for (EdgeUse eu : loop.edges) {
					if (!eu.edge.isConnected() && d_mainGroup.edges.remove(eu.edge)) {
						eu.edge.clearConnections();
					}
				}
			}
			if (deleteVerts) {
				for (Vertex vert : loop.getVerts()) {
					if (vert.edges.isEmpty() && vert.face == null && d_mainGroup.verts.remove(vert)) {
						d_vertTree = null;
					}
				}
			}
		}
	}

	private void addFaceObj(Face face) {
		d_mainGroup.faces.add(face);
		for (FaceLoop loop : face.edgeLoops) {
			loop.addFace(face);
		}
		if (d_faceTree != null) {
			d_faceTree.insert(grow(face.getBounds(), TOL), face);
		}
	}

	private void removeFaceObj(Face face) {
		d_mainGroup.faces.remove(face);
		for (FaceLoop loop : face.edgeLoops) {
			loop.removeFace(face);
		}
		d_faceTree = null;
	}

	/**
	 * @return the vertex at p, made if there is none
	 */
	private Vertex getVertex(Point3d p) {
		Vertex vert = findVertex(p);
		if (vert == null) {
			vert = new Vertex(new Point3d(p));
			d_mainGroup.verts.add(vert);
			d_vertTree.insert(new AABox(vert.loc), vert);
		}
		return vert;
	}

	private Vertex findVertex(Point3d p) {
		if (d_vertTree == null) {
			d_vertTree = new RTree<>();
			for (Vertex vert : d_mainGroup.verts) {
				d_vertTree.insert(new AABox(vert.loc), vert);
			}
		}
		Vertex[] found = { null };
		d_vertTree.find(grow(new AABox(p), TOL), (vert, ctmt) -> {
			if (found[0] == null && compare(vert.loc, p) && d_mainGroup.verts.contains(vert)) {
				found[0] = vert;
			}
		});
		return found[0];
	}

	/**
	 * @return a use from v1 to v2 of the edge with the curve's shape, made if there is none
	 */
	private EdgeUse getEdgeUse(Vertex v1, Vertex v2, IParametric3D curve) {
		Edge edge = findEdge(v1, v2, curve);
		if (edge == null) {
			edge = new Edge(v1, v2, new LineSeg3D(v1.loc, v2.loc));
			edge.buildConnections();
			d_mainGroup.edges.add(edge);
		}
		return new EdgeUse(edge, edge.v1 == v1);
	}

	private static Edge findEdge(Vertex v1, Vertex v2, IParametric3D curve) {
		for (Edge edge : v1.edges) {
			if (edge.otherVert(v1) == v2 && onCurve(edge.curve, curve.get(0.5), 10 * TOL)) {
				return edge;
			}
		}
		return null;
	}

	/**
	 * Find a point inside a face, away from its boundary
	 *
	 * @param face
	 * @return point inside the face, or null if the face has no area
	 */
	public Point3d findPointInFace(Face face) {
		Frame frame = new Frame(face.plane);
		List<double[][]> polys = new ArrayList<>(face.edgeLoops.size());
		TreeSet<Double> ys = new TreeSet<>();
		for (FaceLoop loop : face.edgeLoops) {
			List<Point3d> points = loopPoints(loop);
			double[][] poly = new double[points.size()][];
			for (int m = 0; m < poly.length; m++) {
				poly[m] = frame.point(points.get(m));
				ys.add(poly[m][1]);
			}
			polys.add(poly);
		}

		// scan between neighbouring vertex heights; keep the middle of the widest span inside
		double[] best = null;
		double bestSize = TOL;
		Double prevY = null;
		for (double y : ys) {
			if (prevY != null && y - prevY > TOL) {
				double scanY = (prevY + y) / 2;
				List<Double> xs = new ArrayList<>();
				for (double[][] poly : polys) {
					for (int m = 0; m < poly.length; m++) {
						double[] a = poly[m];
						double[] b = poly[(m + 1) % poly.length];
						if ((a[1] > scanY) != (b[1] > scanY)) {
							xs.add(a[0] + (scanY - a[1]) * (b[0] - a[0]) / (b[1] - a[1]));
						}
					}
				}
				Collections.sort(xs);
				for (int m = 0; m + 1 < xs.size(); m += 2) {
					double size = Math.min(xs.get(m + 1) - xs.get(m), y - prevY);
					if (size > bestSize) {
						bestSize = size;
						best = new double[] { (xs.get(m) + xs.get(m + 1)) / 2, scanY };
					}
				}
			}
			prevY = y;
		}
		return best == null ? null : frame.toPoint(best[0], best[1]);
	}

	/**
	 * Test whether a point lies inside the model (or on its boundary), by counting the faces a ray
	 * from the point passes through.
	 *
	 * @param p
	 * @return true if the point is inside
	 */
	public boolean contains(Point3d p) {
		AABox bounds = getBoundingBox();
		if (!bounds.isValid() || !bounds.contains(p, TOL)) {
			return false;
		}
		double len = bounds.getMin().distance(bounds.getMax()) + 1;
		Random random = new Random(1);
		for (int tries = 0; tries < 16; tries++) {
			Point3d far = Util3D.linePoint(p, Util3D.newRandomVector(random), len);
			LineSeg3D ray = new LineSeg3D(p, far);
			int count = 0;
			boolean clean = true;
			for (Face face : findFaces(new LineSegRTreeTest(p, far))) {
				for (Pair<Double, FaceClassify> isect : isect(ray, face, Filters.acceptAll(), TOL)) {
					if (isect.v1 * len <= TOL) {
						return true;
					}
					clean &= isect.v2 == FaceClassify.INSIDE;
					count++;
				}
				if (!clean) {
					break;
				}
			}
			if (clean) {
				return count % 2 == 1;
			}
		}
		return false;
	}

	/**
	 * @return bounds of all faces and vertices (invalid for an empty model)
	 */
	public AABox getBoundingBox() {
		AABox bb = new AABox();
		for (Face face : d_mainGroup.faces) {
			bb.add(face.getBounds());
		}
		for (Vertex vert : d_mainGroup.verts) {
			bb.add(vert.loc);
		}
		return bb;
	}

	/**
	 * Find the faces whose bounds pass a search test
	 *
	 * @param test
	 * @return faces found
	 */
	public List<Face> findFaces(ITest<AABox> test) {
		if (d_faceTree == null) {
			d_faceTree = new RTree<>();
			for (Face face : d_mainGroup.faces) {
				d_faceTree.insert(grow(face.getBounds(), TOL), face);
			}
		}
		List<Face> faces = new ArrayList<>();
		d_faceTree.find(test, (face, ctmt) -> faces.add(face));
		return faces;
	}

	/**
	 * Intersect a line segment with a face. A segment lying in the plane of the face and touching
	 * it gives one intersection ON_EDGE, where it first touches the face.
	 *
	 * @param seg
	 * @param face
	 * @param accept
	 *            kinds of intersection to keep
	 * @param tol
	 *            distance tolerance
	 * @return intersections: parameter along the segment (0 at its start, 1 at its end) and where
	 *         the point lies on the face
	 */
	@SuppressWarnings("unchecked")
	public Pair<Double, FaceClassify>[] isect(LineSeg3D seg, Face face, Predicate<FaceClassify> accept, double tol) {
		Plane3d plane = face.plane;
		double d1 = plane.distance(seg.p1);
		double d2 = plane.distance(seg.p2);
		Pair<Double, FaceClassify> isect = null;
		if (Math.abs(d1) <= tol && Math.abs(d2) <= tol) {
			double t = firstTouch(seg, face, tol);
			if (!Double.isNaN(t)) {
				isect = new Pair<>(t, FaceClassify.ON_EDGE);
			}
		} else if ((d1 <= tol || d2 <= tol) && (d1 >= -tol || d2 >= -tol)) {
			double t = (d1 == d2) ? 0 : Math.max(0, Math.min(1, d1 / (d1 - d2)));
			FaceClassify where = classify(face, seg.get(t), tol);
			if (where.on) {
				isect = new Pair<>(t, where);
			}
		}
		if (isect == null || !accept.test(isect.v2)) {
			return new Pair[0];
		}
		return new Pair[] { isect };
	}

	/**
	 * @return parameter where a segment in the plane of a face first touches it, or NaN
	 */
	private static double firstTouch(LineSeg3D seg, Face face, double tol) {
		if (classify(face, seg.p1, tol).on) {
			return 0;
		}
		Frame frame = new Frame(face.plane);
		double first = Double.NaN;
		for (FaceLoop loop : face.edgeLoops) {
			List<Point3d> points = loopPoints(loop);
			for (int m = 0; m < points.size(); m++) {
				for (double[] st : segIsect(frame, seg.p1, seg.p2, points.get(m), points.get((m + 1) % points.size()))) {
					if (!(st[0] >= first)) {
						first = st[0];
					}
				}
			}
		}
		return first;
	}

	/**
	 * @return where a point lies relative to a face
	 */
	private static FaceClassify classify(Face face, Point3d p, double tol) {
		Point3d[][] loops = new Point3d[face.edgeLoops.size()][];
		for (int m = 0; m < loops.length; m++) {
			List<Point3d> points = loopPoints(face.edgeLoops.get(m));
			loops[m] = points.toArray(new Point3d[points.size()]);
		}
		switch (Inter3D.classifySimplePolyPoint(tol, p, face.plane, loops)) {
		case INSIDE:
			return FaceClassify.INSIDE;
		case ON_BOUNDARY:
			return FaceClassify.ON_EDGE;
		default:
			return FaceClassify.OUTSIDE;
		}
	}

	/**
	 * Merge a model into this one (the given model is not changed). Faces are cut where they
	 * cross faces of the other model; where faces of both models overlap in a plane, the overlap
	 * becomes one face carrying the group ids of both.
	 *
	 * @param model
	 */
	public void merge(Model model) {
		Set<Face> added = new IdentityHashSet<>();
		added.addAll(copyIn(model));

		// curves along which faces must be cut, found before the topology changes
		Map<Face, List<IParametric3D>> cuts = new LinkedIdentityHashMap<>();
		for (Face fb : added) {
			for (Face fa : findFaces(grow(fb.getBounds(), TOL))) {
				if (added.contains(fa)) {
					continue;
				}
				if (coplanar(fa, fb)) {
					addCoplanarCuts(cuts, fa, fb);
					addCoplanarCuts(cuts, fb, fa);
				} else {
					for (IParametric3D cut : faceFaceCuts(fa, fb)) {
						cuts.computeIfAbsent(fa, f -> new ArrayList<>()).add(cut);
						cuts.computeIfAbsent(fb, f -> new ArrayList<>()).add(cut);
					}
				}
			}
		}

		// cut the curves where they meet each other, and the edges where any of them ends
		List<Point3d> splitPoints = new ArrayList<>();
		for (Map.Entry<Face, List<IParametric3D>> entry : cuts.entrySet()) {
			List<IParametric3D> faceCuts = entry.getValue();
			Frame frame = new Frame(entry.getKey().plane);
			List<Point3d> points = new ArrayList<>();
			for (int m = 0; m < faceCuts.size(); m++) {
				IParametric3D cut = faceCuts.get(m);
				points.add(cut.get(0));
				points.add(cut.get(1));
				for (int n = m + 1; n < faceCuts.size(); n++) {
					for (double[] st : crossings(cut, faceCuts.get(n), frame)) {
						points.add(cut.get(st[0]));
					}
				}
			}
			List<IParametric3D> pieces = new ArrayList<>();
			for (IParametric3D cut : faceCuts) {
				List<Double> ts = paramsOnCurve(cut, points);
				for (int m = 0; m + 1 < ts.size(); m++) {
					pieces.add(subCurve(cut, ts.get(m), ts.get(m + 1)));
				}
			}
			entry.setValue(pieces);
			splitPoints.addAll(points);
		}

		weldVertices();
		for (Vertex vert : d_mainGroup.verts) {
			splitPoints.add(vert.loc);
		}
		splitEdges(splitPoints);
		weldEdges();

		for (Map.Entry<Face, List<IParametric3D>> entry : cuts.entrySet()) {
			Face face = entry.getKey();
			List<Face> parts = splitFace(face, entry.getValue());
			if (added.remove(face)) {
				added.addAll(parts);
			}
		}

		// faces of the other model lying on faces of this one become one face
		for (Face fb : new ArrayList<>(added)) {
			Set<Edge> fbEdges = edgeSet(fb);
			if (fbEdges.isEmpty()) {
				continue;
			}
			for (Face fa : new ArrayList<>(fbEdges.iterator().next().faces)) {
				if (!added.contains(fa) && edgeSet(fa).equals(fbEdges) && coplanar(fa, fb)) {
					fa.addGroups(fb.groups);
					removeFaceObj(fb);
					break;
				}
			}
		}
	}

	private static Set<Edge> edgeSet(Face face) {
		Set<Edge> edges = new LinkedIdentityHashSet<>();
		for (FaceLoop loop : face.edgeLoops) {
			for (EdgeUse eu : loop.edges) {
				edges.add(eu.edge);
			}
		}
		return edges;
	}

	private static boolean coplanar(Face fa, Face fb) {
		// parallel within the tolerance of faceFaceCuts
		if (Util3D.cross(fa.plane.getNormal(), fb.plane.getNormal()).lengthSquared() > 1e-18) {
			return false;
		}
		List<Point3d> points = loopPoints(fb.edgeLoops.get(0));
		return Math.abs(fa.plane.distance(points.get(0))) <= TOL;
	}

	/**
	 * Cut faces: the pieces of the line where the planes of two faces meet that lie on both faces
	 */
	private static List<IParametric3D> faceFaceCuts(Face fa, Face fb) {
		Tuple3d[] line = Inter3D.planePlaneIsect(fa.plane, fb.plane, 1e-9);
		if (line == null) {
			return Collections.emptyList();
		}
		Point3d p0 = (Point3d) line[0];
		Vector3d dir = (Vector3d) line[1];
		List<Double> ts = new ArrayList<>();
		for (Face[] faces : new Face[][] { { fa, fb }, { fb, fa } }) {
			for (FaceLoop loop : faces[0].edgeLoops) {
				for (EdgeUse eu : loop.edges) {
					IParametric3D curve = eu.edge.curve;
					for (double t : planeCrossings(curve, faces[1].plane)) {
						ts.add(Util3D.vector(p0, curve.get(t)).dot(dir));
					}
				}
			}
		}
		Collections.sort(ts);
		List<IParametric3D> cuts = new ArrayList<>();
		for (int m = 0; m + 1 < ts.size(); m++) {
			double t1 = ts.get(m);
			double t2 = ts.get(m + 1);
			if (t2 - t1 <= TOL) {
				continue;
			}
			Point3d mid = Util3D.linePoint(p0, dir, (t1 + t2) / 2);
			if (classify(fa, mid, TOL).on && classify(fb, mid, TOL).on) {
				cuts.add(new LineSeg3D(Util3D.linePoint(p0, dir, t1), Util3D.linePoint(p0, dir, t2)));
			}
		}
		return cuts;
	}

	/**
	 * Cut a face by the pieces of the boundary of a face in its plane that lie on it
	 */
	private static void addCoplanarCuts(Map<Face, List<IParametric3D>> cuts, Face face, Face other) {
		Frame frame = new Frame(face.plane);
		for (FaceLoop otherLoop : other.edgeLoops) {
			for (EdgeUse otherEu : otherLoop.edges) {
				IParametric3D curve = otherEu.edge.curve;
				List<Point3d> points = new ArrayList<>();
				points.add(curve.get(0));
				points.add(curve.get(1));
				for (FaceLoop loop : face.edgeLoops) {
					for (EdgeUse eu : loop.edges) {
						for (double[] st : crossings(curve, eu.edge.curve, frame)) {
							points.add(curve.get(st[0]));
						}
					}
				}
				List<Double> ts = paramsOnCurve(curve, points);
				for (int m = 0; m + 1 < ts.size(); m++) {
					if (classify(face, curve.get((ts.get(m) + ts.get(m + 1)) / 2), TOL).on) {
						cuts.computeIfAbsent(face, f -> new ArrayList<>()).add(subCurve(curve, ts.get(m), ts.get(m + 1)));
					}
				}
			}
		}
	}

	/**
	 * Merge vertices at the same location
	 */
	private void weldVertices() {
		d_vertTree = new RTree<>();
		for (Vertex vert : new ArrayList<>(d_mainGroup.verts)) {
			Vertex same = findVertex(vert.loc);
			if (same == null) {
				d_vertTree.insert(new AABox(vert.loc), vert);
				continue;
			}
			for (Edge edge : vert.edges) {
				if (edge.v1 == vert) {
					edge.v1 = same;
				}
				if (edge.v2 == vert) {
					edge.v2 = same;
				}
				same.addEdge(edge);
			}
			if (vert.face != null) {
				for (FaceLoop loop : vert.face.edgeLoops) {
					if (loop.vert == vert) {
						loop.vert = same;
					}
				}
				same.face = vert.face;
			}
			same.addGroups(vert.groups);
			d_mainGroup.verts.remove(vert);
		}
	}

	/**
	 * Merge edges joining the same vertices along the same curve
	 */
	private void weldEdges() {
		for (Edge edge : new ArrayList<>(d_mainGroup.edges)) {
			if (!d_mainGroup.edges.contains(edge)) {
				continue;
			}
			for (Edge other : new ArrayList<>(edge.v1.edges)) {
				if (other == edge || other.otherVert(edge.v1) != edge.v2 || !onCurve(edge.curve, other.curve.get(0.5), 10 * TOL)) {
					continue;
				}
				boolean same = other.v1 == edge.v1;
				for (Face face : other.faces) {
					for (FaceLoop loop : face.edgeLoops) {
						for (ListIterator<EdgeUse> it = loop.edges.listIterator(); it.hasNext();) {
							EdgeUse eu = it.next();
							if (eu.edge == other) {
								it.set(new EdgeUse(edge, same == eu.orient));
							}
						}
					}
				}
				edge.addAllFaces(other.faces);
				edge.addGroups(other.groups);
				other.clearConnections();
				d_mainGroup.edges.remove(other);
			}
		}
	}

	/**
	 * Split every edge at the points lying on it, away from its ends
	 */
	private void splitEdges(List<Point3d> points) {
		RTree<Point3d> tree = new RTree<>();
		for (Point3d p : points) {
			tree.insert(new AABox(p), p);
		}
		for (Edge edge : new ArrayList<>(d_mainGroup.edges)) {
			List<Point3d> near = new ArrayList<>();
			tree.find(grow(curveBounds(edge.curve), TOL), (p, ctmt) -> near.add(p));
			List<Double> ts = paramsOnCurve(edge.curve, near);
			if (ts.size() > 2) {
				splitEdge(edge, ts);
			}
		}
	}

	/**
	 * Replace an edge by its pieces between the given parameters (the first 0, the last 1), in
	 * every face it bounds
	 */
	private void splitEdge(Edge edge, List<Double> ts) {
		List<Edge> pieces = new ArrayList<>(ts.size() - 1);
		Vertex prev = edge.v1;
		for (int m = 1; m < ts.size(); m++) {
			Vertex next = (m == ts.size() - 1) ? edge.v2 : getVertex(edge.curve.get(ts.get(m)));
			Edge piece = new Edge(prev, next, new LineSeg3D(prev.loc, next.loc));
			piece.groups = edge.groups;
			piece.addAllFaces(edge.faces);
			piece.buildConnections();
			d_mainGroup.edges.add(piece);
			pieces.add(piece);
			prev = next;
		}
		for (Face face : edge.faces) {
			for (FaceLoop loop : face.edgeLoops) {
				for (ListIterator<EdgeUse> it = loop.edges.listIterator(); it.hasNext();) {
					EdgeUse eu = it.next();
					if (eu.edge != edge) {
						continue;
					}
					it.remove();
					for (int m = 0; m < pieces.size(); m++) {
						it.add(eu.orient ? new EdgeUse(pieces.get(m), true)
								: new EdgeUse(pieces.get(pieces.size() - 1 - m), false));
					}
				}
			}
		}
		edge.clearConnections();
		d_mainGroup.edges.remove(edge);
	}

	/**
	 * Replace a face by the regions its cuts divide it into
	 *
	 * @return the new faces, or the face itself if it was not divided
	 */
	private List<Face> splitFace(Face face, List<IParametric3D> cuts) {
		Set<Edge> boundary = edgeSet(face);
		Set<Edge> inner = new LinkedIdentityHashSet<>();
		for (IParametric3D cut : cuts) {
			Vertex v1 = getVertex(cut.get(0));
			Vertex v2 = getVertex(cut.get(1));
			if (v1 == v2) {
				continue;
			}
			Edge edge = getEdgeUse(v1, v2, cut).edge;
			if (!boundary.contains(edge)) {
				edge.addGroups(face.groups);
				inner.add(edge);
			}
		}
		if (inner.isEmpty()) {
			return Collections.singletonList(face);
		}

		// walk the half edges, turning as far right as possible at each vertex
		List<EdgeUse> uses = new ArrayList<>();
		List<FaceLoop> vertLoops = new ArrayList<>();
		for (FaceLoop loop : face.edgeLoops) {
			if (loop.vert != null) {
				vertLoops.add(loop);
			}
			uses.addAll(loop.edges);
		}
		for (Edge edge : inner) {
			uses.add(new EdgeUse(edge, true));
			uses.add(new EdgeUse(edge, false));
		}
		Map<Vertex, List<EdgeUse>> outgoing = new IdentityHashMap<>();
		for (EdgeUse eu : uses) {
			outgoing.computeIfAbsent(eu.v1(), v -> new ArrayList<>()).add(eu);
		}
		Frame frame = new Frame(face.plane);
		Set<EdgeUse> visited = new IdentityHashSet<>();
		List<FaceLoop> outers = new ArrayList<>();
		List<Double> outerAreas = new ArrayList<>();
		List<FaceLoop> others = new ArrayList<>();
		for (EdgeUse start : uses) {
			if (visited.contains(start)) {
				continue;
			}
			FaceLoop loop = new FaceLoop();
			EdgeUse eu = start;
			while (eu != null && visited.add(eu)) {
				loop.edges.add(eu);
				eu = nextUse(eu, outgoing.get(eu.v2()), frame);
			}
			double area = Util3D.simplePolygonArea(loopPoints(loop), true, face.plane.getNormal());
			if (area > TOL * TOL) {
				outers.add(loop);
				outerAreas.add(area);
			} else {
				others.add(loop);
			}
		}

		// holes, wires and single vertices go to the smallest region around them
		List<List<FaceLoop>> regions = new ArrayList<>();
		for (FaceLoop outer : outers) {
			regions.add(new ArrayList<>(Collections.singletonList(outer)));
		}
		others.addAll(vertLoops);
		for (FaceLoop loop : others) {
			Point3d p = loop.vert != null ? loop.vert.loc : loop.edges.get(0).curve().get(0.5);
			int best = -1;
			for (int m = 0; m < outers.size(); m++) {
				List<Point3d> points = loopPoints(outers.get(m));
				Point3d[][] poly = { points.toArray(new Point3d[points.size()]) };
				if (Inter3D.classifySimplePolyPoint(TOL, p, face.plane, poly) == Inter3D.PointClassify.INSIDE
						&& (best < 0 || outerAreas.get(m) < outerAreas.get(best))) {
					best = m;
				}
			}
			if (best >= 0) {
				regions.get(best).add(loop);
			}
		}

		removeFaceObj(face);
		List<Face> parts = new ArrayList<>(regions.size());
		for (List<FaceLoop> loops : regions) {
			Face part = new Face(face.plane, loops);
			part.groups = face.groups;
			addFaceObj(part);
			parts.add(part);
		}
		return parts;
	}

	/**
	 * @return of the uses leaving the end of a use, the first one clockwise from the way back
	 */
	private static EdgeUse nextUse(EdgeUse in, List<EdgeUse> out, Frame frame) {
		Vector3d back = in.getTangent(1);
		back.negate();
		double backAngle = frame.angle(back);
		EdgeUse next = null;
		double nextTurn = Double.POSITIVE_INFINITY;
		for (EdgeUse eu : out) {
			double turn = (backAngle - frame.angle(eu.getTangent(0))) % (2 * Math.PI);
			if (turn < 0) {
				turn += 2 * Math.PI;
			}
			if (turn <= 1e-9) {
				turn += 2 * Math.PI;
			}
			if (turn < nextTurn) {
				nextTurn = turn;
				next = eu;
			}
		}
		return next;
	}

	/**
	 * Points of a loop as a polygon
	 */
	static List<Point3d> loopPoints(FaceLoop loop) {
		List<Point3d> points = new ArrayList<>();
		if (loop.vert != null) {
			points.add(loop.vert.loc);
			return points;
		}
		for (EdgeUse eu : loop.edges) {
			points.add(eu.v1().loc);
		}
		return points;
	}

	private static AABox curveBounds(IParametric3D curve) {
		AABox bb = new AABox();
		bb.add(curve.get(0), curve.get(1));
		return bb;
	}

	private static AABox grow(AABox bb, double d) {
		Point3d min = bb.getMin();
		Point3d max = bb.getMax();
		return new AABox(min.x - d, min.y - d, min.z - d, max.x + d, max.y + d, max.z + d);
	}

	/**
	 * Piece of a curve between two parameters
	 */
	private static IParametric3D subCurve(IParametric3D curve, double t0, double t1) {
		return new LineSeg3D(curve.get(t0), curve.get(t1));
	}

	/**
	 * @return parameter of the point of the curve nearest to p
	 */
	private static double nearestT(IParametric3D curve, Point3d p) {
		return Math.max(0, Math.min(1, Util3D.tOnLineSeg(curve.get(0), curve.get(1), p)));
	}

	private static boolean onCurve(IParametric3D curve, Point3d p, double tol) {
		return curve.get(nearestT(curve, p)).distanceSquared(p) <= tol * tol;
	}

	/**
	 * @return sorted parameters of the curve's ends and of the points lying on it between them,
	 *         one for each place
	 */
	private static List<Double> paramsOnCurve(IParametric3D curve, Collection<Point3d> points) {
		Point3d p1 = curve.get(0);
		Point3d p2 = curve.get(1);
		List<Double> ts = new ArrayList<>();
		for (Point3d p : points) {
			if (compare(p, p1) || compare(p, p2)) {
				continue;
			}
			double t = nearestT(curve, p);
			if (curve.get(t).distanceSquared(p) <= TOL * TOL) {
				ts.add(t);
			}
		}
		Collections.sort(ts);
		List<Double> result = new ArrayList<>(ts.size() + 2);
		result.add(0.0);
		Point3d prev = p1;
		for (double t : ts) {
			Point3d p = curve.get(t);
			if (!compare(prev, p)) {
				result.add(t);
				prev = p;
			}
		}
		if (result.size() > 1 && compare(prev, p2)) {
			result.remove(result.size() - 1);
		}
		result.add(1.0);
		return result;
	}

	/**
	 * @return parameters where a curve meets a plane
	 */
	private static List<Double> planeCrossings(IParametric3D curve, Plane3d plane) {
		List<Double> ts = new ArrayList<>();
		double d0 = plane.distance(curve.get(0));
		double d1 = plane.distance(curve.get(1));
		if (Math.abs(d0) <= TOL) {
			ts.add(0.0);
		}
		if (Math.abs(d1) <= TOL) {
			ts.add(1.0);
		} else if (Math.abs(d0) > TOL && (d0 < 0) != (d1 < 0)) {
			ts.add(d0 / (d0 - d1));
		}
		return ts;
	}

	/**
	 * @return parameters {s, t} where two curves in the plane of the frame meet
	 */
	private static List<double[]> crossings(IParametric3D a, IParametric3D b, Frame frame) {
		return segIsect(frame, a.get(0), a.get(1), b.get(0), b.get(1));
	}

	/**
	 * @return parameters {s, t} where two segments in the plane of the frame meet: one pair, or
	 *         the ends of their overlap if they lie on one line
	 */
	private static List<double[]> segIsect(Frame frame, Point3d a1, Point3d a2, Point3d b1, Point3d b2) {
		List<double[]> result = new ArrayList<>(2);
		double[] p = frame.point(a1);
		double[] q = frame.point(b1);
		double[] pe = frame.point(a2);
		double[] qe = frame.point(b2);
		double rx = pe[0] - p[0];
		double ry = pe[1] - p[1];
		double sx = qe[0] - q[0];
		double sy = qe[1] - q[1];
		double rLen = Math.hypot(rx, ry);
		double sLen = Math.hypot(sx, sy);
		if (rLen <= TOL || sLen <= TOL) {
			return result;
		}
		double sTol = TOL / rLen;
		double tTol = TOL / sLen;
		double qpx = q[0] - p[0];
		double qpy = q[1] - p[1];
		double denom = rx * sy - ry * sx;
		if (Math.abs(denom) > 1e-12 * rLen * sLen) {
			double s = (qpx * sy - qpy * sx) / denom;
			double t = (qpx * ry - qpy * rx) / denom;
			if (s >= -sTol && s <= 1 + sTol && t >= -tTol && t <= 1 + tTol) {
				result.add(new double[] { Math.max(0, Math.min(1, s)), Math.max(0, Math.min(1, t)) });
			}
			return result;
		}
		if (Math.abs(qpx * ry - qpy * rx) / rLen > TOL) {
			return result;
		}
		// on one line: the ends of each lying on the other
		double[][] ends = { { 0, (-qpx * sx - qpy * sy) / (sLen * sLen) },
				{ 1, ((pe[0] - q[0]) * sx + (pe[1] - q[1]) * sy) / (sLen * sLen) },
				{ (qpx * rx + qpy * ry) / (rLen * rLen), 0 },
				{ ((qe[0] - p[0]) * rx + (qe[1] - p[1]) * ry) / (rLen * rLen), 1 } };
		for (double[] st : ends) {
			if (st[0] >= -sTol && st[0] <= 1 + sTol && st[1] >= -tTol && st[1] <= 1 + tTol) {
				result.add(new double[] { Math.max(0, Math.min(1, st[0])), Math.max(0, Math.min(1, st[1])) });
			}
		}
		return result;
	}

	/**
	 * Orthonormal axes in a plane, the second one turned counter-clockwise from the first about the
	 * plane normal
	 */
	private static class Frame {
		private final Point3d d_origin;
		private final Vector3d d_u;
		private final Vector3d d_v;

		Frame(Plane3d plane) {
			Vector3d n = plane.getNormal();
			d_u = Util3D.cross(n, Math.abs(n.x) < 0.6 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0));
			d_u.normalize();
			d_v = Util3D.cross(n, d_u);
			d_origin = plane.getPointOnPlane();
		}

		double[] point(Point3d p) {
			Vector3d v = Util3D.vector(d_origin, p);
			return new double[] { v.dot(d_u), v.dot(d_v) };
		}

		double angle(Vector3d v) {
			return Math.atan2(v.dot(d_v), v.dot(d_u));
		}

		Point3d toPoint(double x, double y) {
			Point3d p = new Point3d(d_origin);
			p.scaleAdd(x, d_u, p);
			p.scaleAdd(y, d_v, p);
			return p;
		}
	}
}
