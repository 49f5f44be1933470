/*
 * Keeps old serialized filter objects readable: each nested class holds the fields of a stored
 * predicate combination and, through readResolve, hands back an equivalent predicate built by
 * Predicates once deserialization finishes. The stored fields are public, equals and hashCode
 * compare them, and the two private helpers give MultiCompoundFilter an order-insensitive
 * comparison of its filter arrays.
 */
package melvotra.legacy.v12.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Objects;
import java.util.function.Predicate;

import melvotra.util.Predicates;

/**
 * This class is deprecated in favor of {@link Predicates}
 *
 */
@Deprecated
public class Filters
{
    /**
     * Treats the arrays as sets: the lengths must match and every element of set1 must be found in
     * set2. Duplicates are not counted, so [a, a, b] and [a, b, b] pass as equal.
     */
    private static <T> boolean setsEqual(T[] set1, T[] set2)
    {
        if(set1.length != set2.length)
            return false;
        for(T obj1 : set1)
        {
            if(!contains(set2, obj1))
                return false;
        }
        return true;
    }
    
    /**
     * Linear scan using Objects.equals, so a null element matches a null obj.
     */
    private static <T> boolean contains(T [] set, T obj)
    {
        for(T obj1 : set)
        {
            if(Objects.equals(obj1, obj))
                return true;
        }
        
        return false;
    }
    
    /**
     * Filter options
     *
     */
    @Deprecated
    public enum Logic
    {
        /**
         * Use in 'OR' fashion
         */
        ACCEPT_ANY,
        /**
         * Use in 'AND' fashion
         */
        ACCEPT_ALL
    }

    /**
     * Wraps a single predicate whose negation replaces it on reading.
     */
    @Deprecated
    public static class InvertFilter<T> implements Serializable
    {
        static final long serialVersionUID = 1L;
        
        public Predicate<T> filter;
        
        @Override
        public int hashCode()
        {
            return 0x61234f3 ^ filter.hashCode();
        }
        
        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof InvertFilter && ((InvertFilter<?>) obj).filter.equals(filter);
        }
        
        private Object readResolve() throws ObjectStreamException
        {
            // Deserialization returns a Predicates.Negate around the stored filter, so no
            // InvertFilter instance remains after reading.
            return new Predicates.Negate<T>(filter);
        }
    }
    
    /**
     * Holds two predicates joined according to logic.
     */
    @Deprecated
    public static class CompoundFilter<T> implements Serializable
    {
        static final long serialVersionUID = 1L;
        
        public Predicate<? super T> f1;
        public Predicate<? super T> f2;
        public Logic logic;
        
        
        public int hashCode()
        {
            // The sum is symmetric in f1 and f2, which matches equals accepting the pair in either
            // order.
            return 0x1692362 ^ ((logic.hashCode()+f1.hashCode()+f2.hashCode()));
        }

        public boolean equals(Object obj)
        {
            return obj instanceof CompoundFilter<?> && ((CompoundFilter<?>)obj).logic==logic &&
                    (( ((CompoundFilter<?>)obj).f1.equals(f1) && ((CompoundFilter<?>)obj).f2.equals(f2) ) ||
                    ( ((CompoundFilter<?>)obj).f1.equals(f2) && ((CompoundFilter<?>)obj).f2.equals(f1) ));
        }
        
        private Object readResolve() throws ObjectStreamException
        {
            // ACCEPT_ALL becomes Predicates.and; the other value, ACCEPT_ANY, falls to the default
            // branch and becomes Predicates.or.
            switch(logic)
            {
            case ACCEPT_ALL: return Predicates.and(f1,f2);
            default:         return Predicates.or (f1,f2);
            }
        }
    }
    
    
    @Deprecated
    public static class MultiCompoundFilter<T> implements Serializable
    {
        static final long serialVersionUID = 1L;
        
        public Predicate<T> [] filters;
        public Logic logic;
        
        public int hashCode()
        {
            // Adding the element hashes makes the hash independent of array order, in line with
            // the set comparison in equals.
            int hash = logic.hashCode();
            for(Predicate<T> filter : filters)
                hash += filter.hashCode();
            hash ^= 0x92548aa3;
            return hash;
        }

        public boolean equals(Object obj)
        {
            // Identity short-circuits before the logic check and the element-by-element set
            // comparison.
            return obj==this || ( obj instanceof MultiCompoundFilter<?> && ((MultiCompoundFilter<?>)obj).logic==logic &&
                    setsEqual(((MultiCompoundFilter<?>)obj).filters, filters) );
        }
        
        private Object readResolve() throws ObjectStreamException
        {
            switch(logic)
            {
            case ACCEPT_ALL: return Predicates.and(filters);
            default:         return Predicates.or (filters);
            }
        }
    }

    /**
     * 
     * Caching filter to increase performance
     * 
     */
    @Deprecated
    public static class CachedFilter<T> implements Serializable
    {
        static final long serialVersionUID = 1L;
        
        private Predicate<T> d_baseFilter;
        
        public boolean equals(Object obj)
        {
            return obj instanceof CachedFilter && ((CachedFilter<?>)obj).d_baseFilter.equals(d_baseFilter);
        }
        
        public int hashCode()
        {
            return 0x00015623 ^ d_baseFilter.hashCode();
        }
        
        private Object readResolve() throws ObjectStreamException
        {
            // The cache wrapper is rebuilt from the base filter alone, since d_baseFilter is the
            // only stored field.
            return Predicates.cache(d_baseFilter);
        }
    }
}
