/*
 * Orders two-element Object arrays by the size of the Vector at index 1; the constructor's self
 * array holds a byte and a cloned Vector in that shape.
 */
package com.ibm.hsc.cim.provider.rs6k;

import java.util.Comparator;
import java.util.Vector;

class CPUComparator implements Comparator {
	Object[] self = new Object[2];

	CPUComparator() {

	}
	CPUComparator(Byte inst, Vector vec) {
			self[0] = inst;
			self[1] = vec.clone();
	}

	public int compare(Object o1, Object o2){
		int this_size = ((Vector)((Object[])o1)[1]).size();
		int other_size = ((Vector)((Object[])o2)[1]).size();
		if(this_size == other_size)
			return 0;
		if(this_size > other_size)
			return 1;
		else
			return -1;

	}



}
