package com.softsynth.jmsl.score;

/** A measure's tempo in beats (quarter notes) per minute. */
public class Tempo {
	private double bpm;

	public Tempo(double bpm) {
		this.bpm = bpm;
	}

	public double getBPM() {
		return bpm;
	}

	public boolean equals(Object o) {
		return (o instanceof Tempo) && ((Tempo) o).bpm == bpm;
	}

	public int hashCode() {
		return Double.hashCode(bpm);
	}
}
