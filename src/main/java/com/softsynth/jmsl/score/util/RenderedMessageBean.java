package com.softsynth.jmsl.score.util;

import com.softsynth.jmsl.score.Note;
import com.softsynth.jmsl.score.Score;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * A user bean attached to a note that runs its own drawing commands when the note is rendered.
 * NoteRenderer calls execute for every such bean of a visible note, with the note's drawing
 * anchor (top-left of its head, zoomed pixels) and the zoom.
 */
public interface RenderedMessageBean {
	void execute(Score score, Note note, Graphics g, Point2D anchor, double zoom);
}
