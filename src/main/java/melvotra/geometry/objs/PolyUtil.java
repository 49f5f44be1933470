/*
 * Static helpers that build polygons from point arrays, picking the concrete type from loop count,
 * vertex count and convexity, and that read vertices, loops and loop offsets back out of any
 * IPolygon. Without copying, NGon and GeneralPoly hand out their internal arrays; other types and
 * copy requests get new arrays. The same helpers feed point classification, box and ray picking,
 * and manipulation handles. Picking reports hits on the face, its edges or its vertices to a
 * collector. Handles are one per vertex plus one that offsets the whole polygon along its normal;
 * vertex handles keep copied loops between begin and end and rebuild the polygon with newPoly on
 * each modify.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.APlaneHandle;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.util.Pair;

public class PolyUtil {

    /**
     * Runs the convexity test and never copies the array, so a resulting NGon keeps the caller's
     * array.
     */
    public static IPolygon newPoly( final Point3d... points ) {
        return newPoly( false, points );
    }

    /**
     * Three points always give a Triangle, and four points give a Quad only when Util3D.isConvex
     * accepts them at tolerance 1e-09. Any other count becomes an NGon. copyPoints only matters
     * for the NGon case and makes a shallow copy: Arrays.copyOf copies references, so the Point3d
     * objects stay shared.
     */
    public static IPolygon newPoly( final boolean copyPoints, final Point3d... points ) {
        if( points.length == 3 ) {
            return new Triangle( points[0], points[1], points[2] );
        }
        if( points.length == 4 && Util3D.isConvex( 1e-09, points ) ) {
            return new Quad( points[0], points[1], points[2], points[3] );
        }
        return new NGon( copyPoints ? Arrays.copyOf( points, points.length ) : points );
    }
    /**
     * Same dispatch as above, but the caller's isConvex flag replaces the convexity test, so four
     * points flagged convex become a Quad without any check.
     */
    public static IPolygon newPoly( final boolean copyPoints, final boolean isConvex, final Point3d... points ) {
        if( points.length == 3 ) {
            return new Triangle( points[0], points[1], points[2] );
        }
        if( points.length == 4 && isConvex ) {
            return new Quad( points[0], points[1], points[2], points[3] );
        }
        return new NGon( copyPoints ? Arrays.copyOf( points, points.length ) : points );
    }
    /**
     * An offsets array with zero or one entry is read as a single loop over all points. Longer
     * offset arrays make a GeneralPoly.
     */
    public static IPolygon newPoly( final Point3d[] points, final int[] loopOffsets ) {
        if( loopOffsets.length <= 1 ) {
            return newPoly( points );
        }
        return new GeneralPoly( points, loopOffsets );
    }
    /**
     * No loops gives an empty NGon. One loop goes through the vertex-count dispatch, so it may
     * come back as a Triangle or Quad. Two or more loops give a GeneralPoly.
     */
    public static IPolygon newPoly( final Point3d[][] points ) {
        if( points.length == 0 ) {
            return new NGon();
        }
        if( points.length == 1 ) {
            return newPoly( points[0] );
        }

        return new GeneralPoly( points );
    }

    /**
     * Loops are paired by index and must have the same direction, but each loop may start at a
     * different vertex. Example: A,B,C,D against C,D,A,B finds A at k=2, then pairs B with index
     * 3, C with 0 and D with 1, giving true. A,B,C,D against D,C,B,A gives false.
     */
    public static boolean polysEqual( final IPolygon poly1, final IPolygon poly2 ) {
        final int loopCount = poly1.getNumLoops();
        if( loopCount != poly2.getNumLoops() ) {
            return false;
        }

        for( int loopix = 0; loopix < loopCount; loopix++ ) {
            final int count = poly1.getNumPoints( loopix );
            if( count != poly2.getNumPoints( loopix ) ) {
                return false;
            }
            if( count == 0 ) {
                continue;
            }

            // Only the first vertex of poly2's loop that equals poly1's first vertex is tried as
            // the starting point.
            int startIx2 = -1;
            final Point3d p1 = poly1.getPoint( loopix, 0 );
            for( int k = 0; k < count; k++ ) {
                if( p1.equals( poly2.getPoint( loopix, k ) ) ) {
                    startIx2 = k;
                    break;
                }
            }
            if( startIx2 == -1 ) {
                return false;
            }

            // m walks poly1 from index 1 while n walks poly2 from the match onward, wrapping
            // modulo count.
            for( int m = 1, n = (startIx2 + 1) % count; m < count; m++, n = (n + 1) % count ) {
                final Point3d ppoly1 = poly1.getPoint( loopix, m );
                final Point3d ppoly2 = poly2.getPoint( loopix, n );
                if( !ppoly1.equals( ppoly2 ) ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each loop is closed by repeating its first vertex object at the end, so a loop of n points
     * becomes a PolyLine of n+1 points. One PolyLine is appended per loop, in loop order.
     */
    public static void getBoundary( final List<ICurve> boundary, final IPolygon poly ) {
        for( int loop = 0; loop < poly.getNumLoops(); loop++ ) {
            final Point3d[] verts = new Point3d[poly.getNumPoints( loop ) + 1];
            for( int ix = 0; ix < verts.length - 1; ix++ ) {
                verts[ix] = poly.getPoint( loop, ix );
            }
            verts[verts.length - 1] = verts[0];
            boundary.add( new PolyLine( verts ) );
        }
    }

    /**
     * The shared arrays returned here belong to the polygon, so writing into them changes it. The
     * built array lists all loops back to back in loop order, matching the indices from
     * getLoopOffsets.
     */
    public static Point3d[] getAllVerts( final IPolygon poly, final boolean copy ) {
        if( !copy && poly instanceof NGon ) {
            return ((NGon) poly).points;
        }
        if( !copy && poly instanceof GeneralPoly ) {
            return ((GeneralPoly) poly).points;
        }

        final int numPoints = getNumVerts( poly );
        int ix = 0;
        final Point3d[] points = new Point3d[numPoints];
        for( int loop = 0; loop < poly.getNumLoops(); loop++ ) {
            final int numVerts = poly.getNumPoints( loop );
            for( int v = 0; v < numVerts; v++ ) {
                points[ix++] = poly.getPoint( loop, v );
            }
        }
        return points;
    }
    /**
     * Sum of the per-loop counts. It equals the length of the array built by getAllVerts.
     */
    public static int getNumVerts( final IPolygon poly ) {
        int count = 0;
        final int numLoops = poly.getNumLoops();
        for( int loop = 0; loop < numLoops; loop++ ) {
            count += poly.getNumPoints( loop );
        }
        return count;
    }
    /**
     * Only a single-loop NGon shares its array here. GeneralPoly loops are always rebuilt through
     * getLoop.
     */
    public static Point3d[][] getLoops( final IPolygon poly, final boolean copy ) {
        if( !copy && poly instanceof NGon ) {
            return new Point3d[][] { ((NGon) poly).points };
        }

        final Point3d[][] loops = new Point3d[poly.getNumLoops()][];
        for( int loop = 0; loop < loops.length; loop++ ) {
            loops[loop] = getLoop( poly, loop, copy );
        }
        return loops;
    }
    /**
     * Entry i is the index of loop i's first vertex in the concatenated vertex array. Example:
     * loops of 4 and 3 points give {0, 4}.
     */
    public static int[] getLoopOffsets( final IPolygon poly, final boolean copy ) {
        if( !copy && poly instanceof GeneralPoly ) {
            return ((GeneralPoly) poly).loopOffsets;
        }

        final int[] offsets = new int[poly.getNumLoops()];
        int offset = 0;
        for( int loop = 0; loop < offsets.length; loop++ ) {
            offsets[loop] = offset;
            offset += poly.getNumPoints( loop );
        }
        return offsets;
    }
    /**
     * For types other than NGon a new array is built whether or not copy is set. The assert holds
     * because an NGon has only one loop.
     */
    public static Point3d[] getLoop( final IPolygon poly, final int loop, final boolean copy ) {
        if( !copy && poly instanceof NGon ) {
            assert loop == 0;
            return ((NGon) poly).points;
        }
        final int numVerts = poly.getNumPoints( loop );
        final Point3d[] verts = new Point3d[numVerts];
        for( int ix = 0; ix < numVerts; ix++ ) {
            verts[ix] = poly.getPoint( loop, ix );
        }
        return verts;
    }

    /**
     * Uses tolerance 1e-06, which is looser than the 1e-09 used in newPoly.
     */
    public static boolean isConvex( final IPolygon poly ) {
        if( poly.getNumLoops() != 1 ) {
            return false; // multi-loop polygons cannot be convex
        }
        if( poly instanceof Triangle || poly.getNumPoints( 0 ) == 3 ) {
            return true;// triangle
        }

        final Point3d[] verts = getLoop( poly, 0, false );
        return Util3D.isConvex( 1e-06, verts );
    }

    /**
     * The branches form an else-if chain, so only the first accepted type among FACE, FACE_EDGE
     * and FACE_VERTEX is tested. pickPoints, by contrast, tests every accepted type.
     */
    public static void pickBox( final Object source, final int primIx, final IPolygon poly, final IIsectFilter filter, final ConvexHull box, final IBoxCollector isects ) throws CancelObjectPicking {
        if( filter.acceptGeomType( source, GeomType.FACE ) ) {
            // A convex polygon is tested as one piece against a single plane. The centroid and
            // normal are computed only if the collector calls the supplier.
            if( isConvex( poly ) ) {
                assert poly.getNumLoops() == 1;
                final int numVerts = poly.getNumPoints( 0 );
                final Point3d[] verts = new Point3d[numVerts];
                for( int v = 0; v < numVerts; v++ ) {
                    verts[v] = poly.getPoint( 0, v );
                }
                // A null plane, as for a degenerate polygon, yields no hit.
                final Plane3d plane = Util3D.simplePolygonPlane( Arrays.asList( verts ), true );
                if( plane != null && box.intersectsConvexPoly( 1e-06, plane, verts ) ) {
                    isects.addFace( source, primIx, () -> new Pair<>( Util3D.simplePolygonCentroid( verts ), plane.getNormal() ), IPrimElements.NONE );
                }
            } else {
                // Non-convex or multi-loop polygons are triangulated, and each triangle is tested
                // on its own. One polygon can therefore produce several addFace calls.
                final Mesh tris = poly.triangulate( 1e-06 );
                final Plane3d plane = new Plane3d();
                // The indices array holds three entries per triangle, consumed by the three reads
                // below.
                for( int idx = 0; idx < tris.indices.length;/*incremented in next 3 lines*/ ) {
                    final Point3d[] tri = new Point3d[3];
                    tri[0] = tris.vertices[tris.indices[idx++]];
                    tri[1] = tris.vertices[tris.indices[idx++]];
                    tri[2] = tris.vertices[tris.indices[idx++]];
                    plane.set( true, tri );
                    if( plane.isValid() && box.intersectsConvexPoly( 1e-06, plane, tri ) ) {
                        // The normal is read now instead of inside the supplier, because plane is
                        // reset for the next triangle. tri is a fresh array on each pass, so each
                        // supplier keeps its own triangle.
                        final Vector3d normal = plane.getNormal();
                        isects.addFace( source, primIx, () -> new Pair<>( Util3D.simplePolygonCentroid( tri ), normal ), IPrimElements.NONE );
                    }
                }
            }

        } else if( filter.acceptGeomType( source, GeomType.FACE_EDGE ) ) {
            // The modulo adds the closing edge from the last vertex back to the first. Each
            // intersecting edge calls addNonFace, so one polygon can report several times.
            final int numLoops = poly.getNumLoops();
            for( int loop = 0; loop < numLoops; loop++ ) {
                final int numVerts = poly.getNumPoints( loop );
                for( int v = 0; v < numVerts; v++ ) {
                    final Point3d p1 = poly.getPoint( loop, v );
                    final Point3d p2 = poly.getPoint( loop, (v + 1) % numVerts );
                    if( box.intersectsLineSeg( p1, p2, 1e-06 ) ) {
                        isects.addNonFace( source, primIx, IPrimElements.NONE );
                    }
                }
            }
        } else if( filter.acceptGeomType( source, GeomType.FACE_VERTEX ) ) {
            final int numLoops = poly.getNumLoops();
            for( int loop = 0; loop < numLoops; loop++ ) {
                final int numVerts = poly.getNumPoints( loop );
                for( int v = 0; v < numVerts; v++ ) {
                    if( box.contains( poly.getPoint( loop, v ), 1e-06 ) ) {
                        isects.addNonFace( source, primIx, IPrimElements.NONE );
                    }
                }
            }
        }
    }

    public static void pickPoints( final Object source, final int primIx, final IPolygon poly, final IIsectCollector isects, final IIsectFilter filter,
                                   final IElemSource<Boolean> visFaceEdges, final Point3d rayBegin, final Vector3d rayDirN, final double maxDist, final ITest<AABox> tester ) {
        // The early return below leaves the whole method, so a polygon with an invalid plane also
        // gets no vertex or edge picks.
        if( filter.acceptGeomType( source, GeomType.FACE ) ) {
            final Plane3d plane = poly.getPlane( true );
            if( !plane.isValid() ) {
                return;
            }
            // maxDist bounds how far along the ray the plane hit may lie.
            final Point3d isect = isectPolyRay( poly, plane, rayBegin, rayDirN, maxDist );
            if( isect != null ) {
                isects.addFace( source, isect, primIx, () -> poly, plane::getNormal, IPrimElements.NONE );
            }
        }
        if( filter.acceptGeomType( source, GeomType.FACE_VERTEX ) ) {
            getFaceVertices( source, primIx, poly, visFaceEdges, isects );
        }
        if( filter.acceptGeomType( source, GeomType.FACE_EDGE ) ) {
            getClosestToEdges( source, primIx, poly, visFaceEdges, isects, rayBegin, rayDirN );
        }
    }

    /**
     * Visibility is indexed by the vertex's flat index across all loops, where flat index k stands
     * for the edge starting at vertex k. A vertex is reported when either edge touching it is
     * visible. Example: with 4 vertices, v=0 checks edges 0 and 3.
     */
    private static void getFaceVertices( final Object source, final int primIx, final IPolygon poly, final IElemSource<Boolean> visFaceEdges, final IIsectCollector isects ) {
        int vOffset = 0;
        final int numLoops = poly.getNumLoops();
        for( int loop = 0; loop < numLoops; loop++ ) {
            final int numVerts = poly.getNumPoints( loop );
            for( int v = 0; v < numVerts; v++ ) {
                final boolean visible = visFaceEdges.getPrimVertElement( 0, vOffset + v ) || visFaceEdges.getPrimVertElement( 0, vOffset + (v + numVerts - 1) % numVerts );
                if( visible ) {
                    final Point3d p = poly.getPoint( loop, v );
                    isects.addNonFace( source, p, GeomType.FACE_VERTEX, primIx, IPrimElements.NONE );
                }
            }
            vOffset += numVerts;
        }
    }

    /**
     * vix advances once per edge, so the edge from vertex i-1 to vertex i mod n uses the flat
     * index of its start vertex, matching getFaceVertices. The nearest point on each visible edge
     * to the ray is reported, and edges parallel to the ray are skipped.
     */
    private static void getClosestToEdges( final Object source, final int primIx, final IPolygon poly, final IElemSource<Boolean> visFaceEdges, final IIsectCollector isects, final Point3d rayBegin, final Vector3d rayDirN ) {
        final Point3d isect = new Point3d();
        int vix = 0;
        final int numLoops = poly.getNumLoops();
        for( int loop = 0; loop < numLoops; loop++ ) {
            final int numVerts = poly.getNumPoints( loop );
            if( numVerts == 0 ) {
                continue;
            }

            Point3d p1 = poly.getPoint( loop, 0 );
            for( int i = 1; i <= numVerts; i++, vix++ ) {
                final boolean visible = visFaceEdges.getPrimVertElement( 0, vix );
                final Point3d p2 = poly.getPoint( loop, i % numVerts );
                if( visible ) {
                    final boolean nonParallel = Inter3D.lineLineSegProximity( null, isect, rayBegin, rayDirN, p1, p2 );
                    if( nonParallel ) {
                        // isect is a reused buffer, so each hit gets its own copy.
                        isects.addNonFace( source, new Point3d( isect ), GeomType.FACE_EDGE, primIx, IPrimElements.NONE );
                    }
                }
                p1 = p2;
            }
        }
    }

    /**
     * Intersects the ray with the plane, then keeps the point only when the polygon's
     * classification of it has its positive flag set.
     */
    public static Point3d isectPolyRay( final IPolygon poly, final Plane3d plane, final Point3d rayBegin, final Vector3d rayDir, final double maxT ) {
        final Point3d isect = Inter3D.rayPlaneIntersection( rayBegin, rayDir, maxT, plane, 1e-06 );
        if( isect == null ) {
            return null;
        }
        return poly.classify( isect, 1e-06 ).positive ? isect : null;
    }

    /**
     * Reverses the vertex order in every loop but keeps the loop order and the same Point3d
     * objects. Example: A,B,C,D becomes D,C,B,A. Because the result goes back through newPoly, its
     * type may differ from the input's.
     */
    public static IPolygon reverse( final IPolygon poly ) {
        final int numLoops = poly.getNumLoops();
        final Point3d[][] loops = new Point3d[numLoops][];
        for( int loop = 0; loop < numLoops; loop++ ) {
            final int numVerts = poly.getNumPoints( loop );
            final Point3d[] loopPts = new Point3d[numVerts];
            for( int v = 0; v < numVerts; v++ ) {
                loopPts[numVerts - 1 - v] = poly.getPoint( loop, v );
            }
            loops[loop] = loopPts;
        }
        return PolyUtil.newPoly( loops );
    }

    protected static IFace.PointClassify classify( final IPolygon poly, final Point3d p, final double tol ) {
        // A polygon with no loops, or with an empty first loop, classifies every point as OUTSIDE.
        if( poly.getNumLoops() == 0 || poly.getNumPoints( 0 ) == 0 ) {
            return IFace.PointClassify.OUTSIDE;
        }

        if( poly.getNumLoops() == 1 ) {
            final int numVerts = poly.getNumPoints( 0 );
            if( numVerts == 3 ) {
                return convert( Inter3D.classifyConvexPolyPoint( tol, p, poly.getPoint( 0, 0 ), poly.getPoint( 0, 1 ), poly.getPoint( 0, 2 ) ) );
            }
        }

        // The plane is built from the polygon normal through its first vertex, and the point is
        // classified against all loops together.
        final Plane3d plane = new Plane3d( poly.getNormal( true ), poly.getPoint( 0, 0 ) );
        final Point3d[][] loops = PolyUtil.getLoops( poly, false );
        return convert( Inter3D.classifySimplePolyPoint( tol, p, plane, loops ) );
    }
    private static IFace.PointClassify convert( final Inter3D.PointClassify pc ) {
        // Every classification other than INSIDE and ON_BOUNDARY maps to OUTSIDE.
        switch( pc ) {
            case INSIDE:
                return IFace.PointClassify.INSIDE;
            case ON_BOUNDARY:
                return IFace.PointClassify.ON_BOUNDARY;
            default:
                return IFace.PointClassify.OUTSIDE;
        }
    }

    /**
     * Vertex handles come in loop order, and the offset handle is always passed last.
     */
    public static void generateManipHandles( final IPolygon poly, final Consumer<? super IHandle> handles ) {
        final int numLoops = poly.getNumLoops();
        for( int loop = 0; loop < numLoops; loop++ ) {
            final int numVerts = poly.getNumPoints( loop );
            for( int v = 0; v < numVerts; v++ ) {
                handles.accept( new VertHandle( poly, loop, v ) );
            }
        }
        handles.accept( new OffsetHandle( poly ) );
    }
    /**
     * Drags one vertex while the drag stays in the polygon's plane.
     */
    private static class VertHandle implements IHandle {

        /**
         * Not final, because each modify replaces it, so getLocation and end see the latest
         * polygon.
         */
        private IPolygon geom;
        private final int loop;
        private final int vert;
        /**
         * Working copy of all loops. It is set by begin and cleared by end, so modify must come
         * between them.
         */
        private Point3d[][] d_loops;

        public VertHandle( final IPolygon geom, final int loop, final int vert ) {
            this.geom = geom;
            this.loop = loop;
            this.vert = vert;
        }

        @Override
        public boolean equals( final Object obj ) {
            if( obj == this ) {
                return true;
            }
            if( !(obj instanceof VertHandle) ) {
                return false;
            }
            final VertHandle handle = (VertHandle) obj;
            // Only loop and vertex indices are compared; the polygon itself is not.
            return handle.loop == loop && handle.vert == vert;
        }

        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter() {
            return null;
        }

        @Override
        public IGeomNode getGeom() {
            return GeomNodeUtil.newNode( new Point( getLocation() ) );
        }

        protected Point3d getLocation() {
            return geom.getPoint( loop, vert );
        }

        @Override
        public ISnapConstraint getConstraint( final Point3d handleLoc ) {
            // The plane is taken from the current geom at call time.
            final Plane3d editPlane = geom.getPlane( true );
            return new PlanarConstraint( editPlane );
        }

        @Override
        public void begin( final Point3d handleLoc, final ISnapConstraint constraint ) {
            // copy=true yields fresh arrays, so edits in modify do not write into the arrays of
            // the polygon being edited.
            d_loops = getLoops( geom, true );
        }

        @Override
        public IPolygon modify( final Point3d newLoc ) throws ManipException {
            // newLoc is stored as given. The rebuilt polygon may change type; for example, four
            // points passed through newPoly's convexity test can turn from a Quad into an NGon.
            d_loops[loop][vert] = newLoc;
            geom = newPoly( d_loops );
            return geom;
        }

        @Override
        public Object end() {
            // Drops the working copy and returns the last polygon built by modify.
            d_loops = null;
            return geom;
        }
    }
    /**
     * Moves the whole polygon along its normal, with the offset supplied through APlaneHandle.
     */
    private static class OffsetHandle extends APlaneHandle<IPolygon> {

        public OffsetHandle( final IPolygon geom ) {
            super( geom );
        }

        @Override
        public boolean equals( final Object obj ) {
            // Adds a type check to the base equality, so a handle of another APlaneHandle subclass
            // is never equal.
            return super.equals( obj ) && obj instanceof OffsetHandle;
        }

        @Override
        public IGeomNode getGeom() {
            return GeomNodeUtil.newNode( getManipGeom() );
        }

        @Override
        protected Vector3d getPlaneNormal( final IPolygon geom ) {
            return geom.getNormal( true );
        }

        @Override
        protected IPolygon modify( final IPolygon origGeom, final double offset ) {
            // The translation is the normal scaled by offset. Example: normal (0,0,1) and offset 2
            // give translate(0,0,2). XOPT_RETAIN_TYPE is passed to the transform.
            final Vector3d normal = origGeom.getNormal( true );
            final ITransform xform = TransformUtil.translate( normal.x * offset, normal.y * offset, normal.z * offset );
            return origGeom.transform( xform.getInfo(), IGeom.XOPT_RETAIN_TYPE );
        }
    }
}
