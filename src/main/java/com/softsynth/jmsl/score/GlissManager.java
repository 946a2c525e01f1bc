package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Draws a glissando line from a note to the next note on its staff and track (Note.nextNote). In
 * a chord each tone goes to the tone of the same rank in the next chord. When the next note is on
 * a later line, the line runs to the end of this note's measure, rising or falling by the
 * distance between the two notes' levels.
 */
public class GlissManager {

	public static void handleGliss(Graphics g, Note note, double zoom) {
		Note next = note.nextNote();
		if (next == null || next.isRest() || note.isRest()) {
			return;
		}
		Note target = next;
		if (next.isChord() || note.isChord() || note.isInterval()) {
			Note[] fromChord = Note.getSortedChord(note.getHandle() != null ? note.getHandle() : note);
			Note[] toChord = Note.getSortedChord(next);
			int rank = 0;
			for (int i = 0; i < fromChord.length; i++) {
				if (fromChord[i] == note) {
					rank = i;
				}
			}
			target = toChord[Math.min(rank, toChord.length - 1)];
		}

		double headWidth = NoteRenderer.NOTE_HEAD_WIDTH * zoom;
		double halfHead = NoteRenderer.NOTE_HEAD_HEIGHT * zoom / 2;
		double x1 = note.getDrawingAnchor().getX() + headWidth + 3 * zoom;
		double y1 = note.getDrawingAnchor().getY() + halfHead;
		double x2;
		double y2;
		if (SlurRenderer.sameLine(note, target)) {
			x2 = target.getDrawingAnchor().getX() - 3 * zoom;
			y2 = target.getDrawingAnchor().getY() + halfHead;
		} else {
			x2 = SlurRenderer.measureRightX(note, zoom);
			y2 = y1 - (target.getLevel() - note.getLevel()) * 6.0 * zoom;
		}
		((Graphics2D) g).draw(new Line2D.Double(x1, y1, x2, y2));
	}
}
