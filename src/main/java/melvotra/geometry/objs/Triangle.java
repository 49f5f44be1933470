/*
 * Keeps three corner points as a polygon with one loop of corners p1, p2, p3 in that order.
 * optimize, flipOrient and transform return this or a new triangle, never changing the corners.
 * Plane and normal are computed by Util3D from the three corners in order, and triangulation wraps
 * the same corners in a one-triangle mesh.
 */
package melvotra.geometry.objs;

import java.util.Arrays;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

public class Triangle extends AFace implements IPolygon {

    static final long serialVersionUID = 1L;

    public final Point3d p1;
    public final Point3d p2;
    public final Point3d p3;

    public Triangle( final Point3d p1, final Point3d p2, final Point3d p3 ) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    @Override
    public Triangle optimize( final IPointOptimizer pool ) {
        final Point3d np1 = pool.getExisting( p1 );
        final Point3d np2 = pool.getExisting( p2 );
        final Point3d np3 = pool.getExisting( p3 );
        // Returns this when the pool already held all three exact instances, so callers can tell
        // by identity that nothing changed.
        return np1 == p1 && np2 == p2 && np3 == p3 ? this : new Triangle( np1, np2, np3 );
    }
    @Override
    public Triangle flipOrient() {
        // Swapping the first and last corner reverses the winding while keeping p2 in place.
        return new Triangle( p3, p2, p1 );
    }

    @Override
    public AABox getBoundingBox( final AABox aabb ) {
        aabb.add( p1 );
        aabb.add( p2 );
        aabb.add( p3 );
        return aabb;
    }

    @Override
    public Triangle transform( final TransformInfo ti, final int options ) {
        if( ti.isIdentity() ) {
            return this;
        }
        final Matrix4d xform = ti.getMatrix();
        return new Triangle( Util3D.xform( xform, p1 ), Util3D.xform( xform, p2 ), Util3D.xform( xform, p3 ) );
    }

    @Override
    public int getNumLoops() {
        return 1;
    }
    @Override
    public int getNumPoints( final int loop ) {
        return 3;
    }
    @Override
    public Point3d getPoint( final int loop, final int ix ) {
        // The loop argument is ignored since there is only loop 0; an index outside 0 to 2 gives
        // null instead of an exception.
        switch( ix ) {
            case 0:
                return p1;
            case 1:
                return p2;
            case 2:
                return p3;
            default:
                return null;
        }
    }

    @Override
    public Plane3d getPlane( final boolean ccw ) {
        final Plane3d plane = getPlaneIfValid( ccw );
        if( plane != null ) {
            return plane;
        }
        // When no plane can be computed, for example with collinear corners, the fallback is a
        // plane through p1 with a zero normal.
        return new Plane3d( GeomConstants.VEC3D_ZERO, p1 );
    }

    @Override
    public Plane3d getPlaneIfValid( final boolean ccw ) {
        return Util3D.simplePolygonPlane( Arrays.asList( new Point3d[] { p1, p2, p3 } ), ccw, 0.0 );
    }

    @Override
    public Vector3d getNormalIfValid( final boolean ccw ) {
        return Util3D.simplePolygonNormal( Arrays.asList( new Point3d[] { p1, p2, p3 } ), ccw, 0.0 );
    }

    @Override
    public Pair<Mesh, Boolean> triangulate( final double errorTol, final boolean ccw ) {
        // The corner order is used unchanged, so the orientation flag passed in is returned as is.
        return new Pair<>(
            new Mesh( new Point3d[] { p1, p2, p3 }, new int[] { 0, 1, 2 }, (byte) 2 ),
            ccw );
    }
}
