/*
 * Execute takes the staff at staffIndex out of every measure, keeping the removed staves in
 * measure order, and lowers the staff count by one; undo puts staff i back into measure i at the
 * same index and raises the count.
 */
package com.softsynth.jmsl.score;

import java.util.Vector;

/** Removes a staff from every measure of a score; undo puts the removed staves back. */
public class DeleteStaffCommand extends ScoreCommand {
	private int staffIndex;
	private Vector removedStaves = new Vector();
	private String name = "Delete Staff";

	public DeleteStaffCommand(Score score, int staffIndex) {
		setScore(score);
		this.staffIndex = staffIndex;
	}

	public void execute() {
		// Cleared so that a redo fills the list afresh instead of appending to the staves from the
		// previous run.
		removedStaves.removeAllElements();
		Score score = getScore();
		for (int i = 0; i < score.size(); i++)
			removedStaves.addElement(score.getMeasure(i).removeStaff(staffIndex));
		score.setNumStaves(score.getNumStaves() - 1);
	}

	public void undo() {
		Score score = getScore();
		for (int i = 0; i < removedStaves.size(); i++)
			score.getMeasure(i).insertStaff((Staff) removedStaves.elementAt(i), staffIndex);
		score.setNumStaves(score.getNumStaves() + 1);
	}

	public void redo() {
		execute();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUndoable() {
		return true;
	}

	public boolean isRedoable() {
		return true;
	}
}
