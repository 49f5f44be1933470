package melvotra.util;

import java.io.Serializable;
import java.util.function.Predicate;

/**
 * Base of predicates that can be serialized (e.g. stored with a model).
 */
public abstract class APredicate<T> implements Predicate<T>, Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public abstract boolean test(T t);
}
