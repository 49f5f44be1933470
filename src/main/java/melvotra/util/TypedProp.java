/*
 * Adds the value's class to a property key and default, taking it from the default or from an
 * explicit argument when the default is null.
 */
package melvotra.util;

public class TypedProp<T> extends IPropertySet.Prop<T>
{
    public final Class<T> type;

    public TypedProp(Object key, T defVal)
    {
        super(key, defVal);
        assert defVal != null;

        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>)defVal.getClass();
        this.type = type;
    }

    public TypedProp(Object key, Class<T> type)
    {
        super(key, null);

        this.type = type;
    }

    @Override
    public String toString()
    {
        return String.format("%s [type=%s,defVal=%s]", key, type.getSimpleName(), defVal);
    }
}
