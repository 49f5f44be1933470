package melvotra.geometry.objs;

import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.manip.APlaneHandle;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;

/**
 * A rectangle whose sides are parallel to the axes: a quad in a plane normal to one of the axes. Its points go from
 * the min corner counter-clockwise seen from the positive side of that axis; axis-aligned transforms keep it a
 * rectangle, and its handles move one side each within its plane.
 */
public class AARectangle extends Quad {

    static final long serialVersionUID = 1L;

    private static final double TOLERANCE = 1e-6;

    /** The axis normal to the plane (0 X, 1 Y, 2 Z) */
    private final int axis;

    /**
     * The 1 by 1 square at the origin in the plane x = 0, counter-clockwise seen from +X.
     */
    public AARectangle() {
        this( new Point3d( 0, 0, 0 ), new Point3d( 0, 1, 1 ) );
    }

    /**
     * The rectangle between the min and max corners, in the plane normal to the axis along which they lie closest.
     */
    public AARectangle( final Point3d min, final Point3d max ) {
        this( min, max, getNormalAxis( min, max ) );
    }

    private AARectangle( final Point3d min, final Point3d max, final int axis ) {
        super( corner( min, max, axis, false, false ), corner( min, max, axis, true, false ),
            corner( min, max, axis, true, true ), corner( min, max, axis, false, true ) );
        this.axis = axis;
    }

    /** @return the axis along which the corners lie closest: that normal to their rectangle (0 X, 1 Y, 2 Z) */
    public static int getNormalAxis( final Point3d min, final Point3d max ) {
        final Vector3d size = new Vector3d();
        size.sub( max, min );
        return (size.x <= size.y && size.x <= size.z) ? 0 : (size.y <= size.z) ? 1 : 2;
    }

    /** @return the corner on the max side (or the min side) of each of the two axes in the plane */
    private static Point3d corner( final Point3d min, final Point3d max, final int axis, final boolean maxU,
        final boolean maxV ) {
        final double[] c = new double[3];
        final double[] hi = new double[3];
        min.get( c );
        max.get( hi );
        if( maxU ) {
            c[(axis + 1) % 3] = hi[(axis + 1) % 3];
        }
        if( maxV ) {
            c[(axis + 2) % 3] = hi[(axis + 2) % 3];
        }
        return new Point3d( c );
    }

    @Override
    public IDOF getDOF() {
        return IDOF.ALIGNED;
    }
    @Override
    public IDOF getRetainingDOF() {
        return IDOF.ALIGNED;
    }

    /**
     * An axis-aligned transform that is to retain the type gives the rectangle of the transformed bounds; any other
     * gives a quad.
     */
    @Override
    public Quad transform( final TransformInfo ti, final int options ) {
        final Quad quad = super.transform( ti, options );
        if( quad == this || (options & XOPT_RETAIN_TYPE) == 0 || !GeomUtil.isAxisAligned( ti, TOLERANCE ) ) {
            return quad;
        }
        final AABox bounds = quad.getBoundingBox( new AABox() );
        return new AARectangle( bounds.getMin(), bounds.getMax() );
    }

    @Override
    public void generateManipHandles( final Consumer<? super IHandle> handles ) {
        for( int side = 0; side < 4; side++ ) {
            handles.accept( new SideHandle( this, side ) );
        }
    }

    /** @return the axis across side (from point side to the next), which it lies at the min or max of */
    private int getSideAxis( final int side ) {
        return (axis + 2 - side % 2) % 3;
    }

    private static boolean isMaxSide( final int side ) {
        return side == 1 || side == 2;
    }

    /** @return the rectangle with the side moved out by offset; it stops at the opposite side */
    private AARectangle offsetSide( final int side, final double offset ) {
        final int w = getSideAxis( side );
        final double[] lo = new double[3];
        final double[] hi = new double[3];
        p1.get( lo );
        p3.get( hi );
        if( isMaxSide( side ) ) {
            hi[w] = Math.max( hi[w] + offset, lo[w] );
        } else {
            lo[w] = Math.min( lo[w] - offset, hi[w] );
        }
        return new AARectangle( new Point3d( lo ), new Point3d( hi ), axis );
    }

    /** Pushes or pulls one side along its outward normal in the plane */
    private static class SideHandle extends APlaneHandle<AARectangle> {
        private final int d_side;

        public SideHandle( final AARectangle geom, final int side ) {
            super( geom );
            d_side = side;
        }

        @Override
        public boolean equals( final Object obj ) {
            return super.equals( obj ) && ((SideHandle) obj).d_side == d_side;
        }

        @Override
        public IGeomNode getGeom() {
            final AARectangle rect = (AARectangle) getManipGeom();
            final Point3d end = rect.getPoint( 0, (d_side + 1) % 4 );
            return GeomNodeUtil.newNode( new LineSeg( rect.getPoint( 0, d_side ), end ) );
        }

        @Override
        protected Vector3d getPlaneNormal( final AARectangle geom ) {
            final double[] n = new double[3];
            n[geom.getSideAxis( d_side )] = isMaxSide( d_side ) ? 1 : -1;
            return new Vector3d( n );
        }

        @Override
        protected AARectangle modify( final AARectangle origGeom, final double offset ) {
            return origGeom.offsetSide( d_side, offset );
        }
    }
}
