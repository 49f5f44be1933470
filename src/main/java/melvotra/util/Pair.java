package melvotra.util;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Two values held together; equal when both values are equal.
 */
public class Pair<T1, T2> implements Serializable
{
	private static final long serialVersionUID = 1L;

	public T1 v1;
	public T2 v2;

	public Pair(T1 v1, T2 v2)
	{
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (this instanceof Map.Entry && obj instanceof Map.Entry) {
			// a subclass that is a map entry follows the Map.Entry contract
			Map.Entry<?, ?> e = (Map.Entry<?, ?>)obj;
			return Objects.equals(v1, e.getKey()) && Objects.equals(v2, e.getValue());
		}
		if (obj == null || obj.getClass() != getClass()) return false;
		Pair<?, ?> pair = (Pair<?, ?>)obj;
		return Objects.equals(v1, pair.v1) && Objects.equals(v2, pair.v2);
	}

	/** Same as {@link java.util.Map.Entry#hashCode()}, so that map entries may extend Pair. */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(v1) ^ Objects.hashCode(v2);
	}
}
