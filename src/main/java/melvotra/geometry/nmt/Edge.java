package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import melvotra.geometry.AABox;
import melvotra.geometry.IParametric3D;

/**
 * Edge class for {@link Model}.
 *
 */
public class Edge extends AModelObj {
	/** {@link java.io.Serializable} flag */
	static final long serialVersionUID = 1L;
	/** Begin and end vertices for edge */
	public Vertex v1;
	public Vertex v2;
	/** Curve parameterization */
	public IParametric3D curve;
	/** Collection of Faces adjacent to this Edge */
	public transient List<Face> faces = new ArrayList<>(3);

	/**
	 * Create edge
	 *
	 * @param v1
	 * @param v2
	 * @param curve
	 */
	public Edge(Vertex v1, Vertex v2, IParametric3D curve) {
		this.v1 = v1;
		this.v2 = v2;
		this.curve = curve;
	}

	/**
	 * Get bounds of this model object
	 *
	 * @return bounds of this model object
	 */
	@Override
	public AABox getBounds() {
		AABox bb = new AABox();
		bb.add(v1.loc, v2.loc);
		return bb;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return String.format("[Edge] %s -> %s", v1.loc.toString(), v2.loc.toString());
	}

	/**
	 * Duplicate with substitution of clone vertices
	 *
	 * @param cloneMap
	 *            Clone map
	 * @return (partially) cloned Edge
	 */
	public Edge clone(CloneMap cloneMap) {
		// Shallow copy: the curve and the groups array stay shared with the original, and only the
		// vertices are swapped through the map.
		Edge clone = (Edge) clone();
		clone.v1 = cloneMap.get(v1);
		clone.v2 = cloneMap.get(v2);
		// The list starts empty so the clone never shares or lists the original's faces. The
		// caller has to fill it.
		clone.faces = new ArrayList<>(faces.size());
		return clone;
	}

	/**
	 * Return true if this topology object connected
	 *
	 * @return true if this topology object connected
	 */
	public boolean isConnected() {
		return !faces.isEmpty();
	}

	/**
	 * Remove this edge from the edge lists of its vertices
	 */
	public void clearConnections() {
		// Only the vertices' edge lists change. The faces list still holds this edge's adjacency.
		v1.edges.remove(this);
		v2.edges.remove(this);
	}

	/**
	 * Call to rebuild the data structure which enables navigation from edge to vertices
	 */
	public void buildConnections() {
		v1.addEdge(this);
		v2.addEdge(this);
	}

	/**
	 * Get opposite vertex from v. If v isn't a valid vertex for this edge, v1 will be returned.
	 *
	 * @param v
	 *            Vertex of interest
	 * @return Vertex opposite parameter v
	 */
	public Vertex otherVert(Vertex v) {
		return v == v1 ? v2 : v1;
	}

	/**
	 * Add face to this edge if not already present
	 *
	 * @param face
	 *            Face which contains and/or will contain this Edge
	 */
	public void addFace(Face face) {
		// A linear check keeps the list free of duplicates, and its cost grows with the number of
		// adjacent faces.
		if (faces.contains(face)) {
			return;
		}
		faces.add(face);
	}

	/**
	 * @param faces
	 *            Faces to test for addition
	 */
	public void addAllFaces(Collection<Face> faces) {
		for (Face face : faces) {
			if (this.faces.contains(face)) {
				continue;
			}
			this.faces.add(face);
		}
	}

	@Override
	public void writeTopology(ObjectOutputStream stream) throws IOException {
		// faces is transient, so adjacency is written here. Java serialization writes a Face
		// already in the same stream as a back-reference instead of a copy.
		stream.writeObject(faces);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readTopology(ObjectInputStream stream, Model.Version version) throws IOException, ClassNotFoundException {
		// Unchecked cast: assumes the next object in the stream is the List that writeTopology
		// wrote.
		this.faces = (List<Face>) stream.readObject();
	}
}
