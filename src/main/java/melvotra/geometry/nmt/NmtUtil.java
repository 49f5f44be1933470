/*
 * Small helpers for the nmt model. They treat group id arrays as unordered sets, derive a loop's
 * orientation, area and plane from the start vertex of each edge use, convert between point
 * polygons and closed chains of linear curves, and filter face classifications.
 */
package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

import melvotra.geometry.IParametric3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.util.Filters;

public class NmtUtil {
	
	public static int[] mergeGroupIds(int[] groupIds1, int...groupIds2) {
		// Returns one of the inputs itself when the other is empty or adds nothing, so results may
		// alias arguments. Only ids missing from groupIds1 are appended, in order: {1,2} with
		// {2,3} gives {1,2,3}.
		if (groupIds1.length == 0) return groupIds2;
		if (groupIds2.length == 0) return groupIds1;
		
		int[] tempResult = Arrays.copyOf(groupIds1, groupIds1.length + groupIds2.length);
		int count = groupIds1.length;
		
		for (int gid : groupIds2) {
			if (!findGroup(groupIds1, gid)) {
				tempResult[count++] = gid;
			}
		}
		
		if (count == tempResult.length) return tempResult;
		if (count == groupIds1.length) return groupIds1;
		return Arrays.copyOf(tempResult, count);
	}
	
	public static int[] mergeGroupIds(Collection<int[]> groupIds) {
		if (groupIds.isEmpty()) return new int[0];
		if (groupIds.size() == 1) return groupIds.iterator().next();
		if (groupIds.size() == 2) {
			Iterator<int[]> it = groupIds.iterator();
			return mergeGroupIds(it.next(), it.next());
		}
		
		// Three or more arrays are flattened with distinct, which keeps first occurrences in order
		// and also drops repeats inside a single array.
		return groupIds.stream().flatMapToInt(IntStream::of).distinct().toArray();
	}
	
	public static int[] retainGroupIds(int[] groupIds, IntPredicate keep) {
		int[] result = new int[groupIds.length];
		int count = 0;
		for (int gid : groupIds) {
			if (keep.test(gid)) {
				result[count++] = gid;
			}
		}

		// Returns the input itself when nothing is dropped; otherwise a trimmed copy.
		if (count == groupIds.length) return groupIds;
		return Arrays.copyOf(result, count);
	}
	
	public static int[] removeGroupIds(int[] groupIds, int... removeIds) {
		return retainGroupIds(groupIds, gid -> !findGroup(removeIds, gid));
	}
		
	public static int[] removeGroupId(int[] groupIds, int removeId) {
		return retainGroupIds(groupIds, gid -> gid != removeId);
	}
	
	
	public static boolean findGroup(int[] groupids, int groupid) {
		for (int existing : groupids) {
			if (existing == groupid) return true;
		}
		return false;
	}
	
	public static boolean testGroups(int[] groupids, IntPredicate test) {
		for (int group : groupids) {
			if (test.test(group)) return true;
		}
		return false;
	}
	
	public static boolean equal(int[] ids1, int[] ids2) {
		// Order is ignored, so {1,2} equals {2,1}; only the lengths and the membership of ids1 in
		// ids2 are compared.
		if (ids1.length != ids2.length) return false;
		for (int id1 : ids1) {
			if (!findGroup(ids2, id1)) return false;
		}
		return true;
	}
		
	public static int getFaceOrient(List<EdgeUse> loop, Plane3d plane) {
		// The sign of the signed area against the plane normal picks 1 or 2, and a zero-area loop
		// gives 0.
		double area = loopArea(loop, plane);
		if (area > 0) return 1;//ACIS_POSITIVE;
		else if (area < 0) return 2;//ACIS_NEGATIVE;
		else return 0;//ACIS_NONE;
	}
	
	public static double loopArea(List<EdgeUse> loop, Plane3d plane) {
		List<Point3d> verts = new ArrayList<>(loop.size());
		for (int m = 0; m < loop.size(); m++) {
			// The start vertex of each use, in loop order, forms the polygon.
			verts.add(loop.get(m).v1().loc);
		}
		return Util3D.simplePolygonArea(verts, true, plane.getNormal());
	}
	
	public static Plane3d calcLoopPlane(List<EdgeUse> loop) {
		List<Point3d> verts = new ArrayList<>(loop.size());
		for (int m = 0; m < loop.size(); m++) {
			verts.add(loop.get(m).v1().loc);
		}
		return Util3D.simplePolygonPlane(verts, true);
	}
	
	public static List<LineSeg3D> toCurves(Point3d... poly) {
		List<LineSeg3D> curves = new ArrayList<>(poly.length);
		for (int m = 0; m < poly.length; m++) {
			Point3d p1 = poly[m];
			// The modulo wraps the last point back to the first: three points give p0-p1, p1-p2,
			// p2-p0.
			Point3d p2 = poly[(m + 1) % poly.length];
			curves.add(new LineSeg3D(p1, p2));
		}
		return curves;
	}
	
	public static boolean addFaceToModel(Model model, int id, Plane3d plane, Collection<? extends IParametric3D> boundary) {
		// Takes the polygon route when the boundary is a closed chain of linear curves; otherwise
		// the curves are passed on as they are.
		Point3d[] polyPoints = getPolygonPoints(boundary);
		if (polyPoints != null) {
			return model.addPolygonFace(id, plane, polyPoints);
		} else {
			return model.addFace(id, plane, boundary);
		}
	}

	public static Point3d[] getPolygonPoints(Collection<? extends IParametric3D> curves) {
		// Needs at least three curves, all linear, each starting within 1e-6 (squared tolerance
		// 1e-12) of the previous end, with the last ending back at the first start. Returns the
		// start points, or null on any failure. Curves are read in the collection's iteration
		// order, with points taken at parameters 0 and 1.
		if (curves.size() < 3) return null;
		
		Iterator<? extends IParametric3D> it = curves.iterator();
		IParametric3D firstCurve = it.next();
		if (!firstCurve.isLinear()) return null;
		
		final double tolSq = 1e-12;
		Point3d[] points = new Point3d[curves.size()];
		
		
		points[0] = firstCurve.get(0);
		Point3d prevPoint = firstCurve.get(1);
		
		for (int m = 1; m < points.length; m++) {
			IParametric3D curve = it.next();
			if (!curve.isLinear()) return null;
			Point3d p1 = curve.get(0);
			if (prevPoint.distanceSquared(p1) > tolSq) return null;
			points[m] = p1;
			prevPoint = curve.get(1);
		}
		
		if (prevPoint.distanceSquared(points[0]) > tolSq) return null;
		
		return points;
	}
	
	public static Predicate<Model.FaceClassify> acceptPointsOnFace() {
		return (o) -> o.on;
	}
	
	public static Predicate<Model.FaceClassify> acceptPointsInFace() {
		return Filters.accept(Model.FaceClassify.INSIDE);
	}
	
	public static Predicate<Model.FaceClassify> acceptPointsOnBoundary() {
		return Filters.accept(Model.FaceClassify.ON_EDGE);
	}
}
