package com.softsynth.jmsl.score;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Makes notes and works out their notation: level and accidental from pitch, notehead and stem
 * from the duration constant, and the notated duration, dots and tuplet from a duration in beats.
 */
public class NoteFactory {
	/** Level of MIDI pitch 0 (C, octave -1) on the treble clef, where E4 (64) is level 124. */
	static final int TREBLE_LEVEL_BASE = 87;

	// diatonic step of each pitch class, spelled with sharps and with flats
	private static final int[] sharpSteps = { 0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6 };
	private static final int[] flatSteps = { 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6 };
	private static final boolean[] blackKeys = { false, true, false, true, false, false, true, false,
			true, false, true, false };

	// tuplets tried, in order, when a duration is neither plain nor dotted
	private static final int[] tuplets = { 3, 5, 7 };

	// relative tolerance when matching a duration to a notated value
	private static final double DUR_TOLERANCE = 0.002;

	private static int level(Clef clef, double pitch, int accPref) {
		int p = (int) Math.round(pitch);
		int pc = Math.floorMod(p, 12);
		int step = (accPref == Note.ACC_PREFER_FLAT) ? flatSteps[pc] : sharpSteps[pc];
		return Math.floorDiv(p, 12) * 7 + step + TREBLE_LEVEL_BASE + clef.getClefLevelOffset();
	}

	private static Clef clefOf(Staff staff) {
		return (staff == null || staff.getClef() == null) ? Clef.TREBLE_CLEF : staff.getClef();
	}

	/**
	 * Level of a pitch on a staff, spelled with flats in a flat key and with sharps otherwise.
	 */
	public static int calcLevel(Staff staff, double pitch) {
		int pref = (staff != null && staff.getKeySignature().getKeySignatureType() == KeySignature.FLAT_KEY)
				? Note.ACC_PREFER_FLAT : Note.ACC_PREFER_SHARP;
		return level(clefOf(staff), pitch, pref);
	}

	/**
	 * Sets the pitch, then the level and accidental from the note's staff clef (treble without one)
	 * and its accidental preference. Rests keep their level.
	 */
	public static void setLevelPitch(Note note, double pitch) {
		note.setPitchData(pitch);
		if (note.isRest())
			return;
		Staff staff = note.getTrack() == null ? null : note.getTrack().getStaff();
		note.setLevel(level(clefOf(staff), pitch, note.getAccPref()));
		if (blackKeys[Math.floorMod((int) Math.round(pitch), 12)])
			note.setAcc(note.getAccPref() == Note.ACC_PREFER_FLAT ? Note.ACC_FLAT : Note.ACC_SHARP);
		else
			note.setAcc(Note.ACC_NONE);
	}

	/**
	 * White heads for whole and half notes, black for shorter ones (other head shapes are kept);
	 * no stem on a whole note, up on a grace note, otherwise down from the middle line up, unless
	 * overridden.
	 */
	public static void calcAndSetNoteHeadStemTailInfo(Note note, int noteDur) {
		int head = note.getNoteHeadType();
		if (head == Note.NOTEHEAD_BLACK || head == Note.NOTEHEAD_WHITE)
			note.setNoteHeadType(noteDur <= Note.HALF ? Note.NOTEHEAD_WHITE : Note.NOTEHEAD_BLACK);
		if (!note.getStemInfoOverride()) {
			if (noteDur == Note.WHOLE)
				note.setStemInfo(Note.STEM_NONE);
			else
				note.setStemInfo(!note.isGraceNote() && note.getLevel() >= Score.DEFAULT_LOW_LEVEL + 4 ? Note.STEM_DOWN : Note.STEM_UP);
		}
		note.setNumTails(Math.max(0, noteDur - Note.QUARTER));
	}

	/** Sets the notated duration and the duration data it stands for. */
	public static void calcAndSetDurationData(Note note, int noteDur, int tuplet, int dots) {
		note.setNoteDur(noteDur);
		note.setTuplet(tuplet);
		note.setNumDots(dots);
		note.setDurationData(truncPrecision(notatedDuration(noteDur, tuplet, dots)));
	}

	static double notatedDuration(int noteDur, int tuplet, int dots) {
		double d = Note.coreDurations[noteDur];
		if (tuplet != 0)
			d = Note.tupletDur(tuplet, d);
		double dotted = d;
		for (int i = 1; i <= dots; i++)
			dotted += d / (1 << i);
		return dotted;
	}

	/**
	 * Notated {noteDur, tuplet, dots} for a duration: a plain, dotted or double-dotted value, then a
	 * triplet, quintuplet or septuplet, else the closest plain value.
	 */
	static int[] chooseNotation(double dur) {
		for (int dots = 0; dots <= 2; dots++)
			for (int nd = Note.WHOLE; nd <= Note.TWOHUNDREDFIFTYSIXTH; nd++)
				if (close(dur, notatedDuration(nd, 0, dots)))
					return new int[] { nd, 0, dots };
		for (int t = 0; t < tuplets.length; t++)
			for (int nd = Note.WHOLE; nd <= Note.TWOHUNDREDFIFTYSIXTH; nd++)
				if (close(dur, notatedDuration(nd, tuplets[t], 0)))
					return new int[] { nd, tuplets[t], 0 };
		return new int[] { Note.getIndexOfCoreDuration(findClosestDur(dur)), 0, 0 };
	}

	private static boolean close(double a, double b) {
		return Math.abs(a - b) <= DUR_TOLERANCE * b;
	}

	/** A note with its notation chosen from dur; level and accidental on the treble clef. */
	public static Note makeNote(double pitch, double dur, double vel, double hold) {
		Note note = new Note(null, dur, pitch, vel, hold);
		int[] notation = chooseNotation(dur);
		calcAndSetDurationData(note, notation[0], notation[1], notation[2]);
		note.setHoldData(hold);
		setLevelPitch(note, pitch);
		calcAndSetNoteHeadStemTailInfo(note, notation[0]);
		return note;
	}

	/** Keeps 16 significant digits, dropping the noise of binary arithmetic. */
	public static double truncPrecision(double d) {
		return new BigDecimal(d).round(new MathContext(16)).doubleValue();
	}

	/** The Note.coreDurations value closest to dur. */
	public static double findClosestDur(double dur) {
		double best = Note.coreDurations[0];
		for (int i = 1; i < Note.coreDurations.length; i++)
			if (Math.abs(Note.coreDurations[i] - dur) < Math.abs(best - dur))
				best = Note.coreDurations[i];
		return best;
	}

	/** True when the note's staff has more than one track in use. */
	public static boolean isMultiTrack(Note note) {
		return note.getTrack() != null && note.getTrack().getStaff() != null
				&& note.getTrack().getStaff().isMultiTrack();
	}
}
