/*
 * Supplies shared defaults for primitives that stand alone: counting and type iteration are built
 * on getPrimType, exploding yields the primitive itself, and find tests only its bounding box.
 * Static helpers pool or transform point arrays for subclasses.
 */
package melvotra.geometry.objs;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

/**
 * Base of primitives that are a single primitive of their type.
 */
abstract class APrimitive implements IPrimitive
{
	private static final long serialVersionUID = 1L;

	/** @return the points pooled, the same array when none changed */
	static Point3d[] optimize(IPointOptimizer pool, Point3d[] points)
	{
		// Copy-on-write: the array is cloned only at the first point the pool replaces, so input
		// with no replacements comes back as the very same array and callers can detect no change
		// by identity.
		Point3d[] npoints = points;
		for (int i = 0; i < points.length; i++)
		{
			Point3d np = pool.getExisting(points[i]);
			if (np != points[i])
			{
				if (npoints == points)
					npoints = points.clone();
				npoints[i] = np;
			}
		}
		return npoints;
	}

	/** @return new points, transformed by the matrix */
	static Point3d[] xform(Matrix4d m, Point3d[] points)
	{
		Point3d[] npoints = new Point3d[points.length];
		for (int i = 0; i < points.length; i++)
			npoints[i] = Util3D.xform(m, points[i]);
		return npoints;
	}

	@Override
	public IDOF getDOF()
	{
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF()
	{
		return IDOF.FREE;
	}

	@Override
	public int getNumPrims(int types)
	{
		// The mask is tested by bits, e.g. a face asked for FACE|CURVE counts 1, asked for CURVE
		// alone counts 0.
		return (types & getPrimType()) != 0 ? 1 : 0;
	}

	@Override
	public Iterator<Byte> iteratePrimTypes(int offset)
	{
		// the offset skips that many primitives
		return offset == 0 ? Collections.singleton((byte)getPrimType()).iterator() : Collections.emptyIterator();
	}

	@Override
	public boolean canExplode()
	{
		return false;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> geoms)
	{
		// A primitive cannot split further, so it is added whole.
		geoms.add(this);
		return geoms;
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo parentXform)
	{
		return false;
	}

	@Override
	public boolean isShell()
	{
		return true;
	}

	@Override
	public void find(ITest<AABox> tester, IResult<? super FoundPrimitive> result)
	{
		// Only the bounding box is tested, so any positive containment marks the whole primitive;
		// its index is 0 because it is the only one.
		Containment ctmt = tester.test(getBoundingBox(new AABox()));
		if (ctmt.positive)
			result.mark(new FoundPrimitive(0, this), ctmt);
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result)
	{
		result.mark(this, Containment.INSIDE);
	}
}
