/*
 * Presents a collection restricted to instances of one class, where accept and the predicate from
 * getFilter both test with that class's isInstance.
 */
package melvotra.util;

import java.util.Collection;
import java.util.function.Predicate;

public class TypeFilteredCollection<T> extends AFilteredCollection<T, Object>
{
    private final Class<T> d_type;

    public TypeFilteredCollection(Collection<?> objs, Class<T> type)
    {
        super(objs);
        d_type = type;
    }

    public Class<T> getType()
    {
        return d_type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Predicate<? super T> getFilter()
    {
        // Returns a new TypeFilter on each call, and TypeFilter's equals makes the successive
        // results equal.
        return new TypeFilter<T>(d_type);
    }

    @Override
    public TypeFilteredIterator<T> iterator()
    {
        return new TypeFilteredIterator<>(getUnfiltered().iterator(), d_type);
    }

    @Override
    protected boolean accept(Object o)
    {
        return d_type.isInstance(o);
    }
}
