package com.softsynth.jmsl.score;

import java.awt.Graphics;

/**
 * STAND-IN. The real renderer draws glyphs from the Sonata music font, which this project does
 * not have. This stand-in draws nothing and always returns false, so NoteRenderer and the other
 * renderers fall back on their own shapes.
 */
public class SonataMusicGlyphRenderer implements MusicGlyphRenderer {

	public boolean render(String token, Object noteOrStaff, double x, double y, double zoom, Graphics g) {
		return false;
	}
}
