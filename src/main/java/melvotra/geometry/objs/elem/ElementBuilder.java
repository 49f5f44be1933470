/*
 * Collects the element sources of consecutive batches of primitives into one source. Each add call
 * trims or pads its source to the batch size. The append step merges a range into the previous one
 * where that source allows it, and finish joins the remaining ranges into an ElementList.
 * ElementList keeps each range's start index and maps a primitive index to its range by binary
 * search. Other calls reach the source of that range with the index made relative to its start.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.FlattenedList;

/**
 * Builds one {@code IElemSource} out of the element sources of consecutive batches of primitives.
 * A source that covers fewer primitives than its batch is padded with the default elements.
 * 
 * @param <ElemT> type of the element
 */
public class ElementBuilder<ElemT> {
    private final IElemSource<ElemT> d_defVal;
    /**
     * Parallel to d_counts: entry m holds the source for the next d_counts.get(m) primitives, and
     * every count is at least 1.
     */
    private final List<IElemSource<ElemT>> d_sources = new ArrayList<>();
    private final List<Integer> d_counts = new ArrayList<>();
    private int d_numPrims = 0;

    public ElementBuilder(IElemSource<ElemT> defVal) {
        d_defVal = defVal;
    }

    /** Returns the number of primitives added so far. */
    public int getNumPrims() {
        return d_numPrims;
    }

    /** Adds the elements of the next {@code numPrims} primitives. */
    public void add(IElemSource<ElemT> elems, int numPrims) {
        // A batch of zero or fewer primitives adds nothing, not even default elements.
        if(numPrims <= 0)
            return;
        // An unbounded source covers the whole batch; a bounded one covers at most its own size,
        // e.g. 3 of a 5 primitive batch.
        int avail = elems.isUnbounded() ? numPrims : Math.min(elems.getNumPrims(), numPrims);
        // A list is unpacked into its own ranges rather than nested, so finish never wraps one
        // ElementList inside another.
        if(elems instanceof ElementList) {
            ((ElementList<ElemT>) elems).addTo(this, avail);
        } else if(avail > 0) {
            append(elems.isUnbounded() || elems.getNumPrims() == avail ? elems : elems.subset(0, avail), avail);
        }
        // The uncovered rest of the batch gets the defaults, e.g. the last 2 of 5 when the source
        // covers 3.
        if(avail < numPrims)
            append(d_defVal, numPrims - avail);
    }

    private void append(IElemSource<ElemT> elems, int numPrims) {
        int last = d_sources.size() - 1;
        if(last >= 0) {
            // A non-null result replaces the last range and takes in its count, so runs that can
            // merge stay one range.
            IElemSource<ElemT> merged = d_sources.get(last).postConcatenate(elems);
            if(merged != null) {
                d_sources.set(last, merged);
                d_counts.set(last, d_counts.get(last) + numPrims);
                d_numPrims += numPrims;
                return;
            }
        }
        d_sources.add(elems);
        d_counts.add(numPrims);
        d_numPrims += numPrims;
    }

    /** Returns the elements of all the primitives added. */
    public IElemSource<ElemT> finish() {
        // With nothing added, the default source stands for all primitives.
        if(d_sources.isEmpty())
            return d_defVal;
        if(d_sources.size() == 1)
            return d_sources.get(0);
        @SuppressWarnings("unchecked")
        IElemSource<ElemT>[] sources = d_sources.toArray(new IElemSource[d_sources.size()]);
        int[] starts = new int[sources.length];
        // Starts are running sums of the counts: counts 3, 2 and 4 give starts 0, 3 and 5 with 9
        // primitives in all.
        for(int m = 1; m < starts.length; m++)
            starts[m] = starts[m - 1] + d_counts.get(m - 1);
        return new ElementList<>(sources, starts, d_numPrims);
    }

    /** Element sources of consecutive ranges of primitives, one after the other. */
    private static class ElementList<ElemT> implements IElemSource<ElemT>, Serializable {
        static final long serialVersionUID = 1L;

        private final IElemSource<ElemT>[] d_sources;
        private final int[] d_starts;
        private final int d_numPrims;

        private ElementList(IElemSource<ElemT>[] sources, int[] starts, int numPrims) {
            d_sources = sources;
            d_starts = starts;
            d_numPrims = numPrims;
        }

        /**
         * The last range ends at the total number of primitives.
         */
        private int getEnd(int m) {
            return m + 1 < d_starts.length ? d_starts[m + 1] : d_numPrims;
        }

        /** Index of the range that holds primitive ix. */
        private int find(int ix) {
            int m = Arrays.binarySearch(d_starts, ix);
            // A miss gives minus the insertion point minus one, so this yields the range whose
            // start is just below ix: with starts 0, 3 and 5, ix 4 gives -3 and then range 1.
            return m >= 0 ? m : -m - 2;
        }

        /** Adds the ranges that cover the first count primitives to a builder. */
        private void addTo(ElementBuilder<ElemT> builder, int count) {
            for(int m = 0; m < d_sources.length && d_starts[m] < count; m++) {
                // Only the range that holds the cut is trimmed: with starts 0, 3 and 5 and count
                // 4, range 0 goes whole and range 1 gives a subset of 1.
                int n = Math.min(getEnd(m), count) - d_starts[m];
                builder.append(n < getEnd(m) - d_starts[m] ? d_sources[m].subset(0, n) : d_sources[m], n);
            }
        }

        @Override
        public int getNumPrims() {
            return d_numPrims;
        }

        @Override
        public IElemSource<ElemT> subset(int begin, int length) {
            if(begin == 0 && length == d_numPrims)
                return this;
            int m = find(begin);
            // A span inside one range goes straight to that range's source with a local offset; a
            // span that crosses ranges gets a wrapper.
            if(m >= 0 && begin + length <= getEnd(m))
                return d_sources[m].subset(begin - d_starts[m], length);
            return new ElementSubList<>(this, begin, length);
        }

        @Override
        public IElemSource<ElemT> getPrimSource(int ix) {
            int m = find(ix);
            return d_sources[m].getPrimSource(ix - d_starts[m]);
        }

        @Override
        public ElemT getPrimVertElement(int primix, int vix) {
            int m = find(primix);
            return d_sources[m].getPrimVertElement(primix - d_starts[m], vix);
        }

        @Override
        public IElemSource<ElemT> transform(Class<ElemT> type, UnaryOperator<ElemT> xform) {
            // The array is copied only once some source changes, so an unchanged list returns
            // itself; the starts are shared.
            IElemSource<ElemT>[] sources = null;
            for(int m = 0; m < d_sources.length; m++) {
                IElemSource<ElemT> source = d_sources[m].transform(type, xform);
                if(source != d_sources[m] && sources == null)
                    sources = d_sources.clone();
                if(sources != null)
                    sources[m] = source;
            }
            return sources == null ? this : new ElementList<>(sources, d_starts, d_numPrims);
        }

        @Override
        public boolean isPropsSourceRequired() {
            for(IElemSource<ElemT> source : d_sources) {
                if(source.isPropsSourceRequired())
                    return true;
            }
            return false;
        }

        @Override
        public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims,
                IElemSource<Elements.Orient> primOrients, IPropsSrc props) {
            assert prims.size() == d_numPrims;
            List<List<ElemT>> lists = new ArrayList<>(d_sources.length);
            for(int m = 0; m < d_sources.length; m++) {
                // Each range generates from its own slice of primitives, orientations and
                // properties, and the results are read as one list.
                int begin = d_starts[m], count = getEnd(m) - begin;
                lists.add(d_sources[m].generate(type, prims.subList(begin, begin + count),
                        primOrients.subset(begin, count), props.subset(begin, count)));
            }
            return new FlattenedList<>(lists);
        }

        @Override
        public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> source) {
            // Returning null makes append keep a following source as a separate range instead of
            // merging it into this list.
            return null;
        }

        @Override
        public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> source) {
            return null;
        }

        @Override
        public boolean isComposite() {
            for(IElemSource<ElemT> source : d_sources) {
                if(source.isComposite())
                    return true;
            }
            return false;
        }
    }
}
