package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A camera with a perspective projection. Zooming moves the eye towards (or away from)
 * the reference plane.
 */
public class PerspectiveCamera extends Camera
{
    private static final long serialVersionUID = -5412270386426466542L;

    private final double d_fovY;

    /**
     * @param fovY the vertical field of view in radians
     * @param near, far distances of the near and far planes from the eye (near more than 0)
     */
    public PerspectiveCamera(double fovY, double near, double far)
    {
        super(near, far);
        d_fovY = fovY;
        changed();
    }

    @Override
    public Class resolveNativeClass()
    {
        return PerspectiveCamera.class;
    }

    @Override
    public void zoomAboutPoint(double factor, Point2d point)
    {
        Point3d q = refPlanePoint(point);
        double move = 1 - 1 / factor;
        translateView(new Vector3d(q.x * move, q.y * move, q.z * move), false);
    }

    @Override
    protected Matrix4d getProjection()
    {
        double t = Math.tan(d_fovY / 2);
        double n = getNear();
        double f = getFar();
        return new Matrix4d(1 / (t * getAspect()), 0, 0, 0,
                0, 1 / t, 0, 0,
                0, 0, (f + n) / (n - f), 2 * f * n / (n - f),
                0, 0, -1, 0);
    }
}
