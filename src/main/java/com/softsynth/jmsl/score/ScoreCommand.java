/*
 * Abstract score edit whose subclasses supply execute, undo, redo and a name; it reports itself
 * neither undoable nor redoable unless a subclass overrides that.
 */
package com.softsynth.jmsl.score;

/** An undoable edit of a score. */
public abstract class ScoreCommand {
	/**
	 * Null until setScore is called.
	 */
	private Score score;

	public void setScore(Score score) {
		this.score = score;
	}

	public Score getScore() {
		return score;
	}

	public abstract void execute();

	public abstract void undo();

	public abstract void redo();

	public abstract String getName();

	public abstract void setName(String name);

	public boolean isUndoable() {
		return false;
	}

	public boolean isRedoable() {
		return false;
	}
}
