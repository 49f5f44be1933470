package melvotra.util;

/**
 * A property of an object that can be read and written.
 */
public class RWProp<T> extends RProp<T>
{
	public RWProp(Object key, Class<T> type)
	{
		super(key, type);
	}
}
