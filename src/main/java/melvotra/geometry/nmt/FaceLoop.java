/*
 * Holds one boundary loop of a face: either an ordered list of edge uses, or a single vertex in
 * vert, which every method checks before touching the edges. A loop can be reversed, cloned
 * through a CloneMap, and can add or remove its face on each edge it uses. Iteration and toString
 * walk the ends of the uses in order.
 */
package melvotra.geometry.nmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melvotra.geometry.IParametric3D;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theUtil;

public class FaceLoop implements Serializable, Iterable<Vertex> {
		
	static final long serialVersionUID = 1L;
	
	/**
	 * Kept in loop order. The list-taking constructor stores the caller's list itself, so later
	 * changes show in both places.
	 */
	public final ArrayList<EdgeUse> edges;

	public Vertex vert;//null for edge loops, non-null for single vertex loops
	
	public FaceLoop() {
		vert = null;
		edges = new ArrayList<>();
	}
	
	public FaceLoop(int edgeCountHint) {
		vert = null;
		edges = new ArrayList<>(edgeCountHint);
	}
	
	public FaceLoop(ArrayList<EdgeUse> edges) {
		vert = null;
		this.edges = edges;
	}
		
	public void flipOrient() {
		// Reverses the order and flips each use's direction. Clearing and refilling keeps the same
		// list object for anyone already holding edges.
		ArrayList<EdgeUse> newEdges = new ArrayList<>(edges.size());
		for (int m = edges.size() - 1; m >= 0; m--) {
			EdgeUse eu = edges.get(m);
			newEdges.add(new EdgeUse(eu.edge, !eu.orient));
		}
		edges.clear();
		edges.addAll(newEdges);
	}
	
	public List<IParametric3D> getCurves() {
		List<IParametric3D> curves = new ArrayList<>(edges.size());
		for (EdgeUse eu : edges) {
			curves.add(eu.curve());
		}
		return curves;
	}

	public Collection<Vertex> getVerts() {
		if (vert != null) return Arrays.asList(vert);
		// Otherwise both raw ends of every edge go into a set, so a vertex shared by two edges is
		// listed once.
		Set<Vertex> verts = new LinkedIdentityHashSet<>();
		for (EdgeUse eu : edges) {
			verts.add(eu.edge.v1);
			verts.add(eu.edge.v2);
		}
		return verts;
	}
	
	@Override
	public Iterator<Vertex> iterator() {
		if (vert != null) return Collections.singleton(vert).iterator();
		
		Collection<Vertex> verts = theUtil.flatMap(edges, eu -> Arrays.asList(eu.v1(), eu.v2()));
		Iterator<Vertex> baseIt = verts.iterator();
		return new Iterator<Vertex> () {
			private Vertex d_prev = null;
			
			public boolean hasNext() { return baseIt.hasNext(); }
			
			public Vertex next() {
				Vertex next;
				// Skips a vertex equal to the one just returned, so where one use ends and the
				// next starts the vertex comes out once. A base sequence A,B,B,C,C,A yields
				// A,B,C,A, and the last element is returned even when it repeats.
				do {
					next = baseIt.next();
				} while (next == d_prev && baseIt.hasNext());
				d_prev = next;
				return next;
			};
		};
	}
	
	public boolean isValid() {
		return true;
		//TODO verify vertex chain is unbroken and connected correctly
	}
	
	public FaceLoop clone(CloneMap cloneMap) {
		FaceLoop loop = new FaceLoop();
		if (vert != null) {
			// The lone vertex must already be mapped; edge uses are cloned through the same map.
			loop.vert = cloneMap.get(vert);
			assert loop.vert != null;
		}
		for (EdgeUse eu : edges) {
			loop.edges.add(eu.clone(cloneMap));
		}
		return loop;
	}
		
	//all edges must belong to same face
	public void addFace(Face face) {
		if (vert != null) {
			vert.face = face;
		} else {
			for (EdgeUse eu : edges) {
				eu.edge.addFace(face);
			}
		}
	}
	
	//TODO this can potentially invalidate the edge (ie, have no faces)
	//face removal method should also remove the dangling edges
	//all edges must belong to same face
	public void removeFace(Face face) {
		if (vert != null) {
			vert.face = null;
		} else {
			for (EdgeUse eu : edges) {
				eu.edge.faces.remove(face);
			}
		}
	}
	
	public boolean isOpen() {
		if (vert != null) return false;
		// Counts uses per edge object by identity. The loop is open when any edge is used only
		// once, so only a loop that walks each of its edges at least twice, or a single-vertex or
		// empty loop, counts as closed.
		Map<Edge, Integer> useCounts = new IdentityHashMap<>();
		for (EdgeUse eu : edges) {
			Integer count = useCounts.get(eu.edge);
			if (count == null) {
				useCounts.put(eu.edge, 1);
			} else {
				useCounts.put(eu.edge, count + 1);
			}
		}
		
		for (Integer count : useCounts.values()) {
			if (count < 2) return true;
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return "[" + String.join(", ", new Iterable<CharSequence> () {
			@Override
			public Iterator<CharSequence> iterator() {
				Iterator<Vertex> it = FaceLoop.this.iterator();
				return new Iterator<CharSequence> () {
					@Override
					public boolean hasNext() { return it.hasNext(); }
					
					@Override
					public CharSequence next() { return it.next().toString(); }
				};
			}
		}) + "]";
	}
	
}
