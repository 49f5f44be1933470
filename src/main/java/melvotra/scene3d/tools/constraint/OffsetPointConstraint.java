package melvotra.scene3d.tools.constraint;

import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util3D;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.Pair;

/**
 * Provides a constraint for snapping a point plus an offset to snap geo
 */
public class OffsetPointConstraint implements ISnapConstraint
{
    public final ISnapConstraint rayConstraint;
    public final Vector3d offset;

    public OffsetPointConstraint(ISnapConstraint rayConstraint, Vector3d offset)
    {
        this.rayConstraint = rayConstraint;
        this.offset = offset;
    }

    /**
     * Finds the intersection between a ray defined by {@code start + t * direction} and
     * some target geometry.
     * @param start starting point of ray
     * @param direction direction vector for ray
     * @return snap point and snapped geometry
     */
    @Override
    public Pair<Point3d,Collection<IsectInfo>> snapRay(Runnable validateProgress, Point3d start, Vector3d direction)
    {
        // Ray snapping is delegated unchanged; the offset is not applied here.
        return rayConstraint.snapRay(validateProgress, start, direction);
    }

    @Override
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Point3d p)
    {
        // For example, p (1,2,3) with offset (0,0,5) gives (1,2,8).
        Point3d offsetPoint = Util3D.add(p, offset);
        // Always a single vertex hit whose constraint is this one.
        return Collections.singleton(new IsectInfo(GeomType.VERTEX, this, offsetPoint));
    }

    @Override
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Collection<IsectInfo> snaps, Vector3d projectionDir)
    {
        // With a projection direction, the ray constraint decides. Without one, the offset is
        // added to the first snap, so snaps must be non-empty or iterator().next() throws
        // NoSuchElementException.
        if (projectionDir != null) {
            return rayConstraint.snapPoint(validateProgress, snaps, projectionDir);
        } else {
            return snapPoint(validateProgress, snaps.iterator().next().isectPoint);
        }
    }

    @Override
    public ISnapConstraint transform(Matrix4d xform)
    {
        // Both the ray constraint and the offset are transformed, so the result is a new
        // constraint and this one is unchanged.
        return new OffsetPointConstraint(rayConstraint.transform(xform), Util3D.xform(xform, offset));
    }
}
