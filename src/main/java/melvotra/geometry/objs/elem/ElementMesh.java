package melvotra.geometry.objs.elem;

/**
 * Elements generated for a mesh of primitives that each have {@code vertsPerPrim} vertices.
 * How the elements map onto the vertices of the mesh is given by {@link Mapping}.
 * 
 * @param <ElemT> type of the element
 */
public class ElementMesh<ElemT> {
    public enum Mapping {
        /** a single element serves every vertex of every primitive */
        ALL_SAME,
        /** one element per primitive, for all of its vertices */
        PER_FACE,
        /** one element per vertex of each primitive, in primitive order */
        PER_INDEX;
    }

    public final Mapping mapping;
    public final ElemT[] elements;
    public final int vertsPerPrim;

    public ElementMesh(Mapping mapping, ElemT[] elements, int vertsPerPrim) {
        this.mapping = mapping;
        this.elements = elements;
        this.vertsPerPrim = vertsPerPrim;
    }
}
