package com.softsynth.jmsl.score;

import com.softsynth.jmsl.util.RunRange;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.Vector;

/**
 * Draws a beam group: the stems of its notes, running from each head to one straight beam line,
 * one beam per tail level (eighth 1, sixteenth 2, ...), and the tuplet number when the group is a
 * tuplet. NoteRenderer collects the group (every chord tone of it) and draws no stems or tails for
 * beamed notes. Also holds the duration-run helpers used by ScoreWriter.
 */
public class BeamRenderer {

	/**
	 * Beam thickness and the distance from one beam to the next, in unzoomed pixels.
	 */
	static final double BEAM_THICKNESS = 5.0;
	static final double BEAM_SPACING = 8.0;
	/**
	 * Largest rise or fall of the beam line over the whole group: one staff space, unzoomed.
	 */
	static final double MAX_BEAM_RISE = 12.0;

	/**
	 * notes: the group in score order. Chord tones of one chord share a stem; rests get no stem
	 * and the beams run over them. All drawing uses g's current color.
	 */
	public static void renderBeams(Graphics g, double zoom, Vector notes) {
		// a group that runs over a line break is beamed one line at a time
		Vector lines = SlurRenderer.splitByLine(notes);
		if (lines.size() > 1) {
			for (int i = 0; i < lines.size(); i++) {
				renderBeams(g, zoom, (Vector) lines.elementAt(i));
			}
			return;
		}
		// one column per note or chord, in order, rests left out
		Vector columns = new Vector();
		Note firstNote = null;
		for (int i = 0; i < notes.size(); i++) {
			Note n = (Note) notes.elementAt(i);
			Note handle = n.getHandle() != null ? n.getHandle() : n;
			if (firstNote == null) {
				firstNote = handle;
			}
			if (!handle.isRest() && !columns.contains(handle)) {
				columns.addElement(handle);
			}
		}
		double headWidth = NoteRenderer.NOTE_HEAD_WIDTH * zoom;
		double headHeight = NoteRenderer.NOTE_HEAD_HEIGHT * zoom;

		if (columns.size() == 0) {
			return;
		}
		if (columns.size() == 1) {
			// nothing to beam to: the note gets its own stem and tails
			Note n = (Note) columns.elementAt(0);
			Note stemNote = (n.getStemInfo() == Note.STEM_DOWN) ? Note.getLowest(n) : Note.getHighest(n);
			if (n.isVisible()) {
				NoteRenderer.drawStem(g, n.getDrawingAnchor().getX(), stemNote.getDrawingAnchor().getY(), headWidth, headHeight, zoom, stemNote);
				NoteRenderer.drawTails(g, n.getDrawingAnchor().getX(), stemNote.getDrawingAnchor().getY(), headWidth, headHeight, zoom, stemNote);
				NoteRenderer.drawTuplet(g, n.getDrawingAnchor().getX(), n.getDrawingAnchor().getY(), headWidth, headHeight, zoom, n);
			}
			return;
		}

		// stem direction: the majority of the columns' stem info; a tie goes to the first column
		int ups = 0;
		int downs = 0;
		for (int i = 0; i < columns.size(); i++) {
			if (((Note) columns.elementAt(i)).getStemInfo() == Note.STEM_DOWN) {
				downs++;
			} else {
				ups++;
			}
		}
		boolean stemUp = (ups == downs) ? ((Note) columns.elementAt(0)).getStemInfo() != Note.STEM_DOWN : ups > downs;
		int dir = stemUp ? -1 : 1; // direction from head to beam on the page

		int n = columns.size();
		double[] stemX = new double[n];
		double[] stemStartY = new double[n];
		double[] tipY = new double[n];
		int[] tails = new int[n];
		int maxTails = 1;
		for (int i = 0; i < n; i++) {
			tails[i] = Math.max(1, ((Note) columns.elementAt(i)).getNumTails());
			maxTails = Math.max(maxTails, tails[i]);
		}
		double stemLength = (NoteRenderer.STANDARD_STEM_LENGTH_IN_SPACES + Math.max(0, maxTails - 2)) * 12.0 * zoom;

		for (int i = 0; i < n; i++) {
			Note col = (Note) columns.elementAt(i);
			Note low = Note.getLowest(col);
			Note high = Note.getHighest(col);
			// the stem leaves the head farthest from the beam and passes the one nearest to it
			Note startNote = stemUp ? low : high;
			Note endNote = stemUp ? high : low;
			double startY = headCentre(startNote, zoom);
			double endY = headCentre(endNote, zoom);
			double length = stemLength;
			if (col.isGraceNote()) {
				StemPos startPos = new StemPos(length, startY);
				startPos.adjustForGraceNote(zoom);
				startY = startPos.getyLevel();
				StemPos endPos = new StemPos(length, endY);
				endPos.adjustForGraceNote(zoom);
				endY = endPos.getyLevel();
				length = endPos.getStemLength();
			} else {
				// notes far outside the staff get stems that reach the middle line (level 128)
				double toMiddleLine = (endNote.getLevel() - (Score.DEFAULT_LOW_LEVEL + 4)) * 6.0 * zoom * dir;
				length = Math.max(length, toMiddleLine);
			}
			stemX[i] = col.getDrawingAnchor().getX() + (stemUp ? headWidth : 0);
			stemStartY[i] = startY;
			tipY[i] = endY + dir * length;
		}

		// straight beam line through the first and last tips, its slope limited
		double x0 = stemX[0];
		double dx = stemX[n - 1] - x0;
		double rise = tipY[n - 1] - tipY[0];
		double maxRise = MAX_BEAM_RISE * zoom;
		rise = Math.max(-maxRise, Math.min(maxRise, rise));
		double slope = (dx == 0) ? 0 : rise / dx;
		double y0 = tipY[0];
		// move the line away from the heads until no stem is shorter than its natural length
		for (int i = 0; i < n; i++) {
			double lineY = y0 + slope * (stemX[i] - x0);
			double shortBy = (tipY[i] - lineY) * dir;
			if (shortBy > 0) {
				y0 += dir * shortBy;
			}
		}

		Graphics2D g2 = (Graphics2D) g;
		// stems
		for (int i = 0; i < n; i++) {
			Note col = (Note) columns.elementAt(i);
			if (col.isStemVisible() && col.isVisible()) {
				double endY = y0 + slope * (stemX[i] - x0);
				double startY = stemUp ? stemStartY[i] - 1.0 * zoom : stemStartY[i];
				if (!NoteRenderer.renderStem(g, stemX[i], startY, endY, zoom, col)) {
					g2.draw(new Line2D.Double(stemX[i], startY, stemX[i], endY));
				}
			}
		}

		// beams: level 1 spans the whole group; deeper levels join neighbours that both have that
		// many tails, and a note alone at its level gets a stub one head wide
		double thickness = BEAM_THICKNESS * zoom;
		double stubLength = headWidth;
		for (int level = 1; level <= maxTails; level++) {
			double offset = (level - 1) * BEAM_SPACING * zoom * -dir; // deeper beams sit nearer the heads
			for (int i = 0; i < n; i++) {
				if (tails[i] < level) {
					continue;
				}
				boolean joinsNext = (i < n - 1) && tails[i + 1] >= level;
				boolean joinsPrev = (i > 0) && tails[i - 1] >= level;
				if (joinsNext) {
					fillBeam(g2, stemX[i], stemX[i + 1], x0, y0 + offset, slope, thickness, dir);
				} else if (!joinsPrev) {
					if (i < n - 1) {
						fillBeam(g2, stemX[i], stemX[i] + stubLength, x0, y0 + offset, slope, thickness, dir);
					} else {
						fillBeam(g2, stemX[i] - stubLength, stemX[i], x0, y0 + offset, slope, thickness, dir);
					}
				}
			}
		}

		// tuplet number, centred on the group beyond the beams
		if (firstNote.getTuplet() != 0) {
			int tupNum = firstNote.getTuplet();
			String tupString = tupNum + "";
			double midX = (stemX[0] + stemX[n - 1]) / 2;
			double midLineY = y0 + slope * (midX - x0);
			double textWidth = g.getFontMetrics().stringWidth(tupString);
			double tupX = midX - textWidth / 2;
			double tupY = stemUp ? midLineY - 3 * zoom : midLineY + 3 * zoom + g.getFontMetrics().getAscent();
			if (!NoteRenderer.renderTupletNumber(g, tupNum, tupX, tupY, firstNote, zoom)) {
				g2.drawString(tupString, (float) tupX, (float) tupY);
			}
		}
	}

	/**
	 * The vertical middle of a head: its anchor is the top-left of the head box.
	 */
	private static double headCentre(Note note, double zoom) {
		return note.getDrawingAnchor().getY() + NoteRenderer.NOTE_HEAD_HEIGHT * zoom / 2.0;
	}

	/**
	 * Fills one beam from xa to xb along the line through (x0, y0) with the given slope. The
	 * line is the beam's edge nearest the stem tips; the beam grows from it toward the heads.
	 */
	private static void fillBeam(Graphics2D g2, double xa, double xb, double x0, double y0, double slope, double thickness, int dir) {
		double ya = y0 + slope * (xa - x0);
		double yb = y0 + slope * (xb - x0);
		double t = -dir * thickness;
		Path2D.Double beam = new Path2D.Double();
		beam.moveTo(xa, ya);
		beam.lineTo(xb, yb);
		beam.lineTo(xb, yb + t);
		beam.lineTo(xa, ya + t);
		beam.closePath();
		g2.fill(beam);
	}

	/**
	 * True when a note of track from index start up to (not including) endExclusive is longer
	 * than an eighth (a quarter, half or whole, which cannot be beamed).
	 */
	public static boolean containsDursBiggerThanEighth(Track track, int start, int endExclusive) {
		for (int i = start; i < endExclusive; i++) {
			if (track.getNote(i).getNoteDur() < Note.EIGHTH) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The next run, at or after index from, of consecutive notes whose noteDur is above
	 * minNoteDur (shorter than that duration). Indices are 0-based and inclusive; the range is
	 * left unset (invalid) when there is no such note.
	 */
	public static RunRange findDurationRun(Vector notes, int from, int minNoteDur) {
		RunRange range = new RunRange();
		int i = from;
		while (i < notes.size() && ((Note) notes.elementAt(i)).getNoteDur() <= minNoteDur) {
			i++;
		}
		if (i < notes.size()) {
			range.setStartIndex(i);
			while (i + 1 < notes.size() && ((Note) notes.elementAt(i + 1)).getNoteDur() > minNoteDur) {
				i++;
			}
			range.setEndIndex(i);
		}
		return range;
	}
}
