/* Integer range helpers. */
package com.softsynth.jmsl;

public class Limits {

	/**
	 * True when lo <= v <= hi.
	 */
	public static boolean within(int v, int lo, int hi) {
		return (v >= lo) && (v <= hi);
	}

	/**
	 * v moved into lo..hi.
	 */
	public static int clipTo(int v, int lo, int hi) {
		if (v < lo) {
			return lo;
		}
		if (v > hi) {
			return hi;
		}
		return v;
	}
}
