package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.util.Enumeration;

/**
 * Draws numbers (tuplet numbers and the like) digit by digit with a score's MusicGlyphRenderers.
 * The glyph token of a digit is the number type followed by the digit, e.g. "tuplet3".
 */
public class MusicGlyphNumberRenderer {

	/**
	 * Horizontal advance per digit, in unzoomed pixels.
	 */
	public static final double DIGIT_WIDTH = 8.0;

	/**
	 * Returns the first of the score's glyph renderers that draws every digit of number, or null
	 * when none does (the caller then draws the number as text). Each renderer is tried on a copy
	 * of g clipped to nothing, so the test leaves no marks.
	 */
	public static MusicGlyphRenderer getMusicGlyphNumberRenderer(String numberType, Graphics g, String number, double zoom, Score score) {
		Graphics probe = g.create();
		probe.setClip(0, 0, 0, 0);
		MusicGlyphRenderer found = null;
		for (Enumeration e = score.getMusicGlyphRenderers().elements(); e.hasMoreElements() && found == null;) {
			MusicGlyphRenderer mgr = (MusicGlyphRenderer) e.nextElement();
			boolean drawsAll = true;
			for (int i = 0; i < number.length() && drawsAll; i++) {
				drawsAll = mgr.render(numberType + number.charAt(i), null, 0, 0, zoom, probe);
			}
			if (drawsAll) {
				found = mgr;
			}
		}
		probe.dispose();
		return found;
	}

	/**
	 * Draws number's digits left to right from (x, y) with mgr, moved by offsetX and offsetY
	 * unzoomed pixels. Each digit is DIGIT_WIDTH * zoom right of the one before.
	 */
	public static void renderNumber(String numberType, Graphics g, double x, double y, double zoom, MusicGlyphRenderer mgr, int offsetX,
			String number, int offsetY, Note note) {
		double digitX = x + offsetX * zoom;
		double digitY = y + offsetY * zoom;
		for (int i = 0; i < number.length(); i++) {
			mgr.render(numberType + number.charAt(i), note, digitX, digitY, zoom, g);
			digitX += DIGIT_WIDTH * zoom;
		}
	}
}
