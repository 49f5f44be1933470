/*
 * Forwards each box-pick callback unchanged to the wrapped base collector, and any
 * CancelObjectPicking it throws passes through.
 */
package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.Pair;

/**
 * The class is not final, so a subclass can override single callbacks to change hits while the
 * rest go straight to base.
 */
public class ProxyBoxCollector implements IBoxCollector {

    public final IBoxCollector base;

    public ProxyBoxCollector(IBoxCollector base) {
        this.base = base;
    }

    @Override
    public void addNonFace(Object obj, int primIx, IPrimElements elements) throws CancelObjectPicking {
        this.base.addNonFace(obj, primIx, elements);
    }

    @Override
    public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal, IPrimElements elements, IPrimProps props) throws CancelObjectPicking {
        this.base.addFace(obj, primIx, getPointAndNormal, elements, props);
    }
}
