/*
 * Labels the feature a pick came from with flags for vertex, edge and face origin, plus whether
 * the point was computed. Combined kinds set two origin flags; for example, FACE_EDGE sets
 * fromEdge and fromFace.
 */
package melvotra.scene3d.picking;

public enum GeomType {
    VERTEX(true, false, false, false),
    EDGE(false, true, false, false),
    EDGE_VERTEX(true, true, false, false),
    FACE(false, false, true, false),
    FACE_VERTEX(true, false, true, false),
    FACE_EDGE(false, true, true, false),
    /**
     * This is the only constant with isCalculated set.
     */
    FACE_CENTROID(false, false, true, true)
    ;

    public final boolean fromVertex;
    public final boolean fromEdge;
    public final boolean fromFace;
    public final boolean isCalculated;

    GeomType(boolean fromVertex, boolean fromEdge, boolean fromFace, boolean isCalculated) {
        this.fromVertex = fromVertex;
        this.fromEdge = fromEdge;
        this.fromFace = fromFace;
        this.isCalculated = isCalculated;
    }
}
