/*
 * Offers snap lines through origin along each axis, by default the positive X, Y and Z axes. For a
 * pick ray, it reports for each accepted axis the point on that axis closest to the ray, as an
 * infinite EDGE hit. That hit carries a LineSeg from origin to origin+dir as its primitive. Box
 * picking and getAll report nothing.
 */
package melvotra.scene3d.picking;

import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.search.ITest;

/**
 * Local, orthogonal snapping
 */
public class OrthoSnap implements IPickable {

    public final Point3d origin;
    public final Vector3d[] axes;

    public OrthoSnap(Point3d origin) {
        this(origin, GeomConstants.VEC3D_XPOS, GeomConstants.VEC3D_YPOS, GeomConstants.VEC3D_ZPOS);
    }
    public OrthoSnap(Point3d origin, Vector3d... axes) {
        this.origin = origin;
        this.axes = axes;
    }

    @Override
    public void pickPoints(IIsectCollector isects, IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
        for (Vector3d dir : axes) {
            LineConstraint constraint = new LineConstraint(origin, dir);
            // The filter sees a new LineConstraint for each axis, and both the object and its EDGE
            // type must pass.
            if (filter.acceptPickObject(constraint) && filter.acceptGeomType(constraint, GeomType.EDGE)) {
                double[] t = Inter3D.lineLineProximityT(rayBegin, rayDirN, origin, dir, 1e-09);
                // Unlike PolarSnap, a negative t[1] is kept, so hits on both halves of each axis
                // are reported.
                if (t != null) {
                    Point3d isect = Util3D.linePoint(origin, dir, t[1]);
                    isects.addInfinite(constraint, isect, GeomType.EDGE, new LineSeg(origin, Util3D.add(origin, dir)));
                }
            }
        }
    }

    @Override
    public void pickBox(IBoxCollector result, IIsectFilter filter, ConvexHull region) {
    }

    @Override
    public void getAll(Consumer<Object> result, IIsectFilter filter) {
    }

}
