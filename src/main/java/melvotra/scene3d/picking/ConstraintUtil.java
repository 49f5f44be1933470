package melvotra.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.util.theUtil;

/**
 * Utility class for reasoning about snap constraints
 *
 */
public class ConstraintUtil {
    /**
     * Tests whether two constraints conflict or not.
     * Two lines conflict if they are perpendicular; a line and a plane conflict
     * if the line is parallel to the plane's normal. All other combinations
     * never conflict.
     *
     * @param sc1 First constraint, may be null
     * @param sc2 Second constraint, may be null
     * @return True if the constraints conflict
     */
    public static boolean conflict(ISnapConstraint sc1, ISnapConstraint sc2) {
        // A missing constraint restricts nothing, so it cannot conflict.
        if (sc1 == null || sc2 == null) {
            return false;
        }

        //Make sure sc1 is a lower arity constraint than sc2
        int rank1 = rank(sc1);
        int rank2 = rank(sc2);

        // Ordering by rank means only lower-then-higher pairs need handling below.
        if (rank1 > rank2) {
            //Swap
            ISnapConstraint temp = sc1;
            sc1 = sc2;
            sc2 = temp;
        }

        if (sc1 instanceof LineConstraint) {
            LineConstraint lc1 = (LineConstraint) sc1;
            if (sc2 instanceof LineConstraint) {
                LineConstraint lc2 = (LineConstraint) sc2;
                // Normalizing makes the dot product the cosine. For example, (1,0,0) and (0,2,0)
                // give 0, so the lines are perpendicular and conflict.
                Vector3d dir1 = Util3D.normalize(lc1.dir);
                Vector3d dir2 = Util3D.normalize(lc2.dir);
                return theUtil.eq0(dir1.dot(dir2), mathTolerance);
            } else if (sc2 instanceof PlanarConstraint) {
                PlanarConstraint pc2 = (PlanarConstraint) sc2;
                Vector3d dir1 = Util3D.normalize(lc1.dir);
                Vector3d norm = pc2.plane.getNormal();
                // With a unit normal, an absolute cosine of 1 means the line runs along the
                // normal. For example, dir (0,0,5) against normal (0,0,1) gives 1.
                double adot = Math.abs(dir1.dot(norm));
                return theUtil.eq(adot, 1.0, mathTolerance);
            }
        }

        // Point constraints, plane pairs and unranked types never conflict.
        return false;
    }

    /**
     * Creates a new ISnapConstraint of a combined type representing the intersection of the two given constraints
     * OR indicates they can't intersect.
     *
     * @param sc1 First constraint, may be null
     * @param sc2 Second constraint, may be null
     * @return The combined constraint, or null if both are null
     * @throws melvotra.scene3d.picking.ConstraintUtil.NoIntersectionException Thrown when the two constraints can not interact
     */
    public static ISnapConstraint intersect(ISnapConstraint sc1, ISnapConstraint sc2) throws NoIntersectionException {
        // Null acts as no constraint: the other one is returned unchanged, and two nulls give
        // null.
        if (sc1 == null && sc2 == null) {
            return null;
        } else if (sc1 == null) {
            return sc2;
        } else if (sc2 == null) {
            return sc1;
        }

        //Make sc1 lower arity than sc2
        int rank1 = rank(sc1);
        int rank2 = rank(sc2);

        if (rank2 < rank1) {
            //Swap
            ISnapConstraint temp = sc1;
            sc1 = sc2;
            sc2 = temp;
        }

        // Dispatch relies on the swap above, so sc1 never has a higher rank than sc2; any other
        // pairing, including unranked types, falls through and throws.
        if (sc1 instanceof PointConstraint) {
            if (sc2 instanceof PointConstraint) {
                return intersect((PointConstraint) sc1, (PointConstraint) sc2);
            } else if (sc2 instanceof LineConstraint) {
                return intersect((PointConstraint) sc1, (LineConstraint) sc2);
            } else if (sc2 instanceof PlanarConstraint) {
                return intersect((PointConstraint) sc1, (PlanarConstraint) sc2);
            }
        } else if (sc1 instanceof LineConstraint) {
            if (sc2 instanceof LineConstraint) {
                return intersect((LineConstraint) sc1, (LineConstraint) sc2);
            } else if (sc2 instanceof PlanarConstraint) {
                return intersect((LineConstraint) sc1, (PlanarConstraint) sc2);
            }
        } else if (sc1 instanceof PlanarConstraint) {
            if (sc2 instanceof PlanarConstraint) {
                return intersect((PlanarConstraint) sc1, (PlanarConstraint) sc2);
            }
        }

        throw new NoIntersectionException();
    }

    private static int rank(ISnapConstraint constraint) {
        if (constraint instanceof PointConstraint) {
            return 0;
        } else if (constraint instanceof LineConstraint) {
            return 1;
        } else if (constraint instanceof PlanarConstraint) {
            return 2;
        }
        return 3;
    }


    /*
     * Individual constraint-intersection methods
     */

    public static ISnapConstraint intersect(PointConstraint lc1, PointConstraint lc2) throws NoIntersectionException {
        if (theUtil.eq0(lc1.p.distance(lc2.p), mathTolerance)) {
            // Coincident points return the first one as is, not an average.
            return lc1;
        }
        throw new NoIntersectionException();
    }

    public static ISnapConstraint intersect(PointConstraint lc1, LineConstraint lc2) throws NoIntersectionException {
        //Point on Line
        if (theUtil.eq0(Inter3D.distSqToNearestPtOnLine(lc2.p, lc2.dir, lc1.p), 1e-12)) {
            return lc1;
        }
        throw new NoIntersectionException();
    }

    public static ISnapConstraint intersect(PointConstraint lc1, PlanarConstraint lc2) throws NoIntersectionException {
        if (theUtil.eq0(lc2.plane.distance(lc1.p), mathTolerance)) {
            return lc1;
        }
        throw new NoIntersectionException();
    }


    public static ISnapConstraint intersect(LineConstraint lc1, LineConstraint lc2) throws NoIntersectionException {
        Vector3d dir1 = Util3D.normalize(lc1.dir);
        Vector3d dir2 = Util3D.normalize(lc2.dir);

        //Check for parallel!
        if (theUtil.eq(Math.abs(dir1.dot(dir2)), 1, mathTolerance)) {
            // Parallel lines meet only if they coincide, in which case the first line is the whole
            // intersection.
            if (theUtil.eq0(Inter3D.distSqToNearestPtOnLine(lc1.p, lc1.dir, lc2.p), 1e-12)) { //Line on Line
                return lc1;
            }
            throw new NoIntersectionException();
        }

        //Find where the two lines come closest
        Point3d isect1 = new Point3d(), isect2 = new Point3d();
        // The closest points must coincide within 1e-9, and the returned point lies on lc1. Skew
        // lines, or a false result from lineLineProximity, throw.
        if (Inter3D.lineLineProximity(isect1, isect2, lc1.p, lc1.dir, lc2.p, lc2.dir)) {
            double dist = isect1.distance(isect2);
            if (theUtil.eq0(dist, mathTolerance)) {
                return new PointConstraint(isect1);
            }
        }
        throw new NoIntersectionException();
    }

    public static ISnapConstraint intersect(LineConstraint lc1, PlanarConstraint lc2) throws NoIntersectionException {
        //Test for parallel
        Vector3d normal = lc2.plane.getNormal();
        // The raw dir is used, so for a given normal a longer dir makes this parallel test
        // stricter.
        if (theUtil.eq0(normal.dot(lc1.dir), mathTolerance)) {
            // A line parallel to the plane either lies in it, keeping the whole line, or misses it
            // entirely.
            if (theUtil.eq0(lc2.plane.distance(lc1.p), mathTolerance)) {
                //Line lies on the plane
                return lc1;
            }
            throw new NoIntersectionException();
        }
        //Else not parallel - go with normal intersection!
        Point3d isect = Inter3D.linePlaneIntersection(lc1.p, lc1.dir, lc2.plane, mathTolerance);
        // A null result means no single point was found, and this throws instead of returning.
        if (isect != null) {
            //intersection found!
            return new PointConstraint(isect);
        }

        //No intersection found
        throw new NoIntersectionException();
    }


    public static ISnapConstraint intersect(PlanarConstraint lc1, PlanarConstraint lc2) throws NoIntersectionException {
        //Check for parallel!
        Vector3d norm1 = lc1.plane.getNormal();
        Vector3d norm2 = lc2.plane.getNormal();
        if (theUtil.eq(Math.abs(norm1.dot(norm2)), 1, mathTolerance)) {
            // Parallel planes meet only if a point of one lies on the other; the first plane is
            // then the intersection.
            if (theUtil.eq0(lc1.plane.distance(lc2.plane.getPointOnPlane()), mathTolerance)) {
                //They are on the same plane
                return lc1;
            }
            throw new NoIntersectionException();
        }
        //Else not parallel, go with normal intersection!
        Tuple3d[] isect = Inter3D.planePlaneIsect(lc1.plane, lc2.plane, mathTolerance);
        if (isect != null) {
            //Intersecting planes is a line intersection...
            return new LineConstraint((Point3d) isect[0], (Vector3d) isect[1]);
        }

        //No intersection found
        throw new NoIntersectionException();
    }

    /**
     * Absolute tolerance in world units, independent of scene scale.
     */
    private static final double mathTolerance = 1e-9;

    /**
     * Checked, so every caller of intersect must handle incompatible constraints.
     */
    public static class NoIntersectionException extends Exception {
        private static final long serialVersionUID = -9161484274456547044L;
    }

}
