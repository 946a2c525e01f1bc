package com.softsynth.jmsl.score;

import java.awt.geom.Point2D;
import java.util.Enumeration;

/**
 * Places a score on its page: measures left to right in lines that fit the page width, as many
 * lines as fit the page height, staves stacked in each line, and each note by its time in the
 * measure and its level. Widths are unzoomed; positions are zoomed pixels.
 */
public class ScoreLayoutManager {
	public static final int MARGIN = 20;
	/** Room at the start of a line, before the key signature. */
	public static final int LINE_START_GAP = 16;
	// room before the first note and after the last one in a measure
	static final int MEASURE_LEAD = 20;
	static final int MEASURE_TAIL = 16;
	// unzoomed width given to the shortest note of a measure
	static final int SHORTEST_NOTE_WIDTH = 26;
	static final int MIN_CONTENT_WIDTH = 60;

	private Score score;
	private double zoom = 1.0;

	public ScoreLayoutManager(Score score) {
		this.score = score;
	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
	}

	/** Anchor y (top of the head box) of a note at that level, given the top line's y. */
	public static double calcNoteYPos(double staffTopY, int level, double scale) {
		return staffTopY + ((Score.DEFAULT_LOW_LEVEL + 8) - level - 1) * 6 * scale;
	}

	static double staffHeight() {
		return Staff.SPACE_ABOVE + Staff.LINES_HEIGHT + Staff.SPACE_BELOW;
	}

	/** Length in beats of a measure: its meter, or its longest track when that runs over. */
	static double measureDuration(Measure m) {
		double d = m.getMeterDuration();
		for (int s = 0; s < m.size(); s++)
			for (int t = 0; t < m.getStaff(s).size(); t++)
				d = Math.max(d, m.getStaff(s).getTrack(t).getDuration());
		return d;
	}

	/** Width of a measure's notes, so that its shortest note gets SHORTEST_NOTE_WIDTH. */
	static double contentWidth(Measure m) {
		double shortest = Double.MAX_VALUE;
		for (int s = 0; s < m.size(); s++)
			for (int t = 0; t < m.getStaff(s).size(); t++)
				for (Enumeration e = m.getStaff(s).getTrack(t).elements(); e.hasMoreElements();)
					shortest = Math.min(shortest, ((Note) e.nextElement()).getDurationData());
		if (shortest == Double.MAX_VALUE || shortest <= 0)
			return MIN_CONTENT_WIDTH;
		return Math.max(MIN_CONTENT_WIDTH, measureDuration(m) / shortest * SHORTEST_NOTE_WIDTH);
	}

	/**
	 * Lays out measures from the first index on, marks line beginnings and ends, and returns how
	 * many fit the page (at least one when the score has any from there).
	 */
	public int layout(int first) {
		return layout(first, true);
	}

	/** How many measures from the first index fit the page, without placing staves and notes. */
	int countDisplayed(int first) {
		return layout(first, false);
	}

	private int layout(int first, boolean placeNotes) {
		double pageRight = score.getWidth() - MARGIN * zoom;
		double lineHeight = score.getNumStaves() * staffHeight() * zoom;
		double x = MARGIN * zoom;
		double y = MARGIN * zoom;
		int count = 0;
		Measure prev = null;
		for (int mi = first; mi < score.size(); mi++) {
			Measure m = score.getMeasure(mi);
			double lead = KeySignatureRenderer.keySignatureWidth(m.getStaff(0).getKeySignature(), 1.0)
					+ LINE_START_GAP;
			double notes = contentWidth(m);
			double content = MEASURE_LEAD + notes + MEASURE_TAIL;
			boolean beginning = (prev == null);
			if (!beginning && x + content * zoom > pageRight) {
				prev.setLinePosition(prev.isBeginningOfLine(), true);
				x = MARGIN * zoom;
				y += lineHeight;
				if (y + lineHeight > score.getHeight())
					return count;
				beginning = true;
			}
			double width = content + (beginning ? lead : 0);
			m.setLinePosition(beginning, false);
			m.setWidth(width);
			m.getDrawingAnchor().setLocation(x, y);
			if (placeNotes)
				placeStaves(m, x, y, width - content, notes);
			x += width * zoom;
			prev = m;
			count++;
		}
		if (prev != null)
			prev.setLinePosition(prev.isBeginningOfLine(), true);
		return count;
	}

	private void placeStaves(Measure m, double x, double y, double lead, double content) {
		double duration = measureDuration(m);
		for (int s = 0; s < m.size(); s++) {
			Staff staff = m.getStaff(s);
			staff.getDrawingAnchor().setLocation(x, y + s * staffHeight() * zoom);
			double top = staff.levelOfTopLine();
			for (int t = 0; t < staff.size(); t++) {
				Track track = staff.getTrack(t);
				track.layoutChildren();
				double time = 0;
				for (int k = 0; k < track.size(); k++) {
					Note note = track.getNote(k);
					double nx = x + (lead + MEASURE_LEAD + time / duration * content) * zoom;
					placeNote(note, nx, top);
					for (Enumeration e = note.getIntervals().elements(); e.hasMoreElements();)
						placeNote((Note) e.nextElement(), nx, top);
					for (Enumeration e = note.getGraceNotes().elements(); e.hasMoreElements();) {
						Note gn = (Note) e.nextElement();
						placeNote(gn, nx, top);
						for (Enumeration i = gn.getIntervals().elements(); i.hasMoreElements();)
							placeNote((Note) i.nextElement(), nx, top);
					}
					note.setXPositionsOfGraceNotes();
					time += note.getDurationData();
				}
			}
		}
	}

	private void placeNote(Note note, double x, double staffTopY) {
		note.setDrawingAnchor(new Point2D.Double(x + note.getLayoutShiftX() * zoom,
				calcNoteYPos(staffTopY, note.getLevel(), zoom)));
	}
}
