package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.Pair;

/**
 * Collector for picking IPrimitive objects within a ConvexHull picking area.
 *
 */
public interface IBoxCollector {

    /**
     * Called when a point (or other non-face primitive) is found within the
     * pick area. May throw a CancelObjectPicking, which instructs the submitter
     * to release all picking resources and cancel picking from the primitive.
     *
     * @param pickObj The owner of the primitive
     * @param ptIndex The index in the set of points in the source primitive
     * @param pnt Elements of the primitive being encountered
     * @throws CancelObjectPicking Signals that processing of this object should stop
     */
    void addNonFace(Object pickObj, int ptIndex, IPrimElements pnt) throws CancelObjectPicking;

    /**
     * Called when a face (or equivalent primitive, such as triangle strip) is
     * found within the pick area. May throw a CancelObjectPicking, which instructs
     * the submitter to release all picking resources and cancel picking from
     * the primitive.
     *
     * @param pickObj The owner of the primitive
     * @param faceIndex The index in the set of faces in the source primitive
     * @param planeFactory Supplies a point and normal of the face
     * @param tri Elements of the primitive being encountered
     * @param props Properties of the primitive
     * @throws CancelObjectPicking Signals that processing of this object should stop
     */
    void addFace(Object pickObj, int faceIndex, Supplier<Pair<Point3d, Vector3d>> planeFactory, IPrimElements tri, IPrimProps props) throws CancelObjectPicking;

}
