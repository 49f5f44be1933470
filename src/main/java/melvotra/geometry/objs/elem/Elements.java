package melvotra.geometry.objs.elem;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.Containment;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.FlattenedList;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.PropertySet;
import melvotra.util.UnorderedPair;

/**
 * Elements are attributes of the primitives of a geometry (per primitive, or per primitive vertex),
 * such as creases, normals, orientation and UV sets. A geometry's elements are held in an
 * {@code IPropertySet} beside it, with one {@code IElemSource} per element property.
 * <p>
 * Element sets held by geometry nodes are immutable: change a copy ({@link #copyOf}) and
 * finish it with {@link #finalizeElements}.
 */
public class Elements {
    private Elements() {
    }

    /** A property whose value is the element source of one kind of element. */
    public static class ElemProp<T> extends IPropertySet.Prop<IElemSource<T>> {
        public ElemProp(Object key, IElemSource<T> defVal) {
            super(key, defVal);
        }
    }

    /** Winding of a face's vertices, seen from the side that the face faces. */
    public enum Orient {
        CCW,
        CW;

        /**
         * A mirroring transform reverses the winding of every face, so transform flips each
         * orientation with this.
         */
        private Orient flip() {
            return this == CCW ? CW : CCW;
        }
    }

    /** No UV coordinates. */
    public static final IElemSource<Point2d> NO_UV = new ElementUniform<>(null);
    /** Every edge is a crease (a visible edge). */
    public static final IElemSource<Boolean> ALL_CREASE = new ElementUniform<>(Boolean.TRUE);
    /**
     * Returned by generateCreasesFromNormals when every edge of every primitive is smooth.
     */
    private static final IElemSource<Boolean> NO_CREASE = new ElementUniform<>(Boolean.FALSE);

    /** Per vertex of a face: true if the edge from that vertex to the next is a crease. */
    public static final ElemProp<Boolean> CREASE = new ElemProp<>("crease", ALL_CREASE);
    /** Per vertex of a face: its normal, or null for the normal of the face. */
    public static final ElemProp<Vector3d> NORMAL = new ElemProp<>("normal", new ElementUniform<Vector3d>(null));
    /** Per face: the winding of its vertices. */
    public static final ElemProp<Orient> ORIENT = new ElemProp<>("orient", new ElementUniform<>(Orient.CCW));
    /** UV sets by name. */
    public static final IPropertySet.Prop<Map<String, IElemSource<Point2d>>> UV
            = new IPropertySet.Prop<>("uv", Collections.emptyMap());

    /**
     * UV is left out because its value is a map of sources by name, not a single source.
     */
    private static final List<ElemProp<?>> s_elemProps = Collections.unmodifiableList(Arrays.asList(CREASE, NORMAL, ORIENT));
    /**
     * Maps each key to its property, so finalizeElements can look up the default that a key's
     * value is compared with.
     */
    private static final Map<Object, IPropertySet.Prop<?>> s_props
            = IPropertySet.getKeyToPropMap(Arrays.<IPropertySet.Prop<?>>asList(CREASE, NORMAL, ORIENT, UV));

    /** No elements: every element property has its default. Immutable. */
    public static final IPropertySet NONE = new FinalElements(new LinkedHashMap<>());

    /** Returns a new, empty, mutable set of elements. */
    public static IPropertySet newElements() {
        return new PropertySet();
    }

    /** Returns a mutable copy of a set of elements. */
    public static IPropertySet copyOf(IPropertySet elements) {
        IPropertySet copy = newElements();
        for(Object key : elements.getDefinedKeys()) {
            // Every defined key is copied, whether or not it belongs to a known property.
            IPropertySet.Prop<Object> prop = keyProp(key);
            copy.set(prop, elements.get(prop));
        }
        return copy;
    }

    /** Returns an immutable set with the elements of the given set that differ from their defaults. */
    public static IPropertySet finalizeElements(IPropertySet elements) {
        // A set that is already immutable is returned as it is.
        if(elements instanceof FinalElements)
            return elements;
        Map<Object, Object> values = new LinkedHashMap<>();
        for(Object key : elements.getDefinedKeys()) {
            Object val = elements.get(keyProp(key));
            // A key with no known property has no default to compare with, so its value is always
            // kept.
            IPropertySet.Prop<?> prop = s_props.get(key);
            if(prop == null || !Objects.equals(prop.defVal, val))
                values.put(key, val);
        }
        // A set with nothing off the defaults is always the shared NONE, so callers may test for
        // it with ==.
        return values.isEmpty() ? NONE : new FinalElements(values);
    }

    /** Returns the element properties that are defined in a set of elements (UV sets are not element properties). */
    public static List<ElemProp<?>> getDefinedElemProps(IPropertySet elements) {
        List<ElemProp<?>> result = new ArrayList<>(s_elemProps.size());
        for(ElemProp<?> prop : s_elemProps) {
            if(elements.isDefined(prop))
                result.add(prop);
        }
        return result;
    }

    /**
     * Returns the elements of geometry transformed by ti: normals turn with the transform, 
     * and faces change orientation when it mirrors.
     */
    public static IPropertySet transform(IPropertySet elements, TransformInfo ti) {
        // An identity transform changes nothing, and NONE holds only defaults, so the same set is
        // returned.
        if(ti.isIdentity() || elements == NONE)
            return elements;

        Matrix4d mat = ti.getMatrix();
        Vector3d[] cofactors = new Vector3d[3];
        double det = getNormalTransform(mat, cofactors);

        IElemSource<Vector3d> normals = elements.get(NORMAL);
        IElemSource<Vector3d> newNormals = normals.transform(Vector3d.class, n -> {
            if(n == null)
                return null;
            Vector3d result = new Vector3d();
            // result = n.x*bc + n.y*ca + n.z*ab, which is det times the inverse transpose of the
            // linear part applied to n. For a scale of 2 along x: bc=(1,0,0), ca=(0,2,0),
            // ab=(0,0,2) and det=2, so n=(1,1,0) gives (1,2,0) before normalizing.
            result.scaleAdd(n.x, cofactors[0], result);
            result.scaleAdd(n.y, cofactors[1], result);
            result.scaleAdd(n.z, cofactors[2], result);
            // The cofactors carry the sign of det, so a mirror would turn normals inward. For a
            // mirror in x, (1,0,0) comes out as (1,0,0) and is negated to (-1,0,0).
            if(det < 0)
                result.negate();
            // A zero result is left at zero, since normalizing a zero vector would give NaN.
            if(result.lengthSquared() > 0)
                result.normalize();
            // Returning n itself when the value is unchanged lets the source's transform report no
            // change by identity, which the check below relies on.
            return result.equals(n) ? n : result;
        });
        IElemSource<Orient> orients = elements.get(ORIENT);
        // Only a mirroring transform (negative determinant) changes the winding.
        IElemSource<Orient> newOrients = (det < 0)
                ? orients.transform(Orient.class, o -> o == null ? null : o.flip()) : orients;

        // Nothing changed, so the same set is returned rather than an equal copy.
        if(newNormals == normals && newOrients == orients)
            return elements;
        IPropertySet result = copyOf(elements);
        result.setIfNotDefault(NORMAL, newNormals);
        result.setIfNotDefault(ORIENT, newOrients);
        return finalizeElements(result);
    }

    /**
     * Fills cofactors with the columns of the cofactor matrix of the linear part of mat
     * (which takes normals to the transformed normals, scaled by the determinant).
     * @return the determinant of the linear part of mat
     */
    private static double getNormalTransform(Matrix4d mat, Vector3d[] cofactors) {
        // Only the upper 3x3 block is read, because translation does not move normals.
        Vector3d a = new Vector3d(mat.m00, mat.m10, mat.m20);
        Vector3d b = new Vector3d(mat.m01, mat.m11, mat.m21);
        Vector3d c = new Vector3d(mat.m02, mat.m12, mat.m22);
        Vector3d bc = new Vector3d(), ca = new Vector3d(), ab = new Vector3d();
        bc.cross(b, c);
        ca.cross(c, a);
        ab.cross(a, b);
        // the rows of the inverse of [a b c] are bc, ca and ab over the determinant
        cofactors[0] = bc;
        cofactors[1] = ca;
        cofactors[2] = ab;
        // a·(b×c) is the determinant of [a b c].
        return a.dot(bc);
    }

    /** Returns the elements of count primitives, from primitive begin on. */
    public static IPropertySet subset(IPropertySet elements, int begin, int count) {
        // NONE has no sources to cut down.
        if(elements == NONE)
            return elements;
        IPropertySet result = copyOf(elements);
        boolean modified = false;
        for(ElemProp<?> prop : getDefinedElemProps(elements))
            modified |= subset(elements, result, prop, begin, count);

        Map<String, IElemSource<Point2d>> uvs = elements.get(UV);
        Map<String, IElemSource<Point2d>> newUVs = new ListMap<>();
        for(Map.Entry<String, IElemSource<Point2d>> entry : uvs.entrySet()) {
            IElemSource<Point2d> uv = entry.getValue().subset(begin, count);
            // A source that returns itself for the range counts as unchanged.
            modified |= (uv != entry.getValue());
            newUVs.put(entry.getKey(), uv);
        }
        // The original set is returned when no source changed, as transform does.
        if(!modified)
            return elements;
        result.setIfNotDefault(UV, newUVs);
        return finalizeElements(result);
    }

    private static <T> boolean subset(IPropertySet elements, IPropertySet result, ElemProp<T> prop, int begin, int count) {
        IElemSource<T> src = elements.get(prop);
        IElemSource<T> newSrc = src.subset(begin, count);
        // This is set even when unchanged, because the caller drops result when nothing was
        // modified.
        result.set(prop, newSrc);
        return newSrc != src;
    }

    /** Returns the elements of one primitive. */
    public static IPrimElements getPerPrimElements(IPropertySet elements, int primIx) {
        // Only element properties count here, not UV sets. Without any of them, every primitive
        // shares IPrimElements.NONE.
        if(getDefinedElemProps(elements).isEmpty())
            return IPrimElements.NONE;
        return new IPrimElements() {
            @Override
            public <T> Optional<T> getElement(ElemProp<T> element) {
                // An undefined element gives empty, not the property's default.
                if(!elements.isDefined(element))
                    return Optional.empty();
                return Optional.ofNullable(elements.get(element).getPrimElement(primIx));
            }
        };
    }

    /** Returns the element that all primitives share, if the source holds a single element. */
    public static <T> Optional<T> getUniformVal(IElemSource<T> elems) {
        // Only ElementUniform is recognized. Other sources give empty even if all their elements
        // are equal.
        if(elems instanceof ElementUniform)
            return Optional.ofNullable(((ElementUniform<T>) elems).element);
        return Optional.empty();
    }

    /**
     * Replaces the elements of each of n primitives by those that replace returns for it 
     * (given the primitive index and its old elements).
     * @param def the elements of primitives past the end of old
     * @return old, if replace changed nothing
     */
    public static <T> IElemSource<T> replaceElements(int n, IElemSource<T> old, IElemSource<T> def,
            BiFunction<Integer, IElemSource<T>, IElemSource<T>> replace) {
        // An unbounded source supplies all n primitives. Otherwise, with n=5 and 3 old primitives,
        // primitives 3 and 4 take def.
        int numOld = old.isUnbounded() ? n : Math.min(n, old.getNumPrims());
        ElementBuilder<T> builder = null;
        Iterator<IElemSource<T>> it = old.getPrimIterator();
        for(int m = 0; m < n; m++) {
            // The iterator advances only while old has primitives left.
            IElemSource<T> oldPrim = (m < numOld) ? it.next() : def;
            IElemSource<T> newPrim = replace.apply(m, oldPrim);
            // The builder is made only at the first primitive that replace changes, so old is
            // returned when there is none.
            if(builder == null && newPrim != oldPrim) {
                builder = new ElementBuilder<>(def);
                // Copies in one step the first m primitives of old, which replace left unchanged.
                builder.add(old, m);
            }
            if(builder != null)
                builder.add(newPrim, 1);
        }
        return builder == null ? old : builder.finish();
    }

    /**
     * Finds the edges of the faces of geom that are creases: those between faces whose normals
     * differ along the edge, and those not shared by exactly two faces. 
     * @param validateProgress run for each primitive; may throw to cancel
     * @param normals per vertex normals, or null ones for the normals of the faces
     * @return per vertex crease elements, as {@link #CREASE} holds them
     */
    public static IElemSource<Boolean> generateCreasesFromNormals(Runnable validateProgress, IGeom geom, IPropsSrc props,
            IElemSource<Vector3d> normals, IElemSource<Orient> orients) {
        int nprims = geom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
        IPolygon[] polys = new IPolygon[nprims];
        // Every bounding box tests as INSIDE, so each primitive is visited. Primitives that are
        // not polygons, or whose index is out of range, leave a null slot.
        geom.find(bb -> Containment.INSIDE, (found, ctmt) -> {
            if(found.primIx >= 0 && found.primIx < nprims && found.prim instanceof IPolygon)
                polys[found.primIx] = (IPolygon) found.prim;
        });
        // A uniform null normal means every vertex takes its face's normal, so no normals are
        // generated.
        boolean faceNormals = normals instanceof ElementUniform && ((ElementUniform<Vector3d>) normals).element == null;

        Point3d[][] points = new Point3d[nprims][];
        Vector3d[][] vertNormals = new Vector3d[nprims][];
        Boolean[][] creases = new Boolean[nprims][];
        Map<UnorderedPair<Point3d, Point3d>, List<int[]>> edges = new HashMap<>();
        for(int p = 0; p < nprims; p++) {
            if(validateProgress != null)
                validateProgress.run();
            IPolygon poly = polys[p];
            if(poly == null)
                continue;
            int nverts = poly.getNumVerts();
            points[p] = new Point3d[nverts];
            vertNormals[p] = new Vector3d[nverts];
            creases[p] = new Boolean[nverts];
            // Every edge starts as a crease; only edges found smooth below are cleared.
            Arrays.fill(creases[p], Boolean.TRUE);

            Vector3d faceNormal = new Vector3d(poly.getNormal(true));
            // Flipped for CW faces so that face normals of neighbouring faces compare on the same
            // side.
            if(orients.getPrimElement(p) == Orient.CW)
                faceNormal.negate();
            // The one-primitive source holds primitive p at index 0, which matches the single
            // polygon passed.
            List<Vector3d> primNormals = faceNormals ? null : normals.getPrimSource(p).generate(Vector3d.class,
                    Collections.singletonList(poly), orients.getPrimSource(p), new UniformProps(props.get(p)));

            int vix = 0;
            for(int loop = 0; loop < poly.getNumLoops(); loop++) {
                int loopVerts = poly.getNumPoints(loop);
                for(int v = 0; v < loopVerts; v++) {
                    points[p][vix + v] = poly.getPoint(loop, v);
                    // Vertices past the end of the generated normals, or with a null normal, take
                    // the face normal.
                    Vector3d n = (primNormals != null && vix + v < primNormals.size()) ? primNormals.get(vix + v) : null;
                    vertNormals[p][vix + v] = normalized(n != null ? n : faceNormal);
                }
                for(int v = 0; v < loopVerts; v++) {
                    // Wraps within the loop. For a loop of 4 starting at vix=3, the edge from
                    // vertex 6 ends at vertex 3.
                    int next = vix + (v + 1) % loopVerts;
                    // Keyed by the unordered pair of end points (exact Point3d equality), so the
                    // faces sharing an edge meet in one entry whichever way each runs along it.
                    // Each use is {primitive, start vertex, end vertex}, indexing the primitive's
                    // vertices across all loops.
                    edges.computeIfAbsent(new UnorderedPair<>(points[p][vix + v], points[p][next]), k -> new ArrayList<>(2))
                            .add(new int[] { p, vix + v, next });
                }
                vix += loopVerts;
            }
        }

        boolean anyCrease = false, anySmooth = false;
        for(List<int[]> uses : edges.values()) {
            // Edges used by one face, or by three or more, stay creases.
            if(uses.size() == 2) {
                int[] a = uses.get(0), b = uses.get(1);
                // normals of face b at the start and end points of the edge of face a
                boolean sameDir = points[a[0]][a[1]].equals(points[b[0]][b[1]]);
                Vector3d bStart = vertNormals[b[0]][sameDir ? b[1] : b[2]];
                Vector3d bEnd = vertNormals[b[0]][sameDir ? b[2] : b[1]];
                if(sameNormal(vertNormals[a[0]][a[1]], bStart) && sameNormal(vertNormals[a[0]][a[2]], bEnd)) {
                    // A crease is stored at the vertex where its edge starts, so each face's start
                    // vertex for this edge is cleared.
                    creases[a[0]][a[1]] = Boolean.FALSE;
                    creases[b[0]][b[1]] = Boolean.FALSE;
                    anySmooth = true;
                    continue;
                }
            }
            anyCrease = true;
        }

        if(!anySmooth)
            return ALL_CREASE;
        // Null rows of non-polygon primitives read as TRUE, so NO_CREASE applies only when every
        // primitive is a polygon.
        if(!anyCrease && !Arrays.asList(polys).contains(null))
            return NO_CREASE;
        return new PrimVertElements<>(creases, Boolean.TRUE);
    }

    private static Vector3d normalized(Vector3d n) {
        Vector3d result = new Vector3d(n);
        // A zero vector stays zero; sameNormal then rejects it.
        if(result.lengthSquared() > 0)
            result.normalize();
        return result;
    }

    private static boolean sameNormal(Vector3d n1, Vector3d n2) {
        // Zero normals never match. A tolerance of 1e-6 on the dot product of unit vectors allows
        // about 0.08 degrees between them.
        return n1.lengthSquared() > 0 && n2.lengthSquared() > 0 && n1.dot(n2) >= 1 - 1e-6;
    }

    /**
     * Returns the elements of a mesh whose primitives have vertsPerPrim vertices each.
     * @param elems the elements of each vertex of each primitive, in order
     * @param optimize if true, the elements are kept once for all vertices, or once per primitive, when they can be
     */
    public static <T> ElementMesh<T> toMesh(Class<T> type, List<T> elems, int vertsPerPrim, boolean optimize) {
        @SuppressWarnings("unchecked")
        T[] all = elems.toArray((T[]) Array.newInstance(type, elems.size()));
        // An empty list always ends up PER_INDEX with an empty array.
        if(optimize && all.length > 0) {
            boolean allSame = true;
            for(int m = 1; m < all.length && allSame; m++)
                allSame = Objects.equals(all[m], all[0]);
            if(allSame) {
                T[] one = Arrays.copyOf(all, 1);
                return new ElementMesh<>(ElementMesh.Mapping.ALL_SAME, one, vertsPerPrim);
            }

            // With one vertex per primitive, per face is the same as per index, so that case is
            // skipped.
            if(vertsPerPrim > 1 && all.length % vertsPerPrim == 0) {
                boolean perFace = true;
                for(int m = 0; m < all.length && perFace; m++)
                    perFace = Objects.equals(all[m], all[m - m % vertsPerPrim]);
                if(perFace) {
                    @SuppressWarnings("unchecked")
                    T[] faces = (T[]) Array.newInstance(type, all.length / vertsPerPrim);
                    for(int m = 0; m < faces.length; m++)
                        faces[m] = all[m * vertsPerPrim];
                    return new ElementMesh<>(ElementMesh.Mapping.PER_FACE, faces, vertsPerPrim);
                }
            }
        }
        return new ElementMesh<>(ElementMesh.Mapping.PER_INDEX, all, vertsPerPrim);
    }

    /** A property for reading and writing the value kept under key, whatever property it was set by. */
    private static IPropertySet.Prop<Object> keyProp(Object key) {
        // The null default is never read for a defined key, since the set holds a value for it.
        return new IPropertySet.Prop<>(key, null);
    }

    /** Immutable set of elements, as geometry nodes keep them. */
    private static class FinalElements implements IPropertySet, Serializable {
        private static final long serialVersionUID = 1L;

        private final LinkedHashMap<Object, Object> d_values;

        private FinalElements(Map<Object, Object> values) {
            // The map is copied, so later changes to the caller's map do not reach this set.
            d_values = new LinkedHashMap<>(values);
        }

        private Object readResolve() throws ObjectStreamException {
            // Keeps NONE a single instance after deserialization, so == tests against it still
            // hold.
            return d_values.isEmpty() ? NONE : this;
        }

        @Override
        public <T> void set(Prop<T> prop, T val) {
            // Immutable; change a copy made with copyOf instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> boolean isDefined(Prop<T> prop) {
            return d_values.containsKey(prop.key);
        }

        @Override
        public <T> void remove(Prop<T> prop) {
            throw new UnsupportedOperationException();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T get(Prop<T> prop) {
            return d_values.containsKey(prop.key) ? (T) d_values.get(prop.key) : prop.defVal;
        }

        @Override
        public Set<?> getDefinedKeys() {
            return Collections.unmodifiableSet(d_values.keySet());
        }
    }

    /** 
     * Elements given for each vertex of each primitive. A primitive without them
     * has the default element at every vertex. 
     */
    private static class PrimVertElements<ElemT> implements IElemSource<ElemT>, Serializable {
        private static final long serialVersionUID = 1L;

        private final ElemT[][] d_elems;
        private final ElemT d_default;

        private PrimVertElements(ElemT[][] elems, ElemT def) {
            d_elems = elems;
            d_default = def;
        }

        @Override
        public int getNumPrims() {
            return d_elems.length;
        }

        @Override
        public IElemSource<ElemT> subset(int begin, int length) {
            // The full range is this source itself, so subset reports no change.
            if(begin == 0 && length == d_elems.length)
                return this;
            return new ElementSubList<>(this, begin, length);
        }

        @Override
        public IElemSource<ElemT> getPrimSource(int ix) {
            // Copies only the outer array; the row array is shared.
            return new PrimVertElements<>(Arrays.copyOfRange(d_elems, ix, ix + 1), d_default);
        }

        @Override
        public ElemT getPrimVertElement(int primix, int vix) {
            ElemT[] prim = d_elems[primix];
            // A primitive with no row, or a vertex past the end of its row, gets the default.
            return (prim != null && vix < prim.length) ? prim[vix] : d_default;
        }

        @Override
        public IElemSource<ElemT> transform(Class<ElemT> type, UnaryOperator<ElemT> xform) {
            // Both the outer array and each row are cloned, so this source is never changed.
            ElemT[][] elems = d_elems.clone();
            boolean modified = false;
            for(int m = 0; m < elems.length; m++) {
                if(elems[m] == null)
                    continue;
                elems[m] = elems[m].clone();
                for(int v = 0; v < elems[m].length; v++) {
                    ElemT elem = xform.apply(elems[m][v]);
                    // Identity, not equality, decides whether anything changed.
                    modified |= (elem != elems[m][v]);
                    elems[m][v] = elem;
                }
            }
            ElemT def = xform.apply(d_default);
            return (modified || def != d_default) ? new PrimVertElements<>(elems, def) : this;
        }

        @Override
        public boolean isPropsSourceRequired() {
            return false;
        }

        @Override
        public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims,
                IElemSource<Orient> primOrients, IPropsSrc props) {
            List<List<ElemT>> lists = new ArrayList<>(prims.size());
            for(int m = 0; m < prims.size(); m++) {
                // prims are matched to rows from row 0 on.
                ElemT[] prim = d_elems[m];
                lists.add(prim != null ? Arrays.asList(prim) : Collections.nCopies(prims.get(m).getNumVerts(), d_default));
            }
            return new FlattenedList<>(lists);
        }

        @Override
        public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> source) {
            return null;
        }

        @Override
        public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> source) {
            return null;
        }

        @Override
        public boolean isComposite() {
            return false;
        }
    }
}
