package com.ralrevio.support.filter.simplifylib;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Simplifies a data source using radial distance and Douglas-Peucker simplification.
 * 
 */
abstract class AbstractSimplify<T extends DataSource> {

	private final T mDataSource;

	/**
	 * Constructor
	 * @param dataSource to operate on  
	 */
	protected AbstractSimplify(T dataSource) {
		mDataSource = dataSource;
	}

	/**
	 * @return the dataSource
	 */
	protected T getDataSource() {
		return mDataSource;
	}

	/**
	 * Simplifies the data
	 * 
	 * @param tolerance    tolerance in the same measurement as the point coordinates  
	 * @param highQuality  excludes distance-based preprocessing step which leads to highest quality simplification  
	 * @return selected points
	 */
	public BitSet simplify(double tolerance, boolean highQuality) {
		return simplify(null, tolerance, highQuality);
	}
	
	/**
	 * Simplifies the data
	 *  
	 * @param selectedPts includes only those points in selectedPts
	 * @param tolerance   tolerance in the same measurement as the point coordinates  
	 * @param highQuality excludes distance-based preprocessing step which leads to highest quality simplification
	 * @return selected points
	 */
	public BitSet simplify(BitSet selectedPts, double tolerance, boolean highQuality) {
		// Squared once so every comparison below can use squared distances without square roots,
		// e.g. tolerance 2 becomes 4.
		double sqTolerance = tolerance * tolerance;
		
		BitSet candidatePts;
		
		if (highQuality) {
			candidatePts = selectedPts;
		} else {
			// The radial pass thins the input, and its result becomes the only set of points the
			// Douglas-Peucker pass may pick from.
			candidatePts = simplifySetRadialDistance(selectedPts, sqTolerance);
		}
		
		return simplifySetDouglasPeucker(candidatePts, sqTolerance);
	}
	
	/**
	 * basic distance-based simplification
	 * @param selectedPts points to consider, or null for all points
	 * @param sqTolerance squared tolerance
	 * @return selected points
	 */
	BitSet simplifySetRadialDistance(BitSet selectedPts, double sqTolerance) {
		// Point 0 is always kept and is the first anchor, even when selectedPts does not include
		// it.
		int len = getDataSource().size(), i, ii;

		BitSet selectedPtIndexes = new BitSet(len);
		selectedPtIndexes.set(0); // always keep the first point
		int prev = 0;
		
		for (i = 1; i < len; i++) {
			if (selectedPts == null || selectedPts.get(i)) {
				// Compares against the last kept point, not the previous index, so a slow run of
				// close points is dropped until one lands beyond tolerance.
				if (getSquareDistance(i, prev) > sqTolerance) {
					selectedPtIndexes.set(i);
					prev = i;
				}
			}
		}

		// i equals len after the loop and prev is below len, so the last index len - 1 is always
		// set.
		if (prev != i) {
			selectedPtIndexes.set(i - 1); // always keep the last point
		}
		
		return selectedPtIndexes;
	}

	/**
	 * Inclusive index bounds of a segment still to be examined.
	 */
	private static class Range {
		private Range(int f, int l) {
			first = f;
			last = l;
		}

		int first, last;
	}

	/**
	 * simplification using optimized Douglas-Peucker algorithm with recursion
	 * elimination
	 * 
	 * @param selectedPts points to consider, or null for all points
	 * @param sqTolerance squared tolerance
	 * @return selected points
	 */
	BitSet simplifySetDouglasPeucker(BitSet selectedPts, double sqTolerance) {
		int len = getDataSource().size(), i, maxi;

		BitSet selectedPtIndexes = new BitSet(len);
		selectedPtIndexes.set(0);  // always keep first point
		// Needs at least one point; with an empty source len - 1 is -1 and BitSet.set throws.
		selectedPtIndexes.set(len - 1);  // always keep last point

		// Explicit stack of ranges instead of recursion; taking from the end keeps removal cheap.
		List<Range> ranges = new ArrayList<Range>(); 
		ranges.add(new Range(0, len - 1));
		while (!ranges.isEmpty()) {
			Range range = ranges.remove(ranges.size() - 1);
			double maxSqDist = 0.0;

			/* find index of point with maximum square distance from first and last point */
			maxi = -1;
			for (i = range.first + 1; i < range.last; i++) {
				if (selectedPts == null || selectedPts.get(i)) {
					double sqDist = getSquareSegmentDistance(i, range.first, range.last);
					// Strict comparison keeps the earliest index on ties.
					if (sqDist > maxSqDist) {
						maxi = i;
						maxSqDist = sqDist;
					}
				}
			}

			// Within tolerance, every interior point of this range is dropped.
			if (maxSqDist > sqTolerance) {
				selectedPtIndexes.set(maxi);
				// Both halves share maxi as an endpoint, so it anchors the segments on each side.
				ranges.add(new Range(range.first, maxi));
				ranges.add(new Range( maxi, range.last));
			}
		}
		
		return selectedPtIndexes;
	}

	/**
	 * Squared distance between the points at indexes i and prev.
	 */
	public abstract double getSquareDistance(int i, int prev);

	/**
	 * Squared distance of the point at index i from the segment between the points at indexes j and k.
	 */
	public abstract double getSquareSegmentDistance(int i, int j, int k);

}
