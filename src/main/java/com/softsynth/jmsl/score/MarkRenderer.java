package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws one articulation or ornament mark (Note.MARK_*) of a note as simple shapes. (x, y) is
 * the top-left of the note's head box. Articulations (staccato, accent, tenuto, wedge and their
 * pairs) go on the side away from the stem; fermatas, trills, mordents and the breath mark go
 * above the staff (the inverted fermata below it); tremolo slashes and the acciaccatura slash
 * cross the stem. A note's second and later marks are stacked further out.
 */
public class MarkRenderer {

	static final int[] accentXSeries = { -5, 5, -5 };
	static final int[] accentYSeries = { -3, 0, 3 };
	static final int[] mordentXSeries = { -8, -4, 0, 4, 8 };
	static final int[] mordentYSeries = { 3, -3, 3, -3, 3 };

	public static void renderMark(Graphics g, double x, double y, double zoom, Note note, int mark) {
		Graphics2D g2 = (Graphics2D) g;
		double headWidth = NoteRenderer.NOTE_HEAD_WIDTH * zoom;
		double headHeight = NoteRenderer.NOTE_HEAD_HEIGHT * zoom;
		double cx = x + headWidth / 2;
		double headCentreY = y + headHeight / 2;

		int stackIndex = Math.max(0, note.getMarks().indexOf(Integer.valueOf(mark)));
		double stackOffset = stackIndex * 10 * zoom;

		// articulations: away from the stem
		boolean above = note.getStemInfo() == Note.STEM_DOWN;
		int out = above ? -1 : 1;
		double nearY = above ? y - 6 * zoom - stackOffset : y + headHeight + 6 * zoom + stackOffset;

		// ornaments: above the note and the staff
		double staffTop = note.getTrack().getStaff().levelOfTopLine();
		double ornamentY = Math.min(y, staffTop) - 6 * zoom - stackOffset;

		switch (mark) {
		case Note.MARK_STACCATO:
			dot(g2, cx, nearY, 3 * zoom);
			break;
		case Note.MARK_ACCENT:
			accent(g, cx, nearY, zoom);
			break;
		case Note.MARK_TENUTO:
			tenuto(g2, cx, nearY, zoom);
			break;
		case Note.MARK_WEDGE:
			wedge(g2, cx, nearY, zoom, above);
			break;
		case Note.MARK_ACCENT_STACCATO:
			dot(g2, cx, nearY, 3 * zoom);
			accent(g, cx, nearY + out * 8 * zoom, zoom);
			break;
		case Note.MARK_ACCENT_TENUTO:
			tenuto(g2, cx, nearY, zoom);
			accent(g, cx, nearY + out * 8 * zoom, zoom);
			break;
		case Note.MARK_WEDGE_STACCATO:
			dot(g2, cx, nearY, 3 * zoom);
			wedge(g2, cx, nearY + out * 9 * zoom, zoom, above);
			break;
		case Note.MARK_FERMATA: {
			double baseY = Math.min(y, staffTop) - 4 * zoom - stackOffset;
			g2.draw(new Arc2D.Double(cx - 9 * zoom, baseY - 9 * zoom, 18 * zoom, 18 * zoom, 0, 180, Arc2D.OPEN));
			dot(g2, cx, baseY - 2.5 * zoom, 3 * zoom);
			break;
		}
		case Note.MARK_INVERTED_FERMATA: {
			double baseY = Math.max(y + headHeight, staffTop + Staff.LINES_HEIGHT * zoom) + 4 * zoom + stackOffset;
			g2.draw(new Arc2D.Double(cx - 9 * zoom, baseY - 9 * zoom, 18 * zoom, 18 * zoom, 0, -180, Arc2D.OPEN));
			dot(g2, cx, baseY + 2.5 * zoom, 3 * zoom);
			break;
		}
		case Note.MARK_HARMONIC: {
			double r = 3 * zoom;
			double hy = y - 6 * zoom - stackOffset;
			g2.draw(new Ellipse2D.Double(cx - r, hy - r, 2 * r, 2 * r));
			break;
		}
		case Note.MARK_TRILL:
		case Note.MARK_TRILL_FLAT:
		case Note.MARK_TRILL_SHARP:
		case Note.MARK_TRILL_NATURAL:
			trill(g, note, cx, ornamentY, zoom, mark);
			break;
		case Note.MARK_MORDANT:
			zigzag(g, cx, ornamentY - 3 * zoom, zoom);
			g2.draw(new Line2D.Double(cx, ornamentY - 9 * zoom, cx, ornamentY + 3 * zoom));
			break;
		case Note.MARK_INVERTED_MORDANT:
			zigzag(g, cx, ornamentY - 3 * zoom, zoom);
			break;
		case Note.MARK_BOWED_TREMOLO_1:
			tremolo(g2, note, x, y, zoom, 1);
			break;
		case Note.MARK_BOWED_TREMOLO_2:
			tremolo(g2, note, x, y, zoom, 2);
			break;
		case Note.MARK_BOWED_TREMOLO_3:
			tremolo(g2, note, x, y, zoom, 3);
			break;
		case Note.MARK_ACCIACCATURA: {
			// a slash across the stem just beyond the head
			double stemCentreY = headCentreY;
			if (note.isGraceNote()) {
				StemPos pos = new StemPos(0, stemCentreY);
				pos.adjustForGraceNote(zoom);
				stemCentreY = pos.getyLevel();
			}
			boolean stemDown = note.getStemInfo() == Note.STEM_DOWN;
			double sx = stemDown ? x : x + headWidth;
			double sy = stemDown ? stemCentreY + 14 * zoom : stemCentreY - 14 * zoom;
			g2.draw(new Line2D.Double(sx - 6 * zoom, sy + 5 * zoom, sx + 6 * zoom, sy - 5 * zoom));
			break;
		}
		case Note.MARK_BREATH_MARK_COMMA: {
			// a comma above the top line, after the note
			double bx = x + 2 * headWidth;
			double by = staffTop - 8 * zoom;
			g2.fill(new Ellipse2D.Double(bx, by, 4 * zoom, 4 * zoom));
			g2.draw(new Line2D.Double(bx + 4 * zoom, by + 2 * zoom, bx + 1 * zoom, by + 8 * zoom));
			break;
		}
		default:
			break;
		}
	}

	private static void dot(Graphics2D g2, double cx, double cy, double diameter) {
		g2.fill(new Ellipse2D.Double(cx - diameter / 2, cy - diameter / 2, diameter, diameter));
	}

	private static void accent(Graphics g, double cx, double cy, double zoom) {
		SegmentPath path = new SegmentPath(accentXSeries, accentYSeries);
		path.scale(zoom);
		path.translate(cx, cy);
		path.render(g);
	}

	private static void tenuto(Graphics2D g2, double cx, double cy, double zoom) {
		g2.fill(new Rectangle2D.Double(cx - 6 * zoom, cy - 0.75 * zoom, 12 * zoom, 1.5 * zoom));
	}

	/**
	 * A filled wedge pointing at the note: down when the mark is above it.
	 */
	private static void wedge(Graphics2D g2, double cx, double cy, double zoom, boolean pointDown) {
		double tip = (pointDown ? 4 : -4) * zoom;
		Path2D.Double p = new Path2D.Double();
		p.moveTo(cx - 2.5 * zoom, cy - tip);
		p.lineTo(cx + 2.5 * zoom, cy - tip);
		p.lineTo(cx, cy + tip);
		p.closePath();
		g2.fill(p);
	}

	private static void zigzag(Graphics g, double cx, double cy, double zoom) {
		SegmentPath path = new SegmentPath(mordentXSeries, mordentYSeries);
		path.scale(zoom);
		path.translate(cx, cy);
		path.render(g);
	}

	/**
	 * "tr" with its bottom at baseY; the flat, sharp and natural trills get a small accidental
	 * above it, drawn the way NoteRenderer draws accidentals.
	 */
	private static void trill(Graphics g, Note note, double cx, double baseY, double zoom, int mark) {
		String tr = "tr";
		float textX = (float) (cx - g.getFontMetrics().stringWidth(tr) / 2.0);
		((Graphics2D) g).drawString(tr, textX, (float) baseY);

		// half-size accidental box, centred over the text
		double hw = NoteRenderer.NOTE_HEAD_WIDTH * zoom / 2;
		double hh = NoteRenderer.NOTE_HEAD_HEIGHT * zoom / 2;
		double accCentreY = baseY - g.getFontMetrics().getAscent() - hh - 2 * zoom;
		double ax = cx + 2 * hw / 3;
		double ay = accCentreY - hh / 2;
		if (mark == Note.MARK_TRILL_FLAT) {
			NoteRenderer.drawFlat(g, note, ax, ay, hw, hh, zoom / 2);
		} else if (mark == Note.MARK_TRILL_SHARP) {
			NoteRenderer.drawSharp(g, note, ax, ay, hw, hh, zoom / 2);
		} else if (mark == Note.MARK_TRILL_NATURAL) {
			NoteRenderer.drawNatural(g, note, ax, ay, hw, hh, zoom / 2);
		}
	}

	/**
	 * count slashes across the stem, a space and a half from the head; a note with no stem gets
	 * them above its head.
	 */
	private static void tremolo(Graphics2D g2, Note note, double x, double y, double zoom, int count) {
		double headWidth = NoteRenderer.NOTE_HEAD_WIDTH * zoom;
		double headCentreY = y + NoteRenderer.NOTE_HEAD_HEIGHT * zoom / 2;
		double sx;
		double sy;
		int dir;
		if (note.getStemInfo() == Note.STEM_UP) {
			sx = x + headWidth;
			sy = headCentreY - 18 * zoom;
			dir = -1;
		} else if (note.getStemInfo() == Note.STEM_DOWN) {
			sx = x;
			sy = headCentreY + 18 * zoom;
			dir = 1;
		} else {
			sx = x + headWidth / 2;
			sy = y - 8 * zoom;
			dir = -1;
		}
		double halfWidth = 5 * zoom;
		double halfRise = 2 * zoom;
		double thickness = 2.5 * zoom;
		for (int i = 0; i < count; i++) {
			double my = sy + dir * i * 5 * zoom;
			Path2D.Double p = new Path2D.Double();
			p.moveTo(sx - halfWidth, my + halfRise);
			p.lineTo(sx + halfWidth, my - halfRise);
			p.lineTo(sx + halfWidth, my - halfRise + thickness);
			p.lineTo(sx - halfWidth, my + halfRise + thickness);
			p.closePath();
			g2.fill(p);
		}
	}
}
