/*
 * One value stands for every primitive and vertex: index lookups, subsets and per-primitive
 * sources all return this source or its element, and the primitive count is reported as INFINITE.
 * Generation either wraps the element in a one-slot mesh mapped ALL_SAME or returns a lazy list
 * that repeats it once per vertex of the given polygons.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.theUtil;

/**
 * Degenerate {@code IElemSource} that just contains a single element, repeated 
 * any number of times. Does not store the number of elements it is meant to represent.
 * 
 * ElementUniform is accepted by any operation that takes an {@code IElemSource}.
 * 
 * @param <ElemT> class of the contained element
 */
public class ElementUniform<ElemT> implements IElemSource<ElemT>, Serializable {
    static final long serialVersionUID = 1L;
    public final ElemT element;

    public ElementUniform(ElemT element) {
        this.element = element;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the element alone, which is what lets postConcatenate merge two
        // separately built uniform sources.
        return obj == this || (obj instanceof ElementUniform && Objects.equals(((ElementUniform<?>) obj).element, element));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(element);
    }

    @Override
    public boolean isPropsSourceRequired() {
        return false;
    }

    @Override
    public IElemSource<ElemT> subset(int begin, int length) { return this; }
    @Override
    public IElemSource<ElemT> getPrimSource(int ix) {
        return this;
    }
    @Override
    public ElemT getPrimVertElement(int primix, int vix) {
        return element;
    }
    @Override
    public Iterator<ElemT> getPerPrimIterator(int offset) {
        return new Iterator<ElemT>() {

            @Override
            public boolean hasNext() {
                // Never ends, matching the unbounded primitive count; callers must bound the loop
                // themselves.
                return true;
            }

            @Override
            public ElemT next() {
                return element;
            }
        };
    }

    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> source) {
        // Two equal uniform sources concatenate to this one, since the combined run stays uniform;
        // any other source gives null, meaning no merge.
        if(this.equals(source))
            return this;
        return null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> source) {
        // Order does not matter when both sides repeat the same value.
        return postConcatenate(source);
    }

    @Override
    public boolean isComposite() {
        return false;
    }
    @Override
    public int getNumPrims() {
        return IElemSource.INFINITE;
    }

    @Override
    public ElementUniform<ElemT> transform(Class<ElemT> type, UnaryOperator<ElemT> xform) {
        ElemT newElem = xform.apply(element);
        // An identical result keeps this instance, so a transform that leaves the element
        // unchanged allocates nothing.
        if(newElem == element)
            return this;
        return new ElementUniform<>(newElem);
    }
    
    @Override
    public ElementMesh<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients,
            IPropsSrc props, int vertsPerPrim, boolean optimize) {
        // Polygons, orientations, props and the optimize flag are ignored; only the vertex count
        // per primitive shapes the mesh.
        return generate(type, vertsPerPrim);
    }

    @Override
    public ElementMesh<ElemT> generate(Class<ElemT> type, IPrimitive source, Elements.Orient sourceOrient, Mesh mesh,
            IPrimProps primProps) {
        return generate(type, mesh.getNumVertsPerPrim());
    }

    private ElementMesh<ElemT> generate(Class<ElemT> type, int vertsPerPrim) {
        // Array.newInstance makes an array of the runtime class passed as type rather than
        // Object[], so ElementMesh receives an array of the element's real type.
        @SuppressWarnings("unchecked")
        ElemT[] elements = (ElemT[]) Array.newInstance(type, 1);
        elements[0] = element;
        return new ElementMesh<>(ElementMesh.Mapping.ALL_SAME, elements, vertsPerPrim);
    }
    
    private class UniformList extends AbstractList<ElemT> {
        private final List<? extends IPrimitive> d_prims;
        /**
         * Cached vertex total, null until size is first called.
         */
        private Integer d_size = null;
        
        public UniformList(List<? extends IPrimitive> prims) {
            d_prims = prims;
        }

        @Override
        public ElemT get(int index) {
            return element;
        }

        /**
         * Sums vertex counts over the polygons filtered from d_prims once and caches the total;
         * being synchronized, concurrent first calls do not both fill the cache.
         */
        @Override
        public synchronized int size() {
            if(d_size == null) {
                int vcount = 0;
                for(IPolygon prim : theUtil.filter(d_prims, IPolygon.class)) // single iteration 
                    vcount += prim.getNumVerts();
                d_size = vcount;
            }
            return d_size;
        }
    }
    
    @Override
    public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients,
            IPropsSrc props) {
        return new UniformList(prims);
    }
}
