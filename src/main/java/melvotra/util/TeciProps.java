/*
 * Keeps settings as string key/value pairs in a Properties table and reads and writes them as
 * typed values. Every typed read takes one path: the key's string is looked up and then parsed by
 * the parser TextProps supplies for the property. A missing key, a missing parser or a failed
 * parse yields the property's default instead. Writes take the reverse path through a formatter,
 * and a null value or a null formatted string removes the key. The key-and-default helpers wrap
 * their arguments in a TypedProp so they share this path, and getSystemOverLocal consults system
 * properties before this table.
 */
package melvotra.util;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;
import java.util.logging.Logger;

import melvotra.io.TeciLogging;
import melvotra.units.UnitDouble;

/**
 * Strongly-typed {@link Properties} class.
 *
 */
public class TeciProps extends Properties implements IPropertySet
{
    private static final long serialVersionUID = 1627570311014649849L;

    private static final Logger LOGGER = Logger.getLogger(TeciProps.class.getSimpleName());

    public TeciProps()
    {
        super();
    }

    /**
     * Keys absent here are looked up in parent by getProperty, so typed reads fall back to it, but
     * partialEquals and isDefined do not see parent entries.
     */
    public TeciProps(Properties parent)
    {
        super(parent);
    }

    /**
     * Compares all properties contained in the passed-in Properties object and returns {@code false} if any properties do not match.
     * However, this Properties can have additional properties not found in the passed in Properties and still return {@code true}.
     * 
     * @param props
     *            - the Properties to compare against
     * @return {@code true} if every property found in the passed in Properties is found and matches with the same property in this Properties.
     */
    public boolean partialEquals(Properties props)
    {
        // Reads raw entries with Hashtable.get, so parent defaults are ignored; for example, this
        // {a=1,b=2} checked against {a=1} gives true, against {a=2} gives false, and against an
        // empty argument gives true.
        for(Map.Entry<Object, Object> entry : props.entrySet())
        {
            Object thisVal = get(entry.getKey());
            if(!Objects.equals(thisVal, entry.getValue()))
                return false;
        }

        return true;
    }

    @Override
    public <T> boolean isDefined(IPropertySet.Prop<T> prop)
    {
        return containsKey(prop.key);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <T> T get(String prop, T dval, Class<T> type)
    {
        // A null default cannot supply the TypedProp's class, so the explicit type is used and the
        // default stays null.
        return (T)get((TypedProp)(dval == null ? new TypedProp<>(prop, type) : new TypedProp<>(prop, dval)));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(IPropertySet.Prop<T> prop)
    {
        // The cast below relies on this; with assertions off, any other Prop type fails at the
        // cast instead.
        assert prop instanceof TypedProp;

        return get((TypedProp<T>)prop);
    }

    public <T> T get(TypedProp<T> prop)
    {
        return get(prop, TextProps.getParser(prop));
    }

    public <T> T get(IPropertySet.Prop<T> prop, TextProps.IParser<T> parser)
    {
        // getProperty also searches the parent defaults, and a non-String value put directly into
        // the table reads as missing.
        String sval = getProperty((String)prop.key);
        if(sval == null)
            return prop.defVal;

        if(parser == null)
            return prop.defVal;

        try
        {
            return parser.parse(sval);
        }
        catch(Throwable t)
        {
            // Any Throwable from the parser is logged and turned into the default, so a malformed
            // value never reaches the caller as an exception.
            TeciLogging.log(LOGGER, t);

            return prop.defVal;
        }
    }

    public <T> T getSystemOverLocal(TypedProp<T> prop)
    {       
        if(theUtil.testSystemProp(prop.key.toString()))
        {
            // This is a one-element array because the lambda may only capture effectively final
            // locals; it records whether parsing failed.
            final boolean[] failed = {false};            
            
            Function<String, T> parser = s-> {
                try {
                    return TextProps.getParser(prop).parse(s);
                } catch (Throwable e) {
                    failed[0] = true;
                    // The default only satisfies the function's return type; the flag makes the
                    // caller discard it and read the local table instead.
                    return prop.defVal;
                }
            };
            
            T result =  theUtil.getSystemProp(prop.key.toString(), prop.defVal, parser);
            
            if(!failed[0]) return result;
        }            
        // Reached when the system-property check fails or when its value did not parse.
        return get(prop);           
    }

    public <T extends Enum<T>> T getEnum(IPropertySet.Prop<String> prop, Class<T> type)
    {
        String sval = get(prop);
        // Null when neither the table nor the default supplies a name.
        if(sval == null)
            return null;

        try
        {
            return Enum.valueOf(type, sval);
        }
        catch(IllegalArgumentException t)
        {
            TeciLogging.log(LOGGER, t);

            // prop.defVal must name a constant of type, or valueOf throws here.
            return prop.defVal == null ? null : Enum.valueOf(type, prop.defVal);
        }
    }

    public boolean getBoolean(String prop, boolean dval)
    {
        return get(prop, Boolean.valueOf(dval), Boolean.class).booleanValue();
    }

    public boolean getBoolean(IPropertySet.Prop<Boolean> prop)
    {
        // The result is unboxed, so prop needs a non-null default whenever the key may be absent
        // or malformed; the same holds for the other Prop-based primitive getters.
        return get(prop).booleanValue();
    }

    public int getInt(String prop, int dval)
    {
        return get(prop, Integer.valueOf(dval), Integer.class).intValue();
    }

    public int getInt(IPropertySet.Prop<Integer> prop)
    {
        return get(prop).intValue();
    }

    public long getLong(String prop, long dval)
    {
        return get(prop, Long.valueOf(dval), Long.class).longValue();
    }

    public long getLong(IPropertySet.Prop<Long> prop)
    {
        return get(prop).longValue();
    }

    public float getFloat(String prop, float dval)
    {
        return get(prop, Float.valueOf(dval), Float.class).floatValue();
    }

    public float getFloat(IPropertySet.Prop<Float> prop)
    {
        return get(prop).floatValue();
    }

    public double getDouble(String prop, double dval)
    {
        return get(prop, Double.valueOf(dval), Double.class).doubleValue();
    }

    public double getDouble(IPropertySet.Prop<Double> prop)
    {
        return get(prop).doubleValue();
    }

    public String getString(String prop, String dval)
    {
        return get(prop, dval, String.class);
    }

    public String getString(IPropertySet.Prop<String> prop)
    {
        return get(prop);
    }

    public UnitDouble getUnitDouble(IPropertySet.Prop<UnitDouble> prop)
    {
        return get(prop);
    }

    public UnitDouble getUnitDouble(String key, UnitDouble defVal)
    {
        return get(key, defVal, UnitDouble.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void set(IPropertySet.Prop<T> prop, T val)
    {
        // A TypedProp is written through its TextProps formatter; any other Prop is stored with
        // toString.
        if(prop instanceof TypedProp)
        {
            set((TypedProp<T>)prop, val);
        }
        else
        {
            set(prop.key.toString(), val);
        }
    }

    public <T> void set(TypedProp<T> prop, T val)
    {
        set(prop, val, TextProps.getFormatter(prop));
    }

    public <T> void set(IPropertySet.Prop<T> prop, T val, Function<T, String> formatter)
    {
        // A null from the formatter reaches set(String, Object) and removes the key.
        String sval = formatter.apply(val);
        set(prop.key.toString(), sval);
    }

    public void set(String prop, Object val)
    {
        // Hashtable rejects null values, so a null value removes the key instead of being stored.
        if(val == null)
            remove(prop);
        else
            setProperty(prop, val.toString());
    }

    @Override
    public <T> void remove(IPropertySet.Prop<T> prop)
    {
        // Removes only this table's entry; a value in the parent defaults still shows through
        // getProperty afterwards.
        remove(prop.key);
    }

    @Deprecated
    public static class Prop
    {}
}
