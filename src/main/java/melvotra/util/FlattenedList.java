package melvotra.util;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only view of a list of lists as one list: the elements of the first list,
 * then those of the second, and so on.
 */
public class FlattenedList<E> extends AbstractList<E>
{
	private final List<? extends List<? extends E>> d_lists;

	public FlattenedList(List<? extends List<? extends E>> lists)
	{
		d_lists = lists;
	}

	@Override
	public E get(int index)
	{
		if (index >= 0) {
			int offset = index;
			for (List<? extends E> list : d_lists) {
				if (offset < list.size()) return list.get(offset);
				offset -= list.size();
			}
		}
		throw new IndexOutOfBoundsException("Index: " + index);
	}

	@Override
	public int size()
	{
		int size = 0;
		for (List<? extends E> list : d_lists)
			size += list.size();
		return size;
	}

	@Override
	public Iterator<E> iterator()
	{
		// walks the outer list once
		return new FlatMappedIterator<List<? extends E>, E>(d_lists.iterator(), List::iterator);
	}
}
