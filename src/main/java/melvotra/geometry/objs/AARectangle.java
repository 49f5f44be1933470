package melvotra.geometry.objs;

import javax.vecmath.Point3d;

/**
 * A rectangle whose sides are parallel to the axes: a quad in a plane normal to one of the axes.
 */
public class AARectangle extends Quad {

    static final long serialVersionUID = 1L;

    /**
     * The 1 by 1 square at the origin in the plane x = 0, counter-clockwise seen from +X.
     */
    public AARectangle() {
        super( new Point3d( 0, 0, 0 ), new Point3d( 0, 1, 0 ), new Point3d( 0, 1, 1 ), new Point3d( 0, 0, 1 ) );
    }
}
