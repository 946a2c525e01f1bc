package com.softsynth.jmsl.score;

import com.softsynth.jmsl.util.TimeSignature;

import java.util.Enumeration;
import java.util.Vector;

/** A score's measures in order. */
public class ScoreCollection {
	private Vector measures = new Vector();
	private Score score;

	public ScoreCollection(Score score) {
		this.score = score;
	}

	public Enumeration elements() {
		return measures.elements();
	}

	public int size() {
		return measures.size();
	}

	public Measure getMeasure(int i) {
		return (Measure) measures.elementAt(i);
	}

	public int indexOf(Measure m) {
		return measures.indexOf(m);
	}

	void insertMeasureAt(Measure m, int i) {
		measures.insertElementAt(m, i);
	}

	void removeMeasure(Measure m) {
		measures.removeElement(m);
	}

	/**
	 * Inserts, before the given measure, a new empty one with its meter and its staves' clefs, keys
	 * and instruments, and returns it.
	 */
	public Measure insertMeasure(Measure before) {
		TimeSignature ts = before.getTimeSig();
		Measure m = score.makeMeasure(ts.getNumerator(), ts.getDenominator(), before);
		measures.insertElementAt(m, indexOf(before));
		return m;
	}
}
