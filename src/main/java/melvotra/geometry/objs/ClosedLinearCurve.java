/*
 * Marks a linear curve as closed by wrapping one whose last vertex repeats its first. Queries and
 * picking go straight to the wrapped curve. Transform, optimize, reverse and newCurve rewrap their
 * result so the closed marking is kept, and they reuse this object when the wrapped curve is
 * unchanged. Manipulation handles are taken from the wrapped curve, minus the duplicate last
 * vertex. The first vertex's handle also moves the closing vertex, so the two ends stay equal.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * A linear curve that is considered to connect one end to the other. 
 */
public class ClosedLinearCurve extends ACurve implements ILinearCurve, IManipulatable
{
    public static final long serialVersionUID = 4032153402700153011L;
    /**
     * Java serialization reads only the field named serialVersionUID; this second constant is an
     * ordinary static value.
     */
    public static final long serialVersionUID_old = 8783959934722819851L;
    
    /**
     * Stores the closing vertex explicitly: a triangle A, B, C is held as four vertices A, B, C,
     * A. The constructor asserts at least three vertices and that the ends agree within 1e-9; the
     * asserts run only when assertions are enabled.
     */
    public final ILinearCurve base;
    
    public ClosedLinearCurve(ILinearCurve base)
    {
        assert base.getNumVerts() >= 3;
        assert base.getVert(0).epsilonEquals(base.getVert(base.getNumVerts() - 1), 1e-09);
        
        this.base = base;
    }

    @Override
    public ILinearCurve transform(TransformInfo mat, int flags)
    {
        ILinearCurve next = this.base.transform(mat, flags);
        // Identity means the wrapped curve did not change, so this wrapper is reused instead of
        // allocating an equal one.
        if(next == this.base) return this;
        return new ClosedLinearCurve(next);    
    }
    
    @Override
    public ClosedLinearCurve reverse()
    {
        // Reversing A, B, C, A gives A, C, B, A, whose ends still match, so the closed invariant
        // still holds.
        return new ClosedLinearCurve(this.base.reverse());
    }

    @Override
    public ILinearCurve optimize(IPointOptimizer optimizer)
    {
        ILinearCurve next = this.base.optimize(optimizer);
        if(next == this.base) return this;
        return new ClosedLinearCurve(next);
    }

    @Override
    public Mesh getSegments(double errorTol)
    {
        return this.base.getSegments(errorTol);
    }

    @Override
    public Point3d project(Point3d nearby, double maxDist)
    {
        return this.base.project(nearby, maxDist);
    }

    @Override
    public AABox getBoundingBox(AABox parent)
    {
        return this.base.getBoundingBox(parent);
    }

    @Override
    public boolean isClosed()
    {
        // Always true, whatever the wrapped curve would report.
        return true;
    }
    
    @Override
    public IDOF getDOF()
    {
        return this.base.getDOF();
    }

    @Override
    public IDOF getRetainingDOF()
    {
        return this.base.getRetainingDOF();
    }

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
    {
        this.base.pickPoints(isects, intersectFilter, source, creases, start, direction, maxDist, test);
    }

    @Override
    public void pickBox(
            Object source,
            IElemSource<Boolean> visFaceEdges,
            IIsectFilter intersectFilter,
            ConvexHull hull,
            IBoxCollector isects) throws CancelObjectPicking
    {
        this.base.pickBox(source, visFaceEdges, intersectFilter, hull, isects);
    }

    @Override
    public int getNumVerts()
    {
        return this.base.getNumVerts();
    }

    @Override
    public Point3d getVert(int ix)
    {
        return this.base.getVert(ix);
    }
    
    @Override
    public ILinearCurve newCurve(Point3d... verts)
    {
        // The given vertices must already repeat the first point at the end, or the constructor's
        // assertion fails.
        return new ClosedLinearCurve(this.base.newCurve(verts));
    }

    @Override
    public void generateManipHandles(Consumer<? super IHandle> handles)
    {
        if(!(this.base instanceof IManipulatable)) return;
        // Collecting the handles first gives their count, which the loop below needs to drop the
        // last one.
        List<IHandle> baseHandles = new ArrayList<IHandle>();
        this.base.generateManipHandles(baseHandles::add);
        // the last vertex repeats the first, so its handle is skipped
        for(int ix = 0; ix < baseHandles.size() - 1; ix++)
            handles.accept(new Handle(this.base, baseHandles.get(ix), ix == 0));
    }
    
    private static class Handle implements IHandle
    {
        /**
         * The original wrapped curve, used as a factory when the first vertex's edit must rebuild
         * the whole vertex list.
         */
        private final ILinearCurve d_baseCurve;
        private final IHandle d_base;
        private final boolean d_first;
        
        public Handle(ILinearCurve baseCurve, IHandle base, boolean first)
        {
            this.d_baseCurve = baseCurve;
            this.d_base = base;
            this.d_first = first;
        }

        @Override
        public boolean equals(Object other)
        {
            // The first flag takes part in equality, so two handles that wrap equal base handles
            // but differ in that flag are not equal.
            return other == this || other instanceof Handle 
                    && ((Handle)other).d_base.equals(this.d_base)
                    && ((Handle)other).d_first == this.d_first;
        }
        
        @Override
        public IGeomNode getGeom()
        {
            return this.d_base.getGeom();
        }
        
        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter()
        {
            return this.d_base.getPickFilter();
        }
        
        @Override
        public ISnapConstraint getConstraint(Point3d handleLoc)
        {
            return this.d_base.getConstraint(handleLoc);
        }

        @Override
        public void begin(Point3d handleLoc, ISnapConstraint constraint)
        {
            this.d_base.begin(handleLoc, constraint);
        }

        @Override
        public Object modify(Point3d handleLoc) throws ManipException
        {
            Object modBase = this.d_base.modify(handleLoc);
            // The base handle's result is converted by modify(Object) so the caller gets a closed
            // curve back.
            return this.modify(modBase);
        }

        @Override
        public Object end()
        {
            Object modBase = this.d_base.end();
            return this.modify(modBase);
        }
        
        private Object modify(Object next)
        {
            // A result that is not a linear curve, such as null, makes the handle return null.
            if(next instanceof ILinearCurve)
            {
                ILinearCurve lcurve = (ILinearCurve)next;
                // A vertex other than the first moves on its own and leaves both ends equal, so
                // simply rewrapping is enough.
                if(!this.d_first)
                    return new ClosedLinearCurve(lcurve);
                else
                {
                    // moving the first vertex also moves the closing last vertex
                    Point3d[] verts = new Point3d[lcurve.getNumVerts()];
                    for(int ix = 0; ix < lcurve.getNumVerts() - 1; ix++)
                        verts[ix] = lcurve.getVert(ix);
                    verts[verts.length - 1] = verts[0];
                    return new ClosedLinearCurve(this.d_baseCurve.newCurve(verts));
                }
            }
            else return null;
        }
        
    }
}
