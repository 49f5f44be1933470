/*
 * Stores a polygon with holes as one flat point array plus the start offset of each loop, and maps
 * a (loop, index) pair to a slot in that array through loopOffsets and getLoopEnd. The outer loop
 * alone gives the plane and the normal. Flipping, transforming and optimizing build new instances
 * that share loopOffsets. Triangulation lays every point out in a 2D frame of the outer loop's
 * plane, bridges the holes into the outer loop one by one, and ear-clips the single loop that
 * results. The triangle indices point into the shared points array.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

/**
 * A polygon with holes: loop 0 is the outer boundary, the other loops are holes in it.
 * The points of all loops are kept in one array; loop i starts at loopOffsets[i].
 */
public class GeneralPoly extends AFace implements IPolygon {

    static final long serialVersionUID = 1L;

    public final Point3d[] points;
    /**
     * Offsets must ascend and lie within points. The last loop runs to the end of points.
     */
    public final int[] loopOffsets;

    public GeneralPoly( final Point3d[] points, final int[] loopOffsets ) {
        // Both arrays are kept as given, so instances made by optimize, flipOrient and transform
        // share loopOffsets with this one.
        this.points = points;
        this.loopOffsets = loopOffsets;
    }

    public GeneralPoly( final Point3d[][] loops ) {
        // For loops of 4, 3 and 3 points, this gives loopOffsets {0, 4, 7} and a points array of
        // 10.
        int count = 0;
        loopOffsets = new int[loops.length];
        for( int loop = 0; loop < loops.length; loop++ ) {
            loopOffsets[loop] = count;
            count += loops[loop].length;
        }
        points = new Point3d[count];
        for( int loop = 0; loop < loops.length; loop++ ) {
            // Only the Point3d references are copied into the flat array.
            System.arraycopy( loops[loop], 0, points, loopOffsets[loop], loops[loop].length );
        }
    }

    private int getLoopEnd( final int loop ) {
        // With offsets {0, 4, 7} and 10 points, loop 1 ends at 7 and loop 2 ends at 10.
        return loop + 1 < loopOffsets.length ? loopOffsets[loop + 1] : points.length;
    }

    private List<Point3d> getOuterLoop() {
        // The sublist is a view on the points array, and it is empty when there are no loops.
        return loopOffsets.length == 0 ? Arrays.asList() : Arrays.asList( points ).subList( loopOffsets[0], getLoopEnd( 0 ) );
    }

    @Override
    public GeneralPoly optimize( final IPointOptimizer pool ) {
        final Point3d[] npoints = optimize( pool, points );
        // When the pool hands back the very same array, this instance is kept.
        return npoints == points ? this : new GeneralPoly( npoints, loopOffsets );
    }
    @Override
    public GeneralPoly flipOrient() {
        // reverse each loop in its place
        final Point3d[] npoints = new Point3d[points.length];
        for( int loop = 0; loop < loopOffsets.length; loop++ ) {
            final int begin = loopOffsets[loop];
            final int end = getLoopEnd( loop );
            for( int i = begin; i < end; i++ ) {
                // Each loop is mirrored within its own range. For begin 4 and end 7, point 4 goes
                // to 6, 5 stays at 5 and 6 goes to 4, so the old offsets still fit.
                npoints[begin + end - 1 - i] = points[i];
            }
        }
        return new GeneralPoly( npoints, loopOffsets );
    }

    @Override
    public AABox getBoundingBox( final AABox aabb ) {
        aabb.add( points );
        return aabb;
    }

    @Override
    public GeneralPoly transform( final TransformInfo ti, final int options ) {
        if( ti.isIdentity() ) {
            return this;
        }
        return new GeneralPoly( xform( ti.getMatrix(), points ), loopOffsets );
    }

    @Override
    public int getNumLoops() {
        return loopOffsets.length;
    }
    @Override
    public int getNumPoints( final int loop ) {
        // A loop's size is the gap to the next offset, or to the end of points for the last loop.
        return getLoopEnd( loop ) - loopOffsets[loop];
    }
    @Override
    public Point3d getPoint( final int loop, final int ix ) {
        // ix must be below getNumPoints(loop). A larger ix is not caught here and reads into the
        // next loop.
        return points[loopOffsets[loop] + ix];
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
        // Holes take no part in the plane, so the plane follows the outer boundary's winding.
        return Util3D.simplePolygonPlane( getOuterLoop(), ccw, 0.0 );
    }

    @Override
    public Vector3d getNormalIfValid( final boolean ccw ) {
        return Util3D.simplePolygonNormal( getOuterLoop(), ccw, 0.0 );
    }

    /**
     * Triangles with the winding of the outer loop: the holes are bridged into the outer loop,
     * and the one loop that results is cut into ears, in the polygon's plane.
     */
    @Override
    public Pair<Mesh, Boolean> triangulate( final double errorTol, final boolean ccw ) {
        // The normal is always asked for counter-clockwise, so the frame built from it shows the
        // outer loop counter-clockwise. The ccw argument only goes through to the result's flag.
        final Vector3d normal = getNormalIfValid( true );
        // Without a valid normal, the outer loop is degenerate and the mesh gets no triangles.
        final int[] indices = normal != null ? new Triangulator( normal ).triangulate() : new int[0];
        return new Pair<>(
            new Mesh( points, indices, (byte) 2 ),
            ccw );
    }

    /**
     * Ear clipping of the loops laid out in a 2D frame of the polygon's plane,
     * in which the outer loop is counter-clockwise.
     */
    private class Triangulator {

        /**
         * 2D coordinates indexed like points, so all indices in this class are indices into
         * points.
         */
        private final double[] d_x;
        private final double[] d_y;
        /** below this, lengths count as zero */
        private final double d_lenTol;
        /** below this, twice the areas of triangles count as zero */
        private final double d_areaTol;

        /**
         * Builds the frame: u lies across the normal and is unit length. v = normal × u has the
         * normal's length, which scales y but never flips the sign of an area.
         */
        Triangulator( final Vector3d normal ) {
            // u, v, normal form a right-handed frame
            final double ax = Math.abs( normal.x );
            final double ay = Math.abs( normal.y );
            final double az = Math.abs( normal.z );
            // The axis is the one with the smallest normal component, so it is the least parallel
            // one and its cross product with the normal stays well away from zero. For normal
            // (0,0,1), X is picked.
            final Vector3d axis = ax <= ay && ax <= az ? new Vector3d( 1, 0, 0 ) : ay <= az ? new Vector3d( 0, 1, 0 ) : new Vector3d( 0, 0, 1 );
            final Vector3d u = Util3D.cross( axis, normal );
            u.normalize();
            final Vector3d v = Util3D.cross( normal, u );

            d_x = new double[points.length];
            d_y = new double[points.length];
            double scale = 0;
            for( int i = 0; i < points.length; i++ ) {
                // Coordinates are relative to point 0, which keeps the numbers small.
                final Vector3d d = Util3D.vector( points[0], points[i] );
                d_x[i] = d.dot( u );
                d_y[i] = d.dot( v );
                scale = Math.max( scale, Math.max( Math.abs( d_x[i] ), Math.abs( d_y[i] ) ) );
            }
            // Tolerances follow the size of the polygon. For a largest coordinate of 100, lengths
            // up to 1e-8 and doubled areas up to 1e-8 count as zero.
            d_lenTol = 1e-10 * scale;
            d_areaTol = 1e-12 * scale * scale;
        }

        int[] triangulate() {
            final int[] outer = getLoopIndices( 0 );
            // Fewer than 3 points, or an outer loop with no area or turning clockwise in this
            // frame, yields no triangles.
            if( outer.length < 3 || getArea2( outer ) <= d_areaTol ) {
                return new int[0];
            }

            // holes turned clockwise, bridged in from the rightmost one on
            final List<int[]> holes = new ArrayList<>();
            for( int loop = 1; loop < loopOffsets.length; loop++ ) {
                final int[] hole = getLoopIndices( loop );
                final double area2 = getArea2( hole );
                // Degenerate holes are skipped, whichever way they turn.
                if( hole.length < 3 || Math.abs( area2 ) <= d_areaTol ) {
                    continue;
                }
                if( area2 > 0 ) {
                    // Holes must run clockwise, opposite to the outer loop, so that once a hole is
                    // spliced in, its area lies to the right and stays out of the ears.
                    reverse( hole );
                }
                holes.add( hole );
            }
            // Sorted by rightmost x, descending, so each later hole can bridge to points of holes
            // already merged.
            holes.sort( Comparator.comparingDouble( hole -> -d_x[hole[getRightmost( hole )]] ) );

            List<Integer> merged = new ArrayList<>();
            for( final int ix : outer ) {
                merged.add( ix );
            }
            for( int h = 0; h < holes.size(); h++ ) {
                // Only holes not yet merged are passed as obstacles, since merged ones are already
                // edges of the loop.
                merged = bridge( merged, holes.get( h ), holes.subList( h + 1, holes.size() ) );
            }
            return clipEars( merged );
        }

        private int[] getLoopIndices( final int loop ) {
            final int[] loopIxes = new int[getNumPoints( loop )];
            for( int i = 0; i < loopIxes.length; i++ ) {
                loopIxes[i] = loopOffsets[loop] + i;
            }
            return loopIxes;
        }

        private void reverse( final int[] loop ) {
            for( int i = 0, j = loop.length - 1; i < j; i++, j-- ) {
                final int tmp = loop[i];
                loop[i] = loop[j];
                loop[j] = tmp;
            }
        }

        /** @return twice the signed area, positive for a counter-clockwise loop */
        private double getArea2( final int[] loop ) {
            double area2 = 0;
            for( int i = 0; i < loop.length; i++ ) {
                final int a = loop[i];
                final int b = loop[(i + 1) % loop.length];
                area2 += d_x[a] * d_y[b] - d_x[b] * d_y[a];
            }
            return area2;
        }

        /**
         * Of points with equal x, the first one is kept.
         */
        private int getRightmost( final int[] loop ) {
            int best = 0;
            for( int i = 1; i < loop.length; i++ ) {
                if( d_x[loop[i]] > d_x[loop[best]] ) {
                    best = i;
                }
            }
            return best;
        }

        /** @return twice the signed area of triangle a, b, c: positive if it turns left */
        private double orient( final int a, final int b, final int c ) {
            // Cross product of b−a and c−a.
            return (d_x[b] - d_x[a]) * (d_y[c] - d_y[a]) - (d_y[b] - d_y[a]) * (d_x[c] - d_x[a]);
        }

        private boolean samePos( final int a, final int b ) {
            // The same index, or two indices within lenTol on both axes, counts as one position.
            // This matters because bridging duplicates points.
            return a == b || Math.abs( d_x[a] - d_x[b] ) <= d_lenTol && Math.abs( d_y[a] - d_y[b] ) <= d_lenTol;
        }

        /** @return true if c lies on segment ab (c known to be on its line) */
        private boolean onSegment( final int a, final int b, final int c ) {
            // The bounding box of ab, widened by lenTol. This is enough because c is already on
            // the line.
            return Math.min( d_x[a], d_x[b] ) - d_lenTol <= d_x[c] && d_x[c] <= Math.max( d_x[a], d_x[b] ) + d_lenTol
                && Math.min( d_y[a], d_y[b] ) - d_lenTol <= d_y[c] && d_y[c] <= Math.max( d_y[a], d_y[b] ) + d_lenTol;
        }

        private int sign( final double area2 ) {
            // Three-way sign with a dead zone of ±areaTol, so near-collinear triples count as
            // collinear.
            return area2 > d_areaTol ? 1 : area2 < -d_areaTol ? -1 : 0;
        }

        /** @return true if segments ab and cd meet anywhere but at shared ends */
        private boolean segmentsMeet( final int a, final int b, final int c, final int d ) {
            // Edges that touch the cut only where they share an end never block it. This lets a
            // cut end at P or M, or at their copies.
            if( samePos( a, c ) || samePos( a, d ) || samePos( b, c ) || samePos( b, d ) ) {
                return false;
            }
            final int o1 = sign( orient( a, b, c ) );
            final int o2 = sign( orient( a, b, d ) );
            final int o3 = sign( orient( c, d, a ) );
            final int o4 = sign( orient( c, d, b ) );
            // A proper crossing, with each segment's ends strictly on opposite sides of the other.
            if( o1 * o2 < 0 && o3 * o4 < 0 ) {
                return true;
            }
            // Collinear or touching cases: an end lies on the other segment.
            return o1 == 0 && onSegment( a, b, c ) || o2 == 0 && onSegment( a, b, d )
                || o3 == 0 && onSegment( c, d, a ) || o4 == 0 && onSegment( c, d, b );
        }

        /**
         * @return true if the direction from b to p lies inside the polygon's angle at b,
         *         whose neighbours are a (before) and c (after); the inside is on the left
         */
        private boolean inCone( final int a, final int b, final int c, final int p ) {
            // At a convex corner, p must be strictly inside the wedge. At a reflex corner, it is
            // rejected only if it lies in the outer wedge, boundary included.
            if( orient( b, c, a ) >= -d_areaTol ) {
                // convex at b
                return orient( b, p, a ) > d_areaTol && orient( p, b, c ) > d_areaTol;
            }
            return !(orient( b, p, c ) >= -d_areaTol && orient( p, b, a ) >= -d_areaTol);
        }

        private boolean crossesLoop( final int m, final int p, final List<Integer> loop ) {
            for( int i = 0; i < loop.size(); i++ ) {
                // The modulo adds the closing edge from the last point back to the first.
                if( segmentsMeet( m, p, loop.get( i ), loop.get( (i + 1) % loop.size() ) ) ) {
                    return true;
                }
            }
            return false;
        }

        private boolean crossesLoop( final int m, final int p, final int[] loop ) {
            for( int i = 0; i < loop.length; i++ ) {
                if( segmentsMeet( m, p, loop[i], loop[(i + 1) % loop.length] ) ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Joins a hole to the loop by a cut from the hole's rightmost point to the nearest point
         * of the loop that it sees: loop ... P, M, (hole around back to) M, P ... loop.
         */
        private List<Integer> bridge( final List<Integer> loop, final int[] hole, final List<int[]> otherHoles ) {
            final int mIx = getRightmost( hole );
            final int m = hole[mIx];
            // M's neighbours on the hole, with wrap-around.
            final int mPrev = hole[(mIx + hole.length - 1) % hole.length];
            final int mNext = hole[(mIx + 1) % hole.length];

            // Candidates are positions in the loop, not point indices.
            final Integer[] candidates = new Integer[loop.size()];
            final double[] distSq = new double[loop.size()];
            for( int i = 0; i < candidates.length; i++ ) {
                final int p = loop.get( i );
                candidates[i] = i;
                distSq[i] = (d_x[p] - d_x[m]) * (d_x[p] - d_x[m]) + (d_y[p] - d_y[m]) * (d_y[p] - d_y[m]);
            }
            // Sorted by distance, so the first candidate that passes is the nearest visible one.
            Arrays.sort( candidates, Comparator.comparingDouble( i -> distSq[i] ) );

            // if no cut passes the tests (bad input), take the nearest point
            int pos = candidates.length > 0 ? candidates[0] : 0;
            for( final int i : candidates ) {
                final int p = loop.get( i );
                final int pPrev = loop.get( (i + loop.size() - 1) % loop.size() );
                final int pNext = loop.get( (i + 1) % loop.size() );
                // The cut must leave into the polygon's interior at both ends. Since holes run
                // clockwise, the left of their edges is the polygon's area, so one cone test
                // serves P and M.
                if( !inCone( pPrev, p, pNext, m ) || !inCone( mPrev, m, mNext, p ) ) {
                    continue;
                }
                // The cut must cross no edge of the loop, this hole or any hole still to come.
                if( crossesLoop( m, p, loop ) || crossesLoop( m, p, hole ) ) {
                    continue;
                }
                boolean clear = true;
                for( final int[] other : otherHoles ) {
                    if( crossesLoop( m, p, other ) ) {
                        clear = false;
                        break;
                    }
                }
                if( clear ) {
                    pos = i;
                    break;
                }
            }

            // Loop [p0,p1,p2,p3] with pos 1 and hole [h0,h1,h2] with mIx 2 become
            // p0,p1,h2,h0,h1,h2,p1,p2,p3. That is size + length + 2 entries, since M and P appear
            // twice.
            final List<Integer> merged = new ArrayList<>( loop.size() + hole.length + 2 );
            merged.addAll( loop.subList( 0, pos + 1 ) );
            for( int k = 0; k <= hole.length; k++ ) {
                merged.add( hole[(mIx + k) % hole.length] );
            }
            merged.add( loop.get( pos ) );
            merged.addAll( loop.subList( pos + 1, loop.size() ) );
            return merged;
        }

        private boolean isEar( final int a, final int b, final int c, final int[] verts, final int[] prev, final int[] next, final int first ) {
            // b must turn left by more than areaTol, so a flat or reflex corner is never an ear.
            if( orient( a, b, c ) <= d_areaTol ) {
                return false;
            }
            // only a reflex point can lie in an ear
            int node = first;
            // The walk starts at b's node and covers every point still in the list.
            do {
                final int p = verts[node];
                // Points at the position of a, b or c, such as bridge copies, are ignored. Any
                // other reflex or flat point inside the triangle or on its edges blocks the ear.
                if( !samePos( p, a ) && !samePos( p, b ) && !samePos( p, c )
                    && orient( verts[prev[node]], p, verts[next[node]] ) <= d_areaTol
                    && orient( a, b, p ) >= -d_areaTol && orient( b, c, p ) >= -d_areaTol && orient( c, a, p ) >= -d_areaTol ) {
                    return false;
                }
                node = next[node];
            } while( node != first );
            return true;
        }

        /**
         * A doubly linked ring of nodes 0..n−1, where verts maps a node to its point index and
         * prev/next link the nodes still present.
         */
        private int[] clipEars( final List<Integer> loop ) {
            final int n = loop.size();
            final int[] verts = new int[n];
            final int[] prev = new int[n];
            final int[] next = new int[n];
            for( int i = 0; i < n; i++ ) {
                verts[i] = loop.get( i );
                prev[i] = (i + n - 1) % n;
                next[i] = (i + 1) % n;
            }

            // A ring of n points gives at most n−2 triangles.
            final int[] tris = new int[3 * Math.max( 0, n - 2 )];
            int numIndices = 0;
            int remaining = n;
            int node = 0;
            // Counts non-ears in a row. Reaching the remaining count means every node failed since
            // the last clip.
            int tested = 0;
            while( remaining > 3 ) {
                final int a = verts[prev[node]];
                final int b = verts[node];
                final int c = verts[next[node]];
                int clip = -1;
                boolean emit = true;
                if( isEar( a, b, c, verts, prev, next, node ) ) {
                    clip = node;
                } else if( ++tested >= remaining ) {
                    // no ear left (bad input): drop a point without area, else cut the most convex one
                    double best = Double.NEGATIVE_INFINITY;
                    int k = node;
                    do {
                        final double area2 = orient( verts[prev[k]], verts[k], verts[next[k]] );
                        // A flat corner is removed without a triangle, which shrinks the ring
                        // without adding area.
                        if( Math.abs( area2 ) <= d_areaTol ) {
                            clip = k;
                            emit = false;
                            break;
                        }
                        if( area2 > best ) {
                            best = area2;
                            clip = k;
                        }
                        k = next[k];
                    } while( k != node );
                    // If no corner turns left at all, clipping stops and the remaining points give
                    // no triangles.
                    if( emit && best <= 0 ) {
                        break;
                    }
                } else {
                    node = next[node];
                    continue;
                }

                if( emit ) {
                    tris[numIndices++] = verts[prev[clip]];
                    tris[numIndices++] = verts[clip];
                    tris[numIndices++] = verts[next[clip]];
                }
                // Unlinks the clipped node from the ring.
                next[prev[clip]] = next[clip];
                prev[next[clip]] = prev[clip];
                // The search restarts at the previous node, whose corner has just changed.
                node = prev[clip];
                remaining--;
                tested = 0;
            }
            // The last three points are emitted only if they turn left with real area.
            if( remaining == 3 && orient( verts[prev[node]], verts[node], verts[next[node]] ) > d_areaTol ) {
                tris[numIndices++] = verts[prev[node]];
                tris[numIndices++] = verts[node];
                tris[numIndices++] = verts[next[node]];
            }
            // Trimmed to the triangles actually emitted, which can be fewer than n−2.
            return Arrays.copyOf( tris, numIndices );
        }
    }
}
