/*
 * Checks a tree of named, numbered nodes. A taken sequence number moves on to the next free one,
 * and traversal is depth first in sequence order.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GroupedSequenceTest {
	@Test
	void numbersNodesAndTraversesDepthFirstBySequence() {
		final GroupedSequence root = new GroupedSequence("root", 0, null);
		final GroupedSequence a = root.add("a", 5, "A");
		// Without a number, a node gets one more than the largest number so far.
		root.add("b", "B"); // next after the largest: 6
		assertEquals(6, root.getNode("b").seq);
		a.add("a1", 1, 7);
		a.add(1, 8); // 1 is taken: moves on to 2
		root.addAll(6, "C", "D"); // 6 taken -> 7, then 8

		final List<String> order = new ArrayList<>();
		root.traverse(t -> order.add(t.level + ":" + t.current.seq));
		// Each entry is level:seq. a's children 1 and 2 come before root's 6, 7 and 8.
		assertEquals(List.of("0:0", "1:5", "2:1", "2:2", "1:6", "1:7", "1:8"), order);

		final List<Integer> ints = new ArrayList<>();
		root.traverseByType(Integer.class, (t, i) -> ints.add(i));
		// Only the values 7 and 8 under a are Integers; the others are Strings or null.
		assertEquals(List.of(7, 8), ints);
		// Each line shows seq: name (value type), indented by level.
		assertTrue(root.toStringTree().replace("\r", "").startsWith("0: root (null)\n  5: a (String)\n     1: a1 (Integer)\n"));
	}
}
