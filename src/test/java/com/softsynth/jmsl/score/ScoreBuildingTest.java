/*
 * Builds a two-staff 3/4 score through addNote, switching the current staff, and checks where each
 * note lands and what notation it gets. It then lays out each track and checks the staff levels,
 * names, accidentals and stem directions. Finally it checks the next and previous links across the
 * barline. The name helper turns a note's level into a name using the clef of the note's own
 * staff.
 */
package com.softsynth.jmsl.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreBuildingTest {

	private static String name(Note n) {
		// The clef offset comes from the note's own staff, so names come out right on the bass
		// staff too.
		int offset = n.getTrack().getStaff().getClef().getClefLevelOffset();
		return NoteNamer.getPitchName(n.getLevel(), offset) + NoteNamer.getOctaveName(n.getLevel(), offset);
	}

	@Test
	public void buildsTwoStaffScoreThroughAddNote() {
		Score score = new Score(2, 800, 600);
		score.addMeasure(3, 4);
		score.getMeasure(0).getStaff(1).setClef(Clef.BASS_CLEF);
		score.setCurrentStaffNumber(0);
		Note c4 = score.addNote(1.0, 60, 0.5, 0.8);
		Note chord = score.addNote(1.0, 64, 0.5, 0.8);
		chord.addInterval(67);
		Note dotted = score.addNote(0.75, 65, 0.5, 0.6);
		// 1 + 1 + 0.75 + 0.25 = 3 beats, which fills the 3/4 measure.
		score.addNote(0.25, 66, 0.5, 0.2);
		// the track is full: these go on into a new measure
		Note triplet = score.addNote(1.0 / 3, 72, 0.5, 0.2);
		score.addNote(1.0 / 3, 74, 0.5, 0.2);
		score.addNote(1.0 / 3, 76, 0.5, 0.2);
		// The three 1/3 notes make 1 beat and the rest 2 more, which fills measure 1.
		Note rest = score.addNote(2.0, 0, 0, 0);
		score.setCurrentStaffNumber(1);
		// Staff 1 still starts at measure 0, and its 3.0 dotted half fills that measure.
		Note g2 = score.addNote(3.0, 43, 0.5, 2.0);

		assertEquals(2, score.size());
		assertEquals(3, score.getMeasure(1).getTimeSig().getNumerator());
		Track first = score.getMeasure(0).getStaff(0).getTrack(0);
		Track second = score.getMeasure(1).getStaff(0).getTrack(0);
		assertEquals(4, first.size());
		assertEquals(4, second.size());
		assertSame(first, c4.getTrack());
		assertSame(second, triplet.getTrack());
		assertEquals(3.0, first.getDuration(), 1e-9);
		assertTrue(score.getMeasure(1).getStaff(1).getTrack(0).isEmpty());
		assertTrue(score.getMeasure(0).getStaff(0).getTrack(1).isEmpty());

		assertEquals(1, chord.getIntervals().size());
		assertEquals(Note.EIGHTH, dotted.getNoteDur());
		assertEquals(1, dotted.getNumDots());
		assertEquals(Note.EIGHTH, triplet.getNoteDur());
		assertEquals(3, triplet.getTuplet());
		assertTrue(rest.isRest());
		assertEquals(Note.HALF, rest.getNoteDur());
		assertEquals(Note.HALF, g2.getNoteDur());
		assertEquals(1, g2.getNumDots());

		first.layoutChildren();
		assertEquals(122, c4.getLevel());
		assertEquals("C4", name(c4));
		assertEquals("E4", name(chord));
		assertEquals("G4", name((Note) chord.getIntervals().elementAt(0)));
		assertEquals("F4", name(first.getNote(3)));
		assertEquals(Note.ACC_SHARP, first.getNote(3).getAcc());
		assertEquals(Note.ACC_NONE, dotted.getAcc());
		second.layoutChildren();
		assertEquals("C5", name(triplet));
		// C5 lies above the B4 middle line, so its stem points down; G2 sits on the bass staff's
		// bottom line, so its stem points up.
		assertEquals(Note.STEM_DOWN, triplet.getStemInfo());
		score.getMeasure(0).getStaff(1).getTrack(0).layoutChildren();
		assertEquals(124, g2.getLevel());
		assertEquals("G2", name(g2));
		assertEquals(Note.STEM_UP, g2.getStemInfo());

		// nextNote and prevNote cross the barline, and the rest, the last note, has no next note.
		assertSame(triplet, first.getNote(3).nextNote());
		assertSame(first.getNote(3), triplet.prevNote());
		assertNull(rest.nextNote());
	}
}
