/*
 * Builds ITransforms backed by a 4x4 matrix. MatrixTransform keeps its matrix private, gives out
 * copies through toMatrix, and creates its TransformInfo once on first request. IDENTITY is one
 * shared instance that isIdentity recognises by reference as well as by value.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;

public class TransformUtil
{
	public static final ITransform IDENTITY = new MatrixTransform(new Matrix4d(GeomConstants.IDENTITY4d));
	/**
	 * Static initialisers run in order, so IDENTITY exists before its info is taken here.
	 */
	public static final TransformInfo IDENTITY_INFO = IDENTITY.getInfo();

	public static ITransform translate(double x, double y, double z)
	{
		Matrix4d m = new Matrix4d(GeomConstants.IDENTITY4d);
		m.setTranslation(new Vector3d(x, y, z));
		return new MatrixTransform(m);
	}

	/** @return the reflection through the plane */
	public static ITransform mirror(Plane3d plane)
	{
		Vector3d n = plane.getNormal();
		// Dividing by the squared length lets a plane with a non-unit normal reflect correctly:
		// with normal (0,0,2) the z diagonal becomes 1 - 2*4/4 = -1, so z is flipped.
		double len2 = n.lengthSquared();
		Matrix4d m = new Matrix4d(GeomConstants.IDENTITY4d);
		double[] nv = {n.x, n.y, n.z};
		for (int r = 0; r < 3; r++)
		{
			for (int c = 0; c < 3; c++)
				m.setElement(r, c, (r == c ? 1 : 0) - 2 * nv[r] * nv[c] / len2);
			m.setElement(r, 3, -2 * nv[r] * plane.w / len2);
		}
		return new MatrixTransform(m);
	}

	private static class MatrixTransform implements ITransform
	{
		private static final long serialVersionUID = 1L;
		private final Matrix4d d_matrix;
		/**
		 * Transient, so a deserialised transform builds its info again on first use. getInfo is
		 * synchronized so that only one info is created per instance.
		 */
		private transient TransformInfo t_info;

		MatrixTransform(Matrix4d matrix)
		{
			d_matrix = matrix;
		}

		@Override
		public boolean isIdentity()
		{
			return this == IDENTITY || d_matrix.epsilonEquals(GeomConstants.IDENTITY4d, 1e-12);
		}

		@Override
		public synchronized TransformInfo getInfo()
		{
			if (t_info == null)
				t_info = new TransformInfo(this);
			return t_info;
		}

		@Override
		public ITransform invert() throws NoninvertibleTransformException
		{
			if (isIdentity())
				return this;
			// A determinant within 1e-12 of zero counts as singular, and the exception is thrown
			// before Matrix4d.invert would be tried.
			if (!getInfo().isInvertible())
				throw new NoninvertibleTransformException("Transform has no inverse");
			return new MatrixTransform(toMatrix(true));
		}

		@Override
		public Matrix4d toMatrix(boolean invert)
		{
			Matrix4d m = new Matrix4d(d_matrix);
			if (invert)
				m.invert();
			return m;
		}

		@Override
		public ITransform concatenate(ITransform other)
		{
			if (other.isIdentity())
				return this;
			if (isIdentity())
				return other;
			Matrix4d m = toMatrix(false);
			// The product is this matrix times the other, so applied to a point the other
			// transform acts first.
			m.mul(other.toMatrix(false));
			return new MatrixTransform(m);
		}

		@Override
		public boolean equals(Object obj)
		{
			// Equality compares the exact matrices, while isIdentity allows a 1e-12 tolerance.
			return obj instanceof ITransform && d_matrix.equals(((ITransform)obj).toMatrix(false));
		}

		@Override
		public int hashCode()
		{
			return d_matrix.hashCode();
		}
	}
}
