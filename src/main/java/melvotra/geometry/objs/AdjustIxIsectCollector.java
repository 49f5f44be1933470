/*
 * Passes ray-picking intersections on to another collector, mapping primitive indexes through a
 * given function before forwarding. Hits without a primitive index, infinite hits and validation
 * are passed on unchanged.
 */
package melvotra.geometry.objs;

import java.util.concurrent.CancellationException;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.GeomType;

public class AdjustIxIsectCollector implements IIsectCollector
{
    /**
     * The collector that receives every forwarded intersection.
     */
    public final IIsectCollector base;
    private final IntUnaryOperator d_adjustPrimIx;
    
    /**
     * Package-private, so only code in this package can create one.
     */
    AdjustIxIsectCollector(IIsectCollector base, IntUnaryOperator adjustPrimIx)
    {
        super();
        this.base = base;
        this.d_adjustPrimIx = adjustPrimIx;
    }

    @Override
    public void addNonFace(Object geom, Point3d intersection, GeomType type, int primIx, IPrimElements elements)
    {
        // -1 means no primitive index and is passed on unchanged
        int adjPrim = primIx == -1 ?
                -1 : this.d_adjustPrimIx.applyAsInt(primIx);

        this.base.addNonFace(geom, intersection, type, adjPrim, elements);
    }

    @Override
    public void addFace(Object geom, Point3d intersection, int primIx, Supplier<IFace> getPrim,
            Supplier<Vector3d> getNormal, IPrimElements faceElements)
    {
        // Face indexes are always mapped; an offset map i -> i + 5 sends index 0 on as 5.
        this.base.addFace(geom, intersection, this.d_adjustPrimIx.applyAsInt(primIx), getPrim, getNormal, faceElements);
    }

    @Override
    public void addInfinite(Object geom, Point3d intersection, GeomType type, IPrimitive prim)
    {
        // Infinite hits carry a primitive object rather than an index, so there is nothing to
        // adjust.
        this.base.addInfinite(geom, intersection, type, prim);
    }

    @Override
    public void validate() throws CancellationException
    {
        // Delegating lets a cancellation raised by the base collector stop picking through this
        // wrapper as well.
        this.base.validate();
    }

}
