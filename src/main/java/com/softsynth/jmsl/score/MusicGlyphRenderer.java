package com.softsynth.jmsl.score;

import java.awt.Graphics;

/**
 * Draws a named music glyph (token such as "noteheadblack", "sharp", "quarterrest",
 * "eighthflagdown", "dot", "forte") for a Note or a Staff at (x, y) and zoom. The score keeps a
 * list of these; the first one that returns true has drawn the glyph, and when none does the
 * renderers draw their own shapes.
 */
public interface MusicGlyphRenderer {
	/**
	 * Returns true only when the glyph was drawn.
	 */
	boolean render(String token, Object noteOrStaff, double x, double y, double zoom, Graphics g);
}
