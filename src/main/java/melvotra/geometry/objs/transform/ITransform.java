package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;

/**
 * An immutable 3D transform.
 */
public interface ITransform extends Serializable
{
	public boolean isIdentity();

	public TransformInfo getInfo();

	public ITransform invert() throws NoninvertibleTransformException;

	/**
	 * @param invert true for the matrix of the inverse transform
	 * @return a new matrix
	 */
	public Matrix4d toMatrix(boolean invert);

	/**
	 * @return this transform applied after the given one; the same instance when either side is the identity
	 */
	public ITransform concatenate(ITransform other);

	/**
	 * Applies a transform to an attribute value.
	 */
	public interface ITransformer
	{
	}
}
