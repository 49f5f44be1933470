package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeSet;

import javax.vecmath.Point3i;

/** Merge cells that are exactly adjacent.
 * Cells are merged along z first, then x, then y.
 *
 */
public class AdjacencyMerger {	
	/**
	 * Run directions; each is passed to IMergeQuery so a value can refuse a merge in one direction
	 * only.
	 */
	public enum Dir { X, Y, Z };
	
	public interface IMergeQuery<T> {
		/** Return the merged value if these cells can be merged in the given direction.
		 * Return null if cells cannot be merged.
		 */
		public T merge(T d1, T d2, Dir d);
	}

	public static <T> Collection<MergedCell<T>> mergeCells(T[] cells,
														   IMergeQuery<T> mergeQuery) {
		Collection<MergedCell<T>> mergeCells = new ArrayList<>();
		for(int m = 0;m < cells.length;m++) {
			T entry = cells[m];
			// Array index becomes x; y and z are 0.
			mergeCells.add(new MergedCell<T>(entry, m, m, 0, 0, 0, 0));
		}		
		return mergeCells(mergeCells, mergeQuery);
	}
	
	public static <T> Collection<MergedCell<T>> mergeCells(T[][] cells,
														   IMergeQuery<T> mergeQuery) {
		Collection<MergedCell<T>> mergeCells = new ArrayList<>();
		for(int m = 0;m < cells.length;m++) {
			T[] c1 = cells[m];
			for(int n = 0;n < c1.length;n++) {
				T entry = c1[n];
				// cells[m][n] becomes x=n, y=m, z=0.
				mergeCells.add(new MergedCell<T>(entry, n, n, m, m, 0, 0));
			}
		}		
		return mergeCells(mergeCells, mergeQuery);
	}
	
	public static <T> Collection<MergedCell<T>> mergeCells(T[][][] cells,
														   IMergeQuery<T> mergeQuery) {
		Collection<MergedCell<T>> mergeCells = new ArrayList<>();
		for(int m = 0;m < cells.length;m++) {
			T[][] c1 = cells[m];
			for(int n = 0;n < c1.length;n++) {
				T[] c2 = c1[n];
				for(int o = 0;o < c2.length;o++) {
					T entry = c2[o];
					// cells[m][n][o] becomes x=o, y=n, z=m.
					mergeCells.add(new MergedCell<T>(entry, o, o, n, n, m, m));
				}
			}
		}		
		return mergeCells(mergeCells, mergeQuery);
	}
	
	/** Merges cells given by their index. */
	public static <T> Collection<MergedCell<T>> mergeCells2(Map<Point3i, T> cells,
														 	IMergeQuery<T> mergeQuery) {
		Collection<MergedCell<T>> mergeCells = new ArrayList<>();
		for(Map.Entry<Point3i, T> entry: cells.entrySet()) {
			Point3i cellIx = entry.getKey();
			mergeCells.add(new MergedCell<T>(entry.getValue(), cellIx.x, cellIx.x, cellIx.y, cellIx.y, cellIx.z, cellIx.z));
		}
		return mergeCells(mergeCells, mergeQuery);
	}
	
	public static <T> Collection<MergedCell<T>> mergeCells3(Map<T, Collection<Point3i>> cells,
													 		IMergeQuery<T> mergeQuery) {
		Collection<MergedCell<T>> mergeCells = new ArrayList<>();
		for(Map.Entry<T, Collection<Point3i>> entry: cells.entrySet()) {
			for(Point3i cellIx: entry.getValue()) {
			// A value with several points yields one single-point cell per point.
			mergeCells.add(new MergedCell<T>(entry.getKey(), cellIx.x, cellIx.x, cellIx.y, cellIx.y, cellIx.z, cellIx.z));
			}
		}
		return mergeCells(mergeCells, mergeQuery);
	}
	
	
	/**
	 * Each pass expects input of extent one in its own direction. Z merges points into z runs, X
	 * merges equal z runs into x-z rectangles, and Y stacks equal rectangles into boxes. Pass
	 * order matters.
	 */
	public static <T> Collection<MergedCell<T>> mergeCells(Collection<MergedCell<T>> cells,
														   IMergeQuery<T> mergeQuery) {
		// merge runs along z
		Collection<MergedCell<T>> zMergedCells = mergeCells(cells,
														   new PointComp<T>(),
														   new ZRunComp<T>(),
														   new ZRunMerger<T>(),
														   mergeQuery,
														   Dir.Z);
		// Drops this method's references to finished intermediate collections.
		cells = null;
		// merge z runs along x
		Collection<MergedCell<T>> xzMergedCells = mergeCells(zMergedCells,
														    null,
														    new XZRunComp<T>(),
														    new XZRunMerger<T>(),
														    mergeQuery,
														    Dir.X);
		zMergedCells = null;

		// merge xz rectangles along y
		Collection<MergedCell<T>> xyzMergedCells = mergeCells(xzMergedCells,
														    null,
														    null,
														    new XYZRunMerger<T>(),
														    mergeQuery,														    
														    Dir.Y);
		xzMergedCells = null;
		return xyzMergedCells;
	}
	
	private interface Merger<T> {
		/** Start a merged cell from the given cell. */
		MergedCell<T> init(MergedCell<T> cpc);
		/** Return true if 2 cells are exactly adjacent. */
		boolean areCellsAdjacent(MergedCell<T> cp1, MergedCell<T> cp2);
		/** Merge cp2 into cp1.
		 * Result usually is cp1.
		 * Result also should be returned. */
		MergedCell<T> merge(MergedCell<T> cp1, MergedCell<T> cp2);	  
	}
	
	private static <T> Collection<MergedCell<T>> mergeCells(Collection<MergedCell<T>> preMerges,
														  Comparator<MergedCell<T>> optPreSorter,
														  Comparator<MergedCell<T>> optPostSorter,
														  Merger<T> merger,
														  IMergeQuery<T> mergeQuery, Dir dir) {
		Collection<MergedCell<T>> preSorted;
		
		if(optPreSorter != null) {
			// Cells comparing equal, such as two at the same point, collapse to one in the
			// TreeSet.
			preSorted = new TreeSet<>(optPreSorter);
			preSorted.addAll(preMerges);	
		} else {
			preSorted = preMerges;
		}
		MergedCell<T>[] entries = preSorted.toArray(new MergedCell[preSorted.size()]);
		// sorted for the next pass if a post sorter is given
		Collection<MergedCell<T>> result;
		// The post sorter orders this pass's output so the next pass finds its mergeable runs next
		// to each other.
		if(optPostSorter != null)
			result = new TreeSet<>(optPostSorter);
		else
			result = new ArrayList<>();
		

		int n;
		// Greedy: a run stops at the first entry that is not adjacent or that the query refuses,
		// and the scan resumes there. Entries are never reordered to find a longer run.
		for(int m = 0;m < entries.length;m = n) {
			MergedCell<T> prm1 = entries[m];
			MergedCell<T> merged = merger.init(prm1);
			// absorb following entries while they are adjacent and mergeable
			for(n = m+1;n < entries.length;n++) {
				MergedCell<T> prm2 = entries[n];
				
				if(!merger.areCellsAdjacent(merged, prm2)) {
					break;
				}
				
				// The query receives the value accumulated so far, not the first cell's value.
				T mergedVal = mergeQuery.merge(merged.val, prm2.val, dir);
				if(mergedVal == null) {
					break;
				}

				merged = merger.merge(merged, prm2);
				merged.val = mergedVal;
			}
			result.add(merged);
		}
		return result;
	}
	
	/**
	 * Groups cells in the same (y, x) column, in rising z, for the Z pass.
	 */
	private static class PointComp<T> implements Comparator<MergedCell<T>> {
		// order by y, then x, then z
		@Override
		public int compare(MergedCell<T> p1, MergedCell<T> p2) {
			int ydiff = p1.y1-p2.y1;
			if(ydiff != 0)
				return ydiff;
			int xdiff = p1.x1-p2.x1;
			if(xdiff != 0)
				return xdiff;
			return p1.z1-p2.z1;
		}
	}
	
	/**
	 * Puts z runs with equal y and equal z extent next to each other in rising x, ready for the X
	 * pass.
	 */
	private static class ZRunComp<T> implements Comparator<MergedCell<T>> {
		// order by y, z run, then x
		@Override
		public int compare(MergedCell<T> r1, MergedCell<T> r2) {
			int ydiff = r1.y1-r2.y1;
			if(ydiff != 0)
				return ydiff;
			int z1diff = r1.z1-r2.z1;
			if(z1diff != 0)
				return z1diff;
				
			int rzlen1 = (r1.z2)-(r1.z1)+1;			
			int rzlen2 = (r2.z2)-(r2.z1)+1;
			int rzdiff = rzlen1-rzlen2;			
			if(rzdiff != 0)
				return rzdiff;
			return r1.x1-r2.x1;
		}
	}
	
	/**
	 * Puts rectangles with equal x and z extents next to each other in rising y, ready for the Y
	 * pass.
	 */
	private static class XZRunComp<T> implements Comparator<MergedCell<T>> {
		// order by x run, z run, then y
		@Override
		public int compare(MergedCell<T> r1, MergedCell<T> r2) {
			int x1diff = r1.x1-r2.x1;
			if(x1diff != 0)
				return x1diff;
			int rxlen1 = (r1.x2)-(r1.x1)+1;			
			int rxlen2 = (r2.x2)-(r2.x1)+1;
			int rxdiff = rxlen1-rxlen2;
			if(rxdiff != 0)
				return rxdiff;
			int z1diff = r1.z1-r2.z1;
			if(z1diff != 0)
				return z1diff;
				
			int rzlen1 = (r1.z2)-(r1.z1)+1;			
			int rzlen2 = (r2.z2)-(r2.z1)+1;			
			int rzdiff = rzlen1-rzlen2;
			if(rzdiff != 0)
				return rzdiff;
			return r1.y1-r2.y1;
		}
	}
	
	private static class ZRunMerger<T> implements Merger<T> {
		/** Start a merged cell from the given cell. */
		@Override
		public MergedCell<T> init(MergedCell<T> cpc) {
			// Builds a new cell, so merging never mutates the input cells. The z extent starts at
			// z1 because inputs are single points.
			return new MergedCell<>(cpc.val, cpc.x1, cpc.x1, cpc.y1, cpc.y1, cpc.z1, cpc.z1);
		}
		
		@Override
		public boolean areCellsAdjacent(MergedCell<T> cp1,
										MergedCell<T> cp2) {
			// know cp1 is the first entry of the 2
			return (cp1.x1 == cp2.x1) && (cp1.y1 == cp2.y1) &&
				   (cp1.z2 == cp2.z1-1);
		}

		/** Extends and returns cell1. */
		@Override
		public MergedCell<T> merge(MergedCell<T> cell1, 
							 MergedCell<T> cell2) {
			// Valid only because cell2 is a single point along z.
			cell1.z2 = cell2.z1;
			return cell1;
		}	  		
	}
	
	private static class XZRunMerger<T> implements Merger<T> {
		/** Start a merged cell from the given cell. */
		@Override
		public MergedCell<T> init(MergedCell<T> cpc) {
			return new MergedCell<>(cpc.val, cpc.x1, cpc.x1, cpc.y1, cpc.y1, cpc.z1, cpc.z2);
		}
		
		@Override
		public boolean areCellsAdjacent(MergedCell<T> cp1,
										MergedCell<T> cp2) {
			// Both runs must cover exactly the same z range; partly overlapping runs stay
			// separate.
			return (cp1.y1 == cp2.y1) &&
				   (cp1.z1 == cp2.z1) && (cp1.z2 == cp2.z2) &&
				   (cp1.x2 == cp2.x1-1);
		}

		/** Extends and returns cell1. */
		@Override
		public MergedCell<T> merge(MergedCell<T> cell1, 
							 MergedCell<T> cell2) {
			cell1.x2 = cell2.x1;
			return cell1;
		}
	}
	
	private static class XYZRunMerger<T> implements Merger<T> {
		/** Start a merged cell from the given cell. */
		@Override
		public MergedCell<T> init(MergedCell<T> cpc) {
			// Keeps the x and z extents of the rectangle and starts a y extent of one.
			return new MergedCell<>(cpc.val, cpc.x1, cpc.x2, cpc.y1, cpc.y1, cpc.z1, cpc.z2);
		}
	
		@Override
		public boolean areCellsAdjacent(MergedCell<T> cp1,
										MergedCell<T> cp2) {
			// x and z extents must match so the merged cell stays a box
			return (cp1.x1 == cp2.x1) && (cp1.x2 == cp2.x2) &&
				   (cp1.z1 == cp2.z1) && (cp1.z2 == cp2.z2) &&
				   (cp1.y2 == cp2.y1-1);
		}

		/** Extends and returns cell1. */
		@Override
		public MergedCell<T> merge(MergedCell<T> cell1, MergedCell<T> cell2) {
			cell1.y2 = cell2.y1;
			return cell1;
		}
	}
}
