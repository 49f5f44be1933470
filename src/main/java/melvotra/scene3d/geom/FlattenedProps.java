/*
 * Holds per-primitive properties as an array indexed by primitive and serves get, subset, flatten
 * and iteration straight from it. The varargs array is stored without copying and getAll returns
 * it, so callers share it.
 */
package melvotra.scene3d.geom;

import java.util.Arrays;
import java.util.Iterator;

import melvotra.util.theUtil;

public class FlattenedProps implements IPropsSrc
{
	static final long serialVersionUID = 1;

	private final IPrimProps[] d_props;

	public FlattenedProps(IPrimProps ...props)
	{
		d_props = props;
	}

	@Override public IPrimProps get(int ix)
	{
		return d_props[ix];
	}

	@Override public IPropsSrc subset(int startix, int count)
	{
		return startix == 0 && count == d_props.length ? this : IPropsSrc.super.subset(startix, count);
	}

	public IPrimProps[] getAll()
	{
		return d_props;
	}

	@Override public IPrimProps[] flatten(int count)
	{
		// Returns the stored array when the count matches. Otherwise it returns a copy, truncated
		// or padded with nulls; for example, 3 props with a count of 5 gives two trailing nulls.
		return count == d_props.length ? d_props : Arrays.copyOf(d_props, count);
	}

	@Override public Iterator<IPrimProps> iterator()
	{
		return theUtil.iterator(d_props);
	}
}
