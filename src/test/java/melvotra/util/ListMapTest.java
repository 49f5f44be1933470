/*
 * Checks that the list-based map behaves like a LinkedHashMap, null key included. It covers
 * equality in both directions, hash code, iteration order and cloning.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ListMapTest
{
	@Test
	void behavesAsAMapInInsertionOrder()
	{
		ListMap<String, Integer> map = new ListMap<>();
		Map<String, Integer> ref = new LinkedHashMap<>();
		for (String k : Arrays.asList("a", "b", null, "c")) {
			map.put(k, k == null ? 0 : k.length());
			ref.put(k, k == null ? 0 : k.length());
		}
		// Putting an existing key returns the old value, 1, and keeps the key in its place.
		assertEquals(1, map.put("b", 7));
		ref.put("b", 7);
		assertEquals(1, map.remove("a"));
		ref.remove("a");
		assertNull(map.remove("zz"));

		assertEquals(ref, map);
		assertEquals(map, ref);
		assertEquals(ref.hashCode(), map.hashCode());
		assertEquals(ref.entrySet(), map.entrySet());
		// b keeps its first position after its value changes, and removing a leaves b, null, c.
		assertEquals(Arrays.asList("b", null, "c"), Arrays.asList(map.keySet().toArray()));
		assertEquals(Arrays.asList(7, 0, 1), Arrays.asList(map.values().toArray()));
		assertEquals(-1, map.getOrDefault("x", -1));

		@SuppressWarnings("unchecked")
		ListMap<String, Integer> copy = (ListMap<String, Integer>)map.clone();
		// Changes to the clone and clearing the original do not affect each other.
		copy.put("b", 8);
		assertEquals(7, map.get("b"));
		map.clear();
		assertEquals(3, copy.size());
		assertEquals(0, map.size());
	}
}
