package melvotra.util;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Helpers to make sets.
 */
public final class Sets
{
	private Sets()
	{
	}

	/** @return a new LinkedHashSet of the values, in their order */
	@SafeVarargs
	public static <T> LinkedHashSet<T> fromArrayLHS(T... values)
	{
		return new LinkedHashSet<>(Arrays.asList(values));
	}
}
