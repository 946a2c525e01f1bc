/* Something whose data array and dimension name space can be read and replaced. */
package com.softsynth.jmsl;

public interface DimensionNameSpaceEditable {

	public void setDimensionNameSpace(DimensionNameSpace ds);

	public DimensionNameSpace getDimensionNameSpace();

	public double[] getDoubleArray();

	public void setDoubleArray(double[] values);
}
