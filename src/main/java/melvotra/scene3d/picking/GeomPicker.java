package melvotra.scene3d.picking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.AFilteredCollection;
import melvotra.util.IFilteredIterator;

/**
 * Picks the geometry of a pick session under points and boxes of a view's screen.
 */
public class GeomPicker {
    public enum Mode {
        /** what lies under the point */
        PICK,
        /** what lies under the point, and the angle snaps about the snap basis */
        SNAP
    }

    private final View d_view;
    private final IPickSession d_session;
    /**
     * Gives null until a basis is set, so SNAP picks start with no angle snaps.
     */
    private Supplier<Point3d> d_angleSnapBasis = () -> null;

    public GeomPicker(View view, IPickSession session) {
        d_view = view;
        d_session = session;
    }

    public View getView() {
        return d_view;
    }

    /** Sets where the angle snaps of {@link Mode#SNAP} picks start: none while it gives null. */
    public void setAngleSnapBasis(Supplier<Point3d> basis) {
        d_angleSnapBasis = basis;
    }

    /**
     * Picks under a point of the view's screen: faces that the ray through it meets, and vertices and edges
     * within the tolerance of it.
     *
     * @return the hits the filter accepts, nearest first; with occlude set, those behind the nearest face are
     *         filtered out, and stay in {@link AFilteredCollection#getUnfiltered()}
     */
    public Collection<IsectInfo> pick(Runnable validateProgress, Mode mode, Point2d sc, double tolPx, IIsectFilter filter,
            boolean isManipulating, boolean occlude) {
        // The ray runs from the screen point at depth 0 to the same point at depth 1. Its
        // direction is normalized so that rayT measures a distance along it.
        Point3d begin = d_view.screenToWorld(sc, 0);
        Vector3d dir = Util3D.vector(begin, d_view.screenToWorld(sc, 1));
        dir.normalize();
        // A frustum widened by tolPx around the point. It gathers candidates before the exact
        // tests.
        ConvexHull region = d_view.toInfiniteFrustum(sc, tolPx);

        // A pickable found by several configs or by the snap search is kept once, in the order it
        // was first found.
        Set<IPickable> pickables = new LinkedHashSet<>();
        List<IsectInfo> hits = new ArrayList<>();
        // Every pick runs between begin and end. The finally block ends the session even when a
        // call in between throws.
        d_session.begin();
        try {
            for (IPickConfig config : d_session.getPickConfigs())
                config.find(region, (pickable, ctmt) -> pickables.add(pickable), true);
            if (mode == Mode.SNAP)
                IPickSession.findAdditionalSnaps(region, (pickable, ctmt) -> pickables.add(pickable), d_view.getCamera(),
                        isManipulating, d_angleSnapBasis);
            for (IPickable pickable : pickables) {
                // Run once before each pickable is picked.
                validateProgress.run();
                d_session.pickPoints(pickable, new Collector(hits, begin, dir), filter, begin, dir, tolPx, region);
            }
        } finally {
            d_session.end();
        }

        // faces lie under the point; other hits must lie within the tolerance of it
        hits.removeIf(hit -> !filter.acceptIntersection(hit) || (hit.searchType != GeomType.FACE && screenDist(hit, sc) > tolPx));
        // at equal depth, vertices before edges before faces
        hits.sort(Comparator.comparingDouble((IsectInfo hit) -> hit.prox.rayT)
                .thenComparingInt(hit -> hit.searchType.fromVertex ? 0 : hit.searchType.fromEdge ? 1 : 2));
        // Because hits are sorted, the first face gives the nearest face depth. When no face was
        // hit this is infinity, and occlusion then hides nothing.
        double front = hits.stream().filter(hit -> hit.searchType == GeomType.FACE).mapToDouble(hit -> hit.prox.rayT)
                .findFirst().orElse(Double.POSITIVE_INFINITY);
        // what lies on the nearest face still shows
        double frontTol = 1e-6 * Math.max(1, Math.abs(front));
        // frontTol grows with depth: front 500 gives 5e-4, and front 0.2 gives 1e-6. Hidden hits
        // stay in the base list, and without occlude every hit is accepted.
        return new Filtered<>(hits, hit -> !occlude || hit.prox.rayT <= front + frontTol);
    }

    /**
     * Distance in screen pixels from the hit's projection to the point. Only the projection's x
     * and y count.
     */
    private double screenDist(IsectInfo hit, Point2d sc) {
        Point3d p = d_view.worldToScreen(hit.isectPoint);
        return Math.hypot(p.x - sc.x, p.y - sc.y);
    }

    /**
     * Picks the objects with geometry inside the box that two points of the view's screen span.
     */
    public Collection<Object> pickBox(Point2d sc1, Point2d sc2, IIsectFilter filter) {
        // A box pick has no ray and no depth order. Objects come back in the order found, each
        // once.
        ConvexHull region = d_view.toInfiniteFrustum(sc1, sc2);
        Set<IPickable> pickables = new LinkedHashSet<>();
        Set<Object> found = new LinkedHashSet<>();
        // Records only which object was reached, not which element or face.
        IBoxCollector collector = new IBoxCollector() {
            @Override
            public void addNonFace(Object pickObj, int ptIndex, IPrimElements pnt) {
                found.add(pickObj);
            }

            @Override
            public void addFace(Object pickObj, int faceIndex, Supplier<melvotra.util.Pair<Point3d, Vector3d>> planeFactory,
                    IPrimElements tri, IPrimProps props) {
                found.add(pickObj);
            }
        };
        d_session.begin();
        try {
            for (IPickConfig config : d_session.getPickConfigs())
                config.find(region, (pickable, ctmt) -> pickables.add(pickable), true);
            for (IPickable pickable : pickables)
                d_session.pickBox(pickable, collector, filter, region);
        } finally {
            d_session.end();
        }
        return found;
    }

    /** Turns what the geometry reports into intersections, with where each lies along the ray. */
    private static class Collector implements IIsectCollector {
        private final List<IsectInfo> d_hits;
        private final Point3d d_begin;
        private final Vector3d d_dir;

        Collector(List<IsectInfo> hits, Point3d begin, Vector3d dir) {
            d_hits = hits;
            d_begin = begin;
            d_dir = dir;
        }

        private void add(GeomType type, Object obj, Point3d p, Supplier<? extends IPrimitive> prim, Supplier<Vector3d> normal,
                IPrimElements elems, IPrimProps props) {
            // The hit's distance from begin along the unit direction. It is negative for a point
            // behind begin.
            double t = Util3D.vector(d_begin, p).dot(d_dir);
            d_hits.add(new IsectInfo(type, obj, p, prim, normal, elems, props, new RayPointProx(t)));
        }

        @Override
        public void addNonFace(Object pickObj, Point3d point, GeomType type, int ptIndex, IPrimElements primElems) {
            // Hits that are not faces carry no primitive, normal or props.
            add(type, pickObj, point, null, null, primElems, null);
        }

        @Override
        public void addFace(Object pickObj, Point3d point, int triIndex, Supplier<IFace> face, Supplier<Vector3d> normal,
                IPrimElements primElems, IPrimProps primProps) {
            add(GeomType.FACE, pickObj, point, face, normal, primElems, primProps);
        }

        @Override
        public void addInfinite(Object pickObj, Point3d point, GeomType type, IPrimitive prim) {
            // Infinite geometry has no elements. Its primitive is wrapped as a supplier.
            add(type, pickObj, point, () -> prim, null, IPrimElements.NONE, null);
        }

        @Override
        public void validate() {
        }
    }

    /** The elements of a list that a predicate accepts, in order. */
    private static class Filtered<T> extends AFilteredCollection<T, T> {
        private final Predicate<? super T> d_filter;

        Filtered(List<T> base, Predicate<? super T> filter) {
            super(base);
            d_filter = filter;
        }

        @Override
        public Predicate<? super T> getFilter() {
            return d_filter;
        }

        /**
         * The cast is unchecked because T is not known at run time.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected boolean accept(Object obj) {
            return d_filter.test((T)obj);
        }

        @Override
        public IFilteredIterator<T> iterator() {
            Iterator<? extends T> base = getBase().iterator();
            return new IFilteredIterator<T>() {
                private T d_next;
                private boolean d_hasNext;
                // Counts only the elements passed over so far, not all rejected elements of the
                // list.
                private int d_skipped;

                @Override
                public boolean hasNext() {
                    // Looks ahead to the next accepted element and counts the rejected ones on the
                    // way. Repeated calls do not advance while an element is held.
                    while (!d_hasNext && base.hasNext()) {
                        T obj = base.next();
                        if (d_filter.test(obj)) {
                            d_next = obj;
                            d_hasNext = true;
                        } else
                            d_skipped++;
                    }
                    return d_hasNext;
                }

                @Override
                public T next() {
                    if (!hasNext())
                        throw new NoSuchElementException();
                    // Releasing the held element makes the next hasNext fetch a new one.
                    d_hasNext = false;
                    return d_next;
                }

                @Override
                public int getSkippedCount() {
                    return d_skipped;
                }
            };
        }
    }
}
