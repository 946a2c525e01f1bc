package com.softsynth.jmsl.score;

import java.awt.Graphics;

/**
 * STAND-IN. The real renderer draws accidentals (including quarter-tone ones) from an accidentals
 * music font, which this project does not have. This stand-in draws nothing and always returns
 * false, so NoteRenderer draws its own accidental shapes.
 */
public class AccidentalsMusicGlyphRenderer implements MusicGlyphRenderer {

	public boolean render(String token, Object noteOrStaff, double x, double y, double zoom, Graphics g) {
		return false;
	}
}
