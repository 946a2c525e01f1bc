package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.CubicCurve2D;
import java.util.Vector;

/**
 * Draws a slur over a span of notes, from the first note to the last one of the Vector
 * NoteRenderer collected (all chord tones included). The slur goes below the heads when every
 * note has its stem up, otherwise above them, and bends far enough to clear the notes under it.
 * A span that crosses a line break is drawn in one piece per line. Also holds the line-splitting
 * helpers CrescRenderer and OctavaRenderer share.
 */
public class SlurRenderer {

	public static void renderSlur(Graphics g, double zoom, Vector notes) {
		boolean above = false;
		for (int i = 0; i < notes.size(); i++) {
			if (((Note) notes.elementAt(i)).getStemInfo() == Note.STEM_DOWN) {
				above = true;
			}
		}
		double headWidth = NoteRenderer.NOTE_HEAD_WIDTH * zoom;
		Vector pieces = splitByLine(notes);
		Note lastNote = (Note) notes.lastElement();
		// a span still open at the end of the pass runs on to the end of its last measure
		boolean openEnd = lastNote.getSlurredOut();
		for (int k = 0; k < pieces.size(); k++) {
			Vector piece = (Vector) pieces.elementAt(k);
			Note first = (Note) piece.firstElement();
			Note last = (Note) piece.lastElement();
			boolean lastPiece = (k == pieces.size() - 1);
			double x1 = (k == 0) ? first.getDrawingAnchor().getX() + headWidth / 2 : measureLeftX(first);
			double x2 = (lastPiece && !openEnd) ? last.getDrawingAnchor().getX() + headWidth / 2 : measureRightX(last, zoom);
			if (x2 - x1 < 1) {
				continue;
			}
			double y1 = outerY(first, above, zoom);
			double y2 = outerY(last, above, zoom);
			int dir = above ? -1 : 1; // away from the heads

			// arc height: grows with the span, then enough to clear every note in between
			double height = Math.max(6 * zoom, Math.min(24 * zoom, 0.15 * (x2 - x1)));
			for (int i = 0; i < piece.size(); i++) {
				Note n = (Note) piece.elementAt(i);
				double nx = n.getDrawingAnchor().getX() + headWidth / 2;
				if (nx <= x1 || nx >= x2) {
					continue;
				}
				double lineY = y1 + (y2 - y1) * (nx - x1) / (x2 - x1);
				double pokesOut = (outerY(n, above, zoom) - lineY) * dir;
				height = Math.max(height, pokesOut + 4 * zoom);
			}
			// control points a quarter in from each end, 4/3 of the height out: the curve's
			// middle then lies height away from the chord of the arc
			double ctrl = dir * height * 4.0 / 3.0;
			double cx1 = x1 + (x2 - x1) / 4;
			double cx2 = x2 - (x2 - x1) / 4;
			double cy1 = y1 + (y2 - y1) / 4 + ctrl;
			double cy2 = y2 - (y2 - y1) / 4 + ctrl;
			((Graphics2D) g).draw(new CubicCurve2D.Double(x1, y1, cx1, cy1, cx2, cy2, x2, y2));
		}
	}

	/**
	 * The y just outside the note's chord on the slur's side: above its highest head or below its
	 * lowest one.
	 */
	private static double outerY(Note note, boolean above, double zoom) {
		if (above) {
			return Note.getHighest(note).getDrawingAnchor().getY() - 3 * zoom;
		}
		return Note.getLowest(note).getDrawingAnchor().getY() + NoteRenderer.NOTE_HEAD_HEIGHT * zoom + 3 * zoom;
	}

	/**
	 * Splits a span into the runs of notes that lie on one line of music, in order.
	 */
	static Vector splitByLine(Vector notes) {
		Vector pieces = new Vector();
		Vector piece = new Vector();
		Note prev = null;
		for (int i = 0; i < notes.size(); i++) {
			Note n = (Note) notes.elementAt(i);
			if (prev != null && !sameLine(prev, n)) {
				pieces.addElement(piece);
				piece = new Vector();
			}
			piece.addElement(n);
			prev = n;
		}
		pieces.addElement(piece);
		return pieces;
	}

	/**
	 * b follows a on the same line when its staff is drawn at the same height and b is not left
	 * of a.
	 */
	static boolean sameLine(Note a, Note b) {
		return a.getTrack().getStaff().levelOfTopLine() == b.getTrack().getStaff().levelOfTopLine()
				&& b.getDrawingAnchor().getX() >= a.getDrawingAnchor().getX();
	}

	/**
	 * Left edge of the note's measure, zoomed pixels.
	 */
	static double measureLeftX(Note note) {
		return note.getTrack().getStaff().getMeasure().getDrawingAnchor().getX();
	}

	/**
	 * Right edge of the note's measure, zoomed pixels (the measure width is unzoomed).
	 */
	static double measureRightX(Note note, double zoom) {
		Measure measure = note.getTrack().getStaff().getMeasure();
		return measure.getDrawingAnchor().getX() + measure.getWidth() * zoom;
	}
}
