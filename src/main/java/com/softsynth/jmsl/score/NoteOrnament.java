package com.softsynth.jmsl.score;

import java.awt.Graphics;

/**
 * A user bean attached to a note that draws something extra for it. NoteRenderer calls draw for
 * every such bean of a visible note, after the note itself is drawn.
 */
public interface NoteOrnament {
	void draw(Graphics g, double zoom, Note note);
}
