/*
 * Offers snap lines from origin at fixed angles about axis, each made by rotating reference. The
 * constructor computes these directions once into d_dirs. pickPoints then tests the pick ray
 * against each direction as a LineConstraint, reporting the closest point as an infinite EDGE hit
 * on the forward side only. Box picking and getAll report nothing.
 */
package melvotra.scene3d.picking;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.search.ITest;
import melvotra.util.theUtil;

/**
 * Polar snapping in local space w.r.t. an original point an a reference vector.
 * The reference sweeps the angular range at the given delta.
 */
public class PolarSnap implements IPickable {

    public final Point3d origin;
    public final Vector3d reference;
    public final Vector3d axis;
    public final double angle;
    public final double[] additionalAngles;
    
    /**
     * Rotated reference directions, one for each distinct angle, in ascending angle order.
     */
    private final Vector3d[] d_dirs;

    public PolarSnap(Point3d origin, Vector3d axis, Vector3d reference, double angle, double... additionalAngles) {
        this.origin = origin;
        this.reference = reference;
        this.axis = axis;
        this.angle = angle;
        this.additionalAngles = additionalAngles;

        // A set merges duplicates, so an extra angle equal to a step angle yields only one
        // direction.
        Set<Double> allAngles = new HashSet<>();
        for (double a : additionalAngles) {
            allAngles.add(a);
        }
        // Steps from 0 by angle while a stays below 2π under a 1e-09 tolerance. For example, angle
        // π/2 collects 0, π/2, π and 3π/2 before a reaches 2π.
        for (double a = 0; theUtil.lt(a, 2 * Math.PI, 1e-09); a += angle) {
            allAngles.add(a);
        }
        double[] angles = theUtil.toDoubleArray(allAngles);
        Arrays.sort(angles);

        Matrix4d xform = new Matrix4d();
        AxisAngle4d aa = new AxisAngle4d();
        this.d_dirs = new Vector3d[angles.length];
        for (int m = 0; m < angles.length; ++m) {
            aa.set(axis, angles[m]);
            xform.set(aa);
            d_dirs[m] = Util3D.xform(xform, reference);
        }
    }

    @Override
    public void pickPoints(IIsectCollector isects, IIsectFilter filter, Point3d rayBegin, Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
        for (Vector3d dir : d_dirs) {
            LineConstraint constraint = new LineConstraint(origin, dir);
            if (filter.acceptPickObject(constraint) && filter.acceptGeomType(constraint, GeomType.EDGE)) {
                double[] t = Inter3D.lineLineProximityT(rayBegin, rayDirN, origin, dir, 1e-09);
                // ge0 with a 1e-09 tolerance keeps only hits at or beyond origin along dir, so
                // each direction acts as a half-line.
                if (t != null && theUtil.ge0(t[1], 1e-09)) {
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
