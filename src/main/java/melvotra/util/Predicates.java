package melvotra.util;

import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * Serializable predicates: constants, negation, combination and caching.
 */
public final class Predicates
{
	private Predicates()
	{
	}

	private static final class AlwaysTrue extends APredicate<Object>
	{
		private static final long serialVersionUID = 1L;
		static final AlwaysTrue INSTANCE = new AlwaysTrue();

		@Override
		public boolean test(Object t)
		{
			return true;
		}

		private Object readResolve() throws ObjectStreamException
		{
			return INSTANCE;
		}
	}

	private static final class AlwaysFalse extends APredicate<Object>
	{
		private static final long serialVersionUID = 1L;
		static final AlwaysFalse INSTANCE = new AlwaysFalse();

		@Override
		public boolean test(Object t)
		{
			return false;
		}

		private Object readResolve() throws ObjectStreamException
		{
			return INSTANCE;
		}
	}

	/** @return the one predicate that accepts everything */
	@SuppressWarnings("unchecked")
	public static <T> Predicate<T> alwaysTrue()
	{
		return (Predicate<T>)(Predicate<?>)AlwaysTrue.INSTANCE;
	}

	/** @return true if the predicate is the one from {@link #alwaysTrue()}, so that filtering can be skipped */
	public static boolean alwaysTrue(Predicate<?> predicate)
	{
		return predicate == AlwaysTrue.INSTANCE;
	}

	/** @return the one predicate that accepts nothing */
	@SuppressWarnings("unchecked")
	public static <T> Predicate<T> alwaysFalse()
	{
		return (Predicate<T>)(Predicate<?>)AlwaysFalse.INSTANCE;
	}

	/** Accepts what the base predicate rejects. */
	public static class Negate<T> extends APredicate<T>
	{
		private static final long serialVersionUID = 1L;
		private final Predicate<T> d_base;

		public Negate(Predicate<T> base)
		{
			d_base = base;
		}

		@Override
		public boolean test(T t)
		{
			return !d_base.test(t);
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof Negate && ((Negate<?>)obj).d_base.equals(d_base);
		}

		@Override
		public int hashCode()
		{
			return 0x61234f3 ^ d_base.hashCode();
		}
	}

	/** Accepts what all (and == true) or any (and == false) of the predicates accept. */
	private static final class Compound<T> extends APredicate<T>
	{
		private static final long serialVersionUID = 1L;
		private final Predicate<? super T>[] d_preds;
		private final boolean d_and;

		Compound(Predicate<? super T>[] preds, boolean and)
		{
			d_preds = preds.clone();
			d_and = and;
		}

		@Override
		public boolean test(T t)
		{
			for (Predicate<? super T> p : d_preds)
				if (p.test(t) != d_and) return !d_and;
			return d_and;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof Compound && ((Compound<?>)obj).d_and == d_and
					&& Arrays.equals(((Compound<?>)obj).d_preds, d_preds);
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode(d_preds) ^ (d_and ? 0x1692362 : 0x92548aa3);
		}
	}

	/** @return a predicate that accepts what all of the predicates accept */
	@SafeVarargs
	public static <T> Predicate<T> and(Predicate<? super T>... preds)
	{
		return new Compound<T>(preds, true);
	}

	/** @return a predicate that accepts what any of the predicates accepts */
	@SafeVarargs
	public static <T> Predicate<T> or(Predicate<? super T>... preds)
	{
		return new Compound<T>(preds, false);
	}

	/** Remembers the base predicate's answer for each object tested. */
	private static final class Cached<T> extends APredicate<T>
	{
		private static final long serialVersionUID = 1L;
		private final Predicate<T> d_base;
		private transient Map<T, Boolean> d_results;

		Cached(Predicate<T> base)
		{
			d_base = base;
		}

		@Override
		public synchronized boolean test(T t)
		{
			if (d_results == null) d_results = new WeakHashMap<>();
			return d_results.computeIfAbsent(t, d_base::test);
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof Cached && ((Cached<?>)obj).d_base.equals(d_base);
		}

		@Override
		public int hashCode()
		{
			return 0x00015623 ^ d_base.hashCode();
		}
	}

	/** @return a predicate that gives the base predicate's answers, asking it once per object */
	public static <T> Predicate<T> cache(Predicate<T> base)
	{
		return new Cached<>(base);
	}
}
