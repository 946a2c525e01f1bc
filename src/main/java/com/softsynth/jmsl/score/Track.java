package com.softsynth.jmsl.score;

import com.softsynth.jmsl.Instrument;

import java.util.Enumeration;
import java.util.Vector;

/** One voice of a staff in one measure: its notes in time order. */
public class Track {
	private Vector children = new Vector();
	private Staff staff;
	private int trackIndex;

	public Track(Staff staff, int trackIndex) {
		this.staff = staff;
		this.trackIndex = trackIndex;
	}

	public int size() {
		return children.size();
	}

	public Object get(int i) {
		return children.elementAt(i);
	}

	public Enumeration elements() {
		return children.elements();
	}

	public boolean isEmpty() {
		return children.isEmpty();
	}

	public Vector getChildren() {
		return children;
	}

	public Note getNote(int i) {
		return (Note) children.elementAt(i);
	}

	/** Puts the note at index i, with its chord tones and grace notes, into this track. */
	public void insertNote(Note note, int i) {
		children.insertElementAt(note, i);
		note.setTrack(this);
		Note.setIntervalsToTrackOfHandle(note);
		Note.setGraceNotesToTrackOfParent(note);
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	void setTrackIndex(int i) {
		trackIndex = i;
	}

	public Staff getStaff() {
		return staff;
	}

	public Score getScore() {
		return staff.getScore();
	}

	public Instrument getInstrument() {
		return staff.getInstrument();
	}

	/** True when no later track of the staff holds notes. */
	public boolean isBottomTrack() {
		for (int i = trackIndex + 1; i < staff.size(); i++)
			if (!staff.getTrack(i).isEmpty())
				return false;
		return true;
	}

	/** Sum of the notes' durations, in beats. */
	public double getDuration() {
		double d = 0;
		for (int i = 0; i < size(); i++)
			d += getNote(i).getDurationData();
		return d;
	}

	/**
	 * Sets each note's level and accidental from its pitch and the staff's clef, then its notehead
	 * and stem. Chord tones and grace notes are laid out too. With several voices on the staff, the
	 * first voice takes stems up and the others stems down; a chord's stem follows the note
	 * furthest from the middle line.
	 */
	public void layoutChildren() {
		boolean multi = staff.isMultiTrack();
		for (int i = 0; i < size(); i++) {
			Note note = getNote(i);
			layoutNote(note, multi);
			for (int k = 0; k < note.getGraceNotes().size(); k++)
				layoutNote((Note) note.getGraceNotes().elementAt(k), multi);
		}
	}

	private void layoutNote(Note note, boolean multi) {
		layoutLevel(note);
		for (Enumeration e = note.getIntervals().elements(); e.hasMoreElements();)
			layoutLevel((Note) e.nextElement());
		NoteFactory.calcAndSetNoteHeadStemTailInfo(note, note.getNoteDur());
		if (note.getStemInfoOverride() || note.getNoteDur() == Note.WHOLE || note.isGraceNote())
			return;
		// a single note and a grace note keep the stem calcAndSetNoteHeadStemTailInfo gave them
		int middle = Score.DEFAULT_LOW_LEVEL + 4;
		if (multi)
			note.setStemInfo(trackIndex == 0 ? Note.STEM_UP : Note.STEM_DOWN);
		else if (note.isChord())
			note.setStemInfo((Note.getHighest(note).getLevel() - middle) >= (middle - Note.getLowest(note).getLevel())
					? Note.STEM_DOWN : Note.STEM_UP);
	}

	private void layoutLevel(Note note) {
		if (note.isRest())
			note.setLevel(Score.REST_LEVEL);
		else
			NoteFactory.setLevelPitch(note, note.getPitchData());
	}
}
