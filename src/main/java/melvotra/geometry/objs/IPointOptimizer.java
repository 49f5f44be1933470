package melvotra.geometry.objs;

import javax.vecmath.Point3d;

/**
 * Pools equal points so that optimized geometry shares them.
 */
public interface IPointOptimizer
{
	/** @return the pooled point equal to p, p itself when it is new */
	Point3d getExisting(Point3d p);
}
