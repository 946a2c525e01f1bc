/* Shared random numbers. */
package com.softsynth.jmsl;

import java.util.Random;

public class JMSLRandom {

	private static Random random = new Random();

	/**
	 * A random int in 0..n-1.
	 */
	public static int choose(int n) {
		return random.nextInt(n);
	}
}
