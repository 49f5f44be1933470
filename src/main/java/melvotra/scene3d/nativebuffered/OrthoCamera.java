package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A camera with a parallel projection: sizes on screen do not depend on the distance from the eye.
 * Zooming changes the height of the view.
 */
public class OrthoCamera extends Camera
{
    private static final long serialVersionUID = 2891450402961493127L;

    private double d_halfHeight;

    /**
     * @param height the height of the view in world units
     * @param near, far distances of the near and far planes from the eye
     */
    public OrthoCamera(double height, double near, double far)
    {
        super(near, far);
        d_halfHeight = height / 2;
        changed();
    }

    @Override
    public Class resolveNativeClass()
    {
        return OrthoCamera.class;
    }

    @Override
    public void zoomAboutPoint(double factor, Point2d point)
    {
        Point3d q = refPlanePoint(point);
        double shift = 1 - 1 / factor;
        d_halfHeight /= factor;
        translateView(new Vector3d(q.x * shift, q.y * shift, 0), true);
    }

    @Override
    protected Matrix4d getProjection()
    {
        double n = getNear();
        double f = getFar();
        return new Matrix4d(1 / (d_halfHeight * getAspect()), 0, 0, 0,
                0, 1 / d_halfHeight, 0, 0,
                0, 0, -2 / (f - n), -(f + n) / (f - n),
                0, 0, 0, 1);
    }
}
