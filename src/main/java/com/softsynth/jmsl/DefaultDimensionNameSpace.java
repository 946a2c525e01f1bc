/* The shared four-dimension name space: duration, pitch, velocity, hold. */
package com.softsynth.jmsl;

public class DefaultDimensionNameSpace implements DimensionNameSpace {

	private static DefaultDimensionNameSpace instance = new DefaultDimensionNameSpace();

	private static final String[] names = { "duration", "pitch", "velocity", "hold" };

	/**
	 * A quarter note of middle C, as a new graphical Note gets.
	 */
	private static final double[] defaults = { 1.0, 60, 0.2, 0.8 };

	private DefaultDimensionNameSpace() {
		super();
	}

	public static DefaultDimensionNameSpace instance() {
		return instance;
	}

	public int dimension() {
		return names.length;
	}

	public double getDefault(int dimension) {
		return defaults[dimension];
	}

	public String getDimensionName(int dimension) {
		return names[dimension];
	}
}
