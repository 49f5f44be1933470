/*
 * Converts the old two-point wall record into the current WallGeom on deserialization: a base
 * segment from a to b at height bottom, with the sign of thickness choosing the side.
 */
package melvotra.legacy.v5.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.geometry.objs.ICurve;
import melvotra.geometry.objs.LineSeg;

/**
 * 
 * This class is deprecated
 * UPDATE TO NEW WALL GEOMETRY
 * 
 */
public class WallGeom implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** bottom line */
    public Point2d a;
    public Point2d b;
    public double top;
    public double bottom;
    /** positive is on left, negative is on right */
    public double thickness;
    
    public WallGeom()
    {
    }

    private Object readResolve() throws ObjectStreamException
    {
        // Both ends sit at z = bottom, and the wall height passed on is top - bottom.
        ICurve refCurve = new LineSeg(new Point3d(a.x, a.y, bottom), new Point3d(b.x, b.y, bottom));
        // Zero counts as LEFT; a thickness of -0.2 gives RIGHT with a thickness of 0.2.
        melvotra.geometry.objs.WallGeom.Alignment alignment = thickness>=0
                ? melvotra.geometry.objs.WallGeom.Alignment.LEFT
                : melvotra.geometry.objs.WallGeom.Alignment.RIGHT;

        return new melvotra.geometry.objs.WallGeom(refCurve, alignment, Math.abs(thickness), top-bottom, 0);
    }
}
