package melvotra.util;

import java.util.Iterator;

/**
 * An iterator over the elements of another iteration that pass a filter.
 */
public interface IFilteredIterator<T> extends Iterator<T>
{
	/** @return how many elements of the base iteration were passed over so far */
	int getSkippedCount();
}
