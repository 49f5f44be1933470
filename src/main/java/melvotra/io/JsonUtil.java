/*
 * Converts values parsed by json-simple into Java numbers, 3D points and vectors, enums and lists,
 * and turns tuples, arrays and collections back into JSONArrays. Prop ties a key to a default
 * value and a converter, and get uses that converter only when the key is present in the object.
 * Numeric reads go through Number, so a whole number that json-simple parsed as a Long can still
 * be returned as an int, byte or double. The JSONObject and JSONArray inputs are only read, never
 * changed.
 */
package melvotra.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import melvotra.util.IPropertySet;

/**
 * Utilities for parsing JSON objects.
 */
public class JsonUtil {
	/**
	 * Property for a JSON object 
	 */
	public static class Prop<T> extends IPropertySet.Prop<T>{
		/**
		 * Applied by get to the raw value stored under the key; the default value never passes
		 * through it.
		 */
		public final Function<Object,T> fromJson;

		/**
		 * Derives the converter from the type, so callers only need a custom function for types
		 * that getDefaultFromJson does not handle.
		 */
		public Prop(Object key, Class<T> type, T defVal) {
			this(key,  defVal, getDefaultFromJson(type));
		}

		public Prop(Object key, T defVal, Function<Object, T> fromJson) {
			super(key, defVal);
			this.fromJson = fromJson;
		}
		
		/**
		 * Numeric boxed types convert through Number: for Integer, a parsed 3L becomes 3 by
		 * intValue. Point3d and Vector3d expect a JSONArray. Any other type, including Number
		 * subtypes not listed, falls through to a plain cast that throws ClassCastException on a
		 * mismatch.
		 */
		@SuppressWarnings("unchecked")
		private static <T> Function<Object, T> getDefaultFromJson(Class<T> type) {
			if (Number.class.isAssignableFrom(type)) {
				if (Double.class.isAssignableFrom(type)) return (o) -> (T) toNum(o, Number::doubleValue);
				if (Float.class.isAssignableFrom(type)) return (o) -> (T) toNum(o, Number::floatValue);
				if (Integer.class.isAssignableFrom(type)) return (o) -> (T) toNum(o, Number::intValue);
				if (Long.class.isAssignableFrom(type)) return (o) -> (T) toNum(o, Number::longValue);
				if (Byte.class.isAssignableFrom(type)) return (o) -> (T) toNum(o, Number::byteValue);
				if (Short.class.isAssignableFrom(type)) return (o) -> (T) toNum(o, Number::shortValue);
			}else{
				if (Point3d.class.isAssignableFrom(type)) return (o) -> (T) getPoint3d((JSONArray) o);
				if (Vector3d.class.isAssignableFrom(type)) return (o) -> (T) getVector3d((JSONArray) o);			
			}
			return (o) -> type.cast(o);
		}
		
		/**
		 * A value that is not a Number fails the cast with ClassCastException before the
		 * conversion function runs.
		 */
		private static <T extends Number> T toNum(Object obj, Function<Number,T> convert) {
			return convert.apply((Number) obj);
		}

	}
			
	/**
	 * Uses containsKey, so a key mapped to JSON null still counts as defined.
	 */
	public static <T> boolean isDefined(JSONObject obj, Prop<T> prop) {
		return obj.containsKey(prop.key);
	}
	
	/**
	 * Extract a value from a JSON object using a conversion function
	 */
	public static <T> T get(JSONObject jobj, Prop<T> prop) {
		// A present key holding JSON null is handed to the converter, not replaced by the default;
		// the numeric converters then throw NullPointerException, while the cast fallback returns
		// null.
		if (!jobj.containsKey(prop.key)) return prop.defVal;
		
		Object val = jobj.get(prop.key);
		return prop.fromJson.apply(val);
	}
	
	/**
	 * A missing key yields null here, so each primitive getter below throws NullPointerException
	 * when it unboxes.
	 */
	public static Number getNum(JSONObject obj, String key) {
		return getNum(obj.get(key));
	}
	public static byte getByte(JSONObject obj, String key) {
		return getNum(obj, key).byteValue();
	}
	public static int getInt(JSONObject obj, String key) {
		return getNum(obj, key).intValue();
	}
	public static long getLong(JSONObject obj, String key) {
		return getNum(obj, key).longValue();
	}
	public static double getDouble(JSONObject obj, String key) {
		return getNum(obj, key).doubleValue();
	}
	public static double getFloat(JSONObject obj, String key) {
		return getNum(obj, key).floatValue();
	}
	
	public static Number getNum(Object jsonVal) {return (Number) jsonVal;}
	
	public static Point3d getPoint3d(JSONObject obj, String key) {return getPoint3d(obj, key, true);}
	/**
	 * Both a missing key and an explicit null count as absent; with nullAllowed the method returns
	 * null, otherwise it throws NullPointerException.
	 */
	public static Point3d getPoint3d(JSONObject obj, String key, boolean nullAllowed) {
		JSONArray arr = (JSONArray) obj.get(key);
		if (arr == null && !nullAllowed) throw new NullPointerException();
		return getPoint3d(arr);
	}
	public static Point3d getPoint3d(JSONArray arr) {
		if (arr ==  null) return null;
		// Reads only the first three elements as doubles: [1, 2.5, 3] becomes (1.0, 2.5, 3.0).
		// Extra elements are ignored, and fewer than three throw IndexOutOfBoundsException.
		return new Point3d(((Number)arr.get(0)).doubleValue(),
				((Number)arr.get(1)).doubleValue(),
				((Number)arr.get(2)).doubleValue());
	}
	
	public static Vector3d getVector3d(JSONObject obj, String key) {return getVector3d(obj, key, true);}
	public static Vector3d getVector3d(JSONObject obj, String key, boolean nullAllowed) {
		JSONArray arr = (JSONArray) obj.get(key);
		if (arr == null) {
			if (nullAllowed) return null;
			throw new NullPointerException();
		}
		return getVector3d(arr);
	}
	public static Vector3d getVector3d(JSONArray arr) {
		return new Vector3d(((Number)arr.get(0)).doubleValue(),
				((Number)arr.get(1)).doubleValue(),
				((Number)arr.get(2)).doubleValue());
	}

	/**
	 * Keeps element order and applies the parser once per element, in index order.
	 */
	public static <T> List<T> getList(JSONArray arr, Function<Object, T> parser) {
		List<T> result = new ArrayList<>(arr.size());
		for (int i = 0; i < arr.size(); i++) {
			result.add(parser.apply(arr.get(i)));
		}
		return result;
	}
	
	public static <T extends Enum<T>> T getEnum(JSONObject jobj, String key, Class<T> enumType) {
		Object val = jobj.get(key);
		if (val == null) return null;
		// The text must match a constant name exactly, or valueOf throws IllegalArgumentException;
		// a missing key or JSON null returns null.
		return Enum.valueOf(enumType, val.toString());
	}

	public static JSONArray toJson(Tuple3d v) {
		if (v == null) return null;
		// Boxes the three components so the varargs overload produces the array [x, y, z].
		return toJson(new Double[] {v.x, v.y, v.z});
	}

	/**
	 * Routes through Arrays.asList and then the identity converter, so each element is stored as
	 * given.
	 */
	@SuppressWarnings("unchecked")
	public static <T> JSONArray toJson(T... values) {
		return toJson(Arrays.asList(values));
	}
	
	public static <T> JSONArray toJson(Collection<? extends T> coll) {
		return toJson(coll, val -> val); 
	}

	@SuppressWarnings("unchecked")
	public static <T> JSONArray toJson(Collection<? extends T> coll, Function<T, Object> toJson) {
		JSONArray arr = new JSONArray();
		for (T loc : coll) {
			arr.add(toJson.apply(loc));
		}
		return arr;
	}
}
