package com.softsynth.jmsl.score;

/**
 * Where a stem starts (yLevel, the vertical middle of the head it leaves) and how long it is.
 * A grace note's black head is drawn a quarter head height (3 px per zoom unit) above the normal
 * head box, so adjustForGraceNote moves the stem's start up to that head's middle.
 */
public class StemPos {

	private double stemLength;
	private double yLevel;

	public StemPos(double stemLength, double yLevel) {
		this.stemLength = stemLength;
		this.yLevel = yLevel;
	}

	/**
	 * zoom is the grace note's own (already reduced) zoom.
	 */
	public void adjustForGraceNote(double zoom) {
		yLevel -= NoteRenderer.NOTE_HEAD_HEIGHT * zoom / 4.0;
	}

	public double getStemLength() {
		return stemLength;
	}

	public double getyLevel() {
		return yLevel;
	}
}
