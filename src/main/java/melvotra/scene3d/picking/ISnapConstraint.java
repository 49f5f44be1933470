package melvotra.scene3d.picking;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.Pair;

/**
 * Interface for defining arbitrary constraints to snap the cursor.
 */
public interface ISnapConstraint {

    /**
     * Given a defined ray, returns the location where the cursor should sit,
     * and a description of the constraint element. If the constraint never
     * intersects, NULL is returned.
     *
     * @param rayBegin
     * @param rayDir normalized ray direction
     * @return
     */
    public Pair<Point3d, Collection<IsectInfo>> snapRay(Runnable validateProgress, Point3d rayBegin, Vector3d rayDir);

    /**
     * Given a defined cursor point, returns the location where the cursor
     * should sit and a description of the constraint element.
     *
     * @param p
     * @return
     */
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Point3d p);

    /**
     * Given defined initial constraint information and a projection direction,
     * returns a refined location where the cursor should sit, and a description
     * of the constraint element.
     *
     * @param snaps
     * @param projectionDir
     * @return
     */
    public Collection<IsectInfo> snapPoint(Runnable validateProgress, Collection<IsectInfo> snaps, Vector3d projectionDir);

    /**
     * Generates a new transformed constraint element, using the given xform
     * matrix. This does NOT APPLY the transform to existing constraint
     * elements. This method does NOT MODIFY object state, it only generates a
     * new one.
     *
     * @param subCs
     * @return
     */
    public ISnapConstraint transform(Matrix4d subCs);
}
