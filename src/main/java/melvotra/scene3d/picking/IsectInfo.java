/*
 * Holds one pick or snap result. It records the owning object, the searched geometry type, the hit
 * point, lazy suppliers for the primitive and face normal, the primitive's elements, display props
 * and proximity data. All fields are final, and the point is copied on construction, so later
 * changes to the caller's Point3d do not reach it.
 */
package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;

/**
 * Describes context information for an usually immutable, intersection point,
 * including associated display objects and helper objects.
 */
public class IsectInfo {

    public final Object obj;
    public final GeomType searchType;
    public final Point3d isectPoint;

    public final Supplier<? extends IPrimitive> getPrim;
    public final Supplier<Vector3d> getFaceNormal;
    public final IPrimElements elements;
    public final IPrimProps props;
    public final RayPointProx prox;

    // nothing mutating
    public IsectInfo(GeomType searchType, Object obj, Point3d isectPoint, Supplier<? extends IPrimitive> getPrim, Supplier<Vector3d> getFaceNormal, IPrimElements primElements, IPrimProps props, RayPointProx prox) {
        this.getPrim = getPrim;
        this.getFaceNormal = getFaceNormal;
        this.searchType = searchType;
        this.obj = obj;
        this.elements = primElements;
        this.props = props;

        this.isectPoint = new Point3d(isectPoint);
        this.prox = prox;
    }

    /**
     * Pick info only specific.
     *
     * @param searchType
     * @param obj
     * @param isectPoint
     */
    public IsectInfo(GeomType searchType, Object obj, Point3d isectPoint) {
        // This is the form the snap constraints use. It carries no primitive, normal, props or
        // proximity, and sets elements to IPrimElements.NONE rather than null.
        this(searchType, obj, isectPoint, null, null, IPrimElements.NONE, null, null);
    }

    @Override
    public String toString() {
        return "Intersection: " + obj + " @ " + isectPoint;
    }
}
