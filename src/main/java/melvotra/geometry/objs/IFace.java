package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

/**
 * A surface primitive.
 */
public interface IFace extends IPrimitive
{
	public enum PointClassify
	{
		INSIDE(true), ON_BOUNDARY(true), OUTSIDE(false);

		/** True if the point lies on the face */
		public final boolean positive;

		private PointClassify(boolean positive)
		{
			this.positive = positive;
		}
	}

	@Override
	public IFace transform(TransformInfo ti, int options);

	/** @return the face with the opposite orientation */
	public IFace flipOrient();

	/**
	 * @return triangles covering the face, and whether their winding is counter-clockwise
	 */
	public Pair<Mesh, Boolean> triangulate(double errorTol, boolean ccw);

	/** @return counter-clockwise triangles covering the face */
	public default Mesh triangulate(double errorTol)
	{
		Pair<Mesh, Boolean> tris = triangulate(errorTol, true);
		return tris.v2 ? tris.v1 : tris.v1.flip();
	}

	/** @return the point of the face's surface nearest to p */
	public Point3d project(Point3d p);

	public PointClassify classify(Point3d p, double tol);

	/** Adds the curves that bound the face. */
	public void getBoundary(List<ICurve> boundary);

	/** @return the face as a polygon, or null when it has none */
	public default IPolygon toPoly(double edgeTol)
	{
		return null;
	}
}
