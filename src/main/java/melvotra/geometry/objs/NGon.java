/*
 * Holds a single loop of points in an array. Flipping reverses the array. Transforming and
 * optimizing keep this instance when nothing changes, and otherwise build a new one. The plane and
 * normal come from the whole loop. Triangulation reuses the hole-capable ear clipping by viewing
 * the same points as a polygon with one loop.
 */
package melvotra.geometry.objs;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

/**
 * A simple polygon (one loop, convex or not) with any number of points.
 */
public class NGon extends AFace implements IPolygon {

    static final long serialVersionUID = 1L;

    /**
     * Stored without copying, so new instances from flipOrient, transform or optimize are the only
     * way to get changed points.
     */
    public final Point3d[] points;

    public NGon() {
        this( new Point3d[0] );
    }

    public NGon( final Point3d[] points ) {
        this.points = points;
    }

    @Override
    public NGon optimize( final IPointOptimizer pool ) {
        final Point3d[] npoints = optimize( pool, points );
        return npoints == points ? this : new NGon( npoints );
    }
    @Override
    public NGon flipOrient() {
        final Point3d[] npoints = new Point3d[points.length];
        for( int i = 0; i < points.length; i++ ) {
            // Point i goes to slot length−1−i. For 4 points, 0↔3 and 1↔2.
            npoints[points.length - 1 - i] = points[i];
        }
        return new NGon( npoints );
    }

    @Override
    public AABox getBoundingBox( final AABox aabb ) {
        aabb.add( points );
        return aabb;
    }

    @Override
    public NGon transform( final TransformInfo ti, final int options ) {
        if( ti.isIdentity() ) {
            return this;
        }
        return new NGon( xform( ti.getMatrix(), points ) );
    }

    @Override
    public int getNumLoops() {
        // There is always exactly one loop, so the loop argument below is not used.
        return 1;
    }
    @Override
    public int getNumPoints( final int loop ) {
        return points.length;
    }
    @Override
    public Point3d getPoint( final int loop, final int ix ) {
        return points[ix];
    }

    @Override
    public Plane3d getPlane( final boolean ccw ) {
        final Plane3d plane = getPlaneIfValid( ccw );
        if( plane != null ) {
            return plane;
        }
        return new Plane3d(); // invalid
    }

    @Override
    public Plane3d getPlaneIfValid( final boolean ccw ) {
        return Util3D.simplePolygonPlane( Arrays.asList( points ), ccw, 0.0 );
    }

    @Override
    public Vector3d getNormalIfValid( final boolean ccw ) {
        return Util3D.simplePolygonNormal( Arrays.asList( points ), ccw, 0.0 );
    }

    /**
     * The wrapper shares this points array with loop offsets {0}, so the mesh indices refer to
     * this polygon's points, and a degenerate loop gives no triangles.
     */
    @Override
    public Pair<Mesh, Boolean> triangulate( final double errorTol, final boolean ccw ) {
        // a polygon with no holes: ear clipping handles concave loops
        return new GeneralPoly( points, new int[] { 0 } ).triangulate( errorTol, ccw );
    }
}
