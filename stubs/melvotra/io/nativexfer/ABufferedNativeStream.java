/*
 * Stand-in for the buffered stream of the bridge to the native C++ renderer, which is not rebuilt here.
 * A read takes the next value of the current answer; once it is used up, a read gives a plain default
 * (0, false, 0.0).
 */
package melvotra.io.nativexfer;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

public abstract class ABufferedNativeStream
{
	private final Deque<Object> d_answer = new ArrayDeque<>();

	/** Puts the values the next reads take (null values are not kept) */
	protected void setAnswer(Collection<?> values)
	{
		d_answer.clear();
		for (Object v : values)
		{
			if (v != null)
			{
				d_answer.add(v);
			}
		}
	}

	/** The next value of the answer, or null once it is used up */
	protected Object next()
	{
		return d_answer.poll();
	}

	public int readInt()
	{
		Object v = next();
		return (v instanceof Number) ? ((Number) v).intValue() : 0;
	}

	public boolean readBoolean()
	{
		Object v = next();
		return (v instanceof Boolean) ? (Boolean) v : false;
	}

	public double readDouble()
	{
		Object v = next();
		return (v instanceof Number) ? ((Number) v).doubleValue() : 0.0;
	}
}
