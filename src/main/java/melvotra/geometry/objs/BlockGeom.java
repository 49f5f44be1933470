package melvotra.geometry.objs;

import javax.vecmath.Point3d;

/** A block is a box that is said to be axis-aligned in 3D space by default. */
public class BlockGeom extends AABoxGeom
{
    private static final long serialVersionUID = 1L;
    
    public BlockGeom(Point3d min, Point3d max)
    {
        super(min, max);
    }
    
    public BlockGeom(Point3d min, Point3d max, short swizzle, boolean cw)
    {
        super(min, max, swizzle, cw);
    }

    /**
     * Overridden so a modified block stays a BlockGeom. The swizzle is narrowed to short, so
     * values outside that range wrap around.
     */
    @Override
    public AABoxGeom modify(Point3d min, Point3d max, int swizzle, boolean cw)
    {
        return new BlockGeom(min, max, (short)swizzle, cw);
    }

    @Override
    public IDOF getDOF()
    {
        // Both DOFs are ALIGNED whatever the swizzle.
        return IDOF.ALIGNED;
    }

    @Override
    public IDOF getRetainingDOF()
    {
        return IDOF.ALIGNED;
    }
}
