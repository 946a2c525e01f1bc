/*
 * Records where the measure sits before removing it, so undo can reinsert it there; both
 * directions then call updateMeasures, and redo reruns execute, which records the position again.
 */
package com.softsynth.jmsl.score;

/** Removes a measure from its score; undo puts it back at its index. */
public class DeleteMeasureCommand extends ScoreCommand {
	private Measure measure;
	private int measureIndex = -1;
	private String name = "Delete Measure";

	public DeleteMeasureCommand(Measure measure) {
		this.measure = measure;
		setScore(measure.getScore());
	}

	public void execute() {
		// Read before removal, because once removed the measure no longer has an index in the
		// collection.
		measureIndex = getScore().getScoreCollection().indexOf(measure);
		getScore().getScoreCollection().removeMeasure(measure);
		getScore().updateMeasures();
	}

	public void undo() {
		getScore().getScoreCollection().insertMeasureAt(measure, measureIndex);
		getScore().updateMeasures();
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
