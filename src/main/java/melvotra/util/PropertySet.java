package melvotra.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A plain {@link IPropertySet}: values kept by property key; an undefined property reads as its default.
 */
public class PropertySet implements IPropertySet
{
	private final Map<Object, Object> d_values = new LinkedHashMap<>();

	public PropertySet()
	{
	}

	@Override
	public <T> void set(Prop<T> prop, T val)
	{
		d_values.put(prop.key, val);
	}

	@Override
	public <T> boolean isDefined(Prop<T> prop)
	{
		return d_values.containsKey(prop.key);
	}

	@Override
	public <T> void remove(Prop<T> prop)
	{
		d_values.remove(prop.key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(Prop<T> prop)
	{
		return d_values.containsKey(prop.key) ? (T)d_values.get(prop.key) : prop.defVal;
	}

	@Override
	public Set<?> getDefinedKeys()
	{
		return d_values.keySet();
	}
}
