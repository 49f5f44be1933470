package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Tuple4d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;
import melvotra.io.nativexfer.Native;

/**
 * The eye a scene is seen through: its place and direction, its projection, and the
 * conversions between the coordinate systems of the view (the ints of {@link #getTransform}):
 * <ul>
 * <li>WORLD: the model's coordinates.</li>
 * <li>LOCAL: world axes with the origin at the camera's eye.</li>
 * <li>VIEW: the camera's frame: origin at the eye, x to the right, y up, looking down -z.</li>
 * <li>CAMERA: the normalized projection: what is visible spans -1..1 in x, y and z (z is -1 at the
 * near plane, 1 at the far plane). Its points are 4-vectors; (x, y, z, w) is the point (x/w, y/w, z/w).</li>
 * <li>SCREEN: view screen pixels over the viewport, x from the left, y from the bottom; z is the
 * depth, 0 at the near plane and 1 at the far plane.</li>
 * </ul>
 * The reference point is the point of interest the camera looks at: the reference plane goes through
 * it, normal to the view vector. The camera looks from the origin down -z until {@link #lookAt} is called.
 */
public abstract class Camera extends Object3D
{
    private static final long serialVersionUID = -8047946318573447512L;

    public static final int WORLD = 0;
    public static final int LOCAL = 1;
    public static final int VIEW = 2;
    public static final int CAMERA = 3;
    public static final int SCREEN = 4;

    private enum Methods
    {
        // must be in cpp ordinal ordering
        setMatrices;
    }

    private final Point3d d_eye = new Point3d(0, 0, 0);
    private final Vector3d d_dir = new Vector3d(0, 0, -1);
    private final Vector3d d_up = new Vector3d(0, 1, 0);
    private final Point3d d_refPoint = new Point3d(0, 0, -1);
    private final double d_near;
    private final double d_far;
    private int d_width = 1;
    private int d_height = 1;

    /** @param near, far distances of the near and far planes from the eye along the view vector */
    protected Camera(double near, double far)
    {
        d_near = near;
        d_far = far;
    }

    /** Places the eye, looking at the reference point, with the given up direction */
    public void lookAt(Point3d eye, Point3d refPoint, Vector3d up)
    {
        d_eye.set(eye);
        d_refPoint.set(refPoint);
        d_dir.sub(refPoint, eye);
        d_dir.normalize();
        Vector3d right = new Vector3d();
        right.cross(d_dir, up);
        right.normalize();
        d_up.cross(right, d_dir);
        changed();
    }

    /** Sets the size in pixels of the view screen the camera projects onto */
    public void setViewportSize(int width, int height)
    {
        d_width = width;
        d_height = height;
        changed();
    }

    /** @return the unit direction the camera looks in (a new vector) */
    public Vector3d getViewVector()
    {
        return new Vector3d(d_dir);
    }

    /** @return the unit direction of the view screen's x axis (a new vector) */
    public Vector3d getRightVector()
    {
        Vector3d right = new Vector3d();
        right.cross(d_dir, d_up);
        return right;
    }

    /** @return the plane through the reference point, normal to the view, its normal facing the camera */
    public Plane3d getRefPlane()
    {
        Vector3d normal = getViewVector();
        normal.negate();
        return new Plane3d(normal, d_refPoint);
    }

    /**
     * Moves the camera without turning it.
     * @param move the move in world coordinates
     * @param moveRefPoint whether the reference point moves with the camera (a pan) or stays
     */
    public void translateWorld(Vector3d move, boolean moveRefPoint)
    {
        d_eye.add(move);
        if (moveRefPoint)
        {
            d_refPoint.add(move);
        }
        changed();
    }

    /**
     * Zooms by factor (more than 1 magnifies), after panning the point of the reference plane
     * seen at center (camera coordinates) to the middle of the view.
     */
    public void zoom(double factor, Point2d center)
    {
        Point3d q = refPlanePoint(center);
        translateView(new Vector3d(q.x, q.y, 0), true);
        zoomAboutPoint(factor, new Point2d(0, 0));
    }

    /**
     * Zooms by factor (more than 1 magnifies) so that what is seen at point (camera
     * coordinates) on the reference plane stays there.
     */
    public abstract void zoomAboutPoint(double factor, Point2d point);

    /** @return the screen depth of a point at the given distance in front of the eye */
    public double calcScreenZValue(double distFromCamera)
    {
        return viewToScreen(new Point3d(0, 0, -distFromCamera)).z;
    }

    /**
     * @return the point nearest to desiredLocation on the segment from refPoint to it that is in view;
     * a copy of refPoint when no part of the segment is in view
     */
    public Point3d constrainPointToView(Point3d refPoint, Point3d desiredLocation)
    {
        Matrix4d toCamera = getTransform(WORLD, CAMERA);
        Point4d a = transform4(toCamera, new Point4d(refPoint.x, refPoint.y, refPoint.z, 1));
        Point4d b = transform4(toCamera, new Point4d(desiredLocation.x, desiredLocation.y, desiredLocation.z, 1));
        double[] ca = {a.x, a.y, a.z};
        double[] cb = {b.x, b.y, b.z};
        double t0 = 0;
        double t1 = 1;
        // in view: -w <= c <= w for each coordinate c
        for (int i = 0; i < 3; i++)
        {
            for (int sign = -1; sign <= 1; sign += 2)
            {
                double fa = a.w + sign * ca[i];
                double fb = b.w + sign * cb[i];
                if (fa < 0 && fb < 0)
                {
                    return new Point3d(refPoint);
                }
                if (fa < 0)
                {
                    t0 = Math.max(t0, fa / (fa - fb));
                }
                else if (fb < 0)
                {
                    t1 = Math.min(t1, fa / (fa - fb));
                }
            }
        }
        if (t0 > t1)
        {
            return new Point3d(refPoint);
        }
        Point3d result = new Point3d();
        result.interpolate(refPoint, desiredLocation, t1);
        return result;
    }

    public Point3d worldToView(Point3d world)
    {
        return transform(getTransform(WORLD, VIEW), world);
    }

    public Point4d worldToView(Point4d world)
    {
        return transform4(getTransform(WORLD, VIEW), world);
    }

    public Point3d viewToWorld(Point3d view)
    {
        return transform(getTransform(VIEW, WORLD), view);
    }

    public Point4d viewToWorld(Point4d view)
    {
        return transform4(getTransform(VIEW, WORLD), view);
    }

    public Point3d worldToLocal(Point3d world)
    {
        return transform(getTransform(WORLD, LOCAL), world);
    }

    public Point3d worldToScreen(Point3d world)
    {
        return transform(getTransform(WORLD, SCREEN), world);
    }

    public Point3d worldToScreen(Point4d world)
    {
        return transform(getTransform(WORLD, SCREEN), world);
    }

    public Point3d screenToWorld(Point3d screen)
    {
        return transform(getTransform(SCREEN, WORLD), screen);
    }

    /** @return the world length that lengthScreen pixels span at the depth of refWorld */
    public double screenToWorld(double lengthScreen, Point3d refWorld)
    {
        return screenLength(WORLD, worldToScreen(refWorld), lengthScreen);
    }

    public Point3d viewToScreen(Point4d view)
    {
        return transform(getTransform(VIEW, SCREEN), view);
    }

    public Point3d viewToScreen(Point3d view)
    {
        return transform(getTransform(VIEW, SCREEN), view);
    }

    public Point3d screenToView(Point3d screen)
    {
        return transform(getTransform(SCREEN, VIEW), screen);
    }

    /** @return the view length that lengthScreen pixels span at the near plane */
    public double screenToView(double lengthScreen)
    {
        return screenLength(VIEW, new Point3d(), lengthScreen);
    }

    public Point3d screenToCamera(Point3d screen)
    {
        return transform(getTransform(SCREEN, CAMERA), screen);
    }

    /** @return the matrix A with x<sub>to</sub> = A x<sub>from</sub> for 4-vectors x */
    public Matrix4d getTransform(int from, int to)
    {
        Matrix4d fromInv = fromWorld(from);
        fromInv.invert();
        Matrix4d result = fromWorld(to);
        result.mul(fromInv);
        return result;
    }

    /** @return the projection from VIEW to CAMERA coordinates */
    protected abstract Matrix4d getProjection();

    /** @return the width of the viewport over its height */
    protected double getAspect()
    {
        return (double) d_width / d_height;
    }

    protected double getNear()
    {
        return d_near;
    }

    protected double getFar()
    {
        return d_far;
    }

    /** @return the point of the reference plane seen at the given camera coordinates, in VIEW coordinates */
    protected Point3d refPlanePoint(Point2d camera)
    {
        Matrix4d toView = getTransform(CAMERA, VIEW);
        Point3d near = transform(toView, new Point4d(camera.x, camera.y, -1, 1));
        Point3d far = transform(toView, new Point4d(camera.x, camera.y, 1, 1));
        Vector3d toRef = new Vector3d();
        toRef.sub(d_refPoint, d_eye);
        double refZ = -toRef.dot(d_dir);
        Point3d result = new Point3d();
        result.interpolate(near, far, (refZ - near.z) / (far.z - near.z));
        return result;
    }

    /** Moves the camera by a move given in VIEW coordinates; see {@link #translateWorld} */
    protected void translateView(Vector3d move, boolean moveRefPoint)
    {
        Vector3d world = new Vector3d();
        world.scaleAdd(move.x, getRightVector(), world);
        world.scaleAdd(move.y, d_up, world);
        world.scaleAdd(-move.z, d_dir, world);
        translateWorld(world, moveRefPoint);
    }

    /** @return the length in the given system that lengthScreen pixels span from the screen point along x */
    private double screenLength(int system, Point3d screen, double lengthScreen)
    {
        Matrix4d m = getTransform(SCREEN, system);
        return transform(m, screen).distance(transform(m, new Point3d(screen.x + lengthScreen, screen.y, screen.z)));
    }

    /** Sends the camera's matrices to the renderer */
    protected void changed()
    {
        Native.manager.execMethod(Camera.class, this, Methods.setMatrices, fromWorld(VIEW), getProjection());
    }

    private Matrix4d fromWorld(int system)
    {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        switch (system)
        {
            case WORLD:
                break;
            case LOCAL:
                m.setTranslation(new Vector3d(-d_eye.x, -d_eye.y, -d_eye.z));
                break;
            case VIEW:
            case CAMERA:
            case SCREEN:
                Vector3d right = getRightVector();
                Vector3d back = getViewVector();
                back.negate();
                Vector3d eye = new Vector3d(d_eye);
                m.setRow(0, right.x, right.y, right.z, -right.dot(eye));
                m.setRow(1, d_up.x, d_up.y, d_up.z, -d_up.dot(eye));
                m.setRow(2, back.x, back.y, back.z, -back.dot(eye));
                if (system != VIEW)
                {
                    m.mul(getProjection(), m);
                }
                if (system == SCREEN)
                {
                    Matrix4d screen = new Matrix4d(d_width / 2.0, 0, 0, d_width / 2.0,
                            0, d_height / 2.0, 0, d_height / 2.0,
                            0, 0, 0.5, 0.5,
                            0, 0, 0, 1);
                    m.mul(screen, m);
                }
                break;
            default:
                throw new IllegalArgumentException("coordinate system " + system);
        }
        return m;
    }

    private static Point3d transform(Matrix4d m, Point3d p)
    {
        return transform(m, new Point4d(p.x, p.y, p.z, 1));
    }

    private static Point3d transform(Matrix4d m, Tuple4d p)
    {
        Point4d r = transform4(m, p);
        return new Point3d(r.x / r.w, r.y / r.w, r.z / r.w);
    }

    private static Point4d transform4(Matrix4d m, Tuple4d p)
    {
        Point4d r = new Point4d(p);
        m.transform(r);
        return r;
    }
}
