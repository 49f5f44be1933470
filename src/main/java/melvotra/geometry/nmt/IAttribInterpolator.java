/*
 * Gives values of type T a default, a transform, and interpolation of three corner values at uv.
 */
package melvotra.geometry.nmt;

import melvotra.geometry.ITriInterpolator3d;
import melvotra.geometry.objs.transform.ITransform;

public interface IAttribInterpolator<T> {
	T getDefault();
	T transform(T val, ITransform.ITransformer trans);
	T interpolate(ITriInterpolator3d tri, double[] uv, T d00, T d01, T d11);
}
