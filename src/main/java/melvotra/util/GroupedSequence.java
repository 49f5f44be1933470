/*
 * Builds a tree in which each node has an id, an integer sequence number, a data object and a map
 * of children keyed by id. The add overloads create children and choose their sequence number in
 * one of three ways: the number given, the first free number at or above a given value, or one
 * past the current maximum. traverse walks the tree depth first in sequence order and passes each
 * node, its depth and its parent to a callback; traverseByType and toStringTree are built on it.
 */
package melvotra.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class GroupedSequence {
	/**
	 * Returns the added child, not this node, so chained calls continue on the child. Only the id
	 * is checked for duplicates, and only by assertion; a sequence number already in use is
	 * accepted.
	 */
	public GroupedSequence add(final GroupedSequence node) {
		assert (!m_nodes.containsKey(node.id)) : "Duplicate id";
		m_nodes.put(node.id, node);
		return node;
	}

	public GroupedSequence add(final String id, final int seq, final Object data) {
		final GroupedSequence node = new GroupedSequence(id, seq, data);
		return this.add(node);
	}

	public GroupedSequence add(final String id, final Object data) {
		return this.add(id, this.localMaxSeq(), data);
	}

	public GroupedSequence add(final int seq, final Object data) {
		return this.add(UUID.randomUUID().toString(), this.nextSeq(seq), data);
	}

	public GroupedSequence add(final Object data) {
		return this.add(UUID.randomUUID().toString(), this.localMaxSeq(), data);
	}

	/**
	 * Each item goes to the first free number the search finds, and the next search starts one
	 * past it. With children at 0, 1 and 3, addAll(1, a, b) puts a at 2 and b at 4.
	 */
	public GroupedSequence addAll(final int startSeq, final Object... data) {
		int nextSeq = startSeq;
		for (final Object obj : data) {
			nextSeq = this.add(nextSeq, obj).seq + 1;
		}
		return this;
	}

	/**
	 * Sorts the children's numbers and steps upward from n while binary search still finds the
	 * current value among them. With numbers 0, 1 and 3 and n = 1, it returns 2.
	 */
	private int nextSeq(final int n) {
		final Integer[] existing = m_nodes.values().stream().map(node -> node.seq).sorted()
				.toArray(size -> new Integer[size]);
		int current = n;
		while (0 <= Arrays.binarySearch(existing, current)) {
			++current;
		}
		return current;
	}

	/**
	 * Children at 2 and 5 give 6, and a node with no children gives 0.
	 */
	private int localMaxSeq() {
		final Optional<GroupedSequence> max = m_nodes.values().stream().max(Comparator.comparingInt(node -> node.seq));
		return max.isPresent() ? max.get().seq + 1 : 0;
	}

	public GroupedSequence getNode(final String id) {
		assert m_nodes.containsKey(id) : "Node ID not found.";
		return m_nodes.get(id);
	}

	public List<GroupedSequence> getChildNodes() {
		final List<GroupedSequence> sorted = new ArrayList<>(m_nodes.values());
		Collections.sort(sorted, (a, b) -> Integer.compare(a.seq, b.seq));
		return sorted;
	}

	private List<GroupedSequence> getNodesRev() {
		final List<GroupedSequence> sorted = new ArrayList<>(m_nodes.values());
		Collections.sort(sorted, (a, b) -> -Integer.compare(a.seq, b.seq));
		return sorted;
	}

	/**
	 * Uses the deque as a stack. Children are pushed to the front in descending sequence order, so
	 * the lowest number is popped and visited first, and its whole subtree is visited before its
	 * siblings.
	 */
	public void traverse(final Consumer<Triplet> func) {
		final Deque<Triplet> queue = new ArrayDeque<>();
		queue.add(new Triplet(0, null, this));
		while (!queue.isEmpty()) {
			final Triplet obj = queue.removeFirst();
			func.accept(obj);
			obj.current.getNodesRev().forEach(child -> queue.addFirst(new Triplet(obj.level + 1, obj.current, child)));
		}
	}

	public <T> void traverseByType(final Class<T> type, final BiConsumer<Triplet, T> func) {
		this.traverse((trip) -> {
			if (type.isInstance(trip.current.data)) {
				func.accept(trip, type.cast(trip.current.data));
			}
		});
	}

	public GroupedSequence(final String name, final int seq, final Object data) {
		this.id = name;
		this.seq = seq;
		this.data = data;
		this.m_nodes = new HashMap<>();
	}

	public final String id;
	public final int seq;
	public final Object data;

	private final Map<String, GroupedSequence> m_nodes;

	@Override
	public String toString() {
		return this.id;
	}

	public String toStringTree() {
		final StringBuilder sb = new StringBuilder();
		this.traverse(t -> {
			// Right-aligns the number in a field three characters wide per level, so a level 2
			// node with seq 7 prints as five spaces followed by 7.
			final String seq = t.level > 0 ? String.format("%" + (3 * t.level) + "s", t.current.seq) : "" + t.current.seq;
			final String clazz = t.current.data != null ? t.current.data.getClass().getSimpleName() : "null";
			final String line = String.format("%s: %s (%s)%n", seq, t.current.id, clazz);
			sb.append(line);
		});
		return sb.toString();
	}

	/**
	 * One visit from traverse: the depth below the starting node, the parent (null for the
	 * starting node) and the node itself.
	 */
	public static class Triplet {
		public final int level;
		public final GroupedSequence parent;
		public final GroupedSequence current;

		public Triplet(final int level, final GroupedSequence parent, final GroupedSequence current) {
			this.level = level;
			this.parent = parent;
			this.current = current;
		}
	}
}
