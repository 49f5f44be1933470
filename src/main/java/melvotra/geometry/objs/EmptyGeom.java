/*
 * Represents geometry with no content through one shared instance. Every query answers as for
 * nothing: no primitives, an unchanged bounding box and an unchanged explode collection. Picking
 * and search calls add no hits. Transform and optimize return the same object. readResolve keeps
 * that sharing across deserialization.
 */
package melvotra.geometry.objs;

import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;

public class EmptyGeom implements IGeom
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The single shared instance; readResolve maps every deserialized copy back to it, so identity
     * comparisons against it keep working.
     */
    public static final EmptyGeom INSTANCE = new EmptyGeom();

    /** deserialization only */
    private Object readResolve() throws ObjectStreamException
    {
        return INSTANCE;
    }

    @Override
    public AABox getBoundingBox(AABox parent)
    {
        // Adds nothing, so the parent box comes back unchanged; a union over several geometries is
        // unaffected by an empty one.
        return parent;
    }

    @Override
    public EmptyGeom optimize(IPointOptimizer optimizer)
    {
        return this;
    }

    @Override
    public int getNumPrims(int typeMask)
    {
        // Zero for every type mask, matching the empty iterator returned by iteratePrimTypes.
        return 0;
    }

    @Override
    public Iterator<Byte> iteratePrimTypes(int offset)
    {
        return Collections.emptyIterator();
    }

    @Override
    public boolean isEmpty(boolean includeChildren)
    {
        return true;
    }
    
    @Override
    public boolean canExplode()
    {
        // There are no parts to split off, so explode below returns the collection untouched.
        return false;
    }
    
    @Override
    public Collection<IGeom> explode(Collection<IGeom> prims)
    {
        return prims;
    }

    @Override
    public IDOF getDOF()
    {
        // With no shape to keep, no degree of freedom is restricted.
        return IDOF.FREE;
    }
    
    @Override
    public IDOF getRetainingDOF()
    {
        // empty geom retains nothing
        return IDOF.FREE;
    }
    
    @Override
    public IGeom transform(TransformInfo xform, int flags)
    {
        // With no points, any transform leaves it as it is, so the shared instance is returned.
        return this;
    }

    @Override
    public boolean isAxisAlignedBlock(TransformInfo parent)
    {
        // Having no extent, it never counts as a block, whatever the transform.
        return false;
    }

    @Override
    public boolean isShell()
    {
        // Empty geom is considered to be a shell,
        // it has no volume and doesn't enclose any.
        return Boolean.TRUE;
    }

    @Override
    public void pickBox(
            Object source,
            IElemSource<Boolean> functionVisFaceEdges,
            IIsectFilter intersectFilter,
            ConvexHull selectBox,
            IBoxCollector isects) throws CancelObjectPicking
    {}

    @Override
    public void pickPoints(
            IIsectCollector isects,
            IIsectFilter intersectFilter,
            Object source,
            IElemSource<Boolean> creases,
            Point3d start,
            Vector3d direction,
            double maxDist,
            ITest<AABox> test)
    {}

    @Override
    public void find(ITest<AABox> test, IResult<? super FoundPrimitive> result)
    {}

    @Override
    public void getAll(IResult<? super IPrimitive> result)
    {}

}
