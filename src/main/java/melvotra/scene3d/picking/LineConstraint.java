/*
 * Snaps to the infinite line through p along dir. Rays use the closest pair of points between ray
 * and line; points are projected orthogonally, or along a projection direction when one is given.
 */
package melvotra.scene3d.picking;

import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.util.Pair;

/**
 * Constrains the cursor to lie on a 1D-infinite line. Snapping to a plane or
 * another line attempts to orthogonally project the cursor onto the constraint.
 * Ray-snapping will project the ray start.
 */
public class LineConstraint implements ISnapConstraint {

    public final Point3d p;
    public final Vector3d dir;

    public LineConstraint(Point3d p, Vector3d dir) {
        this.p = p;
        this.dir = dir;
    }

    @Override
    public Pair<Point3d, Collection<IsectInfo>> snapRay(Runnable validateProgress, Point3d rayBegin, Vector3d rayDir) {
        // t[0] is the parameter on the ray and t[1] the parameter on the line, as the linePoint
        // calls below use them.
        double[] t = Inter3D.lineLineProximityT(rayBegin, rayDir, p, dir, 1e-09);
        if (t == null || Double.isNaN(t[1]) || Double.isNaN(t[0])) {
            return null; // basically, parallel to line
        } else if (t[0] < 0) {
            t[0] = 0;
            t[1] = Inter3D.nearestTOnLine(p, dir, rayBegin);
        }
        return new Pair<>(Util3D.linePoint(rayBegin, rayDir, t[0]),
                Collections.singleton(new IsectInfo(GeomType.EDGE, this, Util3D.linePoint(p, dir, t[1]))));
    }

    @Override
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Collection<IsectInfo> snaps, Vector3d projectionDir) {
        assert !snaps.isEmpty();
        IsectInfo first = snaps.iterator().next();
        if (projectionDir != null) {
            // Casts a line from the first snap point along projectionDir and takes its closest
            // point on this line. If there is no usable result, the method falls back to
            // orthogonal projection of the same point.
            double[] t = Inter3D.lineLineProximityT(first.isectPoint, projectionDir, p, dir, 1e-09);
            if (t != null && !Double.isNaN(t[1])) {
                return Collections.singleton(new IsectInfo(GeomType.VERTEX, this, Util3D.linePoint(p, dir, t[1])));
            }
        }
        return snapPoint(validateProgress, snaps.iterator().next().isectPoint);
    }

    @Override
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Point3d p) {
        Point3d isect = Inter3D.nearestPointOnLine(this.p, dir, p);
        return Collections.singleton(new IsectInfo(GeomType.EDGE, this, isect));
    }

    @Override
    public ISnapConstraint transform(Matrix4d xform) {
        Point3d pa = Util3D.xform(xform, p);
        Vector3d da = Util3D.xform(xform, dir);
        return new LineConstraint(pa, da);
    }

}
