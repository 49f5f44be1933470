/*
 * Gives single-curve primitives the CURVE type, which APrimitive's counting and type iteration
 * read.
 */
package melvotra.geometry.objs;

/**
 * Base of single-curve primitives.
 */
public abstract class ACurve extends APrimitive implements ICurve
{
	private static final long serialVersionUID = 1L;

	@Override
	public int getPrimType()
	{
		return CURVE;
	}
}
