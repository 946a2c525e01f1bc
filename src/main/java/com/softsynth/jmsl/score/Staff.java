package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Instrument;

import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

/** One staff of a measure: its clef, key, instrument and tracks (voices). */
public class Staff {
	/** Unzoomed gap above the top line, and below the bottom line, inside the staff's box. */
	public static final int SPACE_ABOVE = 48;
	public static final int SPACE_BELOW = 48;
	/** Unzoomed height of the five lines, four spaces of 12. */
	public static final int LINES_HEIGHT = 48;

	private Vector tracks = new Vector();
	private Measure measure;
	private int staffIndex;
	private Clef clef = Clef.TREBLE_CLEF;
	private KeySignature keySignature = new KeySignature();
	private Instrument instrument;
	private Point2D drawingAnchor = new Point2D.Double();

	public Staff(Measure measure, int staffIndex, int numTracks) {
		this.measure = measure;
		this.staffIndex = staffIndex;
		for (int i = 0; i < numTracks; i++)
			tracks.addElement(new Track(this, i));
	}

	public int size() {
		return tracks.size();
	}

	public Object get(int i) {
		return tracks.elementAt(i);
	}

	public Enumeration elements() {
		return tracks.elements();
	}

	public Track getTrack(int i) {
		return (Track) tracks.elementAt(i);
	}

	public int getStaffIndex() {
		return staffIndex;
	}

	void setStaffIndex(int i) {
		staffIndex = i;
	}

	public Measure getMeasure() {
		return measure;
	}

	public Score getScore() {
		return measure.getScore();
	}

	public Clef getClef() {
		return clef;
	}

	public void setClef(Clef clef) {
		this.clef = clef;
	}

	public KeySignature getKeySignature() {
		return keySignature;
	}

	public void setKeySignature(KeySignature k) {
		keySignature = k;
	}

	public Instrument getInstrument() {
		return instrument;
	}

	public void setInstrument(Instrument ins) {
		instrument = ins;
	}

	public int getNonEmptyTrackCount() {
		int n = 0;
		for (int i = 0; i < size(); i++)
			if (!getTrack(i).isEmpty())
				n++;
		return n;
	}

	public boolean isMultiTrack() {
		return getNonEmptyTrackCount() > 1;
	}

	/** Top of the staff's box, zoomed pixels; set by the layout. */
	public Point2D getDrawingAnchor() {
		return drawingAnchor;
	}

	public int getSpaceAbove() {
		return SPACE_ABOVE;
	}

	/** Zoomed y pixel of the top staff line. */
	public double levelOfTopLine() {
		return drawingAnchor.getY() + getSpaceAbove() * getScore().getScoreLayoutManager().getZoom();
	}
}
