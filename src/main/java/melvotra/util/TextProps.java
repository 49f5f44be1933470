package melvotra.util;

import java.util.function.Function;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;

/**
 * Text form of typed property values, as {@link TeciProps} stores them: numbers,
 * booleans and strings as usual, enums by constant name, a {@link UnitDouble} as
 * its value and unit symbol (e.g. "30.0 °").
 */
public final class TextProps
{
	/** Parses the text form of a value; throws on text that is not one. */
	public interface IParser<T>
	{
		T parse(String text) throws Exception;
	}

	private TextProps()
	{
	}

	/**
	 * @return Parser for values of the property's type, or null for a type without
	 * a text form
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> IParser<T> getParser(TypedProp<T> prop)
	{
		Class<?> type = prop.type;
		IParser<?> parser;
		if (type == String.class) parser = s -> s;
		else if (type == Boolean.class) parser = TextProps::parseBoolean;
		else if (type == Integer.class) parser = s -> Integer.valueOf(s.trim());
		else if (type == Long.class) parser = s -> Long.valueOf(s.trim());
		else if (type == Float.class) parser = s -> Float.valueOf(s.trim());
		else if (type == Double.class) parser = s -> Double.valueOf(s.trim());
		else if (type == UnitDouble.class) parser = TextProps::parseUnitDouble;
		else if (Enum.class.isAssignableFrom(type))
		{
			// a constant with a body has a subclass of its enum as class
			Class enumType = type.isEnum() ? type : type.getSuperclass();
			parser = s -> Enum.valueOf(enumType, s.trim());
		}
		else parser = null;
		return (IParser<T>)parser;
	}

	/** @return Formatter giving the text form that {@link #getParser(TypedProp)} reads */
	public static <T> Function<T, String> getFormatter(TypedProp<T> prop)
	{
		return val ->
		{
			if (val == null) return null;
			if (val instanceof Enum) return ((Enum<?>)val).name();
			if (val instanceof UnitDouble)
			{
				UnitDouble ud = (UnitDouble)val;
				return ud.getValue(ud.getUnit()) + " " + ud.getUnit();
			}
			return val.toString();
		};
	}

	private static Boolean parseBoolean(String s)
	{
		s = s.trim();
		if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
		if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
		throw new IllegalArgumentException("Not a boolean: " + s);
	}

	/** Reads "value unit"; a value alone has the unit ONE. */
	private static UnitDouble parseUnitDouble(String s)
	{
		s = s.trim();
		int split = s.indexOf(' ');
		if (split < 0) return new UnitDouble(Double.parseDouble(s), Unit.ONE);
		return new UnitDouble(Double.parseDouble(s.substring(0, split)), Unit.valueOf(s.substring(split + 1).trim()));
	}
}
