/*
 * A four-vertex face holding its corners as four final point references and reporting one loop of
 * four points. Pooling, flipping and transforming each return a new Quad, or this when nothing
 * changes. Plane and normal are recomputed from the four points on each call. Triangulation picks
 * whichever diagonal gives the more balanced pair of triangles.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.function.ToDoubleFunction;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class Quad extends AFace implements IPolygon {

    static final long serialVersionUID = 1L;

    public final Point3d p1;
    public final Point3d p2;
    public final Point3d p3;
    public final Point3d p4;

    public Quad( final Point3d p1, final Point3d p2, final Point3d p3, final Point3d p4 ) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
    }

    @Override
    public Quad optimize( final IPointOptimizer pool ) {
        final Point3d np1 = pool.getExisting( p1 );
        final Point3d np2 = pool.getExisting( p2 );
        final Point3d np3 = pool.getExisting( p3 );
        final Point3d np4 = pool.getExisting( p4 );
        // The comparison is by identity, so a pool that returns equal but distinct points still
        // produces a new Quad.
        return np1 == p1 && np2 == p2 && np3 == p3 && np4 == p4 ? this : new Quad( np1, np2, np3, np4 );
    }
    @Override
    public Quad flipOrient() {
        // Reverses the winding by listing the corners in the opposite order.
        return new Quad( p4, p3, p2, p1 );
    }

    @Override
    public AABox getBoundingBox( final AABox aabb ) {
        aabb.add( p1 );
        aabb.add( p2 );
        aabb.add( p3 );
        aabb.add( p4 );
        return aabb;
    }

    @Override
    public boolean getBakeTransform() {
        return true;
    }
    @Override
    public IDOF getDOF() {
        return IDOF.FREE;
    }
    @Override
    public IDOF getRetainingDOF() {
        return IDOF.FREE;
    }

    @Override
    public Quad transform( final TransformInfo ti, final int options ) {
        // An identity transform returns this. Otherwise all four corners are mapped through the
        // matrix into a new Quad.
        if( ti.isIdentity() ) {
            return this;
        }
        final Matrix4d xform = ti.getMatrix();
        return new Quad( Util3D.xform( xform, p1 ), Util3D.xform( xform, p2 ), Util3D.xform( xform, p3 ), Util3D.xform( xform, p4 ) );
    }

    @Override
    public int getNumLoops() {
        return 1;
    }
    @Override
    public int getNumPoints( final int loop ) {
        // The loop argument is ignored, since a Quad has exactly one loop.
        return 4;
    }
    @Override
    public Point3d getPoint( final int loop, final int ix ) {
        // The loop argument is ignored, and any index outside 0 to 3 yields null.
        switch( ix ) {
            case 0:
                return p1;
            case 1:
                return p2;
            case 2:
                return p3;
            case 3:
                return p4;
            default:
                return null;
        }
    }

    @Override
    public Plane3d getPlane( final boolean ccw ) {
        // Uses zero tolerance. When no plane can be found, the fallback has a zero normal through
        // p1, so callers always get a non-null plane, unlike with getPlaneIfValid.
        final Plane3d plane = Util3D.simplePolygonPlane( Arrays.asList( new Point3d[] { p1, p2, p3, p4 } ), ccw, 0.0 );
        if( plane != null ) {
            return plane;
        }
        return new Plane3d( GeomConstants.VEC3D_ZERO, p1 );
    }

    @Override
    public Plane3d getPlaneIfValid( final boolean ccw ) {
        return Util3D.simplePolygonPlane( Arrays.asList( new Point3d[] { p1, p2, p3, p4 } ), ccw, 0.0 );
    }

    @Override
    public Vector3d getNormalIfValid( final boolean ccw ) {
        return Util3D.simplePolygonNormal( Arrays.asList( new Point3d[] { p1, p2, p3, p4 } ), ccw, 0.0 );
    }

    @Override
    public Pair<Mesh, Boolean> triangulate( final double errorTol, final boolean ccw ) {
        final Point3d[] verts = { p1, p2, p3, p4 };
        final int[] indices;

        // pick the diagonal split whose smaller triangle has the larger area
        final ToDoubleFunction<int[]> getMinArea = ixes -> {
            final double area1 = Util3D.simplePolygonArea( theUtil.toList( i -> verts[ixes[i]], 3 ) );
            final double area2 = Util3D.simplePolygonArea( theUtil.toList( i -> verts[ixes[3 + i]], 3 ) );
            return Math.min( area1, area2 );
        };
        final double minArea1 = getMinArea.applyAsDouble( s_indices1 );
        final double minArea2 = getMinArea.applyAsDouble( s_indices2 );
        if( minArea1 >= minArea2 ) {
            indices = s_indices1;
        } else {
            indices = s_indices2;
        }

        // Both index sets keep the quad's winding in each triangle, so ccw is returned unchanged.
        return new Pair<>(
            new Mesh( verts, indices, (byte) 2 ),
            ccw );
    }

    /**
     * Two triangles each. s_indices1 splits along p2 to p4, and s_indices2 splits along p1 to p3.
     */
    private static final int[] s_indices1 = new int[] { 0, 1, 3, 3, 1, 2 };
    private static final int[] s_indices2 = new int[] { 0, 1, 2, 2, 3, 0 };
}
