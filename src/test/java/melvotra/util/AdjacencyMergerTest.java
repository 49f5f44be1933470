/*
 * Checks that the adjacency merger groups equal neighbouring cells into boxes. It covers 1D, 2D
 * and 3D arrays, and maps keyed by point or by value. Results are turned into sorted strings, so
 * the check ignores the order in which boxes come out. A merge query is given two values and a
 * direction, and decides whether they merge and which value the merged box keeps.
 */
package melvotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import javax.vecmath.Point3i;

import org.junit.jupiter.api.Test;

import melvotra.util.AdjacencyMerger.Dir;
import melvotra.util.AdjacencyMerger.IMergeQuery;

class AdjacencyMergerTest
{
	/**
	 * Merges two cells only when their values are equal and returns that value; null means no
	 * merge.
	 */
	private static final IMergeQuery<String> SAME = (a, b, d) -> Objects.equals(a, b) ? a : null;

	private static TreeSet<String> boxes(Collection<MergedCell<String>> cells)
	{
		TreeSet<String> result = new TreeSet<>();
		for (MergedCell<String> c : cells)
			result.add(c.val + ":" + c.x1 + "-" + c.x2 + "," + c.y1 + "-" + c.y2 + "," + c.z1 + "-" + c.z2);
		return result;
	}

	@Test
	void mergeCellsMakesBoxesOfAdjacentEqualCells()
	{
		// In a a b a, the last a is cut off by b, so it forms its own box.
		assertEquals(new TreeSet<>(Arrays.asList("a:0-1,0-0,0-0", "b:2-2,0-0,0-0", "a:3-3,0-0,0-0")),
				boxes(AdjacencyMerger.mergeCells(new String[] {"a", "a", "b", "a"}, SAME)));
		// 2D: [y][x]
		String[][] grid = {{"a", "a", "b"}, {"a", "a", "b"}};
		assertEquals(new TreeSet<>(Arrays.asList("a:0-1,0-1,0-0", "b:2-2,0-1,0-0")), boxes(AdjacencyMerger.mergeCells(grid, SAME)));
		// 3D: [z][y][x], a full 2x2x2 block
		String[][][] block = {grid, grid};
		assertEquals(new TreeSet<>(Arrays.asList("a:0-1,0-1,0-1", "b:2-2,0-1,0-1")), boxes(AdjacencyMerger.mergeCells(block, SAME)));

		// map forms; the query decides: here only merges along z are allowed
		Map<Point3i, String> cells = new HashMap<>();
		Map<String, Collection<Point3i>> byValue = new HashMap<>();
		List<Point3i> pts = new ArrayList<>();
		for (int z = 0; z < 3; z++)
			for (int x = 0; x < 2; x++) pts.add(new Point3i(x, 0, z));
		for (Point3i p : pts) cells.put(p, "c");
		byValue.put("c", pts);
		// Allows merges only in the Z direction, whatever the values are.
		IMergeQuery<String> zOnly = (a, b, d) -> d == Dir.Z ? a : null;
		// The six cells form two columns along z, at x = 0 and x = 1, each running from z = 0 to
		// 2.
		TreeSet<String> expected = new TreeSet<>(Arrays.asList("c:0-0,0-0,0-2", "c:1-1,0-0,0-2"));
		assertEquals(expected, boxes(AdjacencyMerger.mergeCells2(cells, zOnly)));
		assertEquals(expected, boxes(AdjacencyMerger.mergeCells3(byValue, zOnly)));
		// a gap in z stops that run; runs of other z extent do not merge along x
		cells.remove(new Point3i(0, 0, 1));
		// Removing (0,0,1) splits the x = 0 column into z 0 and z 2. Even with SAME, these do not
		// join the x = 1 column, whose z extent is 0 to 2.
		assertEquals(new TreeSet<>(Arrays.asList("c:0-0,0-0,0-0", "c:0-0,0-0,2-2", "c:1-1,0-0,0-2")),
				boxes(AdjacencyMerger.mergeCells2(cells, SAME)));
	}
}
