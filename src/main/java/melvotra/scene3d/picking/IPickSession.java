package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.OrthoCamera;

/**
 * Describes a session for performing intersection tests on visible objects/features.
 *
 * The IPickSession operations are: pickPoints (ray intersection) and
 * pickBox (clipping region intersection).
 *
 */
public interface IPickSession {

    /**
     * Checks if this pick session is still in use (i.e. open and accepting pick requests)
     */
    public boolean isActive();

    /**
     * Called by a pick session user to indicate that usage is beginning.
     */
    public void begin();

    /**
     * Called by a pick session user to indicate that usage is complete.
     */
    public void end();

    /**
     * Gets the individual pick configurations used by this session.
     */
    public IPickConfig[] getPickConfigs();

    /**
     * Intersection test for a given ray projected through the IPickable.
     *
     * The given tolerance matches the visual tolerance the user must pinpoint
     * in order to find a visible object. i.e. visual tolerance of +/-N pixels on
     * screen.
     */
    public void pickPoints(IPickable pick, IIsectCollector collector, IIsectFilter filter, Point3d origin, Vector3d direction, double tolerance, ITest<AABox> limits);

    /**
     * Intersection test for a given clipping region projected through the IPickable.
     * @param pick The pickable to test.
     * @param collector Collects the intersection points.
     * @param filter Filters the collection of points.
     * @param clip Defines the pick clip region through this pick session perspective.
     */
    public void pickBox(IPickable pick, IBoxCollector collector, IIsectFilter filter, ConvexHull clip);

    public boolean isVisible(IPickConfig pick, Object obj);

    public boolean isWireframe(IPickConfig pick, Object obj);

    public boolean isOcclusionTarget(Object obj, boolean frontOnly);

    public boolean isOcclusionSource(Object obj);

    /**
     * Compare objects for occlusion.
     */
    public int compare(Object a, Object b);

    /**
     * Adds ortho and polar angle snaps around the angle snap basis point, if one is set.
     */
    public static void findAdditionalSnaps(ITest<AABox> searchParams, IResult<IPickable> collector, Camera camera, boolean isManipulating, Supplier<Point3d> getAngleSnapBasis) {
        // Polar snaps need an orthographic camera and are off while manipulating; ortho snaps are
        // always on.
        boolean polarEnabled = camera instanceof OrthoCamera && !isManipulating;
        boolean orthoEnabled = true;
        if (polarEnabled || orthoEnabled) {
            // The basis is fetched once; when no basis point is set, nothing is added.
            Point3d angleSnapBasis = getAngleSnapBasis.get();
            if (angleSnapBasis != null) {
                if (orthoEnabled) {
                    OrthoSnap os = new OrthoSnap(angleSnapBasis);
                    collector.mark(os, Containment.INTERSECTS);
                }

                if (polarEnabled) {
                    Vector3d axis;
                    Vector3d ref;
                    if (camera instanceof OrthoCamera) {
                        OrthoCamera c = (OrthoCamera) camera;
                        // The axis points back toward the viewer, and the right vector gives angle
                        // zero, so polar angles are measured from screen-right.
                        axis = c.getViewVector();
                        axis.normalize();
                        axis.negate();

                        ref = c.getRightVector();
                        ref.normalize();
                    } else {
                        // Without an orthographic camera, the world Z axis and the X direction are
                        // used.
                        axis = GeomConstants.VEC3D_ZPOS;
                        ref = GeomConstants.VEC3D_XPOS;
                    }

                    //Polar snaps in 15 degree steps
                    PolarSnap ps = new PolarSnap(angleSnapBasis, axis, ref, Math.toRadians(15.0));
                    collector.mark(ps, Containment.INTERSECTS);
                }

            }
        }
    }

}
