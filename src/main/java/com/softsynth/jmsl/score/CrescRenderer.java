package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * Draws crescendo and decrescendo hairpins below the staff, from the first note to the last one
 * of the Vector NoteRenderer collected. A crescendo opens toward the last note, a decrescendo
 * closes toward it. A hairpin starts after a dynamic on its first note and stops before one on
 * its last note. Across a line break it is drawn in one piece per line, opening gradually.
 */
public class CrescRenderer {

	/**
	 * Half the opening of a hairpin's wide end, unzoomed pixels.
	 */
	static final double HALF_OPENING = 5.0;

	public static void renderCresc(Graphics g, double zoom, Vector notes) {
		render(g, zoom, notes, true);
	}

	public static void renderDecresc(Graphics g, double zoom, Vector notes) {
		render(g, zoom, notes, false);
	}

	private static void render(Graphics g, double zoom, Vector notes, boolean cresc) {
		double headWidth = NoteRenderer.NOTE_HEAD_WIDTH * zoom;
		double open = HALF_OPENING * zoom;
		Vector pieces = SlurRenderer.splitByLine(notes);
		Note lastNote = (Note) notes.lastElement();
		// a hairpin still open at the end of the pass runs on to the end of its last measure
		boolean openEnd = cresc ? lastNote.getCrescOut() : lastNote.getDecrescOut();
		int numPieces = pieces.size();
		for (int k = 0; k < numPieces; k++) {
			Vector piece = (Vector) pieces.elementAt(k);
			Note first = (Note) piece.firstElement();
			Note last = (Note) piece.lastElement();
			boolean lastPiece = (k == numPieces - 1);

			double x1 = first.getDrawingAnchor().getX();
			if (k > 0) {
				x1 = SlurRenderer.measureLeftX(first);
			} else if (first.getDynamic() != Note.DYNAMIC_NONE) {
				x1 += 2 * headWidth;
			}
			double x2 = last.getDrawingAnchor().getX() + headWidth;
			if (!lastPiece || openEnd) {
				x2 = SlurRenderer.measureRightX(last, zoom);
			} else if (last.getDynamic() != Note.DYNAMIC_NONE && last != first) {
				x2 = last.getDrawingAnchor().getX() - 4 * zoom;
			}
			if (x2 - x1 < 1) {
				continue;
			}

			// level with the dynamics: below the staff, and below the lowest head of the piece
			double y = first.getTrack().getStaff().levelOfTopLine() + 80 * zoom;
			for (int i = 0; i < piece.size(); i++) {
				Note n = (Note) piece.elementAt(i);
				y = Math.max(y, n.getDrawingAnchor().getY() + 32 * zoom);
			}

			// the opening grows (or shrinks) evenly over the pieces
			double openAtStart = open * k / numPieces;
			double openAtEnd = open * (k + 1) / numPieces;
			if (!cresc) {
				openAtStart = open - openAtStart;
				openAtEnd = open - openAtEnd;
			}
			Graphics2D g2 = (Graphics2D) g;
			g2.draw(new Line2D.Double(x1, y - openAtStart, x2, y - openAtEnd));
			g2.draw(new Line2D.Double(x1, y + openAtStart, x2, y + openAtEnd));
		}
	}
}
