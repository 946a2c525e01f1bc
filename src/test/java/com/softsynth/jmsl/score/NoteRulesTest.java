/*
 * Checks the rules that Note and its helpers apply. It covers how a duration becomes a notated
 * value, dots and tuplet, how addNote fills a measure's track and then moves on, and how chords
 * are built and reordered. It also covers what performance data a note hands to an instrument, how
 * pitches map to staff levels and names on each clef, grace notes and clones, and key signature
 * equality. Each test builds its own Score or KeySignature and reads the results back through
 * getters.
 */
package com.softsynth.jmsl.score;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NoteRulesTest {

	/**
	 * Makes a note with pitch 60 and amplitude 0.5 whose hold equals its duration, then checks the
	 * notated value, dot count and tuplet chosen for dur; each message names the duration so a
	 * failing case can be told apart.
	 */
	private static void assertNotation(double dur, int noteDur, int dots, int tuplet) {
		Note n = NoteFactory.makeNote(60, dur, 0.5, dur);
		assertEquals("noteDur of " + dur, noteDur, n.getNoteDur());
		assertEquals("dots of " + dur, dots, n.getNumDots());
		assertEquals("tuplet of " + dur, tuplet, n.getTuplet());
	}

	@Test
	public void durationChoosesNotation() {
		assertNotation(4.0, Note.WHOLE, 0, 0);
		// 0.75 is 0.5 plus 0.25, so an eighth with one dot.
		assertNotation(0.75, Note.EIGHTH, 1, 0);
		// 1.75 is 1 + 0.5 + 0.25, so a quarter with two dots.
		assertNotation(1.75, Note.QUARTER, 2, 0);
		// Three eighths in the time of two fill one beat, so each lasts 1/3.
		assertNotation(1.0 / 3, Note.EIGHTH, 0, 3);
		// 0.6666 is not exactly 2/3, yet it still reads as a quarter triplet, so the match allows
		// a small error.
		assertNotation(0.6666, Note.QUARTER, 0, 3);
		// Five quarters in the time of four give 4/5 = 0.8 each.
		assertNotation(0.8, Note.QUARTER, 0, 5);
		// no notated value fits: the closest plain one
		assertNotation(0.7, Note.EIGHTH, 0, 0);
		// The second number is the duration, so this is a half note, drawn with the white
		// notehead.
		Note white = NoteFactory.makeNote(60, 2.0, 0.5, 1);
		assertEquals(Note.NOTEHEAD_WHITE, white.getNoteHeadType());
		// A value of 1.0 under a 3-tuplet lasts 1.0 * 2 / 3.
		assertEquals(2.0 / 3, Note.tupletDur(3, 1.0), 1e-12);
	}

	@Test
	public void fullTrackMovesOnAndOverflowIsMarked() {
		Score score = new Score(1, 800, 600);
		// A 2/4 measure holds 2 beats.
		score.addMeasure(2, 4);
		Note first = score.addNote(1.0, 60, 0.5, 0.8);
		// Only 1 beat is left, so the 2.0 note stays in measure 0 and is flagged as overflowing,
		// while the note before it is not.
		Note over = score.addNote(2.0, 62, 0.5, 0.8);
		assertTrue(over.getOverflow());
		assertFalse(first.getOverflow());
		// The track is now full, so a second measure is appended and takes the 2/4 time signature.
		Note next = score.addNote(1.0, 64, 0.5, 0.8);
		assertEquals(2, score.size());
		assertEquals(1, next.getMeasureIndex());
		assertEquals(2, score.getMeasure(1).getTimeSig().getNumerator());
		// rewind puts the cursor back at the first measure, per staff and track
		score.rewind();
		// Track 1 of measure 0 is still empty, so after the rewind the note lands there.
		score.setCurrentTrackNumber(1);
		assertEquals(0, score.addNote(1.0, 67, 0.5, 0.8).getMeasureIndex());
	}

	@Test
	public void chordsKeepOrderAndRefuseDuplicates() {
		Score score = new Score(1, 800, 600);
		score.addMeasure();
		Note handle = score.addNote(1.0, 64, 0.5, 0.8);
		// addInterval returns the new chord tone, whose handle is the note it was added to.
		Note g4 = handle.addInterval(67);
		assertEquals(67, g4.getPitchData(), 0);
		assertSame(handle, g4.getHandle());
		// A pitch already in the chord, whether a chord tone or the handle's own, is refused with
		// null.
		assertNull(handle.addInterval(67));
		assertNull(handle.addInterval(64));
		// A tone below the handle is accepted, so chord tones are not kept sorted as they are
		// added.
		Note c4 = handle.addInterval(60);
		assertSame(c4, Note.getRoot(handle));
		assertSame(g4, Note.getHighest(c4));
		assertSame(c4, Note.getLowest(handle));
		// The sorted array runs lowest to highest and includes the handle: 60, 64, 67.
		Note[] sorted = Note.getSortedChord(handle);
		assertEquals(60, sorted[0].getPitchData(), 0);
		assertEquals(67, sorted[2].getPitchData(), 0);
		// the lowest tone becomes the handle and takes the old handle's place in the track
		Note.resortChord(handle);
		Track track = handle.getTrack();
		assertSame(c4, track.getNote(0));
		assertNull(c4.getHandle());
		// The new handle's intervals are the old handle and 67, in that order.
		assertEquals(2, c4.getIntervals().size());
		assertSame(handle, c4.getIntervals().elementAt(0));
		// A note with pitch, amplitude and hold all 0 refuses chord tones.
		assertNull(score.addNote(1.0, 0, 0, 0).addInterval(60));
		// a marked tone added to a handle without marks keeps its marks
		Note accented = NoteFactory.makeNote(72, 1.0, 0.5, 0.8);
		accented.addMark(Note.MARK_ACCENT);
		// This overload adds a prepared note rather than a pitch.
		c4.addInterval(accented);
		assertEquals(Note.MARK_ACCENT, accented.getMark());
	}

	@Test
	public void performanceDataFollowsMarksOctavesAndTies() {
		Score score = new Score(1, 800, 600);
		score.addMeasure(4, 4);
		Note staccato = score.addNote(1.0, 60, 0.5, 0.8);
		staccato.setMark(Note.MARK_STACCATO);
		// Performance data is laid out as duration, pitch, amplitude, hold, so index 3 is the hold
		// sent to the instrument; with staccato it is 0.5 instead of the written 0.8.
		assertEquals(0.5, staccato.getPerformanceData()[3], 1e-12);
		Note octave = score.addNote(1.0, 62, 0.5, 0.8);
		octave.set8va(true);
		// 8va raises only the played pitch by 12, from 62 to 74; the written pitch stays 62.
		assertEquals(74, octave.getPerformanceData()[1], 0);
		assertEquals(62, octave.getPitchData(), 0);
		Note chord = score.addNote(1.0, 64, 0.5, 0.8);
		// A chord tone's performance duration is 0, so playing it does not advance time.
		assertEquals(0, chord.addInterval(67).getPerformanceData()[0], 0);
		// a tie run across the barline: the first note holds through to the last one's hold
		Note tied = score.addNote(1.0, 65, 0.5, 0.9);
		tied.setTiedOut(true);
		// Four 1-beat notes fill the 4/4 measure, so this note opens measure 1 and is marked tied
		// in from the note before.
		Note end = score.addNote(2.0, 65, 0.5, 1.5);
		assertEquals(1, end.getMeasureIndex());
		assertTrue(end.getTiedIn());
		// The first note's 1.0 duration plus the last note's 1.5 hold gives 2.5.
		assertEquals(1.0 + 1.5, tied.getPerformanceData()[3], 1e-12);
		assertEquals(1.5, end.getPerformanceData()[3], 1e-12);
	}

	@Test
	public void levelsAndNamesRoundTripOnEachClef() {
		Score score = new Score(1, 800, 600);
		Staff staff = score.addMeasure().getStaff(0);
		// In treble clef, E4 sits on the bottom line at level 124 and F5 on the top line at 132;
		// levels rise by one per line or space.
		assertEquals(124, NoteFactory.calcLevel(staff, 64));
		assertEquals(132, NoteFactory.calcLevel(staff, 77));
		Clef[] clefs = { Clef.TREBLE_CLEF, Clef.ALTO_CLEF, Clef.TENOR_CLEF, Clef.BASS_CLEF };
		String[] middleLine = { "B4", "C4", "A3", "D3" };
		// These are the semitone offsets of C D E F G A B within an octave.
		int[] whiteKeys = { 0, 2, 4, 5, 7, 9, 11 };
		for (int c = 0; c < clefs.length; c++) {
			staff.setClef(clefs[c]);
			int offset = clefs[c].getClefLevelOffset();
			for (int octave = 1; octave <= 7; octave++)
				for (int k = 0; k < whiteKeys.length; k++) {
					// For example, octave 4 with k = 0 gives 12 * 5 + 0 = 60, which is C4.
					int pitch = 12 * (octave + 1) + whiteKeys[k];
					int level = NoteFactory.calcLevel(staff, pitch);
					assertEquals("CDEFGAB".substring(k, k + 1), NoteNamer.getPitchName(level, offset));
					assertEquals(octave, NoteNamer.getOctaveName(level, offset));
				}
			// Level 128 is the middle line, so the clef offset alone sets its name.
			assertEquals(middleLine[c], NoteNamer.getPitchName(128, offset) + NoteNamer.getOctaveName(128, offset));
		}
		staff.setClef(Clef.BASS_CLEF);
		// In bass clef, G2 (43) is on the bottom line and A3 (57) on the top line.
		assertEquals(124, NoteFactory.calcLevel(staff, 43));
		assertEquals(132, NoteFactory.calcLevel(staff, 57));
		// black keys take the level of the note below with a sharp, above with a flat
		staff.setClef(Clef.TREBLE_CLEF);
		Note sharp = score.addNote(1.0, 61, 0.5, 0.8);
		Note flat = score.addNote(1.0, 61, 0.5, 0.8);
		flat.setAccPref(Note.ACC_PREFER_FLAT);
		// Level and accidental are read after the track is laid out.
		staff.getTrack(0).layoutChildren();
		assertEquals(122, sharp.getLevel());
		assertEquals(Note.ACC_SHARP, sharp.getAcc());
		assertEquals(123, flat.getLevel());
		assertEquals(Note.ACC_FLAT, flat.getAcc());
	}

	@Test
	public void graceNotesAndClonesCarryTheirParts() {
		Score score = new Score(1, 800, 600);
		score.addMeasure();
		Note note = score.addNote(1.0, 64, 0.5, 0.8);
		Note grace = note.addGraceNote(62, 0.25, 0.5, 0.2, true, true, false, false, true, Note.MARK_ACCENT);
		assertTrue(grace.isGraceNote());
		assertSame(note, grace.getGraceNoteHandle());
		assertSame(note.getTrack(), grace.getTrack());
		// A 0.25 grace note is notated as a sixteenth.
		assertEquals(Note.SIXTEENTH, grace.getNoteDur());
		assertEquals(2, grace.getMarks().size());
		Note second = note.addGraceNote(NoteFactory.makeNote(65, 0.25, 0.5, 0.2));
		// A grace note can hold chord tones of its own; the clone checked below copies them.
		second.addInterval(69);
		assertTrue(grace.isFirstGraceNote());
		assertFalse(second.isFirstGraceNote());
		// a grace note's stem is up, even above the middle line
		Note high = note.addGraceNote(79, 0.25, 0.5, 0.2, false, false, false, false, false, Note.MARK_NONE);
		note.getTrack().layoutChildren();
		assertEquals(Note.STEM_UP, high.getStemInfo());
		note.addInterval(67);
		note.setDynamic(Note.DYNAMIC_MF);
		// The test expects the clone to copy the data array rather than share it, to drop chord
		// tones, to copy the three grace notes together with their chord tones, and to keep the
		// dynamic.
		Note clone = Note.cloneNote(note);
		assertNotSame(note.getData(), clone.getData());
		assertArrayEquals(note.getData(), clone.getData(), 0);
		assertTrue(clone.getIntervals().isEmpty());
		assertEquals(3, clone.getGraceNotes().size());
		assertNotSame(grace, clone.getGraceNotes().elementAt(0));
		assertEquals(1, ((Note) clone.getGraceNotes().elementAt(1)).getIntervals().size());
		assertEquals(Note.DYNAMIC_MF, clone.getDynamic());
		assertTrue(note.toString().startsWith("NOTE Chord handle with 1 intervals"));
		assertTrue(note.toString().contains("Measure 0, Staff 0"));
	}

	@Test
	public void keySignaturesCancelAndCompare() {
		KeySignature three = new KeySignature();
		three.setKeySignatureType(KeySignature.FLAT_KEY);
		three.setNumAccidentals(3);
		// The cancelling signature keeps the count of 3 yet is not equal to the original, so
		// equality also depends on the cancelling flag.
		KeySignature cancel = KeySignature.getCancellingKeySignature(three);
		assertTrue(cancel.isCancelling());
		assertEquals(3, cancel.getNumAccidentals());
		assertFalse(cancel.equals(three));
		KeySignature same = new KeySignature();
		same.setKeySignatureType(KeySignature.FLAT_KEY);
		same.setNumAccidentals(3);
		// Two signatures with the same type and count are equal and hash alike, as equals and
		// hashCode require.
		assertEquals(three, same);
		assertEquals(three.hashCode(), same.hashCode());
		// the key names are hidden and blank, so only the empty name is recognised: no accidentals
		assertEquals(new KeySignature(), KeySignature.keyNameToKeySignature(""));
	}
}
