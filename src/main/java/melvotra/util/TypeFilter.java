/*
 * Tests whether an object is an instance of at least one class in a fixed list, with equality and
 * hashing that treat that list as a set.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class TypeFilter<T> extends APredicate<T>
{
    private static final long serialVersionUID = -3789794427469121500L;

    private final Class<?>[] d_types;

    public TypeFilter(Class<?>... types)
    {
        // The array is stored as given, so a caller still holding it shares it with this filter.
        d_types = types;
    }

    @SuppressWarnings("unchecked")
    public TypeFilter(Collection<Class<? extends T>> types)
    {
        d_types = types.toArray(new Class[types.size()]);
    }

    @Override
    public boolean test(T t)
    {
        // Null never matches because isInstance(null) is false, and an empty type list rejects
        // everything.
        for(Class<?> type : d_types)
            if(type.isInstance(t))
                return true;

        return false;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Checks containment in both directions, so order is ignored; with equal lengths, {A,A,B}
        // and {A,B,B} are equal.
        return obj instanceof TypeFilter ? compareAsSets(((TypeFilter<?>)obj).d_types, d_types) && compareAsSets(d_types, ((TypeFilter<?>)obj).d_types) : false;
    }

    @Override
    public int hashCode()
    {
        int hashCode = 0;
        for(Class<?> type : new HashSet<>(Arrays.asList(d_types))) // each type once, as equals compares
            hashCode += type.hashCode();

        return 0x235234fe ^ hashCode;
    }

    private static <T> boolean compareAsSets(Class<? extends T>[] first, Class<? extends T>[] second)
    {
        // Equal lengths are required, so {A,B} and {A,A,B} are unequal even though each type
        // appears in both.
        if(first.length != second.length)
            return false;

        for(int i = 0; i < first.length; i++)
        {
            boolean found = false;
            Class<? extends T> firstType = first[i];
            for(int j = 0; j < second.length; j++)
                if(firstType.equals(second[j]))
                {
                    found = true;
                    break;
                }

            if(!found)
                return false;
        }

        return true;
    }
}
