/*
 * Passes box-picking hits on to another collector, first mapping each primitive index through a
 * given function so that indexes local to one geometry match what the receiving collector expects.
 * All other behaviour comes from the proxy base class.
 */
package melvotra.geometry.objs;

import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

/**
 * {@link IBoxCollector} that adjusts primitive indexes before passing them
 * on to the base collector.
 */
public class AdjustIxBoxCollector extends ProxyBoxCollector
{
    /**
     * Maps the picked geometry's primitive indexes to the base collector's numbering, for example
     * i -> i + 10 turns index 2 into 12.
     */
    private final IntUnaryOperator d_adjustPrimIx;

    public AdjustIxBoxCollector(IBoxCollector base, IntUnaryOperator adjustPrimIx)
    {
        super(base);
        this.d_adjustPrimIx = adjustPrimIx;
    }

    @Override
    public void addFace(
            Object geom,
            int primIx,
            Supplier<Pair<Point3d, Vector3d>> getPointAndNormal,
            IPrimElements faceElements)
            throws CancelObjectPicking
    {
        // Face hits are mapped without a -1 check, unlike addNonFace below.
        int adjPrim = this.d_adjustPrimIx.applyAsInt(primIx);
        super.addFace(geom, adjPrim, getPointAndNormal, faceElements);
    }

    @Override
    public void addNonFace(Object geom, int primIx, IPrimElements primElements)
            throws CancelObjectPicking
    {
        // -1 means no primitive index and is passed on unchanged
        int adjPrim = primIx == -1 ?
                -1 : this.d_adjustPrimIx.applyAsInt(primIx);
        super.addNonFace(geom, adjPrim, primElements);
    }
}
