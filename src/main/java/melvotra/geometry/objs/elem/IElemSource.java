package melvotra.geometry.objs.elem;

import java.awt.Color;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.MappedIterator;

public interface IElemSource<ElemT> {

    /** Value that can be returned by getNumPrims(), if there is no specific number of 
     * primitives known. (this is very dangerous because things can default to infinite primitives.) */
    public static final int INFINITE = -1;

    /** Returns the maximum number of primitives covered by this element source. 
     * DANGEROUS because a default implementation could place infinite lists in unknown places and cause an OOM. */
    public int getNumPrims();
    /**
     * True only when getNumPrims() returns the INFINITE marker.
     */
    public default boolean isUnbounded() {
        return getNumPrims() == INFINITE;
    }
    /** Returns an element source that corresponds to a subrange of this element source
     *  @param begin The offset of the first primitive
     *  @param length The number of primitives to include in the new source
     *  @return A new element source (or this)
     */
    public IElemSource<ElemT> subset(int begin, int length);
    /** Returns an element source that corresponds to a single primitive */
    public IElemSource<ElemT> getPrimSource(int ix);
    
    public default ElemT getPrimElement(int primix) {
        return getPrimVertElement(primix, 0);
    }

    public ElemT getPrimVertElement(int primix, int vix);
    public IElemSource<ElemT> transform(Class<ElemT> type, UnaryOperator<ElemT> xform);
    
    /** True if an IPropSrc element is well-defined, and does not correspond to the total set of elements.
     * If false, passing IElemSource.UNUSED_PROPS is safe. */
    public boolean isPropsSourceRequired();
    /**
     * Shared placeholder props, for use only when isPropsSourceRequired() is false.
     */
    public static final IPropsSrc UNUSED_PROPS = new UniformProps(
            new IPrimProps.GenericProps(Color.WHITE, null, 1, -1, 1, 0));
    
    public default ElementMesh<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, 
            IElemSource<Elements.Orient> primOrients, IPropsSrc props, int vertsPerPrim, boolean optimize) {
        // A bounded source must be given exactly one polygon per primitive.
        assert isUnbounded() || prims.size() == getNumPrims();
        return Elements.toMesh(type, generate(type, prims, primOrients, props), vertsPerPrim, optimize);
    }

    /** Generates {@code List<ElemT>} that corresponds to the parameters. */
    public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, 
            IElemSource<Elements.Orient> primOrients, IPropsSrc props);
    
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> source);
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> source);
    
    /** True if the element source requires a matching primitive in order to generate anything. */
    public boolean isComposite();
    
    public default ElementMesh<ElemT> generate(Class<ElemT> type, Mesh mesh, 
            IElemSource<Elements.Orient> faceOrients, IPropsSrc props) {
        // Primitive types 0 and 1 yield null, so callers must handle a null mesh.
        switch(mesh.primtype) {
        case 0:
        case 1:
            return null;
        default:
            // The cast through raw List is unchecked. It assumes every primitive of this mesh type
            // is an IPolygon.
            return generate(type, (List<? extends IPolygon>) (List) mesh.getPrimitives(), faceOrients, props,
                    mesh.getNumVertsPerPrim(), true);
        }
    }

    public default ElementMesh<ElemT> generate(Class<ElemT> type, IPrimitive source, 
            Elements.Orient sourceOrient, Mesh mesh, IPrimProps primProps) {
        return null;
    }
    
    public default List<IElemSource<ElemT>> getPrimList() {
        int count = getNumPrims();
        // Unbounded sources are presented as Integer.MAX_VALUE entries. The list must never be
        // copied or fully traversed.
        if(count == INFINITE)
            count = Integer.MAX_VALUE;
        return new ElemList<>(this, count);
    }
    public default Iterator<IElemSource<ElemT>> getPrimIterator() {
        return getPrimIterator(0);
    }
    public default Iterator<IElemSource<ElemT>> getPrimIterator(int offset) {
        // If getNumPrims() is INFINITE, the iterator never ends.
        return new ElemIterator<>(this, getNumPrims(), offset);
    }
    public default Iterator<ElemT> getPerPrimIterator(int offset) {
        Iterator<IElemSource<ElemT>> it = getPrimIterator(offset);
        // Each primitive is reduced to the element at its first vertex.
        return new MappedIterator<>(it, src -> src.getPrimElement(0));
    }
    public default Iterator<ElemT> getPerPrimIterator() {
        return getPerPrimIterator(0);
    }
    
    public static class ElemIterator<ElemT> implements Iterator<IElemSource<ElemT>> {
        public final IElemSource<ElemT> elems;
        public final int size;
        private int ix;
        
        public ElemIterator(IElemSource<ElemT> elems, int size, int offset) {
            this.elems = elems;
            this.size = size;
            ix = offset;
        }
        @Override
        public IElemSource<ElemT> next() {
            IElemSource<ElemT> next = elems.getPrimSource(ix);
            ix++;
            return next;
        }
        @Override
        public boolean hasNext() {
            // With INFINITE, hasNext stays true forever. Otherwise iteration ends at size, counted
            // from index 0 rather than from the offset.
            return size == INFINITE || ix < size;
        }
    }
    
    public static class ElemList<ElemT> extends AbstractList<IElemSource<ElemT>> {
        public final IElemSource<ElemT> elems;
        public final int size;
        
        public ElemList(IElemSource<ElemT> elems, int size) {
            this.elems = elems;
            this.size = size;
        }
        @Override
        public IElemSource<ElemT> get(int index) {
            return elems.getPrimSource(index);
        }
        @Override
        public int size() {
            return size;
        }
    }
}
