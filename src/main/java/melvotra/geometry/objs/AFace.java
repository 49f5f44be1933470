/*
 * Gives single-face primitives the FACE type, read by APrimitive's counting and iteration.
 */
package melvotra.geometry.objs;

/**
 * Base of single-face primitives.
 */
public abstract class AFace extends APrimitive implements IFace
{
	private static final long serialVersionUID = 1L;

	@Override
	public int getPrimType()
	{
		return FACE;
	}
}
