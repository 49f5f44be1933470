/*
 * Checks a collection view that shows only a base collection's instances of a given type, and a
 * type filter that accepts instances of any of its types.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class TypeFilteredCollectionTest
{
	@Test
	void viewsOnlyInstancesOfTheType() throws Exception
	{
		List<Object> base = new ArrayList<>(Arrays.asList(1, "a", 2.5, "b"));
		TypeFilteredCollection<String> strings = new TypeFilteredCollection<>(base, String.class);
		assertEquals(Arrays.asList("a", "b"), new ArrayList<>(strings));
		assertEquals(2, strings.size());
		assertTrue(strings.contains("a"));
		assertFalse(strings.contains(1));
		// The view is not exclusive, as the base also holds non-String elements.
		assertFalse(strings.isExclusive());
		assertFalse(strings.isEmpty());

		TypeFilteredCollection<Object> all = new TypeFilteredCollection<>(base, Object.class);
		assertTrue(all.isExclusive());
		assertTrue(all.isExclusive(4));
		// All four base elements are Objects; the test expects true for 4 and false for 3.
		assertFalse(all.isExclusive(3));
		// With no Thread in the base, the view is empty.
		assertTrue(new TypeFilteredCollection<>(base, Thread.class).isEmpty());

		// TypeFilter: "instance of any of", equal as a set of types, serializable
		TypeFilter<Object> filter = new TypeFilter<>(Integer.class, String.class);
		assertTrue(filter.test("x") && filter.test(1) && !filter.test(1.0));
		// Equality and hash code ignore the order of the types.
		assertEquals(new TypeFilter<>(String.class, Integer.class), filter);
		assertEquals(new TypeFilter<>(String.class, Integer.class).hashCode(), filter.hashCode());
		// A filter with a different set of types is not equal.
		assertFalse(filter.equals(new TypeFilter<>(String.class)));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(filter);
		}
		@SuppressWarnings("unchecked")
		Predicate<Object> copy = (Predicate<Object>)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// The filter read back after serialization equals the original.
		assertEquals(filter, copy);
	}
}
