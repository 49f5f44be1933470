/*
 * Forwards every ray-pick callback, including validate, unchanged to the wrapped base collector;
 * the proxy adds no behaviour of its own.
 */
package melvotra.scene3d.picking;

import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;

/**
 * Because the class is not final and base is public, subclasses can intercept chosen callbacks and
 * hand the rest on through base.
 */
public class ProxyIsectCollector implements IIsectCollector {

    public final IIsectCollector base;

    public ProxyIsectCollector(IIsectCollector base) {
        this.base = base;
    }

    @Override
    public void addNonFace(Object par, Point3d p, GeomType type, int primIx, IPrimElements elements) {
        this.base.addNonFace(par, p, type, primIx, elements);
    }

    @Override
    public void addFace(Object par, Point3d p, int primIx, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal, IPrimElements elements, IPrimProps props) {
        this.base.addFace(par, p, primIx, getPrim, getNormal, elements, props);
    }

    @Override
    public void addInfinite(Object par, Point3d p, GeomType type, IPrimitive prim) {
        this.base.addInfinite(par, p, type, prim);
    }

    /**
     * Any CancellationException from base.validate propagates to the caller unchanged.
     */
    @Override
    public void validate() throws CancellationException {
        this.base.validate();
    }
}
