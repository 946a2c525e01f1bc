package com.softsynth.jmsl.score;

/**
 * Remembers the tied-out notes of one staff and track while a score is rendered, so that the next
 * note or chord at the same pitch can draw its tie back to them. Notes are stored by (int) pitch.
 * The current array collects the notes of the note or chord being rendered; swapTieBuffers makes
 * it the previous array and starts a cleared current one.
 */
public class TieManager {

	/**
	 * Number of pitch slots in each array, one per MIDI pitch.
	 */
	public static final int NUM_PITCHES = 128;

	private Note[] prevTiedNotes = new Note[NUM_PITCHES];
	private Note[] currTiedNotes = new Note[NUM_PITCHES];

	/**
	 * The current notes become the previous ones; the current array is emptied for the next note
	 * or chord.
	 */
	public void swapTieBuffers() {
		Note[] temp = prevTiedNotes;
		prevTiedNotes = currTiedNotes;
		currTiedNotes = temp;
		for (int i = 0; i < currTiedNotes.length; i++) {
			currTiedNotes[i] = null;
		}
	}

	/**
	 * Tied-out notes of the previous note or chord, indexed by (int) pitch; empty slots are null.
	 */
	public Note[] getPrevTiedNotes() {
		return prevTiedNotes;
	}

	public void insertIntoCurrTiedNotesArray(Note note) {
		currTiedNotes[(int) note.getPitchData()] = note;
	}
}
