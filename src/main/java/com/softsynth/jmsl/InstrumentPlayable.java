/* Something that plays itself on an Instrument at a time; returns the time of its next event. */
package com.softsynth.jmsl;

public interface InstrumentPlayable {

	public double play(double time, Composable parent, Instrument i);
}
