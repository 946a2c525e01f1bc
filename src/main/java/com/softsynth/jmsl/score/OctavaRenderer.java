package com.softsynth.jmsl.score;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * Draws ottava brackets over a span of notes, from the first note to the last one of the Vector
 * NoteRenderer collected: "8va" above the staff or "8vb" below it, a dashed line to the end of
 * the last note and a short hook toward the notes there. Across a line break the text and line
 * are repeated on each line and only the last piece gets the hook.
 */
public class OctavaRenderer {

	public static void render8va(Graphics g, double zoom, Vector notes) {
		render(g, zoom, notes, true);
	}

	public static void render8vb(Graphics g, double zoom, Vector notes) {
		render(g, zoom, notes, false);
	}

	private static void render(Graphics g, double zoom, Vector notes, boolean above) {
		Graphics2D g2 = (Graphics2D) g;
		String label = above ? "8va" : "8vb";
		double headWidth = NoteRenderer.NOTE_HEAD_WIDTH * zoom;
		double headHeight = NoteRenderer.NOTE_HEAD_HEIGHT * zoom;
		double hook = 8 * zoom;
		Vector pieces = SlurRenderer.splitByLine(notes);
		for (int k = 0; k < pieces.size(); k++) {
			Vector piece = (Vector) pieces.elementAt(k);
			Note first = (Note) piece.firstElement();
			Note last = (Note) piece.lastElement();
			boolean lastPiece = (k == pieces.size() - 1);
			double x1 = (k == 0) ? first.getDrawingAnchor().getX() : SlurRenderer.measureLeftX(first);
			double x2 = lastPiece ? last.getDrawingAnchor().getX() + headWidth : SlurRenderer.measureRightX(last, zoom);

			// a space and a half outside the staff, and clear of every head in the piece
			double staffTop = first.getTrack().getStaff().levelOfTopLine();
			double y = above ? staffTop - 18 * zoom : staffTop + Staff.LINES_HEIGHT * zoom + 18 * zoom;
			for (int i = 0; i < piece.size(); i++) {
				double headTop = ((Note) piece.elementAt(i)).getDrawingAnchor().getY();
				y = above ? Math.min(y, headTop - headHeight) : Math.max(y, headTop + 2 * headHeight);
			}

			// label, its middle on the line
			float textY = (float) (y + g.getFontMetrics().getAscent() / 2.0 - 1);
			g2.drawString(label, (float) x1, textY);
			double lineStart = x1 + g.getFontMetrics().stringWidth(label) + 3 * zoom;

			if (x2 > lineStart) {
				Stroke saved = g2.getStroke();
				float dash = (float) Math.max(1.0, 4 * zoom);
				g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { dash, dash }, 0.0f));
				g2.draw(new Line2D.Double(lineStart, y, x2, y));
				g2.setStroke(saved);
				if (lastPiece) {
					g2.draw(new Line2D.Double(x2, y, x2, above ? y + hook : y - hook));
				}
			}
		}
	}
}
