/*
 * Accumulates element sources for a growing sequence of primitives, with one builder per element
 * property and one per named UV set, all aligned to a shared primitive counter. A property that
 * first appears after earlier primitives, or that later batches omit, is padded with its default
 * value (NO_UV for UV sets) so each builder covers every primitive counted so far. The adders and
 * next can be called in any order, then finish pads trailing gaps and produces the finalized
 * property set.
 */
package melvotra.geometry.objs.elem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.vecmath.Point2d;

import melvotra.util.IPropertySet;
import melvotra.util.ListMap;

public class ElementsBuilder {
    private final Map<Elements.ElemProp<?>, ElementBuilder<?>> d_elements = new HashMap<>();
    private final Map<String, ElementBuilder<Point2d>> d_uvElements = new ListMap<>();
    /**
     * Running count of primitives across all batches; every builder is padded up to this value.
     */
    private final int[] d_primsAdded = new int[] { 0 };
    
    private static final Function<Elements.ElemProp<?>, ElementBuilder<?>> s_newBuilder
            = el -> new ElementBuilder<>((IElemSource) el.defVal);
    private final Function<String, ElementBuilder<Point2d>> s_newUVBuilder = el -> ElementBuilders.uv();
    
    /** Adds additional elements to the builder (or adds elements for a new set of primitives) */
    public void add(IPropertySet elements, int numPrims) {
        for(Elements.ElemProp<?> el : Elements.getDefinedElemProps(elements)) {
            add((Elements.ElemProp<Object>)el, elements.get((Elements.ElemProp<Object>)el), numPrims);
        }
        for(Map.Entry<String, IElemSource<Point2d>> entry : elements.get(Elements.UV).entrySet()) {
            addUV(entry.getKey(), entry.getValue(), numPrims);
        }
        
        // The counter advances only after this batch's builders are filled, so matchPrimCount
        // inside the loop pads to the count before this batch.
        d_primsAdded[0] += numPrims;
    }

    /** Adds additional elements to the builder (or adds elements for a new set of primitives) */
    public void addRange(IPropertySet elements, int begin, int count) {
        for(Elements.ElemProp<?> el : Elements.getDefinedElemProps(elements)) {
            // Takes primitives begin to begin + count from each source, and count advances the
            // counter.
            add((Elements.ElemProp<Object>)el, elements.get((Elements.ElemProp<Object>)el).subset(begin, count), count);
        }
        for(Map.Entry<String, IElemSource<Point2d>> entry : elements.get(Elements.UV).entrySet()) {
            addUV(entry.getKey(), entry.getValue().subset(begin, count), count);
        }
        
        d_primsAdded[0] += count;
    }
    
    private <T> void matchPrimCount(Elements.ElemProp<T> prop, ElementBuilder<T> builder) {
        // Example: after a 3-primitive batch without this property, its new builder holds 0
        // primitives, so 3 default values are added before the new elements.
        if(builder.getNumPrims() < d_primsAdded[0])
            builder.add(prop.defVal, d_primsAdded[0] - builder.getNumPrims());
    }
    private void matchPrimCount(ElementBuilder<Point2d> builder) {
        if(builder.getNumPrims() < d_primsAdded[0])
            builder.add(Elements.NO_UV, d_primsAdded[0] - builder.getNumPrims());
    }
    
    public <ElemT> void add(Elements.ElemProp<ElemT> prop, IElemSource<ElemT> elems, int count) {
        ElementBuilder<ElemT> builder = (ElementBuilder<ElemT>) d_elements.computeIfAbsent(prop, s_newBuilder);
        matchPrimCount(prop, builder);
        builder.add(elems, count);
    }

    public void addUV(String uvSet, IElemSource<Point2d> elems, int count) {
        ElementBuilder<Point2d> builder = d_uvElements.computeIfAbsent(uvSet, s_newUVBuilder);
        matchPrimCount(builder);
        builder.add(elems, count);
    }
    
    /** move ahead to the next entry (elements will be set to default unless set). */
    public void next(int count) {
        // Only the counter moves; each builder receives default values for the skipped primitives
        // on its next add or in finish.
        d_primsAdded[0] += count;
    }

    public IPropertySet finish() {
        IPropertySet elements = Elements.newElements();
        
        for(Map.Entry<Elements.ElemProp<?>, ElementBuilder<?>> entry : d_elements.entrySet()) {
            // Pads builders whose property stopped appearing before the last batch, so every
            // finished source spans all primitives.
            matchPrimCount((Elements.ElemProp<Object>)entry.getKey(), (ElementBuilder<Object>)entry.getValue());
            elements.setIfNotDefault((Elements.ElemProp<Object>)entry.getKey(), ((ElementBuilder<Object>)entry.getValue()).finish());
        }
        
        Map<String, IElemSource<Point2d>> uvs = new ListMap<>();
        for(Map.Entry<String, ElementBuilder<Point2d>> entry : d_uvElements.entrySet()) {
            matchPrimCount(entry.getValue());
            uvs.put(entry.getKey(), entry.getValue().finish());
        }
        
        elements.setIfNotDefault(Elements.UV, uvs);
        
        return Elements.finalizeElements(elements);
    }
}
