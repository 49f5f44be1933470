/*
 * Wraps another IBoxCollector and forwards both of its callbacks with their arguments unchanged. A
 * subclass can override either method and still reach the wrapped collector through base.
 */
package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

/**
 * Passes all method calls to an underlying IBoxCollector instance.
 */
public class ProxyBoxCollector implements IBoxCollector {

    /**
     * The wrapped collector that receives every call.
     */
    public final IBoxCollector base;

    public ProxyBoxCollector( final IBoxCollector base ) {
        this.base = base;
    }

    @Override
    public void addNonFace( final Object obj, final int primIx, final IPrimElements primElements ) throws CancelObjectPicking {
        base.addNonFace( obj, primIx, primElements );
    }

    @Override
    public void addFace( final Object obj, final int primIx, final Supplier<Pair<Point3d, Vector3d>> getPointAndNormal, final IPrimElements faceElements ) throws CancelObjectPicking {
        base.addFace( obj, primIx, getPointAndNormal, faceElements );
    }
}
