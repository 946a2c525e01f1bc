/*
 * Checks that InsertMeasureCommand and InsertStaffCommand add empty measures or staves, keep every
 * measure and staff index in step with its position, and that undo and redo move the very same
 * objects. Each test builds its own score of two staves over three measures, with every note
 * exactly filling its measure, so notes can be followed by index as parts are inserted and
 * removed.
 */
package com.softsynth.jmsl.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandTest {

	// two staves, three measures of 3/4 and 2/4, one note per staff per measure
	private static Score scoreWithNotes() {
		Score score = new Score(2, 800, 600);
		score.addMeasure(3, 4);
		score.addMeasure(2, 4);
		score.addMeasure(3, 4);
		for (int s = 0; s < 2; s++) {
			// rewind goes back to the first measure, so each staff starts at measure one; each
			// duration equals its measure's meter, so every note lands alone in its own measure.
			score.rewind();
			score.setCurrentStaffNumber(s);
			score.addNote(3.0, 60 + s, 0.5, 1);
			score.addNote(2.0, 62 + s, 0.5, 1);
			score.addNote(3.0, 64 + s, 0.5, 1);
		}
		return score;
	}

	/**
	 * Measure indexes must run from 0 to size-1, each measure must hold one staff per score staff,
	 * and staff indexes must run from 0 to numStaves-1; an insert or undo that skips renumbering
	 * fails here.
	 */
	private static void assertIndexes(Score score) {
		for (int m = 0; m < score.size(); m++) {
			assertEquals(m, score.getMeasure(m).getMeasureIndex());
			assertEquals(score.getNumStaves(), score.getMeasure(m).size());
			for (int s = 0; s < score.getNumStaves(); s++)
				assertEquals(s, score.getMeasure(m).getStaff(s).getStaffIndex());
		}
	}

	@Test
	public void insertMeasureExecuteUndoRedo() {
		Score score = scoreWithNotes();
		Note second = score.getMeasure(1).getStaff(0).getTrack(0).getNote(0);
		// Inserting at 1 puts a new measure before the 2/4 one, and the new measure takes that 2/4
		// signature.
		InsertMeasureCommand command = new InsertMeasureCommand(score, 1);
		command.execute();
		Measure inserted = command.getInsertedMeasure();
		assertEquals(4, score.size());
		assertSame(inserted, score.getMeasure(1));
		assertEquals(2, inserted.getTimeSig().getNumerator());
		assertEquals(2, inserted.size());
		assertTrue(inserted.getStaff(0).getTrack(0).isEmpty());
		// The note that sat in measure 1 now reports measure 2, so notes follow their measure's
		// renumbering.
		assertEquals(2, second.getMeasureIndex());
		assertIndexes(score);

		command.undo();
		assertEquals(3, score.size());
		assertEquals(1, second.getMeasureIndex());
		assertIndexes(score);

		// Redo puts back the same measure object that execute made, not a new one.
		command.redo();
		assertSame(inserted, score.getMeasure(1));
		assertEquals(2, second.getMeasureIndex());
		assertIndexes(score);
	}

	@Test
	public void insertStaffExecuteUndoRedo() {
		Score score = scoreWithNotes();
		Note lower = score.getMeasure(2).getStaff(1).getTrack(0).getNote(0);
		// One new empty staff goes into each of the three measures, all at staff position 1.
		InsertStaffCommand command = new InsertStaffCommand(score, 1);
		command.execute();
		assertEquals(3, score.getNumStaves());
		assertEquals(3, command.getInsertedStaves().size());
		for (int m = 0; m < 3; m++) {
			assertSame(command.getInsertedStaves().elementAt(m), score.getMeasure(m).getStaff(1));
			assertTrue(score.getMeasure(m).getStaff(1).getTrack(0).isEmpty());
		}
		// The old second staff's note now reports staff 2 and still measure 2, while the first
		// staff's notes stay where they were.
		assertEquals(2, lower.getStaffIndex());
		assertEquals(2, lower.getMeasureIndex());
		assertEquals(60, score.getMeasure(0).getStaff(0).getTrack(0).getNote(0).getPitchData(), 0);
		assertIndexes(score);

		command.undo();
		assertEquals(2, score.getNumStaves());
		// Undo restores the same note object, and its staff index goes back to 1.
		assertSame(lower, score.getMeasure(2).getStaff(1).getTrack(0).getNote(0));
		assertEquals(1, lower.getStaffIndex());
		assertIndexes(score);

		command.redo();
		assertEquals(3, score.getNumStaves());
		assertSame(command.getInsertedStaves().elementAt(0), score.getMeasure(0).getStaff(1));
		assertEquals(2, lower.getStaffIndex());
		assertIndexes(score);
	}

	@Test
	public void insertStaffOutOfRangeDoesNothing() {
		Score score = scoreWithNotes();
		// A position past the staff count or a negative one is ignored; 2, equal to the count,
		// appends a staff at the end.
		new InsertStaffCommand(score, 3).execute();
		new InsertStaffCommand(score, -1).execute();
		assertEquals(2, score.getNumStaves());
		InsertStaffCommand atEnd = new InsertStaffCommand(score, 2);
		atEnd.execute();
		assertEquals(3, score.getNumStaves());
		assertIndexes(score);
	}
}
