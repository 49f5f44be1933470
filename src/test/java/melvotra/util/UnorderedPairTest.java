/*
 * Checks that UnorderedPair equality ignores member order, while a different member, or an ordered
 * Pair with the same members, is unequal.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UnorderedPairTest
{
	@Test
	void equalInEitherOrder()
	{
		Set<Pair<String, String>> set = new HashSet<>();
		set.add(new UnorderedPair<>("a", "b"));
		set.add(new UnorderedPair<>("b", "a"));
		// Both orders compare and hash alike, so the set keeps one.
		assertEquals(1, set.size());
		assertFalse(new UnorderedPair<>("a", "b").equals(new UnorderedPair<>("a", "c")));
		// an ordered Pair is not an UnorderedPair
		assertFalse(new UnorderedPair<>("a", "b").equals(new Pair<>("a", "b")));
	}
}
