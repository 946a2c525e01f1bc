package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Instrument;

import java.util.Vector;

/** The instruments of a score, in staff order: Score.setOrchestra gives instrument i to staff i. */
public class Orchestra {
	private Vector instruments = new Vector();

	public void addInstrument(Instrument ins, String name) {
		ins.setName(name);
		instruments.addElement(ins);
	}

	public int size() {
		return instruments.size();
	}

	public Instrument getInstrument(int i) {
		return (Instrument) instruments.elementAt(i);
	}
}
