/*
 * Defines the picking contract for scene objects. Ray picks report hit points to an
 * IIsectCollector, region picks report primitives inside a ConvexHull to an IBoxCollector, and
 * getAll hands accepted objects to a consumer. The overloads that take IDisplayProps drop those
 * props and call the plain abstract form. The static helpers let an implementation delegate to a
 * DisplayGeom. Each helper first asks the filter whether the source object is accepted, then
 * fetches the geometry lazily through the supplier. It then runs the geometry node's pick with a
 * collector adapted by convertCollector, which attaches per-primitive properties from the
 * DisplayGeom's props to each face hit.
 */
package melvotra.scene3d.picking;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.Pair;

/**
 * An interface for objects whose visual information can be intersected by input
 * coordinates.
 */
public interface IPickable {

    /**
     * Standard table for objects that return a common set of properties for all
     * underlying primitives.
     */
    IPropsSrc DEF_PROPS = new UniformProps(IPrimProps.DEF);

    /**
     * testRay, box collisions
     *
     * @param isects
     * @param filter
     * @param rayBegin
     * @param rayDirN
     * @param maxDist
     * @param tester
     */
    public abstract void pickPoints(IIsectCollector isects,
            IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN,
            double maxDist, ITest<AABox> tester);

    /**
     * Ignores dprops and runs the six-argument ray pick; implementations can override this default
     * to make use of the display properties.
     */
    public default void pickPoints(IIsectCollector isects,
            IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN,
            double maxDist, ITest<AABox> tester, IDisplayProps dprops) {
        this.pickPoints(isects, filter, rayBegin, rayDirN, maxDist, tester);
    }

    /**
     * testBox, rects collisions
     *
     * @param result
     * @param filter
     * @param region
     */
    public abstract void pickBox(IBoxCollector result,
            IIsectFilter filter, ConvexHull region);

    /**
     * Same as the ray overload above: dprops is dropped and the three-argument region pick runs.
     */
    public default void pickBox(IBoxCollector result,
            IIsectFilter filter, ConvexHull region, IDisplayProps dprops) {
        this.pickBox(result, filter, region);
    }

    /**
     * Obtains all primitives. Generally,
     * <code>pickBox(result, filter, INFINITE_BOX);</code>
     *
     * @deprecated Can be implemented in terms of
     * {@link #getAll(java.util.function.Consumer, melvotra.scene3d.picking.IIsectFilter) }.
     * @param result
     * @param filter
     */
    @Deprecated
    public default void getAll(IBoxCollector result, IIsectFilter filter) {
    }

    public abstract void getAll(Consumer<Object> result,
            IIsectFilter filter);

    /**
     * The filter is checked before the supplier is called, so a rejected source never has its pick
     * geometry fetched. The source is passed on to the node together with the adapted collector.
     */
    public static void pickPoints(Object source, Supplier<DisplayGeom> getPickGeom, IIsectCollector isects,
            IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN,
            double maxDist, ITest<AABox> tester) {
        if (!filter.acceptPickObject(source)) {
            return;
        }
        DisplayGeom dg = getPickGeom.get();
        dg.node.pickPoints(IPickable.convertCollector(isects, dg.props), filter, source, rayBegin, rayDirN, maxDist, tester);
    }

    public static void pickBox(Object source, Supplier<DisplayGeom> getPickGeom, IBoxCollector result,
            IIsectFilter filter, ConvexHull region) {
        if (!filter.acceptPickObject(source)) {
            return;
        }
        DisplayGeom pgeom = getPickGeom.get();
        // The adapted box collector's methods declare CancelObjectPicking. Catching it here ends
        // only this object's region pick, and the caller returns normally.
        try {
            pgeom.node.pickBox(source, filter, region, IPickable.convertCollector(result, pgeom.props));
        } catch (CancelObjectPicking ex) {
            // picking of this object was cancelled
        }
    }

    /**
     * Reports the source itself as one object when the filter accepts it; no geometry is
     * consulted.
     */
    public static void getAll(Object source, Consumer<Object> result, IIsectFilter filter) {
        if (filter.acceptPickObject(source)) {
            result.accept(source);
        }
    }

    /**
     * Adapts the picking-level collector to the geometry-level interface of the same name. Only
     * addFace differs: the geometry side has no props argument, so props.get(primIx) supplies it.
     * For example, a hit on primitive 3 carries props.get(3).
     */
    static melvotra.geometry.objs.IIsectCollector convertCollector(IIsectCollector pickCollector, IPropsSrc props) {
        return new melvotra.geometry.objs.IIsectCollector() {
            @Override
            public void addNonFace(Object obj, Point3d p, GeomType type, int primIx, IPrimElements primElements) {
                pickCollector.addNonFace(obj, p, type, primIx, primElements);
            }

            @Override
            public void addFace(Object obj, Point3d p, int primIx, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal, IPrimElements faceElements) {
                pickCollector.addFace(obj, p, primIx, getPrim, getNormal, faceElements, props.get(primIx));
            }

            @Override
            public void addInfinite(Object obj, Point3d p, GeomType type, IPrimitive prim) {
                pickCollector.addInfinite(obj, p, type, prim);
            }

            @Override
            public void validate() {
                pickCollector.validate();
            }
        };
    }

    /**
     * Box counterpart of the adapter above: again only addFace gains props.get(primIx). A
     * CancelObjectPicking thrown by pickCollector propagates out, which the try block in pickBox
     * relies on.
     */
    static melvotra.geometry.objs.IBoxCollector convertCollector(IBoxCollector pickCollector, IPropsSrc props) {
        return new melvotra.geometry.objs.IBoxCollector() {
            @Override
            public void addNonFace(Object obj, int primIx, IPrimElements primElements) throws CancelObjectPicking {
                pickCollector.addNonFace(obj, primIx, primElements);
            }

            @Override
            public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal, IPrimElements faceElements) throws CancelObjectPicking {
                pickCollector.addFace(obj, primIx, getPointAndNormal, faceElements, props.get(primIx));
            }
        };
    }
}
