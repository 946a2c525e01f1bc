/* Tests of drawing a score: Score.render, Note.render and the glyph renderer proxies, checked on the pixels. */
package com.softsynth.jmsl.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

public class RenderTest {

	private static BufferedImage whiteImage() {
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 800, 600);
		return img;
	}

	/** Ink: anything clearly darker than the white page, antialiased edges included. */
	private static boolean dark(BufferedImage img, int x, int y) {
		Color c = new Color(img.getRGB(x, y));
		return c.getRed() + c.getGreen() + c.getBlue() < 3 * 200;
	}

	/** Number of dark pixels in [x0, x1] x [y0, y1], inclusive. */
	private static int countDark(BufferedImage img, double x0, double y0, double x1, double y1) {
		int n = 0;
		for (int x = (int) x0; x <= (int) x1; x++)
			for (int y = (int) y0; y <= (int) y1; y++)
				if (dark(img, x, y))
					n++;
		return n;
	}

	/** Number of separate dark runs down column x from y0 to y1. */
	private static int runs(BufferedImage img, double x, double y0, double y1) {
		int n = 0;
		for (int y = (int) y0; y <= (int) y1; y++)
			if (dark(img, (int) x, y) && !dark(img, (int) x, y - 1))
				n++;
		return n;
	}

	private static boolean headDark(BufferedImage img, Note n, double zoom) {
		Point2D a = n.getDrawingAnchor();
		return dark(img, (int) (a.getX() + 7 * zoom), (int) (a.getY() + 6 * zoom));
	}

	@Test
	public void scoreRenderDrawsStaffLinesHeadsBeamsAndSpans() {
		Score score = new Score(1, 800, 600);
		score.addMeasure();
		Note accented = score.addNote(1.0, 72, 0.5, 0.8);
		accented.addMark(Note.MARK_ACCENT);
		Note e1 = score.addNote(0.5, 67, 0.5, 0.4);
		e1.setBeamedOut(true);
		Note e2 = score.addNote(0.5, 69, 0.5, 0.4);
		Note chord = score.addNote(1.0, 64, 0.5, 0.8);
		chord.addInterval(67);
		chord.addInterval(71);
		Note rest = score.addNote(1.0, 0, 0, 0);
		Note dotted = score.addNote(1.5, 66, 0.5, 1.2);
		dotted.setTiedOut(true);
		dotted.setSlurredOut(true);
		dotted.setCrescOut(true);
		Note tied = score.addNote(0.5, 66, 0.5, 0.4);
		Note flat = score.addNote(1.0, 70, 0.5, 0.8);
		flat.setAccPref(Note.ACC_PREFER_FLAT);
		score.addNote(1.0, 74, 0.5, 0.8);

		BufferedImage img = whiteImage();
		score.render(img.createGraphics(), 0, false);
		double zoom = score.getScoreLayoutManager().getZoom();
		assertEquals(2, score.getNumDisplayedMeasures());
		assertTrue(score.getMeasure(0).isBeginningOfLine());
		assertTrue(score.getMeasure(1).isEndOfLine());

		double rightEnd = 0;
		for (int mi = 0; mi < score.size(); mi++) {
			Measure m = score.getMeasure(mi);
			Staff staff = m.getStaff(0);
			double x0 = m.getDrawingAnchor().getX();
			double x1 = x0 + m.getWidth() * zoom;
			rightEnd = Math.max(rightEnd, x1);
			// five staff lines, unbroken over the measure
			for (int i = 0; i < 5; i++) {
				double y = staff.levelOfTopLine() + i * 12 * zoom;
				assertEquals("measure " + mi + " line " + i, (int) x1 - (int) x0 + 1, countDark(img, x0, y, x1, y));
			}
			// a head at every note and chord tone
			Track track = staff.getTrack(0);
			for (int k = 0; k < track.size(); k++) {
				Note n = track.getNote(k);
				if (n.isRest())
					continue;
				assertTrue("head of note " + k + " in measure " + mi, headDark(img, n, zoom));
				for (int i = 0; i < n.getIntervals().size(); i++)
					assertTrue("chord tone " + i, headDark(img, (Note) n.getIntervals().elementAt(i), zoom));
			}
		}
		// the flat spelling puts the B-flat's head on the middle line
		double top = score.getMeasure(0).getStaff(0).levelOfTopLine();
		assertEquals(top + 24 * zoom, flat.getDrawingAnchor().getY() + 6 * zoom, 1e-9);

		// the beam: both stems up, then a beam between them at the stem ends, clear of the heads
		double stem1 = e1.getDrawingAnchor().getX() + 14 * zoom;
		double stem2 = e2.getDrawingAnchor().getX() + 14 * zoom;
		double tip1 = e1.getDrawingAnchor().getY() + 6 * zoom - 42 * zoom;
		double tip2 = e2.getDrawingAnchor().getY() + 6 * zoom - 42 * zoom;
		assertTrue(countDark(img, stem1 - 1, tip1 + 10 * zoom, stem1 + 1, tip1 + 10 * zoom) > 0);
		assertTrue(countDark(img, stem2 - 1, tip2 + 10 * zoom, stem2 + 1, tip2 + 10 * zoom) > 0);
		double midX = (stem1 + stem2) / 2;
		double beamTop = Math.min(tip1, tip2) - 2 * zoom;
		assertTrue(beamTop + 12 * zoom < top); // the beam lies above the staff here
		assertTrue(countDark(img, midX, beamTop, midX, beamTop + 12 * zoom) >= 4 * zoom);
		assertEquals(0, countDark(img, midX, beamTop + 14 * zoom, midX, top - 2));

		// accidental left of the F#, dot right of the dotted note, accent above the stem-down C5
		Point2D d = dotted.getDrawingAnchor();
		assertTrue(countDark(img, d.getX() - 14 * zoom, d.getY() + 1, d.getX() - 4 * zoom, d.getY() + 11 * zoom) > 0);
		assertTrue(countDark(img, d.getX() + 16 * zoom, d.getY() + 3 * zoom, d.getX() + 28 * zoom, d.getY() + 9 * zoom) > 0);
		Point2D c = accented.getDrawingAnchor();
		assertTrue(countDark(img, c.getX(), c.getY() - 10 * zoom, c.getX() + 14 * zoom, c.getY() - 2 * zoom) > 0);
		// the rest draws in its column; tie and slur: two arcs below the heads, the hairpin below
		Point2D r = rest.getDrawingAnchor();
		assertTrue(countDark(img, r.getX(), r.getY() + 1, r.getX() + 14 * zoom, r.getY() + 11 * zoom) > 0);
		double midTie = (d.getX() + tied.getDrawingAnchor().getX()) / 2 + 7 * zoom;
		double hairpinY = top + 80 * zoom;
		assertEquals(2, runs(img, midTie, d.getY() + 14 * zoom, hairpinY - 8 * zoom));
		assertTrue(countDark(img, midTie, hairpinY - 6 * zoom, midTie, hairpinY + 6 * zoom) >= 2);
		// nothing beyond the last barline or below the line of music
		assertEquals(0, countDark(img, rightEnd + 2, 0, 799, 599));
		assertEquals(0, countDark(img, 0, top + 140 * zoom, 799, 599));
	}

	/** Lays out a one-note score at zoom 2 and prepares the renderer's per-pass state. */
	private static Note layOutOneNote(Score score) {
		score.getScoreLayoutManager().setZoom(2.0);
		score.addMeasure();
		Note note = score.addNote(1.0, 67, 0.5, 0.8);
		score.getScoreLayoutManager().layout(0);
		NoteRenderer.clearStaffVectors(score);
		NoteRenderer.buildNoteheadArrays(2.0);
		return note;
	}

	@Test
	public void noteRenderDrawsAtItsAnchor() {
		Score score = new Score(1, 800, 600);
		Note note = layOutOneNote(score);
		BufferedImage img = whiteImage();
		note.render(img.createGraphics(), 2.0);
		Point2D a = note.getDrawingAnchor();
		double top = score.getMeasure(0).getStaff(0).levelOfTopLine();
		assertEquals(top + 36 * 2.0, a.getY() + 6 * 2.0, 1e-9); // G4 sits on the second line
		assertTrue(headDark(img, note, 2.0));
		assertTrue(countDark(img, a.getX(), a.getY(), a.getX() + 28, a.getY() + 24) > 150);
		// stem up from the right edge of the head
		assertTrue(countDark(img, a.getX() + 27, a.getY() - 50, a.getX() + 29, a.getY() - 50) > 0);
		// the head box and stem hold everything drawn
		int all = countDark(img, 0, 0, 799, 599);
		assertEquals(all, countDark(img, a.getX() - 2, a.getY() - 80, a.getX() + 31, a.getY() + 26));
	}

	@Test
	public void tieInAtLineStartArcsAboveAStemDownHead() {
		Score score = new Score(1, 800, 600);
		score.getScoreLayoutManager().setZoom(2.0);
		score.addMeasure(1, 4);
		score.addNote(1.0, 74, 0.5, 0.8).setTiedOut(true);
		Note note = score.addNote(1.0, 74, 0.5, 0.8); // D5, stem down, first of its line below
		score.getScoreLayoutManager().layout(1);
		NoteRenderer.clearStaffVectors(score);
		NoteRenderer.buildNoteheadArrays(2.0);
		BufferedImage img = whiteImage();
		note.render(img.createGraphics(), 2.0);
		Point2D a = note.getDrawingAnchor();
		// the arc runs from the left edge to the head, above the head's top and not through it
		assertTrue(countDark(img, 0, a.getY() - 24, a.getX() - 3, a.getY() + 1) > 0);
		assertEquals(0, countDark(img, 0, a.getY() + 2, a.getX() - 3, a.getY() + 24));
	}

	/** Records the tokens it is asked for and answers with a fixed result. */
	private static class RecordingRenderer implements MusicGlyphRenderer {
		Vector tokens = new Vector();
		Object target; // the arguments of the notehead request
		double x, y, zoom;
		boolean result;

		public boolean render(String token, Object noteOrStaff, double x, double y, double zoom, java.awt.Graphics g) {
			tokens.addElement(token);
			if (token.equals("noteheadblack")) {
				target = noteOrStaff;
				this.x = x;
				this.y = y;
				this.zoom = zoom;
			}
			return result;
		}
	}

	@Test
	public void glyphRendererProxiesAreAskedFirstAndFallBackToOwnShapes() {
		for (boolean drew : new boolean[] { true, false }) {
			Score score = new Score(1, 800, 600);
			Note note = layOutOneNote(score);
			RecordingRenderer recorder = new RecordingRenderer();
			recorder.result = drew;
			MusicGlyphRendererProxy proxy = new MusicGlyphRendererProxy();
			proxy.setRenderer(recorder);
			// the font stand-in declines, so the next renderer in the list is asked
			score.getMusicGlyphRenderers().addElement(new SonataMusicGlyphRendererProxy());
			score.getMusicGlyphRenderers().addElement(proxy);
			BufferedImage img = whiteImage();
			note.render(img.createGraphics(), 2.0);

			assertTrue(recorder.tokens.contains("noteheadblack"));
			assertSame(note, recorder.target);
			assertEquals(note.getDrawingAnchor().getX(), recorder.x, 1e-9);
			assertEquals(note.getDrawingAnchor().getY() + 12, recorder.y, 1e-9);
			assertEquals(2.0, recorder.zoom, 1e-9);
			// a renderer that drew replaces the head; one that declined leaves it to NoteRenderer
			assertEquals(!drew, headDark(img, note, 2.0));
			// the stem is no glyph: it draws either way
			Point2D a = note.getDrawingAnchor();
			assertTrue(countDark(img, a.getX() + 27, a.getY() - 50, a.getX() + 29, a.getY() - 50) > 0);
		}
	}

	@Test
	public void beamGroupOpenAtTheEndIsDrawnAndNotCarriedOver() {
		Score score = new Score(1, 800, 600);
		score.addMeasure(1, 4);
		Note e1 = score.addNote(0.5, 67, 0.5, 0.4);
		e1.setBeamedOut(true);
		score.addNote(0.5, 69, 0.5, 0.4).setBeamedOut(true);
		BufferedImage img = whiteImage();
		score.render(img.createGraphics(), 0, false);
		assertTrue(NoteRenderer.beamedNotes.isEmpty());
		Point2D a = e1.getDrawingAnchor();
		assertTrue(countDark(img, a.getX() + 12, a.getY() - 33, a.getX() + 15, a.getY() - 33) > 0); // its stem, above the staff
	}
}
