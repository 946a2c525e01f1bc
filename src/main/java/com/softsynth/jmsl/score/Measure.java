/*
 * Holds one measure of a score: its meter, tempo, barline and repeat flags, line-position flags
 * and layout place, plus one Staff per score staff. The constructor builds staff i with index i
 * and the score's track count per staff. insertStaff and removeStaff renumber all staves
 * afterwards, so each staff's index keeps matching its slot. getMeterDuration and timeStretch
 * together give a measure's length in seconds.
 */
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Composable;
import com.softsynth.jmsl.util.TimeSignature;

import java.awt.geom.Point2D;
import java.util.Vector;

/** One measure of a score: its meter, tempo, barline settings and one staff per score staff. */
public class Measure implements Composable {
	public static final double DEFAULT_TEMPO = 60.0;

	private Vector staves = new Vector();
	private Score score;
	private int measureIndex;
	private TimeSignature timeSig;
	/**
	 * Each measure starts at 60 BPM, so timeStretch is 1 second per beat until setTempo is called.
	 */
	private Tempo tempo = new Tempo(DEFAULT_TEMPO);
	private boolean repeatStart;
	private boolean repeatEnd;
	private int numRepeats;
	private boolean doubleBar;
	private boolean periodDoubleBar;
	private String measureText;
	private boolean beginningOfLine;
	private boolean endOfLine;
	private Point2D drawingAnchor = new Point2D.Double();
	private double width;

	public Measure(Score score, TimeSignature timeSig) {
		this.score = score;
		this.timeSig = timeSig;
		// Reads the staff count from score, so score must not be null and must already report its
		// staff count.
		for (int i = 0; i < score.getNumStaves(); i++)
			staves.addElement(new Staff(this, i, score.getNumTracksPerStaff()));
	}

	public int size() {
		return staves.size();
	}

	public Object get(int i) {
		return staves.elementAt(i);
	}

	public Staff getStaff(int i) {
		return (Staff) staves.elementAt(i);
	}

	void insertStaff(Staff staff, int i) {
		staves.insertElementAt(staff, i);
		// Staves after slot i have moved up one place, so their stored indices would be stale
		// without renumbering.
		reindexStaves();
	}

	Staff removeStaff(int i) {
		Staff staff = getStaff(i);
		staves.removeElementAt(i);
		reindexStaves();
		return staff;
	}

	private void reindexStaves() {
		for (int i = 0; i < size(); i++)
			getStaff(i).setStaffIndex(i);
	}

	public int getMeasureIndex() {
		return measureIndex;
	}

	void setMeasureIndex(int i) {
		measureIndex = i;
	}

	public Score getScore() {
		return score;
	}

	public TimeSignature getTimeSig() {
		return timeSig;
	}

	/** Length of the meter in beats (quarter notes). */
	public double getMeterDuration() {
		// The 4.0 makes the division floating point: 6/8 gives 6 * 4.0 / 8 = 3.0 beats.
		return timeSig.getNumerator() * 4.0 / timeSig.getDenominator();
	}

	public Tempo getTempo() {
		return tempo;
	}

	public void setTempo(double bpm) {
		// Puts a new Tempo in place, so a Tempo returned earlier by getTempo is not changed by
		// this call.
		tempo = new Tempo(bpm);
	}

	/** Seconds per beat: 60 / BPM. */
	public double timeStretch() {
		// At 120 BPM this gives 0.5; in 4/4 a measure then lasts 4.0 * 0.5 = 2 seconds.
		return 60.0 / tempo.getBPM();
	}

	public double getTimeStretch() {
		return timeStretch();
	}

	public boolean getRepeatStart() {
		return repeatStart;
	}

	public void setRepeatStart(boolean b) {
		repeatStart = b;
	}

	public boolean getRepeatEnd() {
		return repeatEnd;
	}

	public void setRepeatEnd(boolean b) {
		repeatEnd = b;
	}

	public void setRepeats(int n) {
		numRepeats = n;
	}

	public int getNumRepeats() {
		return numRepeats;
	}

	public boolean getDoubleBar() {
		return doubleBar;
	}

	public void setDoubleBar(boolean b) {
		doubleBar = b;
	}

	/** A final double bar, thin then thick. */
	public boolean getPeriodDoubleBar() {
		return periodDoubleBar;
	}

	public void setPeriodDoubleBar(boolean b) {
		periodDoubleBar = b;
	}

	public String getMeasureText() {
		return measureText;
	}

	public void setMeasureText(String s) {
		measureText = s;
	}

	public boolean isBeginningOfLine() {
		return beginningOfLine;
	}

	public boolean isEndOfLine() {
		return endOfLine;
	}

	void setLinePosition(boolean beginning, boolean end) {
		beginningOfLine = beginning;
		endOfLine = end;
	}

	/** Top-left of the measure, zoomed pixels; set by the layout. */
	public Point2D getDrawingAnchor() {
		// Returns the field itself, not a copy, so the layout can move it in place.
		return drawingAnchor;
	}

	/** Unzoomed width; set by the layout. */
	public double getWidth() {
		return width;
	}

	void setWidth(double w) {
		width = w;
	}
}
