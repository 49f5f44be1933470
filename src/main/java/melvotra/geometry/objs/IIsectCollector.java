package melvotra.geometry.objs;

import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.GeomType;

/**
 * Receives hits from pickPoints. GeomGroup wraps it per child, adding the child's first primitive
 * index to ix except when ix is -1. addInfinite carries no index and passes through unchanged.
 * validate is called before each child; throw CancellationException there to stop picking.
 */
public interface IIsectCollector {

    /**
     * Add an intersection with a non-face (line/point).
     *
     * @param source generating source (e.g. an image being rendered).
     * @param pnt
     * @param type
     * @param ix Index of primitive/face that is being intersected, or -1 if not applicable.
     * @param primElems filter from geometry primitive.
     */
    public void addNonFace(Object source, Point3d pnt, GeomType type, int ix,
			   IPrimElements primElems);

    /**
     * Add an intersection with a face.
     *
     * @param source generating source (e.g. an image being rendered).
     * @param pnt
     * @param ix Index of face that is being intersected, or -1 if n/a.
     * @param getPrim
     * @param getNormal
     * @param faceElems filter from geometry primitive.
     */
    public void addFace(Object source, Point3d pnt, int ix, Supplier<IFace> getPrim,
			Supplier<Vector3d> getNormal, IPrimElements faceElems);

    /**
     * Accept the given primitive or translator as being infinite in the query axis
     * and coincident with the query ray.
     *
     * @param source
     * @param rayBegin point on the query ray.
     * @param type
     * @param primTr This can either be a primitive or a transform of the geometry. In any case, the
     * resulting coordinate space is that of the query ray.
     */
    public void addInfinite(Object source, Point3d rayBegin, GeomType type, IPrimitive primTr);

    /**
     * Throw an exception if caller wants you to stop.
     *
     * @throws java.util.concurrent.CancellationException
     */
    public void validate() throws CancellationException;
}
