/* A named sound maker. data holds duration, pitch, velocity, hold and any further dimensions. */
package com.softsynth.jmsl;

public interface Instrument {

	public String getName();

	public void setName(String name);

	/**
	 * Starts a note; returns the time of the next event.
	 */
	public double play(double time, double timeStretch, double[] data);

	/**
	 * Changes a sounding note; returns the time of the next event.
	 */
	public double update(double time, double timeStretch, double[] data);
}
