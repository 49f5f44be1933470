/*
 * Gives the one shared property object for every primitive index, whatever its value.
 */
package melvotra.scene3d.geom;

/**
 * The same properties for every primitive.
 */
public class UniformProps implements IPropsSrc
{
	private static final long serialVersionUID = 1L;

	private final IPrimProps d_props;

	public UniformProps(IPrimProps props)
	{
		d_props = props;
	}

	@Override
	public IPrimProps get(int ix)
	{
		return d_props;
	}

	/**
	 * Every slice of a uniform source reads the same, so returning this avoids a wrapper.
	 */
	@Override
	public IPropsSrc subset(int startix, int count)
	{
		return this;
	}
}
