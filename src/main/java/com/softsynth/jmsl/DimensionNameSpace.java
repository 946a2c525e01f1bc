/* Names and default values of the dimensions of a data array (slot 0 duration, 1 pitch, 2 velocity, 3 hold, then any more). */
package com.softsynth.jmsl;

public interface DimensionNameSpace {

	public int dimension();

	public double getDefault(int dimension);

	public String getDimensionName(int dimension);
}
