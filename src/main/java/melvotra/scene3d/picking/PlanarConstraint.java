/*
 * Snaps to an infinite plane: rays intersect it, and points are projected onto it orthogonally or
 * along a given direction. Each result is a single FACE IsectInfo owned by this constraint, and
 * transform returns a new constraint on the transformed plane.
 */
package melvotra.scene3d.picking;

import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.util.Pair;

/**
 * Constrains the cursor to lie on a 2D-infinite plane. Snapping to the plane
 * uses orthogonal projection.
 */
public class PlanarConstraint implements ISnapConstraint {

    public final Plane3d plane;

    public PlanarConstraint(Plane3d plane) {
        this.plane = plane;
    }

    @Override
    public Pair<Point3d, Collection<IsectInfo>> snapRay(Runnable validateProgress, Point3d rayBegin, Vector3d rayDir) {
        Point3d p = Inter3D.linePlaneIntersection(rayBegin, rayDir, plane, 1e-09);
        // No intersection yields null, which the interface documents as the ray never meeting the
        // constraint.
        return p == null ? null : new Pair<>(p, Collections.singleton(new IsectInfo(GeomType.FACE, this, p)));
    }

    @Override
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Point3d p) {
        Point3d isect = plane.projectOntoPlane(p);
        return Collections.singleton(new IsectInfo(GeomType.FACE, this, isect));
    }

    @Override
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Collection<IsectInfo> snaps, Vector3d projectionDir) {
        // Only the first snap is used; an empty collection makes iterator().next() throw
        // NoSuchElementException.
        IsectInfo snap = snaps.iterator().next();
        if (projectionDir != null) {
            Point3d p = Inter3D.linePlaneIntersection(snap.isectPoint, projectionDir, plane, 1e-09);
            // If the projection line misses the plane, the result is an empty list rather than the
            // orthogonal fallback that LineConstraint uses.
            if (p == null) {
                return Collections.emptyList();
            }
            return Collections.singleton(new IsectInfo(GeomType.FACE, this, p));
        }
        return snapPoint(validateProgress, snap.isectPoint);
    }

    @Override
    public ISnapConstraint transform(Matrix4d xform) {
        return new PlanarConstraint(plane.transformBy(xform));
    }
}
