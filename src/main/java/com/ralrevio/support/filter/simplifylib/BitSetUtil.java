package com.ralrevio.support.filter.simplifylib;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Collection of BitSet utility methods.
 */
public class BitSetUtil {

	/**
	 * @param from an array 
	 * @param to   array to fill if large enough, otherwise the type of the returned array
	 * @param bits indexes of the elements to copy
	 * @return the elements of from whose indexes are set in bits
	 */
	public static <E> E[] subArrary(E[] from, E[] to, BitSet bits) {
		// Sized to the number of set bits.
		List<E> list = new ArrayList<E>(bits.cardinality());
		
		int i = 0;
		
		for (;;) {
			// nextSetBit returns -1 once no set bit remains at or after i.
			i = bits.nextSetBit(i);
			if (i < 0) { break; }
			list.add(from[i]);
			i++;
		}
		
		// If to is long enough it is filled and returned; otherwise a new array of its runtime
		// type is made.
		return list.toArray(to);
	}

}
