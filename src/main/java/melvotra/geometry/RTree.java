package melvotra.geometry;

import java.util.ArrayList;
import java.util.List;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

/**
 * An R-tree (Guttman, quadratic split): a spatial index of objects by their
 * bounding boxes.
 */
public class RTree<T> {
	/**
	 * Old form of a search query, answering the int codes of
	 * {@link melvotra.geometry.Containment}.
	 */
	@Deprecated
	public interface IRTreeTest {
		int testContainment(AABox bb);
	}

	private static final int MAX_ENTRIES = 8;
	private static final int MIN_ENTRIES = 3;

	/** A node: its boxes, and in a leaf the objects, else the child nodes */
	private static class Node {
		final boolean leaf;
		final List<AABox> boxes = new ArrayList<>(MAX_ENTRIES + 1);
		final List<Object> items = new ArrayList<>(MAX_ENTRIES + 1);

		Node(boolean leaf) {
			this.leaf = leaf;
		}

		AABox bounds() {
			AABox b = new AABox();
			for (AABox box : boxes) {
				b.add(box);
			}
			return b;
		}
	}

	private Node d_root = new Node(true);

	public RTree() {
	}

	/** Adds obj with its (valid) bounding box */
	public void insert(AABox bounds, T obj) {
		Node split = insert(d_root, new AABox(bounds), obj);
		if (split != null) {
			Node root = new Node(false);
			root.boxes.add(d_root.bounds());
			root.items.add(d_root);
			root.boxes.add(split.bounds());
			root.items.add(split);
			d_root = root;
		}
	}

	/** Inserts below node; returns the new sibling if node was split */
	private static Node insert(Node node, AABox bounds, Object obj) {
		if (node.leaf) {
			node.boxes.add(bounds);
			node.items.add(obj);
		} else {
			int best = chooseChild(node, bounds);
			Node child = (Node) node.items.get(best);
			Node split = insert(child, bounds, obj);
			node.boxes.get(best).add(bounds);
			if (split != null) {
				node.boxes.set(best, child.bounds());
				node.boxes.add(split.bounds());
				node.items.add(split);
			}
		}
		return (node.boxes.size() > MAX_ENTRIES) ? split(node) : null;
	}

	/** The child whose box grows least by adding bounds; ties go to the smaller one */
	private static int chooseChild(Node node, AABox bounds) {
		int best = 0;
		double bestGrowth = Double.POSITIVE_INFINITY;
		double bestVol = Double.POSITIVE_INFINITY;
		for (int i = 0; i < node.boxes.size(); i++) {
			AABox box = node.boxes.get(i);
			double vol = box.volumeEps();
			double growth = union(box, bounds).volumeEps() - vol;
			if (growth < bestGrowth || (growth == bestGrowth && vol < bestVol)) {
				best = i;
				bestGrowth = growth;
				bestVol = vol;
			}
		}
		return best;
	}

	private static AABox union(AABox a, AABox b) {
		AABox u = new AABox(a);
		u.add(b);
		return u;
	}

	/**
	 * Quadratic split: moves about half of the entries of an overfull node to
	 * a new sibling, which is returned.
	 */
	private static Node split(Node node) {
		List<AABox> boxes = new ArrayList<>(node.boxes);
		List<Object> items = new ArrayList<>(node.items);
		node.boxes.clear();
		node.items.clear();
		Node sibling = new Node(node.leaf);

		// seeds: the pair that would waste the most space together
		int seed1 = 0, seed2 = 1;
		double worst = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < boxes.size(); i++) {
			for (int j = i + 1; j < boxes.size(); j++) {
				double waste = union(boxes.get(i), boxes.get(j)).volumeEps() - boxes.get(i).volumeEps()
						- boxes.get(j).volumeEps();
				if (waste > worst) {
					worst = waste;
					seed1 = i;
					seed2 = j;
				}
			}
		}
		AABox b1 = new AABox(boxes.get(seed1));
		AABox b2 = new AABox(boxes.get(seed2));
		move(boxes, items, seed2, sibling);
		move(boxes, items, seed1, node);

		while (!boxes.isEmpty()) {
			// give the rest to one group if the other needs them all to reach the minimum
			if (node.boxes.size() + boxes.size() <= MIN_ENTRIES || sibling.boxes.size() + boxes.size() <= MIN_ENTRIES) {
				Node target = (node.boxes.size() + boxes.size() <= MIN_ENTRIES) ? node : sibling;
				while (!boxes.isEmpty()) {
					move(boxes, items, 0, target);
				}
				break;
			}
			// next: the entry with the strongest preference for one group
			int next = 0;
			double maxDiff = -1, grow1 = 0, grow2 = 0;
			for (int i = 0; i < boxes.size(); i++) {
				double g1 = union(b1, boxes.get(i)).volumeEps() - b1.volumeEps();
				double g2 = union(b2, boxes.get(i)).volumeEps() - b2.volumeEps();
				if (Math.abs(g1 - g2) > maxDiff) {
					maxDiff = Math.abs(g1 - g2);
					next = i;
					grow1 = g1;
					grow2 = g2;
				}
			}
			boolean toFirst = (grow1 != grow2) ? grow1 < grow2 : node.boxes.size() <= sibling.boxes.size();
			(toFirst ? b1 : b2).add(boxes.get(next));
			move(boxes, items, next, toFirst ? node : sibling);
		}
		return sibling;
	}

	private static void move(List<AABox> boxes, List<Object> items, int ix, Node to) {
		to.boxes.add(boxes.remove(ix));
		to.items.add(items.remove(ix));
	}

	/**
	 * Passes each object whose box the test finds INSIDE or INTERSECTS to the
	 * result, with that containment. Everything below a node found INSIDE is
	 * INSIDE without further tests.
	 */
	public void find(ITest<AABox> test, IResult<? super T> result) {
		find(d_root, test, result);
	}

	@SuppressWarnings("unchecked")
	private static <T> void find(Node node, ITest<AABox> test, IResult<? super T> result) {
		for (int i = 0; i < node.boxes.size(); i++) {
			Containment c = test.test(node.boxes.get(i));
			if (c == Containment.INSIDE) {
				markAll(node.leaf, node.items.get(i), result);
			} else if (c.positive) {
				if (node.leaf) {
					result.mark((T) node.items.get(i), c);
				} else {
					find((Node) node.items.get(i), test, result);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void markAll(boolean leaf, Object item, IResult<? super T> result) {
		if (leaf) {
			result.mark((T) item, Containment.INSIDE);
		} else {
			Node node = (Node) item;
			for (Object child : node.items) {
				markAll(node.leaf, child, result);
			}
		}
	}
}
