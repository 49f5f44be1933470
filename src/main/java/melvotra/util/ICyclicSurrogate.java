/*
 * Supplies surrogateEquals by calling cyclicEquals with a new, empty set of already-compared
 * pairs.
 */
package melvotra.util;

import java.util.HashSet;

public interface ICyclicSurrogate extends ISurrogate {
	boolean cyclicEquals(Object comparable, HashSet<UnorderedPair<Object, Object>> comparedSet);

	@Override
	default boolean surrogateEquals(final Object comparable) {
		return this.cyclicEquals(comparable, new HashSet<>());
	}
}
