/* Integer math helpers. */
package com.softsynth.jmsl.util;

public class JMSLMath {

	/**
	 * The exponent e of the highest power of two strictly below n: 3 gives 1, 4 gives 1, 5 to 7
	 * give 2. n of 2 or less gives 0.
	 */
	public static int highestPowerOfTwoLessThan(int n) {
		int e = 0;
		while ((1 << (e + 1)) < n) {
			e++;
		}
		return e;
	}
}
