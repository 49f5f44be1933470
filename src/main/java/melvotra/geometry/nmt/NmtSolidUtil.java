/*
 * Analyses a non-manifold model as solids. Faces are grouped into shells by flooding across shared
 * edges. castRay shoots a ray along a face's normal from a point inside it and counts crossings,
 * and that parity drives two things: seeding face orientations, which then spread across each
 * shell edge by edge, and finding which shell directly encloses another, from which separateSolids
 * builds solids. A separate check throws ManifoldException unless every edge has exactly two
 * faces.
 */
package melvotra.geometry.nmt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.geometry.AABox;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.LineSegRTreeTest;
import melvotra.geometry.Util3D;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Filters;
import melvotra.util.Global;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class NmtSolidUtil {
		
	public static boolean faceInSolid(Model solid, Model faceModel, Face face) {
		// False when no interior point of the face can be found; otherwise the solid decides on
		// that single sample point.
		Point3d testPoint = faceModel.findPointInFace(face);
		if (testPoint == null) return false;
		return solid.contains(testPoint);
	}
	
	public static Predicate<Face> getSolidFaceOrients(Model model) {
		// Maps every face to an orientation flag. Returns null for the whole model when some shell
		// has no face from which a ray can be cast cleanly, or when a neighbouring face uses a
		// shared edge other than exactly once. The map is shared across shells and faces already
		// in it are skipped, so each face gets one value.
		Map<Face, Boolean> result = new IdentityHashMap<>();
		
		Collection<? extends Set<Face>> shells = getSolidShells(model);
		
		for (Set<Face> shell : shells) {
			
			//get seed face orientation by casting ray from inside face
			Supplier<Pair<Face, Boolean>> getSeedOrient = () -> {
				// Tries faces in shell order until one yields a usable ray.
				for (Face seedFace : shell) {
					Boolean seedOrient = isOrientedPositive(model, shell, seedFace);
					if (seedOrient == null) continue;
					return new Pair<>(seedFace,  seedOrient);
				}
				return null;
			};

			Pair<Face, Boolean> seedOrient = getSeedOrient.get();
			if (seedOrient == null) return null;
			
			Deque<Pair<Face, Boolean>> open = new ArrayDeque<>();

			open.addFirst(seedOrient);
			result.put(seedOrient.v1, seedOrient.v2);
			
			while (!open.isEmpty()) {
				Pair<Face, Boolean> forient = open.removeFirst();
				Face face = forient.v1;
				boolean orient = forient.v2;
				for (FaceLoop loop : forient.v1.edgeLoops) {
					for (EdgeUse eu : loop.edges) {
						for (Face adjFace : eu.edge.faces) {
							if (adjFace == face || result.containsKey(adjFace)) continue;
							assert shell.contains(adjFace);

							List<EdgeUse> adjUses = adjFace.getUses(eu.edge);
							if (adjUses.size() != 1) return null;

							EdgeUse adjEu = adjUses.get(0);
							// Uses running the shared edge in opposite directions mean the two
							// faces agree. If the current face is true and uses the edge with
							// orient true while the neighbour uses it with false, the neighbour is
							// also true; uses in the same direction give the opposite flag.
							boolean adjOrient = (eu.orient != adjEu.orient) ? orient : !orient;
							result.put(adjFace, adjOrient);
							open.addLast(new Pair<>(adjFace, adjOrient));
						}
					}
				}
			}
		}
		
		assert result.size() == model.getFaces().size();
		assert result.keySet().containsAll(model.getFaces());
		
		return result::get;
	}
	
	/**
	 * Outcome of one ray: hit faces ordered by distance along the ray (only when requested), and
	 * the number of crossings on faces outside and inside the given shell, counting each crossing
	 * rather than each face.
	 */
	private static class RayCast {
		public final List<Face> isectedFaces;
		public final int nonShellCount;
		public final int shellCount;
		
		public RayCast(List<Face> faces, int nonShellCount, int shellCount) {
			isectedFaces = faces;
			this.nonShellCount = nonShellCount;
			this.shellCount = shellCount;
		}
	}
	
	/**
	 * Returns null when no interior point exists, the ray misses the model's bounding box, or any
	 * crossing is classified ON_EDGE, since an edge hit would leave the crossing parity ambiguous;
	 * callers then move on to another face.
	 */
	private static RayCast castRay(Model model, Set<Face> shell, Face shellFace, Predicate<Face> allowedIsectFaces, boolean getIntersections) { 
		Point3d testPoint = model.findPointInFace(shellFace);
		if (testPoint == null) return null;
		
		Point3d rayp = testPoint;						
		Vector3d raydir = shellFace.plane.getNormal();
		AABox bounds = model.getBoundingBox();
		
		//TODO fix for zero sized bounding box (points / coincident lines)
		assert(bounds.contains(rayp, 1e-6));
		
		double rayIsects[] = Inter3D.rayAABoxIsect(rayp, raydir, bounds.getMin(), bounds.getMax(), 1e-6);
		if (rayIsects == null) return null;

		// rayIsects[1] is used as where the ray leaves the box. If that point coincides with the
		// start, the face is treated as a single point and an empty cast with zero counts is
		// returned.
		Point3d p2 = Util3D.linePoint(rayp, raydir, rayIsects[1]);
		//check if test face is actually a point
		if (Model.compare(rayp, p2)) return new RayCast(Collections.emptyList(), 0, 0);
		
		List<Face> faces = model.findFaces(new LineSegRTreeTest(rayp, p2));
				
		// The test segment runs to twice the exit parameter, but at least 1, so it overshoots the
		// box: an exit at 0.3 gives 1, and an exit at 5 gives 10.
		double p2t = Math.max(1, rayIsects[1] * 2);
		LineSeg3D testCurve = new LineSeg3D(rayp, Util3D.linePoint(rayp, raydir, p2t));

		int nonShellCount = 0;
		int shellCount = 0;
		
		List<Pair<Face, Double>> faceIsects;
		BiConsumer<Face, Double> addIsect;
		
		if (getIntersections) {
			faceIsects = new ArrayList<>();
			addIsect = (f, t) -> faceIsects.add(new Pair<>(f, t));			
		} else {
			faceIsects = Collections.emptyList();
			addIsect = (f, t) -> {};			
		}
		
		for (Face face : faces) {
			if (face == shellFace) continue;
			if (!allowedIsectFaces.test(face)) continue;
			
			Pair<Double, Model.FaceClassify>[] isects = model.isect(testCurve, face, Filters.acceptAll(Model.FaceClassify.class), 1e-6);
			if (isects.length <= 0) continue;
			for (Pair<Double, Model.FaceClassify> isect : isects) {
				if (isect.v2 == Model.FaceClassify.ON_EDGE) {
					return null;
				}
				addIsect.accept(face, isect.v1);
			}
			
			// Each crossing counts, so a face crossed twice adds two.
			if (shell.contains(face)) shellCount += isects.length;
			else nonShellCount += isects.length;
		}
		
		List<Face> finalFaceIsects = Collections.emptyList();
		
		if (getIntersections) {
			Collections.sort(faceIsects, (i1, i2) -> Double.compare(i1.v2, i2.v2));
			finalFaceIsects = theUtil.map(faceIsects, i -> i.v1);
		}
		return new RayCast(finalFaceIsects, nonShellCount, shellCount);
	}
	
	private static Boolean isOrientedPositive(Model model, Set<Face> shell, Face shellFace) {
		
		RayCast rc = castRay(model, shell, shellFace, Filters.acceptAll(), false);
		if (rc == null) return null;
		
		// Even crossings with other shells mean the start lies outside them; even crossings with
		// its own shell mean the ray leaves it. On a lone cube, an outward normal gives 0 and 0,
		// so true; an inward normal crosses the opposite face, giving 0 and 1, so false.
		boolean exterior = (rc.nonShellCount % 2) == 0;
		boolean evenWithSelf = (rc.shellCount % 2) == 0;
		return exterior == evenWithSelf;
	}
		
	public static Collection<? extends Set<Face>> getSolidShells(Model model) {
		return getConnectedFaces(model);
	}
	
	public static List<? extends Set<Face>> getConnectedFaces(Model model) {
		List<Set<Face>> shells = new ArrayList<>();
		// A face is marked closed when first queued, so each face lands in exactly one shell, and
		// shells follow the model's face order of their seeds.
		Set<Face> closed = new IdentityHashSet<>();
		
		for (Face seedFace : model.getFaces()) {
			if (!closed.add(seedFace)) continue;
			Set<Face> shell = new LinkedIdentityHashSet<>();
			Deque<Face> open = new ArrayDeque<>();
			
			open.addFirst(seedFace);
			
			while (!open.isEmpty()) {
				Face face = open.removeFirst();
				shell.add(face);
				// Flooding goes through every loop's edges. A face whose only loops are single
				// vertices has no edges and forms a shell on its own.
				for (FaceLoop loop : face.edgeLoops) {
					for (EdgeUse eu : loop.edges) {
						for (Face adjFace : eu.edge.faces) {
							if (adjFace == face) continue;
							if (!closed.add(adjFace)) continue;
							open.addLast(adjFace);
						}
					}
				}
			}
			
			assert !shell.isEmpty();
			shells.add(shell);
		}
		
		return shells;
	}

	
	public static class ManifoldException extends Exception {
		private static final long serialVersionUID = 1L;

		public ManifoldException() { super(); }
		public ManifoldException(String message) { super(message); }
		public ManifoldException(String message, Throwable cause) { super(message, cause); }
		public ManifoldException(Throwable cause) { super(cause); }
	}
	
	public static boolean isClosedManifold(Model model, boolean testCoincidentVerts) {
		try {
			// Metres serve as both source and display unit, since only the message text depends on
			// them; any ManifoldException becomes false.
			validateClosedManifold(model, testCoincidentVerts, SI.METER, new ConstantUnitSrc(SI.METER));
			return true;
		} catch (ManifoldException e) {
			return false;
		}
	}
	
	public static void validateClosedManifold(Model model, boolean testCoincidentVerts, Unit srcLenUnit, IUnitSrc dispLenUnit) throws ManifoldException {
		//check for dangling edges or vertices
		assert model.getEdges().stream().noneMatch(e -> e.faces.isEmpty());
		assert model.getVerts().stream().allMatch(v -> v.face != null || !v.edges.isEmpty());
		
		// Converts each coordinate from the source unit into the display unit current when the
		// message is built.
		Function<Point3d, String> format = p -> {
			Unit ulen = dispLenUnit.getUnit();
			return String.format("(%s, %s, %s) %s", 
					Global.format(UnitDouble.convert(p.x, srcLenUnit, ulen)),
					Global.format(UnitDouble.convert(p.y, srcLenUnit, ulen)),
					Global.format(UnitDouble.convert(p.z, srcLenUnit, ulen)),
					ulen);
		};
		
		//check manifoldness - on closed solids, each edge must be connected to exactly 2 faces
		for (Edge edge : model.getEdges()) {
			if (edge.faces.size() != 2) {
				String msg = String.format(Intl.intl("Edge must be connected to exactly 2 faces, but was connected to %1$d: %2$s -> %3$s."), 
						edge.faces.size(), 
						format.apply(edge.v1.loc), 
						format.apply(edge.v2.loc));
				throw new ManifoldException(msg);
			}
		}
		
		// The spike check below runs only when requested. It rejects any single-vertex loop whose
		// vertex also has edges attached.
		if (!testCoincidentVerts) return;
		
		for (Face face : model.getFaces()) {
			for (FaceLoop loop : face.edgeLoops) {
				if (loop.vert == null || loop.vert.edges.isEmpty()) continue;
				
				//TODO determine if non-manifold vertex connects to other faces or actually *is* non-manifold
				//(non-solid edges may exist on solid non-manifold vertices), which is allowed
				//(but only if said edges don't spike back onto the face being tested, or bad things happen)
				
				throw new ManifoldException(String.format(Intl.intl("Model contains a non-manifold spike touching another face at %s."), format.apply(loop.vert.loc)));
			}
		}
	}
	
	//TODO generate as iterable lazily to avoid unnecessary allocations
	public static List<Solid> separateSolids(Model model) {
		// No faces gives no solids, and a single shell becomes one solid without any ray casts.
		if (model.getFaces().isEmpty()) return Collections.emptyList();
		
		List<? extends Set<Face>> shellFaces = getConnectedFaces(model);
		List<Shell> shells = new ArrayList<>(shellFaces.size());
		for (Set<Face> shell : shellFaces) {
			shells.add(new Shell(shell));
		}
		
		if (shells.size() == 1) {
			return Collections.singletonList(new Solid(Collections.singletonList(shells.get(0))));
		}
		
		Map<Shell, List<Shell>> shellChildrenMap = new LinkedIdentityHashMap<>();
		Map<Shell, Shell> parentMap = new IdentityHashMap<>();
		
		//this should be simplifiable to minimize isect checks
		//generate map of all shells directly contained by a single (outer) shell
		//then nested solids are generated recursively

		Function<Face, Shell> getShell = face -> shells.stream().filter(testShell -> testShell.faces.contains(face)).findFirst().orElse(null);

		for (Shell shell : shells) {
			Supplier<Shell> getImmediateParent = () -> {
				
				for (Face seedFace : shell.faces) {
					// Casts from this shell's faces with its own faces filtered out, as the assert
					// on each hit expects, and tallies crossings per other shell. The first odd
					// tally in the map's iteration order, filled in distance order, gives the
					// direct parent: with S inside P inside Q, both P and Q are crossed once, and
					// P, met first, is chosen.
					RayCast rc = castRay(model, shell.faces, seedFace, Filters.reject(shell.faces), true);
					// A failed cast moves on to the next face; if all fail, the shell is treated
					// as top level.
					if (rc == null) continue;
					
					Map<Shell, Integer> shellIsects = new LinkedIdentityHashMap<>();
					for (Face isect : rc.isectedFaces) {
						Shell isectShell = getShell.apply(isect);
						assert isectShell != shell;
						shellIsects.merge(isectShell, 1, Integer::sum);
					}
					
					return shellIsects.entrySet().stream().filter(e -> e.getValue() % 2 == 1).findFirst().map(e -> e.getKey()).orElse(null);
				}
				
				return null;
			};
			
			Shell parent = getImmediateParent.get();
			if (parent != null) {
				shellChildrenMap.computeIfAbsent(parent, p -> new ArrayList<>()).add(shell);
				parentMap.put(shell, parent);
			}
		}
		
		List<Solid> result = new ArrayList<>();
		Set<Shell> closed = new IdentityHashSet<>();
		
		//BIG TODO - check how much time is spent isecting on highly-nested solids (eg spirals)
		//solid shells contain shells that contain solid shells, etc etc
		//shells try to parent themselves to the smallest shell they're inside, rather than largest shell
		//this is WRONG - shell should try to parent to *largest* shell it's inside
		//shell is always entirely inside or outside the other shell

		Deque<Shell> open = new ArrayDeque<>(theUtil.filter(shells, shell -> !parentMap.containsKey(shell)));
		closed.addAll(open);
		
		while (!open.isEmpty()) {
			Shell shell = open.removeFirst();
			List<Shell> children = shellChildrenMap.getOrDefault(shell, Collections.emptyList());
			closed.addAll(children);
			
			List<Shell> solidShells = new ArrayList<>(1 + children.size());
			solidShells.add(shell);
			solidShells.addAll(children);
			
			result.add(new Solid(solidShells));
			
			for (Shell child : children) {
				for (Shell grandChild : shellChildrenMap.getOrDefault(child, Collections.emptyList())) {
					if (!closed.add(grandChild)) continue;
					open.addLast(grandChild);
				}
			}
		}
		
		assert result.stream().flatMap(solid -> solid.shells.stream()).distinct().count() == shells.size();

		return result;
	}
	
	public static class Shell {
		public final Set<Face> faces;
			
		public Shell(Set<Face> faces) {
			this.faces = faces;
		}
	}
	
	/**
	 * Built by separateSolids with the outer shell first and the shells directly inside it after.
	 */
	public static class Solid {
		public final List<Shell> shells;
		
		public Solid(List<Shell> shells) {
			this.shells = shells;
		}
	}
	
}
