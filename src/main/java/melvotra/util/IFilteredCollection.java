/*
 * Declares a set that exposes its predicate, the collection it was filtered from and an
 * exclusivity flag.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

public interface IFilteredCollection<T> extends Collection<T>, Set<T> {
	Predicate<? super T> getFilter();

	Collection<?> getUnfiltered();

	boolean isExclusive();

	/**
	 * True only when the collection is exclusive and its iterator yields at most count elements.
	 * Iteration stops as soon as count is exceeded.
	 */
	default boolean isExclusive(final int count) {
		if (!this.isExclusive()) {
			return false;
		}
		final Iterator<T> it = this.iterator();
		int foundCount = 0;
		while (it.hasNext()) {
			it.next();
			if (++foundCount > count) {
				return false;
			}
		}
		return true;
	}
}
