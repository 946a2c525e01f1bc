/* A run of indices from start to end, both included. A new one has neither set and is not valid. */
package com.softsynth.jmsl.util;

public class RunRange {

	private int startIndex = -1;
	private int endIndex = -1;

	public RunRange() {
		super();
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * True when the start is set and the end is not before it.
	 */
	public boolean isValid() {
		return (startIndex >= 0) && (endIndex >= startIndex);
	}

	/**
	 * Number of indices in the run.
	 */
	public int length() {
		return endIndex - startIndex + 1;
	}
}
