/*
 * Declares a store of typed properties, each identified by a Prop that carries a key and a default
 * value. The default methods build on set, remove, isDefined and get. The merge methods copy
 * selected properties from another set, the compare methods test them for equality, and hash
 * combines their values. The static helpers collect a class's public static Prop members and index
 * props by their key.
 */
package melvotra.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

public interface IPropertySet {
	<T> void set(Prop<T> prop, T val);

	/**
	 * A value equal to the default by Objects.equals is removed instead of stored, so
	 * setIfNotDefault(p, p.defVal) drops any stored entry for p.
	 */
	default <T> void setIfNotDefault(final Prop<T> prop, final T val) {
		if (!Objects.equals(prop.defVal, val)) {
			this.set(prop, val);
		} else {
			this.remove(prop);
		}
	}

	<T> boolean isDefined(Prop<T> prop);

	<T> void remove(Prop<T> prop);

	<T> T get(Prop<T> prop);

	/**
	 * Throws unless an implementation overrides it.
	 */
	default Set<?> getDefinedKeys() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	default void merge(final IPropertySet src, final Stream<? extends Prop<?>> props) {
		props.forEach(prop -> this.merge(src, prop));
	}

	default void merge(final IPropertySet src, final Iterator<? extends Prop<?>> props) {
		while (props.hasNext()) {
			this.merge(src, props.next());
		}
	}

	default void merge(final IPropertySet src, final Collection<? extends Prop<?>> props) {
		for (final Prop<?> prop : props) {
			this.merge(src, prop);
		}
	}

	default void merge(final IPropertySet src, Prop<?>... props) {
		for (final Prop<?> prop : props) {
			this.merge(src, prop);
		}
	}

	/**
	 * Mirrors src for one property: if the property is undefined there, it is removed here rather
	 * than left as it was.
	 */
	default <T> void merge(final IPropertySet src, final Prop<T> prop) {
		if (!src.isDefined(prop)) {
			this.remove(prop);
		} else {
			this.set(prop, src.get(prop));
		}
	}

	default boolean compare(final IPropertySet other, final Prop<?>... props) {
		return this.compare(other, Stream.of(props));
	}

	/**
	 * Stops at the first property whose get values differ by Objects.equals. An empty collection
	 * compares equal.
	 */
	default boolean compare(final IPropertySet other, final Collection<? extends Prop<?>> props) {
		for (final Prop<?> prop : props) {
			if (!Objects.equals(this.get(prop), other.get(prop))) {
				return false;
			}
		}
		return true;
	}

	default boolean compare(final IPropertySet other, final Stream<? extends Prop<?>> props) {
		return props.allMatch(prop -> Objects.equals(this.get(prop), other.get(prop)));
	}

	default boolean cyclicCompare(final IPropertySet other, final Stream<? extends Prop<?>> props,
			final HashSet<UnorderedPair<Object, Object>> comparedSet) {
		return props.allMatch(prop -> theUtil.equal(this.get(prop), other.get(prop), comparedSet));
	}

	default boolean surrogateCompare(final IPropertySet other, final Stream<? extends Prop<?>> props) {
		return props.allMatch(prop -> theUtil.equal(this.get(prop), other.get(prop)));
	}

	/**
	 * Sums the value hashes, so the order of props does not matter. An empty collection yields the
	 * starting constant.
	 */
	default int hash(final Collection<? extends Prop<?>> props) {
		int result = -131878941;
		for (final Prop<?> prop : props) {
			result += Objects.hashCode(this.get(prop));
		}
		return result;
	}

	public static class Prop<T> {
		public final Object key;
		public final T defVal;

		public Prop(final Object key, final T defVal) {
			this.key = key;
			this.defVal = defVal;
		}
	}

	public static List<Prop<?>> getAllDeclaredPublicStaticProps(@SuppressWarnings("rawtypes") final Class c) {
		return theUtil.getAllDeclaredPublicStaticMembers(c, Prop.class);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Prop<?>> Map<Object, T> getKeyToPropMap(final Collection<T> props) {
		final LinkedHashMap<Object, T> result = new LinkedHashMap<>();
		for (final T prop : props) {
			assert !result.containsKey(prop.key) || result.get(prop.key) == prop;
			result.put(prop.key, prop);
		}
		return result;
	}
}
