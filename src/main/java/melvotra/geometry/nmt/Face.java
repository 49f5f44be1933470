package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;

/**
 * Planar face of a {@link Model}. Its outer loop runs counter-clockwise about the plane normal,
 * holes run clockwise. Loops may also be wires (edges used in both directions) or single vertices.
 *
 */
public class Face extends AModelObj {
	/** {@link java.io.Serializable} flag */
	static final long serialVersionUID = 1L;
	/** Plane of the face */
	public Plane3d plane;
	/** Boundary loops of the face */
	public transient List<FaceLoop> edgeLoops;

	/**
	 * Create face
	 *
	 * @param plane
	 * @param edgeLoops
	 */
	public Face(Plane3d plane, List<FaceLoop> edgeLoops) {
		this.plane = plane;
		this.edgeLoops = edgeLoops;
	}

	/**
	 * Get bounds of this model object
	 *
	 * @return bounds of this model object
	 */
	@Override
	public AABox getBounds() {
		AABox bb = new AABox();
		for (FaceLoop loop : edgeLoops) {
			for (Point3d p : Model.loopPoints(loop)) {
				bb.add(p);
			}
		}
		return bb;
	}

	/**
	 * Get all uses of an edge in the loops of this face
	 *
	 * @param edge
	 *            Edge of interest
	 * @return uses of the edge, empty if the edge does not bound this face
	 */
	public List<EdgeUse> getUses(Edge edge) {
		List<EdgeUse> uses = new ArrayList<>(2);
		for (FaceLoop loop : edgeLoops) {
			for (EdgeUse eu : loop.edges) {
				if (eu.edge == edge) {
					uses.add(eu);
				}
			}
		}
		return uses;
	}

	/**
	 * Duplicate with substitution of clone edges and vertices
	 *
	 * @param cloneMap
	 *            Clone map
	 * @return (partially) cloned Face, not yet connected to its edges
	 */
	public Face clone(CloneMap cloneMap) {
		Face clone = (Face) clone();
		clone.plane = new Plane3d(plane.x, plane.y, plane.z, plane.w);
		clone.edgeLoops = new ArrayList<>(edgeLoops.size());
		for (FaceLoop loop : edgeLoops) {
			clone.edgeLoops.add(loop.clone(cloneMap));
		}
		return clone;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readTopology(ObjectInputStream stream, Model.Version version) throws IOException, ClassNotFoundException {
		this.edgeLoops = (List<FaceLoop>) stream.readObject();
	}
}
