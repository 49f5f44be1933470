/*
 * Interns points by value: the first point seen with given coordinates is stored and returned for
 * every equal point after it, so geometry built through it shares one instance per location.
 */
package melvotra.geometry.objs;

import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Point3d;

public class PoolOptimizer implements IPointOptimizer
{
	private final Map<Point3d, Point3d> d_pool = new HashMap<>();

	@Override
	public synchronized Point3d getExisting(Point3d p)
	{
		return d_pool.computeIfAbsent(p, k -> k);
	}
}
