package melvotra.scene3d.picking;

import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;

public interface IIsectCollector {

    void addNonFace(Object pickObj, Point3d point, GeomType type, int ptIndex, IPrimElements primElems);

    /**
     * The face and normal arrive as suppliers, so a collector can skip building them for faces it
     * discards.
     */
    void addFace(Object pickObj, Point3d point, int triIndex, Supplier<IFace> getPrim, Supplier<Vector3d> normal, IPrimElements primElems, IPrimProps primProps);

    void addInfinite(Object pickObj, Point3d point, GeomType type, IPrimitive prim);

    /**
     * Checks that this collector has been used correctly.
     *
     * @throws CancellationException Contract not met, raise an unchecked error to bring issue to light
     */
    void validate() throws CancellationException;

}
