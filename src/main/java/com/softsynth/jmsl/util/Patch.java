/* A named connection from one index to another. */
package com.softsynth.jmsl.util;

/**
 * A plain bean with no checks: the name is null and both indices are 0 until set, and any values
 * are accepted.
 */
public class Patch {

	private String name;
	private int fromIndex;
	private int toIndex;

	public Patch() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public void setFromIndex(int fromIndex) {
		this.fromIndex = fromIndex;
	}

	public int getToIndex() {
		return toIndex;
	}

	public void setToIndex(int toIndex) {
		this.toIndex = toIndex;
	}
}
