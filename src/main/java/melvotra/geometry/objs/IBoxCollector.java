package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

/**
 * Receives hits from pickBox. primIx counts over all primitives of the picked geometry, and
 * GeomGroup shifts child indices to match. Throw CancelObjectPicking to stop picking.
 */
public interface IBoxCollector {

    /**
     * Collect a non-face geom.
     * @param geomObj
     * @param primIx
     * @param primElems
     * @throws melvotra.scene3d.picking.CancelObjectPicking 
     */
    public void addNonFace(Object geomObj, int primIx, IPrimElements primElems) throws CancelObjectPicking;

    /**
     * Collect a polygonal face.
     * @param geomObj
     * @param primIx
     * @param pointNorm
     * @param faceElems
     * @throws melvotra.scene3d.picking.CancelObjectPicking
     */
    public void addFace(Object geomObj, int primIx, Supplier<Pair<Point3d, Vector3d>> pointNorm,
             IPrimElements faceElems) throws CancelObjectPicking;
    
}
