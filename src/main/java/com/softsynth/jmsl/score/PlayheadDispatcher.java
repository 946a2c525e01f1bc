package com.softsynth.jmsl.score;

/**
 * Hands the note being played to its score's display, which marks it and repaints when the note
 * is on the page shown.
 */
public class PlayheadDispatcher {
	public static void dispatchPlayhead(Score score, Note note, double zoom) {
		if (score == null)
			return;
		score.setPlayingNote(note);
		int mi = note.getMeasureIndex();
		if (mi >= score.getFirstDisplayedMeasureIndex()
				&& mi < score.getFirstDisplayedMeasureIndex() + score.getNumDisplayedMeasures())
			score.getScoreCanvas().repaint();
	}
}
