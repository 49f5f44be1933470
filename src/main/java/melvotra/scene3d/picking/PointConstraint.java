/*
 * Pins the cursor to the fixed point p: each snap returns a single VERTEX IsectInfo at p, whatever
 * input point or direction is given. transform yields a new constraint at the transformed point.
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
 * Constrains the cursor to lie on a 0D-infinite point, or funcitonally, leaves
 * it at some place.
 */
public class PointConstraint implements ISnapConstraint {

    public final Point3d p;

    public PointConstraint(Point3d p) {
        this.p = p;
    }

    @Override
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Point3d p) {
        return Collections.singleton(new IsectInfo(GeomType.VERTEX, this, this.p));
    }

    @Override
    public Pair<Point3d, Collection<IsectInfo>> snapRay(Runnable validateProgress, Point3d rayBegin, Vector3d rayDir) {
        // For a ray, the cursor goes to the ray point nearest p, while the reported snap stays at
        // p itself. For example, a ray from the origin along +x with p=(3,4,0) puts the cursor at
        // (3,0,0).
        Point3d nearest = Inter3D.nearestPointOnLine(rayBegin, rayDir, p);
        return new Pair<>(nearest, Collections.singleton(new IsectInfo(GeomType.VERTEX, this, p)));
    }

    @Override
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Collection<IsectInfo> snaps, Vector3d restrictedDir) {
        assert !snaps.isEmpty();
        return snapPoint(validateProgress, snaps.iterator().next().isectPoint);
    }
    
    @Override
    public ISnapConstraint transform(Matrix4d xform) {
        return new PointConstraint(Util3D.xform(xform, p));
    }
    
}
