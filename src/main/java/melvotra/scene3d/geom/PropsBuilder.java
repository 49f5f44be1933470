/*
 * Collects primitive properties in the order they are added, then hands them as an array to
 * FlattenedProps.
 */
package melvotra.scene3d.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the properties of primitives in order.
 */
public class PropsBuilder
{
	private final List<IPrimProps> d_props = new ArrayList<>();

	public void add(IPrimProps props)
	{
		d_props.add(props);
	}

	public IPropsSrc finalizeProps()
	{
		// toArray copies the list, so adds after this call do not change the returned source.
		return new FlattenedProps(d_props.toArray(new IPrimProps[0]));
	}
}
