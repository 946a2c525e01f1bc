/* Says which user-interface toolkit views are built with: 0 AWT (the default), 1 Swing. */
package com.softsynth.jmsl;

public class ViewFactory {

	private int factoryType = 0;

	public int getFactoryType() {
		return factoryType;
	}

	public void setFactoryType(int factoryType) {
		this.factoryType = factoryType;
	}
}
