/* The default instrument: it makes no sound, keeps its name and returns time + duration * timeStretch. */
package com.softsynth.jmsl;

public class InstrumentAdapter implements Instrument {

	private String name = "Instrument";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double play(double time, double timeStretch, double[] data) {
		return time + data[0] * timeStretch;
	}

	public double update(double time, double timeStretch, double[] data) {
		return time + data[0] * timeStretch;
	}
}
