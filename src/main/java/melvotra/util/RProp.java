package melvotra.util;

/**
 * A read-only property of an object: a key and the type of its value.
 */
public class RProp<T>
{
	public final Object key;
	public final Class<T> type;

	public RProp(Object key, Class<T> type)
	{
		this.key = key;
		this.type = type;
	}
}
