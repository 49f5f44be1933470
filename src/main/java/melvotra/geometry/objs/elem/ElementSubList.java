/*
 * Presents a window of d_length primitives starting at d_offset of a base element source, shifting
 * every primitive index by the offset before delegating to the base. Subsetting and concatenation
 * collapse back onto the base instead of nesting windows, so adjacent windows of the same base
 * merge into one base subset. Generation builds one element list per window primitive from the
 * base's single-primitive sources, pairs each with the polygon, orientation and props at the same
 * position, and flattens the results into one list.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.FlattenedList;

/**
* {@code IElemSource} that represents a subrange of another {@code IElemSource}.
* 
* @param <ElemT> type of the element
*/
public class ElementSubList<ElemT> implements IElemSource<ElemT>, Serializable {
    static final long serialVersionUID = 1L;

    private final IElemSource<ElemT> d_baseList;
    /**
     * The window covers base primitives d_offset up to but excluding d_offset + d_length.
     */
    private final int d_offset, d_length;
    
    public ElementSubList(IElemSource<ElemT> baseList, int offset, int length) {
        d_baseList = baseList;
        d_offset = offset;
        d_length = length;
    }
    
    @Override
    public boolean isPropsSourceRequired() {
        // Answers true as soon as any primitive in the window needs a props source; a window of
        // length 0 yields false.
        for(int m = 0; m < d_length; m++) {
            if(d_baseList.getPrimSource(d_offset + m).isPropsSourceRequired())
                return true;
        }
        return false;
    }
    
    public IElemSource<ElemT> getBaseSource() {
        return d_baseList;
    }
    
    public int getOffset() {
        return d_offset;
    }
    
    public int getEnd() {
        return d_offset + d_length;
    }

    @Override
    public int getNumPrims() {
        return d_length;
    }

    @Override
    public ElemT getPrimVertElement(int primix, int vix) {
        return d_baseList.getPrimVertElement(d_offset + primix, vix);
    }

    @Override
    public IElemSource<ElemT> getPrimSource(int ix) {
        return d_baseList.getPrimSource(ix + d_offset);
    }

    @Override
    public IElemSource<ElemT> subset(int begin, int length) {
        // doesn't matter if functional or reference semantics, just do what's easiest.
        if(begin == 0 && length == d_length)
            return this;
        // Offsets are rebased onto the base so windows never stack: a window at offset 4 asked for
        // subset(2, 3) returns base.subset(6, 3).
        return d_baseList.subset(begin + d_offset, length);
    }

    @Override
    public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients,
            IPropsSrc props) {
        // Each polygon must line up with one window primitive, because EList reads prims,
        // orientations and props at the same index.
        assert prims.size() == d_length;
        return new FlattenedList<>(new EList(type, prims, primOrients, props));
    }

    @Override
    public IElemSource<ElemT> transform(Class<ElemT> type, UnaryOperator<ElemT> xform) {
        IElemSource<ElemT> newSource = d_baseList.transform(type, xform);
        // Keeps this window when the base's transform returned the base itself, so an unchanged
        // transform allocates nothing.
        return newSource == d_baseList ? this : new ElementSubList<>(newSource, d_offset, d_length);
    }

    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> source) {
        // Merges only when the other window has the same base instance and starts exactly at this
        // window's end: offset 2 length 3 followed by offset 5 length 4 becomes base.subset(2, 7).
        // Null reports that no merged source exists.
        if(source instanceof ElementSubList && ((ElementSubList) source).d_baseList == d_baseList 
              && ((ElementSubList) source).d_offset == d_offset + d_length)
            return d_baseList.subset(d_offset, d_length + ((ElementSubList) source).d_length);
        return null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> source) {
        // Mirror of postConcatenate with the other window in front: this window must start at the
        // other's end, and the merged range begins at the other's offset.
        if(source instanceof ElementSubList && ((ElementSubList) source).d_baseList == d_baseList 
              && d_offset == ((ElementSubList) source).getEnd())
            return d_baseList.subset(((ElementSubList) source).d_offset, ((ElementSubList) source).d_length + d_length);
        return null;
    }

    @Override
    public boolean isComposite() {
        return d_baseList.isComposite();
    }
    
    /**
     * Lazy list whose entry i is the element list generated for window primitive i, built only
     * when read.
     */
    private class EList extends AbstractList<List<ElemT>> {
        private final Class<ElemT> type;
        private final List<? extends IPolygon> prims;
        private final IElemSource<Elements.Orient> primOrients;
        private final IPropsSrc props;

        public EList(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients,
                IPropsSrc props) {
            this.type = type;
            this.prims = prims;
            this.primOrients = primOrients;
            this.props = props;
        }

        @Override
        public int size() {
            return d_length;
        }

        @Override
        public List<ElemT> get(int index) {
            // Entry i uses base primitive d_offset + i, a one-polygon view of prims, orientation
            // source i and uniform props from props entry i.
            return d_baseList.getPrimSource(d_offset + index).generate(type, prims.subList(index, index + 1),
                    primOrients.getPrimSource(index), new UniformProps(props.get(index)));
        }

        @Override
        public Iterator<List<ElemT>> iterator() {
            return new It();
        }
        
        /**
         * Walks the same data as get, advancing the base primitive, polygon, props and orientation
         * iterators in lockstep.
         */
        private class It implements Iterator<List<ElemT>> {
            // assuming that if we got here, something requires a PrimProps, and so get/make it.
            private final Iterator<IElemSource<ElemT>> elemit = d_baseList.getPrimIterator(d_offset);
            private final Iterator<? extends IPolygon> polyit = prims.iterator();
            private final Iterator<IPrimProps> propit = props.iterator();
            private final Iterator<IElemSource<Elements.Orient>> orientit = primOrients.getPrimIterator();

            @Override
            public boolean hasNext() {
                // Termination follows the polygon list alone, which relies on prims having
                // d_length entries as asserted in generate.
                return polyit.hasNext();
            }

            @Override
            public List<ElemT> next() {
                return elemit.next().generate(type, Collections.singletonList(polyit.next()), orientit.next(), 
                        new UniformProps(propit.next()));
            }
        }
    }

    /**
     * ix counts in window coordinates while the wrapped base iterator runs in base coordinates.
     */
    private class PrimIt implements Iterator<IElemSource<ElemT>> {
        private final Iterator<IElemSource<ElemT>> elemit;
        private int ix;
        private PrimIt(int offset) {
            this.ix = offset;
            this.elemit = d_baseList.getPrimIterator(d_offset + ix);
        }
        
        @Override
        public boolean hasNext() {
            // Starting at offset 1 in a window of length 3 yields two sources.
            return ix < d_length;
        }

        @Override
        public IElemSource<ElemT> next() {
            IElemSource<ElemT> next = elemit.next();
            ix++;
            return next;
        }
    }

    @Override
    public Iterator<IElemSource<ElemT>> getPrimIterator(int offset) {
        return new PrimIt(offset);
    }
}
