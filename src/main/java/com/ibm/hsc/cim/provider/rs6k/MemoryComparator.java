/*
 * Orders long arrays ascending by the value at index 1, ignoring every other element.
 */
package com.ibm.hsc.cim.provider.rs6k;

import java.util.Comparator;

// Orders long[] entries by their element at index 1
class MemoryComparator implements Comparator {
		private int SMALLER = -1;
		private int EQUAL = 0;
		private int GREATER = 1;
		
		/**
		 * Each argument must be a long[] with at least two elements; e.g. {5,10} against {1,20}
		 * returns -1 because 10 < 20. Comparing directly instead of subtracting avoids long
		 * overflow.
		 */
		public int compare(Object arg0, Object arg1) {
			int index = 1;
			long[] rgn1 = (long[])arg0;
			long[] rgn2 = (long[])arg1;
			long n1 = rgn1[index];
			long n2 = rgn2[index];
			
			if(n1 < n2) {
				return SMALLER;
			} else if(n1 == n2) {
				return EQUAL;
			} else {
				return GREATER;
			}
		}
	}
