package melvotra.util;

import java.util.Objects;

/**
 * A subtype of Pair in which equality holds whether the values are in the same order or the opposite order as another instance of UnorderedPair. 
 * 
 */
public class UnorderedPair<T1, T2> extends Pair<T1, T2>
{
    private static final long serialVersionUID = 8179362397150693723L;

    public UnorderedPair(T1 o1, T2 o2)
    {
        super(o1, o2);        
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof UnorderedPair<?, ?>))
            return false;

        UnorderedPair<?, ?> pair = (UnorderedPair<?, ?>)obj;
        // (a, b) equals (b, a). Only another UnorderedPair can be equal. Null members compare
        // equal to null.
        return (Objects.equals(v1, pair.v1) && Objects.equals(v2, pair.v2)) || (Objects.equals(v1, pair.v2) && Objects.equals(v2, pair.v1));
    }

    @Override
    public int hashCode()
    {
        // The sum is order-independent, so swapped pairs hash alike, matching equals. Overflow
        // just wraps.
        return Objects.hashCode(v1) + Objects.hashCode(v2);
    }
}
