package melvotra.util;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Serializable predicates that accept or reject given objects.
 */
public final class Filters
{
	private Filters()
	{
	}

	/** @return a predicate that accepts everything */
	public static <T> Predicate<T> acceptAll()
	{
		return Predicates.alwaysTrue();
	}

	/** @return a predicate of the given type that accepts everything */
	public static <T> Predicate<T> acceptAll(Class<T> type)
	{
		return Predicates.alwaysTrue();
	}

	/** @return a predicate that accepts only objects equal to obj */
	public static <T> Predicate<T> accept(T obj)
	{
		return new Accept<>(obj);
	}

	/** @return a predicate that accepts only members of the collection */
	public static <T> Predicate<T> accept(Collection<? extends T> objs)
	{
		return new Member<>(objs, true);
	}

	/** @return a predicate that rejects the members of the collection and accepts all else */
	public static <T> Predicate<T> reject(Collection<? extends T> objs)
	{
		return new Member<>(objs, false);
	}

	private static final class Accept<T> extends APredicate<T>
	{
		private static final long serialVersionUID = 1L;
		private final T d_obj;

		Accept(T obj)
		{
			d_obj = obj;
		}

		@Override
		public boolean test(T t)
		{
			return Objects.equals(d_obj, t);
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof Accept && Objects.equals(((Accept<?>)obj).d_obj, d_obj);
		}

		@Override
		public int hashCode()
		{
			return Objects.hashCode(d_obj);
		}
	}

	private static final class Member<T> extends APredicate<T>
	{
		private static final long serialVersionUID = 1L;
		private final Collection<? extends T> d_objs;
		private final boolean d_accept;

		Member(Collection<? extends T> objs, boolean accept)
		{
			d_objs = objs;
			d_accept = accept;
		}

		@Override
		public boolean test(T t)
		{
			return d_objs.contains(t) == d_accept;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof Member && ((Member<?>)obj).d_accept == d_accept && ((Member<?>)obj).d_objs.equals(d_objs);
		}

		@Override
		public int hashCode()
		{
			return d_objs.hashCode() ^ (d_accept ? 1 : 0);
		}
	}
}
