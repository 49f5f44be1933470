package melvotra.scene3d.geom;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Display properties per primitive, in primitive order.
 */
public interface IPropsSrc extends Iterable<IPrimProps>, Serializable
{
	public IPrimProps get(int ix);

	/** @return the properties of count primitives from startix on */
	public default IPropsSrc subset(int startix, int count)
	{
		IPropsSrc base = this;
		return new IPropsSrc()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public IPrimProps get(int ix)
			{
				return base.get(startix + ix);
			}
		};
	}

	/** @return the properties of the first count primitives */
	public default IPrimProps[] flatten(int count)
	{
		IPrimProps[] result = new IPrimProps[count];
		for (int i = 0; i < count; i++)
			result[i] = get(i);
		return result;
	}

	/** Iterates without end, as far as the primitives go. */
	@Override
	public default Iterator<IPrimProps> iterator()
	{
		return new Iterator<IPrimProps>()
		{
			private int d_ix;

			@Override
			public boolean hasNext()
			{
				return true;
			}

			@Override
			public IPrimProps next()
			{
				return get(d_ix++);
			}
		};
	}
}
