/*
 * Wraps one geometry and forwards its queries, picking and search calls to it unchanged.
 * Operations that derive new geometry (makeManifold, optimize, transform) send their result
 * through the abstract replace, so the caller gets back a proxy rather than the bare wrapped
 * geometry. When the wrapped geometry returns itself, the proxy returns itself too, so unchanged
 * results stay shared. Manipulation handles of the wrapped geometry are wrapped in a nested
 * handle. That handle forwards every step and rewraps any geometry a step yields, so edits keep
 * producing proxies.
 */
package melvotra.geometry.objs;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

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
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

public abstract class AProxyGeom implements IProxyGeom, IManipulatable
{
    static final long serialVersionUID = 1L;
    
	public final IGeom geom;

	public AProxyGeom(IGeom geom)
	{
		super();
		this.geom = geom;
	}

	/**
	 * Builds the proxy around base; every method here that derives a geometry different from geom
	 * calls this to keep the result wrapped.
	 */
	protected abstract AProxyGeom replace(IGeom base);
	
	@Override
	public IGeom getBase()
	{
		return this.geom;
	}
	
	@Override
	public boolean isManifold()
	{
	    return this.geom.isManifold();
	}
	
    @Override
    public boolean canBeMadeManifold()
    {
        return this.geom.canBeMadeManifold();
    }
    
    @Override
    public Pair<IGeom, IntUnaryOperator> makeManifold()
    {
        // A null result from the wrapped geometry passes through as null. If it returned itself,
        // this proxy is returned with an identity index map. Otherwise the new geometry is
        // rewrapped and the wrapped geometry's index map is kept.
        Pair<IGeom, IntUnaryOperator> result = this.geom.makeManifold();
        if(result == null) return null;
        else if(result.v1 == this.geom) return new Pair<>(this, i -> i);
        else return new Pair<>(this.replace(result.v1), result.v2);
    }
	
	@Override
	public boolean canExplode()
	{
	    return true;
	}
    
    @Override
    public Collection<IGeom> explode(Collection<IGeom> prims)
    {
        // Only the wrapped geometry is added, so the result holds the unwrapped base, not this
        // proxy.
        prims.add(this.geom);
        return prims;
    }

 	@Override
    public AABox getBoundingBox(AABox parent)
	{
		return this.geom.getBoundingBox(parent);
    }
    
    @Override
    public IDOF getDOF()
    {
        return this.geom.getDOF();
    }
    
    @Override
    public IDOF getRetainingDOF()
    {
        return this.geom.getRetainingDOF();
    }
	
	@Override
	public boolean getBakeTransform()
	{
	    return this.geom.getBakeTransform();
	}
    
    @Override
    public int getNumPrims(int type)
    {
        return this.geom.getNumPrims(type);
    }

    @Override
    public Iterator<Byte> iteratePrimTypes(int offset)
    {
        return this.geom.iteratePrimTypes(offset);
    }

    @Override
    public boolean isAxisAlignedBlock(TransformInfo parent)
    {
        return this.geom.isAxisAlignedBlock(parent);
    }
    
    @Override
    public boolean isShell()
    {
        return this.geom.isShell();
    }

    @Override
    public IGeom optimize(IPointOptimizer optimizer)
    {
        IGeom o = this.geom.optimize(optimizer);
        // Comparing by identity keeps this proxy when the wrapped geometry reports no change,
        // instead of allocating an equal wrapper.
        return o == this.geom ? this : this.replace(o);
    }

    @Override
    public IGeom transform(TransformInfo parent, int options)
    {
        // An identity transform returns this proxy without consulting the wrapped geometry at all.
        if(parent.isIdentity()) return this;
        else
        {
            IGeom t = this.geom.transform(parent, options);
            return t == this.geom ? this : this.replace(t);
        }
    }

    @Override
    public void pickBox(
            Object source,
            IElemSource<Boolean> visFaceEdges,
            IIsectFilter intersectFilter,
            ConvexHull selectBox,
            IBoxCollector isects) throws CancelObjectPicking
    {
        this.geom.pickBox(source, visFaceEdges, intersectFilter, selectBox, isects);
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
        this.geom.pickPoints(isects, intersectFilter, source, creases, start, direction, maxDist, test);
    }

    @Override
    public void find(ITest<AABox> test, IResult<? super FoundPrimitive> result)
    {
        this.geom.find(test, result);
    }
    
    @Override
    public void getAll(IResult<? super IPrimitive> result)
    {
        this.geom.getAll(result);
    }

    @Override
    public void generateManipHandles(Consumer<? super IHandle> handles)
    {
        // A wrapped geometry that is not manipulatable yields no handles, so the consumer is never
        // called.
        if(!(this.geom instanceof IManipulatable)) return;
        ((IManipulatable)this.geom).generateManipHandles(
                h -> handles.accept(this.createHandle(h)));
    }
    
    /**
     * Protected so subclasses can supply their own handle wrapper; the default forwards to the
     * base handle and rewraps results with replace.
     */
    protected IHandle createHandle(IHandle delegate)
    {
        return new Handle(this, delegate);
    }
    
    private static class Handle implements IHandle
    {
        /**
         * Not final: each modify or end replaces it, so the next step wraps from the latest proxy
         * rather than the one the handle was created with.
         */
        public AProxyGeom tg;
        
        public final IHandle baseHandle;

        public Handle(AProxyGeom tg, IHandle baseHandle)
        {
            this.tg = tg;
            this.baseHandle = baseHandle;
        }

        @Override
        public boolean equals(Object other)
        {
            // Equality ignores tg, so two wrappers around equal base handles are equal even after
            // edits; hashCode matches by using the base handle alone.
            return other == this || other instanceof Handle
                    && ((Handle)other).baseHandle.equals(this.baseHandle);
        }

        @Override
        public int hashCode()
        {
            return baseHandle.hashCode();
        }
        
        @Override
        public IGeomNode getGeom()
        {
            return this.baseHandle.getGeom();
        }
        
        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter()
        {
            return this.baseHandle.getPickFilter();
        }
        
        @Override
        public ISnapConstraint getConstraint(Point3d handleLoc)
        {
            return this.baseHandle.getConstraint(handleLoc);
        }

        @Override
        public void begin(Point3d handleLoc, ISnapConstraint constraint)
        {
            this.baseHandle.begin(handleLoc, constraint);
        }

        @Override
        public Object modify(Point3d newHandleLoc)
                throws ManipException
        {
            Object ret = this.baseHandle.modify(newHandleLoc);
            // The new proxy is stored and returned, so the caller always receives a proxy, never
            // the bare geometry the base handle produced.
            this.tg = this.replace(ret);
            return this.tg;
        }

        @Override
        public Object end()
        {
            // Same rewrapping as modify, applied to the final result of the manipulation.
            this.tg = this.replace(this.baseHandle.end());
            return this.tg;
        }
        
        private AProxyGeom replace(Object geom)
        {
            // A result that is not an IGeom, such as null, leaves tg as it was, so modify and end
            // then return the previous proxy.
            AProxyGeom ret = this.tg;
            if(geom instanceof IGeom)
                ret = this.tg.replace((IGeom)geom);
            return ret;
        }
    }
}
