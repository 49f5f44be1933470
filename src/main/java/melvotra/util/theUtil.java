package melvotra.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

/**
 * Static helpers: tolerant number comparison, collection filtering and mapping,
 * surrogate-aware equality, text matching, system properties and reflection.
 */
public final class theUtil
{
	private theUtil()
	{
	}

	/** @return true if |v| <= tol */
	public static boolean eq0(double v, double tol)
	{
		return Math.abs(v) <= tol;
	}

	/** @return true if |a - b| <= tol */
	public static boolean eq(double a, double b, double tol)
	{
		return Math.abs(a - b) <= tol;
	}

	/** @return true if a is less than b by more than tol */
	public static boolean lt(double a, double b, double tol)
	{
		return a < b - tol;
	}

	/** @return true if v is below zero by more than tol */
	public static boolean lt0(double v, double tol)
	{
		return v < -tol;
	}

	/** @return true if v is below zero or within tol of it */
	public static boolean le0(double v, double tol)
	{
		return v <= tol;
	}

	/** @return true if v is above zero or within tol of it */
	public static boolean ge0(double v, double tol)
	{
		return v >= -tol;
	}

	public static int hashCode(double v)
	{
		return Double.hashCode(v);
	}

	/**
	 * Equality that lets an {@link ISurrogate} on either side decide.
	 */
	public static boolean equal(Object a, Object b)
	{
		if (a == b) return true;
		if (a == null || b == null) return false;
		if (a instanceof ISurrogate) return ((ISurrogate)a).surrogateEquals(b);
		if (b instanceof ISurrogate) return ((ISurrogate)b).surrogateEquals(a);
		return a.equals(b);
	}

	/**
	 * Equality for object graphs that may refer back to themselves: a pair of
	 * {@link ICyclicSurrogate}s already under comparison (in comparedSet) counts as equal,
	 * so that the comparison ends.
	 */
	public static boolean equal(Object a, Object b, HashSet<UnorderedPair<Object, Object>> comparedSet)
	{
		if (a == b) return true;
		if (a == null || b == null) return false;
		ICyclicSurrogate cyclic = a instanceof ICyclicSurrogate ? (ICyclicSurrogate)a
				: b instanceof ICyclicSurrogate ? (ICyclicSurrogate)b : null;
		if (cyclic == null) return equal(a, b);
		if (!comparedSet.add(new UnorderedPair<>(new IdentityKey<>(a), new IdentityKey<>(b)))) return true;
		return cyclic.cyclicEquals(cyclic == a ? b : a, comparedSet);
	}

	/** @return a new list of the elements that pass the filter, in iteration order */
	public static <T> List<T> filter(Collection<? extends T> coll, Predicate<? super T> filter)
	{
		List<T> result = new ArrayList<>();
		for (T obj : coll)
			if (filter.test(obj)) result.add(obj);
		return result;
	}

	/** @return a read-only view of the elements that are instances of type */
	public static <T> IFilteredCollection<T> filter(Collection<?> coll, Class<T> type)
	{
		return new TypeFilteredCollection<>(coll, type);
	}

	/**
	 * Filters before a filtered collection's own filter: the elements of type T of the
	 * collection it was built from (or of coll itself) that pass filter.
	 */
	public static <T> Collection<T> preFilter(Collection<? extends T> coll, Class<T> type, Predicate<? super T> filter)
	{
		Collection<?> source = coll instanceof IFilteredCollection ? ((IFilteredCollection<?>)coll).getUnfiltered() : coll;
		return filter(filter(source, type), filter);
	}

	/** @return a new list of the function's results for each element, in iteration order */
	public static <T, R> List<R> map(Collection<? extends T> coll, Function<? super T, ? extends R> fn)
	{
		List<R> result = new ArrayList<>(coll.size());
		for (T obj : coll)
			result.add(fn.apply(obj));
		return result;
	}

	/** @return a new list of all elements of the collections the function gives for each element */
	public static <T, R> List<R> flatMap(Collection<? extends T> coll, Function<? super T, ? extends Collection<? extends R>> fn)
	{
		List<R> result = new ArrayList<>();
		for (T obj : coll)
			result.addAll(fn.apply(obj));
		return result;
	}

	/** @return the list fn(0), ..., fn(size - 1) */
	public static <T> List<T> toList(IntFunction<? extends T> fn, int size)
	{
		List<T> result = new ArrayList<>(size);
		for (int i = 0; i < size; i++)
			result.add(fn.apply(i));
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<? extends T> coll, Class<T> type)
	{
		return coll.toArray((T[])java.lang.reflect.Array.newInstance(type, coll.size()));
	}

	public static double[] toDoubleArray(Collection<? extends Number> coll)
	{
		double[] result = new double[coll.size()];
		int i = 0;
		for (Number n : coll)
			result[i++] = n.doubleValue();
		return result;
	}

	@SafeVarargs
	public static <E extends Enum<E>> EnumSet<E> toEnumSet(Class<E> type, E... values)
	{
		EnumSet<E> result = EnumSet.noneOf(type);
		result.addAll(Arrays.asList(values));
		return result;
	}

	/** @return a read-only iterator over the array */
	public static <T> Iterator<T> iterator(T[] array)
	{
		return Arrays.asList(array).iterator();
	}

	public static boolean startsWithIgnoreCase(String s, String prefix)
	{
		return s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * Matches text against a pattern in which '*' stands for any run of characters
	 * (also none) and '?' for any one character.
	 */
	public static boolean wildcardMatch(String text, String pattern, boolean ignoreCase)
	{
		int t = 0, p = 0, starP = -1, starT = 0;
		while (t < text.length()) {
			if (p < pattern.length() && pattern.charAt(p) == '*') {
				starP = p++;
				starT = t;
			} else if (p < pattern.length() && (pattern.charAt(p) == '?' || charsMatch(text.charAt(t), pattern.charAt(p), ignoreCase))) {
				p++;
				t++;
			} else if (starP >= 0) {
				// let the last '*' take one more character
				p = starP + 1;
				t = ++starT;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}

	private static boolean charsMatch(char c1, char c2, boolean ignoreCase)
	{
		return c1 == c2 || (ignoreCase && (Character.toUpperCase(c1) == Character.toUpperCase(c2)
				|| Character.toLowerCase(c1) == Character.toLowerCase(c2)));
	}

	/** @return true if the JVM was given this system property (-Dkey=...) */
	public static boolean testSystemProp(String key)
	{
		try {
			return System.getProperty(key) != null;
		} catch (SecurityException e) {
			return false;
		}
	}

	/** @return the parsed system property, or def if it is not set */
	public static <T> T getSystemProp(String key, T def, Function<String, T> parser)
	{
		String value;
		try {
			value = System.getProperty(key);
		} catch (SecurityException e) {
			value = null;
		}
		return value == null ? def : parser.apply(value);
	}

	/**
	 * @return the values of the public static fields declared by c (not inherited ones)
	 *         that are instances of type, in declaration order
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getAllDeclaredPublicStaticMembers(Class<?> c, Class<? super T> type)
	{
		List<T> result = new ArrayList<>();
		for (Field field : c.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isPublic(mod) || !Modifier.isStatic(mod)) continue;
			try {
				Object value = field.get(null);
				if (type.isInstance(value)) result.add((T)value);
			} catch (IllegalAccessException e) {
				// a public field of a non-public class: skip it
			}
		}
		return result;
	}
}
